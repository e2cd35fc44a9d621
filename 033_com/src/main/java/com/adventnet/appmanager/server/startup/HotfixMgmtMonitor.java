/*
 * Runs as a timer task that registers hotfix zip packages and then triggers hotfix download and
 * upgrade checks. On a non-managed server, it reads the packages already downloaded but not yet
 * upgraded for the server, using the admin server id on an admin server. It then lists the zip
 * files in the hotfixes folder under the root directory and inserts a row for each zip not in that
 * list, with its checksum, download status COMPLETED and upgrade status STARTED. Managed servers
 * then run the download check, every server runs the upgrade check, and the duration is logged.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.HotFixMgmtUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

class HotfixMgmtMonitor extends TimerTask{

	@Override
	public void run() 
	{
		long startTime = System.currentTimeMillis();
		int pollInterval = 300;
		try
		{
			int serverID = SWMgmtUtil.getServerID();
			String runningBuildNumber = SWMgmtUtil.getRunningBuildNumber();
			if(!EnterpriseUtil.isManagedServer()) 
			{
				String homeDir = System.getProperty("webnms.rootdir");
				File srcFolder = new File(homeDir + File.separator + "hotfixes");
				String checksum = "";
				String currentFileName = "";
				if(EnterpriseUtil.isAdminServer()){
					// From here on, the admin server id is also what the upgrade check receives.
					serverID = EnterpriseUtil.getAdminServerid();
				}
				String hotfixDetailsQuery = "select PACKAGENAME from AM_HOTFIXDETAILS where SERVERID=" + serverID + " and DOWNLOADSTATUS='COMPLETED' and UPGRADESTATUS!='COMPLETED'" ;
				ArrayList<String> packageName = new ArrayList<String>();
				// If the lookup fails, no files are registered on this run, so an empty list
				// cannot cause every zip to be inserted again.
				boolean knownListLoaded = true;
				ResultSet rs1 = null;
				try{
					AMLog.info("AM_HOTFIXDETAILS select Query == "+hotfixDetailsQuery);
					rs1 = AMConnectionPool.executeQueryStmt(hotfixDetailsQuery);
					while(rs1.next())
					{
						packageName.add(rs1.getString(1));
					}
				}
				catch(SQLException e)
				{
					knownListLoaded = false;
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closeStatement(rs1);
				}

				srcFolder.list();
				String[] extension = { "zip" };
				List<File> files = null;
				// srcFolder is never null; when it is not a directory it is created, and files
				// stays null, so nothing is registered until a later run.
				if (srcFolder != null && srcFolder.isDirectory()) {
					files = (List<File>) FileUtils.listFiles(srcFolder, extension, false);
				}
				else{
					srcFolder.mkdirs();
				}
				if(files != null && knownListLoaded){
					for (File file : files) {
						currentFileName = file.getName(); 
						// Matches the exact file name, including case, against the package names
						// loaded above.
						if(!packageName.contains(currentFileName)){
							// The file is resolved through the security utility inside the
							// hotfixes folder before its checksum is computed.
							File currentFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.HOTFIXES_FOLDER,currentFileName);
							checksum = SWMgmtUtil.fileChecksum(currentFile);
							// quotes in the file name are doubled so they stay inside the SQL literal
							String hotfixDetailsQry2 = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values ('"+serverID+"','"+currentFileName.replace("'", "''")+"','COMPLETED','STARTED','"+checksum+"',0)";
							try{
								AMLog.debug("AM_HOTFIXDETAILS insert Query == "+hotfixDetailsQry2);
								// A failed insert is only printed, and the loop goes on to the
								// next file.
								AMConnectionPool.executeUpdateStmt(hotfixDetailsQry2);
							}
							catch(SQLException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			if(EnterpriseUtil.isManagedServer())
			{
				// Only managed servers run the download check; every server runs the upgrade check
				// below with the same build number and id.
				HotFixMgmtUtil.doHotfixDownloadCheck(runningBuildNumber, serverID+"");
			}
			HotFixMgmtUtil.doHotfixUpgradeCheck(runningBuildNumber, serverID+"");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Always logs the elapsed whole seconds and a next-run time 300 s from now, even after
			// a failure.
			long endTime = System.currentTimeMillis();
			Date date = new Date();
			date = new Date(date.getTime()+(pollInterval * 1000));
			String dcMessage = "Next HotfixMgmtMonitor event will happen at " + date;
			AMLog.info("HotfixMgmtMonitor Time taken " + TimeUnit.MILLISECONDS.toSeconds((endTime-startTime))+ " seconds. Message : " + dcMessage);
		}
	}


}
