/*
 * Gathers what partition handling needs for one table: load builds the three parts, names them all
 * after the table, then overwrites their fields from the table's metadata row and migration row
 * when such rows exist. The parts are created once and the getters return those same objects, so
 * callers change this instance's state through them.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * What the partition handlers of a table work on: its partition metadata, its schema state and
 * the migration of its existing rows.
 */
public class PartitionMetaInfo {

    private final PartitionMetadata partitionMetadata = new PartitionMetadata();
    private final PartitionSchema schema = new PartitionSchema();
    private final AMPartitionMigrationData migrationData = new AMPartitionMigrationData();

    public PartitionMetadata getPartitionMetadata() {
        return partitionMetadata;
    }

    public PartitionSchema getSchema() {
        return schema;
    }

    public AMPartitionMigrationData getMigrationData() {
        return migrationData;
    }

    /**
     * Reads the table's rows of AM_TABLE_PARTITION_METADATA and AM_PARTITION_MIGRATION_DATA; a
     * table with a metadata row in status INITIALIZED counts as having its schema made.
     */
    public static PartitionMetaInfo load(String tableName) throws Exception {
        PartitionMetaInfo info = new PartitionMetaInfo();
        info.partitionMetadata.setTableName(tableName);
        info.schema.setTableName(tableName);
        // Both names default to the given table; a migration row below replaces the old name,
        // while the partition table name stays the one looked up.
        info.migrationData.setOldTableName(tableName);
        info.migrationData.setPartitionTableName(tableName);
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT PARTITION_KEY, PARTITION_INTERVAL, PARTITION_STATUS FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME=?"); // No I18N
            ps.setString(1, tableName);
            rs = ps.executeQuery();
            if (rs.next()) {
                info.partitionMetadata.setPartitionKey(rs.getString(1));
                info.partitionMetadata.setPartitionInterval(rs.getLong(2));
                info.partitionMetadata.setPartitionStatus(rs.getString(3));
                // Only the exact status INITIALIZED gives true; any other value, including null,
                // gives false, and with no metadata row the flag is never set here.
                info.schema.setSchemaCreated(AMPartitionConstants.PARTITION_STATUS.INITIALIZED.name().equals(rs.getString(3)));
            }
        } finally {
            // Closing here before the second query lets ps and rs be reused; an exception from
            // either query reaches the caller after this closing.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ORIGINAL_TABLE_NAME, MIGRATION_STATUS FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME=?"); // No I18N
            ps.setString(1, tableName);
            rs = ps.executeQuery();
            if (rs.next()) {
                info.migrationData.setOldTableName(rs.getString(1));
                info.migrationData.setMigrationStatus(rs.getString(2));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return info;
    }
}
