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

public class ConfMonitorUtil {

    private static ConfMonitorUtil confUtil = null;

    /**
     * English symbols give '.' for decimals and ',' for grouping, so 1234.567 formats as
     * "1,234.57" and 1234.5 as "1,234.5".
     */
    private static DecimalFormat twoDecPer = new DecimalFormat(
            "###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));

    private static ArrayList attListConvertedFromConfToPerf = null;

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

    HashMap<String, String> mType = new HashMap<String, String>();

    ArrayList monTypesDaily = null;

    /**
     * Method to get the table name given the time unit, monType
     * and periodicity. A time unit 0 means it is corresponding
     * to current period, time unit 1 means it is corresponding to 
     * the succeeding period. Periodicity represents the table type:
     * 1 for weekly tables, 2 for daily tables
     */
    public String getScalarTableName(long timeunit, String monType, int periodicity){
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
        tableName.append("_").append(getTableSuffix(timeunit));
        return tableName.toString().toUpperCase();
    }

    public String getTableSuffix(long timeunit) {

        Calendar cal = Calendar.getInstance();
        // The offset is whole weeks: 604800000 ms is 7 x 24 x 3600 x 1000. The day is then moved
        // within that week: to Sunday in the month's first week, otherwise to Saturday. This can
        // move the date into the previous or next month, so the suffix can differ from the one
        // getTableSuffix(timeunit, 1) gives for the same offset. Which day is used depends on the
        // default locale's first day of week.
        cal.setTimeInMillis(System.currentTimeMillis() + (timeunit * 604800000L));
        if (cal.get(Calendar.WEEK_OF_MONTH) != 1) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        } else {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }
        return getFormattedWeek(cal.getTimeInMillis());
    }

    /**
     * Any periodicity other than 1 is treated as daily. Weekly offsets here are not adjusted to
     * Saturday or Sunday, unlike getTableSuffix(timeunit).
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
        StringBuffer tableName = new StringBuffer("AM_");
        tableName.append(monType);
        // Removes '/', whitespace, '-' and "!@#$%^&*()" and uppercases the rest; for example
        // "My-Type 1" gives "AM_MYTYPE1". Underscores and backslashes are kept.
        return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "")
                .toUpperCase();
    }

    /**
     * Method to format the given time as the suffix of a daily table
     */
    public String getFormattedDate(long time) {     
    	// Formats as two-digit day, month abbreviation and two-digit year, uppercased; for example
    	// day 5 of March starts "05MAR".
    	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US"));
        return sdf.format(time).toUpperCase();
    }

    /**
     * Formats as week-in-month, month abbreviation and two-digit year, uppercased. In the US
     * locale a week starts on Sunday, so the suffix changes on every Sunday and on the first of
     * every month.
     */
    public String getFormattedWeek(long time) {   	
    	SimpleDateFormat sdf = new SimpleDateFormat("WMMMyy", new Locale("en", "US"));
        return sdf.format(time).toUpperCase();
    }

    public String getCurrentScalarTableName(String monType, int periodicity) {
        return (getScalarTableName(0, monType, periodicity));
    }

    public String getCurrentScalarTableName(String monType) {
        // This also replaces the instance field monTypesDaily. Types in that list use daily tables
        // and all others use weekly tables.
        monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = 1;
        if ((monTypesDaily != null) && monTypesDaily.contains(monType)) {
            periodicity = 2;
        }
        return (getCurrentScalarTableName(monType, periodicity));
    }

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
        HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
        StringBuffer tableName = new StringBuffer("AM_");
        tableName.append(monType);
        tableName.append("_");
        // A tName missing from the map appends the text "null". A monType with no map fails here
        // with a NullPointerException.
        tableName = tableName.append(tableidMap.get(tName));
        return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toUpperCase();
    }


    public String getValueForScalarAttribute(String monitortype, String resId, String attrId) {
        return getValueForScalarAttribute(monitortype, resId, attrId, null);
    }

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
        sb.append("SELECT ").append(getSpecialCharToAppend()).append(attrName).append(getSpecialCharToAppend());
        sb.append("FROM ").append(tablename);
        sb.append(" WHERE RESOURCEID = ?");
        // resId is bound twice: once for the outer filter and once for the subquery that finds
        // that resource's latest collection time. Only the first row at that time is read.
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
                configvalue = rs.getString(attrName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Returns "" when no row matches or the query fails, and null when the column value is
        // null.
        return configvalue;
    }

    public String getCurrentTabularTableName(String monType, String tableID, int periodicity) {
        return (getTabularTableName(0, monType, tableID, periodicity));
    }

    public String getCurrentTabularTableName(String monType, String tableID) {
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

    public String getAttributeID(String resourceType, String attributeName, String tableName, boolean tableWithNoMO) {
        HashMap nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
        // The cache for this type is loaded on first use, and again whenever the cached map is
        // empty.
        if (nameidMap == null || nameidMap.isEmpty()) {
            ArrayList monitor = new ArrayList();
            monitor.add(resourceType);
            ConfMonitorConfiguration.getInstance().setNamevsidMap(resourceType,
                    ConfMonitorUtil.getInstance().generateAttIDCache(monitor));
            nameidMap = ConfMonitorConfiguration.getInstance().getNamevsidMap(resourceType);
        }
        StringBuffer key = new StringBuffer(resourceType);
        // Key format is resourceType[_tableName_ROW]_attributeName. tableWithNoMO drops the table
        // part even when a tableName is given.
        if (tableName != null && !tableName.equals("") && !tableWithNoMO) {
            key.append("_").append(tableName).append("_ROW");
        }
        key.append("_").append(attributeName);
        // A missing key yields the string "null", not null.
        return nameidMap.get(key.toString().trim()) + "";
    }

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
                // Only types accepted by DBUtil.isValidMonitorType reach the query. Each one is
                // matched as a prefix with "%", so resource types that start with it are loaded
                // too.
                if(DBUtil.isValidMonitorType(montype))
                {
                    isValidMonitorType = true;
                    sb.append(" RESOURCETYPE LIKE ?");
                    sb.append(" OR");
                    pstypes.add(montype + "%");
                }
            }
            if(isValidMonitorType && pstypes.size() > 0)
            {
                // This removes the trailing "OR" and leaves a harmless trailing space. With no
                // valid type, no query runs and the map stays empty.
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
                    // A later row with the same type and attribute replaces an earlier one. On an
                    // exception, the rows read so far are returned.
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

    public static long getArchivalTableUpdateTime(long time) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        // Gives 00:15:01.000 of the following day in the default time zone. The sets only take
        // effect when getTimeInMillis is called, so their order does not matter.
        cldr.add(Calendar.DAY_OF_YEAR, 1);
        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.SECOND, 1);
        cldr.set(Calendar.MILLISECOND, 0);
        cldr.set(Calendar.MINUTE, 15);
        return cldr.getTimeInMillis();
    }

    public static boolean isSameDate(long time, long time2) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        
        Date currentTimeAsDate2 = new Date(time2);
        Calendar cldr2 = Calendar.getInstance();
        cldr2.setTime(currentTimeAsDate2);
        
        // Compares the calendar day in the default time zone, not a 24-hour span.
        if(cldr.get(Calendar.YEAR)== cldr2.get(Calendar.YEAR) && cldr.get(Calendar.DAY_OF_YEAR) == cldr2.get(Calendar.DAY_OF_YEAR) ){
        	 return true;
        }else {
            return false;
        }       
    }
    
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
        // Only day-of-year is compared, so the same calendar day in different years counts as no
        // difference. The result is true only on a Saturday.
        int dayDiff = cldr.get(Calendar.DAY_OF_YEAR) - cldr2.get(Calendar.DAY_OF_YEAR);
        if(dayDiff!=0) {
        	return true;
        }
        else {
        	return false;
        }	
    }
    public static boolean isWeeklyTableUpdate(long time) {

        Date currentTimeAsDate = new Date(time);
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        // True exactly on the days where the US-locale "WMMMyy" week suffix changes: every Sunday
        // and the first of each month.
        return ((cldr.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || (cldr.get(Calendar.DAY_OF_MONTH) == 1));

    }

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
    
    public HashMap<String, ArrayList> getTables(String monType, String uiTableName, long startTime, long endTime) {
    	HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int periodicity = (monTypesDaily != null && monTypesDaily.contains(monType)) ? 2 : 1;
        // A non-empty uiTableName selects the tabular prefix. The map holds that single prefix
        // with its table names.
        String tablePrefix = ((uiTableName != null) && !uiTableName.equals("")) ? 
        		getTabularTablePrefix(monType, uiTableName) : getScalarTablePrefix(monType);
        ArrayList<String> tablesList = new ArrayList<String>();
        getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity);
        tabularMap.put(tablePrefix, tablesList);       
        return tabularMap;
    }
    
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
			// With no archival row, or on a query failure, periodicity stays weekly and the prefix
			// stays null. The names then start with "null_".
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
        // Ranges longer than one week (604800000 ms) step day by day, so that no weekly table in
        // between is skipped.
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
    
    public void getSuffixPart(ArrayList tablesList, String tablePrefix,
        long startTime, long endTime, int periodicity, boolean isLongPeriod) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        boolean lesserThanDay = false;
        if ((endTime - startTime) < 86400000L) {
            lesserThanDay = true;
        }
        // If startTime is after endTime, no names are produced. A name already in tablesList is
        // not added again.
        while (cal.getTimeInMillis() <= endTime) {
            StringBuffer tableName = new StringBuffer(tablePrefix);
            tableName.append("_");
            if (periodicity == 1) { // Weekly table
                tableName.append(getFormattedWeek(cal.getTimeInMillis()));
                // Reaching endTime exactly ends the loop. A range that is not long names only the
                // start and end weeks. A long range steps a day at a time, so every week it
                // touches gets a name.
                if (cal.getTimeInMillis() == endTime) {
                    cal.setTimeInMillis(endTime + 1); //Moves past endTime to end the loop
                } else if (isLongPeriod) {
                    cal.add(Calendar.MILLISECOND, 86400000);
                } else {
                    cal.setTimeInMillis(endTime);
                }
            } else { // Daily Table
                tableName.append(getFormattedDate(cal.getTimeInMillis()));
                // A range under a day names the start day, then the end day, which may be the next
                // day's table. The following daily step passes endTime and ends the loop.
                if (lesserThanDay) {
                    cal.setTimeInMillis(endTime);
                    lesserThanDay = false;
                } else {
                    cal.add(Calendar.MILLISECOND, 86400000);
                }
            }

            if (!tablesList.contains(tableName.toString())) {
            	tablesList.add(tableName.toString());
            }
        }
    }
    
    public ArrayList<String> getAttlistForPrefix(String prefix){
    	ArrayList<String> attList = new ArrayList<String>();
    	attList=ConfMonitorConfiguration.getInstance().getAttidsForPrefix(prefix);
    	return attList;
    }    
    
    private String getFinalTableForDayOrWeek(int periodicity, String montype,
			boolean isTabular, String monitorTableName) {
		String tablename = null;
		try {
			long nextCreationTimeInMillis = ConfMonitorConstants
					.getLatestConfSchedule();
			// -1 means no schedule time is known. In that case, or on an exception, null is
			// returned.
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

				// The weekly suffix uses the unadjusted time, matching
				// getScalarTableName(timeunit, monType, periodicity).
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
    
    public static void alterDataTables(String monitorType, ArrayList num_str) {        
        // Index 0 holds the string columns and index 1 the numeric columns.
        ArrayList stringattributes = (ArrayList) num_str.get(0);
        ArrayList numericattributes = (ArrayList) num_str.get(1);
        ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
        int dcTablePeriod = 1;
        int periodicity = 1;
        if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
            dcTablePeriod = 7;
            periodicity = 2;
        }

        StringBuffer query = new StringBuffer();
        // For mssql a single ADD is followed by a comma-separated list of [col] type. Other
        // servers get " ADD col type" for every column.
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
        // This drops the last comma. With both lists empty on a non-mssql server, the buffer is
        // empty and this delete throws.
        query.delete(query.length() - 1, query.length());
       
		String finalTable = ConfMonitorUtil.getInstance()
				.getFinalTableForDayOrWeek(periodicity, monitorType, false,
						null);

        // Weekly types cover offsets 0 and 1 (this and next week). Daily types cover offsets 0 to
        // 7, which is 8 days of tables.
        for (long timeunit = 0; timeunit <= dcTablePeriod; timeunit++) {
            String scalarTable = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
            executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalarTable).append(query));
            
			// isSplitWeek decides whether the Saturday/Sunday-adjusted week name must also be
			// altered. That name can differ from the unadjusted one built above.
			if (periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
				executeTableQueries(new StringBuffer("ALTER TABLE ")
						.append(
								ConfMonitorUtil.getInstance()
										.getScalarTableName(timeunit,
												monitorType)).append(query));
			}
			// The scan stops at the table named from the latest schedule time, so later tables are
			// not altered. If finalTable is null, this never matches and all offsets are altered.
			if (scalarTable.equals(finalTable)) {
				break;
			}
        }
    }

    public static void executeTableQueries(StringBuffer queryToExecute) {
        try {
            // Failures are only logged at debug level, so one failed ALTER does not stop the
            // remaining tables.
            AMConnectionPool.executeUpdateStmt(queryToExecute.toString());
        } catch (Exception ex) {
            AMLog.debug("[ConfMonitors]: Exception while executing conf Replace table Queries:" + ex.getMessage());
        }
    }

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

    public static ArrayList getListOfTablesToAlter(String monitorType, String tName) {
        ArrayList tablesList = new ArrayList();
        try {            
            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            int dcTablePeriod = (monTypesDaily != null && monTypesDaily.contains(monitorType)) ? 7 : 1;
            int periodicity = (monTypesDaily != null && monTypesDaily.contains(monitorType)) ? 2 : 1;

            for (long timeunit = 0; timeunit <= dcTablePeriod; timeunit++) {
                // A blank or whitespace-only tName means the scalar tables. Unlike the alter
                // methods, this list does not stop at the latest scheduled table.
                String tableName = ((tName != null) && !tName.trim().equals("")) ? 
                        ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName, periodicity) : 
                            ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
                tablesList.add(tableName);
                if ((periodicity == 1) && ConfMonitorUtil.isSplitWeek(timeunit)) {
                        tableName = ((tName != null) && !tName.trim().equals("")) ? 
                                ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, tName) : 
                                    ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType);
                        if (!tablesList.contains(tableName)) {
                            tablesList.add(tableName);
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception, the names collected so far are returned.
        return tablesList;
    }
    

}
