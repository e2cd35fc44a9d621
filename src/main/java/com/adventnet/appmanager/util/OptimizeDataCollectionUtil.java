/*
 * Keeps in-memory views of AM_MONITOR_DISABLECOLLECTION: the switched-off components, the polling
 * frequencies of switched-on ones, and template defaults by type. checkIfDCAllowed reads the first
 * two and, for a positive frequency, checks and stamps LAST_COLLECTION_TIME in the database. The
 * bulk updaters write the table and then reload both resource maps, so readers see a change only
 * after that reload.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data collection of database monitors switched per component in AM_MONITOR_DISABLECOLLECTION
 * (RESOURCEID, COMPONENTNAME, STATUS 'true'/'false', POLL_FREQUENCY in minutes with 0 every poll
 * and -1 never, LAST_COLLECTION_TIME).
 */
public class OptimizeDataCollectionUtil {

	/**
	 * SQL Server component to its data table(s), comma separated: the components and tables that
	 * AMServicePackFixes15.updateCleanupIntervalForMsSQLTable lists, in the same order.
	 */
	public static final Map<String, String> componentVsDataTable = new ConcurrentHashMap<String, String>();

	static {
		String[][] tables = { { "SQLCPU", "AM_MSSQL_QRYBYCPU" }, { "SQLSRQ", "AM_MSSQL_QRYBYSRQ" }, { "SQLLPR", "AM_MSSQL_QRYBYLPR" },
				{ "SQLIO", "AM_MSSQL_QRYBYIO" }, { "SQLMFE", "AM_MSSQL_QRYBYMOE" }, { "SQLCMI", "AM_MSSQL_QRYBYCMI" },
				{ "SQLCLR", "AM_MSSQL_QRYBYCLR" }, { "SQLMFB", "AM_MSSQL_QRYBYMOB" }, { "SQLMEMU", "AM_MSSQL_MEMORYUSEDBYCOMP" },
				{ "SQLWAITSTATS", "AM_MSSQL_WAITSTATS" }, { "SQLBACKUP", "AM_MSSQL_BACKUP" }, { "SQLRESTORE", "AM_MSSQL_RESTOREBACKUP" },
				{ "SQLLOGSHIPPING", "AM_MSSQL_LOGSHIPPING,AM_MSSQL_LOGSHIPPING_SECONDARYSERVER,AM_MSSQL_LOGSHIPPING_CONFIGURATION" },
				{ "SQLSESSIONLCK", "AM_MSSQL_LOCKS" }, { "SQLSESSION", "AM_MSSQL_DBCONNECTION" }, { "SHOWSQLUSERS", "AM_MSSQL_USERSLIST" },
				{ "SHOWMIRRORINGDETAILS", "AM_MSSQL_MIRRORINGMONITOR_DETAILS,AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS" },
				{ "SQLDCD", "AM_MSSQL_DBDETAILS" },
				{ "ALWAYSONAVAILABILITYGROUPS", "AM_MSSQL_AVAILABILITYGROUP,AM_MSSQL_AVAILABILITYREPLICA,AM_MSSQL_AVAILABILITYDATABASE" },
				{ "SQLDATABASE", "AM_MSSQL_DATABASEDETAILS,AM_MSSQL_DATABASEDETAILS_EXT,AM_MSSQL_DATAFILE_DETAILS,AM_MSSQL_LOGFILE_DETAILS,AM_MSSQL_DATAFILESIZEDETAILS" },
				{ "DB-VLF", "AM_MSSQL_VLFDETAILS" }, { "SQLJOBS", "AM_MSSQLJOBDETAILS" },
				{ "SQLREPLICATIONS", "AM_MSSQL_REPLPUBLICATIONS,AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_MSSQL_REPLAGENTDETAILS" } };
		for (String[] table : tables) {
			componentVsDataTable.put(table[0], table[1]);
		}
	}
	/**
	 * Keys of components with STATUS 'false'. These are refused before any frequency is looked at.
	 */
	private static final Set<String> disabledCollection = Collections.synchronizedSet(new HashSet<String>());
	private static final Map<String, Integer> enabledCollection = new ConcurrentHashMap<String, Integer>();
	/**
	 * Keyed by template TYPE plus component, e.g. MSSQL-TEMPLATE_SQLJOBS, not by resource id.
	 */
	private static final Map<String, Integer> defaultPollingLevel = new ConcurrentHashMap<String, Integer>();

	/**
	 * For example, 10001 and SQLJOBS give 10001_SQLJOBS. An int id from checkIfDCAllowed yields
	 * the same text as the long read from the database.
	 */
	private static String key(long resourceId, String component) {
		return resourceId + "_" + component;
	}

	public static void updateDisableCollectionSet() {
		Set<String> set = new HashSet<String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where STATUS='false'");
			while (rs.next()) {
				set.add(key(rs.getLong(1), rs.getString(2)));
			}
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : updateDisableCollectionSet : " + e.getMessage());
			// Returning before the merge keeps the previous set in use when the query fails.
			return;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// Merges in place rather than replacing the set. Stale keys are removed and new ones
		// added, and keys present in both are never absent in between.
		disabledCollection.retainAll(set);
		disabledCollection.addAll(set);
	}

	public static void updateEnableCollectionMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where STATUS='true'");
			while (rs.next()) {
				map.put(key(rs.getLong(1), rs.getString(2)), rs.getInt(3));
			}
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : updateEnableCollectionMap : " + e.getMessage());
			return;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		// Same in-place merge as above. putAll also overwrites the frequencies of kept keys.
		enabledCollection.keySet().retainAll(map.keySet());
		enabledCollection.putAll(map);
	}

	/** Polling levels of the monitor type templates, by component. */
	public static void updatedefaultPollingLevelMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.TYPE,COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION,AM_ManagedObject where AM_MONITOR_DISABLECOLLECTION.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE like '%-TEMPLATE'");
			while (rs.next()) {
				map.put(rs.getString(1) + "_" + rs.getString(2), rs.getInt(3));
			}
		} catch (Exception e) {
			// Unlike the two loaders above, a failure does not return. The map is still replaced
			// with whatever rows were read, possibly none.
			AMLog.debug("OptimizeDataCollectionUtil : updatedefaultPollingLevelMap : " + e.getMessage());
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		defaultPollingLevel.clear();
		defaultPollingLevel.putAll(map);
	}

	/** Whether the component of the monitor is collected now (its polling frequency has passed). */
	public static boolean checkIfDCAllowed(int resourceId, String component) {
		String k = key(resourceId, component);
		if (disabledCollection.contains(k)) {
			return false;
		}
		Integer frequency = enabledCollection.get(k);
		// An absent entry or frequency 0 means collect on every poll, with no database access.
		if (frequency == null || frequency == 0) {
			return true;
		}
		if (frequency < 0) {
			return false;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select LAST_COLLECTION_TIME from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=? and COMPONENTNAME=?");
			ps.setLong(1, resourceId);
			ps.setString(2, component);
			rs = ps.executeQuery();
			long now = System.currentTimeMillis();
			// With frequency 15 the window is 900000 ms: a last collection 600000 ms ago returns
			// false, while one 960000 ms ago falls through. A time of 0 counts as never collected.
			// 60L keeps the product in long arithmetic.
			if (rs.next() && rs.getLong(1) > 0 && now - rs.getLong(1) < frequency * 60L * 1000L) {
				return false;
			}
			// The select is closed and rs is nulled before ps is reused, so the finally block
			// closes only the update statement.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			// Stamping now makes this call the collection that starts the next interval. The check
			// and the stamp run as separate statements.
			ps = AMConnectionPool.getPreparedStatement("update AM_MONITOR_DISABLECOLLECTION set LAST_COLLECTION_TIME=? where RESOURCEID=? and COMPONENTNAME=?");
			ps.setLong(1, now);
			ps.setLong(2, resourceId);
			ps.setString(3, component);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : checkIfDCAllowed " + k + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Database failures also end here, so an error lets collection go ahead.
		return true;
	}

	private static void updateForType(String typeCondition, String component, boolean enable, int frequency) {
		PreparedStatement ps = null;
		try {
			// typeCondition is pasted into the SQL text, while the other values are bound. STATUS
			// is written as 'true' or 'false', which the loaders filter on.
			ps = AMConnectionPool.getPreparedStatement("update AM_MONITOR_DISABLECOLLECTION set STATUS=?,POLL_FREQUENCY=? where COMPONENTNAME=? and RESOURCEID in (select RESOURCEID from AM_ManagedObject where " + typeCondition + ")");
			ps.setString(1, String.valueOf(enable));
			ps.setInt(2, frequency);
			ps.setString(3, component);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : update of " + component + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Both resource maps are reloaded even when the update failed. The template map is not
		// reloaded here.
		updateDisableCollectionSet();
		updateEnableCollectionMap();
	}

	/** Sets the component for all SQL Server monitors and their template. */
	public static void updateDBComponentNameForAll(String component, boolean enable, int frequency) {
		updateForType("TYPE in ('MSSQL-DB-server','MSSQL-TEMPLATE')", component, enable, frequency);
	}

	/** Sets the component for all MySQL monitors and their template. */
	public static void updateDataCollectionForAllMySql(String component, boolean enable, int frequency) {
		updateForType("TYPE in ('MYSQL-DB-server','MYSQL-TEMPLATE')", component, enable, frequency);
	}

	/** Gives a new MySQL monitor the component settings of the MySQL template. */
	public static void updateMySQLPollingFreq(Long resourceId) {
		PreparedStatement ps = null;
		try {
			// Copies each template component the monitor lacks, with LAST_COLLECTION_TIME 0 so the
			// first check collects at once. Existing rows of the monitor stay unchanged. A null
			// resourceId fails at setLong and is only logged.
			ps = AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) select ?,COMPONENTNAME,STATUS,POLL_FREQUENCY,0 from AM_MONITOR_DISABLECOLLECTION where RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-TEMPLATE') and COMPONENTNAME not in (select COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where RESOURCEID=?)");
			ps.setLong(1, resourceId);
			ps.setLong(2, resourceId);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("OptimizeDataCollectionUtil : updateMySQLPollingFreq " + resourceId + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		updateDisableCollectionSet();
		updateEnableCollectionMap();
	}
}
