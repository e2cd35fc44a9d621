package com.adventnet.appmanager.utils.client;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.management.scheduler.Scheduler;

/** Actions on a monitor from the client: poll now. */
public class CommonMonitorActionUtil {

    /**
     * Runs the monitor's collection now: its collector (the one the back end keeps for the
     * resource) is taken off its scheduler and put back to run at once; after the run it schedules
     * its next poll itself. Returns false when the back end runs no collector for the resource.
     */
    public static boolean pollNow(int resourceId, int baseId, String resourceType) {
        Object collector = AMScriptProcess.resid_instance.get(String.valueOf(resourceId));
        if (!(collector instanceof AM_KeyValueDataCollector)) {
            AMLog.debug("CommonMonitorActionUtil :: pollNow :: no collector runs for " + resourceId + " (" + resourceType + ", base " + baseId + ")");
            return false;
        }
        AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) collector;
        String name = amkv.isPrometheusSupportedMonitor() ? "Prometheus" : "WebsphereMQ".equals(resourceType) ? "MQSeries" : "QueryMonitor".equals(resourceType) ? "QueryMonitor" : "KeyValue_Monitor"; // No I18N
        Scheduler scheduler = Scheduler.getScheduler(name);
        scheduler.removeTask(amkv);
        scheduler.scheduleTask(amkv, System.currentTimeMillis());
        return true;
    }
}
