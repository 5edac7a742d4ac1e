/*
 * Reads and writes DOC_TYPE_PROC rows, one for each combination of the five keys, each with a
 * template, its variables and a default flag. saveOverviewData upserts a row,
 * getProcessMethodParams reads one back, and updateDefaultValue moves the flag.
 */
package ibase.hibernate.dao;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONObject;

/** A document type's process settings, keyed by doc_type, proc_mtd, ent_type, ent_code and file_type. */
public class DocTypeProcDAO {

	/**
	 * Used both as the merge key and as the fields normalised before saving.
	 */
	private static final String[] KEYS = { "doc_type", "proc_mtd", "ent_type", "ent_code", "file_type" };

	public void saveOverviewData(UserInfoBean userInfo, JSONObject overViewObj) throws SQLException {
		for (String key : KEYS) {
			// A missing key becomes an empty string and a present key is trimmed, so no key column
			// is written as NULL.
			overViewObj.put(key, E12GenericUtility.checkNull(overViewObj.optString(key)));
		}
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			ConnDriver.merge(conn, "DOC_TYPE_PROC", String.join(",", KEYS), overViewObj,
					"doc_type", "proc_mtd", "ent_type", "ent_code", "file_type", "ai_proc_templ", "ai_proc_variables");
		}
	}

	/** The type's process methods as a JSON array text of {proc_mtd, is_default}. */
	public String getProcMethodList(UserInfoBean userInfo, String docType) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			// MAX over 'N' and 'Y' is 'Y' when any row of the method has 'Y', so rows N and Y give
			// true. When every IS_DEFAULT is NULL the result is NULL and is_default is left out.
			JSONArray methods = ConnDriver.query(conn, "SELECT PROC_MTD \"proc_mtd\", MAX(IS_DEFAULT) = 'Y' \"is_default\" FROM DOC_TYPE_PROC"
					+ " WHERE DOC_TYPE = ? GROUP BY PROC_MTD ORDER BY PROC_MTD", docType);
			return methods.toString();
		}
	}

	public JSONObject getProcessMethodParams(UserInfoBean userInfo, String docType, String procMtd, String entCode, String entType, String fileType)
			throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			JSONArray rows = ConnDriver.query(conn, "SELECT AI_PROC_TEMPL \"ai_proc_templ\", AI_PROC_VARIABLES \"ai_proc_variables\" FROM DOC_TYPE_PROC"
					+ " WHERE DOC_TYPE = ? AND PROC_MTD = ? AND ENT_CODE = ? AND ENT_TYPE = ? AND FILE_TYPE = ?", docType, procMtd, entCode, entType, fileType);
			// Needs an exact match on all five keys; otherwise it returns an empty object.
			return rows.isEmpty() ? new JSONObject() : rows.getJSONObject(0);
		}
	}

	/** Makes params' proc_mtd the default method of its doc_type. */
	public void updateDefaultValue(UserInfoBean userInfo, JSONObject params) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			// One statement sets the named method to 'Y' and every other method of the type to
			// 'N'; an unknown method leaves all of them 'N'.
			ConnDriver.update(conn, "UPDATE DOC_TYPE_PROC SET IS_DEFAULT = CASE WHEN PROC_MTD = ? THEN 'Y' ELSE 'N' END WHERE DOC_TYPE = ?",
					params.optString("proc_mtd"), params.optString("doc_type"));
		}
	}
}
