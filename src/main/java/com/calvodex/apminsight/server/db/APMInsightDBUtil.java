package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.apm.attribute.ResourceAvailabilityContext;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Reads the APM Insight applications and their instances. The details are fetched through
 * InsightUtilApi each time, so they follow the database.
 */
public class APMInsightDBUtil {

    private APMInsightDBUtil() {
    }

    /**
     * Every application with its instances, by application id. Empty when none can be read.
     */
    public static Map<Long, ApplicationInfo> getAllApplicationInfo() {
        try {
            List<Long> applicationIds = InsightUtilApi.getResourceIdsAsListForTypes(new String[]{ResourceType.APPLICATION.getName()});
            if (applicationIds == null || applicationIds.isEmpty()) {
                return new ConcurrentHashMap<Long, ApplicationInfo>();
            }
            return InsightUtilApi.getAllApplicationInfo(new ArrayList<Long>(applicationIds));
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to read the APM Insight applications", ex);
        }
        return new ConcurrentHashMap<Long, ApplicationInfo>();
    }

    /**
     * The application with its instances, or null when it has none or does not exist.
     */
    public static ApplicationInfo getApplicationInfo(long applicationId) {
        return InsightUtilApi.getAllApplicationInfo(Collections.singletonList(applicationId)).get(applicationId);
    }

    /**
     * The application the instance belongs to, or null when the instance is not found.
     */
    public static ApplicationInfo getApplicationInfoForInsId(long instanceId) {
        for (ApplicationInfo appInfo : getAllApplicationInfo().values()) {
            if (appInfo.getInstanceInfoById(instanceId) != null) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * The instance, or null when it is not found.
     */
    public static InstanceInfo getInstanceInfoForInsId(long instanceId) {
        ApplicationInfo appInfo = getApplicationInfoForInsId(instanceId);
        return appInfo == null ? null : appInfo.getInstanceInfoById(instanceId);
    }

    /**
     * The id of the application the instance belongs to. An unknown instance throws
     * IllegalArgumentException.
     */
    public static long getAppIdForInsId(long instanceId) throws Exception {
        ApplicationInfo appInfo = getApplicationInfoForInsId(instanceId);
        if (appInfo == null) {
            throw new IllegalArgumentException("No APM Insight application has the instance " + instanceId);
        }
        return appInfo.getApplicationId();
    }

    /**
     * When the instance's agent last reported (epoch ms): the time kept in the cache under
     * AGENT_LAST_COMMUNICATION_TIME, else the last report the metric processing saw, else -1.
     */
    public static long getAgentLastCommunicatedTime(Long instanceId) {
        Object cached = APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId("AGENT_LAST_COMMUNICATION_TIME", instanceId));
        if (cached != null) {
            try {
                return StringUtils.getAsLong(cached);
            } catch (NumberFormatException ex) {
                APMInsightLogger.getLogger().log(Level.WARNING, "Cached communication time of instance {0} is not a number: {1}", new Object[]{instanceId, cached});
            }
        }
        Long lastAvailTime = ResourceAvailabilityContext.getLastAvailTime(instanceId);
        return lastAvailTime == null ? -1L : lastAvailTime;
    }

    /**
     * The name of the application's component, through the template get.component.name.byid
     * ({0} application id, {1} component id); null when not found or not readable.
     */
    public static String getComponentNameById(long applicationId, long componentId) {
        try {
            String sql = SQLQueryAPI.getSQLString("get.component.name.byid", new Object[]{applicationId, componentId});
            Object name = SQLQueryAPI.getFirstValue(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            return name == null ? null : name.toString();
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the name of component " + componentId, ex);
        }
        return null;
    }

    /**
     * The ids, as CSV, of the application's components with the name, through the template
     * get.component.ids.byname ({0} application id, {1} component name); "-1", which matches no
     * component, when there are none or they cannot be read.
     */
    public static String getComponentIdsForType(long applicationId, String componentName) {
        try {
            String sql = SQLQueryAPI.getSQLString("get.component.ids.byname", new Object[]{applicationId, componentName});
            List ids = SQLQueryAPI.getAsList(sql, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            return ids.isEmpty() ? "-1" : StringUtils.getAsCSV(ids, false);
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the components named " + componentName, ex);
        }
        return "-1";
    }
}
