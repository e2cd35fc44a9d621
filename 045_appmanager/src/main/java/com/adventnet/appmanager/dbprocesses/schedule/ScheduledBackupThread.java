/*
 * Runs database backups on threads, either on a schedule read from AM_ScheduleBackupDetails or on
 * demand from the web client, and records each run as a row in AM_DBBackupDetails.
 * initiateScheduleBackup computes the first run time and queues a scheduled instance on the
 * "DataBaseBackup" scheduler, which it looks up by name. After each scheduled run, run() queues
 * the same object again at CustomDBUtil's next schedule time. The static fields hold the current
 * scheduled instance and the current on-demand instance. Whether a backup is running is judged
 * from rows with STATUS EXECUTING and TIMETAKEN 0, and the live thread is checked only if that
 * query fails.
 */
package com.adventnet.appmanager.dbprocesses.schedule;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbprocesses.BackupData;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

public class ScheduledBackupThread extends java.lang.Thread {
    
    /**
     * The instance queued for scheduled runs; initiateScheduleBackup replaces it, and
     * reInitiateScheduleBackup removes it from the scheduler.
     */
    static ScheduledBackupThread scheduleobj=null; 
    /**
     * The latest on-demand thread; terminateBackupExecution sets it back to null.
     */
    static ScheduledBackupThread executeNowThread=null;
    
    /**
     * Either "GUI" or "SCHEDULE"; it is written to EXECUTIONTYPE, which is how the two is-running
     * queries tell the runs apart.
     */
    private String executedType="";
    private String backupType="";
    private String executionMethod="";
    
    private ScheduledBackupThread() {
    }       
    
    private void initBackupType(String executedType, String backupType,
            String executionMethod) {
        this.executedType = executedType;
        this.backupType   = backupType;
        this.executionMethod = executionMethod;
    }
    
    /**
     * A backup type of "all" uses the dumpDB method and any other type uses tables; isSchedule
     * selects SCHEDULE or GUI.
     */
    private ScheduledBackupThread(boolean isSchedule, String backupType){
        String executionMethod ="";
        if("all".equals(backupType)){
            executionMethod="dumpDB";
        }else{
            executionMethod = "tables";
        }
        if(!isSchedule){
            initBackupType("GUI",backupType,executionMethod);
        }else{
            initBackupType("SCHEDULE",backupType,executionMethod);
        }
    }
    
    /**
     * Runs the database backup and, for scheduled backups, schedules the next run.
     *
     */
    public void run() {
        try {
            BackupData backupData = new BackupData();
            CustomDBUtil cd = new CustomDBUtil();
            // The row is first written with the file name "Processing", status EXECUTING and time
            // 0, which is the state the is-running queries look for.
            int currentID = cd.getIncrementedID("ID", "AM_DBBackupDetails", null);
            CustomDBUtil.updateBackupProcessInDB(currentID, "Processing",
                    "EXECUTING", executedType, 0L);
            long startTime = System.currentTimeMillis();
            // BackupData receives the type and method as its arguments, and the file name and
            // status are read from it after it returns.
            backupData.initProcess(new String[] { backupType,
                    executionMethod });
            String fileName = backupData.getZipFileName();
            String backupStatus = backupData.getBackupStatus();
            // Replaces the placeholder values with the real file name, the status and the elapsed
            // milliseconds.
            CustomDBUtil.updateBackupProcessInDB(currentID, fileName, backupStatus,
                    executedType, (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            // Exceptions are only logged. A failure between the two updates leaves the row as
            // EXECUTING with a time of 0.
            AMLog.debug("Exception occur in database backup thread : "
                    + e.getMessage());
        } finally {
            // This sits in finally, so a failed scheduled backup still queues the next run;
            // on-demand threads simply end.
            if ("SCHEDULE".equals(executedType)) {
                try {
                    long nextTime = CustomDBUtil.getNextScheduleTime();
                    StartUtil.printStr("ScheduleBackupThread : Next backup scheduled at : "
                            + nextTime);
                    Scheduler.getScheduler("DataBaseBackup").scheduleTask(this, nextTime);
                } catch (Exception e) {
                    AMLog.debug("Exception occur in database backup thread : "
                            + e.getMessage());
                }
            }
        }
    }

    /**
     * max(ID) over no matching rows is SQL NULL, which getInt reads as 0, so the result is true
     * only when some scheduled row is still EXECUTING with time 0. If the query throws, the result
     * is whether scheduleobj is an alive thread.
     */
    public static boolean isScheduleBackupRunning(){
        ResultSet rs = null;
        try{
            String qry= "SELECT max(ID) as backupID from AM_DBBackupDetails where "+
            "EXECUTIONTYPE='SCHEDULE' and STATUS='EXECUTING' and TIMETAKEN=0";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                if((rs.getInt("backupID")>0)){
                    return true;
                }else{
                    return false;
                }            
            }
        }catch(Exception e){
            e.printStackTrace();
            if(scheduleobj!=null && scheduleobj.isAlive()){
                return true;
            }else{
                return false;
            }
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }
    
    /**
     * Same check as isScheduleBackupRunning for GUI rows; on a query failure it falls back to
     * whether executeNowThread is alive.
     */
    public static boolean isBackupNowRunning(){
        ResultSet rs = null;
        try{
            String qry= "SELECT max(ID) as backupID from AM_DBBackupDetails where "+
            "EXECUTIONTYPE='GUI' and STATUS='EXECUTING' and TIMETAKEN=0";
            rs = AMConnectionPool.executeQueryStmt(qry);
            if(rs.next()){
                if((rs.getInt("backupID")>0)){
                    return true;
                }else{
                    return false;
                }            
            }
        }catch(Exception e){
            e.printStackTrace();
            if(executeNowThread!=null && executeNowThread.isAlive()){
                return true;
            }else{
                return false;
            }
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }
    
    /**
     * Removes the queued instance first so that the old time does not stay queued next to the
     * newly computed one.
     */
    public static void reInitiateScheduleBackup(){
        if((scheduleobj !=null) && (Scheduler.getScheduler("DataBaseBackup").getTasks().contains(scheduleobj))){
            Scheduler.getScheduler("DataBaseBackup").removeTask(scheduleobj);
        }
        initiateScheduleBackup();
    }
    
    /**
     * The defaults (enabled, 23:00, monthly, period 1, type "all") apply when the table has no row
     * or the query fails. Only the first row is read.
     */
    public static void initiateScheduleBackup(){        
        String status = "enable";
        int hour = 23;
        String scheduleInterval = "monthly";
        int periodValue=1;
        String scheduleType="all";
        ResultSet rs=null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT STATUS,SCHEDULETYPE,SCHEDULEHOUR,SCHEDULEINTERVAL,PERIODVALUE from AM_ScheduleBackupDetails");
 
            if (rs.next()) {
                status = rs.getString("STATUS");
                scheduleType = rs.getString("SCHEDULETYPE");
                hour = rs.getInt("SCHEDULEHOUR");
                scheduleInterval = rs.getString("SCHEDULEINTERVAL");
                periodValue = rs.getInt("PERIODVALUE");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }       
        if("enable".equals(status)){
            Calendar cal = Calendar.getInstance();
            // For monthly, periodValue is the day of the month. The date moves to the next month
            // when that day has passed, or when it is today and the hour has passed, or when it is
            // this hour and the minute is past 0. Example: period 1, hour 23, now the 15th at
            // 10:00; 15 > 1, so the result is 23:00 on the 1st of next month. At 22:30 on the 1st
            // the run stays at 23:00 today.
            if ("monthly".equals(scheduleInterval)) {
                if ((cal.get(Calendar.DAY_OF_MONTH) > periodValue)
                        || (cal.get(Calendar.DAY_OF_MONTH) == periodValue
                        && (cal.get(Calendar.HOUR_OF_DAY) > hour
                        || cal.get(Calendar.HOUR_OF_DAY) == hour
                        && cal.get(Calendar.MINUTE) > 0))) {
                    cal.add(Calendar.MONTH, 1);
                }
                cal.set(Calendar.DAY_OF_MONTH, periodValue);
            } else {
                // For any other interval, periodValue is compared with Calendar.DAY_OF_WEEK, where
                // 1 is Sunday and 7 is Saturday, and the date moves one week ahead by the same
                // rule.
                if ((cal.get(Calendar.DAY_OF_WEEK) > periodValue)
                        || (cal.get(Calendar.DAY_OF_WEEK) == periodValue
                        && (cal.get(Calendar.HOUR_OF_DAY) > hour
                        || cal.get(Calendar.HOUR_OF_DAY) == hour
                        && cal.get(Calendar.MINUTE) > 0))) {
                    cal.add(Calendar.WEEK_OF_MONTH, 1);
                }
                cal.set(Calendar.DAY_OF_WEEK, periodValue);
            }
            // Only hour and minute are set; seconds and milliseconds keep their current values.
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, 0);
            // A new instance is created on each call and replaces scheduleobj.
            scheduleobj = new ScheduledBackupThread(true,scheduleType);
            scheduleobj.setName("ScheduleDBBackupThread-"+new java.util.Date(System.currentTimeMillis()).toString());
            StartUtil.printStr("Scheduled Backup :: Scheduled at::::"+cal.getTime());
            Scheduler.getScheduler("DataBaseBackup").scheduleTask(scheduleobj,cal.getTimeInMillis());
        }
    }

    /**
     * Synchronized so that concurrent calls cannot each start an on-demand thread. The result is
     * "Executing" while a scheduled backup runs, otherwise "Started", including when an on-demand
     * backup is already running and no new thread starts.
     */
    public static synchronized String executeBackupFromWebClient(String backupType){
        String response="Started";
        if(isScheduleBackupRunning()){
            response="Executing";
        }else if(!isBackupNowRunning() && (executeNowThread == null || !executeNowThread.isAlive())){            
            executeNowThread = new ScheduledBackupThread(false,backupType);
            executeNowThread.setName("ExecuteBackupThread-"+new java.util.Date(System.currentTimeMillis()).toString());            
            executeNowThread.start();
        }
        return response;
    }
    
    /**
     * Returns "NotRunning" when no GUI row is executing or no thread is held, "success" after the
     * interrupt and update, and "Failed. " plus the message on an exception.
     */
    public static String terminateBackupExecution(){
        String response="NotRunning";
        String updateQuery = "UPDATE AM_DBBackupDetails SET STATUS='TERMINATED' WHERE EXECUTIONTYPE = 'GUI' and STATUS = 'EXECUTING'";
        if(isBackupNowRunning()){
            try{
                if(executeNowThread != null ){
                    executeNowThread.interrupt();
                    // Marking every executing GUI row TERMINATED makes isBackupNowRunning stop
                    // reporting it.
                    AMConnectionPool.executeUpdateStmt(updateQuery);               
                    executeNowThread=null;
                    response="success";
                }
            }catch(Exception e){
                e.printStackTrace();
                response="Failed. "+e.getMessage();
            }
        }
        return response;
    }
    
    public static boolean getCurrentBackupNowStatus(){
        return isBackupNowRunning();
    }
}
