package com.adventnet.appmanager.struts.beans;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * What a user that is not an administrator (an operator or delegated admin) may see: the monitor
 * groups it owns (AM_HOLISTICAPPLICATION_OWNERS) and their monitors.
 */
public class ClientDBUtil {

    /** The ids of the owner's monitor groups and of the monitors in them. */
    public static Vector<String> getResourceIdentity(String owner) {
        return Constants.getResourceIdentity(owner);
    }

    /** The ids of the monitor groups the user owns. */
    public static Vector<String> getAssociatedMonitorGroupsForOwner(String owner) {
        Vector<String> groups = new Vector<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT o.HAID FROM AM_HOLISTICAPPLICATION_OWNERS o INNER JOIN AM_UserPasswordTable u ON u.USERID = o.OWNERID WHERE u.USERNAME = ?");
            ps.setString(1, owner);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                groups.add(rs.getString("HAID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return groups;
    }

    /** True for a user that sees only its own monitor groups: a delegated admin or a restricted operator. */
    public static boolean isPrivilegedUser(javax.servlet.http.HttpServletRequest request) {
        return request.isUserInRole("DELEGATEDADMIN") || com.adventnet.appmanager.util.RestrictedUsersViewUtil.isRestrictedRole(request.getRemoteUser()); // No I18N
    }

    /** The ids among resourceIds that the owner owns (its monitor groups and their monitors). */
    public static java.util.ArrayList<String> getOwnedResouceidForUser(java.util.ArrayList<String> resourceIds, String owner) {
        Vector<String> owned = getResourceIdentity(owner);
        java.util.ArrayList<String> result = new java.util.ArrayList<>();
        for (String id : resourceIds) {
            if (owned.contains(id.trim())) {
                result.add(id.trim());
            }
        }
        return result;
    }
}
