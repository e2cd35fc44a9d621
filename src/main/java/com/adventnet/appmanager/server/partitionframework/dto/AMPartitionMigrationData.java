package com.adventnet.appmanager.server.partitionframework.dto;

import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;

/**
 * The migration of a table's existing rows into its partitioned table (a row of
 * AM_PARTITION_MIGRATION_DATA). It is required while its status is NOT_YET_MIGRATED.
 */
public class AMPartitionMigrationData {

    private String oldTableName;
    private String partitionTableName;
    private String migrationStatus;

    public String getOldTableName() {
        return oldTableName;
    }

    public void setOldTableName(String oldTableName) {
        this.oldTableName = oldTableName;
    }

    public String getPartitionTableName() {
        return partitionTableName;
    }

    public void setPartitionTableName(String partitionTableName) {
        this.partitionTableName = partitionTableName;
    }

    public String getMigrationStatus() {
        return migrationStatus;
    }

    public void setMigrationStatus(String migrationStatus) {
        this.migrationStatus = migrationStatus;
    }

    public boolean isMigrationRequired() {
        return AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED.name().equals(migrationStatus);
    }
}
