package com.adventnet.appmanager.server.oracle.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle database server monitor (type file conf/CustomMonitors/OracleDB.xml, collector
 * OracleDataCollector) as the back end has it: its scheduled jobs table, read by the start, and
 * the add of a server that does not answer.
 */
class OracleDBMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void startKeepsTheLatestLastStartTimeOfEachJob() throws Exception {
        String table = ConfMonitorUtil.getInstance().getCurrentTabularTableName("ORACLE-DB-server", "OracleScheduledJobs");
        assertTrue(table.matches("AM_ORACLEDBSERVER_[0-9]+_.*"), table);
        try (Connection con = BackEnd.connect();
             PreparedStatement ps = con.prepareStatement("insert into " + table + " (RESOURCEID, COLLECTIONTIME, \"LAST_START_TIME\") values (?,?,?)")) {
            Object[][] rows = {{9100001L, 1000L, "2026-12-14 10:00"}, {9100001L, 2000L, "2026-12-15 10:00"}, {9100002L, 1500L, "2026-12-13 08:30"}};
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.executeUpdate();
            }
        }
        ConfMonitorUtil.loadCacheForOracleScheduleJobLastRunTime();
        assertEquals("2026-12-15 10:00", ConfMonitorUtil.oracleJobsLastRunTime.get(9100001L));
        assertEquals("2026-12-13 08:30", ConfMonitorUtil.oracleJobsLastRunTime.get(9100002L));
    }

    @Test
    void serverThatIsDownIsRefusedAtAdd() throws Exception {
        assertEquals(OracleDataCollector.class.getName(), Monitors.value("select DCCLASS from AM_MONITOR_TYPES where TYPENAME=?", "ORACLE-DB-server"));
        Map<String, String> args = new HashMap<>();
        // Nothing listens on port 1 of this machine.
        args.put("host", "127.0.0.1");
        args.put("port", "1");
        args.put("username", "system");
        args.put("password", "manager");
        args.put("instance", "orcl");
        Monitors.Added down = Monitors.add("ORACLE-DB-server", "oracle-down", 5, args);
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'oracle-down'"), down.log);
    }

    /**
     * A host's Oracle service found by the discovery (server type ORACLEDB) is checked by
     * ScheduleOracleDataCollection, the discovery's collector of the type: its login goes to the
     * host and port the discovery hands, and a listener that is no Oracle server is refused.
     */
    @Test
    void discoveredServiceThatIsNoOracleServerIsRefused() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread closer = new Thread(() -> {
                while (!listener.isClosed()) {
                    try (Socket s = listener.accept()) {
                        // closed unanswered
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            closer.setDaemon(true);
            closer.start();
            Map<String, String> login = new HashMap<>();
            login.put("username", "system");
            login.put("password", "manager");
            login.put("instance", "orcl");
            Monitors.Added refused = Monitors.addHost("ORACLEDB", "ORACLEDB", "oracle-nolistener", "127.0.0.1", listener.getLocalPort(), 5, login);
            assertEquals(-1, refused.resourceId);
            // the driver reached the listener, which closed the connection unanswered
            assertTrue(refused.log.contains("ORA-17800"), refused.log);
        }
    }
}
