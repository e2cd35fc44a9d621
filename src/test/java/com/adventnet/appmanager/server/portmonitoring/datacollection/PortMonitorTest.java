/*
 * Checks the port monitor end to end against a back end started once for the class and stopped
 * after all its tests. The first two tests add monitors with Monitors.addHost, passing a settings
 * map of command and search text. They then wait for a poll with Monitors.awaitPoll and read back
 * the stored configuration and the Availability severity. The third test drives a
 * PortTester.PortThread directly on the test thread against a socket the test owns. It then reads
 * from that socket what the probe wrote before closing.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The port monitor ("Port-Test", server type SERVICE), added by discovery (HostDiscoveryHandler:
 * PortDiscovery's check, the service added to the topology, its collection settings made by the
 * data collection module, SchedulePortMonitor) and polled by PortTester on the back end's
 * DataCollection scheduler, on the sshd and vsftpd that .ci/run starts (127.0.0.1:2222, :21).
 */
class PortMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        // One back end serves every test in the class, and nothing here deletes the monitors a
        // test adds, so they stay while later tests run.
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Builds the last argument of addHost: "command" is written to the socket after connecting
     * (the third test sees it arrive) and "search" is the text the answer must contain.
     */
    private static Map<String, String> settings(String command, String search) {
        Map<String, String> settings = new HashMap<>();
        settings.put("command", command);
        settings.put("search", search);
        return settings;
    }

    @Test
    void addedPortIsPolledWithItsCommandAndSearchText() throws Exception {
        Monitors.Added added = Monitors.addHost("Port-Test", "SERVICE", "ssh-port", "127.0.0.1", 2222, 5, settings("hello", "SSH-2.0"));
        // A positive resource id means the add was accepted; a refused add gives -1 (next test),
        // and the add's log is shown when the check fails.
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180000 ms for the first poll; the value is the polled availability, 1 here
        // for up and 0 for down in the other tests.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals("SSH-2.0", Monitors.value("select SEARCH from AM_PORTCONFIG where RESOURCEID=?", (long) added.resourceId));
        // An up monitor is expected at Availability severity 5, a down one at severity 1.
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void closedPortIsRefusedAndAPortThatGoesDownIsUnavailable() throws Exception {
        // The test expects nothing to listen on port 1 of the loopback, so the add's own check
        // fails and the monitor is not created.
        Monitors.Added refused = Monitors.addHost("Port-Test", "SERVICE", "port-closed", "127.0.0.1", 1, 5, settings("", ""));
        assertEquals(-1, refused.resourceId, refused.log);

        Monitors.Added added;
        // Port 0 binds a free ephemeral port, so the add finds it open; try-with-resources closes
        // the socket right after the add, so the later poll finds it shut and reports 0 with
        // severity 1.
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            added = Monitors.addHost("Port-Test", "SERVICE", "port-down", "127.0.0.1", server.getLocalPort(), 5, settings("", ""));
        }
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));

        // the search text missing from the answer (vsftpd on 127.0.0.1:21)
        Monitors.Added nomatch = Monitors.addHost("Port-Test", "SERVICE", "ftp-nomatch", "127.0.0.1", 21, 5, settings("HELP", "no such text"));
        // vsftpd accepts the connection and answers "HELP", but not with the search text, so the
        // monitor is added yet polls as down.
        assertTrue(nomatch.resourceId > 0, nomatch.log);
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(nomatch.resourceId, 180000));
    }

    @Test
    void aCommandWhoseReplyTimesOutClosesTheConnection() throws Exception {
        // The listening socket never writes, so the probe's reply never arrives.
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            // PortThread is an inner class and needs an enclosing PortTester instance.
            PortTester.PortThread probe = new PortTester().new PortThread();
            probe.settype("Port-Test");
            probe.target = "127.0.0.1";
            probe.port = server.getLocalPort();
            probe.command = "hello";
            probe.search = "never sent";
            // run() is called directly rather than started as a thread, so the probe has finished
            // before the assertions.
            probe.run();
            assertFalse(probe.result);
            // The probe's connection waited in the backlog of 5, so accept still returns it after
            // run() has ended.
            try (Socket peer = server.accept()) {
                // A 2000 ms read timeout makes a connection the probe left open fail with a
                // SocketTimeoutException instead of hanging the test.
                peer.setSoTimeout(2000);
                InputStream in = peer.getInputStream();
                int read = 0;
                // Reaching end of stream (-1) shows the probe closed its side after giving up on
                // the reply.
                while (in.read() != -1) {
                    read++;
                }
                // "hello\n\n" is 7 bytes: the command followed by two newlines, and nothing else
                // is written.
                assertEquals("hello\n\n".length(), read);
            }
        }
    }
}
