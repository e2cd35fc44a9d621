/*
 * Adds Tomcat monitors through Monitors.add against a back end started once for the class, then
 * checks the collected rows, the child monitors and the availability severity. args builds the map
 * for each add. One test calls TomcatDataCollector.discover directly with a Properties object and
 * does not go through the add.
 */
package com.adventnet.appmanager.server.framework.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Tomcat server monitor (type file conf/CustomMonitors/Tomcat.xml) on the local Tomcat that
 * .ci/run starts (127.0.0.1:8091, manager application, user apm): added by the bulk add,
 * collected by TomcatDataCollector on the back end's scheduler.
 */
class TomcatMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Unlike the JBoss map, this one names the manager application path and sets no version.
     */
    private static Map<String, String> args(String port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("host", "127.0.0.1");
        args.put("port", port);
        args.put("username", "apm");
        args.put("password", password);
        args.put("sslenabled", "false");
        args.put("tomcatmanagerurl", "/manager");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsMemoryConnectorsAndApplications() throws Exception {
        // A resourceId above 0 means the add succeeded; otherwise the assertion shows the add log.
        Monitors.Added added = Monitors.add("Tomcat-server", "tomcat-local", 5, args("8091", "apm"));
        assertTrue(added.resourceId > 0, added.log);
        // Uses the same three-minute wait as the other monitor tests.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"MaxMemory\", \"UsedMemory\", \"RequestCount\" from " + Monitors.scalarTable("Tomcat-server") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        // Here max is index 0 and used is index 1, the reverse of the order in the JBoss select.
        assertTrue(Double.parseDouble(scalar.get(0).get(0)) >= Double.parseDouble(scalar.get(0).get(1)), "used within max");
        assertTrue(Double.parseDouble(scalar.get(0).get(2)) > 0, "requests");
        // The manager application given in args is itself listed as a web application child named
        // /manager.
        assertEquals("/manager", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?",
                (long) added.resourceId, "Tomcat-server_WebApplication_ROW", "/manager"));
        // A connector child's display name is expected to contain the port the monitor was added
        // with.
        assertTrue(Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?",
                (long) added.resourceId, "Tomcat-server_Connector_ROW").contains("8091"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.add("Tomcat-server", "tomcat-badpass", 5, args("8091", "wrong"));
        assertEquals(-1, badpass.resourceId);
        // Only the wrong password's log is checked; for the closed port the test asserts just the
        // -1.
        assertTrue(badpass.log.contains("Failed for monitor 'tomcat-badpass'"), badpass.log);
        Monitors.Added down = Monitors.add("Tomcat-server", "tomcat-down", 5, args("1", "apm"));
        assertEquals(-1, down.resourceId);
    }

    /** Discovery over https of a port where no server listens: the server is down. */
    @Test
    void sslDiscoveryOfClosedPortIsDown() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "1");
        config.setProperty("sslenabled", "true");
        // Only host, port and sslenabled are given, with no credentials, and availability is
        // compared as the string 0.
        assertEquals("0", new TomcatDataCollector().discover(config).getProperty("availability"));
    }
}
