/*
 * Checks the vision-assistance intent data set and the WMS QR data endpoints over HTTP, seeding
 * intents and ASN lines with sql first.
 */
package ibase.webService;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class VisionAndWMSServiceTest extends WebAppTest {

	@Test
	public void intentDataSetGroupsPhrasesUnderIntentsForTheSessionsToken() throws Exception {
		sql("INSERT INTO BUSINESS_INTENTS VALUES ('stock', 'show stock'), ('sales', 'sales today'), ('stock', 'how much is left')");
		String token = signIn("VIS", "S1");
		// The token returned by signIn must be passed back as TOKEN_ID. Intents are expected
		// sorted, so stock follows sales at index 1, and its phrases are sorted too.
		JSONObject dataSet = new JSONObject(get("/visionassistance/getintentdataset/all?TOKEN_ID=" + token));
		assertEquals(1, dataSet.getInt("status"));
		JSONArray intents = dataSet.getJSONArray("intents");
		assertEquals("stock", intents.getJSONObject(1).getString("intent"));
		assertEquals("[\"how much is left\",\"show stock\"]", intents.getJSONObject(1).getJSONArray("phrases").toString());

		assertEquals("Token id mismatch", new JSONObject(get("/visionassistance/getintentdataset/all?TOKEN_ID=x")).getString("error"));
		assertEquals("Token id missing", new JSONObject(get("/visionassistance/getintentdataset/all")).getString("error"));
	}

	@Test
	public void qrDataHasAnEntryPerAsnLineAfterSignIn() throws Exception {
		sql("INSERT INTO ASN_DET VALUES ('ASN1', 1, 'PO1', 'PCM500', 10), ('ASN1', 2, 'PO1', 'IBU200', 4), ('ASN2', 1, 'PO2', 'PCM500', 1)");
		signIn("WMS", "S1");
		JSONArray qrData = new JSONArray(get("/WMSService/getQRData?asnNo=ASN1"));
		assertEquals(2, qrData.length());
		assertEquals("IBU200", qrData.getJSONObject(1).getString("ITEM_CODE"));
		assertEquals("PO1", qrData.getJSONObject(1).getString("PO_NO"));
		signOut();
		// Signed out, the QR data request is expected to give an empty body rather than an error
		// object.
		assertEquals("", get("/WMSService/getQRData?asnNo=ASN1"));
	}

	@Test
	public void qrRegenerationSplitsTheItemsQuantity() throws Exception {
		sql("INSERT INTO ASN_DET VALUES ('ASN3', 1, 'PO3', 'PCM500', 10)");
		signIn("WMS", "S1");
		JSONArray qrData = new JSONArray(get("/WMSService/regenrateQrData/ASN3/PCM500/3"));
		assertEquals(3, qrData.length());
		// Quantity 10 split three ways is expected to give 3.333 first and 3.334 last, with the
		// extra thousandth landing on the final entry.
		assertEquals("3.333", qrData.getJSONObject(0).getBigDecimal("QUANTITY").toPlainString());
		assertEquals("3.334", qrData.getJSONObject(2).getBigDecimal("QUANTITY").toPlainString());
		// A count that is not a number is expected to yield an error object.
		assertEquals(true, new JSONObject(get("/WMSService/regenrateQrData/ASN3/PCM500/three")).has("error"));
	}
}
