/*
 * Stores and reads custom dashboard records through static JDBC methods: the page row itself, who
 * it is shared with by user or by role, each user's widget layout, and publish keys. Every method
 * gets a prepared statement from AMConnectionPool, binds its parameters, and closes the statement
 * and any result set in finally, so no state is kept between calls. The access checks build on one
 * another: isCustomDashboardEditableByUser calls checkIfDashboardEditable, which tries
 * checkDashboardAssociation (itself reading the user selection type) and then checkPageOwner. The
 * page id returned by persistDashboardConfig is the key that the user and role save methods take.
 * Failures are handled per method: some wrap them in DashboardException, some log and rethrow, and
 * some only log and return a default.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.transaction.TransactionAPI;
import com.me.apm.dashboard.server.constants.DashboardType;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.DashboardConfigResponseDTO;
import com.me.apm.dashboard.server.model.DashboardContext;
import com.me.apm.dashboard.server.model.DashboardDetailsResponseDTO;
import com.me.apm.dashboard.server.model.DashboardWidgetEntryDTO;
import com.me.apm.dashboard.server.model.DashboardWidgetLayoutDTO;
import com.me.apm.dashboard.server.model.WidgetPositionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DashboardDAO {

    /**
     * Type string for application log dashboards, resolved once from the enum; used to filter
     * queries and listings by PAGETYPE.
     */
    public static final String APPLOG_DASHBOARD_TYPE = DashboardType.APPLOG.getType();

    /**
     * Inserts a new AM_MYPAGES row and returns its page id, or -1 when the insert reports a row
     * count other than one. Any failure, including a user id that does not parse as an int, is
     * wrapped as an internal DAO error.
     */
    public static int persistDashboardConfig(DashboardContext context) throws DashboardException {
        // The id is the current maximum plus one, computed before the insert; with a maximum of 41
        // the new page gets 42.
        int pageId = DashboardUtil.getMaxPageId() + 1;
        PreparedStatement ps = null;
        try {
            int alluserselected = context.getUserSelectionType();
            String timePeriod = context.getTimePeriod();
            // TIMEPERIOD is only part of the column list when a non-empty value is given, so a
            // null or empty period leaves that column to the table's default rather than storing
            // an empty string.
            if ((timePeriod != null) && (!timePeriod.isEmpty())) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE,TIMEPERIOD) VALUES(?,?,?,?,?,?,?)");
            } else {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE) VALUES(?,?,?,?,?,?)");
            }
            ps.setInt(1, pageId);
            // The user id is converted through its string form to an int, so an id outside int
            // range throws here and ends as a DashboardException.
            ps.setInt(2, Integer.parseInt(String.valueOf(context.getUserID())));
            // The name goes through the NString helper while the description and type are bound as
            // plain strings.
            DBQueryUtil.setNString(ps, 3, context.getName());
            ps.setString(4, context.getDescription());
            ps.setString(5, context.getType());
            ps.setInt(6, alluserselected);
            // Must match the choice of statement above: the seven-parameter insert needs this
            // seventh binding, and the six-parameter one has no seventh slot.
            if ((timePeriod != null) && (!timePeriod.isEmpty())){
                ps.setString(7,timePeriod);
            }
            int isUpdated = AMConnectionPool.executeUpdateStmt(ps);
            if (isUpdated != 1) {
                return -1;
            }
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return pageId;
    }

    /**
     * Links a page to user roles, one row per role, sent as a single batch; returns true once the
     * batch runs and wraps any failure as an internal DAO error.
     */
    public static boolean saveSelectedUserRolesForDashboard(int pageid, List<String> userroles) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String usersquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USER_ROLES VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            for (int i = 0; i < userroles.size(); i++) {
                ps.setInt(1, pageid);
                ps.setString(2, userroles.get(i));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
            return true;
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }


    /**
     * Links a page to individual users, one row per user id, sent as a single batch.
     */
    public static boolean saveSelectedUsersForDashboard(int pageid, List<Long> users) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String usersquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USERS VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            for (int i = 0; i < users.size(); i++) {
                ps.setInt(1, pageid);
                // Long ids are narrowed through their string form, so an id above int range throws
                // a NumberFormatException, which the catch wraps.
                ps.setInt(2, Integer.parseInt(String.valueOf(users.get(i))));
                ps.addBatch();
            }
            AMConnectionPool.executeBatch(ps);
            return true;
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the page that holds a widget, or -1 when no mapping exists or the query fails;
     * errors are only printed, never thrown.
     */
    public static int getPageIdByWidgetId(int widgetId) {
        String query = "SELECT PAGEID FROM AM_MYPAGE_WIDGET_MAPPING WHERE WIDGETID = ?";
        int pageid = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, widgetId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                pageid = rs.getInt("PAGEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pageid;
    }

    /**
     * Copies the page row into a map keyed by column name, every value read as a string. A missing
     * page yields an empty map; errors are logged at debug level and rethrown.
     */
    public static HashMap getMyPageDetails(int pageId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, String> pageDetails = new HashMap<>();

        try {
            String query = "select * from AM_MYPAGES where PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                pageDetails.put("USERID", rs.getString("USERID"));
                pageDetails.put("PAGENAME", rs.getString("PAGENAME"));
                pageDetails.put("DESCRIPTION", rs.getString("DESCRIPTION"));
                pageDetails.put("PAGETYPE", rs.getString("PAGETYPE"));
                pageDetails.put("NOOFCOLUMNS", rs.getString("NOOFCOLUMNS"));
                pageDetails.put("COLWIDTH_ONE", rs.getString("COLWIDTH_ONE"));
                pageDetails.put("COLWIDTH_TWO", rs.getString("COLWIDTH_TWO"));
                pageDetails.put("COLWIDTH_THREE", rs.getString("COLWIDTH_THREE"));
                pageDetails.put("COLWIDTH_FOUR", rs.getString("COLWIDTH_FOUR"));
                pageDetails.put("ALLMGSELECTED", rs.getString("ALLMGSELECTED"));
                // Retrieve column values and add to hashmap
                pageDetails.put("UTILCOLUMN1", rs.getString("UTILCOLUMN1"));
                pageDetails.put("UTILCOLUMN2", rs.getString("UTILCOLUMN2"));
                pageDetails.put("UTILCOLUMN3", rs.getString("UTILCOLUMN3"));
                pageDetails.put("UTILCOLUMN4_STRING", rs.getString("UTILCOLUMN4_STRING"));
                pageDetails.put("USER_SELECTION_TYPE", rs.getString("USER_SELECTION_TYPE"));
                pageDetails.put("TIMEPERIOD", rs.getString("TIMEPERIOD"));
            }
        } catch (Exception e) {
            AMLog.debug("DashboardDao :: getMyPageDetails :: " + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pageDetails;
    }


    /**
     * Decides whether a user may edit a dashboard. A missing page or one typed "applog" is never
     * editable, not even for an enterprise admin; past that, an enterprise admin always may, and
     * anyone else needs a non-null user id that passes checkIfDashboardEditable.
     */
    public static boolean isCustomDashboardEditableByUser(int dashboardId, String userId, boolean isEnterpriseAdmin) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT PAGETYPE FROM AM_MYPAGES WHERE PAGEID = ?");
            ps.setInt(1, dashboardId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return false;
            }
            String pageType = rs.getString("PAGETYPE");
            if ("applog".equals(pageType)) {
                return false;
            }
        } finally {
            // The statement is closed before the further permission check, which opens statements
            // of its own.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isEnterpriseAdmin ||
                (userId != null && checkIfDashboardEditable(dashboardId, Integer.parseInt(userId)));

    }


    /**
     * Loads an application log dashboard as its owner sees it: the owner id from the page row
     * picks whose widget positions are joined in.
     */
    public static DashboardDetailsResponseDTO getApplogDashboardForSync(int pageId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        long ownerId;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT USERID FROM AM_MYPAGES WHERE PAGEID = ? AND PAGETYPE = ?");
            ps.setInt(1, pageId);
            ps.setString(2, APPLOG_DASHBOARD_TYPE);
            rs = AMConnectionPool.executeQuery(ps);
            // No row means either no such page or a page of another type; both end in
            // DASHBOARD_NOT_FOUND carrying the requested id.
            if (!rs.next()) {
                throw new DashboardException(DashboardErrorCode.DASHBOARD_NOT_FOUND.setInfo("dashboardId", pageId));
            }
            ownerId = rs.getLong("USERID");
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return getDashboardDetails(pageId, ownerId);
    }

    /**
     * Builds the dashboard with its widgets in two queries: first the page row, then its widgets
     * together with this user's saved positions. A missing page returns an empty DTO without
     * widgets.
     */
    public static DashboardDetailsResponseDTO getDashboardDetails(int pageId, long userId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        DashboardDetailsResponseDTO dashboard = new DashboardDetailsResponseDTO();
        try {
            String dashboardQuery = "SELECT PAGEID, PAGENAME, DESCRIPTION, PAGETYPE FROM AM_MYPAGES WHERE PAGEID = ?";
            ps = AMConnectionPool.getPreparedStatement(dashboardQuery);
            ps.setInt(1, pageId);
            rs = AMConnectionPool.executeQuery(ps);
            if (!rs.next()) {
                return dashboard;
            }
            dashboard.setId(rs.getInt("PAGEID"));
            dashboard.setName(rs.getString("PAGENAME"));
            dashboard.setDescription(rs.getString("DESCRIPTION"));
            dashboard.setType(rs.getString("PAGETYPE"));

            // The first statement is closed by hand before ps and rs are reused, because finally
            // only closes whatever they point to at the end.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            // The LEFT JOIN keeps widgets this user has not placed; their position columns come
            // back as SQL NULL, which getInt reads as 0, so such a widget gets a layout of x 0, y
            // 0, width 0, height 0.
            String widgetQuery = "SELECT W.WIDGETID, W.DISPLAYNAME, W.DESCRIPTION, W.WIDGETTYPE, "
                    + "P.COLUMN_POSITION, P.ROW_POSITION, P.WIDTH, P.HEIGHT "
                    + "FROM AM_MYPAGE_WIDGET_MAPPING M "
                    + "INNER JOIN AM_MYPAGE_WIDGETS W ON W.WIDGETID = M.WIDGETID "
                    + "LEFT JOIN AM_MYPAGE_WIDGETS_POSITION P "
                    + "ON P.PAGEID = M.PAGEID AND P.WIDGETID = M.WIDGETID AND P.USERID = ? "
                    + "WHERE M.PAGEID = ? ORDER BY M.WIDGETID";
            ps = AMConnectionPool.getPreparedStatement(widgetQuery);
            ps.setLong(1, userId);
            ps.setInt(2, pageId);
            rs = AMConnectionPool.executeQuery(ps);

            List<DashboardWidgetEntryDTO> widgets = new ArrayList<>();
            while (rs.next()) {
                DashboardWidgetEntryDTO widget = new DashboardWidgetEntryDTO();
                widget.setWidgetId(rs.getInt("WIDGETID"));
                widget.setDisplayName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
                widget.setDescription(rs.getString("DESCRIPTION"));
                widget.setWidgetType(rs.getInt("WIDGETTYPE"));

                DashboardWidgetLayoutDTO layout = new DashboardWidgetLayoutDTO();
                // COLUMN_POSITION feeds x and ROW_POSITION feeds y;
                // replaceWidgetPositionsForDashboard writes them back in the same pairing.
                layout.setX(rs.getInt("COLUMN_POSITION"));
                layout.setY(rs.getInt("ROW_POSITION"));
                layout.setWidth(rs.getInt("WIDTH"));
                layout.setHeight(rs.getInt("HEIGHT"));
                widget.setLayout(layout);
                widgets.add(widget);
            }
            dashboard.setWidgets(widgets);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dashboard;
    }

    /**
     * Reads the page's basic settings; a missing page leaves the DTO as freshly constructed.
     */
    public static DashboardConfigResponseDTO getDashboardConfig(int pageId) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        DashboardConfigResponseDTO config = new DashboardConfigResponseDTO();
        try {
            String query = "SELECT PAGEID, PAGENAME, DESCRIPTION, PAGETYPE, TIMEPERIOD FROM AM_MYPAGES WHERE PAGEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                config.setId(rs.getInt("PAGEID"));
                config.setName(rs.getString("PAGENAME"));
                config.setDescription(rs.getString("DESCRIPTION"));
                config.setType(rs.getString("PAGETYPE"));
                String rawTimePeriod = rs.getString("TIMEPERIOD");
                // A null or empty stored period is not copied, so the DTO keeps its own default
                // for it.
                if (rawTimePeriod != null && !rawTimePeriod.isEmpty()) {
                    config.setTimePeriod(rawTimePeriod);
                }
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return config;
    }

    /**
     * Lists the dashboards a user can open, grouped by page type. A page qualifies if the user is
     * linked to it directly, its selection type is 1 (all users), or its selection type is 2 and
     * the user's role is linked to it.
     */
    public static Map<String, List<Map<String, Object>>> getAvailableDashboardsForUser(long userid, String userRole, boolean includeAppLogs) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // LinkedHashMap keeps the types in the order first met; since rows come sorted by
        // PAGENAME, the type of the alphabetically first page comes first, and each list is also
        // in name order.
        Map<String, List<Map<String, Object>>> dashboards = new LinkedHashMap<>();
        try {
            // The joins can match one page several times, once per linked user or role row;
            // DISTINCT folds those copies back into one row per page.
            String query = "SELECT DISTINCT(AM_MYPAGES.PAGEID),AM_MYPAGES.PAGETYPE,AM_MYPAGES.PAGENAME " +
                    "FROM AM_MYPAGES LEFT JOIN AM_MYPAGE_ASSOCIATED_USERS " +
                    "ON AM_MYPAGE_ASSOCIATED_USERS.PAGEID=AM_MYPAGES.PAGEID " +
                    "LEFT JOIN AM_MYPAGE_ASSOCIATED_USER_ROLES ON AM_MYPAGE_ASSOCIATED_USER_ROLES.PAGEID=AM_MYPAGES.PAGEID " +
                    "WHERE (AM_MYPAGE_ASSOCIATED_USERS.USERID=? OR AM_MYPAGES.USER_SELECTION_TYPE = 1 OR " +
                    "(AM_MYPAGES.USER_SELECTION_TYPE=2 AND AM_MYPAGE_ASSOCIATED_USER_ROLES.USERGROUP=?)) ORDER BY PAGENAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, userid);
            ps.setString(2, userRole);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String pageType = rs.getString("PAGETYPE");
                // Application log pages are skipped unless the caller asks for them, so a type
                // with no other pages never gets a key in the map.
                if (!includeAppLogs && APPLOG_DASHBOARD_TYPE.equals(pageType)) {
                    continue;
                }
                Map<String, Object> dashboard = new HashMap<>();
                dashboard.put("id", rs.getLong("PAGEID"));
                dashboard.put("name", rs.getString("PAGENAME"));
                dashboards.computeIfAbsent(pageType, k -> new ArrayList<>()).add(dashboard);
            }
        } catch (Exception e) {
            AMLog.debug("DashboardDAO :: getAvailableDashboardsForUser() :: Error: " + e.getMessage());
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dashboards;
    }

    /**
     * Returns the page's USER_SELECTION_TYPE, or 0 when the page does not exist; the listing query
     * treats 1 as all users and 2 as role based.
     */
    public static int getDashboardAssignedToAllUsersValue(int pageid) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int toreturn = 0;
        try {
            String usersquery = "SELECT USER_SELECTION_TYPE FROM AM_MYPAGES WHERE PAGEID = ? ";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                toreturn = rs.getInt("USER_SELECTION_TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    /**
     * True for a super admin without touching the page; otherwise true only when the page exists
     * and its USERID equals the given user.
     */
    public static boolean checkPageOwner(int pageid, int userid) throws Exception {
        if (DBUtil.isSuperAdmin(DBUtil.getUserName(userid))) {
            return true;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT USERID FROM AM_MYPAGES WHERE PAGEID= ? ";
        // The starting value only matters if no row is found, and then isowner stays false anyway.
        int ownerid = 1;
        boolean isowner = false;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                ownerid = rs.getInt("USERID");
                isowner = (ownerid == userid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isowner;
    }

    /**
     * A super admin, or an admin who is associated with the page, may edit; everyone else falls
     * back to the ownership test.
     */
    public static boolean checkIfDashboardEditable(int pageId, int userid) throws Exception {
        String username = DBUtil.getUserName(userid);
        boolean isAdmin = DBUtil.isAdminRole(username);
        if ((DBUtil.isSuperAdmin(username)) || (isAdmin && checkDashboardAssociation(pageId, userid, username, DBUtil.getUserRole(username)))) {
            return true;
        }
        return checkPageOwner(pageId, userid);

    }


    /**
     * Deletes publish keys for either a removed user or a removed dashboard, then drops the given
     * keys from the cache. For "userDelete" the ids in typeIds are user ids and uniqueId
     * optionally narrows to one page; for "dashboardDelete" it is the reverse. Passing -1 as
     * uniqueId leaves out that filter.
     */
    public static void deletePublishKeyOnDashboard(String type, List<Integer> typeIds, int uniqueId, List<String> publishKeys) {
        PreparedStatement ps = null;
        try {
            String deleteQuery = "DELETE FROM AM_MYPAGE_PUBLISHKEYS WHERE ";
            switch (type) {
                case "userDelete":
                    if (uniqueId != -1)
                        deleteQuery += "PAGEID=? AND ";
                    deleteQuery += "USERID ";
                    break;
                case "dashboardDelete":
                    if (uniqueId != -1)
                        deleteQuery += "USERID=? AND ";
                    deleteQuery += "PAGEID ";
                    break;
            }
            deleteQuery += DBQueryUtil.getInPreparedStmt(typeIds.size());
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            int i = 0;
            // The optional filter is bound first because it precedes the in-list in the built SQL;
            // the counter i keeps the later positions in step.
            if (uniqueId != -1) {
                ps.setInt(++i, uniqueId);
            }
            for (int id : typeIds) {
                ps.setInt(++i, id);
            }
            AMConnectionPool.executeUpdateStmt(ps);
            // The cache is cleared only after the delete statement has run; if anything before it
            // throws, the cache is left alone and the error is only logged.
            DashboardUtil.deletePublishKeyCache(publishKeys);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DashboardDAO :: deletePublishKeyOnDashboard() :: Error while executing " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Selects one column from the publish key table, either the decoded key, distinct page ids or
     * distinct user ids, filtered by the given conditions joined with AND. Errors are logged and
     * whatever rows were read so far are returned, so failure and no match can both give an empty
     * list.
     */
    public static List<String> getPublishKeysOrIds(String selectColumnType, Map<String, Object> whereConditions) {
        List<String> result = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String selectColumn = "";
            switch (selectColumnType) {
                case "PUBLISHKEY":
                    selectColumn += DBQueryUtil.decodeToString("PUBLISHID") + " as PUBLISHKEY";
                    break;
                case "PAGEID":
                    selectColumn += "DISTINCT PAGEID";
                    break;
                case "USERID":
                    selectColumn += "DISTINCT USERID";
                    break;
            }
            StringBuilder query = new StringBuilder("SELECT ")
                    .append(selectColumn)
                    .append(" FROM AM_MYPAGE_PUBLISHKEYS");

            List<Object> paramValues = new ArrayList<>();
            // Each map key is a column name compared with "= ?", except "notInCondition", whose
            // value is a list of user ids to leave out. For {PAGEID: 7, notInCondition: [2, 3]}
            // the filter reads PAGEID = ? AND USERID NOT plus a two-id in-list, with parameters 7,
            // 2, 3, both in the map's iteration order.
            if (whereConditions != null && !whereConditions.isEmpty()) {
                query.append(" WHERE ");
                List<String> conditions = new ArrayList<>();
                for (Map.Entry<String, Object> entry : whereConditions.entrySet()) {
                    String column = entry.getKey();
                    Object value = entry.getValue();
                    if ("notInCondition".equalsIgnoreCase(column)) {
                        List<Integer> excludedUsers = (List<Integer>) value;
                        // A null or empty exclusion list is replaced by the single id 1, so the
                        // NOT IN clause always has at least one placeholder.
                        if (excludedUsers == null || excludedUsers.isEmpty()) {
                            excludedUsers = new ArrayList<>();
                            excludedUsers.add(1);
                        }
                        String inCondition = DBQueryUtil.getInPreparedStmt(excludedUsers.size());
                        conditions.add("USERID NOT" + inCondition);
                        paramValues.addAll(excludedUsers);
                    } else {
                        conditions.add(column + " = ?");
                        paramValues.add(value);
                    }
                }
                query.append(String.join(" AND ", conditions));
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // Parameters were collected in the same pass that built the conditions, so position i
            // + 1 lines up with the i-th placeholder.
            for (int i = 0; i < paramValues.size(); i++) {
                ps.setObject(i + 1, paramValues.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Reads by index because the selected column is the only one, whatever its alias.
                result.add(rs.getString(1));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("DashboardDAO :: getPublishKeysOrIds() :: Error while executing " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return result;
    }

    /**
     * Checks in turn whether a user reaches a page: super admin or a page open to all users
     * (selection type 1), admin or delegated admin on page 0, a role link for the user's role,
     * then a direct user link. The first match returns true; if none matches the result is false.
     */
    public static boolean checkDashboardAssociation(int pageid, int userid, String username, String userrole)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean isassociateduser = false;

        try {
            int userSelectionType = getDashboardAssignedToAllUsersValue(pageid);
            if (DBUtil.isSuperAdmin(username) || (userSelectionType == 1)) {
                return true;
            }

            // Page id 0 is accessible to admins and delegated admins.
            if (pageid == 0 && (DBUtil.isAdminRole(username) || DBUtil.isDelegatedAdmin(username))) {
                return true;
            }

            String rolequery = "SELECT USERGROUP FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID= ? AND USERGROUP=?";
            ps = AMConnectionPool.getPreparedStatement(rolequery);
            ps.setInt(1, pageid);
            ps.setString(2, userrole);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }

            // The role lookup's statement is closed before ps and rs are reused for the user
            // lookup; finally closes only the last pair.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

            String query = "SELECT USERID FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID= ? AND USERID=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            ps.setInt(2, userid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isassociateduser;

    }

    /**
     * Returns the page's name, or an empty string when the page does not exist.
     */
    public static String getPageName(int pageid) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;

        String query = "SELECT PAGENAME FROM AM_MYPAGES WHERE PAGEID= ? ";
        String pagename = "";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                pagename = rs.getString("PAGENAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return pagename;
    }

    /**
     * Returns the id of a page with this exact name and type, or null when none exists; if several
     * match, the first row returned wins.
     */
    public static Integer findDashboardByName(String dashboardName, String dashboardType) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT PAGEID FROM AM_MYPAGES WHERE PAGENAME = ? AND PAGETYPE = ?");
            ps.setString(1, dashboardName);
            ps.setString(2, dashboardType);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? Integer.valueOf(rs.getInt("PAGEID")) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Removes one user's saved layout for a page; failures are only logged at debug level.
     */
    public static void deleteWidgetPositionsForDashboard(int dashboardId, int userId) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ? AND USERID = ?");
            ps.setInt(1, dashboardId);
            ps.setInt(2, userId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("AppLogDashboard :: deleteWidgetPositionsForDashboard() :: Error: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Swaps one user's whole layout on a page for the submitted one. Input is checked before any
     * database work, and the submitted widget ids must be exactly the widgets mapped to the page.
     * Bad input surfaces as IllegalArgumentException, while database failures become a
     * DashboardException.
     */
    public static void replaceWidgetPositionsForDashboard(int dashboardId, int userId, List<WidgetPositionDTO> positions) throws DashboardException {
        // The list must hold 1 to 100 entries; an empty list is refused rather than read as
        // clearing the layout.
        if (positions == null || positions.isEmpty() || positions.size() > 100) {
            throw new IllegalArgumentException("Widget positions must contain 1 to 100 entries");
        }
        Set<Integer> submitted = new HashSet<>();
        for (WidgetPositionDTO position : positions) {
            // Set.add returns false for an id already seen, so a second position for widget 12
            // fails here alongside null entries and ids of zero or below.
            if (position == null || position.getWidgetId() <= 0 || !submitted.add(position.getWidgetId())) {
                throw new IllegalArgumentException("Invalid or duplicate widget ID");
            }
        }

        PreparedStatement check = null;
        PreparedStatement delete = null;
        PreparedStatement insert = null;
        ResultSet rs = null;
        TransactionAPI transaction = null;
        boolean committed = false;
        try {
            check = AMConnectionPool.getPreparedStatement(
                    "SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID = ?");
            check.setInt(1, dashboardId);
            rs = check.executeQuery();
            Set<Integer> mapped = new HashSet<>();
            while (rs.next()) {
                mapped.add(rs.getInt(1));
            }
            // The sets must be equal both ways: with mapped {10, 11}, submitting {10} (a missing
            // widget) or {10, 11, 12} (a foreign one) is refused.
            if (!mapped.equals(submitted)) {
                throw new IllegalArgumentException("Layout must contain exactly the dashboard's widgets");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, check);
            // Nulling both after closing keeps finally from closing them a second time.
            rs = null;
            check = null;

            // Delete-then-insert replaces only this user's layout. Other users' positions for the
            // same dashboard stay as they are.
            // The delete and the insert run in one transaction on a connection of this thread's
            // own, so a failed insert leaves the stored layout as it was.
            TransactionAPI begun = new TransactionAPI(AMConnectionPool.getConnectionPool());
            begun.begin();
            transaction = begun;
            delete = AMConnectionPool.getPreparedStatement(
                    "DELETE FROM AM_MYPAGE_WIDGETS_POSITION WHERE PAGEID = ? AND USERID = ?");
            delete.setInt(1, dashboardId);
            delete.setInt(2, userId);
            delete.executeUpdate();

            insert = AMConnectionPool.getPreparedStatement(
                    "INSERT INTO AM_MYPAGE_WIDGETS_POSITION "
                            + "(PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)");
            for (WidgetPositionDTO position : positions) {
                insert.setInt(1, dashboardId);
                insert.setInt(2, position.getWidgetId());
                // y goes to ROW_POSITION and x to COLUMN_POSITION, the same pairing
                // getDashboardDetails reads back.
                insert.setInt(3, position.getY());
                insert.setInt(4, position.getX());
                insert.setInt(5, position.getWidth());
                insert.setInt(6, position.getHeight());
                insert.setInt(7, userId);
                insert.addBatch();
            }
            insert.executeBatch();
            committed = true;
            transaction.commit();
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, check);
            AMConnectionPool.closePreparedStatement(delete);
            AMConnectionPool.closePreparedStatement(insert);
            // A transaction that was begun but whose committed flag was never set is rolled back,
            // which undoes the delete when a later step throws.
            if (transaction != null && !committed) {
                transaction.rollback();
            }
        }
    }

}
