package com.me.apm.alarm.api.v3.model;

/**
 * A child monitor in the list of a monitor's children: its resource id, display name and type.
 */
public class MoDetails {

    private Long resourceId;
    private String displayName;
    private String type;

    public MoDetails(Long resourceId, String displayName, String type) {
        this.resourceId = resourceId;
        this.displayName = displayName;
        this.type = type;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }
}
