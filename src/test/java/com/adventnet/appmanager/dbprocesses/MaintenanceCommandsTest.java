package com.adventnet.appmanager.dbprocesses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
 * in the server's working folder once the server (started here behind the licence check, then
 * shut down) has made its database: backup and restore, reset of the super administrator's
 * password, reinitialisation of the collected data.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MaintenanceCommandsTest {

    static String root;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        BackEnd.stop();
        root = BackEnd.root();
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
        Run backup = run(BackupData.class, "--database");
        File[] zips = new File(root, "backup").listFiles((d, n) -> n.endsWith(".zip"));
        assertNotNull(zips, backup.output);
        assertEquals(1, zips.length, backup.output);

        setConfig("maintenancetest.marker", "after-backup");
        Run restore = run(RestoreData.class, zips[0].getPath());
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
