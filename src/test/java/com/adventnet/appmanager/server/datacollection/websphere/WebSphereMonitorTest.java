package com.adventnet.appmanager.server.datacollection.websphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

    static final String PERFTOOL = "<html><head><title>wasPerfTool</title></head><body>Performance Servlet</body></html>";

    /** One node, one server: JVM, system, transaction and one thread pool module. */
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
            + "</Server></Node>\n"
            + "</PerformanceMonitor>\n";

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

    private static StatsPagesStandIn standIn(String pmi) throws Exception {
        StatsPagesStandIn s = new StatsPagesStandIn("WebSphere Application Server/5.1", "wasadmin", "secret");
        s.pages.put("/wasPerfTool/", PERFTOOL);
        s.pages.put("/wasPerfTool/servlet/perfservlet", pmi);
        return s;
    }

    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "wasadmin");
        settings.put("password", password);
        settings.put("soapport", "8880");
        settings.put("version", "5.1");
        return settings;
    }

    @Test
    void addedServerIsCollectedFromItsPmiData() throws Exception {
        Monitors.Added added = Monitors.addHost("WebSphere-server", "WebSphere", "websphere-local", "127.0.0.1", websphere.port(), 5, login("secret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        long id = added.resourceId;
        assertEquals("[524288, 131072, 393216, 3600]", Monitors.rows("select TOTALMEMORY, FREEMEMORY, USEDMEMORY, UPTIME from AM_WAS_JVMData where ID=?", id).get(0).toString());
        assertEquals("[17, 2048000, 12]", Monitors.rows("select CPUUTILIZATION, FREEMEMORY, AVGCPUUTILIZATION from AM_WAS_SystemData where ID=?", id).get(0).toString());
        String pool = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_Thread t where t.PARENTID=? and t.ID=m.RESOURCEID and m.RESOURCENAME='WebContainer'", id);
        assertNotNull(pool);
        assertEquals("[40, 30, 6, 10, 0]", Monitors.rows("select THREADCREATES, THREADDESTROYS, ACTIVETHREADS, POOLSIZE, PERCENTMAXED from AM_WAS_ThreadData where ID=?", Long.parseLong(pool)).get(0).toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }
}
