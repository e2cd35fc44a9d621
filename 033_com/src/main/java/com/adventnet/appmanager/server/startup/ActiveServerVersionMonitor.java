/*
 * Runs as a timer task that does high-availability housekeeping for this server on each tick. It
 * first records the current standby role in a failover properties file, rewriting the file only
 * when it is new, empty or holds a different role. Next, depending on the role, it does up to five
 * things: pushes software details, resumes a started upgrade, restarts a non-preferred active,
 * cleans duplicate standby entries, and starts a package download or upgrade from the active
 * server's data. Last, it starts self-monitoring diagnostics at most once, guarded by a static
 * flag. Each stage prints and swallows its exceptions, so a failure never escapes the task.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class ActiveServerVersionMonitor extends TimerTask
{
    /**
     * Set to true before the diagnostics start is attempted, so a failed start is not retried on
     * later runs.
     */
    private static boolean selfMonInvoked=false;
    /**
     * Relative path, resolved against the process working directory.
     */
    private static String failOverFilePath= ".." +File.separator+ "conf" +File.separator+ "FailOver.properties";
    /**
     * Static, so the role last read from the file is shared across runs and instances.
     */
    private static boolean failOverCurrentStandby = false;

	@Override
	public void run()
	{
		long st = System.currentTimeMillis();
		// In seconds; used only to compute the "next check" time printed in the log, for example
		// now plus 300 s.
		int pollInterval = 300;
		try
		{
		    File foFile = new File(failOverFilePath);
		    FileOutputStream fos = null;
		    Properties failOverProps = new Properties();
		    boolean updateProps = false;
		    try
		    {
		    	 // A newly created file is empty, so it is always written on this run.
		    	 if(!foFile.exists())
		         {
		    		 foFile.createNewFile();
		    		 updateProps = true;
		         }
		         else
		         {
		        	 failOverProps = AMAutomaticPortChanger.loadProperties(failOverFilePath);
		        	 if (failOverProps != null && !failOverProps.isEmpty()) {
		        		 	String failOverStandyString = failOverProps.getProperty("am.failover.currentstandy","").trim();
		        		 	failOverCurrentStandby = Boolean.parseBoolean(failOverStandyString);
		        		 	// The file is rewritten only when the live role differs from the
		        		 	// stored one; for example, stored false and now standby gives true.
		        		 	updateProps = HAMgmtUtil.isCurrentStandby() != failOverCurrentStandby;
					}
		        	 else {
						updateProps = true;
					}
		         }
		    	 if (updateProps) {
		    		// Opening the stream truncates the file; store then writes back every loaded
		    		// key along with the updated role.
		    		fos = new FileOutputStream(foFile);
		    		failOverProps.setProperty("am.failover.currentstandy", HAMgmtUtil.isCurrentStandby()+"");
		    		AMLog.debug("Updating CurrentStandby entry in the properties file as ::"+HAMgmtUtil.isCurrentStandby());
		    		failOverProps.store(fos, "");
				}
		    }
		    catch (Exception ex)
			{
		    	ex.printStackTrace();
			}
		    finally {
		    	if (fos != null) {
		    		try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A standby sends its software details through the enterprise path when it is a
			// managed server, and through the HA path otherwise.
			if(HAMgmtUtil.isCurrentStandby())
			{
				if(EnterpriseUtil.isManagedServer())
				{
					SWMgmtUtil.updateSWDetailsInMas();
				}
				else
				{
					HAMgmtUtil.updateSWDetailsInStandbyServer();
				}
			}
			// Only an active server whose failover peer is alive reaches the upgrade resume and
			// the preferred-server restart.
			if(HAMgmtUtil.isFailoverServerAlive() && HAMgmtUtil.isCurrentActive())
			{
				if(!EnterpriseUtil.isManagedServer())
				{
					String versionInWebSite    = SWMgmtUtil.getCompatibleLatestVersionFromWebSite();
					String newVersion = versionInWebSite;
					String chkSum    = SWMgmtUtil.getchkSumFromWebSite();
					String newPkgname = SWMgmtUtil.getLatestPkgNameFromWebSite();
					SWMgmtUtil.getPkgLocationWebSite();
					// On this path the sync status passed to the upgrade check is fixed at
					// DISABLED.
					String synchStatus = "DISABLED";
					String serverID = SWMgmtUtil.getServerID()+"";
					String upgradeStatusQuery = "select UPGRADESTATUS, BACKUPREQUIRED from SWDetails  where SERVERID="+serverID;
					ResultSet rs = null;
					String upgradeStatus = "";
					boolean backupRequired = false;
					try
					{
						AMLog.debug("upgradeStatusQuery select Query == "+upgradeStatusQuery);
						rs = AMConnectionPool.executeQueryStmt(upgradeStatusQuery);
						// Only the first row is read; with no row, upgradeStatus stays empty and
						// no upgrade check runs.
						if(rs.next())
						{
							upgradeStatus = rs.getString(1);
							// parseBoolean gives false for null or for any text other than "true"
							// in any case.
							backupRequired = Boolean.parseBoolean(rs.getString(2));
						}
					}
					catch(SQLException e)
					{
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closeStatement(rs);
					}
					// Only an upgrade already marked STARTED in SWDetails is resumed.
					if(upgradeStatus != null && upgradeStatus.equalsIgnoreCase("STARTED"))
					{
						SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, newVersion, chkSum, newPkgname, synchStatus, serverID,backupRequired);
					}
				}
				// An active server that is configured as preferred standby, with a peer that is
				// not on a lower version, restarts so that the preferred active can take over.
				if (EnterpriseUtil.isPreferredStandby()  && !HAMgmtUtil.isPeerServerInLowerVersion() ) {
					AMLog.debug(Thread.currentThread().getStackTrace()[1].getMethodName());
					AMLog.debug("This is not preferred active server. Trying to shut down this server so that preferred active will come up and serve.");
					SWMgmtUtil.restartService();
				}			
			}
			
			//If more than one entries for standby is there in BEFailover table . Remove all stanby role entries for this specific peer server from the table and (re)start the server
			if (HAMgmtUtil.isCurrentStandby() && HAMgmtUtil.removeSBYEntries()) {
				AMLog.debug(Thread.currentThread().getStackTrace()[1].getMethodName());
				AMLog.debug("There was more than one standby entries found in BEFailover table. All stanby role entries were cleaned up now.  Trying to shut down this server so that it will re-register as standby.");
				SWMgmtUtil.restartService();
			}
			
			if(HAMgmtUtil.isCurrentStandby() && HAMgmtUtil.isDownloadRequiredForStandby())
			{
				Map<String, String> swProps = HAMgmtUtil.getActiveServerSWProps(SWMgmtUtil.getPeerServerID());
				String downloadStatus = "STARTED";
				String newVersion  = swProps.get("new_version");
				String chkSum      = swProps.get("chksum");
				String newPkgname  = swProps.get("pkgname");
				String synchStatus = swProps.get("synchStatus");
				// A missing or non-numeric server_id throws here, and the outer catch skips the
				// rest of this run.
				int server_id   = Integer.parseInt(swProps.get("server_id"));
				String webSiteLocation  = null;
				// If current standby is not completed APM registration, then its serverID will be zero and it will not download the build from active
				//So added this code to genarate temporary server ID. 
				int serverID = SWMgmtUtil.getServerID();
				// Example: with the active's server_id at 3, a managed server uses 10003 and any
				// other uses 103.
				if (serverID == 0) {
					if (EnterpriseUtil.isManagedServer()) {
						server_id += 10000;
					}
					else{
						server_id += 100;
					}
					serverID = server_id;
				}
				AMLog.debug("Going to Download  " + newPkgname +" from active server");
				// No website location is passed, because the package comes from the active server.
				SWMgmtUtil.doSWDownloadCheck(downloadStatus, newVersion, chkSum, newPkgname, webSiteLocation, synchStatus, serverID+"");
			}
			
			if(HAMgmtUtil.isCurrentStandby() && HAMgmtUtil.isUpgradeRequiredForStandby())
			{
				Map<String, String> swProps = HAMgmtUtil.getActiveServerSWProps(SWMgmtUtil.getPeerServerID());
				String upgradeStatus = "STARTED";
				String newVersion  = swProps.get("new_version");
				String chkSum      = swProps.get("chksum");
				String newPkgname  = swProps.get("pkgname");
				String synchStatus = swProps.get("synchStatus");
				// A missing flag parses as false, so no backup is requested.
				boolean backupRequired = Boolean.parseBoolean(swProps.get("backupRequired"));
				String serverID = SWMgmtUtil.getServerID()+"";
				AMLog.debug("Going to Upgrade  "+newPkgname+" in standby server server");
				SWMgmtUtil.doSWUpgradeCheck(upgradeStatus, newVersion, chkSum, newPkgname, synchStatus, serverID,backupRequired);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even after a failure; the elapsed milliseconds are cut to whole seconds, so
			// 1999 ms is logged as 1.
			long endTime = System.currentTimeMillis();
			Date date = new Date();
			date = new Date(date.getTime()+(pollInterval * 1000));
			String dcMessage = "Next Latest version check will happen at " + date;
			AMLog.debug("ActiveServerVersionMonitor Time taken " + TimeUnit.MILLISECONDS.toSeconds((endTime-st))+ " seconds. Message : " + dcMessage);
		}
		try
		{
			// The && order checks the static flag first, so once diagnostics have started, neither
			// the config lookup nor the count query runs again.
			boolean toStart = !selfMonInvoked && DBUtil.isInsertQueriesInserted && DBUtil.getGlobalConfigValueasBoolean("selfMonitoring") && isDiagnosticsEnabled();
			if (toStart)
			{
				selfMonInvoked=true;
				startAllDiagnostics();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Counts the diagnostic configs marked as managed; a query error leaves the count at 0, which
	 * reads as disabled.
	 */
	private boolean isDiagnosticsEnabled()
	{
		int enabled = 0;
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) AS ENABLED FROM AM_DIAGNOSTIC_CONF WHERE ISMANAGED='true'");
			if (rs.next())
			{
				enabled = rs.getInt("ENABLED");
			}
			AMLog.debug("ActiveServerVersionMonitor :: Self Monitoring :: "+enabled+" diagnostics enabled for current server config");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return enabled>0;
	}
	
	/**
	 * Looks up the diagnostics class and its public no-argument method by name through reflection
	 * and invokes it; each checked reflective exception is printed and not rethrown.
	 */
	private void startAllDiagnostics()
	{
		AMLog.debug("APM SELF MONITORING STARTED");
    	Class c = null;
		try {
			c = Class.forName("com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager");
		} catch (ClassNotFoundException e3) {
			e3.printStackTrace();
		}
    	Method meth = null;
		try {
			meth = c.getMethod("startAllDiagonistics");
		} catch (SecurityException e3) {
			e3.printStackTrace();
		} catch (NoSuchMethodException e3) {
			e3.printStackTrace();
		}
        try {
			meth.invoke(new Object[0]);
		} catch (IllegalArgumentException e3) {
			e3.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e3) {
			e3.printStackTrace();
		}
		AMLog.debug("APM SELF MONITORING STARTED");
	}
}
