/*
 * Carries an applog query widget back to the client: the log type, profile, saved search, chart
 * type, time period and default flag that ApplogWidgetRequestDTO accepts, plus the widget id,
 * display name, description and a search query. The data payload and view mode inherited from
 * WidgetResponseDTO travel alongside these fields. It holds no logic beyond getters and setters,
 * and values are stored as given without checks.
 */
package com.me.apm.dashboard.client.api.v3.model;

/**
 * Response DTO for applog query widget (v3 API).
 * Contains widget metadata and filter configuration.
 *
 * Example JSON response:
 * {
 *   "widgetId": 41,
 *   "displayName": "Error Logs Table",
 *   "description": "Shows recent errors",
 *   "logTypeId": 10900000000004007,
 *   "logProfileId": 10900000000004017,
 *   "savedSearchId": 10900000000004027,
 *   "chartType": "TABLE",
 *   "timePeriod": "today",
 *   "isDefault": false
 * }
 */
public class ApplogWidgetResponseDTO extends WidgetResponseDTO {

    /**
     * A primitive int, so a response built without setting it reports 0 rather than null.
     */
    private int widgetId;

    private String displayName;

    private String description;

    /**
     * The ids are boxed Longs, so an unset value stays null instead of turning into 0, which lets
     * callers tell a missing id from a real one.
     */
    private Long logTypeId;

    private Long logProfileId;

    private Long savedSearchId;

    private String chartType;

    private String timePeriod;

    /**
     * A boxed Boolean: null when unset, which is distinct from an explicit false.
     */
    private Boolean isDefault;

    /**
   * The search query string.
   */
    private String searchQuery;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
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

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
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
}
