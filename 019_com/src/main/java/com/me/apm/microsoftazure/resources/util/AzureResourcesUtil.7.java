package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.me.apm.microsoftazure.discovery.AzureResourcesDataCollector;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesUtil implements CloudInstanceAction
    {
        // Arguments a Subscription monitor inherits from its Tenant monitor.
        private static final String[] TENANT_INHERITED_ARGUMENTS;

        private static String getInventoryMetricNames(String serviceType) {
            switch(serviceType) {
            case "VirtualMachines":
                return "NumOfAzureVMsProvisioned,NumofAzureVMsRunning";
            case "StorageAccounts":
                return "NumofAzureStandardStorageAccounts";
            case "SQLDatabases":
                return "NumofAzureSQLDatabases";
            case "ServiceBus":
                return "NumofAzureServiceBuses";
            case "KubernetesServices":
                return "NumofAKSClusterCount";
            case "SQLManagedInstance":
                return "NumofSQLManagedInstanceCount"; //NO I18N
            case "LoadBalancer":
                return "NumofStandardLoadBalancerCount,NumofBasicLoadBalancerCount";
            case "PremiumStorageAccount":
                return "NumofAzurePremiumStorageAccounts";
            //Default naming convention for Inventory metric
            default:
                // Unlisted types follow "NumOf" + type + "Count", for example "Foo" gives
                // "NumOfFooCount". Some listed types map to two comma-separated metric names. A
                // null serviceType throws, as switch does on a null String.
                return "NumOf" + serviceType + "Count";
            }
        }

        // Whether a resource's createdTime falls within the configured discovery window.
        public static boolean isWithinDiscoveryWindow(String createdTimeStr, long resourceId) {
            if (!AzureResourcesDataCollector.isCreationTimeBasedDiscoveryEnabled || StringUtils.isBlank(createdTimeStr)) {
                return true; // Window not active - discover all resources
            }

            try {
                long createdTimeMs = getTimeInMsOfSystemZone(createdTimeStr);
                // A parsed time of 0 is treated as unparseable, not as the epoch.
                if (createdTimeMs == 0L) {
                    return true; // Could not parse time - fail open, don't skip resources
                }
                // The 24L factor makes the product long, so large day counts cannot overflow int.
                // For example, 30 days gives 2,592,000,000 ms, which is above Integer.MAX_VALUE.
                long windowStartMs = System.currentTimeMillis() - AzureResourcesDataCollector.discoverResourcesFromLastNDays * 24L * 60L * 60L * 1000L;
                // A resource created exactly at the window start is still inside the window.
                return createdTimeMs >= windowStartMs;
            } catch (Exception e) {
                AMLog.debug("Azure::AzureResourcesUtil::ResID::" + resourceId + "::isWithinDiscoveryWindow()::Exception occurred while checking discovery window::Exception::" + e.getMessage());
                return true; // Fail open - discover the resource if unsure
            }
        }

        /**
         * Builds an Azure Monitor Group name by combining a resource group name and
         * subscription ID.
         * <p>
         * The resulting name is formatted as:
         * {@code lowercase(resourceGroupName + "#" + subscriptionID)}, followed by
         * {@code "#" + parentResourceName} when a parent resource name is given.
         *
         * @param resourceGroupName
         *            the name of the Azure resource group; must not be {@code null}
         *            or blank
         * @param subscriptionID
         *            the subscription ID; must not be {@code null} or blank
         * @return the monitor group name, or {@code "N.D"} if inputs are invalid
         */
        public static String buildAzureMGName(String resourceGroupName, String subscriptionID, String parentResourceName, long parentResourceID){
            if(StringUtils.isBlank(resourceGroupName) || StringUtils.isBlank(subscriptionID)){
                // parentResourceID is used only in the log message; it never changes the name.
                return "N.D";
            }
            String mgName = "N.D";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(resourceGroupName).append("#").append(subscriptionID);
                // Only the resource group and subscription are lowercased; the parent name keeps
                // its case. For example, "RG-Prod", "ABC" and parent "Vm1" give "rg-prod#abc#Vm1".
                mgName = sb.toString().toLowerCase();
                if(StringUtils.isNotBlank(parentResourceName)){
                    mgName = mgName + "#" + parentResourceName;
                }
                }
                catch (Exception e){
                    AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::buildAzureMGName()::ResID::"+parentResourceID+"::Error building MG name for RG::"+resourceGroupName+"::Error - "+e.getMessage());
                }


            return mgName;
        }

        // Restricts to monitors that follow their Tenant monitor's settings.
        private static String followsTenantCondition(String alias) {
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            // The alias is prepended as-is, so it must include its own separator; pass "" for an
            // unqualified column. The comparison is made through UPPER, so any casing of "true"
            // matches.
            return " AND UPPER(" + alias + quoteSpecialChar + "ApplyTenantSettings" + quoteSpecialChar + ") = 'TRUE'";
        }

        private static String tenantCreatedCondition(String alias) {
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            return " AND UPPER(" + alias + quoteSpecialChar + "IsDiscovered" + quoteSpecialChar + ") = 'TRUE'";
        }

        public static void applyTenantMonitorSave(String tenantId, long tenantResourceId, boolean credentialsChanged, Map<String, String[]> governedMonitors) {
            try {
                if (StringUtils.isBlank(tenantId)) {
                    logTenantLookupSkipped("applyTenantMonitorSave", "TenantID blank", tenantId, tenantResourceId);
                    return;
                }

                Properties tenantProps = NewMonitorUtil.getArgsasProps("MicrosoftAzure", String.valueOf(tenantResourceId));
                if (tenantProps == null || tenantProps.isEmpty()) {
                    logTenantLookupSkipped("applyTenantMonitorSave", "Tenant row not readable", tenantId, tenantResourceId);
                    return;
                }

                int settingsUpdated = propagateTenantSettings(tenantProps, tenantId, tenantResourceId);
                // null marks a failed push, 0 means no credentials were pushed, and any other
                // value is the number of monitors updated.
                Integer credentialsUpdated = 0;

                if (credentialsChanged) {
                    credentialsUpdated = propagateTenantIdentity(tenantProps, tenantId, tenantResourceId);

                    if (credentialsUpdated == null) {
                        AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::Credentials could not be pushed to the Subscription monitors, they keep the previous ones::TenantID::"+tenantId);
                    }

                    // Cached tokens are dropped only when at least one monitor received the new
                    // credentials. The governed monitors given by the caller are reused; otherwise
                    // they are looked up again.
                    if (credentialsUpdated != null && credentialsUpdated > 0) {
                        List<Long> subscriptionResourceIds = new ArrayList<>();
                        Map<String, String[]> toPurge = governedMonitors != null ? governedMonitors : getGovernedSubscriptionMonitors(tenantId, tenantResourceId, false);
                        for (String[] monitor : toPurge.values()) {
                            // Index 0 of each governed monitor holds its resource ID. A
                            // non-numeric value throws, and the outer catch ends the save without
                            // clearing any tokens.
                            subscriptionResourceIds.add(Long.valueOf(monitor[0]));
                        }
                        // This keeps the Subscription monitors from reusing tokens cached before
                        // their credentials changed.
                        AzureTokenCache.removeTokens(subscriptionResourceIds);
                    }
                }

                // When credentials were not changed, the count stays 0 and logs as 0.
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::TenantID::"+tenantId+"::Settings written to following Subscription monitors::"+settingsUpdated+"::Credentials pushed::"+(credentialsUpdated == null ? "failed" : String.valueOf(credentialsUpdated)));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::Could not apply the Tenant monitor's save::Error - "+e.getMessage());
            }
        }

        // One SQL UPDATE writes the whole governed set: every inherited argument carries
        // the Tenant row's current value, there is no per-monitor diff or loop.
        public static int propagateTenantSettings(Properties tenantProps, String tenantId, long tenantResourceId) {
            PreparedStatement ps = null;
            try {
                if (tenantProps == null || StringUtils.isBlank(tenantId)) {
                    logTenantLookupSkipped("propagateTenantSettings", tenantProps == null ? "Tenant row not readable" : "TenantID blank", tenantId, tenantResourceId);
                    return 0;
                }

                String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
                // The tenant's own row is excluded by RESOURCEID, and only rows with a non-empty
                // SubscriptionID that were created by the tenant and still follow it are written.
                // Parameter order follows the text: the SET values, then TenantID, then
                // RESOURCEID.
                String query = getTenantSettingsUpdateQuery() + " WHERE " + quoteSpecialChar + "TenantID" + quoteSpecialChar + " = ? AND " + quoteSpecialChar + "SubscriptionID" + quoteSpecialChar + " IS NOT NULL AND " + quoteSpecialChar + "SubscriptionID" + quoteSpecialChar + " <> ''" + tenantCreatedCondition("") + followsTenantCondition("") + " AND RESOURCEID <> ?";

                ps = AMConnectionPool.getPreparedStatement(query);
                if (ps == null) {
                    logTenantLookupSkipped("propagateTenantSettings", "No DB statement", tenantId, tenantResourceId);
                    return 0;
                }

                // With N inherited arguments, the SET values take parameters 1..N, TenantID takes
                // N+1 and the tenant RESOURCEID takes N+2.
                int parameter = setTenantSettingsValues(ps, tenantProps);
                ps.setString(parameter++, tenantId);
                ps.setLong(parameter, tenantResourceId);

                return ps.executeUpdate();
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantSettings()::Could not write the tenant's settings to its Subscription monitors::Error - "+e.getMessage());
                return 0;
            } finally {
                AMConnectionPool.closeStatement(ps);
            }
        }

        private static String getTenantSettingsUpdateQuery() {
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            StringBuilder query = new StringBuilder("UPDATE AM_ARGS_").append(NewMonitorUtil.getBaseId("MicrosoftAzure")).append(" SET ");
            for (int index = 0; index < TENANT_INHERITED_ARGUMENTS.length; index++) {
                // Column order here must match the binding order in setTenantSettingsValues, since
                // both walk TENANT_INHERITED_ARGUMENTS by position.
                query.append(index > 0 ? ", " : "").append(quoteSpecialChar).append(TENANT_INHERITED_ARGUMENTS[index]).append(quoteSpecialChar).append(" = ?");
            }
            return query.toString();
        }

        // Binds TENANT_INHERITED_ARGUMENTS in order from the first parameter; an absent
        // key writes an empty value. Returns the next free parameter index.
        private static int setTenantSettingsValues(PreparedStatement ps, Properties settings) throws SQLException {
            int parameter = 1;
            for (String argument : TENANT_INHERITED_ARGUMENTS) {
                // A missing property is written as an empty string and overwrites the stored
                // value; it is never skipped.
                ps.setString(parameter++, StringUtils.defaultString(settings.getProperty(argument)));
            }
            return parameter;
        }

        // Copies the governing Tenant monitor's current settings onto this Subscription
        // monitor. Returns the copied values, or null when nothing was copied.
        public static Properties pullTenantSettings(String tenantId, long resourceId, boolean isDiscovered, boolean followsTenant) {
            PreparedStatement ps = null;
            try {
                // Settings are pulled only for a monitor that a Tenant monitor created and that
                // still follows it.
                if (StringUtils.isBlank(tenantId) || !isDiscovered || !followsTenant) {
                    logTenantLookupSkipped("pullTenantSettings", StringUtils.isBlank(tenantId) ? "TenantID blank" : !isDiscovered ? "Not created by a Tenant monitor" : "Not following its Tenant monitor", tenantId, resourceId);
                    return null;
                }

                Properties inherited = readTenantSettings(tenantId, resourceId);
                if (inherited == null || inherited.isEmpty()) {
                    logTenantLookupSkipped("pullTenantSettings", "Tenant row not readable", tenantId, resourceId);
                    return null;
                }

                // This updates one row, the monitor's own, with the same SET columns used for
                // tenant propagation.
                ps = AMConnectionPool.getPreparedStatement(getTenantSettingsUpdateQuery() + " WHERE RESOURCEID = ?");
                if (ps == null) {
                    logTenantLookupSkipped("pullTenantSettings", "No DB statement", tenantId, resourceId);
                    return null;
                }
                int parameter = setTenantSettingsValues(ps, inherited);
                ps.setLong(parameter, resourceId);

                // The copied values are returned only if the monitor's row was actually updated.
                // Zero updated rows yields null even though the Tenant row was read.
                return ps.executeUpdate() > 0 ? inherited : null;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::pullTenantSettings()::Could not copy the tenant's settings::TenantID::"+tenantId+"::Error - "+e.getMessage());
                return null;
            } finally {
                AMConnectionPool.closeStatement(ps);
            }
        }

        private static Properties readTenantSettings(String tenantId, long resourceId) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
                StringBuilder columns = new StringBuilder();
                for (String argument : TENANT_INHERITED_ARGUMENTS) {
                    columns.append(columns.length() > 0 ? ", " : "").append(quoteSpecialChar).append(argument).append(quoteSpecialChar);
                }
                // Only the first row is read, so when several Tenant monitors share one TenantID,
                // the one with the lowest RESOURCEID governs. The caller's own RESOURCEID is
                // excluded, so a Tenant monitor never reads itself.
                String query = "SELECT RESOURCEID, " + columns + " FROM AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure") + " WHERE " + quoteSpecialChar + "TenantID" + quoteSpecialChar + " = ? AND " + quoteSpecialChar + "OnboardingType" + quoteSpecialChar + " = ? AND RESOURCEID <> ? ORDER BY RESOURCEID";

                ps = AMConnectionPool.getPreparedStatement(query);
                if (ps == null) {
                    logTenantLookupSkipped("readTenantSettings", "No DB statement", tenantId, resourceId);
                    return null;
                }
                ps.setString(1, tenantId);
                ps.setString(2, "Tenant");
                ps.setLong(3, resourceId);
                rs = ps.executeQuery();
                // No matching Tenant row returns null, which the caller treats as unreadable.
                if (rs == null || !rs.next()) {
                    return null;
                }

                Properties inherited = new Properties();
                for (String argument : TENANT_INHERITED_ARGUMENTS) {
                    // NULL columns become empty strings, so the returned Properties always holds
                    // every inherited key.
                    inherited.setProperty(argument, StringUtils.defaultString(rs.getString(argument)));
                }
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::readTenantSettings()::TenantID::"+tenantId+"::Governing Tenant ResID::"+rs.getLong("RESOURCEID"));
                return inherited;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::readTenantSettings()::Could not read the tenant's settings::TenantID::"+tenantId+"::Error - "+e.getMessage());
                return null;
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }

        // Long lists are logged in parts, each message kept to about 45000 characters.
        public static void logDetailedList(long resourceId, String methodName, String listName, String filter, Collection<String> items) {
            try {
                // A null items collection fails here and is only logged by the catch.
                String header = "AzureFlow::ResID::"+resourceId+"::"+methodName+"()::"+listName+(filter == null ? "" : "::Filter::"+filter)+"::Count::"+items.size();
                StringBuilder message = new StringBuilder(header);
                int part = 1;
                for (String item : items) {
                    // A message is flushed only once it holds at least one item, so a part never
                    // contains only its header. The first message has no part label, so later ones
                    // start at Part 2.
                    if (message.length() > header.length() && message.length() + item.length() > 45000) {
                        AMLog.logCloudMonitorDebug(message.toString());
                        message = new StringBuilder(header).append("::Part::").append(++part);
                    }
                    // Each item is cut to 45000 characters, ending in "...", so a single part can
                    // still exceed 45000 characters once the header is included.
                    message.append("\n\t").append(StringUtils.abbreviate(item, 45000));
                }
                AMLog.logCloudMonitorDebug(message.toString());
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::logDetailedList()::Could not write the list::"+listName+"::Error - "+e.getMessage());
            }
        }

        public static String describeSubscription(JSONObject subscription) {
            // optString gives an empty string for a missing field, so absent values log as blanks
            // rather than throwing.
            return "SubscriptionID::"+subscription.optString("subscriptionId")+"::Name::"+subscription.optString("displayName")+"::State::"+subscription.optString("state");
        }

        // Lists every readable subscription and keeps those of this tenant. Each one is
        // logged ("Matched" / "NotMatched") when detailed response logging is on,
        // otherwise only other-tenant subscriptions log. Returns null when the response
        // was empty or the call failed.
        public static JSONArray listTenantSubscriptions(Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String tenantId, long resourceId) {
            try {
                long startTime = System.currentTimeMillis();
                String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions?api-version=2019-11-01", isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
                if (StringUtils.isBlank(response)) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::listTenantSubscriptions()::No response received for '/subscriptions' list API");
                    return null;
                }

                JSONArray allSubscriptions = getJSONArrayOfResourcesFromRequest(new JSONObject(response), apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                JSONArray tenantSubscriptions = new JSONArray();
                int otherTenantCount = 0;
                // The per-subscription lines are collected only when
                // disableLoggingResponseOver3Hrs() returns true. Otherwise only skipped
                // subscriptions are logged, one at a time.
                List<String> detailedLines = CloudUtility.disableLoggingResponseOver3Hrs() ? new ArrayList<>() : null;
                for (int index = 0; index < allSubscriptions.length(); index++) {
                    JSONObject subscription = allSubscriptions.optJSONObject(index);
                    if (subscription == null) {
                        continue;
                    }
                    String subscriptionId = subscription.optString("subscriptionId");
                    // Entries without a subscriptionId are dropped silently and are not counted
                    // among other tenants.
                    if (StringUtils.isBlank(subscriptionId)) {
                        continue;
                    }

                    String subscriptionTenantId = subscription.optString("tenantId");
                    // Without a known tenant, the first subscription's tenant becomes it.
                    if (StringUtils.isBlank(tenantId) && StringUtils.isNotBlank(subscriptionTenantId)) {
                        tenantId = subscriptionTenantId;
                    }
                    // A subscription without its own tenantId is always kept, since the check
                    // needs both IDs to be non-blank.
                    if (StringUtils.isNotBlank(tenantId) && StringUtils.isNotBlank(subscriptionTenantId) && !tenantId.equalsIgnoreCase(subscriptionTenantId)) {
                        otherTenantCount++;
                        if (detailedLines != null) {
                            detailedLines.add("NotMatched::"+describeSubscription(subscription)+"::TenantID::"+subscriptionTenantId+"::Reason::Another tenant");
                        } else {
                            AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+resourceId+"::listTenantSubscriptions()::Skipping subscription of another tenant::SubscriptionID::"+subscriptionId+"::TenantID::"+subscriptionTenantId);
                        }
                        continue;
                    }
                    
                    tenantSubscriptions.put(subscription);
                    if (detailedLines != null) {
                        detailedLines.add("Matched::"+describeSubscription(subscription)+"::TenantID::"+subscriptionTenantId+"::Tags::"+subscription.optJSONObject("tags"));
                    }
                }

                if (detailedLines != null) {
                    logDetailedList(resourceId, "listTenantSubscriptions", "Subscriptions returned by Azure", "TenantID=" + tenantId, detailedLines);
                }

                // Incomplete is true only when apiProps holds "true" under isListIncomplete. A
                // missing key prints as "null" and reads as false.
                AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+resourceId+"::listTenantSubscriptions()::TenantID::"+tenantId+"::Readable subscriptions::"+allSubscriptions.length()+"::Belonging to this tenant::"+tenantSubscriptions.length()+"::Other tenants::"+otherTenantCount+"::Incomplete::"+"true".equals(String.valueOf(apiProps.get("isListIncomplete")))+"::TimeMs::"+(System.currentTimeMillis() - startTime));
                return tenantSubscriptions;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::listTenantSubscriptions()::Error listing subscriptions of the tenant::Error - "+e.getMessage());
                return null;
            }
        }

        // Overload without resource group or subscription tags: only the resource's own tags count.
        public static Boolean doesTagFilterMatch(JSONObject eachResource, Map<String, List<String>> tagFilterMap, String operator)
        {
            return doesTagFilterMatch(eachResource, tagFilterMap, operator, null, null);
        }

        public static Boolean doesTagFilterMatch(JSONObject eachResource, Map<String, List<String>> tagFilterMap, String operator, Map<String, Map<String, String>> resourceGroupTags, Map<String, String> subscriptionTags)
        {
            try
            {
                // An absent or empty filter matches everything. A failure returns null rather than
                // false, so callers must handle a null Boolean.
                if(tagFilterMap == null || tagFilterMap.isEmpty()){
                    return true;
                }

                // A resource's tag set is the union of its subscription's, its resource
                // group's and its own tags, with values for one key accumulated.
                Map<String, Set<String>> effectiveTags = new HashMap<>();
                collectTagLayer(effectiveTags, subscriptionTags);
                if (resourceGroupTags != null && !resourceGroupTags.isEmpty()) {
                    // The resource group is the part of the resource id between "/resourceGroups/"
                    // and "/providers/". It is lowercased with Locale.ENGLISH, so
                    // resourceGroupTags must be keyed in lowercase for the lookup to hit.
                    String eachResourceGroup = AzureResourcesUtil.getResourceName(eachResource.optString("id"), "/resourceGroups/", "/providers/");
                    if (StringUtils.isNotBlank(eachResourceGroup)) {
                        collectTagLayer(effectiveTags, resourceGroupTags.get(eachResourceGroup.toLowerCase(Locale.ENGLISH)));
                    }
                }
                collectTagLayer(effectiveTags, toLowerCaseKeyedTags(eachResource.optJSONObject("tags")));

                return matchesTagFilter(effectiveTags, tagFilterMap, operator);
            }
            catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::doesTagFilterMatch()::Exception while validating the tag filter: " + e.getMessage());
            }
            return null;
        }

        public static Boolean doesSubscriptionTagFilterMatch(JSONObject subscription, Map<String, Set<String>> tagsBeneath, Map<String, List<String>> tagFilterMap, String operator)
        {
            try
            {
                // An absent or empty filter matches everything, and a failure returns null.
                if(tagFilterMap == null || tagFilterMap.isEmpty()){
                    return true;
                }

                Map<String, Set<String>> effectiveTags = new HashMap<>();
                // A null subscription contributes no tags, so only the tags found beneath it are
                // matched.
                collectTagLayer(effectiveTags, toLowerCaseKeyedTags(subscription == null ? null : subscription.optJSONObject("tags")));
                if (tagsBeneath != null) {
                    for(Map.Entry<String,Set<String>> tagsBeneathEntry : tagsBeneath.entrySet()){
                        // Values for the same key from lower levels are added to the
                        // subscription's values rather than replacing them.
                        effectiveTags.computeIfAbsent(tagsBeneathEntry.getKey(), tagsBeneathKey -> new HashSet<>()).addAll(tagsBeneathEntry.getValue());
                    }
                }

                return matchesTagFilter(effectiveTags, tagFilterMap, operator);
            }
            catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::doesSubscriptionTagFilterMatch()::Exception while validating the tag filter: " + e.getMessage());
            }
            return null;
        }

    }
