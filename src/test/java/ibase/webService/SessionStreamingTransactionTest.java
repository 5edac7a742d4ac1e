/*
 * Checks the session probe, byte streaming of a media document and the transaction-action lookup
 * over HTTP. Streaming is tried from a file under target/dump, where target is the ibase.home that
 * WebAppTest sets, and from a DOCUMENTS row. The range checks compare bytes after turning each
 * response char back into one byte through ISO-8859-1.
 */
package ibase.webService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class SessionStreamingTransactionTest extends WebAppTest {

	@Test
	public void sessionCheckTellsWhetherSignedIn() throws Exception {
		signOut();
		assertEquals("Session Expired", new JSONObject(get("/getSessionInfo")).getString("status"));
		signIn("SESS", "S1");
		assertEquals("Session Available", new JSONObject(get("/getSessionInfo")).getString("status"));
	}

	@Test
	public void streamsTheDumpFileWholeAndByRange() throws Exception {
		signIn("VID", "S1");
		byte[] video = new byte[3000];
		// The first 1000 bytes stay zero and the rest are 7, so the range 0-99 must come back as
		// 100 zero bytes, while the open range from 100 runs to byte 2999 and mixes both.
		Arrays.fill(video, 1000, 3000, (byte) 7);
		File dump = new File("target/dump/clip1.mp4");
		dump.getParentFile().mkdirs();
		Files.write(dump.toPath(), video);

		assertEquals("3000", send("HEAD", "/stream/clip1", null, null).getHeaderField("Content-Length"));
		assertEquals(3000, get("/stream/clip1").getBytes(StandardCharsets.ISO_8859_1).length);
		HttpURLConnection first = send("GET", "/stream/clip1", null, null, "Range", "bytes=0-99");
		assertEquals(206, first.getResponseCode());
		assertEquals("bytes 0-99/3000", first.getHeaderField("Content-Range"));
		assertArrayEquals(new byte[100], body(first).getBytes(StandardCharsets.ISO_8859_1));
		HttpURLConnection rest = send("GET", "/stream/clip1", null, null, "Range", "bytes=100-");
		assertEquals("bytes 100-2999/3000", rest.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(video, 100, 3000), body(rest).getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void streamsTheDocumentFromTheDatabaseWhenDumpHasNone() throws Exception {
		// The stored content is the five bytes 10 to 14, so the range 1-3 is expected to hold 11,
		// 12 and 13 and report a total of 5.
		sql("INSERT INTO DOCUMENTS VALUES ('VDB1', 'intro.mp4', 'mp4', 'Video', X'0A0B0C0D0E')");
		signIn("VID", "S1");
		HttpURLConnection range = send("GET", "/stream/VDB1", null, null, "Range", "bytes=1-3");
		assertEquals("bytes 1-3/5", range.getHeaderField("Content-Range"));
		assertArrayEquals(new byte[] { 11, 12, 13 }, body(range).getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void transactionActionAnswersTheObjectsActionOrSaysItHasNone() throws Exception {
		sql("INSERT INTO OBJ_ACTIONS VALUES ('porder', 'CANCEL', 'Cancel the order')");
		signIn("ACT", "S1");
		// The parameters value is itself a query string, which postForm URL-encodes once more; an
		// action id with no OBJ_ACTIONS row is expected to be answered with a plain message, not
		// JSON.
		JSONObject action = new JSONObject(postForm("/CoreTransactionService/transactionAction",
				"parameters", "OBJECT_NAME=porder&TRAN_ID=PO-17&ACTION_ID=CANCEL"));
		assertEquals("PO-17", action.getString("TRAN_ID"));
		assertEquals("Cancel the order", action.getString("DESCR"));
		assertEquals("Action [CLOSE] is not defined for object [porder]",
				postForm("/CoreTransactionService/transactionAction", "parameters", "OBJECT_NAME=porder&TRAN_ID=PO-17&ACTION_ID=CLOSE"));
	}
}
