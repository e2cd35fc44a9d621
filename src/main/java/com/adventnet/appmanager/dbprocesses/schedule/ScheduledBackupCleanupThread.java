package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;

/**
 * Backup runs that a server stop interrupted stay EXECUTING with a time of 0, and then count as
 * running for ever (ScheduledBackupThread.isScheduleBackupRunning / isBackupNowRunning). While no
 * backup thread of this server is alive, this marks such rows FAILED. It runs on the
 * "DataBaseBackup" scheduler and schedules itself again a day later.
 */
public class ScheduledBackupCleanupThread implements Runnable {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public void run() {
        try {
            boolean backupAlive = (ScheduledBackupThread.scheduleobj != null && ScheduledBackupThread.scheduleobj.isAlive())
                    || (ScheduledBackupThread.executeNowThread != null && ScheduledBackupThread.executeNowThread.isAlive());
            if (!backupAlive) {
                int count = AMConnectionPool.executeUpdateStmt("UPDATE AM_DBBackupDetails SET STATUS='FAILED' WHERE STATUS='EXECUTING' AND TIMETAKEN=0");
                if (count > 0) {
                    AMLog.debug("ScheduledBackupCleanupThread : " + count + " interrupted backup run(s) marked FAILED");
                }
            }
        } catch (Exception e) {
            AMLog.debug("Exception occur in database backup cleanup : " + e.getMessage());
        }
        Scheduler.getScheduler("DataBaseBackup").scheduleTask(this, System.currentTimeMillis() + DAY);
    }
}
