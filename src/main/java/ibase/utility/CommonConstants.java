package ibase.utility;

/** Settings, each a system property with a default under which the dump folder is ./dump. */
public class CommonConstants {

	/** "1": the dump folder lies two levels above APPLICATION_CONTEXT; "2": it lies in JBOSSHOME. */
	public static final String J2EE_VERSION = System.getProperty("ibase.j2ee.version", "2");

	/**
	 * Empty by default. Like the other constants, it is read once when the class loads.
	 */
	public static final String APPLICATION_CONTEXT = System.getProperty("ibase.application.context", "");

	public static final String JBOSSHOME = System.getProperty("ibase.home", System.getProperty("user.dir"));
}
