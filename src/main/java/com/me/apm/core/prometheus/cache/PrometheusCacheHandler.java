/*
 * Keeps Prometheus monitors in a static ConcurrentHashMap keyed by resource id, shared by every
 * caller in the process. Adding replaces any entry with the same id and ignores a null monitor or
 * an id of zero or less. Lookups by Prometheus server scan every cached value.
 */
package com.me.apm.core.prometheus.cache;

import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the monitors added through Prometheus servers, by resource id.
 */
public class PrometheusCacheHandler {

    private static final Map<Long, PrometheusMonitor> monitors = new ConcurrentHashMap<Long, PrometheusMonitor>();

    private PrometheusCacheHandler() {
    }

    public static void addMonitorsInCache(PrometheusMonitor monitor) {
        if (monitor != null && monitor.getResourceid() > 0) {
            monitors.put(monitor.getResourceid(), monitor);
        }
    }

    public static void deleteMonitorFromCache(PrometheusMonitor monitor) {
        if (monitor != null) {
            monitors.remove(monitor.getResourceid());
        }
    }

    /**
     * Forgets every monitor of the Prometheus server.
     */
    public static void deletePrometheusDataFromCache(long prometheusId) {
        // removeIf on the values view removes the matching entries from the map itself.
        monitors.values().removeIf(m -> m.getPrometheusId() == prometheusId);
    }

    public static PrometheusMonitor getMonitor(long resourceId) {
        return monitors.get(resourceId);
    }

    public static List<PrometheusMonitor> getMonitors(long prometheusId) {
        // Returns a new list in map iteration order; changing the list does not touch the cache,
        // but the monitor objects in it are the cached ones.
        List<PrometheusMonitor> list = new ArrayList<PrometheusMonitor>();
        for (PrometheusMonitor m : monitors.values()) {
            if (m.getPrometheusId() == prometheusId) {
                list.add(m);
            }
        }
        return list;
    }
}
