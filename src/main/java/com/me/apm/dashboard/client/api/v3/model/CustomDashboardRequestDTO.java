package com.me.apm.dashboard.client.api.v3.model;

/**
 * Request for a custom (GLOBAL) dashboard; its selected widgets are widget type ids.
 */
public class CustomDashboardRequestDTO extends DashboardRequestDTO {
}
