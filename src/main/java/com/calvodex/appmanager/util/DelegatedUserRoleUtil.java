package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * What a delegated admin may see and change.
 *
 * Configurations (actions, credentials, schedules ...) a delegated admin created are rows of
 * AM_CONFIGTOUSER_MAPPING (CONFIGID, CONFIGTYPE, USERID); the monitors a user may reach are the
 * monitor groups he owns (AM_HOLISTICAPPLICATION_OWNERS) and everything under them
 * (AM_PARENTCHILDMAPPER).
 */
public class DelegatedUserRoleUtil {

    private DelegatedUserRoleUtil() {
    }

    /**
     * The id of the user signed in on the request; -1 when there is none.
     */
    public static int getLoginUserid(HttpServletRequest request) {
        if (request == null || request.getRemoteUser() == null) {
            return -1;
        }
        try {
            return Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String getUserName(int userId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT USERNAME FROM AM_UserPasswordTable WHERE USERID=?"); // No I18N
            ps.setLong(1, userId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: getUserName :: " + userId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return null;
    }

    /**
     * True when the user of that id has the delegated admin role.
     */
    public static boolean isDelegatedAdmin(String userId) {
        try {
            String userName = getUserName(Integer.parseInt(userId));
            return userName != null && DBUtil.isDelegatedAdmin(userName);
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: isDelegatedAdmin :: " + userId + " : " + e.getMessage());
            return false;
        }
    }

    /**
     * Ids of the configurations of that type the user created.
     */
    public static Vector<String> getConfigIDsOwnedByUser(int userId, int configType) {
        Vector<String> ids = new Vector<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE USERID=? AND CONFIGTYPE=?"); // No I18N
            ps.setLong(1, userId);
            ps.setInt(2, configType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ids.add(String.valueOf(rs.getLong(1)));
            }
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: getConfigIDsOwnedByUser :: " + userId + "," + configType + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return ids;
    }

    public static Vector<String> getConfigIDsOwnedByUser(HttpServletRequest request, int configType) {
        return getConfigIDsOwnedByUser(getLoginUserid(request), configType);
    }

    /**
     * Ids of the configurations of that type a delegated admin may view when viewing of all is
     * allowed: the user's own and those of every other delegated admin.
     */
    public static Vector<String> getConfigIDsWithViewPerm(int userId, int configType) {
        Set<String> ids = new LinkedHashSet<String>(getConfigIDsOwnedByUser(userId, configType));
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE=?"); // No I18N
            ps.setInt(1, configType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                ids.add(String.valueOf(rs.getLong(1)));
            }
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: getConfigIDsWithViewPerm :: " + userId + "," + configType + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return new Vector<String>(ids);
    }

    /**
     * Adds to the ids those the query returns. The query ends with "... not in " and is completed
     * with the ids already held, so it yields only new ones.
     */
    public static Vector<String> getCompleteConfigIds(String query, Vector<String> configIds) {
        Vector<String> ids = configIds != null ? new Vector<String>(configIds) : new Vector<String>();
        StringBuilder numbers = new StringBuilder();
        for (String id : ids) {
            try {
                long value = Long.parseLong(id.trim());
                if (numbers.length() > 0) {
                    numbers.append(',');
                }
                numbers.append(value);
            } catch (NumberFormatException e) {
                AMLog.debug("DelegatedUserRoleUtil :: getCompleteConfigIds :: " + id + " is no id");
            }
        }
        StringBuilder qry = new StringBuilder(query).append('(').append(numbers.length() == 0 ? "-1" : numbers.toString()).append(')');
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(qry.toString());
            while (rs.next()) {
                String id = String.valueOf(rs.getLong(1));
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: getCompleteConfigIds :: " + qry + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return ids;
    }

    /**
     * Resource ids the user reaches: the monitor groups he owns and everything under them.
     */
    public static Vector<String> getMonitorsForUser(String userId) {
        Set<String> resIds = new LinkedHashSet<String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> toExpand = new ArrayList<String>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT HAID FROM AM_HOLISTICAPPLICATION_OWNERS WHERE OWNERID=?"); // No I18N
            ps.setLong(1, Long.parseLong(userId));
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String haid = String.valueOf(rs.getLong(1));
                if (resIds.add(haid)) {
                    toExpand.add(haid);
                }
            }
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: getMonitorsForUser :: " + userId + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        while (!toExpand.isEmpty()) {
            String parent = toExpand.remove(toExpand.size() - 1);
            ps = null;
            rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?"); // No I18N
                ps.setLong(1, Long.parseLong(parent));
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    String child = String.valueOf(rs.getLong(1));
                    if (resIds.add(child)) {
                        toExpand.add(child);
                    }
                }
            } catch (Exception e) {
                AMLog.debug("DelegatedUserRoleUtil :: getMonitorsForUser :: children of " + parent + " : " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return new Vector<String>(resIds);
    }

    /** The resources a delegated admin (by user id) may see, as getMonitorsForUser gives them. */
    public static Vector<String> getResIDsForPrivilegedUser(String userId) {
        return getMonitorsForUser(userId);
    }

    public static Vector<String> getResIDsForUser(HttpServletRequest request) {
        return getMonitorsForUser(String.valueOf(getLoginUserid(request)));
    }

    /**
     * True when the user may change the configuration: any user who is no delegated admin, and a
     * delegated admin for what he created.
     */
    public static boolean isOwnedByDelegatedUser(int configId, int userId, int configType) {
        if (!isDelegatedAdmin(String.valueOf(userId))) {
            return true;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID=? AND USERID=? AND CONFIGTYPE=?"); // No I18N
            ps.setLong(1, configId);
            ps.setLong(2, userId);
            ps.setInt(3, configType);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: isOwnedByDelegatedUser :: " + configId + "," + userId + "," + configType + " : " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** True when the user may change every configuration of the list (see isOwnedByDelegatedUser). */
    public static boolean isMultipleConfigIdsOwnedByDelegatedUser(String[] configIds, int userId, int configType) {
        for (String configId : configIds) {
            try {
                if (!isOwnedByDelegatedUser(Integer.parseInt(configId.trim()), userId, configType)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the owner rows of a configuration that is deleted.
     */
    public static void deleteEntryFromConfigUserTable(int configId, int configType) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID=? AND CONFIGTYPE=?"); // No I18N
            ps.setLong(1, configId);
            ps.setInt(2, configType);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: deleteEntryFromConfigUserTable :: " + configId + "," + configType + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * The actions (configuration type 2) that a delegated admin owns.
     */
    public static Vector<String> getConfigIDsforDelegatedAdmin(int userId) {
        return getConfigIDsOwnedByUser(userId, 2);
    }

    /**
     * Records the logged-in user of the request as owner of a configuration he created.
     */
    public static void addEntryToConfigUserTable(HttpServletRequest request, int configId, int configType) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_CONFIGTOUSER_MAPPING (CONFIGID, CONFIGTYPE, USERID) VALUES (?,?,?)"); // No I18N
            ps.setLong(1, configId);
            ps.setInt(2, configType);
            ps.setLong(3, getLoginUserid(request));
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.debug("DelegatedUserRoleUtil :: addEntryToConfigUserTable :: " + configId + "," + configType + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
