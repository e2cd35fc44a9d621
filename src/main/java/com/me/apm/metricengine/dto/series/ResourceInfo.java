package com.me.apm.metricengine.dto.series;

/**
 * A resource (monitor) of a series response: its id and display name.
 */
public class ResourceInfo {

    private long resourceId;
    private String name;

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
