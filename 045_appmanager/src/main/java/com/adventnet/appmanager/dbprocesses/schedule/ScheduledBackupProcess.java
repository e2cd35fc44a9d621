/*
 * Starts the "DataBaseBackup" scheduler, asks ScheduledBackupThread to queue the first scheduled
 * backup, and then queues a cleanup task at the time CustomDBUtil returns. The static initialized
 * flag becomes true only if all of these steps complete without an exception; any exception is
 * printed and leaves the flag false.
 */
package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.RunProcessInterface;

public class ScheduledBackupProcess implements RunProcessInterface {

    /**
     * Static, so every instance reports the same state.
     */
    private static boolean initialized = false;
    /**
     * Called when the process starts.
     * @param args CommandLineArgument
     */
    public void callMain(String args[]) {
        // The scheduler is created and started first because the thread class later looks it up by
        // this name.
        Scheduler sch=Scheduler.createScheduler("DataBaseBackup");                   
        sch.start();
        try {
            StartUtil.printStr("ScheduledBackupProcess initiated ..");
            ScheduledBackupThread.initiateScheduleBackup();
            long time=CustomDBUtil.getBackupCleanupTime();
            StartUtil.printStr("ScheduledBackup cleanup initiated at .."+time);
            sch.getScheduler("DataBaseBackup").scheduleTask(new ScheduledBackupCleanupThread(),time);
            initialized = true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
    }

    public static void main(String args[]) {
        ScheduledBackupProcess obj=new ScheduledBackupProcess();
        obj.callMain(args);        
    }
}
