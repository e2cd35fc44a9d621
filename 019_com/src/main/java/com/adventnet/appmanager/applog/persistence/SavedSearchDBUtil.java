/*
 * Reads and writes saved log searches in the WM_AL_SAVED_SEARCH table through prepared statements
 * from AMConnectionPool. Each method opens its own statement and closes it in a finally block, so
 * no connection state is shared between calls. Rows come back as maps keyed by column name, built
 * by mapResultSetToMap. Insert and update re-read the row with getSavedSearch so callers see the
 * stored values. IS_DEFAULT splits rows into defaults (1) and user searches (0); listing and name
 * checks see only the latter, while the log-type cleanup lookup scans every row.
 */
package com.adventnet.appmanager.applog.persistence;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SavedSearchDBUtil {

    /**
     * Table and column names; the same strings are also used as the keys of the input and result
     * maps.
     */
    private static final String TABLE = "WM_AL_SAVED_SEARCH";
    private static final String SEARCH_ID = "SEARCH_ID";
    private static final String SEARCH_NAME = "SEARCH_NAME";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";
    private static final String IS_DEFAULT = "IS_DEFAULT";
    private static final String CHART_TYPE = "CHART_TYPE";
    private static final String CREATED_TIME = "CREATED_TIME";
    private static final String MODIFIED_TIME = "MODIFIED_TIME";
    // Captures the value of logtype="..." / logtype:"..." in group 1; any other quoted string
    // is matched as a whole (group 1 null) so that text inside it is not treated as a reference.
    private static final Pattern LOGTYPE_REFERENCE = Pattern.compile("(?i)(?<![\\w.])logtype\\s*[=:]\\s*\"([^\"]+)\"|\"(?:\\\\.|[^\"\\\\])*\"");

    /**
     * Works in two phases. It resolves the log type's internal and display names, then loads every
     * saved search, defaults included, and tests each query text in Java. It returns matching ids
     * in result-set order, or an empty list when none match.
     */
    public static List<Long> getSavedSearchIdsByLogTypeId(long logTypeId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        final String internalName;
        final String displayName;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT LOGTYPE, DISPLAYNAME FROM WM_APP_LOGTYPE_CONFIG WHERE LOGTYPE_ID = ?");
            ps.setLong(1, logTypeId);
            rs = AMConnectionPool.executeQuery(ps);
            // With no row there are no names to match, so an unknown id fails loudly instead of
            // returning an empty list.
            if (!rs.next()) {
                throw new SQLException("Log type not found for cleanup: " + logTypeId);
            }
            internalName = rs.getString("LOGTYPE");
            displayName = rs.getString("DISPLAYNAME");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        List<Long> ids = new ArrayList<Long>();
        // Resets both handles so that, if preparing the second statement throws, the finally block
        // does not close the first statement's objects a second time.
        ps = null;
        rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT SEARCH_ID, SEARCH_QUERY FROM WM_AL_SAVED_SEARCH");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String query = rs.getString(SEARCH_QUERY);
                // The reference is embedded in free-form query text, so it cannot be filtered in
                // SQL.
                if (referencesLogType(query, internalName, displayName)) {
                    ids.add(rs.getLong(SEARCH_ID));
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }

    /**
     * Scans matches left to right. Quoted literals are consumed whole with group 1 null, so they
     * are skipped. For 'logtype="IIS Logs" AND host="a"' the first match yields "IIS Logs",
     * compared case-insensitively with both names. A null query, or a null name, never matches.
     * The lookbehind rejects forms like mylogtype= or x.logtype=, and empty values are never
     * captured.
     */
    private static boolean referencesLogType(String query, String internalName, String displayName) {
        if (query == null) {
            return false;
        }
        Matcher matcher = LOGTYPE_REFERENCE.matcher(query);
        while (matcher.find()) {
            String value = matcher.group(1);
            if (value != null && (value.equalsIgnoreCase(internalName) || value.equalsIgnoreCase(displayName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new id, binds the map's values and returns the row as read back from the table. The
     * result is an empty map if that read finds nothing.
     */
    public static Map<String, Object> insertSavedSearch(final Map<String, Object> savedSearchData) throws Exception {
        final String query = "INSERT INTO " + TABLE + " (" + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY
                + ", " + IS_DEFAULT + ", " + CHART_TYPE + ", " + CREATED_TIME + ", " + MODIFIED_TIME + ") VALUES (?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = null;
        try {
            Long maxId = Long.valueOf(DBQueryUtil.getIncrementedID(SEARCH_ID, TABLE));
            // When the incremented id is 1 or less, numbering starts one past the distributed
            // start resource id. For example, a start of "5000" gives 5001. A non-numeric start
            // value makes parseLong throw NumberFormatException.
            maxId = maxId.longValue() > 1 ? maxId : Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1;

            // Accepts a Number, truncated by intValue so 1L gives 1 and 2.7 gives 2, or
            // Boolean.TRUE, which gives 1. Null, Boolean.FALSE, a String "1" or any other type all
            // store 0.
            int isDefaultValue = 0;
            Object isDefaultObj = savedSearchData.get("IS_DEFAULT");

            if (isDefaultObj instanceof Number) {
                isDefaultValue = ((Number) isDefaultObj).intValue();
            } else if (Boolean.TRUE.equals(isDefaultObj)) {
                isDefaultValue = 1;
            }

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, maxId);
            // The casts require String values for name, query and chart type. Both times must be
            // non-null Long objects: an Integer throws ClassCastException and a missing time
            // throws NullPointerException on unboxing.
            ps.setString(2, (String) savedSearchData.get("SEARCH_NAME"));
            ps.setString(3, (String) savedSearchData.get("SEARCH_QUERY"));
            ps.setInt(4, isDefaultValue);
            ps.setString(5, (String) savedSearchData.get("CHART_TYPE"));
            ps.setLong(6, ((Long) savedSearchData.get("CREATED_TIME")).longValue());
            ps.setLong(7, ((Long) savedSearchData.get("MODIFIED_TIME")).longValue());

            AMConnectionPool.executeUpdateStmt(ps);
            return getSavedSearch(maxId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Sets only those of SEARCH_NAME, SEARCH_QUERY, CHART_TYPE and MODIFIED_TIME whose keys are
     * present. A key present with a null value is still included. IS_DEFAULT and CREATED_TIME are
     * never changed here. Callers must supply at least one of these keys, because the SET clause
     * is built only from them.
     */
    public static Map<String, Object> updateSavedSearch(final Long searchId, final Map<String, Object> updateData) throws Exception {
        StringBuilder queryBuilder = new StringBuilder("UPDATE " + TABLE + " SET ");
        List<Object> params = new ArrayList<Object>();
        // Tracks whether a comma is needed before the next assignment. With keys SEARCH_QUERY and
        // MODIFIED_TIME the SQL becomes "SET SEARCH_QUERY = ?, MODIFIED_TIME = ? WHERE SEARCH_ID =
        // ?" and params is [query, time, id].
        boolean first = true;

        if (updateData.containsKey("SEARCH_NAME")) {
            queryBuilder.append(SEARCH_NAME + " = ?");
            params.add(updateData.get("SEARCH_NAME"));
            first = false;
        }
        if (updateData.containsKey("SEARCH_QUERY")) {
            if (!first)
                queryBuilder.append(", ");
            queryBuilder.append(SEARCH_QUERY + " = ?");
            params.add(updateData.get("SEARCH_QUERY"));
            first = false;
        }

        if (updateData.containsKey("CHART_TYPE")) {
            if (!first)
                queryBuilder.append(", ");
            queryBuilder.append(CHART_TYPE + " = ?");
            params.add(updateData.get("CHART_TYPE"));
            first = false;
        }

        if (updateData.containsKey("MODIFIED_TIME")) {
            if (!first)
                queryBuilder.append(", ");
            queryBuilder.append(MODIFIED_TIME + " = ?");
            params.add(updateData.get("MODIFIED_TIME"));
            first = false;
        }

        queryBuilder.append(" WHERE " + SEARCH_ID + " = ?");
        // The id is added last so its position matches the final placeholder in the WHERE clause.
        params.add(searchId);

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(queryBuilder.toString());
            for (int i = 0; i < params.size(); i++) {
                // setObject binds each value with its own Java type, so MODIFIED_TIME and the id
                // go in as whatever objects the caller supplied.
                ps.setObject(i + 1, params.get(i));
            }
            AMConnectionPool.executeUpdateStmt(ps);
            return getSavedSearch(searchId);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes the row whatever its IS_DEFAULT value, and a missing row is not an error. A null
     * searchId throws NullPointerException when unboxed for setLong.
     */
    public static void deleteSavedSearch(final Long searchId) throws Exception {
        final String query = "DELETE FROM " + TABLE + " WHERE " + SEARCH_ID + " = ?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, searchId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * A null or empty list returns without touching the database. Otherwise there is one
     * placeholder per element, duplicates included, so three ids give "IN (?, ?, ?)". A null
     * element throws NullPointerException at longValue.
     */
    public static void deleteSavedSearchBulk(final List<Long> searchIds) throws Exception {
        if (searchIds == null || searchIds.isEmpty()) {
            return;
        }

        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < searchIds.size(); i++) {
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
        }
        final String query = "DELETE FROM " + TABLE + " WHERE " + SEARCH_ID + " IN (" + placeholders + ")";

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < searchIds.size(); i++) {
                ps.setLong(i + 1, searchIds.get(i).longValue());
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Deletes only rows among the given ids that are defaults; user searches with those ids are
     * left alone. Null and non-positive ids are dropped and duplicates collapse. For [5, 5, null,
     * -1, 7] the query is "IN (?, ?)" bound to 5 and 7.
     */
    public static void deleteDefaultSavedSearchesByIds(final List<Long> searchIds) throws Exception {
        if (searchIds == null || searchIds.isEmpty()) {
            return;
        }

        // LinkedHashSet keeps first-seen order, so the binding loop below walks the ids in a fixed
        // order matching the placeholders.
        final Set<Long> deduplicatedIds = new LinkedHashSet<Long>();
        for (final Long id : searchIds) {
            if (id != null && id.longValue() > 0L) {
                deduplicatedIds.add(id);
            }
        }

        if (deduplicatedIds.isEmpty()) {
            return;
        }

        final StringBuilder placeholders = new StringBuilder();
        boolean first = true;
        // The count comes from the filtered set, not the input list, so it equals the number of
        // values bound below.
        for (int i = 0; i < deduplicatedIds.size(); i++) {
            if (!first) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            first = false;
        }

        final String query = "DELETE FROM " + TABLE + " WHERE " + IS_DEFAULT + " = 1 AND " + SEARCH_ID + " IN (" + placeholders + ")";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int idx = 1;
            for (final Long id : deduplicatedIds) {
                ps.setLong(idx++, id.longValue());
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the subset of the given ids whose rows have IS_DEFAULT = 1, in result-set order,
     * after the same filtering as deleteDefaultSavedSearchesByIds. It returns an empty mutable
     * list for null, empty or fully filtered input. The IN clause from getInPreparedStmt must hold
     * one placeholder per deduplicated id, since that many values are bound.
     */
    public static List<Long> getDefaultSavedSearchIds(final List<Long> searchIds) throws Exception {
        final List<Long> defaultIds = new ArrayList<Long>();
        if (searchIds == null || searchIds.isEmpty()) {
            return defaultIds;
        }

        final Set<Long> deduplicatedIds = new LinkedHashSet<Long>();
        for (final Long id : searchIds) {
            if (id != null && id.longValue() > 0L) {
                deduplicatedIds.add(id);
            }
        }

        if (deduplicatedIds.isEmpty()) {
            return defaultIds;
        }

        final String query = "SELECT " + SEARCH_ID + " FROM " + TABLE + " WHERE " + IS_DEFAULT + " = 1 AND " + SEARCH_ID + " " + DBQueryUtil.getInPreparedStmt(deduplicatedIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int idx = 1;
            for (final Long id : deduplicatedIds) {
                ps.setLong(idx++, id.longValue());
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                defaultIds.add(Long.valueOf(rs.getLong(SEARCH_ID)));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }

        return defaultIds;
    }

    /**
     * Never returns null: a missing id yields an empty, mutable HashMap. A null searchId throws
     * NullPointerException at setLong.
     */
    public static Map<String, Object> getSavedSearch(final Long searchId) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        final String query = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + IS_DEFAULT
                + ", " + CHART_TYPE + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE + " WHERE " + SEARCH_ID + " = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, searchId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                result = mapResultSetToMap(rs);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return result;
    }

    /**
     * Matches the exact query text and maps only the first row if several share it. When none
     * match it returns Collections.emptyMap, which is immutable, unlike getSavedSearch's empty
     * result.
     */
    public static Map<String, Object> getSavedSearchByQuery(final String searchQuery) throws Exception {
        final String query = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + IS_DEFAULT
                + ", " + CHART_TYPE + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE + " WHERE " + SEARCH_QUERY + " = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, searchQuery);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? mapResultSetToMap(rs) : Collections.<String, Object>emptyMap();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Selects rows whose IS_DEFAULT is NULL or whose chart type is NULL, empty or whitespace-only,
     * which LTRIM(RTRIM()) reduces to ''. In the returned maps a NULL IS_DEFAULT reads as 0,
     * because getInt maps SQL NULL to 0.
     */
    public static List<Map<String, Object>> getSavedSearchesWithMissingMetadata() throws Exception {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        final String query = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + IS_DEFAULT
                + ", " + CHART_TYPE + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE
                + " WHERE " + IS_DEFAULT + " IS NULL OR " + CHART_TYPE + " IS NULL OR LTRIM(RTRIM(" + CHART_TYPE + ")) = ''";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                results.add(mapResultSetToMap(rs));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return results;
    }

    /**
     * Fills gaps without overwriting existing values: a NULL IS_DEFAULT becomes 0 and a blank
     * chart type becomes defaultChartType. A row (NULL, "  ") repaired with "bar" becomes (0,
     * "bar"), while a row (1, "pie") is unchanged.
     */
    public static void repairSavedSearchMetadata(final long searchId, final String defaultChartType) throws Exception {
        PreparedStatement ps = null;
        try {
            final String query = "UPDATE " + TABLE
                    + " SET " + IS_DEFAULT + " = COALESCE(" + IS_DEFAULT + ", 0), "
                    + CHART_TYPE + " = CASE WHEN " + CHART_TYPE + " IS NULL OR LTRIM(RTRIM(" + CHART_TYPE + ")) = '' THEN ? ELSE " + CHART_TYPE + " END"
                    + " WHERE " + SEARCH_ID + " = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, defaultChartType);
            ps.setLong(2, searchId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Lists only rows with IS_DEFAULT = 0, newest CREATED_TIME first. Rows whose IS_DEFAULT is
     * NULL do not satisfy "= 0" and are left out until repaired.
     */
    public static List<Map<String, Object>> getAllSavedSearches() throws Exception {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        final String query = "SELECT " + SEARCH_ID + ", " + SEARCH_NAME + ", " + SEARCH_QUERY + ", " + IS_DEFAULT
                + ", " + CHART_TYPE + ", " + CREATED_TIME + ", " + MODIFIED_TIME + " FROM " + TABLE
                + " WHERE " + IS_DEFAULT + " = 0 ORDER BY " + CREATED_TIME + " DESC";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                results.add(mapResultSetToMap(rs));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return results;
    }

    /**
     * Counts user searches (IS_DEFAULT = 0) with this exact name. Passing excludeSearchId skips
     * that row, so a search being renamed does not clash with itself. It returns false when the
     * count is 0.
     */
    public static boolean isSavedSearchNameExists(String searchName, Long excludeSearchId) throws Exception {
        String query;
        if (excludeSearchId != null) {
            query = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + SEARCH_NAME + " = ? AND " + IS_DEFAULT + " = 0 AND " + SEARCH_ID + " != ?";
        } else {
            query = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + SEARCH_NAME + " = ? AND " + IS_DEFAULT + " = 0";
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, searchName);
            if (excludeSearchId != null) {
                ps.setLong(2, excludeSearchId);
            }
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                int count = rs.getInt(1);
                return count > 0;
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }

    /**
     * Unlike the name check, this looks at all rows, defaults included. It returns the first
     * matching name, or null when no other search has this exact query.
     */
    public static String getSavedSearchNameByQuery(final String searchQuery, final Long excludeSearchId) throws Exception {
        final String query;
        if (excludeSearchId != null) {
            query = "SELECT " + SEARCH_NAME + " FROM " + TABLE + " WHERE " + SEARCH_QUERY + " = ? AND " + SEARCH_ID + " != ?";
        } else {
            query = "SELECT " + SEARCH_NAME + " FROM " + TABLE + " WHERE " + SEARCH_QUERY + " = ?";
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, searchQuery);
            if (excludeSearchId != null) {
                ps.setLong(2, excludeSearchId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString(SEARCH_NAME);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    /**
     * Copies one row into a map keyed by column name, with Long ids and times and an Integer
     * IS_DEFAULT. Per JDBC, getLong and getInt return 0 for SQL NULL, so null times or IS_DEFAULT
     * appear as 0 rather than null.
     */
    private static Map<String, Object> mapResultSetToMap(ResultSet rs) throws Exception {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("SEARCH_ID", rs.getLong(SEARCH_ID));
        row.put("SEARCH_NAME", rs.getString(SEARCH_NAME));
        row.put("SEARCH_QUERY", rs.getString(SEARCH_QUERY));
        row.put("IS_DEFAULT", rs.getInt(IS_DEFAULT));
        row.put("CHART_TYPE", rs.getString(CHART_TYPE));
        row.put("CREATED_TIME", rs.getLong(CREATED_TIME));
        row.put("MODIFIED_TIME", rs.getLong(MODIFIED_TIME));
        return row;
    }
}
