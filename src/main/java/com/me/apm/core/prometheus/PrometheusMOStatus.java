package com.me.apm.core.prometheus;

/**
 * State of a monitor found through a Prometheus server.
 */
public enum PrometheusMOStatus {
    /** found in the Prometheus targets, not added as a monitor */
    DISCOVERED,
    /** added as a monitor */
    ADDED
}
