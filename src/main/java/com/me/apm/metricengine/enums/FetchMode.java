package com.me.apm.metricengine.enums;

/** A series over time, or one aggregated value a series. */
public enum FetchMode {
    TIME_SERIES,
    AGGREGATED_VALUE
}
