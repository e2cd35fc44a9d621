/*
 * Creates and removes customers, sites and resellers on this server and keeps their rebranding
 * rows and logo files in step with the admin server. Most handlers parse a JSON object from the
 * "parameterss" request parameter, while the delete handlers receive one already parsed. They
 * write rows through executeQuery, with values passed through escapeSql, and copy or delete logo
 * files. On success they return the XML built by MessageXML; on failure they return plain text
 * rather than throwing. Logos are fetched over HTTPS from the host and port that EnterpriseUtil
 * reports and written into the directory that RebrandUtil reports, and site deletion is also
 * forwarded by POST through postToService.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ConcurrentHttpClient;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.calvodex.it360.util.RebrandUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class EnterpriseCommUtil {

	/**
	 * Lazily created instance returned by getInstance; the static methods below never read it.
	 */
	private static EnterpriseCommUtil commUtil = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static EnterpriseCommUtil getInstance(){
		if(commUtil == null){
			commUtil = new EnterpriseCommUtil();
		}
		return commUtil;
	}
	
	/**
	 * Handles appType "AddCustomer" or "AddSite". Any other appType skips both branches and goes
	 * straight to the shared managed-object inserts. Each key below is read with
	 * JSONObject.getString, which throws when the key is missing, so every key must be sent even
	 * for the branch that ignores it. Such a throw ends in the outer catch's "Not able process"
	 * text.
	 */
	public static String addCustomerAndSiteInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String taskid = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			
			JSONObject json = new JSONObject(param);
			String appType = json.getString("appType");
	        
			// for holisticapplation
			String resourceId = json.getString("resourceId");
	        String resourceName = json.getString("resourcename");
	        String type = json.getString("type");
	        String displayName = json.getString("displayName");
	        String ddescription = json.getString("ddescription");
	        String dcStarted = json.getString("dcStarted");
	        String actionStatus = json.getString("actionStatus");
	        String haid = json.getString("haid");
	        String owner = json.getString("owner");
	        String creationDate = json.getString("creationDate");
	        String creationTime = json.getString("creationTime");
	        String modifiedDate = json.getString("modifiedDate");
	        String TYPE = json.getString("TYPE");
	        
	        //for CustomerInfo
	        String customerID = json.getString("customerID");
	        String contactPerson = json.getString("contactPerson");
	        String contactEMail = json.getString("contactEMail");
	        
	        String customerQuery=null;
	        // If the customer id already exists the method returns here, so the managed-object and
	        // holistic rows below are not written. The caller gets plain text, not the XML reply.
	        if(appType.equals("AddCustomer")){
	        	try{
	        		boolean isCustomerAlreadyAdded = CustomerManagementAPI.isCustomerId(customerID);
	        		if(isCustomerAlreadyAdded){
	        			AMLog.debug("CUSTOMER ALREADY ADDED..");
	        			return "Customet Already Exists. Hence going to add only site..";
	        		}
	        		// The resource name is stored as the customer name. A null value passes
	        		// through escapeSql as null, and string concatenation turns it into the text
	        		// null inside the quotes.
	        		customerQuery = "INSERT INTO CUSTOMERINFO(CUSTOMERID,CUSTOMERNAME,CONTACTPERSON,CONTACTEMAIL) " +
        					"VALUES('"+escapeSql(customerID)+"','"+escapeSql(resourceName)+"','"+escapeSql(contactPerson)+"','"+escapeSql(contactEMail)+"')";
	        		executeQuery(customerQuery);
	        		
	        		// The customer id doubles as the RESOURCEID, tagged with app type CUSTOMER.
	        		customerQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES('"+escapeSql(customerID)+"','CUSTOMER'"+")";
	        		executeQuery(customerQuery);
	        		
	        		// This key must also be present. Only the exact lowercase string "true" adds
	        		// the rebrand row and downloads the logos; any other value skips both.
	        		String isRebranded = json.getString("ISREBRANDED");
	        		if(null!=isRebranded && isRebranded.equals("true")){
	        				String companyName = json.getString("COMPANYNAME");
	        		        String productName = json.getString("PRODUCTNAME");
	        		        String copyrightText = json.getString("COPYRIGHTTEXT");
	        		        String loginUrl = json.getString("LOGINURL");
	        		        customerQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL) " +
		        					"VALUES('"+escapeSql(customerID)+"','"+escapeSql(companyName)+"','"+escapeSql(productName)+"','"+escapeSql(copyrightText)+"','"+escapeSql(loginUrl)+"'"+")";
	        		        executeQuery(customerQuery);
	        		        
	        		        //header image 
	        		        String imageName ="Custom_HeadLogo_"+customerID+".gif";
	        		        saveCustomImage(imageName);
		        			
	        		        //login image
	        		        imageName = "Custom_LoginLogo_"+customerID+".gif";
	        		        saveCustomImage(imageName);
						
	        		        //favicon 
	        		        imageName = "Custom_FaviconLogo_"+customerID+".ico";
	        		        saveCustomImage(imageName);
		        		} 
	        		
	        		// The value "0" replaces the TYPE sent by the caller and is stored in
	        		// am_holisticapplication below; the site branch stores "1" instead.
	        		TYPE = "0";
	        	}catch (Exception ex ) {
	        		// Any failure in this branch returns text that ends with the exception
	        		// message. Rows inserted before the failure stay in place.
	        		return "Not able add the CustomerInfo. May be Already Exists in Database."+ ex.getMessage(); 
	        	}
	        }else if(appType.equals("AddSite")){
	        	try{
	        		// siteName is read only in this branch, so customer requests need not send it.
	        		String siteName = json.getString("siteName");
			        String siteQuery = "INSERT INTO SITEINFO(SITEID,SITENAME,CUSTOMERID,CONTACTPERSON,CONTACTEMAIL) VALUES("
			        					+"'"+escapeSql(resourceId)+"','"+escapeSql(siteName)+"','"+escapeSql(customerID)+"','"+escapeSql(contactPerson)+"','"+escapeSql(contactEMail)+"'"+")";
			        executeQuery(siteQuery);
			        
			        // for holisticapplation 
	        		siteQuery = "INSERT INTO AM_HOLISTICAPPLICATION_EXT(RESOURCEID,APP_TYPE) VALUES('"+escapeSql(resourceId)+"','SITE'"+")";
	        		executeQuery(siteQuery);
	        		
	        		// Both ids must parse as int. A non-numeric id throws NumberFormatException
	        		// after the SITEINFO and extension rows have been written, and the catch below
	        		// turns it into text.
	        		DBUtil.insertParentChildMapper(Integer.parseInt(customerID), Integer.parseInt(resourceId));
	        		
	        		TYPE = "1";
	        	}catch (Exception ex) {
	        		return "Not able add the SiteInfo. May be Already Exists in Database."+ex.getMessage();
	        	}
	        }
	        
	        // Runs for both branches and for any other appType. It inserts the managed-object row
	        // first, then the holistic-application row.
	        try {
	        	//Update the AM_ManagedObject table.
	        	String queryForAMTable = "insert into AM_ManagedObject values('"+escapeSql(resourceId)+"','"+escapeSql(resourceName)+"','"+escapeSql(type)+"','"+escapeSql(displayName)+"','"+escapeSql(ddescription)+"','"+escapeSql(dcStarted)+"','"+escapeSql(actionStatus)+"','"+escapeSql(creationTime)+"')";
	        	String queryForHolisticApplication = "insert into am_holisticapplication values('"+escapeSql(haid)+"','"+escapeSql(owner)+"','"+escapeSql(creationDate)+"','"+escapeSql(modifiedDate)+"','"+escapeSql(TYPE)+"','1')";
	        	executeQuery(queryForAMTable);
		        executeQuery(queryForHolisticApplication);
		    }catch (Exception ex1) {
	        	return "Not able add the CustomerMG. May be Already Exists in Database."+ex1.getMessage();
	        }
			// The success text comes from FormatUtil.getString, keyed by
			// "am.webclient.api.delmain.succmsg", and is wrapped by MessageXML.
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
				
		}catch(Exception exp){
			exp.printStackTrace();
			return "Not able process addCustomerSite Request."+exp.getMessage();
		} 
		
	}
	
	
	/**
	 * Handles appType "AddReseller"; any other appType returns the success XML without writing
	 * anything. ISREBRANDED is read before the branch, so it must be present in every request.
	 */
	public static String addResellerInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String taskid = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			
			JSONObject json = new JSONObject(param);
			String appType = json.getString("appType");
	        
			String customerId = json.getString("CUSTOMERID");
	        String resellerId = json.getString("RESELLERID");
	        String resellerName = json.getString("RESELLERNAME");
	        String contactPerson = json.getString("CONTACTPERSON");
	        String contactEmail = json.getString("CONTACTEMAIL");
	        
	        
	        String isRebranded = json.getString("ISREBRANDED");
	        
	        
	        if(appType.equals("AddReseller")){
	        	try{
	        		// The mapping row is inserted before the existence check. It is therefore
	        		// recorded even when the reseller already exists and the method returns early.
	        		String customerToResellerMappingQuery = "INSERT INTO CUSTOMERTORESELLERMAPPING(CUSTOMERID,RESELLERID) VALUES("
    					+"'"+escapeSql(customerId)+"','"+escapeSql(resellerId)+"')";
        			executeQuery(customerToResellerMappingQuery);
					// The reseller id is parsed as int here. A non-numeric id throws after the
					// mapping row has been written.
					boolean isResellerAlreadyAdded = CustomerManagementAPI.isResellerExists(Integer.parseInt(resellerId));
	        		if(isResellerAlreadyAdded){
	        			AMLog.debug("RESELLER ALREADY ADDED..");
	        			// This early return is plain text, not the XML reply.
	        			return "Reseller Already Exists. Hence going to add only customer..";
	        		}else{
	        			String resellerInfoQuery = "INSERT INTO RESELLERINFO(RESELLERID,RESELLERNAME,CONTACTPERSON,CONTACTEMAIL) " +
	        					"VALUES('"+escapeSql(resellerId)+"','"+escapeSql(resellerName)+"','"+escapeSql(contactPerson)+"','"+escapeSql(contactEmail)+"'"+")";
		        		executeQuery(resellerInfoQuery);
		        		if(null!=isRebranded && isRebranded.equals("true")){
		        				String companyName = json.getString("COMPANYNAME");
		        		        String productName = json.getString("PRODUCTNAME");
		        		        String copyrightText = json.getString("COPYRIGHTTEXT");
		        		        String loginUrl = json.getString("LOGINURL");
		        		        // Rebrand rows are keyed by the reseller id here, while
		        		        // addCustomerAndSiteInfo keys them by customer id in the same ID
		        		        // column.
		        		        String customerQuery = "INSERT INTO REBRANDINFO(ID,COMPANYNAME,PRODUCTNAME,COPYRIGHTTEXT,LOGINURL) " +
			        					"VALUES('"+escapeSql(resellerId)+"','"+escapeSql(companyName)+"','"+escapeSql(productName)+"','"+escapeSql(copyrightText)+"','"+escapeSql(loginUrl)+"'"+")";
		        		        executeQuery(customerQuery);
		        		        
		        		        //header image 
		        		        String imageName ="Custom_HeadLogo_"+resellerId+".gif";
		        		        saveCustomImage(imageName);
			        			
		        		        //login image
		        		        imageName = "Custom_LoginLogo_"+resellerId+".gif";
		        		        saveCustomImage(imageName);
							
		        		        //favicon 
		        		        imageName = "Custom_FaviconLogo_"+resellerId+".ico";
		        		        saveCustomImage(imageName);
			        		}
	        		}
	        		
	        	}catch (Exception ex ) {
	        		ex.printStackTrace();
	        		return "Not able add the ResellerInfo. May be Already Exists in Database."+ ex.getMessage(); 
	        	}
	        }
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
				
		}catch(Exception exp){
			exp.printStackTrace();
			return "Not able process addResellerInfo Request."+exp.getMessage();
		} 
		
	}
	
	/**
	 * For appType "UpdateRebrandInfo", TYPE "RESELLER" checks the id as an int reseller id; any
	 * other TYPE checks it as a customer id string. When ISREBRANDED is "true" the rebrand row is
	 * inserted or updated and the logos are downloaded; otherwise the row and the local logo files
	 * are removed.
	 */
	public static String updateRebrandInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String taskid = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			
			JSONObject json = new JSONObject(param);
			String appType = json.getString("appType");
	        
			String type = json.getString("TYPE");
	        String id = json.getString("ID");
	        String isRebranded = json.getString("ISREBRANDED");
	        
	        
	        if(appType.equals("UpdateRebrandInfo")){
	        	try{
	        		boolean isCustomerOrResellerPresent = false;
	        		if(null!=type && type.equals("RESELLER")){
						isCustomerOrResellerPresent = CustomerManagementAPI.isResellerExists(Integer.parseInt(id));
	        			if(!isCustomerOrResellerPresent){
	        				AMLog.debug("RESELLER DOES NOT EXISTS..");
	        				return "Reseller does not Exists. Hence cannot modify ..";
	        			}
	        		}else{
	        			isCustomerOrResellerPresent = CustomerManagementAPI.isCustomerId(id);
	        			if(!isCustomerOrResellerPresent){
	        				AMLog.debug("CUSTOMER DOES NOT EXISTS..");
	        				return "Customer does not Exists. Hence cannot modify ..";
	        			}
	        		}
					
					// Whether this Properties object is empty decides between update and insert
					// below. The code calls isEmpty on it directly, so it relies on a non-null
					// return.
					Properties rebrandProp = CustomerManagementAPI.getRebrandInfo(id);
					
					if(null!=isRebranded && isRebranded.equals("true")){
	        				String companyName = json.getString("COMPANYNAME");
	        				String productName = json.getString("PRODUCTNAME");
	        				String copyrightText = json.getString("COPYRIGHTTEXT");
	        				String loginUrl = json.getString("LOGINURL");
	        				
	        				Properties rebrandInfo = new Properties();
		        		    rebrandInfo.setProperty("COMPANYNAME", companyName);
		        		    rebrandInfo.setProperty("PRODUCTNAME", productName);
		        		    rebrandInfo.setProperty("COPYRIGHTTEXT", copyrightText);
		        		    rebrandInfo.setProperty("LOGINURL", loginUrl);
		        		    rebrandInfo.setProperty("ID", id);
		        		    
		        		    // For example, id 7 with an existing rebrand row goes to
		        		    // updateRebrandInfo, while a first-time rebrand of id 7 goes to
		        		    // addRebrandInfo. Either way the three logo files are then
		        		    // overwritten.
		        		    if(!rebrandProp.isEmpty()){
			        			CustomerManagementAPI.updateRebrandInfo(rebrandInfo);
			        		 }else{
			        			CustomerManagementAPI.addRebrandInfo(rebrandInfo);
			        		 }
	        		        
	        		        //header image 
	        		        String imageName ="Custom_HeadLogo_"+id+".gif";
	        		        saveCustomImage(imageName);
		        			
	        		        //login image
	        		        imageName = "Custom_LoginLogo_"+id+".gif";
	        		        saveCustomImage(imageName);
						
	        		        //favicon 
	        		        imageName = "Custom_FaviconLogo_"+id+".ico";
	        		        saveCustomImage(imageName);
		        		}else{
		        			// The row is deleted only if one exists. The three file deletions run
		        			// regardless, and deleteCustomImage ignores files that are not there.
		        			if(!rebrandProp.isEmpty()){
			        			 CustomerManagementAPI.deleteRebrandInfo(id);
			        		}
		        			String imageName ="Custom_HeadLogo_"+id+".gif";
		        			//deleting the custom header image, if it is rebranded..
		        			deleteCustomImage(imageName);
		        			
		        			imageName ="Custom_LoginLogo_"+id+".gif";
		        			//deleting the custom login image,if it is rebranded..
		        			deleteCustomImage(imageName);
		        			imageName ="Custom_FaviconLogo_"+id+".ico";
		        			//deleting the custom favicon image,if it is rebranded..
		        			deleteCustomImage(imageName);
		        		}
	        		
	        	}catch (Exception ex ) {
	        		ex.printStackTrace();
	        		return "Not able to update RebrandInfo"+ ex.getMessage(); 
	        	}
	        }
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
				
		}catch(Exception exp){
			exp.printStackTrace();
			return "Not able process UpdateRebrandInfo Request."+exp.getMessage();
		} 
		
	}
	
	/**
	 * The reseller id comes from the lowercase "resellerId" key of the JSON the caller has already
	 * parsed. Any exception, including a missing key, is returned as text.
	 */
	public static String deleteReseller(HttpServletRequest request, HttpServletResponse response,JSONObject json)throws Exception{
		try{	
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String resellerId = json.getString("resellerId");
			AMLog.debug("[RESELLER DELETION] Delete request received for "+resellerId);
			CustomerManagementAPI.getInstance().deleteReseller(resellerId);
			xmlString = MessageXML(request,response,"deleteReseller",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
        }catch (Exception ex1) {
			return "Not able delete the Reseller. "+ex1.getMessage();
        }
		
	}
	
	/**
	 * For appType "UpdateMSPRebrandInfo" this reads camelCase keys, unlike the upper-case keys of
	 * the other handlers. The same branding is written twice: into RebrandUtil's brand properties
	 * under camelCase names, and into the rebrand table under ID "-1". The login URL is always
	 * stored as an empty string.
	 */
	public static String updateMSPRebrandInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
		try{
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String taskid = request.getParameter("taskid");
			String param = request.getParameter("parameterss");
			JSONObject json = new JSONObject(param);
			String appType = json.getString("appType");
	        
			if(appType.equals("UpdateMSPRebrandInfo")){
	        	try{
	        			RebrandUtil rbUtil = RebrandUtil.getInstance();
	        			String companyName = json.getString("companyName");
	        			String productName = json.getString("productName");
	        			String copyRight = json.getString("copyRight");
	        			String loginUrl = "";  
	        			// Turns the &quot; entity back into a literal double quote before the text
	        			// is stored in either place.
	        			copyRight = copyRight.replaceAll("&quot;", "\"");
	        			Properties brandProps = new Properties();
						brandProps.setProperty("companyName", companyName);
						brandProps.setProperty("productName", productName);
						brandProps.setProperty("copyRight", copyRight);
						brandProps.setProperty("loginUrl", loginUrl);
	        			rbUtil.updateBrandProps(brandProps);
	        			
	        			Properties mspBrandProps = new Properties();
	        			mspBrandProps.setProperty("COMPANYNAME", companyName);
	        			mspBrandProps.setProperty("PRODUCTNAME", productName);
	        			mspBrandProps.setProperty("COPYRIGHTTEXT", copyRight);
	        			mspBrandProps.setProperty("LOGINURL", loginUrl);
	        			// The row with ID "-1" holds the default branding, and it is inserted or
	        			// updated by the same isEmpty test used in updateRebrandInfo.
	        			mspBrandProps.setProperty("ID", "-1"); //Default ID
	        			Properties rebrandInfo = CustomerManagementAPI.getRebrandInfo("-1");
	        			if (!rebrandInfo.isEmpty()) {
							CustomerManagementAPI.updateRebrandInfo(mspBrandProps);
						}else {
							CustomerManagementAPI.addRebrandInfo(mspBrandProps);
						}
	        			// The three syncs run in order. A throw from any of them skips the rest
	        			// and the properties reload, and the catch below returns failure text.
	        			syncMSPHeaderImage();
	        			syncMSPLoginImage();
	        			syncMSPFaviconImage();
	        			// A failed reload is only logged, so the request still reports success.
	        			try{
	        				OEMUtil.initializeProperties();
	        			}catch(Exception e){
	        				AMLog.debug("Exception:"+e.getMessage());
	        			}
					} catch (Exception ex) {
						ex.printStackTrace();
						return "Not able to update RebrandInfo" + ex.getMessage();
					}

				}
			xmlString = MessageXML(request,response,"AddMonitor",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
				
		}catch(Exception exp){
			exp.printStackTrace();
			return "Not able process UpdateRebrandInfo Request."+exp.getMessage();
		} 
		
	}
	/**
	 * Deletes the site locally, then forwards the deletion. The forwarding call catches its own
	 * errors, so the success XML is returned even if the remote call fails.
	 */
	public static String deleteSite(HttpServletRequest request, HttpServletResponse response,JSONObject json)throws Exception{
		try{
			AMLog.debug("[SITE DELETION] Delete request received");
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String siteId = json.getString("siteId");
			AMLog.debug("[SITE DELETION] Delete request received for "+siteId);
			CustomerManagementAPI.getInstance().deleteSite(siteId);
			sendSiteDeleteRequestToOPM(siteId);
			xmlString = MessageXML(request,response,"deleteSite",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
        }catch (Exception ex1) {
			return "Not able delete the SiteMG. "+ex1.getMessage();
        }
	}
	
	/**
	 * The id comes from the lowercase "customerId" key. The method name passed to MessageXML does
	 * not appear in the XML it builds, so the reply matches that of the other handlers.
	 */
	public static String deleteCustomer(HttpServletRequest request, HttpServletResponse response,JSONObject json)throws Exception{
		try{
			String message = "";
			String errorCode = "";
			String xmlString ="";
			String customerId = json.getString("customerId");
			AMLog.debug("[CUSTOMER DELETION] Delete request received for "+customerId);
			CustomerManagementAPI.getInstance().deleteCustomer(customerId);
			xmlString = MessageXML(request,response,"deleteSite",FormatUtil.getString("am.webclient.api.delmain.succmsg"));
			return xmlString;
        }catch (Exception ex1) {
			return "Not able delete the CustomerMG. "+ex1.getMessage();
        }
	}
			
	/**
	 * Obtains the pool instance before running the statement through the static update call. On
	 * SQLException it logs the full query text and rethrows, so each caller's catch produces its
	 * own message.
	 */
	public static void executeQuery(String query) throws SQLException {
		try {
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		}catch(SQLException sql) {
			AMLog.debug("Exception while executing the SQL Query "+query);
			throw sql;
		}
	}  

	/**
	 * Null is returned unchanged instead of being passed to DBQueryUtil.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : DBQueryUtil.addEscapeSequence(value);
	}
	
	/**
	 * Builds a root element carrying the request URI, containing result, then response with the
	 * fixed response-code 4000, then the message text. It is serialized with indentation. The
	 * transformer escapes markup characters in the message, and the response object is not written
	 * to; callers return the string.
	 */
	public static String MessageXML(HttpServletRequest request, HttpServletResponse response,String method, String message) throws Exception{
		String xmlString ="";
		String errorCode="";
		String uri  = request.getRequestURI();

		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		Element rootNode = doc.createElement("AppManager-response");
		rootNode.setAttribute("uri", uri);
		doc.appendChild(rootNode);
		Element resultNode = doc.createElement("result");
		rootNode.appendChild(resultNode);
		Element responseNode = doc.createElement("response");
		responseNode.setAttribute("response-code", "4000");
		resultNode.appendChild(responseNode);

		Element nodeMonitor = doc.createElement("message");
		Text textMSS = doc.createTextNode(message);
		nodeMonitor.appendChild(textMSS);
		responseNode.appendChild(nodeMonitor);

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);

		xmlString = sw.toString();

		return xmlString;
	}
	
	/**
	 * Posts OPERATION_TYPE=DeleteSite and SITE_ID to the "/servlet/APMBVHandler" path of the URL
	 * that ExtProdUtil returns. The returned properties are ignored, every exception is printed
	 * rather than thrown, and the connection is released in finally.
	 */
	public static void sendSiteDeleteRequestToOPM(String siteId){
		PostMethod method = null;
		try{
			AMLog.debug("[SITE DELETION] Request is being forwarded to OPM "+siteId);
			// If the service URL comes back null, the StringBuffer constructor throws
			// NullPointerException, which the outer catch prints.
			StringBuffer opmUrl = new StringBuffer(ExtProdUtil.getServiceUrl("OpManager"));
			AMLog.debug("opmUrl - "+opmUrl);
			opmUrl.append("/servlet/APMBVHandler");
			AMLog.debug("opm site Delete url - "+opmUrl);
			method = new PostMethod(opmUrl.toString());
			method.addParameter("OPERATION_TYPE", "DeleteSite");
			method.addParameter("SITE_ID", siteId);
			try {
				Properties result = postToService(method);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(method!=null){
		      method.releaseConnection();
			}
		}
	}
	/**
	 * Executes the method through the shared ConcurrentHttpClient using the method's own host
	 * configuration. Only a 200 response has its body loaded as key=value properties; any other
	 * status or exception yields null. Connection release is left to the caller.
	 */
	public static Properties postToService(PostMethod method){
		AMLog.debug("[SITE DELETION] postToService called... ");
		Properties resultProps = null;
		try {
			HostConfiguration hostConfig = method.getHostConfiguration();
			int  respCode=-1;
			try {
			    respCode = ConcurrentHttpClient.getHttpClient().executeMethod(hostConfig, method);
			    AMLog.debug("[SITE DELETION] [postToService] - respCode ::: "+respCode);
			    // For example, a 404 returns null, while a 200 with an empty body returns an empty
			    // Properties.
			    if(respCode == 200){
			      HttpMethodBase httpBase = method;
			      InputStream ic = httpBase.getResponseBodyAsStream();
			      resultProps = new Properties();
			      resultProps.load(ic);
			      AMLog.debug("[SITE DELETION] [postToService] - resultProps ::: "+"--->"+resultProps);
			    }
			  }catch (Exception ex){
			    ex.printStackTrace();
			  }
			}catch (Exception e){
			  e.printStackTrace();
			}
		return resultProps;
	}
		
	/**
	 * Fetches /custom/customimages/<imageName> over HTTPS from the admin server and writes the
	 * body bytes into the rebranding directory under the same name, replacing any existing file.
	 */
	public static void saveCustomImage(String imageName)throws Exception{
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":"+ EnterpriseUtil.getAdminServerPort();
		String URI1="/custom/customimages/"+imageName;
		URI uri = new URI(hp);
		HTTPConnection con = new HTTPConnection(uri);
		HTTPResponse rsp = con.Get(URI1);
		byte[] data = rsp.getData();
		String destIamgeDirPath=RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath();
		String destIamgeFilePath=destIamgeDirPath+File.separator+imageName;
		File dir = new File(destIamgeDirPath);
		if(!dir.exists()){
			// If the directories cannot be created, the FileOutputStream below throws instead.
			dir.mkdirs();
		}
		File destIamgeFile=new File(destIamgeFilePath);
		FileOutputStream out=null;
		try{
			out= new FileOutputStream(destIamgeFile);out.write(data);
		}catch(Exception ex){
			AMLog.debug("Exception:"+ex.getMessage());
			// The exception is rethrown after logging so the calling handler can report failure.
			// The finally block still closes the stream.
			throw ex;
		}finally{
			if(out!=null)
			  out.close();
		}
	}
	
	/**
	 * A file that does not exist is skipped; the result of delete is not checked.
	 */
	public static void deleteCustomImage(String imageName)throws Exception{
		String tempIamgeFilePath=RebrandUtil.getInstance().getAbsoluteCustomRebrandingDirPath()+File.separator+imageName;
		File descFile = new File(tempIamgeFilePath);
		if (descFile.exists())descFile.delete();
	}
	
	/**
	 * Downloads the default header logo and writes it into the first path in
	 * RebrandUtil.headerImages, then copies that file into each later path. With three paths, the
	 * download goes to path 0, and path 0 is read twice to fill paths 1 and 2. With a null or
	 * empty list nothing is written, although the download still runs.
	 */
	public static void syncMSPHeaderImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String firtImage=null;
		if(RebrandUtil.headerImages != null && !RebrandUtil.headerImages.isEmpty()){
			firtImage = (String) RebrandUtil.headerImages.get(0);
		}
		String URI1 = "/images/Blue/IT360_logo.gif";//IT Dashboard Logo
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":" + EnterpriseUtil.getAdminServerPort();
		URI uri = new URI(hp);
		HTTPConnection con = new HTTPConnection(uri);
		HTTPResponse rsp = con.Get(URI1);
		InputStream srcStream;
		try {
			srcStream = rsp.getInputStream();
			if(firtImage != null)rbUtil.changeImage(srcStream, firtImage);

			if (RebrandUtil.headerImages != null && !RebrandUtil.headerImages.isEmpty()) {
				if(RebrandUtil.headerImages.size() > 1){
					for (int i = 1; i < RebrandUtil.headerImages.size(); i++) {
						// Each copy reads the file written from the download just above, so that
						// write must come first.
						File file = new File(firtImage);
						srcStream = new FileInputStream(file);
						rbUtil.changeImage(srcStream,(String)RebrandUtil.headerImages.get(i));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("Error in syncMSPHeaderImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Same scheme as syncMSPHeaderImage, using /favicon.ico and RebrandUtil.faviconImages: the
	 * download fills the first path and later paths are copied from it.
	 */
	public static void syncMSPFaviconImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String firtImage=null;
		if(RebrandUtil.faviconImages != null && !RebrandUtil.faviconImages.isEmpty()){
			firtImage = (String) RebrandUtil.faviconImages.get(0);
		}
		String URI1 = "/favicon.ico";
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":" + EnterpriseUtil.getAdminServerPort();
		URI uri = new URI(hp);
		HTTPConnection con = new HTTPConnection(uri);
		HTTPResponse rsp = con.Get(URI1);
		InputStream srcStream;
		try {
			srcStream = rsp.getInputStream();
			if(firtImage != null)rbUtil.changeImage(srcStream, firtImage);
			if (RebrandUtil.faviconImages != null && !RebrandUtil.faviconImages.isEmpty()) {
				if(RebrandUtil.faviconImages.size() > 1){
					for (int i = 1; i < RebrandUtil.faviconImages.size(); i++) {
						File file = new File(firtImage);
						srcStream = new FileInputStream(file);
						rbUtil.changeImage(srcStream,(String)RebrandUtil.faviconImages.get(i));
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("Error in syncMSPFaviconImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Has a single target, RebrandUtil.loginImage. When that is null the downloaded image is not
	 * written anywhere, and any failure is logged and rethrown to updateMSPRebrandInfo.
	 */
	public static void syncMSPLoginImage() throws Exception {
		RebrandUtil rbUtil = RebrandUtil.getInstance();
		String hp = "https://" + EnterpriseUtil.getAdminServerHost() + ":"+ EnterpriseUtil.getAdminServerPort();
		String URI1 = "/consoleloginimage/login_prod_MSP.gif";
		URI uri = new URI(hp);
		HTTPConnection con = new HTTPConnection(uri);
		HTTPResponse rsp = con.Get(URI1);
		InputStream srcStream;
		try {
			srcStream = rsp.getInputStream();
			if(RebrandUtil.loginImage != null)rbUtil.changeImage(srcStream, RebrandUtil.loginImage);
		} catch (Exception e) {
			AMLog.debug("Error in syncMSPLoginImage() "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

}
