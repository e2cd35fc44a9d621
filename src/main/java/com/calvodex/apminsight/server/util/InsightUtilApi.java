/*
 * Gives static access to one lazily created InsightUtil implementation and to the licence handler.
 * Every delegating method first calls getInsightUtil, so the first of them to run creates the
 * ApmReferencedUtil. getLicenseHandler goes straight to ApmInsightLicenseUtil and never creates
 * it. getAutoSuspendedInstanceListFromDB is the one method that does its own work, reading ids
 * through SQLQueryAPI.
 */
package com.calvodex.apminsight.server.util;

import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.apm.util.ApmReferencedUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.license.APMInsightLicenseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.simple.JSONObject;

/**
 * Static access to the product-side implementation of InsightUtil and to the APM Insight licence
 * handler. Both are created on first use, so looking up the licence handler (done while the
 * licence is read at start) does not touch the rest.
 */
public class InsightUtilApi {

    /**
     * Null until the first getInsightUtil call. It is assigned only under the class lock and only
     * while null, so once set it never changes, and volatile makes the complete instance visible
     * to other threads.
     */
    private static volatile InsightUtil insightUtil;

    /**
     * No instances: every member is static.
     */
    private InsightUtilApi() {
    }

    /**
     * The implementation. Creating it runs its class initialisation, which itself reads the
     * applications through this class; the first instance that is complete is the one kept.
     */
    public static InsightUtil getInsightUtil() {
        // Reading the volatile field once into a local keeps the common path, when it is already
        // set, free of locking.
        InsightUtil util = insightUtil;
        if (util == null) {
            // The instance is built outside the lock, so its initialisation, which calls back into
            // this class, never runs while the class lock is held; two threads arriving together
            // may each build one.
            util = new ApmReferencedUtil();
            synchronized (InsightUtilApi.class) {
                if (insightUtil == null) {
                    insightUtil = util;
                } else {
                    // Another thread won the race, so its instance is returned and the one just
                    // built is dropped; all callers then share the same instance.
                    util = insightUtil;
                }
            }
        }
        return util;
    }

    /**
     * The licence checks of the APM Insight agents. Its update() rereads the licence.
     */
    public static APMInsightLicenseHandler getLicenseHandler() {
        return ApmInsightLicenseUtil.getInstance();
    }

    /**
     * Each method from here on, except getAutoSuspendedInstanceListFromDB, forwards its arguments
     * unchanged to the shared implementation.
     */
    public static long getUserId() {
        return getInsightUtil().getUserId();
    }

    public static boolean isUnManaged(Long resourceId) {
        return getInsightUtil().isUnManaged(resourceId);
    }

    public static boolean isUnderMaintenance(long resourceId) {
        return getInsightUtil().isUnderMaintenance(resourceId);
    }

    public static boolean isAutoScaleSupported(long applicationId, String unusedKey) {
        return getInsightUtil().isAutoScaleSupported(applicationId, unusedKey);
    }

    /**
     * The application's auto-suspended instances (template get.autosuspended.instances.byappid,
     * {0} the application); empty when there are none or they cannot be read.
     */
    public static List<Long> getAutoSuspendedInstanceListFromDB(Long applicationId) {
        List<Long> instanceIds = new ArrayList<Long>();
        try {
            // The application id fills the template's placeholder; getAsList then runs the query
            // on the default adapter of the query environment.
            String sql = SQLQueryAPI.getSQLString("get.autosuspended.instances.byappid", new Object[]{applicationId});
            for (Object id : SQLQueryAPI.getAsList(sql, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())) {
                // Each value is read as a Number. A value of another type throws
                // ClassCastException, which the catch below turns into a warning, leaving the ids
                // added before it in the returned list.
                instanceIds.add(((Number) id).longValue());
            }
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the auto-suspended instances of application " + applicationId, ex);
        }
        return instanceIds;
    }

    public static void updateUnManagedNodes() {
        getInsightUtil().updateUnManagedNodes();
    }

    public static int getRawDataRetentionPeriod() {
        return getInsightUtil().getRawDataRetentionPeriod();
    }

    public static void insertParentChildMapper(long parentId, long childId) {
        getInsightUtil().insertParentChildMapper(parentId, childId);
    }

    public static boolean isCloudApp(long applicationId) {
        return getInsightUtil().isCloudApp(applicationId);
    }

    public static String readStoredDateFromFile(String filePath, String blockId) {
        return getInsightUtil().readStoredDateFromFile(filePath, blockId);
    }

    public static String unescapeHTMLContent(String data) {
        return getInsightUtil().unescapeHTMLContent(data);
    }

    public static ApplicationConfig updateAppConfig(long applicationId, JSONObject newAppConfig) {
        return getInsightUtil().updateAppConfig(applicationId, newAppConfig);
    }

    public static void markEvent(long instanceId, long applicationId, APMInsightUtil.APMEvent event) {
        getInsightUtil().markEvent(instanceId, applicationId, event);
    }

    public static String getDecryptedValue(long instanceId, String encryptedText) {
        return getInsightUtil().getDecryptedValue(instanceId, encryptedText);
    }

    public static Map<Long, ApplicationInfo> getAllApplicationInfo(List<Long> applicationIds) {
        return getInsightUtil().getAllApplicationInfo(applicationIds);
    }

    public static List<Long> getResourceIdsAsListForTypes(String[] resourceTypes) throws Exception {
        return getInsightUtil().getResourceIdsAsListForTypes(resourceTypes);
    }

    public static Partitioner getPartitioner(PartitionParams pParams) {
        return getInsightUtil().getPartitioner(pParams);
    }

    public static float getCurrentAgentVersion(InstanceType iType) {
        return getInsightUtil().getCurrentAgentVersion(iType);
    }
}
