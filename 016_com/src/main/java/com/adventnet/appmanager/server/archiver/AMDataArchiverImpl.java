/*
 * Rolls raw monitoring samples into aggregate rows (min, max, sum and count per resource and
 * attribute, stamped with a window end) and rolls hourly availability history into daily and
 * monthly rows. archiveData drives one pass: it queues the daily and monthly roll-ups once, then
 * for each raw source asks getTimeStamps for a window that starts at the last archived time (or
 * the oldest sample) and ends at the newest sample rounded back, runs an insert-select over that
 * window, and records the window end with insertLastArchivedTime. getValuesForAcheving must be
 * assigned before getConfigRows runs, and archiveCustomTypes fills customArchivedList before the
 * configured-table loop reads it.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.datacorrection.AMDataCorrectionUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/*
 * This class is responsible for creating aggregate data for data stored in different
 * table spaces based on configiration stored in the database. The archive task is to be
 * scheduled periodically.
 * <p>
 * At first Methods take data table, attribute ID, Attribute Name, Resource Name column,
 * archive Table as input. Next step is to get the minTime & maxTime from given data table,
 * attribute ID, COLLECTION TIME, then get the minimum Max Archived time from the AM_MinMaxAvgData 
 * table. Using the data of the last archived time & minimum & maximum time of the data table 
 * actual archiving process is done.  
 * </p>
 */
public class AMDataArchiverImpl implements DataArchiver {
    
	/**
	 * Set to true once a DailyReportGenerator is queued, so repeated archiveData passes do not
	 * queue another; the generator clears it at the start of its run, which lets the next pass
	 * queue the following run.
	 */
	private boolean scheduleForDailyReport = false;
	/**
	 * Read and cleared only by WeeklyReportGenerator; archiveData does not consult it.
	 */
	private boolean scheduleForWeeklyReport = false;
	/**
	 * Plays the same role for MonthlyReportGenerator; WeeklyReportGenerator also checks it before
	 * queuing a monthly run.
	 */
	private boolean scheduleForMonthlyReport = false;
	/**
	 * Shared by all instances: seeded in the static block from the later of the newest DOWNTIME
	 * and UPTIME, overwritten by calculateLastArchivedTime with the newest Event TTIME when that
	 * is positive, and saved to AM_GLOBALCONFIG by shutDown.
	 */
	private static long lastArchivedTime = 0;
	/**
	 * Tells shutDown whether to update the lastArchivedTime row of AM_GLOBALCONFIG (true) or
	 * insert it (false); it becomes true only when the static block read its row.
	 */
	private static boolean update = false;
	/**
	 * Key is dataTable#archiveTable#valueColumn#residColumn and value the comma-separated
	 * attribute ids for that key; reassigned on each archiveData pass and read by getConfigRows,
	 * so it has to be assigned before that call.
	 */
	public static Map getValuesForAcheving=null;
	/**
	 * One Properties object per key of getValuesForAcheving, holding tableName, archiveDataTable,
	 * attributeColumnName, resourceColumnName and attributeID; rebuilt on each pass.
	 */
	public static List config=null;
	/**
	 * Maps a custom monitor type name, or type#table as built by getKeyforCustom, to the archive
	 * table for that data; loadCustomArchiving replaces the whole table.
	 */
	public static Hashtable customArchiving=null;
	/**
	 * Archive tables filled by archiveCustomTypes in the current pass; archiveDataFromGivenConfig
	 * returns early for any of them, so a window is not aggregated twice. It stays null until
	 * archiveCustomTypes first runs, and null entries are added when a type or table has no
	 * mapping.
	 */
	private static List<String> customArchivedList = null;
	static{
		// Runs once when the class loads: the custom mapping is loaded first, then
		// lastArchivedTime is seeded from the downtime table.
		ResultSet set = null;
		try{
			loadCustomArchiving();
			AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt("select max(DOWNTIME) as DOWN , max(UPTIME) as UP  from AM_MO_DowntimeData");
			if ( set.next() ) {
				// The later of the two maxima becomes lastArchivedTime; getLong reads a SQL NULL
				// as 0, so a column with no values never wins over one that has values.
				if(set.getLong("DOWN") >= set.getLong("UP")){
					lastArchivedTime = set.getLong("DOWN");
				}else{
					lastArchivedTime = set.getLong("UP");
				}
				// An aggregate query without GROUP BY returns one row even on an empty table, so
				// update becomes true whenever the query itself succeeds.
				update = true;
			}
			
		}
		catch ( Exception exp ) {
			AMLog.fatal("DataArchiver : Cannot the load lastArchivedTime "+exp);
			exp.printStackTrace();
		}
		try{
			
			// Closed in its own try so an exception from the load above does not skip it; set is
			// still null if the query threw, and closeResultSet ignores null.
			closeResultSet(set);
		}catch(Exception ex){
		}
	}
	/**
	 * Replaces customArchiving with a fresh table before reading, so rows deleted from
	 * AM_Custom_Archival_Mapping drop out; column 1 is the key and column 2 the archive table.
	 * Hashtable rejects null keys and values, so a row with a NULL column throws, the read stops
	 * there and the entries read so far remain.
	 */
	public static void loadCustomArchiving(){
		AMConnectionPool.getInstance();
		String qry = "select * from AM_Custom_Archival_Mapping";
		customArchiving = new Hashtable();
		try{
			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				customArchiving.put(rs.getString(1),rs.getString(2));
			}
			closeResultSet( rs );
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
	/**
	 * Builds the customArchiving key for a tabular table: ("T", "Disks") gives "T#Disks", while a
	 * null or empty table name gives just "T", the key used for the type's scalar table.
	 */
	public static String getKeyforCustom(String monName,String tableName){
		if(tableName == null || tableName.equals("")){
			return monName;
		}else{
			return monName+"#"+tableName;
		}
	}
	/**
	 * Returns the window end that insertLastArchivedTime stored under key, or 0 when key is null,
	 * no row matches or the query throws; getTimeStamps treats 0 as no record and falls back to
	 * the newest ARCHIVEDTIME in an archive table.
	 */
	public long getMaximumArchivedTime(String key){
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		long archivedtime = 0l;
		try{
			if(key != null){
				String maxQuery = "select LASTARCHIVEDTIME  as ARCHIVEDTIME from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where NAME='"+key+"'";
				rs = AMConnectionPool.executeQueryStmt(maxQuery);
				if(rs.next()){
					archivedtime = rs.getLong("ARCHIVEDTIME");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally
                {
                    try
                    {
                        closeResultSet(rs);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
		return archivedtime;
	}
	/**
	 * For each custom monitor type, archives the scalar table AM_Script_Numeric_Data_<typeid> and
	 * each of its tabular tables. It rebuilds customArchivedList with the archive tables written,
	 * so the config pass in archiveData skips them. The types getNonConfMonitors returns and
	 * QueryMonitor are left out.
	 */
	public void archiveCustomTypes(){
		try{
			long timestamps[] = getTimeStamps("AM_Script_Numeric_Data","SCRIPT",null);
			// A fresh list on each pass, so only archive tables written in this pass make the
			// configured-table loop skip them.
			customArchivedList = new ArrayList<String>();
			long startTime= timestamps[0];
			long endTime=timestamps[1];
			Hashtable ht = Constants.getCustomMonitors();
			ArrayList nonConftypeIdList = getNonConfMonitors();
			Enumeration en = ht.keys();
			// Reloaded here so mapping rows added since class load are seen by the lookups below.
			loadCustomArchiving();
			while(en.hasMoreElements()){
				String type = (String)en.nextElement();
				String typeid = Constants.getTypeId(type);
				// Both sides are strings: getNonConfMonitors returns RESOURCETYPEID and TYPEID
				// values read with getString.
				if(nonConftypeIdList.contains(typeid)){
					continue;
				}
				if (type != null && type.equals("QueryMonitor")) {
					continue;
				}
				Properties p = (Properties)ht.get(type);
				ArrayList tablelists = new ArrayList();
				ArrayList tableids = new ArrayList();
				try{
					// tablelists and tableids are filled in step, so index i pairs a tabular
					// table's name with its id for the key and GROUPID used below; this query runs
					// even for a type with no properties, which is skipped just after.
					String qry = "select TABLENAME,TABLEID from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
					AMConnectionPool.getInstance();
					ResultSet rs =AMConnectionPool.executeQueryStmt(qry);
					while(rs.next()){
						tablelists.add(rs.getString(1));
						tableids.add(rs.getString(2));
					}
					closeResultSet( rs );
				}catch(Exception exc){
					exc.printStackTrace();
				}
				if( p == null ){
					continue;
				}
				// The type's ResponseTime attribute id drives the four-argument getTimeStamps,
				// which finds this type's archive table through AM_ATTRIBUTES_EXT and resumes from
				// the newest ARCHIVEDTIME there for this id.
				String attributeid = p.getProperty("ResponseTime");
				String rawTableName = "AM_Script_Numeric_Data_"+typeid;
				timestamps = getTimeStamps(rawTableName,"ResponseTime","",attributeid);
				startTime = timestamps[0];
				endTime=timestamps[1];
				// With no mapping for the type, archiveTable is null; archivescalarData then only
				// logs, and the null is still added to customArchivedList.
				String archiveTable = (String)customArchiving.get(type);
				archivescalarData( startTime, endTime, rawTableName, archiveTable );
				customArchivedList.add( archiveTable );
				rawTableName = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid;
				// All tabular tables of the type share one window, taken from the type's tabular
				// raw table with the same ResponseTime id.
				timestamps = getTimeStamps(rawTableName,"ResponseTime","",attributeid);
				startTime = timestamps[0];
				endTime=timestamps[1];
				for(int i=0;i<tableids.size();i++){
					String tableid = (String)tableids.get(i);
					String archive_key = getKeyforCustom(type, (String)tablelists.get(i));
					archiveTable = (String)customArchiving.get(archive_key);
					// Tables without a mapping are not archived, yet their null archive name is
					// still added to the list.
					if( archiveTable != null ){ 
						archiveTabularData( startTime, endTime, rawTableName, archiveTable, tableid );
					}
					customArchivedList.add( archiveTable );
				}
				
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
	}
	/**
	 * Returns the type id of QueryMonitor as a string from the first matching row, or "" when
	 * there is none or the query throws.
	 */
	public String getBaseidForQM(){
		AMConnectionPool.getInstance();
		String id="";
		try{
			String q1 = "select typeid from AM_MONITOR_TYPES where typename like 'QueryMonitor'";
			ResultSet rs = AMConnectionPool.executeQueryStmt(q1);
			if(rs.next()){
				id = rs.getString(1);
			}
			closeResultSet( rs );
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return id;
	}
	/**
	 * One archiving pass, in this order: queue the daily and monthly roll-ups if not already
	 * queued, script and custom tables (non-admin only), availability and alerts, the configured
	 * tables, the remaining non-admin sources, availability correction, then lastArchivedTime. The
	 * archiving calls catch and log their own failures, so one failing source does not stop the
	 * later ones.
	 */
	public void  archiveData() {
		if (!scheduleForDailyReport) {//No I18N
			Date d = ArchiverUtil.getDailyReportGenerationDate(System.currentTimeMillis());
			// DailyReportGenerator is an inner class, so it shares this instance's scheduling
			// flags; it runs once at the time ArchiverUtil computes.
			Scheduler.getScheduler("Archiving").scheduleTask(new DailyReportGenerator(), d);//No I18N
			AMLog.debug("Hourly data archiving into Daily Data is scheduled @ " + d);
			scheduleForDailyReport = true;
		}
		if (!scheduleForMonthlyReport) {//No I18N
				Date d=null;
				// If monthly rows exist, or every monitor was created after the end of last month,
				// the run waits for the regular monthly date; otherwise it runs one second from
				// now to backfill all past months.
				if(isAlreadyArchived("3")){//No I18N
					d = ArchiverUtil.getMonthlyReportGenerationDate(System.currentTimeMillis());
				}else{
					d  = new Date(System.currentTimeMillis()+1000);
				}
				AMLog.debug("Monthly Archiving Scheduled @ "+d);
				Scheduler.getScheduler("Archiving").scheduleTask(new MonthlyReportGenerator(), d);//No I18N
				AMLog.debug("Daily data archiving into Monthly Data is scheduled @ " + d);
			scheduleForMonthlyReport = true;
		}
		long startTime,endTime;
		long timestamps[]=null;
		timestamps = getTimeStamps("AM_Script_Numeric_Data","SCRIPT",null);
		startTime= timestamps[0];
		endTime=timestamps[1];
		if(!EnterpriseUtil.isAdminServer()){
			// A start of 0 means getTimeStamps found no data or failed, so there is nothing to
			// archive.
			if(startTime != 0){
				archiveScriptData(startTime,endTime);
			}
			else{
				AMLog.debug("DataArchiver : No Data in AM_Script_Numeric_Data");
			}
			// The SCRIPT_ROW tag takes the same branch as SCRIPT in getTimeStamps, so both script
			// windows resume from the same archive time.
			timestamps = getTimeStamps("AM_SCRIPT_TABULAR_NUMERIC_DATA","SCRIPT_ROW",null);
			startTime= timestamps[0];
			endTime=timestamps[1];
			if(startTime != 0){
				archiveScriptRowData(startTime,endTime);
			}
			else{
				AMLog.debug("DataArchiver : No Data in AM_Script_Numeric_Data");
			}
			// Runs before the configured-table loop below, so customArchivedList is filled when
			// archiveDataFromGivenConfig checks it.
			archiveCustomTypes();
		}
		// A null attribute makes getTimeStamps resume from the newest ARCHIVEDTIME in
		// AM_ManagedObjectHistoryData.
		timestamps = getTimeStamps("AM_ManagedObjectData",null,null);
		startTime= timestamps[0];
		endTime=timestamps[1];
		long tempEndTime;
		if(startTime != 0){
			// archive hour by hour while more than an hour is pending, then the remainder
			while((endTime - startTime) > 3600000L){
				// Each slice runs from startTime to ArchiverUtil.nearestHour(startTime), and the
				// next slice starts there; the loop ends only if nearestHour returns a time later
				// than its argument.
				tempEndTime = ArchiverUtil.nearestHour(startTime);
				archiveAvailabilityAndHealthData(startTime, tempEndTime);
				// Alerts get the overall endTime rather than tempEndTime, so each iteration covers
				// from the current slice start to the end of the whole window.
				archiveAndStoreErrorData(startTime,endTime);
				startTime = tempEndTime;
			}
			// The final slice covers what remains, at most an hour.
			archiveAvailabilityAndHealthData(startTime, endTime); 
			archiveAndStoreErrorData(startTime,endTime);
		}else{
			AMLog.debug("No data to archive in AM_ManagedObjectData");
		}

		ResultSet set = null;
		try{
				// Assigned before getConfigRows, which reads this static map to build config.
				getValuesForAcheving= getAllDetailsForArcheving();
				config = getConfigRows();
				
				int size = config.size();
		/*
		 * Now fetch the needed entries for which the data is to get archived
		 */
					for (int i = 0; i < size; i++) {
						// Start as empty strings so the catch below can log them even if reading
						// props fails early.
						String tableName="",attributeColumnName="",attributeID="", resourceColumnName="",archiveDataTableName="";
						try {
							Properties props = (Properties) config.get(i);
							tableName = props.getProperty("tableName");//No I18N
							attributeID = props.getProperty("attributeID");//No I18N
							attributeColumnName = props.getProperty("attributeColumnName");//No I18N
							resourceColumnName = props.getProperty("resourceColumnName");//No I18N
							archiveDataTableName = props.getProperty("archiveDataTable");//No I18N
							long sttime = System.currentTimeMillis();
							// Same key format that getAllDetailsForArcheving builds and
							// archiveDataFromGivenConfig stores, so getTimeStamps finds the window
							// end the last run recorded for this row.
							String keyCreation = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
							timestamps=null;
							// The two script tables are skipped here; they are archived only by
							// archiveScriptData and archiveScriptRowData above, which run on
							// non-admin servers.
							if(!props.getProperty("tableName").equals("AM_Script_Numeric_Data") && !props.getProperty("tableName").equals("AM_SCRIPT_TABULAR_NUMERIC_DATA")){
								timestamps = getTimeStamps(tableName,props.getProperty("attributeID"),keyCreation);//No I18N
								startTime= timestamps[0];
								endTime=timestamps[1];
								AMLog.debug("startTime===>"+startTime);
								AMLog.debug("endTime===>"+endTime);
								String lowertablename = tableName.toLowerCase();
							if (startTime != 0) {
								// Tables in this list go to archiveOracleData, which matches rows
								// to monitors by resource name; lowercasing the name makes the
								// check case-insensitive.
								ArrayList allOracleTables = getAllOracleDataTables();
								if(allOracleTables.contains(lowertablename)){
									archiveOracleData(tableName, attributeID, attributeColumnName,resourceColumnName, startTime, endTime, archiveDataTableName);   
									long ettime1 = System.currentTimeMillis() - sttime;
									AMLog.debug("The Archiving Time taken for the table ====="+">"+archiveDataTableName+" is"+"===>"+ettime1);
								}
								
								else{
								archiveDataFromGivenConfig(tableName, attributeID,attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName);
								long ettime = System.currentTimeMillis() - sttime;
								AMLog.debug("The Archiving Time taken for the table ====="+">"+archiveDataTableName+" is"+"===>"+ettime);
								}
							} else {
								AMLog.debug("DataArchiver : No Data in table " + tableName + " attribute " + attributeID + " column "+ attributeColumnName + " resColumn " + resourceColumnName);
							} // No I18N
						}
						} catch (Exception exp) {
							AMLog.fatal("DataArchiver : Error Occured : Cannot archive data from Table " + tableName + " attribute " + attributeID + " column " + attributeColumnName + " resColumn " + resourceColumnName, exp); // No I18N
							exp.printStackTrace();
						}
					}
			}catch(Exception exp){
				AMLog.fatal("DataArchiver : Exception in AMDataArchiverImpl.",exp);
			}

			// The sources below run only on non-admin servers; each passes a tag that tells
			// getTimeStamps which mapping key and archive table mark its last archived time.
			if (!EnterpriseUtil.isAdminServer()) {
                timestamps = getTimeStamps("AM_WSM_OperationData","WSM",null);
                startTime= timestamps[0];
			endTime=timestamps[1];
			if (startTime != 0) {
				archiveWSMData(startTime, endTime);                    
			} else {
				AMLog.debug("DataArchiver : No Data in AM_WSM_OperationData");
			}
			timestamps = getTimeStamps("AM_CAM_NUMERIC_DATA","CAM",null);
			startTime= timestamps[0];
			endTime=timestamps[1];
			if (startTime != 0) {
				archiveCAMData(startTime, endTime);                    
			} else {
				AMLog.debug("DataArchiver : No Data in AM_CAM_NUMERIC_DATA");
			}
			timestamps = getTimeStamps("AM_CAM_COLUMNAR_DATA","WMI",null);
			startTime= timestamps[0];
			endTime=timestamps[1];
			if (startTime != 0) {
				archiveWMIData(startTime, endTime);
			} else {
				AMLog.debug("DataArchiver : No Data in AM_CAM_COLUMNAR_DATA");
			}
				timestamps = getTimeStamps("AM_HOST_PROCESS_CPUMEM", "PROCESS", null);
				startTime= timestamps[0];
				endTime=timestamps[1];
				if (startTime != 0) {
					try {
						/* Takes max/min/avg of the process CPU usage and memory usage
						 * details from AM_HOST_PROCESS_CPUMEM, one row for each resource and attribute.
						 */
						executeQuery("insert into AM_PROCESS_CPUDETAILS_MinMaxAvgData select " + endTime + ",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PCPU),max(PCPU),sum(PCPU),count(PCPU),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='CPU Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+ startTime + "  and " + endTime + " group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
						// Same shape as the CPU insert above, reading PMEM and the Memory Usage
						// attribute; both inserts stamp endTime and include only resources listed
						// in AM_HOST_PROCESS_ENABLEREPORTS.
						executeQuery("insert into AM_PROCESS_MEMORYDETAILS_MinMaxAvgData select " + endTime + ",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PMEM),max(PMEM),sum(PMEM),count(PMEM),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='Memory Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+ startTime + "  and " + endTime+ " group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");   
						// Stored under PROCESS, the key getTimeStamps reads for this source;
						// executeQuery catches its own errors, so the key is written even if an
						// insert failed.
						insertLastArchivedTime("PROCESS", endTime+" ");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					AMLog.debug("DataArchiver : No Data in AM_HOST_PROCESS_CPUMEM TABLE");
				}
            timestamps = getTimeStamps("AM_WLS_ThreadData", "WLSTHREAD",null);
             startTime= timestamps[0];
			endTime=timestamps[1];
            if (startTime != 0) {
                archiveWLSThreadData(startTime, endTime);
            } else {
                AMLog.debug("DataArchiver : No Data in AM_WLS_ThreadData");
            }
		}
		try{
			// Runs after every pass whatever happened above, with its own catch.
			AMDataCorrectionUtil.correctAllResourcesForAvailability();
		}catch(Exception exp){
			AMLog.fatal("DataArchiver : Exception in event table archiving ",exp);
		}   
		try{

			AMLog.debug("FAULT: ArrayList in which we have printed the resourceids which is need to be updated in AM_MO_DOWNTIMEDATA table that is these are the resources currently DOWN====> "+Constants.availabiltyresourceids);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}

		try {
			// Runs last so lastArchivedTime reflects events up to the end of this pass.
			calculateLastArchivedTime();
		}
		catch (Exception exp) {
			AMLog.fatal("DataArchiver : Exception in event table archiving while calculating LastArchivedTime  ",exp);
		}
	}
	/**
	 * Returns the monitor type based on the attribute Id
	 * @param rawTableName
	 * @param attributeid
	 * @return monitor name
	 */
	private static String getTypefromAttribute(String rawTableName,String attributeid){
		AMConnectionPool.getInstance();
		try{
			// First lookup: the attribute's own RESOURCETYPE; the result set is closed before each
			// return.
			String qry = "select RESOURCETYPE from AM_ATTRIBUTES where attributeid="+attributeid;
			ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				String toreturn = rs.getString(1);
				closeResultSet( rs );
				return toreturn;
			}
			// Fallback for custom data-collection attributes: the attribute's group is joined to
			// its script table, and that table's script to the resource type whose RESOURCETYPE is
			// returned.
			qry = "select RESOURCETYPE from AM_CAM_DC_ATTRIBUTES,AM_SCRIPT_TABLES,AM_ManagedResourceType WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID="+attributeid+" AND GROUPID=TABLEID AND SCRIPTID=RESOURCETYPEID";
			rs = AMConnectionPool.executeQueryStmt(qry);
			if(rs.next()){
				String toreturn = rs.getString(1);
				closeResultSet( rs );
				return toreturn;
			}
			closeResultSet( rs );
		}catch(Exception e){
			e.printStackTrace();
		}
		// Default type name returned when neither query finds a row or a query throws.
		return "Script Montior";
	}
	/**
	 * Get the Time stamps for the tables which requires attrubets to be mapped. This is done to get data based on the last archived time
	 * For Example Script)
	 * @param rawTableName
	 * @param attribute
	 * @param Tablekeys
	 * @param attributeid id of the given script
	 * @return array with the startTime , endTime values.
	 */
	private final long[] getTimeStamps(String rawTableName,String attribute,String Tablekeys,String attributeid) {
		long[] toReturn = new long[2];
        AMConnectionPool.getInstance();
		toReturn[0] =0l;
		toReturn[1] =0l;
		ResultSet set = null;
         String query = "";
            // Unlike the three-argument overload, this always reads COLLECTIONTIME and applies no
            // admin-server filter.
            query = "select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from " +  rawTableName;
		long dataTableMinTime=0, dataTableMaxTime =0, LastArchivedTime=0;
		try{
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next()){
				dataTableMinTime = set.getLong("mintime"); // No I18N
				dataTableMaxTime = set.getLong("maxtime"); // No I18N
				AMLog.debug("Calling script specific for rawTableName--->"+rawTableName);
				AMLog.debug("DataArchiver : RawTableMinTime : "+new Date(dataTableMinTime)+" RawTableMaxTime :"+new Date(dataTableMaxTime)+" for table "+rawTableName+" attribute "+attribute);
				closeResultSet( set );
			}
			// A max of 0 (empty table or NULL) leaves the result at {0, 0}, which callers treat as
			// no data.
			if(dataTableMaxTime > 0){
				// The monitor type of attributeid gives its ResponseTime attribute, whose
				// ARCHIVEDDATA_TABLENAME names the archive table; AM_ResponseTime_MinMaxAvgData is
				// used when AM_ATTRIBUTES_EXT has no row.
				String montiorType = getTypefromAttribute(rawTableName,attributeid);
				Properties p = Constants.getAttributeProps(montiorType);
				String responsetimeid = p.getProperty("ResponseTime");
				String arc_table ="AM_ResponseTime_MinMaxAvgData";	
					String qry="select ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid="+responsetimeid;
					try{
						ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
						if(rs.next()){
							arc_table=rs.getString("ARCHIVEDDATA_TABLENAME");
						}
						closeResultSet( rs );
					}catch(Exception exc){
						exc.printStackTrace();
					}
				// The resume point is the newest ARCHIVEDTIME for attributeid in that table.
				set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+arc_table+" where attributeid="+attributeid);
				if (set.next()) {
					LastArchivedTime = set.getLong("ARCHIVEDTIME");
					long startTime=0l;
					long endTime=0L;
		
					if (LastArchivedTime > 0) {
						toReturn[0] = LastArchivedTime;
						toReturn[1]=ArchiverUtil .roundOffBackWard(dataTableMaxTime);
						// When the last archived time equals the rounded-back max, no full period
						// has passed since; rounding forward instead keeps the window from being
						// empty, e.g. a start of T with a max that rounds back to T gets the
						// forward-rounded max as its end.
						if (toReturn[0] == toReturn[1]) {
							toReturn[1] = ArchiverUtil. roundOffForWard(dataTableMaxTime);
						}
					} else {
						// First run for this attribute: start from the oldest sample.
						toReturn[0] = dataTableMinTime;
						toReturn[1] = ArchiverUtil .roundOffBackWard(dataTableMaxTime);
					}
				}
				closeResultSet( set );
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
		}
		AMLog.debug("toReturn[0]===>"+toReturn[0]);
		AMLog.debug("toReturn[1]===>"+toReturn[1]);

		return toReturn;
	
	}
	/**
	 * Get the Time stamps for the tables which requires attrubets to be mapped. This is done to get data based on the last archived time
	 * @param rawTableName
	 * @param attribute
	 * @param Tablekeys
	 * @return array with the startTime , endTime values.
	 */
	private final long[] getTimeStamps(String rawTableName,String attribute,String Tablekeys) {
		long[] toReturn = new long[2];
		toReturn[0] =0l;
		toReturn[1] =0l;
		ResultSet set = null;
 		String query = "";
        // On the admin server only managed object rows with RESID below EnterpriseUtil.RANGE
        // count; the two process tables keep their sample time in DCTIME instead of
        // COLLECTIONTIME.
        if( EnterpriseUtil.isAdminServer() && rawTableName.equals("AM_ManagedObjectData")){
            query = "select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from " + rawTableName +" where RESID <" +EnterpriseUtil.RANGE;
        }else if("AM_HOST_PROCESS_CPUMEM".equalsIgnoreCase(rawTableName) || "AM_HOST_PROCESS_INSTANCE".equalsIgnoreCase(rawTableName))
	{ query = "select min(DCTIME) as mintime,max(DCTIME) as maxtime from " + rawTableName;
	}else{
			query = "select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from " +  rawTableName;
        }
	AMConnectionPool.getInstance();
		long dataTableMinTime=0, dataTableMaxTime =0, LastArchivedTime=0;
		try{
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next()){
				dataTableMinTime = set.getLong("mintime"); // No I18N
				dataTableMaxTime = set.getLong("maxtime"); // No I18N
				AMLog.debug("DataArchiver : RawTableMinTime : "+new Date(dataTableMinTime)+" RawTableMaxTime :"+new Date(dataTableMaxTime)+" for table "+rawTableName+" attribute "+attribute);
			}
			// Empty tables give a max of 0 and skip the lookup, returning {0, 0}.
			if(dataTableMaxTime > 0){
				closeResultSet( set );
				set = null;
				    // The attribute tag picks how the resume time is found: null uses
				    // AM_ManagedObjectHistoryData, named tags check the mapping table under that
				    // tag and fall back to a fixed archive table, and anything else is treated as
				    // a list of attribute ids.
				    if(attribute == null){
		    			if (!EnterpriseUtil.isAdminServer()){
							set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_ManagedObjectHistoryData");
		    			}
		    			else {
		    			    set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID<"+EnterpriseUtil.RANGE);
		    			}
		    		}else if(attribute.equals("CAM")){
                        if(!EnterpriseUtil.isAdminServer() ){
                        	// A stored time from the mapping table wins; set then stays null, and
                        	// the read below is skipped because LastArchivedTime is non-zero.
                        	LastArchivedTime=getMaximumArchivedTime("CAM");
                            if(LastArchivedTime == 0)
                        	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid in (1862,1752)");
                        }
                    }else if(attribute.equals("SCRIPT") || attribute.equals("SCRIPT_ROW") || attribute.equals("QM_ROW")){
                        if(!EnterpriseUtil.isAdminServer() ){
                            // Script tags skip the mapping table: LastArchivedTime is forced to 0,
                            // so the archive table query always runs, even though
                            // archiveScriptData stores a SCRIPT key.
                            LastArchivedTime=0;
                            if(LastArchivedTime == 0){
                                set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid=2202");
                               	if(set.next()){
                               		closeResultSet( set );
                            		// When the first query returns a row it is closed and run
                            		// again, so set holds a fresh cursor for the read below.
                            		set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid=2202");
                         		}else{
                         			// Otherwise the first custom type the Hashtable enumerates
                         			// supplies the ResponseTime id; Hashtable key order is
                         			// unspecified, and set stays null if that type has no
                         			// properties.
                         			Hashtable ht = Constants.getCustomMonitors();
									Enumeration en = ht.keys();
									if(en.hasMoreElements()){
										String type = (String)en.nextElement();
										Properties p = (Properties)ht.get(type);
										if( p != null ){
											String rstime_id = p.getProperty("ResponseTime");
											set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid="+rstime_id);
										}
									}
                         		}
                            }
                        }
                    }else if(attribute.equals("WMI")){
                        if(!EnterpriseUtil.isAdminServer() ){
                            LastArchivedTime=getMaximumArchivedTime("WMI");
                            if(LastArchivedTime == 0)
                        	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData,AM_ARCHIVERCONFIG_EXTN where AM_MinMaxAvgData.ATTRIBUTEID=AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID ");
                        }
                    }else if(attribute.equals("EXCHANGE")){
                        if(!EnterpriseUtil.isAdminServer() ){
                            LastArchivedTime=getMaximumArchivedTime("EXCHANGE");
                            if(LastArchivedTime == 0)
                        	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_EXCHANGESTATS_MinMaxAvgData where ATTRIBUTEID in (3203,3204,3254,3255,3212,3253,3230,3232)");
                        }
                    }else if(attribute.equals("WLSTHREAD")){
                        if(!EnterpriseUtil.isAdminServer() ){
                            LastArchivedTime=getMaximumArchivedTime("WLSTHREAD");
                            if(LastArchivedTime == 0)
                        	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_THREAD_MinMaxAvgData where ATTRIBUTEID in (235)");
                        }
                    }else if(attribute.equals("PROCESS")){
                            // PROCESS and WSM use the same mapping-then-table lookup but, unlike
                            // the tags above, also on admin servers.
                            LastArchivedTime=getMaximumArchivedTime("PROCESS");
                            if(LastArchivedTime == 0)
                        	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_PROCESS_CPUDETAILS_MinMaxAvgData where ATTRIBUTEID in (718,719)");
                    }else if(attribute.equals("WSM")){
					    LastArchivedTime=getMaximumArchivedTime("WSM");
                        if(LastArchivedTime == 0)
                    	set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICE_MinMaxAvgData mmd,AM_WSM_Instance i where mmd.resid=i.id and i.hasreport=1");
                    	
                    }else{ 
                    	String Tname = "AM_MinMaxAvgData";
                    	// Without Tablekeys the mapping table is not consulted and the search
                    	// falls to AM_MinMaxAvgData.
                    	if(Tablekeys != null){
							String[] ArchivedTableNames = Tablekeys.split("#");
							if(ArchivedTableNames.length > 0){
							/**
							 * Archived table name will be index position of 1 -- > rawtablename#ArchivedTable#AttributeColumn_NAME#RESIDColumnNAme
							 */
								Tname = ArchivedTableNames[1];
							}
							LastArchivedTime=getMaximumArchivedTime(Tablekeys);
    					}
                    	if(LastArchivedTime == 0){
		    				if (!EnterpriseUtil.isAdminServer()){
								// Here attribute is the comma-separated id list from
								// getValuesForAcheving, e.g. "101,102", placed inside IN (...).
								set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+Tname+" where ATTRIBUTEID in (" + attribute + ")");
		    				}
		    				else {
                                set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+Tname+" where RESID<"+EnterpriseUtil.RANGE+" and ATTRIBUTEID in (" + attribute + ")");// No I18N
		    			    }
		    			}
		    		}  	
				// set still holds the archive table query only when no mapping time was found,
				// which is the only case it is read.
				if( LastArchivedTime == 0 ){
					if(set.next()){
						LastArchivedTime = set.getLong("ARCHIVEDTIME"); // No I18N
					}
				}
				// The window resumes at the last archived time, or starts at the oldest sample,
				// and ends at the newest sample rounded back; unlike the four-argument overload
				// there is no forward rounding when both ends coincide.
				if (LastArchivedTime > 0) {
					toReturn[0] = LastArchivedTime;
					toReturn[1] = ArchiverUtil.roundOffBackWard(dataTableMaxTime);
				}else {
					toReturn[0] = dataTableMinTime;
					toReturn[1]=ArchiverUtil.roundOffBackWard(dataTableMaxTime);
				}
			} 
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		finally{
			if(set != null)
				closeResultSet( set );
		}
		return toReturn;
	}
	/**
	 * Archives the alerts between the given startTime and endTime
	 * @param startTime 
	 * @param endTime
	 */
	private final void archiveAndStoreErrorData(long startTime,long endTime) {
		try{
			// Runs the named update am.amdataarchiverimpl.eventhistoryupdate with the two times as
			// string arguments; failures are only logged at debug level.
			DBQueryUtil.executeUpdateStmt("am.amdataarchiverimpl.eventhistoryupdate",new String[]{String.valueOf(startTime),String.valueOf(endTime) });
		}
		catch(Exception exp){
			AMLog.debug("DataArchiver : Error while archiving Alerts between "+startTime+" and "+endTime+" : "+exp.getMessage());
		}
	}
	/**
	 * To archive the data coming from different Oracle tables
	 * @param tableName
	 * @param attributeColumnName
	 * @param attributeID
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	public static final void archiveOracleData(String tableName, String attributeID,String attributeColumnName, String resourceColumnName, long startTime, long endTime, String archiveDataTableName) {
		try {
			AMConnectionPool.getInstance();
			String createKey = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
			// These two attributes record their window end under the fixed keys BUFFER and USERS
			// rather than the composite key built above.
			if("2411".equals(attributeID)){
				createKey = "BUFFER";
			}
			if("2405".equals(attributeID)){
				createKey = "USERS";
			}

			String query = "";
			// Some tables hold child rows whose monitor name is the parent name plus a suffix, so
			// the join rebuilds it with DBQueryUtil.concat: DataFiles matches
			// RESOURCENAME:FILE_NAME, TableSpaceStatus RESOURCENAME:TABLESPACENAME and
			// RollbackData RESOURCENAME:TABLESPACENAME_SEGMENTNAME, e.g. db1:USERS for tablespace
			// USERS of db1.
			if("DataFiles".equalsIgnoreCase(tableName)){
				query = "insert into " + archiveDataTableName + " select " + endTime + ",AM_ManagedObject.RESOURCEID,1,ATTRIBUTEID,min("+ tableName + "." +attributeColumnName+ "),max("+ tableName + "."+attributeColumnName+"),sum("+ tableName + "."+attributeColumnName+"),count("+ tableName + "."+attributeColumnName+"),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_ManagedObject,AM_ATTRIBUTES,"+ tableName +" where "+DBQueryUtil.concat(new String[]{tableName + ".RESOURCENAME", "':'", "DataFiles.FILE_NAME" })+"=AM_ManagedObject.RESOURCENAME"+ " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ")   and COLLECTIONTIME between " + startTime + "  and " + endTime+" group by AM_ManagedObject.RESOURCEID,ATTRIBUTEID";
			}
			else if("TableSpaceStatus".equalsIgnoreCase(tableName)){
				query = "insert into " + archiveDataTableName + " select " + endTime + ",AM_ManagedObject.RESOURCEID,1,ATTRIBUTEID,min("+ tableName + "." +attributeColumnName+ "),max("+ tableName + "."+attributeColumnName+"),sum("+ tableName + "."+attributeColumnName+"),count("+ tableName + "."+attributeColumnName+"),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_ManagedObject,AM_ATTRIBUTES,"+ tableName +" where "+DBQueryUtil.concat(new String[]{tableName + ".RESOURCENAME", "':'", "TableSpaceStatus.TABLESPACENAME" })+"=AM_ManagedObject.RESOURCENAME"+ " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ")   and COLLECTIONTIME between " + startTime + "  and " + endTime+" group by AM_ManagedObject.RESOURCEID,ATTRIBUTEID";            
					
			}else if("RollbackData".equalsIgnoreCase(tableName)){
				query = "insert into " + archiveDataTableName + " select " + endTime + ",AM_ManagedObject.RESOURCEID,1,ATTRIBUTEID,min("+ tableName + "." +attributeColumnName+ "),max("+ tableName + "."+attributeColumnName+"),sum("+ tableName + "."+attributeColumnName+"),count("+ tableName + "."+attributeColumnName+"),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_ManagedObject,AM_ATTRIBUTES,"+ tableName +" where "+DBQueryUtil.concat(new String[]{tableName + ".RESOURCENAME", "':'", "RollbackData.TABLESPACENAME","'_'","RollbackData.SEGMENTNAME" })+"=AM_ManagedObject.RESOURCENAME"+ " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ")   and COLLECTIONTIME between " + startTime + "  and " + endTime+" group by AM_ManagedObject.RESOURCEID,ATTRIBUTEID";            
			}
			else{
		 			// Other tables join on RESOURCENAME directly; every variant writes endTime as
		 			// ARCHIVEDTIME, duration 1, min, max, sum and count, then twelve '-1' fillers.
		 			query = "insert into " + archiveDataTableName + " select " + endTime + ",AM_ManagedObject.RESOURCEID,1,ATTRIBUTEID,min("+ tableName + "." +attributeColumnName+ "),max("+ tableName + "."+attributeColumnName+"),sum("+ tableName + "."+attributeColumnName+"),count("+ tableName + "."+attributeColumnName+"),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_ManagedObject,AM_ATTRIBUTES,"+ tableName +" where "+tableName + ".RESOURCENAME=AM_ManagedObject.RESOURCENAME"+ " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ")   and COLLECTIONTIME between " + startTime + "  and " + endTime+" group by AM_ManagedObject.RESOURCEID,ATTRIBUTEID";            
			}
			try{
				// The window end is recorded only when the update does not throw.
				AMConnectionPool.executeUpdateStmt(query);

				insertLastArchivedTime(createKey,endTime+" ");
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * To archive the data coming from the configured data tables. 
	 * @param tableName
	 * @param attributeColumnName
	 * @param attributeID
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 */
	public static final void  archiveDataFromGivenConfig(String tableName, String attributeID,String attributeColumnName,String resourceColumnName,long startTime, long endTime,String archiveDataTableName){
	  String query = "";
      String colletiontimecolumn = "COLLECTIONTIME";
      // The two process tables keep their sample time in DCTIME.
      if("AM_HOST_PROCESS_CPUMEM".equalsIgnoreCase(tableName) || "AM_HOST_PROCESS_INSTANCE".equalsIgnoreCase(tableName))
      {
          colletiontimecolumn = "DCTIME";
      }
        
      // Admin server: both variants differ only in the target table, and both restrict resources
      // to RESOURCEID below EnterpriseUtil.RANGE.
      if( EnterpriseUtil.isAdminServer()){
    		if("AM_MinMaxAvgData".equals(archiveDataTableName)){
                    query = "insert into AM_MinMaxAvgData select "+ endTime + "," + tableName + "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ManagedObject,AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ") "+ "and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedObject.RESOURCEID<"+EnterpriseUtil.RANGE+" and AM_ManagedObject.RESOURCEID=" + tableName + "."+ resourceColumnName+ " and " + tableName + "."+ colletiontimecolumn+ "  between " + startTime + "  and "+ endTime+" and "+tableName + "." + attributeColumnName + " <> -1"+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
    		}else{
                    query = "insert into " + archiveDataTableName+ " select " + endTime + "," + tableName+ "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ManagedObject,AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ") "+ "and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedObject.RESOURCEID<"+EnterpriseUtil.RANGE+" and AM_ManagedObject.RESOURCEID=" + tableName + "."+ resourceColumnName+ " and " + tableName + "."+ colletiontimecolumn+ " between " + startTime + "  and "+ endTime+" and "+tableName + "." + attributeColumnName + " <> -1"+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
    		}
		}else{
			// When attributeID is exactly 5004, rows go to AM_QM_MinMaxAvgData whatever
			// archiveDataTableName says, selecting attributes flagged isarchiveing=1 that appear
			// in the raw table rather than the configured id list.
			if(attributeID.equals("5004")){
				query = "insert into AM_QM_MinMaxAvgData select "+ endTime + "," + tableName + "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where " + tableName + ".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID "+" and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and "+ tableName + ".COLLECTIONTIME between " + startTime + "  and "+ endTime+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
			}else if("AM_MinMaxAvgData".equals(archiveDataTableName)){
                query = "insert into AM_MinMaxAvgData select "+ endTime + "," + tableName + "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ManagedObject,AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ") "+ "and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedObject.RESOURCEID=" + tableName + "."+ resourceColumnName+ " and " + tableName + "."+ colletiontimecolumn+ "  between " + startTime + "  and "+ endTime+" and "+tableName + "." + attributeColumnName + " <> -1"+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
			}else if(tableName.indexOf("AM_SCRIPT_TABULAR_NUMERIC_DATA")==-1 && tableName.indexOf("AM_Script_Numeric_Data")==-1 || customArchivedList.contains(archiveDataTableName) ){
				
				// Reached for non-script tables and for archive tables already written by
				// archiveCustomTypes; the latter return without writing or recording a time.
				if(customArchivedList.contains(archiveDataTableName)){
					return;
				} else if("AM_EXCHANGESTATS".equals(tableName)){
					// AM_EXCHANGESTATS rows carry their own ATTRIBUTEID, so the join also matches
					// it and each sample is counted only under its own attribute.
					query = "insert into " + archiveDataTableName+ " select " + endTime + "," + tableName+ "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from " + tableName+ ",AM_ManagedObject,AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ") and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedObject.RESOURCEID=" + tableName + "."+resourceColumnName + " and AM_ATTRIBUTES.ATTRIBUTEID="+tableName+".ATTRIBUTEID and " + tableName + "."+ colletiontimecolumn+ "  between " + startTime + "  and "+ endTime + " and "+tableName + "." + attributeColumnName + " <> -1"+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
					AMLog.debug("*********the exchangestats archiving query is====>"+query);
				}else{
				// Tables whose name contains AM_CAM_COLUMNAR_DATA_ return here, so no time is
				// recorded for them.
				if(tableName.indexOf("AM_CAM_COLUMNAR_DATA_")!=-1){
					AMLog.debug("*********No data archeiveing for AM_CAM_COLUMNAR_DATA_%");
					return;
				}
					query = "insert into " + archiveDataTableName+ " select " + endTime + "," + tableName+ "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ManagedObject,AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in (" + attributeID + ") "+ "and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE and AM_ManagedObject.RESOURCEID=" + tableName + "."+ resourceColumnName+ " and " + tableName + "."+ colletiontimecolumn+ "  between " + startTime + "  and "+ endTime+" and "+tableName + "." + attributeColumnName + " <> -1"+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
				}
			}else{
				// Script tables that archiveCustomTypes did not write: attributes come from the
				// raw rows flagged isarchiveing=1, with no monitor join and no -1 filter.
				query = "insert into " + archiveDataTableName+ " select " + endTime + "," + tableName+ "."+ resourceColumnName + ","+ 1+ ",AM_ATTRIBUTES.ATTRIBUTEID,min(" + tableName + "."+ attributeColumnName+ ") as MINVALUE,max(" + tableName + "."+ attributeColumnName+ ") as MAXVALUE,sum(" + tableName + "."+attributeColumnName+ ") as TOTAL,count(" + tableName + "." + attributeColumnName+ ") as TOTALCOUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+ "from " + tableName+ ",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where " + tableName + ".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID "+" and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and "+ tableName + ".COLLECTIONTIME between " + startTime + "  and "+ endTime+" group by " + tableName + "."+ resourceColumnName + ",AM_ATTRIBUTES.ATTRIBUTEID";
			}
		}
				AMLog.debug("*********the archiving query is====>"+query);
                // executeQuery catches its own errors, so the window end below is stored even when
                // the insert failed.
                executeQuery(query);
                // This is the key archiveData passes to getTimeStamps for the same row, so the
                // next pass resumes at endTime.
                String ckey = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
                insertLastArchivedTime(ckey,endTime+" ");
	}
	/**
	 * Upsert keyed by NAME: a select decides between update and insert. Callers pass the time with
	 * a trailing space, e.g. "1000 ", and the value is stored as given.
	 */
	public static void insertLastArchivedTime(String key,String value){
		ResultSet set = null;
		new AMConnectionPool();
		try{
			String insertquery = "insert into AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING values('"+key+"','"+value+"')";
			String updatequery = "update AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING set LASTARCHIVEDTIME='"+value+"' where NAME='"+key+"'";
			String selectquery = "select LASTARCHIVEDTIME from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where NAME='"+key+"'";
			set = AMConnectionPool.executeQueryStmt(selectquery);
			if(set.next()){
				executeQuery(updatequery);
			}else{
				executeQuery(insertquery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		closeResultSet( set );
	}
	/**
	 * Returns a new empty list on each call.
	 */
	public static ArrayList getCustomTypeAttributes(){
        ArrayList al = new ArrayList();
		return al;
	}
	/**
	*
	*Getting the Oracle Data Tables of Server Monitoring
	*
	*/
	public static ArrayList getAllOracleDataTables(){
		ArrayList toReturn = new ArrayList();
		try{
			toReturn.add("instancedetails");
			toReturn.add("instancestatus");
			toReturn.add("oracleblockers");
			toReturn.add("oraclewaiters");
			toReturn.add("rollbackdata");
			toReturn.add("sessioninfo");
			toReturn.add("datafiles");
			toReturn.add("sgadetails");
			toReturn.add("sgastatus");
			toReturn.add("tablespacedetails");
			toReturn.add("tablespacestatus");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return toReturn;	
	}
	/*
	 * getting all the details from AM_ATTRIBUTES_EXT for the mapping attributeid in a single call
	 * The data will be retrieved and stored in a Map
	 * Key --> Data Table Name, Archived Table Name, Column Name and Resource Column Name joined by '#'
	 * Value ---> comma separated attributeIds
	 */
	public static Map getAllDetailsForArcheving(){
		ResultSet set = null;
		new AMConnectionPool();
		Map data = new LinkedHashMap();
		try{
			Map tempdata = new LinkedHashMap();
			Vector v = null;
			String attId = "";
			String dataTable = "";
			String archivedTable = "";
			String valueColumn = "";
			String residColumn = "";
			// Only attributes with ISARCHIVEING=1 and a TYPE other than 3; the ORDER BY plus
			// LinkedHashMap keeps keys in archive table, data table, value column order, which is
			// the order archiveData processes them in.
			String Query = "select ext.ATTRIBUTEID,ext.DATATABLE,ext.ARCHIVEDDATA_TABLENAME,ext.VALUE_COL,ext.RESID_COL from AM_ATTRIBUTES_EXT as ext,AM_ATTRIBUTES as att where att.ATTRIBUTEID=ext.ATTRIBUTEID and att.TYPE<>3 and ext.ISARCHIVEING=1 order by ARCHIVEDDATA_TABLENAME,DATATABLE,VALUE_COL";
			set = AMConnectionPool.executeQueryStmt(Query);
			while(set.next()){
				attId = set.getString("ATTRIBUTEID");
				dataTable = set.getString("DATATABLE");
				archivedTable = set.getString("ARCHIVEDDATA_TABLENAME");
				valueColumn = set.getString("VALUE_COL");
				residColumn = set.getString("RESID_COL");
				String createKey = dataTable+"#"+archivedTable+"#"+valueColumn+"#"+residColumn;
				// Rows sharing all four values collect into one Vector: ids 101 and 102 under key
				// T#A#V#R end up as "101,102" in data.
				if(!tempdata.containsKey(createKey)){
					v = new Vector();
					tempdata.put(createKey,v);
				}else{
					v = (Vector)tempdata.get(createKey);	
				}
				v.add(attId);
			}
			
			Set keyset = tempdata.keySet();
			Iterator itr = keyset.iterator();
			while(itr.hasNext()){
				String tablename = itr.next().toString();
				Vector attids = (Vector)tempdata.get(tablename);
				String attributeids = getConvertedToString(attids);
				data.put(tablename,attributeids);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeResultSet(set);
		}
		return data;
	
			
	}
	/**
	 * Creates a String by appending the value of the vector.
	 * @param RESV
	 * @return
	 */
	public static String getConvertedToString(Vector RESV){
		StringBuffer condition = new StringBuffer("");
		try{
			if(RESV != null){
				if(RESV.size() > 0){
					for(int i=0;i<RESV.size();i++){
						if(i+1 == RESV.size()){
							condition.append(RESV.get(i)+"");
						}else{
							condition.append(RESV.get(i)+",");
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		String s =  condition.toString();
		
		return s;
	}
	/**
	 * Returns all the data information which can be archived. The data will be placed in a Properties object.
	 * @return
	 */
	public static final List getConfigRows() {
		List al = new LinkedList();
		ResultSet set1 = null;
		try {
				// If getValuesForAcheving has not been assigned, this throws, the catch logs it
				// and an empty list is returned.
				Set keyset = getValuesForAcheving.keySet();
				Iterator itr = keyset.iterator();
				while(itr.hasNext()){
					String keys = itr.next().toString();
					// split drops trailing empty strings, so a key with an empty resid column such
					// as "T#A#V#" yields three parts and is skipped; parts beyond the fourth are
					// ignored.
					String[] temp = keys.split("#");
					if(temp.length > 0){
						if(temp.length >= 4){
							Properties configRow = new Properties();
							configRow.setProperty("tableName",temp[0]);
							configRow.setProperty("archiveDataTable",temp[1]);
							configRow.setProperty("attributeColumnName",temp[2]);
							configRow.setProperty("resourceColumnName",temp[3]);
							configRow.setProperty("attributeID",getValuesForAcheving.get(keys).toString());
							al.add(configRow);
						}
					}
		
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				closeResultSet(set1);
					
			} catch (Exception e) {
			}
		}
		return al;
	}
	/**
	 * Archives the data from AM_WSM_OPERATIONDATA table  between the given startTime and endTime  and with attribute id as 3506 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveWSMData(long startTime, long endTime) {
        // Grouped per web service instance with hasreport=1, dropping execution times of -1; the
        // attribute id is fixed in the query, and the end is stored under WSM, the key
        // getTimeStamps reads.
        String query = "insert into AM_WEBSERVICE_MinMaxAvgData select "+ endTime +",i.ID,1,3506,min(od.executiontime),max(od.executiontime),sum(od.executiontime),count(executiontime),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_WSM_OperationData od,AM_WSM_Instance i where od.instanceid=i.id and i.hasreport=1 and od.executiontime<>-1 and "+
        "od.collectiontime between " + startTime + " and " + endTime +" group by i.id";
        executeQuery(query);
        insertLastArchivedTime("WSM",endTime+" ");
	}
	/**
	 * Archives the data from AM_CAM_NUMERIC_DATA table  between the given startTime and endTime 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveCAMData(long startTime, long endTime) {
		// Only attributes listed in AM_ArchiverCAMConfig are archived, mapped to resources through
		// AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER and dropping values of -1; the end is stored under
		// CAM.
		executeQuery("insert into AM_MinMaxAvgData select " +
             endTime + ",AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID,1,AM_ArchiverCAMConfig.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_CAM_NUMERIC_DATA,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ArchiverCAMConfig where "+
             "AM_CAM_NUMERIC_DATA.ATTRIBUTEID= AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID and "+ 
             "AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID = AM_ArchiverCAMConfig.ATTRIBUTEID  and "+ 
             "AM_CAM_NUMERIC_DATA.COLLECTIONTIME between " + startTime + "  and " + endTime + " and AM_CAM_NUMERIC_DATA.VALUE <> -1 "+
             "group by AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID,AM_ArchiverCAMConfig.ATTRIBUTEID" );
             
         insertLastArchivedTime("CAM",endTime+" ");
	}
	/**
	 * Archives the data from AM_CAM_COLUMNAR_DATA table based on the CAM and attribute id mapping stored in  AM_ARCHIVERCONFIG_EXTN 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveWMIData(long startTime, long endTime) {
        try {
            // On SQL Server VALUE is cast to float for the aggregates and compared with the string
            // '-1'; other databases get a number through VALUE+0. Rows match configuration where
            // ROWID equals the configured RESOURCEID.
            if (DBQueryUtil.getDBType().equals("mssql")) {
                executeQuery("insert into AM_MinMaxAvgData select  " + endTime + ",AM_ARCHIVERCONFIG_EXTN.RESOURCEID," + 1 + ",AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID,min(CAST(VALUE as float)),max(CAST(VALUE as float)),sum(CAST(VALUE as float)),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1'  from AM_CAM_COLUMNAR_DATA "
                  + "  INNER JOIN AM_ARCHIVERCONFIG_EXTN ON AM_CAM_COLUMNAR_DATA.ATTRIBUTEID= AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID and   "
                  + "AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID  WHERE AM_CAM_COLUMNAR_DATA.COLLECTIONTIME between " + startTime + "  and " + endTime + "  and AM_CAM_COLUMNAR_DATA.VALUE <> '-1' " + "group by AM_ARCHIVERCONFIG_EXTN.RESOURCEID,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID");
            } else {
            executeQuery("insert into AM_MinMaxAvgData select  " + endTime + ",AM_ARCHIVERCONFIG_EXTN.RESOURCEID," + 1 + ",AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID,min(VALUE+0),max(VALUE+0),sum(VALUE+0),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' from AM_CAM_COLUMNAR_DATA,AM_ARCHIVERCONFIG_EXTN where "
                    + "AM_CAM_COLUMNAR_DATA.ATTRIBUTEID= AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID and   "
                  + "AM_ARCHIVERCONFIG_EXTN.RESOURCEID=AM_CAM_COLUMNAR_DATA.ROWID and AM_CAM_COLUMNAR_DATA.COLLECTIONTIME between " + startTime + "  and " +endTime+" and AM_CAM_COLUMNAR_DATA.VALUE <> -1 "+ "group by AM_ARCHIVERCONFIG_EXTN.RESOURCEID,AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID");  
                }
            // Stored under WMI without the trailing space the other callers add.
            insertLastArchivedTime("WMI",endTime + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	/**
	 * Archives the data from AM_WLS_ThreadData table  between the given startTime and endTime  and with attribute id as 235 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveWLSThreadData(long startTime, long endTime) {
        try {
        	// Busy threads are total minus idle, e.g. 25 execute threads with 20 idle give 5;
        	// samples with EXECUTETHREADS of -1 are dropped, and results are grouped per server
        	// ID.
        	executeQuery("insert into AM_THREAD_MinMaxAvgData select "+ endTime +",AM_WLS_ThreadData.ID,"+1+",235,MIN(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS MIN ,MAX(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS MAX,SUM(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT)  AS SUM , COUNT(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS COUNT,'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' " + 
                        "from AM_WLS_ThreadData where AM_WLS_ThreadData.COLLECTIONTIME between " + startTime + "  and " + endTime + " and AM_WLS_ThreadData.EXECUTETHREADS <> -1 group by AM_WLS_ThreadData.ID");
            insertLastArchivedTime( "WLSTHREAD",endTime+" " );
        } catch (Exception exp) {
			exp.printStackTrace();
        }
	}
	/**
	 * Method to archive Custom colelctor script data
	 * @param startTime
	 * @param endTime
	 * @param rawtablename
	 * @param archivedTable
	 */
	public static final void archivescalarData(long startTime, long endTime, String rawtablename, String archivedTable) {
        try {
        	// A null or blank archive table only logs, writing nothing and recording no time.
        	if(archivedTable != null && !archivedTable.trim().equals("")){
			String query = "insert into "+archivedTable+" select " + endTime + ","+rawtablename+".RESOURCEID,"+ 1 +
					", AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' " +
					"from "+rawtablename+",AM_Script_Resource_Attributes_Mapper,AM_ATTRIBUTES_EXT where " +
					"AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID="+rawtablename+".ATTRIBUTEID  "+
					"and AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID and AM_ATTRIBUTES_EXT.ISARCHIVEING=1 "+
					"and COLLECTIONTIME between " + startTime + "  and " + endTime + "  group by "+rawtablename+".RESOURCEID,AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID";
			AMLog.debug("CustomtQuery===>"+query);
        	executeQuery(query);
        	// Keyed by custom_ plus the raw table, e.g. custom_AM_Script_Numeric_Data_12 for type
        	// id 12.
        	insertLastArchivedTime("custom_"+rawtablename,endTime+" ");
        	}else{
        	AMLog.debug("CustomtQuery===>Type is null");
        	}
        }catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	/**
	 * Method to archive Custom colelctor Tabular data
	 * @param startTime
	 * @param endTime
	 * @param rawtablename
	 * @param archivedTable
	 * @param tableid
	 */
	public static final void archiveTabularData(long startTime, long endTime, String rawtablename, String archivedTable,String tableid) {
		// GROUPID=tableid limits the aggregate to the attributes of one tabular table; the caller
		// only passes a non-null archivedTable.
		String query = "insert into "+archivedTable+" select " + endTime + ", "+rawtablename+".RESID,"+ 1 +
				",AM_ATTRIBUTES.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' " +
				"from "+rawtablename+",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT,AM_CAM_DC_ATTRIBUTES where  " +
				rawtablename+".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID  and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and "+
				"AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid "+
				"AND GROUPID="+tableid+" and AM_ATTRIBUTES_EXT.isarchiveing=1 and "+
				rawtablename+".COLLECTIONTIME between " + startTime + "  and " + endTime + " group by "+rawtablename+".RESID,AM_ATTRIBUTES.ATTRIBUTEID";
		AMLog.debug("CustomRowQuery===>"+query);
        	executeQuery(query);
        	// Every tabular table of a type stores under the same custom_ key, so the last table
        	// archived leaves its endTime there.
        	insertLastArchivedTime("custom_"+rawtablename,endTime+" ");
	}
	/**
	 * Archives the data from AM_Script_Numeric_Data table -- For Script monitors between  startTime and endTime 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveScriptData( long startTime, long endTime ) {
        // Writes to AM_MinMaxAvgData only attributes flagged ISARCHIVEING=1 that have a script
        // resource mapping.
        String query = "insert into AM_MinMaxAvgData select " + endTime + ",AM_Script_Numeric_Data.RESOURCEID,"+ 1 +
				", AM_Script_Numeric_Data.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' " +
				"from AM_Script_Numeric_Data,AM_Script_Resource_Attributes_Mapper,AM_ATTRIBUTES_EXT where " +
				"AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_Script_Numeric_Data.ATTRIBUTEID  "+
				"and AM_ATTRIBUTES_EXT.ATTRIBUTEID=AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID and AM_ATTRIBUTES_EXT.ISARCHIVEING=1 "+
				"and COLLECTIONTIME between " + startTime + "  and " + endTime + "  group by AM_Script_Numeric_Data.RESOURCEID,AM_Script_Numeric_Data.ATTRIBUTEID";
		AMLog.debug("scriptQuery===>"+query);
		executeQuery(query);
        // Stored under SCRIPT, though getTimeStamps resumes script windows from the ResponseTime
        // archive table rather than from this key.
        insertLastArchivedTime( "SCRIPT",endTime+" " );
	}
	/**
	 * Archives the data from AM_SCRIPT_TABULAR_NUMERIC_DATA table-- FOR Script Monitor for its rows data between startTime and endTime 
	 * @param startTime
	 * @param endTime
	 */
	public static final void archiveScriptRowData( long startTime, long endTime ) {
        String query = "insert into AM_MinMaxAvgData select " + endTime + ", AM_SCRIPT_TABULAR_NUMERIC_DATA.RESID,"+1+",AM_ATTRIBUTES.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' " +
				"from AM_SCRIPT_TABULAR_NUMERIC_DATA,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_SCRIPT_TABULAR_NUMERIC_DATA.ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID  "+
				"and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and AM_SCRIPT_TABULAR_NUMERIC_DATA.COLLECTIONTIME between " + startTime + "  and " + endTime +" group by AM_SCRIPT_TABULAR_NUMERIC_DATA.RESID,AM_ATTRIBUTES.ATTRIBUTEID";
		AMLog.debug("scriptRowQuery===>"+query);
		executeQuery(query);
        // Stored under SCRIPT_ROW; as with SCRIPT, getTimeStamps does not read this key back.
        insertLastArchivedTime( "SCRIPT_ROW",endTime+" " );
	}
	/**
	 * Archives the data from AM_SCRIPT_TABULAR_NUMERIC_DATA_"+id table-- FOR Query Monitor for its rows data between startTime and endTime 
	 * @param startTime
	 * @param endTime
	 */
	
	public static final void archiveQMRowData( String archiveTable, String id,long startTime, long endTime ) {
		// id selects the per-type table, e.g. id 12 reads AM_SCRIPT_TABULAR_NUMERIC_DATA_12; the
		// end is stored under QM_ROW.
		String toappend = "_"+id;
		String query = "insert into "+archiveTable+" select " + endTime + ", AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".RESID,"+1+
		",AM_ATTRIBUTES.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE),'-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1','-1' "+
		"from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where "+
		" AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID "+
		" and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1"+
		" and AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".COLLECTIONTIME between " + startTime + "  and " + endTime +
		" group by AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".RESID,AM_ATTRIBUTES.ATTRIBUTEID";
		AMLog.debug("QMQuery===>"+query);
		executeQuery(query);
        insertLastArchivedTime( "QM_ROW",endTime+" " );
	}
	/**
	 * Method to execute the query passed to this method.
	 * @param query
	 */
	private static final void executeQuery(String query){
		AMConnectionPool.getInstance();	
		try{
			// Errors are printed and not rethrown, so callers cannot tell whether the statement
			// ran.
			AMConnectionPool.executeUpdateStmt(query);
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	/**
	 * Archives the Availability & Health data from AM_ManagedObjectData  between the given startTime and endTime
	 * @param startTime
	 * @param endTime
	 */
	private final void archiveAvailabilityAndHealthData(long startTime, long endTime) {
		ResultSet set = null;
		String query ="";
		// One row per resource and health value, ordered by RESID so each resource's rows are
		// consecutive; health -1 is dropped, and the admin server keeps RESID below
		// EnterpriseUtil.RANGE.
		if(EnterpriseUtil.isAdminServer){
			query = "select RESID,HEALTH,count(*) from AM_ManagedObjectData where COLLECTIONTIME between " + startTime + " and " + endTime + " and RESID < "+EnterpriseUtil.RANGE+" and HEALTH <> -1 group by RESID,HEALTH order by RESID";
		}else{
			query = "select RESID,HEALTH,count(*) from AM_ManagedObjectData where COLLECTIONTIME between " + startTime + " and " + endTime + " and HEALTH <> -1 group by RESID,HEALTH order by RESID";
		}
        AMConnectionPool.getInstance();
        PreparedStatement pst  = null;
		try {
	    	pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)"); // No I18N
	    	
	    	int resID = 0;
	    	int totalCount = 0;
	    	int uptimeCount = 0;
	    	int downtimeCount = 0;
	    	int clearCount = 0;
	    	int warningCount = 0;
	    	int criticalCount = 0;
	    	
	    	set = AMConnectionPool.executeQueryStmt(query);
	    	boolean gotData = false;
	    	while (set.next()) {
	    		gotData = true;
	    		int curresID = set.getInt("RESID"); // No I18N
	    		// 0 marks that no resource has been seen yet; the first row adopts its RESID.
	    		if (resID == 0) {
	    			resID = curresID;
	    		}
	    		// A new RESID means the previous resource is complete: its counts are batched as
	    		// one DURATION 1 row stamped endTime, then reset.
	    		if (resID != curresID) {
					pst.setLong(1, endTime);
					pst.setInt(2, resID);
					pst.setInt(3, 1);
					pst.setLong(4, uptimeCount);
					pst.setLong(5, clearCount);
					pst.setLong(6, criticalCount);
					pst.setLong(7, warningCount);
					pst.setLong(8, totalCount);
					AMLog.debug("Archiver : ResourceId : "+resID+" Archived data Bt "+new Date(startTime)+" and "+new Date(endTime)+" => CRITICAL : "+criticalCount+" CLEAR : "+clearCount+" WARNING : "+warningCount);
					pst.addBatch();
					resID = curresID;
					totalCount = 0;
					uptimeCount = 0;
					downtimeCount = 0;
					clearCount = 0;
					warningCount = 0;
					criticalCount = 0;
				} 
				int count = set.getInt(3); // No I18N
				// totalCount adds the count of every health value, while only 1, 4 and 5 fill a
				// bucket; e.g. rows (7,1,3), (7,5,9) and (7,2,1) give critical 3, clear 9 and
				// total 13.
				totalCount = totalCount + count;
				int health = set.getInt("HEALTH"); // No I18N
				// health 1 = critical, 4 = warning, 5 = clear
				if (health == 1) {
					criticalCount = count;
				} 
				else if (health == 4) {
					warningCount = count;
				} 
				else if (health == 5) {
					clearCount = count;
				}
	    	}
	    	// The last resource is flushed after the loop, and the batch is executed only when at
	    	// least one row was read.
	    	if (gotData) {
	    		pst.setLong(1, endTime);
				pst.setInt(2, resID);
				pst.setInt(3, 1);
				pst.setLong(4, uptimeCount);
				pst.setLong(5, clearCount);
				pst.setLong(6, criticalCount);
				pst.setLong(7, warningCount);
				pst.setLong(8, totalCount);
				pst.addBatch();
				AMLog.debug("Archiver : ResourceId : "+resID+" Archived data Bt "+new Date(startTime)+" and "+new Date(endTime)+"Archiver => CRITICAL : "+criticalCount+" CLEAR : "+clearCount+" WARNING : "+warningCount);
				AMConnectionPool.executeBatch(pst);
	    	}
		} 
		catch (Exception exp) {
			exp.printStackTrace();
		}
		finally{
			closeResultSet(set);
			try {
				// pst is null if getPreparedStatement threw; the resulting exception is ignored.
				pst.close();
			} catch(Exception exp) {
			}
		}
	}
	/**
	 * Sets lastArchivedTime to the latest event time in the Event table.
	 * @throws Exception
	 */
	public static final void calculateLastArchivedTime() throws Exception {
        AMConnectionPool.getInstance();
        long maxTime = 0;
        String checkQuery = "select max(TTIME) from Event";
        ResultSet set = AMConnectionPool.executeQueryStmt(checkQuery);
        if (set.next()) {
    	    	maxTime = set.getLong(1);
        }
        closeResultSet( set );
        // An empty Event table reads as 0 and leaves the previous value in place.
        if (maxTime > 0) {
        		lastArchivedTime = maxTime;
        }
	}
	
    public void shutDown() {
        try{
            // Saves lastArchivedTime; update, set by the static block, chooses between updating
            // and inserting the AM_GLOBALCONFIG row.
            if(update){
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG set VALUE='"+(String.valueOf(lastArchivedTime))+"' where NAME='lastArchivedTime'");
            }else{
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values('lastArchivedTime','"+(String.valueOf(lastArchivedTime))+"')");
            }
        }
        catch(Exception exp){
            AMLog.fatal("DataArchiver : Exception while saving the last archived time ",exp);
        }
    }
	
	/**
	 * Rolls hourly rows (DURATION 1) into daily rows (DURATION 2), first for availability in
	 * AM_ManagedObjectHistoryData and then for every archive table DBUtil lists.
	 */
	class DailyReportGenerator implements Runnable {
		public void run() {
			long archivedTime = System.currentTimeMillis();
			// Cleared first so the next archiveData pass queues the following daily run.
			scheduleForDailyReport = false;
			ResultSet set = null;
			AMConnectionPool.getInstance();
			long minTimeInHistoryTable=0;
			long maxTimeInHistoryTable=0;
			long startTime = 0;
			long endTime = 0;
			PreparedStatement pst=null;
			PreparedStatement pst1=null;
			try {
		    pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)"); // No I18N
		    String query = "select min(ARCHIVEDTIME),max(ARCHIVEDTIME) from AM_ManagedObjectHistoryData where DURATION=1 group by DURATION";
			String checkQuery = "select max(ARCHIVEDTIME) as lastArchivedTime from AM_ManagedObjectHistoryData where DURATION=2"; 
			set = AMConnectionPool.executeQueryStmt(query);
			if (set.next()) {
				minTimeInHistoryTable = set.getLong(1);
				maxTimeInHistoryTable = set.getLong(2);
			}
			closeResultSet( set );
			set = AMConnectionPool.executeQueryStmt(checkQuery);
			// startTime becomes the newest daily ARCHIVEDTIME, 0 when the column is NULL, and
			// endTime the newest hourly one.
			if (set.next()) {
		    	startTime=set.getLong(1);
				endTime = maxTimeInHistoryTable;
			} else {
				startTime=minTimeInHistoryTable;
				endTime = maxTimeInHistoryTable;
			}
			closeResultSet( set );
			String qu = "";
  			if(EnterpriseUtil.isAdminServer()){
  				// Half-open window [startTime, endTime): the newest hourly row is left for the
  				// next run, whose start is this run's end, so each hourly row is summed once; e.g.
  				// after a daily row at t0, hourly rows from t0 up to but not including t24 are
  				// summed and stamped t24.
  				qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=1 and ARCHIVEDTIME >="
		            + startTime + " and ARCHIVEDTIME <" + endTime + " and RESID<"+EnterpriseUtil.RANGE+" group by RESID";
  			}
  			else{
  				qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=1 and ARCHIVEDTIME >="
		            + startTime + " and ARCHIVEDTIME <" + endTime + " group by RESID";
  			}

			
			set = AMConnectionPool.executeQueryStmt(qu);
			while (set.next()) {
				pst.setLong(1, endTime);
				pst.setInt(2, set.getInt(1));
				pst.setInt(3, 2);
				pst.setLong(4, set.getLong(2));
				pst.setLong(5, set.getLong(3));
				pst.setLong(6, set.getLong(4));
				pst.setLong(7, set.getLong(5));
				pst.setLong(8, set.getLong(6));
				pst.addBatch();
			}
			AMLog.debug("DataArchiver : Executed Houly - Daily data ");
			pst.executeBatch();
			// Marks the daily roll-up as done through EnterpriseUtil.setSynchDailyReport.
			EnterpriseUtil.setSynchDailyReport(true);
			closeResultSet( set );
			ArrayList ATables = DBUtil.getAllArchiveTableNames();
			for(int k=0;k<ATables.size();k++){
				String tableName = ATables.get(k).toString();
				// One statement per table, closed at the end of each iteration.
				pst1 = AMConnectionPool.getPreparedStatement("insert into "+tableName+" (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values(?,?,?,?,?,?,?,?)"); //No I18N
				String qu1 = "";
	  			if(EnterpriseUtil.isAdminServer()){
	  				// Combines hourly aggregates as smallest min, largest max, summed total and
	  				// summed count, so the average stays TOTAL / TOTALCOUNT; e.g. (2, 8, 30, 6)
	  				// and (1, 5, 12, 4) give (1, 8, 42, 10).
	  				qu1 = "select RESID,ATTRIBUTEID,min("+tableName+".MINVALUE),max("+tableName+".MAXVALUE),sum("+tableName+".TOTAL),sum("+tableName+".TOTALCOUNT) from "+tableName+" where DURATION=1 and ARCHIVEDTIME >="
		            + startTime + " and ARCHIVEDTIME <" + endTime + " and RESID<"+EnterpriseUtil.RANGE+" group by RESID,ATTRIBUTEID";
	  			}
	  			else{
	  				qu1 = "select RESID,ATTRIBUTEID,min("+tableName+".MINVALUE),max("+tableName+".MAXVALUE),sum("+tableName+".TOTAL),sum("+tableName+".TOTALCOUNT) from "+tableName+" where DURATION=1 and ARCHIVEDTIME >="
	  	            + startTime + " and ARCHIVEDTIME <" + endTime + " group by RESID,ATTRIBUTEID";
	  			}

				set = AMConnectionPool.executeQueryStmt(qu1);
				while (set.next()) {
				pst1.setLong(1, endTime);
				pst1.setInt(2, set.getInt(1));
				pst1.setInt(3, 2);
				pst1.setInt(4, set.getInt(2));
				pst1.setLong(5, set.getLong(3));
				pst1.setLong(6, set.getLong(4));
				pst1.setLong(7, set.getLong(5));
				pst1.setLong(8, set.getLong(6));
				pst1.addBatch();
			}
				pst1.executeBatch();
				closeResultSet( set );
				set = null;
				pst1.close();
			}
			} 
			catch (Exception exp) {
				exp.printStackTrace();
			}
			finally{
				closeResultSet( set );
				try{
					pst.close();
					pst1.close();
				}catch( Exception exp ) {
				}
			}
		} 
	}
	
	/**
	 * Clears the weekly flag and queues a MonthlyReportGenerator at the regular monthly date
	 * unless one is already pending.
	 */
	class WeeklyReportGenerator implements Runnable {
		public void run() {
			scheduleForWeeklyReport = false;
			if(!scheduleForMonthlyReport){
				Date d = ArchiverUtil.getMonthlyReportGenerationDate(System.currentTimeMillis());
				Scheduler.getScheduler("Archiving").scheduleTask(new MonthlyReportGenerator(), d);//No I18N
				scheduleForMonthlyReport = true;
			}
		}
	}

	/**
	 * Rolls daily rows (DURATION 2) into monthly rows (DURATION 3) of AM_ManagedObjectHistoryData.
	 */
	class MonthlyReportGenerator implements Runnable {
		public void run() {
			scheduleForMonthlyReport = false;
			long startTime = 0;
			long endTime = 0;
			ResultSet set = null;
			AMConnectionPool.getInstance();
			Date date = new Date(System.currentTimeMillis());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			PreparedStatement pst = null;
			long minTimeInHistoryTable =0;
			long maxTimeInHistoryTable =0;
			Hashtable timeStamps = new Hashtable();
			boolean isArchived = true;
			try {
				pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)"); // No I18N
				String query = "select min(ARCHIVEDTIME),max(ARCHIVEDTIME) from AM_ManagedObjectHistoryData where DURATION=2 group by DURATION";
				String checkQuery = "select max(ARCHIVEDTIME) as lastArchivedTime from AM_ManagedObjectHistoryData where DURATION=3"; 
				set = AMConnectionPool.executeQueryStmt(query);
				if (set.next()) {
					minTimeInHistoryTable = set.getLong(1);
					maxTimeInHistoryTable = set.getLong(2);
				}
				closeResultSet( set );
				set = AMConnectionPool.executeQueryStmt(checkQuery);
				if (set.next()) {
			    	startTime=set.getLong(1);
					endTime = maxTimeInHistoryTable;
				} else {
					startTime=minTimeInHistoryTable;
					endTime = maxTimeInHistoryTable;
				}
					closeResultSet( set );
				set =null;
				String qu = "";
				// With no monthly row yet, the roll-up starts from the earliest daily row; nothing
				// is written unless a later daily row exists.
				if(startTime == 0){
					startTime = minTimeInHistoryTable;
				}
				if(startTime > 0 && endTime > startTime){
					// Normal case: one window from the last monthly row to the newest daily row;
					// otherwise getMonthlyTimeStamp splits the whole range into months and each
					// window is stamped with its own end.
					if(isAlreadyArchived("3")){//No I18N
						ArrayList temp = new ArrayList();
						temp.add(startTime+"");
						temp.add(endTime+"");
						timeStamps.put(1, (ArrayList)temp);
						// cal is moved to 23:00:00.000 on the last day of the month before the
						// current one and used as ARCHIVEDTIME for every row written in the normal
						// case.
						cal.add(Calendar.MONTH, -1);
						cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
						cal.set(Calendar.HOUR_OF_DAY, 23);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
					}else{
						timeStamps = getMonthlyTimeStamp(startTime, endTime);
						isArchived = false;
					}
					// Keys are the Integers 1..n put with autoboxed ints, so get(j) finds each
					// window in order.
					for(int j=1;j<=timeStamps.size();j++){
						try{
							ArrayList temp = (ArrayList)timeStamps.get(j);
							String starttime = (String)temp.get(0);
							String endtime = (String)temp.get(1);
				  			if(starttime != null && endtime != null){
				  				if(EnterpriseUtil.isAdminServer()){
				  					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=2 and ARCHIVEDTIME >="
							            + starttime + " and ARCHIVEDTIME <" + endtime + " and RESID<"+EnterpriseUtil.RANGE+" group by RESID";
				  				}
				  				else{
				  					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=2 and ARCHIVEDTIME >="
							            + starttime + " and ARCHIVEDTIME <" + endtime + " group by RESID";
				  				}

								set = AMConnectionPool.executeQueryStmt(qu);
								while (set.next()) {
									if(isArchived){
										pst.setLong(1, cal.getTimeInMillis());
									}else{
										pst.setLong(1, Long.parseLong(endtime));
									}
									pst.setInt(2, set.getInt(1));
									pst.setInt(3, 3);
									pst.setLong(4, set.getLong(2));
									pst.setLong(5, set.getLong(3));
									pst.setLong(6, set.getLong(4));
									pst.setLong(7, set.getLong(5));
									pst.setLong(8, set.getLong(6));
									pst.addBatch();
								}
						
							AMLog.debug("DataArchiver : Executed Daily - Monthly data ");
							// Each window is executed and closed on its own; a failure is caught
							// inside the loop, so later months still run.
							pst.executeBatch();
							closeResultSet( set );
							set = null;
					  		}
				  		}
				  		catch(Exception e){
				  			e.printStackTrace();
				  		}
					}
				}
				closeResultSet( set );
			} 
			catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					pst.close();
				}catch( Exception e ){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True when any history row of the given duration exists, or when the oldest monitor was
	 * created after 23:00 on the last day of the previous month; false otherwise or on error.
	 */
	private static boolean isAlreadyArchived(String duration){//No I18N
		boolean flag = false;
		ResultSet set = null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		try{
			AMConnectionPool.getInstance();
			// Only whether a row exists matters.
			String query = "select * from AM_ManagedObjectHistoryData where DURATION="+duration; //No I18N
			set=AMConnectionPool.executeQueryStmt(query);
			if(set.next()){
				flag = true;
			}
			closeResultSet( set );
			query ="select min(CREATIONTIME) from AM_ManagedObject";	//No I18N
			set=AMConnectionPool.executeQueryStmt(query);
			// min() returns a single row; a NULL reads as 0 and never exceeds the cutoff.
			while(set.next()){
				// monitors created only after the end of last month count as archived
				if(set.getLong(1) > cal.getTimeInMillis()){
					return true;
				}
			}
			if(flag){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeResultSet( set );
		}
		return false;
	}
	
	/**
	 * Delegates to AMConnectionPool.closeStatement; null is ignored and errors are printed.
	 */
	private static final void closeResultSet(ResultSet set){
		try{
			if(set!=null){
				AMConnectionPool.closeStatement(set);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Splits startTime..endTime into month windows ending at 23:00 on each month's last day, keyed
	 * 1..n. With startTime in month M, window 1 runs from the end of M-1 to the end of M, window 2
	 * from the end of M to the end of M+1, and so on; a window whose end passes endTime is not
	 * added, so a partial last month waits for a later run.
	 */
	private static Hashtable getMonthlyTimeStamp(long startTime,long endTime){
		Hashtable data = new Hashtable();
		boolean firstTime = true;
		int i=0;
		try{
				while(true){		
					i++;
					ArrayList timeStamps = new ArrayList();			
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(startTime));
					if(firstTime){
						// Only the first window steps back a month, so it opens at the end of the
						// month before startTime; later windows open where the previous one
						// closed.
						cal.add(Calendar.MONTH, -1);
						firstTime = false;
					}
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Calendar caln = Calendar.getInstance();
					caln.setTime(cal.getTime());
					// Calendar.add clamps the day, e.g. from the 31st into a 30-day month; setting
					// the day to the actual maximum then moves it to the month's last day, keeping
					// 23:00.
					caln.add(Calendar.MONTH, 1);
					caln.set(Calendar.DATE, caln.getActualMaximum(Calendar.DAY_OF_MONTH));
					startTime = caln.getTimeInMillis();
					// A window ending after endTime stops the split and returns the windows
					// collected so far.
					if(endTime < startTime){
						return data;
					}
					timeStamps.add(String.valueOf(cal.getTimeInMillis()));
					timeStamps.add(String.valueOf(startTime));
					data.put(i, timeStamps);
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Returns, as strings matched against Constants.getTypeId values, the type ids that
	 * archiveCustomTypes skips: those of the NWD resource group, and the types made from the conf
	 * files (AMCREATED='YES') that keep no custom attributes, as only those with custom attributes
	 * get AM_Script_Numeric_Data_<typeid> tables (MonitorsAdder.createMissingTables); the others'
	 * tables are archived by ConfTablesArchival.
	 */
	public ArrayList getNonConfMonitors(){
		AMConnectionPool.getInstance();
		ResultSet rs = null;
       	ArrayList networkDeviceList = new ArrayList();
		try {
				String query = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCEGROUP='NWD'";					
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					networkDeviceList.add(rs.getString("RESOURCETYPEID"));
				}
				rs.close();
				rs = AMConnectionPool.executeQueryStmt("select TYPEID,TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES'");
				while(rs.next()){
					if(!ConfMonitorConstants.monitorWithCustomAttr.contains(rs.getString("TYPENAME"))){
						networkDeviceList.add(rs.getString("TYPEID"));
					}
				}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return networkDeviceList;
	}
}
