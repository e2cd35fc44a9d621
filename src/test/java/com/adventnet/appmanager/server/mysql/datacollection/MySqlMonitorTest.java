package com.adventnet.appmanager.server.mysql.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MySQL monitor (MYSQL-DB-server, server type MYSQLDB), added by discovery (HostDiscoveryHandler:
 * MysqlDiscovery's handshake check, ScheduleMySqlDataCollection's login check and scheduling) and
 * polled by MySqlDataCollector on the back end's DataCollection scheduler, on the MariaDB that
 * .ci/run starts on 127.0.0.1:3306 (user apm / apm).
 */
class MySqlMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        settings.put("username", "apm");
        settings.put("password", password);
        settings.put("instance", "mysql");
        settings.put("useSSL", "false");
        settings.put("mysqlDriverType", "mariadbdriver");
        return settings;
    }

    /**
     * The poll's data rows are stored after the collector has written its availability row
     * (PerformDataCollection.store), so a row may come a moment after awaitPoll returns.
     */
    private static String storedValue(String sql, Object... params) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String value = Monitors.value(sql, params);
        while (value == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            value = Monitors.value(sql, params);
        }
        return value;
    }

    @Test
    void addedServerIsCollectedWithItsStatusAndDatabases() throws Exception {
        Monitors.Added added = Monitors.addHost("MYSQL-DB-server", "MYSQLDB", "mariadb-local", "127.0.0.1", 3306, 5, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        String requests = storedValue("select TOTALREQUESTS from AM_MYSQLPERFORMANCE where RESOURCEID=?", (long) added.resourceId);
        assertNotNull(requests);
        assertTrue(Long.parseLong(requests) > 0, requests);
        assertNotNull(storedValue("select OPENCONNECTIONS from AM_MYSQLSERVERTUNING where RESOURCEID=?", (long) added.resourceId));
        String db = storedValue("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE='DataBase' and m.DISPLAYNAME='mysql'", (long) added.resourceId);
        assertNotNull(db);
        assertNotNull(storedValue("select NOOFTABLES from AM_MYSQLDBTUNING where RESOURCEID=?", Long.parseLong(db)));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.addHost("MYSQL-DB-server", "MYSQLDB", "mariadb-badpass", "127.0.0.1", 3306, 5, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        Monitors.Added down = Monitors.addHost("MYSQL-DB-server", "MYSQLDB", "mariadb-down", "127.0.0.1", 1, 5, login("apm"));
        assertEquals(-1, down.resourceId, down.log);
    }

    /**
     * Deleting a server deletes its own databases only: a database of another server (named
     * "<db>-<server>", the other server on port 33060, so its name holds this server's name) stays.
     */
    @Test
    void deletedServerLeavesDatabasesOfAnotherServer() throws Exception {
        Monitors.Added added = Monitors.addHost("MYSQL-DB-server", "MYSQLDB", "mariadb-deleted", "127.0.0.1", 3306, 5, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        String name = Monitors.value("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId);
        int other = new MySqlDataCollector().CheckandinsertAMMO("mysql-" + name + "0", "DataBase", "mysql", 0);
        assertTrue(other > 0);
        assertTrue(new ScheduleMySqlDataCollection().deleteDataCollection(added.resourceId, new Properties()));
        assertNull(Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        assertNotNull(Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCEID=?", (long) other));
    }
}
