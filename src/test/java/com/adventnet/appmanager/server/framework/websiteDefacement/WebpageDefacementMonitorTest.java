/*
 * Checks the web page content monitor end to end against a page file this test writes under the
 * directory the local web server serves; the JVM's process id in the file name gives each test JVM
 * its own page. The page is written before the back end starts and deleted after it stops. One
 * test adds a monitor and waits for the first poll to store the page as the original. It then
 * rewrites the page and waits for the monitor's severity to drop. The other test points a monitor
 * at a page that does not exist and expects an unavailable poll.
 */
package com.adventnet.appmanager.server.framework.websiteDefacement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web page content monitor (WebpageDefacementMonitor), added by the bulk add and polled by
 * WebpageDefacementDatacollector on the back end's KeyValue_Monitor scheduler, on a page of this
 * test on the site that Apache httpd (.ci/run) serves on 127.0.0.1:8081 (/var/www/apm-test): the
 * first poll keeps the page as the original; a changed page is reported defaced.
 */
class WebpageDefacementMonitorTest {

    private static final Path PAGE = Paths.get("/var/www/apm-test", "wdm-" + ProcessHandle.current().pid() + ".html");
    private static final String ORIGINAL = "<html><head><title>Shop</title></head><body><h1>Welcome</h1><p>Shop opening hours</p>"
            + "<p>Monday to Friday</p><a href=\"/about.html\">About</a></body></html>\n";

    @BeforeAll
    static void start() throws Exception {
        Files.write(PAGE, ORIGINAL.getBytes("UTF-8"));
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        Files.deleteIfExists(PAGE);
    }

    /**
     * Monitor arguments are the page URL and the two percent settings, 0 for scripts and 10 for
     * text; the changed-page test later expects the recorded text percent to be above this 10.
     */
    private static Map<String, String> args(String url) {
        Map<String, String> args = new HashMap<>();
        args.put("linkURL", url);
        args.put("scriptPercent", "0");
        args.put("textPercent", "10");
        return args;
    }

    @Test
    void changedPageIsReportedDefaced() throws Exception {
        Monitors.Added added = Monitors.add("WebpageDefacementMonitor", "wdm-shop", 1, args("http://127.0.0.1:8081/" + PAGE.getFileName()));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // The first poll must have stored the page content with status Original; matching 'opening
        // hours' ties the row to this test's page text.
        assertNotNull(Monitors.value("select CONTENT from AM_WDM_TOTALCONTENT where RESOURCEID=? and CONTENTSTATUS='Original' and CONTENT like '%opening hours%'", (long) added.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "thresholdAttribWDM"));

        // Replaces the paragraph text and adds a script element, so both the text and the script
        // content differ from the stored original.
        Files.write(PAGE, ORIGINAL.replace("Shop opening hours", "Hacked by nobody").replace("</body>", "<script>alert(1)</script></body>").getBytes("UTF-8"));
        long end = System.currentTimeMillis() + 180000;
        Integer severity = 5;
        // Reads the severity once a second until it leaves 5 or 180 seconds pass. The time check
        // comes first, so after the deadline severity keeps its last read value and the assertion
        // below shows it.
        while (System.currentTimeMillis() < end && (severity = Monitors.severity(added.resourceId, "thresholdAttribWDM")) == 5) {
            Thread.sleep(1000);
        }
        assertEquals(Integer.valueOf(1), severity);
        // Latest row first, so row 0 is the sample from a poll that saw the changed page; the
        // mixed-case column names are quoted so the database keeps their case.
        List<List<String>> scalar = Monitors.rows("select \"textPercent\", \"scriptPercent\" from " + Monitors.scalarTable("WebpageDefacementMonitor")
                + " where RESOURCEID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        assertTrue(Double.parseDouble(scalar.get(0).get(0)) > 10, scalar.toString());
        // The changed page is kept as a ForComparison row beside the Original one.
        assertNotNull(Monitors.value("select CONTENT from AM_WDM_TOTALCONTENT where RESOURCEID=? and CONTENTSTATUS='ForComparison' and CONTENT like '%Hacked%'", (long) added.resourceId));
    }

    @Test
    void missingPageIsUnavailable() throws Exception {
        Monitors.Added added = Monitors.add("WebpageDefacementMonitor", "wdm-missing", 5, args("http://127.0.0.1:8081/no-such-page.html"));
        assertTrue(added.resourceId > 0, added.log);
        // The test expects 0 for a page the server cannot serve, against 1 for the reachable page
        // above.
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(added.resourceId, 180000));
    }
}
