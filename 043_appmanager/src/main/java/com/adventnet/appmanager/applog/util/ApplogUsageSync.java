/*
 * Keeps application-log usage data in step between an admin server and its managed servers, as a
 * task that reschedules itself. Each run pulls the total usage value from the admin server
 * (managed servers only), then writes this server's agent-installed and profile-configured flags
 * to AM_APPLOG_MAS_DETAILS and passes the same update to EnterpriseUtil.addUpdateQueryToFile. On
 * servers other than the admin it then calls the ApplogUsage cache-based updates, and it queues
 * the next run. The flags come from count queries through one helper that yields zero on error, so
 * a failed query reads as false.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class ApplogUsageSync implements Runnable {

	private Scheduler scheduler = null;

	public ApplogUsageSync() {
		// The scheduler is looked up by name; run() hands this same instance back to it at the end
		// of every run.
		scheduler = Scheduler.getScheduler("ApplogUsageSync");
	}

	@Override
	public void run() {
		AMLog.logApplogAgent("ApplogUsageSync" + " run() :: Starting scheduler :: " + System.currentTimeMillis());

		
		getTotalUsageFromAdminServer();

		
		updateApplogsInfo();

		
		// Admin servers skip both cache-based updates.
		if (!EnterpriseUtil.isAdminServer()) {
			ApplogUsage.updateApplogsTotalUsagefromCache();
			ApplogUsage.updateApplogsLogTypeUsageFromCache();
		}

		// 5 * 60 * 1000 = 300000 ms, so the next run is five minutes after this run finishes its
		// work, not at a fixed rate.
		long nextSchedule = System.currentTimeMillis() + (5 * 60 * 1000L);
		scheduler.scheduleTask(this, nextSchedule);
	}

	// Admin --> Managed
	public static void getTotalUsageFromAdminServer() {
		// Only a managed server with a running admin and a non-null sync key fetches; every other
		// case returns without changing anything.
		if (!EnterpriseUtil.isManagedServer()) {
			return;
		}
		if (!EnterpriseUtil.isAdminServerRunning()) {
			return;
		}

		if (Constants.getSyncKey()!=null) {
			AMLog.logApplogAgent("ApplogUtil :: getTotalUsageFromAdminServer() :: Going to fetch usage from admin");
			try {
				String requestUri = "/AppManager/json/ApmAdminServices/getApplogUsage";

				EEAPIRequest request = new EEAPIRequest();
				request.setHost(EnterpriseUtil.getAdminServerHost());
				request.setPort(Integer.parseInt(EnterpriseUtil.getAdminServerPort()));
				request.setServerId(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
				request.setSyncKey(Constants.getSyncKey());
				request.setUrl(requestUri);
				request.setMethod("POST");
				request.setFailover(true);
				request.setContentType("application/x-www-form-urlencoded");

				Multimap<String, String> formData = ArrayListMultimap.create();
				formData.put("serverId", EnterpriseUtil.getDistributedStartResourceId());
				request.setPayload(formData);

				HTTPResponse response = EnterpriseUtil.performEERequest(request);
				// -1 means no value: a non-200 response leaves it unchanged, so neither the table
				// nor the cache is touched. A reply without USAGE throws and is only logged.
				long usage = -1;
				if (response.getResponseCode() == 200) {
					JSONObject json = new JSONObject(response.getResponse());
					usage = json.getLong("USAGE");

				}
				if (usage != -1) {
					// The UPDATE has no WHERE clause, so every row of AM_APPLOG_USAGE gets the
					// value and the current time.
					String updateQuery = "UPDATE AM_APPLOG_USAGE SET USAGE=" + usage + ",UPDATETIME=" + System.currentTimeMillis();
					AMConnectionPool.executeUpdateStmt(updateQuery);
					ApplogUsage.updateTotalLogUsageCache("PROBE_USAGE", usage);
				}
			} catch (Exception ex) {
				AMLog.logApplogAgentErr("ApplogUsgaeSync :: getTotalUsageFromAdminServer() :: Error in getting Applog Usage value from admin server ", ex);
			}
		}
	}

	public static void updateApplogsInfo() {
		boolean isAppLogEnabled = getApplogenabledStatus();
		boolean isLogProfileconfigured = getLogProfileConfigured();

		// The flag is true only if a profile mapping exists and, when the stored previous status
		// is already true, a log-type profile also exists. Example: mapper count 2, previous true,
		// log-type count 0 gives false; with previous false it stays true.
		if (isLogProfileconfigured) {
			boolean previousStatus = getPreviousLogProfileStatus();
			if (previousStatus) {
				isLogProfileconfigured = getLogTypeConfigured();
			}
		}
		PreparedStatement ps = null;
		try {
			String update = "UPDATE AM_APPLOG_MAS_DETAILS SET IS_APPLOG_ENABLED=?," + "IS_APPLOG_PROFILE_CONFIGURED=? where SERVERID = ?";
			ps = AMConnectionPool.getConnection().prepareStatement(update);
			ps.setBoolean(1, isAppLogEnabled);
			ps.setBoolean(2, isLogProfileconfigured);
			// A non-numeric resource id throws here, so the row is not updated and the error is
			// logged.
			ps.setLong(3, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			ps.executeUpdate();

			// The values are passed as strings, with type names in the same order as the
			// placeholders.
			EnterpriseUtil.addUpdateQueryToFile(update, new String[] { String.valueOf(isAppLogEnabled), String.valueOf(isLogProfileconfigured), String.valueOf(EnterpriseUtil.getDistributedStartResourceId()) },
							new String[] { "boolean", "boolean", "long" });

		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error while updating Applog Usage data to sync to Admin :: ", e);
		} finally {
			// Only the statement is closed here; the connection is left to the pool.
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public static boolean getApplogenabledStatus() {
		// True when at least one installed application-log file-system agent is registered.
		return (getCountForQuery("SELECT COUNT(*) FROM am_server_subagents WHERE TYPE = 'APPLOGS_FSAGENT' AND STATE = 'INSTALLED' ") > 0);
	}

	/*
	 * Returns true if assigned else false
	 */
	public static boolean getLogProfileConfigured() {
		return (getCountForQuery("SELECT COUNT(PROFILE_ID) FROM WM_APPLOG_PROFILE_MAPPER") > 0);
	}

	/*
	 * Returns true if configured else false
	 */
	public static boolean getLogTypeConfigured() {
		return (getCountForQuery("SELECT COUNT(PROFILE_ID) FROM WM_APP_LOGTYPE_PROFILE") > 0);
	}

	/**
	 * Returns the first column of the first row; no row or any exception gives 0, which every
	 * caller reads as false.
	 */
	private static int getCountForQuery(String query) {
		try (ResultSet rs = AMConnectionPool.executeQueryStmt(query)) {
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("Error while fetching count data :: ", e);
		}
		return 0;
	}

	/*
	 * Returns Previous LogProfile Status from AM_APPLOG_MAS_DETAILS table
	 */
	public static boolean getPreviousLogProfileStatus() {
		// Reads only this server's row. No rows or an error gives false.
		String query = "SELECT IS_APPLOG_PROFILE_CONFIGURED FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID = ?";
		try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(query)) {
			// A non-numeric resource id throws here and is caught, giving false.
			ps.setLong(1, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			try (ResultSet rs = AMConnectionPool.executeQuery(ps)) {
				if (rs.next()) {
					return rs.getBoolean("IS_APPLOG_PROFILE_CONFIGURED");
				}
			}
		} catch (Exception e) {
			AMLog.debug("Error while fetching previous applog profile status :: ", e);
		}
		return false;
	}
}
