/*
 * Registers quick-fix package files for this server and triggers their deployment on a timer. run
 * scans the quickfixes folder under the webnms.rootdir directory for .ppm files whose names
 * contain quick_fix, passes each to validateAndInsertQPMDetails with the set of QPMs already in
 * progress, and starts deployment when the am.qpm.auto.restart global config is true. On a managed
 * server whose admin server is running it also downloads pending QPMs, logs each outcome and may
 * start deployment again. Exceptions are logged rather than thrown.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class QuickFixTimerTask extends TimerTask {
    @Override
    public void run() {
        String webnmsDir = System.getProperty("webnms.rootdir");
        File quickFixFolder = new File(webnmsDir + File.separator + "quickfixes");
        int serverID = SWMgmtUtil.getServerID();
        String autoRestartKey = "am.qpm.auto.restart";

        if (serverID == 101 && !EnterpriseUtil.isManagedServer() && !HAMgmtUtil.isCurrentStandby()) {
            SWMgmtUtil.insertServeridIP(2, "SY", null);
        }
        
        try {
        	if(quickFixFolder.exists() && quickFixFolder.isDirectory()) {
        	
        		// listFiles returns null when the folder cannot be listed, which is why the result
        		// is null-checked below.
        		File[] qpmFiles = quickFixFolder.listFiles( file -> file.getName().endsWith(".ppm") && file.getName().contains("quick_fix"));

        		if(qpmFiles != null) {
        			Set<String> toBeInstalledQPM = QPMDetailsUtil.getInProgressQPM(serverID);
        			for(File qpmFile : qpmFiles) {
        				validateAndInsertQPMDetails(qpmFile, serverID, false, toBeInstalledQPM);
        			}

        			if(DBUtil.getGlobalConfigValueasBoolean(autoRestartKey)) {
        				QPMDetailsUtil.initiateQPMDeployment(serverID);
        			}
        		}
        	}
            
            if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
                Set<String> downloadPendingQPM = QPMDetailsUtil.getDownloadPendingQPM(serverID);
                if (downloadPendingQPM.size() > 0) {
                    Map<String, Boolean> downloadedQPM = QPMDetailsUtil.downloadEachQPM(downloadPendingQPM, serverID);
                    for (Map.Entry<String, Boolean> entry : downloadedQPM.entrySet()) {
                        if(entry.getValue()) {
                            AMLog.logQuickFixInfo("QuickFixTimerTask :: run() : Quick fix file "+entry.getKey() + " is downloaded successfully at " + new Date());
                        } else {
                            AMLog.logQuickFixInfo("QuickFixTimerTask :: run() : Quick fix file "+entry.getKey() + " is not downloaded successfully at " + new Date());
                        }
                    }
                    if(DBUtil.getGlobalConfigValueasBoolean(autoRestartKey)) {
                        QPMDetailsUtil.initiateQPMDeployment(serverID);
                    }
                }
            }
        } catch (Exception e) {
            // Catching here matters: an exception escaping run would cancel the java.util.Timer
            // that schedules this task.
            AMLog.logQuickFixErr("QuickFixTimerTask :: run() : Exception while running timer task for the quickfixes folder : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * A file is recorded only if it has no applied time, still exists and is not already in
     * toBeInstalledQPM, so files in the in-progress set are skipped on each run;
     * isApplyOnlyOnAdminServer is passed through unchanged.
     */
    public static void validateAndInsertQPMDetails (File qpmFile, int serverID, boolean isApplyOnlyOnAdminServer, Set<String> toBeInstalledQPM) {
    	String fileName = qpmFile.getName();
    	long qpmAppliedTime = QPMDetailsUtil.hasQPMApplied(qpmFile.getName(), serverID, null);
    	if(qpmAppliedTime > 0L) {
    		// The file is deleted while the log message is built, so the delete call has to be
    		// kept if this log line is reworded or removed.
    		AMLog.logQuickFixInfo("QuickFixTimerTask :: validateAndInsertQPMDetails() : The QPM "+fileName+" is already applied on the server at "+new Date(qpmAppliedTime)+". Hence deleting the file " + qpmFile.delete());
    	} else if(qpmFile.exists() && !toBeInstalledQPM.contains(fileName)){
    		QPMDetailsUtil.insertAdminQPMDetails(serverID, fileName, isApplyOnlyOnAdminServer);
    		AMLog.logQuickFixInfo("QuickFixTimerTask :: validateAndInsertQPMDetails() : Quick fix file "+fileName+" is found at "+new Date());
    	}
    }
}
