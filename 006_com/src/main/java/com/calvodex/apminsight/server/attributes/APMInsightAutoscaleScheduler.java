/*
 * Deletes auto-scaled APM Insight instances that have stayed unmanaged longer than a configured
 * retention period, then reschedules itself. Each run calls removeUnusedCloudInstances, which
 * works out a cutoff time from two global config values and queries the instance ids older than
 * that cutoff. Each id goes to processInstance, which checks the instance, deletes its agents,
 * writes audit entries and, on MySQL, clears extension rows. One config flag chooses both the
 * retention unit and the delay before the next run, so hourly retention also means hourly runs.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.List;

public class APMInsightAutoscaleScheduler implements Runnable{

    /**
     * Named scheduler, looked up once in the constructor; run hands this object back to it, so
     * each cycle queues the next one.
     */
    private Scheduler cleanUpScheduler = null;

    public APMInsightAutoscaleScheduler(){
        this.cleanUpScheduler = Scheduler.getScheduler("APMInsight_DataCleanUp");
    }

    @Override
    public void run() {
        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: Starting scheduler for clean up non communicating Cloud Instances");
        this.removeUnusedCloudInstances();
        boolean isCleanUpByHours=DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
        // 3,600,000 ms is one hour and 24*3,600,000 = 86,400,000 ms is one day. Removal runs first
        // and catches its own exceptions, so the next run is still scheduled after a failed
        // cleanup.
        long cleanUpInterval= isCleanUpByHours ? 3600000 : 24*3600000;
        AMLog.debug("APMInsightAutoscaleScheduler :: run() :: isCleanUpByHours :: "+isCleanUpByHours+" :: Next Scheduled Run :: "+(System.currentTimeMillis()+cleanUpInterval));
        this.cleanUpScheduler.scheduleTask(this,System.currentTimeMillis()+cleanUpInterval);
    }

    /**
     * find cloud instances not communicating with server for the configured retention period and to delete them.
     */
    private void removeUnusedCloudInstances() {
        try{
            int retentionPeriod=Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.autounmanage.retentionperiod"));
            boolean isCleanUpByHours=DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
            long rententionInterval= isCleanUpByHours ? 3600000 : 24*3600000;
            // The int period times the long interval is computed as a long. Example: period 7 in
            // day mode gives now - 604,800,000 ms, and in hour mode now - 25,200,000 ms. A
            // non-numeric period makes parseInt throw, which skips the whole cycle through the
            // catch below.
            long cloudInsSwitchPeriod = System.currentTimeMillis() - (retentionPeriod * rententionInterval);
            String fetchUnusedCloudInsQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances.bytime", new Object[]{cloudInsSwitchPeriod});
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Query "+fetchUnusedCloudInsQuery);
            // Reads column 1 of each row as an instance id; an empty result skips the loop, but
            // the cache refresh below still runs.
            List<Long> instanceIds = SQLQueryAPI.getAsList(fetchUnusedCloudInsQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            AuditUtil auditUtil = new AuditUtil();
            for (long instanceId: instanceIds) {
                AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances() :: Count of Auto Suspeneded Instances to be deleted "+instanceIds.size());
                processInstance(instanceId, auditUtil);
            }
            // Refreshed once after every instance has been handled; skipped if an earlier step
            // throws.
            APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
        } catch (Exception e) {
            AMLog.debug("APMInsightAutoscaleScheduler :: removeUnusedCloudInstances :: Exception while cleaning the non communicating Cloud Instances" + e.getMessage());
        }
    }

    /**
     * Delete the cloud instances and add it to auditlog. deletes the application only if all the instances are getting deleted.
     *
     * @param instanceId  id of the cloud instance.
     * @param auditUtil - audit util.
     */
    private void processInstance(long instanceId, AuditUtil auditUtil) {
        try {
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
            // All three must hold: the application supports auto scaling, the instance is
            // unmanaged and it is not under maintenance. Otherwise the instance is left for a
            // later cycle.
            if(InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(),"")&& InsightUtilApi.isUnManaged(instanceId) && !InsightUtilApi.isUnderMaintenance(instanceId)) {
                // True when the application has more than one instance; then only the instance is
                // removed. With a count of 1 or less, the application audit entry and application
                // extension row are handled too.
                boolean appDeleted = appInfo.getInstanceCount() > 1;
                    String instanceName = APMInsightDBUtil.getInstanceInfoForInsId(instanceId).getInstanceName();
                    ApmInsightAgentManagerAPI.deleteAgents(ResourceType.INSTANCE, instanceId);
                    auditUtil.addChangestoAudit(270, instanceId, "apminsight.autoscale.instance.deleted", new String[]{instanceName}, System.currentTimeMillis());
                if (!appDeleted) {
                    auditUtil.addChangestoAudit(270, appInfo.getApplicationId(), "apminsight.autoscale.application.deleted", new String[]{appInfo.getApplicationName()}, System.currentTimeMillis());
                }
                // Extension rows are removed explicitly only on MySQL, keyed by RESOURCEID for the
                // instance and APPLICATIONID for the application.
                if(DBQueryUtil.isMysql()){
                    String query = SQLQueryAPI.getSQLString("delete.table.dynamic", new Object[]{"apm_instances_ext", "RESOURCEID",instanceId});
                    SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    if (!appDeleted) {
                        query = SQLQueryAPI.getSQLString("delete.table.dynamic", new Object[]{"apm_applications_ext", "APPLICATIONID",appInfo.getApplicationId()});
                        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    }
                }
            }
        }catch(Exception e){
            // Failures are logged per instance, so one failing instance does not stop the loop
            // over the rest.
            AMLog.debug("APMInsightAutoscaleScheduler :: processInstance ::  Exception while cleaning the non communicating Cloud Instances " +instanceId+" "+ e.getMessage());
        }
    }



}
