/*
 * Checks the DNS monitor in two ways: through Monitors.add followed by a poll on the back end, and
 * by calling DNSMonitorDataCollector.callMain directly with the same settings as Properties. args
 * describes an A-record lookup of a name against a server, with a value to look for among the
 * answers. An add that cannot reach the server must return -1 and log a failure line naming the
 * monitor.
 */
package com.adventnet.appmanager.server.framework.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * The DNS monitor (type file conf/CustomMonitors/DNS.xml) on the local DNS server that .ci/run
 * starts on 127.0.0.1:53 (dnsmasq, answering www.monitor.test with 127.0.0.1): added by the bulk
 * add, collected by DNSMonitorDataCollector on the back end's scheduler.
 */
class DNSMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Only server, name and search value vary; record type, search field and a timeout of 3 are
     * fixed.
     */
    private static Map<String, String> args(String server, String name, String searchValue) {
        Map<String, String> args = new HashMap<>();
        args.put("Target Address", server);
        args.put("Lookup Address", name);
        args.put("Record Type", "A");
        args.put("Search Field", "Address");
        args.put("Search Value", searchValue);
        args.put("Timeout", "3");
        return args;
    }

    @Test
    void addedMonitorFindsTheRecordAndIsAvailable() throws Exception {
        Monitors.Added added = Monitors.add("DNSMonitor", "dns-local", 5, args("127.0.0.1", "www.monitor.test", "127.0.0.1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> row = Monitors.rows("select \"recordStatus\", \"searchValueStatus\", \"availRecords\" from " + Monitors.scalarTable("DNSMonitor") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, row.size());
        assertEquals("true", row.get(0).get(0));
        assertEquals("Success", row.get(0).get(1));
        assertTrue(row.get(0).get(2).contains("127.0.0.1"), row.get(0).get(2));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void blankSearchValueReportsNoSearchTime() {
        Properties props = new Properties();
        props.putAll(args("127.0.0.1", "www.monitor.test", ""));
        // No scheduler or database is involved: callMain returns the collected data as text, which
        // the assertions read as key=value lines.
        String data = new DNSMonitorDataCollector().callMain(props);
        assertTrue(data.contains("searchValue=Not Specified\n"), data);
        // (?s) lets . cross newlines, so the pattern fails if searchTime= followed by a digit
        // appears anywhere in the text.
        assertFalse(data.matches("(?s).*searchTime=[0-9].*"), data);
    }

    @Test
    void serverThatIsDownIsRefusedAtAdd() throws Exception {
        // No DNS server answers on this loopback address.
        Monitors.Added added = Monitors.add("DNSMonitor", "dns-down", 5, args("127.0.0.2", "www.monitor.test", "127.0.0.1"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'dns-down'"), added.log);
    }
}
