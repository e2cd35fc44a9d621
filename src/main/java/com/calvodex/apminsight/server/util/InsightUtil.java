/*
 * Declares the services of the host product that the APM Insight server code calls. In the shown
 * code, APMInsightDBUtil reads applications, BasicAPMInsightMOManager refreshes the unmanaged list
 * and DefaultPartitionHandler obtains partitioners, each through the InsightUtilApi call of the
 * same name. The methods fall into groups that callers combine: resource lookups by id, type or
 * host; monitor state checks such as unmanaged, maintenance, active or deleted; encryption per
 * instance; trace and agent-configuration files; and application settings. Any cached state, such
 * as the unmanaged list, lives in the implementation.
 */
package com.calvodex.apminsight.server.util;

import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.dao.ResourceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * What the APM Insight module needs from the product it runs in: users and permissions, the
 * monitors and their state, encryption, files for traces and agent configuration, and the
 * settings of applications. InsightUtilApi reaches the implementation through this interface.
 */
public interface InsightUtil {

    /**
     * The product the module runs in.
     */
    enum COLLECTORNAME {
        /**
         * This is the only constant, so getCollectorName has a single possible non-null answer.
         */
        APM
    }

    COLLECTORNAME getCollectorName();

    boolean checkOperatorPermission(HttpServletRequest request) throws Exception;

    /**
     * Takes the ids as one string, unlike getResourceIdsAsListForTypes, which takes only the types
     * and answers a list.
     */
    Long[] getResourceIdsForTypes(String[] rTypes, String resourceIdsString) throws Exception;

    boolean isUnManaged(Long resourceId);

    boolean isUnderMaintenance(Long resourceId);

    long getUserId();

    String getMappedApmInsightUserName();

    long getResourceIdRange();

    void insertParentChildMapper(Long parentId, Long childId);

    Long getActualUserId();

    String getAPMInsightHome();

    String convertHtmlToPDF(String content, String filename) throws Exception;

    InputStream getNewAgentInputStream(long agentIdLong, String agentType);

    void addAutoMonitorGroupsTags(List<String> tags, JSONObject groupConfig, long groupId);

    void auditData(String resourceID, String resourceName, String url, String message, String jsonInput);

    void checkAndScheduleStrayEntriesRemovalTask(boolean enabled);

    void checkAndSuspendHost(long hostId);

    void checkandUpdateEnv(long instanceId, String envName);

    void cleanCassandraThreadLocal();

    /**
     * Takes the same instance id and trace-details map as getStoredTraceInfo, which may throw
     * IOException, while this method answers with a boolean.
     */
    boolean deleteStoredTraceInfo(long instanceId, Map traceDetails);

    JSONArray getAPMGroupInfo(boolean includeAll);

    List<Long> getActiveCloudInstances(Long applicationId);

    List<Long> getActiveHosts(long applicationId, List<Long> hostIds) throws Exception;

    List<Long> getActiveInstancesByHostId(long hostId) throws Exception;

    List<InstanceInfo> getAllActiveInstancesInfoByHostName(long applicationId, String hostName);

    /**
     * APMInsightDBUtil passes a list of application ids and looks each one up in the returned map
     * by id, with no null check on the map itself. An id absent from the map is reported there as
     * an application that does not exist or has no instances.
     */
    Map<Long, ApplicationInfo> getAllApplicationInfo(List<Long> applicationIdsToFetch);

    List<Long> getAllDockerInstances();

    List<Long> getAllInstancesByHostId(long hostId) throws Exception;

    Set<String> getAllUniqueHosts(long applicationId) throws Exception;

    ApplicationConfig getAppConfig(long applicationId);

    String getAssociatedTagNames(long resourceId);

    /**
     * getEncryptedValue is the counterpart, and both take the instance id along with the text.
     */
    String getDecryptedValue(Long instanceId, String encryptedText);

    String getEncryptedValue(Long instanceId, String plainText);

    Long getHostIdByName(String hostName) throws Exception;

    Properties getHostLicenseDetails();

    Object getIisDetails(RequestInfo requestInfo);

    JSONObject getMappedRUMApplication(Long resourceId);

    String getMonitorGroupNamesForAppId(long applicationId);

    String getResourceName(long resourceId) throws Exception;

    String getServerNameForDocker(String containerName);

    String getStoredTraceInfo(long instanceId, Map traceDetails) throws IOException;

    String getUserEmailId();

    ResourceLimit getUserResourceLimit();

    String getZaaId(String key);

    void initializeThreadLocals(String apiKey);

    boolean isApminsightMonitor(long resourceId, ResourceType resType) throws Exception;

    boolean isAutoScaleSupported(long applicationId, String unusedKey);

    boolean isCloudApp(long applicationId);

    boolean isMigrationInProgress();

    /**
     * Both answer Boolean rather than boolean, so a caller that unboxes the result must handle a
     * null answer.
     */
    Boolean isMonitorActive(Long monitorId);

    Boolean isMonitorDeleted(Long resourceId);

    boolean isTraceUnderMaintenance();

    void mapIISMonitor(RequestInfo requestInfo);

    /**
     * The event is an APMInsightUtil.APMEvent, so only MANAGE and UNMANAGE can be recorded.
     */
    void markEvent(long instanceId, long applicationId, APMInsightUtil.APMEvent event);

    String readStoredDateFromFile(String filePath, String blockId);

    void removeConfigFile(String filePath);

    void setCassandraThreadLocal(Long id);

    ApplicationConfig updateAppConfig(long applicationId, JSONObject newAppConfig);

    void updateHostLicense(long hostId, Long licenseId, boolean flag);

    void updateInstanceNames(long instanceId, String instanceName, String host, String port);

    /**
     * This is the single-instance form. writeConfigDataToMultiple takes an array of instance ids
     * instead, and the profile overload below takes an agent configuration profile id in place of
     * an application.
     */
    void writeConfigData(ApplicationInfo appInfo, Long instanceId, String queryName, AgentConfigInfo config, boolean applyToAPP) throws Exception;

    void writeConfigDataToMultiple(ApplicationInfo appInfo, Long[] instanceIds, String queryName, AgentConfigInfo config, boolean applyToAPP) throws Exception;

    /**
     * Traces arrive grouped under an outer string key, with a meta map of the same shape.
     * updateTracesDataIntoFiles instead takes one flat map per instance and may throw.
     */
    void writeTracesDataIntoFiles(long instanceId, Map<String, Map<String, String>> dateWiseTracesDataToStore, Map<String, Map<String, String>> metaMap);

    JSONObject getAPMGroupData(long groupId);

    List<Properties> getCassandraData(Long resourceId, Integer startIndex, Integer rowCount, List<Long> ids, String fromTime, String toTime, String metric);

    List<Properties> getGroupsData(long groupId, int count, boolean includeChildren, String fromTime, String toTime, List<Long> ids);

    boolean getUserProperty(String cacheKey);

    Map<Long, ApplicationConfig> getAppConfigs(List<Long> resourceIds);

    /**
     * APMInsightDBUtil asks for the application type alone and treats a null or empty list as no
     * applications, returning an empty map without querying further.
     */
    List<Long> getResourceIdsAsListForTypes(String[] rTypes) throws Exception;

    List<Long> getAllInstancesByHostName(String hostName) throws Exception;

    List<Long> getApplicationsAssociatedWithAPMAgentConfigProfile(Long apmAgentConfigProfileId);

    Long getAssociatedAPMAgentConfigProfileId(Long monitorId);

    JSONObject getMilestoneDetailsList(Long monitorId, Integer count, Long[] ids, Long endTime);

    boolean isZohoCorpUser();

    void updateTracesDataIntoFiles(long instanceId, Map<String, String> traces) throws Exception;

    /**
     * This overload is keyed by agent configuration profile id and has no applyToAPP flag, unlike
     * the forms that take an application.
     */
    void writeConfigData(Long agentConfigProfileId, String queryName, AgentConfigInfo config) throws Exception;

    long getAPMParentGroupId(long groupId, String groupName);

    String unescapeHTMLContent(String data);

    Map getInstanceCountByState(List<ApplicationInfo> appInfoList);

    JSONArray queryDataFromAppLogs(String logType, Long[] ids, String fromTime, String toTime, Boolean includeCount);

    List<Long> getFilteredAppIdForFlowMap(Long groupId, Long tagId, String monitorName);

    String getAppKeyForDataLake();

    void pushDataToPluinsight(Object paramKey, Map data, String appKey, long applicationId, long instanceId);

    JSONObject getParamValueGraphData(RequestInfo requestInfo, Integer paramId, Map urlList);

    /**
     * Version of the newest agent of the type that this server hands out, or -1 when unknown.
     */
    float getCurrentAgentVersion(InstanceType iType);

    /**
     * Rereads which monitors are unmanaged, for isUnManaged.
     */
    void updateUnManagedNodes();

    /**
     * Days that raw data is kept.
     */
    int getRawDataRetentionPeriod();

    /**
     * A partitioner for the lookup key and data table type in the parameters.
     */
    Partitioner getPartitioner(PartitionParams pParams);
}
