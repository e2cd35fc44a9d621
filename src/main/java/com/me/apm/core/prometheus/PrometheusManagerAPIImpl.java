/*
 * Stores Prometheus monitor records in one table through AMConnectionPool prepared statements.
 * Every read goes through query, which binds a single long and maps the eight COLUMNS. saveMonitor
 * works as an upsert: it tries an update keyed on server, job and instance, and inserts only when
 * no row changed. Read failures are logged and give an empty list, while delete and save failures
 * are logged and rethrown as IllegalStateException.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link PrometheusManagerAPI} on the table AM_PROMETHEUS_DISCOVERED_MONITORS (RESOURCEID,
 * PROMETHEUSID, JOB, INSTANCE, TYPE, SCRAPEURL, ENDPOINT, STATUS, CREATIONTIME, MASID).
 */
public class PrometheusManagerAPIImpl implements PrometheusManagerAPI {

    /**
     * Read by query and also used as the first eight insert columns, so the insert's parameter
     * order follows this list.
     */
    private static final String COLUMNS = "RESOURCEID, PROMETHEUSID, JOB, INSTANCE, TYPE, SCRAPEURL, ENDPOINT, STATUS"; // No I18N

    @Override
    public List<PrometheusMonitor> getAllMonitors(long prometheusId) {
        return query("SELECT " + COLUMNS + " FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE PROMETHEUSID=?", prometheusId); // No I18N
    }

    @Override
    public PrometheusMonitor getMonitor(long resourceId) {
        // Only the first row is used; null comes back both when there is no row and when the query
        // fails, since query then returns an empty list.
        List<PrometheusMonitor> list = query("SELECT " + COLUMNS + " FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID=?", resourceId); // No I18N
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void deleteMonitor(long resourceId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE RESOURCEID=?"); // No I18N
            ps.setLong(1, resourceId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("PrometheusManagerAPIImpl :: deleteMonitor :: " + resourceId + " : " + e.getMessage());
            throw new IllegalStateException("deleteMonitor failed for " + resourceId, e); // No I18N
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    @Override
    public void saveMonitor(PrometheusMonitor monitor) {
        PreparedStatement ps = null;
        try {
            // Rows are matched by PROMETHEUSID, JOB and INSTANCE, not by RESOURCEID, so a save can
            // change the resource id stored on an existing row.
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PROMETHEUS_DISCOVERED_MONITORS SET RESOURCEID=?, TYPE=?, SCRAPEURL=?, ENDPOINT=?, STATUS=? WHERE PROMETHEUSID=? AND JOB=? AND INSTANCE=?"); // No I18N
            ps.setLong(1, monitor.getResourceid());
            ps.setString(2, monitor.getType());
            ps.setString(3, monitor.getScrapeUrl());
            ps.setString(4, monitor.getEndpoint());
            ps.setString(5, monitor.getStatus());
            ps.setLong(6, monitor.getPrometheusId());
            ps.setString(7, monitor.getJob());
            ps.setString(8, monitor.getInstance());
            int updated = AMConnectionPool.executeUpdateStmt(ps);
            // The update statement is closed and the variable cleared before the insert, so
            // finally closes only the statement still open.
            AMConnectionPool.closePreparedStatement(ps);
            ps = null;
            // Zero updated rows means no row has this server, job and instance yet, so one is
            // inserted.
            if (updated == 0) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PROMETHEUS_DISCOVERED_MONITORS (" + COLUMNS + ", CREATIONTIME, MASID) VALUES (?,?,?,?,?,?,?,?,?,?)"); // No I18N
                ps.setLong(1, monitor.getResourceid());
                ps.setLong(2, monitor.getPrometheusId());
                ps.setString(3, monitor.getJob());
                ps.setString(4, monitor.getInstance());
                ps.setString(5, monitor.getType());
                ps.setString(6, monitor.getScrapeUrl());
                ps.setString(7, monitor.getEndpoint());
                ps.setString(8, monitor.getStatus());
                // CREATIONTIME, in epoch milliseconds, is set only on insert, so later saves of
                // the same key keep the first time.
                ps.setLong(9, System.currentTimeMillis());
                // MASID is the managed server index when EnterpriseUtil reports a managed server,
                // and 0 otherwise.
                ps.setInt(10, EnterpriseUtil.isManagedServer() ? EnterpriseUtil.getManagedServerIndex() : 0);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.debug("PrometheusManagerAPIImpl :: saveMonitor :: " + monitor + " : " + e.getMessage());
            throw new IllegalStateException("saveMonitor failed for " + monitor, e); // No I18N
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    @Override
    public List<PrometheusMonitor> getMonitorsForResourceIds(List<String> resourceIds) {
        List<PrometheusMonitor> monitors = new ArrayList<PrometheusMonitor>();
        // A null list gives an empty list.
        if (resourceIds == null) {
            return monitors;
        }
        // Runs one query per id, after trimming it. Ids that do not parse are logged and skipped,
        // and ids with no row are left out, so the result can be shorter than the input; it keeps
        // the input order.
        for (String id : resourceIds) {
            try {
                PrometheusMonitor monitor = getMonitor(Long.parseLong(id.trim()));
                if (monitor != null) {
                    monitors.add(monitor);
                }
            } catch (NumberFormatException e) {
                AMLog.debug("PrometheusManagerAPIImpl :: getMonitorsForResourceIds :: " + id + " is no resource id");
            }
        }
        return monitors;
    }

    /**
     * The SQL must hold exactly one ? mark, which is bound to value. On any failure the error is
     * logged and the monitors read so far are returned, so callers cannot tell an error from a
     * short or empty result.
     */
    private static List<PrometheusMonitor> query(String sql, long value) {
        List<PrometheusMonitor> monitors = new ArrayList<PrometheusMonitor>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            ps.setLong(1, value);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                PrometheusMonitor monitor = new PrometheusMonitor();
                monitor.setResourceid(rs.getLong("RESOURCEID"));
                monitor.setPrometheusId(rs.getLong("PROMETHEUSID"));
                monitor.setJob(rs.getString("JOB"));
                monitor.setInstance(rs.getString("INSTANCE"));
                monitor.setType(rs.getString("TYPE"));
                monitor.setScrapeUrl(rs.getString("SCRAPEURL"));
                monitor.setEndpoint(rs.getString("ENDPOINT"));
                monitor.setStatus(rs.getString("STATUS"));
                monitors.add(monitor);
            }
        } catch (Exception e) {
            AMLog.debug("PrometheusManagerAPIImpl :: " + sql + " (" + value + ") : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitors;
    }
}
