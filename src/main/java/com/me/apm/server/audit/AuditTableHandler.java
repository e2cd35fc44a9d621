/*
 * Runs as a thread that keeps one numbered audit table current for each category. A run with no
 * category checks both categories: it reads the current table number from the global config,
 * creates the table when it is missing, caches its row count in AuditUtil and rolls over if the
 * count is at the limit. A run with a category rolls over only when the cached count has reached
 * the limit. Creating a table registers it through the tables-info statement, stores its number
 * under the count key and resets the cached count to zero. All of the work in run holds one lock.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Keeps the audit tables of a category (AuditUtil.CATEGORY_AUDITCHANGES /
 * CATEGORY_MONITORGROUP): at start-up it makes sure the current table exists and counts its
 * rows; with a category it starts the next table (&lt;prefix&gt;&lt;n+1&gt;) once the current one is
 * full (AuditUtil.TABLE_ROW_COUNT_KEY rows). Each table is listed in AM_AUDIT_CREATEDTABLES_INFO.
 */
public class AuditTableHandler extends Thread {

    /**
     * Static, so every instance serializes on it; without it, two roll-over threads could read the
     * same count and each register table n+1.
     */
    private static final Object LOCK = new Object();

    /**
     * Null selects the start-up check of both categories; in the helpers, any value other than the
     * monitor group category is handled as the audit-changes category.
     */
    private final String category;

    /** Start-up check of both categories. */
    public AuditTableHandler() {
        this(null);
    }

    /** Roll-over of the category's table. */
    public AuditTableHandler(String category) {
        super("AuditTableHandler-" + (category == null ? "startup" : category)); // No I18N
        this.category = category;
    }

    @Override
    public void run() {
        synchronized (LOCK) {
            try {
                if (category == null) {
                    ensureCurrentTable(AuditUtil.CATEGORY_AUDITCHANGES);
                    ensureCurrentTable(AuditUtil.CATEGORY_MONITORGROUP);
                } else if (isCurrentTableFull(category)) {
                    createNextTable(category);
                }
            } catch (Exception e) {
                AMLog.debug("##AUDIT AuditTableHandler :: " + category + " : " + e.getMessage());
            }
        }
    }

    private static String getCountKey(String category) {
        return AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.MONITORGROUP_GLOBAL_COUNT_KEY : AuditUtil.AUDITCHANGES_GLOBAL_COUNT_KEY;
    }

    private static String getPrefix(String category) {
        return AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.MONITORGROUP_TABLE_PREFIX : AuditUtil.AUDITCHANGES_TABLE_PREFIX;
    }

    /**
     * Read on every call; any exception while reading or parsing the configured value falls back
     * to one million rows.
     */
    private static long getRowLimit() {
        try {
            return Long.parseLong(DBUtil.getServerConfigValue(AuditUtil.TABLE_ROW_COUNT_KEY).trim());
        } catch (Exception e) {
            return 1000000L;
        }
    }

    private static boolean isCurrentTableFull(String category) {
        // Compares the count cached in AuditUtil, not a fresh COUNT(*); with the default limit, a
        // cached 1000000 counts as full.
        long rows = AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.row_Count_MonitorGroup : AuditUtil.row_Count_Changes;
        return rows >= getRowLimit();
    }

    private void ensureCurrentTable(String category) throws Exception {
        String count = DBUtil.getGlobalConfigValue(getCountKey(category));
        // No stored number means no table yet, so the first table, suffix 1, is created.
        if (count == null || count.trim().length() == 0) {
            createTable(category, 1);
            return;
        }
        // Count "3" gives prefix + "3"; a non-numeric count throws NumberFormatException out to
        // run, where it is logged.
        String table = getPrefix(category) + Long.parseLong(count.trim());
        long rows = countRows(table);
        // -1 means the recorded table is absent or could not be counted, so it is created under
        // the same number and treated as empty.
        if (rows < 0) {
            createTable(category, Long.parseLong(count.trim()));
            rows = 0;
        }
        setRowCount(category, rows);
        // A table that is already at the limit at start-up is rolled over at once rather than on a
        // later run.
        if (rows >= getRowLimit()) {
            createNextTable(category);
        }
    }

    private void createNextTable(String category) throws Exception {
        String count = DBUtil.getGlobalConfigValue(getCountKey(category));
        // A missing count starts at 1; otherwise count 3 gives table 4.
        long next = (count == null || count.trim().length() == 0) ? 1 : Long.parseLong(count.trim()) + 1;
        createTable(category, next);
    }

    private void createTable(String category, long number) throws Exception {
        String table = getPrefix(category) + number;
        // CREATE TABLE is issued only when the table is absent, but the table is still registered
        // and the count reset in both cases.
        if (countRows(table) < 0) {
            AMConnectionPool.executeUpdateStmt(getCreateQuery(category, table));
        }
        // The new table's first audit id is one past the id held in AuditUtil for the category, so
        // 500 gives 501.
        long startId = (AuditUtil.CATEGORY_MONITORGROUP.equals(category) ? AuditUtil.audit_monitorgroup_id : AuditUtil.audit_changes_id) + 1;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(AuditUtil.TABLESINFO_PS);
            ps.setString(1, category);
            ps.setString(2, table);
            ps.setLong(3, System.currentTimeMillis());
            ps.setLong(4, startId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // The count key moves to the new number only after the table exists and is registered; a
        // failure before this point leaves the previous number current.
        DBUtil.insertOrUpdateGlobalConfigValue(getCountKey(category), String.valueOf(number));
        setRowCount(category, 0);
        AMLog.debug("##AUDIT AuditTableHandler :: created " + table + " for " + category);
    }

    private static void setRowCount(String category, long rows) {
        if (AuditUtil.CATEGORY_MONITORGROUP.equals(category)) {
            AuditUtil.row_Count_MonitorGroup = rows;
        } else {
            AuditUtil.row_Count_Changes = rows;
        }
    }

    /**
     * Rows of the table; -1 when there is no such table.
     */
    private static long countRows(String table) {
        // The name is concatenated into the SQL, so only letters, digits and underscores are
        // accepted; any other name counts as a missing table.
        if (!table.matches("[A-Za-z0-9_]+") || !DBUtil.isTableExists(table)) {
            return -1;
        }
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM " + table); // No I18N
            // An empty result counts as zero rows; a query error returns -1 like a missing table,
            // and that leads the callers to create the table.
            return rs.next() ? rs.getLong(1) : 0;
        } catch (Exception e) {
            return -1;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private static String getCreateQuery(String category, String table) {
        // When the am.dbserver.type property is mssql, NVARCHAR types are used; any other value,
        // or none, gives TEXT and VARCHAR(255).
        boolean mssql = "mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")); // No I18N
        String text = mssql ? "NVARCHAR(MAX)" : "TEXT"; // No I18N
        String name = mssql ? "NVARCHAR(255)" : "VARCHAR(255)"; // No I18N
        if (AuditUtil.CATEGORY_MONITORGROUP.equals(category)) {
            return "CREATE TABLE " + table + " (AUDITID BIGINT NOT NULL PRIMARY KEY, USERNAME " + name + ", HOSTNAME " + name // No I18N
                    + ", OPERATIONDONEFROM " + name + ", OPERATION INT, RESOURCEID BIGINT, DESCRIPTION " + text + ", COLLECTIONTIME BIGINT)"; // No I18N
        }
        return "CREATE TABLE " + table + " (AUDITID BIGINT NOT NULL PRIMARY KEY, USERNAME " + name + ", ACCESSSEDHOST " + name // No I18N
                + ", OPERATIONID INT, ID BIGINT, MESSAGE " + text + ", PARAMS " + text + ", MODIFIEDTIME BIGINT)"; // No I18N
    }
}
