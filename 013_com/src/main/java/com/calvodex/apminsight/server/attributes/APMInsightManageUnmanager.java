/*
 * A job that re-queues itself on a named scheduler and, for each application that supports
 * autoscaling, suspends cloud instances whose agents have stopped communicating and reactivates
 * auto-suspended instances whose agents communicate again. The application itself is suspended or
 * reactivated along with its instances. For each application, run calls the suspend pass before
 * the manage pass. Both passes read a per-application cache map of communicating auto-suspended
 * instances. Every state change goes through an agent manager call, a cache update, a monitor and
 * DB update and an audit entry. The finally block schedules the next run whether or not the loop
 * failed.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.me.apm.server.audit.AuditUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightManageUnmanager implements Runnable {

    /**
     * Looked up by name in the constructor and used only to queue this same runnable again after
     * each run.
     */
    private Scheduler apmInsightmanageUnmanageScheduler = null;

    /**
     * Audit message keys. addAuditLogMessage picks one by event, by application or instance, and
     * by whether the reuse config flag is on.
     */
    private static final String MANAGE_AUDITLOG_INSTANCE_REUSE = "apminsight.autoscale.instance.audit.managed.reuse";
    private static final String MANAGE_AUDITLOG_INSTANCE = "apminsight.autoscale.instance.audit.managed";
    private static final String MANAGE_AUDITLOG_APPLICATION_REUSE = "apminsight.autoscale.application.audit.managed.reuse";
    private static final String MANAGE_AUDITLOG_APPLICATION = "apminsight.autoscale.application.audit.managed";
    private static final String UNMANAGE_AUDITLOG_INSTANCE_REUSE = "apminsight.autoscale.instance.audit.unmanaged.reuse";
    private static final String UNMANAGE_AUDITLOG_INSTANCE = "apminsight.autoscale.instance.audit.unmanaged";
    private static final String UNMANAGE_AUDITLOG_APPLICATION_REUSE = "apminsight.autoscale.application.audit.unmanaged.reuse";
    private static final String UNMANAGE_AUDITLOG_APPLICATION = "apminsight.autoscale.application.audit.unmanaged";

    public APMInsightManageUnmanager() {
        apmInsightmanageUnmanageScheduler = Scheduler.getScheduler("APMInsight_Autoscaling");
    }

    @Override
    public void run() {
        // The config value is in minutes, so "5" gives 5 * 60000 = 300000 ms. It is parsed before
        // the try block, so a missing or non-numeric value throws out of run before the
        // rescheduling in finally is reached.
        Long nextScheduledTime = 60000 * Long
                .parseLong(DBUtil.getGlobalConfigValue("am.apminsight.manage.unmanage.scheduler.time"));
        try {
            AMLog.debug("APMInsightManageUnmanager :: run() :: Starting scheduler for Auto-manage & Auto-unmanage action");
            Map<Long, ApplicationInfo> infoMap = APMInsightDBUtil.getAllApplicationInfo();
            for (ApplicationInfo appInfo : infoMap.values()) {
                // Null entries are skipped. Only applications that pass the autoscale check get
                // both passes, with the suspend pass always first.
                if (appInfo != null && (InsightUtilApi.isAutoScaleSupported(appInfo.getApplicationId(), ""))) {
                    // Check for agent communication and unmanage non communicating monitors
                    checkAndSuspendNonCommunicatingMonitors(appInfo, appInfo.getApplicationId());
                    // Check for previously suspended monitors & manage them
                    checkAndManageCommunicatingMonitors(appInfo, appInfo.getApplicationId());
                }
            }
            AMLog.debug("APMInsightManageUnmanager :: run() :: Next Scheduled Run :: " + (System.currentTimeMillis() + nextScheduledTime));
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception in APMInsightManageUnmanage scheduler");
        } finally {
            // Runs even after an exception in the loop, so one bad run does not end the cycle.
            apmInsightmanageUnmanageScheduler.scheduleTask(this,
                    System.currentTimeMillis() + nextScheduledTime);
        }
    }

    // Method to check & un-manage applications or instances which are not communicating
    private void checkAndSuspendNonCommunicatingMonitors(ApplicationInfo appInfo, Long applicationId) {
        try {
            // Collected first and unmanaged in one batch, so the application check below can count
            // them before the agent calls are made.
            List<Long> instancesToBeUnmanaged = new ArrayList<>();
            int suspendedInstanceCount = 0;
            String communicatingInsCacheKey = APMInsightCacheAPI.getCacheKeyWithId("APM_COMMUNICATING_AUTOSUSPENDED_INSTANCES", applicationId);
            Map<String,String> communicatingInsCacheValue = APMInsightCacheAPI.getMap(communicatingInsCacheKey);
            boolean isAppUnmanaged = InsightUtilApi.isUnManaged(applicationId);
            // Starts true only when the application is currently managed. Any instance found in
            // the communicating map clears it.
            boolean unmanageApplicationEvent = !isAppUnmanaged;
            for (Long instanceId : appInfo.getInstanceIds()) {
                // Instances listed in the communicating map are neither counted nor queued, which
                // keeps the application managed. A null map is treated as empty.
                if (communicatingInsCacheValue != null && communicatingInsCacheValue.containsKey(String.valueOf(instanceId))) {
                    unmanageApplicationEvent = false;
                }
                else if (InsightUtilApi.isUnManaged(instanceId)) {
                    suspendedInstanceCount++;
                } else {
                    //Fetch the non communicating monitors & unmanage it
                    InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                    // Only managed cloud instances with stored info can be queued. Other managed
                    // instances are not counted, so they keep the sum below the instance count.
                    if (iInfo != null && iInfo.isCloudIns()) {
                        getUnmanageInstanceList(instanceId, instancesToBeUnmanaged);
                    }
                }
            }
            if (!instancesToBeUnmanaged.isEmpty()) {
                unmanageInstances(instancesToBeUnmanaged);
            }
            // The application is unmanaged only when every instance is either already unmanaged or
            // queued in this run. Example: 3 instances, 1 already unmanaged and 2 stale cloud ones
            // give 1 + 2 = 3, so the application is unmanaged. If one of those two were a
            // non-cloud instance, 1 + 1 = 2 and the application stays managed.
            if (unmanageApplicationEvent && ((suspendedInstanceCount + instancesToBeUnmanaged.size()) == appInfo.getInstanceCount())) {
                //Set agent to auto-suspended status for the app and then unmanage the App
                ApmInsightAgentManagerAPI.autoscaleUnmanageAgents(new Long[]{applicationId});
                // Update the cache to unmanage the App
                APMInsightCacheAPI.addToMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"),String.valueOf(applicationId), "true");
                // With isApp true, only the monitor state mode is updated and no
                // autosuspended-instance row is written.
                executeDBOperations(applicationId, true, APMInsightUtil.APMEvent.UNMANAGE);
                // Add message to audit logs
                addAuditLogMessage(applicationId, appInfo.getApplicationName(), true, APMInsightUtil.APMEvent.UNMANAGE);
                AMLog.debug("APMInsightManageUnmanager :: unmanageApplication :: UnManage Action completed for the Application" + applicationId );
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while unmanaging Auto scale supported monitor : " + applicationId);
        }
    }

    private void getUnmanageInstanceList(Long instanceId, List<Long> instancesToBeUnmanaged){
        try {
            // Check the last agent communicated time of the instance
            long lastCommTime = APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
            String timeLimit = DBUtil.getGlobalConfigValue("am.apminsight.noncommunicating.time.limit");
            // The limit is in minutes. With "30", an instance whose last communication is older
            // than now minus 1,800,000 ms is queued. A parse or lookup failure is logged and only
            // that instance is skipped.
            if (lastCommTime < (System.currentTimeMillis() - (Long.parseLong(timeLimit) * 60 * 1000L))) {
                //Unmanage monitors which are not communicating
                instancesToBeUnmanaged.add(instanceId);
            }
        } catch (Exception e){
            APMInsightLogger.getLogger().log(Level.WARNING,"Exception while fetching non communicating monitors : "+instanceId);
        }
    }

    private void unmanageInstances(List<Long> instancesToBeUnmanaged){
        try {
            // All agents are suspended in one batch call before the per-instance bookkeeping. An
            // exception partway through the loop stops the cache, DB and audit steps for the
            // remaining instances.
            ApmInsightAgentManagerAPI.autoscaleUnmanageAgents(instancesToBeUnmanaged.toArray(new Long[0]));
            for (Long instanceId : instancesToBeUnmanaged) {
                // An empty name is used in the audit message when no instance info is stored.
                String insName = "";
                InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                if (iInfo != null) {
                    insName = iInfo.getInstanceName();
                }
                // Update the cache to unmanage the associated instances
                APMInsightCacheAPI.addToMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"),String.valueOf(instanceId), "true");
                executeDBOperations(instanceId, false, APMInsightUtil.APMEvent.UNMANAGE);
                addAuditLogMessage(instanceId, insName, false, APMInsightUtil.APMEvent.UNMANAGE);
                AMLog.debug("APMInsightManageUnmanager :: unmanageInstance :: UnManage Action completed for the Instance" + instanceId );
            }
        }catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while auto-unmanaging monitors : "+instancesToBeUnmanaged);
        }
    }

    // Method to check & manage instances which are communicating
    private void checkAndManageCommunicatingMonitors(ApplicationInfo appInfo, Long applicationId) {
        try {
            List<Long> instancesToBeActivated = new ArrayList<>();
            // Only instances found in this DB list can be reactivated, so instances suspended by
            // other means stay unmanaged.
            List<Long> autoSuspendedInstanceList = InsightUtilApi.getAutoSuspendedInstanceListFromDB(applicationId);
            String communicatingInsCacheKey = APMInsightCacheAPI.getCacheKeyWithId("APM_COMMUNICATING_AUTOSUSPENDED_INSTANCES", applicationId);
            Map<String,String> communicatingInsCacheValue = APMInsightCacheAPI.getMap(communicatingInsCacheKey);
            boolean isAppUnmanaged = InsightUtilApi.isUnManaged(applicationId);
            boolean manageApplicationEvent = false;
            for (Long instanceId : appInfo.getInstanceIds()) {
                InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                // Unlike the suspend pass, instances with no stored info are also processed here.
                if (iInfo == null || iInfo.isCloudIns()) {
                    processInstance(instanceId, autoSuspendedInstanceList, communicatingInsCacheValue, instancesToBeActivated);
                }
            }
            if (!instancesToBeActivated.isEmpty()) {
                activateInstances(instancesToBeActivated, communicatingInsCacheKey, communicatingInsCacheValue);
                // Set only when at least one instance was reactivated in this run.
                manageApplicationEvent = true;
            }
            // Now check if the App is previously unmanaged. If yes, manage the App as it is communicating
            if (isAppUnmanaged && manageApplicationEvent) {
                ApmInsightAgentManagerAPI.autoscaleManageAgents(new Long[]{applicationId});
                // Update the cache to manage the App
                APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_APPLICATIONS"),applicationId);
                executeDBOperations(applicationId, true, APMInsightUtil.APMEvent.MANAGE);
                addAuditLogMessage(applicationId, appInfo.getApplicationName(), true, APMInsightUtil.APMEvent.MANAGE);
                AMLog.debug("APMInsightManageUnmanager :: manageApplication :: Manage Action completed for the Application" + applicationId);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING,"Exception while managing Auto scale supported monitor : " + applicationId);
        }
    }

    private void processInstance(Long instanceId, List<Long> autoSuspendedInstanceList, Map<String,String> communicatingInsCacheValue, List<Long> instancesToBeActivated){
        try {
            boolean isUnmanaged = InsightUtilApi.isUnManaged(instanceId);
            long lastCommTime = APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
            // A fixed five-minute window applies: the last communication must be newer than now
            // minus 300000 ms. The instance must also be currently unmanaged and in the
            // auto-suspended list.
            if (lastCommTime > System.currentTimeMillis() - (5 * 60 * 1000L) && (isUnmanaged) && autoSuspendedInstanceList.contains(instanceId)) {
                instancesToBeActivated.add(instanceId);
                // Changes only the in-memory map that was read earlier. activateInstances writes
                // the whole map back to the cache.
                communicatingInsCacheValue.remove(String.valueOf(instanceId));
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while processing manage operation for Auto scale supported monitor : " + instanceId);
        }
    }

    private void activateInstances(List<Long> instancesToBeActivated, String communicatingInsCacheKey,Map<String,String> communicatingInsCacheValue){
        try {
            ApmInsightAgentManagerAPI.autoscaleManageAgents(instancesToBeActivated.toArray(new Long[0]));
            // Writes back the map with the reactivated instances removed, so the next suspend pass
            // no longer skips them as communicating.
            APMInsightCacheAPI.addToCache(communicatingInsCacheKey,communicatingInsCacheValue);
            for (Long instanceId : instancesToBeActivated) {
                String insName = "";
                InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
                if (iInfo != null) {
                    insName = iInfo.getInstanceName();
                }
                // Update the cache to manage the associated instances
                APMInsightCacheAPI.removeFromMap(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), instanceId);
                executeDBOperations(instanceId, false, APMInsightUtil.APMEvent.MANAGE);
                addAuditLogMessage(instanceId, insName, false, APMInsightUtil.APMEvent.MANAGE);
                AMLog.debug("APMInsightManageUnmanager :: manageInstance :: Manage Action completed for the Instance" + instanceId );
            }
        }catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while auto-managing monitors : "+instancesToBeActivated);
        }
    }

    private void addAuditLogMessage(Long resourceId, String resourceName, boolean isApp, APMInsightUtil.APMEvent event) {
        // Read on every call. parseBoolean gives false for null and for anything other than "true"
        // in any case.
        Boolean reuseKeyEnabled = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.apminsight.key.reuse.resourceid"));
        String message;
        if (APMInsightUtil.APMEvent.MANAGE.equals(event)) {
            if (isApp) {
                message = reuseKeyEnabled ? MANAGE_AUDITLOG_APPLICATION_REUSE : MANAGE_AUDITLOG_APPLICATION;
            } else {
                message = reuseKeyEnabled ? MANAGE_AUDITLOG_INSTANCE_REUSE : MANAGE_AUDITLOG_INSTANCE;
            }
        } else {
            if (isApp) {
                message = reuseKeyEnabled ? UNMANAGE_AUDITLOG_APPLICATION_REUSE : UNMANAGE_AUDITLOG_APPLICATION;
            } else {
                message = reuseKeyEnabled ? UNMANAGE_AUDITLOG_INSTANCE_REUSE : UNMANAGE_AUDITLOG_INSTANCE;
            }
        }
        // The resource name is the only argument passed with the message key, stamped with the
        // current time.
        new AuditUtil().addChangestoAudit(270, resourceId, message, new String[]{resourceName}, System.currentTimeMillis());
    }

    private void executeDBOperations(Long resourceId, boolean isApp, APMInsightUtil.APMEvent event) {
        try {
            // Manage passes 0 and -1 before the id; unmanage passes 1 and the current time. These
            // fill the placeholders of the named SQL statement.
            Object[] params = APMInsightUtil.APMEvent.MANAGE.equals(event) ? new Object[]{0, -1, resourceId} : new Object[]{1, System.currentTimeMillis(), resourceId};
            // The second argument is true for manage and false for unmanage, so a single call
            // covers both directions.
            APMInsightUtil.updateMonitorStateChangeMode(resourceId, APMInsightUtil.APMEvent.MANAGE.equals(event), isApp);
            // Only instances get the autosuspended-instance row update. Applications stop after
            // the state mode change.
            if (!isApp) {
                String query = SQLQueryAPI.getSQLString("update.autosuspended.instances", params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
        } catch (Exception e) {
            // Failures are only logged. The caller goes on to write the audit entry whether or not
            // the DB steps succeeded.
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while executing DB Operations for the monitor : " + resourceId);
        }
    }
}
