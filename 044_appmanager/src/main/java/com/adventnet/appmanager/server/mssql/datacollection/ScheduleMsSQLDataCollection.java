/*
 * Manages the lifecycle of SQL Server monitors: it schedules data collection, checks that supplied
 * credentials can connect, and deletes everything a monitor owns. ScheduleDataCollection waits
 * until the framework holds the monitor's collect data. It then stores credentials through
 * updateCredentials, creates per-resource history and session tables, and hands the monitor to
 * AMDataCollectionHandler. CheckAuthentication builds a JDBC URL and connection properties from
 * the request and runs a probe query, turning driver errors into localized messages.
 * deleteDataCollection gathers the monitor's child resource ids, purges its rows, drops its
 * per-resource tables, clears the shared caches that updateCredentials fills, and removes the
 * managed objects. A main method gives a command-line connectivity check.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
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

/**
 * Implements the AMDCInf hooks for the MSSQL type. The class has no fields, so each call works
 * only from its Properties argument, the application database and the static caches in DBUtil,
 * AMResourceConfigUtil and MsSQLDataCollector.
 */
public class ScheduleMsSQLDataCollection implements AMDCInf {

    @Override
    public boolean ScheduleDataCollection(Properties p) {

        // Parsed before the try block, so a missing or non-numeric pollinterval throws
        // NumberFormatException out of the method instead of returning false.
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String name = p.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        CollectData col = null;
        try {
            // Defaults to false. When the flag is true, only the stored credentials are rewritten
            // and the method returns updateCredentials' result without scheduling anything.
            boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
            if (updateOnlyCredentials) {
                return updateCredentials(p);
            }
            // Polls every 200 ms until the framework returns collect data for this name, and
            // swallows lookup exceptions in the meantime. The loop has no bound, so the calling
            // thread waits for as long as the monitor stays unregistered. Leaving it only with a
            // non-null col is what lets the scheduling call after the try use col directly.
            while (col == null) {
                try {
                    col = api.getCollectData(name, "MSSQL");
                } catch (Exception e) {
                }
                Thread.sleep(200);
            }
            // Registers the poll interval for this name and type with the handler before the
            // resource id is read and the tables are created.
            AMDataCollectionHandler.getInstance().updateCollectData(name,"MSSQL",poll,true);
            AMConnectionPool.getInstance();
            // The same collect data is read again, this time as a ResourceConfig, to get the
            // resource id. If the object is not a ResourceConfig, the cast fails and the outer
            // catch returns false.
            ResourceConfig res = (ResourceConfig) api.getCollectData(name, "MSSQL");
            long resID;
            if (res.getresourceID() == -1) {
                Thread.sleep(200);
            }
            // The id is written back into p under "id" because updateCredentials reads the
            // resource id only from that key.
            resID = Long.valueOf(res.getresourceID());
            p.setProperty("id", String.valueOf(resID));

            // The boolean result is not checked here, so a failed credential write is only logged
            // inside updateCredentials and scheduling goes on.
            updateCredentials(p);
            // Sets DCSTARTED for this resource in AM_ManagedObject before the per-resource tables
            // are prepared.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='" + resID + "'");
            // Each monitor gets its own history table named with its id, for example
            // AM_MSSQL_REPLAGENTHISTORY_10000001 for id 10000001. It is created only when absent,
            // so rescheduling an existing monitor keeps its history.
            if(!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_"+resID)){
            	try {
                // On an mssql backend the table uses DATETIME and NVARCHAR, and on any other
                // backend TIMESTAMP and VARCHAR. The primary key includes the TIMESTAMP text
                // column, so a row is unique per resource, agent and timestamp.
                if(DBQueryUtil.isMssql()){
				AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+ "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                }else{
				AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+ "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");    
                }
				// Registers the new table in AM_DataCleanupInfo with LASTSTARTTIMEINMILLIS as the
				// column and the replAgentHistoryMaintenancePeriod global setting as
				// SCHEDULE_INTERVAL. This runs in the same try as the CREATE, so a failed create
				// also skips the cleanup row.
				AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQL_REPLAGENTHISTORY_"+resID+"','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','"+DBUtil.getGlobalConfigValue("replAgentHistoryMaintenancePeriod")+"',null)");
            }catch (Exception ex) {
                ex.printStackTrace();
                // Each table block has its own try, so a failure here is logged and the session
                // and job tables are still attempted.
                AMLog.fatal("MSSQL : ScheduleDatacollection Query failed for "+"AM_MSSQL_REPLAGENTHISTORY_"+resID,ex);
                }
            }
            // Session snapshot table for this resource. No AM_DataCleanupInfo row is added for it;
            // deleteDataCollection only drops it.
            if (!DBUtil.isTableExists("AM_SESSIONDETAILS_"+resID)) {
                try{
                    // Three dialects. mssql uses NCHAR and NVARCHAR(max) with QUERYTEXT defaulting
                    // to '-'. pgsql uses VARCHAR and TEXT with the same NOT NULL default. Any
                    // other backend leaves QUERYTEXT nullable with no default.
                    if(DBQueryUtil.isMssql()){
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256))");
                    }else if (DBQueryUtil.isPgsql()) {
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                    }else{
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                    }
                    // The index is created only in the same try as the table, so it exists only
                    // when the CREATE TABLE above succeeded.
                    AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_SESSIONDETAILS_"+resID+"_ndx ON AM_SESSIONDETAILS_"+resID+"(RESOURCEID,PID,COLLECTIONTIME)");
                    } catch(Exception ex) {
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL : ScheduleDatacollection Query failed for "+"AM_SESSIONDETAILS_"+resID,ex);
                    }
            }
            // Job history table keyed by JOBID and INSTANCE_ID. STEP_NAME is SYSNAME on mssql and
            // VARCHAR(256) elsewhere, and the remaining columns have the same meaning on every
            // backend.
            if(!DBUtil.isTableExists("AM_MSSQLJOBHISTORY_"+resID)){
            	try{
            		 if(DBQueryUtil.isMssql()){
                         AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_"+resID+"(JOBID BIGINT NOT NULL, INSTANCE_ID INT, STEP_ID INT, STEP_NAME SYSNAME, MESSAGE NVARCHAR(4000), RUN_STATUS INT, RUN_TIME BIGINT, RUN_DURATION INT, RETRIES_ATTEMPTED INT, " +"PRIMARY KEY (JOBID,INSTANCE_ID))");
                     }else if(DBQueryUtil.isPgsql()){
                         AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_"+resID+"(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, " +"PRIMARY KEY (JOBID,INSTANCE_ID))");
                     }else{
                         AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_"+resID+"(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, " +"PRIMARY KEY (JOBID,INSTANCE_ID))");
                     }
				// Registers the job history table for cleanup on RUN_TIME, with the
				// sqlJobsHistoryMaintenancePeriod global value as the interval.
				// deleteDataCollection removes this row when it drops the table.
				AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQLJOBHISTORY_"+resID+"','RUN_TIME','0','NotExecuted','1','1','"+DBUtil.getGlobalConfigValue("sqlJobsHistoryMaintenancePeriod")+"',null)");
            	}catch(Exception ex){
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL : ScheduleDatacollection Query failed for AM_MSSQLJOBHISTORY_"+resID, ex);
            	}
            }
        } catch (Exception e) {
            // Any failure outside the per-table blocks, such as the cast or credential setup, ends
            // here. The method returns false and the monitor is not scheduled.
            e.printStackTrace();
            AMLog.fatal("MSSQL : Datacollection scheduling failed for " + name,e);
            return false;
        }
        // Reached only when the try completed without returning, so col is the non-null collect
        // data found by the polling loop.
        AMDataCollectionHandler.getInstance().scheduleDataCollection(col,true);
        AMLog.debug("MSSQL : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Expects HOST, PORT, username, password, instance, encryption, kerberos and optionally
     * givenhost and Call. It returns Properties whose "authentication" is "passed" or "failed" and
     * whose "error" holds the message shown to the user. For a QueryMonitor call the open
     * Connection is also put under "Connection", and the caller then owns it and must close it.
     */
    @Override
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        String user = p.getProperty("username");
        // Keeps the username exactly as given, including any DOMAIN\ prefix, because user is
        // overwritten with the bare name once the domain is split off.
        String userWithDomainName = p.getProperty("username");
        String password = p.getProperty("password");
        String instance = p.getProperty("instance");
        String encryption = p.getProperty("encryption");
        String kerberos = p.getProperty("kerberos");
        // With Kerberos, the host name entered by the user (givenhost) replaces HOST when present.
        if ("true".equalsIgnoreCase(kerberos) && p.getProperty("givenhost") != null) {
            host = p.getProperty("givenhost");
        }
        // jTDS is the driver for every branch except the Kerberos one gated by the global flag
        // below.
        String driverName = "net.sourceforge.jtds.jdbc.Driver";
        String url = "";
        Properties dbConProp = new Properties();
        if ("QueryMonitor".equals(p.getProperty("Call"))) {
            url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + instance;
            if (instance != null && instance.contains(";")) {
                url = "jdbc:jtds:sqlserver://" + host + "/" + instance;
            }
            String uName = null;
            // A null username throws NullPointerException here, before the try, so it leaves the
            // method. CORP\bob splits into domain CORP and user bob, and the URL is rebuilt in
            // host:port/instance form with ;domain=CORP appended.
            if (user.indexOf("\\") != -1) {
                int beginIndex = user.indexOf("\\");
                uName = user.substring(beginIndex + 1, user.length());
                String domainName = user.substring(0, beginIndex);
                url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/" + instance + ";domain=" + domainName;
                user = uName;
            }
            dbConProp.setProperty("driverName", driverName);
            dbConProp.setProperty("url", url);
            dbConProp.setProperty("userName", user);
            // The password property is left out entirely when it is null, empty or the text NULL
            // in any case, so the driver connects with no password.
            if (password != null && ! ("NULL".equalsIgnoreCase(password) || "".equalsIgnoreCase(password)) ) {
                dbConProp.setProperty("passWord", password);
            }
            // A domain in the URL means Windows login, so NTLMv2 is switched on. The same test is
            // repeated in the default branch below.
            if (url.indexOf("domain=") != -1) {
                dbConProp.setProperty("useNTLMv2", "true");
            }
            // Only the exact value true, in any case, asks the driver for SSL with ssl=request;
            // any other value sends no ssl property.
            if("true".equalsIgnoreCase(encryption)) {
                dbConProp.setProperty("ssl", "request");
            }
            // The application name is set only for QueryMonitor connections, and the kerberos
            // property is not passed on this branch.
            dbConProp.setProperty("appName", "ApplicationsManager");
            
        } else if (DBUtil.getGlobalConfigValueasBoolean("am.mssql.datacollection.usesqljdbcdriver") && "true".equalsIgnoreCase(kerberos)) {
            // Used only when the am.mssql.datacollection.usesqljdbcdriver global flag is on and
            // kerberos is true. The username is passed whole, without splitting off a domain.
            driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            url = "jdbc:sqlserver://" + host + ":" + port + ";databaseName=master;";
            // Null, empty, the text null and master all count as no named instance. With no named
            // instance the URL opens the master database on host:port.
            if (instance == null || instance.equals("") || instance.equalsIgnoreCase("null") || instance.equalsIgnoreCase("master")) {
                // no named instance: keep the master database url
            } else {
                url = "jdbc:sqlserver://" + host + "\\" + instance + ":" + port;
            }
            dbConProp.setProperty("driverName", driverName);
            dbConProp.setProperty("url", url);
            dbConProp.setProperty("userName", user);
            if (password != null && ! ("NULL".equalsIgnoreCase(password) || "".equalsIgnoreCase(password)) ) {
                dbConProp.setProperty("passWord", password);
            }
            if("true".equalsIgnoreCase(encryption)) {
                dbConProp.setProperty("ssl", "request");
            }
            // Passes the kerberos flag on to DBSocketConnection together with the driver, URL and
            // credentials.
            dbConProp.setProperty("kerberos", kerberos);
        } else {
            if (instance != null && !instance.equals("") && !instance.equalsIgnoreCase("null") && !instance.equalsIgnoreCase("master")) {
                if (userWithDomainName.indexOf("\\") != -1) {
                    int beginIndex = userWithDomainName.indexOf("\\");
                    user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                    String domainName = userWithDomainName.substring(0, beginIndex);
                    if ("true".equalsIgnoreCase(kerberos)) {
                        // Under Kerberos the domain is dropped from the URL, so the NTLMv2 test
                        // below finds no domain= and NTLMv2 stays off, while the bare user name is
                        // still used.
                        url = "jdbc:jtds:sqlserver://" + host + "/master;instance=" + p.getProperty("instance");
                    } else {
                        url = "jdbc:jtds:sqlserver://" + host + "/master;instance=" + p.getProperty("instance") + ";domain=" + domainName;
                    }
                } else {
                    // Without a backslash the name is used as is, for SQL logins.
                    user = userWithDomainName;
                    url = "jdbc:jtds:sqlserver://" + host + "/master;instance=" + p.getProperty("instance");
                }
            } else {
                if (userWithDomainName.indexOf("\\") != -1) {
                    int beginIndex = userWithDomainName.indexOf("\\");
                    user = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                    String domainName = userWithDomainName.substring(0, beginIndex);
                    if ("true".equalsIgnoreCase(kerberos)) {
                        url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master";

                    } else {
                        url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master;domain=" + domainName;
                    }
                } else {
                    user = userWithDomainName;
                    url = "jdbc:jtds:sqlserver://" + host + ":" + port + "/master";
                }
            }
            dbConProp.setProperty("driverName", driverName);
            dbConProp.setProperty("url", url);
            dbConProp.setProperty("userName", user);
            if (password != null && ! ("NULL".equalsIgnoreCase(password) || "".equalsIgnoreCase(password)) ) {
                dbConProp.setProperty("passWord", password);
            }
            if (url.indexOf("domain=") != -1) {
                dbConProp.setProperty("useNTLMv2", "true");
            }
            if("true".equalsIgnoreCase(encryption)) {
                dbConProp.setProperty("ssl", "request");
            }
            dbConProp.setProperty("kerberos", kerberos);
        }
        
        // A null error after the try means the probe query ran. Every failure path leaves a
        // message in error, and that message decides passed or failed at the end.
        String error = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {

            Driver d = null;
            try {
                // Creating the driver confirms its class can be loaded. If it cannot, the method
                // returns at once with the localized no-driver message and the help link, without
                // trying to connect.
                d = (Driver) Class.forName(driverName).newInstance();
            } catch (Exception e) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{DBUtil.getHelpLink()}));
                AMLog.debug("MS SQL : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
                return toreturn;
            }
            DBSocketConnection dbCon = new DBSocketConnection();
            // DBSocketConnection opens the connection from dbConProp. A null result is treated as
            // a failed connect that raised no exception.
            con = dbCon.connect(dbConProp);
            if (con != null) {
                stmt = con.createStatement();
                // Picks the probe query by server major version: 10 or later reads
                // sys.dm_os_performance_counters, earlier servers read sysperfinfo. The rows are
                // never read; the query only has to run without a SQLException, so missing SELECT
                // permission shows up here.
                if(con.getMetaData().getDatabaseMajorVersion() >= 10) {
                    rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
                } else {
                    rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
                }
                rs.close();
                // For Kerberos requests it asks the server which scheme the session used and logs
                // Kerberos or NTLM. Either scheme counts as a pass. The logged time covers only
                // this query and is divided by 1000 as a long, so anything under a second logs as
                // 0.
                if("true".equalsIgnoreCase(kerberos)) {
                    long responseTime = System.currentTimeMillis();
                    rs = stmt.executeQuery("select auth_scheme from sys.dm_exec_connections where session_id=@@spid");
                    if(rs.next()){
                        if(rs.getString("auth_scheme").equalsIgnoreCase("KERBEROS")) {
                            AMLog.debug("[ScheduleMsSQLDataCollection checkAuthentication] Connection successfully established via Kerberos for => " + url + " with responseTime : " + (System.currentTimeMillis() - responseTime) / 1000 + " seconds");
                    } else {
                            AMLog.debug("[ScheduleMsSQLDataCollection checkAuthentication] Connection successfully established via NTLM for => " + url + " with responseTime : " + (System.currentTimeMillis() - responseTime) / 1000 + " seconds");
                        }
                    }
                }
            } else {
                // A null connection with no exception gets the generic unable-to-connect message,
                // with the Kerberos prerequisites appended when Kerberos was requested.
                error = FormatUtil.getString("am.unabletoopenorconnect.mssql");
                if ("true".equalsIgnoreCase(kerberos)) {
                    error = error + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Driver messages are matched by substring in this order, and the first match wins.
            // Each mapped case puts a localized hint first and keeps the raw driver text after a
            // <br> through am.webclient.mssql.error.message. A message that matches nothing keeps
            // the raw text, with the Kerberos hint added only when Kerberos was requested.
            error = e.getMessage();
            if (error.indexOf("Cannot open database") != -1) {
                error = FormatUtil.getString("am.mysql.databasename.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
            } else if (error.indexOf("SELECT permission denied") != -1 || error.indexOf("SELECT permission was denied") != -1) {
                error = FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{user,DBUtil.getHelpLink()}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
            } else if (error.indexOf("Network error IOException") != -1) {
                if (error.indexOf("Connection refused") != -1) {
                    error = FormatUtil.getString("am.mssql.databaseserver.config", new String[]{host,port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                } else if (error.indexOf("Connection timed out") != -1) {
                    error = FormatUtil.getString("am.mssql.database.timeout",new String[]{host,port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                } else {
                    error = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                }
            } else if (error.indexOf("Login failed") != -1) {
                if ("true".equalsIgnoreCase(kerberos)) {
                    error = FormatUtil.getString("am.db2.authentication.wrong") + ". " + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                } else {
                    error = FormatUtil.getString("am.db2.authentication.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                }
            } else if (error.indexOf("I/O Error") != -1) {
                // This exact I/O message is mapped to the encryption error. Other I/O errors are
                // reported as the server not running on the given port.
                if (error.indexOf("I/O Error: DB server closed connection") != -1) {
                    error = FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                } else {
                    error = FormatUtil.getString("am.mssql.databaseserver.notrunning",new String[]{port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message",new String[]{error});
                }
            } else if ("true".equalsIgnoreCase(kerberos)) {
                error = FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error}) + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication");
            }
        } catch (Exception e) {
            // Non-SQL failures use the exception message. A null message, or one that mentions
            // NullPointerException, is replaced with the encryption error text.
            error = e.getMessage();
            e.printStackTrace();
            if (error == null || error.indexOf("NullPointerException") != -1) {
                error = FormatUtil.getString("am.mssql.connection.encryption.error");
            }
        } finally {
            // Closing the result set and statement in finally covers both the success path and
            // every exception path above.
            if(rs != null) {
                try{
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(stmt != null) {
                try{
                    stmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try{
                // For QueryMonitor the connection stays open and is handed back under
                // "Connection". Properties rejects null values, so a null con makes put throw, and
                // the catch below leaves the key out. On other calls a null con makes close throw,
                // and the catch ignores it.
                if ("QueryMonitor".equals(p.getProperty("Call"))) {
                    toreturn.put("Connection", con);
                } else {
                    con.close();
                }
            } catch(Exception e) {
                con = null;
            }
        }

        // The outcome depends only on whether an error message was set: null passes with a fixed
        // confirmation text, and anything else fails with that message.
        if (error == null) {
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", "Authentication Details are correct");
        } else {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", error);
        }
        AMLog.debug("MSSQL : Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
        return toreturn;
    }

    /**
     * Removes a monitor and everything beneath it. It returns false, with nothing deleted, if
     * TopoAPI is unavailable, the AM_ManagedObject row is missing or the child lookup fails, and
     * also if any purge statement throws. Failures in the final cleanup calls are printed but
     * still return true.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties p) {

        TopoAPI tapi = null;
        AMConnectionPool cp = AMConnectionPool.getInstance();
        // Starts from the caller's name, which is replaced by the stored RESOURCENAME once the row
        // is found.
        String resourcename = p.getProperty("RESOURCENAME");

        ResultSet rs = null;
        StringBuffer stb_DBID = new StringBuffer("");
        Vector clusterResID = null;
        List<String> disableDBIds = new ArrayList();
        List<String> disableJobIds  = new ArrayList();
        Vector availabilityGroupIDs = new Vector();
        Vector availabilityRepicaIDs = new Vector();
        Vector availabilityDatabaseIDs = new Vector();
        try {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e.getMessage());
            return false;
        }

        // A monitor with no AM_ManagedObject row returns false before anything is collected or
        // deleted.
        String resourcedetails = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resourceid;
        try {
            rs = cp.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            cp.closeStatement(rs);
        }
        //fetching the DB childid
        Vector v = new Vector();
        // v collects every resource id to remove at the end. It starts with the monitor itself and
        // then gains databases, their children, availability groups, replicas and databases, jobs,
        // backups, connections, memory components, publications, subscriptions, replication agents
        // and cluster children.
        v.add(String.valueOf(resourceid));
        String dbquery = "select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid;
        try {
            rs = cp.executeQueryStmt(dbquery);
            // Builds a comma list of database ids. isFirst suppresses the leading comma, so ids
            // 11, 12 and 13 give "11,12,13". The same ids go into disableDBIds to be cleared from
            // the shared DBUtil list later.
            while (rs.next()) {
                v.add(String.valueOf(rs.getInt(1)));
                if(!rs.isFirst()) {
                stb_DBID = stb_DBID.append("," + rs.getInt(1));
                } else {
                stb_DBID = stb_DBID.append(rs.getInt(1));
                }
                disableDBIds.add(rs.getString(1));
            }

            cp.closeStatement(rs);
            // With no databases the child lookup is skipped, because an empty IN () list would be
            // invalid SQL.
            if (!stb_DBID.toString().equals("")) {
                rs = cp.executeQueryStmt("select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+stb_DBID.toString()+")");
                while (rs.next()) {
                    v.add(rs.getString("CHILDID"));
                }
            }
				//fetching AvailabilityGroup childid
            cp.closeStatement(rs);
            // Walks three levels: availability groups under the monitor, replicas under those
            // groups, then databases under those replicas. All three vectors are kept for the row
            // deletes below.
            availabilityGroupIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-AvailabilityGroup");
            v.addAll(availabilityGroupIDs);
            availabilityRepicaIDs = DBUtil.getChildMonitors(availabilityGroupIDs);
            v.addAll(availabilityRepicaIDs);
            availabilityDatabaseIDs = DBUtil.getChildMonitors(availabilityRepicaIDs);
            v.addAll(availabilityDatabaseIDs);

            //fetching Job child id
            Vector jobResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Jobs");
            // Job ids go into v and are also copied as strings into disableJobIds, so they can be
            // removed from DBUtil.disableJobIds after the purge.
            v.addAll(jobResIDs);
            for (Object jobResID : jobResIDs) {
                disableJobIds.add(String.valueOf(jobResID));
            }
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Backup"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "DBConnection"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "memcomponent"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Publication"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Subscription"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Replication-Agent"));
            //fetching cluster childid
            clusterResID = DBUtil.getChildMonitorsMatchingType( String.valueOf(resourceid) , "MSSQL_Cluster");
            // Only the children of the cluster monitors go into v here. The cluster ids in
            // clusterResID are used below to delete cluster rows.
            v.addAll(DBUtil.getChildMonitors(clusterResID));
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e.getMessage());
            return false;
        } finally {
            // Closes whichever result set was opened last, including after a failed child lookup.
            if (rs != null) {
                cp.closeStatement(rs);
            }
        }
        try {
            // pgsql uses DELETE ... USING, and other backends use the DELETE t FROM t JOIN form;
            // both remove rows of databases whose PARENTID is this monitor. They join through
            // AM_DATABASES, so they must run before AM_DATABASES is purged further down, or they
            // would find no rows.
            if(DBQueryUtil.isPgsql()){
            cp.executeUpdateStmt("delete from AM_MSSQL_VLFDETAILS  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
            cp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS A using AM_DATABASES db  where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
            cp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS_EXT  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
            
            	cp.executeUpdateStmt("DELETE from AM_MSSQL_DATAFILESIZEDETAILS A using AM_DATABASES  db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                // File-level rows belong to the children of this monitor's databases, found
                // through AM_PARENTCHILDMAPPER and AM_DATABASES. They too depend on the
                // AM_DATABASES rows still being present.
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
            	
                
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
            }else{
            cp.executeUpdateStmt("delete AM_MSSQL_VLFDETAILS from AM_MSSQL_VLFDETAILS join AM_DATABASES on AM_MSSQL_VLFDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
            cp.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS from AM_MSSQL_DATABASEDETAILS join AM_DATABASES on AM_MSSQL_DATABASEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
            cp.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS_EXT from AM_MSSQL_DATABASEDETAILS_EXT join AM_DATABASES on AM_MSSQL_DATABASEDETAILS_EXT.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
            
            	cp.executeUpdateStmt("DELETE AM_MSSQL_DATAFILESIZEDETAILS  FROM AM_MSSQL_DATAFILESIZEDETAILS join AM_DATABASES on AM_MSSQL_DATAFILESIZEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
                cp.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");
               
                cp.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGMONITOR_DETAILS FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGMONITOR_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
                cp.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
            }
            // DBUtil.getCondition turns each vector collected above into the RESOURCEID clause for
            // its availability table.
            cp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYGROUP WHERE "+DBUtil.getCondition("RESOURCEID", availabilityGroupIDs));
            cp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYREPLICA WHERE "+DBUtil.getCondition("RESOURCEID", availabilityRepicaIDs));
            cp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYDATABASE WHERE "+DBUtil.getCondition("RESOURCEID", availabilityDatabaseIDs));
			cp.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID=" + resourceid + "");
			// AM_DATABASES is purged only after every statement above that joins through it.
			cp.executeUpdateStmt("delete from AM_DATABASES where PARENTID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQLACCESSMETHODDETAILS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_USERSLIST where RESOURCEID=" + resourceid);
            cp.executeUpdateStmt("delete from AM_MSSQL_LOCKS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_WAITSTATS where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_RESTOREBACKUP where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING where RESOURCEID=" + resourceid + "");
            //Delete from Mssqlquery table
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYIO where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCPU where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCLR where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOE where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOB where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYLPR where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCMI where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_QRYBYSRQ where RESOURCEID=" + resourceid + "");
            //for configuration details for MsSQL
            cp.executeUpdateStmt("delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID=" + resourceid + "");

			cp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where RESOURCEID=" + resourceid + "");
            cp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID=" + resourceid + "");

            // Detail rows of child monitors are found by joining AM_PARENTCHILDMAPPER on PARENTID
            // equal to this monitor, filtered by child type. These deletes therefore need the
            // mapper rows that the managed-object deletion at the end works from.
            if(DBQueryUtil.isPgsql()){
            cp.executeUpdateStmt("delete from AM_MSSQL_BACKUP using AM_ManagedObject A,AM_PARENTCHILDMAPPER B where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
            cp.executeUpdateStmt("delete from AM_MSSQL_DBCONNECTION using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DBConnection' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBCONNECTION.RESOURCEID");
            cp.executeUpdateStmt("delete from AM_MSSQL_MEMORYUSEDBYCOMP using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
            cp.executeUpdateStmt("delete from AM_MSSQL_DBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }else{
            cp.executeUpdateStmt("delete AM_MSSQL_DBCONNECTION from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBCONNECTION where AM_ManagedObject.TYPE='DBConnection' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBCONNECTION.RESOURCEID");
            cp.executeUpdateStmt("delete AM_MSSQL_MEMORYUSEDBYCOMP from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_MEMORYUSEDBYCOMP where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
            cp.executeUpdateStmt("delete AM_MSSQL_BACKUP from AM_ManagedObject A,AM_PARENTCHILDMAPPER B,AM_MSSQL_BACKUP where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
            cp.executeUpdateStmt("delete AM_MSSQL_DBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBDETAILS where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }
            // Job detail rows are matched on JOBID through the same parent-child join, with the
            // usual USING form on pgsql.
            if(DBQueryUtil.isPgsql()){
            cp.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }else{
            cp.executeUpdateStmt("delete AM_MSSQLJOBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }
            //drop the per-resource job history table and its cleanup entry
            if(DBUtil.isTableExists("AM_MSSQLJOBHISTORY_"+resourceid)){
            	// Drops the job history table made by ScheduleDataCollection and removes the
            	// AM_DataCleanupInfo row registered for it.
            	cp.executeUpdateStmt("drop table AM_MSSQLJOBHISTORY_"+resourceid);
                cp.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='"+"AM_MSSQLJOBHISTORY_"+resourceid+"'");
            }
            if(DBUtil.isTableExists("AM_SESSIONDETAILS_"+resourceid)){
            	// The session table has no cleanup row, so only the drop is needed.
            	cp.executeUpdateStmt("drop table AM_SESSIONDETAILS_"+resourceid);
            }
            // replication publications, subscriptions and agents
            if(DBQueryUtil.isPgsql()){
            // Publication, subscription and agent rows are matched through their child managed
            // objects of the matching replication type.
            cp.executeUpdateStmt("delete from AM_MSSQL_REPLPUBLICATIONS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
            cp.executeUpdateStmt("delete from AM_MSSQL_REPLSUBSCRIPTIONDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
            cp.executeUpdateStmt("delete from AM_MSSQL_REPLAGENTDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            } else {
            cp.executeUpdateStmt("delete AM_MSSQL_REPLPUBLICATIONS from AM_MSSQL_REPLPUBLICATIONS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
            cp.executeUpdateStmt("delete AM_MSSQL_REPLSUBSCRIPTIONDETAILS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
            cp.executeUpdateStmt("delete AM_MSSQL_REPLAGENTDETAILS from AM_MSSQL_REPLAGENTDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            if(DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_"+resourceid)){
                // Drops the replication agent history table and its AM_DataCleanupInfo row,
                // mirroring how it was created.
                cp.executeUpdateStmt("drop table AM_MSSQL_REPLAGENTHISTORY_"+resourceid);
                cp.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='"+"AM_MSSQL_REPLAGENTHISTORY_"+resourceid+"'");
            }
            
            //Delete AM_MSSQLCLUSTER DETAILS
            
            if (clusterResID != null) {
            	 // Cluster networks, nodes, disks and resource groups are keyed by the children of
            	 // the cluster monitors. The cluster monitors' own config and configuration-info
            	 // rows follow.
            	 if(DBQueryUtil.isPgsql()){
            	cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NETWORKS CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NODES CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_DISK CD using AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_RESOURCEGROUP CRG using AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
            	 }else{
                 cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NETWORKS from AM_MSSQLCLUSTER_NETWORKS , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NETWORKS.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NODES from AM_MSSQLCLUSTER_NODES , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NODES.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_DISK from AM_MSSQLCLUSTER_DISK , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_DISK.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                 cp.executeUpdateStmt("delete AM_MSSQLCLUSTER_RESOURCEGROUP from AM_MSSQLCLUSTER_RESOURCEGROUP , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_RESOURCEGROUP.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
            	 }
            	cp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_CONFIG where "+ DBUtil.getCondition(" RESOURCEID", clusterResID));
            	cp.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where " + DBUtil.getCondition(" RESOURCEID", clusterResID));
            	
            }
            
            // Removes this monitor's database and job ids from the shared DBUtil lists.
            for(String temp : disableDBIds) {
            	DBUtil.disableDBIds.remove(temp);
            }
            for(String temp : disableJobIds) {
            	DBUtil.disableJobIds.remove(temp);
            }
            // The extension row and both caches hold the SSL and Kerberos settings written by
            // updateCredentials. The caches are keyed by Long, so the int id is boxed as a Long
            // here; an Integer key would not match.
            cp.executeUpdateStmt("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=" + resourceid + "");
            AMResourceConfigUtil.sslEncryptionVsResID.remove(Long.valueOf(resourceid));
            AMResourceConfigUtil.kerberosAuthVsResID.remove(Long.valueOf(resourceid));
            try {
                if(resourcename != null){
					// Unregisters the collection for this name and type, and drops the name's
					// entry from MsSQLDataCollector.conftable. A failure here is printed and the
					// remaining cleanup continues.
					ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MSSQL");
                    new MsSQLDataCollector();
					MsSQLDataCollector.conftable.remove(resourcename);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // Kept in its own try so that a failure here does not stop the topology and
                // managed-object deletion.
                cp.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where RESOURCEID="+resourceid);
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                // The topology object is looked up by the stored resource name and deleted only
                // when found.
                InetService mo = (InetService) tapi.getByName(resourcename);
                if (mo != null) {
                    tapi.deleteObject(mo, false, false);
                }
                List<String> resourceIdList = new ArrayList(v);
                // Ids are deleted in groups of 500. The counter gives each id a group number from
                // counter/500, so 1203 ids form groups of 500, 500 and 203, and each group is
                // passed to deleteMO with the monitor id as parent.
                int chunkSize = 500;
                AtomicInteger counter = new AtomicInteger();
                // delete the managed objects in chunks of 500 ids
                Collection<List<String>> result = resourceIdList.stream()
                        .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize))
                        .values();
                List<List<String>> idLists = result.stream()
                        .collect(Collectors.toList());
                for (int l = 0; l < idLists.size(); l++) {
                    Vector resourceIds = new Vector();
                    resourceIds.addAll(idLists.get(l));
                    DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceIds, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even if the topology or managed-object deletes above failed, because
            // those failures are only printed.
            return true;
        } catch (Exception e1) {
            AMLog.info("[ScheduleMSSQLDataCollection deleteDataCollection] Problem while deleting the monitor :: resourcename : " + resourcename + ", resourceid : " + resourceid + ", error : " + e1.getMessage());
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces every occurrence of find in str with replace, scanning left to right, and returns
     * null if any argument is null. Example: O'Brien with ' replaced by '' gives O''Brien.
     */
    private String findReplace(String str, String find, String replace) {
        if ((str == null) || (find == null) || (replace == null)) {
            return null;
        }
        // des holds the finished output. Each pass appends the text before the next match and then
        // the replacement.
        String des = new String();
        while (true) {
            if (str.indexOf(find) == -1) {
                break;
            }
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            // Moves str past the matched text, so replaced text is never scanned again.
            str = str.substring(str.indexOf(find) + find.length());

        }
        // Appends whatever follows the last match, or the whole input when there was no match.
        des = des + str;
        return des;
    }
    //For standalone test

    /**
     * Standalone check of discovery and connectivity to an MS SQL server,
     * by host name and by ip address.
     *
     * @param args host, port, authentication type and credentials
     */
    public static void main(String args[]) {
        try {
            // Fewer than three arguments prints both usage forms and exits, since the
            // authentication type in the third argument picks the path.
            if (args.length < 3) {
                System.out.println("Invalid Syntax\n");
                System.out.println("Syntax 1 : For Kerberos Authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
                System.out.println("Syntax 2 : For SQL or Windows(NTLM) Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password  SSLEncryption<true|false> Instance_Name(optional)\n");
                System.out.println("Authentication_Type - SQL (or) Windows (or) Kerberos \nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.com where mssql-test-1 is SQL server's host and mykerberos.com is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");

                System.exit(0);
            }
            // Kerberos is checked by MSSQLKerberosAuthenticationTest with the raw arguments, and
            // nothing below runs.
            if("Kerberos".equalsIgnoreCase(args[2])) {
                MSSQLKerberosAuthenticationTest.getKerberosConnection(args);
            } else {
            // SQL and Windows checks need at least six arguments: host, port, type, user, password
            // and an SSL flag. Exactly seven adds a named instance.
            if (args.length < 6) {
                System.out.println("Invalid Syntax\n");
                System.out.println("case 1 : For Kerberos Authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
                System.out.println("case 2 : For SQL or Windows(NTLM) Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password  SSLEncryption<true|false> Instance_Name(optional)\n");
                System.out.println("Authentication_Type - SQL (or) Windows (or)  \nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.com where mssql-test-1 is SQL server's host and mykerberos.com is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
                System.exit(0);
            }
            // Both start as the given host. They are replaced below by the canonical name and by
            // the address that name resolves to, so each form can be tested separately.
            String hostname = args[0];
            String ip = args[0];
            String portno = args[1];
            String authentication = args[2];
            String username = args[3];
            String userWithDomainName = args[3];
            String password = args[4];
            String instancename = "";
            // A named instance is used only when there are exactly seven arguments; with more, the
            // extras are ignored.
            if(args.length == 7) {
                instancename = args[6];
            }

            Connection con = null;
            Driver d = null;
            ResultSet rs = null;
            Statement stmt = null;
            boolean method_hostname = false;
            boolean method_hostip = false;

            //Authentication details
            if ((authentication.equalsIgnoreCase("SQL") || ((authentication.equalsIgnoreCase("Windows"))))) {
                //do nothing;
            } else {
                // Only SQL and Windows are accepted here, since Kerberos was handled above.
                System.out.println(" Invalid authentication type selected. Choose either SQL or Windows or Kerberos \n");
                System.exit(0);
            }

            //DNS Details
            try {
                // Lookup failures are printed but not fatal; the given host is kept and the checks
                // go on.
                hostname = InetAddress.getByName(args[0]).getCanonicalHostName();
            } catch (Exception e) {
                System.out.println(" Problem in getting the fully qualified hostname name for host " + hostname + " \n");
                e.printStackTrace();
            }

            try {
                ip = InetAddress.getByName(hostname).getHostAddress();
            } catch (Exception e) {
                System.out.println(" Problem in getting ip address for the host " + ip + " \n");
                e.printStackTrace();
            }

            //Class Setup
            try {
                // Exits early if the jTDS driver cannot be loaded, since no connection attempt
                // could work without it.
                d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            } catch (Exception e) {
                System.out.println(" The class path for MsSQL jars are not properly set \n");
                System.exit(0);
            }

            //URL setup
            String url_hostname = "";
            String url_ip = "";

            if (authentication.equalsIgnoreCase("Windows")) {
                String domainName = "";
                if (username.indexOf("\\") != -1) {
                    int beginIndex = userWithDomainName.indexOf("\\");
                    username = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                    domainName = userWithDomainName.substring(0, beginIndex);
                } else {
                    System.out.println(" For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
                    System.exit(0);
                }
                // A named instance uses /master;instance=NAME with no port, matching the default
                // branch of CheckAuthentication.
                if(args.length == 7) {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename + ";domain=" + domainName;
                    url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename + ";domain=" + domainName;
                } else {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master;domain=" + domainName;
                    url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master;domain=" + domainName;
                }
            } else {
                if(args.length == 7) {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + "/master;instance=" + instancename;
                    url_ip = "jdbc:jtds:sqlserver://" + ip + "/master;instance=" + instancename;
                } else {
                    url_hostname = "jdbc:jtds:sqlserver://" + hostname + ":" + portno + "/master";
                    url_ip = "jdbc:jtds:sqlserver://" + ip + ":" + portno + "/master";
                }
            }
            Properties p = new Properties();
            // Uses the user and password keys that Driver.connect reads directly. The password is
            // left out when null, empty or the text NULL, as in CheckAuthentication.
            p.put("user", username);
            if (password != null && ! ("NULL".equalsIgnoreCase(password) || "".equalsIgnoreCase(password)) ) {
                p.put("password", password);
            }
            if (url_hostname.indexOf("domain=") != -1 || url_ip.indexOf("domain=") != -1) {
                p.put("useNTLMv2", "true");
            }
            // The sixth argument switches on ssl=request only when it is true in any case.
            if("true".equalsIgnoreCase(args[5])) {
                p.setProperty("ssl", "request");
            }
            //Discovery of Hostname and Portno
            DiscoveryInfo discInfo = new DiscoveryInfo();
            // Runs the discovery probe twice, first by host name and then by IP, and prints the
            // elapsed milliseconds of each attempt.
            discInfo.setTargetAddress(hostname);
            discInfo.setPortNo(Integer.parseInt(portno));
            MssqlDiscovery mssql = new MssqlDiscovery();
            long start = System.currentTimeMillis();
            if (mssql.checkResourceType(discInfo, Constants.socketTimeOut)) {
                System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
            } else {
                System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
            }
            discInfo.setTargetAddress(ip);
            start = System.currentTimeMillis();
            if (mssql.checkResourceType(discInfo, Constants.socketTimeOut)) {
                System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
            } else {
                System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
            }

            try {
                // Sets the DriverManager login timeout to ten times Constants.socketTimeOut before
                // each attempt.
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                long t1 = System.currentTimeMillis();
                con = d.connect(url_hostname, p);
                long t2 = System.currentTimeMillis();
                // The flags record which URL connected, so the probe query runs if either attempt
                // worked.
                method_hostname = true;
                System.out.println(" Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println(" Unable to connect to MsSQL server while using the url-> " + url_hostname + " and user " + username + " \n");
                e.printStackTrace();
            }
            try {
                DriverManager.setLoginTimeout(Constants.socketTimeOut * 10);
                long t1 = System.currentTimeMillis();
                // A successful IP connection replaces the host-name connection, which is closed
                // first. con ends up as the IP connection, or the host-name one when only that
                // worked.
                Connection conIp = d.connect(url_ip, p);
                if (con != null) {
                    con.close();
                }
                con = conIp;
                long t2 = System.currentTimeMillis();
                method_hostip = true;
                System.out.println(" Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
            } catch (Exception e) {
                System.out.println(" Unable to connect to MsSQL server while using the url-> " + url_ip + " and user " + username + " \n");
                e.printStackTrace();
            }


            if (method_hostname || method_hostip) {
                try {
                    stmt = con.createStatement();
                    long t1 = System.currentTimeMillis();
                    // Runs the same version-dependent probe query as CheckAuthentication and
                    // reports whether it returned a row.
                    if(con.getMetaData().getDatabaseMajorVersion() >= 10) {
                        rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
                    } else {
                        rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
                    }
                    long t2 = System.currentTimeMillis();
                    if (rs.next()) {
                        System.out.println(" Query successfully executed after " + (t2 - t1) + " ms \n");
                    } else {
                        System.out.println(" Query successfully executed after " + (t2 - t1) + " ms but no results obtained from query \n");
                    }
                } catch (Exception e) {
                    rs = null;
                    stmt = null;
                    con.close();
                    System.out.println(" Unable to execute query \n");
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                    con.close();
                }
            }
            }
        } catch (Exception exp) {
            // Any failure not handled by the steps above is printed here and the check ends.
            System.out.println(" Error occured while connecting to the database \n");
            exp.printStackTrace();
        }

    }

    /**
     * Writes the username, instance and password into AM_RESOURCECONFIG for the resource in p's id
     * key. When encryption and kerberos are both given, it also inserts or updates the
     * AM_RESOURCECONFIG_EXT row and the AMResourceConfigUtil caches. Returns false if anything
     * inside the try fails; a missing or non-numeric id throws NumberFormatException before the
     * try.
     */
    public boolean updateCredentials(Properties p) {
        String username = null;
        String password = null;
        username = p.getProperty("username");
        password = p.getProperty("password");
        String instance = p.getProperty("instance");
        Long resourceId = Long.parseLong(p.getProperty("id"));
        Statement stmt = null;
        try {
            // Only the statement is closed in finally; the connection comes from
            // AMConnectionPool.getConnection.
            stmt = AMConnectionPool.getConnection().createStatement();

            // On backends other than mssql and pgsql, backslashes are doubled, so a domain login
            // CORP\bob is stored as CORP\\bob in the literal.
            if (!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) {
                username = findReplace(username, "\\", "\\\\");
            }
            // escape single quotes so the values can be placed in the SQL literals
            username = findReplace(username, "'", "''");
            // Single quotes are doubled so the values fit inside the quoted SQL literals, for
            // example sales'db becomes sales''db. A null instance stays null and is written as the
            // text null inside the quotes.
            instance = findReplace(instance, "'", "''");
            password = StrUtil.findReplace(password, "'", "''");
            // The PASSWORD value is the text returned by DBQueryUtil.encode, placed without
            // surrounding quotes. The three escaped values are quoted in the statement.
            String updateQuery = "update AM_RESOURCECONFIG  set USERNAME='" + username + "' , DATABASENAME='" + instance + "' , PASSWORD=" + DBQueryUtil.encode(password) + " where RESOURCEID=" + resourceId;
            stmt.addBatch(updateQuery);
            String encryption = p.getProperty("encryption");
            String kerberos = p.getProperty("kerberos");
            // The extension row is touched only when both settings are present, so a request
            // carrying just one of them leaves the existing row and caches unchanged.
            if(encryption != null && kerberos != null) {
                String encryptionValue = encryption;
                String kerberosValue = kerberos;
                if (!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) {
                    encryptionValue = findReplace(encryptionValue, "\\", "\\\\");
                    kerberosValue = findReplace(kerberosValue, "\\", "\\\\");
                }
                encryptionValue = findReplace(encryptionValue, "'", "''");
                kerberosValue = findReplace(kerberosValue, "'", "''");
				// Updates the row when one already exists for the resource and inserts one
				// otherwise, so each resource has at most one extension row.
				if(DBUtil.checkIfRowExists("AM_RESOURCECONFIG_EXT", "RESOURCEID", resourceId, true)) {
					updateQuery = "update AM_RESOURCECONFIG_EXT set SSLENCRYPTION='" + encryptionValue + "', KERBEROSAUTH='" + kerberosValue + "' where RESOURCEID='" + resourceId + "'";
					stmt.addBatch(updateQuery);
				} else {
					updateQuery = "insert into AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION, KERBEROSAUTH) values (" + resourceId + ",'" + encryptionValue + "','" + kerberosValue + "')";
					stmt.addBatch(updateQuery);
				}
                // The caches store the unescaped values keyed by the Long id. deleteDataCollection
                // removes them with the same Long key.
                AMResourceConfigUtil.sslEncryptionVsResID.put(resourceId, encryption);
                AMResourceConfigUtil.kerberosAuthVsResID.put(resourceId, kerberos);
            }
            // All queued statements run in one batch, and the batch is cleared after it runs.
            stmt.executeBatch();
            stmt.clearBatch();
            AMLog.debug("MSSQL : ScheduleMsSSQLDataCollection.java => updateCredentials method => SQL credentials updated for resourceid : " + resourceId + ", username : " + username + ", instance : " + instance + ", encryption : " + encryption + ", kerberos : " + kerberos);
        } catch (Exception ex) {
            // Any failure in building or running the batch is logged and returns false;
            // ScheduleDataCollection does not check this result.
            AMLog.debug("MSSQL : ScheduleMsSSQLDataCollection.java - Error occurred while updating credentials for the resource : " + resourceId);
            ex.printStackTrace();
            return false;
        } finally {
            if(stmt != null) {
                try {
            stmt.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
        }
            }
        }
        return true;
    }

}
