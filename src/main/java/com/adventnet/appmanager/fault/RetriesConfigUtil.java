package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;

/**
 * Retries of an attribute's threshold (AM_RETRIES_CONFIG: CRITICAL_RETRIES, CLEAR_RETRIES), kept
 * for a monitor or, for a threshold template, for the monitor group of the template.
 */
public class RetriesConfigUtil {

	private RetriesConfigUtil() {
	}

	/**
	 * Deletes the retries of the attribute for the monitor or group. For a monitor
	 * (isTemplate false) its count of consecutive polls (AM_CONSECUTIVE_POLLSDATA) is reset too.
	 */
	public static void deleteRetriesDetails(long resourceId, int attributeId, boolean isTemplate) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RETRIES_CONFIG WHERE RESOURCEID=? AND ATTRIBUTEID=?");
			ps.setLong(1, resourceId);
			ps.setInt(2, attributeId);
			ps.executeUpdate();
			if (!isTemplate) {
				AMConnectionPool.closePreparedStatement(ps);
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID=? AND ATTRIBUTEID=?");
				ps.setLong(1, resourceId);
				ps.setInt(2, attributeId);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			AMLog.debug("RetriesConfigUtil :: deleteRetriesDetails :: Exception occurred for RESOURCEID " + resourceId + " ATTRIBUTEID " + attributeId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
