package com.me.apm.dashboard.server.constants;

/**
 * Widget types of an application dashboard (an APM Insight application with its RUM monitor),
 * stored in AM_MYPAGE_WIDGETS.WIDGETTYPE. The RUM ones need a RUM monitor on the dashboard.
 */
public enum AppWidgetType {
    APDEX_SCORE(601, AppWidgetCategory.APPDASHBOARD_TOPBAND, "am.appdashboard.widget.apdex.text"),
    RESPONSE_TIME(602, AppWidgetCategory.APPDASHBOARD_TOPBAND, "am.appdashboard.widget.responsetime.text"),
    THROUGHPUT(603, AppWidgetCategory.APPDASHBOARD_TOPBAND, "am.appdashboard.widget.throughput.text"),
    ERROR_RATE(604, AppWidgetCategory.APPDASHBOARD_TOPBAND, "am.appdashboard.widget.errorrate.text"),
    TOP_TRANSACTIONS(611, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.toptransactions.text"),
    INSTANCES(612, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.instances.text"),
    DATABASE_OPERATIONS(613, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.dboperations.text"),
    EXCEPTIONS(614, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.exceptions.text"),
    INCOMING_USERS(621, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.incomingusers.text"),
    PROBLEMATIC_PLATFORM(622, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.problematicplatform.text"),
    GEO_MAP_APDEX(623, AppWidgetCategory.APPDASHBOARD_OTHER, "am.appdashboard.widget.geomapapdex.text");

    private final int id;
    private final AppWidgetCategory category;
    private final String displayName;

    AppWidgetType(int id, AppWidgetCategory category, String displayName) {
        this.id = id;
        this.category = category;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public AppWidgetCategory getCategory() {
        return category;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The display-name key of the type with this id, or "" when no application widget has it. */
    public static String getDisplayNameByID(int id) {
        for (AppWidgetType type : values()) {
            if (type.id == id) {
                return type.displayName;
            }
        }
        return "";
    }
}
