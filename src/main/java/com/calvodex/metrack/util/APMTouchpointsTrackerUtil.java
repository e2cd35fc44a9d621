package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Counts of how often the features of a module were used ("touch points"), for the usage
 * statistics. A count is kept in AM_GLOBALCONFIG as am.touchpoint.MODULE.NAME.
 */
public final class APMTouchpointsTrackerUtil {

    /** The modules whose touch points are counted. */
    public enum Modules {
        DOMAIN_DISCOVERY("DomainDiscovery"); // No I18N

        private final String value;

        Modules(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final String PREFIX = "am.touchpoint."; // No I18N

    private APMTouchpointsTrackerUtil() {
    }

    /**
     * Puts each touch point count of the module into the properties, as MODULE_NAME.
     */
    public static void getTouchPointsCountData(Properties props, String module) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String prefix = PREFIX + module + ".";
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT NAME, VALUE FROM AM_GLOBALCONFIG WHERE NAME LIKE ?"); // No I18N
            ps.setString(1, prefix.replace("_", "\\_") + "%");
            rs = ps.executeQuery();
            while (rs.next()) {
                String name = rs.getString("NAME");
                String value = rs.getString("VALUE");
                if (name.startsWith(prefix) && value != null) {
                    props.setProperty(module + "_" + name.substring(prefix.length()), value.trim());
                }
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: getTouchPointsCountData() :: " + module + " :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
