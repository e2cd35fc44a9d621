package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discovers Azure resources for one subscription and builds the child-resource conf text. Per-type
 * rows collect in discoveredMonitorsMap and monitorsHeadersMap, and per-type id lists in
 * azureServicesMapper. These are instance fields, so they build up across calls on the same
 * object.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLDatabases = Collections.synchronizedList(new ArrayList<>());
	private boolean isOAuthMode = false;
	private boolean isDetailedLogEnabled = false;
	private long providerId = -1L;
	private long resourceId = -1L;
	private String subscriptionID = null;
	private String timeout = null;

	private String monitorType = "MicrosoftAzure";
	String monitorDisplayName = null;
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	private int sqlDatabases = 0;
	private String selectedAzureServices = "";

	DiscoveryFilters discoveryFilter = null;
	private boolean isFilterEnabled = false;
	private String servicesToStopDiscovery = "";
	private String discoveryFilterRegex = "";
	private Map<String, List<String>> azureServicesMapper = new HashMap<>();
	private boolean associateToMG = false;
	private boolean createAutoScalingAlertEnabled = false;
	private long lastDiscoveredTime = -1;
	private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
	private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
	private boolean isPollIntervalAndDiscoveryIntervalSame = false;

	// discover vars
	AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
	Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
	Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<String, List<String>>());

	/**
	 * Static, so this setting is shared by every collector instance in the JVM.
	 */
	private static boolean includeServerNameToSQLDB = false;
	//tag filter
	private Map<String, List<String>> tagIncludeMap = new HashMap<>();
	private Map<String, List<String>> tagExcludeMap = new HashMap<>();

    /**
     * Returns one block per service type, ending in a count line, followed by getEmptyConfHeader's
     * text. Any exception is logged and ends processing, so the result may be partial or empty.
     */
    private String parseAzureServices(String response, String filteredAzureServices, Properties apiProps) {
		StringBuilder output = new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray azureServiceArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
			if (isDetailedLogEnabled) {
				logResourcesListed("AzureServices", "parseAzureServices", azureServiceArray);
			}
			JSONObject azureServices = new JSONObject();
			azureServices.put("value", azureServiceArray);
			Map<String, JSONObject> resourceJsonById = new HashMap<>();
			// The id-to-JSON map is built only when tag filters exist. Otherwise it stays empty
			// and every tag-filter lookup below passes null. Keys are lower-cased, so lookups must
			// lower-case too.
			if (!tagIncludeMap.isEmpty() || !tagExcludeMap.isEmpty()) {
				for (int ri = 0; ri < azureServiceArray.length(); ri++) {
					try {
						JSONObject resObj = azureServiceArray.optJSONObject(ri);
						if (resObj != null) {
							String resId = resObj.optString("id");
							if (StringUtils.isNotBlank(resId)) {
								resourceJsonById.put(resId.toLowerCase(), resObj);
							}
						}
					} catch (Exception ex) {
						AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::Error building resourceJsonById map for tag filter::Error - " + ex.getMessage());
					}
				}
			}
			String query = "$.value.[*].['type','id','kind','sku','createdTime']";
			List<Map<String, Object>> azureServicesJSONList = JsonPath.read(azureServices.toString(), query);
			Map<String, StringBuilder> azureServicesOutputMapper = new HashMap<>();
			for (Map<String, Object> obj : azureServicesJSONList) {
				String createdTime = obj.get("createdTime") != null ? obj.get("createdTime").toString() : null;
				// The creation-window check runs before any type, SKU or pattern filtering.
				// createdTime may be null when the resource has none.
				if (!AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
					continue;
				}
				String id = obj.get("id") != null ? obj.get("id").toString() : null;
				String namespace = obj.get("type") != null ? obj.get("type").toString() : null;
				String kind = obj.get("kind") != null ? obj.get("kind").toString() : null;

				// Outside AzureChina, CDN profiles are kept only for the Front Door and
				// Standard_Microsoft SKUs. In AzureChina, public IPs are kept only for the
				// Standard SKU. A missing SKU name keeps the resource.
				if (("Microsoft.cdn/profiles".equalsIgnoreCase(namespace) && !"AzureChina".equals(azureAccountType))
						|| ("AzureChina".equals(azureAccountType) && "Microsoft.Network/publicIPAddresses".equalsIgnoreCase(namespace))) { //NO I18N
					Map<String, String> sku = obj.get("sku") != null ? (Map<String, String>) obj.get("sku") : null;
					String skuName = sku != null && sku.get("name") != null ? sku.get("name") : null;
					if (skuName != null && (("Microsoft.cdn/profiles".equalsIgnoreCase(namespace) && (!"Standard_AzureFrontDoor".equals(skuName) && !"Premium_AzureFrontDoor".equals(skuName) && !"Standard_Microsoft".equals(skuName)))
							|| ("Microsoft.Network/publicIPAddresses".equalsIgnoreCase(namespace) && !"Standard".equals(skuName)))) {
						continue;
					}
				} else if (("Microsoft.DataProtection/BackupVaults".equalsIgnoreCase(namespace) || "Microsoft.RecoveryServices/vaults".equalsIgnoreCase(namespace))
						&& !"AzureGlobal".equals(azureAccountType) ||
						("Microsoft.Network/virtualNetworks".equalsIgnoreCase(namespace) ||
								"Microsoft.cdn/profiles".equalsIgnoreCase(namespace) || "Microsoft.Network/frontdoors".equalsIgnoreCase(namespace) ||
								"Microsoft.Network/bastionHosts".equalsIgnoreCase(namespace)) && "AzureChina".equals(azureAccountType)) { //NO I18N
					continue;
				}
				String serviceType = AzureResourcesUtil.getNamespaceAndServiceType(namespace, kind, selectedAzureServices, servicesToStopDiscovery);
				if (serviceType != null) {
					StringBuilder azureServiceOutput = azureServicesOutputMapper.get(serviceType);
					List<String> azureServicesList = azureServicesMapper.get(serviceType);
					List<String> headers = monitorsHeadersMap.computeIfAbsent(serviceType, k -> Collections.synchronizedList(new ArrayList<>()));
					List<String> monitorList = discoveredMonitorsMap.computeIfAbsent(serviceType, k -> Collections.synchronizedList(new ArrayList<>()));

					// A header block is added only when the type has neither a builder in this
					// call nor an entry in the instance-level azureServicesMapper. This keeps
					// headers from repeating for the same type.
					if (azureServiceOutput == null && azureServicesList == null) {
						azureServiceOutput = new StringBuilder();
						headers.add("<--childresource serviceType starts-->\n".replaceAll("serviceType", serviceType)); //NO i18N
						headers.add("Resource Name|Display Name|@Argument-AzureResourceID|AssociateToMonitorGroup|Monitor VMS\n".replaceAll("AzureResourceID", serviceType + "ID")); //NO i18N
						headers.add("<--childresource serviceType ends-->\n".replaceAll("serviceType", serviceType)); //NO I18N
						azureServicesOutputMapper.put(serviceType, azureServiceOutput);
						azureServicesList = new ArrayList<>();
						azureServicesMapper.put(serviceType, azureServicesList);
					}
					String[] split = id.split("/");
					List<String> list = Arrays.asList(split);
					String resourceGroupName = AzureResourcesUtil.getResourceName(id, "/resourceGroups/", "/providers/");
					// The name is the last path segment, e.g.
					// ".../providers/Microsoft.Web/sites/app1" gives "app1".
					String name = list.get(list.size() - 1);
					HashMap<String, String> moTypeAttributeValues = new HashMap<>();
					moTypeAttributeValues.put(serviceType + "_Name", name);
					moTypeAttributeValues.put(serviceType + "_ResourceGroupName", resourceGroupName);
					boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, serviceType, isFilterEnabled, discoveryFilter, discoveryFilterRegex);
					if (doesPatternMatches) {
						// The tag filter runs only for resources that already match the name and
						// resource-group pattern.
						doesPatternMatches = doesResourcePassTagFilters(resourceJsonById.get(id.toLowerCase()), id);
					}
					if (doesPatternMatches) {
						discoveredResourcesCount.incrementAndGet();
						azureServicesList.add(id);
						StringBuilder monitorData = new StringBuilder();
						// The fields follow the header order. "N.D" stands in for the group name
						// when monitor-group association is off.
						monitorData.append(name).append("|").append(name).append("|").append(id).append("|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
						monitorList.add(monitorData.toString());
						if (createAutoScalingAlertEnabled) {
							AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, serviceType, name, resourceGroupName);
						}
					}
				} else {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::" + "::Service Type not obtained for the resource ID:: " + id); //NO I18N
				}
			}
			for (String serviceType : azureServicesMapper.keySet()) {
				StringBuilder azureServiceOutput = azureServicesOutputMapper.get(serviceType);
				List<String> azureServicesList = azureServicesMapper.get(serviceType);
				// For example, type "AzureWebApps" with 3 ids gives "NumOfAzureWebAppsCount=3".
				azureServiceOutput.append(("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType))).append(azureServicesList.size()).append("\n");
				output.append(azureServiceOutput).append("\n");
				// The shared inventory builder gets counts only when the poll and discovery
				// intervals differ. It is locked because other threads append to it too.
				if (!isPollIntervalAndDiscoveryIntervalSame) {
					synchronized (inventoryMetricsInCONFFormat) {
						inventoryMetricsInCONFFormat.append(("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType))).append(azureServicesList.size()).append("\n");
					}
				}
			}
			// Taken under the same lock because getEmptyConfHeader receives the shared inventory
			// builder.
			synchronized (inventoryMetricsInCONFFormat) {
				output.append(AzureResourcesUtil.getEmptyConfHeader(inventoryMetricsInCONFFormat, azureServicesMapper.keySet(), filteredAzureServices, resourceId, isPollIntervalAndDiscoveryIntervalSame));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::" + "Error retrieving azure services::Error - " + e.getMessage());
		}
		return output.toString();
	}

	/**
	 * Lists the databases of one SQL server. Accepted rows go to discoveredMonitorsMap under
	 * "AzureSQLDatabase", and their ids go to currentSQLDatabases.
	 */
	private String getSQLDatabases(String sqlServerId, String sqlServerName, String resourceGroupName, Properties apiProps) {
		StringBuilder output = new StringBuilder();
		// Resource group and server name are URL-encoded. The subscription id is inserted as it
		// stands.
		String encodedURI = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases?api-version=2020-08-01-preview", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(sqlServerName)); //NO I18N
		String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedURI, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
		if (StringUtils.isNotBlank(response)) {
			// Created whenever a response arrives, so the type key exists even if no database
			// passes the filters.
			List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureSQLDatabase", k -> Collections.synchronizedList(new ArrayList<>()));
			try {
				JSONObject sqlDbResponse = new JSONObject(response);
				if (sqlDbResponse != null) {
					JSONArray sqlDbList = sqlDbResponse.optJSONArray("value");
					if (isDetailedLogEnabled) {
						logResourcesListed("AzureSQLDatabase", "getSQLDatabases", sqlDbList);
					}
					if (sqlDbList != null) {
						for (int j = 0; j < sqlDbList.length(); j++) {
							try {
								// The cast throws for non-object entries. The per-item catch lets
								// the remaining databases still be processed.
								JSONObject sqlDb = (JSONObject) sqlDbList.get(j);
								if (sqlDb != null) {
									String createdTime=null;
									// A missing properties object leaves createdTime null. A
									// properties object without creationDate gives "" instead.
									JSONObject sqlDBProperty = (JSONObject) sqlDb.opt("properties");
									if(sqlDBProperty!=null){
										createdTime = sqlDBProperty.optString("creationDate");
									}
									if (!AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
										continue;
									}
									String name = sqlDb.optString("name");
									String id = sqlDb.optString("id");
									// Entries without a name or id are skipped, and so is the
									// "master" database.
									if(StringUtils.isNotBlank(name) && StringUtils.isNotBlank(id) && !"master".equalsIgnoreCase(name)){
										HashMap<String, String> moTypeAttributeValues = new HashMap<>();
										moTypeAttributeValues.put("SQLDatabases_Name", name);
										moTypeAttributeValues.put("SQLDatabases_ResourceGroupName", resourceGroupName);
										boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "SQLDatabases", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
										if(doesPatternMatches) {
											doesPatternMatches = doesResourcePassTagFilters(sqlDb, id);
										}
										if (doesPatternMatches) {
											// sqlDatabases is an instance counter and is not reset
											// here, so it accumulates across servers and calls.
											sqlDatabases++;
											discoveredResourcesCount.incrementAndGet();
											currentSQLDatabases.add(id);
											StringBuilder monitorsData = new StringBuilder();
											// Twelve "\t|"-separated fields. The display name
											// becomes "db1-srv1" when includeServerNameToSQLDB is
											// set.
											monitorsData.append(name).append("\t|").append(includeServerNameToSQLDB?name+"-"+sqlServerName:name).append("\t|").append(subscriptionID).append("\t|").append(name).append("\t|").append("-").append("\t|").append("-").append("\t|").append(sqlServerName).append("\t|").append(sqlServerId).append("\t|").append(resourceGroupName).append("\t|").append(timeout).append("\t|").append("true").append("\t|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
											monitorList.add(monitorsData.toString());
											if (createAutoScalingAlertEnabled) {
												AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, "AzureSQLDatabase", name, resourceGroupName);
											}
										}
									}else{
										AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "::Invalid discover arguments::DB name::"+name+"::DB_ID::"+id);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting SQL Databases from Azure SQL Server::Error - " + e.getMessage());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting SQL Databases from Azure SQL Server::Error - " + e.getMessage());
			}
		} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
			String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", subscriptionID, "", monitorType);
			errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.discovery.failed", new String[]{errorMsg}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting response from Azure SQL Server::Error - " + errorMsg);
		}
		return output.toString();
	}

}
