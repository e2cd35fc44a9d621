package com.adventnet.nms.startnms;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.startup.InitWebSvr;
import com.adventnet.appmanager.server.startup.StartServer;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.commonbe.GenericBEAPIImpl;
import com.adventnet.nms.commonbe.NotificationBEServer;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.InternalUtil;
import com.adventnet.nms.util.LogSessionBE;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.Remote;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import jdbc.CreateSchema;

/**
 * Test helper: starts the program once per test JVM from where its licence check lets it go on,
 * in target/test-home/working on the database of database_params.conf (emptied first): the
 * database bring-up of StartServer (REMOTEDB path), then NmsMainBE's steps and startNMSProcesses
 * with every process of NmsProcessesBE.conf. Tests of the jobs that the running back end reaches
 * call {@link #start()} and then work through the program.
 */
public final class BackEnd {

    private static final long START_TIMEOUT_MS = 4 * 60 * 1000L;
    private static boolean started;

    private BackEnd() {
    }

    /** The folder the program runs in (webnms.rootdir), with a trailing separator. */
    public static String root() throws Exception {
        return new File(".").getCanonicalPath() + File.separator;
    }

    /** The port of the program's web server (am.webserver.port, as InitWebSvr set it). */
    public static int webPort() {
        return Integer.parseInt(System.getProperty("webserver.port"));
    }

    /** The address of the program's web server, e.g. webURL("/api/v3/alarms"). */
    public static String webURL(String path) {
        return "http://localhost:" + webPort() + path;
    }

    /** The API key of a user of the program (AM_UserPasswordTable.APIKEY, as the program reads it). */
    public static String apiKey(String userName) throws Exception {
        java.sql.PreparedStatement ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(
                "select " + com.adventnet.appmanager.db.DBQueryUtil.decodeToString("APIKEY") + " as APIKEY from AM_UserPasswordTable where USERNAME=?");
        ps.setString(1, userName);
        java.sql.ResultSet rs = ps.executeQuery();
        try {
            return rs.next() ? rs.getString("APIKEY") : null;
        } finally {
            com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** A new connection to the program's database. */
    public static Connection connect() throws Exception {
        DBParamsParser params = DBParamsParser.getLatestInstance(new File(root() + "conf" + File.separator + "database_params.conf"));
        return DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
    }

    /**
     * Starts the back end (once) and waits until every process of NmsProcessesBE.conf is
     * initialised and the start has given the admin's API key; fails when that takes longer than
     * START_TIMEOUT_MS.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        String root = root();
        try (Connection con = connect(); Statement st = con.createStatement()) {
            st.execute("DROP SCHEMA public CASCADE");
            st.execute("CREATE SCHEMA public");
        }
        // the AppLog indexes of an earlier run belong to the emptied database
        org.apache.commons.io.FileUtils.deleteDirectory(new File(root + "server" + File.separator + "default" + File.separator + "univindexes"));

        // StartServer: what it has set before the database bring-up.
        Properties amServer = new Properties();
        try (FileInputStream in = new FileInputStream(root + ".." + File.separator + "conf" + File.separator + "AMServer.properties")) {
            amServer.load(in);
        }
        System.setProperty("webnms.rootdir", root.substring(0, root.length() - 1));
        System.setProperty("am.dbserver.type", amServer.getProperty("am.dbserver.type"));

        // StartServer's database bring-up (REMOTEDB path).
        Method createDBCryptProps = StartServer.class.getDeclaredMethod("createDBCryptProps");
        createDBCryptProps.setAccessible(true);
        createDBCryptProps.invoke(null);
        CreateSchema.main(new String[] {"NMS_HOME", root});
        HashMap sqldetails = StartServer.getPGSQLConnection();
        StartServer.generateKey(sqldetails);
        StartServer.getNativePingStatus(sqldetails);
        Method updateEncodeKey = StartServer.class.getDeclaredMethod("updateEncodeKey", HashMap.class);
        updateEncodeKey.setAccessible(true);
        updateEncodeKey.invoke(null, sqldetails);

        // Nmsstarter: the ports of AMServer.properties as system properties.
        System.setProperty("webserver.port", AMAutomaticPortChanger.getwebserverport());
        System.setProperty("ssl.port", AMAutomaticPortChanger.getsslport());

        // NmsMainBE.main up to its licence check: the arguments and serverparameters.conf.
        InternalUtil.setInternalProperty("SERVER_TYPE", "BE");
        PureServerUtils.smallNet = true;
        PureUtils.rootDir = root;
        PureUtils.usersDir = root;
        NmsUtil.readServerParams();
        PureServerUtils.useJDBC = true;
        int bePort = Integer.parseInt(NmsUtil.getParameter("NMS_BE_PORT"));
        String proto = NmsUtil.getParameter("BE_FE");
        InternalUtil.setInternalProperty("ROOT_DIR", root);
        InternalUtil.setInternalProperty("NMS_BE_FAILOVER", "true");
        FrameworkAPI.initializeResourceBundle();

        // After the licence check, in NmsMainBE's order (showLicenseDetails, which shows the
        // licence, left out).
        CreateSchema schemaWriter = new CreateSchema();
        schemaWriter.init(new String[] {"NMS_HOME", root});
        FrameworkAPI.init();
        InitializeServer.setServerParams();
        RelationalUtil.initMetaInfo();
        schemaWriter.closeAllConnections();
        System.setProperty("webserver.rootdir", root.substring(0, root.length() - 1) + File.separator + "apache");

        // StartServer's preparation of the web server: the Tomcat home, server.xml and
        // context.xml restored from conf/backup and filled by InitWebSvr (which sets webserver.port).
        String tomcat = "." + File.separator + "apache" + File.separator + "tomcat";
        System.setProperty("webcontainer.home", tomcat);
        System.setProperty("catalina.home", tomcat);
        // set beside them by StartServer: ESAPI reads its settings from conf (ESAPI.properties)
        System.setProperty("org.owasp.esapi.resources", "." + File.separator + "conf");
        String tomcatConf = root + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator;
        for (String name : new String[] {"server.xml", "context.xml"}) {
            java.nio.file.Files.copy(new File(tomcatConf + "backup" + File.separator + name).toPath(), new File(tomcatConf + name).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        InitWebSvr.main(new String[] {tomcatConf + "server.xml", tomcatConf + "context.xml", root.substring(0, root.length() - 1)});

        BEServerData beServerProp = new BEServerData();
        if (!BEFailOverManager.getInstance().isPrimaryRole()) {
            throw new IllegalStateException("an empty database makes this server the primary");
        }
        // NmsMainBE's choice: http on webserver.port when serverType is set (not AAM or MAS) and
        // am.ssl.enabled is false, else https on ssl.port.
        String serverType = System.getProperty("serverType");
        boolean http = serverType != null && !(serverType.equals("AAM") || serverType.equals("MAS")) && "false".equals(System.getProperty("am.ssl.enabled"));
        beServerProp.setWebServerPort(Integer.parseInt(System.getProperty(http ? "webserver.port" : "ssl.port")));
        beServerProp.setWebProtocol(http ? "http" : "https");
        beServerProp.setHostAddress(InetAddress.getLocalHost().getHostAddress());
        beServerProp.setBePort(proto.equalsIgnoreCase("TCP") ? bePort : -1);
        beServerProp.setRmiRegPort(NmsUtil.getRegistryPort());
        BEFailOverManager.getInstance().makeDBEntryForPrimary(beServerProp);
        BEFailOverManager.getInstance().doPrimaryTasks(beServerProp);

        // startNMSProcesses
        PureServerUtilsBE.initializeServerSocketBE(bePort);
        new BeginSmallProcess("NmsProcessesBE.conf");
        new GenericServerBE();
        new LogSessionBE();
        new NotificationBEServer();
        new PrintMessage();
        if (NmsUtil.getAPI("SeverityAPI") != null) {
            RMIUtil.bindObjectInRegistry((Remote) NmsUtil.getAPI("SeverityAPI"), "SeverityAPI", true);
        }
        RMIUtil.bindObjectInRegistry(GenericBEAPIImpl.getInstance(), "GenericBEAPI", true);
        RMIUtil.bindObjectInRegistry(ShutDownAPIImpl.getInstance(), "ShutDownAPI", true);
        started = true;

        // AMServerFramework reports itself initialised before the last steps of its start, one
        // of which gives the users their API keys (checkForAPIKey) and a later one schedules the
        // host polls of the monitors that lack their server rows (autoFillServerRelatedTables):
        // the admin's key is waited for, and the end of its start thread (BeginSmallProcess's),
        // so that monitors a test adds afterwards are not taken in by the start.
        long end = System.currentTimeMillis() + START_TIMEOUT_MS;
        while ((!notInitialized().isEmpty() || apiKey("admin") == null || frameworkStarting()) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        if (!notInitialized().isEmpty() || apiKey("admin") == null || frameworkStarting()) {
            throw new IllegalStateException("not started in " + START_TIMEOUT_MS + " ms: not initialised " + notInitialized()
                    + ", the admin's API key " + apiKey("admin") + ", AMServerFramework's start still running " + frameworkStarting());
        }
    }

    /** Whether the thread that runs AMServerFramework's callMain is still alive. */
    private static boolean frameworkStarting() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("AMServerFramework") && t.isAlive());
    }

    /** The processes of NmsProcessesBE.conf, in its order. */
    public static List<String> listedProcesses() throws Exception {
        List<String> names = new ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(new File(root() + "conf" + File.separator + "NmsProcessesBE.conf").toPath())) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens.length > 1 && tokens[0].equals("PROCESS")) {
                names.add(tokens[1]);
            }
        }
        return names;
    }

    /** The listed processes that are not initialised yet. */
    public static List<String> notInitialized() throws Exception {
        List<String> waiting = new ArrayList<>();
        for (String name : listedProcesses()) {
            RunProcessInterface process = (RunProcessInterface) NmsUtil.runProcessModules.get(name);
            if (process == null || !process.isInitialized()) {
                waiting.add(name);
            }
        }
        return waiting;
    }

    /** The program's own shutdown, without ending the JVM. */
    public static synchronized void stop() throws Exception {
        if (started) {
            ShutDownAPIImpl.getInstance().shutDownNMSServer(false);
            started = false;
        }
    }
}
