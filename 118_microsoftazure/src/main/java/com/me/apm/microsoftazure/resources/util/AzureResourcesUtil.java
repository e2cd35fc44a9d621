/*
 * Connects stored Azure monitor settings, held in Properties, to Azure's login and management
 * endpoints. getAccessToken runs a client-credentials token request, getAccessTokenProps turns the
 * token into a bearer header, and DcCheckAuthentication uses either that header or an OAuth
 * provider ID to fetch the subscription and compare its IDs with the configured ones.
 * validateOAuthDetails checks a stored OAuth provider and refreshes its token, and
 * performOAuthAuthentication builds on it to authenticate and copy client credentials into the
 * settings. Results pass back through Properties keys such as "authentication", "error" and
 * "RequestHeaders". Other methods parse command output, format Hashtables, read error JSON and
 * send start, stop or restart requests to virtual machines.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.microsoft.azure.AzureEnvironment;
import com.microsoft.azure.credentials.ApplicationTokenCredentials;
import com.microsoft.azure.management.Azure;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so instances carry no state; validateOAuthDetails and triggerVMAction are the
 * only instance methods, and every other method is static.
 */
public class AzureResourcesUtil implements CloudInstanceAction {
    /**
     * Returns a new instance on each call; since the class holds no state, any instance behaves
     * the same.
     */
    public static AzureResourcesUtil getAzureResourcesUtil() {
        return new AzureResourcesUtil();
    }
    
    /**
     * Returns -1 when "resourceid" is missing or not a valid long, because parseLong throws on
     * null or malformed text and that exception is swallowed; for example "abc" gives -1.
     */
    public static long parseResourceID(Properties props) {
        long resID = -1;
        try {
            resID = Long.parseLong(props.getProperty("resourceid"));
        } catch (Exception ex) {
        }
        return resID;
    }

    /**
     * Returns the text between the first occurrence of startPoint and the first occurrence of
     * endPoint, or null when startPoint is absent. endPoint is searched from the beginning of the
     * string, not from after startPoint. For example, input "a/b/c" with start "a/" and end "/c"
     * gives start 2 and end 3, which yields "b".
     */
    public static String getResourceName(String inputString, String startPoint, String endPoint) {
        String outputString = null;
        try {
            int startIndex = inputString.indexOf(startPoint);
            if (startIndex > -1) {
                int start = startIndex + startPoint.length();
                int end = inputString.indexOf(endPoint);
                // If endPoint is absent (end -1) or lies before start, substring throws and the
                // method returns null.
                outputString = inputString.substring(start, end);
            }
        } catch (Exception ex) {
        }
        return outputString;
    }
    
    /**
     * Returns Properties that hold exactly one of two keys: "invalidAccessToken" with a message,
     * or "RequestHeaders" with a bearer Authorization header ready to pass to
     * CloudUtility.getResponse.
     */
    public static Properties getAccessTokenProps(String resourceId,Properties props){
    	Properties accessTokenProps = new Properties();
    	// getAccessToken may write an "error" entry into props, which the next lines prefer over
    	// the generic localized message.
    	String accessToken = AzureResourcesUtil.getAccessToken(props, resourceId);
    	if(StringUtils.isBlank(accessToken)) {
    		String invalidAccessToken = props.getProperty("error");
    		if(StringUtils.isBlank(invalidAccessToken)){
    			invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
    		}
    		accessTokenProps.put("invalidAccessToken", invalidAccessToken);
    		AMLog.debug("AzureResourcesUtil::ResID::"+resourceId+"::getAccessTokenProps()::Unable to generate the access token with the given credentials.");
    	}
    	else {
    		HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            accessTokenProps.put("RequestHeaders", headers);
            AMLog.info("AzureResourcesUtil::ResID::"+resourceId+"::getAccessTokenProps()::Successfully obtained access token with the given credentials.");
    	}	
    	return accessTokenProps;
    }
    
    /**
     * Checks the credentials by fetching the configured subscription. In OAuth mode, authresult
     * starts empty, so the call goes out with the provider ID. Otherwise it carries the bearer
     * header from getAccessTokenProps. The check passes only when the response's tenantId and
     * subscriptionId both equal the configured TenantID and SubscriptionID. Every other outcome,
     * including exceptions such as a non-numeric OAuthVal, ends as "failed" with an "error"
     * message.
     */
    public static Properties DcCheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String errorMsg =  FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.connectivity.authfailed");
        String resourceID = props.getProperty("resourceid");
        try {
            long providerId = -1;
            String discoveryMode = props.getProperty("DiscoveryMode");
            // Mode comparison ignores case, so "azureoauth" also selects OAuth mode.
            boolean isOAuthMode = discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode);
            if (isOAuthMode) {
                providerId = Long.valueOf((String) props.get("OAuthVal"));
            }
            else{
            	authresult = AzureResourcesUtil.getAccessTokenProps(resourceID, props);
            }
            
            // These flags travel inside authresult, which is passed to getResponse as its request
            // properties, so they go out with the request headers.
            authresult.put("toCheckResponseIfError", true);
            authresult.put("isOAuthMode", isOAuthMode);
            authresult.put("providerId", providerId);
            AMLog.info("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::Initiated. isOAuthMode="+isOAuthMode);
            
            // In OAuth mode this key is never set, so OAuth always continues to the subscription
            // request.
            if(!StringUtils.isBlank(authresult.getProperty("invalidAccessToken"))){
            	errorMsg = authresult.getProperty("invalidAccessToken");
            	errorMsg = FormatUtil.getString("am.webclient.azure.common.checkAuth.invalidAccessToken", new String[] {errorMsg});
            	AMLog.debug("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::Error while generating access token with given credentials. Error="+errorMsg);
            }
            else{
            	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
            	proxyChecks.put( "management.azure.com", ProxyUtil.proxyCheck( "management.azure.com" ));
            	AMLog.debug("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::For Non_OAuth mode, access token is generated successfully.");
            	// A missing SubscriptionID makes replace throw NullPointerException, which the
            	// outer catch turns into a failed result.
            	String urlPath  = "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace( "##subscriptionId##", props.getProperty("SubscriptionID"));
            	
            	String response = CloudUtility.getResponse("management.azure.com", "G", urlPath, isOAuthMode, providerId,  proxyChecks, null, false, authresult);
            	if(StringUtils.isBlank(response)) {
            		// The failure reason is read from the same authresult object that was handed
            		// to getResponse.
            		errorMsg = authresult.getProperty("error");
            		AMLog.debug("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::Error while getting response for the '/subscription' API. Error="+errorMsg);
            	}
            	else{
            		AMLog.info("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::Valid response is obtained from the server for the '/subscription' API. Response="+response);
            		JSONObject jsonObject = new JSONObject(response);
               	 	String subscriptionId = jsonObject.getString("subscriptionId");
               	 	String tenantId = jsonObject.getString("tenantId");
  					// Both comparisons are exact and case-sensitive. A mismatch falls through to
  					// the failed result with the default authentication message, and a missing
  					// TenantID throws and is caught the same way.
  					if(props.getProperty("TenantID").equals(tenantId) && props.getProperty("SubscriptionID").equals(subscriptionId)) {
  						authresult.setProperty("authentication", "passed");
  						return authresult;
                    }

            	}
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AzureResourcesUtil::ResID::"+resourceID+"::DcCheckAuthentication()::Exception while generating access token. Exp=" + e.getMessage());
        }
        // Reached on every path that did not return early, which overwrites any "authentication"
        // value already present.
        authresult.setProperty("authentication", "failed");
        authresult.setProperty("error", errorMsg);
        
        return authresult;
    }

    /**
     * Pulls SubscriptionID, TenantID and ClientID out of command output in one of two layouts. The
     * first is "key : value" lines, where text after the first colon is trimmed; for example
     * "TenantId : abc" gives "abc". The second is a table, recognised when a line containing
     * "tenantid" also contains "subscriptionname" and "environment". In table form the tenant
     * comes from the row holding the user's e-mail, and the subscription is the subscriptionID
     * argument. Returns whatever was found, possibly an empty map, and swallows exceptions.
     */
    public static HashMap<String, String> getAzureSubscriptionDetails(String output, String subscriptionID, String azureOrgUseremail) {
        HashMap<String, String> azureDetails = new HashMap<String, String>();
        try {
            String[] outputArray = output.split("\\r?\\n");
            Boolean clientIDFound = false;
            Boolean tenantIDFound = false;
            Boolean subIDfound = false;
            boolean newVersionFormat = false;
            for (String line : outputArray) {
                // The all-found check runs before each line is processed, so the loop stops one
                // line after the last value is set; the same map is returned either way.
                if (tenantIDFound && clientIDFound && subIDfound) {
                    return azureDetails;
                }

                // Once table format is detected, key/value parsing of subscription and tenant
                // stops so table rows are not misread.
                if (!newVersionFormat && !subIDfound && line.toLowerCase().indexOf("subscriptionid") != -1) {
                    String subID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("SubscriptionID", subID);
                    subIDfound = true;
                }
                if (!newVersionFormat && !tenantIDFound && line.toLowerCase().indexOf("tenantid") != -1) {
                    // This header row only switches the format; it stores no tenant value itself.
                    if(line.toLowerCase().indexOf("subscriptionname") != -1 &&  line.toLowerCase().indexOf("environment") != -1) {
                        newVersionFormat = true;
                    }
                    else {
                        String tenantID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                        azureDetails.put("TenantID", tenantID);
                        tenantIDFound = true;
                    }
                    
                }
                // Application ID is parsed in both layouts, always from the text after the first
                // colon.
                if (!clientIDFound && line.toLowerCase().indexOf("applicationid") != -1) {
                    String clientID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("ClientID", clientID);
                    clientIDFound = true;
                }
                // Table format: the tenant ID is the first UUID on the row that contains the user's e-mail
                if(newVersionFormat && line.toLowerCase().indexOf(azureOrgUseremail.toLowerCase()) != -1 ) {
                    // Splits the row on whitespace runs and tries each token as a UUID in order.
                    String[] inLinevalues = line.split("\\s+");
                    for(String inLine : inLinevalues) {
                       // Reset for each token, so a failed parse never carries a value over to the
                       // next token.
                       String tenantID = "";
                        try {
                            UUID gfg = UUID.fromString(inLine); 
                            tenantID = gfg.toString();
                        }
                        catch(IllegalArgumentException ie) {
                            ie.printStackTrace();
                            //Not a UUID, try the next value
                            continue;
                        }
                        catch(Exception e) {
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
        return azureDetails;
    }

    
    /**
     * Returns null unless TenantID, ClientID and AppKey are all present. It also returns null when
     * building credentials or authenticating with the Azure SDK throws, and that case is logged
     * with the resource and subscription IDs.
     */
    public static Azure getAzureAuthenticationObject(Properties props) {
        if (props.getProperty("TenantID") != null) {
            if (props.getProperty("ClientID") != null) {
                if (props.getProperty("AppKey") != null) {
                    Azure azureObj = null;
                    try {
                        ApplicationTokenCredentials credentials = new ApplicationTokenCredentials(props.getProperty("ClientID"), props.getProperty("TenantID"), props.getProperty("AppKey"), AzureEnvironment.AZURE);
                        azureObj = Azure.authenticate(credentials).withSubscription(props.getProperty("SubscriptionID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.debug("AzureAuthentication :: getAzureAuthenticationObject :: Exception Occurred for RESOURCEID :: " + props.getProperty("resourceid") + " :: SUBSCRIPTIONID :: " + props.getProperty("SubscriptionID") + " :: " + e.getMessage());
                    }
                    return azureObj;
                }
            }
        }
        return null;
    }


    /**
     * Writes one "key=value" line per entry, in the Hashtable's enumeration order rather than
     * insertion order; the keys are iterated as Strings.
     */
    public static StringBuilder getConfFormattedOutput(Hashtable data) {
        StringBuilder toreturn = new StringBuilder();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            toreturn.append(key).append("=").append(data.get(key)).append("\n");
        }
        return toreturn;
    }
    
    /**
     * Same line format as getConfFormattedOutput, but it accepts null by returning an empty
     * buffer, and on an exception it returns whatever was appended so far.
     */
    public static StringBuffer hashToString(Hashtable metrics) {
        StringBuffer output = new StringBuffer();
        try {
            if (metrics != null) {
                Set<String> confKeys = metrics.keySet();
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
     * Returns a status string that callers test with contains: "Valid Oauth provider details", "No
     * refresh Token", "Access Token expired", or a localized invalid-parameters message. It checks
     * the provider's stored form values against Microsoft login endpoints and the management
     * resource body. It then requires a non-blank refresh token and, if the access token has
     * expired, triggers a refresh and re-checks the expiry. Only on a valid result does it copy
     * ClientID and ClientSecret into clientCredentials.
     */
    public String validateOAuthDetails(final long providerID, final long resourceId, HashMap<String, String> clientCredentials) {
        // Default message with an empty detail part; it is returned when the form values are
        // missing or unreadable.
        String errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[] {
            ""
        });
        StringBuilder invalidParams = new StringBuilder();
        JSONObject providerFormDetails = null;
        try {
            providerFormDetails = OAuthProviderUtil.getOAuthProviderFormValues(providerID, "authCode");
            // AuthUrl is not part of this presence check, so an absent AuthUrl makes getString
            // throw, and the result stays this default message.
            if (providerFormDetails == null || providerFormDetails.length() <= 0 || !providerFormDetails.has("TokenUri") || !providerFormDetails.has("AccTokenReqMethod") || !providerFormDetails.has("AccTokenReqParams")) {
                return errMsg;
            }

            if (StringUtils.isBlank(providerFormDetails.getString("AuthUrl")) || !providerFormDetails.getString("AuthUrl").startsWith("https://login.microsoftonline.com/") || !providerFormDetails.getString("AuthUrl").endsWith("/oauth2/authorize")) {
                invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.authEndpointUrl")).append(",");
            }
            if (StringUtils.isBlank(providerFormDetails.getString("TokenUri")) || !providerFormDetails.getString("TokenUri").startsWith("https://login.microsoftonline.com/") || !providerFormDetails.getString("TokenUri").endsWith("/oauth2/token")) {
                invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenEndpointUrl")).append(",");
            }
            // The token request method must be exactly the string "2"; any other stored value
            // marks it invalid.
            if (!"2".equals(providerFormDetails.getString("AccTokenReqMethod"))) {
                invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenReqMethod")).append(",");
            }
            // The request body is accepted either as stored or after HTML decoding, so an
            // entity-escaped copy of the same JSON also passes.
            if (!"{\"resource\":\"https://management.azure.com/\"}".equals(providerFormDetails.getString("AccTokenReqParams")) && !"{\"resource\":\"https://management.azure.com/\"}".equals(AMSecurityUtil.decodeHTML(providerFormDetails.getString("AccTokenReqParams")))) {
                invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.reqBody")).append(",");
            }

            // The trailing comma is dropped; for example "Auth URL,Token URL," becomes " - Auth
            // URL,Token URL".
            if (invalidParams.length() > 0) {
                errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[] {
                    " - " + invalidParams.substring(0, invalidParams.length() - 1)
                });
                return errMsg;
            }
            //This means, a valid OAuth provider is chosen.
            errMsg = "Valid Oauth provider details";
        	JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
        	// Only the first provider entry is examined.
        	JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
        	if (providerDetails != null && providerDetails.length() > 0) {
            if(!providerDetails.has("RefreshToken")){
        		errMsg = "No refresh Token";
        		return errMsg;
        	}
        	else{
        		if(StringUtils.isBlank(providerDetails.getString("RefreshToken"))){
        			errMsg = "No refresh Token";
        			return errMsg;
        		}
        		if(providerDetails.has("AccessTokenExp")){
        			Timestamp expiryDate=(Timestamp)(Timestamp)providerDetails.get("AccessTokenExp");
        			// An expired token sets the status to expired and asks for a refresh; the
        			// second try block decides whether the refresh worked.
        			if (!CloudUtility.validateAccessToken(expiryDate, resourceId)) {
        				errMsg = "Access Token expired";
        				CloudUtility.refreshAccessToken(providerID, resourceId);
        			}
        		}
        	}
        	}
        }
        
        catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AzureResourcesUtil[Resource ID :: " + resourceId + "]::Azure[Provider ID :: " + providerID + "]::validateOAuthDetails()::Error while validating OAuth credentials::Reason::" + e.getMessage());
        }
        
        try{
        	//Check whether the access token has been refreshed now
          if(errMsg.contains("Access Token expired")){
          	JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
      		JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
			if (providerDetails != null && providerDetails.length() > 0) {
				if(providerDetails.has("AccessTokenExp")){
					Timestamp expiryDate=(Timestamp)(Timestamp)providerDetails.get("AccessTokenExp");
					if (CloudUtility.validateAccessToken(expiryDate, resourceId)) {
						errMsg = "Valid Oauth provider details";
					}
				}
          	}
          }
          // Blank form values are skipped, so the caller's map keeps only non-blank credentials.
          if(errMsg.contains("Valid Oauth provider details")){
          	if(clientCredentials != null){
	      	        if (providerFormDetails.has("ClientID") && !StringUtils.isBlank(providerFormDetails.getString("ClientID"))) {
	      	        	clientCredentials.put("ClientID", providerFormDetails.getString("ClientID"));
	      	        }
	      	        if (providerFormDetails.has("ClientSecret") && !StringUtils.isBlank(providerFormDetails.getString("ClientSecret"))) {
						clientCredentials.put("ClientSecret", providerFormDetails.getString("ClientSecret"));
					}
          	}
          }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        	AMLog.debug("AzureResourcesUtil :: ResourceID : "+resourceId+" :: validateOAuthDetails() :: Exception occured"+ex.getMessage());
        }
        return errMsg;
    }
    
    
    /**
     * Authenticates in OAuth mode. It first needs validateOAuthDetails to report a valid provider,
     * then fetches the subscription through the provider's token. Any non-blank response counts as
     * "passed", even if parsing it fails, and unlike DcCheckAuthentication the returned IDs are
     * not compared. It also mutates props: it fills a blank TenantID from the response and brings
     * ClientID and AppKey in line with the provider's form credentials. On failure, "error" holds
     * a mapped message.
     */
    public static Properties performOAuthAuthentication(Properties props) {
        Properties authresult = new Properties();
        String authenticated = "failed";
        String errorMsg = null;
        long providerId = 0;
        // Stays 0 when no resource ID is given, which later prevents saving changed credentials.
        long resourceId = 0;
        String subscriptionID =  props.getProperty("SubscriptionID");
       
        try {
            // A missing or non-numeric OAuthVal throws here and lands in the outer catch as a
            // failure.
            providerId = Long.valueOf((String) props.get("OAuthVal"));
            if (!StringUtils.isBlank(props.getProperty("resourceid"))) {
                resourceId = Long.parseLong(props.getProperty("resourceid"));
            }
           
            HashMap<String, String> clientCredentials = new HashMap<String, String> ();
            String oauthStatus=AzureResourcesUtil.getAzureResourcesUtil().validateOAuthDetails(providerId, resourceId, clientCredentials);
            if(oauthStatus.contains("Valid Oauth provider details")){
            	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
                proxyChecks.put( "management.azure.com", ProxyUtil.proxyCheck( "management.azure.com" ));
                
                String urlPath  = "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace( "##subscriptionId##", props.getProperty("SubscriptionID"));
            	
                // authresult doubles as the request properties, so a request error is read back
                // from it below.
                String response = CloudUtility.getResponse("management.azure.com", "G", urlPath, true, providerId,  proxyChecks, null, false, authresult);
                if(!StringUtils.isBlank(response)) {
                	JSONObject subscription = null;
                	try {
                		subscription = new JSONObject(response);
                		//Take the tenant ID from the subscription response when it is not given
                		if (StringUtils.isBlank(props.getProperty("TenantID")) && subscription.has("tenantId") && !StringUtils.isBlank(subscription.getString("tenantId"))) {
                			props.setProperty("TenantID", subscription.getString("tenantId"));
                		}
                		//Client ID and secret from the form fields of the OAuth provider
                		if (!clientCredentials.isEmpty()) {
                			// For a saved monitor (resourceId > 0) that already has both values,
                			// only differing values are written to the arguments table and props.
                			// The secret is stored after DBQueryUtil.encode, while props keeps the
                			// plain value. When either value is blank, non-blank provider values
                			// are copied into props without any database write.
                			if(!StringUtils.isBlank(props.getProperty("ClientID")) && !StringUtils.isBlank(props.getProperty("AppKey"))) {
                				if(resourceId > 0) {
                					if(!props.getProperty("ClientID").equals(clientCredentials.get("ClientID"))) {
                						NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "ClientID", clientCredentials.get("ClientID"), resourceId);
                						props.setProperty("ClientID", clientCredentials.get("ClientID"));
                					}
                					if(!props.getProperty("AppKey").equals(clientCredentials.get("ClientSecret"))) {
                						NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "AppKey", DBQueryUtil.encode(clientCredentials.get("ClientSecret")), resourceId, false);
                						props.setProperty("AppKey", clientCredentials.get("ClientSecret"));
                					}
                				}
                			}
                			else {
                				if(clientCredentials.containsKey("ClientID") && !StringUtils.isBlank(clientCredentials.get("ClientID"))) {
                					props.setProperty("ClientID", clientCredentials.get("ClientID"));
                				}
                				if(clientCredentials.containsKey("ClientSecret") && !StringUtils.isBlank(clientCredentials.get("ClientSecret"))) {
                					props.setProperty("AppKey", clientCredentials.get("ClientSecret"));
                				}
                			}
                		}
                	}
                	catch (Exception e) {
                		e.printStackTrace();
                		AMLog.debug("AzureResourcesDataCollector::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID["+subscriptionID+"]::ResourceId::["+resourceId+"]::Error while parsing subscription response::Reason::"+e.getMessage());
					}
                	// Set after the parse block whether or not parsing succeeded, so a non-JSON
                	// body still counts as passed.
                	authenticated = "passed";
                }
                else{
                	errorMsg = authresult.getProperty("error");
                	if(StringUtils.isBlank(errorMsg)){
                		// Fallback message names the subscription when the request recorded no
                		// error.
                		errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[]{ subscriptionID });
                	}
                }
            }
            else if(oauthStatus.contains("No refresh Token")){
            	errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token");
            }
            else if(oauthStatus.contains("Access Token expired")){
            	errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired");
            }
            else{
            	errorMsg = oauthStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AzureResourcesUtil::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID["+subscriptionID+"]::ResourceId::["+resourceId+"]::Error while performing authentication::Reason::"+e.getMessage());
        	// The exception text is appended directly after the localized prefix.
        	errorMsg = FormatUtil.getString("am.webclient.ddb.check.auth") + e.getMessage();
        }
        authresult.setProperty("authentication", authenticated);
        // An "error" key is added only on failure, and only when a message exists.
        if (!"passed".equalsIgnoreCase(authenticated)) {
            if (errorMsg != null) {
                authresult.setProperty("error", errorMsg);
            }
        }
        return authresult;
    }
    
    /**
     * Returns the access token, or null. It sends a client-credentials grant to
     * "/{TenantID}/oauth2/token" on the Microsoft login host, with the management endpoint as
     * resource. Nothing is sent and no error is set when ClientID, AppKey or TenantID is blank. On
     * a blank response, the request's "error" is copied into props for callers such as
     * getAccessTokenProps to read. An exception records a localized failure message in props
     * instead.
     */
    public static String getAccessToken(Properties props, String resourceId) {
        String accessToken = null;
        if (!StringUtils.isBlank(props.getProperty("ClientID")) && !StringUtils.isBlank(props.getProperty("AppKey")) && !StringUtils.isBlank(props.getProperty("TenantID"))) {
            try {
            	String tokenUrlPath = "/##tenantId##/oauth2/token".replace("##tenantId##", props.getProperty("TenantID"));
                HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
                proxyChecks.put( "login.microsoftonline.com", ProxyUtil.proxyCheck( "login.microsoftonline.com" ));
                Map<String, String> postParams = new HashMap<>();
                postParams.put("grant_type", "client_credentials");
                postParams.put("client_secret", props.getProperty("AppKey"));
    	        postParams.put("client_id", props.getProperty("ClientID"));
    	        postParams.put("resource", "https://management.azure.com");
    	        Properties requestProps = new Properties();
    	        requestProps.put("PostParams", postParams);
    	        String response = CloudUtility.getResponse("login.microsoftonline.com", "P", tokenUrlPath, false, 0, proxyChecks, postParams, false, requestProps);
    	        if(!StringUtils.isBlank(response)) {
    	        	JSONObject tokenResponse = null;
    	        	try {
    	        		tokenResponse = new JSONObject(response);
    	    			// A JSON null access_token is treated the same as an absent one, leaving
    	    			// the result null.
    	    			if (tokenResponse.has("access_token") && !tokenResponse.isNull("access_token")) {
    	    				accessToken = tokenResponse.getString("access_token");
    	    			}
    	        	}
    	        	catch(Exception e) {
    	        		e.printStackTrace();
    	        	}
    	        }
    	        else {
    	        	// If the request recorded no error, setProperty receives null and throws, so
    	        	// the outer catch stores the generic failure message instead.
    	        	props.setProperty("error", requestProps.getProperty("error"));
    	        }
            } catch (Exception e) {
                e.printStackTrace();
				props.setProperty("error",
						FormatUtil.getString("am.webclient.azure.vm.servives.accesstoken.failed", new String[] {e.getMessage()}));
                AMLog.debug("AzureResourcesUtil::getAccessToken()[Non-OAuth mode]::ResourceId[" + resourceId + "]::Error while getting access token::Reason::" + e.getMessage());
            }
        }
        return accessToken;
    }

    /**
     * Runs a VM action on each resource ID in the comma-separated list. It groups IDs by parent so
     * that arguments, subscription and credentials are resolved once per parent from the first
     * child. Each child becomes a record keyed by "resourceGroupName_vmName", with Result SUCCESS
     * or FAILURE and a Status message. A later child with the same group and VM name replaces the
     * earlier record. An exception outside the per-child try, such as a non-numeric ID, returns
     * the records built so far.
     */
    @Override
	public HashMap<String, HashMap<String, String>> triggerVMAction(String resourceIds,String action,String monitorType) {
		HashMap<String, HashMap<String, String>> vmActionPerformedDetails = new HashMap<String, HashMap<String, String>>();
		try {
			Map<String, List<String>> parentMappedChildResourceIds = new HashMap<String, List<String>>();
			for (String resourceId : resourceIds.split(",")) {
                String parentId = DBUtil.getParentID(Integer.parseInt(resourceId),
                        "MicrosoftAzure");
                List<String> childResourceIds = null;

                if (parentMappedChildResourceIds.containsKey(parentId)) {
                    childResourceIds = parentMappedChildResourceIds.get(parentId);
                } else {
                    childResourceIds = new ArrayList<>();
                }

                childResourceIds.add(resourceId);
                // Putting the list back is needed only for a new parent, because an existing list
                // is already mutated in place.
                parentMappedChildResourceIds.put(parentId, childResourceIds);
            }

			for (Map.Entry<String, List<String>> parentChildMappedList : parentMappedChildResourceIds.entrySet()) {
				List<String> childResourceIds = parentChildMappedList.getValue();
				if (childResourceIds == null || childResourceIds.isEmpty()) {
					continue;
				}
				// The first child's arguments stand for the whole group; they are cached in
				// tempMap so they are not loaded a second time for that child.
				String resId = childResourceIds.get(0);
				HashMap<String, Properties> tempMap = new HashMap<String, Properties>();
				Properties discoverArgs = NewMonitorUtil.getArgsasProps(monitorType, resId);
				// Every child under this parent uses this subscription, taken from the first
				// child.
				String subscriptionId = discoverArgs.getProperty("SubscriptionID");
				tempMap.put(resId, discoverArgs);
				String discoveryMode = discoverArgs.getProperty("DiscoveryMode");
				Boolean isOAuthMode =  discoveryMode != null && "AzureOAuth".equalsIgnoreCase(discoveryMode);
				String accessToken = null;
				String providerId = null;
		        String invalidAccessToken = null;
				if(isOAuthMode) {
					providerId = discoverArgs.getProperty("OAuthVal");
				}
				else {
					// One token per parent; if it cannot be obtained, every child in the group
					// fails with the same message and no request is sent.
					accessToken = AzureResourcesUtil.getAccessToken(discoverArgs, resId);
					if(StringUtils.isBlank(accessToken)) {
						invalidAccessToken = discoverArgs.getProperty("error");
			    		if(StringUtils.isBlank(invalidAccessToken)){
			    			invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
			    		}
					}
				}
				for (String resourceId : childResourceIds) {
					if(!StringUtils.isBlank(resourceId)) {
						String status = null;
						String actionResult = "FAILURE";
						HashMap<String,String> record = new HashMap<String,String>();
						record.put("RESOURCEID", resourceId);
						Properties childProps = tempMap.containsKey(resourceId) ? tempMap.get(resourceId) : NewMonitorUtil.getArgsasProps(monitorType, resourceId);
						String vmName = childProps.getProperty("VMName");
						String resourceGroupName = childProps.getProperty("ResourceGroupName");
						record.put("DISPLAYNAME", vmName);
						record.put("ResourceGroupName", resourceGroupName);
						try {
							if(StringUtils.isBlank(invalidAccessToken)) {
								String actionTextForAPI = action.toLowerCase();
								// "Stop" maps to the deallocate operation, and other actions are
								// only lowercased; for example "Restart" becomes "restart".
								if("Stop".equalsIgnoreCase(action)) {
									actionTextForAPI = "deallocate";
								}
								// For example, group "rg1", VM "vm1" and "Start" give
								// ".../resourceGroups/rg1/providers/Microsoft.Compute/virtualMachines/vm1/start?api-version=2019-12-01".
								String urlPath = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01".replace("##subscriptionId##", subscriptionId).replace(
										"##resourceGroupName##", resourceGroupName).replace("##vmName##",vmName).replace("##action##", actionTextForAPI);

								HashMap<String, String> headers = new HashMap<String, String>();
								String asyncResponse = null;
								Properties props = new Properties();
								props.put("toCheckResponseIfError", true);
								HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
								proxyChecks.put("management.azure.com", ProxyUtil.proxyCheck("management.azure.com"));
								// A non-blank token takes precedence. If there is neither a token
								// nor a provider ID, no request is made and asyncResponse stays
								// null, so the record ends as FAILURE with a null status.
								if(!StringUtils.isBlank(accessToken)) {
									headers.put("Authorization", "Bearer " + accessToken);
									props.put("RequestHeaders", headers);
									asyncResponse = CloudUtility.getResponse("management.azure.com", "P", urlPath, false, -1, proxyChecks, null,false, props);
								}
								else if(!StringUtils.isBlank(providerId)) {
									asyncResponse = CloudUtility.getResponse("management.azure.com", "P", urlPath, true, Long.parseLong(providerId), proxyChecks, null,false, props);
								}
								// Success requires an empty body, not just a non-null one, with no
								// recorded error. An action other than start, stop or restart
								// still gets SUCCESS, but its status stays null.
								if (asyncResponse != null && asyncResponse.isEmpty() && StringUtils.isBlank(props.getProperty("error"))) {
									actionResult = "SUCCESS";
									if ("start".equalsIgnoreCase(action)) {
										status = FormatUtil.getString("Starting");
									} else if ("stop".equalsIgnoreCase(action)) {
										status = FormatUtil.getString("Stopping");
									} else if ("restart".equalsIgnoreCase(action)) {
										status = FormatUtil.getString("Restarting");
									}
								}
								else if(!StringUtils.isBlank(props.getProperty("error"))){
									// Starts with the generic request error, then replaces it with
									// error.message from the JSON error body when one can be
									// parsed.
									status = props.getProperty("error");
									String errorResponse = props.getProperty("errorResponse");
									JSONObject jsonObject = null;
									if(!StringUtils.isBlank(errorResponse)){
										try{
											jsonObject = new JSONObject(errorResponse);
											if(jsonObject != null && jsonObject.has("error")){
												JSONObject error = jsonObject.getJSONObject("error");
												if(error != null && error.has("message") && error.get("message") != null){
													status = error.getString("message");
												}
											}
										}
										catch(Exception ex){
											ex.printStackTrace();
										}
									}
								}
							}
							else {
								status = invalidAccessToken;
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
							AMLog.debug("AzureResourceUtil::[" + monitorType + "]::performAction()::Action::[" + action + "]::ResourceId::[" + resourceId + "]::Error while executing the action::Reason::" + ex.getMessage());
							// An exception for one child marks only that child as failed; the loop
							// continues with the rest.
							status = FormatUtil.getString("am.webclient.cloud.triggerinstance.exception",new String[] {action,ex.getMessage()});
						}
						record.put("Result", actionResult);
						record.put("Status", status);
						vmActionPerformedDetails.put(resourceGroupName+"_"+vmName, record);
					}
				}
			}
		} catch (Exception ex) {
			AMLog.debug("AzureResourceUtil::[" + monitorType + "]::performAction()::Action::[" + action + "]::ResourceIds::[" + resourceIds + "]::Error while executing the action::Reason::" + ex.getMessage());
			ex.printStackTrace();
		}
		return vmActionPerformedDetails;
	}
    
    /**
     * Returns a map with "Message" and/or "Code" from the top-level "error" object, each added
     * only when non-blank. Blank input, input that is not JSON, or a missing "error" object all
     * yield an empty map, since optString gives an empty string for absent keys.
     */
    public static HashMap<String, String> getErrorCodeAndMessageFromResponse(String errorResponse) {
        HashMap<String, String> output = new HashMap<String, String>();
        String message = null;
        String code = null;
        JSONObject error;
        try {
            if(!StringUtils.isBlank(errorResponse)){
       	    JSONObject jsonObject = new JSONObject(errorResponse);
       	    if(jsonObject != null){
   	    	error = jsonObject.optJSONObject("error");
   	    	if(error != null){
	       	    	message = error.optString("message");
	       	    	if(!StringUtils.isBlank(message)){
	       	    		output.put("Message", message);
	       	    	}
	       	    	code = error.optString("code");
	       	    	if(!StringUtils.isBlank(code)){
	       	    		output.put("Code", code);
	       	    	}
   	    	}
       	    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }
    
}
