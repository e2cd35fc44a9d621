package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;

/**
 * Writes the debug messages of the third-party integration services to the product's log.
 */
public class ITOMTPIDebugLogger implements DebugLogger {

    public void debug(String message) {
        AMLog.debug("ITOMTPI : " + message);
    }

    public void info(String message) {
        AMLog.info("ITOMTPI : " + message);
    }

    public void error(String message, Throwable cause) {
        AMLog.debug("ITOMTPI : " + message + (cause != null ? " : " + cause.getMessage() : ""));
    }
}
