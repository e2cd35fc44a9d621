/*
 * Holds one data cleanup entry as a mutable bean (target table, column, value, extra conditions,
 * status message, status code, schedule kind and interval) and also carries class-wide table-name
 * lists. The static lists are built once when the class loads: a final pre-quoted set of tables to
 * skip, a second pre-quoted set that can be reassigned, and a joined string built from a list
 * filled in the static block.
 */
package com.adventnet.appmanager.server.cleanup;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Value Object for a data cleanup entry
 */
public class AMDataCleanupInfo {

	/**
	 * Status codes kept in the status field; a new entry starts at STATUS_NOT_EXECUTED, paired
	 * with the default message below.
	 */
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_NOT_EXECUTED = 3;

	/**
	 * Schedule kinds kept in the schedule field; a new entry starts as SCHEDULE_NON_PERIODIC.
	 */
	public static final int SCHEDULE_PERIODIC = 1;
	public static final int SCHEDULE_NON_PERIODIC = 2;

	/**
	 * Stays -1 until setId stores another value.
	 */
	private int id = -1;

	private String tableName = null;
	private String columnName = null;
	private String value = null;
	private String conditions = null;
	private String message = "Schedule not started";
	private int status = STATUS_NOT_EXECUTED;
	private int schedule = SCHEDULE_NON_PERIODIC;
	/**
	 * Default interval; nothing in this class applies a unit to it, so the caller decides how it
	 * is read.
	 */
	private int interval = 24;
	/**
	 * Each name is already wrapped in single quotes and separated by commas, so the whole string
	 * can go straight inside an SQL IN (...) list with no further quoting.
	 */
	public static final String SPECIAL_CLEANUP_TABLES_TO_BE_IGNORED = "'AM_EventHistoryData',"
			+ "'AM_Hana_Archival_Table',"
			+ "'AM_HostThreadCountData',"
			+ "'AM_HEALTH_ALERTDATA',"
			+ "'AM_UserSession',"
			+ "'StartupLogDetails',"
			+ "'ErrorLogDetails',"
			+ "'AM_IncorrectLoginDetails',"
			+ "'AM_MO_DowntimeData',"
			+ "'AM_ManagedObjectHistoryData',"
			+ "'AM_EVENTLOGMONITORDATA',"
			+ "'AM_SAP_TRFCCallInfo'";
	
	/**
	 * Same quoted, comma-separated form as the constant above, but it is not final, so any code
	 * can replace it at run time.
	 */
	public static String problematicTables = "'AM_DISK_MinMaxAvgData',"
		+"'AM_DISKIO_MinMaxAvgData'," + "'AM_TOMCATSERVLET_MinMaxAvgData'," +
		"'AM_WLS_Servlet_MinMaxAvgData'," + "'AM_WAS_Servlet_MinMaxAvgData'," +
		"'AM_OAS_Servlet_MinMaxAvgData'";

	/**
	 * Assigned once by the static block below; it is null only until class loading finishes.
	 */
	public static String cleanupTables = null;
	/**
	 * Kept in insertion order, and an ArrayList keeps repeats; three names are added twice, so
	 * each of them also appears twice in the joined string.
	 */
	public static ArrayList<String> customcleantables = new ArrayList<String>();
	static {

		customcleantables.add("AM_CAM_COLUMNAR_DATA");
		customcleantables.add("AM_CAM_NUMERIC_DATA");
		customcleantables.add("AM_CAM_STRING_DATA");
		customcleantables.add("AM_Script_Numeric_Data");
		customcleantables.add("AM_Script_String_Data");
		customcleantables.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
		customcleantables.add("AM_EJBMethodDetails");
		customcleantables.add("AM_EVENTLOGMONITORDATA");
		customcleantables.add("AM_EventHistoryData");
		customcleantables.add("AM_HEALTH_ALERTDATA");
		customcleantables.add("AM_IncorrectLoginDetails");
		customcleantables.add("AM_JB_EJBData");
		customcleantables.add("AM_JB_JDBCData");
		customcleantables.add("AM_JDBCData");
		customcleantables.add("AM_JDK15_NONHEAPMEMORYINFO_BGC");
		customcleantables.add("AM_JVMFreeMemoryData");
		customcleantables.add("AM_MSSQL_AVAILABILITYGROUP");
		customcleantables.add("AM_MSSQL_LOCKS");
		customcleantables.add("AM_MSSQL_RESTOREBACKUP");
		customcleantables.add("AM_ManagedObjectDataCollectionInfo");
		customcleantables.add("AM_ManagedObjectHistoryData");
		customcleantables.add("AM_OAS_DataSourceData");
		customcleantables.add("AM_OAS_HostData");
		customcleantables.add("AM_SAP_QSchedularInfo");
		customcleantables.add("AM_SAP_QinData");
		customcleantables.add("AM_SAP_QoutData");
		customcleantables.add("AM_SAP_TRFCCallInfo");
		customcleantables.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
		customcleantables.add("AM_SIEBEL_TASK");
		customcleantables.add("AM_SYBASETRANSACTIONDETAILS");
		customcleantables.add("AM_Script_Numeric_Data");
		customcleantables.add("AM_Script_String_Data");
		customcleantables.add("AM_UserSession");
		customcleantables.add("AM_VMWARE_EVENTS");
		customcleantables.add("AM_WLS_ServletData");
		customcleantables.add("AM_WSM_WebServiceData");
		customcleantables.add("DIAGNOSTICSALERT");
		customcleantables.add("DIAGNOSTICSANNOTATION");
		customcleantables.add("DIAGNOSTICSEVENT");
		customcleantables.add("DataFiles");
		customcleantables.add("ErrorLogDetails");
		customcleantables.add("HostDataCollected");
		customcleantables.add("InstanceStatus");
		customcleantables.add("OracleBlockers");
		customcleantables.add("OracleWaiters");
		customcleantables.add("RollbackData");
		customcleantables.add("SMS_OUT");
		customcleantables.add("SessionInfo");
		customcleantables.add("SgaStatus");
		customcleantables.add("StartupLogDetails");
		customcleantables.add("TableSpaceDetails");
		customcleantables.add("TableSpaceStatus");
		customcleantables.add("TableSpaceStatusExt");
		customcleantables.add("AM_LAMA_DATA_PUSH");
		customcleantables.add("AM_MAS_SYNC_INFO");
		// StringUtils.join puts "','" between names but nothing at the ends, so [A, B, C] becomes
		// A','B','C and whoever uses cleanupTables must add the outer quotes, as in IN ('" +
		// cleanupTables + "').
		cleanupTables = StringUtils.join(customcleantables.iterator(), "','");
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getConditions() {
		return this.conditions;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public int getSchedule() {
		return this.schedule;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return this.interval;
	}

}
