/*
 * Adds HAProxy monitors against the statistics page of a local HAProxy and checks what the first
 * poll stores: the process id, the count of backends down and one child row per backend. Both args
 * overloads share one builder, the shorter filling in the default statistics URI, so the refused
 * cases change only the password, the path or the port. BackEnd runs once for the whole class.
 * Each refusal shows as a resourceId of -1, and two of them also check the monitor's name in the
 * add log.
 */
package com.adventnet.appmanager.server.framework.haproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HAProxy monitor (type file conf/CustomMonitors/HAProxy.xml) on the local HAProxy that
 * .ci/run starts (statistics on 127.0.0.1:8404, user apm): added by the bulk add, collected by
 * HAProxyDataCollector on the back end's scheduler.
 */
class HAProxyMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Uses the statistics path /haproxy?stats; the three-argument form is needed only to try
     * another path.
     */
    private static Map<String, String> args(String port, String password) {
        return args(port, password, "/haproxy?stats");
    }

    private static Map<String, String> args(String port, String password, String uri) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", port);
        args.put("StatsURI", uri);
        args.put("UserName", "apm");
        args.put("Password", password);
        args.put("SSL", "false");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsProcessAndBackends() throws Exception {
        Monitors.Added added = Monitors.add("HAProxy", "haproxy-local", 5, args("8404", "apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));

        List<List<String>> scalar = Monitors.rows("select pid, \"BackendsDown\" from " + Monitors.scalarTable("HAProxy") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        // The stored pid comes back as a numeric string, so it goes through double to long before
        // it is compared with the trimmed contents of the pid file.
        assertEquals(Files.readString(Path.of("/run/haproxy-apm-test.pid")).trim(), String.valueOf((long) Double.parseDouble(scalar.get(0).get(0))), "the process id of the running HAProxy");
        assertEquals(1.0, Double.parseDouble(scalar.get(0).get(1)), "the backend 'dead' is down");
        // Each backend is a row of the monitor, a child monitor of its own.
        List<List<String>> backends = Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? order by m.DISPLAYNAME",
                (long) added.resourceId, "HAProxy_Backend_ROW");
        // Sorted by display name, so app comes before dead; the down backend is still added as a
        // child.
        assertEquals("[[app], [dead]]", backends.toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordIsRefusedAtAdd() throws Exception {
        // Right user, wrong password: the add itself must fail, with no monitor created.
        Monitors.Added added = Monitors.add("HAProxy", "haproxy-badpass", 5, args("8404", "wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'haproxy-badpass'"), added.log);
    }

    @Test
    void addressWithoutStatisticsPageIsRefusedAtAdd() throws Exception {
        // Another path of the statistics frontend has no page; nothing listens on port 1.
        Monitors.Added other = Monitors.add("HAProxy", "haproxy-notstats", 5, args("8404", "apm", "/other"));
        assertEquals(-1, other.resourceId);
        // The default statistics path, but on port 1.
        Monitors.Added down = Monitors.add("HAProxy", "haproxy-down", 5, args("1", "apm"));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'haproxy-down'"), down.log);
    }
}
