package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance carries the connection, resource and collection time through a run. The two detail
 * maps declared below are filled by the insert methods and read by the threshold step, so calls
 * that are meant to work together must share one instance.
 */
public class MsSQLLogShippingDataCollection {

	/**
	 * Connection to the monitored SQL Server; every msdb and sys query here runs through it, while
	 * writes to the AM_ tables go through AMConnectionPool instead. Statements on it are created
	 * and closed per method, but the connection itself is never closed here.
	 */
	Connection con = null;
	ResourceConfig obj = null;
	/**
	 * Written into the COLLECTIONTIME column of every row inserted or updated in one run, so all
	 * rows from that run share the same value.
	 */
	long collectionTime = 0;
	/**
	 * Replaced by the constructor argument. checkPatternMatch calls checkForMatch on this field,
	 * while applyThresholdforLogShippingDetails applies its results through a separate local
	 * instance.
	 */
	AMThresholdApplier apply = new AMThresholdApplier();
	/**
	 * When true, each Statement created on con gets AMAutomaticPortChanger.getQueryTimeout() as
	 * its timeout; when false, no timeout is set here.
	 */
	boolean enableQueryTimeOut = true;

	MsSQLLogShippingDataCollection(Connection con, ResourceConfig obj, long collectionTime, AMThresholdApplier apply, boolean enableQueryTimeOut)
	{
		this.con = con;
		this.obj = obj;
		this.collectionTime = collectionTime;
		this.apply = apply;
		this.enableQueryTimeOut = enableQueryTimeOut;
	}

	/**
	 * Maps session_status codes to display text. The secondary insert stores these texts in its
	 * status columns, and they become the values that checkPatternMatch tests. A code outside 0 to
	 * 4 maps to null.
	 */
	public static Map<Integer,String> logShippingStatus = new HashMap<Integer,String>();
	/**
	 * Agent type codes as used in the msdb history and error tables; the secondary query takes
	 * copy values from agent_type 1 and restore values from agent_type 2, matching this map.
	 */
	public static Map<Integer,String> logShippingAgentType;

	static{
		logShippingStatus.put(0, "Starting");
		logShippingStatus.put(1, "Running");
		logShippingStatus.put(2, "Success");
		logShippingStatus.put(3, "Error");
		logShippingStatus.put(4, "Warning");

		logShippingAgentType = new HashMap<Integer,String>();
		logShippingAgentType.put(0, "Backup");
		logShippingAgentType.put(1, "Copy");
		logShippingAgentType.put(2, "Restore");
	}

	/**
	 * Compared against the Role column returned by the SQL below, which emits exactly these
	 * spellings along with Monitor.
	 */
	public static final String PRIMARY_ROLE = "Primary";
	public static final String SECONDARY_ROLE = "Secondary";

	/**
	 * Filled by insertLogShippingConfiguredPrimaryDatabaseDetails. Keys are primary database names
	 * mapped to display-value maps, plus the key maxTimeSinceBackup holding a Long;
	 * applyThresholdforLogShippingDetails reads both kinds of entry.
	 */
	private Map logShippingConfigPrimaryDbs = new HashMap();
	/**
	 * Filled by insertLogShippingConfiguredSecondaryDatabaseDetails. Keys are secondary database
	 * names mapped to display maps, plus maxTimeSinceCopy, maxTimeSinceRestore and
	 * maxRestoreLatency holding Longs.
	 */
	private Map logShippingConfigSecondaryDbs = new HashMap();

	public List<ListMultimap<String, String>> getReverseLogShippingData()throws Exception{
		List<ListMultimap<String, String>> reverseLogShippingData = new ArrayList<>();

		ResultSet rs = null;
		Statement stmt  = null;
		try {
			stmt = con.createStatement();
			if(enableQueryTimeOut) {
				stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());

			}
			// exclude offline database details in mssql.
			
			String excludedDatabasesConfig = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
			// These stay empty when no exclusion is configured, so the query then has no
			// sys.databases join and databases in any state are returned.
			String excludedPrimaryDatabasesCondition = "";
			String excludedSecondaryDatabasesCondition = "";

			// The value none, an empty value or a missing key all switch the filter off. Otherwise
			// the comma-separated result of splitAndParseAsLong is pasted into NOT IN lists on
			// sys.databases.state, so databases in those states drop out of both halves of the
			// query.
			if (excludedDatabasesConfig != null && !excludedDatabasesConfig.isEmpty() && !"none".equals(excludedDatabasesConfig)) {
				String excludedDatabases = AMSecurityUtil.splitAndParseAsLong(excludedDatabasesConfig, ",", false);
				
				excludedPrimaryDatabasesCondition = " join sys.databases db on db.name= d.primary_database and db.state NOT IN ("+excludedDatabases+") ";
				excludedSecondaryDatabasesCondition = " join sys.databases db on db.name = msd.secondary_database and db.state NOT IN ("+excludedDatabases+") ";
			}
			
			
			
			// The first half returns primary databases whose backup job in sysjobs has enabled = 0
			// and whose name also exists as a secondary database. The second half returns
			// secondary databases whose copy or restore job is disabled or absent from sysjobs and
			// whose name also exists as a primary database. Each row fills only the job id columns
			// of its own role; the others are NULL.
			String reverseLogShippingQuery = new StringBuilder("SELECT DISTINCT d.primary_database AS DatabaseName, 'Primary' AS Role, d.backup_job_id AS BackupJobId, NULL AS CopyJobId, ")
			                                     .append("NULL AS RestoreJobId ")
			                                     .append("FROM msdb..log_shipping_primary_databases d ")
			                                     .append("JOIN msdb.dbo.sysjobs j ON j.job_id = d.backup_job_id ")
			                                     .append(excludedPrimaryDatabasesCondition)
			                                     .append("WHERE j.enabled = 0 AND EXISTS (SELECT 1 FROM msdb..log_shipping_secondary_databases sd WHERE sd.secondary_database = d.primary_database) ")
			                                     .append(" UNION ALL ")
			                                     .append("SELECT DISTINCT msd.secondary_database AS DatabaseName, 'Secondary' AS Role, NULL AS BackupJobId, d.copy_job_id AS CopyJobId, ")
			                                     .append("d.restore_job_id AS RestoreJobId ")
			                                     .append("FROM msdb..log_shipping_secondary_databases msd ")
			                                     .append("JOIN msdb..log_shipping_secondary d ON msd.secondary_id = d.secondary_id ")
			                                     .append("LEFT JOIN msdb.dbo.sysjobs copy_job ON copy_job.job_id = d.copy_job_id ")
			                                     .append("LEFT JOIN msdb.dbo.sysjobs restore_job ON restore_job.job_id = d.restore_job_id ")
			                                     .append(excludedSecondaryDatabasesCondition)
			                                     .append("WHERE (copy_job.enabled = 0 OR restore_job.enabled = 0 OR copy_job.job_id IS NULL OR restore_job.job_id IS NULL) ") 
			                                     .append("AND EXISTS (SELECT 1 FROM msdb..log_shipping_primary_databases pd WHERE pd.primary_database = msd.secondary_database)").toString();

			rs = stmt.executeQuery(reverseLogShippingQuery);
			
			// Multimaps keep every job id per database name, since the same name can come back on
			// more than one row.
			ListMultimap<String, String> disabledPrimaryDatabases = ArrayListMultimap.create();
			ListMultimap<String, String> disabledSecondaryDatabases = ArrayListMultimap.create();
			
			while (rs.next())
			{
				String role = rs.getString("Role");
				String backupJobId = rs.getString("BackupJobId");
				String databaseName = rs.getString("DatabaseName");
				// The primary half only returns databases with a disabled backup job, so a
				// non-empty id is all that is checked. Secondary rows have a NULL BackupJobId and
				// fail this test.
				boolean isBackupJobDisabled = backupJobId != null && !backupJobId.isEmpty();

				if (PRIMARY_ROLE.equalsIgnoreCase(role) && isBackupJobDisabled) {
					disabledPrimaryDatabases.put(databaseName,backupJobId);
				}

				String copyJobId = rs.getString("CopyJobId");
				String restoreJobId = rs.getString("RestoreJobId");
				// Primary rows carry NULL copy and restore ids, so together with the role check
				// only secondary rows are recorded.
				boolean isCopyJobDisabled = rs.getString("CopyJobId") != null && !rs.getString("CopyJobId").isEmpty();
				boolean isRestoreJobDisabled = rs.getString("RestoreJobId") != null && !rs.getString("RestoreJobId").isEmpty();
				if (SECONDARY_ROLE.equalsIgnoreCase(role) && (isCopyJobDisabled || isRestoreJobDisabled)) {
					// key format: copyJobId#@@#restoreJobId
					disabledSecondaryDatabases.put(databaseName,new StringBuilder(copyJobId).append("#@@#").append(restoreJobId).toString());
				}
			}
			// Index 0 holds disabled primaries and index 1 disabled secondaries; callers rely on
			// this order when they pass the two multimaps on.
			reverseLogShippingData.add(disabledPrimaryDatabases);
			reverseLogShippingData.add(disabledSecondaryDatabases);
		}
		finally
		{
			// Each close sits in its own try, so a failure closing the result set still lets the
			// statement close. Close errors are printed rather than thrown, so they never hide the
			// method's own result or exception.
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		return reverseLogShippingData;
	}
	
	/**
	 * Reads the primary-side monitor view and batches one AM_MSSQL_LOGSHIPPING row per primary
	 * database that is not marked in disabledPrimaryDatabases. It records display values per
	 * database in logShippingConfigPrimaryDbs and returns database-to-monitor-server pairs for
	 * rows whose monitor server is not NULL. A name with no multimap entry yields an empty
	 * collection, so that row is never skipped.
	 */
	public Properties insertLogShippingConfiguredPrimaryDatabaseDetails(ListMultimap<String,String> disabledPrimaryDatabases)throws Exception
	{
		ResultSet rs =null;
		Statement stmt  = null;
		PreparedStatement am_prepstmt = null;
		// Largest minutes-since-backup seen. It starts at 0, so it stays 0 when no row has a
		// value.
		long maxTimeSinceBackup = 0;

		Properties monitorServerforPrimary = new Properties();
		// The timer starts before the statement is created, so the logged time covers setup and
		// the config lookup as well as the query.
		long executiontime= System.currentTimeMillis();
		try
		{
			stmt = con.createStatement();
			if(enableQueryTimeOut) {
				stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());

			}

			String valArray = null;
			String append_query=" ";
			String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
			// Same exclusion switch as in getReverseLogShippingData; here the join is against
			// mp.primary_database.
			if (val != null && !"".equals(val) && !"none".equals(val))
			{
				valArray = AMSecurityUtil.splitAndParseAsLong(val, ",", false);
					append_query = " join sys.databases on databases.name = mp.primary_database and databases.state not IN("+valArray+") ";
			}


			// time is DATEDIFF in minutes from last_backup_date to now. The history join keeps
			// rows whose log_time plus session_status equals the agent's max log_time plus max
			// session_status. errorlogtime is the latest error entry at or after that history time
			// with session_status 3 or more, named Error and Warning in logShippingStatus;
			// errormessage joins those messages with FOR XML PATH, and STUFF removes the leading
			// space.
			String logShippingQuery = "select mp.primary_server,mp.last_backup_date, mp.primary_database,"
					+ "DATEDIFF (minute,mp.last_backup_date,getDate()) as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,errorlogtime=(Select max(log_time) from"
					+ "  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3),"
					+ "  errormessage=  STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, ''), pdb.backup_job_id "
					+ "  from msdb..log_shipping_monitor_primary mp "+append_query+" left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id"
							+ " left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and (history.log_time+history.session_status) in (select max(log_time)+max(session_status)  from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id) order by mp.primary_database";
			rs = stmt.executeQuery(logShippingQuery);
			executiontime= System.currentTimeMillis()-executiontime;
			AMLog.info("MSSQL["+obj.getresourceID()+"]::insertLogShippingConfiguredPrimaryDatabaseDetails()::LogShippingConfigured PrimaryDatabase query executed in MSSQL after "+executiontime+"ms.");
			// The write goes to the AM_ table through the pool, not through con. Rows are only
			// added to the batch inside the loop and are sent once after it.
			am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING (RESOURCEID,DBNAME,AGENTTYPE,STATUS,TIMESINCEBACKUP,BACKUPFILE,LOGTIME,"
							+ "ERRORLOGTIME,ERRORMESSAGE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?,?,?)");

			while(rs.next())
			{
				String primaryDatabase = rs.getString("primary_database");
				String backup_job_id = rs.getString("backup_job_id");

				// skip databases whose backup job is disabled (reverse log shipping)
				boolean skipReverseLogShippingConfiguredDB = false;
				// The row is skipped when any disabled backup job recorded for this name equals
				// this row's backup_job_id, ignoring case. A disabled job under a different id
				// does not skip it.
				for(String backUpJobIDVal : disabledPrimaryDatabases.get(primaryDatabase)){
					if(backUpJobIDVal.equalsIgnoreCase(backup_job_id)){
						skipReverseLogShippingConfiguredDB = true;
						break;
					}
				}

				if(skipReverseLogShippingConfiguredDB){
					continue;
				}
				Map<String, Object> primaryDetails = new HashMap<String, Object>();
				if(rs.getString("monitor_server")!= null){
				monitorServerforPrimary.put(primaryDatabase,rs.getString("monitor_server"));
				}
				am_prepstmt.setInt(1, Integer.valueOf(obj.getresourceID()));
				am_prepstmt.setString(2, primaryDatabase);
				// getString is checked first because JDBC getInt returns 0 for SQL NULL; a NULL
				// agent type is stored as 0.
				if(rs.getString("agent_type") != null) {
					am_prepstmt.setInt(3, rs.getInt("agent_type" ));
				}else {
					am_prepstmt.setInt(3, 0);
				}
				// A NULL status is stored as a NULL TINYINT and shown as a dash. Otherwise the raw
				// code is stored and its text is shown, so a code of 3 shows Error.
				if(rs.getString("session_status") != null) {
					am_prepstmt.setInt(4, rs.getInt("session_status" ));
					primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading",
						logShippingStatus.get(rs.getInt("session_status")));
				}else {
					primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading",
							"-");
					am_prepstmt.setNull(4, Types.TINYINT);
				}
				// For example, times of 15, 42 and NULL across three rows store 15, 42 and NULL,
				// show 15, 42 and a dash, and leave maxTimeSinceBackup at 42.
				if(rs.getString("time")!=null) {
					am_prepstmt.setLong(5, rs.getLong("time" ));
					if(rs.getLong("time" )>maxTimeSinceBackup) {
						maxTimeSinceBackup = rs.getLong("time" );
					}
					primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit",
							rs.getLong("time"));
				}else {
					am_prepstmt.setNull(5, Types.BIGINT);
					primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit",
							"-");
				}
				am_prepstmt.setString(6, rs.getString("last_backup_file" ));
				am_prepstmt.setTimestamp(7, rs.getTimestamp("last_backup_date" ));
				am_prepstmt.setTimestamp(8, rs.getTimestamp("errorlogtime" ));
				am_prepstmt.setString(9, rs.getString("errormessage" ));
				am_prepstmt.setLong(10, this.collectionTime);
				am_prepstmt.addBatch();
				// Only rows that were not skipped reach this map, so the threshold step finds no
				// primary details for skipped databases.
				logShippingConfigPrimaryDbs.put(primaryDatabase, primaryDetails);
			}
			// Stored after the loop under a fixed key in the same map as the per-database entries;
			// the threshold step casts it back to Long.
			logShippingConfigPrimaryDbs.put("maxTimeSinceBackup", maxTimeSinceBackup);
			// If the loop throws, executeBatch is never reached and nothing is written; the
			// finally block still closes all three statements.
			am_prepstmt.executeBatch();
			am_prepstmt.clearBatch();
			AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredPrimaryDatabaseDetails()::LogShipping Configured Primary Database details inserted for the MS SQL resource "+obj.getResourceName());
		}
		finally
		{
			// The pooled prepared statement is closed first, apart from the result set and
			// statement that belong to con.
			AMConnectionPool.closePreparedStatement(am_prepstmt);
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return monitorServerforPrimary;
	}

	/**
	 * Does the same for the secondary side. It batches one AM_MSSQL_LOGSHIPPING_SECONDARYSERVER
	 * row per secondary database not marked in disabledSecondaryDatabases, tracks three maxima,
	 * fills logShippingConfigSecondaryDbs and returns secondary-database-to-monitor-server pairs.
	 */
	public Properties insertLogShippingConfiguredSecondaryDatabaseDetails(ListMultimap<String,String> disabledSecondaryDatabases)throws Exception
	{
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement am_prepstmt = null;
		// All three maxima start at 0 and only take non-NULL values, so with no usable rows each
		// is stored as 0.
		long maxTimeSinceCopy = 0;
		long maxTimeSinceRestore = 0;
		long maxRestoreLatency = 0;
		Properties monitorServerforSecondary = new Properties();
		long executiontime= System.currentTimeMillis();
		try
		{
			stmt = con.createStatement();
			if(enableQueryTimeOut) {
				stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());

			}
			String valArray = null;
			String append_query=" ";
			String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
			if (val != null && !"".equals(val) && !"none".equals(val))
			{

				valArray = AMSecurityUtil.splitAndParseAsLong(val, ",", false);
					append_query = " JOIN sys.databases on databases.name = ms.secondary_database and databases.state not IN("+valArray+") ";

			}
			// time_since_copy and time_since_restore are minutes from the last copy and restore
			// dates to now. The history subquery keeps rows whose log_time equals the latest log
			// time of some copy or restore agent. CASE splits these rows into copy columns
			// (agent_type 1) and restore columns (agent_type 2), and max collapses them to one row
			// per agent, joined on secondary_id. Error texts and times are taken only for the copy
			// and restore session ids found there.
			String logShippingQuery = "select secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server,ms.last_copied_file,last_restored_file,"
					+ "ms.last_copied_date,last_restored_date,last_restored_latency,DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy,DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore"
					+ ",copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime "
					+ ",restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from ( select case agent_type when 2 then message else null end as  restore_error_msg from msdb..log_shipping_monitor_error_detail "
					+ "where agent_id=ms.secondary_id and session_id in (restore_session_id) ) as t FOR XML PATH('') ), 1, 1, ''),"
					+ "copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as  copy_error_msg from msdb..log_shipping_monitor_error_detail "
					+ "where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t FOR XML PATH('') ), 1, 1, '')"
					+ ", copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id),"
					+ "restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id)"
					+ " , secdetails.copy_job_id, secdetails.restore_job_id from msdb..log_shipping_monitor_secondary ms "+ append_query +"left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id"
					+ " left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id) as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,"
					+ "max(t.restore_logtime) as restore_logtime from (select case agent_type when 1 then max(session_status) else null end as copied_status,case agent_type when 1 then session_id else null end as copy_session_id,"
					+ "case agent_type when 1 then max(log_time) else null end as copy_logtime,case agent_type when 2 then max(session_status) else null end as restore_status,case agent_type when 2 then session_id else null end as restore_session_id,"
					+ "case agent_type when 2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from msdb..log_shipping_monitor_history_detail "
					+ "where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) history on ms.secondary_id=history.agent_id";
			rs = stmt.executeQuery(logShippingQuery);
			executiontime= System.currentTimeMillis()-executiontime;
			AMLog.info("MSSQL["+obj.getresourceID()+"]::insertLogShippingConfiguredSecondaryDatabaseDetails()::LogShippingConfigured SecondaryDatabase query executed in MSSQL after "+executiontime+"ms.");
			am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING_SECONDARYSERVER (RESOURCEID,DBNAME,COPIEDFILE,RESTOREDFILE,COPIEDTIME,"
								+ "RESTOREDTIME,TIMESINCECOPY,TIMESINCERESTORE,RESTORELATENCY,RESTORESTATUS,COPYSTATUS,"
								+ "AGENTTYPE,COPY_ERRORLOGTIME,RESTORE_ERRORLOGTIME,COPY_ERRORMESSAGE,RESTORE_ERRORMESSAGE,COLLECTIONTIME,SECONDARYSERVER)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			while(rs.next())
			{
				String secondaryDatabase = rs.getString("secondary_database");
				String copy_job_id = rs.getString("copy_job_id");
				String restore_job_id = rs.getString("restore_job_id");
				// skip databases whose copy/restore jobs are disabled (reverse log shipping)
				boolean skipReverseLogShippingConfiguredDB = false;
				// The row's key is rebuilt as copy_job_id#@@#restore_job_id, so a database is
				// skipped only when both ids match a stored pair. For example, a stored A#@@#B
				// skips a row with copy A and restore B, but not one with copy A and restore C.
				for(String secondaryJob : disabledSecondaryDatabases.get(secondaryDatabase))
				{
                    if(secondaryJob.equalsIgnoreCase(copy_job_id + "#@@#" + restore_job_id))
                    {
                        skipReverseLogShippingConfiguredDB = true;
                        break;
                    }
				}
                if(skipReverseLogShippingConfiguredDB)
                {
                    continue;
                }
				if(rs.getString("monitor_server")!= null){
					monitorServerforSecondary.put(secondaryDatabase, rs.getString("monitor_server"));
				}
				// The same rule applies to the time and latency columns below: NULL is stored as a
				// NULL BIGINT and shown as a dash; any other value is stored, shown and compared
				// against the running maximum.
				Map<String, Object> secondaryDetails = new HashMap<String, Object>();
				am_prepstmt.setInt(1, Integer.valueOf(obj.getresourceID()));
				am_prepstmt.setString(2, secondaryDatabase);
				am_prepstmt.setString(3, rs.getString("last_copied_file" ));
				am_prepstmt.setString(4, rs.getString("last_restored_file" ));
				am_prepstmt.setTimestamp(5, rs.getTimestamp("last_copied_date" ));
				am_prepstmt.setTimestamp(6, rs.getTimestamp("last_restored_date" ));
				if(rs.getString("time_since_copy")==null) {
					am_prepstmt.setNull(7, Types.BIGINT);
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit",
				        "-");
				}else {
					am_prepstmt.setLong(7, rs.getLong("time_since_copy" ));
					if(rs.getLong("time_since_copy" )>maxTimeSinceCopy) {
						maxTimeSinceCopy = rs.getLong("time_since_copy" );
					}
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit",
							rs.getLong("time_since_copy"));
				}
				if(rs.getString("time_since_restore")==null) {
					am_prepstmt.setNull(8, Types.BIGINT);
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit",
				        "-");
				}else {
					am_prepstmt.setLong(8, rs.getLong("time_since_restore" ));
					if(rs.getLong("time_since_restore" )>maxTimeSinceRestore) {
						maxTimeSinceRestore = rs.getLong("time_since_restore" );
					}
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit",
							rs.getLong("time_since_restore"));
				}
				// Latency is taken as reported by the monitor view; it is not computed here.
				if(rs.getString("last_restored_latency")==null) {
					am_prepstmt.setNull(9, Types.BIGINT);
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit",
				        "-");
				}else {
					am_prepstmt.setLong(9, rs.getLong("last_restored_latency" ));
					if(rs.getLong("last_restored_latency" )>maxRestoreLatency) {
						maxRestoreLatency = rs.getLong("last_restored_latency" );
					}
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit",
							rs.getLong("last_restored_latency"));
				}
				// Unlike the primary table, these status columns hold text. A NULL code stores
				// NULL, since getString returned null, and shows a dash; any other code stores and
				// shows its text, so 2 gives Success.
				if(rs.getString("restore_status")==null) {
					am_prepstmt.setString(10, rs.getString("restore_status"));
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus",
						"-");
				}else {
					am_prepstmt.setString(10, logShippingStatus.get(rs.getInt("restore_status" )));
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus",
							logShippingStatus.get(rs.getInt("restore_status" )));
				}
				if(rs.getString("copied_status")==null) {
					am_prepstmt.setString(11, rs.getString("copied_status"));
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus",
						"-");
				}else {
					am_prepstmt.setString(11, logShippingStatus.get(rs.getInt("copied_status" )));
					secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus",
							logShippingStatus.get(rs.getInt("copied_status")));
				}
				// AGENTTYPE is always the text Restore for secondary rows, whatever the history
				// rows held.
				am_prepstmt.setString(12, "Restore");
				am_prepstmt.setTimestamp(13, rs.getTimestamp("copy_errorlogtime" ));
				am_prepstmt.setTimestamp(14, rs.getTimestamp("restore_errorlogtime" ));
				am_prepstmt.setString(15, rs.getString("copyerrormessage" ));
				am_prepstmt.setString(16, rs.getString("restoreerrormessage" ));
				am_prepstmt.setLong(17,this.collectionTime );
				am_prepstmt.setString(18,rs.getString("secondary_server" ));
				am_prepstmt.addBatch();
				logShippingConfigSecondaryDbs.put(secondaryDatabase, secondaryDetails);
			}
			// Stored under fixed keys in the same map as the per-database entries;
			// applyThresholdforLogShippingDetails casts each back to Long.
			logShippingConfigSecondaryDbs.put("maxTimeSinceCopy", maxTimeSinceCopy);
			logShippingConfigSecondaryDbs.put("maxTimeSinceRestore", maxTimeSinceRestore);
			logShippingConfigSecondaryDbs.put("maxRestoreLatency", maxRestoreLatency);

			// Same all-or-nothing batch as the primary method: an exception inside the loop means
			// no secondary row is written.
			am_prepstmt.executeBatch();
			am_prepstmt.clearBatch();
			AMLog.info("MSSQL[" + obj.getresourceID() + "]::insertLogShippingConfiguredSecondaryDatabaseDetails()::LogShipping Configured Secondary Database details inserted for the MS SQL resource "+obj.getResourceName());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(am_prepstmt);
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return monitorServerforSecondary;
	}

	/**
	 * Reconciles AM_MSSQL_LOGSHIPPING_CONFIGURATION with the pairs the monitored server reports.
	 * Unchanged rows are left alone, changed ones are updated and new ones are inserted, each as
	 * its own statement. It returns primary database to secondary server for every reported row
	 * that is not skipped as reverse log shipping, and it finishes by running thresholds or
	 * clearing alerts.
	 */
	public Map insertOrUpdateLogShippingConfiguredDatabasesInSQLServer(Properties monitorServerforPrimary, Properties monitorServerforSecondary,
			Multimap<String, String> disabledPrimaryDatabases, Multimap<String, String> disabledSecondaryDatabases)throws Exception
	{
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement am_prepstmt = null;
		ResultSet rs1 = null;
		List logShippingConfigDBList = new ArrayList();
		// Keyed by primary database name, so several pairs with one primary keep only the last
		// secondary server; checkAndRemoveLogShippingConfigurationfromAM only tests the keys.
		Map logShippingdatabases = new HashMap();
		// Holds the stored rows for this resource, each with its primary server, primary database,
		// monitor server and role, for the comparison in the loop below.
		Map logshippingconfiguration = new HashMap();

		long executiontime= System.currentTimeMillis();
		try {
			// Stored rows are keyed resourceId#@@#secondaryServer#@@#secondaryDb, which matches
			// the key built per row below. If this read fails, the error is passed to the caller,
			// so no row is written.
			rs1 = AMConnectionPool.executeQueryStmt("select RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID=" + obj.getresourceID());
			while (rs1.next()) {
				Map h = new HashMap();
				h.put("PrimaryServer", rs1.getString("PRIMARYSERVER"));
				h.put("PrimaryDatabase",rs1.getString("PRIMARYDATABASE"));
				h.put("MonitorServer",rs1.getString("MONITORSERVER"));
				h.put("Role",rs1.getString("ROLE"));
				logshippingconfiguration.put(rs1.getString("RESOURCEID")+"#@@#"+rs1.getString("SECONDARYSERVER")+"#@@#"+rs1.getString("SECONDARYDATABASE"), h);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			AMConnectionPool.closeResultSet(rs1);
		}
		try
		{
			stmt = con.createStatement();
			if(enableQueryTimeOut) {
				stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout()); 

			}
			// The timer restarts here, so the logged time covers the configuration query and not
			// the stored-row read above.
			executiontime= System.currentTimeMillis();
			String logShippingQuery = "";
			String valArray = null;
			String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
			// The same config switch as in the other methods, but here it also changes how Role
			// and monitor_server are derived.
			if (val != null && !"".equals(val) && !"none".equals(val))

			{
				valArray = AMSecurityUtil.splitAndParseAsLong(val, ",", false);

				// Exclusion variant: a join to sys.databases drops databases in excluded states.
				// Role is Secondary or Primary depending on which name matched sys.databases,
				// checked in that order, and monitor_server is always '-', so the loop resolves it
				// from the Properties.
				logShippingQuery = "select distinct case when prim.primary_database = secd.primary_database then prim.primary_database"
						+ " when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db, "
						+ "case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server, "
						+ "case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then "
						+ "secddetail.secondary_database end as secondary_db, "
						+ "case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server"
						+ ", case when secd.secondary_database is not null and s.name = secd.secondary_database then 'Secondary'"
						+ " when prim.primary_database is not null and s.name = prim.primary_database then 'Primary' end as Role,"
						+ " '-' as monitor_server,prim.backup_job_id,secd.copy_job_id,secd.restore_job_id from (select p.primary_database,p.primary_server,p.primary_id,pdb.backup_job_id from msdb..log_shipping_monitor_primary p join msdb..log_shipping_primary_databases pdb on p.primary_id =pdb.primary_id)prim"
						+ " full outer join (select s.secondary_database,s.secondary_server,s.primary_database,s.primary_server,secdetails.copy_job_id,secdetails.restore_job_id,secdetails.secondary_id from msdb..log_shipping_monitor_secondary s join msdb..log_shipping_secondary secdetails on s.secondary_id = secdetails.secondary_id)secd on prim.primary_server = secd.primary_server "
						+ "and prim.primary_database = secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on"
						+ " secddetail.primary_id = prim.primary_id JOIN sys.databases as s ON (s.name = prim.primary_database or s.name = secd.secondary_database) and s.state not IN("+valArray+") ";
			}
			else {
				// No-exclusion variant. primary_db and primary_server come from the primary view,
				// or from the secondary view when that is missing. secondary_db and
				// secondary_server come from the secondary view, or from
				// log_shipping_primary_secondaries. Role is Monitor when both views hold the pair,
				// Primary when only the primary view does and Secondary otherwise. Only Monitor
				// rows get @@SERVERNAME as monitor_server.
				logShippingQuery = "select distinct case when prim.primary_database= secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db,case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server,case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db,case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server, case when prim.primary_database is not null and secd.primary_database is not null then 'Monitor' when prim.primary_database is not null and secd.primary_database is null then 'Primary' else 'Secondary' end as Role,case when prim.primary_database is not null and secd.primary_database is not null then @@SERVERNAME else '-' end as monitor_server,prim.backup_job_id,secd.copy_job_id,secd.restore_job_id from (select p.primary_database, p.primary_server, p.primary_id,pdb.backup_job_id from msdb..log_shipping_monitor_primary p join msdb..log_shipping_primary_databases pdb on p.primary_id = pdb.primary_id) prim full outer join  (select s.secondary_database, s.secondary_server,s.primary_database, s.primary_server, secdetails.copy_job_id, secdetails.restore_job_id, secdetails.secondary_id from msdb..log_shipping_monitor_secondary s join msdb..log_shipping_secondary secdetails on s.secondary_id = secdetails.secondary_id) secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id=prim.primary_id";
			}
			rs = stmt.executeQuery(logShippingQuery);
			executiontime= System.currentTimeMillis()-executiontime;
			AMLog.info("MSSQL["+obj.getresourceID()+"]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::LogShipping Configured database query executed in MSSQL after "+executiontime+"ms.");
			String updateQuery = "update AM_MSSQL_LOGSHIPPING_CONFIGURATION set PRIMARYSERVER = ?, PRIMARYDATABASE = ?, MONITORSERVER = ?, ROLE = ? ,COLLECTIONTIME = ? where RESOURCEID = ? and SECONDARYSERVER = ? and SECONDARYDATABASE = ? ";
			String insertQuery = "insert into AM_MSSQL_LOGSHIPPING_CONFIGURATION (RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?)";
			while(rs.next())
			{
				String primaryDatabase = rs.getString("primary_db");
				String backup_job_id = rs.getString("backup_job_id");
				boolean skipReverseLogShippingConfiguredDB = false;
				// A row is dropped when its primary name has this row's backup job among the
				// disabled primaries or, checked next, its secondary name has this row's
				// copy#@@#restore pair among the disabled secondaries. Dropped rows are not
				// written, not returned and not passed to thresholds.
				for(String backUpJobIDVal : disabledPrimaryDatabases.get(primaryDatabase))
				{
					if(backUpJobIDVal.equalsIgnoreCase(backup_job_id))
					{
						skipReverseLogShippingConfiguredDB = true;
						break;
					}
				}

				if(skipReverseLogShippingConfiguredDB){
					continue;
				}

				String secondaryDatabase = rs.getString("secondary_db");
				String copy_job_id = rs.getString("copy_job_id");
				String restore_job_id = rs.getString("restore_job_id");

				skipReverseLogShippingConfiguredDB = false;

				for(String secondaryJob : disabledSecondaryDatabases.get(secondaryDatabase))
				{
					if(secondaryJob.equalsIgnoreCase(copy_job_id + "#@@#" + restore_job_id))
					{
						skipReverseLogShippingConfiguredDB = true;
						break;
					}
				}

				if(skipReverseLogShippingConfiguredDB){
					continue;
				}
				// When the query leaves '-', the monitor server comes from the Properties returned
				// by the insert methods: by primary name for Primary rows and by secondary name
				// for Secondary rows. For example, a Primary row for Sales with Sales mapped to
				// MON1 gets MON1; with no entry it stays empty.
				String monitor_server = "";
				if(rs.getString("monitor_server").equals("-")) {
					String role = rs.getString("Role");
					if(role.equals(PRIMARY_ROLE)) {
						if(monitorServerforPrimary.containsKey(primaryDatabase))
						monitor_server = (String)monitorServerforPrimary.get(primaryDatabase);
					}else if(role.equals(SECONDARY_ROLE)) {
						if(monitorServerforSecondary.containsKey(secondaryDatabase)) {
							monitor_server = (String)monitorServerforSecondary.get(secondaryDatabase);						}
					}
				}else {
					monitor_server = rs.getString("monitor_server");
				}
				logShippingdatabases.put(primaryDatabase, rs.getString("secondary_server"));
				// Display map for the threshold step, holding the two names and the role;
				// applyThresholdforLogShippingDetails adds status and time values into these same
				// map objects.
				Map logShippingDetails = new HashMap();
				logShippingDetails.put("am.webclient.mssql.logshippingdetails.primarydb",
						primaryDatabase);
				logShippingDetails.put("am.webclient.mssql.logshippingdetails.secondarydb",
						rs.getString("secondary_db"));
				logShippingDetails.put("am.webclient.mssql.availabilityreplica.role.text",
						rs.getString("Role"));
				logShippingConfigDBList.add(logShippingDetails);
				// Same key layout as the stored-row map built above, so a pair that is already
				// stored is found here.
				String secondaryConfigdetails = obj.getresourceID()+"#@@#"+rs.getString("secondary_server")+"#@@#"+rs.getString("secondary_db");
				if(logshippingconfiguration!=null &&  logshippingconfiguration.containsKey(secondaryConfigdetails)) {
					Map h =  (Map) logshippingconfiguration.get(secondaryConfigdetails);
					// All four stored values must equal the new ones for the row to be left
					// untouched. The comparisons are exact and case-sensitive, and an unchanged
					// row does not get a new COLLECTIONTIME.
					if((h.get("PrimaryServer")).equals(rs.getString("primary_server"))&& ((h.get("PrimaryDatabase")).equals(primaryDatabase))
							&& (h.get("MonitorServer")).equals(monitor_server) && (h.get("Role")).equals(rs.getString("Role"))) {
						continue;
					}else {
						// A prepared statement is made and closed for each changed row, and
						// am_prepstmt is reset to null so the finally block does not close it a
						// second time.
						am_prepstmt = AMConnectionPool.getPreparedStatement(updateQuery);
						am_prepstmt.setString(1,rs.getString("primary_server"));
						am_prepstmt.setString(2,primaryDatabase);
						am_prepstmt.setString(3,monitor_server);
						am_prepstmt.setString(4,rs.getString("Role"));
						am_prepstmt.setLong(5,this.collectionTime);
						am_prepstmt.setInt(6,Integer.valueOf(obj.getresourceID()));
						am_prepstmt.setString(7,rs.getString("secondary_server"));
						am_prepstmt.setString(8,secondaryDatabase);
						am_prepstmt.executeUpdate();
						am_prepstmt.clearParameters();
						AMLog.info("MSSQL["+obj.getresourceID()+"]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
								+ "update query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully "+obj.getResourceName());
						AMConnectionPool.closePreparedStatement(am_prepstmt);
						am_prepstmt = null;
					}
				}
				else{
					// A pair not stored yet is inserted with this run's collection time; the
					// statement handling matches the update branch.
					am_prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
					am_prepstmt.setInt(1,Integer.valueOf(obj.getresourceID()));
					am_prepstmt.setString(2,rs.getString("primary_server"));
					am_prepstmt.setString(3,primaryDatabase);
					am_prepstmt.setString(4,rs.getString("secondary_server"));
					am_prepstmt.setString(5,secondaryDatabase);
					am_prepstmt.setString(6,monitor_server);
					am_prepstmt.setString(7,rs.getString("Role"));
					am_prepstmt.setLong(8,this.collectionTime);
					am_prepstmt.executeUpdate();
					am_prepstmt.clearParameters();
					AMLog.info("MSSQL["+obj.getresourceID()+"]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::"
							+ "insert query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully "+obj.getResourceName());
					AMConnectionPool.closePreparedStatement(am_prepstmt);
					am_prepstmt = null;
				}
			}
			AMLog.info("MSSQL["+obj.getresourceID()+"]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::Inserted LogShipping Configured Databases in the MSSQL resource "+obj.getResourceName());
			// With no reported pairs left, the five log shipping alerts are cleared under the same
			// attribute ids that the threshold step raises them under. Otherwise thresholds are
			// evaluated on the collected list.
			if (logShippingConfigDBList.size() > 0) {
				applyThresholdforLogShippingDetails(logShippingConfigDBList);
			}else {
				int[] logshippingattributes = {3860,3861,71082,71083,71084};
				for(Integer attid : logshippingattributes) {
					FaultUtil.clearAlert(obj.getresourceID()+"_"+attid);
				}
			}
		} finally {
			AMConnectionPool.closePreparedStatement(am_prepstmt);
			try
			{
				if(rs!=null)
				{
					rs.close();
					rs = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return logShippingdatabases;
	}

	/**
	 * Enriches each configuration map in place with the details stored by the insert methods,
	 * according to its role. It collects the distinct status texts for the pattern-match attribute
	 * 3860 and applies numeric thresholds to the worst time and latency values for 3861, 71082,
	 * 71083 and 71084. The max entries of both instance maps are cast to Long, so both insert
	 * methods must have run on this instance first.
	 */
	public void applyThresholdforLogShippingDetails(List logShippingConfigDBList)
	{
		// Results are applied through this fresh applier, while checkPatternMatch matches through
		// the field set by the constructor.
		AMThresholdApplier apply = new AMThresholdApplier();
		StringBuffer statuscriticalmessagen = new StringBuffer();
		String statuscriticalmessage ="";
		StringBuffer backupcriticalmessagen = new StringBuffer();
		String backuptimecriticalmessagen = "";
		StringBuffer copycriticalmessagen = new StringBuffer();
		String copyTimecriticalmessagen = "";
		StringBuffer restoretimecriticalmessagen = new StringBuffer();
		String restoreTimecriticalmessagen = "";
		StringBuffer restoreLatencycriticalmessagen = new StringBuffer();
		String restoreLatencycriticalmessage = "";

		// Distinct status texts across all databases, including the dash used for missing values,
		// so a dash can itself take part in pattern matching.
		List status = new ArrayList();

		// Read again here because the Monitor branch below merges primary details only when no
		// exclusion is configured.
		String  val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");

		for (int i = 0; i < logShippingConfigDBList.size(); i++) {
			Map logshippingDbs = (Map)logShippingConfigDBList.get(i);
			String role = (String)logshippingDbs.get("am.webclient.mssql.availabilityreplica.role.text");
			String primarydb = (String)logshippingDbs.get("am.webclient.mssql.logshippingdetails.primarydb");
			String bkupSt = null;
			String cpySt = null;
			String restSt = null;
			// A Primary row gets its backup details and NA for every copy and restore column, so
			// each report column has a value.
			if("Primary".equalsIgnoreCase(role) && logShippingConfigPrimaryDbs.containsKey(primarydb)) {
				logshippingDbs.putAll((Map)logShippingConfigPrimaryDbs.get(primarydb));
				logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", "NA");
				logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", "NA");
				logshippingDbs.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", "NA");
				logshippingDbs.put("am.webclient.mssql.logshippingdetails.copystatus", "NA");
				logshippingDbs.put("am.webclient.mssql.logshippingdetails.restorestatus", "NA");
				bkupSt =  (String) ((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
				if(!status.contains(bkupSt)) {
					status.add(bkupSt);
				}
			}else if("Secondary".equalsIgnoreCase(role)|| "Monitor".equalsIgnoreCase(role)) {
				String secondarydb = (String)logshippingDbs.get("am.webclient.mssql.logshippingdetails.secondarydb");
				if(logShippingConfigSecondaryDbs.containsKey(secondarydb)) {
					logshippingDbs.putAll((Map)logShippingConfigSecondaryDbs.get(secondarydb));
					cpySt =  (String) ((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.copystatus");
					restSt =  (String) ((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.restorestatus");
					if(!status.contains(cpySt)) {
						status.add(cpySt);
					}if(!status.contains(restSt)) {
						status.add(restSt);
					}
				}
				// A Monitor row with no exclusion configured also gets backup status and time.
				// Every other row reaching this point shows NA for them. Monitor rows only come
				// from the query variant used without an exclusion, so the extra check agrees with
				// that.
				if("Monitor".equalsIgnoreCase(role) && (val == null || "".equals(val) || "none".equals(val))) {
					if(logShippingConfigPrimaryDbs.containsKey(primarydb)) {
						logshippingDbs.putAll((Map)logShippingConfigPrimaryDbs.get(primarydb));
						bkupSt =  (String) ((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
						if(!status.contains(bkupSt)) {
							status.add(bkupSt);
						}
					}
				}else {
					logshippingDbs.put("am.webclient.oracle.backUPJobs.column.status.heading", "NA");
					logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", "NA");
				}
			}
		}
		// With no threshold profile for 3860, statusValue stays empty and all three flags stay
		// false.
		String entity = AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()),"3860");
		HashMap<String, String> p = null;
		String statusValue = "";
		boolean status_critical = false;
		boolean status_warning = false;
		boolean status_clear = false;
		// Levels are tried in the order critical, warning, info, and the first one that matches
		// ends the checks. severityValue collects the matched status text, so statusValue is that
		// text or empty.
		if (entity != null) {
			p = AMCacheHandler.getThresholdProfile(entity);
			List<String> severityValue = new ArrayList<>();
			status_critical = checkPatternMatch(severityValue, status, p.get("CRITICALTHRESHOLDCONDITION"), p.get("CRITICALTHRESHOLDVALUE"));
			if (!status_critical) {
				status_warning = checkPatternMatch(severityValue, status, p.get("WARNINGTHRESHOLDCONDITION"), p.get("WARNINGTHRESHOLDVALUE"));
			}
			if (!status_critical && !status_warning) {
				status_clear = checkPatternMatch(severityValue, status, p.get("INFOTHRESHOLDCONDITION"), p.get("INFOTHRESHOLDVALUE"));
			}
			statusValue = severityValue.isEmpty() ? "" : severityValue.get(0);
		}

		// Report column order; the indexes 5 to 8 passed below equal the positions of the four
		// time columns in this list.
		List<String> columnsListForPDFReport = new ArrayList<String>();
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.primarydb");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.secondarydb");
		columnsListForPDFReport.add("am.webclient.oracle.backUPJobs.column.status.heading");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.copystatus");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.restorestatus");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit");
		columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit");

		if ((status_critical || status_warning)&& (statuscriticalmessagen.length() > 0)) {
			statuscriticalmessage = GenURLForHTML.genURLForDBMonitors(
					statuscriticalmessagen, obj.getResourceName(), "MSSQL","Log Shipping Status");
		}
		// The pattern matcher receives the matched status text, or an empty string when nothing
		// matched or no profile exists.
		apply.applyPatternMatcher(obj.getresourceID(), 3860, statusValue,this.collectionTime, statuscriticalmessage);

		// Each numeric attribute is judged on the largest value across all databases, so backups
		// that are 15 and 42 minutes old give 42 for 3861. A non-empty returned buffer is turned
		// into the alert message below.
		backupcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData (obj.getresourceID(), logShippingConfigDBList,String.valueOf(((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue()), "3861",columnsListForPDFReport, 5);
		copycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData (obj.getresourceID(), logShippingConfigDBList,String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue()), "71082",columnsListForPDFReport, 6);
		restoretimecriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData (obj.getresourceID(), logShippingConfigDBList,String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue()), "71083",columnsListForPDFReport, 7);
		restoreLatencycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData (obj.getresourceID(), logShippingConfigDBList,String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue()), "71084",columnsListForPDFReport, 8);

		if (backupcriticalmessagen.length() > 0) {
			backuptimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(backupcriticalmessagen, obj.getResourceName(), "MSSQL","Time Since Backup");
		}
		// Each threshold is applied even when its message stays empty, so the value is still
		// recorded and judged.
		apply.applyThreshold(obj.getresourceID(), 3861, ((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue(),
				this.collectionTime, backuptimecriticalmessagen);
		if (copycriticalmessagen.length() > 0) {
			copyTimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(copycriticalmessagen, obj.getResourceName(), "MSSQL","Time Since Copy");
		}
		apply.applyThreshold(obj.getresourceID(), 71082, ((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue(),
				this.collectionTime, copyTimecriticalmessagen);
		if (restoretimecriticalmessagen.length() > 0) {
			restoreTimecriticalmessagen = GenURLForHTML.genURLForDBMonitors(restoretimecriticalmessagen, obj.getResourceName(), "MSSQL","Time Since Restore");
		}
		apply.applyThreshold(obj.getresourceID(), 71083, ((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue(),
				this.collectionTime, restoreTimecriticalmessagen);
		if (restoreLatencycriticalmessagen.length() > 0) {
			restoreLatencycriticalmessage = GenURLForHTML.genURLForDBMonitors(restoreLatencycriticalmessagen, obj.getResourceName(), "MSSQL","Restore Latency");
		}
		apply.applyThreshold(obj.getresourceID(), 71084, ((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue(),
				this.collectionTime, restoreLatencycriticalmessage);
		AMLog.info("MSSQL["+obj.getresourceID()+"]::applyThresholdforLogShippingDetails()::Threshold is applied for LogShipping Attributes in MSSQL resource "+obj.getResourceName());
	}

	/**
	 * Deletes stored configuration for resource obj whose PRIMARYDATABASE is no longer a key of
	 * logShippingdatabases, then the matching detail rows. Errors are logged and printed, never
	 * thrown. The obj parameter, not the field, supplies the resource id.
	 */
	public void checkAndRemoveLogShippingConfigurationfromAM(ResourceConfig obj,Map logShippingdatabases)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector primaryDBName = new Vector();
		Vector secondaryDBName = new Vector();
		try
		{
			rs = AMConnectionPool.executeQueryStmt("select * from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+obj.getresourceID());
			ps = AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where SECONDARYDATABASE =? and SECONDARYSERVER =? and RESOURCEID= ?");
			while (rs.next())
			{
				// For example, if rows for Sales (Primary) and HR (Secondary) are stored and only
				// Sales is returned, the HR row is deleted and its secondary name is removed from
				// AM_MSSQL_LOGSHIPPING_SECONDARYSERVER, while nothing is removed from
				// AM_MSSQL_LOGSHIPPING.
				if (!logShippingdatabases.containsKey(rs.getString("PRIMARYDATABASE")))
				{
					// Only rows whose role is not Secondary add their primary name to the
					// AM_MSSQL_LOGSHIPPING delete; every removed row adds its secondary name.
					if(!rs.getString("ROLE").equals("Secondary")){
						primaryDBName.add(rs.getString("PRIMARYDATABASE"));}
					secondaryDBName.add(rs.getString("SECONDARYDATABASE"));
					ps.setString(1,rs.getString("SECONDARYDATABASE"));
					ps.setString(2,rs.getString("SECONDARYSERVER"));
					ps.setInt(3,obj.getresourceID());
					ps.addBatch();
				}
			}
			// The configuration deletes run as one batch before the detail deletes; the inner try
			// below means a failed detail delete is only logged.
			ps.executeBatch();
			ps.clearBatch();
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			try {
				if(!secondaryDBName.isEmpty()) {
					// The IN clause is built for the collected count and the loop binds one name
					// per position from 1 to n; the resource id is written into the SQL text.
					ps =  AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where DBNAME "
							+ DBQueryUtil.getInPreparedStmt(secondaryDBName.size())+" and RESOURCEID="+obj.getresourceID());
					for (int i = 0; i < secondaryDBName.size(); i++) {
						ps.setString(i + 1, (String)secondaryDBName.get(i));
					}
					ps.executeUpdate();
					AMConnectionPool.closePreparedStatement(ps);
					ps = null;

				}if(!primaryDBName.isEmpty()) {
					ps =  AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING where DBNAME "
							+ DBQueryUtil.getInPreparedStmt(primaryDBName.size())+" and RESOURCEID="+obj.getresourceID());
					for (int i = 0; i < primaryDBName.size(); i++) {
						ps.setString(i + 1, (String)primaryDBName.get(i));
					}
					// This last statement is left open here and is closed with the result set in
					// the finally block.
					ps.executeUpdate();
				}
			}
			catch(Exception e){
				AMLog.debug("MSSQL["+obj.getresourceID()+"]::checkAndRemoveLogShippingConfigurationfromAM()::Problem in deleting removed LOGSHIPPING Data tables for the MSSQL resource "+obj.getResourceName()+" due to error : "+e.getMessage());
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("MSSQL["+obj.getresourceID()+"]::checkAndRemoveLogShippingConfigurationfromAM()::Problem in deleting removed LOGSHIPPING CONFIGURATION for the MSSQL resource "+obj.getResourceName()+" due to error : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Tests the collected status texts against one threshold condition through
	 * apply.checkForMatch. For CT, QL, SW and EW, one matching status is enough: the first match
	 * is added to severityValue and the loop stops. For any other condition every status must
	 * match, and then the first status is added. At most one value is added per call, and only
	 * when the call returns true.
	 */
	public boolean checkPatternMatch(List severityValue, List status, String condition, String thresholdValue) {
		boolean toreturn = false;
		int ct = 0;
		HashMap thresholdMatch = null;
		for(int j=0;j<status.size();j++)
		{
			// A null result from checkForMatch counts as no match for either kind of condition.
			thresholdMatch = apply.checkForMatch((String)status.get(j),condition,thresholdValue);
			if(condition.equals("CT") || condition.equals("QL") || condition.equals("SW") || condition.equals("EW"))
			{
				if(thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString()))
				{
					severityValue.add((String)status.get(j));
					toreturn = true;
					break;
				}
			}else
			{
				if(thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString()))
				{
					ct++;
				}
			}
		}
		// for the other conditions every status has to match
		if(!toreturn)
		{
			// For the single-match conditions ct stays 0, so a miss returns false whenever status
			// has entries. For example, the statuses Success and Error under a condition that both
			// match give ct 2, equal to size 2, so the method returns true and adds Success.
			if(status.size() == ct)
			{
				toreturn = true;
				severityValue.add((String)status.get(0));
			}
		}
		return toreturn;
	}
}
