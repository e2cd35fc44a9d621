package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Static helpers for Azure monitors: per-cloud endpoint lookup, global tag and discovery limits,
 * API error message mapping and access token headers.
 */
public class AzureResourcesUtil implements CloudInstanceAction{
	
	private String selectedAzureServices = "";
	private int childDiscovery = 1;
	private String discoveryFilterRegex = "";
	private String deletedResourceAction = "Alert";
	private boolean autoscalingEnabled = false;
	private String autoScalingAlerts = "Created";
	private boolean tagFilterConfigured = false;
	private static String discoveryFilterRegexCombineCondition;
	private static int tagFiltersLimit;
	private static int tagKeysListedLimit;
	private static int tagValuesPerKeyLimit;
	private static boolean tagValueCaseInsensitive;
	private static String scopedExcludeTagKeysRegex;
	private static final String[] TENANT_INHERITED_ARGUMENTS;
	private static final String[] TENANT_IDENTITY_ARGUMENTS;
	private static final String[] TENANT_IDENTITY_ARGUMENTS_SPAPP;
	private static final String[] TENANT_IDENTITY_ARGUMENTS_OAUTH;
	/**
	 * Every limit and default below is assigned before the try block, so a failed config lookup
	 * leaves these values in place.
	 */
	private static final int DETAILED_LOG_PART_LENGTH = 45000;
	private static final int TAG_LIST_CACHE_MAX_ENTRIES = 50;
	private static final Map<String, LinkedHashMap<String, List<String>>> TAG_LIST_CACHE;
	private static final Set<String> TRUNCATED_TAG_CACHE_KEYS;
	private static final String SKIP_TENANT_BLANK = "TenantID blank";
	private static final String SKIP_NO_STATEMENT = "No DB statement";
	private static final String SKIP_NO_TENANT_ROW = "Tenant row not readable";
	
	static {
		discoveryFilterRegexCombineCondition = "OR";
		tagFiltersLimit = 20;
		tagKeysListedLimit = 500;
		tagValuesPerKeyLimit = 500;
		tagValueCaseInsensitive = false;
		scopedExcludeTagKeysRegex = "false";
		try {
			List<String> validCombineConditions = Arrays.asList(new String[] {"OR", "AND", "AzureServices", "TypeSpecific"});
			// Accepted without regard to case but kept as configured, so "and" is stored as "and",
			// not "AND"; any other value resets to "OR".
			discoveryFilterRegexCombineCondition = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.discovery.filter.combinecondition", "OR");
			boolean isValidCombineCondition = validCombineConditions.stream().anyMatch(v -> v.equalsIgnoreCase(discoveryFilterRegexCombineCondition));
			if(!isValidCombineCondition) {
				discoveryFilterRegexCombineCondition = "OR";
			}
			Integer configured = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.filters.limit", String.valueOf(20)), false);
			// Accepted only in 1..50; zero, negatives, above 50 or unparsable input keep 20.
			if(configured != null && configured.intValue() > 0 && configured.intValue() <= 50) {
				tagFiltersLimit = configured;
			}
			Integer configuredKeysListed = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.keys.listed.limit", String.valueOf(500)), false);
			// Accepted only in 500..2000, so the limit can be raised but never lowered below 500.
			if(configuredKeysListed != null && configuredKeysListed.intValue() >= 500 && configuredKeysListed.intValue() <= 2000) {
				tagKeysListedLimit = configuredKeysListed;
			}
			Integer configuredValuesListed = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.values.listed.limit", String.valueOf(500)), false);
			if(configuredValuesListed != null && configuredValuesListed.intValue() >= 500 && configuredValuesListed.intValue() <= 2000) {
				tagValuesPerKeyLimit = configuredValuesListed;
			}
			// Only "true", in any case, enables this; any other text gives false.
			tagValueCaseInsensitive = Boolean.parseBoolean(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.value.case.insensitive", "false"));
			// Kept as the raw configured string, with "false" when unset.
			scopedExcludeTagKeysRegex = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.exclude.tag.keys.regex.per.scope", "false");
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::static::Error loading global configs::Error - " + e.getMessage());
		}
		TENANT_INHERITED_ARGUMENTS = new String[] {"AzureServices", "AzureChildDiscovery", "DiscoveryFilterRegex",
				"AzureServicesToStopDiscovery", "DeletedResourceAction", "Timeout", "AdvancedSettings", "urlRetry",
				"AssociateToMonitorGroup", "AlertResources", "AlertSeverity", "RaiseAlerts", "FilterByTags",
				"TagIncludeOperator", "TagIncludeExpression", "TagExcludeOperator", "TagExcludeExpression"};
		TENANT_IDENTITY_ARGUMENTS = new String[] {"TenantID", "AzureAccountType"};
		TENANT_IDENTITY_ARGUMENTS_SPAPP = new String[] {"ClientID"};
		TENANT_IDENTITY_ARGUMENTS_OAUTH = new String[] {"OAuthVal"};
		// Access-ordered LRU cache; evicting an entry also drops its truncation marker
		TAG_LIST_CACHE = Collections.synchronizedMap(new LinkedHashMap<String, LinkedHashMap<String, List<String>>>(16, 0.75F, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, LinkedHashMap<String, List<String>>> eldest) {
				// Eviction starts only once size passes 50, so the cache holds at most 50 entries;
				// with access order, reads also refresh an entry.
				if(size() <= TAG_LIST_CACHE_MAX_ENTRIES) {
					return false;
				}
				// This runs only on insertion, and the static block inserts nothing, so the set is
				// assigned before it is first used.
				AzureResourcesUtil.TRUNCATED_TAG_CACHE_KEYS.remove(eldest.getKey());
				return true;
			}
		});
		TRUNCATED_TAG_CACHE_KEYS = Collections.synchronizedSet(new HashSet<>());
	}
	
	/**
	 * Returns a new instance on every call; instances share no per-instance state.
	 */
	public static AzureResourcesUtil getAzureResourcesUtil() {
		return new AzureResourcesUtil();
	}
	
	public static String getAzureManagementAPIHost(Properties monitorProps) {
		return getAzureManagementAPIHost(AzureResourcesUtil.getAzureAccountType(monitorProps));
	}

	/**
	 * A null account type throws NullPointerException from the switch; any unrecognised value
	 * falls to the global cloud host.
	 */
	public static String getAzureADIdentityAPIHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "login.microsoftonline.us";
			case "AzureChina":
				return "login.partner.microsoftonline.cn";
			default:
				return "login.microsoftonline.com";
		}
	}
	
	public static String getAzureManagementAPIHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "management.usgovcloudapi.net";
			case "AzureChina":
				return "management.chinacloudapi.cn";
			default:
				return "management.azure.com";
		}
	}	

	private static boolean isADALMode() {
		return DBUtil.getGlobalConfigValueasBoolean("am.microsoft.azure.oauth.switch.adal");
	}
	
	public static String getAzureOAuthTokenEndpoint(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "https://login.microsoftonline.us/";
			case "AzureChina":
				return "https://login.partner.microsoftonline.cn/";
			default:
				return "https://login.microsoftonline.com/";
		}
	}

	/**
	 * ADAL mode sends the bare resource URI; otherwise a scope with "/.default offline_access" is
	 * sent. The setting is read on every call.
	 */
	public static String getAzureOAuthTokenScopeParams(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return isADALMode() ? "https://management.usgovcloudapi.net" : "https://management.usgovcloudapi.net/.default offline_access";
			case "AzureChina":
				return isADALMode() ? "https://management.chinacloudapi.cn" : "https://management.chinacloudapi.cn/.default offline_access";
			default:
				return isADALMode() ? "https://management.azure.com" : "https://management.azure.com/.default offline_access";
		}
	}

	public static String getAzureOAuthTokenRequestParams(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "{\"resource\":\"https://management.usgovcloudapi.net/\"}";
			case "AzureChina":
				return "{\"resource\":\"https://management.chinacloudapi.cn/\"}";
			default:
				return "{\"resource\":\"https://management.azure.com/\"}";
		}
	}

	public static String getAzureStorageTableAPIHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "table.core.usgovcloudapi.net";
			case "AzureChina":
				return "table.core.chinacloudapi.cn";
			default:
				return "table.core.windows.net";
		}
	}	
	
	public static String getAzureSQLDatabaseHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "database.usgovcloudapi.net";
			case "AzureChina":
				return "database.chinacloudapi.cn";
			default:
				return "database.windows.net";
		}
	}	
	
	public static String getAzureAKSAccountTypeCommand(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "cloud set --name AzureUSGovernment";
			case "AzureChina":
				return "cloud set --name AzureChinaCloud";
			default:
				return "cloud set --name AzureCloud";
		}
	}	

	public static String getAzureEnvironmentName(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "AzureUSGovernment";
			case "AzureChina":
				return "AzureChinaCloud";
			default:
				return "AzureCloud";
		}
	}	
	
	/**
	 * Only "AzureGlobal", "AzureGovCloud" and "AzureChina" pass through. Null props, a missing
	 * value or any other value gives "AzureGlobal", so the host switches never see null from here.
	 */
	public static String getAzureAccountType(Properties monitorProps) {
		String defaultAccountType="AzureGlobal";
		if(monitorProps!=null){
			String accountType =monitorProps.getProperty("AzureAccountType");
			if(accountType!=null && !accountType.isEmpty() && ("AzureGlobal".equals(accountType) || "AzureGovCloud".equals(accountType) || "AzureChina".equals(accountType))){
				return accountType;
			}
		}
		return defaultAccountType;
	}
	
	/**
	 * Missing or non-numeric values, including negatives, leave 1. Values above 20 are capped at
	 * 20. A numeric string too large for int, such as "99999999999", makes parseInt throw and also
	 * leaves 1.
	 */
	public static int getMaxThreadCount() {
		int max = 1;
		try {
			max = StringUtils.isNumeric(DBUtil.getGlobalConfigValue("am.webclient.azure.callable.threadcount")) ? Integer.parseInt(DBUtil.getGlobalConfigValue("am.webclient.azure.callable.threadcount")) : max;
			max = max > 20 ? 20 : max;
		} catch (Exception e) {}
		return max;
	}

	/**
	 * Availability is "1" only for a not-found error with the "Alert" action, otherwise "0". The
	 * "error" property is returned unchanged when no known code matches.
	 */
	public static String setAPIErrorMessage(Properties props,long resourceId, String resourceName, String resourceGroupName, String subscriptionID, String serviceID, String monitorType){
		String errorMessage = props.getProperty("error");
		String availability = "0";
		String errorResponse = props.getProperty("errorResponse");
		JSONObject jsonObject = null;
		if(StringUtils.isNotBlank(errorResponse)) {
			try {
				jsonObject = new JSONObject(errorResponse) ;
				if(jsonObject!=null) {
					JSONObject error = jsonObject.optJSONObject("error");
					String errorCode = null;
					if(error != null) {
					errorCode = error.optString("code");
					// All three not-found codes share one message. The suffix depends on
					// DeletedResourceAction, which defaults to "Alert" when unset.
					if("ResourceNotFound".equalsIgnoreCase(errorCode) || "NotFound".equalsIgnoreCase(errorCode) || "ResourceGroupNotFound".equalsIgnoreCase(errorCode)) {
						errorMessage = FormatUtil.getString("am.azure.resource.not.found",new String[] {AzureResourcesConstants.DISPLAYNAMESFORMONITORTYPES.has(monitorType)?AzureResourcesConstants.DISPLAYNAMESFORMONITORTYPES.get(monitorType).getAsString():monitorType,resourceName,resourceGroupName});
						String deletedResourceAction = props.getProperty("DeletedResourceAction", "Alert");
						if("Alert".equals(deletedResourceAction)) {
							availability = "1";
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.fount.alert");
						}else if("Stop".equals(deletedResourceAction)) {
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.stop");
						}else if("Unmanage".equals(deletedResourceAction)){
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.unmanage");
						}else if("Delete".equals(deletedResourceAction)){
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.delete");
						}
						
					}else if("InvalidSubscriptionId".equalsIgnoreCase(errorCode)) {
						errorMessage =  FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription", new String[] {subscriptionID});
					}else if("InsufficientAccountPermissions".equalsIgnoreCase(errorCode)) {
						errorMessage = FormatUtil.getString("am.azure.insufficient.account.permission.errormsg", new String[] {serviceID});
					}else if("AuthenticationFailed".equalsIgnoreCase(errorCode) || "InvalidAuthenticationInfo".equalsIgnoreCase(errorCode)) {
						errorMessage = FormatUtil.getString("am.webclient.azure.authfailed.error");
					}else if("AuthorizationFailed".equalsIgnoreCase(errorCode)){
                                                errorMessage = FormatUtil.getString("am.webclient.azure.authorizationfailed");
					}else {
						// Falls back to the error code when the API gives no message.
						errorMessage = StringUtils.isBlank(error.optString("message")) ? errorCode : error.optString("message");
						if(StringUtils.isNotBlank(errorMessage) & errorMessage.contains("Failed to find metric configuration for provider")) {
							errorMessage = FormatUtil.getString("am.azure.list.metrics.api.error");
						}
					}
                                      }
					else
						{
						// This handles responses that carry a top-level "code" and no nested
						// "error" object.
						if(StringUtils.isNotBlank(jsonObject.optString("code"))) {
							errorCode = jsonObject.optString("code");
							if("BadRequest".equalsIgnoreCase(errorCode)) {
								errorMessage = FormatUtil.getString("am.azure.set.errormsg.badrequest");
							}else if("Bad Request".equalsIgnoreCase(errorCode)) {
								errorMessage = FormatUtil.getString("am.azure.set.errormsg.bad.request");
							}
						}
		
					}
					
					props.setProperty("responseCode", errorCode);
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + resourceId + "::setAPIErrorMessage()::Error getting API error details::Error - "+e.getMessage());
			}
		}
		// Set even when errorResponse is blank or fails to parse.
		props.setProperty("availability", availability);
		return errorMessage;
	}
	
	/**
	 * Returns -1 when resourceid is missing or not a valid long.
	 */
	public static long parseResourceID(Properties montiorProps) {
		long resID=-1l;
		try {
			resID=Long.parseLong(montiorProps.getProperty("resourceid"));
		} catch (Exception ex) {}
		return resID;
	}
	
	/**
	 * Matching ignores case, but the text is cut from the original string, so its case is kept.
	 * For example, "/subscriptions/S/resourceGroups/RG1/providers" with "/resourcegroups/" and "/"
	 * gives "RG1". A blank endPoint returns the rest of the string. Null is returned when
	 * startPoint is absent, or when endPoint is absent after it, because substring throws with end
	 * -1.
	 */
	public static String getResourceName(String inputString,String startPoint,String endPoint) {
		String temp = inputString.toLowerCase();
		String outputString = null;
		try {
		int index = temp.indexOf(startPoint.toLowerCase());
		int start = index > -1 ? index + startPoint.length() : -1;
		if(start > -1 && StringUtils.isNotBlank(endPoint)) {
		int end = temp.indexOf(endPoint.toLowerCase(), start);
		outputString = inputString.substring(start,end);
		}else if (start > -1 && StringUtils.isBlank(endPoint)){
			outputString = inputString.substring(start);
		}
		}catch (Exception e) {
		}
		return outputString;
	}
	 
	public static Properties getAccessTokenProps(String resourceId, String monitorType, Properties props){
        return getAccessTokenProps(resourceId, monitorType, props,true);
	}

    /**
     * Exactly one of "invalidAccessToken" or "RequestHeaders" is set in the returned props. With
     * useTokenCache, generateTokenAndReuse is called; otherwise getAccessToken.
     */
    public static Properties getAccessTokenProps(String resourceId, String monitorType, Properties props, boolean useTokenCache){
        Properties accessTokenProps = new Properties();
        // This writes into the caller's props and is set before the token request.
        props.put("toCheckResponseIfError", true);
        String accessToken = (useTokenCache) ? generateTokenAndReuse(props, resourceId) : getAccessToken(props, resourceId);
        if (StringUtils.isBlank(accessToken)) {

            String invalidAccessToken = null;
            String error = props.getProperty("error");
            String errorResponse = props.getProperty("errorResponse");
            if(StringUtils.isNotBlank(errorResponse)){
                try {
                    JSONObject jsonObject  = new JSONObject(errorResponse);
                    if(jsonObject!=null){
                        String errorCode = jsonObject.optString("error");
                        // The message names the identity the user entered: the tenant ID for
                        // tenant onboarding, otherwise the subscription ID.
                        boolean isTenantOnboarding = "Tenant".equalsIgnoreCase(props.getProperty("OnboardingType"));
                        String[] failedIdentity = { isTenantOnboarding ? props.getProperty("TenantID") : props.getProperty("SubscriptionID") };

                        if("invalid_request".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.tenantID", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.tenantID", failedIdentity);
                        }else if("unauthorized_client".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.clientID", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.clientID", failedIdentity);
                        }else if("invalid_client".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.Appkey", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.Appkey", failedIdentity);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Used when the response is absent, unparsable or has an OAuth code not listed above;
            // a null "error" becomes an empty string.
            if(StringUtils.isBlank(invalidAccessToken)) {
            	invalidAccessToken = FormatUtil.getString("am.webclient.azure.accesstoken.clienterror", new String[] {(error == null) ? "" : error});
            }
            accessTokenProps.put("invalidAccessToken",invalidAccessToken);
            AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceId+"::getAccessTokenProps()::"+"Unable to generate the access token with the given credentials.");
        } else {
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer "+accessToken);
            accessTokenProps.put("RequestHeaders",headers);
            AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceId+"::getAccessTokenProps()::"+"Successfully obtained access token with the given credentials.");
        }
        return accessTokenProps;
    }
	
}
