/*
 * Reports whether the caller's HTTP session holds a USER_INFO attribute, answering
 * {"status":"Session Available"} or {"status":"Session Expired"} with status 200. getUserInfo
 * rebuilds a UserInfoBean from that attribute's toString() text, and the request is injected into
 * a field for it to use.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONException;
import org.json.JSONObject;

@Path("/")
public class DashboardService {
  
  @Context HttpServletRequest request;
  
  
  @GET
  @Path("/getSessionInfo")
  @Produces("application/json")
  public Response getSessionInfo() throws JSONException {
    BaseLogger.log("2", null, null, "Inside getSessionInfo of DashboardService");
    JSONObject respJsonObject = new JSONObject();
    UserInfoBean userInfo 		= null;
    try
    {
      userInfo = getUserInfo();
      if(userInfo != null)
      {
      	respJsonObject.put("status", "Session Available");
      }else{
      	respJsonObject.put("status", "Session Expired");
      }
    }
    catch(Exception e)
    {
      // If an exception is thrown, no status key is written, so the caller receives "{}".
      e.printStackTrace();
    }
    return Response.status(200).entity(respJsonObject.toString()).build();
  }
  
  private UserInfoBean getUserInfo()
  {
    UserInfoBean userInfo = null;
    // getSession() creates a new session when none exists, so a caller without one finds no
    // attribute and sees "Session Expired".
    HttpSession session = request.getSession();
    Object userObj = session.getAttribute("USER_INFO");
    BaseLogger.log("2", null, null, "DashboardService getUserInfo userObj >>[" + userObj + "]");
    if(userObj != null)
    {
      try {
        userInfo = new UserInfoBean(userObj.toString());
      } catch (BaseException e) {
        // A bean that cannot be built leaves userInfo null, which is reported as an expired
        // session.
        e.printStackTrace();
      }
    }
    return userInfo;
  }

}
