package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Print queues of Windows servers. The PrinterJob.vbs output of a poll (tab separated lines:
 * printer name, number of jobs, status) is kept per server; the alerts of a printer are raised
 * on the entity "&lt;resourceid&gt;_PrintQueue_&lt;printer&gt;".
 */
public class HostPrintQueueUtil {

    private static final String ENTITY_PART = "_PrintQueue_"; //No I18N

    /** Last polled queues per server: printer name to [jobs, status]. */
    private static final Map<Integer, Map<String, String[]>> monitoringStatus = new ConcurrentHashMap<Integer, Map<String, String[]>>();

    /** Keeps the queues of this poll and clears the alerts of printers that are gone. */
    public static void handlePersistencyAndAlams(int resourceId, String resourceType, Object output, long dcTime) {
        if (!(output instanceof Vector)) {
            return;
        }
        Map<String, String[]> queues = new HashMap<String, String[]>();
        for (Object entry : (Vector) output) {
            if (entry == null) {
                continue;
            }
            String[] columns = entry.toString().split("\t");
            if (columns.length < 2 || columns[0].trim().length() == 0) {
                continue;
            }
            queues.put(columns[0].trim(), new String[]{columns[1].trim(), columns.length > 2 ? columns[2].trim() : ""});
        }
        Map<String, String[]> previous = monitoringStatus.put(resourceId, queues);
        if (previous != null) {
            for (String printer : previous.keySet()) {
                if (!queues.containsKey(printer)) {
                    FaultUtil.deleteAlertsForEntity(resourceId + ENTITY_PART + printer);
                }
            }
        }
        AMLog.debug("HostPrintQueueUtil : " + resourceId + " (" + resourceType + ") print queues at " + dcTime + " : " + queues.keySet());
    }

    /** Deletes the print queue alerts of a server (when it is no longer monitored over WMI). */
    public static void deletePrintQueueAlerts(int resourceId, String os) {
        Map<String, String[]> queues = monitoringStatus.get(resourceId);
        if (queues == null) {
            return;
        }
        for (String printer : queues.keySet()) {
            FaultUtil.deleteAlertsForEntity(resourceId + ENTITY_PART + printer);
        }
    }

    /** Forgets the queues of a deleted server. */
    public static void removeMonitoringStatus(int resourceId) {
        monitoringStatus.remove(resourceId);
    }
}
