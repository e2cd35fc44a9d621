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
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds monitor rows and count metrics for Azure Kubernetes clusters, SQL managed instances and
 * load balancers found during discovery. Results from all resource types collect in shared
 * synchronized lists and maps, so the parsers can be run concurrently on one instance.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

    private HashMap<String, Properties> proxyChecks = new HashMap<>();

    /**
     * Ids of resources accepted in the current discovery, one list per type. They are synchronized
     * lists because several parsers may add to them at once.
     */
    private List<String> currentKubernetes = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentSQLManagedInstances = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentLoadBalancers = Collections.synchronizedList(new ArrayList<>());

    private boolean isOAuthMode = false;
    private boolean isDetailedLogEnabled = false;
    private long providerId = -1;
    private long resourceId = -1;
    private String subscriptionID = null;
    String monitorDisplayName = null;
    private String azureManagementAPIHost = "management.azure.com";

    DiscoveryFilters discoveryFilter = null;
    private boolean isFilterEnabled = false;
    private String discoveryFilterRegex = StringUtils.EMPTY;

    /**
     * When false, the monitor group column of every row is "N.D" instead of a built group name.
     */
    private boolean associateToMG = false;

    /**
     * Inventory count lines in key=value form from every parser. All writes synchronize on this
     * builder itself.
     */
    private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
    private boolean isPollIntervalAndDiscoveryIntervalSame = false;
    /**
     * Running total of accepted resources across all types. Basic load balancers are not included.
     */
    AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
    /**
     * Monitor rows keyed by resource type name. Each value is a synchronized list created on first
     * use by computeIfAbsent.
     */
    Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Header and section marker lines keyed by the same type names as discoveredMonitorsMap.
     */
    Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Parses the Kubernetes resource list and adds one monitor row per cluster that has a name and
     * resource group and passes the filters. Returns the "NumofAKSClusterCount=" line.
     */
    private String parseDiscoverKubernetes(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        JSONObject jsonObject = null;

        int clusterCount = 0;

        // The three header lines are appended on every call. A second call for the same type
        // therefore adds them to the shared list again.
        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureKubernetesService",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureKubernetesService starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-AKSClusterName|@Argument-AKSClusterID|@Argument-ResourceGroupName|@Argument-timeout|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureKubernetesService ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureKubernetesService",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray clusterList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureKubernetesService", "parseDiscoverKubernetes", clusterList);
                }
                if (clusterList != null && clusterList.length() > 0) {
                    for (int i = 0; i < clusterList.length(); i++) {
                        try {
                            // A non-object element throws ClassCastException here, which the
                            // per-entry catch handles.
                            JSONObject cluster = (JSONObject) clusterList.get(i);
                            if (cluster != null) {
                                String name = cluster.optString("name");
                                String id = cluster.optString("id");
                                String resourceGroupName = null;
                                if (StringUtils.isNotBlank(id)) {
                                    // The resource group is the part of the id between the two
                                    // markers.
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourcegroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverKubernetes()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    // Entries with a blank name, or whose id yields no resource
                                    // group, are logged and skipped. Entries with a blank id are
                                    // skipped silently.
                                    if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {
                                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                        moTypeAttributeValues.put(
                                                "KubernetesServices_Name",
                                                name);
                                        moTypeAttributeValues.put(
                                                "KubernetesServices_ResourceGroupName",
                                                resourceGroupName);
                                        boolean doesPatternMatches = AzureResourcesUtil
                                                .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                        "KubernetesServices",
                                                        isFilterEnabled, discoveryFilter,
                                                        discoveryFilterRegex);
                                        // Tag filters are checked only after the name and resource
                                        // group pattern matches. A resource must pass both to be
                                        // counted.
                                        if (doesPatternMatches) {
                                            doesPatternMatches = doesResourcePassTagFilters(cluster, id);
                                        }
                                        if (doesPatternMatches) {
                                            clusterCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            // The row values follow the header order: the name
                                            // three times (resource name, display name, cluster
                                            // name argument), then id, resource group, a fixed
                                            // timeout of 30, allowEdit "true", and the monitor
                                            // group name or "N.D". Each value is followed by
                                            // "\t|". For example, name "aks1" in group "rg1"
                                            // without monitor-group association gives
                                            // "aks1\t|aks1\t|aks1\t|<id>\t|rg1\t|30\t|true\t|N.D\t|".
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(30).append("\t|")
                                                    .append("true").append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            // Only ids of rows actually added are recorded, so
                                            // this list and monitorList stay in step.
                                            currentKubernetes.add(id);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug(
                                                "Azure::MicrosoftAzure::ResID::" + resourceId
                                                        + "::parseDiscoverKubernetes()::::Invalid discover arguments::Name::"
                                                        + name + "::ResourceGroupName::" + resourceGroupName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // This catch is per entry, so a malformed element, such as a
                            // non-object that fails the cast, is logged and skipped while the
                            // remaining entries are still processed.
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                                    + "::parseDiscoverKubernetes()::Error parsing Kubernetes API response::Error - "
                                    + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // If the response is not valid JSON or the resource list cannot be fetched, the count
            // stays at zero. The count line is still written below.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverKubernetes()::Error retrieving Kubernetes::Error - " + e.getMessage());
        }
        // This line is always returned, with 0 on empty input or failure, so the caller always
        // gets the metric.
        output.append("NumofAKSClusterCount=").append(clusterCount).append("\n");
        // Inventory counts are kept separately only when the poll and discovery intervals differ.
        // The lock on the builder is needed because the parsers may append to it from different
        // threads, and the two load balancer lines must stay together.
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAKSClusterCount=").append(clusterCount).append("\n");
            }
        }
        return output.toString();
    }

    /**
     * Parses the SQL managed instance list with the same rules as the Kubernetes parser. Returns
     * the "NumofSQLManagedInstanceCount=" line.
     */
    private String parseDiscoverSQLManagedInstance(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        JSONObject jsonObject = null;

        int instanceCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureSQLManagedInstance",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureSQLManagedInstance starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-InstanceName|@Argument-InstanceID|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureSQLManagedInstance ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureSQLManagedInstance",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray instanceList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureSQLManagedInstance", "parseDiscoverSQLManagedInstance", instanceList);
                }
                if (instanceList != null && instanceList.length() > 0) {
                    for (int i = 0; i < instanceList.length(); i++) {
                        try {
                            JSONObject instance = (JSONObject) instanceList.get(i);
                            if (instance != null) {
                                String name = instance.optString("name");
                                String id = instance.optString("id");
                                String resourceGroupName = null;
                                if (StringUtils.isNotBlank(id)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourceGroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverSQLManagedInstance()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {
                                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                        moTypeAttributeValues.put(
                                                "SQLManagedInstance_Name",
                                                name);
                                        moTypeAttributeValues.put(
                                                "SQLManagedInstance_ResourceGroupName",
                                                resourceGroupName);
                                        boolean doesPatternMatches = AzureResourcesUtil
                                                .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                        "SQLManagedInstance",
                                                        isFilterEnabled, discoveryFilter,
                                                        discoveryFilterRegex);
                                        // Tag filters run only after the pattern match succeeds.
                                        // Both must pass before the instance is counted.
                                        if (doesPatternMatches) {
                                            doesPatternMatches = doesResourcePassTagFilters(instance, id);
                                        }
                                        if (doesPatternMatches) {
                                            instanceCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            // Same layout as the Kubernetes row but without the
                                            // timeout and allowEdit columns, matching this type's
                                            // header.
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            // Recorded only for instances that produced a row.
                                            currentSQLManagedInstances.add(id);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug(
                                                "Azure::MicrosoftAzure::ResID::" + resourceId
                                                        + "::parseDiscoverSQLManagedInstance()::::Invalid discover arguments::Name::"
                                                        + name + "::ResourceGroupName::" + resourceGroupName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug(
                                    "Azure::MicrosoftAzure::ResID::" + resourceId
                                            + "::parseDiscoverSQLManagedInstance()::Error parsing SQL Managed Instance API response::Error - "
                                            + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverSQLManagedInstance()::Error retrieving SQL Managed Instances::Error - "
                    + e.getMessage());
        }
        output.append("NumofSQLManagedInstanceCount=").append(instanceCount).append("\n");
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofSQLManagedInstanceCount=").append(instanceCount).append("\n");
            }
        }
        return output.toString();
    }

    /**
     * Parses the load balancer list. Standard load balancers that pass the filters become monitor
     * rows. Basic ones are always counted and listed in an inline table. Returns both count lines,
     * followed by the table when any Basic load balancer exists.
     */
    private String parseDiscoverLoadBalancer(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        StringBuilder basicLoadBalancerDetails = new StringBuilder();
        JSONObject jsonObject = null;

        int lbCount = 0;
        int basicLBCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureLoadBalancer",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureLoadBalancer starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-LoadBalancerName|@Argument-LoadBalancerID|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureLoadBalancer ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureLoadBalancer",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray lbList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureLoadBalancer", "parseDiscoverLoadBalancer", lbList);
                }
                if (lbList != null && lbList.length() > 0) {
                    for (int i = 0; i < lbList.length(); i++) {
                        try {
                            JSONObject loadBalancer = (JSONObject) lbList.get(i);
                            if (loadBalancer != null) {
                                // Missing keys read as "N.D" here, not as an empty string, so
                                // unlike the other two parsers there is no check for a blank name
                                // or resource group. A load balancer without a "name" still
                                // matches filters and builds rows under the name "N.D".
                                String name = loadBalancer.optString("name", "N.D");
                                String id = loadBalancer.optString("id", "N.D");
                                JSONObject sku = loadBalancer.optJSONObject("sku");
                                // A missing sku object reads as "N.D", which matches neither
                                // Standard nor Basic.
                                String skuName = (sku != null) ? sku.optString("name", "N.D") : "N.D";
                                String resourceGroupName = "N.D";
                                if (StringUtils.isNotBlank(id)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourceGroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverLoadBalancer()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                    moTypeAttributeValues.put(
                                            "LoadBalancer_Name",
                                            name);
                                    moTypeAttributeValues.put(
                                            "LoadBalancer_ResourceGroupName",
                                            resourceGroupName);
                                    boolean doesPatternMatches = AzureResourcesUtil
                                            .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                    "LoadBalancer",
                                                    isFilterEnabled, discoveryFilter,
                                                    discoveryFilterRegex);
                                    // Tag filters run only for resources that matched the pattern.
                                    if (doesPatternMatches) {
                                        doesPatternMatches = doesResourcePassTagFilters(loadBalancer, id);
                                    }
                                    // Basic load balancers are always listed in the inventory table, regardless of filters
                                    if (doesPatternMatches || skuName.equalsIgnoreCase("Basic")) {
                                        // Only Standard load balancers become monitor rows and
                                        // count toward discoveredResourcesCount and
                                        // currentLoadBalancers. Basic ones go only into the
                                        // inventory table below and are never tracked by id.
                                        if (StringUtils.isNotBlank(skuName)
                                                && skuName.equalsIgnoreCase("Standard")) {
                                            lbCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            currentLoadBalancers.add(id);
                                        } else if (StringUtils.isNotBlank(skuName)
                                                && skuName.equalsIgnoreCase("Basic")) {
                                            basicLBCount++;
                                            String basiclocation = loadBalancer.optString("location", "N.D");
                                            // This is the same sku object read above, so
                                            // basicSKUName always equals skuName.
                                            JSONObject basicSKU = loadBalancer.optJSONObject("sku");
                                            JSONObject basicLBproperties = loadBalancer.optJSONObject("properties");
                                            String basicSKUName = (basicSKU != null) ? basicSKU.optString("name", "N.D")
                                                    : "N.D";
                                            String basicTier = (basicSKU != null) ? basicSKU.optString("tier", "N.D")
                                                    : "N.D";
                                            String basicProvisioningState = (basicLBproperties != null)
                                                    ? basicLBproperties.optString("provisioningState", "N.D")
                                                    : "N.D";
                                            // Each Basic row has seven columns in the order of the
                                            // AzureBasicLoadBalancer table header. The first
                                            // column joins the resource group and name, e.g. "rg1"
                                            // and "lb1" give "rg1_lb1". Rows end in "\n" rather
                                            // than "\t|".
                                            basicLoadBalancerDetails.append(resourceGroupName + "_" + name).append("\t|")
                                                    .append(name).append("\t|")
                                                    .append(basicProvisioningState).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(basiclocation).append("\t|")
                                                    .append(basicSKUName).append("\t|")
                                                    .append(basicTier).append("\n");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug(
                                    "Azure::MicrosoftAzure::ResID::" + resourceId
                                            + "::parseDiscoverLoadBalancer()::Error parsing Load Balancer API response::Error - "
                                            + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverLoadBalancer()::Error retrieving Load Balancers::Error - " + e.getMessage());
        }
        output.append("NumofStandardLoadBalancerCount=").append(lbCount).append("\n");
        output.append("NumofBasicLoadBalancerCount=").append(basicLBCount).append("\n");
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            // Both lines are appended under one lock so another parser's lines cannot fall between
            // them.
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofStandardLoadBalancerCount=").append(lbCount).append("\n");
                inventoryMetricsInCONFFormat.append("NumofBasicLoadBalancerCount=").append(basicLBCount).append("\n");
            }
        }
        // The table block is emitted only when at least one Basic load balancer was found. The two
        // count lines above are always written, even as zero.
        if (basicLBCount > 0) {
            output.append("<--table AzureBasicLoadBalancer starts-->\n")
                    .append("BasicLoadBalancerNameWithRGP|BasicLoadBalancerName|BasicLBProvisioningState|BasicLBResourceGroupName|BasicLBLocation|BasicLBSKU|BasicLBTier\n")
                    .append(basicLoadBalancerDetails)
                    .append("<--table AzureBasicLoadBalancer ends-->\n");
        }
        // Logs the full output, including the Basic table, for every call.
        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                + "::parseDiscoverLoadBalancer()::LBCount=" + lbCount + "::BasicLBCount=" + basicLBCount
                + "Output::" + output.toString());
        return output.toString();
    }
}
