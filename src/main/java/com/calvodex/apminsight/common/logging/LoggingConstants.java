package com.calvodex.apminsight.common.logging;

import java.util.logging.Level;

/**
 * Defaults of the APM Insight logs.
 */
public interface LoggingConstants {

    /**
     * Level used when apminsight.properties names none.
     */
    Level LOG_LEVEL_DV = Level.INFO;
}
