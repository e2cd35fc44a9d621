/*
 * Builds, names and reads the time-partitioned tables that hold data collected for
 * configuration-based monitor types, and turns their rows into the maps the monitor pages render.
 * A table name is a monitor-type prefix plus a week-of-month or day suffix. Periodicity 1 (weekly)
 * or 2 (daily) comes from ConfMonitorConfiguration's list of daily types. A read first lists the
 * tables a time range spans (getTables, getSuffixPart). It then builds per-table select lists
 * (getAttributeListAvailable, appendTableName) and per-table SELECTs (getQueries), unions them and
 * folds the results into value, graph, tooltip and link maps (getValues, getRowdata,
 * getGraphValues). Schema changes add, drop or retype columns on the current and upcoming tables,
 * stopping at the table named by the latest schedule. Shared state is a lazily created singleton,
 * a static queue of attribute ids to purge from AM_CONFIGURATION_INFO, a type-name map and a cache
 * of job start times.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.util.Iterator;
import java.util.Properties;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.commons.collections4.map.MultiValueMap;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import java.sql.ResultSetMetaData;
import java.util.concurrent.CopyOnWriteArrayList;
import com.adventnet.utilities.stringutils.StrUtil;
import java.util.LinkedHashMap;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import java.text.DateFormatSymbols;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import java.util.HashSet;
import java.util.Vector;
import java.util.StringTokenizer;
import org.joor.Reflect;

public class ConfMonitorUtil {

    /**
     * Shared instance handed out by getInstance; created on the first call and never reset, so
     * instance fields such as mType and monTypesDaily live on this one object for callers that go
     * through getInstance.
     */
    private static ConfMonitorUtil confUtil = null;

    /**
     * English symbols give '.' for decimals and ',' for grouping, so 1234.567 formats as
     * "1,234.57" and 1234.5 as "1,234.5".
     */
    //Locale.ENGLISH uses '.' as the decimal separator, so formatted values do not clash with comma separated lists
    private static DecimalFormat twoDecPer = new DecimalFormat(
            "###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Attribute ids queued by addAttListConvertedFromConfToPerf; null until the first add, and set
     * back to null only after deleteAttListConvertedFromConfToPerf has removed their
     * AM_CONFIGURATION_INFO rows.
     */
    private static ArrayList attListConvertedFromConfToPerf = null;

    /**
     * Resource id to the LAST_START_TIME read from that resource's newest row; filled by
     * loadCacheForOracleScheduleJobLastRunTime, where entries are only added or overwritten, never
     * removed.
     */
    public static HashMap<Long, String> oracleJobsLastRunTime=new HashMap<Long, String>();

    /**
     * Returns the shared instance of this class, creating it on first use
     */
    public static ConfMonitorUtil getInstance() {
        if (confUtil == null) {
            confUtil = new ConfMonitorUtil();
        }
        return confUtil;
    }

    /**
     * Maps a type name with punctuation and whitespace stripped and lower-cased, as built in
     * getConfRawDataTablesSansScalarAttsQuery, back to the monitor type name it came from, so a
     * table name found in the schema can be traced to its type.
     */
    HashMap<String, String> mType = new HashMap<String, String>();

    /**
     * Last list of daily-table monitor types read from ConfMonitorConfiguration; it is re-read on
     * every getCurrentScalarTableName or getCurrentTabularTableName call rather than kept as a
     * cache.
     */
    ArrayList monTypesDaily = null;

    /**
     * Method to get the table name given the time unit, monType
     * and periodicity. A time unit 0 means it is corresponding
     * to current period, time unit 1 means it is corresponding to 
     * the succeeding period. Periodicity represents the table type:
     * 1 for weekly tables, 2 for daily tables
     */
    public String getScalarTableName(long timeunit, String monType, int periodicity){
        // The prefix removes '/', whitespace, '-' and the symbols !@#$%^&*() from monType, the
        // suffix comes from getTableSuffix(timeunit, periodicity), and the whole name is
        // upper-cased. So "A-B C" with periodicity 2 yields AM_ABC_ followed by a two-digit day,
        // three-letter month and two-digit year, and with periodicity 1 by a week-of-month digit,
        // month and year.
        StringBuffer tableName = new StringBuffer(getScalarTablePrefix(monType));
        tableName.append("_").append(getTableSuffix(timeunit, periodicity));
        return tableName.toString().toUpperCase();
    }
    /**
     * Method to get the table name given the time unit, monType
     * A time unit 0 means it is corresponding
     * to current period, time unit 1 means it is corresponding to 
     * the succeeding period, at this level 1 refers 1 week
     */
    public String getScalarTableName(long timeunit, String monType) {
        StringBuffer tableName = new StringBuffer(getScalarTablePrefix(monType));
        // Unlike the periodicity form, this uses getTableSuffix(timeunit), which snaps the day to
        // the Saturday or Sunday of its week; the alter, drop and list methods call it to name the
        // second table of a week that crosses a month boundary.
        tableName.append("_").append(getTableSuffix(timeunit));
        return tableName.toString().toUpperCase();
    }

    public String getTableSuffix(long timeunit) {

        Calendar cal = Calendar.getInstance();
        // 604800000 ms is 7 days, so timeunit counts whole weeks ahead of now; 0 is the current
        // week and 1 the next.
        cal.setTimeInMillis(System.currentTimeMillis() + (timeunit * 604800000L));
        // In a Sunday-first calendar, a day in week 1 of its month moves back to that week's
        // Sunday, which lies in the previous month when the week straddles the boundary; a later
        // day moves forward to Saturday, which lies in the next month when the week straddles it.
        // For a week inside one month both days share the current day's month and week, so the
        // suffix equals the plain weekly one; for a split week it names the other month's table.
        if (cal.get(Calendar.WEEK_OF_MONTH) != 1) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        return getFormattedWeek(cal.getTimeInMillis());
    }

    /**
     * Periodicity 1 shifts now by whole weeks and formats the week of month; any other value
     * shifts by whole days (86400000 ms) and formats the date, so timeunit 3 with periodicity 2
     * names the table for three days from now.
     */
    public String getTableSuffix(long timeunit, int periodicity) {
        if (periodicity == 1) {
            return getFormattedWeek(System.currentTimeMillis() + timeunit * 604800000L);
        }
        return getFormattedDate(System.currentTimeMillis() + timeunit * 86400000L);
    }

    /**
     * Method to generate the scalar table prefix given the monType
     */
    public String getScalarTablePrefix(String monType) {
        // Stripping runs after "AM_" is joined, so only the monitor type part can lose characters;
        // "A-B C" becomes AM_ABC, and two types differing only in those characters map to the same
        // prefix.
        StringBuffer tableName = new StringBuffer("AM_");
        tableName.append(monType);
        return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "")
                .toUpperCase();
    }

    /**
     * Method to format the given time as the suffix of a daily table
     */
    public String getFormattedDate(long time) {     
    	// Pattern ddMMMyy in US English gives a two-digit day, a three-letter month and a
    	// two-digit year; it is upper-cased so the suffix matches the upper-cased table names, and
    	// the date is taken in the JVM default time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US"));
        return sdf.format(time).toUpperCase();
    }

    public String getFormattedWeek(long time) {   	
    	// W is the week of the month (1 to 6) in the US Sunday-first calendar, so the suffix is
    	// one digit, a three-letter month and a two-digit year; the two sides of a week crossing a
    	// month boundary get different suffixes.
    	SimpleDateFormat sdf = new SimpleDateFormat("WMMMyy", new Locale("en", "US"));
        return sdf.format(time).toUpperCase();
    }

    public String getCurrentScalarTableName(String monType, int periodicity) {
        // timeunit 0 selects the table for the current week or day.
        return (getScalarTableName(0, monType, periodicity));
    }

    public String getCurrentScalarTableName(String monType) {
        // Periodicity stays weekly (1) unless the configuration lists monType among the daily
        // types, which makes it daily (2); a null list counts as weekly.
        monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = 1;
        if ((monTypesDaily != null) && monTypesDaily.contains(monType)) {
            periodicity = 2;
        }
        return (getCurrentScalarTableName(monType, periodicity));
    }

    /**
     * Split-week form for tabular tables: the prefix from getTabularTablePrefix plus the
     * Saturday/Sunday-snapped suffix of getTableSuffix(timeunit).
     */
    public String getTabularTableName(long timeunit, String monType, String tName) {
        StringBuffer tableName = new StringBuffer(getTabularTablePrefix(monType,
                tName));
        tableName.append("_").append(getTableSuffix(timeunit));
        return tableName.toString().toUpperCase();
    }
    
    public String getTabularTableName(long timeunit, String monType, String tName, int periodicity) {
        StringBuffer tableName = new StringBuffer(getTabularTablePrefix(monType, tName));
        tableName.append("_").append(getTableSuffix(timeunit, periodicity));
        return tableName.toString().toUpperCase();
    }

    public String getTabularTablePrefix(String monType, String tName) {
        // The middle part of the name is the table id that the configuration maps tName to for
        // this monitor type; a tName missing from the map appends the text "null", because
        // StringBuffer.append writes null that way.
        HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
        StringBuffer tableName = new StringBuffer("AM_");
        tableName.append(monType);
        tableName.append("_");
        tableName = tableName.append(tableidMap.get(tName));
        // Stripping happens after the table id is joined, so punctuation and spaces are also
        // removed from the id.
        return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toUpperCase();
    }


    public String getValueForScalarAttribute(String monitortype, String resId, String attrId) {
        // Reads the scalar table, since no table id is given.
        return getValueForScalarAttribute(monitortype, resId, attrId, null);
    }

    /**
     * Reads the attribute's column from the resource's newest row in the current table: the
     * tabular table when tableId is given, the scalar table otherwise. The inner
     * MAX(COLLECTIONTIME) is limited to the same resource, so another resource's later rows do not
     * hide this one's. Returns "" when there is no row or the query fails, as exceptions are only
     * printed.
     */
    public String getValueForScalarAttribute(String monitortype, String resId, String attrId, String tableId) {
        String configvalue = "";
        String tablename = null;
        if (tableId != null) {
            tablename = getCurrentTabularTableName(monitortype, tableId);
        } else {
            tablename = getCurrentScalarTableName(monitortype);
        }
        String attrName = ConfMonitorConfiguration.getInstance().getAttributeName(monitortype, attrId);
        StringBuffer sb = new StringBuffer();
        // The column name is wrapped in the database's quote character from
        // getSpecialCharToAppend; no space follows it, so the closing quote itself separates the
        // name from FROM.
        sb.append("SELECT ").append(getSpecialCharToAppend()).append(attrName).append(getSpecialCharToAppend());
        sb.append("FROM ").append(tablename);
        sb.append(" WHERE RESOURCEID = ?");
        sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(tablename);
        sb.append(" WHERE RESOURCEID = ?)");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sb.toString());
            ps.setString(1, resId);
            ps.setString(2, resId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                // Reads by column label, so attrName must match the column name as stored in the
                // table.
                configvalue = rs.getString(attrName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return configvalue;
    }

    public String getCurrentTabularTableName(String monType, String tableID, int periodicity) {
        // timeunit 0 selects the current week's or day's table for this table id.
        return (getTabularTableName(0, monType, tableID, periodicity));
    }

    public String getCurrentTabularTableName(String monType, String tableID) {
        // Same daily or weekly choice as getCurrentScalarTableName, made fresh on each call.
        monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = 1;
        if ((monTypesDaily != null) && monTypesDaily.contains(monType)) {
            periodicity = 2;
        }
        return (getCurrentTabularTableName(monType, tableID, periodicity));
    }

    public String getAttributeID(String resourceType, String attributeName, String tableName) {
        return getAttributeID(resourceType, attributeName, tableName, false);
    }

    /**
     * Looks the id up in the configuration's name-to-id map for the type, building that map from
     * AM_ATTRIBUTES with generateAttIDCache the first time it is missing or empty. Keys are
     * type_attribute for scalar attributes and type_table_ROW_attribute for table columns. A key
     * that is not found yields the string "null" because of the + "" concatenation.
     */
    public String getAttributeID(String resourceType, String attributeName, String tableName, boolean tableWithNoMO) {
        HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
        if (nameidMap == null || nameidMap.isEmpty()) {
            ArrayList monitor = new ArrayList();
            monitor.add(resourceType);
            ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,
                    ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
            nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
        }
        StringBuffer key = new StringBuffer(resourceType);
        // Rows of a table are stored under their own resource type, the monitor type plus
        // _<table>_ROW; tableWithNoMO keeps the monitor type itself, as for tables whose rows
        // share the parent resource.
        if (tableName != null && !tableName.equals("") && !tableWithNoMO) {
            key.append("_").append(tableName).append("_ROW");
        }
        key.append("_").append(attributeName);
        return nameidMap.get(key.toString().trim()) + "";
    }

    /**
     * Builds type_attribute to attribute id for every AM_ATTRIBUTES row whose RESOURCETYPE starts
     * with one of the given types, so a type's _ROW child types are included too. Types failing
     * DBUtil.isValidMonitorType are skipped; when none pass no query runs and the map is empty.
     * Failures are printed and whatever was read so far is returned.
     */
    public HashMap generateAttIDCache(ArrayList<String> types)
    {
        HashMap<String, String> attIdCache = new HashMap<String, String>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        ArrayList<String> pstypes = new ArrayList<String> ();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT RESOURCETYPE,ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE");
            boolean isValidMonitorType = false;
            for(String montype : types)
            {
                if(DBUtil.isValidMonitorType(montype))
                {
                    isValidMonitorType = true;
                    // Each valid type adds one LIKE placeholder and a trailing OR; the
                    // placeholders are bound below, in the same order, to type + "%".
                    sb.append(" RESOURCETYPE LIKE ?");
                    sb.append(" OR");
                    pstypes.add(montype + "%");
                }
            }
            if(isValidMonitorType && pstypes.size() > 0)
            {
                // Removes the final "OR" (two characters), leaving the space before it at the end
                // of the statement.
                sb.delete(sb.length() - 2, sb.length());
                ps = AMConnectionPool.getPreparedStatement(sb.toString());
                for(int i = 0; i < pstypes.size(); i++)
                {
                    ps.setString(i + 1, (String)pstypes.get(i));
                }
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String resType = rs.getString(1);
                    String attrName = rs.getString(2);
                    int attID = rs.getInt(3);
                    sb = new StringBuilder();
                    sb.append(resType).append("_").append(attrName);
                    // The id is stored as text so lookups return strings; a later row with the
                    // same key overwrites an earlier one.
                    attIdCache.put(sb.toString(), attID + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attIdCache;
    }

    /** When the discovery of the monitor's resources last started; -1 when it never ran. */
    public static long getLastDiscoveredTime(long resourceId) {
        java.sql.PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select LASTDISCOVEREDTIME from AM_DISCOVERYSTATUS where RESOURCEID=?"); // No I18N
            ps.setLong(1, resourceId);
            rs = ps.executeQuery();
            // Only the first row is read; a query error also returns -1, after a debug log entry.
            return rs.next() ? rs.getLong(1) : -1;
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : getLastDiscoveredTime : " + resourceId + " : " + e.getMessage()); // No I18N
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns 00:15:01.000 on the day after time, in the default time zone. The hour, minute and
     * second are set after the day is added, so any time on one day maps to the same instant on
     * the next day.
     */
    public static long getArchivalTableUpdateTime(long time) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        cldr.add(Calendar.DAY_OF_YEAR, 1);
        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.SECOND, 1);
        cldr.set(Calendar.MILLISECOND, 0);
        cldr.set(Calendar.MINUTE, 15);
        return cldr.getTimeInMillis();
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 of the next day
     * differ, while times hours apart on one calendar day match.
     */
    public static boolean isSameDate(long time, long time2) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        
        Date currentTimeAsDate2 = new Date(time2);
        Calendar cldr2 = Calendar.getInstance();
        cldr2.setTime(currentTimeAsDate2);
        
        if(cldr.get(Calendar.YEAR)== cldr2.get(Calendar.YEAR) && cldr.get(Calendar.DAY_OF_YEAR) == cldr2.get(Calendar.DAY_OF_YEAR) ){
        	 return true;
        }else {
            return false;
        }       
    }
    
    /**
     * True only when time falls on a Saturday and its day-of-year number differs from time2's. The
     * year is not compared, so a time2 exactly one year earlier with the same day number counts as
     * the same day and gives false.
     */
    public static boolean dataCleanupProcessCheck(long time,long time2) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        if (cldr.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
        	return false;
        }
        Date currentTimeAsDate2 = new Date(time2);
        Calendar cldr2 = Calendar.getInstance();
        cldr2.setTime(currentTimeAsDate2);
        int dayDiff = cldr.get(Calendar.DAY_OF_YEAR) - cldr2.get(Calendar.DAY_OF_YEAR);
        if(dayDiff!=0) {
        	return true;
        }
        else {
        	return false;
        }	
    }
    /**
     * True on Sundays and on the first day of each month, the two points at which the
     * week-of-month suffix from getFormattedWeek changes.
     */
    public static boolean isWeeklyTableUpdate(long time) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        return ((cldr.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (cldr.get(Calendar.DAY_OF_MONTH) == 1));

    }

    /**
     * Returns a one-element list holding the current table name: tabular when uiTableName is
     * non-empty, scalar otherwise, with the daily or weekly suffix chosen from the monitor type.
     */
    public ArrayList getCurrentTable(String monType, String uiTableName) {
        ArrayList<String> tableNames = new ArrayList<String>();
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = (monTypesDaily != null && monTypesDaily.contains(monType)) ? 2 : 1;
        if ((uiTableName != null) && !uiTableName.equals("")) {
            tableNames.add(getTabularTableName(0, monType, uiTableName, periodicity));
        } else {
            tableNames.add(getScalarTableName(0, monType, periodicity));
        }            
        return tableNames;
    }
    
    /**
     * Maps the single prefix for this monitor type (tabular or scalar) to the ordered,
     * duplicate-free list of tables that getSuffixPart finds for startTime..endTime.
     */
    public HashMap<String, ArrayList> getTables(String monType, String uiTableName, long startTime, long endTime) {
    	HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = (monTypesDaily != null && monTypesDaily.contains(monType)) ? 2 : 1;
        String tablePrefix = ((uiTableName != null) && !uiTableName.equals("")) ? 
        		getTabularTablePrefix(monType, uiTableName) : getScalarTablePrefix(monType);
        ArrayList<String> tablesList = new ArrayList<String>();
        getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity);
        tabularMap.put(tablePrefix, tablesList);       
        return tabularMap;
    }
    
    /**
     * Prefix and periodicity come from the attribute's AM_ATTRIBUTES_ARCHIVAL row rather than from
     * the monitor type; with no row the prefix stays null and periodicity stays weekly.
     */
    public HashMap<String, ArrayList> getTablesForAttribute(String attributeid, long startTime, long endTime) {
    	HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
        ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = 1;
        String tablePrefix = null;
        ResultSet rs=null;
        PreparedStatement ps = null;
		try {
			String query = "select ARCHIVETABLE_PREFIX ,PERIODICITY from AM_ATTRIBUTES_ARCHIVAL where ATTRIBUTEID=?";
			
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, attributeid);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				periodicity = rs.getInt("PERIODICITY");
				
				tablePrefix = rs.getString("ARCHIVETABLE_PREFIX");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);		
		}
        ArrayList<String> tablesList = new ArrayList<String>();
        // Ranges longer than 7 days (604800000 ms) pass isLongPeriod, so the weekly walk keeps
        // stepping a day at a time instead of jumping straight to endTime near the end.
        if((endTime-startTime) > 604800000L)
        {
        	getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity,true);
        }
        else
        {
        	getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity);
        }
        
        tabularMap.put(tablePrefix, tablesList);       
        return tabularMap;
    }

    public void getSuffixPart(ArrayList tablesList, String tablePrefix,
            long startTime, long endTime, int periodicity) {
            getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity, false);
    }
    
    /**
     * Appends to tablesList, in time order, the name prefix + "_" + suffix for each point visited
     * from startTime up to endTime. Daily tables step by whole days; a range under one day visits
     * startTime and then endTime, so a range from 22:00 to 02:00 next day lists both days' tables.
     * The list is filled in place and may already hold names from an earlier call.
     */
    public void getSuffixPart(ArrayList tablesList, String tablePrefix,
        long startTime, long endTime, int periodicity, boolean isLongPeriod) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        boolean lesserThanDay = false;
        // Under 86400000 ms (one day) the daily walk makes just two visits, start and end.
        if ((endTime - startTime) < 86400000L) {
            lesserThanDay = true;
        }
        while (cal.getTimeInMillis() <= endTime) {
            StringBuffer tableName = new StringBuffer(tablePrefix);
            tableName.append("_");
            if (periodicity == 1) { // Weekly table
                tableName.append(getFormattedWeek(cal.getTimeInMillis()));
                // Reaching endTime exactly ends the loop. Each step is one day, so every week the
                // range touches gets a name; a range that is not long lands its last step on
                // endTime.
                if (cal.getTimeInMillis() == endTime) {
                    cal.setTimeInMillis(endTime + 1); //Moves past endTime to end the loop
                } else if (isLongPeriod || cal.getTimeInMillis() + 86400000L < endTime) {
                    cal.add(Calendar.MILLISECOND, 86400000);
                } else {
                    cal.setTimeInMillis(endTime);
                }
            } else { // Daily Table
                tableName.append(getFormattedDate(cal.getTimeInMillis()));
                if (lesserThanDay) {
                    cal.setTimeInMillis(endTime);
                    lesserThanDay = false;
                } else {
                    cal.add(Calendar.MILLISECOND, 86400000);
                }
            }

            // Consecutive days of one week produce the same weekly name, so the contains check
            // keeps one entry per table in the order they first appear.
            if (!tablesList.contains(tableName.toString())) {
            	tablesList.add(tableName.toString());
            }
        }
    }
    
    public ArrayList<String> getAttlistForPrefix(String prefix){
    	ArrayList<String> attList = new ArrayList<String>();
    	// Returns whatever list ConfMonitorConfiguration holds for the prefix, which callers treat
    	// as possibly null.
    	attList=ConfMonitorConfiguration.getInstance().getAttidsForPrefix(prefix);
    	return attList;
    }    
    
    /**
     * Names the table for the time returned by ConfMonitorConstants.getLatestConfSchedule, with
     * the same prefix rules and a week or day suffix for that time. Returns null when that time is
     * -1 or on error; the alter and drop loops then never match it and run through all their time
     * units.
     */
    private String getFinalTableForDayOrWeek(int periodicity, String montype,
			boolean isTabular, String monitorTableName) {
		String tablename = null;
		try {
			long nextCreationTimeInMillis = ConfMonitorConstants
					.getLatestConfSchedule();
			if (nextCreationTimeInMillis != -1) {
				String prefix = "";
				String suffix = "";
				if (isTabular) {
					prefix = ConfMonitorUtil.getInstance()
							.getTabularTablePrefix(montype, monitorTableName);
				} else {
					prefix = ConfMonitorUtil.getInstance()
							.getScalarTablePrefix(montype);
				}

				if (periodicity == 1) {
					suffix = ConfMonitorUtil.getInstance().getFormattedWeek(
							nextCreationTimeInMillis);
				} else {
					suffix = ConfMonitorUtil.getInstance().getFormattedDate(
							nextCreationTimeInMillis);
				}
				tablename = prefix + "_" + suffix;
				AMLog.debug("ConfMonitorUtil.getFinalTableForDayOrWeek() :: "
						+ "Tablename " + tablename
						+ " and NextTableCreationTime = "
						+ nextCreationTimeInMillis);
			} else {
				AMLog
						.debug("ConfMonitorUtil.getFinalTableForDayOrWeek() :: "
								+ "There is no latest scheduletime...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tablename;
	}
    
    /**
     * num_str holds two lists: index 0 the string columns, added as VARCHAR(255), and index 1 the
     * numeric columns, added with getNumericDataType. One ALTER runs on the current table and each
     * upcoming one, stopping early at the final scheduled table. Each statement's failure is only
     * logged by executeTableQueries, so one missing table does not stop the others.
     */
    public static void alterDataTables(String monitorType, ArrayList num_str) {        
        ArrayList stringattributes = (ArrayList) num_str.get(0);
        ArrayList numericattributes = (ArrayList) num_str.get(1);
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int dcTablePeriod = 1;
        int periodicity = 1;
        if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
            // Daily types alter time units 0..7 (eight daily tables); weekly types alter 0..1
            // (this week and the next).
            dcTablePeriod = 7;
            periodicity = 2;
        }

        StringBuffer query = new StringBuffer();
        // For "mssql" a single ADD heads a comma list of bracketed names, as in ALTER TABLE t ADD
        // [a] VARCHAR(255),[b] float(53); other types give each column its own ADD with the quote
        // character from getSpecialCharToAppend.
        if ((System.getProperty("am.dbserver.type") != null) && (System.getProperty("am.dbserver.type").equals("mssql"))) {
            query.append(" ADD ");
        }

        for (Object colName : stringattributes) {
            if ((System.getProperty("am.dbserver.type") != null) && (System.getProperty("am.dbserver.type").equals("mssql"))) {
                query.append("[").append(colName).append("]");
            } else {
                query.append(" ADD ").append(getSpecialCharToAppend());
                query.append(colName);
                query.append(getSpecialCharToAppend()).append(" ");
            }

            query.append(getStringDataType());        	
            query.append(",");
        }

        for (Object colName : numericattributes) {
            if ((System.getProperty("am.dbserver.type") != null) 
            		&& (System.getProperty("am.dbserver.type").equals("mssql"))) {
                query.append("[").append(colName).append("]");
            } else {
                query.append(" ADD ").append(getSpecialCharToAppend());
                query.append(colName);
                query.append(getSpecialCharToAppend()).append(" ");
            }
            query.append(getNumericDataType());
            query.append(",");
        }
        // Drops the comma left after the last column, so at least one column is expected in the
        // two lists.
        query.delete(query.length() - 1, query.length());
       
		String finalTable = ConfMonitorUtil.getInstance()
				.getFinalTableForDayOrWeek(periodicity, monitorType, false,
						null);

        for (long timeunit = 0; timeunit <= dcTablePeriod; timeunit++) {
            String scalarTable = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
            executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalarTable).append(query));
            
			// A weekly table for a week that crosses months has a twin named with the other
			// month's suffix (getScalarTableName without periodicity), and the twin gets the same
			// ALTER.
			if (periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
				executeTableQueries(new StringBuffer("ALTER TABLE ")
						.append(
								ConfMonitorUtil.getInstance()
										.getScalarTableName(timeunit,
												monitorType)).append(query));
			}
			// Stops after the table for the latest scheduled creation time, so later time units
			// are not altered.
			if (scalarTable.equals(finalTable)) {
				break;
			}
        }
    }

    /**
     * Runs one DDL statement; a failure is logged at debug level and swallowed so the calling loop
     * goes on with the next table.
     */
    public static void executeTableQueries(StringBuffer queryToExecute) {
        try {
            AMConnectionPool.executeUpdateStmt(queryToExecute.toString());
        } catch (Exception ex) {
            AMLog.debug("[ConfMonitors]: Exception while executing conf Replace table Queries:" + ex.getMessage());
        }
    }

    /**
     * Tabular counterpart of alterDataTables: the same ADD clauses and table walk, applied to the
     * row tables of tName, with string and numeric columns passed as separate lists.
     */
    public static void alterTabularDataTables(String monitorType,
            String tName, ArrayList stratts, ArrayList numatts) {        	
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int dcTablePeriod = 1;
        int periodicity = 1;
        if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
            dcTablePeriod = 7;
            periodicity = 2;
        }

        StringBuffer query = new StringBuffer();
		if ((System.getProperty("am.dbserver.type") != null)
				&& (System.getProperty("am.dbserver.type").equals("mssql"))) {
        	query.append(" ADD ");
        }

		for (Object colName : stratts) {
			if ((System.getProperty("am.dbserver.type") != null) && (System.getProperty("am.dbserver.type")
					.equals("mssql"))) {
        		query.append("[").append(colName).append("]");
        	} else {
        		query.append(" ADD ").append(getSpecialCharToAppend());
        		query.append(colName);
				query.append(getSpecialCharToAppend()).append(" ");
        	}
			query.append(getStringDataType());
        	query.append(",");
        }

		for (Object colName : numatts) {
        	if ((System.getProperty("am.dbserver.type") != null)
        			&& (System.getProperty("am.dbserver.type").equals("mssql"))) {
        		query.append("[").append(colName).append("]");
        	} else {
        		query.append(" ADD ").append(getSpecialCharToAppend());
        		query.append(colName);
        		query.append(getSpecialCharToAppend()).append(" ");
        	}
			query.append(getNumericDataType());
        	query.append(",");
        }
        query.delete(query.length() - 1, query.length());
		// The final table is computed with the tabular prefix so the loop below can stop at it.
		String finalTable = ConfMonitorUtil.getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, true, tName);

        for (long timeunit = 0; timeunit <= dcTablePeriod; timeunit++) {
            String tabularTable = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity);
            executeTableQueries(new StringBuffer("ALTER TABLE ").append(tabularTable).append(query));
			if (periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
				executeTableQueries(new StringBuffer("ALTER TABLE ")
						.append(
								ConfMonitorUtil.getInstance()
										.getTabularTableName(timeunit,
												monitorType, tName)).append(
								query));
			}
			if (tabularTable.equals(finalTable)) {
				break;
			}
        }
    }

    /**
     * Lists the tables the alter loops touch: the current one plus 1 weekly or 7 daily ahead, and
     * the split-week twin of each weekly one, without the final-table cutoff. Tabular names are
     * used when tName is non-blank, scalar names otherwise. Errors are printed and the list built
     * so far is returned.
     */
    public static ArrayList getListOfTablesToAlter(String monitorType, String tName) {
        ArrayList tablesList = new ArrayList();
        try {            
            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            int dcTablePeriod = (monTypesDaily != null && monTypesDaily.contains(monitorType)) ? 7 : 1;
            int periodicity = (monTypesDaily != null && monTypesDaily.contains(monitorType)) ? 2 : 1;

            for (long timeunit = 0; timeunit <= dcTablePeriod; timeunit++) {
                String tableName = ((tName != null) && !tName.trim().equals("")) ? 
                        ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity) : 
                            ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
                tablesList.add(tableName);
                if ((periodicity == 1) && ConfMonitorUtil.isSplitWeek(timeunit)) {
                        tableName = ((tName != null) && !tName.trim().equals("")) ? 
                                ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName) : 
                                    ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType);
                        // The twin is added only when it is not already in the list.
                        if (!tablesList.contains(tableName)) {
                            tablesList.add(tableName);
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tablesList;
    }	

	/**
	 * Builds one ALTER per table that drops all listed columns, each quoted with the database's
	 * quote character. On "mysql" every column gets its own DROP COLUMN (DROP COLUMN a, DROP
	 * COLUMN b); elsewhere one DROP COLUMN heads a comma list. The tables walked and the
	 * final-table cutoff match alterTabularDataTables.
	 */
	public static void dropTabularTableColumns(String monitorType,String tName, ArrayList columns){
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		int dcTablePeriod = 1;
		if(monTypesDaily!=null && monTypesDaily.contains(monitorType)){
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		
		if(!DBQueryUtil.getDBType().equals("mysql")){
			query.append(" DROP COLUMN ");
		}
		int size = columns.size();
		Object col1;
		for (int j=0;j<size;j++)
		{
			col1=columns.get(j);
		
				if(DBQueryUtil.getDBType().equals("mysql")){
					query.append(" DROP COLUMN ");
				}
				query.append(getSpecialCharToAppend());
				query.append(col1);
				query.append(getSpecialCharToAppend());
				query.append(",");
		}
		
		int len = query.length();
		// Removes the comma after the last column, so columns is expected to be non-empty.
		query.delete(len-1, len);
		
		
		//drop each table
		String scalartable = null;
		
		String finalTable = getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, true, tName);
		/*
		 * 1st loop: For daily/weekly
		 * 2nd loop:1st if: For daily tables with split week
		 *2nd if:If finalTable is reached break out of loop
		 */
		for (long timeunit=0; timeunit <= dcTablePeriod; timeunit++) {
	  		scalartable = getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity);
	  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
	  		if((periodicity == 1) && isSplitWeek(timeunit)) { // for daily monitors whose table is split by week
		  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(getInstance().getTabularTableName(timeunit, monitorType, tName)).append(query));
	  		}
	  		if(scalartable.equals(finalTable)) { // break at final Table
	  			break;
	  		}
	  	}
		
	}
	
	
	
	
	
	/**
	 * Scalar counterpart of dropTabularTableColumns: the same DROP COLUMN clause is applied to
	 * each scalar table, its split-week twin, and so on up to the final scheduled table.
	 */
	public static void dropColumns(String monitorType, ArrayList columns){

		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity = 1;
		int dcTablePeriod = 1;
		if(monTypesDaily!=null && monTypesDaily.contains(monitorType)){
			dcTablePeriod = 7;
			periodicity = 2;
		}
		StringBuffer query = new StringBuffer();
		
		if(!DBQueryUtil.getDBType().equals("mysql")){
			query.append(" DROP COLUMN ");
		}
		int size = columns.size();
		Object col1;
		for (int j=0;j<size;j++)
		{
			col1=columns.get(j);
		
				if(DBQueryUtil.getDBType().equals("mysql") || DBQueryUtil.getDBType().equals("pgsql")){
					query.append(" DROP COLUMN ");
				}
				query.append(getSpecialCharToAppend());
				query.append(col1);
				query.append(getSpecialCharToAppend());
				query.append(",");
		}
		
		int len = query.length();
		query.delete(len-1, len);
		
		
		//drop each table
		String scalartable = null;
		
		String finalTable = getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, false, null);
		/*
		 * 1st loop: For daily/weekly
		 * 2nd loop:1st if: For daily tables with split week
		 *2nd if:If finalTable is reached break out of loop
		 */
		for (long timeunit=0; timeunit <= dcTablePeriod; timeunit++) {
	  		scalartable = getInstance().getScalarTableName(timeunit, monitorType, periodicity);
	  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
	  		if((periodicity == 1) && isSplitWeek(timeunit)) { // for daily monitors whose table is split by week
		  		executeTableQueries(new StringBuffer("ALTER TABLE ").append(getInstance().getScalarTableName(timeunit, monitorType)).append(query));
	  		}
	  		if(scalartable.equals(finalTable)) { // break at final Table
	  			break;
	  		}
	  	}
		
	}

	
	
	/**
	 * Returns a CREATE TABLE template holding the $table placeholder, which replaceTableName fills
	 * in later. The fixed columns RESOURCEID, RESPONSETIME and COLLECTIONTIME come first, then
	 * numeric and string columns, each followed by a comma so the PRIMARY KEY clause closes the
	 * list. Attributes whose ids are in configids get no column.
	 */
	public static StringBuffer getScalarCreateQuery(String monitorType, ArrayList scalarnumericNames, ArrayList scalarstringNames, ArrayList configids)
	{
		StringBuffer scalarQuery= new StringBuffer();
		scalarQuery.append("CREATE TABLE $table");
		scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
		if((scalarnumericNames!=null) && !scalarnumericNames.isEmpty()) {
			scalarQuery.append(getColumns(getNumericDataType(), scalarnumericNames, configids, monitorType, null));
		}
		
		if((scalarstringNames!=null) && !scalarstringNames.isEmpty()) {
		
			scalarQuery.append(getColumns(getStringDataType(), scalarstringNames, configids, monitorType, null));
		}
		scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");
	
		return scalarQuery;
	}
	
	
	/**
	 * Same template for a table's rows, without RESPONSETIME; the table map supplies NAME,
	 * NUMERICNAMES and STRINGNAMES. The (RESOURCEID, COLLECTIONTIME) key is added only when each
	 * row gets its own managed object. Otherwise rows share the parent's RESOURCEID, as
	 * getRowdata's per-row counter shows, so the trailing comma is cut and the list is closed
	 * without a key.
	 */
	public static StringBuffer getTabularCreateQuery(String monitorType, HashMap table, ArrayList configids)
	{
		StringBuffer tabularQuery = new StringBuffer();
		
		tabularQuery.append("CREATE TABLE $table");
		tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");
		
		tabularQuery.append(getColumns(getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids, monitorType, table.get("NAME")+""));
		tabularQuery.append(getColumns(getStringDataType(), (ArrayList)table.get("STRINGNAMES"), configids, monitorType, table.get("NAME")+""));

		boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType,(String)table.get("NAME"));
		if(addPrimaryKeyConstraint)
		{	
			tabularQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");
		}
		else
		{
			tabularQuery.deleteCharAt(tabularQuery.length()-1);
			tabularQuery.append(")");
		}
		
		if(!addPrimaryKeyConstraint)
		{
			AMLog.debug("This table does not have primary column::"+table.get("NAME")+"");
		}
	
		
		return tabularQuery;
	}
	
	/**
	 * Emits the quoted name, the type and a trailing comma for each column, skipping any whose
	 * attribute id, looked up with getAttributeID (the row-type key when tableName is set), is in
	 * configIDs. Returns an empty buffer when every column is skipped.
	 */
	private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName)
	{
		StringBuffer query = new StringBuffer();
		
		int size = columns.size();
		Object columnName;
		for (int j=0;j<size;j++)
		{
			columnName=columns.get(j);

			if(configIDs!=null && !configIDs.isEmpty() && configIDs.contains(getInstance().getAttributeID(monitorType, columnName+"",tableName)))
			{
				continue;
			}
			query.append(getSpecialCharToAppend());
			query.append(columnName);
			query.append(getSpecialCharToAppend()).append(" ");
			query.append(dataType);
			query.append(",");
		}
		return query;
	}
	
	
	public static String getNumericDataType()
	{
		// DOUBLE on "mysql", float(53), a double-precision float, on other database types.
		if (DBQueryUtil.getDBType().equals("mysql")) {
			return "DOUBLE";
		}
		return "float(53)";
	}
	public static String getStringDataType()
	{
		return "VARCHAR(255)";
	}

    public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp){

        // rowId -1 means no single row is selected.
        return  getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,-1L);

    }
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,long rowId){
		// isTableGraph false: a tab or table is read, not a table graph.
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,false,rowId);
	}

	/**
	 * Gathers what a monitor's tab, table or table graph shows for one resource over timeProp's
	 * STARTTIME..ENDTIME. An empty uiTableDisplayName reads a tab's attributes, isTableGraph reads
	 * a table's graph attributes, and anything else reads a table's rows. For each table prefix it
	 * lists the time tables, builds per-table queries, unions them and fills VALUES or TABLES and
	 * GRAPH. Configuration attributes then come from AM_CONFIGURATION_INFO. The result also
	 * carries tooltip, link and display-name maps and timeProp's entries.
	 */
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType,String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,boolean isTableGraph,long rowId)
	{
		// Both arrive as strings; periodicity "0" with granularity "PolledData" reads a single
		// collection, and any other granularity is a number of minutes per graph bucket in
		// getQueries.
		String periodicity = (String)parameterList.get("Periodicity");
		String granularity = (String)parameterList.get("Granularity");

		ArrayList attributesinTab            = new ArrayList();
		ArrayList graphAttributes            = new ArrayList();
		ArrayList stringAttributesList       = new ArrayList();
		ArrayList configAttributesList       = new ArrayList();
		HashMap<String,String> attrIDWithDC = new HashMap<String,String>();
		HashMap tableDetails                 = null;
		HashMap toreturn                     = new HashMap();
		HashMap attributeValues              = new HashMap();
		HashMap graphValues                  = new HashMap();
		HashMap toolTipValues                = new HashMap();
		HashMap aLinkValues                  = new HashMap();
		HashMap<String,String> queryForAttrWithDC=new HashMap<String,String>();
		HashMap graphProperties = null;
		String ui_tableName = "";
		String childType             = "";
        toreturn.put("RESID",resourceid);
		boolean showAllRows = false;
		String showEUMLocationTable = null;
		// Tab mode: the tab's attribute lists come from configuration by kind (NUMERIC, STRING,
		// CONFIG), along with any attributes tied to a collection component (ATTR_WITH_DC).
		if(uiTableDisplayName.trim().equals(""))
		{

			attributesinTab = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType,tabId,"NUMERIC");
			stringAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "STRING");
			configAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "CONFIG");
			if(ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId, "ATTR_WITH_DC")!=null){
				attrIDWithDC=ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId, "ATTR_WITH_DC");
			}
			graphAttributes            = ConfMonitorConfiguration.getInstance().getAttributesForGraph(resourceType,tabId);

			toreturn.put("VALUES",attributeValues);
			toreturn.put("GRAPH",graphValues);
			toreturn.put("TOOLTIP",toolTipValues);
			toreturn.put("A-LINK",aLinkValues);
			toreturn.put("RESNAME",(String)parameterList.get("Resourcename"));
			toreturn.put("IsEEAdmin",(Boolean)parameterList.get("IsEEAdmin"));
			toreturn.put("ATT-DIS-NAME",new HashMap());
			// timeProp's entries such as STARTTIME and ENDTIME are copied in because
			// setAttributeLinks reads them from this map to build report URLs.
			toreturn.putAll(timeProp);

			// With no numeric, string or graph list there is nothing to query, so the map is
			// returned with empty value maps.
			if(attributesinTab == null && stringAttributesList == null && graphAttributes == null ){
				return toreturn;
			}
			// Type 1 is numeric, 0 string and 2 config; config lists already hold attribute ids,
			// so setDisplayNameOfAttributes skips the name lookup for them.
			setDisplayNameOfAttributes(attributesinTab,toreturn,1,resourceType);
			setDisplayNameOfAttributes(stringAttributesList,toreturn,0,resourceType);
			setDisplayNameOfAttributes(configAttributesList,toreturn,2,resourceType);
		}
		else if(isTableGraph)
		{

			tableDetails = new HashMap();
			graphProperties = new HashMap();
			graphProperties = ConfMonitorConfiguration.getInstance().getUIGraphProperties(resourceType+"_"+uiTableDisplayName);
			tableDetails.putAll(graphProperties);
			// CREATE-MO "NO" means rows have no managed objects of their own, so each row's
			// primary column is also selected to tell the graph series apart.
			boolean createNewMO = graphProperties.get("CREATE-MO") == null ? true : !((String)graphProperties.get("CREATE-MO")).equals("NO");
			ArrayList<HashMap<String,String>> attrList = (ArrayList<HashMap<String,String>>)tableDetails.get("ATTRIBUTES");
			for(HashMap attr : attrList){
				graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, (String)attr.get("ATTRIBUTEID")));
				if(!createNewMO){
					graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,(String)attr.get("PRIMARYID")));
				}

			}
			ui_tableName = (String)tableDetails.get("TABLENAME");
			toreturn.put("GRAPH",graphValues);
		}else{
			tableDetails = new HashMap();
			HashMap tableData= ConfMonitorConfiguration.getInstance().getUITableDetails(resourceType+"_"+uiTableDisplayName);
			showEUMLocationTable = tableData.get("ShowEUMLocationTable") != null  ? (String)tableData.get("ShowEUMLocationTable") : null;
			tableDetails.putAll(tableData);
			ui_tableName=(String)tableDetails.get("NAME");

			// A child-type table whose per-tab lists are not yet in tableDetails has them cached
			// there first, so the Tab-<name>-NUMERIC, STRING and CONFIG lookups below find them.
			if(tableDetails.get("CHILD-TYPE")!=null &&  !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") && tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC") == null)
			{
				ArrayList attList = (ArrayList)tableDetails.get("ATTRIBUTELIST");
				ArrayList attIdList = (ArrayList)tableDetails.get("ATTRIBUTEIDLIST");
				ConfMonitorConfiguration.getInstance().cacheTabAttributes((String)tableDetails.get("CHILD-TYPE"),attList,tableDetails,uiTableDisplayName,null,null,attIdList);
			}
			attributesinTab = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC");
			stringAttributesList =(ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-STRING");
			configAttributesList =(ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-CONFIG");
			// Row values go under TABLES in the result instead of VALUES.
			toreturn.put("TABLES",attributeValues);
		}
		if(tableDetails != null)
		{
			// When CHILD-TYPE is set the rows are child monitors whose data sits in the child
			// type's scalar tables, so resourceType switches to the child type and the table name
			// is cleared. Otherwise the table's own raw tables are read. setTableDetailValues
			// fills ROWIDS and QUERY-CONDITION in tableDetails; getQueries and getValues depend on
			// them.
			childType = (String)tableDetails.get("CHILD-TYPE");
			// showAllRows stops getQueries from adding ORDERBY and LIMIT; the flag lives in this
			// call's copy of the table details and is removed again before returning.
			showAllRows = parameterList.get("showAllRows") !=null ? (Boolean) parameterList.get("showAllRows") :false;
			if(showAllRows){
				tableDetails.put("showAllRows",showAllRows);
			}
			if(childType!=null && !childType.trim().equals("")){
				resourceType=childType;
				ui_tableName = "";
				setTableDetailValues(resourceType,attributeValues,resourceid,tableDetails,isTableGraph,"MO",resourceType,rowId);
			}
			else {
				setTableDetailValues(ui_tableName,attributeValues,resourceid,tableDetails,isTableGraph,"RAW",resourceType,rowId);
			}
		}
		// The (Long) casts require timeProp to hold STARTTIME and ENDTIME as Long values.
		HashMap prefixVsTableListMap = getInstance().getTables(resourceType, ui_tableName, (Long)timeProp.get("STARTTIME"),(Long)timeProp.get("ENDTIME"));
        Iterator prefixes = prefixVsTableListMap.keySet().iterator();
        // Tables flagged ShowEUMLocationTable skip query building and return only TABLES as built
        // by getAgentLocationTableData.
        if("YES".equals(showEUMLocationTable)){
        	HashMap<String, HashMap> toReturn = new HashMap<String, HashMap>();
			toReturn.put("TABLES", getAgentLocationTableData(resourceid,resourceType,tableDetails,timeProp,prefixVsTableListMap,periodicity));
			return toReturn;
        }

		ArrayList queryList = new ArrayList();
		ArrayList gqueryList = new ArrayList();
		ArrayList stringqueryList = new ArrayList();
		ArrayList dcQueryList=new ArrayList();
		String query = null;

		while(prefixes.hasNext())
		{
			String tablePrefix = (String)prefixes.next();
			ArrayList dbtables = (ArrayList)prefixVsTableListMap.get(tablePrefix);
			// dbtables is in time order, so its last entry is the newest table; string attributes
			// are read only from it.
			String latestTable = (String)dbtables.get(dbtables.size() - 1);
			ArrayList attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);

			int noOfdbTables = dbtables.size();

			// Scalar reads (tab mode, or child-type rows) get responsetime added, a fixed column
			// of every scalar table, so it is selected even when the prefix list lacks it.
			if((uiTableDisplayName.trim().equals("")) || (childType!=null && !childType.trim().equals("")))
			{
				if(attListInPrefixTables == null)
				{
					HashMap scalarAttrMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resourceType);
					if(scalarAttrMap!=null && !scalarAttrMap.isEmpty())
					{
						ArrayList<String> scalarids = (ArrayList)scalarAttrMap.get("SCALARNUMERICIDS");
						if(scalarids!=null && !scalarids.isEmpty())
						{
							attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
						}
					}
					else
					{
						// A type with no scalar attribute map uses an empty list, so only
						// responsetime is read.
						attListInPrefixTables = new ArrayList();
					}

				}
				if(!attListInPrefixTables.contains("responsetime"))
				{
					attListInPrefixTables.add("responsetime");
				}
			}
			else
			{
				if(attListInPrefixTables == null)
				{
					ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(resourceType);
					if(tablesList!=null && !tablesList.isEmpty())
					{
						attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
					}
				}

			}

			// Across several tables each table returns a partial Sum plus Count per column;
			// getValues and getRowdata add them up and divide, which gives the average over all
			// rows. Tables with sums 10 and 20 over counts 2 and 3 give 30/5 = 6, where averaging
			// the two averages would give 5.5. A single table uses Avg directly.
			String aggregateFunction = "Avg";
			if(noOfdbTables>1)
			{
				aggregateFunction = "Sum";
			}

			Properties attListAvailable = new Properties();

			// In tab mode, attributes owned by a collection component are routed into
			// queryForAttrWithDC (component to select list) instead of the main numeric and string
			// lists.
			if(uiTableDisplayName.trim().equals("") && attrIDWithDC!=null && !attrIDWithDC.isEmpty())
			{
				attListAvailable =getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction,attrIDWithDC,queryForAttrWithDC);
			}
			else
			{
				attListAvailable =getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction);
			}



            Iterator dbtablesList = dbtables.iterator();

			while(dbtablesList.hasNext())
			{
				String dbtableName = (String)dbtablesList.next();
				query = null;

				Properties finalAttListAvailable = new Properties();
				HashMap queryAttr = new HashMap();
				if(uiTableDisplayName.trim().equals("") && attrIDWithDC!=null && !attrIDWithDC.isEmpty() &&
						queryForAttrWithDC!=null && !queryForAttrWithDC.isEmpty())
				{
					// appendTableName swaps the prefix for this table's name in every select list
					// and also rewrites the component queries in queryForAttrWithDC, which it
					// hands back under ATTR_WITH_DC.
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix,queryForAttrWithDC);
					
					queryAttr=(HashMap) finalAttListAvailable.get("ATTR_WITH_DC");
				}
				else
				{
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix);
				}

				// A single table read at one collection time (periodicity "0", PolledData) selects
				// numeric and string columns together in one query; otherwise numeric values
				// aggregate over the range and strings come only from the newest table.
				if(noOfdbTables == 1 && periodicity.equals("0") && granularity.equals("PolledData")) {
		 			HashMap numericAndStringAtts = new HashMap();
					if(finalAttListAvailable.get("NUMERIC")!=null){
					numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("NUMERIC"));
					}
					if(finalAttListAvailable.get("STRING")!=null)
					{
						numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("STRING"));
					}
					if(queryAttr != null && !queryAttr.isEmpty()){
						dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));	
					}
					// The merged map has both STRING and NUMERIC keys, which makes getQueries join
					// the two select lists.
					query = getQueries(resourceid,dbtableName,numericAndStringAtts,timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
		 			if(query != null && !query.trim().equals("")){
		 			queryList.add(query);
		 			}
		 		} else {
			 		if(queryAttr != null && !queryAttr.isEmpty()){
			 			dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));	
			 		}
			 		query = getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("NUMERIC"),timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
			 		if(query != null && !query.trim().equals(""))
					{
						queryList.add(query);
					}
			 		if(dbtableName.equals(latestTable)) {
			 			stringqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("STRING"),timeProp,periodicity,"",collectiontime,true,false,tableDetails));
			 		}
		 		}
				// Graph queries are built for every table so the series cover the whole range.
				gqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("GRAPH"),timeProp,periodicity,granularity,collectiontime,false,true,tableDetails));
			}

			// Union merging of the Sum and Count columns is switched on only for periodicities
			// "6", "-7" and "16" when more than one table is read.
			if(noOfdbTables>1 && (periodicity.equals("6") || periodicity.equals("-7")||periodicity.equals("16")))
			{
				if(dcQueryList!=null && !dcQueryList.isEmpty()){
						getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,true,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,true,toreturn);		
				}
		 		getGraphValues(gqueryList, graphValues,resourceType, tableDetails,true);
			}
			else
			{
				if(dcQueryList!=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,false,toreturn,dcQueryList);
			}
				else
				{
					getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, false, tableDetails,false,toreturn);
				}
				getGraphValues(gqueryList, graphValues,resourceType, tableDetails,false);
			}
		}
		// Configuration attributes are not stored in the time tables; the newest value of each at
		// or before ENDTIME is read from AM_CONFIGURATION_INFO by ATTRIBUTEID, which is why the
		// config list holds ids.
		if(configAttributesList!=null && !configAttributesList.isEmpty())
		{
			Properties confAttList = getAttributeListAvailable(Integer.parseInt(resourceid),null,configAttributesList,null,null,periodicity,granularity,null,null,true,"");
			HashMap  confAttMap = new HashMap();
			confAttMap.put("CONFIG", confAttList.getProperty("CONFIG"));
			ArrayList confQueryList = new ArrayList();
			confQueryList.add(getQueries(resourceid,"AM_CONFIGURATION_INFO",confAttMap,timeProp,periodicity,"",collectiontime,false,false,tableDetails));
			getAttributeValues(resourceType, confQueryList, null, attributeValues, true, tableDetails,false,toreturn);
		}
		if(tableDetails != null && showAllRows){
			tableDetails.remove("showAllRows");
		}
		// moCount is put into the row map by getAllChildIdsValues for getRowdata's ordering, so it
		// is removed before the map is returned.
		if(attributeValues!=null && attributeValues.containsKey("moCount")){
			attributeValues.remove("moCount");
		}
		return toreturn;
	}

    /**
     * Builds a grid of the resource's child (agent) monitors against the table's rows, keyed by
     * row display name. Each agent's rows of the table's row type are found through
     * AM_PARENTCHILDMAPPER. For attribute type 0 or 3 with periodicity "0" the latest value per
     * agent is read from the time tables; otherwise row ids are returned per agent. Returns null
     * when the resource has no children.
     */
    private static HashMap getAgentLocationTableData(String resourceid, String resourceType, HashMap tableDetails, Properties timeProp, HashMap prefixVsTableListMap, String periodicity) {
		HashMap toReturn = new HashMap();
		String table = (String) tableDetails.get("NAME");
		String moType = getMonitorType(Integer.parseInt(resourceid));
		// Rows of a table are managed objects of type <monitor type>_<table>_ROW.
		String tableMonitorType = moType + "_" + table + "_ROW";
		String primaryColumn = (String) tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableMonitorType, primaryColumn);
		String[] primaryColumnAttributeDetails = DBUtil.getAttributeDetails(primaryColumnAttributeId);
		ArrayList<String> agentMOs = getAgentMOIdsforEUMParent(resourceid);
		Properties agentVsResourceMap = getResourceAgentMap(agentMOs);
		String attributeOfInterest = getTableAttribute(tableDetails, moType);
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeOfInterest);
		int attributeType = Integer.parseInt(attributeDetails[0]);
		//If no agent has been mapped to the EUM location there is no table data
		if (agentMOs == null) {
			return null;
		}
		MultiValueMap<String, String> multiValueMap = getResourceidsForPrimaryColumn(agentMOs, tableMonitorType);
		HashMap<String, ArrayList<String>> primaryColumnResIDMap = new HashMap<String, ArrayList<String>>();
		// MultiValueMap collects every row id under its display name, so same-named rows of
		// different agents share one key; the values are copied into ArrayLists and the TreeMap
		// below sorts the names.
		for (Map.Entry<String, Object> entry : multiValueMap.entrySet()) {
			@SuppressWarnings("unchecked")
			List<String> values = (List<String>) entry.getValue();
			primaryColumnResIDMap.put(entry.getKey(), new ArrayList<String>(values));
		}
		// Status data returns each row id keyed by "agentId#rowId"; the other branch returns the
		// attribute's latest value under the same key.
		if (!((attributeType == 0 || attributeType == 3) && "0".equals(periodicity))) {
			ArrayList<String> tableIDList = new ArrayList<String>();
			Properties tableData = getStatusData(attributeOfInterest, agentMOs, tableMonitorType, tableIDList);
			toReturn.put("tableData", tableData);
			toReturn.put("tableIdList", tableIDList);
		} else {
			String tableKey = ("AM_") + moType + "_" + table;
			Properties tableData =  getLastPolledData(attributeDetails, prefixVsTableListMap, tableKey, agentMOs, periodicity);
			toReturn.put("tableData", tableData);
		}
		TreeMap orderedMap = new TreeMap();
		orderedMap.putAll(primaryColumnResIDMap);
		toReturn.put("tableName", FormatUtil.getString((String) tableDetails.get("DISPLAY")));
		toReturn.put("primaryColumnResIDMap", orderedMap);
		toReturn.put("agentMOs", agentMOs);
		toReturn.put("columnName", FormatUtil.getString(primaryColumnAttributeDetails[1]));
		toReturn.put("agentVsResourceMap", agentVsResourceMap);
		toReturn.put("tableAttribute", attributeOfInterest);
		toReturn.put("tableAttributeType", attributeDetails[0]);
		return toReturn;
	}

    /**
     * Returns "agentId#rowId" to rowId for each row of the given table type under the listed
     * agents, and adds each row id to tableIDList in the order read.
     */
    private static Properties getStatusData(String attributeOfInterest, ArrayList<String> agentMOs, String tableMonitorType, ArrayList<String> tableIDList) {
		Properties toReturn = new Properties();
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			// The list prints as "[a, b]"; the brackets are cut off and the ids passed through
			// AMSecurityUtil.getLongArrayasString before they go into the IN list.
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		//For Each agent the status of the tables is retrieved and read
		String qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in (" + agentMO + ") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		PreparedStatement ps = null;
		ResultSet result = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while (result.next()) {
				toReturn.setProperty((result.getString("RESOURCEID") + "#" + result.getString("TABLEID")), result.getString("TABLEID"));
				tableIDList.add(result.getString("TABLEID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}

    /**
     * Maps each agent resource id to the agent name joined through AM_RESOURCE_AGENT_MAPPING and
     * AM_RBMAGENTDATA; empty when nothing matches or the query fails.
     */
    private static Properties getResourceAgentMap(ArrayList<String> agentMOs) {
		Properties toReturn = new Properties();
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		String qry = "select RESOURCEID,AGENTNAME from AM_RESOURCE_AGENT_MAPPING,AM_RBMAGENTDATA where AM_RESOURCE_AGENT_MAPPING.RESOURCEID in (" + agentMO + ") and AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID";
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry);
			while (result.next()) {
				toReturn.setProperty(result.getString("RESOURCEID"), result.getString("AGENTNAME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
	}

    /**
     * For each time table listed under tableKey, selects parent id, row id and the attribute
     * column attributeDetails[3], unions the tables, and returns "agentId#rowId" to value.
     */
    private static Properties getLastPolledData(String[] attributeDetails, HashMap prefixVsTableListMap, String tableKey, ArrayList<String> agentMOs, String periodicity) {
		Properties toReturn = new Properties();
		boolean showPolledData = false;
		int attributeType = Integer.parseInt(attributeDetails[0]);
		String attributeName = attributeDetails[3];
		if ("0".equals(periodicity) || attributeType == 3) {
			showPolledData = true;
		}
		StringBuffer qry = new StringBuffer();
		ArrayList<String> tableList = (ArrayList<String>) prefixVsTableListMap.get(tableKey);
		for (String tableName : tableList) {
			if (qry.length() > 0) {
				qry.append(" union ");
			}
			String specialChar = getSpecialCharToAppend();
			// Per table, rows are joined to their agent parents, and a row is kept when its
			// COLLECTIONTIME equals any agent's latest time in that table, since the IN compares
			// against the per-parent maxima.
			qry.append("select PARENTID as RESOURCEID,CHILDID as TABLEID,").append(specialChar).append(attributeName).append(specialChar);
			qry.append(" from AM_PARENTCHILDMAPPER").append(",").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			qry.append(" and COLLECTIONTIME in ( select max(COLLECTIONTIME) ");
			qry.append(" from AM_PARENTCHILDMAPPER,").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			qry.append(" group by AM_PARENTCHILDMAPPER.PARENTID").append(")");
		}
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry.toString());
			while (result.next()) {
				toReturn.setProperty((result.getString("RESOURCEID") + "#" + result.getString("TABLEID")), result.getString(attributeName));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
	}

    private static String getTableAttribute(HashMap tableDetails, String moType) {
		//First attribute of the table other than its primary column
		String tableName = (String) tableDetails.get("NAME");
		String tableType = moType + "_" + tableName + "_ROW";
		ArrayList<String> attributeIdList = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
		String primaryColumn = (String)tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableType, primaryColumn);
		AMLog.info("primaryColumnAttributeId ::::::: " + primaryColumnAttributeId);
		// Removes the primary column's id from tableDetails' own ATTRIBUTEIDLIST, so the list
		// stays changed for later readers of tableDetails; returns null when only the primary
		// column was listed.
		attributeIdList.remove(primaryColumnAttributeId);
		if(!attributeIdList.isEmpty()) {
			return attributeIdList.get(0);
		}
		return null;
	}

    /**
     * Same parent and child lookup as getStatusData, but groups row ids under each row's display
     * name.
     */
    private static MultiValueMap getResourceidsForPrimaryColumn(ArrayList<String> agentMOs, String tableMonitorType) {
		String agentMO = "-10";
		if (agentMOs != null && agentMOs.size() > 0) {
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length() - 1));
		}
		//For Each agent the status of the tables is retrieved and read
		String qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in (" + agentMO + ") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		MultiValueMap toReturn = new MultiValueMap();
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1,tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while (result.next()) {
				toReturn.put(result.getString("DISPLAYNAME"), result.getString("TABLEID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ex){
			ex.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}

    /**
     * Maps resource id to the value of column attributeDetails[4] from the newest rows of the
     * listed tables; returns null instead of an empty result.
     */
    private static Properties getLastCollectedData(String attributeId, HashMap prefixVsTableListMap) {
		Properties toReturn = new Properties();
		Iterator iterator = prefixVsTableListMap.values().iterator();
		String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);
		StringBuffer qry = new StringBuffer();
		while (iterator.hasNext()) {
			boolean firstTable = true;
			ArrayList tableNameList = (ArrayList) iterator.next();
			for (Object tableNameObj : tableNameList) {
				String tableName = (String) tableNameObj;
				qry.append("select * from ").append(tableName).append(" where COLLECTIONTIME in ");
				qry.append("(").append("select ").append("max(COLLECTIONTIME) from ").append(tableName);
				if (!firstTable) {
					qry.append(" union ");
				}
				firstTable = false;
			}
			qry.append(" group by RESOURCEID").append(")");
		}
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry.toString());
			while (result.next()) {
				toReturn.setProperty(result.getString("RESOURCEID"), result.getString(attributeDetails[4]));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}

    /**
     * TYPE of the managed object, or null when it is not found or the query fails.
     */
    private static String getMonitorType(int resourceid) {
		String qry = "Select TYPE from AM_ManagedObject where RESOURCEID=" + resourceid;
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt(qry);
			if (result.next()) {
				return result.getString("TYPE");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		return null;
	}

    /**
     * Child resource ids of the parent, of any type, as strings; null rather than an empty list
     * when there are none, which getAgentLocationTableData checks for.
     */
    private static ArrayList<String> getAgentMOIdsforEUMParent(String resourceid) {
		ArrayList<String> toReturn = new ArrayList<String>();
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=" + Long.parseLong(resourceid) + " and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID");
			while (result.next()) {
				toReturn.add(String.valueOf(result.getInt("RESOURCEID")));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(result);
		}
		if (!toReturn.isEmpty()) {
			return toReturn;
		}
		return null;
	}
    public static Properties appendTableName(Properties attListAvailable,String dbtableName,String tablePrefix) {
    	// No component queries to rewrite.
    	return appendTableName(attListAvailable, dbtableName, tablePrefix, null);
    }
	/**
	 * Replaces the table prefix with the actual table name in each attribute list.
	 */
    public static Properties appendTableName(Properties attListAvailable,String dbtableName,String tablePrefix,HashMap<String, String> queryForAttrWithDC) 
    {
    	// Each of NUMERIC, STRING and GRAPH starts with both its plain and GROUPBY entries set to
    	// "", so callers always find these maps even when a list is missing from attListAvailable.
    	Properties finalAttList = new Properties();
    	String commaSeparatedlist = "";
    	HashMap numericMap = new HashMap();
		numericMap.put("NUMERIC", commaSeparatedlist);
		numericMap.put("GROUPBY-NUMERIC", commaSeparatedlist);
		finalAttList.put("NUMERIC", numericMap);
		HashMap stringMap = new HashMap();
		stringMap.put("STRING", commaSeparatedlist);
		stringMap.put("GROUPBY-STRING", commaSeparatedlist);
		finalAttList.put("STRING", stringMap);
		HashMap graphMap = new HashMap();
		graphMap.put("GRAPH", commaSeparatedlist);
		graphMap.put("GROUPBY-GRAPH", commaSeparatedlist);
		finalAttList.put("GRAPH", graphMap);
		try
		{
			if(attListAvailable.getProperty("NUMERIC") != null && !attListAvailable.getProperty("NUMERIC").trim().equals(""))
			{
				// replaceAll reads tablePrefix as a regular expression and replaces every
				// occurrence, so a select list such as Avg(AM_X."cpu") becomes
				// Avg(AM_X_<suffix>."cpu").
				commaSeparatedlist = attListAvailable.getProperty("NUMERIC").replaceAll(tablePrefix, dbtableName);
				numericMap.put("NUMERIC", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-NUMERIC") != null && !attListAvailable.getProperty("GROUPBY-NUMERIC").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-NUMERIC").replaceAll(tablePrefix, dbtableName);
				numericMap.put("GROUPBY-NUMERIC", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("STRING") != null && !attListAvailable.getProperty("STRING").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("STRING").replaceAll(tablePrefix, dbtableName);
				stringMap.put("STRING", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-STRING") != null && !attListAvailable.getProperty("GROUPBY-STRING").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-STRING").replaceAll(tablePrefix, dbtableName);
				stringMap.put("GROUPBY-STRING", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GRAPH") != null && !attListAvailable.getProperty("GRAPH").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GRAPH").replaceAll(tablePrefix, dbtableName);
				graphMap.put("GRAPH", commaSeparatedlist);
			}
			if(attListAvailable.getProperty("GROUPBY-GRAPH") != null && !attListAvailable.getProperty("GROUPBY-GRAPH").trim().equals(""))
			{
				commaSeparatedlist = attListAvailable.getProperty("GROUPBY-GRAPH").replaceAll(tablePrefix, dbtableName);
				graphMap.put("GROUPBY-GRAPH", commaSeparatedlist);
			}
			// queryForAttrWithDC is rewritten in place, and the same map object is returned under
			// ATTR_WITH_DC.
			if (queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty()) {
				for (String key : queryForAttrWithDC.keySet()) {
					String temp = queryForAttrWithDC.get(key);
					temp = temp.replaceAll(tablePrefix, dbtableName);
					queryForAttrWithDC.put(key, temp);
				}
				finalAttList.put("ATTR_WITH_DC", queryForAttrWithDC);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return finalAttList;
	}
    /**
     * Populates the data in the queryCondition and concatenated RowIds to the TableDetails HashMap which is passed as a Reference
     */
    public static void setTableDetailValues(String childType, HashMap attributeValues, String resourceId, HashMap tableDetails, boolean isTableGraph, String dataType, String resourceType, long rowSelected) {
        StringBuffer qryCondition = new StringBuffer();
        StringBuffer rowIdsWithComma = new StringBuffer();
        tableDetails.put("QUERY-CONDITION",qryCondition);
        tableDetails.put("ROWIDS",rowIdsWithComma);
        // The table name comes from NAME, or from TABLENAME for graph details. Rows without
        // managed objects are stored under the parent resource, so ROWIDS is just resourceId and
        // no child lookup runs.
        boolean createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(resourceType,(tableDetails.get("NAME") != null ? (String) tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME")));
        if (!createNewMO) {
            rowIdsWithComma.append(resourceId);
            return;
        }
        if (dataType.equals("MO")) {
            // Child-type rows show their display name under the key PrimaryColumn.
            tableDetails.put("PRIMARYCOLUMN","PrimaryColumn");
        }
        getAllChildIdsValues(resourceId, childType, tableDetails,qryCondition,rowIdsWithComma, attributeValues, dataType, resourceType, rowSelected);
        if (!isTableGraph) {
            if (dataType.equals("MO")) {
                // The child type's availability key is cached in the global availabilitykeys table
                // on first use.
                Hashtable availabilitykeys = (Hashtable) Constants.getGlobalObject("availabilitykeys");
                String tableAvailability = (String) availabilitykeys.get(childType);
                if (tableAvailability == null) {
                    tableAvailability = ConfMonitorConfiguration.getInstance().getAvailabilityKeys(childType);
                    availabilitykeys.put(childType, tableAvailability);
                }                
            	// Marks rows listed in AM_UnManagedNodes with IsDisabled.
            	getUnManagedRows(attributeValues, rowIdsWithComma.toString());
            }
        }        
    }

    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails) {
    	// No union merging and no toreturn map; used where tooltips and links are not needed.
    	getAttributeValues(resourceType, queryList, stringqueryList, attributeValues,isConf, tableDetails, false, null);
    }
    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn) 
    {
    	// No collection-component queries.
    	getAttributeValues(resourceType, queryList, stringqueryList, attributeValues, isConf, tableDetails, isunionAvailable, toreturn, null);
    }

    /**
     * Unions each list into one statement with getConsolidatedQuery and passes it to getValues:
     * the numeric union with the caller's merge flag, the string union never merged, and each
     * component query on its own. Empty lists yield "" and are skipped.
     */
    public static void getAttributeValues(String resourceType, ArrayList queryList, ArrayList stringqueryList, HashMap attributeValues, boolean isConf, HashMap tableDetails, boolean isunionAvailable, HashMap toreturn, ArrayList dcQueryList) 
    {
        String numericQuery = getConsolidatedQuery(queryList);
        String stringQuery  = getConsolidatedQuery(stringqueryList);
		if (!numericQuery.trim().equals(""))
		{
			AMLog.debug("numericQuery::" + numericQuery);
			ConfMonitorUtil.getValues(resourceType, numericQuery, attributeValues, isConf,tableDetails,isunionAvailable, toreturn);
		}
		if (!stringQuery.trim().equals(""))
		{
			AMLog.debug("stringQuery::" + stringQuery);
			ConfMonitorUtil.getValues(resourceType, stringQuery, attributeValues, isConf,tableDetails,false, toreturn);
		}
		if (dcQueryList != null && !dcQueryList.isEmpty()) {
			int size = dcQueryList.size();
			for (int i = 0; i < size; i++) {
				AMLog.debug("DC Component Query : " + dcQueryList.get(i));
				ConfMonitorUtil.getValues(resourceType, dcQueryList.get(i).toString(), attributeValues, isConf, tableDetails, false, toreturn);
			}
		}
	}

    
    /**
     * With tableDetails, rows go through getRowdata, and only when ROWIDS is non-empty. Otherwise
     * a single resource's result is read here: config results map upper-cased attribute name to
     * CONFVALUE, merged results add each column's Sum and COUNT(...) over the union rows and
     * divide, and plain results take the first row through DBUtil. Each value then passes
     * getActualValue for replacement, trimming and tooltip.
     */
    public static void getValues(String resourceType, String query, HashMap attributeValues, boolean isConf, HashMap tableDetails,
            boolean isunionAvailable, HashMap toreturn) {
        ResultSet rs = null;
        try {
            if (tableDetails != null) {
                StringBuffer rowids = (StringBuffer) tableDetails.get("ROWIDS");
                if (rowids.length() > 0) {
                    getRowdata(query, attributeValues, tableDetails, isunionAvailable, isConf, resourceType);
                }
            } else {
                rs = AMConnectionPool.executeQueryStmt(query);

                HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
                HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");
                if (isConf) {
                    while (rs.next()) {
                        String value = rs.getString("CONFVALUE");
                        String attId = rs.getString("ATTRIBUTEID");
                        String toolTip = (String) toolTipValues.get(attId);
                        try {
                            value = getActualValue(attId, value, toolTipValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // getActualValue may replace the stored tooltip; when it has changed, the
                        // attribute's link is rebuilt so it shows the new text.
                        if (toolTip != null && toolTipValues.get(attId) != null) {
                            if (!toolTip.equals((String) toolTipValues.get(attId))) {
                                setAttributeLinks(attId, toreturn);
                            }
                        }
                        attributeValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), value);
                    }
                } else {
                    HashMap valMap = new HashMap();
                    if (isunionAvailable) {
                        ResultSetMetaData metaData = rs.getMetaData();
                        HashMap countMap = new HashMap();
                        String colName = "";
                        while (rs.next()) {
                            for (int i = 1; i <= metaData.getColumnCount(); i++) {//Same column names in the table which we are getting can be merged to get the exact value
                                colName = metaData.getColumnName(i);
                                String value = rs.getString(colName);
                                // Blank or "null" values are skipped so they do not enter the
                                // sums.
                                if (value == null || (value.trim().equals("")) || value.equals("null")) { //No I18N
                                    continue;
                                }
                                // COUNT(x) columns hold the row counts that appendAttribute adds
                                // beside each Sum; they are totalled apart from the value columns.
                                if(colName.indexOf("COUNT(") != -1){ //No I18N
                                    if (countMap.containsKey(colName)) {
                                        value = ("" + (Double.parseDouble((String) countMap.get(colName)) + rs.getDouble(colName)));
                                    }
                                    countMap.put(colName, value);
                                }else{
                                    if (valMap.containsKey(colName)) {
                                        value = ("" + (Double.parseDouble((String) valMap.get(colName)) + rs.getDouble(colName)));
                                    }
                                    valMap.put(colName, value);
                                }
                            }
                        }
                        Iterator it = valMap.keySet().iterator();
                        while(it.hasNext()){
                            colName = (String) it.next();
                            // Average = summed value / summed count; a Sum of 30 with COUNT 5
                            // across two tables formats as "6".
                            double count = Double.parseDouble((String) countMap.get("COUNT(" + colName +")")); //No I18N
                            String value = ConfMonitorUtil.twoDecPer.format(Double.parseDouble((String) valMap.get(colName))/count);
                            valMap.put(colName, value);
                        }
                    } else {
                        ArrayList attrNames = new ArrayList();
                        // The names of the type's I18N attribute ids are handed to
                        // getHashMapfromResultSetRow together with the row.
                        ArrayList attrIds = ConfMonitorConfiguration.getInstance().getI18NidsList(resourceType);
                        if (attrIds != null && !attrIds.isEmpty()) {
                            String[] stringArrAttrIds = new String[attrIds.size()];
                            attrNames = DBUtil.getAttNamesForAttids(resourceType,(String[]) attrIds.toArray(stringArrAttrIds), true);
                        }
                        if (rs.next()) {
                            valMap = DBUtil.getHashMapfromResultSetRow(rs,new ArrayList<String>(),1,attrNames);
                        }
                    }
                    // Each column's attribute id comes from the configuration's name-to-id cache
                    // under type_name, and the cache is built with generateAttIDCache when it is
                    // empty.
                    Iterator it = valMap.keySet().iterator();
                    while (it.hasNext()) {
                        String attName = (String) it.next();
                        String attId = null;
                        HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        if(nameidMap != null && !nameidMap.isEmpty()) {
                            attId = (String) nameidMap.get(resourceType+"_"+attName);
                        } else {
                            ArrayList monitor = new ArrayList();
                            monitor.add(resourceType);
                            ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType, ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                            nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                            attId = (String) nameidMap.get(resourceType+"_"+attName);
                        }
                        String value = (String) valMap.get(attName);
                        String toolTip = (String) toolTipValues.get(attId);
                        try {
                            value = getActualValue(attId, value, toolTipValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        attributeValues.put(attName, value); 
                        if(toolTip != null && toolTipValues.get(attId) != null) {
                            if(!toolTip.equals((String) toolTipValues.get(attId))){
                                setAttributeLinks(attId, toreturn);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    
    
    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime) {
        return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime,false);
    }

    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime, boolean isString) {
        return getQueries(resourceid, tableName, attMap, timeProp, periodicity, granularity, collectiontime, isString, false, null);
    }

    /**
     * Builds one SELECT for one table from a map of comma-separated select lists and matching
     * GROUP BY lists. The mode picks the list: CONFIG for AM_CONFIGURATION_INFO, GRAPH, STRING,
     * STRING plus NUMERIC when both keys are present, else NUMERIC. Returns "" when that list is
     * empty or tableDetails has no row ids. The WHERE clause depends on row managed objects,
     * periodicity and granularity, and ORDER BY and LIMIT are added in the database's dialect.
     */
    public static String getQueries(String resourceid, String tableName, HashMap attMap, Properties timeProp,
            String periodicity, String granularity, long collectiontime, boolean isString, boolean isGraph, HashMap tableDetails) {
        StringBuffer query = new StringBuffer("");
        String attList = "";
        String groupByAttrs = "";
        boolean createNewMo = true;
        // Both keys are present only in the merged map that getDataforResource builds for a single
        // polled table.
        boolean isStringAndNumericCombined = attMap.get("STRING") != null && attMap.get("NUMERIC") != null ? true : false; //No I18N
        if (tableName.equals("AM_CONFIGURATION_INFO")) {
            attList = (String) attMap.get("CONFIG");
        } else if (isGraph) {
            attList = (String) attMap.get("GRAPH");
            groupByAttrs = (String) attMap.get("GROUPBY-GRAPH");
        } else if (isString) {
            attList = (String) attMap.get("STRING");
            groupByAttrs = (String) attMap.get("GROUPBY-STRING");
        } else if (isStringAndNumericCombined) {
            if (attMap.get("STRING") != null && !((String) attMap.get("STRING")).trim().equals("")) {
                attList = (String) attMap.get("STRING");
                groupByAttrs = (String) attMap.get("GROUPBY-STRING");
            }
            // The separating comma goes in only when both parts are non-empty, and the GROUP BY
            // list gets one too so the two lists stay aligned.
            if (!attList.trim().equals("") && attMap.get("NUMERIC") != null && !((String) attMap.get("NUMERIC")).trim().equals("")) { //No I18N
                attList += ","; //No I18N
                groupByAttrs += ",";
            }
            if (attMap.get("NUMERIC") != null && !((String) attMap.get("NUMERIC")).trim().equals("")) {
                attList += (String) attMap.get("NUMERIC");
                groupByAttrs += (String) attMap.get("GROUPBY-NUMERIC");
            }
        } else {
            attList = (String) attMap.get("NUMERIC");
            groupByAttrs = (String) attMap.get("GROUPBY-NUMERIC");
        }
        if (tableDetails != null) {
            // Tables with no rows yield no query at all.
            if (((StringBuffer) tableDetails.get("ROWIDS")).length() <= 0) { //No I18N
                return "";
            }
        }
        if (attList != null && !attList.trim().equals("")) { //No I18N
            try {
                // Open range: strictly after STARTTIME and strictly before ENDTIME.
                String colTimeRange = " COLLECTIONTIME<" + (Long) timeProp.get("ENDTIME") + " and COLLECTIONTIME>" + (Long) timeProp.get("STARTTIME"); //No I18N
                String querysuffix = " RESOURCEID=" + resourceid; //No I18N
                String appendtoQuery = " from "; //No I18N
                String appendAnd = " and "; //No I18N
                String appendgroupBy = " "; //No I18N
                if (tableName.equals("AM_CONFIGURATION_INFO")) { //No I18N
                    if (tableDetails != null) {
                        querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ")"; //No I18N
                    }
                    query.append("SELECT AM_CONFIGURATION_INFO.RESOURCEID,AM_CONFIGURATION_INFO.ATTRIBUTEID,AM_CONFIGURATION_INFO.CONFVALUE FROM AM_CONFIGURATION_INFO INNER JOIN");
                    // The inner query picks each (resource, attribute) pair's newest
                    // COLLECTIONTIME at or before ENDTIME, and the join returns that row's
                    // CONFVALUE; with tableDetails the resource filter covers every id in ROWIDS.
                    query.append(" (SELECT  RESOURCEID, ATTRIBUTEID, MAX(COLLECTIONTIME) AS COLLECTIONTIME " + //No I18N
                            "FROM AM_CONFIGURATION_INFO where " + //No I18N
                            "COLLECTIONTIME<=" + ((Long) timeProp.get("ENDTIME")) + " and " + querysuffix + //No I18N
                            " and ATTRIBUTEID  in(" + attList + ")" + //No I18N
                            " GROUP BY RESOURCEID, ATTRIBUTEID " + //No I18N
                            " ) AS TEMPTABLE"); //No I18N
                    query.append(" ON "+
				"AM_CONFIGURATION_INFO.RESOURCEID =TEMPTABLE.RESOURCEID AND AM_CONFIGURATION_INFO.ATTRIBUTEID = TEMPTABLE .ATTRIBUTEID AND AM_CONFIGURATION_INFO.COLLECTIONTIME =TEMPTABLE .COLLECTIONTIME"); //No I18N
                } else {
                    String orderByClause = "", limit = ""; //No I18N
                    if (tableDetails != null) {
                        String resourceName = tableDetails.get("NAME") != null ? (String)tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME");//NO i18N
                        createNewMo = tableDetails.get("CREATE-MO") == null || !((String)tableDetails.get("CREATE-MO")).equals("NO");//NO I18N
                        // Row managed objects are joined so each result row carries RESOURCEID and
                        // DISPLAYNAME, and grouping by them gives one aggregate row per table row;
                        // in polled mode or for strings the plain columns are added to the GROUP
                        // BY.
                        if (createNewMo) {
                            querysuffix = "AM_ManagedObject.RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and AM_ManagedObject.RESOURCEID="+tableName+".RESOURCEID";//No I18N
                            appendgroupBy = " group by AM_ManagedObject.RESOURCEID , AM_ManagedObject.DISPLAYNAME"; //No I18N
                            if ((periodicity.equals("0") && granularity.equals("PolledData")) || isString) { //No I18N
                                appendgroupBy += "," + groupByAttrs;//No I18N
                            }
                            appendtoQuery = ",AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME from AM_ManagedObject,"; //No I18N
                        } else {
                            // Rows without managed objects just add RESOURCEID to the select list.
                            appendtoQuery = ",RESOURCEID from "; //No I18N
                        }
                        // ORDERBY and LIMIT from the table details apply unless showAllRows is
                        // set.
                        if (tableDetails.get("showAllRows") == null || !((Boolean) tableDetails.get("showAllRows"))) //No I18N
                        {
                            orderByClause = tableDetails.get("ORDERBY") != null ? " ORDER BY " + (String)tableDetails.get("ORDERBY") : "";//No i18N
                            limit = tableDetails.get("LIMIT") != null ? (String)tableDetails.get("LIMIT") : "";//NO I18N
                        }
                        // Graph queries always take ORDERBY and LIMIT. Graph types other than LINE
                        // and STACKAREA fall through to the plain value queries below instead of
                        // time series.
                        if (isGraph) {
                            String graphtype = (String) (tableDetails).get("GRAPHTYPE");
                            if (!(graphtype.equals("LINE") || graphtype.equals("STACKAREA"))) { //No I18N
                                isGraph=false;
                            }
                            orderByClause = tableDetails.get("ORDERBY") != null ? (" ORDER BY " + String.valueOf(tableDetails.get("ORDERBY"))) : ""; //No I18N
                            limit = tableDetails.get("LIMIT") != null ? String.valueOf(tableDetails.get("LIMIT")) : ""; //No I18N
                        }
                    }
                    if (isString) {
                        if (tableDetails != null) {
                            if (((String) tableDetails.get("CHILD-TYPE")) != null && !((String) tableDetails.get("CHILD-TYPE")).trim().equals("")) { //No I18N
                                // For child-type rows, the ids in ROWIDS and the latest collection
                                // times gathered in QUERY-CONDITION select each row's newest
                                // string values.
                                querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and COLLECTIONTIME in(" + ((StringBuffer) tableDetails.get("QUERY-CONDITION")).toString() + ")"; //No I18N
                                query.append("select " + attList + ",RESOURCEID from " + tableName + " where " + querysuffix + " group by RESOURCEID," + groupByAttrs); //No I18N
                            } else {
                                if (!(periodicity.equals("0"))) //No I18N
                                {
                                    // For a range, each row's newest collection before ENDTIME.
                                    query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME in (select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID  in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and  COLLECTIONTIME < " + ((Long) timeProp.get("ENDTIME")) + " group by RESOURCEID)" + appendAnd + querysuffix); //No I18N
                                } else {
                                    // Periodicity "0" reads the given collectiontime.
                                    query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix); //No I18N
                                }
                                query.append(appendgroupBy);
                            }
                        } else {
                            if (!(periodicity.equals("0"))) //No I18N
                            {
                                // Single resource, range: its newest collection before ENDTIME.
                                query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=(select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID=" + resourceid + " and COLLECTIONTIME < " + ((Long) timeProp.get("ENDTIME")) + ")" + appendAnd + querysuffix); //No I18N

                            } else {
                                // Single resource, polled: its newest collection overall.
                                query.append("select " + attList + appendtoQuery + tableName + " where COLLECTIONTIME=(select max(COLLECTIONTIME) from " + tableName + " where RESOURCEID=" + resourceid + ")" + appendAnd + querysuffix);//No I18N
                            }
                            query.append(appendgroupBy);
                        }
                    } else if (isGraph) {
                        if (!granularity.equals("PolledData")) {
                            // Rounds collection times to multiples of granularity minutes
                            // (granularity*60*1000 ms), so granularity 5 groups values into 300000
                            // ms buckets that become the graph's time points.
                            String aggregateValue = ("(CEILING(COLLECTIONTIME/(" + Integer.parseInt(granularity) + "*60*1000))*" + (Integer.parseInt(granularity) + "*60*1000" + ")"));//No I18N
                            query.append("select " + attList + "," + aggregateValue + "as COLLECTIONTIME  " + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                            if(tableDetails == null){
                                query.append(" group by " + aggregateValue);//No I18N
                            } else {
                                query.append(appendgroupBy + "," + aggregateValue);//No I18N
                            }
                        } else {
                            // Polled graph data keeps every collection time unaggregated.
                            query.append("select " + attList + ",COLLECTIONTIME" + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                        }
                    } else if (periodicity.equals("0") && granularity.equals("PolledData")) { //No I18N
                        if (tableDetails != null && (((String) tableDetails.get("CHILD-TYPE")) != null) && !((String) tableDetails.get("CHILD-TYPE")).trim().equals("")) {//No I18N
                            querysuffix = " RESOURCEID in(" + ((StringBuffer) tableDetails.get("ROWIDS")).toString() + ") and COLLECTIONTIME in(" + ((StringBuffer) tableDetails.get("QUERY-CONDITION")).toString() + ")";//No I18N
                            appendtoQuery = ",RESOURCEID from ";//No I18N
                            query.append("select " + attList + appendtoQuery + tableName + " where " + querysuffix);//No I18N
                            query.append("group by RESOURCEID," + groupByAttrs);//No I18N
                        } else {
                            query.append("select " + attList + appendtoQuery + tableName + " ");//No I18N
                            query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);//No I18N
                            query.append(appendgroupBy);
                        }
                    } else {
                        query.append("select " + attList + appendtoQuery + tableName + " ");//No I18N
                        query.append("where " + colTimeRange + appendAnd + querysuffix+appendgroupBy);//No I18N
                    }
                    // "mssql" has no LIMIT, so the query is wrapped as SELECT TOP n * FROM (...)
                    // tmpTable with the ORDER BY after the wrapper; other types append ORDER BY
                    // and then LIMIT n.
                    if (DBQueryUtil.getDBType().equals("mssql")) {//NO i18N
                        if (!limit.trim().equals("")) {
                            query.insert(0, "select TOP " + limit + " * from (");//NO I18N
                            query.append(") "+"tmpTable ");//NO I18N
                        }
                        if(!orderByClause.trim().equals("")){//NO I18N
                            query.append(orderByClause);//NO I18N
                        }
                    }
                    else{
                        if(!orderByClause.trim().equals("")){//NO I18N
                            query.append(orderByClause);//NO I18N
                        }
                        if (!limit.trim().equals("")) {
                            query.append(" LIMIT " + limit);//No I18N
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }
    
    /**
     * Appends one SELECT for each collection component that has a non-empty select list. A
     * component with its own last collected time for this resource uses that time instead of
     * collectiontime. With periodicity "0" a single collection is read, otherwise the time range.
     */
    public static String getQueryforDCAttr(String resourceid, String tableName, Properties timeProp,
            String periodicity, String granularity, long collectiontime, HashMap<String, String> queryforAttr) {
        StringBuffer query = new StringBuffer(""); 
        try {
            String colTimeRange = " COLLECTIONTIME<" + (Long) timeProp.get("ENDTIME") + " and COLLECTIONTIME>" + (Long) timeProp.get("STARTTIME"); //No I18N
            String querysuffix = " RESOURCEID=" + resourceid; //No I18N
            String appendtoQuery = " from "; //No I18N
            String appendAnd = " and ";
            if (queryforAttr != null && !queryforAttr.isEmpty()) {
                for (String key : queryforAttr.keySet()) {
                    if (DifferentialPollingUtil.getLastCollectedTime(resourceid, key) > 0) {
                        collectiontime = DifferentialPollingUtil.getLastCollectedTime(resourceid, key);
                    }
                    if(!(queryforAttr.get(key).trim().equals(""))){
                        if ((periodicity.equals("0") && granularity.equals("PolledData")) || periodicity.equals("0")) { //No I18N
                            query.append("select " + queryforAttr.get(key) + appendtoQuery + tableName + " ");//No I18N
                            query.append("where COLLECTIONTIME=" + collectiontime + appendAnd + querysuffix);//No I18N
                        } else {
                            query.append("select " + queryforAttr.get(key) + appendtoQuery + tableName + " ");//No I18N
                            query.append("where " + colTimeRange + appendAnd + querysuffix);//No I18N
                        }
                    }
                }
            }
        }catch(Exception ex){
            AMLog.debug("ConfMonitorUtil :  exception occur in getting query for DC attriutes: "+ex.getMessage());
        }
        return query.toString();
    }

    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
            ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity, String granularity,
            HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction) {
        // No collection-component routing.
        return getAttributeListAvailable(resourceid, attListInpxtables, attributesinTab, stringAttributesList, graphAttributesList, periodicity, granularity, graphProperties, tablePrefix, isConfiguration, aggregateFunction, null, null);
    }

    /**
     * For each attribute stored in the prefix tables, appends it to the numeric, string and graph
     * select lists when the matching tab list contains it, together with GROUP BY lists, all
     * returned as Properties keyed NUMERIC, STRING, GRAPH and GROUPBY-*. Strings are always read
     * as polled values. In configuration mode it only joins attributesinTab with commas under
     * CONFIG. With no prefix list outside configuration mode the result is empty.
     */
    public static Properties getAttributeListAvailable(int resourceid, ArrayList attListInpxtables, ArrayList attributesinTab,
            ArrayList stringAttributesList, ArrayList graphAttributesList, String periodicity, String granularity,
            HashMap graphProperties, String tablePrefix, boolean isConfiguration, String aggregateFunction, HashMap<String, String> attrIDWithDC, HashMap<String, String> queryForAttrWithDC) {
        Properties attListAvailable = new Properties();
        StringBuffer nAttributes = new StringBuffer();
        StringBuffer sAttributes = new StringBuffer();
        StringBuffer gAttributes = new StringBuffer();
        StringBuffer groupByNumAtts = new StringBuffer();
        StringBuffer groupByStrAtts = new StringBuffer();
        StringBuffer groupByGraphAtts = new StringBuffer();
        String tempPeriodicity = periodicity;
        List attListInPrefixTables = null;
        if (attListInpxtables != null) {
            // Iterates over a CopyOnWriteArrayList copy rather than over the caller's list itself.
            attListInPrefixTables = new CopyOnWriteArrayList(attListInpxtables);
        }
        if (!isConfiguration) {
            if (attListInPrefixTables != null) {
                Iterator it = attListInPrefixTables.iterator();
                // Graph columns are read unaggregated (periodicity forced to "0") for LINE graphs
                // and when no graph properties are given; any granularity other than PolledData
                // sets "-0", which differs from "0", so appendAttribute aggregates them per
                // bucket.
                if (graphProperties != null) {
                    if (((String) graphProperties.get("GRAPHTYPE")).equals("LINE")) {
                        tempPeriodicity = "0";
                    }
                } else {
                    tempPeriodicity = "0";
                }
                if (!granularity.equals("PolledData")) {
                    tempPeriodicity = "-0";
                }
                String specialChar = getSpecialCharToAppend();
                while (it.hasNext()) {
                    try {
                        String attributename = (String) it.next();
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty()){
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByNumAtts,attrIDWithDC,queryForAttrWithDC);
                        }else {
                            appendAttribute(resourceid, attributesinTab, attributename, nAttributes, periodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByNumAtts);
                        }
                        if(attrIDWithDC != null && !attrIDWithDC.isEmpty()){
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix, specialChar, aggregateFunction, groupByStrAtts,attrIDWithDC,queryForAttrWithDC);
                        }else {
                            appendAttribute(resourceid, stringAttributesList, attributename, sAttributes, "0", "PolledData", tablePrefix, specialChar, aggregateFunction, groupByStrAtts);
                        }
                        appendAttribute(resourceid, graphAttributesList, attributename, gAttributes, tempPeriodicity, granularity, tablePrefix, specialChar, aggregateFunction, groupByGraphAtts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                attListAvailable.setProperty("NUMERIC", nAttributes.toString());
                attListAvailable.setProperty("STRING", sAttributes.toString());
                attListAvailable.setProperty("GRAPH", gAttributes.toString());
                attListAvailable.setProperty("GROUPBY-NUMERIC", groupByNumAtts.toString());
                attListAvailable.setProperty("GROUPBY-STRING", groupByStrAtts.toString());
                attListAvailable.setProperty("GROUPBY-GRAPH", groupByGraphAtts.toString());
            }
        } else {
            // Configuration mode joins the ids as they are, without table prefix or quoting, for
            // the ATTRIBUTEID IN list in getQueries.
            Iterator it = attributesinTab.iterator();
            while (it.hasNext()) {
                try {
                    String attributename = (String) it.next();
                    if (sAttributes.length() > 0) {
                        sAttributes.append(",");
                    }
                    sAttributes.append(attributename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            attListAvailable.setProperty("CONFIG", sAttributes.toString());
        }
        return attListAvailable;
    }


  public static void appendAttribute(int resourceid,ArrayList attList,String attributename,
                               StringBuffer commaSeparatedAtts,String periodicity,String granularity,String tablePrefix,String specialChar,String aggregateFunction,StringBuffer groupByAtts )
  {
      // No collection components, so every attribute goes to the main list.
      appendAttribute(resourceid, attList, attributename , commaSeparatedAtts , periodicity , granularity , tablePrefix , specialChar , aggregateFunction , groupByAtts , null , null);
  }
  /**
   * Does nothing unless attList contains attributename. Polled mode (periodicity "0", PolledData)
   * selects prefix."col" as "COL"; otherwise it selects aggregateFunction(prefix."col") "COL",
   * plus Count(prefix."col") "COUNT(COL)" when the function is Sum, so partial results can be
   * averaged. Attributes tied to a component with a positive polling interval for this resource go
   * into that component's list in queryForAttrWithDC instead.
   */
  public static void appendAttribute(int resourceid,ArrayList attList,String attributename,
                               StringBuffer commaSeparatedAtts,String periodicity,String granularity,String tablePrefix,String specialChar,String aggregateFunction,StringBuffer groupByAtts,HashMap<String,String> attrWithDC,HashMap<String, String> queryForAttrWithDC )
  {
	  
    if (attList!=null && attList.size()>0 && attList.contains(attributename)) 
    {
    	 String[] dcComponentName = null;
    	 boolean dcAttr = false;           
    	if(attrWithDC != null && !attrWithDC.isEmpty()) {
    		Iterator iterator = attrWithDC.keySet().iterator();
    	      while(iterator.hasNext()) {
    	    		String key = (String)iterator.next();
                    // Each value is "component,attribute": index 0 names the component and index 1
                    // the attribute.
                    dcComponentName = attrWithDC.get(key).toString().split(",");
                    if(dcComponentName[1].equalsIgnoreCase(attributename)) {
                    	 dcAttr = true;
                       	 break;
                    }
    	      }
    	}
             
       // dcComponentName keeps the last entry split even when none matched, but dcAttr is then
       // false so it is not used.
       if (dcAttr && (DifferentialPollingUtil.getPollingIntervalForId(""+resourceid, dcComponentName[0]) > 0)) {       
        	  String tempBuffer = "";
        	  if (periodicity.equals("0") && granularity.equals("PolledData"))//NO I18N
        	  {
        	      
              tempBuffer = tempBuffer.concat(tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        	  }
        	  else
        	  {
        	    
              tempBuffer = tempBuffer.concat(aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        	    if(aggregateFunction.equals("Sum"))
        	    {
        	      tempBuffer = tempBuffer.concat(",Count("+tablePrefix+"."+specialChar+attributename+specialChar+") \"COUNT("+(attributename.toUpperCase())+")\"");//NO I18N
        	    }
        	  }
              if(queryForAttrWithDC.get(dcComponentName[0]) != null) {
            	  String temp = queryForAttrWithDC.get(dcComponentName[0]);
            	  temp = temp.concat(",").concat(tempBuffer);
            	  queryForAttrWithDC.put(dcComponentName[0], temp);
              }
              else {
            	  queryForAttrWithDC.put(dcComponentName[0], tempBuffer);
              }
        	  
        }
        else {
        if(commaSeparatedAtts.length()>0)
        {
          commaSeparatedAtts.append(",");
          // groupByAtts gets its comma together with commaSeparatedAtts so the two lists stay in
          // step.
          groupByAtts.append(",");
        } 
        if (periodicity.equals("0") && granularity.equals("PolledData"))//NO I18N
        {
          commaSeparatedAtts.append(tablePrefix+"."+specialChar+attributename+specialChar+" as "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
        }
        else
        {
          commaSeparatedAtts.append(aggregateFunction+"("+tablePrefix+"."+specialChar+attributename+specialChar+") "+specialChar+(attributename.toUpperCase())+specialChar);//NO I18N
          if(aggregateFunction.equals("Sum"))
          {
            commaSeparatedAtts.append(",Count("+tablePrefix+"."+specialChar+attributename+specialChar+") \"COUNT("+(attributename.toUpperCase())+")\"");                 		                                  //NO I18N
          }
        }
        // GROUP BY lists the plain column, not the alias.
        groupByAtts.append(tablePrefix+"."+specialChar+attributename+specialChar);//NO I18N
    }
    }
  }
  /**
   * Joins the queries with UNION, which also drops duplicate rows; a null or empty list gives "".
   */
  public static String getConsolidatedQuery(ArrayList queryList){
		if(queryList != null && !queryList.isEmpty()){
			StringBuffer query = new StringBuffer();
			for(Iterator it = queryList.iterator();it.hasNext();){
				if(query.length() > 0) query.append(" UNION ");
				query.append(it.next());
			}
			return query.toString();
		}
		return "";
  }
  
  /**
   * LINE and STACKAREA results become JFreeChart TimeSeries at minute resolution; other graph
   * types go through getRowdata as rows. Without tableDetails each value column is its own series,
   * named by the attribute's display name. With tableDetails each row is a series keyed by
   * RESOURCEID, or by its primary column value when rows lack managed objects.
   */
  public static void getGraphValues(ArrayList queryList,HashMap graphValues,String resourceType,HashMap tableDetails,boolean isunionAvailable){
	  String query = getConsolidatedQuery(queryList);
	  AMLog.debug("graph Query::"+query);//NO I18N
	  if(!query.trim().equals("")){
		  ResultSetMetaData metaData = null;
		  ResultSet rs = null;
		  String graphType = "LINE",primaryColumnName = "DISPLAYNAME";	//NO I18N
		  boolean createNewMOsForRows = true;
		  if(tableDetails != null){
			  graphType = (String)tableDetails.get("GRAPHTYPE");
			  if(tableDetails.get("CREATE-MO") != null){
				  // CREATE-MO "NO" switches the series key from RESOURCEID to the primary column's
				  // value, whose column name comes from the first graph attribute's PRIMARYID.
				  createNewMOsForRows = tableDetails.get("CREATE-MO") != null && ((String)tableDetails.get("CREATE-MO")).equals("NO") ? false : createNewMOsForRows;
			  }
			  if(tableDetails.get("ATTRIBUTES") != null){
				  String primaryKeyId = (String)((HashMap)((ArrayList)tableDetails.get("ATTRIBUTES")).get(0)).get("PRIMARYID");
				  primaryColumnName = createNewMOsForRows ? primaryColumnName : ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, primaryKeyId);
			  }
		  }
		  if(graphType.equals("LINE") || graphType.equals("STACKAREA")){ //Generating graph //NO I18N
		       
	          GetTimeSeriesClass timeSeriesContainer = new GetTimeSeriesClass(resourceType); 
	          try{
		    	  rs = AMConnectionPool.executeQueryStmt(query);
		          metaData = rs.getMetaData();
		          while(rs.next()){
		              long ctime=rs.getLong("COLLECTIONTIME");//NO I18N
		              String displayName = "",colName = "";
		              if(tableDetails != null){
		            	  displayName = rs.getString(primaryColumnName);
		            	  colName = createNewMOsForRows ? rs.getString("RESOURCEID") : displayName;
		              }
		              for(int i=1;i<=metaData.getColumnCount();i++){
		            	  if(tableDetails == null){
		            		  colName = metaData.getColumnName(i);
		            		  // Response time's display name is stored under the key
		            		  // RESPONSETIMEID.
		            		  if (("RESPONSETIME").equals(colName.toUpperCase().trim())){	//NO I18N
		                           displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType, "RESPONSETIMEID");
		                          }
		                      else{
		                          displayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(resourceType, colName.toUpperCase());
		                      }
		            		  if(displayName == null) displayName = colName;
		            	  }
		            	  // Key, status and time columns are skipped; every other column is a
		            	  // value.
		            	  if(!metaData.getColumnName(i).equals("RESOURCEID") && !metaData.getColumnName(i).equals(primaryColumnName) && !metaData.getColumnName(i).equals("DCSTARTED") && !metaData.getColumnName(i).equals("COLLECTIONTIME")){//NO I18N
		    	        	Date d= new Date(ctime);
		    	        	String value = rs.getString(metaData.getColumnName(i));
		                      	if(value != null && !value.trim().equals("") && !value.equals("null")){//NO I18N
		                      		TimeSeries timeSeries = timeSeriesContainer.getTimeSeriesObject(colName,FormatUtil.getString(displayName));
		                      		// Minute resolution: two points in the same minute collapse,
		                      		// and addOrUpdate keeps the later one.
		                      		timeSeries.addOrUpdate(new Minute(d), Double.parseDouble(value));
		                      	}
		              	}
		             }
		              
		          }    
		          graphValues.putAll(timeSeriesContainer.gettimeSeriesObjectMap()); //multiple timeseries in graph
		      }
		   catch(Exception e){
		    	  e.printStackTrace(); 
		      }
		   finally{
			   AMConnectionPool.closeStatement(rs);
		   }
		  }
		  else{
			  getRowdata(query,graphValues,tableDetails,isunionAvailable,false,resourceType);
		  }
	  }
	  
  }
  
  /**
   * Sets IsDisabled true in the value map of each listed row found in AM_UnManagedNodes; rows not
   * already in rowidVsValues are left out.
   */
  public static void getUnManagedRows(HashMap rowidVsValues,String rowidsWithComma){
		if(rowidsWithComma != null && rowidsWithComma.length() > 0){
			ResultSet rs = null;
			try{
				String qry= "select resid from AM_UnManagedNodes where resid in ("+AMSecurityUtil.getLongArrayasString(rowidsWithComma)+")";//NO I18N
				rs = AMConnectionPool.executeQueryStmt(qry);
				while(rs.next()){
					String rowid = rs.getString("resid");//NO I18N
					if(rowidVsValues.containsKey(rowid)){
						HashMap attValues= (HashMap) rowidVsValues.get(rowid);
			        	attValues.put("IsDisabled", true);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}
  
  /**
   * Lists, comma-separated, the display names of child resources of the given type that have no
   * collected data yet and were created less than pollInterval ms ago; "" when none. The left
   * outer join keeps children with no data rows, whose max(COLLECTIONTIME) is then null.
   */
  public static String getFirstDCNotCompleteMsg(String resourceType,String resourceId,long pollInterval){
		String col_qry = "select RESOURCEID,max(COLLECTIONTIME) as COLLECTIONTIME,DISPLAYNAME,CREATIONTIME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join AM_ManagedObjectData on resourceid=resid where parentid=? and  resourceid=childid and type=? group by resourceid,DISPLAYNAME,CREATIONTIME";//NO I18N
		String strMsg = "";
		String sep ="";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
		 ps = AMConnectionPool.getPreparedStatement(col_qry);
		 ps.setLong(1, Long.parseLong(resourceId));
		 ps.setString(2, resourceType);
		 rs = AMConnectionPool.executeQuery(ps);
		 while(rs.next()){
		     // skips resources that already have collected data
		     if(rs.getString("COLLECTIONTIME")!= null && !rs.getString("COLLECTIONTIME").equals("null")){
		    	    continue;
		     }
		     long curTime = System.currentTimeMillis();
		     // With pollInterval 300000 a child created 2 minutes ago is listed and one created 10
		     // minutes ago is not.
		     if((curTime - Long.parseLong(""+rs.getString("CREATIONTIME"))) < pollInterval){
		    	strMsg += sep + rs.getString("DISPLAYNAME");
		    	sep=",";
		       }
		 	   }
		  
		  }catch(Exception e){
		  e.printStackTrace();
		  }  
		  finally{
			  AMConnectionPool.closeResultSetandPrepStmt(rs, ps); 
		  }
			  return strMsg; 
  		}
		
  /**
   * Reads a multi-row result into rowidVsValues, one value map per row id, formatting numbers to
   * two decimals and escaping < and > in text. In union mode, Sum and COUNT columns are added
   * across the union and divided at the end. Row order for sorted or limited tables is kept under
   * ORDERBY-VALUES, and when a LIMIT applied, ROWIDS is narrowed to the ids returned.
   */
  public static void getRowdata(String query,HashMap rowidVsValues,HashMap tableDetails,boolean isunionAvailable,boolean isConf,String resourceType){
	LinkedHashMap returnRowsInOrder= null;
	ResultSetMetaData metaData = null;
        ResultSet rs = null;
        // Without a PRIMARYCOLUMN setting, each row's DISPLAYNAME is shown under DisplayName.
        String primaryColId = tableDetails.get("PRIMARYCOLUMN") != null ? (String)tableDetails.get("PRIMARYCOLUMN") : "DisplayName";//NO I18N
        String resIdColumnName = "RESOURCEID";//NO I18N
        boolean isLimitClauseUsedInQry = tableDetails.get("LIMIT") != null;
        boolean createMOForEachRows = tableDetails.get("CREATE-MO") == null || !((String)tableDetails.get("CREATE-MO")).equalsIgnoreCase("NO");
        HashMap unionAttMap = null, unionCountMap = null,unionRowCountMap = null,unionRowMap = null ;
        ArrayList stringList = null;
        StringBuffer resIds_Limit = null;
        String childType = (String)tableDetails.get("CHILD-TYPE");
        // moCount is the number of rows getAllChildIdsValues found; -1 when absent.
        int rowCount = rowidVsValues != null && rowidVsValues.containsKey("moCount") ? Integer.parseInt(String.valueOf(rowidVsValues.get("moCount"))) : -1;
        // Order is tracked only when showAllRows is absent: the primary-sorted map from
        // getAllChildIdsValues is taken over, or, for an ORDERBY table, ORDERBY-VALUES is reused
        // or started.
        if(!tableDetails.containsKey("showAllRows")){
        	if(!rowidVsValues.isEmpty() && tableDetails.containsKey("primarySorting") && rowidVsValues.containsKey("ORDERBYPRIMARY") && rowidVsValues.get("ORDERBYPRIMARY") != null){
        		returnRowsInOrder = (LinkedHashMap)rowidVsValues.get("ORDERBYPRIMARY");
        		rowidVsValues.remove("ORDERBYPRIMARY");
        	}
        	else if(tableDetails.get("ORDERBY")!= null){
        		returnRowsInOrder = rowidVsValues.containsKey("ORDERBY-VALUES") && rowidVsValues.get("ORDERBY-VALUES") != null ? 
        							(LinkedHashMap)rowidVsValues.get("ORDERBY-VALUES") : new LinkedHashMap();
        	}
        }
        if(isunionAvailable){
        	unionRowCountMap = new HashMap();
        	unionRowMap = new HashMap();
        	stringList = new ArrayList();
        	// Columns listed as strings are never summed in union mode.
        	if(childType != null && !childType.trim().equals("")){
        		stringList = ConfMonitorConfiguration.getInstance().getScalarStringAttributeNames(childType);
        	}
        	else{
        		stringList = (ArrayList)tableDetails.get("S-ATTRIBUTELIST");
        	}
        }
        resourceType = (childType != null && !childType.trim().equals("")) ? childType : resourceType;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
	        metaData = rs.getMetaData();
	        int dummyID = 0;
	        // Maps the lower-cased column name to its attribute id for columns that have
	        // replacement values, pairing ATTRIBUTEIDLIST with ATTRIBUTELIST by position, so a
	        // value with a replacement is kept as it is rather than passed through FormatUtil.
	        HashMap<String,String> replaceableColumns = new HashMap<String,String>();
	        int replacableTagColumnIndex = -1;
	        ArrayList<String> attIds = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
         	ArrayList<String> attributes = (ArrayList<String>)tableDetails.get("ATTRIBUTELIST");
         	if(attIds!=null && attributes!=null) {
         		for(String id : attIds){
         			replacableTagColumnIndex++;
            			if(ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(id)!=null){
            				replaceableColumns.put(attributes.get(replacableTagColumnIndex).toLowerCase(), id);		
            			}
         		}
         	}
	        while(rs.next()){
	        	// Rows without managed objects share the parent's RESOURCEID, so a running counter
	        	// makes them distinct, as in 1001_0, 1001_1.
	        	String rowid = createMOForEachRows ? rs.getString(resIdColumnName) : rs.getString(resIdColumnName) +"_"+ dummyID++;
	        	if(rowidVsValues.get("isRows") == null){
            		rowidVsValues.put("IsRows", true);
            	}
	           	HashMap attValues = null;
	        	if(isunionAvailable){
	        		if(unionRowMap.containsKey(rowid)){
	        			unionAttMap = (HashMap) unionRowMap.get(rowid);
	        			unionCountMap = (HashMap)unionRowCountMap.get(rowid);
	        		}
	        		else{
	        			unionAttMap = new HashMap();
	        			unionCountMap = new HashMap();
	        		}	
	        	}
	           	// Values gather into the row's existing map, so several passes over the same row
	           	// id merge into one entry.
	           	if(rowidVsValues.containsKey(rowid)){
	           		attValues = (HashMap)rowidVsValues.get(rowid);
	           	}
	           	else{
	           		attValues = new HashMap();
	           	}
	           	if(primaryColId.equals("DisplayName") && createMOForEachRows){//NO I18N
	        		attValues.put(primaryColId, rs.getString("DISPLAYNAME"));//NO I18N
	        	}
	            for(int i=1;i<=metaData.getColumnCount();i++){
		               String colName = metaData.getColumnName(i);
		               int columntype = metaData.getColumnType(i);
		               // With a LIMIT, the ids actually returned are collected to replace ROWIDS
		               // at the end, so later queries cover only the rows shown.
		               if(colName.equals(resIdColumnName) && isLimitClauseUsedInQry){
		            	   if(resIds_Limit == null){
		            		   resIds_Limit = new StringBuffer();
		            	   }
		            	   if(resIds_Limit.length() > 0){
		            		   resIds_Limit.append(",");
		            	   }
		            	   resIds_Limit.append(rs.getString(colName));
		               }
		               // Skips id, name, status, attribute-id and time columns, and the primary
		               // column when DISPLAYNAME already supplied it.
		               if(!colName.equals(resIdColumnName) && !colName.equals("DISPLAYNAME") && !colName.equals("DCSTARTED") && !colName.equals("ATTRIBUTEID") && !colName.equals("COLLECTIONTIME") && (!primaryColId.equals(colName) || !createMOForEachRows)){//NO IN18N
		            	   if(isunionAvailable && !stringList.contains(colName) && !isConf){
		            		 
		            		   String value = rs.getString(colName);
		            		   if(value != null && !value.trim().equals("") && !value.equals("null")){//NO I18N
		            			   if(colName.indexOf("COUNT(") != -1){
		            				   if(unionCountMap.containsKey(colName)){
		            					   value = ""+(Double.parseDouble((String)unionCountMap.get(colName)) + rs.getDouble(colName));
		            				   }
		            				   unionCountMap.put(colName, value);
		            			   }
		            			   else{
		            				   if(unionAttMap.containsKey(colName)){
		            					   value = ""+(Double.parseDouble((String)unionAttMap.get(colName)) + rs.getDouble(colName));
		            				   }
		            				   unionAttMap.put(colName, value);
		            			   }
		               		   }
		            	   }
		            	   else{	
		            		   String data = rs.getString(colName);
		            		   if(data != null && !data.trim().equals("") && !data.equals("null")){//NO I18N
		            			   // Numeric columns get at most two decimals via twoDecPer, so
		            			   // 0.126 becomes "0.13"; config values are kept as text.
		            			   if(DBUtil.isNumericColumn(columntype) && !isConf){
		            				   data = twoDecPer.format(Double.parseDouble(data)); 
		            			   }
		            			   else{	
			            			   if(!replaceableColumns.containsKey(colName.toLowerCase()) || (ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase()))==null) || ((ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase()))).get(data)==null)){
			            				   data=FormatUtil.getString(data);
			            			   }
			            			   data=StrUtil.findReplace(data,"<", "&lt;");
			                                   data=StrUtil.findReplace(data,">", "&gt;");
			            		   }
		            			   if(isConf){
		                                       String attId = rs.getString("ATTRIBUTEID");//NO I18N
		                                       attValues.put( ConfMonitorConfiguration.getInstance().getAttributeName(resourceType, attId).toUpperCase(), data);
		                                   }
		            			   else{
		            				   attValues.put(colName,data);	         
		            			   }
		            		   }
		            		   else{
		            			   // Empty or "null" values show as "-".
		            			   attValues.put(colName,"-");	         
		            		   }
		            	   }
		               }
		            }
	          rowidVsValues.put(rowid,attValues);
	             if(returnRowsInOrder != null){
	            	 returnRowsInOrder.put(rowid,attValues);
	             }
	             if(isunionAvailable){
            	   unionRowCountMap.put(rowid,unionCountMap);	
            	   unionRowMap.put(rowid,unionAttMap);
	             }
	       }
	        // When fewer rows came back in order than exist (moCount), the rest are appended: all
	        // of them without a LIMIT, or only enough to reach the LIMIT.
	        if(returnRowsInOrder != null && rowCount != -1){
	        	if(rowCount > returnRowsInOrder.size()){
	        		 if(!isLimitClauseUsedInQry){ //order By and Primary Ordering.
	        			 	returnRowsInOrder.putAll(rowidVsValues);
		        			returnRowsInOrder.remove("ORDERBY-VALUES");
		        	 }
	        		 else if(isLimitClauseUsedInQry){
	        			 int limitCount = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
		        			int rowsToUpdate = returnRowsInOrder.size() < limitCount ? limitCount-returnRowsInOrder.size() : 0;
		        			if(rowsToUpdate > 0){
		        				for(Object key : rowidVsValues.keySet()) {
		   	        			 	 if(!returnRowsInOrder.containsKey(key) && rowsToUpdate != 0) {
		   	        			 		returnRowsInOrder.put(key, rowidVsValues.get(key));
		   	        			 		rowsToUpdate--;
		   	        			 	 }
		   	        			}
		        			}
	        		 }
	        	}
	        } 
	        if(isunionAvailable && unionRowMap != null){
	        	for (Iterator it = unionRowMap.keySet().iterator(); it.hasNext();)
	            {
	        	String rowid = (String)it.next();
	        	unionAttMap =(HashMap)unionRowMap.get(rowid);
	        	unionCountMap = (HashMap)unionRowCountMap.get(rowid);
	        	Iterator colIterate = unionAttMap.keySet().iterator();
	        	HashMap attValues = (HashMap)rowidVsValues.get(rowid);
	        	while(colIterate.hasNext())
		            {
		          String colName = (String)colIterate.next();
		          // Average = summed value / summed count for this row, formatted with two
		          // decimals.
		          double totcount = Double.parseDouble((String)unionCountMap.get("COUNT("+colName+")"));//NO I18N
		          String value = twoDecPer.format(Double.parseDouble((String)unionAttMap.get(colName))/totcount);
		          attValues.put(colName , value);
		           }
		     rowidVsValues.put(rowid,attValues);
	         if(returnRowsInOrder != null){
	        	 returnRowsInOrder.put(rowid,attValues);
	         }
	         }
	        }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		// The ordered rows are stored under ORDERBY-VALUES in the same map.
		if(returnRowsInOrder != null && returnRowsInOrder.size( ) > 0){
    		rowidVsValues.put("ORDERBY-VALUES", returnRowsInOrder);
    	}
		if(isLimitClauseUsedInQry && resIds_Limit != null && resIds_Limit.length() > 0){
			tableDetails.put("ROWIDS", resIds_Limit);
		}
  	}

    /**
     * Finds a table's rows as children of resourceId in AM_PARENTCHILDMAPPER, with managed-object
     * type childType (MO) or <type>_<table>_ROW (RAW). Each row's map is seeded with its display
     * name and IsDisabled (DCSTARTED 5). Row ids are appended to rowIdsWithComma; for MO, each
     * row's latest collection time in the current scalar table goes to qryCondition. It also sets
     * IsRows, moCount and, when primary sorting is asked for, ORDERBYPRIMARY.
     */
    public static HashMap getAllChildIdsValues(String resourceId, String childType, HashMap tableDetails,StringBuffer qryCondition, StringBuffer rowIdsWithComma, HashMap rowidVsValues, String dataType, String resourceType, long rowSelected){
        ResultSet rs = null; PreparedStatement ps = null;
        boolean isRows = false;
        LinkedHashMap orderedValues = null;
        boolean limitApplied = false;
        try{
            String tableName;
            ArrayList tablesList = getInstance().getCurrentTable(resourceType,"");
            String primaryColId = (String)tableDetails.get("PRIMARYCOLUMN");
            String typeColumn = childType;String residColumn = "RESOURCEID";String colTimeCondition = ",max(COLLECTIONTIME) COLLECTIONTIME";
            if(dataType.equals("RAW"))
            {
                String resourceName = tableDetails.get("NAME") != null ? (String)tableDetails.get("NAME"): (String)tableDetails.get("TABLENAME");
                typeColumn = resourceType+"_"+childType+"_ROW";
                tablesList = getInstance().getCurrentTable(resourceType,resourceName);
                colTimeCondition = "";
            }
            tableName = (String)tablesList.get(0);
            String query ="select AM_ManagedObject.RESOURCEID,DCSTARTED"+colTimeCondition+",DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join "+tableName+" on " +
            "AM_ManagedObject.resourceid="+ tableName + "." + residColumn + " where parentid="+Integer.parseInt(resourceId)+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=? " +
            "group by childid,AM_ManagedObject.resourceid,dcstarted,DISPLAYNAME ";
            if("RAW".equals(dataType)){
            	// A selected row (rowSelected other than -1) reads that row's children instead of
            	// the resource's.
            	if(rowSelected != -1)
                    query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where parentid="+rowSelected+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=?";
            	
            	else
            		query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where parentid="+Integer.parseInt(resourceId)+" and AM_ManagedObject.resourceid=childid and AM_ManagedObject.TYPE=?";
            }
            if(!tableDetails.containsKey("showAllRows"))
        	{
        	if(tableDetails.containsKey("primarySorting") && tableDetails.get("primarySorting") != null){

                // Primary sorting orders by display name in the requested direction and keeps rows
                // in that order; LIMIT applies with it, or on its own when no ORDERBY is set,
                // since ORDERBY tables get their limit in the data query.
                String orderBy = " ORDER BY AM_ManagedObject.DISPLAYNAME " + (String)tableDetails.get("primarySorting");
        		query=query.concat(orderBy);
                orderedValues = new LinkedHashMap();
        		if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null){

                limitApplied = true;}

                }else if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY") == null){
                	limitApplied = true;
                }
        	
                if(limitApplied){
           
                int limit = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
            if(limit > 0){
                if(DBQueryUtil.getDBType().equals("mssql")){
                    // "mssql" puts TOP n after select; the other types append LIMIT n.
                    query=query.replace("select", "select TOP "+limit);
                }
                else{
                    query=query.concat(" LIMIT "+limit);
                }
            }
        	}
        	}            
            ps = AMConnectionPool.getPreparedStatement(query);ps.setString(1, typeColumn);
            rs = ps.executeQuery();int moCount = 0;
            while(rs.next())
            {
                String rowid = (String.valueOf(rs.getLong("RESOURCEID")));HashMap attValues = new HashMap();
                isRows = true;
                attValues.put(primaryColId,rs.getString("DISPLAYNAME"));
                attValues.put("IsDisabled",(rs.getInt("DCSTARTED") == 5));
                rowIdsWithComma.append(rowIdsWithComma.length() > 0 ? ("," + rowid) : rowid);
                if(dataType.equals("MO"))
                qryCondition.append(qryCondition.length() > 0 ? ("," + rs.getString("COLLECTIONTIME")) : rs.getString("COLLECTIONTIME"));
                rowidVsValues.put(rowid,attValues);
                if(orderedValues != null)
                orderedValues.put(rowid, attValues);

                moCount ++;
            }
            rowidVsValues.put("IsRows",isRows);
            rowidVsValues.put("moCount", moCount);
            if(orderedValues != null && orderedValues.size() > 0){
            	rowidVsValues.put("ORDERBYPRIMARY", orderedValues);	
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
        	 AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
     
        return rowidVsValues;
    }

    /**
     * Backtick for "mysql", double quote for the other database types; used to quote column names
     * in generated SQL.
     */
    public static String getSpecialCharToAppend(){
        String splChar = "\"";
        String dbType = DBQueryUtil.getDBType();
        if(dbType.equals("mysql")){
            splChar = "`";
        }
        return splChar;
    }



    /**
     * Builds a LINE graph of one attribute for the given row ids from the current table, with one
     * series per row keyed by RESOURCEID and named by DISPLAYNAME. Ids are trimmed, blanks skipped
     * and each parsed as a long, so a non-numeric id throws NumberFormatException.
     */
    public static HashMap getCompareRowsValues(String resIds,String attributeName, String resourceType, String tableName)
    {
        HashMap tableDetails = new HashMap();
        tableDetails.put("GRAPHTYPE","LINE");
        HashMap graphValues = new HashMap();
        ArrayList queryList = new ArrayList();
        String dbTableName = (String)getInstance().getCurrentTable(resourceType,tableName).get(0);
        StringBuilder resIdList = new StringBuilder();
        for(String resId : resIds.split(",")){
            String trimmedId = resId.trim();
            if(trimmedId.length() == 0){
                continue;
            }
            if(resIdList.length() > 0){
                resIdList.append(",");
            }
            resIdList.append(Long.parseLong(trimmedId));
        }
        String query = "select "+attributeName+",COLLECTIONTIME,DISPLAYNAME,AM_ManagedObject.RESOURCEID from "+ dbTableName +",AM_ManagedObject where "+dbTableName+".RESOURCEID in("+resIdList+") and AM_ManagedObject.RESOURCEID="+dbTableName+".RESOURCEID";
        queryList.add(query);
        getGraphValues(queryList,graphValues,resourceType,tableDetails,false);
        return graphValues;
    }
        /**
         * True when the Sunday and the Saturday of the week timeunit weeks from now fall in
         * different months, so a week running from the 28th to the 3rd is split; such a week's
         * data has one weekly table per month suffix.
         */
        public static boolean isSplitWeek(long timeunit){
        Calendar cal = Calendar.getInstance();
        // The product is computed in long because timeunit is long.
        cal.setTimeInMillis(System.currentTimeMillis() + (timeunit * 7 * 24 * 60 * 60 * 1000));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        int weekStartMonth = cal.get(Calendar.MONTH);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        int weekEndMonth = cal.get(Calendar.MONTH);
        return weekStartMonth != weekEndMonth;
    }

    /**
     * 0 when the resource is not found or the query fails.
     */
    public static long getCreationTime(String resourceId)
    {
        long creationTime = 0;
        ResultSet rs = null;
        try{
        	String query="select CREATIONTIME from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceId);
        	rs=AMConnectionPool.executeQueryStmt(query);
        	if(rs.next())
        	{
        		creationTime = rs.getLong("CREATIONTIME");
        	}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
        	AMConnectionPool.closeStatement(rs);
        }
        return creationTime;
    }
    
    /**
     * Accepts the range when the resource existed by its end and the range starts in the past,
     * then clamps timeProp's STARTTIME up to the creation time and ENDTIME down to now. Example:
     * created at 1000, range 500..5000, now 4000 gives true, with STARTTIME 1000 and ENDTIME 4000.
     */
    public static boolean isValidDateRange(long creationTime, Properties timeProp)
    {
    	boolean toreturn = false;
    	long endTime = (Long)timeProp.get("ENDTIME");
    	long startTime = (Long)timeProp.get("STARTTIME");
    	long currentTime = System.currentTimeMillis();

    	if((creationTime <= startTime || creationTime <= endTime) && startTime < currentTime)
    	{
    		toreturn =  true;
    	}
		
		if(toreturn && creationTime > startTime)
		{
			timeProp.put("STARTTIME", new Long (creationTime));
		}
		if(toreturn && endTime > currentTime)
		{
			timeProp.put("ENDTIME", new Long(currentTime));

		}
		return toreturn;
    }
    /**
     * Names of types with AMCREATED YES other than QueryMonitor; an empty list when the query
     * fails.
     */
    public List<String> getConfSupportedMonTypes()
    {
    	ArrayList confSupportedMonTypes=null;
    	ResultSet rs=null;
    	try
    	{
    		confSupportedMonTypes=new ArrayList<String>();
    		String query="select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES' AND TYPENAME <> 'QueryMonitor'";
    		rs=AMConnectionPool.executeQueryStmt(query);
    		while(rs.next())
    		{
    			String type=rs.getString(1);
    			confSupportedMonTypes.add(type);
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		AMConnectionPool.closeStatement(rs);
    	}
    	return confSupportedMonTypes;
    }
    
    /**
     * Builds "column in (...)": ["1","2"] gives column in (1,2), and with isVarcharColumn each
     * value is single-quoted.
     */
    public static String getCondition(String column,ArrayList<String> v,boolean isVarcharColumn){
    	StringBuffer sb = new StringBuffer(column+" in (");
    	if(v.size()>0){
    		if(!isVarcharColumn){
    			for(int i=0;i<v.size();i++){
    				if(i+1 == v.size())
    					sb.append(v.get(i)+")");
    			    else 	
    			    	sb.append(v.get(i)+",");
    			}
    		}else{
    			for(int i=0;i<v.size();i++){
    				sb.append("'"+v.get(i)+"',");
    			}
    			sb.replace(sb.length()-1, sb.length(), ")");
    		}
    	}else{
    		sb.append("'-10')");
    	}		
    	return sb.toString(); 
    }
    
    /**
     * Next Saturday at 02:00:03, never today: on a Saturday daysTillNextSat is 0 and becomes 7. On
     * a Wednesday (4) it adds 3 days. Milliseconds stay those of now.
     */
    public static Date getNextCleanUpTime()
    {
    	Calendar cal = Calendar.getInstance();
    	int dow = cal.get(Calendar.DAY_OF_WEEK);
        int daysTillNextSat = Calendar.SATURDAY - dow;
        if (daysTillNextSat <= 0) {
            daysTillNextSat += 7;
        }
        cal.add(Calendar.DAY_OF_WEEK, daysTillNextSat);
        cal.set(Calendar.HOUR_OF_DAY, 2);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 03);
        return cal.getTime();
    }
    
    public StringBuffer replaceTableName(String query, String tableNameInDB)
    {
    	StringBuffer queryBuf = new StringBuffer(query);
    	// Replaces only the first $table, which the create templates hold once; the query must
    	// contain $table, since indexOf -1 makes replace throw.
    	return queryBuf.replace(queryBuf.indexOf("$table"),queryBuf.indexOf("$table")+"$table".length() , tableNameInDB);
    }
    
    /**
     * Renders an HTML week picker. There is one div per year, and only the first year's div is
     * shown. A header carries previous and next year links, active only when that year exists.
     * Each month gets a row with one cell per week, whose tooltip is its date range and whose
     * click calls setWeekDetails with the "month,year" key and week index. Years and months come
     * from getMonthVsWeekCount, newest first.
     */
    public static String getWeekContent(){
    	StringBuffer out = new StringBuffer();
    	LinkedHashMap YearVsmonthsVsWeek = new LinkedHashMap();
    	ConfMonitorUtil.getMonthVsWeekCount(YearVsmonthsVsWeek);	
    	Iterator years = YearVsmonthsVsWeek.keySet().iterator();
    	String year;
    	String table = "<table style=\"z-index: 100;\" class=\"ui-widget-content ui-corner-all showShadow\" width=\"100%\" >";
    	String oddRow = "<tr>";
    	String tdWeekClass = "";
    	String tdMonthClass = "<td><span class=\"monthFont\">";
    	String tdclose = "</span></td>";
    	String closetr = "</tr>";
    	String trWeekHeading = "<tr><td width=\"100%\" colspan=\"7\"><table width=\"100%\" class=\"weekMainHeader  ui-corner-all\"><tr>";
    	String showBlock = "style=\"display:block\"";
    	while(years.hasNext()){
    		year = (String)years.next();
    		int yearInInt = Integer.parseInt(year);
    		out.append("<div id=\"Div_"+year+"\" "+showBlock+">"+table);
    		showBlock = "style=\"display:none\"";
			LinkedHashMap monthsVsWeek  = (LinkedHashMap) YearVsmonthsVsWeek.get(year);
			Iterator months = monthsVsWeek.keySet().iterator();		
			out.append(trWeekHeading);
			if(YearVsmonthsVsWeek.containsKey((yearInInt-1)+""))
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.prevYear")+"\" onclick=\"javascript:changeYear('Div_"+(yearInInt-1)+"');\" class=\"smoothness ui-icon ui-icon-circle-triangle-w\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
			else 
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.prevYear")+"\" class=\"smoothness ui-icon ui-icon-circle-triangle-w  ui-state-disabled \"><span class=\"smoothness ui-icon ui-icon-circle-triangle-w \">Prev</span></a></td>");
			out.append("<td><span class=\"weekHeader\">"+FormatUtil.getString("am.webclient.period.selectweek")+","+year+tdclose);
			if(YearVsmonthsVsWeek.containsKey((yearInInt+1)+""))
			out.append("<td><a title=\""+FormatUtil.getString("am.webclient.conf.nextYear")+"\" onclick=\"javascript:changeYear('Div_"+(yearInInt+1)+"');\" class=\"smoothness ui-icon ui-icon-circle-triangle-e\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
			else
			out.append("<td><a  title=\""+FormatUtil.getString("am.webclient.conf.nextYear")+"\" class=\"smoothness ui-icon ui-icon-circle-triangle-e  ui-state-disabled\"><span class=\"smoothness ui-icon ui-icon-circle-triangle-e \">Next</span></a></td>");
			out.append(closetr+"</table></td></tr>");
    		while(months.hasNext()){
    			String key = (String)months.next();
    			LinkedHashMap weekDetails = (LinkedHashMap)monthsVsWeek.get(key);
    			String st[] = key.split(",");
    			// Month keys are "month,year" with a zero-based month, which indexes the short
    			// month names of the default locale.
    			String disPlayText = new DateFormatSymbols().getShortMonths()[Integer.parseInt(st[0])];
    			out.append(oddRow);
    			out.append(tdMonthClass+disPlayText+tdclose);
    			Iterator weeks  = weekDetails.keySet().iterator();
    			while(weeks.hasNext()){
    				String weekIndex = (String)weeks.next();
    				String tooltip = (String)weekDetails.get(weekIndex);
    				out.append("<td class=\"buttonDefault\" onmouseover=\"this.className='buttonHover'\" onmouseout=\"this.className='buttonDefault'\" title=\""+tooltip+"\" onClick=\"javascript:setWeekDetails('"+key+"','"+weekIndex+"')\">");
    				out.append("<span class=\"weekFont\">"+weekIndex+tdclose);
    			}
    			out.append(closetr);
    		}
    		out.append("</table></div>");
    	}
    	return out.toString();
	
    }
    
    /**
     * Walks back from today over the cleanup interval in days, month by month, filling year to
     * ("month,year" to week map). Example: interval 45 on the 10th, after a 30-day month: 10 days
     * here, all 30 of last month, then in a 31-day month before it the weeks from the 26th on.
     */
    public static void  getMonthVsWeekCount(LinkedHashMap monthVsWeeks){
        Calendar calender = Calendar.getInstance();
        int cleanUpInterval = (int)ConfMonitorConstants.getCleanupInteral();
        int totNumberOfDaysInMon = calender.get(Calendar.DATE);
        int numberofdaysleft=0;
    	LinkedHashMap monthDetails = null;
        while(cleanUpInterval>0){
            String month = calender.get(Calendar.MONTH)+"";
            int date = calender.get(Calendar.DATE);
            int year = calender.get(Calendar.YEAR);
    		if(!monthVsWeeks.containsKey(year+"")){ 
    			monthDetails = new LinkedHashMap();
    			monthVsWeeks.put(year+"",monthDetails);
    		}
    		LinkedHashMap weekDetails = new LinkedHashMap();
            if(cleanUpInterval >  totNumberOfDaysInMon){
                numberofdaysleft = cleanUpInterval-totNumberOfDaysInMon;
                weekDetails =  getNumberOfWeeks(calender, totNumberOfDaysInMon, false);
    			monthDetails.put(month+","+year,weekDetails);
                cleanUpInterval = numberofdaysleft;
                calender.add(Calendar.DAY_OF_MONTH,-totNumberOfDaysInMon );
                totNumberOfDaysInMon = calender.getActualMaximum(Calendar.DATE);
                continue;
            }else{
                if (Calendar.getInstance().get(Calendar.YEAR) ==  year && Calendar.getInstance().get(Calendar.MONTH) == calender.get(Calendar.MONTH))
                		weekDetails = getNumberOfWeeks(calender, date, false);
                else if(numberofdaysleft > 0)
                    	weekDetails = getNumberOfWeeks(calender, totNumberOfDaysInMon - cleanUpInterval,true);
                monthDetails.put(month+","+year,weekDetails);
                break;
            }
            
        }
    }
    
    /**
     * Returns week index to "MM/dd/yyyy To MM/dd/yyyy" for weeks of cal's month: weeks 1 up to the
     * week holding day totDaysInMon, or, for the oldest month, from the week holding that day to
     * the month's last week.
     */
    public static LinkedHashMap getNumberOfWeeks(Calendar cal,int totDaysInMon,boolean isLastMonthinSeries){
        Calendar lastDayInMonth = Calendar.getInstance();
        int weekNumber = 5;
        lastDayInMonth.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        lastDayInMonth.set(Calendar.MONTH,cal.get(Calendar.MONTH ));
        lastDayInMonth.set(Calendar.DATE,totDaysInMon);
        int count = 1;
        int i=0;
        int startDate = 1;
        int DAY_IN_MILLIS = 86400000;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        if(isLastMonthinSeries){
            count = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            lastDayInMonth.set(Calendar.DATE,lastDayInMonth.getActualMaximum(Calendar.DATE));
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
            startDate = totDaysInMon;
        }
        else{
            weekNumber = lastDayInMonth.get(Calendar.WEEK_OF_MONTH);
        }
        Calendar startingDayInWeek = Calendar.getInstance();
        startingDayInWeek.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        startingDayInWeek.set(Calendar.MONTH,cal.get(Calendar.MONTH) );
        startingDayInWeek.set(Calendar.DATE,startDate);
        startingDayInWeek.set(Calendar.HOUR_OF_DAY,0);
        startingDayInWeek.set(Calendar.MINUTE,0);
        String tooltip = "";
        LinkedHashMap dateToolTip = new LinkedHashMap();
        for( i=count;i<=weekNumber;i++){
            int dayOfWeek = startingDayInWeek.get(Calendar.DAY_OF_WEEK);
            tooltip = sdf.format(startingDayInWeek.getTime());
            // Jumps to the next Sunday: from a Wednesday (4) it moves 4 days, from a Sunday 7.
            startingDayInWeek.setTimeInMillis(startingDayInWeek.getTimeInMillis() + ((8-dayOfWeek)* DAY_IN_MILLIS));
            if(startingDayInWeek.before(lastDayInMonth)){
                Calendar tempCal = Calendar.getInstance();
                // The week ends the day before the next Sunday; a week of one day shows a single
                // date.
                tempCal.setTimeInMillis(startingDayInWeek.getTimeInMillis()  - (DAY_IN_MILLIS));
                if(!tooltip.equals(sdf.format(tempCal.getTime())))
                tooltip = tooltip+" To "+sdf.format(tempCal.getTime());
            }
            else{
                if(lastDayInMonth.get(Calendar.DAY_OF_WEEK)!=1)//Skip the range end when the last day of the month is a Sunday
                tooltip = tooltip +" To "+sdf.format(lastDayInMonth.getTime());
            }
            dateToolTip.put((i)+"", tooltip);
        }
        return dateToolTip;
    }
    
    
    /**
     * Maps a raw value through the attribute's replacement table: the entry's Value becomes an img
     * tag for Type Image or a localized string otherwise, and its ToolTip, or the raw value,
     * becomes the tooltip. Non-image values longer than the trim size are cut, and the full text
     * goes to the tooltip. Trim size 5 turns "abcdefgh" into "abcde...", with tooltip "abcdefgh"
     * plus the old tooltip. A non-blank tooltip is stored in toolTipMap.
     */
    public static String getActualValue(String attId,String value,HashMap toolTipMap)
    {
        Properties replaceProps = ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(attId);
        String toolTip = FormatUtil.getString((String)toolTipMap.get(attId));
        String actualValue = value;
        String type = "Text";
        
        if(replaceProps != null && value != null){
            HashMap replaceDetails = replaceProps.get(value)!= null ? (HashMap)replaceProps.get(value) : null;
            if(replaceDetails != null)
            {
                actualValue = (String)replaceDetails.get("Value");
                type =(String)replaceDetails.get("Type");
                if(type.equals("Image"))
                {
                    actualValue ="<img src='"+ actualValue +"' hspace='4' border='0' align='absmiddle'>";
                }else{
                	actualValue = FormatUtil.getString(actualValue); 
                }
                toolTip = (replaceDetails.containsKey("ToolTip")) ? (String)replaceDetails.get("ToolTip") : value;
                
            }
        }
        String trimSize = ConfMonitorConfiguration.getInstance().getAttIdVsTrimSize(attId);
        if( trimSize != null && !type.equals("Image")&& actualValue != null && actualValue.length() > Integer.parseInt(trimSize))// No I18N
        {
        	toolTip = actualValue+" "+toolTip;//No I18N
            actualValue = actualValue.substring(0,Integer.parseInt(trimSize)) + "...";
        }
        if(toolTip != null && !toolTip.trim().equals("")){
            toolTipMap.put(attId, toolTip);//No I18N
        }
        return actualValue;
    }
    
    /**
     * Fills the tooltip, the display name wrapped in a hover span, and the link, all keyed by
     * attribute id. Numeric and string lists (type 1, 0) hold names resolved to ids through the
     * name-to-id cache, with responsetime looked up as ResponseTime. Config lists (type 2) already
     * hold ids. Names that do not resolve are skipped.
     */
    public static void setDisplayNameOfAttributes(ArrayList attList,HashMap toretrun,int type,String resourceType){
        if(attList != null)
        {
            Iterator it = attList.iterator();
            HashMap toolTipMap = (HashMap)toretrun.get("TOOLTIP");
            HashMap disNameMap = (HashMap)toretrun.get("ATT-DIS-NAME");
            HashMap aLinkValues = (HashMap)toretrun.get("A-LINK");//No I18N
            while(it.hasNext()){
                String attName = (String)it.next();
                String attId = attName;
                if(type != 2)
                {
                    if(attName.equals("responsetime")){
                        attName = "ResponseTime";
                    }
                    HashMap nameidMap =  ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                    if(nameidMap != null && !nameidMap.isEmpty()){
                        attId = (String)nameidMap.get(resourceType+"_"+attName);
                    }else{
                        ArrayList monitor= new ArrayList();
                        monitor.add(resourceType);
                        ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
                        nameidMap =  ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
                        attId = (String)nameidMap.get(resourceType+"_"+attName);
                    }
                }
                if(attId == null){
                    continue;
                }
                String disName = FormatUtil.getString(DBUtil.getAttributeDetails(Integer.parseInt(attId))[1]);
                String toolTip = ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) != null ? ConfMonitorConfiguration.getInstance().getAttIdVsToolTipValues(attId) : "";
                if("".equals(toolTip)){
                    toolTip = disName;
                }else{
                	toolTip = FormatUtil.getString(toolTip);
                }
                // A tooltip that differs from the display name is shown as "Name : tooltip".
                if(!(disName.equalsIgnoreCase(toolTip)) && !"".equals(toolTip.trim())){
                    toolTip = disName+" : "+toolTip;//No I18n
                }
                toolTipMap.put(attId, toolTip);//No I18N
                String styleClass = " style=\"cursor:default\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,\'"+ toolTip +"\',false,true,'#000000',200,'lightyellow')\" onmouseout=\"hideddrivetip();\"";
                
               setAttributeLinks(attId,toretrun);
                disNameMap.put(attId, "<span "+styleClass+">" +disName+ "</span>");
            }
        }
    }

/**
 * Utility methods for conf monitors: building attribute links, resolving host
 * names and columns, printing configuration properties, checking edit
 * permissions, and working with report and query settings.
 */
	
	public static void setAttributeLinks(String attId, HashMap toreturn) {
		// Builds the anchor opening tag stored in A-LINK for an attribute. Types "5" and "6" open
		// the configuration data window with period=-7; types "0" and "8" open an HTML history
		// report using RESID, RESNAME, STARTTIME and ENDTIME from toreturn. Other types get an
		// empty onClick.
		String link = "";
		HashMap toolTipValues = (HashMap) toreturn.get("TOOLTIP");
		HashMap aLinkValues = (HashMap) toreturn.get("A-LINK");

		String attType = DBUtil.getAttributeDetails(Integer.parseInt(attId))[0];

		if (attType.equals("5") || attType.equals("6")) {
			link = "fnOpenNewWindow('../showConfigurationData.do?method=getConfigurationData&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&attributeid="
					+ attId
					+ "&period=-7',740,550)";
		} else if (attType.equals("0") || attType.equals("8")) {
			String reportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&period=20&childid=null&resourcename="
					+ (String) toreturn.get("RESNAME")
					+ "&attributeid="
					+ attId
					+ "&todaytime="
					+ System.currentTimeMillis()
					+ "&confStartTime="
					+ (Long) toreturn.get("STARTTIME")
					+ "&confEndTime="
					+ (Long) toreturn.get("ENDTIME");
			if(!(Boolean) toreturn.get("IsEEAdmin")){
				reportURL = "../showHistoryData.do?method=getData&reporttype=html&businessPeriod=oni&resourceid="
					+ (String) toreturn.get("RESID")
					+ "&period=20&childid=null&resourcename="
					+ (String) toreturn.get("RESNAME")
					+ "&attributeid="
					+ attId
					+ "&todaytime="
					+ System.currentTimeMillis()
					+ "&confStartTime="
					+ (Long) toreturn.get("STARTTIME")
					+ "&confEndTime="
					+ (Long) toreturn.get("ENDTIME");
			}
			link = "fnOpenNewWindowWithHeightWidth('" + reportURL
					+ "',900,550)";

			if (toolTipValues.get(attId) != null) {
				aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick="
						+ link
						+ "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'"
						+ FormatUtil.getString((String) toolTipValues.get(attId))
						+ "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
			} else {
				aLinkValues
						.put(
								attId,
								"<a href=\"javascript:void();\" onClick="
										+ link
										+ "  style=\"cursor:pointer\" class=\"tooltip\">");
			}
		}

		// This put runs for every type and overwrites the tag written above, adding the hover
		// tooltip when TOOLTIP has one.
		if (toolTipValues.get(attId) != null) {
			aLinkValues.put(attId, "<a href=\"javascript:void();\" onClick="
					+ link
					+ "  style=\"cursor:pointer\" class=\"tooltip\" onMouseOver=\"ddrivetip(this,event,'"
					+ FormatUtil.getString((String) toolTipValues.get(attId))
					+ "',false,true,'#000000',150,'lightyellow')\" onmouseout=\"hideddrivetip()\">");
		} else {
			aLinkValues.put(attId,
					"<a href=\"javascript:void();\" onClick=" + link
							+ "  style=\"cursor:pointer\" class=\"tooltip\">");
		}

	}

	public void updatePrepStmtCache(String tablePrefix) {

		// Closes the prepared statement cached for the table prefix and sets its id to -1, so that
		// statement is not reused for the prefix.
		int psid = ConfMonitorConfiguration.getInstance().getPsid(tablePrefix);

		if (psid != -1) {
			try {
				PreparedStatement oldPS = AMConnectionPool
						.fetchPreparedStatement(psid).getPreparedStatement();
				oldPS.close();
				ConfMonitorConfiguration.getInstance().updatePsid(tablePrefix,
						-1);
			} catch (SQLException ex) {
				AMLog
						.debug("Problem with closing Prepared Statement : Conf Tables Archival");
			}
		}
	}

	/*
	 * This method takes care of multiple instance monitors as well as single
	 * instance monitors. It first tries to get the host details from the child
	 * monitor. If host details are not found, it tries to find the host
	 * details from its parent monitor.
	 */

	public static String getHostName(String resourceType, String resourceId) {
		return getHostName(resourceType, resourceId, true);
	}

	/**
	 * The host column comes from the type's host details, and its value is read from AM_ARGS_<type
	 * id>. Failing that, the parent type is looked up in AM_MONITOR_TYPES, the parent resource
	 * found through AM_PARENTCHILDMAPPER and its host column read. Returns "" without a parent
	 * type and null when the parent has no host column. With fetchIp, localhost or a loopback id
	 * becomes the local IP, a cached name for the id wins, else the name is resolved by DNS.
	 */
	public static String getHostName(String resourceType, String resourceId,
			boolean fetchIp) {
		String typeId = Constants.getTypeId(resourceType);
		String hostName = "";
		String column = getHostColumnIsAvailable(resourceType);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			resourceId = AMSecurityUtil.parseLongtoStr(resourceId, false);
			if (column != null && !"".equals(column.trim())) {
				hostName = DBUtil.getSingleDataFromDB("select " + column
						+ " as host from AM_ARGS_" + typeId
						+ " where RESOURCEID=" + resourceId);
			}
			if (hostName == null || hostName.equals("")) {
				String parentType_query = "select PARENTTYPE from AM_MONITOR_TYPES where TYPENAME like ?";
				ps = AMConnectionPool.getPreparedStatement(parentType_query);
				ps.setString(1, resourceType);
				rs = AMConnectionPool.executeQuery(ps);
				String parentType = null;
				if (rs.next()) {
					parentType = rs.getString(1);
				}

				if (parentType == null || "".equals(parentType)) {
					return hostName;
				}

				column = getHostColumnIsAvailable(parentType);
				if (column == null) {
					return null;
				}
				String parentResourceId_query = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo where amo.RESOURCEID=apc.PARENTID and CHILDID="
						+ resourceId + " and TYPE=?";
				// ps and rs are reused, so each step closes the previous pair before preparing the
				// next query.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				ps = AMConnectionPool.getPreparedStatement(parentResourceId_query);
				ps.setString(1, parentType);
				rs = AMConnectionPool.executeQuery(ps);

				Long parentResourceId = null;
				if (rs.next()) {
					parentResourceId = rs.getLong(1);
				}

				String parentTypeId_query = "select TYPEID from AM_MONITOR_TYPES where TYPENAME like ?";
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				ps = AMConnectionPool.getPreparedStatement(parentTypeId_query);
				ps.setString(1, parentType);
				rs = AMConnectionPool.executeQuery(ps);
				
				int parentTypeId = 0;
				if (rs.next()) {
					parentTypeId = rs.getInt(1);
				}
				
				hostName = DBUtil.getSingleDataFromDB("select " + column
						+ " as host from AM_ARGS_" + parentTypeId
						+ " where RESOURCEID=" + parentResourceId);

			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		try {
			if (hostName != null && !hostName.equals("")) {

				if (hostName.equals("localhost")
						|| (fetchIp && AppManagerInetAddress.getInstance()
								.isLoopbackAddressforId(
										Long.parseLong(resourceId)))) {
					hostName = AppManagerInetAddress.getInstance()
							.getLocalIpAddress();

				} else if (fetchIp) {
					if (AppManagerInetAddress.getInstance().getHostNameforId(
							Long.parseLong(resourceId)) != null) {
						hostName = AppManagerInetAddress.getInstance()
								.getHostNameforId(Long.parseLong(resourceId));
					} else {
						hostName = InetAddress.getByName(hostName)
								.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hostName;
	}

	/**
	 * The host column name when the host details say Value YES, escaped by DBQueryUtil for use in
	 * SQL; null for NO, for missing details and on error.
	 */
	public static String getHostColumnIsAvailable(String resourceType) {
		String column = null;
		try {
			Properties hostAvailability = ConfMonitorConfiguration
					.getInstance().getHostDetails(resourceType);
			if (hostAvailability != null) {
				if (hostAvailability.getProperty("Value").equals("YES")) {
					column = hostAvailability.getProperty("Name");
					column = DBQueryUtil.escapeDBColumn(column);
				} else if (hostAvailability.getProperty("Value").equals("NO")) {
					column = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return column;
	}

	/**
	 * Defaults to true; false only when the host details set ShowHostDetails to NO.
	 */
	public static boolean showHostDetails(String resourceType) {
		boolean showHostDetails = true;
		try {
			Properties hostAvailability = ConfMonitorConfiguration.getInstance().getHostDetails(resourceType);
			if (hostAvailability != null && hostAvailability.containsKey("ShowHostDetails") && hostAvailability.getProperty("ShowHostDetails").equals("NO")) {
				showHostDetails = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showHostDetails;
	}

	/**
	 * Rebuilds the URL fragment #tabId-..&periodicity-..&granularity-.. from the request, each
	 * value URL-encoded, so a missing one becomes "null". TimeUnit 15 adds the custom date and 16
	 * the month and week units; the result is "" without tabId.
	 */
	public static String getHashValueOfURL(HttpServletRequest request){
		String appendHash="";
		if(request.getParameter("tabId")!=null){
			appendHash="#tabId-"+encodeHashValue(request.getParameter("tabId"))+"&periodicity-"+encodeHashValue(request.getParameter("TimeUnit"))+"&granularity-"+encodeHashValue(request.getParameter("granularity"));
			if("15".equals(request.getParameter("TimeUnit"))){
				appendHash+="&TimeValue-"+encodeHashValue(request.getParameter("customDate"));
			}else if("16".equals(request.getParameter("TimeUnit"))){
				appendHash+="&month-"+encodeHashValue(request.getParameter("monthUnit"))+"&week-"+encodeHashValue(request.getParameter("weekUnit"));
			}
		}
		return appendHash;
	}

	private static String encodeHashValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	
	
	 public static String getHashValueOfURL() {
	        // Without a request there is no fragment.
	        return "";
	    }


	public static void printConfprops(Properties props) {
		printConfprops(props,null);
	}

	/**
	 * Logs each property at debug level, recursing into Map values. With a non-empty pwdArgs, keys
	 * listed in it and any key named password (any case) are skipped; with none, only the password
	 * key is skipped.
	 */
	public static void printConfprops(Properties props , ArrayList pwdArgs) {
		try {
			Enumeration keys = props.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Object value = props.get(key);
				if (value instanceof Map) {
					Properties localProps = new Properties();
					Map map = (Map) value;
					localProps.putAll(map);
					printConfprops(localProps,pwdArgs);
				} else {
					if (pwdArgs != null && !pwdArgs.isEmpty() && !pwdArgs.contains(key) && !key.toLowerCase().equals("password")) {
						AMLog.debug("ConfMonitorUtil -> printConfprops "+key + " : "	+ props.get(key));
					} else {
						if(pwdArgs != null && !pwdArgs.isEmpty() || key.toLowerCase().equals("password"))
							continue;
						AMLog.debug("ConfMonitorUtil -> printConfprops "+key + " : "	+ props.get(key));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the type id and name for the resource and decides with the three-argument form; an
	 * unknown resource uses id "-1" and an empty type.
	 */
	public boolean showEditLink(String resourceid) {
		String baseid = "-1";
		String resourceType = "";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select TYPEID,TYPENAME  from AM_MONITOR_TYPES where TYPENAME=(select TYPE from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceid) +")");
			if (rs.next()) {
				baseid = rs.getString("TYPEID");
				resourceType = rs.getString("TYPENAME");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return showEditLink(resourceid, baseid, resourceType);
	}

	/**
	 * Editing is off for dependent monitor types and for the two types named here. When the type's
	 * args table has an allowEdit column, its value "true" decides instead, for dependent types
	 * too.
	 */
	public boolean showEditLink(String resourceid , String baseid , String resourceType) {
		boolean isDependent = ConfMonitorConfiguration.getInstance().isDependentMonitor(resourceType);
		if ("RHEV Host".equals(resourceType) || "OracleVM Server".equals(resourceType)) {
			isDependent = true;
		}
		boolean allowEdit = !isDependent ;
		ResultSet rs = null;
		try {
			boolean isallowEditColAvailable = ConfMonitorConfiguration.getInstance().getAllowEditLinkVsMonTypes(resourceType);
			if(isallowEditColAvailable){
				rs = AMConnectionPool.executeQueryStmt("select "+DBQueryUtil.getSpecialCharToAppend()+"allowEdit"+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+Long.parseLong(baseid)+" where RESOURCEID="+Long.parseLong(resourceid));
				if (rs.next()) {
					allowEdit = (rs.getString("allowEdit") != null && rs.getString("allowEdit").equals("true")) ? true : false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return allowEdit;
	}

	/**
	 * Copies an XML attribute into map under key when non-blank; DOM getAttribute returns "" for a
	 * missing attribute, so absent attributes are skipped.
	 */
	public void addIfAvailable(HashMap map, String key, Element elm,
			String attr) {
		try {
			if (elm.getAttribute(attr) != null
					&& !elm.getAttribute(attr).trim().equals(""))
				map.put(key, (String) elm.getAttribute(attr));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This api is used to get the interval for bulk collection (in milli
	 * seconds). It is 1000 milliseconds by default and is scaled for the
	 * HOUR and MIN rate units.
	 */
	public int getRateUnitInterval(String rateUnit) {
		// HOUR gives 3600000, MIN 60000 and anything else 1000; a null rateUnit throws inside the
		// try and 1000 is returned.
		int interval = 1000;
		try {

			if (rateUnit.equals("HOUR")) {
				interval = interval * 3600;
			} else if (rateUnit.equals("MIN")) {
				interval = interval * 60;
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return interval;
	}

	/**
	 * This method returns all monitor types which don't have any archived
	 * polling attribute.
	 * 
	 * @return list of monitor-type names.
	 */
	public static ArrayList<String> getMonitorTypesWithoutAttributes() {
		ResultSet rs = null;
		ArrayList<String> monitorTypes = new ArrayList<String>();
		try {
			// Excludes types having archived attributes on their own (non-_ROW) resource type,
			// QueryMonitor, and types without AMCREATED YES.
			String query = "select typename from AM_MONITOR_TYPES where typename not in (select distinct(resourcetype) from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid and resourcetype not like '%_ROW') and  typename !='QueryMonitor' and AMCREATED='YES'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String monitorType = rs.getString("typename");
				monitorTypes.add(monitorType);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return monitorTypes;
	}


	public String getConfRawdataTablesQuery() throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		return getConfRawdataTablesQuery("");
	}
	
	/**
	 * Returns a dialect-specific information_schema query listing tables of the database whose
	 * upper-cased name contains an archive prefix from AM_ATTRIBUTES_ARCHIVAL, with that prefix's
	 * periodicity. minmaxavgdata tables and one named table are excluded. The database name is the
	 * argument or, when blank, the result of AMAutomaticPortChanger.getDatabaseName called by
	 * reflection. Other database types get null.
	 */
	public String getConfRawdataTablesQuery(String databaseName) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		
		String dbName = "";
		if (null != databaseName && !databaseName.trim().equals("")){
			dbName = databaseName;
		}else{
			dbName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[] {});
		}
		
		String query = null;
		if (DBQueryUtil.isPgsql()) {
			query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='"+dbName.toLowerCase()+"')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";
		} else if (DBQueryUtil.isMssql()) {
			query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='"+dbName.toLowerCase()+"' )  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like '%'+AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";
		} else if (DBQueryUtil.isMysql()) {
			query = "SELECT TABLE_NAME,PERIODICITY FROM (SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='"+dbName.toLowerCase()+"' ) as SCHEMATABLES inner join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME) LIKE CONCAT('%',AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping') group by SCHEMATABLES.TABLE_NAME";
		}
		return query;
	}

	/**
	 * This method returns the raw-data tables of conf monitors that hold
	 * scalar attributes.
	 * 
	 * @return map of table name to periodicity
	 */
	public HashMap<String, Integer> getConfRawdataTablesWithScalarAtts() throws SQLException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		ResultSet rs1 = null;
		String query = getConfRawdataTablesQuery();

		AMLog.debug("ConfMonitorUtil:getConfRawdataTablesWithScalarAtts:" + query);
		/* Store in Hash Map to avoid duplication */
		HashMap<String, Integer> tables = new HashMap<String, Integer>();
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			String tName = null;
			while (rs1.next()) {
				tName = rs1.getString(1);
				int periodicity = rs1.getInt(2);
				// A table that matches several prefixes keeps the periodicity of the last row read
				// for it.
				tables.put(tName, periodicity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		return tables;
	}

	/**
	 * This method is used to get the query to return raw-data tables of
	 * confMonitors which don't contain scalar attributes.
	 * 
	 * @param monitorTypes monitor types to look up; when empty, the types without attributes are used
	 * @return query with one LIKE placeholder per monitor type
	 */
	public String getConfRawDataTablesSansScalarAttsQuery(
			ArrayList<String> monitorTypes) throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
		String dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[] {});
		StringBuilder queryBuilder = new StringBuilder();
		StringBuilder whereCondn = new StringBuilder(" (");
		if (monitorTypes.isEmpty()) {
			monitorTypes = getMonitorTypesWithoutAttributes();
		}

		for (String monType : monitorTypes) {
			String type = monType.replaceAll("[\\/\\s\\-!@#$%^&*()]", "")
					.toLowerCase();
			addtoTypemapping(type, monType);
			whereCondn.append("TABLE_NAME like  ");
			whereCondn.append("?").append(" OR ");
		}
		// Cuts the final "OR " (three characters), leaving "? " before the closing parenthesis.
		whereCondn.delete(whereCondn.length() - 3, whereCondn.length());
		whereCondn.append(") ");

		queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
		queryBuilder.append(whereCondn);
		if (DBQueryUtil.isPgsql()) {
			queryBuilder.append("and TABLE_SCHEMA='public' ");
		}
		queryBuilder.append(" and lower");
		queryBuilder.append(DBQueryUtil.isMysql() ? "(TABLE_SCHEMA)=" : "(TABLE_CATALOG)=");
		queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");
		return queryBuilder.toString();
	}
    public void addtoTypemapping(String type , String monType){
    	mType.put(type, monType);
    }





	/**
	 * How to Add the Key to Map  
	 * 	checkAndAddListInMap(map , key , value)
	 *  map =   {
	 *  			Key1 = ["Value1"] ,
	 *  		 }
	 *  when we call checkAndAddListInMap(map , key2 , V1)
	 *  map = {
	 *  			Key1 = ["Value1"],
	 *              Key2 = ["V1"]
	 *            }
	 *            
	 *  Again we call checkAndAddListInMap(map , key1 , Value2) map ,
	 *  map = {
	 *  			Key1 = ["Value1","Value2"],
	 *              Key2 = ["V1"]
	 *            }
	 *            
	 * @param map
	 * @param key
	 * @param value
	 */
	public static void checkAndAddListInMap(HashMap map, String key, String value) {
		ArrayList list = null ;
		if(map.containsKey(key)) {
			list = ((ArrayList) map.get(key));
		} else {
			list   = new ArrayList();
			map.put(key, list);
		}
		// A value already in the key's list is not added again.
		if(!list.contains(value)) {
			list.add(value);
		}
	}
	
	/**
	 * This api is used to disable the reports of attributes which are marked as not reportable for the monitor type.
   	 * @param monitorType 
	 */
	public void hideReports(String monitorType)
	{
		hideReports(monitorType,false, false);
	}
	/**
	 * Batches updates to AM_ATTRIBUTES_EXT for each attribute in the type's report details: NO
	 * sets REPORTS_ENABLED to 2, plus ISARCHIVEING to 0 when disableReports is set; YES on upgrade
	 * copies ISARCHIVEING into REPORTS_ENABLED. The batch runs on one statement from a pool
	 * connection, and errors are printed.
	 */
	public void hideReports(String monitorType,boolean isUpgrade,boolean disableReports) {
		try {
			HashMap reportDetails = ConfMonitorConfiguration.getInstance().getReportDetails(monitorType);
			Statement toinsert = null;
			try {
				toinsert = AMConnectionPool.getInstance().getConnection()
						.createStatement();
				if (reportDetails != null && reportDetails.size() > 0) {
					Set dataset = reportDetails.keySet();
					Iterator it = dataset.iterator();
					while (it.hasNext()) {
						String attid = (String) it.next();
						String isReportable = (String) reportDetails.get(attid);
						if (isReportable.equals("NO")) {
							String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2 where attributeid="
									+ attid + "";
							if(disableReports){
								 updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=2,ISARCHIVEING=0 where attributeid="
									+ attid + "";
							}
							toinsert.addBatch(updateqry);
						}else if (isReportable.equals("YES") && isUpgrade) { // on upgrade, report availability follows the archiving flag
							String updateqry = "update AM_ATTRIBUTES_EXT set REPORTS_ENABLED=ISARCHIVEING where attributeid="+ attid;
							toinsert.addBatch(updateqry);
						}
						
					}
				}
				toinsert.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				toinsert.close();
			}
		}catch(SQLException e) {
			e.printStackTrace();
		}
	}

/*
 * Helper routines for configuration monitors: attribute and table lookups,
 * datatype adjustments, and consecutive-poll bookkeeping.
 */



  public static String getConfMonitorTypeName(String monitorType) {
    String toReturn = null;

    if("MSOfficeSharePointServer".equals(monitorType)){
      toReturn = "OfficeSharePointServer";
    }else if ("Hyper-V Server".equals(monitorType)) {
      toReturn = "Hyper-V-Server";
    }
    else{   
      toReturn= ConfMonitorConfiguration.getInstance().getMonTypeNameForGivenDisplay(monitorType);
      if (toReturn == null && ConfMonitorConfiguration.getInstance().isConfMonitor(monitorType)){
        toReturn = monitorType;
      }
      if (toReturn == null) {
        List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
        for(String confMonitorType: confTypesList){
          if(monitorType.equalsIgnoreCase(confMonitorType)){
            toReturn = confMonitorType;
            break;
          }
        }
      }

    }
    return toReturn;
  }

  /**
   * Returns the ids of the attributes archived in AM_ATTRIBUTES_ARCHIVAL under the given table prefix.
   */
  public Vector getAttIdsInPrefixTable(String tablePrefix) {
    ResultSet rs = null;
    Vector attidList = new Vector();
    PreparedStatement ps = null;
    try {
      ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX =?");
      ps.setString(1, tablePrefix);
      rs = AMConnectionPool.executeQuery(ps);
      while (rs.next()) {
        // Ids go into the Vector as Integer objects.
        attidList.add(rs.getInt("ATTRIBUTEID"));       
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return attidList;
  }
  /**
        * Returns the value of the given column for the resource from the monitor type's args table.
       */
      public String getArgColumnValue(String montype,String colName, long resourceid) {
          AMConnectionPool.getInstance();
          String baseid ="-1";
          String previous_Value="-1";
          ResultSet rs=null;
          baseid = Constants.getTypeId(montype);
          try {              
              // Column names rejected by AMSecurityUtil.matchTableNamePattern stop the read, and
              // "-1" is returned, the same value as when no row is found.
              String columnName = AMSecurityUtil.matchTableNamePattern(colName);
              if (columnName == null) {
                AMLog.debug("ConfMonitorUtil.getArgColumnValue() :: Failed to get the value since column name has invalid characters :: "+ colName);
                return previous_Value;
              }
              String qry = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+baseid+" WHERE RESOURCEID='"+resourceid+"'";
              rs= AMConnectionPool.executeQueryStmt(qry);
              if (rs.next()) {
                  previous_Value = rs.getString(1);
              }
          }catch (Exception exc) {
            exc.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        return previous_Value;
    }
    
    /**
     * Newest COLLECTIONTIME in AM_ManagedObjectData for the resource; 0 when there is none,
     * because getLong of SQL NULL returns 0.
     */
    public long getLastDCTime(String resourceId) {
        long lastDCTime = 0;
        ResultSet rs = null;
        try {
            String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+Integer.parseInt(resourceId);        
            rs = AMConnectionPool.executeQueryStmt(query);            
            if(rs.next()) {
                lastDCTime = rs.getLong("time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        return lastDCTime;
    }
    
    /**
     * Deletes the configuration info rows of the queued ids in one statement and then clears the
     * queue; nothing happens when the queue is null or empty, and after a failure the queue is
     * kept.
     */
    public static void deleteAttListConvertedFromConfToPerf() {
      try {
        if(attListConvertedFromConfToPerf != null && !attListConvertedFromConfToPerf.isEmpty()) {
          AMLog.debug("ConfMonitorUtil :: Configuration Attributes that are converted to perfomance:: delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID", new Vector(attListConvertedFromConfToPerf)));
          AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID", new Vector(attListConvertedFromConfToPerf)));
          ConfMonitorUtil.clearAttListConvertedFromConfToPerf();
        } 
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }  
    /**
     * As the three-argument form, which does not use the type id.
     */
    public static void deleteConfTableAttributes(int tableId, String monType){
      deleteConfTableAttributes(tableId, monType, -1);
    }
    /**
     * Collects the attribute ids of the script table group, then batches deletes of those
     * attributes from the attribute, archival, dependency, mapping and configuration tables and
     * removes the AM_SCRIPT_TABLES row. When the group has no attributes the id list is empty and
     * the substring call throws, so nothing is deleted and the error is logged.
     */
    public static void deleteConfTableAttributes(int tableId, String monType, int typeId ){
      ResultSet rs = null;
      ArrayList<String> deleteQueries = new ArrayList<String>();
      StringBuffer attrIds = new StringBuffer();
      try{
        String tableAttrQuery = "SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_CAM_DC_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE GROUPID="+tableId;
        rs = AMConnectionPool.executeQueryStmt(tableAttrQuery);
        while(rs.next()){
          attrIds = attrIds.append(rs.getInt("ATTRIBUTEID")).append(",");          
        }
        String attributeId = attrIds.substring(0, attrIds.lastIndexOf(","));
        deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID in ("+attributeId+") or PARENTID in ("+attributeId+")");
        deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_CONFIGURATION_INFO where ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_SCRIPT_TABLES where TABLEID="+tableId);
        AMBatchStmtExecutor.executeBatch(deleteQueries);
        
      }catch(Exception e){
        AMLog.debug("ConfMonitorUtil :: deleteConfTableAttributes :: Exception occur in deleting attributes for removed table from XML with id :"+tableId+"in monitor type :"+monType+" -> "+e.getMessage());
        e.printStackTrace();
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }
    }
    /**
     * The list is created on first use; duplicates are kept.
     */
    public static void addAttListConvertedFromConfToPerf(String attributeid) {
      if(attListConvertedFromConfToPerf == null) {
        attListConvertedFromConfToPerf = new ArrayList();
      }
      attListConvertedFromConfToPerf.add(attributeid);
    }
  
    public static void clearAttListConvertedFromConfToPerf() {
      attListConvertedFromConfToPerf = null;
    }
    /**
     * First table listed for the attribute's archive prefix in the range, which is the oldest; ""
     * when none.
     */
    public String getDataTableForGivenID(String attributeID, long startTime, long endTime){
      String tableName = "";
       try {
        HashMap tablesPrefixMap = this.getTablesForAttribute(attributeID, startTime, endTime);
        Iterator prefixes = tablesPrefixMap.keySet().iterator();
        while (prefixes.hasNext()) {
          String tablePrefix = (String) prefixes.next();
          try {
            ArrayList dbtables = (ArrayList) tablesPrefixMap.get(tablePrefix);
            if (!dbtables.isEmpty()) {
              tableName = (String) dbtables.get(0);
            }
            break;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return tableName;
    }
    /**
     * True only when the type description has DISCOVERY-SUPPORTED set to YES in any case.
     */
    public boolean isDiscoverySupported(String resourceType){
      Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(resourceType);      
      boolean isDiscoverySupported = discoverPageUIDetails != null && "YES".equalsIgnoreCase(discoverPageUIDetails.getProperty("DISCOVERY-SUPPORTED")) ? true : false;     
      return isDiscoverySupported;
    }
    
    /**
     * For each attribute with a configured data type, reads the column's current type from the
     * first table to alter, using a one-row query's metadata. When it differs, the column is
     * altered in every existing table from getListOfTablesToAlter with the dialect's ALTER syntax.
     * For varchar both sides reduce to a length, so a configured VARCHAR(255) against a column 100
     * wide triggers the change.
     */
    public static void updateDataType(String monType){
	    HashMap<String,String> attrlist = ConfMonitorConfiguration.getInstance().getDataType(monType);
	    if(attrlist!=null&&!attrlist.isEmpty()){
      	HashMap attridvsrestype = new HashMap();
      	String tName = "";
      	for(String key:attrlist.keySet()){
        	boolean isTabular = false;
        	ResultSet rs = null;                    
              if(!attridvsrestype.containsKey(key)){
                try{
                  ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                  if(tablesList!=null&&!tablesList.isEmpty()){
                    for (Object tableMap : tablesList) {
                      HashMap table = (HashMap)tableMap;
                      ArrayList stringAttrID = (ArrayList)table.get("STRINGIDS");
                      if(stringAttrID.contains(key)){
                        attridvsrestype.put(key, table.get("NAME"));
                        isTabular = true;
                        break;
                      }
                    }                                
                  }
                }catch(Exception exc){
                  exc.printStackTrace();
                }
              } 
              // Attributes found among a table's STRINGIDS are altered in that table's row tables
              // instead of the scalar ones.
              if(isTabular){
                tName = attridvsrestype.get(key).toString();
              }
              String attr_details[] = DBUtil.getAttributeDetails(key);
              ArrayList tables = new ArrayList();
              tables = getListOfTablesToAlter(monType, tName);
              String columnName = null;
              try{
                int index =0;
                int colSize = 0;
                String old_datatype =null;
                try{                                                                      
                    columnName =   AMSecurityUtil.matchTableNamePattern(attr_details[4].toString());
                    if (columnName == null) {
                      AMLog.debug("ConfMonitorUtil.updateDataType() :: Failed to update the datatype since column name has invalid characters :: "+ attr_details[4].toString());
                      continue;
                    }
                    String q4 = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from "+tables.get(0).toString();
                    q4 = DBQueryUtil.getTopNValues(q4, 1);
                    rs = AMConnectionPool.executeQueryStmt(q4);
                    old_datatype = rs.getMetaData().getColumnTypeName(1);                          
                }catch(Exception exc){
                  exc.printStackTrace();
                }
                int cnt =0;
                String temp_col = null;
                // For varchar columns compare the configured size with the current column size
                if(attrlist.get(key).toString().toLowerCase().indexOf("varchar")>=0&& old_datatype!=null&& old_datatype.equalsIgnoreCase("varchar")){
                  String temp = tables.get(0).toString();                                  
                  String q3 = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from "+temp;
                  q3 = DBQueryUtil.getTopNValues(q3, 1);
                  rs = AMConnectionPool.executeQueryStmt(q3);
                  colSize = rs.getMetaData().getColumnDisplaySize(1);                                
                  temp_col = attrlist.get(key).substring(attrlist.get(key).indexOf("(")+1,attrlist.get(key).indexOf(")") );
                  old_datatype = Integer.toString(colSize);
                }else{
                  temp_col = attrlist.get(key);
                }
				if(old_datatype != null && !(old_datatype.equalsIgnoreCase(temp_col))){
                  // Tables that do not exist are logged and skipped rather than altered.
                  while(cnt<tables.size()){
                    if (DBUtil.isTableExists(tables.get(cnt).toString())) {
                      String q2 = "";
                      if(DBQueryUtil.isPgsql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" ALTER COLUMN "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" type "+attrlist.get(key);
                      }else if(DBQueryUtil.isMysql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" MODIFY "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+attrlist.get(key);
                      }else if(DBQueryUtil.isMssql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" ALTER COLUMN "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+attrlist.get(key);
                      }                      
                      AMConnectionPool.executeUpdateStmt(q2);
                    }else{
                      AMLog.debug("ConfMonitorUtil.updateDataType:: Table "+tables.get(cnt)+" is not altered as it doesn't exists. So iterating to next table for existence check.");
                      cnt++;
                    }
                  }
                }                
              }catch(Exception exc){
                exc.printStackTrace();  
              }finally{
                AMConnectionPool.closeStatement(rs);
              }
      	  }
      }
    }
  /**
   * Inserts one AM_TABLE_CONSECUTIVE_POLLSDATA row (type id, table id, poll count) per configured
   * table whose script table id resolves, then records those table ids for the type id in
   * ConfMonitorConstants.monitorTablesWithConsecutivePoll.
   */
  public void insertConsecutivePollCount(String monitorType, int typeid) {
    List<String> queries = new ArrayList<String>();
    HashMap<String, Integer> tableWithPollCount = ConfMonitorConfiguration.getInstance().getTableWithPollCount(monitorType);
    if (tableWithPollCount != null && tableWithPollCount.size() > 0) {
      HashSet<Integer> temp = new HashSet<Integer>();
      for (Map.Entry<String, Integer> entry : tableWithPollCount.entrySet()) {
        int tableid = ConfMonitorConstants.getScriptTableID(typeid, entry.getKey());
        if(tableid!=-1){
          queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(typeid))+","+tableid+","+entry.getValue()+")");
        temp.add(tableid);
        }       
      }
      if (queries.size() > 0) {
        AMBatchStmtExecutor.executeBatch(queries);
      }
      if (temp.size() > 0) {
        ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(typeid, temp);
      }
      AMLog.debug("ConfMonitorUtil :: insertConsecutivePollCount : Consecutive poll check is added for id : " + typeid + " with type : " + monitorType + " and table ids : " + temp.toString());
    }
}
    /**
     * Copies the type's rows, stored with the type id baseid in RESOURCEID, to the new monitor's
     * id, then caches the monitor's table ids.
     */
    public void insertConsecutivePollCountforMonitor(int baseid,int resourceid){
      ResultSet rs = null;
      List<String> queries = new ArrayList<String>();
      HashSet<Integer> temp = new HashSet<Integer>();
      try {
        rs = AMConnectionPool.executeQueryStmt("SELECT TABLEID,POLLSTOCHECK from AM_TABLE_CONSECUTIVE_POLLSDATA where RESOURCEID="+baseid);
        while(rs.next()){                
          queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(resourceid))+","+rs.getInt(1)+","+rs.getInt(2)+")");
          temp.add(rs.getInt(1));
        }
        if (queries.size() > 0) {
          AMBatchStmtExecutor.executeBatch(queries);
        }
        if (temp.size() > 0) {
          ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(resourceid, temp);
        }
        AMLog.debug("ConfMonitorUtil :: insertConsecutivePollCountforMonitor : Consecutive poll check is added for newly added monitor : " + resourceid + " with table id : " + temp.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }finally{
          AMConnectionPool.closeResultSet(rs);
      }
    }
  
  /**
   * Updates the consecutive poll counts of the monitor type's tables and of its monitors,
   * adding rows for tables that have no poll count yet.
   */
    public void updateConsecutivePollCount(String monitorType, int typeid) {
      ResultSet rs = null;
      List<String> queries = new ArrayList<String>();
      try {
        HashMap<String,Integer> existingTableNames = new HashMap<String,Integer>();
        // Existing rows for the type are found through script tables whose SCRIPTID equals the
        // type id.
        rs = AMConnectionPool.executeQueryStmt("Select s.TABLENAME, t.TABLEID from AM_SCRIPT_TABLES s join AM_TABLE_CONSECUTIVE_POLLSDATA t on s.TABLEID=t.TABLEID and s.SCRIPTID=t.RESOURCEID and s.SCRIPTID="+typeid);
        while(rs.next()){
          existingTableNames.put(rs.getString(1), rs.getInt(2));
        }
        HashMap<String, Integer> tablewithcount = ConfMonitorConfiguration.getInstance().getTableWithPollCount(monitorType);
        if (tablewithcount!= null && tablewithcount.size() > 0) {
          HashSet<Integer> temp = new HashSet<Integer>();
          for (Map.Entry<String, Integer> entry : tablewithcount.entrySet()) {
            int tableid=-1;
            if(existingTableNames.containsKey(entry.getKey())){
              tableid = existingTableNames.get(entry.getKey());
              // Known tables: the new count is set on the type's row and on the rows of every
              // monitor of the type.
              queries.add("UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET POLLSTOCHECK="+entry.getValue()+" where TABLEID="+tableid+" and RESOURCEID="+typeid);
              queries.add("UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET POLLSTOCHECK="+entry.getValue()+" where TABLEID="+tableid+" and RESOURCEID in (Select RESOURCEID from AM_ManagedObject where TYPE='"+monitorType+"')");
            }else{
              tableid = ConfMonitorConstants.getScriptTableID(typeid, entry.getKey());
              if(tableid!=-1){
                // New tables: a row is added for the type and one is copied for each existing
                // monitor of the type.
                queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(typeid))+","+tableid+","+entry.getValue()+")");
                queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA select RESOURCEID,"+tableid+","+entry.getValue()+" from AM_ManagedObject where AM_ManagedObject.TYPE='"+monitorType+"'");
                temp.add(tableid);
              }              
            }
          }
          // The cache entry for the type is replaced with the set of newly added table ids.
          if(temp.size()>0){
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(typeid, temp);
          }
          if(queries.size()>0){
            AMBatchStmtExecutor.executeBatch(queries);
          }
        }
      } catch (Exception e) {
        AMLog.debug("ConfMonitorUtil :: updateConsecutivePollCount : Exception occur in updating consecutive poll count for tables of CONF monitors : "+monitorType+" with error "+e.getMessage());
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }
    }    
    /**
     * Loads the cache from the database when it is empty, then checks for the id; the cache holds
     * both type ids and resource ids.
     */
    public boolean checkMonitorTypewithConsecutivePoll(int typeid){      
      boolean isExist = false;
      if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.isEmpty()){
        ConfMonitorUtil.loadConsecutivePollTableCache();
      }
      if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.containsKey(typeid)){
        isExist = true;
      }      
     return isExist;
   }
    /**
     * Adds each (id, table id) pair with a positive POLLSTOCHECK to the cache, grouping table ids
     * per id; existing entries are extended, not cleared.
     */
    public static void loadConsecutivePollTableCache(){
      ResultSet rs = null;
      try{
        rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,TABLEID from AM_TABLE_CONSECUTIVE_POLLSDATA where POLLSTOCHECK>0");
        HashSet<Integer> temp = new HashSet<Integer>();
        while(rs.next()){
          if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.containsKey(rs.getInt("RESOURCEID"))){
            temp = ConfMonitorConstants.monitorTablesWithConsecutivePoll.get(rs.getInt("RESOURCEID"));
            temp.add(rs.getInt("TABLEID"));
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(rs.getInt("RESOURCEID"), temp);
          }else{
            temp = new HashSet<Integer>();
            temp.add(rs.getInt("TABLEID"));
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(rs.getInt("RESOURCEID"), temp);
          }          
        }
      }catch(Exception e){
        AMLog.debug("ConfMonitorUtil :: loadConsecutivePollTableCache : Exception occur in loading consecutive poll count for tables of all monitor types with error "+e.getMessage());
        
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }      
    }

    /**
     * Reads password columns from AM_ARGS_<typeid> for the resource through DBQueryUtil.decode and
     * returns column to decoded value. With one column the alias is caseSensitivePassword, and on
     * pgsql the column is double-quoted to keep its case. With several, all of pwdList is decoded
     * in one query, and a null or "null" value becomes "". Errors return what was read so far.
     */
    public static Properties getDecodedValue(String caseSensitivePassword, long typeid, long resourceid, ArrayList pwdList) {
        ResultSet rs2 = null;
        String password = null;
        Properties p = new Properties();
        try {
            String passowrdquery = "select " + DBQueryUtil.decode(caseSensitivePassword) + " as " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
            if (DBQueryUtil.isPgsql()) {
                passowrdquery = "select " + DBQueryUtil.decode("\"" + caseSensitivePassword + "\"") + " as " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
            }
            if (pwdList.size() > 1) {
                //Multple password 
                caseSensitivePassword = "";
                for (Iterator it = pwdList.iterator(); it.hasNext();) {
                    String pwdcolumn = (String) it.next();
                    String pwdcolumnAlias = pwdcolumn;
                    if (DBQueryUtil.isPgsql()) {
                        pwdcolumn = "\"" + pwdcolumn + "\"";
                    }
                    if (caseSensitivePassword.equals("")) {
                        caseSensitivePassword = DBQueryUtil.decode(pwdcolumn) + " as " + pwdcolumnAlias;
                    } else {
                        caseSensitivePassword = caseSensitivePassword + "," + DBQueryUtil.decode(pwdcolumn) + " as " + pwdcolumnAlias;
                    }
                }
                passowrdquery = "select " + caseSensitivePassword + " from AM_ARGS_" + typeid + " where resourceid=" + resourceid;
                try {
                    rs2 = AMConnectionPool.executeQueryStmt(passowrdquery);
                    if (rs2.next()) {
                        for (int i = 0; i < pwdList.size(); i++) {
                            try {
                                String colName = (String) pwdList.get(i);
                                password = rs2.getString(colName);
                                if (password == null || password.equals("null")) {
                                    password = "";
                                }
                                p.setProperty(colName, password);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs2);
                }
            } else {
                //single password
                rs2 = AMConnectionPool.executeQueryStmt(passowrdquery);
                if (rs2.next()) {
                    password = rs2.getString(caseSensitivePassword);
                    p.setProperty(caseSensitivePassword, password);
                }
            }
        } catch (Exception ex) {
            AMLog.debug("getArgsasprops" + ex.getMessage());
            return p;
        } finally {
            AMConnectionPool.closeStatement(rs2);
        }
        return p;
    }

    /**
     * POLL_FREQUENCY of the component for the resource from AM_MONITOR_DISABLECOLLECTION; 0 when
     * there is no row or the query fails.
     */
    public int getDCCPollFrequency(String dcComponentName, long resourceID) {

        ResultSet set = null;
        PreparedStatement pStmt = null;
        int period = 0;
        try {
            String pollFrequencyQuery = "select POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID =? and COMPONENTNAME=?";
            pStmt = AMConnectionPool.getPreparedStatement(pollFrequencyQuery);
            pStmt.setLong(1, resourceID);
            pStmt.setString(2, dcComponentName);
            set = pStmt.executeQuery();
            if (set.next()) {
                period = set.getInt("POLL_FREQUENCY");
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil::getDCCPollFrequency()::ResourceID=" + resourceID + "::Error while retriving DCC time period for DCC=" + dcComponentName + "::Period=" + period + "::ErrMsg=" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, pStmt);
        }
        return period;
    }

    /**
     * Loads the datastore rows of a parent resource through a reflective call to
     * VMMonitorDBUtil.getDatastoresForResid. They are reshaped into the TABLES map used for table
     * rows: resource id to display columns, "-" for missing values, IsDisabled from isRowDisabled,
     * and IsRows when any row exists. Errors are printed and the map built so far is returned.
     */
    public static HashMap getDataforDatastore(long parentESXResId) {
        ArrayList<HashMap<String, String>> datastoredetails = new ArrayList<HashMap<String, String>>();
        HashMap toReturnDSMap = new HashMap();
        HashMap toReturn = new HashMap();
        HashMap<String, String> eachDSDetail = new HashMap<String, String>();
        try {
            Class vmMDBUtilClss = Class.forName("com.calvodex.appmanager.vservers.util.VMMonitorDBUtil");
            datastoredetails = (ArrayList)Reflect.on(vmMDBUtilClss).call("getDatastoresForResid", parentESXResId).get();
            toReturn.put("RESID", parentESXResId);
            for (int count = 0; count < datastoredetails.size(); count++) {
                eachDSDetail = datastoredetails.get(count);
                HashMap toReturnEachDS = new HashMap();
                toReturnEachDS.put("CAPACITY", eachDSDetail.get("CAPACITY") == null ? "-" : eachDSDetail.get("CAPACITY"));
                toReturnEachDS.put("DATASTORE READ LATENCY", eachDSDetail.get("DATASTORE_READ_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_READ_LATENCY"));
                toReturnEachDS.put("DATASTORE READ RATE", eachDSDetail.get("DATASTORE_READ_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_READ_RATE"));
                toReturnEachDS.put("FREE", eachDSDetail.get("FREE") == null ? "-" : eachDSDetail.get("FREE"));
                toReturnEachDS.put("DATASTORE WRITE LATENCY", eachDSDetail.get("DATASTORE_WRITE_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_LATENCY"));
                toReturnEachDS.put("UTILIZATION", eachDSDetail.get("UTILIZATION") == null ? "-" : eachDSDetail.get("UTILIZATION"));
                // dsuuid and DATASTORE both take the NAME value.
                toReturnEachDS.put("dsuuid", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                toReturnEachDS.put("USED", eachDSDetail.get("USED") == null ? "-" : eachDSDetail.get("USED"));
                toReturnEachDS.put("FREEPERCENTAGE", eachDSDetail.get("FREEPERCENTAGE") == null ? "-" : eachDSDetail.get("FREEPERCENTAGE"));
                toReturnEachDS.put("TYPE", eachDSDetail.get("TYPE") == null ? "-" : eachDSDetail.get("TYPE"));
                toReturnEachDS.put("DATASTORE WRITE RATE", eachDSDetail.get("DATASTORE_WRITE_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_RATE"));
                toReturnEachDS.put("DATASTORE", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                boolean isDisabled = isRowDisabled(Long.parseLong(eachDSDetail.get("RESID")));
                toReturnEachDS.put("IsDisabled", isDisabled);
                toReturnDSMap.put(eachDSDetail.get("RESID"), toReturnEachDS);
            }
            if(toReturnDSMap.size() > 0){
            toReturnDSMap.put("IsRows", true);}
            toReturn.put("TABLES", toReturnDSMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * True when AM_SCRIPT_ROWS has a row whose ROWID equals resId.
     */
    public static boolean isRowDisabled(long resId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isDisabled = false;
        ArrayList rowIds = new ArrayList();
        String qry = "SELECT ROWID FROM AM_SCRIPT_ROWS WHERE ROWID = ?";
        try {
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDisabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDisabled;
    }

    /**
     * PORT from the type's args table; if several rows match, the last one read wins, and null is
     * returned when none do.
     */
    public static String getPortForConfMonitors(String monType, int resourceId) {
        String port = null;
        String monTypeId = Constants.getTypeId(monType);
        String fetchPortQuery = "SELECT PORT FROM AM_ARGS_" + monTypeId + " WHERE RESOURCEID=?";
        PreparedStatement fetchPortStmt = null;
        ResultSet fetchPortSet = null;
        try {
            fetchPortStmt = AMConnectionPool.getPreparedStatement(fetchPortQuery);
            fetchPortStmt.setInt(1, resourceId);
            fetchPortSet = AMConnectionPool.executeQuery(fetchPortStmt);
            while (fetchPortSet.next()) {
                port = fetchPortSet.getString(1);
            }
        } catch (Exception exception) {
            AMLog.debug("ConfMonitorUtil :: getPortForConfMonitors() :: Exception while getting port value for conf monitors :: resourceid :: " + resourceId + " :: Message :: " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(fetchPortSet, fetchPortStmt);
        }
        return port;
    }

    /**
     * Drops an existing table unless it is one of the listed minmaxavgdata tables; returns false
     * for blank names, missing or excluded tables and errors. The exclusion is a substring test on
     * the literal list, so a name that is part of that text also counts as excluded.
     */
    public static boolean dropTable(String tableName){
        boolean isTableDropped = true;
        if(tableName == null || tableName.trim().isEmpty()){
            return false;
        }

        try
        {
            boolean isTableNeedToExcluded = "am_minmaxavgdata, am_responsetime_minmaxavgdata, am_webservices_responsetime_minmaxavgdata".contains(tableName.toLowerCase());
            if(!isTableNeedToExcluded && DBUtil.isTableExists(tableName)){
                // The name passes through AMSecurityUtil.matchTableNamePattern before it is put
                // into the DROP statement.
                String dropTableQuery = "DROP TABLE "+ AMSecurityUtil.matchTableNamePattern(tableName);
                AMConnectionPool.executeUpdateStmt(dropTableQuery);
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" - table dropped from DB.");
            }
            else{
                isTableDropped = false;
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" not found in DB for tablename");
            }
        }
        catch(Exception e)
        {
            isTableDropped = false;
            AMLog.debug("ConfMonitorUtil.dropTable() :: Exception dropping table in DB for tablename : "+tableName);
            e.printStackTrace();
        }

        return isTableDropped;
    }
    /**
     * For each monitor of an AMCREATED YES type that has no AM_RESOLVED_HOSTS row and whose type
     * has a host, records resolved host details from its resource name; a failure for one resource
     * is logged and the loop goes on.
     */
    public static void resolveExistingConfMonitorHost(){

        ResultSet rs=null;
        try {
            rs=AMConnectionPool.executeQueryStmt("Select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID not in (Select RESOURCEID from AM_RESOLVED_HOSTS) and TYPE in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES')");
            while (rs.next()) {
                String resourcename=rs.getString("RESOURCENAME");
                String type=rs.getString("TYPE");
                long resid=rs.getLong("RESOURCEID");
                try {
                    boolean resolve=true;
                    if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
                        AppManagerInetAddress.getInstance().insertResolvedHostDetails(resourcename, resid);
                    }
                    else {
                        AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Host not available for resourceid : "+resid+" with name "+resourcename);
                    }
                }
                catch (Exception ex) {
                    AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in resolving host for resourceid "+resid+"--"+resourcename+" with error "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in getting missed resourceid with error "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Splits line on any character of columnDelimiter and trims each token; StringTokenizer skips
     * empty tokens, so "a,,b" gives [a, b] and later values move left a position.
     */
    public static ArrayList getTabularColumnValueAsList(String line, String columnDelimiter) {
        ArrayList<String> tabularColumnValueList = new ArrayList<>();
        StringTokenizer columnValues = new StringTokenizer(line, columnDelimiter);
        while (columnValues.hasMoreTokens()) {
            tabularColumnValueList.add(columnValues.nextToken().trim());
        }
        return tabularColumnValueList;
    }

    /**
     * Stores each resource's LAST_START_TIME from its newest row in the current week's or day's
     * table into oracleJobsLastRunTime, overwriting older entries; older tables are not read.
     */
    public static void loadCacheForOracleScheduleJobLastRunTime() {
        ResultSet rs = null;
        try {
            String currentTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName("ORACLE-DB-server", "OracleScheduledJobs");
            // Latest row per resource: rows with no later collection time for the same resource
            String jobLastRunTimeQuery = "select data.RESOURCEID, data." + DBQueryUtil.escapeDBColumn("LAST_START_TIME") + " FROM " + currentTableName + " data left join " + currentTableName + " data1 on data.RESOURCEID = data1.RESOURCEID and data.COLLECTIONTIME < data1.COLLECTIONTIME where data1.RESOURCEID is null";
            rs = AMConnectionPool.executeQueryStmt(jobLastRunTimeQuery);
            while (rs.next()) {
                oracleJobsLastRunTime.put(rs.getLong("RESOURCEID"), rs.getString("LAST_START_TIME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    

}
