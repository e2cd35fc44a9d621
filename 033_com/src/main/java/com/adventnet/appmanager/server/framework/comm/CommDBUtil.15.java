package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class CommDBUtil {
    public static boolean isDirectMssqlSyncEnabled = false;
    private static Map<String, Integer> resyncRetryCount = new HashMap<>();
    /**
     * This method will collect the DynamicTable and StaticTable data.
     *
     * @param writer Writer object.
     * @param algoInfo HashMap of algorithm.
     * @throws Exception If any Exception occured while collecting data
     */
    public static void syncStaticAndDynamicTableData(Writer writer, Map algoInfo) throws Exception {  // No I18N
        try {
             String syncTableListStr = "syncTableList";  // No I18N
            String syncTableDataQuery = "";  // No I18N

            String syncTableList = FormatUtil.decodeSplCharacters((String) algoInfo.get(syncTableListStr));
            // An unparsable list throws to the outer catch, and no table is written.
            JsonObject syncTables = new JsonParser().parse(syncTableList).getAsJsonObject();
            for (Map.Entry<String, JsonElement> key : syncTables.entrySet()) {
                String tableName = "";  // No I18N
                long adminMaxValue = 0;
                String columnName = "";  // No I18N
                long limit = 0;
                ResultSet rs = null;
                try {
                    tableName = key.getKey();
                    String syncTableDetails = syncTables.get(tableName).getAsString();
                    // Each entry value is "column#maxValue#limit". A missing part or a non-numeric
                    // value throws here, and the per-table catch skips only that table.
                    String[] table = syncTableDetails.split("#");  // No I18N
                    adminMaxValue = Long.parseLong(table[1]);
                    columnName = table[0];
                    limit = Long.parseLong(table[2]);
                    // Table and column names are concatenated into the SQL below, so only letters,
                    // digits and underscores are accepted.
                    if (!isSqlIdentifier(tableName) || !isSqlIdentifier(columnName)) {
                        throw new IllegalArgumentException("Invalid table or column name");  // No I18N
                    }

                    //To check the SCHEMA table for synch condition
                    syncTableDataQuery = "SELECT AM_SYNC_TABLE_SCHEMA.SYNCHCONDITIONQUERY FROM AM_SYNC_TABLE_DETAILS INNER JOIN AM_SYNC_TABLE_SCHEMA ON AM_SYNC_TABLE_DETAILS.TABLENAMEPREFIX= AM_SYNC_TABLE_SCHEMA.TABLENAMEPREFIX WHERE AM_SYNC_TABLE_DETAILS.TABLENAME='" +tableName+ "'";  // No I18N
                    rs = AMConnectionPool.executeQueryStmt(syncTableDataQuery);

                    syncTableDataQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " > " + adminMaxValue + " ORDER BY " + columnName + " ASC";  // No I18N
                    if (rs.next()){
                        String query = rs.getString(1);
                        // A stored condition query is used only if it is longer than 10
                        // characters. Its TABLENAME and MAXID placeholders are replaced, but the
                        // column name is not substituted.
                        syncTableDataQuery = query != null && query.length() > 10  ? query.replace("TABLENAME", tableName).replace("MAXID", ""+adminMaxValue) : syncTableDataQuery;  // No I18N
                    }

                    // The row limit is applied only when direct MSSQL sync is off. Otherwise every
                    // row above adminMaxValue is written.
                    if(!isDirectMssqlSyncEnabled) {
                        syncTableDataQuery = DBQueryUtil.getTopNValues(syncTableDataQuery, "" + limit);
                    }
                    writeSQL(syncTableDataQuery, writer, tableName);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logSyncDebug("CommDBUtil : syncData() : Tablename :" + tableName + " : adminMaxValue : " + adminMaxValue + " Query : " + syncTableDataQuery + " : Exception " + e.getMessage());  // No I18N
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : syncData() :  Exception while sync the tables data");  // No I18N
        }
    }

    private static void resyncAlertEventAndParentMapperData(int serverIDInt) {
        if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.alert.event.resync."+serverIDInt)) {
            try {
                // Attempts are counted per server in memory before each try, so the count restarts
                // with the process.
                resyncRetryCount.put(String.valueOf(serverIDInt), resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0) + 1);
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id migration completed, Alert and Event resync proccess started");
                // Each server owns one ID block; with a RANGE of R, server 3 covers 3R inclusive
                // to 4R exclusive.
                long startRange = serverIDInt * EnterpriseUtil.RANGE;
                long endRange = startRange + EnterpriseUtil.RANGE;
                AMConnectionPool.executeUpdateStmt("Delete from AM_PARENTCHILDMAPPER where PARENTID >=" + startRange + " AND PARENTID < " + endRange);

                JsonArray resyncTableDetails = new JsonArray();
                resyncTableDetails.add(getResyncTableAsJsonObject("Alert", "ID", "SOURCE"));  // No I18N
                resyncTableDetails.add(getResyncTableAsJsonObject("Event", "ID", "SOURCE"));  // No I18N
                TableDetailUtil.initiateResyncTableFromAAM(resyncTableDetails, serverIDInt);
                // Refreshed after the resync so the cache reflects the reloaded Event rows.
                new AMCacheHandler().refreshEventCache(null);
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id  Alert and Event resync proccess completed and event cache referred");
                // The flag is cleared only after a full success, so a failed run is attempted
                // again on the next call.
                DBUtil.deleteGlobalConfigValue("am.alert.event.resync."+serverIDInt);
            }
            catch (Exception ex) {
                // The count already includes this attempt, so the flag is dropped after the third
                // failure. That stops further retries.
                if(resyncRetryCount.getOrDefault(String.valueOf(serverIDInt),0) > 2){
                    DBUtil.deleteGlobalConfigValue("am.alert.event.resync."+serverIDInt);
                }
                ex.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server "  + serverIDInt + " id  Alert and Event resync proccess failed. retry count ::" + resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0));
            }
        }
    }

    private static boolean isSqlIdentifier(String name) {
        // Null and empty names are rejected.
        return name != null && name.matches("[A-Za-z0-9_]+");  // No I18N
    }

    private static JsonObject getResyncTableAsJsonObject(String tableName, String syncColumn, String conditionColumn) {
        JsonObject resyncTable = new JsonObject();
        resyncTable.addProperty("TABLENAME", tableName);
        resyncTable.addProperty("SYNCCOLUMNNAME", syncColumn);
        resyncTable.addProperty("CONDITIONCOLUMNNAME", conditionColumn);
        return resyncTable;
    }
}
