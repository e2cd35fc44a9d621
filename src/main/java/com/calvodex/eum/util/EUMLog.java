package com.calvodex.eum.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Log of the end-user monitoring (EUM) data collection; written to the server's EUM debug log.
 */
public class EUMLog {

    private EUMLog() {
    }

    public static void log(String message) {
        AMLog.logEUMDebug(message);
    }
}
