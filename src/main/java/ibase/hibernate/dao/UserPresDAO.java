/*
 * Reads and writes a login's USER_PRES rows and builds brand lists with their documents. Every
 * presentation statement is limited to the given login code, and each method runs all its queries
 * on one connection. Database errors reach the caller as SQLException.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.Brand;
import ibase.hibernate.bean.BrandContents;
import ibase.hibernate.bean.UserPres;
import ibase.system.config.ConnDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPresDAO {

	public List<UserPres> getAllUsersPresentation(String loginCode, String tranDB) throws SQLException {
		List<UserPres> presList = new ArrayList<>();
		try (Connection conn = new ConnDriver().getConnectDB(tranDB)) {
			JSONArray rows = ConnDriver.query(conn, "SELECT * FROM USER_PRES WHERE LOGIN_CODE = ? ORDER BY PRES_ID", loginCode);
			for (int i = 0; i < rows.length(); i++) {
				presList.add(new UserPres(rows.getJSONObject(i)));
			}
		}
		return presList;
	}

	/** Stores the presentation (PRES_ID, PRES_NAME, PRES_AUDIENCE_DETAILS) under a new id when it has none, else updates that one. */
	public UserPres addOrUpdateUserPres(JSONObject presData, String loginCode, String tranDB) throws SQLException {
		// optString gives an empty string for a missing id, which selects the insert branch.
		String presId = presData.optString("PRES_ID");
		String presName = presData.optString("PRES_NAME");
		JSONArray audienceDetails = presData.optJSONArray("PRES_AUDIENCE_DETAILS");
		// Audience details are stored as JSON text; a missing or non-array value is stored as [].
		String audience = audienceDetails != null ? audienceDetails.toString() : "[]";
		try (Connection conn = new ConnDriver().getConnectDB(tranDB)) {
			if (presId.isEmpty()) {
				// The generated key becomes the id used for the read-back below.
				presId = ConnDriver.insert(conn, "INSERT INTO USER_PRES (LOGIN_CODE, PRES_NAME, PRES_AUDIENCE_DETAILS) VALUES (?, ?, ?)",
						loginCode, presName, audience);
			} else {
				ConnDriver.update(conn, "UPDATE USER_PRES SET PRES_NAME = ?, PRES_AUDIENCE_DETAILS = ? WHERE PRES_ID = ? AND LOGIN_CODE = ?",
						presName, audience, presId, loginCode);
			}
			// Reads the stored row back. When an update matched no row of this login the result is
			// empty, and getJSONObject(0) throws a JSONException.
			return new UserPres(ConnDriver.query(conn, "SELECT * FROM USER_PRES WHERE PRES_ID = ? AND LOGIN_CODE = ?", presId, loginCode).getJSONObject(0));
		}
	}

	public void deleteUserPres(String presId, String userId, String tranDB) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(tranDB)) {
			// Only userId is trimmed; presId is compared as given.
			ConnDriver.update(conn, "DELETE FROM USER_PRES WHERE PRES_ID = ? AND LOGIN_CODE = ?", presId, userId.trim());
		}
	}

	/** The item series' brands; a document shows when it has no audience code or one of scCodeStr's, such as 'C1','C2'. */
	public List<Brand> getBrands(String tranDB, String itemSer, String scCodeStr) throws SQLException {
		String[] audCodes = scCodeStr.split(",");
		for (int i = 0; i < audCodes.length; i++) {
			// Removes one quote at each end after trimming, so "'C1', 'C2'" gives C1 and C2. An
			// empty scCodeStr gives a single empty code.
			audCodes[i] = audCodes[i].trim().replaceAll("^'|'$", "");
		}
		List<Brand> brandList = new ArrayList<>();
		try (Connection conn = new ConnDriver().getConnectDB(tranDB)) {
			JSONArray brands = ConnDriver.query(conn, "SELECT * FROM BRAND WHERE ITEM_SER = ? ORDER BY BRAND_CODE", itemSer);
			for (int i = 0; i < brands.length(); i++) {
				JSONObject brand = brands.getJSONObject(i);
				// Runs once per brand. A document whose AUD_CODE is NULL is listed for every
				// audience.
				JSONArray docs = ConnDriver.query(conn, "SELECT D.DOC_ID, D.DOC_NAME, D.DOC_TYPE, D.DOC_TYPE_ATTACH, B.PAGE_INFO FROM BRAND_DOCS B"
						+ " JOIN DOCUMENTS D ON D.DOC_ID = B.DOC_ID WHERE B.BRAND_CODE = ? AND (B.AUD_CODE IS NULL OR B.AUD_CODE = ANY(?)) ORDER BY D.DOC_ID",
						brand.getString("BRAND_CODE"), audCodes);
				List<BrandContents> contents = new ArrayList<>();
				for (int j = 0; j < docs.length(); j++) {
					contents.add(new BrandContents(docs.getJSONObject(j)));
				}
				brandList.add(new Brand(brand, contents));
			}
		}
		return brandList;
	}
}
