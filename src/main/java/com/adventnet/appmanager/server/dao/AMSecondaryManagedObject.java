/*
 * Bean for a secondary managed-object row with the columns of AMManagedObject plus actionStatus,
 * under camel case names. The setters store values unchecked. Unlike AMManagedObject it has only
 * the default constructor and no toString.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

/**
 * One row of AM_Secondary_ManagedObject: a child object kept out of AM_ManagedObject.
 */
public class AMSecondaryManagedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A long because AMSecondaryManagedObjectDao hands out ids from Integer.MAX_VALUE + 1 upward,
     * plus the distributed start id when there is one. On a standalone server with an empty table
     * the first id is 2147483648. It stays -1 until set.
     */
    private long resourceId = -1;
    private String resourceName;
    private String type;
    private String displayName;
    private String description;
    private int dcStarted;
    private int actionStatus;
    /**
     * Set from the clock when the object is built; setCreationTime overrides it.
     */
    private long creationTime = System.currentTimeMillis();

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDcStarted() {
        return dcStarted;
    }

    public void setDcStarted(int dcStarted) {
        this.dcStarted = dcStarted;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }
}
