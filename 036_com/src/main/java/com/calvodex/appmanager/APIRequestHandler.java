/*
 * Fetches an API response for a servlet request by calling back into the same server over HTTP.
 * getRequestData takes a URI template from the request's "uri" attribute, replaces each "api_key"
 * in it with the calling user's key from getapiKey, and GETs it from the local host and port, or
 * from demo ports when configured. getapiKey keeps keys in the shared static table after a first
 * database lookup. getJsonObject wraps the call and logs the response.
 */
package com.calvodex.appmanager;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIRequestHandler.java - this class retrieves data from the API calls
 */
public class APIRequestHandler {
	private static APIRequestHandler apiReqHandlerInstance = null;
	/**
	 * Username to API key table shared by all callers; this class never removes entries, so a key
	 * changed in the database is not picked up once cached.
	 */
	public static Hashtable<String,String> apiKeys = new Hashtable<String,String>();
	
	protected APIRequestHandler() {
	}
	
	public static APIRequestHandler getInstance() {
		if (apiReqHandlerInstance == null) {
			apiReqHandlerInstance = new APIRequestHandler();
		}
		return apiReqHandlerInstance;
	}
	
	private String getapiKey(String userName){
		if(apiKeys.containsKey(userName)){
			return apiKeys.get(userName);
		}
		ResultSet rs = null;
		String apiKey = null;
		try{
			// Single quotes are doubled so a name like a'b stays inside the SQL literal as a''b.
			String checkquery = "select * from AM_UserPasswordTable where USERNAME ='"+userName.replace("'", "''")+"'";
			rs = AMConnectionPool.executeQueryStmt(checkquery);
			if(rs.next()){
				apiKey = rs.getString("APIKEY");
				// Only found keys are cached; an unknown user yields null and is looked up again
				// on the next call.
				apiKeys.put(userName, apiKey);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
                if (rs != null) {
                	rs.close();
                }
           } catch (Exception e) {
        	   e.printStackTrace();
           }
		}
		return apiKey;
		
	}
	
	public String getRequestData(HttpServletRequest request) throws JSONException {
		String toReturn = null;
		String protocol = request.getScheme();
		String host = request.getLocalName();
		// IPv6 literals need brackets in a URL: fe80::1 becomes [fe80::1].
		if (host != null && host.indexOf(':') >= 0 && !host.startsWith("[")) {
			host = "[" + host + "]";
		}
		int port = request.getLocalPort();
		if("true".equalsIgnoreCase(System.getProperty("DEMOUSER"))){
			try{
				// A missing or non-numeric port property throws, is printed, and leaves the local
				// port in place.
				int demoport = Integer.parseInt(System.getProperty("DEMOPORT"));
				if(request.isSecure()){
					demoport = Integer.parseInt(System.getProperty("DEMOSSLPORT"));
				}
				port = demoport;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		String uriTemplate = (String) request.getAttribute("uri");
		// replaceAll treats "api_key" as a regex and the key as a replacement string; a null key
		// throws NullPointerException before any connection is made.
		String conuri = uriTemplate.replaceAll("api_key", getapiKey(request.getRemoteUser()));
		String hostPortURL = protocol+"://"+host+":"+port;
		// log the URI without the substituted API key
		AMLog.debug("URL to COnnect-->"+hostPortURL+uriTemplate);
	
		HTTPConnection con = null;
		try {
			URI uri = new URI(hostPortURL);
			con = new HTTPConnection(uri);
			NVPair nvpair = new NVPair("Pragma", "no-cache");
			NVPair nvpair1 = new NVPair("Accept-Encoding", "gzip");
			NVPair[] headers = { nvpair, nvpair1 };
			HTTPResponse rsp = null;
			rsp = con.Get(conuri, "", headers);
			byte[] apiResponse = rsp.getData();
			toReturn = new String(apiResponse);
		} catch (Exception e) {
			AMLog.debug("Error in getting the response for the API request:" + hostPortURL+uriTemplate);
			e.printStackTrace();
		} finally {
			if (con != null) {
				// Stops the connection whether or not the request succeeded; on failure null is
				// returned.
				con.stop();
			}
		}
		return toReturn;
	}

	/**
	 * Exceptions from getRequestData are logged at debug level and not rethrown.
	 */
	public JSONObject getJsonObject(HttpServletRequest request) {
		JSONObject jsonObj = new JSONObject();
		try {
			String response = getRequestData(request);
			AMLog.info("Response for the API Request:" + response);		
		} catch (Exception e) {
			AMLog.debug("Exception in getting Json Object :" + e.getMessage());
			e.printStackTrace();
		}
		return jsonObj;
	}

}
