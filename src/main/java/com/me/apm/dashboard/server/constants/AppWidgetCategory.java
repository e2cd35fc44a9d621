package com.me.apm.dashboard.server.constants;

/**
 * Groups of the application dashboard's widget types: the summary band across the top and the
 * other panels below it.
 */
public enum AppWidgetCategory {
    APPDASHBOARD_TOPBAND("am.appdashboard.widgetcategory.topband.text"),
    APPDASHBOARD_OTHER("am.appdashboard.widgetcategory.other.text");

    private final String displayName;

    AppWidgetCategory(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
