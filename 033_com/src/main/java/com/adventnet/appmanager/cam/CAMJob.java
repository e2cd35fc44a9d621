/*
 * A self-rescheduling collection task for one monitored resource, run on the "CustomMonitor"
 * scheduler. Each run reads the poll interval and skips collection while the resource is under
 * maintenance or unmanaged. Otherwise it picks a collection path by monitor type. The finally
 * block records status and timing, strips credentials from the info map and schedules this same
 * instance again one poll interval later. stopJob sets a flag that ends the cycle at the start of
 * the next run.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class CAMJob extends Thread {

    int resourceID = -1;
    /**
     * These fields are passed to Constants.updateErrors on every run and keep their values across
     * runs of the same instance.
     */
    String error_message = "am.datacollection.success";
    String error_type = "information";
    /**
     * Volatile so that a stopJob call from another thread is seen by run.
     */
    volatile boolean markedForStopping = false;

    public CAMJob(int resourceID) {
        this.resourceID = resourceID;
    }

    public void run() {
        Map moInfo = null;
        // The interval is in seconds; 300 is five minutes, used when the lookup below throws.
        int pollInterval = 300;
        String type = null;
        try {
            moInfo = CAMDBUtil.getAMMOInfo(resourceID);
            type = (String) moInfo.get("TYPE");
            // JBoss reads POLLINTERVAL from the info map, WebLogic and WebSphere read it from
            // their collect-data settings, and every other type uses the per-MO interval.
            if ("JBOSS-server".equals(type)) {
                pollInterval = Integer.parseInt(moInfo.get("POLLINTERVAL").toString());
            } else if ("WEBLOGIC-server".equals(type) || "WebSphere-server".equals(type)) {
                pollInterval = CAMDBUtil.getPollIntervalFromCollectData(resourceID);
            } else {
                pollInterval = CAMDBUtil.getPollIntervalForMO(resourceID);
            }
        } catch (Exception exc) {
            pollInterval = 300;
        }
        long startTime = System.currentTimeMillis();
        long endTime = -1;
        String dcMessage = "No Message";
        boolean status = false;
        boolean removeDcTimeCache = false;
        String resourceName = "";
        // This check comes before the try block, so a stopped job returns without updating errors,
        // recording timing or rescheduling, and the cycle ends.
        if (markedForStopping) {
            return;
        }
        boolean isAppFrameworkMOs = false;
        try {
            // The id passed to the maintenance check differs only for JMX1.2-MX4J-RMI.
            int availid = 7050;
            if ("JMX1.2-MX4J-RMI".equals(type)) {
                availid = 1860;
            }
            if (DataCollectionControllerUtil.underMaintenance(resourceID, availid, System.currentTimeMillis())) {
                // A run under maintenance reschedules itself one interval out; for example, 300 s
                // gives now + 300000 ms. The flag makes finally drop the timing cache and skip its
                // own reschedule. The int product overflows for intervals above 2147483 seconds.
                removeDcTimeCache = true;
                Date date = new Date();
                date = new Date(date.getTime() + pollInterval * 1000);
                Scheduler.getScheduler("CustomMonitor").scheduleTask(this, date);
                error_message = "am.datacollection.maintenance";
                return;
            }
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceID))) {
                removeDcTimeCache = true;
                Date date = new Date();
                date = new Date(date.getTime() + pollInterval * 1000);
                Scheduler.getScheduler("CustomMonitor").scheduleTask(this, date);
                error_message = "am.datacollection.unmanaged";
                return;
            }
            // The map is re-read so a type change takes effect, falling back to the AMMO lookup
            // when TYPE is absent.
            moInfo = CAMDBUtil.getAMMOInfo(resourceID);
            if (moInfo.get("TYPE") == null) {
                moInfo = CAMDBUtil.getAMMOInfoFromAMMO(resourceID);
            }
            if (moInfo.get("TYPE") == null) {
                // Credentials are removed before the map is logged. The return still passes
                // through finally, which reschedules the job.
                moInfo.remove("PASSWORD");
                moInfo.remove("COMMUNITYSTRING");
                moInfo.remove("SNMPCOMMUNITY");
                moInfo.remove("authPassword");
                moInfo.remove("privPassword");
                AMLog.fatal("CAM : Type could not be obtained for the monitor instance. Resource Id " + resourceID + " MO Info " + moInfo);
                return;
            }
            type = (String) moInfo.get("TYPE");
            // For these app-framework types collectDataFromDBForMO is skipped, and the next
            // interval comes from their collect-data settings.
            if ("WEBLOGIC-server".equals(type) || "JBOSS-server".equals(type) || "WebSphere-server".equals(type)) {
                isAppFrameworkMOs = true;
            }
            if ("RMI".equals(type) || "WEBLOGIC-server".equals(type) || "JBOSS-server".equals(type) || "WebSphere-server".equals(type) || "JMX1.2-MX4J-RMI".equals(type)) {
                // returnData is never handed to the collector and stays empty, so connectionTime
                // remains the time just after collection returns.
                Properties returnData = new Properties();
                status = CAMServerUtil.collectDataForResource(resourceID, startTime, moInfo);
                long connectionTime = System.currentTimeMillis();
                if (returnData != null) {
                    if (returnData.containsKey("CTIME")) {
                        try {
                            connectionTime = (Long) returnData.get("CTIME");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The response time is the collection's elapsed time: a start of 1000 and a finish
                // of 1450 give 450. A failed collection gives -1.
                long responseTimeCalculation = connectionTime - startTime;
                if (status == false) {
                    responseTimeCalculation = -1;
                }
                AMLog.info("CAM : Job Resource ID " + resourceID + " isAppFrameworkMOs:::" + isAppFrameworkMOs + " Going to CollectDataFromDBFor-->MO Info > " + moInfo);
                if (!isAppFrameworkMOs) {
                    CAMServerUtil.collectDataFromDBForMO(resourceID, startTime, moInfo, status, responseTimeCalculation);
                }
            } else if ("Custom-Application".equals((String) moInfo.get("TYPE"))) {
                status = CAMServerUtil.collectDataForCustomApplication(resourceID, startTime, moInfo);
            } else {
                // For SNMP and any other type, the elapsed time counts only when the collector
                // returns true; otherwise the value is -1 and status stays false.
                long responseTime = CAMServerUtil.collectDataForSNMPResource(resourceID, startTime, moInfo) ? System.currentTimeMillis() - startTime : -1;
                if (responseTime >= 0) {
                    status = true;
                }
                CAMServerUtil.collectDataFromDBForMO(resourceID, startTime, moInfo, status, responseTime);
            }
            dcMessage = "Data collection thread started successfully : Resource ID : " + resourceID;
        } catch (Exception ex) {
            dcMessage = "CAM Process : Error occured. Will try again after sometime. Resource ID : " + resourceID;
            ex.printStackTrace();
        } catch (Throwable th) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. Resource ID : " + resourceID;
            th.printStackTrace();
        } finally {
            endTime = System.currentTimeMillis();
            try {
                // The reported window runs from startTime to one poll interval later.
                Constants.updateErrors(resourceID, error_type, error_message, startTime, startTime + pollInterval * 1000, -1, startTime);
                if (removeDcTimeCache) {
                    AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceID, "CAM");
                } else {
                    long dcTimeinMilliSecs = endTime - startTime;
                    AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceID, dcTimeinMilliSecs, "CAM");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (moInfo != null) {
                moInfo.remove("PASSWORD");
                moInfo.remove("COMMUNITYSTRING");
                moInfo.remove("SNMPCOMMUNITY");
                moInfo.remove("authPassword");
                moInfo.remove("privPassword");
            }
            // The interval is read again, so a change made during this run applies to the next
            // schedule.
            if (isAppFrameworkMOs) {
                pollInterval = CAMDBUtil.getPollIntervalFromCollectData(resourceID);
            } else {
                pollInterval = CAMDBUtil.getPollIntervalForMO(resourceID);
            }
            // Maintenance and unmanaged runs have already rescheduled themselves; scheduling again
            // here would queue this job twice.
            if (!removeDcTimeCache) {
                Date date = new Date();
                date = new Date(date.getTime() + pollInterval * 1000);
                dcMessage = dcMessage + " Next data collection at " + date;
                AMLog.debug("CAM : Job ended in " + (endTime - startTime) + " ms. Resource ID " + resourceID + " MO Info > " + moInfo + " DC Message : " + dcMessage);
                DataCollectionDBUtil.insertDataCollectionInfo(resourceID, startTime, endTime, status ? 1 : 0, dcMessage);
                Scheduler.getScheduler("CustomMonitor").scheduleTask(this, date);
            }
        }

    }

    /**
     * Equality depends only on resourceID, so two jobs for the same resource compare equal.
     */
    public boolean equals(Object eq) {
        if (eq instanceof CAMJob) {
            CAMJob cj = (CAMJob) eq;
            return ((cj.resourceID == resourceID) ? true : false);
        }
        return false;
    }

    public int getResourceID() {
        return resourceID;
    }

    public String toString() {
        return String.valueOf(resourceID);
    }

    /**
     * Does not interrupt a collection in progress; the flag is checked only when run next starts.
     */
    public void stopJob() {
        markedForStopping = true;
    }
}
