/*
 * Checks the Couchbase monitor from add to collection. start fills a CouchbaseStandIn with one
 * node and one bucket, then starts the back end, and stop shuts them down in the reverse order.
 * Each add goes through Monitors.add with arguments from args. A good add must yield a positive
 * resource id, a first poll, scalar figures, a bucket child and Availability severity 5, while a
 * bad one yields -1.
 */
package com.adventnet.appmanager.server.framework.couchbase;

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
import serverstandin.CouchbaseStandIn;

/**
 * The Couchbase monitor (type file conf/CustomMonitors/Couchbase.xml) on the Couchbase stand-in
 * (Debian has no Couchbase Server): added by the bulk add, collected by CouchbaseDataCollector on
 * the back end's scheduler.
 */
class CouchbaseMonitorTest {

    /**
     * Shared by both tests: each add reads its port, and its node and bucket lists are filled only
     * once, in start.
     */
    static CouchbaseStandIn couchbase;

    @BeforeAll
    static void start() throws Exception {
        // Built with the login apm / secret, the same login args sends, so only a changed password
        // or port can make an add fail.
        couchbase = new CouchbaseStandIn("apm", "secret");
        // Of the node's two sizes, 3 << 30 bytes is 3072 MiB and 8 << 30 bytes is 8192 MiB; the
        // scalar check below expects these figures back.
        couchbase.nodes.add(new CouchbaseStandIn.Node("127.0.0.1:8091", "healthy", 12.5, 3L << 30, 8L << 30));
        // The bucket's last size, 256 << 20 bytes, is 256 MiB, which is the DiskUsed value the
        // test expects.
        couchbase.buckets.add(new CouchbaseStandIn.Bucket("orders", 4200, 64L << 20, 256L << 20));
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        couchbase.stop();
    }

    /**
     * The host, user and plain HTTP are the same for every add; a caller may change any entry,
     * since each call returns a new HashMap.
     */
    private static Map<String, String> args(int port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("hostname", "127.0.0.1");
        args.put("port", String.valueOf(port));
        args.put("username", "apm");
        args.put("password", password);
        args.put("sslenabled", "false");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsNodesAndBuckets() throws Exception {
        Monitors.Added added = Monitors.add("Couchbase", "couchbase-local", 5, args(couchbase.port(), "secret"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"RAMTotal\", \"RAMUsed\", \"DiskUsed\" from " + Monitors.scalarTable("Couchbase") + " where RESOURCEID=?", (long) added.resourceId);
        // Each value is parsed as a double and printed again, so 8192 and 8192.0 compare alike;
        // the expected RAMUsed, 5120, is 8192 less 3072.
        assertEquals("[8192.0, 5120.0, 256.0]", scalar.get(0).stream().map(v -> String.valueOf(Double.parseDouble(v))).toList().toString());
        // The bucket must be a child of the monitor, with type Couchbase_Bucket_ROW and the
        // bucket's name as its display name.
        assertEquals("orders", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?",
                (long) added.resourceId, "Couchbase_Bucket_ROW"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordAndEmptyPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.add("Couchbase", "couchbase-badpass", 5, args(couchbase.port(), "wrong"));
        assertEquals(-1, badpass.resourceId);
        assertTrue(badpass.log.contains("Failed for monitor 'couchbase-badpass'"), badpass.log);
        Map<String, String> noPort = args(couchbase.port(), "secret");
        // The password is right but the port is blank, so the refusal can only come from the port.
        noPort.put("port", "");
        assertEquals(-1, Monitors.add("Couchbase", "couchbase-noport", 5, noPort).resourceId);
    }
}
