package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesUtil implements CloudInstanceAction {
	
	/**
	 * Returns "authentication" set to "passed" or "failed". On failure "error" holds a localized
	 * message, and request flags and error details are kept in the same Properties.
	 */
	public static Properties DcCheckAuthentication(Properties monitorProps, String monitorType) {
    	Properties authresult = new Properties();
    	String errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.connectivity.authfailed");
    	String resourceID = monitorProps.getProperty("resourceid");
        
    	try {
    		long providerId = -1;
        	String discoveryMode = monitorProps.getProperty("DiscoveryMode");
        	String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(monitorProps));
        	
        	boolean isOAuthMode = ((discoveryMode != null) && "AzureOAuth".equalsIgnoreCase(discoveryMode));
			if (isOAuthMode) {
	        	// OAuthVal must hold a numeric string. Outside OAuth mode providerId stays -1.
	        	providerId = Long.valueOf((String) monitorProps.get("OAuthVal"));
	        } else {
        		authresult = AzureResourcesUtil.getAccessTokenProps(resourceID, monitorType, monitorProps);//No I18N
        	}
	        
	        authresult.put("toCheckResponseIfError", true); //No I18N	        
	        authresult.put("urlRetry", checkIfRetryEnabled(monitorProps)); // No I18N	        
	        authresult.put("isResponseHeadersEnabled", true); //No I18N		        
	        authresult.put("isOAuthMode", isOAuthMode); //No I18N	        
	        authresult.put("providerId", providerId); //No I18N

	        AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Initiated. isOAuthMode="+isOAuthMode); //No I18N
	        
	        // In OAuth mode authresult starts empty, so this branch is always taken. Only the
	        // non-OAuth token step can set invalidAccessToken.
	        if(StringUtils.isBlank(authresult.getProperty("invalidAccessToken"))) { //No I18N
	        	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	        	proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
	        	
	        	AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::For Non_OAuth mode, access token is generated successfully."); //No I18N
				// The placeholder is replaced with the configured subscription. For example,
				// SubscriptionID "abc" gives "/subscriptions/abc?api-version=2019-11-01".
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", monitorProps.getProperty("SubscriptionID")), isOAuthMode, providerId, proxyChecks, null,false,authresult, true);
	            // On an empty response, the error text is built only if the request recorded
	            // "error" or "errorResponse". Otherwise the default auth-failed message is kept.
	            if(!StringUtils.isNotBlank(response)) {
	            	if(StringUtils.isNotBlank(authresult.getProperty("error")) || StringUtils.isNotBlank(authresult.getProperty("errorResponse")) ) {
	            		errorMsg = AzureResourcesUtil.setAPIErrorMessage(authresult, Long.parseLong(resourceID),"","",monitorProps.getProperty("SubscriptionID"),"", monitorType);
	            		errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed",new String[]{errorMsg});
	            		AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error getting '/subscription' API response::Error - "+errorMsg); //No I18N
	            	}	            	
	            } else {	            	
	            	// The full response body is logged only when the log level is 4.
	            	if(AMLog.getLogLevel() == 4) {
	            		AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::Valid response received for '/subscription' API. Response::"+response); //No I18N
	            	}
	            	
	            	JSONObject jsonObject = new JSONObject(response);
					String subscriptionId = jsonObject.optString("subscriptionId");
					String tenantId = jsonObject.optString("tenantId");
					
					// Authentication passes only when both the tenant ID and the subscription ID
					// returned by Azure match the configured values, ignoring case. A missing
					// TenantID property throws here and ends in "failed".
					if(monitorProps.getProperty("TenantID").equalsIgnoreCase(tenantId) && monitorProps.getProperty("SubscriptionID").equalsIgnoreCase(subscriptionId)) {
						authresult.setProperty("authentication", "passed"); // No I18N
						return authresult;
					}
	            }
	        } else {
	        	errorMsg = authresult.getProperty("invalidAccessToken"); //No I18N
	        	AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error generating access token::Error - "+errorMsg); //No I18N
	        }
        } catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error generating access token::Error - "+e.getMessage()); //No I18N
		}
        
        authresult.setProperty("authentication", "failed"); // No I18N
        authresult.setProperty("error", errorMsg); // No I18N
        return authresult;
	}
   
    /**
     * Parses command-line account output in either key:value lines or a tabular layout. Returns
     * SubscriptionID, TenantID and ClientID as found.
     */
    public static HashMap<String, String> getAzureSubscriptionDetails(String output, String subscriptionID, String azureOrgUseremail,long resourceId)
    {
        HashMap<String, String> azureDetails = new HashMap<String, String>();
        try {
            String[]  outputArray = output.split("\\r?\\n");

            Boolean clientIDFound = false;
            Boolean tenantIDFound = false;
            Boolean subIDfound = false;
            boolean newVersionFormat = false;

            for (String line: outputArray) {
                // Stops at the start of the next line once tenant, client and subscription IDs
                // have all been found.
                if (tenantIDFound && clientIDFound && subIDfound) {
                    break;
                }

                if(!newVersionFormat && !subIDfound && line.toLowerCase().indexOf("subscriptionid") != -1){
                    // Takes everything after the first colon, trimmed. A line without a colon
                    // yields the whole line.
                    String subID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("SubscriptionID", subID);
                    subIDfound = true;
                }

                // A line holding "tenantid" together with "subscriptionname" or "environment" is
                // taken as a table header. From then on the key:value parsing of tenant and
                // subscription stops, and values come from the user's row instead.
                if(!newVersionFormat && !tenantIDFound && line.toLowerCase().indexOf("tenantid") != -1) {
                    if(line.toLowerCase().indexOf("subscriptionname") != -1 || line.toLowerCase().indexOf("environment") != -1) { //No I18N

                        newVersionFormat = true;
                    }
                    if (!newVersionFormat) {
                        String tenantID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                        azureDetails.put("TenantID", tenantID);
                        tenantIDFound = true;
                    }
                }

                // The application ID is read from key:value lines in both formats.
                if (!clientIDFound && line.toLowerCase().indexOf("applicationid") != -1) {
                    String clientID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("ClientID", clientID);
                    clientIDFound = true;
                }

                // In the tabular format, the row containing the user email supplies the tenant.
                // The first whitespace-separated token that parses as a UUID is stored in
                // UUID.toString() form. The subscription ID comes from the argument, not the
                // output.
                if (newVersionFormat && line.toLowerCase().indexOf(azureOrgUseremail.toLowerCase()) != -1) {
                	String[] inLinevalues = line.split("\\s+");
                	for (String inLine : inLinevalues) 
                	{
                		String tenantID = "";
						try {
							UUID gfg = UUID.fromString(inLine);
							tenantID = gfg.toString();
						} catch (IllegalArgumentException ie) {
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getAzureSubscriptionDetails()::SubscriptionID::"+subscriptionID+"::Error parsing::Error - "+ie.getMessage()); //No I18N
							continue;
						} catch (Exception e) {
							e.printStackTrace();
						}
						
                        azureDetails.put("TenantID", tenantID);
                        
                        azureDetails.put("SubscriptionID", subscriptionID);
                        tenantIDFound = true;
                        subIDfound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty or unparsable output returns an empty map. Any exception returns what was
        // collected before it.
        return azureDetails;
    }
    
  	/**
  	 * Returns the Hashtable in a readable format as StringBuffer object.
  	 * 
  	 * @param metrics
  	 *            java.util.Hashtable
  	 * @return Stringbuffer
  	 */
  	public static StringBuffer hashToString(Hashtable metrics) {
		StringBuffer output = new StringBuffer();
		try {
			if (metrics != null) {
				Set<String> confKeys = metrics.keySet();
				// Keys are cast to String, so a non-String key stops the loop and the partial text
				// is returned. Order follows Hashtable iteration, not insertion.
				for (String key : confKeys) {
					output.append(key).append("=").append(metrics.get(key)).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
  	
  	/**
  	 * Validates the OAuth credentials for Azure Management APIs
  	 * 
  	 * @param providerID
  	 * @param resourceId (0L if not applicable or for discovery of new monitors)
  	 * @return String: "Valid Oauth provider details" if validated, else the error message about the invalid credentials
  	 */
  	public String validateOAuthDetails(long providerID, long resourceId, HashMap<String, String> clientCredentials, Properties monitorProps) {
  		String errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[]{""}); // No I18N
  		
  		StringBuilder invalidParams = new StringBuilder();
        JSONObject providerFormDetails = null;
        try {
        	providerFormDetails = OAuthProviderUtil.getOAuthProviderFormValues(providerID, "authCode");
            // All three fields are read with getString below. Without them the generic
            // invalid-parameters message is returned.
            if(providerFormDetails == null || providerFormDetails.length() <= 0 || !providerFormDetails.has("AuthUrl") || !providerFormDetails.has("TokenUri") || !providerFormDetails.has("AccTokenReqMethod")) { // No I18N
            	return errMsg;
            }

            String authURL = providerFormDetails.getString("AuthUrl"); // No I18N
            String tokenURL = providerFormDetails.getString("TokenUri"); // No I18N
            
            // ADAL -> Azure Active Directory Authentication Library
            // MSAL -> Microsoft Authentication Library
            boolean isADAL = isADALMode();
            
            String oAuth_TokenURIStart = getAzureOAuthTokenEndpoint(getAzureAccountType(monitorProps));
            
            String oAuth_TokenScopeParams = getAzureOAuthTokenScopeParams(getAzureAccountType(monitorProps));
            
            String oAuth_TokenRequestParams = getAzureOAuthTokenRequestParams(getAzureAccountType(monitorProps));
            
            String oAuth_AuthURIEnds = isADAL ? "/oauth2/authorize" : "/oauth2/v2.0/authorize"; // No I18N
            String oAuth_TokenURIEnds = isADAL ? "/oauth2/token" : "/oauth2/v2.0/token"; // No I18N

            String scope = providerFormDetails.has("Scope") ? providerFormDetails.getString("Scope") : null; // No I18N
            String tokenReqParams = providerFormDetails.has("AccTokenReqParams") ? providerFormDetails.getString("AccTokenReqParams") : null; // No I18N

            // With MSAL active, a provider still configured with v1 endpoints gets the migration
            // message instead of a field list. The v2.0 paths do not contain these substrings, so
            // they are not caught here.
            if(!isADAL && ( (StringUtils.isNotBlank(authURL) && authURL.contains("/oauth2/authorize")) || (StringUtils.isNotBlank(tokenURL) && tokenURL.contains("/oauth2/token")) )) { // No I18N
            	// ADAL mode is disabled but the provider still uses ADAL endpoints, so it has to be migrated to MSAL
            	errMsg = FormatUtil.getString("am.webclient.azure.discovery.oauth.msal.migration.info"); // No I18N
            	return errMsg;
            }
            
            // The authorize URL shares the token endpoint's host prefix, so both URLs are checked
            // against the same start and a mode-specific end.
            if(StringUtils.isBlank(authURL) || !authURL.startsWith(oAuth_TokenURIStart) || !authURL.endsWith(oAuth_AuthURIEnds)) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.authEndpointUrl")).append(",");
            }
            
            if(StringUtils.isBlank(tokenURL) || !tokenURL.startsWith(oAuth_TokenURIStart) || !tokenURL.endsWith(oAuth_TokenURIEnds)) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenEndpointUrl")).append(",");
            }
            
			if (!"2".equals(providerFormDetails.getString("AccTokenReqMethod"))) { //No I18N
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenReqMethod")).append(",");
			}
			
			// The stored parameters may be HTML-encoded, so both the raw and the decoded forms are
			// compared with the expected value. ADAL checks the token request body and MSAL checks
			// the scope.
			if(isADAL && (StringUtils.isBlank(tokenReqParams) || (!oAuth_TokenRequestParams.equals(tokenReqParams) && !oAuth_TokenRequestParams.equals(AMSecurityUtil.decodeHTML(tokenReqParams)) )) ) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.reqBody")).append(",");
			} else if (!isADAL && (StringUtils.isBlank(scope) || (!oAuth_TokenScopeParams.equals(scope) && !oAuth_TokenScopeParams.equals(AMSecurityUtil.decodeHTML(scope)) )) ) { // No I18N
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.scope")).append(",");
			}
			
			if(invalidParams.length() > 0) {
				// Drops the trailing comma left by the appends. For example, "Auth URL,Token URL,"
				// becomes "Auth URL,Token URL".
				errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[]{" - "+invalidParams.substring(0, (invalidParams.length()-1))}); // No I18N
				return errMsg;
			}
			
            // This string is a status token that performOAuthAuthentication matches with
            // contains(), as are "No refresh Token" and "Access Token expired". Changing any
            // literal breaks that caller. Later checks overwrite it.
            errMsg="Valid Oauth provider details"; // No I18N
            JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
            JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
            
            if(providerDetails != null && providerDetails.length()>0) {
            	if (!providerDetails.has("RefreshToken")) { //No I18N
	                errMsg="No refresh Token"; // No I18N
            		return errMsg;
            	} else if (StringUtils.isBlank(providerDetails.getString("RefreshToken"))) { //No I18N
	                errMsg="No refresh Token"; // No I18N
            		return errMsg;
            	}
            	
            	if(providerDetails.has("AccessTokenExp")) {
                    // The expiry is expected as a Timestamp object, not a string.
                    Timestamp expiryDate = (Timestamp)providerDetails.get("AccessTokenExp");
                    boolean accessTokenNotExpired = CloudUtility.validateAccessToken(expiryDate, resourceId);
                    if(!accessTokenNotExpired) {
                        errMsg="Access Token expired"; // No I18N
                        // refresh the expired access token of this provider
                        CloudUtility.refreshAccessToken(providerID, resourceId); 
                    }
            	}
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AzureResourcesUtil::ResID::"+resourceId+"::ProviderID::"+providerID+"::validateOAuthDetails()::Error validating OAuth credentials::Error - "+e.getMessage()); //No I18N
        }
        
        try {
        	// The expired token was refreshed above, so the expiry is read again. If the new token
        	// is valid, the status goes back to valid and client credentials are still handed out.
        	if(errMsg.contains("Access Token expired")) { // No I18N
        		JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
            	JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
            	
        		if(providerDetails != null && providerDetails.length()>0 && providerDetails.has("AccessTokenExp")) {
                    Timestamp expiryDate = (Timestamp)providerDetails.get("AccessTokenExp");
                    boolean accessTokenNotExpired = CloudUtility.validateAccessToken(expiryDate, resourceId);
                    if(accessTokenNotExpired) {
                        errMsg="Valid Oauth provider details"; // No I18N
                    }
            	}
            }
        	
        	// Credentials are copied only on success and when the caller passed a map. Blank ID or
        	// secret values are skipped.
        	if(errMsg.contains("Valid Oauth provider details") && clientCredentials != null) { //No I18N
        		if(providerFormDetails.has("ClientID") && StringUtils.isNotBlank(providerFormDetails.getString("ClientID"))) {
        			clientCredentials.put("ClientID", providerFormDetails.getString("ClientID")); //No I18N
        		}
        		if(providerFormDetails.has("ClientSecret") && StringUtils.isNotBlank(providerFormDetails.getString("ClientSecret"))) {
        			clientCredentials.put("ClientSecret", providerFormDetails.getString("ClientSecret")); //No I18N
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	AMLog.logCloudMonitorDebug("AzureResourcesUtil::ResID::"+resourceId+"::validateOAuthDetails()::Error - "+e.getMessage());//No I18N
        }
        return errMsg;
  	}
  	
  	
  	/**
  	 * Authenticates the subscription through the configured OAuth provider and collects the response headers
  	 * 
  	 * @param props
  	 */
  	public static Properties performOAuthAuthentication(Properties props) {
 		Properties authresult = new Properties();
         String authenticated = "failed";
         String errorMsg = null;
    	 long providerId = 0L;
    	 long resourceId = 0L;
         String subscriptionID = props.getProperty("SubscriptionID");
         String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(props));
         
         try {         	
         	// A missing or non-numeric OAuthVal ends in "failed" with the generic check-auth
         	// message.
         	providerId = Long.valueOf((String) props.get("OAuthVal"));
         			 
         	// resourceId stays 0 for a monitor not yet created.
         	if(StringUtils.isNotBlank(props.getProperty("resourceid"))) { //No I18N
         		resourceId = Long.parseLong(props.getProperty("resourceid")); //No I18N
         	}
           
         	// Validate the OAuth provider and collect its client credentials
         	HashMap<String, String> clientCredentials = new HashMap<String, String>();
         	String oauthStatus = getAzureResourcesUtil().validateOAuthDetails(providerId, resourceId, clientCredentials, props);
         	
	        if(oauthStatus.contains("Valid Oauth provider details")) {//No I18N
	        	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	        	proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
	        	authresult.put("urlRetry", checkIfRetryEnabled(props)); // No I18N
	        	authresult.put("isResponseHeadersEnabled", true); //No I18N
	        	String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", props.getProperty("SubscriptionID")), true, providerId, proxyChecks, null, false, authresult, true);
	            if(StringUtils.isNotBlank(response)) {
	            	JSONObject subscription = null;
	            	try {
	            		subscription = new JSONObject(response);
	              		
	              		//get subscription level tags and make it a string-json
	              		JSONObject subscriptionTagsJson = subscription.optJSONObject("tags"); // No I18N
	              		if(subscriptionTagsJson != null) {
	              			props.setProperty("azureSubscriptionTagsJson", subscriptionTagsJson.toString()); // No I18N
	              		}
	               
	              		boolean isTenantIdMissing = StringUtils.isBlank(props.getProperty("TenantID"));
	              		if(isTenantIdMissing && subscription.has("tenantId") && StringUtils.isNotBlank(subscription.getString("tenantId"))) { // No I18N
	            			// The tenant ID is stored trimmed and lowercased with the English
	            			// locale.
	            			String subscriptionTenantId = subscription.getString("tenantId").trim().toLowerCase(Locale.ENGLISH); // No I18N
	            			props.setProperty("TenantID", subscriptionTenantId);
	    					AMLog.logCloudMonitorInfo("AzureResourcesUtil::performOAuthAuthentication()::TenantID read from the subscription::ResID[" + resourceId + "]::SubscriptionID[" + subscriptionID + "]::TenantID["+subscriptionTenantId+"]"); // No I18N
	    					// The tenant ID is persisted only for an existing monitor. During
	    					// discovery resourceId stays 0, and only props is updated.
	    					if(resourceId > 0) {
	    						NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "TenantID", subscriptionTenantId, resourceId);
	    					}
	           			}//No I18N
	             
	              		// Apply the OAuth provider's client credentials when it has any
	              		if(!clientCredentials.isEmpty()) {
	                 
	              			//when client ID or secret is blank
	              			if(StringUtils.isBlank(props.getProperty("ClientID")) || (StringUtils.isBlank(props.getProperty("AppKey")) )) { //No I18N
	                     
	              				//then reset it from the client credentials
	              				if(clientCredentials.containsKey("ClientID") && StringUtils.isNotBlank(clientCredentials.get("ClientID"))) {
	              					props.setProperty("ClientID",clientCredentials.get("ClientID"));
	              				}
	                     
	              				if(clientCredentials.containsKey("ClientSecret") && StringUtils.isNotBlank(clientCredentials.get("ClientSecret"))) {
	              					props.setProperty("AppKey",clientCredentials.get("ClientSecret"));
	              				}
	              			} else if(resourceId > 0) {// for existing monitors, take over differing client ID and secret from the provider
	               
	              				// checks for a different client ID
	              				if(!props.getProperty("ClientID").equals(clientCredentials.get("ClientID"))) { // No I18N
	              					props.setProperty("ClientID", clientCredentials.get("ClientID"));
	              				}
	               
	              				// checks for a different client secret
	              				if(!props.getProperty("AppKey").equals(clientCredentials.get("ClientSecret"))) { // No I18N
	              					props.setProperty("AppKey", clientCredentials.get("ClientSecret"));
	              				}
	              			}
	              		}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		AMLog.logCloudMonitorDebug("AzureResourcesUtil::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error parsing subscription response::Error - "+e.getMessage()); //No I18N
	            	}
	              // Any non-blank subscription response counts as passed, even if parsing the
	              // tags, tenant or credentials above failed.
	              authenticated = "passed";
	            } else {
	              // The error recorded by the request is preferred, with a per-subscription
	              // message as the fallback.
	              errorMsg = authresult.getProperty("error");
	              if(StringUtils.isBlank(errorMsg)) {
	            	  errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed",new String[]{subscriptionID});
	              }
	            }
	          } else if (oauthStatus.contains("No refresh Token")) { // No I18N
	            errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token"); // No I18N
	          } else if (oauthStatus.contains("Access Token expired")) { // No I18N
	            errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired"); // No I18N
	          } else {
	            errorMsg = oauthStatus;
	          } 
         } catch (Exception e) {
        	 e.printStackTrace();
        	 AMLog.logCloudMonitorDebug("AzureResourcesUtil::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error performing authentication::Error - "+e.getMessage()); //No I18N
        	 errorMsg = FormatUtil.getString("am.webclient.ddb.check.auth") + e.getMessage(); //No I18N
         }
         
         authresult.setProperty("authentication", authenticated); // No I18N
         
         // The error is attached only on failure, and only when a message exists.
         if(!"passed".equalsIgnoreCase(authenticated) && errorMsg != null){ // No I18N
             authresult.setProperty("error", errorMsg); // No I18N
			 AMLog.logCloudMonitorDebug("AzureResourcesUtil::performOAuthAuthentication()::Authentication failed::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error - "+errorMsg); //No I18N
         }
         return authresult;
      }

	
}
