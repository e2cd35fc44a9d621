package com.calvodex.apminsight.framework.partition;

/**
 * One partition table of a lookup key, or a time range asked of a partitioner. Times are epoch
 * milliseconds; an end time of -1 marks the partition that is still being written.
 */
public class PartitionInfo {

    private final String lookupInfo;
    private long id = -1;
    private String partitionTable;
    private long startTime = -1;
    private long endTime = -1;
    private Object context;

    public PartitionInfo(String lookupInfo) {
        this.lookupInfo = lookupInfo;
    }

    public String getLookupInfo() {
        return lookupInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPartitionTable() {
        return partitionTable;
    }

    public void setPartitionTable(String partitionTable) {
        this.partitionTable = partitionTable;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return lookupInfo + "[" + partitionTable + ", " + startTime + " - " + endTime + "]";
    }
}
