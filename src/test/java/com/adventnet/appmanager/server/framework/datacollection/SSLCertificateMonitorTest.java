/*
 * Checks the SSL certificate monitor against a local HTTPS port and a plain HTTP port through
 * Monitors.add, which returns the new resource id and the add's log. A positive id is a created
 * monitor and -1 a refused one, and both refused cases check that the log names the failing
 * monitor. Created monitors are waited on with awaitPoll and their values read from the monitor
 * type's scalar table. One back end, started before all tests and stopped after them, serves every
 * test.
 */
package com.adventnet.appmanager.server.framework.datacollection;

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

/**
 * The SSL certificate monitor (type file conf/CustomMonitors/SSLCertificate.xml) on the local
 * HTTPS site that .ci/run starts (Apache on 127.0.0.1:8443, a self-signed certificate for
 * apm-test.local valid 400 days): added by the bulk add, collected on the back end's scheduler.
 */
class SSLCertificateMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Builds a new map on each call, so a test may change an entry, as the proxy test does,
     * without affecting the others; only port and timeout vary, both as strings.
     */
    private static Map<String, String> args(String port, String timeout) {
        Map<String, String> args = new HashMap<>();
        args.put("domain", "127.0.0.1");
        args.put("port", port);
        args.put("Timeout", timeout);
        args.put("isProxyNeeded", "NO");
        return args;
    }

    @Test
    void certificateOfTheLocalSiteIsReadWithItsExpiry() throws Exception {
        Monitors.Added added = Monitors.add("SSLCertificateMonitor", "cert-local", 5, args("8443", "10"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"DaysToExpiry\", \"Subject\", \"SelfSigned\", \"Trusted\", \"HostNameMatch\", \"Expired\" from "
                + Monitors.scalarTable("SSLCertificateMonitor") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        double days = Double.parseDouble(scalar.get(0).get(0));
        // The certificate is valid 400 days, so 398 to 400 days left allows for it having been
        // issued up to about two days before the poll.
        assertTrue(days >= 398 && days <= 400, "days to expiry " + days);
        assertEquals("[CN=apm-test.local, Yes, No, No, No]", scalar.get(0).subList(1, 6).toString());
    }

    @Test
    void portWithoutTlsIsReportedDown() throws Exception {
        // The plain HTTP site answers no TLS handshake.
        Monitors.Added added = Monitors.add("SSLCertificateMonitor", "cert-plain", 5, args("8081", "10"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void negativeTimeoutIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("SSLCertificateMonitor", "cert-badtimeout", 5, args("8443", "-5"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'cert-badtimeout'"), added.log);
    }

    @Test
    void proxyNeededWithNoStoredProxyIsRefusedAtAdd() throws Exception {
        Map<String, String> args = args("8443", "10");
        args.put("isProxyNeeded", "YES");
        Monitors.Added added = Monitors.add("SSLCertificateMonitor", "cert-noproxy", 5, args);
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'cert-noproxy'"), added.log);
    }
}
