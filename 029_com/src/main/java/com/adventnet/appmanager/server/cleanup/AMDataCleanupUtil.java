/*
 * Runs the scheduled retention cleanup of monitoring data, driven by the rows of the
 * AM_DataCleanupInfo table, and also does several side cleanups. cleanup() is the main entry. It
 * first adds missing cleanup rows through findAndInsertMissingTables, then selects the due rows
 * and deletes old rows from each listed table in limited batches through getDeleteQueryWithLimit.
 * It then records per-row success or failure through statusUpdate. After that it runs trap,
 * stray-entry, dashboard-file and unused-table cleanups depending on the day and hour.
 * checkDataCleanUp separately removes or clamps rows stamped later than the current time. The
 * static helpers let other code add, update or remove cleanup rows and delete old log files.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.adventnet.appmanager.util.SWMgmtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.joor.Reflect;

/**
 * Carries no mutable state, so each public method can be called on a fresh instance. Most database
 * work goes through the static AMConnectionPool helpers, while the stray-entry passes use their
 * own CustomDBConnectionUtil connection.
 */
public class AMDataCleanupUtil {

	/**
	 * Default number of rows one DELETE may remove. getMaxRowsToBeDeletedPerQuery uses it when the
	 * global config key am.data.cleanup.maxrowstobedeletedperquery is absent, blank or not a
	 * number.
	 */
	private final int maxRowsToBeDELTEDPerQuery = 100000;

	/**
	 * Writes the current time into VALUE on every cleanup row with SCHEDULE 1. Failures are logged
	 * and printed rather than thrown, despite the declared exception.
	 */
	public void setTimeStamp() throws AMDataCleanupException {
		long time = System.currentTimeMillis();
		ResultSet set = null;
		String query;
		try {
			query = "update AM_DataCleanupInfo set VALUE=" + time + " where AM_DataCleanupInfo.SCHEDULE =" + 1;
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception ex) {
			AMLog.logCleanupInfo("DataCleanup : Exception Thrown : setTimeStamp : " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			this.closeResultSet(set);
		}
	}

	/**
	 * Inserts one AM_DataCleanupInfo row built from the given info object, and does nothing when
	 * it is null. Callers such as findAndInsertMissingTables reuse one object and call this once
	 * per row, so every field must be set before each call.
	 */
	public void insertToDB(AMDataCleanupInfo data) throws AMDataCleanupException {
		if (data == null) {
			return;
		}
		String query;
		String tableName = data.getTableName();
		String columnName = data.getColumnName();
		String value = data.getValue();
		String message = data.getMessage();
		int status = data.getStatus();
		int schedule = data.getSchedule();
		int interval = data.getInterval();
		// A new ID is fetched on every call, so two inserts of the same data produce two rows with
		// different IDs rather than one.
		int id = DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo");
		String conditions = data.getConditions();
		AMConnectionPool.getInstance();
		// Every value, numeric ones included, is written as a quoted literal, and the statement
		// text is kept so it can be reported if the insert fails.
		query = "insert into AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) values('" + id + "','" + tableName + "','" + columnName + "','" + value + "','" + message + "','" + status + "','" + schedule + "','" + interval + "','" + conditions + "')";
		try {

			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception ex) {
			String mesg = "Problem in inserting the datas into AM_DataCleanupInfo table. Query formed : " + query;
			// The thrown exception carries the full statement text and wraps the database error as
			// its cause.
			throw new AMDataCleanupException(mesg, ex);
		}
	}

	/**
	 * Deletes the cleanup rows that have STATUS 1 together with SCHEDULE 2. Any database error is
	 * printed and then rethrown as AMDataCleanupException.
	 */
	public void selfCleanup() throws AMDataCleanupException {
		String query = "delete from AM_DataCleanupInfo where AM_DataCleanupInfo.STATUS='1' and AM_DataCleanupInfo.SCHEDULE='2'";
		try {
			AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AMDataCleanupException(ex.getMessage(), ex);
		}
	}

	/**
	 * Runs one pass of scheduled cleanup. The order matters: missing rows are inserted first so
	 * new tables take part in this same pass. Deletions come next, then statuses are written, then
	 * the weekday-gated extra jobs run. Only an exception escaping the main block is rethrown;
	 * failures of single tables or single side jobs are logged and the pass continues.
	 */
	public void cleanup() throws AMDataCleanupException {
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::cleanup");
		boolean isAdaptiveExist = false;
        // The schema table list acts as a filter later on. A null result is replaced by an empty
        // list, and an empty list turns the filter off, so every listed cleanup table is
        // processed.
        List<String> allTableList = DBUtil.getAPMTablesFromSchema();
        if(allTableList == null){
            allTableList =  new ArrayList<String>();    
        }
        try{
            // Errors while adding missing rows are printed and ignored, so a broken schema lookup
            // never stops the deletions that follow.
            findAndInsertMissingTables(allTableList);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        ResultSet adaptiveCheckRs = null;
        try
        {
        	// Any single threshold mapping tied to an adaptive config is enough to turn on the
        	// adaptive exclusion step for every table in this pass.
        	adaptiveCheckRs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTE FROM AM_ADAPTIVECONFIG INNER JOIN AM_ATTRIBUTETHRESHOLDMAPPER ON AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID=AM_ADAPTIVECONFIG.ID");
        	if(adaptiveCheckRs.next()){
        		isAdaptiveExist = true;
        	}
        	
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(adaptiveCheckRs);
        }
		int rowCount = 0;
		long time = System.currentTimeMillis();
		String query;
		// Counts the rows that are either pending (STATUS 3) or scheduled (SCHEDULE 1). A count of
		// zero, or a failed count that leaves it at 0, ends the method before any deletion.
		String countQuery = "select count(*) as rowcounts from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
	    ResultSet tempSet = null;
        try{
        	tempSet = AMConnectionPool.executeQueryStmt(countQuery);
			if (tempSet.next()) {
                rowCount = tempSet.getInt("rowcounts");
            }
		} catch(Exception ex){ 
			ex.printStackTrace();
		}finally {
            AMConnectionPool.closeResultSet(tempSet);
        }
        if(rowCount == 0){
			return ;
		}
        ResultSet set = null;
		// The names in AMDataCleanupInfo.cleanupTables are wrapped in one pair of quotes and used
		// in the second half of the UNION.
		String tableCondition = "dci.TABLENAME in ('"+ AMDataCleanupInfo.cleanupTables +  "') ";
		// The first half of the UNION keeps cleanup rows whose table is the data or archive table
		// of an attribute. That attribute must belong to a resource type that has at least one
		// managed object whose type does not end in TEMPLATE. The second half is completed below
		// with the fixed table list.
		query = "SELECT distinct(dci.TABLENAME), dci.ID, dci.COLUMNNAME, dci.VALUE, dci.SCHEDULE_INTERVAL, dci.CONDITIONS FROM AM_DataCleanupInfo dci INNER JOIN (SELECT distinct ext.DATATABLE, ext.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES att INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID INNER JOIN (SELECT DISTINCT TYPE FROM AM_ManagedObject) as mo ON mo.TYPE = att.RESOURCETYPE and mo.TYPE NOT LIKE '%TEMPLATE' ) tdata on (dci.TABLENAME = tdata.DATATABLE OR dci.TABLENAME=ARCHIVEDDATA_TABLENAME) AND (dci.STATUS='3' or dci.SCHEDULE='1') UNION  SELECT distinct(dci.TABLENAME), dci.ID, dci.COLUMNNAME, dci.VALUE, dci.SCHEDULE_INTERVAL, dci.CONDITIONS FROM AM_DataCleanupInfo dci WHERE ";
		// The MSSQL history tables are added by name pattern only when a monitor of that type
		// exists, so those rows are skipped otherwise.
		if(DBQueryUtil.isMonitorAddedForType("MSSQL-DB-server")){
			  tableCondition = tableCondition + " or dci.TABLENAME like ('AM_MSSQL_REPLAGENTHISTORY_%') or dci.TABLENAME like ('AM_MSSQLJOBHISTORY_%')";			 
		}
		query = query + " (" + tableCondition + ") AND (dci.STATUS='3' or dci.SCHEDULE='1')";
		AMLog.logCleanupInfo("Query to get the cleanup tables : " + query);
		try {
			 long timetoStart = System.currentTimeMillis();
			 set = AMConnectionPool.executeQueryStmt(query);
			 AMLog.logCleanupInfo("Time taken to execute query to get the list of tables : " + (System.currentTimeMillis()-timetoStart));
			 // The map is looked up by table name. Each value is cast to a list of two-element
			 // long arrays that are used as start and end times of periods whose rows must be
			 // kept.
			 Map v = ReportDataUtilities.returnDataForCleanUp();
             List<String> minmaxTableList = new ArrayList();
             int[] updateCounts = null ;
			 List<String> ids = new ArrayList<String>();
			 List<Integer> updateCountsList = new ArrayList<Integer>();
			 int count = 0;
			 String anomalycondition = null;
			 boolean isAnomaly = false;
			 int size = allTableList.size();
			 boolean minMaxCleanUp = false;                
			 // Read once per pass, so changing the config takes effect on the next call of
			 // cleanup.
			 int maxRowsToBeDeletedPerQuery = getMaxRowsToBeDeletedPerQuery();
			 long start = System.currentTimeMillis();
			 Date curDate = new Date(start);
			 Calendar currentCal = Calendar.getInstance();
			 currentCal.setTime(curDate);
			 // Day of week and hour gate the weekly work below. For example, Saturday at 21:00
			 // allows MinMaxAvgData cleanup, but stray-entry cleanup still needs hour 23 or later.
			 int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
			 int  currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
			 String tableName = "";
             while(set.next()) {
                 tableName = set.getString("TABLENAME");
                 // Matching needs the schema list to hold trimmed lower-case names, because the
                 // cleanup table name is trimmed and lower-cased before the lookup.
                 if (size > 0 && !allTableList.contains(tableName.trim().toLowerCase())) {
                     continue;
                 }
                 // Tables whose name contains minmaxavgdata are cleaned every pass only when
                 // am.data.cleanup.archiveTables.everytime is true. Otherwise they are cleaned
                 // only on Saturday or Sunday from 20:00 onward, and minMaxCleanUp is set so the
                 // pass logs that reporting data was cleaned.
                 if (tableName.toLowerCase().indexOf("minmaxavgdata") != -1 && !"true".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.data.cleanup.archiveTables.everytime"))) {
                     if (!((currentDay == Calendar.SATURDAY || currentDay == Calendar.SUNDAY) && currenthour >= 20)) {
                         continue;
                     }
                     minMaxCleanUp = true;
                 }
				 String id = set.getString("ID");
				 String columnName = set.getString("COLUMNNAME");
				 int intervalVal = set.getInt("SCHEDULE_INTERVAL");
				 String condition = set.getString("CONDITIONS");
				 // A zero or negative interval would put the cutoff at or after the current time,
				 // so it is replaced with 12 hours.
				 if(intervalVal <= 0) {
					intervalVal = 12; //setting it to 12 hrs
					AMLog.logCleanupInfo("AMDataCleanup : SCHEDULE INTERVAL value is not greater than zero for TABLENAME="+tableName+", so proceeding with default value of 12 hours.");
				 }
				 anomalycondition = "";
				 isAnomaly = false;
				 // For each protected period an exclusion is appended. For example, a period
				 // (1000000, 2000000) on column ARCHIVEDTIME adds " and ARCHIVEDTIME Not Between
				 // 992000 and 2000000", so the kept window starts 8000 ms before the stored start.
				 if(v.get(tableName) != null){
					 isAnomaly = true;
					 List timeRanges = (List) v.get(tableName);
					 for(int j = 0;j < timeRanges.size();j++){
						 long[] timestamps = (long[])timeRanges.get(j);
						 long starttime = timestamps[0];
						 long endtime = timestamps[1];
						 anomalycondition= anomalycondition +" and " +columnName + " Not Between "+(starttime-8000)+" and "+endtime;
					 }
				 }
				 // The SCHEDULE_INTERVAL value is in hours and is widened to long before it is
				 // multiplied into milliseconds, so large intervals do not overflow int.
				 long timeinterval1 = Long.parseLong(String.valueOf(intervalVal));
				 StringBuilder criteria = new StringBuilder(" ");
				 criteria.append(" where ");
				 // Rows at or before the cutoff are deleted. With intervalVal 12 the cutoff is
				 // time minus 43,200,000 ms, using the time captured when cleanup began, not the
				 // time at this loop step.
				 criteria.append(columnName).append("<=").append(time - timeinterval1 * 60 * 60 * 1000).append(" ");
				 // An extra CONDITIONS text, such as DURATION=1 on archive tables, is added as raw
				 // SQL after an AND when it is not blank.
				 if (null != condition && !condition.trim().equals("")) {
					 criteria.append(" and ").append(condition).append(" ");
				 }
				 if(isAnomaly){
					 criteria.append(anomalycondition).append(" ");
				 }
				 // The adaptive exclusion is looked up per table, and an empty return value leaves
				 // the criteria unchanged.
				 if(isAdaptiveExist)
				 {
					 AMLog.logCleanupInfo("Cleanup for adaptive threshold operation starts -- "+System.currentTimeMillis());
					 String adaptiveConditionToAppendinQuery = needToSkipDataCleanUPForAdaptive(tableName,columnName);
					if(!"".equals(adaptiveConditionToAppendinQuery)){
						criteria.append(adaptiveConditionToAppendinQuery).append(" ");
					}					
					AMLog.logCleanupInfo("Cleanup for adaptive threshold operation ends -- "+System.currentTimeMillis());
				 }
				 int noOfRowsAffected = 0;
				 int total = 0 ;
				try {
                    // Deletes in batches until one batch removes fewer rows than the limit. With a
                    // limit of 100000 and 250000 matching rows the passes remove 100000, 100000
                    // and 50000, for a total of 250000. With exactly 200000 matching rows a third
                    // pass removes 0 and then stops.
                    do {

                        AMLog.logCleanupInfo("AMDAtaCleanupUtil: cleanup query " + getDeleteQueryWithLimit(tableName, criteria.toString(),maxRowsToBeDeletedPerQuery));
                        noOfRowsAffected = AMConnectionPool.executeUpdateStmt(getDeleteQueryWithLimit(tableName, criteria.toString(),maxRowsToBeDeletedPerQuery));
                        AMLog.logCleanupInfo("AMDAtaCleanupUtil: No of rows affected is-----" + noOfRowsAffected);
                        // A row ID is recorded as a success only once, and only if some batch
                        // actually removed rows. Tables with nothing to delete leave their cleanup
                        // row status untouched.
                        if(noOfRowsAffected > 0 && !ids.contains(id)) {
                            ids.add(id);
                            updateCountsList.add(Statement.SUCCESS_NO_INFO);
                         }
                        total = noOfRowsAffected + total ;
                    } while (noOfRowsAffected == maxRowsToBeDeletedPerQuery);

                    AMLog.logCleanupInfo("AMDAtaCleanupUtil: Totally deleted data-------" + total);
                } catch(Exception e) {
                	// A failure is always appended, even when the ID was already recorded as a
                	// success. statusUpdate then treats that ID as failed.
                	ids.add(id);
                	updateCountsList.add(Statement.EXECUTE_FAILED);
                	AMLog.logCleanupInfo("AMDAtaCleanupUtil: Clean up of the table failed for the table with id "+id );
                    e.printStackTrace();
                }
			 }
			if(minMaxCleanUp) {
			    AMLog.logCleanupInfo("AMDataCleanup : Cleanup will happen for Reporting Data");
			}
			try{
				// ids and updateCountsList were grown in step, so position i of one matches
				// position i of the other, which statusUpdate relies on.
				statusUpdate(ids.toArray(new String[0]) , updateCountsList);				
			}catch(Exception se){
				se.printStackTrace();
			}			
			// The unsolicited trap delete runs after the table loop whether or not any table was
			// cleaned. Its own failure is printed and ignored.
			query = getUnSoliTrapsCleanupQuery();
			AMLog.logCleanupInfo("Deleting UnSoliTraps query:"+query);
			if(query != null){
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			//Stray table entries cleanup in data cleanup. if you need to disable set the am.strayentry.cleanup.enabled property as false.
			if(DBUtil.getServerConfigValueasBoolean("am.strayentry.cleanup.enabled") && (currentDay == Calendar.SATURDAY && (currentCal.get(Calendar.WEEK_OF_MONTH) == 1 || currentCal.get(Calendar.WEEK_OF_MONTH) == 3) && currenthour >= 23)) {
			    try {
    			    strayEntriesCleanUp();
			    } catch(Exception ex) {
			        ex.printStackTrace();
			    }	
                // The repair class and its enum are resolved by name at run time, and the method
                // is called with the enum constant EXECUTED_ON_WEEKEND.
                Class enumClass = Class.forName("com.adventnet.appmanager.server.framework.RepairOperation");
                Reflect.on("com.adventnet.appmanager.server.framework.ServerRepairFatalErrors").call("removeStrayEntriesInServerAndPreConfTables", Enum.valueOf(enumClass, "EXECUTED_ON_WEEKEND"));
			}
			//Stray MO rows cleanup in data cleanup. if you need to disable set the am.straymorows.cleanup.enabled property as false.
			if(DBUtil.getServerConfigValueasBoolean("am.straymorows.cleanup.enabled") && (currentDay == Calendar.SATURDAY && (currentCal.get(Calendar.WEEK_OF_MONTH) == 1 || currentCal.get(Calendar.WEEK_OF_MONTH) == 3) && currenthour >= 23)) {
				try {
					removeUnwantedMORows();
				} catch(Exception ex) {
			        ex.printStackTrace();
			    }	
			}

			// Dashboard files are cleaned only on Sunday between 00:00 and 04:59.
			if(currentDay == Calendar.SUNDAY && currenthour <= 4){
				cleanupDashBoardHtml();
			}

			// Both drop methods run on every pass that gets this far, but each returns at once
			// after its global flag has been set to true.
			dropUnwantedCAMTables();
			dropUnwantedArchiveTables();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Errors reaching here, such as a failed selection query or the reflective repair
			// call, are rethrown as AMDataCleanupException after printing.
			throw new AMDataCleanupException(ex.getMessage(), ex);
		} finally {
			// tempSet was already closed after the count, and it is passed here again together
			// with the main result set.
			this.closeResultSet(set);
			this.closeResultSet(tempSet);
		}
		AMLog.logCleanupInfo("AMDataCleanupUtil :::  END :::cleanup");
	}

	/**
	 * Deletes entries of the DashBoard Html report folder last modified before the retention
	 * cutoff. All errors are printed and swallowed.
	 */
	private static void cleanupDashBoardHtml() {

		try{
			AMLog.logCleanupInfo("AMDataCleanupUtil : DashBoard PDF : Started");
			// The folder is taken from the part of the webnms.rootdir property before its first
			// "working", followed by Reports and DashBoard Html.
			String dashboardHtmlPath = System.getProperty("webnms.rootdir").split("working")[0] + "Reports" + File.separator + "DashBoard Html";
			// The retention is one day in milliseconds multiplied by a day count. That count comes
			// from am.dashboard.files.cleanup when present, otherwise 30, giving 2,592,000,000 ms.
			long retentionPeriod = 24 * 60 * 60 * 1000L;
			if(DBUtil.hasGlobalConfigValue("am.dashboard.files.cleanup")){
				String value = DBUtil.getGlobalConfigValue("am.dashboard.files.cleanup");
				retentionPeriod *= Long.parseLong(value);
			}else{
				retentionPeriod *= 30;
			}
			long startTime = System.currentTimeMillis() - retentionPeriod;
			File htmlFiles = new File(dashboardHtmlPath);
			if (htmlFiles.isDirectory()) {
				// Each direct entry older than the cutoff is removed with
				// FileUtils.deleteDirectory, so subfolders are removed with their contents.
				for (File file : htmlFiles.listFiles()) {
					if (file.lastModified() < startTime) {
						AMLog.logCleanupInfo("AMDataCleanupUtil : DashBoard PDF : Files Deleted : " + file.getName());
						FileUtils.deleteDirectory(file);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * One-time removal of custom monitor data tables for monitor types created by the product but
	 * not in the custom-attribute list. The global flag drop.unwanted.cam.tables is set only after
	 * a pass with no unexpected error, so a failing pass is retried on a later cleanup.
	 */
	private static void dropUnwantedCAMTables(){
		if(!DBUtil.getGlobalConfigValueasBoolean("drop.unwanted.cam.tables")){
			boolean isSuccess = true;
			// The result is a list of type IDs. Each one is appended to the four prefixes below
			// and also used to build AM_<id>_MinMaxAvgData.
			String query = "Select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES' and TYPENAME not in ("+ConfMonitorConstants.getMonitorsWithCustomAttr()+")";
			AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Query to get the typeid list : " + query);
			ArrayList<String> tablesToDelete = new ArrayList<String>(4);
			tablesToDelete.add("AM_SCRIPT_TABULAR_NUMERIC_DATA_");
			tablesToDelete.add("AM_CAM_COLUMNAR_DATA_");
			tablesToDelete.add("AM_Script_Numeric_Data_");
			tablesToDelete.add("AM_Script_String_Data_");
			ResultSet rs = null;
			ResultSet rs1 = null;
			int typeid = -1;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					typeid = rs.getInt("TYPEID");
					for(int i =0; i < tablesToDelete.size(); i++) {
						try{
							// DROP TABLE IF EXISTS is used, and a database that reports a missing
							// table instead is handled by the message check in the catch.
							AMConnectionPool.executeUpdateStmt(new StringBuilder("DROP TABLE IF EXISTS ").append(tablesToDelete.get(i)).append(typeid).toString());
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Dropped table -- "+tablesToDelete.get(i)+typeid);						
						}catch(Exception e){
							// Messages saying the table does not exist, or naming an invalid
							// object, count as already removed. Any other error clears isSuccess
							// so the flag stays unset.
							if(!(e.getMessage().contains("does not exist") || e.getMessage().contains("Invalid object") || e.getMessage().contains("doesn't exist"))){
								AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Fail to drop table "+tablesToDelete.get(i)+typeid+" with Exception : "+e.getMessage());
								isSuccess=false;
							}
						}
					}
						// This delete sits outside the inner try, so a failure here ends the whole
						// loop through the outer catch and leaves the flag unset.
						AMConnectionPool.executeUpdateStmt(new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_SCRIPT_TABULAR_NUMERIC_DATA_")
						.append(typeid).append("','AM_CAM_COLUMNAR_DATA_").append(typeid).append("','AM_Script_Numeric_Data_")
						.append(typeid).append("','AM_Script_String_Data_").append(typeid).append("')").toString());
					try{
						// The archive table is dropped only when it has no rows, either because
						// the count row is missing or the count is 0. Otherwise its data and
						// cleanup row are kept and the count is logged.
						rs1 = AMConnectionPool.executeQueryStmt("select count(RESID) from AM_"+typeid+"_MinMaxAvgData");
						if(! rs1.next() || rs1.getInt(1) <=0) { 
							AMConnectionPool.executeUpdateStmt(new StringBuilder("DROP TABLE IF EXISTS AM_")
							.append(typeid).append("_MinMaxAvgData").toString());
							AMConnectionPool.executeUpdateStmt(new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_")
							.append(typeid).append("_MinMaxAvgData')").toString());
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Dropped table -- AM_"+typeid+"_MinMaxAvgData");
						}else{
							AMLog.logCleanupInfo("AMDataCleanupUtil : Skip dropping archive table : AM_"+typeid+"_MinMaxAvgData with row count : " + rs1.getInt(1));
						}
					}catch(Exception ex){
						// When the archive table does not exist, only its cleanup row is removed.
						// Any other error clears isSuccess.
						if(!(ex.getMessage().contains("does not exist") || ex.getMessage().contains("Invalid object") || ex.getMessage().contains("doesn't exist"))){
							AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Fail to drop archive tables for typeid "+typeid+" : Exception : "+ex.getMessage());
							isSuccess=false;
						}else{
							AMConnectionPool.executeUpdateStmt(new StringBuilder("delete from AM_DataCleanupInfo where TABLENAME in ('AM_")
							.append(typeid).append("_MinMaxAvgData')").toString());
					    }
					} finally {
						AMConnectionPool.closeResultSet(rs1);
					}
				}
				// The flag is written only when every drop either succeeded or hit a missing
				// table.
				if(isSuccess){
					DBUtil.insertIntoGlobalConfig("drop.unwanted.cam.tables", "true");
				}
			}catch(Exception e){
				AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedCAMTables : Exception : "+e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}

	/**
	 * One-time removal of empty archive tables of custom script tables. A table is dropped only
	 * when none of its script tables create managed objects for rows. It is then also removed from
	 * the cleanup and archival mapping tables. The flag drop.unwanted.archive.tables is set only
	 * after a pass without unexpected errors.
	 */
	private static void dropUnwantedArchiveTables(){
		if(!DBUtil.getGlobalConfigValueasBoolean("drop.unwanted.archive.tables")){
			boolean isSuccess = true;
			// Joins archive table names to script tables and monitor types. It skips the shared
			// AM_MinMaxAvgData table and only keeps attribute IDs below 10000000.
			String query ="Select DISTINCT(ARCHIVEDDATA_TABLENAME) as ArchiveTable,AM_SCRIPT_TABLES.TABLENAME,AM_MONITOR_TYPES.TYPENAME,AM_SCRIPT_TABLES.CREATEMO_FOR_ROWS as createMO from AM_ATTRIBUTES_EXT join AM_CAM_DC_ATTRIBUTES on AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_SCRIPT_TABLES on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_SCRIPT_TABLES.TABLEID join AM_MONITOR_TYPES on AM_MONITOR_TYPES.TYPEID=AM_SCRIPT_TABLES.SCRIPTID and AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME not in ('AM_MinMaxAvgData') and AM_ATTRIBUTES_EXT.ATTRIBUTEID<10000000";
			AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Query to get the archive tablename list : " + query);
			ResultSet rs = null;
			ResultSet rs1 = null;
			StringBuffer tableName = new StringBuffer();
			StringBuffer tablevstype = new StringBuffer();
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				Map<String,String> nomotable = new HashMap<String,String>();
				Map<String,String> motable = new HashMap<String,String>();
				while(rs.next()){
					String table = rs.getString("ArchiveTable");
					// Names that fail the security pattern check come back as null, and they are
					// logged and left alone.
					table = AMSecurityUtil.matchTableNamePattern(table);
					if(table != null){
						// An archive table can serve several script tables. It lands in nomotable
						// for a script table with CREATEMO_FOR_ROWS of NO and in motable
						// otherwise. Each map keeps one TYPENAME#TABLENAME value per table.
						if("NO".equals(rs.getString("createMO"))){
							nomotable.put(table,rs.getString("TYPENAME")+"#"+rs.getString("TABLENAME"));
						}else{
							motable.put(table,(rs.getString("TYPENAME")+"#"+rs.getString("TABLENAME")));
						}
					}else{
						AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Table fail for regex validation is :" + rs.getString("ArchiveTable"));
					}
				}
				for(Map.Entry<String,String> entry : nomotable.entrySet()){
					// A table appearing in both maps is kept, because at least one of its script
					// tables still creates managed objects for rows.
					if(! motable.containsKey(entry.getKey())){
						try{
							rs1 = AMConnectionPool.executeQueryStmt("select count(RESID) from "+entry.getKey());
							// Only an empty table is dropped. Its quoted name and its
							// TYPENAME#TABLENAME value are added to the lists used for the deletes
							// below.
							if(! rs1.next() || rs1.getInt(1) <=0) {
								tableName = tableName.append("'").append(entry.getKey()).append("',");
								tablevstype = tablevstype.append("'").append(entry.getValue()).append("',");
								AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS "+entry.getKey());
								AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Dropped table -- "+entry.getKey());
							}else{
								AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Skipping table : " +entry.getKey()+ " with row count : " + rs1.getInt(1));
							}
						}catch(Exception ex){
							if(!(ex.getMessage().contains("does not exist") || ex.getMessage().contains("Invalid object") || ex.getMessage().contains("doesn't exist"))){
							    AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to drop archive tables "+entry.getKey()+" : Exception : "+ex.getMessage());
								isSuccess=false;
							}
						} finally {
							AMConnectionPool.closeResultSet(rs1);
						}
					}
				}
				try{
				    // The lists end with a comma, so the last character is cut. For example
				    // 'T1','T2', becomes 'T1','T2'. A length of 0 or 1 means nothing was dropped.
				    if(tableName.length() > 1){
				        AMConnectionPool.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME in ("+tableName.substring(0, tableName.length()-1)+")");
				    }
				}catch(Exception ex){
                    AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to remove archive tables from cleanup table : "+tableName.toString()+" : Exception : "+ex.getMessage());
				}
				try{
                    if(tablevstype.length() > 1){
                    	// The archival mapping rows are matched on NAME using the
                    	// TYPENAME#TABLENAME values collected above.
                    	AMConnectionPool.executeUpdateStmt("delete from AM_Custom_Archival_Mapping where NAME in ("+tablevstype.substring(0, tablevstype.length()-1) +")");
                    }
                }catch(Exception ex){
                    AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to remove archive tables from mapping "+tablevstype+" : Exception : "+ex.getMessage());
				}
				// Failures of the two follow-up deletes only log and do not block the flag. Only
				// errors from the drops clear isSuccess.
				if(isSuccess){
					DBUtil.insertIntoGlobalConfig("drop.unwanted.archive.tables", "true");
				}
			}catch(Exception e){
				AMLog.logCleanupInfo("AMDataCleanupUtil : dropUnwantedArchiveTables : Fail to get the typeid list"+query+" : Exception : "+e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}

	/**
	 * to remove stray entries of already deleted Monitors in configuration tables
	 */
	public void strayEntriesCleanUp() {
		// Each step counts the orphan rows of one table first and deletes them only when the count
		// passes the threshold. This keeps a clean table to a single SELECT. All steps share one
		// try, so an error ends the remaining steps, including the truncate and the batch.
		AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries started");
		long t = System.currentTimeMillis();
		CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
		Statement st = null ;
		try {
			// Uses its own connection rather than the shared pool. When it cannot connect the
			// method returns at once, and the finally block still closes it.
			if(!conn.getConnectionStatus()) {
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries exited due to DB connection fail");
				return;
			}

			// Threshold mappings whose configuration ID no longer exists in AM_THRESHOLDCONFIG are
			// removed first, before the check against managed objects.
			long erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE THRESHOLDCONFIGURATIONID NOT IN (SELECT ID FROM AM_THRESHOLDCONFIG)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_ATTRIBUTETHRESHOLDMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			}

			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_ATTRIBUTETHRESHOLDMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			}

			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_ATTRIBUTEACTIONMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			}

			// Rows using -1 as a parent or child are left out here and handled by the next pair of
			// statements.
			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND (NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) OR NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND (NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID) OR NOT EXISTS (SELECT 1 from AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID))");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_PARENTCHILDMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 
			
			// A mapping with -1 on exactly one side is removed. Rows with -1 on both sides are
			// kept.
			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE (PARENTID = -1 AND CHILDID <> -1) OR (PARENTID <> -1 AND CHILDID = -1)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_PARENTCHILDMAPPER having PARENTID or CHILDID as -1 deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 

			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)");
			// This table is cleaned only when it has more than 1000 orphan rows, unlike the
			// others, which clean on any orphan row.
			if(erroneousEntries > 1000L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_CONFIGURATION_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_CONFIGURATION_INFO.RESOURCEID)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_CONFIGURATION_INFO deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 

			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.PARENTRESOURCEID) OR NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCAMAPPER.CHILDRESOURCEID)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_RCAMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 

			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_RCARULESMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_RCARULESMAPPER WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_RCARULESMAPPER.RESOURCEID)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_RCARULESMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 
			
			erroneousEntries = conn.getCountValue("SELECT COUNT(*) FROM AM_HOST_CONFIG_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID)");
			if(erroneousEntries > 0L) {
				long t1 = System.currentTimeMillis();
				conn.executeUpdateStmt("DELETE FROM AM_HOST_CONFIG_INFO WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID=AM_HOST_CONFIG_INFO.RESOURCEID)");
				AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries :: "+ erroneousEntries +" wrong entries in AM_HOST_CONFIG_INFO deleted after " + (System.currentTimeMillis() - t1) + " ms");
			} 
			
			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries completed after " + (System.currentTimeMillis() - t) + " ms");
			// Empties AM_DeletedResourceIDs once the stray entries have been removed.
			conn.executeUpdateStmt("TRUNCATE TABLE AM_DeletedResourceIDs");
			
			long t1 = System.currentTimeMillis();
			// Removes mappings of a resource to itself, except the -1 to -1 rows.
			conn.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID = CHILDID AND PARENTID != -1 AND CHILDID != -1");
			AMLog.logCleanupInfo("AMDataCleanupUtil :: removeStrayEntries ::  wrong entries in AM_PARENTCHILDMAPPER deleted after " + (System.currentTimeMillis() - t1) + " ms");

			// The remaining deletes go in one JDBC batch on the same connection and run together
			// at executeBatch.
			st = conn.createStatement();
			st.addBatch("delete from AM_AssociatedExtDevices where RESID NOT IN (select RESOURCEID from AM_ManagedObject)");
			st.addBatch("delete from Alert where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");
			st.addBatch("delete from Event where SOURCE NOT IN (select RESOURCEID from AM_ManagedObject) AND SOURCE != -1");

			// Rows for external devices whose name no longer matches any managed object name are
			// removed only when opmConnector.addDeviceMO.default is true. Rows with PRODUCTID -1
			// are removed in every case.
			if(DBUtil.getGlobalConfigValueasBoolean("opmConnector.addDeviceMO.default")){
				st.addBatch("delete from ExternalDeviceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
				st.addBatch("delete from ExternalDeviceInterfaceDetails where NAME NOT IN (select RESOURCENAME from AM_ManagedObject)");
			}
			st.addBatch("delete from ExternalDeviceDetails where PRODUCTID=-1");
			st.addBatch("delete from ExternalDeviceInterfaceDetails where PRODUCTID=-1");

			st.executeBatch();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(st != null) {
					st.close();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			// The private connection is closed in every case, after the statement.
			conn.closeConnection();
		}
	}
	
	/**
	 * Deletes rows of archive and history tables whose RESID no longer matches a managed object,
	 * but only in tables at or above a row-count threshold. Each table is handled in its own try,
	 * so one failure does not stop the others.
	 */
	public void removeUnwantedMORows() {
		ResultSet rsStrayRow = null;
		CustomDBConnectionUtil conn = CustomDBConnectionUtil.getInstance();
		try {
			
			String queryStrayRow = "";
			// The threshold is half the delete batch size, for example 50000 with the default of
			// 100000.
			int maxRowsToBeDeletedPerQuery = getMaxRowsToBeDeletedPerQuery()/2;
			// Quoted fixed names, lower-cased before use, that are checked along with the
			// MinMaxAvgData tables.
			StringBuilder archTables = new StringBuilder("'AM_HEALTH_ALERTDATA','AM_EventHistoryData','AM_MO_DowntimeData'");
		    
			// On MSSQL the row count comes from the sysindexes entry with Indid below 2. Bracket
			// quotes are stripped from names, and a name matches when it contains minmaxavgdata
			// anywhere. Results are sorted by row count, largest first.
			if(DBQueryUtil.isMssql()) {

				queryStrayRow = "SELECT replace(replace(Table_Name,'[',''),']','') as tablename, (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) AS totalrows "+
								"FROM ("+
								"SELECT QUOTENAME(OBJECT_NAME(si.id)) AS Table_Name,"+
								"CONVERT(Numeric(15,2),(((CONVERT(Numeric(15,2),SUM(si.Reserved)) * (SELECT LOW FROM master.dbo.spt_values (NOLOCK) WHERE number = 1 AND type = 'E')) / 1024.)/1024.)) AS Total_Space_MB "+
								"FROM sysindexes si (NOLOCK) INNER JOIN sysobjects so (NOLOCK) ON si.id = so.id AND so.type IN ('U')"+
								"WHERE indid IN (0, 1, 255) GROUP BY QUOTENAME(OBJECT_NAME(si.id))) as A "+
								"where (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) >= " + maxRowsToBeDeletedPerQuery + " AND (replace(replace(lower(Table_Name),'[',''),']','') like '%minmaxavgdata%' or " + 
                    "replace(replace(lower(Table_Name),'[',''),']','') in ("+archTables.toString().toLowerCase()+"))  "+
	                "ORDER BY totalrows DESC";
			}else if(DBQueryUtil.isPgsql()) {
				// On PostgreSQL n_live_tup from pg_stat_user_tables is used as the row count, and
				// a name must end with minmaxavgdata.
				queryStrayRow = "SELECT relname as tablename ,n_live_tup as totalrows FROM pg_stat_user_tables where " + 
								"n_live_tup >= " + maxRowsToBeDeletedPerQuery + " and (lower(relname) ilike '%minmaxavgdata' or lower(relname) in (" + 
								archTables.toString().toLowerCase() + ")) order by totalrows desc, tablename";
			}else {
				// On other databases SHOW TABLE STATUS on the configured database gives Name and
				// Rows, so the column names read below depend on the database.
				queryStrayRow = "show table status from "+DBUtil.getDatabaseName()+" where rows >= " + maxRowsToBeDeletedPerQuery + " and (lower(Name) like '%minmaxavgdata' or lower(Name) in ("+archTables.toString().toLowerCase()+"))";
			}
			rsStrayRow = conn.executeQueryStmt(queryStrayRow);
			while (rsStrayRow.next()) {
				try {
					String tableName = DBQueryUtil.isMysql() ? rsStrayRow.getString("Name") : rsStrayRow.getString("tablename") ;
					long rowCount = DBQueryUtil.isMysql() ? rsStrayRow.getLong("Rows") : rsStrayRow.getLong("totalrows");
					AMLog.logCleanupInfo("AMDataCleanupUtil :: removeUnwantedMORows tableName::"+tableName + " rowCount::"+rowCount);
					// The name is checked again, since the listing can name a table that is gone
					// by the time it is deleted from.
					if(DBUtil.isTableExists(tableName)) {
						String pkColName = "RESID";
						// Within archTables this is a substring test on the joined quoted list, so
						// a name that is part of a listed name also passes.
						if(tableName.toLowerCase().endsWith("minmaxavgdata") || archTables.toString().toLowerCase().contains(tableName.toLowerCase())){
							// Deletes in one statement, without the batching used by cleanup.
							// Every such table is expected to have a RESID column.
							conn.executeUpdateStmt("DELETE FROM "+tableName+" WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID="+tableName+"."+pkColName+")");
							AMLog.logCleanupInfo("AMDataCleanupUtil :: archtable removeUnwantedMORows tableName::"+tableName + " pkColName::"+pkColName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CustomDBConnectionUtil.closeResultSet(rsStrayRow);
		}
		// Runs after the finally block, and every exception above is caught, so the connection is
		// closed on each path.
		conn.closeConnection();
	}
	
	/**
	 * Builds a DELETE that removes at most limit rows matching criteria, which starts with "
	 * where". It returns an empty string when tableName is null or empty, or when limit is 0.
	 */
	private String getDeleteQueryWithLimit( String tableName, String criteria , int limit ){
		
		StringBuilder toReturn = new StringBuilder("");
		
		if(tableName != null && !tableName.isEmpty() && limit != 0){
			
			String commonQuery = new StringBuilder(" ").append(" from ").append(tableName).append(criteria).append(" ").toString();
			
			if(DBQueryUtil.isMssql()){
				// MSSQL deletes through a CTE over SELECT TOP. For example, limit 100000 on T
				// gives With CTE as ( select top 100000 * from T where ... ) DELETE FROM CTE;.
				toReturn.append("With CTE as ( select top ").append(limit).append(" * ").append(commonQuery)
						.append(" ) DELETE FROM CTE;");
			}else if(DBQueryUtil.isPgsql()){
				// PostgreSQL has no DELETE ... LIMIT, so a limited subquery selects row ctids and
				// the outer DELETE removes those rows.
				toReturn.append("DELETE FROM ").append(tableName).append(" where ctid in (SELECT ctid ").append(commonQuery).append(" LIMIT ").append(limit).append(");");
			}else{
				// The default form is a plain DELETE FROM ... LIMIT n, which MySQL accepts.
				toReturn.append("DELETE ").append(commonQuery).append(" LIMIT ").append(limit).append(";");
			}
		}
		
		return toReturn.toString();
	}
	
	/**
	 * Returns the configured per-query delete limit, or the field default when the key is missing
	 * or blank. The parse error of a non-numeric value is printed and the default kept.
	 */
	private int getMaxRowsToBeDeletedPerQuery(){
		
		int toReturn = maxRowsToBeDELTEDPerQuery;
		
		try{
			String maxRowsToBeDeleted = DBUtil.getGlobalConfigValue("am.data.cleanup.maxrowstobedeletedperquery");
			if(maxRowsToBeDeleted != null  && !maxRowsToBeDeleted.trim().equals("")){
				toReturn = Integer.parseInt(maxRowsToBeDeleted);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}
	
    /**
     * Adds cleanup rows for tables that lack them, in three steps. First, archive tables of
     * archiving or report-enabled attributes get two rows each. Next, raw data tables not
     * otherwise mapped get one row each. Last, the interval of the problem tables is capped. Only
     * an error in the first step is thrown.
     */
    private void findAndInsertMissingTables(List<String> allTableList) throws AMDataCleanupException{
    	String msngTablesQuery = "SELECT DISTINCT AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON " +
    	"AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME   WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";
    	// PostgreSQL compares trimmed names, because padded names in either table would otherwise
    	// break the join and produce duplicate rows.
    	if(DBQueryUtil.isPgsql()){
    		msngTablesQuery="SELECT DISTINCT(TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME)) FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON " +
    		"TRIM(AM_DataCleanupInfo.TABLENAME)=TRIM(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME) WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";
    	}
        AMConnectionPool.getInstance();
        ResultSet set = null;
        // One info object is reused for every insert. Each field that must change between rows is
        // set again before each insertToDB call.
        AMDataCleanupInfo CleanupData=new AMDataCleanupInfo();;
        try{ 
            CleanupData.setColumnName("ARCHIVEDTIME");
            CleanupData.setValue(Long.toString(System.currentTimeMillis()));
            CleanupData.setMessage("NotExecuted");
            CleanupData.setStatus(3);
            CleanupData.setSchedule(1);
            set = AMConnectionPool.executeQueryStmt(msngTablesQuery);                 
            while(set.next()) {
				// When the schema list is not empty, archive tables missing from it are skipped
				// and logged rather than given cleanup rows.
				if (allTableList.size() > 0
						&& !allTableList.contains(set.getString(1).trim().toLowerCase())) {
					AMLog.logCleanupInfo("AMDataCleanup : Entry for the table " + set.getString(1) + " is not inserted into AM_DataCleanupInfo Table as it was not present in Information Schema");
					continue;
				}
                // Each archive table gets two rows: 2160 hours (90 days) for DURATION=1 rows and
                // 8760 hours (365 days) for DURATION=2 rows. cleanup adds these conditions to the
                // delete criteria.
                CleanupData.setInterval(2160);
                CleanupData.setTableName(set.getString(1).trim());
                CleanupData.setConditions("DURATION=1");
                insertToDB(CleanupData);
                
                CleanupData.setInterval(8760);
                CleanupData.setTableName(set.getString(1).trim());
                CleanupData.setConditions("DURATION=2");
                insertToDB(CleanupData);
                
                AMLog.logCleanupInfo("the entry for the table "+set.getString(1)+" is inserted into AM_DataCleanupInfo Table");
            }
           }catch(Exception ee){
               ee.printStackTrace();
               this.closeResultSet(set);
               throw new AMDataCleanupException(ee.getMessage(), ee);
           }
        // The first result set is closed here before set is reused for the second query.
        AMConnectionPool.closeStatement(set);
    	// Data tables named here never get a raw-data cleanup row.
    	String tablesNotNeeded = "'AM_JB_WebAppData','AM_MYSQLDETAILS','AM_MYSQLREPLICATION','AM_MSSQLJOBDETAILS','AM_AS400_MESSAGES','AM_AS400_ALERTSTATUS','AM_AS400_SPOOL','AM_AS400_SUBSYSTEM','AM_AS400_PRINTER','AM_AS400_JOBS','AM_AS400_PROBLEM'," +
    			"'AM_AS400_SUBSYSTEMMONITORING','AM_AS400_HISTORYLOGS','AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO','AM_CAM_DC_ATTRIBUTES','Dummy value','AM_DB2DATABASEDETAILS'" +
    			",'AM_HOST_CRONJOB_INFO','AM_ApacheDetails'";
        String tablesQuery = "SELECT DISTINCT(AM_ATTRIBUTES_EXT.DATATABLE),AM_ATTRIBUTES_EXT.COLTIME_VAL FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON " +
    			"AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE JOIN AM_ATTRIBUTES ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID LEFT OUTER JOIN AM_ATTRIBUTES_ARCHIVAL " +
    			"ON AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID WHERE  AM_DataCleanupInfo.TABLENAME IS NULL " + 
    			" AND AM_ATTRIBUTES.TYPE NOT IN(5,6) AND AM_ATTRIBUTES_EXT.DATATABLE NOT IN  (" + tablesNotNeeded + ") AND AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID IS NULL";
        // On an admin server only attribute IDs below 10000000 are considered.
        if(EnterpriseUtil.isAdminServer()){
        	tablesQuery = tablesQuery + " AND AM_ATTRIBUTES.ATTRIBUTEID < 10000000";
        }
        try{ 
              CleanupData.setValue(Long.toString(System.currentTimeMillis()));
              CleanupData.setMessage("NotExecuted");
              CleanupData.setStatus(3);
              CleanupData.setSchedule(1);
              // Raw data tables get a 5-hour interval, and their column is the attribute's
              // collection-time column instead of ARCHIVEDTIME.
              CleanupData.setInterval(5);
              // Raw data tables have no condition; the archive tables' DURATION condition set above
              // must not carry over to them.
              CleanupData.setConditions("");
              set = AMConnectionPool.executeQueryStmt(tablesQuery);                 
              AMLog.logCleanupInfo("RepairFatalErrors "+new Date()+" DATATABLES MISSING IN THE TABLE AM_DataCleanupInfo ARE : ===> ");
              while(set.next()) {
                  String tableName=set.getString(1);
                  String columnName=set.getString(2);
                  AMLog.logCleanupInfo("========> :"+tableName);
                  // A row is added only if both the table and its time column exist, so deletions
                  // never run against a missing column.
                  if(DBUtil.isTableExists(tableName) && DBUtil.isColumnExists(tableName, columnName)){
                      CleanupData.setTableName(tableName);
                      CleanupData.setColumnName(columnName);
                      insertToDB(CleanupData);
                      AMLog.logCleanupInfo("The entry for the datatable "+tableName+" is inserted into AM_DataCleanupInfo Table");
                  }
              }
             }catch(Exception ex){
              AMLog.logCleanupInfo("DataCleanup : Exception caught while Logging the DATATABLE in LOGS for Missing Tables in the AM_DataCleanupInfo.");
            }
        AMConnectionPool.closeStatement(set);
            //Large Data Problem handling
        long largeDataCleanupHours = 720;
        try{
            largeDataCleanupHours = Long.parseLong(DBUtil.getGlobalConfigValue("LargeDataCleanupHours"));
        }catch(Exception e)
        {}
        // Only the DURATION=1 rows of the problem tables are changed, and only when their interval
        // is larger than the cap. For example, with the default 720 a 2160 interval becomes 720.
        String chngIntervalQuery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL='" + largeDataCleanupHours + "' where TABLENAME in ("+AMDataCleanupInfo.problematicTables+") and SCHEDULE_INTERVAL>" + largeDataCleanupHours + " and CONDITIONS='DURATION=1'";
        try{
            AMConnectionPool.executeUpdateStmt(chngIntervalQuery);
        }catch(Exception ex){
            AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the Schedule_Interval in AM_DataCleanupInfo table for Problematic Tables.");
            AMLog.logCleanupInfo("the updating query====>"+chngIntervalQuery);
        }
    }
    /**
     * Writes the outcome of a cleanup pass back to AM_DataCleanupInfo. IDs with any failure get
     * STATUS 2 and the others STATUS 1. Both get the completion message and the current time in
     * VALUE. Empty or null input only logs.
     */
    private void statusUpdate(String[] ids , List<Integer> updateCountsList) {
        if(ids == null || ids.length == 0 || updateCountsList == null || updateCountsList.isEmpty()) {
             AMLog.logCleanupInfo("DataCleanup : Ids / updateCounts is null/empty in statusUpdate method !!!");
             return ;
        }
        AMLog.logCleanupInfo("[CLEAN UP BATCH STATUS] ids: "+ids+" status:"+updateCountsList);
        long time = System.currentTimeMillis();
        AMConnectionPool cp = null;
        try {
        	cp = AMConnectionPool.getInstance();
        	Set<Integer> successIds = new HashSet<Integer>();
        	Set<Integer> failedIds = new HashSet<Integer>();
        	int i = 0;
        	// Walks both inputs by position, so ids must have at least as many entries as
        	// updateCountsList, and every ID string must parse as an int.
        	for (Integer obj : updateCountsList) {
        		int id =  Integer.parseInt(ids[i].trim()) ;
				// A failure moves the ID from the success set to the failure set, and a later
				// success entry for an ID already failed is ignored. For example, entries (5 ok, 5
				// failed, 5 ok) leave 5 only in failedIds.
				if(obj.equals(Statement.EXECUTE_FAILED) || failedIds.contains(id)){
					if(!failedIds.contains(id)){
						successIds.remove(id);
						failedIds.add(id);
					}
				}else{
					successIds.add(id);
				}
				i++ ;
			}
           try {            
        	   if(!failedIds.isEmpty()) {
        		   // Set.toString gives text like [3, 7], and cutting the first and last character
        		   // leaves 3, 7 for the IN list.
        		   AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set STATUS='").append(2).append("',MESSAGE='Schedule completed',VALUE='").append(time)
        				   .append("' where ID in (").append(failedIds.toString().substring(1,failedIds.toString().length()-1)).append(")").toString());
        		   AMLog.logCleanupInfo("Failed for id " +  failedIds.toString().substring(1,failedIds.toString().length()-1));
        	   }
        	   if(!successIds.isEmpty()) {
        		   AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set STATUS='").append(1).append("',MESSAGE='Schedule completed',VALUE='").append(time)
        				   .append("' where ID in (").append(successIds.toString().substring(1,successIds.toString().length()-1)).append(")").toString());
        		   AMLog.logCleanupInfo("Success for id "+successIds.toString().substring(1,successIds.toString().length()-1));
            	}
            } catch (Exception ex) {
                AMLog.logCleanupInfo("DataCleanup : Exception caught while updating the status in AM_DataCleanupInfo table");
            }
        } catch (Exception excep) {
            AMLog.logCleanupInfo("DataCleanup : Exception caught in statusUpdate method" + excep.getMessage());
        }
    }
    /**
     * Closes a statement when it is not null, logging any close error instead of throwing it.
     */
    private void closeStatement(Statement stmt) {
        try {
            if(stmt != null) {
                stmt.close();
            }
        } catch(Exception ex) {
            AMLog.logCleanupInfo("Exception in closing the Statement in AMDataCleanupUtil.");
        }
    }
    /**
     * Hands a non-null result set to AMConnectionPool.closeStatement, and logs close errors
     * instead of throwing them.
     */
    private void closeResultSet(ResultSet set) {
        try {
            if(set != null) {
                AMConnectionPool.closeStatement(set);
            }
        } catch(Exception ex) {
            AMLog.logCleanupInfo("Exception in closing the ResultSet in AMDataCleanupUtil.");
        }
    }
    /**
     * Repairs data stamped later than now. It clamps creation and modification times down to now
     * and deletes rows whose time columns lie in the future. In the same batch it also removes old
     * configuration-data rows and rows older than each data table's SCHEDULE_INTERVAL. Finally it
     * removes the am.datacleanup.process.check config entry.
     */
    public void checkDataCleanUp() throws Exception {
    	
	 AMLog.logCleanupInfo("AMDataCleanupUtil :::  Inside :::checkDataCleanUp for future date");
	 // A single timestamp is used for every statement, so all tables are judged against the same
	 // moment.
	 long time = System.currentTimeMillis();  
     String query;
     ResultSet rs1 = null;
     ResultSet rs2 = null;
     ResultSet rs3 = null;
     ResultSet rs4 = null;
	 AMConnectionPool.getInstance();
	 PreparedStatement ps = null;
     List batchquerylist= new ArrayList();
     // The two clamping updates run at once and on their own, each with its own catch. The deletes
     // are gathered in batchquerylist and run together at the end.
     query="update AM_ManagedObject set CREATIONTIME="+time+" where CREATIONTIME > "+time;
     try{
     AMConnectionPool.executeUpdateStmt(query);
     }catch(Exception exp1){exp1.printStackTrace();}
     query="update AM_HOLISTICAPPLICATION set CREATIONDATE="+time+",MODIFIEDDATE="+time+" where CREATIONDATE > "+time+" or MODIFIEDDATE > "+time;
     try{
     AMConnectionPool.executeUpdateStmt(query);
     }catch(Exception exp2){exp2.printStackTrace();}
     // Fixed deletes of future-dated alerts, events, downtime, history, cleanup rows and
     // last-archived mappings are added first.
     batchquerylist.add("delete from Alert where CREATETIME > "+time);  
     batchquerylist.add("delete from Event where TTIME > "+time);  
     batchquerylist.add("delete from AM_MO_DowntimeData where DOWNTIME > "+time+ " or UPTIME > "+time);  
     batchquerylist.add("delete from AM_EventHistoryData where ARCHIVEDTIME > "+time);  
     batchquerylist.add("delete from AM_DataCleanupInfo where VALUE > "+time);
     batchquerylist.add("delete from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where LASTARCHIVEDTIME > "+time); 
     // Each archive table of an archiving or report-enabled attribute gets a delete of rows with
     // ARCHIVEDTIME later than now.
     query="select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
     String archiveTableDeleteQuery="";
     String rawDeleteTableQuery="";
     String confCleanup="";
     long diffTiem=0;
     long diffTime=0;
     
         try{
         rs1 = AMConnectionPool.executeQueryStmt(query);
         while(rs1.next()){
             // Names failing the pattern check are skipped. The debug message then shows null,
             // because the check has already replaced the name.
             String tablename = AMSecurityUtil.matchTableNamePattern(rs1.getString("ARCHIVEDDATA_TABLENAME"));
             if(tablename == null){
            	 AMLog.debug("Cleanup : Improper  Table Name : "+tablename);
            	 continue;
             }
             archiveTableDeleteQuery="delete from "+tablename+" where ARCHIVEDTIME > "+time;
             batchquerylist.add(archiveTableDeleteQuery);
         }
         }catch(Exception exp3){ exp3.printStackTrace(); }
         finally{  rs1.close(); }
         // Raw data tables use their own time column from COLTIME_VAL, and both the table and the
         // column name must pass the pattern check.
         query="select DISTINCT(DATATABLE), COLTIME_VAL  from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
         try{
         rs2 = AMConnectionPool.executeQueryStmt(query);
         
         while(rs2.next()){             
        	 String tablename = AMSecurityUtil.matchTableNamePattern(rs2.getString("DATATABLE"));
        	 String colTime =  AMSecurityUtil.matchTableNamePattern(rs2.getString("COLTIME_VAL")); 
        	 if(tablename != null && colTime != null){
            	 rawDeleteTableQuery="delete from "+tablename+" where "+colTime+" > "+time;
            	 batchquerylist.add(rawDeleteTableQuery);
        	}else{
            	 AMLog.debug("Cleanup : Improper  Table Name  and Column : "+tablename);
             }
         }
         }catch(Exception exp4){exp4.printStackTrace();}
         finally{ rs2.close(); }
         Vector confTables=new Vector();
         // Tables with an archival mapping hold configuration data. They are kept in confTables so
         // the next query can leave them out.
         query="select distinct(AM_ATTRIBUTES_EXT.DATATABLE) as DATATABLE  from  AM_ATTRIBUTES_EXT,AM_ATTRIBUTES_ARCHIVAL where AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_ATTRIBUTES_ARCHIVAL.ATTRIBUTEID";
             try{
                 // The retention comes from am.confdata.cleanupinterval in days, 30 when absent.
                 // That gives 2,592,000,000 ms, and rows with COLLECTIONTIME before now minus that
                 // are deleted.
                 confCleanup=DBUtil.hasServerConfigValue("am.confdata.cleanupinterval")?DBUtil.getServerConfigValue("am.confdata.cleanupinterval") : "30";
                 diffTime=Long.parseLong(confCleanup)*24L*60L*60L*1000L;
                 rs3 = AMConnectionPool.executeQueryStmt(query);
                 while(rs3.next()){
                     String tablename = AMSecurityUtil.matchTableNamePattern(rs3.getString("DATATABLE"));
                     if(tablename == null){
                    	 AMLog.debug("Cleanup : Improper  Table Name : "+tablename); 
                    	continue;
                     }
                     confTables.add(tablename);
                     rawDeleteTableQuery="delete from "+tablename+" where COLLECTIONTIME < "+ (time - diffTime);
                     batchquerylist.add(rawDeleteTableQuery);
                 }
             }catch(Exception exp5){exp5.printStackTrace();}
             finally{
                 if(rs3 != null){
                     rs3.close();
                 }
                 }
     // Tables with a cleanup row that are not configuration tables get deletes of rows older than
     // their SCHEDULE_INTERVAL hours. The IN list gets one bound parameter per entry of
     // confTables.
     query = "select distinct(AM_ATTRIBUTES_EXT.DATATABLE), AM_ATTRIBUTES_EXT.COLTIME_VAL, AM_DataCleanupInfo.SCHEDULE_INTERVAL  from AM_ATTRIBUTES_EXT,AM_DataCleanupInfo where " +
     		"AM_ATTRIBUTES_EXT.DATATABLE=AM_DataCleanupInfo.TABLENAME and AM_ATTRIBUTES_EXT.DATATABLE not "+DBQueryUtil.getInPreparedStmt(confTables.size());
         try{
             ps=  AMConnectionPool.getPreparedStatement(query);
          for(int i =0; i<confTables.size();i++){
  	       ps.setString(i+1,(String)confTables.get(i));
  			}
             rs4 = AMConnectionPool.executeQuery(ps);
             while(rs4.next()){
                 diffTiem=Long.parseLong(rs4.getString("SCHEDULE_INTERVAL"));
                 String colTime= AMSecurityUtil.matchTableNamePattern(rs4.getString("COLTIME_VAL"));
                 String tablename = AMSecurityUtil.matchTableNamePattern(rs4.getString("DATATABLE"));
                 if(colTime == null || tablename ==null){
                	 AMLog.debug("Cleanup : Improper column or tablename : "+ colTime + ", "+tablename);
                	 continue;
                }
                 // The interval is in hours. For example, 5 gives a cutoff of time minus
                 // 18,000,000 ms.
                 rawDeleteTableQuery="delete from "+tablename+" where "+colTime+" < "+(time - diffTiem*60*60*1000);
                 batchquerylist.add(rawDeleteTableQuery);
             }
         }catch(Exception exp6){exp6.printStackTrace();}
         finally{
        	AMConnectionPool.closeResultSet(rs4);
            AMConnectionPool.closePreparedStatement(ps); 
             }
         // Every gathered statement is handed to AMBatchStmtExecutor at once. The lists above only
         // add statements, so a failed query earlier just leaves out its tables.
         AMBatchStmtExecutor.executeBatch(batchquerylist);
         try{
             // Removing this config entry runs after the batch, with its own catch.
             DBUtil.deleteGlobalConfigValue("am.datacleanup.process.check");
             }catch(Exception exp7){exp7.printStackTrace();}
            AMLog.logCleanupInfo("AMDataCleanupUtil :::  End of  :::checkDataCleanUp for future date");
   }	
    /**
     * Loads AMServer.properties from the conf folder next to the working directory. Any error
     * leaves the returned Properties empty.
     */
    private Properties getAMServerProperties()
    {
        Properties newprops = new Properties();
        try{
        // Only the path separator changes with the platform, which isWindows decides.
        if(!isWindows())
            newprops.load(new FileInputStream(new File("../conf/AMServer.properties")));
        else
            newprops.load(new FileInputStream(new File("..\\conf\\AMServer.properties")));
        }
        catch(Exception e)
        {
    	   ;
        }
        return newprops;
    }
    /**
     * Treats any os.name beginning with Windows or windows as Windows, and returns false when the
     * property is not set.
     */
    public boolean isWindows()
    {
        String osName = System.getProperty("os.name");
        if(osName == null)
            return false;
        else
        {
            boolean isWindows = osName.startsWith("Windows") || osName.startsWith("windows");
            return isWindows;
        }
    }
    /**
     * Builds a DELETE for trap events of the two trap group names that are older than the
     * configured number of hours. Missing, non-numeric, zero or negative values fall back to 5
     * hours. Because of these defaults it returns a statement on every call.
     */
    public  String getUnSoliTrapsCleanupQuery(){
           int clenanUpHrs = 5;
           String s1 = null;
            try{
            	   s1 = DBUtil.getGlobalConfigValue("am.unsolicited.trap.cleanup.interval.hours");
                   clenanUpHrs = Integer.parseInt(s1);
                } catch(Exception ex){
                    clenanUpHrs = 5;
                }
            if(clenanUpHrs <= 0){
                clenanUpHrs = 5;
            }
            StringBuffer buff = new StringBuffer();
            long currTime = System.currentTimeMillis();
            // The long literal makes the last step long, so large hour counts stay correct. For
            // example, 5 hours gives currTime minus 18,000,000 ms.
            long interval = currTime - (clenanUpHrs*60*60*1000L);
            buff.append("DELETE FROM Event WHERE GROUPNAME in ('AppManager_Trap','AppManager_OPM_Trap')");
            buff.append(" AND TTIME <= ").append(interval);
            return buff.toString();
    
        }

	/**
	 * Removes old patch folders under the patches directory beside the working directory. It keeps
	 * the current build's entry, the one just before it in name order, and every name that sorts
	 * after them. All errors are printed and swallowed.
	 */
	public void deleteUnwantedPatches() {
		String ppmDirectory = System.getProperty("user.dir") + File.separator + "patches";
		File directory = new File(ppmDirectory);
		String currentVersion = SWMgmtUtil.getRunningBuildNumber();
		String olderVersion = "";
		try {
			File[] files = directory.listFiles();
			// Sorts by file name as plain text, so the order is lexicographic and not numeric.
			Comparator comp = new Comparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					final File f1 = (File) o1;
					final File f2 = (File) o2;
					return f1.getName().compareTo(f2.getName());
				}
			};
			if (files != null) {
				Arrays.sort(files, comp);
				int j = files.length;
				// Nothing is removed unless there are at least three entries.
				if (j > 2) {
					// Sets olderVersion to the name just before the current build. With sorted
					// names a, b, c, d and current build c it stops at b. If the current build is
					// absent, olderVersion ends as the second-to-last name.
					for (int i = 0; i < j - 1; i++) {
						olderVersion = files[i].getName();
						if (files[(i + 1)].getName().equalsIgnoreCase(currentVersion)) {
							break;
						}
					}
					// Delete all PPMs before the previous PPM
					for (int i = 0; ((i < j) && (currentVersion.compareToIgnoreCase(files[i].getName()) > 0) && (!files[i].getName().equalsIgnoreCase(olderVersion))); i++) {
						// Deletes names from the start while each is below the current build and
						// is not olderVersion. For a, b, c, d with current c only a is removed,
						// because the loop stops at b.
						FileDirUtil.deleteRecursive(files[i]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a " and column Not Between start and end" clause that keeps the base period of an
	 * adaptive threshold in the table. It checks only the first attribute whose archive table
	 * matches tableName, and returns an empty string when none match or on error.
	 */
	public String needToSkipDataCleanUPForAdaptive(String tableName,String columnName){
		String dataToReturn = "";
		try{
			Map<String, String> adaptiveThresholdInfo = AMCacheHandler.getAdaptiveThresholdDetails();
			for(Map.Entry<String, String> adaptiveThresholdMap : adaptiveThresholdInfo.entrySet()){
				String attributeID =adaptiveThresholdMap.getKey();
				String baseweek = adaptiveThresholdMap.getValue();
				long startTime = 0;
				long endTime = 0;
				int week = 0;
				int month =0;
				int year = 0;
				// Entries marked Previous Week are skipped. Other values are read as
				// week-month-year numbers split on hyphens.
				if(!"Previous Week".equals(baseweek)){
					String[] splittedBaseweek= baseweek.split("-");
					 week=Integer.parseInt(splittedBaseweek[0]);
					 // The month is shifted to the zero-based form used by Calendar before the
					 // start and end times are computed.
					 month=Integer.parseInt(splittedBaseweek[1])-1;
					 year=Integer.parseInt(splittedBaseweek[2]);
					 long[] timestamps = AMAdaptiveThresholdApplier.returnStartTimeForMonth(week, month, year);
					 startTime = timestamps[0];
					 endTime = timestamps[1];
					String archivedtable = AttributesGlobalCache.getArchievedTableName(Long.parseLong(attributeID));
					// Table names are compared without regard to case, and the first match returns
					// at once, so later attributes for the same table add no further ranges.
					if(tableName.equalsIgnoreCase(archivedtable)){
						 	dataToReturn = dataToReturn +" and " +columnName + " Not Between "+(startTime)+" and "+endTime;
						 	return dataToReturn;
					}

					
					}
			}
		}catch(Exception e){
			AMLog.debug("AMDataCleanupUtil : needToSkipDataForAdaptive API ==>Exception occurred while checking to skip data cleanup for tablename ->"+tableName);
			e.printStackTrace();
		}

		return dataToReturn;
	}

	/**
	 * Deletes every cleanup row whose TABLENAME is in the list, using one bound parameter per
	 * name. Errors are printed and not thrown.
	 */
	public static void deleteFromCleanupTable(List<String> deleteCleanupTables) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DataCleanupInfo WHERE TABLENAME "+DBQueryUtil.getInPreparedStmt(deleteCleanupTables.size()));
			for (int i = 0; i < deleteCleanupTables.size(); i++) {
				ps.setString(i + 1, deleteCleanupTables.get(i));
			}
			ps.execute();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Makes sure a table has a cleanup row with the given interval. If a row exists, only
	 * SCHEDULE_INTERVAL changes, for every row with that name, and the column and conditions stay
	 * as they were. Otherwise it inserts a pending row with VALUE 0, STATUS 3 and SCHEDULE 1.
	 */
	public static void insertOrUpdateCleanupTable(String table,String columnName,long scheduleInterval,String conditions)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		PreparedStatement updateStatement = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("Select * FROM AM_DataCleanupInfo where TABLENAME = ?");
			ps.setString(1, table);
			rs = AMConnectionPool.executeQuery(ps);
			// Any row for the table counts as existing, so a table with two archive rows has both
			// intervals set to the same value.
			if(rs.next())
			{
				updateStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo set SCHEDULE_INTERVAL = ? WHERE TABLENAME = ?");
				updateStatement.setLong(1, scheduleInterval);
				updateStatement.setString(2,table);
			}
			else
			{
				// The new row uses the next ID from DBQueryUtil.getIncrementedID, and its fixed
				// fields match those set for archive tables in findAndInsertMissingTables.
				updateStatement = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID, TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values(?,?,?,'0','NotExecuted','3','1',?,?)");
				updateStatement.setLong(1, DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo"));
				updateStatement.setString(2,table);
				updateStatement.setString(3,columnName);
				updateStatement.setLong(4,scheduleInterval);
				updateStatement.setString(5, conditions);
			}
			updateStatement.executeUpdate();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(updateStatement);
		}
	}
	/**
	 * Deletes files matching HA_VirtualIP_* from the logs folder under the working directory,
	 * passing FileDirUtil a cutoff time. Errors are logged and printed.
	 */
	public static void deleteVirtualIPLogFiles() {
	    try {
	        String LOG_DIR = "."+File.separator+"logs";
	        // The cutoff is 10 minutes, or 600,000 ms, before the current time.
	        long fileAge = System.currentTimeMillis() - (10 * 60 * 1000);
	        String masSqlRegex = "HA_VirtualIP_*";
	        FileDirUtil.deleteFilesInDirectory(LOG_DIR, fileAge, masSqlRegex);
	    } catch (Exception ex) {
	        AMLog.debug("AMServicePackFixes16 :: deleteVirtualIPLogFiles() :: Error message : "+ex.getMessage());
	        ex.printStackTrace();
	    }
	}
	

}
