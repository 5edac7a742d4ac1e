package ibase.hibernate.dao;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.SQLException;

import org.json.JSONObject;

/** The signed-in user's tasks of the USER_TASK table, keyed by TRAN_ID. */
public class UserTaskDao {

	/**
	 * Must be set before either method is called; both take the login and the database from it.
	 */
	private UserInfoBean userInfo = null;

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	/** params: a JSON object with TRAN_ID and the task's fields (REF_ID, REF_SER, DESCR, STATUS). */
	public void saveOrUpdateUserTask(String params) throws SQLException {
		// LOGIN_CODE comes from the signed-in user and overrides any value in params. params must
		// hold each of TRAN_ID, REF_ID, REF_SER, DESCR and STATUS, even as null.
		JSONObject userTask = new JSONObject(params).put("LOGIN_CODE", userInfo.getLoginCode());
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			ConnDriver.merge(conn, "USER_TASK", "TRAN_ID", userTask, "TRAN_ID", "LOGIN_CODE", "REF_ID", "REF_SER", "DESCR", "STATUS");
		}
	}

	public void updateUserTaskStatus(String tranId, String currStatus) throws SQLException {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB())) {
			ConnDriver.update(conn, "UPDATE USER_TASK SET STATUS = ? WHERE TRAN_ID = ? AND LOGIN_CODE = ?", currStatus, tranId, userInfo.getLoginCode());
		}
	}
}
