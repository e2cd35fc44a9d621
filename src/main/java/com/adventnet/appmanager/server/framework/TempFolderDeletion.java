package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;

/**
 * Admin server: deletes the files older than a day from the web client's temp folder
 * (working/webclient/temp: exported reports, images and files fetched from the managed servers)
 * and reschedules itself a day later. The folders themselves stay.
 */
public class TempFolderDeletion implements Runnable {

    private static final long DAY = 1000L * 60 * 60 * 24;

    @Override
    public void run() {
        long limit = System.currentTimeMillis() - DAY;
        try {
            File tempDir = new File(System.getProperty("webnms.rootdir", ".") + File.separator + "webclient" + File.separator + "temp"); //No I18N
            int deleted = deleteOldFiles(tempDir, limit);
            AMLog.logCleanupInfo("TempFolderDeletion: deleted " + deleted + " files older than a day from " + tempDir.getPath());
        } catch (Exception e) {
            AMLog.logCleanupInfo("TempFolderDeletion: Exception while deleting temp files", e);
        }
        if (AMServerFramework.schedular != null) {
            AMServerFramework.schedular.scheduleTask(this, System.currentTimeMillis() + DAY);
        }
    }

    private int deleteOldFiles(File dir, long limit) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return count;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += deleteOldFiles(file, limit);
            } else if (file.lastModified() < limit && file.delete()) {
                count++;
            }
        }
        return count;
    }
}
