package com.me.apm.fault.threshold.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Association of the default adaptive (machine-learning) threshold profiles at start-up.
 *
 * Before the server starts, {@link #fetchMAXThresholdIDbeforeServerStartup(Connection)} notes the
 * highest threshold profile id, so that {@link #checkAndAssociate()} can tell the adaptive
 * profiles that this start added, mark them default (AM_THRESHOLDCONFIG.ISDEFAULT = 1) and
 * associate them with the monitors.
 */
public class StartupThresholdProfileAssociationHandler {

    /** Highest AM_THRESHOLDCONFIG.ID before this start; -1 when unknown. */
    private static long maxThresholdIdBeforeStartup = -1;

    public StartupThresholdProfileAssociationHandler() {
    }

    public static void fetchMAXThresholdIDbeforeServerStartup(Connection connection) {
        if (connection == null) {
            return;
        }
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG"); // No I18N
            maxThresholdIdBeforeStartup = rs.next() ? rs.getLong(1) : 0;
        } catch (Exception e) {
            // no AM_THRESHOLDCONFIG yet: a fresh database
            maxThresholdIdBeforeStartup = 0;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                AMLog.debug("StartupThresholdProfileAssociationHandler :: close :: " + e.getMessage());
            }
        }
    }

    public static long getMaxThresholdIdBeforeStartup() {
        return maxThresholdIdBeforeStartup;
    }

    /** Global config key of the number of monitors a default profile is associated with. */
    static final String LIMIT_KEY = "am.thresholds.default.ml.profile.limit.to"; // No I18N

    static final int DEFAULT_LIMIT = 500;

    /**
     * Associates the default adaptive (machine-learning) profiles that this start added: the
     * profiles above the highest id seen before the start whose AM_ADAPTIVECONFIG row is of the
     * ML type. Each is marked default (ISDEFAULT = 1) and, for every monitor-type template row
     * naming it (AM_PredefinedThreshold with ID 0), associated with the attribute of the monitors
     * of that type that have no threshold profile for the attribute yet, at most as many monitors
     * as the limit (LIMIT_KEY, 500 when not set).
     *
     * @return the number of monitor attributes associated
     */
    public int checkAndAssociate() {
        ArrayList<Integer> profiles = new ArrayList<Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_THRESHOLDCONFIG WHERE ID > ? ORDER BY ID"); // No I18N
            ps.setLong(1, Math.max(0, maxThresholdIdBeforeStartup));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                profiles.add(rs.getInt(1));
            }
        } catch (Exception e) {
            AMLog.debug("StartupThresholdProfileAssociationHandler :: checkAndAssociate :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        int limit = getLimit();
        int associated = 0;
        for (int profile : profiles) {
            if (!AMAdaptiveThresholdApplier.isAdaptiveMLProfile(profile)) {
                continue;
            }
            try {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_THRESHOLDCONFIG SET ISDEFAULT = 1 WHERE ID = ?"); // No I18N
                ps.setInt(1, profile);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                AMLog.debug("StartupThresholdProfileAssociationHandler :: checkAndAssociate :: marking " + profile + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            associated += associate(profile, limit);
        }
        AMLog.debug("StartupThresholdProfileAssociationHandler :: checkAndAssociate :: profiles added by this start : " + profiles + ", monitor attributes associated : " + associated);
        return associated;
    }

    private static int getLimit() {
        try {
            String value = DBUtil.getGlobalConfigValue(LIMIT_KEY);
            if (value != null && value.trim().matches("\\d+")) {
                return Integer.parseInt(value.trim());
            }
        } catch (Exception e) {
            AMLog.debug("StartupThresholdProfileAssociationHandler :: getLimit :: " + e.getMessage());
        }
        return DEFAULT_LIMIT;
    }

    /** Associates the profile along its monitor-type templates; the number of rows added. */
    private static int associate(int profile, int limit) {
        ArrayList<Object[]> templates = new ArrayList<Object[]>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID, RESOURCETYPE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ? AND ID = 0 AND RESOURCETYPE IS NOT NULL"); // No I18N
            ps.setInt(1, profile);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                templates.add(new Object[] { rs.getLong(1), rs.getString(2) });
            }
        } catch (Exception e) {
            AMLog.debug("StartupThresholdProfileAssociationHandler :: associate :: " + profile + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        int added = 0;
        for (Object[] template : templates) {
            long attribute = (Long) template[0];
            ArrayList<Long> monitors = new ArrayList<Long>();
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = ? AND RESOURCEID NOT IN (SELECT ID FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE = ?) ORDER BY RESOURCEID"); // No I18N
                ps.setString(1, (String) template[1]);
                ps.setLong(2, attribute);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next() && monitors.size() < limit) {
                    monitors.add(rs.getLong(1));
                }
            } catch (Exception e) {
                AMLog.debug("StartupThresholdProfileAssociationHandler :: associate :: " + profile + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) VALUES (?,?,?)"); // No I18N
                for (long monitor : monitors) {
                    ps.setLong(1, monitor);
                    ps.setLong(2, attribute);
                    ps.setInt(3, profile);
                    added += AMConnectionPool.executeUpdateStmt(ps);
                }
            } catch (Exception e) {
                AMLog.debug("StartupThresholdProfileAssociationHandler :: associate :: " + profile + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
        return added;
    }
}
