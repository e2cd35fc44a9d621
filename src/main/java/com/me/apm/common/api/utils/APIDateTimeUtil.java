package com.me.apm.common.api.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Date and time forms of the REST answers.
 */
public class APIDateTimeUtil {

    private static final DateTimeFormatter GLOBAL_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** The epoch millis as ISO-8601 date and time with the server zone's offset; 0 or less gives "". */
    public static String getTimeInGlobalFormat(long timeInMillis) {
        if (timeInMillis <= 0) {
            return "";
        }
        return GLOBAL_FORMAT.format(Instant.ofEpochMilli(timeInMillis).atZone(ZoneId.systemDefault()));
    }
}
