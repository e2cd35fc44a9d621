/*
 * Runs one synchronisation pass for a managed server, given by its resource ID, and looks up API
 * keys stored for managed servers. run reads the server's row from AM_MAS_SERVER, copies its
 * enable flag, license state, counts and alert fields into the jobInfo map, and hands that map to
 * CommDBUtil.doSynchingJob. If that call throws, run builds a new map from the paired
 * primary/secondary row and tries once more. Around each attempt it marks the server name "true"
 * (busy) or "false" in one of two shared EnterpriseUtil status tables, and for quick, fetch-now
 * and newly-added runs it records "ended" in AMDistributionProcess.serverStatus so other code can
 * see the run finished. For the run, the thread name is tagged with the server name, mode and
 * start time, then cut back afterwards.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AbstractJob;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sync job for one managed server; the constructor flags choose the mode: quickSynch, fetchNow, or
 * neither for a normal sync.
 */
public final class CommJob extends AbstractJob {

    /**
     * Resource ID of the managed server, used in the AM_MAS_SERVER queries and as the key in
     * AMDistributionProcess.serverStatus.
     */
    int ID = -1;
    /**
     * Server details handed to doSynchingJob; run adds keys to this same map and never removes
     * them, so a second run on one job still sees keys such as "firstTime" or "ugLe" set earlier.
     */
    Map jobInfo = null;
    boolean synchReportsTableNow = false;
    boolean newlyAdded = false;
    /**
     * Kept as a string and passed unchanged to doSynchingJob.
     */
    String alertsOnly = "false";
    boolean fetchNow = false;
    boolean quickSynch = false;

    /**
     * Each constant is both an AM_MAS_SERVER column name and the jobInfo key its value is stored
     * under.
     */
    public static final String CHECKBOX = "CHECKBOX";
    public static final String LASTMAILSENT = "LASTMAILSENT";
    public static final String SERVERSTATUS = "SERVERSTATUS";

    /**
     * Loads the details through CommDBUtil at construction time, so the map reflects the database
     * as it was then, not when run starts.
     */
    public CommJob(int resourceID) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
    }

    public CommJob(int resourceID, Map jobInfo) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
    }

    /**
     * Uses the caller's map as given, with no database lookup.
     */
    public CommJob(int resourceID, Map jobInfo, boolean quickSynch) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
        this.quickSynch = quickSynch;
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
     * Both fetchNow and quickSynch may be true; run checks fetchNow first when naming the thread,
     * but quickSynch first when choosing a status table.
     */
    public CommJob(int resourceID, boolean synReportsTable, boolean addedNew, String alertsOnly, boolean fetchNow, boolean quickSynch) {
        this(resourceID, CommDBUtil.getManagedServerDetails(resourceID));
        synchReportsTableNow = synReportsTable;
        newlyAdded = addedNew;
        this.alertsOnly = alertsOnly;
        this.quickSynch = quickSynch;
        this.fetchNow = fetchNow;
    }

    public void run() {
        run(false);
    }

    /**
     * When firstTime is true, stale entries for the server are reset in both status tables before
     * the run, and the anomaly and RBM counts are always copied.
     */
    public void run(boolean firstTime) {
        long startTime = System.currentTimeMillis();
        jobInfo.put("threadStartTime", startTime);
        boolean status = false;
        Integer allottedGlobalRangeForMas = null;
	    Integer serverID = null;
        // Returns before the try, so the finally block below does not run and no status table or
        // serverStatus entry changes.
        if (markedForStopping) {
            return;
        }

        String serverName = null;

        try {
            if (quickSynch == false && fetchNow == false) {
                AMLog.logSyncDebug("CommJob : Normal synch thread started for Manager ID " + jobInfo.get("ID"));
            }
            String query = "select ENABLE,ALLOTED_GLOBAL_RANGE, SERVERTYPE, LICENSESTATUS, SERVERNAME,ANOMALYCOUNT,RBMCOUNT,SERVERSTATUS,LASTMAILSENT,CHECKBOX,ACTIONID from AM_MAS_SERVER where ID=" + ID;
            ResultSet set = null;
            String enableValue = "";
            String alottedRangeForMas = "";
            String serverType = "";
            int syId = 0;

            // The range in the map picks the managed server index, whose key goes under
            // "MSAPIkeys"; a missing or non-numeric range throws here, and the outer catch then
            // skips both sync attempts.
            allottedGlobalRangeForMas = Integer.parseInt((String) jobInfo.get("ALLOTED_GLOBAL_RANGE"));
			serverID=EnterpriseUtil.getManagedServerIndex(allottedGlobalRangeForMas);
			jobInfo.put("MSAPIkeys", getAPIKey(serverID));

            try {
                set = AMConnectionPool.executeQueryStmt(query);
                // Only the first row is read; with no row, enableValue stays "" and no sync is
                // attempted below.
                if (set.next()) {
                    enableValue = set.getString(1);
                    alottedRangeForMas = String.valueOf(set.getLong(2));
                    serverType = set.getString(3);
                    jobInfo.put("alottedRangeForMas", alottedRangeForMas);
                    // now its time to decide if it is License upgrade or expiry reached.
                    if (set.getString(4).equals("FALSE")) {
                        jobInfo.put("ugLe", "true");
                        if (EnterpriseUtil.getIsLicenseExtended()) {
                            jobInfo.put("isLicenseExtended", "true");
                        }
                    }
                    serverName = set.getString(5);
                    // Counts are refreshed only on the first run or when a license upgrade or
                    // admin server edit is pending; otherwise the map keeps its earlier values.
                    if (firstTime == true || (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) || (EnterpriseUtil.isAdminServerEdited())) {
						jobInfo.put("ANOMALYCOUNT", set.getString("ANOMALYCOUNT"));
						jobInfo.put("RBMCOUNT", set.getString("RBMCOUNT"));
                    }
                    jobInfo.put(CommJob.CHECKBOX, set.getString(CommJob.CHECKBOX));
                    jobInfo.put(CommJob.LASTMAILSENT, set.getString(CommJob.LASTMAILSENT));
                    jobInfo.put(CommJob.SERVERSTATUS, set.getString(CommJob.SERVERSTATUS));
					jobInfo.put("ACTIONID", set.getInt("ACTIONID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set);
            }
            // the paired primary/secondary server lies 10000 IDs away
            if (serverType != null && serverType.equals("PY")) {
                // Example: ID 57 of type "PY" gives syId 10057, and ID 10057 of type "SY" gives
                // 57; any other type leaves syId at 0.
                syId = ID + 10000;
            } else if (serverType != null && serverType.equals("SY")) {
                syId = ID - 10000;
            }

            if (fetchNow == true) {
                // Gives a name like "<thread>#<server>#FetchNow#<date>"; the part before the first
                // "#" is restored after the sync attempts.
                String threadName = Thread.currentThread().getName() + "#" + serverName + "#" + "FetchNow" + "#" + new Date(startTime);
                Thread.currentThread().setName(threadName);
            } else if (quickSynch == true) {
                String threadName = Thread.currentThread().getName() + "#" + serverName + "#" + "QuickSynch" + "#" + new Date(startTime);
                Thread.currentThread().setName(threadName);
            } else {
                String threadName = Thread.currentThread().getName() + "#" + serverName + "#" + "NormalSynch" + "#" + new Date(startTime);
                Thread.currentThread().setName(threadName);
            }
            AMLog.logSyncDebug("CommJob | Run | Thread :" + Thread.currentThread().getName() + " fetchNow : " + fetchNow +" quickSynch " + quickSynch);
            // A disabled server, or a missing row, skips both sync attempts and goes straight to
            // the cleanup.
            if (enableValue.equalsIgnoreCase("TRUE")) {
                if (firstTime) {
                    jobInfo.put("firstTime", "true");
                }
                jobInfo.put("fetchNow", fetchNow + "");
                AMLog.logSyncInfo("Enterprise : Comm Job in commJob class " + jobInfo);
                // The new Hashtable is replaced at once; the shared tables from EnterpriseUtil are
                // changed in place.
                Hashtable statusTable = new Hashtable();
                statusTable = EnterpriseUtil.getMasDcProgressStatusTable();

                Hashtable quickSynchStatusTable = new Hashtable();
                quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                try {
                    // On a first run, any entry left for this server is reset to "false" before it
                    // is marked busy.
                    if (firstTime) {
                        try {
                            quickSynchStatusTable.remove(serverName);
                        } catch (Exception ex) {
                        }
                        if (serverName != null) {
                            quickSynchStatusTable.put(serverName, "false");
                        }
                        try {
                            statusTable.remove(serverName);
                        } catch (Exception ex) {
                        }
                        if (serverName != null) {
                            statusTable.put(serverName, "false");
                        }
                    }
                    // Marks the server busy only for quick or normal runs; a fetch-now run changes
                    // neither table here.
                    if (serverName != null) {
                        if (quickSynch) {
                            quickSynchStatusTable.remove(serverName);
                            quickSynchStatusTable.put(serverName, "true");
                        } else if (fetchNow == false) {
                            statusTable.remove(serverName);
                            statusTable.put(serverName, "true");
                        }
                    }
                    AMLog.logSyncInfo("Job Info : " + jobInfo);
                    CommDBUtil.doSynchingJob(jobInfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);
                    // Only quick and fetch-now runs are marked here; the outer finally marks these
                    // again and newly-added runs too.
                    if (quickSynch || fetchNow) {
                        AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
                    }
                    if (serverName != null) {
                        if (quickSynch) {
                            quickSynchStatusTable.remove(serverName);
                            quickSynchStatusTable.put(serverName, "false");
                        } else if (fetchNow == false) {
                            statusTable.remove(serverName);
                            statusTable.put(serverName, "false");
                        }
                    }

                } catch (Exception e) {
                    // Clears the busy flag before the fallback; unlike the success path, the else
                    // branch resets the progress table for fetch-now runs too.
                    if (serverName != null) {
                        if (quickSynch) {
                            quickSynchStatusTable.remove(serverName);
                            quickSynchStatusTable.put(serverName, "false");
                        } else {
                            statusTable.remove(serverName);
                            statusTable.put(serverName, "false");
                        }
                    }
                    AMLog.logSyncErr("Enterprise : Synching job for MAS failed in CommJob. More Info : " + jobInfo, e);

                    // Loads the paired server's row; syId is 0 when the server type was neither
                    // "PY" nor "SY".
                    String sql = "select * from AM_MAS_SERVER where ID=" + syId;
                    ResultSet rs1 = AMConnectionPool.executeQueryStmt(sql);
                    try {
                    Map syJobinfo = new HashMap();
                    syJobinfo.put("threadStartTime", startTime);

					//To add API key if Primary MAS is down and try SY MAS details
					allottedGlobalRangeForMas = Integer.parseInt((String) jobInfo.get("ALLOTED_GLOBAL_RANGE"));
					serverID=EnterpriseUtil.getManagedServerIndex(allottedGlobalRangeForMas);
					syJobinfo.put("MSAPIkeys", getAPIKey(serverID));

                    // With no paired row there is no second attempt; the first failure has already
                    // been logged.
                    if (rs1.next()) {
                        syJobinfo.put("ID", rs1.getString("ID"));
						syJobinfo.put("SERVERID", String.valueOf(serverID));
                        // serverName now holds the paired server's name, so the status updates
                        // below and in the outer finally use that name.
                        serverName = rs1.getString("SERVERNAME");
                        syJobinfo.put("SERVERNAME", rs1.getString("SERVERNAME"));
                        syJobinfo.put("HOST", rs1.getString("HOST"));
                        syJobinfo.put("PORT", rs1.getString("PORT"));
                        syJobinfo.put("ALLOTED_GLOBAL_RANGE", String.valueOf(rs1.getLong("ALLOTED_GLOBAL_RANGE")));
                        syJobinfo.put("alottedRangeForMas", String.valueOf(rs1.getLong("ALLOTED_GLOBAL_RANGE")));
                        syJobinfo.put("STATE", rs1.getString("STATE"));
                        syJobinfo.put("SSLPORT", rs1.getString("SSLPORT"));
                        syJobinfo.put("SERVERTYPE", rs1.getString("SERVERTYPE"));
                        syJobinfo.put("fetchNow", fetchNow + "");
                        syJobinfo.put(CommJob.LASTMAILSENT, rs1.getString(CommJob.LASTMAILSENT));
                        syJobinfo.put(CommJob.CHECKBOX, rs1.getString(CommJob.CHECKBOX));
                        syJobinfo.put(CommJob.SERVERSTATUS, rs1.getString(CommJob.SERVERSTATUS));
						syJobinfo.put("ACTIONID",  rs1.getInt("ACTIONID"));
                        if (firstTime == true || (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers()) || (EnterpriseUtil.isAdminServerEdited())) {
                            syJobinfo.put("ANOMALYCOUNT", rs1.getString("ANOMALYCOUNT"));
                            syJobinfo.put("RBMCOUNT", rs1.getString("RBMCOUNT"));
                        }
                        // Unlike the primary read, "ugLe" is also set whenever a license upgrade
                        // is pending, not only when LICENSESTATUS is "FALSE".
                        if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs1.getString("LICENSESTATUS").equals("FALSE")) {
                            syJobinfo.put("ugLe", "true");
                            if (EnterpriseUtil.getIsLicenseExtended()) {
                                syJobinfo.put("isLicenseExtended", "true");
                            }
                        }
                        try {

                            if (serverName != null) {
                                if (quickSynch) {
                                    quickSynchStatusTable.remove(serverName);
                                    quickSynchStatusTable.put(serverName, "true");
                                } else if (fetchNow == false) {
                                    statusTable.remove(serverName);
                                    statusTable.put(serverName, "true");
                                }
                            }
                            // Built only for the debug log line below.
                            Hashtable tempTable = new Hashtable();
                            if (serverName != null) {
                                tempTable.put(serverName, "false");
                            }
                            AMLog.logSyncDebug("5 mins thread is changed for the server " + tempTable);
                            AMLog.logSyncDebug("2nd attempt : Synching job started for SY MAS in CommJob. More Info : " + syJobinfo);
                            CommDBUtil.doSynchingJob(syJobinfo, startTime, synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);						
                            // Marks both the paired ID and this job's ID as ended; the finally
                            // repeats this so both are set even when the second attempt throws.
                            if (quickSynch || fetchNow || newlyAdded) {
                                Object serverid = syJobinfo.get("ID");

								AMDistributionProcess.serverStatus.put(String.valueOf(serverid).trim(), "ended");
								AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
                            }

                            if (serverName != null) {
                                if (quickSynch) {
                                    quickSynchStatusTable.remove(serverName);
                                    quickSynchStatusTable.put(serverName, "false");
                                } else if (fetchNow == false) {
                                    statusTable.remove(serverName);
                                    statusTable.put(serverName, "false");
                                }
                            }
                            AMLog.logSyncDebug("2nd attempt : Synching job ended for SY MAS in CommJob. More Info : " + syJobinfo);
                        } catch (Exception ex) {
                            AMLog.logSyncErr("Enterprise : Synching job for SY MAS failed in CommJob. More Info : " + syJobinfo, ex);
                        } finally {
                            if (quickSynch || fetchNow || newlyAdded) {
								Object serverid = syJobinfo.get("ID");
								AMDistributionProcess.serverStatus.put(String.valueOf(serverid).trim(), "ended");
								AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
                            }
                        }
                    }
                    } finally {
                    AMConnectionPool.closeResultSet(rs1);
                    }
                }
            }
            // Cuts the name back to the part before the first "#", undoing the tag added above.
            String threadName = Thread.currentThread().getName();
            int idx = threadName.indexOf("#");
            if (idx != -1) {
                threadName = threadName.substring(0, idx);
                Thread.currentThread().setName(threadName);
            }
        } catch (Throwable th) {
            AMLog.logSyncErr(th.getMessage(), th);
        } finally {
            // Runs on success and on failure, so anything watching serverStatus for this ID sees
            // "ended".
            if (quickSynch || fetchNow || newlyAdded) {
                AMLog.logSyncDebug("SERVER STATUS ID " + ID + " STATUS " + AMDistributionProcess.serverStatus);
                AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
            }
            // Final reset of the busy flag, written back through the EnterpriseUtil setters; when
            // serverName is still null, as when the range lookup failed, the tables are left
            // unchanged.
            if (serverName != null) {
                Hashtable statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                Hashtable quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                if (quickSynch) {
                    quickSynchStatusTable.remove(serverName);
                    quickSynchStatusTable.put(serverName, "false");
                    AMLog.logSyncDebug("CommJob | Run | Finally : quickSynchStatusTable " + quickSynchStatusTable.toString());
                    EnterpriseUtil.setMasQuickSynchStatusTable(quickSynchStatusTable);
                } else if (fetchNow == false) {
                    statusTable.remove(serverName);
                    statusTable.put(serverName, "false");
                    AMLog.logSyncDebug("CommJob | Run | Finally : statusTable " + statusTable.toString());
                    EnterpriseUtil.setMasDcProgressStatusTable(statusTable);
                }
            }
            long totalTime = System.currentTimeMillis() - startTime;
            if (quickSynch == false && fetchNow == false) {
                AMLog.logSyncDebug("Normal synch thread ended for Manager ID " + jobInfo.get("ID") + " Timetaken " + totalTime);
            }
        }
    }
	
    /**
     * Runs one normal sync for resource 57 after AMAutomaticPortChanger.checkwindows.
     */
    public static void main(String args[]) throws Exception {
        AMAutomaticPortChanger.checkwindows();
        CommJob camJ = new CommJob(57);
        camJ.run();
    }
	
	/**
	 * Returns the decoded APIKEY column for the given SERVERID; if several rows match, the last
	 * one read wins, and "firstTime" is returned when no row, a null key or a query error leaves
	 * APIKey null.
	 */
	public static String getAPIKey(Integer managedServerID) {
		String APIKey=null;
		ResultSet rs = null;
		try {
			String query = "select SERVERID,"+DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY from AM_MAS_SERVER_EXT WHERE SERVERID="+managedServerID;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				APIKey=rs.getString("APIKEY");				
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		if(APIKey==null){
			return "firstTime";
		}else{
			return APIKey;
		}
	}
	
	/**
	 * Returns "0" followed by every SERVERID in AM_MAS_SERVER_EXT, separated by commas; the key
	 * column is selected but not added. Example: rows with SERVERID 3 and 5 give "0,3,5".
	 */
	public static String getAPIKeys() {
		String query=null;
		ResultSet rs = null;
		StringBuffer APIKeys = new StringBuffer();
		try {
			// The "0," prefix is added before the query, so it is present even when the query
			// fails.
			APIKeys.append("0,");
			query = "select SERVERID,"+DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY from AM_MAS_SERVER_EXT";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				APIKeys.append(rs.getString("SERVERID")).append(",");
			}
			AMConnectionPool.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// Drops the trailing comma; since "0," is always added, the buffer holds at least two
		// characters, and an empty table gives "0".
		return APIKeys.substring(0,APIKeys.length()-1).toString();
	}
}
