package com.adventnet.appmanager.server.portmonitoring.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The port monitor ("Port-Test"): added through discovery (HostDiscoveryHandler with the host list
 * of a SERVICE server, PortDiscovery, SchedulePortMonitor), polled by PortTester on the back
 * end's data collection scheduler, on a port of this machine that answers a greeting.
 */
class PortMonitorTest {

    private static ServerSocket server;

    @BeforeAll
    static void start() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    out.write("220 port monitor test ready\r\n".getBytes());
                    out.flush();
                    Thread.sleep(200);
                } catch (Exception e) {
                    // next connection
                }
            }
        });
        t.setDaemon(true);
        t.start();
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        BackEnd.stop();
    }

    private static Map<String, String> settings(String search) {
        Map<String, String> settings = new HashMap<>();
        settings.put("command", "");
        settings.put("search", search);
        return settings;
    }

    @Test
    void portMonitorFindsTheServiceAvailable() throws Exception {
        Monitors.Added added = Monitors.addHost("Port-Test", "SERVICE", "port-local", "127.0.0.1", server.getLocalPort(), 5, settings("ready"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 60000));
        assertEquals("Port-Test", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void portWhereNothingListensIsRefused() throws Exception {
        Monitors.Added added = Monitors.addHost("Port-Test", "SERVICE", "port-down", "127.0.0.1", 1, 5, settings(""));
        assertEquals(-1, added.resourceId, added.log);
    }
}
