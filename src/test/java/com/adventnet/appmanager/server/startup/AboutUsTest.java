package com.adventnet.appmanager.server.startup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The About dialog as the command shows it, on an X display (Xvfb, started by xvfb-run): the
 * window "About Us" of 400x300 appears on the display (read with xwininfo).
 */
class AboutUsTest {

    @TempDir
    Path dir;

    @Test
    void theAboutDialogShowsOnTheDisplay() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String script = "'" + java + "' -cp \"$APM_CP\" " + AboutUs.class.getName() + " & pid=$!\n"
                + "for i in $(seq 1 60); do xwininfo -root -tree | grep -q '\"About Us\"' && break; sleep 1; done\n"
                + "xwininfo -root -tree\nkill $pid\n";
        ProcessBuilder pb = new ProcessBuilder("xvfb-run", "-a", "-s", "-screen 0 800x600x24", "sh", "-c", script)
                .directory(new File(".")).redirectErrorStream(true).redirectOutput(dir.resolve("x.log").toFile());
        pb.environment().put("APM_CP", System.getProperty("java.class.path"));
        Process p = pb.start();
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), "xvfb-run ended");
        String windows = new String(Files.readAllBytes(dir.resolve("x.log")), StandardCharsets.UTF_8);
        assertTrue(windows.matches("(?s).*\"About Us\".*400x300\\+.*"), windows);
    }
}
