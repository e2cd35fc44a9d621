/*
 * Drops the date-suffixed raw data tables of conf based monitors once they are older than the
 * configured cleanup interval, then drops the data tables of script tables queued in
 * MonitorsAdder.typeVsTableTodelete. run builds a map of table name to periodicity from two
 * information_schema queries, passes each entry to addtoDroplist, executes the collected DROP
 * statements, records the run time and reschedules itself on the "main" scheduler. It then calls
 * dropRemovedTablesFromDB when removed tables are queued. Both methods fill, execute and clear the
 * shared dropTableslist, so they are meant to run one after the other on the same thread.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.MonitorsAdder;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

// This class is used for cleaning up CONF based Monitors tables where it's SCALAR value is stored.

public class ConfTablesCleanup extends Thread {

    /**
     * Parsed once when the instance is created and compared in addtoDroplist with a table's age in
     * whole days; a non-numeric configured value makes construction throw.
     */
    int cleanupInterval = Integer.parseInt(AMAutomaticPortChanger.getConfdataCleanupInterval()); // No I18N
    /**
     * Shared by run and dropRemovedTablesFromDB. Statements added in run stay here until run has
     * executed them, or until the finally block of run clears the list.
     */
    ArrayList<String> dropTableslist = new ArrayList();

        /**
         * Runs one cleanup pass. A failure anywhere inside the outer try is printed and the task
         * is still rescheduled, but LastConfCleanupUpdatedTime is then left unchanged.
         */
        @Override
        public void run() {
            // The same start time feeds the proceed check, is stored as the last cleanup time and
            // gives the total duration logged at the end.
            long time = System.currentTimeMillis();
            AMLog.logCleanupInfo("ConfTablesCleanup :: Starting Raw Data Cleanup of Conf Based Monitors"); // No I18N
            ResultSet rs1 = null;
            ResultSet rs2 = null;
            try {
                String updatedData = DBUtil.getGlobalConfigValue("LastConfCleanupUpdatedTime");// No I18N
                // A missing or empty stored value counts as 0, meaning no earlier run; a
                // non-numeric value throws and goes to the outer catch.
                long lastUpdatedTime = updatedData != null && !"".equals(updatedData) ? Long.parseLong(updatedData) : 0;//No I18N
                // With no recorded earlier run the cleanup always proceeds; otherwise
                // ConfMonitorUtil.dataCleanupProcessCheck compares the current and recorded times.
                boolean proceed = lastUpdatedTime != 0L ? ConfMonitorUtil.dataCleanupProcessCheck(time, lastUpdatedTime) : true;
                if (proceed) {
                    AMLog.logCleanupInfo("ConfTablesCleanup() :: Conf raw data cleanup was started, and LastConfCleanupUpdatedTime  " + lastUpdatedTime + " time " + time);//No I18N
                    String query = null;
                    String dataBaseName = AMAutomaticPortChanger.getDatabaseName();

                    // PostgreSQL matches a table when its upper-cased name contains an archive
                    // prefix anywhere; the other branch joins on the name starting with the
                    // prefix, using + for string concatenation. Both skip min/max/avg tables and a
                    // fixed list of non-conf tables.
                    if (DBQueryUtil.isPgsql()) {//No I18N
                        query = "select SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "')  SCHEMATABLES  join AM_ATTRIBUTES_ARCHIVAL on UPPER(SCHEMATABLES.TABLE_NAME)  like CONCAT('%', AM_ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX ,'%') and SCHEMATABLES.TABLE_NAME not like '%minmaxavgdata' and SCHEMATABLES.TABLE_NAME not in ('am_amazon_ec2instanceosmapping','am_rbmdata','am_rbmagentdata','am_rbmagentschedule','am_rum_user_session_data_raw','am_rum_transaction_data_raw','am_rum_errortrace_data','am_rum_resource_data','am_rum_ajacxalls_data','am_rum_monitor_details','am_rum_mas_details','am_rum_server_details','am_rumagentdata','am_mobile_apm_user_session_data_raw','am_mobile_apm_device_info_data_raw','am_mobile_apm_errortrace_data','am_mobile_apm_transactions_data_raw') group by SCHEMATABLES.TABLE_NAME,AM_ATTRIBUTES_ARCHIVAL.PERIODICITY order by SCHEMATABLES.TABLE_NAME";//No I18N
                    } else {
                        query = "select SCHEMATABLES.TABLE_NAME,ATTRIBUTES_ARCHIVAL.PERIODICITY from (SELECT TABLE_NAME FROM information_schema.tables where TABLE_CATALOG='" + dataBaseName.toLowerCase() + "' and TABLE_NAME not like '%minmaxavgdata' and TABLE_NAME not in ('am_amazon_ec2instanceosmapping','am_rbmdata','am_rbmagentdata','am_rbmagentschedule','am_rum_user_session_data_raw','am_rum_transaction_data_raw','am_rum_errortrace_data','am_rum_resource_data','am_rum_ajacxalls_data','am_rum_monitor_details','am_rum_mas_details','am_rum_server_details','am_rumagentdata','am_mobile_apm_user_session_data_raw','am_mobile_apm_device_info_data_raw','am_mobile_apm_errortrace_data','am_mobile_apm_transactions_data_raw')) SCHEMATABLES join (select DISTINCT(ARCHIVETABLE_PREFIX) AS ARCHIVETABLE_PREFIX,PERIODICITY from AM_ATTRIBUTES_ARCHIVAL) ATTRIBUTES_ARCHIVAL on SCHEMATABLES.TABLE_NAME like ATTRIBUTES_ARCHIVAL.ARCHIVETABLE_PREFIX+'%' group by SCHEMATABLES.TABLE_NAME, ATTRIBUTES_ARCHIVAL.PERIODICITY order by TABLE_NAME";//No I18N
                    }
                    AMLog.logCleanupInfo("ConfTablesCleanup :: Query to fetch all conf data tables :: " + query);
                    rs1 = AMConnectionPool.executeQueryStmt(query);

                    // Keyed by table name, so if a table matches prefixes with different
                    // periodicities, the row read last wins.
                    HashMap<String,Integer> tables = new HashMap<String,Integer>();
                    String tName = null;

                    while(rs1.next()) {

                        tName = rs1.getString(1);
                        int periodicity = rs1.getInt(2);
                        tables.put(tName,periodicity);
                    }

                    StringBuilder queryBuilder = new StringBuilder();
                    HashMap<String, String> mType = new HashMap<String, String>();
                    StringBuilder whereCondn = new StringBuilder(" (");
                    HashSet<String> monitorTypes = new HashSet();
                    // These types have no rows in AM_ATTRIBUTES_ARCHIVAL, so their tables are
                    // found by name pattern instead; QueryMonitor is removed and so its tables
                    // never enter this second query.
                    monitorTypes.addAll(ConfMonitorUtil.getMonitorTypesWithoutAttributes());
                    monitorTypes.addAll(ConfMonitorConfiguration.getInstance().getMonitorTypeWithoutScalarAttributes());
                    monitorTypes.remove("QueryMonitor");
                    AMLog.logCleanupInfo("ConfTablesCleanup :: Monitor types that does not have entries in AM_ATTRIBUTES_ARCHIVAL from ConfMonitorUtil :" + monitorTypes);

                    for (String monType : monitorTypes) {

                        // Strips slashes, whitespace, hyphens and the listed symbols, then
                        // lowercases; for example "My-App Type" becomes "myapptype". Types that
                        // fail the resource type pattern are skipped, and mType maps the kept form
                        // back to the original name.
                        String type = monType.replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toLowerCase();
                        type = AMSecurityUtil.matchResourceTypeNamePattern(type);
                        if(type==null)
                            continue;
                        mType.put(type, monType);
                        whereCondn.append("TABLE_NAME like  ");
                        whereCondn.append("'%").append(type).append("%' OR ");
                    }

                    // Removes the trailing "OR " of the last clause. If no type was added, a
                    // clause that matches nothing is added first so the condition stays valid.
                    if (mType.isEmpty()) {
                        whereCondn.append("1=0 OR ");
                    }
                    // Deletes the last three characters, "OR ". For one type "abc", " (TABLE_NAME
                    // like  '%abc%' OR " becomes " (TABLE_NAME like  '%abc%' " and then gets the
                    // closing ") ".
                    whereCondn.delete(whereCondn.length()-3, whereCondn.length());
                    whereCondn.append(") ");
                    queryBuilder.append("select TABLE_NAME FROM information_schema.tables where ");
                    queryBuilder.append(whereCondn);
                    if (DBQueryUtil.isPgsql()) {
                        queryBuilder.append("and TABLE_SCHEMA='public' ");
                    }
                    queryBuilder.append(" and TABLE_NAME not like '%minmaxavgdata' "); //No I18N
                    queryBuilder.append(" and lower(TABLE_CATALOG)=");
                    queryBuilder.append("'").append(dataBaseName.toLowerCase()).append("'");

                    AMLog.logCleanupInfo("ConfTablesCleanup :: Query to fetch tables pertaining to missing entries in AM_ATTRIBUTES_ARCHIVAL :" + queryBuilder.toString());

                    ArrayList<String> tablesList = new ArrayList<String>();

                    // Monitor types whose tables are daily; every other type found here is treated
                    // as weekly.
                    ArrayList<String> dailyTables = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
                    // A failure in this query is only printed, so the run continues with whatever
                    // rows were read plus the tables from the first query.
                    try {
                        rs2 = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
                        while (rs2.next()) {
                            tablesList.add(rs2.getString(1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(String tabName : tablesList){
                        // Only names with exactly three underscore-separated tokens are used; the
                        // middle token, lowercased, is looked up in mType. For "am_abc_suffix" the
                        // type is "abc". A name of any other shape is ignored here.
                        StringTokenizer strTokens= new StringTokenizer(tabName, "_");
                        String type = null;
                        if(strTokens.countTokens() == 3){
                            type = tabName.substring(tabName.indexOf("_")+1,tabName.lastIndexOf("_")).toLowerCase();
                            String monType = mType.get(type);
                            // 2 = daily, 1 = weekly
                            int periodicity =  dailyTables.contains(monType) ? 2 : 1;

                            AMLog.logCleanupInfo("ConfTablesCleanup :: table name -->" + tabName);
                            AMLog.logCleanupInfo("ConfTablesCleanup :: type -->" + type);
                            // Overrides any periodicity the first query stored for the same table.
                            tables.put(tabName, periodicity);

                        }
                    }

                    // addtoDroplist decides per table whether it is old enough and, if so, appends
                    // a DROP TABLE statement to dropTableslist.
                    Iterator<Map.Entry<String, Integer>> tableEntries = tables.entrySet().iterator();
                    while (tableEntries.hasNext()) {
                        Map.Entry<String, Integer> tEntry = tableEntries.next();
                        addtoDroplist(tEntry.getKey(), tEntry.getValue());
                    }

                    AMLog.logCleanupInfo("ConfTablesCleanup :: Cleanup Interval :: " + cleanupInterval + " days");
                    AMLog.logCleanupInfo("ConfTablesCleanup :: #### Drop Table Queries #### ");

                    for(String s : dropTableslist)
                        AMLog.logCleanupInfo(s);

                    AMLog.logCleanupInfo("ConfTablesCleanup :: #### Drop Table Queries #### ");

                    // The last cleanup time is stored only after the batch returns normally; if it
                    // throws, the older time stays and the next check uses it.
                    AMBatchStmtExecutor.executeBatch(dropTableslist);
                    dropTableslist.clear();
                    DBUtil.insertOrUpdateGlobalConfigValue("LastConfCleanupUpdatedTime", String.valueOf(time));//No I18N
                } else {
                    AMLog.logCleanupInfo("ConfTablesCleanup not started due to isSameDate " + proceed + " lastUpdatedTime " + lastUpdatedTime + " time " + time);//No I18N
                }
                AMLog.logCleanupInfo("ConfTablesCleanup :: Next Cleanup Time :: " + ConfMonitorUtil.getNextCleanUpTime());
                // The task reschedules itself whether or not cleanup ran; when an earlier step
                // threw, the catch below reschedules it.
                Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getNextCleanUpTime());
                AMLog.logCleanupInfo("ConfTablesCleanup :: Raw Data Cleanup of Conf Based Monitors is Completed");
                // Removed-table cleanup runs after rescheduling; the statements executed above
                // were already taken out of dropTableslist.
                if (MonitorsAdder.typeVsTableTodelete.size() > 0) {
                    // dropRemovedTablesFromDB reuses dropTableslist, which is why it must be empty
                    // at this point.
                    dropRemovedTablesFromDB();
                } else {
                    AMLog.logCleanupInfo("ConfTablesCleanup :: No table is removed from CONF monitors.");//No I18N
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Rescheduling here keeps the periodic cleanup alive after a failure; the stored
                // last cleanup time is not updated on this path.
                Scheduler.getScheduler("main").scheduleTask(this, ConfMonitorUtil.getNextCleanUpTime());
            } finally {
                AMConnectionPool.closeStatement(rs1);
                AMConnectionPool.closeStatement(rs2);
                // Clearing in finally guarantees that statements left over from a failed run are
                // never executed by a later call.
                dropTableslist.clear();
            }
            AMLog.logCleanupInfo("ConfTablesCleanup total time taken " + (System.currentTimeMillis() - time));
        }
    /**
     * For each monitor type, the map value is a comma-separated list of removed script table
     * names. Phase one collects the archive prefixes of those tables' attributes into one OR
     * condition; phase two deletes each script table per resource and removes its attributes.
     * After all types, tables whose names start with any collected prefix are dropped. The queue
     * is cleared only when no exception reaches the outer catch, so on failure it is kept for the
     * next call.
     */
    public void dropRemovedTablesFromDB() {
        // Accumulates prefix conditions across every monitor type, so all data tables are dropped
        // in a single batch after the loop.
        StringBuilder dataTablePrefix = new StringBuilder();
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement ps = null;
        AMLog.debug("Invoking the raw data table cleanup for removed tables");//No I18N
        try{
            for(Map.Entry<String, String> temp: MonitorsAdder.typeVsTableTodelete.entrySet()) {
                String deleteQuery = null;
                AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Query executed for monitor " + temp.getKey() + " for tables " + temp.getValue()); //No I18N
                String monitorTypeName = temp.getKey();
                ArrayList<String> removedTables = new ArrayList();
                // Blank entries are discarded: "t1, ,t2" gives [t1, t2]; a type whose list ends up
                // empty is skipped entirely.
                String[] tabName = temp.getValue().split(",");
                for (String tableName : tabName) {
                    if(tableName.trim().length()>0)
                        removedTables.add(tableName.trim());
                }
                if(removedTables.isEmpty())
                    continue;
                // One placeholder per table; three tables give "?,?,?", shared by both queries for
                // this type.
                String placeholders = String.join(",",Collections.nCopies(removedTables.size(),"?"));
                try{
                    deleteQuery = "Select distinct(ARCHIVETABLE_PREFIX) from AM_ATTRIBUTES_ARCHIVAL a join AM_CAM_DC_ATTRIBUTES c on a.ATTRIBUTEID=c.ATTRIBUTEID join AM_SCRIPT_TABLES s on c.GROUPID=s.TABLEID and s.TABLENAME in ("+placeholders+") join AM_MONITOR_TYPES t on s.SCRIPTID=t.TYPEID and t.TYPENAME=?";
                    ps = AMConnectionPool.getPreparedStatement(deleteQuery);
                    // Parameter order follows the SQL: table names take positions 1 to n and the
                    // type name takes n+1; the second query uses the reverse order.
                    int i = 1;
                    for(String removedTable:removedTables){
                        ps.setString(i++, removedTable);
                    }
                    ps.setString(i, monitorTypeName);
                    rs = AMConnectionPool.executeQuery(ps);
                    while(rs.next()) {
                        // Only prefixes that pass the table name pattern check are put into the
                        // SQL; each adds "upper(TABLE_NAME) like 'PREFIX%' OR ".
                        String prefixPattern = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVETABLE_PREFIX"));
                        if (prefixPattern != null) {
                            dataTablePrefix = dataTablePrefix.append("upper(TABLE_NAME) like '").append(prefixPattern.toUpperCase()).append("%'").append(" OR ");
                        } else {
                            AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Pattern match returned null for ARCHIVETABLE_PREFIX: "+rs.getString("ARCHIVETABLE_PREFIX"));
                        }
                    }
                    AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Datatable to drop : " + dataTablePrefix.toString());
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in collecting tables prefix for type " + temp.getKey() + " and tables " + temp.getValue() + " with error " + e.getMessage());//No I18N

                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
                try{
                    deleteQuery = "Select s.TABLENAME,s.TABLEID from AM_SCRIPT_TABLES s join AM_MONITOR_TYPES t on s.SCRIPTID=t.TYPEID and t.TYPENAME=? and s.TABLENAME in ("+placeholders+")";
                    ps = AMConnectionPool.getPreparedStatement(deleteQuery);
                    ps.setString(1, monitorTypeName);
                    int i = 2;
                    for(String removedTable:removedTables){
                        ps.setString(i++, removedTable);
                    }
                    rs = AMConnectionPool.executeQuery(ps);
                    Long[] resourceids = null;
                    String typeid = null;
                    while(rs.next()) {
                        String oldTableName = rs.getString("TABLENAME");
                        int tableId = rs.getInt("TABLEID");
                        AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Removing table " + oldTableName + " with id " + tableId + " for monitor type " +monitorTypeName);
                        // Resource ids and the type id are looked up once per monitor type, on the
                        // first matching script table.
                        if(resourceids == null){
                            resourceids = DBUtil.getResourceIdForType(new String[]{monitorTypeName});
                            typeid = Constants.getTypeId(monitorTypeName);
                        }
                        if (resourceids.length > 0) {
                            for (int j = 0; j < resourceids.length; j++) {
                                 int resourceid = Integer.parseInt(String.valueOf(resourceids[j]));
                                 AMLog.logCleanupInfo(oldTableName + " Table MO deletion for resourceid = " + resourceid);
                                 // Deletes this script table's data for every resource of the type
                                 // before its attributes are removed.
                                 ScheduleScriptDataCollection.deleteTable(resourceid, String.valueOf(tableId), monitorTypeName, typeid, false);
                            }
                        }
                        // Attributes are removed even when the type has no resources.
                        ConfMonitorUtil.deleteConfTableAttributes(tableId,monitorTypeName);
                    }
                }catch(Exception e){
                    AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in deleting old table attributes : " + monitorTypeName + " with error -> " + e.getMessage());//No I18N
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
            // With no collected prefixes no table is dropped, yet the queue is still cleared
            // below.
            if(dataTablePrefix.length() > 0){
                // Cuts off the trailing " OR " of the last prefix condition.
                String inCondtion = dataTablePrefix.substring(0, dataTablePrefix.lastIndexOf(" OR "));
                String query = "Select TABLE_NAME from Information_Schema.tables where " + inCondtion;
                AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Query to fetch all conf raw data tables which is not needed :: " + query);

                rs1 = AMConnectionPool.executeQueryStmt(query);
                while (rs1.next()) {
                    String validatedTableName = AMSecurityUtil.matchTableNamePattern(rs1.getString(1));
                    if (validatedTableName != null) {
                        String dropPartitionQuery = null;
                        // PostgreSQL, and SQL Server with a major version above 14, use DROP TABLE
                        // IF EXISTS; other databases check existence first and skip missing
                        // tables.
                        if (DBQueryUtil.isPgsql() || (DBQueryUtil.isMssql() && DBQueryUtil.dbMajorVersion > 14)) {
                            dropPartitionQuery = "DROP TABLE IF EXISTS " + validatedTableName;
                        } else if (DBUtil.isTableExists(validatedTableName)) {
                            dropPartitionQuery = "DROP TABLE "+validatedTableName;
                        } else {
                            AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Table does not exist : "+validatedTableName);
                        }
                        if (dropPartitionQuery!=null) {
                            dropTableslist.add(dropPartitionQuery);
                            AMLog.logCleanupInfo(dropPartitionQuery);
                        }
                    } else {
                        AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Pattern match returned null for table name: "+rs1.getString(1));
                    }
                }
                // Executes the drops collected above.
                AMBatchStmtExecutor.executeBatch(dropTableslist);
            }
            // Reached only when no exception escaped, so queued removals survive a failed pass.
            MonitorsAdder.typeVsTableTodelete.clear();
        } catch(Exception e){
            AMLog.logCleanupInfo("ConfTablesCleanup :: dropRemovedTablesFromDB : Exception occur in deleting old table : " + MonitorsAdder.typeVsTableTodelete.toString() + " -> " + e.getMessage()); //No I18N
           e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs1);
            // Empties the shared list whether or not the batch ran, leaving it clean for the next
            // run.
            dropTableslist.clear();
        }
    }

        /**
         * Reads the text after the last underscore as a date, using the daily or weekly format as
         * ConfMonitorConstants.isDailyTable decides for the name. A suffix that does not parse is
         * logged and the table is kept.
         */
        public void addtoDroplist(String tName, int periodicity){
            try {
                String suffix = tName.substring(tName.lastIndexOf("_") + 1, tName.length());
                SimpleDateFormat sdf = ConfMonitorConstants.isDailyTable(tName) ? ConfMonitorConstants.DAILYFORMAT : ConfMonitorConstants.WEEKLYFORMAT;
                Date date = sdf.parse(suffix);

                // Whole days since the suffix date, truncated; 1.9 days counts as 1.
                int diffInDays = (int) ((System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60 * 24));
                // Weekly tables, periodicity 1, get 7 days subtracted from their age. With an
                // interval of 30, a weekly table dated 40 days back gives 33 and is dropped; one
                // dated 36 days back gives 29 and is kept.
                if (periodicity == 1) {
                    diffInDays -= 7;
                }

                // Strictly greater, so a table whose age equals the interval survives this pass.
                if (diffInDays > cleanupInterval) {
                    String dropTable = "DROP TABLE ".concat(tName);
                    dropTableslist.add(dropTable);
                } 
            } catch (Exception ee) {
                ee.printStackTrace();
                AMLog.logCleanupInfo("ConfTablesCleanup  :: Exception while trying to parse the tName :" + tName);
            }
        }

    }
