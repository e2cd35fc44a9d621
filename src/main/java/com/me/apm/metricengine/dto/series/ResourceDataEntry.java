package com.me.apm.metricengine.dto.series;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one metric for one resource (resourceId null for the consolidated series): its points over time, or its aggregated value.
 */
public class ResourceDataEntry {

    private Long resourceId;
    private List<DataPoint> points = new ArrayList<>();
    private Double aggregatedValue;

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public List<DataPoint> getPoints() {
        return points;
    }

    public void setPoints(List<DataPoint> points) {
        this.points = points;
    }

    public Double getAggregatedValue() {
        return aggregatedValue;
    }

    public void setAggregatedValue(Double aggregatedValue) {
        this.aggregatedValue = aggregatedValue;
    }
}
