package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Monitors and groups with their parent links, read from AM_ManagedObject and
 * AM_PARENTCHILDMAPPER when asked.
 */
public class MOGraphCache {

	private static final MOGraphCache instance = new MOGraphCache();

	public static MOGraphCache getInstance() {
		return instance;
	}

	/** Name and type of the resource; null when there is no such resource. */
	public String[] getMonitor(long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select RESOURCENAME,TYPE,DISPLAYNAME from AM_ManagedObject where RESOURCEID=?");
			ps.setLong(1, resourceId);
			rs = ps.executeQuery();
			if (rs.next()) {
				return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
			}
		} catch (Exception e) {
			AMLog.debug("MOGraphCache : getMonitor " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/** The resource when it is a monitor group (TYPE HAI); null otherwise. */
	public String[] getGroup(Long resourceId) {
		if (resourceId == null) {
			return null;
		}
		String[] monitor = getMonitor(resourceId);
		return monitor != null && "HAI".equals(monitor[1]) ? monitor : null;
	}

	public Set<Long> getDirectParentGroupIds(long resourceId) {
		Set<Long> parents = new HashSet<Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=?");
			ps.setLong(1, resourceId);
			rs = ps.executeQuery();
			while (rs.next()) {
				parents.add(rs.getLong(1));
			}
		} catch (Exception e) {
			AMLog.debug("MOGraphCache : getDirectParentGroupIds " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return parents;
	}
}
