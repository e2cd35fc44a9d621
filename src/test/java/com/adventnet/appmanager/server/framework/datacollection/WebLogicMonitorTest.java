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
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The WebLogic monitor (WEBLOGIC-server, server type WebLogic, client WLS_10_0), added by
 * discovery (HostDiscoveryHandler: WebLogicDiscovery, ScheduleWebLogicDataCollection's JMX login
 * and scheduling) on the WebLogic stand-in (serverstandin.WebLogicStandIn, its own JVM): the
 * collector MBean is loaded into the server by the MLet of MBeanServerLookUp over the program's
 * web server, and AMDataCollector polls it on the back end's DataCollection scheduler.
 */
class WebLogicMonitorTest {

    private static Process weblogic;
    private static int port;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        port = freePort();
        weblogic = startStandIn(port);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a WebLogic stand-in (its own JVM) on the port, with user weblogic / welcome1. */
    private static Process startStandIn(int port) throws Exception {
        File data = File.createTempFile("weblogic", ".properties");
        try (FileWriter w = new FileWriter(data)) {
            w.write("user=weblogic\npassword=welcome1\nserver.name=AdminServer\nserver.version=WebLogic Server 12.2.1.4.0 Thu Sep 12 04:04:29 GMT 2019\n"
                    + "server.state=RUNNING\nserver.listenPort=7001\nserver.activationTime=1700000000000\njvm.heapFree=268435456\njvm.heapSize=1073741824\n"
                    + "jdbc.OrdersDS=15,12,3,0,Running\nthreadpool.ThreadPoolRuntime=4,2,10,0\njms.OrdersJMS=100,10,5000,7,1,300,0\n");
        }
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                "-Djava.naming.factory.initial=serverstandin.WebLogicStandIn$Naming", "serverstandin.WebLogicStandIn", String.valueOf(port), data.getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            System.out.println("weblogic: " + line);
        }
        Thread echo = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    System.out.println("weblogic: " + l);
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
        if (weblogic != null) {
            weblogic.destroy();
        }
        BackEnd.stop();
    }

    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "weblogic");
        settings.put("password", password);
        settings.put("version", "WLS_10_0");
        return settings;
    }

    @Test
    void addedServerIsCollectedWithItsHeapPoolsAndDetails() throws Exception {
        Monitors.Added added = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic-local", "127.0.0.1", port, 5, login("welcome1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        assertEquals("805306368", Monitors.value("select HEAPSIZECURRENT from AM_JVMData where ID=?", (long) added.resourceId));
        String pool = Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_JDBC j where j.PARENTID=? and j.ID=m.RESOURCEID and m.RESOURCENAME='OrdersDS'", (long) added.resourceId);
        assertNotNull(pool);
        assertEquals("12", Monitors.value("select ACTIVECONNECTIONSCURRENTCOUNT from AM_WLS_JDBCData where ID=?", Long.parseLong(pool)));
        assertEquals("RUNNING", Monitors.value("select STATE from AM_WLS_ServerDetails where RESID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A wrong password passes the add (the JMX lookup reports it, CheckAuthentication keeps
     * "passed") and the poll finds the server unavailable with the login failure as its error; a
     * closed port is refused at the add; a server that stops after the add is unavailable at its
     * next poll.
     */
    @Test
    void wrongPasswordClosedPortAndStoppedServer() throws Exception {
        int other = freePort();
        Process second = startStandIn(other);
        try {
            Monitors.Added badpass = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic-badpass", "127.0.0.1", other, 1, login("wrong"));
            assertTrue(badpass.resourceId > 0, badpass.log);
            assertEquals(Integer.valueOf(0), Monitors.awaitPoll(badpass.resourceId, 60000));
            assertEquals("Authentication Failure", Monitors.value("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=?", (long) badpass.resourceId));
        } finally {
            second.destroy();
        }
        Monitors.Added closed = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic-closed", "127.0.0.1", 1, 5, login("welcome1"));
        assertEquals(-1, closed.resourceId, closed.log);

        int third = freePort();
        Process stopping = startStandIn(third);
        Monitors.Added added = Monitors.addHost("WEBLOGIC-server", "WebLogic", "weblogic-stopping", "127.0.0.1", third, 1, login("welcome1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 60000));
        stopping.destroy();
        stopping.waitFor();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }
}
