/*
 * Repeats every five minutes to keep applog usage figures and the Try Now demo state current. A
 * non-admin server first pulls total and demo usage from the admin server, writes its own agent
 * and profile flags, flushes cached usage to the database and checks log-type limits. Admin
 * servers and the professional edition then check overall usage. Every server next updates the
 * demo: it ends the demo when an addon license exists or the user type is not "R", pushes usage,
 * and on the admin server ends the demo at the limit. An admin server queues a deactivate call to
 * all probes once the demo has ended.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.TryNowDemoManager;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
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
		scheduler = Scheduler.getScheduler("ApplogUsageSync");
	}

	@Override
	public void run() {
	    long startTime = System.currentTimeMillis();
	    try {
                // These steps run in order; an exception in any of them skips the rest, including
                // the demo update, but is caught so the task still reschedules.
                if(!EnterpriseUtil.isAdminServer()) {
				    getTotalUsageFromAdminServer();
                    updateApplogsInfo();
					ApplogUsage.updateApplogsTotalUsagefromCache();
					ApplogUsage.updateApplogsLogTypeUsageFromCache();
					ApplogUsage.syncTryNowDemoUsageToDb();
					ApplogLicenseUtil.checkLogTypeUsageAndNotify();
            }
			// A non-admin server in the professional edition runs both this block and the one
			// above.
			if (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition()) {
				ApplogLicenseUtil.checkOverallApplogUsageAndNotify();
			}
			updateTryNowDemoUsage();

		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsageSync run() :: Error in scheduler :: ", e); //No I18N
		}
		long elapsedMs = System.currentTimeMillis() - startTime;
		AMLog.logApplogAgent("ApplogUsageSync run() :: Scheduler completed in " + elapsedMs + " ms");
        // Run again in 5 minutes
        long nextSchedule = System.currentTimeMillis() + 300000L;
		// The next run is timed from the end of this one, so the real interval is five minutes
		// plus the run time.
		scheduler.scheduleTask(this, nextSchedule);
	}
	
    /**
     * Update Try Now Demo usage if active
     */
    private void updateTryNowDemoUsage() {
    	try {
			TryNowDemoManager.DemoStatus demoStatus = ApplogTryNow.getDemoStatus();
			
			// Nothing is done unless a demo exists and is active.
			if (demoStatus == null || !demoStatus.isActive()) {
				return;
			}
			
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            // A null user type also causes deactivation, because "R".equals(null) is false.
            if(fed.isApplogsAddOnPresent() || !"R".equals(fed.getUserType())) {
                ApplogTryNow.deactivateDemo();
                AMLog.logApplogAgent("ApplogUsageSync :: updateTryNowDemoUsage :: Try Now Demo deactivated since addon license was purchased or user is no longer eligible for free edition");

                // Sync the deactivation to all probes
                syncTryNowDeactivateToProbes("APPLOG");
                return;
            }

			long demoUsageInBytes;
            
			// The admin server takes usage from getTotalTryNowDemoUsageFromDb, and every other
			// server takes it from getTryNowDemoUsage.
			if (EnterpriseUtil.isAdminServer()) {
				demoUsageInBytes = ApplogUsage.getTotalTryNowDemoUsageFromDb();
			} else {
				demoUsageInBytes = ApplogUsage.getTryNowDemoUsage();
			}
            
			// Integer division truncates, and the result is used only in the log message. Example:
			// 1610612736 bytes logs as 1 GB. The constant 1073741824 fits in an int.
			long usageInGB = demoUsageInBytes / (1024 * 1024 * 1024);
			
			ApplogTryNow.updateDemoUsage(demoUsageInBytes);
			AMLog.logApplogAgent("ApplogUsageSync :: Updated Try Now demo usage: " + usageInGB + " GB (" + demoUsageInBytes + " bytes)");

			if (EnterpriseUtil.isAdminServer()) {
				// Usage in bytes is compared against the limit multiplied by the unit conversion
				// factor. Example: a limit of 5 with a factor of 1073741824 gives 5368709120, so
				// usage of that many bytes reaches 100 and ends the demo.
				double percentage = ApplogUsage.getPercentage(demoUsageInBytes, demoStatus.getUsageLimit() * demoStatus.getUnitConversionFactor(), 3);
				if (percentage >= 100) {
					TryNowDemoManager.getInstance().deactivateDemo(TryNowDemoManager.DemoModule.APPLOG);
				}
			}

			// Sync deactivation to probes once the demo has ended (status 3 or 2)
			TryNowDemoManager.DemoStatus updatedStatus = ApplogTryNow.getDemoStatus();
			// The status is read again so that a deactivation by updateDemoUsage or by the check
			// above is seen. Codes 2 and 3 mean the demo has ended. On non-admin servers the sync
			// call below does nothing.
			if (updatedStatus != null && (updatedStatus.getStatus() == 3 || 
					updatedStatus.getStatus() == 2)) {
				syncTryNowDeactivateToProbes("APPLOG");
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsageSync :: Error updating Try Now demo usage", e);
		}
	}

	/**
	 * Sync Try Now deactivation to all probes. Only done on the admin server.
	 */
	private void syncTryNowDeactivateToProbes(String moduleName) {
		// Only the admin server queues the call; on any other server this method has no effect.
		if (EnterpriseUtil.isAdminServer()) {
			try {
				APISyncTaskMeta apiSyncTaskMeta = new APISyncTaskMeta(
					null, 
					"/api/v3/trynow/deactivate?module=" + moduleName,
					"PUT",
					"all", //No I18N
					101,
					3
				);
				MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
				AMLog.logApplogAgent("ApplogUsageSync :: syncTryNowDeactivateToProbes :: Synced TryNow deactivation to all probes for module: " + moduleName);
			} catch (Exception e) {
				AMLog.logApplogAgentErr("ApplogUsageSync :: syncTryNowDeactivateToProbes :: Error syncing TryNow deactivation to probes", e);
			}
		}
	}

	public static void getTotalUsageFromAdminServer() {
		// The method runs only on a managed server, with the admin server running and a sync key
		// set; otherwise it returns without any request.
		if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning() && Constants.getSyncKey() != null) {
			AMLog.logApplogAgent("ApplogUtil :: getTotalUsageFromAdminServer() :: Going to fetch usage from admin");

			try {
				String requestUri = "/AppManager/json/ApmAdminServices/getApplogUsage"; //No I18N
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
				formData.put("serverId", EnterpriseUtil.getDistributedStartResourceId()); //No I18N
				request.setPayload(formData);
				HTTPResponse response = EnterpriseUtil.performEERequest(request);
				// -1 marks a value that was not received. A non-200 reply leaves both at -1, so
				// nothing is written. TRYNOW_USAGE is optional, but a missing USAGE makes getLong
				// throw; the catch below handles it, and no usage is stored.
				long usage = -1;
				long tryNowUsage = -1;
				
                if(response.getResponseCode() == 200){
                      JSONObject json = new JSONObject(response.getResponse());
                      usage = json.getLong("USAGE");
                      if (json.has("TRYNOW_USAGE")) {
                          tryNowUsage = json.getLong("TRYNOW_USAGE");
                      }
                }
				
				if (usage != -1L) {
					PreparedStatement updatePs = null;
					try {
					// With no WHERE clause, every AM_APPLOG_USAGE row receives the admin total.
					String updateQuery = "UPDATE AM_APPLOG_USAGE SET USAGE=?, UPDATETIME=?"; // NO I18N
						updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
						updatePs.setLong(1, usage);
						updatePs.setLong(2, System.currentTimeMillis());
						AMConnectionPool.executeUpdateStmt(updatePs);
					} finally {
						AMConnectionPool.closePreparedStatement(updatePs);
					}
                    // The cache is updated only after the database write succeeds; a failed write
                    // skips it through the catch below.
                    ApplogUsage.updateTotalLogUsageCache("PROBE_USAGE", usage);
				}
				
				// Update TryNow demo usage from server response
				if (tryNowUsage != -1L) {
					PreparedStatement tryNowPs = null;
					try {
						String updateQuery = "UPDATE AM_APPLOG_USAGE SET TRYNOW_USAGE=?"; // NO I18N
						tryNowPs = AMConnectionPool.getPreparedStatement(updateQuery);
						tryNowPs.setLong(1, tryNowUsage);
						AMConnectionPool.executeUpdateStmt(tryNowPs);
					} finally {
						AMConnectionPool.closePreparedStatement(tryNowPs);
					}
					
					ApplogUsage.updateProbeTryNowDemoUsage(tryNowUsage);
				}
			} catch (Exception ex) {
				AMLog.logApplogAgentErr("ApplogUsgaeSync :: getTotalUsageFromAdminServer() :: Error in getting Applog Usage value from admin server ", ex);
			}

		}
	}
   
	/**
	 * The profile flag is true when profile mappings exist. If the stored flag was already true,
	 * log-type profiles must exist as well. Example: mappings exist, the stored flag is true and
	 * WM_APP_LOGTYPE_PROFILE is empty, so false is written.
	 */
	public static void updateApplogsInfo() {
        boolean isAppLogEnabled =getApplogenabledStatus();
        boolean isLogProfileconfigured = getLogProfileConfigured();
        if(isLogProfileconfigured) {
            boolean previousStatus = getPreviousLogProfileStatus();
            if(previousStatus) {
                isLogProfileconfigured = getLogTypeConfigured();
            }
        }
        PreparedStatement ps = null;
       try {
        java.lang.String update = "UPDATE AM_APPLOG_MAS_DETAILS SET IS_APPLOG_ENABLED=?,IS_APPLOG_PROFILE_CONFIGURED=? where SERVERID = ?";
        ps = AMConnectionPool.getPreparedStatement(update);
        ps.setBoolean(1, isAppLogEnabled);
        ps.setBoolean(2, isLogProfileconfigured);
        // A non-numeric resource id makes parseLong throw; the catch logs the error and the row
        // stays unchanged.
        ps.setLong(3, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
        AMConnectionPool.executeUpdateStmt(ps);
        // Records the update and its values, typed boolean, boolean and long, through
        // addUpdateQueryToFile.
        EnterpriseUtil.addUpdateQueryToFile(update, new java.lang.String[]{String.valueOf(isAppLogEnabled), String.valueOf(isLogProfileconfigured), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())}, new java.lang.String[]{"boolean", "boolean", "long"});
       } catch(Exception e) {
         AMLog.logApplogAgentErr("Error while updating Applog Usage data to sync to Admin :: ",e); // NO I18N
       } finally {
           AMConnectionPool.closePreparedStatement(ps);
       }
    }
   
    public static boolean getApplogenabledStatus() {
        java.lang.String query = "SELECT COUNT(*) FROM am_server_subagents WHERE TYPE = 'APPLOGS_FSAGENT' AND STATE = 'INSTALLED' ";
        // True only when at least one APPLOGS_FSAGENT subagent is in the INSTALLED state.
        return getCountForQuery(query) > 0;
    }

    public static boolean getLogProfileConfigured() {
        java.lang.String query = "SELECT COUNT(PROFILE_ID) FROM WM_APPLOG_PROFILE_MAPPER";
        return getCountForQuery(query) > 0;
       
    }

    public static boolean getLogTypeConfigured() {
        java.lang.String query = "SELECT COUNT(PROFILE_ID) FROM WM_APP_LOGTYPE_PROFILE";
        return getCountForQuery(query) > 0;
    }

    /**
     * Returns 0 for an empty result or any failure, so every count-based check reads false when
     * its query fails.
     */
    private static int getCountForQuery(java.lang.String query) {
       try (ResultSet rs = AMConnectionPool.executeQueryStmt(query)) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (Exception e) {
                AMLog.debug("Error while fetching count data :: ", e); // NO I18N
        }
        return 0;
    }
    
    /**
     * Reads only this server's row, and returns false when it has none or the query fails.
     */
    public static boolean getPreviousLogProfileStatus(){
        boolean previousStatus = false;
        java.lang.String query = "SELECT IS_APPLOG_PROFILE_CONFIGURED FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID = ?";
        // Try-with-resources closes both the statement and the result set, even when parsing the
        // resource id throws.
        try(PreparedStatement ps = AMConnectionPool.getPreparedStatement(query)){
            ps.setLong(1, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
            try(ResultSet rs = AMConnectionPool.executeQuery(ps)){
                if (rs.next()) {
                    previousStatus = rs.getBoolean("IS_APPLOG_PROFILE_CONFIGURED");
                }
            }
        } catch (Exception e) {
                AMLog.debug("Error while fetching previous applog profile status :: ", e); // NO I18N
        }
        
        return previousStatus;
    }
}
