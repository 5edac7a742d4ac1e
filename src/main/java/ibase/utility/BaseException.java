/*
 * Checked exception with a message and a cause; UserInfoBean throws it when its text is not JSON.
 */
package ibase.utility;

public class BaseException extends Exception {

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
