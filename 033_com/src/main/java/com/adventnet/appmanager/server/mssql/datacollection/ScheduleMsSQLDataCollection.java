/*
 * Sets up, checks, tears down and diagnoses the monitoring of a SQL Server instance for the
 * data-collection framework. ScheduleDataCollection waits for the framework's collect-data record,
 * stores credentials through updateCredentials, and creates per-resource history tables with
 * cleanup registrations before handing the record to the scheduler. CheckAuthentication builds
 * connection properties for either the jTDS or the Microsoft JDBC driver, opens a connection, runs
 * a probe query and turns failures into localized messages. deleteDataCollection gathers the ids
 * of the monitor and its child objects, deletes their rows with dialect-specific SQL, drops the
 * per-resource tables, clears static caches and removes managed objects in chunks of 500. main is
 * a command-line check that tries four connection variants, and updateCredentials persists
 * credentials plus the encryption, Kerberos and driver options to the database and to in-memory
 * maps.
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
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.net.InetAddress;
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

/**
 * Serves the MSSQL monitor type through the AMDCInf methods. It has no instance fields, only
 * static constants, so every call works solely from its Properties argument, the database and
 * static state held by other classes.
 */
public class ScheduleMsSQLDataCollection implements AMDCInf {

    /**
     * Driver class loaded when the driver type resolves to jTDS; CheckAuthentication falls back to
     * it whenever "driverType" is missing or not one of the two accepted names.
     */
    private static final String JTDSJDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";

    private static final String MICROSOFTJDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    /**
     * The two driver-type strings are the only values accepted from the "driverType" property
     * after lower-casing. Defaults differ: CheckAuthentication falls back to jTDS, while
     * updateCredentials falls back to the Microsoft driver when storing the option.
     */
    private static final String MICROSOFTJDBC_DRIVER_TYPE = "microsoftjdbcdriver";

    private static final String JTDSJDBC_DRIVER_TYPE = "jtdsjdbcdriver";

    /**
     * Returns true only after the collect-data record has been handed to the scheduler, and false
     * when anything in the main try block throws. "pollinterval" is parsed before the try, so a
     * missing or non-numeric value throws NumberFormatException to the caller rather than yielding
     * false. When "updateOnlyCredentials" is true, the method only stores credentials and returns
     * that outcome.
     */
    public boolean ScheduleDataCollection(Properties p) {
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String name = p.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        CollectData col = null;
        long resID=0;
        try {
            // In the credentials-only branch no polling, table creation or rescheduling happens,
            // and p must already carry an "id" key, because updateCredentials parses it with
            // Long.parseLong.
            boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
            if(updateOnlyCredentials){
                return updateCredentials(p);
            }
            // Polls every 200 ms until the API hands back a record. Exceptions from the lookup are
            // swallowed and treated the same as "not there yet", so the loop ends only when a
            // record is returned.
            while (col == null) {
                try {
                    col = api.getCollectData(name, "MSSQL");
                } catch (Exception e) {
                }
                java.lang.Thread.sleep(200);
            }
            // Pushes the requested poll interval into the framework's record before the record is
            // read again below.
            AMDataCollectionHandler.getInstance().updateCollectData(name, "MSSQL", poll, true);

            // The returned pool object is not kept; the statements below go through
            // AMConnectionPool's static methods.
            AMConnectionPool.getInstance();
            // The cast requires the record to be a ResourceConfig. A ClassCastException here lands
            // in the outer catch, which logs it and returns false without scheduling.
            ResourceConfig res = (ResourceConfig) api.getCollectData(name, "MSSQL");
            if (res.getresourceID() == -1) {
                java.lang.Thread.sleep(200);
            }
            // The id is copied into p under "id" because updateCredentials reads exactly that key.
            // That parse sits outside updateCredentials' own try, so without the key the resulting
            // NumberFormatException would reach the outer catch here and return false.
            resID=Long.valueOf(res.getresourceID());
            p.setProperty("id", String.valueOf(resID));
            // The boolean returned by updateCredentials is ignored here, so scheduling goes ahead
            // even if storing the credentials failed.
            updateCredentials(p);
            // Runs before the table set-up. Because every CREATE failure below is only logged, the
            // flag stays set and scheduling still happens when table creation fails.
            AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='" + resID + "'");
            // Each per-resource table is created only when absent, so scheduling the same resource
            // again does not recreate it. The cleanup row is inserted in the same branch, so every
            // table created here is registered once; if CREATE succeeds but the insert fails,
            // later calls see the table and never add the row.
            if (!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resID)) {
                try {
                    // SQL Server gets DATETIME and NVARCHAR; every other backend gets TIMESTAMP
                    // and VARCHAR. Including the TIMESTAMP string in the primary key lets one
                    // agent hold many history rows, one per collection timestamp.
                    if (DBQueryUtil.isMssql()) {
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                    }else{
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                    }
                    // Registers the new table with the cleanup job. LASTSTARTTIMEINMILLIS is the
                    // column named for it, the ID comes from getIncrementedID on
                    // AM_DataCleanupInfo, and the schedule interval comes from ReportUtil. The
                    // remaining literals are fixed initial values.
                    AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) "
                            + "values ('" + DBQueryUtil.getIncrementedID("ID",
                                    "AM_DataCleanupInfo") + "','"
                            + "AM_MSSQL_REPLAGENTHISTORY_" + resID + "','"
                            + "LASTSTARTTIMEINMILLIS" + "','" + "0" + "','"
                            + "NotExecuted" + "','"
                            + "1" + "','"
                            + "1" + "','" + ReportUtil.checkreplAgentHistoryScheduleInterval() + "',null)");
                } catch (Exception ex) {
                    // A failure is logged at fatal level but does not abort: the method moves on
                    // to the next table and still schedules collection.
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL[" + resID + "]::ScheduleDatacollection():: Query failed for AM_MSSQL_REPLAGENTHISTORY_" + resID, ex);
                }
            }

            // Three dialects are handled. Only the SQL Server and PostgreSQL variants make
            // QUERYTEXT NOT NULL with the default '-', while the fallback leaves it nullable.
            // Unlike the two history tables, no cleanup row is registered for this table.
            if (!DBUtil.isTableExists("AM_SESSIONDETAILS_" + resID)) {
                try {
                    if (DBQueryUtil.isMssql()) {
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256))");
                    } else if (DBQueryUtil.isPgsql()) {
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                    } else {
                        AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                    }
                    // The index is created in the same try as the table. If CREATE TABLE fails,
                    // the index is skipped too. If only the index fails, the table remains, and
                    // the existence check means later calls never retry the index.
                    AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_SESSIONDETAILS_" + resID + "_ndx ON AM_SESSIONDETAILS_" + resID + "(RESOURCEID,PID,COLLECTIONTIME)");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL[" + resID + "]::ScheduleDatacollection():: Query failed for AM_SESSIONDETAILS_" + resID, ex);
                }
            }

            // Job history rows are keyed by (JOBID, INSTANCE_ID). SQL Server uses SYSNAME for
            // STEP_NAME, while the PostgreSQL and fallback statements are identical and use
            // VARCHAR(256).
            if (!DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resID)) {
                try {
                    if (DBQueryUtil.isMssql()) {
                        AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(JOBID BIGINT NOT NULL, INSTANCE_ID INT, STEP_ID INT, STEP_NAME SYSNAME, MESSAGE NVARCHAR(4000), RUN_STATUS INT, RUN_TIME BIGINT, RUN_DURATION INT, RETRIES_ATTEMPTED INT, PRIMARY KEY (JOBID,INSTANCE_ID))");
                    } else if (DBQueryUtil.isPgsql()) {
                        AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                    } else {
                        AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID + "(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                    }
                    // Registers RUN_TIME as this table's cleanup column, with the interval taken
                    // from checksqlJobsHistoryScheduleInterval.
                    AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) "
                            + "values ('" + DBQueryUtil.getIncrementedID("ID",
                                    "AM_DataCleanupInfo") + "','"
                            + "AM_MSSQLJOBHISTORY_" + resID + "','"
                            + "RUN_TIME" + "','" + "0" + "','"
                            + "NotExecuted" + "','"
                            + "1" + "','"
                            + "1" + "','" + ReportUtil.checksqlJobsHistoryScheduleInterval() + "',null)");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.fatal("MSSQL[" + resID + "]::ScheduleDatacollection()::Query failed for AM_MSSQLJOBHISTORY_" + resID, ex);
                }
            }
        } catch (Exception e) {
            // Reached for failures outside the per-table try blocks, such as the cast, the id
            // parse in updateCredentials or the DCSTARTED update. None of these schedule anything.
            e.printStackTrace();
            AMLog.fatal("MSSQL[" + resID + "]::Datacollection scheduling failed for " + name, e);
            return false;
        }
        // Sits outside the try, so an exception from the scheduler propagates to the caller
        // instead of producing false. col is the non-null record obtained by the polling loop.
        AMDataCollectionHandler.getInstance().scheduleDataCollection(col, true);
        AMLog.debug("MSSQL[" + resID + "]::Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Always returns a new Properties object with "authentication" set to "passed" or "failed" and
     * "error" set to a message. When "Call" is "QueryMonitor", it also stores the open Connection
     * under "Connection", to be read with get rather than getProperty, and leaves closing it to
     * the caller.
     */
    public Properties CheckAuthentication(Properties p) {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        String user = p.getProperty("username");
        // user and userWithDomainName hold the same value. user goes only into the
        // permission-denied message, while userWithDomainName feeds the connection properties and
        // the logs.
        String userWithDomainName = p.getProperty("username");
        String password = p.getProperty("password");
        String instance = p.getProperty("instance");
        String encryption = p.getProperty("encryption");
        String kerberos = p.getProperty("kerberos");
        String monitorType = p.getProperty("Call");
        // Every check targets master unless the caller is the query monitor, in which case the
        // "dbname" property is used.
        String dbName = "master";
        String driverName = null;
        String driverType = null;
        boolean useJTDSJDBC = true;
        // A missing kerberos flag becomes "false". Later tests use equalsIgnoreCase("true") and
        // Boolean.parseBoolean, which agree on any casing.
        if (kerberos == null) {
            kerberos = "false";
        }
        String url = "";
        Properties dbConProp = new Properties();
        // Normalises the driver type. A value matching either accepted name in any casing is
        // lower-cased; anything else, including null, falls back to jTDS. For example
        // "MicrosoftJDBCDriver" becomes "microsoftjdbcdriver", while "odbc" becomes
        // "jtdsjdbcdriver".
        driverType = p.getProperty("driverType") != null && p.getProperty("driverType").toLowerCase().matches("microsoftjdbcdriver|jtdsjdbcdriver") ? p.getProperty("driverType").toLowerCase() : JTDSJDBC_DRIVER_TYPE;
        if (MICROSOFTJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType)) {
            // Only the Microsoft driver path lets "givenhost" override HOST; jTDS always connects
            // to HOST.
            host = p.getProperty("givenhost") != null ? p.getProperty("givenhost") : host;
            useJTDSJDBC = false;
            driverName = MICROSOFTJDBC_DRIVER_CLASS;
        } else {
            driverName = JTDSJDBC_DRIVER_CLASS;
        }
        AMLog.debug("MSSQL::CheckAuthentication()::Driver used for Host: " + host + ", Port: " + port + ", user: " + userWithDomainName + " is= " + driverName + ", From DBQ-MSSQL Monitor, mType" + monitorType);
            if ("QueryMonitor".equals(monitorType)) {
                dbName = p.getProperty("dbname");
            }
            // Fills dbConProp, including the "url" entry later read for logging and for the
            // "domain=" test. Integer.parseInt(port) runs before the try, so a missing or
            // non-numeric PORT throws out of the method instead of producing a "failed" result. A
            // null encryption flag parses as false.
            MSSQLUtil.constructMssqlDBProps(host, Integer.parseInt(port), dbName, instance, userWithDomainName, password, Boolean.parseBoolean(encryption), Boolean.parseBoolean(kerberos), dbConProp, useJTDSJDBC);
        String error = null;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            Driver d = null;
            try {
                // The driver instance is not used again. Loading the class is the check, and if it
                // fails the method returns at once with the no-driver message and its help link.
                d = (Driver) Class.forName(driverName).newInstance();
            } catch (Exception e) {
                toreturn.setProperty("authentication", "failed");
                toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{DBUtil.getHelpLink()}));
                AMLog.debug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port);
                return toreturn;
            }
            // A null return from connect is treated as "unable to connect", not as an exception;
            // that case is handled by the else branch below.
            DBSocketConnection dbCon = new DBSocketConnection();
            con = dbCon.connect(dbConProp);
            if (con != null) {
                stmt = con.createStatement();
                // The probe query depends on the server's major version: 10 and above read
                // sys.dm_os_performance_counters, older versions read sysperfinfo, so version 9
                // takes the second query. Rows are never read, because executing without error is
                // the test. A permission error surfaces as SQLException and maps to the permission
                // message.
                if (con.getMetaData().getDatabaseMajorVersion() >= 10) {
                    rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
                } else {
                    rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
                }
                rs.close();
                
                // With Kerberos requested, this asks the server which scheme the session actually
                // used. Both KERBEROS and any other scheme count as success and only change the
                // log line. The time is measured for this query alone and divided as integers, so
                // 1999 ms logs as 1 second.
                if("true".equalsIgnoreCase(kerberos)) { 
                    long responseTime = System.currentTimeMillis();
                    
                    rs = stmt.executeQuery("select auth_scheme from sys.dm_exec_connections where session_id=@@spid");
                    if(rs.next()) {
                        if(rs.getString("auth_scheme").equalsIgnoreCase("KERBEROS")){ 
                            AMLog.debug("MSSQL::CheckAuthentication()::Connection successfully established via Kerberos for => " + dbConProp.getProperty("url")+ " with responseTime : " + (((System.currentTimeMillis() - responseTime) / 1000)) + " seconds");
                        }else{
                            AMLog.debug("MSSQL::CheckAuthentication()::Connection successfully established via NTLM for => " + dbConProp.getProperty("url")+ ", user:" + userWithDomainName + " with responseTime : " + (((System.currentTimeMillis() - responseTime) / 1000)) + " seconds");
                        }
                    }
                }
            } else {
                error = FormatUtil.getString("am.unabletoopenorconnect.mssql");
                // For Kerberos, the connection-prerequisites text is appended after a <br> so the
                // UI shows both lines.
                if("true".equalsIgnoreCase(kerberos)) { error = new StringBuffer().append(error).append("<br>").append(FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication")).toString(); }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            error = e.getMessage();
            if (error.indexOf("Cannot open database") != -1) {
                error = FormatUtil.getString("am.mysql.databasename.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            } else if (error.indexOf("SELECT permission denied") != -1 || error.indexOf("SELECT permission was denied") != -1) {
                error = FormatUtil.getString("am.mssql.databaseuser.permissions", new String[]{user, DBUtil.getHelpLink()}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
            } else if (error.indexOf("Network error IOException") != -1) {
                if (error.indexOf("Connection refused") != -1) {
                    error = FormatUtil.getString("am.mssql.databaseserver.config", new String[]{host, port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                } else if (error.indexOf("Connection timed out") != -1) {
                    error = FormatUtil.getString("am.mssql.database.timeout", new String[]{host, port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                } else {
                    error = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }
            } else if (error.indexOf("Login failed") != -1) {
                // There are three login-failure cases: Kerberos adds the prerequisites text; the
                // Microsoft driver with "domain=" in its URL gets the dedicated domain-login
                // message; everything else gets the generic wrong-credentials text.
                if("true".equalsIgnoreCase(kerberos)) {
                    error = FormatUtil.getString("am.db2.authentication.wrong")+". "+FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }else if(MICROSOFTJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType) && dbConProp.getProperty("url").indexOf("domain=") != -1) {
                    error = FormatUtil.getString("am.webclient.diagnostic.db.desc.mssql.loginfailed.error2") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }else{
                    error = FormatUtil.getString("am.db2.authentication.wrong") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }
            } else if (error.indexOf("I/O Error") != -1) {
                // "DB server closed connection" is reported as an encryption mismatch; every other
                // I/O error is reported as the server not running on the given port.
                if(error.indexOf("I/O Error: DB server closed connection") != -1){
                    error = FormatUtil.getString("am.mssql.connection.encryption.error") + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }else{
                    error = FormatUtil.getString("am.mssql.databaseserver.notrunning", new String[]{port}) + "<br>" + FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error});
                }
            } else if (error.indexOf("Connection refused") != -1) {
                error = FormatUtil.getString("am.webclient.mssql.connection.error", new String[]{host, "" + port});
            } else {
                // Messages that match no known phrase stay as the raw driver text, unless Kerberos
                // is on, in which case they are wrapped and followed by the prerequisites text.
                if("true".equalsIgnoreCase(kerberos)) { error = FormatUtil.getString("am.webclient.mssql.error.message", new String[]{error}) + "<br>" + FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication"); }
            }
        } catch (Exception e) {
            // For non-SQL failures, the raw message is used. A null message, or one mentioning
            // NullPointerException, is replaced by the encryption error text.
            error = e.getMessage();
            e.printStackTrace();
            if (error == null || error.indexOf("NullPointerException") != -1) {
                error = FormatUtil.getString("am.mssql.connection.encryption.error");
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Query-monitor callers receive the live connection instead of a closed one.
                // Properties.put rejects a null value and close on null throws, so when no
                // connection was made both branches throw here and the catch only clears the local
                // variable.
                if("QueryMonitor".equals(p.getProperty("Call"))) {
                    toreturn.put("Connection", con);
                }else {
            con.close();
                }
            } catch (Exception e) {
                con = null;
            }
        }
        // The outcome depends only on whether error is still null; any message set above, mapped
        // or raw, turns the result into "failed".
        if (error == null) {
            toreturn.setProperty("authentication", "passed");
            toreturn.setProperty("error", "Authentication Details are correct");
        } else {
            toreturn.setProperty("authentication", "failed");
            toreturn.setProperty("error", error);
        }
        AMLog.debug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port +", user: "+userWithDomainName);
        return toreturn;
    }


    /**
     * Returns false before deleting anything when TopoAPI cannot be obtained, the resource row is
     * missing, or gathering child ids fails. Once deletion starts, an exception in the main block
     * returns false with earlier deletes already applied. Failures in handler removal, action
     * associations and managed-object removal are only logged, and true is still returned. The
     * "RESOURCENAME" argument is replaced by the name stored for the id.
     */
    public boolean deleteDataCollection(int resourceid, Properties p) {
        TopoAPI tapi = null;
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        AMConnectionPool amp = AMConnectionPool.getInstance();
        
        String resourcename = p.getProperty("RESOURCENAME");
        ResultSet rs = null;
        Vector clusterResID = null;
        List<String> disableDBIds=new ArrayList<String>();
        List<String> disableJobIds=new ArrayList<String>();
        // The availability lists start empty and are only replaced when the monitor has
        // availability groups, so the deletes that use them always receive a list.
        Vector availabilityGroupIDs = new Vector(); Vector availabilityRepicaIDs = new Vector(); Vector availabilityDatabaseIDs = new Vector(); 
        Vector publicationsIDs = new Vector();
        try {
            tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MSSQL[" + resourceid + "]::deleteDataCollection()::Problem while deleting the MS SQL monitor "+resourcename+", Error message: "+e.getMessage());
            return false;
        }

        // Reads the name from AM_ManagedObject. No row means there is nothing to delete, and the
        // method returns false.
        String resourcedetails = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=" + resourceid;
        try {
            rs = amp.executeQueryStmt(resourcedetails);
            if (rs.next()) {
                resourcename = rs.getString("RESOURCENAME");
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            amp.closeStatement(rs);
        }
        // v collects every id to remove as a managed object: the monitor first, then databases and
        // their mapped children, availability groups, replicas and their children, jobs, backups,
        // connections, memory components, publications and their children, subscriptions,
        // replication agents, clusters and their children.
        Vector v = new Vector();
        v.add(String.valueOf(resourceid));
        try {
            // DISTINCT applies to the (database, child) pair, so a database 101 with children 201
            // and 202 gives two rows. v then receives 101, 201, 101, 202, and disableDBIds
            // receives 101 twice. A database with no child comes back once with a null CHILDID,
            // and only its id is added.
            rs = amp.executeQueryStmt("SELECT DISTINCT db.DATABASEID,pcm.CHILDID from AM_DATABASES db left join AM_PARENTCHILDMAPPER pcm on pcm.PARENTID=db.DATABASEID where db.PARENTID=" + resourceid);
            while (rs.next()) {
                v.add(rs.getString("DATABASEID"));
                if(rs.getString("CHILDID") != null){
                    v.add(rs.getString("CHILDID"));
                }
                disableDBIds.add(rs.getString("DATABASEID"));
            }
            amp.closeStatement(rs);
            availabilityGroupIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-AvailabilityGroup");
            v.addAll(availabilityGroupIDs);   //availability group MoIDs 
            
            // Replicas are the children of the groups, and the replica children are looked up from
            // the replicas, so both lookups run only when at least one group exists.
            if(!availabilityGroupIDs.isEmpty()){                                      
                availabilityRepicaIDs = DBUtil.getChildMonitors(availabilityGroupIDs);                        
                v.addAll(availabilityRepicaIDs);  //availability replica MoIDs 
                
                availabilityDatabaseIDs = DBUtil.getChildMonitors(availabilityRepicaIDs);  
                v.addAll(availabilityDatabaseIDs);  //associated children of availability replica MoIDs
            }                          
            
            Vector jobResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Jobs");
            v.addAll(jobResIDs);
            // Job ids are kept as strings so they can be removed from the static
            // DBUtil.disableJobs collection after the tables are cleared.
            for (Object jobResID : jobResIDs) {
                disableJobIds.add(String.valueOf(jobResID));
            }
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Backup"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "DBConnection"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "memcomponent"));
            
            publicationsIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Publication");
            v.addAll(publicationsIDs);   //Publication MoIDs 
            v.addAll(DBUtil.getChildMonitors(publicationsIDs));   //child MoIDs of publications 
            
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Subscription"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Replication-Agent"));
            // Cluster ids are kept separately because the cluster tables further down are cleared
            // through the children of these ids.
            clusterResID = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL_Cluster");
            v.addAll(clusterResID);
            v.addAll(DBUtil.getChildMonitors(clusterResID));
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MSSQL[" + resourceid + "]::deleteDataCollection()::Problem while collecting MO's IDs for the MS SQL monitor "+resourcename+", Error message: "+e.getMessage());
            return false;
        } finally {
            if(rs != null){
                amp.closeStatement(rs);
            }
        }

        try {

            // Database-level rows are found by joining on AM_DATABASES.PARENTID, so these deletes
            // must run before the AM_DATABASES rows for this parent are removed further down.
            // PostgreSQL uses DELETE ... USING; the other backends use the DELETE target FROM ...
            // JOIN form. The datafile and logfile deletes reach their rows through the database
            // children in AM_PARENTCHILDMAPPER.
            if(DBQueryUtil.isPgsql()){
                amp.executeUpdateStmt("delete from AM_MSSQL_VLFDETAILS  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS A using AM_DATABASES db  where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS_EXT  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE from AM_MSSQL_DATAFILESIZEDETAILS A using AM_DATABASES  db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid + "))");
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid + "))");
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID=" + resourceid);

            }else{

                amp.executeUpdateStmt("delete AM_MSSQL_VLFDETAILS from AM_MSSQL_VLFDETAILS join AM_DATABASES on AM_MSSQL_VLFDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS from AM_MSSQL_DATABASEDETAILS join AM_DATABASES on AM_MSSQL_DATABASEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS_EXT from AM_MSSQL_DATABASEDETAILS_EXT join AM_DATABASES on AM_MSSQL_DATABASEDETAILS_EXT.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE AM_MSSQL_DATAFILESIZEDETAILS  FROM AM_MSSQL_DATAFILESIZEDETAILS join AM_DATABASES on AM_MSSQL_DATAFILESIZEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid + "))");
                amp.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID=" + resourceid + "))");
                amp.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGMONITOR_DETAILS FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGMONITOR_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);
                amp.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID=" + resourceid);

            }

            // Availability rows are removed by the ids gathered earlier; DBUtil.getCondition turns
            // each list into the RESOURCEID condition.
            amp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYGROUP WHERE "+DBUtil.getCondition("RESOURCEID", availabilityGroupIDs));
            amp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYREPLICA WHERE "+DBUtil.getCondition("RESOURCEID", availabilityRepicaIDs));
            amp.executeUpdateStmt("DELETE FROM AM_MSSQL_AVAILABILITYDATABASE WHERE "+DBUtil.getCondition("RESOURCEID", availabilityDatabaseIDs));

            // These instance-level tables are keyed directly by the monitor's RESOURCEID and need
            // no join, so their order among themselves does not matter.
            amp.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID=" + resourceid + "");
            
            amp.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID=" + resourceid + "");
            // The AM_DATABASES rows go only after every delete that finds rows through
            // AM_DATABASES.PARENTID. Statements further down reach child rows through
            // AM_PARENTCHILDMAPPER instead.
            amp.executeUpdateStmt("delete from AM_DATABASES where PARENTID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQLACCESSMETHODDETAILS where RESOURCEID=" + resourceid + "");


            amp.executeUpdateStmt("delete from AM_MSSQL_USERSLIST where RESOURCEID=" + resourceid);

            amp.executeUpdateStmt("delete from AM_MSSQL_LOCKS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_WAITSTATS where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_RESTOREBACKUP where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING where RESOURCEID=" + resourceid + "");

            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYIO where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCPU where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCLR where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOE where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOB where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYLPR where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYCMI where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_QRYBYSRQ where RESOURCEID=" + resourceid + "");

            amp.executeUpdateStmt("delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where RESOURCEID=" + resourceid + "");
            amp.executeUpdateStmt("delete from AM_MSSQL_DBCONNECTION where RESOURCEID=" + resourceid + "");

            

            // These deletes match child rows through AM_PARENTCHILDMAPPER entries whose PARENTID
            // is the monitor, filtered by the child type in AM_ManagedObject. This method issues
            // no delete on AM_PARENTCHILDMAPPER itself, so those entries are still present here.
            if(DBQueryUtil.isPgsql()){
                amp.executeUpdateStmt("delete from AM_MSSQL_BACKUP using AM_ManagedObject A,AM_PARENTCHILDMAPPER B where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete from AM_MSSQL_MEMORYUSEDBYCOMP using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                amp.executeUpdateStmt("delete from AM_MSSQL_DBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");

            }else{

                amp.executeUpdateStmt("delete AM_MSSQL_MEMORYUSEDBYCOMP from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_MEMORYUSEDBYCOMP where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID");
                amp.executeUpdateStmt("delete AM_MSSQL_BACKUP from AM_ManagedObject A,AM_PARENTCHILDMAPPER B,AM_MSSQL_BACKUP where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID=" + resourceid);
                amp.executeUpdateStmt("delete AM_MSSQL_DBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBDETAILS where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID");
            }
            
            if(DBQueryUtil.isPgsql()){
                amp.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");

            }else{
                amp.executeUpdateStmt("delete AM_MSSQLJOBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + "  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  ");
            }

            // Each per-resource table is dropped only if it exists, and its cleanup registration
            // is removed with it. The session table is only dropped, since no cleanup row was
            // created for it.
            if (DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resourceid)) {
                amp.executeUpdateStmt("drop table AM_MSSQLJOBHISTORY_" + resourceid);
                amp.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='" + "AM_MSSQLJOBHISTORY_" + resourceid + "'");
            }
            
            if (DBUtil.isTableExists("AM_SESSIONDETAILS_" + resourceid)) {
                amp.executeUpdateStmt("drop table AM_SESSIONDETAILS_" + resourceid);
            }

            if(DBQueryUtil.isPgsql()){
                amp.executeUpdateStmt("delete from AM_MSSQL_REPLPUBLICATIONS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
                amp.executeUpdateStmt("delete from AM_MSSQL_REPLSUBSCRIPTIONDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                amp.executeUpdateStmt("delete from AM_MSSQL_REPLAGENTDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");

            }else{

                amp.executeUpdateStmt("delete AM_MSSQL_REPLPUBLICATIONS from AM_MSSQL_REPLPUBLICATIONS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Publication'");
                amp.executeUpdateStmt("delete AM_MSSQL_REPLSUBSCRIPTIONDETAILS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                amp.executeUpdateStmt("delete AM_MSSQL_REPLAGENTDETAILS from AM_MSSQL_REPLAGENTDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=" + resourceid + " and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }

            if (DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resourceid)) {
                amp.executeUpdateStmt("drop table AM_MSSQL_REPLAGENTHISTORY_" + resourceid);
                amp.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='" + "AM_MSSQL_REPLAGENTHISTORY_" + resourceid + "'");
            }

            // For each cluster, the network, node, disk and resource-group rows of its mapped
            // children are cleared, followed by the cluster's own config and configuration-info
            // rows.
            if (clusterResID != null) {
                if(DBQueryUtil.isPgsql()){
                    amp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NETWORKS CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NODES CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_DISK CD using AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_RESOURCEGROUP CRG using AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));

                }else{

                    amp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NETWORKS from AM_MSSQLCLUSTER_NETWORKS , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NETWORKS.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete AM_MSSQLCLUSTER_NODES from AM_MSSQLCLUSTER_NODES , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NODES.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete AM_MSSQLCLUSTER_DISK from AM_MSSQLCLUSTER_DISK , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_DISK.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    amp.executeUpdateStmt("delete AM_MSSQLCLUSTER_RESOURCEGROUP from AM_MSSQLCLUSTER_RESOURCEGROUP , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_RESOURCEGROUP.RESOURCEID=PC.CHILDID and " + DBUtil.getCondition(" PC.PARENTID", clusterResID));
                }

                amp.executeUpdateStmt("delete from AM_MSSQLCLUSTER_CONFIG where " + DBUtil.getCondition(" RESOURCEID", clusterResID));
                amp.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where " + DBUtil.getCondition(" RESOURCEID", clusterResID));
            }

            // Removes this monitor's databases and jobs from the static DBUtil collections;
            // repeated ids from the gathering step only repeat a removal.
            for(String temp: disableDBIds){
                DBUtil.disableDBIds.remove(temp);
            }

            for(String temp: disableJobIds){
                DBUtil.disableJobs.remove(temp);
            }

            // The delete is also passed to EnterpriseUtil.addUpdateQueryToFile with the id typed
            // as long, in the same way updateCredentials records its update of this table.
            amp.executeUpdateStmt("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=" + resourceid + "");
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=?", new String[]{String.valueOf(resourceid)}, new String[]{"long"});
            credUtil.removeFromMapping(resourceid+"");
            // The option maps are keyed by Long, matching the Long keys that updateCredentials
            // puts, so the int id must be boxed as Long for these removals to hit.
            AMResourceConfigUtil.sslEncryptionVsResID.remove(Long.valueOf(resourceid));
            AMResourceConfigUtil.kerberosAuthVsResID.remove(Long.valueOf(resourceid));
            AMResourceConfigUtil.driverForDBConnectionVsResID.remove(Long.valueOf(resourceid));
            
            try{
                // By this point resourcename holds the name read from AM_ManagedObject. The
                // handler and collector entries for that name are removed, and any failure is only
                // logged.
                if (resourcename != null) {
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MSSQL");
                    new MsSQLDataCollector();
                    MsSQLDataCollector.conftable.remove(resourcename);
                }
            }catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("MSSQL["+resourceid+"]::deleteDataCollection()::Error ocurred while deleting the MS SQL monitor "+resourcename+", Error message: "+e.getMessage());
            }
            try {
                amp.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where RESOURCEID=" + resourceid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The topology object is looked up by name and deleted only if one exists.
                InetService mo = (InetService) tapi.getByName(resourcename);
                if (mo != null) {
                    tapi.deleteObject(mo, false, false);
                }
                // Ids are split into chunks of 500 by position. The sequential stream increments
                // the counter once per element, and index / 500 is the group key, so 1203 ids give
                // keys 0, 1 and 2 holding 500, 500 and 203 ids. Each id lands in exactly one
                // chunk, and deleteMO is called once per chunk with the monitor id as its first
                // argument.
                int chunkSize=500;
                List<String> resourceIdList=new ArrayList<String>(v);
                AtomicInteger counter = new AtomicInteger();
                Collection<List<String>> result =  resourceIdList.stream().collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize)).values();                    
                List<List<String>>  idLists = result.stream().collect(Collectors.toList());                    
                Vector resourceIds;
                for(int l=0;l < idLists.size();l++)
                {
                    resourceIds = new Vector();
                    resourceIds.addAll(idLists.get(l));

                    DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceIds, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("MSSQL[" + resourceid + "]::deleteDataCollection()::Problem while deleting monitor related MOs for MS SQL monitor "+resourcename+", Error message: "+e.getMessage());
            }
            return true;
        } catch (Exception e1) {
            AMLog.debug("MSSQL[" + resourceid + "]::deleteDataCollection()::Problem while deleting data from the respective table for MS SQL monitor "+resourcename+", Error message: "+e1.getMessage());
            e1.printStackTrace();
            return false;
        }
    }

    private String findReplace(String str, String find, String replace) {
        if ((str == null) || (find == null) || (replace == null)) {
            return null;
        }
        String des = new String();
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

    /**
     * A console diagnostic. args holds host, port and authentication type; SQL and Windows also
     * need username, password and an SSL flag, plus an optional instance at index 6. Kerberos is
     * handed entirely to MSSQLKerberosAuthenticationTest with the full args. Fewer than three
     * arguments prints the usage text and exits.
     */
    public static void main(String[] args) {
        try {
           if (args.length < 3) {
                System.out.println("Invalid Syntax\n");                
                System.out.println("Syntax 1 : For Kerberos Authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
                System.out.println("Syntax 2 : For SQL or Windows(NTLM) Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password  SSLEncryption<true|false> Instance_Name(optional)\n");
                System.out.println("Authentication_Type - SQL (or) Windows (or) Kerberos \nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.com where mssql-test-1 is SQL server's host and mykerberos.com is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
                System.exit(0);
            }
            else if("Kerberos".equalsIgnoreCase(args[2])) {
                MSSQLKerberosAuthenticationTest.getKerberosConnection(args);
             }
            else {
                // SQL and Windows need at least six arguments. The instance is read only when
                // there are exactly seven, so an eighth argument leaves it empty.
                if (args.length < 6) {
                    System.out.println("Invalid Syntax\n");                
                    System.out.println("case 1 : For Kerberos Authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional)\n");
                    System.out.println("case 2 : For SQL or Windows(NTLM) Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password  SSLEncryption<true|false> Instance_Name(optional)\n");
                    System.out.println("Authentication_Type - SQL (or) Windows (or)  \nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.mykerberos.com where mssql-test-1 is SQL server's host and mykerberos.com is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
                    System.exit(0);
                }
                String hostname = args[0];
                String ip = args[0];
                String portno = args[1];
                String authentication = args[2];
                String username = args[3];
                String userWithDomainName = args[3];
                String password = args[4];
                String instancename = "";
                if (args.length == 7) {
                    instancename = args[6];
                }

                Connection con = null;
                Driver d = null;
                ResultSet rs = null;
                Statement stmt = null;
                boolean methodJTDS_hostname = false;
                boolean methodJTDS_hostip = false;
                boolean methodJDBC_hostname = false;
                boolean methodJDBC_hostip = false;

                // Only SQL and Windows can reach this branch; Kerberos was dispatched earlier, so
                // anything else exits here.
                if (!(authentication.equalsIgnoreCase("SQL") || authentication.equalsIgnoreCase("Windows"))) {
                    System.out.println(" Invalid authentication type selected. " + "Choose either SQL or Windows or Kerberos \n");
                    System.exit(0);
                }

                // hostname becomes the canonical name of args[0], and ip is resolved from that
                // name. If a lookup fails, the value stays as it was, which means ip stays as
                // args[0].
                try {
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

                // The jTDS driver instance d is used directly for both jTDS attempts; if the class
                // cannot be loaded, the tool exits.
                try {
                    d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                } catch (Exception e) {
                    System.out.println(" The class path for MsSQL jars are not properly set \n");
                    System.exit(0);
                }


                String url_hostname = "";
                String url_ip = "";
                String domainName = ""; 
                if (authentication.equalsIgnoreCase("Windows")) {
                    if (username.indexOf("\\") != -1) { 
                        int beginIndex = userWithDomainName.indexOf("\\");
                        username = userWithDomainName.substring(beginIndex + 1, userWithDomainName.length());
                        domainName = userWithDomainName.substring(0,beginIndex);
                    } else {
                        System.out.println(" For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
                        System.exit(0);
                    }

                }
                Properties dbConProp_jtds = new Properties();
                Properties dbConProp_jdbc = new Properties();
                String urlName_jdbcHost = "";
                String urlName_jdbcIp = "";
                // A non-empty domain switches both drivers to NTLM: integratedSecurity with the
                // NTLM scheme for the Microsoft driver, and useNTLMv2 for jTDS.
                if(!domainName.equals("")){
                    dbConProp_jdbc.put("integratedSecurity", "true");
                    dbConProp_jdbc.put("authenticationScheme", "NTLM");
                    dbConProp_jtds.put("useNTLMv2", "true");
                }
                // An SSL flag of "true" in any casing requests TLSv1.2 for the Microsoft driver
                // and ssl=request for jTDS. The same argument is parsed again for
                // constructMssqlDBProps.
                if("true".equalsIgnoreCase(args[5])){
                    dbConProp_jdbc.put("sslProtocol", "TLSv1.2");
                    dbConProp_jtds.setProperty("ssl","request");
                }
                //Connecting using the url obtained with hostname
                dbConProp_jtds.put("user", username);
                // The password is left out of the jTDS properties when it is empty or the literal
                // "NULL" in any casing.
                if(password!=null && !"NULL".equalsIgnoreCase(password) && !"".equalsIgnoreCase(password)){
                    dbConProp_jtds.put("password", password);
                }

                // Discovery is probed by hostname and then by IP, each timed separately. The
                // results are only printed and do not decide whether the connection attempts run.
                DiscoveryInfo discInfo = new DiscoveryInfo();
                discInfo.setTargetAddress(hostname);
                discInfo.setPortNo(Integer.parseInt(portno));
                MssqlDiscovery mssql = new MssqlDiscovery();
                long start = System.currentTimeMillis();
                boolean discResult = mssql.checkResourceType(discInfo, 15);
                if (discResult == true) {
                    System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
                } else {
                    System.out.println(" Discovery for database using hostname " + hostname + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
                }

                discInfo.setTargetAddress(ip);
                start = System.currentTimeMillis();
                discResult = mssql.checkResourceType(discInfo, 15);
                if (discResult == true) {
                    System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " successfull after " + (System.currentTimeMillis() - start) + " ms \n");
                } else {
                    System.out.println(" Discovery for database using ip address " + ip + " and port number " + portno + " failed after " + (System.currentTimeMillis() - start) + " ms \n");
                }
                /*
                 * Trying to connect using the jTDS jdbc driver
                 */
                try {
                    System.out.println(" Trying to establish connection using jTDS JDBC Driver\n");
                    // Sets the DriverManager-wide login timeout to 60 seconds before the jTDS
                    // attempts.
                    DriverManager.setLoginTimeout(60);
                    if(!domainName.equals("")){
                        dbConProp_jtds.put("useNTLMv2", "true");
                    }
                    // Fills the jTDS properties, including "url". The final true selects the jTDS
                    // form, in the same way CheckAuthentication passes useJTDSJDBC, and Kerberos
                    // is fixed to false.
                    MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, Boolean.parseBoolean(args[5]), false, dbConProp_jtds,true);
                    url_hostname =dbConProp_jtds.getProperty("url"); 
                    long t1 = System.currentTimeMillis();
                    con = d.connect(url_hostname, dbConProp_jtds);
                    long t2 = System.currentTimeMillis();
                    methodJTDS_hostname = true;
                    System.out.println("Connection successfully established while using the url-> " + url_hostname + " and user " + username + " after " + (t2 - t1) + " ms \n");
                } catch (Exception e) {
                    System.out.println("Unable to connect to MsSQL server while using the url-> " + url_hostname + " and user " + username + " \n");
                    e.printStackTrace();
                }
                try {
                    DriverManager.setLoginTimeout(60);
                    long t1 = System.currentTimeMillis();
                    // The IP variant is made by plain text replacement of the hostname in the URL.
                    // Each successful attempt closes the previous connection and keeps the newest,
                    // so at most one connection stays open and the probe uses the last one that
                    // succeeded.
                    url_ip= url_hostname.replace(hostname, ip);
                    Connection conIp = d.connect(url_ip, dbConProp_jtds);
                    if (con != null) {
                        con.close();
                    }
                    con = conIp;
                    long t2 = System.currentTimeMillis();
                    methodJTDS_hostip = true;
                    System.out.println("Connection successfully established while using the url-> " + url_ip + " and user " + username + " after " + (t2 - t1) + " ms \n");
                } catch (Exception e) {
                    System.out.println("Unable to connect to MsSQL server while using the url-> " + url_ip + " and user " + username + " \n");
                    e.printStackTrace();
                }
                /*
                 * Trying to connect using Microsoft JDBC Driver
                 */
                try {
                    System.out.println(" Trying to establish connection using Microsoft JDBC Driver\n");
                    // The Microsoft attempts reuse the NTLM and TLS settings placed in
                    // dbConProp_jdbc above, load the driver by name and connect through
                    // DriverManager instead of a driver instance.
                    MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, Boolean.parseBoolean(args[5]), false, dbConProp_jdbc,false);
                    long t1 = System.currentTimeMillis();
                    Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                    urlName_jdbcHost =dbConProp_jdbc.getProperty("url"); 
                    Connection conJdbc = DriverManager.getConnection(urlName_jdbcHost, dbConProp_jdbc);
                    if (con != null) {
                        con.close();
                    }
                    con = conJdbc;
                    long t2 = System.currentTimeMillis();
                    methodJDBC_hostname = true;
                    System.out.println(" Connection successfully established while using the url-> " + urlName_jdbcHost + " and user " + username + " after " + (t2 - t1) + " ms \n");
                } catch (Exception e) {
                    System.out.println(" Unable to connect to MsSQL server while using the url-> "+ urlName_jdbcHost + " and user " + username + " \n");
                    e.printStackTrace();
                }
                try {
                    long t1 = System.currentTimeMillis();
                    Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                    // The IP URL is derived from the hostname URL of the previous attempt, so it
                    // is empty when that attempt failed before its URL was built.
                    urlName_jdbcIp= urlName_jdbcHost.replace(hostname, ip);
                    Connection conJdbcIp = DriverManager.getConnection(urlName_jdbcIp,dbConProp_jdbc);
                    if (con != null) {
                        con.close();
                    }
                    con = conJdbcIp;
                    long t2 = System.currentTimeMillis();
                    methodJDBC_hostip = true;
                    System.out.println(" Connection successfully established while using the url-> " + urlName_jdbcIp + " and user " + username + " after " + (t2 - t1) + " ms \n");
                } catch (Exception e) {
                    System.out.println(" Unable to connect to MsSQL server while using the url-> "+ urlName_jdbcIp + " and user " + username + " \n");
                    e.printStackTrace();
                }

                // The probe runs if any of the four attempts succeeded, against whichever
                // connection is held last. The version check is the same one CheckAuthentication
                // uses.
                if (methodJTDS_hostname || methodJTDS_hostip || methodJDBC_hostname || methodJDBC_hostip) {
                    try {
                        stmt = con.createStatement();
                        long t1 = System.currentTimeMillis();

                        if (con.getMetaData().getDatabaseMajorVersion() >= 10) {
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
            System.out.println(" Error occured while connecting to the database \n");
            exp.printStackTrace();
        }
    }


    /**
     * Expects "id" to parse as a long; it is parsed outside the try, so a missing value throws
     * NumberFormatException to the caller. The returned value is true only when the
     * AM_RESOURCECONFIG update succeeded, while the option table and the in-memory maps are
     * written either way.
     */
    public boolean updateCredentials(Properties p) {
        String username = null;
        String password = null;
        username = p.getProperty("username");
        password = p.getProperty("password");
        // A missing instance is stored as an empty string in DATABASENAME, and only on the full
        // update.
        String instance = p.getProperty("instance") != null ? p.getProperty("instance") : "";
        Long resourceId = Long.parseLong(p.getProperty("id"));
        boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials","false"));
        try {
            // On backends other than mssql and pgsql, each backslash in the username is doubled
            // before storing: "CORP\svc" becomes "CORP\\svc". The unchanged username is what
            // reaches the final log line only on mssql and pgsql.
            if (!(DBQueryUtil.getDBType().equals("mssql") || DBQueryUtil.getDBType().equals("pgsql"))) {
                username = findReplace(username, "\\", "\\\\");
            }

            PreparedStatement ps = null;
            boolean credentialsStored = true;
            try {
                // The credentials-only form leaves DATABASENAME untouched, while the full form
                // writes the instance into it. In both forms the password placeholder is wrapped
                // by DBQueryUtil.encodetoBytes and bound as bytes.
                if(updateOnlyCredentials) {
                    ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");                    
                    ps.setString(1, username);
                    // String.getBytes() uses the platform default charset. A null password throws
                    // here; the error is only logged and the method goes on to the options and
                    // returns false.
                    ps.setBytes(2, password.getBytes());
                    ps.setLong(3, resourceId);
                }else {
                ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , DATABASENAME=? , PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");
                ps.setString(1, username);
                ps.setString(2, instance);
                ps.setBytes(3, password.getBytes());
                ps.setLong(4, resourceId);
                }
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                credentialsStored = false;
                e.printStackTrace();
                AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating credentials of the MS SQL resource");
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            // Options are normalised to lower case, and anything other than true or false becomes
            // false: "TRUE" gives "true", while "yes" gives "false".
            String encryption = "false";
            if(p.getProperty("encryption") != null && p.getProperty("encryption").toLowerCase().matches("true|false")) {
                encryption = p.getProperty("encryption").toLowerCase();
            }
            String kerberos = "false";
            if(p.getProperty("kerberos") != null && p.getProperty("kerberos").toLowerCase().matches("true|false")) {
                kerberos = p.getProperty("kerberos").toLowerCase();
            }
            // The driver type defaults to the Microsoft driver here, unlike CheckAuthentication,
            // which defaults to jTDS when the same property is missing or unrecognised.
            String driverType = MICROSOFTJDBC_DRIVER_TYPE;
            if(p.getProperty("driverType") != null && p.getProperty("driverType").toLowerCase().matches("microsoftjdbcdriver|jtdsjdbcdriver")) {
                driverType = p.getProperty("driverType").toLowerCase();
            }
            // Updates the option row if it exists, otherwise inserts one. Only the update path is
            // also recorded through EnterpriseUtil.addUpdateQueryToFile.
            if (DBUtil.checkIfRowExists("AM_RESOURCECONFIG_EXT", "RESOURCEID", resourceId, true)) {
                try {
                    ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, KERBEROSAUTH=?, DRIVERFORDBCONNECTION=? where RESOURCEID=?");
                    ps.setString(1, encryption);
                    ps.setString(2, kerberos);
                    ps.setString(3, driverType);
                    ps.setLong(4, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps);
                    EnterpriseUtil.addUpdateQueryToFile("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, KERBEROSAUTH=?, DRIVERFORDBCONNECTION=? where RESOURCEID=?", 
                    new String[]{encryption, kerberos, driverType, String.valueOf(resourceId)}, 
                    new String[]{"string","string","string","long"});
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating details in resourceconfig ext table");
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            } else {
                try {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION, KERBEROSAUTH,DRIVERFORDBCONNECTION) values (?,?,?,?)");
                    ps.setLong(1, resourceId);
                    ps.setString(2, encryption);
                    ps.setString(3, kerberos);
                    ps.setString(4, driverType);
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while inserting details in resourceconfig ext table");
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            // The maps are keyed by the Long resourceId, the same keys deleteDataCollection
            // removes. They are refreshed even when the database writes above failed.
            AMResourceConfigUtil.sslEncryptionVsResID.put(resourceId, encryption);
            AMResourceConfigUtil.kerberosAuthVsResID.put(resourceId, kerberos);
            AMResourceConfigUtil.driverForDBConnectionVsResID.put(resourceId, driverType);
            
            AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::SQL credential is updated successfully, username: "+username+", instance :"+instance+", encryption :"+encryption+", kerberos : "+kerberos);
            // Reports only whether the credentials update succeeded; failures in the option table
            // are logged but do not change this value.
            return credentialsStored;
        } catch (Exception ex) {
            AMLog.debug("MSSQL["+resourceId+"]::updateCredentials()::Error occurred while updating SQL credential ");
            ex.printStackTrace();
        }
        return false;
    }  
}
