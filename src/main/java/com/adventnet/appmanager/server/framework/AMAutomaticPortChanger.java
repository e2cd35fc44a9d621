package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Holds the server's port and tuning settings.
 * The ports and most settings come from &lt;home&gt;/conf/AMServer.properties (home is the parent of
 * the working directory). At start (AMServerStartup) the configured ports are checked and, when
 * one is taken by another program, moved to the next free port and written back to
 * AMServer.properties. The product database details (host, port, name, user, password) come from
 * working/conf/database_params.conf. Once the database is up, the server process takes the values
 * that live in AM_SERVERCONFIG (updateserverConfigValues).
 */
public class AMAutomaticPortChanger {

    /** Keys of AMServer.properties. */
    public static final String WEBSERVER_PORT_KEY = "am.webserver.port";
    public static final String SSL_PORT_KEY = "am.ssl.port";
    public static final String DB_PORT_KEY = "am.db.port";
    /** Older name of the database port key, read when am.db.port is missing. */
    public static final String OLD_DB_PORT_KEY = "am.mysql.port";
    public static final String DB_CHECK_KEY = "am.dbport.check";
    public static final String SHUTDOWN_PORT_KEY = "am.shutdown.port";
    public static final String RMI_PORT_KEY = "am.rmiregistry.port";
    public static final String TOMCAT_SHUTDOWN_PORT_KEY = "am.tomcatshutdown.port";
    public static final String WEBCONTAINER_PORT_KEY = "am.webcontainer.port";
    public static final String WEBSERVER_CHECK_KEY = "am.webserverport.check";
    public static final String HOSTNAME_KEY = "am.appmanager.hostname";
    public static final String SSO_KEY = "am.sso.enabled";

    /** Ports used when AMServer.properties names none (the same defaults InitWebSvr uses). */
    private static final String DEFAULT_WEBSERVER_PORT = "9090";
    private static final String DEFAULT_SSL_PORT = "8443";
    private static final String DEFAULT_WEBCONTAINER_PORT = "8009";
    private static final String DEFAULT_TOMCAT_SHUTDOWN_PORT = "8005";
    private static final String DEFAULT_SHUTDOWN_PORT = "2000";
    private static final String DEFAULT_RMI_PORT = "1099";
    private static final String DEFAULT_PGSQL_PORT = "15432";

    /** The contents of AMServer.properties. */
    public static Properties props = new Properties();

    /** Set by StartServer when the server starts for the first time after installation. */
    public static boolean FIRST_TIME_AM_START = false;

    /** Raw data retention in hours (am.rawdata.cleanuptime); -1 when not configured. */
    public static int rawDataRetentionTime = -1;

    /** "true" shows the changed alert message format (am.alertmessage.change). */
    public static String alertMsgChange = "false";

    /** CCSID for WebSphere MQ connections; "-1" leaves the MQ default in place. */
    public static String mqccsid = "-1";

    /** "false" keeps the rows of WebSphere MQ script tables that are missing in a poll. */
    public static String mqdelrow = "true";

    /** Whether the low disk space warning is printed at start (am.warnspace.enable). */
    public static boolean warn_space_enable = true;

    /** Whether scheduled reports are fetched over HTTPS (am.scheduleReports.enableSSL). */
    public static boolean useSecuredConForScheduledReports = false;

    private static boolean isWindows = false;
    private static String nmsHome = null;

    private static String webserverPort = null;
    private static String sslPort = null;
    private static String dbPort = null;
    private static String shutdownPort = null;
    private static String rmiPort = null;
    private static String tomcatShutdownPort = null;
    private static String webcontainerPort = null;
    private static String dbCheckStatus = "false";

    private static String dbHostName = null;
    private static String dbUserName = null;
    private static String dbPassword = null;
    private static String dbName = null;

    private static String fileUnit = "KB";
    private static String dirUnit = "KB";
    private static String scriptDel = "false";
    private static String hostDiskDel = "false";
    private static String processInstance = "false";
    private static String rowCount = "1000";
    private static String trayIconStatus = "true";
    private static String confdataCleanupInterval = "30";
    private static int queryTimeout = 60;
    private static int exeActionSize = 8191;
    private static int ftpFileSize = 10;
    private static int adminPollsTryCount = 3;
    private static boolean enableHttp = true;

    private static boolean adAutoDiscoveryEnabled = false;
    private static boolean defaultDiscoveryEnabled = true;
    private static boolean resourcePoolDiscoveryEnabled = true;
    private static int totalServerToAddForPluginDiscovery = 50;
    private static String orderOfApplicationsToBeAdded = "";
    private static String autoDiscoveryType = "disable";

    static {
        checkwindows();
    }

    public static void checkwindows() {
        String name = System.getProperty("os.name", "");
        isWindows = name.startsWith("Windows") || name.startsWith("windows");
    }

    public static boolean isWindows() {
        return isWindows;
    }

    /**
     * Takes the working directory (the one holding conf/database_params.conf) and loads the
     * settings of the server from it.
     */
    public static void setproperties(String home) {
        if (home != null) {
            nmsHome = home;
        }
        loadServerProperties();
        readPorts();
        readDatabaseParams();
    }

    /**
     * First call of the start: reads AMServer.properties and database_params.conf.
     */
    public static void callfirst() {
        checkwindows();
        setproperties(nmsHome);
    }

    /** Reads AMServer.properties again, for the server process. */
    public static void loadCommonProps() {
        setproperties(nmsHome);
    }

    /**
     * Reads the data collection settings that AMServer.properties may carry.
     */
    public static void callfirstPerformanceProps() {
        fileUnit = props.getProperty("am.file.unit", fileUnit).trim();
        dirUnit = props.getProperty("am.directory.unit", dirUnit).trim();
        hostDiskDel = props.getProperty("am.host.disk.delete", hostDiskDel).trim();
        processInstance = props.getProperty("am.process.instance", processInstance).trim();
        rowCount = props.getProperty("am.querymonitor.rowcount", rowCount).trim();
        alertMsgChange = props.getProperty("am.alertmessage.change", alertMsgChange).trim();
        mqccsid = props.getProperty("am.mq.ccsid", mqccsid).trim();
        mqdelrow = props.getProperty("am.mq.deleterow", mqdelrow).trim();
        trayIconStatus = props.getProperty("am.trayicon.status", trayIconStatus).trim();
        warn_space_enable = !"false".equalsIgnoreCase(props.getProperty("am.warnspace.enable", "true").trim());
        if ("true".equalsIgnoreCase(props.getProperty("am.scheduleReports.enableSSL", "false").trim())) {
            useSecuredConForScheduledReports = true;
        }
        exeActionSize = getIntProperty("am.action.execprog.size", exeActionSize);
        ftpFileSize = getIntProperty("am.ftp.filesize", ftpFileSize);
        adminPollsTryCount = getIntProperty("am.adminserver.polls.trycount", adminPollsTryCount);
        rawDataRetentionTime = getIntProperty("am.rawdata.cleanuptime", rawDataRetentionTime);
        adAutoDiscoveryEnabled = "true".equalsIgnoreCase(props.getProperty("am.ad.autodiscovery.enabled", "false").trim());
        defaultDiscoveryEnabled = !"false".equalsIgnoreCase(props.getProperty("am.default.discovery.enabled", "true").trim());
        resourcePoolDiscoveryEnabled = !"false".equalsIgnoreCase(props.getProperty("am.resourcepool.discovery.enabled", "true").trim());
        totalServerToAddForPluginDiscovery = getIntProperty("am.plugin.discovery.servercount", totalServerToAddForPluginDiscovery);
        orderOfApplicationsToBeAdded = props.getProperty("am.plugin.discovery.applicationorder", orderOfApplicationsToBeAdded).trim();
        autoDiscoveryType = props.getProperty("am.plugin.discovery.type", autoDiscoveryType).trim();
    }

    /**
     * Takes the settings kept in AM_SERVERCONFIG (call after DBUtil.loadAllServerConfigsToCache).
     * For the raw data retention a value in AMServer.properties is kept over the database one.
     */
    public static void updateserverConfigValues() {
        try {
            String value = DBUtil.getServerConfigValue("am.query.timeout");
            if (value != null) {
                queryTimeout = Integer.parseInt(value.trim());
            }
        } catch (Exception e) {
            AMLog.debug("AMAutomaticPortChanger : am.query.timeout is not a number : " + e.getMessage());
        }
        try {
            String value = DBUtil.getServerConfigValue("am.confdata.cleanupinterval");
            if (value != null) {
                confdataCleanupInterval = value.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String value = DBUtil.getServerConfigValue("am.script.deleterow");
            if (value != null) {
                scriptDel = value.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (props.getProperty("am.rawdata.cleanuptime") == null) {
            try {
                String value = DBUtil.getServerConfigValue("am.rawdata.cleanuptime");
                if (value != null) {
                    rawDataRetentionTime = Integer.parseInt(value.trim());
                }
            } catch (Exception e) {
                AMLog.debug("AMAutomaticPortChanger : am.rawdata.cleanuptime is not a number : " + e.getMessage());
            }
        }
    }

    /**
     * Writes rawDataRetentionTime as the cleanup interval of the raw data tables and as the
     * am.rawdata.cleanuptime server setting.
     */
    public static void updateDatacleanupEntries() {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=? where TABLENAME in (select distinct DATATABLE from AM_ATTRIBUTES_EXT)"); //No I18N
            ps.setString(1, String.valueOf(rawDataRetentionTime));
            ps.executeUpdate();
            DBUtil.updateServerConfigValue("am.rawdata.cleanuptime", String.valueOf(rawDataRetentionTime)); //No I18N
            AMLog.debug("AMAutomaticPortChanger : raw data retention set to " + rawDataRetentionTime + " hours");
        } catch (Exception e) {
            AMLog.debug("AMAutomaticPortChanger : updateDatacleanupEntries failed : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Checks the ports of the server. A port that another program holds is moved to the next
     * free one (at most retryCount tries) and the new port is written to AMServer.properties.
     * When checkPorts is false nothing is changed.
     */
    public static void checkNChange(boolean checkPorts, int retryCount, File logs) {
        if (!checkPorts) {
            return;
        }
        if (props.isEmpty()) {
            setproperties(nmsHome);
        }
        String[][] ports = {
            {WEBSERVER_PORT_KEY, getwebserverport()},
            {SSL_PORT_KEY, getsslport()},
            {SHUTDOWN_PORT_KEY, getshutdownport()},
            {RMI_PORT_KEY, getrmiport()},
            {TOMCAT_SHUTDOWN_PORT_KEY, tomcatshutdownport()},
            {WEBCONTAINER_PORT_KEY, getwebcontainerport()},
        };
        List<String> inUse = new ArrayList<String>();
        List<String> changedKeys = new ArrayList<String>();
        StringBuilder message = new StringBuilder();
        for (String[] entry : ports) {
            int port;
            try {
                port = Integer.parseInt(entry[1].trim());
            } catch (Exception e) {
                continue;
            }
            if (port <= 0) {
                continue;
            }
            if (!isPortOccupied(port) && !inUse.contains(String.valueOf(port))) {
                inUse.add(String.valueOf(port));
                continue;
            }
            int newPort = -1;
            for (int i = 1; i <= retryCount; i++) {
                int candidate = port + i;
                if (candidate > 65535) {
                    break;
                }
                if (!inUse.contains(String.valueOf(candidate)) && !isPortOccupied(candidate)) {
                    newPort = candidate;
                    break;
                }
            }
            if (newPort == -1) {
                message.append("Port ").append(port).append(" (").append(entry[0]).append(") is used by another application and no free port was found. Please free the port.\n"); //No I18N
                continue;
            }
            inUse.add(String.valueOf(newPort));
            props.setProperty(entry[0], String.valueOf(newPort));
            changedKeys.add(entry[0]);
            message.append("Port ").append(port).append(" (").append(entry[0]).append(") is used by another application. Using port ").append(newPort).append(" instead.\n"); //No I18N
        }
        if (!changedKeys.isEmpty()) {
            storeServerProperties(changedKeys);
            readPorts();
        }
        if (message.length() > 0) {
            System.out.println(message.toString());
            writeToLog(logs, message.toString());
        }
    }

    /**
     * Records the name of this host as am.appmanager.hostname in AMServer.properties.
     */
    public static void updateHostDetails() {
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            if (hostName != null && !hostName.equals(props.getProperty(HOSTNAME_KEY))) {
                props.setProperty(HOSTNAME_KEY, hostName);
                storeServerProperties(java.util.Collections.singletonList(HOSTNAME_KEY));
            }
        } catch (Exception e) {
            System.out.println("AMAutomaticPortChanger : unable to update the host name : " + e.getMessage()); //No I18N
        }
    }

    /**
     * Writes the ports the running server uses to working/conf/LatestPorts.properties.
     */
    public static void createLatestPortPropertiesFile() throws Exception {
        Properties latest = new Properties();
        latest.setProperty(WEBSERVER_PORT_KEY, getwebserverport());
        latest.setProperty(SSL_PORT_KEY, getsslport());
        latest.setProperty(DB_PORT_KEY, getDBPort());
        latest.setProperty(SHUTDOWN_PORT_KEY, getshutdownport());
        latest.setProperty(RMI_PORT_KEY, getrmiport());
        latest.setProperty(TOMCAT_SHUTDOWN_PORT_KEY, tomcatshutdownport());
        latest.setProperty(WEBCONTAINER_PORT_KEY, getwebcontainerport());
        File file = new File(getWorkingDir() + File.separator + "conf" + File.separator + "LatestPorts.properties"); //No I18N
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            latest.store(out, "Ports in use"); //No I18N
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes a new PostgreSQL port to AMServer.properties (am.db.port), to the URLs of
     * conf/database_params.conf and conf/PGSQL/database_params.conf, and to
     * pgsql/data/amdb/postgres_ext.conf, all under the given working directory.
     */
    public static void updatePGSQLPortChanges(String workingDir, String newPort) {
        updatePGSQLPortChanges(workingDir, newPort, false);
    }

    /**
     * As updatePGSQLPortChanges(String,String); with portFromPostgresExt true the port was read
     * from postgres_ext.conf, which is then left as it is.
     */
    public static void updatePGSQLPortChanges(String workingDir, String newPort, boolean portFromPostgresExt) {
        if (workingDir == null || newPort == null) {
            return;
        }
        newPort = newPort.trim();
        String previousHome = nmsHome;
        nmsHome = workingDir;
        try {
            loadServerProperties();
            props.setProperty(DB_PORT_KEY, newPort);
            storeServerProperties(java.util.Collections.singletonList(DB_PORT_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] paramFiles = {
            workingDir + File.separator + "conf" + File.separator + "database_params.conf",
            workingDir + File.separator + "conf" + File.separator + "PGSQL" + File.separator + "database_params.conf",
        };
        for (String paramFile : paramFiles) {
            replaceUrlPort(new File(paramFile), newPort);
        }
        if (!portFromPostgresExt) {
            File extConf = new File(workingDir + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator + "postgres_ext.conf");
            if (extConf.exists()) {
                List<String> lines = readLines(extConf);
                boolean found = false;
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    if (!found && line.trim().startsWith("port") && line.indexOf('=') != -1) {
                        lines.set(i, "port = " + newPort);
                        found = true;
                    }
                }
                if (!found) {
                    lines.add("port = " + newPort);
                }
                writeLines(extConf, lines);
            }
        }
        dbPort = newPort;
        if (previousHome != null && !previousHome.equals(workingDir)) {
            nmsHome = previousHome;
            loadServerProperties();
        }
    }

    /**
     * Splits a JDBC URL into HOST, PORT and DBNAME. Returns null when the URL has no
     * "//host" part.
     * jdbc:postgresql://host:port/db?x, jdbc:mysql://host:port/db,
     * jdbc:jtds:sqlserver://host:port/db;x and jdbc:sqlserver://host:port;databaseName=db are read.
     */
    public static Properties parseURL(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("//");
        if (start == -1) {
            return null;
        }
        Properties result = new Properties();
        String rest = url.substring(start + 2);
        int end = rest.length();
        for (char c : new char[]{'/', ';', '?', '&'}) {
            int idx = rest.indexOf(c);
            if (idx != -1 && idx < end) {
                end = idx;
            }
        }
        String hostPort = rest.substring(0, end);
        String host = hostPort;
        String port = null;
        if (hostPort.startsWith("[")) {
            int close = hostPort.indexOf(']');
            if (close != -1) {
                host = hostPort.substring(1, close);
                if (hostPort.length() > close + 1 && hostPort.charAt(close + 1) == ':') {
                    port = hostPort.substring(close + 2);
                }
            }
        } else if (hostPort.indexOf(':') != -1) {
            host = hostPort.substring(0, hostPort.indexOf(':'));
            port = hostPort.substring(hostPort.indexOf(':') + 1);
        }
        if (host.indexOf('\\') != -1) {
            // host\instance (SQL Server named instance)
            result.setProperty("INSTANCE", host.substring(host.indexOf('\\') + 1));
            host = host.substring(0, host.indexOf('\\'));
        }
        if (host.length() > 0) {
            result.setProperty("HOST", host);
        }
        if (port != null && port.length() > 0) {
            result.setProperty("PORT", port);
        }
        String tail = rest.substring(end);
        String database = null;
        if (tail.startsWith("/")) {
            database = tail.substring(1);
            int stop = database.length();
            for (char c : new char[]{';', '?', '&', '/'}) {
                int idx = database.indexOf(c);
                if (idx != -1 && idx < stop) {
                    stop = idx;
                }
            }
            database = database.substring(0, stop);
        }
        if (database == null || database.length() == 0) {
            for (String part : tail.split("[;?&]")) {
                int eq = part.indexOf('=');
                if (eq != -1 && part.substring(0, eq).trim().equalsIgnoreCase("databaseName")) {
                    database = part.substring(eq + 1).trim();
                }
            }
        }
        if (database != null && database.length() > 0) {
            result.setProperty("DBNAME", database);
        }
        return result;
    }

    /**
     * Loads a properties file; gives empty properties when it cannot be read.
     */
    public static Properties loadProperties(String fileName) {
        Properties properties = new Properties();
        if (fileName == null) {
            return properties;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return properties;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (Exception e) {
            System.out.println("AMAutomaticPortChanger : unable to read " + fileName + " : " + e.getMessage()); //No I18N
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return properties;
    }

    /**
     * True when the port cannot be bound on this host.
     */
    public static boolean isPortOccupied(int port) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(false);
            socket.bind(new InetSocketAddress(port));
            return false;
        } catch (Exception e) {
            return true;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first free port after port, trying at most retryCount ports; -1 when all are taken.
     */
    public static int getNewPort(int port, int retryCount) {
        for (int i = 1; i <= retryCount; i++) {
            int candidate = port + i;
            if (candidate > 65535) {
                break;
            }
            if (!isPortOccupied(candidate)) {
                return candidate;
            }
        }
        return -1;
    }

    /**
     * Shows a message to the user: on Windows with a display in a dialog, otherwise on the
     * console. With exit true the JVM ends afterwards.
     */
    public static void windowsportmessage(String message, boolean exit) {
        System.out.println(message);
        if (isWindows && !GraphicsEnvironment.isHeadless()) {
            try {
                JOptionPane.showMessageDialog(null, message);
            } catch (Throwable t) {
                System.out.println("AMAutomaticPortChanger : unable to show the message : " + t.getMessage()); //No I18N
            }
        }
        if (exit) {
            System.exit(1);
        }
    }

    public static String getwebserverport() {
        return webserverPort != null ? webserverPort : DEFAULT_WEBSERVER_PORT;
    }

    public static String getsslport() {
        return sslPort != null ? sslPort : DEFAULT_SSL_PORT;
    }

    /** The port the backend listens on for its shutdown request (NMS_BE_PORT). */
    public static String getshutdownport() {
        return shutdownPort != null ? shutdownPort : DEFAULT_SHUTDOWN_PORT;
    }

    public static String getrmiport() {
        return rmiPort != null ? rmiPort : DEFAULT_RMI_PORT;
    }

    public static String tomcatshutdownport() {
        return tomcatShutdownPort != null ? tomcatShutdownPort : DEFAULT_TOMCAT_SHUTDOWN_PORT;
    }

    public static String getwebcontainerport() {
        return webcontainerPort != null ? webcontainerPort : DEFAULT_WEBCONTAINER_PORT;
    }

    /** The port of the product database. */
    public static String getDBPort() {
        if (dbPort == null) {
            readPorts();
            readDatabaseParams();
        }
        return dbPort != null ? dbPort : DEFAULT_PGSQL_PORT;
    }

    public static String getMySQLPort() {
        return getDBPort();
    }

    public static String getmysqlport() {
        return getDBPort();
    }

    /** "true" when the database is the one bundled with the product (am.dbport.check). */
    public static String getdbcheckstatus() {
        return dbCheckStatus;
    }

    public static String getmysqlcheckstatus() {
        return dbCheckStatus;
    }

    public static String getHostName() {
        if (dbHostName == null) {
            readDatabaseParams();
        }
        return dbHostName;
    }

    public static String getUserName() {
        if (dbUserName == null) {
            readDatabaseParams();
        }
        return dbUserName;
    }

    public static String getPassword() {
        if (dbPassword == null) {
            readDatabaseParams();
        }
        return dbPassword;
    }

    public static String getDatabaseName() {
        if (dbName == null) {
            readDatabaseParams();
        }
        return dbName;
    }

    public static boolean isSsoEnabled() {
        return "true".equalsIgnoreCase(props.getProperty(SSO_KEY, "false").trim());
    }

    /** False when the web client is reached over HTTPS only (am.webserverport.check=false). */
    public static boolean getEnableHttp() {
        String check = System.getProperty(WEBSERVER_CHECK_KEY);
        if (check == null) {
            check = props.getProperty(WEBSERVER_CHECK_KEY, enableHttp ? "true" : "false");
        }
        return !"false".equalsIgnoreCase(check.trim());
    }

    public static String getFileUnit() {
        return fileUnit;
    }

    public static String getDirUnit() {
        return dirUnit;
    }

    public static String getScriptDel() {
        return scriptDel;
    }

    public static String getHostDiskDel() {
        return hostDiskDel;
    }

    public static String getProcessInstance() {
        return processInstance;
    }

    public static int getQueryTimeout() {
        return queryTimeout;
    }

    public static int getExeActionSize() {
        return exeActionSize;
    }

    public static int getFtpFileSize() {
        return ftpFileSize;
    }

    public static int getAdminPollstryCount() {
        return adminPollsTryCount;
    }

    public static String getRowCount() {
        return rowCount;
    }

    public static String gettrayiconstatus() {
        return trayIconStatus;
    }

    public static String getConfdataCleanupInterval() {
        return confdataCleanupInterval;
    }

    /**
     * The SAP alert types of &lt;home&gt;/conf/SAP.properties (am.sap.alerttype, comma separated).
     */
    public static String[] getSAPAlertTypes() {
        Properties sapProps = loadProperties(getHomeDir() + File.separator + "conf" + File.separator + "SAP.properties");
        String types = sapProps.getProperty("am.sap.alerttype", "").trim();
        if (types.length() == 0) {
            return new String[0];
        }
        String[] result = types.split(",");
        for (int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }

    public static boolean isADAutoDiscoveryEnabled() {
        return adAutoDiscoveryEnabled;
    }

    public static boolean isDefaultDiscoveryEnabled() {
        return defaultDiscoveryEnabled;
    }

    public static boolean isResourcePoolDiscoveryEnabled() {
        return resourcePoolDiscoveryEnabled;
    }

    public static int getTotalServerToAddForPluginDiscovery() {
        return totalServerToAddForPluginDiscovery;
    }

    public static String getOrderOfApplicationsToBeAdded() {
        return orderOfApplicationsToBeAdded;
    }

    public static String getAutoDiscoveryType() {
        return autoDiscoveryType;
    }

    private static String getWorkingDir() {
        if (nmsHome != null) {
            return nmsHome;
        }
        String rootDir = System.getProperty("webnms.rootdir");
        return rootDir != null ? rootDir : System.getProperty("user.dir");
    }

    private static String getHomeDir() {
        return getWorkingDir() + File.separator + "..";
    }

    private static File getServerPropertiesFile() {
        return new File(getHomeDir() + File.separator + "conf" + File.separator + "AMServer.properties");
    }

    private static void loadServerProperties() {
        File file = getServerPropertiesFile();
        if (file.exists()) {
            props = loadProperties(file.getPath());
        }
        callfirstPerformanceProps();
    }

    /**
     * Writes the given keys of props into AMServer.properties: the line of each key is replaced
     * (a missing key is appended); all other lines, comments included, stay as they are.
     */
    private static void storeServerProperties(List<String> keys) {
        File file = getServerPropertiesFile();
        if (!file.exists()) {
            return;
        }
        List<String> lines = readLines(file);
        List<String> written = new ArrayList<String>();
        for (int i = 0; i < lines.size(); i++) {
            String trimmed = lines.get(i).trim();
            if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!")) {
                continue;
            }
            int sep = indexOfSeparator(trimmed);
            String key = sep == -1 ? trimmed : trimmed.substring(0, sep).trim();
            if (keys.contains(key) && props.getProperty(key) != null) {
                lines.set(i, key + "=" + props.getProperty(key));
                written.add(key);
            }
        }
        for (String key : keys) {
            if (!written.contains(key) && props.getProperty(key) != null) {
                lines.add(key + "=" + props.getProperty(key));
            }
        }
        writeLines(file, lines);
    }

    private static int indexOfSeparator(String line) {
        int eq = line.indexOf('=');
        int colon = line.indexOf(':');
        if (eq == -1) {
            return colon;
        }
        if (colon == -1) {
            return eq;
        }
        return Math.min(eq, colon);
    }

    private static void readPorts() {
        webserverPort = trimmed(props.getProperty(WEBSERVER_PORT_KEY));
        sslPort = trimmed(props.getProperty(SSL_PORT_KEY));
        shutdownPort = trimmed(props.getProperty(SHUTDOWN_PORT_KEY));
        rmiPort = trimmed(props.getProperty(RMI_PORT_KEY));
        tomcatShutdownPort = trimmed(props.getProperty(TOMCAT_SHUTDOWN_PORT_KEY));
        webcontainerPort = trimmed(props.getProperty(WEBCONTAINER_PORT_KEY));
        String port = trimmed(props.getProperty(DB_PORT_KEY));
        if (port == null) {
            port = trimmed(props.getProperty(OLD_DB_PORT_KEY));
        }
        if (port != null) {
            dbPort = port;
        }
        dbCheckStatus = "true".equalsIgnoreCase(props.getProperty(DB_CHECK_KEY, "false").trim()) ? "true" : "false";
    }

    private static void readDatabaseParams() {
        File paramsFile = new File(getWorkingDir() + File.separator + "conf" + File.separator + "database_params.conf");
        if (!paramsFile.exists()) {
            return;
        }
        try {
            DBParamsParser dbpp = DBParamsParser.getInstance(paramsFile);
            Properties urlProps = parseURL(dbpp.getURL());
            if (urlProps != null) {
                dbHostName = urlProps.getProperty("HOST", "localhost");
                dbName = urlProps.getProperty("DBNAME");
                if (trimmed(props.getProperty(DB_PORT_KEY)) == null && trimmed(props.getProperty(OLD_DB_PORT_KEY)) == null && urlProps.getProperty("PORT") != null) {
                    dbPort = urlProps.getProperty("PORT");
                }
            }
            dbUserName = dbpp.getUserName();
            dbPassword = dbpp.getPassword();
        } catch (Exception e) {
            System.out.println("AMAutomaticPortChanger : unable to read " + paramsFile + " : " + e.getMessage()); //No I18N
        }
    }

    private static void replaceUrlPort(File paramsFile, String newPort) {
        if (!paramsFile.exists()) {
            return;
        }
        List<String> lines = readLines(paramsFile);
        boolean changed = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (!line.trim().startsWith("url")) {
                continue;
            }
            int slashes = line.indexOf("//");
            if (slashes == -1) {
                continue;
            }
            int hostStart = slashes + 2;
            int end = line.length();
            for (char c : new char[]{'/', ';', '?', ' '}) {
                int idx = line.indexOf(c, hostStart);
                if (idx != -1 && idx < end) {
                    end = idx;
                }
            }
            String hostPort = line.substring(hostStart, end);
            int colon = hostPort.lastIndexOf(':');
            if (hostPort.endsWith("]") || colon == -1) {
                hostPort = hostPort + ":" + newPort;
            } else {
                hostPort = hostPort.substring(0, colon) + ":" + newPort;
            }
            lines.set(i, line.substring(0, hostStart) + hostPort + line.substring(end));
            changed = true;
        }
        if (changed) {
            writeLines(paramsFile, lines);
        }
    }

    private static int getIntProperty(String key, int defaultValue) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String trimmed(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return value.trim();
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    private static void writeLines(File file, List<String> lines) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeToLog(File logs, String message) {
        if (logs == null) {
            return;
        }
        PrintWriter writer = null;
        try {
            File target = logs.isDirectory() ? new File(logs, "PortChanges.txt") : logs; //No I18N
            writer = new PrintWriter(new FileWriter(target, true));
            writer.println("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
