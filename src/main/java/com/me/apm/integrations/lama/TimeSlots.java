package com.me.apm.integrations.lama;
/**
 * A span of time whose data is pushed to LAMA (start exclusive, end inclusive).
 */
public class TimeSlots {
    private long startTime;
    private long endTime;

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
}
