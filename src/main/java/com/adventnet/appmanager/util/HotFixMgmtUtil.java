package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Hotfixes applied to the server (AM_HOTFIXDETAILS).
 */
public class HotFixMgmtUtil {

	/** Runs the statement that records hotfix details sent by the admin server. */
	public static void updateHotfixDetails(String query) {
		if (query == null || !query.trim().toUpperCase().matches("(INSERT INTO|UPDATE|DELETE FROM) AM_HOTFIXDETAILS\\b.*")) {
			AMLog.debug("HotFixMgmtUtil : statement not applied : " + query);
			return;
		}
		try {
			AMConnectionPool.executeUpdateStmt(query);
		} catch (Exception e) {
			AMLog.debug("HotFixMgmtUtil : updateHotfixDetails : " + e.getMessage());
		}
	}
}
