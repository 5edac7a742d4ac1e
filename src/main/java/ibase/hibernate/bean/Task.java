/*
 * Mutable task bean. TaskDAO.fetch fills every field except refSerDescr from a TASKS row, and it
 * leaves absent text columns null rather than empty.
 */
package ibase.hibernate.bean;

public class Task {

	/**
	 * The key the database generated; addTask gets it back through fetchTask.
	 */
	private long taskId;
	private String refId;
	private String refSer;
	private String loginCode;
	private String descr;
	private String status;
	private String refSerDescr;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getRefSer() {
		return refSer;
	}

	public void setRefSer(String refSer) {
		this.refSer = refSer;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRefSerDescr() {
		return refSerDescr;
	}

	public void setRefSerDescr(String refSerDescr) {
		this.refSerDescr = refSerDescr;
	}

	/**
	 * Leaves out loginCode and refSerDescr.
	 */
	@Override
	public String toString() {
		return "Task [" + taskId + ", " + refSer + ", " + refId + ", " + descr + ", " + status + "]";
	}
}
