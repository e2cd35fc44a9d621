/*
 * Drives the JMX custom application monitor end to end against connector servers that this JVM
 * starts itself. The back end and one shared connector start once for the class, before any test,
 * and stop after the last one; the static port and server are shared by three of the four tests.
 * Each test adds or discovers a monitor, then reads back what was stored: the resource id, the
 * saved path, the poll result, the severity and the availability rows. The stopped-application
 * test starts and stops a second connector of its own, so the shared one stays up for the other
 * tests.
 */
package com.adventnet.appmanager.cam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.jdk15.datacollection.JvmMonitorTest;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Map;
import javax.management.remote.JMXConnectorServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The custom application monitor over JMX (JMX1.2-MX4J-RMI), added by discovery
 * (HostDiscoveryHandler: MX4JRMIDiscovery's JMX connection, CAMDataCollectionController storing
 * the connector's path and login and starting its CAMJob) and polled by the CAMJob on the back
 * end's CustomMonitor scheduler. The application is this JVM: its MBeans are served on a JMX RMI
 * connector at 127.0.0.1 on a free port, path /jmxrmi, user apm / apm.
 */
class CamJmxMonitorTest {

    private static int port;
    private static JMXConnectorServer server;

    @BeforeAll
    static void start() throws Exception {
        // Started before the connector and before any Monitors call, since every test adds
        // monitors through the running back end; stop shuts it down last.
        BackEnd.start();
        // This one port is used by the success, refusal and discovery tests; the stopping test
        // takes its own.
        port = JvmMonitorTest.freePort();
        server = JvmMonitorTest.serve(port);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        BackEnd.stop();
    }

    /**
     * Builds the settings passed as user properties at add and copied into the DiscoveryInfo in
     * the discovery test. Only the password varies, so the same map serves both the accepted case
     * and the refused case.
     */
    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("jndiurl", "/jmxrmi");
        settings.put("username", "apm");
        settings.put("password", password);
        return settings;
    }

    @Test
    void addedApplicationIsPolledOverJmx() throws Exception {
        Monitors.Added added = Monitors.addHost("JMX1.2-MX4J-RMI", "JMX1.2-MX4J-RMI", "jmx-app-local", "127.0.0.1", port, 5, login("apm"));
        // A positive id means the monitor was added; the add log is the failure message, so a
        // refused add shows its cause.
        assertTrue(added.resourceId > 0, added.log);
        // The path from the login settings must land in the extension table for the new resource.
        assertEquals("/jmxrmi", Monitors.value("select JNDIURL from AM_MX4J_EXT_INFO where RESOURCEID=?", (long) added.resourceId));
        // Waits up to 180000 ms, three minutes, for the first poll, which must report 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
        // The query only matches when the stored message is exactly the authentication success
        // text, so a non-null result is the check.
        assertNotNull(Monitors.value("select ERRORMSG from AM_RESOURCECONFIG where RESOURCEID=? and ERRORMSG='Authentication Success'", (long) added.resourceId));
    }

    @Test
    void stoppedApplicationIsReportedDown() throws Exception {
        // A separate port and connector, so stopping them leaves the shared server running for the
        // other tests.
        int other = JvmMonitorTest.freePort();
        JMXConnectorServer stopping = JvmMonitorTest.serve(other);
        Monitors.Added added = Monitors.addHost("JMX1.2-MX4J-RMI", "JMX1.2-MX4J-RMI", "jmx-app-stopping", "127.0.0.1", other, 1, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        JvmMonitorTest.stopServing(stopping, other);
        // Polls once a second for up to 180 s until the newest availability row, found by ordering
        // COLLECTIONTIME descending, reads "0". If the deadline passes first, the last value read
        // is left for the assertion to report.
        long end = System.currentTimeMillis() + 180000;
        String availability;
        do {
            Thread.sleep(1000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.addHost("JMX1.2-MX4J-RMI", "JMX1.2-MX4J-RMI", "jmx-app-badpass", "127.0.0.1", port, 5, login("wrong"));
        // Both refusals return -1: one uses the shared live port with the wrong password, the
        // other uses port 1, where no connector is served.
        assertEquals(-1, badpass.resourceId, badpass.log);
        Monitors.Added down = Monitors.addHost("JMX1.2-MX4J-RMI", "JMX1.2-MX4J-RMI", "jmx-app-down", "127.0.0.1", 1, 5, login("apm"));
        assertEquals(-1, down.resourceId, down.log);
    }

    @Test
    void discoveryTriesEachPortOfTheList() throws Exception {
        DiscoveryInfo info = new DiscoveryInfo();
        info.setTargetAddress("127.0.0.1");
        // The first port is a fresh free port with nothing served on it. listOfPorts lists it and
        // then the live port, so checkResourceType has to move on to the second entry and write it
        // back into info, which the last assertion reads.
        info.setPortNo(JvmMonitorTest.freePort());
        login("apm").forEach(info::setUserProperty);
        info.setUserProperty("listOfPorts", info.getPortNo() + "," + port);
        assertTrue(new MX4JRMIDiscovery().checkResourceType(info, 5));
        assertEquals(port, info.getPortNo());
    }
}
