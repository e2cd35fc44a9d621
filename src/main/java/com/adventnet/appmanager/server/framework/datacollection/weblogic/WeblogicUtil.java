package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

/**
 * Discovery settings of WebLogic server monitors: whether the applications (and which) deployed
 * on a server are discovered as child monitors. Kept per resource in the global config
 * (am.weblogic.discovery.&lt;resourceid&gt;). Also the health state names and the availability
 * of the clusters (WLS-Cluster child monitors) of a WebLogic server.
 */
public class WeblogicUtil {

    public enum WLS_DISCOVER_OPTION {
        DO_NOT_DISCOVER,
        DISCOVER_ALL,
        DISCOVER_SELECTED
    }

    private static final String KEY_PREFIX = "am.weblogic.discovery."; //No I18N

    /**
     * Stores the discovery setting of a WebLogic monitor: the option, whether the deployed
     * applications are included and, for DISCOVER_SELECTED, the names selected.
     */
    public static void insertWeblogicDiscArgs(Long resourceId, WLS_DISCOVER_OPTION option, boolean discoverApplications, List<String> selected) {
        StringBuilder value = new StringBuilder(option.name()).append('|').append(discoverApplications);
        if (selected != null && !selected.isEmpty()) {
            value.append('|').append(String.join(",", selected));
        }
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(KEY_PREFIX + resourceId, value.toString());
        } catch (Exception e) {
            AMLog.debug("WeblogicUtil : unable to store the discovery setting of " + resourceId + " : " + e.getMessage());
        }
    }

    /** The health state of a WebLogic subsystem, by its state code (HealthState.getState()). */
    public enum WLS_HEALTH_STATE {
        HEALTH_OK,
        HEALTH_WARN,
        HEALTH_CRITICAL,
        HEALTH_FAILED,
        HEALTH_OVERLOADED;

        /** The state's name for its code ("0" is HEALTH_OK); a code of no state stays as it is. */
        public static String getStateString(String code) {
            try {
                return values()[Integer.parseInt(code)].name();
            } catch (Exception e) {
                return code;
            }
        }
    }

    /** The server is down: so is each of its clusters (name to resource id; none when null). */
    public static void applyAvailabilityDownThresholdForChildClusters(int resourceId, AMThresholdApplier threshold, long dcTime, Map<String, Long> clusters) {
        if (clusters == null || clusters.isEmpty()) {
            return;
        }
        try {
            int availabilityId = DBUtil.getAttributeId("WLS-Cluster", "Availability"); //No I18N
            for (Long cluster : clusters.values()) {
                if (availabilityId != -1) {
                    threshold.applyThreshold(cluster.intValue(), availabilityId, 0L, dcTime);
                }
            }
        } catch (Exception e) {
            AMLog.debug("WeblogicUtil : clusters of " + resourceId + " not set down : " + e.getMessage());
        }
    }

    /**
     * Writes each cluster's availability row of this poll: its health from its attributes, and
     * the server's response time (-1 when the server did not answer, then unavailable).
     */
    public static void addAvailHealthEntryForWeblogicClusters(Map<String, Long> clusters, long responseTime, long dcTime) {
        if (clusters == null || clusters.isEmpty()) {
            return;
        }
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values (?,?,?,?,?)")) { //No I18N
            int healthId = DBUtil.getAttributeId("WLS-Cluster", "Health"); //No I18N
            for (Long cluster : clusters.values()) {
                ps.setLong(1, cluster);
                ps.setInt(2, responseTime == -1 ? 0 : 1);
                ps.setInt(3, healthId == -1 ? -1 : new AMRCAnalyser().applyRCA(cluster.intValue(), healthId, dcTime));
                ps.setLong(4, responseTime);
                ps.setLong(5, dcTime);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            AMLog.debug("WeblogicUtil : cluster availability not stored : " + e.getMessage());
        }
    }
}
