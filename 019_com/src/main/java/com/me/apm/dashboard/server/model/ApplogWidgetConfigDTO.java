/*
 * Plain mutable holder for one stored log widget configuration, with no logic beyond its
 * accessors. Ids mix primitive and boxed types, so only logProfileId and savedSearchId can be
 * null.
 */
package com.me.apm.dashboard.server.model;

public class ApplogWidgetConfigDTO {
    private int widgetId;
    private int dashboardId;
    /**
     * Primitive, so an unset value reads as 0, not null.
     */
    private long logTypeId;
    /**
     * Boxed, like savedSearchId, so null can stand for an unset value.
     */
    private Long logProfileId;
    private Long savedSearchId;
    private String chartType;
    private boolean isDefault;
    private String searchQuery;
    /**
     * Both times are raw longs, and nothing here sets or updates them.
     */
    private long createdTime;
    private long modifiedTime;

    // Getters and Setters
    public int getWidgetId() { return widgetId; }
    public void setWidgetId(int widgetId) { this.widgetId = widgetId; }

    public int getDashboardId() { return dashboardId; }
    public void setDashboardId(int dashboardId) { this.dashboardId = dashboardId; }

    public long getLogTypeId() { return logTypeId; }
    public void setLogTypeId(long logTypeId) { this.logTypeId = logTypeId; }

    public Long getLogProfileId() { return logProfileId; }
    public void setLogProfileId(Long logProfileId) { this.logProfileId = logProfileId; }

    public Long getSavedSearchId() { return savedSearchId; }
    public void setSavedSearchId(Long savedSearchId) { this.savedSearchId = savedSearchId; }

    public String getChartType() { return chartType; }
    public void setChartType(String chartType) { this.chartType = chartType; }

    /**
     * Under JavaBeans naming, isDefault and setDefault expose a property called default.
     * Reflection-based mappers see that name, unlike getIsDefault in the Applog widget DTOs.
     */
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }

    public String getSearchQuery() { return searchQuery; }
    public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }

    public long getCreatedTime() { return createdTime; }
    public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }

    public long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(long modifiedTime) { this.modifiedTime = modifiedTime; }
}
