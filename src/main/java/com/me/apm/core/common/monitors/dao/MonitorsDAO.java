/*
 * Builds the monitor list queries, runs them through rows, and maps the row maps into Monitor or
 * MonitorsTreeView objects. rows is where this class opens and closes its JDBC statements. The
 * MONITORS and LATEST_DATA fragments are shared with MonitorTypesDAO. Parameters go into a list in
 * the same order as the ? marks they fill, so typeFilter has to be called exactly where its mark
 * appears in the SQL. The table view pages with limit and offset, and a separate count query gives
 * the total for the same type filter.
 */
package com.me.apm.core.common.monitors.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads monitors from AM_ManagedObject: monitors are the objects whose type is a monitor type of
 * AM_ManagedResourceType other than the monitor group type (HAI); the table view adds each one's
 * latest availability and health of AM_ManagedObjectData.
 */
public class MonitorsDAO {

    /**
     * Ends in a where clause, so anything appended must begin with "and", "group by" or "order
     * by".
     */
    static final String MONITORS = "from AM_ManagedObject mo join AM_ManagedResourceType rt on rt.RESOURCETYPE=mo.TYPE where mo.TYPE<>'HAI'"; // No I18N
    /**
     * Picks, for each object, the data row with the greatest COLLECTIONTIME. Being a left join, it
     * keeps objects with no data, whose AVAILABILITY and HEALTH then read null. If two rows share
     * that latest time, both are joined.
     */
    static final String LATEST_DATA = "left join AM_ManagedObjectData d on d.RESID=mo.RESOURCEID and d.COLLECTIONTIME=(select max(COLLECTIONTIME) from AM_ManagedObjectData where RESID=mo.RESOURCEID)"; // No I18N

    /**
     * Selects only the four basic columns, so query leaves availability and health unset.
     */
    public List<Monitor> getAllMonitorsBasicDetails() {
        return query("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE " + MONITORS + " order by mo.DISPLAYNAME", Collections.emptyList());
    }

    public Map<String, Object> getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams filterParams, APMUser apmUser) {
        List<Object> params = new ArrayList<>();
        // typeFilter runs while this string is built and adds its parameter first, matching its
        // mark, which comes before the limit and offset marks added below.
        String sql = "select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE, d.AVAILABILITY, d.HEALTH from AM_ManagedObject mo join AM_ManagedResourceType rt on rt.RESOURCETYPE=mo.TYPE " // No I18N
                + LATEST_DATA + " where mo.TYPE<>'HAI'" + typeFilter(filterParams, params) + " order by mo.DISPLAYNAME"; // No I18N
        // Rows of zero or less returns every match unpaged. For page 3 with 25 rows the query gets
        // limit 25 offset 50; a page of 0 or below is treated as page 1, giving offset 0.
        if (filterParams.getRows() > 0) {
            sql += " limit ? offset ?"; // No I18N
            params.add(filterParams.getRows());
            params.add(Math.max(filterParams.getPage() - 1, 0) * filterParams.getRows());
        }
        Map<String, Object> result = new HashMap<>();
        // The list sits under the key monitorsData; the total for the same filter comes from
        // getMonitorTableViewTotalRecords.
        result.put("monitorsData", query(sql, params));
        return result;
    }

    public int getMonitorTableViewTotalRecords(MonitorsTableViewRequestParams filterParams, APMUser apmUser) {
        List<Object> params = new ArrayList<>();
        // Uses the same base and type filter as the table view query but no data join and no
        // paging; with no rows at all, the count is 0.
        List<Map<String, Object>> rows = rows("select count(*) as TOTAL " + MONITORS + typeFilter(filterParams, params), params);
        return rows.isEmpty() ? 0 : ((Number) rows.get(0).get("TOTAL")).intValue();
    }

    /** Monitor counts by type, or by category (resource group) when groupBy is "category"; sorted by name ("desc" reverses). */
    public List<MonitorsTreeView> getMonitorTypesRecords(String sortByType, String groupBy, APMUser apmUser) {
        // Grouping is by category only for "category" (any case); anything else, null included,
        // groups by monitor type.
        boolean byCategory = "category".equalsIgnoreCase(groupBy); // No I18N
        String column = byCategory ? "rt.RESOURCEGROUP" : "mo.TYPE"; // No I18N
        // DISPLAYNAME is not in the group by, so max() picks one value per type; by category, the
        // group name serves as both name and display name.
        String display = byCategory ? "rt.RESOURCEGROUP" : "max(rt.DISPLAYNAME)"; // No I18N
        // Sorts by the grouping column, ascending unless sortByType is "desc".
        String order = "desc".equalsIgnoreCase(sortByType) ? " desc" : ""; // No I18N
        List<MonitorsTreeView> view = new ArrayList<>();
        for (Map<String, Object> row : rows("select " + column + " as NAME, " + display + " as DISPLAYNAME, count(*) as TOTAL " + MONITORS + " group by " + column + " order by " + column + order, Collections.emptyList())) {
            MonitorsTreeView node = new MonitorsTreeView();
            node.setName((String) row.get("NAME"));
            node.setDisplayName((String) row.get("DISPLAYNAME"));
            node.setCount(((Number) row.get("TOTAL")).intValue());
            view.add(node);
        }
        return view;
    }

    public List<Monitor> getFromAMManagedObject(List<Long> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        // One mark per id. The null or empty check above returns early, so the in list is never
        // empty.
        String marks = String.join(",", Collections.nCopies(resourceIds.size(), "?"));
        // Unlike the MONITORS queries, this one has no type condition, so any AM_ManagedObject
        // row, monitor groups included, can be returned.
        return query("select RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE from AM_ManagedObject mo where RESOURCEID in (" + marks + ")", new ArrayList<Object>(resourceIds)); // No I18N
    }

    public Monitor getFromAMManagedObject(long resourceId) {
        List<Monitor> found = getFromAMManagedObject(Collections.singletonList(resourceId));
        // Null when no object has this id.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The parent object of the resource (AM_PARENTCHILDMAPPER), other than a monitor group. */
    public Monitor getParentFromAMManagedObject(long resourceId) {
        // Only parents that are not monitor groups are read; when several parents match, the first
        // row returned is taken, and null is returned when there is none.
        List<Monitor> found = query("select mo.RESOURCEID, mo.RESOURCENAME, mo.DISPLAYNAME, mo.TYPE from AM_ManagedObject mo join AM_PARENTCHILDMAPPER p on p.PARENTID=mo.RESOURCEID where p.CHILDID=? and mo.TYPE<>'HAI'", Collections.singletonList((Object) resourceId)); // No I18N
        return found.isEmpty() ? null : found.get(0);
    }

    private static String typeFilter(MonitorsTableViewRequestParams filterParams, List<Object> params) {
        // A null or empty type gives no clause and adds no parameter, which keeps marks and
        // parameters aligned.
        if (filterParams.getMonitorType() == null || filterParams.getMonitorType().isEmpty()) {
            return "";
        }
        params.add(filterParams.getMonitorType());
        return " and mo.TYPE=?"; // No I18N
    }

    private static List<Monitor> query(String sql, List<Object> params) {
        List<Monitor> monitors = new ArrayList<>();
        for (Map<String, Object> row : rows(sql, params)) {
            Monitor monitor = new Monitor();
            monitor.setResourceId(((Number) row.get("RESOURCEID")).longValue());
            monitor.setName((String) row.get("RESOURCENAME"));
            monitor.setDisplayName((String) row.get("DISPLAYNAME"));
            monitor.setType((String) row.get("TYPE"));
            // Only the table view selects AVAILABILITY, so this key check picks out its rows. Null
            // values from the left join stay null; other values are turned into text.
            if (row.containsKey("AVAILABILITY")) {
                monitor.setAvailability(row.get("AVAILABILITY") == null ? null : String.valueOf(row.get("AVAILABILITY")));
                monitor.setHealth(row.get("HEALTH") == null ? null : String.valueOf(row.get("HEALTH")));
            }
            monitors.add(monitor);
        }
        return monitors;
    }

    /** The rows of the query, each a map from its upper-case column names to the values. */
    static List<Map<String, Object>> rows(String sql, List<Object> params) {
        List<Map<String, Object>> rows = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            // Parameters are bound by position, from 1, in list order.
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            rs = ps.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= columns; i++) {
                    // Labels are upper-cased so callers can read aliases such as TOTAL or GRP the
                    // same way whatever case the database reports.
                    row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown as IllegalStateException with the SQL in its
            // message, so callers get no partial list.
            AMLog.debug("MonitorsDAO :: query failed : " + sql + " : " + e.getMessage());
            throw new IllegalStateException("MonitorsDAO :: query failed : " + sql, e); // No I18N
        } finally {
            // The result set and statement are closed on both the success and the failure path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return rows;
    }
}
