/*
 * Checks the PHP monitor on the local Apache site. It calls addHost with type PHP and a phpPath
 * setting, then checks AM_PHPPATH after the add and AM_PHPDETAILS after the first poll. A refused
 * add must yield resource id -1. One test calls SchedulePhpDataCollection directly with an id that
 * has no monitor behind it.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PHP monitor (PHP, server type PHP), added by discovery (HostDiscoveryHandler: PhpDiscovery
 * reads the PHP page, SchedulePhpDataCollection) and polled by PhpDataCollector on the back end's
 * DataCollection scheduler, on the page test.php (home/working/php) that .ci/run puts on the
 * Apache httpd site at 127.0.0.1:8081.
 */
class PhpMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * The page path is the only setting given, and the add must store it unchanged in
     * AM_PHPPATH.PATH.
     */
    private static Map<String, String> page(String path) {
        Map<String, String> settings = new HashMap<>();
        settings.put("phpPath", path);
        return settings;
    }

    @Test
    void addedPhpIsCollectedFromItsPage() throws Exception {
        Monitors.Added added = Monitors.addHost("PHP", "PHP", "php-local", "127.0.0.1", 8081, 5, page("/test.php"));
        assertTrue(added.resourceId > 0, added.log);
        List<List<String>> path = Monitors.rows("select VERSION, RELATION, OS, PATH from AM_PHPPATH where RESOURCEID=?", (long) added.resourceId);
        // The version must begin with digits, a dot and more digits; the whole row list is printed
        // on failure.
        assertTrue(path.get(0).get(0).matches("\\d+\\.\\d+.*"), path.toString());
        assertEquals("/test.php", path.get(0).get(3));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // MEMORY is read as text and must parse as a long greater than zero.
        String memory = Monitors.value("select MEMORY from AM_PHPDETAILS where RESOURCEID=?", (long) added.resourceId);
        assertNotNull(memory);
        assertTrue(Long.parseLong(memory) > 0, memory);
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void schedulingForAResourceThatIsGoneReturnsFalse() {
        Properties p = new Properties();
        // 2147480000 is just below Integer.MAX_VALUE (2147483647), an id the test takes to have no
        // monitor.
        p.setProperty("id", "2147480000");
        p.setProperty("pollinterval", "300");
        // assertTimeoutPreemptively stops the call after 60 s, so a scheduling call that hangs
        // fails the test instead of blocking it, and the result must be false.
        assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new SchedulePhpDataCollection().ScheduleDataCollection(p)));
    }

    @Test
    void pageWithoutPhpAndClosedPortAreRefusedAtAdd() throws Exception {
        // A page on the same site that the test expects not to be taken for PHP, so the add is
        // refused.
        Monitors.Added other = Monitors.addHost("PHP", "PHP", "php-notphp", "127.0.0.1", 8081, 5, page("/about.html"));
        assertEquals(-1, other.resourceId, other.log);
        // The right page on port 1, which is expected to have nothing listening.
        Monitors.Added down = Monitors.addHost("PHP", "PHP", "php-down", "127.0.0.1", 1, 5, page("/test.php"));
        assertEquals(-1, down.resourceId, down.log);
    }
}
