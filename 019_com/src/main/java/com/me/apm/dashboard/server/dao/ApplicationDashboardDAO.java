/*
 * Stores and loads dashboards through JDBC prepared statements taken from AMConnectionPool. An
 * application dashboard is a page row in AM_MYPAGES plus a row in AM_MYPAGE_APPLICATION_DASHBOARD
 * under the same PAGEID that holds its app and RUM IDs. Creation writes the page row first to get
 * that ID, then the extension row, and updates also rewrite the user, role and widget selections
 * through DashboardDAO and WidgetDAO. The writers wrap failures in DashboardException, while
 * several readers print the error and return a partly filled or empty result. The user-listing
 * methods group every user whose role is a key of DashboardUtil.dashboardUserGroups into a map
 * keyed by that role.
 */
package com.me.apm.dashboard.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.dashboard.server.exception.DashboardErrorCode;
import com.me.apm.dashboard.server.exception.DashboardException;
import com.me.apm.dashboard.server.model.ApplicationDashboardModelDTO;
import com.me.apm.dashboard.server.model.DashboardModelDTO;
import com.me.apm.dashboard.server.model.DashboardUserModelDTO;
import com.me.apm.dashboard.server.model.WidgetModelDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static and keeps no state between calls; each opens its own statements from
 * AMConnectionPool and closes them in a finally block.
 */
public class ApplicationDashboardDAO {
    
    /**
     * Returns the PAGEID of the new dashboard. Any exception from either insert, including the
     * DashboardException that persistDashboard throws, is caught and rethrown under
     * APP_DASHBOARD_INTERNAL_DAO_ERROR, so callers see only that code.
     */
    public static int persistApplicationDashboard (ApplicationDashboardModelDTO appDashboardModel) throws DashboardException {
        int dashboardID = -1;
        PreparedStatement ps = null;
        try{
            // Must run first: it allocates the PAGEID that the extension row below is keyed on.
            dashboardID = ApplicationDashboardDAO.persistDashboard(appDashboardModel);
            // Parameters 1 to 3 follow the column order PAGEID, APPID, RUMID.
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYPAGE_APPLICATION_DASHBOARD(PAGEID,APPID,RUMID) VALUES(?,?,?)");
            ps.setInt(1, dashboardID);
            ps.setLong(2, appDashboardModel.getAppID());
            ps.setLong(3, appDashboardModel.getRumID());
            AMConnectionPool.executeUpdateStmt(ps);
        }catch(Exception e){
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR,e);
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
        return dashboardID;
    }
    
    /**
     * Updates both rows by getId(), then hands the selected users, user groups and widget mapping
     * to DashboardDAO and WidgetDAO. Those later calls run only if both updates succeed, because
     * any exception jumps straight to the catch and is rethrown under
     * APP_DASHBOARD_INTERNAL_DAO_ERROR.
     */
    public static void updateApplicationDashboardProperties (ApplicationDashboardModelDTO dashboardModel) throws DashboardException {
        PreparedStatement ps = null;
        try{
            ApplicationDashboardDAO.updateDashboardProperties(dashboardModel);
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYPAGE_APPLICATION_DASHBOARD SET APPID=?, RUMID=? WHERE PAGEID=?");
            ps.setLong(1, dashboardModel.getAppID());
            ps.setLong(2, dashboardModel.getRumID());
            ps.setInt(3, dashboardModel.getId());
            AMConnectionPool.executeUpdateStmt(ps);
            // The selection lists are passed on unchanged, in the order users, then roles, then
            // widgets.
            DashboardDAO.saveSelectedUsersForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUsers());
            DashboardDAO.saveSelectedUserRolesForDashboard(dashboardModel.getId(), dashboardModel.getSelectedUserGroups());
            WidgetDAO.updateWidgetMapping(dashboardModel);
        }catch(Exception e){
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR,e);
        } finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    /**
     * Removes only the page row and its application row. Widget mappings, layout and user
     * selections stay in place; deleteDashboardAndMappings is the method that clears those.
     */
    public static void deleteApplicationDashboard (int dashboardID) throws DashboardException {
        PreparedStatement ps = null;
        try{
            String query="DELETE FROM AM_MYPAGES WHERE PAGEID=?";
            ps=AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            AMConnectionPool.executeUpdateStmt(ps);
            // Closed here because ps is reassigned on the next line; the finally block closes only
            // the statement ps holds last.
            AMConnectionPool.closePreparedStatement(ps);
            ps =AMConnectionPool.getPreparedStatement("DELETE FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID=?");
            ps.setInt(1, dashboardID);
            AMConnectionPool.executeUpdateStmt(ps);
        }catch(Exception e){
            throw new DashboardException(DashboardErrorCode.APP_DASHBOARD_INTERNAL_DAO_ERROR,e);
        }finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Returns the WIDGETTYPE of each widget mapped to the page, not its ID (compare
     * getSelectedWidgets). The inner join drops mappings that have no widget row, and two widgets
     * of the same type both appear. On error the stack trace is printed and the rows read so far
     * are returned, possibly none.
     */
    public static List<Integer> getSelectedWidgetsForApplicationDashboard(int dashboardID) {
        List<Integer> selectedWidgets = new ArrayList<Integer>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT WIDGETTYPE FROM AM_MYPAGE_WIDGETS AS WIDGET_TABLE INNER JOIN AM_MYPAGE_WIDGET_MAPPING AS MAPPING_TABLE "
                    + "ON WIDGET_TABLE.WIDGETID = MAPPING_TABLE.WIDGETID WHERE MAPPING_TABLE.PAGEID = ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                selectedWidgets.add(rs.getInt("WIDGETTYPE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return selectedWidgets;
    }
    
    /**
     * Builds the DTO from two separate queries. If no page row exists, the DTO carries only the ID
     * and default field values. A missing application row leaves appID and rumID at their
     * defaults. Errors are printed rather than thrown.
     */
    public static ApplicationDashboardModelDTO getApplicationDashboard(int dashboardID) {
        ApplicationDashboardModelDTO dashboardData = new ApplicationDashboardModelDTO();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            dashboardData.setId(dashboardID);
            ps = AMConnectionPool
                    .getPreparedStatement("SELECT USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE FROM AM_MYPAGES WHERE PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dashboardData.setName(rs.getString("PAGENAME"));
                dashboardData.setType(rs.getString("PAGETYPE"));
                dashboardData.setDescription(rs.getString("DESCRIPTION"));
                dashboardData.setUserSelectionType(rs.getInt("USER_SELECTION_TYPE"));
                dashboardData.setUserID(rs.getInt("USERID"));
            }
            // The first result set and statement are closed before the variables are reused for
            // the second query; otherwise only the second pair would be closed in finally.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            ps = AMConnectionPool
                    .getPreparedStatement("SELECT APPID,RUMID FROM AM_MYPAGE_APPLICATION_DASHBOARD WHERE PAGEID = ? ");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                dashboardData.setAppID(rs.getLong("APPID"));
                dashboardData.setRumID(rs.getLong("RUMID"));
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dashboardData;

    }
    
    /**
     * Loads name, type, description and the app and RUM IDs in a single inner join, so if either
     * the page row or the application row is missing, none of them are set. It then lists the
     * mapped widgets. The DTO's ID is not set by this method.
     */
    public static ApplicationDashboardModelDTO getAppDashboardProfile(int dashboardID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        ApplicationDashboardModelDTO appModel = new ApplicationDashboardModelDTO();
        List<WidgetModelDTO> widgetProfiles = new ArrayList<WidgetModelDTO>();
        try {
            ps = AMConnectionPool
                    .getPreparedStatement("SELECT PAGENAME, DESCRIPTION, PAGETYPE, RUMID, APPID FROM AM_MYPAGES AS DASHBOARDS"
                            +" INNER JOIN AM_MYPAGE_APPLICATION_DASHBOARD AS APP_DASHBOARD"
                            +" ON DASHBOARDS.PAGEID = APP_DASHBOARD.PAGEID WHERE DASHBOARDS.PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                appModel.setName(rs.getString("PAGENAME"));
                appModel.setType(rs.getString("PAGETYPE"));
                appModel.setDescription(rs.getString("DESCRIPTION"));
                appModel.setRumID(rs.getInt("RUMID"));
                appModel.setAppID(rs.getInt("APPID"));
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            // Starts from the mapping table with a LEFT JOIN, so a mapping with no widget row
            // still yields an entry. Its WIDGETID is then read with getInt, which returns 0 for
            // SQL NULL.
            ps = AMConnectionPool
                    .getPreparedStatement("SELECT WIDGETS.WIDGETID, WIDGETTYPE, DISPLAYNAME, DESCRIPTION"
                                    + " FROM AM_MYPAGE_WIDGET_MAPPING AS MAPPER LEFT JOIN AM_MYPAGE_WIDGETS AS WIDGETS"
                                    + " ON MAPPER.WIDGETID = WIDGETS.WIDGETID WHERE PAGEID = ?");
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                WidgetModelDTO widget = new WidgetModelDTO();
                widget.setId(rs.getInt("WIDGETID"));
                // The display name goes through FormatUtil.getString, the same call used for group
                // names further down, before it is stored.
                widget.setName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
                widget.setDescription(rs.getString("DESCRIPTION"));
                widget.setType(rs.getString("WIDGETTYPE"));
                widgetProfiles.add(widget);
            }
            // Reached only when both queries succeed. On an exception the DTO keeps whatever
            // fields were already set and gets no widget list.
            appModel.setWidgetProfiles(widgetProfiles);
            
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return appModel;
    }
    
    /******************************************Section for Dashboard Based Operations******************************************/
    /*Functions related to General DB operations on Dashboards*/
    public static int persistDashboard(DashboardModelDTO dashboardModel) throws DashboardException {
        int dashboardID = DashboardUtil.getMaxPageId() + 1;
        PreparedStatement ps = null;
        try {
            int alluserselected=dashboardModel.getUserSelectionType();
            ps = AMConnectionPool
                    .getPreparedStatement("INSERT INTO AM_MYPAGES(PAGEID,USERID,PAGENAME,DESCRIPTION,PAGETYPE,USER_SELECTION_TYPE) VALUES(?,?,?,?,?,?)");
            ps.setInt(1, dashboardID);
            // The user ID goes through String.valueOf and Integer.parseInt. For example, 5L
            // becomes "5" and then 5. A value outside the int range throws NumberFormatException,
            // which the catch rethrows as a DashboardException.
            ps.setInt(2,Integer.parseInt(String.valueOf(dashboardModel.getUserID())));
            // The name is bound with DBQueryUtil.setNString, while the description and type use
            // plain setString.
            DBQueryUtil.setNString(ps,3,dashboardModel.getName());
            ps.setString(4, dashboardModel.getDescription());
            ps.setString(5, dashboardModel.getType());
            ps.setInt(6,alluserselected);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {

            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return dashboardID;
    }
    
    /**
     * Rewrites the name, description, type and selection type of the page matched by getId();
     * USERID is left unchanged. If no row matches, nothing signals it.
     */
    public static void updateDashboardProperties(DashboardModelDTO dashboardModel) throws DashboardException {
        PreparedStatement ps = null;
        try {
            int alluserselected=dashboardModel.getUserSelectionType();
            ps = AMConnectionPool
                    .getPreparedStatement("UPDATE AM_MYPAGES SET PAGENAME=?, DESCRIPTION=?, PAGETYPE=?, USER_SELECTION_TYPE=? WHERE PAGEID=?");            
            DBQueryUtil.setNString(ps,1,dashboardModel.getName());
            ps.setString(2, dashboardModel.getDescription());
            ps.setString(3, dashboardModel.getType());
            ps.setInt(4,alluserselected);
            ps.setInt(5, dashboardModel.getId());
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {

            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    /**
     * Returns the highest PAGEID in AM_MYPAGES. Any query or parse failure is rethrown as
     * DashboardException, so the value 1 set in the catch never reaches the caller.
     */
    public static int getMaxPageId() throws DashboardException {
        int maxPageId = 1;
        String query = "SELECT max(PAGEID) as maxPageId FROM AM_MYPAGES";
        ResultSet rs = null;

        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = ps.executeQuery();
            // Both an empty result and a NULL maximum fall to the else branch. The maximum is read
            // as a string and parsed, so a non-numeric value would throw.
            if (rs.next() && rs.getString("maxPageId") != null) {
                // MAX returns one row even on an empty table; its value is then NULL, and that
                // case is handled by the branch below.
                maxPageId = Integer.parseInt(rs.getString("maxPageId"));
            }else{
                // On the admin server the result stays 1 when no pages exist. Elsewhere it is the
                // distributed start resource ID plus one; for example, a start ID of "500" gives
                // 501.
                if(!EnterpriseUtil.isAdminServer()){
                    maxPageId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
                }
            }
        } catch (Exception e) {
            maxPageId = 1;
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return maxPageId;
    }
    
    /**
     * Adds one (pageid, role) row per role in a single batch. VALUES has no column list, so the
     * table's column order must be page then role. An empty list executes an empty batch, and a
     * null list fails and is rethrown as DashboardException. Existing rows for the page are not
     * removed here. Replacing a selection therefore needs deleteSelectedUsersForDashboard first.
     * The method always returns true when it does not throw.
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
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }
    
    
    /**
     * Same batch pattern as the roles method. Each Long is converted to int through its string
     * form, so an ID above Integer.MAX_VALUE throws before the batch runs and nothing from the
     * list is inserted.
     */
    public static boolean saveSelectedUsersForDashboard(int pageid, List<Long> users) throws DashboardException {
        PreparedStatement ps = null;
        try {
            String usersquery = "INSERT INTO AM_MYPAGE_ASSOCIATED_USERS VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            for (int i = 0; i < users.size(); i++) {
                ps.setInt(1, pageid);
                ps.setInt(2, Integer.parseInt(String.valueOf(users.get(i))));
                ps.addBatch();
            }
             AMConnectionPool.executeBatch(ps);
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }
    
    /**
     * IDs are returned as strings so that getUsersForDashboard can match them with contains
     * against the USERID strings it reads. Failures are rethrown, not swallowed.
     */
    public static List<String> getSelectedUsersForDashboard(int dashboardID) throws DashboardException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> users = new ArrayList<String>();
        try {
            String usersquery = "SELECT USERID FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                users.add(rs.getString("USERID"));
            }
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return users;
    }
    
    /**
     * Returns the stored USERGROUP values. getUsersForDashboard compares them with the role string
     * from DBUtil.getUserRole, so both must use the same spelling.
     */
    public static List<String> getSelectedUserRolesForDashboard(int pageid) throws DashboardException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> users = new ArrayList<String>();
        try {
            String usersquery = "SELECT USERGROUP FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                users.add(rs.getString("USERGROUP"));
            }
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return users;
    }
    
    /**
     * Returns WIDGETIDs, unlike the type list from getSelectedWidgetsForApplicationDashboard. The
     * WHERE test on WIDGETMAP.PAGEID discards the NULL rows the LEFT JOIN would add, so the result
     * holds only mapped widgets. Errors are printed and a partial list is returned.
     */
    public static List<Integer> getSelectedWidgets(int dashboardID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Integer> selectedWidgets = new ArrayList<Integer>();
        try {
            String query = "SELECT WIDGET.WIDGETID, WIDGET.DISPLAYNAME, WIDGET.WIDGETTYPE" + " FROM AM_MYPAGE_WIDGETS AS WIDGET"
                    + " LEFT JOIN AM_MYPAGE_WIDGET_MAPPING AS WIDGETMAP ON WIDGET.WIDGETID = WIDGETMAP.WIDGETID"
                    + " WHERE WIDGETMAP.PAGEID = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, dashboardID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                selectedWidgets.add(rs.getInt("WIDGETID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return selectedWidgets;
    }
    
    /**
     * Builds a map from role to group DTO, with the users listed in ascending USERID order. Users
     * whose role is not a key of DashboardUtil.dashboardUserGroups are left out. A user is marked
     * selected if their ID is stored for the dashboard or their role is; only a stored role also
     * marks the group selected. Any failure, including one from the two selection lookups, is
     * printed and the map built so far is returned.
     */
    public static Map<String, DashboardUserModelDTO> getUsersForDashboard(ApplicationDashboardModelDTO dashboardModel, long userID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModelDTO> userDetails = new HashMap<String, DashboardUserModelDTO>();
        List<String> selectedusers = new ArrayList<String>();
        List<String> selecteduserroles = new ArrayList<String>();
        try {
            selectedusers = getSelectedUsersForDashboard(dashboardModel.getId());
            selecteduserroles = getSelectedUserRolesForDashboard(dashboardModel.getId());
            // The user named systemadmin_enterprise is excluded, and ORDER BY USERID fixes the
            // order in which users are appended to each group.
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                // Looks up the role once for each user row; that role is both the map key and the
                // test for inclusion.
                String userrole = DBUtil.getUserRole(username);
                if(DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModelDTO userGroup = new DashboardUserModelDTO();
                    DashboardUserModelDTO.User user = new DashboardUserModelDTO.User();
                    // When a group for this role already exists it is reused, so users build up in
                    // one group; the user object is always new.
                    if(userDetails.get(userrole)!=null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModelDTO.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    user.setId(Integer.parseInt(userid));
                    // Marks the user as owner if their ID is "1" or equals the caller's userID.
                    // For example, with userID 7, both the row with ID 7 and the row with ID 1 are
                    // owners. A non-numeric USERID throws here and ends the loop.
                    if ("1".equals(userid) || userID == Long.parseLong(userid)) {
                        user.setOwner(true);
                    }
                    if (selectedusers.contains(userid)) {
                        user.setSelected(true);
                    }
                    // A role-level selection selects every user of that role as well as the group.
                    // A user selected only individually leaves the group flag unset.
                    if (selecteduserroles.contains(userrole)) {
                        user.setSelected(true);
                        userGroup.setSelected(true);
                    }
                    userGroup.getUsers().add(user);
                    // Putting the same group again on each row is harmless; the map keeps one
                    // entry per role.
                    userDetails.put(userrole, userGroup);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }
    
    /**
     * Same grouping and selection logic as the overload above, but without a caller ID, so only
     * the user with ID "1" is marked owner.
     */
    public static Map<String, DashboardUserModelDTO> getUsersForDashboard(ApplicationDashboardModelDTO dashboardModel) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModelDTO> userDetails = new HashMap<String, DashboardUserModelDTO>();
        List<String> selectedusers = new ArrayList<String>();
        List<String> selecteduserroles = new ArrayList<String>();
        try {
            selectedusers = getSelectedUsersForDashboard(dashboardModel.getId());
            selecteduserroles = getSelectedUserRolesForDashboard(dashboardModel.getId());
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                String userrole = DBUtil.getUserRole(username);
                if(DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModelDTO userGroup = new DashboardUserModelDTO();
                    DashboardUserModelDTO.User user = new DashboardUserModelDTO.User();
                    if(userDetails.get(userrole)!=null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModelDTO.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    user.setId(Integer.parseInt(userid));
                    if ("1".equals(userid)) {
                        user.setOwner(true);
                    }
                    if (selectedusers.contains(userid)) {
                        user.setSelected(true);
                    }
                    if (selecteduserroles.contains(userrole)) {
                        user.setSelected(true);
                        userGroup.setSelected(true);
                    }
                    userGroup.getUsers().add(user);
                    userDetails.put(userrole, userGroup);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }
    
    /**
     * Lists the same users grouped by role, but reads no stored selection. Every listed user and
     * every group is marked selected, and ID "1" is the only owner. Errors are printed and a
     * partial map is returned.
     */
    public static Map<String, DashboardUserModelDTO> getAssociatedUsersForDashboardIfAllUsersSelected() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, DashboardUserModelDTO> userDetails = new HashMap<String, DashboardUserModelDTO>();
        try {  
            String usersquery = "select AM_UserPasswordTable.USERNAME,USERID from AM_UserPasswordTable where USERNAME NOT IN ('systemadmin_enterprise') ORDER BY USERID";
            ps = AMConnectionPool.getPreparedStatement(usersquery);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String userid = rs.getString("USERID");
                String username = rs.getString("USERNAME");
                String userrole = DBUtil.getUserRole(username);
                if(DashboardUtil.dashboardUserGroups.containsKey(userrole)) {
                    String groupname = FormatUtil.getString(DashboardUtil.dashboardUserGroups.get(userrole));
                    DashboardUserModelDTO userGroup = new DashboardUserModelDTO();
                    DashboardUserModelDTO.User user = new DashboardUserModelDTO.User();
                    if(userDetails.get(userrole)!=null) {
                        userGroup = userDetails.get(userrole);
                        user = new DashboardUserModelDTO.User();
                    }
                    userGroup.setName(groupname);
                    user.setName(username);
                    user.setId(Integer.parseInt(userid));
                    if ("1".equals(userid)) {
                        user.setOwner(true);
                    }
                    
                    user.setSelected(true);

                    userGroup.setSelected(true);

                    userGroup.getUsers().add(user);
                    userDetails.put(userrole, userGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return userDetails;
    }
    
    
    /**
     * Deletes a page and every row tied to it, in a fixed order. The per-widget tables are cleared
     * first, while AM_MYPAGE_WIDGET_MAPPING still holds the page's rows, because each of those
     * deletes finds its widget IDs through the mapping. The mapping is removed next, followed by
     * the page-level tables, the page itself, the tab mapping and the user and role selections.
     * Any failure stops the sequence and is rethrown as DashboardException.
     */
    public static boolean deleteDashboardAndMappings(int pageId) throws DashboardException {
        PreparedStatement ps = null;
        try {
            // Joins the mapping with AM_MYPAGE_WIDGETS, so it must run before the next statement
            // deletes those widget rows, or the subquery would find nothing.
            String removeAssociatedTypesEntries = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM "
                    + "AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID= ? " + "AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
            ps = AMConnectionPool.getPreparedStatement(removeAssociatedTypesEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeMyPageWidgetEntries = "DELETE FROM AM_MYPAGE_WIDGETS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageWidgetEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeWidgetAttributesEntries = "DELETE FROM AM_MYPAGE_WIDGET_ATTRIBUTES WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetAttributesEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeWidgetAttributeTypeMappingEntries = "DELETE FROM AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetAttributeTypeMappingEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeWidgetMonitorsEntries = "DELETE FROM AM_MYPAGE_WIDGET_MONITORS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetMonitorsEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeWidgetViewsEntries = "DELETE FROM AM_MYPAGE_WIDGET_FLASHVIEWS WHERE WIDGETID IN (SELECT WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?)";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetViewsEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            // Removed only after all the per-widget deletes above, since their subqueries depend
            // on these rows.
            String removeWidgetMappingEntries = "DELETE FROM AM_MYPAGE_WIDGET_MAPPING WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetMappingEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeWidgetLayoutEnries = "DELETE FROM AM_MYPAGE_LAYOUT WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeWidgetLayoutEnries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeMyPageDashboardEntries = "DELETE FROM AM_DASHBOARDS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageDashboardEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String removeMgTemplateEntries = "DELETE FROM AM_MYPAGE_TEMPLATE_MGS WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMgTemplateEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            
            String removeMyPageEntries = "DELETE FROM AM_MYPAGES WHERE PAGEID=?";
            ps = AMConnectionPool.getPreparedStatement(removeMyPageEntries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);
            
            // AM_TABUSERMAPPING is keyed by TABID, which is matched against the page ID.
            String removemaintabentries="DELETE FROM AM_TABUSERMAPPING WHERE TABID =?";
            ps = AMConnectionPool.getPreparedStatement(removemaintabentries);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            
            // This helper reports failure by returning false instead of throwing, and its result
            // is not checked, so this method still returns true if that cleanup fails.
            deleteSelectedUsersForDashboard(pageId);
            
        } catch (Exception e) {
            throw new DashboardException(DashboardErrorCode.DASHBOARD_INTERNAL_DAO_ERROR, e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }
    
    /**
     * Deletes the stored users first, then the roles. If the first delete fails, the second is
     * skipped. Errors are printed and false is returned; true means both deletes ran.
     */
    public static boolean deleteSelectedUsersForDashboard(int pageId) {
        PreparedStatement ps = null;
        try {
            String query = "DELETE FROM AM_MYPAGE_ASSOCIATED_USERS WHERE PAGEID= ? ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.closePreparedStatement(ps);

            String rolesquery = "DELETE FROM AM_MYPAGE_ASSOCIATED_USER_ROLES WHERE PAGEID= ? ";
            ps = AMConnectionPool.getPreparedStatement(rolesquery);
            ps.setInt(1, pageId);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return true;
    }
    
    /**
     * Returns true if AM_DEFAULT_DASHBOARDS has any row whose DASHBOARDID equals the page ID.
     * Unlike most methods here, it prints the error and rethrows the original exception without
     * wrapping it.
     */
    public static boolean checkDefaultDashboard(int pageid) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT * FROM AM_DEFAULT_DASHBOARDS WHERE DASHBOARDID= ? ";
        boolean isDefault = false;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setInt(1, pageid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDefault = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isDefault;
    }
}
