/*
 * Holds the metric and resource descriptions that a response refers to. Both lists start empty, so
 * readers can iterate without a null check, though a setter may replace either list with null.
 */
package com.me.apm.metricengine.dto.series;

import java.util.ArrayList;
import java.util.List;

/**
 * The metrics and resources a series response speaks of.
 */
public class SeriesMetadata {

    private List<MetricInfo> metrics = new ArrayList<>();
    private List<ResourceInfo> resources = new ArrayList<>();

    public List<MetricInfo> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<MetricInfo> metrics) {
        this.metrics = metrics;
    }

    public List<ResourceInfo> getResources() {
        return resources;
    }

    public void setResources(List<ResourceInfo> resources) {
        this.resources = resources;
    }
}
