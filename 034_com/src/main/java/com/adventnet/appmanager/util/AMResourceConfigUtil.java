/*
 * Caches per-resource settings from AM_RESOURCECONFIG_EXT in public static Hashtables keyed by
 * resource ID. loadAMResourceConfigExtDetails fills the SSL-encryption map in one pass over the
 * table. getDriverType fills the driver map lazily, one resource at a time, and queries only on a
 * cache miss. Hashtable takes no null values, so only non-null columns are stored.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

public final class AMResourceConfigUtil {

	/**
	 * Filled by loadAMResourceConfigExtDetails. Resources whose SSLENCRYPTION is NULL get no
	 * entry.
	 */
	public static Hashtable<Long, String> sslEncryptionVsResID = new Hashtable<Long, String>();

	// AUTHTYPE and DRIVERFORDBCONNECTION of AM_RESOURCECONFIG_EXT, by resource id
	public static Hashtable<Long, String> authTypeVsResID = new Hashtable<Long, String>();
	/**
	 * Filled only by getDriverType after a successful lookup.
	 */
	public static Hashtable<Long, String> driverForDBConnectionVsResID = new Hashtable<Long, String>();

	/**
	 * The driver the monitor connects to its database with (DRIVERFORDBCONNECTION), read from
	 * AM_RESOURCECONFIG_EXT when not cached; null when none is set.
	 */
	public static String getDriverType(long resourceId) {
		// Only non-null results are cached, so a resource with no row or a NULL driver is queried
		// again on every call.
		String driverType = driverForDBConnectionVsResID.get(resourceId);
		if (driverType == null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("SELECT DRIVERFORDBCONNECTION from AM_RESOURCECONFIG_EXT where RESOURCEID=?");
				ps.setLong(1, resourceId);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next() && rs.getString(1) != null) {
					driverType = rs.getString(1);
					driverForDBConnectionVsResID.put(resourceId, driverType);
				}
			} catch (Exception ex) {
				// On a failed query the error is logged at debug level and null is returned.
				AMLog.debug("[AMResourceConfigUtil : getDriverType] - " + resourceId + " : " + ex.getMessage());
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return driverType;
	}

	public static void loadAMResourceConfigExtDetails() {
		ResultSet rs = null;
		try {
			// Entries are added or overwritten but never removed, so a reload keeps IDs whose rows
			// are gone.
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,SSLENCRYPTION from AM_RESOURCECONFIG_EXT");
			while (rs.next()) {
				if(rs.getString("SSLENCRYPTION") != null) {
				sslEncryptionVsResID.put(rs.getLong("RESOURCEID"), rs.getString("SSLENCRYPTION"));
				}
			}
			AMLog.info("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] sslEncryptionVsResID cache loaded for monitors : " + sslEncryptionVsResID);
		} catch (Exception ex) {
			AMLog.debug("[AMResourceConfigUtil : loadAMResourceConfigExtDetails] - Problem in loading sslEncryptionVsResID cache due to " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

}
