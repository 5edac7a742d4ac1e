/*
 * Immutable pair of a reference series code and its description, built by TaskDAO.getRefSerMap
 * from REFSER rows.
 */
package ibase.hibernate.bean;

public class RefSer {

	private final String refSer;
	private final String refSerDescr;

	public RefSer(String refSer, String refSerDescr) {
		this.refSer = refSer;
		this.refSerDescr = refSerDescr;
	}

	public String getRefSerDescr() {
		return refSerDescr;
	}

	@Override
	public String toString() {
		return "RefSer [" + refSer + ", " + refSerDescr + "]";
	}
}
