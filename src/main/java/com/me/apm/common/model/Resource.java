/*
 * A plain bean whose equality and hash depend only on resourceId; the names and the type are
 * ignored, so it can serve as a set or map key by id alone.
 */
package com.me.apm.common.model;

import java.util.Objects;

/**
 * A monitored resource (AM_ManagedObject row): id, name, display name and type. Two resources
 * are equal when their ids are.
 */
public class Resource {

    /**
     * This is a boxed Long, so an unset resource has a null id.
     */
    private Long resourceId;
    private String resourceName;
    private String displayName;
    private String type;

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

    @Override
    public boolean equals(Object o) {
        // Two resources with null ids are equal, and a subclass instance with the same id equals a
        // plain Resource.
        return o instanceof Resource && Objects.equals(resourceId, ((Resource) o).resourceId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the id, and a null id hashes to 0.
        return Objects.hashCode(resourceId);
    }
}
