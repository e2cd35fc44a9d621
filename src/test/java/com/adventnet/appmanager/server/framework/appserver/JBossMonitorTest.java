/*
 * Adds JBoss/WildFly monitors through Monitors.add against a back end started once for the class,
 * then checks what collection stores in the database. args builds the argument map that every test
 * starts from, and tests change the port, password or LaunchType. Collection runs on the back
 * end's scheduler, so tests wait with Monitors.awaitPoll or with their own loops that have
 * deadlines. The last test puts a TCP relay in front of the management port and closes it, so the
 * server becomes unreachable after a successful add.
 */
package com.adventnet.appmanager.server.framework.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JBoss / WildFly monitor (type file conf/CustomMonitors/JBoss.xml, version JBOSS_HTTP7) on
 * the WildFly that .ci/run starts (management API on 127.0.0.1:9990, management user apm): added
 * by the bulk add, collected by APPServerDataCollector / JBoss7DataCollector on the back end's
 * scheduler.
 */
class JBossMonitorTest {

    static final String PASSWORD = "apm";

    /**
     * Runs once for the class, so all tests share one back end, and each test adds its monitor
     * under its own display name.
     */
    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Every value is a string, the port included, and callers may change entries in the returned
     * map, as the domain test does.
     */
    private static Map<String, String> args(String port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("host", "127.0.0.1");
        args.put("port", port);
        args.put("username", "apm");
        args.put("password", password);
        args.put("version", "JBOSS_HTTP7");
        args.put("sslenabled", "false");
        args.put("LaunchType", "STANDALONE");
        return args;
    }

    @Test
    void addedServerIsCollectedWithItsStateMemoryAndDataSources() throws Exception {
        Monitors.Added added = Monitors.add("JBOSS-server", "wildfly-local", 5, args("9990", PASSWORD));
        // A positive resourceId marks a successful add; otherwise the add log becomes the failure
        // message.
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180000 ms, three minutes, for a poll; 1 is expected for a reachable server
        // and 0 for the server that is not started.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // The indexes follow the select list: 0 HeapUsed, 1 HeapMax, 2 ThreadCount, 3 ServerState,
        // 4 LaunchType.
        List<List<String>> scalar = Monitors.rows("select \"HeapUsed\", \"HeapMax\", \"ThreadCount\", \"ServerState\", \"LaunchType\" from "
                + Monitors.scalarTable("JBOSS-server") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        assertTrue(Double.parseDouble(scalar.get(0).get(1)) >= Double.parseDouble(scalar.get(0).get(0)), "used within max");
        assertTrue(Double.parseDouble(scalar.get(0).get(2)) > 0, "threads");
        assertEquals("running", scalar.get(0).get(3));
        assertEquals("STANDALONE", scalar.get(0).get(4));
        // The data source is a child monitor, found through AM_PARENTCHILDMAPPER by parent id, row
        // type and display name.
        assertEquals("ExampleDS", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?",
                (long) added.resourceId, "JBOSS-server_DataSource_ROW", "ExampleDS"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void refusedLoginAndServerDownAreRefusedAtAdd() throws Exception {
        // A failed add returns resourceId -1 and puts the reason in its log, and a wrong password
        // and a port with no management interface give different messages.
        Monitors.Added badpass = Monitors.add("JBOSS-server", "wildfly-badpass", 5, args("9990", "wrong"));
        assertEquals(-1, badpass.resourceId);
        assertTrue(badpass.log.contains("refused the user name and password"), badpass.log);
        Monitors.Added down = Monitors.add("JBOSS-server", "wildfly-down", 5, args("1", PASSWORD));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("management interface does not answer"), down.log);
    }

    /**
     * The domain controller of the WildFly domain that .ci/run starts (management API on
     * 127.0.0.1:10090; host controller "primary", servers server-one and server-two started,
     * server-three not): each server of the domain becomes a JBOSS-server child monitor, polled
     * through the domain controller; the server that is not started is down.
     */
    @Test
    void domainControllerAddsEachServerOfTheDomainAsChildMonitor() throws Exception {
        Map<String, String> args = args("10090", PASSWORD);
        args.put("LaunchType", "DOMAIN");
        Monitors.Added added = Monitors.add("JBOSS-server", "wildfly-domain", 1, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // Child display names join the host, the host controller and the server name with
        // underscores.
        String child = "select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?";
        String one = null;
        String three = null;
        // Children appear only after the controller is polled, so both are looked up every 2
        // seconds for up to 150 seconds, stopping as soon as both are found.
        long end = System.currentTimeMillis() + 150000;
        while ((one == null || three == null) && System.currentTimeMillis() < end) {
            Thread.sleep(2000);
            one = Monitors.value(child, (long) added.resourceId, "JBOSS-server", "127.0.0.1_primary_server-one");
            three = Monitors.value(child, (long) added.resourceId, "JBOSS-server", "127.0.0.1_primary_server-three");
        }
        assertTrue(one != null && three != null, "children");
        // The argument table is named AM_ARGS_ followed by the type id of JBOSS-server.
        assertEquals("primary", Monitors.value("select \"DomainController\" from AM_ARGS_" + com.adventnet.appmanager.util.Constants.getTypeId("JBOSS-server") + " where \"resourceid\"=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(Integer.parseInt(one), 180000));
        List<List<String>> scalar = Monitors.rows("select \"ServerState\", \"ServerGroup\", \"ThreadCount\" from "
                + Monitors.scalarTable("JBOSS-server") + " where RESOURCEID=?", Long.parseLong(one));
        assertEquals("running", scalar.get(0).get(0));
        assertEquals("main-server-group", scalar.get(0).get(1));
        assertTrue(Double.parseDouble(scalar.get(0).get(2)) > 0, "threads");
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(Integer.parseInt(three), 180000));
    }

    /**
     * A server reached through a port that closes after the add (a TCP relay to the management
     * port) is unavailable at its next poll, with the critical availability alarm.
     */
    @Test
    void serverThatStopsIsDownAtNextPoll() throws Exception {
        // Port 0 lets the system pick a free port, and the relay listens only on the loopback
        // interface.
        ServerSocket relay = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        // For each accepted connection the thread opens one to the real management port and starts
        // a pipe in each direction. Once relay is closed, accept throws and the thread returns,
        // and a failed connect to the target also ends the loop.
        Thread accept = new Thread(() -> {
            while (!relay.isClosed()) {
                try {
                    Socket in = relay.accept();
                    Socket out = new Socket("127.0.0.1", 9990);
                    pipe(in, out);
                    pipe(out, in);
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        Monitors.Added added = Monitors.add("JBOSS-server", "wildfly-stopping", 1, args(String.valueOf(relay.getLocalPort()), PASSWORD));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // From here on no new connection to the relay port is accepted.
        relay.close();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        // Reads the newest AVAILABILITY row every 2 seconds for up to 150 seconds until it is 0,
        // and the do-while makes at least one read.
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        // The stopped server's Availability severity is 1, where the reachable server in the first
        // test gets 5.
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * Copies one direction on its own daemon thread until end of stream or an error. Closing both
     * sockets in finally makes the opposite pipe's blocked read fail, so that pipe ends as well.
     */
    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                in.transferTo(out);
            } catch (Exception e) {
                // the other side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (Exception e) {
                    // already closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
