package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report data helpers.
 */
public class ReportDataUtilities {

	/** The parent attribute (AM_ATTRIBUTESDEPENDENCY) of an attribute; the attribute itself if none. */
	public static String getParentAttributeID(String attributeId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select PARENTID from AM_ATTRIBUTESDEPENDENCY where CHILDID=?");
			ps.setLong(1, Long.parseLong(attributeId.trim()));
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			AMLog.debug("ReportDataUtilities : getParentAttributeID " + attributeId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attributeId;
	}

	/** Report tables that keep their data longer than the cleanup default: none in this build. */
	public static Map returnDataForCleanUp() {
		return new HashMap();
	}

	/** The ids joined by commas, e.g. for an SQL IN list; "" for none. */
	public static String getCommaSeparatedIds(List<String> ids) {
		return ids == null ? "" : String.join(",", ids);
	}
}
