/*
 * Answers settings lookups in two ways. getMonitorDCSettings queries the table directly for one
 * value. refreshMonitorDCSettingsCache scans every row into MonitorDCSettingsCacheHandler.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Data collection settings per monitor (or monitor type template) kept in
 * AM_MONITOR_DC_SETTINGS (RESOURCEID, RESOURCETYPE, SETTINGSKEY, SETTINGSVALUE), cached by
 * MonitorDCSettingsCacheHandler.
 */
public class MonitorDCSettingsUtil {

	/**
	 * No matching row gives null, and a database failure is thrown to the caller rather than
	 * logged.
	 */
	public static String getMonitorDCSettings(Long resourceId, String resourceType, String settingsKey) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select SETTINGSVALUE from AM_MONITOR_DC_SETTINGS where RESOURCEID=? and RESOURCETYPE=? and SETTINGSKEY=?");
			// A null resourceId is bound as -1 instead of failing on unboxing, so it matches only
			// rows stored under -1.
			ps.setLong(1, resourceId == null ? -1 : resourceId);
			ps.setString(2, resourceType);
			ps.setString(3, settingsKey);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public static void refreshMonitorDCSettingsCache() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCETYPE,SETTINGSKEY,SETTINGSVALUE from AM_MONITOR_DC_SETTINGS");
			while (rs.next()) {
				// Rows are only inserted or overwritten here. Nothing in this method clears the
				// cache first.
				MonitorDCSettingsCacheHandler.insertOrUpdateMonitorDCSettingsCache(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
			}
		} catch (Exception e) {
			// A failure partway through the scan leaves the rows read so far in the cache.
			AMLog.debug("MonitorDCSettingsUtil : refreshMonitorDCSettingsCache : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
}
