package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.util.MyThreadLocal;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class PartitionMigrationHandler extends PartitionChainHandler {

    private static final long DEFAULT_BATCH_ROWS = 50000;
    private static final long FALLBACK_STEP = 1;

    // Source tables that define an IDENTITY/auto-increment column. SQL Server rejects
    // explicit values in such columns unless IDENTITY_INSERT is enabled, so migration
    // switches it on to carry those IDs over.
    private static final Map<String, String> IDENTITY_COLUMNS = new HashMap<>();

    static {
        IDENTITY_COLUMNS.put("AM_APPLOG_REQUEST_DATA", "ID");
        IDENTITY_COLUMNS.put("AM_AUDIT_MONITOR_DELETION", "AUDITID");
        IDENTITY_COLUMNS.put("AM_SERVER_AGENT_REQUEST_DATA", "ID");
    }

    public PartitionMigrationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMPartitionMigrationData migrationData = partitionMetaInfo.getMigrationData();
        if (!migrationData.isMigrationRequired()) {
            return;
        }

        String oldTableName = migrationData.getOldTableName();
        // Rows are copied into a "_temp" table first, and swapTables later gives it the original
        // name, so readers see the old table until the copy is complete.
        String partitionTableName = migrationData.getPartitionTableName() + "_temp";
        String partitionKey = partitionMetaInfo.getPartitionMetadata().getPartitionKey();

        try {
            copyDataInBatches(oldTableName, partitionTableName, partitionKey);
            swapTables(oldTableName, partitionTableName);
            // The migration row is keyed by the partition table name without the "_temp" suffix,
            // and the metadata row by the original table name.
            markMigrationCompleted(oldTableName, migrationData.getPartitionTableName());
            AMLog.debug("Partition migration completed for table " + oldTableName);
        } catch (Exception e) {
            // The migration is not marked completed here, so the next run picks it up again.
            AMLog.warning("Partition migration failed for table " + oldTableName + ". It will be retried/resumed on the next run.");
            e.printStackTrace();
        }
    }

    /**
     * Copies in key windows of width computeStep(...), each a single INSERT ... SELECT. A rerun
     * resumes after the highest key already in the target.
     */
    private void copyDataInBatches(String source, String target, String partitionKey) throws Exception {
        try {
            // Copy the source rows into the target table in partition-key windows.
            MyThreadLocal.setperformanceTask(true);

            Long minKey = getLong("SELECT MIN(" + partitionKey + ") FROM " + source);
            Long maxKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + source);
            // MIN/MAX are SQL NULL only for an empty table. Returning here also skips the identity
            // handling.
            if (minKey == null || maxKey == null) {
                AMLog.debug("Source table " + source + " is empty. Nothing to copy.");
                return;
            }

            long step = computeStep(source, minKey, maxKey);
            long lo = minKey;

            // Resume support: if a previous attempt copied some rows, start from the
            // key that follows the last migrated partition key.
            Long resumeKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + target);
            if (resumeKey != null) {
                // Each window is one INSERT statement, so the window holding resumeKey was copied
                // whole. The point does not depend on minKey or step, which may differ from the
                // earlier run. Example: resumeKey=1600 gives lo=1601.
                lo = Math.max(minKey, resumeKey + 1);
                AMLog.debug("Resuming migration of " + source + " from partition key " + lo);
            }

            // Map keys are upper case, so the lookup ignores the case of the table name. Tables
            // not in the map get null, which skips identity handling.
            String identityColumn = source == null ? null : IDENTITY_COLUMNS.get(source.toUpperCase());
            // SQL Server takes explicit identity values only through a column list.
            String columns = identityColumn == null || DBQueryUtil.isPgsql() ? "*" : getColumnList(target);
            beginIdentityCopy(target, identityColumn);

            // Counts only rows copied in this run. Rows from an earlier, resumed attempt are not
            // included.
            long copiedRows = 0;
            // The last window has hi > maxKey, so maxKey itself is copied.
            for (; lo <= maxKey; lo += step) {
                long hi = lo + step;
                // Half-open ranges make every boundary key migrated exactly once.
                String batchInsert = "INSERT INTO " + target + ("*".equals(columns) ? "" : " (" + columns + ")") + " SELECT " + columns + " FROM " + source
                        + " WHERE " + partitionKey + " >= " + lo + " AND " + partitionKey + " < " + hi;
                int rows = AMConnectionPool.executeUpdateStmt(batchInsert);
                if (rows > 0) {
                    copiedRows += rows;
                    AMLog.debug("Migrated " + copiedRows + " rows so far for table " + source + " (partition key < " + hi + ")");
                }
            }

            finishIdentityCopy(target, identityColumn);
            AMLog.debug("Completed copying " + copiedRows + " rows from " + source + " to " + target);
        } finally {
            // Cleared in finally so the thread-local flag does not stay set on this thread after a
            // failure.
            MyThreadLocal.removeperformanceTask();
        }
    }

    /**
     * Opens an identity-column table for explicit ID copy on SQL Server.
     */
    private void beginIdentityCopy(String target, String identityColumn) throws Exception {
        // PostgreSQL serial columns accept explicit values without any switch, so only SQL Server
        // needs IDENTITY_INSERT.
        if (identityColumn == null || DBQueryUtil.isPgsql()) {
            return;
        }
        AMConnectionPool.executeUpdateStmt("SET IDENTITY_INSERT " + target + " ON");
    }

    /** Column names of a SQL Server table in ordinal order, each quoted, comma separated. */
    private String getColumnList(String table) throws Exception {
        StringBuilder columns = new StringBuilder();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT QUOTENAME(name) FROM sys.columns WHERE object_id = OBJECT_ID('" + table + "') ORDER BY column_id");
            while (rs != null && rs.next()) {
                columns.append(columns.length() > 0 ? ", " : "").append(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return columns.toString();
    }

    /**
     * Ends explicit-ID copy: on PostgreSQL the serial sequence is moved to the highest
     * copied value, on SQL Server IDENTITY_INSERT is switched off again.
     */
    private void finishIdentityCopy(String target, String identityColumn) throws Exception {
        if (identityColumn == null) {
            return;
        }
        if (DBQueryUtil.isPgsql()) {
            // Run as a query because setval returns a value. With is_called=true the next
            // generated ID is MAX+1. On an empty target COALESCE sets the sequence to 1, so the
            // next ID is 2.
            getLong("SELECT setval(pg_get_serial_sequence('" + target + "', '" + identityColumn.toLowerCase() + "'), "
                    + "COALESCE((SELECT MAX(" + identityColumn + ") FROM " + target + "), 1), true)");
        } else {
            AMConnectionPool.executeUpdateStmt("SET IDENTITY_INSERT " + target + " OFF");
        }
    }

    /**
     * Chooses a key width expected to hold about DEFAULT_BATCH_ROWS rows if keys are spread
     * evenly. Example: keys 1..1,000,000 with 200,000 rows give 1,000,000*50000/200,000 = 250,000
     * keys per window. The step is never below 1.
     */
    private long computeStep(String source, long minKey, long maxKey) {
        try {
            Long totalRows = getLong("SELECT COUNT(*) FROM " + source);
            if (totalRows != null && totalRows > 0) {
                long span = maxKey - minKey + 1;
                long step = span * DEFAULT_BATCH_ROWS / totalRows;
                return Math.max(FALLBACK_STEP, step);
            }
        } catch (Exception e) {
            AMLog.debug("Unable to estimate row count for " + source + ", using fallback batch step. " + e.getMessage());
        }
        // If the count is empty or fails, a single window covers the whole key range.
        return Math.max(FALLBACK_STEP, maxKey - minKey + 1);
    }

    private void swapTables(String oldTableName, String partitionTableName) throws Exception {
        // The old table is renamed first to free its name for the new table. It is kept as
        // <name>_old, not dropped.
        if (DBQueryUtil.isPgsql()) {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + oldTableName + " RENAME TO " + oldTableName + "_old");
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + partitionTableName + " RENAME TO " + oldTableName);
        } else {
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" + oldTableName + "' , '" + oldTableName + "_old'");
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" + partitionTableName + "' , '" + oldTableName + "'");
        }
    }

    private void markMigrationCompleted(String oldTableName, String partitionTableName) throws Exception {
        AMConnectionPool.executeUpdateStmt("UPDATE AM_PARTITION_MIGRATION_DATA "
                + "SET MIGRATION_STATUS = 'COMPLETED' "
                + "WHERE PARTITION_TABLE_NAME ='" + partitionTableName + "'");

        AMConnectionPool.executeUpdateStmt("UPDATE AM_TABLE_PARTITION_METADATA "
                + "SET PARTITION_STATUS = '" + AMPartitionConstants.PARTITION_STATUS.INITIALIZED + "' "
                + "WHERE TABLE_NAME = '" + oldTableName + "'");
    }

    /**
     * Runs a single-value SELECT and returns its result, or {@code null} when the query
     * yields no rows or a SQL NULL (as produced by MIN/MAX over an empty table).
     */
    private Long getLong(String query) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs != null && rs.next()) {
                long value = rs.getLong(1);
                return rs.wasNull() ? null : Long.valueOf(value);
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
