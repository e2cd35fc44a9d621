package com.calvodex.appmanager.server.startup.dbprepopulation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Cold-start state of a prepopulated database, read and written over the start-up connection
 * (the "connection" entry of the sql details).
 *
 * A prepopulation run records each module it filled as the AM_GLOBALCONFIG entry
 * "am.prepopulation.&lt;module&gt;" with "false", and "am.prepopulation.DB_INITIALIZED" with
 * "false" (see com.calvodex.appmanager.util.PrepopulationUtil). The first start on such a
 * database refreshes each module and sets its entry to "true".
 */
public class PrepopulationUtil {

    public static final String KEY_PREFIX = "am.prepopulation."; // No I18N
    public static final String DB_INITIALIZED = "DB_INITIALIZED"; // No I18N

    private final Map sqlDetails;

    public PrepopulationUtil(Map sqlDetails) {
        this.sqlDetails = sqlDetails;
    }

    private Connection getConnection() {
        return sqlDetails == null ? null : (Connection) sqlDetails.get("connection");
    }

    /**
     * True when the database is PostgreSQL and was made by a prepopulation run.
     */
    public boolean isPrepopulatedPgsql() {
        String dbType = System.getProperty("am.dbserver.type"); // No I18N
        if (dbType != null && !"pgsql".equalsIgnoreCase(dbType)) { // No I18N
            return false;
        }
        return getColdStartStatus(DB_INITIALIZED) != null;
    }

    /**
     * The state of a module: true when refreshed, false when still to be refreshed, null when
     * the prepopulation run did not fill it (or the state cannot be read).
     */
    public Boolean getColdStartStatus(String module) {
        Connection con = getConnection();
        if (con == null) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME = ?"); // No I18N
            ps.setString(1, KEY_PREFIX + module);
            rs = ps.executeQuery();
            if (rs.next()) {
                return Boolean.valueOf("true".equalsIgnoreCase(rs.getString(1))); // No I18N
            }
        } catch (Exception e) {
            // no AM_GLOBALCONFIG yet: not a prepopulated database
        } finally {
            close(rs, ps);
        }
        return null;
    }

    public void updateColdStartStatus(String module, boolean status) {
        Connection con = getConnection();
        if (con == null) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("UPDATE AM_GLOBALCONFIG SET VALUE = ? WHERE NAME = ?"); // No I18N
            ps.setString(1, String.valueOf(status));
            ps.setString(2, KEY_PREFIX + module);
            if (ps.executeUpdate() == 0) {
                ps.close();
                ps = con.prepareStatement("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES (?, ?)"); // No I18N
                ps.setString(1, KEY_PREFIX + module);
                ps.setString(2, String.valueOf(status));
                ps.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(null, ps);
        }
    }

    /**
     * Marks the whole refresh done, so later starts skip it.
     */
    public void updatePrepopulationRefreshStatus() {
        updateColdStartStatus(DB_INITIALIZED, true);
    }

    private static void close(ResultSet rs, PreparedStatement ps) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
