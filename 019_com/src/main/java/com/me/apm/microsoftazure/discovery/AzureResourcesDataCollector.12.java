package com.me.apm.microsoftazure.discovery;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects Azure resources for one monitor and applies the configured discovery filters to them.
 * Per-instance fields hold the state of a cycle. The static flags are shared by every instance.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

    private HashMap<String, Properties> proxyChecks = new HashMap<>();

    private List<String> currentVirtualMachines = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentStorageAccounts = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentSQLDatabases = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentServiceBuses = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentKubernetes = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentSQLManagedInstances = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentLoadBalancers = Collections.synchronizedList(new ArrayList<>());
    private List<String> currentPremiumStorageAccounts = Collections.synchronizedList(new ArrayList<>());

    private boolean isOAuthMode = false;

    private boolean isDetailedLogEnabled = false;

    private final Map<String, List<String>> listedResourceIds = new ConcurrentHashMap<>();

    /**
     * -1 means not set yet. normalizeAzureIdentifiers only writes to the arguments table when
     * resourceId is positive.
     */
    private long providerId = -1L;
    private long resourceId = -1L;

    private String subscriptionID = null;
    private String monitorType = "MicrosoftAzure";
    private String azureManagementAPIHost = "management.azure.com";

    private Properties accessToken = new Properties();
    private String selectedAzureServices = "";
    private boolean isFilterEnabled = false;
    private int childDiscovery = 1;
    private String servicesToStopDiscovery = "";
    private String discoveryFilterRegex = "";
    private Map<String, List<String>> azureServicesMapper = new HashMap<>();

    private boolean isTenantOnboarding = false;
    private String subscriptionScope = "AllSubscriptions";
    private boolean autoAddSubscriptions = false;
    private final List<String> selectedSubscriptionIds = new ArrayList<>();
    private Set<String> tenantCreatedSubscriptions = null;

    private boolean tagFilterEnabled = false;
    /**
     * Holds the ids of resources rejected by the tag filters. logResourceFilterResults uses it to
     * give "Tag filter" as the reason.
     */
    private final Set<String> tagUnmatchedResources = ConcurrentHashMap.newKeySet();
    /**
     * Counts resources that were kept only because the tag filters could not judge them.
     */
    private final AtomicInteger tagNotJudgedCount = new AtomicInteger(0);
    private Map<String, List<String>> tagIncludeMap = new HashMap<>();
    private Map<String, List<String>> tagExcludeMap = new HashMap<>();
    private String tagIncludeOperator = "Or";
    private String tagExcludeOperator = "Or";
    private Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
    private boolean resourceGroupTagsUnavailable = false;

    /**
     * These are static, so a change affects every collector instance, not just this monitor.
     */
    private static boolean deleteUnmatchedSubscriptionMonitors;
    private static boolean inheritResourceGroupTags;
    private static boolean tagIncludeWinsOnConflict;
    public static long discoverResourcesFromLastNDays;
    public static boolean isCreationTimeBasedDiscoveryEnabled;

    /**
     * Fetches the resource group tags map for tag-filter matching.
     * When resource group tag inheritance is off, no API call is made.
     */
    private void loadResourceGroupTags() {
        // Reset before any early return, so a previous cycle's group tags or unavailable flag
        // never carry into this one.
        resourceGroupTags.clear();
        resourceGroupTagsUnavailable = false;
        if (!tagFilterEnabled) {
            return;
        }
        if (!inheritResourceGroupTags) {
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::loadResourceGroupTags()::Resource group tags are off ('am.azure.inherit.resourcegroup.tag.filter'), "
                    + "matching each resource on its own tags only");
            return;
        }
        try {
            // With no subscription the map stays empty and is not marked unavailable. Resources
            // are then matched on their own tags only.
            if (StringUtils.isBlank(subscriptionID)) {
                return;
            }
            Properties tagApiProps = new Properties();
            // Stored request headers are passed only outside OAuth mode. If accessToken has no
            // "RequestHeaders", Properties.put rejects the null value and throws. The catch below
            // then marks the tags unavailable.
            if (!isOAuthMode) {
                tagApiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
            }
            tagApiProps.put("isResponseHeadersEnabled", true);
            long startTime = System.currentTimeMillis();
            resourceGroupTags = AzureResourcesUtil.getResourceGroupTags(
                    tagApiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, subscriptionID, resourceId);
            // A null result means the tags could not be read. An empty map replaces it so later
            // lookups never see null.
            resourceGroupTagsUnavailable = (resourceGroupTags == null);
            if (resourceGroupTagsUnavailable) {
                resourceGroupTags = new HashMap<>();
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                        + "::loadResourceGroupTags()::Resource group tags could not be read, tag-based removal is skipped this cycle"
                        + "::SubscriptionID::" + subscriptionID);
            } else {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::loadResourceGroupTags()::SubscriptionID::"
                        + subscriptionID + "::Tagged resource groups::" + resourceGroupTags.size()
                        + "::TimeMs::" + (System.currentTimeMillis() - startTime));
                if (isDetailedLogEnabled) {
                    List<String> detailedLines = new ArrayList<>();
                    resourceGroupTags.forEach((rgName, listedTags) -> detailedLines.add(
                            "Listed::ResourceGroup::" + rgName + "::Tags::" + listedTags));
                    AzureResourcesUtil.logDetailedList(resourceId, "loadResourceGroupTags", "Tagged resource groups",
                            null, detailedLines);
                }
            }
        } catch (Exception e) {
            // Any failure leaves an empty map and sets the unavailable flag.
            // doesResourcePassTagFilters then keeps every resource this cycle instead of removing
            // it on incomplete data.
            resourceGroupTags = new HashMap<>();
            resourceGroupTagsUnavailable = true;
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::loadResourceGroupTags()::Could not read the inherited tags, tag-based removal is skipped this cycle"
                    + "::Error - " + e.getMessage());
        }
    }

    /**
     * Returns false when the resource-level tag include/exclude filters reject the resource.
     * Returns true when tag filtering is disabled or the filters could not judge this resource.
     */
    private boolean doesResourcePassTagFilters(JSONObject resource, String azureResourceId) {
        if (!tagFilterEnabled || resource == null) {
            return true;
        }

        // An empty include map accepts everything and an empty exclude map rejects nothing. A null
        // result from doesTagFilterMatch means the resource could not be judged.
        Boolean includeMatch = tagIncludeMap.isEmpty() ? Boolean.TRUE : AzureResourcesUtil.doesTagFilterMatch(
                resource, tagIncludeMap, tagIncludeOperator, resourceGroupTags, null);
        Boolean excludeMatch = tagExcludeMap.isEmpty() ? Boolean.FALSE : AzureResourcesUtil.doesTagFilterMatch(
                resource, tagExcludeMap, tagExcludeOperator, resourceGroupTags, null);
        // When group tags are unavailable, every resource is kept and counted. It is logged only
        // when a match result itself is null.
        if (resourceGroupTagsUnavailable || includeMatch == null || excludeMatch == null) {
            tagNotJudgedCount.incrementAndGet();
            if (includeMatch == null || excludeMatch == null) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                        + "::doesResourcePassTagFilters()::Tag filter could not be judged, resource kept"
                        + "::AzureResourceID::" + azureResourceId);
            }
            return true;
        }

        // Example: a resource matches both include and exclude. It passes only if include wins on
        // conflict and at least one include filter is set.
        boolean passes = tagFilterPasses(includeMatch, excludeMatch);
        // A rejected resource with a blank id is not recorded. Its filter result then shows the
        // generic reason instead of "Tag filter".
        if (!passes && StringUtils.isNotBlank(azureResourceId)) {
            tagUnmatchedResources.add(azureResourceId);
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::doesResourcePassTagFilters()::Tag filter not matched::AzureResourceID::" + azureResourceId
                    + "::Include::" + includeMatch + "::Exclude::" + excludeMatch
                    + "::Tags::" + resource.optJSONObject("tags"));
        }
        return passes;
    }

    /**
     * Tenant onboarding logs the subscription filters; other monitors log the service, regex and
     * age filters. Tag filters are logged in both cases.
     */
    private void logConfiguredFilters(String methodName) {
        List<String> filters = new ArrayList<>();
        if (isTenantOnboarding) {
            filters.add("SubscriptionScope::" + subscriptionScope);
            filters.add("AutoAddSubscriptions::" + autoAddSubscriptions);
            filters.add("SelectedSubscriptions::" + selectedSubscriptionIds);
            filters.add("UnmatchedSubscriptionAction::" + (deleteUnmatchedSubscriptionMonitors ? "Delete" : "Unmanage"));
        } else {
            filters.add("SelectedServices::" + selectedAzureServices);
            filters.add("StopDiscoveryServices::" + servicesToStopDiscovery);
            filters.add("ChildDiscovery::" + childDiscovery + "::Regex::" + (isFilterEnabled ? discoveryFilterRegex : "-"));
            filters.add("CreatedInLastNDays::" + discoverResourcesFromLastNDays);
            filters.add("InheritResourceGroupTags::" + inheritResourceGroupTags);
        }
        filters.add("TagInclude::" + tagIncludeMap + "::Operator::" + tagIncludeOperator);
        filters.add("TagExclude::" + tagExcludeMap + "::Operator::" + tagExcludeOperator);
        filters.add("TagIncludeWinsOnConflict::" + tagIncludeWinsOnConflict);
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Filters configured", null, filters);
    }

    private void logSubscriptionFilterResult(String methodName, String filter, JSONArray considered,
                                             JSONArray matched, String reason) {
        Set<String> matchedIds = collectSubscriptionIds(matched);
        List<String> lines = new ArrayList<>();
        for (int index = 0; index < considered.length(); index++) {
            JSONObject subscription = considered.optJSONObject(index);
            if (subscription == null) continue;
            // The subscription id is trimmed and lower-cased before lookup. The matched set must
            // hold ids in that same form to count as matched.
            if (matchedIds.contains(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH))) {
                lines.add("Matched::" + AzureResourcesUtil.describeSubscription(subscription));
            } else {
                lines.add("NotMatched::" + AzureResourcesUtil.describeSubscription(subscription)
                        + "::Reason::" + reason);
            }
        }
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Filter result", filter, lines);
    }

    private void logResourcesListed(String monitorType, String methodName, JSONArray resources) {
        // One list per monitor type, created on first use. Each call appends to it.
        List<String> ids = listedResourceIds.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
        List<String> lines = new ArrayList<>();
        for (int index = 0; resources != null && index < resources.length(); index++) {
            JSONObject resource = resources.optJSONObject(index);
            if (resource == null) continue;
            String id = resource.optString("id");
            // optString gives "" for a missing id, so blank ids are recorded too.
            ids.add(id);
            StringBuilder line = new StringBuilder("Listed::ResourceID::").append(id)
                    .append("::Type::").append(resource.optString("type"));
            if (StringUtils.isNotBlank(resource.optString("kind"))) {
                line.append("::Kind::").append(resource.optString("kind"));
            }
            if (resource.optJSONObject("sku") != null) {
                line.append("::SKU::").append(resource.optJSONObject("sku")
                        .optString("name"));
            }
            if (isCreationTimeBasedDiscoveryEnabled) {
                JSONObject properties = resource.optJSONObject("properties");
                // Creation time is read in this order: top-level createdTime, then
                // properties.creationTime, createdAt, creationDate. It falls back to "-".
                line.append("::CreatedTime::").append(resource.optString("createdTime",
                        properties == null ? "-" : properties.optString("creationTime",
                                properties.optString("createdAt", properties.optString("creationDate", "-")))));
            }
            lines.add(line.append("::Tags::").append(resource.optJSONObject("tags")).toString());
        }
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Resources returned by Azure::MonitorType::" + monitorType, null, lines);
    }

    private void logResourceFilterResults() {
        // Copies the mapper so the fixed types below do not change azureServicesMapper. A fixed
        // type replaces any mapper entry with the same key.
        Map<String, List<String>> discoveredByType = new HashMap<>(azureServicesMapper);
        discoveredByType.put("AzureVirtualMachine", currentVirtualMachines);
        discoveredByType.put("AzureStorageAccount", currentStorageAccounts);
        discoveredByType.put("AzurePremiumStorageAccount", currentPremiumStorageAccounts);
        discoveredByType.put("AzureSQLDatabase", currentSQLDatabases);
        discoveredByType.put("AzureARMServiceBus", currentServiceBuses);
        discoveredByType.put("AzureKubernetesService", currentKubernetes);
        discoveredByType.put("AzureSQLManagedInstance", currentSQLManagedInstances);
        discoveredByType.put("AzureLoadBalancer", currentLoadBalancers);
        Map<String, String> discoveredAs = new HashMap<>();
        // Keys are lower-cased so discovered ids match listed ids regardless of case. An id listed
        // under two types keeps whichever type is visited last.
        discoveredByType.forEach((type, ids) -> ids.forEach(id -> discoveredAs.put(id.toLowerCase(Locale.ENGLISH), type)));
        StringJoiner otherFilters = new StringJoiner(" or ");
        if (isFilterEnabled) otherFilters.add("Regex");
        if (isCreationTimeBasedDiscoveryEnabled) otherFilters.add("Created in last "
                + discoverResourcesFromLastNDays + " days");
        // Kind/SKU is always listed as a possible reason. With the regex and a 30-day window
        // enabled, the reason reads "Regex or Created in last 30 days or Kind/SKU".
        otherFilters.add("Kind/SKU");
        String filter = "Regex=" + (isFilterEnabled ? discoveryFilterRegex : "-")
                + ", CreatedInLastNDays=" + discoverResourcesFromLastNDays
                + ", Include=" + tagIncludeMap + "(" + tagIncludeOperator + ")"
                + ", Exclude=" + tagExcludeMap + "(" + tagExcludeOperator + ")";
        listedResourceIds.forEach((monitorType, ids) -> {
            List<String> lines = new ArrayList<>();
            for (String id : ids) {
                // This lookup ignores case. The tag-unmatched check below compares the id exactly
                // as listed.
                String discoveredType = discoveredAs.get(id.toLowerCase(Locale.ENGLISH));
                if (discoveredType != null) {
                    lines.add("Matched::ResourceID::" + id + "::MonitorType::" + discoveredType);
                } else if (tagUnmatchedResources.contains(id)) {
                    lines.add("NotMatched::ResourceID::" + id + "::Reason::Tag filter");
                } else {
                    lines.add("NotMatched::ResourceID::" + id + "::Reason::" + otherFilters);
                }
            }
            AzureResourcesUtil.logDetailedList(resourceId, "callMain", "Filter result::MonitorType::" + monitorType, filter, lines);
        });
    }

    /**
     * Trims and lower-cases the tenant and subscription ids so they can be matched. For example, "
     * AbC " becomes "abc". Values that are already normalised and blank values are left untouched.
     */
    private void normalizeAzureIdentifiers(Properties props) {
        for (String argument : new String[] {"TenantID", "SubscriptionID"}) {
            String value = props.getProperty(argument);
            if (StringUtils.isBlank(value)) {
                continue;
            }
            String normalised = value.trim().toLowerCase(Locale.ENGLISH);
            if (!normalised.equals(value)) {
                props.setProperty(argument, normalised);
                // The arguments table is updated only for a saved monitor. Otherwise only the
                // in-memory properties change.
                if (resourceId > 0) {
                    NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", argument, normalised, resourceId);
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                            + "::normalizeAzureIdentifiers()::Stored in lower case so it can be matched::Argument::" + argument);
                }
            }
        }
    }

    private Set<String> tenantCreatedSubscriptions(String tenantId) {
        // Fetched once per instance and reused. A null result is not cached, so the next call
        // fetches again.
        if (tenantCreatedSubscriptions == null) {
            tenantCreatedSubscriptions = AzureResourcesUtil.getMonitoredSubscriptionIds(tenantId, resourceId);
        }
        return tenantCreatedSubscriptions;
    }

    /** Exclude wins unless include is set to win on conflict and include filters are configured. */
    private boolean tagFilterPasses(boolean includeMatch, boolean excludeMatch) {
        // An empty include map cannot override exclude, so exclude still wins even if include is
        // set to win on conflict.
        boolean includeOverrides = tagIncludeWinsOnConflict && !tagIncludeMap.isEmpty();
        return includeMatch && (!excludeMatch || includeOverrides);
    }

}
