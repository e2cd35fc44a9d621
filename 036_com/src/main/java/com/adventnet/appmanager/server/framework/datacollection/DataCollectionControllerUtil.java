/*
 * Static helpers that decide which polls are full collections, keep the managed and unmanaged
 * monitor sets, delete monitors and track maintenance windows. The maintenance checks read the
 * enabled task rows and record the matching window per resource. Through checkMaintenance they
 * open and close AM_MO_DowntimeData rows, whose TYPE column the unmanage and manage paths also
 * write. Unmanage and manage queue AM_UnManagedNodes changes for a monitor, its child monitors and
 * its EUM parent on one Statement, then rebuild the node caches held in DBUtil.
 * updateMaintenanceTable swaps in the mapped-resource list under the islocked flag, and the
 * maintenance checks wait on that flag before reading the list.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public  class DataCollectionControllerUtil {

	/**
	 * Per-resource call counter for isFullDataCollection, keyed by resource id string; each value
	 * is the count that the next call tests against polling.
	 */
	private static Hashtable dcCount		= new Hashtable();
	/**
	 * Interval in calls between full collections. It stays 1 unless the static block reads a
	 * non-zero POLLING_COUNT or setPolling changes it.
	 */
	private static int polling				= 1;
	/**
	 * Distinct resource ids mapped to any maintenance task, replaced whole by
	 * updateMaintenanceTable. The checks in this class only test it for emptiness, as a fast exit.
	 * Because the field is volatile, reader threads see the swapped-in list.
	 */
	private static volatile ArrayList maintenanceTable=new ArrayList();
	/**
	 * Resource id to the window found by the latest positive underMaintenance call, as a Hashtable
	 * with StartTime and EndTime (Long) and TaskName; read by getMaintenanceMessage and
	 * getMaintenanceEndTime.
	 */
	private static Hashtable messageTable=new Hashtable();
	/**
	 * True while updateMaintenanceTable reloads the list; the maintenance checks sleep in 200 ms
	 * steps until it is cleared.
	 */
	private static volatile boolean islocked=false;
	/**
	 * In-memory copy of the availability.up.under.maintenance global setting, reloaded on each
	 * underMaintenance call. When true, a monitor inside a window gets a threshold applied with
	 * value 1.
	 */
	private static boolean availabilityUnderMaintenance=false;
	/**
	 * In-memory copy of health.clear.under.maintenance; when true, the health alert of a monitor
	 * inside a window is cleared.
	 */
	private static boolean healthUnderMaintenance=false;
		private static String amHome=System.getProperty("webnms.rootdir");
		/**
		 * Resolves to <webnms.rootdir>/../conf/AMServer.properties, built from the system property
		 * when the class loads.
		 */
		private static String confFilePath=amHome+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
		public static Properties props=null;
	/**
	 * Holds the same window entries as messageTable, but keeps them until checkMaintenance runs
	 * with false and removes them. This lets a monitor that has left its window still get its TYPE
	 * 3 downtime row closed on a later check.
	 */
	public static Hashtable resunderMaintenance=new Hashtable();
	static {
	
		// Runs once when the class loads: it reads the poll count first, then seeds the DBUtil
		// managed and unmanaged caches.
		AMConnectionPool pool = AMConnectionPool.getInstance();

		try {
			ResultSet rs = pool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'");
			if(rs.next()){
				// A stored "0" keeps the default of 1; a polling of zero would make the modulo in
				// isFullDataCollection throw ArithmeticException. A non-numeric value throws in
				// parseInt before the assignment, so polling also stays 1 then.
				if(!rs.getString(1).trim().equals("0"))
					polling	= Integer.parseInt(rs.getString(1));
			}
			pool.closeStatement(rs);
		} catch (Exception exc) {
			AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
			exc.printStackTrace();
		}

		try {
			// The no-argument getUnManagedNodes passes isInsert false, so loading the caches at
			// class load never inserts downtime rows.
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		} catch (Exception exc1) {
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc1.printStackTrace();
		}
	}
	

	/**
	 * Rebuilds both DBUtil node caches from the current AM_UnManagedNodes rows. Both getters catch
	 * query errors and return what they have read, so on a database error the caches may end up
	 * partial or empty rather than unchanged.
	 */
	public static void setMan_UnMan() {
	
		try {
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		} catch (Exception exc1) {
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc1.printStackTrace();
		}
	}

	/**
	 * Counts calls per resource and returns true on every polling-th call. With polling 3, the
	 * first call stores 1, tests 1%3 (false) and stores 2, so the calls return false, false, true,
	 * false, false, true. With polling 1, the first call returns true at once without advancing
	 * the counter, and every later call also returns true.
	 */
	public static boolean isFullDataCollection(String resid) {

		if (dcCount.containsKey(resid) == false) {
			dcCount.put(resid, new Integer(1));

			if (polling == 1)
				return true;
		}	//END of if(dcCount.containsKey(resid)==false)

		// For a new id with polling above 1, control falls through to here and reads the 1 just
		// stored.
		int resid_value = ((Integer) dcCount.get(resid)).intValue();

		boolean to_return = false;
		if (resid_value%polling == 0)
			to_return = true;

		resid_value++;
		dcCount.put(resid, new Integer(resid_value));

		return to_return;
	}

	/**
	 * The manage and unmanage loops below use this to skip ids that are already in the requested
	 * state.
	 */
	public static boolean isUnManaged(String resId) {
		return DBUtil.isUnManaged(resId);
	}

	/**
	 * Without a request, no MSP resource filtering is applied.
	 */
	public static HashMap getManagedNodes() {
		return getManagedNodes(null);
	}

	/**
	 * Returns resource id to display name for monitors of the configured resource types, excluding
	 * type HAI, that have no AM_UnManagedNodes row. The name is the display name, or the resource
	 * name when that is null. The left join combined with the null resid test keeps unmanaged
	 * monitors out. Given a request on the MSP edition, the result is limited to the ids that
	 * EnterpriseUtil allows for it. Query errors are printed, and whatever was read so far is
	 * returned.
	 */
	public static HashMap getManagedNodes(HttpServletRequest request) {

		HashMap managed = new HashMap();

		String resFilterCondn = "";
		if (request != null && EnterpriseUtil.isIt360MSPEdition()) {
			Vector resVector = EnterpriseUtil.filterResourceIds(request);
			resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		}

		// The ORDER BY sorts by resource type, but that order is lost once the rows are put into
		// the HashMap.
		String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE from AM_ManagedObject left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid where type in "
			+ Constants.resourceTypes
			+ " and AM_ManagedResourceType.RESOURCETYPE!='HAI' and  AM_UnManagedNodes.resid is null "+ resFilterCondn+" order by AM_ManagedResourceType.RESOURCETYPE";

		try {
			AMConnectionPool pool = AMConnectionPool.getInstance();
			ResultSet rs = pool.executeQueryStmt(query);
			while (rs.next()) {
				managed.put(rs.getString(1), rs.getString(2));
			}
			pool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return managed;
	}

	public static HashMap getUnManagedNodes() {
		return getUnManagedNodes( null, false);
	}

	/**
	 * The request overload passes isInsert true, so listing also opens any missing unmanaged
	 * downtime rows.
	 */
	public static HashMap getUnManagedNodes( HttpServletRequest request) {
		return getUnManagedNodes(request, true);

	}
	/**
	 * Returns unmanaged monitors as resource id to display name. When isInsert is true, it also
	 * inserts a TYPE 2 downtime row (UPTIME 0, at the current time) through
	 * insertAM_MO_DowntimeData for each listed monitor that has no open TYPE 2 row. After such a
	 * call, every listed monitor has an open TYPE 2 row.
	 */
	public static HashMap getUnManagedNodes(HttpServletRequest request , boolean isInsert){

		HashMap unmanaged = new HashMap();

		String resFilterCondn = "";
		if (request != null && EnterpriseUtil.isIt360MSPEdition()) {
			Vector resVector = EnterpriseUtil.filterResourceIds(request);
			resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		}

		// APM-Insight-Application is accepted alongside the configured types. Because the IN list
		// is checked against every AM_ManagedResourceType row, such a monitor matches many rows,
		// and DISTINCT collapses them.
		String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedObject.TYPE as RESOURCETYPE from AM_ManagedObject,AM_ManagedResourceType,AM_UnManagedNodes where  AM_ManagedObject.type in ( AM_ManagedResourceType.RESOURCETYPE, 'APM-Insight-Application') and AM_UnManagedNodes.resid=AM_ManagedObject.resourceid "+ resFilterCondn+" order by AM_ManagedObject.TYPE";
		try {

			ArrayList unmanagedList = null;
			unmanagedList = DBUtil.getRows(query);
			for (int i = 0; i < unmanagedList.size(); i++) {
				ArrayList eachROW = (ArrayList) unmanagedList.get(i);
				unmanaged.put((String) eachROW.get(0), (String) eachROW.get(1));


				ResultSet selQry = null;
				// An error on one row is printed and the loop continues with the next row; the
				// finally block closes that row's result set either way.
				try {
					AMConnectionPool.getInstance();

					selQry = AMConnectionPool.executeQueryStmt( "select DOWNTIME from AM_MO_DowntimeData where RESID = " + (String) eachROW.get(0) + " and UPTIME = 0 and TYPE = 2");

					if (selQry.next()) {
						AMLog.debug( "Already Inserted in AM_MO_DowntimeData for RESID=" + (String) eachROW.get(0));

					}else{
						if(isInsert)
							insertAM_MO_DowntimeData((String) eachROW.get(0), System.currentTimeMillis());
					}

				} catch (Exception exx) {
					exx.printStackTrace();
				}finally{
					if(selQry!=null){
						AMConnectionPool.closeStatement(selQry);
					}
				}

			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return unmanaged;

	}

	public static ArrayList getDowntimeList(){
		return getDowntimeList("");

	}
	
	/**
	 * Lists maintenance tasks whose name contains searchQ, with columns TASKID, TASKNAME, TYPE
	 * (Only Once, Weekly or Daily), STATUS (Enabled when STATUS is '1', else Disabled) and
	 * formatted STARTTIME and ENDTIME. Each kind of task is read from its own table, and the three
	 * selects are combined with UNION. The SQL Server form builds dates from DATEPART and
	 * DATENAME; the other form uses DATE_FORMAT and TIME_FORMAT and sorts by TASKID.
	 */
	public static ArrayList getDowntimeList(String searchQ) {
		String checkquery = "";
		// escape the search text before it is placed in the SQL literals
		if (searchQ != null) {
			// Backslashes are doubled only outside SQL Server, where a backslash in a string
			// literal is not an escape. Single quotes are doubled for every database, so a'b\c
			// becomes a''b\\c on MySQL and a''b\c on SQL Server. A null searchQ skips both
			// replacements.
			if (!DBQueryUtil.getDBType().equals("mssql")) {
				searchQ = searchQ.replace("\\", "\\\\");
			}
			searchQ = searchQ.replace("'", "''");
		}
		if (DBQueryUtil.getDBType().equals("mssql")) {
			checkquery = "(SELECT AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+cast(DATENAME (dw,ENDTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME  FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE	 AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and TASKNAME like '%"+searchQ+"%' )  union (select AM_MAINTENANCECONFIG.TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like '%"+searchQ+"%' ) union (select AM_MAINTENANCECONFIG.TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like '%"+searchQ+"%')";
			// Outside the admin server, only tasks whose TASKID is above EnterpriseUtil.RANGE are
			// listed; the same filter is added to all three unioned selects.
			if(!EnterpriseUtil.isAdminServer()){
				checkquery =" (SELECT AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+cast(DATENAME (dw,ENDTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME  FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE	 AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+"  and TASKNAME like '%"+searchQ+"%') union (select AM_MAINTENANCECONFIG.TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+"  and TASKNAME like '%"+searchQ+"%') union (select AM_MAINTENANCECONFIG.TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+"  and TASKNAME like '%"+searchQ+"%')";
			}
		} else {
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%D %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%D %M %Y, %W %H:%i') as ENDTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like '%"+searchQ+"%') union (select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like '%"+searchQ+"%') union (select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like '%"+searchQ+"%') order by TASKID";
			// Same RANGE filter for the non-SQL-Server form.
			if(!EnterpriseUtil.isAdminServer()){
				checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%D %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%D %M %Y, %W %H:%i') as ENDTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+" and TASKNAME like '%"+searchQ+"%' ) union (select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+" and TASKNAME like '%"+searchQ+"%') union (select AM_MAINTENANCECONFIG.TASKID as TASKID, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and AM_MAINTENANCECONFIG.TASKID > "+EnterpriseUtil.RANGE+" and TASKNAME like '%"+searchQ+"%') order by TASKID";
			}
		}
		DataCollectionDBUtil DCD = new DataCollectionDBUtil();
		ArrayList list = (ArrayList) DCD.getPropertiesList(checkquery);
		return list;
	}


	/**
	 * Checks whether toadd more monitors still fit the edition's limit. It returns true when
	 * either count is -1, or when current plus toadd is at most the permitted number. Example:
	 * permitted 50 and current 48 gives true for toadd 2 (50 <= 50) and false for toadd 3. Any
	 * exception also gives true.
	 */
	public static boolean isallowed(int toadd) {

		try {
			if ((Constants.getNoofMonitors_withoutnatives() == -1) || (FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1) || ((Constants.getNoofMonitors_withoutnatives() + toadd) <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()))
				return true;
			else
				return false;
		} catch (Exception exc) {
			return true;
		}
	}
	/**
	 * True while at least one more monitor fits: permitted 50 gives true at current 49 and false
	 * at current 50. Either count being -1, or any exception, also gives true.
	 */
	public static boolean isallowed() {

		try {
			if ((Constants.getNoofMonitors_withoutnatives() == -1) || (FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1) || (FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives()) )
				return true;
			else
				return false;
		} catch (Exception exc) {
			return true;
		}
	}

	/**
	 * Same rule for SAP monitors, using their own current and permitted counts. Here an exception
	 * is printed before the method falls through to true.
	 */
	public static boolean isSAPAllowed(){
		
		try{
			FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
			if(Constants.getNoOfSAPMonitors() == -1 || fed.getNumberOfSAPMonitorsPermitted() > Constants.getNoOfSAPMonitors()|| fed.getNumberOfSAPMonitorsPermitted() == -1)
				return true;
			else 
				return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Builds an SQL IN clause from the vector's values, appended unquoted in their string form.
	 * Example: column ID with [5, 7] gives "ID in (5,7)".
	 */
	public static String getCondition(String column, Vector v){

		StringBuffer sb = new StringBuffer(column + " in (");
		for(int i= 0; i<v.size(); i++){
			if((i+1) == v.size()){
				sb.append(v.get(i) + ")");
			}else{
				sb.append(v.get(i) + ",");
			}
		}
		return sb.toString();
	}
	/**
	 * Looks the type name up in the fixed table map first. If it is not there, it falls back to
	 * "AM_ARGS_" plus the type id from Constants, for example type id 42 gives AM_ARGS_42. It
	 * returns null when neither yields a name.
	 */
	public static  String getAuthenticationTableName(String typeName){

		Hashtable h1 = getAuthenticationTables();

		String         tableName = (String)h1.get(typeName);

		if (tableName == null || tableName.length() == 0) {

			String   typeId       = Constants.getTypeId(typeName);

			if (typeId != null && typeId.length() > 0) {
				tableName = "AM_ARGS_" + typeId;
			}
		}

		return tableName;
	}//END of method

	/**
	 * Fixed type-name to table map, built anew on each call. Server, database, .Net and
	 * WLS-Cluster types map to AM_RESOURCECONFIG; operating-system, snmp-node and Node types map
	 * to HostDetails. Keys are matched exactly, including case and spaces.
	 */
	private static Hashtable getAuthenticationTables (){

		Hashtable to_return = new Hashtable();

		to_return.put("JDK1.5",				   "AM_RESOURCECONFIG");
		to_return.put("WebSphere-server",		"AM_RESOURCECONFIG");
		to_return.put("WEBLOGIC-server",		 "AM_RESOURCECONFIG");
		to_return.put("Tomcat-server",		   "AM_RESOURCECONFIG");
		to_return.put("JBOSS-server",			"AM_RESOURCECONFIG");
		to_return.put("MSSQL-DB-server",		 "AM_RESOURCECONFIG");
		to_return.put("SYBASE-DB-server",		"AM_RESOURCECONFIG");
		to_return.put("MYSQL-DB-server",		 "AM_RESOURCECONFIG");
		to_return.put("ORACLE-DB-server",		"AM_RESOURCECONFIG");
		to_return.put("DB2-server",			  "AM_RESOURCECONFIG");
		to_return.put("WindowsNT",			   "HostDetails" );
		to_return.put("SUN",					 "HostDetails" );
		to_return.put("AIX",					 "HostDetails" );
		to_return.put("FreeBSD",				 "HostDetails" );
		to_return.put("Linux",				   "HostDetails" );
		to_return.put("Mac OS",				  "HostDetails" );
		to_return.put("Windows 2000",			"HostDetails" );
		to_return.put("Windows 2003",			"HostDetails" );
    	to_return.put("Windows 2008",			"HostDetails" );
		to_return.put("Windows XP",			  "HostDetails" );
		to_return.put("Windows Vista",		   "HostDetails" );
		to_return.put("Windows 7",			   "HostDetails" );  //no i18n
		to_return.put("Windows95",			   "HostDetails" );
		to_return.put("Windows",			     "HostDetails" );
		to_return.put("WindowsNT_Server",		"HostDetails" );
		to_return.put("SUN PC",			      "HostDetails" );
		to_return.put("Sun Solaris",			 "HostDetails" );
		to_return.put("HP-UX",				   "HostDetails" );
		to_return.put(".Net",					"AM_RESOURCECONFIG");
		to_return.put("WLS-Cluster",			 "AM_RESOURCECONFIG");
		to_return.put("snmp-node",			   "HostDetails");
		to_return.put("Node",			   "HostDetails");
		return to_return;
	}//END of method

	/**
	 * Deletes the given monitors, alerts included, through deleteMO. "000" is passed as
	 * resourceid, so the statements keyed on the single resourceid target that value, while every
	 * vector-based delete covers the ids passed in.
	 */
	public static boolean deleteChild(String... resourceid)
	{
		Vector childid = new Vector();
		for(int i=0;i<resourceid.length;i++){
			childid.add(resourceid[i]);		
		}
		return deleteMO("000",childid ,true);
		
	}
	/**
	 * Removes monitors and everything tied to them, using one Statement and three batch flushes.
	 * The statements keyed on resourceid cover one monitor; those built with getCondition cover
	 * every id in v. It returns false if any guarded step throws, and returns early with false if
	 * no Statement can be created. The dependent-monitor and action-status steps only print their
	 * errors. The node caches are rebuilt at the end in all cases after the Statement exists.
	 */
	public static boolean deleteMO(String resourceid,Vector v, boolean deletealerts){

		AMConnectionPool pool = AMConnectionPool.getInstance();
		
		Statement s = null;
		boolean deleted = true;
		try{			
			
			// If no connection or statement can be obtained, the method returns false before
			// anything is queued or deleted.
			s = AMConnectionPool.getConnection().createStatement();
			// Deletes the unmanaged marker and, below, the custom-field rows of the single
			// resourceid.
			s.addBatch("delete from AM_UnManagedNodes where resid="+resourceid);
			
		}catch(Exception e){
			
			return false;
		}
		
		try {
			s.addBatch("delete from AM_MYFIELDS_SYSTEMDATA WHERE RESOURCEID=" + resourceid);
			s.addBatch("delete from AM_MYFIELDS_USERDATA WHERE RESOURCEID=" + resourceid);
			s.addBatch("delete from AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID=" + resourceid);
			s.addBatch("delete from AM_MYFIELDS_LABELDATA WHERE RESOURCEID=" + resourceid);     
		 } catch (Exception ex) {
			ex.printStackTrace();
			deleted=false;
		 }
		 
		// With deletealerts true, the Alert and Event deletes and everything queued above run in
		// this first flush. With false, the queued statements wait and run with the threshold and
		// RCA batch further down.
		if(deletealerts){
			try{
				s.addBatch("delete from Alert where " + getCondition("SOURCE", v));
				s.addBatch("delete from Event where " + getCondition("SOURCE", v));
				s.executeBatch();
				s.clearBatch();
				// Must run before the AM_ManagedObject rows are deleted, because deleteFromCache
				// joins on AM_ManagedObject to find each resource's attribute ids.
				deleteFromCache(v);
				// For each parent that lists resourceid as a child (other than itself), applyRCA
				// is called with that parent and its mapper attribute at the current time. On the
				// admin server, this only happens for ids below EnterpriseUtil.RANGE;
				// Integer.parseInt throws for a non-numeric id, which sets deleted to false.
				if (!EnterpriseUtil.isAdminServer() || (EnterpriseUtil.isAdminServer() && (Integer.parseInt(resourceid) < EnterpriseUtil.RANGE))) {
					String parentsquery = "select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resourceid+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resourceid+"";
					ArrayList rcaMapperDet = (ArrayList)DBUtil.getRows(parentsquery);
					for(int i=0;i<rcaMapperDet.size();i++){
						ArrayList ids = (ArrayList)rcaMapperDet.get(i);
						AMRCAnalyser an = new AMRCAnalyser();
						an.applyRCA(Integer.parseInt((String)ids.get(0)),Integer.parseInt((String)ids.get(1)),System.currentTimeMillis(),true,false,2);
					}
				}
				// Closes tickets for every id in v through ExecuteSDPTicketAction, using the
				// localized monitor-deleted message; a failure here also marks deleted false.
				ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList(v), FormatUtil.getString("am.webclient.action.ticket.closed.msg", new String[]{FormatUtil.getString("am.webclient.fault.mondelete.txt")}), true);
				
			}catch(Exception e){
				deleted = false;
				e.printStackTrace();
			}
		}
		try{
			
			s.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where " + getCondition("ID",v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		// Threshold configuration is dropped from the in-memory cache for each id, whether or not
		// the batch later succeeds.
		for (Object resourceId : v) {
			AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
		}
		try{
			
			s.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where " + getCondition("ID",v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_RCAMAPPER  where " + getCondition("PARENTRESOURCEID", v) + " or " + getCondition("CHILDRESOURCEID", v));
		}catch(Exception e){
			
			deleted=false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_RCARULESMAPPER  where " + getCondition("RESOURCEID",v));
		}catch(Exception e){
			deleted=false;
			e.printStackTrace();
		}
		try{
			// First flush in every case: threshold, action and RCA mapper deletes, plus the early
			// per-resource deletes when deletealerts was false.
			s.executeBatch();
			s.clearBatch();
		}catch(Exception e){
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			// Second group: data-collection info, the managed objects themselves, collected data,
			// downtime, parent-child links and related rows, all flushed together at the end.
			s.addBatch("delete from  AM_ManagedObjectDataCollectionInfo  where " + getCondition("RESOURCEID",v));
		}catch(Exception e){
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_ManagedObject  where " + getCondition("RESOURCEID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_ManagedObjectData  where " + getCondition("RESID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_ManagedObjectHistoryData  where " + getCondition("RESID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_MinMaxAvgData  where " + getCondition("RESID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_MO_DowntimeData  where " + getCondition("RESID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			// Parent-child rows are removed from both sides, as parent and as child, by two
			// separate statements.
			s.addBatch("delete from AM_PARENTCHILDMAPPER  where " + getCondition("PARENTID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_PARENTCHILDMAPPER  where " + getCondition("CHILDID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try{
			
			s.addBatch("delete from AM_NETWORKINTERFACE where " + getCondition("RESID", v));
		}catch(Exception e){
			
			deleted = false;
			e.printStackTrace();
		}
		try {
			
			// AM_MONITOR_ERRORS and AM_DEPENDENTMONITOR below are keyed on the single resourceid,
			// not on v.
			s.addBatch("delete from AM_MONITOR_ERRORS where RESOURCEID=" + resourceid);
			s.addBatch("delete from AM_AssociatedExtDevices where " + getCondition("RESID", v));
		} catch (Exception exc)  {
			deleted = false;
			exc.printStackTrace();
		}

		try {
			s.addBatch("delete from AM_DEPENDENTMONITOR where CHILDID=" + resourceid);
			// DependentDeviceUtil is told about the deletion right away, before the batch runs; a
			// failure here is printed but does not change the return value.
			DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(resourceid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			
			s.addBatch("delete from AM_ATTRIBUTEACTIONSTATUS where " + getCondition("RESOURCEID", v));
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		
		try{
			
			// Final flush; the finally block closes the Statement whether the flush succeeds or
			// not, and ignores errors from close.
			s.executeBatch();
		}catch(SQLException e){
			deleted = false;
			e.printStackTrace();
		}finally{
			if(s != null){
				try{
					
					s.close();
				}catch(SQLException e){
					
				}
			}
		}

		try {
			// The caches are rebuilt even when some deletes failed, so they reflect whatever rows
			// remain.
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		} catch (Exception exc1) {
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED NODES");
			exc1.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Removes the resource_attribute keys of each id from AMCacheHandler.events, one query per id.
	 * The attribute ids come from AM_ATTRIBUTES rows for the resource's type, for example resource
	 * 10 with attributes 700 and 701 drops 10_700 and 10_701. An error for one id is printed and
	 * the next id is processed.
	 */
	private static void deleteFromCache(Vector<String> v) {
		AMLog.debug("Modified HashMap before Deletion----->" + AMCacheHandler.events.size());
		for (String resourceId : v) {
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES WHERE AM_ManagedObject.RESOURCEID=" + resourceId + " AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
				while (rs.next()) {
					AMCacheHandler.events.remove(rs.getString("RESOURCEID") + "_" + rs.getString("ATTRIBUTEID"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
	}
	/**
	 * The value set here lasts only until the next underMaintenance call reloads it from
	 * AM_GLOBALCONFIG.
	 */
	public static void changeAvailabilityUpUnderMaintenance(boolean b) {
		availabilityUnderMaintenance=b;

	}
	public static boolean getAvailabilityUnderMaintenance() {
		return availabilityUnderMaintenance;
	}

	public static boolean getHealthUnderMaintenance() {
		return healthUnderMaintenance;
	}

	/**
	 * Like the availability flag, this is overwritten from AM_GLOBALCONFIG on the next
	 * underMaintenance call.
	 */
	public static void changeHealthClearUnderMaintenance(boolean b) {
		healthUnderMaintenance=b;

	}

	/**
	 * Passes attribute 0 and time 0. Unless the resource is a Process or Service child, the
	 * attribute stays 0, so no threshold is applied at the end.
	 */
	public static boolean underMaintenance(int resid) {
		return underMaintenance(resid+"", 0, 0);
	}

	/**
	 * Returns the text "true" if any direct child of the given parent, limited to the configured
	 * resource types, is under maintenance, and "false" otherwise or on error. It stops at the
	 * first match. Each child check runs the full underMaintenance, including its downtime writes
	 * and alert handling.
	 */
	public static String getMGUnderMaintenance(String haid){
		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet rs1Mian = null;
		String rs1Query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='"+haid+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in "+ Constants.resourceTypes ;
		String maintenanceStr="false";
		try {	
			rs1Mian = pool.executeQueryStmt( rs1Query );	
			while(rs1Mian.next()){
				boolean mainResult = underMaintenance(rs1Mian.getString("CHILDID"));
				if(mainResult){
					maintenanceStr = "true";
					break;
		   		}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			pool.closeStatement(rs1Mian);
		}
		return maintenanceStr;
	}

	public static boolean underMaintenance(int resid,int attributeid, long collectiontime) {
		return underMaintenance(resid+"", attributeid, collectiontime);
	}

	/**
	 * Reads the flag from AM_GLOBALCONFIG. If several rows match, the last one read wins; with no
	 * row, the flag keeps its current value. On error the flag is left unchanged.
	 */
	public static void updateAvailabilityStatusUnderMaintenance() {
		ResultSet rs=null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		try {
			rs=pool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'");
			while(rs.next()){
				availabilityUnderMaintenance=rs.getBoolean("VALUE");
			}
			pool.closeStatement(rs);
		}catch(Exception e){
			rs=null;
			e.printStackTrace();
		}

	}
	/**
	 * Same rule as the availability flag, for health.clear.under.maintenance.
	 */
	public static void updateHealthUnderMaintenance() {
		ResultSet rs=null;

		AMConnectionPool pool = AMConnectionPool.getInstance();
		try {
			rs=pool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='health.clear.under.maintenance'");
			while(rs.next()){
				healthUnderMaintenance=rs.getBoolean("VALUE");
			}
			pool.closeStatement(rs);
		}catch(Exception e){
			rs=null;
			e.printStackTrace();
		}

	}

	public static boolean underMaintenance(String resourceid) {
		return underMaintenance(resourceid, 0, 0);
	}

	/**
	 * Decides whether a monitor is inside an enabled maintenance window now, and keeps the
	 * downtime rows and alert state in step with that. First it collects ids whose tasks also
	 * apply, such as parent groups. Then it walks the enabled tasks mapped to the monitor or those
	 * ids, and stops at the first daily, weekly or one-time window that contains the current time.
	 * A match records the window and opens a TYPE 3 downtime row. No match closes any leftover
	 * TYPE 3 row.
	 */
	public static boolean underMaintenance(String resourceid,int attributeid, long collectiontime) {
		 //while locked , wait .
		while (islocked){
			try{
				Thread.sleep(200);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// An empty list means updateMaintenanceTable found no resource mapped to any task, so no
		// query is run and the answer is false.
		try{
			if (maintenanceTable.isEmpty())
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		boolean undermaintenance = false;
		ResultSet rs = null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		String attributeid_health = null;
		try {
			long creationtime = 0;
			// Only attributes with TYPE 2, or attribute id 731, of the resource's type produce
			// rows; the loop keeps the last row's CREATIONTIME and ATTRIBUTEID. The left join
			// yields one row per parent mapping, so a monitor with two parents gives two sets of
			// rows.
			String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID="+resourceid+" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
			Vector gruoparray = new Vector();
			rs = (ResultSet) pool.executeQueryStmt(querysubgroup);
			while (rs.next()) {
				creationtime = rs.getLong("CREATIONTIME");
				attributeid_health = rs.getString("ATTRIBUTEID");
				// A parent id that is neither null nor the text "null" widens the task lookup.
				// Process and Service monitors add their own id and set attributeid: 731 when the
				// row is that attribute, otherwise one below the row's attribute id. Other types
				// add the parent id, so a task on the parent covers this monitor.
				if(rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null")){
					if(rs.getString("RESOURCETYPE").equals("Process") || rs.getString("RESOURCETYPE").equals("Service")){
						gruoparray.addElement(rs.getString("RESOURCEID"));
						if(rs.getString("ATTRIBUTEID").equals("731"))
							attributeid = Integer.parseInt(rs.getString("ATTRIBUTEID"));
						else
							attributeid=Integer.parseInt(attributeid_health)-1;
					}else
					gruoparray.addElement(rs.getString("PARENTID"));
				}
				// An attributeid of 2200 is replaced by one below the last-read attribute id; this
				// is checked on every row, and after the first replacement it no longer matches.
				if(attributeid == 2200){
					attributeid=Integer.parseInt(attributeid_health)-1;
					AMLog.debug("under maintenance for resid : "+resourceid+"attributeid "+attributeid);
				}
			}
			pool.closeStatement(rs);
			String groupidstring="";
			// Example: parent ids 10 and 20 add "or AM_TASKIDRESOURCEIDMAPPER.RESOURCEID in
			// (10,20)" to the task query.
			if(!gruoparray.isEmpty()){
				groupidstring = "or "+getCondition("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID", gruoparray);
			}
			Calendar calendar = Calendar.getInstance();
			// Only enabled tasks (STATUS 1) are read. The outer joins put each task's daily,
			// weekly and custom columns side by side, and the row's TYPE decides which set is
			// used.
			String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE, AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			rs = (ResultSet) pool.executeQueryStmt(query);
			while (rs.next()) {
				// The first matching task ends the loop through break, so only one window is
				// recorded per call; tasks are visited in TASKID order.
				if (rs.getInt("TYPE") == 1){ 	//daily Maintenance
					try{
						@SuppressWarnings("unchecked")
						Hashtable h = new Hashtable();
						// A daily task counts only after its effect-from time; calendar1 starts as
						// today at the task's start time.
						if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime()<calendar.getTimeInMillis()) {
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							Time starttime = rs.getTime("DAILY_STARTTIME");
							Time endtime = rs.getTime("DAILY_ENDTIME");
							calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(),0);
							// Overnight window, where the start hour is above the end hour.
							// Example: 22:00 to 02:00. At 23:30 the end hour 2 is below 23, so the
							// window is today 22:00 to tomorrow 02:00 and contains now. At 01:00
							// the end has not passed, so the window is yesterday 22:00 to today
							// 02:00, which also contains now.
							if (starttime.getHours() > endtime.getHours()) {
								if ((endtime.getHours() < calendar.get(Calendar.HOUR_OF_DAY)) || ((endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY)) && (endtime.getMinutes() < calendar.get(Calendar.MINUTE)))) {
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
								} else {
									calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
								}
							} else if (starttime.getHours() == endtime.getHours()) {
								if (starttime.getMinutes() > endtime.getMinutes()) {
									if (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || ((starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY)) && (starttime.getMinutes() > calendar.get(Calendar.MINUTE)))) {
										calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
									} else {
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
									}
								} else {
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
								}
							} else {
								// Start hour below end hour, for example 09:00 to 17:00: both ends
								// fall on today.
								calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
							}
							// Both bounds are inclusive, and the seconds of both window ends are
							// set to zero.
							if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis()
									&& calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
								undermaintenance = true;
								AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTimeInMillis());
								try {
									String temp = "";
									// Any earlier entry for the monitor is replaced by this
									// window.
									if (messageTable.containsKey(resourceid)) {
										messageTable.remove(resourceid);
									}
									// The recorded StartTime is the latest of the window start,
									// the monitor's creation time and the effect-from time.
									// Example: window start 22:00, effect-from yesterday, created
									// 22:15 gives StartTime 22:15.
									if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime()<calendar1.getTimeInMillis()) {
										if( creationtime < calendar1.getTimeInMillis()) {
											h.put("StartTime", new Long(calendar1.getTimeInMillis()));
										} else {
											h.put("StartTime", creationtime);
										}
									} else 	{
										if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime){
											h.put("StartTime", creationtime);
										} else {
											h.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
										}
									}
									h.put("EndTime", new Long(calendar2.getTimeInMillis()));
									h.put("TaskName", rs.getString("TASKNAME"));
									messageTable.put(resourceid, h);
									resunderMaintenance.put(resourceid, h);
									// With true, checkMaintenance splits an open TYPE 1 or TYPE 2
									// row at StartTime, or opens a TYPE 3 row. It does nothing if
									// a TYPE 3 row is already open.
									checkMaintenance(resourceid, messageTable, undermaintenance);
								}catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
						
					}
				} else if (rs.getInt("TYPE") == 2) { 	//Weekly maintenance
					try{
						@SuppressWarnings("unchecked")
						Hashtable h = new Hashtable();
						// The numbers match Calendar.SUNDAY (1) to Calendar.SATURDAY (7). An
						// unknown day name gives a null lookup, parseInt throws, and the task is
						// skipped through the catch below.
						h.put("Sunday", "1");
						h.put("Monday", "2");
						h.put("Tuesday", "3");
						h.put("Wednesday", "4");
						h.put("Thursday", "5");
						h.put("Friday", "6");
						h.put("Saturday", "7");
						Calendar calendar1 = Calendar.getInstance();
						Calendar calendar2 = Calendar.getInstance();
						Calendar calendar3 = Calendar.getInstance();
						Calendar calendar4 = Calendar.getInstance();
						Time starttime = rs.getTime("WEEKLY_STARTTIME");
						Time endtime = rs.getTime("WEEKLY_ENDTIME");
						String startday = rs.getString("WEEKLY_STARTDAY");
						String endday = rs.getString("WEEKLY_ENDDAY");
						int startday_int = Integer.parseInt((String) h.get(startday));
						int endday_int = Integer.parseInt((String) h.get(endday));

						// Setting DAY_OF_WEEK moves the date within the current calendar week,
						// whose first day follows the default locale.
						calendar1.set(Calendar.DAY_OF_WEEK, startday_int); // setting the day of the week for the starttime value
						calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
						calendar1.set(Calendar.MINUTE, starttime.getMinutes());
						calendar1.set(Calendar.SECOND, starttime.getSeconds());

						calendar2.set(Calendar.DAY_OF_WEEK, endday_int); // setting day of the week for the endtime value
						calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
						calendar2.set(Calendar.MINUTE, endtime.getMinutes());
						calendar2.set(Calendar.SECOND, endtime.getSeconds());
						// A window that wraps past the week boundary has its end moved one week
						// later, so that the end always follows the start.
						if(calendar1.getTimeInMillis()>calendar2.getTimeInMillis()){
							calendar2.add(Calendar.DATE, 7);
						}
						// calendar3 and calendar4 are the same window one week earlier, to catch a
						// window that began last week and is still running. Example with a
						// Sunday-first week: Saturday 22:00 to Monday 06:00, checked on Sunday at
						// 03:00. This week's window runs from Saturday 22:00 to next Monday, which
						// misses. Last week's window runs from Saturday 22:00 to this Monday
						// 06:00, which matches, and thisweek becomes false.
						calendar3 = (Calendar) calendar1.clone();
						calendar4 = (Calendar) calendar2.clone();
						calendar3.add(Calendar.DATE, -7);
						calendar4.add(Calendar.DATE, -7);
						boolean thisweek = true;
						if(calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
						} else if(calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTimeInMillis());
							thisweek =false;
						}
						if (undermaintenance) {
							try {
								Hashtable h1 = new Hashtable();
								if (messageTable.containsKey(resourceid)) {
									messageTable.remove(resourceid);
								}
								// StartTime is the later of the matched window's start and the
								// creation time; EndTime is the end of the same matched window.
								if(thisweek) {
									if( calendar1.getTimeInMillis() < creationtime) {
										h1.put("StartTime", creationtime);
									} else {
										h1.put("StartTime", new Long(calendar1.getTimeInMillis()));
									}
									h1.put("EndTime", new Long(calendar2.getTimeInMillis()));
								} else {
									if( calendar3.getTimeInMillis() < creationtime) {
										h1.put("StartTime", creationtime);
									} else {
										h1.put("StartTime", new Long(calendar3.getTimeInMillis()));
									}
									h1.put("EndTime", new Long(calendar4.getTimeInMillis()));
								}
								h1.put("TaskName", rs.getString("TASKNAME"));
								messageTable.put(resourceid, h1);
								resunderMaintenance.put(resourceid, h1);
								checkMaintenance(resourceid, messageTable, undermaintenance);
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				} else { 	//onetime Maintenance
					try{
						// A one-time window uses the stored timestamps, inclusive at both ends. A
						// null timestamp throws, and the task is skipped through the catch.
						if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis()
								&& rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());

							try{
								@SuppressWarnings("unchecked")
								Hashtable h = new Hashtable();
								if (messageTable.containsKey(resourceid)) {
									messageTable.remove(resourceid);
								}
								// StartTime is the later of the custom start and the creation
								// time, as in the other branches.
								if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
									h.put("StartTime", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
								} else {
									h.put("StartTime", creationtime);
								}
								h.put("EndTime", new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
								h.put("TaskName", rs.getString("TASKNAME"));
								messageTable.put(resourceid, h);
								resunderMaintenance.put(resourceid, h);
								checkMaintenance(resourceid, messageTable, undermaintenance);
							}catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// checkMaintenanceUpTime closes any still-open TYPE 3 row at the current time. If the
			// latest availability event has severity 1, it opens a TYPE 1 row.
			if (!undermaintenance) {
				checkMaintenanceUpTime(resourceid);
			}
			
			// A window recorded on an earlier call that no longer matches is closed through
			// checkMaintenance with false, which also removes its resunderMaintenance entry.
			if(!undermaintenance && resunderMaintenance.containsKey(resourceid)){
				checkMaintenance(resourceid, resunderMaintenance, undermaintenance);
			}
			
			pool.closeStatement(rs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both flags are reread on every call, so a change to the setting takes effect on the next
		// check.
		updateAvailabilityStatusUnderMaintenance();
		updateHealthUnderMaintenance();
		// The threshold is applied with value 1 at collectiontime only when an attribute was
		// resolved (non-zero), the availability flag is on and a window matched.
		if((attributeid!=0) && getAvailabilityUnderMaintenance() && undermaintenance){
			AMThresholdApplier apply=new AMThresholdApplier();
			apply.applyThreshold(Integer.parseInt(resourceid), attributeid, 1, collectiontime);
		}
		/* Clear the health alert while the monitor is under maintenance. */
		if(attributeid_health != null && getHealthUnderMaintenance() && undermaintenance){
			FaultUtil.clearAlert(resourceid+"_"+attributeid_health, false);
		}
		return undermaintenance;
	}

	/**
	 * Builds the new list completely before assigning it, so readers see either the old list or
	 * the full new one. islocked is cleared in finally even when the query fails, and then the old
	 * list stays in place.
	 */
	public static void updateMaintenanceTable() {
		islocked =true;
		ResultSet rs = null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		try {
			rs=(ResultSet) pool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER");
			ArrayList table = new ArrayList();
			while(rs.next()){
				table.add(rs.getString(1));
			}
			maintenanceTable = table;
			pool.closeStatement(rs);
		}catch(Exception e){
			rs = null;
			e.printStackTrace();
		}finally{
			islocked=false; // unlock in all conditions.
		}
	}

	/**
	 * Returns the localized in-maintenance text, with the recorded StartTime and EndTime formatted
	 * as medium date and short time. Without an entry for the id, or on error, it returns the
	 * plain localized text with no times.
	 */
	public static String getMaintenanceMessage(String resourceid) {

		String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt"); //No I18N
		try {
			if (resourceid != null){
				if (messageTable.containsKey(resourceid)) {
					Hashtable h = new Hashtable();
					h= (Hashtable) messageTable.get(resourceid);
					String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("StartTime")).longValue()));
					String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
					message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg",new String[]{starttime, endtime});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return message;
	}
	/**
	 * Reports the state of one maintenance task as a status string, without writing any table; the
	 * task id arrives in resourceid and is matched against TASKID. It returns "2" when the task
	 * maps to a type HAI resource that has no children. It returns "4" as soon as a daily, weekly
	 * or one-time window of the task contains now, and "3" when a one-time task has ended. It
	 * returns "1" otherwise, including when the mapped list is empty or a query fails.
	 */
	public static String underMaintenanceTaskCheck(String resourceid,int attributeid, long collectiontime)
	{
		
		String underMaintenanceStatus = "1";
		 //while locked , wait .
		while (islocked){
			try{
				Thread.sleep(200);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		try{
			if (maintenanceTable.isEmpty())
				return "1";
		}catch(Exception e){
			e.printStackTrace();
			return "1";
		}
		boolean undermaintenance = false;
		String type = "";
		ResultSet rs1 = null;
		ResultSet rs = null;
		AMConnectionPool pool = AMConnectionPool.getInstance();
		try{
			// Any type HAI resource mapped to this task marks the task as a group task.
			rs1 = pool.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid);
			if(rs1.next()){type = "group";}
			if(type.equals("group")){
				ResultSet rs2 = null;			/* check group is empty or non-empty condition.*/
				try{
					// Joining AM_PARENTCHILDMAPPER finds at least one child of the group. With
					// none, the method returns "2" at once, and both finally blocks still close
					// their result sets.
					rs2 = pool.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid);
					if(rs2.next()){		/* check group is empty or non-empty*/
						underMaintenanceStatus = "1";
					}
					else{
						underMaintenanceStatus = "2";
						return underMaintenanceStatus;
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					pool.closeStatement(rs2);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			pool.closeStatement(rs1);
		}
		try {
			long creationtime = 0;
			Calendar calendar = Calendar.getInstance();
			// This query filters by TASKID rather than by resource. The window rules below repeat
			// those of underMaintenance, but record no StartTime and write no downtime rows.
			String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE, AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and AM_TASKIDRESOURCEIDMAPPER.TASKID="+resourceid+" order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			rs = (ResultSet) pool.executeQueryStmt(query);
			while (rs.next()) {
				if (rs.getInt("TYPE") == 1) { //daily Maintenance
					try{
						@SuppressWarnings("unchecked")
						Hashtable h = new Hashtable();
						// Daily windows here follow the same overnight and same-hour rules as in
						// underMaintenance.
						if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime()<calendar.getTimeInMillis()) {
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							Time starttime = rs.getTime("DAILY_STARTTIME");
							Time endtime = rs.getTime("DAILY_ENDTIME");
							calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(),0);
							if (starttime.getHours() > endtime.getHours()) {
								if ((endtime.getHours() < calendar.get(Calendar.HOUR_OF_DAY)) || ((endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY)) && (endtime.getMinutes() < calendar.get(Calendar.MINUTE)))) {
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
								} else {
									calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
								}
							} else if (starttime.getHours() == endtime.getHours()) {
								if (starttime.getMinutes() > endtime.getMinutes()) {
									if (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || ((starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY)) && (starttime.getMinutes() > calendar.get(Calendar.MINUTE)))) {
										calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
									} else {
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
									}
								} else {
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
								}
							} else {
								calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
							}
							if ((calendar1.getTimeInMillis() <= calendar.getTimeInMillis()) && (calendar2.getTimeInMillis() >= calendar.getTimeInMillis())) {
								undermaintenance = true;
								AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTimeInMillis());
								underMaintenanceStatus = "4";
								break;
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				} else if (rs.getInt("TYPE") == 2) { //Weekly maintenance
					try{
						Hashtable h = new Hashtable();
						h.put("Sunday", "1");
						h.put("Monday", "2");
						h.put("Tuesday", "3");
						h.put("Wednesday", "4");
						h.put("Thursday", "5");
						h.put("Friday", "6");
						h.put("Saturday", "7");
						Calendar calendar1 = Calendar.getInstance();
						Calendar calendar2 = Calendar.getInstance();
						Calendar calendar3 = Calendar.getInstance();
						Calendar calendar4 = Calendar.getInstance();
						Time starttime = rs.getTime("WEEKLY_STARTTIME");
						Time endtime = rs.getTime("WEEKLY_ENDTIME");
						String startday = rs.getString("WEEKLY_STARTDAY");
						String endday = rs.getString("WEEKLY_ENDDAY");
						int startday_int = Integer.parseInt((String) h.get(startday));
						int endday_int = Integer.parseInt((String) h.get(endday));

						calendar1.set(Calendar.DAY_OF_WEEK, startday_int); // setting the day of the week for the starttime value
						calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
						calendar1.set(Calendar.MINUTE, starttime.getMinutes());
						calendar1.set(Calendar.SECOND, starttime.getSeconds());

						calendar2.set(Calendar.DAY_OF_WEEK, endday_int); // setting day of the week for the endtime value
						calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
						calendar2.set(Calendar.MINUTE, endtime.getMinutes());
						calendar2.set(Calendar.SECOND, endtime.getSeconds());
						// The weekly window is built as in underMaintenance, including the
						// previous-week copy in calendar3 and calendar4.
						if(calendar1.getTimeInMillis()>calendar2.getTimeInMillis()){
							calendar2.add(Calendar.DATE, 7);
						}
						calendar3 = (Calendar) calendar1.clone();
						calendar4 = (Calendar) calendar2.clone();
						calendar3.add(Calendar.DATE, -7);
						calendar4.add(Calendar.DATE, -7);
						boolean thisweek = true;
						if(calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTimeInMillis());
							underMaintenanceStatus = "4";
						} else if(calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTimeInMillis());
							underMaintenanceStatus = "4";
							thisweek =false;
						}
						if (undermaintenance) {
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else { //onetime Maintenance
					try{
						// An ended one-time task sets "3". A later task row can still replace it
						// with "4", which also ends the loop.
						if(rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()){
							underMaintenanceStatus = "3";
						}
						if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis()
								&& rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis() ) {
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());

							underMaintenanceStatus = "4";
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();

					}

				}
			}
			return underMaintenanceStatus;
		} catch (Exception e) {
			e.printStackTrace();
			return underMaintenanceStatus;
		}finally {
			pool.closeStatement(rs);
		}
	}

	/**
	 * Returns the recorded EndTime formatted as medium date and short time, or an empty string
	 * when the id has no entry or is null.
	 */
	public static String getMaintenanceEndTime(String resourceid) {

		String message = "";
		try {
			if (resourceid != null){
				if (messageTable.containsKey(resourceid)) {
					Hashtable h = new Hashtable();
					h= (Hashtable) messageTable.get(resourceid);
					String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
					message = endtime;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Restarts key-value collection for one resource. The active collector is deactivated and
	 * unregistered first, so the map never holds two collectors for the id. A new collector, named
	 * from AM_ManagedObject (empty if no row), is then scheduled at once on the KeyValue_Monitor
	 * scheduler and registered. Errors are logged, and can leave the resource with no registered
	 * collector.
	 */
	public static void rescheduleScriptDataCollection(int resourceid, String resourcetype) {

		try {
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			if(amkv != null){
				amkv.setActive(false);
			}
			AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
			String resourcename	= "";
			AMConnectionPool pool = AMConnectionPool.getInstance();
			ResultSet rs1 = pool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+ resourceid );
			if(rs1.next()) {
				resourcename = rs1.getString("RESOURCENAME");
			}
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), resourcename, resourcetype);
			Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
			pool.closeStatement(rs1);
		}
		catch ( Exception exc) {
			AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
			exc.printStackTrace();
		}

	}

	/**
	 * Restarts collection for a script-based monitor. It first deactivates and unregisters the old
	 * collector, then builds a new one with getAttributeProps for the type. When AMCREATED is YES,
	 * the constructor also receives DCCLASS and DCTYPE.
	 */
	public static void rescheduleCustomDataCollection(int resourceid, String resourcetype,int baseid, String basetype) {

		try {
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			Properties p = getAttributeProps(resourcetype);
			if(amkv != null){
				amkv.setActive(false);
			}
			AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
			String resourcename	=	"";
			String amcreated = "NO";
			String dcclass = ""; //NO I18N
			String dctype = ""; //NO I18N
			AMConnectionPool pool = AMConnectionPool.getInstance();
			// Only resources whose type has BASETYPE Script Monitor match. Otherwise the name
			// stays empty, AMCREATED stays NO, and the shorter constructor is used.
			ResultSet rs1 = pool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid );
			if(rs1.next()){
				resourcename = rs1.getString("RESOURCENAME"); //NO I18N
				amcreated = rs1.getString("AMCREATED"); //NO I18N
				dcclass = rs1.getString("DCCLASS"); //NO I18N
				dctype = rs1.getString("DCTYPE"); //NO I18N
			}
			if(amcreated != null && amcreated.equals("YES")){
				amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), resourcename, resourcetype,basetype,baseid,p,amcreated,dcclass,dctype);
			}else{
				amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), resourcename, resourcetype,basetype,baseid,p);
			}
			// QueryMonitor goes to the QueryMonitor scheduler, WebsphereMQ to MQSeries, and every
			// other type to KeyValue_Monitor; each is scheduled to run at once.
			if(resourcetype != null && resourcetype.equals("QueryMonitor")) { //NO I18N
				Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());//NO I18N
			} else if(resourcetype != null && resourcetype.equals("WebsphereMQ")) { //NO I18N
				Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());
			} else {
				Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			}
			AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
			pool.closeStatement(rs1);
		}
		catch ( Exception exc) {
			AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
			exc.printStackTrace();
		}

	}

	/**
	 * Maps attribute name to attribute id for a resource type. Health and Availability are always
	 * included when present. ResponseTime is included only when its DATATABLE is
	 * AM_ManagedObjectData and its archive table is AM_RESPONSETIME_MinMaxAvgData. The type is
	 * compared with an exact string match, and on error the properties read so far are returned.
	 */
	public static Properties getAttributeProps(String type)
	{
		Properties p = new Properties();
		String qry2="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DATATABLE, ARCHIVEDDATA_TABLENAME  from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT  where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and RESOURCETYPE ='"+type+"'";
		try{
			AMConnectionPool pool = AMConnectionPool.getInstance();
			ResultSet rs=pool.executeQueryStmt(qry2);
			while(rs.next()){
				   if((rs.getString(2).equals("Health")) || (rs.getString(2).equals("Availability")))
				   {
				   p.setProperty(rs.getString(2),rs.getString(1));
				  }
				if((rs.getString(2).equals("ResponseTime")) && (rs.getString("DATATABLE").equals("AM_ManagedObjectData")) && (rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_RESPONSETIME_MinMaxAvgData")))
				{
				   p.setProperty(rs.getString(2),rs.getString(1));
				  }
				}
			pool.closeStatement(rs);
			   }catch(Exception exc){
			exc.printStackTrace();
			   }
			   AMLog.debug("The gAP  to be returned====>"+p);
			   return p;
	}//end of getattributeprops method

	public static int getPolling() {
		return polling;
	}

	/**
	 * Takes effect on the next isFullDataCollection call; a value of 0 would make its modulo
	 * throw.
	 */
	public static void setPolling(int aPolling) {
		polling = aPolling;
	}

	public static Hashtable getDcCount() {
		return dcCount;
	}

	/**
	 * Replaces the whole counter map, so every resource restarts its count as if seen for the
	 * first time.
	 */
	public static void setDcCount(Hashtable aDcCount) {
		dcCount = aDcCount;
	}

	/**
	 * The node caches live in DBUtil; these four accessors only forward to it.
	 */
	public static HashMap getUnmanaged_nodes() {
		return DBUtil.getUnmanaged_nodes() ;
	}

	public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
			DBUtil.setUnmanaged_nodes(aUnmanaged_nodes);
	}

	public static HashMap getManaged_nodes() {
		return DBUtil.getManaged_nodes();
	}

	public static void setManaged_nodes(HashMap aManaged_nodes) {
		DBUtil.setManaged_nodes(aManaged_nodes);
	}

	/**
	 * Keeps AM_MO_DowntimeData in step with a maintenance window, based on the newest row for
	 * resid. value true means now is inside the window; false means the window has ended or no
	 * longer applies. schTable must hold an entry for resid with Long StartTime and EndTime, or
	 * the method throws before querying.
	 */
	public static void checkMaintenance(String resid, Hashtable schTable, boolean value) {

		Hashtable h = (Hashtable) schTable.get(resid);

		long startMain = ((Long)h.get("StartTime") ).longValue();

		long endMain = ((Long)h.get("EndTime") ).longValue();

		long downtime=0;
		long uptime=0;
		int type=0;

		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet select=null;
		String selectQuery = "select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = " + resid + " order by DOWNTIME desc";

		// Limits the result to the single newest row by DOWNTIME, using the database-specific
		// top-N form.
		selectQuery = DBQueryUtil.getTopNValues(selectQuery, "1"); //No i18n


		try	{
			select = pool.executeQueryStmt(selectQuery);

			if(select.next()){

				downtime=select.getLong("DOWNTIME");
				uptime=select.getLong("UPTIME");
				type=select.getInt("TYPE");

				AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : " + downtime + "UPTIME is :  " + uptime  + "TYPE is :  " + type  );

				if(uptime == 0){

					// Inside the window with an open row: an open TYPE 1 or TYPE 2 row is closed
					// at the window start, and a TYPE 3 row is opened there, splitting the open
					// period at the boundary.
					if(value){
						// Before Maintenance
						if(type == 1 || type == 2){
							
							String updateQuery = "update AM_MO_DowntimeData set UPTIME = " + startMain + " where RESID = " + resid  +  " and DOWNTIME = " + downtime;

							try{
								AMConnectionPool.executeUpdateStmt( updateQuery);

								EnterpriseUtil.addUpdateQueryToFile(updateQuery);

								AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : " + resid + " DOWNTIME started @ " + FormatUtil.formatDT(""+downtime) + " and completed @ " + FormatUtil.formatDT(""+startMain)+" and took "+ (startMain - downtime ) + " ms");
							}catch(Exception ex1){
								ex1.printStackTrace();
							}
							
							String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '" + startMain + "', " + 0 + ", 3)";
							try{
								AMConnectionPool.executeUpdateStmt( insertQuery);
							}catch(Exception ex2){
								ex2.printStackTrace();
							}
						}else{
							AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
						}
					}
					if(!value){
						//During Maintenance
						if(endMain <= System.currentTimeMillis()){
							
							String updateQuery = "update AM_MO_DowntimeData set UPTIME = " + endMain + " where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+downtime;
							try{
								AMConnectionPool.executeUpdateStmt( updateQuery);
								EnterpriseUtil.addUpdateQueryToFile(updateQuery);
								schTable.remove( resid);
								updateDowntime( resid, endMain);
								AMLog.debug("COMPLETED SCHEDULED MAINTENANCE : For the Monitor : " + resid + " DOWNTIME started @ " + FormatUtil.formatDT(""+downtime) + " and completed @ " + FormatUtil.formatDT(""+endMain) + " and took "+ (endMain - downtime ) + " ms");

							}catch(Exception ex3){
								ex3.printStackTrace();
							}
						}else{
							
							String updateQuery = "update AM_MO_DowntimeData set UPTIME = " + System.currentTimeMillis() + " where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+downtime;
							try{
								AMConnectionPool.executeUpdateStmt( updateQuery);
								EnterpriseUtil.addUpdateQueryToFile(updateQuery);
								schTable.remove( resid);
								updateDowntime( resid, System.currentTimeMillis());
								AMLog.debug("COMPLETED SCHEDULED MAINTENANCE BY UPDATING CURRENTTIME : For the Monitor : " + resid + " DOWNTIME started @ " + FormatUtil.formatDT(""+downtime) + " and completed @ " + FormatUtil.formatDT(""+ System.currentTimeMillis()) + " and took "+ ((long)System.currentTimeMillis() - downtime ) + " ms");

							}catch(Exception ex4){
								ex4.printStackTrace();
							}

						}
					}
				}

				// Newest row already closed and now inside the window: a TYPE 3 row is opened. It
				// opens at now when the closed row ended inside the window, so the two rows do not
				// overlap, and at the window start otherwise. Example: window 10:00 to 12:00, last
				// row closed 10:30, now 11:00 gives a new row from 11:00.
				if(uptime != 0){
					//Duringtask and scheduler stops
					if(value){
						if(System.currentTimeMillis() >= startMain && System.currentTimeMillis() < endMain){
							if((startMain <= uptime) && (uptime <= System.currentTimeMillis())){
								String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '" + System.currentTimeMillis() +"', " + 0 + ", 3)";
								try{AMConnectionPool.executeUpdateStmt(insertQuery);}catch(Exception ex5){ex5.printStackTrace();}
							}else{
								String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '" + startMain +"', " + 0 + ", 3)";
								try{AMConnectionPool.executeUpdateStmt(insertQuery);}catch(Exception ex6){ex6.printStackTrace();}
							}
						}
					}

				}
			}else{
				// No downtime row exists for resid yet: inside a window, a TYPE 3 row is opened at
				// the window start.
				if(value){
					String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '" + startMain + "', " + 0 + ", 3)";
					try{AMConnectionPool.executeUpdateStmt(insertQuery);}catch(Exception ex6){ex6.printStackTrace();}
				}
				
			}

			
		}catch(Exception exx){
			exx.printStackTrace();
		}finally{
			if(select !=null){
				try{
					AMConnectionPool.closeStatement(select);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a TYPE 1 downtime row at the given time when the latest availability event of the
	 * resource has severity 1 and no TYPE 1 row is already open. With no event, or any other
	 * severity, nothing is written.
	 */
	public static void updateDowntime( String resourceid, long downtime) {

		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet select = null;

		// The event key is resid_availabilityId, for example 10_700 for resource 10 with
		// availability attribute 700.
		String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
		if(FaultUtil.getLatestEvent(resourceid+"_"+availId)!=null){
			int severity = Integer.parseInt((String)FaultUtil.getLatestEvent(resourceid+"_"+availId).get("SEVERITY") );

			if(severity == 1){
				try{
					
					select = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resourceid + " and UPTIME = 0 and TYPE = 1");
					if(select.next()){
						AMLog.debug("Already Inserted");
					}else{
						AMConnectionPool.executeUpdateStmt("insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values ('"+resourceid+"','" + downtime + "', 0, " + 1  + ", -1)");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(select != null){
						try{
							pool.closeStatement(select);
						}catch(Exception e){
							
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the open TYPE 2 row that started at down by setting UPTIME to up. It then calls
	 * updateDowntime, so a monitor whose availability is at severity 1 gets a TYPE 1 row from the
	 * same instant.
	 */
	public static void updateAM_MO_DowntimeData(String resid, long down, long up) {
		 
		AMConnectionPool pool =  AMConnectionPool.getInstance();
		String updateQuery = "update AM_MO_DowntimeData set UPTIME = " + up + " where RESID = " + resid  + " and TYPE = 2 and DOWNTIME = "+down;

		try{

			AMConnectionPool.executeUpdateStmt( updateQuery);
			// In this class, every AM_MO_DowntimeData update and every AM_UnManagedNodes change is
			// passed to addUpdateQueryToFile; the downtime inserts are not.
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);

			updateDowntime( resid, up);

			AMLog.debug("COMPLETED UNMANAGED TIME: For the Monitor : " + resid + " started @ " + FormatUtil.formatDT(""+down) + " and completed @ " + FormatUtil.formatDT(""+up)+" and took "+ (up - down ) + " ms");
		}catch(Exception ex){
			ex.printStackTrace();

		}
	}

	public static void updateAM_MO_DowntimeDataOld(int resid) {
		updateAM_MO_DowntimeDataOld(String.valueOf(resid));
	}

	/**
	 * Starts unmanaged time for a resource. If a non-TYPE-2 row is open, it is closed now and a
	 * TYPE 2 row opened at the same time. Otherwise a TYPE 2 row is opened only if none is open
	 * yet, so repeated calls add no duplicate rows.
	 */
	public static void updateAM_MO_DowntimeDataOld(String resid) {
		 
		AMConnectionPool pool = AMConnectionPool.getInstance();
		ResultSet sel = null;
		ResultSet selUnmg = null;

		try{
			
			sel = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid + " and UPTIME = 0 and TYPE != 2");

			long curTime = System.currentTimeMillis();

			if(sel.next()){
				// Only the first open non-TYPE-2 row returned is closed. Example: an open TYPE 3
				// row from 10:00, at 11:00, is closed at 11:00, and a TYPE 2 row opens at 11:00.
				pool.executeUpdateStmt( "update AM_MO_DowntimeData set UPTIME = " + curTime + " where RESID = " + resid +  " and DOWNTIME = " + sel.getLong("DOWNTIME"));

				EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = " + curTime + " where RESID = " + resid +  " and DOWNTIME = " + sel.getLong("DOWNTIME"));
				insertAM_MO_DowntimeData(resid, curTime);
			}else{
				
				selUnmg = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid + " and TYPE = 2 and UPTIME = 0");

				if(selUnmg.next()){
					AMLog.debug("Already the Row is inserted in AM_MO_DowntimeData");
				}else{
					insertAM_MO_DowntimeData(resid, curTime);
				}
			}

		}catch(Exception exx){
			exx.printStackTrace();
		}finally{
			try{
				if(sel != null){
					pool.closeStatement(sel);
				}
				if(selUnmg != null){
					pool.closeStatement(selUnmg);
				}
			}catch(Exception e){

			}
		}
	}

	/**
	 * Inserts an open TYPE 2 row, with UPTIME 0 and REASONID -1, at the given start time; errors
	 * are printed and swallowed.
	 */
	public static void insertAM_MO_DowntimeData(String resid, long down) {
		
		AMConnectionPool pool = AMConnectionPool.getInstance();
		String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE , REASONID) values('"+resid+"', '" + down + "', " + 0 + ", 2, -1)";

		try{
			AMConnectionPool.executeUpdateStmt(insertQuery);
			AMLog.debug("STARTING UNMANAGED TIME: For the Monitor : " + resid + " started @ " + FormatUtil.formatDT(""+down));

		}catch(Exception exx){
			exx.printStackTrace();
		}
	}
	
	/**
	 * Marks monitors unmanaged. A non-empty resid is handled alone, without the isUnManaged check.
	 * Otherwise each array id that is not already unmanaged is handled. Each monitor's children,
	 * and possibly its EUM parent, are queued first, then its own AM_UnManagedNodes insert, and
	 * its unmanaged downtime row is started. The node caches are rebuilt afterwards.
	 */
	public static void updateUnManageMonitors(String[] resourceid, String resid) throws Exception {

		AMConnectionPool pool = AMConnectionPool.getInstance();
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		int count = 0;

		if (resid != null && !resid.trim().equals("")) {

			// Child monitors are queued first, and then the EUM parent when no other child of that
			// parent is still managed, all on the same statement.
			unmanageChildNode(resid, stmt);
			unmanageEUMParenNode(resid, stmt);

			stmt.addBatch("insert into AM_UnManagedNodes values(" + resid + ")");
			// Downtime rows are written at once through the pool rather than through the batch, so
			// they remain even if the batch later fails.
			updateAM_MO_DowntimeDataOld(resid);
			EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + resid + ")");
		}
		else {
			if (resourceid != null) {
				for (int i = 0; i < resourceid.length; i++) {
					if (resourceid[i] != null && isUnManaged(resourceid[i]) == false) {
						unmanageChildNode(resourceid[i], stmt);
						unmanageEUMParenNode(resourceid[i], stmt);
						stmt.addBatch("insert into AM_UnManagedNodes values(" + resourceid[i] + ")");
						updateAM_MO_DowntimeDataOld(resourceid[i]);
						EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + resourceid[i] + ")");	
					}
				}
			}
		}

		try {
			// A BatchUpdateException is swallowed without logging, while other exceptions are
			// logged. The statement is closed and the caches rebuilt either way.
			stmt.executeBatch();
			stmt.clearBatch();
		}
		catch (BatchUpdateException bue){
			// batch update errors are ignored
		}
		catch (Exception e) {
			AMLog.debug("SOME PROBLEM IN UPDATING THE UNMANAGED NODES");
			e.printStackTrace();
		}finally{
			stmt.close();
		}
		try {
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		} catch (Exception exc) {
			AMLog.debug("Some problem in updating the memory for UNManaged Nodes");
			exc.printStackTrace();
		}
	}

	/**
	 * Marks monitors managed again, mirroring updateUnManageMonitors. A non-empty resid is handled
	 * alone; otherwise only array ids that are currently unmanaged are changed. Each monitor's
	 * children and possibly its EUM parent are queued first. Then its AM_UnManagedNodes row is
	 * deleted and its open unmanaged downtime row closed at the current time, before the caches
	 * are rebuilt.
	 */
	public static void updateManageMonitors(String[] resourceid, String resid) throws Exception {

		AMConnectionPool pool = AMConnectionPool.getInstance();
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		ResultSet select = null;
		ResultSet selectUnmg = null;
		int count = 0;
		int maxLimit = Constants.getNoofMonitors_withoutnatives();

		if (resid != null && !resid.trim().equals("")) {
			int a = 0;
			HashMap al = getManaged_nodes();
			// The managed cache decides which downtime lookup is used. If resid is already listed
			// as managed, only an open TYPE 2 row is fetched; otherwise the first open row of any
			// type. Either way, updateAM_MO_DowntimeData updates only a TYPE 2 row with that
			// DOWNTIME.
			if (al != null && al.size() > 0) {
				if (al.containsKey(resid)) {
					manageChildNode(resid, stmt);
					manageEUMParentNode(resid, stmt);
					stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
					
					select = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
					if(select.next()){
						updateAM_MO_DowntimeData(resid, select.getLong("DOWNTIME"), System.currentTimeMillis());
					}
					
					
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");	
				}
				else {
					a = 1;
				}
			}
			else{
				a = 1;
			}
			if (a == 1) {
				manageChildNode(resid, stmt);
				manageEUMParentNode(resid, stmt);
				stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
				select = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0");
				if(select.next()){
					updateAM_MO_DowntimeData(resid, select.getLong("DOWNTIME"), System.currentTimeMillis());
				}
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
			}
			// ConfMonitorConfiguration drops resid from its unmanaged children.
			ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);

		}else {
			if (resourceid != null) {
				HashMap al = getManaged_nodes();
				if (al != null && al.size() > 0) {
					for (int i = 0; i < resourceid.length; i++) {
						if (al.containsKey(resourceid[i]))
							count = count + 1;
					}
				}

				// Ids that are not currently unmanaged get no database change, but
				// removeUnmanagedChild is still called for every id in the array.
				for (int i = 0; i < resourceid.length; i++) {
					if (resourceid[i] != null && isUnManaged(resourceid[i]) == true) {

						manageChildNode(resourceid[i], stmt);
						manageEUMParentNode(resourceid[i], stmt);
						stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resourceid[i] + "'");
						
						select = pool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceid[i]+" and UPTIME = 0");
						if(select.next()){
							updateAM_MO_DowntimeData(resourceid[i], select.getLong("DOWNTIME"), System.currentTimeMillis() );
						}
						// Each lookup result set is closed before the next id, so only a set left
						// open by an exception reaches the finally block.
						pool.closeStatement(select);
						select = null;
						EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resourceid[i] + "'");
					}
					ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);
				}
			}
		}
		try {
			// Same handling as in updateUnManageMonitors: a BatchUpdateException is ignored and
			// other errors are logged.
			stmt.executeBatch();
			stmt.clearBatch();
			stmt.close();
		}
		catch (BatchUpdateException bue){
			// batch update errors are ignored
		}catch (Exception e) {
			AMLog.debug("SOME PROBLEM IN UPDATING THE MANAGED NODES");
			e.printStackTrace();
		}finally{
			stmt.close();
			if(select != null){
				select.close();
			}
		}
		setUnmanaged_nodes(getUnManagedNodes());
		setManaged_nodes(getManagedNodes());
	}

	/**
	 * Re-manages the child monitors of parentid. This applies only when its type has a configured
	 * child type, is agent-enabled or is RBM. Each child's AM_UnManagedNodes delete is queued on
	 * the caller's statement, while its open TYPE 2 row is closed right away.
	 */
	private static void manageChildNode(String parentid, Statement stmt){

		String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();

		String isAgentEnabled = "NO"; //NO I18N
		if(conf.getTypeDescription(montypename) != null){
			isAgentEnabled = (String)conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED"); //NO I18N
		}

		if(conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM"))){

			// Children are limited to the configured resource types, through their
			// AM_ManagedObject type.
			String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes +" and PARENTID="+parentid;
			ResultSet childset = null;
			ResultSet childdowntime = null;

			try{
				childset = (ResultSet)AMConnectionPool.executeQueryStmt(childmonquery);
				while(childset.next()){
					int childid = childset.getInt("CHILDID");
					stmt.addBatch("delete from AM_UnManagedNodes where resid="+childid+"");
					
					childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0");
					if(childdowntime.next()){
						updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
					}
					AMConnectionPool.closeStatement(childdowntime);
					childdowntime = null;
					
					
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(childset);
				AMConnectionPool.closeStatement(childdowntime);
			}
		}
	}

	/**
	 * Re-manages the EUM parent of childid once no other child of that parent is still unmanaged.
	 * It applies only to the same types as manageChildNode. Example: parent P with children A, B
	 * and C. Managing A while B is unmanaged leaves P unmanaged; managing A when B and C are
	 * managed queues P's delete and closes its TYPE 2 row.
	 */
	private static void manageEUMParentNode(String childid, Statement stmt){
		ResultSet parentdowntime = null;
		boolean manage=false;
		String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();

		String isAgentEnabled = "NO";
		if(conf.getTypeDescription(montypename) != null){
			isAgentEnabled = (String)conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED"); //NO I18N
		}

		try{

			if(conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))		/* only for types with child monitors, agent-enabled types or RBM */
			{
				ArrayList list = DBUtil.getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+childid+")");

				int parentId = -1;
				Vector childIds = new Vector();
				for(int i=0;i<list.size(); i++) {
					ArrayList row = (ArrayList)list.get(i);
					// If childid has several EUM parents, parentId ends as the last row's parent,
					// and childIds holds the children of all of them.
					parentId = Integer.parseInt(""+row.get(0));
					int cId = Integer.parseInt(""+row.get(1));
					childIds.addElement(""+cId);
				}

				// childid itself is left out of the count; a lone child (size 1) re-manages its
				// parent directly.
				if (childIds.size() > 1) {
					int managedCnt = 0;
					int unManagedCnt = 0;
					for (int i = 0; i < childIds.size(); i++) {
						String cid = ""+childIds.get(i);
						if (!cid.equals(childid)) {
							if (isUnManaged(""+childIds.get(i))) {
								unManagedCnt++;
							}
							else {
								managedCnt++;
							}
						}
					}
					if (unManagedCnt == 0) {
						manage = true;
					}
				}
				else {
					if (childIds.size() == 1) {
						manage = true;
					}
				}
				if (manage) {
					// The parent is changed only if it is currently unmanaged.
					if ((parentId != -1) && isUnManaged(""+parentId) ) {
						stmt.addBatch("delete from AM_UnManagedNodes where resid=" + parentId + "");

						parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+parentId+" and TYPE = 2 and UPTIME = 0");
						if(parentdowntime.next()){
							updateAM_MO_DowntimeData(String.valueOf(parentId), parentdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
						}
						
						
						EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + parentId + "'");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(parentdowntime);
		}
	}

	

	/**
	 * Unmanages the EUM parent of childid once no other child of that parent is still managed.
	 * Unlike manageEUMParentNode, it is not limited by monitor type. Example: parent P with
	 * children A and B. Unmanaging A while B is managed leaves P alone; unmanaging A when B is
	 * already unmanaged queues P's insert and starts its unmanaged downtime row.
	 */
	public static void unmanageEUMParenNode(String childid, Statement stmt) {
		ResultSet rst = null;
		boolean unmanage = false;
		try {
			rst = AMConnectionPool.executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+childid+")");
			int parentId = -1;
			Vector childIds = new Vector();
			while (rst.next()) {
				parentId = rst.getInt("PARENTID");
				int cId = rst.getInt("CHILDID");
				childIds.addElement(""+cId);
			}
			if (childIds.size() > 1) {
				int managedCnt = 0;
				int unManagedCnt = 0;
				for (int i = 0; i < childIds.size(); i++) {
					String cid = ""+childIds.get(i);
					if (!cid.equals(childid)) {
						if (isUnManaged(""+childIds.get(i))) {
							unManagedCnt++;
						}
						else {
							managedCnt++;
						}
					}
				}
				// childid itself is excluded from the counts, so with siblings only managedCnt
				// decides; a lone child (size 1) always takes its parent along.
				if (managedCnt == 0) {
					unmanage = true;
				}
			}
			else {
				if (childIds.size() == 1) {
					unmanage = true;
				}
			}
			if (unmanage) {
				// A parent that is already unmanaged is not inserted again.
				if ((parentId != -1) && !isUnManaged(""+parentId) ) {
					stmt.addBatch("insert into AM_UnManagedNodes values(" + parentId + ")");
					EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + parentId + ")");
					updateAM_MO_DowntimeDataOld(parentId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rst);
		}
	}

	/**
	 * Unmanages every child monitor of parentid, limited to the configured resource types. It
	 * applies only when the parent's type has a configured child type, is agent-enabled or is RBM.
	 * Inserts are queued on the caller's statement, while each child's TYPE 2 downtime row is
	 * started right away.
	 */
	public static void unmanageChildNode(String parentid, Statement stmt) {

		String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();

		String isAgentEnabled = "NO";
		if(conf.getTypeDescription(montypename) != null){
			isAgentEnabled = (String)conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED"); //NO I18N
		}

		if(conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM"))){

			String childmonquery		= "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes +" and PARENTID="+parentid;

			ResultSet childset = null;

			try {
				childset = (ResultSet)AMConnectionPool.executeQueryStmt(childmonquery);
				while(childset.next()) {
					int childid = childset.getInt("CHILDID");
					stmt.addBatch("insert into AM_UnManagedNodes values(" + childid + ")");
					EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + childid + ")");
					updateAM_MO_DowntimeDataOld(childid);
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeStatement(childset);
			}
		}
	}

	/**
	 * Closes every open TYPE 3 row of resid at the current time. For each such row, it then opens
	 * a TYPE 1 row at the same time if the latest availability event has severity 1. Resources
	 * without an open TYPE 3 row are left untouched.
	 */
	public static void checkMaintenanceUpTime(String resid){
		ResultSet select=null;
			String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, AM_MO_DowntimeData.TYPE as moType,AM_ManagedObject.TYPE as resType from AM_MO_DowntimeData,AM_ManagedObject where AM_MO_DowntimeData.RESID= "+resid+" and AM_MO_DowntimeData.UPTIME ='0' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID and AM_MO_DowntimeData.TYPE='3' ";

			try{
				select = AMConnectionPool.executeQueryStmt(selectQuery);

				long curTime = System.currentTimeMillis();
				while(select.next()){
					String type = select.getString("moType");
					if(type.equals("3")){
						
						String updateQuery = "update AM_MO_DowntimeData set UPTIME=" + curTime + " where RESID = " + resid + " and UPTIME ='0' and TYPE= '3' and DOWNTIME=" + select.getString("DOWNTIME");
						AMConnectionPool.executeUpdateStmt( updateQuery);

						EnterpriseUtil.addUpdateQueryToFile(updateQuery);
					}
					String resType =select.getString("resType");
					// The availability id comes from AMAttributesCache for the resource's type. A
					// missing event, or a missing SEVERITY, throws; the loop then ends, and the
					// catch logs the error.
					String availid = resid+"_"+AMAttributesCache.getAvailabilityId(resType);
					HashMap availEntitys = FaultUtil.getLatestEvent(availid);
					String availstatusStr = (String) availEntitys.get("SEVERITY");
					if(availstatusStr.equals("1")){
						AMConnectionPool.executeUpdateStmt("insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+resid+"','" + curTime  + "','0','1','-1')");
					}
				}
			}
			catch(Exception exc){
				exc.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(select);
			}
		}
}
