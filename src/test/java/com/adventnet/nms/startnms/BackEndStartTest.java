package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMServerFramework;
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
import java.net.InetAddress;
import java.rmi.Remote;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import jdbc.CreateSchema;
import org.junit.jupiter.api.Test;

/**
 * The back end on PostgreSQL, from where NmsMainBE goes on after its licence check: the schema,
 * the framework, the primary's failover entry, then startNMSProcesses with every process of
 * NmsProcessesBE.conf. Runs in target/test-home/working on the database of database_params.conf,
 * which it empties first.
 */
class BackEndStartTest {

    private static final long START_TIMEOUT_MS = 4 * 60 * 1000L;

    @Test
    void backEndStartsEveryProcessOnPostgreSQL() throws Exception {
        String root = new File(".").getCanonicalPath() + File.separator;
        DBParamsParser params = DBParamsParser.getLatestInstance(new File(root + "conf" + File.separator + "database_params.conf"));
        try (Connection con = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
             Statement st = con.createStatement()) {
            st.execute("DROP SCHEMA public CASCADE");
            st.execute("CREATE SCHEMA public");
        }

        // What StartServer has set before it calls NmsMainBE with ROOT_DIR webnms.rootdir.
        Properties amServer = new Properties();
        try (FileInputStream in = new FileInputStream(root + ".." + File.separator + "conf" + File.separator + "AMServer.properties")) {
            amServer.load(in);
        }
        System.setProperty("webnms.rootdir", root.substring(0, root.length() - 1));
        System.setProperty("am.dbserver.type", amServer.getProperty("am.dbserver.type"));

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

        BEServerData beServerProp = new BEServerData();
        assertTrue(BEFailOverManager.getInstance().isPrimaryRole(), "an empty database makes this server the primary");
        beServerProp.setWebServerPort(0);
        beServerProp.setWebProtocol("https");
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

        try {
            List<String> listed = listedProcesses(root + "conf" + File.separator + "NmsProcessesBE.conf");
            assertFalse(listed.isEmpty());
            long end = System.currentTimeMillis() + START_TIMEOUT_MS;
            List<String> waiting = notInitialized(listed);
            while (!waiting.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(1000);
                waiting = notInitialized(listed);
            }
            assertTrue(NmsUtil.webNMSModulesStarted);
            assertEquals(List.of(), waiting, "processes of NmsProcessesBE.conf not initialised");
            assertTrue(((AMServerFramework) NmsUtil.runProcessModules.get(AMServerFramework.class.getName())).isInitialized());

            try (Connection con = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword())) {
                DatabaseMetaData md = con.getMetaData();
                for (String table : new String[] {"am_globalconfig", "am_serverconfig", "am_managedobject", "am_thresholdconfig"}) {
                    try (ResultSet rs = md.getTables(null, "public", table, new String[] {"TABLE"})) {
                        assertTrue(rs.next(), "table " + table);
                    }
                }
                // AM_InsertQueries.conf ran (its last row), then the files after it were marked done.
                assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "DEFAULTQUERIESEXECUTED"));
                assertEquals("60", value(con, "select VALUE from AM_SERVERCONFIG where NAME=?", "am.query.timeout"));
                assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "AM_InsertQueries_171200"));
                assertEquals("DUMMY", value(con, "select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", 10000000L));
            }
        } finally {
            // The program's own shutdown, without ending the JVM.
            ShutDownAPIImpl.getInstance().shutDownNMSServer(false);
        }
    }

    private static List<String> listedProcesses(String confFile) throws Exception {
        List<String> names = new ArrayList<>();
        for (String line : java.nio.file.Files.readAllLines(new File(confFile).toPath())) {
            String[] tokens = line.trim().split("\\s+");
            if (tokens.length > 1 && tokens[0].equals("PROCESS")) {
                names.add(tokens[1]);
            }
        }
        return names;
    }

    private static List<String> notInitialized(List<String> listed) {
        List<String> waiting = new ArrayList<>();
        for (String name : listed) {
            RunProcessInterface process = (RunProcessInterface) NmsUtil.runProcessModules.get(name);
            if (process == null || !process.isInitialized()) {
                waiting.add(name);
            }
        }
        return waiting;
    }

    private static String value(Connection con, String sql, Object key) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
