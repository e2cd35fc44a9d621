package com.me.apm.dashboard.client.api.v3.model;

import com.me.apm.dashboard.server.constants.WidgetTypes;

/**
 * Request DTO for creating or updating an applog query widget (v3 API).
 *
 * Extends WidgetRequestDTO (which is resolved polymorphically).
 * The widgetType field is inherited and identifies the specific widget type.
 * Contains fields needed to create an applog query widget.
 *
 * Note: Applog query widgets don't use metric/resource context, just a log type with profile and saved search.
 *
 * Example JSON:
 * {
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
public class ApplogWidgetRequestDTO extends WidgetRequestDTO {

    /**
   * Default width for number widgets (3 units).
   */
    private static final int NUMBER_WIDGET_WIDTH = 3;

    private Long logTypeId;

    private Long logProfileId;

    private Long savedSearchId;

    private String chartType;

    private String timePeriod;

    /**
     * Boxed Boolean, so an omitted field stays null, which is distinct from false.
     */
    private Boolean isDefault;

    public ApplogWidgetRequestDTO() {
        super();
        // The constructor sets the type, so a freshly built instance already carries the applog
        // type id that WidgetTypeIdResolver writes out when serializing.
        setWidgetType(WidgetTypes.APPLOG_QUERY_WIDGET);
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

    @Override
    public boolean requiresWidgetSizeChange() {
        // Case-insensitive match, so "NUMBER" and "Number" both count. A null chartType yields
        // false.
        return "number".equalsIgnoreCase(chartType);
    }

    @Override
    public int getPositionWidth() {
        // Returns 3 for every chart type, not only "number". The base class default is 6.
        return NUMBER_WIDGET_WIDTH;
    }
}
