package com.adventnet.appmanager.utils.client;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The sub-groups of a web application's monitor group that its discovered web monitors go in:
 * one sub-group of each group type (AM_HOLISTICAPPLICATION.GROUPTYPE) under the group.
 */
public class ShowWebAppGroupUtil {

    private ShowWebAppGroupUtil() {
    }

    /** The sub-group of the type under the group, made when there is none; -1 when it cannot be. */
    public static synchronized long ensureSubgroupExists(long parentHaid, int groupType) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select h.HAID from AM_PARENTCHILDMAPPER m join AM_HOLISTICAPPLICATION h on h.HAID=m.CHILDID where m.PARENTID=? and h.TYPE=1 and h.GROUPTYPE=?"); //No I18N
            ps.setLong(1, parentHaid);
            ps.setInt(2, groupType);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }
        } catch (Exception e) {
            AMLog.debug("ShowWebAppGroupUtil :: ensureSubgroupExists :: " + parentHaid + " :: " + e.getMessage());
            return -1L;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        try {
            String parentName = DBUtil.getDisplaynameforResourceID(String.valueOf(parentHaid));
            String name = parentName + " - " + (groupType == 1002 ? "Domain" : "Website"); //No I18N
            long haid = NewMonitorUtil.createManagedApplication(name + "_" + parentHaid, name, "", "admin", null, null, true, groupType).getRESOURCEID(); //No I18N
            DBUtil.insertParentChildMapper(parentHaid, haid);
            return haid;
        } catch (Exception e) {
            AMLog.debug("ShowWebAppGroupUtil :: ensureSubgroupExists :: cannot make the sub-group of " + parentHaid + " :: " + e.getMessage());
            return -1L;
        }
    }

    public static void associateMonitorToSubgroup(int monitorResourceId, long subgroupHaid) {
        DBUtil.insertParentChildMapper(subgroupHaid, (long) monitorResourceId);
    }
}
