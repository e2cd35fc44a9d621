package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class OracleMonitoring {
    /**
     * Shared by all instances. It maps a resource name to "true", and repeated calls just
     * overwrite the entry.
     */
    private static Hashtable collectstaticdata = new Hashtable();
    public static int activeSessionCount = 0;

    OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();


    private void getUndoTableSpaceDetails(Statement stmt, HashMap tableSpaceDetails, int resourceId, String monitorType) {
        ResultSet rs = null;
        boolean autoExtension = (("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) || ("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")));
        // With auto extension each data file counts maxbytes when it is larger than bytes. For
        // example, bytes 100 MB and maxbytes 500 MB counts as 500 MB. With maxbytes 0 the sign is
        // -1, so the file counts its 100 MB.
        String allocatedBytesExpr = autoExtension ? "SUM(decode(sign(maxbytes-bytes),1,maxbytes,bytes))" : "SUM(bytes)";
        String allocatedBlocksExpr = autoExtension ? "SUM(decode(sign(maxblocks-blocks),1,maxblocks,blocks))" : "SUM(blocks)";
        // Only ACTIVE and UNEXPIRED undo extents count as used, so expired extents show as free.
        // The outer join gives a tablespace with no undo extents 0 used bytes. GREATEST keeps free
        // bytes and free blocks from going below zero.
        String query = String.format("SELECT t.tablespace_name, df.allocated_bytes AS ALLOCATED_BYTES, GREATEST(ROUND(df.allocated_bytes - NVL(ue.used_bytes,0),2), 0) FREE_BYTES, ROUND(NVL(ue.used_bytes,0),2) USED_BYTES, GREATEST(NVL(df.allocated_blocks,0) - ROUND(NVL(ue.used_bytes,0)/t.block_size), 0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t JOIN (SELECT tablespace_name, %s allocated_bytes, %s allocated_blocks FROM dba_data_files GROUP BY tablespace_name) df ON t.tablespace_name = df.tablespace_name LEFT OUTER JOIN (SELECT tablespace_name, SUM(CASE WHEN status IN ('ACTIVE','UNEXPIRED') THEN bytes ELSE 0 END) used_bytes FROM dba_undo_extents GROUP BY tablespace_name) ue ON ue.tablespace_name = t.tablespace_name WHERE t.contents = 'UNDO'", allocatedBytesExpr, allocatedBlocksExpr);
        try {
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                String tableSpaceName = rs.getString("TABLESPACE_NAME");
                // Only tablespaces already in the map are updated, and their Properties objects
                // are changed in place. Undo rows with no matching entry are logged and dropped.
                if (tableSpaceDetails.containsKey(tableSpaceName)) {
                    Properties tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);
                    tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
                    tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));
                    tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
                    tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
                    tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
                    tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
                } else {
                    AMLog.logOracleMonitorDebug("[OracleMonitoring getUndoTableSpaceDetails] No matching tablespace details found for resourceId:" + resourceId + " for undo tablespace: " + tableSpaceName);
                }
            }
        } catch (Exception exp) {
            AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] Problem getting undo tablespace details for resourceId:" + resourceId + " using this query:" + query, exp);
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception exp) {
                AMLog.logOracleMonitorError("[OracleMonitoring getUndoTableSpaceDetails] RESOURCEID = " + resourceId, exp);
            }
        }
    }

    public void iterateAndInsertData(Vector queryOutput, Properties resourceDetails, String resourceType, String tableName, int resourceid) {
        Vector v;
        ArrayList dataList = new ArrayList();
        // Each pass replaces dataList, so only the last element of queryOutput reaches
        // insertPolledData. A failed cast keeps the previous list.
        for (int j = 0; j < queryOutput.size(); j++) {
            try {
                v = (Vector) queryOutput.elementAt(j);
                dataList = new ArrayList(v);
            } catch (Exception e) {
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndInsertData] RESOURCEID = " + resourceid, e);
            }
        }
        if (!dataList.isEmpty()) {
            insertPolledData(resourceType, tableName, dataList, resourceDetails);
        }
    }

    public void getConsolidatedData(HashMap consolidatedMap, StringBuffer toreturn, String delimiter, String tableName, String monitorType, int resourceid) {
        if (consolidatedMap != null && !consolidatedMap.isEmpty()) {
            Iterator it = consolidatedMap.keySet().iterator();
            toreturn.append("<--table " + tableName + " starts-->\n");
            StringBuffer valueBuffer = new StringBuffer();
            ArrayList columnOrder = new ArrayList();
            if ("ORACLE-DB-server".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
            } else if ("OraclePDB".equals(monitorType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            // The header comes from the column order during the first row only. HashMap key order
            // decides the row order.
            boolean frameHeader = true;
            while (it.hasNext()) {
                try {
                    String primayKeyvalue = (String) it.next();
                    int i = 0;
                    Properties props = (Properties) consolidatedMap.get(primayKeyvalue);
                    while (i < columnOrder.size()) {
                        try {
                            String columnName = (String) columnOrder.get(i);
                            if (i != 0) {
                                valueBuffer.append(delimiter);
                            }
                            if (frameHeader) {
                                if (i != 0) {
                                    toreturn.append(delimiter);
                                }
                                toreturn.append(columnName);
                            }
                            // A missing or blank value is written as "-" so the column count stays
                            // fixed.
                            valueBuffer.append(props.getProperty(columnName) == null || props.getProperty(columnName).trim().equals("") ? "-" : props.getProperty(columnName));
                            i++;
                        } catch (Exception e) {
                            // The index advances even on failure, so a bad column cannot loop
                            // forever.
                            i++;
                            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
                        }
                    }
                    valueBuffer.append("\n");
                    frameHeader = false;
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid, e);
                }
            }
            // The header line and the rows are joined by a newline. An unknown monitor type gives
            // an empty column order, so only markers and blank lines are written.
            toreturn.append("\n" + valueBuffer);
            toreturn.append("<--table " + tableName + " ends-->\n");
        } else {
            AMLog.logOracleMonitorError("[OracleMonitoring getConsolidatedData] RESOURCEID = " + resourceid + ", Skipping empty '" + tableName + "' header as no consolidated data is available (possibly due to missing permission).");
        }
    }

    public void combineQueryValues(Vector queryOutput, HashMap queryValues, String primaryColumn, int resourceid) {
        for (int j = 0; j < queryOutput.size(); j++) {
            Vector v = (Vector) queryOutput.elementAt(j);
            Iterator itr = v.iterator();
            while (itr.hasNext()) {
                Properties props = null;
                try {
                    props = (Properties) itr.next();
                    String primaryColumnValue = (String) props.get(primaryColumn);
                    Properties consolidatedprops = null;
                    if (queryValues.containsKey(primaryColumnValue)) {
                        consolidatedprops = (Properties) queryValues.get(primaryColumnValue);
                    } else {
                        consolidatedprops = new Properties();
                        queryValues.put(primaryColumnValue, consolidatedprops);
                    }
                    // Rows with the same primary column value are merged across all result
                    // vectors. A later row overwrites earlier values for the same column. Rows
                    // without the primary column merge under a null key.
                    consolidatedprops.putAll(props);
                } catch (Exception e) {
                    AMLog.logOracleMonitorError("[OracleMonitoring combineQueryValues] RESOURCEID = " + resourceid, e);
                }
            }
        }
    }

    public void addRowsAndColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails, String resourceType, boolean isJobsMigrationComplete) {
        toreturn.append("<--table " + tableName + " starts-->\n");
        StringBuffer valueBuffer = new StringBuffer();
        int ORAErrorCount16 = 0, ORAErrorCount8 = 0, ORAErrorCount2 = 0, ORAErrorCount1 = 0;
        if ("SESSIONSUMMARY".equals(tableName)) {
            // activeSessionCount is static and shared by all instances. It is reset on every
            // SESSIONSUMMARY pass, and then counts only sessions whose program name equals
            // programName.
            activeSessionCount = 0;
        }
        String programName = "ApplicationsManager_OraclePDB_" + resourceDetails.get("resourceId");
        try {
            ArrayList columnOrder = new ArrayList();
            if ("ORACLE-DB-server".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrder(tableName);
                if ("QueryExecutionPlanDetails".equals(tableName)) {
                    // Execution plan text needs its own delimiter, and only for the server monitor
                    // type.
                    delimiter = "^";
                }
            } else if ("OraclePDB".equals(resourceType)) {
                columnOrder = oracleDCUtil.getColumnOrderForPDBMonitor(tableName);
            }
            if ("OracleScheduledJobs".equals(tableName)) {
                // Until migration is complete, the extra UpdatedPrimaryKey column is sent. Once it
                // is complete, the column is dropped again.
                if (!isJobsMigrationComplete) {
                    if (!columnOrder.contains("UpdatedPrimaryKey")) {
                        columnOrder.add("UpdatedPrimaryKey");
                    }
                    try {
                        String migrationKey = "OraclePDB".equals(resourceType) ? "am.oracle.pdb.monitor.scheduledjobs.ismigrated" : "am.oracle.monitor.scheduledjobs.ismigrated";
                        String resourceIdStr = String.valueOf(resourceDetails.get("resourceId"));
                        if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                            String existing = DBUtil.getGlobalConfigValue(migrationKey);
                            if (existing != null && !existing.isEmpty()) {
                                List<String> pendingList = new ArrayList<>(Arrays.asList(existing.split(",")));
                                // The config value is a comma list of resource ids still pending
                                // migration. For example, "101,205,307" with id 205 becomes
                                // "101,307". The value is written back only when the id was
                                // actually in the list.
                                if (pendingList.remove(resourceIdStr)) {
                                    String updated = String.join(",", pendingList);
                                    DBUtil.updateGlobalConfigValue(migrationKey, updated);
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] Removed resourceid " + resourceIdStr + " from " + migrationKey + ". Updated value: [" + updated + "]");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] Failed to remove resourceid from scheduled jobs migration key. RESOURCEID = " + resourceDetails.get("resourceId"), ex);
                    }
                } else {
                    columnOrder.remove("UpdatedPrimaryKey");
                }
            }

            boolean frameHeader = true;
            // These tables always get a header, even with no rows. All other tables take their
            // header from the first row, so an empty result for them has no header line.
            if (tableName.matches("OracleProcess|OracleInvalidObjects|OracleAlertLogList|OracleInvalidIndexes|OracleRedoLogGroups|OracleRedoLogMembers|BUFFERGETS|DISKREADS|SESSIONINFO|SESSIONSUMMARY|SESSIONWAITS|DBABLOCKERS|DBAWAITERS|LOCKSTATICS|BLOCKEDSESSIONS|OracleLogApplyGap|ActiveLongRunningQueryDetails|InActiveLongRunningQueryDetails|QueryExecutionPlanDetails|OracleStaleObjects")) {
                for (int k = 0; k < columnOrder.size(); k++) {
                    if (k != 0) {
                        toreturn.append(delimiter);
                    }
                    toreturn.append((String) columnOrder.get(k));
                }
                frameHeader = false;
            }
            Map<String, Long> userResourceIDMap = new HashMap<>();
            ResultSet userListResultSet = null;
            PreparedStatement userListStmt = null;
            try {
                String usersMOType = "OraclePDB".equals(resourceType) ? "OraclePDB_OracleUsers_ROW" : "ORACLE-DB-server_OracleUsers_ROW";
                String usersMOTable = AMSecondaryManagedObjectUtil.getMOTableName(usersMOType);
                // This maps each child user monitor's display name to its resource id. If the
                // query fails, the map stays empty and no user alarm is cleared.
                userListStmt = AMConnectionPool.getPreparedStatement("SELECT " + usersMOTable + ".RESOURCEID, " + usersMOTable + ".DISPLAYNAME FROM " + usersMOTable + ", AM_PARENTCHILDMAPPER WHERE TYPE=? AND " + usersMOTable + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID=?");
                userListStmt.setString(1, usersMOType);
                userListStmt.setLong(2, Long.parseLong(String.valueOf(resourceDetails.get("resourceId"))));
                userListResultSet = AMConnectionPool.executeQuery(userListStmt);
                while (userListResultSet.next()) {
                    userResourceIDMap.put(userListResultSet.getString("DISPLAYNAME"), userListResultSet.getLong("RESOURCEID"));
                }
            } catch (Exception ee) {
                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), ee);
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(userListResultSet, userListStmt);
            }
            for (int j = 0; j < queryOutput.size(); j++) {
                Vector v = (Vector) queryOutput.elementAt(j);
                Iterator itr = v.iterator();
                while (itr.hasNext()) {
                    Properties props = null;
                    try {
                        int i = 0;
                        props = (Properties) itr.next();
                        while (i < columnOrder.size()) {
                            try {
                                String columnName = (String) columnOrder.get(i);
                                if (i != 0) {
                                    valueBuffer.append(delimiter);
                                }
                                if (frameHeader) {
                                    if (i != 0) {
                                        toreturn.append(delimiter);
                                    }
                                    toreturn.append(columnName);
                                }

                                // A column missing from the row is written as the literal text
                                // "null", not "-". Only values that are present but blank become
                                // "-" below.
                                String colVal = props.getProperty(columnName) != null ? props.getProperty(columnName) : "null";
                                if (colVal != null) {
                                    if (colVal.trim().contains("\r") || colVal.trim().contains("\n")) {
                                        // Runs of line breaks collapse to a single space so each
                                        // row stays on one output line. For example, "a\r\n\r\nb"
                                        // becomes "a b".
                                        colVal = colVal.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+", " ");
                                    }
                                }

                                if (delimiter != null && delimiter.indexOf('|') != -1 && colVal != null && colVal.indexOf('|') != -1) {
                                    // When the delimiter contains a pipe, pipes inside a value are
                                    // swapped for this marker so the value cannot split the row
                                    // into extra columns.
                                    colVal = colVal.replace("|", "$!##pIpESymbol##$");
                                }

                                // Only these four message levels are counted. The totals are
                                // appended after the table end marker.
                                if (tableName.equals("OracleAlertLogList") && columnName.equals("MESSAGE_LEVEL") && colVal != null) {
                                    switch (colVal) {
                                        case "NORMAL":
                                            ORAErrorCount16++;
                                            break;
                                        case "IMPORTANT":
                                            ORAErrorCount8++;
                                            break;
                                        case "SEVERE":
                                            ORAErrorCount2++;
                                            break;
                                        case "CRITICAL":
                                            ORAErrorCount1++;
                                            break;
                                    }
                                } else if ("SESSIONSUMMARY".equals(tableName) && "SESSIONSUMMARY-PROGRAM".equals(columnName) && programName.equals(colVal)) {
                                    // A non-numeric count throws here. That skips this column's
                                    // value, but the delimiter before it has already been written,
                                    // so the row keeps its column count.
                                    activeSessionCount = activeSessionCount + (Integer.parseInt(props.getProperty("SESSIONSUMMARY-COUNT")));
                                }
                                valueBuffer.append(colVal == null || colVal.trim().equals("") ? "-" : colVal);
                                i++;
                            } catch (Exception e) {
                                AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                                i++;
                            }
                        }
                        // This attribute id builds the threshold entity key
                        // "<userResourceId>_<attributeId>". For example, user 5001 on a server
                        // monitor gives "5001_3083".
                        int DAYSTOEXPIRY_ATTID = 3083;
                        if ("OraclePDB".equals(resourceType)) {
                            DAYSTOEXPIRY_ATTID = 78517;
                        }
                        if (tableName.equals("OracleUsers") && (userResourceIDMap.size() > 0)) {
                            if ("".equals(props.getProperty("DAYSTOEXPIRY")) && "OPEN".equals(props.getProperty("ACCOUNT_STATUS"))) {
                                // A username with no entry in the map makes get return null.
                                // Unboxing it throws, the outer catch logs it, and the row is
                                // still closed below.
                                long userResourceId = userResourceIDMap.get(props.getProperty("USERNAME"));
                                String entity = userResourceId + "_" + DAYSTOEXPIRY_ATTID;
                                if (AMCacheHandler.getThresholdConfiguration(entity) != null) {
                                    AMLog.logOracleMonitorDebug("[OracleMonitoring addRowsAndColumns] clearUserAlarm triggered on resourceID:" + resourceDetails.get("resourceId") + " for user:" + props.getProperty("USERNAME"));
                                    clearUserDaysToExpiryAlarm(resourceDetails, props.getProperty("USERNAME"), userResourceId, resourceType, DAYSTOEXPIRY_ATTID);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
                    }
                    // These two steps are outside the try, so every row ends with a newline and
                    // the header is written only once, even when the row failed.
                    valueBuffer.append("\n");
                    frameHeader = false;
                }
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring addRowsAndColumns] RESOURCEID = " + resourceDetails.get("resourceId"), e);
        }
        // The table markers are written even when the outer block failed, so the output stays
        // framed.
        toreturn.append("\n" + valueBuffer);
        toreturn.append("<--table " + tableName + " ends-->\n");
        if (tableName.equals("OracleAlertLogList")) {
            toreturn.append("ORAErrorCount16=" + ORAErrorCount16 + "\n");
            toreturn.append("ORAErrorCount8=" + ORAErrorCount8 + "\n");
            toreturn.append("ORAErrorCount2=" + ORAErrorCount2 + "\n");
            toreturn.append("ORAErrorCount1=" + ORAErrorCount1 + "\n");
        }
    }

    public void iterateAndAddColumns(Vector queryOutput, StringBuffer toreturn, String delimiter, int resourceid) {
        int i = 0;
        Vector rr;
        Properties props;
        Enumeration enr;
        String name;
        String value;
        // queryOutput must not be empty, because elementAt(0) is outside any try. Row count comes
        // from the first vector. A shorter vector, or a null value, breaks out for that index and
        // skips the remaining vectors.
        while (i < ((Vector) (queryOutput.elementAt(0))).size()) {
            try { 
                for (int j = 0; j < queryOutput.size(); j++) {
                    rr = (Vector) (queryOutput.elementAt(j));
                    props = null;
                    try {
                        props = (Properties) rr.elementAt(i);
                        enr = props.keys();
                        while (enr.hasMoreElements()) {
                            name = (String) enr.nextElement();
                            value = props.getProperty(name).trim();
                            // Each property becomes one "name<delimiter>value" line. Hashtable key
                            // order is not fixed.
                            toreturn.append(name + delimiter + value + "\n");
                        }
                    } catch (Exception ex) {
                        break;
                    }
                }
                i++;
            } catch (Exception e) {
                i++;
                AMLog.logOracleMonitorError("[OracleMonitoring iterateAndAddColumns] RESOURCEID = " + resourceid, e);
            }
        }
    }

    public void calculateUsingRawValues(Vector queryOutput, StringBuffer toreturn, String delimiter, String tableName, Properties resourceDetails) {
        try {
            // Only REDOPERFORMANCE is handled. Any other table name appends nothing.
            if ("REDOPERFORMANCE".equals(tableName)) {
                double redoEntries = 0, redoWrites = 0, redoBufferRetries = 0, redoLogSpaceReqs = 0;
                DecimalFormat dfmt = new DecimalFormat("#.##");
                for (int j = 0; j < queryOutput.size(); j++) {
                    Vector v = (Vector) queryOutput.elementAt(j);
                    Iterator itr = v.iterator();
                    while (itr.hasNext()) {
                        Properties props = (Properties) itr.next();
                        String name = props.getProperty("NAME");
                        String value = props.getProperty("VALUE");
                        // A row without NAME makes the switch throw. That aborts the whole
                        // calculation, so none of the three ratios is appended. A repeated name
                        // keeps its last value.
                        switch (name) {
                            case "redo entries":
                                redoEntries = Double.parseDouble(value);
                                break;
                            case "redo writes":
                                redoWrites = Double.parseDouble(value);
                                break;
                            case "redo buffer allocation retries":
                                redoBufferRetries = Double.parseDouble(value);
                                break;
                            case "redo log space requests":
                                redoLogSpaceReqs = Double.parseDouble(value);
                                break;
                        }
                    }
                }
                // Ratios are percentages with at most two decimals. For example, 10 retries over
                // 2000 writes gives "0.5". A zero denominator gives "0".
                String bufferRetriesRatio = redoWrites > 0 ? dfmt.format(redoBufferRetries / redoWrites * 100) : "0";
                String spaceReqRatio = redoEntries > 0 ? dfmt.format(redoLogSpaceReqs / redoEntries * 100) : "0";
                String spaceWaitRatio = redoWrites > 0 ? dfmt.format(redoLogSpaceReqs / redoWrites * 100) : "0";
                toreturn.append("REDO_BUFFER_RETRIES_RATIO" + delimiter + bufferRetriesRatio + "\n");
                toreturn.append("REDO_SPACE_REQ_RATIO" + delimiter + spaceReqRatio + "\n");
                toreturn.append("REDO_SPACE_WAIT_RATIO" + delimiter + spaceWaitRatio + "\n");
            }
        } catch (Exception e) {
            AMLog.logOracleMonitorError("[OracleMonitoring calculateUsingRawValues] Error Calculating metrics for query group:" + tableName + " on resourceID:" + resourceDetails.get("resourceId"), e);
        }
    }

    public void collectData(String resourcename) {
        collectstaticdata.put(resourcename, "true");
    }

}
