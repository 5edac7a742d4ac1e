/*
 * Reads every intent phrase and groups the phrases under their intent, ordered by intent and then
 * by phrase, and wraps the groups with status 1.
 */
package ibase.bis.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessIntentEJB {

	/** The intent data set: {"status":1,"intents":[{"intent":..,"phrases":[..]},..]}. */
	public JSONObject getData(UserInfoBean userInfo) throws SQLException {
		JSONArray intents = new JSONArray();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			JSONArray rows = ConnDriver.query(conn, "SELECT INTENT, PHRASE FROM BUSINESS_INTENTS ORDER BY INTENT, PHRASE");
			JSONObject intent = null;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// Rows come sorted by INTENT, so a new group starts only when the intent changes;
				// unsorted rows would split one intent into several groups.
				if (intent == null || !intent.getString("intent").equals(row.getString("INTENT"))) {
					intent = new JSONObject().put("intent", row.getString("INTENT")).put("phrases", new JSONArray());
					intents.put(intent);
				}
				// A NULL PHRASE is left out of the row, so it is added as an empty string.
				intent.getJSONArray("phrases").put(row.optString("PHRASE"));
			}
		}
		return new JSONObject().put("status", 1).put("intents", intents);
	}
}
