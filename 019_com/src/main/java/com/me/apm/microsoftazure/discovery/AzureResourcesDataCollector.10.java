package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.audit.AuditUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * The list is synchronized because the resource lists it collects errors for are also kept in
	 * concurrent maps.
	 */
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Alert texts are joined with <br>, so each message appears on its own line in the monitor's
	 * error text.
	 */
	private StringJoiner monitorErrorMessages = new StringJoiner("<br>");
	private int monitorError = 5;

	private boolean isDetailedLogEnabled = false;

    // Auto scale alerts
    private long resourceId = -1L;
    private boolean autoscalingEnabled = false;
    private String autoScalingSeverity = "Warning";
    private String autoScalingAlerts = "Created";
    private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
    private Map<String, List<String>> deletedResources = new ConcurrentHashMap<>();

    //Discovery days filter related
    AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
    Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());

    CloudUtility cloudUtility = CloudUtility.getInstance();

    Properties licenseProps = FreeEditionDetails.getLicenseInfoProperties();

    // Map to hold audit messages
    Map<String, String> auditMessages = new HashMap<>();

    // True when this resource monitors a whole tenant and onboards its subscriptions
    private boolean isTenantOnboarding = false;

    // The subscriptions the tenant exposes, used to list them and / or onboard each as a Subscription monitor
    private JSONArray tenantSubscriptions = null;

    /**
     * Subscription selection settings of the tenant monitor.
     */
    private String subscriptionScope = "AllSubscriptions";
    private boolean autoAddSubscriptions = false;
    private Set<String> tenantCreatedSubscriptions = null;
    private boolean tagFilterEnabled = false;

	/**
	 * This method will check whether Auto scale alert is enabled and any create or delete resources exist,
	 * then it shows an appropriate message with the severity level defined by user.
	 */
	private void alertCreatedOrDeletedResources() {
		try {
			if (autoscalingEnabled) {
				// If configured to show an alert when a resource is created
				if (("Created".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)) && !createdResources.isEmpty()) {
					// The count is the sum of all list sizes. For example, VM: [a, b] and SQL: [c]
					// give 3, and the list is rendered as "<b>VM</b>: a, b; <b>SQL</b>: c".
					int numOfResourcesCreated = createdResources.values().stream().mapToInt(List::size).sum();
					monitorErrorMessages.add(FormatUtil.getString("am.azure.alert.autoscaling.created", new String[]{String.valueOf(numOfResourcesCreated), createdResources.entrySet().stream().map(entry -> "<b>" + entry.getKey() + "</b>" + ": " + String.join(", ", entry.getValue())).collect(Collectors.joining("; "))}));
				}

				// If configured to show an alert when a resource is deleted
				if (("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)) && !deletedResources.isEmpty()) {
					int numOfDeletedCreated = deletedResources.values().stream().mapToInt(List::size).sum();
					monitorErrorMessages.add(FormatUtil.getString("am.azure.alert.autoscaling.deleted", new String[]{String.valueOf(numOfDeletedCreated), deletedResources.entrySet().stream().map(entry -> "<b>" + entry.getKey() + "</b>" + ": " + String.join(", ", entry.getValue())).collect(Collectors.joining("; "))}));
				}

				// If any resource was created or deleted according to the alert configuration, raise severity based on user selection
				if (!createdResources.isEmpty() || !deletedResources.isEmpty()) {
					if ("Critical".equalsIgnoreCase(autoScalingSeverity)) {
						// Critical sets the code to 1 directly, replacing whatever earlier checks
						// in this cycle set.
						monitorError = 1;
					} else { // default severity: Warning
						// For Warning, the current code and 4 are combined by AzureResourcesUtil
						// instead of being overwritten.
						monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError, 4);
					}
				}
			}
		} catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::alertCreatedOrDeletedResources()::Exception occurred while setting monitor errors for Auto scale alerts of creation or deletion. Exception::" + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Applies the discovery days filter to a discovered resource
     *
     * @param id            Azure resource id
     * @param createdTime   creation time of the resource
     * @param serviceType   service type key of the resource
     * @param currentList   resources of the same service type kept so far
     */
    private void applyDiscoveryWindowFilter(String id, String createdTime, String serviceType, List<String> currentList) {
        // A resource created within the discovery window is kept as is. Only resources outside it
        // are removed from both lists.
        if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
            return;
        }

        try {
            // The resource id is matched case-insensitively. The monitor map is touched only when
            // the id was actually kept for this service type.
            boolean removed = currentList.removeIf(existingId -> existingId.equalsIgnoreCase(id));

            if (removed) {
                List<String> monitorList = discoveredMonitorsMap.get(serviceType);

                // When the service type has no monitor list, the id is still removed from
                // currentList but the discovered count is left unchanged.
                if (monitorList != null) {
                    String idLower = id.toLowerCase();
                    // Monitor entries are matched by whether their lowercased text contains the
                    // lowercased id, not by equality. Every matching entry is removed, but the
                    // count drops by only one.
                    boolean entryRemoved = monitorList.removeIf(entry -> entry.toLowerCase().contains(idLower));

                    if (entryRemoved) {
                        discoveredResourcesCount.decrementAndGet();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::applyDiscoveryWindowFilter()::Exception occurred while applying discovery days filter for Azure resource ID: " + id + ". Exception: " + e.getMessage());
        }
    }

    /**
     * The tenant id when onboarding the Tenant, otherwise the subscription id.
     *
     * @param tenantId          Tenant Id
     * @param subscriptionId    Subscription Id
     * @return identity of the monitor being onboarded
     */
    private String getMonitorIdentity(String tenantId, String subscriptionId) {
        // The prefix keeps tenant and subscription identities apart in logs and messages that use
        // the same id text.
        return isTenantOnboarding ? "TenantID::" + tenantId : "SubscriptionID::" + subscriptionId;
    }

    /**
     * Releases a subscription monitor to a standalone monitor when no tenant monitor backs it any more, and clears a
     * leftover Apply Tenant Monitor setting on a monitor that was not created by a tenant monitor.
     *
     * @param props    the monitor properties
     */
    private void releaseOrphanedTenantSubscription(Properties props) {
        try {
            // A missing property trims to empty, and any value other than "True" (ignoring case)
            // counts as false.
            boolean isDiscovered = "True".equalsIgnoreCase(StringUtils.trimToEmpty(props.getProperty("IsDiscovered")));
            boolean followsTenant = "True".equalsIgnoreCase(StringUtils.trimToEmpty(props.getProperty("ApplyTenantSettings")));
            // Only a saved monitor that was discovered by or follows a tenant can be released
            if (resourceId <= 0L || (!isDiscovered && !followsTenant)) {
                // A resource id of zero or below means the monitor is not saved yet, so there is
                // no table row to update.
                return;
            }

            String tenantId = props.getProperty("TenantID");
            // A monitor that follows a tenant but was not discovered by one only has the setting
            // cleared. The tenant lookup below is not made for it.
            if (followsTenant && !isDiscovered) {
                // Follows a tenant without having been created by one, so only the setting is cleared
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "ApplyTenantSettings", "False", resourceId);
                props.setProperty("ApplyTenantSettings", "False");
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Cleared a leftover Apply Tenant Monitor settings, this monitor was not created by a Tenant monitor::TenantID::" + tenantId);
                return;
            }

            // Release only when the tenant monitor is known to be gone
            if (!Boolean.FALSE.equals(AzureResourcesUtil.hasTenantMonitor(tenantId, resourceId))) {
                return;
            }

            if (followsTenant) {
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "ApplyTenantSettings", "False", resourceId);
            }
            if (isDiscovered) {
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "IsDiscovered", "False", resourceId);
            }
            // Both properties are set to False in memory even when only one of them was stored as
            // True, so later steps in this cycle see a standalone monitor.
            props.setProperty("ApplyTenantSettings", "False");
            props.setProperty("IsDiscovered", "False");
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Tenant monitor no longer exists, released to a standalone Subscription monitor::TenantID::" + tenantId + "::WasDiscovered::" + isDiscovered + "::WasFollowing::" + followsTenant);
            // The audit names the monitor as 'displayname'(resourceId) together with the tenant it
            // was released from.
            new AuditUtil().addChangestoAudit(248, resourceId, "am.azure.audit.subscription.released", new String[]{"'" + props.getProperty("displayname") + "'(" + resourceId + ")", tenantId}, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Could not release the Subscription monitor::Error - " + e.getMessage());
        }
    }

    /**
     * Builds the Subscriptions table shown as output data when onboarding a Tenant. Every subscription the tenant
     * exposes is listed.
     *
     * @return the Subscriptions table output, empty when there are no tenant subscriptions
     */
    private String buildSubscriptionsTableOutput() {
        StringBuilder output = new StringBuilder();
        try {
            // This early return also skips the end marker appended after the try, so the output
            // holds no table at all. Once the start marker is written, an exception still ends
            // with the end marker.
            if (tenantSubscriptions == null || tenantSubscriptions.length() == 0) {
                return "";
            }
            output.append("<--table Subscriptions starts-->\n");
            output.append("SubscriptionId|SubscriptionName|SubscriptionState|SubscriptionQuotaId|SubscriptionAuthorizationSource\n");

            for (int index = 0; index < tenantSubscriptions.length(); index++) {
                JSONObject subscription = tenantSubscriptions.optJSONObject(index);
                if (subscription == null) {
                    continue;
                }
                String subscriptionId = subscription.optString("subscriptionId");
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                // The N.D default applies only when the key is absent. An empty name becomes N.D
                // later in toSafeTableCell.
                String subscriptionName = subscription.optString("displayName", "N.D");
                String subscriptionState = subscription.optString("state", "N.D");

                // quotaId sits under subscriptionPolicies, N.D when either is absent
                JSONObject subscriptionPolicies = subscription.optJSONObject("subscriptionPolicies");
                String subscriptionQuotaId = subscriptionPolicies != null ? subscriptionPolicies.optString("quotaId", "N.D") : "N.D";
                String authorizationSource = subscription.optString("authorizationSource", "N.D");

                // Strip table delimiters from the subscription name
                output.append(subscriptionId).append("\t|").append(toSafeTableCell(subscriptionName)).append("\t|").append(subscriptionState).append("\t|").append(subscriptionQuotaId).append("\t|").append(authorizationSource).append("\n");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildSubscriptionsTableOutput()::Error building the Subscriptions table::Error - " + e.getMessage());
        }
        output.append("<--table Subscriptions ends-->\n");
        return output.toString();
    }

    /**
     * Builds a table cell safe value, removing the table delimiters and line breaks the value can carry.
     *
     * @param value the raw value
     * @return the safe value, "N.D" when empty
     */
    private static String toSafeTableCell(String value) {
        // CR, LF, tab and pipe characters are removed, then the value is trimmed. For example,
        // "Prod|East\n" becomes "ProdEast", and null, empty or delimiter-only values become N.D.
        String safe = value == null ? "" : value.replaceAll("[\\r\\n\\t|]", "").trim();
        return safe.isEmpty() ? "N.D" : safe;
    }

    /**
     * Builds the Tenant onboarding summary with the counts of listed, onboarded, unmanaged, not onboarded and
     * inactive subscriptions.
     *
     * @return the Tenant Summary output, empty when there is nothing to report
     */
    private String buildTenantSummaryOutput() {
        StringBuilder output = new StringBuilder();
        try {
            // A null list yields no summary, but an empty list still yields every count as zero.
            if (tenantSubscriptions == null) {
                return "";
            }
            Map<String, Boolean> subscriptionMonitors = AzureResourcesUtil.getSubscriptionMonitorStates(resourceId);
            // Unreadable, so leave the summary out rather than report wrong counts
            if (subscriptionMonitors == null) {
                return "";
            }

            // True- Monitored, False- Unmanaged, absent - no subscription monitor
            Set<String> listedIds = collectSubscriptionIds(tenantSubscriptions);
            int onboarded = 0;
            int unmanaged = 0;
            for (String subscriptionId : listedIds) {
                Boolean managed = subscriptionMonitors.get(subscriptionId);
                if (managed == null) {
                    continue;
                }
                if (Boolean.TRUE.equals(managed)) {
                    onboarded++;
                } else {
                    unmanaged++;
                }
            }

            // Subscriptions with a known state other than Enabled
            int inactive = 0;
            // Inactive is counted per array entry rather than per distinct id. A blank or missing
            // state is never counted as inactive.
            for (int index = 0; index < tenantSubscriptions.length(); index++) {
                JSONObject subscription = tenantSubscriptions.optJSONObject(index);
                String subscriptionState = subscription == null ? null : subscription.optString("state");
                if (StringUtils.isNotBlank(subscriptionState) && !"Enabled".equalsIgnoreCase(subscriptionState)) {
                    inactive++;
                }
            }

            output.append("TenantSubscriptionsCount").append("=").append(listedIds.size()).append("\n");
            output.append("OnboardedSubscriptionsCount").append("=").append(onboarded).append("\n");
            output.append("UnmanagedSubscriptionsCount").append("=").append(unmanaged).append("\n");
            // Listed subscriptions without a monitor entry count as not onboarded. For example, 10
            // listed ids with 6 True and 2 False give 2.
            output.append("NotOnboardedSubscriptionsCount").append("=").append(listedIds.size() - onboarded - unmanaged).append("\n");
            output.append("InactiveSubscriptionsCount").append("=").append(inactive).append("\n");

            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildTenantSummaryOutput()::Subscriptions::" + listedIds.size() + "::Onboarded::" + onboarded + "::Unmanaged::" + unmanaged + "::NotOnboarded::" + (listedIds.size() - onboarded - unmanaged) + "::Inactive::" + inactive);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildTenantSummaryOutput()::Error building the Tenant Summary::Error - " + e.getMessage());
        }
        return output.toString();
    }

    /**
     * Keeps only the tenant subscriptions that can be polled. Subscriptions in the Disabled or Deleted state are
     * skipped, so no monitor is added for them.
     *
     * @param subscriptions the tenant subscriptions to filter
     * @return the subscriptions that should have a monitor
     */
    private JSONArray filterSubscriptionsByState(JSONArray subscriptions) {
        JSONArray monitorable = new JSONArray();
        List<String> skipped = new ArrayList<>();

        for (int index = 0; index < subscriptions.length(); index++) {
            JSONObject subscription = subscriptions.optJSONObject(index);
            if (subscription == null) {
                continue;
            }
            String state = StringUtils.trimToEmpty(subscription.optString("state"));
            // The state is trimmed and compared case-insensitively. A blank or unknown state is
            // kept as pollable.
            if ("Disabled".equalsIgnoreCase(state) || "Deleted".equalsIgnoreCase(state)) {
                skipped.add(subscription.optString("subscriptionId") + " (" + state + ")");
                continue;
            }
            monitorable.put(subscription);
        }

        if (!skipped.isEmpty()) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::filterSubscriptionsByState()::No monitor added, the subscription cannot be polled in this state::" + String.join(", ", skipped));
        }
        if (isDetailedLogEnabled) {
            logSubscriptionFilterResult("filterSubscriptionsByState", "State not Disabled or Deleted", subscriptions, monitorable, "State");
        }
        return monitorable;
    }

    /**
     * Onboards every tenant subscription that is in scope, matches the tag filter and can be polled, each as its own
     * Subscription monitor, within the licence and cloud monitors limits.
     *
     * @param props                 the monitor properties
     * @param allowChildDiscovery   true on a discovery cycle, otherwise nothing is onboarded
     * @param discoveryStartTime    Discovery refresh start time, used to keep the discovery status row current
     */
    private void onboardTenantSubscriptions(Properties props, boolean allowChildDiscovery, long discoveryStartTime) {
        try {
            // Onboarding happens only on discovery cycles. Polling cycles leave the existing
            // subscription monitors untouched.
            if (!allowChildDiscovery) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Not a discovery cycle, skipping subscription onboarding");
                return;
            }
            if (tenantSubscriptions == null || tenantSubscriptions.length() == 0) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::No subscription available to onboard");
                return;
            }
            // Reset the tenant-created subscriptions held from an earlier call
            tenantCreatedSubscriptions = null;

            long cycleStartTime = System.currentTimeMillis();
            // Log the configured scope, auto add and tag filter
            if (isDetailedLogEnabled) {
                logConfiguredFilters("onboardTenantSubscriptions");
            }
            // Subscriptions selected by the configured scope and auto add setting
            JSONArray subscriptionsToOnboard = resolveSubscriptionsInScope(props.getProperty("TenantID"));
            // The in-scope count is taken before the tag and state filters so the cycle log can
            // show how many each step removed.
            int inScopeCount = subscriptionsToOnboard.length();
            if (isDetailedLogEnabled) {
                logSubscriptionFilterResult("resolveSubscriptionsInScope", "Scope=" + subscriptionScope + ", AutoAdd=" + autoAddSubscriptions, tenantSubscriptions, subscriptionsToOnboard, "SelectSubscriptions".equalsIgnoreCase(subscriptionScope) ? "Not selected" : "Auto-add off, no monitor created by this tenant");
            }
            subscriptionsToOnboard = filterSubscriptionsByTags(subscriptionsToOnboard);

            // null when the tags could not be read, so nothing is onboarded this cycle
            if (subscriptionsToOnboard == null) {
                return;
            }

            // Record the discovery status, then reconcile the subscriptions governed by this tenant
            NewMonitorUtil.insertorupdateDiscoveryStatus("MicrosoftAzure", resourceId, discoveryStartTime);
            long reconcileStartTime = System.currentTimeMillis();
            // The reconcile is timed on its own so the cycle log can separate it from onboarding
            // time.
            reconcileGovernedSubscriptions(props, subscriptionsToOnboard);
            long reconcileTimeMs = System.currentTimeMillis() - reconcileStartTime;

            // The state filter runs after the reconcile, so Disabled and Deleted subscriptions
            // still take part in reconciling and are only kept out of creation.
            subscriptionsToOnboard = filterSubscriptionsByState(subscriptionsToOnboard);

            if (subscriptionsToOnboard.length() == 0) {
                AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::onboardTenantSubscriptions()::No subscription in scope to onboard::Scope::" + subscriptionScope + "::Listed::" + tenantSubscriptions.length() + "::InScope::" + inScopeCount + "::TagFilter::" + tagFilterEnabled + "::ReconcileMs::" + reconcileTimeMs);
                return;
            }

            // When the cloud limit is already reached, nothing is created, and the headroom below
            // is not computed.
            if (cloudUtility.isCloudMonitorsLimitReached(licenseProps, resourceId)) {
                errorMessages.add(FormatUtil.getString("am.aws.probe.max.limit.warning"));
                auditMessages.put("am.aws.probe.max.limit.warning", "Subscription onboarding stopped as the cloud monitors limit - " + cloudUtility.cloudMonitorsLimit + " is reached. Cloud monitors count - " + cloudUtility.cloudMonitorsCount + ", non-cloud monitors count - " + cloudUtility.nonCloudMonitorsCount);
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Cloud monitors limit reached, no subscription monitor created");
                return;
            }
            // Headroom under the licence (-1 when not set) and the cloud monitors limit (Integer.MAX_VALUE when none)
            int availableLicenses = licenseProps.containsKey("availableLicenses") ? (int) licenseProps.get("availableLicenses") : -1;
            int cloudLimitHeadroom = Integer.MAX_VALUE;
            if (cloudUtility.cloudMonitorsLimit > 0) {
                // getMonitorsUsage returns a double, so the remainder can be fractional.
                double remaining = cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage();
                // Usage can be fractional, so the remainder is floored. A limit of 50 and a usage
                // of 47.5 give a headroom of 2, and any usage at or above the limit gives 0.
                cloudLimitHeadroom = remaining <= 0 ? 0 : (int) Math.floor(remaining);
            }
            // Whichever cap is lower bounds the number of managed monitors
            boolean isLicenceBound = availableLicenses != -1 && availableLicenses < cloudLimitHeadroom;
            // The lower cap wins, and a negative licence count is clamped to zero. For example, 3
            // licences and a headroom of 10 give 3. With licences unset (-1) the headroom is used
            // as is, and with no cloud limit that is Integer.MAX_VALUE.
            int monitorsToManage = isLicenceBound ? Math.max(availableLicenses, 0) : cloudLimitHeadroom;
            long onboardStartTime = System.currentTimeMillis();
            AzureTenantSubscriptionOnboarder.OnboardResult result = AzureTenantSubscriptionOnboarder.onboardSubscriptions(props, resourceId, subscriptionsToOnboard, monitorsToManage, tenantCreatedSubscriptions(props.getProperty("TenantID")));
            long cycleEndTime = System.currentTimeMillis();
            // One summary log per cycle
            AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::onboardTenantSubscriptions()::Tenant discovery cycle::TenantID::" + props.getProperty("TenantID") + "::Listed::" + tenantSubscriptions.length() + "::Scope::" + subscriptionScope + "::AutoAdd::" + autoAddSubscriptions + "::InScope::" + inScopeCount + "::TagFilter::" + tagFilterEnabled + "::TagMatched::" + subscriptionsToOnboard.length() + "::AvailableLicenses::" + availableLicenses + "::CloudLimitHeadroom::" + (cloudLimitHeadroom == Integer.MAX_VALUE ? "NoLimit" : cloudLimitHeadroom) + "::Created::" + result.created + "::CreatedUnmanaged::" + result.unmanaged + "::AlreadyMonitored::" + result.skippedExisting + "::OverLimit::" + result.overLimit + "::Failed::" + result.failed + "::ReconcileMs::" + reconcileTimeMs + "::OnboardMs::" + (cycleEndTime - onboardStartTime) + "::TotalMs::" + (cycleEndTime - cycleStartTime));

            if (result.unmanaged > 0) {
                // The warning names whichever cap bounded the count: the licence when it was
                // lower, otherwise the cloud monitors limit.
                String warningKey = isLicenceBound ? "am.aws.unmanage.license.limit.warning" : "am.aws.probe.max.unmanage.warning";
                errorMessages.add(FormatUtil.getString(warningKey));
                auditMessages.put(warningKey, (isLicenceBound ? "License limit" : "Cloud monitors limit") + " reached during subscription onboarding, " + result.unmanaged + " subscription monitor(s) added in unmanaged state. Available Licenses=" + availableLicenses + ", Limit=" + cloudUtility.cloudMonitorsLimit + ", Usage=" + cloudUtility.getMonitorsUsage() + ", Created=" + result.created);
            }
            if (result.failed > 0) {
                errorMessages.add(FormatUtil.getString("am.azure.onboarding.tenant.subscription.creation.failed", new String[]{String.valueOf(result.failed)}));
                auditMessages.put("am.azure.onboarding.tenant.subscription.creation.failed", "Failed to create " + result.failed + " Azure subscription monitor(s) under the tenant. Eligible=" + result.eligible + ", Created=" + result.created + ", AlreadyMonitored=" + result.skippedExisting);
            }
            if (result.overLimit > 0) {
                errorMessages.add(FormatUtil.getString("am.azure.onboarding.tenant.subscription.limit.reached", new String[]{String.valueOf(result.overLimit)}));
                auditMessages.put("am.azure.onboarding.tenant.subscription.limit.reached", "Tenant monitor is at its maximum of created Subscription monitors, " + result.overLimit + " subscription(s) in scope were not added. Created=" + result.created + ", AlreadyMonitored=" + result.skippedExisting);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Error onboarding tenant subscriptions::Error - " + e.getMessage());
        }
    }

    /**
     * Checks whether the tag filter leaves any tenant subscription to add.
     *
     * @param tenantId      Tenant id
     * @return the refusal message when the tags could not be read or no subscription matched, otherwise null
     */
    private String tagFilterAddRefusal(String tenantId) {
        // The tag filter runs over the full tenant list, not the scoped one. tenantSubscriptions
        // must be non-null here, because its length is read in both refusal logs.
        JSONArray tagMatched = filterSubscriptionsByTags(tenantSubscriptions);
        if (tagMatched == null) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::tagFilterAddRefusal()::The tags beneath this tenant could not be read, add refused::TenantID::" + tenantId + "::Subscriptions::" + tenantSubscriptions.length());
            return FormatUtil.getString("am.azure.onboarding.tenant.tagfilter.unreadable");
        }
        if (tagMatched.length() == 0) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::tagFilterAddRefusal()::No subscription matched the tag filter, add refused::TenantID::" + tenantId + "::Subscriptions::" + tenantSubscriptions.length());
            return FormatUtil.getString("am.azure.onboarding.tenant.tagfilter.nomatch", new String[]{String.valueOf(tenantSubscriptions.length())});
        }
        return null;
    }

}
