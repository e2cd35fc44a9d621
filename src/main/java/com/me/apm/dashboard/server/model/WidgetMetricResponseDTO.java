/*
 * Gathers what the client needs to render one metric chart widget, as a plain mutable bean with no
 * logic. The series lists, chart payload and aggregated value sit side by side, and nothing here
 * decides which of them are filled; the builder sets them. Getters return the stored references,
 * not copies, so a caller that changes a returned list or map changes this response.
 */
package com.me.apm.dashboard.server.model;

import java.util.List;
import java.util.Map;

/**
 * What a metric chart widget shows: its series (legends, units, colours, chart data) or one aggregated value, with the widget's settings and thresholds.
 */
public class WidgetMetricResponseDTO {

    /**
     * Primitive ids read 0 until set; the remaining fields are objects and start null.
     */
    private int widgetId;
    private String widgetName;
    private String chartType;
    private String graphType;
    private String aggregationType;
    private String mode;
    private String timePeriod;
    private String resourceType;
    private long metricId;
    /**
     * Free-form extra data keyed by name, stored as given with no fixed keys enforced here.
     */
    private Map<String, Object> metaInfo;
    /**
     * No list starts initialised, so each is null until set, and the bean does not make them equal
     * in length; any index pairing between legends, units, colours and ids must be kept by whoever
     * fills them.
     */
    private List<String> legends;
    private List<String> units;
    private List<String> colorCodes;
    private List<Long> resourceIds;
    private List<Long> parentIds;
    private ChartDataPayloadDTO chartData;
    /**
     * Boxed so that null can mean no aggregated value, which a primitive 0 could not express.
     */
    private Double aggregatedValue;
    /**
     * Stored as set; it is not computed here from the operators and values below.
     */
    private String thresholdStatus;
    /**
     * Each threshold is an operator string with a boxed value, so either part can be null
     * independently of the other.
     */
    private String criticalOperator;
    private Double criticalValue;
    private String warningOperator;
    private Double warningValue;
    /**
     * Boxed, so it stays null until set, unlike an int that would read 0.
     */
    private Integer fontSize;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

    public String getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(String aggregationType) {
        this.aggregationType = aggregationType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public Map<String, Object> getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(Map<String, Object> metaInfo) {
        this.metaInfo = metaInfo;
    }

    public List<String> getLegends() {
        return legends;
    }

    public void setLegends(List<String> legends) {
        this.legends = legends;
    }

    public List<String> getUnits() {
        return units;
    }

    public void setUnits(List<String> units) {
        this.units = units;
    }

    public List<String> getColorCodes() {
        return colorCodes;
    }

    public void setColorCodes(List<String> colorCodes) {
        this.colorCodes = colorCodes;
    }

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<Long> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public List<Long> getParentIds() {
        return parentIds;
    }

    public void setParentIds(List<Long> parentIds) {
        this.parentIds = parentIds;
    }

    /**
     * Returns the payload object itself; changes made through it show in this response.
     */
    public ChartDataPayloadDTO getChartData() {
        return chartData;
    }

    public void setChartData(ChartDataPayloadDTO chartData) {
        this.chartData = chartData;
    }

    public Double getAggregatedValue() {
        return aggregatedValue;
    }

    public void setAggregatedValue(Double aggregatedValue) {
        this.aggregatedValue = aggregatedValue;
    }

    public String getThresholdStatus() {
        return thresholdStatus;
    }

    public void setThresholdStatus(String thresholdStatus) {
        this.thresholdStatus = thresholdStatus;
    }

    public String getCriticalOperator() {
        return criticalOperator;
    }

    public void setCriticalOperator(String criticalOperator) {
        this.criticalOperator = criticalOperator;
    }

    public Double getCriticalValue() {
        return criticalValue;
    }

    public void setCriticalValue(Double criticalValue) {
        this.criticalValue = criticalValue;
    }

    public String getWarningOperator() {
        return warningOperator;
    }

    public void setWarningOperator(String warningOperator) {
        this.warningOperator = warningOperator;
    }

    public Double getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(Double warningValue) {
        this.warningValue = warningValue;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }
}
