/*
 * Starts a MongoStandIn server holding one database, "shop", then the back end, and adds a MongoDB
 * monitor against it. The first test checks the version, connection and insert figures from the
 * first poll and that "shop" becomes a child database row. The second test checks three refusals
 * at the add. The server is filled before BackEnd.start and stopped after BackEnd.stop.
 */
package com.adventnet.appmanager.server.framework.mongodb;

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
import serverstandin.MongoStandIn;

/**
 * The MongoDB monitor (type file conf/CustomMonitors/MongoDB.xml) on the MongoDB stand-in (Debian
 * has no MongoDB server), through the MongoDB Java driver: added by the bulk add, collected by
 * MongoDBDataCollector on the back end's scheduler.
 */
class MongoDBMonitorTest {

    static MongoStandIn mongo;

    @BeforeAll
    static void start() throws Exception {
        mongo = new MongoStandIn();
        mongo.databases.put("shop", new MongoStandIn.Database(3, 1500, 2048000));
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        mongo.stop();
    }

    private static Map<String, String> args(String port, String user) {
        Map<String, String> args = new HashMap<>();
        args.put("hostname", "127.0.0.1");
        args.put("port", port);
        args.put("username", user);
        // An empty user name also gets an empty password, so the monitor connects without a login;
        // any other name gets "secret", checked against the admin database.
        args.put("password", user.isEmpty() ? "" : "secret");
        args.put("authdb", "admin");
        args.put("sslenabled", "false");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsDatabases() throws Exception {
        Monitors.Added added = Monitors.add("MongoDB", "mongo-local", 5, args(String.valueOf(mongo.port()), ""));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // These figures are what MongoStandIn reports; Op_insert is expected to equal the 1500
        // given for "shop".
        List<List<String>> scalar = Monitors.rows("select \"Version\", \"AvailableConnections\", \"Op_insert\" from " + Monitors.scalarTable("MongoDB") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals("7.0.0", scalar.get(0).get(0));
        assertEquals(818.0, Double.parseDouble(scalar.get(0).get(1)));
        assertEquals(1500.0, Double.parseDouble(scalar.get(0).get(2)));
        // Reads a child display name of type MongoDB_Database_ROW; with one database set up it
        // must be shop.
        assertEquals("shop", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?",
                (long) added.resourceId, "MongoDB_Database_ROW"));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void refusedLoginBadPortAndClosedPortAreRefusedAtAdd() throws Exception {
        // The user apm is refused by the server, so the add fails and names the monitor in its
        // log.
        Monitors.Added login = Monitors.add("MongoDB", "mongo-badlogin", 5, args(String.valueOf(mongo.port()), "apm"));
        assertEquals(-1, login.resourceId);
        assertTrue(login.log.contains("Failed for monitor 'mongo-badlogin'"), login.log);
        // A port that is not a number is refused at the add, and port 1 has nothing listening.
        assertEquals(-1, Monitors.add("MongoDB", "mongo-notaport", 5, args("twenty", "")).resourceId);
        assertEquals(-1, Monitors.add("MongoDB", "mongo-down", 5, args("1", "")).resourceId);
    }
}
