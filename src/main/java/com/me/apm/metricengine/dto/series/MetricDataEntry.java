package com.me.apm.metricengine.dto.series;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one metric, one entry per resource (or one consolidated entry).
 */
public class MetricDataEntry {

    private long metricId;
    private List<ResourceDataEntry> resources = new ArrayList<>();

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public List<ResourceDataEntry> getResources() {
        return resources;
    }

    public void setResources(List<ResourceDataEntry> resources) {
        this.resources = resources;
    }
}
