package com.me.apm.metricengine.dto.series;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the metric engine: what its series are of, and the data of each metric.
 */
public class MetricSeriesResponse {

    private SeriesMetadata metadata = new SeriesMetadata();
    private List<MetricDataEntry> data = new ArrayList<>();

    public SeriesMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SeriesMetadata metadata) {
        this.metadata = metadata;
    }

    public List<MetricDataEntry> getData() {
        return data;
    }

    public void setData(List<MetricDataEntry> data) {
        this.data = data;
    }
}
