package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;

/**
 * Monitor groups.
 */
public class MGUtil {

	/**
	 * A monitor group of the display name whose resource name is the given one (such as a pool's or
	 * farm's id, by which its callers find it again), or the display name when that is null.
	 */
	public static AMManagedObject createManagedApplication(String displayName, String resourceName, String description, String owner, String[] resources, String[] j2eeApps, boolean isSubGroup, int groupType) throws Exception {
		return NewMonitorUtil.createManagedApplication(resourceName != null ? resourceName : displayName, displayName, description, owner, resources, j2eeApps, isSubGroup, groupType);
	}

	/** A subgroup for the cloud monitoring service's monitors under the group, made once; its id, or -1. */
	public static int createSite24x7Group(int parentId) {
		String name = "Site24x7_" + parentId;
		try {
			java.util.ArrayList<java.util.ArrayList> rows = DBUtil.getRows(null, byName(name));
			if (rows != null && !rows.isEmpty()) {
				return Integer.parseInt(String.valueOf(rows.get(0).get(0)));
			}
			AMManagedObject group = NewMonitorUtil.createManagedApplication(name, "Site24x7", "Site24x7 monitors", "admin", null, null, true, 0);
			if (group == null) {
				return -1;
			}
			DBUtil.insertParentChildMapper(parentId, group.getRESOURCEID());
			return group.getRESOURCEID();
		} catch (Exception e) {
			AMLog.debug("MGUtil : createSite24x7Group " + parentId + " : " + e.getMessage());
			return -1;
		}
	}

	private static java.sql.PreparedStatement byName(String name) throws Exception {
		java.sql.PreparedStatement ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCENAME=?");
		ps.setString(1, name);
		return ps;
	}

	/**
	 * Puts the monitors into the monitor group (AM_PARENTCHILDMAPPER), leaving out those already
	 * in it; the two flags are not used here.
	 */
	public static void associateMonitor(int haid, java.util.Vector<String> resourceIds, boolean isRuleBased, boolean isFromAdmin) {
		for (String resourceId : resourceIds) {
			java.sql.PreparedStatement ps = null;
			java.sql.ResultSet rs = null;
			try {
				ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("select 1 from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
				ps.setLong(1, haid);
				ps.setLong(2, Long.parseLong(resourceId.trim()));
				rs = ps.executeQuery();
				if (!rs.next()) {
					DBUtil.insertParentChildMapper(haid, Integer.parseInt(resourceId.trim()));
				}
			} catch (Exception e) {
				com.adventnet.appmanager.logging.AMLog.debug("MGUtil :: associateMonitor " + resourceId + " to " + haid + " : " + e.getMessage());
			} finally {
				com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}

	/**
	 * Takes the monitors out of the monitor group (AM_PARENTCHILDMAPPER); the two flags are not
	 * used here.
	 */
	public static void deAssociateMonitor(int haid, java.util.Vector<String> resourceIds, boolean isRuleBased, boolean isFromAdmin) {
		for (String resourceId : resourceIds) {
			java.sql.PreparedStatement ps = null;
			try {
				ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=?");
				ps.setLong(1, haid);
				ps.setLong(2, Long.parseLong(resourceId.trim()));
				ps.executeUpdate();
			} catch (Exception e) {
				com.adventnet.appmanager.logging.AMLog.debug("MGUtil :: deAssociateMonitor " + resourceId + " from " + haid + " : " + e.getMessage());
			} finally {
				com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/** The id of the monitor group of that name (AM_ManagedObject of type HAI), or null. */
	public static String getMonitorGroupId(String groupName) {
		if (groupName == null || groupName.trim().length() == 0) {
			return null;
		}
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet rs = null;
		try {
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where TYPE='HAI' and (RESOURCENAME=? or DISPLAYNAME=?)"); // No I18N
			ps.setString(1, groupName.trim());
			ps.setString(2, groupName.trim());
			rs = ps.executeQuery();
			return rs.next() ? String.valueOf(rs.getLong(1)) : null;
		} catch (Exception e) {
			com.adventnet.appmanager.logging.AMLog.debug("MGUtil : getMonitorGroupId : " + groupName + " : " + e.getMessage());
			return null;
		} finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
