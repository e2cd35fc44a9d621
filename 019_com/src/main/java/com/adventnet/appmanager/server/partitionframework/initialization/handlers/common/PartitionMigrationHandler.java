package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.util.MyThreadLocal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Migrates existing (non-partitioned) data into the partitioned table
 * (TABLE_NAME_temp) and then swaps the two tables.
 */
public class PartitionMigrationHandler extends PartitionChainHandler {

    /** Approximate number of rows copied per migration batch. */
    private static final long DEFAULT_BATCH_ROWS = 50000L;
    /** Smallest allowed batch step. */
    private static final long FALLBACK_STEP = 1L;

    /**
     * Maps a partition source table to its identity column for tables whose
     * identity column is the partition key. On MSSQL, every insert into the
     * partition temp table is wrapped with SET IDENTITY_INSERT ON/OFF so the
     * original identity value is copied across instead of generating a new
     * one; pgsql uses plain inserts and only syncs the identity sequence.
     */
    private static final Map<String, String> IDENTITY_COLUMNS = new HashMap<>();

    static {
        IDENTITY_COLUMNS.put("AM_APPLOG_REQUEST_DATA", "ID");
        IDENTITY_COLUMNS.put("AM_AUDIT_MONITOR_DELETION", "AUDITID");
        IDENTITY_COLUMNS.put("AM_SERVER_AGENT_REQUEST_DATA", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYIO", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCPU", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCLR", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYMOE", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYMOB", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYLPR", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCMI", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYSRQ", "ID");
    }

    public PartitionMigrationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMPartitionMigrationData migrationData = partitionMetaInfo.getMigrationData();
        if (!migrationData.isMigrationRequired()) {
            AMLog.debug("PartitionMigrationHandler.execute: Migration not required for table "
                    + migrationData.getPartitionTableName() + ". Skipping.");
            return;
        }
        String oldTableName = migrationData.getOldTableName();
        // The copy target is the partition table name plus "_temp"; the swap later gives it the
        // original name.
        String partitionTableName = migrationData.getPartitionTableName() + "_temp";
        String partitionKey = partitionMetaInfo.getPartitionMetadata().getPartitionKey();
        AMLog.debug("PartitionMigrationHandler.execute: Starting migration. source=" + oldTableName
                + ", target=" + partitionTableName + ", partitionKey=" + partitionKey + ", database="
                + (DBQueryUtil.isPgsql() ? "PGSQL" : "MSSQL"));
        try {
            copyDataInBatches(oldTableName, partitionTableName, partitionKey);
            AMLog.debug("PartitionMigrationHandler.execute: Data copy stage finished for table " + oldTableName);
            // Swap only after the copy finished, and mark completed only after the swap. A failure
            // in either leaves the status unchanged, so the next run resumes the copy.
            swapTables(oldTableName, partitionTableName);
            markMigrationCompleted(oldTableName, migrationData.getPartitionTableName());
            AMLog.debug("Partition migration completed for table " + oldTableName);
        } catch (Exception e) {
            AMLog.warning("Partition migration failed for table " + oldTableName
                    + ". It will be retried/resumed on the next run.");
            AMLog.debug("PartitionMigrationHandler.execute: Partition migration failed for table " + oldTableName
                    + ". Error: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Copies data from the source table into the temp partition table in
     * partition-key windows sized to hold roughly DEFAULT_BATCH_ROWS rows,
     * resuming after the rows already present in the target.
     */
    private void copyDataInBatches(String source, String target, String partitionKey) throws Exception {
        try {
            if (source == null || target == null || partitionKey == null) {
                AMLog.debug("Partition migration data is null for table " + source);
                AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Nothing to copy. source=" + source
                        + ", target=" + target + ", partitionKey=" + partitionKey);
                return;
            }
            // Set only after the null check; every return below passes through the finally that
            // clears it.
            MyThreadLocal.setperformanceTask(true);
            Long minKey = getLong("SELECT MIN(" + partitionKey + ") FROM " + source);
            Long maxKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + source);
            AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Partition key range of " + source + " : min="
                    + minKey + ", max=" + maxKey);
            // MIN and MAX return NULL on an empty table, or when every key is NULL, and getLong
            // maps that to null.
            if (minKey == null || maxKey == null) {
                AMLog.debug("Source table " + source + " is empty. Nothing to copy.");
                return;
            }
            long step = computeStep(source, minKey, maxKey);
            AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Batch step (partition key units per batch) for "
                    + source + " = " + step);
            long lo = minKey;
            // Resume: if the temp table already holds rows (partial earlier run, or
            // a re-run), continue after its highest key instead of recopying everything.
            Long resumeKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + target);
            AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Highest partition key already in " + target
                    + " = " + resumeKey + " (null means a fresh copy)");
            if (resumeKey != null) {
                // The resume point is the key just after the target's highest key, and never below
                // minKey. Each batch is one statement, so the window holding resumeKey was copied
                // whole. For example, resumeKey 237 gives lo = 238. The point does not depend on
                // minKey or step, which may differ from the earlier run.
                lo = Math.max(minKey, resumeKey + 1);
                AMLog.debug("Resuming migration of " + source + " from partition key " + lo);
            }
            // The name is uppercased so it matches the map keys whatever case the caller used.
            String identityColumn = source == null ? null : IDENTITY_COLUMNS.get(source.toUpperCase());
            // The column list is read from the target and used for both INSERT and SELECT. The
            // source must therefore have the same column names, but its order can differ. If the
            // list cannot be read, this throws before any batch runs.
            String identityCopyColumns = identityColumn != null && DBQueryUtil.isMssql() ? getColumnList(target) : null;
            AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Identity column of " + source + " = "
                    + identityColumn + ", MSSQL identity copy = " + (identityCopyColumns != null) + ", columns = "
                    + identityCopyColumns);
            try {
                long copiedRows = 0;
                while (lo <= maxKey) {
                    // Windows are half-open [lo, hi), so a boundary key is copied exactly once.
                    // The last window may reach past maxKey.
                    long hi = lo + step;
                    String batchRows = " FROM " + source + " WHERE " + partitionKey + " >= " + lo
                            + " AND " + partitionKey + " < " + hi;
                    // MSSQL needs IDENTITY_INSERT and an explicit column list to
                    // copy the original identity values.
                    String batchInsert = identityCopyColumns == null
                            ? "INSERT INTO " + target + " SELECT *" + batchRows
                            : identityInsertBatch(target, identityCopyColumns, batchRows);
                    AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Executing batch : " + batchInsert);
                    int rows = AMConnectionPool.executeUpdateStmt(batchInsert);
                    AMLog.debug("PartitionMigrationHandler.copyDataInBatches: Batch [" + lo + ", " + hi + ") of "
                            + source + " returned " + rows + " rows");
                    // A sparse window can return 0 rows; lo still advances, so the loop always
                    // ends.
                    if (rows > 0) {
                        copiedRows += rows;
                        AMLog.debug("Migrated " + copiedRows + " rows so far for table " + source
                                + " (partition key < " + hi + ")");
                    }
                    lo = hi;
                }
                AMLog.debug("Completed copying " + copiedRows + " rows from " + source + " to " + target);
            } finally {
                // This runs in finally, so the pgsql sequence is synced even when a later batch
                // fails. Rows already copied then cannot collide with new identity values.
                finishIdentityCopy(target, identityColumn);
            }
        } finally {
            // Cleared in the outer finally, so the flag set above never stays on the thread, even
            // when a query throws.
            MyThreadLocal.removeperformanceTask();
        }
    }

    /**
     * Wraps a column-list INSERT in SQL Server's IDENTITY_INSERT toggle so the
     * explicit identity values of the selected rows are stored as-is. The
     * whole toggle is inside the TRY so that a SQL error mid-batch lands in
     * the CATCH block, which switches IDENTITY_INSERT back off before
     * rethrowing.
     */
    private String identityInsertBatch(String target, String columns, String batchRows) {
        // SQL Server allows IDENTITY_INSERT ON for only one table per session. That is why both
        // the success path and the CATCH path switch it off.
        return "BEGIN TRY SET IDENTITY_INSERT " + target + " ON; INSERT INTO " + target + " ("
                + columns + ") SELECT " + columns + batchRows + "; SET IDENTITY_INSERT " + target
                + " OFF; END TRY BEGIN CATCH SET IDENTITY_INSERT " + target
                + " OFF; THROW; END CATCH";
    }

    /** Column names of a table in ordinal order, each quoted for safe dynamic-SQL reuse. */
    private String getColumnList(String table) throws Exception {
        StringBuilder columns = new StringBuilder();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT QUOTENAME(name) FROM sys.columns WHERE object_id = OBJECT_ID('" + table
                            + "') ORDER BY column_id");
            while (rs != null && rs.next()) {
                columns.append(columns.length() > 0 ? ", " : "").append(rs.getString(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        // An empty list means the table was not found. Failing here avoids emitting an INSERT with
        // an empty column list.
        if (columns.length() == 0) {
            throw new Exception("Unable to read the columns of table " + table);
        }
        return columns.toString();
    }

    /**
     * PostgreSQL: after copying explicit identity values into the partition
     * temp table, advance the partition temp sequence past the copied values
     * so new rows generate the next unique identifier.
     */
    private void finishIdentityCopy(String target, String identityColumn) throws Exception {
        AMLog.debug("PartitionMigrationHandler.finishIdentityCopy: target=" + target + ", identityColumn="
                + identityColumn + ", sequence sync needed=" + (identityColumn != null && DBQueryUtil.isPgsql()));
        if (identityColumn == null || !DBQueryUtil.isPgsql()) {
            return;
        }
        // The column name is lowercased because pg_get_serial_sequence keeps the case of its
        // column argument. With is_called true, the next generated value is MAX+1, e.g. 500 gives
        // 501. An empty target sets 1, so generation starts at 2. This runs through getLong
        // because setval is called via SELECT and returns a row.
        getLong("SELECT setval(pg_get_serial_sequence('" + target + "', '"
                + identityColumn.toLowerCase() + "'), COALESCE((SELECT MAX(" + identityColumn
                + ") FROM " + target + "), 1), true)");
        AMLog.debug("PartitionMigrationHandler.finishIdentityCopy: Sequence of " + target + "."
                + identityColumn + " synced with the copied values");
    }

    /**
     * Computes the partition-key window size for a batch, aiming at about DEFAULT_BATCH_ROWS rows
     * per window; the whole key range is used as one window when the row count is unknown.
     */
    private long computeStep(String source, long minKey, long maxKey) {
        try {
            Long totalRows = getLong("SELECT COUNT(*) FROM " + source);
            AMLog.debug("PartitionMigrationHandler.computeStep: Row count of " + source + " = " + totalRows
                    + ", minKey=" + minKey + ", maxKey=" + maxKey);
            if (totalRows != null && totalRows > 0) {
                long span = maxKey - minKey + 1;
                // Key span expected to hold about DEFAULT_BATCH_ROWS rows, assuming an even spread.
                long step = span * DEFAULT_BATCH_ROWS / totalRows;
                // When rows outnumber the key span, the quotient can be 0. For example, span 10
                // with 1,000,000 rows gives 0, so the floor of 1 keeps the loop advancing.
                return Math.max(FALLBACK_STEP, step);
            }
        } catch (Exception e) {
            AMLog.debug("Unable to estimate row count for " + source + ", using fallback batch step. "
                    + e.getMessage());
        }
        // If the count is unknown or zero, the whole range is one window. For keys 5..9 that is a
        // step of 5, and one batch [5, 10) copies everything.
        return Math.max(FALLBACK_STEP, maxKey - minKey + 1);
    }

    /**
     * Renames the existing table to TABLE_NAME_old and renames the partitioned table to TABLE_NAME.
     */
    private void swapTables(String oldTableName, String partitionTableName) throws Exception {
        if (oldTableName == null || partitionTableName == null) {
            AMLog.debug("PartitionMigrationHandler.swapTables: Table name is null (old=" + oldTableName
                    + ", partition=" + partitionTableName + "). Skipping the swap.");
            return;
        }
        AMLog.debug("PartitionMigrationHandler.swapTables: Renaming " + oldTableName + " to "
                + oldTableName + "_old");
        if (DBQueryUtil.isPgsql()) {
            // The old table is renamed first so its name is free for the temp table; reversing the
            // two statements would fail on a name clash.
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + oldTableName + " RENAME TO "
                    + oldTableName + "_old");
            AMLog.debug("PartitionMigrationHandler.swapTables: Renaming " + partitionTableName + " to "
                    + oldTableName);
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + partitionTableName + " RENAME TO "
                    + oldTableName);
        } else {
            // Every non-pgsql database takes this path and uses sp_rename.
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" + oldTableName + "' , '"
                    + oldTableName + "_old'");
            AMLog.debug("PartitionMigrationHandler.swapTables: Renaming " + partitionTableName + " to "
                    + oldTableName);
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" + partitionTableName + "' , '"
                    + oldTableName + "'");
        }
        AMLog.debug("PartitionMigrationHandler.swapTables: Swap completed. " + oldTableName
                + " is now the partitioned table");
    }

    /**
     * Marks the migration as completed in AM_PARTITION_MIGRATION_DATA and switches the partition
     * status of the table to INITIALIZED.
     */
    private void markMigrationCompleted(String oldTableName, String partitionTableName) throws Exception {
        PreparedStatement pstmt = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_PARTITION_MIGRATION_DATA SET MIGRATION_STATUS = 'COMPLETED' WHERE PARTITION_TABLE_NAME =?");
            pstmt.setString(1, partitionTableName);
            AMConnectionPool.executeUpdateStmt(pstmt);
            AMLog.debug("PartitionMigrationHandler.markMigrationCompleted: AM_PARTITION_MIGRATION_DATA set to COMPLETED for "
                    + partitionTableName);
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
        try {
            pstmt = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_TABLE_PARTITION_METADATA SET PARTITION_STATUS = '"
                            + AMPartitionConstants.PARTITION_STATUS.INITIALIZED + "' WHERE TABLE_NAME = ?");
            pstmt.setString(1, oldTableName);
            AMConnectionPool.executeUpdateStmt(pstmt);
            AMLog.debug("PartitionMigrationHandler.markMigrationCompleted: AM_TABLE_PARTITION_METADATA set to INITIALIZED for "
                    + oldTableName);
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /** Runs a query expected to return a single long value; null when there is no row or the value is NULL. */
    private Long getLong(String query) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs != null && rs.next()) {
                // getLong returns 0 for SQL NULL, so wasNull is what separates a real 0 from NULL.
                long value = rs.getLong(1);
                if (!rs.wasNull()) {
                    return value;
                }
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
