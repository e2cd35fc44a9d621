/*
 * Manages the lifecycle of an MS SQL server monitor through the AMDCInf entry points.
 * ScheduleDataCollection waits for the monitor's CollectData, stores its credentials with
 * updateCredentials, creates the per-resource history and session tables, and then hands
 * collection to AMDataCollectionHandler. CheckAuthentication builds driver properties with
 * MSSQLUtil, opens a connection and runs a probe query, returning pass or fail text.
 * deleteDataCollection gathers child resource IDs, deletes their rows and per-resource tables,
 * clears the static ID sets and the caches that updateCredentials fills, and then deletes the
 * managed objects in chunks. main is a standalone connectivity check.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLConnectivityException;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class ScheduleMsSQLDataCollection implements AMDCInf 
{
	/**
	 * Driver class names are loaded by reflection. The two type strings are the only values
	 * accepted from the driverType property: they are joined into a regex alternation and matched
	 * against the lowercased input, so a value typed in mixed case still counts as its lowercase
	 * type.
	 */
	private static final String JTDSJDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";
    private static final String MICROSOFTJDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    private static final String MICROSOFTJDBC_DRIVER_TYPE = "microsoftjdbcdriver";
    private static final String JTDSJDBC_DRIVER_TYPE = "jtdsjdbcdriver";
    /**
     * Prepares a monitor for polling. Returns true once collection is scheduled and false when any
     * step in the outer try throws. The order matters: CollectData must exist before its poll
     * interval is updated, and the resource ID must be known before credentials and per-resource
     * tables are written. Scheduling happens only after all of those steps have run. When
     * updateOnlyCredentials is true, the method only stores credentials and returns that result.
     */
    @Override
    public boolean ScheduleDataCollection(Properties p)
    {
        // Parsed outside the try, so a missing or non-numeric pollinterval throws
        // NumberFormatException to the caller instead of returning false.
        int poll = Integer.parseInt((String)p.getProperty("pollinterval"));
        String name=p.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");

        CollectData col = null;
        long resID = 0L;
        try
        {
        	// A credentials-only request skips the wait, the table setup and the scheduling, and
        	// returns whatever updateCredentials returns. p must then already carry an "id"
        	// property.
        	boolean updateOnlyCredentials =  Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
        	if(updateOnlyCredentials) {
        		return updateCredentials(p);
        	}
            // Polls until the API returns CollectData for this name under the "MSSQL" type. Lookup
            // exceptions are swallowed and retried. There is no attempt limit, so the caller
            // blocks until the entry appears.
            while (col == null)
            {
                try
                {
                    col = api.getCollectData(name, "MSSQL");
                }
                catch (Exception e)
                {
                }
                // The sleep runs even after a successful lookup, so this phase always takes at
                // least 200 ms.
                Thread.sleep(200L);
            }
            // Applies the poll interval from p to the collect data registered under the same name
            // and type.
            AMDataCollectionHandler.getInstance().updateCollectData(name, "MSSQL", poll, true);
            // The returned instance is not used.
            AMConnectionPool.getInstance();
            // Looked up a second time and cast to ResourceConfig to read the resource ID. If the
            // object is not a ResourceConfig, the ClassCastException reaches the outer catch and
            // the method returns false.
            ResourceConfig res = (ResourceConfig)api.getCollectData(name, "MSSQL");
            if (res.getresourceID() == -1)
            {
                Thread.sleep(200L);
            }
            // resID tags every log line and forms the suffix of each per-resource table name; for
            // ID 10000001 the job table is AM_MSSQLJOBHISTORY_10000001.
            resID = Long.valueOf(res.getresourceID());

            // updateCredentials reads and parses the "id" property, so it must be set here before
            // the call below.
            p.setProperty("id", String.valueOf(resID));
            
            // The boolean result is ignored. A failed credential write is logged inside
            // updateCredentials but does not stop table setup or scheduling.
            updateCredentials(p);

            // Records DCSTARTED as 2 on this resource's AM_ManagedObject row. The ID is embedded
            // as a quoted string literal.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='" + 
              String.valueOf(resID) + "'");

            // Each per-resource table is created only when missing, so rescheduling an existing
            // monitor leaves earlier history in place.
            if (!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resID))
            {
                try
                {
                	// The MS SQL backend gets DATETIME and NVARCHAR columns, and every other
                	// backend gets TIMESTAMP and VARCHAR. Both forms share the key (RESOURCEID,
                	// AGENTID, TIMESTAMP) and default LASTSTARTTIMEINMILLIS to 0.
                	if(DBQueryUtil.isMssql()){
	                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL," + "AGENTID BIGINT NOT NULL," + "LASTSTARTTIME DATETIME," + "STATUS VARCHAR(20)," + "DURATION INT," + "LASTACTION NVARCHAR(1024)," + "TIMESTAMP VARCHAR(100)," + "LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0," + "PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                	}
                	else{
	                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL," + "AGENTID BIGINT NOT NULL," + "LASTSTARTTIME TIMESTAMP," + "STATUS VARCHAR(20)," + "DURATION INT," + "LASTACTION VARCHAR(1024)," + "TIMESTAMP VARCHAR(100)," + "LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0," + "PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                	}
                    // Registers the new table for age-based cleanup on LASTSTARTTIMEINMILLIS,
                    // using the next free AM_DataCleanupInfo ID and the interval from ReportUtil.
                    // It sits in the same try as CREATE TABLE, so no cleanup row is added when the
                    // create throws.
                    AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQL_REPLAGENTHISTORY_" + resID + "','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','" + ReportUtil.checkreplAgentHistoryScheduleInterval() + "',null)");
                }
                catch (Exception ex)
                {
                    // A failure here is logged and swallowed. Setup moves on to the next table,
                    // and scheduling still happens.
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL["+resID+"]::ScheduleDatacollection():: Query failed for AM_MSSQL_REPLAGENTHISTORY_" + resID, ex);
                }
            }
            
            // Session snapshots have three dialect variants. MS SQL uses NCHAR/NVARCHAR and
            // NVARCHAR(max), PostgreSQL uses VARCHAR and TEXT, and the default branch uses VARCHAR
            // with a nullable QUERYTEXT.
            if(!DBUtil.isTableExists("AM_SESSIONDETAILS_" + resID)) {
            	try
                {
            		if(DBQueryUtil.isMssql()){
            			AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (" + 
            	                  "RESOURCEID BIGINT NOT NULL," + 
            	                  "PID INTEGER NOT NULL," + 
            	                  "STATUS NCHAR(30)," + 
            	                  "USERNAME NVARCHAR(128)," + 
            	                  "HOST NCHAR(128)," + 
            	                  "PROGRAM NCHAR(128)," + 
            	                  "MEMUSAGE FLOAT," + 
            	                  "CPUTIME FLOAT," + 
            	                  "IO BIGINT," + 
            	                  "BLOCKED INTEGER ," + 
            	                  "DBNAME NVARCHAR(128)," + 
            	                  "COMMANDNAME NCHAR(52)," + 
            	                  "LASTBATCH VARCHAR(25)," + 
            	                  "LOGINTIME VARCHAR(25)," + 
            	                  "NETLIBRARY NCHAR(12)," + 
            	                  "COLLECTIONTIME BIGINT NOT NULL," + 
            	                  "QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-'," + 
            	                  "WAITTIME BIGINT," + 
            	                  "LASTWAITTYPE NCHAR(32)," + 
            	                  "WAITRESOURCE NCHAR(256))");
            		}else if(DBQueryUtil.isPgsql()){
            			// QUERYTEXT is NOT NULL with a '-' default in this variant and in the MS
            			// SQL one, so rows inserted without query text store '-'.
            			AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (" +
            	                  "RESOURCEID BIGINT NOT NULL," +
            	                  "PID INTEGER NOT NULL," +
            	                  "STATUS VARCHAR(30)," +
            	                  "USERNAME VARCHAR(128)," +
            	                  "HOST VARCHAR(128)," +
            	                  "PROGRAM VARCHAR(128)," +
            	                  "MEMUSAGE FLOAT," +
            	                  "CPUTIME FLOAT," +
            	                  "IO BIGINT," +
            	                  "BLOCKED INTEGER," +
            	                  "DBNAME VARCHAR(128)," +
            	                  "COMMANDNAME VARCHAR(52)," +
            	                  "LASTBATCH VARCHAR(25)," +
            	                  "LOGINTIME VARCHAR(25)," +
            	                  "NETLIBRARY VARCHAR(12)," +
            	                  "COLLECTIONTIME BIGINT NOT NULL," +
            	                  "QUERYTEXT TEXT NOT NULL DEFAULT '-'," + 
            	                  "WAITTIME BIGINT," + 
            	                  "LASTWAITTYPE VARCHAR(32)," + 
            	                  "WAITRESOURCE VARCHAR(256))");
            		}else{
            			// Unlike the two variants above, QUERYTEXT here has no default and accepts
            			// null.
            			AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (" + 
            	                  "RESOURCEID BIGINT NOT NULL," + 
            	                  "PID INTEGER NOT NULL," + 
            	                  "STATUS VARCHAR(30)," + 
            	                  "USERNAME VARCHAR(128)," + 
            	                  "HOST VARCHAR(128)," + 
            	                  "PROGRAM VARCHAR(128)," + 
            	                  "MEMUSAGE FLOAT," + 
            	                  "CPUTIME FLOAT," + 
            	                  "IO BIGINT," + 
            	                  "BLOCKED INTEGER," + 
            	                  "DBNAME VARCHAR(128)," + 
            	                  "COMMANDNAME VARCHAR(52)," + 
            	                  "LASTBATCH VARCHAR(25)," + 
            	                  "LOGINTIME VARCHAR(25)," + 
            	                  "NETLIBRARY VARCHAR(12)," + 
            	                  "COLLECTIONTIME BIGINT NOT NULL," + 
            	                  "QUERYTEXT TEXT," + 
            	                  "WAITTIME BIGINT," + 
            	                  "LASTWAITTYPE VARCHAR(32)," + 
            	                  "WAITRESOURCE VARCHAR(256))");
            		}
            		// The composite index on (RESOURCEID, PID, COLLECTIONTIME) is created right
            		// after the table, inside the same try. No AM_DataCleanupInfo row is added for
            		// this table, so deleteDataCollection only drops it.
            		AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_SESSIONDETAILS_"+resID+"_ndx ON AM_SESSIONDETAILS_"+resID+"(RESOURCEID,PID,COLLECTIONTIME)");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL["+resID+"]::ScheduleDatacollection():: Query failed for AM_SESSIONDETAILS_" + resID, ex);
                }
            }
            
            // Job step history is keyed by (JOBID, INSTANCE_ID). Only the MS SQL variant uses
            // SYSNAME for STEP_NAME; the PostgreSQL and default branches issue the same
            // VARCHAR(256) definition.
            if (!DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resID))
            {
                try
                {
                	if(DBQueryUtil.isMssql()){
	                    AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(" + "JOBID BIGINT NOT NULL" + ", INSTANCE_ID INT, STEP_ID INT, STEP_NAME SYSNAME, MESSAGE NVARCHAR(4000), RUN_STATUS INT, RUN_TIME BIGINT, RUN_DURATION INT, RETRIES_ATTEMPTED INT, PRIMARY KEY (JOBID,INSTANCE_ID)" + ")");
                	}
                	else if(DBQueryUtil.isPgsql()){
	                    AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(" + "JOBID BIGINT NOT NULL" + ", INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID)" + ")");
                	}
                	else{
	                    AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(" + "JOBID BIGINT NOT NULL" + ", INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID)" + ")");
                	}
                    // Cleanup for job history is keyed on RUN_TIME and uses its own interval from
                    // ReportUtil. deleteDataCollection removes this row by TABLENAME when it drops
                    // the table.
                    AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQLJOBHISTORY_" + resID + "','RUN_TIME','0','NotExecuted','1','1','" + ReportUtil.checksqlJobsHistoryScheduleInterval() + "',null)");

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL["+resID+"]::ScheduleDatacollection()::Query failed for AM_MSSQLJOBHISTORY_" + resID, ex);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception outside the per-table try blocks lands here and leaves the monitor
            // unscheduled, for example a failed DCSTARTED update or an interrupted sleep.
            e.printStackTrace();
            AMLog.fatal("MSSQL["+resID+"]::Datacollection scheduling failed for "+ name, e);
            return false;
        }
        AMDataCollectionHandler.getInstance();
        // Schedules the CollectData object obtained from the polling loop, not the ResourceConfig
        // read afterwards. The getInstance result above is unused because scheduleDataCollection
        // is invoked statically.
        AMDataCollectionHandler.scheduleDataCollection(col, true);
        AMLog.debug("MSSQL["+resID+"]::Datacollection scheduling completed for "+ name);
        return true;
    }

    /**
     * Tests whether the supplied host, port, instance and credentials can open a connection and
     * read performance counters. The returned Properties hold "authentication" (passed or failed)
     * and an "error" message. For the "QueryMonitor" caller they also hold the open Connection
     * under "Connection", and that caller then owns it.
     */
    @Override
    public Properties CheckAuthentication(Properties p)
    {
        Properties toreturn = new Properties();

        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        String userWithDomainName = p.getProperty("username");
        String password = p.getProperty("password");
        String instance = p.getProperty("instance");
        String encryption = p.getProperty("encryption");
        String authType = p.getProperty("authType");
        String monitorType = p.getProperty("Call");

        // Checks target the master database, except for the QueryMonitor caller, which names its
        // own database.
        String dbName = "master";
        String driverName = null;
        String driverType =null;
        String error = null;
        // useJTDSJDBC is passed to constructMssqlDBProps to choose which driver's properties are
        // built. It turns false only for an explicit Microsoft driver type.
        boolean useJTDSJDBC = true;
        String url ="";
        Properties dbConProp = new Properties();
        
		// Any driverType other than the two known values, including null, falls back to jTDS here.
		// updateCredentials falls back to the Microsoft driver instead, so the same missing
		// property yields different defaults in the two methods.
		if (p.getProperty("driverType") != null
				&& p.getProperty("driverType").toLowerCase().matches(MICROSOFTJDBC_DRIVER_TYPE + "|" + JTDSJDBC_DRIVER_TYPE)) {
			driverType = p.getProperty("driverType").toLowerCase();
		} else {
			driverType = JTDSJDBC_DRIVER_TYPE;
		}
        
        if(MICROSOFTJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType)) {
        	// With the Microsoft driver, a non-null "givenhost" property replaces HOST as the
        	// connection target. The jTDS path always uses HOST.
        	host = (p.getProperty("givenhost") != null ? p.getProperty("givenhost"): host);
        	useJTDSJDBC = false;
        	driverName = MICROSOFTJDBC_DRIVER_CLASS;
        }else {
        	driverName = JTDSJDBC_DRIVER_CLASS;
        }

        AMLog.debug("MSSQL::CheckAuthentication()::Driver used for Host: " + host + ", Port: " + port + ", user: " + userWithDomainName + " is= " + (driverName == null ? "null" : driverName) + ", From DBQ-MSSQL Monitor, mType" + monitorType);
        // Only the QueryMonitor caller reads dbname and multiSubnetFailover from p and infers a
        // missing authType. A kerberos value of "true" gives Kerberos, a username containing a
        // backslash such as CORP\svc gives NTLM, and anything else gives SQL. The username must be
        // non-null here whenever kerberos is not "true".
        if ("QueryMonitor".equals(monitorType)) {
        	dbName = p.getProperty("dbname");
        	if("true".equals(p.getProperty("multiSubnetFailover"))){
        		dbConProp.put("multiSubnetFailover", "true");
        	}
        	if(p.getProperty("authType") == null || p.getProperty("authType").isEmpty()){
        		String kerberos = p.getProperty("kerberos");
        		if(kerberos != null && "true".equals(kerberos)){
        			authType = "Kerberos";
        		} else if(userWithDomainName.indexOf("\\") != -1){
        			authType = "NTLM";
        		} else {
        			authType = "SQL";
        		}
        	}
        }
        
        // Resources listed in DBUtil.multiSubnetEnabledResids get multiSubnetFailover whatever the
        // caller is. A missing "id" becomes -1 for this lookup.
        long resid = p.getProperty("id") != null ? Long.parseLong(p.getProperty("id")) : -1;
        if(DBUtil.multiSubnetEnabledResids.contains(resid)){
        	dbConProp.put("multiSubnetFailover", "true");
        }
        
        // Fills dbConProp, including the "url" entry logged later. The port parse and this call
        // sit outside the try, so a non-numeric port throws to the caller. A null encryption value
        // parses as false.
        MSSQLUtil.constructMssqlDBProps(host, Integer.parseInt(port), dbName, instance, userWithDomainName, password, Boolean.parseBoolean(encryption), authType, dbConProp, useJTDSJDBC);

        try {
            Driver d = null;
            // Loading the driver class checks that it is on the classpath. When it is not, the
            // method returns at once with the localized no-driver text and the help link, before
            // any connection attempt.
            try {
            	d = (Driver) Class.forName(driverName).newInstance();  
            } catch (Exception e) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text",new String[] {DBUtil.getHelpLink()}));
                AMLog.debug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
                return toreturn;
            }
            DBSocketConnection dbCon = new DBSocketConnection();
            // DBSocketConnection opens the connection from dbConProp. A null result is reported
            // through the generic unable-to-connect text below rather than through an exception.
            con = dbCon.connect(dbConProp);
            if(con != null){
 	            stmt = con.createStatement();
 	            // Servers with major version 10 or higher are probed through
 	            // sys.dm_os_performance_counters, and older ones through sysperfinfo. The result
 	            // is closed unread because the query only has to run; any error while running it
 	            // fails the check through the SQLException branch.
 	            if(con.getMetaData().getDatabaseMajorVersion()>=10){
                    rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
                }else{
                    rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
                }
                rs.close();
                // For Kerberos only, reads the current session's auth_scheme and login name and
                // logs them, so a connection that used another scheme shows up in the debug log.
                // This step never fails the check, and both branches log the same text. Elapsed
                // time is integer-divided, so 1500 ms is logged as 1 second.
                if("Kerberos".equalsIgnoreCase(authType)) {
                	long responseTime = System.currentTimeMillis();
	 	            rs = stmt.executeQuery("SELECT a.auth_scheme,b.login_name from sys.dm_exec_connections as a join sys.dm_exec_sessions as b on a.session_id = b.session_id where a.session_id=@@SPID");
	 	            	try {
		 	                if(rs.next()) {
		 	                	if(rs.getString("auth_scheme").equalsIgnoreCase("KERBEROS")) {
		 	                		AMLog.debug("MSSQL::CheckAuthentication()::Connection successfully established via "+rs.getString("auth_scheme")+" for => "+dbConProp.getProperty("url")+", user:"+rs.getString("login_name")+" with responseTime : "+((System.currentTimeMillis() - responseTime)/1000)+" seconds");
		 	                	}else {
		 	                		AMLog.debug("MSSQL::CheckAuthentication()::Connection successfully established via "+rs.getString("auth_scheme")+" for => "+dbConProp.getProperty("url")+", user:"+rs.getString("login_name")+" with responseTime : "+((System.currentTimeMillis() - responseTime)/1000)+" seconds");
		 	                	}
		 		            }
	 	            	}finally {
	 	            		if(rs != null) {
	 	            			try {
	 	            				rs.close();
	 	            				
	 	            			}catch (Exception e) {
									e.printStackTrace();
								}
	 	            		}
	 	            	}
	 	            }
            }
            else{
            	// Reached only when no connection object came back. Kerberos users also get the
            	// Kerberos prerequisites text, joined by an HTML line break.
            	error = FormatUtil.getString("am.unabletoopenorconnect.mssql");
            	if("Kerberos".equalsIgnoreCase(authType)) {
            		error = new StringBuffer().append(error).append("<br>").append(FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication")).toString();
            	}
            }
        } catch(SQLException e){
        	// Driver SQL errors are turned into a user-facing message by
        	// MSSQLConnectivityException, which also receives host, port and authType.
        	e.printStackTrace();
        	error = e.getMessage();
        	error = MSSQLConnectivityException.getMsSQLErrorProps(error, host, port, authType);
        }
        catch (Exception e) {
            // Other exceptions keep their message, except when it is null or mentions
            // NullPointerException; those cases are reported with the encryption error text.
            error = e.getMessage();
            e.printStackTrace();
            if(error!=null && error.indexOf("NullPointerException")==-1){
                
            }
            else{
                error = FormatUtil.getString("am.mssql.connection.encryption.error");
            }
        } finally {
            if(rs != null) {
            	try{
            		rs.close();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
            if(stmt != null) {
            	try{
            		stmt.close();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
            // For QueryMonitor, the connection is returned open in the result instead of being
            // closed, so ownership passes to that caller. When con is null, put or close throws
            // NullPointerException, because Properties rejects null values. That exception is
            // swallowed, so the result then has no "Connection" entry.
            try{
            	if("QueryMonitor".equals(p.getProperty("Call"))){
	            	toreturn.put("Connection",con);
            	}else{
	            	con.close();
            	}
        	}catch(Exception e){
        		con = null;
        	}
        }

        // A null error means every step above succeeded, including the counter query.
        if (error == null) {
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", "Authentication Details are correct");
        } else {
        	toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", error);
        }
        AMLog.debug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port+", user: "+userWithDomainName);
        return toreturn;
    }

    /**
     * Removes an MS SQL monitor and everything under it in three phases. First it looks up the
     * monitor row and collects the IDs of its child resources. Next it deletes detail rows and
     * drops per-resource tables. Last it clears in-memory state and deletes the managed objects.
     * Returns false if the lookup or collection phase fails or any row delete throws. Returns true
     * once the row deletes finish, even if deleting managed objects fails later.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties p)
    {
    	TopoAPI tapi = null;
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        AMConnectionPool.getInstance();

        // The name and type from p are only defaults. They are replaced by the AM_ManagedObject
        // row, and the method returns false when no row exists for the ID.
        String resourcename = p.getProperty("RESOURCENAME");
        String resourcetype = p.getProperty("RESOURCETYPE");
        ResultSet rs = null;
        Vector clusterResID= null;
        
        List<String> disableDBIds = new ArrayList<String>();
        List<String> disableJobIds = new ArrayList<String>();
        List<String> disableResGrpIds = new ArrayList<String>();
        List<String> disableNetworkIds = new ArrayList<String>();
        List<String> disableNodeIds = new ArrayList<String>();
        List<String> disableStorageIds = new ArrayList<String>();
        
        Vector availabilityGroupIDs = new Vector();
        Vector availabilityRepicaIDs = new Vector();
        Vector availabilityDatabaseIDs = new Vector();
        Vector publicationsIDs = new Vector();
        Vector mssqlbackupResIds = new Vector();
        
        try
        {
            // TopoAPI is fetched first, so a missing API stops the deletion before any data is
            // touched.
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting the MS SQL monitor "+ resourcename+", Error message: "+e.getMessage());
            return false;
        }
        
        String resourcedetails = "select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID="+ resourceid;
        try {
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if (rs.next())
            {
                resourcename = rs.getString("RESOURCENAME");
                resourcetype = rs.getString("TYPE");
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
		// Derived from the stored type and passed to every deleteMO call below.
		boolean isMonitorDeleted = DBUtil.isValidMonitorType(resourcetype);
        
        
        // v accumulates every resource ID whose managed object is deleted at the end, starting
        // with the monitor itself. This gathering has to run before the deletes because
        // AM_DATABASES rows, which the first query reads, are deleted further down.
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        
        try
        {
        	// The left join yields one row per database-child pair, or one row with a null CHILDID
        	// for a childless database. For example, database 50 with children 51 and 52 adds 50
        	// to v and to disableDBIds twice.
        	rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT db.DATABASEID,pcm.CHILDID from AM_DATABASES db left join AM_PARENTCHILDMAPPER pcm on pcm.PARENTID=db.DATABASEID where db.PARENTID=" + resourceid);
			while(rs.next()){
				v.add(rs.getString("DATABASEID"));
				if(rs.getString("CHILDID") != null){
					v.add(rs.getString("CHILDID"));
				}
                disableDBIds.add(rs.getString("DATABASEID"));
			}
			AMConnectionPool.closeStatement(rs);
			
            // Resource groups are grandchildren of the monitor through its MSSQL_Cluster child.
            // These IDs, like the network, node and disk IDs below, go only into the lists used to
            // clean DBUtil's sets, not into v. The cluster's children reach v later through
            // getChildMonitors.
            String query = "SELECT DISTINCT resgrp.RESOURCEID from AM_MSSQLCLUSTER_RESOURCEGROUP resgrp where resgrp.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid+"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableResGrpIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);

            query = "SELECT DISTINCT network.RESOURCEID from AM_MSSQLCLUSTER_NETWORKS network where network.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid+"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableNetworkIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);

            query = "SELECT DISTINCT node.RESOURCEID from AM_MSSQLCLUSTER_NODES node where node.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid+"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableNodeIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);

            query = "SELECT DISTINCT disk.RESOURCEID from AM_MSSQLCLUSTER_DISK disk where disk.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid+"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableStorageIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);
            
            // Availability data is three levels deep: groups under the monitor, replicas under the
            // groups and databases under the replicas. With no groups, the two lower vectors stay
            // empty, and the DELETE statements below still run with them.
            availabilityGroupIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-AvailabilityGroup");
            v.addAll(availabilityGroupIDs);
            if(!availabilityGroupIDs.isEmpty()){
                availabilityRepicaIDs = DBUtil.getChildMonitors(availabilityGroupIDs);
                v.addAll(availabilityRepicaIDs);
                availabilityDatabaseIDs = DBUtil.getChildMonitors(availabilityRepicaIDs);
                v.addAll(availabilityDatabaseIDs);
            }
            
            // Job IDs are kept twice: in v for managed object deletion, and as strings for removal
            // from DBUtil.disableJobs.
            Vector jobResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Jobs");
            v.addAll(jobResIDs);
            for (Object jobResID : jobResIDs) {
                disableJobIds.add(String.valueOf(jobResID));
            }
            // Backup IDs are kept for the AM_MSSQL_BACKUP statement written to the sync file after
            // the row delete.
            mssqlbackupResIds = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Backup");
            v.addAll(mssqlbackupResIds);
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "DBConnection"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "memcomponent"));
            // Publications bring their own children with them, while subscriptions and replication
            // agents are matched directly under the monitor.
            publicationsIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Publication");
            v.addAll(publicationsIDs);
            v.addAll(DBUtil.getChildMonitors(publicationsIDs));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Subscription"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Replication-Agent"));
            // Cluster IDs are kept for the cluster detail deletes further down, which find cluster
            // children through AM_PARENTCHILDMAPPER.
            clusterResID = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL_Cluster");
            v.addAll(clusterResID);
            v.addAll(DBUtil.getChildMonitors(clusterResID));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while collecting MO's IDs for the MS SQL monitor "+ resourcename+", Error message: "+e.getMessage());
            return false;
        }
        finally
        {
            if(rs!=null)AMConnectionPool.closeStatement(rs);	
        }
        
        try
        {
        	// PostgreSQL needs DELETE ... USING for joined deletes, while other backends use the
        	// DELETE target FROM ... JOIN form. Both branches remove the same rows, keyed by
        	// databases whose PARENTID is this monitor.
        	if(DBQueryUtil.isPgsql())
        	{
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_VLFDETAILS  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS A using AM_DATABASES db  where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS_EXT  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE from AM_MSSQL_DATAFILESIZEDETAILS A using AM_DATABASES  db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                // Data file and log file rows belong to children of the monitor's databases. They
                // are matched through AM_PARENTCHILDMAPPER with a plain IN subquery, so the
                // statement text is identical in both branches.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID "+
                		"IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID "+
        				"IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID "+
                		"IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID "+
        				"IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
        	}
        	else
        	{
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_VLFDETAILS from AM_MSSQL_VLFDETAILS join AM_DATABASES on AM_MSSQL_VLFDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS from AM_MSSQL_DATABASEDETAILS join AM_DATABASES on AM_MSSQL_DATABASEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS_EXT from AM_MSSQL_DATABASEDETAILS_EXT join AM_DATABASES on AM_MSSQL_DATABASEDETAILS_EXT.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_DATAFILESIZEDETAILS  FROM AM_MSSQL_DATAFILESIZEDETAILS join AM_DATABASES on "+
                "AM_MSSQL_DATAFILESIZEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID "+
                		"IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID "+
        				"IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID "+
                		"IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID "+
        				"IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGMONITOR_DETAILS FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS join AM_DATABASES on "+
                "AM_MSSQL_MIRRORINGMONITOR_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS join AM_DATABASES on "+
                "AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
        	}
        	
        	// Each availability DELETE is built with DBUtil.getCondition over the ID vector
        	// gathered earlier.
        	String availabilityGroupQuery = "DELETE FROM AM_MSSQL_AVAILABILITYGROUP WHERE "+DBUtil.getCondition("RESOURCEID", availabilityGroupIDs);
            AMConnectionPool.executeUpdateStmt(availabilityGroupQuery);
            
            String availabilityReplicaQuery = "DELETE FROM AM_MSSQL_AVAILABILITYREPLICA WHERE "+DBUtil.getCondition("RESOURCEID", availabilityRepicaIDs);
            AMConnectionPool.executeUpdateStmt(availabilityReplicaQuery);
            
            // Group and replica deletes are written to the sync file through EnterpriseUtil only
            // when both global config flags are on. The availability database delete and the
            // AM_MSSQLDETAILS delete below are written every time.
            if(DBUtil.getGlobalConfigValueasBoolean("am.mssql.alwayson.availabilitygroup.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
			{
            	EnterpriseUtil.addUpdateQueryToFile(availabilityGroupQuery);
            	EnterpriseUtil.addUpdateQueryToFile(availabilityReplicaQuery);
			}
            
            String availabilityDatabaseQuery = "DELETE FROM AM_MSSQL_AVAILABILITYDATABASE WHERE "+DBUtil.getCondition("RESOURCEID", availabilityDatabaseIDs);
            AMConnectionPool.executeUpdateStmt(availabilityDatabaseQuery);
            EnterpriseUtil.addUpdateQueryToFile(availabilityDatabaseQuery);

            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID="+resourceid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_MSSQLDETAILS where RESOURCEID="+resourceid);
            
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID="+resourceid);
            // AM_DATABASES rows are deleted only after every detail delete above that joins on
            // AM_DATABASES.PARENTID. Run earlier, those joins would match nothing and the detail
            // rows would remain.
            AMConnectionPool.executeUpdateStmt("delete from AM_DATABASES where PARENTID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLACCESSMETHODDETAILS where RESOURCEID="+resourceid);
            // Database user rows go to the sync file only under a similar two-flag global config
            // check.
            String delQueryForDBUser = "delete from AM_MSSQL_USERSLIST where RESOURCEID="+resourceid;
            AMConnectionPool.executeUpdateStmt(delQueryForDBUser);
            
            if(DBUtil.getGlobalConfigValueasBoolean("am.mssql.dbusers.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
            	EnterpriseUtil.addUpdateQueryToFile(delQueryForDBUser);
            
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOCKS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_WAITSTATS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_RESTOREBACKUP where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYIO where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCPU where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCLR where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOE where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOB where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYLPR where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCMI where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYSRQ where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DBCONNECTION where RESOURCEID="+resourceid);
        	
            // Backup, memory-by-component and per-database detail rows are matched through the
            // monitor's AM_PARENTCHILDMAPPER children. The two branches differ only in dialect.
            if(DBQueryUtil.isPgsql())
            {
            	AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_BACKUP using AM_ManagedObject A,AM_PARENTCHILDMAPPER B where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_MEMORYUSEDBYCOMP using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }
            else
            {
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_MEMORYUSEDBYCOMP from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_MEMORYUSEDBYCOMP where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_BACKUP from AM_ManagedObject A,AM_PARENTCHILDMAPPER B,AM_MSSQL_BACKUP where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBDETAILS where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }
            // The sync file receives a plain DELETE by the backup IDs gathered earlier, built with
            // AMSecurityUtil, instead of the join form run locally.
            EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_MSSQL_BACKUP WHERE "+AMSecurityUtil.getINConditionForLongVector("RESOURCEID", mssqlbackupResIds));            
            // Job detail rows are matched on JOBID against the monitor's children, again in two
            // dialect forms.
            if(DBQueryUtil.isPgsql())
            {
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS"
                + " using AM_ManagedObject,AM_PARENTCHILDMAPPER"
                + " where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+
                "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }
            else
            {
            	AMConnectionPool.executeUpdateStmt("delete AM_MSSQLJOBDETAILS"
                    + " from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS"
                    + " where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+
                    "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }
            
            // Drops the job history table created by ScheduleDataCollection and removes its
            // cleanup row. Existence is checked first because a failed creation there was
            // swallowed.
            if(DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resourceid)){
	            AMConnectionPool.executeUpdateStmt("drop table AM_MSSQLJOBHISTORY_"+resourceid);
	            AMConnectionPool.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='AM_MSSQLJOBHISTORY_"+resourceid+"'");
            }
            
         // Session details never had a cleanup row, so only the table is dropped.
         if(DBUtil.isTableExists("AM_SESSIONDETAILS_" + resourceid)) {
            AMConnectionPool.executeUpdateStmt("drop table AM_SESSIONDETAILS_"+resourceid);
         }
            // Publication, subscription and agent rows are matched by children of the monitor that
            // carry the matching managed object type.
            if(DBQueryUtil.isPgsql())
            {
            	AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLPUBLICATIONS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Publication'");
            	AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLSUBSCRIPTIONDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Subscription'");
            	AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLAGENTDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            else
            {
            	AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLPUBLICATIONS from AM_MSSQL_REPLPUBLICATIONS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Publication'");
            	AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLSUBSCRIPTIONDETAILS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Subscription'");
            	AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLAGENTDETAILS from AM_MSSQL_REPLAGENTDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            	
            // The replication agent history table and its cleanup row are removed the same way as
            // job history.
            if(DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resourceid)){
	            AMConnectionPool.executeUpdateStmt("drop table AM_MSSQL_REPLAGENTHISTORY_"+resourceid);
	            AMConnectionPool.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='AM_MSSQL_REPLAGENTHISTORY_"+resourceid+"'");
            }
            
            // Cluster networks, nodes, disks and resource groups are children of the cluster
            // resources, so they are matched through AM_PARENTCHILDMAPPER. The clusters' own
            // config rows are then removed by the cluster IDs.
            if(clusterResID!=null){
                if(DBQueryUtil.isPgsql()){
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NETWORKS CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NODES CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_DISK CD using AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_RESOURCEGROUP CRG using AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                }
                else{
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_NETWORKS from AM_MSSQLCLUSTER_NETWORKS , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NETWORKS.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_NODES from AM_MSSQLCLUSTER_NODES , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NODES.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_DISK from AM_MSSQLCLUSTER_DISK , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_DISK.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_RESOURCEGROUP from AM_MSSQLCLUSTER_RESOURCEGROUP , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_RESOURCEGROUP.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                }
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_CONFIG where "+DBUtil.getCondition(" RESOURCEID",clusterResID));
                AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition(" RESOURCEID",clusterResID));
            }
            
            // Removes the gathered IDs from DBUtil's static disable collections, so those shared
            // sets stop holding IDs of deleted resources. A database gathered twice is simply
            // removed twice.
            for(String temp : disableDBIds){
                DBUtil.disableDBIds.remove(temp);
            }
            
            for(String temp : disableResGrpIds){
                DBUtil.disableResGrpIds.remove(temp);
            }
            
            for(String temp : disableNetworkIds){
                DBUtil.disableNetworkIds.remove(temp);
            }
            
            for(String temp : disableNodeIds){
                DBUtil.disableNodeIds.remove(temp);
            }
            
            for(String temp : disableStorageIds){
                DBUtil.disableStorageIds.remove(temp);
            }
            
            for(String temp : disableJobIds){
                DBUtil.disableJobs.remove(temp);
            }
            
            // Undoes what updateCredentials stored: the AM_RESOURCECONFIG_EXT row (mirrored to the
            // sync file as a parameterized statement), the credential mapping, and the three
            // AMResourceConfigUtil caches keyed by the Long ID.
            AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG_EXT where RESOURCEID="+resourceid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=?", new String[]{String.valueOf(resourceid)}, new String[]{"long"});
            credUtil.removeFromMapping(""+resourceid);
            AMResourceConfigUtil.sslEncryptionVsResID.remove(Long.valueOf(resourceid));
            AMResourceConfigUtil.authTypeVsResID.remove(Long.valueOf(resourceid));
            AMResourceConfigUtil.driverForDBConnectionVsResID.remove(Long.valueOf(resourceid));
            try
            {
                // Stops collection by monitor name and drops the name from
                // MsSQLDataCollector.conftable. Errors here are logged, and deletion continues.
                if (resourcename != null)
                {
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MSSQL");
                    new MsSQLDataCollector();
                    MsSQLDataCollector.conftable.remove(resourcename);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Error ocurred while deleting the MS SQL monitor "+ resourcename+", Error message: "+e.getMessage());
            }
            try{
            	// A failure to remove action associations is printed and ignored.
            	AMConnectionPool.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where RESOURCEID="+resourceid);
            }catch(Exception e){
            	e.printStackTrace();
            }
            try
            {
                // The topology object is found by name. When it is absent, only the deletion by
                // resource ID runs.
                InetService mo = (InetService)tapi.getByName(resourcename);
                if (mo != null) {
                  tapi.deleteObject(mo, false, false);
                }
                // Splits v into chunks of 500 by integer-dividing a running counter; 1203 IDs fall
                // into groups 0, 1 and 2 with 500, 500 and 203 IDs. AtomicInteger is used because
                // the lambda cannot reassign a local variable. Each chunk goes to deleteMO with
                // the monitor ID and the isMonitorDeleted flag.
                List<String> resourceIdList = new ArrayList<String>(v);
				int chunkSize = 500;
				AtomicInteger counter = new AtomicInteger();
				Collection<List<String>> result = resourceIdList.stream()
						.collect(Collectors.groupingBy(it -> counter
								.getAndIncrement() / chunkSize)).values();
				List<List<String>> idLists = result.stream().collect(Collectors.toList());
				for (int l = 0; l < idLists.size(); l++) {
                        Vector resourceIds = new Vector();
                        resourceIds.addAll(idLists.get(l));
        				DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),resourceIds, true,isMonitorDeleted);
                }
            }
            catch (Exception e)
            {
                // A failure here is only logged. The method still returns true below, with the
                // rows above already removed.
                e.printStackTrace();
                AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting monitor related MOs for MS SQL monitor "+ resourcename+", Error message: "+e.getMessage());
            }
            
            return true;
        } catch(Exception e1) {
            // Any failing row delete or drop above ends here with false. Statements that already
            // ran are not rolled back by this method.
            AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting data from the respective table for MS SQL monitor "+ resourcename+", Error message: "+e1.getMessage());
            e1.printStackTrace();
            return false;
        }
    }

    private String findReplace(String str, String find, String replace) {
        if(str == null || find == null || replace == null) {
            return null;
        }
        String des = new String();
        while(str.indexOf(find) != -1) {
            des+=str.substring(0,str.indexOf(find));
            des+=replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des+=str;
        return des ;
    }

    /**
     * Command-line connectivity diagnostic. Arguments are host, port and auth type, followed for
     * non-Kerberos types by username, password, SSL flag and an optional instance. Kerberos is
     * handed to MSSQLKerberosAuthenticationTest. Other types resolve the host's canonical name and
     * IP, probe discovery with both, then try four connections: jTDS and Microsoft drivers, each
     * with the host name and with the IP. The last successful connection runs the same counter
     * query as CheckAuthentication.
     */
    public static void main(String args[]){

        Properties dbConProp_jtds = null;
        Properties dbConProp_jdbc = null;

        String hostname=null;
        String ip=null;
        String portno=null;
        String url_hostname="";
        String url_ip="";
        String urlName_jdbcHost="";
        String urlName_jdbcIp="";
        Connection con=null;
        Statement stmt=null;
        String username=null;
        String userWithDomainName = null;
        String password=null;
        String authentication=null;

        long t1,t2;
        ResultSet rs=null;
        String instancename = "";
     
        try {
        	// With fewer than three arguments there is no auth type to branch on, so usage is
        	// printed and the JVM exits with status 0.
        	if(args.length < 3) {
        		StartUtil.printStr("Invalid Syntax\n");
        		StartUtil.printStr("Syntax 1 : For Kerberos authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
        		StartUtil.printStr("Syntax 2 : For SQL (or) NTLM(Windows) (or) Native Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password(Should be \"\" for Native authentication type)  SSLEncryption<true|false> Instance_Name(optional)\n");
        		StartUtil.printStr("Authentication_Type - SQL (or) NTLM(Windows) (or) Kerberos (or) NativeAuthentication\n"
        				+ "Database_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.example where mssql-test-1 is SQL server's host and mykerberos.example is its domain name. \n"
        				+ "If ticketCache or Keytab is configured for connection then give some dummy text for password. \n"
        				+ "If you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
        		System.exit(0);
        	}

        	if("Kerberos".equalsIgnoreCase(args[2])) {
        		MSSQLKerberosAuthenticationTest.getKerberosConnection(args);
        	}else {
        		
        		// Non-Kerberos checks need at least six arguments. The instance name is read only
        		// when exactly seven are given, so any other count leaves it empty.
        		if(args.length < 6) {
        			StartUtil.printStr("Invalid Syntax\n");
        			StartUtil.printStr("case 1 : For Kerberos authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
        			StartUtil.printStr("case 2 : For SQL or NTLM(Windows) or Native Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password(Should be \"\" for Native authentication type)  SSLEncryption<true|false> Instance_Name(optional)\n");
        			StartUtil.printStr("Authentication_Type - SQL (or) NTLM(Windows) (or) Kerberos (or) NativeAuthentication\n"
        					+ "Database_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.example where mssql-test-1 is SQL server's host and mykerberos.example is its domain name. \n"
        					+ "If ticketCache or Keytab is configured for connection then give some dummy text for password. \n"
        					+ "If you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
        			System.exit(0);
        		}
        		
        		hostname=args[0];
        		ip=args[0];
        		portno=args[1];
        		authentication=args[2];
        		username=args[3];
        		userWithDomainName=args[3];
        		password=args[4];

        	if(args.length==7) {
        		instancename = args[6];
        	}
        		Driver d=null;

        		boolean methodJTDS_hostname = false;
        		boolean methodJTDS_hostip = false;
        		boolean methodJDBC_hostname = false;
        		boolean methodJDBC_hostip = false;

        		// This regex match is case-sensitive, so "sql" exits here even though the later
        		// checks use equalsIgnoreCase.
        		if(!authentication.matches("SQL|NTLM|Kerberos|NativeAuthentication")){
        			StartUtil.printStr(" Invalid authentication type selected. Choose either SQL or NTLM or Kerberos or NativeAuthentication\n");
        			System.exit(0);
        		}

        		//Resolve the given host to its fully qualified domain name.
        		try{
        			// If resolution fails, hostname keeps the raw argument and the checks go on.
        			hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
        		}
        		catch(Exception e){
        			StartUtil.printStr(" Problem in getting the fully qualified hostname name for host "+ hostname +" \n");
        			e.printStackTrace();
        		}

        		//Take the ip of the host. It doesn't matter if the host is given as IP or Hostname
        		try{
        			// The IP is resolved from the canonical name. On failure, ip keeps the raw
        			// argument, so the host-name and IP attempts then use the same text.
        			ip = InetAddress.getByName(hostname).getHostAddress();
        		}
        		catch(Exception e){
        			StartUtil.printStr(" Problem in getting ip address for the host "+ ip +" \n");
        			e.printStackTrace();
        		}

        		//Load the jTDS JDBC driver to check that the MsSQL jars are in the classpath
        		try{
        			// This jTDS instance is used directly for both jTDS attempts, calling connect
        			// on the driver rather than going through DriverManager.
        			d=(Driver)Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
        		}catch(Exception e){
        			StartUtil.printStr(" The class path for MsSQL jars are not properly set \n");
        			System.exit(0);
        		}

        		if(!"SQL".equalsIgnoreCase(authentication)){
        			// Native authentication is accepted only on Windows and then needs PsExec.exe
        			// under the PSTools folder one level above the working directory. If the file
        			// is present, the gMSA account test runs; either way, the connection attempts
        			// continue.
        			if(authentication.equalsIgnoreCase("NativeAuthentication")) {
        				String os = System.getProperty("os.name").toLowerCase();
        				if(os.startsWith("windows")) {
        					Path path = Paths.get(".."+File.separator+"PSTools"+File.separator+"PsExec.exe");
        					boolean fileExist = true;
        					if(Files.notExists(path)) {
        						fileExist = false;
        						StartUtil.printStr("To verify SQL connectivity using the provided gMSA account, PsExec.exe from the PSTools suite is required. \n"
        								+ "Download the PSTools package and place it in the installation folder as instructed in the following KB. Once this step is completed, proceed with the installation to validate the connection.\n https://kb.example/articles/gmsa-account-authentication-for-sql-backend-and-sql-monitors\n");
        					}
        					if (fileExist) {
        					DBServersCommonUtil.testGMSAAccount(hostname, instancename, username, null, "fromMSSQLDebugScript", path);
        					}
        				} else {
        					StartUtil.printStr("Native authentication/gMSA account is supported only on Windows based Applications Manager Installation. Please provide the correct authentication type.");
        					System.exit(0);
        				}
        			}
        			else if(authentication.equalsIgnoreCase("NTLM") && username.indexOf("\\")==-1){
        				StartUtil.printStr(" For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
        				System.exit(0);
        			}
        		}

        		dbConProp_jtds = new Properties();
        		dbConProp_jdbc = new Properties();
        	

        		// Only the text "true", in any case, turns on SSL: TLSv1.2 for the Microsoft
        		// properties and ssl=request for jTDS. The same argument is also parsed for
        		// constructMssqlDBProps and for the encrypt flag.
        		if("true".equalsIgnoreCase(args[5])) {
        			dbConProp_jdbc.put("sslProtocol", "TLSv1.2");
        			dbConProp_jtds.setProperty("ssl", "request");
        		}		

        		DiscoveryInfo discInfo = new DiscoveryInfo();
        		discInfo.setTargetAddress(hostname);
        		discInfo.setPortNo(Integer.parseInt(portno));
        		MssqlDiscovery mssql = new MssqlDiscovery();
        		long start = System.currentTimeMillis();
        		// Discovery is probed first by name and then by IP, so the elapsed time for each
        		// target is reported separately. A failed probe does not stop the connection
        		// attempts.
        		if(mssql.checkResourceType(discInfo,15)){
        			StartUtil.printStr(" Discovery for database using hostname "+hostname+" and port number "+portno+" successfull after "+(System.currentTimeMillis() - start)+" ms \n");
        		}
        		else{
        			StartUtil.printStr(" Discovery for database using hostname "+hostname+" and port number "+portno+" failed after "+(System.currentTimeMillis() - start)+" ms \n");
        		}

        		discInfo.setTargetAddress(ip);
        		start = System.currentTimeMillis();
        		if(mssql.checkResourceType(discInfo,15)){
        			StartUtil.printStr(" Discovery for database using ip address "+ip+" and port number "+portno+" successfull after "+(System.currentTimeMillis() - start)+" ms \n");	
        		}
        		else{
        			StartUtil.printStr(" Discovery for database using ip address "+ip+" and port number "+portno+" failed after "+(System.currentTimeMillis() - start)+" ms \n");
        		}

        		try{
        			//Let us try with jTDS jdbc driver and hostname
        			StartUtil.printStr(" Trying to establish connection using jTDS JDBC Driver\n");
        			// The DriverManager login timeout is set to 60 seconds. Each attempt records
        			// start and end times with currentTimeMillis and prints the difference in ms.
        			DriverManager.setLoginTimeout(60);

        			MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, Boolean.parseBoolean(args[5]), authentication, dbConProp_jtds, true);
        			// For native authentication, the jTDS properties are replaced by whatever
        			// configureGMSAParametersForMSSQL returns.
        			if(authentication.equalsIgnoreCase("NativeAuthentication")) {
        				dbConProp_jtds = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp_jtds);
        			}
        			url_hostname = dbConProp_jtds.getProperty("url");
        			t1 = System.currentTimeMillis();
        			con =d.connect(url_hostname,dbConProp_jtds);
        			t2 = System.currentTimeMillis();
        			methodJTDS_hostname = true;
        			StartUtil.printStr("Connection successfully established while using the url-> "+url_hostname+" and user "+username+" after "+(t2-t1)+" ms \n");
        		}catch(Exception e){
        			StartUtil.printStr("Unable to connect to MsSQL server while using the url-> "+url_hostname+" and user "+username+" \n");
        			e.printStackTrace();
        		}

        		try{
        			//Let try with jtds and IP address
        			DriverManager.setLoginTimeout(60);
        			t1 = System.currentTimeMillis();
        			// The IP URL is the host-name URL with the host text replaced. If the first
        			// attempt failed before the URL was read, url_hostname is still empty, and so
        			// is this URL.
        			url_ip = url_hostname.replace(hostname, ip);
        			Connection conIp =d.connect(url_ip,dbConProp_jtds);
        			// Each successful attempt closes the previous connection, so con ends up as
        			// the last one that worked, and that connection runs the query below.
        			if(con != null){
        				con.close();
        			}
        			con = conIp;
        			t2 = System.currentTimeMillis();
        			methodJTDS_hostip = true;
        			StartUtil.printStr("Connection successfully established while using the url-> "+url_ip+" and user "+username+" after "+(t2-t1)+" ms \n");
        		}catch(Exception e){
        			StartUtil.printStr("Unable to connect to MsSQL server while using the url-> "+url_ip+" and user "+username+" \n");
        			e.printStackTrace();
        		}

        		try{
        			//Let try with jdbc driver and hostname
        			StartUtil.printStr(" Trying to establish connection using Microsoft JDBC Driver\n");
        			boolean encryption = Boolean.parseBoolean(args[5]);
        			MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, encryption, authentication, dbConProp_jdbc, false);
        			// The Microsoft driver always gets an explicit encrypt value and
        			// trustServerCertificate set to true.
        			if(encryption) {
        				dbConProp_jdbc.put("encrypt", "true");
        			}else {
        				dbConProp_jdbc.put("encrypt", "false");
        			}
        			dbConProp_jdbc.put("trustServerCertificate", "true");
        			if(authentication.equalsIgnoreCase("NativeAuthentication")) {
        				dbConProp_jdbc = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp_jdbc);
        			}
        			t1 = System.currentTimeMillis();
        			// Loading the class registers the Microsoft driver with DriverManager before
        			// getConnection is called.
        			Class.forName(MICROSOFTJDBC_DRIVER_CLASS);
        			urlName_jdbcHost = dbConProp_jdbc.getProperty("url");
        			Connection conJdbc =DriverManager.getConnection(urlName_jdbcHost,dbConProp_jdbc);
        			if(con != null){
        				con.close();
        			}
        			con = conJdbc;
        			t2 = System.currentTimeMillis();
        			methodJDBC_hostname = true;
        			StartUtil.printStr(" Connection successfully established while using the url-> "+urlName_jdbcHost+" and user "+username+" after "+(t2-t1)+" ms \n");
        		}catch(Exception e){
        			StartUtil.printStr(" Unable to connect to MsSQL server while using the url-> "+urlName_jdbcHost+" and user "+username+" \n");
        			e.printStackTrace();
        		}

        		try{
        			//Let try with jdbc driver and IP address
        			t1 = System.currentTimeMillis();
        			Class.forName(MICROSOFTJDBC_DRIVER_CLASS);
        			// Applies the same textual host-to-IP swap as the jTDS case, this time to the
        			// Microsoft URL.
        			urlName_jdbcIp = urlName_jdbcHost.replace(hostname, ip);
        			Connection conJdbcIp =DriverManager.getConnection(urlName_jdbcIp,dbConProp_jdbc);
        			if(con != null){
        				con.close();
        			}
        			con = conJdbcIp;
        			t2 = System.currentTimeMillis();
        			methodJDBC_hostip = true;
        			StartUtil.printStr(" Connection successfully established while using the url-> "+urlName_jdbcIp+" and user "+username+" after "+(t2-t1)+" ms \n");
        		}catch(Exception e){
        			StartUtil.printStr(" Unable to connect to MsSQL server while using the url-> "+urlName_jdbcIp+" and user "+username+" \n");
        			e.printStackTrace();
        		}

        		// The query runs only if at least one of the four attempts succeeded, and it uses
        		// the connection kept last.
        		if(methodJTDS_hostname || methodJTDS_hostip || methodJDBC_hostname || methodJDBC_hostip){
        			//A connection has been established. Try to execute a query
        			try{
        				stmt = con.createStatement();
        				t1 = System.currentTimeMillis();

        				// Uses the same version split as CheckAuthentication. rs.next
        				// distinguishes a query that returned rows from one that succeeded with
        				// none.
        				if(con.getMetaData().getDatabaseMajorVersion() >= 10){
        					rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
        				}
        				else{
        					rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
        				}
        				t2 = System.currentTimeMillis();
        				if(rs.next()){
        					StartUtil.printStr(" Query successfully executed after "+(t2-t1)+" ms \n");
        				}
        				else{
        					StartUtil.printStr(" Query successfully executed after "+(t2-t1)+" ms but no results obtained from query \n");
        				}

        			}catch(Exception e){
        				// rs and stmt are nulled so the finally block does not touch them after
        				// the connection is closed.
        				rs = null;
        				stmt = null;

        				con.close();

        				StartUtil.printStr(" Unable to execute query \n");
        				e.printStackTrace();

        			} finally {
        				if(rs != null) {
        					try{
        						rs.close();
        				}catch(Exception e){
        					e.printStackTrace();
        				}
        			}
        			if(stmt != null) {
        				try{
        					stmt.close();
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
        		if(con != null) {
        			try{
        				con.close();
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
        }
        	}
        	}
        }catch(Exception exp){
        	// Anything escaping the inner handlers, such as a non-numeric port, is printed here.
        	StartUtil.printStr(" Error occured while connecting to the database \n");
        	exp.printStackTrace();
        }
        
    }
    /**
     * Stores username, password and, on a full update, the instance in AM_RESOURCECONFIG. It then
     * upserts encryption, auth type and driver in AM_RESOURCECONFIG_EXT and refreshes the
     * AMResourceConfigUtil caches. Returns false when the first update failed.
     */
    public boolean updateCredentials(Properties p) {
		String username = null;
		String password = null;

    	username = p.getProperty("username");
		password = p.getProperty("password");
		// A missing instance is stored as an empty string in DATABASENAME on a full update.
		String instance = p.getProperty("instance") != null ? p.getProperty("instance"): "";
		// Parsed outside the try, so a missing or non-numeric "id" throws NumberFormatException to
		// the caller. ScheduleDataCollection sets it before calling, while credentials-only
		// callers must supply it themselves.
		Long resourceId = Long.parseLong(p.getProperty("id"));
		// Credentials-only updates leave DATABASENAME untouched, while full updates also write the
		// instance.
		boolean updateOnlyCredentials =  Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
		try {

				if(!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) {
					username = findReplace(username,"\\","\\\\");
				}

			// sql resource credentials
			PreparedStatement ps = null;
			boolean credentialsStored = true;
			try {
					if(updateOnlyCredentials) {
							// The password is bound as raw bytes in the platform default charset,
							// inside the expression DBQueryUtil.encodetoBytes builds around the
							// placeholder. A null password throws here, which marks the
							// credentials as not stored.
							ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , " +
									"PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");
							ps.setString(1, username);
							ps.setBytes(2, password.getBytes());
							ps.setLong(3, resourceId);
							// The sync file statement carries the username and ID only, never the
							// password.
							EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RESOURCECONFIG  SET USERNAME=?  WHERE RESOURCEID=?",
									new String[] { username, String.valueOf(resourceId) }, new String[] { "string", "long" });
					}else {
								ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , " +
										"DATABASENAME=? , " +
										"PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");
								ps.setString(1, username);
								ps.setString(2, instance);
								ps.setBytes(3, password.getBytes());
								ps.setLong(4, resourceId);
								EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RESOURCECONFIG  SET USERNAME=? , DATABASENAME=?  WHERE RESOURCEID=?",
										new String[] { username, instance, String.valueOf(resourceId) }, new String[] { "string", "string", "long" });
					}
				// A failure sets credentialsStored to false, but the EXT settings and caches below
				// are still updated.
				AMConnectionPool.executeUpdateStmt(ps);
						}catch (Exception e) {
							credentialsStored = false;
							e.printStackTrace();
							AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating credentials of the MS SQL resource");	
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}

									
			// Encryption is normalised to lowercase "true" or "false": "TRUE" is stored as "true",
			// and anything else, including null, as "false".
			String encryption = "false";
			if (p.getProperty("encryption") != null && p.getProperty("encryption").toLowerCase().matches("true|false")){
				encryption = p.getProperty("encryption").toLowerCase();
			}
			
			String authType = "SQL";
			// The auth type is matched case-sensitively, so "ntlm" or a missing value is stored as
			// SQL.
			if (p.getProperty("authType") != null && p.getProperty("authType").matches("SQL|NTLM|Kerberos|NativeAuthentication")){
				authType = p.getProperty("authType");
			}
			
			// The driver type defaults to the Microsoft driver here, unlike in
			// CheckAuthentication, and is stored lowercased.
			String driverType = MICROSOFTJDBC_DRIVER_TYPE;
			if (p.getProperty("driverType") != null && p.getProperty("driverType").toLowerCase().matches(MICROSOFTJDBC_DRIVER_TYPE + "|" +JTDSJDBC_DRIVER_TYPE)){
				driverType = p.getProperty("driverType").toLowerCase();
			}
			
			// Upserts AM_RESOURCECONFIG_EXT. An existing row is updated and mirrored to the sync
			// file; otherwise a row is inserted without a sync entry. Errors in either path are
			// only logged and do not change the return value.
			if(DBUtil.checkIfRowExists("AM_RESOURCECONFIG_EXT", "RESOURCEID", resourceId, true)){
				try {
					ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, AUTHTYPE=?, DRIVERFORDBCONNECTION=? where RESOURCEID=?");
					ps.setString(1, encryption);
					ps.setString(2, authType);
					ps.setString(3, driverType);
					ps.setLong(4, resourceId);
					AMConnectionPool.executeUpdateStmt(ps);
					EnterpriseUtil.addUpdateQueryToFile("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, AUTHTYPE=?, DRIVERFORDBCONNECTION=? where RESOURCEID=?",
							new String[] { encryption, authType,driverType, String.valueOf(resourceId) },new String[] { "string", "string", "string", "long" });
				}catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating details in resourceconfig ext table");	
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
			else{
				try {
					ps = AMConnectionPool.getPreparedStatement("insert into AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION, AUTHTYPE,DRIVERFORDBCONNECTION) values (?,?,?,?)");
					ps.setLong(1, resourceId);
					ps.setString(2, encryption);
					ps.setString(3, authType);
					ps.setString(4, driverType);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch(Exception e){
					e.printStackTrace();
					AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while inserting details in resourceconfig ext table");	
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
			// The caches are refreshed with the normalised values even when the database writes
			// above failed. deleteDataCollection removes these entries.
			AMResourceConfigUtil.sslEncryptionVsResID.put(resourceId, encryption);
			AMResourceConfigUtil.authTypeVsResID.put(resourceId, authType);
			AMResourceConfigUtil.driverForDBConnectionVsResID.put(resourceId, driverType);
			
			AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::SQL credential is updated successfully, username: "+username+", instance :"+instance + ", encryption :"+ encryption + ", authType : " + authType);
			// The result reflects only the AM_RESOURCECONFIG update.
			return credentialsStored;
		} catch (Exception ex) {
			// Reached when something outside the inner try blocks throws, such as the
			// row-existence check.
			AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating SQL credential ");
			ex.printStackTrace();
			return false;
		} 
	} 
}
