/*
 * Holds one widget in a dashboard's details: its id, name, description and numeric type. The
 * layout is a separate object that stays null until set.
 */
package com.me.apm.dashboard.server.model;

/**
 * A widget of a dashboard with the reading user's layout.
 */
public class DashboardWidgetEntryDTO {

    private int widgetId;
    private String displayName;
    private String description;
    /**
     * For application widgets, AppWidgetType.getDisplayNameByID maps this id to a display-name
     * key, e.g. 602 to the response-time key, and gives "" for ids it does not have.
     */
    private int widgetType;
    private DashboardWidgetLayoutDTO layout;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public DashboardWidgetLayoutDTO getLayout() {
        return layout;
    }

    public void setLayout(DashboardWidgetLayoutDTO layout) {
        this.layout = layout;
    }
}
