package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The general configuration attributes of the advanced reports: a configuration attribute
 * (AM_ATTRIBUTES TYPE 5 or 6) that several monitor types have under the same name is one column,
 * "GENERAL#name", over the attribute ids of all those types. Read from the database on each call.
 */
public class APMConfigAttributesCacheLoader {

    /**
     * The general attributes by column name, each with its displayName and attIDS (the list of
     * attribute ids).
     */
    public static Map<String, Map<String, Object>> getGeneralConfigAttributeDetails() {
        Map<String, List<String>> idsByName = new TreeMap<>();
        Map<String, String> displayNames = new LinkedHashMap<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID, ATTRIBUTE, DISPLAYNAME, RESOURCETYPE FROM AM_ATTRIBUTES WHERE TYPE = 5 OR TYPE = 6 ORDER BY ATTRIBUTEID");
            Map<String, List<String>> typesByName = new LinkedHashMap<>();
            while (rs.next()) {
                String name = rs.getString("ATTRIBUTE");
                idsByName.computeIfAbsent(name, k -> new ArrayList<>()).add(rs.getString("ATTRIBUTEID"));
                typesByName.computeIfAbsent(name, k -> new ArrayList<>()).add(rs.getString("RESOURCETYPE"));
                displayNames.putIfAbsent(name, rs.getString("DISPLAYNAME"));
            }
            idsByName.keySet().removeIf(name -> typesByName.get(name).stream().distinct().count() < 2);
        } catch (Exception e) {
            AMLog.debug("APMConfigAttributesCacheLoader :: general attributes : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        Map<String, Map<String, Object>> details = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : idsByName.entrySet()) {
            Map<String, Object> attribute = new LinkedHashMap<>();
            attribute.put("displayName", displayNames.get(entry.getKey()));
            attribute.put("attIDS", new ArrayList<>(entry.getValue()));
            details.put(AdvReportsConstants.GENERAL_ATTRIBUTE_PREFIX + entry.getKey(), attribute);
        }
        return details;
    }

    /**
     * The attribute ids of the general attributes (shown through those, not per monitor type); -1
     * when there is none, as the list goes into an SQL NOT IN.
     */
    public static List<String> getAttIDS() {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> attribute : getGeneralConfigAttributeDetails().values()) {
            for (Object id : (List<?>) attribute.get("attIDS")) {
                ids.add(id.toString());
            }
        }
        if (ids.isEmpty()) {
            ids.add("-1");
        }
        return ids;
    }

    /**
     * Configuration attributes the advanced reports do not offer: none (-1, as the list goes into
     * an SQL NOT IN).
     */
    public static List<String> getUnSupportedAttids() {
        List<String> ids = new ArrayList<>();
        ids.add("-1");
        return ids;
    }
}
