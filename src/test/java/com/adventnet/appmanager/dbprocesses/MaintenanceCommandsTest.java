package com.adventnet.appmanager.dbprocesses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.AMReinitialize;
import com.adventnet.appmanager.util.ResetPassword;
import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.mindrot.jbcrypt.BCrypt;

/**
 * The maintenance commands, each run as its own process with its main as the scripts run them,
 * in the server's working folder once the server (started in a process of its own behind the
 * licence check, then shut down) has made its database: backup and restore, reset of the super
 * administrator's password, move to another server id range, reinitialisation of the collected
 * data, host rename, support bundle.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MaintenanceCommandsTest {

    static String root;

    @BeforeAll
    static void start() throws Exception {
        root = BackEnd.root();
        Run server = run(Server.class);
        assertEquals(0, server.exitCode, server.output);
        // the PostgreSQL client programs where the commands look for the bundled ones
        Path bin = Paths.get(root, "pgsql", "bin");
        Files.createDirectories(bin);
        for (String tool : new String[] {"pg_dump", "psql", "pg_restore"}) {
            if (!Files.exists(bin.resolve(tool))) {
                Files.createSymbolicLink(bin.resolve(tool), Paths.get("/usr/bin", tool));
            }
        }
    }

    @Test
    @Order(1)
    void backupThenRestoreBringsBackTheData() throws Exception {
        setConfig("maintenancetest.marker", "before-backup");
        clear(Paths.get(root, "backup"));
        Run backup = run(BackupData.class);
        List<Path> zips = files(Paths.get(root, "backup"), ".zip");
        assertEquals(1, zips.size(), backup.output);

        setConfig("maintenancetest.marker", "after-backup");
        Run restore = run(RestoreData.class, zips.get(0).toString(), "pgsql");
        assertEquals("before-backup", config("maintenancetest.marker"), restore.output);
    }

    @Test
    @Order(2)
    void resetPasswordGivesTheSuperAdministratorTheNewPassword() throws Exception {
        Run reset = run(ResetPassword.class, "N3w-secret");
        assertTrue(reset.output.contains("updated successfully"), reset.output);
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select PASSWORD from AM_UserPasswordTable where USERNAME='admin'")) {
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertTrue(BCrypt.checkpw("N3w-secret", rs.getString(1)));
        }
        assertEquals(1, run(ResetPassword.class).exitCode, "no password given");
    }

    @Test
    @Order(3)
    void idMigrationMovesTheResourcesToTheNewRange() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10000801,'group1','HAI','group1'), (10000802,'host1','Linux','host1'), (801,'local1','Linux','local1')");
            st.execute("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (10000901,10000801,10000802)");
            st.execute("insert into Alert (ID,ENTITY,CATEGORY,SEVERITY) values (10000950,'10000802_700','10000802',1), (10000951,'801_700','801',1)");
        }
        assertTrue(run(com.calvodex.appmanager.migration.idmigration.IdMigration.class, "51").output.contains("between 1 to 50"));
        Run migration = run(com.calvodex.appmanager.migration.idmigration.IdMigration.class, "3");
        assertTrue(migration.output.contains("Id Migration completed successfully"), migration.output + sessions());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select RESOURCEID from AM_ManagedObject where RESOURCENAME='host1'");
            assertTrue(rs.next());
            long host = rs.getLong(1);
            assertEquals(3, host / 10000000, "in the block of server 3");
            rs = st.executeQuery("select RESOURCEID from AM_ManagedObject where RESOURCENAME='group1'");
            assertTrue(rs.next());
            long group = rs.getLong(1);
            rs = st.executeQuery("select PARENTID, CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID=10000901");
            assertTrue(rs.next());
            assertEquals(group, rs.getLong(1));
            assertEquals(host, rs.getLong(2));
            rs = st.executeQuery("select ENTITY from Alert where ID=10000950");
            assertTrue(rs.next());
            assertEquals(host + "_700", rs.getString(1));
            rs = st.executeQuery("select ENTITY from Alert where ID=10000951");
            assertTrue(rs.next());
            assertEquals("801_700", rs.getString(1), "a resource below the first block keeps its id");
            rs = st.executeQuery("select STATUS from ID_MIGRATION_STATUS order by ID desc");
            assertTrue(rs.next());
            assertEquals("COMPLETED", rs.getString(1));
        }
    }

    @Test
    @Order(4)
    void reinitializeDataDropsTheCollectedDataOfAnAdmin() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("update BEFailOver set SERVERROLE='SHUTDOWN'");
        }
        Run wrong = run(AMReinitialize.class, "-USER", "admin", "-PASS", "wrong", "-MODE", "DATA");
        assertTrue(wrong.output.contains("Authentication details are wrong"), wrong.output);
        assertTrue(tableExists("Event"));

        Run data = run(AMReinitialize.class, "-USER", "admin", "-PASS", "N3w-secret", "-MODE", "DATA");
        assertFalse(tableExists("Event"), data.output);
        assertFalse(tableExists("Alert"), data.output);
        assertTrue(tableExists("AM_ManagedObject"), "configuration kept");
    }

    @Test
    @Order(5)
    void updateHostRenamesTheHostEverywhere() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10000700,'oldhost.example','Linux','oldhost.example')");
            st.execute("insert into ManagedObject (NAME,TYPE) values ('oldhost.example','Node')");
            st.execute("insert into CollectData (RESOURCENAME,COMPONENTNAME,TARGETADDRESS) values ('oldhost.example','HOST','127.0.0.9')");
        }
        Run update = run(com.adventnet.appmanager.util.UpdateHostNameAndIp.class, "oldhost.example", "newhost.example", "UpdateHost");
        assertTrue(update.output.contains("Table HostDetails has been updated successfully"), update.output);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("select RESOURCENAME, DISPLAYNAME from AM_ManagedObject where RESOURCEID=10000700");
            assertTrue(rs.next());
            assertEquals("newhost.example", rs.getString(1));
            assertEquals("newhost.example", rs.getString(2));
            assertTrue(st.executeQuery("select NAME from ManagedObject where NAME='newhost.example'").next());
            assertTrue(st.executeQuery("select RESOURCENAME from CollectData where RESOURCENAME='newhost.example'").next());
        }
        Run ip = run(com.adventnet.appmanager.util.UpdateHostNameAndIp.class, "127.0.0.9", "127.0.0.10", "UpdateIp");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            assertTrue(st.executeQuery("select RESOURCENAME from CollectData where TARGETADDRESS='127.0.0.10'").next(), ip.output);
        }
    }

    @Test
    @Order(6)
    void supportCommandZipsTheLogs() throws Exception {
        clear(Paths.get(root, "..", "support"));
        Path logs = Paths.get(root, "..", "logs");
        Files.createDirectories(logs);
        Files.write(logs.resolve("stdout_maintenancetest.txt"), "a line of the server log\n".getBytes(StandardCharsets.UTF_8));
        Run support = run(com.adventnet.appmanager.util.SupportZipUtil.class);
        List<Path> zipFiles = files(Paths.get(root, "..", "support"), ".zip.gz");
        assertEquals(1, zipFiles.size(), support.output);
        File[] zips = {zipFiles.get(0).toFile()};
        List<String> entries = new ArrayList<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.util.zip.GZIPInputStream(new java.io.FileInputStream(zips[0])))) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) {
                entries.add(e.getName());
            }
        } catch (java.util.zip.ZipException notGzip) {
            try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zips[0]))) {
                for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) {
                    entries.add(e.getName());
                }
            }
        }
        assertTrue(entries.stream().anyMatch(n -> n.endsWith("stdout_maintenancetest.txt")), entries.toString());
    }

    @Test
    @Order(7)
    void restoreOfADatabaseBackupBringsBackTheData() throws Exception {
        setConfig("maintenancetest.marker", "before-database-backup");
        clear(Paths.get(root, "backup"));
        Run backup = run(BackupData.class, "--database");
        List<Path> zips = files(Paths.get(root, "backup"), ".zip");
        assertEquals(1, zips.size(), backup.output);

        setConfig("maintenancetest.marker", "after-database-backup");
        Run restore = run(RestoreData.class, zips.get(0).toString(), "pgsql");
        assertEquals("before-database-backup", config("maintenancetest.marker"), restore.output);
    }

    @Test
    @Order(8)
    void backupOfTheSettingsFilesEndsWithSuccess() throws Exception {
        clear(Paths.get(root, "backup"));
        Run backup = run(BackupData.class, "--confiles");
        assertEquals(1, files(Paths.get(root, "backup"), ".zip").size(), backup.output);
        assertEquals(0, backup.exitCode, backup.output);
    }

    @Test
    @Order(9)
    void queriesRunWhoseQueryFailsEndsWithFailure() throws Exception {
        Path queries = Paths.get(root, "Queries.txt");
        Files.write(queries, "\\set ON_ERROR_STOP on\nselect NOSUCHCOLUMN from AM_GLOBALCONFIG;\n".getBytes(StandardCharsets.UTF_8));
        try {
            Run run = run(BackupData.class, "--queries");
            assertEquals(1, run.exitCode, run.output);
        } finally {
            Files.delete(queries);
        }
    }

    /** Files under the folder (at any depth) whose names end so. */
    static List<Path> files(Path folder, String ending) throws Exception {
        if (!Files.isDirectory(folder)) {
            return new ArrayList<>();
        }
        try (java.util.stream.Stream<Path> all = Files.walk(folder)) {
            return all.filter(f -> f.getFileName().toString().endsWith(ending)).collect(java.util.stream.Collectors.toList());
        }
    }

    /** Empties a folder the commands write into, left from an earlier run of this test. */
    static void clear(Path folder) throws Exception {
        List<Path> all = files(folder, "");
        java.util.Collections.reverse(all);
        for (Path f : all) {
            if (!f.equals(folder)) {
                f.toFile().delete();
            }
        }
    }

    static boolean tableExists(String table) throws Exception {
        try (Connection con = BackEnd.connect(); ResultSet rs = con.getMetaData().getTables(null, "public", table.toLowerCase(), null)) {
            return rs.next();
        }
    }

    static void setConfig(String name, String value) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement del = con.prepareStatement("delete from AM_GLOBALCONFIG where NAME=?");
                PreparedStatement ins = con.prepareStatement("insert into AM_GLOBALCONFIG (NAME,VALUE) values (?,?)")) {
            del.setString(1, name);
            del.executeUpdate();
            ins.setString(1, name);
            ins.setString(2, value);
            ins.executeUpdate();
        }
    }

    static String config(String name) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select VALUE from AM_GLOBALCONFIG where NAME=?")) {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The sessions on the database, for a command that found it in use. */
    static String sessions() throws Exception {
        StringBuilder rows = new StringBuilder("\nsessions on the database:");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(
                "select pid, application_name, backend_start, state, query from pg_stat_activity where datname = current_database() and pid <> pg_backend_pid()")) {
            while (rs.next()) {
                rows.append("\n").append(rs.getInt(1)).append(" | ").append(rs.getString(2)).append(" | ").append(rs.getString(3))
                        .append(" | ").append(rs.getString(4)).append(" | ").append(rs.getString(5));
            }
        }
        return rows.toString();
    }

    /**
     * The server's process: the back end started behind the licence check and shut down. Its
     * process then ends, as the server's does, and with it its database sessions (in a process
     * that lived on, its threads would open them again).
     */
    public static final class Server {
        public static void main(String[] args) throws Exception {
            BackEnd.start();
            BackEnd.stop();
            System.exit(0);
        }
    }

    static final class Run {
        int exitCode;
        String output;
    }

    /** Runs the class's main in the working folder, as the command scripts do. */
    static Run run(Class<?> main, String... args) throws Exception {
        File log = File.createTempFile(main.getSimpleName(), ".log");
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dwebnms.rootdir=" + root.substring(0, root.length() - 1), "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).directory(new File(root)).redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(5, TimeUnit.MINUTES), main + " ended");
        Run run = new Run();
        run.exitCode = p.exitValue();
        run.output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        return run;
    }
}
