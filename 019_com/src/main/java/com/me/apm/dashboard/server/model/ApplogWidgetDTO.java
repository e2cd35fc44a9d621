/*
 * Widget DTO for log widgets, adding stored log configuration fields to WidgetDTO plus two
 * per-request fields. hasConfig decides whether any configuration was supplied by checking three
 * of these fields. All other members are plain accessors.
 */
package com.me.apm.dashboard.server.model;

public class ApplogWidgetDTO extends WidgetDTO {

    /**
     * Log Config fields 
     */
    private Long logTypeId;
    private Long logProfileId;
    private Long savedSearchId;
    private String chartType;
    /**
     * Boxed, so null stays apart from false. The getter getIsDefault exposes the property as
     * isDefault.
     */
    private Boolean isDefault;
    private String searchQuery;

    /**
     * RunTime fields
     */
    private String runtimeTimePeriod;
    /**
     * Neither runtime field counts toward hasConfig.
     */
    private String runtimeQueryFilter;

    /**
     * True if savedSearchId, chartType or logTypeId is non-null. logProfileId, isDefault and
     * searchQuery are ignored, so a widget with only searchQuery set returns false.
     */
    public boolean hasConfig() {
        return this.savedSearchId != null || this.chartType != null || this.logTypeId != null;
    }

    public Long getLogTypeId() {
        return logTypeId;
    }

    public void setLogTypeId(Long logTypeId) {
        this.logTypeId = logTypeId;
    }

    public Long getLogProfileId() {
        return logProfileId;
    }

    public void setLogProfileId(Long logProfileId) {
        this.logProfileId = logProfileId;
    }

    public Long getSavedSearchId() {
        return savedSearchId;
    }

    public void setSavedSearchId(Long savedSearchId) {
        this.savedSearchId = savedSearchId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getRuntimeTimePeriod() {
        return runtimeTimePeriod;
    }

    public void setRuntimeTimePeriod(String runtimeTimePeriod) {
        this.runtimeTimePeriod = runtimeTimePeriod;
    }

    public String getRuntimeQueryFilter() {
        return runtimeQueryFilter;
    }

    public void setRuntimeQueryFilter(String runtimeQueryFilter) {
        this.runtimeQueryFilter = runtimeQueryFilter;
    }

}
