package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.as400.datacollection.ScheduleAS400DataCollection;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MailToSendUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.ibm.as400.access.AS400JDBCDriver;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;

import java.io.File;
import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.postgresql.PGResultSetMetaData;

public class QueryUtil {

    /**
     * Query timeout handed to setQueryTimeout. It starts at 60, getAttributes overwrites it from
     * AMAutomaticPortChanger.getQueryTimeout on every call, and gettableName reuses whatever value
     * was stored last, so the value gettableName applies depends on whether getAttributes has
     * already run in this JVM.
     */
    private static int timeout = 60;
    /**
     * Driver class names and driver type tokens for the MySQL branch. The *_DRIVER_TYPE tokens are
     * the values read from mysqlDriverType and also the suffixes stored after a '#' in
     * ExistingDatabaseDetail strings; the class matching the chosen token is loaded reflectively
     * in getConnection.
     */
    private static final String MYSQL_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
    private static final String MARIADB_DRIVER_CLASS = "org.mariadb.jdbc.Driver";
    private static final String MYSQL_DRIVER_TYPE = "mysqldriver";
    private static final String MARIADB_DRIVER_TYPE = "mariadbdriver";

    /**
     * Returns the check result. authentication is "passed" with the open Connection under
     * connection, or "failed" with a localized text under error. Some paths return it without an
     * authentication key: the AS400DB2 and MaxDB licence paths, an exception from the Postgres
     * helper, the SAPHANA non-SQL exception and an unmatched Database value. Callers should
     * therefore test for "passed" rather than for "failed", and they own any returned connection
     * and must close it.
     */
    public static Properties getConnection(Properties dbData) {
        
        // The clone lets the Password key be removed before the settings are written to the debug
        // log, while dbData itself keeps the password for the connection attempt below.
        Properties temp = (Properties)dbData.clone();
        temp.remove("Password");
        AMLog.debug("dbData : "+temp);
        Properties status = new Properties();
       
               
        // resourceid is present only when an existing monitor is being checked; the default "-1"
        // marks a new one. A non-numeric value throws here, outside the try block below, so the
        // exception reaches the caller instead of becoming a failed status.
        int resourceid = Integer.parseInt(dbData.getProperty("resourceid", "-1").toString());
        // For an existing monitor, a parent found by DBUtil.getParentHaid with the argument 4
        // marks it as a horizon-group monitor. Such a monitor must come with both Username and
        // Password in dbData; without them the check fails before the query list is examined.
        boolean isMonitorFromHorizonGroup = (resourceid != -1) && ((DBUtil.getParentHaid(resourceid, 4)) != -1);
        if(isMonitorFromHorizonGroup && (dbData.getProperty("Username") == null || dbData.getProperty("Password") == null)) {
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("am.vmware.horizon.errormsg.querymonitor.credentials_not_updated"));
            return status;
        }
        // Queries holds one statement per line and must not be null. StringTokenizer skips empty
        // lines, so "q1\n\nq2" counts as two queries. More than five lines fail with the
        // extraquery message before anything else is validated.
        StringTokenizer st = new StringTokenizer(dbData.getProperty("Queries"), "\n");
        int queryCount = st.countTokens();
        if(queryCount > 5){
            status.setProperty("authentication", "failed");
            status.setProperty("error", FormatUtil.getString("apm.querymonitor.extraquery"));
            return status;
        }
        
        // validateQueryWithSelect returns true for a query it rejects, so the first rejected line
        // ends the check with the multiplequery error and no connection is attempted.
        while (st.hasMoreTokens()) {
            if(QueryUtil.validateQueryWithSelect(st.nextToken())){
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("apm.querymonitor.multiplequery"));
                return status;
            }
        }
        
        // When the manageTablerowShow option is "true", a manageTableRow value must also be
        // present, otherwise the check fails with its own message.
        if("true".equalsIgnoreCase(dbData.getProperty("manageTablerowShow"))){
            
            if(dbData.getProperty("manageTableRow") == null){
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("apm.querymonitor.manageTablerowShow"));
                return  status;  
            }
        
        }
        
        // Declared outside the try so that the outer catch can still close a connection that was
        // opened before an unexpected exception.
        Connection con = null;
        try {
            String hostType = dbData.getProperty("HostType");
            String type = dbData.getProperty("Database");
            String host = dbData.getProperty("HostName");

            String username = dbData.getProperty("Username");
            String password = dbData.getProperty("Password");
            String port = dbData.getProperty("Port");
            String dbname = dbData.getProperty("Database Name");
            String instance = dbData.getProperty("instance");
            String url = dbData.getProperty("JDBC Url (Optional)");
            
            // These three are read with get instead of getProperty and cast, so a non-String value
            // would throw. For a host picked from an existing monitor, driverType and kerberos may
            // be replaced below by the values parsed from ExistingDatabaseDetail.
            String resourceID =(String) dbData.get("resourceid");
            String driverType = (String) dbData.get("driverType");
            String kerberos = (String) dbData.get("kerberos");
            
            // fromMain switches several failure handlers to printing on the console; it stays
            // "false" unless dbData supplies it, as main does.
            String fromMain = "false";
            String sslEnabled = "false";
            if("true".equalsIgnoreCase(dbData.getProperty("SSLEnabled"))){
                sslEnabled = "true";
            }
            
            // HostType "false" means the host was typed by hand, so Port must parse as an int; a
            // port of "abc" or null fails here with error.port.required. For a host picked from an
            // existing monitor, the port comes from the stored details and is not checked here.
            try{
                if("false".equalsIgnoreCase(hostType)){
                   Integer.parseInt(port);
                }

            }catch(Exception exe){
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("error.port.required"));
                return status;
            }
            // A Database value of "select" is rejected with the dbname message before any
            // connection branch runs.
            if ("select".equalsIgnoreCase(type)) {
                status.setProperty("authentication", "failed");
                status.setProperty("error", FormatUtil.getString("am.querymonitor.error.dbname"));
                return status;
            }
            // HostType "true" means the host is picked from an existing monitor.
            // ExistingDatabaseDetail must then be non-empty and holds a string of the form
            // type#resourceid/host/port(user) with optional suffixes, as built by
            // getexistinghostdetailsForDBQMonitor.
            if ("true".equalsIgnoreCase(hostType)) {
                String existingDB = dbData.getProperty("ExistingDatabaseDetail");
                if (existingDB == null || existingDB.equalsIgnoreCase("")) {
                    status.setProperty("authentication", "failed");
                    status.setProperty("error", FormatUtil.getString("am.querymonitor.error.existingdbdetail"));
                    return status;
                }
                
                // For a new monitor the mapped resource comes from the detail string. For an
                // existing one it is the stored MAPPEDRESOURCEID, with the detail string as
                // fallback when that value is empty or null. In "MySQL#10001/db1/3306(root)" the
                // text between '#' and the first '/' gives 10001. getMappedResourceID answers "-1"
                // when there is no row; that parses to -1 and skips the lookup below.
                long mappedResourceID = -1;
                if (resourceID == null) {
                    mappedResourceID = Long.parseLong(existingDB.substring(existingDB.indexOf("#")+1, existingDB.indexOf("/")));
                } else {
                    String mappedResID = getMappedResourceID(Long.parseLong(resourceID));
                    if ("".equals(mappedResID) || mappedResID == null) {
                        mappedResourceID = Long.parseLong(existingDB.substring(existingDB.indexOf("#")+1, existingDB.indexOf("/")));
                    } else {
                        mappedResourceID = Long.parseLong(mappedResID);
                    }
                }
                
                // Only a mapped resource that still exists in AM_ManagedObject supplies host,
                // port, user, password and SSL; otherwise the values typed into dbData are used
                // unchanged.
                if (mappedResourceID != -1 && isPresent(mappedResourceID)) {
                    if (type.equalsIgnoreCase("MySQL") && !existingDB.contains("#" + MARIADB_DRIVER_TYPE) && !existingDB.contains("#" + MYSQL_DRIVER_TYPE)) { //if the existing DB details string has MySQL driver type already, then we can get them directly. Otherwise, get driver type for the resource ID.
                        driverType = getDriverTypeForResourceID(mappedResourceID);
                        existingDB = existingDB +"#" +driverType;
                        // The driver type found for the resource is also written back into the
                        // stored ExistingDatabaseDetail of the Query Monitor rows mapped to it, so
                        // later checks find the suffix already in the string.
                        checkAndUpdateDriverTypeForMySQL(mappedResourceID,driverType);
                    }
                    // Host, port and user always come from the detail string here. Kerberos and
                    // driver type are taken from it only for MsSQL and MySQL; the other types keep
                    // the values from dbData.
                    Properties p = QueryUtil.getHostdetailsfromString(existingDB);
                    host = p.getProperty("HostName");
                    port = p.getProperty("port");
                    username = p.getProperty("username");
                    if(type.equalsIgnoreCase("MsSQL")){
                       kerberos = p.getProperty("kerberos");
                       driverType = p.getProperty("drivertype");
                    } else if (type.equalsIgnoreCase("MySQL")) {
                        driverType = p.getProperty("drivertype");
                    }

                    // On an edit (Call is "editmonitor") the password typed in the form is kept;
                    // otherwise the stored password of the mapped resource is read, with the table
                    // and column chosen by getPassword per monitor type.
                    if (dbData.getProperty("Call") == null || !dbData.getProperty("Call").equals("editmonitor")) {
                        password = QueryUtil.getPassword(type, mappedResourceID);
                    }
                    // SSL is taken from the mapped resource's stored settings only for the five
                    // types listed by sslSupported; getSSLStatus answers "false" when nothing is
                    // found or the lookup fails.
                    if (QueryUtil.sslSupported().contains(type)) {
                        sslEnabled = QueryUtil.getSSLStatus(type, mappedResourceID);
                    }
                }
            }
            try {
                if (dbData.getProperty("fromMain") != null) {
                    fromMain = dbData.getProperty("fromMain");
                }
            } catch (Exception e) {
            }
            System.out.println("the connection String:" + url);
            String dbservername = "";
            System.out.println("the Type selected:" + type);
            System.out.println("the url :" + url);
            // Each branch below returns from inside its own try. Only a Database value that
            // matches none of them reaches the final return with an empty status.
            if ("MySQL".equalsIgnoreCase(type)) {
                String helpLink = null;
                // A user-supplied JDBC URL is first checked with SecurityUtil.isValid; a URL it
                // refuses fails with the invalidurl message before any driver is loaded.
                if (url != null && !url.trim().equals("")) {
                    if (!SecurityUtil.isValid(url)) {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.invalidurl"));
                        return status;
                    }
                }

                Driver d = null;
                try {
                    // Driver choice order: the mysqlDriverType form field, then driverType from
                    // dbData or the stored detail string, then MariaDB as the default. With
                    // mysqlDriverType "" and driverType null, the second test sees null and picks
                    // mariadbdriver. Only the token mysqldriver selects the MySQL class; any other
                    // value loads the MariaDB class.
                    String driverForDBConnection = dbData.getProperty("mysqlDriverType", "");
                    if ("".equals(driverForDBConnection)) {
                        driverForDBConnection = driverType;
                    }
                    if ("".equals(driverForDBConnection) || driverForDBConnection == null) {
                        driverForDBConnection = MARIADB_DRIVER_TYPE; //Setting the default driver as MariaDB driver
                    }
                    String driverName = MARIADB_DRIVER_CLASS;
                    if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                        driverName = MYSQL_DRIVER_CLASS;
                    }
                    // The driver instance is used directly through Driver.connect, so it does not
                    // have to be registered with DriverManager.
                    d = (Driver) Class.forName(driverName).newInstance();

                    // An explicit URL must use the prefix of the chosen driver. jdbc:mysql: with
                    // the MariaDB driver, or jdbc:mariadb: with the MySQL driver, is refused with
                    // its own message; URLs with any other prefix are passed on unchanged.
                    if (url != null && !"".equals(url)) {
                        if (url.startsWith("jdbc:mysql:") && driverForDBConnection.equals(MARIADB_DRIVER_TYPE)) {
                            status.setProperty("authentication", "failed");
                            status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.mariadbdriver"));
                            return status;
                        } else if (url.startsWith("jdbc:mariadb:") && driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                            status.setProperty("authentication", "failed");
                            status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mariadb.mysqldriver"));
                            return status;
                        }
                    } else {
                        if (instance == null) {
                            instance = dbname;
                        }
                        if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                            url = "jdbc:mysql://" + host + ":" + port + "/" + instance + "?characterEncoding=UTF-8";
                        } else {
                            url = "jdbc:mariadb://" + host + ":" + port + "/" + instance + "?characterEncoding=UTF-8";
                        }
                    }
                    
                    // The same credentials are stored under both userName/passWord and
                    // user/password. Driver.connect receives the whole set, and user and password
                    // are the standard JDBC keys for it.
                    Properties dbConProp = new Properties();
                    dbConProp.setProperty("driverName", driverName);
                    dbConProp.setProperty("url", url);
                    dbConProp.setProperty("userName", username);
                    dbConProp.put("user", username);
                    
                    // A password equal to the text "NULL" is sent as an empty string; the MsSQL,
                    // Oracle and OracleRAC branches treat it the same way.
                    if (password.equals("NULL")) {
                        dbConProp.put("passWord", "");
                        dbConProp.put("password", "");
                    } else {
                        dbConProp.put("passWord", password);
                        dbConProp.put("password", password);
                    }
                    // With SSL on, server certificate verification and sslMode VERIFY_CA are
                    // requested for either driver. For the MySQL connector, the client keystore
                    // and the truststore settings both point at the application truststore file
                    // and its password. Without SSL, useSSL is set to false explicitly.
                    if("true".equalsIgnoreCase(sslEnabled)){
                        dbConProp.put("verifyServerCertificate", "true");
                        dbConProp.put("requireSSL", "true");
                        dbConProp.put("sslMode", "VERIFY_CA");
                        if (driverForDBConnection.equals(MYSQL_DRIVER_TYPE)) {
                           //Properties specific to MySQL connector :
                             dbConProp.put("useSSL", "true");
                             dbConProp.put("clientCertificateKeyStoreUrl", "file:" + Constants.APM_TRUSTSTORE_PATH);
                             dbConProp.put("clientCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
                             dbConProp.put("trustCertificateKeyStoreUrl", "file:" + Constants.APM_TRUSTSTORE_PATH);
                             dbConProp.put("trustCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());   
                        }
                    } else {
                         dbConProp.put("useSSL", "false");
                    }
                    AMLog.info("[QueryUtil.java : getConnection] - Authentication for MySQL Server with url"+url);
                    // Driver.connect returns null rather than throwing when the driver does not
                    // accept the URL, and that case is reported with the same invalidurl message
                    // as a refused URL.
                    con = (java.sql.Connection) d.connect(url,dbConProp);
                    if (con != null) {
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.databasequerymonitor.mysql.invalidurl"));
                        return status;
                    }

                } catch (Exception ex) {
                    status.setProperty("authentication", "failed");
                    String errMsg = null;
                    String error = ex.getMessage();
                    
                    // DBMonitorConnectionUtil.getMySQLErrorProps maps the driver message to a
                    // message key and an optional help link; when a link is present it is appended
                    // to the localized message after an HTML line break.
                    Properties errorProps = DBMonitorConnectionUtil.getMySQLErrorProps(error);
                    if (!errorProps.isEmpty()) {
                        errMsg = errorProps.getProperty("errorMessage");
                        helpLink = errorProps.getProperty("helpLink");
                    } else { //default error
                        error = "am.querymonitor.generalerror.text";
                        error = FormatUtil.getString(error, new String[]{ex.getMessage()});
                    }

                    if (helpLink != null) {
                        
                        status.setProperty("error", FormatUtil.getString(errMsg) + "<br>" + helpLink);
                    } else {
                        status.setProperty("error", FormatUtil.getString(errMsg));
                    }
                    ex.printStackTrace();
                    return status;
                }
            } else if (type.equalsIgnoreCase("MsSQL")) {
                if (url != null && !url.trim().equals("")) {
                    try {
                        Driver d = null;
                        d = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

                        Properties p1 = new Properties();
                        p1.put("user", username);
                        if (password.equals("NULL")) {
                            p1.put("password", "");
                        } else {
                            p1.put("password", password);
                        }

                        // NTLMv2 is switched on whenever the URL carries a domain= setting.
                        // ssl=request asks jTDS to use SSL when the server offers it, and to
                        // connect without it otherwise.
                        if (url.indexOf("domain=") != -1 || url.indexOf("domain=") != -1) {
                            p1.put("useNTLMv2", "true");
                        }
                        p1.put("ssl", "request");
                        // Constants.socketTimeOut is multiplied by 1000 for these driver
                        // properties, so a value of 30 is passed as 30000; the Oracle, OracleRAC
                        // and Informix branches use the same conversion.
                        p1.put("connectTimeout", Constants.socketTimeOut * 1000);
                        p1.put("socketTimeout", Constants.socketTimeOut * 1000);
                        con = (java.sql.Connection) d.connect(url, p1);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        // Refused connections and unknown hosts, recognized by the exception class
                        // name inside the message, get the network error text. Any other failure
                        // is reported with the driver message placed inside the general error
                        // text.
                        if (ex.getMessage() != null && (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException"))) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                            return status;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return status;
                        }
                    }
                } else {
                    // Without a URL, the settings are copied under the key names
                    // ScheduleMsSQLDataCollection.CheckAuthentication reads, with Call set to
                    // QueryMonitor. A Connection entry in its result means success; otherwise its
                    // error entry is passed on.
                    Properties p = new Properties();
                    p.setProperty("HOST", host);
                    p.setProperty("PORT", port);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    p.setProperty("dbname", dbname);
                    p.setProperty("kerberos", kerberos);
                    if(instance!=null && !"".equals(instance.trim())){
                        p.setProperty("instance", instance);
                    }
                    p.setProperty("driverType",driverType);
                    p.setProperty("encryption",sslEnabled);
                    p.setProperty("Call","QueryMonitor");
                    ScheduleMsSQLDataCollection connection = new ScheduleMsSQLDataCollection();
                    p = connection.CheckAuthentication(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("Oracle")) {
                // Oracle with a URL connects through the Oracle driver class directly; without
                // one, OracleDBConnectionUtil builds the connection from host, port, database name
                // and the SSL flag.
                if (url != null && !url.trim().equals("")) {
                    try {
                        Driver d = null;
                        d = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
                        Properties p1 = new Properties();
                        p1.put("user", username);
                        if (password != null && password.equals("NULL")) {
                            p1.put("password", "");
                        } else {
                            p1.put("password", password);
                        }
                        p1.put("connectTimeout", Constants.socketTimeOut * 1000);
                        p1.put("socketTimeout", Constants.socketTimeOut * 1000);
                        con = (java.sql.Connection) d.connect(url, p1);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage() != null && (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException"))) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                            return status;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return status;
                        }
                    }
                } else { //To check with SSL
                    Properties p = new Properties();
                    p.setProperty("host", host);
                    p.setProperty("port", port);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    p.setProperty("instance", dbname);
                    p.setProperty("SSLEnabled",sslEnabled);
                    // OracleDBConnectionUtil is given a fixed resourceid of 1, and the database
                    // name is passed to it as the instance.
                    p.setProperty("resourceid","1");
                    
                    p = new OracleDBConnectionUtil().getOracleDBConnection(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("OracleRAC")) {
                try {
                    Driver d = null;
                    d = (Driver) Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
                    Properties p1 = new Properties();
                    if (url == null || url.trim().equals("")) {
                        url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + dbname;
                    }
                    System.out.println("the oracleRAC url:" + url);
                    p1.put("user", username);
                    if (password != null && password.equals("NULL")) {
                        p1.put("password", "");
                    } else {
                        p1.put("password", password);
                    }
                    p1.put("connectTimeout", Constants.socketTimeOut * 1000);
                    p1.put("socketTimeout", Constants.socketTimeOut * 1000);
                    con = (java.sql.Connection) d.connect(url, p1);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (Exception ex) {
                    // In this handler and in the DB2, Sybase and Informix ones, fromMain "true"
                    // only prints the message. The returned status then holds authentication
                    // failed without an error key. The one exception is the DB2
                    // NumberFormatException case, which still sets error.
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : " + ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        }
                    } else {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("DB2")) {
                if (url != null && !url.trim().equals("")) {
                    try {
                        Class.forName("com.ibm.db2.jcc.DB2Driver");
                        System.out.println("the db2 url :" + url);
                        con = DriverManager.getConnection(url, username, password);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } catch (Exception ex) {
                        System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : " + ex.getMessage());
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                            if (fromMain.equals("true")) {
                                System.out.println(ex.getMessage());
                            } else {
                                status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                            }
                        } else {
                            // A NumberFormatException whose message mentions the input string "A"
                            // gets its own message key, whatever fromMain says.
                            if (ex.getMessage().indexOf("For input string: \"A\"") != -1 && ex.toString().indexOf("java.lang.NumberFormatException") != -1) {
                                status.setProperty("error", FormatUtil.getString("am.webclient.db2.v9fp10updatejar.text"));
                            } else if (fromMain.equals("true")) {
                                System.out.println(ex.getMessage());
                            } else {
                                status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                            }

                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                            return status;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return status;
                        }
                    }
                } else { //To check with SSL
                    
                    Properties p = new Properties();
                    p.setProperty("HOST", host);
                    p.setProperty("PORT", port);
                    p.setProperty("username", username);
                    p.setProperty("password", password);
                    p.setProperty("instance", dbname);
                    p.setProperty("useSSL",sslEnabled);
                    p.setProperty("Call","QueryMonitor");
                    ScheduleDB2DataCollection connection = new ScheduleDB2DataCollection();
                    p = connection.CheckAuthentication(p);
                    if (p.get("Connection") != null) {
                        con = (Connection) p.get("Connection");
                        status.setProperty("authentication", "passed");

                        status.put("connection", con);
                        return status;
                    } else {
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", p.getProperty("error"));
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("Sybase")) {
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
                    if (url == null || url.trim().equals("")) {
                        url = "jdbc:jtds:sybase://" + host + ":" + port + "/" + dbname + ";appName=ApplicationsManager";
                    }
                    System.out.println("the sybase url:" + url);
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using JDBC url : " + url + " and username : " + username + ". Error Message : " + ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        }
                    } else {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }

                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }

                }
            } else if (type.equalsIgnoreCase("Postgres")) {

                // Postgres with a URL connects through DriverManager after loading
                // org.postgresql.Driver; without one, PgSQLUtil opens the connection from the
                // copied settings.
                if (url != null && !url.trim().equals("")) {
                    try {
                        Class.forName("org.postgresql.Driver");
                        con = DriverManager.getConnection(url, username, password);
                        status.setProperty("authentication", "passed");
                        status.put("connection", con);
                        return status;
                    } catch (Exception ex) {
                        status.setProperty("authentication", "failed");
                        if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                        ex.printStackTrace();
                        try {
                            if (con != null) {
                                con.close();
                            }
                            return status;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return status;
                        }
                    }
                } else {
                    Properties p = new Properties();
                    p.setProperty("DBHost", host);
                    p.setProperty("Port", port);
                    p.setProperty("UserName", username);
                    p.setProperty("Password", password);
                    p.setProperty("DBname", dbname);
                    p.setProperty("SSLEnabled", sslEnabled);
                    p.setProperty("Call","QueryMonitor");
                    PgSQLUtil putil = new PgSQLUtil();
                    try {
                        // getPGSQLConnection leaves its outcome in public fields: connection on
                        // success, or postProp holding error. If it throws, the exception is only
                        // printed and control reaches the final return with an empty status.
                        putil.getPGSQLConnection(1L, p);

                        if (putil.connection != null) {
                            con = putil.connection;
                            status.setProperty("authentication", "passed");
                            status.put("connection", con);
                            return status;

                        } else {
                            status.setProperty("authentication", "failed");
                            status.setProperty("error", putil.postProp.getProperty("error"));
                            return status;

                        }
                    } catch (Exception exec) {
                        exec.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("Informix")) {
                dbservername = dbData.getProperty("DBServerName");

                try {
                    if (dbname == null || dbname.isEmpty()) {
                        dbname = "sysmaster";
                    }
                    url = "jdbc:informix-sqli://" + host + ":" + port + "/" + dbname + ":INFORMIXSERVER=" + dbservername + ";LOGINTIMEOUT=" + (Constants.socketTimeOut * 1000);

                    Class.forName("com.informix.jdbc.IfxDriver");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (Exception ex) {
                    System.out.println("Query Monitor : Error occured while establishing connection to the " + type + " server using Host : " + host + ", Port : " + port + " and username : " + username + ". Error Message : " + ex.getMessage());
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                        }
                    } else {
                        if (fromMain.equals("true")) {
                            System.out.println(ex.getMessage());
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }

                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("Ingres")) {
                try {
                    url = "jdbc:ingres://" + host + ":" + port + "/" + dbname;
                    Class.forName("com.ingres.jdbc.IngresDriver");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (Exception ex) {
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    } else {
                        // A message naming the Ingres driver class, which is what Class.forName
                        // reports when the class cannot be found, is shown as a missing-driver
                        // message.
                        if (ex.getMessage() != null && ex.getMessage().contains("com.ingres.jdbc.IngresDriver")) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.ingres.nodriver.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("AS400DB2")) {
                // When the licence does not allow AS400 and the monitor is still managed, it is
                // passed to updateUnManageMonitors and the administrator is mailed if an address
                // is configured. The status is then returned without an authentication key.
                FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
                if (!fed.isAS400Allowed() && !DBUtil.isUnManaged(resourceID)) {
                    DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(resourceID));
                    AMLog.debug("DB2 for iSeries Query Monitor : All DB2 for i Database Query Monitors are made to UnManaged State as the Customer License File duration have ended for resourceID =" + resourceID);
                    if (Constants.isAdminEmailIDInitilized()) {
                        Properties mail = new Properties();
                        mail.setProperty("fromAddress", Constants.ADMIN_EMAIL_ADDRESS);
                        mail.setProperty("toAddress", Constants.ADMIN_EMAIL_ADDRESS);
                        mail.setProperty("message", FormatUtil.getString("am.webclient.admin.mail.message", new String[]{host}));
                        mail.setProperty("subject", FormatUtil.getString("am.webclient.admin.mail.subject"));
                        MailToSendUtil.sendEmailMessage(mail);
                    }

                    return status;
                }
                Properties p = new Properties();
                // Without a URL, host and credentials are first checked with
                // ScheduleAS400DataCollection.CheckAuthentication. A connection is opened with
                // getAS400Connection only after that check reports passed.
                if (url == null || url.trim().equals("")) {
                    p.setProperty("HOST", host);
                    p.setProperty("username", username);
                    p.setProperty("password", password);

                    ScheduleAS400DataCollection as400 = new ScheduleAS400DataCollection();
                    p = as400.CheckAuthentication(p);
                }
                if ("passed".equals(p.getProperty("authentication"))) {
                    status.setProperty("authentication", "passed");
                    con = QueryUtil.getAS400Connection(host, username, password, url);
                    status.put("connection", con);
                    return status;
                } else {
                    AMLog.debug("DB2 for iSeries Query Monitor : Ping Error :" + p.getProperty("exception") + "For Host :" + host + ", User :" + username);
                    status.setProperty("authentication", "failed");
                    // The failure text combines the check's error value with its exception text,
                    // both run through FormatUtil.
                    status.setProperty("error", FormatUtil.getString(p.getProperty("error") + " <br>" + FormatUtil.getString("Error Message") + ":<br> " + p.getProperty("exception")));
                    return status;
                }
            } else if (type.equalsIgnoreCase("MaxDB")) {
                // For an existing monitor (a resourceID other than null or the text "null")
                // without the SAP licence, the monitor is set unmanaged and the administrator is
                // mailed when an address is configured. A new monitor without the licence fails at
                // once with the freeedition message.
                FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();

                if (resourceID != null && !"null".equals(resourceID)) {
                    if (!fed.isSAPAllowed() && !DBUtil.isUnManaged(resourceID)) {
                        DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(resourceID));
                        AMLog.debug("SAP add-on license was expired and hence your SAP MaxDB Database Query Monitors running at " + host + ":" + port + " has been moved to unmanaged state." + resourceID);
                        if (Constants.isAdminEmailIDInitilized()) {
                            Properties mail = new Properties();
                            mail.setProperty("fromAddress", Constants.ADMIN_EMAIL_ADDRESS);
                            mail.setProperty("toAddress", Constants.ADMIN_EMAIL_ADDRESS);
                            mail.setProperty("message", FormatUtil.getString("am.querymonitor.maxdb.mail.message", new String[]{host, port}));
                            mail.setProperty("subject", FormatUtil.getString("am.querymonitor.maxdb.mail.subject"));
                            MailToSendUtil.sendEmailMessage(mail);
                            return status;
                        }
                    }
                } else {
                    if (!fed.isSAPAllowed()) {
                        AMLog.debug("License does not support SAP MaxDB Database Query Monitors. Hence failed to add monitors :Host:port" + host + ":" + port + ".");
                        status.setProperty("authentication", "failed");
                        status.setProperty("error", FormatUtil.getString("am.webclient.sap.maxdb.freeedition.notsupported"));
                        return status;
                    }
                }
                try {
                    url = "jdbc:sapdb://" + host + ":" + port + "/" + dbname;
                    Class.forName("com.sap.dbtech.jdbc.DriverSapDB");
                    con = DriverManager.getConnection(url, username, password);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (Exception ex) {
                    status.setProperty("authentication", "failed");
                    if (ex.getMessage().contains("java.net.ConnectException") || ex.getMessage().contains("java.net.UnknownHostException")) {
                        status.setProperty("error", FormatUtil.getString("am.querymonitor.error.text"));
                    } else {
                        // The containment runs from the class name to the message. It is true when
                        // the exception message is the driver class name or a part of it, which is
                        // what Class.forName reports when the class is missing.
                        if ("com.sap.dbtech.jdbc.DriverSapDB".contains(ex.getMessage())) {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.maxdb.nodriver.text"));
                        } else {
                            status.setProperty("error", FormatUtil.getString("am.querymonitor.generalerror.text", new String[]{ex.getMessage()}));
                        }
                    }
                    ex.printStackTrace();
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }
                }
            } else if (type.equalsIgnoreCase("SAPHANA")) {
                String error = null;
                String nameToPrint = new StringBuilder(host).append("_").append(dbname).toString();
                Properties dbConn = new Properties();
                if (url == null || url.trim().equals("")) {
                    url = new StringBuilder().append("jdbc:sap://").append(host).append(":").append(port).toString();
                }
                dbConn.setProperty("currentschema", dbname);
                dbConn.setProperty("url", url);
                dbConn.setProperty("userName", (username != null) ? username : "");
                dbConn.setProperty("passWord", (password != null) ? password : "");
                dbConn.setProperty("driverName", "com.sap.db.jdbc.Driver");
                DBSocketConnection dbCon = new DBSocketConnection();
                try {
                    AMLog.debug(new StringBuilder().append("QueryUtil SAPHANA: Trying to connect with Host_DB: ").append(nameToPrint).append(", using url: " + url));
                    con = dbCon.connect(dbConn);
                    status.setProperty("authentication", "passed");
                    status.put("connection", con);
                    return status;
                } catch (SQLException exe) {
                    exe.printStackTrace();
                    status.setProperty("authentication", "failed");
                    error = exe.getMessage();
                    AMLog.debug(new StringBuilder().append("QueryUtil SAPHANA:SQLException while connecting with :").append(nameToPrint).append(" Error:" + error));
                    // Known SQLException texts are replaced by localized messages. For a missing
                    // driver, the message names the classes folder under the working directory.
                    // Other SQLException texts are stored as they are.
                    if (error.indexOf("authentication failed") != -1) {
                        error = FormatUtil.getString("am.saphana.error.authenticationFailed");
                    } else if (error.indexOf("No suitable driver found") != -1) {
                        String location = System.getProperty("user.dir") + File.separator + "classes";
                        error = FormatUtil.getString("am.saphana.error.driverNotFound", new String[]{location});
                    }
                    status.setProperty("error", error);
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }

                } catch (Exception ex) {
                    // Any other exception stores its raw message under error but leaves
                    // authentication unset.
                    ex.printStackTrace();
                    error = ex.getMessage();
                    AMLog.debug(new StringBuilder().append("QueryUtil SAPHANA:Error while connecting with :").append(nameToPrint).append(" Error:" + error));
                    status.setProperty("error", error);
                    try {
                        if (con != null) {
                            con.close();
                        }
                        return status;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return status;
                    }

                }
            }

        } catch (Exception ex) {
            // Any exception not handled inside a branch ends here with authentication failed and
            // an empty error text.
            status.setProperty("authentication", "failed");
            status.setProperty("error", "");
            ex.printStackTrace();
            try {
                if (con != null) {
                    con.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }
        return status;

    }

    
    /**
     * Reads the stored SSL flag of the mapped resource. A mapped Query Monitor, or a Postgres or
     * Oracle type, uses the SSLEnabled column of the authentication table for its monitor type.
     * MsSQL, MySQL and DB2 use SSLENCRYPTION from AM_RESOURCECONFIG_EXT, aliased to the same name.
     * No row, or any exception, gives "false".
     */
    private static String getSSLStatus(String monType, long mappedResourceID) {
        String query = "";
        String monitorType = "";
        // sc wraps the column alias in the backend's quoting character so the column can be read
        // back by the name SSLEnabled.
        String sc = DBQueryUtil.getSpecialCharToAppend();
        ResultSet result = null;
        if (isQueryMonitor(Long.toString(mappedResourceID))) {
            monitorType = "QueryMonitor";
        } else {
            monitorType = getconcernedMonitorType(monType);
        }

        String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
        try {
            if ("QueryMonitor".equals(monitorType) || "Postgres".equals(monType) || "Oracle".equals(monType)) {
                query = "select " + sc + "SSLEnabled" + sc + " from " + monitorTable + " where ResourceID=" + mappedResourceID;
            } else if ("MsSQL".equals(monType) || "MySQL".equals(monType) || "DB2".equals(monType)) {
                query = "select SSLENCRYPTION as " + sc + "SSLEnabled" + sc + " from AM_RESOURCECONFIG_EXT where RESOURCEID=" + mappedResourceID;
            }
            result = AMConnectionPool.executeQueryStmt(query);
            if (result.next()) {
                return result.getString("SSLEnabled");
            } else {
                return "false";
            }
        } catch (Exception exe) {
            exe.printStackTrace();
            AMLog.debug("Query Util : Error while getting SSLStatus for Monitor type =" + monType + ", mappedResourceID = " + mappedResourceID + ", Error =" + exe.getMessage());

        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        return "false";

    }

    /**
     * Set once the AS400 driver has been registered. It is read and written only inside the
     * class-level lock, so concurrent callers register the driver a single time.
     */
    private static boolean as400DriverRegistered = false;

    public static Connection getAS400Connection(String hostname, String username, String password, String url) {
        Connection connection = null;
        try {
            synchronized (QueryUtil.class) {
                if (!as400DriverRegistered) {
                    DriverManager.registerDriver(new AS400JDBCDriver());
                    as400DriverRegistered = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("DB2 for iSeries Query Monitor : Unable to load IBM Toolbox for Java JDBC driver");
        }

        if (url == null || url.trim().equals("")) {
            url = "jdbc:as400://" + hostname + ";user=" + username + ";password=" + password + ";prompt=false;errors=full;";
        }
        
        try {
            connection = DriverManager.getConnection(url);
        } catch (Exception e) {
            AMLog.debug("DB2 for iSeries Query Monitor : Unable to get DriverManager Connection." + "For the  user:" + username + " while connecting " + hostname);
        }
        return connection;

    }

    /**
     * Command-line connection test taking DBType Hostname Port Username [Password] DatabaseName;
     * with five arguments the password is empty. The check runs once with the host name and once
     * with its resolved IP, printing a line for each passed connection. fromMain makes
     * getConnection print failures, and the empty Queries value passes the query checks.
     */
    public static void main(String args[]) {

        Properties dbParam = new Properties();
        String hostname = args.length > 1 ? args[1] : "";
        String ip = "";
        if (args.length < 5) {
            System.out.println("Usage : <Script Name>" + " DBType Hostname Port Username Password" + " DatabaseName \n");
            System.exit(0);
        }

        if (args.length == 5) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Database Name", args[4]);
            dbParam.setProperty("Password", "");

        } else if (args.length == 6) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Password", args[4]);
            dbParam.setProperty("Database Name", args[5]);
        }

        dbParam.setProperty("fromMain", "true");
        dbParam.setProperty("Queries", "");
        Properties dbStatus = QueryUtil.getConnection(dbParam);
        if (dbStatus.size() > 0 && dbStatus != null) {
            if ("passed".equals(dbStatus.getProperty("authentication"))) {
                System.out.println("\n Connection for database " + args[0] + " using hostname " + args[1] + " and port number " + args[2]);
            }
        }

        System.out.println("============================================================================================================");
        System.out.println("                                Trying to connect using IP address");
        System.out.println("============================================================================================================");

        // If the name cannot be resolved, ip stays empty and the second check runs with an empty
        // host name.
        try {
            ip = InetAddress.getByName(hostname).getHostAddress();
        } catch (Exception e) {
            System.out.println("\n Problem in getting ip address for the host " + ip + " \n");
            e.printStackTrace();
        }

        dbParam.setProperty("HostName", ip);
        dbStatus = QueryUtil.getConnection(dbParam);
        if (dbStatus.size() > 0 && dbStatus != null) {
            if ("passed".equals(dbStatus.getProperty("authentication"))) {
                System.out.println("\n Connection for database " + args[0] + " using IP " + ip + " and port number " + args[2]);
            }
        }
    }

    /**
     * Finds or creates the row resource named tablename_mocontainer_scriptid and returns its
     * RESOURCEID, or -1 when the lookup or creation fails. A new row is recorded in AM_TABLE_ROWS
     * and under the script as parent, and RCA mapping rows are added for it. For "Execution Time",
     * "select * from t" and 10001 the name is "Execution Time_select * from t_10001".
     */
    public static int getRowResid(String mocontainer, String tablename, int scriptid, int table_healthid, int tableid) {
        AMConnectionPool acp = AMConnectionPool.getInstance();

        int rowresid = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {

            String mo_name = tablename + "_" + mocontainer + "_" + scriptid;
            // Lookup and creation both use this cleaned name, so a query with line breaks always
            // maps to the same row resource.
            mo_name = mo_name.replaceAll("[\\p{Cntrl}]", "");//to avoid \n character in mo_name
            System.out.println("the mo_name:" + mo_name);
            Connection c = AMConnectionPool.getConnection();
            ps = c.prepareStatement("SELECT RESOURCEID FROM AM_ManagedObject Where RESOURCENAME=?");
            ps.setString(1, mo_name);
            rs = ps.executeQuery();

            // An existing row is matched by exact RESOURCENAME and returned without touching its
            // mappings.
            if (rs.next()) {
                rowresid = rs.getInt(1);
                System.out.println("the rowresid:" + rowresid);
            } else {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();

                AMManagedObject ammo = new AMManagedObject();
                String rowresourcetype = "QueryMonitor_" + tablename + "_ROW";
                ammo.setType(rowresourcetype);
                // Only the display name is cut to 100 characters; the resource name keeps the full
                // text, so the lookup above still matches long queries.
                if (mocontainer.length() > 100) {
                    mocontainer = mocontainer.substring(0, 100);
                }
                ammo.setDISPLAYNAME(mocontainer);
                mocontainer = tablename + "_" + mocontainer + "_" + scriptid;
                ammo.setRESOURCENAME(mo_name);
                ammo.setDESCRIPTION("Script Table  Monitoring: for " + mocontainer);
                dao.create(ammo);
                rowresid = ammo.getRESOURCEID();
                // The AM_TABLE_ROWS entry links the script, the table id passed in and the new row
                // id.
                rowEntry(scriptid, tableid, rowresid);

                try {
                    acp = AMConnectionPool.getInstance();
                    Connection connection = acp.getConnection();
                    java.sql.Statement toinsert = connection.createStatement();
                    DBUtil.insertParentChildMapper(scriptid, rowresid);
                    new AMAttributesDependencyAdder();
                    // When RCA is enabled, five AM_RCAMAPPER rows tie the new row to
                    // table_healthid under fixed attribute ids, and AM_RCARULESMAPPER gets one
                    // any-condition rule for each of six attribute ids.
                    if(FaultUtil.isRCAEnabled()) {
                    String rcamapperentry = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5005)";
                    String rcamapperentry1 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5004)";
                    String rcamapperentry2 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",5003)";
                    String rcamapperentry3 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",6050)";
                    String rcamapperentry4 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + ",6051)";
                    
                    System.out.println("the rcamapperentry:"+rcamapperentry);
                    System.out.println("the rcamapperentry1:"+rcamapperentry1);
                    System.out.println("the rcamapperentry2:"+rcamapperentry2);
                    
                    toinsert.addBatch(rcamapperentry);
                    toinsert.addBatch(rcamapperentry1);
                    toinsert.addBatch(rcamapperentry2);
                    toinsert.addBatch(rcamapperentry3);
                    toinsert.addBatch(rcamapperentry4);

                    String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",5003,1)";
                    String rcarulesmapper1 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",5004,1)";
                    String rcarulesmapper2 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",5005,1)";
                    String rcarulesmapper3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",6050,1)";
                    String rcarulesmapper4 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",5006,1)";
                    String rcarulesmapper5 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + ",6051,1)";
                    System.out.println("the rcarulesmapper:"+rcarulesmapper);
                    System.out.println("the rcarulesmapper1:"+rcarulesmapper1);
                    System.out.println("the rcarulesmapper2:"+rcarulesmapper2);
                    System.out.println("the rcarulesmapper3:"+rcarulesmapper3);
                    toinsert.addBatch(rcarulesmapper);
                    toinsert.addBatch(rcarulesmapper1);
                    toinsert.addBatch(rcarulesmapper2);
                    toinsert.addBatch(rcarulesmapper3);
                    toinsert.addBatch(rcarulesmapper4);
                    toinsert.addBatch(rcarulesmapper5);
                    }

                    try {

                        // This mapping from the script to the new row is queued whether or not RCA
                        // is enabled, and executeBatch then sends all queued inserts together.
                        String rca2 = "insert into AM_RCAMAPPER values(" + scriptid + ",5001," + rowresid + ",5006)";
                        System.out.println("the rca2:"+rca2);
                        toinsert.addBatch(rca2);

                    } catch (Exception exe) {
                    }
                    toinsert.executeBatch();
                    toinsert.close();

                } catch (Exception exc) {
                    // A failure here is only printed; the new row id is still returned to the
                    // caller.
                    exc.printStackTrace();
                }

            }

        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rowresid;
    }

    /**
     * Inserts one (script, table, row) triple into AM_TABLE_ROWS; a failure is printed and not
     * reported to the caller.
     */
    public static void rowEntry(int resourceid, int tableid, int rowid) {
        try {

            AMConnectionPool aDAO = AMConnectionPool.getInstance();
            String qry = "insert into AM_TABLE_ROWS values(" + resourceid + "," + tableid + "," + rowid + ")";
            aDAO.executeUpdateStmt(qry);

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Non-edit form without precomputed details, so the connection is closed when the work is
     * done.
     */
    public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con) {
        return insertQryAttributes(dbData, resourceid, baseid, con, null, false, "");
    }

    /**
     * Brings the script tables of a Query Monitor in line with the Queries in dbData, and returns
     * false only when an unexpected exception escapes. Queries already stored are compared with
     * the new ones. A new SELECT whose table name matches a dropped old query reuses that table,
     * and old tables left unmatched are deleted. Each new query's attributes are created through
     * insertTableAttributes. The connection is closed at the end unless isEdit is true.
     */
    public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con, Hashtable details, boolean isEdit, String queryToAdd) {
        int tc=0;
        String error = "";
        boolean change = false;
        ResultSet rs = null;
        // deleteAttributes collects the table ids to delete under this resourceid; the tables are
        // removed only after all new queries have been processed.
        Multimap<Integer,String> deleteAttributes = ArrayListMultimap.create();
        try {

            List<String> arr=new ArrayList<String>();
            String dbType = dbData.getProperty("Database");
            String query = dbData.getProperty("Queries");
            String results = dbData.getProperty("Show Query Output");
            StringTokenizer st = new StringTokenizer(query, "\n");
            Set<String> newQueriesSet = new HashSet<String>();
            Set<String> oldQueriesSet = new HashSet<String>();
            HashMap<String, String> tempQueriesMap = new HashMap<String, String>();
            Multimap<String, String> oldquerymap = ArrayListMultimap.create();
            Multimap<String, String> newquerymap = ArrayListMultimap.create();
            
            // With montype QueryMonitor, change is true and no stored queries are loaded, so every
            // query is treated as new and no table is reused.
            if (dbData.getProperty("montype") != null && dbData.getProperty("montype").equals("QueryMonitor")) {
                change = true;
            } else {
                try {
                    // Stored queries are those mapped for this resource whose row object is an
                    // Execution Time row named with the _resourceid suffix.
                    rs = AMConnectionPool.executeQueryStmt("select QUERY from AM_QUERY_EXETIME_MAPPER where RESOURCEID=" + resourceid + " and " +
                            "ROWID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME like '%_" + resourceid + "" +
                            "' and type = 'QueryMonitor_Execution Time_ROW')");
                    while (rs.next()) {
                        String quer = rs.getString("QUERY");
                        arr.add(quer.trim());
                        oldQueriesSet.add(quer.trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            HashMap<String, String> toBeModified = new HashMap<String, String>();
            Map<String, List<String>> queryVsDetails = new HashMap<String, List<String>>();
            String tablId = null;
            ArrayList dupTableNames = new ArrayList();
            while (st.hasMoreTokens()) {
                String currentQry = st.nextToken().trim();
                // A stored query is kept as it is unless NewTable is "true". Kept SELECTs record
                // their table name, so that a new query on the same table is later marked as a
                // duplicate. gettableName runs the query on the target database to find that name.
                if (oldQueriesSet.contains(currentQry) && "false".equalsIgnoreCase(dbData.getProperty("NewTable"))) {
                    oldQueriesSet.remove(currentQry);
                    String slt = currentQry.trim().split("\\s+")[0];
                    if (slt.trim().equalsIgnoreCase("select")) {
                        tempQueriesMap.put(gettableName(currentQry, con, dbType), currentQry);
                    }
                } else {
                    // Everything else, including every query when NewTable is "true", is handled
                    // as new.
                    newQueriesSet.add(currentQry);
                }
            }
            
            // Maps stored query text to [tablename, tableid]. The order is the reverse of the
            // [tableid, tablename] lists that addElement builds.
            HashMap tableDetailsMap = getExistingQueryIdAndTableName(resourceid);
            // With NewTable "true" no query was kept above, so the tables of all stored queries
            // are deleted and the reuse matching below is skipped.
            if ("true".equalsIgnoreCase(dbData.getProperty("NewTable"))) {
                change = true;
                for (String str : oldQueriesSet) {
                    ArrayList detailsList = (ArrayList) tableDetailsMap.get(str);
                    if (detailsList != null) {
                        tablId = (String) detailsList.get(1);
                        deleteAttributes.put(resourceid, tablId);
                    }
                }
            } else {
                // Dropped stored SELECTs are indexed by lower-cased table name as candidates for
                // reuse; dropped non-SELECT queries have their tables queued for deletion straight
                // away.
                for (String str : oldQueriesSet) {
                    ArrayList detailsList = (ArrayList) tableDetailsMap.get(str);
                    if (detailsList != null) {
                        tablId = (String) detailsList.get(1);
                        String slt = str.trim().split("\\s+")[0];
                        if (slt.trim().equalsIgnoreCase("select")) {
                            String oldTname = gettableName(str, con, dbType);

                            oldquerymap.put(oldTname.toLowerCase(), str);
                            addElement(queryVsDetails, str, tablId, oldTname);

                        } else {
                            deleteAttributes.put(resourceid, tablId);
                        }
                    }

                }
                // A new SELECT whose table name is already used by another new query, or by a kept
                // query, is marked duplicate; it will get a table of its own instead of taking
                // over an old one.
                for (String str : newQueriesSet) {
                    String slt = str.trim().split("\\s+")[0];
                    if (slt.trim().equalsIgnoreCase("select")) {
                        String newTname = gettableName(str, con, dbType);
                        if (newquerymap.containsKey(newTname.toLowerCase()) || tempQueriesMap.containsKey(newTname)) {
                            dupTableNames.add(newTname.toLowerCase());
                        }
                        newquerymap.put(newTname.toLowerCase(), str);
                    }
                }
                // A new query takes over a dropped old query's table when both name the same table
                // and the name is not a duplicate; for Oracle the name must also not contain
                // "select". For example, old "select a from emp" replaced by "select a, b from
                // emp" maps the new text to the old. The old entry then leaves oldquerymap, so its
                // table is not deleted later.
                for (String key : newquerymap.keySet()) {
                    if (oldquerymap.containsKey(key) && !dupTableNames.contains(key)) {
                        if (!"Oracle".equals(dbType) || (("Oracle".equals(dbType) && !key.contains("select")))) {
                            String oldQry = String.join("", oldquerymap.get(key));                          
                            String newQry = String.join("", newquerymap.get(key));
                            toBeModified.put(newQry, oldQry);
                            oldquerymap.remove(key, oldQry);
                        }
                    }

                }

            }
            Constants.getTypeId("QueryMonitor");
            String pre_qry = "";
            for (String qry : newQueriesSet) {
                qry = qry.trim();
                // Blank lines are skipped, as is a query equal to the one handled just before it.
                if ((qry.trim().equals("")) || qry.trim().equals(pre_qry.trim())) {
                    continue;
                }
                if (qry.charAt(0) == ' ') {
                    qry = qry.substring(1);
                }
                String old_query = null;
                String slt = qry.trim().split("\\s+")[0];
                // change is false on the normal edit path, and only then may a new SELECT reuse
                // the old query's table found above.
                if (!change) {
                    if (slt.trim().equalsIgnoreCase("select")) {
                        if (toBeModified.containsKey(qry)) {
                            old_query = toBeModified.get(qry);

                        }
                    }
                }
                // A query whose first word is CREATE, UPDATE, ALTER, DELETE, DROP or TRUNCATE gets
                // the restricted-query error. The select-only hint is added to it when stored
                // procedures are disabled.
                if (restrictedQueries().contains(slt.trim().toUpperCase())) {
                    if("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
                        error = FormatUtil.getString("am.quermonitor.restrictedquery.text");
                    }else{
                        error = FormatUtil.getString("am.quermonitor.restrictedquery.text") + FormatUtil.getString("am.querymonitor.selecterror.text");
                    }
                }
                else if (dbType.equalsIgnoreCase("Mysql")) {
                    
                    // For MySQL, SELECT and SHOW are accepted, and other statements only when
                    // stored procedures are enabled. Table attributes are created only when Show
                    // Query Output is "yes".
                    if(!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) {
                        error = FormatUtil.getString("am.querymonitor.selecterror.text");
                    }
                    else if (results.equals("yes")) {
                        HashMap existingTable = new HashMap();
                        // For a reused table, the stored [tableid, tablename] pair from
                        // queryVsDetails is passed, so insertTableAttributes updates that table
                        // instead of creating one.
                        if (!change && old_query != null) {

                            List<String> values = queryVsDetails.get(old_query);
                            existingTable.put("tablId", values.get(0));
                            existingTable.put("tablename", values.get(1));
                        }
                        error = insertTableAttributes(qry, dbType, con, baseid, resourceid, details, false, "", existingTable);
                    }
                } else {
                    
                    // Other database types accept only SELECT unless stored procedures are
                    // enabled.
                    if(!slt.trim().equalsIgnoreCase("select") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
                        error = FormatUtil.getString("am.querymonitor.selecterror.text");
                    }else if (results.equals("yes")) {
                        
                        HashMap existingTable = new HashMap();
                        if (!change && old_query != null) {
                            List<String> values = queryVsDetails.get(old_query);
                            existingTable.put("tablId", values.get(0));
                            existingTable.put("tablename", values.get(1));
                        }

                        error = insertTableAttributes(qry, dbType, con, baseid, resourceid, details, false, "", existingTable);
                    }
                }
                pre_qry = qry;

            }
            // Old SELECT tables that no new query took over are queued for deletion.
            if (!change) {
                for (String tname : oldquerymap.keySet()) {

                    Collection<String> values = oldquerymap.get(tname);
                    // A table name shared by several dropped queries queues the table of each of
                    // them.
                    if (values.size() > 1) {
                        for (String value : values) {
                            List<String> list = queryVsDetails.get(value);
                            deleteAttributes.put(resourceid, list.get(0));
                        }
                    } else {
                        String old_query = String.join("", oldquerymap.get(tname));
                        List<String> list = queryVsDetails.get(old_query);
                        deleteAttributes.put(resourceid, list.get(0));
                    }
                }
            }
            // Each queued table is deleted through ScheduleScriptDataCollection.deleteTable for
            // this resource and base type.
            for(Integer key: deleteAttributes.keySet()) {
                Collection<String> values = deleteAttributes.get(key);
                AMLog.debug("QueryUtil :: insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+values);
                if (values.size() > 1) {
                    for (String value : values) {
                        ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), value, "QueryMonitor", String.valueOf(baseid), true);
                    }
                }
                else {
                    Iterator<String> iterator = values.iterator();
                    String tabId = iterator.next();
                    ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), tabId, "QueryMonitor", String.valueOf(baseid), true);
                }
            }
            deleteAttributes.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally {
            try {
                // With isEdit the caller keeps using the connection, so it is left open here.
                if (con != null && !isEdit) {
                    con.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Stores [tablId, oldTname] under the query text; callers read index 0 as the table id and
     * index 1 as the table name.
     */
    public static void addElement(Map<String, List<String>> queryVsDetails, String str, String tablId, String oldTname) {
        List<String> values = new ArrayList<String>();
        values.add(tablId);
        values.add(oldTname);
        queryVsDetails.put(str, values);
    }

    /**
     * Returns stored query text mapped to [tablename, tableid] for the script's tables. Rows are
     * joined through the shared TABLEID, so a query without a mapped table is absent. When the
     * lookup throws, the result is null rather than an empty map.
     */
    public static HashMap getExistingQueryIdAndTableName(int resourceid) {
        HashMap queryTableDetails = new HashMap();
        String qry = "select tablename,AM_SCRIPT_TABLES.tableid,query from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER where AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and SCRIPTID=" + resourceid + "";
        AMConnectionPool aDAO = AMConnectionPool.getInstance();
        ResultSet rs = null;
        HashMap tableDetails = new HashMap();
        try {
            rs = AMConnectionPool.executeQueryStmt(qry);
            while (rs.next()) {
                ArrayList details = new ArrayList();
                details.add(rs.getString("tablename"));
                details.add(rs.getString("tableid"));
                tableDetails.put(rs.getString("query"), details);
            }

            queryTableDetails.put(resourceid, tableDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return (HashMap) queryTableDetails.get(resourceid);
    }

    /**
     * Compares the attributes of an existing table with those of the new query. It loads the
     * table's attributes, narrows newAttributes in place to the names not yet present, and deletes
     * attributes that no longer appear. The entries of type 1 or 2 are stored, keyed by exact
     * name, in existingTableDetails under resourceid for insertTableAttributes to read.
     */
    public static ArrayList checkAttributes(HashMap existingDetails, HashMap existingTableDetails, int resourceid, ArrayList newAttributes) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, Integer> stringHashMap = new HashMap<String, Integer>();
        HashMap<String, Integer> integerHashMap = new HashMap<String, Integer>();
        HashMap<String, Integer> healthAvailHashMap = new HashMap<String, Integer>();
        HashMap existingStrAtt = new HashMap();
        HashMap existingIntAtt = new HashMap();
        int tablId = Integer.parseInt(existingDetails.get("tablId").toString());
        try {
            String query1 = "SELECT ATTRIBUTE,ATTRIBUTEID,TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN(SELECT ATTRIBUTEID FROM AM_TABLE_ATTRIBUTES WHERE TABLEID = ?)";
            ps = AMConnectionPool.getPreparedStatement(query1);
            ps.setInt(1, tablId);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                int type = rs.getInt("TYPE");
                String attribute = rs.getString("ATTRIBUTE");
                int attributeId = rs.getInt("ATTRIBUTEID");
                // Type 0 rows are matched against the numeric list and the other types, except 1
                // and 2, against the string list. Both maps use upper-cased names, so the
                // comparison ignores case.
                if (type == 0) {
                    integerHashMap.put(attribute.toUpperCase(), attributeId);
                } else if (type == 1 || type == 2) {
                    healthAvailHashMap.put(attribute, attributeId);
                } else {
                    stringHashMap.put(attribute.toUpperCase(), attributeId);
                }
            }

            existingTableDetails.put(resourceid, healthAvailHashMap);
            ArrayList attributesToBeDeleted = new ArrayList();
            ArrayList newlyArrivedAttributes = new ArrayList();
            // Strings are compared at index 0 and numerics at index 1, matching the [strings,
            // numerics, primary] layout built by getAttributes. A column that moved from string to
            // numeric is therefore deleted on one side and created on the other. Stored string
            // attributes NAME and CITY against new columns name and zip leave newAttributes[0] as
            // [zip] and delete CITY's id.
            updateAttributes((ArrayList) newAttributes.get(0), stringHashMap, existingStrAtt, newlyArrivedAttributes, newAttributes, attributesToBeDeleted, 0);
            updateAttributes((ArrayList) newAttributes.get(1), integerHashMap, existingIntAtt, newlyArrivedAttributes, newAttributes, attributesToBeDeleted, 1);
            AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+ " ==> String : attributesToBeCreated : "+newAttributes.get(0));
            AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+ " ==> Numeric : attributesToBeCreated : "+newAttributes.get(1));
            // Deletion happens here, before insertTableAttributes adds the new attributes.
            for (Object attributeid : attributesToBeDeleted) {
                ScheduleScriptDataCollection.deleteTableAttributes(attributeid.toString(), resourceid);
            }
            AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+ " ==> attributesToBeDeleted : "+attributesToBeDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return newAttributes;
    }

    /**
     * Splits newQryAttributes by case-insensitive lookup in oldQryAttributesMap. Matches go into
     * attributesToBeRetained with their ids, and the rest into a fresh list that is written to
     * newAttributes at position (an empty list when nothing is new). The ids of old attributes not
     * retained are appended to attributesToBeDeleted.
     */
    public static void updateAttributes(ArrayList newQryAttributes, HashMap<String, Integer> oldQryAttributesMap, HashMap attributesToBeRetained, ArrayList attributesToBeCreated, ArrayList newAttributes, ArrayList attributesToBeDeleted, int position) {
        attributesToBeCreated = new ArrayList();
        for (Object attribute : newQryAttributes) {
            String attributeToUpperCase = attribute.toString().toUpperCase();
            if (oldQryAttributesMap.containsKey(attributeToUpperCase)) {
                int attributeid = oldQryAttributesMap.get(attributeToUpperCase);
                attributesToBeRetained.put(attributeToUpperCase, attributeid);
            } else {
                attributesToBeCreated.add(attribute.toString());
            }
        }

        if (attributesToBeCreated.isEmpty()) {
            newAttributes.set(position, new ArrayList());
        } else {
            newAttributes.set(position, attributesToBeCreated);
        }

        // The keys of oldQryAttributesMap are already upper case, so they match the upper-cased
        // keys stored in attributesToBeRetained.
        for (String key : oldQryAttributesMap.keySet()) {
            if (!attributesToBeRetained.containsKey(key)) {
                attributesToBeDeleted.add(oldQryAttributesMap.get(key));
            }
        }

    }

    /**
     * Runs qry on the target connection and returns a Hashtable describing the result. tablename
     * holds one or more names joined by "|". attributes is [string columns, numeric columns,
     * [primary key columns joined by "#"]], and arc repeats the numeric column names. A failed
     * query returns only an error entry; other failures may leave the table partly or wholly
     * empty.
     */
    public static Hashtable getAttributes(String qry, Connection con, String dbType) {
        
        ArrayList  att_str = new ArrayList();
        ArrayList  att_num  = new ArrayList();
        ArrayList  att_primary = new ArrayList();
        ArrayList attributes = new ArrayList();
        Hashtable details = new Hashtable();
        ArrayList t_num_arc_list = new ArrayList();
        AMConnectionPool aDAO = AMConnectionPool.getInstance();
        String tableName = "";
        String error = "";
        boolean isPresent = false;
        ResultSet rs = null;
        Statement stmt = null;
        CallableStatement cStmt = null;
        try {
            // The shared timeout is refreshed on every call, and gettableName later reuses it.
            timeout = AMAutomaticPortChanger.getQueryTimeout();
            if (qry != null) {
                try {
                    String slt = qry.trim().split("\\s+")[0];
                    int executeStatement = 1;
                    // When stored procedures are enabled, a statement that is neither SELECT nor
                    // SHOW is first tried as a callable statement. If that fails, rs stays null
                    // and the text is run again as a plain query below.
                    if(!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
                        try{
                            cStmt = con.prepareCall(qry);
                            rs = cStmt.executeQuery();
                            ResultSetMetaData temp_metaData = rs.getMetaData();
                            executeStatement = 0;
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if((executeStatement == 1) || (rs == null)){
                    
                        // SAPHANA gets a default statement, and DB2 and Sybase a
                        // scroll-insensitive one; the rest ask for scroll-sensitive, read-only
                        // results. The query timeout is not set for Postgres.
                        if(dbType.equalsIgnoreCase("SAPHANA")){
                            stmt = con.createStatement();
                        } else if (dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
                            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        } else {
                            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        }
                        if (!dbType.equals("Postgres")) {
                            stmt.setQueryTimeout(timeout);
                        }
                        try {
                            rs = stmt.executeQuery(qry);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            error = ex.getMessage();
                            details.put("error", error);
                            return details;
                        }
                    }
                    ResultSetMetaData metaData = rs.getMetaData();                   
                    String temp = "";               
                    // Table names come from the result metadata, column by column. A name equal to
                    // the previous one is skipped, so columns from emp, emp, dept give "emp|dept".
                    // Only adjacent repeats are merged, so emp, dept, emp give "emp|dept|emp".
                    // When Postgres leaves a name blank, the base table name from its own metadata
                    // is used.
                    for (int k = 1; k <= metaData.getColumnCount(); k++) {
                        String mdTableName=metaData.getTableName(k);
                        if (dbType.equals("Postgres") && mdTableName.trim().equals("")) {
                            PGResultSetMetaData meta = (PGResultSetMetaData) (rs.getMetaData());
                            mdTableName=meta.getBaseTableName(k);
                        }
                        if (!tableName.trim().equals("")) {
                            if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim())) {
                                tableName = tableName + "|" + mdTableName;
                                temp = mdTableName;
                            }
                        } else {
                            tableName = mdTableName;
                            temp = mdTableName;
                        }
                    }
                    // When the metadata gives no name, the word after "from" is used up to the
                    // next space, with commas turned into "|": "select * from emp,dept where x=1"
                    // gives "emp|dept". A name containing a quote, a double quote, < or > is
                    // replaced by "CT".
                    if (tableName.trim().equals("")) {
                        tableName = qry.substring(qry.toLowerCase().indexOf("from") + 5);
                        if (tableName.indexOf(" ") != -1) {
                            tableName = tableName.substring(0, tableName.indexOf(" "));
                        }
                        StringTokenizer st = new StringTokenizer(tableName, ",");
                        String tname = "";
                        while (st.hasMoreTokens()) {
                            if (tname.trim().equals("")) {
                                tname = st.nextToken();
                            } else {
                                tname = tname + "|" + st.nextToken();
                            }
                        }
                        tableName = tname;

                        tableName = (((tableName.indexOf("\'") == -1) && (tableName.indexOf("<") == -1)) && (tableName.indexOf(">") == -1) && (tableName.indexOf("\"") == -1)) ? tableName : "CT";
                    }

                    String primary = "";
                    String schema = "";
                    String catalog = "";
                    DatabaseMetaData dbmetaData = con.getMetaData();
                    ResultSet rsm = null;
                    try {
                        // Schema and catalog for getPrimaryKeys: DB2 uses the first schema
                        // returned for both, Sybase those of the first result column, and MSSQL
                        // none; other types keep empty strings.
                        if (dbType.equals("DB2")) {
                            java.sql.ResultSet rsSchema = dbmetaData.getSchemas();
                            if (rsSchema.next()) {
                                schema = rsSchema.getString(1);
                                catalog = rsSchema.getString(1);
                            }
                            rsSchema.close();
                        }

                        if (dbType.equalsIgnoreCase("SYBASE")) {
                            schema = metaData.getSchemaName(1);// "dbo"
                            catalog = metaData.getCatalogName(1);
                        }
                        if (dbType.equalsIgnoreCase("MSSQL")) {
                            schema = null;
                            catalog = null;

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (rsm != null) {
                            rsm.close();
                        }
                    }
                    // Primary keys are looked up only for a single table name; a joined "a|b" name
                    // is skipped, which leaves the primary entry empty. Key names are lower-cased
                    // for comparison with the column names.
                    List primaryKey = new ArrayList();
                    // to take care of queries with join
                    if (tableName.indexOf("|") == -1) {
                        try {
                            rsm = dbmetaData.getPrimaryKeys(catalog, schema, tableName.trim());
                            while (rsm.next()) {
                                primaryKey.add(rsm.getString("COLUMN_NAME").toLowerCase());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (rsm != null) {
                                rsm.close();
                            }
                        }
                    }
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        
                        // A column type reported as "unknown" stays on the numeric side only when
                        // its label parses as an integer; otherwise it is handled as char.
                        String colType = metaData.getColumnTypeName(i);
                        if (colType.equals("unknown")) {
                            try {
                                int isNumber = Integer.parseInt(metaData.getColumnLabel(i));
                                AMLog.debug("isNumber : " + isNumber);
                            } catch (Exception e) {
                                colType = "char";
                            }
                        }

                        if (primaryKey.contains(metaData.getColumnName(i).toLowerCase())) {
                            if (!"".equals(primary.trim())) {
                                primary = primary + "#" + metaData.getColumnName(i);
                            } else {
                                primary = metaData.getColumnName(i);
                            }
                        }

                        // The listed types, and any type name containing "time" or "tinyblob",
                        // become string attributes; everything else is numeric and also goes to
                        // the arc list.
                        if (colType.equalsIgnoreCase("name") || colType.equalsIgnoreCase("SECONDDATE") || colType.equalsIgnoreCase("ALPHANUM") || colType.equalsIgnoreCase("CHAR ASCII") || colType.equalsIgnoreCase("CHAR UNICODE") || colType.equalsIgnoreCase("bool") || colType.equalsIgnoreCase("char") || colType.equalsIgnoreCase("varchar") || colType.equalsIgnoreCase("VARCHAR2") || colType.equalsIgnoreCase("text") || colType.equalsIgnoreCase("Blob") || colType.equalsIgnoreCase("Date") || colType.equalsIgnoreCase("Time") || colType.equalsIgnoreCase("enum") || colType.equalsIgnoreCase("set") || colType.equalsIgnoreCase("bit") || colType.equalsIgnoreCase("binary") || colType.equalsIgnoreCase("image") || colType.equalsIgnoreCase("raw") ||colType.equalsIgnoreCase("rowid") || colType.equalsIgnoreCase("bfile") || colType.equalsIgnoreCase("clob") || colType.equalsIgnoreCase("nchar") || colType.equalsIgnoreCase("nvarchar") || colType.equalsIgnoreCase("ntext") || colType.equalsIgnoreCase("varbinary") || colType.equalsIgnoreCase("datetime") || colType.equalsIgnoreCase("smalldatetime") || colType.equalsIgnoreCase("timestamp") || colType.equalsIgnoreCase("sql_variant") || colType.equalsIgnoreCase("sysname") || colType.equalsIgnoreCase("xml") || colType.equalsIgnoreCase("LONG RAW") || colType.equalsIgnoreCase("MLSLABEL") || colType.toLowerCase().indexOf("tinyblob") != -1 || colType.toLowerCase().indexOf("timestamp") != -1 || colType.toLowerCase().indexOf("time") != -1) {
                            att_str.add(metaData.getColumnName(i));
                        } else {
                            att_num.add(metaData.getColumnName(i));
                            t_num_arc_list.add(metaData.getColumnName(i));
                        }
                    }
                    // att_primary always holds exactly one entry: the "#"-joined primary columns,
                    // or an empty string.
                    att_primary.add(primary);

                    if (att_primary.size() == 0) {
                        att_primary.add(" ");
                    }
                    attributes.add(att_str);
                    attributes.add(att_num);
                    attributes.add(att_primary);
                    details.put("tablename", tableName);
                    details.put("attributes", attributes);
                    details.put("arc", t_num_arc_list);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return details;
        } finally {
            try {
                if(rs!=null){
                    rs.close();
                }
                if(cStmt!=null){
                    cStmt.close();
                }
                if(stmt!=null){
                    stmt.close();
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        return details;
    }

    /**
     * Shorthand with no caller-given table name, so the name is taken from the query result, and
     * no existing table is updated.
     */
    public static String insertTableAttributes(String qry, String dbType, Connection con, int baseid, int resourceid, Hashtable att_details, boolean toCheck) {

        return insertTableAttributes(qry, dbType, con, baseid, resourceid, att_details, toCheck, "", new HashMap());

    }

    /**
     * Same with a caller-given tableName; an empty one means the name is taken from the query
     * result.
     */
    public static String insertTableAttributes(String qry, String dbType, Connection con, int baseid, int resourceid, Hashtable att_details, boolean toCheck, String tableName) {
        return insertTableAttributes(qry, dbType, con, baseid, resourceid, att_details, toCheck, tableName, new HashMap());
    }

    /**
     * Creates or updates the script table for one query plus its mapping row, and returns an error
     * text. With existingDetails empty, a free table name is chosen (unless toCheck) and the
     * attributes are inserted as a new table. Otherwise the stored table is reused and only the
     * missing attributes are added. Unless toCheck, the query is then mapped to its table and
     * Execution Time row. The result is " " when no error occurred, so callers trim it.
     */
    public static String insertTableAttributes(String qry, String dbType, Connection con, int baseid, int resourceid, Hashtable att_details, boolean toCheck, String tableName, HashMap existingDetails) {
        AMConnectionPool aDAO = AMConnectionPool.getInstance();
        Properties p = Constants.getAttributeProps("QueryMonitor");
        // healthid is read from the QueryMonitor attribute properties and passed to
        // insertQMTableAttributes.
        int healthid = Integer.parseInt(p.getProperty("Health"));
        String toappend = "_" + resourceid;
        String delimiter = "|";
        Properties att_name_id_mapper1 = new Properties();

        String error = " ";
        ArrayList attributes = new ArrayList();
        ArrayList t_num_arc_list =new ArrayList();
        int oldTableId = -1;
        String tablAvail = null;
        String tablHealth = null;
        boolean change = false;
        HashMap existingTableDetails = new HashMap();
        try {
            // att_details may come precomputed from the caller; otherwise the query is executed
            // here through getAttributes. An error entry from it is returned at once, before any
            // table is touched.
            if (att_details == null) {
                att_details = QueryUtil.getAttributes(qry, con, dbType);
            }

            if (att_details.get("error") != null && !((String) att_details.get("error")).trim().equals("")) {
                error = (String) att_details.get("error");
                return error;
            }

            if (tableName.trim().equals("")) {
                tableName = (String) att_details.get("tablename");
            }
            attributes = (ArrayList) att_details.get("attributes");
            t_num_arc_list = (ArrayList)att_details.get("arc");
            System.out.println("the tableName:" + tableName);
            System.out.println("the baseid:" + baseid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // checkAttributes narrows attributes to the columns the stored table lacks, deletes those
        // that disappeared, and leaves the table's type 1 and 2 attribute ids in
        // existingTableDetails.
        if (!existingDetails.isEmpty()) {
            attributes = checkAttributes(existingDetails, existingTableDetails, resourceid, attributes);

        }

        if (existingDetails.isEmpty()) {
            if (!toCheck) {
                // Picks a table name this script does not use yet. Names starting with tableName
                // are read with LIKE. When tableName itself is among them, the ids of all those
                // names are counted, and a suffix starting at that count is added, skipping taken
                // names. Existing emp and emp1 give emp2, emp alone gives emp1, and no emp keeps
                // the name. Because LIKE matches prefixes, an existing employee also raises the
                // count.
                String tableNamesQuery = "select TABLENAME from AM_SCRIPT_TABLES where SCRIPTID=" + resourceid + " and TABLENAME like ?";
                HashSet tableNames = new HashSet();
                String tableQuery = "select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=" + resourceid + " and TABLENAME=?";
                List<String> tableQueryParams = new ArrayList<String>();
                tableQueryParams.add(tableName);
                ResultSet rsTname = null;
                ResultSet rstns = null;
                PreparedStatement ps = null;
                PreparedStatement psTname = null;
                ResultSet rs = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement(tableNamesQuery);
                    ps.setString(1, tableName + "%");
                    rstns = ps.executeQuery();
                    while (rstns.next()) {
                        tableNames.add(rstns.getString("TABLENAME"));
                    }
                    if (tableNames.contains(tableName)) {
                        tableNames.remove(tableName);
                        String tableNameList = "";
                        tableNameList = " and TABLENAME in (?";
                        Iterator it = tableNames.iterator();
                        while (it.hasNext()) {
                            tableNameList = tableNameList + ",?";
                            tableQueryParams.add(String.valueOf(it.next()));
                        }
                        tableNameList = tableNameList + ")";
                        String tableQuery1 = "select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=" + resourceid + tableNameList;
                        tableQuery = tableQuery1;
                    }

                    psTname = AMConnectionPool.getPreparedStatement(tableQuery);
                    for (int i = 0; i < tableQueryParams.size(); i++) {
                        psTname.setString(i + 1, tableQueryParams.get(i));
                    }
                    rsTname = psTname.executeQuery();
                    int count = 0;
                    while (rsTname.next()) {
                        count++;
                    }
                    if (count > 0) {
                        while (tableNames.contains(tableName + count)) {
                            count++;
                        }
                        tableName = tableName + count;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        AMConnectionPool.closeResultSetandPrepStmt(rstns, ps);
                        AMConnectionPool.closeResultSetandPrepStmt(rsTname, psTname);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
            NewMonitorUtil.insertQMTableAttributes(attributes, tableName, resourceid, delimiter, healthid, toappend, att_name_id_mapper1, null, null, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData");
        } else {

            // Reused table: its stored name and id are kept, and the Availability and Health
            // attribute ids found by checkAttributes are passed on. PRIMARY_COLUMN is cleared
            // before the attributes are inserted again for the old table id.
            change = true;
            tableName = (String) existingDetails.get("tablename");
            oldTableId = Integer.parseInt(existingDetails.get("tablId").toString());

            HashMap availHealth = new HashMap();

            availHealth = (HashMap) existingTableDetails.get(resourceid);
            tablAvail = availHealth.get("Availability").toString();
            tablHealth = availHealth.get("Health").toString();
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = '' WHERE SCRIPTID=? and TABLEID=?");
                ps.setInt(1, resourceid);
                ps.setInt(2, oldTableId);
                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            NewMonitorUtil.insertQMTableAttributes(attributes, tableName, resourceid, delimiter, healthid, toappend, att_name_id_mapper1, tablAvail, tablHealth, "QueryMonitor", "AM_" + resourceid + "_MinMaxAvgData", oldTableId);
        }

        PreparedStatement ps = null;
        try {
            // The table id is looked up again by the final name, because the name may have gained
            // a numeric suffix above; it stays -1 when the lookup fails.
            if (!toCheck) {
                int tableid = -1;
                try {
                    String tableQry = "SELECT TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + resourceid + " and TABLENAME=?";
                    PreparedStatement table_ps = null;
                    ResultSet table_rs = null;
                    try {
                        table_ps = AMConnectionPool.getPreparedStatement(tableQry);
                        table_ps.setString(1, tableName.trim());
                        table_rs = table_ps.executeQuery();

                        if (table_rs.next()) {
                            tableid = table_rs.getInt("TABLEID");
                        }
                    } finally {
                        AMConnectionPool.closeResultSetandPrepStmt(table_rs, table_ps);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)");

                String tableidQry = "select tableid from AM_QUERY_EXETIME_MAPPER where TABLEID=" + tableid + "";
                try {

                    ResultSet rs = AMConnectionPool.executeQueryStmt(tableidQry);

                    // getRowResid finds or creates the Execution Time row for this query under the
                    // script. A mapping row is written when the table has none yet, or when an
                    // existing table is being updated. Any earlier mapping for this resource and
                    // row is deleted first, so the query keeps a single entry.
                    int rowid = QueryUtil.getRowResid(qry.trim(), "Execution Time", resourceid, 5006, tableid);

                    if (!rs.next() || change) {
                        String delQry = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID=" + resourceid + " and ROWID=" + rowid + "";
                        try {
                            aDAO.executeUpdateStmt(delQry);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The row id comes from DBQueryUtil.getIncrementedID for
                        // AM_QUERY_EXETIME_MAPPER. ERROR is stored as the current error text,
                        // which is " " on this path.
                        ps.setInt(1, DBQueryUtil.getIncrementedID("ID", "AM_QUERY_EXETIME_MAPPER"));
                        ps.setString(2, qry.trim());
                        ps.setInt(3, resourceid);
                        ps.setInt(4, rowid);
                        ps.setString(5, error);
                        ps.setInt(6, tableid);

                        try {
                            ps.executeUpdate();
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return error;
    }

    /**
     * Returns the table name of qry the way getAttributes does, by preparing and executing it on
     * con with the shared timeout last set by getAttributes. If execution fails, rs stays null,
     * the metadata call throws into the catch, and "" is returned.
     */
    private static String gettableName(String qry, Connection con, String dbType) {
        AMConnectionPool aDAO = AMConnectionPool.getInstance();
        String tableName = "";
        String error = "";
        boolean isPresent = false;
        ResultSet rs = null;
        PreparedStatement pstmt = null;     
        
            String slt = qry.trim().split("\\s+")[0];
            int executeStatement = 1;
            try {
                if ((executeStatement == 1) || (rs == null)) {

                    if (dbType.equalsIgnoreCase("SAPHANA")) {
                        pstmt = con.prepareStatement(qry);
                    } else if (dbType.equalsIgnoreCase("DB2") || dbType.equalsIgnoreCase("Sybase")) {
                        pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    } else {
                        pstmt = con.prepareStatement(qry, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    }
                    if (!dbType.equals("Postgres")) {
                        pstmt.setQueryTimeout(timeout);
                    }
                     try {
                        rs = pstmt.executeQuery();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ResultSetMetaData metaData = rs.getMetaData();                   
                String temp = "";               
                for (int k = 1; k <= metaData.getColumnCount(); k++) {
                    String mdTableName=metaData.getTableName(k);
                    if (dbType.equals("Postgres") && mdTableName.trim().equals("")) {
                        PGResultSetMetaData meta = (PGResultSetMetaData) (rs.getMetaData());
                        mdTableName=meta.getBaseTableName(k);
                    }
                    if (!tableName.trim().equals("")) {
                        if (!mdTableName.equals("") && !temp.trim().equals(mdTableName.trim())) {
                            tableName = tableName + "|" + mdTableName;
                            temp = mdTableName;
                        }
                    } else {
                        tableName = mdTableName;
                        temp = mdTableName;
                    }
                }
                if (tableName.trim().equals("")) {
                    tableName = qry.substring(qry.toLowerCase().indexOf("from") + 5);
                    if (tableName.indexOf(" ") != -1) {
                        tableName = tableName.substring(0, tableName.indexOf(" "));
                    }
                    StringTokenizer st = new StringTokenizer(tableName, ",");
                    String tname = "";
                    while (st.hasMoreTokens()) {
                        if (tname.trim().equals("")) {
                            tname = st.nextToken();
                        } else {
                            tname = tname + "|" + st.nextToken();
                        }
                    }
                    tableName = tname;

                    tableName = (((tableName.indexOf("\'") == -1) && (tableName.indexOf("<") == -1)) && (tableName.indexOf(">") == -1) && (tableName.indexOf("\"") == -1)) ? tableName : "CT";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
            try{
                AMConnectionPool.closeResultSet(rs);
                if (pstmt != null) {
                    pstmt.close();
                }
                if (rs != null) {
                    rs.close();
                }
               }
            catch (Exception e) {
                e.printStackTrace();
            }
         }
        return tableName;
    }

    /**
     * Applies query edits when the stored Queries text differs from the one in dbData. The first
     * five lines from dbData are compared with the stored lines: lines that are gone are deleted,
     * lines present in both are checked again, and new lines are added, in that order. Each step
     * goes through updateOrDel on the connection from authresult, which is closed at the end.
     */
    public static void updateAttributes(Properties dbData, Properties authresult, int resourceid, int baseid) {
        AMConnectionPool adao = AMConnectionPool.getInstance();
        Connection newCon = null;
        String dbType = dbData.getProperty("Database");
        PreparedStatement ps = null;
        ArrayList mocontainer = new ArrayList();
        try {

            newCon = (Connection) authresult.get("connection");
            String queriesFromUI = dbData.getProperty("Queries");
            String results = dbData.getProperty("Show Query Output");
            String queriesFromDB = "";
            String baseidQry = "select Queries from AM_ARGS_" + baseid + " where RESOURCEID=" + resourceid;
            // With a pgsql backend the column name is quoted so that its mixed case is kept.
            if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("pgsql")) {
                baseidQry = "select \"Queries\" from AM_ARGS_" + baseid + " where RESOURCEID=" + resourceid;
            }
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(baseidQry);
                if (rs.next()) {
                    queriesFromDB = rs.getString("Queries");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            boolean isPresent = false;
            ArrayList newList = new ArrayList();
            ArrayList oldList = new ArrayList();
            ArrayList toAdd = new ArrayList();
            ArrayList todel = new ArrayList();
            ArrayList toCheck = new ArrayList();
            Hashtable qryID = new Hashtable();
            if (!queriesFromDB.trim().equals(queriesFromUI.trim())) {
                StringTokenizer st = new StringTokenizer(queriesFromUI.trim(), "\n");
                int i = 1;
                // At most five lines are taken, the same limit getConnection enforces when a
                // monitor is added.
                while (i <= 5 && st.hasMoreTokens()) {
                    if (i <= 5) {
                        newList.add(st.nextToken().trim());
                        i++;
                    }
                }

                StringTokenizer st1 = new StringTokenizer(queriesFromDB.trim(), "\n");
                // For each stored line, managed objects whose DISPLAYNAME equals the query text
                // are collected into qryID. getRowResid gives row objects the query as display
                // name. When several objects match, the last one read wins.
                ps = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID,DISPLAYNAME from AM_ManagedObject where DISPLAYNAME=?");
                while (st1.hasMoreTokens()) {
                    String qry1 = st1.nextToken().trim();
                    ps.setString(1, qry1);
                    ResultSet rsmo = null;
                    try {
                        rsmo = ps.executeQuery();
                        while (rsmo.next()) {
                            qryID.put(rsmo.getString("DISPLAYNAME"), rsmo.getString("RESOURCEID"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        rsmo.close();
                    }

                    oldList.add(qry1);
                }

                for (int x = 0; x < newList.size(); x++) {
                    if (!oldList.contains(newList.get(x))) {
                        toAdd.add(newList.get(x));
                        AMLog.debug("New Queries to be added : " + toAdd);
                    }
                }

                for (int y = 0; y < oldList.size(); y++) {
                    if (newList.contains(oldList.get(y))) {
                        toCheck.add(oldList.get(y));
                        AMLog.debug("Queries which are not modified : " + toCheck);
                    } else {
                        todel.add(oldList.get(y));
                        AMLog.debug("Queries to be deleted : " + todel);
                    }
                }

                // mocontainer keeps growing across the delete calls, so each "del" call receives
                // the row ids of this query and of every query deleted before it; the later check
                // and add calls receive the same list.
                if (todel.size() > 0) {

                    for (int m = 0; m < todel.size(); m++) {
                        mocontainer.add(qryID.get((String) todel.get(m)));
                        QueryUtil.updateOrDel((String) todel.get(m), newCon, "del", resourceid, baseid, dbData, mocontainer);
                    }
                }

                if (toCheck.size() > 0) {
                    for (int k = 0; k < toCheck.size(); k++) {
                        QueryUtil.updateOrDel((String) toCheck.get(k), newCon, "", resourceid, baseid, dbData, mocontainer);
                    }
                }
                for (int z = 0; z < toAdd.size(); z++) {
                    QueryUtil.updateOrDel((String) toAdd.get(z), newCon, "add", resourceid, baseid, dbData, mocontainer);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (newCon != null) {
                    newCon.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void updateOrDel(String qry, Connection newCon, String todo, int resourceid, int baseid, Properties dbData, ArrayList mocontainer) {
        AMConnectionPool adao = AMConnectionPool.getInstance();
        String satts = "";
        String patts = "";
        String natts = "";
        String tableName = "";
        String arc = "";
        String error = "";
        String dbType = dbData.getProperty("Database");
        Hashtable details = new Hashtable();
        String results = dbData.getProperty("Show Query Output");
        PreparedStatement ps1 = null;
        PreparedStatement ps = null;
        
            String slt = qry.substring(0, qry.indexOf(" "));
            // The allowed statements match insertQryAttributes. A refused statement leaves an
            // error in details instead of being executed; getAttributes runs the allowed ones on
            // newCon.
            if (dbType.equalsIgnoreCase("Mysql")) {
                if(!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) {
                    details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
                }else{
                    details = QueryUtil.getAttributes(qry, newCon, dbType);
                }
            }else{
                if(!slt.trim().equalsIgnoreCase("select") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
                    details.put("error", FormatUtil.getString("am.quermonitor.selecterror.text"));
                }else{
                    details = QueryUtil.getAttributes(qry, newCon, dbType);
                }
             }


            System.out.println("the details:" + details);
            // Without an error, each column list is turned into a newline-led string: string
            // columns name and city give "\nname\ncity", and the numeric, primary and arc lists
            // are joined the same way.
            if (details != null && details.size() > 0 && details.get("error") != null && !((String) details.get("error")).trim().equals("")) {
                AMLog.debug("DO NOTHING");
            } else {
                ArrayList attributes = (ArrayList) details.get("attributes");
                ArrayList stratts = (ArrayList) attributes.get(0);
                for (int i = 0; i < stratts.size(); i++) {
                    satts = satts + "\n" + stratts.get(i);
                }
                ArrayList numatts = (ArrayList) attributes.get(1);
                for (int j = 0; j < numatts.size(); j++) {
                    natts = natts + "\n" + numatts.get(j);
                }
                ArrayList pratts = (ArrayList) attributes.get(2);
                for (int k = 0; k < pratts.size(); k++) {
                    patts = patts + "\n" + pratts.get(k);
                }
                ArrayList t_num_arc_list = (ArrayList) details.get("arc");
                for (int l = 0; l < t_num_arc_list.size(); l++) {
                    arc = arc + "\n" + t_num_arc_list.get(l);
                }
            }
            try {
                // The table name is looked up from the stored mapping of this exact query text,
                // and then its table id; both stay empty when the query has no mapping yet.
                ps1 = AMConnectionPool.getConnection().prepareStatement("select TABLENAME from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER  where AM_SCRIPT_TABLES.SCRIPTID=? and AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and AM_QUERY_EXETIME_MAPPER.QUERY = ?");
                ps1.setInt(1, resourceid);
                ps1.setString(2, qry.trim());
                ResultSet rsTable = ps1.executeQuery();
                if (rsTable.next()) {
                    tableName = rsTable.getString("TABLENAME");
                }
                AMConnectionPool.closeStatement(rsTable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        
            System.out.println("the tableName in updation:" + tableName);
            String tableQry = "Select TABLEID from AM_SCRIPT_TABLES where SCRIPTID=" + resourceid + " and TABLENAME=?";
            String tableid = "";
            PreparedStatement ps_tableQry = null;
            ResultSet rs1 = null;
            try {
                ps_tableQry = AMConnectionPool.getPreparedStatement(tableQry);
                ps_tableQry.setString(1, tableName);
                rs1 = ps_tableQry.executeQuery();
                if (rs1.next()) {
                    tableid = String.valueOf(rs1.getInt("TABLEID"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs1, ps_tableQry);
            }
            

            String attributeid = "";
            AMLog.debug("mocontainer : "+mocontainer+" tableid : "+tableid+" tableName : "+tableName+" todo : "+todo+" qry : "+qry+" for the resourceid : "+resourceid);
            // An added query that already has a table updates it through
            // NewMonitorUtil.updateTable, using the joined lists, "|" as column delimiter and
            // AM_QM_MinMaxAvgData as archive table.
            if (!tableid.equals("") && todo.equals("add")) {
                Properties toUpdate = new Properties();
                toUpdate.setProperty("tname", tableName);
                toUpdate.setProperty("stratts", satts);
                toUpdate.setProperty("numatts", natts);
                toUpdate.setProperty("coldelimiter", "|");
                toUpdate.setProperty("uncol", patts);
                toUpdate.setProperty("tableid", tableid);
                toUpdate.setProperty("tarch", arc);
                toUpdate.setProperty("archivalTable", "AM_QM_MinMaxAvgData");
                toUpdate.setProperty("monitorname", "QueryMonitor");
                NewMonitorUtil.updateTable(toUpdate);

            } else if (todo.equals("del")) {
                // For each collected row id the mapper rows are deleted. When Constants.sqlManager
                // is set, the managed object and its data rows in the per-base tables are deleted
                // in the same batch. The table itself is removed afterwards.
                if (!tableid.equals("")) {
                    for (int i = 0; i < mocontainer.size(); i++) {

                        if (!Constants.sqlManager) {
                            String delqry = "delete from AM_QUERY_EXETIME_MAPPER where ROWID=" + (String) mocontainer.get(i) + "";

                            try {
                                adao.executeUpdateStmt(delqry);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else {
                            Statement todelete = null;
                            try {
                                todelete = AMConnectionPool.getConnection().createStatement();
                                todelete.addBatch("delete from AM_QUERY_EXETIME_MAPPER where ROWID=" + (String) mocontainer.get(i) + "");
                                todelete.addBatch("delete from AM_ManagedObject where RESOURCEID=" + (String) mocontainer.get(i) + "");
                                todelete.addBatch("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA_" + baseid + " where RESID=" + (String) mocontainer.get(i) + "");
                                todelete.addBatch("delete from AM_CAM_COLUMNAR_DATA_" + baseid + " where ROWID=" + (String) mocontainer.get(i) + "");
                                todelete.executeBatch();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                try {
                                    todelete.clearBatch();
                                    todelete.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    ScheduleScriptDataCollection.deleteTable(resourceid, tableid, "QueryMonitor", String.valueOf(baseid), true);
                }

            } else if (todo.equals("add")) {
                // A new query without a table gets one created only when Show Query Output is
                // "yes", with toCheck false so a free name is chosen and a mapping row is written.
                if (dbData.getProperty("Show Query Output").equals("yes")) {
                    error = QueryUtil.insertTableAttributes(qry, dbData.getProperty("Database"), newCon, baseid, resourceid, details, false);
                }
            } else if (dbData.getProperty("Show Query Output").equals("yes")) {
                // An unchanged query is re-inserted with toCheck true, which skips the name search
                // and the mapping row; when the option is "no", its table is deleted instead.
                error = QueryUtil.insertTableAttributes(qry, dbData.getProperty("Database"), newCon, baseid,   resourceid, details, true);
            } else if (dbData.getProperty("Show Query Output").equals("no")) {
                ScheduleScriptDataCollection.deleteTable(resourceid, tableid, "QueryMonitor", String.valueOf(baseid), true);
            }
            try {
                // A non-blank error is recorded as a mapper row for the query's Execution Time
                // row. tableid must parse as an int; when it is empty, parseInt throws into the
                // catch and no row is written.
                if (!error.trim().equals("")) {
                    int rowid = QueryUtil.getRowResid(qry.trim(), "Execution Time", resourceid, 5006, Integer.parseInt(tableid));
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?)");
                    ps.setString(1, qry.trim());
                    ps.setInt(2, resourceid);
                    ps.setInt(3, rowid);
                    ps.setString(4, error);
                    ps.setInt(5, Integer.parseInt(tableid));

                    try {
                        ps.executeUpdate();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }finally{
            try {
                if (ps != null) {
                    ps.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            }
    }

    /**
     * Removes duplicated attributes from a group whose attribute names repeat outside types 1 and
     * 2. DBQueryUtil.getTopNValues limits the duplicate search to one group, so one call cleans at
     * most one group.
     */
    public static void deleteDupAttributes() {
        AMConnectionPool acp = AMConnectionPool.getInstance();
        Statement todelete = null;
        ResultSet rs = null;
        try {
            acp = AMConnectionPool.getInstance();
            todelete = AMConnectionPool.getConnection().createStatement();
            String chkDupQry = "select GROUPID,count(*) as cnt  from AM_CAM_DC_ATTRIBUTES where TYPE NOT in (1,2)  group by groupid,ATTRIBUTENAME having count(*)>1 order by groupid";
            chkDupQry = DBQueryUtil.getTopNValues(chkDupQry, 1);
            rs = AMConnectionPool.executeQueryStmt(chkDupQry);
            ArrayList tableid_count = DBUtil.getRows(chkDupQry);
            if (tableid_count.size() > 0) {
                StringBuffer ids = new StringBuffer();
                for (int z = 0; z < tableid_count.size(); z++) {
                    ArrayList tableids = (ArrayList) tableid_count.get(z);
                    Long table_ids = AMSecurityUtil.parseLong(String.valueOf(tableids.get(0)));
                    if (z == 0) {
                        ids.append(table_ids);
                    } else {
                        ids.append("," + table_ids);
                    }
                }
                String attQry = "select ATTRIBUTEID,ATTRIBUTENAME from AM_CAM_DC_ATTRIBUTES where GROUPID in (" + ids + ") order by ATTRIBUTEID";
                ArrayList attInfo = DBUtil.getRows(attQry);
                try {
                    if (attInfo.size() > 0) {
                        // Attributes are walked in id order, with ids buffered from the first
                        // Availability row on. On reaching another Availability row, the buffered
                        // ids without the trailing comma are appended to todel, and y steps back
                        // so that row is read again with x reset. Rows (1,Availability), (2,a),
                        // (3,Availability), (4,b) give todel "1,2", which keeps the last run, 3
                        // and 4.
                        int x = 0;
                        int k = 1;
                        StringBuffer attids_buffer = new StringBuffer();
                        StringBuffer todel = new StringBuffer();
                        for (int y = 0; y < attInfo.size(); y++) {
                            ArrayList attIds = (ArrayList) attInfo.get(y);
                            if (x == 0 && ((String) attIds.get(1)).trim().equals("Availability")) {
                                attids_buffer.append(attIds.get(0));
                                attids_buffer.append(",");
                                x++;
                            } else if (!((String) attIds.get(1)).equals("Availability")) {
                                attids_buffer.append(attIds.get(0));
                                attids_buffer.append(",");
                                x++;
                            } else {
                                y--;
                                x = 0;
                                k++;
                                todel.append(attids_buffer.substring(0, attids_buffer.lastIndexOf(",")));
                            }
                        }
                        System.out.println("the todel for QM:" + todel);
                        if (todel != null && todel.length() > 0) {
                            // The same id list is deleted from every attribute table in one batch,
                            // and the ids are dropped from AttributesGlobalCache before the batch
                            // runs.
                            todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID in (" + todel + ")");
                            todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (" + todel + ")");
                            todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID in (" + todel + ")");
                            todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (" + todel + ")");
                            todelete.addBatch("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in (" + todel + ")");
                            AttributesGlobalCache.removeAttributesFromCache(todel.toString());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // executeBatch runs even when nothing was queued.
            todelete.executeBatch();
            todelete.clearBatch();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                todelete.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Lists candidate hosts for a Query Monitor of type monType as entries numbered from 0. Query
     * Monitors with that Database value come first, ordered by HostType. Monitors of the matching
     * regular type follow, read through the InetService and AM_RESOURCECONFIG joins for MsSQL,
     * MySQL, Sybase and DB2, or else from that type's authentication table. Each entry holds
     * RESOURCEID, HostName, Port and username, plus kerberos and DriverType for MsSQL and
     * DriverType for MySQL.
     */
    public static Map<Integer,Map<String,String>> getMonitorDetailsForDBQMonitor(String monType){
        Map<Integer,Map<String,String>> l = new HashMap<Integer,Map<String,String>>();
        
        int count = 0;
        ResultSet result = null;
        String sc = DBQueryUtil.getSpecialCharToAppend();
        
        String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor"); //To get the Auth Table for Query Monitor
        
        //First collecting Host Details from Query Monitor List
         PreparedStatement ps = null;
        try {
            // sc quotes the mixed-case column names in the backend's quoting style.
            String query = "select * from "+queryTable+" where "+sc+"Database"+sc+"= ? order by "+sc+"HostType"+sc;
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, monType);
            result = ps.executeQuery();
            while(result.next()){
                Map<String, String> map = new HashMap<>();
                map.put("RESOURCEID", result.getString("RESOURCEID"));
                map.put("HostName", result.getString("HostName"));
                map.put("Port", result.getString("Port"));
                map.put("username", result.getString("Username"));
                if(monType.equals("MsSQL")){
                    map.put("kerberos",result.getString("Kerberos"));
                    map.put("DriverType",result.getString("DriverType"));
                }else if("MySQL".equals(monType)){
                    map.put("DriverType",result.getString("mysqlDriverType"));
                }
                l.put(count, map);
                count ++;
            }
        }catch(Exception e){
            AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type"+monType+" : Exception :: "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(result);
            AMConnectionPool.closePreparedStatement(ps);
        }
        
        //Next collect host details from the monitors of the concerned type
        String monitorType = getconcernedMonitorType(monType);
        
        if("MsSQL".equals(monType) || "MySQL".equals(monType) || "Sybase".equals(monType) || "DB2".equals(monType)){ // Checks if MsSQL, MYSQL,SYBASE or DB2 Query Monitor

            try {
                String query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD from "
                        + "AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ?";

                // For MsSQL and MySQL the query also joins AM_RESOURCECONFIG_EXT to read the
                // kerberos and driver columns, so a monitor without an _EXT row is not listed.
                if ("MSSQL-DB-server".equals(monitorType)) {
                    query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.KERBEROSAUTH,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from "
                            + "AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.TYPE = ? "
                            + "join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
                } else if ("MYSQL-DB-server".equals(monitorType)) {
                    query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from "
                            + "AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ? "
                            + "join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
                }
                // On an admin server whose own backend is MSSQL or MySQL, the resources listed
                // under am.diagnostics.mssql or am.diagnostics.mysql in AM_GLOBALCONFIG are left
                // out for that type.
                if (EnterpriseUtil.isAdminServer() && (DBQueryUtil.isMssql() && "MSSQL-DB-server".equals(monitorType))) { // Checks if MSSQL Diagnostics is enabled in Admin server and if its a MSSQL Query Monitor
                    query = query + " AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mssql')";
                } else if (EnterpriseUtil.isAdminServer() && (DBQueryUtil.isMysql() && "MYSQL-DB-server".equals(monitorType))) { // Checks if MYSQL Diagnostics is enabled in Admin server and if its a MYSQL Query Monitor
                    query = query + " AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mysql')";
                }

                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, monitorType);
                result = AMConnectionPool.executeQuery(ps);
                while (result.next()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("RESOURCEID", result.getString("RESOURCEID"));
                    map.put("HostName", result.getString("TARGETNAME"));
                    map.put("Port", result.getString("PORTNO"));
                    map.put("username", result.getString("USERNAME"));
                    if (monType.equals("MsSQL")) {
                        map.put("kerberos", result.getString("kerberosauth"));
                        map.put("DriverType", result.getString("driverfordbconnection"));
                    } else if ("MySQL".equals(monType)) {
                        map.put("DriverType", result.getString("driverfordbconnection"));
                    }
                    l.put(count, map);
                    count++;
                }
            } catch (Exception e) {
                AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(result, ps);
            }
        } else { // Check if Supportted Query Monitor for Getting Host Details from Auth Table
            
            queryTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
            try {
                String query = "select * from " + queryTable;
                // The same exclusion applies to PostgreSQL monitors on a pgsql backend, using
                // am.diagnostics.pgsql.
                if (EnterpriseUtil.isAdminServer() && DBQueryUtil.isPgsql() && "PostgreSQL".equals(monitorType)) {
                    query = query + " where RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME='am.diagnostics.pgsql')";
                }
                result = AMConnectionPool.executeQueryStmt(query);

                while (result.next()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("RESOURCEID", result.getString("RESOURCEID"));
                    // Column names differ per authentication table. AS400DB2 has no port column
                    // and gets "0". Types not listed here add an entry with RESOURCEID only.
                    if (monitorType.equals("AS400DB2")) {
                        map.put("HostName", result.getString("HostName"));
                        map.put("Port", "0");
                        map.put("username", result.getString("username"));
                    } else if (monitorType.equals("Informix")) {
                        map.put("HostName", result.getString("hostname"));
                        map.put("Port", result.getString("port"));
                        map.put("username", result.getString("username"));
                    } else if (monitorType.equals("ORACLE-DB-server")) {
                        map.put("HostName", result.getString("host"));
                        map.put("Port", result.getString("port"));
                        map.put("username", result.getString("username"));
                    } else if (monitorType.equals("PostgreSQL")) {
                        map.put("HostName", result.getString("HostName"));
                        map.put("Port", result.getString("Port"));
                        map.put("username", result.getString("UserName"));
                    } else if (monitorType.equals("SapHana")) {
                        if ("true".equals(result.getString("isOndemand"))) { //Removing SAP Cloud Showing as a host
                            continue;
                        }
                        map.put("HostName", result.getString("host"));
                        map.put("Port", result.getString("port"));
                        map.put("username", result.getString("dbUser"));
                    } else if (monitorType.equals("MaxDB")) {
                        map.put("HostName", result.getString("host"));
                        map.put("Port", result.getString("port"));
                        map.put("username", result.getString("UserName"));
                    }
                    l.put(count, map);
                    count++;
                }
            } catch (Exception e) {
                AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(result);
            }
            
        }
        return l;
    }
    
    /**
     * Turns the host list into display key and detail value, in first-insertion order. The key is
     * host/port(user) and the value type#resourceid/host/port(user), the form
     * getHostdetailsfromString parses. A later entry with the same key overwrites the earlier one
     * in place, so a regular monitor's entry replaces a Query Monitor's entry for the same host,
     * port and user.
     */
    public static LinkedHashMap getexistinghostdetailsForDBQMonitor(String monType){
        LinkedHashMap hm = new LinkedHashMap<String,String>();
        try{
            String value = "";
            
            Map<Integer,Map<String,String>> l = getMonitorDetailsForDBQMonitor(monType);
            int ind = 1;
            ArrayList<String> values = new ArrayList<String>();
            HashMap<String,Integer> counter = new HashMap<String,Integer>(); 
            for(Integer count : l.keySet()){

                Map<String,String> map = l.get(count);
                String s = map.get("HostName").toString()+"/"+map.get("Port").toString()+"("+map.get("username").toString()+")";
                value = monType+"#"+map.get("RESOURCEID").toString()+"/"+s;
                
                // MsSQL values get kerberos#driver right after ")", defaulting to
                // false#jtdsjdbcdriver when either is missing. Host sql1, port 1433, user sa and
                // id 10002 give key sql1/1433(sa) and value
                // MsSQL#10002/sql1/1433(sa)false#jtdsjdbcdriver. An exact repeat of key and
                // options, ignoring case, is skipped; the same key with other options is stored
                // under the key with "-1" added.
                if(monType.equals("MsSQL")){
                    String additionalValue = "false#jtdsjdbcdriver";
                    if(map.get("kerberos")!= null && map.get("DriverType")!= null){
                        additionalValue = map.get("kerberos").toString()+"#"+map.get("DriverType").toString();
                    }
                    
                    if(!values.contains((s+additionalValue).toLowerCase())){
                        int ct = 0;
                        value = value + additionalValue;
                        if(hm.containsKey(s)){
                            ct = counter.get(s)+1;
                            String prevAdditionalValue = (String)hm.get(s);
                            prevAdditionalValue = prevAdditionalValue.substring(prevAdditionalValue.indexOf(")")+1);
                            s = s+"-"+ct;
                        }
                        hm.put(s,value);
                        counter.put(s,ct);
                        values.add((s+additionalValue).toLowerCase());
                    } 
                    
                }else if("MySQL".equals(monType)){
                    // MySQL entries are added only when a driver type is known, with "#" and the
                    // driver appended after ")"; an entry without one does not appear at all.
                    String additionalValue = "#mariadbdriver";
                    if(map.get("DriverType")!= null && !"".equals(map.get("DriverType"))){
                        additionalValue = "#"+map.get("DriverType").toString();
                        value = value +additionalValue;
                        hm.put(s,value);
                    }
                }else {
                    hm.put(s,value);
                }
            }

        }catch(Exception e){
            AMLog.debug("Query Util : Error while getting Host Details : for MonitorType ="+monType+", Error ="+e.getMessage());
            e.printStackTrace();
        }
        return hm;
          
    }
    
    /**
     * Reads the stored password of the mapped resource. A mapped Query Monitor is read from the
     * Query Monitor authentication table. Otherwise MsSQL, MySQL, Sybase and DB2 read
     * AM_RESOURCECONFIG through DBQueryUtil.decodeBytes, and the other types read their monitor
     * type's authentication table through DBQueryUtil.decode. Returns "" when no row exists or the
     * lookup fails.
     */
    public static String getPassword(String monType, Long mappedResourceID) {
        ResultSet result = null;
        String query = "";
        try {
            String monitorType = "";
            if (isQueryMonitor(Long.toString(mappedResourceID))) {
                monitorType = "QueryMonitor";
            } else {
                monitorType = getconcernedMonitorType(monType);
            }

            if(monitorType != "QueryMonitor" && (monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("Sybase") || monType.equals("DB2"))){
                query  = "select "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.RESOURCEID ="+mappedResourceID;
                result = AMConnectionPool.executeQueryStmt(query);
                if (result.next()) {
                    // The column is read as bytes and turned into a String with the platform
                    // charset; a null column gives "".
                    return (result.getBytes("PASSWORD") == null ? "" : (new String(result.getBytes("PASSWORD"))));
                } else {
                    return "";
                }
            } else {
                String sc = DBQueryUtil.getSpecialCharToAppend();
                String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
                query = "select " + DBQueryUtil.decode("\"Password\"") + " as PASSWORD from " + monitorTable + " where ResourceID=" + mappedResourceID;
                // The column is "Password" in double quotes by default. It is unquoted for a MySQL
                // backend (except SapHana) and for the Oracle, AS400DB2 and Informix tables, and
                // for SapHana it is dbPassword quoted with sc.
                if ((DBQueryUtil.isMysql() && !"SapHana".equalsIgnoreCase(monitorType)) || "ORACLE-DB-server".equalsIgnoreCase(monitorType) || "AS400DB2".equalsIgnoreCase(monitorType) || "Informix".equalsIgnoreCase(monitorType)) {
                    query = "select " + DBQueryUtil.decode("Password") + " as PASSWORD from " + monitorTable + " where ResourceID=" + mappedResourceID;
                } else if ("SapHana".equalsIgnoreCase(monitorType)) {
                    query = "select " + DBQueryUtil.decode(sc + "dbPassword" + sc) + " as PASSWORD from " + monitorTable + " where ResourceID=" + mappedResourceID;
                }
                result = AMConnectionPool.executeQueryStmt(query);
                if (result.next()) {
                    return result.getString("PASSWORD");
                } else {
                    return "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Query Util : Error while getting password for Monitor type =" + monType + ", mappedResourceID = " + mappedResourceID + ", Error =" + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        return "";
        
    }
    
    /**
     * Maps a Query Monitor Database value to its regular monitor type: MsSQL becomes
     * MSSQL-DB-server and Postgres becomes PostgreSQL, for example. Any other value, including
     * null, comes back unchanged.
     */
    public static String getconcernedMonitorType(String monType) {
        if(monType != null && (monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("Sybase") || monType.equals("DB2") || monType.equals("Oracle") || monType.equals("Postgres")
                                || monType.equals("SAPHANA") || monType.equals("MaxDB"))){
            return monType.equals("MsSQL") ? "MSSQL-DB-server" : monType.equals("MySQL") ? "MYSQL-DB-server" : monType.equals("Sybase") ? "SYBASE-DB-server" : monType.equals("DB2") ? "DB2-server" : monType.equals("Oracle") ? "ORACLE-DB-server" : monType.equals("SAPHANA") ? "SapHana"
                    : monType.equals("MaxDB") ? "MaxDB" : "PostgreSQL";  
        }else{
            return monType;
        }
    }

    /**
     * True only when the id has a row in AM_ManagedObject; a failed lookup counts as absent.
     */
    public static boolean isPresent(Long mappedResourceID) {
        ResultSet result = null;
        try {
            try {
                result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where RESOURCEID=" + mappedResourceID);
                if(result.next()){
                    return true;
                }
                else {
                    return false;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("Query Util : Exception while checking if the ResourceID is present for ResourceID =" + mappedResourceID + ", Message = " + e.getMessage());
                return false;
            }
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
    }
    
    /**
     * Returns the MAPPEDRESOURCEID stored for a Query Monitor, or "-1" when there is no row or the
     * lookup fails; otherwise whatever the column holds, which may be null or empty.
     */
    private static String getMappedResourceID(Long resourceID) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select MAPPEDRESOURCEID from " + DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor") + " where RESOURCEID=" + resourceID);
            if (result.next()) {
                return result.getString("MAPPEDRESOURCEID");
            }
            else {
                return "-1";
            }
        }
        catch (Exception e) {
           e.printStackTrace();
           AMLog.debug("Query Util : Failed while retrieving Mapped ResourceID = " + resourceID+", Message ="+e.getMessage());
           return "-1";
        } 
        finally {
            AMConnectionPool.closeResultSet(result);
        }

    }

    /**
     * Compares the resource's type name with QueryMonitor, ignoring case; the id must parse as an
     * int.
     */
    public static Boolean isQueryMonitor(String mappedResourceID){
      if("QueryMonitor".equalsIgnoreCase(DBUtil.getTypeName(Integer.parseInt(mappedResourceID)))){
          return true;
      }
      return false;
    }

    /**
     * Parses a host string back into its parts. For "MySQL#10001/db1/3306(root)#mysqldriver" it
     * gives HostName db1, port 3306, username root (doubled backslashes collapsed to one),
     * mappedResourceID 10001 and drivertype mysqldriver. MsSQL takes kerberos between ")" and the
     * last '#' and the driver after it, or false and jtdsjdbcdriver when no '#' follows ")". A
     * malformed string keeps the keys set so far and logs the error.
     */
    public static Properties getHostdetailsfromString(String existingDB) {
        Properties p = new Properties();
        try {
            p.setProperty("HostName", existingDB.substring(existingDB.indexOf("/") + 1, existingDB.lastIndexOf("/")));
            p.setProperty("port", existingDB.substring(existingDB.lastIndexOf("/") + 1, existingDB.indexOf("(")));
            p.setProperty("username", existingDB.substring(existingDB.indexOf("(") + 1, existingDB.indexOf(")")).replace("\\\\", "\\"));
            p.setProperty("mappedResourceID",existingDB.substring(existingDB.indexOf("#")+1, existingDB.indexOf("/")));
            String dbType = existingDB.substring(0,existingDB.indexOf("#"));
            if("MsSQL".equalsIgnoreCase(dbType)){
                boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
                if(isAdditionalOptionsPresent){
                    p.setProperty("kerberos", existingDB.substring(existingDB.indexOf(")") + 1, existingDB.lastIndexOf("#")));
                    p.setProperty("drivertype", existingDB.substring(existingDB.lastIndexOf("#") + 1));
                }else{//Setting the default options when its not present.
                    p.setProperty("kerberos", "false");
                    p.setProperty("drivertype", "jtdsjdbcdriver"); //Setting the default driver as jtds.
                }
            } else if ("MySQL".equalsIgnoreCase(dbType)) {
                boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
                if (isAdditionalOptionsPresent) {
                    p.setProperty("drivertype", existingDB.substring(existingDB.indexOf(")") + 2, existingDB.length()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("QueryUtil : Error while getting the required host details from the String, ExistingDB String =" + existingDB+", Message ="+e.getMessage());
        }
        return p;
    }
            
    /**
     * Returns true when a query must be rejected, and a blank query always is. Other queries are
     * checked only in read-only mode, meaning the readonly option is on and stored procedures are
     * off. The lower-cased text, split on ';', must then be one statement starting with "select "
     * or "show ". "select a from t;" passes because split drops the trailing empty part; "select
     * 1; drop table t" fails. Outside read-only mode every non-blank query passes.
     */
    public static boolean validateQueryWithSelect(String query){
        boolean readOnly = DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"));
        if(query == null || query.trim().equals("")){
            return true;
        }
        else {
            boolean queryFail = false;
            if (readOnly) {
                String[] queryArr = query.toLowerCase().trim().split(";");
                if (queryArr.length == 1 && (queryArr[0].startsWith("select ") || queryArr[0].startsWith("show "))) {
                    queryFail = false;
                }
                else {
                    queryFail = true;
                }
            }
            return queryFail;
        }
    }
    
    /**
     * Database types whose SSL flag getConnection reads from the mapped resource. A new list is
     * built on each call, and the contains check is case-sensitive.
     */
    public static List<String> sslSupported(){
        List<String> sslMonitors = new ArrayList<String>();
        sslMonitors.add("MsSQL");
        sslMonitors.add("MySQL");
        sslMonitors.add("Postgres");
        sslMonitors.add("Oracle");
        sslMonitors.add("DB2");
        return sslMonitors;
    }
    
    /**
     * First words that insertQryAttributes refuses; the caller upper-cases the word before the
     * contains check.
     */
    public static List<String> restrictedQueries(){
        List<String> query = new ArrayList<String>();
        query.add("CREATE");
        query.add("UPDATE");
        query.add("ALTER");
        query.add("DELETE");
        query.add("DROP");
        query.add("TRUNCATE");
        
        return query;
        
    }

    /**
     * Adds or replaces the driver suffix in the stored ExistingDatabaseDetail of Query Monitors
     * mapped to mappedResId. The first matching row is read. Without a #mariadbdriver or
     * #mysqldriver suffix, "#" and driverType are appended; with the other token present, it is
     * replaced. The result is written to every row with that mapped id, so
     * "MySQL#10001/db1/3306(root)" with mysqldriver becomes
     * "MySQL#10001/db1/3306(root)#mysqldriver".
     */
    public static void checkAndUpdateDriverTypeForMySQL(long mappedResId, String driverType) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String baseid = "-1";
            baseid = Constants.getTypeId("QueryMonitor");
            String tableName = "AM_ARGS_"+baseid;
            String existingDBDetail = "";
            String existingDBDetailQuery = "SELECT "+DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail")+" FROM "+tableName+" WHERE "+DBQueryUtil.escapeDBColumn("mappedresourceid")
                    + " = '" + mappedResId + "'";
            rs = AMConnectionPool.executeQueryStmt(existingDBDetailQuery);
            if (rs.next()) {
                existingDBDetail = rs.getString(1);
                if (!existingDBDetail.contains("#" + MARIADB_DRIVER_TYPE) && !existingDBDetail.contains("#" + MYSQL_DRIVER_TYPE)) {
                    existingDBDetail = existingDBDetail + "#" + driverType;
                } else {
                    if (!existingDBDetail.contains(driverType)) {
                        if (existingDBDetail.contains(MARIADB_DRIVER_TYPE)) {
                            existingDBDetail = existingDBDetail.replace(MARIADB_DRIVER_TYPE, driverType);
                        } else if (existingDBDetail.contains(MYSQL_DRIVER_TYPE)) {
                            existingDBDetail = existingDBDetail.replace(MYSQL_DRIVER_TYPE, driverType);
                        }
                    }
                }
                String updateExistingDBQuery = "UPDATE " + tableName + " set " + DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail") + " = ? WHERE " + DBQueryUtil.escapeDBColumn("mappedresourceid") + " = ?";
                ps = AMConnectionPool.getPreparedStatement(updateExistingDBQuery);
                ps.setString(1, existingDBDetail);
                ps.setString(2, String.valueOf(mappedResId));
                AMConnectionPool.executeUpdateStmt(ps);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Reads the MySQL driver type for a resource from the Query Monitor arguments table. When that
     * yields "", including when no row is found, DRIVERFORDBCONNECTION from AM_RESOURCECONFIG_EXT
     * is used instead. Returns "" when neither query finds a row.
     */
    private static String getDriverTypeForResourceID(long mappedResourceID) {
        ResultSet rs = null;
        String driverType = "";
        try {
            Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
            String driverTypeQuery = "SELECT "+DBQueryUtil.escapeDBColumn("mysqlDriverType")+" FROM AM_ARGS_"+typeID+ " WHERE RESOURCEID = "+mappedResourceID; 
                    
            rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
            if (rs.next()) {
                driverType = rs.getString(1);
            }

            if ("".equals(driverType)) { // If driverType is not configured in webclient, then try getting from AM_RESOURCECONFIG_EXT
                driverTypeQuery = "SELECT DRIVERFORDBCONNECTION FROM AM_RESOURCECONFIG_EXT WHERE RESOURCEID = " + mappedResourceID;
                AMConnectionPool.closeResultSet(rs);
                rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
                if(rs.next())
                {
                 driverType = rs.getString(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return driverType;
    }
    
}
