package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Moves monitor types that an older build defined in its own code onto their conf (XML)
 * definition. A type needs this when it is known as a resource type (AM_ManagedResourceType)
 * but has no conf monitor row (AM_MONITOR_TYPES) and its migration is not yet recorded in the
 * global config. MonitorsAdder then drops the old type definition, creates the conf type and
 * calls migrateResourceConfiguration and updateChildMOs; the monitors themselves are kept.
 */
public class ConfMonitorMigration {

    private static final String KEY_PREFIX = "am.confmonitor.migrated."; //No I18N

    /** Global config key recording that the type was migrated. */
    public static String getMigrationGlobalConfigKey(String monitorType) {
        return KEY_PREFIX + monitorType;
    }

    public static boolean isMigrationNeededForType(String monitorType) {
        if (monitorType == null || DBUtil.getGlobalConfigValueasBoolean(getMigrationGlobalConfigKey(monitorType))) {
            return false;
        }
        return isResourceTypePresent(monitorType) && !DBUtil.isConfMonitorPresent(monitorType);
    }

    /**
     * Run by MonitorsAdder after all conf types are loaded: logs the types migrated so far.
     */
    public void initConfMonitorMigration() {
        List<String> migrated = new ArrayList<String>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select NAME from AM_GLOBALCONFIG where NAME like '" + KEY_PREFIX + "%' and VALUE='true'"); //No I18N
            while (rs.next()) {
                String type = rs.getString(1).substring(KEY_PREFIX.length());
                if (!migrated.contains(type)) {
                    migrated.add(type);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: initConfMonitorMigration :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("ConfMonitorMigration :: migrated types : " + migrated);
    }

    /** Drops the old definition of the type (its monitor type and resource type rows). */
    public void deleteExistingMonitorType(String monitorType) {
        execute("delete from AM_MONITOR_TYPES where TYPENAME=?", monitorType); //No I18N
        execute("delete from AM_ManagedResourceType where RESOURCETYPE=?", monitorType); //No I18N
        AMLog.debug("ConfMonitorMigration :: old definition of " + monitorType + " removed");
    }

    /** Puts the migrated type into the sub group its conf definition names. */
    public void migrateResourceConfiguration(ConfMonitorParserAPI parser, String subGroup) {
        Properties description = parser.getTypeDescription();
        String monitorType = description.getProperty("MonitorName"); //No I18N
        if (monitorType == null || subGroup == null) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_ManagedResourceType set SUBGROUP=? where RESOURCETYPE=?"); //No I18N
            ps.setString(1, subGroup);
            ps.setString(2, monitorType);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: migrateResourceConfiguration :: " + monitorType + " :: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The monitors of the migrated type and of its dependent (child) type keep their rows and ids
     * under the new definition; their numbers are logged.
     */
    public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType) {
        String dependentType = ConfMonitorConfiguration.getInstance().getChildType(monitorType);
        AMLog.debug("ConfMonitorMigration :: " + count(monitorType) + " monitors of " + monitorType
                + (dependentType != null ? " and " + count(dependentType) + " of " + dependentType : "") + " kept");
    }

    private static int count(String type) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select count(*) from AM_ManagedObject where TYPE=?"); //No I18N
            ps.setString(1, type);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? rs.getInt(1) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static boolean isResourceTypePresent(String monitorType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCETYPE from AM_ManagedResourceType where RESOURCETYPE=?"); //No I18N
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static void execute(String sql, String value) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setString(1, value);
            ps.executeUpdate();
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: " + sql + " :: " + value + " :: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
