package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Writes SQL for archived report and history rows into a Writer, which is used to synchronise this
 * server's data. Large tables are split into 200000-row pages.
 */
public class CommDBUtil {	
	
	// keeps the count of the number of entries written in the file.
	private static Integer noOfReportTablesDataQueriesWritten = 0;
			
	private static void sychDailyReportsTableData(Writer sw, String lastArchivedTimeText,List admintableList,List<String> reSynchReportTableNamesList) {
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		
		long lastArchivedTime = 0, startTtime = 0, endTimeLong =0;
		if(lastArchivedTimeText !=null && !lastArchivedTimeText.trim().equals("")){
			try{
				lastArchivedTime  = Long.parseLong(lastArchivedTimeText);
				startTtime = Long.parseLong(startTime);
				endTimeLong = Long.parseLong(endTime);
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		// An unset or unparsable lastArchivedTimeText leaves every time at 0, and the comparison
		// then sees 0 against 0.
		if(lastArchivedTime < startTtime){//If the lastarchivedtime is < one day's time interval. Then skip here. And the synchReportsTableData will take care of this.
			AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime)+" ;oneDayTimeInterval start time: "+new Date(startTtime)+" . Hence synchReportsTableData will take care of this task.");
		} else {
		
			AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>"+new Date(startTtime)+"EndTime====>"+new Date(endTimeLong));		
			Hashtable table = new Hashtable();
			ArrayList<String> tableList = new ArrayList<String>();
			
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(sql);			
				while(rs.next()){
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);	
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
						continue;
					}

					if (("AM_MinMaxAvgData").equals(tableName)) {
						continue;
					}

					// Tables in the resynch list are skipped here so that their rows are not
					// written by both paths.
					if(reSynchReportTableNamesList.contains(tableName))//The tables in this list are being taken care by resynchtables module. Hence leaving.
						continue;

					String selectQuery="select count(*) as COUNT from "+tableName_Verified+" where ARCHIVEDTIME >"+startTtime+" and ARCHIVEDTIME <"+endTimeLong+" and duration=2";
					ResultSet rs1 = null;
					try {
						int totalCount=0;
						rs1=AMConnectionPool.executeQueryStmt(selectQuery);
						if(rs1.next())
						{
							totalCount=rs1.getInt("COUNT");
							table.put(tableName,totalCount);
						}
						// The table is listed even when no count row came back. It then has a
						// count of 0, and only its create statements can be written.
						tableList.add(tableName);
					} catch (Exception e) {
							// Table doesnt Exist
						AMLog.logSyncErr("Enterprise : "+" Table "+tableName+" doen't Exist",e);
					}finally{
						AMConnectionPool.closeStatement(rs1);
					}
				}
			}catch (SQLException e) {
				AMLog.logSyncErr("Exception in Report synching module",e);
			}
			finally
			{
				AMConnectionPool.closeStatement(rs);
			}
			
			for (String tableName : tableList) {
				int totalCount = 0;
				if(table.get(tableName)!=null)  //No count was read for this table, so it is not in the totalCounts table
				{
					totalCount = (Integer) table.get(tableName) ;
				}
				try
				{
					//if tableName is not fetched from Admin server, then only need to create a new table wth name tablename in adminserver.
					String query = null;
					// The admin list is matched against the lower-cased name, so it must hold
					// lower-case names.
					if(!(admintableList.contains(tableName.toLowerCase())))
					{
						query = "create table "+tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
						sw.write(query);
						query = "CREATE INDEX "+tableName+"_ndx"+" ON "+tableName+" (RESID)";
						sw.write(query);
						AMLog.logSyncDebug("CREATING NEW TABLE Query : "+query);
						AMLog.debug("Creating Index for newly created archivedtables in admin server.."+tableName);
					}
				}
				catch (Exception exc) {
					AMLog.logSyncErr("Table creation failed for table "+ tableName   ,exc);
				}
				int previousCount=0;
				int limitCount=200000;
				int temp=0;
				
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
					return;
				}
				// Pages of 200000 rows. For totalCount 450000 the pages start at offsets 0, 200000
				// and 400000, and the loop ends once previousCount reaches 450000. A count of 0
				// writes no data query.
				while(previousCount<totalCount)
				{
					String selectSql = null;
					if(temp==0)
					{
						if(totalCount<limitCount)
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
						}
						else
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
						}
						temp =1;
						previousCount=previousCount+limitCount;
					}
					else
					{
						if(totalCount-previousCount<limitCount)
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,totalCount,"ARCHIVEDTIME");
						}
						else
						{
							selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,limitCount,"ARCHIVEDTIME");
						}
						previousCount=previousCount+limitCount;
					}
					if(selectSql!=null)
					{
						try{
							AMLog.logSyncDebug("Daily Report Synch Query========>"+selectSql);
							writeSQL(selectSql, sw, tableName);
						}
						catch (Exception e) {
							AMLog.logSyncErr("Exception in synching daily reports",e);
						}
					}
				}
			}
		}
		
		// Runs whether or not the report tables above were skipped. The daily flag is cleared in
		// both cases.
		synchAMManagedObjectHistoryDataDaily(sw);
		EnterpriseUtil.setSynchDailyReport(false);
		
	}
	
	public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap) throws Exception {
		AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
		// The counter is reset here and again in finally, so each call starts its 500000-query
		// budget from zero.
		synchronized (noOfReportTablesDataQueriesWritten) {
			noOfReportTablesDataQueriesWritten = 0;
			int totRepTablesDataCount = 0;
			ResultSet rs1 = null;
			String selectSql = null;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
			try {

				if (reSynchTablesMap.size() > 0) {
					int count = 0;
					for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
						String tableName = entry.getKey();
						Long maxArchiveTime = entry.getValue();
						String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
						if (tableName_Verified == null) {
							AMLog.debug("CommDBUtil::reSynchReportsTableData() :: Invalid Table name: "+tableName+". Hence skipping.");
							continue;
						}
						String selectQuery = "select count(*) as COUNT from " + tableName_Verified + " where ARCHIVEDTIME >" + maxArchiveTime;
						rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
						if (rs1.next()) {
							count = rs1.getInt("COUNT");
							if (count > 0) {
								repTableMap.put(tableName, count);
							} else {
								// A table with no rows newer than its recorded time is removed
								// from this managed server's resynch list. The removal is queued
								// to the update file, not run here.
								String delQuery = "delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='"+tableName+"' and MAS_ID="+EnterpriseUtil.getManagedServerIndex();
								EnterpriseUtil.addUpdateQueryToFile(delQuery);
							}
							// Only tables whose count query returned a row contribute to the
							// total. A total of 0 ends the call without writing anything.
							totRepTablesDataCount = totRepTablesDataCount + count;
						}
					}
					
					if(totRepTablesDataCount > 0){

						String repTableName = null;
						Long lastArchivedTime = null;
						Long endTime = null;
						// repTableMap is a HashMap, so the order in which tables are written, and
						// therefore which ones fit under the 500000 cap, is not fixed.
						for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
							repTableName = entry.getKey();
							lastArchivedTime = reSynchTablesMap.get(repTableName);
							
							long startTime = lastArchivedTime.longValue();
							// For the LOWEST_TIME start value, start one millisecond before the
							// table's oldest ARCHIVEDTIME so that the strict ">" still includes
							// that row. If the minimum read is not positive, the start value is
							// kept unchanged.
							if(Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
								long temp;
								ResultSet rs2 = null;
								try {
									rs2 = AMConnectionPool.executeQueryStmt("select min(ARCHIVEDTIME) as ARCHIVEDTIME from "+repTableName);
									if(rs2.next()) {
										temp = rs2.getLong("ARCHIVEDTIME");
										if(temp>0) {
											startTime = temp - 1;
										}
									}
								} finally {
									AMConnectionPool.closeStatement(rs2);
								}	
							}
							
							boolean currentTimeReached = false;
							long currentTime = System.currentTimeMillis();
							// writes the data one day at a time until the batch limit or the current time is reached
							while(noOfReportTablesDataQueriesWritten < 500000 && (!currentTimeReached) )
							{
								// Each step covers one 86400000 ms (24 hour) window, clamped to
								// the current time. The range is exclusive at the start and
								// inclusive at the end, so consecutive windows never share a row.
								endTime = startTime + 86400000L;
								if(endTime > currentTime) {
									currentTimeReached = true;
									endTime = currentTime;
								}
								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil::reSynchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = "select * from "+tableName_Verified+" where ARCHIVEDTIME >" + startTime+ " and ARCHIVEDTIME <= " + endTime;
								writeReportsDataSQL(selectSql, writer, repTableName);
								startTime = endTime;
								AMLog.logSyncDebug(repTableName+"CommDBUtil:::reSynchReportsTableData -> start time : "+new Date(Long.parseLong(lastArchivedTime.toString()))+" ; end time: "+new Date(currentTime)+" no of quereis written : "+noOfReportTablesDataQueriesWritten);
							}
							
							if(noOfReportTablesDataQueriesWritten >= 500000)
								break;
							
						}
					} else {
						AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
						return;
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				return;
			} finally {
				AMConnectionPool.closeStatement(rs1);
				noOfReportTablesDataQueriesWritten = 0;
			}
		}
	}
	
	private static void synchAMManagedObjectHistoryDataDaily(Writer sw){
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		
		AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(Long.parseLong(startTime))+"EndTime====>"+new Date(Long.parseLong(endTime)));				
				
		int totalCount = 0;
		ResultSet rs1 = null;
		try {
			
			// Uses the same window as the daily report tables. Both properties are always set by
			// getOneDayTimeInterval.
			String selectQuery="select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";			
			rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs1.next())
			{
				totalCount = rs1.getInt("COUNT");				
			}
		}catch (Exception e) {
			AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);							
		}finally{
			AMConnectionPool.closeStatement(rs1);
		}
		int previousCount=0;
		int limitCount=200000;
		int temp=0;
		while(previousCount<totalCount)
		{
			String selectSql = null;
			if(temp==0)
			{
				if(totalCount<limitCount)
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
				}
				else
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
				}
				temp =1;
				previousCount=previousCount+limitCount;
			}
			else
			{
				if(totalCount-previousCount<limitCount)
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,totalCount,"ARCHIVEDTIME");
				}
				else
				{
					selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
					selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount,limitCount,"ARCHIVEDTIME");
				}
				previousCount=previousCount+limitCount;
			}
			if(selectSql!=null){
				try{
					AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
					writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
				}
				catch (Exception e) {
					AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
				}
			}
		}				
				
	}
	
	private static Properties getOneDayTimeInterval() {
		Properties toReturn = new Properties();

		Date currentTimeAsDate = new Date(System.currentTimeMillis());
		Calendar cldr = Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);

		cldr.set(Calendar.HOUR_OF_DAY, 0);
		cldr.set(Calendar.SECOND, 0);
		cldr.set(Calendar.MILLISECOND, 0);
		cldr.set(Calendar.MINUTE, 0);

		// endTime is today's local midnight and startTime the midnight before it, both as
		// epoch-millisecond strings. For example, a call at 14:30 gives yesterday 00:00 to today
		// 00:00. Going back by Calendar.DATE rather than subtracting 86400000 keeps both on
		// midnight even when the day is not 24 hours long.
		toReturn.setProperty("endTime", ((cldr.getTimeInMillis()) + ""));
		cldr.add(Calendar.DATE, -1);
		toReturn.setProperty("startTime", ((cldr.getTimeInMillis()) + ""));
		return toReturn;
	}
	
	
	/*
	 * This method is to synch the archived data comes from ScriptMonitorTypes
	 */
	public static void syncScriptReportsArchivedData(Writer writer, Map algoInfoMap) throws Exception{
		String selectQry = "select TYPEID from AM_MONITOR_TYPES";
		try{
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQry);
			while(rs.next()){
				int resId  = rs.getInt("TYPEID");
				// Only types with an entry named "<TYPEID>_LastArchivedTime" in algoInfoMap are
				// synchronised. The value must be a string of epoch milliseconds.
				if(algoInfoMap.get(resId+"_LastArchivedTime")!=null){//If the LastArchived Time map is not null. i.e only then we will sync.
					String lastArchTime = (String) algoInfoMap.get(resId+"_LastArchivedTime");
					// Each monitor type has its own table, e.g. TYPEID 5 maps to
					// AM_5_MinMaxAvgData.
					String tableName = "AM_"+resId+"_MinMaxAvgData";
					String tempQuery="select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+Long.parseLong(lastArchTime);
					int totalCount = 0;
					ResultSet rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
					if(rs1.next())
					{
						totalCount = rs1.getInt("COUNT");				
					}					
					AMConnectionPool.closeStatement(rs1);
					int previousCount=0;
					int limitCount=200000;
					int temp=0;
					while(previousCount<totalCount)
					{
						if(temp==0)
						{
							String sql = null;
							if(totalCount<limitCount)
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getTopNValues(sql, totalCount);
							}
							else
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getTopNValues(sql, "200000");
							}
							writeSimpleSQL(sql, writer, tableName);
							temp =1;
							previousCount=previousCount+limitCount;
						}
						else
						{
							String sql = null;
							if(totalCount-previousCount<limitCount)
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getInBetweenValues(sql, previousCount,totalCount,"ARCHIVEDTIME");
							}
							else
							{
								sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTime;
								sql = DBQueryUtil.getInBetweenValues(sql, previousCount,limitCount,"ARCHIVEDTIME");
							}
							writeSimpleSQL(sql, writer, tableName);
							previousCount=previousCount+limitCount;							
						}						
					}					
				}				
			}
			AMConnectionPool.closeStatement(rs);
		}catch (Exception ex) {
			AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
		}
	}
	
	public static void syncAMMinMaxAvgData(Writer writer, String lastArchTime) throws Exception {
		int startResId = 0;
		String startResIdCondn = "";
		// The admin server sends every resource. Other servers send only RESID at or above their
		// distributed start id.
		if(!EnterpriseUtil.isAdminServer()) {// restricts the data to this server's resource id range
			startResId = Integer.parseInt( EnterpriseUtil.getDistributedStartResourceId() );
			startResIdCondn = " AND RESID >=" + startResId;
		}
		int totalCount = 0;
		try {
			long lastArchivedTime = Long.parseLong(lastArchTime);
			String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
			ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");				
			}
			AMConnectionPool.closeStatement(rs);                                                                       
			int previousCount=0;
			int limitCount=200000;
			int temp=0;
			while(previousCount<totalCount)
			{
				if(temp==0)
				{
					String sql = null;
					if(totalCount<limitCount)
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getTopNValues(sql, totalCount);
					}
					else
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getTopNValues(sql, "200000");
					}
					writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
					temp =1;
					previousCount=previousCount+limitCount;
				}
				else
				{
					String sql = null;
					if(totalCount-previousCount<limitCount)
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime + startResIdCondn ;
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,totalCount,"ARCHIVEDTIME");
					}
					else
					{
						sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchivedTime+ startResIdCondn ;
						sql = DBQueryUtil.getInBetweenValues(sql, previousCount,limitCount,"ARCHIVEDTIME");
					}
					writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");
					previousCount=previousCount+limitCount;
				}
			}
		}catch (Exception ex) {
			AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
		}
	}
	
	public static void synchMO_DowntimeData(Writer writer, String downTime) throws Exception {
		// A non-numeric downTime throws NumberFormatException to the caller, since this method has
		// no catch.
		String sql = "select * from AM_MO_DowntimeData where DOWNTIME >"+Long.parseLong(downTime) + " and RESID > " + Constants.RANGE;
		writeSimpleSQL(sql, writer,"AM_MO_DowntimeData");
	}
	
	public  static void syncHealthAlertData(Writer writer, String downTime) throws Exception {
		String sql = null;
		try{
			// Sorted by DOWNTIME ascending and capped at 10000 rows, so each call sends the oldest
			// alerts first.
			sql = "select * from AM_HEALTH_ALERTDATA where DOWNTIME >"+Long.parseLong(downTime) + " and RESID > " + Constants.RANGE +" ORDER BY DOWNTIME ASC";
			sql = DBQueryUtil.getTopNValues(sql,"10000");
			writeSQL(sql, writer,"AM_HEALTH_ALERTDATA");	
			AMLog.logSyncDebug("CommDBUtil :: syncHealthAlertData :: Synch Query ===>"+sql);
		}catch(Exception e){
			AMLog.logSyncErr("Exception in CommDBUtil :: syncHealthAlertData sql - "+sql,e);
		}
	}
	
}
