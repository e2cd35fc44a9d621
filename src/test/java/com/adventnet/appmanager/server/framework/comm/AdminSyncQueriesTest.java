package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.nms.startnms.BackEnd;
import com.sun.net.httpserver.HttpServer;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin server's side of a sync: AAMSynchRP keeps the SQL lines a managed server sent in
 * a file and CommDBUtil.execQueries runs it on the admin server's database through
 * bin/insertbulkqueries.sh (psql of working/pgsql/bin), going on past failing lines.
 */
class AdminSyncQueriesTest {

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // the PostgreSQL client where the script looks for the bundled one
        Path bin = Paths.get(BackEnd.root(), "pgsql", "bin");
        Files.createDirectories(bin);
        if (!Files.exists(bin.resolve("psql"))) {
            Files.createSymbolicLink(bin.resolve("psql"), Paths.get("/usr/bin/psql"));
        }
    }

    @Test
    void syncFileOfAManagedServerLandsInTheAdminDatabase() throws Exception {
        Path sql = syncFile(
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.first', 'from-managed');",
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.first', 'again');",
                "update AM_GLOBALCONFIG set VALUE='synced' where NAME='eetest.first';",
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.second', 'from-managed');");
        AMMasSyncInfo record = new AMMasSyncInfo();
        record.setQueryExitCode(-11);

        assertTrue(CommDBUtil.execQueries(sql.toString(), new Properties(), "pgsql", record));

        // the duplicate line fails alone; the lines after it still run
        assertEquals(0, record.getQueryExitCode());
        assertEquals("synced", value("eetest.first"));
        assertEquals("from-managed", value("eetest.second"));
    }

    /**
     * After a quick sync the admin server tells a managed server with the push model on to go on
     * pushing (SyncEventServlet, setPushModelStatus), unless a line of events or alerts failed.
     */
    @Test
    void pushStatusGoesToTheManagedServerOnlyWhenItsAlertsSynced() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer mas = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mas.createContext("/servlet/SyncEventServlet", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mas.start();
        try {
            Properties quickSynch = new Properties();
            quickSynch.setProperty("quickSynch", "true");
            quickSynch.setProperty("isPushModelEnabledInMAS", "true");
            quickSynch.setProperty("pushStatus", "false");
            quickSynch.setProperty("masStartResId", "30000000");
            quickSynch.setProperty("masEndResId", "40000000");
            quickSynch.setProperty("mas_url", "http://127.0.0.1:" + mas.getAddress().getPort());

            CommDBUtil.execQueries(syncFile("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.quick', 'x');").toString(), quickSynch, "pgsql", new AMMasSyncInfo());
            long end = System.currentTimeMillis() + 20000;
            while (received.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertEquals(1, received.size());
            assertTrue(received.get(0).contains("operation=setPushModelStatus"), received.get(0));

            CommDBUtil.execQueries(syncFile("insert into Alert (NOSUCHCOLUMN) values (1);").toString(), quickSynch, "pgsql", new AMMasSyncInfo());
            Thread.sleep(3000);
            assertEquals(1, received.size(), "no status after a failed alert line");
        } finally {
            mas.stop(0);
        }
    }

    /** A managed server's interface line with an empty text column is written whole. */
    @Test
    void anInterfaceRowWithANullTextColumnIsWrittenWhole() throws Exception {
        StringWriter lines = new StringWriter();
        CommDBUtil.writeSQL("select 'if1' as NAME, cast(null as varchar(10)) as DESCR", lines, false, true, false, 0, "SnmpInterface");
        assertEquals("insert into SnmpInterface values ('if1','');\n", lines.toString());
    }

    /** A managed server's text value with an apostrophe, such as a display name, stays one value. */
    @Test
    void aTextValueWithAQuoteIsWrittenAsOneValue() throws Exception {
        StringWriter lines = new StringWriter();
        CommDBUtil.writeSimpleSQL("select cast('Bob''s server' as varchar(20)) as DISPLAYNAME", lines, "AM_ManagedObjectData");
        assertEquals("insert into AM_ManagedObjectData values('Bob''s server');\n", lines.toString());
    }

    /** A report resync from a managed server that gives no answer keeps that server's report rows. */
    @Test
    void aReportResyncWithoutAnAnswerKeepsTheRows() throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("insert into AM_MinMaxAvgData (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID) values (1000, 70000005, 1, 1)")) {
            ps.executeUpdate();
        }
        try {
            // managed server 7 (resource ids 70000000 on) is not reachable
            TableDetailUtil.initiateReportResyncFromAAM(List.of("AM_MinMaxAvgData"), "7");

            try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select count(*) from AM_MinMaxAvgData where RESID=70000005"); ResultSet rs = ps.executeQuery()) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("delete from AM_MinMaxAvgData where RESID=70000005")) {
                ps.executeUpdate();
            }
        }
    }

    /** A hotfix that a managed server reports, named with an apostrophe, is recorded for that server. */
    @Test
    void aHotfixNamedWithAQuoteIsRecorded() throws Exception {
        Map<String, String> info = Map.of("serverID", "97", "serverType", "MAS", "hotfix_packageName", "Bob's fix.zip",
                "hotfix_checksum", "c0ffee", "hotfix_timestamp", "1000", "hotfix_maxTimestamp", "0");
        try {
            CommDBUtil.synchHotfixDetails(new StringWriter(), info);

            try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select CHECKSUM from AM_HOTFIXDETAILS where SERVERID=97 and PACKAGENAME=?")) {
                ps.setString(1, "Bob's fix.zip");
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals("c0ffee", rs.getString(1));
                }
            }
        } finally {
            try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("delete from AM_HOTFIXDETAILS where SERVERID=97")) {
                ps.executeUpdate();
            }
        }
    }

    private static Path syncFile(String... lines) throws Exception {
        Path sql = Files.createTempFile(Paths.get(BackEnd.root()), "30000000_synch", ".sql");
        Files.write(sql, List.of(lines));
        sql.toFile().deleteOnExit();
        return sql;
    }

    private static String value(String name) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select VALUE from AM_GLOBALCONFIG where NAME=?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
