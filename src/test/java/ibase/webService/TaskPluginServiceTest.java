/*
 * Exercises the task and user-task endpoints over HTTP. It checks that a task is visible and
 * removable only by the user who created it, and that a user task is saved or updated by its
 * TRAN_ID. Ownership is tested by switching sign-ins mid-test, which clears cookies and starts a
 * new session each time.
 */
package ibase.webService;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TaskPluginServiceTest extends WebAppTest {

	@Test
	public void addsReadsUpdatesAndRemovesATask() throws Exception {
		signIn("TASK1", "S1");
		// No REF_SER is sent, so the series and its description are both expected to fall back to
		// TASK.
		JSONObject task = new JSONObject(post("/task", "{\"REF_ID\":\"R1\",\"DESCR\":\"Call the supplier\",\"STATUS\":\"O\"}"));
		String taskPath = "/task/" + task.getLong("taskId");
		assertEquals("TASK", task.getString("refSer"));
		assertEquals("TASK", task.getString("refSerDescr"));

		JSONObject updated = new JSONObject(post(taskPath, "{\"STATUS\":\"C\"}"));
		assertEquals("Updated task successfully", updated.getString("message"));
		task = new JSONObject(get(taskPath));
		assertEquals("C", task.getString("status"));
		assertEquals("Call the supplier", task.getString("descr"));

		// Another user gets an empty body for the task and their DELETE leaves it in place, and a
		// signed-out DELETE is refused with 401; the final read as TASK1 proves the task survived
		// both.
		signIn("TASK3", "S1");
		assertEquals("", get(taskPath));
		body(send("DELETE", taskPath, null, null));
		signOut();
		assertEquals(401, send("DELETE", taskPath, null, null).getResponseCode());
		signIn("TASK1", "S1");
		assertEquals("C", new JSONObject(get(taskPath)).getString("status"));

		assertEquals("Success", new JSONObject(body(send("DELETE", taskPath, null, null))).getString("status"));
		assertEquals("", get(taskPath));
	}

	@Test
	public void listsOnlyTheUsersTasksWithTheirSeriesDescription() throws Exception {
		sql("INSERT INTO REFSER VALUES ('PORD', 'Purchase order')");
		signIn("OTHER", "S1");
		post("/task", "{\"REF_ID\":\"PO-1\",\"REF_SER\":\"PORD\",\"DESCR\":\"not mine\"}");
		signIn("TASK2", "S1");
		post("/task", "{\"REF_ID\":\"PO-1\",\"REF_SER\":\"PORD\",\"DESCR\":\"approve\"}");
		post("/task", "{\"REF_ID\":\"PO-2\",\"REF_SER\":\"PORD\",\"DESCR\":\"receive\"}");
		// NOSER has no REFSER row, so this task is expected at index 2 with the TASK description.
		// OTHER's task with the same reference is left out of both lists.
		post("/task", "{\"REF_ID\":\"X-1\",\"REF_SER\":\"NOSER\",\"DESCR\":\"other series\"}");

		JSONArray tasks = new JSONArray(get("/tasks"));
		assertEquals(3, tasks.length());
		assertEquals("Purchase order", tasks.getJSONObject(0).getString("refSerDescr"));
		assertEquals("TASK", tasks.getJSONObject(2).getString("refSerDescr"));
		JSONArray ofReference = new JSONArray(get("/tasks/PO-1/PORD"));
		assertEquals(1, ofReference.length());
		assertEquals("approve", ofReference.getJSONObject(0).getString("descr"));
	}

	@Test
	public void savesUpdatesAndChangesTheStatusOfAUserTask() throws Exception {
		signIn("UTASK", "S1");
		assertEquals("{\"status\":\"200\"}", post("/usertask", "{\"TRAN_ID\":\"UT-1\",\"DESCR\":\"draft\",\"STATUS\":\"N\"}"));
		// Saving UT-1 again replaces the description instead of adding a row, and the GET sets the
		// status to D, leaving one row that reads final/D.
		post("/usertask", "{\"TRAN_ID\":\"UT-1\",\"DESCR\":\"final\",\"STATUS\":\"N\"}");
		assertEquals("{\"status\":\"200\"}", get("/usertask/UT-1/D"));
		assertEquals("[{\"V\":\"final/D\"}]", rows("SELECT DESCR || '/' || STATUS V FROM USER_TASK WHERE TRAN_ID = 'UT-1'").toString());

		signOut();
		assertEquals("{\"result\":\"failure\"}", post("/usertask", "{\"TRAN_ID\":\"UT-2\"}"));
		assertEquals("{\"result\":\"failure\"}", get("/usertask/UT-1/C"));
	}
}
