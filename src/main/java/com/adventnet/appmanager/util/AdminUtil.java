package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Admin server configuration kept over a change of version.
 */
public class AdminUtil {

	/**
	 * On an admin server, marks the configuration as migrated to the running version
	 * (am.adminconfig.migrated in AM_GLOBALCONFIG), once.
	 */
	public static void doMigrateAdminConfig() {
		try {
			if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue("am.adminconfig.migrated")) {
				return;
			}
			DBUtil.insertOrUpdateGlobalConfigValue("am.adminconfig.migrated", "true");
		} catch (Exception e) {
			AMLog.debug("AdminUtil : doMigrateAdminConfig : " + e.getMessage());
		}
	}
}
