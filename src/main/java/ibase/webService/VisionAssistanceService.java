/*
 * Returns the intent dataset for the session user once the TOKEN_ID query parameter matches the
 * session's TOKEN_ID, ignoring case. A missing token or a mismatch yields a body with status 0 and
 * an error text. A match returns whatever BusinessIntentEJB.getData builds from the session's
 * USER_INFO. Responses built here carry status 200 and a JSON content type.
 */
package ibase.webService;

import ibase.bis.ejb.BusinessIntentEJB;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/visionassistance")
public class VisionAssistanceService {

	@GET
	@Path("/getintentdataset/{type}")
	@Produces("application/json")
	public Response getIntentdataSet(@Context HttpServletRequest request,@PathParam("type") String type,@QueryParam("TOKEN_ID") String tokenId) throws Exception {
	
		// Never changes, so every error body reports status 0.
		int status=0;
		String error="";
 		JSONObject result = new JSONObject();
 		String sessionTokenId = (String) request.getSession().getAttribute("TOKEN_ID");
 		BaseLogger.log("3",null,null,"sessionTokenId : "+sessionTokenId );
 		BaseLogger.log("3",null,null,"tokenId : "+tokenId);
		tokenId = E12GenericUtility.checkNull(tokenId);
 		// A token that is empty after checkNull is reported as missing.
 		if("".equals(tokenId)){
			BaseLogger.log("3",null,null,"tokenId not present" );
			error = "Token id missing";
			try{
					result.put("status", status);
					result.put("error", error);
				}catch(Exception e){
				BaseLogger.log("0",null,null," UserInfo null :: Exception "+e);
					result.put("status", status);
					result.put("error", e);
				}
		}
 		else{
 			BaseLogger.log("3",null,null," sessionTokenId ["+sessionTokenId+"]"+
							" tokenId ["+tokenId+"]");
 			try{
 					// equalsIgnoreCase is false when the session holds no TOKEN_ID, so a session
 					// without a token falls to the mismatch branch.
 					if(tokenId.equalsIgnoreCase(sessionTokenId)){
					UserInfoBean userInfo =(UserInfoBean)request.getSession().getAttribute("USER_INFO");
					BaseLogger.log("3",userInfo,null,"userInfo ["+userInfo+"]");
 					BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();
					// The EJB's object replaces result entirely, so a successful body has no
					// status or error keys of its own.
					result=businessIntentEJB.getData(userInfo);
					BaseLogger.log("3",userInfo,null,"result ["+result+"]");
					}
					else{
						error = "Token id mismatch";
						result.put("status", status);
						result.put("error", error);
					}
 			}catch(Exception ex){
 				// Any failure during the lookup, including one from the EJB, is reported with
 				// status 0 and the exception object as error.
 				result.put("status", status);
				result.put("error", ex);
 			}
 		}
 		
		
 		return Response.status(200)
 				.header("Content-type","application/json")
 				.entity(result.toString())
 				.build();
	}
	
}
