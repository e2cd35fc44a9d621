/*
 * Maps dashboard kinds to lowercase type strings and resolves a string back to its kind, falling
 * back to GLOBAL.
 */
package com.me.apm.dashboard.server.constants;

public enum DashboardType {

    GLOBAL("globalpage"), 
    APPLICATION("application"), 
    BUSINESS("businesspage"), 
    APPLOG("applog");

    private String type;

    DashboardType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The match ignores case, so "AppLog" gives APPLOG. Null or any unknown string gives GLOBAL
     * instead of an error.
     */
    public static DashboardType fromType(String type) {
        if (type == null) {
            return GLOBAL;
        }
        for (DashboardType dt : values()) {
            if (dt.type.equalsIgnoreCase(type)) {
                return dt;
            }
        }
        return GLOBAL;
    }
}
