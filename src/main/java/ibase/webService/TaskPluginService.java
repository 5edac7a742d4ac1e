/*
 * Exposes JSON endpoints to list, read, create, update and delete tasks, and to save user task
 * records and update their status, for the user stored under the session attribute USER_INFO. Task
 * endpoints pass that user's login code to a shared TaskDAO. The two list endpoints and addTask
 * then attach a refSer description to each task, batching the distinct refSer codes into one
 * getRefSerMap call and falling back to "TASK". getUserInfo turns a missing or unparsable session
 * user into a 401, while the usertask endpoints read the session themselves and report failures in
 * a JSON body with HTTP 200.
 */
package ibase.webService;

import ibase.hibernate.bean.RefSer;
import ibase.hibernate.bean.Task;
import ibase.hibernate.dao.TaskDAO;
import ibase.hibernate.dao.UserTaskDao;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Path("/")
public class TaskPluginService {

	/**
	 * Created with the service instance and used by every task endpoint; UserTaskDao, by contrast,
	 * is created inside each usertask call.
	 */
	private TaskDAO taskDao = new TaskDAO();
	
	@Context
	HttpServletRequest request;

	@GET
	@Path("/tasks")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTaskList() {

		BaseLogger.log("2",null,null,"Inside getTaskList of TaskPluginService");

		// Throws a 401 WebApplicationException before any DAO call when no user is in the session.
		UserInfoBean userInfo = getUserInfo();
		String loginCode = userInfo.getLoginCode();
		
		List<Task> taskList = taskDao.fetchTasksList(loginCode);
		// A null or empty list skips enrichment and is returned as the entity unchanged.
		if (taskList != null && !taskList.isEmpty()) {

			ArrayList<String> refSerList = new ArrayList<>();
			for (Task task : taskList) {
				// Collects each trimmed refSer code once, leaving out "TASK", so getRefSerMap runs
				// once for the whole list; codes "A ", "A", "TASK", "B" give [A, B].
				if (!refSerList.contains(task.getRefSer().trim()) && !"TASK".equals(task.getRefSer().trim())) {
					refSerList.add(task.getRefSer().trim());
				}
			}

			Map<String, RefSer> refSerObjMap = taskDao.getRefSerMap(refSerList);

			for (int i = 0; i < taskList.size(); i++) {
				String refSerDescr;
				// Looks up the trimmed code, matching how keys were gathered; any code without an
				// entry, including "TASK", gets the description "TASK".
				RefSer refSerObj = refSerObjMap.get(taskList.get(i).getRefSer().trim());
				if (refSerObj != null) {
					refSerDescr = refSerObj.getRefSerDescr();
				} else {
					refSerDescr = "TASK";
				}
				taskList.get(i).setRefSerDescr(refSerDescr);

			}

		}

		return Response.status(200).entity(taskList).build();
	}
	
	@GET
	@Path("/tasks/{REF_ID}/{REF_SER}")
	@Produces(MediaType.APPLICATION_JSON)
	public List<Task> getTaskList(@PathParam("REF_ID") String REF_ID, @PathParam("REF_SER") String REF_SER) {

		BaseLogger.log("2",null,null,"Inside getTaskList of TaskPluginService");

		UserInfoBean userInfo = getUserInfo();
		String loginCode = userInfo.getLoginCode();
		
		List<Task> taskList = taskDao.fetchTasksList(REF_ID, REF_SER, loginCode);
		if (taskList != null && !taskList.isEmpty()) {

			ArrayList<String> refSerList = new ArrayList<>();
			for (Task task : taskList) {
				if (!refSerList.contains(task.getRefSer().trim()) && !"TASK".equals(task.getRefSer().trim())) {
					refSerList.add(task.getRefSer().trim());
				}
			}

			Map<String, RefSer> refSerObjMap = taskDao.getRefSerMap(refSerList);

			for (int i = 0; i < taskList.size(); i++) {
				String refSerDescr;
				RefSer refSerObj = refSerObjMap.get(taskList.get(i).getRefSer().trim());
				if (refSerObj != null) {
					refSerDescr = refSerObj.getRefSerDescr();
				} else {
					refSerDescr = "TASK";
				}
				taskList.get(i).setRefSerDescr(refSerDescr);

			}

		}

		return taskList;
	}

	@GET
	@Path("/task/{TASK_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Task getTask(@PathParam("TASK_ID") String TASK_ID) {

		// No refSer description is set here, unlike the list endpoints and addTask.
		return taskDao.fetchTask(TASK_ID, getUserInfo().getLoginCode());
	}

	@POST
	@Path("/task")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Task addTask(String data) throws JSONException {
	
		// Malformed JSON in the body raises JSONException before the user or DAO is touched.
		JSONObject taskData = new JSONObject(data);
		UserInfoBean userInfo = getUserInfo();
		String loginCode = userInfo.getLoginCode();
		Task task = taskDao.addTask(loginCode, taskData);

		ArrayList<String> refSerList = new ArrayList<>();
		// Unlike the list endpoints, the code is looked up exactly as addTask returned it, without
		// trimming.
		refSerList.add(task.getRefSer());
		Map<String, RefSer> refSerObjMap = taskDao.getRefSerMap(refSerList);
		RefSer refSerObj = refSerObjMap.get(task.getRefSer());
		BaseLogger.log("3",null,null,"task.getRefSer: [" + task.getRefSer() + "] " + "\n refSerObj:: " + refSerObj + "\n refSerMap::" + refSerObjMap );

		String refSerDescr;
		if (refSerObj != null) {
			refSerDescr = refSerObj.getRefSerDescr();
		} else {
			refSerDescr = "TASK";
		}
		task.setRefSerDescr(refSerDescr);

		BaseLogger.log("2",null,null,"addTask response" + task);

		return task;

	}

	@POST
	@Path("/task/{TASK_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateTask(@PathParam("TASK_ID") String TASK_ID, String data) throws JSONException {

		JSONObject taskData = new JSONObject(data);
		UserInfoBean userInfo = getUserInfo();
		String loginCode = userInfo.getLoginCode();
		// The success message below is returned whenever updateTask throws nothing; no result from
		// it is checked.
		taskDao.updateTask(TASK_ID, loginCode, taskData);
		
		return Response.status(200).entity(getResponseMessage("Updated task successfully", "Success").toString()).build();

	}

	@DELETE
	@Path("/task/{TASK_ID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeTask(@PathParam("TASK_ID") String TASK_ID) {
		taskDao.removeTask(TASK_ID, getUserInfo().getLoginCode());
		return Response.status(200).entity(getResponseMessage("Deleted task successfully", "Success").toString()).build();
	}

	/**
	 * A JSONException from put is only printed, in which case the returned object may lack one or
	 * both keys.
	 */
	private JSONObject getResponseMessage(String successResponse, String status) {
		JSONObject respMessage = new JSONObject();
		try {
			respMessage.put("message", successResponse);
			respMessage.put("status", status);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return respMessage;

	}
	
	/**
	 * Rebuilds UserInfoBean from the toString() of the session value; a missing attribute and a
	 * BaseException both end in 401 UNAUTHORIZED.
	 */
	private UserInfoBean getUserInfo() {
		UserInfoBean userInfo = null;
		HttpSession session = request.getSession();
		Object userObj = session.getAttribute("USER_INFO");
		BaseLogger.log("2",null,null," ContentLibraryService getUserInfo  userObj >>[" + userObj + "]");

		if (userObj != null) {
			try {
				userInfo = new UserInfoBean(userObj.toString());
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		if (userInfo == null) {
			throw new WebApplicationException(Response.Status.UNAUTHORIZED);
		}
		return userInfo;
	}
	
	@POST
	@Path("/usertask")
	@Produces(MediaType.APPLICATION_JSON)
	public Response saveUserTaskDetails() throws Exception {
		
		BaseLogger.log("3",null,null,"In TaskPluginService :: usertask ");
		// The raw request body is passed unparsed to saveOrUpdateUserTask.
		String params = E12GenericUtility.readStreamAsString(request.getInputStream());
		
		BaseLogger.log("3",null,null,"params :" + params);
		JSONObject respJsonObject = new JSONObject();
		
		BaseLogger.log("3",null,null,"params - " + params);
		
		
		try {
			
			HttpSession session = request.getSession();
			Object userObj = session.getAttribute("USER_INFO");
			// When USER_INFO is absent, toString() throws NullPointerException here, which the
			// catch below turns into the failure body.
			UserInfoBean userInfo = new UserInfoBean(userObj.toString());
			
			UserTaskDao userTaskDao = new UserTaskDao();
			// setUserInfo is called before the save so the newly created DAO carries the session
			// user.
			userTaskDao.setUserInfo(userInfo);
			userTaskDao.saveOrUpdateUserTask(params);
			
			System.out.println("In TaskPluginService usertask userInfo["+userInfo+"]");
			respJsonObject.put("status", "200");
	
		} catch (Exception e) {
			System.out.println("Inside TaskPluginService usertask :::" + e);
			respJsonObject.put("result", "failure");
		}
		
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
	@GET
	@Path("/usertask/{TRAN_ID}/{CURR_STATUS}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateUserTaskStatus(@PathParam("TRAN_ID") String tranId, @PathParam("CURR_STATUS") String currStatus) throws Exception {
		
		BaseLogger.log("2",null,null,"Inside updateUserTaskStatus of TaskPluginService:: tranId[" + tranId + "], currStatus[" + currStatus + "]");
		
		JSONObject respJsonObject = new JSONObject();
		
		try {
			
			HttpSession session = request.getSession();
			Object userObj = session.getAttribute("USER_INFO");
			UserInfoBean userInfo = new UserInfoBean(userObj.toString());
			
			UserTaskDao userTaskDao = new UserTaskDao();
			userTaskDao.setUserInfo(userInfo);
			userTaskDao.updateUserTaskStatus(tranId, currStatus);
			
			respJsonObject.put("status", "200");
			
			System.out.println("In TaskPluginService usertask userInfo["+userInfo+"]");
	
		} catch (Exception e) {
			System.out.println("Inside TaskPluginService usertask :::" + e);
			respJsonObject.put("result", "failure");
		}
		
		return Response.status(200).entity(respJsonObject.toString()).build();
	}
	
}
