/*
 * Keeps the AM_DataCleanupInfo table and deletes aged rows from the tables it lists. Each entry
 * gives a table, a timestamp column, an interval in hours and an optional SQL condition. STATUS 3
 * marks an entry not yet run, SCHEDULE 1 a recurring entry and SCHEDULE 2 a one-time entry.
 * selfCleanup removes one-time entries once they reach STATUS 1. cleanup first adds entries for
 * archive tables that lack them, through findAndInsertMissingTables and insertToDB. It then builds
 * one DELETE per entry and runs them all as one JDBC batch, and statusUpdate writes each entry's
 * result back. setTimeStamp writes the next run time of recurring entries into VALUE.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ReportDataUtilities;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The Util class to perform the DataCleanup. */
public class AMDataCleanupUtil {
	/**
	 * To set the TimeStamp for the next scheduled DataCleanup for the tables in
	 * AM_DataCleanupInfo
	 */
	public void setTimeStamp() throws AMDataCleanupException {
		// One base time is used for every row. VALUE becomes base + interval hours in
		// milliseconds; for example, an interval of 24 adds 86,400,000. The 60L factors keep the
		// product in long arithmetic. On any failure, rows already updated stay updated and the
		// error is rethrown wrapped.
		long time = System.currentTimeMillis();
		String query = "select AM_DataCleanupInfo.ID,AM_DataCleanupInfo.SCHEDULE_INTERVAL from AM_DataCleanupInfo where AM_DataCleanupInfo.SCHEDULE='1'";
		ResultSet set = null;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt(query);
			while (set.next()) {
				int id = set.getInt("ID");
				int interval = set.getInt("SCHEDULE_INTERVAL");
				long nextTime = time + interval * 60L * 60L * 1000L;

				String updateQuery = "update AM_DataCleanupInfo set VALUE="
						+ nextTime + " where ID='" + id + "'";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		} catch (Exception ex) {
			AMLog.warning("DataCleanup : Exception Thrown : setTimeStamp : "
					+ ex.getMessage());
			throw new AMDataCleanupException(ex.getMessage(), ex);
		} finally {
			closeResultSet(set);
		}
	}

	/* To insert DataCleanup info to the AM_DataCleanupInfo table in the DB */
	public void insertToDB(AMDataCleanupInfo data)
			throws AMDataCleanupException {
		// A null entry is a no-op.
		if (data == null) {
			return;
		}
		String tableName = data.getTableName();
		String columnName = data.getColumnName();
		String value = data.getValue();
		String message = data.getMessage();
		int status = data.getStatus();
		int schedule = data.getSchedule();
		int interval = data.getInterval();
		// Each field is written as a quoted literal, numbers included. A null String field becomes
		// the text null. CONDITIONS is stored as is and later appended to a DELETE's WHERE clause.
		int id = DBQueryUtil.getIncrementedID(
				"ID", "AM_DataCleanupInfo");
		String conditions = data.getConditions();
		AMConnectionPool cp = AMConnectionPool.getInstance();
		String query = "insert into AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) values('"
				+ id
				+ "','"
				+ tableName
				+ "','"
				+ columnName
				+ "','"
				+ value
				+ "','"
				+ message
				+ "','"
				+ status
				+ "','"
				+ schedule
				+ "','"
				+ interval + "','" + conditions + "')";
		try {
			AMConnectionPool.executeUpdateStmt(query);

		} catch (Exception ex) {
			String mesg = "Problem in inserting the datas into AM_DataCleanupInfo table. Query formed : "
					+ query;
			throw new AMDataCleanupException(mesg, ex);
		}
	}

	/* Deletes the AM_DataCleanupInfo entries with STATUS=1 AND SCHEDULE=2 */
	public void selfCleanup() throws AMDataCleanupException {
		// Removes one-time entries that have completed successfully.
		String query = "delete from AM_DataCleanupInfo where AM_DataCleanupInfo.STATUS='1' and AM_DataCleanupInfo.SCHEDULE='2'";
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AMDataCleanupException(ex.getMessage(), ex);
		}
	}

	/**
	 * Cleaning the data in the DB based on the entries in the AM_DataCleanupInfo table
	 */
	public void cleanup() throws AMDataCleanupException {
		try
                {
                    // A failure while adding missing tables is only printed, and cleanup goes on
                    // with the existing entries.
                    findAndInsertMissingTables();
	    	}catch(Exception e)
            {
                    e.printStackTrace();
            }
		long time = System.currentTimeMillis();
		String query = "select AM_DataCleanupInfo.ID,AM_DataCleanupInfo.TABLENAME,AM_DataCleanupInfo.COLUMNNAME,AM_DataCleanupInfo.VALUE,AM_DataCleanupInfo.SCHEDULE_INTERVAL,AM_DataCleanupInfo.CONDITIONS from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
		// Uses the same WHERE as the main query, so its count sizes the ids and updateCounts
		// arrays.
		String countQuery = "select count(*) as rowcounts from AM_DataCleanupInfo where STATUS='3' or AM_DataCleanupInfo.SCHEDULE='1'";
		ResultSet set = null;
		ResultSet tempSet = null;
		int rowCount = 0;
		try {
			AMConnectionPool cp = AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt(query);
			tempSet = AMConnectionPool.executeQueryStmt(countQuery);
			tempSet.next();
			rowCount = tempSet.getInt("rowcounts");
			// Maps a table name to a list of long[]{start, end} ranges whose rows must survive the
			// delete.
			Map vals = ReportDataUtilities
					.returnDataForCleanUp();
			// With no entries the method returns early, and the finally block still closes both
			// result sets.
			if (rowCount == 0) {
				return;
			}

			Connection conn = null;
			Statement batchStmt = null;
			try {
				conn = AMConnectionPool.getConnection();
				batchStmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
			} catch (Exception excep) {
				throw new AMDataCleanupException(
						"Unable to get Connection object from AMConnectionPool",
						excep);
			}

			int[] updateCounts = new int[rowCount];
			int[] ids = new int[rowCount];

			int count = 0;
			while (set.next()) {
				String tableName = set.getString("TABLENAME");
				// MinMaxAvgData tables are cleaned only on Saturday or Sunday from 20:00. A
				// skipped entry takes no slot, because count is not advanced.
				if(tableName.indexOf("MinMaxAvgData")!=-1)
				{
					// MinMaxAvgData tables are only cleaned on weekend evenings
					long start = System.currentTimeMillis();
					Date curDate = new Date(start);
					Calendar currentCal = Calendar.getInstance();
					currentCal.setTime(curDate);
					int currentDay = currentCal.get(Calendar.DAY_OF_WEEK);
					int currenthour = currentCal.get(Calendar.HOUR_OF_DAY);
					if(!(currentDay==Calendar.SATURDAY || currentDay==Calendar.SUNDAY)||currenthour<20)
					{
						continue;
					}
				}
				ids[count] = set.getInt("ID");
				String columnName = set.getString("COLUMNNAME");
				int intervalVal = set.getInt("SCHEDULE_INTERVAL"); // Time interval from the Info table
				String condition = set.getString("CONDITIONS");
				// An interval of zero or less falls back to 12 hours.
				if (intervalVal <= 0) {
					intervalVal = 12;
					AMLog
							.warning("AMDataCleanup : SCHEDULE INTERVAL value is not greater than zero for TABLENAME="
									+ tableName
									+ ", so proceeding with default value of 12 hours.");
				}
				String cleanupQuery = null;
				String anomalycondition = "";
				boolean isAnomaly = false;
				if (vals.get(tableName) != null) {
					isAnomaly = true;
					List ranges = (List) vals.get(tableName);
					// Each range adds " and col Not Between (start−8000) and end". For example,
					// {100000, 200000} on ARCHIVEDTIME gives "and ARCHIVEDTIME Not Between 92000
					// and 200000", which keeps rows from 8 seconds before the range.
					for (int j = 0; j < ranges.size(); j++) {
						long[] timestamps = (long[]) ranges.get(j);
						long starttime = timestamps[0];
						long endtime = timestamps[1];
						anomalycondition += " and "
								+ columnName
								+ " Not Between "
								+ (starttime - 8000L)
								+ " and " + endtime;
					}
				}
				// The cutoff is time − interval hours. For example, 720 hours deletes rows
				// 2,592,000,000 ms or more older than this pass's start. A non-null condition is
				// joined with AND.
				if (condition == null) {
					long timeinterval1 = Long.parseLong(String
							.valueOf(intervalVal));
					if (isAnomaly) {
						cleanupQuery = "delete from "
								+ tableName
								+ " where "
								+ columnName
								+ "<="
								+ (time - timeinterval1 * 60L * 60L * 1000L)
								+ " "
								+ anomalycondition;
					} else {
						cleanupQuery = "delete from "
								+ tableName
								+ " where "
								+ columnName
								+ "<="
								+ (time - timeinterval1 * 60L * 60L * 1000L);
					}
				} else {
					long timeinterval = Long.parseLong(String
							.valueOf(intervalVal));
					if (isAnomaly) {
						cleanupQuery = "delete from "
								+ tableName
								+ " where "
								+ columnName
								+ "<="
								+ (time - timeinterval * 60L * 60L * 1000L)
								+ " AND " + condition + " " + anomalycondition;
					} else {
						cleanupQuery = "delete from "
								+ tableName
								+ " where "
								+ columnName
								+ "<="
								+ (time - timeinterval * 60L * 60L * 1000L)
								+ " AND " + condition;
					}
				}
				// The slot starts as EXECUTE_FAILED. It keeps that value only if executeBatch
				// throws a plain SQLException, in which case every queued entry is recorded as
				// failed.
				updateCounts[count] = Statement.EXECUTE_FAILED;
				count++;
				try {
					batchStmt.addBatch(cleanupQuery);
				} catch (Exception e) {
					e.printStackTrace();
					throw new AMDataCleanupException(
							"Unable to add the batch query to the batch statement",
							e);
				}
			}
			try {
				// executeBatch returns one count per queued DELETE in queue order, which lines up
				// with ids.
				updateCounts = batchStmt.executeBatch();
				statusUpdate(ids, updateCounts);
			} catch (BatchUpdateException bex) {
				// The driver's counts may be fewer than the commands queued. statusUpdate walks
				// only the counts it is given.
				updateCounts = bex.getUpdateCounts();
				statusUpdate(ids, updateCounts);
				bex.printStackTrace();
			} catch (SQLException se) {
				statusUpdate(ids, updateCounts);
				se.printStackTrace();
			} finally {
				closeStatement(batchStmt);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new AMDataCleanupException(ex.getMessage(), ex);
		} finally {
			closeResultSet(set);
			closeResultSet(tempSet);
		}
	}

  public void findAndInsertMissingTables() throws AMDataCleanupException{
	// The left join finds archive tables in AM_ATTRIBUTES_EXT that have archiving or reports
	// enabled but no AM_DataCleanupInfo entry.
	String msngTablesQuery = "SELECT DISTINCT AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME " +
					"  WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND (AM_ATTRIBUTES_EXT.ISARCHIVEING=1 OR AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1)";
 	AMConnectionPool cp = AMConnectionPool.getInstance();
	 ResultSet set=null;
	// One entry object is reused. Column, value, message, status 3 and schedule 1 are set once, so
	// the same cleanup pass picks up the new rows. Each table gets two entries: DURATION=1 kept
	// 2160 hours (90 days) and DURATION=2 kept 8760 hours (365 days).
	AMDataCleanupInfo CleanupData = new AMDataCleanupInfo();
	try{
		CleanupData.setColumnName("ARCHIVEDTIME");
		CleanupData.setValue(Long.toString(System.currentTimeMillis()));
                CleanupData.setMessage("NotExecuted");
		CleanupData.setStatus(3);
		CleanupData.setSchedule(1);
	set = AMConnectionPool.executeQueryStmt(msngTablesQuery);
	while(set.next())
	{
		CleanupData.setInterval(3 *30* 24);
		CleanupData.setTableName(set.getString(1).trim());
		CleanupData.setConditions("DURATION=1");
		insertToDB(CleanupData);

		CleanupData.setInterval(365 * 24);
		CleanupData.setTableName(set.getString(1).trim());
		CleanupData.setConditions("DURATION=2");
		insertToDB(CleanupData);
                System.out.println("the entry for the table "+set.getString(1)+" is inserted into AM_DataCleanupInfo Table" );
	}

	}catch (Exception ee)
	{
		ee.printStackTrace();
		// Any failure stops the remaining inserts, and tables already inserted keep their entries.
		throw new AMDataCleanupException(ee.getMessage(), ee);
	}
	finally
	{
		closeResultSet(set);
	}
    // To log those DATATABLES which are missing in AM_DataCleanupInfo
    String tablesQuery = "SELECT DISTINCT AM_ATTRIBUTES_EXT.DATATABLE FROM AM_ATTRIBUTES_EXT LEFT OUTER JOIN AM_DataCleanupInfo ON AM_DataCleanupInfo.TABLENAME= AM_ATTRIBUTES_EXT.DATATABLE "+
	                    "WHERE  AM_DataCleanupInfo.TABLENAME IS NULL AND AM_ATTRIBUTES_EXT.DATATABLE NOT LIKE '%AM_AS400%'" ;
    try
	{
	 	set=AMConnectionPool.executeQueryStmt(tablesQuery);
		Constants.logDiagnosticInfo("RepairFatalErrors "+new Date()+" DATATABLES MISSING IN THE TABLE AM_DataCleanupInfo ARE : ===> ");
		while(set.next())
		{
		Constants.logDiagnosticInfo("========> :"+set.getString("DATATABLE"));
		}
	}catch(Exception ex)
	{
		AMLog.warning("DataCleanup : Exception caught while Logging the DATATABLE in LOGS for Missing Tables in the AM_DataCleanupInfo.");
	}
    AMConnectionPool.closeStatement(set);
    	// To set the interval for problematic tables
String chngIntervalQuery = "Update AM_DataCleanupInfo set SCHEDULE_INTERVAL='720' where TABLENAME in ("+AMDataCleanupInfo.problematicTables+") and CONDITIONS='DURATION=1'";
 	try
	{
		AMConnectionPool.executeUpdateStmt(chngIntervalQuery);
	}catch(Exception ex)
	{
		AMLog.warning("DataCleanup : Exception caught while updating the Schedule_Interval in AM_DataCleanupInfo table for Problematic Tables.");
		AMLog.warning("the updating query====>"+chngIntervalQuery);
	}

}
	/** This method is to update the status to database after each DataCleanup. */
	private void statusUpdate(int[] ids, int[] updateCounts) {
		// ids[i] pairs with updateCounts[i].
		if (ids == null || ids.length == 0 || updateCounts == null
				|| updateCounts.length == 0) {
			AMLog
					.warning("DataCleanup : Ids / updateCounts is null/empty in statusUpdate method !!!");
			return;
		}
		long time = System.currentTimeMillis();
		AMConnectionPool cp = null;
		try {
			cp = AMConnectionPool.getInstance();
			for (int i = 0; i < updateCounts.length; i++) {
				int id = ids[i];
				int status = -1;
				// Any count other than EXECUTE_FAILED, including 0 and SUCCESS_NO_INFO, counts as
				// success (STATUS 1). VALUE is overwritten with the current time, which replaces
				// the next-run time from setTimeStamp.
				if (updateCounts[i] == Statement.EXECUTE_FAILED) {
					status = 2;
				} else {
					status = 1;
				}
				String query = "update AM_DataCleanupInfo set STATUS='"
						+ status + "',MESSAGE='" + "Schedule completed"
						+ "',VALUE='" + time + "' where ID='" + id + "'";
				try {
					AMConnectionPool.executeUpdateStmt(query);
				} catch (Exception ex) {
					// A failed row update is logged and the loop moves on to the next id.
					AMLog
							.warning("DataCleanup : Exception caught while updating the status in AM_DataCleanupInfo table");
				}
			}
		} catch (Exception excep) {
			AMLog.warning("DataCleanup : Exception caught in statusUpdate method" + excep.getMessage());
		}
	}

 /**
  * Accepts null and only logs a close failure, so it never replaces the exception already leaving
  * a try block.
  */
 private void closeStatement(Statement stmt){
	 try{
		if(stmt!=null){
			stmt.close();
		}
	 }catch(Exception ex){
	AMLog.warning("Exception in closing the Statement in AMDataCleanupUtil.");
	}
 }

      /**
       * Same contract as closeStatement, for result sets.
       */
      private void closeResultSet(ResultSet set){
	 try{
		if(set!=null){
			set.close();
		}
	 }catch(Exception ex){
	AMLog.warning("Exception in closing the ResultSet in AMDataCleanupUtil.");
	}
 }
	 

}
