/*
 * Mutable request bean for the metric engine: a caller sets the resource type, the metric and
 * resource ids and the time window, and may leave fetch mode, aggregation and grouping at their
 * defaults. The class checks nothing. Setters accept null lists, null enums, and a start time
 * after the end time, so any validation has to happen where the request is read.
 */
package com.me.apm.metricengine.dto.series;

import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;

import java.util.List;

/**
 * What to read from the metric engine: metrics (attribute ids) of resources between two times
 * (epoch milliseconds), as series over time or as one value each, per resource or consolidated,
 * aggregated as asked. bucketInterval (milliseconds) groups points into buckets; null keeps the
 * collected points.
 */
public class MetricSeriesRequest {

    private String resourceType;
    /**
     * Null until set, with no empty-list default, unlike the lists of the response classes.
     */
    private List<Long> metricIds;
    private List<Long> resourceIds;
    /**
     * Defaults used when the caller never sets them: a time series, averaged, one series per
     * resource. A setter can still put null here.
     */
    private FetchMode fetchMode = FetchMode.TIME_SERIES;
    private AggregationType aggregation = AggregationType.AVERAGE;
    private ResourceGrouping resourceGrouping = ResourceGrouping.PER_RESOURCE;
    /**
     * Primitive, so an unset start or end time reads as 0, the epoch itself.
     */
    private long startTime;
    private long endTime;
    /**
     * Boxed so that null can mean no bucketing. For example, 60000 means one-minute buckets.
     */
    private Long bucketInterval;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<Long> getMetricIds() {
        return metricIds;
    }

    public void setMetricIds(List<Long> metricIds) {
        this.metricIds = metricIds;
    }

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<Long> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public FetchMode getFetchMode() {
        return fetchMode;
    }

    public void setFetchMode(FetchMode fetchMode) {
        this.fetchMode = fetchMode;
    }

    public AggregationType getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationType aggregation) {
        this.aggregation = aggregation;
    }

    public ResourceGrouping getResourceGrouping() {
        return resourceGrouping;
    }

    public void setResourceGrouping(ResourceGrouping resourceGrouping) {
        this.resourceGrouping = resourceGrouping;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Long getBucketInterval() {
        return bucketInterval;
    }

    public void setBucketInterval(Long bucketInterval) {
        this.bucketInterval = bucketInterval;
    }

    /**
     * Prints every field for logging. The lists print through their own toString, and null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "MetricSeriesRequest{resourceType=" + resourceType + ", metricIds=" + metricIds + ", resourceIds=" + resourceIds
                + ", fetchMode=" + fetchMode + ", aggregation=" + aggregation + ", resourceGrouping=" + resourceGrouping
                + ", startTime=" + startTime + ", endTime=" + endTime + ", bucketInterval=" + bucketInterval + "}";
    }
}
