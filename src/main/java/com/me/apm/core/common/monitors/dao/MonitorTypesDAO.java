/*
 * Turns monitor type rows into MonitorType objects and counts monitors by health, running every
 * query through MonitorsDAO.rows with ? marks built to match the parameter lists. The count
 * queries join each non-group object to its latest data row, so objects with no data fall into the
 * unknown bucket. Every count map starts from emptyCounts, so all four health keys are present
 * even when a count is zero.
 */
package com.me.apm.core.common.monitors.dao;

import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.usermanagement.api.v3.model.APMUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the monitor types (AM_ManagedResourceType) and the health counts of their monitors (the
 * latest HEALTH of AM_ManagedObjectData: 1 critical, 4 warning, 5 clear, none unknown).
 */
public class MonitorTypesDAO {

    /**
     * Shared head of the type queries; callers append their own where and order clauses, and types
     * reads these eight columns by their upper-case labels.
     */
    static final String TYPE_COLUMNS = "select RESOURCETYPEID, RESOURCETYPE, RESOURCEGROUP, SUBGROUP, DISPLAYNAME, DESCRIPTION, IMAGEPATH, SHORTNAME from AM_ManagedResourceType"; // No I18N

    public List<MonitorType> getMonitorTypesFromResourceTypes(Set<String> resourceTypes) {
        if (resourceTypes == null || resourceTypes.isEmpty()) {
            return new ArrayList<>();
        }
        // One mark per set element, so {A, B} gives "in (?,?)"; the null or empty check above
        // returns early, so the in list always holds at least one mark.
        return types(TYPE_COLUMNS + " where RESOURCETYPE in (" + String.join(",", Collections.nCopies(resourceTypes.size(), "?")) + ") order by DISPLAYNAME", new ArrayList<Object>(resourceTypes)); // No I18N
    }

    public List<MonitorType> getMonitorTypesFromID(List<Long> resourceTypeIds) {
        if (resourceTypeIds == null || resourceTypeIds.isEmpty()) {
            return new ArrayList<>();
        }
        // This query has no order by, so rows come back in whatever order the database returns
        // them.
        return types(TYPE_COLUMNS + " where RESOURCETYPEID in (" + String.join(",", Collections.nCopies(resourceTypeIds.size(), "?")) + ")", new ArrayList<Object>(resourceTypeIds)); // No I18N
    }

    /** The types a new monitor can be added of: those of AM_MONITOR_TYPES, sorted by display name or, for "resourceGroup", by group. */
    public List<?> getMonitorTypesForNewMonitor(String sortBy) {
        // Any sortBy other than resourceGroup, null included, sorts by display name alone; only
        // these two fixed strings reach the order by clause.
        String order = "resourceGroup".equalsIgnoreCase(sortBy) ? "RESOURCEGROUP, DISPLAYNAME" : "DISPLAYNAME"; // No I18N
        return types(TYPE_COLUMNS + " where RESOURCETYPE in (select TYPENAME from AM_MONITOR_TYPES) order by " + order, Collections.emptyList()); // No I18N
    }

    public Map<String, Integer> getOverallStatus(String types, APMUser apmUser) {
        Map<String, Map<String, Integer>> all = counts("'all'", types); // No I18N
        // The constant 'all' puts every row in one group, so the map has at most one entry; with
        // no monitors it is empty and the all-zero counts are returned instead.
        return all.isEmpty() ? emptyCounts() : all.values().iterator().next();
    }

    public Map<String, Map<String, Integer>> getStatusByCategory(String types, APMUser apmUser) {
        // Keys are the RESOURCEGROUP values of the types.
        return counts("rt.RESOURCEGROUP", types); // No I18N
    }

    public Map<String, Map<String, Integer>> getStatusByMonitorType(String types, APMUser apmUser) {
        // Keys are the TYPE values of AM_ManagedObject.
        return counts("mo.TYPE", types); // No I18N
    }

    /** Health counts grouped by the column, of the monitors of the comma separated type ids (all when empty). */
    private Map<String, Map<String, Integer>> counts(String groupColumn, String types) {
        List<Object> params = new ArrayList<>();
        String sql = "select " + groupColumn + " as GRP, d.HEALTH, count(*) as TOTAL from AM_ManagedObject mo join AM_ManagedResourceType rt on rt.RESOURCETYPE=mo.TYPE " // No I18N
                + MonitorsDAO.LATEST_DATA + " where mo.TYPE<>'HAI'"; // No I18N
        // A null or blank types string means no type filter. For " 3, 7" the loop adds the
        // parameters 3L and 7L and the clause "in (?,?)"; a part that is not a number makes
        // Long.parseLong throw NumberFormatException.
        if (types != null && !types.trim().isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (String id : types.split(",")) {
                ids.add("?");
                params.add(Long.parseLong(id.trim()));
            }
            sql += " and rt.RESOURCETYPEID in (" + String.join(",", ids) + ")"; // No I18N
        }
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        // "group by 1" groups on the first select column, GRP. Several HEALTH values can map to
        // unknown: a null HEALTH with 2 monitors and a HEALTH of 3 with 1 monitor both land there,
        // giving 3. That is why the total is added onto the existing value rather than set.
        for (Map<String, Object> row : MonitorsDAO.rows(sql + " group by 1, d.HEALTH order by 1", params)) {
            // A null group value becomes the key "null" through String.valueOf.
            Map<String, Integer> group = counts.computeIfAbsent(String.valueOf(row.get("GRP")), k -> emptyCounts());
            String health = health(row.get("HEALTH"));
            group.put(health, group.get(health) + ((Number) row.get("TOTAL")).intValue());
        }
        return counts;
    }

    /**
     * Maps the numeric HEALTH to its label: null and any number other than 1, 4 or 5 count as
     * unknown.
     */
    private static String health(Object value) {
        if (value == null) {
            return "unknown"; // No I18N
        }
        switch (((Number) value).intValue()) {
        case 1: return "critical"; // No I18N
        case 4: return "warning"; // No I18N
        case 5: return "clear"; // No I18N
        default: return "unknown"; // No I18N
        }
    }

    /**
     * The LinkedHashMap keeps the keys in the order critical, warning, clear, unknown for the
     * serialized output.
     */
    private static Map<String, Integer> emptyCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String health : new String[] {"critical", "warning", "clear", "unknown"}) { // No I18N
            counts.put(health, 0);
        }
        return counts;
    }

    private static List<MonitorType> types(String sql, List<Object> params) {
        List<MonitorType> types = new ArrayList<>();
        for (Map<String, Object> row : MonitorsDAO.rows(sql, params)) {
            MonitorType type = new MonitorType();
            // A missing RESOURCETYPEID is stored as -1.
            type.setResourceTypeId(row.get("RESOURCETYPEID") == null ? -1 : ((Number) row.get("RESOURCETYPEID")).longValue());
            type.setResourceType((String) row.get("RESOURCETYPE"));
            type.setResourceGroup((String) row.get("RESOURCEGROUP"));
            type.setSubGroup((String) row.get("SUBGROUP"));
            type.setDisplayName((String) row.get("DISPLAYNAME"));
            type.setDescription((String) row.get("DESCRIPTION"));
            type.setImagePath((String) row.get("IMAGEPATH"));
            type.setShortName((String) row.get("SHORTNAME"));
            types.add(type);
        }
        return types;
    }
}
