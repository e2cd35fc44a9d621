/*
 * Runs a child JVM, launched from this same class and classpath, whose threads die one after
 * another of OutOfMemoryError or of another error, and checks how it ends. run builds the java
 * command, makes a fresh home with working and logs folders, and passes the error count and mode
 * on to main. main installs OOMExceptionHandler and exits 0 if it gets through every thread. The
 * tests read the child's exit code and whether home/logs/exitcode.txt appeared.
 */
package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The restart after repeated OutOfMemory: in a JVM where the uncaught errors go to
 * OOMExceptionHandler (as StartServer sets it), the 20th OutOfMemoryError within 30 minutes has
 * the server restarted (SWMgmtUtil.restartService): with PostgreSQL the exit code 110, written to
 * ../logs/exitcode.txt for the start script, ends the JVM.
 */
class OOMRestartTest {

    /** A server JVM's threads failing: args[0] OutOfMemoryErrors, or other errors with "other". */
    public static void main(String[] args) throws Exception {
        // This must be set before any thread starts, so that each failing thread's error goes to
        // the handler.
        Thread.setDefaultUncaughtExceptionHandler(new OOMExceptionHandler());
        for (int i = 0; i < Integer.parseInt(args[0]); i++) {
            Thread failing = new Thread(() -> {
                // Any second argument, such as "other", makes every thread throw a non-memory
                // error, which the tests expect not to count toward a restart.
                if (args.length > 1) {
                    throw new IllegalStateException("not memory");
                }
                throw new OutOfMemoryError("Java heap space");
            });
            failing.start();
            // Joining before the next thread starts makes the errors arrive one at a time, so with
            // args[0] of 20 the handler sees twenty errors in order.
            failing.join();
        }
        // Reached only if the handler did not end the JVM first, so exit 0 means no restart.
        System.exit(0);
    }

    private static int run(Path home, String... args) throws Exception {
        File working = home.resolve("working").toFile();
        working.mkdirs();
        // The child's working folder is home/working, so a path of ../logs/exitcode.txt resolves
        // into this folder.
        home.resolve("logs").toFile().mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String[] command = {java, "-Dwebnms.rootdir=" + working, "-Dam.dbserver.type=pgsql", "-cp", System.getProperty("java.class.path"), OOMRestartTest.class.getName()};
        command = Arrays.copyOf(command, command.length + args.length);
        System.arraycopy(args, 0, command, command.length - args.length, args.length);
        Process p = new ProcessBuilder(command).directory(working).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
        // Two minutes bounds a child that hangs; it is killed, so no stray JVM outlives the test.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("still running");
        }
        return p.exitValue();
    }

    @Test
    void twentiethOutOfMemoryRestartsTheServer() throws Exception {
        Path home = Files.createTempDirectory("oomrestart");
        assertEquals(110, run(home, "20"));
        assertEquals("110", new String(Files.readAllBytes(home.resolve("logs/exitcode.txt")), StandardCharsets.UTF_8).trim());
    }

    @Test
    void fewerOutOfMemoryErrorsOrOtherErrorsDoNotRestart() throws Exception {
        Path fewer = Files.createTempDirectory("oomrestart");
        assertEquals(0, run(fewer, "19"));
        assertFalse(fewer.resolve("logs/exitcode.txt").toFile().exists());
        Path other = Files.createTempDirectory("oomrestart");
        assertEquals(0, run(other, "20", "other"));
        assertFalse(other.resolve("logs/exitcode.txt").toFile().exists());
    }
}
