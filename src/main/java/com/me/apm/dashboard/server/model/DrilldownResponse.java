/*
 * Carries the answer to a widget drilldown as a plain mutable bean: the widget's id, name and
 * chart settings, the metric, the period bounds and the per-resource rows. No field is checked or
 * derived here, and each getter returns exactly what its setter stored, so whoever builds the
 * response owns every value.
 */
package com.me.apm.dashboard.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources behind a metric chart widget, each with its value over the period.
 */
public class DrilldownResponse {

    private int widgetId;
    private String widgetName;
    private String resourceType;
    private String graphType;
    private String aggregationType;
    private String timePeriod;
    private String metricName;
    /**
     * Primitive, so an unset metric id reads as 0 rather than null.
     */
    private long metricId;
    /**
     * Period bounds in milliseconds, stored as given; the bean keeps no order between start and
     * end.
     */
    private long startTimeMs;
    private long endTimeMs;
    /**
     * Starts as an empty list, so a fresh response reports no resources instead of null.
     */
    private List<DrilldownResourceEntry> resources = new ArrayList<>();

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

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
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

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    /**
     * Returns the held list itself, not a copy, so adding entries to it changes this response.
     */
    public List<DrilldownResourceEntry> getResources() {
        return resources;
    }

    /**
     * Swaps in the caller's list; passing null makes getResources return null.
     */
    public void setResources(List<DrilldownResourceEntry> resources) {
        this.resources = resources;
    }
}
