package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * The custom functions that advanced report columns apply to their values: TIMESTAMP (a time in
 * milliseconds as a date and time) and READABLETIMEFORMAT (a duration in milliseconds as days,
 * hours, minutes and seconds). Other values are shown as they are.
 */
public class AdvancedReportsCustomFunctions {

    public static Object customFunctions(String functionName, Object value) {
        if (value == null || functionName == null) {
            return value;
        }
        long millis;
        try {
            millis = Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
        switch (functionName) {
            case "TIMESTAMP":
                return millis <= 0 ? "-" : FormatUtil.formatDT(String.valueOf(millis));
            case "READABLETIMEFORMAT":
                return readableDuration(millis);
            default:
                return value;
        }
    }

    static String readableDuration(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append(" d ");
        }
        if (hours > 0) {
            text.append(hours).append(" h ");
        }
        if (minutes > 0) {
            text.append(minutes).append(" min ");
        }
        if (secs > 0 || text.length() == 0) {
            text.append(secs).append(" s");
        }
        return text.toString().trim();
    }
}
