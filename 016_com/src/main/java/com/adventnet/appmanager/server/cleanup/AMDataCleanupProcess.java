/*
 * Starts and repeats the database data cleanup. callMain first sets the fault manager's alert
 * window size and then waits two minutes. It reads the cleanup interval from AM_GLOBALCONFIG,
 * waits one more minute, and has AMDataCleanupUtil stamp each recurring entry's next run time
 * before starting the thread. Each run puts this object back on the "main" scheduler, interval
 * hours ahead, before it cleans. It then calls selfCleanup and cleanup, only at night if
 * off-business cleanup is on, and records timings in AMDiagnoseUtil and SupportZipUtil. main
 * builds the connection pool from the arguments and creates and starts the "main" scheduler, which
 * run looks up by name.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.RunProcessInterface;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

/** Main DataCleanup Thread. */
public class AMDataCleanupProcess extends Thread implements RunProcessInterface {
	private boolean initialized = false;
	/**
	 * Hours between runs. It stays 2 when the config row is missing, its value isn't a number, or
	 * the query fails.
	 */
	private int dataCleanupInterval = 2;

	public AMDataCleanupProcess() {
	}

	/**
	 * Reads the cleanup interval, sets the next cleanup timestamps and starts
	 * the cleanup thread.
	 */
	public void callMain(String[] args) {
		// Set before the startup delays, so isInitialized returns true while callMain is still
		// waiting.
		initialized = true;
		try {
			// Blocks until EventMgr has a fault manager, because checkAlertInfo polls for it.
			checkAlertInfo();
			Thread.sleep(120000L);
			AMConnectionPool cp = AMConnectionPool.getInstance();
			String query = "select VALUE from AM_GLOBALCONFIG where NAME='meam.datacleanup.interval'";
			ResultSet set = AMConnectionPool.executeQueryStmt(query);
			try {
				// With no row, next() returns false and getString throws. The generic handler
				// below catches it, so the interval keeps its default of 2.
				set.next();
				dataCleanupInterval = Integer
						.parseInt(set.getString("VALUE"));
			} finally {
				AMConnectionPool.closeStatement(set);
			}
			AMLog.debug("DataCleanup : Interval : " + dataCleanupInterval);
		} catch (java.lang.NumberFormatException nfe) {
			AMLog
					.warning("DataCleanup : The data cleanup interval is not a number. Continuing with the default interval of 2 hours day.");
		} catch (Exception e) {
			AMLog.fatal("DataCleanup : Exception caught - dataCleanupInterval",
					e);
		}

		try {
			// A failure while stamping next-run times is only logged, and the thread is still
			// started.
			Thread.sleep(60000);
			AMDataCleanupUtil util = new AMDataCleanupUtil();
			util.setTimeStamp();
		} catch (Exception e) {
			AMLog.warning("DataCleanup : Exception while setting TimeStamp", e);
		}

		if (!initialized) {
			try {
				ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e) {
				AMLog.fatal(
						"DataCleanup : Error occured when trying to shut down NMS",
						e);
			}
		}
		// Runs run() on this thread once. Later passes come from the scheduler entry that each run
		// adds.
		start();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void shutDown() {
	}

	public void run() {
		// The next pass is queued before this one cleans, so a pass that fails still leaves a
		// successor. For example, an interval of 2 at 14:00 schedules 16:00.
		long timestamp = System.currentTimeMillis();

		Date d = new Date(timestamp);
		Calendar cl = Calendar.getInstance();
		cl.setTime(d);
		cl.add(Calendar.HOUR_OF_DAY, dataCleanupInterval);
		Scheduler.getScheduler("main").scheduleTask(this, cl.getTime());

		long start = System.currentTimeMillis();
		Date curDate = new Date(start);
		AMLog.debug("DataCleanup :  StartTime : " + (new Date(start)));
		AMDataCleanupUtil util = new AMDataCleanupUtil();
		try {
			Calendar currentCal = Calendar.getInstance();
			currentCal.setTime(curDate);
			String offBusinessCleanup = Constants.getOffBusinessCleanup();
			// With off-business cleanup set to "true", the pass only cleans when the hour is 19–23
			// or 0–7. For example, 18:40 gives hour 18 and is skipped, while 19:05 runs. Otherwise
			// every pass cleans.
			if (offBusinessCleanup.equals("true")) {
				int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
				if ((currenthour > 18 & currenthour <= 23)
						|| (currenthour >= 0 & currenthour < 8)) {
					AMDiagnoseUtil.setLastDataCleanupTime(start);
					AMLog.debug("Data Cleaning happening" + currenthour);
					// selfCleanup runs first and removes finished one-time entries, so cleanup
					// reads only pending and recurring ones.
					util.selfCleanup();
					util.cleanup();
					AMDiagnoseUtil.setLastDataCleanupTimeTaken(System
							.currentTimeMillis()
							- start);
				}
			} else {
				AMDiagnoseUtil.setLastDataCleanupTime(start);
				util.selfCleanup();
				util.cleanup();
				AMDiagnoseUtil.setLastDataCleanupTimeTaken(System
						.currentTimeMillis()
						- start);
			}
		} catch (AMDataCleanupException ex) {
			AMLog.warning("DataCleanup : Exception Message : "
					+ ex.getMessage());
		}
		long end = System.currentTimeMillis();
		// Records the elapsed time even when the pass was skipped or threw.
		SupportZipUtil.cleanupTimetaken = end - start;
		AMLog.debug("DataCleanup : EndTime : " + (new Date(end)));
	}

	private static void usage() {
		AMLog
				.debug("Usage: java com.adventnet.appmanager.server.cleanup.AMDataCleanupProcess [DataCleanup schedule long interval in Days ] [Database JDBC Url ] [ Database UserName] [Database Pasword] [DatabaseDriver]");
		AMLog
				.debug("Example: java com.adventnet.appmanager.server.archiver.AMDataCleanupProcess 1 jdbc:mysql://dbhost.example/RMEDB root   org.gjt.mm.mysql.Driver");
	}

	/**
	 * Copies AlertValue from AM_GLOBALCONFIG into the fault manager's alert window size, or 10000
	 * when no row exists. It polls every 400 ms until EventMgr returns a fault manager. A null
	 * value sets nothing. A non-numeric value is printed as an error and also sets nothing.
	 */
	private static void checkAlertInfo() {
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			String alquery = "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='AlertValue'";
			ResultSet re = AMConnectionPool.executeQueryStmt(alquery);
			try {
			if (re.next()) {
				String alertvalue = re.getString("VALUE");
				try {
					if (alertvalue != null) {
						int alertwls = Integer.parseInt(alertvalue);
						while (EventMgr.getFaultMgr() == null) {
							try {
								Thread.sleep(400);
							} catch (Exception e) {
								AMLog
										.warning(
												"DataCleanup : Exception while setting Alert value for cleaning up in DB",
												e);
							}
						}
						EventMgr.getFaultMgr().setAlertWindowSize(alertwls);
					}
				} catch (Exception ee) {
					System.out
							.println("Exception in checkAlertInfo in AMdatacleanupprocess in fault mode");
					ee.printStackTrace();
				}
			} else {
				while (EventMgr.getFaultMgr() == null) {
					Thread.sleep(400);
				}
				EventMgr.getFaultMgr().setAlertWindowSize(10000);
			}
			} finally {
				AMConnectionPool.closeStatement(re);
			}
		} catch (Exception e) {
			AMLog.warning("Exception in checkAlertInfo in AMdatacleanupprocess", e);
		}
	}

	/**
	 * Reads args[1] as the JDBC URL, args[2] as the user, args[3] as the password and args[4] as
	 * the driver. A MySQL URL forces an empty password. Any failure, such as too few arguments,
	 * logs the usage and then carries on. The "main" scheduler must exist and be started before
	 * callMain, because run schedules itself on it.
	 */
	public static void main(String[] args) {
		try {
			String url = args[1];
			if (url.indexOf("mysql") != -1) {
				args[3] = "";
			}
			
			AMConnectionPool.getNewConnectionPool(args[1], args[2], args[3],
					args[4]);
		} catch (Exception ex) {
			AMLog
					.warning("Exception caught - Datacleanup process start...");
			usage();
		}
		Scheduler sch = Scheduler.createScheduler("main");
		sch.start();
		AMDataCleanupProcess proc = new AMDataCleanupProcess();

		proc.callMain(args);

	}
}
