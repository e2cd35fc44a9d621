/*
 * Runs StartServer in a child JVM inside a temporary copy of the home tree and checks what the
 * stopped start leaves behind. copyTree builds the copy. start launches the JVM in working and
 * returns its exit code. page reads errorclient.html without its tags, and errorPageRecorded reads
 * the path stored under errorpage. The test runs two starts on the same copy and deletes the first
 * page in between, so the second check sees only the second start's page.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.startup.StartServer;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start's error page: StartServer run as start.sh runs it (headless, in a fresh copy of the
 * shipped home) stops where its checks stop it, writes working/errorclient.html with the reason and
 * records the page in logs/StartupStatus.properties.
 */
class StartupErrorPageTest {

    @TempDir
    Path copy;

    @Test
    void aStartStoppedByTheLicenceCheckOrAWrongBuildShowsWhyOnTheErrorPage() throws Exception {
        Path home = copy.resolve("home");
        // The source path is resolved against the test process's working directory, and its
        // canonical form removes the .. segments before the walk.
        copyTree(new File("../../../home").getCanonicalFile().toPath(), home);
        Path working = home.resolve("working");
        // working must exist before start runs the JVM there and writes start.log into it;
        // createDirectories leaves directories that already exist untouched.
        for (String dir : new String[] {"logs", "working/lib", "working/logs", "working/tmp"}) {
            Files.createDirectories(home.resolve(dir));
        }
        // the ports of this run (as the test home has them), so that the port checks pass
        Files.copy(new File("../conf/AMServer.properties").toPath(), home.resolve("conf/AMServer.properties"), StandardCopyOption.REPLACE_EXISTING);

        assertEquals(51, start(working));
        assertTrue(page(working).contains("An error occured while validating the License"), page(working));
        // Both sides are made canonical, so a path recorded as relative or with .. segments still
        // matches.
        assertEquals(working.resolve("errorclient.html").toFile().getCanonicalPath(), errorPageRecorded(working));

        // a 32-bit build on this 64-bit machine: the page says so and the start ends with 126
        Files.delete(working.resolve("errorclient.html"));
        // The override applies only to the child JVM, because start places jvmArgs before -cp.
        assertEquals(126, start(working, "-Dos.arch=x86"));
        String page = page(working);
        assertTrue(page.contains("It looks like a 32-bit version is installed in a 64-bit machine"), page);
        assertFalse(page.contains("validating the License"), page);
        assertTrue(page.contains("Installation path: " + home.toFile().getCanonicalPath()), page);
    }

    /**
     * java comes from the JVM that runs the test, and the classpath is the test's own.
     * -Djava.io.tmpdir=tmp is relative, so it points at working/tmp, which is created above.
     */
    private static int start(Path working, String... jvmArgs) throws Exception {
        Stream<String> java = Stream.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Djava.io.tmpdir=tmp");
        String[] command = Stream.concat(Stream.concat(java, Stream.of(jvmArgs)),
                Stream.of("-cp", System.getProperty("java.class.path"), StartServer.class.getName())).toArray(String[]::new);
        // stderr is merged into stdout and both go to working/start.log, which page shows when the
        // error page is missing.
        Process p = new ProcessBuilder(command).directory(working.toFile()).redirectErrorStream(true)
                .redirectOutput(working.resolve("start.log").toFile()).start();
        // If the process still runs after five minutes, the assertion fails here, before exitValue
        // could throw for an unfinished process.
        assertTrue(p.waitFor(5, TimeUnit.MINUTES), "the start ended");
        return p.exitValue();
    }

    private static String page(Path working) throws Exception {
        File page = working.resolve("errorclient.html").toFile();
        assertTrue(page.exists(), new String(Files.readAllBytes(working.resolve("start.log")), StandardCharsets.UTF_8));
        // The regex drops every tag, so the asserted phrases match plain text: <b>Installation
        // path:</b> /x becomes Installation path: /x.
        return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "");
    }

    private static String errorPageRecorded(Path working) throws Exception {
        Properties status = new Properties();
        try (FileInputStream in = new FileInputStream(working.resolve("logs/StartupStatus.properties").toFile())) {
            status.load(in);
        }
        return new File(status.getProperty("errorpage")).getCanonicalPath();
    }

    private static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // For from itself the relative path is empty, so the target is to. Files.walk
                // yields each directory before its contents, so directories exist before their
                // files are copied, and entries that are neither a directory nor a regular file
                // are skipped.
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else if (Files.isRegularFile(f)) {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
