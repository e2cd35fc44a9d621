package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Admin server: deletes the SQL files older than a week from pgsql/mas_sql (the updates the
 * managed servers sent during synchronisation, written by AAMSynchRP) and reschedules itself a
 * week later.
 */
public class MasSQLFilesDeletion implements Runnable {

    /** One week in milliseconds. */
    private static final long WEEK = 1000L * 60 * 60 * 24 * 7;

    @Override
    public void run() {
        int deleted = 0;
        long limit = System.currentTimeMillis() - WEEK;
        try {
            File dir = new File("pgsql" + File.separator + "mas_sql"); //No I18N
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".sql") && file.lastModified() < limit && file.delete()) {
                        deleted++;
                    }
                }
            }
            AMLog.logCleanupInfo("MasSQLFilesDeletion: deleted " + deleted + " mas_sql files older than a week");
        } catch (Exception e) {
            AMLog.logCleanupInfo("MasSQLFilesDeletion: Exception while deleting mas_sql files", e);
        }
        if (AMServerFramework.schedular != null) {
            long next = System.currentTimeMillis() + WEEK;
            AMServerFramework.schedular.scheduleTask(this, next);
            DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
            AMLog.logCleanupInfo("MasSQLFilesDeletion: Next mas_sql files deletion schedule at " + simple.format(new Date(next)));
        }
    }
}
