/*
 * Maps each supported DashboardType to a constructor reference, so every lookup can build a fresh
 * Dashboard; only GLOBAL and APPLOG are registered.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.dashboards.AppLogDashboard;
import com.me.apm.dashboard.server.dashboards.CustomDashboard;
import com.me.apm.dashboard.server.dashboards.Dashboard;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

public class DashboardRegistry {

    static DashboardRegistry instance;

    private final Map<DashboardType, Supplier<Dashboard>> registry = new EnumMap<>(DashboardType.class);

    public DashboardRegistry() {
        registry.put(DashboardType.GLOBAL, CustomDashboard::new);
        registry.put(DashboardType.APPLOG, AppLogDashboard::new);
    }

    public Supplier<Dashboard> get(DashboardType key) {
        return registry.get(key);
    }

    /**
     * Creates the shared instance on the first call and returns it on every later call. The public
     * constructor still allows separate instances with the same two entries.
     */
    public static DashboardRegistry getInstance() {
        if (instance == null) {
            instance = new DashboardRegistry();
        }
        return instance;
    }

}
