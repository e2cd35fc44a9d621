/*
 * Stores and queries AppLog widget settings in AM_MYPAGES_APPLOG_WIDGET_CONFIG. Each row is keyed
 * by widget id and ties a widget to a dashboard, a log type and, optionally, a log profile and a
 * saved search. Most methods run one statement through AMConnectionPool and close their statement
 * and result set in a finally block. Reads join this table to saved searches, log type definitions
 * and dashboard pages (AM_MYPAGES). Deletions funnel into deleteWidgetsByIds, which clears a
 * widget from nine widget tables on one connection. Chart-type changes driven by a saved search
 * also ask WidgetDAO to resize widgets that move to or from the "number" chart.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.dashboard.server.model.ApplogWidgetConfigDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * All members are static and there is no instance state, so callers use the class directly and
 * share nothing between calls but the database.
 */
public class ApplogWidgetDAO {

    /**
     * Spliced into the SQL text of most queries here; deleteWidgetsByIds names the same table with
     * a literal instead.
     */
    private static final String TABLE = "AM_MYPAGES_APPLOG_WIDGET_CONFIG";

    /**
     * Writes one config row with all eight columns bound in placeholder order; the caller supplies
     * the widget id and both timestamps, since nothing is generated here.
     */
    public static void insertConfig(ApplogWidgetConfigDTO dto) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "INSERT INTO " + TABLE +
                    " (WIDGETID, DASHBOARDID, LOGTYPE_ID, LOGPROFILE_ID, SAVED_SEARCH_ID, CHART_TYPE, CREATED_TIME, MODIFIED_TIME)" +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dto.getWidgetId());
            ps.setInt(2, dto.getDashboardId());
            ps.setLong(3, dto.getLogTypeId());
            // The profile and saved-search ids are boxed and null means absent, so they are
            // written as SQL NULL of type BIGINT; setLong cannot carry a null.
            if (dto.getLogProfileId() != null) {
                ps.setLong(4, dto.getLogProfileId());
            } else {
                ps.setNull(4, Types.BIGINT);
            }
            if (dto.getSavedSearchId() != null) {
                ps.setLong(5, dto.getSavedSearchId());
            } else {
                ps.setNull(5, Types.BIGINT);
            }
            ps.setString(6, dto.getChartType());
            ps.setLong(7, dto.getCreatedTime());
            ps.setLong(8, dto.getModifiedTime());
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Rewrites the mutable columns of the row whose WIDGETID matches the DTO, leaving DASHBOARDID
     * and CREATED_TIME untouched; the update count is ignored, so a missing row raises no error
     * here.
     */
    public static void updateConfig(ApplogWidgetConfigDTO dto) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "UPDATE " + TABLE +
                    " SET LOGTYPE_ID = ?, LOGPROFILE_ID = ?, SAVED_SEARCH_ID = ?, CHART_TYPE = ?, MODIFIED_TIME = ?" +
                    " WHERE WIDGETID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, dto.getLogTypeId());
            if (dto.getLogProfileId() != null) {
                ps.setLong(2, dto.getLogProfileId());
            } else {
                ps.setNull(2, Types.BIGINT);
            }
            if (dto.getSavedSearchId() != null) {
                ps.setLong(3, dto.getSavedSearchId());
            } else {
                ps.setNull(3, Types.BIGINT);
            }
            ps.setString(4, dto.getChartType());
            ps.setLong(5, dto.getModifiedTime());
            // The sixth placeholder is the WHERE key, bound after the five SET values to match
            // their order in the statement text.
            ps.setInt(6, dto.getWidgetId());
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Loads one widget's config with its saved search's default flag and query text; returns null
     * when no config row has this widget id.
     */
    public static ApplogWidgetConfigDTO getConfig(int widgetId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The LEFT JOIN keeps configs whose saved search is null or matches no search row; in
            // that case IS_DEFAULT falls back to 0 through COALESCE and SEARCH_QUERY comes back
            // null.
            String query = "SELECT C.WIDGETID, C.DASHBOARDID, C.LOGTYPE_ID, C.LOGPROFILE_ID, C.SAVED_SEARCH_ID, C.CHART_TYPE," +
                    " C.CREATED_TIME, C.MODIFIED_TIME, COALESCE(S.IS_DEFAULT, 0) AS IS_DEFAULT, S.SEARCH_QUERY" +
                    " FROM " + TABLE + " C" +
                    " LEFT JOIN WM_AL_SAVED_SEARCH S ON C.SAVED_SEARCH_ID = S.SEARCH_ID" +
                    " WHERE C.WIDGETID = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ApplogWidgetConfigDTO dto = new ApplogWidgetConfigDTO();
                dto.setWidgetId(rs.getInt("WIDGETID"));
                dto.setDashboardId(rs.getInt("DASHBOARDID"));
                dto.setLogTypeId(rs.getLong("LOGTYPE_ID"));
                // getLong returns 0 for SQL NULL, so wasNull is checked and the setter is only
                // called when the column held a real value.
                long logProfileId = rs.getLong("LOGPROFILE_ID");
                if (!rs.wasNull()) {
                    dto.setLogProfileId(logProfileId);
                }
                long savedSearchId = rs.getLong("SAVED_SEARCH_ID");
                if (!rs.wasNull()) {
                    dto.setSavedSearchId(savedSearchId);
                }
                dto.setChartType(rs.getString("CHART_TYPE"));
                // Only the value 1 counts as default; the coalesced 0 for a missing saved search
                // gives false.
                dto.setDefault(rs.getInt("IS_DEFAULT") == 1);
                String searchQuery = rs.getString("SEARCH_QUERY");
                // A blank or whitespace-only query becomes null, and any other is trimmed; for
                // example "  level:error " is stored as "level:error".
                dto.setSearchQuery(searchQuery != null && !searchQuery.trim().isEmpty() ? searchQuery.trim() : null);
                dto.setCreatedTime(rs.getLong("CREATED_TIME"));
                dto.setModifiedTime(rs.getLong("MODIFIED_TIME"));
                return dto;
            }
        } finally {
            // Runs on the early return inside try as well, so both resources are released whether
            // or not a row was found.
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return null;
    }

    public static void deleteConfig(int widgetId) throws Exception {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM " + TABLE + " WHERE WIDGETID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Counts rows in the general widget mapping table for the page, so any widget type counts, not
     * only AppLog ones; true when the count is above zero.
     */
    public static boolean hasMappedWidgets(int dashboardId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) AS TOTAL FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ?");
            ps.setInt(1, dashboardId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && rs.getInt("TOTAL") > 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Checks this module's table for the exact widget and dashboard pair, so a widget id that
     * exists on another dashboard gives false.
     */
    public static boolean isWidgetMappedToDashboard(int dashboardId, int widgetId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) AS TOTAL FROM " + TABLE + " WHERE WIDGETID = ? AND DASHBOARDID = ?");
            ps.setInt(1, widgetId);
            ps.setInt(2, dashboardId);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() && rs.getInt("TOTAL") > 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Finds a log type by matching the given text case-insensitively against either its internal
     * name or its display name. Any exception is logged and swallowed, so null means either no
     * match or a failed lookup. With several matching rows, the first one the database returns
     * wins, as there is no ORDER BY.
     */
    public static Long resolveLogTypeId(String logTypeValue) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The same value is bound to both placeholders because it is compared with two
            // columns.
            ps = AMConnectionPool.getPreparedStatement("SELECT LOGTYPE_ID FROM WM_APP_LOGTYPE_CONFIG WHERE LOWER(LOGTYPE) = LOWER(?) OR LOWER(DISPLAYNAME) = LOWER(?)");
            ps.setString(1, logTypeValue);
            ps.setString(2, logTypeValue);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getLong("LOGTYPE_ID");
            }
        } catch (Exception ex) {
            AMLog.logApplogAgentErr("ApplogWidgetDAO::resolveLogTypeId::Failed for logTypeName=" + logTypeValue, ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Same case-insensitive lookup as resolveLogTypeId, returning the internal LOGTYPE name
     * trimmed; a blank stored name, no match or an error all give null.
     */
    public static String resolveInternalLogTypeName(String logTypeValue) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT LOGTYPE FROM WM_APP_LOGTYPE_CONFIG WHERE LOWER(LOGTYPE) = LOWER(?) OR LOWER(DISPLAYNAME) = LOWER(?)");
            ps.setString(1, logTypeValue);
            ps.setString(2, logTypeValue);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String internalName = rs.getString("LOGTYPE");
                return internalName != null && !internalName.trim().isEmpty() ? internalName.trim() : null;
            }
        } catch (Exception ex) {
            AMLog.logApplogAgentErr("ApplogWidgetDAO::resolveInternalLogTypeName::Failed for logTypeName=" + logTypeValue, ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Same lookup again, returning the trimmed DISPLAYNAME; a blank name, no match or a logged
     * error yields null.
     */
    public static String resolveLogTypeDisplayName(String logTypeValue) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM WM_APP_LOGTYPE_CONFIG WHERE LOWER(LOGTYPE) = LOWER(?) OR LOWER(DISPLAYNAME) = LOWER(?)");
            ps.setString(1, logTypeValue);
            ps.setString(2, logTypeValue);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                String displayName = rs.getString("DISPLAYNAME");
                return displayName != null && !displayName.trim().isEmpty() ? displayName.trim() : null;
            }
        } catch (Exception ex) {
            AMLog.logApplogAgentErr("ApplogWidgetDAO::resolveLogTypeDisplayName::Failed for logTypeName=" + logTypeValue, ex);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * Changes the chart type of every widget using the saved search and returns the number of rows
     * updated. The old chart types are read before the UPDATE, because afterwards every row holds
     * the new value and no change in compactness could be detected. The read, update and resizes
     * are separate calls with no shared transaction.
     */
    public static int updateChartTypeBySavedSearchId(long savedSearchId, String chartType) throws Exception {
        List<ApplogWidgetConfigDTO> linkedWidgets = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT WIDGETID, DASHBOARDID, CHART_TYPE FROM " + TABLE + " WHERE SAVED_SEARCH_ID = ?");
            ps.setLong(1, savedSearchId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ApplogWidgetConfigDTO linkedWidget = new ApplogWidgetConfigDTO();
                linkedWidget.setWidgetId(rs.getInt("WIDGETID"));
                linkedWidget.setDashboardId(rs.getInt("DASHBOARDID"));
                linkedWidget.setChartType(rs.getString("CHART_TYPE"));
                linkedWidgets.add(linkedWidget);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // Clearing the reference keeps the second finally from closing the first, already closed
        // statement again if getPreparedStatement throws.
        ps = null;
        int count;
        try {
            String query = "UPDATE " + TABLE + " SET CHART_TYPE = ?, MODIFIED_TIME = ? WHERE SAVED_SEARCH_ID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, chartType);
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, savedSearchId);
            count = AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        // Resize widgets that switch between the compact "number" chart and any other chart type
        for (ApplogWidgetConfigDTO linkedWidget : linkedWidgets) {
            // The != acts as exclusive-or on "is compact". Old "Number" to new "bar" gives true !=
            // false, so the widget is resized. Old "line" to new "bar" gives false == false, so it
            // is skipped. A null chart type counts as not compact.
            if ("number".equalsIgnoreCase(linkedWidget.getChartType()) != "number".equalsIgnoreCase(chartType)) {
                // The width is recomputed from the new chart type for that widget's position on
                // its own dashboard.
                WidgetDAO.updateApplogWidgetWidth(linkedWidget.getDashboardId(), linkedWidget.getWidgetId(), chartType);
            }
        }
        return count;
    }

    /**
     * Sets one widget's chart type and stamps MODIFIED_TIME with the current time; unlike
     * updateChartTypeBySavedSearchId it does not call WidgetDAO, so no width change happens here.
     */
    public static void updateChartType(int widgetId, String chartType) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("UPDATE " + TABLE + " SET CHART_TYPE = ?, MODIFIED_TIME = ? WHERE WIDGETID = ?");
            ps.setString(1, chartType);
            ps.setLong(2, System.currentTimeMillis());
            ps.setInt(3, widgetId);
            AMConnectionPool.executeUpdateStmt(ps);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns ids of pages of the given type that either hold a widget for this log type or are
     * named after the log type's internal name followed by " Dashboard"; a log type "nginx"
     * matches the page "nginx Dashboard".
     */
    public static List<Integer> getDashboardIdsByLogTypeId(long logTypeId, String pageType) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> dashboardIds = new ArrayList<>();
        try {
            // The join to WM_APP_LOGTYPE_CONFIG uses a constant condition, so every page row pairs
            // with the single log type row. DISTINCT folds the duplicates produced when one page
            // has several matching configs.
            String query =
                    "SELECT DISTINCT P.PAGEID AS DASHBOARDID FROM AM_MYPAGES P " +
                    "LEFT JOIN " + TABLE + " C ON P.PAGEID = C.DASHBOARDID " +
                    "LEFT JOIN WM_APP_LOGTYPE_CONFIG L ON L.LOGTYPE_ID = ? " +
                    "WHERE P.PAGETYPE = ? AND (C.LOGTYPE_ID = ? OR P.PAGENAME = " + DBQueryUtil.concat(new String[]{"L.LOGTYPE", "' Dashboard'"}) + ")";
            ps = AMConnectionPool.getPreparedStatement(query);
            // Placeholders are bound in text order: the log type id in the join, the page type,
            // then the log type id again in the WHERE clause.
            ps.setLong(1, logTypeId);
            ps.setString(2, pageType);
            ps.setLong(3, logTypeId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                dashboardIds.add(Integer.valueOf(rs.getInt("DASHBOARDID")));
            }
            return dashboardIds;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Lists widgets tied to the log type directly or through any of the given saved searches, one
     * map per config row. savedSearchIds must not be null because isEmpty is called on it.
     */
    public static List<Map<String, Object>> getWidgetsForLogType(long logTypeId, List<Long> savedSearchIds) throws Exception {
        String query = "SELECT C.WIDGETID, C.DASHBOARDID, P.PAGENAME, P.PAGETYPE FROM " + TABLE + " C" +
                " LEFT JOIN AM_MYPAGES P ON P.PAGEID = C.DASHBOARDID" +
                " WHERE (C.LOGTYPE_ID = ?";
        // The IN clause is added only for a non-empty list, so an empty list leaves just the log
        // type condition; the whole condition is wrapped in parentheses.
        if (!savedSearchIds.isEmpty()) {
            query += " OR C.SAVED_SEARCH_ID " + DBQueryUtil.getInPreparedStmt(savedSearchIds.size());
        }
        query += ")";

        List<Map<String, Object>> widgets = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, logTypeId);
            // Saved-search ids follow the log type id, so three ids take placeholders 2, 3 and 4.
            int idx = 2;
            for (Long savedSearchId : savedSearchIds) {
                ps.setLong(idx++, savedSearchId.longValue());
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                // The LEFT JOIN keeps widgets whose dashboard row is missing; their dashboardName
                // and dashboardType are then null.
                row.put("widgetId", Integer.valueOf(rs.getInt("WIDGETID")));
                row.put("dashboardId", Integer.valueOf(rs.getInt("DASHBOARDID")));
                row.put("dashboardName", rs.getString("PAGENAME"));
                row.put("dashboardType", rs.getString("PAGETYPE"));
                widgets.add(row);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return widgets;
    }

    /**
     * Returns the saved-search ids used by widgets on one dashboard; NULL ids are filtered in SQL,
     * and duplicates are kept if several widgets share a search.
     */
    public static List<Long> getWidgetSavedSearchIdsByDashboardId(int dashboardId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> widgetSavedSearchIds = new ArrayList<>();
        try {
            String query = "SELECT SAVED_SEARCH_ID FROM " + TABLE + " WHERE DASHBOARDID = ? AND SAVED_SEARCH_ID IS NOT NULL";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                widgetSavedSearchIds.add(Long.valueOf(rs.getLong("SAVED_SEARCH_ID")));
            }
            return widgetSavedSearchIds;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Deletes widgets and all their dashboard records, returning the number of distinct valid ids
     * processed rather than rows deleted. Nulls and ids of zero or below are dropped, and
     * duplicates removed in first-seen order: [5, null, 0, 5, 7] becomes [5, 7] and returns 2.
     */
    public static int deleteWidgetsByIds(List<Integer> widgetIds) throws Exception {
        if (widgetIds == null || widgetIds.isEmpty()) {
            return 0;
        }

        LinkedHashSet<Integer> validIds = new LinkedHashSet<>();
        for (Integer widgetId : widgetIds) {
            if (widgetId == null || widgetId <= 0) {
                continue;
            }
            validIds.add(widgetId);
        }
        if (validIds.isEmpty()) {
            return 0;
        }
        List<Integer> normalizedWidgetIds = new ArrayList<>(validIds);

        Connection con = null;
        // A local transaction is opened only when the pool reports the connection as exclusively
        // borrowed. Then the nine deletes commit or roll back together; otherwise a failure
        // partway can leave earlier tables already cleared.
        boolean localTransactionEnabled = false;
        try {
            con = AMConnectionPool.getConnection();
            if (con == null) {
                throw new SQLException("Unable to obtain a connection for AppLog widget deletion");
            }
            if (AMConnectionPool.isExclusiveBorrow(con)) {
                con.setAutoCommit(false);
                localTransactionEnabled = true;
            }

            // Attribute, monitor, position and mapping tables are cleared first, then the AppLog
            // config, with the base AM_MYPAGE_WIDGETS row last.
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGET_ATTRIBUTES", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGET_MONITORS", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGET_FLASHVIEWS", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_WIDGETS_ASSOCIATEDTYPES", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGETS_POSITION", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGET_MAPPING", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGES_APPLOG_WIDGET_CONFIG", normalizedWidgetIds);
            deleteByWidgetIds(con, "AM_MYPAGE_WIDGETS", normalizedWidgetIds);

            if (localTransactionEnabled) {
                con.commit();
            }
            return normalizedWidgetIds.size();
        } catch (Exception ex) {
            // A rollback failure is attached as suppressed so the original exception is the one
            // rethrown.
            if (localTransactionEnabled) {
                try {
                    con.rollback();
                } catch (Exception rollbackEx) {
                    ex.addSuppressed(rollbackEx);
                }
            }
            throw ex;
        } finally {
            // The connection is returned to the pool on success and on failure alike.
            AMConnectionPool.closeConnection(con);
        }
    }

    /**
     * Issues one DELETE with an IN list holding a placeholder per id. It runs on the caller's
     * connection, so it joins any transaction the caller opened. try-with-resources closes the
     * statement even if executeUpdate throws.
     */
    private static void deleteByWidgetIds(Connection con, String tableName, List<Integer> widgetIds) throws Exception {
        if (widgetIds == null || widgetIds.isEmpty()) {
            return;
        }
        String query = "DELETE FROM " + tableName + " WHERE WIDGETID " + DBQueryUtil.getInPreparedStmt(widgetIds.size());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int idx = 1;
            for (int widgetId : widgetIds) {
                ps.setInt(idx++, widgetId);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Lists every non-applog dashboard, ordered by name then id, with a flag saying whether it
     * already has a widget for the saved search. Only those DashboardDAO says the user may edit
     * are returned, as maps keyed dashboard_id, dashboard_name and widget_exists.
     */
    public static List<Map<String, Object>> getCustomDashboardsByWidgetSavedSearchId(long widgetSavedSearchId, String userId, boolean isEnterpriseAdmin) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Map<String, Object>> allDashboards = new ArrayList<>();
        try {
            // The EXISTS subquery makes widget_exists 1 when at least one config row on that page
            // uses the saved search, without multiplying page rows.
            String query =
                    "SELECT P.PAGEID, P.PAGENAME, " +
                    "CASE WHEN EXISTS (SELECT 1 FROM " + TABLE + " C WHERE C.DASHBOARDID = P.PAGEID AND C.SAVED_SEARCH_ID = ?) THEN 1 ELSE 0 END AS WIDGET_EXISTS " +
                    "FROM AM_MYPAGES P WHERE P.PAGETYPE != 'applog' " +
                    "ORDER BY P.PAGENAME, P.PAGEID";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, widgetSavedSearchId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                Map<String, Object> dashboard = new HashMap<>();
                dashboard.put("dashboard_id", Integer.valueOf(rs.getInt("PAGEID")));
                dashboard.put("dashboard_name", rs.getString("PAGENAME"));
                dashboard.put("widget_exists", Boolean.valueOf(rs.getInt("WIDGET_EXISTS") == 1));
                allDashboards.add(dashboard);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        // The permission check runs per dashboard, one DashboardDAO call each, after this query's
        // resources are closed.
        List<Map<String, Object>> filteredDashboards = new ArrayList<>();
        for (Map<String, Object> dashboard : allDashboards) {
            int dashboardId = ((Integer)dashboard.get("dashboard_id")).intValue();
            if (DashboardDAO.isCustomDashboardEditableByUser(dashboardId, userId, isEnterpriseAdmin)) {
                filteredDashboards.add(dashboard);
            }
        }
        return filteredDashboards;
    }

    /**
     * Returns the subset of the given saved-search ids used by at least one widget on a non-applog
     * dashboard. Input is cleaned as in deleteWidgetsByIds; for [3, 3, -1, 8] with only 8 in use,
     * the query binds 3 and 8 and returns [8]. Null or empty input gives an empty list without a
     * query.
     */
    public static List<Long> isSavedSearchUsedByCustomDashboard(List<Long> searchIds) throws Exception {
        List<Long> usedSearchIds = new ArrayList<>();
        if (searchIds == null || searchIds.isEmpty()) {
            return usedSearchIds;
        }
        LinkedHashSet<Long> validSearchIds = new LinkedHashSet<>();
        for (Long searchId : searchIds) {
            // The null test comes first because the comparison unboxes the Long.
            if (searchId == null || searchId <= 0L) {
                continue;
            }
            validSearchIds.add(searchId);
        }
        if (validSearchIds.isEmpty()) {
            return usedSearchIds;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query =
                    "SELECT DISTINCT C.SAVED_SEARCH_ID FROM " + TABLE + " C " +
                    "INNER JOIN AM_MYPAGES P ON P.PAGEID = C.DASHBOARDID " +
                    "WHERE C.SAVED_SEARCH_ID " + DBQueryUtil.getInPreparedStmt(validSearchIds.size()) + " " +
                    "AND P.PAGETYPE != 'applog'";
            ps = AMConnectionPool.getPreparedStatement(query);
            int idx = 1;
            for (Long searchId : validSearchIds) {
                ps.setLong(idx++, searchId.longValue());
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                usedSearchIds.add(Long.valueOf(rs.getLong("SAVED_SEARCH_ID")));
            }
            return usedSearchIds;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Removes only widgets for the saved search that sit on applog-type dashboards, collecting
     * their ids first and then running the full multi-table delete; returns 0 when none are found.
     */
    public static int deleteWidgetsBySavedSearchIdOnApplogDashboards(long savedSearchId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> widgetIds = new ArrayList<>();
        try {
            String query =
                    "SELECT C.WIDGETID FROM " + TABLE + " C " +
                    "INNER JOIN AM_MYPAGES P ON P.PAGEID = C.DASHBOARDID " +
                    "WHERE C.SAVED_SEARCH_ID = ? AND P.PAGETYPE = 'applog'";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, savedSearchId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                widgetIds.add(Integer.valueOf(rs.getInt("WIDGETID")));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return deleteWidgetsByIds(widgetIds);
    }

    /**
     * Returns the widget id for the saved search on the dashboard, or -1 when none exists; with
     * several rows, the first the database returns is used.
     */
    public static int getWidgetIdBySavedSearchIdAndDashboardId(long savedSearchId, int dashboardId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT WIDGETID FROM " + TABLE + " WHERE SAVED_SEARCH_ID = ? AND DASHBOARDID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, savedSearchId);
            ps.setInt(2, dashboardId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getInt("WIDGETID");
            }
            return -1;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns false when no widget is found, which getWidgetIdBySavedSearchIdAndDashboardId
     * signals with -1; otherwise deletes that widget through the full multi-table path and returns
     * true.
     */
    public static boolean deleteWidgetBySavedSearchIdAndDashboardId(long savedSearchId, int dashboardId) throws Exception {
        int widgetId = getWidgetIdBySavedSearchIdAndDashboardId(savedSearchId, dashboardId);
        if (widgetId <= 0) {
            return false;
        }
        deleteWidgetsByIds(new ArrayList<>(Collections.singletonList(Integer.valueOf(widgetId))));
        return true;
    }

    /**
     * Returns those of the given widget ids on the dashboard whose chart type is "number" in any
     * letter case, matched through UPPER in SQL. Null or empty input returns an empty list without
     * querying.
     */
    public static List<Integer> getCompactWidgetIds(int dashboardId, List<Integer> widgetIds) throws Exception {
        if (widgetIds == null || widgetIds.isEmpty()) {
            return new ArrayList<>();
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> compactWidgetIds = new ArrayList<>();
        try {
            String query =
                    "SELECT WIDGETID FROM " + TABLE + " " +
                    "WHERE DASHBOARDID = ? " +
                    "AND UPPER(CHART_TYPE) = 'NUMBER' " +
                    "AND WIDGETID " + DBQueryUtil.getInPreparedStmt(widgetIds.size());
            ps = AMConnectionPool.getPreparedStatement(query);
            // The dashboard id takes placeholder 1, so the widget ids start at 2, in the order
            // given.
            int idx = 1;
            ps.setInt(idx++, dashboardId);
            for (int widgetId : widgetIds) {
                ps.setInt(idx++, widgetId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                compactWidgetIds.add(Integer.valueOf(rs.getInt("WIDGETID")));
            }
            return compactWidgetIds;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
