/*
 * Builds hourly and daily archive tables for every APM Insight application, running as a
 * self-rescheduling daily task on non-admin servers. Each run after the first calls
 * startArchiving, which loops over the application ids and calls hourlyArchiving and
 * dailyArchiving. Those compute a time window with getTimePair and copy data table by table
 * through archiveData, which builds INSERT ... SELECT statements, or batched GC inserts. The two
 * id lists are shared run state: they collect applications whose archiving succeeded, and
 * startArchiving turns them into last-archived-time updates. RetentionPeriodChecker then decides
 * whether the global "apminsight.fetch.hourlydaily.table" flag should be switched on.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.apminsight.apm.util.APMInsightAPMConstants;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.common.util.Utils;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.framework.thread.ThreadLocalsPropagator;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class APMInsightDataArchival implements Runnable {

	private Scheduler dataArchivalScheduler = null;
	/**
	 * True until the first run() call. That call only schedules the real archival run and does no
	 * archiving.
	 */
	private boolean firstTimeTaskScheduled = true;
	/**
	 * Computed once when the object is built. On an admin server run() does nothing at all,
	 * including rescheduling.
	 */
	public boolean isAdminServer = EnterpriseUtil.isAdminServer();
	/**
	 * Ids of applications whose hourly archiving finished without error in the current run. The
	 * list is cleared at the start of each startArchiving call.
	 */
	public ArrayList<Long> hourlyArchivalTimeList = new ArrayList<Long>();
	public ArrayList<Long> dailyArchivalTimeList = new ArrayList<Long>();

	public APMInsightDataArchival() {
		dataArchivalScheduler = Scheduler.getScheduler("APMInsightDataArchivalScheduler");
	}

	@Override
	public void run() {
		// The next run is always set for 02:30 on the following calendar day, in local time. For
		// example, a call at 15:10 on day D schedules day D+1 02:30:00.000.
		if (!isAdminServer) {
			if (firstTimeTaskScheduled) {
				Calendar cal = new GregorianCalendar();
				cal.add(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 2);
				cal.set(Calendar.MINUTE, 30);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				dataArchivalScheduler.scheduleTask(this, cal.getTimeInMillis());
				firstTimeTaskScheduled = false;
				AMLog.debug("APMInsightDataArchival :: APMInsight Archival Scheduler initalized successfully for the first time");
			}
			else { // Call Hourly and Daily Archvial 
				AMLog.debug("APMInsightDataArchival :: APMInsight Data Archival process initiated");
				// Archiving runs before the next run is scheduled, so a long archival pushes
				// scheduling back but does not change the target time.
				startArchiving();
				Calendar cal = new GregorianCalendar();
				cal.add(Calendar.DATE, 1);
				cal.set(Calendar.HOUR_OF_DAY, 2);
				cal.set(Calendar.MINUTE, 30);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				dataArchivalScheduler.scheduleTask(this, cal.getTimeInMillis());
			}
			// Runs on every non-admin invocation, including the first one that only scheduled.
			RetentionPeriodChecker();
		}
	}

	public void startArchiving() {
		// Captured before any work starts. It is stored as the last archived time, so it marks the
		// start of the run, not its end.
		Long ArchivalstartTime = System.currentTimeMillis();
		this.hourlyArchivalTimeList.clear();
		this.dailyArchivalTimeList.clear();

		List<Long> applicationIdList = InsightUtilApi.getAllApplicationIds();
		if (applicationIdList == null || applicationIdList.size() <= 0) {
			AMLog.debug("APMInsightDataArchival :: startArchiving :: Skipping APMInsight Data Archival as No APMInsight Monitors are present");
		}

		else {
			for (long applicationId : applicationIdList) {
				hourlyArchiving(applicationId);
				dailyArchiving(applicationId);
			}
			
			try {
					
				// Each statement receives the run start time and the ids as a comma-separated
				// list. An application that failed is left out and keeps its previous last
				// archived time.
				String HourlyQuery =SQLQueryAPI.getSQLString("update.lastarchivedtime.hourly", new Object[] {ArchivalstartTime,StringUtils.getAsCSV(hourlyArchivalTimeList, false)});
				String DailyQuery =SQLQueryAPI.getSQLString("update.lastarchivedtime.daily", new Object[] {ArchivalstartTime,StringUtils.getAsCSV(dailyArchivalTimeList, false)});
				
				SQLQueryAPI.executeUpdate(HourlyQuery , SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				SQLQueryAPI.executeUpdate(DailyQuery , SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

				// The fetch flag is set to true only if every application succeeded in both hourly
				// and daily archiving, the flag already exists, and no retention waiting period is
				// in progress. The count is compared with a fresh call to getAllApplicationIds.
				if (hourlyArchivalTimeList.size() == InsightUtilApi.getAllApplicationIds().size() && dailyArchivalTimeList.size() == InsightUtilApi.getAllApplicationIds().size() && DBUtil.hasGlobalConfigValue("apminsight.fetch.hourlydaily.table") && !DBUtil.hasGlobalConfigValue("apminsight.archival.started.time")) {
						DBUtil.updateGlobalConfigValue("apminsight.fetch.hourlydaily.table", "true");
				}

			} catch (Exception e) {
				AMLog.debug("APMInsightDataArchival :: Error Occured while Updating last archvedtime :: "+e);
				e.printStackTrace();
			}
		}

		AMLog.debug("APMInsightDataArchival :: startArchiving :: APMInsightData Archival Ended at "+System.currentTimeMillis());
	}

	public void hourlyArchiving(long applicationId)  {
		// archiveData returns true when it hit an exception, so true here means failure. It starts
		// true only as a placeholder before the loop.
		boolean hourlyArchivalStatus = true;
		try {
			DataType dType=DataType.HOURLY;
			Long[] timePair=getTimePair(applicationId,dType);

			// Table types are tried in EnumSet order, and the loop stops at the first one that
			// fails. Types after that one are not archived for this application in this run.
			for (DataTableType dtType : EnumSet.allOf(APMDataTableType.class)) {
			   if(dtType.equals(APMDataTableType.TRACE_INFO) || dtType.equals(APMDataTableType.JVM_DLT_DATA)){
						continue;}
				   hourlyArchivalStatus = archiveData(dtType,dType,applicationId,timePair);
					if (hourlyArchivalStatus){break;}
			}

			// On success, the cached upper bound becomes the next run's lower bound in
			// getTimePair. The application is also queued for the database last-archived-time
			// update.
			if (!hourlyArchivalStatus){
					//Updating CacheAPI with cacheKey as APM_HOURLY_ARCHIVING_LAST_DC_TIME with ApplicationId and value as the archived upper bound time
					APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APM_HOURLY_ARCHIVING_LAST_DC_TIME", applicationId), timePair[1]);
					hourlyArchivalTimeList.add(applicationId);
			} else {DBUtil.checkAndInsertGlobalConfigValue("apminsight.fetch.hourlydaily.table", "false");}

		} catch (Exception e) {
			AMLog.debug("APMInsightDataArchival :: hourlyArchiving ::Exception occured while trying to execute hourly Archival for the applicationid "+applicationId+"and the exception is "+e.getMessage());
			e.printStackTrace();
		}
	}

	public void dailyArchiving(long applicationId) {
		boolean dailyArchivalStatus = true;
		try {
				DataType dType=DataType.DAILY;
				Long[] timePair=getTimePair(applicationId,dType);

				for (DataTableType dtType : EnumSet.allOf(APMDataTableType.class)) {
					 if(dtType.equals(APMDataTableType.TRACE_INFO) || dtType.equals(APMDataTableType.JVM_DLT_DATA)){
						continue;}
						// This message is logged before archiveData runs, whatever its outcome.
						AMLog.debug("Completed Successfully for "+dtType+"for the datatype "+dType);
						dailyArchivalStatus = archiveData(dtType,dType,applicationId,timePair);
						if (dailyArchivalStatus){break;}
				}
				if (!dailyArchivalStatus) {
					APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APM_DAILY_ARCHIVING_LAST_DC_TIME", applicationId), timePair[1]);
					this.dailyArchivalTimeList.add(applicationId);
				} else { DBUtil.checkAndInsertGlobalConfigValue("apminsight.fetch.hourlydaily.table", "false");}
		} catch (Exception e) {
				dailyArchivalStatus = false;
				AMLog.debug("APMInsightDataArchival :: dailyArchiving :: Exception occured while trying to execute daily archival for the applicationid" + applicationId + " and the exception is " + e.getMessage());
				e.printStackTrace();
			}
		  }

	private Map<String, Object[]> getGCTotalData(PartitionContext context, Long[] timePair) throws Exception {

		// The granularity must be read before the context is switched to RAW below. Afterwards
		// getDataType no longer reflects the caller's type.
		String dateformat = context.getDataType().equals(DataType.HOURLY) ? "hour" : "day";
		//GCTotalData need to be fetched from rawdata table.
		context.setDataType(DataType.RAW);
		APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context, timePair);
		String ctQuery;
		if(DBQueryUtil.isPgsql()){
			Object[] queryParams = new Object[] { dateformat, null, timePair[0], timePair[1], dateformat};
			ctQuery = qC.constructQuery("get.distinct.gc.max.ct.pgsql", context, queryParams, 1);
		}else if(DBQueryUtil.isMssql()){
			// On SQL Server the bucket width is passed in milliseconds: one hour is 3,600,000 and
			// one day is 86,400,000.
			long timeGap = dateformat.equals("hour") ? 3600000L : 86400000L;
			Object[] queryParams = new Object[] { timeGap, timeGap,null, timePair[0], timePair[1], timeGap, timeGap};
			ctQuery = qC.constructQuery("get.distinct.gc.max.ct.mssql", context, queryParams, 1);
		}else{
			Object[] queryParams = new Object[] { dateformat, null, timePair[0], timePair[1], dateformat};
			ctQuery = qC.constructQuery("get.distinct.gc.max.ct", context, queryParams, 1);
		}
		// The collection-time subquery is embedded into the total-data query, which runs on the
		// raw data slave adapter.
		String totalDataquery = qC.constructQuery("archive.jvm.gc.total.data", context, new Object[] {null,ctQuery});
		List<Object[]> queryResult = SQLQueryAPI.getAsListOfArray(totalDataquery, SQLQueryAPI.getQueryEnvironment().getRawDataSlaveAdapter());

		Map<String, Object[]> gcTotalData = new HashMap<String, Object[]>();

		for(Object[] eachResult : queryResult){
			// The key uses result columns 0, 1 and 3, and the value holds columns 4 and 5.
			// getGCQueries must build the same key from its own select rows, where the order is 3,
			// 0, 2.
			String key = eachResult[0] + "_" + eachResult[1] +"_"+eachResult[3];
			gcTotalData.put(key, new Object[] {eachResult[4], eachResult[5]});
		}
		return gcTotalData;
	}



	private List<String> getGCQueries(String tableName, PartitionContext context, Long[] timePair) throws Exception {

		List<String> queriesList = new ArrayList<String>();
		String insertQuery = "";

		// A clone is passed because constructSelectQuery overwrites the context's data type.
		String selectQuery = constructSelectQuery((PartitionContext) context.clone(), timePair);
		List<Object[]> gcResult = SQLQueryAPI.getAsListOfArray(selectQuery, SQLQueryAPI.getQueryEnvironment().getRawDataSlaveAdapter());
	
		if(gcResult != null && gcResult.size() > 0 ){
		
			Map<String, Object[]> gcTotalData = getGCTotalData((PartitionContext) context.clone(), timePair);
			String queryName = "add.gc.data";
			int count = 0;
			for(Object[] eachRow : gcResult){
				String key = eachRow[3] + "_" + eachRow[0] + "_"+eachRow[2] ;
				// Each GC row is extended with its two total values. When no totals row matches
				// the key, two zeros are appended instead.
				Object[] params = Utils.mergeArrays(eachRow, gcTotalData.containsKey(key)?gcTotalData.get(key):new Object[]{0,0});
				// Split the insert into batches of 500 rows
				if(count >= 500 ){
					queriesList.add(insertQuery);
					insertQuery =  "";
					queryName = "add.gc.data";
					count = 0;
				}

				// The first row of a batch uses "add.gc.data" with the table name prepended. Later
				// rows use the ".valuesonly" form and are appended after a comma.
				if(StringUtils.isEmptyString(insertQuery)){
					insertQuery = SQLQueryAPI.getSQLString(queryName, Utils.mergeArrays(new Object[] {tableName}, params));
					queryName = queryName+".valuesonly";
					count++;
				}else{
					insertQuery += ", "+SQLQueryAPI.getSQLString(queryName, params);
					count++;
				}
			}
			// Flushes the last partial batch. An empty select result returns an empty list, and
			// archiveData then skips execution.
			if(!StringUtils.isEmptyString(insertQuery)){
				queriesList.add(insertQuery);
			}
		}
		
		
		return queriesList;
	} //END OF getGCQueries()

	private Long[] getTimePair(Long applicationId, DataType dType) {

		long currentTime = System.currentTimeMillis();
		Long[] timePair = new Long[2];
		Calendar cal = new GregorianCalendar();
		long lastDCTime = -1;

		if (dType.equals(DataType.HOURLY)) {
			// A cached value of -1 is treated as "no earlier hourly run recorded" for this
			// application.
			lastDCTime = StringUtils.getAsLong(APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId("APM_HOURLY_ARCHIVING_LAST_DC_TIME", applicationId)));

				if (lastDCTime == -1) {
					// Without a cached time, the lower bound falls back to yesterday at 00:00. For
					// example, now 10:15 on day D gives D-1 00:00 after the minutes are zeroed
					// below. With a cached time, only minutes and smaller units are truncated, so
					// the hour is kept.
					cal.setTimeInMillis(currentTime - APMInsightAPMConstants.ONE_DAY_IN_MILLISECONDS);
					cal.set(Calendar.HOUR_OF_DAY, 0);
				} else {
					cal.setTimeInMillis(lastDCTime);
					}
		} else if (dType.equals(DataType.DAILY)) {
			lastDCTime = StringUtils.getAsLong(APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId("APM_DAILY_ARCHIVING_LAST_DC_TIME", applicationId)));
			// Daily bounds are always truncated to midnight, whether they come from the cached
			// time or from one day ago.
			cal.setTimeInMillis((lastDCTime != -1) ? lastDCTime : currentTime - APMInsightAPMConstants.ONE_DAY_IN_MILLISECONDS);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		}

		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		timePair[0] = cal.getTimeInMillis(); //timePair[0] contains the lowerbound value of datatable
		// The upper bound is always today's midnight, so the window is [lower, today 00:00). A
		// lower bound equal to today's midnight gives an empty window.
		cal.setTimeInMillis(currentTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		timePair[1] = cal.getTimeInMillis(); //timePair[1] contains the upperbound value of datatable

		return timePair;
	} //END OF GETTIMEPAIR()

	private String constructSelectQuery(PartitionContext context, Long[] timePair) throws Exception{

		String dateformat = context.getDataType().equals(DataType.HOURLY) ? "hour" : "day";
		// Daily archives read from the hourly tables, and anything else reads from raw tables.
		// This mutates the context passed in, so callers pass a clone.
		context.setDataType(context.getDataType().equals(DataType.DAILY) ? DataType.HOURLY : DataType.RAW);
		String queryName = "";
		Object[] queryParams;

		if(DBQueryUtil.isPgsql()){
			// The query name is derived from the table type's abbreviation, with underscores
			// turned into dots. For example, an abbreviation "a_b" gives "archive.a.b.data.pgsql".
			queryName = "archive." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.pgsql";
			queryParams = new Object[] { dateformat, null, timePair[0], timePair[1], dateformat};
		}else if(DBQueryUtil.isMssql()){
			long timeGap = dateformat.equals("hour") ? 3600000L : 86400000L;
			queryName = "archive." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.mssql";
			queryParams = new Object[] { timeGap, timeGap,null, timePair[0], timePair[1], timeGap, timeGap};
		}else {
			queryName = "archive." + context.getDataTableType().getAbbr().replace("_", ".") + ".data";
			queryParams = new Object[] { dateformat, null, timePair[0], timePair[1], dateformat};
		}
		
		APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context, timePair);
		return qC.constructQuery(queryName , context, queryParams, 1);
	}

	public boolean archiveData(DataTableType dtType, DataType dType,long resourceid, Long[] timePair) {

		boolean isExceptionOccured = false;

		PartitionContext context=new PartitionContext(resourceid);
		context.setDataTableType(dtType);
		context.setDataType(dType);
		Calendar today = new GregorianCalendar(); 
		Long taskStartTime = System.currentTimeMillis();
		today.setTimeInMillis(taskStartTime);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);  
		// Start of yesterday. A window that begins earlier means a previous run did not advance
		// the cached bound, so rows may already exist for this range.
		Long previousDayStartTime = today.getTimeInMillis() - APMInsightAPMConstants.ONE_DAY_IN_MILLISECONDS;

		if(timePair[0] < previousDayStartTime){
			// On success, the extra increment inside the try ends the loop after one attempt. A
			// failure makes exactly one more attempt. If both attempts fail, archiving still
			// continues.
			for(int deletionTry = 0;deletionTry<2; deletionTry++){
				try{   
					deleteEntryForSameCollectionTime(context, timePair);//when archival is taking more than 1 day, deleting entries or tables with same collection time
					deletionTry++;
				}catch(Exception e){
					String exceptionLogContent = "Exception occurred while deleting tables for "+resourceid+" ("+dtType.getAbbr()+"_"+dType.getAbbr()+").";
					if(deletionTry == 0){
						exceptionLogContent += "Trying again...";
					}
					APMInsightLogger.getLogger().log(Level.SEVERE, exceptionLogContent, e);
				}
			}
		}

		String query = "";
		String queryName = "";
		// Rows always go into the application's current partition table for this table and data
		// type combination, whatever window is being archived.
		String tableName = DefaultPartitionHandler.getCurrentPartitionTable(dtType, dType, resourceid);

		try{
			if(dtType.equals(APMDataTableType.JVM_GC_DATA)){
				// GC data is the only type archived by explicit value inserts, because each row
				// needs totals merged in from a second raw query.
				List<String> queries = getGCQueries(tableName, (PartitionContext) context.clone(), timePair);
				if(!queries.isEmpty()){
					SQLQueryAPI.executeUpdateSQLsInNONTxn(queries,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
				}

			}else{ //ALL THE DATA TABLES EXCEPT GC DATA TABLE
				queryName = "add.archived." + dtType.getAbbr().replace("_", ".") + ".data";
				query = constructSelectQuery((PartitionContext) context.clone(), timePair);
				// The SELECT is wrapped in an insert template, along with the target table name.
				query = SQLQueryAPI.getSQLString(queryName, new Object[] {tableName, query});
				AMLog.debug("APMInsightDataArchivalQuery :: The Query executed is "+query);
				SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			}
		}
		catch (Exception  e) {
			isExceptionOccured = true;
			AMLog.debug("APMInsightDataArchival :: archivedata :: Exception occured while trying to do "+dType+" Archiving for the dataTableType "+dtType+"Failed Query Name is Must be "+queryName+"And the table name is "+tableName);
			e.printStackTrace();
		}
		// The result is true on failure. Callers break their loop and skip recording the archived
		// time when it is true.
		return isExceptionOccured;
	} //END OF ARCHIVEDATA()

	private void deleteEntryForSameCollectionTime(PartitionContext context, Long[] timePair) throws Exception {

		// The first returned table always has its rows for [lower, upper) deleted.
		String[] tableNames = DefaultPartitionHandler.getTables(context, timePair[0], timePair[1]);
		SQLQueryAPI.executeUpdate("delete.archived.data.by.ct", new Object[] {tableNames[0],timePair[0],timePair[1]} , SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());

		// Extra tables exist only when several partitions cover the window. The code then reopens
		// the first partition, by setting its end time to -1, and drops all the others.
		if(tableNames.length > 1){ // if 1 then only external table is present.
			String partitionTable = "apm_partitioninfo", cacheKey = "AVAILABLE_PARTITION_MAP", deletePartitionQueryKey="delete.partition.bytable";

			// User-level partitions are tracked in a separate info table and cache map from
			// application-level ones.
			if(context.getDataTableType().isPartitionAtUserLevel(context.getDataType())){
				partitionTable = "apm_user_partitioninfo"; cacheKey = "AVAILABLE_USER_PARTITION_MAP"; deletePartitionQueryKey="delete.userpartition.bytable";
			}

			SQLQueryAPI.executeUpdate("update.partitioninfo.endtime", new Object[] {partitionTable,-1l,tableNames[0]}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			List<String> tableList = new ArrayList<String>();

			for(int index = 1; index < tableNames.length; index++){
				SQLQueryAPI.executeUpdate("drop.table.ifexists", new Object[] {tableNames[index]}, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
				tableList.add(tableNames[index]);
			}

			SQLQueryAPI.executeUpdate(deletePartitionQueryKey, new Object[] {StringUtils.getAsCSV(tableList, true)}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			// Clearing both the cached partition map and the thread-local table list makes later
			// lookups reload the partition info, so they do not return the dropped tables.
			APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(cacheKey, context.getApplicationId()));
			ThreadLocalsPropagator.availablePartitionTables.remove();
			APMInsightLogger.getLogger().log(Level.WARNING, "APM Insight Archiving : deleted following tables and updated partitioninfo - "+StringUtils.getAsCSV(tableList, false));
		}
	}

	public void RetentionPeriodChecker() {
		// This runs only while the fetch flag is absent or a retention waiting period has started.
		// Once the flag exists and no start time is stored, nothing happens.
		if (!DBUtil.hasGlobalConfigValue("apminsight.fetch.hourlydaily.table") || DBUtil.hasGlobalConfigValue("apminsight.archival.started.time")) {
				 try {
					 // The path is relative to the process working directory, so the Patch folder
					 // is looked up one level above it.
					 String AM_HOME =".." + File.separator;
					 ArrayList<String> ppmList = new ArrayList<String>();
					 String patchFolderPath = AM_HOME+File.separator+"Patch";
					 File file = new File(patchFolderPath);
					 if(file.exists()){
					 File[] listOfFiles = file.listFiles();
					 for(File f : listOfFiles){
						 String fileName = f.getName();
						 if (fileName.endsWith(".ppm"))
						 ppmList.add(fileName);
					 }
					 }
					 // If any .ppm file is present, switching on the fetch flag waits for one full
					 // raw-data retention period. With no .ppm files, the flag is set right away.
					 if (ppmList.size()>0){
					 int RetentionPeriod = Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod"));
					 try {
						 if (DBUtil.hasGlobalConfigValue("apminsight.archival.started.time")){
							 Long archiveStartTime = Long.parseLong(DBUtil.getGlobalConfigValue("apminsight.archival.started.time"));
							 // For example, with a retention of 7 days and a start time T, the
							 // flag turns true on the first run after T + 7 × 86,400,000 ms. The
							 // start time is then removed, which ends the waiting period.
							 if(archiveStartTime + ((RetentionPeriod * APMInsightAPMConstants.ONE_DAY_IN_MILLISECONDS)) < System.currentTimeMillis())
							 {
								AMLog.debug("APMInsightDataArchival :: RetentionChecker Enabling archival by ArchivalTime ="+archiveStartTime+" & RetentionPeriod is "+ RetentionPeriod);
								DBUtil.insertOrUpdateGlobalConfigValue("apminsight.fetch.hourlydaily.table", "true");
								DBUtil.deleteGlobalConfigValue("apminsight.archival.started.time");
							}
						}
						 else if (!DBUtil.hasGlobalConfigValue("apminsight.archival.started.time")){
							 // The first call that finds .ppm files records the current time. That
							 // time starts the waiting period checked above.
							 DBUtil.insertIntoGlobalConfig("apminsight.archival.started.time", String.valueOf(System.currentTimeMillis()));
						 }
					 } catch(Exception e){
						 AMLog.debug("APMInsightDataArchival :: RetentionPeriodChecker :: Exception Occured while trying to check houry daily arcival "+e); 
						} 
					 }
					 else {
						AMLog.debug("APMInsightDataArchival :: RetentionPeriodChecker :: No ppm are available Hence Enabling the Archival");
						DBUtil.checkAndInsertGlobalConfigValue("apminsight.fetch.hourlydaily.table", "true");
					}
				} catch (Exception e) {
					AMLog.debug("APMInsightDataArchival :: RetentionPeriodChecker :: Exception Occured in RetentoinPeriodChecker"+e.getMessage());
				    e.printStackTrace();
				}
		
		}
	} //END OF RetentionPeriodChecker
}
