/*
 * Runs on the admin server and drives periodic synchronization of every managed (probe) server.
 * callMain reads two global-config flags and starts this thread. On its first pass, run clears a
 * range of parent-child mapping rows and truncates the RBM tables when those flags are unset, and
 * callMain waits for both before starting a QuickSynchThread. Each pass lists the distributed
 * servers, runs a CommJob inline for each one that the shared EnterpriseUtil status tables allow,
 * and reschedules itself on the "main" Scheduler in a finally block. Two static flags keep normal
 * and quick passes apart: each pass returns early while the other runs, and a deferred normal pass
 * retries after 10 seconds.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.customfields.CustomFieldsSynchThread;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.util.RunProcessInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This is the class containing the main periodic task that is used to
 * synchronize the data from the ManagedServers.
 *
 * */
public class AMDistributionProcess extends Thread implements RunProcessInterface {

    /**
     * Set only at the very end of callMain, whether startup succeeded or the shutdown path in the
     * catch ran; isInitialized reports it.
     */
    private boolean initialized = false;
    /**
     * True until the first normal pass gets past the quick-sync check; that pass sleeps two
     * minutes, forces the license upgrade flag and seeds the progress status table.
     */
    private boolean firstTime = true;
    /**
     * Shared with CommJob and keyed by the trimmed manager ID string. A pass writes "started"
     * before running a server's CommJob, and CommJob writes "ended" only after that server's own
     * sync succeeds.
     */
    public static HashMap serverStatus = new HashMap();
    /**
     * Becomes true either from global config in callMain or after run deletes the mapping rows;
     * callMain's wait loop depends on it.
     */
    private boolean isParentChildMapperRecreated = false;
    /**
     * Set by the normal pass while it runs; the quick pass returns without syncing while it is
     * true.
     */
    private static boolean isNormalSyncinProgress = false;
    /**
     * Set by the quick pass while it runs; the normal pass defers itself by 10 seconds while it is
     * true and skips its post-sync refresh.
     */
    private static boolean isQuickSyncinProgress = false;
    private static boolean isRBMAgentDetailsRecreated = false;

    /**
     * Checks whether the parent child mapper and RBM agent data have been
     * recreated, then starts the synchronization threads.
     *
     */
    public void callMain(String[] args) {
        try {
	    // On any other server nothing is started and only initialized is set.
	    if (EnterpriseUtil.isAdminServer()) {
                // Only the exact string "true" counts, so an absent value leaves the flag false
                // and makes run perform the deletion.
                boolean parentChildMapperrecreated = "true".equals(DBUtil.getGlobalConfigValue("PARENTCHILDMAPPPER.RECREATED"));
                if (parentChildMapperrecreated) {
                    isParentChildMapperRecreated = true;
                }
                boolean rbmdetails = "true".equals(DBUtil.getGlobalConfigValue("RBMAGENTDATA.RECREATED"));
                if (rbmdetails) {
                    isRBMAgentDetailsRecreated = true;
                }
                // start the thread
                this.start();
                // Polls every second after starting this thread, until run has recreated both data
                // sets or the config already showed them recreated. Only then can the quick pass
                // start.
                while (!isParentChildMapperRecreated || !isRBMAgentDetailsRecreated) {
                    Thread.sleep(1000);
                }
                // start() runs the quick pass once on its own thread; later passes come from the
                // Scheduler task it registers in its finally block.
                QuickSynchThread quickThread = new QuickSynchThread();
                quickThread.start();

                // IT360START
                if (EnterpriseUtil.isIt360MSPAdminServer()) {
                    AMLog.debug("Starting the SynchTask Thread");
                    // Runs only when EnterpriseUtil reports an MSP admin server; task details are
                    // populated before the manager thread is started.
                    CommunicationTaskManager asassignmentRunmanager = new CommunicationTaskManager();
                    asassignmentRunmanager.populateTaskDetails();
                    asassignmentRunmanager.start();
                    AMLog.debug("Started#########");
                }
                // IT360END
            }
        } catch (Exception ex) {
            // Any startup failure is logged and followed by a request to shut the server down; a
            // failure of that request is only logged.
            AMLog.fatal("Enterprise : Fatal Error : Got Error while distribution Process");
            ex.printStackTrace();
            try {

                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                AMLog.fatal("Enterprise : Error occured when trying to shut down Applications Manager. ", e);
                e.printStackTrace();
            }
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {
	//No actions required here
    }

    
    /**
     * IT360 - Quick Synch Implementaion
     * 
     */
    class QuickSynchThread extends Thread{
        
        /**
         * Separate from the outer firstTime, so the quick-sync table is seeded on the quick
         * thread's own first pass.
         */
        private boolean firstTime = true;
    
     QuickSynchThread() {
        AMLog.debug("[QuickSynch-Thread started]");
    }
     /**
      * 	 
      * To periodically collect data and sync between the ProbeServers and CentralDB 
      * 
      */
     public void run() {
        long st = System.currentTimeMillis();
        // Quick passes are always rescheduled 30 seconds after they finish; every branch below
        // assigns 30.
        int pollInterval = 30;
        try {
            pollInterval = 30;
            
        } catch (Exception e) {
            pollInterval = 30;
        }
        String dcMessage = "No Message";
        
        try {
            // A skipped pass still reaches the finally block, which clears the quick flag and
            // schedules the next try 30 seconds later.
            if (isNormalSyncinProgress) {
		AMLog.debug("Normal Sync is in progress so QuickSync is posponed to next schedule");
                return;
            }
            isQuickSyncinProgress = true;
            // Each entry is a Map holding at least "ID" and "SERVERNAME"; the list is also
            // published through EnterpriseUtil for other readers.
            List listOfMAS = CommDBUtil.getDistributedServers();
            EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
            int size = listOfMAS.size();
            // To add flag identifier to each MAS's status table, so that it will be used to prevent the overlapping of TimeBoundTask s
            boolean firstRound = firstTime;
            // Seeds the quick-sync table with "false" for each named server. Servers without a
            // name get no entry and therefore go through the null branch below.
            if (firstTime) { // this code should be executed only for the very first time
                firstTime = false;
                Hashtable tempTable1 = new Hashtable();
                for (int i = 0; i < size; i++) {
                
                    Map jobInfo = (Map) listOfMAS.get(i);
                    String serverName = (String) jobInfo.get("SERVERNAME");
                    if (serverName != null) {
                        tempTable1.put(serverName, "false");
                    }
                }
                EnterpriseUtil.setMasQuickSynchStatusTable(tempTable1);
            }
            /**
             * Initiate CommJob thread for every ManagedServer
             */
            for (int i = 0; i < size; i++) {
                
                Map jobInfo = (Map) listOfMAS.get(i);

                // Only in the first round does the map get "firstTime"="true"; CommJob's run()
                // itself passes false.
                if (firstRound) {
                    jobInfo.put("firstTime", firstRound + "");
                }
                String managerId = (String) jobInfo.get("ID");
                // A non-numeric ID throws outside the per-server try, which ends the whole pass in
                // the outer catch.
                int id = Integer.parseInt(managerId);

                String tempServerName = (String) jobInfo.get("SERVERNAME");
                Hashtable quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();

                try {
                    // A server syncs when it has no entry or its entry is "false". CommJob sets
                    // the entry to "true" while it runs, so a server still marked "true" is
                    // skipped.
                    if (quickSynchStatusTable.get(tempServerName) == null) {
                        serverStatus.put(managerId.trim(), "started");  //holds the status of all the distributed server's connectivity.
                        CommJob commJob = new CommJob(id, jobInfo, true);
                        // run() is called directly, so servers are synchronized one after another
                        // on this thread.
                        commJob.run();

                    } else if (quickSynchStatusTable.get(tempServerName) != null) {
                        if (quickSynchStatusTable.get(tempServerName).equals("false")) {
                            serverStatus.put(managerId.trim(), "started");  //holds the status of all the distributed server's connectivity.
                            CommJob commJob = new CommJob(id, jobInfo, true);
                            commJob.run();

                        }
                    }
                } catch (Exception e) {
                    // One server's failure is logged and the loop moves on to the next server.
                    AMLog.debug("Not able synch the Probe server " + id + " data : " + e.getMessage());
                }
            }
        }catch (Exception e) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
            e.printStackTrace();
        } finally {
            isQuickSyncinProgress = false;
            long endTime = System.currentTimeMillis();
            Date date = new Date();
            // Next quick pass is 30 s × 1000 = 30,000 ms after the time this block runs.
            date = new Date(date.getTime() + pollInterval * 1000);

            dcMessage = dcMessage + " " + "Next data collection at " + date;
            // Registers this same thread object as a Scheduler task; the scheduler calls run again
            // at that time.
            Scheduler.getScheduler("main").scheduleTask(this, date);
        }
    }    
    }   
    
    public void run() {
        long st = System.currentTimeMillis();
        // Defaults to 300 seconds; a missing or non-numeric MAS.SYNC.POLLINTERVAL also falls back
        // to 300. A value of "600" schedules the next pass ten minutes after this one ends.
        int pollInterval = 300;
        try {
            pollInterval = Integer.parseInt((String) DataCollectionDBUtil.getGlobalConfigValue("MAS.SYNC.POLLINTERVAL"));
        } catch (Exception e) {
            pollInterval = 300;
        }
        String dcMessage = "No Message";
        AMLog.debug("Enterprise : AMDistribution Process StartTime :" + new Date(st));
        // One-time cleanup; on success the global-config record stops later restarts from
        // repeating it, and the field releases callMain's wait.
        if (!isParentChildMapperRecreated) {
            try {

                String query = "delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000";
                AMLog.debug("Removing parentchildmapper entries on starting query=" + query);
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("PARENTCHILDMAPPPER.RECREATED", "true");
                isParentChildMapperRecreated = true;
                AMLog.debug("Removed Successfully");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same pattern for the RBM tables. Both are truncated before the flag is stored, so a
        // failure leaves the flag false and the truncation is retried on the next pass.
        if (!isRBMAgentDetailsRecreated) {
            try {
                AMLog.debug("Removing both RBMAgentData and RBMData");
                String query = "TRUNCATE TABLE AM_RBMDATA";
                AMConnectionPool.executeUpdateStmt(query);
                String query1 = "TRUNCATE TABLE AM_RBMAGENTDATA";
                AMConnectionPool.executeUpdateStmt(query1);
                DBUtil.insertIntoGlobalConfig("RBMAGENTDATA.RECREATED", "true");
                isRBMAgentDetailsRecreated = true;
                AMLog.debug("RBM AGENT DETAILS Removed Successfully");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Returning here still runs the finally block, which sees the quick flag set and
            // schedules this pass 10 seconds later.
            if (isQuickSyncinProgress) {
                AMLog.debug("Quick sync is in progress Normal sync will start in next 10 Seconds");
                return;
            }
            // Set before the two-minute first-run sleep, so the quick thread stands aside during
            // that wait too.
            isNormalSyncinProgress = true;
            //To check whether Synch is in progress or not

            if (firstTime) {
                //sleep for 2 min on the first run
                Thread.currentThread().sleep(2 * 60 * 1000);
            }
            List listOfMAS = CommDBUtil.getDistributedServers();
            EnterpriseUtil.setListOfManagedServerInfo(listOfMAS);
            AMLog.debug("Enterprise : List Of MAS in AMDistributionProcess " + listOfMAS);
            int size = listOfMAS.size();

            // To add flag identifier to each MAS's status table, so that it will be used to prevent the overlapping of TimeBoundTask s
            if (firstTime) { // this code should be executed only for the very first time
                // Forcing the upgrade flag on the first pass makes every server receive "ugLe" and
                // its license counts once after startup.
                EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(true);
                firstTime = false;
                // Only named servers get a "false" entry; the loop below skips servers without
                // one.
                Hashtable tempTable = new Hashtable();
                for (int i = 0; i < size; i++) {
                    Map jobInfo = (Map) listOfMAS.get(i);
                    String serverName = (String) jobInfo.get("SERVERNAME");
                    if (serverName != null) {
                        tempTable.put(serverName, "false");
                    }
                }
                EnterpriseUtil.setMasDcProgressStatusTable(tempTable);
            }

            // Update the license details if there is an update from the previous license.
            if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) {
                // Runs before the loop so the license status pushed to the servers is current when
                // each job runs.
                CommDBUtil.setLicenseStatusInMASServer();
            }

            /**
             * Initiate CommJob thread for every ManagedServer
             */
            for (int i = 0; i < size; i++) {
                Map jobInfo = (Map) listOfMAS.get(i);
                // "FALSE" or a forced upgrade tags the job with "ugLe". A server without a
                // LICENSESTATUS value makes equals throw, which ends the pass in the outer catch.
                String licenseStatus = (String) jobInfo.get("LICENSESTATUS");

                if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || licenseStatus.equals("FALSE")) {
                    jobInfo.put("ugLe", "true");
                }
                String managerId = (String) jobInfo.get("ID");
                int id = Integer.parseInt(managerId);

                String tempServerName = (String) jobInfo.get("SERVERNAME");
                Hashtable statusTable = new Hashtable();

                statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                try {
                    AMLog.debug("Enterprise : CommJob thread started for Manager ID " + id + " with jobInfo ...." + jobInfo);

                    // Unlike the quick pass, a missing entry means the server is not synced; only
                    // an entry of exactly "false" runs the job.
                    if (statusTable != null && statusTable.get(tempServerName) != null) {
                        if (statusTable.get(tempServerName).equals("false")) {//holds the status of all the distributed server's connectivity.
                            AMDistributionProcess.serverStatus.put(managerId.trim(), "started");
                            CommJob commJob = new CommJob(id, jobInfo);
                            commJob.run();
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("Not able synch the Probe server " + id + " data : " + e.getMessage());
                }
            }
            //To synchronize the downtime schedules and customfield values from admin to managed servers
            try {
                // Both syncers run inline after all servers are done and share one catch, so a
                // failure in the first skips the second.
                DowntimeScheduleSyncThread dropwnTimeScheduler =new DowntimeScheduleSyncThread();
                dropwnTimeScheduler.run();
                CustomFieldsSynchThread customFieldSyncher = new CustomFieldsSynchThread();
                customFieldSyncher.run();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared only after a full pass has offered the upgrade to every server, so later
            // passes send license data only when the flag is raised again.
            if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) {
                EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers(false);
            }
            //check if URICollector access is to be given

            int exact_monitors = CommDBUtil.getTotalMonitorCountInAdminServer();
            // A count of -1 on either side skips the check. For example, 60 monitors against an
            // allowance of 50 grants URI collector access.
            if (exact_monitors != -1) {
                int allowed_count = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
                if (allowed_count != -1 && exact_monitors > allowed_count) {
                    AMLog.debug("Enterprise : Monitors count is " + exact_monitors + " but allowed value is .. " + allowed_count);
                    EnterpriseUtil.setUriCollectorAccess(true);
                }
            }

        } catch (Exception e) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";
            e.printStackTrace();
        } finally {
            // Cleared first so that the quick-flag check below and the next quick pass see this
            // pass as finished.
            isNormalSyncinProgress = false;
            try {
                // Snapshot and root-cause refreshes run only when no quick pass is running.
                if (!isQuickSyncinProgress) {

                    EnterpriseUtil.setDeivceConfigured();
                    EnterpriseUtil.setExtDeviceTypes(); //to check set the external device type
                    EnterpriseUtil.setAvaAndHealthKeys(); //to set the availability / health keys

                    FaultUtil.applyRCAForMonitorsSnapshot();
                    FaultUtil.applyRCAForAdminMonitorGroup();
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
            long endTime = System.currentTimeMillis();

            AMLog.debug("Enterprise : DC Process Initializing EndTime :" + new Date(endTime) + " Time taken " + (endTime - st) + " ms.");
            Date date = new Date();
            // While a quick pass runs, the retry is 10 s away; otherwise it is pollInterval
            // seconds away, for example 300 × 1000 ms = five minutes.
            if (isQuickSyncinProgress) {
                date = new Date(date.getTime() + 10 * 1000);
            } else {
                date = new Date(date.getTime() + pollInterval * 1000);
            }

            dcMessage = dcMessage + " " + "Next Synch will happen at " + date;
            AMLog.debug("Enterprise : CommJob ended in " + (endTime - st) + " ms. Synch Message : " + dcMessage);

            // The same object is scheduled again on the "main" scheduler, which must already
            // exist.
            Scheduler.getScheduler("main").scheduleTask(this, date);

        }

    }

    /**
     * Standalone start: creates and starts the "main" scheduler that run uses, opens a MySQL
     * connection pool, then calls callMain.
     */
    public static void main(String a[]) throws Exception {
        Scheduler camSche = Scheduler.createScheduler("main"); //NOAMJDK
        camSche.start();
        try {
            com.adventnet.appmanager.db.AMConnectionPool.getNewConnectionPool("jdbc:mysql://db-host.example:13326/RMEDB", "root", "", "org.gjt.mm.mysql.Driver");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        AMDistributionProcess dc1 = new AMDistributionProcess();
        dc1.callMain(a);
    }
}
