/*
 * Runs on a timer to scan the quickfixes folder under webnms.rootdir for QPM files and record new
 * ones for this server. On a managed server, it then fetches pending packages while the admin
 * server is up. Files already applied are deleted, and in-progress ones are skipped.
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
        File quickFixFolder = new File(webnmsDir+File.separator+"quickfixes");
        int serverID = SWMgmtUtil.getServerID();
        if (serverID == 101 && !EnterpriseUtil.isManagedServer() && !HAMgmtUtil.isCurrentStandby()) {
            SWMgmtUtil.insertServeridIP(2, "SY", null);
        }
        try {
            if (quickFixFolder.exists() && quickFixFolder.isDirectory()) {
                //get the quick fix ppm files from the folder.
                File[] qpmFiles = quickFixFolder.listFiles(file -> file.getName().endsWith(".ppm") && file.getName().contains("quick_fix"));
                // listFiles returns null on an I/O error, so this check guards the loop; an empty
                // array simply skips it.
                if (qpmFiles != null) {
                    Set<String> toBeInstalledQPM = QPMDetailsUtil.getInProgressQPM(serverID);
                    for (File qpmFile : qpmFiles) {
                        String fileName = qpmFile.getName();
                        long qpmAppliedTime = QPMDetailsUtil.hasQPMApplied(qpmFile.getName(), serverID, null);
                        // A positive time means the QPM is already applied; delete() runs inside
                        // the message concatenation, so the log shows whether removal succeeded.
                        if(qpmAppliedTime > 0) {
                            AMLog.logQuickFixInfo("The QPM "+fileName+" is already applied on the server at "+new Date(qpmAppliedTime)+". Hence deleting the file "+qpmFile.delete());
                        } else if(qpmFile.exists()) {
                            if(toBeInstalledQPM.contains(fileName)) {
                                continue;
                            } else {
                                // Reached only for files missing from the in-progress set, so a
                                // file already listed there is not inserted again.
                                QPMDetailsUtil.insertAdminQPMDetails(serverID, fileName, false);
                                AMLog.logQuickFixInfo("Quick fix file "+fileName+" is found at "+new Date());
                            }

                        }
                    }
                }
            }
            if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
                //check if you are managed server and also check if admin server is up, then download the quick fixes
                Set<String> downloadPendingQPM = QPMDetailsUtil.getDownloadPendingQPM(serverID);
                if (downloadPendingQPM.size() > 0) {
                    // Maps each file name to whether its download succeeded; both outcomes are
                    // only logged here, not retried.
                    Map<String, Boolean> downloadedQPM = QPMDetailsUtil.downloadEachQPM(downloadPendingQPM, serverID);
                    for (Map.Entry<String, Boolean> entry : downloadedQPM.entrySet()) {
                        if(entry.getValue()) {
                            AMLog.logQuickFixInfo("Quick fix file "+entry.getKey()+" is downloaded successfully at "+new Date());
                        } else {
                            AMLog.logQuickFixInfo("Quick fix file "+entry.getKey()+" is not downloaded successfully at "+new Date());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catching everything keeps the exception inside run(), since one escaping a
            // java.util.Timer task would stop that timer's thread and cancel later runs.
            AMLog.logQuickFixErr("QuickFixTimerTask :: run() :: Exception while running timer task for the quickfixes folder : "+e.getMessage());
            e.printStackTrace();
        }
    }
}
