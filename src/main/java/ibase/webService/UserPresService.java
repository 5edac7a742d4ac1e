/*
 * Exposes JSON web endpoints that list, add or update, and delete a user's presentations, and that
 * list brands with their content documents. Each endpoint finds the caller through the USER_INFO
 * session attribute and takes the login code and transaction database from it. It hands storage
 * work to the shared UserPresDAO and turns the returned beans into a JSON body. Every response
 * built here has status 200, with the outcome carried in the body's result field. When no user is
 * in the session, most endpoints return an empty object, while the brand index returns an
 * access-denied message.
 */
package ibase.webService;

import ibase.hibernate.bean.Brand;
import ibase.hibernate.bean.BrandContents;
import ibase.hibernate.bean.UserPres;
import ibase.hibernate.dao.UserPresDAO;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/")
public class UserPresService {
  /**
   * Injected per request; getUserInfo and getBrands reach the HTTP session through it.
   */
  @Context 
  HttpServletRequest request;
	/**
	 * A single DAO instance serves every endpoint method of this service object.
	 */
	private UserPresDAO userPresDAO = new UserPresDAO();

	@GET
	@Path("/userpres")
	@Produces("application/json")
	public Response getAllUsersPresentation() throws JSONException {
		BaseLogger.log("2", null, null, "Inside getAllUsersPresentation of UserPresnService");
		JSONObject respJsonObject = new JSONObject();
		// Stays "DEFAULT" only when no session user is found, and in that case it is never used.
		String tranDB = "DEFAULT";
		try {
			UserInfoBean userInfo = getUserInfo();
			// Without a session user the body stays an empty object, with no result key at all.
			if (userInfo != null) {
				String loginCode = userInfo.getLoginCode();
				tranDB = userInfo.getTransDB();
				BaseLogger.log("3", null, null, "getUserPresentation Strt");
				List<UserPres> userPresList = userPresDAO.getAllUsersPresentation(loginCode, tranDB);
				JSONArray userPresArr = new JSONArray();
				for (UserPres pres : userPresList) {
					// The bean-to-JSON constructor copies the getter values, and the audience
					// details are then put explicitly under the upper-case key
					// PRES_AUDIENCE_DETAILS.
					JSONObject presJson = new JSONObject(pres);
					BaseLogger.log("3", null, null, "Contents List :" + pres.getPresAudienceDetails());
					presJson.put("PRES_AUDIENCE_DETAILS", pres.getPresAudienceDetails());
					userPresArr.put(presJson);
				}
				respJsonObject.put("result", "success");
				respJsonObject.put("presentations", userPresArr);
				BaseLogger.log("3", null, null, "getUserPresentation END");
			}
		} catch (Exception e) {
			// A failure leaves out the presentations key even if some entries were already built.
			respJsonObject.put("result", "failure");
			e.printStackTrace();
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	@DELETE
	@Path("/userpres/{pres_id}")
	@Produces("application/json")
	public Response deleteUserPresentation(@PathParam("pres_id") String pres_id, String userId) throws JSONException {
		BaseLogger.log("2", null, null, "Inside deleteContent for docId=" + pres_id);

		UserInfoBean userInfo = getUserInfo();
		JSONObject respJsonObject = new JSONObject();
		try {
			if (userInfo != null) {
				String tranDB = userInfo.getTransDB();
				BaseLogger.log("3", null, null, "deleteUserPresentation Strt");
				// The DAO receives the path id, the raw body text and the session user's
				// transaction database; the login code is not passed.
				userPresDAO.deleteUserPres(pres_id ,userId, tranDB);
				BaseLogger.log("3", null, null, "deleteUserPresentation END");
			}
		} catch (Exception e) {
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		// Only the failure branch writes a result, so a completed delete logs and returns an empty
		// object.
		BaseLogger.log("2", null, null, "Final respJsonObject ::" + respJsonObject);
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	@POST
	@Path("/userpres")
	@Produces("application/json")
	@Consumes("application/json")
	public Response updateUserPres(String data) throws JSONException {
		BaseLogger.log("2", null, null, "Inside updateStatus Method /n[" + data + "]");

		UserInfoBean userInfo = getUserInfo();
		// The body is parsed before the try block, so malformed JSON leaves the method as a
		// JSONException instead of a failure result.
		JSONObject presData = new JSONObject(data);

		JSONObject respJsonObject = new JSONObject();
		try {
			if (userInfo != null) {
				String loginCode = userInfo.getLoginCode();
				String tranDB = userInfo.getTransDB();
				// The DAO decides between insert and update from presData and returns the stored
				// bean, which is echoed back with its audience details.
				UserPres userPres = userPresDAO.addOrUpdateUserPres(presData, loginCode, tranDB);
				respJsonObject.put("result", "success");
				JSONObject userPresJson = new JSONObject(userPres);
				userPresJson.put("PRES_AUDIENCE_DETAILS", userPres.getPresAudienceDetails());
				respJsonObject.put("presentation", userPresJson);
			}
		} catch (Exception e) {
			respJsonObject.put("result", "failure");
			e.printStackTrace();
		}
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	@POST
	@Path("/user_pres/brands")
	@Produces("application/json")
	public Response getBrands(String data) throws JSONException {
		// The body is parsed outside the try block, so a malformed body is thrown rather than
		// reported as a failure.
		JSONObject presDetail = new JSONObject(data);
		BaseLogger.log("3", null, null, "Inside getAllUsersPresentation of UserPresnService" + data + "]--["+ presDetail);
		JSONObject respJsonObject = new JSONObject();
		String tranDB = "DEFAULT";
		String itemSer = "";
		try {
			// The attribute is cast straight to UserInfoBean, unlike getUserInfo, which rebuilds a
			// bean from the attribute's text. An attribute of another type raises
			// ClassCastException, which the catch turns into result failure.
			UserInfoBean  userInfo = (UserInfoBean) request.getSession().getAttribute("USER_INFO");
			if (userInfo != null) {
				String loginCode = userInfo.getLoginCode();
				tranDB = userInfo.getTransDB();
				itemSer = userInfo.getItemSer();
				BaseLogger.log("3", null, null, "getBrands Strt");
				BaseLogger.log("3", null, null, "getBrands tranDB: " + tranDB + " itemser: "+ itemSer+ "loginCode-: "+ loginCode);
				// When the session user carries no item series, it is looked up from SALES_PERS by
				// login code.
				if(itemSer==null || itemSer.isEmpty()) {
					itemSer = getItemSer(loginCode);
				}
				BaseLogger.log("3", null, null, "getBrands itemser-: "+ itemSer);
				// optString yields an empty string when AUD_CODES is absent. Such a value is
				// replaced with the two-quote text '' that getBrandsIndexDM also passes.
				String scCodeStr = presDetail.optString("AUD_CODES"); 
				if(scCodeStr.isEmpty() || scCodeStr==null) {
					scCodeStr ="''";
				}
				List<Brand> brandList = userPresDAO.getBrands(tranDB, itemSer, scCodeStr);
				BaseLogger.log("3", null, null, "getBrands END"+ brandList.toString());
				JSONArray brandListArr = new JSONArray();
				for (Brand brand : brandList) {
					JSONObject brandDetailJson = new JSONObject(brand);
					// Brand contents already arrive as a JSONArray and are attached under
					// brandContents beside the getter-derived fields.
					JSONArray brandContents = brand.getBrandContents();
					BaseLogger.log("3", null, null, "Contents List :" + brandContents);
					brandDetailJson.put("brandContents", brandContents);
					brandListArr.put(brandDetailJson);
				}
				BaseLogger.log("3", null, null, "Final Brand List "+brandListArr);
				respJsonObject.put("result", "success");
				respJsonObject.put("brands", brandListArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			respJsonObject.put("result", "failure");
		}
		BaseLogger.log("2", null, null, "getBrands END"+respJsonObject);
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	/**
	 * Returns null when the session has no USER_INFO or when building a UserInfoBean from its text
	 * throws BaseException, which is only printed. getSession() creates a session if none exists,
	 * so an anonymous call gets a new, empty session.
	 */
	private UserInfoBean getUserInfo() {
		UserInfoBean userInfo = null;
		HttpSession session = request.getSession();
		Object userObj = session.getAttribute("USER_INFO");
		BaseLogger.log("2", null, null, " ContentLibraryService getUserInfo  userObj >>[" + userObj + "]");
		if (userObj != null) {
			try {
				userInfo = new UserInfoBean(userObj.toString());
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}
	
	/**
	 * Builds an object with message and status keys; a JSONException is only printed, so the
	 * object may come back incomplete.
	 */
	private JSONObject getResponseMessage(String successResponse, String status){
		JSONObject respMessage = new JSONObject();
		try {
			respMessage.put("message",successResponse);
			respMessage.put("status",status);		
		}catch(JSONException e){
			e.printStackTrace();
		}
		return respMessage;
	}
	
	@GET
	@Path("/user_pres/brands_index")
	@Produces("application/json")
	public Response getBrandsIndexDM(@QueryParam("USER_INFO") String userInfoStr) throws JSONException {
		BaseLogger.log("2", null, null, "Inside getBrandsIndexDM of UserPresService");
		JSONObject respJsonObject = new JSONObject();
		String tranDB = "DEFAULT";
		String itemSer = "";
		try {
			UserInfoBean  userInfo = getUserInfo();
			if(userInfoStr!=null){
				BaseLogger.log("3", null, null, "userInfoStr :: "+ userInfoStr);
			}
			if (userInfo != null) {
				tranDB = userInfo.getTransDB();
				itemSer = userInfo.getItemSer();
				BaseLogger.log("3", null, null, "getBrands Start");
				// Passes the same two-quote audience code text that getBrands uses when no
				// AUD_CODES is given.
				List<Brand> brandList = userPresDAO.getBrands(tranDB, itemSer ,"''");
				BaseLogger.log("3", null, null, "getBrands END"+ brandList.toString());
				JSONArray brandListArr = new JSONArray();
				for (Brand brand : brandList) {
					// The trimmed code feeds the keys and both image URLs; a null brand code
					// throws here and ends in the "Please try again" failure.
					String brandCode = brand.getBrand_code().trim();
					JSONObject brandDetailJson = new JSONObject();
					brandDetailJson.put("BRAND_CODE", brandCode);
					brandDetailJson.put("DESCRIPTION", brand.getDescription());
					brandDetailJson.put("SH_DESCR", brand.getSh_descr());
					brandDetailJson.put("TAG_LINE", brand.getTag_line());
					
					// Built by plain concatenation; for example, code ABC yields the IMG_URL
					// /base/cache/downloads/files/product/ABC.png.
					String downloadImgUrl = "/ibase/CustomMenuImageServlet?fldValue="+brandCode+"&ALT_FLD_VALUE="+brand.getDescription()+"&objName=product&docAttachType=Icon";
					brandDetailJson.put("DOWNLOAD_IMG_URL", downloadImgUrl);							
					brandDetailJson.put("IMG_FOLDER", "product");
					brandDetailJson.put("IMG_URL", "/base/cache/downloads/files/product/"+brandCode+".png");
					
					
					JSONArray docContents = new JSONArray();
					List<BrandContents> brandContentList = brand.getBrandContentList();
					BaseLogger.log("3", null, null, "Contents List :" + brandContentList);
					for(BrandContents brandContent: brandContentList){
						JSONObject docContent = new JSONObject();
						docContent.put("DOC_ID", brandContent.getDocId());
						docContent.put("DOC_NAME", brandContent.getDocName());
						docContent.put("DOC_TYPE_ATTACH", brandContent.getDocTypeAttach());
						docContent.put("FILE_TYPE_ATTACH", brandContent.getDocType());
						
						String filePath = "/base/cache/downloads/files/"+brandContent.getDocName();
						docContent.put("FILE_PATH", filePath);
						String pageInfo = brandContent.getPageInfo();
						BaseLogger.log("3", null, null, "pageInfo ["+pageInfo+"]");
						// A single space is kept as PAGE_INFO when pageInfo is blank or not valid
						// JSON; a missing selectedPages key gives an empty string instead.
						String selectedPages =" ";
						if(pageInfo!=null && pageInfo.trim().length()>0){
							try {
								JSONObject pageInfoObj = new JSONObject(pageInfo);
								selectedPages = pageInfoObj.optString("selectedPages");
							}catch (Exception  e) {
								BaseLogger.log("", null, null, "Exception getBrandsIndexDM pageInfo ["+e.getMessage()+"]");
								e.printStackTrace();
							}
						}
						// zip documents with several selected pages get one entry per page
						if("zip".equalsIgnoreCase(brandContent.getDocType()) && selectedPages!=null && selectedPages.indexOf(",")>-1){
							String[] selectedPageList  =selectedPages.split(",");
							for(String selectedPage: selectedPageList){
								// A new object is made per page so each array entry keeps its own
								// PAGE_INFO. For example, a zip with selectedPages "1,3,5" adds
								// three entries with "1", "3" and "5", while "2" or a non-zip
								// document adds one entry.
								docContent = new JSONObject();
								docContent.put("DOC_ID", brandContent.getDocId());
								docContent.put("DOC_NAME", brandContent.getDocName());
								docContent.put("DOC_TYPE_ATTACH", brandContent.getDocTypeAttach());
								docContent.put("FILE_TYPE_ATTACH", brandContent.getDocType());
								docContent.put("FILE_PATH", filePath);
								docContent.put("PAGE_INFO", selectedPage);
								docContents.put(docContent);
							}
						}else {
							docContent.put("PAGE_INFO", selectedPages);
							docContents.put(docContent);
						}
					}
					brandDetailJson.put("DOCS", docContents);
					brandListArr.put(brandDetailJson);
				}
				// An empty brand list is reported as a failure message instead of an empty INDEX.
				if(brandListArr!=null && brandListArr.length()>0){
					BaseLogger.log("3", null, null, "Final Brand List "+brandListArr);
					JSONObject indexData = new JSONObject();
					indexData.put("BRANDS", brandListArr);
					respJsonObject.put("INDEX", indexData);
					respJsonObject.put("result", getResponseMessage("Success", "Success"));
				}else{
					respJsonObject.put("result", getResponseMessage("Brands not available.", "Failure"));
				}
			}else {
				respJsonObject.put("result", getResponseMessage("Unauthorised Access Denied.", "Failure"));
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : "+e.getMessage());
			e.printStackTrace();
			// The exception message is placed in the client-facing message text.
			respJsonObject.put("result", getResponseMessage("Please try again. "+e.getMessage(), "Failure"));
		}
		BaseLogger.log("2", null, null, "getBrands END"+respJsonObject);
		return Response.status(200).entity(respJsonObject.toString()).build();
	}

	
	/**
	 * Opens its own connection through ConnDriver and returns an empty string when no SALES_PERS
	 * row matches. Any failure is wrapped in ITMException. The result set and statement are set to
	 * null after closing so the finally block skips them, and the connection is closed only in the
	 * finally block.
	 */
	private String getItemSer(String LoginCode) throws RemoteException, ITMException {
		BaseLogger.log("3", null, null, "Getting item series for LoginCode :" + LoginCode + ":");
		String itemSer = "";
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String query = null;
		try {
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			query = "SELECT ITEM_SER FROM SALES_PERS WHERE SALES_PERS = ?";
			stmt = conn.prepareStatement(query);
			stmt.setString(1, LoginCode);
			BaseLogger.log("3", null, null, "[UserPresService] query :\n" + query);
			rs = stmt.executeQuery();
			// When several rows match, the last one read wins.
			while (rs.next()) {
				itemSer = rs.getString(1);
			}
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :UserPresService :getItemSer :==>" + e);
			throw new ITMException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :UserPresService :getItemSer :==>" + e);
				throw new ITMException(e);
			}
		}
		BaseLogger.log("3", null, null, "[UserPresService]ItemSer :" + itemSer);
		return itemSer;
	}

}
