/*
 * Keeps the ServiceDesk Plus link settings in static fields read from the database, so every
 * instance sees the same values. init calls updateSdpConfig first, which sets isSDPConfigured and
 * either loads the REST API key and host from SERVICEDESK_RESTAPI or falls back to getSDeskInfo.
 * It then loads the admin API key. For the IT360 product, it also posts a sample request to learn
 * whether tickets can go over HTTP. Most getters query the database only while their static field
 * is still null and then keep the value.
 */
package com.adventnet.appmanager.server.framework.extprod;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.SDPIntegUtil;

import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDPIntegConfig {
	  private static final Logger LOGGER = Logger.getLogger("CONSOLE-AGENT");
	  /**
	   * Starts as "mail"; setSdpTicketMode is the only code here that changes it, and only to
	   * "http".
	   */
	  private static String sdpTicketMode="mail";
	  private static boolean isSDPConfigured = false;
	  /**
	   * Filled either from the REST API row in updateSdpConfig or from FEED_LOGIN_PARAMS in
	   * getSDeskInfo; once it is non-null, getSDeskInfo returns it without querying.
	   */
	  private static volatile Properties sdInfo;
	  private static String sdpUrl = null;
	  private static boolean isRestApiEnabled = false;
	  private static String sdpRestApiKey = null;
	  private static String adminApiKey = null;
	  private static SDPIntegConfig sdpIntegConfig =null;
	  /**
	   * Null means not yet decided; isUseV3Api fills it on first call and setUseV3Api overwrites
	   * it.
	   */
	  private static Boolean useV3Api = null;
	  
	  public static SDPIntegConfig getInstance() {
		  // Returns the held instance if one is set, otherwise a fresh object; state is static, so
		  // either works the same.
		  return sdpIntegConfig != null ? sdpIntegConfig : new SDPIntegConfig();
	  }
	  public void init(){
		  	// Must come first: it sets isSDPConfigured, which the IT360 check below reads.
		  	updateSdpConfig();
		    getAdminRestApiKey();
			if (isSDPConfigured && OEMUtil.getOEMString("product.name").equals("IT360")){
				setSdpTicketMode();
			}
			if(!Constants.isIt360) { 
				SDPIntegUtil.createDefaultCloseAction();
			}
			LOGGER.log( Level.FINE, "SDPIntegConfig initialised");
	  }

	  
	  private void updateSdpConfig() {
			ResultSet result = null;
			try {
				// A FEED_URL row for ServiceDesk Plus marks it configured even when no REST API
				// row exists.
				String query = "SELECT FEED_NAME from FEED_URL WHERE FEED_NAME='"+Constants.serviceDeskPlus+"'";
				result = AMConnectionPool.executeQueryStmt(query);

				if(result.next()) {
					isSDPConfigured = true;
				}
				// The first result set is closed here because the variable is reused; the finally
				// block closes only the second one.
				AMConnectionPool.closeStatement(result);
				query = "SELECT * from SERVICEDESK_RESTAPI";
				result = AMConnectionPool.executeQueryStmt(query);
				// A REST API row takes precedence: its protocol, host and port replace sdInfo
				// outright.
				if(result.next()) {
					isRestApiEnabled = true;
					isSDPConfigured = true;
					sdpRestApiKey = result.getString("APIKEY");
					sdInfo = new Properties();
					sdInfo.setProperty("protocol", result.getString("PROTOCOL"));
					sdInfo.setProperty("host", result.getString("HOST"));
					sdInfo.setProperty("port", result.getString("PORT"));
				}else {
					// The return value is ignored; the call is made so that sdInfo gets cached
					// when a FEED_LOGIN_PARAMS row exists.
					getSDeskInfo();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(result);
			}
		}
		
		public void setSdpTicketMode( ) {
			try
			{
				// Posts a test request with subject "Sample Request". Only a 200 reply whose
				// operationstatus is Success switches the mode to HTTP.
				HTTPResponse rsp = invokeRequestServlet("AddRequest", "Subject", "Sample Request");
				if(rsp != null && rsp.getStatusCode()==200){
					Element respXMLElement = SDPIntegUtil.getHttpResponseXML(rsp);
					if (respXMLElement != null) {
						NodeList nl = respXMLElement.getElementsByTagName( "operationstatus" );
						String operationStatusValue = "";
						if(nl != null && nl.getLength()>0) {
							Element el = (Element) nl.item(0);
							operationStatusValue = (String) el.getFirstChild().getNodeValue();
							// Double quotes become %22 before the comparison, so a quoted status
							// never equals Success.
							if (operationStatusValue.indexOf("\"") != -1) {
								operationStatusValue = operationStatusValue.replaceAll("\"", "%22");
							}
						}
						// Any other status, or a missing one, leaves the mode at "mail".
						if (!(operationStatusValue.equals("")) && operationStatusValue.equalsIgnoreCase("Success")) {
							sdpTicketMode = "http" ;
							// The sample request is removed again using the workorderid from the
							// same reply; if that fails it is only logged and the mode stays
							// "http".
							boolean isDeleted = deleteSampleRequest(respXMLElement);
							if (!isDeleted) {
								LOGGER.log( Level.INFO, "Problem in deleting sample requests ");
							}
						}
						LOGGER.log( Level.INFO, "SDPIntegConfig: ServiceDesk mode is "+ sdpTicketMode);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		private HTTPResponse invokeRequestServlet(String operation, String paramName, String paramValue) {
			HTTPResponse rsp = null;
			ResultSet result = null;
			try {
				String urlToContact = "";
				// Without stored credentials, empty user name and password are sent.
				Properties loginParams = Constants.getLoginCredentials("ServiceDeskPlus"); 
				String userName = "";
				String password = "";
				if (loginParams != null) {
					userName = loginParams.getProperty("userName");
					password = loginParams.getProperty("password");
				}
				String query = "SELECT PROTOCOL, HOST, PORT FROM ADDONPRODUCTS_URL where PRODUCT_NAME = 'ServiceDesk'";
				result = AMConnectionPool.executeQueryStmt(query);

				if(result.next()) {
					urlToContact = result.getString("PROTOCOL");
					urlToContact +="://"+result.getString("HOST");
					urlToContact +=":"+result.getString("PORT")+"/servlets/RequestServlet";
				}else {
					return rsp;
				}
				URI uri = new URI(urlToContact);
				HTTPConnection con = new HTTPConnection(uri);
				NVPair pragmaPair = new NVPair("Pragma", "no-cache");
				NVPair usernamePair = new NVPair("username", userName);
				NVPair passwordPair = new NVPair("password", password);
				NVPair operationPair = new NVPair("operation", operation);
				NVPair paramPair = new NVPair(paramName, paramValue);
				NVPair requesterPair = new NVPair("requester", "guest");
				NVPair[] headers = {pragmaPair, usernamePair, passwordPair, operationPair,paramPair, requesterPair};

				rsp = con.Post(urlToContact, headers);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(result);
			}
			return rsp;
		}
		
		private boolean deleteSampleRequest(Element respXMLElement) {
			try {
				// When the reply has no workorderid, an empty id is sent in the delete request.
				NodeList nl = respXMLElement.getElementsByTagName( "workorderid" );
				String workorderId = "";
				if(nl != null && nl.getLength()>0) {
					Element el = (Element) nl.item(0);
					workorderId = (String) el.getFirstChild().getNodeValue();
					if (workorderId.indexOf("\"") != -1) {
						workorderId = workorderId.replaceAll("\"", "%22");
					} 
				}
				HTTPResponse rsp = invokeRequestServlet("DeleteRequest", "workOrderID", workorderId);
				// Success is judged by HTTP status alone; the body's operation status is not read.
				if(rsp != null && rsp.getStatusCode()==200){
					return true;
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
		
		public boolean isSDPConfigured() {
			return isSDPConfigured;
		}
		/**
		 * Whether ServiceDesk Plus is reached through its V3 API: the global setting useSDPV3,
		 * or the V3 CMDB file in use, until set otherwise.
		 */
		public static boolean isUseV3Api() {
			if(useV3Api == null) {
				// Decided once: true when the global value useSDPV3 is true or the cmdb.xml.path
				// system property names the V3 CMDB file.
				useV3Api = com.adventnet.appmanager.util.DBUtil.getGlobalConfigValueasBoolean("useSDPV3") || "./conf/CMDB_SDPV3.xml".equals(System.getProperty("cmdb.xml.path"));
			}
			return useV3Api;
		}
		public static void setUseV3Api(boolean useV3) {
			// The in-memory value changes first, so it stays in effect even when saving it fails,
			// which is only logged.
			useV3Api = useV3;
			try {
				com.adventnet.appmanager.util.DBUtil.insertOrUpdateGlobalConfigValue("useSDPV3", String.valueOf(useV3));
			} catch (Exception e) {
				AMLog.debug("SDPIntegConfig :: setUseV3Api :: " + e.getMessage());
			}
		}
		public boolean isRestApiEnabled() {
			return isRestApiEnabled;
		}
		public String getAdminRestApiKey() {
			// A found key is kept for later calls. With no admin row it stays null, and the next
			// call queries again.
			if(adminApiKey != null) {
				return adminApiKey;
			}
			ResultSet rs = null;
			try {
				String apiKeyQuery = "select APIKEY from AM_UserPasswordTable where USERNAME ='admin'";
				rs = AMConnectionPool.executeQueryStmt(apiKeyQuery);
				if( rs.next()){
					adminApiKey = rs.getString("APIKEY");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			return adminApiKey;
		}
		public String getSdpTicketMode() {
			return sdpTicketMode;
		}
		
		public Properties getSDeskInfo() {
			// Only a found row is cached; without one an empty set is returned and the next call
			// looks again.
			if(sdInfo != null) {
				return sdInfo;
			}
			Properties info = new Properties();
			String query = "select PROTOCOL, HOST, PORT from FEED_LOGIN_PARAMS where PRODUCT_NAME = 'ServiceDeskPlus'";
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()){
					info.setProperty("protocol", rs.getString(1));
					info.setProperty("host", rs.getString(2));
					info.setProperty("port", rs.getString(3));
					sdInfo = info;
				}
			}
			catch(Exception exp){
				AMLog.debug("Exceptions while retrieving service desk params");
				exp.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
			return info;
		}
		
		public String getSDPUrl() {			
			if( sdpUrl != null){
				return sdpUrl;
			}
			try{
				Properties sdpHostInfo = getSDeskInfo();
				// An empty result reruns updateSdpConfig, which can fill sdInfo from the REST API
				// row. If sdInfo is still null, the dereference below throws, the exception is
				// caught, and null is returned.
				if(sdpHostInfo.isEmpty()) {
					updateSdpConfig();
					sdpHostInfo = sdInfo;
				}
				StringBuilder sdpUrlBuilder = new StringBuilder(sdpHostInfo.getProperty("protocol"));
				sdpUrlBuilder.append("://").append(sdpHostInfo.getProperty("host")).append(":").append(sdpHostInfo.getProperty("port"));
				sdpUrl = sdpUrlBuilder.toString();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return sdpUrl;
		}
		
		public String getSdpRestApiKey() {
			// Like getAdminRestApiKey, only a non-null key is cached, so a missing row is looked
			// up again on every call.
			if( sdpRestApiKey != null){
				return sdpRestApiKey;
			}
			ResultSet apiRs = null;
			try {
				String apiKeyQuery = "SELECT APIKEY from SERVICEDESK_RESTAPI";
				apiRs = AMConnectionPool.executeQueryStmt(apiKeyQuery);

				if(apiRs.next()) {
					sdpRestApiKey = apiRs.getString("APIKEY");
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(apiRs);
			}
			return sdpRestApiKey;
		}

}
