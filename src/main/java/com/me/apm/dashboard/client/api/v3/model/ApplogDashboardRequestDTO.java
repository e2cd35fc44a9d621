package com.me.apm.dashboard.client.api.v3.model;

/**
 * Request for an AppLog dashboard.
 */
public class ApplogDashboardRequestDTO extends DashboardRequestDTO {
}
