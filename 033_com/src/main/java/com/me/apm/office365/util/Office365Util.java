/*
 * Produces the text that Microsoft 365 monitors consume: blocks fenced by "<--table ... starts-->"
 * and "ends" markers holding tab-and-pipe separated rows, plus "name=value" lines for scalar
 * metrics. Credentials are exchanged for a bearer header through an OAuth client-credentials
 * request, and that header then drives Graph service-health calls. Service health can also come
 * from a PowerShell script. Endpoint reachability is probed in parallel, by raw socket connect or
 * by HTTPS request. Request failures travel back through a shared Properties object as "error" and
 * "errorResponse", which callers read and then clear with resetAPIPropsErrorFields before the next
 * call. Static helpers load endpoint lists from a CSV file into Office365Constants and push
 * argument values to child monitors.
 */
package com.me.apm.office365.util;

import static com.me.apm.office365.constants.Office365Constants.DATEFORMATTER;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AMSecurityUtil.AMFolders;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.constants.Office365Constants.Endpoint;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields, so the fresh object returned by getInstance carries no state between
 * calls.
 */
public class Office365Util {
	
	/**
	 * Prefix put in front of every log line written by this class, so its messages can be told
	 * apart in the shared log.
	 */
	private static final String OFFICE365_UTIL="Office365Util::";

	public static Office365Util getInstance() {
		return new Office365Util();
	}
	
	/**
	 * Returns "authentication" (localized passed or failed) and "error" (the message to show). A
	 * bad timeout marks failure, but the token request still runs afterwards, so a later failure
	 * can replace the timeout message. On success the caller's props gains "RequestHeaders" as a
	 * side effect.
	 */
	public Properties authCheck(Properties props,String resourceName) {
		Properties authresult = new Properties();
		String tenantID = props.getProperty("TenantID");
		String clientID = props.getProperty("ClientID");
		String clientSecret = props.getProperty("ClientSecret");
		String availmess = FormatUtil.getString("Authentication Passed");
		String authentication = FormatUtil.getString("passed");
		
		// A missing or non-numeric Timeout gives null and is treated like a value under 120: "90"
		// fails, "120" passes.
		Long timeout= AMSecurityUtil.parseLong(props.getProperty("Timeout"), false);
		if(timeout==null || timeout<120) {
			AMLog.debug(resourceName+" :: CheckAuthentication :: ResourceId :: "+props.getProperty("resourceid")+" :: Invalid timeout value in check authentication : "+props.getProperty("Timeout"));
			authentication = FormatUtil.getString("failed");
			availmess = FormatUtil.getString("am.powershell.invalid.timeout");
		}
		
		try {
				
				// All three credentials must be non-blank. If any one is blank, no token request
				// is made.
				if(StringUtils.isNoneBlank(tenantID, clientID,clientSecret)) {
					Properties apiProps = getAccessTokenProps(props);
					// Success means no access_token_error. The RequestHeaders map is then copied
					// into the caller's props so later API calls can reuse the Authorization
					// header.
					if(apiProps!=null && !StringUtils.isNotBlank(apiProps.getProperty("access_token_error"))) {
						props.put("RequestHeaders", apiProps.get("RequestHeaders"));
					}
					else {
						authentication =  FormatUtil.getString("failed");
						availmess = apiProps.getProperty("access_token_error");
					}
				}
				else {
					authentication =  FormatUtil.getString("failed");
					availmess = FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments");
				}
		}
		catch(Exception e) {
				e.printStackTrace();
				AMLog.debug(resourceName+" :: CheckAuthentication :: ResourceId :: "+props.getProperty("resourceid")+" :: Exception occurred in check authentication : "+e.getMessage());
				// Any exception replaces whatever message was set earlier with the generic
				// authentication-failed text.
				authentication = FormatUtil.getString("failed");
				availmess = FormatUtil.getString("am.webclient.office365.authfailed");
		}
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		AMLog.debug(resourceName+" :: CheckAuthentication :: for :: "+tenantID+" :: "+authresult);
		return authresult;
	}

    /**
     * PowerShell path. It emits a table between the start and end markers that
     * serviceHealthTableStarts and serviceHealthTableEnds give for monitorType. It runs the script
     * only when ServiceHealth is "True" and all three credentials are non-blank. Each problem goes
     * into errorMsg with a trailing "<br>". The map holds "output" and "errorMsg".
     */
    public HashMap<String,String> getServiceHealthData(Properties props, String monitorType, String tenantName, String resId,int timeout) {
    	HashMap<String,String> toReturn = new HashMap<>();
    	StringBuilder output = new StringBuilder();
    	StringBuilder errorMsg = new StringBuilder();
    	output.append(Office365Constants.serviceHealthTableStarts.get(monitorType)).append("\n");
		output.append("ServiceFeatureName | Status | AffectedTenantCount | AffectedUserCount | LastUpdatedTime | Description ").append("\n");
    	
	    if(props.getProperty("ServiceHealth") != null && "True".equalsIgnoreCase(props.getProperty("ServiceHealth"))) {
	    	
    		if(props.getProperty("TenantID") != null && !"".equals(props.getProperty("TenantID").trim())
    				&& props.getProperty("ClientID") != null && !"".equals(props.getProperty("ClientID").trim())
    				&& props.getProperty("ClientSecret") != null && !"".equals(props.getProperty("ClientSecret").trim())) {
    			
    				try {
    					// The script takes the credentials under other names: TenantID goes in as
    					// HostName, ClientID as UserName and ClientSecret as Password.
    					Properties p = new Properties();
    					p.setProperty("HostName", props.getProperty("TenantID"));
    					p.setProperty("UserName", props.getProperty("ClientID"));
    					p.setProperty("Password", props.getProperty("ClientSecret"));
    					p.setProperty("resourceid", resId);
    					String serviceHealth =  "";
    					String services = props.getProperty("Office365Services");
    					// Teams health also covers Skype for Business Online when that service isn't monitored on its own
    					if("MicrosoftTeams".equals(monitorType) && !services.contains("SkypeForBusinessOnline")) {
    						serviceHealth =  PowershellUtil.getPSOutput(p,"Office365ServiceHealth.ps1",false,Office365Constants.servicesDisplayName.get(monitorType)+" "+Office365Constants.servicesDisplayName.get("SkypeForBusinessOnline"),"",timeout);	
    					}
    					else{
    						serviceHealth =  PowershellUtil.getPSOutput(p,"Office365ServiceHealth.ps1",false,Office365Constants.servicesDisplayName.get(monitorType),"",timeout);	
    					}
    					// The script can embed an error between the two markers. The text between
    					// them goes to errorMsg, and everything from the start marker on is
    					// dropped from the table. For example,
    					// "rowA<--ErrorStarts-->boom<--ErrorEnds-->" yields the table text "rowA"
    					// and the error "boom<br>".
    					if(serviceHealth != null && serviceHealth.indexOf("<--ErrorStarts-->") != -1){
        	        		errorMsg.append(serviceHealth.substring(serviceHealth.indexOf("<--ErrorStarts-->")+"<--ErrorStarts-->".length(), serviceHealth.indexOf("<--ErrorEnds-->"))).append("<br>");
        	        		serviceHealth = serviceHealth.substring(0,serviceHealth.indexOf("<--ErrorStarts-->"));
        		        }
        		        if(serviceHealth != null){
        		        	output.append(serviceHealth).append("\n");
        		        }
    				}
    				catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug(monitorType+" :: Data Collection :: Exception occured while fetching service health details for resourceid :: "+resId+" Office 365 account :: "+tenantName+" :: "+e.getMessage());
    					errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.error")).append("<br>");
    				}
    			}
    		else{
    			errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")).append("<br>");
    		}
    	}
    	else {
    		errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.notenabled")).append("<br>");
    	}
    	
    	// Added whichever branch ran, so the block is closed even when only errors were collected.
    	output.append(Office365Constants.serviceHealthTableEnds.get(monitorType)).append("\n");
    	
    	toReturn.put("output", output.toString());
    	toReturn.put("errorMsg", errorMsg.toString());
    	return toReturn;
    }

	/**
	 * Graph path. It delegates to getServiceHealthDataFromAPI, which leaves any HTTP failure in
	 * apiProps, and turns that failure into a message here. "Forbidden URL." becomes the
	 * access-denied text; any other error is wrapped in the common service-health message and
	 * logged.
	 */
	public HashMap<String, String> getServiceHealthData(Properties props, String monitorType, String resourceId, String apiString, HashMap<String, Properties> proxyChecks, Properties apiProps) {
		
		HashMap<String, String> toReturn = new HashMap<>();
		StringBuilder output = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		
		try {
			String serviceHealthOutput = getServiceHealthDataFromAPI(proxyChecks, apiProps, apiString, monitorType);
			
			if (StringUtils.isNotBlank(serviceHealthOutput))
			{
				output.append(serviceHealthOutput);
			}
			
			if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {
				if ("Forbidden URL.".equals(apiProps.getProperty("error"))) {
					errorMsg.append(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied"));
				}
				else {
					errorMsg.append(FormatUtil.getString("am.ms365.service.health.common.error", new String[] { apiProps.getProperty("error") }));
					AMLog.debug(monitorType+"::Data Collection::Error occurred while collecting Service Health data::Error="+apiProps.getProperty("error"));
				}
			}
			// apiProps is shared with later requests, so a stale error left here would be reported
			// again by the next caller that checks it.
			resetAPIPropsErrorFields(apiProps);
		} 
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(monitorType+"::Data Collection::Exception occured while fetching service health details for resourceid :: "+resourceId+"::Message"+e.getMessage());
			errorMsg.append(FormatUtil.getString("am.webclient.ps.servicehealth.error"));
		}
		
		toReturn.put("output",output.toString());
		toReturn.put("errorMsg", errorMsg.toString());
		
		return toReturn;
	}
	
	/**
	 * POSTs a client_credentials grant with the Graph default scope to
	 * /<tenant>/oauth2/v2.0/token. It returns the parsed JSON only when that JSON has a non-null
	 * access_token, and null in every other case. getAccessTokenProps relies on the "error" and
	 * "errorResponse" values this method writes into props.
	 */
	public JSONObject getAccessTokenResponse(Properties props) {
		
		try {
			JSONObject tokenResponse = null;
			String tokenURI = String.format("/%s/oauth2/v2.0/token",props.getProperty("TenantID"));
			String host = "login.microsoftonline.com";

			
			HashMap<String, Properties> proxyChecks = new HashMap<>();
			// The proxy settings are keyed by host because CloudUtility.getResponse looks them up
			// by the host it calls.
			proxyChecks.put(host, ProxyUtil.proxyCheck(host));		
			
			
			Map<String,String> postParams = new HashMap<>();
			postParams.put("grant_type","client_credentials");
			postParams.put("scope","https://graph.microsoft.com/.default");
			postParams.put("client_id", props.getProperty("ClientID"));
			postParams.put("client_secret",props.getProperty("ClientSecret"));
			
			Properties requestProps= new Properties();
			requestProps.put("PostParams", postParams);
			// requestProps receives any failure details from the request; the blank-response
			// branch below copies them back into props.
			requestProps.put("toCheckResponseIfError",true);
			
			String response = CloudUtility.getResponse(host, "P", tokenURI, false, 0, proxyChecks, postParams, false, requestProps);
			
			if(StringUtils.isNotBlank(response)) {
				try {
					tokenResponse = new JSONObject(response);
					// A parseable body without an access_token falls through to return null. In
					// that case props gets no error fields from this method, and the caller falls
					// back to its generic message.
					if (tokenResponse.has("access_token") && !tokenResponse.isNull("access_token")) {
						return tokenResponse;
					}
				}
				catch (Exception e) {
					AMLog.debug(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenResponse()::Unable to parse response to get access token::Response="+response);
					e.printStackTrace();
				}
			}
			else {
				props.setProperty("error", StringUtils.defaultString(requestProps.getProperty("error")));
				props.setProperty("errorResponse", StringUtils.defaultString(requestProps.getProperty("errorResponse")));
			}
		} 
		catch (Exception e) {
			AMLog.debug(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenResponse()::Error in setting props for OAuth API::Error="+e.getMessage());
			props.setProperty("error", FormatUtil.getString("am.webclient.azure.vm.servives.accesstoken.failed",new String[] {e.getMessage()}));
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Turns the token response into one of three results. It gives either RequestHeaders, with
	 * Authorization set to "<token_type> <access_token>" (for example "Bearer abc"), or
	 * access_token_error. It gives an empty Properties when the object exists but its token is
	 * blank.
	 */
	public Properties getAccessTokenProps(Properties props) {
		
		Properties accessTokenProps = new Properties();
		JSONObject accessTokenObject = getAccessTokenResponse(props);
		
		if (accessTokenObject==null) {
			AMLog.debug(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenProps()::"+"Unable to generate the access token with the given credentials.");
			
			String errorMessage = null;
			String customDCError = props.getProperty("error");
			String errorResponse = props.getProperty("errorResponse");
			AMLog.info(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenProps()::"+"Error in getting response for service health::Error::"+errorResponse+"::DC::"+customDCError);
			
			// Maps the OAuth error code to a field-specific message: invalid_request points at the
			// tenant ID, unauthorized_client at the client ID, and invalid_client at the secret.
			// Other codes, or a body that isn't JSON, leave errorMessage null.
			if (StringUtils.isNotBlank(errorResponse)) {
				try {
					JSONObject jsonObject = new JSONObject(errorResponse);
					if (jsonObject!=null) {
						String errorCode = jsonObject.optString("error");
						if ("invalid_request".equals(errorCode)) {
							errorMessage = FormatUtil.getString("am.ms365.azure.ad.invalid.tenantid");
						}
						else if ("unauthorized_client".equals(errorCode)) {
							errorMessage = FormatUtil.getString("am.ms365.azure.ad.invalid.clientid");
						}
						else if ("invalid_client".equals(errorCode)){
							errorMessage = FormatUtil.getString("am.ms365.azure.ad.invalid.clientsecret");
						}
					}	
				}
				catch (Exception e) {
					AMLog.debug(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenProps()::"+"Error in converting errorResponse to JSONObject::Message="+e.getMessage()+"::errorResponse="+errorResponse);
					e.printStackTrace();
				}
			}
			
			// Fallback message. It wraps the "error" text recorded in props, or an empty string
			// when none was recorded.
			if (StringUtils.isBlank(errorMessage)) {
				errorMessage = FormatUtil.getString("am.webclient.azure.accesstoken.clienterror",new String[] {customDCError==null?"":customDCError});
			}
			
			accessTokenProps.put("access_token_error", errorMessage);
		}
		else if (StringUtils.isNotBlank(accessTokenObject.optString("access_token"))) {
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Authorization", accessTokenObject.optString("token_type")+" "+accessTokenObject.optString("access_token"));
			
			accessTokenProps.put("RequestHeaders", headers);
			AMLog.info(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenProps()::Successfully added access token in headers.");
		}
		else {
			AMLog.debug(OFFICE365_UTIL+props.getProperty("resourceid")+"::getAccessTokenProps()::Access token is null from response::"+accessTokenObject);
		}
		
		return accessTokenProps;
	}
	
	/**
	 * Returns {elapsed milliseconds, "Up" or "Down", reason}. Hosts listed in portCheckEndpoints,
	 * and any port other than 443, get a raw TCP connect; the rest get an HTTPS request. A timeout
	 * of 10 is used on both paths. The default reason is the localized unable-to-connect text, and
	 * only a successful result replaces it.
	 */
	private String[] getURLResponseTimeForEndpoint(String host, int port) {
		
		String elapsedTime = null;
		String responseStatus = "Up";
		String responseReason = FormatUtil.getString("am.webclient.schedulereport.urlavailability.unabletoconnectreason.text");
		int timeout = 10;
		
		try {
		    if(Office365Constants.portCheckEndpoints.contains(host) ||  port != 443)
		    {
				Socket s = null;
			    try{
				    s = new Socket();
				    s.setReuseAddress(true);
				    // am.cloud.api.endpoint points the check at that address.
				    java.net.URI endpoint = CloudUtility.getAPIEndpoint();
				    // When a cloud API endpoint is configured, the socket connects there instead
				    // of host:port.
				    SocketAddress sa = endpoint != null ? new InetSocketAddress(endpoint.getHost(), endpoint.getPort()) : new InetSocketAddress(host, port);
				    long startTime = System.currentTimeMillis();
				    s.connect(sa, timeout*1000); //converting to milliseconds for timeout.
				    // Measures only the TCP connect, not any request.
				    long endTime = System.currentTimeMillis() - startTime;
				    elapsedTime = String.valueOf(endTime);
				    responseReason="OK";
				    }
				    catch(IOException e)
				    {
					// Reasons are chosen by exception message first, then by exception type.
					// "Connection refused" becomes "Port Closed", an UnknownHostException becomes
					// "Unresolved Host", and a SocketTimeoutException becomes "Timeout".
					responseStatus = "Down";
					if("Connection refused".equals(e.getMessage())) {
						responseReason = "Port Closed";
					}
					else if("No route to host".equals(e.getMessage()))
					{
						responseReason = "No route to host";
					}
					else if(e instanceof UnknownHostException) {
						responseReason="Unresolved Host";
					}
					else if (e instanceof SocketTimeoutException){
						responseReason = "Timeout";
					}
					else {
						responseReason = "Unable to connect to Host";
					}
				    }
					catch (Exception e) {
						responseStatus = "Down";
						responseReason="Unable to connect";
						e.printStackTrace();
					}
				    finally {
						  // An exception from close is ignored, so it cannot replace the status
						  // already worked out.
						  if(s != null) {
							try {
								s.close();
							} catch (Exception e) {
							}
						}
				    }
		    }
		    else {
		    	URLDatacollectorUtil datacollectorUtil = new URLDatacollectorUtil();
		    	datacollectorUtil.setConnectionTimeout(timeout);
		    	try {
		    	    Properties proxyProps = null;
		    	    proxyProps = ProxyUtil.proxyCheck(host);
		    	    // A null proxy lookup becomes empty Properties. On the direct path, that
		    	    // emptiness decides whether the request uses a proxy.
		    	    proxyProps = proxyProps == null ? new Properties() : proxyProps;
		    	    long startTime = System.currentTimeMillis();
		    	    java.net.URI endpoint = CloudUtility.getAPIEndpoint();
		    	    HashMap<String, Object> response;
		    	    if (endpoint != null) {
		    	        // With an endpoint override, the request goes to that endpoint, carries
		    	        // the real host in X-Forwarded-Host, and is sent without the proxy flag.
		    	        datacollectorUtil.setHeaders(java.util.Collections.singletonMap("X-Forwarded-Host", host));
		    	        response = datacollectorUtil.getData(endpoint.getHost(), endpoint.getPort(), "https".equalsIgnoreCase(endpoint.getScheme()), null, null, null, false, proxyProps);
		    	    } else {
		    	        response = datacollectorUtil.getData(host, port, true, null, null, null, !proxyProps.isEmpty(), proxyProps);
		    	    }
		    	    // Here the elapsed time covers the whole getData call, not just the connect.
		    	    elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
		    	    
		    	    String responseCode = response.get("responsecode").toString();
		    	    String responseDescription = "OK";
		    	    
		    	    // Response code "0" means no HTTP response was received. Any other non-200
		    	    // code becomes "code-description", cut at the first "." of its localized text:
		    	    // "Not Found. The page..." under 404 gives "404-Not Found".
		    	    if (!"200".equals(responseCode)) {
		    	    	responseStatus = "Down";
		    	    	if ("0".equals(responseCode)) {
		    	    		if (response.get("error")!=null) {
		    	    			//Keep the error text only up to ". C" and cap its length
		    	    			responseReason= FormatUtil.getString(String.valueOf(response.get("error")),new String[] {host});
		    	    			responseReason = responseReason.contains(". C")?responseReason.substring(0, responseReason.indexOf(". C")):responseReason;
		    	    			// A 60-character text with no ". C" becomes its first 50
		    	    			// characters plus "...", 53 characters in all.
		    	    			if (responseReason.length()>50) {
		    	    				responseReason = responseReason.substring(0,50)+"...";
		    	    			}
		    	    		}
		    	    		// "-1" is a String, so returnNoDataIfApplicable passes it through
		    	    		// unchanged rather than turning it into "N.D".
		    	    		elapsedTime = "-1";
		    	    	}
		    	    	else {
		    	    		String description = FormatUtil.getString(responseCode);
		    	    		if (description!=null) {
		    	    			responseDescription = description.contains(".")?description.substring(0, description.indexOf(".")):description;
		    	    			if (responseDescription.length()>50) {
		    	    				responseDescription = responseDescription.substring(0,50)+"...";
		    	    			}
		    	    			responseReason = responseCode+"-"+responseDescription;
		    	    		}
		    	    		
		    	    	}
		    	    }
		    	    else {
		    	    	responseStatus = "Up";
		    	    	responseReason = "200-OK";
		    	    }
	
		    	} catch (Exception e) {
		    		responseStatus = "Down";
		    		e.printStackTrace();
		    	}
		    }
		    
		    // A failed socket connect leaves elapsedTime null, and it is reported as "N.D".
		    elapsedTime = StringUtils.isBlank(elapsedTime)?"N.D":elapsedTime;
		} 
		catch (Exception e) {
		    e.printStackTrace();
		}
		
		return new String[] {elapsedTime, responseStatus, responseReason};
	}
	
	/**
	 * Keeps the issues whose isResolved is not "true" in any letter case. An issue with no
	 * isResolved field counts as unresolved, and entries that aren't JSON objects are skipped.
	 * Null or empty input gives an empty list, not null.
	 */
	private List<JSONObject> filterServiceHealthIssuesInJSONArray(JSONArray issues) {
		List<JSONObject> filteredIssues = new ArrayList<>();
		try
		{
			if(issues == null) {
				return filteredIssues;
			}
			
			if(issues.length()==0) {
				return filteredIssues;
			}
			
			for(int index =0; index<issues.length();index++) {
					JSONObject issue = issues.optJSONObject(index);
					
					if (issue!=null && !("true".equalsIgnoreCase(issue.optString("isResolved")))) {
						filteredIssues.add(issue);					
					}
			}
			
		}
		catch(Exception e) {
			AMLog.debug(OFFICE365_UTIL+"filterServiceHealthIssuesInJSONArray()::Error in filtering service health issues::Error="+e.getMessage());
			e.printStackTrace();
			}	
		
		return filteredIssues;
	}
	
	/**
	 * Builds one issue row: key, status, classification, origin, description, start, last
	 * modified, age in hours, with a trailing "\t|" before the newline. If parsing throws before
	 * the key is built, the key stays blank and an empty string is returned.
	 */
	private String getConfFormattedDataForIssue(JSONObject issue, boolean isParent, String serviceID) {
		
		StringBuilder serviceIssues = new StringBuilder();
		String serviceID_issueID = null;
		String issueStatus = null;
		String issueClassification = null;
		String issueOrigin = null;
		String issueDescription = null;
		String issueStartDate = null;
		String issueModifiedDate = null;
		String issueFeature = null;
		String issueFeatureGroup = null;
		String issueID = null;
		// -1 stands for "no start time" and is shown as "N.D" through returnNoDataIfApplicable.
		long issueAge = -1;
		
		
		try
		{
			issueID = issue.optString("id");
			issueFeatureGroup = issue.optString("featureGroup");
			issueFeature = issue.optString("feature");
			issueStatus = issue.optString("status");
			issueClassification = issue.optString("classification");
			issueOrigin = issue.optString("origin");
			issueDescription = issue.optString("impactDescription");
			
			// A 300-character description becomes 250 characters plus "...", 253 characters in
			// all.
			if (issueDescription!=null && issueDescription.length()>250) {
				issueDescription = issueDescription.substring(0, 250)+"...";
			}
			
			DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
			
			if (StringUtils.isNotBlank(issue.optString("startDateTime"))) {
				// Parsing an offset timestamp into LocalDateTime drops the offset, so the time is
				// shown as written in the response, not converted to the server zone.
				issueStartDate = LocalDateTime.parse(issue.optString("startDateTime"), formatter).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
				// Parsing into OffsetDateTime keeps the offset. The age in whole hours is measured
				// against OffsetDateTime.now(), so both times are compared as instants.
				OffsetDateTime startDate = OffsetDateTime.parse(issue.optString("startDateTime"), formatter);
				issueAge = ChronoUnit.HOURS.between(startDate, OffsetDateTime.now());
			}
			
			if (StringUtils.isNotBlank(issue.optString("lastModifiedDateTime"))) {
				issueModifiedDate = LocalDateTime.parse(issue.optString("lastModifiedDateTime"), formatter).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
			}
			
			// The key gets the service ID prefix only for parent rows. For serviceID "S1",
			// featureGroup "G", feature "F" and id "I9" this gives "S1-G-F-I9"; a child row gives
			// "G-F-I9".
			if (isParent) {
				serviceID_issueID = serviceID+"-"+issueFeatureGroup+"-"+issueFeature+"-"+issueID;
			}
			else {
				serviceID_issueID = issueFeatureGroup+"-"+issueFeature+"-"+issueID;
			}
			
			
		}
		catch(Exception e) {
			AMLog.debug(OFFICE365_UTIL+"getConfFormattedDataForIssue()::Error in parsing service health issues::Error="+e.getMessage());
			e.printStackTrace();
			}
		
		// A blank key means nothing is emitted, so a failed issue adds no partial row.
		if (StringUtils.isNotBlank(serviceID_issueID)) {
			serviceIssues.append(serviceID_issueID)
			.append("\t|")
			.append(returnNoDataIfApplicable(issueStatus))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueClassification))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueOrigin))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueDescription))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueStartDate))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueModifiedDate))
			.append("\t|")
			.append(returnNoDataIfApplicable(issueAge))
			.append("\t|")
			.append("\n");
					
			
		}
		return serviceIssues.toString();
	}
	
	/**
	 * GETs apiString from the Graph host with apiProps, which supplies the request headers and
	 * receives any error for the caller to read. It builds a services table and an issues table,
	 * and places the issues table after the services end marker. A null or unparseable response
	 * still yields both tables with their headers and markers.
	 */
	public String getServiceHealthDataFromAPI(HashMap<String, Properties> proxyChecks, Properties apiProps, String apiString, String monitorType)
	{
		StringBuilder toReturn = new StringBuilder();
		StringBuilder serviceIssues = new StringBuilder();
		toReturn.append("<--table "+monitorType+" Services starts-->").append("\n");
		toReturn.append("ServiceID\t|ServiceName\t|ServiceStatus").append("\n");
		
		serviceIssues.append("<--table "+monitorType+" Services Issues starts-->").append("\n");
		serviceIssues.append("ServiceID_IssueID\t|IssueStatus\t|IssueClassification\t|IssueOrigin\t|IssueDescription\t|IssueStartDateTime\t|IssuelastModifiedDateTime\t|IssueAge").append("\n");
		
		String response =CloudUtility.getResponse("graph.microsoft.com", "G", apiString, false, -1L, proxyChecks,  null, false, apiProps);
		try {
			if (response!=null) {
				JSONObject responseObject = new JSONObject(response);
				JSONArray responseArray = responseObject.optJSONArray("value");
				if (responseArray!=null) {
					for(int index =0; index<responseArray.length();index++) {
						JSONObject serviceObject = responseArray.optJSONObject(index);
						
						String serviceRow = getConfFormattedDataForService(serviceObject);
						if (StringUtils.isNotBlank(serviceRow)) {
							toReturn.append(serviceRow);
						}
					
						List<JSONObject> filteredIssues = filterServiceHealthIssuesInJSONArray(serviceObject.optJSONArray("issues"));
						for (JSONObject issue: filteredIssues) {
							// Only the MS365 monitor type builds parent-style issue keys, which
							// carry the service ID so that issues from different services stay
							// distinct.
							String issueRowValue = getConfFormattedDataForIssue(issue, "MS365".equals(monitorType), serviceObject.optString("id"));
							if (StringUtils.isNotBlank(issueRowValue)) {
								serviceIssues.append(issueRowValue);
							}
						}
					}
				}
				else {
					AMLog.info(OFFICE365_UTIL+"getServiceHealthDataFromAPI()::"+monitorType+"::Empty value from 'value' field in service health response.");
				}	
			}
			else {
				AMLog.info(OFFICE365_UTIL+"getServiceHealthDataFromAPI()::"+monitorType+"::Empty response from API for service health.");
			}
		} 
		catch (Exception e) {
			AMLog.debug(OFFICE365_UTIL+"getServiceHealthDataFromAPI()::"+monitorType+"::Error in parsing service health service data::Error="+e.getMessage()+"::Response="+response);
			e.printStackTrace();
		}
		
		serviceIssues.append("<--table "+monitorType+" Services Issues ends-->").append("\n");
		toReturn.append("<--table "+monitorType+" Services ends-->").append("\n");
		toReturn.append(serviceIssues);
		
		return toReturn.toString();
	}

	/**
	 * Row "id\t|service\t|status". A null object or a blank id gives an empty string; a blank name
	 * or status shows as "N.D".
	 */
	private String getConfFormattedDataForService(JSONObject serviceObject)
	{
		String serviceName = null;
		String serviceStatus = null;
		String serviceID = null;
		StringBuilder toReturn = new StringBuilder();	
		
		try {
			if (serviceObject!=null) {
				serviceID = serviceObject.optString("id");
				serviceName = serviceObject.optString("service");
				serviceStatus =serviceObject.optString("status");
			}
			if (StringUtils.isNotBlank(serviceID)) {
				toReturn.append(serviceID).append("\t|")
				.append(returnNoDataIfApplicable(serviceName)).append("\t|")
				.append(returnNoDataIfApplicable(serviceStatus)).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return toReturn.toString();
	}

	/**
	 * Uses a fresh joiner, so any error messages collected by the full overload are discarded.
	 */
	public String getResponseTimeForEndpoints(String monitorType, List<Endpoint> endpoints) {
		return getResponseTimeForEndpoints(monitorType, endpoints, new StringJoiner("<br>"));
	}

	/**
	 * Builds the endpoint table. For MSTeams the EndpointString column is left out, and
	 * getCONFResponseStringForEndpoint drops the same column, so header and rows stay aligned. The
	 * marker has no space before "Endpoints": "MSTeams" gives "<--table MSTeamsEndpoints
	 * starts-->". An empty list adds an error and leaves the table empty.
	 */
	public String getResponseTimeForEndpoints(String monitorType, List<Endpoint> endpoints, StringJoiner errorMsg) {
		
		StringBuilder toReturn= new StringBuilder();
		toReturn.append("<--table "+monitorType+"Endpoints starts-->").append("\n");
		if (!("MSTeams".equals(monitorType))) {
			toReturn.append("EndpointString\t|");
		}
		toReturn.append("Endpoint\t|Port\t|Status\t|Reason\t|ResponseTime").append("\n");
		
		try
		{
			if(endpoints.isEmpty()) {
				errorMsg.add(FormatUtil.getString("am.ms365.endpoints.empty"));
				AMLog.debug(OFFICE365_UTIL+"getResponseTimeForEndpoints()::Endpoints list is empty for the monitor type::"+monitorType);
			}
			else
			{
				// Each endpoint becomes its own task, and the tasks are handed to the executor
				// together. The row strings it returns are appended as the table body.
				List<Callable<String>> taskList = new ArrayList<Callable<String>>();
				for(final Endpoint endpoint: endpoints)
				{
					try
					{
						Callable<String> endpointCallable = new Callable<String>()
						{
							@Override
							public String call() throws Exception
							{
								// monitorType is read inside the task to decide whether the row
								// includes the EndpointString column.
								return getCONFResponseStringForEndpoint(endpoint, monitorType);
							}
						};
						taskList.add(endpointCallable);	
					}
					catch (Exception e)
					{
						AMLog.debug("Unable to get endpoint details for "+monitorType+"::Error="+e.getMessage());
						e.printStackTrace();
					}
				}
				toReturn.append(CloudUtility.getInstance().invokeAndCloseExecutorService(taskList, 5, 30, TimeUnit.SECONDS));
			}
		}
		catch (Exception e) {
			AMLog.debug(OFFICE365_UTIL+"getResponseTimeForEndpoints()::Exception occurred while fetching response for endpoints for the monitor type::"+monitorType+"::Message::"+e.getMessage());
			e.printStackTrace();
		}
		
		toReturn.append("<--table "+monitorType+"Endpoints ends-->").append("\n");
		return toReturn.toString();
	}
	
	public String getCONFResponseStringForEndpoint(Endpoint endpoint, String monitorType) {
		
		StringBuilder builder = new StringBuilder();
		String[] response = getURLResponseTimeForEndpoint(endpoint.getHost(), endpoint.getPort());
		
		String urlString = endpoint.getPort()==443 && !Office365Constants.portCheckEndpoints.contains(endpoint.getHost())? "https://"+endpoint.getHost() : endpoint.getHost();
		
		if (!("MSTeams".equals(monitorType))) {
			builder.append(urlString).append(":").append(endpoint.getPort()).append("\t|");
		}
		
		builder
		.append(urlString)
		.append("\t|")
		.append(endpoint.getPort())
		.append("\t|")
		.append(returnNoDataIfApplicable(response[1]))
		.append("\t|")
		.append(returnNoDataIfApplicable(response[2]))
		.append("\t|")
		.append(returnNoDataIfApplicable(response[0]))
		.append("\n");
		
		return builder.toString();
	}

	
	/**
	 * Maps data-collection method names to the localized UI group labels used in error messages.
	 * The map is filled through an anonymous HashMap subclass, and the labels are resolved by
	 * FormatUtil once, when the class is initialized.
	 */
	public static Map<String, String> methodAndUIGroups = new HashMap<String, String>() {
		{
			put("getServiceUserCounts",
					FormatUtil.getString("am.ms365.users.chart") + ", " + FormatUtil.getString("am.ms365.service.users.details"));
			put("getOffice365ActivationDetails", FormatUtil.getString("am.ms365.device.activation.details"));
			put("getSubscribedLicenseDetails", FormatUtil.getString("am.webclient.office365.group.licensedetails"));
			put("getUserCounts", FormatUtil.getString("am.ms365.service.users.details"));
			put("getSubscriptionActivationUsers", FormatUtil.getString("am.ms365.usagestats.subscriptions.activation.details"));
			put("getActiveApplicationUsers", FormatUtil.getString("am.ms365.usagestats.active.application.users"));
			put("getActiveApplicationUsersAcrossPlatforms", FormatUtil.getString("am.ms365.usagestats.active.application.users.across.platforms"));
			put("getGroupsUsersDetails", FormatUtil.getString("am.ms365.usagestats.groups.details"));

			//Exchange Online
			put("getMailBoxUsageDetails", FormatUtil.getString("am.webclient.exchange.table.majormailboxes") + ", " + FormatUtil.getString("am.webclient.exchange.table.topinactivemailboxes"));
			put("getUserMailboxCountDetails", FormatUtil.getString("am.exchange.online.usagestats.user.mailbox.details"));
			put("getUserMailboxesCountForEachQuotaCategory", FormatUtil.getString("am.exchange.online.usagestats.user.mailbox.quota.category"));
			put("getUserMailboxStorageUsed", FormatUtil.getString("am.exchange.online.usagestats.mailbox.storage.usage"));
			put("getEmailActivityCounts", FormatUtil.getString("am.exchange.online.usagestats.email.activities.count"));
			put("getUserCountsForActivity", FormatUtil.getString("am.exchange.online.usagestats.users.email.activities"));
			
			//Sharepoint online
			put("getSiteDetailsViaGraphAPI", FormatUtil.getString("am.webclient.office365.table.spsites.details"));
			
			
			put("getUniqueLicensedUsersOfFiles", FormatUtil.getString("am.sharepoint.online.usagestats.unique.files.activity.type"));
			put("getActiveUsersOfFiles", FormatUtil.getString("am.sharepoint.online.usagestats.active.users.activity.type"));
			put("getFileUsageCounts", FormatUtil.getString("am.sharepoint.online.usagestats.files.usage"));
			put("getSitesUsageCounts", FormatUtil.getString("am.sharepoint.online.usagestats.sites.usage"));
			put("getSitesStorageUsage", FormatUtil.getString("am.sharepoint.online.usagestats.sites.storage.usage"));	
			
			//MS Teams
			put("getTeamsCount", FormatUtil.getString("am.ms365.teams.total.teams.count"));
			put("getTeamsUserActivityCounts", FormatUtil.getString("am.webclient.msteams.group.ActivityCountPerActivityType"));
			put("getTeamsUserActivityUserCounts", FormatUtil.getString("am.webclient.msteams.group.UsersCountPerActivityType"));
			put("getMonthlyTeamsActivityUsersCount", FormatUtil.getString("am.webclient.msteams.group.MonthlyUserPerDeviceType"));
			put("getTeamsDeviceUsersCount", FormatUtil.getString("am.webclient.msteams.group.DailyUserPerDeviceType"));
			
		}
	};
	
	
	/**
	 * Clears both fields only when "error" is set; an "errorResponse" on its own is left in place.
	 */
	public void resetAPIPropsErrorFields(Properties apiProps) {
		if(apiProps!=null && (apiProps.getProperty("error")!=null)) {
			apiProps.remove("error"); 
			apiProps.remove("errorResponse"); 
		}
	}
	
	
	/**
	 * Returns output unchanged; its work is the side effect. A "Forbidden URL." error adds the
	 * Graph permission the named method needs to accessDeniedList, one entry per failing call, so
	 * a permission can appear more than once. Other errors go into errorMsg, labeled from
	 * methodAndUIGroups when the method is listed there. The error fields are cleared afterwards.
	 */
	public String getOutputOrSetErrorFromResponse(String output, Properties apiProps,String methodName, String resId, StringJoiner errorMsg, List<String> accessDeniedList ) {
		
		if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {
			if ("Forbidden URL.".equals(apiProps.getProperty("error"))) {
				if ("getServiceUserCounts".equals(methodName) || "getOffice365ActivationDetails".equals(methodName) || "getMailBoxUsageDetails".equals(methodName) || "getSiteDetailsViaGraphAPI".equals(methodName) || "getTeamsUserActivityCounts".equals(methodName) || "getUserMailboxCountDetails".equals(methodName) || "getUniqueLicensedUsersOfFiles".equals(methodName))
				{
					accessDeniedList.add("Reports.Read.All");
				}
				else if ("getSubscribedLicenseDetails".equals(methodName))
				{
					accessDeniedList.add("Organization.Read.All");
				}
				else if ("getUserCounts".equals(methodName)) {
					accessDeniedList.add("User.Read.All");
				}
				else if ("getTeamsCount".equalsIgnoreCase(methodName) || "getTeamsAndChannelDetails".equals(methodName))
				{
					accessDeniedList.add("Team.ReadBasic.All");
				}
				else {
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[] {methodAndUIGroups.get(methodName),apiProps.getProperty("error")}));
					AMLog.debug(OFFICE365_UTIL+"RESOURCEID::"+ resId +"::getOutputOrSetErrorFromResponse()::"+methodName+"()::Error response::"+apiProps.getProperty("error"));
				}
			}
			else {
				if (methodAndUIGroups.containsKey(methodName)) 
				{
					errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix",new String[] {methodAndUIGroups.get(methodName),apiProps.getProperty("error")}));
				}
				else 
				{
					errorMsg.add(apiProps.getProperty("error"));
				}
				AMLog.info(OFFICE365_UTIL+"RESOURCEID::"+ resId + "::getOutputOrSetErrorFromResponse()::"+methodName+"()::Error response::"+apiProps.getProperty("errorResponse")+"::Error="+apiProps.getProperty("error"));
				
			}
			resetAPIPropsErrorFields(apiProps);
		}
		return output;
	}
	
	
	/**
	 * Turns "no value" into "N.D": -1 as Integer or Long, blank Strings, null, and any other type.
	 * For example 0 stays 0, -1L becomes "N.D", "-1" stays "-1", and a Double 1.5 becomes "N.D".
	 */
	public Object returnNoDataIfApplicable(Object object) {
		
		//Integer
		if (object instanceof Integer && ((int)object)!=-1) {
			return object;
		}
		//Long
		else if (object instanceof Long && ((long)object)!=-1) {
			return object;
		}
		//String
		else if (object instanceof String && StringUtils.isNotBlank((String) object)) {
			return object;
		}
		else {
			return "N.D";
		}
	}
	
	/**
	 * For each numeric child ID it looks up the monitor type and skips MicrosoftTeams. It writes
	 * "False" for types named in powerShellServices, a substring match, and propValue for the
	 * rest. Non-numeric IDs are logged and skipped. An exception ends the loop, so the remaining
	 * children are not updated.
	 */
	public static void updateArgForChildMonitors(Vector<String> childIDsVector,String propName, String propValue,String powerShellServices) {
		try {
			for(String childResourceID: childIDsVector) {
					
				Long childID = AMSecurityUtil.parseLong(childResourceID, false);
				if(childID!=null) {
					String monitorType = DBUtil.getMonitorTypeforResourceID(childID.intValue()); 
					
					if (!"MicrosoftTeams".equals(monitorType)) {
						if (StringUtils.isBlank(powerShellServices) || !powerShellServices.contains(monitorType))
						{
							NewMonitorUtil.updateAMArgumentsTable(monitorType, propName, propValue, childID);
						}
						else {
							NewMonitorUtil.updateAMArgumentsTable(monitorType,propName,"False",childID);
						}
					}
				}
				else {
					AMLog.debug(OFFICE365_UTIL+"updateArgForChildMonitors()::"+childResourceID+"::got null for child IDs.");
				}
			}
		}
		catch (Exception e) {
			AMLog.debug(OFFICE365_UTIL+"updateArgForChildMonitors()::Unable to update args for child IDs::Message="+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the CSV file line by line. A line whose first field contains "starts" opens a block,
	 * and each following "host,port" line becomes an Endpoint until a first field contains "ends".
	 * Rows whose first field is blank or starts with "#" are skipped. The block tag selects which
	 * Office365Constants list receives the endpoints through addAll, so a second call appends
	 * again; a tag matching no branch discards its block.
	 */
	public static void parseEndpointsFromCSV(AMFolders ms365ConfigFolder, String csvFileName) {
		
		try {
			List<String> records = FileUtils.readLines(AMSecurityUtil.getSecureFile(ms365ConfigFolder, csvFileName));
			if (records!=null) {
				String[] record = null;
				for (int i=0; i< records.size();i++) {
					record = records.get(i).split(",");
					
					List<Endpoint> temp = new ArrayList<>();
					
					if (StringUtils.isNotBlank(record[0]) && record[0].contains("starts")) {
						try
						{
							String monitorType = record[0];
							// Moves past the start marker. The outer loop's increment later steps
							// past the "ends" line.
							i=i+1;
							record = records.get(i).split(",");
							StringJoiner errorLines = new StringJoiner(",");
							while(!record[0].contains("ends")){
		
								try {
									if (StringUtils.isNotBlank(record[0]) && !record[0].startsWith("#")) {
										// A line with only one field throws an index exception,
										// and a port that isn't an integer throws on parse. Both
										// are caught below and recorded as error lines.
										if(StringUtils.isNotBlank(record[0]) && StringUtils.isNotBlank(record[1])) {
											//If both host and port are not blank.
											temp.add(new Endpoint(record[0].trim(), Integer.parseInt(record[1].trim())));
										}
										else {
											// i+1 is the 1-based line number in the file: list
											// index 4 is reported as line "5".
											errorLines.add(String.valueOf(i+1));
											AMLog.debug(OFFICE365_UTIL+"parseEndpointsFromCSV()::Unable to read host and port from line::"+records.get(i));
										}
									}
								} catch (Exception e) {
									errorLines.add(String.valueOf(i+1));
									e.printStackTrace();
									AMLog.debug(OFFICE365_UTIL+"parseEndpointsFromCSV()::Exception in parsing row::"+records.get(i)+"::Message="+e.getMessage());
								}
								
								i=i+1;
								record = records.get(i).split(",");
							}
							
							
							if (temp!=null && temp.size()>100) {
								// Keeps the first 100 endpoints of a block, so 130 valid rows give
								// 100.
								temp = temp.subList(0, 100);
							}
							
							if (monitorType.contains("Microsoft365")) {
								Office365Constants.endpointsParsingErrorLineNumbers.put("Office365", errorLines.toString());
								Office365Constants.office365Endpoints.addAll(temp);
							}
							else if (monitorType.contains("ExchangeOnline")) {
								Office365Constants.endpointsParsingErrorLineNumbers.put("ExchangeOnline", errorLines.toString());
								Office365Constants.exchangeOnlineEndpoints.addAll(temp);
							}
							else if(monitorType.contains("SharePointOnline")) {
								Office365Constants.endpointsParsingErrorLineNumbers.put("SharepointOnline", errorLines.toString());
								Office365Constants.sharepointOnlineEndpoints.addAll(temp);
							}
							else if(monitorType.contains("MicrosoftTeams")) {
								Office365Constants.endpointsParsingErrorLineNumbers.put("MicrosoftTeams", errorLines.toString());
								Office365Constants.msteamsEndpoints.addAll(temp);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							AMLog.debug(OFFICE365_UTIL+"parseEndpointsFromCSV()::Exception in record::"+records.get(i)+"::Message="+e.getMessage());
						}
						// Runs after addAll has copied the endpoints into the constants lists, so
						// clearing temp removes nothing from them.
						temp.clear();
					}
				}
			}
			else {
				AMLog.debug(OFFICE365_UTIL+"parseEndpointsFromCSV()::Null value while reading CSV file.");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(OFFICE365_UTIL+"parseEndpointsFromCSV()::Exception in parsing endpoint CSV::Message="+e.getMessage());
		}
	}
	
	/**
	 * Returns the later of date and the report's refresh date. A null date gives the parsed date,
	 * while a blank or unparseable refresh date leaves date as it was, so it can track the newest
	 * refresh date across several reports.
	 */
	static public LocalDate getRecentDate(LocalDate date, CloudCSVUtil csvUtil) {
		try {
			// The header name starts with the Unicode byte order mark, because the first column of
			// a file that begins with one carries it in its name.
			String reportDate = csvUtil.getFirstValueForColumn("\ufeffReport Refresh Date");
			if (StringUtils.isNotBlank(reportDate)) {
				LocalDate newDate = LocalDate.parse(reportDate,DATEFORMATTER);
				if (date==null || newDate.isAfter(date)) {
					return newDate;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(OFFICE365_UTIL+"getRecentDate()::Exception in getting date::"+date+"::Message="+e.getMessage());
		}
		return date;
	}
	
	/**
	 * metricsMap maps CSV column headers to output metric names and emits "name=value" lines from
	 * the first record. A missing column or a blank cell gives "N.D", and a missing header or
	 * record gives "N.D" for every metric. Keys are trimmed before lookup; header entries are not.
	 * For example {"Active Users":"ActiveUsers"} with the cell "42" gives "ActiveUsers=42".
	 */
	public String returnConfFormattedScalarValuesForMetrics(CloudCSVUtil csvUtil, HashMap<String, String> metricsMap) {
		
		StringBuilder toReturn = new StringBuilder();
		
		try {
			List<String> header = csvUtil.getHeaderList();
			String[] record = csvUtil.getFirstRowFromRecordsAndDeleteRecords(true);
			
			if (header!=null  && header.size()>0 && record!=null) {
				// Lines come out in HashMap iteration order, not in the order the metrics were put
				// in.
				for (Map.Entry<String,String> entry: metricsMap.entrySet()) {
					int metricIndex = header.indexOf(entry.getKey().trim());
					if (metricIndex!=-1) {
						String metricValue = record[metricIndex];
						toReturn.append(entry.getValue()).append("=").append(returnNoDataIfApplicable(metricValue)).append("\n");
					}
					else {
						toReturn.append(entry.getValue()).append("=").append("N.D").append("\n");
					}
				}
			}
			else {
				for (Map.Entry<String,String> entry: metricsMap.entrySet()) {
					toReturn.append(entry.getValue()).append("=").append("N.D").append("\n");
				}
				AMLog.debug(OFFICE365_UTIL+"returnConfFormattedScalarValuesForMetrics()::Headers or record is empty::Header"+header+"::record"+record+"::So sending default values.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(OFFICE365_UTIL+"returnConfFormattedScalarValuesForMetrics()::Exception in setting scalar values::Message="+e.getMessage());
		}
		
		return toReturn.toString();
	}
}
