/*
 * Reads and updates application, instance, transaction and global configuration data through named
 * SQL templates resolved by SQLQueryAPI, each run on the query environment's default adapter.
 * Application ids per instance are memoized in a shared cache held by APMInsightOperationHandler,
 * and agent version updates clear the cached application info map so later reads reload it. Most
 * lookups log failures and return -1 or null instead of throwing, but the transaction lookup
 * propagates its errors.
 */
package com.calvodex.apminsight.apm.util;

import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.APMInsightOperationHandler;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.InstanceInfo;
import com.calvodex.apminsight.apm.db.APMInsightDBUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightUtil {

    /**
     * Checks the shared instance-to-application cache first and queries only on a miss; a
     * successful result is stored so repeated calls for the same instance skip the database. A
     * failed lookup is not cached, so the next call retries.
     */
    public static long getApplicationId(long instanceId) {
        Long applicationId = APMInsightOperationHandler.instanceVsApplicationCache.get(instanceId);
        if (applicationId == null) {
            try {
                String query = SQLQueryAPI.getSQLString("get.application.byinstance", new Object[]{instanceId});
                applicationId = ((Number) SQLQueryAPI.getResultFromColumn(query, -1, "RESOURCEID", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())).longValue();
                APMInsightOperationHandler.instanceVsApplicationCache.put(instanceId, applicationId);
            } catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching the application id.", ex);
            }
        }
        // Gives -1 when nothing was cached and the query threw.
        return applicationId != null ? applicationId : -1L;
    }

    /**
     * Sends all instance ids as one comma-separated list into the template and returns the rows as
     * a map keyed by the first column. Returns null, not an empty map, when building or running
     * the query throws, so callers must check for null.
     */
    public static HashMap<Long, Number> getApplicationIdsForInsIds(Long[] instanceIds) {
        HashMap<Long, Number> appIdsInsCount = null;
        try {
            String query = SQLQueryAPI.getSQLString("get.appids.frominsids", new Object[]{StringUtils.getAsCSV(instanceIds, false)});
            APMInsightLogger.getClientLogger().log(Level.FINE, "Query to fetch the applicationIds for given instanceIds is " + query);
            appIdsInsCount = (HashMap<Long, Number>) SQLQueryAPI.getAsMapForColumnKey(query, 1, false, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception ex) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while fetching the applicationIds for given instanceIds", ex);
        }
        return appIdsInsCount;
    }

    /**
     * A failed count comes back as -1, so a lookup error reads as false here.
     */
    public static boolean hasMoreThanOneInstance(long applicationId) {
        return getInstanceCountForApplication(applicationId) > 1;
    }

    /**
     * Starts at -1 so a failed query stays distinct from a real count of zero.
     */
    public static long getInstanceCountForApplication(long applicationId) {
        long instanceCount = -1;
        try {
            String sql = SQLQueryAPI.getSQLString("get.instancecount.byapp", new Object[]{applicationId});
            instanceCount = ((Number) SQLQueryAPI.getFirstValue(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())).longValue();
        } catch (Exception ex) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while fetching the instance count for given application", ex);
        }
        return instanceCount;
    }
    
    /**
     * Unlike the sibling lookups, any failure to build or run the query, or to convert its result,
     * is thrown to the caller rather than logged.
     */
    public static long getTransactionIdByName(String transactionName, long applicationId) throws Exception {
        //Get the transactionId based on transaction name.
        long transactionId = -1;
        String sql = SQLQueryAPI.getSQLString("get.transaction.byname", new Object[]{transactionName, applicationId});
        transactionId = ((Number) SQLQueryAPI.getResultFromColumn(sql, -1, "TRANSACTIONID", long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())).longValue();
        return transactionId;
    }

    /**
     * Returns null when the query throws; the cast to String sits inside the try, so a non-string
     * value also ends in the catch and yields null.
     */
    public static String getGlobalConfigValue(String configName) {
        String configValue = null;
        try {
            String sql = SQLQueryAPI.getSQLString("get.amglobalconfig", new Object[]{configName});
            configValue = (String) SQLQueryAPI.getFirstValue(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception ex) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while fetching the global config value", ex);
        }
        return configValue;
    }

    public static void updateAgentVersion(long instanceId, String agentVersion) {
        try {
            // Resolves the instance's application and then the instance within it; any exception
            // here, including one from a null result, is logged by the catch below.
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(APMInsightDBUtil.getAppIdForInsId(instanceId));
            InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceId);
            if (!agentVersion.equals(iInfo.getAgentVersion())) {
                String query = SQLQueryAPI.getSQLString("update.agent.version", new Object[]{agentVersion, instanceId});
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                // Drops the cached application info map after the write so the next reader
                // rebuilds it with the new version.
                APMInsightCacheAPI.removeFromCache("APPLICATION_INFO_MAP");
                APMInsightLogger.getLogger().log(Level.INFO, "Updated agent version of the instance :: " + instanceId + " to version :: " + agentVersion);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to update agent version of the instance :: " + instanceId + " to version :: " + agentVersion, e);
        }
    }

    /**
     * Groups every instance whose agent version is below its type's current version under that
     * type's name; types with no outdated instance get no key, and an empty map means nothing
     * needs upgrading.
     */
    public static Map<String,List<InstanceInfo>> getInstanceNameToUpgrade() {
        Map<String,List<InstanceInfo>> instancesTobeUpgraded = new HashMap<>();
        Map<Long, ApplicationInfo> allApps = APMInsightDBUtil.getAllApplicationInfo();
        for (Map.Entry<Long, ApplicationInfo> entry : allApps.entrySet()) {
            ApplicationInfo appInfo = entry.getValue();
            InstanceInfo[] allInstancesOfApp = appInfo.getInstances();
            for (InstanceInfo iInfo : allInstancesOfApp) {
                if (iInfo.getAgentVersion() < iInfo.getiType().getCurrentAgentVersion()) {
                   if(instancesTobeUpgraded.get(iInfo.getiType().name()) == null) {
                       instancesTobeUpgraded.put(iInfo.getiType().name(),new ArrayList<>());
                   }
                    instancesTobeUpgraded.get(iInfo.getiType().name()).add(iInfo);
                }
            }
        }
        return instancesTobeUpgraded;
    }
}
