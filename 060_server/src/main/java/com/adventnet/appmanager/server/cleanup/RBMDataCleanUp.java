package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;

/**
 * 
 * WebClient DataCleanup
 * 
 * 1. Screenshots are stored as zip files and folders inside webscripts/ScreenShots. Zip files are removed,
 * and screen shot folders older than 30 days are deleted (keeping the latest one per monitor).
 * 
 * 2. Perf_Metrics folders of each agent are cleaned.
 * 
 * 3. Files in the webscripts/test folder older than 5 days are deleted.
 * 
 */
public class RBMDataCleanUp implements Runnable{
	
	/**
	 * Set to 5 once image cleanup has started. The field is static, so it is shared by every
	 * instance in the process.
	 */
	private static int rbmImgCleanupDate = 0;
	private Scheduler cleanUpScheduler = null;
	
	public RBMDataCleanUp(){
		cleanUpScheduler = Scheduler.getScheduler("RBM_DataCleanUp");
	}
	
	@Override
	public void run() {
		
		// The steps run in this order on every pass. The reschedule after them keeps the task
		// repeating every 86400000 ms (24 h).
		cleanRBMImages();
		cleanRBMPerfData();
		cleanRBMTestScripts();
		// reschedule after one day
		cleanUpScheduler.scheduleTask(this, System.currentTimeMillis()+ 86400000L);
	}

	
	/**
	 * WebClient ScreenShot Cleanup
	 * 
	 * removes zip files from the screen shot folder
	 * 
	 * deletes the screen shot folder if its older than 30 days
	 */
	private void cleanRBMImages() {
		try{
			// image cleanup runs only once per process
			if(rbmImgCleanupDate == 5) {
				return;
			}
			// The flag is set before any work is done, so a failure below is not retried until the
			// process restarts.
			rbmImgCleanupDate = 5;
			
			/*
			 * Deletes zip files if present
			 */
			deleteZipFiles(RealBrowserUtil.SCREENSHOTS_LOCATION);
			
			/*
			 * calculate date for 30 days old.
			 * Get 30 days older images and add them to properties.
			 */
			long thirthyDaysTimeFrame = 2592000000L;
				
			//query to fetch RESOURCEID, IMAGELOCATION
			String qry = "select RESOURCEID,IMAGELOCATION from AM_SELENIUMIMAGEDATA where COLLECTIONTIME <= " +(System.currentTimeMillis()-thirthyDaysTimeFrame)+" order by COLLECTIONTIME desc";
			// The cutoff is now minus 2592000000 ms (30 x 86400000). Only rows collected at or
			// before the cutoff are read.
			AMLog.debug("Img Cleanup Query : "+qry);
			HashSet<String> resourceIds = new HashSet<String>();
			ResultSet rs = null;
			// This is keyed by location, so rows with the same IMAGELOCATION collapse into one
			// entry. A null column throws on setProperty and ends the reading, but the rows
			// already read are still processed.
			Properties imageProps = new Properties();
			LinkedHashSet<String> imageOrder = new LinkedHashSet<String>();
			try {
				rs = AMConnectionPool.executeQueryStmt(qry);
				while(rs.next()){
					/*
					 * key is imagelocation and value is resourceid
					 * */
					imageProps.setProperty(rs.getString("IMAGELOCATION"), rs.getString("RESOURCEID"));
					imageOrder.add(rs.getString("IMAGELOCATION"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			// Locations are walked in the query's COLLECTIONTIME order (newest first). That order
			// decides which location per resource is kept.
			Iterator<String> iterator = imageOrder.iterator();
			/*
			 * we might get more than one location for the same monitor. The first location
			 * seen for a resourceid is kept, the others are deleted.
			 * */
			while(iterator.hasNext()) {
				// Each entry has its own try, so one failed delete does not stop the rest.
				try{
					String imgLocation = (String) iterator.next();
					String resourceId = imageProps.getProperty(imgLocation);
					if(resourceIds.contains(resourceId)){
						deleteFolder(imgLocation);
					} else {
						resourceIds.add(resourceId);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("Exception in RBM Datacleanup cleanRBMImages. Exception= "+e.getMessage());
		}
	}
	
	/**
	 * RBM Perf Metric data file cleanup
	 * 
	 * cleans all the files from the Perf_Metrics folder of each agent
	 */
	private void cleanRBMPerfData(){
		
		// This is a relative path, resolved against the process working directory.
		String folder = "."+File.separator+"projects"+File.separator+"webscripts";
		File file = new File(folder);
		if(!file.exists()) return ;
		
		File[] subdirs = file.listFiles((FileFilter)DirectoryFileFilter.DIRECTORY);
		try {
			for(File dir : subdirs){
				// ScreenShots is skipped. Other folders are expected to hold agent folders that
				// each contain Perf_Metrics.
				if(dir.getName().equalsIgnoreCase("ScreenShots")){
					continue;
				}
				File[] agentDirs = dir.listFiles((FileFilter)DirectoryFileFilter.DIRECTORY);
				for(File agentDir : agentDirs) {
					File perfDir = new File(agentDir.getAbsolutePath()+File.separator+"Perf_Metrics");
					
					if(perfDir.exists()){
						// Empties the folder but keeps it. An IOException here ends the loop for
						// all remaining agents.
						FileUtils.cleanDirectory(perfDir);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * cleanRBMTestScripts - deletes files older than 5 days from the test folder
	 */
	private void cleanRBMTestScripts(){
		File dir = new File("."+File.separator+"projects"+File.separator+"webscripts"+File.separator+"test");
		try{
			if(dir.exists()){
				// 432000000 ms is 5 x 86400000, so anything last modified more than 5 days ago is
				// purged.
				long fiveDaysTimeFrame = 432000000L;
				long purgeTime = System.currentTimeMillis() - fiveDaysTimeFrame;
				
				File[] listFiles = dir.listFiles();
				for(File listFile : listFiles) { 
					if(listFile.lastModified() < purgeTime) { 
						// Subfolders are removed recursively too, and a failed delete does not
						// throw.
						FileUtils.deleteQuietly(listFile); 
				    }
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Deletes the given screen shot folder and its table entry.
	 * 
	 */
	private void deleteFolder(String folderLocation) {
		// Used only in the log lines. The file actually deleted is resolved by getSecureFile.
		String file = "."+File.separator+"projects"+File.separator+"webscripts"+File.separator+"ScreenShots"+File.separator+folderLocation;
		AMLog.debug("Folder to delete : "+file);
		try {
			File fileToDelete = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_SCREENSHOTS, folderLocation);
			if(fileToDelete.exists()) {
				FileUtils.deleteQuietly(fileToDelete);
				// The table row is removed only when the folder existed, so a row whose folder is
				// missing stays.
				deleteFromTable(folderLocation);
			} else {
				AMLog.debug("Folder not present : "+file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * remove from table
	 * @param folderLocation
	 */
	private void deleteFromTable(String folderLocation) {
		String qry = "delete from AM_SELENIUMIMAGEDATA where IMAGELOCATION=?";
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, folderLocation);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * To remove .zip file from screen shot folder
	 * @param folderPath : absolute folder path
	 */
	private void deleteZipFiles(String folderPath) {
		
		try {
			File f = new File(folderPath);
			FilenameFilter filter = new FilenameFilter() {
			    public boolean accept(File f, String name) {
			        // The match is case-sensitive and covers only direct children of the folder.
			        return name.endsWith(".zip");
			    }
			};
			File[] files = f.listFiles(filter);
			for(int i=0 ; i<files.length ; i++) {
				File fileToDelete = files[i];
				if(fileToDelete.exists()) {
					FileUtils.deleteQuietly(fileToDelete);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
