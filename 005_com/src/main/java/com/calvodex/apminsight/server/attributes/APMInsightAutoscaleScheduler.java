/*
 * Runs as a self-rescheduling task that deletes cloud instances found by an auto-suspended-by-time
 * query, while keeping at least one instance per application. run() does one clean-up pass, then
 * queues itself on the "APMInsight_DataCleanUp" scheduler one hour or one day later, depending on
 * a global flag. removeUnusedCloudInstances groups the candidate ids by application with each
 * application's instance count. It passes an instance to processInstance only while that count is
 * above one. processInstance rechecks autoscale support, unmanaged state and maintenance state
 * before deleting agents and writing an audit entry.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightAutoscaleScheduler implements Runnable{

    /**
     * Obtained in the constructor; run() uses it to queue the next pass of this same object.
     */
    private Scheduler cleanUpScheduler=null;

    public APMInsightAutoscaleScheduler()
    {
      cleanUpScheduler = Scheduler.getScheduler("APMInsight_DataCleanUp");
    }

    @Override
    public void run(){

        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: Starting scheduler for clean up non communicating Cloud Instances");

        removeUnusedCloudInstances();

        boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
        // Uses the same flag as the retention unit, so hourly retention also means hourly runs.
        long cleanUpInterval = isCleanUpByHours ? 60 * 60 * 1000 : 24 * 60 * 60 * 1000;

        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: isCleanUpByHours :: "+isCleanUpByHours+" :: Next Scheduled Run :: "+(System.currentTimeMillis() + cleanUpInterval));

        // Scheduled after the clean-up returns. removeUnusedCloudInstances catches its own
        // exceptions, so a failed pass still queues the next one.
        cleanUpScheduler.scheduleTask(this, System.currentTimeMillis() + cleanUpInterval);
    }

    private void removeUnusedCloudInstances() {
        try {
            // A missing or non-numeric value throws here, which the outer catch logs, skipping the
            // whole pass.
            int retentionPeriod = Integer.parseInt(DBUtil.getGlobalConfigValue(
                    "am.apminsight.autounmanage.retentionperiod"));

            boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
            long rententionInterval = isCleanUpByHours ? 1000 * 60 * 60 : 1000 * 60 * 60 * 24;

            // Cutoff passed to the query. For example, a retention of 7 with daily units gives now
            // minus 7 × 86,400,000 = 604,800,000 ms.
            long cloudInsSwitchPeriod = System.currentTimeMillis() - (retentionPeriod * rententionInterval);

            String fetchUnusedCloudInsQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances.bytime",new Object[]{cloudInsSwitchPeriod});
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Query "+fetchUnusedCloudInsQuery);
            // Column 1 of each result row is read as an instance id.
            List<Long> instanceIds = SQLQueryAPI.getAsList(fetchUnusedCloudInsQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

            AuditUtil auditUtil = new AuditUtil();
            //Group by instance ID for application ID to avoid redundant queries
            Map<Long, Long> instanceIdToAppIdMap = new HashMap<>();
            Map<Long, Integer> appIdToInstanceCount = new HashMap<>();
            //fetch application info once per application
            for (Long instanceId : instanceIds) {
                try {
                    long appId = APMInsightDBUtil.getAppIdForInsId(instanceId);
                    // Ids without a positive application id go into neither map, so the second
                    // loop skips them.
                    if (appId <= 0) {
                        continue;
                    }
                    // The application is already counted, so only the mapping is added, saving a
                    // repeat getApplicationInfo call.
                    if (appIdToInstanceCount.containsKey(appId)) {
                        instanceIdToAppIdMap.put(instanceId,appId);
                        continue;
                    }
                    ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                    if (appInfo == null) {
                        APMInsightLogger.getLogger().log(Level.WARNING,
                                "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: ApplicationInfo is null for App ID: " + appId);
                        // A count of 0 fails the "> 1" test below, so none of this application's
                        // instances are deleted.
                        appIdToInstanceCount.put(appId,0);
                    }
                    else {
                        appIdToInstanceCount.put(appId, appInfo.getInstanceCount());
                    }

                    instanceIdToAppIdMap.put(instanceId,appId);
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.WARNING,
                            "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: " +
                                    "Exception while grouping instances by App ID for instance " +
                                    instanceId + " " + e.getMessage());
                }
            }

            // Process each instance while its application still has more than one instance left
            for (long instanceId : instanceIds) {
                Long appId = instanceIdToAppIdMap.get(instanceId);
                // For example, an application with count 3 and three candidates has its first two
                // processed (3→2→1) and the third skipped. The count drops even when
                // processInstance skips or fails, keeping the bound conservative.
                if (appId != null && appIdToInstanceCount.containsKey(appId) && appIdToInstanceCount.get(appId) > 1) {
                    processInstance(instanceId, auditUtil);
                    appIdToInstanceCount.put(appId,appIdToInstanceCount.get(appId) - 1);
                }
            }

            // Called once after the loop rather than per deletion.
            APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();

        } catch (Exception e) {
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: " +
                    "Exception while cleaning the non communicating Cloud Instances" + e.getMessage());
        }
    }

    private void processInstance(long instanceId, AuditUtil auditUtil) {
        try {
            // A null result throws on getApplicationId and is logged by the catch below, skipping
            // only this instance.
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
            if (InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(), "")
                    && InsightUtilApi.isUnManaged(instanceId)
                    && !InsightUtilApi.isUnderMaintenance(instanceId)) {
                //logic to check whether this is the last instance or not.
                boolean isLastInstanceOfApp = appInfo.getInstanceCount() == 1;
                if (!isLastInstanceOfApp) {
                    // The name is read before deleteAgents so that it is still available for the
                    // audit message.
                    String instanceName = APMInsightDBUtil.getInstanceInfoForInsId(instanceId).getInstanceName();
                    ApmInsightAgentManagerAPI.deleteAgents(ResourceType.INSTANCE, instanceId);
                    auditUtil.addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.deleted",
                            new String[]{instanceName}, System.currentTimeMillis());
                } else {
                    AMLog.debug("APMInsightAutoscaleScheduler :: processInstance :: " +
                            "Skipping deletion of instance " + instanceId +
                            " as it is the last instance of application " + appInfo.getApplicationId());
                }
            }
        } catch (Exception e) {
            AMLog.debug("APMInsightAutoscaleScheduler :: processInstance :: " +
                    " Exception while cleaning the non communicating Cloud Instances " +
                    instanceId + " " + e.getMessage());
        }
    }
}
