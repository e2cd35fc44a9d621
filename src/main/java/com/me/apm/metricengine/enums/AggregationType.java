package com.me.apm.metricengine.enums;

import java.util.List;

/** How values are combined: into a bucket, across resources, or into one value. */
public enum AggregationType {
    AVERAGE,
    MAXIMUM,
    MINIMUM,
    SUM,
    COUNT;

    /** The values combined by this aggregation; null for no values. */
    public Double apply(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        double result;
        switch (this) {
            case MAXIMUM:
                result = Double.NEGATIVE_INFINITY;
                for (double v : values) {
                    result = Math.max(result, v);
                }
                return result;
            case MINIMUM:
                result = Double.POSITIVE_INFINITY;
                for (double v : values) {
                    result = Math.min(result, v);
                }
                return result;
            case COUNT:
                return (double) values.size();
            default:
                result = 0;
                for (double v : values) {
                    result += v;
                }
                return this == SUM ? result : result / values.size();
        }
    }
}
