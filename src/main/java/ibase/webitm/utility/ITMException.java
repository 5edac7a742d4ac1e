/*
 * Wraps an exception as an ITMException, keeping its message and cause.
 */
package ibase.webitm.utility;

public class ITMException extends Exception {

	public ITMException(Exception e) {
		super(e.getMessage(), e);
	}
}
