/*
 * Reads and writes TASKS rows for a login code, and each call opens its own connection. Database
 * exceptions are logged rather than thrown: reads return an empty or partial list, writes do
 * nothing, addTask returns null and getRefSerMap returns what it has collected. All reads go
 * through fetch, which maps each row into a Task.
 */
package ibase.hibernate.dao;

import ibase.hibernate.bean.RefSer;
import ibase.hibernate.bean.Task;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tasks of the TASKS table; the task's JSON keys are its column names. */
public class TaskDAO {

	public List<Task> fetchTasksList(String loginCode) {
		return fetch("SELECT * FROM TASKS WHERE LOGIN_CODE = ? ORDER BY TASK_ID", loginCode);
	}

	public List<Task> fetchTasksList(String refId, String refSer, String loginCode) {
		return fetch("SELECT * FROM TASKS WHERE REF_ID = ? AND REF_SER = ? AND LOGIN_CODE = ? ORDER BY TASK_ID", refId, refSer, loginCode);
	}

	public Task fetchTask(String taskId, String loginCode) {
		// No row, or a task that belongs to another login, gives null.
		List<Task> tasks = fetch("SELECT * FROM TASKS WHERE TASK_ID = ? AND LOGIN_CODE = ?", taskId, loginCode);
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public Task addTask(String loginCode, JSONObject taskData) {
		String refSer = taskData.optString("REF_SER");
		// The insert returns the generated TASK_ID. fetchTask then reads that row back on a second
		// connection, so the caller gets the stored row.
		try (Connection conn = new ConnDriver().getConnectDB("Driver")) {
			// An empty or missing REF_SER is stored as TASK; other missing fields go in as NULL.
			return fetchTask(ConnDriver.insert(conn, "INSERT INTO TASKS (REF_ID, REF_SER, LOGIN_CODE, DESCR, STATUS) VALUES (?, ?, ?, ?, ?)",
					taskData.optString("REF_ID", null), refSer.isEmpty() ? "TASK" : refSer, loginCode,
					taskData.optString("DESCR", null), taskData.optString("STATUS", null)), loginCode);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "TaskDAO.addTask Exception :" + e);
			return null;
		}
	}

	/** Updates the fields that the data gives of the user's task. */
	public void updateTask(String taskId, String loginCode, JSONObject taskData) {
		// COALESCE keeps a column's value when its key is missing, so data {"STATUS":"DONE"}
		// changes STATUS only. A task of another login is left untouched, and nothing reports
		// that.
		write("UPDATE TASKS SET REF_ID = COALESCE(?, REF_ID), REF_SER = COALESCE(?, REF_SER), DESCR = COALESCE(?, DESCR), STATUS = COALESCE(?, STATUS)"
				+ " WHERE TASK_ID = ? AND LOGIN_CODE = ?", taskData.optString("REF_ID", null), taskData.optString("REF_SER", null),
				taskData.optString("DESCR", null), taskData.optString("STATUS", null), taskId, loginCode);
	}

	public void removeTask(String taskId, String loginCode) {
		write("DELETE FROM TASKS WHERE TASK_ID = ? AND LOGIN_CODE = ?", taskId, loginCode);
	}

	public Map<String, RefSer> getRefSerMap(List<String> refSerList) {
		Map<String, RefSer> refSerMap = new HashMap<>();
		try (Connection conn = new ConnDriver().getConnectDB("Driver")) {
			// The cast passes the whole array as one parameter for ANY(?). Codes that have no
			// REFSER row are absent from the map.
			for (Object row : ConnDriver.query(conn, "SELECT REF_SER, DESCR FROM REFSER WHERE REF_SER = ANY(?)", (Object) refSerList.toArray())) {
				JSONObject refSer = (JSONObject) row;
				refSerMap.put(refSer.getString("REF_SER"), new RefSer(refSer.getString("REF_SER"), refSer.optString("DESCR")));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "TaskDAO.getRefSerMap Exception :" + e);
		}
		return refSerMap;
	}

	private List<Task> fetch(String sql, Object... params) {
		List<Task> tasks = new ArrayList<>();
		try (Connection conn = new ConnDriver().getConnectDB("Driver")) {
			JSONArray rows = ConnDriver.query(conn, sql, params);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				Task task = new Task();
				// getLong throws when TASK_ID is absent; the catch then returns the tasks mapped
				// before that row.
				task.setTaskId(row.getLong("TASK_ID"));
				task.setRefId(row.optString("REF_ID", null));
				task.setRefSer(row.optString("REF_SER", null));
				task.setLoginCode(row.optString("LOGIN_CODE", null));
				task.setDescr(row.optString("DESCR", null));
				task.setStatus(row.optString("STATUS", null));
				tasks.add(task);
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "TaskDAO Exception :" + e);
		}
		return tasks;
	}

	private void write(String sql, Object... params) {
		try (Connection conn = new ConnDriver().getConnectDB("Driver")) {
			// The updated row count is dropped, so callers cannot tell whether a row matched.
			ConnDriver.update(conn, sql, params);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "TaskDAO Exception :" + e);
		}
	}
}
