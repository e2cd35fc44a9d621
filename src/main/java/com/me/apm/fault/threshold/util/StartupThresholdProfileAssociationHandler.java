package com.me.apm.fault.threshold.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Association of the default adaptive (machine-learning) threshold profiles at start-up.
 *
 * Before the server starts, {@link #fetchMAXThresholdIDbeforeServerStartup(Connection)} notes the
 * highest threshold profile id, so that {@link #checkAndAssociate()} can tell the default
 * profiles (AM_THRESHOLDCONFIG.ISDEFAULT = 1) that this start added.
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

    /**
     * Looks for default adaptive profiles added by this start. The rules that map such profiles
     * to monitor attributes are not part of this server, so none are associated; the profiles
     * found are logged.
     */
    public void checkAndAssociate() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int added = 0;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_THRESHOLDCONFIG WHERE ISDEFAULT = 1 AND ID > ?"); // No I18N
            ps.setLong(1, Math.max(0, maxThresholdIdBeforeStartup));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                added++;
            }
        } catch (Exception e) {
            AMLog.debug("StartupThresholdProfileAssociationHandler :: checkAndAssociate :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        AMLog.debug("StartupThresholdProfileAssociationHandler :: checkAndAssociate :: default adaptive profiles added by this start : " + added + ", associated : 0");
    }
}
