package com.me.apm.metricengine.enums;

/** One series for each resource, or one series for all resources together. */
public enum ResourceGrouping {
    PER_RESOURCE,
    CONSOLIDATED
}
