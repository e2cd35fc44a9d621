/*
 * Mutable holder for chart data and per-series statistics: min, max, average and the 95th, 98th
 * and 99th percentiles. Getter names keep the underscores, so bean-based mappers see chart_data
 * and percentile_95 as property names.
 */
package com.me.apm.dashboard.server.model;

import java.util.List;

public class ChartDataPayloadDTO {

    /**
     * Each inner list is one row of mixed-type values.
     */
    private List<List<Object>> chart_data;
    /**
     * toString takes the series count from this list's size, so the statistic lists are read as
     * one entry per series.
     */
    private List<Double> min;
    private List<Double> max;
    private List<Double> average;
    private List<Double> percentile_95;
    private List<Double> percentile_98;
    private List<Double> percentile_99;

    public ChartDataPayloadDTO() {}

    public List<List<Object>> getChart_data() { return chart_data; }
    public void setChart_data(List<List<Object>> chart_data) { this.chart_data = chart_data; }

    public List<Double> getMin() { return min; }
    public void setMin(List<Double> min) { this.min = min; }

    public List<Double> getMax() { return max; }
    public void setMax(List<Double> max) { this.max = max; }

    public List<Double> getAverage() { return average; }
    public void setAverage(List<Double> average) { this.average = average; }

    public List<Double> getPercentile_95() { return percentile_95; }
    public void setPercentile_95(List<Double> percentile_95) { this.percentile_95 = percentile_95; }

    public List<Double> getPercentile_98() { return percentile_98; }
    public void setPercentile_98(List<Double> percentile_98) { this.percentile_98 = percentile_98; }

    public List<Double> getPercentile_99() { return percentile_99; }
    public void setPercentile_99(List<Double> percentile_99) { this.percentile_99 = percentile_99; }

    @Override
    public String toString() {
        // A null list counts as 0. With 60 rows in chart_data and 3 entries in min, this prints
        // ChartDataPayloadDTO{rows=60, seriesCount=3}.
        return "ChartDataPayloadDTO{" +
                "rows=" + (chart_data != null ? chart_data.size() : 0) +
                ", seriesCount=" + (min != null ? min.size() : 0) +
                '}';
    }
}
