/*
 * Static helpers for the alarm API that map numeric severities to display text and parse a
 * comma-separated severity filter into numeric codes. They also format an elapsed time as a short
 * relative string and turn a named period into a start/end epoch-millisecond pair. The methods
 * share no state and can be called in any order.
 */
package com.me.apm.alarm.api.v3.util;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.common.api.constants.TimePeriod;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

public class APMAlarmUtil {

    /**
     * Severities 1 and 5 depend on attributeType: with attributeType 1 they read as Down and Up,
     * otherwise as Critical and Clear. Severity 4 always gives Warning, and any other code gives
     * Unknown; each text comes from FormatUtil.getString with that word as the key.
     */
    public static String getSeverityText(int severity, int attributeType) {
        switch (severity) {
            case 1:
                return attributeType == 1 ? FormatUtil.getString("Down") : FormatUtil.getString("Critical");
            case 4:
                return FormatUtil.getString("Warning");
            case 5:
                return attributeType == 1 ? FormatUtil.getString("Up") : FormatUtil.getString("Clear");
            default:
                return FormatUtil.getString("Unknown");
        }
    }

    /**
     * Splits on commas and trims each token, so "CRITICAL, WARNING" yields {1, 4}. Matching is
     * case-sensitive, and an unrecognised token leaves 0 in its slot, so the result always has one
     * entry per token; null input gives an empty array.
     */
    public static int[] getSeverityArray(String severity) {
        if (severity != null) {
            String[] severities = severity.split(",");
            int[] severityValueArray = new int[severities.length];

            for (int i = 0; i < severities.length; i++) {
                String singleSeverity = severities[i].trim();

                switch (singleSeverity) {
                    case "CRITICAL":
                        severityValueArray[i] = 1;
                        break;
                    case "WARNING":
                        severityValueArray[i] = 4;
                        break;
                    case "CLEAR":
                        severityValueArray[i] = 5;
                        break;
                    case "DOWN":
                        severityValueArray[i] = 11;
                        break;
                    case "UP":
                        severityValueArray[i] = 15;
                        break;
                }
            }
            return severityValueArray;
        }
        return new int[0];
    }

    public static String convertMillisToPrettyTime(long durationMillis) {
        StringBuilder duration = new StringBuilder();
        try {
            long durationDays = TimeUnit.MILLISECONDS.toDays(durationMillis);
            // Each unit is the total in that unit minus what the next larger unit already covers,
            // so 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
            long durationHrs = TimeUnit.MILLISECONDS.toHours(durationMillis) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(durationMillis));
            long durationMins = TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis));
            long durationSecs = TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis));

            // Days and hours appear only when positive, while minutes and seconds are always
            // written: 90061000 ms becomes "1d 1h 1min 1s ago." and 5000 ms becomes "0min 5s
            // ago.".
            if (durationDays > 0) duration.append(durationDays).append("d ");
            if (durationHrs > 0) duration.append(durationHrs).append("h ");

            duration.append(durationMins).append("min ").append(durationSecs).append("s")
                    .append(" ago.");
        } catch (Exception e) {
            // On failure, whatever text was built so far is returned.
            e.printStackTrace();
        }
        return duration.toString();
    }

    /**
     * Returns {start, end} in epoch milliseconds, with end normally the current moment. Local
     * date-times are converted through the system default time zone, so calendar periods follow
     * the server's local midnight.
     */
    public static long[] getTimeRangeInMillis(String duration) {
        long[] timeRange = new long[2];
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;

        TimePeriod period = TimePeriod.getTimePeriod(duration);

        // TODAY starts at local midnight. YESTERDAY runs from midnight of the previous day and
        // ends exactly at today's midnight rather than now.
        switch (period) {
            case LAST_30_MINUTES:
                start = end.minusMinutes(30);
                break;
            case LAST_1_HOUR:
                start = end.minusHours(1);
                break;
            case LAST_3_HOURS:
                start = end.minusHours(3);
                break;
            case LAST_6_HOURS:
                start = end.minusHours(6);
                break;
            case LAST_12_HOURS:
                start = end.minusHours(12);
                break;
            case LAST_24_HOURS:
                start = end.minusHours(24);
                break;
            case TODAY:
                start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case YESTERDAY:
                start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
                end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case LAST_7_DAYS:
                start = end.minusDays(7);
                break;
            case LAST_30_DAYS:
                start = end.minusDays(30);
                break;
            default:
                // Any period the switch does not list is rejected with an IllegalArgumentException
                // that names the raw duration.
                throw new IllegalArgumentException("Invalid duration: " + duration);
        }
        timeRange[0] = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        timeRange[1] = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return timeRange;
    }
}
