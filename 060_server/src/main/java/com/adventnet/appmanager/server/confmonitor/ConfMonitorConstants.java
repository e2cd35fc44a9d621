package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfMonitorConstants {
	public static final int NO_OF_DAYS = 7;

	public static final int NO_OF_WEEKS = 1;

	/**
	* 
	* time to represent one day in millis.
	* 
	*/
	public static final int DAY_IN_MILLIS = (24 * 60 * 60 * 1000);
	
	/**
	* 
	* time to represent one week in millis.
	*/
	public static final int WEEK_IN_MILLIS = (7 * 24 * 60 * 60 * 1000);
	
	public static final String STRING_DATATYPE = "VARCHAR(255)";
	
	public static final String NUMERIC_DATATYPE_MYSQL = "DOUBLE";

	public static final String NUMERIC_DATATYPE_MSSQL = "float(53)";
	
	public static final int WEEKLY_DATA=1;
	
	public static final int DAILY_DATA=2;
	
	public static final int CLEAN_UP_HOUR=2;
	
	public static final int SCALAR_ATTR_TYPE=1;
	
	public static final int TABULAR_ATTR_TYPE=2;
	
	public static final int CONFIG_ATTR_TYPE=3;
	
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances must not be used from several
	 * threads at once. This pattern gives a ddMMMyy suffix in US English.
	 */
	public static final SimpleDateFormat DAILYFORMAT = new SimpleDateFormat("ddMMMyy", new Locale("en","US"));

	/**
	 * W is week-in-month, so this suffix carries a single week digit followed by month and year.
	 */
	public static final SimpleDateFormat WEEKLYFORMAT = new SimpleDateFormat("WMMMyy", new Locale("en","US"));
	
	public static final String SCRIPT_AVAILABILITY_KEY = "script_availability";
	
	public static final String SCRIPT_MESSAGE_KEY = "script_message";
	
	public static final String SCRIPT_CODE = "script_code"; 
	
	public static final String SCRIPT_HEALTH_KEY="script_health";
	
	public static final String SCRIPT_HEALTH_MESSAGE="script_health_message";
	
	public static final String SCRIPT_RESPONSETIME="script_responsetime";
	
	public static final String CUSTOMROW_AVAILABILITY_KEY = "custom_row_availability";
	
	public static final String CUSTOMROW_MESSAGE_KEY = "custom_row_message";
	
	public static final String CUSTOM_DC_ERROR_CODE = "custom_dc_error_code";
	
	public static final String CUSTOM_DC_ERROR_MESSAGE = "custom_dc_error_message";
	
	/**
	 * Script availability treats 0 as up and 1 as down. Custom rows below use the opposite, so do
	 * not swap them.
	 */
	public static final String SCRIPT_AVAILABILITY_UP = "0";
	
	public static final String SCRIPT_AVAILABILITY_DOWN = "1";
	
	public static final String CUSTOMROW_AVAILABILITY_UP = "1";
	
	public static final String CUSTOMROW_AVAILABILITY_DOWN = "0";
	
	public static final String UNKNOWN_ATTRIBUTEID="-1";
	
	public static final String CUSTOM_DC_INFO="information";	
	
	public static final String CUSTOM_DC_ERROR="error";	
	
	public static final String NEW_LINE="\n";
	
	public static final String EQUALTO="=";
	
	public static final String COLUMN_DELIMITER="|";
	
	public static final String SEPARATORWITHTAB="\t|";
	
    public static final String SP_MONITORTYPE = "OfficeSharePointServer";
    
    public static final String EXCHANGE_SERVER="Exchange-server";
    
    public static final String RBM_MONITORTYPE= "RBM";
    
    public static final String AD_MONITORTYPE="ActiveDirectory";
    
    public static final String LYNC_MONITORTYPE="LyncServer";
    
    public static final String NPS_MONITORTYPE = "NetworkPolicyServer";
    
    public static final String SYBASE_ASE = "SYBASE-DB-server";
    
    public static final String IIS_SERVER = "IIS-server";
    
    public static final String RESOURCENAME = "resourcename";
		
    public static final String ATTR_NODATA = "N.D";
    
    /**
     * This is mutable and global. The value is in days, default 30, and is changed only through
     * setCleanupInterval.
     */
    public static long cleanupInterval = 30;  //days
		
	public static void setCleanupInterval(long no_of_days){
		cleanupInterval = no_of_days;
	}
	
	public static long getCleanupInteral() {
        return cleanupInterval;
    }
	
	public static final int DEFAULT_INT_VALUE_NEGATIVE = -1;

	public static final int DEFAULT_INT_VALUE_ZERO = 0;
	
	public static final String DEFAULT_STRING_VALUE = "Others";
	
	/**
	 * Matches names ending in two digits, three word characters and two digits, which is the
	 * ddMMMyy shape. Weekly names have a single week digit, so they match only if the character
	 * before that digit is also a digit.
	 */
	public static boolean isDailyTable(String tableName) {
        String regex = ".*\\d{2}\\w{3}\\d{2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(tableName);
        return matcher.find();
    }

	
	/**
	 * The next time conf data tables are created ahead, as published by the last table creation
	 * run; -1 while none is scheduled.
	 */
	private static volatile long latestConfSchedule = -1;

	public static long getLatestConfSchedule() {
		return latestConfSchedule;
	}

	public static void setLatestConfSchedule(long schedule) {
		latestConfSchedule = schedule;
	}

	/**
	 * Monitor types built in (AMCREATED='YES') that keep their attributes in the script data
	 * tables: QueryMonitor (its tabular tables, MonitorsAdder.checkAndCreate) and the Hyper-V
	 * virtual machine (AM_Script_Numeric_Data_<typeid>, HyperVUtil.givePreviousValues).
	 */
	public static final List<String> monitorWithCustomAttr = new ArrayList<String>(java.util.Arrays.asList("QueryMonitor", "HyperVVirtualMachine"));

	/**
	 * monitorWithCustomAttr quoted for an SQL IN list; '' when it is empty.
	 */
	public static String getMonitorsWithCustomAttr() {
		StringBuilder types = new StringBuilder();
		for (String type : monitorWithCustomAttr) {
			types.append(types.length() > 0 ? "," : "").append("'").append(type.replace("'", "''")).append("'");
		}
		return types.length() > 0 ? types.toString() : "''";
	}

	/**
	 * Row resource id to the number of consecutive polls it has been missing from.
	 */
	public static final ConcurrentHashMap<Integer, Integer> consecutiveMOCache = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Monitor type id or resource id to the ids of its tables whose rows are kept for some polls
	 * after they go missing.
	 */
	public static final ConcurrentHashMap<Integer, HashSet<Integer>> monitorTablesWithConsecutivePoll = new ConcurrentHashMap<Integer, HashSet<Integer>>();

	private static final ConcurrentHashMap<String, Integer> scriptTableIds = new ConcurrentHashMap<String, Integer>();

	/**
	 * The AM_SCRIPT_TABLES id of a table of a type; -1 when there is none. Found ids are kept.
	 */
	public static int getScriptTableID(int typeid, String tableName) {
		Integer tableid = scriptTableIds.get(typeid + "#" + tableName);
		if (tableid == null) {
			tableid = NewMonitorUtil.getScriptTableID(typeid, tableName);
			if (tableid != -1) {
				scriptTableIds.put(typeid + "#" + tableName, tableid);
			}
		}
		return tableid;
	}
}
