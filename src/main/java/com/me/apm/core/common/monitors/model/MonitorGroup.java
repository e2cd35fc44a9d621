/*
 * Holds a monitor group's HAID, which MonitorGroupsDAO joins to the RESOURCEID of its
 * AM_ManagedObject row, and its display name, as Jackson serializes them.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A monitor group (AM_HOLISTICAPPLICATION with its AM_ManagedObject row). */
public class MonitorGroup {

    @JsonProperty("haid")
    private long haid;
    @JsonProperty("displayName")
    private String displayName;

    public long getHaid() {
        return haid;
    }

    public void setHaid(long haid) {
        this.haid = haid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
