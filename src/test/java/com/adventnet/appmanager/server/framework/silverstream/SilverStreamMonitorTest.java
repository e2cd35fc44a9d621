/*
 * Checks the monitor type against StatsPagesStandIn servers that serve a fixed statistics page.
 * Setup starts one such server with PAGE at the statistics path and then the back end. The first
 * test adds a monitor and checks the collected values. The second checks refused adds and a server
 * that stops after its add, and the last calls SilverStreamDataCollector.getData directly. The
 * shared server lasts for the whole class, while the others are created and stopped inside their
 * tests.
 */
package com.adventnet.appmanager.server.framework.silverstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.StatsPagesStandIn;

/**
 * The SilverStream monitor (type file conf/CustomMonitors/SilverStream.xml) on a stand-in serving
 * the server's statistics page: added by the bulk add, collected by SilverStreamDataCollector on
 * the back end's scheduler.
 */
class SilverStreamMonitorTest {

    /** The statistics page: hits and bytes, then the request time, thread, memory, load and session tables on one line. */
    static final String PAGE = "<html><body><h2>Server statistics</h2>\n"
            + "Total hits:1234<br>\n"
            + "Total bytes:5242880<br>\n"
            + "<h3>Request processing times</h3><table><tr><th>min<th>avg<th>max</tr><tr><td>5<td>40<td>310</tr></table>"
            + "<h3>Thread counts</h3><table><tr><th>free<th>idle<th>total</tr><tr><td>12<td>8<td>20</tr></table>"
            + "<h3>Memory status</h3><table><tr><th>Free memory<th>Total memory<th>GC count</tr><tr><td>52428800<td>104857600<td>7</tr></table>"
            + "Current load:3<br>"
            + "<h3>Session/License status</h3><table><tr><th>Idle sessions<th>Total sessions<th>Used licenses<th>Total licenses</tr><tr><td>2<td>9<td>4<td>25</tr></table>\n"
            + "</body></html>\n";

    /**
     * Shared by the class: started in setup and stopped only after the back end has stopped.
     */
    static StatsPagesStandIn silverstream;

    @BeforeAll
    static void start() throws Exception {
        silverstream = new StatsPagesStandIn("SilverStream Server/3.7", null, null);
        // The page is registered before the back end starts, so it is already in place when
        // polling begins.
        silverstream.pages.put("/SilverStream/Statistics", PAGE);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The back end stops first, so no scheduled poll reaches the server after it is gone.
        BackEnd.stop();
        silverstream.stop();
    }

    /**
     * Only host and port are given: the shared server's port, another server's port, or 1 when
     * nothing should answer.
     */
    private static Map<String, String> args(int port) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", String.valueOf(port));
        return args;
    }

    @Test
    void addedServerIsCollectedFromItsStatisticsPage() throws Exception {
        Monitors.Added added = Monitors.add("SilverStream", "silverstream-local", 5, args(silverstream.port()));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180000 ms, or three minutes, for awaitPoll and expects it to report 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // Names with spaces or mixed case need double quotes; scalarTable gives this type's table.
        List<List<String>> scalar = Monitors.rows("select \"hits\", \"bytes\", \"Current load\", \"Request_Time AVERAGE\", \"Total Threads\", \"Free Memory\", \"GCCount\", \"Used licenses\" from "
                + Monitors.scalarTable("SilverStream") + " where RESOURCEID=?", (long) added.resourceId);
        // Each value is parsed as a double and cut to a long, so "40.0" and "40" compare alike.
        // Traced from PAGE: 1234 hits, 5242880 bytes shown as 5 (divided by 1048576), load 3,
        // average time 40, 20 threads, 52428800 free memory shown as 50, GC count 7, 4 used
        // licenses.
        assertEquals("[1234, 5, 3, 40, 20, 50, 7, 4]", scalar.get(0).stream().map(v -> String.valueOf((long) Double.parseDouble(v))).toList().toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A closed port and a server without the statistics page are refused at the add; a server
     * that stops after the add is unavailable at its next poll.
     */
    @Test
    void closedPortAndMissingPageAreRefusedAndStoppedServerIsDown() throws Exception {
        // Nothing is expected to listen on port 1, so the add must fail with -1.
        Monitors.Added closed = Monitors.add("SilverStream", "silverstream-closed", 5, args(1));
        assertEquals(-1, closed.resourceId, closed.log);
        // This server has no page registered, so the statistics path is missing; finally stops it
        // even when the assertion fails.
        StatsPagesStandIn other = new StatsPagesStandIn("Apache", null, null);
        try {
            assertEquals(-1, Monitors.add("SilverStream", "silverstream-nopage", 5, args(other.port())).resourceId);
        } finally {
            other.stop();
        }

        // A separate server, so stopping it leaves the shared one running for the other tests.
        StatsPagesStandIn stopping = new StatsPagesStandIn("SilverStream Server/3.7", null, null);
        stopping.pages.put("/SilverStream/Statistics", PAGE);
        Monitors.Added added = Monitors.add("SilverStream", "silverstream-stopping", 1, args(stopping.port()));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        stopping.stop();
        // Reads the newest availability row every 2 s for up to 150000 ms, stopping early once it
        // is "0"; if time runs out, the assertion below shows the last value read.
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        // Expects Availability severity 1 once the server is down, where a healthy poll gives 5.
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /** A server that answers the statistics request with an error status is collected as unavailable. */
    @Test
    void errorStatusIsCollectedAsUnavailable() throws Exception {
        // No page is registered here, so the statistics request gets an error status.
        StatsPagesStandIn nopage = new StatsPagesStandIn("SilverStream Server/3.7", null, null);
        try {
            String data = new SilverStreamDataCollector().getData("127.0.0.1", String.valueOf(nopage.port()), false);
            // The collector's text result must begin with the availability line, ended by a
            // newline.
            assertTrue(data.startsWith("script_availability=1\n"), data);
        } finally {
            nopage.stop();
        }
    }
}
