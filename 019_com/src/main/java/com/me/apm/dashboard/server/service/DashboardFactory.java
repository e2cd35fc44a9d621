/*
 * Turns a DashboardType into a new Dashboard by asking the shared DashboardRegistry for its
 * supplier, failing with DASHBOARD_NOT_FOUND when none is registered.
 */
package com.me.apm.dashboard.server.service;

import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.dashboards.Dashboard;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;

import java.util.function.Supplier;

public class DashboardFactory {

    private final static DashboardRegistry registry = DashboardRegistry.getInstance();

    public static Dashboard getDashboard(DashboardType dashboardType) {
        // Get a new Dashboard instance from the registry
        Supplier<Dashboard> supplier = registry.get(dashboardType);
        // The supplier is null for any type without an entry, and also for a null type, because
        // EnumMap.get accepts null and returns null. In that case the error info records "null".
        if (supplier == null) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_NOT_FOUND.setInfo("className", "DashboardRegistry").setInfo("dashboardType", String.valueOf(dashboardType)));
        }
        return registry.get(dashboardType).get();
    }
}
