package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Scheduled tasks of the admin server that also run on the managed servers.
 */
public class ManageScheduledTask {

	/** Marks the tasks for sending to the managed server (sent with the next synchronisation). */
	public static void synchAllTasktoManagedServer(String serverId, String caId) {
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("am.scheduledtask.sync.pending." + serverId, caId);
		} catch (Exception e) {
			AMLog.debug("ManageScheduledTask : synchAllTasktoManagedServer " + serverId + " : " + e.getMessage());
		}
	}
}
