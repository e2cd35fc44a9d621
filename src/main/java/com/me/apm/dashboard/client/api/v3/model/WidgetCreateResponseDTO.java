package com.me.apm.dashboard.client.api.v3.model;

import java.util.List;

/**
 * Result of a batch widget creation: the dashboard and the new widget ids, in request order.
 */
public class WidgetCreateResponseDTO {

    private int dashboardId;
    private List<Integer> widgetIds;

    public int getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(int dashboardId) {
        this.dashboardId = dashboardId;
    }

    public List<Integer> getWidgetIds() {
        return widgetIds;
    }

    public void setWidgetIds(List<Integer> widgetIds) {
        this.widgetIds = widgetIds;
    }
}
