/*
 * Stores maintenance (downtime) schedules and puts them into effect. Each task gets a row in
 * AM_MAINTENANCECONFIG and rows in one type table: daily (type 1), weekly (2), monthly (4, with a
 * date-wise or week-wise detail table), or custom periods for any other type.
 * AM_TASKIDRESOURCEIDMAPPER ties the task to its monitors. After creation the maintenance cache is
 * refreshed and the task's next window is computed and handed to DowntimeSchedulerHandler. Editing
 * updates the config row, then deletes and recreates the type and mapping rows under the same ID.
 * Other helpers queue tasks for managed-server synchronisation, close open downtime records,
 * filter task lists per user, format rows for display, audit deletions and run a task's configured
 * action at each window's start and end.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.server.audit.AuditUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds only static methods; apart from coolingInterval, all state lives in the database tables
 * named in the queries and in DowntimeSchedulerHandler's caches.
 */
public class DowntimeScheduleUtil {
	public static int coolingInterval = 1;

	public DowntimeScheduleUtil() {
	}

	/**
	 * Passes null as the creation ID, so the task ID comes from taskIDForEdit when set, otherwise
	 * from the next free TASKID.
	 */
	public static String createDownTimeScheduler(String taskName,
			String taskDescription, int taskStatus, int taskType,
			String taskStartTime, String taskEndTime, String taskEffectFrom,
			ArrayList taskWeekDetails, String dateorWeekWise, String frequency,
			String[] month, ArrayList taskMonthDetails, String[] taskResIDs,
			String taskIDForEdit, String timezone, ArrayList<Hashtable<String, String>> taskCustomDetails)throws SQLException {
		return createDownTimeScheduler(taskName, taskDescription, taskStatus, taskType, taskStartTime, taskEndTime, taskEffectFrom, 
				taskWeekDetails, dateorWeekWise, frequency, month, taskMonthDetails, taskResIDs, taskIDForEdit, null, timezone, taskCustomDetails);
	}

	/**
	 * The ID is chosen first: the edit ID, then the creation ID, then max(TASKID)+1. Next come the
	 * config row (not when editing), one of the four type-table inserts chosen by taskType, and
	 * the resource mapping with child monitors. Any exception inside leaves as an SQLException,
	 * wrapping non-SQL ones. Only after a successful run are the maintenance cache refreshed and
	 * the task scheduled. Rows written before a failure stay in the tables, because each statement
	 * is executed on its own.
	 */
	public static String createDownTimeScheduler(String taskName,
			String taskDescription, int taskStatus, int taskType,
			String taskStartTime, String taskEndTime, String taskEffectFrom,
			ArrayList taskWeekDetails, String dateorWeekWise, String frequency,
			String[] month, ArrayList taskMonthDetails, String[] taskResIDs,
			String taskIDForEdit, String taskIDForCreation,  String timezone, ArrayList<Hashtable<String, String>> taskCustomDetails)throws SQLException {

		AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]: called with params:- Name:" + taskName +",Description:" + taskDescription
				+ ",Status:" + taskStatus + ",Type:" + taskType + ",StartTime:" + taskStartTime + ",EndTime:" + taskEndTime + ",Effect From:" + taskWeekDetails
				+ ",DateOrWeekWise:" + dateorWeekWise + ",Frequency:" + frequency + ",Months:" + Arrays.toString(month) 
				+ ",Month details:" + taskMonthDetails + ",Resource IDs" + Arrays.toString(taskResIDs) +",ID for Creation:"+taskIDForCreation+",ID for Edit:"+taskIDForEdit+",Time zone:"+timezone);
		int incrementedID = 0;
		// This statement only collects the batched mapping inserts built further down; it is
		// closed in the finally block. Because it is created before the try, a failure here is
		// thrown as it is, without the wrapping below.
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		stmt.setQueryTimeout(600);
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		try {
			// When editing, the config row has already been updated or inserted by
			// editDownTimeScheduler. The config insert below therefore sits inside the else
			// branch, and only the type and mapping rows are written again.
			if (taskIDForEdit != null) {
                           incrementedID = Integer.parseInt(taskIDForEdit);
                        } else {
			if (taskIDForCreation != null) {
				incrementedID = Integer.parseInt(taskIDForCreation);
			} else {
				// getIncrementedID reads max(TASKID)+1: with existing IDs 3 and 7 the new task
				// gets 8, and with an empty table it gets 1. It returns -1 only when that query
				// fails.
				incrementedID = getIncrementedID("TASKID",
				"AM_MAINTENANCECONFIG");
				if (incrementedID == -1) {
					throw new SQLException("Unable to obtain a new task ID");
				}
			}
			// The column list is named here, while the type-table inserts below rely on the
			// tables' column order.
			String insertquery = "insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE,TIMEZONE) values (?,?,?,?,?,?)";
			PreparedStatement configPs = AMConnectionPool.getPreparedStatement(insertquery);
			try {
				configPs.setInt(1, incrementedID);
				configPs.setString(2, taskName);
				configPs.setString(3, taskDescription);
				configPs.setInt(4, taskStatus);
				configPs.setInt(5, taskType);
				configPs.setString(6, timezone);
				configPs.executeUpdate();
			} finally {
				AMConnectionPool.closePreparedStatement(configPs);
			}
                        }

			String insertquery_type = "";
			
			// Daily tasks store a single row: the start and end strings as given, and the
			// effect-from string. On MS SQL that string is converted with style 120, which reads
			// "yyyy-mm-dd hh:mi:ss" text.
			if (taskType == 1) {
				String insertquery_temp = "";
				if (DBQueryUtil.isMssql()) {
					insertquery_temp = "insert into AM_DAILYMAINTENANCE values (?,?,?,convert(Datetime,?,120))";
				} else {
					insertquery_temp = "insert into AM_DAILYMAINTENANCE values (?,?,?,?)";
				}
				PreparedStatement dailyPs = AMConnectionPool.getPreparedStatement(insertquery_temp);
				try {
					dailyPs.setInt(1, incrementedID);
					dailyPs.setString(2, taskStartTime);
					dailyPs.setString(3, taskEndTime);
					dailyPs.setString(4, taskEffectFrom);
					dailyPs.executeUpdate();
				} finally {
					AMConnectionPool.closePreparedStatement(dailyPs);
				}
				
				AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been created successfully under Daily Maintenance with ID:"+incrementedID+" Name:"+taskName);


			} else if (taskType == 2) {
				// Each entry of taskWeekDetails is a Hashtable with STARTDAY, STARTTIME, ENDDAY
				// and ENDTIME strings and becomes one row of the same batch. An empty list yields
				// an empty batch and no weekly rows.
				insertquery_type = "insert into AM_WEEKLYMAINTENANCE values (?,?,?,?,?)";
				PreparedStatement weeklyPs = AMConnectionPool.getPreparedStatement(insertquery_type);
				try {
					for (int i = 0; i < taskWeekDetails.size(); i++) {
						Hashtable weekDayHash = (Hashtable) taskWeekDetails.get(i);
						String startDay = (String) weekDayHash.get("STARTDAY");
						String startTime = (String) weekDayHash.get("STARTTIME");
						String endDay = (String) weekDayHash.get("ENDDAY");
						String endTime = (String) weekDayHash.get("ENDTIME");
						weeklyPs.setInt(1, incrementedID);
						weeklyPs.setString(2, startDay);
						weeklyPs.setString(3, startTime);
						weeklyPs.setString(4, endDay);
						weeklyPs.setString(5, endTime);
						weeklyPs.addBatch();
					}
					try {
						weeklyPs.executeBatch();
						weeklyPs.clearBatch();
						
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been created successfully under Weekly Maintenance with ID:"+incrementedID+" Name:"+taskName);
					} catch (Exception e) {
						// The rethrown exception reaches the outer catch, which turns it into an
						// SQLException; the statement is still closed by the finally block.
						e.printStackTrace();
						throw e;
					}
				} finally {
					AMConnectionPool.closePreparedStatement(weeklyPs);
				}

			} else if(taskType ==4 ) {

				// Builds one character per month slot: '1' when the entry is non-null, not empty
				// and not the text "null", otherwise '0'. For example {"jan", null, "", "apr"}
				// gives "1001". nextMonthlyWindow reads character i as Calendar.MONTH i (0 =
				// January), so position in the array is what matters, not its content.
				StringBuilder scheduledMonths = new StringBuilder();
				for(int i=0;i<month.length;i++) {
					if(month[i] != null && !month[i].equalsIgnoreCase("") && !month[i].equalsIgnoreCase("null")) {
						scheduledMonths.append("1");
					} else {
						scheduledMonths.append("0");
					}
				}
				// Any value other than "week" counts as date-wise. A null dateorWeekWise throws
				// here and ends up wrapped as an SQLException.
				int dateOrWeek=1;
				if(dateorWeekWise.equals("week")) {
					dateOrWeek = 0;
				}
				insertquery_type = "insert into AM_MONTHLYMAINTENANCE values (?,?,?,?,?)";
				// On MS SQL the effective time goes through convert(Datetime,?,120). Elsewhere the
				// timestamp is bound directly.
				if(DBQueryUtil.isMssql()) {
					insertquery_type = "insert into AM_MONTHLYMAINTENANCE values (?,convert(Datetime,?,120),?,?,?)";
				}

				PreparedStatement ps = AMConnectionPool.getPreparedStatement(insertquery_type);

				ps.setLong(1,incrementedID);

				java.sql.Date d;
				Timestamp t;
				SimpleDateFormat sdf;

				// The effect-from text must match "yyyy-MM-dd HH:mm" and is read in the server's
				// default zone. For example "2020-05-01 08:30" becomes the millisecond value of
				// that local time. A ParseException ends the method through the outer catch.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				d = new java.sql.Date(sdf.parse(taskEffectFrom).getTime());
				t = new java.sql.Timestamp(d.getTime());
				ps.setTimestamp(2,t);

				ps.setString(3,scheduledMonths.toString());
				ps.setString(4,frequency);
				// DATEWISE is stored as true for date-wise and false for week-wise.
				// nextMonthlyWindow and convertTo18N branch on it.
				ps.setBoolean(5,(dateOrWeek==1 ? true : false ));

				try {
					ps.execute();
					
					AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been inserted successfully into MonthlyMaintenance Table under Monthly Maintenance datewise with ID:"+incrementedID+" Name:"+taskName);
				} catch(Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}

				Hashtable monthDateHash;
				Hashtable monthWeekHash;

				// Date-wise detail rows: LAST is stored as given, STARTDATE and ENDDATE as ints,
				// and STARTTIME and ENDTIME as timestamps. A negative date counts back from the
				// month's end when nextMonthlyWindow reads it, but only when both dates are
				// negative.
				if(dateOrWeek == 1) {
					insertquery_type = "insert into AM_MONTHLYMAINTENANCE_DATEWISE values(?,?,?,?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(insertquery_type);

					for(int i=0;i < taskMonthDetails.size();i++) {
						monthDateHash = (Hashtable)taskMonthDetails.get(i);

						ps.setLong(1,incrementedID);

						// Non-numeric STARTDATE or ENDDATE strings make Integer.parseInt throw
						// before the batch runs, so no detail row of this task is written.
						String last = (String)monthDateHash.get("LAST");
						ps.setString(2,last);

						String startDate = (String)monthDateHash.get("STARTDATE");
						ps.setInt(3,Integer.parseInt(startDate));

						String startTime = (String)monthDateHash.get("STARTTIME");

						// "HH:mm" parsing yields a time on 1 Jan 1970 in the server's zone;
						// "22:30" becomes 1970-01-01 22:30 local. Only the time of day is used
						// later, through getTime in nextMonthlyWindow.
						sdf  = new SimpleDateFormat("HH:mm");
						d = new java.sql.Date(sdf.parse(startTime).getTime());
						Timestamp timeValue = new java.sql.Timestamp(d.getTime());

						ps.setTimestamp(4,timeValue);

						String endDate = (String)monthDateHash.get("ENDDATE");
						ps.setInt(5,Integer.parseInt(endDate));

						String endTime = (String)monthDateHash.get("ENDTIME");
						d = new java.sql.Date(sdf.parse(endTime).getTime());
						timeValue = new java.sql.Timestamp(d.getTime());
						ps.setTimestamp(6,timeValue);
						
						ps.addBatch();
					}

					try {
						ps.executeBatch();
						ps.clearBatch();
						
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been created successfully under Monthly Maintenance datewise with ID:"+incrementedID+" Name:"+taskName);
					}
					catch (SQLException e) {
						// Besides the exception itself, this prints the chained next exception,
						// where JDBC drivers commonly report the cause of a failed batch row.
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler][SQLException]: Exception in creating schedule with Name:"+taskName+" with details:"+taskMonthDetails.toString());
						e.printStackTrace();
						java.lang.Exception z = (java.lang.Exception) e.getNextException();
						if (z != null) {
							z.printStackTrace();
						}
						throw e;
					}
					catch (Exception e) {
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler][Exception]: Exception in creating schedule with Name:"+taskName+" with details:"+taskMonthDetails.toString());
						e.printStackTrace();
						throw e;
					}
					
					finally {
						AMConnectionPool.closePreparedStatement(ps);
					}

				} else {
					// Week-wise detail rows store STARTSON (the week of the month), STARTDAY, the
					// start time, ENDAFTER (days after the start day) and the end time. All
					// numbers are parsed from strings, so a non-numeric value throws before the
					// batch runs.
					insertquery_type = "insert into AM_MONTHLYMAINTENANCE_WEEKWISE values (?,?,?,?,?,?)";
					ps = AMConnectionPool.getPreparedStatement(insertquery_type);

					for(int i=0;i<taskMonthDetails.size();i++) {
						monthWeekHash = (Hashtable)taskMonthDetails.get(i);
						ps.setLong(1,incrementedID);

						String startsOn = (String)monthWeekHash.get("STARTSON");
						ps.setInt(2,Integer.parseInt(startsOn));

						String startDay = (String)monthWeekHash.get("STARTDAY");
						ps.setInt(3,Integer.parseInt(startDay));

						String startTime = (String)monthWeekHash.get("STARTTIME");
						sdf = new SimpleDateFormat("HH:mm");
						d = new java.sql.Date(sdf.parse(startTime).getTime());
						Timestamp timeValue = new java.sql.Timestamp(d.getTime());
						ps.setTimestamp(4,timeValue);

						String endAfter = (String)monthWeekHash.get("ENDAFTER");
						ps.setInt(5,Integer.parseInt(endAfter));

						String endTime = (String)monthWeekHash.get("ENDTIME");
						d = new java.sql.Date(sdf.parse(endTime).getTime());
						timeValue = new java.sql.Timestamp(d.getTime());
						ps.setTimestamp(6,timeValue);
						
						ps.addBatch();
					}
					
					try {
						ps.executeBatch();
						ps.clearBatch();
						
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been created successfully under Monthly Maintenance weekwise with ID:"+incrementedID+" Name:"+taskName);
					}
					catch (SQLException e) {
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler][SQLException]: Exception in creating schedule with Name:"+taskName+" with details:"+taskMonthDetails.toString());
						e.printStackTrace();
						java.lang.Exception z = (java.lang.Exception) e.getNextException();
						if (z != null) {
							z.printStackTrace();
						}
						throw e;
					}
					catch (Exception e) {
						AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler][Exception]: Exception in creating schedule with Name:"+taskName+" with details:"+taskMonthDetails.toString());
						e.printStackTrace();
						throw e;
					}		

					finally {
						AMConnectionPool.closePreparedStatement(ps);
					}

				}

			} 
			else {

				// The custom branch handles every taskType other than 1, 2 and 4. Each entry of
				// taskCustomDetails holds STARTTIME and ENDTIME as "yyyy-MM-dd HH:mm" and becomes
				// one period row. A null list fails on size() and is logged and rethrown.
				if (DBQueryUtil.isMssql()) {
					insertquery_type = "insert into AM_CUSTOMMAINTENANCE values (?,convert(Datetime,?,120),convert(Datetime,?,120))";
				} else {
					insertquery_type = "insert into AM_CUSTOMMAINTENANCE values (?,?,?)";

				}

				PreparedStatement ps = null;
				try {

					ps = AMConnectionPool.getPreparedStatement(insertquery_type);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					java.sql.Date d = null;
					java.sql.Timestamp t;

					// Several entries give the task several one-time periods.
					// initiateTaskSchedulingProcess schedules the earliest one that has not ended.
					for (int i = 0; i < taskCustomDetails.size(); i++) {
						Hashtable<String, String> customDetHash = taskCustomDetails.get(i);
						ps.setLong(1, incrementedID);
						d = new java.sql.Date(sdf.parse(customDetHash.get("STARTTIME")).getTime());
						t = new java.sql.Timestamp(d.getTime());
						ps.setTimestamp(2, t);
						d = new java.sql.Date(sdf.parse(customDetHash.get("ENDTIME")).getTime());
						t = new java.sql.Timestamp(d.getTime());
						ps.setTimestamp(3, t);
						ps.addBatch();
					}
					
					ps.executeBatch();
					ps.clearBatch();
				}
				catch (Exception e) {
					AMLog.debug("[DowntimeScheduleUtil][createDownTimeScheduler]: Unable to create a custom maintennace task. The details obtained are " + taskCustomDetails.toString());
					e.printStackTrace();
					throw e;
				}
				finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
				
				AMLog.debug("[DownTimeScheduler][method createDownTimeScheduler]:Task has been created successfully under Custom Maintenance datewise with ID:"+incrementedID+" Name:"+taskName);
				}


			// Mapping runs only when resource IDs were passed. A task created without them keeps
			// its type rows but has no monitors mapped.
			if (taskResIDs != null && !taskResIDs.equals("null")) {
				ArrayList addedList = new ArrayList();
				String checkesxquery;
				ResultSet esxset;
				// Non-numeric IDs are skipped silently. addedList keeps each resource, parent or
				// child, from being mapped twice. A resource that was already added as a child of
				// an earlier parent is also skipped when it appears later in taskResIDs.
				for (int i = 0; i < taskResIDs.length; i++) {
					try {
					  Integer.parseInt(taskResIDs[i]);//Check for valid resource id
					} catch (Exception e) {
				           continue;
			        } 
					if (!addedList.contains(taskResIDs[i])) {
						addedList.add(taskResIDs[i]);
						// The parent's own row is only queued at the end of this block, after the
						// inserts for its children.
						String insertquery_associated = "insert into AM_TASKIDRESOURCEIDMAPPER values ('"
								+ incrementedID
								+ "','"
								+ taskResIDs[i] + "')";

					// parentMonitorTypes is put inside "in(...)", while resourceTypesEUM is
					// appended straight after "in ", so it must carry its own parentheses.
					String parentsList = conf.parentMonitorTypes;
					String eumTypes = Constants.resourceTypesEUM;
					// Direct children of the resource whose monitor type is one of the configured
					// parent types are mapped along with it.
					checkesxquery = "select CHILDID from AM_ManagedObject, AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE in("+parentsList+") and PARENTID="+taskResIDs[i];
					esxset = null;
					try
					{
						esxset= AMConnectionPool.executeQueryStmt(checkesxquery);
						 // A child is queued only the first time it is seen. A child shared by two
						 // listed parents therefore gets one mapping row.
						 while(esxset.next()){
							 if(!addedList.contains(esxset.getString("CHILDID"))){
						 		stmt.addBatch("insert into AM_TASKIDRESOURCEIDMAPPER values ("
								+ incrementedID
								+ ","
								+ esxset.getString("CHILDID") + ")");	
								addedList.add(esxset.getString("CHILDID"));
							 }
						}
					}
					 catch(Exception exc)
					{
						// A failed child lookup is only logged. The parent resource is still
						// mapped, without those children.
						AMLog.fatal(" Error occured while getting child monitor in DowntimeScheduler "+checkesxquery + ". Msg "+exc.getMessage());
						exc.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closeResultSet(esxset);
					}
					
					checkesxquery = "select CHILDID from AM_ManagedObject,AM_PARENTCHILDMAPPER where CHILDID=RESOURCEID and TYPE in "+eumTypes+" and PARENTID="+taskResIDs[i];
					esxset = null;
					try
					{
						esxset= AMConnectionPool.executeQueryStmt(checkesxquery);
						 while(esxset.next()){
							 if(!addedList.contains(esxset.getString("CHILDID"))){
						 		stmt.addBatch("insert into AM_TASKIDRESOURCEIDMAPPER values ("
								+ incrementedID
								+ ","
								+ esxset.getString("CHILDID") + ")");	
								addedList.add(esxset.getString("CHILDID"));
							 }
						}
					}
					 catch(Exception exc)
					{
						AMLog.fatal(" Error occured while getting EUM child monitor in DowntimeScheduler "+checkesxquery + ". Msg "+exc.getMessage());
						exc.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closeResultSet(esxset);
					}

						// Queued after its children. Nothing runs until the single executeBatch
						// below.
						stmt.addBatch(insertquery_associated);
					}
				}
				// A failed mapping batch is only printed. The task keeps its config and type rows,
				// and the method still refreshes, schedules and returns the ID.
				try {
					stmt.executeBatch();
					stmt.clearBatch();
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception exc) {
			// Non-SQL failures, such as a ParseException, a NumberFormatException or a
			// NullPointerException from missing input, are wrapped so that callers only handle
			// SQLException.
			exc.printStackTrace();
			if (exc instanceof SQLException) {
				throw (SQLException) exc;
			}
			throw new SQLException(exc);
		}
		finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}
		// The monitors in maintenance tasks are cached; the new or changed task's monitors join
		// them and its next window is scheduled now, not only at the next start.
		com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil.updateMaintenanceTable();
		// Schedules only this task. Nothing is scheduled when its STATUS is not 1, because the
		// scheduling query keeps enabled tasks only.
		initiateTaskSchedulingProcess(String.valueOf(incrementedID));

		// For an edit this is the parsed edit ID turned back into text, so "007" comes back as
		// "7".
		return String.valueOf(incrementedID);
	}

	/**
	 * For each task ID, queues deletes of every type-table row and mapping row. With isNotEdit
	 * true it also closes the open downtime records of the task's mapped resources and deletes the
	 * config row. Edits pass false, so the config row, just updated by editDownTimeScheduler,
	 * survives. All deletes run as one batch at the end.
	 */
	public static void deleteDownTimeScheduler(String taskIDs[], boolean isNotEdit) throws SQLException 
	{
		AMLog.debug("[DownTimeScheduler][method deleteDownTimeScheduler]:Methods invoked with details:taskIDs:"+Arrays.toString(taskIDs)+",isNotEdit:"+isNotEdit);
		ResultSet rs = null;
		Statement todelete = AMConnectionPool.getConnection().createStatement();
		todelete.setQueryTimeout(600);
		String type = "";
		String mgType = "";
		int taskid = -1;
		String query = "";
		String resid = "";
		ArrayList resourceid = new ArrayList();
		PreparedStatement ps = null;
		try
		{
			// The CASE turns the stored type into a label that is read into type but not used
			// further here. The join returns one row per mapped resource with its managed-object
			// type.
			ps = AMConnectionPool.getPreparedStatement("select (case when AM_MAINTENANCECONFIG.TYPE='1' then 'daily' when AM_MAINTENANCECONFIG.TYPE='2' then 'weekly' when AM_MAINTENANCECONFIG.TYPE='4' then 'monthly' else 'custom' " +
			"end) as TYPE,AM_TASKIDRESOURCEIDMAPPER.RESOURCEID,AM_ManagedObject.TYPE  from AM_MAINTENANCECONFIG,AM_TASKIDRESOURCEIDMAPPER,AM_ManagedObject " +
				"where AM_TASKIDRESOURCEIDMAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=?");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		for (int i = 0; i < taskIDs.length; i++) {
			// A non-numeric task ID throws out of the method before the batch runs, so none of the
			// listed tasks is deleted.
			taskid = Integer.parseInt(taskIDs[i]);
			// Downtime records are closed only on a real delete. An edit keeps its monitors' open
			// records, since the task is recreated straight away.
			if (isNotEdit) {
				try {
					ps.setInt(1,taskid);
					rs = ps.executeQuery();
					while (rs.next()) {
						type = rs.getString("TYPE");
						resid = rs.getString(2);
						mgType = rs.getString(3);
						// For a resource of type "hai", its own open record and those of its
						// direct children are closed with one shared timestamp. Any other resource
						// closes only its own record.
						if(mgType.equalsIgnoreCase("hai") && !resourceid.contains(resid))
						{
								long current_time = System.currentTimeMillis();
								updateAM_MO_DowntimeData(resid,System.currentTimeMillis());
								ResultSet rsSelect = null;
								try {
									rsSelect = AMConnectionPool.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = " + resid);
									while(rsSelect.next()) {
										updateAM_MO_DowntimeData(rsSelect.getString(1),current_time);
									}
								} catch(Exception e) {
									e.printStackTrace();
								} finally {
									AMConnectionPool.closeResultSet(rsSelect);
								}
						}						
						else 
						{
								updateAM_MO_DowntimeData(resid,System.currentTimeMillis());
						}					
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				} finally 
				{
					AMConnectionPool.closeResultSet(rs);
				}
			// The config delete is queued only on a real delete, so an edit keeps the task's name,
			// status and ID row.
			query = "delete from AM_MAINTENANCECONFIG where TASKID="
					+ taskid;
			todelete.addBatch(query);
			}
			query = "delete from AM_DAILYMAINTENANCE where TASKID="
					+ taskid;
			todelete.addBatch(query);
			query = "delete from AM_WEEKLYMAINTENANCE where TASKID="
					+ taskid;
			todelete.addBatch(query);
			
				// Every type table is cleared whatever the task's current type. This way, an edit
				// that changes the type leaves no rows of the old one behind.
				query = "delete from AM_CUSTOMMAINTENANCE where TASKID="
					+ taskid;
				todelete.addBatch(query);
				
				query = "delete from AM_MONTHLYMAINTENANCE where TASKID="
						+ taskid;
				todelete.addBatch(query);
				
				query = "delete from AM_MONTHLYMAINTENANCE_DATEWISE where TASKID="
						+ taskid;
				todelete.addBatch(query);
		
				query = "delete from AM_MONTHLYMAINTENANCE_WEEKWISE where TASKID="
						+ taskid;
				todelete.addBatch(query); 				
			query = "delete from AM_TASKIDRESOURCEIDMAPPER where TASKID="
				+ taskid;
			todelete.addBatch(query);
		}
		// The lookup statement is closed before the delete batch runs; the batch uses its own
		// statement.
		AMConnectionPool.closePreparedStatement(ps);
		try {
			// A failed delete batch is only printed and the method returns normally. The success
			// log names only the last task ID of the list.
			todelete.executeBatch();
			todelete.clearBatch();
			AMLog.debug("[DownTimeScheduler][method deleteDownTimeScheduler]:Task has been deleted successfully with ID:"+taskid);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {	
				if (todelete != null)
					todelete.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}

	}

	/**
	 * Works in three steps: an upsert of the config row under taskID, then deleteDownTimeScheduler
	 * with isNotEdit false, then createDownTimeScheduler with taskID as its edit ID, which skips
	 * the config insert. A failed upsert is only printed, while exceptions from the delete and
	 * create steps reach the caller.
	 */
	public static void editDownTimeScheduler(String taskID, String taskName,
			String taskDescription, int taskStatus, int taskType,
			String taskStartTime, String taskEndTime, String taskEffectFrom,
			ArrayList taskWeekDetails, String dateOrWeekWise,
			String frequency, String [] month, ArrayList monthlyDetList, String taskResIDs[], String timezone, ArrayList<Hashtable<String , String>> customDetList ) throws SQLException
	{
		AMLog.debug("[DownTimeScheduler][method editDownTimeScheduler]: called with params:- Name:" + taskName +",Description:" + taskDescription
				+ ",Status:" + taskStatus + ",Type:" + taskType + ",StartTime:" + taskStartTime + ",EndTime:" + taskEndTime + ",Effect From:" + taskWeekDetails
				+ ",DateOrWeekWise:" + dateOrWeekWise + ",Frequency:" + frequency +",Months:" + Arrays.toString(month)
				+ ",Month details:" + monthlyDetList + ",Resource IDs" + Arrays.toString(taskResIDs) + ",Time zone:"+timezone);
		ResultSet rs = null;
		boolean isUpdate = false;
		PreparedStatement ps = null;
		// A non-numeric taskID throws here, before any table is touched.
		int taskid = Integer.parseInt(taskID);
		String selectQuery;
		try {
			selectQuery = "select * from AM_MAINTENANCECONFIG where TASKID="
					+ taskid;
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			// Any matching row makes this an update. With no row, for example when the task was
			// deleted meanwhile, the config row is inserted under the same ID.
			while (rs.next()) {
				isUpdate = true;
			}
		}catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		try {
			// Both statements bind the same values in a different order, because the update puts
			// TASKID last in its where clause.
			if(isUpdate == true) {
				ps = AMConnectionPool.getPreparedStatement("update AM_MAINTENANCECONFIG set TASKNAME = ?, TASKDESCRIPTION = ?, STATUS = ?, TYPE = ?, TIMEZONE = ? where TASKID=?");
				ps.setString(1,taskName);
				ps.setString(2,taskDescription);
				ps.setInt(3,taskStatus);
				ps.setInt(4,taskType);
				ps.setString(5,timezone);
				ps.setInt(6,taskid);
			} else {
				ps = AMConnectionPool.getPreparedStatement("insert into AM_MAINTENANCECONFIG (TASKID,TASKNAME, TASKDESCRIPTION, STATUS, TYPE,TIMEZONE) values (?,?,?,?,?,?)");
				ps.setInt(1,taskid);
				ps.setString(2,taskName);
				ps.setString(3,taskDescription);
				ps.setInt(4,taskStatus);
				ps.setInt(5,taskType);
				ps.setString(6,timezone);
			}
			
			ps.execute();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
			// The order matters: the delete removes every type and mapping row of the ID, and the
			// create writes the new ones. Run the other way round, the new rows would be wiped.
			deleteDownTimeScheduler(new String[]{taskID},false);
			createDownTimeScheduler(taskName, taskDescription,
					taskStatus, taskType, taskStartTime, taskEndTime,
					taskEffectFrom, taskWeekDetails, dateOrWeekWise, frequency,month, monthlyDetList, taskResIDs, taskID, timezone, customDetList);
	}

	/**
	 * syId is a comma-separated ID list placed in the IN clause. Each server row becomes a map of
	 * its columns, in ID order.
	 */
	public static ArrayList getMASInfo(String syId) {
		ArrayList retList = new ArrayList();
		ResultSet rs = null;
		try {
			// Every column read below must exist in AM_MAS_SERVER, or the first failing getString
			// ends the loop.
			String query = "select * from AM_MAS_SERVER where ID in ("+syId+") order by ID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Map syJobinfo = new HashMap();
				syJobinfo.put("ID", rs.getString("ID"));
				syJobinfo.put("SERVERNAME", rs.getString("SERVERNAME"));
				syJobinfo.put("HOST", rs.getString("HOST"));
				syJobinfo.put("PORT", rs.getString("PORT"));
				syJobinfo.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				syJobinfo.put("STATE", rs.getString("STATE"));
				syJobinfo.put("SSLPORT", rs.getString("SSLPORT"));
				syJobinfo.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				// "ugLe" is added only when an upgrade is needed for all managed servers or this
				// row's LICENSESTATUS is "FALSE". A null LICENSESTATUS throws, and the rows read
				// before it are returned.
				if (EnterpriseUtil.isLicenseUpgradeRequiredForManagedServers() || (rs.getString("LICENSESTATUS").equals("FALSE"))) {
					syJobinfo.put("ugLe", "true");
				}
				retList.add(syJobinfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AMConnectionPool.closeResultSet(rs);
		return retList;
	}
	
	
	/**
	 * Joins the elements with "," and no spaces or quotes: {"4","9"} gives "4,9". A null or empty
	 * array gives "", and null elements appear as "null".
	 */
	public static String getCommaSeperated(String[] array) {
		StringBuffer condition = new StringBuffer();
		if (array == null) {
			return "";
		}
		if (array != null && array.length == 0) {
			return "";
		}
		// The last element is appended without a trailing comma.
		for (int i = 0; i < array.length; i++) {
			if ((i + 1) == array.length) {
				condition.append(array[i]);
			} else {
				condition.append(array[i] + ",");
			}
		}
		return condition.toString();
	}
	
	/**
	 * The Vector variant, with the same rules: elements are turned into text by concatenation, and
	 * null or empty gives "".
	 */
	public static String getCommaSeperated(Vector array) {
		StringBuffer condition = new StringBuffer();
		if (array == null) {
			return "";
		}
		if (array != null && array.size() == 0) {
			return "";
		}
		for (int i = 0; i < array.size(); i++) {
			if ((i + 1) == array.size()) {
				condition.append(array.get(i));
			} else {
				condition.append(array.get(i) + ",");
			}
		}
		return condition.toString();
	}
	
	/**
	 * Marks maintenance tasks for synchronisation to managed servers in AM_MAS_SYNCHDETAILS.
	 * taskID may be a comma list, and every part must parse as an int, otherwise the method logs
	 * and returns without change. With existing rows and a last action other than delete, the rows
	 * are updated directly. Otherwise new rows are inserted in one batch, one per 'PY' server or
	 * one per task for the given masID.
	 */
	public static void handleMASSYNCHDETAILS(String taskID, String taskAction,String masID) throws SQLException  {
		try
		{
			// Each part is checked with Integer.parseInt. "4,9" passes, while "4, 9" fails on the
			// leading space.
			String[] taskids = taskID.split(",");
			for(int i=0;i<taskids.length;i++)
			{
				Integer.parseInt(taskids[i]);//Only numeric task IDs are allowed into the queries below.
			}
					
		}catch(Exception e)
		{
			AMLog.debug("[DowntimeScheduleUtil][handleMASSYNCHDETAILS] Improper taskid : "+taskID);//No i18N
			e.printStackTrace();
			return;
		}
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		Statement stmt = AMConnectionPool.getConnection().createStatement();
		String selectQuery = "select LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKID IN ("+taskID+")";		
		boolean isEntry = false;
		boolean isDelete = false;
		// The action code is 1 for add and for any unknown action, 2 for "edit" and 3 for
		// "delete".
		int action = 1;
		if(masID != null){
			selectQuery = selectQuery+ " and MASID="+masID;
			
		}
		if("edit".equals(taskAction)) 
		{
			action = 2;
		}
		else if("delete".equals(taskAction))
		{
			action = 3;
		}
		try {
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			// rs.last() needs a scrollable result set and returns false when no row matched. Only
			// the LASTTASKACTION of the row it lands on decides the branch.
			if(rs.last())
			{
				if(rs.getInt(1)==3)
				{
					isDelete = true;
				}
				isEntry = true;
			}
			if(isEntry)
			{
				// Existing rows not marked deleted are updated in place to TOSYNCH with the new
				// action. This update runs at once and is not part of the batch.
				if(!isDelete) {
					String updateQuery = "update AM_MAS_SYNCHDETAILS set STATUS='TOSYNCH', LASTTASKACTION="+action+" where TASKTYPE=1 and TASKID in ("+taskID+")";
					if(masID != null){
						updateQuery = updateQuery+ " and MASID="+masID;
					}
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				else{
				// After an earlier delete, a fresh row is inserted for every 'PY' server carrying
				// the new action.
				Vector masIDs = getMASIDs();
				for(int i=0;i<masIDs.size();i++)
				{
					String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masIDs.get(i).toString()+",1,"+taskID+","+action+",'TOSYNCH')";
					stmt.addBatch(insertQuery);
				}
			}
			}else {
				// With no rows and a server given, that server gets a row with action 1 for every
				// task in AM_MAINTENANCECONFIG, not only for taskID.
				if(masID != null){
				Vector taskIDs = getTaskIDs();
				for(int i=0;i<taskIDs.size();i++)
				{
					String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masID+",1,"+taskIDs.get(i).toString()+",1,'TOSYNCH')";
					stmt.addBatch(insertQuery);
				}
			}
				else{
					Vector masIDs = getMASIDs();
					for(int i=0;i<masIDs.size();i++)
					{
						String insertQuery = "insert into AM_MAS_SYNCHDETAILS (MASID,TASKTYPE,TASKID,LASTTASKACTION,STATUS) values ("+masIDs.get(i).toString()+",1,"+taskID+","+action+",'TOSYNCH')";
						stmt.addBatch(insertQuery);
					}
			}
		}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
		 // The batch runs only in the insert cases. In the update case it is empty and skipped.
		 if(!isEntry || (isEntry && isDelete)) 
		 {
			 stmt.executeBatch();
			 stmt.clearBatch();
		 }
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				AMConnectionPool.closeResultSet(rs);
				if (stmt != null)	stmt.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
		
		/**
		 * Returns the IDs of servers whose SERVERTYPE is 'PY', as strings in ID order. On a query
		 * failure it returns the IDs read so far, possibly none.
		 */
		public static Vector getMASIDs() {
		
			 AMConnectionPool.getInstance();
			 ResultSet rs = null;
			 String query = "select ID from AM_MAS_SERVER where SERVERTYPE='PY' order by ID";
			 Vector retList = new Vector();
			 try {
			 rs = AMConnectionPool.executeQueryStmt(query);
			 while (rs.next()) {
					retList.add(rs.getString("ID"));
			 	}
			 }catch (Exception ee) {
			 	ee.printStackTrace();
			 }
			 AMConnectionPool.closeResultSet(rs);
			 return retList;
		}
		
		/**
		 * Returns every maintenance task ID as a string, in ascending order. A failure is printed
		 * and the IDs read so far are returned.
		 */
		private static Vector getTaskIDs() {
			 AMConnectionPool.getInstance();
			 ResultSet rs = null;
			 String query = "select TASKID from AM_MAINTENANCECONFIG order by TASKID";
			 Vector retList = new Vector();
			 try {
			 rs = AMConnectionPool.executeQueryStmt(query);
			 while (rs.next()) {
					retList.add(rs.getString("TASKID"));
			 	}
			 }catch (Exception ee) {
			 	ee.printStackTrace();
			 }
			 AMConnectionPool.closeResultSet(rs);
			 return retList;
		}

	/**
	 * Returns max(column)+1 for the table: with the highest TASKID at 41 it returns 42. An empty
	 * table makes max() null and the result 1. The caller treats -1, returned when the query
	 * fails, as having no ID.
	 */
	private static int getIncrementedID(String columnName, String tablename) {
		int tableid = -1;
		ResultSet rs = null;
		try {
			String qry = "select max(" + columnName + ")+1 as tableid from "
					+ tablename;
			rs = AMConnectionPool.executeQueryStmt(qry);

			while (rs.next()) {
				String val = rs.getString(1);
				// Besides a null value, a value equal to the text "NULL" also counts as an empty
				// table.
				if (val != null && val.equals("NULL") == false) {
					tableid = Integer.parseInt(val);
				} else {
					tableid = 1;
				}
				break;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			return tableid;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		return tableid;
	}

	/**
	 * Calls handleMASSYNCHDETAILS for each task mapped to the resource haid, one task at a time
	 * and without a server filter. A non-numeric haid throws at the parse check, before the query
	 * runs, and is only printed.
	 */
	public static void updateMASSYNCHDETAILS(String haid,String taskAction) throws SQLException  {
		ResultSet rs = null;
		String selectQuery = "select TASKID from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID="+haid;
		Vector taskIDvec = new Vector();
		boolean isEntry = false;
		try {
			Integer.parseInt(haid);//Only a numeric resource ID is allowed into the query.
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			while (rs.next()) {
				 // Each call uses its own statement and reads and writes AM_MAS_SYNCHDETAILS on
				 // its own, while this result set stays open.
				 handleMASSYNCHDETAILS(rs.getString("TASKID"),taskAction,null);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
}
	
    /**
     * Closes the resource's open TYPE 3 downtime record by setting its UPTIME to up. The same
     * statement is then passed to EnterpriseUtil.addUpdateQueryToFile. Only rows with UPTIME 0
     * match, so a second call changes nothing. Failures are only printed.
     */
    public static void updateAM_MO_DowntimeData(String resid, long up) {
		String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 3 and UPTIME = 0";
		try {
			AMConnectionPool.executeUpdateStmt(updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

        /**
         * Same as updateAM_MO_DowntimeData but for TYPE 1 records. resid is parsed as a long
         * first, so a non-numeric value is caught before any update runs.
         */
        public static void updateAM_MO_DowntimeData_MonitorDown(String resid, long up) {
		try {
			String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+Long.parseLong(resid)+" and TYPE = 1 and UPTIME = 0";
			AMConnectionPool.executeUpdateStmt(updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
        /**
         * The empty search builds the pattern "%%", which matches every non-null task name.
         */
        public static ArrayList<Properties> getTaskListofUser (String remoteUser, ArrayList<Properties> list){
        	return getTaskListofUser(remoteUser, list, "");
        }
        
	/**
	 * Keeps in list only the tasks mapped to remoteUser, of daily, weekly, custom or monthly type,
	 * whose name contains searchQ. The list is changed in place and returned. When the user has no
	 * matching task, null is returned and list is left untouched, so callers must tell null apart
	 * from an empty list.
	 */
	public static ArrayList<Properties> getTaskListofUser (String remoteUser, ArrayList<Properties> list, String searchQ){
		ResultSet rs = null;
		PreparedStatement ps = null;
		ArrayList<String> taskList = new ArrayList<String>();
		ArrayList<Properties> toRemove = new ArrayList<Properties>();
		// searchQ goes inside a LIKE pattern, so "%" and "_" in it act as wildcards, and a null
		// searchQ searches for the text "null".
		String namePattern = "%" + searchQ + "%";
		try {
			ps = AMConnectionPool.getPreparedStatement("select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING,AM_UserPasswordTable where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and " +
				"AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_DAILYMAINTENANCE.TASKID " +
				"and AM_UserPasswordTable.USERNAME=? "+" and TASKNAME like ? "+
				"union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING," +
				"AM_UserPasswordTable where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and " +
				"AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_WEEKLYMAINTENANCE.TASKID " +
				"and AM_UserPasswordTable.USERNAME=? "+" and TASKNAME like ? "+
				") "+
				"union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING," +
				"AM_UserPasswordTable where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and " +
				"AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_CUSTOMMAINTENANCE.TASKID " +
				"and AM_UserPasswordTable.USERNAME=? "+" and TASKNAME like ?"+
				") "+
				"union (select AM_MAINTENANCECONFIG.TASKID,TASKNAME from AM_MAINTENANCECONFIG, AM_MONTHLYMAINTENANCE ,AM_MAINTENANCETASK_USER_MAPPING," +
				"AM_UserPasswordTable where AM_MONTHLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and " +
				"AM_UserPasswordTable.USERID=AM_MAINTENANCETASK_USER_MAPPING.USERID AND  AM_MAINTENANCETASK_USER_MAPPING.TASKID= AM_MONTHLYMAINTENANCE.TASKID " +
				"and AM_UserPasswordTable.USERNAME=? "+" and TASKNAME like ?"+
				")"
				);
			ps.setString(1, remoteUser);
			ps.setString(2, namePattern);
			ps.setString(3, remoteUser);
			ps.setString(4, namePattern);
			ps.setString(5, remoteUser);
			ps.setString(6, namePattern);
			ps.setString(7, remoteUser);
			ps.setString(8, namePattern);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				taskList.add(rs.getString("TASKID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}		
		// A failed query also leaves taskList empty and so returns null as well.
		if(taskList.isEmpty()) {
			return null;
		}
		// Matching entries are collected first and removed afterwards, because removing inside a
		// for-each over an ArrayList throws ConcurrentModificationException.
		for (Properties taskInfo : list) {
			String taskId = taskInfo.getProperty("TASKID");
			if(!taskList.contains(taskId)) {
				toRemove.add(taskInfo);
			}
		}
		for (Properties taskInfo : toRemove) {
			list.remove(taskInfo);
		}
			
		return list;
	}
	
	/**
	 * Audits the deletion of the downtime schedules taskIDs: one entry each, with its name, type
	 * and times from downtimeList (the rows of DataCollectionControllerUtil.getDowntimeList; the
	 * task ID stands for the name when its row is missing) and the source of the deletion, an
	 * i18n key such as "am.downtimeschedule.cleanup".
	 */
	public static void downtimeScheduleAuditDelete(String[] taskIDs, ArrayList<Properties> downtimeList, String sourceOfAuditAction) {
		AuditUtil auditUtil = new AuditUtil();
		String source = FormatUtil.getString(sourceOfAuditAction);
		for (String taskID : taskIDs) {
			Properties task = new Properties();
			// The whole list is scanned, so when several rows carry the same TASKID, the last one
			// supplies the audit details.
			for (int i = 0; downtimeList != null && i < downtimeList.size(); i++) {
				if (taskID.equals(downtimeList.get(i).getProperty("TASKID"))) {
					task = downtimeList.get(i);
				}
			}
			String[] params = {task.getProperty("TASKNAME", taskID), task.getProperty("TYPE", "-"), task.getProperty("STARTTIME", "-"), task.getProperty("ENDTIME", "-"), source};
			// Long.parseLong throws on a non-numeric ID, which ends the loop and leaves the
			// remaining tasks unaudited.
			auditUtil.addChangestoAudit(AuditUtil.APM_DOWNTIME_DELETION, Long.parseLong(taskID), "am.audit.downtime.delete", params, System.currentTimeMillis());
		}
	}

	/**
	 * Rewrites display fields of each schedule in place, chosen by its TYPE label: "Weekly", "Only
	 * Once" or "Monthly". Other types are left as they are. A failure in one schedule is printed,
	 * that schedule may be left half converted, and the loop moves on. The same list is returned.
	 */
	public static ArrayList<Properties> convertTo18N(ArrayList<Properties> list){
		for (Properties schedule : list) {
			try {
				if ("Weekly".equalsIgnoreCase((String) schedule.get("TYPE"))) {
					String starttime = (String) schedule.get("STARTTIME");
					// The start and end texts are split at the first space. The first word goes
					// through FormatUtil.getString and the rest is kept, so "Monday 10:00" becomes
					// the localised "Monday" followed by " 10:00". A text without a space throws
					// and is caught.
					String[] splitup = starttime.split(" ", 2);
					String startday = FormatUtil.getString(splitup[0]);
					startday = startday+" "+splitup[1];
					String endtime = (String) schedule.get("ENDTIME");
					splitup = endtime.split(" ", 2);
					String endday = FormatUtil.getString(splitup[0]);
					endday = endday+" "+splitup[1];
					schedule.put("STARTTIME", startday);
					schedule.put("ENDTIME", endday);
				} else if ("Only Once".equalsIgnoreCase((String) schedule.get("TYPE"))) {
					// new Date(String) parses the stored text. The result is formatted with a FULL
					// date and MEDIUM time style in the server's default locale.
					java.util.Date d = new java.util.Date((String) schedule.get("STARTTIME"));
					DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM);
					String formattedDate = df.format(d);
					schedule.put("STARTTIME", formattedDate);
					d = new java.util.Date((String) schedule.get("ENDTIME"));
					formattedDate = df.format(d);
					schedule.put("ENDTIME", formattedDate);
				} else if ("Monthly".equalsIgnoreCase((String) schedule.get("TYPE"))) {
					Properties p = (Properties) schedule;
					p.stringPropertyNames();
					String scheduledMonths = (String) p.getProperty("SCHEDULEDMONTHS");
					StringBuilder occurance = new StringBuilder(FormatUtil.getString((String) p.getProperty("TYPE"))).append("(");
					String frequency = (String)p.getProperty("FREQUENCY");
					int nofmonths = 0;
					// For "custom", one month label is added, comma-separated, for each '1' among
					// the first 12 characters. For example, "100000000001" uses the keys ".0" and
					// ".11". A shorter string throws and is caught. An unknown frequency leaves
					// the parentheses empty, for example "Monthly()".
					if("custom".equalsIgnoreCase(frequency))
					{
						for (int k=0;k<12;k++) {
							if(scheduledMonths.charAt(k) == '1') {
								if(nofmonths > 0 ) {
									occurance.append(",").append(FormatUtil.getString("am.webclient.maintenance.monthly."+k));
									nofmonths++;					
								} else {
									occurance.append(FormatUtil.getString("am.webclient.maintenance.monthly."+k));
									nofmonths++;
								}
							}
						}
					} else if(frequency.equalsIgnoreCase("all")){
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.all"));
					} else if(frequency.equalsIgnoreCase("alternateodd")){
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.alternateodd"));
					} else if(frequency.equalsIgnoreCase("alternateeven")){
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.alternateeven"));
					} else if(frequency.equalsIgnoreCase("quarterly")){
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.quarterly"));
					} else if(frequency.equalsIgnoreCase("triannual")) {
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.triannual"));
					} else if(frequency.equalsIgnoreCase("biannual")) {
						occurance.append(FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.frequency.biannual"));
					}
					occurance.append(")");
					p.setProperty("TYPE", FormatUtil.getString((String) p.getProperty("TYPE")));
					p.setProperty("MONTHLYOCCURENCE",occurance.toString());
					// Both "1" and "t" count as true, covering the two text forms the stored
					// DATEWISE boolean can take.
					if ("1".equals((String) schedule.get("DATEWISE")) || "t".equals((String) schedule.get("DATEWISE"))) {
						String endTime = (String) p.getProperty("DATEWISEENDTIME");
						String startTime = (String) p.getProperty("DATEWISESTARTTIME");
						String endDate = (String) p.getProperty("ENDDATE"); 
						String startDate = (String) p.getProperty("STARTDATE");
						// When ENDDATE fails to parse, STARTDATE is not parsed either, so both
						// stay 0 and are shown through the otherdate key.
						int end=0,start=0;
						try {
							end = Integer.parseInt(endDate);
							start = Integer.parseInt(startDate);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A negative day counts back from the month's end: -1 uses lastfirstdate
						// with 1, and -5 uses lastotherdate with 5.
						if(start < 0){
							if(start == -1 ) {
								startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastfirstdate", new String[]{(-start)+"",startTime+""});
							} else if(start == -2 ) {
								startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastseconddate", new String[]{(-start)+"",startTime+""});
							} else if(start == -3 ) {
								startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastthirddate", new String[]{(-start)+"",startTime+""});
							} else {
								startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastotherdate", new String[]{(-start)+"",startTime+""});
							}
						}
						else if(start == 1 || start == 21 || start == 31)
						{
							// Positive days are grouped the way ordinals are: 1, 21 and 31 go to
							// the first key, 2 and 22 to the second, 3 and 23 to the third, and
							// all others, including 11 to 13, to otherdate.
							startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.firstdate", new String[]{start+"",startTime+""});
						}
						else if(start == 2 || start == 22)
						{
							startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.seconddate", new String[]{start+"",startTime+""});
						}
						else if(start == 3 || start == 23)
						{
							startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.thirddate", new String[]{start+"",startTime+""});
						}
						else
						{
							startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.otherdate", new String[]{start+"",startTime+""});
						}
						if(end < 0){
							if(end == -1 ) {
								endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastfirstdate", new String[]{(-end)+"",endTime+""});
							} else if(end == -2 ) {
								endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastseconddate", new String[]{(-end)+"",endTime+""});
							} else if(end == -3 ) {
								endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastthirddate", new String[]{(-end)+"",endTime+""});
							} else {
								endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.lastotherdate", new String[]{(-end)+"",endTime+""});
							}
						}
						else if(end == 1 || end == 21 || end == 31)
						{
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.firstdate", new String[]{end+"",endTime+""});
						}
						else if(end == 2 || end == 22)
						{
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.seconddate", new String[]{end+"",endTime+""});
						}
						else if(end == 3 || end == 23)
						{
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.thirddate", new String[]{end+"",endTime+""});
						}
						else
						{
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.otherdate", new String[]{end+"",endTime+""});
						}
						p.setProperty("ENDTIME", endTime);
						p.setProperty("STARTTIME", startTime);
					} else {
						String startsOn = p.getProperty("STARTSON");
						String startDay = p.getProperty("STARTDAY");
						String startTime = p.getProperty("WEEKWISESTARTTIME");
						String endAfter = p.getProperty("ENDAFTER");
						String endTime = p.getProperty("WEEKWISEENDTIME");
						
						// STARTSON "1" to "4" become the labels for those week numbers.
						for(int k=0;k<4;k++) {
							if((k+1+"").equals(startsOn))
								startsOn = FormatUtil.getString("am.webclient.maintenance.monthly.schedule.week." + (k+1));
						}
						
						// STARTSON "-1" gets the week.5 label.
						if("-1".equals(startsOn))
							startsOn = FormatUtil.getString("am.webclient.maintenance.monthly.schedule.week.5");
						
						for(int k=0;k<7;k++) {
							if((k+1+"").equals(startDay))
								startDay = FormatUtil.getString("am.webclient.maintenance.monthly.week." + (k+1));
						}
						// A non-numeric ENDAFTER leaves -1, so the endsafterday label is used with
						// the raw text.
						int endAfter_int = -1;
						try {
							endAfter_int = Integer.parseInt(endAfter);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						startTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.at",new String[]{startsOn, startDay, startTime});
					
						// 0 shows an end on the same day, 1 on the next day, and any other value
						// an end after that many days.
						if(endAfter_int == 0) {
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.endsonsame", new String[]{endTime});
						} else if(endAfter_int == 1) {
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.endsonnext", new String[]{endTime});
						} else {
							endTime = FormatUtil.getString("am.webclient.maintenance.recurrencedetails.monthly.endsafterday", new String[]{endAfter,endTime});
						}
						p.setProperty("ENDTIME", endTime);
						p.setProperty("STARTTIME", startTime);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Returns the custom periods of a task under the keys customTaskStartTime(i) and
	 * customTaskEndTime(i), counting from 0, plus numberscustom. Two rows give the keys (0) and
	 * (1) and numberscustom "2". On failure the pairs read so far are returned without
	 * numberscustom.
	 */
	public static Map<String, String> getCustomMaintenanceTime (long taskID) {
		ResultSet rs = null;
		Map<String, String> retMap = null;
		String query = "select * from AM_CUSTOMMAINTENANCE where TASKID=?";
		int i = 0;
		try {
			retMap = new HashMap<String, String>();
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, taskID);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				retMap.put("customTaskStartTime("+i+")", rs.getString("STARTTIME"));
				retMap.put("customTaskEndTime("+i+")", rs.getString("ENDTIME"));
				i++;
			} 
			retMap.put("numberscustom", i+"");
		} catch(SQLException ee) {
			// On either exception the partly filled map is returned from the catch, and the
			// finally block still closes the result set.
			AMLog.debug("[Class:DowntimeScheduleUtil][Method:getCustomMaintenanceTime] An SQL exception has occured when fetching data");
			ee.printStackTrace();
			ee.getNextException();
			return retMap;
		}
		catch(Exception ee) {
			AMLog.debug("[Class:DowntimeScheduleUtil][Method:getCustomMaintenanceTime] An exception has occured when fetching data");
			ee.printStackTrace();
			return retMap;
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
			
		return retMap;
	}

	/**
	 * Works out the next window of each enabled maintenance task (or of the one task given;
	 * null means all) and hands it to DowntimeSchedulerHandler, which opens and closes it on time.
	 * Daily, weekly, monthly and one-time (custom) tasks are scheduled; a window that is open now counts as
	 * the next one. The times are wall-clock times of the task's time zone, read as times of this
	 * server's zone (the handler shifts them into the task's zone).
	 */
	public static void initiateTaskSchedulingProcess(String taskId) {
		ArrayList<String> scheduled = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Every type table is left-joined, so a task yields one row per combination of its
			// detail rows. A weekly task with three day rows gives three rows, and the earliest
			// resulting window wins below.
			String query = "select AM_MAINTENANCECONFIG.TASKID, TYPE, TIMEZONE, AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, "
					+ "AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, "
					+ "AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME, "
					+ "AM_MONTHLYMAINTENANCE.EFFECTFROMTIME as MONTHLY_EFFECTFROMTIME, SCHEDULEDMONTHS, DATEWISE, STARTDATE, AMD.STARTTIME as DATEWISESTARTTIME, ENDDATE, AMD.ENDTIME as DATEWISEENDTIME, "
					+ "STARTSON, AMW.STARTDAY as WEEKWISESTARTDAY, AMW.STARTTIME as WEEKWISESTARTTIME, ENDAFTER, AMW.ENDTIME as WEEKWISEENDTIME from AM_MAINTENANCECONFIG "
					+ "left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "left outer join AM_MONTHLYMAINTENANCE on AM_MONTHLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "left outer join AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "left outer join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID = AM_MAINTENANCECONFIG.TASKID "
					+ "where AM_MAINTENANCECONFIG.STATUS=1" + (taskId == null ? "" : " and AM_MAINTENANCECONFIG.TASKID=?");
			ps = AMConnectionPool.getPreparedStatement(query);
			if (taskId != null) {
				ps.setLong(1, Long.parseLong(taskId));
			}
			rs = ps.executeQuery();
			// now is read once, so every window of this run is measured against the same instant.
			long now = System.currentTimeMillis();
			HashMap<String, long[]> next = new HashMap<String, long[]>();
			HashMap<String, String> zones = new HashMap<String, String>();
			while (rs.next()) {
				String id = rs.getString("TASKID");
				long[] window = null;
				int type = rs.getInt("TYPE");
				// The null check skips a daily-type task that has no daily row.
				if (type == 1 && rs.getTime("DAILY_STARTTIME") != null) {
					window = nextWindow(now, -1, rs.getTime("DAILY_STARTTIME"), -1, rs.getTime("DAILY_ENDTIME"), java.util.Calendar.DAY_OF_YEAR);
				} else if (type == 2 && rs.getString("WEEKLY_STARTDAY") != null) {
					// An unreadable day name gives -1, which nextWindow treats as the current day.
					window = nextWindow(now, dayOfWeek(rs.getString("WEEKLY_STARTDAY")), rs.getTime("WEEKLY_STARTTIME"), dayOfWeek(rs.getString("WEEKLY_ENDDAY")), rs.getTime("WEEKLY_ENDTIME"), java.util.Calendar.WEEK_OF_YEAR);
				} else if (type == 4) {
					// As in underMaintenance, a monthly row that cannot be read (no date-wise or
					// week-wise row, no effective time) is skipped.
					try {
						window = nextMonthlyWindow(Math.max(now, rs.getTimestamp("MONTHLY_EFFECTFROMTIME").getTime()), rs);
					} catch (Exception e) {
						AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: initiateTaskSchedulingProcess :: monthly task " + id + " skipped :: " + e);
					}
				} else if (rs.getTimestamp("CUSTOM_STARTTIME") != null && rs.getTimestamp("CUSTOM_ENDTIME").getTime() > now) {
					window = new long[] {rs.getTimestamp("CUSTOM_STARTTIME").getTime(), rs.getTimestamp("CUSTOM_ENDTIME").getTime()};
				}
				// A task with several windows (days of a week, custom periods) is scheduled by its
				// earliest coming one.
				if (window != null && (next.get(id) == null || window[0] < next.get(id)[0])) {
					// TIMEZONE is kept alongside, so each task's window and zone come from the
					// same row.
					next.put(id, window);
					zones.put(id, rs.getString("TIMEZONE"));
				}
			}
			// Tasks with no upcoming window, such as custom tasks whose periods are all over or
			// skipped monthly tasks, get no entry and are not pushed.
			for (Map.Entry<String, long[]> entry : next.entrySet()) {
				HashMap<String, String> times = new HashMap<String, String>();
				times.put(com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler.START_TIME, String.valueOf(entry.getValue()[0]));
				times.put(com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler.END_TIME, String.valueOf(entry.getValue()[1]));
				// String.valueOf turns a missing zone into the text "null".
				times.put(com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler.TIME_ZONE, String.valueOf(zones.get(entry.getKey())));
				com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler.TASKS_WITH_ACTUAL_TIME.put(entry.getKey(), times);
				scheduled.add(entry.getKey());
			}
			// Only the tasks scheduled in this call are passed on; with a task ID that is one task
			// or none.
			com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler.pushDowntimeSchedulerIntoCache(scheduled);
		} catch (Exception e) {
			AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: initiateTaskSchedulingProcess :: " + taskId + " :: Exception => " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * The window that is open at now or comes next, repeating every period (day or week); a day of
	 * week of -1 means the same day as now. An end at or before the start falls in the next day
	 * (or week).
	 */
	public static long[] nextWindow(long now, int startDay, java.sql.Time startTime, int endDay, java.sql.Time endTime, int period) {
		// start begins as the current date with the task's start clock time, or with the given
		// weekday when startDay is positive.
		java.util.Calendar start = java.util.Calendar.getInstance();
		start.setTimeInMillis(now);
		java.util.Calendar clock = java.util.Calendar.getInstance();
		clock.setTime(startTime);
		start.set(java.util.Calendar.HOUR_OF_DAY, clock.get(java.util.Calendar.HOUR_OF_DAY));
		start.set(java.util.Calendar.MINUTE, clock.get(java.util.Calendar.MINUTE));
		start.set(java.util.Calendar.SECOND, 0);
		start.set(java.util.Calendar.MILLISECOND, 0);
		if (startDay > 0) {
			start.set(java.util.Calendar.DAY_OF_WEEK, startDay);
		}
		// end is cloned from start, so it keeps start's zeroed seconds and milliseconds and only
		// its clock time and weekday change.
		java.util.Calendar end = (java.util.Calendar) start.clone();
		clock.setTime(endTime);
		end.set(java.util.Calendar.HOUR_OF_DAY, clock.get(java.util.Calendar.HOUR_OF_DAY));
		end.set(java.util.Calendar.MINUTE, clock.get(java.util.Calendar.MINUTE));
		if (endDay > 0) {
			end.set(java.util.Calendar.DAY_OF_WEEK, endDay);
		}
		if (!end.after(start)) {
			// Whether a day or a week is added depends on startDay, not on period. A weekly task
			// whose start day is unknown adds one day.
			end.add(startDay > 0 ? java.util.Calendar.WEEK_OF_YEAR : java.util.Calendar.DAY_OF_YEAR, 1);
		}
		// Step back one period when the previous window is still open, forward while this one
		// has already closed.
		java.util.Calendar previousEnd = (java.util.Calendar) end.clone();
		previousEnd.add(period, -1);
		if (previousEnd.getTimeInMillis() > now) {
			start.add(period, -1);
			end.add(period, -1);
		}
		// Take daily 22:00 to 02:00 with now at 01:00 on day D. The window is first D 22:00 to D+1
		// 02:00. The previous end, D 02:00, is after now, so the window moves back to D-1 22:00 to
		// D 02:00, which is open now. At 03:00 it stays D 22:00 to D+1 02:00.
		while (end.getTimeInMillis() <= now) {
			start.add(period, 1);
			end.add(period, 1);
		}
		return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
	}

	/**
	 * The window of a monthly task's row that is open at now or comes next within a year, read as
	 * DataCollectionControllerUtil.underMaintenance reads it: SCHEDULEDMONTHS has '1' at the
	 * Calendar.MONTH of each month it runs in. Date-wise, STARTDATE at DATEWISESTARTTIME to ENDDATE
	 * at DATEWISEENDTIME, both counted back from the month's end when both are negative; a start
	 * date the month lacks rules the month out, an end date it lacks ends the window with the month.
	 * Week-wise, the STARTSON-th WEEKWISESTARTDAY of the month at WEEKWISESTARTTIME to ENDAFTER days
	 * later at WEEKWISEENDTIME, at the latest at the month's end.
	 */
	static long[] nextMonthlyWindow(long now, ResultSet rs) throws SQLException {
		// month starts on day 1 of now's month. Its clock fields are overwritten for each window
		// below.
		java.util.Calendar month = java.util.Calendar.getInstance();
		month.setTimeInMillis(now);
		month.set(java.util.Calendar.DATE, 1);
		month.set(java.util.Calendar.MILLISECOND, 0);
		// Thirteen months are tried, the current one and the next twelve, so the current month's
		// slot is reached again a year on.
		for (int i = 0; i <= 12; i++, month.add(java.util.Calendar.MONTH, 1)) {
			int m = month.get(java.util.Calendar.MONTH);
			// startsWith("1", m) tests the character at index m. A shorter or null SCHEDULEDMONTHS
			// ("null" as text) fails the test, and the month is skipped.
			if (!String.valueOf(rs.getString("SCHEDULEDMONTHS")).startsWith("1", m)) {
				continue;
			}
			java.util.Calendar start = (java.util.Calendar) month.clone();
			java.util.Calendar end = (java.util.Calendar) month.clone();
			if (rs.getBoolean("DATEWISE")) {
				int startDate = rs.getInt("STARTDATE");
				int endDate = rs.getInt("ENDDATE");
				if (startDate < 0 && endDate < 0) {
					// For a 28-day February, -1 becomes 28 and -3 becomes 26.
					startDate += CalendarUtil.getMaxDays(month) + 1;
					endDate += CalendarUtil.getMaxDays(month) + 1;
				}
				java.sql.Time startTime = rs.getTime("DATEWISESTARTTIME");
				java.sql.Time endTime = rs.getTime("DATEWISEENDTIME");
				// The calendar is lenient, so a day past the month's end rolls into the next
				// month. For example, 31 in April becomes 1 May, and the checks below deal with
				// that.
				start.set(month.get(java.util.Calendar.YEAR), m, startDate, startTime.getHours(), startTime.getMinutes(), startTime.getSeconds());
				end.set(month.get(java.util.Calendar.YEAR), m, endDate, endTime.getHours(), endTime.getMinutes(), endTime.getSeconds());
			} else {
				java.sql.Time startTime = rs.getTime("WEEKWISESTARTTIME");
				java.sql.Time endTime = rs.getTime("WEEKWISEENDTIME");
				start = CalendarUtil.getDate(rs.getInt("WEEKWISESTARTDAY"), rs.getInt("STARTSON"), m, month.get(java.util.Calendar.YEAR));
				start.set(java.util.Calendar.HOUR_OF_DAY, startTime.getHours());
				start.set(java.util.Calendar.MINUTE, startTime.getMinutes());
				start.set(java.util.Calendar.SECOND, 0);
				start.set(java.util.Calendar.MILLISECOND, 0);
				end = CalendarUtil.computeEndDate(start, rs.getInt("ENDAFTER"), endTime.getHours(), endTime.getMinutes());
			}
			// A start that rolled out of the month rules this month out.
			if (start.get(java.util.Calendar.MONTH) != m) {
				continue;
			}
			// An end that rolled out of the month is cut back to the month's last timestamp.
			if (end.get(java.util.Calendar.MONTH) != m) {
				end = CalendarUtil.getMaxTimeStampInMonth(start);
			}
			// A window already over, or one whose end is not after its start, is passed over and
			// the next scheduled month is tried.
			if (end.getTimeInMillis() > now && end.after(start)) {
				return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
			}
		}
		return null;
	}

	/** Calendar.DAY_OF_WEEK of a day name ("Sunday" .. "Saturday"), -1 when unknown. */
	static int dayOfWeek(String day) {
		String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		for (int i = 0; i < days.length; i++) {
			// Names are trimmed and compared case-insensitively, so " monday " gives 2,
			// Calendar.MONDAY.
			if (days[i].equalsIgnoreCase(day == null ? "" : day.trim())) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * The action to run when the task's window starts and ends, or null when none is set.
	 */
	public static Long getConfiguredActionId(long taskId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ACTIONID from AM_MAINTENANCE_ACTIONS where TASKID=?");
			ps.setLong(1, taskId);
			rs = ps.executeQuery();
			// Only the first matching row is used. A failed query also returns null, the same as
			// no configured action.
			if (rs.next()) {
				return rs.getLong("ACTIONID");
			}
		} catch (Exception e) {
			AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: getConfiguredActionId :: " + taskId + " :: Exception => " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Runs the task's configured action for the start ("START") or end ("END") of a window, with
	 * the task's name and the window's times in the action's message.
	 */
	public static void generateAlert(String taskId, long startTime, long endTime, String phase) {
		// A non-numeric taskId throws here, before any lookup.
		Long actionId = getConfiguredActionId(Long.parseLong(taskId));
		if (actionId == null) {
			return;
		}
		Hashtable<String, String> info = new Hashtable<String, String>();
		Map<String, String> task = getTaskNameAndType(taskId);
		// Any phase other than "START" reads as "ended". A missing name shows as "null", and the
		// times appear in Date.toString form in the server's zone.
		String message = "Maintenance " + task.get("TASKNAME") + ("START".equals(phase) ? " started" : " ended") // No I18N
				+ " (" + new java.util.Date(startTime) + " - " + new java.util.Date(endTime) + ")";
		info.put("message", message);
		info.put("TASKID", taskId);
		info.put("PHASE", phase);
		AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: generateAlert :: " + message + " :: action " + actionId);
		// The action receives the message together with the task ID and the phase.
		com.adventnet.appmanager.fault.AMActionExecuter.executeAction(actionId.intValue(), info);
	}

	/**
	 * Returns a map with only TASKNAME. The map is empty when the task is missing or the query
	 * fails.
	 */
	private static Map<String, String> getTaskNameAndType(String taskId) {
		Map<String, String> task = new HashMap<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TASKNAME from AM_MAINTENANCECONFIG where TASKID=?");
			ps.setLong(1, Long.parseLong(taskId));
			rs = ps.executeQuery();
			if (rs.next()) {
				task.put("TASKNAME", rs.getString("TASKNAME"));
			}
		} catch (Exception e) {
			AMLog.logDowntimeScheduler("DowntimeScheduleUtil :: getTaskNameAndType :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return task;
	}
}
