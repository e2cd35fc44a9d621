/*
 * Stores and maintains per-module notification tasks as rows of AM_TASK_SCHEDULER_DETAILS, each
 * holding a module name, a day count, an enabled flag, a status and an action time. Callers insert
 * rows, change their enabled flag or status, re-arm a module's rows with the reset methods, delete
 * rows, and read them back as string maps. The methods keep STATUS in step with IS_ENABLED:
 * SCHEDULED for enabled rows, DISABLED for disabled ones. Only COMPLETED is written with a nonzero
 * ACTION_PERFORMED_TIME (the current millis), and every other status write sets it to 0. Each
 * method that runs SQL takes its statement from AMConnectionPool, logs and prints any exception,
 * closes the statement in finally, and reports failure through a false result or an empty or
 * partial map.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TaskSchedulerUtil {
	/**
	 * The MODULE column holds the constant's name from toString(), so renaming a constant stops it
	 * matching rows already stored under the old name.
	 */
	public static enum TASK_SCHEDULER_MODULE {License_Expiry_Notification, Monitor_Limit_Notification, Applog_Usage_Notification, Rum_Pageviews_Notification};
	/**
	 * Also stored by name; COMPLETED is the one status that gets a real timestamp in
	 * ACTION_PERFORMED_TIME.
	 */
	public static enum TASK_SCHEDULER_STATUS {SCHEDULED,COMPLETED,DISABLED};
	
	/**
	 * Defaults isEnabled to false, so the row is created with STATUS DISABLED.
	 */
	public static Boolean insertTaskSchedulerDetails(TASK_SCHEDULER_MODULE schedulerModule, long scheduleDays){
		return insertTaskSchedulerDetails(schedulerModule, scheduleDays, false);
	}
	
	/**
	 * Adds one row per call with no duplicate check, so two calls for the same module and days
	 * give two rows. For example, (Monitor_Limit_Notification, 7, true) stores days 7, enabled
	 * true, status SCHEDULED. ACTION_PERFORMED_TIME is not in the column list, so it is left to
	 * the table's default.
	 */
	public static Boolean insertTaskSchedulerDetails(TASK_SCHEDULER_MODULE schedulerModule, long scheduleDays, Boolean isEnabled){
		Boolean isTaskSchedulerCreated = false;
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_TASK_SCHEDULER_DETAILS(MODULE, SCHEDULE_DAYS, IS_ENABLED, STATUS) VALUES(?,?,?,?)");
			ps.setString(1, schedulerModule.toString());
			ps.setLong(2, scheduleDays);
			ps.setBoolean(3, isEnabled);
			String status= isEnabled ? TASK_SCHEDULER_STATUS.SCHEDULED.toString() : TASK_SCHEDULER_STATUS.DISABLED.toString();
			ps.setString(4, status);
			
			AMConnectionPool.executeUpdateStmt(ps);
			// Set once executeUpdateStmt returns; the affected row count is not examined.
			isTaskSchedulerCreated = true;
		}
		catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: insertTaskSchedulerDetails() :: Exception occurred while inserting Task Scheduler Details for the Module: "+schedulerModule.toString()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerCreated;
	}
	
	/**
	 * Matches rows on both day count and module, and reports true even when no row matched. Note
	 * the argument order (days, module, flag) differs from insertTaskSchedulerDetails. Rewriting
	 * STATUS from the flag also clears any earlier COMPLETED mark.
	 */
	public static Boolean updateTaskSchedulerDetails (Long schedulerDays, TASK_SCHEDULER_MODULE schedulerModule, Boolean isEnabled){
		PreparedStatement ps = null;
		Boolean isTaskSchedulerUpdated = false;
		try{
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_TASK_SCHEDULER_DETAILS SET IS_ENABLED = ?, STATUS = ?, ACTION_PERFORMED_TIME = ? WHERE SCHEDULE_DAYS = ? AND MODULE = ?");
			ps.setBoolean(1, isEnabled);
			String status= isEnabled ? TASK_SCHEDULER_STATUS.SCHEDULED.toString() : TASK_SCHEDULER_STATUS.DISABLED.toString();
			ps.setString(2, status);
			// Zero means no action recorded, the same value the reset methods write.
			ps.setLong(3, 0);
			ps.setLong(4, schedulerDays);
			ps.setString(5, schedulerModule.toString());
			
			AMConnectionPool.executeUpdateStmt(ps);
			isTaskSchedulerUpdated = true;
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerDetails() :: Exception occurred while updating Task Scheduler Status for schedulerDays: "+schedulerDays+" :: Module Name: "+schedulerModule.toString()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerUpdated;
	}
	
	/**
	 * Changes only STATUS and ACTION_PERFORMED_TIME, leaving IS_ENABLED untouched, so a caller can
	 * set SCHEDULED on a disabled row.
	 */
	public static Boolean updateTaskSchedulerStatus(Long schedulerDays, TASK_SCHEDULER_MODULE schedulerModule, TASK_SCHEDULER_STATUS status){
		PreparedStatement ps = null;
		Boolean isTaskSchedulerStatusUpdated = false;
		try{
			// Status is compared to COMPLETED by name. For example, COMPLETED at time T stores T,
			// while SCHEDULED or DISABLED stores 0.
			long actionPerformedTime = (TASK_SCHEDULER_STATUS.COMPLETED.toString().equalsIgnoreCase(status.toString()) ? System.currentTimeMillis() : 0 );
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS = ?, ACTION_PERFORMED_TIME = ? WHERE SCHEDULE_DAYS = ? AND MODULE = ?");
			ps.setString(1, status.toString());
			ps.setLong(2, actionPerformedTime);
			ps.setLong(3, schedulerDays);
			ps.setString(4, schedulerModule.toString());
			
			AMConnectionPool.executeUpdateStmt(ps);
			isTaskSchedulerStatusUpdated = true;
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerStatus() :: Exception occurred while updating Task Scheduler Status for schedulerDays: "+schedulerDays+" :: Module Name: "+schedulerModule.toString()+" :: Status: "+status.toString()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerStatusUpdated;
	}
	
	/**
	 * Re-arms every row of the module regardless of day count, in two separate statements. If the
	 * second one throws, the enabled rows are already reset, the disabled rows are not, and the
	 * result is false.
	 */
	public static Boolean resetTaskSchedulerStatus(TASK_SCHEDULER_MODULE schedulerModule){
		PreparedStatement ps = null;
		Boolean isTaskSchedulerReset = false;
		try{
			//Scheduled Tasks 
			StringBuffer query = new StringBuffer();
			// The SQL is built as literal text, and its only variable parts are enum names.
			query.append("UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS = '").append( TASK_SCHEDULER_STATUS.SCHEDULED.toString());
			query.append("' ,ACTION_PERFORMED_TIME=0 WHERE ");
			query.append("IS_ENABLED='true' AND ");
			query.append("MODULE='").append(schedulerModule.toString()).append("'");
			
			// First pass: enabled rows become SCHEDULED with action time 0.
			AMConnectionPool.executeUpdateStmt(query.toString());
			
			//Disabled Tasks
			query.setLength(0);
			query.append("UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS = '").append(TASK_SCHEDULER_STATUS.DISABLED.toString());
			query.append("' ,ACTION_PERFORMED_TIME=0 WHERE ");
			query.append("IS_ENABLED='false' AND ");
			query.append("MODULE='").append(schedulerModule.toString()).append("'");
			
			// Second pass: disabled rows become DISABLED with action time 0.
			AMConnectionPool.executeUpdateStmt(query.toString());
			
			isTaskSchedulerReset = true;
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: updateTaskSchedulerStatus() :: Exception occurred while reseting Task Scheduler Status for Module Name: "+schedulerModule.toString()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerReset;
	}
	
	/**
	 * Resets the module's tasks for a new term: tasks with SCHEDULE_DAYS up to scheduleDays are
	 * armed again (enabled rows SCHEDULED, disabled rows DISABLED, action time 0); enabled tasks
	 * above it would fall due within the grace period, so they are marked COMPLETED.
	 */
	public static Boolean resetTaskSchedulerStatus(TASK_SCHEDULER_MODULE schedulerModule, long scheduleDays){
		PreparedStatement ps = null;
		Boolean isTaskSchedulerReset = false;
		try{
			// Only rows with SCHEDULE_DAYS at or below scheduleDays are matched here, first the
			// enabled ones.
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS = ?, ACTION_PERFORMED_TIME = ? WHERE IS_ENABLED = ? AND MODULE = ? AND SCHEDULE_DAYS <= ?");
			ps.setString(1, TASK_SCHEDULER_STATUS.SCHEDULED.toString());
			ps.setLong(2, 0);
			ps.setBoolean(3, true);
			ps.setString(4, schedulerModule.toString());
			ps.setLong(5, scheduleDays);
			AMConnectionPool.executeUpdateStmt(ps);
			// Reuses the same statement; parameters 2, 4 and 5 keep their values under JDBC rules,
			// so only status and flag change for the disabled pass.
			ps.setString(1, TASK_SCHEDULER_STATUS.DISABLED.toString());
			ps.setBoolean(3, false);
			AMConnectionPool.executeUpdateStmt(ps);
			// Closed here because ps is reassigned next, and finally closes only the last
			// statement.
			AMConnectionPool.closePreparedStatement(ps);
			// For example, with scheduleDays 30 and rows at 7, 30 and 60, the rows at 7 and 30 are
			// re-armed by their flag. An enabled row at 60 becomes COMPLETED with the current
			// time, and a disabled row at 60 is left as it was.
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_TASK_SCHEDULER_DETAILS SET STATUS = ?, ACTION_PERFORMED_TIME = ? WHERE IS_ENABLED = ? AND MODULE = ? AND SCHEDULE_DAYS > ?");
			ps.setString(1, TASK_SCHEDULER_STATUS.COMPLETED.toString());
			ps.setLong(2, System.currentTimeMillis());
			ps.setBoolean(3, true);
			ps.setString(4, schedulerModule.toString());
			ps.setLong(5, scheduleDays);
			AMConnectionPool.executeUpdateStmt(ps);
			isTaskSchedulerReset = true;
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: resetTaskSchedulerStatus() :: Exception occurred while reseting Task Scheduler Status for Module Name: "+schedulerModule.toString()+" :: Schedule Days: "+scheduleDays+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerReset;
	}
	
	/**
	 * Delegates with a null module, so whether the MODULE condition is added depends on
	 * SecurityUtil.isValid's answer for null.
	 */
	public static Boolean deleteUserToken(Long id) {
		return deleteTaskScheduler(id, null);
	}
	
	/**
	 * The query text and the parameter binding use the same isValidModule test, so the placeholder
	 * count always matches the values bound.
	 */
	public static Boolean deleteTaskScheduler(Long id,TASK_SCHEDULER_MODULE schedulerModule) {
		PreparedStatement ps = null;
		Boolean isTaskSchedulerRemoved = false;
		try {
			Boolean isValidModule = SecurityUtil.isValid(schedulerModule);
			String deleteQuery = "DELETE FROM AM_TASK_SCHEDULER_DETAILS WHERE ID = ?";
			if(isValidModule) {
				deleteQuery = deleteQuery + " AND MODULE = ?";
			}
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setLong(1, id);
			if(isValidModule) {
				ps.setString(2, schedulerModule.toString());
			}
			AMConnectionPool.executeUpdateStmt(ps);
			isTaskSchedulerRemoved = true;
		} catch (Exception e) {
			AMLog.debug("TaskSchedulerUtil :: deleteTaskScheduler() :: Exception occurred while deleting task Scheduler for Id: "+id+" :: Module Name: "+schedulerModule+". Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerRemoved;
	}
	
	/**
	 * Performs no SQL and returns false when SecurityUtil.isValid rejects the module.
	 */
	public static Boolean deleteTaskScheduler(TASK_SCHEDULER_MODULE schedulerModule) {
		PreparedStatement ps = null;
		Boolean isTaskSchedulerRemoved = false;
		try {
			Boolean isValidModule = SecurityUtil.isValid(schedulerModule);
			if(!isValidModule) {
				return isTaskSchedulerRemoved;
			}
			// Removes every row of the module across all day counts.
			String deleteQuery = "DELETE FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?";
			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			ps.setString(1, schedulerModule.toString());
			AMConnectionPool.executeUpdateStmt(ps);
			isTaskSchedulerRemoved = true;
		} catch (Exception e) {
			AMLog.debug("TaskSchedulerUtil :: deleteTaskScheduler() :: Exception occurred while deleting all task Scheduled for the module: "+schedulerModule.toString()+". Error Message: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isTaskSchedulerRemoved;
	}
	
	/**
	 * Asks for IS_ENABLED true with a null status, so status is filtered only if
	 * SecurityUtil.isValid accepts null.
	 */
	public static HashMap<String, String> getEnabledTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName) {
		return getTaskSchedulerDetails(moduleName, true, null);
	}

	public static HashMap<String, String> getTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName, TASK_SCHEDULER_STATUS status) {
		return getTaskSchedulerDetails(moduleName, null, status);
	}
	
	/**
	 * Adds each filter that passes SecurityUtil.isValid to the WHERE clause. The two if-chains
	 * must stay in the same order so that placeholders 2 and 3 line up with the bound values.
	 */
	public static HashMap<String, String> getTaskSchedulerDetails(TASK_SCHEDULER_MODULE moduleName, Boolean isEnabled, TASK_SCHEDULER_STATUS status) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, String> enabledTaskScheduler = new HashMap<String,String>();
		try{
			StringBuffer query = new StringBuffer();
			Boolean isEnabledValid = SecurityUtil.isValid(isEnabled);
			Boolean isStatusValid = SecurityUtil.isValid(status);
			
			query.append("SELECT ID, SCHEDULE_DAYS FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
			if(isEnabledValid && isStatusValid) {
				query.append(" AND IS_ENABLED = ? AND STATUS = ?");
			} else if(isEnabledValid) {
				query.append(" AND IS_ENABLED = ?");
			} else if(isStatusValid) {
				query.append(" AND STATUS = ?");
			}
			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, moduleName.toString());
			
			if(isEnabledValid && isStatusValid) {
				// For IS_ENABLED, the bound value is the isEnabled argument.
				ps.setBoolean(2, isEnabled);
				ps.setString(3, status.toString());
			} else if(isEnabledValid) {
				ps.setBoolean(2, isEnabled);
			} else if(isStatusValid) {
				ps.setString(2, status.toString());
			}
			rs = AMConnectionPool.executeQuery(ps);
			// Maps the ID text to the SCHEDULE_DAYS text, for example row ID 5 with days 30 gives
			// "5" to "30". A mid-read failure returns the entries collected so far.
			while(rs.next()){
				enabledTaskScheduler.put(String.valueOf(rs.getLong("ID")), rs.getString("SCHEDULE_DAYS"));
			}
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Module Name: "+moduleName+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return enabledTaskScheduler;
	}
	
	/**
	 * Rows are keyed by SCHEDULE_DAYS, so two rows with the same day count, which insert allows,
	 * collapse to the last one read. Values are "true" or "false" from String.valueOf.
	 */
	public static HashMap<String, String> getTaskSchedulerDetailsForModule(TASK_SCHEDULER_MODULE moduleName){
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, String> taskSchedulerDetails = new HashMap<String,String>();
		try{
			StringBuffer query = new StringBuffer();
			query.append("SELECT SCHEDULE_DAYS, IS_ENABLED FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, moduleName.toString());
			
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				taskSchedulerDetails.put(rs.getString("SCHEDULE_DAYS"), String.valueOf(rs.getBoolean("IS_ENABLED")));
			}
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Module Name: "+moduleName+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return taskSchedulerDetails;
	}
	
	/**
	 * Returns one inner map per row, keyed by ID text, with the five columns as strings.
	 * ACTION_PERFORMED_TIME comes back as millis text, "0" when no action is recorded.
	 */
	public static HashMap<String, HashMap<String, String>> getTaskSchedulerDetailsForModule(Long id, TASK_SCHEDULER_MODULE moduleName){
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, HashMap<String, String>> taskSchedulerDetails = new HashMap<String,HashMap<String, String>>();
		try{
			// The ID filter applies only when SecurityUtil.isValid passes and id is above 0; the
			// comparison runs only after isValid passes. Otherwise, for example with 0 or a
			// negative id, every row of the module is returned.
			Boolean isValidId = SecurityUtil.isValid(id) && id > 0L;
			StringBuffer query = new StringBuffer();
			query.append("SELECT ID, SCHEDULE_DAYS, IS_ENABLED, STATUS, ACTION_PERFORMED_TIME FROM AM_TASK_SCHEDULER_DETAILS WHERE MODULE = ?");
			if(isValidId) {
				query.append(" AND ID = ?");
			}
			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, moduleName.toString());
			if(isValidId) {
				ps.setLong(2, id);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				// Catching per row skips a row that fails to read and keeps loading the rest. The
				// inner map is stored only after all five fields are read.
				try {
					HashMap<String, String> taskDetails = new HashMap<String,String>();
					String taskId = String.valueOf(rs.getLong("ID"));
					taskDetails.put("ID", taskId);
					taskDetails.put("SCHEDULE_DAYS", rs.getString("SCHEDULE_DAYS"));
					taskDetails.put("IS_ENABLED", String.valueOf(rs.getBoolean("IS_ENABLED")));
					taskDetails.put("STATUS", rs.getString("STATUS"));
					taskDetails.put("ACTION_PERFORMED_TIME", rs.getString("ACTION_PERFORMED_TIME"));
					taskSchedulerDetails.put(taskId, taskDetails);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception e){
			AMLog.debug("TaskSchedulerUtil :: getTaskSchedulerDetailsForModule() :: Exception occurred while getting Task scheduler details for Id: "+id+" :: Module Name: "+moduleName+". Error Message: "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return taskSchedulerDetails;
	}
}
