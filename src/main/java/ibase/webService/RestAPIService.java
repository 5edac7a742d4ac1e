/*
 * Base class that gives services the trim-or-empty checkNull of E12GenericUtility.
 */
package ibase.webService;

import ibase.utility.E12GenericUtility;

/** The services' base class. */
public class RestAPIService {

	protected String checkNull(String value) {
		return E12GenericUtility.checkNull(value);
	}
}
