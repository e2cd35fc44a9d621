package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Method Type : Static methods
public class CommDBUtil {
    
	private static void synchMissingMonitorAlert(Writer sw) throws Exception {
        try {
            List<String> queriesList = EnterpriseUtil.getMissingAlertMonitorResourceId();
            AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): missing alert to resync to admin server :"+queriesList.size());
            if (queriesList.size() > 0) {
                // The cache refresh marker is written once, ahead of the queries, and only when
                // there is something to resync.
                sw.write("--dofullcacherefresh" + "\n");
                for (String query : queriesList) {
                    writeSQL(query, sw, true, false, false, 0, "Alert");
                    AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): query " + query);
                }
                AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): work done hence clearing the list : size " + queriesList.size());
                // The list is cleared only after every query has been written. If writing fails,
                // the exception is caught below and the entries stay for the next run.
                EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMissingMonitorAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMissingAlertMonitorResourceId().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMissingMonitorAlert(): Error " + e.getMessage());
        }
    }
	
	public static void writeReportsDataSQL(String sqlQuery,java.io.Writer writer, String tableName) throws SQLException, IOException {

        // When the direct insert or update handles the query, nothing is written and the counter
        // is not incremented.
        if (executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) { // execute direct insert/update and return
            return;
        }
        ResultSetMetaData rsmd = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> " + sqlQuery+" : "+tableName);
            rs = AMConnectionPool.executeQueryStmt(sqlQuery);
            rsmd = rs.getMetaData();

            int columnCount = rsmd.getColumnCount();

            // The name is checked only after the query has run. An invalid name writes nothing for
            // any row.
            String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
            if(tableName_Verified == null) {
            	AMLog.debug("CommDBUtil.writeReportsDataSQL() :: Invalid Table name: "+tableName+". Hence skipping.");
            	return;
            }
            while (rs.next()) {
                StringBuilder insertQuery =new StringBuilder( "insert into ").append(tableName_Verified).append(" values(");
                String temp = "";
                for (int i = 1; i <= columnCount; i++) {

                    temp = rs.getString(i);
                    // Every value, including numbers, is written as a quoted literal. A row (5,
                    // null, a'b) becomes: insert into T values('5','-1','a''b');
                    if (temp == null || temp.trim().equals("")) {
                        // empty values are written as -1
                        temp = "-1";
                    } else if (temp.indexOf("'") > -1) {
                        // Single quotes are doubled so that the value stays inside its SQL string
                        // literal.
                        temp = temp.replace("'", "''");
                    }
                    insertQuery.append("'").append(temp).append("'");
                    if (i < columnCount) {

                        insertQuery.append(",");
                    }

                }

                insertQuery.append(");");
                writer.write(insertQuery.toString());
                writer.write("\n");
                // One increment per written insert line. synchReportsTableData compares this total
                // against MAX_REPORT_TABLES_DATA_SYNCH_COUNT.
                noOfReportTablesDataQueriesWritten++;
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
        	AMConnectionPool.closeStatement(rs);
        }

    }
	
private static void synchMisMatchAlert(Writer sw) throws Exception {
        
        try {
            List<String> queriesList = EnterpriseUtil.getMisMatchAlertQueryList();
            AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): resync mismatch alerts to admin server :"+queriesList.toString());
            if (queriesList.size() > 0) {
                // The same marker is written ahead of the mismatch alert queries.
                sw.write("--dofullcacherefresh" + "\n");
                for (String query : queriesList) {
                	writeSQL(query, sw, true, false, false, 0, "Alert");
                	AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): query " + query);
                }
                
                AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): work done hence clearing the list : size " + queriesList.size());
                // The list is cleared only after every query has been written, so a failure keeps
                // the entries for the next run.
                EnterpriseUtil.getMisMatchAlertQueryList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMisMatchAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMisMatchAlertQueryList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMisMatchAlert(): Error " + e.getMessage());
        }
    }

    private static void synchMissingMO(Writer sw) throws Exception {
        
        try {
            List<String> missingMOList = EnterpriseUtil.getMissingMOList();
            AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): resync mismatch MO to admin server :"+missingMOList.toString());
            if (missingMOList.size() > 0) {
                // All pending ids go into one IN list, so a single query fetches every missing
                // row.
                String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
                String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId + ")";
                writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
                AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): work done hence removing the resyncResIdList from missingMOList");
                // The list is cleared only when the write completed without an exception.
                EnterpriseUtil.getMissingMOList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchMissingMO(): missingMOList is cleared : size : " + EnterpriseUtil.getMissingMOList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchMissingMO(): Error " + e.getMessage());
        }
    }

    private static void synchParentChildMapper(Writer sw) throws Exception {
        
        try {
            List<String> missingPCMList = EnterpriseUtil.getMissingPCMList();
            if (missingPCMList.size() > 0) {                
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): resync mismatch pcm to admin server :"+missingPCMList.toString());
                String rId = EnterpriseUtil.convertListToBuffer(missingPCMList);
                    String pcmInsertQuery = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID in (" + rId + ")";
                    writeSQL(pcmInsertQuery, sw, "AM_PARENTCHILDMAPPER");
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): work done hence removing the PCMList from missingPCMList");
                // The list is cleared only when the write completed without an exception.
                EnterpriseUtil.getMissingPCMList().clear();
                AMLog.logSyncDebug("CommDBUtil.synchParentChildMapper(): missingPCMList is cleared : size : " + EnterpriseUtil.getMissingPCMList().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil.synchParentChildMapper(): Error " + e.getMessage());
        }
    }
    
    /**
     * This method is for doing the sync of the missed Downtime data.
     *
     * @param sw
     */
    private static void syncMODowntimeData(Writer sw) {


        try {
            List<String> MissedDowntimeDataList = EnterpriseUtil.getMissedDowntimeDataList();
            if (!MissedDowntimeDataList.isEmpty()) {
                String query = null;

                for (String ids : MissedDowntimeDataList) {
                    // Each entry is placed as is inside the IN list and is matched against the
                    // RESID and DOWNTIME values joined with an underscore. For example, RESID 42
                    // and DOWNTIME 1000 give the key 42_1000.
                    query = "SELECT * FROM AM_MO_DowntimeData WHERE CONCAT(RESID,'_',DOWNTIME) IN (" + ids + ")";
                    // On MSSQL the same key is built with CONVERT and + concatenation instead of
                    // CONCAT.
                    if(DBQueryUtil.isMssql())                    
                    query = "SELECT * FROM AM_MO_DowntimeData WHERE CONVERT(nvarchar(50),RESID)+'_'+CONVERT(nvarchar(50),DOWNTIME) IN (" + ids + ")";
                    writeSQL(query, sw, "AM_MO_DowntimeData");
                    AMLog.logSyncDebug("CommDBUtil.syncMODowntimeData(): work done hence removing the DowntimeDataList from MODowntimeDataList");
                }
                // The list is cleared only after every entry has been written. An exception in any
                // entry keeps the whole list, including entries already written.
                EnterpriseUtil.getMissedDowntimeDataList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: syncMODowntimeData(): Error " + e.getMessage());
        }
    }

    private static void syncMissingAttributeId(Writer sw) {


        try {
            List<String> missedAttributeIdList = EnterpriseUtil.getMissingAttributeIdList();
            if (!missedAttributeIdList.isEmpty()) {
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeId(): missing ids "+missedAttributeIdList.toString());
                String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeIdList);
                String query = null;
                query = "select * from AM_ATTRIBUTES where ATTRIBUTEID IN (" + idsString + ")";
                writeSQL(query, sw, "AM_ATTRIBUTES");
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeId(): work done, removing the missing ids from missedAttributeIdList");
                // The list is cleared only after a successful write, so failed ids are retried on
                // the next run.
                EnterpriseUtil.getMissingAttributeIdList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: syncMissingAttributeId(): Specific Error " + e.getMessage());
        }
    }

    private static void syncMissingAttributeExtId(Writer sw) {


        try {
            List<String> missedAttributeExtIdList = EnterpriseUtil.getMissingAttributeExtIdList();
            if (!missedAttributeExtIdList.isEmpty()) {
                AMLog.logSyncDebugExt("CommDBUtil.syncMissingAttributeExtId(): missing ids "+missedAttributeExtIdList.toString());
                String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeExtIdList);
                String query = null;
                query = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + idsString + ")";
                writeSQL(query, sw, true, false, false, 0, "AM_ATTRIBUTES_EXT");
                AMLog.logSyncDebug("CommDBUtil.syncMissingAttributeExtId(): work done, removing the missing ids from missedAttributeExtIdList");
                // The list is cleared only after a successful write, so failed ids are retried on
                // the next run.
                EnterpriseUtil.getMissingAttributeExtIdList().clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug ("CommDBUtil :: syncMissingAttributeExtId(): Specific Error "+e.getMessage());
        }
    }

    private static Integer noOfReportTablesDataQueriesWritten = 0; // No. of report table queries written for sync up to admin server
    /**
     * A total count above this across all report tables switches the sync from one full range to
     * day-by-day windows.
     */
    private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000; // if more than these count then split the synchup process based on a fixed time stamp period
    /**
     * 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final long REPORT_TABLES_CUSTOM_PERIOD =1*24*60*60*1000; // for 1 day

    
    public static void synchReportsTableData(Writer writer, String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
    	 // A non-numeric lastArchivedTime throws here, before the lock is taken and before
    	 // anything is written.
    	 long startTime = Long.parseLong(lastArchivedTime) ;
    	 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+ new Date(startTime) );
         synchronized (noOfReportTablesDataQueriesWritten) {
        	 // The counter is reset at the start and again at the end, so each call counts only
        	 // its own insert lines.
        	 noOfReportTablesDataQueriesWritten = 0;
	         Map<String, Integer> repTableMap = new HashMap<String, Integer>();
	     	 String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
	     	 ResultSet rs=null;
	         try{  	
	         	 rs = AMConnectionPool.executeQueryStmt(sql);
	         	 long temp=0;
	     		// The full-history path runs only when the caller passes the lowest-time marker.
	     		// If the archive table is empty or its minimum is not positive, the start time is
	     		// left unchanged.
	     		if (Constants.LOWEST_TIME.equals(lastArchivedTime)) {
	     			// First time execution
	     			// get min archivedtime from AM_RESPONSETIME_MinMaxAvgData archive table
	     			ResultSet rs1 = null;
	     			try {
	     				rs1 = AMConnectionPool.executeQueryStmt(
	     						"select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
	     				if (rs1.next()) {
	     					temp = rs1.getLong("ARCHIVEDTIME");
	     					if (temp > 0) {
	     						// One millisecond is subtracted because every later query uses a
	     						// strict "ARCHIVEDTIME >". With a minimum of 1000 the start
	     						// becomes 999, so rows stamped 1000 are included.
	     						lastArchivedTime = Long.toString(temp - 1);
         						startTime = temp-1;
	     					}
	     				}
	     			} finally {
	     				AMConnectionPool.closeStatement(rs1);
	     			}
         		}
        		int totRepTablesDataCount = 0;
        		ResultSet rs1=null;
	         	while (rs.next()) {
	             	String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
	             	
	             	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
                    if(tableName_Verified == null) {
                    	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
                    	// A name that fails the pattern returns from the whole method, not only
                    	// this table. Later tables are not processed and the counter reset below
                    	// the try is not reached.
                    	return;
                    }
	             	 
	            	// This table is always left out of the report sync.
	            	if (repTableName.equals("AM_MinMaxAvgData")) {
	            		 continue;
	            	}
	    	        // Tables listed for resync are skipped here.
	    	        if(reSynchReportTableNamesList.contains(repTableName)) {
	    	         	continue;	
	    	        }
	            	 
	         		try  {// To check the Table Exsitance
	    	       		String selectQuery="select count(*) as COUNT from "+tableName_Verified+" where ARCHIVEDTIME >"+Long.parseLong(lastArchivedTime);
	    	         	int count =0;
	    	             rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
	    	             if(rs1.next()) {
	    	            	 count=rs1.getInt("COUNT");
	    	            	 repTableMap.put(repTableName, count);
	    	            	 totRepTablesDataCount = totRepTablesDataCount + count;
	    	            	 //Logic to create Archived Table in admin server for which are there in real time server....
				             String query = null;
	    					 try {
	    	        		 if(!admintableList.contains(repTableName.toLowerCase())){  
	    	            		 // The create table and index statements are written before any
	    	            		 // insert for this table, so the receiving side has the table
	    	            		 // before its rows arrive. The check compares against the
	    	            		 // lowercased name, so admintableList is expected to hold
	    	            		 // lowercase names.
	    	            		 query = "create table "+repTableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
	    	            		 writer.write(query);
	    	            		 query = "CREATE INDEX " + repTableName + "_ndx" + " ON " + repTableName + " (RESID)" + ";\n";
	    	            		 writer.write(query);
	    	            		 AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
   							     AMLog.debug("CommDBUtil : Creating Index for newly created archivedtables in admin server.."+repTableName);
	    	        		 	}
	    					 }catch (Exception exc) {
								 AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage() );
								 exc.printStackTrace();
							 }
	    	                
	    	             }
	    	         }catch (Exception e) {
	    	       		// Any failure of the count query is logged as a missing table. The table
	    	       		// never enters repTableMap, so none of its data is written.
	    	       		AMLog.fatal("Enterprise :  Table "+repTableName+" doen't Exist");
	    	         }
	            	finally{
	            		AMConnectionPool.closeStatement(rs1);
	            	}
	         	 } // end of while
	         	
	             AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+noOfReportTablesDataQueriesWritten);

	             String selectSql = null;
	             boolean customPeriodSynchUp = false;
	             if(totRepTablesDataCount > MAX_REPORT_TABLES_DATA_SYNCH_COUNT)// if more than these count then split the synchup process based on a fixed time stamp period
	            	 customPeriodSynchUp = true;
	             
	             if (totRepTablesDataCount > 0) {
		             if(! customPeriodSynchUp) {
		             	// The time is taken once, so every table is read up to the same end point.
		             	long currentTime = System.currentTimeMillis();
		             	for (String repTableName : repTableMap.keySet()) {
		 					int repTableDataCount = repTableMap.get(repTableName);
		 					if (!repTableName.trim().equals("")) {
		 						if (repTableDataCount > 0) {
		     						
		                         	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
		                            if(tableName_Verified == null) {
		                            	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
		                            	return;
		                            }
		                        	selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" +lastArchivedTime+" and ARCHIVEDTIME <= "+currentTime;
		                        	
		                        	writeReportsDataSQL(selectSql, writer, repTableName);
		                    	} 
		                    }
		            	}
		            	EnterpriseUtil.setSynchReportsDataNow(false);
		                AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+noOfReportTablesDataQueriesWritten);
		             }
		             else {// write queries based on fixed timestamp period basis upto MAX_REPORT_TABLES_DATA_SYNCH_COUNT records
		            	boolean currentTimeReached = false;
		            	long endTime = 0;
	
		            	 // Each pass covers one day window (startTime, endTime], 86,400,000 ms
		            	 // wide, for every table with rows. The loop stops once 500000 insert
		            	 // lines have been written or the window reaches the current time, so the
		            	 // 500000 limit is checked only between passes and one pass can overshoot
		            	 // it.
		            	 while(! (noOfReportTablesDataQueriesWritten >= MAX_REPORT_TABLES_DATA_SYNCH_COUNT) && !currentTimeReached ) {
		            		 endTime = startTime+REPORT_TABLES_CUSTOM_PERIOD;
		            		 long currentTime = System.currentTimeMillis();
		            		 if(endTime > currentTime) {
		            			 endTime = currentTime;//specifically stamping current time for last most sync
		            			 currentTimeReached = true; // We are synching up to current time
		            		 }
			            	for (String repTableName : repTableMap.keySet()) {
			 					int repTableDataCount = repTableMap.get(repTableName);
			 					if (!repTableName.trim().equals("")) {
			 						if (repTableDataCount > 0) {
			     						
			                         	String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
			                            if(tableName_Verified == null) {
			                            	AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
			                            	return;
			                            }
			                        	selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" +startTime+" and ARCHIVEDTIME <= "+endTime; 
										writeReportsDataSQL(selectSql, writer, repTableName);
			                    	} 
			                    }
			            	}// end of for
			            	// Windows are joined end to start. Because the lower bound is
			            	// exclusive and the upper bound inclusive, no row is read twice and
			            	// none falls between passes.
			            	startTime = endTime;
		            	 }// end of while
		            	 // The sync-now flag is set true only on the day-window path. Both other
		            	 // outcomes set it false.
		            	 EnterpriseUtil.setSynchReportsDataNow(true);
	                     AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CUSTOM PERIOD-> starttime="+new Date(Long.parseLong(lastArchivedTime))+"   endtime: "+new Date(endTime)+"  NO. of quereis written="+noOfReportTablesDataQueriesWritten);
		             }// end of else
	    		 }// end of if totRepTablesDataCount >0

	             else {
	            	EnterpriseUtil.setSynchReportsDataNow(false);
	            	AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
	             }

	         } catch(Exception e) {
	        	e.printStackTrace();
	         } finally {
	        	 AMConnectionPool.closeStatement(rs);
	         }
 	 
	         noOfReportTablesDataQueriesWritten = 0;
	  	}
         AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END" );
    }
}
