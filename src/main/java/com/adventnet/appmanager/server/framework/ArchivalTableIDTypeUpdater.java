package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Prepares an archival table (…MinMaxAvgData) for secondary resource ids, which exceed the int
 * range: its RESID column is widened to BIGINT and, when the ids are to be taken from the
 * secondary mapping, the old resource ids are replaced by the new ones recorded in
 * AM_SECONDARY_MO_ID_STATUS. A finished table is recorded in the global config, so it is done
 * once. SecondaryMoMigration registers the tables still to do and reschedules itself while any is
 * pending.
 */
public class ArchivalTableIDTypeUpdater {

    private static final String ID_COLUMN = "RESID"; //No I18N
    private static final String COMPLETED_KEY_PREFIX = "am.archival.idtype.migrated."; //No I18N

    private static final Set<String> pendingTables = Collections.synchronizedSet(new LinkedHashSet<String>());

    private final String tableName;
    private boolean performTillTempTableCreation = false;
    private boolean useIDFromSecondaryMapping = false;

    public ArchivalTableIDTypeUpdater(String tableName) {
        this.tableName = tableName;
    }

    /** With true only the column is widened; the ids are left for a later full update. */
    public void setPerformTillTempTableCreation(boolean performTillTempTableCreation) {
        this.performTillTempTableCreation = performTillTempTableCreation;
    }

    public void setUseIDFromSecondaryMapping(boolean useIDFromSecondaryMapping) {
        this.useIDFromSecondaryMapping = useIDFromSecondaryMapping;
    }

    public static void addTableToMigrationList(String tableName) {
        if (tableName != null && !isMigrationCompleted(tableName)) {
            pendingTables.add(tableName.toLowerCase());
        }
    }

    public static boolean isPendingMigrationsAvailable() {
        return !pendingTables.isEmpty();
    }

    public static boolean isMigrationCompleted(String tableName) {
        return tableName != null && DBUtil.getGlobalConfigValueasBoolean(COMPLETED_KEY_PREFIX + tableName.toLowerCase());
    }

    /** True when the RESID column of the table already is a 64 bit integer. */
    public static boolean isColumnAlreadyBigInt(String tableName) {
        ResultSet rs = null;
        try {
            DatabaseMetaData metaData = AMConnectionPool.getMetaData();
            for (String name : new String[]{tableName, tableName.toLowerCase(), tableName.toUpperCase()}) {
                rs = metaData.getColumns(null, null, name, null);
                while (rs.next()) {
                    if (ID_COLUMN.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                        String type = rs.getString("TYPE_NAME");
                        return type != null && (type.toLowerCase().startsWith("bigint") || type.equalsIgnoreCase("int8"));
                    }
                }
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
            AMLog.debug("ArchivalTableIDTypeUpdater : unable to read the column type of " + tableName + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    public void startUpdate() {
        if (tableName == null || isMigrationCompleted(tableName)) {
            pendingTables.remove(tableName == null ? null : tableName.toLowerCase());
            return;
        }
        try {
            if (!isColumnAlreadyBigInt(tableName)) {
                AMConnectionPool.executeUpdateStmt(getWidenStatement());
                AMLog.debug("ArchivalTableIDTypeUpdater : " + ID_COLUMN + " of " + tableName + " widened to BIGINT");
            }
            if (performTillTempTableCreation) {
                return;
            }
            if (useIDFromSecondaryMapping) {
                int updated = AMConnectionPool.executeUpdateStmt("UPDATE " + tableName + " SET " + ID_COLUMN
                        + " = (SELECT m.NEWMO FROM AM_SECONDARY_MO_ID_STATUS m WHERE m.OLDMO = " + tableName + "." + ID_COLUMN + ")"
                        + " WHERE " + ID_COLUMN + " IN (SELECT OLDMO FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO <> NEWMO)"); //No I18N
                AMLog.debug("ArchivalTableIDTypeUpdater : " + updated + " rows of " + tableName + " moved to secondary resource ids");
            }
            DBUtil.insertOrUpdateGlobalConfigValue(COMPLETED_KEY_PREFIX + tableName.toLowerCase(), "true");
            pendingTables.remove(tableName.toLowerCase());
        } catch (Exception e) {
            AMLog.debug("ArchivalTableIDTypeUpdater : update of " + tableName + " failed, it stays pending : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private String getWidenStatement() {
        if (DBQueryUtil.isPgsql()) {
            return "ALTER TABLE " + tableName + " ALTER COLUMN " + ID_COLUMN + " TYPE BIGINT"; //No I18N
        } else if (DBQueryUtil.isMssql()) {
            return "ALTER TABLE " + tableName + " ALTER COLUMN " + ID_COLUMN + " BIGINT NOT NULL"; //No I18N
        }
        return "ALTER TABLE " + tableName + " MODIFY " + ID_COLUMN + " BIGINT NOT NULL"; //No I18N
    }
}
