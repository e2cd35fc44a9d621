/*
 * Fills a shared, concurrent map from each MSSQL-DBConnection child monitor id to its parent id,
 * using one query that joins the parent-child mapping with the monitors table.
 */
package com.adventnet.appmanager.mssql.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parents of the SQL Server "DB connection" child monitors, loaded once at start when
 * am.sql.loaddbconnectionmo.resource is set.
 */
public class MSSQLMigrationUtil {

	/**
	 * Public and mutable; the load only adds entries, never clears them, so a repeated load
	 * overwrites matching children and keeps the others.
	 */
	public static final Map<Long, Long> dbConnectionMOParents = new ConcurrentHashMap<Long, Long>();

	public static void loadDBConnectionMOsParentResIDs() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID,AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE='MSSQL-DBConnection'");
			while (rs.next()) {
				dbConnectionMOParents.put(rs.getLong(1), rs.getLong(2));
			}
		} catch (Exception e) {
			// A failure is only logged; rows read before it remain in the map.
			AMLog.debug("MSSQLMigrationUtil : loadDBConnectionMOsParentResIDs : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
}
