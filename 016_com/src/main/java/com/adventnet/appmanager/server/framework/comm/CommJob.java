/*
 * Syncs one managed server: it reads the server's AM_MAS_SERVER row and, if ENABLE is "TRUE",
 * marks the server's name "true" in a shared status table, calls CommDBUtil.doSynchingJob, then
 * marks the name "false". The quickSynch flag decides whether the quick-synch table or the regular
 * progress table is used. If the sync throws, the job builds a new job map from the paired PY/SY
 * server's row and runs the same steps for that server. Constructors either take a job map from
 * the caller or load one with getManagedServerDetails, and every Throwable ends the job with a
 * printed trace rather than propagating.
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

public final class CommJob extends AbstractJob {
	int ID = -1;
	Map jobInfo =null;
	boolean synchReportsTableNow = false;
	boolean newlyAdded = false;	
	/**
	 * The value is passed as a string straight to doSynchingJob. It defaults to "false" unless the
	 * four-argument constructor sets it.
	 */
	String alertsOnly = "false";
	/**
	 * Chooses which shared status table is updated and is also passed on to doSynchingJob.
	 */
	boolean quickSynch = false;
	
    /**
     * Loads the job map from the database for this ID.
     */
    public CommJob(int resourceID) {
    	this (resourceID, CommDBUtil.getManagedServerDetails(resourceID));    		
    }
    
    public CommJob(int resourceID, Map jobInfo) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
    }
    
    public CommJob(int resourceID,Map jobInfo,boolean quickSynch) {
        super(resourceID);
        ID = resourceID;
        this.jobInfo = jobInfo;
        this.quickSynch = quickSynch;
    }

    /**
     * The delegated constructor runs first, so the flags set here are stored after the job map is
     * loaded.
     */
    public CommJob(int resourceID, boolean synReportsTable) {
    	this (resourceID, CommDBUtil.getManagedServerDetails(resourceID));    		
        synchReportsTableNow = synReportsTable;
    }

    public CommJob(int resourceID, boolean synReportsTable, boolean addedNew) {
    	this (resourceID, CommDBUtil.getManagedServerDetails(resourceID));    		
    	synchReportsTableNow = synReportsTable;
    	newlyAdded = addedNew;
    }
    
    public CommJob(int resourceID, boolean synReportsTable, boolean addedNew, String alertsOnly) {
    	this (resourceID, CommDBUtil.getManagedServerDetails(resourceID));    		
       	synchReportsTableNow = synReportsTable;
       	newlyAdded = addedNew;
        this.alertsOnly = alertsOnly;
   }
    
    public void run(){
    	run(false);
    }

    /**
     * firstTime is true only when a caller uses run(true), because run() passes false.
     */
    public void run(boolean firstTime) {
    	long startTime = System.currentTimeMillis();
    	boolean status = false;
    	// The stop flag is checked once, before any query, so a job already past this point runs
    	// to completion.
    	if (markedForStopping) {
            return;
        }

        try {
            String query = "select ENABLE,ALLOTED_GLOBAL_RANGE, SERVERTYPE, LICENSESTATUS, SERVERNAME,ANOMALYCOUNT,RBMCOUNT from AM_MAS_SERVER where ID="+ID;

			AMConnectionPool conpool = AMConnectionPool.getInstance();
            ResultSet set = AMConnectionPool.executeQueryStmt(query);
            
            String enableValue = "";
            String alottedRangeForMas = "";
            String serverName = null;
            String serverType = "";
            int syId = 0;
            try {
            // The caller's map is changed in place. For AMDistributionProcess that map is the list
            // entry itself, so these keys stay in it afterward.
            jobInfo.put("MSAPIkeys",getAPIKeys());
            // If no row is found, enableValue stays "" and nothing is synced.
            if(set.next())
            {
                enableValue = set.getString(1);
                alottedRangeForMas = set.getString(2);
                serverType = set.getString(3);
                jobInfo.put("alottedRangeForMas",alottedRangeForMas);
                String licenseStatus = set.getString(4);
                if (licenseStatus.equals("FALSE")) {
                	jobInfo.put("ugLe", "true");
                }
                serverName = set.getString(5);
                // Anomaly and RBM counts are copied only on a first run, during a license upgrade,
                // or after the admin server was edited.
                if (firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited()) {
                	jobInfo.put("ANOMALYCOUNT", set.getString("ANOMALYCOUNT"));
    				jobInfo.put("RBMCOUNT", set.getString("RBMCOUNT"));
	            }
            }
            } finally {
            	AMConnectionPool.closeStatement(set);
            }

            // A PY server and its SY server have IDs that differ by 10000
            if (serverType != null && serverType.equals("PY")) {
            	syId = ID + 10000;
            }
            else if (serverType != null && serverType.equals("SY")) {
            	syId = ID - 10000;
            }
            
            if(enableValue.equals("TRUE"))
            {
            	
            	if (firstTime) {
            		jobInfo.put("firstTime", "true");
            	}
            	AMLog.debug("Enterprise : Comm Job in commJob class " + jobInfo);
                Hashtable statusTable = new Hashtable();
                // Both tables are the shared ones from EnterpriseUtil, so the entries set here are
                // the ones the AMDistributionProcess loops read.
                statusTable = EnterpriseUtil.getMasDcProgressStatusTable();
                Hashtable quickSynchStatusTable = new Hashtable();
                quickSynchStatusTable = EnterpriseUtil.getMasQuickSynchStatusTable();
                
            	try{
                	if (quickSynch) {
                		try {
                			quickSynchStatusTable.remove(serverName);
                		}
                		catch (Exception e) {
                			
                		}
                		// "true" marks a sync in progress, so the scheduler loops skip this server
                		// until the entry returns to "false".
                		if (serverName != null) {
                			quickSynchStatusTable.put(serverName, "true");
                		}	
                	} else {
                		try {
                			statusTable.remove(serverName);
                		}
                		catch (Exception e) {
                		
                		}
                		if (serverName != null) {
                			statusTable.put(serverName, "true");
                		}
                	}
                   	System.out.println("Enterprise : Synching job for MAS started in CommJob at " + FormatUtil.formatDT(String.valueOf(startTime)) + ". More Info : " + jobInfo);
            		//Saving data for a row from MAS / PY server
                    CommDBUtil.doSynchingJob(jobInfo,startTime,synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);

                    long endTime = System.currentTimeMillis();
                	System.out.println("Enterprise : Synching job for MAS ended in CommJob at " + FormatUtil.formatDT(String.valueOf(endTime)) + ". More Info : " + jobInfo);

            		// "ended" is written only on success. After a failure the entry keeps the
            		// "started" value set by the caller.
            		AMDistributionProcess.serverStatus.put(String.valueOf(ID).trim(), "ended");
            		if (serverName != null) {
            			if (quickSynch) {
            				quickSynchStatusTable.remove(serverName);
            				quickSynchStatusTable.put(serverName, "false");
            			}
            			else {
            				statusTable.remove(serverName);
                    		statusTable.put(serverName, "false");
            			}	
            		}
                }
            	catch (Exception e) {
            		// The entry is reset to "false" so the server can be synced again on the next
            		// pass.
            		if (serverName != null) {
            			if (quickSynch) {
            				quickSynchStatusTable.remove(serverName);
            				quickSynchStatusTable.put(serverName, "false");
            			} else {
            				statusTable.remove(serverName);
                    		statusTable.put(serverName, "false");
            			}
            		}
            		e.printStackTrace();
                    AMLog.debug("Enterprise : Synching job for MAS failed in CommJob. More Info : " + jobInfo);
                    // Sync failed, so try again with the paired PY / SY server
                    String sql = "select * from AM_MAS_SERVER where ID=" + syId;
                    ResultSet rs1 = AMConnectionPool.executeQueryStmt(sql);
                    try {
                    // The pair's map is built fresh from its row. It uses the ALLOTED_GLOBAL_RANGE
                    // key instead of alottedRangeForMas and has no firstTime entry.
                    Map syJobinfo = new HashMap();
                    syJobinfo.put("MSAPIkeys",getAPIKeys());
                    if (rs1.next()) {
	                	syJobinfo.put("ID", rs1.getString("ID"));
	                	// serverName now refers to the paired server, so the status changes below
	                	// apply to its entry. The original server's entry was already reset above.
	                	serverName = rs1.getString("SERVERNAME");
	                	syJobinfo.put("SERVERNAME", rs1.getString("SERVERNAME"));
						syJobinfo.put("HOST", rs1.getString("HOST"));
						syJobinfo.put("PORT", rs1.getString("PORT"));
	                	syJobinfo.put("ALLOTED_GLOBAL_RANGE", rs1.getString("ALLOTED_GLOBAL_RANGE"));
						syJobinfo.put("STATE", rs1.getString("STATE"));
						syJobinfo.put("SSLPORT", rs1.getString("SSLPORT"));
						syJobinfo.put("SERVERTYPE", rs1.getString("SERVERTYPE"));
	                	if (firstTime || EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || EnterpriseUtil.isAdminServerEdited()) {
	                		syJobinfo.put("ANOMALYCOUNT", rs1.getString("ANOMALYCOUNT"));
	        				syJobinfo.put("RBMCOUNT", rs1.getString("RBMCOUNT"));
			            }
	                	// A null LICENSESTATUS throws here, and that exception ends the job in the
	                	// outer Throwable catch.
	                	if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || rs1.getString("LICENSESTATUS").equals("FALSE")) {
	                		syJobinfo.put("ugLe", "true");
	                	}
	                	
	                	try {
		            		if (quickSynch) {
		                		try {
		                			quickSynchStatusTable.remove(serverName);
		                		}
		                		catch (Exception e1) {
		                			
		                		}
		                		if (serverName != null) {
		                			quickSynchStatusTable.put(serverName, "true");
		                		}	
		                	} else {
		                		try {
		                			statusTable.remove(serverName);
		                		}
		                		catch (Exception e1) {
		                		
		                		}
		                		if (serverName != null) {
		                			statusTable.put(serverName, "true");
		                		}
		                	}
	                    	AMLog.debug("Enterprise : Synching job started for SY MAS in CommJob. More Info : " + syJobinfo);
	                		//Saving data for a row from MAS / PY server
	                    	CommDBUtil.doSynchingJob(syJobinfo,startTime,synchReportsTableNow, newlyAdded, alertsOnly, quickSynch);

		            		AMLog.debug("Enterprise : Synching job ended for SY MAS in CommJob. More Info : " + syJobinfo);
		            		if (serverName != null) {
		            			if (quickSynch) {
		            				quickSynchStatusTable.remove(serverName);
		            				quickSynchStatusTable.put(serverName, "false");
		            			} else {
		            				statusTable.remove(serverName);
		                    		statusTable.put(serverName, "false");
		            			}
		            		}
		            	}
	            		catch (Exception e1) {
	            			if (serverName != null) {
		            			if (quickSynch) {
		            				quickSynchStatusTable.remove(serverName);
		            				quickSynchStatusTable.put(serverName, "false");
		            			}
		            			else {
		            				statusTable.remove(serverName);
		                    		statusTable.put(serverName, "false");
		            			}
	            			}
	            			e1.printStackTrace();
	            			AMLog.debug("Enterprise : Synching job for SY MAS failed in CommJob. More Info : " + syJobinfo);
	            		}
                    }
                    } finally {
                    	AMConnectionPool.closeStatement(rs1);
                    }

                }
            }
           
        }catch(Throwable th)
        {
            th.printStackTrace();
        }
    }

   	/**
   	 * Standalone entry point: it calls checkwindows, opens a connection pool and runs one job for
   	 * a fixed ID.
   	 */
   	public static void main(String args[]) throws Exception{
   		AMAutomaticPortChanger.checkwindows();
   		AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:23326/AMDB","root","<db-password>","org.gjt.mm.mysql.Driver");
        CommJob camJ = new CommJob(57);
        camJ.run();
   	}

 	/**
 	 * Despite its name, this returns server IDs: a leading "0" followed by each SERVERID in
 	 * AM_MAS_SERVER_EXT, joined with commas. For example, rows 3 and 7 give "0,3,7", and no rows
 	 * give "0".
 	 */
 	public static String getAPIKeys() {    	
	    String query = null;
	    ResultSet rs = null;
	    StringBuffer APIKeys = new StringBuffer();
	    try{
	   	APIKeys.append("0").append(",");
	   	query ="select SERVERID,APIKEY from AM_MAS_SERVER_EXT";
	   	rs = AMConnectionPool.executeQueryStmt(query);
	   	while(rs.next()){
	   		APIKeys.append(rs.getString("SERVERID")).append(",");
		}
	   	AMConnectionPool.closeStatement(rs);
	    }catch(Exception e){	   	
	   	e.printStackTrace();
	    }finally
	    {
	   	AMConnectionPool.closeStatement(rs);
	    }
	   // The buffer always holds at least "0,", so cutting off the last character removes only the
	   // trailing comma.
	   return APIKeys.substring(0,APIKeys.length()-1).toString();
 	}
}
