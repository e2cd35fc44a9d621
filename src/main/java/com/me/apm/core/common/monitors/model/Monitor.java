/*
 * Holds one monitor as MonitorsDAO fills it and as Jackson serializes it, under the names in the
 * annotations. Resource id, name, display name and type are always set there; availability and
 * health are set only by the table view query.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A monitor (a row of AM_ManagedObject): its resource id, name, display name and type, and in the
 * table view its availability and health.
 */
public class Monitor {

    @JsonProperty("resourceId")
    private long resourceId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("type")
    private String type;
    /**
     * Text of the latest AVAILABILITY value, or null when the monitor has no data row or was not
     * read by the table view.
     */
    @JsonProperty("availability")
    private String availability;
    /**
     * Text of the latest HEALTH number, such as "1", not the critical, warning, clear or unknown
     * label that MonitorTypesDAO uses for its counts.
     */
    @JsonProperty("health")
    private String health;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }
}
