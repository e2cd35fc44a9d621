package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Requests that an admin server sends on to its managed servers: REST path, target ("all" or a
 * server id), HTTP method, type and priority. They are queued and sent by the synchronisation.
 */
public class MASSyncUtil {

	public static class SyncTask {
		public final HashMap<String, String> params;
		public final String path;
		public final String target;
		public final String method;
		public final int type;
		public final int priority;

		SyncTask(HashMap<String, String> params, String path, String target, String method, int type, int priority) {
			this.params = params;
			this.path = path;
			this.target = target;
			this.method = method;
			this.type = type;
			this.priority = priority;
		}
	}

	private static final ConcurrentLinkedQueue<SyncTask> tasks = new ConcurrentLinkedQueue<SyncTask>();

	public static void addTasktoSync(HashMap<String, String> params, String path, String target, String method, int type, int priority) {
		if (!EnterpriseUtil.isAdminServer()) {
			return;
		}
		tasks.add(new SyncTask(params, path, target, method, type, priority));
		AMLog.debug("MASSyncUtil : queued " + method + " " + path + " for " + target);
	}

	/** Queues a v3 REST request for the managed servers. */
	public static void addv3TasktoSync(APISyncTaskMeta meta) {
		addTasktoSync(meta.getParams() != null ? meta.getParams() : new HashMap<String, String>(), meta.getPath(), meta.getTarget(), meta.getMethod(), meta.getType(), meta.getPriority());
	}

	public static SyncTask pollTask() {
		return tasks.poll();
	}
}
