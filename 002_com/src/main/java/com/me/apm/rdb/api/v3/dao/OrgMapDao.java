package com.me.apm.rdb.api.v3.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.rdb.ElementUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgMapDao {

    /** Health severity codes returned by resolveStatus() */
    public static final int SEVERITY_CRITICAL = 1;
    public static final int SEVERITY_WARNING = 4;
    public static final int SEVERITY_CLEAR = 5;
    public static final int SEVERITY_UNMANAGED = 6;
    public static final int SEVERITY_NOT_MONITORED = 7;

    /** Availability status codes for resolveAvailability() */
    public static final int AVAIL_DOWN = 1;
    public static final int AVAIL_UNMANAGED = 2;
    public static final int AVAIL_MAINTENANCE = 3;
    public static final int AVAIL_UP = 5;

    /** Max number of resource IDs per IN clause. */
    private static final int BATCH_SIZE = 2000;

    /**
     * Status codes in rank order; a code's position is its rank.
     */
    private static final int[] STATUS_SEVERITY_ORDER = {1, 2, 3, 4, 5, 6, 7};

    /**
     * Returns a numeric rank for a status code, its position in the rank order.
     */
    public static int statusRank(int status) {
        // Ranks follow position in the order array, so for codes 1 to 7 the rank is the code minus
        // one: statusRank(4) is 3 and statusRank(7) is 6.
        for (int i = 0; i < STATUS_SEVERITY_ORDER.length; i++) {
            if (STATUS_SEVERITY_ORDER[i] == status) {
                return i;
            }
        }
        // Any code outside the array, such as 9 or -1, gets rank 7, after every known code.
        return STATUS_SEVERITY_ORDER.length; // unknown status ranks last
    }

    /**
     * Resolves the health status for a list of resource IDs.
     * Returns resourceId -> severity (1=CRITICAL, 4=WARNING, 5=CLEAR, 6=UNMANAGED, 7=NOT_MONITORED).
     *
     * <ul>
     *   <li>7 (NOT_MONITORED) = resource has no valid health alert</li>
     *   <li>6 (UNMANAGED) = resource is unmanaged</li>
     *   <li>1/4/5 (CRITICAL/WARNING/CLEAR) = health alert severity</li>
     * </ul>
     *
     * When AMCacheHandler.isCache is true, reads health events from the in-memory
     * FaultUtil cache. Otherwise, falls back to a DB query.
     */
    public static Map<Long, Integer> resolveStatus(List<Long> resourceIds) throws Exception {
        Map<Long, Integer> statusMap = new HashMap<>();
        // A null or empty list yields an empty map and never reaches the cache or the database.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return statusMap;
        }

        if (AMCacheHandler.isCache) {
            return resolveStatusFromCache(resourceIds);
        }
        return resolveStatusFromDB(resourceIds);
    }

    /**
     * Cache path: for each resource, checks the unmanaged state first, then looks up
     * the health attribute for its type and fetches the live severity from FaultUtil.
     */
    private static Map<Long, Integer> resolveStatusFromCache(List<Long> resourceIds) {
        Map<Long, Integer> statusMap = new HashMap<>();

        // Get resource types in bulk from DBUtil
        List<String> resIdStrings = new ArrayList<>(resourceIds.size());
        for (Long resId : resourceIds) {
            resIdStrings.add(String.valueOf(resId));
        }
        Map<String, String> resTypeMap = DBUtil.getResourceTypes(resIdStrings);

        for (Long resId : resourceIds) {
            String resIdStr = String.valueOf(resId);

            // Check unmanaged nodes first
            if (DBUtil.isUnManaged(resIdStr, false)) {
                statusMap.put(resId, SEVERITY_UNMANAGED);
                continue;
            }

            String resType = resTypeMap.get(resIdStr);
            if (resType == null) {
                // Resource not found at all
                statusMap.put(resId, SEVERITY_NOT_MONITORED);
                continue;
            }

            // Look up the health attribute for this resource type
            String healthAttrId = AMAttributesCache.getHealthId(resType);
            if (healthAttrId == null) {
                // No health attribute = not monitored
                statusMap.put(resId, SEVERITY_NOT_MONITORED);
                continue;
            }

            // The FaultUtil entity key is the resource id and the attribute id joined by an
            // underscore, for example resource 123 with attribute 456 gives "123_456".
            String healthEntity = resIdStr + "_" + healthAttrId;
            HashMap healthEvent = FaultUtil.getLatestEvent(healthEntity);

            if (healthEvent != null && healthEvent.containsKey("SEVERITY")) {
                try {
                    // Any other parsed value is stored as is, so a code outside 1/4/5 passes
                    // through unchanged.
                    int severity = Integer.parseInt((String) healthEvent.get("SEVERITY"));
                    // -1 means no valid event
                    statusMap.put(resId, severity == -1 ? SEVERITY_NOT_MONITORED : severity);
                } catch (NumberFormatException e) {
                    // An unparseable severity is treated the same as having no event.
                    statusMap.put(resId, SEVERITY_NOT_MONITORED);
                }
            } else {
                // No event in FaultUtil cache = not monitored
                statusMap.put(resId, SEVERITY_NOT_MONITORED);
            }
        }
        return statusMap;
    }

    /**
     * DB path: batch query joining AM_ATTRIBUTES with Alert to get
     * health severity directly, plus unmanaged check. Every resource
     * gets a status entry.
     *
     * Partitions large resource ID lists into batches of {@link #BATCH_SIZE}.
     */
    private static Map<Long, Integer> resolveStatusFromDB(List<Long> resourceIds) throws Exception {
        Map<Long, Integer> statusMap = new HashMap<>();

        // Each batch binds at most 2000 ids, so 4500 ids run three queries of 2000, 2000 and 500,
        // all filling the same map.
        for (List<Long> batch : ElementUtil.partition(resourceIds, BATCH_SIZE)) {
            fetchStatusForBatch(batch, statusMap);
        }

        // Ensure all resources have an entry — any not found get NOT_MONITORED
        for (Long resId : resourceIds) {
            statusMap.putIfAbsent(resId, SEVERITY_NOT_MONITORED);
        }
        return statusMap;
    }

    /**
     * Fetches health status for a single partition of resource IDs using a CTE query
     * over {@code AM_ManagedObject → AM_ATTRIBUTES → Alert → AM_UnManagedNodes}.
     */
    private static void fetchStatusForBatch(List<Long> resourceIds, Map<Long, Integer> statusMap) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // FilteredMO narrows AM_ManagedObject to only the given resources.
            // HealthAttribute filters AM_ATTRIBUTES to only health attributes (TYPE=2).
            // FilteredAlert joins the narrowed MO + health attribute against Alert.
            String query = "WITH FilteredMO AS ( "
                        + "SELECT mo.RESOURCEID, mo.TYPE "
                        + "FROM AM_ManagedObject mo "
                        + "WHERE mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " "
                    + "), "
                    + "HealthAttribute AS ( "
                        + "SELECT RESOURCETYPE, ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE = 2 "
                    + "), "
                    + "FilteredAlert AS ( "
                        + "SELECT a.SOURCE, a.SEVERITY "
                        + "FROM Alert a "
                        + "INNER JOIN FilteredMO mo ON mo.RESOURCEID = a.SOURCE "
                        + "INNER JOIN HealthAttribute ha ON ha.RESOURCETYPE = mo.TYPE "
                        + "WHERE a.GROUPNAME = 'AppManager' AND a.CATEGORY = CAST(ha.ATTRIBUTEID AS VARCHAR(20)) "
                    + ") "
                    + "SELECT mo.RESOURCEID, "
                    + "CASE "
                        // Step 1: Not in either table → NOT_MONITORED
                        + "WHEN a.SEVERITY IS NULL AND um.RESID IS NULL THEN " + SEVERITY_NOT_MONITORED + " "
                        // Step 2 (priority 1): In AM_UnManagedNodes → UNMANAGED
                        + "WHEN um.RESID IS NOT NULL THEN " + SEVERITY_UNMANAGED + " "
                        // Step 3 (priority 2): Alert severity = -1 → NOT_MONITORED
                        + "WHEN a.SEVERITY = -1 THEN " + SEVERITY_NOT_MONITORED + " "
                        // Else: actual alert severity (1=Critical, 4=Warning, 5=Clear)
                        + "ELSE a.SEVERITY "
                    + "END AS STATUS "
                    + "FROM FilteredMO mo "
                    + "LEFT JOIN FilteredAlert a ON a.SOURCE = mo.RESOURCEID "
                    + "LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID";

            // The severity values added to the text are int constants, so the only bind parameters
            // are the ids in the FilteredMO IN list.
            ps = AMConnectionPool.getPreparedStatement(query);
            // Binding starts at index 1 because the IN list holds the first and only placeholders
            // in the statement.
            DBQueryUtil.setLongListInPrepStmt(ps, resourceIds, 1); // FilteredMO
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long resId = rs.getLong("RESOURCEID");
                int severity = rs.getInt("STATUS");
                // If the joins yield more than one row for a resource, the row read last
                // overwrites the earlier ones.
                statusMap.put(resId, severity);
            }
        } finally {
            // Runs even when preparing or executing throws, so the statement and result set are
            // released on every path.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns availability status for a list of resource IDs.
     * Returns resourceId → status (1=DOWN, 2=UNMANAGED, 3=MAINTENANCE, 5=UP).
     * Resources with no availability data are omitted from the map.
     */
    public static Map<Long, Integer> resolveAvailability(List<Long> resourceIds) throws Exception {
        Map<Long, Integer> availMap = new HashMap<>();
        // As with health status, a null or empty list yields an empty map.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return availMap;
        }

        if (AMCacheHandler.isCache) {
            return resolveAvailabilityFromCache(resourceIds);
        }
        return resolveAvailabilityFromDB(resourceIds);
    }

    /**
     * Cache path: reads the availability attribute id from AMAttributesCache and fetches
     * the latest availability event from FaultUtil, mirroring the health status cache path.
     */
    private static Map<Long, Integer> resolveAvailabilityFromCache(List<Long> resourceIds) {
        Map<Long, Integer> availMap = new HashMap<>();
        List<String> resIdStrings = new ArrayList<>(resourceIds.size());
        for (Long resId : resourceIds) {
            resIdStrings.add(String.valueOf(resId));
        }
        Map<String, String> resTypeMap = DBUtil.getResourceTypes(resIdStrings);

        for (Long resId : resourceIds) {
            String resIdStr = String.valueOf(resId);

            // Unmanaged takes priority here too and maps to 2, whatever availability event exists.
            if (DBUtil.isUnManaged(resIdStr, false)) {
                availMap.put(resId, AVAIL_UNMANAGED);
                continue;
            }

            String resType = resTypeMap.get(resIdStr);
            if (resType == null) {
                // Unknown types, missing availability attributes, missing events and non-positive
                // or unparseable severities all leave the resource out of the map. Unlike the
                // health path, nothing is filled in with a default.
                continue;
            }

            String availAttrId = AMAttributesCache.getAvailabilityId(resType);
            if (availAttrId == null) {
                continue;
            }

            String availEntity = resIdStr + "_" + availAttrId;
            HashMap availEvent = FaultUtil.getLatestEvent(availEntity);
            if (availEvent != null && availEvent.containsKey("SEVERITY")) {
                try {
                    int severity = Integer.parseInt((String) availEvent.get("SEVERITY"));
                    if (severity > 0) {
                        availMap.put(resId, severity);
                    }
                } catch (NumberFormatException e) {
                    // skip
                }
            }
        }
        return availMap;
    }

    /**
     * DB path: batch query joining AM_ATTRIBUTES (availability, TYPE=1) with Alert,
     * plus unmanaged check. Status codes: 1=DOWN, 2=UNMANAGED, 3=MAINTENANCE, 5=UP.
     *
     * <p>Partitions large resource ID lists into batches of {@link #BATCH_SIZE}.</p>
     */
    private static Map<Long, Integer> resolveAvailabilityFromDB(List<Long> resourceIds) throws Exception {
        Map<Long, Integer> availMap = new HashMap<>();

        // No fill-in pass follows the batches, so resources absent from the query results stay
        // absent from the map.
        for (List<Long> batch : ElementUtil.partition(resourceIds, BATCH_SIZE)) {
            fetchAvailabilityForBatch(batch, availMap);
        }
        return availMap;
    }

    /**
     * Fetches availability status for a single partition of resource IDs using a CTE query.
     * <p>Statement: Narrows to target resources via {@code FilteredMO}, filters
     * {@code AM_ATTRIBUTES} to availability attributes (TYPE=1) only, joins against
     * {@code Alert}, and LEFT JOINs {@code AM_UnManagedNodes}.
     * Resources with no data are omitted from the map.</p>
     */
    private static void fetchAvailabilityForBatch(List<Long> resourceIds, Map<Long, Integer> availMap) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // FilteredMO narrows AM_ManagedObject to only the given resources.
            // AvailAttribute filters AM_ATTRIBUTES to only availability attributes (TYPE=1).
            // FilteredAlert joins the narrowed MO + availability attribute against Alert.
            String query = "WITH FilteredMO AS ( "
                        + "SELECT mo.RESOURCEID, mo.TYPE "
                        + "FROM AM_ManagedObject mo "
                        + "WHERE mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " "
                    + "), "
                    + "AvailAttribute AS ( "
                        + "SELECT RESOURCETYPE, ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE = 1 "
                    + "), "
                    + "FilteredAlert AS ( "
                        + "SELECT a.SOURCE, a.SEVERITY "
                        + "FROM Alert a "
                        + "INNER JOIN FilteredMO mo ON mo.RESOURCEID = a.SOURCE "
                        + "INNER JOIN AvailAttribute aa ON aa.RESOURCETYPE = mo.TYPE "
                        + "WHERE a.GROUPNAME = 'AppManager' AND a.CATEGORY = CAST(aa.ATTRIBUTEID AS VARCHAR(20)) "
                    + ") "
                    + "SELECT mo.RESOURCEID, "
                    + "CASE "
                        + "WHEN um.RESID IS NOT NULL THEN " + AVAIL_UNMANAGED + " "
                        + "WHEN a.SEVERITY IS NOT NULL AND a.SEVERITY > 0 THEN a.SEVERITY "
                        + "ELSE NULL "
                    + "END AS AVAIL_STATUS "
                    + "FROM FilteredMO mo "
                    + "LEFT JOIN FilteredAlert a ON a.SOURCE = mo.RESOURCEID "
                    + "LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID";

            ps = AMConnectionPool.getPreparedStatement(query);
            DBQueryUtil.setLongListInPrepStmt(ps, resourceIds, 1); // FilteredMO
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long resId = rs.getLong("RESOURCEID");
                // getInt returns 0 for SQL NULL, so wasNull is what tells a missing status apart
                // from a real value.
                int avail = rs.getInt("AVAIL_STATUS");
                if (!rs.wasNull() && avail > 0) {
                    availMap.put(resId, avail);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
