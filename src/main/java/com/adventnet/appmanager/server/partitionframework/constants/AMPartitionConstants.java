package com.adventnet.appmanager.server.partitionframework.constants;

/**
 * States of the partitioned tables (AM_TABLE_PARTITION_METADATA.PARTITION_STATUS) and of the
 * migration of their existing rows (AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS).
 */
public final class AMPartitionConstants {

    public enum PARTITION_STATUS {
        NOT_INITIALIZED, INITIALIZED
    }

    public enum PARTITION_MIGRATION_STATUS {
        NOT_YET_MIGRATED, COMPLETED
    }

    private AMPartitionConstants() {
    }
}
