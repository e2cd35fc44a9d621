/*
 * Carries one view between ViewsDAO, which fills every field but isDefault from a row, and
 * ViewsConstants, which builds the unstored default views.
 */
package com.me.apm.views.model;

/**
 * A saved view (AM_VIEWS): its name, type, filters (as the client sends them), owner and times. The
 * system's default views are not stored and cannot be changed.
 */
public class ViewMetaDTO {

    /**
     * Stored views have ids from 1 upward; default views get -1, -2 and so on in type order.
     */
    private Long viewId;
    private String name;
    private String description;
    private String viewType;
    /**
     * The raw filter string from AM_VIEWS_FILTERS, null when the view has none.
     */
    private String filters;
    /**
     * ViewsDAO writes a null owner as -1, so a view read back holds -1 rather than null.
     */
    private Long owner;
    private long createdTime;
    private long modifiedTime;
    /**
     * Not a stored column; only ViewsConstants sets it, for default views.
     */
    private boolean isDefault;

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
