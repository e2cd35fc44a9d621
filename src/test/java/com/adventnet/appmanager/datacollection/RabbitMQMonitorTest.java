/*
 * Adds RabbitMQ monitors through Monitors.add, using argument maps from args, then checks the
 * database. A reachable broker with the right login gets a resource id, a first poll, one scalar
 * row, the test queue as a child and one node row. A wrong password, or a port with no broker, is
 * refused with id -1 and a failure line in the log naming the monitor. The back end starts once
 * for the class and stops after all tests.
 */
package com.adventnet.appmanager.datacollection;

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
 * The RabbitMQ monitor (type file conf/CustomMonitors/RabbitMQ.xml) on the local broker that
 * .ci/run starts (management API on 127.0.0.1:15672, user apm, queue "apm-test"): added by the
 * bulk add, collected by RabbitMQDataCollector on the back end's scheduler.
 */
class RabbitMQMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * The keys are the argument names the type expects; only the port and the password vary
     * between tests, and SSL stays off.
     */
    private static Map<String, String> args(String port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", port);
        args.put("UserName", "apm");
        args.put("Password", password);
        args.put("SSL", "false");
        return args;
    }

    @Test
    void addedMonitorIsCollectedWithItsNodeAndQueues() throws Exception {
        Monitors.Added added = Monitors.add("RabbitMQ", "rabbitmq-local", 5, args("15672", "apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));

        // scalarTable resolves the type's data table, so the query does not hard-code its name;
        // the column names are quoted so their case is kept.
        List<List<String>> scalar = Monitors.rows("select \"Queues\", \"Version\" from " + Monitors.scalarTable("RabbitMQ") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals(1, scalar.size());
        // Parsed as a double, so a stored value such as 1.0 still passes; at least one queue is
        // expected because apm-test exists.
        assertTrue(Double.parseDouble(scalar.get(0).get(0)) >= 1, "queues");
        // The version must begin with digits, a dot and digits, such as 3.12.
        assertTrue(scalar.get(0).get(1).matches("\\d+\\.\\d+.*"), scalar.get(0).get(1));
        // The queue is found as a child of the monitor through AM_PARENTCHILDMAPPER, as a row
        // object of type RabbitMQ_Queue_ROW.
        assertEquals("apm-test", Monitors.value("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? and m.DISPLAYNAME=?",
                (long) added.resourceId, "RabbitMQ_Queue_ROW", "apm-test"));
        // Exactly one node row, matching the single local broker.
        assertEquals(1, Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=?",
                (long) added.resourceId, "RabbitMQ_Node_ROW").size());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordIsRefusedAtAdd() throws Exception {
        Monitors.Added added = Monitors.add("RabbitMQ", "rabbitmq-badpass", 5, args("15672", "wrong"));
        assertEquals(-1, added.resourceId);
        assertTrue(added.log.contains("Failed for monitor 'rabbitmq-badpass'"), added.log);
    }

    @Test
    void brokerThatIsDownIsRefusedAtAdd() throws Exception {
        // Nothing serves on port 1, so the add must fail at its connection check.
        Monitors.Added down = Monitors.add("RabbitMQ", "rabbitmq-down", 5, args("1", "apm"));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'rabbitmq-down'"), down.log);
    }
}
