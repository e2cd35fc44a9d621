/*
 * Collects one poll of monitoring data for a MySQL or MariaDB server over JDBC and returns it as
 * ApplnData objects, applying thresholds, root-cause analysis and table writes along the way.
 * getCollectedData drives the pass: it skips resources in maintenance or unmanaged, and only
 * probes the port until full collection is on. Otherwise it reads global status, server variables,
 * database sizes, replication or group replication state, sessions and top queries, then turns
 * counters into rates against the previous poll. Static conftable holds each resource's last
 * collection time as the rate baseline and cacheblocksize its key cache block size; the instance
 * list alreadycollected marks resources whose variables were already read.
 */
package com.adventnet.appmanager.server.mysql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements the framework's data collection interface, and all the work happens in
 * getCollectedData. The two static tables are keyed by resource name and shared by every instance,
 * while alreadycollected belongs to one instance, so a second instance would read server variables
 * again for resources the first had already handled.
 */
public class MySqlDataCollector implements ApplnDataCollectionInf {

    /**
     * Boxed resource ids whose server variables pass has succeeded. An id is added only after the
     * configuration details are stored. It is removed when connecting or creating the statement
     * fails, so the next poll runs that pass again. Removal goes through Integer.valueOf so that
     * List.remove(Object) is chosen rather than removal by index.
     */
    private ArrayList alreadycollected = new ArrayList();

    /**
     * Does nothing: the XML name is ignored, and each poll reads what it needs from the
     * ResourceConfig passed to getCollectedData.
     */
    @Override
    public void initialize(String xmlName) {
    }

    /**
     * Resource name to the Long collection time of that resource's last pass that reached the end
     * of getCollectedData. It is the baseline both for the restart check and for rate calculation.
     * Maintenance, unmanaged state, a failed connection or a failed statement creation remove it
     * and then return before it is written again, so the following pass reports first-time values
     * instead of rates.
     */
    static Hashtable conftable = new Hashtable();
    /**
     * Resource name to the key_cache_block_size value read by show variables. Only the variables
     * pass refreshes it, and the rate section multiplies it by Key_blocks_used to get the key
     * buffer bytes in use.
     */
    static Properties cacheblocksize = new Properties();
    /**
     * JDBC driver classes. The MySQL driver is used only when the resource's configured driver
     * type equals MYSQL_DRIVER_TYPE; every other type gets the MariaDB driver and a jdbc:mariadb
     * URL.
     */
    private static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    private static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
    /**
     * Driver type names compared against the per-resource value from
     * AMResourceConfigUtil.getDriverType; only the MySQL name changes the MariaDB default.
     */
    private static final String MYSQL_DRIVER_TYPE = "mysqldriver";
    private static final String MARIADB_DRIVER_TYPE = "mariadbdriver";

    /**
     * Returns the day of the month, 1 to 31, of the given date in the JVM's default time zone and
     * calendar; a date falling on the ninth returns 9.
     */
    public int day(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DATE);
    }

    /**
     * Runs one collection pass for the resource in coldata. It returns null when the resource is
     * skipped, only probed, or a collection step fails part way. It returns an empty array when
     * the JDBC connection cannot be made, and otherwise the per-database, performance, tuning,
     * lock and memory objects gathered. The finally block closes the connection and records how
     * long the pass took, or clears the timing cache for skipped resources.
     */
    @Override
    public ApplnData[] getCollectedData(CollectData coldata) {

        // Stays null if the outer catch is reached before the result array is built, so unexpected
        // failures make the method return null.
        ApplnData[] applnData = null;
        int resourceId = -1;
        // Set only for maintenance and unmanaged resources; the finally block then clears the
        // diagnose timing cache instead of recording the duration of this pass.
        boolean removeDcTimeCache = false;
        // One timestamp for the whole pass. Every threshold, table row and log line uses it, and
        // it becomes the resource's new baseline in conftable at the end.
        long collectionTime = System.currentTimeMillis();
        boolean isMariaDB = false;
		boolean isSysDBinstalled = false;
        // Declared outside the try so the finally block can close it whichever path the pass
        // takes.
        Connection connection = null;

        try {

            // Time of the next poll in milliseconds, passed to each updateErrors call; a 300
            // second interval at time T gives T plus 300000.
            long nextpoll = collectionTime + (coldata.getPollInterval() * 1000);
            DBSocketConnection dbCon = new DBSocketConnection();
            Statement stmt = null;
            ResultSet rs = null;
            long connectiontime = -1;
            Vector datavector = new Vector();
            // The poll data must be a ResourceConfig; any other type throws a ClassCastException,
            // which the outer catch swallows, and the method returns null.
            ResourceConfig config = (ResourceConfig) coldata;
            resourceId = config.getresourceID();
            // Per-resource driver type, compared with MYSQL_DRIVER_TYPE when the JDBC URL is
            // built.
            String driverForDBConnection = AMResourceConfigUtil.getDriverType((long) resourceId);

            // Resources in maintenance get an information entry and no collection. Their baseline
            // is dropped so that the first poll afterwards reports first-time values rather than
            // rates spread over the whole maintenance gap.
            if (DataCollectionControllerUtil.underMaintenance(config.getresourceID(), 115, collectionTime)) {
                removeDcTimeCache = true;
                conftable.remove(config.getResourceName());
                Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.maintenance", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }
            // Unmanaged resources are handled like maintenance: baseline dropped, information
            // entry written, null returned.
            if (DataCollectionControllerUtil.isUnManaged(String.valueOf(config.getresourceID()))) {
                removeDcTimeCache = true;
                conftable.remove(config.getResourceName());
                Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.unmanaged", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }
            // One applier serves every threshold call in this pass, on the server resource and on
            // its child database resources.
            AMThresholdApplier apply = new AMThresholdApplier();

            // Server counters from global status, plus CONNECTIONTIME, connectionPct and the rate
            // and difference keys added in the rate section; the performance, tuning and table
            // lock objects are all built from it.
            Properties mySqlperf = new Properties();
            // Cumulative Com_delete, Com_insert, Com_select and Com_update counters, passed to
            // insertMysqlQueryStats for per-minute rates.
            Properties queryStats = new Properties();
            Properties dbConProp = new Properties();
			// Starts as the Slave_running status value. On servers of 5.7 or later acting as a
			// slave it is replaced by the replication connection SERVICE_STATE before being passed
			// to insertReplicationDetails.
			String slaveStatus = null;
			boolean isGroupMember = false;

            // Key cache and query cache counters. The three query cache keys are preset to -1, so
            // the rate section can tell that a server did not report them.
            Properties Mysqlmemory = new Properties();
            String resourceName = config.getHostName();
            String dbName = null;
            int port = config.getApplnDiscPort();
            // A value of 1 selects the probe-only path below.
            int configured = config.getDcStarted();

            // Full collection is decided per resource by DataCollectionControllerUtil. When it is
            // off, configured is forced to 1, so only the reachability probe runs whatever
            // getDcStarted returned.
            boolean isFullDataCollection = DataCollectionControllerUtil.isFullDataCollection(String.valueOf(config.getresourceID()));
            if(!isFullDataCollection){
                configured = 1;
                System.out.println("Is Full Data Collection is false for "+resourceName);
            }else{
                System.out.println("Is Full Data Collection is true for "+resourceName);
            }

            // Probe-only path: it loads the discovery class by name, checks the host and port
            // within the socket timeout, and times the check. Success sets attribute 3171 to 5,
            // attribute 115 to 1 and attribute 101 to the probe time; failure sets attribute 115
            // to 0. Either way RCA runs for attribute 116 and the method returns null without
            // opening a JDBC connection.
            if (configured == 1) {

                ResourceTypeIfc resTypeIfc = null;
                DiscoveryInfo discInfo = new DiscoveryInfo();
                discInfo.setTargetAddress(resourceName);
                discInfo.setPortNo(port);
                boolean result = false;

                long start = System.currentTimeMillis();
                try {
                    // Any failure to load, instantiate or run the discovery class leaves result
                    // false, so it is recorded the same way as an unreachable server.
                    resTypeIfc = (ResourceTypeIfc) (Class.forName("com.adventnet.appmanager.server.mysql.discovery.MysqlDiscovery").newInstance());
                    result = resTypeIfc.checkResourceType(discInfo, Constants.socketTimeOut);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                long end = System.currentTimeMillis();
                // Elapsed probe time in milliseconds, class loading included; a start of 1000 and
                // an end of 1045 give 45.
                long responsetime = end - start;

                if (result == true) {

                    // On success the availability and health row gets 1 and 5 with the probe time;
                    // on failure it gets 0 and 1 with -1 as the time.
                    apply.applyThreshold(config.getresourceID(), 3171, 5L, collectionTime, FormatUtil.getString("am.datacollection.success") + "<br>");
                    apply.applyThreshold(config.getresourceID(), 115, 1L, collectionTime);
                    apply.applyThreshold(config.getresourceID(), 101, responsetime, collectionTime);
                    new AMRCAnalyser().applyRCA(config.getresourceID(), 116, collectionTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 1, 5, responsetime, collectionTime);
                } else {
                    apply.applyThreshold(config.getresourceID(), 115, 0L, collectionTime);
                    new AMRCAnalyser().applyRCA(config.getresourceID(), 116, collectionTime);
                    AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 0, 1, -1L, collectionTime);
                }

                // The success information entry is written on this path even when the probe
                // failed; a failure shows only through the attribute values above.
                Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
                return null;
            }

            dbName = config.getDatabaseName();
            String driverName = MARIADB_DRIVER_CLASS;
            String url = "jdbc:mariadb://" + resourceName + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
            // equals is called on the configured type, so only an exact match with
            // MYSQL_DRIVER_TYPE switches to the MySQL driver and a jdbc:mysql URL.
            if(driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                driverName = MYSQL_DRIVER_CLASS;
                url = "jdbc:mysql://" + resourceName + ":" + port + "/" + dbName + "?characterEncoding=UTF-8";
            }

            // 0 until the connection succeeds, then 5. After a failed connection it may be
            // replaced by the status that getMySQLErrorProps maps the error to.
            int availabilityStatus = 0;
            dbConProp.setProperty("driverName", driverName);
            dbConProp.setProperty("url", url);
            dbConProp.setProperty("userName", config.getUserName());
            // A stored password of the literal text NULL is sent as an empty password.
            if (config.getPassword().equals("NULL")) {
                dbConProp.put("passWord", "");
            } else {
                dbConProp.put("passWord", config.getPassword());
            }
            // The SSL option is added only for resources present in the per-resource SSL map; all
            // other resources connect without it.
            if (AMResourceConfigUtil.sslEncryptionVsResID.get((long) resourceId) != null) {
                dbConProp.put("ssl", AMResourceConfigUtil.sslEncryptionVsResID.get((long) resourceId));
            }

            // CONNECTIONTIME is the wall-clock milliseconds spent inside connect. The rate section
            // later applies it to attribute 101 and saves it with the performance object.
            try {
                long starttime = System.currentTimeMillis();
                connection = dbCon.connect(dbConProp);
                long endtime = System.currentTimeMillis();
                connectiontime = (endtime - starttime);
                mySqlperf.setProperty("CONNECTIONTIME", String.valueOf(connectiontime));
                availabilityStatus = 5;
                // Attribute 3171 is set to 5 with the success text as soon as the connection
                // works. Later permission errors in the replication checks can set it to 1 within
                // the same pass.
                apply.applyThreshold(config.getresourceID(), 3171, 5L, collectionTime, FormatUtil.getString("am.datacollection.success") + "<br>");
            } catch (SQLException s) {
                availabilityStatus = 0;
                String errMsg = null;
                String error = s.getMessage();
                String exception = s.getMessage();
                // Only the text before the first asterisk goes into the generic error message, so
                // "Access denied*details" becomes "Access denied". The full message still goes to
                // attribute 3171 and to the log.
                int i = s.getMessage().indexOf('*');
                if (i != -1) {
                    exception = error.substring(0, error.indexOf("*"));
                } else {
                    exception = s.getMessage();
                }

                // Known errors may map to their own availability status and message. An empty
                // result falls back to the localized unable-to-connect text plus the trimmed
                // exception message, and the availability status stays 0.
                Properties errorProps = DBMonitorConnectionUtil.getMySQLErrorProps(error);
                if(!errorProps.isEmpty()) {
                    availabilityStatus = Integer.parseInt(errorProps.getProperty("availabilityStatus", "0"));
                    errMsg = errorProps.getProperty("errorMessage");
                }else {
                    errMsg = FormatUtil.getString("am.unabletoconnect.mysql") + " <br>Error Message:<br> " + exception;
                }

                // The error entry, the thresholds and the availability row all use the status
                // chosen above, so a mapped error can report a status other than 0.
                Constants.updateErrors(config.getresourceID(), "error", errMsg, collectionTime, nextpoll, -1, collectionTime);
                int health = -1;
                apply.applyThreshold(config.getresourceID(), 3171, 1L, collectionTime, error);
                apply.applyThreshold(config.getresourceID(), 115, availabilityStatus, collectionTime);
                conftable.remove(config.getResourceName());
                cacheblocksize.remove(config.getResourceName());
                alreadycollected.remove(Integer.valueOf(config.getresourceID()));
                applnData = new ApplnData[0];
                health = new AMRCAnalyser().applyRCA(config.getresourceID(), 116, collectionTime);
                AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), availabilityStatus, health, connectiontime, collectionTime);
                AMLog.fatal("MySQL : Connection failed while trying to connect to " + "MySQL" + " at " + resourceName + " running at port " + port + " with user name : " + config.getUserName() + " (Database Name : " + dbName + " ) due to " + s.getMessage());
                s.printStackTrace();
                return applnData;
            }

            // A null connection skips collection entirely and falls through to the branch that
            // sets attribute 115 to 0.
            if (connection != null) {

                // Raw data retention setting; -1 means none is configured, and the database tuning
                // cleanup interval then falls back to 3.
                int rawdatacleanuptime = AMAutomaticPortChanger.rawDataRetentionTime;

                // If the statement cannot be created, stmt stays null and the resource's caches
                // are dropped. The status query below then throws, and its catch ends the pass
                // with null.
                try {
                    stmt = connection.createStatement();

                } catch (Exception e) {
                    conftable.remove(config.getResourceName());
                    cacheblocksize.remove(config.getResourceName());
                    alreadycollected.remove(Integer.valueOf(config.getresourceID()));
                    AMLog.warning("MySQL : Problem in creating the Statement");
                }

                try {

                    // The versioned comment makes servers from 5.0.2 on run SHOW GLOBAL STATUS
                    // while older servers run plain SHOW STATUS, so the counters are server-wide
                    // on both.
                    String statusquery = "SHOW /*!50002 GLOBAL */ STATUS";
                    Mysqlmemory.setProperty("QCACHEHITS", "-1");
                    Mysqlmemory.setProperty("QCACHEINSERTS", "-1");
                    Mysqlmemory.setProperty("QCACHENOTCACHED", "-1");

                    // Each status row is matched by Variable_name against the counters of
                    // interest. Matched values are read as longs and stored as decimal strings,
                    // and other rows are ignored. A row can match at most one name, so the order
                    // of the checks has no effect.
                    rs = stmt.executeQuery(statusquery);
                    while (rs.next()) {
                        if (rs.getString("Variable_name").equals("Questions")) {
                            mySqlperf.setProperty("TOTALREQUESTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Bytes_received")) {
                            mySqlperf.setProperty("TOTALBYTESRECEIVED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Bytes_sent")) {
                            mySqlperf.setProperty("TOTALBYTESSEND", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_connected")) {
                            mySqlperf.setProperty("OPENCONNECTIONS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Aborted_connects")) {
                            mySqlperf.setProperty("TOTALABORTEDCONNECTIONS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Aborted_clients")) {
                            mySqlperf.setProperty("TOTALABORTEDCLIENTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_running")) {
                            mySqlperf.setProperty("THREADSUSED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Threads_cached")) {
                            mySqlperf.setProperty("THREADSINCACHE", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Table_locks_immediate")) {
                            mySqlperf.setProperty("TOTALIMMEDIATELOCKS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Table_locks_waited")) {
                            mySqlperf.setProperty("TOTALLOCKSWAIT", String.valueOf(rs.getLong("Value")));
                        }
                        // The key cache counters feed the key hit rate and the key buffer size
                        // computed in the rate section.
                        if (rs.getString("Variable_name").equals("Key_reads")) {
                            Mysqlmemory.setProperty("KEYREADS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Key_read_requests")) {
                            Mysqlmemory.setProperty("KEYREADREQUESTS", String.valueOf(rs.getLong("Value")));
                        }
						if (rs.getString("Variable_name").equals("Key_blocks_used")) {
                            Mysqlmemory.setProperty("KEYBLOCKSUSED", String.valueOf(rs.getLong("Value")));
                        }
                        // The query cache counters overwrite the -1 defaults only when the server
                        // reports them.
                        if (rs.getString("Variable_name").equals("Qcache_hits")) {
                            Mysqlmemory.setProperty("QCACHEHITS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Qcache_inserts")) {
                            Mysqlmemory.setProperty("QCACHEINSERTS", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Qcache_not_cached")) {
                            Mysqlmemory.setProperty("QCACHENOTCACHED", String.valueOf(rs.getLong("Value")));
                        }
                        // The Com_* counters count statements by type. They are kept under ROWS_*
                        // keys because insertMysqlQueryStats reads those keys.
                        if (rs.getString("Variable_name").equals("Com_delete")) {
                            queryStats.setProperty("ROWS_DELETED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_insert")) {
                            queryStats.setProperty("ROWS_INSERTED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_select")) {
                            queryStats.setProperty("ROWS_SELECTED", String.valueOf(rs.getLong("Value")));
                        }
                        if (rs.getString("Variable_name").equals("Com_update")) {
                            queryStats.setProperty("ROWS_UPDATED", String.valueOf(rs.getLong("Value")));
                        }
                        // Slave_running is kept as text, such as ON or OFF, and serves as the
                        // slave status when no newer state is read later.
                        if (rs.getString("Variable_name").equals("Slave_running")) {
                            slaveStatus = rs.getString("Value");
                        }
                    }
                    rs.close();

                } catch (Exception e) {
                    AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), "Problem in collecting the data for the Status of the " + "MySql Server");
                    Constants.updateErrors(config.getresourceID(), "error", FormatUtil.getString("am.mysqldc.status.problem") + "<br>Error Message:<br>" + e.getMessage(), collectionTime, nextpoll, -1, collectionTime);
                    AMLog.debug("MySQL : Problem in collecting the data for the Status of the " + "MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                    e.printStackTrace();
                    try {
                        // rs is null when the query itself failed. The resulting exception is
                        // caught here and only clears rs.
                        rs.close();
                    } catch (Exception ex) {
                        rs = null;
                    }
                    closeConnection(stmt, connection);
                    return null;
                }

                // Stays -1 unless the variables pass or the stored configuration supplies the max
                // connection count.
                int maxConnCount = -1;
                // Baseline for the restart check: the stored last collection time, or one poll
                // interval ago when none is stored. A 300 second interval at T gives T minus
                // 300000.
                long lastCollectionTime = collectionTime - (coldata.getPollInterval() * 1000);

                if (conftable.containsKey(config.getResourceName())) {
                    lastCollectionTime = (Long) conftable.get(config.getResourceName());
                }

                // The variables pass runs when this instance has not yet read them for the
                // resource, or when the server started after the baseline. Short-circuiting means
                // the restart check runs only for resources already read. It receives its own new
                // statement, so stmt stays usable afterwards.
                if (!alreadycollected.contains(config.getresourceID()) || isMySQLServerRestarted(lastCollectionTime, connection.createStatement())) {
                    try {

                        AMLog.debug("=========================The Datacollection for all Tables except Database table is started===========================");
                        // show variables supplies key_cache_block_size and every variable listed
                        // in DBUtil.type3Attributes. Each listed variable is stored under its
                        // mapped attribute id as a configuration detail of this resource.
                        String variablequery = "show variables";
                        Properties mysqldetails = new Properties();
						HashMap confdetails = new HashMap();
                        rs = stmt.executeQuery(variablequery);
						String confKey = null;
                        while (rs.next()) {

                            if (rs.getString("Variable_name").equals("key_cache_block_size")) {
                                mysqldetails.setProperty("KEYCACHEBLOCKSIZE", rs.getString("Value"));
                            }
							confKey = rs.getString("Variable_name");
							if(DBUtil.type3Attributes.containsKey(confKey)) {
								confdetails.put(DBUtil.type3Attributes.get(confKey), rs.getString("Value"));
							}
                        }
                        rs.close();

						// The value under configuration key 5208 becomes the max connection count,
						// and the value under 5258 is searched for MariaDB. If either is missing,
						// the exception ends the pass through the catch below.
						maxConnCount = Integer.parseInt((String)confdetails.get("5208"));
						String ver = (String)confdetails.get("5258");
						// The MariaDB flag later chooses the session query form, and decides
						// whether the sys schema or the server version gates session and top query
						// collection.
						if(ver.contains("MariaDB")) {
							isMariaDB = true;
						}
						// Stores the mapped variables as configuration details for this resource
						// at collectionTime.
						NewMonitorUtil.insertConfigurationDetails(confdetails, config.getresourceID(), collectionTime, true);
                        // The resource is marked as read only after its configuration details are
                        // stored, so a failure above makes the next poll repeat the whole pass.
                        alreadycollected.add(config.getresourceID());
                        cacheblocksize.setProperty(config.getResourceName(), mysqldetails.getProperty("KEYCACHEBLOCKSIZE"));
						
                    } catch (Exception e) {
                        AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), FormatUtil.getString("am.mysqldc.problem"));
                        Constants.updateErrors(config.getresourceID(), "error", FormatUtil.getString("am.mysqldc.problem") + "<br>" + FormatUtil.getString("Error Message") + "<br>" + e.getMessage(), collectionTime, nextpoll, -1, collectionTime);
                        AMLog.debug("MySQL       : Problem in collecting the data for MYSQL Details for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                        try {
                            rs.close();
                        } catch (Exception ex) {
                            rs = null;
                        }
                        closeConnection(stmt, connection);
                        return null;
                    }
                }

				// When the variables pass did not run, or ran without finding MariaDB, the server
				// type is taken from the stored configuration value under key 5258.
				if(!isMariaDB) {
	                String ver = DBUtil.getConfigurationDetails(String.valueOf(config.getresourceID()), "5258");
					if(ver.contains("MariaDB")) {
						isMariaDB = true;
					}
				}
                // Fallback for the max connection count: the latest stored configuration row for
                // attribute 5208. Any failure is only logged and leaves -1.
                if(maxConnCount == -1){
                    ResultSet r = null;
                    try {
                        String maxConnCountquery = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID = 5208 AND LATEST = 1 AND RESOURCEID =" + config.getresourceID();
                        r = AMConnectionPool.executeQueryStmt(maxConnCountquery);
                        if (r.next()) {
                            maxConnCount = Integer.parseInt(r.getString(1));
                        }
                    } catch (Exception e) {
                        AMLog.debug("MySQL: Error in getting the max Conn Count for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                    } finally {
                        AMConnectionPool.closeStatement(r);
                    }
                }

                // Percentage of allowed connections in use, computed in floating point: 30 open
                // connections against a max of 150 gives 20.0.
                mySqlperf.setProperty("connectionPct", String.valueOf((Float.parseFloat(mySqlperf.getProperty("OPENCONNECTIONS")) / maxConnCount) * 100));

                /**
                 * Database
                 * */
                boolean isDCAllowedForDatabase = OptimizeDataCollectionUtil.checkIfDCAllowed(config.getresourceID(), "Database");
                // Database section, run only when optimized collection allows it. It lists the
                // databases, notes whether a sys schema exists, and maps this server's existing
                // database child monitors by display name. It then sums table sizes per database
                // and creates a child monitor for any database not yet known. A failure outside
                // the per-database loop ends the pass with null.
                if (isDCAllowedForDatabase) {
                    System.out.println("=========================The Datacollection for Database table is started===========================");
                    try {

                        String databasequery = "show databases";
                        // Names are buffered in v and this result set is closed first, because the
                        // per-database table status queries reuse stmt.
                        ResultSet databases = stmt.executeQuery(databasequery);
                        Vector v = new Vector();
                        while (databases.next()) {
                            String dbname = databases.getString("Database");
							// A sys database is what enables session and top query collection on
							// MariaDB; on MySQL those depend on the server version instead.
							if(dbname.equalsIgnoreCase("sys")) {
								isSysDBinstalled = true;
							}
                            v.add(dbname);
                        }
                        databases.close();

                        // Display name to resource id of DataBase monitors whose resource name
                        // ends with this server's resource name. That suffix matches children
                        // created under the name <database>-<server>.
                        Hashtable ids = new Hashtable();
                        String checkquery = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where AM_ManagedObject.RESOURCENAME like ? and AM_ManagedObject.TYPE='DataBase'";
                        AMConnectionPool.getInstance();
                        PreparedStatement checkps = AMConnectionPool.getPreparedStatement(checkquery);
                        checkps.setString(1, "%" + config.getResourceName());
                        ResultSet rs1 = checkps.executeQuery();
                        while (rs1.next()) {
                            ids.put(rs1.getString("DISPLAYNAME"), rs1.getString("RESOURCEID"));
                        }

                        if (rs1 != null) {
                            AMConnectionPool.closeResultSet(rs1);
                        }
                        AMConnectionPool.closePreparedStatement(checkps);


                        // A failure for one database is logged and skipped, so the other databases
                        // are still collected.
                        for (int i = 0; i < v.size(); i++) {

                            try {
                                // backticks inside the database name are doubled so the identifier stays quoted
                                String dbsizequery = "show table status from `" + ((String) v.get(i)).replace("`", "``") + "`";
                                ResultSet dbresult = null;
                                // The 60 second timeout stays on the shared statement. It
                                // therefore also applies to the replication, session and top query
                                // reads that reuse stmt afterwards.
                                stmt.setQueryTimeout(60);
                                dbresult = stmt.executeQuery(dbsizequery);
                                // Sums over all tables of the database: tables with Data_length
                                // 1048576, 2097152 and 0 give DBSIZE 3145728 and NOOFTABLES 3.
                                // Index_length is summed the same way.
                                long dbsize = 0;
                                long indexsize = 0;
                                int nooftables = 0;
                                while (dbresult.next()) {
                                    nooftables++;
                                    dbsize += dbresult.getLong("Data_length");
                                    indexsize += dbresult.getLong("Index_length");
                                }
                                dbresult.close();
                                Properties dbproperties = new Properties();
                                dbproperties.setProperty("NOOFTABLES", String.valueOf(nooftables));
                                dbproperties.setProperty("DBSIZE", String.valueOf(dbsize));
                                dbproperties.setProperty("INDEXSIZE", String.valueOf(indexsize));
                                dbproperties.setProperty("DBNAME", (String) v.get(i));
                                int dbresourceid = -1;

                                // An unknown database gets a new child monitor named
                                // <database>-<server>. If creation fails, the id is -1 and the
                                // database is skipped.
                                if (ids.containsKey((String) v.get(i))) {
                                    dbresourceid = Integer.parseInt((String) ids.get((String) v.get(i)));
                                } else {
                                    dbresourceid = CheckandinsertAMMO((String) v.get(i) + "-" + config.getResourceName(), "DataBase", (String) v.get(i), config.getresourceID());
                                }
                                if (dbresourceid != -1) {
                                    // Each database with an id becomes a tuning object carrying
                                    // size, index size, table count and name. Its three thresholds
                                    // are applied against the child's id, not the server's.
                                    MySqlDBTuning db = new MySqlDBTuning();
                                    // Sizes are applied in megabytes: 3145728 bytes divided by
                                    // 1048576 gives 3.0.
                                    apply.applyThreshold(dbresourceid, 111, Double.parseDouble(dbproperties.getProperty("DBSIZE")) / (1024 * 1024), collectionTime);
                                    apply.applyThreshold(dbresourceid, 121, Double.parseDouble(dbproperties.getProperty("INDEXSIZE")) / (1024 * 1024), collectionTime);
                                    apply.applyThreshold(dbresourceid, 112, Long.parseLong(dbproperties.getProperty("NOOFTABLES")), collectionTime);
                                    db.setresourceID(dbresourceid);
                                    db.setcollectionTime(collectionTime);
                                    db.setProperties(dbproperties);
                                    datavector.add(db);
                                }
                            } catch (Exception e) {
                                AMLog.debug("MySQL: Error in getting the DB Size for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                            }
                        }

                        // Sets the cleanup interval for AM_MYSQLDBTUNING raw data to the retention
                        // setting; a failure here is only printed.
                        try {
                            if (rawdatacleanuptime != -1) {
                                AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval=" + rawdatacleanuptime + " where tablename='AM_MYSQLDBTUNING'");
                            } else {
                                AMConnectionPool.executeUpdateStmt("update AM_DataCleanupInfo set schedule_interval='3' where tablename='AM_MYSQLDBTUNING'");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), "Error in Database");
                        Constants.updateErrors(config.getresourceID(), "error", FormatUtil.getString("am.mysql.db.error") + "<br>Error Message:<br>" + e.getMessage(), collectionTime, nextpoll, -1, collectionTime);
                        AMLog.debug("MySQL: Error in Database for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                        closeConnection(stmt, connection);
                        return null;
                    }
                } else {
                    AMLog.info("MySqlDataCollector :: getCollectedData() - Database DC not allowed for resource id : "+config.getresourceID());
                }

                //------------Replication-----------//
                boolean highEndVersion = false;
                try {
                    // Versions 5.7 and later, and 8 and later, count as high end: 5.6 gives false,
                    // while 5.7 and 8.0 give true. High end gates the group replication check and
                    // the SERVICE_STATE read, and on MySQL the sys schema queries too. A metadata
                    // failure leaves it false.
                    if ((connection.getMetaData().getDatabaseMajorVersion() == 5) && connection.getMetaData().getDatabaseMinorVersion() >= 7) {
                        highEndVersion = true;
                    } else if (connection.getMetaData().getDatabaseMajorVersion() >= 8) {
                        highEndVersion = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("Error occured while trying to find whether mysql is highEndVersion or not." + e.getMessage());
                }

                if (highEndVersion) {
                    try {
                        // Check whether this server is a member of a replication group
                        rs = stmt.executeQuery("select COUNT(*) from performance_schema.replication_group_members");
                        // A row count above zero in replication_group_members makes the server a
                        // group member. Group handling then replaces the master and slave handling
                        // below.
                        if(rs.next()){
                            int groupMembersCount = rs.getInt(1);
                            if(groupMembersCount > 0){
                                isGroupMember = true;
                            }
                        }
                    } catch (Exception e) {
                        // Permission errors on the performance schema are surfaced on attribute
                        // 3171 with value 1; other errors are only logged and leave isGroupMember
                        // false.
                        if(e.getMessage().indexOf("Access denied for user")!=-1 || e.getMessage().indexOf("SELECT command denied to user")!=-1){
                            apply.applyThreshold(config.getresourceID() ,3171,1L,collectionTime,"Error : "+e.getMessage());
                        }
						AMLog.debug("MySQL: Error while finding is part of any Group replication for the resource : " + config.getResourceName() + " , isGroupMember : " + isGroupMember + ". Error : " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
				if(isGroupMember){
					insertGroupReplDetails(String.valueOf(config.getresourceID()),connection,collectionTime,mySqlperf);
				} else {
					// A row from show slave hosts marks the server as a master, and a row from
					// show slave status marks it as a slave; a server can be both.
					boolean isSlave=false,isMaster=false;
					try {
						rs = stmt.executeQuery("show slave hosts");
						if (rs.next()) {
							isMaster = true;
						}
						// The slave hosts result is closed before the same statement runs show
						// slave status.
						if (rs != null) {
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						rs = stmt.executeQuery("show slave status");
						if (rs.next()) {
							isSlave = true;
						}

						/**
						 * When a former slave has become a master, its old slave details are removed.
						*/
						int oldSlaveResID = (isMaster && !isSlave) ? getReplicationChildId(config.getresourceID(), config.getResourceName()) : config.getresourceID();
						// oldSlaveResID is the replication child's id only for a pure master,
						// found through getReplicationChildId, which falls back to the server's
						// own id. Rows are deleted only when replication data exists under that
						// id.
						if (isMaster && !isSlave && DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", (long) oldSlaveResID, false)) {

							// Alerts are keyed as "<resourceid>_<attributeid>". The ones for the
							// old slave attributes are cleared before the replication
							// rows go.
							FaultUtil.deleteAlertsForEntity(oldSlaveResID + "_" + 3156);
                            FaultUtil.deleteAlertsForEntity(oldSlaveResID + "_" + 3157);
							AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION where RESOURCEID =" + oldSlaveResID);
							AMConnectionPool.executeUpdateStmt("delete from AM_MYSQLREPLICATION_STATS where RESOURCEID =" + oldSlaveResID);
							AMLog.debug("MySQL: Deleting old slave details (which is master now) for the resource : " + config.getResourceName() + " => resourceID:" + config.getresourceID());
						}
						if (rs != null) {
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						// Failures in master and slave detection are only logged; isSlave keeps
						// whatever was set before the failure.
						AMLog.debug("MySQL: Error while deleting old slave details (which is master now) for the resource : " + config.getResourceName() + " => resourceID:" + config.getresourceID() + " => Error : " + e.getMessage());
						e.printStackTrace();
					}

					// Slave path: refine the status, find or create the <server>_Replication
					// child, and move any replication data still stored under the server's own id
					// onto that child. Then the current replication details are recorded under the
					// child.
					if (isSlave) {
						try {
							if (highEndVersion) {
								// On 5.7 and later, the replication connection SERVICE_STATE
								// replaces the Slave_running value as the slave status.
								rs = stmt.executeQuery("select SERVICE_STATE from performance_schema.replication_connection_status");
								if (rs.next()) {
									slaveStatus = rs.getString("SERVICE_STATE");
								}
							}
						} catch (Exception e) {
							AMLog.debug("MySQL: Error while finding slave status for the resource : " + config.getResourceName() + " , slaveStatus : " + slaveStatus + ". Error : " + e.getMessage());
                            // Permission errors on the performance schema set attribute 3171 to 1
                            // with the error text, as in the group replication check.
                            if(e.getMessage().indexOf("Access denied for user")!=-1 || e.getMessage().indexOf("SELECT command denied to user")!=-1){
                                apply.applyThreshold(config.getresourceID() ,3171,1L,collectionTime,"Error : "+e.getMessage());
                            }
							e.printStackTrace();
						} finally {
							if (rs != null) {
								try {
									rs.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						//Need to update Resource ID as well as resource name as resourcename_Replication
						ResultSet rs1 = null;
						PreparedStatement checkps = null;
						int repSlaveResID = -1;
						try {
							// Looks for an existing child named <server>_Replication. If there is
							// none, CheckandinsertAMMO creates it, and repSlaveResID stays -1 if
							// either step throws.
							String checkquery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = " + config.getresourceID() + " and CHILDID in (select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME = ?)";
							checkps = AMConnectionPool.getPreparedStatement(checkquery);
							checkps.setString(1, config.getResourceName() + "_Replication");
							rs1 = checkps.executeQuery();
							if (rs1.next()) {
								repSlaveResID = rs1.getInt("CHILDID");
							} else {
								repSlaveResID = CheckandinsertAMMO(config.getResourceName(), "MYSQL-Replication", "Replication", config.getresourceID());
							}
						} catch (Exception e) {
							AMLog.debug("MySQL: Error while Check And Insert AM MO For MySQL Replication : " + config.getResourceName() + " , Error : " + e.getMessage());
							e.printStackTrace();
						} finally {
							AMConnectionPool.closeResultSet(rs1);
							if (checkps != null) {
								AMConnectionPool.closePreparedStatement(checkps);
							}
						}

						// Migration runs only while AM_MYSQLREPLICATION still has a row under the
						// server's own id. The child's existing action, threshold and anomaly
						// mappings for the replication attributes are deleted before the server's
						// are re-pointed, so the child ends up with only the moved mappings. Every
						// statement except the first two updates is also passed to
						// EnterpriseUtil.addUpdateQueryToFile.
						if (DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", (long) config.getresourceID(), false)) {
							AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_STATS SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + config.getresourceID());
							AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION SET RESOURCEID=" + repSlaveResID + " WHERE RESOURCEID=" + config.getresourceID());
							AMConnectionPool.executeUpdateStmt("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + config.getresourceID());

							EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MYSQLREPLICATION_MinMaxAvgData SET RESID=" + repSlaveResID + " WHERE RESID=" + config.getresourceID());

							AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
							EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTEACTIONMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
							AMLog.debug("MySQL: Delete AM_ATTRIBUTEACTIONMAPPER");
							AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTEACTIONMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
							EnterpriseUtil.addUpdateQueryToFile("Update AM_ATTRIBUTEACTIONMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTE IN (3156,3157,3172,3173,3174)");
							AMLog.debug("MySQL: Update AM_ATTRIBUTEACTIONMAPPER");
							AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3157,3172,3173,3174)");
							EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTE IN (3157,3172,3173,3174)");
							AMLog.debug("MySQL: Delete AM_ATTRIBUTETHRESHOLDMAPPER");
							AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTETHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTE IN (3157,3172,3173,3174)");
							EnterpriseUtil.addUpdateQueryToFile("Update AM_ATTRIBUTETHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTE IN (3157,3172,3173,3174)");
							AMLog.debug("MySQL: Update AM_ATTRIBUTETHRESHOLDMAPPER");
							AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTEID = 3157");
							EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_ANOMALYTHRESHOLDMAPPER where ID=" + repSlaveResID + " and ATTRIBUTEID = 3157");
							AMLog.debug("MySQL: Delete AM_ANOMALYTHRESHOLDMAPPER");
							AMConnectionPool.executeUpdateStmt("Update AM_ANOMALYTHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTEID = 3157");
							EnterpriseUtil.addUpdateQueryToFile("Update AM_ANOMALYTHRESHOLDMAPPER set ID=" + repSlaveResID + " where ID=" + config.getresourceID() + " and ATTRIBUTEID = 3157");
							AMLog.debug("MySQL: Update AM_ANOMALYTHRESHOLDMAPPER");

							// Alerts raised against the server's own id for the five moved
							// attributes are cleared, since those attributes now belong to the
							// child.
							FaultUtil.deleteAlertsForEntity(config.getresourceID() + "_" + 3156);
                            FaultUtil.deleteAlertsForEntity(config.getresourceID() + "_" + 3157);
                            FaultUtil.deleteAlertsForEntity(config.getresourceID() + "_" + 3172);
                            FaultUtil.deleteAlertsForEntity(config.getresourceID() + "_" + 3173);
                            FaultUtil.deleteAlertsForEntity(config.getresourceID() + "_" + 3174);

							// The cached threshold configuration for attribute 3157 moves only if
							// the server has one. Those for 3172, 3173 and 3174 are copied to the
							// child without that check and then removed from the server.
							if(AMCacheHandler.getThresholdId(String.valueOf(config.getresourceID()),"3157") != null){
								AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3157",AMCacheHandler.getThresholdId(String.valueOf(config.getresourceID()),"3157"));

								// The threshold entry lists are updated to match: the child is
								// added and the server is removed.
								Constants.addThresholdEntry(3157,repSlaveResID);

								AMCacheHandler.removeThresholdConfiguration(String.valueOf(config.getresourceID()),"3157");
								Constants.removeThresholdEntry("3157",String.valueOf(config.getresourceID()));
							}

							AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3172",AMCacheHandler.getThresholdId(String.valueOf(config.getresourceID()),"3172"));
							AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3173",AMCacheHandler.getThresholdId(String.valueOf(config.getresourceID()),"3173"));
							AMCacheHandler.setThresholdconfiguration(String.valueOf(repSlaveResID)+"_3174",AMCacheHandler.getThresholdId(String.valueOf(config.getresourceID()),"3174"));

							Constants.addThresholdEntry(3172,repSlaveResID);
							Constants.addThresholdEntry(3173,repSlaveResID);
							Constants.addThresholdEntry(3174,repSlaveResID);

							AMCacheHandler.removeThresholdConfiguration(String.valueOf(config.getresourceID()),"3172");
							AMCacheHandler.removeThresholdConfiguration(String.valueOf(config.getresourceID()),"3173");
							AMCacheHandler.removeThresholdConfiguration(String.valueOf(config.getresourceID()),"3174");

							Constants.removeThresholdEntry("3172",String.valueOf(config.getresourceID()));
							Constants.removeThresholdEntry("3173",String.valueOf(config.getresourceID()));
							Constants.removeThresholdEntry("3174",String.valueOf(config.getresourceID()));
						}
						// Records replication state under the child's id, passed as a string;
						// insertReplicationDetails runs show slave status again on its own
						// statement.
						insertReplicationDetails(String.valueOf(repSlaveResID), slaveStatus,connection,collectionTime,mySqlperf);
					}
				}

			/**
			 * MYSQLQUERYSTATS
			 * */
			insertMysqlQueryStats(config.getresourceID(), queryStats, collectionTime);

			/**
			 * MYSQLSESSIONDETAILS
			 * */
			boolean isDCAllowedForSession = OptimizeDataCollectionUtil.checkIfDCAllowed(config.getresourceID(), "Session");
			// Start time used to log how long the session insert took.
			long executiontime = System.currentTimeMillis();
			if (isDCAllowedForSession) {
                List mysqlsessiondetails = new ArrayList();
                try {
					// session details are read from the sys schema
					if ( (!isMariaDB && highEndVersion) || (isMariaDB && isSysDBinstalled) ) {
						// Session rows come from sys.x$session on MySQL 5.7 or later, or on
						// MariaDB with a sys schema seen in the database listing. MariaDB with the
						// database section disabled therefore gets no session rows. Memory is
						// divided by 1024 and latencies by 1000000000, so a latency of 2500000000
						// is stored as 2.5.
						String sessionQuery = "SELECT thd_id, pid, state, user, db, program_name, current_memory/1024 as current_memory, statement_latency/1000000000 as statement_latency, command, current_statement, lock_latency/1000000000 as lock_latency, last_statement, last_statement_latency/1000000000 as last_statement_latency from sys.x$session";
						// The MariaDB query omits pid, program_name and current_memory; those are
						// filled with placeholders below.
						if(isMariaDB) {
							sessionQuery = "SELECT thd_id, state, user, db, statement_latency/1000000000 as statement_latency, command, current_statement, lock_latency/1000000000 as lock_latency, last_statement, last_statement_latency/1000000000 as last_statement_latency from sys.x$session;";
						}
						rs = stmt.executeQuery(sessionQuery);
						while (rs.next()) {
							// Each session becomes a map keyed by the report column keys that
							// insertSessionDetails uses, holding Long, String or Float values.
							Map ps = new HashMap();
							ps.put("THD_ID", rs.getLong("thd_id"));
							ps.put("am.webclient.mysql.sessionDetail.status", rs.getString("state"));
							ps.put("am.webclient.mysql.sessionDetail.user", rs.getString("user"));
							ps.put("am.webclient.mysql.sessionDetail.dbname", rs.getString("db"));
							ps.put("am.webclient.mysql.sessionDetail.cputime", rs.getFloat("statement_latency"));
							ps.put("COMMAND", rs.getString("command"));
							ps.put("QUERYTEXT", rs.getString("current_statement"));
							ps.put("am.webclient.mysql.sessionDetail.locklatency", rs.getFloat("lock_latency"));
							ps.put("LAST_QUERY", rs.getString("last_statement"));
							ps.put("LAST_QUERY_CPUTIME", rs.getFloat("last_statement_latency"));

							if(!isMariaDB) {
								// A null pid is stored as -1, which insertSessionDetails writes as
								// SQL NULL and shows as NA.
								ps.put("am.webclient.mysql.sessionDetail.pid", (rs.getString("pid")!=null?rs.getInt("pid"):-1));
								ps.put("am.webclient.mysql.sessionDetail.program", rs.getString("program_name"));
								ps.put("am.webclient.mysql.sessionDetail.memoryusage", rs.getFloat("current_memory"));
							} else {
								ps.put("am.webclient.mysql.sessionDetail.pid", -1);
								ps.put("am.webclient.mysql.sessionDetail.program", "NA");
								// A null memory value is written as SQL NULL and plays no part in
								// the memory maximum.
								ps.put("am.webclient.mysql.sessionDetail.memoryusage", null);
							}

							mysqlsessiondetails.add(ps);
						}
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors while reading sessions are logged with the connection details; rows
                    // read before the error are still inserted below.
                    AMLog.debug("MYSQL DataCollection : Error occured while collecting MYSQL session data for MYSQL monitor with resource id " + config.getresourceID()  + ". MYSQL monitor details -> MYSQL host: " + config.getHostName() + " MYSQL Port: " + config.getApplnDiscPort()+ " MYSQL User: " + config.getUserName()+ " MYSQL DBName: " + config.getDatabaseName()+ " JDBC Url: "+url+" Error message : " + e.getMessage());
				} finally {
					try {
						if(rs!=null) {
							rs.close();
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				// Inserting only when rows were read means that an empty or failed read leaves the
				// previous poll's session rows in place, because the table is truncated inside
				// insertSessionDetails.
				if(mysqlsessiondetails.size() != 0) {
					insertSessionDetails(config, mysqlsessiondetails, collectionTime, isMariaDB);
					executiontime = System.currentTimeMillis() - executiontime ;
					AMLog.info("MYSQL DataCollection : MYSQL Session details inserted into MYSQL after "+executiontime+" ms with resource id " + config.getresourceID()  + ". MYSQL monitor details -> MYSQL host: " + config.getHostName() + " MYSQL Port: " + config.getApplnDiscPort()+ " MYSQL User: " + config.getUserName()+ " MYSQL DBName: " + config.getDatabaseName());
				}
			} else {
				AMLog.info("MySqlDataCollector :: getCollectedData() - Session DC not allowed for resource id : "+config.getresourceID());
			}
			
			// Top queries are the first ten rows of sys.x$statement_analysis, under the same
			// version and sys schema condition as sessions, with latencies divided by 1000000000
			// and read as longs.
			List topqueryCPU = new ArrayList();
			try {
                // top queries are read from the sys schema
                if( (!isMariaDB && highEndVersion) || (isMariaDB && isSysDBinstalled) ) {
                    String query = "SELECT db, total_latency/1000000000 as total_latency, max_latency/1000000000 as max_latency, avg_latency/1000000000 as avg_latency, query, last_seen from sys.x$statement_analysis limit 10";
					rs = stmt.executeQuery(query);
					while (rs.next()) {
						Map ps = new HashMap();
						ps.put("am.webclient.mysql.costlyquerybycpu.totalcpu", rs.getLong("total_latency"));
						ps.put("am.webclient.mysql.costlyquerybycpu.maxcpu", rs.getLong("max_latency"));
						ps.put("am.webclient.mysql.costlyquerybycpu.averagecpu", rs.getLong("avg_latency"));
						ps.put("am.webclient.mysql.costlyquerybycpu.databasename", rs.getString("db"));
						ps.put("am.webclient.mysqldetails.query", rs.getString("query"));
						// last_seen is stored as epoch milliseconds. A null value throws and ends
						// the read, but rows already added are still inserted.
						ps.put("am.webclient.mysql.costlyquerybycpu.lastexetime", rs.getTimestamp("last_seen").getTime());
						topqueryCPU.add(ps);
					}
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("MYSQL DataCollection : Error occured while collecting MYSQL top queries by cpu data for MYSQL monitor with resource id " + config.getresourceID()  + ". MYSQL monitor details -> MYSQL host: " + config.getHostName() + " MYSQL Port: " + config.getApplnDiscPort()+ " MYSQL User: " + config.getUserName()+ " MYSQL DBName: " + config.getDatabaseName()+ " JDBC Url: "+url+" Error message : " + e.getMessage());
            } finally {
                try {
                    if(rs!=null) {
                        rs.close();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
			executiontime = System.currentTimeMillis();
			if(topqueryCPU.size() != 0) {
                // Inserted and thresholded only when at least one top query row was read.
                insertTopQueryCPU(config, topqueryCPU, collectionTime);
                executiontime = System.currentTimeMillis() - executiontime ;
                AMLog.info("MYSQL DataCollection : MYSQL Top Query By CPU inserted into MYSQL after "+executiontime+" ms with resource id " + config.getresourceID()  + ". MYSQL monitor details -> MYSQL host: " + config.getHostName() + " MYSQL Port: " + config.getApplnDiscPort()+ " MYSQL User: " + config.getUserName()+ " MYSQL DBName: " + config.getDatabaseName());
            }
			// The monitored server is no longer needed past this point; the rest of the pass works
			// from the values read and the monitoring database.
			try {
				stmt.close();
				connection.close();
			} catch (Exception e){
				e.printStackTrace();
			}

            // Both maps hold entries once connected, CONNECTIONTIME in one and the query cache
            // defaults in the other, so this section runs on every pass that got this far.
            if (!mySqlperf.isEmpty() && !Mysqlmemory.isEmpty()) {
                // A baseline counts only when conftable has a time for the resource and the stored
                // data for that time includes TOTALREQUESTS; otherwise the first-time path runs.
                boolean hasOldStat = conftable.containsKey(config.getResourceName());
                Properties oldprops = null;
                long oldcollectiontime = 0;
                try {

                    if (hasOldStat) {
                        // Previous counters come from data stored at the baseline time, so
                        // conftable needs to hold only the time.
                        oldcollectiontime = (Long) conftable.get(config.getResourceName());
                        oldprops = AMDataCollectionHandler.getInstance().getMySqlPreviousData(config.getresourceID(), oldcollectiontime);

                        if (oldprops != null && oldprops.getProperty("TOTALREQUESTS") != null) {
                            hasOldStat = true;
                        } else {
                            hasOldStat = false;
                        }

                    }

                } catch (Exception ex) {
                    AMLog.debug("MySQL : Error in getting previous data for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + ex.getMessage());
                    ex.printStackTrace();
                }

                // First-time path: rates and differences have no previous values, so they are
                // stored and thresholded as 0. Gauges such as connection time, open connections
                // and threads are applied as read.
                if (hasOldStat == false) {
                    try {

                        if (mySqlperf.containsKey("CONNECTIONTIME")) {

                            // Attributes 102 to 104 take the request and byte rates, all 0 here,
                            // and attribute 101 the connection time.
                            MySqlServerPerformance perf = new MySqlServerPerformance();
                            mySqlperf.setProperty("REQUESTRATE", "0");
                            mySqlperf.setProperty("BYTESRECEIVEDRATE", "0");
                            mySqlperf.setProperty("BYTESSENDRATE", "0");
                            apply.applyThreshold(config.getresourceID(), 101, Long.parseLong(mySqlperf.getProperty("CONNECTIONTIME")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 102, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 103, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 104, 0L, collectionTime);
                            perf.setProperties(mySqlperf);
                            perf.setcollectionTime(collectionTime);
                            perf.setresourceID(config.getresourceID());
                            datavector.add(perf);
                        }

                        // Open connections, threads and the connection percentage are applied as
                        // read; the aborted counts are 0 because there is no previous value.
                        if (mySqlperf.containsKey("OPENCONNECTIONS")) {
                            MySqlServerTuning tuning = new MySqlServerTuning();
                            mySqlperf.setProperty("ABORTEDCONNECTIONS", "0");
                            mySqlperf.setProperty("ABORTEDCLIENTS", "0");
                            apply.applyThreshold(config.getresourceID(), 105, Long.parseLong(mySqlperf.getProperty("OPENCONNECTIONS")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 106, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 107, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 108, Long.parseLong(mySqlperf.getProperty("THREADSUSED")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 109, Long.parseLong(mySqlperf.getProperty("THREADSINCACHE")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 5270, Float.parseFloat(mySqlperf.getProperty("connectionPct")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 110, 0L, collectionTime);
                            tuning.setProperties(mySqlperf);
                            tuning.setcollectionTime(collectionTime);
                            tuning.setresourceID(config.getresourceID());
                            datavector.add(tuning);
                        }

                        // Lock counts have no previous value yet, so both are stored and
                        // thresholded as 0.
                        if (mySqlperf.containsKey("TOTALIMMEDIATELOCKS")) {

                            MySqlTableLock dbtuning = new MySqlTableLock();
                            mySqlperf.setProperty("IMMEDIATELOCKS", "0");
                            mySqlperf.setProperty("LOCKSWAIT", "0");
                            apply.applyThreshold(config.getresourceID(), 113, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 114, 0L, collectionTime);
                            dbtuning.setProperties(mySqlperf);
                            dbtuning.setcollectionTime(collectionTime);
                            dbtuning.setresourceID(config.getresourceID());
                            datavector.add(dbtuning);
                        }

                        //------------------------Memory---------------------------------------------//
                        if (Mysqlmemory.containsKey("KEYREADS")) {
                            // Key hit rate, key buffer used and query cache hit rate are all
                            // reported as 0 on the first pass.
                            MySqlMemoryHealth memory = new MySqlMemoryHealth();
                            Mysqlmemory.setProperty("KEYHITRATE", "0");
                            Mysqlmemory.setProperty("KEYBUFFERUSED", "0");
                            Mysqlmemory.setProperty("QUERYCACHEHITRATE", "0");
                            apply.applyThreshold(config.getresourceID(), 118, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 119, 0L, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 120, 0L, collectionTime);
                            memory.setProperties(Mysqlmemory);
                            memory.setcollectionTime(collectionTime);
                            memory.setresourceID(config.getresourceID());
                            datavector.add(memory);
                        }

                    } catch (Exception e) {
                        AMLog.debug("MySQL : Error in first time data collection for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Whole seconds between this poll and the baseline, truncated: 300500 ms
                        // gives 300.
                        long timediff = (collectionTime - oldcollectiontime) / 1000;
                        if (mySqlperf.containsKey("CONNECTIONTIME")) {

                            MySqlServerPerformance perf = new MySqlServerPerformance();
                            // Per-second rates from counter deltas: TOTALREQUESTS going from 10000
                            // to 13000 over 300 seconds gives 10.
                            long requestrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALREQUESTS")), Long.parseLong(mySqlperf.getProperty("TOTALREQUESTS")));
                            long receivedrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALBYTESRECEIVED")), Long.parseLong(mySqlperf.getProperty("TOTALBYTESRECEIVED")));
                            long sendrate = calculateRate(timediff, Long.parseLong(oldprops.getProperty("TOTALBYTESSEND")), Long.parseLong(mySqlperf.getProperty("TOTALBYTESSEND")));
                            apply.applyThreshold(config.getresourceID(), 101, Long.parseLong(mySqlperf.getProperty("CONNECTIONTIME")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 102, requestrate, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 103, receivedrate, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 104, sendrate, collectionTime);
                            // The computed rates are added to the shared counter properties before
                            // the performance object is given them.
                            mySqlperf.setProperty("REQUESTRATE", String.valueOf(requestrate));
                            mySqlperf.setProperty("BYTESRECEIVEDRATE", String.valueOf(receivedrate));
                            mySqlperf.setProperty("BYTESSENDRATE", String.valueOf(sendrate));
                            perf.setProperties(mySqlperf);
                            perf.setcollectionTime(collectionTime);
                            perf.setresourceID(config.getresourceID());
                            datavector.add(perf);
                        }

                        if (mySqlperf.containsKey("OPENCONNECTIONS")) {
                            MySqlServerTuning tuning = new MySqlServerTuning();
                            // Aborted connections and clients are reported as the count since the
                            // previous poll: 5 then 8 gives 3, and a drop, such as after a
                            // restart, gives 0.
                            long abortcon = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCONNECTIONS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCONNECTIONS")));
                            long abortclient = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALABORTEDCLIENTS")), Long.parseLong(mySqlperf.getProperty("TOTALABORTEDCLIENTS")));
                            apply.applyThreshold(config.getresourceID(), 105, Long.parseLong(mySqlperf.getProperty("OPENCONNECTIONS")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 106, abortcon, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 107, abortclient, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 108, Long.parseLong(mySqlperf.getProperty("THREADSUSED")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 109, Long.parseLong(mySqlperf.getProperty("THREADSINCACHE")), collectionTime);
                            apply.applyThreshold(config.getresourceID(), 5270, Float.parseFloat(mySqlperf.getProperty("connectionPct")), collectionTime);
                            mySqlperf.setProperty("ABORTEDCONNECTIONS", String.valueOf(abortcon));
                            mySqlperf.setProperty("ABORTEDCLIENTS", String.valueOf(abortclient));
                            tuning.setProperties(mySqlperf);
                            tuning.setcollectionTime(collectionTime);
                            tuning.setresourceID(config.getresourceID());
                            datavector.add(tuning);
                        }

                        if (mySqlperf.containsKey("TOTALIMMEDIATELOCKS")) {
                            MySqlTableLock dbtuning = new MySqlTableLock();
                            // Immediate and waited lock counts since the previous poll, with a
                            // drop giving 0.
                            long immelocks = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALIMMEDIATELOCKS")), Long.parseLong(mySqlperf.getProperty("TOTALIMMEDIATELOCKS")));
                            long waitlocks = calculateDiff(Long.parseLong(oldprops.getProperty("TOTALLOCKSWAIT")), Long.parseLong(mySqlperf.getProperty("TOTALLOCKSWAIT")));
                            apply.applyThreshold(config.getresourceID(), 113, immelocks, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 114, waitlocks, collectionTime);
                            mySqlperf.setProperty("IMMEDIATELOCKS", String.valueOf(immelocks));
                            mySqlperf.setProperty("LOCKSWAIT", String.valueOf(waitlocks));
                            dbtuning.setProperties(mySqlperf);
                            dbtuning.setcollectionTime(collectionTime);
                            dbtuning.setresourceID(config.getresourceID());
                            datavector.add(dbtuning);
                        }

                        //------------------------Memory---------------------------------------------//
                        if (Mysqlmemory.containsKey("KEYREADS")) {
                            MySqlMemoryHealth memory = new MySqlMemoryHealth();
                            // Stays -1 when all three query cache counters still hold their -1
                            // defaults.
                            long querycachehitrate = -1;
                            // The entry is removed together with the resource's mark in
                            // alreadycollected, so the variables pass reloads it. If the server
                            // reported no block size, Long.parseLong(null) throws, and the catch
                            // below removes the baseline for this resource.
                            long keycacheblocksize = Long.parseLong(cacheblocksize.getProperty(config.getResourceName()));

							// Key buffer used = Key_blocks_used * key_cache_block_size
							long keybufferused = 0;
							// 200 used blocks with a block size of 1024 give 204800.
							keybufferused = Long.parseLong(Mysqlmemory.getProperty("KEYBLOCKSUSED")) * keycacheblocksize;

							// Key reads against key read requests since the previous poll: reads
							// going from 10 to 20 and requests from 1000 to 2000 give 99.
							long keyhitrate = calculateKeyHitrate(Long.parseLong(oldprops.getProperty("KEYREADS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADS")),
                                    Long.parseLong(oldprops.getProperty("KEYREADREQUESTS")), Long.parseLong(Mysqlmemory.getProperty("KEYREADREQUESTS")));

                            // Computed when any query cache counter was reported; the previous
                            // values come from the stored data at the baseline time.
                            if (Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS")) != -1 || Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS")) != -1 || Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED")) != -1) {
                                querycachehitrate = calculateQueryHitrate(Long.parseLong(oldprops.getProperty("QCACHEHITS")), Long.parseLong(Mysqlmemory.getProperty("QCACHEHITS")),
                                        Long.parseLong(oldprops.getProperty("QCACHEINSERTS")), Long.parseLong(Mysqlmemory.getProperty("QCACHEINSERTS")),
                                        Long.parseLong(oldprops.getProperty("QCACHENOTCACHED")), Long.parseLong(Mysqlmemory.getProperty("QCACHENOTCACHED")));
                            }
                            apply.applyThreshold(config.getresourceID(), 118, keyhitrate, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 119, keybufferused, collectionTime);
                            apply.applyThreshold(config.getresourceID(), 120, querycachehitrate, collectionTime);
                            Mysqlmemory.setProperty("KEYHITRATE", String.valueOf(keyhitrate));
                            Mysqlmemory.setProperty("KEYBUFFERUSED", String.valueOf(keybufferused));
                            Mysqlmemory.setProperty("QUERYCACHEHITRATE", String.valueOf(querycachehitrate));

                            memory.setProperties(Mysqlmemory);
                            memory.setcollectionTime(collectionTime);
                            memory.setresourceID(config.getresourceID());
                            datavector.add(memory);
                        }

                    } catch (Exception e) {
                        conftable.remove(config.getResourceName());
                        AMLog.debug("MySQL : Error in data collection for the MySql Server for MySQL at " + resourceName + " running at port " + port + " due to " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            // The availability status becomes whatever applying attribute 115 with value 1
            // returns; a null connection applies 0 instead.
            availabilityStatus = apply.applyThreshold(config.getresourceID(), 115, 1L, collectionTime);
        } else {
            availabilityStatus = apply.applyThreshold(config.getresourceID(), 115, 0L, collectionTime);
        }

        // Stores this pass's time as the baseline for the next poll's rates and restart check;
        // passes with a null connection store it too.
        conftable.put(config.getResourceName(), new Long(collectionTime));
        // Copies the collected objects into the returned array in the order they were added:
        // database children first, then performance, tuning, lock and memory.
        applnData = new ApplnData[datavector.size()];
        for (int i = 0; i < datavector.size(); i++) {
            applnData[i] = (ApplnData) datavector.get(i);
        }

        // RCA for attribute 116 gives the health written with availability 1 and the connection
        // time. A success message is recorded only when attribute 115 evaluated to 5.
        int health = new AMRCAnalyser().applyRCA(config.getresourceID(), 116, collectionTime);
        AMDataCollectionHandler.getInstance().insertAvailandHealth(config.getresourceID(), 1, health, connectiontime, collectionTime);

        if (availabilityStatus == 5) {
            AMDataCollectionHandler.getInstance().updateError(config.getresourceID(), "Data Collection Sucessful");
        }

        Constants.updateErrors(config.getresourceID(), "information", "am.datacollection.success", collectionTime, nextpoll, -1, collectionTime);
        long dcEndTime = System.currentTimeMillis();

        AMLog.debug("MySQL : DataCollection for " + resourceName + " in port " + port + " for database " + dbName + " started @ " + FormatUtil.formatDT(collectionTime + "") + " completed @ " + FormatUtil.formatDT(dcEndTime + "") + " and took " + (dcEndTime - collectionTime) + " ms");

        } catch (Exception ex) {
            // Unexpected failures are printed, and the method returns whatever applnData holds,
            // which is null unless the array was already built.
            ex.printStackTrace();
        }
		finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Skipped resources clear their timing entry. Every other pass, failed ones
				// included, records the milliseconds elapsed since collectionTime.
				if(removeDcTimeCache){
					AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceId);
				}else{
					long dcTimeinMilliSecs = System.currentTimeMillis() - collectionTime;
					AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceId, dcTimeinMilliSecs);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

        return applnData;
    }

    /**
     * Closes each resource in its own try, so a failing statement close still lets the connection
     * close; null arguments are skipped.
     */
    private void closeConnection(Statement stmt, Connection connection) {
        try {
            if (stmt != null) stmt.close();
        } catch (Exception ex) { ex.printStackTrace(); }
        try {
            if (connection != null) connection.close();
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /*
     * Check whether the mysql server is restarted after the last data collection
     */
    private boolean isMySQLServerRestarted(long lastDCTimeInMs, Statement stmt) {
        ResultSet rs = null;
        // The server computes its start time as now minus the Uptime status value in seconds; an
        // uptime of 3600 gives the time one hour before now.
        String query = "SELECT DATE_SUB(now(), INTERVAL variable_value SECOND) \"LAST STARTUP\" from performance_schema.global_status where variable_name='Uptime'";
        try {

            rs = stmt.executeQuery(query);
            if (rs.next()) {
                // Fractional seconds from the first dot on are cut off before conversion. A value
                // without a dot makes subSequence throw, and the catch turns that into false.
                String lastRestartTime = (String) rs.getString(1).subSequence(0, rs.getString(1).indexOf('.'));
                long lastRestartTimeInMs = FormatUtil.convertTimestampToMillis(lastRestartTime);
                // A start time later than the baseline means the server restarted since the last
                // pass, so the caller reads the server variables again.
                if (lastRestartTimeInMs > lastDCTimeInMs) {
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DBServersCommonUtil.closeResultSet(rs);
            // The passed statement also goes to closeStatement, so getCollectedData passes a fresh
            // statement rather than the shared stmt.
            DBServersCommonUtil.closeStatement(stmt);
        }

        return false;
    }

    /*
     * Returns the id of the "<resource>_Replication" child of the server, or the server id itself
     * when no such child exists.
     */
    private int getReplicationChildId(int parentId, String resourceName) {
        int childId = parentId;
        ResultSet rs1 = null;
        PreparedStatement checkps = null;
        try {
            // Matches a child of parentId named <resourceName>_Replication. Query or close
            // failures are printed and also leave the parent id as the result.
            String checkquery = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID = " + parentId + " and CHILDID in (select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME = ?)";
            checkps = AMConnectionPool.getPreparedStatement(checkquery);
            checkps.setString(1, resourceName + "_Replication");
            rs1 = checkps.executeQuery();
            if (rs1.next()) {
                childId = rs1.getInt("CHILDID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs1);
            if (checkps != null) {
                AMConnectionPool.closePreparedStatement(checkps);
            }
        }
        return childId;
    }

    /*
     * To Insert rows/min rate into Database
     */

    public void insertMysqlQueryStats(int resourceid, Properties properties, long collectionTime) {

        // Stores one AM_MYSQLQUERYSTATS row per poll with the four cumulative counters and their
        // per-minute rates since the latest stored row. Without a previous row the rates are
        // stored as -1. A missing counter makes parseLong throw, and the catch skips the row.
        try {
            HashMap previous_stats = new HashMap();
            String statsQuery = "";
            long maxcollectiontime = 0;
            String maxtime = "select max(COLLECTIONTIME) from AM_MYSQLQUERYSTATS where RESOURCEID = " + resourceid + "";
            ResultSet results = null;
            results = AMConnectionPool.executeQueryStmt(maxtime);

            // max over no rows yields one row holding NULL, which getLong reads as 0, so the
            // first-row branch is selected.
            if (results.next()) {
                maxcollectiontime = results.getLong(1);
            }
            if (results != null) {
                AMConnectionPool.closeStatement(results);
            }

            long deletes, inserts, selects, updates;

            deletes = Long.parseLong(properties.getProperty("ROWS_DELETED"));
            inserts = Long.parseLong(properties.getProperty("ROWS_INSERTED"));
            selects = Long.parseLong(properties.getProperty("ROWS_SELECTED"));
            updates = Long.parseLong(properties.getProperty("ROWS_UPDATED"));

            if (maxcollectiontime == 0) {

                // Values are positional: resource id, then each counter followed by its rate, then
                // the collection time.
                statsQuery = "insert into AM_MYSQLQUERYSTATS values ( " + resourceid + ", " + deletes + ", -1, " + inserts + ", -1,  "
                        + selects + ", -1, " + updates + ", -1, " + collectionTime + ")";
                AMConnectionPool.executeUpdateStmt(statsQuery);

            } else {

                // If the row for the latest time cannot be read the map is empty; parseLong of
                // null then throws and no row is inserted.
                previous_stats = getPreviousStats(resourceid, maxcollectiontime);

                // Each rate also applies its own threshold inside queryStatsRate, for attributes
                // 3152 to 3155.
                double deleteRate = queryStatsRate(deletes, Long.parseLong((String) previous_stats.get("ROWS_DELETED")), maxcollectiontime, collectionTime, resourceid, 3152);
                double insertRate = queryStatsRate(inserts, Long.parseLong((String) previous_stats.get("ROWS_INSERTED")), maxcollectiontime, collectionTime, resourceid, 3153);
                double selectRate = queryStatsRate(selects, Long.parseLong((String) previous_stats.get("ROWS_SELECTED")), maxcollectiontime, collectionTime, resourceid, 3154);
                double updateRate = queryStatsRate(updates, Long.parseLong((String) previous_stats.get("ROWS_UPDATED")), maxcollectiontime, collectionTime, resourceid, 3155);

                statsQuery = "insert into AM_MYSQLQUERYSTATS values ( " + resourceid + ", " + deletes + ", " + deleteRate + ", " + inserts + ", " + insertRate + ", " +
                        selects + ", " + selectRate + ", " + updates + ", " + updateRate + ", " + collectionTime + ")";
                AMConnectionPool.executeUpdateStmt(statsQuery);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Integer rate per unit of timediff: 3000 over 300 gives 10 and 299 over 300 gives 0. An
     * unchanged or decreased counter, or a time that is not positive, gives 0.
     */
    public long calculateRate(long timediff, long oldvalue, long newvalue) {
        long rate = 0;
        if (newvalue > oldvalue && timediff > 0) {
            rate = (long) (((long) (newvalue - oldvalue)) / timediff);
        } else {
            rate = 0;
        }
        return rate;
    }

    /**
     * Percentage of key read requests served without a key read from disk, using absolute deltas:
     * 10 reads out of 1000 requests gives 99, and no requests gives 0. The float result is
     * truncated, so 99.9 becomes 99.
     */
    public long calculateKeyHitrate(long keyread_oldvalue, long keyread_newvalue, long keyreadrequest_oldvalue, long keyreadrequest_newvalue) {
        float rate = 0;
        float diff_keyread = Math.abs(keyread_newvalue - keyread_oldvalue);
        float diff_keyreadrequest = Math.abs(keyreadrequest_newvalue - keyreadrequest_oldvalue);
        if (diff_keyreadrequest != 0) {
            rate = 100 - ((diff_keyread / diff_keyreadrequest) * 100);
        }
        return (long) rate;
    }

    /**
     * Hits as a percentage of hits, inserts and not-cached queries since the previous poll: deltas
     * of 80, 15 and 5 give 80. All deltas zero gives 0, and fractions are truncated.
     */
    public long calculateQueryHitrate(long qcachehits_oldvalue, long qcachehits_newvalue, long qcacheinserts_oldvalue, long qcacheinserts_newvalue, long qcachenotcached_oldvalue, long qcachenotcached_newvalue) {
        float rate = 0.0f;
        float diff_qcachehits = Math.abs(qcachehits_newvalue - qcachehits_oldvalue);
        float diff_qcacheinserts = Math.abs(qcacheinserts_newvalue - qcacheinserts_oldvalue);
        float diff_qcachenotcached = Math.abs(qcachenotcached_newvalue - qcachenotcached_oldvalue);
        if ((diff_qcachehits + diff_qcacheinserts + diff_qcachenotcached) != 0) {
            rate = (diff_qcachehits / (diff_qcachehits + diff_qcacheinserts + diff_qcachenotcached)) * 100;
        }
        return (long) rate;
    }

    /**
     * Increase of a cumulative counter, or 0 when it stayed the same or went down, as happens when
     * the server's counters reset.
     */
    public long calculateDiff(long oldvalue, long newvalue) {
        long diff = 0;
        if (newvalue <= oldvalue) {
            diff = 0;
        } else {
            diff = newvalue - oldvalue;
        }
        return diff;
    }

    /**
     * Replaces every non-overlapping occurrence of find, scanning left to right: a-b-c with -
     * replaced by + gives a+b+c. Any null argument returns null.
     */
    protected String findReplace(String text, String find, String replace) {
        if (text == null || find == null || replace == null) {
            return null;
        }
        String des = new String();
        while (text.indexOf(find) != -1) {
            des = des + text.substring(0, text.indexOf(find));
            des = des + replace;
            text = text.substring(text.indexOf(find) + find.length());
        }
        des = des + text;
        return des;
    }

    /**
     * Creates a managed object for a database or replication child and links it under the server
     * dependantid. Replication children get _Replication appended to their name. Databases get the
     * MYSQL-DB-server attribute dependencies; other types use the single-argument call. Returns
     * the new id, or -1 if creation failed; if a later linking step fails, the created id is still
     * returned.
     */
    public int CheckandinsertAMMO(String moname, String type, String displayname, int dependantid) {

        AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
        int id = -1;
        try {
            AMConnectionPool.getInstance();
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            if (type.equals("MYSQL-Replication")) {
                ammo.setRESOURCENAME(moname + "_Replication");
            } else {
                ammo.setRESOURCENAME(moname);
            }
            ammo.setType(type);
            ammo.setDISPLAYNAME(displayname);
            if (type.equals("MYSQL-Replication")) {
                ammo.setDESCRIPTION("Replication for MYSQL Server is added");
            } else {
                ammo.setDESCRIPTION("Database for MYSQL Server is added");
            }
            dao.create(ammo);
            id = ammo.getRESOURCEID();

            if (type.equals("DataBase")) {
                attributesAdder.addInterDependentAttributes(id, false, "MYSQL-DB-server");
            } else {
                attributesAdder.addInterDependentAttributes(id);
            }

            DBUtil.insertParentChildMapper(dependantid, id);
            attributesAdder.addDependentAttributes(dependantid, id);

        } catch (Exception e) {
            AMLog.debug("MySQL: Error while creating MO type: " + type + " for moname : " + moname + " , Error : " + e.getMessage());
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Reads the four counters stored at the given time; the map stays empty if no row matches or
     * the read fails.
     */
    private HashMap getPreviousStats(int resourceid, long maxcollectiontime) {

        HashMap queryStats = new HashMap();
        ResultSet results = null;
        try {

            String statquery = "select ROWSDELETED, ROWSINSERTED, ROWSSELECTED, ROWSUPDATED from AM_MYSQLQUERYSTATS where RESOURCEID = " + resourceid + " and COLLECTIONTIME = " + maxcollectiontime;
            results = AMConnectionPool.executeQueryStmt(statquery);

            if (results.next()) {
                queryStats.put("ROWS_DELETED", String.valueOf(results.getLong("ROWSDELETED")));
                queryStats.put("ROWS_INSERTED", String.valueOf(results.getLong("ROWSINSERTED")));
                queryStats.put("ROWS_SELECTED", String.valueOf(results.getLong("ROWSSELECTED")));
                queryStats.put("ROWS_UPDATED", String.valueOf(results.getLong("ROWSUPDATED")));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (results != null) {
                    AMConnectionPool.closeStatement(results);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return queryStats;
    }

    /**
     * Rows per minute since the previous row, over the exact time between them: 1000 rows over
     * 7.5 minutes gives 133.33. No time between them, a negative previous value, or a counter that
     * went down returns -1 and applies no threshold.
     */
    private double queryStatsRate(long current, long previous, long maxcollectiontime, long collectiontime, int resourceid, int attributeid) {

        // -1 is what callers store when no rate could be computed.
        double ratePerMinute = -1;
        AMThresholdApplier apply = new AMThresholdApplier();
        try {
            long timeDifference = collectiontime - maxcollectiontime;
            long rowDifference = current - previous;
            long old = -1;

            if (rowDifference < 0 || previous < 0) {
                return ratePerMinute;
            } else {
                // Milliseconds to minutes: 450000 ms gives 7.5.
                double timeInMinutes = timeDifference / (1000 * 60D);
                if (timeInMinutes != 0) {
                    ratePerMinute = rowDifference / timeInMinutes;
                    apply.applyThreshold(resourceid, attributeid, ratePerMinute, collectiontime);
                }
            }

        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ratePerMinute;
    }

    /**
     * Reads show slave status on a new statement. If the server returns a row, it upserts master
     * host, user and port in AM_MYSQLREPLICATION and adds an AM_MYSQLREPLICATION_STATS row for
     * this poll. It then applies the lag threshold, the pattern matchers and RCA for the
     * replication child. Without a row nothing is written. Each table write has its own try, so a
     * failed upsert still lets the stats row be inserted.
     */
    public void insertReplicationDetails(String resid, String slaveStatus,Connection connection,long collectiontime,Properties mySqlperf) {

        AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        Statement statement = null;
        ArrayList errors = new ArrayList();
        ResultSet results = null;
        int resourceid = Integer.parseInt(resid);

        ResultSet resultSet = null;

        PreparedStatement ps = null;
        String query = "show slave status";
        try {

            String lastError = null;
            statement = connection.createStatement();
            results = statement.executeQuery(query);

            if (results.next()) {

                // A Last_Errno of 0 stores "No Errors". Otherwise single quotes in Last_Error are
                // escaped with a backslash, so it's becomes it\'s.
                if (results.getInt("Last_Errno") == 0) {
                    lastError = "No Errors";
                } else {
                    lastError = results.getString("Last_Error");
                    lastError = lastError.replaceAll("'", "\\\\'");
                }

                if (results.getInt("Last_Errno") >= 1) {
                    errors.add(results.getString("Last_Error"));
                }

                String Slave_IO_State = results.getString("Slave_IO_State");
                String SlaveIO = results.getString("Slave_IO_Running");
                String SlaveSQL = results.getString("Slave_SQL_Running");

                // A NULL Seconds_Behind_Master becomes -1, and the lag threshold for attribute
                // 3157 is then skipped.
                int timeBehindMaster = results.getString("Seconds_Behind_Master") != null ? results.getInt("Seconds_Behind_Master") : -1;

                try {
                    if (DBUtil.checkIfRowExists("AM_MYSQLREPLICATION", "resourceid", Long.parseLong(resid), false)) {

                        String updateQuery = "update AM_MYSQLREPLICATION set MASTER_HOST = ?, MASTER_USER = ?, MASTER_PORT = ? where RESOURCEID = ?";
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);

                        ps.setString(1, results.getString("Master_Host"));
                        ps.setString(2, results.getString("Master_User"));
                        ps.setInt(3, results.getInt("Master_Port"));
                        ps.setInt(4, resourceid);
                        AMConnectionPool.executeUpdateStmt(ps);

                        ps.clearParameters();
                    } else {

                        String insertQuery = "insert into AM_MYSQLREPLICATION (" +
                                "RESOURCEID," +
                                "MASTER_HOST," +
                                "MASTER_USER," +
                                "MASTER_PORT) " +
                                "values(?,?,?,?)";
                        ps = AMConnectionPool.getPreparedStatement(insertQuery);


                        ps.setInt(1, resourceid);
                        ps.setString(2, results.getString("Master_Host"));
                        ps.setString(3, results.getString("Master_User"));
                        ps.setInt(4, results.getInt("Master_Port"));
                        AMConnectionPool.executeUpdateStmt(ps);

                        ps.clearParameters();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION resourceid " + resid + " due to " + e.getMessage());
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }

                try {
                    String insertQuery = "insert into AM_MYSQLREPLICATION_STATS (" +
                            "RESOURCEID," +
                            "SLAVE_IO_STATUS," +
                            "SLAVE_IO_RUNNING," +
                            "SLAVE_SQL_RUNNING," +
                            "LAST_ERROR," +
                            "SECONDS_BEHIND_MASTER," +
                            "COLLECTIONTIME) " +
                            "values(?,?,?,?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);

                    ps.setLong(1, resourceid);
                    ps.setString(2, Slave_IO_State);
                    ps.setString(3, SlaveIO);
                    ps.setString(4, SlaveSQL);
                    ps.setString(5, lastError);
                    ps.setInt(6, timeBehindMaster);
                    ps.setLong(7, collectiontime);
                    AMConnectionPool.executeUpdateStmt(ps);
                    ps.clearParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MySQL : Problem in collecting replication data for the AM_MYSQLREPLICATION_STATS resourceid " + resid + " due to " + e.getMessage());
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }

                if (timeBehindMaster != -1) {
                    thresholdApplier.applyThreshold(resourceid, 3157, timeBehindMaster, collectiontime);
                }

                // The slave IO state, SQL state and error text go through pattern matching for
                // attributes 3172, 3173 and 3174, followed by RCA for 3156.
                thresholdApplier.applyPatternMatcher(resourceid, 3172, SlaveIO, collectiontime, "");
                thresholdApplier.applyPatternMatcher(resourceid, 3173, SlaveSQL, collectiontime, "");
                thresholdApplier.applyPatternMatcher(resourceid, 3174, lastError, collectiontime, "");

                new AMRCAnalyser().applyRCA(resourceid, 3156, collectiontime);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.debug("MySQL : Problem in collecting replication data for the MySQL resourceid " + resid + " due to " + exception.getMessage());
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                if (results != null) {
                    AMConnectionPool.closeStatement(results);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

	/**
	 * To insert the details of this server as a group replication member
	 */
	public void insertGroupReplDetails(String resid,Connection connection,long collectiontime,Properties mySqlperf) {
		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
		PreparedStatement ps = null;
		Statement statement = null;
		ArrayList errors = new ArrayList();
		ResultSet results1 = null;
		ResultSet results2 = null;
		int resourceid = Integer.parseInt(resid);

		// These defaults stand when a query returns no row: the member state reads OFFLINE, the
		// error timestamp NA, and most text fields a dash.
		String server_uuid = "-", groupReplMode = "-", replApplierState = "-", connectionServiceState = "-", lastErrorTimestamp = "NA", groupName = "-", lastError = null, memberState = "OFFLINE", memberHost = "", memberRole = "", channelName = "", primaryHost = "-";
		int primaryPort = 0;
		int memberPort = 0;
		int countConflictsDetected = 0;
		int countTransaactionsInQueue = 0;
		int countTransactionsLocalRollback = 0;
		ResultSet resultSet = null;
        boolean resultStatus = false;
		// Reads the server's UUID and the single-primary mode flag; ON gives single-primary and
		// any other value multi-primary.
		String query = "show variables where variable_name = 'server_uuid' OR variable_name = 'group_replication_single_primary_mode'";
		try {
			statement = connection.createStatement();
			results1 = statement.executeQuery(query);

			while (results1.next()) {
				if (results1.getString("variable_name").equalsIgnoreCase("group_replication_single_primary_mode")) {
					if (results1.getString("Value").equalsIgnoreCase("ON")) {
						groupReplMode = "single-primary";
					} else {
						groupReplMode = "multi-primary";
					}
				} else {
					server_uuid = results1.getString("Value");
				}
			}
			results1.close();

			//region group_replication_member_info + group_replication_member_stats
			query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2 where t1.MEMBER_ID = ? AND t2.MEMBER_ID = ?";

			// Member and stats rows are matched on this server's UUID. When no such pair exists,
			// the first row of the two tables joined without any condition is used instead.
			ps = connection.prepareStatement(query);
			ps.setString(1,server_uuid);
            ps.setString(2,server_uuid);
			results1 = ps.executeQuery();
			if(results1.next()){
                resultStatus = true;
            }else{
                query = "select t1.CHANNEL_NAME, t1.MEMBER_PORT, t1.MEMBER_HOST, t1.MEMBER_STATE, t1.MEMBER_ROLE, t2.COUNT_CONFLICTS_DETECTED, t2.COUNT_TRANSACTIONS_IN_QUEUE, t2.COUNT_TRANSACTIONS_LOCAL_ROLLBACK from  performance_schema.replication_group_members t1, performance_schema.replication_group_member_stats t2";
                results1 = statement.executeQuery(query);
                if(results1.next()){
                    resultStatus = true;
                }
            }
            if(resultStatus){
                memberState = results1.getString("MEMBER_STATE");
                memberPort = results1.getInt("MEMBER_PORT");
                memberRole = results1.getString("MEMBER_ROLE");
                memberHost = results1.getString("MEMBER_HOST");
                channelName = results1.getString("CHANNEL_NAME");

                countConflictsDetected = results1.getInt("COUNT_CONFLICTS_DETECTED");
                countTransaactionsInQueue = results1.getInt("COUNT_TRANSACTIONS_IN_QUEUE");
                countTransactionsLocalRollback = results1.getInt("COUNT_TRANSACTIONS_LOCAL_ROLLBACK");

                results1.close();

                //region PRIMARY details
                if("SECONDARY".equalsIgnoreCase(memberRole)){
                    query = "select MEMBER_HOST, MEMBER_PORT from performance_schema.replication_group_members where MEMBER_ROLE = 'PRIMARY'";
                    results1 = statement.executeQuery(query);
                    if(results1.next()){
                        primaryHost = results1.getString("MEMBER_HOST");
                        primaryPort = results1.getInt("MEMBER_PORT");
                    }
                }
                //endregion
                //endregion
            }
			ps.clearParameters();
			ps.close();

			//region replication applier status + replication connection status
			query = "select t1.SERVICE_STATE as repl_applyer_state, t2.LAST_ERROR_NUMBER, t2.LAST_ERROR_MESSAGE, t2.LAST_ERROR_TIMESTAMP, t2.GROUP_NAME, t2.SERVICE_STATE from performance_schema.replication_applier_status t1, performance_schema.replication_connection_status t2 WHERE t1.CHANNEL_NAME = ? AND t2.CHANNEL_NAME = ?";
			ps = connection.prepareStatement(query);
			ps.setString(1, channelName);
            ps.setString(2, channelName);
			results2 = ps.executeQuery();

			if(results2.next()){
                replApplierState = results2.getString("repl_applyer_state");
                if (results2.getInt("LAST_ERROR_NUMBER") == 0) {
                    lastError = "No Errors";
                } else {
                    lastError = results2.getString("LAST_ERROR_MESSAGE");
                    lastError = lastError.replaceAll("'", "\\\\'");
                }

                // An error timestamp is cut at the first dot, and the all-zero timestamp is shown
                // as NA.
                if (results2.getInt("LAST_ERROR_NUMBER") >= 1) {
                    lastErrorTimestamp = results2.getString("LAST_ERROR_TIMESTAMP");
                    lastErrorTimestamp = lastErrorTimestamp.substring(0, lastErrorTimestamp.indexOf("."));
                    if (lastErrorTimestamp.equalsIgnoreCase("0000-00-00 00:00:00")) {
                        lastErrorTimestamp = "NA";
                    }
                    errors.add(results2.getString("LAST_ERROR_MESSAGE"));
                }

                groupName = results2.getString("GROUP_NAME");
                connectionServiceState = results2.getString("SERVICE_STATE");
            }
			ps.clearParameters();
			ps.close();
			//endregion

            if(resultStatus){
                //region Query to insert data into Database
                //AM_MYSQL_GROUPREPL_MEMBER_INFO
                if (DBUtil.checkIfRowExists("AM_MYSQL_GROUPREPL_MEMBER_INFO", "resourceid", (long) resourceid, false)) {
                    // Member info is written only when a member row was found: updated in place
                    // when the resource already has a row, inserted otherwise.
                    ps= AMConnectionPool.getConnection().prepareStatement("update AM_MYSQL_GROUPREPL_MEMBER_INFO set ID = ?, HOST = ?, PORT = ?, ROLE = ?, GROUP_NAME = ?, REPLICATION_MODE = ?, CHANNEL_NAME = ?, PRIMARY_HOST = ?, PRIMARY_PORT = ? where RESOURCEID = ?");
                    ps.setString(1, server_uuid);
                    ps.setString(2, memberHost);
                    ps.setInt(3, memberPort);
                    ps.setString(4, memberRole);
                    ps.setString(5, groupName);
                    ps.setString(6, groupReplMode);
                    ps.setString(7, channelName);
                    ps.setString(8, primaryHost);
                    ps.setInt(9, primaryPort);
                    ps.setLong(10, resourceid);
                    ps.executeUpdate();
                    ps.clearParameters();
                    AMLog.debug("update query for AM_MYSQL_GROUPREPL_MEMBER_INFO ---> executed successfully");
                    ps.close();
                } else {
                    ps=AMConnectionPool.getConnection().prepareStatement("insert into AM_MYSQL_GROUPREPL_MEMBER_INFO (RESOURCEID,ID,HOST,PORT,ROLE,GROUP_NAME,REPLICATION_MODE,CHANNEL_NAME,PRIMARY_HOST,PRIMARY_PORT) values(?,?,?,?,?,?,?,?,?,?)");
                    ps.setLong(1,resourceid);
                    ps.setString(2,server_uuid);
                    ps.setString(3,memberHost);
                    ps.setInt(4,memberPort);
                    ps.setString(5,memberRole);
                    ps.setString(6,groupName);
                    ps.setString(7,groupReplMode);
                    ps.setString(8,channelName);
                    ps.setString(9,primaryHost);
                    ps.setInt(10,primaryPort);
                    ps.executeUpdate();
                    ps.clearParameters();
                    ps.close();
                }

                //AM_MYSQL_GROUPREPL_MEMBER_STATS
                String insertQuery = "";
                // One stats row per poll, keyed by resource id and collection time, holding state,
                // counters and the last error.
                ps= AMConnectionPool.getConnection().prepareStatement("insert into AM_MYSQL_GROUPREPL_MEMBER_STATS (RESOURCEID,COLLECTIONTIME,STATE,CONNECTION_SERVICE_STATE,COUNT_CONFLICTS_DETECTED,COUNT_TRANSACTIONS_IN_QUEUE,COUNT_TRANSACTIONS_LOCAL_ROLLBACK,LAST_ERROR_MESSAGE,LAST_ERROR_TIMESTAMP,REPLICATION_APPLIER_STATUS) values(?,?,?,?,?,?,?,?,?,?)");
                ps.setLong(1,resourceid);
                ps.setLong(2,collectiontime);
                ps.setString(3,memberState);
                ps.setString(4,connectionServiceState);
                ps.setInt(5,countConflictsDetected);
                ps.setInt(6,countTransaactionsInQueue);
                ps.setInt(7,countTransactionsLocalRollback);
                ps.setString(8,lastError);
                ps.setString(9,lastErrorTimestamp);
                ps.setString(10,replApplierState);
                ps.executeUpdate();
                ps.clearParameters();

                //region evalute threshold and genrate alerts
                thresholdApplier.applyPatternMatcher(resourceid, 3165, memberState, collectiontime, "");
                thresholdApplier.applyPatternMatcher(resourceid, 3166, connectionServiceState, collectiontime, "");

                // Member and connection states go through pattern matching for attributes 3165 and
                // 3166, and the applier state for 3170; the three counters go through numeric
                // thresholds for 3167 to 3169.
                thresholdApplier.applyThreshold(resourceid, 3167, countConflictsDetected, collectiontime);
                thresholdApplier.applyThreshold(resourceid, 3168, countTransaactionsInQueue, collectiontime);
                thresholdApplier.applyThreshold(resourceid, 3169, countTransactionsLocalRollback, collectiontime);

                thresholdApplier.applyPatternMatcher(resourceid, 3170, replApplierState, collectiontime, "");
                //endregion
            }
		} catch (Exception exception) {
			exception.printStackTrace();
			AMLog.debug("MySQL : Problem in collecting group replication data for the MySQL resourceid " + resid + " due to " + exception.getMessage());
		} finally {
            AMConnectionPool.closeResultSet(resultSet);
			try {
				if (results1 != null) {
					try {
						results1.close();
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
                if (results2 != null) {
                    try {
                        results2.close();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
				if (statement != null) {
					try {
						statement.close();
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
                if (ps != null) {
                    ps.close();
                }
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

    /**
	 * 
	 * Session Details Insertion
	 */
	private void insertSessionDetails(ResourceConfig config, List mysqlsessiondetails, long collectionTime, boolean isMariaDB) {

		// Writes this poll's sessions into the per-resource table
		// AM_MYSQLSESSIONDETAILS_<resourceid>, tracking the largest memory, CPU time and lock
		// latency seen. It then applies those maxima as thresholds, with a report of matching
		// sessions. Null fields become SQL NULL in the row and NA in the map, so the report shows
		// NA.
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		StringBuffer memsbcriticalmessagen = new StringBuffer();
		String memcriticalmessagen = "";
		StringBuffer cpuTimesbcriticalmessagen = new StringBuffer();
		String cpuTimecriticalmessagen = "";
		StringBuffer lockLatencysbcriticalmessagen = new StringBuffer();
		String lockLatencycriticalmessagen = "";
		float cpuTime = 0f;
		float lockLatency = 0f;
		float memUsage = 0f;
		float maxcpuTime = 0f;
		float maxlockLatency = 0f;
		float maxmemUsage = 0f;
		try {
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQLSESSIONDETAILS_" + config.getresourceID() + " (RESOURCEID,THD_ID,PID,STATUS,SES_USER,PROGRAM,MEMUSAGE,CPUTIME,DBNAME,COMMAND,QUERYTEXT,LOCK_LATENCY,LAST_QUERY,LAST_QUERY_CPUTIME,COLLECTIONTIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (int j = 0; j < mysqlsessiondetails.size(); j++) {
				Map p1 = new HashMap();
				p1 = (HashMap) mysqlsessiondetails.get(j);
				pst.setInt(1, config.getresourceID());

				pst.setLong(2, (Long) p1.get("THD_ID"));

				// The pid key holds an Integer here; -1 is written as NULL and replaced by NA in
				// the map.
				if((Integer) p1.get("am.webclient.mysql.sessionDetail.pid") != -1) {
					pst.setInt(3, (Integer) p1.get("am.webclient.mysql.sessionDetail.pid"));
				} else {
					pst.setNull(3, java.sql.Types.INTEGER);
					p1.put("am.webclient.mysql.sessionDetail.pid", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.status") != null) {
					pst.setString(4, (String) p1.get("am.webclient.mysql.sessionDetail.status"));
				} else {
					pst.setNull(4, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysql.sessionDetail.status", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.user") != null) {
					pst.setString(5, (String) p1.get("am.webclient.mysql.sessionDetail.user"));
				} else {
					pst.setNull(5, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysql.sessionDetail.user", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.program") != null) {
					pst.setString(6, (String) p1.get("am.webclient.mysql.sessionDetail.program"));
				} else {
					pst.setNull(6, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysql.sessionDetail.program", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.memoryusage") != null) {
					// Memory, CPU time and lock latency must be Float values; each non-null value
					// updates its running maximum, which starts at 0.
					memUsage =(Float) p1.get("am.webclient.mysql.sessionDetail.memoryusage");
					pst.setFloat(7, memUsage);
					if (memUsage > maxmemUsage) {
						maxmemUsage = memUsage;
					}
				} else {
					pst.setNull(7, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.sessionDetail.memoryusage", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.cputime") != null) {
					cpuTime = (Float) p1.get("am.webclient.mysql.sessionDetail.cputime");
					pst.setFloat(8, cpuTime);
					if (cpuTime > maxcpuTime) {
						maxcpuTime = cpuTime;
					}
				} else {
					pst.setNull(8, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.sessionDetail.cputime", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.dbname") != null) {
					pst.setString(9, (String) p1.get("am.webclient.mysql.sessionDetail.dbname"));
				} else {
					pst.setNull(9, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysql.sessionDetail.dbname", "NA");
				}

				if (p1.get("COMMAND") != null) {
					pst.setString(10, (String) p1.get("COMMAND"));
				} else {
					pst.setNull(10, java.sql.Types.VARCHAR);
					p1.put("COMMAND", "NA");
				}

				if (p1.get("QUERYTEXT") != null) {
					pst.setString(11, (String) p1.get("QUERYTEXT"));
				} else {
					pst.setNull(11, java.sql.Types.VARCHAR);
					p1.put("QUERYTEXT", "NA");
				}

				if (p1.get("am.webclient.mysql.sessionDetail.locklatency") != null) {
					lockLatency = (Float) p1.get("am.webclient.mysql.sessionDetail.locklatency");
					pst.setFloat(12, lockLatency);
					if (lockLatency > maxlockLatency) {
						maxlockLatency = lockLatency;
					}
				} else {
					pst.setNull(12, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.sessionDetail.locklatency", "NA");
				}

				if (p1.get("LAST_QUERY") != null) {
					pst.setString(13, (String) p1.get("LAST_QUERY"));
				} else {
					pst.setNull(13, java.sql.Types.VARCHAR);
					p1.put("LAST_QUERY", "NA");
				}

				if (p1.get("LAST_QUERY_CPUTIME") != null) {
					pst.setFloat(14, (Float) p1.get("LAST_QUERY_CPUTIME"));
				} else {
					pst.setNull(14, java.sql.Types.FLOAT);
					p1.put("LAST_QUERY_CPUTIME", "NA");
				}

				pst.setLong(15, collectionTime);
				pst.addBatch();
			}

			// Truncating the old session details for particular resource
			try {
				// The table is truncated just before the batch runs, so it holds only this poll's
				// sessions. If the truncation throws, the batch is skipped and the old rows stay.
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_MYSQLSESSIONDETAILS_" + config.getresourceID());
				pst.executeBatch();
				pst.clearBatch();
			} catch (BatchUpdateException be) {
                AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to cause : " + be.getCause()+" message : "+be.getMessage());
				be.printStackTrace();
			} catch (Exception exp) {
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : " + exp.getMessage());
				exp.printStackTrace();
			} finally {
				pst.close();
			}

			/**
			 * Sending threshold for Session topn data
			*/
			ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
			// The report has six fixed columns at indexes 0 to 5. The measured column is placed at
			// index 6 for each attribute in turn: memory usage on MySQL only, then CPU time, then
			// lock latency.
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.pid");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.status");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.user");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.dbname");
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.program");
			columnsListForPDFReport.add("COMMAND");
			if (!isMariaDB) {
				columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.memoryusage");
				// The maximum is passed as a truncated whole number in text, so 12.7 becomes 12,
				// while the threshold call below gets the full float.
				memsbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), mysqlsessiondetails, String.valueOf((long) maxmemUsage), "5198", columnsListForPDFReport, 6);
				if(memsbcriticalmessagen.length() > 0) {
					memcriticalmessagen = GenURLForHTML.genURLMSSQL(memsbcriticalmessagen, config.getResourceName(),"MYSQL","Session","Memory Usage");
				}
				apply.applyThreshold(config.getresourceID(), 5198, maxmemUsage, collectionTime, memcriticalmessagen);
				// Removing index 6 frees the slot for the next measured column.
				columnsListForPDFReport.remove(6);
			}

			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.cputime");
			cpuTimesbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), mysqlsessiondetails, String.valueOf((long) maxcpuTime), "5256", columnsListForPDFReport, 6);
			columnsListForPDFReport.remove(6);
			columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.locklatency");
			lockLatencysbcriticalmessagen = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), mysqlsessiondetails, String.valueOf((long) maxlockLatency), "5271", columnsListForPDFReport, 6);

			if(cpuTimesbcriticalmessagen.length() > 0) {
				cpuTimecriticalmessagen = GenURLForHTML.genURLMSSQL(cpuTimesbcriticalmessagen, config.getResourceName(),"MYSQL","Session","CPU Time");
			}
			apply.applyThreshold(config.getresourceID(), 5256, maxcpuTime, collectionTime, cpuTimecriticalmessagen);

			if(lockLatencysbcriticalmessagen.length() > 0) {
				lockLatencycriticalmessagen = GenURLForHTML.genURLMSSQL(lockLatencysbcriticalmessagen, config.getResourceName(),"MYSQL","Session","Lock latency");
			}
			apply.applyThreshold(config.getresourceID(), 5271, maxlockLatency, collectionTime, lockLatencycriticalmessagen);

		} catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQLSESSIONDETAILS due to error : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes the top queries into AM_MYSQL_QUERY_BY_CPU and applies thresholds for the largest
	 * average, total and maximum latency, each with a report of matching queries. Unlike sessions,
	 * rows are appended without truncating the table.
	 */
	private void insertTopQueryCPU(ResourceConfig config, List querybycpu, long collectionTime) {
		PreparedStatement pst = null;
		AMThresholdApplier apply = new AMThresholdApplier();
		long maxvalueAvgCPU = 0;
		long valueForValidation = 0;
		String avgCPUmessage = "";
		StringBuffer avgCPUsbmessage = new StringBuffer();
		long maxvalueTotalCPU = 0;
		long valueForValidationn = 0;
		String totalCPUmessage = "";
		StringBuffer totalCPUsbmessage = new StringBuffer();
		long maxCPUmaxvalue = 0;
		long maxCPUvalueForValidation = 0;
		String maxCPUmessage = "";
		StringBuffer maxCPUsbmessage = new StringBuffer();

		try {
			pst = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_MYSQL_QUERY_BY_CPU" + " (RESOURCEID,AVGCPU,TOTALCPU,MAXCPU,QUERY,DATABASENAME,LAST_EXECUTION_TIME,COLLECTIONTIME) " + " values(?,?,?,?,?,?,?,?)");
			for (int j = 0; j < querybycpu.size(); j++) {
				Map p1 = new HashMap();
				p1 = (HashMap) querybycpu.get(j);
				pst.setInt(1, config.getresourceID());

				if (p1.get("am.webclient.mysql.costlyquerybycpu.averagecpu") != null) {
					// Each non-null latency must be a Long and updates its running maximum, which
					// starts at 0.
					valueForValidation = (Long) p1.get("am.webclient.mysql.costlyquerybycpu.averagecpu");
					pst.setLong(2, valueForValidation);
					if (valueForValidation > maxvalueAvgCPU) {
						maxvalueAvgCPU = valueForValidation;
					}
				} else {
					pst.setNull(2, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.costlyquerybycpu.averagecpu", "NA");
				}

				if (p1.get("am.webclient.mysql.costlyquerybycpu.totalcpu") != null) {
					valueForValidationn = (Long) p1.get("am.webclient.mysql.costlyquerybycpu.totalcpu");
					pst.setLong(3, valueForValidationn);
					if (valueForValidationn > maxvalueTotalCPU) {
						maxvalueTotalCPU = valueForValidationn;
					}
				} else {
					pst.setNull(3, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.costlyquerybycpu.totalcpu", "NA");
				}

				if (p1.get("am.webclient.mysql.costlyquerybycpu.maxcpu") != null) {
					maxCPUvalueForValidation = (Long) p1.get("am.webclient.mysql.costlyquerybycpu.maxcpu");
					pst.setLong(4, maxCPUvalueForValidation);
					if (maxCPUvalueForValidation > maxCPUmaxvalue) {
						maxCPUmaxvalue = maxCPUvalueForValidation;
					}
				} else {
					pst.setNull(4, java.sql.Types.FLOAT);
					p1.put("am.webclient.mysql.costlyquerybycpu.maxcpu", "NA");
				}

				if (p1.get("am.webclient.mysqldetails.query") != null) {
					pst.setString(5, (String) p1.get("am.webclient.mysqldetails.query"));
				} else {
					pst.setNull(5, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysqldetails.query", "NA");
				}

				if (p1.get("am.webclient.mysql.costlyquerybycpu.databasename") != null) {
					pst.setString(6, (String) p1.get("am.webclient.mysql.costlyquerybycpu.databasename"));
				} else {
					pst.setNull(6, java.sql.Types.VARCHAR);
					p1.put("am.webclient.mysql.costlyquerybycpu.databasename", "NA");
				}

				if (p1.get("am.webclient.mysql.costlyquerybycpu.lastexetime") != null) {
					pst.setLong(7, (Long) p1.get("am.webclient.mysql.costlyquerybycpu.lastexetime"));
					// The raw milliseconds are bound first, then the map value is replaced by a
					// formatted date for the report.
					p1.put("am.webclient.mysql.costlyquerybycpu.lastexetime", DBServersCommonUtil.formatDate((Long) p1.get("am.webclient.mysql.costlyquerybycpu.lastexetime")));
				} else {
					pst.setNull(7, java.sql.Types.BIGINT);
					p1.put("am.webclient.mysql.costlyquerybycpu.lastexetime", "NA");
				}

				pst.setLong(8, collectionTime);
				pst.addBatch();
			}
			try {
				pst.executeBatch();
				pst.clearBatch();
			} catch (BatchUpdateException b) {
				b.printStackTrace();
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error - SQLState: " + b.getSQLState() + ", Message: " + b.getMessage());
				if (b.getNextException() != null) {
					AMLog.debug("MYSQL DataCollector : b.getNextException().getMessage() : " + b.getNextException().getMessage());
					b.getNextException().printStackTrace();
				}
			} catch (Exception exp) {
				AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : " + exp.getMessage());
				exp.printStackTrace();
			} finally {
				pst.close();
			}

			ArrayList<String> columnsListForPDFReport1 = new ArrayList<String>();
			columnsListForPDFReport1.add("am.webclient.mysql.costlyquerybycpu.databasename");
			columnsListForPDFReport1.add("am.webclient.mysql.costlyquerybycpu.averagecpu");
			columnsListForPDFReport1.add("am.webclient.mysqldetails.query");
			columnsListForPDFReport1.add("am.webclient.mysql.costlyquerybycpu.lastexetime");

			// The measured report column sits at index 1 and is swapped in turn: average, then
			// total, then maximum latency.
			avgCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), querybycpu, String.valueOf(maxvalueAvgCPU), "5272", columnsListForPDFReport1, 1);
			columnsListForPDFReport1.remove(1);
			columnsListForPDFReport1.add(1,"am.webclient.mysql.costlyquerybycpu.totalcpu");
			totalCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), querybycpu, String.valueOf(maxvalueTotalCPU), "5273", columnsListForPDFReport1, 1);
			columnsListForPDFReport1.remove(1);
			columnsListForPDFReport1.add(1,"am.webclient.mysql.costlyquerybycpu.maxcpu");
			maxCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(config.getresourceID(), querybycpu, String.valueOf(maxCPUmaxvalue), "5274", columnsListForPDFReport1, 1);


			if(avgCPUsbmessage.length() > 0) {
				avgCPUmessage = GenURLForHTML.genURLMSSQL(avgCPUsbmessage, config.getResourceName(),"MYSQL","Performance","Avg CPU");
			}
			apply.applyThreshold(config.getresourceID(), 5272, maxvalueAvgCPU, collectionTime, avgCPUmessage);

			if(totalCPUsbmessage.length() > 0) {
				totalCPUmessage = GenURLForHTML.genURLMSSQL(totalCPUsbmessage, config.getResourceName(),"MYSQL","Performance","Total CPU");
			}
			apply.applyThreshold(config.getresourceID(), 5273, maxvalueTotalCPU, collectionTime, totalCPUmessage);

			if(maxCPUsbmessage.length() > 0) {
				maxCPUmessage = GenURLForHTML.genURLMSSQL(maxCPUsbmessage, config.getResourceName(),"MYSQL","Performance","Max CPU");
			}
			apply.applyThreshold(config.getresourceID(), 5274, maxCPUmaxvalue, collectionTime, maxCPUmessage);
		} catch (Exception e) {
			AMLog.debug("MYSQL DataCollector : Problem in Inserting AM_MYSQL_QUERY_BY_CPU due to error : " + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Method to calculate severity and Message going to insert into database
     *
     * @param errors
     * @return HashMap
     */
    private HashMap getSeverityAndMessage(ArrayList errors) {

        // Builds a severity and an HTML message from replication error texts. No errors give
        // severity 5 with the running and no-error lines. Otherwise each message is appended after
        // a failure heading. Any text containing "not running" makes the severity 1, else any
        // containing "connecting" makes it 4, else no SEVERITY key is set. A message containing
        // both counts only toward 4.
        HashMap map = new HashMap();
        StringBuffer fullMessage = new StringBuffer();
        int returnValue = 0;
        int severity = 0;
        boolean isCritical = false;
        boolean isWarning = false;

        if (errors.size() == 0) {
            fullMessage.append(FormatUtil.getString("am.mysql.slave.io.running")).append("<br>");
            fullMessage.append(FormatUtil.getString("am.mysql.slave.sql.running")).append("<br>");
            fullMessage.append(FormatUtil.getString("am.mysql.slave.noerrors")).append("<br>");
            map.put("SEVERITY", String.valueOf(5));
            map.put("MESSAGE", fullMessage.toString());
        } else {
            int size = errors.size();
            for (int i = 0; i < size; i++) {
                String message = (String) errors.get(i);
                if (message.indexOf("connecting") != -1) {
                    isWarning = true;
                } else if (message.indexOf("not running") != -1) {
                    isCritical = true;
                }
                if (i == 0) {
                    fullMessage.append(FormatUtil.getString("am.mysql.replication.failed") + ".<br>").append(message);
                } else {
                    fullMessage.append("<br>").append(message);
                }
            }
            if (isCritical) {
                map.put("SEVERITY", String.valueOf(1));
            } else if (isWarning) {
                map.put("SEVERITY", String.valueOf(4));
            }
            map.put("MESSAGE", fullMessage.toString());
        }
        return map;
    }
}
