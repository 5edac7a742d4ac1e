/*
 * Holds one process-trail row of a document. configureProcTrail replaces the held row with the
 * DOC_PROC_TRAIL row that matches the process id, document id and method, or with an empty object
 * when no row matches. Until that call, or when a column is NULL, each getter returns an empty
 * string.
 */
package ibase.ai.entityid;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/** The trail of one process of a document by a process method. */
public class DocumentProcessTrail {

	private JSONObject trail = new JSONObject();

	public void configureProcTrail(String docId, String procMethod, String processId, UserInfoBean userInfo) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			JSONArray rows = ConnDriver.query(conn, "SELECT RESPONSE_DATA, ERROR_INFO FROM DOC_PROC_TRAIL WHERE PROCESS_ID = ? AND DOC_ID = ? AND PROC_MTD = ?",
					processId, docId, procMethod);
			trail = rows.isEmpty() ? new JSONObject() : rows.getJSONObject(0);
		}
	}

	public String getErrorInfo() {
		return trail.optString("ERROR_INFO");
	}

	public String getResponseData() {
		return trail.optString("RESPONSE_DATA");
	}
}
