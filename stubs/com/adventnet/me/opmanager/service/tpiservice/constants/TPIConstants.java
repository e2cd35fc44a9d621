/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * settings shared by the library's services: the logger for its debug messages and the hosts
 * reached without the proxy.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class TPIConstants {

    private static DebugLogger debugLogger = null;

    /** Hosts that the services reach directly, not through the proxy. */
    public static List<String> proxyExcludedHosts = new ArrayList<String>();

    private TPIConstants() {
    }

    public static synchronized void setDebugLogger(DebugLogger logger) {
        debugLogger = logger;
    }

    /**
     * The logger set by the product, or null when none was set.
     */
    public static synchronized DebugLogger getDebugLogger() {
        return debugLogger;
    }
}
