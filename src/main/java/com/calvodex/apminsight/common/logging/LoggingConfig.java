package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Names and level of the APM Insight loggers. The client logger is a child of the collector logger,
 * so it writes to the same file and follows the same level.
 */
public class LoggingConfig implements LoggingConstants {

    public static final String COLLECTOR_LOGGER = "apminsight";
    public static final String CLIENT_LOGGER = COLLECTOR_LOGGER + ".client";

    private static volatile Level level = LOG_LEVEL_DV;

    private LoggingConfig() {
    }

    /**
     * Takes effect at once on the collector logger and on its children.
     */
    public static void setLevel(Level newLevel) {
        level = newLevel == null ? LOG_LEVEL_DV : newLevel;
        Logger.getLogger(COLLECTOR_LOGGER).setLevel(level);
    }

    public static Level getLevel() {
        return level;
    }
}
