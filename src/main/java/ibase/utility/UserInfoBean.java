package ibase.utility;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in user; its string form is JSON text with loginCode, transDB, itemSer and enterprise. */
public class UserInfoBean {

	private final JSONObject info;

	/**
	 * Text that is not a JSON object fails with a BaseException naming the text. A missing field
	 * reads as an empty string.
	 */
	public UserInfoBean(String userInfoStr) throws BaseException {
		try {
			info = new JSONObject(userInfoStr);
		} catch (JSONException e) {
			throw new BaseException("Not a user info [" + userInfoStr + "]", e);
		}
	}

	public String getLoginCode() {
		return info.optString("loginCode");
	}

	public String getTransDB() {
		return info.optString("transDB");
	}

	public String getItemSer() {
		return info.optString("itemSer");
	}

	public String getEnterprise() {
		return info.optString("enterprise");
	}

	@Override
	public String toString() {
		return info.toString();
	}
}
