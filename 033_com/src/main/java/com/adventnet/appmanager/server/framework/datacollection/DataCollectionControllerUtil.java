package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Comparator;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.Site24X7Util;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.util.RUMUtil;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import org.joor.Reflect;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.CalendarUtil;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.text.DateFormat;
import com.adventnet.appmanager.db.AMConnectionBreakHandlerImpl;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import java.sql.BatchUpdateException;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.json.JSONArray;

/************************************************************************************************
 * Helpers that decide whether data collection should be done for a resource,
 * and that track managed, unmanaged and under-maintenance resources.
 ************************************************************************************************/

public class DataCollectionControllerUtil {

    /**
     * Per-resource call counter for isFullDataCollection, keyed by resource id string with an
     * Integer count. It grows by one on each call after the first and is only ever replaced as a
     * whole through setDcCount.
     */
    private static Hashtable dcCount = new Hashtable();

    private static final int POLLING_RESTRICTION_TIME_IN_SECONDS = 60;

    /**
     * Every polling-th call of isFullDataCollection for a resource is a full collection. It starts
     * at 1, meaning every call, and the static block replaces it with a non-zero POLLING_COUNT
     * read from AM_GLOBALCONFIG.
     */
    private static int polling = 1;
    /**
     * Ids of maintenance tasks whose window covers the current time. underMaintenanceTaskCheck
     * removes the id it is given and adds it back only when it finds an active window; the static
     * block seeds it when the class loads.
     */
    public static Set<String> activeTasks = new HashSet<>();
    /**
     * Distinct resource ids mapped to any maintenance task, as loaded by updateMaintenanceTable.
     * Readers only test it for emptiness: an empty list makes underMaintenance and
     * underMaintenanceTaskCheck answer no without further queries. Volatile, so the list swapped
     * in by a reload is seen by other threads.
     */
    private static volatile ArrayList maintenanceTable;
    /**
     * Resource id to a Hashtable with StartTime, EndTime, TaskName, TimeZone, TaskDescription and,
     * when a task time zone is set, StartTimeInSelectedTimezone. underMaintenance fills it under
     * both the resource id and the id the task is mapped to; the tooltip and end-time methods read
     * it.
     */
    private static Hashtable messageTable;
    /**
     * True while updateMaintenanceTable rereads the task mapping; underMaintenance and
     * underMaintenanceTaskCheck sleep in 200 ms steps until it turns false again.
     */
    private static volatile boolean islocked;
    /**
     * In-memory copies of three AM_GLOBALCONFIG flags. updateAvailabilityStatusUnderMaintenance
     * and updateHealthUnderMaintenance reload them from the table; the change methods set them
     * without writing anything back.
     */
    private static boolean availabilityUnderMaintenance;
    private static boolean healthUnderMaintenance;
    private static boolean alertsUnderMaintenance;
    private static String amHome;
    private static String confFilePath;
    public static Properties props;
    /**
     * Same entries as messageTable, but kept until checkMaintenance closes the window. When
     * underMaintenance finds no active window yet still holds an entry here, it passes this table
     * to checkMaintenance with false, which sets the uptime and removes the entry.
     */
    public static Hashtable resunderMaintenance;

    /**
     * Runs once when the class loads: reads the poll count, seeds DBUtil's managed and unmanaged
     * maps, then rebuilds activeTasks from tasks that still have an open maintenance row. Each
     * step has its own catch, so a failed query leaves the defaults and the class still loads.
     */
    static
	{
		ResultSet rs = null;
		try
		{
              // Only the first row is read. A value that does not parse as an int throws inside
              // the try; the catch logs it and polling keeps its default of 1.
              rs=AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'");
		
		if(rs.next())
		{
                    String str=rs.getString(1);
                    if(str.trim().equals("0"))
                    {
                        // a count of zero keeps the default of one
                    }
                    else
                    {
                            polling = Integer.parseInt(rs.getString(1));
                    }		
		}
		}
				catch(Exception exc)
		{
					AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
					exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		try
		{
			// Seeds the unmanaged and managed maps held by DBUtil before any poll asks about them;
			// unmanaged first, the same order every refresh in this class uses.
			DBUtil.setUnmanaged_nodes(getUnManagedNodes());
			DBUtil.setManaged_nodes(getManagedNodes());
		}
		catch(Exception exc){
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc.printStackTrace();
		}
        // Task ids are gathered before maintenanceTable exists; they are only checked after the
        // table has been loaded below.
        List<String> tasks = new ArrayList<>();
        try{
            // Tasks mapped to a resource whose maintenance downtime row (TYPE 3) is still open
            // (UPTIME 0) in the stored data at load time.
            rs=AMConnectionPool.executeQueryStmt("select distinct(TASKID) from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID in (select RESID from AM_MO_DowntimeData where TYPE=3 and UPTIME=0)");
            while(rs.next()){
                tasks.add(String.valueOf(rs.getInt("TASKID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try{
            // maintenanceTable must be filled before the task checks, because
            // underMaintenanceTaskCheck returns "1" at once on an empty table and then no task
            // could be found active.
            maintenanceTable = new ArrayList();
            updateMaintenanceTable();
            for(int i=0; i<tasks.size(); i++){
                // A "4" result means one of the task's schedules covers the current time; the task
                // id is then kept in activeTasks.
                if("4".equalsIgnoreCase(underMaintenanceTaskCheck(tasks.get(i),0,0))){
                    DataCollectionControllerUtil.activeTasks.add(tasks.get(i));
                }
            }
        }catch (Exception e){
            AMLog.debug("[DataCollectionControllerUtil][static block] Issue while initializing active tasks list on start up");
        }
		maintenanceTable = new ArrayList();
		messageTable = new Hashtable();
		islocked = false;
		availabilityUnderMaintenance = false;
		healthUnderMaintenance = false;
		alertsUnderMaintenance = false;
		amHome = System.getProperty("webnms.rootdir");
                // Built from the webnms.rootdir system property as
                // <root>/../conf/AMServer.properties, using the platform file separator.
                confFilePath = amHome + File.separator + ".." + File.separator + "conf"+ File.separator + "AMServer.properties";
		props = null;
		resunderMaintenance = new Hashtable();
	}

	/**
	 * Rebuilds DBUtil's unmanaged and managed maps from the database, unmanaged first. If a lookup
	 * throws, the error is logged and that map, and any not yet set, keep their previous contents.
	 */
	public static void setMan_UnMan()
	{
		try
		{
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
		}
		catch(Exception exc){
			AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
			exc.printStackTrace();
		}
	}
	/**
	 * Counts calls per resource and returns true on every polling-th one. Trace with polling 3:
	 * the first call stores 1, tests 1 % 3, returns false and stores 2; the second tests 2 and
	 * stores 3; the third tests 3 % 3 == 0, returns true and stores 4; then the sixth, ninth and
	 * so on. With polling 1 the first call returns true at once and every later call is true as
	 * well.
	 */
	public static boolean isFullDataCollection(String resid)
        {
                // A new resource starts at 1. Only with polling 1 does this first call return
                // early; otherwise it falls through and is counted like any other call.
                if(dcCount.containsKey(resid) == false)
                {
                        dcCount.put (resid, new Integer(1));
						if(polling==1)
							return true;
                }

                int resid_value = (Integer) dcCount.get(resid);
                boolean to_return = false;

                if ((resid_value % polling) == 0 ) // every polling-th call is a full collection
                {
                        to_return = true;
                }
                resid_value++;

                dcCount.put(resid, new Integer (resid_value));
                return to_return;
        }
	/*******************************************************************************
	 * Returns true if the resource is unmanaged and data collection should be
	 * skipped, else false. A data collection call for an unmanaged resource with
	 * suppressed alerts is still allowed unless data collection is restricted.
	 ******************************************************************************/

	public static boolean isUnManaged (String resId)
    	{
		if(DBUtil.isUnManaged(resId))
		{
			String threadName = Thread.currentThread().getName();
			// The thread check relies on underMaintenance having registered this resource with the
			// current thread name during a data collection call. When the suppressed-alerts
			// exception applies and collection is not restricted, that registration is removed
			// before false is returned, so a later call needs a fresh registration to pass.
			if (AMCacheHandler.isDataCollectionCall(resId, threadName)) {
				if (DBUtil.isSuppressAlerts(resId)) {
					if(!FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted()){
						AMCacheHandler.removeDcResourceIdVsThreadNameCache(resId);
						return false;
					}
				}
            }
			return true;
		}
		else
        {
                        return false;
		}
    }
    	public static HashMap getManagedNodes()
	{
		return getManagedNodes(null);
	}
	/**
	 * Maps resource id to display name, or to the resource name when no display name is set, for
	 * every resource of a known type that is not of type HAI and has no AM_UnManagedNodes row; the
	 * left join with an IS NULL test does that exclusion. With a request on the MSP edition the
	 * ids are also limited to those the request may see. Errors are logged and the rows read so
	 * far are returned.
	 */
	public static HashMap getManagedNodes(HttpServletRequest request)
	{
		HashMap managed = new HashMap ();
		
		String resFilterCondn = "";
		if(request != null && EnterpriseUtil.isIt360MSPEdition())  {
			Vector resVector = EnterpriseUtil.filterResourceIds(request,true);
			resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
		}
		
		String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE from AM_ManagedObject" +
				" left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE" +   
				" left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid" +                 
				" where type in " +Constants.resourceTypes+" and AM_ManagedResourceType.RESOURCETYPE!='HAI'"+
				" and  AM_UnManagedNodes.resid is null "+resFilterCondn+ 
				" order by AM_ManagedResourceType.RESOURCETYPE";
		ResultSet rs;
		try{
			AMConnectionPool.getInstance();
			rs= AMConnectionPool.executeQueryStmt(query);

			while(rs.next()){
 				managed.put(rs.getString(1),rs.getString(2));
			}
			AMConnectionPool.closeResultSet(rs);
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return managed;
	}

	/**
	 * No request and isInsert false; the request overload passes true. Both hand the lookup to
	 * DBUtil, which owns it.
	 */
	public static HashMap getUnManagedNodes()
	{
		return getUnManagedNodes(null, false);
	}

	public static HashMap getUnManagedNodes(HttpServletRequest request)
	{
		return getUnManagedNodes(request, true);
	}
	
	public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert)
	{
		return DBUtil.getUnManagedNodes(request, isInsert);
	}
	
	
	/**
	 * Downtime list over every task name, with no task id filter.
	 */
	public static ArrayList getDowntimeList()
	{
		return getDowntimeList("");
	}

	/**
	 * get the list of tasks for displaying in the Maintenance downtime list view
	 */
	public static ArrayList getDowntimeList(String searchQ, Vector<String> taskIds) {
		String checkquery = "";
		String checkqueryMonthly = "";
		String delegated_check = " ";
		// A null taskIds adds no filter. A non-empty one is turned from "[1, 2]" into "1, 2" and
		// sanitised into a list of longs; an empty vector, or one that sanitises to null, becomes
		// TASKID IN (-1) in every branch of both queries.
		if (taskIds != null) {
			String sanitizedTaskIds = null;
			if (taskIds.size() > 0) {
				sanitizedTaskIds = AMSecurityUtil.getLongArrayasString(taskIds.toString().substring(1, taskIds.toString().length() - 1));
			}
			if (sanitizedTaskIds  == null) {
				sanitizedTaskIds = "-1";
			}
			delegated_check = " AND AM_MAINTENANCECONFIG.TASKID IN ("+sanitizedTaskIds+") ";
		}
		
		// Each dialect branch builds the same columns: one-time (custom), weekly and daily tasks
		// joined by UNION into checkquery, and monthly tasks in checkqueryMonthly, which adds the
		// date-wise and week-wise schedule columns. checkquery has three name placeholders, one
		// per union branch, and checkqueryMonthly one; the binding below relies on those counts.
		// STATUS '1' shows as Enabled, any other value as Disabled.
		if (DBQueryUtil.isMssql()) {
			checkquery = "(SELECT AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,"+
						  "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
						  "cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+"+
						  "cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,"+
						  "(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+"+
						  "cast(DATENAME (dw,ENDTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME, null as EFFECTFROMTIME "+
						  " FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE\t AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "+
						  " union (select AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION ,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,"+
						  "CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, "+
						  "AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,"+
						  "AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME, null as EFFECTFROMTIME "+
						  "from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "+
						  "union (select AM_MAINTENANCECONFIG.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE,"+
						  " CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"+
						  "SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME, "+
						  "SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  "+
						  "where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+")";
			checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"
						 +"'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,SUBSTRING(CONVERT(VARCHAR,AMW.STARTTIME,108),1,5) as WEEKWISESTARTTIME,ENDAFTER,SUBSTRING(CONVERT(VARCHAR,AMW.ENDTIME,108),1,5) as WEEKWISEENDTIME,SUBSTRING(CONVERT(VARCHAR,AMD.STARTTIME,108),1,5) as DATEWISESTARTTIME,SUBSTRING(CONVERT(VARCHAR,AMD.ENDTIME,108),1,5) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME "
						 +"from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						 +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						 +"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"
						 +"4"+"' and TASKNAME like ? "+delegated_check;
		}
		else if(DBQueryUtil.isPgsql()){
			// Same columns as the branch above, formatted with to_char and joined with ||; this
			// union is ordered by TASKID, though the merged list is sorted again below in any
			// case.
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME,"+
						 "'Only Once' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'dd Month YYYY, Day "+
						 "HH24:MI') as STARTTIME, to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'dd Month YYYY, Day HH24:MI') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE "+
						 "where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,"+
						  " AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, (AM_WEEKLYMAINTENANCE.STARTDAY || ' ' ||"+
						  " to_char(AM_WEEKLYMAINTENANCE.STARTTIME,'HH24:MI')) as STARTTIME, (AM_WEEKLYMAINTENANCE.ENDDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.ENDTIME,'HH24:MI')) as ENDTIME,"+
						  " null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union"+
						  " (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE"+
						  " WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME, to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME,"+
						  " to_char(EFFECTFROMTIME, 'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "+
						  "AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";
			checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,AM_MAINTENANCECONFIG.DATACOLLECTION,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1' "+
								" THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,to_char(AMW.STARTTIME,'HH24:MI') as WEEKWISESTARTTIME,ENDAFTER,to_char(AMW.ENDTIME,'HH24:MI') as WEEKWISEENDTIME,to_char(AMD.STARTTIME,'HH24:MI') as DATEWISESTARTTIME,to_char(AMD.ENDTIME,'HH24:MI') as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,to_char(EFFECTFROMTIME,'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME"+
					" from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"+"4"+"' and TASKNAME like ? "+delegated_check;
		

		}
		else
		{
			// Default branch, formatted with DATE_FORMAT and TIME_FORMAT and using IF for the
			// status text.
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,"
					+ "AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%d %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%d %M %Y, %W %H:%i') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where "
					+ "AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') "
					+ "as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME, DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "
					+ "AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";

				checkqueryMonthly = "select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1' "+
						" THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,TIME_FORMAT(AMW.STARTTIME,'%H:%i') as WEEKWISESTARTTIME,ENDAFTER,TIME_FORMAT(AMW.ENDTIME,'%H:%i') as WEEKWISEENDTIME,TIME_FORMAT(AMD.STARTTIME,'%H:%i') as DATEWISESTARTTIME,TIME_FORMAT(AMD.ENDTIME,'%H:%i') as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME"+
				" from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE='"+"4"+"' and TASKNAME like ? "+delegated_check;
		

		}
		ArrayList list = new ArrayList();
		try {
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(checkquery);
			// The search text is wrapped in % on both sides, so it matches anywhere in the task
			// name, and it goes in as a bound parameter rather than into the SQL text.
			ps.setString(1, "%" + searchQ + "%");
			ps.setString(2, "%" + searchQ + "%");
			ps.setString(3, "%" + searchQ + "%");
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(checkqueryMonthly);
			ps1.setString(1, "%" + searchQ + "%");
			list = DBUtil.getPropertiesList(ps);
			ArrayList monthlyWise = DBUtil.getPropertiesList(ps1);
			// Monthly rows are appended after the others, so it is the sort below that brings them
			// into task-id order.
			list.addAll(monthlyWise);
			
			// Sorts ascending by TASKID parsed as an int; both queries select a TASKID column, so
			// every row carries that property. A non-numeric id makes the sort throw, and the
			// catch then returns the list in whatever order it has.
			Collections.sort(list, new Comparator()
		 	{   
				@Override
				public int compare(Object o1, Object o2) 
		 	  	{
		 			Properties p1 = (Properties)o1;
		 		    Properties p2 = (Properties)o2;
			 		return (Integer.parseInt(p1.getProperty("TASKID"))) - (Integer.parseInt(p2.getProperty("TASKID")));
		 		}
		 	});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * get the list of tasks for displaying in the Maintenance downtime list view
	 */
	public static ArrayList getDowntimeList(String searchQ) {
		return getDowntimeList(searchQ, null);
	}
	
	
	/**
	 * Counts unmanaged resources of known types, leaving out EUM child ids. suppresstype 0 or 1
	 * restricts to that SUPPRESSTYPE; any other value counts every row. With withNativeid false,
	 * native monitor ids are excluded, and on the admin server also the ids listed in
	 * am.diagnostics.mas.ids.nativemonitors* settings. Errors are logged and the count stays 0.
	 */
	public static int getUnmanagedCount(int suppresstype, boolean withNativeid){
		StringBuilder query = new StringBuilder();
		int count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		    query.append("select count(mo.RESOURCEID) as COUNT from AM_UnManagedNodes umo,AM_ManagedObject mo where mo.TYPE in "+Constants.resourceTypes+" and mo.RESOURCEID=umo.resid"
						+" and mo.RESOURCEID NOT IN ("+Constants.getEUMChildString()+")");
		    if(suppresstype == 0 || suppresstype == 1){
		    	query.append(" and SUPPRESSTYPE = "+suppresstype);
		    }

		    if(! withNativeid){
		    	ArrayList nativeIdArr = new ArrayList();
		    	nativeIdArr.addAll(Constants.getNative_ids());
		    	if(EnterpriseUtil.isAdminServer()){
		    		ResultSet rs1 = null;
		    		try{
		    	    String query1 = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
		    	    rs1 = AMConnectionPool.executeQueryStmt(query1);
		    		while(rs1.next()){
		    			nativeIdArr.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId")));
		    		}
		    		}catch(Exception ex){
		    			ex.printStackTrace();
		    		}finally{
		    			AMConnectionPool.closeResultSet(rs1);
		    		}
		    	}
		    	// getConditionLong returns an IN clause; the replace turns it into NOT IN, which
		    	// relies on the helper's output containing exactly "mo.RESOURCEID in".
		    	String nativeResids = DBQueryUtil.getConditionLong("mo.RESOURCEID", nativeIdArr);
		    	nativeResids = nativeResids.replace("mo.RESOURCEID in", "mo.RESOURCEID NOT IN ");
		    	query.append(" and "+nativeResids);
		    }
		    ps = AMConnectionPool.getPreparedStatement(query.toString());
		    rs = AMConnectionPool.executeQuery(ps);
		    if(rs.next()){
		    	count = rs.getInt("COUNT");
		    }
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return count;
	}
	
	/**
	 * True when PluginUtil.isOPMPlusElBasedLic() holds, when either count is -1, or when the
	 * monitors in use plus toadd stay within the permitted count. Example: 50 permitted and 48 in
	 * use: toadd 2 gives 50 <= 50, true; toadd 3 gives 51, false. Any exception also answers true.
	 */
	public static boolean isallowed(int toadd) {
		try
		{
			if(PluginUtil.isOPMPlusElBasedLic()) {
				return true;
			}
			if (Constants.getNoofMonitors_withoutnatives() == -1
					|| FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1
					|| Constants.getNoofMonitors_withoutnatives() + toadd <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()) {
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			return true;
		}
	}
	
	/**
	 * Room for one more monitor: the permitted count must be strictly greater than the count in
	 * use, so 49 of 50 gives true and 50 of 50 false, the same answer as isallowed(1). Exceptions
	 * answer true.
	 */
	public static boolean isallowed(){
		try
		{
			if(PluginUtil.isOPMPlusElBasedLic()) {
				return true;
			}
			if (Constants.getNoofMonitors_withoutnatives() == -1 || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1
					|| FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives()) {
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return true;
		}
	}

    /**
     * Reports whether monitors in use reach limitPercentile of the permitted count. Example: 100
     * permitted, limitPercentile 0.8 and 80 in use: 100 * 0.8 <= 80, so hasReachedLimit is "true"
     * and limitPercentile is stored as "80.0". A permitted count of 0 or -1, or no monitors in
     * use, gives false.
     */
    public static Properties hasReachedLimit(double limitPercentile) {
        Properties toReturn = null;
        // Computed before the try, so a failure while counting escapes to the caller rather than
        // being logged. Under the isOPMPlusElBasedLic license the used count comes from the
        // category counts; otherwise it is the count without native monitors.
        int existingMonitorCount = PluginUtil.isOPMPlusElBasedLic() ? ((Integer) Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue() : Constants.getNoofMonitors_withoutnatives();
        boolean hasReachedLimit = false;
        try {
            toReturn = new Properties();
            if (existingMonitorCount > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() * limitPercentile <= existingMonitorCount) {
                hasReachedLimit = true;
            }
        } catch (Exception exception) {
            AMLog.debug("DataCollectionControllerUtil :: hasReachedLimit() :: Exception while checking if the existing monitor count has reached a particular percentile of permitted limit in current license :: Error message - " + exception.getMessage());
        } finally {
            toReturn.setProperty("existingMonitorCount", String.valueOf(existingMonitorCount));
            toReturn.setProperty("hasReachedLimit", String.valueOf(hasReachedLimit));
            toReturn.setProperty("monLimitForCurrentLicense", String.valueOf(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()));
            toReturn.setProperty("limitPercentile", String.valueOf(limitPercentile * 100));
        }
        return toReturn;
    }

    /**
     * True when the page-view count is -1 or still below the license maximum, e.g. 9999 used of
     * 10000 allowed is true and 10000 is false. Exceptions are logged and answer true.
     */
    public static boolean isRUMDCAllowed() {
        try {
            FreeEditionDetails fed =FreeEditionDetails.getFreeEditionDetails();
            if (RUMUtil.getPageViewsCount() == -1 || fed.getMaximumPageViewsAllowed() > RUMUtil.getPageViewsCount()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Builds "column in (a,b,c)" from the elements, appended as they are without quoting, e.g.
     * ("RESID", [5, 7]) gives "RESID in (5,7)". A null or empty vector gives "column in (-10)", so
     * the SQL stays well formed.
     */
    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column+ " in (");
        if (v != null && v.size() > 0) {
            for (int i=0; i < v.size(); i++){
                if (i + 1 == v.size()) {
                    sb.append(v.get(i) + ")");
                }
                else {
                    sb.append(v.get(i) + ",");
                }
            }
        }
        else {
            sb.append("-10)");
        }
        return sb.toString();
    }

    /**
     * Quoted variant: each element is turned into text with single quotes doubled, e.g. ["a",
     * "o'b"] gives "col in ('a','o''b')". A null or empty vector gives "col in (' ')", a
     * single-space literal.
     */
    public static String getConditionWithQuotes(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column+ " in ('");
        if (v != null && v.size() > 0) {
            for (int i=0; i < v.size(); i++){
                if (i + 1 == v.size()) {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "')");
                }
                else {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "','");
                }
            }
        }
        else {
            sb.append(" ')");
        }
        return sb.toString();
    }

    /**
     * Table that holds a monitor type's settings: a fixed table for the types listed in
     * getAuthenticationTables, otherwise AM_ARGS_<type id>, e.g. a type id of 12 gives AM_ARGS_12.
     * Returns null when the type is neither listed nor has an id.
     */
    public static String getAuthenticationTableName(String typeName){
        Hashtable<String,String> h1 = getAuthenticationTables();
        String tableName = h1.get(typeName);
        if(tableName == null || tableName.length() == 0){
            String typeId = com.adventnet.appmanager.util.Constants.getTypeId(typeName);
            if(typeId != null && typeId.length() > 0 ){
                tableName = "AM_ARGS_"+ typeId;
            }
        }
        return tableName;
    }
    /**
     * Rebuilt on every call: host-like types map to HostDetails and the listed server types to
     * AM_RESOURCECONFIG.
     */
    private static Hashtable getAuthenticationTables(){
        Hashtable to_return = new Hashtable();
        to_return.put("JDK1.5","AM_RESOURCECONFIG");
        to_return.put("WEBLOGIC-server","AM_RESOURCECONFIG");
        to_return.put("MSSQL-DB-server","AM_RESOURCECONFIG");
        to_return.put("SYBASE-DB-server","AM_RESOURCECONFIG");
        to_return.put("MYSQL-DB-server","AM_RESOURCECONFIG");
        to_return.put("DB2-server","AM_RESOURCECONFIG");
        to_return.put("WindowsNT","HostDetails");
        to_return.put("SUN","HostDetails");
        to_return.put("AIX","HostDetails");
        to_return.put("FreeBSD","HostDetails");
        to_return.put("Linux","HostDetails");
        to_return.put("Mac OS","HostDetails");
        to_return.put("Windows 2000","HostDetails");
        to_return.put("Windows 2003","HostDetails");
        to_return.put("Windows 2008","HostDetails");
        to_return.put("Windows XP","HostDetails");
        to_return.put("Windows Vista","HostDetails");
        to_return.put("Windows 7","HostDetails");
        to_return.put("Windows 8","HostDetails");
        to_return.put("Windows 10","HostDetails");
        to_return.put("Windows 2012","HostDetails");
        to_return.put("Windows 2016","HostDetails");
        to_return.put("Windows 11","HostDetails");
        to_return.put("Windows 2022","HostDetails");
        to_return.put("Windows 2019","HostDetails");
        to_return.put("Windows95","HostDetails");
        to_return.put("Windows","HostDetails");
        to_return.put("WindowsNT_Server","HostDetails");
        to_return.put("SUN PC","HostDetails");
        to_return.put("Sun Solaris","HostDetails");
        to_return.put("HP-UX","HostDetails");
        to_return.put(".Net","AM_RESOURCECONFIG");
        to_return.put("WLS-Cluster","AM_RESOURCECONFIG");
        to_return.put("snmp-node","HostDetails");
        to_return.put("Node","HostDetails");
        return to_return;
    }

    /**
     * Deletes the given ids together with their alerts. The parent id passed is "000", so the
     * parent-keyed clean-up in deleteMO is keyed on that value and not on these ids.
     */
    public static boolean deleteChild(String... resourceid) {
        Vector childid = new Vector();
        for(int i=0;i<resourceid.length;i++){
            childid.add(resourceid[i]);
        }
        return deleteMO("000", childid, true);
    }
    /**
     * As deleteMO(String, Vector, boolean) when the parent monitor is deleted as well. Otherwise
     * the parent is left alone: the clean-up done for parents is done for the deleted ids
     * themselves.
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts, boolean isParentDeleted) {
        return deleteMO(isParentDeleted ? parentResId : null, resIds, deleteAlerts);
    }

    /**
     * Deletes monitors and their data, in an order that matters: names are read before any row
     * goes, alerts and events are deleted and RCA applied again first when deleteAlerts is set,
     * table deletes are queued on one Statement and run only after the per-id and per-parent
     * caches are cleared, and the maps are rebuilt last. A null parentResId treats the ids
     * themselves as parents. Returns false when setup fails, when there are no ids to stand as
     * parents, or when any later step throws; the other steps still run.
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts) {
        StringBuilder deleteMOprint = new StringBuilder("");
        String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : "";
        boolean toReturn = true;
        Statement s = null;
        boolean templateAudit=false;
        boolean deleteRowAlone = false;
        DBUtil.deleteBussinessViewCache();
        try {
            // The Statement comes from a pooled connection and carries every queued delete; ids
            // are sanitised here, and a failure in either step returns false before any row is
            // deleted.
            s = com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
            resIds = AMSecurityUtil.getParsedVector(resIds, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Without a parent the ids become the parent list: Vector.toString "[12, 15]" is cut to
        // "12, 15", and the split below leaves leading spaces, which is why each entry is trimmed
        // before use.
        if(parentResId==null){
            if (resIds == null || resIds.size() <= 0) {
                return false;
            }
            String temp = resIds.toString();
            parentResId = temp.substring(1, temp.length() - 1);
        }
         List<String> parentResourceIdsList = Arrays.asList(parentResId.split(","));
        // Names must be read now, because AM_ManagedObject rows are among those deleted later and
        // some tables are keyed by name only.
        Vector<String> resNames = getResourceNameforResourceIDs(resIds);
        try {
            // On the admin server the host configuration rows are removed straight away, outside
            // the batch.
            if(EnterpriseUtil.isAdminServer() && resIds != null && resIds.size() > 0) {
                String query = "delete from AM_HOST_CONFIG_INFO where "+getCondition("RESOURCEID",resIds);
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (deleteAlerts) {
            try {
                // Alert and Event rows are deleted in their own batch, run at once, before the
                // cached events and thresholds for the ids are dropped.
                String resID_condition = getCondition("SOURCE",resIds);
                s.addBatch("delete from Alert where " + resID_condition);
                s.addBatch("delete from Event where " + resID_condition);
                s.executeBatch();
                s.clearBatch();
                deleteFromCache(resIds);
                


                // For each parent id, every RCA parent that lists it as a child, rows where it is
                // its own parent excepted, has applyRCA called again with the current time. On the
                // admin server this runs only for ids below EnterpriseUtil.RANGE.
                for(String res:parentResourceIdsList){
                    long resLong = AMSecurityUtil.parseLong(res.trim());
                    if( !EnterpriseUtil.isAdminServer() || (EnterpriseUtil.isAdminServer() && resLong < EnterpriseUtil.RANGE)) {
                    String parentsquery = "select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resLong+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resLong+"";
                    ArrayList rcaMapperDet = DBUtil.getRows(parentsquery);
                    for (int i=0;i<rcaMapperDet.size();i++) {
                        java.util.ArrayList ids = (java.util.ArrayList)rcaMapperDet.get(i);
                        new AMRCAnalyser().applyRCA(Integer.parseInt((String)ids.get(0)),Integer.parseInt((String)ids.get(1)),System.currentTimeMillis(),true,false,2);
                    }
                    }   
                }

                // Open tickets for the ids are closed with a message whose key ends in resolved or
                // closed, chosen by a global boolean setting.
                ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList<String>(resIds),
                    FormatUtil.getString("am.webclient.action.ticket."+(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state") ? "resolved" : "closed")+ ".msg",new String[] {FormatUtil.getString("am.webclient.fault.mondelete.txt")}), true);
            } catch (Exception e) {
                toReturn = false;
                e.printStackTrace();
            }
        }
        if(resIds != null && resIds.size() > 0) {
            // Host-resource clean-up is called by class name through reflection, with the id
            // vector as its single argument.
            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("deleteResourceIds", new Object[]{resIds});
        }
        
        List<DeleteTable> delteTablesList = new ArrayList<>();

        // Three kinds of deletes are queued: tables keyed by the parent ids, tables keyed by
        // resource id using the text "1, 2" cut from the vector, and tables keyed by resource name
        // using the quoted names, e.g. "'a', 'b'".
        Map<String, String> parResDelTableMap = getParResDelTablemapForResIdCriteria();
        if(parentResId != null && !"".equalsIgnoreCase(parentResId) && parResDelTableMap != null && parResDelTableMap.size() > 0) {
            delteTablesList.addAll(getDeleteTableList(parResDelTableMap, parentResId));
        }
        
        Map<String, String> resDelTableMapForResIdCri = getResDeltableMapForResIdCriteria(deleteAlerts);
        if(resIds != null && resIds.size() > 0 && resDelTableMapForResIdCri != null && resDelTableMapForResIdCri.size() > 0) {
            String temp = resIds.toString();
            temp = temp.substring(1, temp.length() - 1);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResIdCri, temp));
        }

        Map<String, String> resDelTableMapForResNameCri = getResDeltableMapForResNameCriteria();
        if(resNames != null && resNames.size() > 0 && resDelTableMapForResNameCri != null && resDelTableMapForResNameCri.size() > 0) {
            String temp = resNames.toString();
            temp = temp.substring(1, temp.length() - 1);
            AMLog.info("DataCollectionControllerUtil.deleteMO() v2 vals : "+temp);
            delteTablesList.addAll(getDeleteTableList(resDelTableMapForResNameCri, temp));
        }
        if(delteTablesList != null && !delteTablesList.isEmpty()) {
            for(DeleteTable delTable : delteTablesList) {
                try {
                    String query = delTable.getDeleteQuery();
                    // Deleting threshold or action mappings marks the deletion for template
                    // auditing, which is used below together with the thread-local key.
                    if(query.contains("AM_ATTRIBUTETHRESHOLDMAPPER") || query.contains("AM_ATTRIBUTEACTIONMAPPER")) {
                        templateAudit = true;
                    }
                    // Only queued here; nothing runs until executeBatch after the cache clean-up.
                    s.addBatch(query);
                } catch (Exception e) {
                    toReturn = false;
                    e.printStackTrace();
                }
            }
        }

        try {
            String templateAuditKey = MyThreadLocal.getTemplateAuditKey();
            // Only when the thread-local template audit key is deleteRowByUser, and template
            // mappings are being deleted, is each id audited below as a template association
            // removal.
            if("deleteRowByUser".equalsIgnoreCase(templateAuditKey)){
                deleteRowAlone = true;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        ADMUtil admutilObj = new ADMUtil();
        Set<Object> distinctResIDs = new HashSet<Object>();
        distinctResIDs.addAll(resIds);
        for (Object resourceID : distinctResIDs){
            String resType = DBUtil.getResourceType(resourceID.toString());
            // When several ids are deleted, the parent's own id is left out of the deletion log if
            // its type is unknown or ADMUtil gives it a base type id other than -1; every other
            // distinct id gets one log entry.
            if (parentResId.equals(resourceID) && (distinctResIDs.size() > 1) && ((resType == null) || (admutilObj.getBaseTypeID(resType) != -1))) {
                continue;
            }
            if(deleteMOprint.length()>0){
            deleteMOprint.append("\n");
        }
        // userName here is empty or systemadmin_enterprise, so each entry's fields are joined by "
        // | "; entries are joined by newlines and written once at the end.
        deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(resourceID.toString(),userName,true));
    }

        // Anomaly data is removed per id. When alerts are kept, deleteFromCache has not run, so
        // the per-resource threshold configuration is dropped here instead.
        for (Object resourceId : resIds) {
            AnomalyAPIImpl.getInstance().deleteAnomaly(Long.parseLong(resourceId.toString()),true);
            if (templateAudit && deleteRowAlone) {
                int parentIDforChildMO = DBUtil.getParentIdForChildMo(Integer.parseInt(resourceId.toString()));
                ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(Integer.parseInt(resourceId.toString()), parentIDforChildMO, false);
            }
            if (!deleteAlerts) {
                AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
            }
        }
        // Per parent id, four clean-ups run in separate try blocks so one failure does not skip
        // the rest; each failure only sets the result to false.
        for(String res:parentResourceIdsList){
            res = res.trim();
            try {
                DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(res);
            } catch (Exception e) {
                toReturn = false;
                e.printStackTrace();
            }
            
            try {
                DataCollectionComponent.removeComponent(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }
            try {
                Site24X7Util.removeDataFromCache(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }
            try {
                    DBUtil.removeConfigDataForResIdFromCache(res);
            } catch (Exception exc) {
                toReturn = false;
                exc.printStackTrace();
            }   
        }
        try {
            // Runs every queued table delete in one batch; on a managed server the admin side is
            // then told which ids went. The Statement is closed whether or not the batch succeeds.
            s.executeBatch();
            if (EnterpriseUtil.isManagedServer()){
                EnterpriseUtil.handleDeletionInAAM((String[])resIds.toArray(new String[resIds.size()]));
            }
        } catch (SQLException e) {
            toReturn = false;
            e.printStackTrace();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        try{
        // After the rows are gone, the maps and category counts are rebuilt and the
        // suppressed-alert entries for the parent and ids are dropped.
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
        Constants.refreshSAMCategoryCount();
        AMCacheHandler.removeSuppressAlertsCache(parentResId, resIds);
        }
        catch(Exception exc1){
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED NODES");
            exc1.printStackTrace();
        }
        if (!(deleteMOprint.length() <= 0)) {
            AMLog.logDeleteMO(deleteMOprint);
    }
        return toReturn;
    }

    /**
     * Drops cached events and threshold configuration for each resource-attribute pair, the entity
     * being "<resourceid>_<attributeid>", e.g. resource 1001 with attribute 700 gives "1001_700".
     * Attributes are those AM_ATTRIBUTES lists for the resource's type. An empty vector returns
     * before any query.
     */
    public static void deleteFromCache(Vector<String> v){
        AMLog.debug("Modified HashMap before Deletion----->"+AMCacheHandler.events.size());
        if (v.isEmpty()) {
            AMLog.debug("DataCollectionControllerUtil | deleteFromCache | Resourceid vector empty hence returning ");
            return;
        }
        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES WHERE "+getCondition("AM_ManagedObject.RESOURCEID",v)+" AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
            while(rs.next()) {
                String entity = rs.getString("RESOURCEID")+"_"+rs.getString("ATTRIBUTEID");
                FaultUtil.deleteEventFromCache(entity);
                AMCacheHandler.removeThresholdConfiguration(entity);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }

    /**
     * Sets the flag in memory only; the next updateAvailabilityStatusUnderMaintenance reloads it
     * from AM_GLOBALCONFIG.
     */
    public static void changeAvailabilityUpUnderMaintenance(boolean b) {
        availabilityUnderMaintenance = b;
    }

    public static boolean getAvailabilityUnderMaintenance(){
        return availabilityUnderMaintenance;
    }

    public static boolean getHealthUnderMaintenance() {
        return healthUnderMaintenance;
    }

    public static boolean getAlertsClearUnderMaintenance() {
        return alertsUnderMaintenance;
    }

    /**
     * In memory only; updateHealthUnderMaintenance reloads it from AM_GLOBALCONFIG.
     */
    public static void changeHealthClearUnderMaintenance(boolean b) {
        healthUnderMaintenance = b;
    }
    
    /**
     * In memory only; updateHealthUnderMaintenance reloads this one too.
     */
    public static void changeAlertsClearUnderMaintenance(boolean b) {
        alertsUnderMaintenance = b;
    }
    
    /**
     * Attribute 0 and collection time 0 mark this as a check outside data collection, so no thread
     * is registered and the data-collection exception never applies.
     */
    public static boolean underMaintenance(int resid) {
        return underMaintenance(resid+"",0,0);
    }
    
    
    
    // Returns "true" as soon as one child monitor of the group is under maintenance
    public static String getMGUnderMaintenance(String haid){
    AMConnectionPool.getInstance();
        ResultSet rs1Mian = null;
        // The group id is quote-escaped before it goes into the SQL, and only children whose type
        // is in Constants.resourceTypes are checked.
        String rs1Query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='"+String.valueOf(haid).replace("'", "''")+"' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in "+Constants.resourceTypes ;
        String monraoff = "false";
        try {
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            // Each underMaintenance call also updates caches and downtime rows for that child, and
            // the loop returns at the first child found in maintenance, so later children are not
            // checked.
            while(rs1Mian.next()){
                if(underMaintenance(rs1Mian.getString("CHILDID"))){
                    monraoff = "true";
                    return monraoff;
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return monraoff;
        } finally {
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return monraoff;
    }
    /**
     * Builds the unmanaged message: the plain text for SUPPRESSTYPE 0 or the suppressed text for
     * any other value, followed by the unmanaged-since text when a positive timestamp is stored,
     * else ".". Without a row the type stays 0 and the timestamp -1, giving the plain text and
     * ".".
     */
    public static String getTimeandTypeforUnmanaged(String resourceid,boolean role){
        ResultSet rs1Mian = null;
        long timestamp = -1;
        String message1=null;
        String message2=null;
        int type=0;
        String rs1Query = "select timestamp , suppresstype from AM_UNMANAGEDNODES where resid='"+AMSecurityUtil.parseLong(resourceid)+"'";
        try {
            Object[] params = null;
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            if(rs1Mian.next()){
                timestamp = AMSecurityUtil.parseLong(rs1Mian.getString("timestamp"));
                type = Integer.parseInt(rs1Mian.getString("suppresstype"));
            }
            params=new Object[]{new Date(timestamp).toString()};
            message1 = (type==0? FormatUtil.getString("am.webclient.unmanaged.message.text.type") : FormatUtil.getString("am.webclient.unmanaged.message.text.type.supress"));
             message2 = (timestamp > 0) ? FormatUtil.getString("am.webclient.unmanaged.message.text.timestamp",params)  : ".";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs1Mian);
        }
        return message1+message2;
    }

    public static boolean underMaintenance(int resid, int attributeid, long collectiontime) {
        return underMaintenance(resid+"",attributeid,collectiontime);
    }
    
    public static boolean underMaintenance(String resourceid) {
        return underMaintenance(resourceid,0,0);
    }


    /**
     * Reloads the availability flag; if several rows matched, the last one read wins. A failure
     * leaves the current value.
     */
    public static void updateAvailabilityStatusUnderMaintenance(){
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt(("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'"));
            while(rs.next()) {
                availabilityUnderMaintenance = rs.getBoolean("VALUE");
            }
        } catch(Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * As underMaintenance(String, int, long), for a resource of the given monitor type.
     */
    public static boolean underMaintenance(String resourceid, int attributeid, long collectiontime, String resourceType) {
        // Types matching the checked text are never in maintenance. The caller-supplied type lets
        // this answer without calling the three-argument version, which would otherwise look the
        // type up itself.
        if (resourceType != null && resourceType.contains("Site24x7")) {
            return false;
        }
        return underMaintenance(resourceid, attributeid, collectiontime);
    }

    /**
     * Loads both clear-under-maintenance flags in one query. NAME is read as column 1 of select *,
     * so this depends on the table's column order.
     */
    public static void updateHealthUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt(("select * from AM_GLOBALCONFIG where NAME in ('health.clear.under.maintenance', 'alerts.clear.under.maintenance')"));
            while(rs.next()) {
                if ("health.clear.under.maintenance".equals(rs.getString(1))) {
                    healthUnderMaintenance = rs.getBoolean("VALUE");
                }
                else if ("alerts.clear.under.maintenance".equals(rs.getString(1))) {
                    alertsUnderMaintenance = rs.getBoolean("VALUE");
                }
            }
        } catch(Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /*
     * Checks whether the resource (or one of its parent groups) is inside an active
     * maintenance schedule, and updates the maintenance caches and alerts accordingly.
     */
    public static boolean underMaintenance(String resourceid, int attributeid, long collectiontime) {
        // Normalises the id, e.g. "007" becomes "7", so cache and table keys match; non-numeric
        // input throws to the caller.
        resourceid = String.valueOf(Integer.parseInt(resourceid));
        String resType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resourceid));
        if (resType != null && resType.contains("Site24x7")) {
            return false;
        }
        boolean isDataCollectionCall = false;
        boolean isDcDuringMaintenance = false;
        // A positive collection time and attribute id mark a data collection call. The resource
        // leaves dataCollectionResourceId, to be added back at the end only if collection is still
        // allowed during maintenance, and the current thread is registered so isUnManaged can
        // recognise the call.
        if (collectiontime > 0L && attributeid > 0) {
            isDataCollectionCall = true;
            if (AMCacheHandler.dataCollectionResourceId.contains(resourceid)) {
                AMCacheHandler.dataCollectionResourceId.remove(resourceid);
            }
            String name = Thread.currentThread().getName();
            AMCacheHandler.setDcResourceIdVsThreadNameCache(resourceid, name);
        }
        // Waits in 200 ms steps, with no time limit, while updateMaintenanceTable swaps the list.
        while (islocked) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // No task is mapped to any resource, so the resource leaves the under-maintenance list
            // and the answer is no. Only emptiness is tested; a non-empty list does not tell
            // whether this resource is in it.
            if (maintenanceTable.isEmpty()) {
                if (AMCacheHandler.underMaintenanceList != null) {
                    AMCacheHandler.underMaintenanceList.remove(resourceid);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean undermaintenance = false;
        boolean isDataCollection = false;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String attributeid_health = null;
        String timezone = null;
        try {
            long creationtime = 0L;
            // Reads the resource's creation time and parent rows, joined with its type-2
            // attributes and attribute 731; the last row's attribute id is kept as
            // attributeid_health. A parent id puts that group into gruoparray, so tasks on the
            // group apply too, except for Process and Service resources, which add their own id
            // and replace attributeid as below.
            String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID=" + resourceid + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)";
            Vector gruoparray = new Vector();
            rs = AMConnectionPool.executeQueryStmt(querysubgroup);
            while (rs.next()) {
                creationtime = rs.getLong("CREATIONTIME");
                attributeid_health = rs.getString("ATTRIBUTEID");
                if (rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null")) {
                    if (!rs.getString("RESOURCETYPE").equals("Process") && !rs.getString("RESOURCETYPE").equals("Service")) {
                        gruoparray.addElement(rs.getString("PARENTID"));
                    } else {
                        gruoparray.addElement(rs.getString("RESOURCEID"));
                        if (rs.getString("ATTRIBUTEID").equals("731")) {
                            attributeid = Integer.parseInt(rs.getString("ATTRIBUTEID"));
                        } else {
                            attributeid = Integer.parseInt(attributeid_health) - 1;
                        }
                    }
                }
                // A passed attribute id of 2200 is replaced by attributeid_health - 1, the same
                // value Process and Service rows without attribute 731 get.
                if (attributeid == 2200) {
                    attributeid = Integer.parseInt(attributeid_health) - 1;
                    AMLog.logDowntimeScheduler("under maintenance method has been called for resid : " + resourceid + "attributeid " + attributeid);
                }
            }
            AMConnectionPool.closeResultSet(rs);
            // Extends the task lookup to the groups, e.g. gruoparray [40] gives "or
            // AM_TASKIDRESOURCEIDMAPPER.RESOURCEID in (40)".
            String groupidstring = "";
            if (!gruoparray.isEmpty()) {
                groupidstring = "or " + getCondition("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID", gruoparray);
            }
            // Enabled (STATUS=1) non-monthly tasks mapped to the resource or its groups, with
            // daily, weekly and custom times side by side from the outer joins. Ordering
            // DATACOLLECTION descending puts tasks that allow data collection first, so when
            // several match, such a task decides. RESID is the id the task is mapped to, which may
            // be the group rather than the resource.
            String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION ,AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE not in('4') and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                timezone = rs.getString("TIMEZONE");
                // Now, as seen in the task's time zone; every window in this row is compared with
                // it.
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                String resid = rs.getString("RESID");
                if (rs.getInt("TYPE") == 1) {
                    try {
                        Hashtable h = new Hashtable();

                        // A daily task counts only once its effect-from time has passed.
                        if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() >= calendar.getTimeInMillis()) {
                            continue;
                        }

                        Calendar calendar1 = Calendar.getInstance();
                        Calendar calendar2 = Calendar.getInstance();

                        Time starttime = rs.getTime("DAILY_STARTTIME");
                        Time endtime = rs.getTime("DAILY_ENDTIME");

                        // Builds the window around today from the task's times. A start hour after
                        // the end hour crosses midnight: for 22:00 to 02:00, at 01:30 the window
                        // is yesterday 22:00 to today 02:00, and at 23:00 it is today 22:00 to
                        // tomorrow 02:00. Equal hours with a later start minute follow the same
                        // idea by minutes; any other window lies within today.
                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), starttime.getHours(), starttime.getMinutes(), 0);
                        if (starttime.getHours() > endtime.getHours()) {
                            // Not yet past today's end time, so the window began yesterday.
                            if (endtime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (endtime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
                                calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                            } else {
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                            }
                        } else if (starttime.getHours() == endtime.getHours()) {
                            if (starttime.getMinutes() > endtime.getMinutes()) {
                                // Same hour with the start minute after the end minute, e.g. 10:50
                                // to 10:10: before 10:50 today the window is yesterday 10:50 to
                                // today 10:10, otherwise today 10:50 to tomorrow 10:10.
                                if (starttime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (starttime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                                } else {
                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                }
                            } else {
                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                            }
                        } else {
                            calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), endtime.getHours(), endtime.getMinutes(), 0);
                        }
                        // Seconds are already 0; clearing the milliseconds left from getInstance
                        // makes both bounds whole minutes.
                        calendar1.set(Calendar.MILLISECOND, 0);
                        calendar2.set(Calendar.MILLISECOND, 0);
                        // Outside the window, so this task does not apply and the next row is
                        // tried.
                        if (calendar1.getTimeInMillis() > calendar.getTimeInMillis() || calendar2.getTimeInMillis() < calendar.getTimeInMillis()) {
                            continue;
                        }
                        undermaintenance = true;
                        AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());

                        try {
                            String temp = "";
                            // The previous message for this resource is dropped before the new one
                            // is stored.
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            // StartTime becomes the latest of the window start, the monitor's
                            // creation time and the task's effect-from time, chosen case by case:
                            // effect-from before the window start uses the window start, or
                            // creation if the monitor is newer; effect-from after the window start
                            // uses effect-from, or creation if that is later.
                            if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
                                if (creationtime < calendar1.getTimeInMillis()) {
                                    if (timezone != null && !"null".equals(timezone)) {
                                        // The window start's wall-clock text is parsed as a time
                                        // in the task's zone, so StartTime holds the actual
                                        // instant; e.g. with the server on UTC and a task zone of
                                        // UTC+05:30, a 22:00 start becomes the instant 16:30 UTC.
                                        // StartTimeInSelectedTimezone keeps the unconverted value
                                        // for display.
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                        formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                        formatter.setTimeZone(TimeZone.getDefault());
                                        h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                        h.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                    } else {
                                        h.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                    }
                                } else {
                                    h.put("StartTime", creationtime);
                                }
                            } else if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime) {
                                h.put("StartTime", creationtime);
                            } else if (timezone != null && !"null".equals(timezone)) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
                                formatter.setTimeZone(TimeZone.getDefault());
                                h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                h.put("StartTimeInSelectedTimezone", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                            } else {
                                h.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                            }
                            h.put("EndTime", new Long(calendar2.getTimeInMillis()));
                            h.put("TaskName", rs.getString("TASKNAME"));
                            h.put("TimeZone", timezone);
                            h.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            // Stored under both the mapped id and the resource id, in both tables,
                            // and checkMaintenance then opens a maintenance downtime row for each
                            // of the two ids.
                            messageTable.put(resid, h);
                            messageTable.put(resourceid, h);
                            resunderMaintenance.put(resid, h);
                            resunderMaintenance.put(resourceid, h);
                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            // A task that allows collection, met during a data collection call,
                            // lets collection go on; the result is settled after the loop.
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } else if (rs.getInt("TYPE") == 2) {
                    try {
                        Hashtable h = new Hashtable();
                        // Day names map to Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7. A
                        // name missing from this table makes parseInt fail and the row is skipped
                        // by the catch.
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

                        // Both ends are placed within the current week of the default Calendar.
                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                        calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                        calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                        calendar1.set(Calendar.SECOND, starttime.getSeconds());
                        calendar1.set(Calendar.MILLISECOND, 0);

                        calendar2.set(Calendar.DAY_OF_WEEK, endday_int);
                        calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
                        calendar2.set(Calendar.MINUTE, endtime.getMinutes());
                        calendar2.set(Calendar.SECOND, endtime.getSeconds());
                        calendar2.set(Calendar.MILLISECOND, 0);

                        // An end earlier in the week than the start means the window wraps into
                        // the next week, so the end moves on 7 days.
                        if (calendar1.getTimeInMillis() > calendar2.getTimeInMillis()) {
                            calendar2.add(Calendar.DATE, 7);
                        }
                        // Same window one week earlier, for windows that started last week
                        calendar3 = (Calendar) calendar1.clone();
                        calendar4 = (Calendar) calendar2.clone();
                        calendar3.add(Calendar.DATE, -7);
                        calendar4.add(Calendar.DATE, -7);

                        // Example with a week starting on Sunday: Saturday 22:00 to Monday 06:00
                        // becomes this Saturday to next Monday. On Sunday at 03:00 only the copy
                        // one week back, last Saturday 22:00 to this Monday 06:00, covers the
                        // time, and thisweek turns false.
                        boolean thisweek = true;
                        if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                        } else if (calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar3.getTime() + "," + calendar3.getTimeInMillis() + " and completed @ " + calendar4.getTime() + "," + calendar4.getTimeInMillis());
                            thisweek = false;
                        }
                        if (!undermaintenance) {
                            continue;
                        }
                        try {
                            Hashtable table = new Hashtable();
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            // StartTime for the matched week: the window start, zone-adjusted as
                            // in the daily case, or the creation time when the monitor was created
                            // after the window began.
                            if (thisweek) {
                                if (calendar1.getTimeInMillis() < creationtime) {
                                    table.put("StartTime", creationtime);
                                } else if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                } else {
                                    table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                }
                                table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                            } else {
                                if (calendar3.getTimeInMillis() < creationtime) {
                                    table.put("StartTime", creationtime);
                                } else if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    table.put("StartTimeInSelectedTimezone", new Long(calendar3.getTimeInMillis()));
                                } else {
                                    table.put("StartTime", new Long(calendar3.getTimeInMillis()));
                                }
                                table.put("EndTime", new Long(calendar4.getTimeInMillis()));
                            }
                            table.put("TaskName", rs.getString("TASKNAME"));
                            table.put("TimeZone", timezone);
                            table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            messageTable.put(resourceid, table);
                            messageTable.put(resid, table);
                            resunderMaintenance.put(resourceid, table);
                            resunderMaintenance.put(resid, table);

                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } else {
                    // Only custom (one-time) tasks remain; any other TYPE is skipped.
                    if (rs.getInt("TYPE") != 3) {
                        continue;
                    }
                    try {
                        // Custom windows are fixed start and end timestamps compared with now in
                        // the task's zone.
                        if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() || rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()) {
                            continue;
                        }
                        undermaintenance = true;
                        AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + new Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime()) + ",," + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + new Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime()) + "," + rs.getTimestamp("CUSTOM_ENDTIME").getTime());

                        try {
                            Hashtable h = new Hashtable();
                            if (messageTable.containsKey(resourceid)) {
                                messageTable.remove(resourceid);
                            }
                            // Custom StartTime: the task start when the monitor existed before it,
                            // re-read in the task's zone from the column text; otherwise the
                            // creation time.
                            if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
                                if (timezone != null && !"null".equals(timezone)) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                    formatter.parse(rs.getString("CUSTOM_STARTTIME"));
                                    formatter.setTimeZone(TimeZone.getDefault());
                                    h.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                    h.put("StartTimeInSelectedTimezone", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                } else {
                                    h.put("StartTime", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                }
                            } else {
                                h.put("StartTime", creationtime);
                            }
                            h.put("EndTime", new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
                            h.put("TaskName", rs.getString("TASKNAME"));
                            h.put("TimeZone", timezone);
                            h.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                            messageTable.put(resourceid, h);
                            messageTable.put(resid, h);
                            resunderMaintenance.put(resourceid, h);
                            resunderMaintenance.put(resid, h);
                            checkMaintenance(resourceid, messageTable, undermaintenance);
                            checkMaintenance(resid, messageTable, undermaintenance);
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                            if (isDataCollection && isDataCollectionCall) {
                                isDcDuringMaintenance = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // Reached only after a row matched, since misses use continue, so the first
                // matching task in DATACOLLECTION order wins.
                break;
            }
            // Collection allowed during this data collection call: the result so far turns to no,
            // and the monthly loop below is skipped.
            if (isDataCollection && isDataCollectionCall) {
                undermaintenance = false;
            }
            // Monthly tasks need their own query over the week-wise and date-wise tables; the
            // second form wraps the times in TIME() for that dialect.
            query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            if (DBQueryUtil.isMysql()) {
                query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=" + resourceid + " " + groupidstring + ") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            // Not entered when collection during maintenance was already decided above.
            while (rs.next() && !isDcDuringMaintenance) {
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                String resid = rs.getString("RESID");
                Calendar calendar1 = null;
                Calendar calendar2 = null;
                // Only enabled monthly tasks whose effect-from time has passed are checked.
                if (rs.getInt("TYPE") != 4 || rs.getTimestamp("EFFECTFROMTIME").getTime() > calendar.getTimeInMillis()) {
                    continue;
                }
                String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
                try {
                    // SCHEDULEDMONTHS holds one character per month, indexed by Calendar.MONTH
                    // from 0 for January; '1' means the task runs that month, e.g. "010000000000"
                    // runs only in February.
                    if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
                        boolean startOverFlow = false;
                        boolean endOverFlow = false;

                        if (rs.getBoolean("DATEWISE")) {
                            Time starttime = rs.getTime("DATEWISESTARTTIME");
                            Time endtime = rs.getTime("DATEWISEENDTIME");
                            int startdate_int = rs.getInt("STARTDATE");
                            int enddate_int = rs.getInt("ENDDATE");

                            // Negative dates count back from the end of the month
                            if (startdate_int < 0 && enddate_int < 0) {
                                // Both dates must be negative for this conversion; with a 31-day
                                // month, -1 becomes 31 and -2 becomes 30.
                                startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
                                enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
                            }

                            // If the calendar comes back on a different day of month than
                            // requested, the start is flagged and the window is not used; if only
                            // the end differs, the end moves to getMaxTimeStampInMonth of the
                            // start.
                            calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                            if (calendar1.get(Calendar.DATE) != startdate_int) {
                                startOverFlow = true;
                            }
                            calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                            if (calendar2.get(Calendar.DATE) != enddate_int) {
                                endOverFlow = true;
                            }
                            if (!startOverFlow && endOverFlow) {
                                calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
                            }
                        } else {
                            // Week-wise form: the start date comes from CalendarUtil.getDate with
                            // STARTDAY and STARTSON in the current month, set to the start time,
                            // and the end from computeEndDate with ENDAFTER and the end time.
                            Time starttime = rs.getTime("WEEKWISESTARTTIME");
                            Time endtime = rs.getTime("WEEKWISEENDTIME");
                            int startday_int = rs.getInt("STARTDAY");
                            int endafter_int = rs.getInt("ENDAFTER");
                            int startson_int = rs.getInt("STARTSON");

                            calendar1 = Calendar.getInstance();
                            calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));

                            calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                            calendar1.set(Calendar.MINUTE, starttime.getMinutes());

                            calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(), endtime.getMinutes());
                        }

                        // Inside the window and the start did not overflow; DATACOLLECTION is
                        // recorded for the collection decision made after the table is written.
                        if (!startOverFlow && calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                            undermaintenance = true;
                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                            isDataCollection = rs.getInt("DATACOLLECTION") == 1;
                        }
                    }
                    if (!undermaintenance) {
                        continue;
                    }
                    try {
                        Hashtable table = new Hashtable();
                        if (messageTable.containsKey(resourceid)) {
                            messageTable.remove(resourceid);
                        }
                        // Monthly StartTime: effect-from when the window began before it and the
                        // monitor already existed, else the creation time when the monitor is
                        // newer than the window, else the window start, zone-adjusted as before.
                        if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
                            table.put("StartTime", rs.getTimestamp("EFFECTFROMTIME").getTime());
                        } else if (calendar1.getTimeInMillis() < creationtime) {
                            table.put("StartTime", creationtime);
                        } else if (timezone != null && !"null".equals(timezone)) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                            formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                            formatter.setTimeZone(TimeZone.getDefault());
                            table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                            table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                        } else {
                            table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                        }
                        table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                        table.put("TaskName", rs.getString("TASKNAME"));
                        table.put("TimeZone", timezone);
                        table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                        messageTable.put(resourceid, table);
                        messageTable.put(resid, table);
                        resunderMaintenance.put(resourceid, table);
                        resunderMaintenance.put(resid, table);

                        checkMaintenance(resourceid, messageTable, undermaintenance);
                        checkMaintenance(resid, messageTable, undermaintenance);
                        // Only a hit that allows collection during a data collection call ends the
                        // loop here; otherwise the remaining monthly rows are still read.
                        if (!isDataCollection || !isDataCollectionCall) {
                            continue;
                        }
                        isDcDuringMaintenance = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }
            // When collection goes on during maintenance the resource is reported as not under
            // maintenance, while the alert handling below still treats it as in maintenance.
            if (isDcDuringMaintenance) {
                undermaintenance = false;
            }
            // No active window: open maintenance rows of each group and of the resource are closed
            // through checkMaintenanceUpTime.
            if (!undermaintenance && !isDcDuringMaintenance) {
                if (!gruoparray.isEmpty()) {
                    for (int i = 0; i < gruoparray.size(); i++) {
                        checkMaintenanceUpTime((String) gruoparray.get(i));
                    }
                }
                checkMaintenanceUpTime(resourceid);
            }
            // A remembered window that no longer applies is closed: checkMaintenance with false
            // sets the uptime and removes the entry.
            if (!undermaintenance && resunderMaintenance.containsKey(resourceid) && !isDcDuringMaintenance) {
                checkMaintenance(resourceid, resunderMaintenance, undermaintenance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeResultSet(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With the availability flag set, applyThreshold is called with the value 1 for this
        // attribute and collection time while the resource is in maintenance.
        if (attributeid != 0 && getAvailabilityUnderMaintenance() && (undermaintenance || isDcDuringMaintenance)) {
            AMThresholdApplier apply = new AMThresholdApplier();
            apply.applyThreshold(Integer.parseInt(resourceid), attributeid, 1L, collectiontime);
        }
        // In maintenance, alerts are cleared: those of the resource and all its children when the
        // alerts flag is set, else only the health attribute's alert when the health flag is set.
        if (undermaintenance || isDcDuringMaintenance) {
            if (getAlertsClearUnderMaintenance()) {
                clearAllDependatantAlerts(resourceid);
            } else if (attributeid_health != null && getHealthUnderMaintenance()) {
                FaultUtil.clearAlert(resourceid + "_" + attributeid_health, false);
            }
        }
        try {
            // Keeps the shared under-maintenance list in step with the answer, adding the id only
            // once.
            if (undermaintenance && !AMCacheHandler.underMaintenanceList.contains(resourceid)) {
                AMCacheHandler.underMaintenanceList.add(resourceid);
            } else if (!undermaintenance) {
                AMCacheHandler.underMaintenanceList.remove(resourceid);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Marks the resource so other code can see that its collection goes on during maintenance.
        if (isDcDuringMaintenance) {
            AMCacheHandler.dataCollectionResourceId.add(resourceid);
        }
        return undermaintenance;
    }

    /**
     * For the given resource, get all its corresponding child resources.
     * And for the resource and each child, clear the alerts raised on their attributes.
     * @param resourceid - Parent resource for which dependent alerts should be cleared.
     */
    public static void clearAllDependatantAlerts(String resourceid) {
        try {

            Vector<String> childIds = new Vector<String>();

            // Children are gathered first, then the resource itself is added so its own alerts are
            // cleared too.
            ParentChildRelationalUtil.getAllChildwithParentMonitors(childIds, String.valueOf(resourceid));
            childIds.add(resourceid); //To clear the entity too.

            /*Map with Key as Entity of Alert, Value as Attribute display name and its Resource name*/
            Map<String, HashMap<String, String>> entityList = getEntityList(childIds);
            /*Loop over Map and Clear*/

            for (Map.Entry<String, HashMap<String, String>> entry : entityList.entrySet()) {

                String entity = entry.getKey();
                HashMap<String, String> entValues = entry.getValue();
                String displayName = FormatUtil.getString(entValues.get("DISPLAYNAME"));
                String resourceName = entValues.get("RESOURCENAME");

                // Each alert is cleared with a text naming the attribute and the resource; a
                // failure stops the loop and is only logged.
                FaultUtil.clearAlert(entity, true, "", FormatUtil.getString("am.fault.maintenance.alertcleared.attributes.text", new String[]{displayName, resourceName}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all alert entities whose source is one of the given resources.
     * return The Map of entity with their Display Name, Resource Name.
     */
    public static Map<String, HashMap<String, String>>  getEntityList(Vector<String> resIds) {

        // Maps each alert ENTITY to its attribute's display name and the source's resource name,
        // joining Alert.CATEGORY to the attribute id as text. Ids are parsed as long before the
        // try, so a non-numeric id throws to the caller. One name lookup is made per alert row,
        // and a repeated entity keeps the last row.
        Map<String, HashMap<String, String>> entityList = new HashMap<String, HashMap<String, String>>();
        ResultSet rs = null;
        List<Long> resIdsList = new ArrayList<>();
        for (String resId : resIds) {
            resIdsList.add(Long.parseLong(resId));
        }

        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ENTITY, DISPLAYNAME, SOURCE from Alert inner join AM_ATTRIBUTES attr on Alert.CATEGORY =CAST( attr.ATTRIBUTEID AS varchar) where SOURCE IN "+DBUtil.getInConditonQueryfromListLong(resIdsList));
            while (rs.next()) {
                HashMap<String, String> details = new HashMap<String, String>();
                details.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));

                details.put("RESOURCENAME", DBUtil.getResourceNameFromId(rs.getString("SOURCE")));
                entityList.put(rs.getString("ENTITY"), details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }

        return entityList;
    }

    // Reloads the ids of resources that have a maintenance task mapped to them.
    public static void updateMaintenanceTable() {

        // Set before the read and cleared in finally, so waiting readers resume even when the
        // query fails.
        islocked = true;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER");
            // The new list replaces the old one only once it is read in full. If the query or the
            // reading fails, the previous ids stay.
            ArrayList newTable = new ArrayList();
            while (rs.next()) {
                newTable.add(rs.getString(1));
            }
            maintenanceTable = newTable;
        } catch (Exception e) {
            rs = null;
            e.printStackTrace();
        } finally {
            islocked = false;
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /*Builds the maintenance tooltip message, with start and end time, for a monitorgroup's symbol.*/
    public static String getMaintenanceMessageForMG(String resourceid) {
        String message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.msg");
        try {
            if (resourceid != null) {
                // Without an entry the generic text is kept. The time pair comes from
                // getMaintenanceStartAndEndTime, split on ";".
                if (messageTable.containsKey(resourceid)) {
                    String temp = getMaintenanceStartAndEndTime(resourceid);
                    String time[] = temp.split(";");
                    message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.txt", new String[]{time[0], time[1]});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /*Builds the maintenance tooltip message, with start and end time, for a resource's symbol.*/
    public static String getMaintenanceMessage(String resourceid) {
        // Same steps as for monitor groups, with the details-page texts.
        String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt");
        try {
            if (resourceid != null) {
                if (messageTable.containsKey(resourceid)) {
                    String temp = getMaintenanceStartAndEndTime(resourceid);
                    String time[] = temp.split(";");
                    message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg", new String[]{time[0], time[1]});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    // Returns "<start>;<end>" of the resource's maintenance, each followed by its time zone when known.
    public static String getMaintenanceStartAndEndTime(String resourceid) {
        Hashtable h = new Hashtable();
        h = (Hashtable) messageTable.get(resourceid);
        // The shown start prefers StartTimeInSelectedTimezone, the unconverted wall-clock value,
        // so with a zone set both times read as times in the task's zone and each is followed by
        // ",<zone>". An entry must exist; the callers check containsKey first.
        Long startTime = ((Long) h.get("StartTime"));
        if (h.containsKey("StartTimeInSelectedTimezone")) {
            startTime = (Long) h.get("StartTimeInSelectedTimezone");
        }
        String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(startTime));
        String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date((Long) h.get("EndTime")));
        String timezone = (String) h.get("TimeZone");
        if (timezone != null && !timezone.equalsIgnoreCase("null")) {
            starttime = starttime.concat(",").concat(timezone);
            endtime = endtime.concat(",").concat(timezone);
        }
        return starttime.concat(";").concat(endtime);
    }


    // Returns "4" when one of the task's active maintenance schedules covers the current time.
    public static String underMaintenanceTaskCheck(String resourceid, int attributeid, long collectiontime){
        // Despite the parameter name, the id is used as a TASKID throughout. Results: "1" no
        // active window found, "2" no mapped resource or a group task whose group has no children,
        // "3" a custom window has ended, "4" a window covers now.
        String underMaintenanceStatus = "1";
        long residLong = AMSecurityUtil.parseLong(resourceid);
        boolean noExpiredSatusForTask = false;
	// Removed first, so the id stays in activeTasks only if this check finds an active window.
	activeTasks.remove(resourceid);
        while(islocked){
            try{
                Thread.sleep(200);
	    }catch(Exception e){
                e.printStackTrace();
	    }
        }
        // Also waits while the connection-break handler refreshes the pool.
        while(AMConnectionBreakHandlerImpl.isRefreshInProgress()){
            try{
                Thread.sleep(200);
	    }catch(Exception e){
                e.printStackTrace();
	    }
        }
	
        try{
            if(maintenanceTable==null || maintenanceTable.isEmpty()){
                return "1";
	    }
	}
	catch(Exception e){
            e.printStackTrace();
            return "1";
	}

        boolean undermaintenance = false;
        String type="";
        ResultSet rs1=null,rs=null;
	AMConnectionPool amcp =AMConnectionPool.getInstance(); 
	try{
            rs1=amcp.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject,"+ 
            "AM_TASKIDRESOURCEIDMAPPER where AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
            if(rs1.next()){
                // Only the first mapped resource's type is read; a task on a resource of type HAI
                // whose group has no child in AM_PARENTCHILDMAPPER returns "2".
                type="HAI".equals(rs1.getString("TYPE"))?"group":"";
                if(type.equals("group")){
                    ResultSet rs2=null;
                    try{
			rs2 = amcp.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from"+ 
                        " AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where"+ 
                        " AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and "+
                        " AM_ManagedObject.TYPE='HAI' and " +
			" AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
                        if(rs2.next()){
                            underMaintenanceStatus = "1";
                        }else{
                            underMaintenanceStatus = "2";
			    activeTasks.remove(resourceid);

			    return underMaintenanceStatus;
                        }
                    
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        amcp.closeResultSet(rs2);
                    }
                }
            }else{
                // A task with no mapped resource returns "2".
                underMaintenanceStatus = "2";
                activeTasks.remove(resourceid);
                return underMaintenanceStatus;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            amcp.closeResultSet(rs1);
        }
	
	try{	
	    long creationtime = 0;
	    String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, "
                 +"AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TYPE,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, "
                + "AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, "
                + "AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, "
                + "AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, "
                + "AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME "
		+ "from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG "+
		"left outer join AM_DAILYMAINTENANCE " +
		"on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
		"left outer join AM_WEEKLYMAINTENANCE " +
		"on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
	   	"left outer join AM_CUSTOMMAINTENANCE " +
		"on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+
		"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID" +
		" and AM_MAINTENANCECONFIG.STATUS=1 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
                " and AM_MAINTENANCECONFIG.TYPE not in('4') order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            String timezone =null;
	    rs=amcp.executeQueryStmt(query);
	    while(rs.next()) {
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                if(rs.getInt("TYPE") == 1){
                    //Daily Maintenance
                    try{
                        Hashtable maint = new Hashtable();
			// Same daily rule as in underMaintenance, with the same-hour end case written
			// differently: for 22:00 to 02:30, at 01:00 the window is yesterday 22:00 to today
			// 02:30, while at 02:45 it is today 22:00 to tomorrow 02:30, which does not cover the
			// time.
			if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()){
                            Calendar fromcal = Calendar.getInstance();
                            Calendar tocal = Calendar.getInstance();
                            Time starttime = rs.getTime("DAILY_STARTTIME");
                            Time endtime = rs.getTime("DAILY_ENDTIME");
                            fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , starttime.getHours() , starttime.getMinutes() , 0);
			    if(starttime.getHours() > endtime.getHours()){//startHour is larger
				if(endtime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY))//curH is Smaller than reqH
				{
				    if(endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() < calendar.get(Calendar.MINUTE)){
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) + 1 , endtime.getHours() , endtime.getMinutes() , 0); // add One DAY
				    }else{
					fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) - 1 , starttime.getHours() , starttime.getMinutes() , 0); // minus One DAY
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				    }
				}else{//makeEndDay +1
				    tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH)+1 , endtime.getHours() , endtime.getMinutes() , 0);
				}
		            }else if(starttime.getHours() == endtime.getHours()){
				if(starttime.getMinutes() > endtime.getMinutes()){//startMin is large
				    if(starttime.getHours() >= calendar.get(Calendar.HOUR_OF_DAY) && (starttime.getHours() != calendar.get(Calendar.HOUR_OF_DAY) || starttime.getMinutes() > calendar.get(Calendar.MINUTE))){
					fromcal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) - 1 , starttime.getHours() , starttime.getMinutes() , 0);
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				    }else{
					tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) + 1 , endtime.getHours() , endtime.getMinutes() , 0);
				    }
		                }else{
				    tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
				}
                    	    }else{
				tocal.set(calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH) , endtime.getHours() , endtime.getMinutes() , 0);
                    	    }
                            // The first covering row sets "4" and ends the loop.
                            if((fromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) && (tocal.getTimeInMillis() >= calendar.getTimeInMillis())){
                                undermaintenance = true;
                                AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + fromcal.getTime()+","+ fromcal.getTimeInMillis() + " and completed @ " + tocal.getTime()+","+tocal.getTimeInMillis());
                                underMaintenanceStatus = "4";
				activeTasks.add(resourceid);
                                break;
                            }
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}else if(rs.getInt("TYPE") == 2){
                    //Weekly Maintenance
                    try{
                        Hashtable weekday = new Hashtable();
                        weekday.put("Sunday","1");
                        weekday.put("Monday","2");
                        weekday.put("Tuesday","3");
                        weekday.put("Wednesday","4");
                        weekday.put("Thursday","5");
                        weekday.put("Friday","6");
                        weekday.put("Saturday","7");
			Calendar fromcal 	 = Calendar.getInstance();
			Calendar tocal 	 = Calendar.getInstance();
			Calendar prevweekfromcal = Calendar.getInstance();
			Calendar prevweektocal   = Calendar.getInstance();
            	        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                        Time endtime 	= rs.getTime("WEEKLY_ENDTIME");
                        String startday = rs.getString("WEEKLY_STARTDAY");
			String endday 	=rs.getString("WEEKLY_ENDDAY");
			int startday_int = Integer.parseInt((String)weekday.get(startday));
                        int endday_int 	= Integer.parseInt((String)weekday.get(endday));
			
			// Weekly bounds come from CalendarUtil.getDateTimeOfWeek; a wrapped window moves its
			// end on 7 days, and the copies one week back catch a window that began last week.
			fromcal = CalendarUtil.getDateTimeOfWeek(startday_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
			tocal = CalendarUtil.getDateTimeOfWeek(endday_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());	
			if(fromcal.getTimeInMillis() > tocal.getTimeInMillis()){
				Calendar ref =tocal;
				tocal.add(Calendar.DATE, 7);
			}
			prevweekfromcal = (Calendar)fromcal.clone();
			prevweektocal = (Calendar)tocal.clone();
			
			Calendar ref =prevweekfromcal;
			prevweekfromcal.add(Calendar.DATE, -7);//prev week check
			
			ref =prevweektocal;
			prevweektocal.add(Calendar.DATE, -7);//prev week check
		
			boolean thisweek = true;

			if((fromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) && (tocal.getTimeInMillis() >= calendar.getTimeInMillis())){
				undermaintenance = true;	
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + fromcal.getTime()+","+ fromcal.getTimeInMillis() + " and completed @ " + tocal.getTime()+","+tocal.getTimeInMillis());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					
				}
			}else if((prevweekfromcal.getTimeInMillis() <= calendar.getTimeInMillis() ) 
						&& (prevweektocal.getTimeInMillis() >= calendar.getTimeInMillis())){

				undermaintenance = true;
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + prevweekfromcal.getTime()+","+ prevweekfromcal.getTimeInMillis() + " and completed @ " + prevweektocal.getTime()+","+prevweektocal.getTimeInMillis());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					thisweek = false;	
				}
			}
			if(undermaintenance){
				break;
			}
		    }catch(Exception e){
			e.printStackTrace();
		    }
		}else if(rs.getInt("TYPE") == 3){
		    //Custom Maintenance
		    try{
			// An ended custom window sets "3" but the loop goes on; an active one sets "4" and
			// breaks, and one still to come is remembered so "3" can be undone at the end.
			if(rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis()){
			    underMaintenanceStatus = "3";
			}
			else if((rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() ) && (rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis())){
				undermaintenance = true;
				AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + rs.getTimestamp("CUSTOM_ENDTIME").getTime());
				{
					underMaintenanceStatus = "4";
					activeTasks.add(resourceid);
					break;
				}
			}
			else if(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis()) {
				noExpiredSatusForTask = true;
			}        
		    }catch(Exception e){
			e.printStackTrace();
		    }
                }
	    }
	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    amcp.closeResultSet(rs);
	}
	try{	
	    // Monthly schedules are evaluated as in underMaintenance; the first covering row sets "4"
	    // and ends the loop.
	    String query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,"+
		"ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+
		"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
		"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
		"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		+ "and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE=4 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
                " order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            if(DBQueryUtil.isMysql()){
                query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,"+
			"ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+
			"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
			"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+
			"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
			+ "and AM_MAINTENANCECONFIG.STATUS=1 and AM_MAINTENANCECONFIG.TYPE=4 and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong +
			" order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
	    	
            }
            String timezone = null;
            rs=amcp.executeQueryStmt(query);
            while(rs.next()){
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                Calendar cal1 = null;
                Calendar cal2 = null;
				
                if(rs.getInt("TYPE") == 4){
                    if(rs.getTimestamp("EFFECTFROMTIME").getTime() <= calendar.getTimeInMillis()){
			    String scheduledMonths = rs.getString("SCHEDULEDMONTHS"); 
			    try {
                                if(scheduledMonths.charAt(calendar.get(Calendar.MONTH))== '1'){
				boolean checkOverFlow = false;
                                boolean checkEndDateOverFlow = false;
                                   if(rs.getBoolean("DATEWISE")){
                                        Time starttime = rs.getTime("DATEWISESTARTTIME");
                                        Time endtime = rs.getTime("DATEWISEENDTIME");
				        int startdate_int = rs.getInt("STARTDATE");
                                        int enddate_int = rs.getInt("ENDDATE");
					if(startdate_int < 0 && enddate_int < 0){
						startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
						enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
					}
                                        cal1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                                        if(cal1.get(Calendar.DAY_OF_MONTH) != startdate_int){
                                            checkOverFlow = true;
                                        }
                                        cal2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                                        if(cal2.get(Calendar.DAY_OF_MONTH) != enddate_int){
                                            checkEndDateOverFlow = true;
                                        }
                                        if(!checkOverFlow){
                                            if(checkEndDateOverFlow){
                                                cal2 = CalendarUtil.getMaxTimeStampInMonth(cal1);
                                            }
                                        }
                                    }else{
                                        Time starttime = rs.getTime("WEEKWISESTARTTIME");
                                        Time endtime = rs.getTime("WEEKWISEENDTIME");
                                        int startday_int = rs.getInt("STARTDAY");
                                        int endafter_int = rs.getInt("ENDAFTER");
                                        int startson_int = rs.getInt("STARTSON");
                                        cal1 = Calendar.getInstance();
                                        cal1 = CalendarUtil.getDate(startday_int, startson_int, cal1.get(Calendar.MONTH), cal1.get(Calendar.YEAR));
                                        cal1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                        cal1.set(Calendar.MINUTE, starttime.getMinutes());
                                        cal2 = CalendarUtil.computeEndDate(cal1, endafter_int, endtime.getHours(), endtime.getMinutes());
                                     }
                                        
                                        if(!checkOverFlow){
                                            if((cal1.getTimeInMillis() <= calendar.getTimeInMillis() ) && (cal2.getTimeInMillis() >= calendar.getTimeInMillis())){
						undermaintenance = true;
						AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid+ "  started @ " + cal1.getTimeInMillis()+","+ cal1.getTime() + " and completed @ " + cal2.getTimeInMillis()+","+cal2.getTime());
						{
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
						}
                                            }
                                    }
				if(undermaintenance){
					break;
				}
				}
				
			    }catch(Exception e){
				e.printStackTrace();
			    }
		        }
	           }
            }
	    }catch(Exception e){
            e.printStackTrace();
	    }finally{
            amcp.closeResultSet(rs);
	    }
	// A task with one ended custom window and another still to come is not reported as ended.
	if(underMaintenanceStatus.equals("3") && noExpiredSatusForTask) {
		underMaintenanceStatus = "1";
	}
        return underMaintenanceStatus;
    }

    /**
     * End time of the stored window in medium date and short time format for the default locale;
     * an empty string when there is no entry or on error.
     */
    public static String getMaintenanceEndTime(String resourceid){
    	String message="";
    	try{
    		if(resourceid != null && messageTable.containsKey(resourceid)){
    			Hashtable h = new Hashtable();
    			h=(Hashtable)messageTable.get(resourceid);
    			String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long)h.get("EndTime")).longValue()));
    			message=endtime;
    		}
    	}catch(Exception e){
            e.printStackTrace();
        }
    	return message;
    }

    /**
     * Schedules a script collector to run now. One that is running and started less than 60 s ago
     * is left alone and "AlreadyRunning" returned; elapsed time is in whole seconds, so 59.9 s
     * counts as 59. Otherwise the old collector is deactivated and removed from KeyValue_Monitor,
     * and a new one, named from AM_ManagedObject, is scheduled at the current time and registered.
     * On success the Properties are empty.
     */
    public static Properties rescheduleScriptDataCollection(int resourceid, String resourcetype)
    {
        Properties toReturn = new Properties();
        ResultSet rs1=null;
        try
        {
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
            if(amkv != null)
            {
                if(amkv.getDCStatus() && (System.currentTimeMillis()-amkv.getStartedTime())/1000 < 60 ) // If there a thread still running or it is already running recently
                {
                    AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
                    toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
                }
                amkv.setActive(false);
                Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
            }
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));

            String resourcename = "";
            AMConnectionPool.getInstance();
            // With no row the name stays empty and the collector is still created.
            rs1= AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid);
            if(rs1.next())
            {
                resourcename = rs1.getString("RESOURCENAME");
            }
            amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype);
            Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        }
        catch(Exception exc)
        {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs1);
        }
        return toReturn;
    }

    /**
     * Reschedules the data collection of a custom (script based) monitor.
     * @param resourceid - ResourceID of the Monitor
     * @param resourcetype - Resource type of the monitor
     * @param baseid - Base type ID of the monitor
     * @param basetype - Base type of the monitor
     */
    public static Properties rescheduleCustomDataCollection (int resourceid, String resourcetype, int baseid, String basetype) {
        Properties toReturn = new Properties();
        ResultSet rs1= null;
        boolean isPrometheusSupported = false;
        try
        {
            AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
            Properties p = getAttributeProps(resourcetype);
            if(amkv != null)
            {
            	// EUM types first check whether their collection is still in progress; the same 60
            	// s rule as for script monitors applies after that.
            	if (Constants.resourceTypesEUMList.contains(resourcetype) && AgentUtil.getInstance().checkForEUMMonitorsReschedule(resourceid, resourcetype)) {
            		AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! EUM Monitor with resourceid "+resourceid+" has been in progress since quiting to initiate the PollNow for now.");
            		toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
            	}
            	if(amkv.getDCStatus() && (System.currentTimeMillis()-amkv.getStartedTime())/1000 < 60 ) // If there a thread still running or it is already running recently
                {
                    AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
                    toReturn.setProperty("message", "AlreadyRunning");
                    return toReturn;
                }
                amkv.setActive(false);
                // The old collector's flag selects one named scheduler; otherwise QueryMonitor and
                // WebsphereMQ types have their own and the rest use KeyValue_Monitor. The new
                // collector is scheduled by the same rule, so without an old collector the flag's
                // scheduler is never chosen.
                isPrometheusSupported = amkv.isPrometheusSupportedMonitor();
                if(isPrometheusSupported) {
                	Scheduler.getScheduler("Prometheus").removeTask(amkv);
                }else if( resourcetype != null && resourcetype.equals("QueryMonitor") ) { 
                        Scheduler.getScheduler("QueryMonitor").removeTask(amkv);
                }else if ( resourcetype != null && resourcetype.equals("WebsphereMQ")) {
                    Scheduler.getScheduler("MQSeries").removeTask(amkv);
                }else{
                	Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
                }    
            }
            AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
            String resourcename = "";
            String amcreated = "NO";
            String dcclass = "";
            String dctype = "";
            int dcstarted = 1;
            AMConnectionPool.getInstance();
            // Only resources whose type has the Script Monitor base type match. AMCREATED YES
            // selects the constructor that also takes DCCLASS, DCTYPE and DCSTARTED; without a row
            // the short constructor is used with an empty name.
            rs1 = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid);
            if(rs1.next())
            {
                resourcename = rs1.getString("RESOURCENAME");
                amcreated = rs1.getString("AMCREATED");
                dcclass = rs1.getString("DCCLASS");
                dctype = rs1.getString("DCTYPE");
                dcstarted = rs1.getInt("DCSTARTED");
            }
            if(amcreated!=null && amcreated.equals("YES")) {
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
            }else{
                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p);
            }
            if (isPrometheusSupported) {
            	amkv.setPrometheusSupported(true);
            	Scheduler.getScheduler("Prometheus").scheduleTask(amkv,System.currentTimeMillis());
            }else if( resourcetype != null && resourcetype.equals("QueryMonitor") ){
                    Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv,System.currentTimeMillis());
            }else if( resourcetype != null && resourcetype.equals("WebsphereMQ") ){
                    Scheduler.getScheduler("MQSeries").scheduleTask(amkv,System.currentTimeMillis());
            }else{
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv,System.currentTimeMillis());
            }
            AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
        }
        catch(Exception exc)
        {
            AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs1);
        }
        return toReturn;
    }
    /**
     * To get the AttributeProperties from Database
     * @param type resource type of the monitor
     * @return attribute name to attribute id mapping
     */
    public static Properties getAttributeProps(String type){

        Properties p = new Properties();

        String qry2 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DATATABLE, ARCHIVEDDATA_TABLENAME  from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT  where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
        		"and RESOURCETYPE =?";
        ResultSet rs=null;
        PreparedStatement ps = null;
        try {

            ps = AMConnectionPool.getPreparedStatement(qry2);
            ps.setString(1,type);
            rs = ps.executeQuery();
            while(rs.next()){
                //Storing only availability, health and response time data.
                if(rs.getString(2).equals("Health") || rs.getString(2).equals("Availability")){
                p.setProperty(rs.getString(2),rs.getString(1));
                }
                // ResponseTime is kept only when it is stored in AM_ManagedObjectData and archived
                // in one of the two min-max-average tables named here.
                if(rs.getString(2).equals("ResponseTime") && rs.getString("DATATABLE").equals("AM_ManagedObjectData") && (rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_RESPONSETIME_MinMaxAvgData") || rs.getString("ARCHIVEDDATA_TABLENAME").equals("AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData"))){
                	p.setProperty(rs.getString(2),rs.getString(1));
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        AMLog.debug("The gAP  to be returned====>"+p);
        return p;
    }

    public static int getPolling() {
		return polling;
	}

	/**
	 * Must stay positive, since isFullDataCollection takes each resource's count modulo this
	 * value. Existing counters are kept, so the new period runs on from each resource's current
	 * count.
	 */
	public static void setPolling(int polling) {
		DataCollectionControllerUtil.polling = polling;
	}

	public static Hashtable getDcCount() {
		return dcCount;
	}

	/**
	 * Replacing the map restarts every resource's count; each resource's next call is handled as a
	 * first call.
	 */
	public static void setDcCount(Hashtable dcCount) {
		DataCollectionControllerUtil.dcCount = dcCount;
	}
	
	/**
	 * The managed and unmanaged maps live in DBUtil; these accessors only pass through.
	 */
	public static HashMap getUnmanaged_nodes() {
		return DBUtil.getUnmanaged_nodes();
	}

	public static void setUnmanaged_nodes(HashMap unmanaged_nodes) {
		DBUtil.setUnmanaged_nodes(unmanaged_nodes);
	}

	public static HashMap getManaged_nodes() {
		return DBUtil.getManaged_nodes();
	}

	public static void setManaged_nodes(HashMap managed_nodes) {
		DBUtil.setManaged_nodes(managed_nodes);
	}
    
    /**
     * Updates the downtime changed resource ids in the cache.
     * @param downtimeChangedResid resource whose downtime changed
     * @param downtimeChangedChilds child resources, may be null
     */
    public static void updateChildCacheForSuppressAlarms(String downtimeChangedResid, String[] downtimeChangedChilds){
    	List<String> downtimeChangedChild = new ArrayList<String>();
    	if(downtimeChangedChilds!=null){
    		// Arrays.asList gives a fixed-size list backed by the array.
    		downtimeChangedChild = Arrays.asList(downtimeChangedChilds);
    	}
    	AMCacheHandler.updateDowntimeChangedResIds(downtimeChangedResid, downtimeChangedChild);	
    }

    /**
     * checkMaintenance is used to insert and update AM_MO_DowntimeData table for the corresponding
     * entry in schTable for the scheduled downtime.
     * @param resid  -- resid of the monitor
     * @param schTable  -- maintenance table holding StartTime, EndTime and an optional TaskDescription per resid
     * @param value -- true to start the scheduled maintenance, false to complete it
     */

    public static void checkMaintenance(String resid, Hashtable schTable, boolean value)
    {
        	long startMain, endMain, downtime = 0, uptime = 0;
        	int type = 0;
                // The entry must already be in schTable under the normalised id, or the lookups
                // below throw; underMaintenance stores it just before calling.
                resid=AMSecurityUtil.parseLongtoStr(resid,false);
        	Hashtable h = (Hashtable)schTable.get(resid);
        	startMain = ((Long)h.get("StartTime")).longValue();
        	endMain = ((Long)h.get("EndTime")).longValue();
                // Runs of whitespace in the description collapse to one space, e.g. "disk  \n
                // swap" becomes "disk swap".
                String taskDesc = h.containsKey("TaskDescription") ? ((String)h.get("TaskDescription")).trim().replaceAll("\\s+", " ") : null ;
                AMConnectionPool.getInstance();
                ResultSet select=null;
                // Reads only the newest downtime row of the resource, limited to one row in the
                // dialect's own syntax.
                String selectQuery = "select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = "
                    + resid + " order by DOWNTIME desc";
           	    selectQuery = DBQueryUtil.getTopNValues(selectQuery, "1");
           	    
                try {
                    select=AMConnectionPool.executeQueryStmt(selectQuery);
                    if (select.next())
                    {
                        downtime = select.getLong("DOWNTIME");
                        uptime = select.getLong("UPTIME");
                        type = select.getInt("TYPE");
                        AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : "+ downtime + "UPTIME is :  " + uptime + "TYPE is :  " + type);
                        // The newest row is still open.
                        if (uptime == 0)
                        {
                              if(value == true)
                              {
                                    // An open row of TYPE 1 or 2 is ended at the maintenance start
                                    // and a TYPE 3 row opened from there. Example: open row
                                    // DOWNTIME 1000 and start 5000: its UPTIME becomes 5000 and a
                                    // row (5000, 0, 3) is added. An open row that began after the
                                    // start, say at 6000, is deleted instead, and the maintenance
                                    // row still starts at 5000.
                                    if ((type == 1) || (type == 2))
                                    {
                                          /* update the corresponding last entry of a monitor with uptime as scheduled maintenance start time */
                                          String query = "update AM_MO_DowntimeData set UPTIME = "+startMain+" where RESID = " + resid + " and DOWNTIME = "+ downtime;
                                          if(downtime > startMain)
                                          {
                                                /* the last downtime starts after the maintenance start, so it is removed */
                                                query = "delete from AM_MO_DowntimeData where RESID = " + resid + " and DOWNTIME = "+ downtime;
                                          }
                                          try {
                                                AMConnectionPool.executeUpdateStmt(query);
            					EnterpriseUtil.addUpdateQueryToFile(query);
                                                AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(startMain+"")+" and took "+(startMain-downtime)+" ms");
                                          } catch (Exception ex) {
                                                ex.printStackTrace();
                                          }
                                          // The task description, when present, is stored as a
                                          // downtime note at the same start time.
                                          query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                + resid + "', '" + startMain + "', 0, 3)";
                                          try {
                                                AMConnectionPool.executeUpdateStmt(query);
                                                if(taskDesc != null && !"".equals(taskDesc))
                                                {
                                                    ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                                }
                                          } catch (Exception ex) {
                                                ex.printStackTrace();
                                          }
                                          EnterpriseUtil.addUpdateQueryToFile(query);
                                    }
                                    else
                                    {
                                          AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
                                    }
                              }
                              // Ending maintenance: the open TYPE 3 row gets the end time if it
                              // has passed, otherwise the current time; the entry is removed from
                              // schTable and updateDowntime may open a TYPE 1 row from that
                              // moment.
                              if(value == false)
                              {
                            	  if(endMain <= System.currentTimeMillis()){
                            		String query = "update AM_MO_DowntimeData set UPTIME = "+endMain+" where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+ downtime;
                            		try {
                            			  AMConnectionPool.executeUpdateStmt(query);
                                          EnterpriseUtil.addUpdateQueryToFile(query);
                                          schTable.remove(resid);
                                          updateDowntime(resid, endMain);
                                          AMLog.debug("COMPLETED SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(endMain+"")+" and took "+(endMain-downtime)+" ms");
                            		} catch (Exception ex) {
                            			ex.printStackTrace();
                            		}
                            	  }
                            	  else{
                            		String query = "update AM_MO_DowntimeData set UPTIME = "+System.currentTimeMillis()+" where RESID = " + resid + " and TYPE = 3 and DOWNTIME = "+ downtime;
                        			try {
                        				AMConnectionPool.executeUpdateStmt(query);
                                        EnterpriseUtil.addUpdateQueryToFile(query);
                                        schTable.remove(resid);
                                        updateDowntime(resid, System.currentTimeMillis());
                                        AMLog.debug("COMPLETED SCHEDULED MAINTENANCE BY UPDATING CURRENTTIME : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(System.currentTimeMillis()+"")+" and took "+(System.currentTimeMillis()-downtime)+" ms");
				    } catch (Exception ex) {
					ex.printStackTrace();
				    }
                                  }
                             }
                        }
                        // Newest row already closed and maintenance starting: a TYPE 3 row is
                        // opened only if now lies in [start, end). Example: start 1000, end 9000,
                        // now 5000: a row closed at 3000 ended inside the window, so the new row
                        // starts at 5000; a row closed at 500 makes it start at 1000.
                        if (uptime != 0 && value == true)
                        {
                              /* The last entry is already closed: if the current time lies within the
                               * scheduled maintenance, a new maintenance downtime entry is inserted.
                              */
                            String query = null ;
                            if ((System.currentTimeMillis() >= startMain) && (System.currentTimeMillis() < endMain))
                            {
                                 if((startMain <= uptime) && (uptime <= System.currentTimeMillis()))
                                 {
                                       // last entry closed during the maintenance, start from now
                                       long downTime = System.currentTimeMillis();
                                       query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                 + resid + "', '" + downTime + "', 0, 3)";
                                       try {
                                    	   AMConnectionPool.executeUpdateStmt(query);
                                           if(taskDesc != null && !"".equals(taskDesc))
                                           {
                                               ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), downTime);
                                           }
                                       }  catch (Exception ex) {
                                    	   ex.printStackTrace();
                                       	}
                                 }
                                 else
                                 {
                                       // start from the maintenance start time
                                       query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                                 + resid + "', '" + startMain + "', 0, 3)";
                                       try {
                                    	   AMConnectionPool.executeUpdateStmt(query);
                                           if(taskDesc != null && !"".equals(taskDesc))
                                           {
                                               ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                           }
                                       } catch (Exception ex) {
					   ex.printStackTrace();
                                   }
                                }
                            }
                            if(query != null){
                        	EnterpriseUtil.addUpdateQueryToFile(query);
                            }
                        }
                  }
                  else
                  {   //no entry yet for the monitor in AM_MO_DowntimeData
                      // First row for this resource: a maintenance row opens from the window
                      // start.
                      if (value == true)
                      {
                            //fresh creation of downtime entry for that monitor
                            String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"
                                  + resid + "', '" + startMain + "', 0, 3)";
                            try {
                            	AMConnectionPool.executeUpdateStmt(query);
                                if(taskDesc != null && !"".equals(taskDesc))
                                {
                                    ReportUtil.insertDowntimeNote(taskDesc, -1, Long.parseLong(resid), startMain);
                                }
                            } catch (Exception ex) {
				ex.printStackTrace();
                            }
                            EnterpriseUtil.addUpdateQueryToFile(query);
                      }
                  }
              } catch (Exception exx) {
            	  exx.printStackTrace();
              }finally {
                  if (select != null)
                  {
                      try {
                          AMConnectionPool.closeResultSet(select);
                      }
                      catch(Exception e){
                          e.printStackTrace();
                      }
                  }
              }
    }   // end of method checkMaintenance.

      /**
       * Inserts a new downtime entry into AM_MO_DowntimeData when the latest availability event
       * of the monitor has severity 1 and no open downtime of type 1 exists.
       * @param resourceid -- resourceid of the monitor
       * @param downtime  -- downtime to be recorded
       */

      public static void updateDowntime (String resourceid, long downtime)
      {
            AMConnectionPool.getInstance();
            ResultSet select = null;
            String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
            if (FaultUtil.getLatestEvent(resourceid+"_"+availId) != null)
            {
                  // The latest availability event is looked up again to read its SEVERITY; only a
                  // value of 1 leads on.
                  int severity = Integer.parseInt((String)FaultUtil.getLatestEvent(resourceid+"_"+availId).get("SEVERITY"));
                  if (severity == 1)
                  {
                        try {
                              select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "
                                          + resourceid + " and UPTIME = 0 and TYPE = 1");
                              /** we have to check for the existance of down time for monitor with uptime =0 alone **/
                              if (select.next())
                              {
                                     //already inserted...
                                     AMLog.debug("Already Inserted");
                              }
                              else
                              {
                                    //fresh insert
                                    String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values ('"
                                          + resourceid + "','" + downtime + "', 0, 1, -1)";
                                    // Opens a TYPE 1 row at the given time with REASONID -1, only
                                    // when no TYPE 1 row is already open.
                                    AMConnectionPool.executeUpdateStmt(query);
                                    EnterpriseUtil.addUpdateQueryToFile(query);
                              }
                        }  // end of try loop
                        catch (Exception ex)
                        {
                              ex.printStackTrace();
                        }
                        finally
                        {
                              if (select != null)
                              {
                                    try {
                                          AMConnectionPool.closeResultSet(select);
                                          }
                                    catch(Exception e) { }
                              }
                        }
                  }       // end of if 'severity == 1' loop
            }// end of if loop
      }

      /**
       *  Closes an unmanaged (type 2) downtime entry with the given uptime.
       * @param resid  -- resid of the monitor
       * @param down -- downtime of the entry to be closed
       * @param up -- uptime to be set
       */

      public static void updateAM_MO_DowntimeData(String resid, long down, long up)
      {
            try {
                  resid=AMSecurityUtil.parseLongtoStr(resid,false);
                  AMConnectionPool.getInstance();
                  String query = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 2 and DOWNTIME = "+down;
                  AMConnectionPool.executeUpdateStmt(query);
                  EnterpriseUtil.addUpdateQueryToFile(query);
                  // After the unmanaged row is closed, a TYPE 1 row may open from the same moment
                  // if the latest availability event has severity 1.
                  updateDowntime(resid, up);
                  AMLog.debug("COMPLETED UNMANAGED TIME: For the Monitor : "+resid+" started @ "+FormatUtil.formatDT(down+"")+" and completed @ "+FormatUtil.formatDT(up+"")+" and took "+(up-down)+" ms" );
            } catch (Exception ex) {
                  ex.printStackTrace();
            }
      }

      /**
       *  Delegates to updateAM_MO_DowntimeDataOld(String resid).
       *  @param resid - ResourceId
       */
      public static void updateAM_MO_DowntimeDataOld(int resid)
      {
          updateAM_MO_DowntimeDataOld(String.valueOf(resid));
      }

    
	/**
	 * Used by the unmanage paths. Does nothing while the resource is under maintenance, and that
	 * check itself updates maintenance state. Otherwise an open row of any type other than 2 is
	 * closed at now and a new row inserted at now through insertAM_MO_DowntimeData; with no such
	 * row, a row is inserted unless an open TYPE 2 row already exists.
	 */
	public static void updateAM_MO_DowntimeDataOld(String resid){
		if(underMaintenance(resid))
			return;
		else{
			ResultSet sel=null;ResultSet selUnmg=null;
			AMConnectionPool.getInstance();
		 try{
			long residId = Long.parseLong(resid);
			// The statements here use bound parameters; the mirrored copy below repeats the values
			// inline.
			PreparedStatement selPs = AMConnectionPool.getPreparedStatement("select DOWNTIME from AM_MO_DowntimeData where RESID = ? and UPTIME = 0 and TYPE != 2");
			selPs.setLong(1, residId);
			sel= selPs.executeQuery();
			long curTime = System.currentTimeMillis();
			if(sel.next()){
			long downTime = sel.getLong("DOWNTIME");
			PreparedStatement updPs = AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME = ? where RESID = ? and DOWNTIME = ?");
			updPs.setLong(1, curTime);
			updPs.setLong(2, residId);
			updPs.setLong(3, downTime);
			AMConnectionPool.executeUpdateStmt(updPs);
			EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+residId+" and DOWNTIME = "+downTime);
			insertAM_MO_DowntimeData(resid, curTime);
				
		}else{
			    PreparedStatement unmgPs = AMConnectionPool.getPreparedStatement("select DOWNTIME from AM_MO_DowntimeData where RESID = ? and TYPE = 2 and UPTIME = 0");
			    unmgPs.setLong(1, residId);
			    selUnmg=unmgPs.executeQuery();
			    if(selUnmg.next()){
			    	AMLog.debug("Already the Row is inserted in AM_MO_DowntimeData");
			    	
			    }else{
			    	
			    	insertAM_MO_DowntimeData(resid, curTime);
			    }
		    } 
		}catch(Exception exx)
		 {
			 exx.printStackTrace();
		 }finally {
			 if(sel!=null&&selUnmg!=null)
			 {
				 try
				 {
				 AMConnectionPool.closeResultSet(sel);
				 AMConnectionPool.closeResultSet(selUnmg);
				 }catch(Exception e){}
			 }
		 }
		}
	
	}
    
	public static void insertAM_MO_DowntimeData(String resid,long down){
		DBUtil.insertAM_MO_DowntimeData(resid,down);
	}

    /**
     * Finds the application ids of the given instance ids and decides which applications are
     * unmanaged too. One with a single instance always is; one with several only when every
     * instance is unmanaged already or in this request. Example: ids [101] and application 500
     * with instances 101 and 102: if 102 is managed and not listed, 500 stays; if 102 is
     * unmanaged, the result is [101, 500]. Only with isAPI are rows queued and downtime and filter
     * lists updated here. Errors are logged and the input returned.
     */
    public static String[] appendAPMInsightApplicationIDsToUnmanage(String[] resourceid, ArrayList<String> unmanageNodes, boolean isAPI) {
        try {
            String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid, false);

            AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
            String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[]{tempResourceIdAsCSV});
            ArrayList<Long> apmInsightResourceIds = (ArrayList<Long>) SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (apmInsightResourceIds.size() > 0) {
                boolean appToBeUnmanaged = true;
                ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                for (Long appId : apmInsightResourceIds) {
                    ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                    if(appInfo != null){
                        Long appInstanceIds[] = appInfo.getInstanceIds();
                        if(appInstanceIds.length > 1){
                            appToBeUnmanaged = true;
                            // the application is unmanaged only when none of its instances stays managed
                            for (long appInstanceId : appInstanceIds) {
                                if (!InsightUtilApi.isUnManaged(appInstanceId) && !tempResourceidList.contains(String.valueOf(appInstanceId))) {
                                    appToBeUnmanaged = false;
                                    break;
                                }
                            }
                        }
                        else{
                            appToBeUnmanaged = true;
                        }
                        if (appToBeUnmanaged) {
                            if(isAPI) {
                                unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + appId + ")");
                                EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + appId + ")");

                                updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(appId)));

                                updateArgsTableFilterList(Integer.parseInt(String.valueOf(appId)),false);
                            }
                            tempResourceidList.add(String.valueOf(appId));
                        }
                    }
                    else{
                        AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationForUnmanage :: Some Error occured While fetching Application info for instances");
                    }

                }
                resourceid = tempResourceidList.stream().toArray(String[]::new);
            }
            else if(isAPI) {
                // No application found: with isAPI the first id is expanded to its application and
                // instance ids, each unmanaged here, and those ids are returned.
                String AppandinsIds[] = {String.valueOf(resourceid[0])};
                AppandinsIds = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(AppandinsIds);
                for (String resId : AppandinsIds) {
                    unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + resId + ")");
                    EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + resId + ")");

                    updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(resId)));

                    updateArgsTableFilterList(Integer.parseInt(String.valueOf(resId)),false);
                }
                resourceid=AppandinsIds;
            }
        }
        catch (Exception e){
            AMLog.debug("DataCollectionControllerUtil :: addAppIdForUnManageMonitors :: Unable to add Application Id to unmanage " + e.getMessage());
        }
        return resourceid;
    }

    /**
     * Unmanages with timestamp -1 and suppress type 0.
     */
    public static void updateUnManageMonitors(String[] resourceid, String resid) throws Exception{
        updateUnManageMonitors(resourceid, resid, -1, 0);
    }
    
	/**
	 * Unmanages one resource (resid) or an array, queueing SQL in unmanageNodes. A new id gets an
	 * AM_UnManagedNodes row with timestamp and suppress type, its children and EUM parent follow,
	 * its downtime rows change at once, pooled connections close for configured types, and parent
	 * filter lists are updated. An id already unmanaged only gets timestamp and suppress type
	 * updated at once, and passes them to its children. The queued statements run in one batch at
	 * the end, then the caches are rebuilt.
	 */
	public static void updateUnManageMonitors(String[] resourceid,String resid,long timestamp,int suppressAlerts) throws Exception{

        AMConnectionPool.getInstance();
        Statement stmt = AMConnectionPool.getConnection().createStatement();
        AMConnectionPool.getInstance();
        String res_id = null;
        int count =0;
        String unManage = null;
		ArrayList<String> unmanageNodes = new ArrayList<String>();
		FreeEditionDetails.setCheckMonitor(true);
		// A non-blank resid wins; the array is used only when resid is null or blank.
		if(resid != null && !resid.trim().equals("")){
		    resid =AMSecurityUtil.parseLongtoStr(resid);
		    if(resid != null && !DBUtil.isUnManaged(resid,false)){

                appendAPMInsightApplicationIDsToUnmanage(new String[]{resid}, unmanageNodes, true);

                unmanageChildNode(resid, unmanageNodes, timestamp, suppressAlerts);
                unmanageEUMParenNode(resid, unmanageNodes);
			    // Three values: resource id, timestamp and suppress type. Children were queued
			    // before it, and the batch later runs in list order.
			    unmanageNodes.add("insert into AM_UnManagedNodes values("+resid+","+timestamp+","+suppressAlerts+")");
			    updateAM_MO_DowntimeDataOld(resid);	  
			    EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+resid+","+timestamp+","+suppressAlerts+")");
                String monType = DBUtil.getTypeName(Integer.valueOf(resid));
                // Only types whose description sets IS-CONNECTION-POOL-ENABLED to YES have their
                // pooled connection closed.
                if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) {
                    NewMonitorUtil.closePooledConnection(resid, monType);
                }
                updateArgsTableFilterList(Integer.parseInt(resid),false);

		    }else{
		        // Already unmanaged: only timestamp and suppress type change, and the children get
		        // the same values.
		        updateUnmanageMonitorsWithSuppressAlerts(resid, timestamp, suppressAlerts);
		    	unmanageChildNode(resid, unmanageNodes, timestamp, suppressAlerts);
		    }
	    }
	    else if(resourceid != null){
            resourceid = appendAPMInsightApplicationIDsToUnmanage(resourceid, unmanageNodes, false);

            for(int i=0;i<resourceid.length;i++){
            	if(resourceid[i] != null && !DBUtil.isUnManaged(resourceid[i],false)){
            	res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);

            	unmanageChildNode(res_id, unmanageNodes, timestamp, suppressAlerts);

            	unManage="insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")";

            	// An id already queued as the child of an earlier array entry is not queued twice.
            	if(res_id !=null && !res_id.trim().equals("") && !unmanageNodes.contains(unManage)){
					unmanageNodes.add("insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")");
					
				}
            	unmanageEUMParenNode(res_id, unmanageNodes);
            	updateAM_MO_DowntimeDataOld(res_id);
            	EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+res_id+","+timestamp+","+suppressAlerts+")");
            	try {
                    String monType = DBUtil.getTypeName(Integer.valueOf(res_id));
                    if (ConfMonitorConfiguration.getInstance().getTypeDescription(monType) != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED") != null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")) {
                        NewMonitorUtil.closePooledConnection(res_id, monType);
                    }
                    updateArgsTableFilterList(Integer.parseInt(res_id),false);
                }catch(Exception e){
            	    e.printStackTrace();
                }

            	}
            	else{
            		updateUnmanageMonitorsWithSuppressAlerts(resourceid[i], timestamp, suppressAlerts);
            		res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
            		unmanageChildNode(res_id, unmanageNodes, timestamp, suppressAlerts);
            	}
            }
    }
    try{	      
    	// Every queued insert and update runs here together; a failure is logged and the caches
    	// are rebuilt all the same.
    	AMBatchStmtExecutor.executeBatch(unmanageNodes);
    }catch(Exception e) {
    	AMLog.debug("SOME PROBLEM IN UPDATING THE UNMANAGED NODES");
		e.printStackTrace();
		
	}finally {
		stmt.close();
	}   

		try {
			setUnmanaged_nodes(getUnManagedNodes());
			setManaged_nodes(getManagedNodes());
			updateChildCacheForSuppressAlarms(resid,resourceid);
			Constants.refreshSAMCategoryCount();
		}catch (Exception exc) {
			AMLog.debug("Some problem in updating the memory for UNManaged Nodes");
			exc.printStackTrace();
		}
        if(!Constants.sqlManager) {
			ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.UNMANAGE_AGENT);
		}
        // Real-time attribute values are dropped only for array ids; with a single resid the array
        // may be null and the loop is skipped.
        if(resourceid!=null){
                    for(String currResId : resourceid){
                        AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                    }
                }
    }

    /**
     * Updates an already unmanaged row's timestamp and suppress type at once, outside the batch,
     * and mirrors it with typed parameters.
     */
    private static void updateUnmanageMonitorsWithSuppressAlerts(String resId, long timestamp,int type) {
    	ResultSet r = null;
    	PreparedStatement ps = null;
		try{
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UnManagedNodes SET TIMESTAMP = ?, SUPPRESSTYPE = ? WHERE RESID = ?");
				ps.setLong(1,timestamp);
				ps.setInt(2,type);
				ps.setLong(3,Long.parseLong(resId));
				AMConnectionPool.executeUpdateStmt(ps);
				EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP =? , SUPPRESSTYPE=?  WHERE RESID = ? ",new String[]{String.valueOf(timestamp),String.valueOf(type),resId}, new String[]{"long","int","int"});
		}catch(Exception e){
			e.printStackTrace();
		}finally {
        	AMConnectionPool.closeResultSet(r);
        }
	}

    /**
     * Manage counterpart: an application is managed again when any given instance is, provided it
     * is unmanaged and not already listed. With isAPI its delete and error-table update are queued
     * on stmt and an open downtime row of any type is closed at now. Returns the ids with the
     * application ids appended; with isAPI and no application found, the first id is expanded to
     * its application and instance ids instead.
     */
    public static String[] appendAPMInsightApplicationIDsToManage(String[] resourceid, Statement stmt, boolean isAPI) {

        ResultSet select = null;
        try {
            String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid, false);

            AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
            String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[]{tempResourceIdAsCSV});
            ArrayList<Long> apmInsightResourceIds = (ArrayList<Long>) SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (apmInsightResourceIds.size() > 0) {
                ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                for (Long appId : apmInsightResourceIds) {
                    if (!tempResourceidList.contains(String.valueOf(appId)) && InsightUtilApi.isUnManaged(appId)) {
                        if(isAPI) {
                            AMConnectionPool.getInstance();
                            stmt.addBatch("delete from AM_UnManagedNodes where resid='" + appId + "'");
                            stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + appId);
                            select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + appId + " and UPTIME = 0");
                            if (select.next()) {

                                updateAM_MO_DowntimeData(String.valueOf(appId),select.getLong("DOWNTIME"),System.currentTimeMillis());
                            }
                            AMConnectionPool.closeStatement(select);
                            EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + appId + "'");
                            syncMonitorErrorsTable(appId);
                        }
                        tempResourceidList.add(String.valueOf(appId));
                    }
                }
                resourceid = tempResourceidList.stream().toArray(String[]::new);
            }else if(isAPI) {
                AMConnectionPool.getInstance();
                String AppandinsIds[] = {String.valueOf(resourceid[0])};
                AppandinsIds = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(AppandinsIds);
                for (String resId : AppandinsIds) {
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resId + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resId);
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resId + " and UPTIME = 0");
                    if (select.next()) {

                        updateAM_MO_DowntimeData(String.valueOf(resId),select.getLong("DOWNTIME"),System.currentTimeMillis());
                    }
                    AMConnectionPool.closeStatement(select);
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resId + "'");
                    syncMonitorErrorsTable(Long.valueOf(resId));

                }
            }
        } catch (Exception e) {
            AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to add applicationid in resourceid array"+resourceid.toString()+ "The Error is" + e.getMessage());
        }
        finally {
            try {
                select.close();

            } catch (Exception e1) {
                AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to close resultset" + e1.getMessage());
            }
        }
        return resourceid;
    }


    /**
     * Manages one resource or an array: deletes and error-table updates are queued on one
     * Statement run at the end, downtime rows are closed at once, and children and EUM parents
     * follow. For an array, only ids that isUnManaged reports are processed, while filter lists
     * and unmanaged-child entries are updated for every id. The maps and counts are rebuilt
     * afterwards.
     */
    public static void updateManageMonitors(String[] resourceid, String resid) throws Exception {
        Statement stmt = AMConnectionPool.getInstance().getConnection().createStatement();
        ResultSet selrow = null;
        ResultSet getallunman = null;
        int noofMon = 0;
        Constants.getNoofMonitors_withoutnatives();
        if (resid != null && !resid.trim().equals("")) {
            resid = AMSecurityUtil.parseLongtoStr(resid, false);
            int status = 0;
            HashMap al = DataCollectionControllerUtil.getManaged_nodes();
            DataCollectionControllerUtil.appendAPMInsightApplicationIDsToManage(new String[]{resid}, stmt, true);
            if (al != null && al.size() > 0) {
                if (al.containsKey(resid)) {
                    manageChildNode(resid, stmt);
                    manageEUMParentNode(resid,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);
                    // For an id found in the managed map only an open unmanaged row (TYPE 2) is
                    // closed.
                    selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid+" and TYPE = 2 and UPTIME = 0");
                    if (selrow.next()) {
                        updateAM_MO_DowntimeData(resid, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    syncMonitorErrorsTable(Long.valueOf(resid));
                } else {
                    status = 1;
                }
            } else {
                status = 1;
            }
            if (status == 1) {
                manageChildNode(resid, stmt);
                manageEUMParentNode(resid,stmt);
                stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);
                // Otherwise any open row is closed, whatever its type.
                selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + resid+" and UPTIME = 0");
                if (selrow.next()) {
                    updateAM_MO_DowntimeData(resid, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                }
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                syncMonitorErrorsTable(Long.valueOf(resid));
            }
            updateArgsTableFilterList(Integer.parseInt(resid), true);
            ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);
        } else if (resourceid != null) {
            resourceid = DataCollectionControllerUtil.appendAPMInsightApplicationIDsToManage(resourceid, stmt, false);
            HashMap al = DataCollectionControllerUtil.getManaged_nodes();
            if (al != null && al.size() > 0) {
                for (int i = 0; i < resourceid.length; i++) {
                    if (al.containsKey(resourceid[i])) {
                        noofMon++;
                    }
                }
            }
            for (int i = 0; i < resourceid.length; i++) {
                if (resourceid[i] != null) {
                    // isUnManaged answers false for a resource with suppressed alerts when called
                    // from its registered data collection thread and collection is not restricted,
                    // so such an id is skipped here in that case.
                    if (DataCollectionControllerUtil.isUnManaged(resourceid[i])) {
                        String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i], false);
                        manageChildNode(res_id, stmt);
                        manageEUMParentNode(res_id,stmt);
                        stmt.addBatch("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                        stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + res_id);
                        selrow = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + res_id+" and UPTIME = 0");
                        if (selrow.next()) {
                            updateAM_MO_DowntimeData(res_id, selrow.getLong("DOWNTIME"), System.currentTimeMillis());
                        }
                        AMConnectionPool.closeStatement(selrow);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                        syncMonitorErrorsTable(Long.valueOf(res_id));
                    }
                }
                updateArgsTableFilterList(Integer.parseInt(resourceid[i]), true);
                ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);
            }
        }
        try {
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
            if(!Constants.sqlManager){
                ApmInsightMOManager.updateApmInsightMOState(resourceid,ResponseCode.MANAGE_AGENT);
            }

        } catch (BatchUpdateException ex) {

        } catch (Exception ex) {
            AMLog.debug("DataCollectionControllerUtil :: UpdateManageMonitors :: SOME PROBLEM IN UPDATING THE MANAGED NODES" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            stmt.close();
            if (selrow != null) {
                selrow.close();
            }
            if (getallunman != null) {
                getallunman.close();
            }
        }
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
        updateChildCacheForSuppressAlarms(resid,resourceid);
        Constants.refreshSAMCategoryCount();
    }


    /**
     * Updates the AppServers filter list in the parent monitor's args table when a child monitor is managed or unmanaged.
     * @param resid - resource ID of child node. i.e server, attribute, JDBC DataSource etc
     * @param isManage - true if the child is being managed, false if unmanaged
     */
    public static void updateArgsTableFilterList(int resid, boolean isManage) {
        ResultSet rs = null, rs1 = null;
        String query = null;
        int parentID = -1;
        String argsTableName = null;
        String monType = null;
        //get the parent monitor resourceID so that, we can get information about the filter list.
        try {
            // Only children whose parent is one of the two listed server types have a filter list,
            // and the parent's settings table is AM_ARGS_<TYPEID>. A child without such a parent
            // returns at once.
            query = "select PM.PARENTID, MT.TYPENAME, MT.TYPEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PM, AM_MONITOR_TYPES MT where MO.RESOURCEID=PM.PARENTID and MO.TYPE in ('WebSphere-server','JBOSS-server')  and MO.TYPE not like 'HAI' and MT.TYPENAME=MO.TYPE and " +
                    " PM.CHILDID=" + resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                monType = rs.getString("TYPENAME");
                parentID = rs.getInt("PARENTID");
                argsTableName = "AM_ARGS_" + rs.getInt("TYPEID");
            } else { //the selected monitor is not having the Parent monitor.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try {
            query = "select args." + DBQueryUtil.escapeDBColumn("filterEnabled") + ",args." + DBQueryUtil.escapeDBColumn("filterCondition") + ",args." + DBQueryUtil.escapeDBColumn("AppServers") + " FROM " + argsTableName + " args where args." + DBQueryUtil.escapeDBColumn("resourceid") + "=" + parentID;
            AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the filter conditions : " + query);
            rs = AMConnectionPool.executeQueryStmt(query);
            // AppServers holds entries like "node1:srv1,srv2;node2:srv3;". The node and server
            // column names depend on the parent type.
            if (rs.next()) {
                if (rs.getString("filterEnabled").equalsIgnoreCase("true")) {
                    //else don't update the appServer list in args table
                    String node = "nodeName", server = "serverName";
                    if (monType.equalsIgnoreCase("JBOSS-server")) {
                        node = "HostController";
                        server = "ServerName";
                    }
                    query = "select args." + DBQueryUtil.escapeDBColumn(node) + ",args." + DBQueryUtil.escapeDBColumn(server) + " FROM " + argsTableName + " args where args." + DBQueryUtil.escapeDBColumn("resourceid") + "=" + resid;
                    AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the child Node and server details : " + query);
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(query);
                        StringBuffer appServerList = new StringBuffer(rs.getString("AppServers"));
                        boolean update = false;
                        if (rs1.next()) {
                            // lower-cased copy used for case-insensitive lookups
                            StringBuffer tempList = new StringBuffer(rs.getString("AppServers").toLowerCase());
                            if ((rs.getString("filterCondition").equalsIgnoreCase("include") && isManage) || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && !isManage)) {//If the filter condition is include and monitor is adding or filter condn is exclude and monitor is removing monitor, then update the AppServer List
                                 AMLog.info("Going to add node " + rs1.getString(node) + " with servers : " + rs1.getString(server) + "into the filter");
                                 // Node listed but server not: processFilterCondition adds the
                                 // server to that node. Neither listed, or a list shorter than 2
                                 // characters: "node:server;" is appended, with a leading ";" when
                                 // the list does not end in one, e.g. "n1:s1" plus n2 and s2 gives
                                 // "n1:s1;n2:s2;". Lookups are substring tests on a lower-cased
                                 // copy.
                                 if (appServerList != null && appServerList.length() > 2 &&
                                        tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1) {
                                    appServerList = processFilterCondition(appServerList, rs1.getString(node), rs1.getString(server), true);
                                } else if ((appServerList != null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase()) == -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) == -1) ||
                                        appServerList.length() < 2) {
                                    //appendlist with the node and servers.
                                    if (appServerList.lastIndexOf(";") == appServerList.length() - 1) {
                                        appServerList = appServerList.append(rs1.getString(node) + ":" + rs1.getString(server) + ";");
                                    } else {
                                        appServerList = appServerList.append(";" + rs1.getString(node) + ":" + rs1.getString(server) + ";");
                                    }
                                }
                                update = true;
                            }

                            if ((rs.getString("filterCondition").equalsIgnoreCase("include") && !isManage) || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && isManage)) {
                                //remove the monitor from list.
                                AMLog.info("Going to reomve node " + rs1.getString(node) + " with servers" + rs1.getString(server) + "into the filter");
                                // Removal needs both the node and the server present in the list.
                                if (appServerList != null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase()) != -1 && tempList.indexOf(rs1.getString(server).toLowerCase()) != -1) {
                                    appServerList = processFilterCondition(appServerList, rs1.getString(node), rs1.getString(server), false);
                                    update = true;
                                }
                            }

                            if (update) {
                                //Update the appServer list
                                String appServersValue;
                                if (appServerList.length() <= 0) {
                                    appServersValue = "";
                                } else {
                                    appServersValue = appServerList.toString();
                                }
                                // The new list goes in as a bound parameter; the parent id is
                                // written inline.
                                query = "update " + argsTableName + " set " + DBQueryUtil.escapeDBColumn("AppServers") + "=? where resourceid=" + parentID;
                                AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to update args table is : " + query);
                                PreparedStatement ps = null;
                                try {
                                    ps = AMConnectionPool.getInstance().getConnection().prepareStatement(query);
                                    ps.setString(1, appServersValue);
                                    ps.executeUpdate();
                                } finally {
                                    if (ps != null) {
                                        ps.close();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : " + resid + " Error is : " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } else {
                AMLog.debug("The selected monitor is not having the Parent monitor" + resid);
            }
        } catch (Exception ex) {
            AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : " + resid + " Error is : " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs1);
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     *
     * @param appServerList - AppServer List to parse and update to DB.
     * @param nodeName - node whose server list is updated.
     * @param serverName - server name to be added to or removed from the filter list.
     * @param isAddServer true if server need to be added to the node and false if remove.
     * @return - updated appServerList.
     */
    private static StringBuffer processFilterCondition(StringBuffer appServerList, String nodeName, String serverName, boolean isAddServer) {
        StringBuffer temp = new StringBuffer();
        AMLog.info("DataCollectionControllerUtil : processFilterCondition : Child Node Name : " + nodeName + " Server Name : " + serverName);
        try {
            // Rebuilds the list entry by entry, dropping entries without ":". Removing s1 from n1
            // in "n1:s1,s2;n2:s3;" gives "n1:s2;n2:s3;", and removing a node's only server drops
            // the node. Adding s4 to n1 gives "n1:s1,s2,s4;n2:s3;". Node names match
            // case-insensitively; the already-present test when adding is a case-sensitive
            // substring test.
            for (String nodesAndServer : appServerList.toString().split(";")) {
                if (nodesAndServer.indexOf(":") != -1) {
                    String node = nodesAndServer.trim().split(":")[0];
                    String serverList = nodesAndServer.trim().split(":")[1];
                    if (!node.equalsIgnoreCase(nodeName)) {//Just add this node and its server to temp list
                        temp = temp.append(node).append(":").append(serverList).append(";");
                    } else {
                        StringBuffer remainingServers = new StringBuffer();
                        if (!isAddServer) {// removing serverName from the list.
                            for (String server : serverList.trim().split(",")) {
                                AMLog.info("Server  Name  inside for is : " + server);
                                if (!server.equalsIgnoreCase(serverName)) {
                                    remainingServers = remainingServers.append(server).append(",");
                                }
                            }
                            AMLog.info("Remaining Server Name after removing Servers form List : " + remainingServers);
                            if (!remainingServers.equals("") && remainingServers.length() > 1) {
                                //the node still has servers after the removal, so keep it with the remaining ones
                                temp = temp.append(node).append(":");
                                temp = temp.append(remainingServers.substring((0), (remainingServers.length() - 1))).append(";");
                            }
                        } else {
                            //Checking whether the server list already has the serverName which we want to add.
                            temp = temp.append(node).append(":");
                            if (serverList.indexOf(serverName) == -1) {
                                temp = temp.append(serverList).append(",").append(serverName).append(";");
                            } else {
                                temp = temp.append(serverList).append(";");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On error the part built so far is returned.
            AMLog.debug("DataCollectionController : processFilterCondition : Exception occur in updating the AppServer List " + ex.getMessage());
        }
        return temp;
    }
    /**
     * Queues management of a parent's children for the WEBLOGIC-server type, types with a child
     * type or an enabled agent, and RBM. Children must be of known types, or of the cluster type
     * only for the first of these.
     */
    private static void manageChildNode(String parentid, Statement stmt) {
        int childid = -1;
        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename) != null)
        isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        if("WEBLOGIC-server".equals(montypename)
                    || conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")
                    || (montypename != null && montypename.equalsIgnoreCase("RBM"))) {
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID=" + Integer.parseInt(parentid);
            if ("WEBLOGIC-server".equals(montypename)) {
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID=" + Integer.parseInt(parentid);
            }
            ResultSet childset = null, childdowntime = null;
            try {
                childset = AMConnectionPool.executeQueryStmt(childmonquery);
                while (childset.next()) {
                    childid = childset.getInt("CHILDID");
                    // EUM children whose agent status counts as disabled are left unmanaged.
                    if (getIsEUMId(String.valueOf(childid)) && isAgentDisabled(childid)) {
                        continue;
                    }
                    // For the listed hypervisor types the AddVMs value decides: any value other
                    // than 0 or 1 manages the child and closes its open TYPE 2 row, while 0 or 1
                    // sends it through updateUnManageMonitors instead.
                    if (("VMWare ESX/ESXi".equalsIgnoreCase(montypename)) || ("XenServerHost".equalsIgnoreCase(montypename)) || ("Hyper-V-Server".equalsIgnoreCase(montypename)) || ("KVM".equalsIgnoreCase(montypename)) || ("Nutanix".equalsIgnoreCase(montypename)) || ("RHEV Host".equalsIgnoreCase(montypename)) || ("OracleVM Server".equalsIgnoreCase(montypename))) {
                        String baseid = Constants.getTypeId(montypename);
                        int addVMsValue = DBUtil.getAddVMsValueForHypervisor(Integer.parseInt(baseid), Integer.parseInt(parentid));
                        if (!(addVMsValue == 0 || addVMsValue == 1)) {
                            stmt.addBatch("delete from AM_UnManagedNodes where resid=" + childid + "");//No I18n
                            stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
                            childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + childid + " and TYPE = 2 and UPTIME = 0");
                            if (childdowntime.next()) {
                                updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                            }
                            AMConnectionPool.closeStatement(childdowntime);
                            EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
                            syncMonitorErrorsTable(Long.valueOf(childid));
                            continue;
                        }
                        updateUnManageMonitors(null, String.valueOf(childid));

                    } else {

                        stmt.addBatch("delete from AM_UnManagedNodes where resid=" + childid + "");//No I18n
                        stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
                        childdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + childid + " and TYPE = 2 and UPTIME = 0");
                        if (childdowntime.next()) {
                            updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                        }
                        AMConnectionPool.closeStatement(childdowntime);
                        EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
                        syncMonitorErrorsTable(Long.valueOf(childid));
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(childset);
                AMConnectionPool.closeResultSet(childdowntime);
            }
        }
    }
    
    /**
     * Manages an EUM parent along with its child; the parent's rows in AM_EUM_PARENTCHILD_MAPPING
     * give the child's siblings. The parent is managed when the child is its only child or no
     * other sibling is still unmanaged, and only if it is unmanaged now. Example: children 11, 12
     * and 13, managing 11 while 13 is unmanaged leaves the parent as it is.
     */
    private static void manageEUMParentNode(String childid, Statement stmt){
    	ResultSet parentdowntime = null;
    	boolean manage = false;
    	int parentId = -1;
    	String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if(conf.getTypeDescription(montypename) != null)
        isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
    	try{
    		if(conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")
                    || (montypename != null && montypename.equalsIgnoreCase("RBM"))){
    			ArrayList list = DBUtil.getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+Integer.parseInt(childid)+")");
    			int i=0;
    			ArrayList row = null;
    			int cId=0;
    			String cid;
    			Vector childIds = new Vector();
    			for(i=0;i<list.size();i++){
    				row = (ArrayList)list.get(i);
    				parentId = Integer.parseInt(""+row.get(0));
    				cId = Integer.parseInt(""+row.get(1));
    				childIds.addElement(""+cId);
    			}
    			if(childIds.size()>1){
    				int managedCnt=0;
    				int unManagedCnt=0;
    				for(i=0;i<childIds.size();i++){
    					cid = ""+childIds.get(i);
    					if(!cid.equals(childid)){
    						if(isUnManaged(""+childIds.get(i))){
    							unManagedCnt=unManagedCnt+1;
    						}else{
    							managedCnt=managedCnt+1;
    						}
    					}else{
    						continue;
    					}
    				}
    				if(unManagedCnt==0){
    					manage=true;
    				}
    			}else if(childIds.size()==1){
    				manage=true;
    			}
    			if(manage){
    				if(parentId != -1){
    					if(isUnManaged(""+parentId)){	
    					stmt.addBatch("delete from AM_UnManagedNodes where resid=" + parentId + "");
    					stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + parentId);
    					parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + parentId + " and TYPE = 2 and UPTIME = 0");
    		            if (parentdowntime.next()) {
    		                updateAM_MO_DowntimeData(String.valueOf(parentId), parentdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
    		                }
    		                EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + parentId + "'");
    		                syncMonitorErrorsTable(Long.valueOf(parentId));
    		            }
    				}
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(parentdowntime);
    	}
    }

  /**
   * Unmanage counterpart: the parent is unmanaged when the child is its only child or no other
   * sibling remains managed, and only if it is not unmanaged already. The queued insert sets only
   * resid.
   */
  public static void unmanageEUMParenNode(String childid, ArrayList unmanageNodes)
  {
    ResultSet rst = null;
    boolean unmanage = false;
    try
    {
      rst = AMConnectionPool.executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+AMSecurityUtil.parseLongtoStr(childid, false)+")");
      int parentId = -1;
      Vector childIds = new Vector();
      while (rst.next())
      {
        parentId = rst.getInt("PARENTID");
        int cId = rst.getInt("CHILDID");
        childIds.addElement(""+cId);
      }
      if (childIds.size() > 1)
      {
        int managedCnt = 0;
        int unManagedCnt = 0;
        for (int i = 0; i < childIds.size(); i++)
        {
          String cid = "" + childIds.get(i);
          if (!cid.equals(childid))
          {
            if (isUnManaged("" + childIds.get(i)))
            {
              unManagedCnt++;
            }
            else
            {
              managedCnt++;
            }
          }
        }
        if (managedCnt == 0)
        {
          unmanage = true;
        }
      }
      else if (childIds.size() == 1)
      {
        unmanage = true;
      }
      if (unmanage && parentId != -1 && !isUnManaged("" + parentId))
      {
        unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
        updateAM_MO_DowntimeDataOld(parentId);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(rst);
    }
  }

  /**
   * Queues the children of the same parent kinds as manageChildNode. New ones get an insert with
   * the parent's timestamp and suppress type and their downtime updated at once; already unmanaged
   * ones get an update to the same values. Exact-text checks keep each statement in the list once,
   * while the mirror file gets one per call.
   */
  public static void unmanageChildNode(String parentid, ArrayList<String> unmanageNodes, long timestamp, int suppressAlerts)
  {
    String unManage = null;
    // Check for WLS servers, cluster servers (mo enabled), server instances and its mbean apps
    String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
    ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
    String isAgentEnabled = "NO";
    if(conf.getTypeDescription(montypename) != null)
    {
      isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
    }
    if("WEBLOGIC-server".equals(montypename) || conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))
    {
      String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes+" and PARENTID="+Integer.parseInt(parentid);
      if("WEBLOGIC-server".equals(montypename))
      {
        childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID="+Integer.parseInt(parentid);
      }
      ResultSet childset = null;
      try
      {
        childset = AMConnectionPool.executeQueryStmt(childmonquery);
        while(childset.next())
        {
          int childid = childset.getInt("CHILDID");
          // To check whether childid is unmanaged or not
          if (!DBUtil.isUnManaged(String.valueOf(childid), false))
          {
            unManage = "insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")";
            if(!unmanageNodes.contains(unManage))
            {
              unmanageNodes.add("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
            }
            EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
            updateAM_MO_DowntimeDataOld(childid);
          }
          else // childid is present in AM_UnManagedNodes and must set its suppression status correctly.
          {
            unManage = "UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid;
            if(!unmanageNodes.contains(unManage))
            {
              unmanageNodes.add("UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid);
            }
            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid);
          }
        }
      }
      catch(Exception exc)
      {
        exc.printStackTrace();
      }
      finally
      {
        AMConnectionPool.closeResultSet(childset);
      }
    }
  }

  /**
   * Ends the resource's open maintenance rows (TYPE 3) at now. If it is in AM_UnManagedNodes, the
   * unmanage.monitor.after.maintenance flag decides: set, an unmanaged row (TYPE 2) opens from
   * now; not set, the resource is managed again. Then, for each ended row, a TYPE 1 row opens from
   * now when the latest availability event has severity 1.
   */
  public static void checkMaintenanceUpTime(String resid)
  {
    ResultSet select = null;
    resid = AMSecurityUtil.parseLongtoStr(resid, false);
    String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, AM_MO_DowntimeData.TYPE as moType,AM_ManagedObject.TYPE as resType from AM_MO_DowntimeData,AM_ManagedObject where AM_MO_DowntimeData.RESID= "+ resid + " and AM_MO_DowntimeData.UPTIME =\'0\' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID and AM_MO_DowntimeData.TYPE=\'3\' ";
    try
    {
      select = AMConnectionPool.executeQueryStmt(selectQuery);
      long curTime = System.currentTimeMillis();
      while (select.next())
      {
        String type = select.getString("moType");
        if (type.equals("3"))
        {
          // Closes that exact open row by its DOWNTIME value.
          String updateQuery = "update AM_MO_DowntimeData set UPTIME="+ curTime + " where RESID = " + resid + " and UPTIME =\'0\' and TYPE= \'3\' and DOWNTIME="+AMSecurityUtil.parseLongtoStr(select.getString("DOWNTIME"), false);
          AMConnectionPool.executeUpdateStmt(updateQuery);
          EnterpriseUtil.addUpdateQueryToFile(updateQuery);
          String query= "select * from AM_UnManagedNodes where  resid='"+resid+"'";
          ResultSet r = null;
          try
          {
            r = AMConnectionPool.executeQueryStmt(query);
            if(r.next())
            {
              if(DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance"))
              {
                updateQuery = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+resid+"','"+curTime+"','0','2','-1')";
                try
                {
                  AMConnectionPool.executeUpdateStmt(updateQuery);
                  EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
              else
              {
                // updateManageMonitors also rebuilds the managed and unmanaged maps.
                updateManageMonitors(null, resid);
                getUnmanaged_nodes();
              }
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            if(r!=null)
            {
              AMConnectionPool.closeResultSet(r);
            }
          }
        }

        String resType = select.getString("resType");
        // The availability attribute id comes from the resource's type; the entity is
        // "<resid>_<attribute id>".
        String availid = resid + "_" + AMAttributesCache.getAvailabilityId(resType);
        HashMap availEntitys = FaultUtil.getLatestEvent(availid);
        String availstatusStr = (String) availEntitys.get("SEVERITY");
        if (availstatusStr.equals("1"))
        {
          String query = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+ resid +"','"+ curTime +"','0','1','-1')";
          AMConnectionPool.executeUpdateStmt(query);
          EnterpriseUtil.addUpdateQueryToFile(query);
        }        
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(select);
    }
  }

  public static Vector deleteMonitorsForType(String type)
  {
    return deleteMonitorsForType(type,false);
  }

  /**
   * Deletes every resource of the type through deleteMO with parent "000", after telling the admin
   * side on a managed server. The ids are returned even when the deletion failed.
   */
  public static Vector deleteMonitorsForType(String type,boolean deletealerts)
  {
    Vector<String> deleteMoList = DBUtil.getResIdsOfGivenResTypes(type);
    if(!deleteMoList.isEmpty())
    {
      try
      {
        if(EnterpriseUtil.isManagedServer())
        {
          EnterpriseUtil.handleDeletionInAAM(new ArrayList(deleteMoList));
        }
        deleteMO("000",deleteMoList,deletealerts);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return deleteMoList;
  }

  /*
   * Returns the quoted resource names of the given resourceIDs (server types only, URL monitors skipped).
   * Some tables are deleted from by resourceName instead of resourceID, so the IDs are converted
   * to names for building that condition.
   */
  private static Vector<String> getResourceNameforResourceIDs(Vector v)
  {
    ResultSet rs = null;
    Vector<String> v2 = new Vector<String>();
    try
    {
      String moResourceNameQuery = "SELECT RESOURCENAME,TYPE from AM_ManagedObject where "+getCondition("RESOURCEID", v);
      rs = AMConnectionPool.executeQueryStmt(moResourceNameQuery);
      while(rs.next())
      {
        String type = rs.getString("TYPE");
        // URL monitor types are skipped, and the type must appear, ignoring case, as text within
        // Constants.serverTypes; names are single-quoted with inner quotes doubled for the IN
        // list.
        if(!type.equals("UrlMonitor") && !type.equals("UrlSeq") && !type.equals("UrlEle") && Constants.serverTypes.toLowerCase().indexOf(type.toLowerCase().trim())!=-1)
        {
          String resName = rs.getString("RESOURCENAME");
          resName = resName.replace("'", "''");
          v2.add("'"+resName+"'");
        }
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(rs);
    }
    return v2;
  }

  // parent resource id based deletion of data from the tables given in the list
  private static Map<String ,String> getParResDelTablemapForResIdCriteria()
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("AM_UnManagedNodes", "resid");
    toReturn.put("AM_MYFIELDS_ENTITYDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_LABELDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_LISTDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_TEXTDATA", "RESOURCEID");
    // parentid might dependent child monitors, so delete themn also......
    toReturn.put("AM_DEPENDENTMONITOR", "CHILDID");
    toReturn.put("AM_CONFIGURATION_INFO", "RESOURCEID");
    return toReturn;
  }

  // resource name based deletion of data from the tables given in the list
  private static Map<String ,String> getResDeltableMapForResNameCriteria()
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("CollectData", "RESOURCENAME");
    toReturn.put("HostDetails", "RESOURCENAME");
    toReturn.put("ManagedObject", "NAME");

    toReturn.put("Node", "NAME");
    toReturn.put("TopoObject", "NAME");
    return toReturn;
  }

  // resourceID based deletion of data from the tables given in the list
  private static Map<String ,String> getResDeltableMapForResIdCriteria(boolean deleteAlerts)
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("AM_ATTRIBUTETHRESHOLDMAPPER", "ID");
    toReturn.put("AM_ATTRIBUTEACTIONMAPPER", "ID");
    toReturn.put("AM_RCAMAPPER", "PARENTRESOURCEID");
    toReturn.put("AM_RCAMAPPER", "CHILDRESOURCEID");
    toReturn.put("AM_RCARULESMAPPER", "RESOURCEID");
    toReturn.put("AM_ManagedObjectDataCollectionInfo", "RESOURCEID");
    toReturn.put("AM_ManagedObject", "RESOURCEID");
    toReturn.put("AM_ManagedObjectData", "RESID");
    toReturn.put("AM_ManagedObjectHistoryData", "RESID");
    toReturn.put("AM_MinMaxAvgData", "RESID");
    toReturn.put("AM_MO_DowntimeData", "RESID");
    toReturn.put("AM_PARENTCHILDMAPPER", "PARENTID");
    toReturn.put("AM_PARENTCHILDMAPPER", "CHILDID");
    toReturn.put("AM_NETWORKINTERFACE", "RESID");
    toReturn.put("AM_MONITOR_ERRORS", "RESOURCEID");
    toReturn.put("AM_AssociatedExtDevices", "RESID");
    toReturn.put("AM_ATTRIBUTEACTIONSTATUS", "RESOURCEID");
    toReturn.put("AM_HEALTH_ALERTDATA", "RESID");
    toReturn.put("AM_DataCollectionConfig", "COMPONENTID");
    toReturn.put("AM_HOST_DRIVETYPE", "HOSTID");
    toReturn.put("AM_HOST_DRIVETYPE", "DRIVEID");
    toReturn.put("AM_RESOURCEPOOL_ARGS", "RESOURCEID");
    toReturn.put("AM_VM_GUESTOSMAPPING", "RESID");
    toReturn.put("AM_AssociatedExternalMonitors", "RESID");
    toReturn.put("AM_HOSTINFO", "RESOURCEID");
    toReturn.put("AM_HOSTEVENTLOGSTATUS", "RESOURCEID");
    toReturn.put("AM_EVENTLOGRESOURCESTATUS", "RESOURCEID");
    toReturn.put("AM_TABLE_CONSECUTIVE_POLLSDATA","RESOURCEID");
    toReturn.put("AM_RESOLVED_HOSTS","RESOURCEID");
    if(EnterpriseUtil.isAdminServer)
    {
	    if(!Constants.isOPMAddedInAdmin()){
      		toReturn.put("ExternalDeviceDetails", "RID");
	    }
      toReturn.put("ExternalDeviceInterfaceDetails", "RID");
      toReturn.put("AM_FLASHVIEW_COORDINATES", "PARENTID");
      toReturn.put("AM_MONITORGROUP_FLASHVIEWCONFIG", "HAID");
      toReturn.put("AM_FLASHVIEW_FILTER", "HAID");
      toReturn.put("AM_TASKIDRESOURCEIDMAPPER", "RESOURCEID");
    }
    return  toReturn;
  }

  // construction of Delete table objects with the table list and criteria given as input, representing the tables and condition to delete data
  private static List<DeleteTable> getDeleteTableList(Map<String ,String> tableMap,String inCriteria)
  {
    List<DeleteTable> toReturn = new ArrayList<DeleteTable>();
    for (Map.Entry<String, String> mapEntry : tableMap.entrySet())
    {
      String tableName = mapEntry.getKey();
      String columnName = mapEntry.getValue();
      // Every table gets the same IN criteria text; the map entry gives its column.
      DeleteTable deleteTable = new DeleteTable(tableName, columnName, inCriteria);
      toReturn.add(deleteTable);
    }
    return toReturn;
  }

  /**
   * True when the resource's agent status is 3 or -1; false when no agent is mapped or on error.
   */
  public static boolean isAgentDisabled(long resid)
  {
    ResultSet rs = null;
    try
    {
      rs =  AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+"");
      if (rs.next())
      {
        long agentid = rs.getLong(1);
        if((AgentUtil.getAgentStatus(agentid)==3)|| (AgentUtil.getAgentStatus(agentid)==-1))  		        
          return true;
        else
          return false;
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      return false;
    }  
    finally
    {
      AMConnectionPool.closeResultSet(rs);
    }
    return false;
  } 
  /**
   * True when the resource's type is in Constants.resourceTypesEUM; errors answer false.
   */
  public static boolean getIsEUMId(String resId)
  {
	  ResultSet rs = null;
	  String eumTypes=Constants.resourceTypesEUM;
	  boolean toreturn=false;
	  try
	  {
		  String qry="select RESOURCEID from AM_ManagedObject where RESOURCEID="+AMSecurityUtil.parseLongtoStr(resId, false)+" and TYPE in "+eumTypes;
		  rs = AMConnectionPool.executeQueryStmt(qry);
		  if(rs.next())
		  {
			  toreturn=true;
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
		  return toreturn;
	  }
	  finally
	  {
		  AMConnectionPool.closeResultSet(rs);
	  }
	  return toreturn;
  }

    /**
     * Deletes monitors chosen in a request. Each id must parse as a long; caches, native-list
     * entries and, for two types, a connection cache or USM entry are cleared per id. Agents named
     * in selectagent go next, then file, directory and script children of the ids, then the ids
     * themselves by the group or type parameter. Returns true once past validation, even when a
     * later step failed.
     */
    public static boolean deleteMonitor(String[] resourceid,HttpServletRequest request) throws Exception
    {
        	String selectedsqlresourceid="";
        if(resourceid != null){
                           // handling for delegated monitors.
            	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
            	discoveryUtil.deleteMonitorsFromDependencyMapAndUpdateMap(resourceid);
                List<String> resList= new ArrayList<>(Arrays.asList(resourceid));
                int userId = DelegatedUserRoleUtil.getLoginUserid(request);
                // delegated admin delete.
                if(DBUtil.isDelegatedAdminEnabled()&&DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId))) {

                    Vector<String> resources= DelegatedUserRoleUtil.getResIDsForUser(request);
                    // retainAll keeps only the ids the delegated admin owns; the array is rebuilt
                    // from that list.
                    resList.retainAll(resources);
                    resourceid=(String[])resList.toArray(new String[0]);
                }
            	for(String currResId:resourceid)
            	{
            		try
            		{
            			Long.parseLong(currResId);
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
                                                // An invalid id returns false when it is the only
                                                // one in the list; otherwise it is dropped and the
                                                // loop goes on.
                                                if(resList.size()==1){
                                                return false;
                                        }
                                                else{
                                                //eliminate the currRes Id from the request parameters
                                                resList.remove(currResId);
                                                continue;
                                            }
					}
            		AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                    AMAttributesCache.clearExchangeRateRawValuesCache(currResId);
                    AMAttributesCache.removeFromProcessMaintenanceCache(currResId);
                    AMAttributesCache.removeFromProcessUnManagedCache(currResId);
                    removefromNativeList(currResId);
                    String monType = DBUtil.getTypeName(Integer.valueOf(currResId));
                    if ("WebSphere-server".equalsIgnoreCase(monType))
                    {
                    	removeWASConnectionCache(Integer.parseInt(currResId));
                    }
                    // Removing from USM table if it is entry present
                    if ("SNMP".equalsIgnoreCase(monType))
                    {
            	 	 	// For SNMP resources the host and port come from the InetService row whose
            	 	 	// name equals the resource name.
            	 	 	ResultSet rs;
            	 	 	rs = null;
            	 	 	try
						{
            	 	 		String host, port, query;
        					host= null;
        					port= null;
        					query="select TARGETADDRESS, PORTNO  from InetService,  AM_ManagedObject where AM_ManagedObject.RESOURCENAME = InetService.NAME and AM_ManagedObject.RESOURCEID="+Integer.parseInt(currResId);
        					rs=AMConnectionPool.executeQueryStmt(query);
        					if(rs.next())
        					{
        						host 	= rs.getString(1);
        						port	= rs.getString(2);			
        					}
        					if (host != null && port != null)
        					{		
        						new DiagnosticsUtil();
        						DiagnosticsUtil.clearUSMEntry(host,Integer.parseInt(port));
        					}
						}
						catch (Exception ex)
						{
							AMLog.debug("Exception wjile clearing usm entries");
							ex.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closeResultSet(rs);            			
						}
                    	  
                    }
            	}

            	// From here on the array holds only the ids that passed the checks.
            	resourceid= resList.toArray(new String[0]);
            }
                // Agent ids from the request; an invalid one returns false when it is the only
                // one, otherwise it is skipped.
                String[] rbmAgents=request.getParameterValues("selectagent");
					Properties p	= new Properties();
					String group = request.getParameter("group");
					     if(rbmAgents!=null && rbmAgents.length>0){     
						     
									for(int i=0; i<rbmAgents.length;i++)
									{
										Long agentId=-1L;
										try{
											agentId=Long.parseLong(rbmAgents[i]);
										}
										catch(Exception e){
											e.printStackTrace();
											if(rbmAgents.length==1){
												return false;
											}
											else{
												continue;
											}
											
										}

	                                        AgentUtil.deleteAgent(agentId);
									
									} 
					     }
                try
                {
                    try{
                    if(resourceid != null && !Constants.sqlManager)
                    {
                        // The state update may return a changed id array, which replaces the one
                        // used below.
                        resourceid = (String[]) ApmInsightMOManager.updateApmInsightMOState( resourceid, ResponseCode.DELETE_AGENT );
                        try{
                            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
                            APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
                        }catch(Exception e){
                            AMLog.debug("[DataCollectionController] :: [deleteMO] Exception occured while updating cache for Application/Instance name while deletion cache info."+ "Error Message ::" +e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    }catch(Exception exc1){
                        exc1.printStackTrace();
                        AMLog.debug("DataCollectionController : deleteMO : ERROR Thrown when updateApmInsightMOState CALLED :"+exc1.getMessage());
                    }
                    String[] fdresourceid=new String[0];

                    ResultSet rs1=null;


                    StringBuilder hostid=new StringBuilder();
                    if(resourceid != null) {
                    for(int i=0;i<resourceid.length;i++)
                    {
                        hostid.append(resourceid[i]).append(",");

                    }}
                    if(hostid.length()>1)
                    {

                        ArrayList fdresids=new ArrayList();
                        // Children of the ids that are file, directory or script monitors linked
                        // through AM_SCRIPTHOST_MAPPER; they are deleted as both kinds before the
                        // ids themselves.
                        String qry="select pcm.CHILDID from "
                                    + "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo,AM_SCRIPTHOST_MAPPER smap  "
                                    + "where pcm.PARENTID in("+hostid.substring(0, hostid.length()-1)+") and pcm.CHILDID=smap.SCRIPTID"+
                                    " and smap.SCRIPTID=mo.RESOURCEID and "+
                                    "(mo.TYPE='file' OR mo.TYPE='directory' OR mo.TYPE='Script Monitor')";
                       try
                       {	   
                           rs1 = AMConnectionPool.executeQueryStmt(qry);
                           while(rs1.next())
                           {
                               String temp=rs1.getString(1);
                              fdresids.add(temp);
                           }

                       }
                       catch ( Exception e )
                       {
                           e.printStackTrace();
                       }finally
                       {
                           AMConnectionPool.closeResultSet(rs1);                                       
                       }
                       
                       if(fdresids.size()>0)
                       {
                           fdresourceid=(String[])fdresids.toArray(new String[0]);
                       }
                       if(fdresourceid.length>0)
                       {
                        DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"File System Monitor");
                        DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"Script Monitor");
                       }
                    }

                    
                    // The group parameter, when present, names the kind for the main deletion;
                    // otherwise the type parameter does.
                    if(group==null && resourceid!=null && resourceid.length>0)
                    {
                        DataCollectionDBUtil.deleteMonitor(resourceid,p,request.getParameter("type"));
                    }
                    else if(resourceid!=null && resourceid.length>0)
                    {
                        DataCollectionDBUtil.deleteMonitor(resourceid,p,group);
                    }

                    // For this type only the first id's latest-event rows are removed.
                    if("VMWare ESX/ESXi".equalsIgnoreCase(request.getParameter("type")))
                    {
                        deleteEntriesOfLatestEvents(Long.valueOf(resourceid[0]));
                    }
                    
                    if(resourceid != null)
                    {
                    	int resourceLength = resourceid.length;
                    	if(resourceid != null && resourceLength > 0)
                    	{
                    		JSONArray jsArr = new JSONArray();
                    		for(int i=0;i<resourceLength;i++)
                    		{
                    			jsArr.put(resourceid[i]);
                    		}	
                    		if(jsArr != null)
                    		{
                                DBUtil.deleteMonitorsAssociatedToAdminMGForDependency(jsArr);
                    		}	
                    	}
                    }
                   StartUtil.printStr("Finished the deletion.....");
                    
                }
                catch ( Throwable e )
                {
                    e.printStackTrace();;
                }
            return true;
    }

    /**
     * Removes the resource's rows from both event tables with two prepared statements; errors are
     * logged only.
     */
    public static void deleteEntriesOfLatestEvents(long resourceId) {
    	PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_VMWARE_EVENTS WHERE RESOURCEID= ? ");
            ps2 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_CONFIGURED_EVENTS WHERE RESOURCEID= ? ");
            ps1.setLong(1, resourceId);
            ps2.setLong(1, resourceId);
            ps1.executeUpdate();
            ps2.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("Error while deleting Latest Event entries for resourceId ==> " + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }
    
    /**
     * Looked up by class name at run time and invoked as a static method with the id, so a missing
     * class or method is only logged.
     */
    public static void removeWASConnectionCache(int resourceid) {
    	try {
			Class cls = Class.forName("com.me.apm.server.websphere.datacollection.WASDataCollector");
            Class[] argTypes = {int.class};
            Method removeWASConnectionCache = cls.getDeclaredMethod("removeWASConnectionCache", argTypes);
            Object[] mainArgs = {resourceid};
            removeWASConnectionCache.invoke(null, mainArgs);
		} catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
			AMLog.debug("Error while invoking WASDataCollector.removeWASConnectionCache()");
		}
    }

    
    /**
     * Deletes mapping rows whose DS_UUID equals the resource's name in AM_ManagedObject, so it
     * must run while that row still exists.
     */
    public static void deleteEntriesinDatastoreMapper(long resourceId){
    	PreparedStatement ps1 = null;
        try {
            ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID IN (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?)");
            ps1.setLong(1, resourceId);
            ps1.executeUpdate();
        } catch (Exception e) {
        	AMLog.debug("Error while deleting datastore entries for resourceId ==> "+ resourceId);
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closePreparedStatement(ps1);
        }
    }
    	/**
    	* Queues an update of the AM_MONITOR_ERRORS entry for the passed id.
    	*/ 
    	
    public static void syncMonitorErrorsTable(Long resourceId){
    	// Nothing runs locally; the callers queue the same update on their own Statement.
    	EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_ERRORS set ERROR_TYPE=?,ERROR_MESSAGE=? where RESOURCEID=?", new String[]{"2","am.datacollection.managed", String.valueOf(resourceId)}, new String[]{"long","string","long"});
    }

    /**
     * Builds one deletion log text. An empty userName or systemadmin_enterprise always joins
     * fields with " | "; otherwise a resource without a parent (-1) uses a newline, and the rest
     * use " | " when isConsolidated, else a newline padded with spaces. Parent id, name and type
     * are appended when a parent exists.
     */
    public static StringBuilder getInfoForLoggingMODeletion(String resID, String userName, boolean isConsolidated) {
        StringBuilder info = new StringBuilder("");
        String separator = isConsolidated ? "  |  " : "  \n  ";
    	ResultSet rs = null;
        PreparedStatement ps = null;
		try{
			String parentID = String.valueOf(ParentChildRelationalUtil.getParentResourceID(Integer.valueOf(resID).intValue()));
            if(parentID.equals("-1")){
                separator = "\n";
            }
            if(userName.isEmpty() || userName.equals("systemadmin_enterprise")){
                separator = "  |  ";
            }
			String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
	    	ps = AMConnectionPool.getPreparedStatement(query);
	    	ps.setLong(1, AMSecurityUtil.parseLong(resID));
			rs = AMConnectionPool.executeQuery(ps);
	        if(rs.next()){
	        	info.append("Resource ID : "+ resID + separator + "Resource Name : "+ rs.getString("RESOURCENAME") + separator + "Resource type : "
	        			    + rs.getString("TYPE") + separator +
	        			    "Display name : "+ rs.getString("DISPLAYNAME") + separator +"Creation time : "+ FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
	        }
	        if(!userName.isEmpty()){
	        	info.append(separator +"Deleted By : "+userName);
	        }
	        if(!parentID.equals("-1")){
	        	info.append(separator+"Parent ID : "+ parentID + separator + "Parent Name : "+ DBUtil.getResourceNameFromId(parentID) + 
	    	    		separator + "Parent Type : "+ DBUtil.getTypeName(Integer.parseInt(parentID)));
	        }
		} catch (Exception e) {
            e.printStackTrace();
		} finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
    	return info;
    }

    /**
     * Deletes custom downtime tasks whose every window ended more than N days ago, N being 180 or
     * the downtime.schedule.cleanup.period setting. The NOT IN part keeps a task if any window
     * ended within the period; e.g. with 180 days, windows ending 200 and 10 days ago keep the
     * task. On a managed server only ids at or above EnterpriseUtil.RANGE are taken. Tasks are
     * audited first, then rows leave four tables and maintenanceTable is reloaded; the admin
     * server also syncs and deletes user mappings.
     */
    public static void cleanUpDowntimeSchedule() {
        ResultSet rs = null;
        try {
            String maintenanceStatus = "1";
            ArrayList<Long> taskIdList = new ArrayList<Long>();
            int cleanUpInterval = 180;
            if(DBUtil.hasGlobalConfigValue("downtime.schedule.cleanup.period")){
                cleanUpInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("downtime.schedule.cleanup.period"));
            }
            // Default query: epoch milliseconds of now minus N days compared with each window's
            // end.
            String query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) > (EXTRACT(EPOCH FROM ENDTIME) * 1000)"
                    + " AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) <= (EXTRACT(EPOCH FROM ENDTIME) * 1000))";
            if(DBQueryUtil.isMssql()){
                // Same test with DATEDIFF_BIG, subtracting N days from GETDATE().
                query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") > DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME)"
                        + " AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") <= DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME))";
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                long id = rs.getLong("TASKID");
                if (EnterpriseUtil.isManagedServer) {
                    if (id >= EnterpriseUtil.RANGE) {
                        taskIdList.add(id);
                    }
                } else {
                    taskIdList.add(id);
                }
            }
            if (!taskIdList.isEmpty()) {
                auditDowntimeSchedulersForDelete(taskIdList);
                int configId = -1;
                for (int i=0; i<taskIdList.size(); i++) {
                    configId = taskIdList.get(i).intValue();
                    // Each task's configuration-user entry of category 5 is removed one by one.
                    DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(configId, 5);
                }
                // List.toString "[4, 9]" becomes "4, 9" for the IN lists.
                String taskIds = taskIdList.toString().replace("[", "").replace("]", "");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CUSTOMMAINTENANCE WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MAINTENANCECONFIG WHERE TASKID IN ( " + taskIds + " )");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DOWNTIME_USER_TABLE WHERE TASKID IN ( " + taskIds + " )");
                updateMaintenanceTable();
                AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - deleted downtimes are "+ taskIdList);
                if (EnterpriseUtil.isAdminServer()) {
                    try {
                        DowntimeScheduleUtil.handleMASSYNCHDETAILS(taskIds, "delete", null);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    PreparedStatement todelete = null;
                    try {
                        todelete = AMConnectionPool.getPreparedStatement(
                                "delete from AM_MAINTENANCETASK_USER_MAPPING where TASKID=?");
                        for (long l : taskIdList) {
                            long taskID = l;
                            todelete.setInt(1, (int) taskID);
                            todelete.addBatch();
                        }
                        AMConnectionPool.executeBatchandClose(todelete);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(todelete);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - Error occured while executing cleanup queries. Error message is : "+ e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
	/**
	 * Drops the id from the shared native id list; a managed server also records the new count.
	 */
	private static void removefromNativeListCache(String resourceid) {
		 ArrayList native_ids=Constants.getNative_ids();
         if(native_ids!=null && native_ids.contains(resourceid))
         {
         	native_ids.remove(resourceid);  
         	if(EnterpriseUtil.isManagedServer){
         		Constants.setCurrentNativeMonitors(native_ids.size());
         	}
         	Constants.setNative_ids(native_ids);
         }
	}

	/**
	 * Every am.diagnostics.* setting whose value is this id is set to -1, and the id leaves the
	 * native list cache for each such setting.
	 */
	public static void removefromNativeList(String resourceid)
        {
            String name = "";
	    PreparedStatement ps = null;
            ResultSet rs = null;
            try{
		String query = "select NAME from AM_GLOBALCONFIG where NAME like 'am.diagnostics.%' and VALUE = ?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, resourceid);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                	name = rs.getString("NAME");
                	DBUtil.updateGlobalConfigValue(name, "-1");
                	removefromNativeListCache(resourceid);
                }
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }

        /**
         * Reads the tasks' list rows before they are deleted so the audit can record them,
         * converted to localised text when any were found.
         */
        private static void auditDowntimeSchedulersForDelete(ArrayList<Long> taskIdList) {
            ArrayList downTimeDatagettingDeleted = null;
            String sourceOfAuditAction = "am.downtimeschedule.cleanup";
            String[] id = new String[taskIdList.size()];
            for (int i=0; i<taskIdList.size(); i++) {
                id[i] = String.valueOf(taskIdList.get(i));
            }
            if(id!=null){
                downTimeDatagettingDeleted = getDowntimeList("",new Vector<String>(Arrays.asList(id)));
                if((downTimeDatagettingDeleted != null ) && (!downTimeDatagettingDeleted.isEmpty()))
                downTimeDatagettingDeleted = DowntimeScheduleUtil.convertTo18N(downTimeDatagettingDeleted);
            }
            try {
                DowntimeScheduleUtil.downtimeScheduleAuditDelete(id, downTimeDatagettingDeleted, sourceOfAuditAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	
    
    /**
     * When a maintenance task opens or closes on an MSSQL server, its databases (child monitors,
     * or only the one given; -1 means all) take the server's maintenance state: each is checked
     * again, which records or clears its maintenance.
     */
    public static void handleMSSQLDatabaseMaintenance(String taskId, Long resId, boolean isUnderMaintenance, int databaseId) {
        if (!"MSSQL-DB-server".equals(DBUtil.getMonitorTypeforResourceID(resId.intValue()))) {
            return;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID=?");
            ps.setLong(1, resId);
            rs = ps.executeQuery();
            while (rs.next()) {
                int child = rs.getInt("CHILDID");
                // taskId and isUnderMaintenance only go into the log; each selected database is
                // checked again through underMaintenance(int), a check outside data collection.
                if (databaseId == -1 || databaseId == child) {
                    boolean childUnder = underMaintenance(child);
                    AMLog.logDowntimeScheduler("DataCollectionControllerUtil :: handleMSSQLDatabaseMaintenance :: task " + taskId + " server " + resId + " (" + isUnderMaintenance + ") database " + child + " under maintenance " + childUnder);
                }
            }
        } catch (Exception e) {
            AMLog.logDowntimeScheduler("DataCollectionControllerUtil :: handleMSSQLDatabaseMaintenance :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
