/*
 * Prepares Azure framework monitor data: it rewrites raw values read from responses, decides which
 * metric groups to skip and turns a map of performance values into key=value lines. Each instance
 * keeps the monitor type, cloud and resource ID it was built with. It also keeps state that
 * getCustomValueFromJSONResponse records as values pass through: the Cosmos DB API kind and the
 * "reserved" flag. skipPerformanceDCBasedOnGroup reads that state, so Cosmos DB and reserved-plan
 * groups are dropped only after those values have been processed.
 * getFormattedValuesForPerformanceMetrics passes each usable value to the static
 * formatMetricBasedOnMonitorType and joins the lines it returns.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class AzureFrameworkDCUtil {

    /**
     * The only constructor assigns all three fields, so these initial values are always replaced.
     * A null monitorType makes the equals calls in skipPerformanceDCBasedOnGroup throw.
     */
    private String monitorType = null;
    private String azureAccountType = "AzureGlobal";
    private String azureResourceID = "N.D";

    /**
     * Stays null until a Cosmos DB account's AzureCosmosDBCosmosType value is processed; while it
     * is blank, no Cosmos DB skip rule applies.
     */
    private String cosmosDBType = null;

    /**
     * Only the "reserved" key is ever written, from the Reserved metric, and it is read when
     * deciding whether to skip AdditionalMetrics.
     */
    private Map<String,String> globalReferenceVariables = new HashMap<>();

    public AzureFrameworkDCUtil(String monitorType, String azureAccountType, String azureResourceID) {
        this.monitorType = monitorType;
        this.azureAccountType = azureAccountType;
        this.azureResourceID = azureResourceID;
    }

    /**
     * The resource path of a framework resource: the getAPI pattern of its constants class
     * filled with the subscription and the URL-encoded resource group and resource name.
     */
    public String getEncodedAzureResourceID(Class<?> constants, String subscriptionID, String resourceGroupName, String resourceName) throws Exception {
        // getAPI is invoked with a null receiver, so it must be a public static no-argument method
        // returning the pattern; reflection failures propagate to the caller.
        return java.text.MessageFormat.format((String) constants.getMethod("getAPI").invoke(null), subscriptionID,
                com.adventnet.appmanager.util.EnterpriseUtil.encodeString(resourceGroupName), com.adventnet.appmanager.util.EnterpriseUtil.encodeString(resourceName));
    }

    /**
     * Tells whether performance data collection should be skipped for the given group.
     *
     * @param monitorProps monitor properties
     * @param groupName group name
     * @return true if the group should be skipped
     */
    public boolean skipPerformanceDCBasedOnGroup(Properties monitorProps, String groupName) {
        // A group aimed at the other cloud is dropped first; after that, the groups of API kinds
        // other than the account's are dropped.
        if (StringUtils.isNotBlank(cosmosDBType)) {
            if (("AzureGovCloud".equals(azureAccountType) && "AzureCosmosDBPlatformMetricsGlobal".equals(groupName)) ||
                    ("AzureGlobal".equals(azureAccountType) && "AzureCosmosDBPlatformMetricsGovCloud".equals(groupName))) {
                return true;
            }

            // The kinds are tested with contains in this order and the first match wins; a type
            // that matches none of them skips no Cosmos DB group.
            if (cosmosDBType.contains("No SQL")) {

                if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") ||
                        groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
                    return true;
                }

            } else if (cosmosDBType.contains("Gremlin")) {

                // Example: for a Gremlin account AzureCosmosDBNoSQL is skipped, while
                // AzureCosmosDBGremlin2 is skipped only in the government cloud.
                if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") ||
                        groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures") ||
                        ("AzureCosmosDBGremlin2".equals(groupName) && "AzureGovCloud".equals(azureAccountType))) {
                    return true;
                }

            } else if (cosmosDBType.contains("MongoDB")) {

                if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") ||
                        groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
                    return true;
                }

            } else if (cosmosDBType.contains("Table")) {

                if (groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") || groupName.equals("AzureCosmosDBGremlin1") ||
                        groupName.equals("AzureCosmosDBGremlin2") || groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
                    return true;
                }

            } else if (cosmosDBType.contains("Cassandra")) {

                if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") ||
                        groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway")) {
                    return true;
                }

            }
        }

        //Not monitoring Additional metrics for App Services and Function Apps if the plan type is Reserved(true)
        if (((monitorType.equals("AzureAppService") ||  monitorType.equals("AzureFunctions")) &&
                "AdditionalMetrics".equals(groupName)) && "AdditionalMetrics".equals(groupName) &&
                globalReferenceVariables.containsKey("reserved") && "true".equalsIgnoreCase(globalReferenceVariables.get("reserved"))) {
            return true;
        }

        //Not monitoring the third platform metrics group of Azure Virtual Network in the Azure Government cloud
        if (monitorType.equals("AzureVirtualNetwork") && "AzureVirtualNetworkPlatformMetrics3".equals(groupName) &&
                "AzureGovCloud".equals(azureAccountType)) {
            return true;
        }
        // A group is kept unless a rule above matched. The Cosmos DB and reserved rules depend on
        // earlier getCustomValueFromJSONResponse calls, so those groups are kept if this runs
        // first.
        return false;
    }

    /**
     * Returns the value rewritten for a few metrics and records instance state as a side effect;
     * the values of all other metrics come back unchanged.
     */
    public String getCustomValueFromJSONResponse(String metric, String value, String jsonResponse) {
        if ("AppServicePlanName".equals(metric) || "AzureSynapseAnalyticsStorageAccountName".equals(metric)) {
            // Keeps the text after the last slash, so ".../serverFarms/plan1" becomes "plan1". A
            // value with no slash stays whole, because lastIndexOf gives -1.
            value = value.substring(value.lastIndexOf('/') + 1);
        } else if ("Reserved".equals(metric)) {
            globalReferenceVariables.put("reserved", value);
        } else if (azureResourceID.contains("Microsoft.DocumentDb/databaseAccounts") && metric.equals("AzureCosmosDBCosmosType")) {
            // SQL is tested first, so any value containing SQL becomes "No SQL"; a value that
            // matches none of the five kinds is stored as it is.
            if (value.contains("SQL")) {
                value = "No SQL";
            } else if (value.contains("Gremlin")) {
                value = "Gremlin";
            } else if (value.contains("MongoDB")) {
                value = "MongoDB";
            } else if (value.contains("Table")) {
                value = "Table";
            } else if (value.contains("Cassandra")) {
                value = "Cassandra";
            }
            cosmosDBType = value;
        }
        return value;
    }

    /**
     * Returns an empty string when props is null or has no performanceData. A wrong property type
     * or a missing poll interval is caught below, and the method returns what was built so far.
     */
    public String getFormattedValuesForPerformanceMetrics(Properties props, String monitorTypeValue) {
        StringBuilder toReturn = new StringBuilder();
        try {
            if (props != null && props.get("performanceData") != null) {
                HashMap<String, String> performanceData = (HashMap<String, String>) props.get("performanceData");
                // Must be stored as a Long; it is the divisor for the rate conversions.
                long pollInterval = (long) props.get("pollintervalinmin");
                for (Map.Entry<String,String> entry : performanceData.entrySet()) {
                    try {
                        String key = entry.getKey(); String value = entry.getValue();

                        // Blank values and the "N.D" no-data marker produce no line at all; a
                        // failing entry is logged and the loop goes on to the next one.
                        if (StringUtils .isNotBlank(value) && !"N.D".equals(value)) {
                            toReturn.append(formatMetricBasedOnMonitorType(key, value, monitorTypeValue, pollInterval, props, performanceData));
                        }
                    } catch (Exception e) {
                        AMLog.debug("Azure::"+monitorTypeValue+"::ResID::"+props.getProperty("resourceid")+"::getFormattedValuesForPerformanceMetrics()::Exception occured while parsing azure metrics::Message="+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("Azure::"+monitorTypeValue+"::ResID::"+props.getProperty("resourceid")+"::getFormattedValuesForPerformanceMetrics()::Exception occured while getting the map from props::Message="+e.getMessage());
        }

        return toReturn.toString();
    }

    /**
     * Builds one metric's output: first any derived line for the monitor type, then key=value with
     * the converted value unless the metric is suppressed.
     */
    public static String formatMetricBasedOnMonitorType(String key, String value, String monitorType, long pollInterval, Properties props, HashMap<String, String> performanceData) {
        StringBuilder toReturn = new StringBuilder();
        boolean doNotSkipMetric = true;

        try {
            switch (monitorType) {
                case "AzureAppService":
                case "AzureFunctions":
                    if ("Requests".equals(key)) {
                        // The raw line is still emitted as well: with a value of 120 and a
                        // 5-minute poll, the output is RequestsPerMin=24.0 followed by
                        // Requests=120.
                        toReturn.append("RequestsPerMin" + "=" + (Double.parseDouble(value) / pollInterval) + "\n");
                    } else if ("BytesReceived".equals(key) || "BytesSent".equals(key)) {
                        // Converts the value to a per-second figure: 600 bytes over a 5-minute
                        // poll gives 600 / 300 = 2.0.
                        value = String.valueOf(Double.parseDouble(value) / (pollInterval * 60L));
                    } else if ("FunctionExecutionCount".equals(key)) {
                        value = String.valueOf(Double.parseDouble(value) / pollInterval);
                    }
                    break;
                case "AzureVirtualNetwork":
                    if ("IfUnderDDoSAttack".equals(key)) {
                        value = (Double.parseDouble(value) == 0) ? "No" : "Yes";
                    }
                    break;
                case "AzureVMScaleSets":
                    if ("CPUCreditsRemaining".equals(key)) {
                        //Share of CPU credits remaining, based on CPUCreditsRemaining and CPUCreditsConsumed.
                        if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(performanceData.get("CPUCreditsConsumed"))) {
                            // Example: 30 remaining and 10 consumed give 30 / 40 * 100 = 75.0, the
                            // share remaining, which is reported under the CPUCreditsRemaining
                            // key.
                            double cpuRemaining = Double.parseDouble(value);
                            double cpuConsumed = Double.parseDouble(performanceData.get("CPUCreditsConsumed"));
                            double consumedPercentage = (cpuRemaining / (cpuConsumed + cpuRemaining)) * 100;
                            value = String.valueOf(consumedPercentage);
                        } else {
                            value = "N.D";
                        }
                    } else if ("CPUCreditsConsumed".equals(key)) {
                        // The consumed figure only feeds the percentage above and gets no line of
                        // its own.
                        doNotSkipMetric = false;
                    } else if ("NetworkInTotal".equals(key) || "NetworkOutTotal".equals(key)) {
                        value = String.valueOf(Double.parseDouble(value) / pollInterval);
                    } else if ("DiskReadBytes".equals(key) || "DiskWriteBytes".equals(key)) {
                        value = String.valueOf(Double.parseDouble(value) / (pollInterval * 60L));
                    }
                    break;
                case "AzureSynapseAnalytics":
                    if ("IntegrationLinkProcessedDataVolume".equals(key) || "BuiltinSqlPoolDataProcessedBytes".equals(key)) {
                        // Adds a line with a Rate suffix and keeps the raw line: 50 over a
                        // 5-minute poll gives a Rate line of 10.0.
                        double rate = Double.parseDouble(value) / pollInterval;
                        toReturn.append(key).append("Rate").append("=").append(rate).append("\n");
                    }
                    break;
                default:
                    // Unknown monitor types still emit their key, but with the no-data marker as
                    // the value.
                    value = "N.D";
                    AMLog.info("Azure::"+monitorType+"::ResID::"+props.getProperty("resourceid")+"::formatMetricBasedOnMonitorType()::Inside default case. So setting no data for the metric.");
                    break;
            }
        } catch (Exception e) {
            AMLog.debug("Azure::"+monitorType+"::ResID::"+props.getProperty("resourceid")+"::formatMetricBasedOnMonitorType()::Exception occured while parsing azure metrics::Message="+e.getMessage());
            e.printStackTrace();
        }

        if (doNotSkipMetric) {
            toReturn.append(key).append("=").append(value).append("\n");
        }

        return toReturn.toString();
    }
}
