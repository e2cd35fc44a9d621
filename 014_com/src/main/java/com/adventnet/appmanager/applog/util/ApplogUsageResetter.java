/*
 * Runs as a self-rescheduling task that zeroes applog usage once per calendar month. Each run
 * reads the stored reset time and resets only when that time falls before the start of the current
 * month. It then schedules itself for the first instant of the next month. resetApplogUsage
 * depends on the server role: an admin server zeroes every AM_APPLOG_MAS_DETAILS row with an older
 * reset time and stops there. Any other server clears the usage cache, zeroes its own row and
 * records that update, then zeroes WM_APPLOG_LOGS_USAGE and AM_APPLOG_USAGE. Month boundaries use
 * the JVM's default time zone.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

public class ApplogUsageResetter implements Runnable {
	private Scheduler scheduler = null;
	public ApplogUsageResetter() {
		scheduler = Scheduler.getScheduler("ApplogUsageResetter");
	}
	@Override
	public void run() {
		AMLog.logApplogAgent("ApplogUsageResetter run() :: Starting scheduler :: " + System.currentTimeMillis());
				long resetTime=getLastResetTime();
				// A value of -1 means no row was found or the query failed, so no reset happens.
				// Example: a stored reset time at 1 February 00:00, read during March, is before 1
				// March 00:00, so the reset runs.
				if(resetTime !=-1 && resetNow(resetTime)) {
					resetApplogUsage();
					ApplogLicenseUtil.resetTaskScheduler();
				}
				// Rescheduling happens whether or not a reset ran. The delay is the number of
				// milliseconds left until the next month starts, added back onto the current time.
				scheduler.scheduleTask(this, System.currentTimeMillis() + getNextScheduleTime());
	}
	private boolean resetNow(long resetTime) {
		if (resetTime < getMonthStartTime(false))
			return true;

		return false;
	}
	private long getNextScheduleTime() {
		long nextScheduleTime = getMonthStartTime(true) - System.currentTimeMillis();
		return nextScheduleTime;
	}
	/**
	 * Example: on 15 March at 10:30 local time, false gives 1 March 00:00:00.000 and true gives 1
	 * April 00:00:00.000. Calendar.add rolls the year over, so December moves on to January of the
	 * next year.
	 */
	public static long getMonthStartTime(boolean nextMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		if(nextMonth) {
			cal.add(Calendar.MONTH, 1);
		}
		return cal.getTimeInMillis();
	}

	public static void resetApplogUsage() {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
        try {
			long monthStartTime = getMonthStartTime(false);
			if (EnterpriseUtil.isAdminServer()) {
				// The RESETTIME < ? condition skips rows already stamped with this month's start,
				// so a second call in the same month changes nothing.
				String query = "UPDATE AM_APPLOG_MAS_DETAILS SET USAGE=0,RESETTIME= ? WHERE RESETTIME< ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, monthStartTime);
				ps.setLong(2, monthStartTime);
				AMConnectionPool.executeUpdateStmt(ps);
				return;
			}
			ApplogUsage.resetLogUsageCache();
			String query = "UPDATE AM_APPLOG_MAS_DETAILS SET USAGE=0,RESETTIME=? WHERE SERVERID=? ";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, monthStartTime);
			ps.setLong(2, AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			AMConnectionPool.executeUpdateStmt(ps);
			// Records the same update, with both parameters as strings typed "long", through
			// addUpdateQueryToFile.
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { String.valueOf(monthStartTime), String.valueOf(EnterpriseUtil.getDistributedStartResourceId()) }, new String[] { "long", "long" });

			ps2 = AMConnectionPool.getPreparedStatement("UPDATE WM_APPLOG_LOGS_USAGE SET USAGE = 0, LAST_RESET_TIME = ?");
			ps2.setLong(1, monthStartTime);
			AMConnectionPool.executeUpdateStmt(ps2);

			query = "UPDATE AM_APPLOG_USAGE SET USAGE=0,RESETTIME=?";
			ps1 = AMConnectionPool.getPreparedStatement(query);
			ps1.setLong(1, monthStartTime);
			AMConnectionPool.executeUpdateStmt(ps1);
			AMLog.logApplogAgentInfo("ApplogUsageResetter :: resetUsageQuota() :: Successfully reset used quota ");
		} catch (Exception ex) {
			AMLog.logApplogAgentErr("ApplogUsageResetter :: resetUsageQuota() :: Failed to reset used quota ", ex);
		} finally {
			// All three statements are closed even if an exception stopped the work partway
			// through; ps1 and ps2 are still null on the admin path.
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	public static long getLastResetTime() {
		long resetTime=-1L;
		ResultSet rs = null;
		try {
			// There is no WHERE clause, so only the first row the query returns decides the reset
			// time.
			String query = "SELECT RESETTIME FROM AM_APPLOG_MAS_DETAILS";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				resetTime = rs.getLong("RESETTIME");
			}
		} catch (Exception ex) {
			AMLog.logApplogAgentErr("ApplogUsageResetter :: getLastResetTime() :: Failed to get last reset time ", ex);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resetTime;
	}
}
