/*
 * Builds a fresh home folder under target for each test and drives static methods of
 * AMServerStartup and AMAutomaticPortChanger on it. startArgs writes AMServer.properties and
 * database_params.conf, loads them with setproperties and returns the argument array that
 * sanityCheck takes. The port tests hold or free a ServerSocket to make a port taken or free.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AnnotatedElementContext;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.io.TempDirFactory;

/**
 * The start checks of AMServerStartup that end in a warning or a result, not in System.exit:
 * the read/write check of a folder, the database port check (sanityCheck) and the folders the
 * start makes. The home is the test's own (home/conf, home/working/conf).
 */
class AMServerStartupChecksTest {

    /** Temp folders under target/ (the tests run in target/test-home/working). */
    static class UnderTarget implements TempDirFactory {
        @Override
        public Path createTempDirectory(AnnotatedElementContext element, ExtensionContext context) throws Exception {
            // The working directory is target/test-home/working, so two levels up is target; the
            // path is made absolute and normalized before the folder is created in it.
            return Files.createTempDirectory(Path.of("..", "..").toAbsolutePath().normalize(), "amstartup");
        }
    }

    @TempDir(factory = UnderTarget.class)
    Path home;

    private Path working;

    @BeforeEach
    void makeHome() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        // working is home/working, the parent of the conf folder just created.
        working = Files.createDirectories(home.resolve("working/conf")).getParent();
        AMServerStartup.checkwindows();
    }

    @Test
    void readWriteCheckPassesAWritableFolderOnlyAndLeavesNothing() throws Exception {
        assertTrue(AMServerStartup.isReadWritePermissible(working.toString()));
        // The check writes a temp.txt probe and must remove it.
        assertFalse(Files.exists(working.resolve("temp.txt")));

        Path file = Files.writeString(working.resolve("plain.txt"), "x");
        // A plain file is not a writable folder, so the check fails.
        assertFalse(AMServerStartup.isReadWritePermissible(file.toString()));
    }

    private String[] startArgs(String dbCheck, int port) throws Exception {
        Files.writeString(home.resolve("conf/AMServer.properties"), "am.dbport.check=" + dbCheck + "\n");
        Path params = Files.writeString(working.resolve("conf/database_params.conf"),
                "drivername org.postgresql.Driver\nurl jdbc:postgresql://localhost:" + port + "/amdb AppModules\n");
        AMAutomaticPortChanger.setproperties(working.toString());
        return new String[] {working.toString(), params.toString(), "true", "5"};
    }

    @Test
    void bundledDatabasePortTakenByAnotherProgramIsReported() throws Exception {
        // Port 0 lets the system pick a free port, which the socket then holds.
        try (ServerSocket taken = new ServerSocket(0)) {
            String[] args = startArgs("true", taken.getLocalPort());
            assertEquals(1, AMServerStartup.sanityCheck(args));
            // Once the socket is closed, the same port is free and the check returns 0; the second
            // close by try-with-resources has no effect.
            taken.close();
            assertEquals(0, AMServerStartup.sanityCheck(args));
        }
    }

    @Test
    void ownDatabaseIsNotPortChecked() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            // With am.dbport.check=false the port is not checked, so 0 comes back even though the
            // port is held.
            assertEquals(0, AMServerStartup.sanityCheck(startArgs("false", taken.getLocalPort())));
        }
    }

    @Test
    void takenDefaultWebServerPortIsMovedWhenNoPortIsConfigured() throws Exception {
        startArgs("false", 15432);
        ServerSocket ours = null;
        try {
            // Binding 9090 makes the default web server port taken; if the bind fails, another
            // program already has it, which serves just as well.
            ours = new ServerSocket(9090);
        } catch (IOException e) {
            // another program holds it already
        }
        try {
            AMAutomaticPortChanger.checkNChange(true, 20, null);
            assertNotEquals("9090", AMAutomaticPortChanger.getwebserverport());
            // The moved port is written to AMServer.properties.
            assertTrue(Files.readString(home.resolve("conf/AMServer.properties")).contains("am.webserver.port="));
        } finally {
            if (ours != null) {
                ours.close();
            }
            // Rewrites AMServer.properties without the moved port and loads the files again.
            startArgs("false", 15432);
        }
    }

    @Test
    void databaseUrlWithoutHostIsReported() throws Exception {
        Path params = Files.writeString(working.resolve("conf/other_params.conf"),
                "url jdbc:postgresql:amdb AppModules\n");
        // jdbc:postgresql:amdb has no //host:port part, and the check returns 1.
        assertEquals(1, AMServerStartup.mysqlPortCheck(params.toString()));
    }

    @Test
    void createsTheFoldersTheServerWritesTo() throws Exception {
        // working/.. is the home, where lib/jmx1_2 and working/webclient/temp/images must appear.
        AMServerStartup.createDirs(working + "/..");
        assertTrue(Files.isDirectory(home.resolve("lib/jmx1_2")));
        assertTrue(Files.isDirectory(home.resolve("working/webclient/temp/images")));
    }
}
