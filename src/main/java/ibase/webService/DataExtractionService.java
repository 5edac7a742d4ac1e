/*
 * Provides POST endpoints under /DataExtractionService for document-processing setup and review.
 * Each endpoint reads the USER_INFO bean from the HTTP session and hands the parsed input to a
 * helper such as DocTypeProcDAO, DocumentProcessTrail, BISDictionary, ItemUOM or ItemLookUp. It
 * returns that helper's result, or "success"/"failure", as a string with status 200. Exceptions
 * are caught in every endpoint and turned into the body through createErrorString, so callers must
 * check the body rather than the status.
 */
package ibase.webService;

import ibase.ai.entityid.DocumentProcessTrail;
import ibase.ai.entityid.ItemLookUp;
import ibase.ai.entityid.ItemUOM;
import ibase.bis.utility.BISDictionary;
import ibase.hibernate.dao.DocTypeProcDAO;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/DataExtractionService")
public class DataExtractionService extends RestAPIService {
  
  /**
   * One instance per service object, used here only to format error bodies.
   */
  E12GenericUtility e12genericUtility = new E12GenericUtility();
  
  @POST
  @Path("/saveProcessData")
  @Produces("application/json")
  public Response saveProcessData(String overViewModel, @Context HttpServletRequest request) throws ITMException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      System.out.println("DataExtractionService saveProcessData overViewModel [" + overViewModel + "]");
      JSONObject overViewObj = new JSONObject(overViewModel);
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
      docTypeProcDAO.saveOverviewData(userInfo, overViewObj);
      // "success" only means saveOverviewData returned without throwing.
      result = "success";
    }catch(Exception e){
      System.out.println("Exception in DataExtractionService.saveProcessData() ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  @POST
  @Path("/getTraceLinkData")
  @Produces("application/json")
  public Response getTraceLinkData(@FormParam("processId")String processId,@FormParam("docId")String docId,@FormParam("proc_mtd")String procMethod, @Context HttpServletRequest request) throws ITMException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      System.out.println("DataExtractionService getTraceLinkData processId ["+ processId + "] docId [" + docId + "] procMethod [" + procMethod + "]");
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      DocumentProcessTrail docProcTrail = new DocumentProcessTrail();
      docProcTrail.configureProcTrail(docId, procMethod, processId, userInfo);
      // Error text takes precedence: response data is read only when the error info is empty, and
      // "No data found." is sent only when both are empty.
      result = docProcTrail.getErrorInfo();
      if("".equalsIgnoreCase(checkNull(result))){
        result = docProcTrail.getResponseData();
      }
      if("".equalsIgnoreCase(checkNull(result))){
        result = "No data found.";
      }
      
    }catch(Exception e){
      System.out.println("Exception DataExtractionService.getTraceLinkData ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }

  
  @POST
  @Path("/updateDictionaryAlias")
  @Produces("application/json")
  public Response updateDictionaryAlias(@FormParam("jsonArray")String jsonArray, @Context HttpServletRequest request) throws ITMException, JSONException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      int count = 0;
      BaseLogger.log("3", userInfo, null, "DataExtractionService updateDictionaryAlias jsonArray===> ["+ jsonArray + "]");
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      JSONArray jsonArr = new JSONArray(jsonArray);
      for(int i=0;i<jsonArr.length();i++)
      {
        // A new BISDictionary is created per array element and shared by all scopes inside that
        // element.
        BISDictionary bisDictionary = new BISDictionary();
        // A non-object element yields null here, and the keys() call below then throws, so the
        // whole request returns an error string.
        JSONObject tempObject = jsonArr.optJSONObject(i);
        Iterator<String> itr=tempObject.keys();
        while(itr.hasNext())
        {
            String applScope = itr.next();            
            JSONObject bisObject = tempObject.optJSONObject(applScope);
            // Missing fields become empty strings rather than null.
            String phrase = bisObject.optString("phrase");
            String resValue = bisObject.optString("resValue");
            String bisEntityID = bisObject.optString("bisEntityID");
            //Insert or update data
            JSONObject bisObj = new JSONObject();
            bisObj.put("PHRASE", phrase);
            bisObj.put("RES_VALUE", resValue);
            // PHRASE_SCOPE and RES_TYPE are fixed for every row written by this endpoint, and
            // USER_ID is filled from the session user's enterprise.
            bisObj.put("PHRASE_SCOPE", "E");
            bisObj.put("RES_TYPE", "D");
            bisObj.put("USER_ID", userInfo.getEnterprise());
            bisObj.put("BIS_ENTITY_ID", bisEntityID);
            bisObj.put("APPL_SCOPE", applScope);

            // The returned counts are summed across every scope of every element, so an empty
            // array gives 0 and reports "failure".
            count += bisDictionary.InsertOrUpdateBISDictionary(bisObj, null, userInfo);
            BaseLogger.log("3", userInfo, null, "Inside updateDictionaryAlias count===> ["+ count + "]");
            
        }
      }
      
      // A single successful write among many is enough for "success".
      if(count > 0){
        result = "success";
      }else{
        result = "failure";
      }
      
      
    }catch(Exception e){
      System.out.println("Exception DataExtractionService.updateDictionaryAlias() ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  @POST
  @Path("/recalculateUOM")
  @Produces("application/json")
  public Response recalculateUOM(@FormParam("jsonObject")String jsonObject, @Context HttpServletRequest request) throws ITMException, JSONException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      BaseLogger.log("3", userInfo, null, "DataExtractionService recalculateUOM jsonObject===> ["+ jsonObject + "]");
      ItemUOM itemUOM = new ItemUOM();
      JSONObject jsonObj = new JSONObject(jsonObject);
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      // The outcome depends only on the count returned by updateOrInsertUOM: any positive value
      // reports "success".
      int count = itemUOM.updateOrInsertUOM(userInfo, jsonObj);
      
      if(count > 0){
        result = "success";
      }else{
        result = "failure";
      }
      
      
    }catch(Exception e){
      System.out.println("Exception DataExtractionService.recalculateUOM() ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  @POST
  @Path("/updateItemCode")
  @Produces("application/json")
  public Response updateItemCode(@FormParam("jsonObject")String jsonObject, @Context HttpServletRequest request) throws ITMException, JSONException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      BaseLogger.log("3", userInfo, null, "DataExtractionService updateItemCode jsonObject===> ["+ jsonObject + "]");
      ItemLookUp itemLookUp = new ItemLookUp();
      JSONObject jsonObj = new JSONObject(jsonObject);
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      // Same rule as above: a positive count from updateItemCode means "success".
      int count = itemLookUp.updateItemCode(userInfo, jsonObj);
      
      if(count > 0){
        result = "success";
      }else{
        result = "failure";
      }
      
    }catch(Exception e){
      System.out.println("Exception DataExtractionService.updateItemCode() ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  @POST
  @Path("/getProductIdentificationAlias")
  @Produces("application/json")
  public Response getProductIdentificationAlias(@Context HttpServletRequest request) throws ITMException, JSONException {
    // Takes no input fields; the alias data depends only on the session user.
    String result = "";
    UserInfoBean userInfo = null;
    try{
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      BISDictionary bisDictionary = new BISDictionary();
      JSONObject jsonData = bisDictionary.getProductIdentificationAlias(userInfo);
      
      result = jsonData.toString();
      
    }catch(Exception e){
      System.out.println("Exception DataExtractionService.updateItemCode() ["+e.getMessage()+"]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  
  @POST
  @Path("/getProcMethodList")
  @Produces("application/json")
  public Response getProcMethodList(String documentType, @Context HttpServletRequest request) throws ITMException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
      result = docTypeProcDAO.getProcMethodList(userInfo, documentType);
    }catch(Exception e){
      System.out.println("Exception in DataExtractionService.getProcessList() [" + e.getMessage() + "]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
  
  
  @POST
  @Path("/getProcMethodParams")
  @Produces("application/json")
  public Response getProcMethodParams(String overViewModel, @Context HttpServletRequest request) throws ITMException {
    String result = "";
    UserInfoBean userInfo = null;
    try{
      userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
      JSONObject paramsObject = new JSONObject(overViewModel);
      // Unlike the other fields, doc_type is not passed through checkNull.
      String documentType = paramsObject.optString("doc_type");
      String procApiName = checkNull(paramsObject.optString("proc_mtd"));
      String entType = checkNull(paramsObject.optString("ent_type"));
      String entCode = checkNull(paramsObject.optString("ent_code"));
      String fileType = checkNull(paramsObject.optString("file_type"));
      DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
      JSONObject jsonDataObject = docTypeProcDAO.getProcessMethodParams(userInfo, documentType, procApiName, entCode , entType , fileType);
      // The fetched template and variables are copied into the request object before
      // updateDefaultValue runs, so that call receives them. optString stores "" when the DAO
      // result lacks either key.
      paramsObject.put("ai_proc_templ",jsonDataObject.optString("ai_proc_templ"));
      paramsObject.put("ai_proc_variables",jsonDataObject.optString("ai_proc_variables"));
      docTypeProcDAO.updateDefaultValue(userInfo, paramsObject);
      // The caller gets back its own request object, now carrying the two added keys.
      result = paramsObject.toString();
    }catch(Exception e){
      System.out.println("Exception in DataExtractionService.getProcMethodParams() [" + e.getMessage() + "]");
      result =  e12genericUtility.createErrorString(e);
    }
    return Response.status(200).entity(result).build();
  }
   
}
