package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.WPAUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Removes the files of web page analyzer monitors that no longer exist: every folder under
 * wpa/Resources is named by the resource id of its monitor, and a folder whose id is not in
 * AM_ManagedObject is deleted. Runs at start and then once a day on the WPA_DataCleanUp scheduler.
 */
public class WPADataCleanUp implements Runnable {

    private static final long DAY = 1000L * 60 * 60 * 24;

    @Override
    public void run() {
        try {
            File resourcesDir = new File(AMSecurityUtil.AMFolders.WPA_FILE_PATH.getCanonicalPath());
            File[] folders = resourcesDir.listFiles();
            int deleted = 0;
            if (folders != null) {
                for (File folder : folders) {
                    if (!folder.isDirectory()) {
                        continue;
                    }
                    long resourceId;
                    try {
                        resourceId = Long.parseLong(folder.getName());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (!monitorExists(resourceId) && WPAUtil.deleteFolder(AMSecurityUtil.AMFolders.WPA_FILE_PATH, folder.getName())) {
                        deleted++;
                    }
                }
            }
            AMLog.logCleanupInfo("WPADataCleanUp: deleted " + deleted + " folders of deleted monitors");
        } catch (Exception e) {
            AMLog.logCleanupInfo("WPADataCleanUp: Exception while cleaning up WPA data", e);
        }
        Scheduler scheduler = Scheduler.getScheduler("WPA_DataCleanUp");
        if (scheduler != null) {
            scheduler.scheduleTask(this, System.currentTimeMillis() + DAY);
        }
    }

    private boolean monitorExists(long resourceId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCEID=?"); //No I18N
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            // When the check fails the folder is kept.
            return true;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
