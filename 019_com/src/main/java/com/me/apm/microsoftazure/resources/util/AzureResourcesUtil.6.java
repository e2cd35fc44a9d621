package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers for Azure resource discovery that build lookup queries, request URIs, filters and
 * inventory text.
 */
public class AzureResourcesUtil implements CloudInstanceAction {
    /**
     * Every branch selects the same three columns (RESOURCEID, ResourceType, AzureResourceID), so
     * the parts can be joined by UNION. A new branch must keep that shape. An empty list returns
     * an empty string, not a query. Built IDs begin at "/resourceGroups/" and have no subscription
     * segment.
     */
    public static String getQueryBasedOnType(List<String> monitorsListForQuerying) {
        StringJoiner query = new StringJoiner(" UNION ");
        for (String serviceType : monitorsListForQuerying) {
            if ("VirtualMachines".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureVirtualMachine' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Compute/virtualMachines/', " +
                        DBQueryUtil.escapeDBColumn("VMName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureVirtualMachine"));
            } else if ("StorageAccounts".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureStorageAccount' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("StorageResourceGroupName") + ", '/providers/Microsoft.Storage/storageAccounts/', " +
                        DBQueryUtil.escapeDBColumn("StorageAccName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureStorageAccount"));
            } else if ("SQLDatabases".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureSQLDatabase' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Sql/servers/', " +
                        DBQueryUtil.escapeDBColumn("DBServer") + ", '/databases/', " + DBQueryUtil.escapeDBColumn("DBName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureSQLDatabase"));
            } else if ("ServiceBus".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureARMServiceBus' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.ServiceBus/namespaces/', " +
                        DBQueryUtil.escapeDBColumn("Namespace") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureARMServiceBus"));
            } else if ("KubernetesServices".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureKubernetesService' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.ContainerService/managedClusters/', " +
                        DBQueryUtil.escapeDBColumn("AKSClusterName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureKubernetesService"));
            } else if ("SQLManagedInstance".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureSQLManagedInstance' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Sql/managedInstances/', " +
                        DBQueryUtil.escapeDBColumn("InstanceName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzureSQLManagedInstance"));
            } else if ("LoadBalancer".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureLoadBalancer' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Network/loadBalancers/', " +
                        DBQueryUtil.escapeDBColumn("LoadBalancerName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzureLoadBalancer"));
            } else if ("PremiumStorageAccount".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzurePremiumStorageAccount' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", " + DBQueryUtil.escapeDBColumn("StorageResourceID") + " AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzurePremiumStorageAccount"));
            } else {
                // Fallback for other types. serviceType is used as the ResourceType literal, as
                // the prefix of the column "<serviceType>ID", and for the type id of the AM_ARGS_
                // table, so it must be the type name itself.
                query.add("SELECT RESOURCEID, '" + serviceType + "' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", " + DBQueryUtil.escapeDBColumn(serviceType + "ID") + " AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId(serviceType));

            }
        }
        return query.toString();
    }

    /**
     * Maps a monitor type to the list name getQueryBasedOnType expects. Unknown types pass through
     * unchanged and reach its fallback branch. A null type throws NullPointerException from the
     * switch.
     */
    public static String getChildMonitorsType(String monitorType) {
        switch (monitorType) {
            case "AzureVirtualMachine":
                return "VirtualMachines";

            case "AzureStorageAccount":
                return "StorageAccounts";

            case "AzureSQLDatabase":
                return "SQLDatabases";

            case "AzureARMServiceBus":
                return "ServiceBus";

            case "AzureKubernetesService":
                return "KubernetesServices";

            case "AzureSQLManagedInstance":
                return "SQLManagedInstance";

            case "AzureLoadBalancer":
                return "LoadBalancer";

            case "AzurePremiumStorageAccount":
                return "PremiumStorageAccount";

            default:
                return monitorType;
        }
    }

    /*
     * To get encoded URI for each service
     */
    public static String getEncodedURI(String serviceType, String azureResourceID, String subscriptionID, String resourceGroupName, String resourceName) {
        try {
            // Any failure is logged and the unencoded azureResourceID is returned instead of a
            // URI. This covers a null serviceType and a missing constants class.
            switch (serviceType) {
                case "AzureVirtualMachine" -> {
                    // Only this branch encodes subscriptionID; the other branches insert it as
                    // given.
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Compute/virtualMachines/{2}", EnterpriseUtil.encodeString(subscriptionID), EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2020-12-01";
                }
                case "AzureStorageAccount", "AzurePremiumStorageAccount" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName).replace("+", "%20")) + "?api-version=2021-01-01";
                }
                case "AzureSQLDatabase" -> {
                    // The server segment is parsed out of azureResourceID rather than passed in.
                    String server = getParentServiceNameFromAzureResourceID(azureResourceID);
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(server), EnterpriseUtil.encodeString(resourceName).replace("+", "%20")) + "?api-version=2020-08-01-preview";

                }
                case "AzureARMServiceBus" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2017-04-01";

                }
                case "AzureKubernetesService" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.ContainerService/managedClusters/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2021-09-01";

                }
                case "AzureSQLManagedInstance" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2021-08-01-preview";
                }
                case "AzureLoadBalancer" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Network/loadBalancers/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2022-01-01";
                }

                default -> {
                    // Framework based services: URI and API version come from the service's constants class
                    Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." +
                            serviceType + "Constants");
                    AzureFrameworkDCUtil frameworkDCUtil = new AzureFrameworkDCUtil(serviceType, null, azureResourceID);

                    // getAPIVersion is invoked with a null target, so it must be static and take
                    // no arguments. The constants class must be named "<serviceType>Constants" in
                    // this package.
                    return frameworkDCUtil.getEncodedAzureResourceID(constants, subscriptionID, resourceGroupName, resourceName)
                            + constants.getMethod("getAPIVersion").invoke(null);
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getEncodedURI()::Error getting encoded URI for ResourceID::" + azureResourceID + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return azureResourceID;
    }

    /*
     * Get Discovery Errors in specific order
     */
    public static int getMonitorErrorCode(int previousErrorCode, int currentErrorCode) {
        // error code 1 takes precedence, previous first
        if (1 == previousErrorCode) {
            return previousErrorCode;
        }
        if (1 == currentErrorCode) {
            return currentErrorCode;
        }
        // a previous error code 4 is kept
        if (4 == previousErrorCode) {
            return previousErrorCode;
        }
        // otherwise, return current
        return currentErrorCode;
    }

    /*
     * Get created time in millisecond
     * Created time is expected as an ISO-8601 instant
     */
    public static long getTimeInMsOfSystemZone(String time) {
        // Stays 0 when the time is null or not an ISO-8601 instant. Callers that compare it with a
        // last discovered time then treat the resource as not newly created.
        long createdTimeInms = 0;
        try {
            // Converting to local time and back gives the same epoch millis as the parsed instant,
            // except in a daylight-saving fall-back hour. There atZone picks the earlier offset,
            // so the result comes out one hour early. Example: "1970-01-01T00:00:01Z" gives 1000.
            LocalDateTime localDateTime = Instant.parse(time).atZone(ZoneId.systemDefault()).toLocalDateTime();
            createdTimeInms = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getTimeInMs()::Error converting time to milliseconds::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return createdTimeInms;
    }

    /*
     * Get the namespace URL based on the list of services selected for the current Azure account
     */
    public static String getNamespaceURL(String servicesList, Map<String, String> namespaceMappings) {
        // Filters are joined with a URL-encoded " OR ", and values are quoted with %27. A key
        // matches when it occurs anywhere in servicesList, so a key that is a substring of another
        // selected name also matches. Example: one matching value V gives
        // "&$filter=resourceType%20eq%20%27V%27". With no match the result is empty and no $filter
        // is added.
        StringJoiner namespaceForURL = new StringJoiner("%20OR%20");
        try {
            namespaceMappings.forEach((k, v) -> {
                if (servicesList.contains(k)) {
                    namespaceForURL.add(new StringBuilder().append("resourceType").append("%20eq%20%27").append(v).append("%27"));
                }
            });
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::getNamespaceURL::Namespace for Azure Resources URL::" + namespaceForURL);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getNamespaceURL()::Error framing namespace URL::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return ((namespaceForURL.length() > 0) ? ("&$filter=" + namespaceForURL) : "");
    }

    /*
     * Validate Monitor Creation is after last discovered time for Autoscaling Alert.
     */
    public static void validateForCreatedAutoScalingAlert(String createdTime, long lastDiscoveredTime, Map<String, List<String>> createdResources, String monitorType, String resourceName, String resourceGroupName) {
        // Records "name (group)" under monitorType only when createdTime is present,
        // lastDiscoveredTime is not -1, and creation is strictly later than it. An unparseable
        // time converts to 0 and is not recorded unless lastDiscoveredTime is negative.
        try {
            if (StringUtils.isNotBlank(createdTime)) {
                if (lastDiscoveredTime != -1L) {
                    if (getTimeInMsOfSystemZone(createdTime) > lastDiscoveredTime) {
                        createdResources.computeIfAbsent(monitorType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::validateForCreatedAutoScalingAlert()::Error validating Autoscaling alert creation time::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * Autoscaling alert for Non-Framework based monitors
     */
    public static void createdAutoScalingForNonFWMonitors(boolean createAutoScalingAlertEnabled, String azureResourceID, String serviceType, List<String> listOfDiscoveredMonitors, String createdTime, Map<String, List<String>> createdResources, long lastDiscoveredTime) {
        try {
            // The resource ID is matched case-insensitively against the discovered list. Name and
            // group are parsed from the ID, and the entry is keyed by serviceType.
            if (createAutoScalingAlertEnabled && !listOfDiscoveredMonitors.isEmpty() && listOfDiscoveredMonitors.stream().anyMatch(vm -> vm.equalsIgnoreCase(azureResourceID))) {
                if (lastDiscoveredTime != -1L) {
                    if (getTimeInMsOfSystemZone(createdTime) > lastDiscoveredTime) {
                        Properties props = getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
                        String resourceName = props.getProperty("ResourceName");
                        String resourceGroupName = props.getProperty("ResourceGroupName");
                        createdResources.computeIfAbsent(serviceType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::createdAutoScalingForNonFWMonitors()::Error validating Autoscaling for non-framework monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Validate with possible values
     */
    public static String validatePropertyWithPossibleValues(Properties props, String propertyName, List<String> validValues, String defaultValue) {
        String propertyValue = props.getProperty(propertyName);
        // Matching ignores case but stores the spelling from validValues, so "TRUE" against
        // ["true"] becomes "true". A missing or unmatched value becomes defaultValue, which must
        // not be null because Properties rejects null values.
        String validValue = validValues.stream().filter(valid -> valid.equalsIgnoreCase(propertyValue)).findFirst().orElse(defaultValue);
        props.setProperty(propertyName, validValue);
        return validValue;
    }

    /**
     * Get the Primary regions to poll quotas for
     */
    public static List<String> getAzureQuotaRegions(String azureAccountType) {
        // A null account type throws NullPointerException, and any unrecognised type gets the
        // global regions. The shared constant list is returned, not a copy.
        switch (azureAccountType) {
            case "AzureGovCloud" -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZUREGOVCLOUD;
            }
            case "AzureChina" -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZURECHINA;
            }
            default -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZUREGLOBAL;
            }
        }
    }

    /**
     * To store not supported group IDs under properties
     */
    public static void updatePropsWithNotSupportedGroupIDs(Properties props, String newNotSupportedGroupIDs) {
        // Appends to the IDs already collected in this poll, and a blank existing value is
        // replaced. Duplicates are not removed. Example: "a,b" plus "c" gives "a,b,c".
        if (props.containsKey("NotSupportedGroupIDsInCurrentPoll") && StringUtils.isNotBlank(props.getProperty("NotSupportedGroupIDsInCurrentPoll"))) {
            String existingNotSupportedGroupIDs = props.getProperty("NotSupportedGroupIDsInCurrentPoll");
            props.setProperty("NotSupportedGroupIDsInCurrentPoll", existingNotSupportedGroupIDs + "," + newNotSupportedGroupIDs);
        } else {
            props.setProperty("NotSupportedGroupIDsInCurrentPoll", newNotSupportedGroupIDs);
        }
    }

    /**
     * To query the last polled data of inventory metrics from the current scalar data table
     */
    public static void queryInventoryMetricsLastPolledData(long resourceID, StringBuilder inventoryMetrics, String selectedAzureServices) {
        // Appends one "column=value" line per inventory column, taken from the row collected at
        // the latest discovery time. Blank values become N.D. A missing table or no matching row
        // appends nothing.
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;

        try {
            String dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName("MicrosoftAzure");

            if (!DBUtil.isTableExists(dataTableName)) {
                AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::[" + resourceID + "]::queryInventoryMetricsLastPolledData():: Table " + dataTableName + " does not exist. Skipping inventory data fetch.");
                return;
            }

            List<String> inventoryColumnNames = new ArrayList<>();
            // getInventoryMetricsColumnNames fills inventoryColumnNames as a side effect, and the
            // loop below reads columns by those names. The resource ID is bound to both
            // placeholders.
            String query = "SELECT " + getInventoryMetricsColumnNames(inventoryColumnNames, selectedAzureServices) + " FROM " + dataTableName + " WHERE RESOURCEID=? AND COLLECTIONTIME IN (SELECT DISCOVEREDTIME FROM AM_MONITOR_DISCOVER_INFO WHERE LATEST=1 AND RESOURCEID=?)";

            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, resourceID);
            preparedStmt.setLong(2, resourceID);

            rs = AMConnectionPool.executeQuery(preparedStmt);

            if (rs.next()) {
                for (String inventory : inventoryColumnNames) {
                    // Each column is looked up separately, so one missing column is logged and
                    // skipped without dropping the rest.
                    try {
                        int colIndex = rs.findColumn(inventory.toUpperCase());
                        String value = rs.getString(colIndex);
                        inventoryMetrics.append(inventory).append("=").append(StringUtils.isNotBlank(value) ? value : "N.D").append("\n");
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::queryInventoryMetricsLastPolledData()::Error getting column index for inventory metrics::Error - " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::queryInventoryMetricsLastPolledData()::Error getting last polled data for inventory metrics::Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return when the table is absent.
            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
        }
    }

    /**
     * To construct inventory metrics column names
     */
    private static String getInventoryMetricsColumnNames(List<String> columnNames, String selectedAzureServices) {
        // Service names are split on commas without trimming. Each service's metric names are
        // split and trimmed, then escaped for the SELECT list in the same order.
        for (String service : selectedAzureServices.split(",")) {
            String columnName = getInventoryMetricNames(service);

            for (String column : columnName.split(",")) {
                columnNames.add(column.trim());
            }
        }
        return columnNames.stream().map(DBQueryUtil::escapeDBColumn).collect(Collectors.joining(", "));
    }

    /**
     * To build N.D for inventory metrics of unselected monitors; appended to inventoryMetrics only when poll interval and discovery interval differ
     */
    public static String getNDConfHeaderForUnselectedMonitors(StringBuilder inventoryMetrics, String selectedAzureServices, boolean isPollIntervalAndDiscoveryIntervalSame) {
        // Builds N.D lines for every supported service not in selectedAzureServices, using an
        // exact, case-sensitive match. The text is always returned but is appended to
        // inventoryMetrics only when the intervals differ.
        StringBuilder toReturn = new StringBuilder();
        try {
            List<String> chosenServices = Arrays.asList(selectedAzureServices.split(","));
            for (String service : AzureResourcesConstants.AZURE_SUPPORTEDSERVICES) {
                if (!chosenServices.contains(service)) {
                    String metricName = getInventoryMetricNames(service);

                    for (String metric : metricName.split(",")) {
                        toReturn.append(metric).append("=").append("N.D").append("\n");
                    }
                }
            }
            if (!isPollIntervalAndDiscoveryIntervalSame) {
                inventoryMetrics.append(toReturn);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getNDConfHeaderForUnselectedMonitors()::Error updating N.D for unselected monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

}
