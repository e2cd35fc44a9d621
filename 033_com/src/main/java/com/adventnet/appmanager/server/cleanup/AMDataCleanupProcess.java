/*
 * Runs the periodic data cleanup on the "main" scheduler. callMain reads the interval from global
 * config, sets a timestamp through AMDataCleanupUtil, and queues the first run 15 minutes later.
 * run then does the cleanup work and queues itself again. The interval field is shared by the two
 * calls, so the value parsed in callMain sets the spacing of every later run.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * This is the starting point of AM cleanup process.
 */

public class AMDataCleanupProcess extends Thread implements RunProcessInterface {

	/**
	 * Set to true as the first step of callMain, before any other check, and returned by
	 * isInitialized.
	 */
	private boolean initialized = false;
	/**
	 * Hours between runs; stays at 2 when the configured value cannot be parsed as an int.
	 */
	private int dataCleanupInterval = 2;


	public AMDataCleanupProcess() {
	}

	/**
	 * Reads the cleanup interval and schedules the first data cleanup run 15 minutes from now.
	 *
	 * @param args String[]
	 */
	public void callMain(String[] args) {
		initialized = true;
		// Boolean.getBoolean reads a JVM system property; when it is "true" the method returns
		// before anything is scheduled, so no run is queued by this call.
		if(Boolean.getBoolean("isDataPrePopulationStart")) {
			return;
		}
		String orignalName=Thread.currentThread().getName();
		// Tags the current thread while setup runs, e.g. "main" becomes "main#DataCleanUpProcess";
		// the original name is restored before scheduling.
		String threadName=new StringBuilder(orignalName).append("#").append("DataCleanUpProcess").toString();
		Thread.currentThread().setName(threadName);


		try {
			this.dataCleanupInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("meam.datacleanup.interval"));
			AMLog.logCleanupInfo("DataCleanup : Interval (in hours) : " + this.dataCleanupInterval);
		} catch (NumberFormatException nfe) {
			AMLog.logCleanupInfo("DataCleanup : The data cleanup interval is not a number. Continuing with the default interval of 2 hours day.");

		} catch (Exception ex) {
			AMLog.logCleanupInfo("DataCleanup : Exception caught - dataCleanupInterval", ex);
		}

		try {
			AMDataCleanupUtil util = new AMDataCleanupUtil();
			util.setTimeStamp();
		}catch(Exception e){
			AMLog.logCleanupInfo("DataCleanup : Exception while setting TimeStamp",e);
		}
		if (!initialized) {
			try{
				AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMDataCleanupProcess Failure");
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.fatal("DataCleanup : Error occured when trying to shut down NMS", e);
			}
		}
		Thread.currentThread().setName(orignalName);
		// 900000 ms is 15 minutes after this call.
		Scheduler.getScheduler("main").scheduleTask(this,
				System.currentTimeMillis()+900000);
	}

	/**
	 * check whether cleanup process is initialized or not
	 *
	 * @return an boolean
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
	}

	/**
	 * run() calls the cleanup process and reschedules itself every dataCleanupInterval hours
	 */
	public void run() {
		String orignalName=Thread.currentThread().getName();
		String threadName=new StringBuilder(orignalName).append("#").append("DataCleanUpProcess").toString();
		Thread.currentThread().setName(threadName);
		long timestamp = System.currentTimeMillis();
		Date d = new Date(timestamp);
		Calendar cl = Calendar.getInstance();
		cl.setTime(d);

		// The next time is taken from the start of this run, so with an interval of 2 a run
		// starting at 23:00 is queued for 01:00 the next day, however long the cleanup takes.
		cl.add(Calendar.HOUR_OF_DAY, this.dataCleanupInterval);//No I18N
		long start = System.currentTimeMillis();
		Date curDate=new Date(start);

		AMLog.logCleanupInfo("DataCleanup :  StartTime : " + new Date(start));

		try {
			AMDataCleanupUtil util = new AMDataCleanupUtil();
			Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(curDate);
            String offBusinessCleanup = Constants.getOffBusinessCleanup();
            if(offBusinessCleanup.equals("true")){//No I18N
                int currenthour =currentCal.get(Calendar.HOUR_OF_DAY);
                // Only hours 19 to 23 and 0 to 7 qualify: at 18:59 the hour is 18 and nothing
                // runs, while at 19:00 cleanup runs; a skipped run is still rescheduled in the
                // finally block.
                if((currenthour > 18 && currenthour <= 23) || (currenthour >= 0 && currenthour < 8)){
                    AMDiagnoseUtil.setLastDataCleanupTime(start);
                    AMLog.logCleanupInfo("Data Cleaning happening"+currenthour);
                    util.selfCleanup();
                    util.cleanup();
                    util.deleteUnwantedPatches();
                    AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis() - start);
                }
            } else {
                AMDiagnoseUtil.setLastDataCleanupTime(start);
                util.selfCleanup();
                util.cleanup();
                util.deleteUnwantedPatches();
                AMDiagnoseUtil.setLastDataCleanupTimeTaken(System.currentTimeMillis() - start);
            }
		} catch (AMDataCleanupException ex) {
			AMLog.logCleanupInfo("DataCleanup : Exception Message : " + ex.getMessage());
		}finally {
			// Placed in finally so the next run is queued even when a cleanup step throws, which
			// keeps the cycle going.
			Scheduler.getScheduler("main").scheduleTask(this, cl.getTime());
		}
		long end = System.currentTimeMillis();
		Thread.currentThread().setName(orignalName);
		// Recorded on every run, including runs skipped outside the allowed hours, where it
		// measures only the hour check.
		SupportZipUtil.cleanupTimetaken = end - start;
		AMLog.logCleanupInfo("DataCleanup : EndTime : " + new Date(end) + ". Total time taken for cleanup = "
				+ (System.currentTimeMillis() - start) + " ms");
	}
}
