/*
 * Runs periodic data collection for one monitor, identified by resourceID, as a task that
 * reschedules itself on the "main" Scheduler. Each run gets the poll interval in seconds from
 * CAMDBUtil. It skips collection but still reschedules when the monitor is unmanaged or under
 * maintenance; otherwise it calls a CAMServerUtil collector chosen by the monitor TYPE. It then
 * records the outcome through DataCollectionDBUtil and schedules the next run at now plus the
 * interval. stopJob sets a flag that makes run return before scheduling again, which ends the
 * cycle.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Date;
import java.util.Map;

	/**
	* CAMJob class is responsible for processing the JMX related datas and collecting the data
	* and storing the data in the DB
	*/

public final class CAMJob extends Thread {

    /**
     * Resource id of the monitor this job collects for; set once by the constructor.
     */
    int resourceID = -1;
    /**
     * volatile so that a stopJob call from another thread is seen by the running task.
     */
    volatile boolean markedForStopping = false;
    public CAMJob(int resourceID) {
        this.resourceID = resourceID;
    }
    @Override
    public void run() {
        Map moInfo = null;
        // Poll interval in seconds; 300 is kept if the lookup throws.
        int pollInterval = 300;
        String type = null;
        try {
            moInfo = CAMDBUtil.getAMMOInfo(resourceID);
            type = (String) moInfo.get("TYPE");
            // Application-server types read their interval from collected data, others from the
            // monitor record.
            if ("WEBLOGIC-server".equals(type) || "JBOSS-server".equals(type) || "WebSphere-server".equals(type)) {
                pollInterval = CAMDBUtil.getPollIntervalFromCollectData(resourceID);
            } else {
                pollInterval = CAMDBUtil.getPollIntervalForMO(resourceID);
            }
        } catch (Exception exc) {
            pollInterval = 300;
        }
        // Returning here skips rescheduling, so a stopped job does not run again.
        if (markedForStopping) {
            return;
        }
        // Unmanaged monitors are not collected but stay scheduled; an interval of 300 seconds puts
        // the next run at now plus 300000 ms.
        if (DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceID))) {
            Date date = new Date();
            date = new Date(date.getTime() + pollInterval * 1000);
            Scheduler.getScheduler("main").scheduleTask(this, date);
            return;
        }
		// Availability id passed to the maintenance check: 7050 by default, 1860 for
		// JMX1.2-MX4J-RMI.
		int availid = 7050;
		if("JMX1.2-MX4J-RMI".equals(type)) {
			availid = 1860;
		}
		if(DataCollectionControllerUtil.underMaintenance(resourceID, availid,System.currentTimeMillis())){
			Date date = new Date();
            date = new Date(date.getTime() + pollInterval * 1000);
            Scheduler.getScheduler("main").scheduleTask(this, date);
            return;
		}
        long startTime = System.currentTimeMillis();
        long endTime = -1;
        String dcMessage = "No Message";
        boolean status = false;
        // Stop is checked again here, in case it was requested while the unmanaged and maintenance
        // checks above ran.
        if (markedForStopping) {
            return;
        }
        boolean isAppFrameworkMOs = false;
        try {
            // Monitor info is read again for the collection itself, falling back to
            // getAMMOInfoFromAMMO when TYPE is missing.
            moInfo = CAMDBUtil.getAMMOInfo(resourceID);
            if (moInfo.get("TYPE") == null) {
                moInfo = CAMDBUtil.getAMMOInfoFromAMMO(resourceID);
            }
            if (moInfo.get("TYPE") == null) {
                // Secret fields are removed before the map is logged. The return below still runs
                // the finally block, so a failed record is stored and the job is rescheduled.
                moInfo.remove("PASSWORD");
                moInfo.remove("COMMUNITYSTRING");
                AMLog.fatal("CAM : Type could not be obtained for the monitor instance. Resource Id " + resourceID + " MO Info " + moInfo);
                return;
            }
            type = (String) moInfo.get("TYPE");
            if ("WEBLOGIC-server".equals(type) || "JBOSS-server".equals(type) || "WebSphere-server".equals(type)) {
                isAppFrameworkMOs = true;
            }
            if ("RMI".equals(type) || "JMX1.2-MX4J-RMI".equals(type) || "WEBLOGIC-server".equals(type) || "JBOSS-server".equals(type) || "WebSphere-server".equals(type)) {
                // Response time is the elapsed milliseconds of the collection, or -1 when it
                // failed; application-server types skip the extra DB-based step.
                status = CAMServerUtil.collectDataForResource(resourceID, startTime, moInfo);
                long responseTimeCalculation = System.currentTimeMillis() - startTime;
                if (!status) {
                    responseTimeCalculation = -1;
                }
                if (!isAppFrameworkMOs) {
                    CAMServerUtil.collectDataFromDBForMO(resourceID, startTime, moInfo, status, responseTimeCalculation);
                }
            } else if ("Custom-Application".equals(moInfo.get("TYPE"))) {
                status = CAMServerUtil.collectDataForCustomApplication(resourceID, startTime, moInfo);
            } else {
                // Any other type is collected as an SNMP resource and then goes through the same
                // DB-based step.
                status = CAMServerUtil.collectDataForSNMPResource(resourceID, startTime, moInfo);
                long responseTimeCalculation = System.currentTimeMillis() - startTime;
                if (!status) {
                    responseTimeCalculation = -1;
                }
                CAMServerUtil.collectDataFromDBForMO(resourceID, startTime, moInfo, status, responseTimeCalculation);
            }
            dcMessage = "Data collection thread started successfully : Resource ID : " + resourceID;
        } catch (Exception ex) {
            dcMessage = "CAM Process : Error occured. Will try again after sometime. Resource ID : " + resourceID;
            ex.printStackTrace();
        } catch (Throwable th) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. Resource ID : " + resourceID;
            th.printStackTrace();
        } finally {
            // Runs after success, an exception or the missing-type return. It strips secrets,
            // reads the interval again so changes apply to the next run, logs, stores status 1 or
            // 0 and reschedules.
            endTime = System.currentTimeMillis();
            if (moInfo != null) {
                moInfo.remove("PASSWORD");
                moInfo.remove("COMMUNITYSTRING");
            }
            if (isAppFrameworkMOs) {
                pollInterval = CAMDBUtil.getPollIntervalFromCollectData(resourceID);
            } else {
                pollInterval = CAMDBUtil.getPollIntervalForMO(resourceID);
            }
            Date date = new Date();
            date = new Date(date.getTime() + pollInterval * 1000);
            dcMessage += " " + "Next data collection at " + date ;
            AMLog.debug("CAM : Job ended in " + (endTime - startTime) + " ms. Resource ID " + resourceID + " MO Info > " + moInfo + " DC Message : " + dcMessage);
            DataCollectionDBUtil.insertDataCollectionInfo(resourceID, startTime, endTime, status ? 1 : 0, dcMessage);
            Scheduler.getScheduler("main").scheduleTask(this, date);
        }

    }

    /**
    * Method to check whether this object and the object passed to this method are equal
    * @param eq object to be checked with this instance
    */
    @Override
    public boolean equals(Object eq) {
        if (eq instanceof CAMJob) {
            CAMJob cj = (CAMJob) eq;
            // Equality depends only on resourceID, so two jobs for the same monitor match.
            return cj.resourceID == this.resourceID;
        }
        return false;
    }

    /**
    * Method to get and return the resourceId of the Managed Object
    */
    public int getResourceID() {
        return resourceID;
    }

    /**
    * Method to convert the resourceId, a type to String and then returns it
    */
    @Override
    public String toString() {
        return String.valueOf(resourceID);
    }
    
    /**
     * Stop this job.
     */
    public void stopJob() {
        this.markedForStopping = true;
    }

	/**
	 * Runs one collection cycle for resource id 57 on the calling thread after pointing the static
	 * pools of CAMDBUtil and CAMServerUtil at a direct connection; run() still reschedules the job
	 * as usual.
	 */
	public static void main(String args[])throws Exception
	{

			AMConnectionPool cp = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB", "root", "<DB_PASSWORD>", "org.gjt.mm.mysql.Driver");
			CAMDBUtil.cp=cp;
			CAMServerUtil.cp=cp;

			CAMJob camJ = new CAMJob(57);
			camJ.run();
	}

}
