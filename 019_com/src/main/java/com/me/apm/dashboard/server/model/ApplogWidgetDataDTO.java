/*
 * Mutable holder for a log widget's rendered result. It pairs the widget's id and config with
 * queryType, timePeriod and untyped data and series payloads. No values are computed or checked
 * here.
 */
package com.me.apm.dashboard.server.model;

public class ApplogWidgetDataDTO {
    /**
     * A primitive int, so it reads 0 when unset, while the other ids are nullable Longs.
     */
    private int widgetId;
    private Long savedSearchId;
    private Long logTypeId;
    private Long logProfileId;
    private String chartType;
    private String queryType;
    private String timePeriod;
    /**
     * Boxed, and exposed as the property isDefault through getIsDefault.
     */
    private Boolean isDefault;
    /**
     * Typed as Object, like series, so any structure fits. Readers must know the concrete shape,
     * because nothing converts it here.
     */
    private Object data;
    private Object series;

    // Getters and Setters
    public int getWidgetId() { return widgetId; }
    public void setWidgetId(int widgetId) { this.widgetId = widgetId; }

    public Long getSavedSearchId() { return savedSearchId; }
    public void setSavedSearchId(Long savedSearchId) { this.savedSearchId = savedSearchId; }

    public Long getLogTypeId() { return logTypeId; }
    public void setLogTypeId(Long logTypeId) { this.logTypeId = logTypeId; }

    public Long getLogProfileId() { return logProfileId; }
    public void setLogProfileId(Long logProfileId) { this.logProfileId = logProfileId; }

    public String getChartType() { return chartType; }
    public void setChartType(String chartType) { this.chartType = chartType; }

    public String getQueryType() { return queryType; }
    public void setQueryType(String queryType) { this.queryType = queryType; }

    public String getTimePeriod() { return timePeriod; }
    public void setTimePeriod(String timePeriod) { this.timePeriod = timePeriod; }

    public Boolean getIsDefault() { return isDefault; }
    public void setIsDefault(Boolean isDefault) { this.isDefault = isDefault; }

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }

    public Object getSeries() { return series; }
    public void setSeries(Object series) { this.series = series; }
}
