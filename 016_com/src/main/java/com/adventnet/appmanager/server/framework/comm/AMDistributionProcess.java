/*
 * On an admin server, callMain starts this thread for the full periodic sync of managed servers
 * and a QuickSynchThread for quick syncs, plus a CommunicationTaskManager on an MSP admin server.
 * Each pass reads the distributed server list and runs a CommJob on the calling thread for each
 * server whose entry in a shared EnterpriseUtil status table is "false". CommJob sets that entry
 * to "true" while the sync runs and back to "false" when it finishes, so a server already being
 * synced is skipped. After the loop, a full pass refreshes device, key and RCA settings, and both
 * loops reschedule themselves on the "main" Scheduler. If startup throws, the server is shut down.
 */
package com.adventnet.appmanager.server.framework.comm;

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
 * Server process started on the admin server. This process runs at a defined
 * interval, gets the MAS servers and synchronises their data.
 */
public class AMDistributionProcess  extends Thread implements RunProcessInterface {
    /**
     * Set to true at the end of callMain even when startup failed, because the catch block does
     * not rethrow.
     */
    private boolean initialized = false;    
    /**
     * While true, run sleeps before its first pass, forces the license-upgrade flag on and builds
     * the status table with every server set to "false".
     */
    private boolean firstTime = true;
	/**
	 * Shared with CommJob and keyed by the trimmed manager ID: this class writes "started" before
	 * each CommJob, and CommJob writes "ended" only after a successful sync.
	 */
	public static HashMap serverStatus = new HashMap();
	/**
	 * Loaded from global config in callMain. While false, each run pass retries the
	 * AM_PARENTCHILDMAPPER delete until it succeeds and the flag is stored.
	 */
	private  boolean isParentChildMapperRecreated = false;
	
    /**
     * Startup steps run only on an admin server. Any exception thrown here, including one from
     * starting a thread, leads to a request to shut down the whole server.
     */
    public void callMain(String args[]) {
    	
        try {
            
        	if (EnterpriseUtil.isAdminServer()) {
        		
        		// The key must match the one written after the delete in run, with its spelling
        		// kept exactly, or the delete would repeat on every restart.
        		String isParentChildMapperRecreated = DBUtil.getGlobalConfigValue("PARENTCHILDMAPPPER.RECREATED");
				
				if("true".equals(isParentChildMapperRecreated))
					this.isParentChildMapperRecreated = true;
        		
        		// This starts the first full pass. Every later pass is scheduled by run itself
        		// through the "main" Scheduler.
        		start();
        		
        		QuickSynchThread quickSynchThread = new QuickSynchThread();
        		quickSynchThread.start();
        		
        	if (EnterpriseUtil.isIt360MSPAdminServer()) {
        		
        		AMLog.debug("Starting the SynchTask Thread");
        		// This is started only for MSP-IT360
        		CommunicationTaskManager taskManager = new CommunicationTaskManager();
        		taskManager.populateTaskDetails();
        		taskManager.start();
        		AMLog.debug("Started#########");
        	}	
        	}
        } catch (Exception ex)  {
        	AMLog.fatal("Enterprise : Fatal Error : Got Error while distribution Process");
            ex.printStackTrace();
            try {
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
            	AMLog.fatal("Enterprise : Error occured when trying to shut down Applications Manager. ",e);
                e.printStackTrace();
            }
        } 
        initialized = true;       
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void shutDown() {    	
    }
    
    
    /**
     * Mirrors the full-sync loop but builds quick-sync CommJobs and uses the quick-synch status
     * table, a fixed 30-second interval and no startup delay.
     */
    class QuickSynchThread extends Thread {
    	
    	private boolean firstTime = true;
    	
    	QuickSynchThread() {
    		AMLog.debug("[QuickSynch-Thread started]");
    	}

    	public void run() {
    		long st		 = System.currentTimeMillis();
            int pollInterval = 30;

            try {
            	pollInterval = 30;
            } catch (Exception e) {
                pollInterval = 30;
            }
            String dcMessage = "No Message";

            try {
            	List listOfMAS = CommDBUtil.getDistributedServers();
                int size = listOfMAS.size();
                // On the first pass only, every named server is marked idle ("false"). Servers
                // with a null name get no entry.
                if (firstTime) {
                	firstTime = false;
                	//Setting the status of Thread for every MAS server as false
                	Hashtable tempTable1 = new Hashtable();
                	for (int i = 0; i < size; i++) {
                		Map jobInfo = (Map) listOfMAS.get(i);
                		String serverName = (String)jobInfo.get("SERVERNAME");
                		if (serverName != null) {
                			tempTable1.put(serverName, "false");
                		}	
                	}
                	EnterpriseUtil.setMasQuickSynchStatusTable (tempTable1);
                }
                for(int i=0;i<size;i++){ 
	                Map jobInfo = (Map) listOfMAS.get(i);
	                
	                String managerId = (String)jobInfo.get("ID");
	                int id = Integer.parseInt(managerId);
	                
	                // Sync failures are logged and the remaining servers are still synched
	                String tempServerName = (String)jobInfo.get("SERVERNAME");
	                Hashtable quickSynchStatusTable = null;
	                quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
	                try{
	                	// A server with no entry, such as one added after the first pass, is also
	                	// synced, while an entry of "true" means a sync is still running and the
	                	// server is skipped.
	                	if (quickSynchStatusTable.get(tempServerName) == null) {	
	                		serverStatus.put(managerId.trim(),"started");
	                		CommJob commJob = new CommJob(id,jobInfo,true);
	                		// run executes on this thread, so servers are synced one after another
	                		// and a slow server delays those after it.
	                		commJob.run();
	                	}
	                	else if ((quickSynchStatusTable.get(tempServerName) != null) && (quickSynchStatusTable.get(tempServerName)).equals("false")) {
	                		serverStatus.put(managerId.trim(),"started");
	                		CommJob commJob = new CommJob(id, jobInfo, true);
	                		commJob.run();
	                	}
	                }
	                catch (Exception e) {
	                	AMLog.debug("Not able synch the Probe server " + id + " data : " + e.getMessage());
	                }
                }
            } catch (Exception e) {
                dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";                
                e.printStackTrace();
            } finally {
                long	endTime = System.currentTimeMillis();
                Date date = new Date();
                // The next pass is due 30 × 1000 = 30000 ms after this pass ends. Because this
                // runs in finally, the pass is rescheduled even after a failure.
                date = new Date(date.getTime() + pollInterval * 1000);
                dcMessage = dcMessage + " " + "Next data collection at " + date;
                
                Scheduler.getScheduler("main").scheduleTask(this, date);
            }
    	}    	
    }    
    
    /**
     * One full sync pass over all managed servers. It reschedules itself on the Scheduler, so this
     * method runs repeatedly.
     */
    public void run() {
        long st		 = System.currentTimeMillis();
        int pollInterval = 300;

        try {
            // The value is read in seconds on every pass. A missing or non-numeric value falls
            // back to 300; for example, "600" puts the next pass 600000 ms after this one ends.
            pollInterval = Integer.parseInt(DataCollectionDBUtil.getGlobalConfigValue("MAS.SYNC.POLLINTERVAL"));
        } catch (Exception e) {
            pollInterval = 300;
        }
        String dcMessage = "No Message";
        AMLog.debug("Enterprise : AMDistribution Process StartTime :" + new Date(st));
        if(!isParentChildMapperRecreated) {
        	// Remove the managed server relationships once, so that they are recreated
        	try {
				AMLog.debug("Removing parentchildmapper entries on starting query=delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000");
				
				String query = "delete from AM_PARENTCHILDMAPPER WHERE RELATIONSHIPID > 50000000 and RELATIONSHIPID < 150000000";
				
				AMConnectionPool.executeUpdateStmt(query);
				
				// The flag is stored after the delete succeeds, so later passes and restarts skip
				// the delete. If the delete throws, the flag stays false and the delete is tried
				// again next pass.
				DBUtil.insertIntoGlobalConfig("PARENTCHILDMAPPPER.RECREATED", "true");
				
				isParentChildMapperRecreated = true;
				
				AMLog.debug("Removed Successfully");
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        try {
        	// The first pass waits 120000 ms, two minutes, before it reads the server list.
        	if (firstTime) {
        		Thread.currentThread();
				Thread.sleep(120000);
			}
           	
        	List listOfMAS = CommDBUtil.getDistributedServers();
           	AMLog.debug("Enterprise : List Of MAS in AMDistributionProcess " + listOfMAS);
            int size = listOfMAS.size();
            if (firstTime) {
            	// Forcing this flag on for the first pass marks every server with ugLe and calls
            	// setLicenseStatusInMASServer. The flag is cleared after the loop.
            	EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers (true);
            	firstTime = false;
            	//Setting the status of Thread for every MAS server as false
            	Hashtable tempTable = new Hashtable();
            	for (int i = 0; i < size; i++) {
            		Map jobInfo = (Map) listOfMAS.get(i);
            		String serverName = (String)jobInfo.get("SERVERNAME");
            		if (serverName != null) {
            			tempTable.put(serverName, "false");
            		}	
            	}
            	// Unlike the quick-sync loop, this pass only syncs servers whose entry is "false",
            	// so a server added after this table is built is never synced by it.
            	EnterpriseUtil.setMasDcProgressStatusTable (tempTable);
            }
            //To update the datacollection execution status if the license is upgraded
            if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() ) {
            	CommDBUtil.setLicenseStatusInMASServer();
            }
            for(int i=0;i<size;i++){ 
                Map jobInfo = (Map) listOfMAS.get(i);
                
                // Everything before the inner try runs outside the per-server catch. A null
                // LICENSESTATUS or a non-numeric ID therefore ends the whole pass in the outer
                // catch.
                String licenseStatus = (String)jobInfo.get("LICENSESTATUS");
                if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || licenseStatus.equals("FALSE")) {
                	// The flag goes into the listed map itself, which is handed to CommJob and
                	// passed on to doSynchingJob.
                	jobInfo.put("ugLe", "true");
                }
               
                String managerId = (String)jobInfo.get("ID");
                int id = Integer.parseInt(managerId);
                
                // Sync failures are logged and the remaining servers are still synched
                String tempServerName = (String)jobInfo.get("SERVERNAME");
                Hashtable statusTable = new Hashtable();
                // The table is read again for each server so that entries CommJob has just reset
                // are seen.
                statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                try{
                	AMLog.debug("Enterprise : CommJob thread started for Manager ID "+ id + " with jobInfo ...." +jobInfo );
                	if (statusTable != null) {
                		 if ((statusTable.get(tempServerName) != null) && (statusTable.get(tempServerName)).equals("false")) {

                			serverStatus.put(managerId.trim(),"started");
                			CommJob commJob = new CommJob(id,jobInfo);
                			commJob.run();
                		}
                    }
               }
                catch (Exception e) {
                	AMLog.debug("Not able synch the Probe server " + id + " data : " + e.getMessage());
                }
            }

            if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()   ) {
            	// Clearing the flag here means later passes set ugLe only for servers whose
            	// LICENSESTATUS is "FALSE".
            	EnterpriseUtil.setLicenseUpgradeRequiredForManagedServers (false);
            	
            }
            
          // check UriCollector
          int  exact_monitors =  CommDBUtil.getTotalMonitorCountInAdminServer();
          // A count of -1 from either source skips the check. For example, with 60 monitors and 50
          // allowed, collector access is switched on; nothing here switches it back off.
          if (exact_monitors != -1) {
        	  int allowed_count = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
        	  if (allowed_count != -1 && exact_monitors  > allowed_count) {
        		  AMLog.debug("Enterprise : Monitors count is "+ exact_monitors +" but allowed value is .. " + allowed_count);
        		  EnterpriseUtil.setUriCollectorAccess(true);
        	  }
          }
          
                                    	
        } catch (Exception e) {
            dcMessage = "FATAL ERROR - CAUGHT THROWABLE. Will try again after sometime. ";                
            e.printStackTrace();
        } finally {
            try {
	            // These refresh steps run after every pass, whether it succeeded or failed.
	            // Throwable is caught so that the reschedule below is always reached.
	            EnterpriseUtil.setDeivceConfigured();
	            EnterpriseUtil.setExtDeviceTypes();
	            EnterpriseUtil.setAvaAndHealthKeys();
	            
            	// For RCA
            	FaultUtil.applyRCAForMonitorsSnapshot();
            	FaultUtil.applyRCAForAdminMonitorGroup();
            }
            catch (Throwable th){
            	th.printStackTrace();
            }
            long	endTime = System.currentTimeMillis();

            AMLog.debug("Enterprise : DC Process Initializing EndTime :" + new Date(endTime) + " Time taken " + (endTime-st) + " ms.");
            Date date = new Date();
            // The interval is counted from the end of the pass, so a 300-second setting with a
            // 40-second pass gives about 340 seconds between the starts of passes.
            date = new Date(date.getTime() + pollInterval * 1000);
            dcMessage = dcMessage + " " + "Next Synch will happen at " + date;
            AMLog.debug("Enterprise : CommJob ended in " + (endTime - st) + " ms. Synch Message : " + dcMessage);
            Scheduler.getScheduler("main").scheduleTask(this, date);
        }
    }
    
    /**
     * Standalone entry point: it creates and starts the "main" Scheduler that run reschedules
     * onto, opens a connection pool, then runs the startup steps.
     */
    public static void main(String[] args) throws Exception{
        Scheduler camSche = Scheduler.createScheduler("main");
        camSche.start();
        try {
			AMConnectionPool.getNewConnectionPool("jdbc:mysql://dbhost.example:13326/RMEDB","root","","org.gjt.mm.mysql.Driver");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		
        new AMDistributionProcess().callMain(args);
    }    
}
