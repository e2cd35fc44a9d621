/*
 * Every query goes through rows, which gives a list of maps keyed by upper-case column label, and
 * every write goes through update, which returns the affected row count. Each call opens and
 * closes its own statement from AMConnectionPool, so the steps of a multi-table delete run as
 * separate statements. getUser turns a user's AM_UserGroupTable rows into a single role using
 * ROLE_ORDER; the login lookups, the profile list and the API key lookup all share it. Role
 * permissions and the account policy are AM_GLOBALCONFIG rows written by setGlobalConfig, which
 * also passes each value to DBUtil.setGlobalConfigValue.
 */
package com.me.apm.usermanagement.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.UserSessionHandler;
import com.me.apm.usermanagement.constants.UserConstants;
import com.me.apm.usermanagement.model.UserAccountPolicy;
import com.me.apm.usermanagement.model.UserDomain;
import com.me.apm.usermanagement.model.UserGroup;
import com.me.apm.usermanagement.model.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the server's users (AM_UserPasswordTable, AM_UserGroupTable) for the user
 * management service and the web app's login.
 */
public class APMUserManagementDao {

    /** The roles in the order that picks a user's role when the user holds several. */
    static final String[] ROLE_ORDER = { "ENTERPRISEADMIN", "ADMIN", "DELEGATEDADMIN", "OPERATOR", "MANAGER", "DEMO", "USERS" };

    /** The user owning the API key, or null when no user has it. */
    public static APMUser getUserInfoForAPIKey(String apikey) throws Exception {
        // A null or blank key returns null without querying; otherwise the key is trimmed, so "
        // abc " matches a stored "abc".
        if (apikey == null || apikey.trim().isEmpty()) {
            return null;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The APIKEY column is compared through the expression DBQueryUtil.decodeToString
            // builds for it, not as the raw column.
            ps = AMConnectionPool.getPreparedStatement("SELECT USERID, USERNAME FROM AM_UserPasswordTable WHERE " + DBQueryUtil.decodeToString("APIKEY") + " = ?");
            ps.setString(1, apikey.trim());
            rs = AMConnectionPool.executeQuery(ps);
            // If several rows match, only the first is used.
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
            // USERNAME is matched exactly, and only the first matching row's id is used.
            return rs.next() ? getUser(rs.getLong("USERID"), userName) : null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The groups (roles) of the user in AM_UserGroupTable. */
    public static List<String> getUserRoles(String userName) throws Exception {
        // The list is empty when the user has no rows; names are kept as stored, duplicates
        // included, and they need not be in ROLE_ORDER.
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

    /**
     * The result is always the v3 subclass, so it works where either APMUser type is expected.
     * Example: roles ["USERS", "ADMIN"] give ADMIN, because ADMIN comes earlier in ROLE_ORDER; if
     * none of the names is in ROLE_ORDER, the role stays null.
     */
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

    /** The users, each with its role, lock state, domain and user groups. */
    public static List<UserProfile> getUserProfiles() throws Exception {
        List<UserProfile> profiles = new ArrayList<>();
        // The LEFT JOINs keep users with no status or domain row, leaving STATUS and DOMAINNAME
        // null. A user linked to two domains gives two rows and so two profiles. Each row costs
        // two more queries, one for roles and one for groups, so N rows take 1 + 2N queries.
        for (Map<String, Object> row : rows("SELECT u.USERID, u.USERNAME, u.EMAILID, s.STATUS, d.DOMAINNAME FROM AM_UserPasswordTable u LEFT JOIN AM_UserStatus s ON s.USERID=u.USERID"
                + " LEFT JOIN AM_DOMAINUSERS du ON du.USERID=u.USERID LEFT JOIN AM_DOMAINCONTROLLERS d ON d.DOMAINID=du.DOMAINID ORDER BY u.USERID")) {
            UserProfile profile = new UserProfile();
            APMUser user = getUser(((Number) row.get("USERID")).longValue(), (String) row.get("USERNAME"));
            profile.setUserId(user.getUserID());
            profile.setUserName(user.getName());
            profile.setRole(user.getRole());
            profile.setEmailId((String) row.get("EMAILID"));
            // A null or other STATUS gives false; only a value equal to UserSessionHandler.LOCKED
            // gives true.
            profile.setLocked(UserSessionHandler.LOCKED.equals(row.get("STATUS")));
            profile.setDomainName((String) row.get("DOMAINNAME"));
            List<String> groups = new ArrayList<>();
            // These are AM_USERGROUPS memberships sorted by name, separate from the role groups of
            // AM_UserGroupTable; a user with none gets an empty list.
            for (Map<String, Object> group : rows("SELECT g.GROUPNAME FROM AM_USERGROUPS g, AM_USERGROUPMEMBERS m WHERE m.GROUPID=g.GROUPID AND m.USERID=? ORDER BY g.GROUPNAME", user.getUserID())) {
                groups.add((String) group.get("GROUPNAME"));
            }
            profile.setUserGroups(groups);
            profiles.add(profile);
        }
        return profiles;
    }

    /** The ids among userIds that are ids of users, in their order. */
    public static List<Long> getExistingUserIds(List<Long> userIds) throws Exception {
        // One query per id, keeping input order and duplicates: [3, 9, 3] with only 3 present
        // gives [3, 3]; an empty input gives an empty list.
        List<Long> existing = new ArrayList<>();
        for (Long userId : userIds) {
            if (!rows("SELECT USERID FROM AM_UserPasswordTable WHERE USERID=?", userId).isEmpty()) {
                existing.add(userId);
            }
        }
        return existing;
    }

    /** The user groups with their members. */
    public static List<UserGroup> getUserGroup() throws Exception {
        List<UserGroup> groups = new ArrayList<>();
        // Each group then runs one more query for its members, sorted by user name, so a group
        // with no members gets an empty list.
        for (Map<String, Object> row : rows("SELECT GROUPID, GROUPNAME, DESCRIPTION FROM AM_USERGROUPS ORDER BY GROUPNAME")) {
            UserGroup group = new UserGroup();
            group.setGroupId(((Number) row.get("GROUPID")).longValue());
            group.setGroupName((String) row.get("GROUPNAME"));
            group.setDescription((String) row.get("DESCRIPTION"));
            List<String> members = new ArrayList<>();
            for (Map<String, Object> member : rows("SELECT u.USERNAME FROM AM_UserPasswordTable u, AM_USERGROUPMEMBERS m WHERE m.USERID=u.USERID AND m.GROUPID=? ORDER BY u.USERNAME", group.getGroupId())) {
                members.add((String) member.get("USERNAME"));
            }
            group.setMembers(members);
            groups.add(group);
        }
        return groups;
    }

    /** Deletes the user groups and their memberships; true when a group was deleted. */
    public static Boolean deleteUserGroupDetails(List<Long> groupIds) throws Exception {
        int deleted = 0;
        for (Long groupId : groupIds) {
            // Memberships are removed before the group row. Only the group deletes are counted, so
            // ids that don't exist add 0: [7, 99] with only 7 present gives true, and an empty
            // list gives false.
            update("DELETE FROM AM_USERGROUPMEMBERS WHERE GROUPID=?", groupId);
            deleted += update("DELETE FROM AM_USERGROUPS WHERE GROUPID=?", groupId);
        }
        return deleted > 0;
    }

    /** The domains with the number of their users. */
    public static List<UserDomain> getUserDomain() throws Exception {
        List<UserDomain> domains = new ArrayList<>();
        // USERCOUNT counts the domain's AM_DOMAINUSERS rows through the subquery, so a domain with
        // no users shows 0 rather than being left out.
        for (Map<String, Object> row : rows("SELECT d.DOMAINID, d.DOMAINNAME, d.DOMAINCONTROLLER, (SELECT COUNT(*) FROM AM_DOMAINUSERS du WHERE du.DOMAINID=d.DOMAINID) AS USERCOUNT FROM AM_DOMAINCONTROLLERS d ORDER BY d.DOMAINNAME")) {
            UserDomain domain = new UserDomain();
            domain.setDomainId(((Number) row.get("DOMAINID")).longValue());
            domain.setDomainName((String) row.get("DOMAINNAME"));
            domain.setDomainController((String) row.get("DOMAINCONTROLLER"));
            domain.setUserCount(((Number) row.get("USERCOUNT")).intValue());
            domains.add(domain);
        }
        return domains;
    }

    /**
     * Deletes the domains; their users, who can no longer sign in, go with them (but not the
     * deleting user). True when a domain was deleted.
     */
    public static Boolean deleteDomainDetails(List<Long> domainIds, String deletedBy) throws Exception {
        int deleted = 0;
        for (Long domainId : domainIds) {
            // Users are compared with deletedBy by name; String.valueOf turns a null name into
            // "null" before comparing.
            for (Map<String, Object> row : rows("SELECT u.USERID, u.USERNAME FROM AM_UserPasswordTable u, AM_DOMAINUSERS du WHERE du.USERID=u.USERID AND du.DOMAINID=?", domainId)) {
                if (!String.valueOf(row.get("USERNAME")).equals(deletedBy)) {
                    deleteUser(((Number) row.get("USERID")).longValue(), (String) row.get("USERNAME"));
                }
            }
            // deleteUser already removed the links of the deleted users, so this clears what
            // remains, including the deleting user's link; that user stays but no longer belongs
            // to the domain.
            update("DELETE FROM AM_DOMAINUSERS WHERE DOMAINID=?", domainId);
            // Only controller rows are counted, so the result is true if at least one of the given
            // domains existed.
            deleted += update("DELETE FROM AM_DOMAINCONTROLLERS WHERE DOMAINID=?", domainId);
        }
        return deleted > 0;
    }

    /** Deletes the user with its roles, lock state, group memberships, domain and monitor assignments. */
    public static void deleteUser(long userId, String userName) throws Exception {
        // Dependent rows go first and the AM_UserPasswordTable row last. AM_UserGroupTable is
        // keyed by name, and all the others by id.
        update("DELETE FROM AM_UserGroupTable WHERE USERNAME=?", userName);
        update("DELETE FROM AM_UserStatus WHERE USERID=?", userId);
        update("DELETE FROM AM_USERGROUPMEMBERS WHERE USERID=?", userId);
        update("DELETE FROM AM_DOMAINUSERS WHERE USERID=?", userId);
        update("DELETE FROM AM_USERRESOURCESTABLE WHERE USERID=?", userId);
        update("DELETE FROM AM_UserPasswordHistory WHERE USERID=?", userId);
        update("DELETE FROM AM_UserPasswordTable WHERE USERID=?", userId);
    }

    /**
     * These four getters each read the permission set of one UserConstants role through
     * permissions.
     */
    public static Map<String, Boolean> getAdministratorRolePermissions() throws Exception {
        return permissions(UserConstants.ADMIN_ROLE);
    }

    public static Map<String, Boolean> getDelegatedAdminRolePermissions() throws Exception {
        return permissions(UserConstants.DELEGATED_ADMIN_ROLE);
    }

    public static Map<String, Boolean> getOperatorRolePermissions() throws Exception {
        return permissions(UserConstants.OPERATOR_ROLE);
    }

    public static Map<String, Boolean> getUserRolePermissions() throws Exception {
        return permissions(UserConstants.USER_ROLE);
    }

    /** Each permission of the role (UserConstants) with its setting of AM_GLOBALCONFIG (unset: false). */
    private static Map<String, Boolean> permissions(String role) {
        // The LinkedHashMap keeps the order of getPermissionKeyList, so the JSON lists permissions
        // in that order.
        Map<String, Boolean> permissions = new LinkedHashMap<>();
        for (String key : UserConstants.getPermissionKeyList(role)) {
            permissions.put(key, DBUtil.getGlobalConfigValueAsBooleanFromDB(key));
        }
        return permissions;
    }

    /** Saves the given permissions of the role (keys not of the role are left out). */
    public static void updatePermissionDetails(String role, Map<String, String> config) throws Exception {
        // Any key not in the role's list is skipped without error. Values are normalised with
        // Boolean.parseBoolean: "TRUE" is stored as "true", and "yes" or null as "false".
        List<String> keys = UserConstants.getPermissionKeyList(role);
        for (Map.Entry<String, String> entry : config.entrySet()) {
            if (keys.contains(entry.getKey())) {
                setGlobalConfig(entry.getKey(), String.valueOf(Boolean.parseBoolean(entry.getValue())));
            }
        }
    }

    /**
     * Each pair is a UserAccountPolicy property name and its AM_GLOBALCONFIG name. The first
     * element must match an accessor pair: "passwordExpiryDays" means getPasswordExpiryDays and
     * setPasswordExpiryDays. If a property is renamed without updating this table, the reflective
     * lookups throw NoSuchMethodException.
     */
    static final String[][] POLICY_KEYS = {
        {"accountLockout", "am.admin.usermgmt.accountlockout.enabled"}, {"accountLockoutCount", "am.admin.usermgmt.accountlockout.count"},
        {"accountLockoutTimeout", "am.admin.usermgmt.accountlockout.timeout"}, {"singleUserSession", "am.admin.usermgmt.singleusersession.enabled"},
        {"singleUserSessionBehavior", "am.admin.usermgmt.singleusersession.behavior"}, {"strongPasswordRule", "am.admin.usermgmt.pwdpolicy.enabled"},
        {"mandatePasswordUpdate", "am.admin.usermgmt.mandatePasswordUpdate.enabled"}, {"passwordExpiry", "am.admin.usermgmt.pwdExpiry.enabled"},
        {"passwordExpiryDays", "am.admin.usermgmt.pwdExpiry.Days"}, {"passwordMinLength", "am.admin.usermgmt.pwdpolicy.minlength"},
        {"userOperationRestriction", "am.admin.usermgmt.userOperationRestriction.enabled"}, {"allowBusinessHours", "am.admin.usermgmt.businessHours.enabled"},
        {"allowResetPassword", "am.admin.usermgmt.resetPassword.enabled"}, {"allowUserCreationOnFirstLogin", "am.admin.usermgmt.userCreationOnFirstLogin.enabled"},
        {"apiKeyExpiry", UserConstants.APIKEY_EXPIRY_ENABLED_KEY}, {"apiKeyExpiryDays", UserConstants.APIKEY_EXPIRY_DAYS_KEY}};

    /** The account policy: the settings of POLICY_KEYS in AM_GLOBALCONFIG (unset ones stay null). */
    public static UserAccountPolicy getUserAccountPolicyDetails() throws Exception {
        UserAccountPolicy policy = new UserAccountPolicy();
        for (String[] key : POLICY_KEYS) {
            String value = DBUtil.getGlobalConfigValuesFromDB(key[1]);
            if (value == null || value.isEmpty()) {
                continue;
            }
            // The getter name comes from capitalising the first letter, and its return type
            // decides how the stored string is converted.
            java.lang.reflect.Method getter = UserAccountPolicy.class.getMethod("get" + Character.toUpperCase(key[0].charAt(0)) + key[0].substring(1));
            Class<?> type = getter.getReturnType();
            // Boolean.valueOf("yes") gives false, and a Long property such as "30" gives 30L; a
            // non-numeric Long value throws NumberFormatException and ends the whole read. For any
            // other getter type the string is passed unchanged.
            Object typed = type == Boolean.class ? (Object) Boolean.valueOf(value) : type == Long.class ? (Object) Long.valueOf(value) : value;
            // The setter is looked up by the getter's return type: getAccountLockoutCount with
            // Long leads to setAccountLockoutCount(Long).
            UserAccountPolicy.class.getMethod("set" + getter.getName().substring(3), type).invoke(policy, typed);
        }
        return policy;
    }

    /** Saves the set values of the policy (null ones are kept as they are). */
    public static void updateUserAccountPolicyDetails(UserAccountPolicy policy) throws Exception {
        for (String[] key : POLICY_KEYS) {
            // Set values are stored with String.valueOf, so Boolean.TRUE is saved as "true" and
            // 30L as "30".
            Object value = UserAccountPolicy.class.getMethod("get" + Character.toUpperCase(key[0].charAt(0)) + key[0].substring(1)).invoke(policy);
            if (value != null) {
                setGlobalConfig(key[1], String.valueOf(value));
            }
        }
    }

    /** The user's API key as "apiKey" (null when it has none). */
    public static Map<String, String> getAPIKeyForUser(Long userId) throws Exception {
        Map<String, String> key = new HashMap<>();
        // With no row, or a null column, apiKey is null; the key is still present in the map.
        List<Map<String, Object>> found = rows("SELECT " + DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY FROM AM_UserPasswordTable WHERE USERID=?", userId);
        key.put("apiKey", found.isEmpty() ? null : (String) found.get(0).get("APIKEY"));
        return key;
    }

    /** Records now as the time the user's API key was last made (APIKEY_LAST_REGENERATED of AM_USERCONFIG). */
    public static void updateLastAPIKeyGeneration(Long userId) throws Exception {
        // The delete-then-insert keeps a single row per user for this name. The value is epoch
        // milliseconds as a string, which the expiry scheduler casts to bigint.
        update("DELETE FROM AM_USERCONFIG WHERE USERID=? AND NAME=?", userId, UserConstants.APIKEY_LAST_REGENERATED);
        update("INSERT INTO AM_USERCONFIG (USERID, NAME, VALUE) VALUES (?,?,?)", userId, UserConstants.APIKEY_LAST_REGENERATED, String.valueOf(System.currentTimeMillis()));
    }

    /** The number of open sessions (AM_UserSession) of the user and, for an administrator, of all users. */
    public static Map<String, Object> getActiveSessionCount(String userName, boolean isAdmin) throws Exception {
        Map<String, Object> counts = new HashMap<>();
        // A session with LOGOUTTIME 0 counts as open. COUNT(*) always returns one row, so get(0)
        // has a row even with no sessions, which gives 0.
        counts.put("userSessionCount", ((Number) rows("SELECT COUNT(*) AS TOTAL FROM AM_UserSession WHERE LOGOUTTIME=0 AND USERNAME=?", userName).get(0).get("TOTAL")).longValue());
        if (isAdmin) {
            // For a user who is not an administrator, the totalSessionCount key is absent from the
            // map, not 0.
            counts.put("totalSessionCount", ((Number) rows("SELECT COUNT(*) AS TOTAL FROM AM_UserSession WHERE LOGOUTTIME=0").get(0).get("TOTAL")).longValue());
        }
        return counts;
    }

    private static void setGlobalConfig(String name, String value) throws Exception {
        // The update runs first, and only when it changes no row is a new row inserted, so a
        // setting is stored once even the first time it is saved.
        if (update("UPDATE AM_GLOBALCONFIG SET VALUE=? WHERE NAME=?", value, name) == 0) {
            update("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES (?,?)", name, value);
        }
        DBUtil.setGlobalConfigValue(name, value);
    }

    /**
     * Parameters are bound in order with setObject. Keys are upper-cased labels, so "AS apikey" is
     * read as "APIKEY". A query with no rows gives an empty list.
     */
    private static List<Map<String, Object>> rows(String sql, Object... params) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            rs = ps.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= columns; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return rows;
    }

    /**
     * Returns the affected row count, which the delete methods add up for their true/false
     * results.
     */
    private static int update(String sql, Object... params) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
