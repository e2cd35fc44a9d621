package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.audit.AuditUtil;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static; the limit and delay are read once when the class loads.
 */
public class AzureTenantSubscriptionOnboarder {

    private static final int DEFAULT_MAX_DISCOVERED_SUBSCRIPTIONS = 150;
    private static final int LIMIT_MAX_DISCOVERED_SUBSCRIPTIONS = 300;
    // Effective cap on how many Subscriptions one Tenant onboards - read from Global Config
    // ("am.azure.tenant.max.discovered.subscriptions"), capped at LIMIT_MAX_DISCOVERED_SUBSCRIPTIONS.
    private static int maxDiscoveredSubscriptions = DEFAULT_MAX_DISCOVERED_SUBSCRIPTIONS;
    // Delay (ms) between creating two consecutive managed Subscription monitors.
    // Read from Global Config ("am.cloud.azure.delay.datacollection.inms").
    private static long creationDelayInMs = 1000L;

    // Audit message key for the Subscriptions onboarded under a Tenant.
    private static final String AUDIT_STR_SUBSCRIPTION_ONBOARDED = "am.azure.audit.subscription.onboarded";

    // The monitor display name embeds the Subscription name - sanitize it and cap its length.
    private static final int MONITOR_NAME_LENGTH_LIMIT = 500;
    private static final String MONITOR_NAME_TRUNCATION_MARK = "...";

    // Tenant-only arguments - removed from the Tenant's properties before they are copied into a
    // Subscription monitor.
    private static final String[] TENANT_ONLY_ARGUMENTS = {
            "OnboardingType", "SubscriptionID", "SubscriptionScope", "SubscriptionIDs",
            "AutoAddSubscriptions", "ApplyTenantSettings", "DiscoveryMode", "IsDiscovered",
            "OAuthVal", "AzureOrgUserName", "AzureOrgPassword"};

    // Runtime-only keys of the Tenant monitor - not part of its configuration, so they are
    // stripped from every created Subscription monitor.
    private static final String[] COLLECTOR_RUNTIME_KEYS = {
            "resourceid", "resourcename", "displayname", "RESOURCETYPE", "allowChildDiscovery",
            "discovery", "dcstarted", "configidList", "DCComponents", "pollintervalinmin",
            "authentication", "error", "HostName", "isParent"};

    /** Outcome of onboarding a Tenant's discovered Subscriptions - counts only. */
    public static class OnboardResult {
        /** Subscriptions passed to onboard */
        public int eligible = 0;
        /** Subscription monitors newly created for this Tenant */
        public int created = 0;
        /** Subscription monitors created but kept unmanaged (over the managed-Monitors allowance) */
        public int unmanaged = 0;
        /** Subscriptions left uncreated because the per-Tenant allowance (maxDiscoveredSubscriptions) ran out */
        public int overLimit = 0;
        /** Subscriptions skipped as already monitored */
        public int skippedExisting = 0;
        /** Subscriptions skipped on a creation error */
        public int failed = 0;
    }

    static {
        // Load the per-Tenant Subscription limit and the creation delay from Global Config;
        // invalid or out-of-range values keep the defaults.
        try {
            // A value outside 1..300 is not clamped; it keeps 150. For example, 500 gives 150, not
            // 300.
            Integer strVal = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tenant.max.discovered.subscriptions", String.valueOf(DEFAULT_MAX_DISCOVERED_SUBSCRIPTIONS)), false);
            if (strVal != null && strVal > 0 && strVal <= LIMIT_MAX_DISCOVERED_SUBSCRIPTIONS) {
                maxDiscoveredSubscriptions = strVal;
            }

            Long delay = AMSecurityUtil.parseLong(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.cloud.azure.delay.datacollection.inms", "1000"), false);
            if (delay != null && delay >= 0L && delay <= (60L * 1000L)) {
                creationDelayInMs = delay;
            }
            AMLog.logCloudMonitorDebug("Azure::AzureTenantSubscriptionOnboarder::static::MaxDiscoveredSubscriptions::" + maxDiscoveredSubscriptions + "::Configured::" + strVal + "::CreationDelayMs::" + creationDelayInMs + "::Configured::" + delay);
        } catch (Exception e) {
            // Values loaded before the exception stay in effect. For example, the Subscription
            // limit survives a failure while reading the delay.
            AMLog.logCloudMonitorDebug("Azure::AzureTenantSubscriptionOnboarder::static::Error loading GC config keys::Error - "  + e.getMessage());
        }
    }

    /**
     * Creates a "Microsoft Azure" monitor for every discovered, not-yet-monitored Subscription of an
     * Azure Tenant, inheriting the discovery mode, credential and poll interval from the Tenant
     * (props). At most maxDiscoveredSubscriptions Subscriptions are onboarded per Tenant; newly created
     * monitors are kept unmanaged once monitorsToManage managed monitors have been created. A creation
     * error on a single Subscription does not affect the rest.
     *
     * @param tenantProps        properties of the Azure Tenant monitor
     * @param tenantResourceId   Tenant's resource id
     * @param subscriptions      JSON Array of Subscriptions (subscriptionId + displayName)
     * @param monitorsToManage   number of monitors that may still be created as managed
     * @param alreadyOnboarded   SubscriptionIDs already onboarded for this Tenant; looked up when null
     * @return the counts of this onboarding run
     */
    public static OnboardResult onboardSubscriptions(Properties tenantProps, long tenantResourceId, JSONArray subscriptions, int monitorsToManage, Set<String> alreadyOnboarded) {
        OnboardResult result = new OnboardResult();
        // Nothing is looked up or audited; all counts stay 0.
        if (subscriptions == null || subscriptions.length() == 0) {
            return result;
        }
        long startTime = System.currentTimeMillis();
        // Null entries and blank ids are counted as eligible but skipped without touching any
        // other counter.
        result.eligible = subscriptions.length();
        // Names of the Monitors created for this Tenant - rolled up into a single audit record below.
        StringBuilder createdNames = new StringBuilder();
        // Already onboarded Subscriptions of this Tenant (by SubscriptionID); remaining allowance =
        // Tenant limit minus what it already has.
        if(alreadyOnboarded == null) {
            alreadyOnboarded = AzureResourcesUtil.getMonitoredSubscriptionIds(tenantProps.getProperty("TenantID"), tenantResourceId);
        }
        // This can be zero or negative when the Tenant already holds the limit or more. Then every
        // new Subscription counts as overLimit. For example, with a limit of 150 and 140
        // onboarded, at most 10 more are created.
        int remainingAllowance = maxDiscoveredSubscriptions - alreadyOnboarded.size();
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject sub = subscriptions.optJSONObject(i);
            if (sub == null) {
                continue;
            }
            // Ids are trimmed and lowercased before lookup, so alreadyOnboarded must hold
            // lowercase ids to match.
            String subscriptionId = StringUtils.trimToEmpty(sub.optString("subscriptionId")).toLowerCase(Locale.ENGLISH);
            if (StringUtils.isBlank(subscriptionId)) {
                continue;
            }
            String subscriptionName = sub.optString("displayName");
            if(StringUtils.isBlank(subscriptionName)) {
            	subscriptionName = subscriptionId;
            }
            try {
                // The existing check runs before the allowance check, so known Subscriptions count
                // as skippedExisting, never overLimit.
                if (alreadyOnboarded.contains(subscriptionId)) {
                	result.skippedExisting++;
                    continue;
                }
                // A Tenant monitors at most maxDiscoveredSubscriptions Subscriptions - skip the rest.
                if (result.created >= remainingAllowance) {
                    result.overLimit++;
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::AzureTenantSubscriptionOnboarder::Allowance used up, not added::"
                    		+ "SubscriptionID::" + subscriptionId + "::Max::" + maxDiscoveredSubscriptions + "::AlreadyDiscovered::" + alreadyOnboarded.size());
                    continue;
                }

                Properties monitorProps = buildSubscriptionMonitorProps(tenantProps, subscriptionId, subscriptionName);

                // This catches monitors that already exist but are not in alreadyOnboarded, for
                // example when the caller passed a partial set.
                if (NewMonitorUtil.checkIfMonitorAlreadyExists(monitorProps, "MicrosoftAzure")) {
                    result.skippedExisting++;
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::AzureTenantSubscriptionOnboarder::Already monitored, skipped::SubscriptionID::" + subscriptionId);
                    continue;
                }

                // Created minus unmanaged is the number of managed monitors made so far. For
                // example, with monitorsToManage 3, the first three created are managed and every
                // later one is unmanaged. With 0 or less, all are unmanaged.
                boolean unmanageMo = (result.created - result.unmanaged) >= monitorsToManage;
                if (unmanageMo) {
                    monitorProps.setProperty("unmanageMonitor", "true");
                }
                //Add a wait time between creation of multiple monitors
                if (!unmanageMo && result.created > 0 && creationDelayInMs > 0) {
                    try {
                        Thread.sleep(creationDelayInMs);
                    } catch (InterruptedException e) {
                        // Proceed without waiting, but restore the interrupt flag.
                        Thread.currentThread().interrupt();
                    }
                }

                int newSubMoId = new CreateNewMo().createMo(monitorProps);
                // A non-positive id counts as failed without an exception, and the loop goes on.
                if (newSubMoId > 0) {
                    result.created++;
                    if (unmanageMo) {
                        result.unmanaged++;
                    }
                    createdNames.append(createdNames.length() > 0 ? ", " : "").append(monitorProps.getProperty("displayname")).append("(").append(newSubMoId).append(")");
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::AzureTenantSubscriptionOnboarder::Created Subscription monitor::"
                    		+ "SubscriptionID::" + subscriptionId + "::Name::" + subscriptionName + "::ResID::" + newSubMoId + "::Unmanaged::" + unmanageMo);
                } else {
                	result.failed++;
                    // Don't throw exception - just move on to the next SubscriptionId
                     AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::" 
                     + "AzureTenantSubscriptionOnboarder::Failed to create Subscription monitor::SubscriptionID::" + subscriptionId);
                }
            } catch (Exception e) {
            	result.failed++;
                // Don't throw exception - just move on to the next SubscriptionId
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::" 
                + "AzureTenantSubscriptionOnboarder::Error creating Subscription monitor::SubscriptionID::" + subscriptionId + "::Error - " + e.getMessage());
            }
        }
        AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::"
        		+ "AzureTenantSubscriptionOnboarder::Eligible::" + result.eligible + "::Created::" + result.created + "::CreatedUnmanaged::" + result.unmanaged
        		+ "::AlreadyMonitored::" + result.skippedExisting + "::Failed::" + result.failed + "::OverLimit::" + result.overLimit
        		+ "::MaxDiscovered::" + maxDiscoveredSubscriptions + "::AlreadyDiscovered::" + alreadyOnboarded.size()
        		+ "::MonitorsToManage::" + monitorsToManage + "::TimeMs::" + (System.currentTimeMillis() - startTime));
        // One audit record for the whole run; nothing is audited when no new monitor was created.
        if (createdNames.length() > 0) {
            // The tenant is given as its quoted name plus id, followed by the comma-separated
            // "name(id)" list of created monitors.
            new AuditUtil().addChangestoAudit(182, tenantResourceId, AUDIT_STR_SUBSCRIPTION_ONBOARDED, new String[] {"'" + tenantProps.getProperty("displayname") + "'(" + tenantResourceId + ")", createdNames.toString()}, System.currentTimeMillis());
        }
        return result;
    }

    /**
     * Builds the property set of a new Subscription monitor for a single discovered Subscription -
     * the Tenant's properties with all Tenant-only arguments and runtime keys removed, and
     * OnboardingType=Subscription with the Subscription's id set. Discovery mode, OAuth value and
     * poll interval are inherited from the Tenant.
     */
    private static Properties buildSubscriptionMonitorProps(Properties tenantProps, String subscriptionId, String subscriptionName) {
        Properties monitorProps = new Properties();
        // Filling a fresh Properties object keeps the removals below from touching tenantProps.
        monitorProps.putAll(tenantProps);

        // The keys are removed first; the setProperty calls below put back some of them with
        // Subscription-specific values.
        for (String argName : TENANT_ONLY_ARGUMENTS) {
            monitorProps.remove(argName);
        }
        for (String runtimeKey : COLLECTOR_RUNTIME_KEYS) {
            monitorProps.remove(runtimeKey);
        }

        String subName = toMonitorDisplayName(subscriptionName);
        // The result is name_subscriptionId unless the sanitized name is empty or equals the id.
        // For example, "Prod #1" with id "abc" gives "Prod 1_abc".
        String monitorName = (!subName.isEmpty() && !subName.equals(subscriptionId)) ? subName + "_" + subscriptionId : subscriptionId;
        monitorProps.setProperty("displayname", monitorName);
        monitorProps.setProperty("montype", "MicrosoftAzure");
        // Created Subscription monitors always start enabled
        monitorProps.setProperty("dcstarted", "2");
        monitorProps.setProperty("dcsuccess", "true");
        // Subscription onboarding: the monitor collects data for its own SubscriptionID
        monitorProps.setProperty("OnboardingType", "Subscription");
        monitorProps.setProperty("SubscriptionID", subscriptionId);
        monitorProps.setProperty("SubscriptionScope", "AllSubscriptions");
        monitorProps.setProperty("SubscriptionIDs", "");
        monitorProps.setProperty("AutoAddSubscriptions", "False");
        monitorProps.setProperty("ApplyTenantSettings", "True");
        // The discovery mode carries over from the Tenant; anything but an explicit OAuth becomes SP App.
        String discoveryMode = "AzureOAuth".equalsIgnoreCase(tenantProps.getProperty("DiscoveryMode")) ? "AzureOAuth" : "AzureSPApp";
        monitorProps.setProperty("DiscoveryMode", discoveryMode);
        // OAuthVal was removed as Tenant-only, so only OAuth-mode monitors get it back. SP App
        // monitors carry none.
        if ("AzureOAuth".equals(discoveryMode)) {
        	String tenantAccessToken = StringUtils.trimToEmpty(tenantProps.getProperty("OAuthVal"));
        	monitorProps.setProperty("OAuthVal", tenantAccessToken);
        }
        monitorProps.setProperty("IsDiscovered", "True");
        // Take over the Tenant's poll interval (minutes) as the monitor's poll interval in seconds.
        try {
	        String pollIntInMin = tenantProps.getProperty("pollintervalinmin");
	        if (StringUtils.isNotBlank(pollIntInMin)) {
	        	// Minutes become seconds, so "5" gives "300". A non-numeric value leaves
	        	// pollinterval unset; pollintervalinmin was already removed above.
	        	monitorProps.setProperty("pollinterval", String.valueOf(Integer.parseInt(pollIntInMin.trim()) * 60));
	        }
        } catch (Exception e) {
        	// Don't fail the monitor creation - the framework default poll interval applies instead.
        	AMLog.logCloudMonitorDebug("Azure::AzureTenantSubscriptionOnboarder::buildSubscriptionMonitorProps()::Could not read the tenant's poll interval, the created monitor keeps the framework default::Error - " + e.getMessage());
        }
        return monitorProps;
    }

    /** Keeps only letters, digits, '.', '_', '-' and spaces, and caps the length at MONITOR_NAME_LENGTH_LIMIT. */
    private static String toMonitorDisplayName(String name) {
        if (StringUtils.isBlank(name)) {
            return StringUtils.EMPTY;
        }
        // The blank check ran on the raw name, so a name of only symbols becomes empty here and
        // the id alone is used.
        String sanitized = name.replaceAll("[^\\p{L}\\p{N}._\\- ]", StringUtils.EMPTY).trim();
        if (sanitized.length() > MONITOR_NAME_LENGTH_LIMIT) {
            // This keeps 497 characters, trimmed, plus "...", so the result is at most 500. A
            // 600-character name ends at or under 500.
            sanitized = sanitized.substring(0, MONITOR_NAME_LENGTH_LIMIT - MONITOR_NAME_TRUNCATION_MARK.length()).trim() + MONITOR_NAME_TRUNCATION_MARK;
        }
        return sanitized;
    }

    /**
     * Effective per-Tenant cap on discovered Subscriptions - Global Config
     * {@code am.azure.tenant.max.discovered.subscriptions}, read once at class-load. An
     * out-of-range/invalid global config falls back to {@link #DEFAULT_MAX_DISCOVERED_SUBSCRIPTIONS}.
     */
    public static int getMaxDiscoveredSubscriptions() {
        // Only the static block sets this, so Global Config changes after class load are not seen.
        return maxDiscoveredSubscriptions;
    }
}
