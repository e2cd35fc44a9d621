/*
 * Creates the database tables that hold collected data for each configurable monitor type, one
 * table per time unit. The instance createTables reads the monitor types and calls the static
 * createTables(String, boolean) for each one. That method builds CREATE TABLE templates with a
 * "$table" placeholder from the type's scalar and tabular attributes, then creates each missing
 * table through createScalarTable and createTabularTable. Those two bump the static tableCount,
 * which the instance method records per type and then resets to zero, so the counts are only right
 * when types are processed one at a time. A separate pair of methods reads and appends the next
 * creation time in AM_CONF_SCHEDULE.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class ConfTablesImpl {
    /**
     * Number of tables created for each monitor type in the last run, used only for the summary
     * log; it lives as long as the instance, so later runs overwrite the entries for the same
     * types.
     */
    private HashMap<String, Integer> monitorVsCreatedTableCount = new HashMap<>();
    /**
     * Static counter of CREATE statements that did not throw, shared by every instance and thread;
     * the per-type loop resets it after each type.
     */
    private static int tableCount = 0;

    public void createTables(boolean firstTime) {
        ResultSet rs = null;
        try {
            String monTypeQuery = "SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor'";
            // On PostgreSQL the three listed types sort first, in the array's order, because
            // array_position gives null for any other name and PostgreSQL puts nulls last in
            // ascending order.
            if(DBQueryUtil.isPgsql()){
                monTypeQuery = "SELECT TYPENAME FROM AM_MONITOR_TYPES WHERE AMCREATED='YES' AND TYPENAME != 'QueryMonitor' " +
                        "ORDER BY array_position(array['Tomcat-server'::varchar,'PostgreSQL'::varchar,'Port-Test'::varchar], AM_MONITOR_TYPES.TYPENAME)";
            }
              rs = AMConnectionPool.executeQueryStmt(monTypeQuery);
            ArrayList typeList = new ArrayList();
            while(rs.next()) {
                typeList.add(rs.getString("TYPENAME"));
            }
            for(int n=0;n<typeList.size();n++){
                createTables((String) typeList.get(n), firstTime);
                monitorVsCreatedTableCount.put(String.valueOf(typeList.get(n)), tableCount);
                // With that ordering, index 2 is the third of the leading types when all three
                // exist, so the flag is raised once their tables have been handled.
                if(DBQueryUtil.isPgsql() && n == 2){
                    Constants.defaultConfMonitorTypesCreated = true;
                }
                // A failure inside the per-type call is logged there and does not throw, so the
                // partial count is still recorded before this reset.
                tableCount = 0;
            }
        } catch(Exception e) {
            AMLog.debug("Problem in getting monitor types" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        try{
            if(monitorVsCreatedTableCount.size()>0) {
                StringBuilder timetaken = new StringBuilder();
                for (String monitorType : monitorVsCreatedTableCount.keySet()) {
                    timetaken.append(monitorType).append(" : ").append(monitorVsCreatedTableCount.get(monitorType)).append(", ");
                }
                if(timetaken.length()>0) {
                    // Removes the comma of the trailing ", " and leaves the space, so "A : 3, "
                    // becomes "A : 3 ".
                    timetaken.deleteCharAt(timetaken.length() - 2);
                }
                AMLog.logCleanupInfo("ConfTablesImpl :: createTables : Number of tables created for each monitor type is : " + timetaken.toString());
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * When firstTime is true the loops start at time unit 0, otherwise at 1. Any exception is
     * logged and stops the rest of this type's tables.
     */
    public static void createTables(String monitorType, boolean firstTime) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            HashMap scalarAttributesMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(monitorType);
            ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monitorType);
            ArrayList configids = ConfMonitorConfiguration.getInstance().getConfigidsList(monitorType);
            HashMap<String,String> ColSizeAttrList = new HashMap();
            if(ConfMonitorConfiguration.getInstance().getDataType(monitorType)!=null){
                   ColSizeAttrList = ConfMonitorConfiguration.getInstance().getDataType(monitorType);
                }
            ArrayList scalarnumericNames = null;
            ArrayList scalarstringNames = null;
            ArrayList scalarconfigIDs = null;
            // Tables flagged CREATEMO_FOR_ROWS='NO' are collected so that their column attribute
            // ids are looked up with the tableWithNoMO flag set.
            String createMOQuery = "SELECT s.TABLENAME from AM_SCRIPT_TABLES s, AM_MONITOR_TYPES m where s.SCRIPTID=m.TYPEID and m.TYPENAME=? and s.CREATEMO_FOR_ROWS='NO'";
            ps = AMConnectionPool.getPreparedStatement(createMOQuery);
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);
            ArrayList tableWithNoMOList = new ArrayList();
            while (rs.next()) {
                tableWithNoMOList.add(rs.getString("TABLENAME"));
            }
            if (scalarAttributesMap != null && !scalarAttributesMap.isEmpty()) {
                scalarnumericNames = (ArrayList) scalarAttributesMap.get("SCALARNUMERICNAMES");
                scalarstringNames = (ArrayList) scalarAttributesMap.get("SCALARSTRINGNAMES");
            }
            // Every column fragment ends with a comma, so the PRIMARY KEY clause closes the list;
            // "$table" is replaced per table name at creation time.
            StringBuffer scalarQuery = new StringBuffer("CREATE TABLE $table");
            scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,");
            scalarQuery.append("RESPONSETIME BIGINT NOT NULL,");
            scalarQuery.append("COLLECTIONTIME BIGINT NOT NULL,");
            if (scalarnumericNames != null && !scalarnumericNames.isEmpty()) {
                scalarQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), scalarnumericNames, configids, monitorType, null, ColSizeAttrList));
            }
            if (scalarstringNames != null && !scalarstringNames.isEmpty()) {
                scalarQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), scalarstringNames, configids, monitorType, null, ColSizeAttrList));
            }
            scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");
            ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
            int dcTablePeriod = 1;
            int periodicity = 1;
            // Daily types use time units up to 7 with periodicity 2; every other type uses units
            // up to 1 with periodicity 1.
            if(monTypesDaily != null && monTypesDaily.contains(monitorType)){
                dcTablePeriod = 7;
                periodicity = 2;
            }
            // For example, a non-daily type with firstTime false only visits time unit 1, while
            // firstTime true visits 0 and 1.
            for(int timeunit = firstTime ? 0 : 1 ; timeunit <= dcTablePeriod; timeunit++) {
                String tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
                if(!DBUtil.isTableExists(tableName,false)) {
                    createScalarTable(scalarQuery, tableName);
                    // For split-week units an extra table, named without the periodicity argument,
                    // is created as well, but only when the periodicity-based table was itself
                    // missing.
                    if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)){
                        tableName = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType);
                        if(!DBUtil.isTableExists(tableName,false)) {
                            createScalarTable(scalarQuery, tableName);
                        }
                    }
                }
            }

            if (tablesList != null && !tablesList.isEmpty()) {
                for (Object tableMap : tablesList) {
                    HashMap table = (HashMap) tableMap;
                    boolean tableWithNoMO = false;
                    if(tableWithNoMOList.contains(table.get("NAME"))){
                        tableWithNoMO = true;
                    }
                    StringBuffer tabularQuery = new StringBuffer("CREATE TABLE $table");
                        tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,");
                        tabularQuery.append("COLLECTIONTIME BIGINT NOT NULL,");
                        tabularQuery.append(getColumns(ConfMonitorUtil.getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids, monitorType, table.get("NAME") + "", ColSizeAttrList,tableWithNoMO));
                        tabularQuery.append(getColumns(ConfMonitorUtil.getStringDataType(), (ArrayList) table.get("STRINGNAMES"), configids, monitorType, table.get("NAME") + "", ColSizeAttrList,tableWithNoMO));
                    // Without the primary key the last column's trailing comma is deleted and the
                    // list is closed; if there are no columns, the comma after COLLECTIONTIME is
                    // the one removed.
                    boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String) table.get("NAME"));
                    if(addPrimaryKeyConstraint){
                        tabularQuery.append("PRIMARY KEY (COLLECTIONTIME,RESOURCEID))");
                    }else{
                        tabularQuery.deleteCharAt(tabularQuery.length() - 1);
                        tabularQuery.append(")");
                    }

                    if(!addPrimaryKeyConstraint){
                        AMLog.debug("This table does not have primary column::" + table.get("NAME") + "");
                    }

                    for(int timeunit = firstTime ? 0 : 1 ; timeunit <= dcTablePeriod; timeunit++) {
                            String tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, table.get("NAME") + "", periodicity);
                            if (!DBUtil.isTableExists(tableName, false)) {
                                createTabularTable(tabularQuery, tableName);
                                // Indexes from the table's INDEX-LIST are applied to the same name
                                // right after the create attempt.
                                DBQueryUtil.createIndex(tableName, (ArrayList) table.get("INDEX-LIST"));
                                    if(periodicity == 1 && ConfMonitorUtil.isSplitWeek(timeunit)){
                                        tableName = ConfMonitorUtil.getInstance().getTabularTableName(timeunit, monitorType, table.get("NAME") + "");
                                        if (!DBUtil.isTableExists(tableName, false)) {
                                            createTabularTable(tabularQuery, tableName);
                                            DBQueryUtil.createIndex(tableName, (ArrayList) table.get("INDEX-LIST"));
                                        }
                                    }
                            }
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCleanupInfo("[ConfMonitors] Problem with creating data tables for conf monitors with error "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }

    }

    public void cleanupTables() {
        
    }

    /**
     * Used for scalar columns, which have no table name and never take the tableWithNoMO flag.
     */
    private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String,String> colSizeAttrList) {
        return  getColumns(dataType,columns,configIDs,monitorType,tableName,colSizeAttrList,false);
    }
    /**
     * Returns one "quoted-name type," fragment per kept column, with the name wrapped by
     * getSpecialCharToAppend on both sides. A per-attribute entry in colSizeAttrList replaces the
     * default type. Columns whose attribute id is a config id, or a key of the type's
     * attWithNoUnlimitedDataVsDTable, are left out.
     */
    private static StringBuffer getColumns(String dataType, ArrayList columns, ArrayList configIDs, String monitorType, String tableName, HashMap<String,String> colSizeAttrList,boolean tableWithNoMO) {

        String temp_datatype =dataType;
         StringBuffer query = new StringBuffer();
        for (Object columnName : columns) {
            // Restores the default type so that an override for the previous column does not carry
            // over to this one.
            dataType=temp_datatype;
            String attributeId = ConfMonitorUtil.getInstance().getAttributeID(monitorType, columnName + "", tableName, tableWithNoMO);
            if(colSizeAttrList !=null && !colSizeAttrList.isEmpty() && colSizeAttrList.containsKey(attributeId)){
                dataType = colSizeAttrList.get(attributeId).toString();
              }
            Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(monitorType);
            if ((configIDs != null && !configIDs.isEmpty() && configIDs.contains(attributeId)) || (attWithNoUnlimitedDataVsDTable != null && attWithNoUnlimitedDataVsDTable.containsKey(attributeId))) {
                continue;
            }
            query.append(ConfMonitorUtil.getSpecialCharToAppend());
            query.append(columnName);
            query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
            query.append(dataType);
            query.append(",");
        }
        return query;
    }

    /**
     * Always quotes names with backticks and applies the same type to every column, with no
     * attribute lookup or filtering.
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
     * Returns SCHEDULEDTIME from the row with the highest ID, or -1 when the table is empty or the
     * query fails.
     */
    public long getNextConfTableCreationSchedule() {
        ResultSet rs = null;
        long time = -1;
        try {
            String scheduleQuery = "SELECT SCHEDULEDTIME FROM  AM_CONF_SCHEDULE ORDER BY ID DESC";
            rs = AMConnectionPool.executeQueryStmt(scheduleQuery);
            if(rs.next()) {
                time = rs.getLong("SCHEDULEDTIME");
            }
        } catch(Exception e) {
            AMLog.debug("Problem in getting monitor types" + e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return time;
    }

    /**
     * Adds a new row rather than changing an existing one; the in-memory latest schedule is set
     * only when the insert did not throw.
     */
    public void updateNextConfTableCreationSchedule(long time) {
        try {
            StringBuffer insertConfScheduleQry = new StringBuffer("INSERT INTO AM_CONF_SCHEDULE (SCHEDULEDTIME) VALUES (");
            insertConfScheduleQry.append(time);
            insertConfScheduleQry.append(")");
            AMConnectionPool.executeUpdateStmt(insertConfScheduleQry.toString());
            ConfMonitorConstants.setLatestConfSchedule(time);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A name rejected by matchTableNamePattern (null result) is logged and nothing is created or
     * counted.
     */
    public static void createScalarTable(StringBuffer scalarQuery, String tableName){
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        if(validatedTableName == null) {
            AMLog.debug("[ConfMonitors] TableName :: "+tableName+" is not valid, hence not created");
            return;
        }
         // Works on a copy so the shared template keeps its "$table" placeholder for the next time
         // unit.
         StringBuffer scalarQueryToExec = new StringBuffer(scalarQuery);
            AMLog.debug("[ConfMonitors] TableName ::" + validatedTableName + " being created");
            // Only the first "$table" occurrence is replaced, which is the only one the template
            // holds.
            scalarQueryToExec.replace(scalarQueryToExec.indexOf("$table"), scalarQueryToExec.indexOf("$table") + "$table".length(), validatedTableName);
            try {
                AMConnectionPool.executeUpdateStmt(scalarQueryToExec.toString());
                // Counts only statements that returned without an exception; failures are just
                // logged.
                tableCount +=1;
            } catch (Exception e) {
                AMLog.debug("[ConfMonitors] Problem with creating scalar tables" + e.getMessage());
            }
    }

    /**
     * Same steps as createScalarTable: validate the name, copy the template, replace "$table",
     * execute, and count on success.
     */
    public static void createTabularTable(StringBuffer tabularQuery, String tableName){
        String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        if(validatedTableName == null) {
            AMLog.debug("[ConfMonitors] TableName :: "+tableName+" is not valid, hence not created");
            return;
        }
            StringBuffer tabularQueryToExec = new StringBuffer(tabularQuery);
            AMLog.debug("[ConfMonitors] TableName ::" + validatedTableName + " being created");
            tabularQueryToExec.replace(tabularQueryToExec.indexOf("$table"), tabularQueryToExec.indexOf("$table") + "$table".length(), validatedTableName);
            try {
                AMConnectionPool.executeUpdateStmt(tabularQueryToExec.toString());
                tableCount +=1;
            } catch (Exception e) {
                AMLog.debug("[ConfMonitors]  Problem with creating tabular table" + e.getMessage());
            }
    }
}
