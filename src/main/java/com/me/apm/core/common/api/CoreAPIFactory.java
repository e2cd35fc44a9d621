/*
 * Hands out the core module APIs: every caller of getPrometheusManagerAPI gets the same Prometheus
 * manager instance, while each getMonitorManagerAPI call builds a new monitor manager object.
 */
package com.me.apm.core.common.api;

import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.PrometheusManagerAPIImpl;

/**
 * Gives the APIs of the core modules.
 */
public class CoreAPIFactory {

    private static final PrometheusManagerAPI PROMETHEUS_MANAGER = new PrometheusManagerAPIImpl();

    private CoreAPIFactory() {
    }

    public static com.me.apm.core.common.monitors.MonitorManagerAPI getMonitorManagerAPI() {
        return new com.me.apm.core.common.monitors.MonitorManagerAPIImpl();
    }

    public static PrometheusManagerAPI getPrometheusManagerAPI() {
        return PROMETHEUS_MANAGER;
    }
}
