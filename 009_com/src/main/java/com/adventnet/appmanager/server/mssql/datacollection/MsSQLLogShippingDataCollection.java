/*
 * Reads SQL Server log shipping state from the msdb monitor tables over the monitored server's
 * connection, stores it in the AM_MSSQL_LOGSHIPPING, AM_MSSQL_LOGSHIPPING_SECONDARYSERVER and
 * AM_MSSQL_LOGSHIPPING_CONFIGURATION tables, and raises threshold alerts from it. The primary and
 * secondary insert methods each write one row per database, fill an instance map with display
 * values and the largest lag values, and return database-to-monitor-server mappings. Those two
 * mappings feed the configuration sync, which inserts or updates configuration rows and then
 * applies thresholds by reading both instance maps, so both insert methods must run first on the
 * same instance. The map of primary database to secondary server that the sync returns drives the
 * removal of configurations the server no longer reports.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.GenURLForHTML;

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

/*
 * This class is used to collect the data's related to LOG Shipping DATABASES in MSSQL Resources. 
 */

  
public class MsSQLLogShippingDataCollection {
	
	/**
	 * Connection to the monitored SQL Server; every msdb query runs on it, while the local tables
	 * are written through AMConnectionPool statements.
	 */
	Connection con = null;
    /**
     * Supplies the resource ID written into every row and used in every WHERE clause, and the
     * resource name used in log and alert messages.
     */
    ResourceConfig obj =null;
    /**
     * Time of this poll, stored as COLLECTIONTIME in each inserted or updated row and passed to
     * every threshold call.
     */
    long collectionTime  = 0L;
    /**
     * Replaced by the constructor argument; applyThresholdforLogShippingDetails creates and uses
     * its own local applier rather than this field.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    
    /**
     * The same instance must be used for the whole sequence of calls, because the two per-database
     * maps below are instance state filled by one method and read by another.
     */
    MsSQLLogShippingDataCollection(Connection con,ResourceConfig obj,long collectionTime,AMThresholdApplier apply)
    {
    	this.con =con;
    	this.obj =obj;
    	this.collectionTime = collectionTime;
    	this.apply =apply;
    	
    }
    
    /**
     * Maps msdb session_status codes 0 to 4 to the labels stored and shown for backup, copy and
     * restore state; a code outside that range maps to null.
     */
    public static Map<Integer,String> logShippingStatus = new HashMap<Integer,String>();
    /**
     * Maps agent_type codes 0 to 2 to the job names Backup, Copy and Restore.
     */
    public static Map<Integer,String> logShippingAgentType;
    /**
     * Filled by the primary insert: primary database name to its display values (status label and
     * minutes since backup), plus the key maxTimeSinceBackup holding a Long.
     */
    private Map logShippingConfigPrimaryDbs = new HashMap();
    /**
     * Filled by the secondary insert: secondary database name to its display values, plus Long
     * entries under maxTimeSinceCopy, maxTimeSinceRestore and maxRestoreLatency.
     */
    private Map logShippingConfigSecondaryDbs = new HashMap();
    static
    {
    	logShippingStatus.put(0,"Starting");
    	logShippingStatus.put(1,"Running");
    	logShippingStatus.put(2,"Success");
    	logShippingStatus.put(3,"Error");
    	logShippingStatus.put(4,"Warning");
    	
    	logShippingAgentType =new HashMap<Integer,String>();
    	logShippingAgentType.put(0, "Backup");
    	logShippingAgentType.put(1, "Copy");
    	logShippingAgentType.put(2, "Restore");
    }
    
    /**
     * Reads one row per primary database from msdb..log_shipping_monitor_primary, batches an
     * AM_MSSQL_LOGSHIPPING insert for each, and records display values and the largest
     * minutes-since-backup in logShippingConfigPrimaryDbs. Returns primary database name to
     * monitor server for the rows that report one. SQL errors reach the caller after the
     * statements are closed.
     */
    public Properties insertLogShippingConfiguredPrimaryDatabaseDetails() throws Exception
    {
    	ResultSet rs = null;
    	Statement stmt = null;
    	PreparedStatement am_prepstmt =null;
    	long maxTimeSinceBackup = 0L;
    	Properties monitorServerforPrimary = new Properties();
    	try
    	{
    		stmt = con.createStatement();
    		// time is minutes since the last backup. The history join keeps only the latest
    		// history row of each primary; errorlogtime and errormessage cover errors of that
    		// agent logged at or after that row with session_status 3 or higher, the messages
    		// joined by FOR XML PATH into one space-separated string whose leading space STUFF
    		// removes.
    		String logShippingQuery="select mp.primary_id,mp.primary_server,mp.last_backup_date, mp.primary_database,DATEDIFF (minute,mp.last_backup_date,getDate())" +
    				" as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,errorlogtime=(Select max(log_time) from " +
    				" msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3)," +
    				"errormessage=" +
    				"  STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id " +
    				" and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, '') from " +
    				"msdb..log_shipping_monitor_primary mp left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id " +
    				" left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and" +
    				" history.log_time=(select max(log_time) from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id) order by mp.primary_database";
    		rs = stmt.executeQuery(logShippingQuery);
    		// One insert statement serves every row through batching; nothing reaches the table
    		// until executeBatch runs after the loop, so an exception inside the loop writes none
    		// of the rows.
    		am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING (RESOURCEID,DBNAME,AGENTTYPE,STATUS,TIMESINCEBACKUP,BACKUPFILE,LOGTIME,ERRORLOGTIME,ERRORMESSAGE,COLLECTIONTIME)  " +
    		" values(?,?,?,?,?,?,?,?,?,?)");
    		while(rs.next())
    		{
    			
    			Map primaryDetails = new HashMap();
    			// Databases without a monitor server are left out of the returned Properties, so
    			// the configuration sync later finds no entry for them and stores an empty monitor
    			// server name.
    			if(rs.getString("monitor_server")!=null)
    			{
    				monitorServerforPrimary.put(rs.getString("primary_database"), rs.getString("monitor_server"));
    			}
    			am_prepstmt.setInt(1,Integer.valueOf(obj.getresourceID()) );
    			am_prepstmt.setString(2,rs.getString("primary_database"));
    			// getString is tested because getInt returns 0 for SQL NULL, which would be
    			// indistinguishable from agent type 0 or session status 0 (Starting).
    			if(rs.getString("agent_type")!=null)
    			{
    				am_prepstmt.setInt(3,rs.getInt("agent_type"));	
    			}
    			else{
    				am_prepstmt.setNull(3,Types.TINYINT);	
    			}
    			if(rs.getString("session_status")!=null)
    			{
					am_prepstmt.setInt(4, rs.getInt("session_status"));		
					// The display map holds the label while the table column keeps the numeric
					// code; a missing status shows as a dash.
					primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading",logShippingStatus.get(rs.getInt("session_status")));
				}
				else
				{
					primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading", "-");
					am_prepstmt.setNull(4,Types.TINYINT);
				}
				if(rs.getString("time")!=null)
				{
					am_prepstmt.setLong(5,rs.getLong("time"));
					// Only non-null values compete: rows with 15, 40 and NULL minutes leave the
					// maximum at 40, and with no rows or only NULLs it stays 0.
					if(rs.getLong("time") > maxTimeSinceBackup)
					{
						maxTimeSinceBackup = rs.getLong("time");
					}
					primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", rs.getLong("time"));
				}
				else
				{
					am_prepstmt.setNull(5,Types.BIGINT);
					primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", "-");
				}
				am_prepstmt.setString(6,rs.getString("last_backup_file"));
				// The LOGTIME column receives the last backup date from the monitor table.
				am_prepstmt.setTimestamp(7,rs.getTimestamp("last_backup_date"));
				am_prepstmt.setTimestamp(8,rs.getTimestamp("errorlogtime"));
				am_prepstmt.setString(9,rs.getString("errormessage"));
				am_prepstmt.setLong(10,collectionTime);
				am_prepstmt.addBatch();
				// A later row with the same primary database name replaces the earlier display
				// values in the map, although both rows are batched for insert.
				logShippingConfigPrimaryDbs.put(rs.getString("primary_database"), primaryDetails);
    		}
    		// Stored after the loop in the same map as the database entries and always present
    		// once this method completes; applyThresholdforLogShippingDetails unboxes it as a
    		// Long.
    		logShippingConfigPrimaryDbs.put("maxTimeSinceBackup",maxTimeSinceBackup);
    		am_prepstmt.executeBatch();
			am_prepstmt.clearBatch();
    		AMLog.info(new StringBuilder("MSSQL LogShippingUtil : LogShipping Configured Primary Database details inserted in MSSQL resource  ").append(obj.getResourceName()).append(" with monitor resource id: ").append(obj.getresourceID()));
    	
    	}
    	finally
    	{
    		// Each close is attempted on its own: a failure closing the result set is printed and
    		// does not stop the statement from being closed, while exceptions from the try body
    		// still reach the caller.
    		AMConnectionPool.closePreparedStatement(am_prepstmt);
    		try{
    			if(rs!=null)
    			{
    				rs.close();	
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		try
    		{
    			if(stmt!=null){
    				stmt.close();	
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
      * Reads one row per secondary database from msdb..log_shipping_monitor_secondary with its
      * latest copy and restore session state, batches an AM_MSSQL_LOGSHIPPING_SECONDARYSERVER
      * insert for each, and records display values and three maxima in
      * logShippingConfigSecondaryDbs. Returns secondary database name to monitor server for rows
      * that report one.
      */
     public Properties insertLogShippingConfiguredSecondaryDatabaseDetails() throws Exception
    {
    	ResultSet rs = null;
    	Statement stmt = null;
    	PreparedStatement am_prepstmt =null;
    	long maxTimeSinceCopy = 0L;
    	long maxTimeSinceRestore = 0L;
    	long maxRestoreLatency = 0L;
    	Properties monitorServerforSecondary = new Properties();
    	try
    	{
    		stmt = con.createStatement();
    		// The history subquery takes copy (agent_type 1) and restore (agent_type 2) rows at
    		// the latest log times, then groups by agent_id so each secondary gets one row with
    		// separate copy and restore status, session and log time. The error columns gather
    		// that agent's messages and latest error time for exactly those copy and restore
    		// sessions; time_since_copy and time_since_restore are minutes.
    		String logShippingQuery="select ms.secondary_id,secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server,ms.last_copied_file," +
    		"last_restored_file,ms.last_copied_date,last_restored_date,last_restored_latency,DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy," +
    		"DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore,copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime " +
				",restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from (	select case agent_type when 2 then message else null end as " +
    		" restore_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (restore_session_id)" +
    		" ) as t FOR XML PATH('') ), 1, 1, '')," +
    		"copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as " +
    		" copy_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t" +
    		" FOR XML PATH('') ), 1, 1, ''), copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id)," +
    		"restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id) from msdb..log_shipping_monitor_secondary" +
    		" ms left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id)" +
    		" as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,max(t.restore_logtime) as restore_logtime from " +
    		"(select case agent_type when 1 then max(session_status) else null end as  copied_status,case agent_type when 1 then session_id else null end as copy_session_id,case agent_type when 1 then max(log_time) else null end as " +
    		"copy_logtime,case agent_type when 2 then max(session_status) else null end as  restore_status,case agent_type when 2 then session_id else null end as restore_session_id,case agent_type when " +
    		"2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from " +
    		"msdb..log_shipping_monitor_history_detail where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) " +
    		"history on ms.secondary_id=history.agent_id";
    		rs = stmt.executeQuery(logShippingQuery);
    		am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING_SECONDARYSERVER (RESOURCEID,DBNAME,COPIEDFILE,RESTOREDFILE,COPIEDTIME,RESTOREDTIME,TIMESINCECOPY,TIMESINCERESTORE,RESTORELATENCY,RESTORESTATUS,COPYSTATUS,AGENTTYPE,COPY_ERRORLOGTIME,RESTORE_ERRORLOGTIME,COPY_ERRORMESSAGE,RESTORE_ERRORMESSAGE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    		while(rs.next())
    		{
    			// Same filtering as the primary method: only databases that report a monitor
    			// server are returned, keyed by the secondary database name.
    			if(rs.getString("monitor_server")!=null)
    			{
    				monitorServerforSecondary.put(rs.getString("secondary_database"),rs.getString("monitor_server"));
    			}
    			Map secondaryDetails = new HashMap();
    			am_prepstmt.setInt(1,Integer.valueOf(obj.getresourceID()));
    			am_prepstmt.setString(2,rs.getString("secondary_database"));
    			am_prepstmt.setString(3,rs.getString("last_copied_file"));
    			am_prepstmt.setString(4,rs.getString("last_restored_file"));
    			am_prepstmt.setTimestamp(5,rs.getTimestamp("last_copied_date"));
    			am_prepstmt.setTimestamp(6,rs.getTimestamp("last_restored_date"));
    			// As in the primary method, getString separates SQL NULL from a real 0; each
    			// non-null value also competes for its maximum, which stays 0 when no row has one.
    			if(rs.getString("time_since_copy")==null)
    			{
    				am_prepstmt.setNull(7, Types.BIGINT);
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", "-");
    			}
    			else
    			{
    				am_prepstmt.setLong(7,rs.getLong("time_since_copy"));
    				if(rs.getLong("time_since_copy") > maxTimeSinceCopy)
    				{
    					maxTimeSinceCopy = rs.getLong("time_since_copy");
    				}
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", rs.getLong("time_since_copy"));
    			}
    			if(rs.getString("time_since_restore")==null)
    			{
    				am_prepstmt.setNull(8, Types.BIGINT);
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", "-");
    			}
    			else
    			{
    				am_prepstmt.setLong(8,rs.getLong("time_since_restore"));
    				if(rs.getLong("time_since_restore") > maxTimeSinceRestore)
    				{
    					maxTimeSinceRestore = rs.getLong("time_since_restore");
    				}
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", rs.getLong("time_since_restore"));
    			}
    			if(rs.getString("last_restored_latency")==null)
    			{
    				am_prepstmt.setNull(9, Types.BIGINT);
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", "-");
    			}
    			else
    			{
    				am_prepstmt.setLong(9,rs.getLong("last_restored_latency"));
    				if(rs.getLong("last_restored_latency") > maxRestoreLatency)
    				{
    					maxRestoreLatency = rs.getLong("last_restored_latency");
    				}
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit",rs.getLong("last_restored_latency"));
    			}
    			// With no status the parameter is set from getString, which is null here;
    			// otherwise the column stores the status label rather than the code, unlike the
    			// primary table which stores the code.
    			if(rs.getString("restore_status")==null)
    			{
    				am_prepstmt.setString(10,rs.getString("restore_status"));
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus", "-");
    			}
    			else
    			{
    				am_prepstmt.setString(10,logShippingStatus.get(rs.getInt("restore_status")));
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus", logShippingStatus.get(rs.getInt("restore_status")));
    			}
    			if(rs.getString("copied_status")==null)
    			{
    				am_prepstmt.setString(11,rs.getString("copied_status"));
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus", "-");
    			}
    			else
    			{
    				am_prepstmt.setString(11,logShippingStatus.get(rs.getInt("copied_status")));
    				secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus", logShippingStatus.get(rs.getInt("copied_status")));
    			}
    			// Every secondary row is tagged with the agent type text Restore whatever its copy
    			// or restore state.
    			am_prepstmt.setString(12,"Restore");
    			am_prepstmt.setTimestamp(13,rs.getTimestamp("copy_errorlogtime"));
    			am_prepstmt.setTimestamp(14,rs.getTimestamp("restore_errorlogtime"));
    			am_prepstmt.setString(15,rs.getString("copyerrormessage"));
    			am_prepstmt.setString(16,rs.getString("restoreerrormessage"));
    			am_prepstmt.setLong(17,collectionTime);
    			am_prepstmt.addBatch();
    			// Keyed by secondary database name only, so two secondaries with the same database
    			// name on different servers share one map entry, the later row winning.
    			logShippingConfigSecondaryDbs.put(rs.getString("secondary_database"), secondaryDetails);
    		}
    		// Written after the loop so the three maxima always exist once this method completes;
    		// they are read and unboxed during threshold evaluation.
    		logShippingConfigSecondaryDbs.put("maxTimeSinceCopy",maxTimeSinceCopy);
    		logShippingConfigSecondaryDbs.put("maxTimeSinceRestore",maxTimeSinceRestore);
    		logShippingConfigSecondaryDbs.put("maxRestoreLatency",maxRestoreLatency);
    		am_prepstmt.executeBatch();
			am_prepstmt.clearBatch();
    		AMLog.info(new StringBuilder("MSSQL LogShippingUtil : LogShipping Configured Secondary Database details inserted in MSSQL resource  ").append(obj.getResourceName()).append(" with monitor resource id: ").append(obj.getresourceID()));
    	}
    	finally
    	{
    		AMConnectionPool.closePreparedStatement(am_prepstmt);
    		try{
    			if(rs!=null){
    				rs.close();	
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		try
    		{
    			if(stmt!=null){
    				stmt.close();	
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
     * Synchronises AM_MSSQL_LOGSHIPPING_CONFIGURATION with the configurations the server reports,
     * inserting new ones and updating changed ones, then applies thresholds. The two Properties
     * must be the results of the primary and secondary insert methods. Returns primary database
     * name to secondary server for every reported configuration.
     */
    @SuppressWarnings("unchecked")
	public Map insertOrUpdateLogShippingConfiguredDatabasesInSQLServer(Properties monitorServerforPrimary, Properties monitorServerforSecondary) throws Exception
    {
    	ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement am_prepstmt =null;
		ResultSet rs1 =null;
		List logShippingConfigDBList = new ArrayList();
		Map logShippingdatabases = new HashMap();
		Map<String,Map<String,String>> logshippingconfiguration = new HashMap<String,Map<String,String>>();
		try
		{
			// The stored configuration rows of this resource are loaded to decide between update
			// and insert below. If loading fails, the error is printed and passed to the caller, so
			// no row is written.
			rs1 = AMConnectionPool.executeQueryStmt("select RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+obj.getresourceID());
			while (rs1.next())
			{
				Map h = new HashMap();
				h.put("PrimaryServer",rs1.getString("PRIMARYSERVER"));
				h.put("PrimaryDatabase",rs1.getString("PRIMARYDATABASE"));
				h.put("MonitorServer",rs1.getString("MONITORSERVER"));
				h.put("Role",rs1.getString("ROLE"));
				// Stored rows are keyed by resource ID, secondary server and secondary database
				// joined with #@@#, e.g. resource 10001, server SQL2 and database Sales give
				// 10001#@@#SQL2#@@#Sales.
				logshippingconfiguration.put(rs1.getString("RESOURCEID")+"#@@#"+rs1.getString("SECONDARYSERVER")+"#@@#"+rs1.getString("SECONDARYDATABASE"),h);
			}
		}    
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs1);
		}
		try
		{
			stmt = con.createStatement();
			// The full outer joins combine primary monitor rows, secondary monitor rows and
			// primary-secondary pairs. Role is Monitor when both a primary and a matching
			// secondary monitor row exist, Primary when only the primary row exists, and Secondary
			// otherwise; only the Monitor role gets @@SERVERNAME as monitor server, the rest get a
			// dash.
			String logShippingQuery="select distinct case when prim.primary_database= secd.primary_database then prim.primary_database " +
	    	"when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db," +
	    	"case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server," +
	    	"case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db," +
	    	"case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server," +
	    	" case when prim.primary_database is not null and secd.primary_database is not null then 'Monitor'" +
	    	" when prim.primary_database is not null and secd.primary_database is null then 'Primary'" +
	    	" else 'Secondary' end as Role"+
	    	",case when prim.primary_database is not null and secd.primary_database is not null then @@SERVERNAME else '-' end as monitor_server "+
	    	"from msdb..log_shipping_monitor_primary prim full outer join " +
	    	" msdb..log_shipping_monitor_secondary secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database" +
	    	" full outer join msdb..log_shipping_primary_secondaries secddetail on " +
	    	"secddetail.primary_id=prim.primary_id";
			rs = stmt.executeQuery(logShippingQuery);
			String updateQuery= "update AM_MSSQL_LOGSHIPPING_CONFIGURATION set PRIMARYSERVER = ?, PRIMARYDATABASE = ?, MONITORSERVER = ?, ROLE = ? ,COLLECTIONTIME = ? where RESOURCEID = ? and SECONDARYSERVER = ? and SECONDARYDATABASE = ? ";
			String insertQuery = "insert into AM_MSSQL_LOGSHIPPING_CONFIGURATION (RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?)";
			while(rs.next()){
				String monitorServerName = "";
				// A dash means the monitor server must come from the insert methods' results,
				// looked up by primary database for Primary and by secondary database for
				// Secondary; with no entry the name stays empty.
				if(rs.getString("monitor_server").equals("-"))
				{
					String role = rs.getString("Role");
					if(role.equals("Primary"))
					{
						if(monitorServerforPrimary.containsKey(rs.getString("primary_db")))
						{
							monitorServerName = (String)monitorServerforPrimary.get(rs.getString("primary_db"));
						}
					}
					else if(role.equals("Secondary"))
					{
						if(monitorServerforSecondary.containsKey(rs.getString("secondary_db")))
						{
							monitorServerName = (String)monitorServerforSecondary.get(rs.getString("secondary_db"));
						}
					}
				}
				else{
					monitorServerName = rs.getString("monitor_server");
				}
				// Several secondaries of one primary database keep only the last secondary server
				// read, but any entry is enough for the removal check, which tests keys only.
				logShippingdatabases.put(rs.getString("primary_db"), rs.getString("secondary_server"));
				Map logShippingDetails = new HashMap();
				logShippingDetails.put("am.webclient.mssql.logshippingdetails.primarydb", rs.getString("primary_db"));
				logShippingDetails.put("am.webclient.mssql.logshippingdetails.secondarydb", rs.getString("secondary_db"));
				logShippingDetails.put("am.webclient.mssql.availabilityreplica.role.text", rs.getString("Role"));
				logShippingConfigDBList.add(logShippingDetails);
				// Built in the same form as the stored keys above so that a configuration already
				// saved is found by this lookup.
				String secondaryConfigdetails = String.valueOf(obj.getresourceID())+"#@@#"+rs.getString("secondary_server")+"#@@#"+rs.getString("secondary_db");
				if (logshippingconfiguration != null && logshippingconfiguration.containsKey(secondaryConfigdetails))
				{
					Map h = (Map)logshippingconfiguration.get(secondaryConfigdetails);
					// All four stored fields equal the current ones, so nothing is written and
					// COLLECTIONTIME keeps the time of the last change.
					if(h.get("PrimaryServer").equals(rs.getString("primary_server")) && h.get("PrimaryDatabase").equals(rs.getString("primary_db")) && h.get("MonitorServer").equals(monitorServerName) && h.get("Role").equals(rs.getString("Role")))
					{
						
					}
					else 
					{
							// A new statement is obtained for each changed row and closed right
							// after its single update.
							am_prepstmt = AMConnectionPool.getPreparedStatement(updateQuery);
							am_prepstmt.setString(1,rs.getString("primary_server"));
							am_prepstmt.setString(2,rs.getString("primary_db"));
							am_prepstmt.setString(3,monitorServerName);
							am_prepstmt.setString(4,rs.getString("Role"));
							am_prepstmt.setLong(5,collectionTime);
							am_prepstmt.setInt(6,Integer.valueOf(obj.getresourceID()));
							am_prepstmt.setString(7,rs.getString("secondary_server"));
							am_prepstmt.setString(8,rs.getString("secondary_db"));
							am_prepstmt.executeUpdate();
							am_prepstmt.clearParameters();
							AMLog.debug("update query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully");
							am_prepstmt.close();
					}
				}	
				else
				{
						 // No stored row has this secondary server and database for the resource,
						 // so a new configuration row is inserted.
						 am_prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
						 am_prepstmt.setInt(1,Integer.valueOf(obj.getresourceID()));
						 am_prepstmt.setString(2,rs.getString("primary_server"));
						 am_prepstmt.setString(3,rs.getString("primary_db"));
						 am_prepstmt.setString(4,rs.getString("secondary_server"));
						 am_prepstmt.setString(5,rs.getString("secondary_db"));
						 am_prepstmt.setString(6,monitorServerName);
						 am_prepstmt.setString(7,rs.getString("Role"));
						 am_prepstmt.setLong(8,collectionTime);
						 am_prepstmt.executeUpdate();
						 am_prepstmt.clearParameters();
						 AMLog.debug("insert query for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully");
						 am_prepstmt.close();
				}
			}
			AMLog.info(new StringBuilder("MSSQL LogShippingUtil : LogShipping Configured Databases in the MSSQL resource  ").append(obj.getResourceName()).append(" with monitor resource id: ").append(obj.getresourceID()));
    		// With no reported configuration the threshold step is skipped, so no alert is
    		// re-evaluated in this poll.
    		if(logShippingConfigDBList.size()>0){	
	    		applyThresholdforLogShippingDetails(logShippingConfigDBList);
	    	}
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(am_prepstmt);
			try{
				if(rs!=null){
					rs.close();	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(stmt!=null){
					stmt.close();	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Passed to checkAndRemoveLogShippingConfigurationfromAM, which deletes stored
		// configurations whose primary database is not a key here.
		return logShippingdatabases;    
	}

    /*
	 * This method is to apply threshold forLog Shipping attributes
	 * @param list- logshippingConfigDBlist
	 * 
	 * */
    @SuppressWarnings("unchecked")
	public void applyThresholdforLogShippingDetails(List logShippingConfigDBList)
    {
    	// A fresh applier is used here; the instance field is not consulted.
    	AMThresholdApplier apply = new AMThresholdApplier();
    	StringBuffer statuscriticalmessagen=new StringBuffer();
		String statuscriticalmessage="";
		StringBuffer backupcriticalmessagen=new StringBuffer();
		String backuptimecriticalmessagen="";
		StringBuffer copycriticalmessagen=new StringBuffer();
		String copyTimecriticalmessagen="";
		StringBuffer restoretimecriticalmessagen=new StringBuffer();
		String restoreTimecriticalmessagen="";
		StringBuffer restoreLatencycriticalmessagen=new StringBuffer();
		String restoreLatencycriticalmessage="";
    	List status =new ArrayList();
    	// Columns that do not apply to a role are filled with NA so every entry carries all report
    	// columns.
    	for(int i = 0;i<logShippingConfigDBList.size();i++)
    	{
    		Map logshippingDbs = (Map)logShippingConfigDBList.get(i);
    		String role= (String)logshippingDbs.get("am.webclient.mssql.availabilityreplica.role.text");
    		String primarydb = (String)logshippingDbs.get("am.webclient.mssql.logshippingdetails.primarydb");
    		// A Primary entry whose database has no collected details gets nothing merged and adds
    		// no status.
    		if("Primary".equalsIgnoreCase(role) && logShippingConfigPrimaryDbs.containsKey(primarydb))
    		{
    			logshippingDbs.putAll((Map) logShippingConfigPrimaryDbs.get(primarydb));
    			logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", "NA");
    			logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", "NA");
    			logshippingDbs.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", "NA");
    			logshippingDbs.put("am.webclient.mssql.logshippingdetails.copystatus", "NA");
    			logshippingDbs.put("am.webclient.mssql.logshippingdetails.restorestatus", "NA");
    			status.add(((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading"));
    		}
    		else if("Secondary".equalsIgnoreCase(role) || "Monitor".equalsIgnoreCase(role))
    		{
    			// Secondary details are looked up by secondary database name and add both the copy
    			// and the restore status.
    			String secondarydb = (String)logshippingDbs.get("am.webclient.mssql.logshippingdetails.secondarydb");
    			if(logShippingConfigSecondaryDbs.containsKey(secondarydb))
    			{
    				logshippingDbs.putAll((Map) logShippingConfigSecondaryDbs.get(secondarydb));
    				status.add(((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.copystatus"));
    				status.add(((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.restorestatus"));
    			}
    			// A Monitor entry sees both sides, so it also merges the primary details and their
    			// backup status.
    			if("Monitor".equalsIgnoreCase(role)){
	    			if(logShippingConfigPrimaryDbs.containsKey(primarydb))
	        		{
	        			logshippingDbs.putAll((Map) logShippingConfigPrimaryDbs.get(primarydb));
	        			status.add(((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading"));
	        		}
    			}
    			else
    			{
    				logshippingDbs.put("am.webclient.oracle.backUPJobs.column.status.heading", "NA");
    				logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit",	"NA");
    			}
    		}
    	}
    	// Status alerting needs a threshold profile for attribute 3860 on this resource; without
    	// one the statuses are not checked and statusValue stays empty.
    	String entity = AMCacheHandler.getThresholdId(String.valueOf(obj.getresourceID()),"3860");
    	HashMap<String , String>p=null;
    	String statusValue = "";
    	boolean status_critical = false;
    	boolean status_warning=false;
    	if(entity!=null)
		{
    		p=AMCacheHandler.getThresholdProfile(entity);
    		// The first status matching the critical condition wins and stops further checks,
    		// while warning matches keep overwriting statusValue. For Success, Warning, Error with
    		// critical matching Error and warning matching Warning, statusValue becomes Warning at
    		// the second entry, then Error at the third.
    		for(int j=0;j<status.size();j++)
			{
    			
    			if(!status_critical){
    				
    				if(apply.doesPatternMatch((String)status.get(j),p.get("CRITICALTHRESHOLDCONDITION"), p.get("CRITICALTHRESHOLDVALUE")))
    				{
    					status_critical=true;
    					statusValue=(String)status.get(j);
    				}
    				else if(apply.doesPatternMatch((String)status.get(j),p.get("WARNINGTHRESHOLDCONDITION"), p.get("WARNINGTHRESHOLDVALUE")))
    				{
    					status_warning=true;
    					statusValue=(String)status.get(j);
    				}
    			}		
			}
		}
    	// Columns, in order, of the report rows built from logShippingConfigDBList for each
    	// attribute.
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
		
    	 // Report data for the status attribute is built only when a threshold matched; otherwise
    	 // the message buffer stays empty.
    	 if(status_critical || status_warning)
     	{
     		statuscriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, statusValue, "3860",columnsListForPDFReport,2);
     	}
    	 // The maxima are the largest values across all databases, so one lagging database, say 40
    	 // minutes against 5, decides the alert for the whole resource; the casts need both insert
    	 // methods to have run on this instance.
    	 String backUpTimeValue = String.valueOf(((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue());
    	 backupcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, backUpTimeValue, "3861",columnsListForPDFReport,5);
    	 String copyTimeValue = String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue());
    	 copycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, copyTimeValue, "71082",columnsListForPDFReport,6);
    	 String restoreTimeValue = String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue());
    	 restoretimecriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, restoreTimeValue, "71083",columnsListForPDFReport,7);
    	 String restoreLatencyValue = String.valueOf(((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue());
    	 restoreLatencycriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(), logShippingConfigDBList, restoreLatencyValue, "71084",columnsListForPDFReport,8);
     	
     	// The status value goes through pattern matching while the four numeric attributes below
     	// go through numeric thresholds; each attribute ID is the same one used for its report
     	// data above.
     	statuscriticalmessage=GenURLForHTML.genURLMSSQL(statuscriticalmessagen, obj.getResourceName(), "MSSQL", "Log Shipping Status");
		apply.applyPatternMatcher(obj.getresourceID(),3860,statusValue,collectionTime ,statuscriticalmessage);
		
		
		
		backuptimecriticalmessagen=GenURLForHTML.genURLMSSQL(backupcriticalmessagen, obj.getResourceName(), "MSSQL", "Time Since Backup");
		// Applies the threshold on the largest minutes since backup, defaulting to 0 when no
		// primary reported a value.
		apply.applyThreshold(obj.getresourceID(), 3861, ((Long)logShippingConfigPrimaryDbs.get("maxTimeSinceBackup")).longValue(), collectionTime, backuptimecriticalmessagen);
		
		copyTimecriticalmessagen=GenURLForHTML.genURLMSSQL(copycriticalmessagen,obj.getResourceName(),"MSSQL","Time Since Copy");
		// Copy, restore time and restore latency each use the secondary-side maximum, which is 0
		// when no secondary reported a value.
		apply.applyThreshold(obj.getresourceID(),71082,((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceCopy")).longValue(),collectionTime,copyTimecriticalmessagen);
		
		restoreTimecriticalmessagen=GenURLForHTML.genURLMSSQL(restoretimecriticalmessagen,obj.getResourceName(),"MSSQL","Time Since Restore");
		apply.applyThreshold(obj.getresourceID(),71083,((Long)logShippingConfigSecondaryDbs.get("maxTimeSinceRestore")).longValue(),collectionTime,restoreTimecriticalmessagen);
		
		restoreLatencycriticalmessage=GenURLForHTML.genURLMSSQL(restoreLatencycriticalmessagen,obj.getResourceName(),"MSSQL","Restore Latency");
		apply.applyThreshold(obj.getresourceID(),71084,((Long)logShippingConfigSecondaryDbs.get("maxRestoreLatency")).longValue(),collectionTime,restoreLatencycriticalmessage);
		
		AMLog.info(new StringBuilder("MSSQL LogShippingUtil : Threshold is applied for LogShipping Attributes in MSSQL resource  ").append(obj.getResourceName()).append(" with monitor resource id: ").append(obj.getresourceID()));
    	
    }
    
    /**
     * Deletes stored configurations of the resource whose primary database is no longer reported,
     * then removes the matching rows from the secondary and primary detail tables. Errors are
     * logged and printed but never passed to the caller.
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public void checkAndRemoveLogShippingConfigurationfromAM(ResourceConfig obj, Map logShippingdatabases)    
    {
    	ResultSet rs=null;
    	PreparedStatement deleteConfigStmt=null;
    	Vector primaryDBName= new Vector();
    	Vector secondaryDBName= new Vector();
    	try{
    		// All stored configuration rows of the resource are read first and compared one by one
    		// against the map returned by the configuration sync.
    		rs = AMConnectionPool.executeQueryStmt("select * from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+obj.getresourceID());
    		deleteConfigStmt = AMConnectionPool.getPreparedStatement("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where SECONDARYDATABASE =? and SECONDARYSERVER =? and RESOURCEID=?");
			while (rs.next())
			{
				// Only the primary database name is compared, so a configuration stays while its
				// primary database is still reported with any secondary.
				if(!logShippingdatabases.containsKey(rs.getString("PRIMARYDATABASE")))
				{
					// For Primary and Monitor rows the primary database's backup rows are also
					// removed; a Secondary row removes only secondary detail rows.
					if(!rs.getString("ROLE").equals("Secondary"))
					{
						primaryDBName.add(rs.getString("PRIMARYDATABASE"));
					}
					secondaryDBName.add(rs.getString("SECONDARYDATABASE"));
					// Configuration rows are deleted one at a time by secondary database,
					// secondary server and resource, matching the key used when they were
					// inserted.
					deleteConfigStmt.setString(1,rs.getString("SECONDARYDATABASE"));
					deleteConfigStmt.setString(2,rs.getString("SECONDARYSERVER"));
					deleteConfigStmt.setInt(3,Integer.valueOf(obj.getresourceID()));
					deleteConfigStmt.executeUpdate();
				}
			}
			// Failures in the detail-table deletes are caught separately, so configuration rows
			// already deleted above stay deleted.
			try
			{
				AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where "+DataCollectionControllerUtil.getConditionWithQuotes("DBNAME ",secondaryDBName)+" and RESOURCEID="+obj.getresourceID()+"");
				AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING where "+DataCollectionControllerUtil.getConditionWithQuotes("DBNAME ",primaryDBName)+" and RESOURCEID="+obj.getresourceID()+"");
			}
			catch(Exception e){
    			AMLog.debug("MSSQL DataCollector : Problem in deleting removed LOGSHIPPING Data tables due to error : "+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    	catch(Exception e){
    		// Any failure reading or deleting configuration rows ends the method after logging;
    		// rows deleted before the failure remain deleted.
    		AMLog.debug("MSSQL DataCollector : Problem in deleting removed LOGSHIPPING CONFIGURATION due to error : "+e.getMessage());
			e.printStackTrace();
    	}
    	finally
    	{
    		// Closing happens whether or not a delete failed.
    		AMConnectionPool.closePreparedStatement(deleteConfigStmt);
    		AMConnectionPool.closeResultSet(rs);
    	}
    }

}
