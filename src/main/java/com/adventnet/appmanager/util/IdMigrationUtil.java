package com.adventnet.appmanager.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Start check of the resource id range. A managed server owns the ids from its start id
 * (am.server.startresidrange) up to the next 10000000. The ids are moved to another range only by
 * the offline id migration tool (com.calvodex.appmanager.migration.idmigration.IdMigration), run
 * while the server is stopped; this check reports a database whose ids do not lie in the
 * configured range so that the tool can be run.
 */
public class IdMigrationUtil {

	private static final long RANGE = 10000000L;

	public boolean checkAndMigrateID(Connection con, String dbType) {
		if (con == null) {
			return false;
		}
		String startId = EnterpriseUtil.getDistributedStartResourceId();
		if (startId == null || "".equals(startId) || "N.A".equals(startId)) {
			return true;
		}
		long configuredRange;
		try {
			configuredRange = Long.parseLong(startId.trim()) / RANGE;
		} catch (NumberFormatException e) {
			StartUtil.printStr("IdMigrationUtil : start id " + startId + " is not a number");
			return false;
		}
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery("select min(RESOURCEID),max(RESOURCEID) from AM_ManagedObject where RESOURCEID>" + RANGE);
			if (rs.next()) {
				long min = rs.getLong(1) / RANGE;
				long max = rs.getLong(2) / RANGE;
				if (min != 0 && (min != configuredRange || max != configuredRange)) {
					StartUtil.printStr("IdMigrationUtil : resource ids " + min + "-" + max + " (x" + RANGE + ") do not match the configured range " + configuredRange + " (" + dbType + "); run the id migration tool with the server stopped");
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			StartUtil.printStr("IdMigrationUtil : unable to check the id range : " + e.getMessage());
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
