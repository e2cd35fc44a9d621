package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The arguments of the reinitialize command: "-NAME value" pairs, then the first bare argument.
 */
class AMReinitializeArgumentsTest {

    @Test
    void optionsTakeTheFollowingValueAndBareArgumentsAreKeptApart() {
        Hashtable h = AMReinitialize.parseCmdParameters(new String[] {"-USER", "admin", "-PASS", "-x-", "-MODE", "DATA", "extra"});
        assertEquals("admin", h.get("USER"));
        assertEquals("-x-", h.get("PASS"));
        assertEquals("DATA", h.get("MODE"));
        assertEquals(new Vector<>(java.util.List.of("extra")), h.get("OTHERS"));
        assertTrue(((Vector) AMReinitialize.parseCmdParameters(new String[0]).get("OTHERS")).isEmpty());
    }
}
