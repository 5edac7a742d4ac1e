/*
 * Handles a form POST whose single "parameters" field holds '&'-separated key=value pairs. It
 * parses the pairs into a map, reads OBJECT_NAME, TRAN_ID and ACTION_ID, and passes them with the
 * session's USER_INFO bean to TransactionActionJB.getActionData. That method's string becomes the
 * response body, always sent with status 200.
 */
package ibase.webService;

import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.TransactionActionJB;
import ibase.webitm.utility.ITMException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/CoreTransactionService")
public class CoreTransactionService{

 
  @POST
  @Path("/transactionAction")
  @Produces("application/json")
  public Response transactionActionService(@FormParam("parameters") String parameters, @Context HttpServletRequest request) throws BaseException, Exception {
    
    // Starts empty, so a request without the "parameters" field gets an empty body.
    String    responseStr           = "";
    UserInfoBean userInfo           = null;
    
    try {
      
      BaseLogger.log("3", userInfo, null, "CoreTransactionService.transactionActionService() paramaters :[" + parameters + "]");
      
      userInfo = (UserInfoBean)request.getSession().getAttribute("USER_INFO");
      
      if (parameters != null) {
        // parameters arrive as "key=value" pairs separated by '&'
        String[] keyValuePairs = parameters.split("&");

        Map<String, String> keyValueMap = new HashMap<String, String>();
          for (String pair : keyValuePairs) {
              // A pair is kept only when it splits into exactly two parts: "a=b=c" gives three
              // parts and "a=" gives one (String.split drops trailing empties), so both are
              // skipped. A repeated key keeps its last value.
              String[] keyValue = pair.split("=");
              if (keyValue.length == 2) {
                  String key = keyValue[0];
                  String value = keyValue[1];
                  keyValueMap.put(key, value);
              }
          }

          // Keys absent from the map come back null and are passed on unchanged.
          String objName = keyValueMap.get("OBJECT_NAME");
          String transId = keyValueMap.get("TRAN_ID");
          String actionId = keyValueMap.get("ACTION_ID");
          
          BaseLogger.log("3", userInfo, null, "CoreTransactionService.transactionActionService() objName :[" + objName + "]");
          BaseLogger.log("3", userInfo, null, "CoreTransactionService.transactionActionService() tranId  :[" + transId + "]");
          BaseLogger.log("3", userInfo, null, "CoreTransactionService.transactionActionService() actionId:[" + actionId + "]");
          
          TransactionActionJB callActionEjb = new TransactionActionJB();
          responseStr = callActionEjb.getActionData(objName, transId, actionId, userInfo);
        
      
      }
      
    } catch (Exception e) {
            
      BaseLogger.log("0", userInfo, null, "CoreTransactionService.transactionActionService() Exception :["+ E12GenericUtility.getStackTrace(e) +"]");
            
      // Any failure puts the ITMException message in the body, still under status 200, so callers
      // must read the body to tell errors from data.
      responseStr = new ITMException(e).getMessage();
    }
    
    BaseLogger.log("3", userInfo, null, "CoreTransactionService.transactionActionService() responseStr :[" + responseStr + "]");
    
    return Response.status(200).entity(responseStr).build();
  }

}
