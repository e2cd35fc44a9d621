package com.me.apm.usermanagement.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the server's users (AM_UserPasswordTable, AM_UserGroupTable) for the user
 * management service and the web app's login.
 */
public class APMUserManagementDao {

    /** The roles in the order that picks a user's role when the user holds several. */
    static final String[] ROLE_ORDER = { "ENTERPRISEADMIN", "ADMIN", "DELEGATEDADMIN", "OPERATOR", "MANAGER", "DEMO", "USERS" };

    /** The user owning the API key, or null when no user has it. */
    public static APMUser getUserInfoForAPIKey(String apikey) throws Exception {
        if (apikey == null || apikey.trim().isEmpty()) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT USERID, USERNAME FROM AM_UserPasswordTable WHERE " + DBQueryUtil.decodeToString("APIKEY") + " = ?");
            ps.setString(1, apikey.trim());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return getUser(rs.getLong("USERID"), rs.getString("USERNAME"));
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The user of that name with the role of the groups it is in, or null when there is none. */
    public static APMUser getUserInfo(String userName) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT USERID FROM AM_UserPasswordTable WHERE USERNAME = ?");
            ps.setString(1, userName);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next() ? getUser(rs.getLong("USERID"), userName) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The groups (roles) of the user in AM_UserGroupTable. */
    public static List<String> getUserRoles(String userName) throws Exception {
        List<String> roles = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT GROUPNAME FROM AM_UserGroupTable WHERE USERNAME = ?");
            ps.setString(1, userName);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                roles.add(rs.getString("GROUPNAME"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return roles;
    }

    private static APMUser getUser(long userId, String userName) throws Exception {
        APMUser user = new com.me.apm.usermanagement.api.v3.model.APMUser();
        user.setUserID(userId);
        user.setName(userName);
        List<String> roles = getUserRoles(userName);
        for (String role : ROLE_ORDER) {
            if (roles.contains(role)) {
                user.setRole(role);
                break;
            }
        }
        return user;
    }
}
