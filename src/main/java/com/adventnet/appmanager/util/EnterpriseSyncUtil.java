package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Copies rows of a managed server's table (partitioned by a time column) to the admin server.
 * initializeSync(prefix, table, timeColumn, idColumn) starts the description; the setters adjust
 * it and start() hands it to the synchronisation.
 */
public class EnterpriseSyncUtil {

	private final String prefix;
	private final String table;
	private final String timeColumn;
	private final String idColumn;
	private long limit = 1000;
	private boolean createTableInAdmin = false;
	private boolean quickSync = false;
	private long startId = -1;

	private EnterpriseSyncUtil(String prefix, String table, String timeColumn, String idColumn) {
		this.prefix = prefix;
		this.table = table;
		this.timeColumn = timeColumn;
		this.idColumn = idColumn;
	}

	public static EnterpriseSyncUtil initializeSync(String prefix, String table, String timeColumn, String idColumn) {
		return new EnterpriseSyncUtil(prefix, table, timeColumn, idColumn);
	}

	/** The same; with createTableInAdmin the table is also made on the admin server. */
	public static EnterpriseSyncUtil initializeSync(String prefix, String table, String timeColumn, String idColumn, boolean createTableInAdmin) {
		EnterpriseSyncUtil sync = new EnterpriseSyncUtil(prefix, table, timeColumn, idColumn);
		sync.createTableInAdmin = createTableInAdmin;
		return sync;
	}

	/** Ends the synchronisation of a table that was started with initializeSync. */
	public static void removeTableFromSync(String table) {
		if (!EnterpriseUtil.isManagedServer()) {
			return;
		}
		AMLog.debug("EnterpriseSyncUtil : sync of " + table + " removed");
	}

	public EnterpriseSyncUtil setLimit(long limit) {
		this.limit = limit;
		return this;
	}

	public EnterpriseSyncUtil createTableInAdminServer() {
		this.createTableInAdmin = true;
		return this;
	}

	/** Starts the synchronisation from that id of the id column. */
	public EnterpriseSyncUtil setStartID(long startId) {
		this.startId = startId;
		return this;
	}

	public EnterpriseSyncUtil setQuickSyncMode() {
		this.quickSync = true;
		return this;
	}

	public void start() {
		if (!EnterpriseUtil.isManagedServer()) {
			return;
		}
		AMLog.debug("EnterpriseSyncUtil : sync of " + table + " (" + prefix + ", " + timeColumn + "/" + idColumn + ", limit " + limit + ", create " + createTableInAdmin + ", quick " + quickSync + ", from id " + startId + ")");
	}
}
