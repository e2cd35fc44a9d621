/*
 * Runs as a recurring background task that deletes cloud instances which have been auto-suspended
 * for longer than a configured retention window, but never deletes an application's last remaining
 * instance. Each run first removes those instances, then cleans up stray records, and finally
 * schedules itself again one hour or one day later, depending on a global setting. Stale instances
 * are grouped by application and counted in memory, and each deletion is re-checked against the
 * database before agents are deleted and an audit entry is written.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.datamgmt.APMInsightDataManager;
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

public class APMInsightAutoscaleScheduler implements Runnable {

    /**
     * Named scheduler that queues this same object for its next run.
     */
    private Scheduler cleanUpScheduler = null;

    public APMInsightAutoscaleScheduler() {
        this.cleanUpScheduler = Scheduler.getScheduler("APMInsight_DataCleanUp");
    }

    @Override
    public void run() {
        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: Starting scheduler for clean up non communicating Cloud Instances");
        this.removeUnusedCloudInstances();
        try{
            // Failures here are only logged, so the task is still rescheduled below.
            APMInsightDataManager.cleanUpStrayRecords();
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightAutoscaleScheduler :: run() :: Exception while cleaning up stray records :: "+e.getMessage());
        }
        boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
        // The interval is one hour (3600000 ms) when the hourly setting is true, and one day
        // (86400000 ms) otherwise.
        long cleanUpInterval = isCleanUpByHours ? 3600000 : 86400000l;
        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: isCleanUpByHours :: "+isCleanUpByHours+" :: Next Scheduled Run :: "+(System.currentTimeMillis() + cleanUpInterval));
        // Queuing this same object again is what makes the task recur, because each run books only
        // the next one.
        cleanUpScheduler.scheduleTask(this, System.currentTimeMillis() + cleanUpInterval);
    }

    private void removeUnusedCloudInstances() {

        try {
            // A missing or non-numeric retention setting makes parseInt throw, and the outer catch
            // then skips the whole pass.
            int retentionPeriod = Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.autounmanage.retentionperiod"));
            boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
            long rententionInterval = isCleanUpByHours ? 3600000 : 86400000l;
            // The int period is promoted to long before the multiplication, so a period of 3 in
            // hourly mode gives a cutoff of now minus 10,800,000 ms.
            long cloudInsSwitchPeriod = System.currentTimeMillis() - (retentionPeriod * rententionInterval);
            String fetchUnusedCloudInsQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances.bytime", new Object[]{cloudInsSwitchPeriod});
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Query "+fetchUnusedCloudInsQuery);
            // Holds the IDs of suspended instances older than the cutoff, read from the first
            // result column.
            List<Long> instanceIds = SQLQueryAPI.getAsList(fetchUnusedCloudInsQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            AuditUtil auditUtil = new AuditUtil();

            Map<Long, Long> instanceIdToAppIdMap = new HashMap<>();
            Map<Long, Integer> appIdToInstanceCount = new HashMap<>();

            for (Long instanceId : instanceIds) {
                try {
                    // An ID that is zero or below gets no instance count, so the second loop
                    // always skips that instance.
                    long appId = APMInsightDBUtil.getAppIdForInsId(instanceId);
                    if (appId > 0) {
                        instanceIdToAppIdMap.put(instanceId, appId);
                        if (!appIdToInstanceCount.containsKey(appId)) {
                            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                            // A missing application gets a count of 0, so none of its instances
                            // pass the count check below.
                            if (appInfo == null) {
                                APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: ApplicationInfo is null for App ID: " + appId);
                                appIdToInstanceCount.put(appId, 0);
                            } else {
                                appIdToInstanceCount.put(appId, appInfo.getInstanceCount());
                            }
                        }
                    }
                    instanceIdToAppIdMap.put(instanceId, appId);
                } catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Exception while grouping instances by App ID for instance " + instanceId + " " + e.getMessage());
                }
            }

            // Delete instances while keeping at least one instance per application
            for (long instanceId : instanceIds) {
                // If grouping threw for an instance, it has no entry here, both lookups return
                // null, and the instance is skipped.
                Long appId = instanceIdToAppIdMap.get(instanceId);
                Integer instanceCount = appIdToInstanceCount.get(appId);
                // Counts only go down, so an application stored with 3 instances and holding 3
                // stale ones has two processed (3→2→1), and the third is kept.
                if (instanceCount != null && instanceCount > 1) {
                    processInstance(instanceId, auditUtil);
                    // The counter is reduced after each processed instance, whatever
                    // processInstance decided.
                    appIdToInstanceCount.put(appId, appIdToInstanceCount.get(appId) - 1);
                }
            }

            // Refreshes the cached application and instance data after the deletions.
            APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
        } catch (Exception e) {
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Exception while cleaning the non communicating Cloud Instances" + e.getMessage());
        }
    }

    private void processInstance(long instanceId, AuditUtil auditUtil) {
        try {
            // Application info is read again for each instance, so the last-instance check below
            // uses the count stored at that moment rather than the in-memory counter.
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
            if (appInfo == null) {
                APMInsightLogger.getLogger().log(Level.WARNING, "APMInsightAutoscaleScheduler :: processInstance :: ApplicationInfo is null for instanceId:" + instanceId + ". Skipping.");
                return;
            }
            // Deletes only instances of applications that support autoscaling, that are unmanaged
            // and that are not in maintenance; all others are left alone.
            if (InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(), "") && InsightUtilApi.isUnManaged(instanceId) && !InsightUtilApi.isUnderMaintenance(instanceId)) {
                boolean isLastInstanceOfApp = appInfo.getInstanceCount() == 1;

                // Skip deletion if it's the last instance
                if (!isLastInstanceOfApp) {
                    // The name is read before the agents are deleted, so the audit entry can carry
                    // it.
                    String instanceName = APMInsightDBUtil.getInstanceInfoForInsId(instanceId).getInstanceName();
                    ApmInsightAgentManagerAPI.deleteAgents(ResourceType.INSTANCE, instanceId);
                    auditUtil.addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.deleted", new String[]{instanceName}, System.currentTimeMillis());
                } else {
                    AMLog.debug("APMInsightAutoscaleScheduler :: processInstance :: Skipping deletion of instance " + instanceId + " as it is the last instance of application " + appInfo.getApplicationId());
                }
            }
        } catch (Exception e) {
            // Failures are logged per instance, so the caller's loop goes on to the next ID.
            AMLog.debug("APMInsightAutoscaleScheduler :: processInstance ::  Exception while cleaning the non communicating Cloud Instances " + instanceId + " " + e.getMessage());
        }
    }

}
