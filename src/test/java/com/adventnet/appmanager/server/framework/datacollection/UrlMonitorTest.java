/*
 * Checks URL monitors end to end. All tests but the last build a BulkDiscoveryJob with urlJob, run
 * it, and find the created monitor in AM_ManagedObject by display name before waiting for a poll
 * and checking what was stored. Monitors are expected up or down according to the required
 * content, the forbidden content and whether the port answers. The last test calls UrlCheck
 * directly against an in-process HTTP server. The back end is started once before all tests and
 * stopped after them.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.appmanager.server.dao.UrlConfiguration;
import com.adventnet.appmanager.server.dao.UrlConfigurationDao;
import com.adventnet.appmanager.server.discovery.BulkDiscoveryJob;
import com.adventnet.appmanager.server.urlmonitor.UrlCheck;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * URL monitors on the local site that .ci/run starts (Apache on 127.0.0.1:8081): added by the
 * bulk add (BulkDiscoveryJob's URL branch), polled by UrlMonitor on the back end's URL scheduler.
 */
class UrlMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Shorthand for a monitor added without a password.
     */
    private static int addUrl(String name, String url, String content, String errorIfMatch) throws Exception {
        return addUrl(name, url, content, errorIfMatch, "");
    }

    private static int addUrl(String name, String url, String content, String errorIfMatch, String password) throws Exception {
        urlJob(name, url, content, errorIfMatch, "300", password).run();
        // max(RESOURCEID) picks the newest monitor if the name occurs more than once; when none
        // was added the value is null, and Integer.parseInt then throws NumberFormatException,
        // which fails the test.
        return Integer.parseInt(Monitors.value("select max(RESOURCEID) from AM_ManagedObject where TYPE='UrlMonitor' and DISPLAYNAME=?", name));
    }

    /**
     * Fills every key the URL branch is given, blank ones included; the poll interval is a string
     * so a test can pass one that is not a number.
     */
    private static BulkDiscoveryJob urlJob(String name, String url, String content, String errorIfMatch, String pollinterval, String password) {
        BulkDiscoveryJob job = new BulkDiscoveryJob();
        job.dcprop = new Properties();
        job.additionalProps = new HashMap();
        job.additionalProps.put("monitortype", "UrlMonitor");
        job.additionalProps.put("displayname", name);
        job.additionalProps.put("URLAddress", url);
        job.additionalProps.put("Checkforcontent", content);
        job.additionalProps.put("Error_If_Match", errorIfMatch);
        job.additionalProps.put("Timeout", "10");
        job.additionalProps.put("pollinterval", pollinterval);
        job.additionalProps.put("method", "G");
        job.additionalProps.put("username", "");
        job.additionalProps.put("password", password);
        job.additionalProps.put("wsbfrequestparams", "");
        return job;
    }

    @Test
    void pageWithItsContentIsUp() throws Exception {
        int id = addUrl("site-home", "http://127.0.0.1:8081/index.html", "Welcome", "");
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(id, 180000));
        assertEquals("200", Monitors.value("select RESPONSECODE from AM_URLData where URLID=? order by COLLECTIONTIME desc", (long) id));
        assertEquals(Integer.valueOf(5), Monitors.severity(id, "Availability"));
    }

    @Test
    void storedPasswordLoadsAsEntered() throws Exception {
        UrlConfiguration conf = new UrlConfiguration();
        // The password goes in through the bulk add and comes back through
        // UrlConfigurationDao.load, so the check covers both the write and the read of the stored
        // value.
        conf.setURLID(addUrl("site-login", "http://127.0.0.1:8081/index.html", "Welcome", "", "secret"));
        UrlConfigurationDao.getUrlConfigurationDao().load(conf);
        assertEquals("secret", conf.getPASSWORD());
    }

    @Test
    void missingContentForbiddenContentAndClosedPortAreDown() throws Exception {
        // Three down cases: the page lacks the required text, the page contains the text that must
        // not appear, and nothing listens on port 1.
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(addUrl("site-nocontent", "http://127.0.0.1:8081/index.html", "Closed for good", ""), 180000));
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(addUrl("site-forbidden", "http://127.0.0.1:8081/index.html", "", "opening hours"), 180000));
        int down = addUrl("site-down", "http://127.0.0.1:1/", "", "");
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(down, 180000));
        assertEquals(Integer.valueOf(1), Monitors.severity(down, "Availability"));
    }

    @Test
    void contentWithAHashSignIsMatchedAsWritten() throws Exception {
        // The required text holds double quotes and a '#', and the poll must still find it in the
        // server-status page.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(addUrl("site-status", "http://127.0.0.1:8081/server-status", "color=\"#ffffff\"", ""), 180000));
    }

    @Test
    void aPollIntervalThatIsNotANumberAddsNoMonitor() throws Exception {
        urlJob("site-badpoll", "http://127.0.0.1:8081/index.html", "", "", "5m", "").run();
        assertNull(Monitors.value("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=?", "site-badpoll"));
    }

    @Test
    void theServersOwnUrlAnsweringAServerErrorIsNotReachable() throws Exception {
        // Port 0 lets the system pick a free port, read back later from getAddress; every path
        // answers 500 with no body, which the -1 length requests.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        site.start();
        try {
            // reason is static and is preset to "Ok." so the assertNotEquals below shows that this
            // call replaced it.
            UrlCheck.reason = "Ok.";
            assertFalse(UrlCheck.isURLReachable("http://127.0.0.1:" + site.getAddress().getPort() + "/index.html"));
            assertNotEquals("Ok.", UrlCheck.reason);
        } finally {
            site.stop(0);
        }
    }
}
