/*
 * Runs as a startup process thread that prepares CAM monitoring. callMain starts the thread; if
 * starting throws, it records a shutdown reason and shuts the server down. run waits a bounded
 * time for the cache, does nothing more on an admin server, registers JMX notification listeners,
 * schedules monitor data collection and then schedules SAP-CCMS collection. shutDown deregisters
 * the listeners.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.cam.jmx12.CAMJMX12Util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;

public class AMCAMProcess extends Thread implements RunProcessInterface {

    /**
     * Set only after start() returns without throwing. Because run executes on the new thread,
     * this becomes true before the setup work in run has finished.
     */
    private boolean initialized = false;

    public void callMain(String[] args) {
        try {
            start();
            initialized = true;
        } catch (Exception ex) {
            AMLog.fatal("CAM : Fatal Error : Got Error while registering archiver Implementaion " + ex + " .Registering default Implementation ");
            ex.printStackTrace();
            // The failure branch writes the shutdown reason first, then shuts the server down; a
            // failure during shutdown is only logged.
            try {
                AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMCAMProcess Failure");
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                AMLog.fatal("CAM : Error occured when trying to shut down Applications Manager. ", e);
                e.printStackTrace();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
        CAMJMX12Util.deRegisterAllNotificationListeners();
    }

    public void run() {
        // Polls AMCacheHandler.isCache once a minute and gives up after five sleeps, about five
        // minutes, then carries on anyway. An interrupted sleep still counts as a retry.
        int retries = 0;
        while (!AMCacheHandler.isCache) {
            if (retries != 5) {
                try {
                    Thread.sleep(60000);
                    retries++;
                } catch (Exception e) {
                    e.printStackTrace();
                    retries++;
                }
            } else {
                break;
            }
        }
        long st = System.currentTimeMillis();
        AMLog.debug("CAM : Process StartTime :" + new java.util.Date(st));
        // An admin server returns here, before listener registration and before SAP-CCMS
        // scheduling.
        if (EnterpriseUtil.isAdminServer()) {
            AMLog.debug("CAM : DC Process Initializing aborted as this is an Admin Server:");
            return;
        }
        AMLog.debug("CAM : Process StartTime :" + new java.util.Date(st));
        try {
            CAMJMX12Util.registerAllNotificationListeners();
            CAMServerUtil.scheduleMOsForDC();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        AMLog.debug("CAM : DC Process Initializing EndTime :" + new java.util.Date(endTime) + " Time taken " + (endTime - st) + " ms.");
        // Runs even if listener registration or monitor scheduling threw, because that exception
        // is caught above.
        startSAPCCMS();
    }

    public void startSAPCCMS() {
        System.out.println("SAP-CCMS : Starting data collection scheduler");
        long t1 = System.currentTimeMillis();
        ResultSet rs = null;
        int resourceid = -1;
        // Joins monitor rows with SAP config rows for the SAP-CCMS type; each row gets its own
        // scheduled collector.
        String query = "Select AM_ManagedObject.RESOURCEID,AM_SAP_Config.* from AM_ManagedObject,AM_SAP_Config where AM_ManagedObject.RESOURCEID=AM_SAP_Config.RESOURCEID and AM_ManagedObject.TYPE='SAP-CCMS'";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                Scheduler schedular = null;
                resourceid = rs.getInt(1);
                long pollint = 5;// default in minutes, replaced by the POLLINTERVAL column if present
                // Scans the result columns by name for POLLINTERVAL and stops at the first match;
                // without it the five-minute default stays.
                java.sql.ResultSetMetaData rsmeta = rs.getMetaData();
                for (int i = 1; i <= rsmeta.getColumnCount(); i++) {
                    if (rsmeta.getColumnName(i).equalsIgnoreCase("POLLINTERVAL")) {
                        pollint = rs.getInt(i);
                        break;
                    }
                }
                // Converts minutes into an absolute first-run time. With the default 5, that is 5
                // * 60 * 1000 = 300000 ms added to the current time.
                pollint = (pollint * 60) * 1000;
                pollint = System.currentTimeMillis() + pollint;
                com.adventnet.appmanager.server.sap.datacollection.SAPCCMSDataCollector ampd = new com.adventnet.appmanager.server.sap.datacollection.SAPCCMSDataCollector(resourceid);
                // Waits in one-second steps until the "URLMonitor" scheduler exists; if it never
                // appears, this thread blocks here.
                for (schedular = Scheduler.getScheduler("URLMonitor"); schedular == null; schedular = com.adventnet.management.scheduler.Scheduler.getScheduler("URLMonitor")) {
                    Thread.sleep(1000);
                }
                schedular.scheduleTask(ampd, pollint);
                // The collector is stored in AMUrlMonitorProcess.instances under the resource id
                // as a string.
                com.adventnet.appmanager.server.framework.AMUrlMonitorProcess.instances.put(resourceid + "", ampd);
                System.out.println("SAP-CCMS: Data collection scheduled for " + resourceid + " @ " + new java.util.Date(pollint).toString());

            }
            System.out.println("The hashmap in SAP-CCMS: " + com.adventnet.appmanager.server.framework.AMUrlMonitorProcess.instances);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("SAP-CCMS : Data collection scheduled after : " + (System.currentTimeMillis() - t1) + " ms");
    }

}
