/*
 * Plain mutable holder for one metric described in a series response; nothing is checked, so unset
 * strings stay null.
 */
package com.me.apm.metricengine.dto.series;

/**
 * A metric of a series response: its id (AM_ATTRIBUTES.ATTRIBUTEID), name, display name and unit.
 */
public class MetricInfo {

    /**
     * Primitive, so an id that is never set reads as 0 rather than null.
     */
    private long metricId;
    private String name;
    private String displayName;
    private String unit;

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
