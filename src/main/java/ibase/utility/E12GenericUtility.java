/*
 * Static text helpers: stack traces, null-safe trimming, reading a whole stream and building a
 * JSON error message.
 */
package ibase.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class E12GenericUtility {

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String checkNull(String value) {
		// Null becomes an empty string; any other value is trimmed.
		return value == null ? "" : value.trim();
	}

	public static String readStreamAsString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// Decoding once at the end keeps a UTF-8 character that was split across two reads intact;
		// the stream is left open.
		return new String(out.toByteArray(), "UTF-8");
	}

	public String createErrorString(Exception e) {
		// String.valueOf turns a null message into the text null, so the error key is still
		// present.
		return new JSONObject().put("error", String.valueOf(e.getMessage())).toString();
	}
}
