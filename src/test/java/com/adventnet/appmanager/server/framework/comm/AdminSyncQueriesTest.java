package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.nms.startnms.BackEnd;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * E1, the admin server's side of a sync: AAMSynchRP keeps the SQL lines a managed server sent in
 * a file and CommDBUtil.execQueries runs it on the admin server's database through
 * bin/insertbulkqueries.sh (psql of working/pgsql/bin), going on past failing lines.
 */
class AdminSyncQueriesTest {

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void syncFileOfAManagedServerLandsInTheAdminDatabase() throws Exception {
        BackEnd.start();
        Path bin = Paths.get(BackEnd.root(), "pgsql", "bin");
        Files.createDirectories(bin);
        if (!Files.exists(bin.resolve("psql"))) {
            Files.createSymbolicLink(bin.resolve("psql"), Paths.get("/usr/bin/psql"));
        }
        Path sql = Files.createTempFile(Paths.get(BackEnd.root()), "30000000_synch", ".sql");
        Files.write(sql, List.of(
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.first', 'from-managed');",
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.first', 'again');",
                "update AM_GLOBALCONFIG set VALUE='synced' where NAME='eetest.first';",
                "insert into AM_GLOBALCONFIG (NAME, VALUE) values ('eetest.second', 'from-managed');"));
        AMMasSyncInfo record = new AMMasSyncInfo();
        record.setQueryExitCode(-11);

        assertTrue(CommDBUtil.execQueries(sql.toString(), new Properties(), "pgsql", record));

        // the duplicate line fails alone; the lines after it still run
        assertEquals(0, record.getQueryExitCode());
        assertEquals("synced", value("eetest.first"));
        assertEquals("from-managed", value("eetest.second"));
        Files.delete(sql);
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
