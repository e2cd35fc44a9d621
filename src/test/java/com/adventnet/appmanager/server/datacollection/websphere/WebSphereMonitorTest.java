/*
 * Drives the monitor end to end. A local pages server (StatsPagesStandIn) answers the perfTool and
 * perfservlet paths behind a Basic login, and the back end is started once for the class. Each
 * test adds a host through Monitors.addHost, waits for a poll and reads the stored rows back with
 * SQL. The same PMI document feeds the plain add and, with extra servers spliced in, the network
 * deployment add. Failures are checked through the add's resource id and log, AM_MONITOR_ERRORS
 * and the Availability severity.
 */
package com.adventnet.appmanager.server.datacollection.websphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.StatsPagesStandIn;

/**
 * The WebSphere monitor (WebSphere-server, server type WebSphere), added by discovery
 * (HostDiscoveryHandler: WebSphereDiscovery, ScheduleWebSphereDataCollection's perfservlet check
 * and scheduling) on a stand-in serving the perfServletApp pages behind a Basic login;
 * WebSphereDataCollector reads the PMI XML on the back end's DataCollection scheduler.
 */
class WebSphereMonitorTest {

    /**
     * Page served at /wasPerfTool/ by every pages server in this class, for the check made when a
     * host is added.
     */
    static final String PERFTOOL = "<html><head><title>wasPerfTool</title></head><body>Performance Servlet</body></html>";

    /** One node, one server: JVM, system and transaction modules, a thread pool and a data source. */
    static final String PMI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<PerformanceMonitor responseStatus=\"success\" version=\"5.0\">\n"
            + "<Node name=\"node01\"><Server name=\"server1\">\n"
            + "<jvmRuntimeModule name=\"jvmRuntimeModule\">"
            + "<totalMemory><PerfNumericInfo time=\"1\" uid=\"1\" val=\"524288\"/></totalMemory>"
            + "<freeMemory><PerfNumericInfo time=\"1\" uid=\"2\" val=\"131072\"/></freeMemory>"
            + "<usedMemory><PerfNumericInfo time=\"1\" uid=\"3\" val=\"393216\"/></usedMemory>"
            + "<upTime><PerfNumericInfo time=\"1\" uid=\"4\" val=\"3600\"/></upTime>"
            + "</jvmRuntimeModule>\n"
            + "<systemModule name=\"systemModule\">"
            + "<cpuUtilization><PerfNumericInfo time=\"1\" uid=\"5\" val=\"17\"/></cpuUtilization>"
            + "<avgCpuUtilization><PerfStatInfo time=\"1\" uid=\"6\" mean=\"12.75\"/></avgCpuUtilization>"
            + "<freeMemory><PerfNumericInfo time=\"1\" uid=\"7\" val=\"2048000\"/></freeMemory>"
            + "</systemModule>\n"
            + "<threadPoolModule name=\"threadPoolModule\"><WebContainer>"
            + "<threadCreates><PerfNumericInfo time=\"1\" uid=\"8\" val=\"40\"/></threadCreates>"
            + "<threadDestroys><PerfNumericInfo time=\"1\" uid=\"9\" val=\"30\"/></threadDestroys>"
            + "<activeThreads><PerfLoadInfo time=\"1\" uid=\"10\" currentValue=\"6\"/></activeThreads>"
            + "<poolSize><PerfLoadInfo time=\"1\" uid=\"11\" currentValue=\"10\"/></poolSize>"
            + "<percentMaxed><PerfLoadInfo time=\"1\" uid=\"12\" currentValue=\"0\"/></percentMaxed>"
            + "</WebContainer></threadPoolModule>\n"
            + "<transactionModule name=\"transactionModule\">"
            + "<globalCommitDuration><PerfStatInfo time=\"1\" uid=\"13\" mean=\"21.4\"/></globalCommitDuration>"
            + "<globalTransCommitted><PerfNumericInfo time=\"1\" uid=\"14\" val=\"120\"/></globalTransCommitted>"
            + "<globalTransRolledBack><PerfNumericInfo time=\"1\" uid=\"15\" val=\"3\"/></globalTransRolledBack>"
            + "<localTransCommitted><PerfNumericInfo time=\"1\" uid=\"16\" val=\"800\"/></localTransCommitted>"
            + "<localTransRolledBack><PerfNumericInfo time=\"1\" uid=\"17\" val=\"9\"/></localTransRolledBack>"
            + "<numOptimization><PerfNumericInfo time=\"1\" uid=\"18\" val=\"4\"/></numOptimization>"
            + "</transactionModule>\n"
            + "<connectionPoolModule name=\"connectionPoolModule\"><DerbyJDBCProvider><OrdersDS>"
            + "<numCreates><PerfNumericInfo time=\"1\" uid=\"19\" val=\"25\"/></numCreates>"
            + "<poolSize><PerfLoadInfo time=\"1\" uid=\"20\" currentValue=\"8\"/></poolSize>"
            + "<concurrentWaiters><PerfLoadInfo time=\"1\" uid=\"21\" currentValue=\"1\"/></concurrentWaiters>"
            + "<faults><PerfNumericInfo time=\"1\" uid=\"22\" val=\"2\"/></faults>"
            + "<avgWaitTime><PerfStatInfo time=\"1\" uid=\"23\" mean=\"15.5\"/></avgWaitTime>"
            + "<percentMaxed><PerfLoadInfo time=\"1\" uid=\"24\" currentValue=\"5\"/></percentMaxed>"
            + "</OrdersDS></DerbyJDBCProvider></connectionPoolModule>\n"
            + "</Server></Node>\n"
            + "</PerformanceMonitor>\n";

    /**
     * The main pages server shared by the tests; it is started before the back end and stopped
     * after it, while the broken, deployment and version 7 tests start their own.
     */
    static StatsPagesStandIn websphere;

    @BeforeAll
    static void start() throws Exception {
        websphere = standIn(PMI);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        websphere.stop();
    }

    /**
     * Builds a pages server whose Server header names version 5.1 and which asks for the fixed
     * user and password; the two paths are keys of its pages map, and the perfservlet path returns
     * the given PMI text.
     */
    private static StatsPagesStandIn standIn(String pmi) throws Exception {
        StatsPagesStandIn s = new StatsPagesStandIn("WebSphere Application Server/5.1", "wasadmin", "secret");
        s.pages.put("/wasPerfTool/", PERFTOOL);
        s.pages.put("/wasPerfTool/servlet/perfservlet", pmi);
        return s;
    }

    /**
     * Returns a new map on each call, so a test can add keys such as MODE without touching other
     * tests; the user always matches what standIn expects, and only the password varies.
     */
    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "wasadmin");
        settings.put("password", password);
        settings.put("soapport", "8880");
        return settings;
    }

    /**
     * Added without a version: discovery finds the server by its Server header behind the login
     * (version 5.1) and WebSphereServletDataCollector reads the PMI XML.
     */
    @Test
    void addedServerIsCollectedFromItsPmiData() throws Exception {
        // Added with no version setting, so the version comes from discovery; a positive resource
        // id means the add succeeded, and the log explains a failure.
        Monitors.Added added = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-local", "127.0.0.1", websphere.port(), 5, login("secret"));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 120000 ms for the first poll; 1 is the result this test expects of a good
        // poll.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        long id = added.resourceId;
        // Each row prints as a list in the select's column order; the four values are the JVM
        // module's val attributes.
        assertEquals("[524288, 131072, 393216, 3600]", Monitors.rows("select TOTALMEMORY, FREEMEMORY, USEDMEMORY, UPTIME from AM_WAS_JVMData where ID=?", id).get(0).toString());
        // The mean 12.75 is stored as 12, so the fraction is dropped, not rounded up.
        assertEquals("[17, 2048000, 12]", Monitors.rows("select CPUUTILIZATION, FREEMEMORY, AVGCPUUTILIZATION from AM_WAS_SystemData where ID=?", id).get(0).toString());
        // The WebContainer pool becomes its own managed object, linked to the server through
        // AM_Thread.PARENTID; its data is keyed by that child id, not by the server's.
        String pool = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_Thread t where t.PARENTID=? and t.ID=m.RESOURCEID and m.RESOURCENAME='WebContainer'", id);
        assertNotNull(pool);
        // Counters come from val and pool gauges from currentValue: creates 40, destroys 30,
        // active 6, size 10, maxed 0.
        assertEquals("[40, 30, 6, 10, 0]", Monitors.rows("select THREADCREATES, THREADDESTROYS, ACTIVETHREADS, POOLSIZE, PERCENTMAXED from AM_WAS_ThreadData where ID=?", Long.parseLong(pool)).get(0).toString());
        // The commit duration mean 21.4 is stored as 21; the other five values are the counters as
        // sent.
        assertEquals("[21, 120, 3, 800, 9, 4]", Monitors.rows("select GLOBALCOMMITDURATION, GLOBALTRANSCOMMITTED, GLOBALTRANSROLLEDBACK, LOCALTRANSCOMMITTED, LOCALTRANSROLLEDBACK, NUMOPTIMIZATION from AM_WAS_TransactionData where ID=?", id).get(0).toString());
        // The data source OrdersDS becomes its own managed object, with its provider name
        // DerbyJDBCProvider kept as CONNECTIONPOOLNAME.
        String source = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_WAS_JDBC j where j.PARENTID=? and j.ID=m.RESOURCEID and m.RESOURCENAME='OrdersDS' and j.CONNECTIONPOOLNAME='DerbyJDBCProvider'", id);
        assertNotNull(source);
        // The avgWaitTime mean 15.5 becomes 15, the same truncation as the other means.
        assertEquals("[25, 8, 1, 2, 15, 5]", Monitors.rows("select NUMCREATES, POOLSIZE, CONCURRENTWAITERS, FAULTS, AVGWAITTIME, PERCENTMAXED from AM_WAS_JDBCData where ID=?", Long.parseLong(source)).get(0).toString());
        // On success the error table holds the success message key rather than having no row.
        assertEquals("am.datacollection.success", Monitors.value("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=?", id));
        // 5 is the Availability severity of an up server; the stopped server in the next test
        // reads 1.
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A wrong password (the perfservlet answers 401) and a closed port are refused at the add; a
     * page the PMI parser can't read passes the add (it names PerformanceMonitor) and its poll
     * reports the PMI error; when that server then stops, its next poll finds it down.
     */
    @Test
    void wrongPasswordClosedPortUnreadablePageAndStoppedServer() throws Exception {
        // The pages server answers 401 to the wrong password, so the add fails with -1 and the log
        // carries the auth check's message key.
        Monitors.Added badpass = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-badpass", "127.0.0.1", websphere.port(), 5, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        assertTrue(badpass.log.contains("am.webclient.discovery.websphere.checkauth.texttext"), badpass.log);
        // Nothing listens on port 1, so the add is refused without any page being read.
        Monitors.Added closed = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-closed", "127.0.0.1", 1, 5, login("secret"));
        assertEquals(-1, closed.resourceId, closed.log);

        // The text ends after the opening Server tag, so the XML never closes: the add still
        // passes because the text names PerformanceMonitor, but the poll cannot parse it.
        StatsPagesStandIn broken = standIn("<?xml version=\"1.0\"?>\n<PerformanceMonitor responseStatus=\"success\"><Node name=\"node01\"><Server name=\"server1\">\n");
        Monitors.Added added;
        try {
            added = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-broken", "127.0.0.1", broken.port(), 1, login("secret"));
            assertTrue(added.resourceId > 0, added.log);
            // Any poll result will do here; the outcome is judged from the error row instead.
            assertNotNull(Monitors.awaitPoll(added.resourceId, 120000));
            String error = Monitors.value("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=?", (long) added.resourceId);
            assertTrue(error != null && error.startsWith("Unable to retrive PMI Stats from host 127.0.0.1"), error);
            // The unreadable page must leave no JVM row behind.
            assertNull(Monitors.value("select ID from AM_WAS_JVMData where ID=?", (long) added.resourceId));
        } finally {
            // Stopped in finally so the port closes even if an assertion fails; after that the
            // monitor's polls find nothing listening.
            broken.stop();
        }
        // Reads the error row every 2 s for up to 150 s, until a later poll records the down
        // message; if time runs out, the assertion after the loop reports the last value read.
        long end = System.currentTimeMillis() + 150000;
        String error;
        do {
            Thread.sleep(2000);
            error = Monitors.value("select ERROR_MESSAGE from AM_MONITOR_ERRORS where RESOURCEID=?", (long) added.resourceId);
        } while (!"am.webclient.websphere.monitordown.text".equals(error) && System.currentTimeMillis() < end);
        assertEquals("am.webclient.websphere.monitordown.text", error);
        // order by COLLECTIONTIME desc puts the newest sample first, so the latest availability
        // must be 0.
        assertEquals("0", Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId));
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * Network deployment (MODE ND): the deployment manager's perfservlet reports each node's
     * servers; the cell monitor gets a node and a WebSphere-server monitor for each server of its
     * AppServers list (node01:server1) with that server's data, the deployment manager and the
     * servers not listed are left out.
     */
    @Test
    void networkDeploymentCellCollectsItsListedServers() throws Exception {
        // Adds server2 and dmgr to node01 with empty bodies, so the node carries three servers
        // while only server1 has data.
        String pmi = PMI.replace("</Server></Node>\n", "</Server><Server name=\"server2\"></Server><Server name=\"dmgr\"></Server></Node>\n");
        StatsPagesStandIn dmgr = standIn(pmi);
        try {
            Map<String, String> settings = login("secret");
            settings.put("MODE", "ND");
            settings.put("ndhost", "127.0.0.1");
            settings.put("ndport", "8879");
            // Only node01:server1 is listed, so server2 and dmgr must get no monitor.
            settings.put("AppServers", "node01:server1");
            Monitors.Added cell = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-cell", "127.0.0.1", dmgr.port(), 5, settings);
            assertTrue(cell.resourceId > 0, cell.log);
            assertNotNull(Monitors.awaitPoll(cell.resourceId, 120000));
            long id = cell.resourceId;
            // Joins cell to node to server; the single row shows exactly one server, displayed as
            // node and server joined by an underscore.
            assertEquals("[[node01_server1]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_WAS_ND_NODE2SERVER s, AM_WAS_ND_NODE2CELL c where c.CELLID=? and s.NODEID=c.NODEID and m.RESOURCEID=s.SERVERID", id).toString());
            // The id of that single server, reused below to read its JVM row, severity and
            // availability.
            String server = Monitors.value("select s.SERVERID from AM_WAS_ND_NODE2SERVER s, AM_WAS_ND_NODE2CELL c where c.CELLID=? and s.NODEID=c.NODEID", id);
            assertEquals("node01", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_WAS_ND_NODE2CELL c where c.CELLID=? and m.RESOURCEID=c.NODEID", id));
            // The server's row matches the PMI values of server1, so the cell's data went to the
            // child server.
            assertEquals("[524288, 131072, 393216, 3600]", Monitors.rows("select TOTALMEMORY, FREEMEMORY, USEDMEMORY, UPTIME from AM_WAS_JVMData where ID=?", Long.parseLong(server)).get(0).toString());
            assertEquals(Integer.valueOf(5), Monitors.severity(Integer.parseInt(server), "Availability"));
            // The cell itself is up too, with severity 5 and a latest availability of 1, like its
            // server.
            assertEquals(Integer.valueOf(5), Monitors.severity(cell.resourceId, "Availability"));
            assertEquals("1", Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", Long.parseLong(server)));
            assertEquals("1", Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", id));
        } finally {
            dmgr.stop();
        }
    }

    /**
     * A version 6/7 server: WebSphere6ServletDataCollector reads the newer PMI XML (named Stat
     * elements with their statistics) into the same rows.
     */
    @Test
    void version7ServerIsCollectedFromItsStatistics() throws Exception {
        // Built directly rather than through standIn, with a 7.0 Server header and a null user and
        // password.
        StatsPagesStandIn was7 = new StatsPagesStandIn("WebSphere Application Server/7.0", null, null);
        was7.pages.put("/wasPerfTool/", PERFTOOL);
        // The newer layout names each statistic: the HeapSize value and the FreeMemory, UsedMemory
        // and UpTime counts feed the same four JVM columns.
        was7.pages.put("/wasPerfTool/servlet/perfservlet", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<PerformanceMonitor responseStatus=\"success\" version=\"7.0\"><Node name=\"node01\"><Server name=\"server1\"><Stat name=\"server\">"
                + "<Stat name=\"JVM Runtime\"><BoundedRangeStatistic name=\"HeapSize\" value=\"524288\"/><CountStatistic name=\"FreeMemory\" count=\"131072\"/>"
                + "<CountStatistic name=\"UsedMemory\" count=\"393216\"/><CountStatistic name=\"UpTime\" count=\"3600\"/></Stat>"
                + "<Stat name=\"System Data\"><CountStatistic name=\"CPUUsageSinceLastMeasurement\" count=\"17\"/><AverageStatistic name=\"CPUUsageSinceServerStarted\" mean=\"12.75\"/>"
                + "<CountStatistic name=\"FreeMemory\" count=\"2048000\"/></Stat>"
                + "</Stat></Server></Node></PerformanceMonitor>\n");
        try {
            Map<String, String> settings = login("secret");
            // The version is given here, unlike the 5.1 add, which leaves it to discovery.
            settings.put("version", "7.0");
            Monitors.Added added = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-seven", "127.0.0.1", was7.port(), 5, settings);
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
            assertEquals("[524288, 131072, 393216, 3600]", Monitors.rows("select TOTALMEMORY, FREEMEMORY, USEDMEMORY, UPTIME from AM_WAS_JVMData where ID=?", (long) added.resourceId).get(0).toString());
            // The CPUUsageSinceServerStarted mean 12.75 lands as 12, as in the older layout.
            assertEquals("[17, 2048000, 12]", Monitors.rows("select CPUUTILIZATION, FREEMEMORY, AVGCPUUTILIZATION from AM_WAS_SystemData where ID=?", (long) added.resourceId).get(0).toString());
        } finally {
            was7.stop();
        }
    }
}
