/*
 * Runs the WebLogic 12 monitor against a separate JVM running serverstandin.WebLogicStandIn, which
 * takes its login and the figures it reports from a properties file written just before launch.
 * BackEnd and the shared WebLogicStandIn process are started once for the class and torn down in
 * reverse order after it. The wrong-password test starts its own process on its own port and
 * destroys it in a finally block. Monitors.addHost adds each server and awaitPoll waits for a
 * collection; the first test then compares stored rows with the figures written to the file, and
 * the second reads the stored error.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The WebLogic 12 monitor (WEBLOGIC-server, server type WebLogic, client WLS_12_0), added by
 * discovery on the WebLogic stand-in (serverstandin.WebLogicStandIn, its own JVM): no collector
 * MBean is loaded into the server; AMDataCollector hands each poll to WLS12DataCollector, which
 * reads the server's runtime MBeans over the JMX connection (WLS12DataCollectionHandler adds its
 * pools and JMS servers as child monitors).
 */
class WebLogic12MonitorTest {

    /**
     * The shared process and its port, set in start and used by the first test and by stop.
     */
    private static Process weblogic;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        port = freePort();
        weblogic = startStandIn(port);
    }

    /**
     * Binds a server socket to port 0 so the system picks a free port, then closes it and returns
     * the number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Writes the process's data file, starts WebLogicStandIn with the running Java and classpath,
     * and returns only after it prints "ready" or its output ends; stderr is merged into the
     * stream that is read.
     */
    private static Process startStandIn(int port) throws Exception {
        File data = File.createTempFile("weblogic12", ".properties");
        try (FileWriter w = new FileWriter(data)) {
            w.write("user=weblogic\npassword=welcome1\nserver.name=AdminServer\nserver.version=WebLogic Server 12.2.1.4.0 Thu Sep 12 04:04:29 GMT 2019\n"
                    + "server.state=RUNNING\nserver.listenPort=7001\nserver.activationTime=1700000000000\njvm.heapFree=268435456\njvm.heapSize=1073741824\n"
                    + "jdbc.OrdersDS=15,12,3,0,Running\njms.OrdersJMS=100,10,5000,7,1,300,0\nthreadpool.ThreadPoolRuntime=4,2,12,0,3,5\n");
        }
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                "serverstandin.WebLogicStandIn", String.valueOf(port), data.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println("weblogic12: " + line);
        }
        // A daemon thread keeps draining the child's output after "ready" and does not keep the
        // test JVM alive.
        Thread echo = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    System.out.println("weblogic12: " + l);
                }
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        echo.setDaemon(true);
        echo.start();
        return p;
    }

    @AfterAll
    static void stop() throws Exception {
        // weblogic stays null when start failed before the process was launched.
        if (weblogic != null) {
            weblogic.destroy();
        }
        BackEnd.stop();
    }

    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "weblogic");
        settings.put("password", password);
        settings.put("version", "WLS_12_0");
        return settings;
    }

    @Test
    void serverIsPolledOverJmxWithItsHeapPoolsJmsAndDetails() throws Exception {
        Monitors.Added added = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic12-local", "127.0.0.1", port, 5, login("welcome1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        // 805306368 is jvm.heapSize minus jvm.heapFree from the data file: 1073741824 - 268435456.
        assertEquals("805306368", Monitors.value("select HEAPSIZECURRENT from AM_JVMData where ID=?", (long) added.resourceId));
        String pool = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_JDBC j where j.PARENTID=? and j.ID=m.RESOURCEID and m.RESOURCENAME='OrdersDS'", (long) added.resourceId);
        assertNotNull(pool);
        // 12 is the second of the OrdersDS figures 15,12,3,0.
        assertEquals("12", Monitors.value("select ACTIVECONNECTIONSCURRENTCOUNT from AM_WLS_JDBCData where ID=?", Long.parseLong(pool)));
        assertEquals("RUNNING", Monitors.value("select STATE from AM_WLS_ServerDetails where RESID=?", (long) added.resourceId));
        // 3 and 5 are the last two of the ThreadPoolRuntime figures 4,2,12,0,3,5.
        assertEquals(List.of(List.of("3", "5")), Monitors.rows("select e.STUCKTHREADCOUNT, e.STANDBYTHREADCOUNT from AM_WLS_ThreadData_EXT e, AM_ManagedObject m"
                + " where e.ID=m.RESOURCEID and m.RESOURCENAME like ?", "%ThreadPoolRuntime%"));
        assertNotNull(Monitors.value("select d.MSGCURRENT from AM_JMSData d, AM_ManagedObject m where d.ID=m.RESOURCEID and m.RESOURCENAME like ?", "%OrdersJMS%"));
    }

    /** A wrong password: the poll's JMX lookup is refused and the login failure is the monitor's error. */
    @Test
    void wrongPasswordIsTheMonitorsError() throws Exception {
        int otherPort = freePort();
        Process other = startStandIn(otherPort);
        try {
            Monitors.Added added = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic12-badpass", "127.0.0.1", otherPort, 1, login("wrong"));
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(0), Monitors.awaitPoll(added.resourceId, 180000));
            assertEquals("Authentication Failure", Monitors.value("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=?", (long) added.resourceId));
        } finally {
            other.destroy();
        }
    }
}
