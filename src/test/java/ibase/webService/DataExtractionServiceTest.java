/*
 * Drives the data-extraction endpoints over HTTP and checks their answers and the rows they leave.
 * It covers saved processing settings and which read method becomes the default, trace lookups,
 * dictionary aliases, unit conversions and item-code lookups. Each test signs in under its own
 * login code, so it gets its own session and enterprise. Some tests seed tables through sql before
 * calling.
 */
package ibase.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataExtractionServiceTest extends WebAppTest {

	private static final String PATH = "/DataExtractionService/";

	@Test
	public void savesProcessSettingsAndMakesTheReadMethodTheDefault() throws Exception {
		signIn("DEX1", "S1");
		// The first save is OCR with no entity type; the later save, LLM for entity S, is expected
		// to come back first in the method list and flagged as the default, with OCR second and
		// not default.
		assertEquals("success", post(PATH + "saveProcessData", "{\"doc_type\":\"INV\",\"proc_mtd\":\"OCR\",\"ai_proc_templ\":\"T1\"}"));
		assertEquals("success", post(PATH + "saveProcessData",
				"{\"doc_type\":\"INV\",\"proc_mtd\":\"LLM\",\"ent_type\":\"S\",\"ai_proc_templ\":\"T2\",\"ai_proc_variables\":\"V2\"}"));

		JSONObject params = new JSONObject(post(PATH + "getProcMethodParams", "{\"doc_type\":\"INV\",\"proc_mtd\":\"LLM\",\"ent_type\":\"S\"}"));
		assertEquals("T2", params.getString("ai_proc_templ"));
		assertEquals("V2", params.getString("ai_proc_variables"));
		JSONArray methods = new JSONArray(post(PATH + "getProcMethodList", "INV"));
		assertEquals("LLM", methods.getJSONObject(0).getString("proc_mtd"));
		assertTrue(methods.getJSONObject(0).getBoolean("is_default"));
		assertFalse(methods.getJSONObject(1).getBoolean("is_default"));

		// A bare string sent where a JSON object belongs is expected to come back as an error
		// object carrying the JSON parser's own message.
		assertEquals("A JSONObject text must begin with '{' at 1 [character 2 line 1]",
				new JSONObject(post(PATH + "getProcMethodParams", "INV")).getString("error"));
	}

	@Test
	public void traceLinkAnswersTheErrorElseTheResponseElseNoData() throws Exception {
		// P1 has a response and no error, P2 has an error, and P3 has no row, covering the three
		// answers checked below in that order.
		sql("INSERT INTO DOC_PROC_TRAIL VALUES ('P1', 'D1', 'OCR', '{\"total\":5}', NULL), ('P2', 'D1', 'OCR', '{}', 'timeout')");
		signIn("DEX2", "S1");
		assertEquals("{\"total\":5}", postForm(PATH + "getTraceLinkData", "processId", "P1", "docId", "D1", "proc_mtd", "OCR"));
		assertEquals("timeout", postForm(PATH + "getTraceLinkData", "processId", "P2", "docId", "D1", "proc_mtd", "OCR"));
		assertEquals("No data found.", postForm(PATH + "getTraceLinkData", "processId", "P3", "docId", "D1", "proc_mtd", "OCR"));
	}

	@Test
	public void storesAndListsTheEnterprisesDictionaryAliases() throws Exception {
		signIn("DEX3", "S1");
		assertEquals("success", postForm(PATH + "updateDictionaryAlias", "jsonArray",
				"[{\"ITEM\":{\"phrase\":\"para 500\",\"resValue\":\"PCM500\",\"bisEntityID\":\"E1\"}}]"));
		// Saving the same phrase for the same entity again is expected to replace the value rather
		// than add a row, so the list below has one item with PCM650; the row's USER_ID is the
		// enterprise ENT-DEX3 that signIn sent.
		postForm(PATH + "updateDictionaryAlias", "jsonArray", "[{\"ITEM\":{\"phrase\":\"para 500\",\"resValue\":\"PCM650\",\"bisEntityID\":\"E1\"}}]");

		JSONArray items = new JSONObject(post(PATH + "getProductIdentificationAlias", "")).getJSONArray("ITEM");
		assertEquals(1, items.length());
		assertEquals("PCM650", items.getJSONObject(0).getString("resValue"));
		assertEquals("ENT-DEX3", rows("SELECT USER_ID FROM BIS_DICTIONARY WHERE PHRASE = 'para 500'").getJSONObject(0).getString("USER_ID"));
		assertTrue(postForm(PATH + "updateDictionaryAlias", "jsonArray", "para 500").contains("\"error\""));
	}

	@Test
	public void storesAUnitConversion() throws Exception {
		signIn("DEX4", "S1");
		assertEquals("success", postForm(PATH + "recalculateUOM", "jsonObject",
				"{\"ITEM_CODE\":\"PCM500\",\"UNIT_FROM\":\"BOX\",\"UNIT_TO\":\"NOS\",\"CONV_FACT\":10}"));
		assertEquals(10, rows("SELECT CONV_FACT FROM ITEM_UOM WHERE ITEM_CODE = 'PCM500'").getJSONObject(0).getInt("CONV_FACT"));
	}

	@Test
	public void storesWhichItemCodeAnEntitysReferenceStandsFor() throws Exception {
		signIn("DEX5", "S1");
		assertEquals("success", postForm(PATH + "updateItemCode", "jsonObject",
				"{\"ENT_TYPE\":\"S\",\"ENT_CODE\":\"SUP1\",\"ENT_ITEM_REF\":\"P-500\",\"ITEM_CODE\":\"PCM500\"}"));
		assertEquals("PCM500", rows("SELECT ITEM_CODE FROM ITEM_LOOKUP WHERE ENT_ITEM_REF = 'P-500'").getJSONObject(0).getString("ITEM_CODE"));
	}
}
