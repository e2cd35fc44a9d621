/*
 * Thin static entry points for application dashboards. Create, update and fetch each delegate to a
 * fresh ApplicationDashboard object per call, while the profile lookup goes straight to the DAO.
 * Creating the default dashboard for an insight app either runs at once or, for the default
 * monitor instance, is polled on a single-thread scheduler. Polling continues until
 * DashboardUtil.defaultDashboardsCreated turns true, then the dashboard is created once and the
 * scheduler is stopped.
 */
package com.me.apm.dashboard.server.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DashboardUtil;
import com.me.apm.dashboard.server.ApplicationDashboard;
import com.me.apm.dashboard.server.dao.ApplicationDashboardDAO;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModelDTO;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppDashboardService {

    public static int createAppDashboard(ApplicationDashboardModelDTO appDashboard) throws DashboardException {
        return new ApplicationDashboard().createDashboard(appDashboard);
    }

    public static void updateAppDashboard(ApplicationDashboardModelDTO appDashboard) {
         new ApplicationDashboard().updateDashboard(appDashboard);
    }

    public static ApplicationDashboardModelDTO getAppDashboard(int dashboardID, long userID) {
        return new ApplicationDashboard().getDashboard(dashboardID, userID);
    }

    /**
     * Reads the stored profile through ApplicationDashboardDAO without a user id, unlike
     * getAppDashboard, which passes one.
     */
    public static ApplicationDashboardModelDTO getApplicationDashboardInfo(int dashboardID) {
        return ApplicationDashboardDAO.getAppDashboardProfile(dashboardID);
    }

    public static void createDefaultApplicationDashboardForInsightApp(long appID, boolean isDefaultMonitorInstance) {

        // One thread is enough because each run finishes before the next is scheduled. The task
        // shuts this scheduler down itself on success, on giving up, or on any exception.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        // A one-element array lets the anonymous Runnable change the count, since a plain local
        // int would have to be effectively final.
        int[] retry = {0};
        int maxRetries = 10;
        int timeInterval = 120;

        if (isDefaultMonitorInstance) {

            AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Adding Default APMInsight Monitor for default Application dashboard for appID: " + appID);

            // Retry every timeInterval seconds until the default dashboards exist
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Retry count: " + retry[0]);
                    try {

                        if (DashboardUtil.defaultDashboardsCreated) {
                            new ApplicationDashboard().createDefaultApplicationDashboardForInsightApp(appID);
                            scheduler.shutdown();
                            AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Default Application dashboard created for appID: " + appID);
                        } else {
                            // The check comes before the increment, so runs with counts 0 to 9
                            // keep waiting. The eleventh run sees 10 and stops the scheduler,
                            // about 10 × 120 seconds after the first run at delay 0.
                            if (retry[0] >= maxRetries) {
                                // Stop the scheduler on reaching max retries
                                scheduler.shutdown();
                                AMLog.logClientWidgetInfo("DashboardService::createDefaultApplicationDashboardForInsightApp::Max retries " + maxRetries + " reached for creating default Application dashboard for appID: " + appID);
                            }
                            retry[0]++;
                        }
                    } catch (Exception e) {
                        // Shutting down on any failure stops further attempts instead of retrying
                        // the same error.
                        scheduler.shutdown();
                        e.printStackTrace();
                        AMLog.logClientWidgetErr("DashboardService::createDefaultApplicationDashboardForInsightApp::Error while creating default Application dashboard for appID: " + appID + "::" + e.getMessage());
                    }
                }
            }, 0, timeInterval, TimeUnit.SECONDS);

        } else {
            new ApplicationDashboard().createDefaultApplicationDashboardForInsightApp(appID);
        }
    }

}
