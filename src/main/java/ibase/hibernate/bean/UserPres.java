/*
 * Immutable presentation read from a USER_PRES row.
 */
package ibase.hibernate.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/** A presentation of a user; its audience details are stored as JSON text. */
public class UserPres {

	private final long presId;
	private final String loginCode;
	private final String presName;
	private final String presAudienceDetails;

	public UserPres(JSONObject row) {
		// getLong throws a JSONException when PRES_ID is absent.
		presId = row.getLong("PRES_ID");
		loginCode = row.optString("LOGIN_CODE");
		presName = row.optString("PRES_NAME");
		// A NULL column is left out of the row, so the default "[]" keeps getPresAudienceDetails
		// parsable.
		presAudienceDetails = row.optString("PRES_AUDIENCE_DETAILS", "[]");
	}

	public long getPresId() {
		return presId;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public String getPresName() {
		return presName;
	}

	public JSONArray getPresAudienceDetails() {
		// Parses the stored text on each call, so each caller gets a fresh array.
		return new JSONArray(presAudienceDetails);
	}
}
