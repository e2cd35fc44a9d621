/*
 * Bundles what a widget call needs to know as a mutable bean, keeping the acting user next to the
 * widget's own settings. Nothing is derived or checked, and each accessor hands back the stored
 * reference.
 */
package com.me.apm.dashboard.server.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.me.apm.dashboard.server.constants.WidgetTypes;
import com.me.apm.usermanagement.model.APMUser;

/**
 * Runtime context of one widget: its id, the dashboard it sits on, its type, name, description,
 * report period, the acting user and the managed server it is read from.
 */
public class WidgetDTO {

    /**
     * Both ids are primitives, so they read 0 until set.
     */
    private int widgetId;
    private int dashboardId;
    private WidgetTypes widgetType;
    private String displayName;
    private String description;
    private String timePeriod;
    /**
     * Boxed, so it stays null until a server is set, unlike the int ids.
     */
    private Long serverId;
    /**
     * Jackson leaves the user property out of any JSON it writes from this object.
     */
    @JsonIgnore
    private APMUser user;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getDashboardId() {
        return dashboardId;
    }

    public void setDashboardId(int dashboardId) {
        this.dashboardId = dashboardId;
    }

    public WidgetTypes getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetTypes widgetType) {
        this.widgetType = widgetType;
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

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    /**
     * Marked again on the getter so the user stays out of serialized output whichever accessor
     * Jackson inspects.
     */
    @JsonIgnore
    public APMUser getUser() {
        return user;
    }

    public void setUser(APMUser user) {
        this.user = user;
    }
}
