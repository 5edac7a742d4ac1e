/*
 * Fetches or regenerates QR data for an ASN through AsnPoNumber, acting only when a USER_INFO bean
 * is in the session. Both endpoints store the session user in the shared userInfo field before
 * delegating. They return the delegate's string as the body with status 200, or an empty body when
 * no user is found. Exceptions are turned into the text built by createErrorString.
 */
package ibase.webService;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.wms.AsnPoNumber;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/WMSService")
public class WMSService {

	/**
	 * Instance state that each request overwrites from the session. The first log calls of each
	 * method run before it is set, so they see the value left by an earlier call, or null.
	 */
	private UserInfoBean userInfo = null;	
	/**
	 * Converts a caught exception into the error text sent as the response body.
	 */
	private E12GenericUtility genericUtil = new E12GenericUtility();
  
	@GET
	@Path("/getQRData")
	@Produces("application/json")
	public Response getQRData(@QueryParam("asnNo") String asnNo, @Context HttpServletRequest request) {
		BaseLogger.log("2", userInfo, null, "####### IN getQRData .....");
		BaseLogger.log("2", userInfo, null, "####### asnNo "+asnNo);
		String resultStr = "";
		try {
			userInfo =(UserInfoBean)request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3",userInfo,null,"USER_INFO : ["+userInfo+"]");
			// Without a session user, the body is an empty string with status 200.
			if (userInfo != null) {
				AsnPoNumber asnPo=new AsnPoNumber();
				resultStr = asnPo.getQRJsonData(asnNo,userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = genericUtil.createErrorString(e);
		}
		return Response.status(200).entity(resultStr).build();
	}
	@GET
	@Path("/regenrateQrData/{asnNo}/{itemCode}/{noOfQr}")
	@Produces("application/json")
	public Response regenrateQrData(@PathParam("asnNo") String asnNo,@PathParam("itemCode") String itemCode,@PathParam("noOfQr") String noOfQr, @Context HttpServletRequest request) {
		BaseLogger.log("2", userInfo, null, ">>>>>>>>IN getRegenQrData .....");
		BaseLogger.log("2", userInfo, null, ">>>>>>>> asnNo ["+ asnNo+"] Item Code ["+itemCode+"] noOfQr ["+noOfQr+"]");
		String resultStr = "";
		try {
			userInfo =(UserInfoBean)request.getSession().getAttribute("USER_INFO");
			BaseLogger.log("3",userInfo,null,"USER_INFO : ["+userInfo+"]");
			// Only a session user triggers regeneration; otherwise an empty body is returned.
			if (userInfo != null) {
				AsnPoNumber asnPo=new AsnPoNumber();
				resultStr = asnPo.regenrateQrData(asnNo,itemCode,noOfQr,userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = genericUtil.createErrorString(e);
		}
		return Response.status(200).entity(resultStr).build();
	}
	

}
