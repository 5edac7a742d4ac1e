/*
 * Inserts an item's conversion factor, or updates the row with the same item, from-unit and
 * to-unit, and returns the merged row count. A field missing from uom is written as NULL.
 */
package ibase.ai.entityid;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONObject;

/** Unit conversions of items: ITEM_CODE, UNIT_FROM, UNIT_TO and CONV_FACT. */
public class ItemUOM {

	public int updateOrInsertUOM(UserInfoBean userInfo, JSONObject uom) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			return ConnDriver.merge(conn, "ITEM_UOM", "ITEM_CODE, UNIT_FROM, UNIT_TO", uom, "ITEM_CODE", "UNIT_FROM", "UNIT_TO", "CONV_FACT");
		}
	}
}
