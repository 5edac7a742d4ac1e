/*
 * Prints each message to standard output as [level] [loginCode] message, and leaves out the login
 * part when userInfo is null.
 */
package ibase.utility;

public class BaseLogger {

	public static void log(String level, UserInfoBean userInfo, Object source, String message) {
		String user = userInfo != null ? " [" + userInfo.getLoginCode() + "]" : "";
		System.out.println("[" + level + "]" + user + " " + message);
	}
}
