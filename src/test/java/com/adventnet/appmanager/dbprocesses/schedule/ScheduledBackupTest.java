package com.adventnet.appmanager.dbprocesses.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.startnms.BackEnd;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The scheduled database backup of the process DataBaseBackup (NmsProcessesBE.conf), on the
 * running back end: the backup that the process scheduled at its start (monthly by default) runs,
 * records its run and leaves its zip, and is scheduled again.
 */
class ScheduledBackupTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // the PostgreSQL client programs where the backup looks for the bundled ones
        Path bin = Paths.get(BackEnd.root(), "pgsql", "bin");
        Files.createDirectories(bin);
        for (String tool : new String[] {"pg_dump", "psql", "pg_restore"}) {
            if (!Files.exists(bin.resolve(tool))) {
                Files.createSymbolicLink(bin.resolve(tool), Paths.get("/usr/bin", tool));
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void scheduledBackupRunsRecordsItsZipAndIsScheduledAgain() throws Exception {
        Scheduler scheduler = Scheduler.getScheduler("DataBaseBackup");
        ScheduledBackupThread backup = null;
        for (Object task : scheduler.getTasks()) {
            if (task instanceof ScheduledBackupThread) {
                backup = (ScheduledBackupThread) task;
            }
        }
        assertNotNull(backup, "backup scheduled by the process");
        scheduler.removeTask(backup);

        backup.run();

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select BACKUPNAME, STATUS from AM_DBBackupDetails where EXECUTIONTYPE='SCHEDULE'")) {
            assertTrue(rs.next());
            String zip = rs.getString(1);
            assertEquals("EXECUTED", rs.getString(2), zip);
            // the dump and the settings files, zipped in a folder of the backup's name
            Path file = Paths.get(BackEnd.root(), "backup", zip, zip + ".zip");
            assertTrue(zip.toLowerCase().startsWith("apm_backupzip_all_dumpdb_"), zip);
            // the database's dump among the settings files
            try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(file.toFile())) {
                java.util.zip.ZipEntry dump = entries.stream().filter(e -> e.getName().endsWith(".sql")).findFirst().orElse(null);
                assertNotNull(dump, file.toString());
                String sql = new String(entries.getInputStream(dump).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                assertTrue(sql.contains("AM_GLOBALCONFIG") || sql.contains("am_globalconfig"), dump.getName());
            }
        }
        assertTrue(scheduler.getTasks().contains(backup), "next backup scheduled");
    }
}
