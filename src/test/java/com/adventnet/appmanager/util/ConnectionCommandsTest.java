/*
 * Runs each tool's main in a separate JVM with this test's class path and reads the tool's merged
 * output from a temporary file, asserting only on the messages it prints. The database and mail
 * checks need a local database on port 3306 and a mail server on port 25. The closed-server case
 * opens its own listener.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The connection tests that support runs from the command line, each as its own process as the
 * scripts run them: a MySQL/MariaDB server with both drivers (the MariaDB server of this machine,
 * user apm / apm, as .ci/run makes it), the mail server (the local postfix on port 25), the check
 * of a driver jar and its class.
 */
class ConnectionCommandsTest {

    @Test
    void databaseConnectionTestConnectsWithBothDriversOrSaysWhyNot() throws Exception {
        // The arguments are host, port, database, user and password.
        String ok = run(ScheduleMySqlDataCollection.class, "127.0.0.1", "3306", "mysql", "apm", "apm");
        // A good login must succeed through both the MariaDB URL and the MySQL URL.
        for (String url : new String[] {"jdbc:mariadb://127.0.0.1:3306/mysql", "jdbc:mysql://127.0.0.1:3306/mysql"}) {
            assertTrue(ok.contains("Connection successfully established while using the url-> " + url + " and user apm"), ok);
        }
        assertTrue(ok.contains("Query successfully executed"), ok);

        String refused = run(ScheduleMySqlDataCollection.class, "127.0.0.1", "3306", "mysql", "apm", "wrong");
        // With a wrong password, the MariaDB URL is reported as failing with the server's Access
        // denied message, and no query runs.
        assertTrue(refused.contains("Unable to connect to MySQL server while using the url-> jdbc:mariadb://127.0.0.1:3306/mysql"), refused);
        assertTrue(refused.contains("Access denied"), refused);
        assertFalse(refused.contains("Query successfully executed"), refused);
    }

    @Test
    void mailServerCheckReadsTheServersGreeting() throws Exception {
        String ok = run(SmtpEMailer.class, "127.0.0.1", "25", "10");
        assertTrue(ok.contains("Mail Server is discovered successfully"), ok);
        // Port 1 on loopback normally has no listener, so the connection is refused.
        String refused = run(SmtpEMailer.class, "127.0.0.1", "1", "5");
        assertTrue(refused.contains("Error Occured while connecting to the SMPT server : 127.0.0.1 @ port 1"), refused);
        assertFalse(refused.contains("discovered successfully"), refused);
    }

    @Test
    void mailServerCheckEndsWhenTheServerClosesWithoutAGreeting() throws Exception {
        // An ephemeral loopback port with a backlog of 1 is enough for the single connection the
        // tool makes.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            // Accepts one connection and closes it at once, without sending a greeting.
            Thread closer = new Thread(() -> {
                try (java.net.Socket s = server.accept()) {
                } catch (Exception ignored) {
                }
            });
            closer.start();
            String closed = run(SmtpEMailer.class, "127.0.0.1", String.valueOf(server.getLocalPort()), "5");
            assertTrue(closed.contains("Error Occured while receiving from the Mail server"), closed);
            assertFalse(closed.contains("discovered successfully"), closed);
        }
    }

    @Test
    void driverCheckTellsWhetherTheDriverClassLoads() throws Exception {
        // A driver class that loads gives result=3. A jar that is not present gives result=1, with
        // the upload message and no restart note.
        assertTrue(run(DriverChecker.class, "postgresql.jar", "org.postgresql.Driver").contains("result=3"));
        String missing = run(DriverChecker.class, "vendor-driver.jar", "com.example.jdbc.VendorDriver");
        assertTrue(missing.contains("result=1") && missing.contains("Jar has not been uploaded.") && !missing.contains("Server needs restart"), missing);
    }

    private static String run(Class<?> main, String... args) throws Exception {
        // Output goes to a file rather than a pipe, so the child can never block on a full pipe
        // buffer.
        File log = File.createTempFile(main.getSimpleName(), ".log");
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // Fails if the child has not ended within three minutes.
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), main + " ended");
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        log.delete();
        return output;
    }
}
