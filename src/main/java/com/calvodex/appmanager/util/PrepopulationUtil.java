package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Records, during a prepopulation run (system property isDataPrePopulationStart), which modules
 * the run filled, so that the first real start refreshes them
 * (see com.calvodex.appmanager.server.startup.dbprepopulation.PrepopulationUtil).
 */
public class PrepopulationUtil {

    public static final String KEY_PREFIX = "am.prepopulation."; // No I18N
    public static final String DB_INITIALIZED = "DB_INITIALIZED"; // No I18N

    private PrepopulationUtil() {
    }

    /**
     * Adds the module as still to be refreshed, and the database as not yet initialized; entries
     * that exist are kept.
     */
    public static void addEntryForPrepopulationModule(String module) {
        insertIfAbsent(KEY_PREFIX + DB_INITIALIZED);
        insertIfAbsent(KEY_PREFIX + module);
    }

    private static void insertIfAbsent(String name) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME = ?"); // No I18N
            ps.setString(1, name);
            rs = AMConnectionPool.executeQuery(ps);
            boolean exists = rs.next();
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
            if (!exists) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES (?, ?)"); // No I18N
                ps.setString(1, name);
                ps.setString(2, "false"); // No I18N
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.debug("PrepopulationUtil :: addEntryForPrepopulationModule :: " + name + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
