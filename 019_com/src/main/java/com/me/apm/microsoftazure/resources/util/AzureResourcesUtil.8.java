package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for the Azure TENANT monitor and its Subscription monitors. Both kinds keep their
 * arguments in the same AM_ARGS table for the MicrosoftAzure base id, which is why the queries
 * exclude the tenant's own RESOURCEID.
 */
public class AzureResourcesUtil implements CloudInstanceAction {

    /**
     * When false, tag values must match exactly. Tag keys are compared exactly either way.
     */
    private static boolean tagValueCaseInsensitive;

    /**
     * Identity arguments shared by both discovery modes. They are compared by
     * isTenantIdentityChanged and copied by propagateTenantIdentity.
     */
    private static final String[] TENANT_IDENTITY_ARGUMENTS;

    /**
     * Copied only for tenants that are not in AzureOAuth mode.
     */
    private static final String[] TENANT_IDENTITY_ARGUMENTS_SPAPP;

    /**
     * Copied only for tenants in AzureOAuth mode.
     */
    private static final String[] TENANT_IDENTITY_ARGUMENTS_OAUTH;

    /**
     * Checks the effective tags against the tag filter. With the "And" operator every
     * filter key must match one of its values; otherwise any single key match is enough.
     * An empty filter matches everything, while empty effective tags match nothing.
     */
    private static boolean matchesTagFilter(Map<String, Set<String>> effectiveTags, Map<String, List<String>> tagFilterMap, String operator) {
        if (tagFilterMap == null || tagFilterMap.isEmpty()) {
            return true;
        }
        if (effectiveTags == null || effectiveTags.isEmpty()) {
            return false;
        }
        boolean isAND = "And".equalsIgnoreCase(operator);
        for (Map.Entry<String, List<String>> entry : tagFilterMap.entrySet()) {
            List<String> filterValues = entry.getValue();
            boolean keyConditionMet = false;
            Set<String> foundValues = effectiveTags.get(entry.getKey());
            if (foundValues != null) {
                for (String foundValue : foundValues) {
                    for (String filterValue : filterValues){
                        // Only the values follow tagValueCaseInsensitive. The key lookup above is
                        // always an exact map lookup.
                        if(tagValueCaseInsensitive ? filterValue.equalsIgnoreCase(foundValue) : filterValue.equals(foundValue)){
                            keyConditionMet = true;
                            break;
                        }
                    }
                    if(keyConditionMet) break;
                }
            }
            // In "And" mode the first unmet key returns false; in any other mode the first met key
            // returns true. A key whose result agrees with the mode moves on to the next key.
            if (isAND != keyConditionMet){
                return keyConditionMet;
            }
        }
        // Reached only when every key agreed with the mode: all keys met under "And" (true), or no
        // key met otherwise (false). Example: filter {env:[prod], team:[a]} against tags
        // {env:{prod}} gives false with "And" and true with "Or".
        return isAND;
    }

    /**
     * Adds one layer of tags to the effective tags, keeping every value seen per key.
     */
    private static void collectTagLayer(Map<String, Set<String>> effectiveTags, Map<String,String> layerTags){
        if (layerTags == null || layerTags.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> tagEntry : layerTags.entrySet()) {
            Set<String> valuesForKey = effectiveTags.computeIfAbsent(tagEntry.getKey(), k -> new HashSet<>());
            // A null value is kept as "". Values from every layer are kept side by side. For
            // example, env=prod on one layer and env=dev on another give env -> {prod, dev}, and
            // either value satisfies a filter.
            valuesForKey.add(StringUtils.defaultString(tagEntry.getValue()));
        }
    }

    public static Map<String, String> toLowerCaseKeyedTags(JSONObject tagsJson) {
        Map<String, String> tags = new HashMap<>();
        if (tagsJson == null) {
            return tags;
        }
        for (String tagKey : tagsJson.keySet()) {
            // Keys are lower-cased with Locale.ENGLISH so the result does not depend on the
            // server's default locale. Keys that differ only in case collapse into one entry, and
            // the surviving value follows the JSONObject's key order. A JSON null value becomes
            // "", and other values are stored as their text.
            tags.put(tagKey.toLowerCase(Locale.ENGLISH), tagsJson.optString(tagKey, ""));
        }
        return tags;
    }

    /**
     * Lists the discovered Subscription monitors of a tenant, joined with
     * {@code AM_ManagedObject} to read each monitor's display name (the subscription
     * id when the display name is blank).
     *
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @param followersOnly    {@code true} to count only the monitors following the
     *                         tenant, {@code false} to count every discovered
     *                         Subscription monitor of the tenant
     * @return subscription id (lower-case) to {@code [resource id, display name]}, empty
     * on a blank tenant id or a failed lookup
     */
    public static Map<String, String[]> getGovernedSubscriptionMonitors(String tenantId, long tenantResourceId, boolean followersOnly) {
        Map<String, String[]> governed = new LinkedHashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("getGovernedSubscriptionMonitors", "TenantID blank", tenantId, tenantResourceId);
                return governed;
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            String query = "SELECT a.RESOURCEID, a." + q + "SubscriptionID" + q
                    + ", mo.DISPLAYNAME FROM " + argsTable + " a JOIN "
                    + "AM_ManagedObject mo ON a.RESOURCEID = mo.RESOURCEID"
                    + " WHERE a." + q + "TenantID" + q + " = ?"
                    + " AND a." + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND a." + q + "SubscriptionID" + q + " <> ''"
                    + " AND a." + q + "IsDiscovered" + q + " = ?"
                    + (followersOnly ? followsTenantCondition("a.") : "")
                    + " AND a.RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                logTenantLookupSkipped("getGovernedSubscriptionMonitors", "No DB statement", tenantId, tenantResourceId);
                return governed;
            }
            ps.setString(1, tenantId);
            // IsDiscovered is stored as the text "True".
            ps.setString(2, "True");
            ps.setLong(3, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                // The SQL rules out only NULL and '', so whitespace-only ids are dropped here.
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                String displayName = rs.getString("DISPLAYNAME");
                // Ids are trimmed and lower-cased with a fixed locale. Monitors whose ids differ
                // only in case or surrounding spaces collapse into one entry, and the later row
                // wins.
                governed.put(subscriptionId.trim().toLowerCase(Locale.ENGLISH),
                        new String[]{String.valueOf(rs.getLong("RESOURCEID")),
                                StringUtils.isBlank(displayName) ? subscriptionId : displayName});
            }
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getGovernedSubscriptionMonitors()::TenantID::" + tenantId
                    + "::FollowersOnly::" + followersOnly + "::Subscription monitors following this tenant::" + governed.size());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getGovernedSubscriptionMonitors()::Could not read the tenant's subscription monitors::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return governed;
    }

    /**
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @param followersOnly    {@code true} to list only the monitors following the tenant
     * @return A comma-separated {@code "<displayName>(<resourceId>)"} rendering of the
     * discovered Subscription monitors of the tenant.
     */
    public static String getGovernedSubscriptionMonitorNames(String tenantId, long tenantResourceId, boolean followersOnly) {
        return getGovernedSubscriptionMonitorNames(getGovernedSubscriptionMonitors(tenantId, tenantResourceId, followersOnly));
    }

    /**
     * Formats the governed subscription monitors (see
     * {@link #getGovernedSubscriptionMonitors}) as a comma-separated
     * {@code "<displayName>(<resourceId>)"} rendering.
     *
     * @param governed the governed subscription monitors, subscription id (lower-case)
     *                 to {@code [resource id, display name]}
     * @return the rendered names, or an empty string when there are none
     */
    public static String getGovernedSubscriptionMonitorNames(Map<String, String[]> governed) {
        List<String> names = new ArrayList<>();
        if (governed != null) {
            for (String[] monitor : governed.values()) {
                // Example: ["10001", "Prod"] renders as "Prod(10001)". Entries keep the map's
                // iteration order.
                names.add(monitor[1] + "(" + monitor[0] + ")");
            }
        }
        return String.join(", ", names);
    }

    /**
     * Checks whether the tenant's identity arguments or its app key were changed.
     * The comparison is <b>case-insensitive</b>.
     *
     * @param oldProps the stored tenant monitor arguments, before the edit
     * @param newProps the resubmitted tenant monitor arguments
     * @return <code>true</code> if a present new value for any identity argument,
     * or for the app key, differs from the stored one; <code>false</code> otherwise
     * or when either argument set is missing
     */
    public static boolean isTenantIdentityChanged(Properties oldProps, Properties newProps) {
        if (oldProps == null || newProps == null) {
            return false;
        }
        // Only the shared identity arguments and AppKey are compared. The SP-app and OAuth
        // specific arguments are not checked.
        for (String argument : TENANT_IDENTITY_ARGUMENTS) {
            if (isSavedArgumentChanged(oldProps, newProps, argument)) {
                return true;
            }
        }
        return isSavedArgumentChanged(oldProps, newProps, "AppKey");
    }

    private static boolean isSavedArgumentChanged(Properties oldProps, Properties newProps, String argument) {
        String newValue = newProps.getProperty(argument);
        // An argument missing from the new set counts as unchanged. A missing stored value
        // compares as "".
        return newValue != null
                && !newValue.equalsIgnoreCase(StringUtils.defaultString(oldProps.getProperty(argument)));
    }

    /**
     * Lists the {@code SubscriptionID}s the discovered Subscription monitors of a
     * tenant watch, whether or not they follow the tenant.
     *
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @return subscription ids (lower-case), or an empty set on a blank tenant
     * id or a failed lookup
     */
    public static Set<String> getMonitoredSubscriptionIds(String tenantId, long tenantResourceId) {
        Set<String> monitored = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("getMonitoredSubscriptionIds", "TenantID blank", tenantId, tenantResourceId);
                return monitored;
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            String query = "SELECT " + q + "SubscriptionID" + q + " FROM " + argsTable
                    + " WHERE " + q + "TenantID" + q + " = ?"
                    + " AND " + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND " + q + "SubscriptionID" + q + " <> ''"
                    + " AND " + q + "IsDiscovered" + q + " = ?"
                    + " AND RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                logTenantLookupSkipped("getMonitoredSubscriptionIds", "No DB statement", tenantId, tenantResourceId);
                return monitored;
            }
            ps.setString(1, tenantId);
            ps.setString(2, "True");
            ps.setLong(3, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                if (StringUtils.isNotBlank(subscriptionId)) {
                    // The set counts case variants of an id once. Unlike
                    // getGovernedSubscriptionMonitors, there is no follows-tenant filter and no
                    // join here.
                    monitored.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getMonitoredSubscriptionIds()::Could not read the monitored subscriptions::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitored;
    }

    /**
     * Maps every Subscription monitor to its managed state: a monitor is managed
     * when no {@code AM_UnManagedNodes} row references its resource id. A
     * subscription counts as managed when any of its monitors is managed.
     *
     * @param tenantResourceId the TENANT monitor's resource id; excluded
     * @return subscription id (lower-case) -&gt; {@code true} when any of its
     * monitors is managed, or {@code null} on a failed lookup
     */
    public static Map<String, Boolean> getSubscriptionMonitorStates(long tenantResourceId) {
        Map<String, Boolean> states = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            // There is no TenantID or IsDiscovered filter, so Subscription monitors of every
            // tenant in the args table are mapped. Only the given tenant row is excluded.
            String query = "SELECT a." + q + "SubscriptionID" + q + ", u.RESID FROM " + argsTable
                    + " a LEFT JOIN AM_UnManagedNodes"
                    + " u ON a.RESOURCEID = u.RESID"
                    + " WHERE a." + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND a." + q + "SubscriptionID" + q + " <> ''"
                    + " AND a.RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                // The LEFT JOIN keeps monitors that have no unmanaged row, and for those RESID
                // comes back null.
                boolean managed = rs.getObject("RESID") == null;
                // Monitors of one subscription are OR-merged. Monitor A unmanaged and B managed
                // under the same id give true. Repeated join rows for one monitor do not change
                // the result.
                states.merge(subscriptionId.trim().toLowerCase(Locale.ENGLISH), managed, Boolean::logicalOr);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getSubscriptionMonitorStates()::Could not read the subscription monitors::Error - " + e.getMessage());
            // null rather than an empty map, so callers can tell a failed lookup from having no
            // Subscription monitors.
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return states;
    }

    /**
     * Bulk-deletes the Subscription monitors by their ResIDs in one call.
     *
     * @param subscriptions    {@code resourceId -> displayName} of the
     *                         Subscription monitors to delete
     * @param namesByAuditKey  audit details keyed by audit key, one audit
     *                         written per entry with ".deleted" appended to the key
     * @param tenantResourceId the TENANT monitor's resource id
     * @param tenantMonitorName the TENANT monitor's display name, for auditing
     * @return the number of monitors deleted (0 when the delete throws)
     */
    public static int deleteSubscriptions(Map<Long, String> subscriptions, Map<String, List<String>> namesByAuditKey, long tenantResourceId, String tenantMonitorName) {
        try {
            if (subscriptions == null || subscriptions.isEmpty()) {
                return 0;
            }
            List<String> toDelete = new ArrayList<>();
            for (Long subscriptionResourceId : subscriptions.keySet()) {
                toDelete.add(String.valueOf(subscriptionResourceId));
            }
            DataCollectionDBUtil.deleteMonitor(toDelete.toArray(new String[0]), new Properties(), "MicrosoftAzure");
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::deleteSubscriptions()::Deleted Subscription monitors::" + toDelete.size() + "::ResIDs::" + toDelete);
            // Audits are written only after the delete call has returned without an exception.
            if (namesByAuditKey != null) {
                for (Map.Entry<String, List<String>> reason : namesByAuditKey.entrySet()) {
                    // Delete audits use the key with ".deleted" appended. unmanageSubscriptions
                    // passes its keys unchanged.
                    auditDeletedMonitors("MicrosoftAzure", reason.getValue(), reason.getKey() + ".deleted", tenantResourceId, tenantMonitorName);
                }
            }
            // This is the number of ids handed to the delete, not a count reported by the delete.
            return toDelete.size();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::deleteSubscriptions()::Could not delete the Subscription monitors::Error - " + e.getMessage());
            return 0;
        }
    }

    /**
     * Bulk-unmanages the Subscription monitors by their ResIDs in one call.
     *
     * @param subscriptions    {@code resourceId -> displayName} of the
     *                         Subscription monitors to unmanage
     * @param namesByAuditKey  audit details keyed by audit key
     * @param tenantResourceId the TENANT monitor's resource id
     * @param tenantMonitorName the TENANT monitor's display name, for auditing
     * @return the number of monitors unmanaged (0 when the call throws)
     */
    public static int unmanageSubscriptions(Map<Long, String> subscriptions, Map<String, List<String>> namesByAuditKey, long tenantResourceId, String tenantMonitorName) {
        try {
            if (subscriptions == null || subscriptions.isEmpty()) {
                return 0;
            }
            List<String> toUnmanage = new ArrayList<>();
            for (Long subscriptionResourceId : subscriptions.keySet()) {
                toUnmanage.add(String.valueOf(subscriptionResourceId));
            }
            DataCollectionControllerUtil.updateUnManageMonitors(toUnmanage.toArray(new String[0]), null);
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::unmanageSubscriptions()::Unmanaged Subscription monitors::" + subscriptions.size() + "::ResIDs::" + subscriptions.keySet());
            if (namesByAuditKey != null) {
                for (Map.Entry<String, List<String>> reason : namesByAuditKey.entrySet()) {
                    auditDeletedMonitors("MicrosoftAzure", reason.getValue(), reason.getKey(), tenantResourceId, tenantMonitorName);
                }
            }
            // As in deleteSubscriptions, this is the number of ids passed to the unmanage call.
            return subscriptions.size();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::unmanageSubscriptions()::Could not unmanage the Subscription monitors::Error - " + e.getMessage());
            return 0;
        }
    }

    /**
     * Copies the tenant monitor's saved identity arguments (and, outside OAuth
     * mode, its app key) onto the discovered Subscription monitors of the same
     * tenant and discovery mode.
     *
     * @param tenantProps      the tenant monitor's saved arguments
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @return the number of updated Subscription monitors, 0 when skipped, or
     * {@code null} on a failed write
     */
    public static Integer propagateTenantIdentity(Properties tenantProps, String tenantId, long tenantResourceId) {
        PreparedStatement ps = null;
        try {
            if (tenantProps == null || StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("propagateTenantIdentity", tenantProps == null ? "Tenant row not readable" : "TenantID blank", tenantId, tenantResourceId);
                return 0;
            }
            List<String> columns = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // OnboardingType is always written first, so every later SET column takes a leading
            // comma.
            columns.add("OnboardingType");
            values.add("Subscription");
            boolean isTenantOAuth = "AzureOAuth".equalsIgnoreCase(tenantProps.getProperty("DiscoveryMode"));
            String tenantDiscoveryMode = isTenantOAuth ? "AzureOAuth" : "AzureSPApp";
            List<String> identityArguments = new ArrayList<>(Arrays.asList(TENANT_IDENTITY_ARGUMENTS));
            identityArguments.addAll(Arrays.asList(isTenantOAuth ? TENANT_IDENTITY_ARGUMENTS_OAUTH : TENANT_IDENTITY_ARGUMENTS_SPAPP));
            for (String argument : identityArguments) {
                String value = tenantProps.getProperty(argument);
                // Blank tenant values stay out of the SET list, so they never overwrite a
                // subscription's stored value with a blank.
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                columns.add(argument);
                values.add(value);
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            String appKey = tenantProps.getProperty("AppKey");
            // The app key is copied only outside OAuth mode, and only when the tenant has one.
            boolean includeCredential = !isTenantOAuth && StringUtils.isNotBlank(appKey);
            StringBuilder query = new StringBuilder("UPDATE ").append(argsTable).append(" SET ");
            for (int index = 0; index < columns.size(); index++) {
                query.append(index > 0 ? ", " : "").append(q).append(columns.get(index)).append(q).append(" = ?");
            }
            if (includeCredential) {
                // The AppKey placeholder is wrapped by DBQueryUtil.encode. It comes after every
                // plain SET column, so its value is bound after all of theirs.
                query.append(columns.isEmpty() ? "" : ", ").append(q).append("AppKey").append(q).append(" = ").append(DBQueryUtil.encode("?"));
            }
            query.append(" WHERE ").append(q).append("TenantID").append(q).append(" = ?");
            query.append(" AND ").append(q).append("SubscriptionID").append(q).append(" IS NOT NULL");
            query.append(" AND ").append(q).append("SubscriptionID").append(q).append(" <> ''");
            query.append(" AND ").append(q).append("IsDiscovered").append(q).append(" = ?");
            // Only Subscription monitors in the tenant's own discovery mode are updated. A tenant
            // whose mode is anything but AzureOAuth, including a missing mode, updates the
            // AzureSPApp ones.
            query.append(" AND ").append(q).append("DiscoveryMode").append(q).append(" = ?");
            query.append(" AND RESOURCEID <> ?");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (ps == null) {
                logTenantLookupSkipped("propagateTenantIdentity", "No DB statement", tenantId, tenantResourceId);
                return 0;
            }
            // The bind order must follow the SQL text: SET values in column order, then the
            // AppKey, then the four WHERE values. Example: two non-blank identity arguments plus
            // an app key bind 1 OnboardingType, 2-3 the arguments, 4 AppKey, 5 TenantID, 6 "True",
            // 7 discovery mode and 8 the tenant resource id.
            int parameter = 1;
            for (String value : values) {
                ps.setString(parameter++, value);
            }
            if (includeCredential) {
                ps.setString(parameter++, appKey);
            }
            ps.setString(parameter++, tenantId);
            ps.setString(parameter++, "True");
            ps.setString(parameter++, tenantDiscoveryMode);
            ps.setLong(parameter, tenantResourceId);
            int updated = ps.executeUpdate();
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::propagateTenantIdentity()::TenantID::" + tenantId + "::Subscription monitors re-asserted::" + updated);
            return updated;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::propagateTenantIdentity()::Could not re-assert the tenant identity::Error - " + e.getMessage());
            // null means the write failed and 0 means it was skipped or nothing matched, so
            // callers can tell the two apart.
            return null;
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
    }

    /**
     * Lists the tags of the subscription's resource groups.
     *
     * @param apiProps               API properties.
     * @param azureManagementAPIHost API host.
     * @param isOAuthMode            Discovery mode (OAuth or SP App).
     * @param providerId             Provider ID.
     * @param proxyChecks            Proxy details if configured.
     * @param subscriptionId         Subscription whose resource groups are listed.
     * @param resourceId             The monitor's resource id, for logging.
     * @return Map of lower-case resource group name -> lower-case-keyed tags, or null
     * on a blank subscription id or a failed/partial read.
     */
    public static Map<String, Map<String, String>> getResourceGroupTags(Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String subscriptionId, long resourceId) {
        Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
        try {
            if (StringUtils.isBlank(subscriptionId)) {
                return null;
            }
            // The subscription id is placed into the path as given.
            String url = "/subscriptions/##subscriptionId##/resourcegroups?api-version=2021-04-01".replace("##subscriptionId##", subscriptionId);
            // Clears any flag left by an earlier call, because the read below may set it and it is
            // checked right after.
            apiProps.remove("isListIncomplete");
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", url, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
            if (StringUtils.isBlank(response)) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::No response for the resource groups list, tag-based removal stands down this cycle::SubscriptionID::" + subscriptionId);
                return null;
            }
            JSONArray groups = getJSONArrayOfResourcesFromRequest(new JSONObject(response), apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
            // String.valueOf accepts the flag whether it is stored as a Boolean or as a String.
            if ("true".equals(String.valueOf(apiProps.get("isListIncomplete")))) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::The resource group list came back partial, tag-based removal stands down this cycle::SubscriptionID::" + subscriptionId + "::Groups read::" + groups.length());
                // A partial list returns null rather than the groups read so far, so a group that
                // was not read is never taken for an untagged one.
                return null;
            }
            for (int index = 0; index < groups.length(); index++) {
                JSONObject group = groups.optJSONObject(index);
                if (group == null) {
                    continue;
                }
                String name = group.optString("name");
                JSONObject tagsJson = group.optJSONObject("tags");
                // Unnamed or untagged groups are left out. A group missing from the map may still
                // exist; only null means the read failed or was partial.
                if (StringUtils.isBlank(name) || tagsJson == null || tagsJson.length() == 0) {
                    continue;
                }
                resourceGroupTags.put(name.toLowerCase(Locale.ENGLISH), toLowerCaseKeyedTags(tagsJson));
            }
            return resourceGroupTags;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::Error listing resource group tags::Error - " + e.getMessage());
            return null;
        }
    }
}
