package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;

/**
 * Sizes of the partitions of a table being made partitioned.
 */
public class TablePartitionInitilizationHelper {

    private TablePartitionInitilizationHelper() {
    }

    /**
     * The partitions of the interval (ms) that the table's rows need from its smallest partition
     * key up to endTime: none for an empty table.
     */
    public static long getNumberOfPartitionsForTable(String tableName, String partitionKey, long endTime, long interval) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select min(" + partitionKey + ") from " + tableName);
            if (rs.next()) {
                long oldest = rs.getLong(1);
                if (!rs.wasNull() && oldest < endTime) {
                    return (endTime - oldest + interval - 1) / interval;
                }
            }
        } catch (Exception e) {
            AMLog.debug("TablePartitionInitilizationHelper : partitions of " + tableName + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return 0;
    }
}
