package com.me.apm.metricengine.dto.series;

/**
 * One value of a series at a time (epoch milliseconds).
 */
public class DataPoint {

    private long timestamp;
    private double value;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
