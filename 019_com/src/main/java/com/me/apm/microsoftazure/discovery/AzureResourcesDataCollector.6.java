package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import java.util.ArrayList;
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
 * Builds discovery output for Azure child resources. For each monitor type it fills header lines
 * and row lines, and it returns "Name=count" lines.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	private HashMap<String,Properties> proxyChecks = new HashMap<String,Properties>();

    /**
     * Ids discovered in this run are kept in synchronized lists.
     */
    private List<String> currentStorageAccounts = Collections.synchronizedList(new ArrayList<String>());
    private List<String> currentServiceBuses = Collections.synchronizedList(new ArrayList<String>());
    private List<String> currentPremiumStorageAccounts = Collections.synchronizedList(new ArrayList<String>());

    private boolean isOAuthMode = false;
    private boolean isDetailedLogEnabled = false;
    private long providerId = -1;
    private long resourceId = -1;
    private String subscriptionID = null;
    String monitorDisplayName = null;
    private String azureManagementAPIHost = "management.azure.com";

    private int sqlDatabases = 0;
    
    DiscoveryFilters discoveryFilter = null;
	private boolean isFilterEnabled = false;
	private String discoveryFilterRegex = "";
    
	private boolean associateToMG = false;
	
    private boolean createAutoScalingAlertEnabled = false;
    private long lastDiscoveredTime = -1L;
    /**
     * A concurrent map, filled by the autoscaling alert checks.
     */
    private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
    /**
     * Count lines are appended under a lock on this builder.
     */
    private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
    private boolean isPollIntervalAndDiscoveryIntervalSame = false;

    AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
    /**
     * Both maps are keyed by child monitor type. One holds row lines and the other holds the
     * header lines for those rows. computeIfAbsent on a synchronized map creates a missing list
     * atomically.
     */
    Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
    Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<String, List<String>>());

    /**
     * Lists standard and premium storage accounts from the response and returns two count lines.
     * Example: 1 premium and 2 standard accounts give
     * "NumofAzurePremiumStorageAccounts=1\nNumofAzureStandardStorageAccounts=2\n". Both lines are
     * returned even when parsing fails, with zero counts.
     */
    private String parseDiscoverStorageAccount(String result, Properties apiProps, boolean fetchStandardStorageAccountMetrics, boolean fetchPremiumStorageAccountMetrics) {
        StringBuilder retVal = new StringBuilder();

        List<String> premiumStorageDetails = new ArrayList<String>();

        JSONObject storageAccountesponse = null;
        int premiumstorage = 0;
        int standardstorage = 0;

        // Each call appends these three header lines again to the shared list for this type.
        // Nothing here clears them.
        List<String> header = monitorsHeadersMap.computeIfAbsent("AzureStorageAccount", k -> Collections.synchronizedList(new ArrayList<String>()));
        header.add("<--childresource AzureStorageAccount starts-->\n");
        header.add("Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
        header.add("<--childresource AzureStorageAccount ends-->\n");

        try {
            storageAccountesponse = new JSONObject(result);
            if (storageAccountesponse != null) {
                JSONArray storageAccountList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(storageAccountesponse, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureStorageAccount", "parseDiscoverStorageAccount", storageAccountList);
                }
                if (storageAccountList != null && storageAccountList.length() > 0) {
                    for (int i = 0; i < storageAccountList.length(); i++) {
                        try {
                            String createdTime;
                            JSONObject storageAccount = (JSONObject) storageAccountList.get(i);
                            if (storageAccount != null) {
                                JSONObject accountProperty = (JSONObject) storageAccount.opt("properties");
                                createdTime = null;
                                String provisioningState = null;
                                String primaryStatus = null;
                                if (accountProperty != null) {
                                    provisioningState = accountProperty.optString("provisioningState");
                                    primaryStatus = accountProperty.optString("statusOfPrimary");
                                    createdTime = accountProperty.optString("creationTime");
                                }

                                // Accounts outside the discovery window are skipped without a log
                                // line. A missing properties object passes a null creation time.
                                if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {

                                    String accountName = storageAccount.optString("name");
                                    String accountId = storageAccount.optString("id");
                                    String region = storageAccount.optString("location");
                                    String resourceGroupName = null;
                                    // Both id and name are required. The resource group is derived
                                    // from the id using the "/resourceGroups/" and "/providers/"
                                    // markers.
                                    if (StringUtils.isNotBlank(accountId) && StringUtils.isNotBlank(accountName)) {
                                        resourceGroupName = AzureResourcesUtil.getResourceName(accountId, "/resourceGroups/", "/providers/");
                                        if (StringUtils.isNotBlank(resourceGroupName)) {

                                            JSONObject sku = (JSONObject) storageAccount.opt("sku");
                                            String accountType = null;
                                            if (sku != null) {
                                                accountType = sku.optString("name");
                                            }

                                            HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                                            // Starts as true, so an account whose sku matches
                                            // neither enabled tier skips the name filter. The tier
                                            // checks below still keep it from being counted.
                                            boolean doesPatternMatches = true;
                                            String childMonitorType = "AzureStorageAccount";
                                            // Premium is checked before Standard. The filter
                                            // attribute keys and child monitor type depend on
                                            // which tier branch is taken.
                                            if (accountType.contains("Premium") && fetchPremiumStorageAccountMetrics) {
                                                childMonitorType = "AzurePremiumStorageAccount";
                                                moTypeAttributeValues.put("PremiumStorageAccount_Name", accountName);
                                                moTypeAttributeValues.put("PremiumStorageAccount_ResourceGroupName", resourceGroupName);

                                                doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "PremiumStorageAccount", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            } else if (accountType.contains("Standard") && fetchStandardStorageAccountMetrics) {
                                                moTypeAttributeValues.put("StorageAccounts_Name", accountName);
                                                moTypeAttributeValues.put("StorageAccounts_ResourceGroupName", resourceGroupName);
                                                doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "StorageAccounts", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            }

                                            // Tag filters run only for accounts that already
                                            // passed the name filter.
                                            if(doesPatternMatches) {
                                                doesPatternMatches = doesResourcePassTagFilters(storageAccount, accountId);
                                            }

                                            // An account counts only if some tier fetch is
                                            // enabled. The tier branches below then require the
                                            // sku name to match an enabled tier.
                                            if (doesPatternMatches && (fetchStandardStorageAccountMetrics || fetchPremiumStorageAccountMetrics)) {
                                                // This runs before the tier checks below. It can
                                                // therefore run for an account that those checks
                                                // then leave uncounted.
                                                if (createAutoScalingAlertEnabled) {
                                                    AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, childMonitorType, accountName, resourceGroupName);
                                                }
                                                if (StringUtils.isNotBlank(accountType) && accountType.contains("Premium") && fetchPremiumStorageAccountMetrics) {
                                                    premiumstorage++;
                                                    discoveredResourcesCount.incrementAndGet();
                                                    // The full resource id is recorded, not the display
                                                    // name.
                                                    currentPremiumStorageAccounts.add(accountId);
                                                    StringBuilder premiumStorageDetail = new StringBuilder();
                                                    // The premium row has fewer columns than the
                                                    // standard row: name, name, id, allowEdit, group. It
                                                    // must match the AzurePremiumStorageAccount header
                                                    // added after the loop.
                                                    premiumStorageDetail.append(accountName).append("\t|").append(accountName).append("\t|").append(accountId).append("\t|").append("true").append("\t|")
                                                            .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) :"N.D").append("\t|");
                                                    premiumStorageDetails.add(premiumStorageDetail.toString());
                                                } else if (StringUtils.isNotBlank(accountType) && accountType.contains("Standard") && fetchStandardStorageAccountMetrics) {
                                                    standardstorage++;
                                                    discoveredResourcesCount.incrementAndGet();
                                                    currentStorageAccounts.add(accountId);
                                                    StringBuilder monitorData = new StringBuilder();
                                                    // The row columns follow the AzureStorageAccount
                                                    // header order. Example:
                                                    // "acct1\t|acct1\t|<sub>\t|acct1\t|<id>\t|rg1\t|true\t|N.D\t|".
                                                    monitorData.append(accountName).append("\t|").append(accountName).append("\t|")
                                                            .append(subscriptionID).append("\t|").append(accountName).append("\t|").append(accountId).append("\t|").append(resourceGroupName)
                                                            .append("\t|").append("true").append("\t|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
                                                    discoveredMonitorsMap.computeIfAbsent("AzureStorageAccount", k -> Collections.synchronizedList(new ArrayList<>())).add(monitorData.toString());
                                                }
                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::::Invalid resource group name::AccountId::" + accountId + "::Name::" + accountName + "::ResourceGroupName::" + resourceGroupName + "::ProvisioningState::" + provisioningState + "::Region::" + region + "::PrimaryStatus::" + primaryStatus);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::::Invalid discover arguments::AccountId::" + accountId + "::Name::" + accountName + "::ResourceGroupName::" + resourceGroupName + "::ProvisioningState::" + provisioningState + "::Region::" + region + "::PrimaryStatus::" + primaryStatus);
                                    }
                                }
                            }
                        } catch (Exception iDataCollectionEx) {
                            iDataCollectionEx.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::Error parsing Storage Account API response::Error - " + iDataCollectionEx.getMessage());
                        }
                    }
                }
            }
        } catch (Exception iDataColEX) {
            iDataColEX.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::Error getting Storage Account Details::Error - " + iDataColEX.getMessage());
        }
        retVal.append("NumofAzurePremiumStorageAccounts").append("=").append(premiumstorage).append("\n");
        retVal.append("NumofAzureStandardStorageAccounts").append("=").append(standardstorage).append("\n");

        // Inventory counts go into the shared buffer only when the poll and discovery intervals
        // differ. The lock guards against concurrent appends from the other parse methods.
        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzurePremiumStorageAccounts").append("=").append(premiumstorage).append("\n");
                inventoryMetricsInCONFFormat.append("NumofAzureStandardStorageAccounts").append("=").append(standardstorage).append("\n");
            }
        }
        // The premium header and rows are registered only when at least one premium account was
        // counted. With none, this key is left untouched.
        if(premiumstorage >0) {
            List<String> headers = monitorsHeadersMap.computeIfAbsent("AzurePremiumStorageAccount", k -> Collections.synchronizedList(new ArrayList<String>()));
            headers.add("<--childresource AzurePremiumStorageAccount starts-->\n");
            headers.add("Resource Name|Display Name|@Argument-StorageResourceID|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
            headers.add("<--childresource AzurePremiumStorageAccount ends-->\n");
            // put replaces any earlier premium list under this key, while standard rows are
            // appended to the existing list.
            discoveredMonitorsMap.put("AzurePremiumStorageAccount",premiumStorageDetails);
        }
        return retVal.toString();
    }

    /**
     * Walks the SQL servers and concatenates the database output returned for each one, then adds
     * one total line.
     */
    private String parseDiscoverSQLDatabase(String result, Properties apiProps) {
        StringBuilder retVal = new StringBuilder();

        JSONObject sqlServerResponse = null;
        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureSQLDatabase", k -> Collections.synchronizedList(new ArrayList<String>()));
        headers.add("<--childresource AzureSQLDatabase starts-->\n");
        headers.add("Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
        headers.add("<--childresource AzureSQLDatabase ends-->\n");

        try {
            sqlServerResponse = new JSONObject(result);
            if (sqlServerResponse != null) {
                JSONArray sqlServerList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(sqlServerResponse, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (sqlServerList != null && sqlServerList.length() > 0) {
                    for (int i = 0; i < sqlServerList.length(); i++) {
                        try {
                            JSONObject sqlServer = (JSONObject) sqlServerList.get(i);
                            if (sqlServer != null) {

                                String sqlServerName = sqlServer.optString("name");
                                String sqlServerID = sqlServer.optString("id");
                                String resourceGroupName = null;
                                if (!StringUtils.isBlank(sqlServerID)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(sqlServerID, "/resourceGroups/", "/providers/");
                                }
                                // Id, name and resource group must all be non-blank before
                                // databases are fetched for a server.
                                if (StringUtils.isNotBlank(sqlServerID) && StringUtils.isNotBlank(sqlServerName) && StringUtils.isNotBlank(resourceGroupName)) {
                                    retVal.append(getSQLDatabases(sqlServerID, sqlServerName, resourceGroupName, apiProps));
                                } else {
                                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::::Unable to fetch SQL Databases for SQL Server::ID::" + sqlServerID + "::SQLServerName::" + sqlServerName + "::RG::" + resourceGroupName);
                                }
                            }
                        } catch (Exception iDataColEX) {
                            iDataColEX.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::Error iterating SQL servers::Error - " + iDataColEX.getMessage());
                        }
                    }
                }
            }

        } catch (Exception iDataColEX) {
            iDataColEX.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::Error retrieving AzureSQLServer::Error - " + iDataColEX.getMessage());
        }

        // sqlDatabases is an instance field, not a local counter. The line reports its value at
        // this point rather than a count built in this method.
        retVal.append("NumofAzureSQLDatabases").append("=").append(sqlDatabases).append("\n");

        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzureSQLDatabases").append("=").append(sqlDatabases).append("\n");
            }
        }

        return retVal.toString();
    }

    /**
     * Lists Service Bus namespaces and returns "NumofAzureServiceBuses=<n>\n". Example: 2 matching
     * namespaces give "NumofAzureServiceBuses=2\n".
     */
    private String parseDiscoverServiceBus(String result, Properties apiProps) {
        StringBuilder retVal = new StringBuilder();

        JSONObject jsonObject = null;

        int serviceBusesCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureARMServiceBus", k -> Collections.synchronizedList(new ArrayList<String>()));
        headers.add("<--childresource AzureARMServiceBus starts-->\n");
        headers.add("Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS" + "\n");
        headers.add("<--childresource AzureARMServiceBus ends-->\n");
        // The row list is created before the request is parsed. The key is present even when
        // parsing fails or nothing matches.
        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureARMServiceBus", k -> Collections.synchronizedList(new ArrayList<String>()));
        try {
            jsonObject = new JSONObject(result);

            if (jsonObject != null) {
                JSONArray serviceBusList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureARMServiceBus", "parseDiscoverServiceBus", serviceBusList);
                }
                if (serviceBusList != null && serviceBusList.length() > 0) {
                    for (int i = 0; i < serviceBusList.length(); i++) {
                        try {
                            JSONObject namespace = (JSONObject) serviceBusList.get(i);
                            if (namespace != null) {
                                String createdTime = null;
                                JSONObject namespaceProperty = (JSONObject) namespace.opt("properties");
                                if (namespaceProperty != null) {
                                    createdTime = namespaceProperty.optString("createdAt");
                                }

                                // Service Bus uses the createdAt property for the discovery
                                // window, where storage accounts use creationTime.
                                if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
                                    String name = namespace.optString("name");
                                    String id = namespace.optString("id");
                                    String resourceGroupName = null;
                                    if (StringUtils.isNotBlank(id)) {
                                        resourceGroupName = AzureResourcesUtil.getResourceName(id, "/resourceGroups/", "/providers/");

                                        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {

                                            HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                                            moTypeAttributeValues.put("ServiceBus_Name", name);
                                            moTypeAttributeValues.put("ServiceBus_ResourceGroupName", resourceGroupName);

                                            // The name filter runs first and tag filters only when
                                            // it passes. Both must pass for the namespace to
                                            // count.
                                            boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "ServiceBus", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            if (doesPatternMatches) {
                                                doesPatternMatches = doesResourcePassTagFilters(namespace, id);
                                            }

                                            if (doesPatternMatches) {
                                                serviceBusesCount = serviceBusesCount + 1;
                                                discoveredResourcesCount.incrementAndGet();
                                                StringBuilder monitorData = new StringBuilder();
                                                // The first three separators are "|" and the last
                                                // two are "\t|". Example:
                                                // "ns1|ns1|ns1|rg1\t|N.D\t|". The namespace argument
                                                // repeats the name.
                                                monitorData.append(name).append("|")
                                                        .append(name).append("|").append(name).append("|")
                                                        .append(resourceGroupName).append("\t|")
                                                        .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
                                                monitorList.add(monitorData.toString());

                                                // The id is recorded only after the row has been
                                                // added.
                                                currentServiceBuses.add(id);
                                                if (createAutoScalingAlertEnabled) {
                                                    AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, "AzureARMServiceBus", name, resourceGroupName);
                                                }

                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::::Invalid discover arguments::Name::" + name + "::ResourceGroupName::" + resourceGroupName);
                                        }
                                    }
                                }
                            }
                        } catch (Exception iDataColEX) {
                            iDataColEX.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::Error parsing Service Bus API response::Error - " + iDataColEX.getMessage());
                        }
                    }
                }
            }
        } catch (Exception iDataCollectionEx) {
            iDataCollectionEx.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::Error retrieving AzureServiceBus::Error - " + iDataCollectionEx.getMessage());
        }

        // Returned even when parsing failed, with the count reached so far.
        retVal.append("NumofAzureServiceBuses=").append(serviceBusesCount).append("\n");

        // As with the other types, the shared inventory buffer is written only when the poll and
        // discovery intervals differ.
        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzureServiceBuses=").append(serviceBusesCount).append("\n");
            }
        }

        return retVal.toString();
    }

}
