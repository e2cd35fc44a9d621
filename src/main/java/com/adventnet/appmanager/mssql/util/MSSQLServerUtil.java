package com.adventnet.appmanager.mssql.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Child monitors of SQL Server monitors.
 */
public class MSSQLServerUtil {

	/**
	 * The id of the child monitor (name and type) of the SQL Server monitor parentId, created
	 * with its attributes and parent mapping when it does not exist; -1 on failure.
	 */
	public static int CheckandinsertAMMO(String resourceName, String type, String displayName, Integer parentId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		int id = -1;
		try {
			String name = resourceName;
			if ("MSSQL-Jobs".equalsIgnoreCase(type) && !"mssql".equals(DBQueryUtil.getDBType())) {
				name = findReplace(name, "\\", "\\\\");
			}
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?");
			ps.setString(1, name);
			ps.setString(2, type);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt("RESOURCEID");
			}
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(name);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayName);
			ammo.setDESCRIPTION(type + " for MS SQL Server is added");
			AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
			id = ammo.getRESOURCEID();
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			if (parentId != null) {
				DBUtil.insertParentChildMapper(parentId, id);
				adder.addDependentAttributes(parentId, id);
			}
		} catch (Exception e) {
			AMLog.debug("MSSQLServerUtil : CheckandinsertAMMO " + resourceName + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return id;
	}

	/**
	 * Runs the actions configured for an event attribute of the SQL Server monitor (as a critical
	 * status of that attribute) with the message.
	 */
	public static void executeAction(int resourceId, int attributeId, String message) {
		try {
			com.adventnet.appmanager.fault.AMActionExecuter.executeAction(resourceId, attributeId, 1, message);
		} catch (Exception e) {
			AMLog.debug("MSSQLServerUtil : executeAction " + resourceId + " " + attributeId + " : " + e.getMessage());
		}
	}

	/** Replaces every occurrence of find in text (no regular expression). */
	public static String findReplace(String text, String find, String replace) {
		if (text == null || find == null || find.isEmpty()) {
			return text;
		}
		return text.replace(find, replace == null ? "" : replace);
	}

	/**
	 * Applies the threshold of a numeric attribute of an AlwaysOn child monitor (the group,
	 * replica or database called name, of the type) and adds the attribute's id (as text) to
	 * attrs, the attributes the poll has applied.
	 */
	public static void aplthreshold(int resourceId, int attributeId, double value, long collectionTime, String name, String type, ArrayList attrs, AMThresholdApplier apply) {
		try {
			apply.applyThreshold(resourceId, attributeId, value, collectionTime);
			attrs.add(String.valueOf(attributeId));
		} catch (Exception e) {
			AMLog.debug("MSSQLServerUtil : aplthreshold " + type + " " + name + " (" + resourceId + ") attribute " + attributeId + " : " + e.getMessage());
		}
	}

	/**
	 * Matches a text attribute (role, state, health ...) of an AlwaysOn child monitor against its
	 * configured pattern, with the message of the alert, and adds the attribute's id to attrs.
	 */
	public static void aplStringThreshold(int resourceId, int attributeId, String value, long collectionTime, String message, ArrayList attrs, AMThresholdApplier apply) {
		try {
			apply.applyPatternMatcher(resourceId, attributeId, value, collectionTime, message);
			attrs.add(String.valueOf(attributeId));
		} catch (Exception e) {
			AMLog.debug("MSSQLServerUtil : aplStringThreshold " + resourceId + " attribute " + attributeId + " : " + e.getMessage());
		}
	}

	/**
	 * Deletes the alerts of the given attributes of the child monitors of the type (as
	 * AM_PARENTCHILDMAPPER maps them) under each of the monitors.
	 */
	public static void deleteAlertsForResource(Vector<String> parentIds, String type, List<String> attributeIds) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select m.RESOURCEID from AM_PARENTCHILDMAPPER p, AM_ManagedObject m where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?");
			for (String parentId : parentIds) {
				ps.setLong(1, Long.parseLong(parentId));
				ps.setString(2, type);
				rs = ps.executeQuery();
				while (rs.next()) {
					for (String attributeId : attributeIds) {
						FaultUtil.deleteAlertsForEntity(rs.getLong(1) + "_" + attributeId);
					}
				}
				rs.close();
			}
		} catch (Exception e) {
			AMLog.debug("MSSQLServerUtil : deleteAlertsForResource " + parentIds + " " + type + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
