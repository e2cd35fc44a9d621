/*
 * Synchronizes one managed server. run(boolean) reads the server's AM_MAS_SERVER row. If ENABLE is
 * "TRUE", it marks the server "true" in the quick-sync or the progress table held by
 * EnterpriseUtil, calls CommDBUtil.doSynchingJob with jobInfo enriched with API keys, range and
 * license data, then marks it "false" again. If that sync throws, it loads the partner server
 * whose ID differs by 10000 (PY adds, SY subtracts), builds a new job map from that row and syncs
 * it the same way. The constructors differ only in the flags they set, and those without a map
 * load one through CommDBUtil.getManagedServerDetails. AMDistributionProcess runs these jobs
 * inline and shares its static serverStatus map with them.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AbstractJob;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A TimeBoundTask that synchronizes the data of one managed server. <br>
 *
 * Using the information from the AM_MAS_SERVER table it runs the synchronizing
 * job for the server; if that fails, the paired primary/secondary server is
 * synchronized instead.
 */
public final class CommJob extends AbstractJob {
    /**
     * Managed server ID; used in the SQL lookups, the partner calculation and as the serverStatus
     * key.
     */
    int ID = -1;
    /**
     * The map passed in by the caller; run adds keys such as "MSAPIkeys", "alottedRangeForMas",
     * "ugLe" and "fetchNow" to it.
     */
    Map jobInfo = null;
    /**
     * This flag, newlyAdded and alertsOnly are forwarded unchanged to doSynchingJob for both the
     * primary and the partner sync.
     */
    boolean synchReportsTableNow = false;
    boolean newlyAdded = false;
    String alertsOnly = "false";
    boolean fetchNow = false;
    /**
     * Selects which EnterpriseUtil status table this job marks and is forwarded to doSynchingJob.
     */
    boolean quickSynch = false;

    /**
     * CommJob Constructor which accepts the resourceID of the managed server.
     *
     * @param resourceID
     *
     *
     */
    public CommJob(int resourceID) {
        // Loads the server details by ID and delegates to the two-argument constructor.
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
    }

    /**
     * CommJob Constructor which accepts the resourceID of the managed server
     * and the map which contains the managed server details.
     *
     * @param resourceID
     * @param jobInfo
     */
    public CommJob(int resourceID, Map jobInfo) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
    }
    
     /**
      * Used by the quick pass, which already holds the server's map.
      */
     public CommJob(int resourceID, Map jobInfo,boolean quickSynch) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
        this.quickSynch=quickSynch;
    }

    public CommJob(int resourceID, boolean synReportsTable) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
        synchReportsTableNow = synReportsTable;
    }

    public CommJob(int resourceID, boolean synReportsTable, boolean addedNew) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
        synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
    }

    public CommJob(int resourceID, boolean synReportsTable, boolean addedNew, String alertsOnly) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
        synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
        this.alertsOnly = alertsOnly;
    }
    
     /**
      * The flags are set after delegating, so the loaded map is the same as with the single-ID
      * constructor.
      */
     public CommJob(int resourceID, boolean synReportsTable, boolean addedNew, String alertsOnly, boolean fetchNow, boolean quickSynch) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
        synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
        this.alertsOnly = alertsOnly;
        this.quickSynch = quickSynch;
        this.fetchNow = fetchNow;
    }

    /**
     * overriding run() method which runs the synchronization for the managed
     * server.
     *
     */
    public void run() {
        // Always passes false, so "firstTime" appears in jobInfo only if the caller put it there.
        run(false);
    }

    /**
     * Runs the synchronization; when firstTime is true the job info is marked
     * as the first synchronization.
     *
     *
     */
    public void run(boolean firstTime) {
        long startTime = System.currentTimeMillis();
        boolean status = false;
        // Checked once before any database work; once run has started, a later stop request is not
        // seen.
        if (markedForStopping) {
            return;
        }
        try {
            // The numeric ID is concatenated into the query; column order here matches the
            // getString indexes below.
            String query = "select ENABLE,ALLOTED_GLOBAL_RANGE, SERVERTYPE, LICENSESTATUS, SERVERNAME,ANOMALYCOUNT,RBMCOUNT from AM_MAS_SERVER where ID=" + ID;
            AMConnectionPool.getInstance();
            java.sql.ResultSet set = AMConnectionPool.executeQueryStmt(query);
            String enableValue = "";
            String alottedRangeForMas = "";
            String serverName = null;
            String serverType = "";
            int syId = 0;
            try {
            // API keys are added before the row is read, so they are present even when no row
            // exists.
            jobInfo.put("MSAPIkeys",getAPIKeys());
            // With no row, enableValue stays "" and the job does nothing more.
            if (set.next()) {
                enableValue = set.getString(1);
                alottedRangeForMas = set.getString(2);
                serverType = set.getString(3);
                jobInfo.put("alottedRangeForMas", alottedRangeForMas);
                // A null LICENSESTATUS makes this throw, which ends the job in the outer Throwable
                // catch.
                if (set.getString(4).equals("FALSE")) {
                    jobInfo.put("ugLe", "true");
                }
                serverName = set.getString(5);
                //update license details for the first time update
                if ((firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited())) {
                    jobInfo.put("ANOMALYCOUNT", set.getString("ANOMALYCOUNT"));
                    jobInfo.put("RBMCOUNT", set.getString("RBMCOUNT"));
                }
            }
            } finally {
                // Closed in finally so the statement is released even if reading a column fails.
                AMConnectionPool.closeStatement(set);
            }

            // For example, a PY server with ID 7 pairs with 10007, and an SY server with ID 10007
            // pairs with 7. Any other type leaves syId at 0.
            if (serverType != null && serverType.equals("PY")) {
                syId = ID + 10000;
            } else if (serverType != null && serverType.equals("SY")) {
                syId = ID - 10000;
            }

            // Only the exact string "TRUE" enables syncing.
            if (enableValue.equals("TRUE")) {
                if (firstTime) {
                    jobInfo.put("firstTime", "true");
                }
                // Stored as "true" or "false" for the synching code.
                jobInfo.put("fetchNow", fetchNow + "");
                AMLog.debug("Enterprise : Comm Job in commJob class " + jobInfo);
                Hashtable statusTable = new Hashtable();
                // The new Hashtable is discarded; this reference is the shared table that
                // AMDistributionProcess also reads.
                statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                Hashtable quickSynchStatusTable = new Hashtable();
                quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                
                

                try {
                    
                    // Marking "true" before the sync makes the scheduling passes skip this server
                    // while it runs.
                    if(quickSynch){//true means quickSynch from ProbeServer
                        
                         try {
                            // Hashtable.remove throws on a null key, hence the guard. The put
                            // below is skipped for a null name for the same reason.
                            quickSynchStatusTable.remove(serverName);
                        } catch (Exception e) {
                        }
                        
                        
                        if (serverName != null) {
                            quickSynchStatusTable.put(serverName, "true");
                        }                      
                        
                    }else{//Normal Sync from ProbeServer
                         try {
                            statusTable.remove(serverName);
                        } catch (Exception e) {
                        }  

                        if (serverName != null) {
                            statusTable.put(serverName, "true");
                        }  

                    }

                    
                    System.out.println("Enterprise : Synching job for MAS started in CommJob at " + FormatUtil.formatDT(String.valueOf(startTime)) + ". More Info : " + jobInfo);
                    // The actual table synchronization; any exception from it leads to the partner
                    // attempt in the catch.
                    CommDBUtil.doSynchingJob(jobInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly,quickSynch);  // tables are synched
                    long endTime = System.currentTimeMillis();
                    System.out.println("Enterprise : Synching job for MAS ended in CommJob at " + FormatUtil.formatDT(String.valueOf(endTime)) + ". More Info : " + jobInfo);

                    // "ended" is recorded only when this server's own sync succeeds.
                    AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
                    if (serverName != null) {
                        
                        // Resetting the mark to "false" lets the next pass schedule the server
                        // again.
                        if(quickSynch){//true means quickSynch from ProbeServer
                            
                            quickSynchStatusTable.remove(serverName);
                            quickSynchStatusTable.put(serverName, "false");
                            
                        }else{
                       
                            statusTable.remove(serverName);
                            statusTable.put(serverName, "false");
                        }
                    }
                } catch (Exception e) {
                    // The failed server is unmarked before the partner is tried, so it stays
                    // eligible for the next pass.
                    if (serverName != null) {
                        
                        if(quickSynch){//true means quickSynch from ProbeServer
                            
                           quickSynchStatusTable.remove(serverName);
                           quickSynchStatusTable.put(serverName, "false");
                            
                        }else{
                            statusTable.remove(serverName);
                            statusTable.put(serverName, "false");
                        }
                    }
                    e.printStackTrace();
                    AMLog.debug("Enterprise : Synching job for MAS failed in CommJob. More Info : " + jobInfo);

                    // Looks up the partner row; for a server that is neither PY nor SY this
                    // queries ID 0.
                    query = "select * from AM_MAS_SERVER where ID=" + syId;
                    java.sql.ResultSet rs1 = AMConnectionPool.executeQueryStmt(query);
                    try {
                    // A new map is built from the partner row, so keys added to jobInfo above,
                    // such as "firstTime", are not carried over.
                    Map syJobinfo = new HashMap();
                    syJobinfo.put("MSAPIkeys", getAPIKeys());
                    if (rs1.next()) {
                        syJobinfo.put("ID", rs1.getString("ID"));
                        // From here on serverName is the partner's name, so the status marks below
                        // apply to the partner.
                        serverName = rs1.getString("SERVERNAME");
                        syJobinfo.put("SERVERNAME", rs1.getString("SERVERNAME"));
                        syJobinfo.put("HOST", rs1.getString("HOST"));
                        syJobinfo.put("PORT", rs1.getString("PORT"));
                        syJobinfo.put("ALLOTED_GLOBAL_RANGE", rs1.getString("ALLOTED_GLOBAL_RANGE"));
                        syJobinfo.put("STATE", rs1.getString("STATE"));
                        syJobinfo.put("SSLPORT", rs1.getString("SSLPORT"));
                        syJobinfo.put("SERVERTYPE", rs1.getString("SERVERTYPE"));
                        syJobinfo.put("fetchNow", fetchNow + "");

                        //to update the license details
                        if ((firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited())) {
                            syJobinfo.put("ANOMALYCOUNT", rs1.getString("ANOMALYCOUNT"));
                            syJobinfo.put("RBMCOUNT", rs1.getString("RBMCOUNT"));
                        }
                        // Update the license status if available.
                        if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs1.getString("LICENSESTATUS").equals("FALSE")) {
                            syJobinfo.put("ugLe", "true");
                        }
                        try {
                            // same method as above
                            if (quickSynch){
                                try {
                                    quickSynchStatusTable.remove(serverName);
                                } catch (Exception e1) {
                                }
                                if (serverName != null) {
                                    quickSynchStatusTable.put(serverName, "true");
                                }
                            }else{
                                try {
                                    statusTable.remove(serverName);
                                } catch (Exception e1) {
                                }
                                if (serverName != null) {
                                    statusTable.put(serverName, "true");
                                }
                            }

                            // Installs a one-entry table marking the partner "false" as the
                            // progress table through EnterpriseUtil.
                            Hashtable tempTable = new Hashtable();
                            if (serverName != null) {
                                tempTable.put(serverName, "false");
                            }
                            AMLog.debug("5 mins thread is changed for the server " + tempTable);
                            EnterpriseUtil.setMasDcProgressStatusTable(tempTable);

                            AMLog.debug("Enterprise : Synching job started for SY MAS in CommJob. More Info : " + syJobinfo);
                            CommDBUtil.doSynchingJob(syJobinfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly,quickSynch);  // tables are synched
                            AMLog.debug("Enterprise : Synching job ended for SY MAS in CommJob. More Info : " + syJobinfo);

                            // The partner's mark is reset after a successful sync.
                            if (serverName != null) {
                                if(quickSynch){//true means quickSynch from ProbeServer
                                    
                                    quickSynchStatusTable.remove(serverName);
                                    quickSynchStatusTable.put(serverName, "false");
                                    
                                }else{
                                    
                                    statusTable.remove(serverName);
                                    statusTable.put(serverName, "false");
                                }
                            }
                        } catch (Exception e1) {
                            // A failed partner sync is unmarked and logged; no further server is
                            // tried.
                            if (serverName != null) {
                                if(quickSynch){//true means quickSynch from ProbeServer
                                    
                                    quickSynchStatusTable.remove(serverName);
                                    quickSynchStatusTable.put(serverName, "false");
                                }else{
                                
                                    statusTable.remove(serverName);
                                    statusTable.put(serverName, "false");                                    
                                }
                            }
                            e1.printStackTrace();
                            AMLog.debug("Enterprise : Synching job for SY MAS failed in CommJob. More Info : " + syJobinfo);
                        }
                    }
                    } finally {
                        // Releases the partner query's statement whether or not a row was found.
                        AMConnectionPool.closeStatement(rs1);
                    }
                }
            } //if enableValue is true one

        } catch (Throwable th) {
            // Every failure ends here and is printed, so run never throws to its caller.
            th.printStackTrace();
        }

    }

    /**
     * Standalone run: performs the port check, opens a MySQL connection pool and synchronizes
     * server ID 57 once.
     */
    public static void main(String Ad[]) throws Exception {
        AMAutomaticPortChanger.checkwindows();
        com.adventnet.appmanager.db.AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:23326/AMDB", "root", "<DB_PASSWORD>", "org.gjt.mm.mysql.Driver");
        CommJob camJ = new CommJob(57);
        camJ.run();
    }

    /**
     * Returns a comma-separated list that starts with "0" followed by each SERVERID in
     * AM_MAS_SERVER_EXT. Rows 3 and 5 give "0,3,5", and no rows or a failed query give "0".
     */
    public static String getAPIKeys(){
        
        String query = null;
        ResultSet rs = null;
        StringBuffer APIKeys = new StringBuffer();
        try {
            //To get Local Host APIKeys
            APIKeys.append("0,");
            
            //To get the Probe servers' ids
            query = "select SERVERID,APIKEY from AM_MAS_SERVER_EXT";   //NO I18N
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                APIKeys.append(rs.getString("SERVERID")).append(",");   //NO I18N
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        // The list always ends with a comma, which this substring strips; "0," is always appended
        // first, so the buffer is never empty here.
        return APIKeys.substring(0,APIKeys.length()-1).toString();
    }
}
