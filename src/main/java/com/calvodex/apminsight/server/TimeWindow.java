package com.calvodex.apminsight.server;

/**
 * A time range in epoch milliseconds, both ends included.
 */
public class TimeWindow {

    private final long startTime;
    private final long endTime;

    public TimeWindow(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
