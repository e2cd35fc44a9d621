/*
 * Creates and tracks the per-period database tables that hold collected data for
 * configuration-based monitor types. The instance method createTables(boolean) lists the monitor
 * types that have created monitors and runs the static per-type createTables for each. It then
 * deletes bookkeeping rows for types not listed this time and logs how many tables each type got.
 * The per-type method builds CREATE TABLE templates with a $table placeholder from the type's
 * configured attributes, fills in one name per time unit, and skips names already present in
 * information_schema. A per-type run that passes name validation ends by recording YES or NO in
 * AM_RAWDATA_CREATED_MONTYPES and in the ConfMonitorConfiguration cache, which
 * checkRawDataTablesStatus queries before creating tables on demand.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Only monitorVsCreatedTableCount belongs to an instance; every other member is static, so the
 * per-type creation can run without an instance, as checkRawDataTablesStatus does.
 */
public class ConfTablesImpl {
/**
 * Maps each monitor type to the number of tables the instance loop created for it; it is never
 * cleared, so on a reused instance the summary log also lists types from earlier runs.
 */
private HashMap<String, Integer> monitorVsCreatedTableCount = new HashMap<String, Integer>();

/**
 * Counts successful CREATE statements from createScalarTable and createTabularTable. It is static
 * and unsynchronized, and only the instance loop resets it, so on-demand creations between loops
 * add to the count that the next listed type reports.
 */
private static int tableCount = 0;

    public ConfTablesImpl() {
    }

    public void createTables(boolean firstTime) {
        ResultSet rs = null;

        try {
            // No DISTINCT is applied, so a type name can appear once per matching managed object
            // row; each repeat runs the per-type creation again, and the map keeps the count from
            // the last repeat.
            String monTypeQuery = "SELECT TYPENAME FROM AM_MONITOR_TYPES JOIN AM_MANAGEDOBJECT ON AM_MANAGEDOBJECT.TYPE =  AM_MONITOR_TYPES.TYPENAME WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";

            rs = AMConnectionPool.executeQueryStmt(monTypeQuery);
            ArrayList<String> typeList = new ArrayList<String>();

            while (rs.next()) {
                typeList.add(rs.getString("TYPENAME"));
            }

            // Returning here skips handleOnTableCreation as well as the summary block after the
            // try, so existing rows in AM_RAWDATA_CREATED_MONTYPES are left as they are.
            if(typeList.isEmpty()) {
                AMLog.debug("No monitors found hence skipping the table creation.");
                return;
            }
            if (!firstTime) {
                AMLog.logCleanupInfo("ConfTablesImpl.createTables() :: Monitor tables creation initiated from scheduler.");
            }
            for (int n = 0; n < typeList.size(); n++) {
                String type = typeList.get(n);
                // The static overload adds to tableCount for each table it creates; the count is
                // copied into the map and reset before the next type, so each entry holds only
                // that type's tables.
                createTables(type, firstTime);
                monitorVsCreatedTableCount.put(type, tableCount);
               tableCount =0;
            }
            // Runs after every type has been processed, so entries written during this loop belong
            // to listed types and are kept, while recorded types not listed this time are deleted.
            // An exception earlier in the try skips it.
            handleOnTableCreation(typeList);
        } catch (Exception e) {
            AMLog.debug("Problem in getting monitor types :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        
        try {
			if (monitorVsCreatedTableCount.size() > 0) {
			    StringBuilder timetaken = new StringBuilder();

				for (String monitorType : monitorVsCreatedTableCount.keySet()) {
					timetaken.append(monitorType).append(" : ").append(monitorVsCreatedTableCount.get(monitorType)).append(", ");
				}

				// This is true whenever the map is non-empty. Deleting the character two from the
				// end drops the final comma and leaves the trailing space, so "A : 3, B : 0, "
				// becomes "A : 3, B : 0 ".
				if (timetaken.length() > 0) {
					timetaken.deleteCharAt(timetaken.length() - 2);
				}

				AMLog.logCleanupInfo("ConfTablesImpl :: createTables : Number of tables created for each monitor type is : " + timetaken.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Passes -1 as the scheduled time and false for current-collection mode, so the period depends
	 * only on whether the type is daily.
	 */
	public static void createTables(String monitorType, boolean firstTime) {
        createTables(monitorType, firstTime, -1L, false);
    }

    /**
     * Builds one scalar template and one tabular template per configured table, then creates every
     * missing per-period copy. firstTime adds time unit 0. A future scheduledTime sets how many
     * units ahead are created. createTableForCurrentCollection limits daily types to unit 1 at
     * most and records them as NO.
     */
    public static void createTables(String monitorType, boolean firstTime, long scheduledTime, boolean createTableForCurrentCollection) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        // Decides the YES or NO written at the end; it turns false when a daily type is trimmed to
        // the current collection or when the try block throws.
        boolean tablesFullyCreated = true;

        try {
            // A null result means the name failed the resource type pattern. The method then
            // returns inside the try, and no entry is recorded. The validated name is used only
            // for the table prefix; configuration lookups and the statement parameter use
            // monitorType as given.
            String safeMonitorType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType);

            if (safeMonitorType == null) {
                AMLog.debug("ConfTableImpl.createTables() :: MonitorType contains vulnerable characters; " +
                        "skipping table creation. MonitorType: " + monitorType);
                return;
            }

            HashMap scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monitorType);
            ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
            ArrayList configids = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorType);
            HashMap<String, String> ColSizeAttrList = new HashMap<String, String>();

            // When getDataType returns null the empty map stands, and every column keeps the
            // default type passed to getColumns.
            if (ConfMonitorConfiguration.getInstance().getDataType(monitorType) != null) {
                ColSizeAttrList = ConfMonitorConfiguration.getInstance().getDataType(monitorType);
            }

            ArrayList scalarnumericNames = null;
            ArrayList scalarstringNames = null;
            // Collects this type's tables marked CREATEMO_FOR_ROWS='NO'; membership in this list
            // sets the tableWithNoMO flag that getColumns passes to the attribute id lookup.
            String createMOQuery = "SELECT s.TABLENAME from AM_SCRIPT_TABLES s, AM_MONITOR_TYPES m where s.SCRIPTID=m.TYPEID and m.TYPENAME=? and s.CREATEMO_FOR_ROWS='NO'";
            ps = AMConnectionPool.getPreparedStatement(createMOQuery);
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);
            ArrayList tableWithNoMOList = new ArrayList();

            while (rs.next()) {
                tableWithNoMOList.add(rs.getString("TABLENAME"));
            }

            if (scalarAttributesMap != null && !scalarAttributesMap.isEmpty()) {
                scalarnumericNames = (ArrayList) scalarAttributesMap.get("SCALARNUMERICNAMES");  // No I18N
                scalarstringNames = (ArrayList) scalarAttributesMap.get("SCALARSTRINGNAMES");  // No I18N
            }

            // $table is substituted per name in createScalarTable. Each column from getColumns
            // ends with a comma, so the primary key clause can follow directly. With no scalar
            // names the table holds only RESOURCEID, RESPONSETIME and COLLECTIONTIME.
            StringBuffer scalarQuery = new StringBuffer("CREATE TABLE $table");  // No I18N
            scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");  // No I18N
            if(scalarnumericNames != null && !scalarnumericNames.isEmpty()) {
                scalarQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), scalarnumericNames, configids, monitorType, null, ColSizeAttrList));
            }
            if(scalarstringNames != null && !scalarstringNames.isEmpty()) {
                scalarQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), scalarstringNames, configids, monitorType, null, ColSizeAttrList));
            }
            scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");  // No I18N

            // Non-daily types keep a period of 1 and periodicity 1; daily types also switch
            // periodicity to 2, which is passed into the table-name helpers.
            int dcTablePeriod = 1;
            int periodicity = 1;
            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();

            if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
                dcTablePeriod = 7;    // the current datacollector table(0) + previous 6 days data i.e, weekly;
                periodicity = 2;
            }

            String prefix = ConfMonitorUtil.getInstance().getScalarTablePrefix(safeMonitorType);
            String schemaQuery = null;

            // Lists existing tables that start with the lower-cased prefix and end in a suffix of
            // one or two digits, three letters and two digits. PostgreSQL uses regular expressions
            // with a public schema condition. Other databases use LIKE with bracket character
            // classes.
            if (DBQueryUtil.isPgsql()) {  //No I18N
                // Exp - critinfo_thread_monitorint_21july17, apajcat_cache_cat_thread_02june24
                schemaQuery = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public'  AND table_name ~ '^" + prefix.toLowerCase() + "_[A-Za-z0-9_]+_[0-9]{1,2}[A-Za-z]{3}[0-9]{2}$' or table_name ~ '^" + prefix.toLowerCase() + "+_[0-9]{1,2}[A-Za-z]{3}[0-9]{2}$'"; //No I18N
            } else {
                schemaQuery = "SELECT table_name FROM information_schema.tables WHERE table_name LIKE '" + prefix.toLowerCase() + "[_]%'  AND (table_name LIKE '%_[0-9][A-Za-z][A-Za-z][A-Za-z][0-9][0-9]' OR table_name LIKE '%_[0-9][0-9][A-Za-z][A-Za-z][A-Za-z][0-9][0-9]')";  // No I18N
            }
            AMLog.info("ConfTablesImpl :: SchemaQuery :: " + schemaQuery);

            // Existing names are upper-cased before the contains checks below, so a table counts
            // as existing only when the generated name matches in upper case. If the query fails
            // the list stays empty and every name is attempted; a CREATE for a table that already
            // exists then fails inside the create helpers and is only logged.
            ArrayList<String> tables = new ArrayList<String>();
            ResultSet rs1 = null;

            try {
                rs1 = AMConnectionPool.executeQueryStmt(schemaQuery);

                while (rs1.next()) {
                    tables.add(rs1.getString(1).toUpperCase());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs1);
            }

            // A future schedule replaces the period: daily types get the calendar days until it,
            // others the whole weeks. With the schedule three days ahead a daily type gets 3, but
            // a non-daily type gets 0, so with firstTime false the loops below create nothing. Ten
            // days ahead gives a non-daily type 1.
            if (scheduledTime != -1 && scheduledTime > System.currentTimeMillis()) {
                if (monTypesDaily != null && monTypesDaily.contains(monitorType)) {
                    dcTablePeriod = getDaysBetweenMilliseconds(System.currentTimeMillis(), scheduledTime);
                } else {
                    dcTablePeriod = getWeeksBetweenMilliseconds(System.currentTimeMillis(), scheduledTime);
                }
            }

            // Only trims when the period is above 1; a daily type already at 1 or less keeps its
            // period, and its status is not changed here.
            if (createTableForCurrentCollection && monTypesDaily != null && monTypesDaily.contains(monitorType) && dcTablePeriod > 1) {
                dcTablePeriod = 1;
                tablesFullyCreated = false;
            }

            AMLog.debug(String.format("Going to create tables for dcTablePeriod :: %d scheduledTime :: %d firstTime :: %s createTableForCurrentCollection :: %s",
                    dcTablePeriod, scheduledTime, firstTime, createTableForCurrentCollection));

            // The bound is inclusive, so with firstTime a period of 7 yields eight names, units 0
            // to 7; without it, seven names, units 1 to 7.
            for (int timeunit = (firstTime ? 0 : 1); timeunit <= dcTablePeriod; timeunit++) {
                String tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);

                // The split-week name from the two-argument helper is checked only when the
                // periodicity-based name was missing, so an existing main table also skips the
                // split-week name for that unit.
                if (!tables.contains(tableName)) {
                    createScalarTable(scalarQuery, tableName);
                    if (periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
                        tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType);
                        if (!tables.contains(tableName)) {
                            createScalarTable(scalarQuery, tableName);
                        }
                    }
                }
            }

            // Each map is read for NAME, NUMERICNAMES, STRINGNAMES and INDEX-LIST. A null
            // NUMERICNAMES or STRINGNAMES list makes the for-each in getColumns throw, which ends
            // the whole method in the outer catch and records NO.
            if (tablesList != null && !tablesList.isEmpty()) {
                for (Object tableMap : tablesList) {
                    HashMap table = (HashMap) tableMap;

                    boolean tableWithNoMO = false;

                    if (tableWithNoMOList.contains(table.get("NAME"))) {
                        tableWithNoMO = true;
                    }

                    StringBuffer tabularQuery = new StringBuffer("CREATE TABLE $table");  // No I18N
                    // Tabular tables have no RESPONSETIME column, unlike the scalar template. The
                    // table name is passed as "" + NAME, so a missing NAME becomes the text null.
                    tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");  // No I18N

                    tabularQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids, monitorType, "" + table.get("NAME"), ColSizeAttrList, tableWithNoMO));
                    tabularQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), (ArrayList) table.get("STRINGNAMES"), configids, monitorType, "" + table.get("NAME"), ColSizeAttrList, tableWithNoMO));

                    // Tables that create a monitor per row get a key on COLLECTIONTIME and
                    // RESOURCEID only; the others may add their configured primary column, wrapped
                    // in the same special character as the data columns.
                    boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String) table.get("NAME"));

                    if (addPrimaryKeyConstraint) {
                        tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID))");  // No I18N
                    } else {
                    	/**
                    	 * A primary column configured for the table is added to the primary key;
                    	 * without one, the trailing comma is removed and no primary key is added.
                    	 */
                        String primaryColumn = ConfMonitorConfiguration.getInstance().getPrimaryColumnforTable(monitorType, (String) table.get("NAME"));
                        if(StringUtils.isNotBlank(primaryColumn)){
                        	tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID,"+ConfMonitorUtil.getSpecialCharToAppend()+ primaryColumn + ConfMonitorUtil.getSpecialCharToAppend()+')');  // No I18N
                        }else{
                        	// When no data columns were added, the comma removed is the one after
                        	// COLLECTIONTIME, so the closing parenthesis below still ends a valid
                        	// column list.
                        	tabularQuery.deleteCharAt(tabularQuery.length() - 1);
                        }
                        tabularQuery.append(")");
                    }
                    if (!addPrimaryKeyConstraint) {
                        AMLog.debug("This table does not have primary column::" + table.get("NAME"));
                    }

                    // Same time-unit range and split-week rule as the scalar loop, applied to each
                    // configured table.
                    for (int timeunit = (firstTime ? 0 : 1); timeunit <= dcTablePeriod; timeunit++) {
                        String tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, "" + table.get("NAME"), periodicity);

                        if (!tables.contains(tableName)) {
                            createTabularTable(tabularQuery, tableName);
                            // Runs right after the create call whether or not that statement
                            // succeeded, since createTabularTable only logs failures and returns
                            // nothing.
                            DBQueryUtil.createIndex(tableName, (ArrayList) table.get("INDEX-LIST"));

                            if (periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)) {
                                tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, "" + table.get("NAME"));
                                if (!tables.contains(tableName)) {
                                    createTabularTable(tabularQuery, tableName);
                                    DBQueryUtil.createIndex(tableName, (ArrayList) table.get("INDEX-LIST"));
                                }
                            }
                        }
                    }
                }
            }
            AMLog.debug(String.format("ConfTablesImpl.createTables() :: Successfully created tables for monitor type: %s", monitorType));
        } catch (Exception e) {
            // Any exception after validation, such as a failed query or a null list, lands here;
            // tables already created stay in place and the type is recorded as NO.
            AMLog.logCleanupInfo("[ConfMonitors] Problem with creating data tables for conf monitors with error "+ e.getMessage());
            tablesFullyCreated = false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // This runs after the try block even when creation threw, so an exception records
        // the type as not fully created. An invalid type returns from inside the try and records
        // nothing.
        addEntryToRawTableCreation(monitorType, tablesFullyCreated);
    }

    private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String, String> colSizeAttrList) {
        // Uses false for tableWithNoMO, which is the form the scalar columns take.
        return getColumns(dataType, columns, configIDs, monitorType, tableName, colSizeAttrList, false);
    }

    /**
     * Builds the comma-terminated column definitions for one CREATE TABLE. Each kept column adds
     * the special character, the name, the character again, a space, the type and a comma; an
     * empty result adds nothing to the template.
     */
    private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String, String> colSizeAttrList, boolean tableWithNoMO) {
        String temp_datatype = dataType;
        StringBuffer query = new StringBuffer();

        for (Object columnName : columns) {
            // Restores the default each time, because a size override applied to the previous
            // column would otherwise carry over to this one.
            dataType = temp_datatype;
            String attributeId = ConfMonitorUtil.getInstance().getAttributeID(monitorType, "" + columnName, tableName, tableWithNoMO);  //No I18N

            if (colSizeAttrList != null && !colSizeAttrList.isEmpty() && colSizeAttrList.containsKey(attributeId)) {
                dataType = colSizeAttrList.get(attributeId).toString();
            }
            Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monitorType);

            // A column is left out when its attribute id is in configIDs or is a key in the type's
            // attWithNoUnlimitedDataVsDTable properties; otherwise it is written with the default
            // or overridden type.
            if ((configIDs == null || configIDs.isEmpty() || //No I18N
                    !configIDs.contains(attributeId)) && (attWithNoUnlimitedDataVsDTable == null || !attWithNoUnlimitedDataVsDTable.containsKey(attributeId))) {
                query.append(ConfMonitorUtil.getSpecialCharToAppend());
                query.append(columnName);
                query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
                query.append(dataType);
                query.append(",");  // No I18N
            }
        }
        return query;
    }

    /**
     * Backtick-quoted form with no attribute lookup, override or filtering; each column ends with
     * a comma, and a null list throws.
     */
    private StringBuffer getColumns(String dataType, ArrayList columns) {
        StringBuffer query = new StringBuffer();

        for (Object columnName : columns) {
            query.append("`");
            query.append(columnName);
            query.append("` ");
            query.append(dataType);
            query.append(",");
        }

        return query;
    }

    /**
     * Descending ID order makes the first row the one with the highest ID. Returns -1 when the
     * table is empty or the query fails.
     */
    public long getNextConfTableCreationSchedule() {
        ResultSet rs = null;
        long time = -1;

        try {
            String scheduleQuery = "SELECT SCHEDULEDTIME FROM  AM_CONF_SCHEDULE ORDER BY ID DESC";  // No I18N
            rs = AMConnectionPool.executeQueryStmt(scheduleQuery);
            if (rs.next()) {    // Only last schedule time is retrieved.
                time = rs.getLong("SCHEDULEDTIME");
            }

        } catch (Exception e) {
            AMLog.debug("Problem in getting monitor types" + e.getMessage());

            return time;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return time;
    }

    /**
     * Each call inserts a new row instead of updating one, and getNextConfTableCreationSchedule
     * reads the highest ID. The in-memory schedule is set only after the insert returns; if the
     * insert throws, the stack trace is printed and the cached value is left unchanged.
     */
    public void updateNextConfTableCreationSchedule(long time) {
        try {
            StringBuffer insertConfScheduleQry = null;

            insertConfScheduleQry = new StringBuffer("INSERT INTO AM_CONF_SCHEDULE (SCHEDULEDTIME) VALUES (");  // No I18N 
            insertConfScheduleQry.append(time);
            insertConfScheduleQry.append(")");

            AMConnectionPool.executeUpdateStmt(insertConfScheduleQry.toString());

            ConfMonitorConstants.setLatestConfSchedule(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The template is copied before substitution because the same buffer is reused for every time
     * unit; replacing in place would leave no $table for the next name. Only the first $table is
     * replaced. An invalid name or a failed statement, for example an existing table, is logged
     * and leaves tableCount unchanged.
     */
    public static void createScalarTable(StringBuffer scalarQuery, String tableName) {
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);

        if (validatedTableName == null) {
            AMLog.debug("[ConfMonitors] TableName :: " + tableName + " is not valid, hence not created");
            return;
        }
        StringBuffer scalarQueryToExec = new StringBuffer(scalarQuery);

        AMLog.debug("[ConfMonitors] TableName ::" + validatedTableName + " being created");
        scalarQueryToExec.replace(
                scalarQueryToExec.indexOf("$table"),
                scalarQueryToExec.indexOf("$table") + "$table".length(),
                validatedTableName);
        try {
            AMConnectionPool.executeUpdateStmt(scalarQueryToExec.toString());
            AMLog.debug("ConfTablesImpl.createScalarTable() :: Query for scalar table :: "+scalarQueryToExec.toString());
            tableCount++;
        } catch (Exception e) {
            AMLog.debug("[ConfMonitors] Problem with creating scalar tables"+e.getMessage());
        }
    }

    /**
     * Same steps as createScalarTable, but a failed statement is logged through logCleanupInfo
     * instead of debug.
     */
    public static void createTabularTable(StringBuffer tabularQuery, String tableName) {
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);

        if (validatedTableName == null) {
            AMLog.debug("[ConfMonitors] TableName :: " + tableName + " is not valid, hence not created");
            return;
        }
        StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
        AMLog.debug("[ConfMonitors] TableName ::" + validatedTableName + " being created");
        tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table") + "$table".length(), validatedTableName);
        try {
            AMConnectionPool.executeUpdateStmt(tabularQueryToExec.toString());
            tableCount++;
        } catch (Exception e) {
            AMLog.logCleanupInfo("ConfTableImpl.createTabularTable() :: Problem with creating tabular table"+e.getMessage());
        }
    }

    /**
     * Converts both instants to dates in the JVM default zone and counts calendar days, ignoring
     * time of day: 23:00 one day to 01:00 the next gives 1, while 01:00 to 23:00 on the same day
     * gives 0. The result is negative when the end is earlier.
     */
    public static int getDaysBetweenMilliseconds(long startMillis, long endMillis) {
        LocalDate startDate = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate endDate = Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        int daysBetween = new Long(ChronoUnit.DAYS.between(startDate, endDate)).intValue();

        AMLog.debug("ConfTablesImpl.getWeeksBetweenMilliseconds() :: Days between " + startDate + " and " + endDate + ": " + daysBetween);
        return daysBetween;
    }

    /**
     * Counts whole weeks between the two local dates, so 13 days gives 1, 14 gives 2 and anything
     * under seven gives 0.
     */
    public static int getWeeksBetweenMilliseconds(long startMillis, long endMillis) {
        LocalDate startDate = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate endDate = Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        int weeksBetween = new Long(ChronoUnit.WEEKS.between(startDate, endDate)).intValue();

        AMLog.debug("ConfTablesImpl.getWeeksBetweenMilliseconds() :: Weeks between " + startDate + " and " + endDate + ": " + weeksBetween);
        return weeksBetween;
    }

    /**
     * Used as a concurrent set of monitor types whose on-demand creation is running; putIfAbsent
     * acts as the per-type lock.
     */
    private static final ConcurrentHashMap<String, Boolean> TABLES_CREATING_TYPES = new ConcurrentHashMap<>();

    /**
     * Creates one type's tables on demand when the type is not recorded as created, or always when
     * createTableForCurrentCollection is set. A thread arriving while another is creating the same
     * type returns at once without waiting, so it may go on before the tables exist.
     */
    public static void checkRawDataTablesStatus(String monitorType, boolean createTableForCurrentCollection) {
        if (monitorType == null || monitorType.isEmpty()) {
            AMLog.debug("ConfTablesImpl.checkRawDataTablesStatus() :: Invalid monitor type (null or empty).");
            return;
        }

        ConfMonitorConfiguration config = ConfMonitorConfiguration.getInstance();

        if (!config.isConfMonitor(monitorType) || "QueryMonitor".equals(monitorType)) {
            AMLog.debug("ConfTablesImpl.checkRawDataTablesStatus() :: The provided type is not CONF monitortype or is QueryMonitor :: " + monitorType);
            return;
        }

        if (!ConfMonitorConfiguration.isRawDataTableCreatedForType(monitorType) || createTableForCurrentCollection) {
            // only one thread creates the tables for a given type at a time
            if (TABLES_CREATING_TYPES.putIfAbsent(monitorType, Boolean.TRUE) == null) {
                try {
                    AMLog.debug("ConfTablesImpl.checkRawDataTablesStatus() :: Raw data table for monitor type not found, creating tables for " + monitorType);
                    // The latest schedule is used only if it lies in the future; otherwise the
                    // daily or default period applies. firstTime is true, so unit 0 is included.
                    long nextScheduleTime = ConfMonitorConstants.getLatestConfSchedule();
                    createTables(monitorType, true, nextScheduleTime, createTableForCurrentCollection);
                } finally {
                    TABLES_CREATING_TYPES.remove(monitorType);
                }
            } else {
                AMLog.debug("ConfTablesImpl.checkRawDataTablesStatus() :: Table creation already in-progress\u2026 for the type :: " + monitorType);
            }
        }
    }

    /**
     * Writes the YES or NO status. On PostgreSQL an upsert is used, and ON CONFLICT needs a unique
     * constraint or index on MONITORTYPE. On SQL Server an update runs first and an insert only
     * when no row matched. For other databases neither branch runs, but the log line and cache
     * update below still happen; the cache is also updated when the database write threw.
     */
    public static void addEntryToRawTableCreation(String monitorType, boolean fullyCreated) {
        String safeType = AMSecurityUtil.matchResourceTypeNamePattern(monitorType);

        if (safeType == null)
            return;

        String status = fullyCreated ? "YES" : "NO";

        if (DBQueryUtil.isPgsql()) {
            String pgQuery = "INSERT INTO AM_RAWDATA_CREATED_MONTYPES (MONITORTYPE, FULL_TABLES_CREATED) VALUES (?, ?) " +
                    "ON CONFLICT (MONITORTYPE) DO UPDATE SET FULL_TABLES_CREATED = EXCLUDED.FULL_TABLES_CREATED";  // No I18N
            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement(pgQuery);
                ps.setString(1, safeType);
                ps.setString(2, status);

                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else if (DBQueryUtil.isMssql()) {
            String updateQuery = "UPDATE AM_RAWDATA_CREATED_MONTYPES SET FULL_TABLES_CREATED=? WHERE MONITORTYPE=?";  // No I18N
            String insertQuery = "INSERT INTO AM_RAWDATA_CREATED_MONTYPES (MONITORTYPE, FULL_TABLES_CREATED) VALUES (?, ?)";  // No I18N
            PreparedStatement updatePs = null;

            try {
                updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
                updatePs.setString(1, status);
                updatePs.setString(2, safeType);

                int rows = updatePs.executeUpdate();

                // Zero updated rows means the type has no entry yet; an insert failure is only
                // logged, and the cache below is still updated.
                if (rows == 0) {
                    PreparedStatement insertPs = null;

                    try {
                        insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
                        insertPs.setString(1, safeType);
                        insertPs.setString(2, status);

                        insertPs.executeUpdate();
                    } catch (Exception e) {
                        AMLog.debug("ConfTablesImpl.addEntryToRawTableCreation() :: Failed add entry for monitor type: " + safeType, e);
                    } finally {
                        AMConnectionPool.closePreparedStatement(insertPs);
                    }
                }
            } catch (Exception e) {
                AMLog.debug("ConfTablesImpl.addEntryToRawTableCreation() :: Failed to update the entry for monitor type: " + safeType, e);
            } finally {
                AMConnectionPool.closePreparedStatement(updatePs);
            }
        }

        AMLog.debug("ConfTablesImpl.addEntryToRawTableCreation() :: Entry upserted for monitor type: " + safeType);

        // Caches the validated name with the same status that was written to the table.
        ConfMonitorConfiguration.cacheRawDataTableCreatedMonitorType(safeType, fullyCreated);
    }

    /**
     * Deletes bookkeeping rows for types absent from the given list. If the table holds A, B and C
     * and this run listed A and C, B is removed from the table and from the cache. A read error
     * returns without deleting anything.
     */
    private static void handleOnTableCreation(List<String> rawDataTableCreatedTypes) {
        if (rawDataTableCreatedTypes == null) {
            AMLog.debug("ConfTablesImpl.handleOnTableCreation() :: Provided rawDataTableCreatedTypes is null.");
            return;
        }

        String query = "SELECT MONITORTYPE FROM AM_RAWDATA_CREATED_MONTYPES";
        List<String> typesInDBList = new ArrayList<>();
        ResultSet rs = null;

        try {
            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                typesInDBList.add(rs.getString(1));
            }
        } catch (Exception e) {
            AMLog.debug("ConfTablesImpl.handleOnTableCreation() :: Error fetching monitor types from DB.", e);
            return;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        // Leaves only types that are recorded in the table but were not listed in this run.
        typesInDBList.removeAll(rawDataTableCreatedTypes);

        if (typesInDBList.isEmpty()) {
            AMLog.debug("ConfTablesImpl.handleOnTableCreation() :: No obsolete monitor types found.");
            return;
        }

        StringJoiner joiner = new StringJoiner(",", "(", ")");
        ConfMonitorConfiguration.getInstance();

        for (String type : typesInDBList) {
            String safeType = AMSecurityUtil.matchResourceTypeNamePattern(type);

            // Names failing validation are neither put into the delete nor removed from the cache.
            if (safeType == null)
                continue;

            joiner.add("'" + safeType + "'");
            // The cache entry is removed before the DELETE runs, so a failed delete leaves the row
            // in the table but not in the cache.
            ConfMonitorConfiguration.removeRawDataTableCreatedMonitorType(type);
        }

        // Each value is a validated name in single quotes. If every remaining name failed
        // validation, the joiner yields an empty "()" and the resulting error is logged below.
        String deleteQuery = "DELETE FROM AM_RAWDATA_CREATED_MONTYPES WHERE MONITORTYPE IN " + joiner;

        try {
            int recordsDeleted = AMConnectionPool.executeUpdateStmt(deleteQuery);

            AMLog.debug(String.format("ConfTablesImpl.handleOnTableCreation() :: Removed %d obsolete raw data table types: %s",
                    recordsDeleted, joiner));
        } catch (Exception e) {
            AMLog.debug("ConfTablesImpl.handleOnTableCreation() :: Error while deleting obsolete monitor types.", e);
        }
    }
}
