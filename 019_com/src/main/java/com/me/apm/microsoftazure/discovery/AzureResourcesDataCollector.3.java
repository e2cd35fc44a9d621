package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects discovery and inventory data for an Azure subscription or tenant monitor. callMain
 * returns key=value lines, one per line.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {
    private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
    private List<String> errorMessages = Collections.synchronizedList(new ArrayList<String>());
    private StringJoiner monitorErrorMessages = new StringJoiner("<br>");
    private int monitorError = 5;
    private boolean isDetailedLogEnabled = false;
    private long resourceId = -1;
    private String subscriptionID = null;
    private String timeout = null;
    private String monitorType = "MicrosoftAzure";
    String monitorDisplayName = null;
    private String azureManagementAPIHost = "management.azure.com";
    private String selectedAzureServices = "";
    private boolean discoverAndUnmanage = false;
    private String deletedResourceAction = "Alert";
    private String servicesToStopDiscovery = "";
    private long lastDiscoveredTime = -1;
    /**
     * Static and keyed by resource ID, so the cached inventory data outlives this instance and is
     * shared by all instances.
     */
    private static Map<Long, StringBuilder> inventoryMetrics = new ConcurrentHashMap<>();
    private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
    private boolean isPollIntervalAndDiscoveryIntervalSame = false;
    /**
     * Atomic, because it can be updated from the parallel discovery tasks.
     */
    AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
    private AtomicInteger existingMonitorsCount = new AtomicInteger(0);
    AtomicInteger deletedManagedResourcesCount = new AtomicInteger(0);
    AtomicInteger deletedUnManagedResourcesCount = new AtomicInteger(0);

    /**
     * Discovered Monitors and their respective Headers
     */
    Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());
    Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<>());


    CloudUtility cloudUtility = CloudUtility.getInstance();
    Properties licenseProps = FreeEditionDetails.getLicenseInfoProperties();
    Map<String, String> auditMessages = new HashMap<>(); // holds the message key and the audit message shown in discovery errors.
    boolean allowChildDiscovery = false;
    private boolean isTenantOnboarding = false;

    private boolean tagFilterEnabled = false; // Flag to apply filters below to discovered resources.
    /**
     * A concurrent set for the same reason as the atomic counters.
     */
    private final Set<String> tagUnmatchedResources = ConcurrentHashMap.newKeySet();
    private final AtomicInteger tagNotJudgedCount = new AtomicInteger(0);
    private Map<String, List<String>> tagIncludeMap = new HashMap<String, List<String>>();
    private Map<String, List<String>> tagExcludeMap = new HashMap<String, List<String>>();
    private String tagIncludeOperator = "Or";
    private String tagExcludeOperator = "Or";
    private Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
    private boolean resourceGroupTagsUnavailable = false;
    /**
     * Static, so it tracks across all instances which tenant monitors have already had their
     * settings propagated.
     */
    private static final Set<Long> TENANT_SETTINGS_HEALED;
    private static boolean inheritResourceGroupTags;

    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        String availability = "0";
        String errorMessage = "";
        long discoveryStartTime = System.currentTimeMillis();
        try {
            // Every step after this depends on authentication passing. Otherwise only the
            // availability and error lines are written.
            Properties authProperties = CheckAuthentication(props);
            if ("passed".equalsIgnoreCase(authProperties.getProperty("authentication"))) {
                // Starts a new message list for each authenticated poll so messages from earlier
                // polls are not repeated.
                errorMessages = new ArrayList<>();
                resourceId = AzureResourcesUtil.parseResourceID(props);
                subscriptionID = props.getProperty("SubscriptionID");
                AMLog.logCloudMonitorInfo( "Azure::MicrosoftAzure::ResID::"+resourceId+"::callMain()::"+"::Authentication passed for " + getMonitorIdentity(props.getProperty("TenantID"), subscriptionID));
                proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
                timeout = props.getProperty("Timeout");
                monitorDisplayName = props.getProperty("displayname");
                String pollInterval = props.getProperty("pollintervalinmin", "");
                String discoveryInterval = props.getProperty("discoverInterval", "");
                // A blank poll interval never counts as equal, so the inventory cache stays in
                // use.
                isPollIntervalAndDiscoveryIntervalSame = StringUtils.isNotBlank(pollInterval) && pollInterval.equals(discoveryInterval);

                // A tenant monitor returns from this branch. It skips the inventory cache, the
                // limit checks, child discovery, billing and usage, and writes its own output and
                // audit.
                if (isTenantOnboarding) {
                    // The set is static, so the tenant settings are propagated once per resource
                    // ID for the life of the JVM. Later polls skip this block.
                    if (TENANT_SETTINGS_HEALED.add(resourceId)) {
                        Properties argsProps = NewMonitorUtil.getArgsasProps("MicrosoftAzure", String.valueOf(resourceId));
                        int azureSettingsHealed = AzureResourcesUtil.propagateTenantSettings(argsProps, props.getProperty("TenantID"), resourceId);
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Settings re-copied to following Subscription monitors after startup::" + azureSettingsHealed);
                    }
                    output.append(buildSubscriptionsTableOutput());
                    onboardTenantSubscriptions(props, allowChildDiscovery, discoveryStartTime);
                    output.append(buildTenantSummaryOutput());
                    output.append(discoverClientSecretExpiryDetails(props));
                    errorMessage = String.join("<br>", errorMessages);
                    output.append("script_availability").append("=").append(availability).append("\n");
                    output.append("script_message").append("=").append(FormatUtil.getString("am.webclient.azure.discovery.dcsuccess")).append("\n");
                    if (!errorMessage.isEmpty()) {
                        output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                        output.append("custom_dc_error_code").append("=").append("error").append("\n");
                    }
                    // Passes null when no monitor error messages were collected.
                    output.append(CloudUtility.getMonitorErrorMessage(monitorError, monitorErrorMessages.length() > 0 ? monitorErrorMessages.toString() : null)).append("\n");
                    if (!auditMessages.isEmpty()) {
                        cloudUtility.auditDiscoveryError(resourceId, monitorDisplayName, String.join(",", auditMessages.keySet()), String.join(", ", auditMessages.values()), "MicrosoftAzure");
                    } else {
                        // Clears any discovery error recorded for this resource when this poll
                        // raised none.
                        CloudUtility.cloudDiscoveryErrors.remove(resourceId);
                    }
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Tenant poll done::TenantID::" + props.getProperty("TenantID")
                            + "::Availability::" + availability + "::Errors::" + (errorMessage.isEmpty() ? "-" : errorMessage));
                    return output.toString();
                }

                // Load the last polled inventory data into the cache when discovery and polling run at different intervals.
                if (!isPollIntervalAndDiscoveryIntervalSame && !inventoryMetrics.containsKey(resourceId) && !allowChildDiscovery) {
                    AzureResourcesUtil.queryInventoryMetricsLastPolledData(resourceId, inventoryMetricsInCONFFormat, selectedAzureServices);
                    // A blank result is not cached, so a later poll tries the query again.
                    if (StringUtils.isNotBlank(inventoryMetricsInCONFFormat)) {
                        inventoryMetrics.put(resourceId, inventoryMetricsInCONFFormat);
                    }
                }

                // Only the first matching condition applies. A reached limit or the max unmanaged
                // threshold stops discovery for all selected services, while the min threshold
                // only adds a warning.
                if (cloudUtility.isCloudMonitorsLimitReached(licenseProps, resourceId)) {
                    servicesToStopDiscovery = selectedAzureServices;
                    allowChildDiscovery = false;
                    errorMessages.add(FormatUtil.getString("am.aws.probe.max.limit.warning"));
                    auditMessages.put("am.aws.probe.max.limit.warning", "Discovery stopped as the cloud monitors limit - " + cloudUtility.cloudMonitorsLimit + " is reached. Cloud monitors count - " + cloudUtility.cloudMonitorsCount + ", non-cloud monitors count - " + cloudUtility.nonCloudMonitorsCount);
                } else if (cloudUtility.cloudUnmanagedMonitorsCount > AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD){
                    String error = FormatUtil.getString("am.cloud.unmanage.max.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
                    errorMessages.add(error);
                    servicesToStopDiscovery = selectedAzureServices;
                    allowChildDiscovery = false;
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud unmanaged monitors count:" + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the max threshold:" + AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD + ". Hence, discovery is disabled.");
                    auditMessages.put("am.cloud.unmanage.max.count.message","Discovery stopped as the cloud unmanaged monitors count "+cloudUtility.cloudUnmanagedMonitorsCount+" exceeded the max threshold - "+AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD);
                } else if (cloudUtility.cloudUnmanagedMonitorsCount > AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD){
                    String error = FormatUtil.getString("am.cloud.unmanage.min.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
                    errorMessages.add(error);
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud unmanaged monitors count:" + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the min threshold:" + AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD);
                    auditMessages.put("am.cloud.unmanage.min.count.message","Cloud unmanaged monitors count - "+cloudUtility.cloudUnmanagedMonitorsCount+" exceeded the min threshold - "+AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD);
                }
                if (allowChildDiscovery) {
                    if (isDetailedLogEnabled) {
                        logConfiguredFilters("callMain");
                    }
                    loadResourceGroupTags();
                    // The stale cache entry is dropped before rediscovering. It is put back below
                    // only when polls and discovery run at different intervals.
                    inventoryMetrics.remove(resourceId);
                    lastDiscoveredTime = ConfMonitorUtil.getLastDiscoveredTime(resourceId);
                    output.append(discoverAzureServicesAsync());
                    createdAutoScalingAlertForNonFWMonitors();
                    if (tagFilterEnabled) {
                        // Tag filter summary for the poll: configured filters, discovered, unmatched and not judged counts, and resource group tag state.
                        AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::callMain()::" + "Tag filter result::SubscriptionID::" + subscriptionID + "::Include::" + tagIncludeMap.keySet() + "(" + tagIncludeOperator + ")::Exclude::" + tagExcludeMap.keySet() + "(" + tagExcludeOperator + ")::Discovered::" + discoveredResourcesCount.get() + "::TagUnmatched::" + tagUnmatchedResources.size() + "::NotJudged::" + tagNotJudgedCount.get() + "::ResourceGroupTagsInherited::" + inheritResourceGroupTags + "::ResourceGroupTags::" + (resourceGroupTagsUnavailable ? "Unavailable" : resourceGroupTags.size()));
                    }
                    if (isDetailedLogEnabled) {
                        logResourceFilterResults();
                    }
                    invokeToDeleteOrUnmanageMonitors();
                    alertCreatedOrDeletedResources();
                    // New monitors are the discovered ones not covered by surviving existing
                    // monitors, floored at 0. For example, 10 discovered, 8 existing and 2 deleted
                    // managed gives 10 - 6 = 4.
                    int newMonitorsCount = Math.max(discoveredResourcesCount.get() - (existingMonitorsCount.get() - deletedManagedResourcesCount.get()), 0);
                    // Falls back to -1 when the license properties have no availableLicenses
                    // entry. The stored value must be an Integer for the cast.
                    int availableLicenses = licenseProps.containsKey("availableLicenses") ? (Integer) licenseProps.get("availableLicenses") :-1;
                    // Number of discovered monitors that can still be managed; null when no license or limit restriction applies.
                    Integer monitorsToManage = null;
                    // The license check comes before the cloud-limit check, so only one of them
                    // can cap this poll. With availableLicenses = 3 and newMonitorsCount = 5,
                    // three rows are managed. With 0 left, every row is unmanaged. A value of -1
                    // means no license figure, and the check is skipped.
                    if (!discoverAndUnmanage && availableLicenses != -1 && newMonitorsCount > availableLicenses) {
                        if (availableLicenses > 0) {
                            monitorsToManage = availableLicenses;
                        } else {
                            discoverAndUnmanage = true; // No licenses left, so all discovered monitors are unmanaged.
                        }
                        errorMessages.add(FormatUtil.getString("am.aws.unmanage.license.limit.warning"));
                        auditMessages.put("am.aws.unmanage.license.limit.warning", "License limit reached during discovery. Available Licenses=" + availableLicenses + ", New Monitors Count=" + newMonitorsCount);
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud monitors limit reached. Hence, child monitors are unmanaged::" + "Available Licenses:" + availableLicenses + "::New Monitors Count:" + newMonitorsCount);
                    } else if (!discoverAndUnmanage && newMonitorsCount > (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage())) {
                        if ((cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage()) > 0) {
                            monitorsToManage = (int) (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage());
                        } else {
                            discoverAndUnmanage = true; // No remaining limit, so all discovered monitors are unmanaged.
                        }
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud monitors limit reached. Hence, child monitors are unmanaged::" + "Limit:" + cloudUtility.cloudMonitorsLimit + "::Current Usage:" + cloudUtility.getMonitorsUsage());
                        errorMessages.add(FormatUtil.getString("am.aws.probe.max.unmanage.warning"));
                        auditMessages.put("am.aws.probe.max.unmanage.warning", "Cloud monitors limit reached during discovery. Limit="+cloudUtility.cloudMonitorsLimit+", Usage="+cloudUtility.getMonitorsUsage()+", New Monitors Count="+newMonitorsCount);
                    }
                    // When the intervals match, every poll rediscovers, so nothing is cached.
                    if (!isPollIntervalAndDiscoveryIntervalSame) {
                        inventoryMetrics.put(resourceId, inventoryMetricsInCONFFormat);
                    }
                    output.append(buildConfOutputFromDiscoveredMonitors(monitorsToManage));
                } else {
                    // Without child discovery, this poll's inventory data comes from the static
                    // cache shared by all instances.
                    output.append(inventoryMetrics.get(resourceId));
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Child discovery disabled. Fetched inventory data from cache. Cache:\n" + inventoryMetrics.get(resourceId));
                }
                output.append(discoverAzureBillingDetails(props));
                output.append(discoverClientSecretExpiryDetails(props));
                output.append(discoverUsageAndQuotaDetails(props));
                // Large deletions are reported only when the action isn't Delete and the managed
                // plus unmanaged total exceeds the threshold.
                if (deletedManagedResourcesCount.get() >= 0 && deletedUnManagedResourcesCount.get() >= 0 && !"Delete".equalsIgnoreCase(deletedResourceAction) && ((deletedManagedResourcesCount.get() + deletedUnManagedResourcesCount.get()) > AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD)) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "]::callMain():: Deleted resources count:" + deletedManagedResourcesCount.get() + " exceeded the threshold:" + AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD);
                    String error = FormatUtil.getString("am.aws.deleted.resource.warning", new String[]{String.valueOf(deletedManagedResourcesCount.get() + deletedUnManagedResourcesCount.get())});
                    errorMessages.add(error);
                    auditMessages.put("am.aws.deleted.resource.warning","Deleted resources count - "+(deletedManagedResourcesCount.get()+deletedUnManagedResourcesCount.get())+" exceeded the threshold - "+AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD+". Managed Count="+deletedManagedResourcesCount.get()+", Unmanaged Count="+deletedUnManagedResourcesCount.get());
                }
                errorMessage = String.join("<br>", errorMessages);
            } else {
                // Availability "1" marks failed authentication. Everything else in this method
                // writes "0".
                availability = "1";
                String authError = authProperties.getProperty("error");
                errorMessage = StringUtils.isNotBlank(authError) ? authError : FormatUtil.getString("am.azure.authentication.failed.noreason");
                AMLog.logCloudMonitorDebug(  "Azure::MicrosoftAzure::ResID::"+resourceId+"::callMain()::"+"Authentication failed::Error - " + errorMessage);
            }
            output.append("script_availability").append("=").append(availability).append("\n");
            // script_message carries the success text when available, and the error text
            // otherwise.
            output.append("script_message").append("=").append("0".equals(availability) ? FormatUtil.getString("am.webclient.azure.discovery.dcsuccess") : errorMessage).append("\n");
            if (!errorMessage.isEmpty()) {
                output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                output.append("custom_dc_error_code").append("=").append("error").append("\n");
            }
            if (monitorErrorMessages.length() > 0) {
                output.append(CloudUtility.getMonitorErrorMessage(monitorError, monitorErrorMessages.toString())).append("\n");
            } else {
                output.append(CloudUtility.getMonitorErrorMessage(monitorError, null)).append("\n");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        // Reached by every path except the tenant branch, which does its own audit before
        // returning.
        if (!auditMessages.isEmpty()) {
            cloudUtility.auditDiscoveryError(resourceId, monitorDisplayName, String.join(",", auditMessages.keySet()), String.join(", ", auditMessages.values()), "MicrosoftAzure");
        } else {
            CloudUtility.cloudDiscoveryErrors.remove(resourceId);
        }
        return output.toString();

    }

    /**
     * Writes, for each monitor type, header entries 0 and 1, then each row suffixed with its
     * manage flag, then header entry 2. Each header list needs at least three entries. A failure
     * is logged and the loop moves on to the next type, keeping whatever was already appended.
     */
    private String buildConfOutputFromDiscoveredMonitors(Integer monitorsToManage) {
        StringBuilder output = new StringBuilder();
        // Iterates over a copy of the types, not the live key set of the synchronized map.
        List<String> monitorTypes = new ArrayList<>(monitorsHeadersMap.keySet());
        for (String monitorType : monitorTypes) {
            try {
                List<String> headers = monitorsHeadersMap.get(monitorType);
                List<String> rows = discoveredMonitorsMap.get(monitorType);
                if (headers != null) {
                    output.append(headers.get(0));
                    output.append(headers.get(1));
                }
                if (rows != null) {
                    for (String row : rows) {
                        boolean manageMonitor;
                        if (monitorsToManage == null) {
                            manageMonitor = !discoverAndUnmanage;
                        } else {
                            // The counter is shared across all monitor types, so the first rows in
                            // map order are managed and the rest are not. The post-decrement
                            // compares before decrementing: with monitorsToManage = 3 and five
                            // rows, the flags are true, true, true, false, false.
                            manageMonitor = monitorsToManage-- > 0;
                        }
                        output.append(row).append(manageMonitor).append("\n");
                    }
                }
                if (headers != null) {
                    output.append(headers.get(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildConfOutputFromDiscoveredMonitors()::" + "Error building CONF output for Monitor Type=" + monitorType + "::Error - " + e.getMessage());
            }

        }

        return output.toString();
    }

    private String discoverAzureServicesAsync() {
        StringBuilder toReturn = new StringBuilder();
        try {
            // The eight discovery tasks run in parallel on the common fork-join pool, since no
            // executor is given.
            List<CompletableFuture<String>> allCF = Arrays.asList(CompletableFuture.supplyAsync(this::discoverVirtualMachines),
                    CompletableFuture.supplyAsync(this::discoverStorageAccounts),
                    CompletableFuture.supplyAsync(this::discoverSQLDatabases),
                    CompletableFuture.supplyAsync(this::discoverServiceBuses),
                    CompletableFuture.supplyAsync(this::discoverKubernetesService),
                    CompletableFuture.supplyAsync(this::discoverSQLManagedInstance),
                    CompletableFuture.supplyAsync(this::discoverLoadBalancer),
                    CompletableFuture.supplyAsync(this::discoverAzureServices));

            // Joining in list order keeps the output order fixed whatever order the tasks finish
            // in. A task that fails is logged, and the other results are still appended.
            allCF.forEach((f) -> {
                try {
                    toReturn.append(f.join());
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServicesAsync()::" + "Azure Services Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServicesAsync()::" + "Azure Services Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

}
