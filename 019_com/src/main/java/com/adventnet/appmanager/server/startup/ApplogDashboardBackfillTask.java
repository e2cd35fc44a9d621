/*
 * Runs a one-off job on the "main" scheduler that waits until the server framework module reports
 * it is initialized and the product default dashboards are ready, and then fills in AppLog field
 * configurations and backfills existing dashboards and widgets. Both schedule() and run() first
 * check the same skip conditions: admin server, the data pre-population system property, or HA
 * standby. run() reschedules the same instance every five seconds until both are ready or ten
 * minutes have passed since construction. Failures and timeouts are only logged, so the work is
 * left for the next startup.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.me.apm.dashboard.server.service.ApplogDashboardProvisioningService;

import java.util.concurrent.TimeUnit;

public final class ApplogDashboardBackfillTask
        implements Runnable {

    private static final long RETRY_DELAY_MILLIS = 5_000L;

    /**
     * Set once when the task is built, and run() reschedules this same instance, so every retry is
     * measured against one ten-minute window. nanoTime keeps wall-clock changes from moving the
     * deadline.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(10);

    public static void schedule() {
        try {
            if (shouldSkipBackfill()) {
                return;
            }
            Scheduler.getScheduler("main").scheduleTask(new ApplogDashboardBackfillTask(), System.currentTimeMillis());
            AMLog.logApplogAgentInfo("ApplogDashboardBackfillTask::schedule::Scheduled existing dashboard and widget backfill pending framework readiness");
        } catch (Exception exp) {
            AMLog.logApplogAgentErr("ApplogDashboardBackfillTask::schedule::Unable to schedule dashboard and widget backfill; will retry next startup", exp);
        }
    }

    private static boolean shouldSkipBackfill() {
        // Boolean.getBoolean reads a JVM system property and is true only when that property is
        // set to "true".
        return EnterpriseUtil.isAdminServer() || Boolean.getBoolean("isDataPrePopulationStart") || HAMgmtUtil.isCurrentStandby();
    }

    @Override
    public void run() {
        try {
            if (shouldSkipBackfill()) {
                return;
            }
            // The framework is looked up on each attempt, because it may not be registered or
            // initialized yet when the task first runs.
            Object framework = NmsUtil.runProcessModules.get("com.adventnet.appmanager.server.framework.AMServerFramework");
            // The instanceof test also covers a module that is not yet registered, where the
            // lookup gives null.
            if (!(framework instanceof RunProcessInterface) || !((RunProcessInterface) framework).isInitialized()
                    || !ApplogDashboardProvisioningService.areProductDefaultDashboardsReady()) {
                if (System.nanoTime() < deadline) {
                    Scheduler.getScheduler("main").scheduleTask(this, System.currentTimeMillis() + RETRY_DELAY_MILLIS);
                } else {
                    AMLog.logApplogAgentErr("ApplogDashboardBackfillTask::run::Framework or product dashboard readiness timed out after 10 minutes; dashboard and widget backfill remains pending until next startup", new IllegalStateException("Framework or product dashboards not initialized"));
                }
                return;
            }
            // Field configurations must exist before the backfill. A false result is turned into
            // an exception so the catch logs it and the backfill is skipped.
            if (!ApplogDBUtil.populateFieldConfigurations()) {
                throw new IllegalStateException("ApplogDashboardBackfillTask::run::AppLog field configuration initialization failed");
            }
            ApplogDashboardProvisioningService.backfillExistingDashboards();
        } catch (Exception exp) {
            AMLog.logApplogAgentErr("ApplogDashboardBackfillTask::run::Dashboard and widget backfill failed; completion remains pending and will retry next startup. Indexing is unaffected", exp);
        }
    }
}
