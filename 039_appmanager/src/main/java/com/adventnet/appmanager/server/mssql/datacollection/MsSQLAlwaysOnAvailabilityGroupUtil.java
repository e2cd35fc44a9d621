/*
 * Collects SQL Server AlwaysOn availability group, replica and database details for one monitored
 * instance, stores them in the AM_MSSQL_AVAILABILITY tables and feeds the values to thresholds; it
 * also prunes stale managed objects and alerts. An instance holds the monitored-server connection,
 * the resource config, the poll time, the attribute list and the threshold applier, and all its
 * methods share them. Each insert method reads system views through con, registers child objects
 * whose names join the parent names with '#', batches rows on a pooled connection and applies
 * thresholds for each row. Replicas find their group, and databases find their replica, by that
 * composed name, so groups must be inserted before replicas and replicas before databases. The two
 * cleanup methods compare stored rows for a collection time, or names read live from system views,
 * against what is stored, and remove alerts or objects that no longer match.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class MsSQLAlwaysOnAvailabilityGroupUtil {

	/**
	 * Connection to the monitored SQL Server. Every sys.* query runs through it, while reads and
	 * writes of the AM_ tables go through AMConnectionPool instead.
	 */
	Connection con = null;
	/**
	 * Supplies the resource name that prefixes every managed object name, the resource id used as
	 * the parent of each availability group, and the poll interval used by the failover check.
	 */
	ResourceConfig obj = null;
	/**
	 * Stamped on every inserted row and passed to every threshold call, so all rows from one poll
	 * share this value.
	 */
	long collectionTime = 0L;
	/**
	 * This initial list and the applier below are replaced by whatever the constructor receives.
	 */
	ArrayList attrs = new ArrayList();
	AMThresholdApplier apply = new AMThresholdApplier();
	private static final String AVAILABILITYGROUP_TYPE = "MSSQL-AvailabilityGroup";
	private static final String AVAILABILITYREPLICA_TYPE = "MSSQL-AvailabilityReplica";
	private static final String AVAILABILITYDATABASE_TYPE = "MSSQL-AvailabilityDataBase";
	/**
	 * Lookup tables from the integer codes returned by the AlwaysOn catalog and DMV columns to
	 * display labels. They are filled once in the static block. A code that is not listed returns
	 * null from get, and that null is then stored or compared as is.
	 */
	public static Map<Integer, String> replicaRole = new HashMap<Integer, String>();
	public static Map<Integer, String> replicaState;
	public static Map<Integer, String> syncHealth;
	public static Map<Integer, String> replicaConnectionStatus;
	public static Map<Integer, String> replicaAvailabilityMode;
	public static Map<Integer, String> replicaFailoverMode;
	public static Map<Integer, String> availabilityDBSyncState;

	static {
		// Codes are listed sparsely where the map needs it: availability mode maps 0, 1 and 4, so
		// a mode code of 2 or 3 yields null.
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.put(0, "Resolving");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.put(1, "Primary");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.put(2, "Secondary");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(0, "Pending Failover");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(1, "Pending");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(2, "Online");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(3, "Offline");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(4, "Failed");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.put(5, "Failed No Quorum");
		MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.put(0, "Not Healthy");
		MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.put(1, "Partially Healthy");
		MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.put(2, "Healthy");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.put(0, "Disconnected");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.put(1, "Connected");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaAvailabilityMode = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaAvailabilityMode.put(0, "Asynchronous Commit");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaAvailabilityMode.put(1, "Synchronous Commit");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaAvailabilityMode.put(4, "Configuration only");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaFailoverMode = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaFailoverMode.put(0, "Automatic failover");
		MsSQLAlwaysOnAvailabilityGroupUtil.replicaFailoverMode.put(1, "Manual failover");
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState = new HashMap<Integer, String>();
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.put(0, "Not Synchronizing");
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.put(1, "Synchronizing");
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.put(2, "Synchronized");
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.put(3, "Reverting");
		MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.put(4, "Initializing");
	}

	/**
	 * Package-private. It keeps the caller's connection, config, time, applier and attribute list
	 * as is, and the threshold calls in every method append to or read that same list and applier.
	 */
	MsSQLAlwaysOnAvailabilityGroupUtil(final Connection con, final ResourceConfig obj,
			final long collectionTime, final AMThresholdApplier apply, final ArrayList attrs) {
		this.con = con;
		this.obj = obj;
		this.collectionTime = collectionTime;
		this.apply = apply;
		this.attrs = attrs;
	}

	/**
	 * Reads each availability group with its current primary replica, registers a managed object
	 * for it under the monitor, and batches one AM_MSSQL_AVAILABILITYGROUP row per group.
	 * deleteAlwaysOnMOs later treats a group without a row at this collection time as removed.
	 */
	public void insertAlwaysOnAvailabilityGroupDetails() throws Exception {
		ResultSet rs = null;
		PreparedStatement am_insertStmt = null;
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();
			String primaryReplica = null;
			// The insert goes to the product's own database through a pooled connection, not to
			// the monitored server; rows accumulate as a batch and are written once after the
			// loop.
			am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYGROUP(RESOURCEID,AVAILABILTYGROUP,PRIMARYINSTANCE,COLLECTIONTIME) values (?,?,?,?)");
			String query = "SELECT ag.name, ags.primary_replica FROM  sys.availability_groups ag inner join sys.dm_hadr_availability_group_states  ags on AGS.group_id=AG.group_id order by name";
			rs= stmt.executeQuery(query);
			while (rs.next()) {
				final String availabilityGroupDisplayName = rs.getString("name");
				// The object name is the monitor name, '#', then the group name. For example,
				// monitor SQL1 and group AG1 give "SQL1#AG1". The replica method rebuilds this
				// exact string to find the group again.
				final String availabilityGroupMOName = this.obj.getResourceName() + "#" + availabilityGroupDisplayName;
				final int availabilityGroupID = MSSQLServerUtil.CheckandinsertAMMO(availabilityGroupMOName, "MSSQL-AvailabilityGroup", availabilityGroupDisplayName, this.obj.getresourceID());
				// A group whose state row has no primary replica is stored with "-" rather than
				// null.
				primaryReplica = rs.getString("primary_replica") == null ? "-" : rs.getString("primary_replica");
				am_insertStmt.setLong(1, availabilityGroupID);
				am_insertStmt.setString(2, availabilityGroupDisplayName);
				am_insertStmt.setString(3, primaryReplica);
				am_insertStmt.setLong(4, this.collectionTime);
				am_insertStmt.addBatch();
			}
			// A single executeBatch sends all rows. With no groups returned the batch is empty and
			// only the log line follows.
			am_insertStmt.executeBatch();
			am_insertStmt.clearBatch();
			AMLog.info((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Groups details inserted in MSSQL resource  " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			// Each resource is closed in its own try, so a failure closing the result set does not
			// stop the statement or the prepared insert from being closed.
			AMConnectionPool.closePreparedStatement(am_insertStmt);
		}
	}
	
	/**
	 * Works in two passes over the monitored server. It first gathers the replica send and receive
	 * counters into a map keyed by counter instance name, then walks every replica of every group.
	 * For each replica it registers the replica object, applies state and counter thresholds, and
	 * batches an AM_MSSQL_AVAILABILITYREPLICA row. Both passes reuse the same Statement, so the
	 * first result set is closed before the second query runs.
	 */
	public void insertAvailabilityReplicaDetails() throws Exception {
		ResultSet rs = null;
		PreparedStatement ag_insertStmt = null;
		Statement stmt = null;
		try {
			stmt = this.con.createStatement();
				Map<String, Properties> alwaysonPerfCounter = new HashMap<String, Properties>();
				// Joins the performance counters to each group whose name appears in the instance
				// name followed by ':', and keeps only the two byte counters. cntr_value is
				// divided by 1024 twice, so 2097152 becomes 2.00.
				String queryAvgCounterDetails = "SELECT object_name,instance_name, counter_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value,agn.name FROM sys.dm_os_performance_counters perf INNER JOIN sys.availability_groups agn ON perf.instance_name LIKE '%' + agn.name  + ':%' where perf.object_name like '% replica%'and perf.counter_name in ('Bytes Sent to Replica/sec','Bytes Received from Replica/sec') order by name";
				rs = stmt.executeQuery(queryAvgCounterDetails);
				while (rs.next()) {
					// Counter instance names take the form group:replica, for example "AG1:NODE2".
					// Trimming removes padding so the key can equal the dispName built later.
					final String name =  rs.getString("instance_name").trim();
					// The value is turned into its text form here and parsed back to a double when
					// it is stored or checked against a threshold.
					final String counterValue = String.valueOf(MSSQLUtil.formatDouble(rs.getDouble("cntr_value")));
					String perfCounterName = null;
					if ("Bytes Sent to Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())) {
						perfCounterName = "Sent to Replica";
					}
					else if ("Bytes Received from Replica/sec".equalsIgnoreCase(rs.getString("counter_name").trim())) {
						perfCounterName = "Received from Replica";
					}
					Properties perfCounters;
					// A replica has two counter rows. The first row creates the Properties and the
					// second adds to it, so the map ends with one entry per instance that holds
					// both "Sent to Replica" and "Received from Replica".
					if (alwaysonPerfCounter.containsKey(name)) {
						perfCounters = alwaysonPerfCounter.get(name);
					} else {
						perfCounters = new Properties();
					}
					perfCounters.put(perfCounterName, counterValue);

					alwaysonPerfCounter.put(name, perfCounters);
				}
				rs.close();
			// Eleven parameters. Columns 9 and 10 receive the counter values, or SQL NULL when
			// none were found for the replica.
			ag_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYREPLICA(RESOURCEID,REPLICANAME,ROLE,AVAILABILTYMODE,FAILOVERMODE,SYNCHRONIZATIONHEALTH_STATUS,CONNECTED_STATUS,MEMBER_STATUS,RECEV_FROM_REPLICA,SENDS_TO_REPLICA,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?)");
			// The bracketed aliases (failovermode, Availabilitymode, Sync_Health,
			// connection_status, MemberState, role) are the column labels read below. The inner
			// join on replica states means only replicas that have a state row are returned.
			String query = "select g.name as agName,ar.replica_server_name,ar.failover_mode[failovermode], ar.availability_mode[Availabilitymode],la.synchronization_health[Sync_Health],la.connected_state[connection_status],la.operational_state[MemberState],la.role[role] from sys.availability_groups g inner join sys.availability_replicas     ar " +
					"on g.group_id= ar.group_id inner join sys.dm_hadr_availability_replica_states la on g.group_id=la.group_id and ar.replica_id=la.replica_id order by replica_server_name  ";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				final String agResourceName = this.obj.getResourceName() + "#" + rs.getString("agName");
				// The group name is rebuilt as monitor#group, so that group must already have been
				// registered by insertAlwaysOnAvailabilityGroupDetails. Integer.parseInt throws if
				// the lookup does not return a number, and that ends the whole method.
				final int availabilityGroupID = Integer.parseInt(DBUtil.getResourceIdForResourceName(agResourceName));
				final String replicaDisplayName = rs.getString("replica_server_name");
				// The replica object name extends the group name, for example "SQL1#AG1#NODE2".
				// The database method rebuilds this name to find its parent replica.
				final String replicaMOName = agResourceName + "#" + replicaDisplayName;
				final int replicaID = MSSQLServerUtil.CheckandinsertAMMO(replicaMOName, "MSSQL-AvailabilityReplica", replicaDisplayName, availabilityGroupID);
				// Built as group:replica so it has the same form as the counter instance keys
				// gathered above, for example "AG1:NODE2".
				final String dispName = rs.getString("agName") +":"+replicaDisplayName;
				// A null operational state is labelled "Not Local". Any other code goes through
				// replicaState, and a code missing from that map gives null.
				String availabiltyreplicaState = (rs.getString("MemberState") != null) ? MsSQLAlwaysOnAvailabilityGroupUtil.replicaState.get(rs.getInt("MemberState")) : "Not Local";
				// Attribute 71060 gets 0 only when the connection code maps to "Disconnected". An
				// unmapped code makes get return null, so the comparison is false and 1 is
				// applied.
				if ("DISCONNECTED".equalsIgnoreCase(MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.get(rs.getInt("connection_status")))) {
					this.apply.applyThreshold(replicaID, 71060, 0L, this.collectionTime);
				} else {
					this.apply.applyThreshold(replicaID, 71060, 1L, this.collectionTime);
				}
				// The group-level attribute 71058 is applied once per replica row, so a group with
				// three replicas receives three calls in query order. Any replica that is Offline
				// or Failed No Quorum produces a 0 in that sequence.
				if ("offline".equalsIgnoreCase(availabiltyreplicaState) || "Failed No Quorum".equalsIgnoreCase(availabiltyreplicaState)) {
					this.apply.applyThreshold(availabilityGroupID, 71058, 0L, this.collectionTime);
				} else {
					this.apply.applyThreshold(availabilityGroupID, 71058, 1L, this.collectionTime);
				}
				String senttoReplica = null;
				String receivedfromReplica = null;
				if (alwaysonPerfCounter != null) {
					Properties perfCounters = null;
					// An exact match uses this replica's own counters. Both values go to
					// attributes 71062 (received) and 71063 (sent) and are stored in the row.
					if (alwaysonPerfCounter.containsKey(dispName)) {
						perfCounters = alwaysonPerfCounter.get(dispName);
						senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
						receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
						MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), this.collectionTime, rs.getString("replica_server_name"), "MSSQL-AvailabilityReplica", this.attrs, this.apply);
						MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), this.collectionTime, rs.getString("replica_server_name"), "MSSQL-AvailabilityReplica", this.attrs, this.apply);
					}else{
						// No counters for this replica: use the group's counters when the replica is a secondary
						for (Map.Entry<String, Properties> entry : alwaysonPerfCounter.entrySet()) {
							// Only the part before the first ':' is kept, so "AG1:NODE1" is
							// compared as "AG1".
							String key = entry.getKey().split(":")[0];
							Properties props = entry.getValue();
							// Every entry of the same group is matched, and because HashMap
							// iteration order is unspecified, the last matching entry decides the
							// stored values when several instances share the group. Replicas whose
							// role is not Secondary keep null values.
							if(rs.getString("agName").equalsIgnoreCase(key) && ("Secondary".equalsIgnoreCase(MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.get(rs.getInt("role"))))){
								perfCounters = props;
								senttoReplica = String.valueOf(perfCounters.get("Sent to Replica"));
								receivedfromReplica = String.valueOf(perfCounters.get("Received from Replica"));
								MSSQLServerUtil.aplthreshold(replicaID, 71062, Double.parseDouble(String.valueOf(perfCounters.get("Received from Replica"))), this.collectionTime, rs.getString("replica_server_name"), "MSSQL-AvailabilityReplica", this.attrs, this.apply);
								MSSQLServerUtil.aplthreshold(replicaID, 71063, Double.parseDouble(String.valueOf(perfCounters.get("Sent to Replica"))), this.collectionTime, rs.getString("replica_server_name"), "MSSQL-AvailabilityReplica", this.attrs, this.apply);
							}
						}
					}
				}

				ag_insertStmt.setLong(1, replicaID);
				ag_insertStmt.setString(2, replicaDisplayName);
				// ResultSet.getInt returns 0 for SQL NULL, so a null role is stored as
				// "Resolving", and the same holds for the other mapped codes.
				ag_insertStmt.setString(3, MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.get(rs.getInt("role")));
				ag_insertStmt.setString(4, MsSQLAlwaysOnAvailabilityGroupUtil.replicaAvailabilityMode.get(rs.getInt("Availabilitymode")));
				ag_insertStmt.setString(5, MsSQLAlwaysOnAvailabilityGroupUtil.replicaFailoverMode.get(rs.getInt("failovermode")));
				ag_insertStmt.setString(6, MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("Sync_Health")));
				ag_insertStmt.setString(7, MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.get(rs.getInt("connection_status")));
				ag_insertStmt.setString(8, availabiltyreplicaState);
				if (receivedfromReplica == null) {
					// Type code 6 is java.sql.Types.FLOAT, so the column receives a typed SQL
					// NULL.
					ag_insertStmt.setNull(9, 6);
				} else {
					ag_insertStmt.setDouble(9, Double.parseDouble(receivedfromReplica));
				}
				if (senttoReplica == null) {
					ag_insertStmt.setNull(10, 6);
				} else {
					ag_insertStmt.setDouble(10, Double.parseDouble(senttoReplica));
				}
				ag_insertStmt.setLong(11, this.collectionTime);
				ag_insertStmt.addBatch();
				// String thresholds 71064 to 71067 receive the role, sync health, connection
				// status and operational-state labels, each with a localized message built from
				// the replica name and that label.
				MSSQLServerUtil.aplStringThreshold(replicaID, 71064, MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.get(rs.getInt("role")), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicarole", new String[] { rs.getString("replica_server_name"), MsSQLAlwaysOnAvailabilityGroupUtil.replicaRole.get(rs.getInt("role")) }), this.attrs, this.apply);
				MSSQLServerUtil.aplStringThreshold(replicaID, 71065, MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("Sync_Health")), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth", new String[] { rs.getString("replica_server_name"), MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("Sync_Health")) }), this.attrs, this.apply);
				MSSQLServerUtil.aplStringThreshold(replicaID, 71066, MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.get(rs.getInt("connection_status")), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicaconnectionstatus", new String[] { rs.getString("replica_server_name"), MsSQLAlwaysOnAvailabilityGroupUtil.replicaConnectionStatus.get(rs.getInt("connection_status")) }), this.attrs, this.apply);
				MSSQLServerUtil.aplStringThreshold(replicaID, 71067, availabiltyreplicaState, this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.replicastate", new String[] { rs.getString("replica_server_name"), availabiltyreplicaState }), this.attrs, this.apply);
			}
			// One batch write covers all replicas of all groups on this server.
			ag_insertStmt.executeBatch();
			ag_insertStmt.clearBatch();
			AMLog.info((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Replica details inserted in MSSQL resource " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(ag_insertStmt);
		}
	}

	/**
	 * Works in three reads over the monitored server, all on one Statement: per-database lag
	 * figures keyed by group_secondary_database, per-database redo and log-received counters keyed
	 * by database name, and the main per-database replica state. It then joins them row by row,
	 * registers the database object under its replica, applies thresholds and batches
	 * AM_MSSQL_AVAILABILITYDATABASE rows.
	 */
	public void insertAvailabilityDataBaseDetails() throws Exception {
		ResultSet rs = null;
		PreparedStatement am_insertStmt = null;
		Statement stmt = null;
		// Each value is a two-element list: index 0 holds Redo_Lag and index 1 holds Sync_Lag,
		// either of which may be null.
		HashMap<String, ArrayList<String>> dbPerformanceDetails = new HashMap<>();
		try {
			stmt = this.con.createStatement();
			// The leading ';' ends any earlier statement, which a T-SQL WITH clause needs. The
			// primary row for each database is left-joined to its secondary rows. Redo_Lag is the
			// secondary's redo queue divided by its redo rate (a rate of 0 is replaced by 1), then
			// divided by 60; for example a queue of 12000 at a rate of 100 gives 120, then 2.
			// Sync_Lag is DATEDIFF in minutes between the secondary and primary last commit times.
			String queryLag = ";WITH AG_Stats AS (SELECT distinct "
					+ "AR.replica_server_name,AG.name,HARS.role_desc,DB_NAME(DRS.database_id) [DBName],DRS.redo_queue_size redo_queue_size_KB,"
					+ "DRS.redo_rate redo_rate_KB_Sec,DRS.last_commit_time,DRS.group_id "
					+ "FROM sys.availability_groups AG INNER JOIN  sys.dm_hadr_database_replica_states DRS ON DRS.group_id=AG.group_id INNER JOIN "
					+ "sys.availability_replicas AR ON DRS.replica_id = AR.replica_id and DRS.group_id = AR.group_id INNER JOIN sys.dm_hadr_availability_replica_states HARS "
					+ "ON AR.group_id = HARS.group_id AND AR.replica_id = HARS.replica_id),Pri_CommitTime AS (SELECT replica_server_name,DBName,name,redo_queue_size_KB,redo_rate_KB_Sec,last_commit_time,group_id FROM AG_Stats WHERE"
					+ "\trole_desc = 'PRIMARY'),Sec_CommitTime AS (SELECT replica_server_name,DBName,name,redo_queue_size_KB,redo_rate_KB_Sec,last_commit_time FROM AG_Stats WHERE\trole_desc = 'SECONDARY')SELECT  p.[DBName] AS [DatabaseName]"
					+ ",p.replica_server_name [Primary_replica],s.replica_server_name [Secondary_replica],CAST((s.redo_queue_size_KB / CASE WHEN  s.redo_rate_KB_Sec = 0 THEN 1 ELSE  s.redo_rate_KB_Sec end)/60 AS BIGINT) [Redo_Lag]"
					+ ",DATEDIFF(mi,s.last_commit_time,p.last_commit_time) AS [Sync_Lag],P.name  [AGName]"
					+ " FROM Pri_CommitTime p LEFT JOIN Sec_CommitTime s ON [s].[DBName] = [p].[DBName] order by [DatabaseName]";
			rs= stmt.executeQuery(queryLag);
			while (rs.next()) {
				ArrayList<String> dbLagDetails = new ArrayList<>();
				// The key uses the secondary replica name, for example "AG1_NODE2_Sales". If a
				// database has no secondary, Java string concatenation writes "null" into the key,
				// and no later lookup builds that text from a real replica name.
				String key = rs.getString("AGName")+"_"+rs.getString("Secondary_replica")+"_"+rs.getString("DatabaseName");
				dbLagDetails.add(rs.getString("Redo_Lag"));
				dbLagDetails.add(rs.getString("Sync_Lag"));
				dbPerformanceDetails.put(key, dbLagDetails);
			}
			rs.close();
			Map<String, Properties> alwaysonPerfCounter = new HashMap<String, Properties>();
			// Only databases that appear in the replica-state DMV are kept. Values are divided by
			// 1024 twice, the same way as in the replica counters.
			String queryAvgRedoLog = "select object_name,counter_name,instance_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value,instance_name as name from sys.dm_os_performance_counters where object_name like '% replica%' and counter_name in ('Redone Bytes/sec','Log Bytes received/sec') and instance_name in (select DB_NAME(drs.database_id)as DBNAME from sys.dm_hadr_database_replica_states drs ) ";
			rs = stmt.executeQuery(queryAvgRedoLog);
			while (rs.next()) {
				final String name =  rs.getString("name").trim();
				final String counterValue = String.valueOf(MSSQLUtil.formatDouble(rs.getDouble("cntr_value")));
				String perfCounterName = null;
				// Names are compared ignoring case, so the query's 'Log Bytes received/sec' still
				// matches "Log Bytes Received/sec" below.
				if ("Redone Bytes/sec".equalsIgnoreCase(rs.getString("counter_name").trim())) {
					perfCounterName = "Redone Bytes";
				}
				else if ("Log Bytes Received/sec".equalsIgnoreCase(rs.getString("counter_name").trim())) {
					perfCounterName = "Log Bytes Received";
				}
				Properties perfCounters;
				if (alwaysonPerfCounter.containsKey(name)) {
					perfCounters = alwaysonPerfCounter.get(name);
				} else {
					perfCounters = new Properties();
				}
				perfCounters.put(perfCounterName, counterValue);
				alwaysonPerfCounter.put(name, perfCounters);
			}
			rs.close();
			// Nineteen parameters. FLOAT columns take SQL NULL with type 6 and BIGINT columns take
			// SQL NULL with type -5 when a value is missing.
			am_insertStmt = AMConnectionPool.getConnection().prepareStatement("insert into AM_MSSQL_AVAILABILITYDATABASE(RESOURCEID,DATABASENAME,SYNCHRONIZATION_HEALTH,SYNCHRONIZATION_STATE,FAILOVER_READINESS,DBSTATE,LOGSEND_QUEUE,REDO_QUEUE,LOGSEND_RATE,REDO_RATE,SEND_LATENCY,REDO_LATENCY,LOG_FLUSHED,LOCALDB,REDO_LAG,SYNC_LAG,REDONE_BYTES,LOG_BYTES_RECEVIED,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Counters are sampled twice one second apart to derive per-second rates
			String queryDBDetails = "SELECT instance_name,cntr_value INTO #Logflushes1 FROM sys.dm_os_performance_counters WHERE object_name  LIKE '%:Databases%' AND counter_name = 'Log Bytes Flushed/sec';"
					+ "SELECT instance_name, cntr_value INTO #redo1 FROM sys.dm_os_performance_counters WHERE object_name  LIKE '%:Database Replica%' "
					+ " AND counter_name = 'Redone Bytes/sec';SELECT instance_name, cntr_value INTO #send1 FROM "
					+ " sys.dm_os_performance_counters WHERE object_name  LIKE '%:Database Replica%'AND counter_name = 'Log Bytes Received/sec';WAITFOR DELAY '00:00:01';"
					+ "SELECT instance_name,cntr_value INTO #Logflushes2 FROM sys.dm_os_performance_counters "
					+ "WHERE object_name  LIKE '%:Databases%'AND counter_name = 'Log Bytes Flushed/sec';SELECT instance_name, cntr_value INTO #redo2 FROM "
					+ "sys.dm_os_performance_counters WHERE object_name  LIKE '%:Database Replica%'  AND counter_name = 'Redone Bytes/sec';SELECT instance_name, cntr_value INTO #send2 FROM "
					+ "sys.dm_os_performance_counters WHERE object_name  LIKE '%:Database Replica%'"
					+ "  AND counter_name = 'Log Bytes Received/sec';"

					+ " SELECT DISTINCT DB_NAME(drs.database_id) as DBNAME,ar.replica_server_name as REPLICANAME,(SELECT name "
					+ " FROM\tsys.availability_groups where group_id=drs.group_id) as AGNAME,drs.synchronization_state[SYNCHRONIZATION_STATE],drs.synchronization_health[SYNCHRONIZATION_HEALTH],CASE "
					+ "(SELECT is_failover_ready from sys.dm_hadr_database_replica_cluster_states where drs.replica_id=replica_id and DB_NAME(drs.database_id)=database_name)  WHEN 0 THEN 'Data Loss' WHEN 1 "
					+ "THEN 'No Data Loss' ELSE '' END as FAILOVER_READINESS,CASE is_suspended WHEN 0 THEN 'Resumed' WHEN 1 THEN 'Suspended' ELSE ''END as DBSTATE,"
					+ "cast((drs.log_send_queue_size/1024.0 ) as decimal(10,2))[LOGSEND_QUEUE],cast((drs.redo_queue_size/1024.0) as decimal(10,2))[REDO_QUEUE],"
					+ "cast((drs.log_send_rate / 1024.0) as decimal(10,2))[LOGSEND_RATE],cast((drs.redo_rate/1024.0) as decimal(10,2))[REDO_RATE] ,((drs.log_send_queue_size / CASE WHEN "
					+ "send_rate = 0 THEN 1 ELSE send_rate  END)/60) AS 'SEND_LATENCY', drs.redo_queue_size / CASE WHEN redo_rate.redo_rate = 0 "
					+ "THEN 1 ELSE redo_rate.redo_rate END AS 'REDO_LATENCY',cast((log_flushes/ 1024.0) as decimal(10,2))  AS 'LOG_FLUSHED' ,drs.is_local[LOCALDB] from "
					+ "sys.dm_hadr_database_replica_states drs inner join sys.availability_replicas ar "
					+ "on drs.replica_id = ar.replica_id and drs.group_id = ar.group_id inner JOIN  "
					+ "( SELECT l1.instance_name, l2.cntr_value - l1.cntr_value log_flushes FROM #Logflushes1 l1 JOIN #Logflushes2 l2 ON "
					+ "l2.instance_name = l1.instance_name)"
					+ " log_flushes ON log_flushes.instance_name =DB_NAME(drs.database_id) LEFT JOIN "
					+ "( SELECT l1.instance_name, l2.cntr_value - l1.cntr_value redo_rate FROM #redo1 l1 LEFT JOIN #redo2 l2 ON l2.instance_name = "
					+ "l1.instance_name )"
					+ " redo_rate ON redo_rate.instance_name = DB_NAME(drs.database_id) LEFT JOIN (SELECT l1.instance_name, l2.cntr_value - l1.cntr_value send_rate"
					+ " FROM #send1 l1 JOIN #send2 l2 ON l2.instance_name = l1.instance_name) send_rate ON send_rate.instance_name = DB_NAME(drs.database_id)"
					+ "order by DBNAME DROP TABLE #Logflushes1;DROP TABLE #Logflushes2;"
					+ "DROP TABLE #send1;DROP TABLE #send2;DROP TABLE #redo1;"
					+ "DROP TABLE #redo2;";
			// Rates come from the difference between the two counter samples. SEND_LATENCY is the
			// log send queue divided by the send delta, then by 60. REDO_LATENCY is the redo queue
			// divided by the redo delta. LOG_FLUSHED is the flush delta divided by 1024; for
			// example 1000000 and then 1204800 give 204800, which becomes 200.00. The inner join
			// on log flushes keeps only databases with a flushed-bytes counter in both samples. A
			// missing redo or send delta makes the matching latency NULL.
			rs = stmt.executeQuery(queryDBDetails);
			while (rs.next()) {
				String replicaDisplayName = null;
				// When the product's own database is not MSSQL, each backslash in the replica name
				// is doubled before the lookup name is built, so "HOST\INST" becomes "HOST\\INST".
				if(!DBQueryUtil.isMssql()){
					replicaDisplayName = MSSQLServerUtil.findReplace(rs.getString("REPLICANAME"), "\\", "\\\\");
				}else{
					replicaDisplayName =rs.getString("REPLICANAME");
				}
				String replicaResourceName = this.obj.getResourceName() + "#" + rs.getString("AGNAME") + "#"+replicaDisplayName;
				// Finds the replica object registered by insertAvailabilityReplicaDetails by its
				// composed name. A lookup that does not return a number makes parseInt throw and
				// ends the method.
				int replicaID = Integer.parseInt(DBUtil.getResourceIdForResourceName(replicaResourceName));
				String dbMOName = replicaResourceName + "#" + rs.getString("DBNAME");
				// The database object name extends the replica name, for example
				// "SQL1#AG1#NODE2#Sales", so the same database under different replicas yields
				// separate objects.
				int availabilityDbID = MSSQLServerUtil.CheckandinsertAMMO(dbMOName, "MSSQL-AvailabilityDataBase", rs.getString("DBNAME"), replicaID);
				// Any is_local value other than 1, including NULL, which getInt reads as 0, is
				// stored as "No".
				String localDB = rs.getInt("LOCALDB") == 1 ? "Yes" : "No";

				String redoneBytes = null;
				String logBytesReceived = null;
				if (alwaysonPerfCounter != null) {
					Properties perfCounters = null;
					// Counters are keyed by database name only, so every replica row of the same
					// database picks up the values this instance reported for it.
					if (alwaysonPerfCounter.containsKey(rs.getString("DBNAME"))) {
						perfCounters = alwaysonPerfCounter.get(rs.getString("DBNAME"));
						redoneBytes = String.valueOf(perfCounters.get("Redone Bytes"));
						logBytesReceived = String.valueOf(perfCounters.get("Log Bytes Received"));
						MSSQLServerUtil.aplthreshold(availabilityDbID, 71077, Double.parseDouble(String.valueOf(perfCounters.get("Redone Bytes"))), this.collectionTime, rs.getString("REPLICANAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
						MSSQLServerUtil.aplthreshold(availabilityDbID, 71078, Double.parseDouble(String.valueOf(perfCounters.get("Log Bytes Received"))), this.collectionTime, rs.getString("REPLICANAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
					}
				}
				// This uses the raw REPLICANAME rather than the escaped display name, so it lines
				// up with the Secondary_replica text used in the lag keys. Primary rows find no
				// entry and keep null lag values.
				String lagKey = rs.getString("AGNAME") +"_"+ rs.getString("REPLICANAME")+"_"+rs.getString("DBNAME");
				String redoLag = null ;
				String syncLag = null;
				// Each lag value is parsed as a double for the threshold and later parsed as a
				// long for the row. Redo_Lag is cast to BIGINT in the query, and DATEDIFF returns
				// an integer.
				if(dbPerformanceDetails.get(lagKey) != null){
					ArrayList<String> temp = dbPerformanceDetails.get(lagKey);
					if (temp.get(0) != null) {
						redoLag = String.valueOf(temp.get(0));
						MSSQLServerUtil.aplthreshold(availabilityDbID, 71079, Double.parseDouble( redoLag), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
					}
					if (temp.get(1) != null) {
						syncLag = String.valueOf(temp.get(1));
						MSSQLServerUtil.aplthreshold(availabilityDbID, 71080, Double.parseDouble( syncLag), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
					}
				}
				am_insertStmt.setLong(1, availabilityDbID);
				am_insertStmt.setString(2, rs.getString("DBNAME"));
				am_insertStmt.setString(3, MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")));
				am_insertStmt.setString(4, MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")));
				am_insertStmt.setString(5, rs.getString("FAILOVER_READINESS"));
				am_insertStmt.setString(6, rs.getString("DBSTATE"));

				// getString is checked first because getFloat returns 0 for SQL NULL. A null is
				// stored as NULL and skips the threshold, while a present value is both stored and
				// applied to 71072. The same pattern repeats for the next five columns.
				if (rs.getString("LOGSEND_QUEUE") == null) {
					am_insertStmt.setNull(7, 6);
				} else {
					am_insertStmt.setFloat(7, rs.getFloat("LOGSEND_QUEUE"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71072, rs.getDouble("LOGSEND_QUEUE"), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				if (rs.getString("REDO_QUEUE") == null) {
					am_insertStmt.setNull(8, 6);
				} else {
					am_insertStmt.setFloat(8, rs.getFloat("REDO_QUEUE"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71073, rs.getDouble("REDO_QUEUE"), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				if (rs.getString("LOGSEND_RATE") == null) {
					am_insertStmt.setNull(9, 6);
				} else {
					am_insertStmt.setFloat(9, rs.getFloat("LOGSEND_RATE"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71074, rs.getDouble("LOGSEND_RATE"), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				if (rs.getString("REDO_RATE") == null) {
					am_insertStmt.setNull(10, 6);
				} else {
					am_insertStmt.setFloat(10, rs.getFloat("REDO_RATE"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71075, rs.getDouble("REDO_RATE"), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				if (rs.getString("SEND_LATENCY") == null) {
					// Type code -5 is java.sql.Types.BIGINT. Latencies are stored as whole numbers
					// through getLong.
					am_insertStmt.setNull(11, -5);
				} else {
					am_insertStmt.setLong(11, rs.getLong("SEND_LATENCY"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71081, Double.parseDouble(rs.getString("SEND_LATENCY")), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				// REDO_LATENCY is stored but not passed to any threshold.
				if (rs.getString("REDO_LATENCY") == null) {
					am_insertStmt.setNull(12, -5);
				} else {
					am_insertStmt.setLong(12, rs.getLong("REDO_LATENCY"));
				}
				if (rs.getString("LOG_FLUSHED") == null) {
					am_insertStmt.setNull(13, 6);
				} else {
					am_insertStmt.setFloat(13, rs.getFloat("LOG_FLUSHED"));
					MSSQLServerUtil.aplthreshold(availabilityDbID, 71076, rs.getDouble("LOG_FLUSHED"), this.collectionTime, rs.getString("DBNAME"), "MSSQL-AvailabilityDataBase", this.attrs, this.apply);
				}
				am_insertStmt.setString(14, localDB);

				// These four values come from the lag map and counter map, not from the main
				// result set. null means no entry was found for this row.
				if(redoLag == null){
					am_insertStmt.setNull(15, -5);
				}else {
					am_insertStmt.setLong(15, Long.parseLong(redoLag));
				}
				if(syncLag == null){
					am_insertStmt.setNull(16, -5);
				}else {
					am_insertStmt.setLong(16, Long.parseLong(syncLag));
				}
				if(redoneBytes == null){
					am_insertStmt.setNull(17, 6);
				}else {
					am_insertStmt.setFloat(17, Float.parseFloat(redoneBytes));
				}
				if(logBytesReceived == null){
					am_insertStmt.setNull(18, 6);
				}else {
					am_insertStmt.setFloat(18, Float.parseFloat(logBytesReceived));
				}
				am_insertStmt.setLong(19, this.collectionTime);
				am_insertStmt.addBatch();

				// String thresholds 71068 and 71069 receive the database sync-state and
				// sync-health labels; codes that are not mapped give a null value and a null label
				// in the message.
				MSSQLServerUtil.aplStringThreshold(availabilityDbID, 71068, MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbsyncstate", new String[] { rs.getString("DBNAME"), MsSQLAlwaysOnAvailabilityGroupUtil.availabilityDBSyncState.get(rs.getInt("SYNCHRONIZATION_STATE")) }), this.attrs, this.apply);
				MSSQLServerUtil.aplStringThreshold(availabilityDbID, 71069, MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.synchealth", new String[] { rs.getString("DBNAME"), MsSQLAlwaysOnAvailabilityGroupUtil.syncHealth.get(rs.getInt("SYNCHRONIZATION_HEALTH")) }), this.attrs, this.apply);
				// Only "Data Loss" gets the "not ready" wording. Every other readiness value gets
				// "ready", while the raw value is still passed as the threshold value.
				if("Data Loss".equalsIgnoreCase(rs.getString("FAILOVER_READINESS"))){
					MSSQLServerUtil.aplStringThreshold(availabilityDbID, 71070, rs.getString("FAILOVER_READINESS"), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness", new String[] { rs.getString("DBNAME"), "not ready" }), this.attrs, this.apply);
				}else{
					MSSQLServerUtil.aplStringThreshold(availabilityDbID, 71070, rs.getString("FAILOVER_READINESS"), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.failoverreadiness", new String[] { rs.getString("DBNAME"), "ready" }), this.attrs, this.apply);
				}
				MSSQLServerUtil.aplStringThreshold(availabilityDbID, 71071, rs.getString("DBSTATE"), this.collectionTime, FormatUtil.getString("am.webclient.mssql.alwayson.usermessage.dbstate", new String[] { rs.getString("DBNAME"), rs.getString("DBSTATE") }), this.attrs, this.apply);
			}
			// All database rows for this poll are written in one batch.
			am_insertStmt.executeBatch();
			am_insertStmt.clearBatch();
			AMLog.info((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Availability Database details inserted in MSSQL  " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(am_insertStmt);
		}
	}

	/**
	 * Looks for error 1480 events in the AlwaysOn_health extended-event file. For each database
	 * named in one, it clears alerts that no longer apply after a role change. Local databases
	 * matched at this collection time lose the alerts for their current role, and other stored
	 * copies of the same databases under this monitor are gathered for wider alert removal. It
	 * relies on the replica and database rows for collectionTime having been inserted already.
	 */
	public void detectFailOverAndDeleteReplicasAndDBs(final int resid, final long collectionTime) throws Exception{
		Vector availabilityDatabases = new Vector();
		Vector availabilityDBIDs = new Vector();
		Vector parentIds = new Vector();
		Statement stmt = null;
		Vector childIds = new Vector();
		ResultSet rs = null;
		ResultSet am_rs = null;
		String dbid = null;
		AMLog.info((Object) ("MSSQL AlwaysOnAvailabilityGroupUtil : Going to delete the false alerts after failover happens in  MSSQL resource " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
		try {
			stmt = this.con.createStatement();
			// pollInterval is compared with a DATEDIFF in seconds, so it is taken as seconds. Each
			// event timestamp is in UTC, so it is compared with GETUTCDATE(). An event counts
			// when its time is at most pollInterval seconds before GETUTCDATE(). Example:
			// with pollInterval 300, an event 4 minutes old counts and one 6 minutes old
			// does not.
			int pollInterval = obj.getPollInterval();
			// Databases named in AlwaysOn_health error 1480 events reported within the last poll interval
			String query = "create table #errormsg(duration datetime,errornum int,dbmessage varchar(max))" +
					"DECLARE @tags3 VARCHAR(5000)SET @tags3  = (SELECT CAST( t.target_data AS XML ).value('(EventFileTarget/File/@name)[1]', 'VARCHAR(MAX)') FROM sys.dm_xe_sessions s INNER JOIN sys.dm_xe_session_targets t ON s.address = t.event_session_address " +
					"WHERE t.target_name = 'event_file' and s.name='AlwaysOn_health'); IF @tags3 is Not NULL begin WITH cte_HADR AS (SELECT object_name, CONVERT(XML, event_data) AS data FROM sys.fn_xe_file_target_read_file(@tags3, null, null, null)WHERE object_name = 'error_reported')" +
					"insert into #errormsg SELECT  data.value('(/event/@timestamp)[1]','datetime')AS [timestamp],data.value('(/event/data[@name=''error_number''])[1]','int') AS [error_number],data.value('(/event/data[@name=''message''])[1]','varchar(max)') AS [message] FROM cte_HADR WHERE data.value('(/event/data[@name=''error_number''])[1]','int') = 1480 " +
					"select  distinct er.duration,dbs.name  from #errormsg er  inner join sys.databases dbs on er.dbmessage LIKE '%\"' +dbs.name+'\"%'  " +
					"where "+pollInterval+">=(DATEDIFF(s, er.duration, GETUTCDATE()) );drop table #errormsg;end else IF OBJECT_ID(N'TempDB.dbo.#errormsg', N'U') IS NOT NULL drop table #errormsg;";
		// execute returns true only when the first result of the batch is a result set. Otherwise
		// no database names are gathered and everything below is skipped.
		if (stmt.execute(query)) {
			rs = stmt.getResultSet();
			while(rs.next()){
				// The query is DISTINCT over time and name, so one database reported at two times
				// appears twice. The contains check keeps each name once.
				if(!availabilityDatabases.contains(rs.getString("name"))) {
					availabilityDatabases.add(rs.getString("name"));
				}
			}
			rs.close();
		}
			// Nothing is looked up or deleted when no 1480 event names a database within the poll
			// interval.
			if(availabilityDatabases.size() >0){
				// Walks from the database up through its replica and group to the monitor resid,
				// and keeps only rows at this collectionTime where the replica row has the same
				// time, so the role and local flag come from the current poll.
				am_rs  = AMConnectionPool.executeQueryStmt("select  distinct  ad.RESOURCEID,ar.ROLE,ad.LOCALDB  from AM_MSSQL_AVAILABILITYDATABASE " +
						"ad inner join AM_PARENTCHILDMAPPER pcm on ad.RESOURCEID=pcm.CHILDID inner join AM_MSSQL_AVAILABILITYREPLICA ar on ar.RESOURCEID=pcm.PARENTID and ad.COLLECTIONTIME=ar.COLLECTIONTIME " +
						"inner join AM_PARENTCHILDMAPPER pcm1 on ar.RESOURCEID=pcm1.CHILDID inner join AM_PARENTCHILDMAPPER pcm2 on pcm1.PARENTID=pcm2.CHILDID " +
						"inner join AM_ManagedObject mo on mo.RESOURCEID=pcm2.PARENTID  "+
						"where " + DataCollectionControllerUtil.getConditionWithQuotes("ad.DATABASENAME", availabilityDatabases) + " and pcm2.PARENTID=" + resid +" and ad.COLLECTIONTIME=" + collectionTime);
				while (am_rs.next()) {
					// A local copy whose replica is now Secondary loses alerts 71076 to 71078, and
					// a local copy on a Primary loses the queue, rate, flush, lag and latency
					// alerts. Alert keys take the form id_attribute, for example "1234_71076".
					if("Yes".equals(am_rs.getString("LOCALDB")) && "Secondary".equals(am_rs.getString("ROLE"))){
						dbid = am_rs.getString("RESOURCEID");
						availabilityDBIDs.add(am_rs.getString("RESOURCEID"));
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71076);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71077);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71078);
					}else if("Yes".equals(am_rs.getString("LOCALDB")) && "Primary".equals(am_rs.getString("ROLE"))){
						dbid = am_rs.getString("RESOURCEID");
						availabilityDBIDs.add(am_rs.getString("RESOURCEID"));
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71072);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71073);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71074);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71075);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71076);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71079);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71080);
						FaultUtil.deleteAlertsForEntity(dbid + "_" + 71081);
					}
				}
				AMConnectionPool.closeResultSet(am_rs);
				String role = null;
			// The second lookup excludes the local ids found above but matches the same database
			// names under this monitor at any collection time, so it reaches the other replicas'
			// copies.
			if(availabilityDBIDs.size()>0) {
				am_rs = AMConnectionPool.executeQueryStmt("select  distinct  ad.RESOURCEID,pcm.PARENTID,ar.ROLE from AM_MSSQL_AVAILABILITYDATABASE ad inner join AM_PARENTCHILDMAPPER pcm on ad.RESOURCEID=pcm.CHILDID inner join AM_MSSQL_AVAILABILITYREPLICA ar on ar.RESOURCEID=pcm.PARENTID " +
						"inner join AM_PARENTCHILDMAPPER pcm1 on ar.RESOURCEID=pcm1.CHILDID inner join AM_PARENTCHILDMAPPER pcm2 on pcm1.PARENTID=pcm2.CHILDID " +
						"inner join AM_ManagedObject mo on mo.RESOURCEID=pcm2.PARENTID  " +
						"where  " + DataCollectionControllerUtil.getCondition("ad.RESOURCEID not ", availabilityDBIDs) + " and " + DataCollectionControllerUtil.getConditionWithQuotes("ad.DATABASENAME ", availabilityDatabases) + " and pcm2.PARENTID=" + resid);
				while (am_rs.next()) {
					childIds.add(am_rs.getString("RESOURCEID"));
					parentIds.add(am_rs.getString("PARENTID"));
					role = am_rs.getString("ROLE");
					// The parent of the replica is its group, so this yields the group's display
					// name, which is used only in the log line.
					String agName = DBUtil.getSingleDataFromDB("select  DISPLAYNAME from am_managedobject mo inner join AM_PARENTCHILDMAPPER pcm on pcm.PARENTID=mo.RESOURCEID where pcm.CHILDID=" + am_rs.getString("PARENTID"));

					AMLog.debug((Object) ("MSSQL AlwaysOnAvailabilityGroupUtil : FailOver happend in the Availability Group: " + agName + " resource id: " + am_rs.getString("PARENTID") + " in the MSSQL of resource " + this.obj.getResourceName() + " with the monitor resource id: " + this.obj.getresourceID()));

					AMConnectionPool.getInstance();
					// Runs when the current row's replica role is Secondary. It clears alerts for
					// every replica and database id gathered so far, not only the current row's,
					// so ids from earlier rows are cleared again on later Secondary rows.
					if("Secondary".equals(role)) {
						if (parentIds.size() > 0) {
							// Replica-level attributes 71060 to 71067 are cleared here, and the
							// database-level set follows for the child ids.
							for (int i = 0; i < parentIds.size(); i++) {
								String replicaid = String.valueOf(parentIds.get(i));
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71060);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71061);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71062);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71063);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71064);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71065);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71066);
								FaultUtil.deleteAlertsForEntity(replicaid + "_" + 71067);
							}
						}
						if (childIds.size() > 0) {
							for (int i = 0; i < childIds.size(); i++) {
								dbid = String.valueOf(childIds.get(i));
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71068);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71069);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71070);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71071);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71072);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71073);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71074);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71075);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71076);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71079);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71080);
								FaultUtil.deleteAlertsForEntity(dbid + "_" + 71081);
							}
						}
					}
				}
			}
			}

		} finally {
			// Closes am_rs even when an exception leaves it open mid-loop; rs and stmt are each
			// closed in their own try.
			AMConnectionPool.closeResultSet(am_rs);
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	/**
	 * Deletes AlwaysOn objects under resourceid that no longer exist. Groups are checked by
	 * whether they have a row at collectionTime, and replicas and databases by whether their names
	 * still appear in live DMVs. Matching objects are removed with deleteMO and their rows are
	 * deleted from the three tables. Group detection needs insertAlwaysOnAvailabilityGroupDetails
	 * to have run with the same collectionTime first.
	 */
	public void deleteAlwaysOnMOs(final int resourceid, final long collectionTime) throws Exception {
		Map<Integer, String> availabilityGroupResourceMapper = new HashMap<Integer, String>();
		ArrayList<String> replicas = new ArrayList<String>();
		ArrayList<String> availabilityDatabases = new ArrayList<String>();
		Vector availabilityGroupIDs = new Vector();
		Vector availabilityReplicaIDs = new Vector();
		Vector availabilityDBIDs = new Vector();
		ResultSet rs = null;
		ResultSet rs1 = null;
		Statement stmt = null;
		AMLog.info((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Going to delete the removed Availability Group and Replica and Database from the MSSQL  resource " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
		try {
			stmt = this.con.createStatement();
			// These are the groups written in this poll; the map keys mark the groups to keep.
			String query = "select RESOURCEID,AVAILABILTYGROUP from AM_MSSQL_AVAILABILITYGROUP  ag inner join AM_PARENTCHILDMAPPER pcm on ag.RESOURCEID=pcm.CHILDID where pcm.PARENTID=" + resourceid + " and COLLECTIONTIME=" + collectionTime;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				availabilityGroupResourceMapper.put(rs.getInt("RESOURCEID"), rs.getString("AVAILABILTYGROUP"));
			}
			AMConnectionPool.closeResultSet(rs);
			// Every group ever stored under this monitor. Any id missing from the map above is
			// treated as removed.
			query = "select distinct RESOURCEID,AVAILABILTYGROUP from AM_MSSQL_AVAILABILITYGROUP  ag inner join AM_PARENTCHILDMAPPER pcm on ag.RESOURCEID=pcm.CHILDID where pcm.PARENTID=" + resourceid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				if (!availabilityGroupResourceMapper.containsKey(rs.getInt("RESOURCEID"))) {
					final String availabilityGroupID = rs.getString("RESOURCEID");
					final Vector v = new Vector();
					v.add(availabilityGroupID);
					availabilityGroupIDs.add(availabilityGroupID);
					AMLog.debug((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Group : " + rs.getString("AVAILABILTYGROUP") + " with resource id: " + availabilityGroupID + " in the MSSQL of resource " + this.obj.getResourceName() + " with resource id: " + this.obj.getresourceID()));
					// Each deleteMO call receives a one-element Vector that holds only this id.
					DataCollectionControllerUtil.deleteMO(availabilityGroupID, v, true);
				}
			}
			AMConnectionPool.closeResultSet(rs);
				// Live replica names are built as group_replica, for example "AG1_NODE2", to match
				// the key formed from the stored rows below.
				rs1 = stmt.executeQuery("select group_name,replica_server_name from sys.dm_hadr_availability_replica_cluster_nodes order by group_name");
				while (rs1.next()) {
					final String replicaName = rs1.getString("group_name") + "_" + rs1.getString("replica_server_name");
					replicas.add(replicaName);
				}
				rs1.close();
				query = "select distinct ar.RESOURCEID,REPLICANAME,pcm.PARENTID,ag.AVAILABILTYGROUP from AM_MSSQL_AVAILABILITYREPLICA ar " +
						"inner join AM_PARENTCHILDMAPPER pcm on ar.RESOURCEID=pcm.CHILDID " +
						"inner join AM_MSSQL_AVAILABILITYGROUP ag on ag.RESOURCEID=pcm.PARENTID " +
						"inner join AM_PARENTCHILDMAPPER pcm1 on  pcm.PARENTID=pcm1.CHILDID " +
						"where pcm1.PARENTID=" + resourceid + " order by ag.AVAILABILTYGROUP";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					final String tempReplicaName = rs.getString("AVAILABILTYGROUP") + "_" + rs.getString("REPLICANAME");
					// A stored replica is deleted when its group_replica pair is not in the live
					// list, including replicas of groups deleted just above.
					if (!replicas.contains(tempReplicaName)) {
						final String replicaID = rs.getString("RESOURCEID");
						final Vector v2 = new Vector();
						v2.add(replicaID);
						availabilityReplicaIDs.add(replicaID);
						AMLog.debug((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Replica : " + rs.getString("REPLICANAME") + "[" + replicaID + "] from the Availability Group: " + rs.getString("AVAILABILTYGROUP") + " in the MSSQL of resource " + this.obj.getResourceName() + " with resource id: " + this.obj.getresourceID()));
						DataCollectionControllerUtil.deleteMO(replicaID, v2, true);
					}
				}
			AMConnectionPool.closeResultSet(rs);
			// Live database names from all replica-state rows; only names are kept, not their
			// group or replica.
			rs1 = stmt.executeQuery("select DB_NAME(database_id)[DBNAME] from sys.dm_hadr_database_replica_states");
			while (rs1.next()) {
				availabilityDatabases.add(rs1.getString("DBNAME"));
			}
			rs1.close();
			// Walks from the database through replica and group to the monitor. pcm2.CHILDID and
			// mo.DISPLAYNAME are the group's id and name, and they are used only in the log.
			query = "select distinct ad.DATABASENAME,ad.RESOURCEID,pcm2.CHILDID,mo.DISPLAYNAME from AM_MSSQL_AVAILABILITYDATABASE ad " +
					"inner join AM_PARENTCHILDMAPPER pcm on ad.RESOURCEID=pcm.CHILDID " +
					"inner join AM_PARENTCHILDMAPPER pcm1 on pcm.PARENTID=pcm1.CHILDID " +
					"inner join AM_PARENTCHILDMAPPER pcm2 on pcm1.PARENTID=pcm2.CHILDID " +
					"inner join AM_ManagedObject mo on mo.RESOURCEID=pcm2.CHILDID " +
					"where pcm2.PARENTID=" + resourceid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// Matching is by name only, so a stored database survives as long as a database
				// with that name is in any replica state, whatever its group.
				if (!availabilityDatabases.contains(rs.getString("DATABASENAME"))) {
					final String dbID = rs.getString("RESOURCEID");
					final Vector v2 = new Vector();
					v2.add(dbID);
					availabilityDBIDs.add(dbID);
					AMLog.debug((Object)("MSSQL AlwaysOnAvailabilityGroupUtil : Deleting  Availability Database : " + rs.getString("DATABASENAME") + " [" + dbID + "] from the Availability Group " + rs.getString("DISPLAYNAME") + "[" + rs.getString("CHILDID") + "] in the MSSQL of resource " + this.obj.getResourceName() + " with monitor resource id: " + this.obj.getresourceID()));
					DataCollectionControllerUtil.deleteMO(dbID, v2, true);
				}
			}
			// Table rows are removed for every id deleted above, one statement per table, each
			// with a condition built from the collected ids.
			AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYGROUP where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityGroupIDs));
			AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYREPLICA where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityReplicaIDs));
			AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_AVAILABILITYDATABASE where " + DataCollectionControllerUtil.getCondition("RESOURCEID ", availabilityDBIDs));
		} finally {
			try {
				if (rs1 != null) {
					rs1.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
			// rs is closed last because it was reassigned several times; only the last result set
			// it held is still open here.
			AMConnectionPool.closeResultSet(rs);
		}
	}
}
