/*
 * Tests presentations and the brand catalogue a sales user sees, over HTTP. Brands, their
 * documents and the audience each document is for are seeded once for the class. The tests then
 * check that presentations round-trip and that brand contents are filtered by audience codes. They
 * also check that the brand index expands zip decks into one entry per selected page and refuses
 * users with no brands or no session.
 */
package ibase.webService;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserPresServiceTest extends WebAppTest {

	@BeforeClass
	public static void brands() throws Exception {
		sql("INSERT INTO DOCUMENTS (DOC_ID, DOC_NAME, DOC_TYPE, DOC_TYPE_ATTACH) VALUES ('BD1', 'intro.mp4', 'mp4', 'Video'),"
				+ " ('BD2', 'deck.zip', 'zip', 'Deck'), ('BD3', 'c1.pdf', 'pdf', 'Leaflet'), ('BD4', 'c9.pdf', 'pdf', 'Leaflet')",
				"INSERT INTO BRAND VALUES ('PCM', 'Paracetamol', 'PCM', 'Fever down', 'BSER'), ('IBU', 'Ibuprofen', 'IBU', 'Pain down', 'OTHER')",
				"INSERT INTO BRAND_DOCS VALUES ('PCM', 'BD1', NULL, NULL), ('PCM', 'BD2', '{\"selectedPages\":\"1,3\"}', NULL),"
						+ " ('PCM', 'BD3', NULL, 'C1'), ('PCM', 'BD4', NULL, 'C9'), ('IBU', 'BD1', NULL, NULL)",
				"INSERT INTO SALES_PERS VALUES ('NOSER', 'BSER')");
	}

	@Test
	public void addsUpdatesListsAndDeletesPresentations() throws Exception {
		signIn("PRES1", "BSER");
		JSONObject added = new JSONObject(post("/userpres", "{\"PRES_NAME\":\"Q4\",\"PRES_AUDIENCE_DETAILS\":[{\"AUD_CODE\":\"C1\"}]}"));
		assertEquals("success", added.getString("result"));
		long presId = added.getJSONObject("presentation").getLong("presId");
		assertEquals("C1", added.getJSONObject("presentation").getJSONArray("PRES_AUDIENCE_DETAILS").getJSONObject(0).getString("AUD_CODE"));
		post("/userpres", "{\"PRES_ID\":" + presId + ",\"PRES_NAME\":\"Q4 final\",\"PRES_AUDIENCE_DETAILS\":[]}");

		JSONArray presentations = new JSONObject(get("/userpres")).getJSONArray("presentations");
		assertEquals(1, presentations.length());
		assertEquals("Q4 final", presentations.getJSONObject(0).getString("presName"));

		body(send("DELETE", "/userpres/" + presId, "text/plain", "PRES1"));
		assertEquals(0, new JSONObject(get("/userpres")).getJSONArray("presentations").length());
	}

	@Test
	public void brandsShowOnlyTheDocumentsOfTheAudience() throws Exception {
		// NOSER signs in with an empty series yet expects PCM, the BSER brand. Of PCM's documents,
		// BD4 is dropped because C9 is not among the quoted codes, while the audience-free BD1 and
		// BD2 stay.
		signIn("NOSER", "");
		JSONArray brands = new JSONObject(post("/user_pres/brands", "{\"AUD_CODES\":\"'C1','C2'\"}")).getJSONArray("brands");
		assertEquals(1, brands.length());
		assertEquals("PCM", brands.getJSONObject(0).getString("brand_code"));
		JSONArray docs = brands.getJSONObject(0).getJSONArray("brandContents");
		assertEquals("[BD1, BD2, BD3]", ids(docs, "docId"));
	}

	@Test
	public void brandsIndexGivesAZipDocumentAnEntryAPage() throws Exception {
		signIn("PRES2", "BSER");
		JSONArray index = new JSONObject(get("/user_pres/brands_index")).getJSONObject("INDEX").getJSONArray("BRANDS");
		JSONArray docs = index.getJSONObject(0).getJSONArray("DOCS");
		// BD2's selectedPages of 1,3 expands it into two entries, the second carrying page 3.
		assertEquals("[BD1, BD2, BD2]", ids(docs, "DOC_ID"));
		assertEquals("3", docs.getJSONObject(2).getString("PAGE_INFO"));

		signIn("PRES3", "NONE");
		assertEquals("Brands not available.", message(get("/user_pres/brands_index")));
		signOut();
		String sameSeries = "{\"loginCode\":\"X\",\"transDB\":\"TEST\",\"itemSer\":\"BSER\"}";
		// Without a session, a USER_INFO query parameter naming the same series is still refused.
		assertEquals("Unauthorised Access Denied.", message(get("/user_pres/brands_index?USER_INFO=" + URLEncoder.encode(sameSeries, "UTF-8"))));
	}

	private static String ids(JSONArray docs, String key) {
		String[] ids = new String[docs.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = docs.getJSONObject(i).getString(key);
		}
		return Arrays.toString(ids);
	}

	private static String message(String response) {
		return new JSONObject(response).getJSONObject("result").getString("message");
	}
}
