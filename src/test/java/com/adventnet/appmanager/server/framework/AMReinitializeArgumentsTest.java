/*
 * Calls AMReinitialize.parseCmdParameters directly on argument arrays, and runs AMReinitialize's
 * main in a child JVM to read its exit status.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The arguments of the reinitialize command: "-NAME value" pairs, then the first bare argument.
 */
class AMReinitializeArgumentsTest {

    @Test
    void optionsTakeTheFollowingValueAndBareArgumentsAreKeptApart() {
        // -x- follows -PASS and is taken as its value even though it starts with a dash; extra,
        // with no option before it, lands in the OTHERS vector.
        Hashtable h = AMReinitialize.parseCmdParameters(new String[] {"-USER", "admin", "-PASS", "-x-", "-MODE", "DATA", "extra"});
        assertEquals("admin", h.get("USER"));
        assertEquals("-x-", h.get("PASS"));
        assertEquals("DATA", h.get("MODE"));
        assertEquals(new Vector<>(java.util.List.of("extra")), h.get("OTHERS"));
        assertTrue(((Vector) AMReinitialize.parseCmdParameters(new String[0]).get("OTHERS")).isEmpty());
    }

    @Test
    void tooFewArgumentsEndWithTheStatusOfBadArguments() throws Exception {
        // Starts a separate java process with this test's classpath, so an exit in main ends only
        // the child; its output is discarded.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                AMReinitialize.class.getName(), "-USER", "admin").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        // Two arguments are too few, and the child ends with status 1.
        assertEquals(1, p.exitValue());
    }
}
