package com.adventnet.nms.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.UpdateMaintainer;
import com.adventnet.nms.util.NmsUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The primary's side of failover on the running back end: the start records this host as
 * PRIMARY in BEFailOver, the heartbeat counts up there every failover interval, and a standby
 * finds the primary from that row and reads the same count over RMI (GenericBEAPI), as its
 * monitor does before it takes over; the shutdown leaves the row for the next start. Started as
 * with -DserverType=NORM -Dam.ssl.enabled=false, so the PRIMARY row names the web server's http
 * port, where a standby registers, checks the heartbeat and copies the conf files
 * (/servlet/FailOverHelperServlet).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BEFailOverTest {

    @BeforeAll
    static void startOverHttp() {
        System.setProperty("serverType", "NORM");
        System.setProperty("am.ssl.enabled", "false");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    @Order(1)
    void standbyRegistersChecksTheHeartBeatAndCopiesConfFilesOverHttp() throws Exception {
        BackEnd.start();
        String host = InetAddress.getLocalHost().getHostAddress();
        assertEquals("http", string("select WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'"));
        assertEquals(BackEnd.webPort(), intValue("select WEBSERVERPORT from BEFailOver where SERVERROLE='PRIMARY'"));
        BEFailOverManager manager = BEFailOverManager.getInstance();

        // checkheartbeat: a second start finds the PRIMARY row, asks its web server for the
        // heartbeat and, the primary answering, runs as the standby; the row stays PRIMARY.
        assertFalse(manager.isPrimaryRole());
        assertTrue(lastCount(host) >= 1);

        // registerstandy, as NmsMainBE registers a standby; a second standby is refused (-1).
        Properties standby = new Properties();
        standby.setProperty("HOSTNAME", InetAddress.getLocalHost().getHostName());
        standby.setProperty("WEBSERVER_PORT", "9391");
        standby.setProperty("NMSBEPORT", "-1");
        standby.setProperty("RMI_REG_PORT", "1391");
        manager.registerToPrimaryServer(standby);
        Properties registered = null;
        for (Object fe : UpdateMaintainer.getFEList()) {
            if ("STANDBY".equals(((Properties) fe).getProperty("FE_SERVER_TYPE"))) {
                registered = (Properties) fe;
            }
        }
        assertNotNull(registered, "standby in the primary's list");
        assertEquals("9391", registered.getProperty("WEBSERVER_PORT"));
        Properties other = (Properties) standby.clone();
        other.setProperty("WEBSERVER_PORT", "9392");
        assertEquals("-1", firstLine(manager, "operation=registerstandy", "standbyprops=" + other));

        // copyfile and listdirectory: the conf files of confbackupfiles.txt, for a standby of
        // BEFailOver only. Standby and primary share this working folder, so a copied file is
        // seen as written anew (its old modification time gone) with the primary's bytes.
        File conf = new File(BackEnd.root() + "conf");
        File list = new File(conf, "confbackupfiles.txt");
        File single = new File(conf, "failovertest.conf");
        File inFolder = new File(conf, "failovertest" + File.separator + "sub" + File.separator + "a.conf");
        FileTime old = FileTime.fromMillis(946684800000L);
        try {
            Files.writeString(list.toPath(), "# conf files a standby copies\nfailovertest.conf\nfailovertest\n");
            Files.writeString(single.toPath(), "single=1\n");
            inFolder.getParentFile().mkdirs();
            Files.writeString(inFolder.toPath(), "inFolder=2\n");
            Files.setLastModifiedTime(single.toPath(), old);
            Files.setLastModifiedTime(inFolder.toPath(), old);

            // no STANDBY row yet: nothing is served
            new BackUpConf(new BEServerData()).copyConfFilesFromPrimary();
            assertEquals(old, Files.getLastModifiedTime(single.toPath()));

            // the STANDBY row beside the PRIMARY row of the same address, as doFailOver writes it
            try (Connection con = BackEnd.connect();
                    PreparedStatement ps = con.prepareStatement("insert into BEFailOver values (?, -1, 1391, 0, 'STANDBY', 'NULL', 9391, 'http')")) {
                ps.setString(1, host);
                ps.executeUpdate();
            }
            new BackUpConf(new BEServerData()).copyConfFilesFromPrimary();
            assertTrue(Files.getLastModifiedTime(single.toPath()).compareTo(old) > 0, "conf file copied");
            assertTrue(Files.getLastModifiedTime(inFolder.toPath()).compareTo(old) > 0, "file of a listed folder copied");
            assertEquals("single=1\n", Files.readString(single.toPath()));
            assertEquals("inFolder=2\n", Files.readString(inFolder.toPath()));
            assertFalse(new File(inFolder.getPath() + "_temp").exists());
            assertEquals(2, intValue("select count(*) from BEFailOver where HOSTADDRESS='" + host + "'"));

            // a conf file outside the list is not served
            assertThrows(Exception.class, () -> manager.sendRequestToRemoteServer(host, String.valueOf(BackEnd.webPort()),
                    new String[] {"operation=copyfile", "fileName=conf/database_params.conf"}, "POST", false));
        } finally {
            Files.deleteIfExists(list.toPath());
            Files.deleteIfExists(single.toPath());
            FileUtils.deleteDirectory(new File(conf, "failovertest"));
            try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("delete from BEFailOver where SERVERROLE='STANDBY'")) {
                ps.executeUpdate();
            }
        }
    }

    @Test
    @Order(2)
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

    private static String firstLine(BEFailOverManager manager, String... params) throws Exception {
        String host = InetAddress.getLocalHost().getHostAddress();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                manager.sendRequestToRemoteWebServer(host, String.valueOf(BackEnd.webPort()), params, "POST", false)))) {
            return in.readLine();
        }
    }

    private static String string(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static int intValue(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }
}
