package com.adventnet.appmanager.logging;

import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Shared values of the log handling: the logger of the log roll-over itself and the patterns of
 * the dates in rolled log file names (group 1 is the date).
 */
public final class AMLogConstants {

    /** Messages of the log roll-over (they cannot go to the logs being rolled). */
    public static final Logger LOGGER = Logger.getLogger("com.adventnet.appmanager.logging"); // No I18N

    /** dd-MM-yyyy, e.g. stdout_12-03-2024.txt. */
    public static final Pattern DATE_PATTERN = Pattern.compile("(\\d{2}-\\d{2}-\\d{4})(?![_\\d])"); // No I18N

    /** dd-MM-yyyy_HH. */
    public static final Pattern DATE_HOUR_PATTERN = Pattern.compile("(\\d{2}-\\d{2}-\\d{4}_\\d{2})(?![-\\d])"); // No I18N

    /** dd-MM-yyyy_HH-mm. */
    public static final Pattern DATE_HOUR_MIN_PATTERN = Pattern.compile("(\\d{2}-\\d{2}-\\d{4}_\\d{2}-\\d{2})"); // No I18N

    private AMLogConstants() {
    }
}
