/*
 * Reads, saves and deletes stored Prometheus monitor records, looked up by Prometheus server id,
 * by resource id, or by a list of resource ids given as text.
 */
package com.me.apm.core.prometheus;

import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.List;

/**
 * The monitors found through Prometheus servers, as stored.
 */
public interface PrometheusManagerAPI {

    List<PrometheusMonitor> getAllMonitors(long prometheusId);

    PrometheusMonitor getMonitor(long resourceId);

    void deleteMonitor(long resourceId);

    void saveMonitor(PrometheusMonitor monitor);

    List<PrometheusMonitor> getMonitorsForResourceIds(List<String> resourceIds);
}
