/*
 * Looks up an object's action and returns it as JSON text with the transaction id attached.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

import org.json.JSONArray;

public class TransactionActionJB {

	/** The object's action for the transaction as JSON (OBJ_NAME, TRAN_ID, ACTION_ID, DESCR). */
	public String getActionData(String objName, String tranId, String actionId, UserInfoBean userInfo) throws ITMException {
		JSONArray actions;
		// Without userInfo, the connection name falls back to Driver.
		try (Connection conn = new ConnDriver().getConnectDB(userInfo != null ? userInfo.getTransDB() : "Driver")) {
			actions = ConnDriver.query(conn, "SELECT OBJ_NAME, ACTION_ID, DESCR FROM OBJ_ACTIONS WHERE OBJ_NAME = ? AND ACTION_ID = ?", objName, actionId);
		} catch (Exception e) {
			throw new ITMException(e);
		}
		// An undefined action is reported as an ITMException wrapping an IllegalArgumentException.
		if (actions.isEmpty()) {
			throw new ITMException(new IllegalArgumentException("Action [" + actionId + "] is not defined for object [" + objName + "]"));
		}
		// tranId plays no part in the lookup; it is only added to the first matching row.
		return actions.getJSONObject(0).put("TRAN_ID", tranId).toString();
	}
}
