package com.calvodex.apminsight.framework.partition;

/**
 * Creates and finds the partition tables of one lookup key.
 */
public interface Partitioner {

    /**
     * Creates the table for a partition starting at info's start time and returns info filled
     * with the table name.
     */
    PartitionInfo createPartition(PartitionInfo info);

    /**
     * The partition currently written to, or null when there is none.
     */
    PartitionInfo getAvailablePartition();

    PartitionParams getPartitionParams();

    /**
     * Tables holding data of the time range given by info's start and end time.
     */
    String[] getPartitionTables(PartitionInfo info, Object context);

    /**
     * Every table of the lookup key.
     */
    String[] getPartitionTables(String lookupInfo, Object context);

    /**
     * Rows in the open partition, or -1 when they cannot be counted.
     */
    int getRowCount();

    /**
     * Closes the open partition, so the next write starts a new one.
     */
    void swapPartition();
}
