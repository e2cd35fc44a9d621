package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Users who see only the monitors assigned to them (operators with the restricted view). Owners
 * whose rows of AM_USERRESOURCESTABLE must be refreshed are queued in
 * usersToBeUpdatedInResourcesTable, which AMUserResourcesUpdater works off.
 */
public class RestrictedUsersViewUtil {

	public static final Set<String> usersToBeUpdatedInResourcesTable = Collections.synchronizedSet(new LinkedHashSet<String>());

	/** True for a user in the OPERATOR group when the restricted view is on (am.restricted.users.view). */
	public static boolean isRestrictedRole(String owner) {
		if (owner == null || !DBUtil.getGlobalConfigValueasBoolean("am.restricted.users.view")) {
			return false;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select GROUPNAME from AM_UserGroupTable where USERNAME=?");
			ps.setString(1, owner);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("OPERATOR".equalsIgnoreCase(rs.getString(1))) {
					return true;
				}
			}
		} catch (Exception e) {
			AMLog.debug("RestrictedUsersViewUtil : isRestrictedRole " + owner + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return false;
	}

	/** Adds to owners the owners of the monitor groups the application (group name) belongs to. */
	public static void getParentMGsOwners(Vector<String> owners, String applicationName) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select distinct AM_HOLISTICAPPLICATION.OWNER from AM_HOLISTICAPPLICATION,AM_ManagedObject where AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.RESOURCENAME=?");
			ps.setString(1, applicationName);
			rs = ps.executeQuery();
			while (rs.next()) {
				String owner = rs.getString(1);
				if (owner != null && !owners.contains(owner)) {
					owners.add(owner);
				}
			}
		} catch (Exception e) {
			AMLog.debug("RestrictedUsersViewUtil : getParentMGsOwners " + applicationName + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** Gives the user the new resource in AM_USERRESOURCESTABLE and queues the user for the resources refresh. */
	public static void insertIntoAMUserResourcesTableandsynchtoAAM(String owner, Long resourceId) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_USERRESOURCESTABLE (USERID,RESOURCEID) select USERID,? from AM_UserPasswordTable where USERNAME=?");
			ps.setLong(1, resourceId);
			ps.setString(2, owner);
			ps.executeUpdate();
			usersToBeUpdatedInResourcesTable.add(owner);
		} catch (Exception e) {
			AMLog.debug("RestrictedUsersViewUtil : insertIntoAMUserResourcesTableandsynchtoAAM " + owner + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
