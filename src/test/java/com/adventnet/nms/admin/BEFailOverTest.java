package com.adventnet.nms.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.util.NmsUtil;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * E4, the primary's side of failover on the running back end: the start records this host as
 * PRIMARY in BEFailOver, the heartbeat counts up there every failover interval, and a standby
 * finds the primary from that row and reads the same count over RMI (GenericBEAPI), as its
 * monitor does before it takes over; the shutdown leaves the row for the next start.
 */
class BEFailOverTest {

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void primaryHeartBeatCountsUpAndStandbyReadsItFromThePrimaryRow() throws Exception {
        BackEnd.start();
        String host = InetAddress.getLocalHost().getHostAddress();
        long first = lastCount(host);
        assertTrue(first >= 1, "PRIMARY row of " + host);

        // HeartBeat: every failover interval (60 s without conf/BEFailOver.xml) the count goes up
        // in memory and its DB updater writes it to the row.
        long end = System.currentTimeMillis() + 3 * 60 * 1000L;
        long now = first;
        while (now <= first && System.currentTimeMillis() < end) {
            Thread.sleep(2000);
            now = lastCount(host);
        }
        assertTrue(now > first, "heartbeat count " + first + " -> " + now);

        // The standby's way to the primary: the PRIMARY row's address and RMI registry port.
        GenericBEAPI primary = BEFailOverManager.getInstance().getGenericAPIFromPrimayHost();
        assertNotNull(primary);
        long remote = primary.checkHeartBeat();
        assertTrue(remote >= now, "count over RMI " + remote + ", in the row " + now);
        assertEquals(NmsUtil.getRegistryPort(), intValue("select RMIREGISTRYPORT from BEFailOver where SERVERROLE='PRIMARY'"));

        // The program's shutdown leaves the row SHUTDOWN with count -1, so the next start finds no
        // primary to probe and starts as the primary.
        BackEnd.stop();
        assertEquals(-1, lastCount(host, "SHUTDOWN"));
        assertEquals(-2, lastCount(host, "PRIMARY"));
        assertTrue(BEFailOverManager.getInstance().isPrimaryRole());
    }

    private static long lastCount(String host) throws Exception {
        return lastCount(host, "PRIMARY");
    }

    private static long lastCount(String host, String role) throws Exception {
        try (Connection con = BackEnd.connect();
                PreparedStatement ps = con.prepareStatement("select LASTCOUNT from BEFailOver where HOSTADDRESS=? and SERVERROLE=?")) {
            ps.setString(1, host);
            ps.setString(2, role);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : -2;
            }
        }
    }

    private static int intValue(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }
}
