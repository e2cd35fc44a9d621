/*
 * Runs as its own thread. It reads the retention from server config, works out a cutoff time, gets
 * the current table of each of the two audit categories, and then selects older tables from
 * AM_AUDIT_CREATEDTABLES_INFO. Tables are only chosen while the query's result set is open; each
 * is dropped, together with its info row, after that result set is closed.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drops the audit tables that were last written to longer ago than the retention
 * (server config am.audit.tables.cleanup.time, in months); the current table of a category is
 * always kept. Runs once at start-up.
 */
public class AuditTableCleanUp extends Thread {

    public static final String RETENTION_KEY = "am.audit.tables.cleanup.time"; // No I18N

    public AuditTableCleanUp() {
        super("AuditTableCleanUp"); // No I18N
    }

    @Override
    public void run() {
        // A missing value (trim on null throws) or one that is not an integer falls back to 36
        // months; 0 or less turns the clean-up off.
        int months = 36;
        try {
            months = Integer.parseInt(DBUtil.getServerConfigValue(RETENTION_KEY).trim());
        } catch (Exception e) {
            months = 36;
        }
        if (months <= 0) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -months);
        // With 36 months, a table last used 37 months before the run is older than the limit and
        // is chosen, while one used 35 months before is kept.
        long limit = cal.getTimeInMillis();
        List<String> current = new ArrayList<String>();
        try {
            current.add(AuditUtil.getCurrentAuditTablename(AuditUtil.CATEGORY_AUDITCHANGES));
            current.add(AuditUtil.getCurrentAuditTablename(AuditUtil.CATEGORY_MONITORGROUP));
        } catch (NumberFormatException e) {
            // No audit table numbered yet (a new database): there is none to drop.
            return;
        }
        List<String> toDrop = new ArrayList<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Tables with no LASTUSEDTIME are judged by their CREATIONTIME.
            ps = AMConnectionPool.getPreparedStatement("SELECT TABLENAME FROM AM_AUDIT_CREATEDTABLES_INFO WHERE COALESCE(LASTUSEDTIME, CREATIONTIME) < ?"); // No I18N
            ps.setLong(1, limit);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String table = rs.getString(1);
                // The name goes straight into DROP TABLE, so only names made of letters, digits
                // and underscores that carry one of the two audit prefixes are taken; the current
                // tables are left out whatever their age.
                if (table != null && !current.contains(table) && table.matches("[A-Za-z0-9_]+")
                        && (table.startsWith(AuditUtil.AUDITCHANGES_TABLE_PREFIX) || table.startsWith(AuditUtil.MONITORGROUP_TABLE_PREFIX))) {
                    toDrop.add(table);
                }
            }
        } catch (Exception e) {
            AMLog.debug("##AUDIT AuditTableCleanUp :: " + e.getMessage());
            return;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        for (String table : toDrop) {
            PreparedStatement delete = null;
            try {
                // The table is dropped before its info row is deleted, in one try block: if the
                // drop fails, the row stays, the table is listed again on the next run, and the
                // loop goes on with the next table.
                AMConnectionPool.executeUpdateStmt("DROP TABLE " + table); // No I18N
                delete = AMConnectionPool.getPreparedStatement("DELETE FROM AM_AUDIT_CREATEDTABLES_INFO WHERE TABLENAME=?"); // No I18N
                delete.setString(1, table);
                AMConnectionPool.executeUpdateStmt(delete);
                AMLog.debug("##AUDIT AuditTableCleanUp :: dropped " + table);
            } catch (Exception e) {
                AMLog.debug("##AUDIT AuditTableCleanUp :: " + table + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(delete);
            }
        }
    }
}
