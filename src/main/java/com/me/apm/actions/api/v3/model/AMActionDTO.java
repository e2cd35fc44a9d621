package com.me.apm.actions.api.v3.model;

/**
 * An alarm action as AM_ACTIONPROFILE holds it: its id, display name and action type.
 */
public class AMActionDTO {

    private long actionId;
    private String displayName;
    private int type;

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
