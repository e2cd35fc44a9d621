package com.me.apm.dashboard.server.model;

/**
 * Context of an AppLog dashboard operation. It carries nothing beyond DashboardContext; the
 * AppLog dashboard takes this type so that it is built for it.
 */
public class ApplogDashboardContext extends DashboardContext {
}
