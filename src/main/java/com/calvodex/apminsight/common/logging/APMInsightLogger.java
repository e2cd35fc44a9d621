package com.calvodex.apminsight.common.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Loggers of the APM Insight module. Until initialize has run they log through the JVM's default
 * handlers; afterwards they write to logs/apminsight<n>.txt under the working directory, five
 * files of 5 MB in rotation, and no longer to the console.
 */
public class APMInsightLogger {

    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE_PATTERN = LOG_DIR + File.separator + "apminsight%g.txt";
    private static final int LOG_FILE_LIMIT = 5 * 1024 * 1024;
    private static final int LOG_FILE_COUNT = 5;

    private static final Logger LOGGER = Logger.getLogger(LoggingConfig.COLLECTOR_LOGGER);
    private static final Logger CLIENT_LOGGER = Logger.getLogger(LoggingConfig.CLIENT_LOGGER);

    private static FileHandler fileHandler;

    private APMInsightLogger() {
    }

    /**
     * Attaches the log file to the named logger once; later calls only reapply the configured
     * level. If the file cannot be opened the logger keeps its default handlers and the failure is
     * logged there.
     */
    public static synchronized void initialize(String loggerName) {
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(LoggingConfig.getLevel());
        if (fileHandler != null) {
            return;
        }
        try {
            new File(LOG_DIR).mkdirs();
            fileHandler = new FileHandler(LOG_FILE_PATTERN, LOG_FILE_LIMIT, LOG_FILE_COUNT, true);
            fileHandler.setFormatter(new SimpleFormatter());
            fileHandler.setLevel(Level.ALL);
            logger.addHandler(fileHandler);
            logger.setUseParentHandlers(false);
        } catch (IOException | SecurityException e) {
            logger.log(Level.WARNING, "Unable to open the APM Insight log file " + LOG_FILE_PATTERN, e);
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Logger getClientLogger() {
        return CLIENT_LOGGER;
    }
}
