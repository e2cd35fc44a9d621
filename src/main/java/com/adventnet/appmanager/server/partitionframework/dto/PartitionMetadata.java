package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * The partitioning of a table (a row of AM_TABLE_PARTITION_METADATA): the key column, the width
 * of a partition in key units (ms for time keys) and the status.
 */
public class PartitionMetadata {

    private String tableName;
    private String partitionKey;
    private long partitionInterval;
    private String partitionStatus;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public long getPartitionInterval() {
        return partitionInterval;
    }

    public void setPartitionInterval(long partitionInterval) {
        this.partitionInterval = partitionInterval;
    }

    public String getPartitionStatus() {
        return partitionStatus;
    }

    public void setPartitionStatus(String partitionStatus) {
        this.partitionStatus = partitionStatus;
    }
}
