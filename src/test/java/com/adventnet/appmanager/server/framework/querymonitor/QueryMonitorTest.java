/*
 * Checks the query monitor from add to stored rows. Setup creates a schema with a name unique to
 * this run, holding a two-row orders table, and only then starts the back end. Each test adds a
 * monitor, through Monitors.add or CreateNewMo.createMo, and reads the back end's tables to see
 * the result. Teardown stops the back end before it drops the schema. The schema name and the
 * running back end are shared by every test.
 */
package com.adventnet.appmanager.server.framework.querymonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The query monitor (type file QueryMonitor.xml): added by the bulk add (AMQueryDataCollector's
 * login check, CreateNewMo with the query attributes) and run on the back end's QueryMonitor
 * scheduler, on a database of its own in the MariaDB that .ci/run starts (127.0.0.1:3306, apm/apm).
 */
class QueryMonitorTest {

    /**
     * The process id makes the schema name differ from run to run, so two runs against one server
     * don't collide on create database; pid 4242 gives apm_qm_4242.
     */
    static final String DB = "apm_qm_" + ProcessHandle.current().pid();

    /**
     * Connects at server level with no default schema, so each statement must qualify its tables
     * with DB; every caller closes the connection in try-with-resources.
     */
    static Connection maria() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "apm", "apm");
    }

    @BeforeAll
    static void start() throws Exception {
        try (Connection c = maria(); Statement s = c.createStatement()) {
            // There is no "if not exists", so this throws and setup fails if a schema of that name
            // is already there.
            s.execute("create database " + DB);
            s.execute("create table " + DB + ".orders (item varchar(50) primary key, qty int)");
            // These two rows are what the first test expects back: apple with 3 and pear with 7.
            s.execute("insert into " + DB + ".orders values ('apple', 3), ('pear', 7)");
        }
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The back end is stopped before the drop, so nothing it schedules is still polling the
        // schema while it is removed.
        BackEnd.stop();
        try (Connection c = maria(); Statement s = c.createStatement()) {
            s.execute("drop database if exists " + DB);
        }
    }

    /**
     * Builds the attribute map for the add, with keys as the monitor type's labels, spaces
     * included; only the password and the query text vary between tests.
     */
    static Map<String, String> args(String password, String queries) {
        Map<String, String> a = new HashMap<>();
        a.put("Database", "MySQL");
        a.put("Host Name", "127.0.0.1");
        a.put("Port", "3306");
        a.put("Username", "apm");
        a.put("Password", password);
        a.put("Database Name", DB);
        a.put("JDBC Url (Optional)", "");
        a.put("Queries", queries);
        a.put("Show Query Output", "yes");
        return a;
    }

    @Test
    void queriesRunOnTheSchedulerAndTheirRowsAreKept() throws Exception {
        Monitors.Added added = Monitors.add("QueryMonitor", "orders-query", 5, args("apm", "select item, qty from orders"));
        // The add's log becomes the failure message, so a refused add shows its reason.
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 120000 ms, or two minutes, for awaitPoll and expects it to report 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        // the query's table, keyed by its first column, and each row a child monitor with its value
        assertEquals(List.of("orders", "item"), Monitors.rows("select TABLENAME, PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID=?", (long) added.resourceId).get(0));
        // The data table's name ends in the resource id. The cast turns the stored values into "3"
        // and "7" rather than decimals, and ordering by DISPLAYNAME puts apple before pear.
        assertEquals(List.of(List.of("apple", "3"), List.of("pear", "7")), Monitors.rows(
                "select m.DISPLAYNAME, cast(d.VALUE as bigint) from AM_SCRIPT_TABULAR_NUMERIC_DATA_" + added.resourceId + " d, AM_ManagedObject m, AM_ATTRIBUTES a"
                        + " where d.RESID=m.RESOURCEID and d.ATTRIBUTEID=a.ATTRIBUTEID and a.ATTRIBUTE='qty' order by m.DISPLAYNAME"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void typeHostIsKeptWhenTheGenericHostIsAlsoGiven() throws Exception {
        // The type's "Host Name" and the generic "host" get different values, so the stored
        // RESOURCENAME shows which of the two won.
        Properties p = new Properties();
        p.setProperty("displayname", "orders-hostkey");
        p.setProperty("montype", "QueryMonitor");
        p.setProperty("Host Name", "127.0.0.1");
        p.setProperty("host", "localhost");
        // No password or query is given, yet createMo must still return a positive id.
        int id = new CreateNewMo().createMo(p);
        assertTrue(id > 0);
        // Expects the type-specific host rather than the generic one.
        assertEquals("127.0.0.1", Monitors.value("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", (long) id));
    }

    @Test
    void wrongPasswordIsRefusedAtTheAdd() throws Exception {
        // The arguments match the first test's except for the password, so a -1 id here can only
        // come from the login check at add time.
        Monitors.Added refused = Monitors.add("QueryMonitor", "orders-badpass", 5, args("wrong", "select item, qty from orders"));
        assertEquals(-1, refused.resourceId, refused.log);
    }
}
