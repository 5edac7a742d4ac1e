package ibase.bis.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/** Dictionary rows, keyed by PHRASE, APPL_SCOPE and USER_ID. */
public class BISDictionary {

	/** Writes the row through conn, or through a connection of its own when conn is null; returns the rows written. */
	public int InsertOrUpdateBISDictionary(JSONObject bisObj, Connection conn, UserInfoBean userInfo) throws SQLException {
		// A connection passed in is used and left open, so the write joins the caller's work. Only
		// a connection opened here is closed.
		if (conn != null) {
			return merge(bisObj, conn);
		}
		try (Connection ownConn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			return merge(bisObj, ownConn);
		}
	}

	/** The enterprise's aliases, keyed by APPL_SCOPE, each an array of {phrase, resValue, bisEntityID}. */
	public JSONObject getProductIdentificationAlias(UserInfoBean userInfo) throws SQLException {
		JSONObject aliases = new JSONObject();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			JSONArray rows = ConnDriver.query(conn, "SELECT APPL_SCOPE, PHRASE \"phrase\", RES_VALUE \"resValue\", BIS_ENTITY_ID \"bisEntityID\""
					+ " FROM BIS_DICTIONARY WHERE USER_ID = ? AND RES_TYPE = 'D' ORDER BY APPL_SCOPE, PHRASE", userInfo.getEnterprise());
			for (int i = 0; i < rows.length(); i++) {
				JSONObject alias = rows.getJSONObject(i);
				// remove takes APPL_SCOPE out of the alias before it is stored. append starts the
				// array on a scope's first row and adds to it on later rows.
				aliases.append((String) alias.remove("APPL_SCOPE"), alias);
			}
		}
		return aliases;
	}

	private int merge(JSONObject bisObj, Connection conn) throws SQLException {
		return ConnDriver.merge(conn, "BIS_DICTIONARY", "PHRASE, APPL_SCOPE, USER_ID", bisObj,
				"PHRASE", "RES_VALUE", "PHRASE_SCOPE", "RES_TYPE", "USER_ID", "BIS_ENTITY_ID", "APPL_SCOPE");
	}
}
