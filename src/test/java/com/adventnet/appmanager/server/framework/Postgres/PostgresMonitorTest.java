package com.adventnet.appmanager.server.framework.Postgres;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
 * The PostgreSQL server monitor (type file conf/CustomMonitors/PostgreSQL.xml) on the local
 * PostgreSQL that the tests' database runs on: added by the bulk add, collected by
 * PostgresDataCollector on the back end's KeyValue_Monitor scheduler.
 */
class PostgresMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * User and database are fixed; the password is the one credential the refusal test changes.
     */
    private static Map<String, String> args(String host, String port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", host);
        args.put("Port", port);
        args.put("UserName", "appmanager");
        args.put("Password", password);
        args.put("DBname", "amdb");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsDatabasesAndAvailability() throws Exception {
        // Monitors.add returns a resourceId above 0 on success and -1 on refusal, with the add's
        // log in added.log for the failure message.
        Monitors.Added added = Monitors.add("PostgreSQL", "pg-local", 5, args("127.0.0.1", "5432", "appmanager"));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180000 ms, three minutes, for awaitPoll to answer 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));

        // Each row comes back as a list of strings; exactly one row is expected for this resource.
        List<List<String>> scalar = Monitors.rows("select \"commits\", \"dbTables\", \"dbLtable\" from " + Monitors.scalarTable("PostgreSQL") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        // Values are parsed as doubles because the table may hold them with a fraction.
        assertTrue(Double.parseDouble(scalar.get(0).get(0)) > 0, "commits");
        assertTrue(Double.parseDouble(scalar.get(0).get(1)) > 0, "tables");
        // The databases of the server are its rows, each a child monitor.
        assertEquals("amdb", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?",
                (long) added.resourceId, "PostgreSQL_Database Details_ROW", "amdb"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("PostgreSQL", "pg-badpass", 5, args("127.0.0.1", "5432", "not-the-password"));
        // A refused add creates no monitor, so resourceId is -1, and the log names the monitor
        // that failed.
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'pg-badpass'"), added.log);
    }

    @Test
    void serverThatIsDownIsRefusedAtAdd() throws Exception {
        // Nothing listens on port 1 of this machine.
        Monitors.Added down = Monitors.add("PostgreSQL", "pg-down", 5, args("127.0.0.1", "1", "appmanager"));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'pg-down'"), down.log);
    }

    @Test
    void counterResetAndMissingSampleGiveNoFalseRateAndKeepTheCounters() throws Exception {
        PostgresDataCollector collector = new PostgresDataCollector();
        Properties props = new Properties();
        props.putAll(args("127.0.0.1", "5432", "appmanager"));
        // resourceid is the key into lastCollectionData; 340390 is used only here, so no other
        // test disturbs its sample.
        props.setProperty("resourceid", "340390");
        collector.callMain(props);
        // The sample stored by the first call, changed in place so the second call compares
        // against the edited values.
        HashMap sample = (HashMap) PostgresDataCollector.lastCollectionData.get("340390");
        // the previous commits above today's, as after a statistics reset; a block that failed once
        sample.put("commits", 1e15);
        sample.remove("rowsInserted");
        // Commits now come out below the stored 1e15, a negative difference, so no commitsPerMin
        // line may appear. rowsInserted, missing from the previous sample, must be back in the
        // stored sample after this call.
        String data = collector.callMain(props);
        assertFalse(data.contains("commitsPerMin="), data);
        assertNotNull(((HashMap) PostgresDataCollector.lastCollectionData.get("340390")).get("rowsInserted"), data);
    }

    @Test
    void lockTotalIsWrittenOnceAndCountsTheHeldLocks() throws Exception {
        PostgresDataCollector collector = new PostgresDataCollector();
        Properties props = new Properties();
        props.putAll(args("127.0.0.1", "5432", "appmanager"));
        props.setProperty("resourceid", "340391");
        // Below, split with limit -1 keeps trailing empty pieces, so the piece count is always
        // occurrences + 1; 2 means totLocks= appears exactly once.
        String data = collector.callMain(props);
        // the poll's own session holds granted locks while it reads pg_locks
        assertEquals(2, data.split("totLocks=", -1).length, data);
        // (?s) lets . match newlines, so the whole output reduces to the digits after totLocks=;
        // for "...totLocks=3\n..." the result is "3".
        assertTrue(Integer.parseInt(data.replaceAll("(?s).*totLocks=(\\d+).*", "$1")) > 0, data);
    }
}
