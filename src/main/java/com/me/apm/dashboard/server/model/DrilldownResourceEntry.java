package com.me.apm.dashboard.server.model;

/**
 * One resource of a widget drilldown: its id and name, its value over the period (null when no
 * data) with the unit, and the parent's id where it has one.
 */
public class DrilldownResourceEntry {

    private Long resourceId;
    private String resourceName;
    private Double value;
    private String unit;
    private Long parentId;

    public DrilldownResourceEntry() {
    }

    public DrilldownResourceEntry(Long resourceId, String resourceName, Double value, String unit) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.value = value;
        this.unit = unit;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
