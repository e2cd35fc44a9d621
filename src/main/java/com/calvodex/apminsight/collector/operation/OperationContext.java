package com.calvodex.apminsight.collector.operation;

/**
 * What an agent's report is about: the instance that sent it and the time window (epoch
 * milliseconds) its data covers.
 */
public class OperationContext {

    private final long startTime;
    private final long endTime;
    private final Long instanceId;

    public OperationContext(long startTime, long endTime, Long instanceId) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.instanceId = instanceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Long getInstanceId() {
        return instanceId;
    }
}
