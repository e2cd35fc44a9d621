package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonElement;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.server.audit.AuditUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Utility helpers for Azure resource discovery and monitoring: checking whether child monitors were deleted,
 * filtering discovered services by pattern, mapping service types to namespaces, building error messages and
 * CONF output, and parsing Azure resource IDs and JSON data.
 */
public class AzureResourcesUtil implements CloudInstanceAction {
	private static String discoveryFilterRegexCombineCondition;
			
	/**
	 * Returns true only when Azure reports ResourceNotFound or ResourceGroupNotFound. Any other
	 * error, a blank error body or an exception gives false, so the monitor is treated as still
	 * present.
	 */
	private static boolean isChildMonitorDeleted(Properties apiProps,String uri, String azureManagementAPIHost,boolean isOAuthMode,long providerId,HashMap<String, Properties> proxyChecks,long resourceId ) {
		boolean isDeleted = false;		
		try {
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", uri, isOAuthMode, providerId, proxyChecks, null, false, apiProps,true);
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::AzureResourcesUtil::isChildMonitorDeleted()::Successfully response obatined from service API::\nResponse::"+response);
			// A non-null response means the call succeeded, so a leftover "error" entry in the
			// shared apiProps is cleared before it is read below.
			if(response!=null && StringUtils.isNotBlank(apiProps.getProperty("error"))) {
					apiProps.remove("error");
			}
			
			if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {
				String errorResponse = apiProps.getProperty("errorResponse");
				JSONObject jsonObject = null;
				if(StringUtils.isNotBlank(errorResponse)) {//No I18N
					jsonObject = new JSONObject(errorResponse);
					JSONObject err = jsonObject.optJSONObject("error");
					
					if(err != null && ("ResourceNotFound".equalsIgnoreCase(err.optString("code")) || "ResourceGroupNotFound".equalsIgnoreCase(err.optString("code")))) {//No I18n
						isDeleted = true;
					}
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::AzureResourcesUtil::isChildMonitorDeleted()::Error checking monitor status::Error - "+e.getMessage());
		}
		return isDeleted;
	}
	
	/**
	 * Method to frame ErrorMessage for Organisation level access.
	 */
	public static String getOrgModeErrorMessage(String psOutput) { 
		String errorMsg="";
		
		// The first matching substring wins. Output that matches none gets the generic
		// authentication-failure message. psOutput must be non-null.
		if(psOutput.contains("The term 'Connect-AzAccount' is not recognized")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq1");
		}
	
		else if(psOutput.contains("invalid username or password")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.orgacc.invalidcred");
		}
		else if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Application Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq2");
		}
		else if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Application Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq3");
		}
			
		else if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Service Principal Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq4");
		}
			
		else if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Service Principal Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq5");
		}
			
		else if(psOutput.contains("RoleAssigned = False")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq6");
		}
		else if(psOutput.contains("The password is expired")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq7");
		}
		else {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
		}
		return errorMsg;
	}

	public static void auditDeletedMonitors(String monitorType, List<String> listOfDeletedMonitors, String message, long resourceId, String monitorName) {
		AuditUtil auditUtil = new AuditUtil();
		// The details are the quoted monitor name with its ID, as in 'web1'(1001), then the
		// monitor type, then the deleted names joined by ", ".
		auditUtil.addChangestoAudit(267, resourceId, message, new String[]{"'"+monitorName+"'("+String.valueOf(resourceId)+")", monitorType, String.join(", ", listOfDeletedMonitors)}, System.currentTimeMillis());
	}
	
	public static boolean doesAzureChildDiscoveryPatternMatches(HashMap<String, String> attributeValues, String serviceName,boolean isFilterEnabled,DiscoveryFilters discoveryFilter, String discoveryFilterRegex) {
		boolean isPatternMatches= true;
		if(!isFilterEnabled){
			return isPatternMatches;
		}
		
		// Filter presence is found by substring search in the regex text, not by parsing it. When
		// neither prefix appears, every service matches.
		boolean isGlobalFilterPresent= discoveryFilterRegex.contains("AzureServices_"); //No I18N
		boolean typeSpecificConditionExists = discoveryFilterRegex.contains(serviceName + "_");	 //No I18N
		
		//both global and type specific filters exist
		if(isGlobalFilterPresent && typeSpecificConditionExists) {
			// When the combine condition is null or not one of the recognised values, control
			// reaches this else branch with isAnd false, so both filters are combined as OR.
			if("TypeSpecific".equalsIgnoreCase(discoveryFilterRegexCombineCondition)) { //If combine ignore ,consider type specific
				return discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
			}
			else if("AzureServices".equalsIgnoreCase(discoveryFilterRegexCombineCondition)) { // if global , consider global
				isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
				return isPatternMatches;
			}
			else {
				boolean typeSpecificMatch = discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
				boolean isAnd = "AND".equalsIgnoreCase(discoveryFilterRegexCombineCondition); //No I18n
				// These short-circuits follow boolean AND and OR, so the global filter runs only
				// when its result can change the outcome.
				if(isAnd && !typeSpecificMatch){ //If AND , and type specific false , return false without checking global
					return false;
				}
				if(!isAnd && typeSpecificMatch){ //If not AND , and type specific true , return true without checking global
					return true;
				}
				isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
				return isPatternMatches;
			}
		}else if(isGlobalFilterPresent){ // only global filter present
			isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
		}else if(typeSpecificConditionExists) { // only type specific present
			isPatternMatches = discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
		}
		
		return isPatternMatches;
	}

	private static boolean evaluateGlobalFilter(HashMap<String, String> attributeValues, String serviceName,
			DiscoveryFilters discoveryFilter) {
		boolean isPatternMatches;
		HashMap<String, String> globalAttributeValues = new HashMap<String, String>();
		
		// The global filter sees only the name and resource group, copied from the
		// service-specific keys. An absent key becomes a null value.
		globalAttributeValues.put("AzureServices_Name", attributeValues.get(serviceName + "_Name")); //No I18N
		globalAttributeValues.put("AzureServices_ResourceGroupName", attributeValues.get(serviceName + "_ResourceGroupName")); //No I18N
		
		isPatternMatches = discoveryFilter.doesDiscoveryPatternMatches("AzureServices", globalAttributeValues); //No I18N
		return isPatternMatches;
	}
	
	/**
	 * Looks up in both directions. A service type key returns its namespace, and
	 * Microsoft.Web/sites with a kind is classified by that kind. Anything else is a reverse
	 * lookup that returns the first service type whose namespace contains the key, ignoring case,
	 * so partial matches count and map order decides ties.
	 */
	public static String getNamespaceAndServiceType(String key, String kind, String selectedServices, String servicesToStopDiscovery) {
		if(StringUtils.isBlank(key)) {
			return null;
		}
		if(AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.get(key) != null) {
			return AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.get(key).getAsString();
		} else if(kind != null && "Microsoft.Web/sites".equalsIgnoreCase(key)) { // To check for Logic App Standard, Functions and AppService No I18N
			// workflowapp is tested first and excluded from the other two, so a kind naming both
			// functionapp and workflowapp is only ever Logic App Standard.
			if( selectedServices.contains("AzureLogicAppStandard") && 
					!servicesToStopDiscovery.contains("AzureLogicAppStandard") && kind.contains("workflowapp")) {
				return "AzureLogicAppStandard";
			} else if(selectedServices.contains("AzureFunctions") && 
					!servicesToStopDiscovery.contains("AzureFunctions") && kind.contains("functionapp") && !kind.contains("workflowapp")) {
				return "AzureFunctions";
			} else if( selectedServices.contains("AzureAppService") && 
					!servicesToStopDiscovery.contains("AzureAppService") && 
					!kind.contains("functionapp") && !kind.contains("workflowapp")) {
				return "AzureAppService";
			}
		} else {
			for (Map.Entry<String, JsonElement> entry : AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.entrySet()) {
				JsonElement value = entry.getValue();
				if ( value != null && StringUtils.containsIgnoreCase(value.getAsString(), key)) {
					return entry.getKey();
				}
			}
		}
		
		return null;
	}
	
	public static String frameNamespaceForServiceType(String services) {
		StringJoiner namespaceForURL = new StringJoiner("%20OR%20");
		String[] serviceList = StringUtils.isNotBlank(services) ? services.split(",") : null;
		if(serviceList != null) {
			for(int i=0;i<serviceList.length;i++) {
				String namespace = getNamespaceAndServiceType(serviceList[i], null, null, null);
				if(StringUtils.isNotBlank(namespace)) {
					
					// A mapped namespace may be a comma-separated list, and each entry becomes its
					// own clause. For "a/b,c/d" the result is
					// "&$filter=resourceType%20eq%20%27a/b%27%20OR%20resourceType%20eq%20%27c/d%27".
					String[] namespaceList = namespace.split(",");
					for(String namespaceFromList : namespaceList)
					{
						namespaceForURL.add("resourceType%20eq%20"+"%27"+ namespaceFromList+"%27");
					}
				}
			}
		}
		
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::frameNamespaceForServiceType::Namespace for Azure Resources URL::"+namespaceForURL);
		// Returns an empty string, not a bare "&$filter=", when no service maps to a namespace.
		return namespaceForURL.length() > 0 ? "&$filter="+namespaceForURL.toString() : "";
	}
	
	public static String getAutomatedAzureServicesFromSelectedAzureServices(String selectedAzureServices, String servicesToStopDiscovery) {
		StringJoiner autoAzureServices = new StringJoiner(",");
		if(StringUtils.isNotBlank(selectedAzureServices)) {
			for(String service : selectedAzureServices.split(",")) {
				// The stop list is matched by substring, so any stop entry that contains a service
				// name's text also excludes that service.
				if(AzureResourcesConstants.AZURE_AUTOMATED_MONITOR_TYPES.contains(service) && (StringUtils.isBlank(servicesToStopDiscovery) || !servicesToStopDiscovery.contains(service))) {
					autoAzureServices.add(service);
				}
			}
		}
		
		return autoAzureServices.toString();
	}
	
	public static String getErrorMessage(Set<String> errorMessages) {
		String errorMessage = "";
		if(errorMessages != null && !errorMessages.isEmpty()) {
			errorMessage = String.join("<br>", errorMessages); //No I18N
		}
		return errorMessage;
	}
	
	public static Properties getResourceNameAndResourceGroupNameFromAzureResourceID(String azureResourceID) {
		Properties props = new Properties();
		try {
			// ResourceName is the last path segment, so for
			// ".../resourceGroups/rg1/providers/Microsoft.Web/sites/app1" it is "app1". Any
			// exception, including a null value rejected by Properties, is swallowed and leaves
			// the keys missing.
			List<String> list = Arrays.asList(azureResourceID.split("/"));
			String resourceGroupName = getResourceName(azureResourceID, "/resourceGroups/", "/providers/");
			String resourceName = list.get(list.size()-1);
			
			props.put("ResourceGroupName", resourceGroupName);
			props.put("ResourceName", resourceName);		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Writes an empty child block and a zero count for every chosen service that has no discovered
	 * resources. Blocks come out in HashSet order.
	 */
	public static String getEmptyConfHeader(StringBuilder inventoryMetrics, Set<String> discoveredServices,String filteredAzureServices,long resourceId,boolean isPollIntervalAndDiscoveryIntervalSame) {		
		StringBuilder output = new StringBuilder();
		try {
			Set<String> choosenServices = new HashSet<>(Arrays.asList(filteredAzureServices.split(",")));
			choosenServices.removeAll(discoveredServices);
			if(!choosenServices.isEmpty()) {
				for(String serviceType : choosenServices) {
					// replaceAll reads the service type as a regex replacement, so a "$" or
					// backslash in it would be misread. For AzureFunctions this emits the argument
					// "@Argument-AzureFunctionsID" and "NumOfAzureFunctionsCount=0".
					output.append("<--childresource serviceType starts-->\n".replaceAll("serviceType", serviceType))
					.append("Resource Name|Display Name|@Argument-AzureResourceID|AssociateToMonitorGroup|Monitor VMS\n".replaceAll("AzureResourceID", serviceType+"ID"))
					.append("<--childresource serviceType ends-->\n".replaceAll("serviceType", serviceType));
					output.append("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType)).append(0).append("\n");
					// The zero count also goes to inventoryMetrics, but only when polling and
					// discovery run on different intervals.
					if(!isPollIntervalAndDiscoveryIntervalSame) {
						inventoryMetrics.append("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType)).append(0).append("\n");
					}
				}
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getEmptyConfHeader()::::No Resources found for the following Azure Services::"+String.join(",", choosenServices.toArray(new String[0])));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getEmptyConfHeader()::Error appending CONF ENDS header::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return output.toString();
	}
	
	public static HashMap<String, String> getFrameworkKeys(String filePath, long providerID, String monitorType, String azureAccountType,long resourceID) {
		HashMap<String, String> keys = new HashMap<>();
		try {
			keys.put("providerId", String.valueOf(providerID));
			keys.put("filePath", filePath);
			keys.put("MonitorType", monitorType);
			keys.put("status", "RUNNING");
			keys.put("AzureAccountType", azureAccountType);
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::getFrameworkKeys()::Error framing key values for framework XML::Error - "+e.getMessage());
		}
		return keys;
	}
	
	public static String getNotSupportedGroupNames(List<String> groupNames, String groupName) {
		List<String> remainingGroupNames = new ArrayList<>(groupNames);
		remainingGroupNames.remove(groupName);
		// Removes only the first occurrence of groupName, and returns null, not an empty string,
		// when nothing remains.
		return remainingGroupNames.size() > 0 ? String.join(",", remainingGroupNames) : null;
	}
	
	public static HashMap<String, String> getReplaceTagValues(String azureResourceID,long pollInterval,long resourceID, String monitorType) {
		String interval=null;
		HashMap<String, String> replaceTagValues=null;
		try {
			replaceTagValues = new HashMap<String, String>();
			replaceTagValues.put("##AzureResourceID##",azureResourceID);
			Date now= new Date();
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
			// Up to 30 minutes gives PT1M, 31 to 59 gives PT5M, and 60 or more gives PT1H, so
			// interval is never null. A pollInterval of 45 gives PT5M over the 45 minutes ending
			// now.
			if (pollInterval <= 30) {
				interval = "PT1M";			
			}else if (pollInterval < 60) {
				interval = "PT5M";
			}else if (pollInterval >= 60) {
				interval = "PT1H";
			}
		
			String timespan=start+ "/" + until;
			
			replaceTagValues.put("##interval##",interval);
			replaceTagValues.put("##timespan##",timespan);
			replaceTagValues.put("##version##","2018-01-01");
			
			AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceID+"::getReplaceTagValues()::::time grain="+interval+"::timespan="+timespan);
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::getReplaceTagValues()::Error framing replace tag values for framework XML::Error - "+e.getMessage());
		}		
		return replaceTagValues;
	}
	
	public static String parseAndFormatMetricsDataToCONFFormat(Map<String, String> metricsMap, Object json, boolean isTabular, long resourceID, String monitorType) {
		StringBuilder toReturn = new StringBuilder();
		List<String> metricList = new ArrayList<>(metricsMap.keySet());
		for(String metric : metricList) {
			try {
				String query = metricsMap.get(metric);
				Object list = null;
				try {
					// A failed path read is only logged. That metric then shows "N.D" and the
					// other metrics still run.
					list = JsonPath.read(json, query);
				} catch (Exception e) {
					AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::"
							+ "ResID::" + resourceID + "::"
							+ "parseAndFormatMetricsDataToCONFFormatString()::"
							+ "Error reading service API JSON for " + metric + "::" + "Error - " + e.getMessage());
				}

				String value = list == null ? "N.D" : String.valueOf(list);
				if (!value.equals("N.D")
						&& (metric.contains("LastSucceededTime") || metric.contains("CreationTime"))) {
					// Only date-named metrics are converted. If the conversion returns null, the
					// raw value is kept.
					Date convertedDate = CloudUtility.convertZuluToLocalDate(value);
					value = convertedDate != null ? convertedDate.toString() : value;
				}

				if (isTabular) {
					// Tabular output has no metric names, so column order follows the iteration
					// order of metricsMap.
					toReturn.append(value).append("\t|");
				} else {
					toReturn.append(metric).append("=").append(value)
							.append("\n");
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::"
						+ "ResID::" + resourceID + "::"
						+ "parseAndFormatMetricsDataToCONFFormatString()::"
						+ "Error framing data from service API JSON for " + metric + "::" + "Error - " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		return toReturn.toString();
	}
	
	public static String getTimeInterval(long pollInterval) {
		String timeInterval=null;
		// -1 yields null here, a case getReplaceTagValues does not have. Otherwise the same bands
		// apply.
		if (pollInterval != -1) {
			if (pollInterval <= 30) {
				timeInterval = "PT1M";			
			}else if (pollInterval < 60) {
				timeInterval = "PT5M";
			}else {
				timeInterval = "PT1H";
			}
		}
		return timeInterval;
	}
	
	public static Properties toGetAPIErrorResponse(boolean isOAuthMode,Properties accessToken,boolean toGetErrorResponse, boolean toGetResponseHeaders) {
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", toGetErrorResponse); //No I18N
		if(!isOAuthMode) {
			// Outside OAuth mode, accessToken must be non-null and hold RequestHeaders, since
			// Properties rejects a null value.
			apiProps.put("RequestHeaders",accessToken.get("RequestHeaders")); //No I18N
		}
		
		apiProps.put("isResponseHeadersEnabled", toGetResponseHeaders); //No I18N
		return apiProps;
	}
	
	public static String getParentServiceNameFromAzureResourceID(String azureResourceID) {
		try {
			String[] resourceID = azureResourceID.split("/");
			// Takes the third segment from the end, so ".../servers/s1/databases/db1" returns
			// "s1". An ID with fewer than three segments, or a null ID, returns null.
			return resourceID[resourceID.length-3];
		}catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getParentServiceNameFromAzureResourceID()::Error getting parent service name::"+"AzureResourceID="+azureResourceID+"::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	public static Object getValueFromJSONPath(Object json, String jsonPath) {
		Object value = null;
		try {
			// A String is parsed as JSON text, and any other object is read as an already-parsed
			// document. Missing paths and parse errors return null.
			if(json instanceof String) {
				value = JsonPath.read(json.toString(), jsonPath);
			}else {
				value = JsonPath.read(json, jsonPath);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorInfo("Azure::"+"getValueFromJSONPath()::"+
					"Error reading service API JSON for " + jsonPath + "::" + "Error - " + e.getMessage());
		}
		
		return value;
	}
	
	public static String getConnectionMonitorStatus(String value) {
		String status = "N.D";
		if(value != null && !"N.D".equals(value)) {
			// Non-numeric input throws NumberFormatException to the caller. Numbers outside 0 to 3
			// stay "N.D", and "1.0" counts as 1.
			double doubleValue = Double.parseDouble(value);
			if (doubleValue == 0) {
				status = "Indeterminate";
			} else if (doubleValue == 1) {
				status = "Passed";
			} else if (doubleValue == 2) {
				status = "Warning";
			} else if (doubleValue == 3) {
				status = "Failed";
			} 
		}
		return status;
	}
	public static boolean checkIfRetryEnabled(Properties props) {
		 // Retry is on only when both AdvancedSettings and urlRetry are "True", ignoring case.
		 return ("True".equalsIgnoreCase(props.getProperty("AdvancedSettings")) && "True".equalsIgnoreCase(props.getProperty("urlRetry")));
	}
}
