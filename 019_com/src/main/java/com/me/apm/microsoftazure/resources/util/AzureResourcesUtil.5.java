package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields carry the settings of one run from deleteOrUnmanageMonitorsOnCondition into the query
 * builder.
 */
public class AzureResourcesUtil implements CloudInstanceAction {

    private String selectedAzureServices = "";
    private int childDiscovery = 1;
    private String discoveryFilterRegex = "";
    private String deletedResourceAction = "Alert";
    private boolean autoscalingEnabled = false;
    private String autoScalingAlerts = "Created";
    private boolean tagFilterConfigured = false;

    public static String generateTokenAndReuse(Properties props, String resourceId) {
        String accessToken = null;
        try {
            if (AzureTokenCache.enableAccessTokenReuse) {
                // Without PARENTRESID this is the parent monitor. It always fetches a fresh token
                // and caches it under its own ID for its children.
                if (!props.containsKey("PARENTRESID")) {
                    AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Fetching new access token for the Parent Monitor Data Collection.");
                    return getTokenAndStoreInCache(props, resourceId); // Parent Monitor 
                }
                long parentResourceId = Long.parseLong(props.getProperty("PARENTRESID", resourceId));
                // A true result from validateTokenExpiry means the cached token is treated as
                // unusable. A blank or missing entry also leads to a fresh token, cached under the
                // parent's ID so sibling children can reuse it.
                String cachedToken = AzureTokenCache.validateTokenExpiry(parentResourceId) ? null : AzureTokenCache.getTokenFromCache(parentResourceId);
                if (StringUtils.isNotBlank(cachedToken)) {
                    accessToken = cachedToken;
                } else {
                    accessToken = getTokenAndStoreInCache(props, String.valueOf(parentResourceId));
                    AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Generated new token as the token expired::Response Status::" + (StringUtils.isNotBlank(accessToken) ? "Success." : "Failed."));
                }
            } else {
                AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Fetching new access token as the Global Config key 'am.azure.enable.access.token.reuse' is set as false.");
                accessToken = getAccessToken(props, resourceId);
            }
        } catch (Exception e) {
            accessToken = getAccessToken(props, resourceId);
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Error validating & generating new token::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return accessToken;
    }

    public static String getTokenAndStoreInCache(Properties props, String resourceId) {
        String accessToken = getAccessToken(props, resourceId);
        if (StringUtils.isNotBlank(accessToken) && StringUtils.isNotBlank(resourceId)) {
            long tokenExpiryInMinutes = Long.parseLong(props.getProperty("AccessTokenExpiryInMinutes", "5"));
            // The cache entry expires before the token does. For example, an expiry of 60 minutes
            // with a buffer of 5 is cached for 55 minutes. Nothing is cached when the token or
            // resourceId is blank. A non-numeric resourceId throws here.
            AzureTokenCache.addTokenToCache(Long.parseLong(resourceId), accessToken, LocalDateTime.now().plusMinutes(tokenExpiryInMinutes - AzureTokenCache.tokenRefreshBufferInMinutes));
        }
        return accessToken;
    }

    /**
     * Each supported service is matched as a substring of the whole string, not as a parsed list
     * entry.
     */
    public static boolean checkAllSupportedServicesSelected(String selectedServices) {
        return AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.stream().allMatch(selectedServices::contains);
    }

    public void deleteOrUnmanageMonitorsOnCondition(long parentResourceId, String parentMonitorName, String subscriptionID, String azureManagementAPIHost, boolean isOAuthMode, long providerId, Properties apiProps, HashMap<String, Properties> proxyChecks, List<String> currentMonitors, DiscoveryFilters discoveryFilter, Map<String, List<String>> deletedResources, AtomicInteger deletedManagedResourcesCount, AtomicInteger deletedUnManagedResourcesCount, AtomicInteger existingManagedMonitorsCount) {
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        try {
            // These fields must be set before the query is built, because
            // getQueryToDeleteOrUnmanageMonitors reads them. childDiscovery, autoscalingEnabled
            // and tagFilterConfigured must hold Integer and Boolean objects. If any is absent,
            // unboxing throws and the outer catch ends the run before any query.
            selectedAzureServices = apiProps.getProperty("selectedAzureServices");
            childDiscovery = (int) apiProps.get("childDiscovery");
            discoveryFilterRegex = apiProps.getProperty("discoveryFilterRegex", "");
            deletedResourceAction = apiProps.getProperty("deletedResourceAction", "Alert");
            autoscalingEnabled = (boolean) apiProps.get("autoscalingEnabled");
            autoScalingAlerts = apiProps.getProperty("autoScalingAlerts", "Created"); // No I18N
            tagFilterConfigured = (boolean) apiProps.get("tagFilterConfigured");
            Object resourcesTurnedAwayByTags = apiProps.get("tagUnmatchedResources");
            // Any value that is not a Collection is treated as no tag-unmatched resources. IDs are
            // lower-cased to match normalizedResourceID.
            Collection<String> tagUnmatchedResources = resourcesTurnedAwayByTags instanceof Collection ? (Collection<String>) resourcesTurnedAwayByTags : Collections.emptySet();
            Set<String> tagUnmatchedResourceIDs = toLowerCasedResourceIDs(tagUnmatchedResources);

            Set<String> currentMonitorIDs = toLowerCasedResourceIDs(currentMonitors);
            String query = getQueryToDeleteOrUnmanageMonitors();
            // A blank query means no setting can remove any child, so nothing is read or changed.
            if (StringUtils.isBlank(query)) {
                return;
            }

            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, parentResourceId);
            rs = AMConnectionPool.executeQuery(preparedStmt);
            Map<String, Map<String, String>> monitorsToDeleteID = new HashMap<>();
            Map<String, Map<String, String>> monitorsToUnmanageID = new HashMap<>();
            Map<String, Map<String, String>> monitorsToDeleteForTags = new HashMap<>();
            boolean deleteAutoScaleEnabled = autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts));
            while (rs.next()) {
                String childResourceID = rs.getString("RESOURCEID");
                String serviceType = rs.getString("ResourceType");
                String azureResourceID = rs.getString("AzureResourceID");
                // Managed children are counted before the per-row try, so a row that later fails
                // is still counted.
                boolean isUnManagedMonitor = DBUtil.isUnManaged(childResourceID);
                if (!isUnManagedMonitor) {
                    existingManagedMonitorsCount.incrementAndGet();
                }
                try {
                    // Older child monitor types store the resource ID without the subscription prefix
                    if (AzureResourcesConstants.AZURE_EXISTING_CHILD_MONITORS.contains(serviceType) && (!"AzurePremiumStorageAccount".equals(serviceType))) {
                        azureResourceID = "/subscriptions/" + subscriptionID + azureResourceID;
                    }
                    Properties props = getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
                    String resourceName = (String) props.getProperty("ResourceName");
                    String resourceGroupName = (String) props.getProperty("ResourceGroupName");
                    String normalizedResourceID = azureResourceID == null ? "" : azureResourceID.toLowerCase(Locale.ENGLISH);
                    boolean unmanageTheDeletedResource = false;
                    String changedServiceType = serviceType;
                    // The variant type only changes how the URI is encoded. All maps stay keyed by
                    // the stored serviceType.
                    if (serviceType.contains("AzurePostgreSQLServer") && azureResourceID.contains("Microsoft.DBforPostgreSQL/servers")) {
                        changedServiceType = serviceType + "Single";
                    }
                    else if (serviceType.equals("AzureFrontDoorAndCDNProfile") && azureResourceID.contains("Microsoft.Network/frontdoors")) {
                        changedServiceType = "AzureFrontDoorClassic";
                    }
                    String encodedURI = getEncodedURI(changedServiceType, azureResourceID, subscriptionID, resourceGroupName, resourceName);
                    // The remote existence check runs only for resources missing from the current
                    // discovery list, so resources still being discovered cost no API call.
                    boolean isChildMonitorDeleted = !currentMonitorIDs.contains(normalizedResourceID) && isChildMonitorDeleted(apiProps, encodedURI, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, parentResourceId);
                     if (isChildMonitorDeleted) {
                         if(!isUnManagedMonitor){
                              deletedManagedResourcesCount.incrementAndGet();
                          }else{
                              deletedUnManagedResourcesCount.incrementAndGet();
                         }   
                    }
                    // The action names match case-insensitively here, but the branches below
                    // compare them exactly.
                    if ((deleteAutoScaleEnabled || "Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)) && isChildMonitorDeleted) {
                        if (deleteAutoScaleEnabled) {
                            deletedResources.computeIfAbsent(serviceType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                        }
                        if ("Unmanage".equals(deletedResourceAction)) {
                            unmanageTheDeletedResource = true;
                        } else if("Delete".equals(deletedResourceAction)) {
                            monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N
                        }
                    }
                    // A child whose service was deselected is deleted whatever the
                    // deleted-resource action is.
                    if ((!selectedAzureServices.contains(getChildMonitorsType(serviceType))) && (!monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID))) {
                        monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N
                    } else if (childDiscovery == 2 && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                        moTypeAttributeValues.put(getChildMonitorsType(serviceType) + "_Name", resourceName);
                        moTypeAttributeValues.put(getChildMonitorsType(serviceType) + "_ResourceGroupName", resourceGroupName);
                        if (!doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, getChildMonitorsType(serviceType), true, discoveryFilter, discoveryFilterRegex)) {
                            monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N                            
                        }
                    }

                    // Tag deletions go in their own map so they are audited with a separate
                    // reason. A child already queued for deletion is not added twice.
                    if (tagFilterConfigured && tagUnmatchedResourceIDs.contains(normalizedResourceID) && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        monitorsToDeleteForTags.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); 
                        AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::ResID::" + parentResourceId + "::deleteOrUnmanageMonitorsOnCondition()::Tag filter no longer matches, monitor will be removed::AzureResourceID::" + azureResourceID);                                         
                    }

                    // Deletion wins over unmanaging: a child already queued for deletion by any
                    // path is never also unmanaged.
                    if (unmanageTheDeletedResource && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID) && !monitorsToDeleteForTags.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        monitorsToUnmanageID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")");
                    }
                    
                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::Error validating existing Azure monitors result set based on condition::Error - " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Actions run only after every row is classified, batched per service type.
            deleteOrUnmanageMonitors(monitorsToDeleteID, monitorsToDeleteForTags, monitorsToUnmanageID, parentResourceId, parentMonitorName);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::Error executing query to fetch existing monitors::Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
        }    
    }

    /**
     * Each map is keyed by service type. Inner keys are child resource IDs that are acted on, and
     * values are "id(name)" labels used only for logs and audits. Deletions run first, then tag
     * deletions, then unmanaging. One exception stops all remaining types. Only
     * monitorsToDeleteForTags may be null.
     */
    public void deleteOrUnmanageMonitors(Map<String, Map<String, String>> monitorsToDeleteID, Map<String, Map<String, String>> monitorsToDeleteForTags, Map<String, Map<String, String>> monitorsToUnmanageID, long parentResourceId, String parentMonitorName){
        try{
            if (!monitorsToDeleteID.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToDeleteID.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors deleted::" + entry.getValue().values() + "::Reason::Service Removed from 'Azure Services' (or) Unmatched with provided 'Discovery Regex Filter' (or) 'Action on Deleted Resources' is selected as 'Delete'");
                    DataCollectionDBUtil.deleteMonitor(entry.getValue().keySet().toArray(new String[0]), new Properties(), entry.getKey());
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.azure.audit.ondeletion", parentResourceId, parentMonitorName);
                }
            }

            if (monitorsToDeleteForTags != null && !monitorsToDeleteForTags.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToDeleteForTags.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors deleted::" + entry.getValue().values() + "::Reason::No longer matches the configured tag filter");
                    DataCollectionDBUtil.deleteMonitor(entry.getValue().keySet().toArray(new String[0]), new Properties(), entry.getKey());
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.azure.audit.ondeletion.tagunmatched", parentResourceId, parentMonitorName);
                }
            }

            if (!monitorsToUnmanageID.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToUnmanageID.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors unmanaged::" + entry.getValue().values()+ "::Reason::'Action on Deleted Resources' is selected as 'Unmanage'");
                    DataCollectionControllerUtil.updateUnManageMonitors(entry.getValue().keySet().toArray(new String[0]), null);
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.webclient.azureservices.audit.onunmanage", parentResourceId, parentMonitorName);
                } 
            }
        } catch(Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitors()::Error deleting/unmanaging existing monitors based on conditions::Error - " + e.getMessage());
            e.printStackTrace();
        }    
    }

    public String getQueryToDeleteOrUnmanageMonitors() {
        StringBuilder query = new StringBuilder();
        try {
            boolean executeQuery = false;
            // Deletion detection, tag filtering and regex filters on AzureServices_ can affect any
            // child, so every supported type is queried.
            if ((autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts))) || "Delete".equalsIgnoreCase(deletedResourceAction) || "Unmanage".equalsIgnoreCase(deletedResourceAction)
                    || tagFilterConfigured || (childDiscovery == 2 && StringUtils.isNotBlank(discoveryFilterRegex) && discoveryFilterRegex.contains("AzureServices_"))) {
                executeQuery = true;
                query.append("SELECT RESOURCEID, ").append(DBQueryUtil.escapeDBColumn("ResourceType"))
                        .append(", ").append(DBQueryUtil.escapeDBColumn("AzureResourceID"))
                        .append(" FROM (");
                query.append(getQueryBasedOnType(AzureResourcesConstants.AZURE_SUPPORTEDSERVICES));
            } else {
                // Otherwise only deselected types are queried, since those children are deleted
                // outright.
                List<String> monitorsListForQuerying = AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.stream().filter(service -> !selectedAzureServices.contains(service) && AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.contains(service)).collect(Collectors.toList());
                if (childDiscovery == 2 && StringUtils.isNotBlank(discoveryFilterRegex)) {
                    final Set<String> existingMonitorsSet = new HashSet<>(monitorsListForQuerying);
                    // Types named in the regex are added by taking the text before the first
                    // underscore of each comma-separated condition. For example, " X_Name " yields
                    // "X".
                    monitorsListForQuerying.addAll(Arrays.stream(discoveryFilterRegex.split(",")).map(condition -> condition.trim().split("_")[0]).distinct().filter(type -> !existingMonitorsSet.contains(type)).collect(Collectors.toList()));
                }
                else if (monitorsListForQuerying.isEmpty()) {
                    monitorsListForQuerying.addAll(AzureResourcesConstants.AZURE_SUPPORTEDSERVICES);
                }
                if (!monitorsListForQuerying.isEmpty()) {
                    executeQuery = true;
                    query.append("SELECT RESOURCEID, ").append(DBQueryUtil.escapeDBColumn("ResourceType"))
                            .append(", ").append(DBQueryUtil.escapeDBColumn("AzureResourceID"))
                            .append(" FROM (");
                    query.append(getQueryBasedOnType(monitorsListForQuerying));
                }
            }
            if (executeQuery) {
                // The single placeholder is the parent ID, bound by the caller. It limits results
                // to this parent's children.
                query.append(") AS Subquery JOIN AM_PARENTCHILDMAPPER ON Subquery.ResourceID = AM_PARENTCHILDMAPPER.CHILDID WHERE AM_PARENTCHILDMAPPER.PARENTID=?");
                // Already-unmanaged children are left out only when the action is Unmanage, every
                // supported service is selected, childDiscovery is not 2 and autoscale delete
                // alerts are off.
                if ("Unmanage".equalsIgnoreCase(deletedResourceAction) && checkAllSupportedServicesSelected(selectedAzureServices) && childDiscovery != 2 && !(autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)))) {
                    query.append(" AND AM_PARENTCHILDMAPPER.CHILDID not in (select resid from AM_UnManagedNodes)");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getQueryToDeleteOrUnmanageMonitors()::Error framing query for existing monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return query.toString();
    }

}
