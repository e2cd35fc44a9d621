package com.calvodex.apminsight.server.util;

import com.calvodex.apminsight.framework.db.SQLQueryAPI;

/**
 * Definitions shared by the APM Insight server utilities.
 */
public class APMInsightUtil {

    private APMInsightUtil() {
    }

    /**
     * Records a manage or unmanage that the auto-scale task made on an application or instance:
     * unmanaged, it is marked auto-suspended with the time; managed, the mark is cleared
     * (templates update.autosuspended.applications and update.autosuspended.instances: {0} 1 or 0,
     * {1} the time or -1, {2} the id).
     */
    public static void updateMonitorStateChangeMode(Long resourceId, boolean managed, boolean isApp) throws Exception {
        Object[] params = managed ? new Object[]{0, -1, resourceId} : new Object[]{1, System.currentTimeMillis(), resourceId};
        String sql = SQLQueryAPI.getSQLString(isApp ? "update.autosuspended.applications" : "update.autosuspended.instances", params);
        SQLQueryAPI.executeUpdate(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    /**
     * State changes of a monitor that are recorded for it.
     */
    public enum APMEvent {
        MANAGE,
        UNMANAGE
    }
}
