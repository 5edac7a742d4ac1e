package ibase.ai.entityid;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONObject;

/** Which ITEM_CODE an entity's (ENT_TYPE, ENT_CODE) own item reference ENT_ITEM_REF stands for. */
public class ItemLookUp {

	/**
	 * Inserts the mapping, or replaces ITEM_CODE on the row with the same ENT_TYPE, ENT_CODE and
	 * ENT_ITEM_REF. Returns the rows written.
	 */
	public int updateItemCode(UserInfoBean userInfo, JSONObject lookUp) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			return ConnDriver.merge(conn, "ITEM_LOOKUP", "ENT_TYPE, ENT_CODE, ENT_ITEM_REF", lookUp, "ENT_TYPE", "ENT_CODE", "ENT_ITEM_REF", "ITEM_CODE");
		}
	}
}
