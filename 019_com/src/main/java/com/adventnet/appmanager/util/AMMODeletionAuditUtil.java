/*
 * Gathers audit data for resources that are being deleted and writes one row per resource into
 * AM_Audit_Monitor_Deletion. A caller first fills a root-parent map and a details map, either
 * through getRootParentIdsWithResourceDetails or through the two fetch methods, and then passes
 * both maps to auditDeletedResources. Id lists are read in batches of at most IDS_PER_QUERY bind
 * parameters. A database failure is logged and swallowed, so a caller can get partly filled maps
 * and no exception.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class AMMODeletionAuditUtil {

    // Upper bound on bind parameters per IN clause; larger lists are split into batches
    private static final int IDS_PER_QUERY = 900;

    /**
     * Runs the parent lookup before the details lookup over the same id list. The parent map is
     * returned, while the caller's details map is filled in place.
     */
    public static Map<Long, Long> getRootParentIdsWithResourceDetails(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails) {
        Map<Long, Long> parentMap = fetchRootParentIds(resourceIdList);
        fetchResourceDetails(resourceIdList, resourceDetails);
        return parentMap;
    }

    /**
     * Splits the ids into consecutive windows; for example, 2000 ids give subLists [0,900),
     * [900,1800) and [1800,2000), and each runs as its own query into one shared map. An empty
     * list returns an empty map without touching the database.
     */
    public static Map<Long, Long> fetchRootParentIds(List<Long> resourceIdList) {
        Map<Long, Long> parentMap = new HashMap<>();
        if (resourceIdList.isEmpty()) {
            return parentMap;
        }
        for (int from = 0; from < resourceIdList.size(); from += IDS_PER_QUERY) {
            readRootParentIds(resourceIdList.subList(from, Math.min(from + IDS_PER_QUERY, resourceIdList.size())), parentMap);
        }
        return parentMap;
    }

    /**
     * The query text is a named entry whose %s is replaced by the comma-joined "?" list, so the
     * placeholder count always equals the number of ids bound below. If one batch fails, only that
     * batch's mappings are missing; later batches still run.
     */
    private static void readRootParentIds(List<Long> resourceIdList, Map<Long, Long> parentMap) {
        ResultSet rs = null;
        PreparedStatement fetchParentStmt = null;
        String placeholders = resourceIdList.stream().map(id -> "?").collect(Collectors.joining(", "));
        String query = DBQueryUtil.getDBQuery("am.mo.deletion.audit.query");
        String findRootParentQuery = String.format(query, placeholders);

        try {
            fetchParentStmt = AMConnectionPool.getPreparedStatement(findRootParentQuery);

            for (int i = 0; i < resourceIdList.size(); i++) {
                fetchParentStmt.setLong(i + 1, resourceIdList.get(i));
            }

            AMLog.debug("FETCH_ROOT_PARENT_QUERY: " + fetchParentStmt.toString());
            rs = AMConnectionPool.executeQuery(fetchParentStmt);

            while (rs.next()) {
                long childId = rs.getLong("childid");
                long rootParentId = rs.getLong("root_parentid");

                // Children whose root parent is an HAI group keep no parent mapping
                String type = DBUtil.getTypeName((int) rootParentId);
                if (!type.equals("HAI")) {
                    parentMap.put(childId, rootParentId);
                }
            }

        } catch (Exception e) {
            AMLog.debug("Error fetching root parent IDs for " + resourceIdList.size() + " resources: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, fetchParentStmt);
        }
    }

    /**
     * Reads the primary table first and the secondary table second into the same map keyed by
     * resource id. An id found in both tables keeps only the secondary row, tagged SECONDARY,
     * which later decides whether the extra secondary log call runs.
     */
    public static void fetchResourceDetails(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails) {
        if (resourceIdList.isEmpty()) {
            return;
        }
        readDetails(resourceIdList, resourceDetails, "AM_ManagedObject", "PRIMARY");
        readDetails(resourceIdList, resourceDetails, "AM_Secondary_ManagedObject", "SECONDARY");
    }

    private static void readDetails(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails, String table, String moSource) {
        for (int from = 0; from < resourceIdList.size(); from += IDS_PER_QUERY) {
            readDetailsBatch(resourceIdList.subList(from, Math.min(from + IDS_PER_QUERY, resourceIdList.size())), resourceDetails, table, moSource);
        }
    }

    private static void readDetailsBatch(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails, String table, String moSource) {
        ResultSet detailsRs = null;
        PreparedStatement fetchStmt = null;
        String placeholders = resourceIdList.stream().map(id -> "?").collect(Collectors.joining(", "));
        // Only the table name is concatenated, and it comes from the two literals passed by
        // fetchResourceDetails; the ids go through bind parameters.
        String fetchQuery = "SELECT RESOURCEID, TYPE, RESOURCENAME, DISPLAYNAME, CREATIONTIME FROM " + table + " WHERE RESOURCEID IN (" + placeholders + ")";

        try {
            fetchStmt = AMConnectionPool.getPreparedStatement(fetchQuery);
            int index = 1;
            for (Long resourceId : resourceIdList) {
                fetchStmt.setLong(index++, resourceId);
            }

            AMLog.debug("FETCH_DETAILS_QUERY: " + fetchStmt.toString());
            detailsRs = AMConnectionPool.executeQuery(fetchStmt);

            while (detailsRs.next()) {
                long resourceId = detailsRs.getLong("RESOURCEID");
                Map<String, String> detailsMap = new HashMap<>();
                // Null text columns become empty strings, so the "UNKNOWN" defaults in
                // auditDeletedResources apply only when a key is absent, not when a column is
                // null.
                detailsMap.put("TYPE", Optional.ofNullable(detailsRs.getString("TYPE")).orElse(""));
                detailsMap.put("RESOURCENAME", Optional.ofNullable(detailsRs.getString("RESOURCENAME")).orElse(""));
                detailsMap.put("DISPLAYNAME", Optional.ofNullable(detailsRs.getString("DISPLAYNAME")).orElse(""));
                // getLong returns 0 for SQL NULL, so a missing creation time is stored as "0".
                detailsMap.put("CREATIONTIME", String.valueOf(detailsRs.getLong("CREATIONTIME")));
                detailsMap.put("MOSOURCE", moSource);
                // put replaces any details already stored for this id, including those from an
                // earlier table pass.
                resourceDetails.put(resourceId, detailsMap);
            }
        } catch (Exception e) {
            AMLog.debug("Error fetching resource details from " + table + " for " + resourceIdList.size() + " resources : " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(detailsRs, fetchStmt);
        }
    }

    /**
     * Adds one insert per remaining resource to a single JDBC batch. A non-null parentType is used
     * for every row; when it is null, each root parent's type is looked up through
     * DBUtil.getResourceType once and cached in parentTypeOf. An empty details map returns before
     * any statement is opened.
     */
    public static void auditDeletedResources(Map<Long, Long> parentMap, Map<Long, Map<String, String>> resourceDetails, String parentType) {
        if (resourceDetails.isEmpty()) {
            return;
        }

        PreparedStatement insertStmt = null;
        String INSERT_DELETED_RESOURCE_QUERY = "INSERT INTO AM_Audit_Monitor_Deletion (RESOURCEID, PARENTTYPE, RESOURCENAME, DISPLAYNAME, TYPE, CREATIONTIME, DELETEDTIME) VALUES (?, ?, ?, ?, ?, ?, ?)";

        try {
            insertStmt = AMConnectionPool.getPreparedStatement(INSERT_DELETED_RESOURCE_QUERY);

            boolean hasValidEntries = false;
            Map<Long, String> parentTypeOf = new HashMap<>();
            List<Object[]> secondaryDeletions = new ArrayList<>();

            for (Map.Entry<Long, Map<String, String>> entry : resourceDetails.entrySet()) {
                long resourceId = entry.getKey();
                Map<String, String> detailsMap = entry.getValue();

                if (detailsMap == null) {
                    continue;
                }

                String resourceType = detailsMap.getOrDefault("TYPE", "UNKNOWN");
                // HAI resources, matched regardless of case, are never audited.
                if ("HAI".equalsIgnoreCase(resourceType)) {
                    continue;
                }
                // A resource with no parent mapping is recorded under its own id; for example,
                // resource 42 with no entry, or one whose root parent was an HAI group, gets
                // rootParentId 42.
                long rootParentId = parentMap.getOrDefault(resourceId, resourceId);
                String effectiveParentType = parentType;
                // Resolve the parent type per root parent, looking each one up only once
                if (effectiveParentType == null) {
                    if (!parentTypeOf.containsKey(rootParentId)) {
                        parentTypeOf.put(rootParentId, DBUtil.getResourceType(String.valueOf(rootParentId)));
                    }
                    effectiveParentType = parentTypeOf.get(rootParentId);
                }

                insertStmt.setLong(1, rootParentId);
                insertStmt.setString(2, effectiveParentType);
                insertStmt.setString(3, detailsMap.getOrDefault("RESOURCENAME", "UNKNOWN"));
                insertStmt.setString(4, detailsMap.getOrDefault("DISPLAYNAME", "UNKNOWN"));
                insertStmt.setString(5, resourceType);
                insertStmt.setLong(6, parseLongOrDefault(detailsMap.get("CREATIONTIME"), 0L));
                // Each row gets its own timestamp, and the same value is kept for the secondary
                // log so that both records agree.
                long deletedTime = System.currentTimeMillis();
                insertStmt.setLong(7, deletedTime);
                insertStmt.addBatch();
                hasValidEntries = true;

                // Secondary deletions are only collected here; they are logged after executeBatch
                // succeeds, so if the batch throws, none of them are logged.
                if ("SECONDARY".equals(detailsMap.get("MOSOURCE"))) {
                    // Array slots hold, in order: resource id, root parent id, parent type,
                    // details map and deletion time; the casts below depend on this order.
                    secondaryDeletions.add(new Object[]{resourceId, rootParentId, effectiveParentType, detailsMap, deletedTime});
                }
            }

            // Skips execution when every entry was null or HAI, so no empty batch is sent.
            if (hasValidEntries) {
                AMLog.debug("INSERT_DELETED_RESOURCE_QUERY: " + insertStmt.toString());
                insertStmt.executeBatch();
                AMLog.debug("Successfully logged resource deletions.");
                for (Object[] deleted : secondaryDeletions) {
                    AppManagerUtil.logSecondaryMODeletion((Long) deleted[0], (Long) deleted[1], (String) deleted[2], (Map<String, String>) deleted[3], (Long) deleted[4]);
                }
            } else {
                AMLog.debug("No valid resources to insert. Skipping batch execution.");
            }

        } catch (Exception e) {
            // An exception at any point, in binding or in executeBatch, ends the method after
            // logging, and the statement is still closed in finally.
            e.printStackTrace();
            AMLog.debug("Error auditing deleted resource IDs: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(insertStmt);
        }
    }

    /**
     * Returns the default for null or non-numeric text, because Long.parseLong throws
     * NumberFormatException in both cases.
     */
    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
