package com.me.apm.common.api.constants;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The named periods a REST request may give as its duration or time period, by name
 * (LAST_7_DAYS) or by short code (W), in any case: H is the last hour, D the last 24 hours,
 * W the last 7 days and M the last 30 days.
 */
public enum TimePeriod {
    LAST_30_MINUTES("30MIN"),
    LAST_1_HOUR("H"),
    LAST_3_HOURS("3H"),
    LAST_6_HOURS("6H"),
    LAST_12_HOURS("12H"),
    LAST_24_HOURS("D"),
    TODAY("T"),
    YESTERDAY("Y"),
    LAST_7_DAYS("W"),
    LAST_30_DAYS("M");

    private final String code;

    TimePeriod(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The period named or coded by value, or null when value names none. */
    public static TimePeriod getTimePeriod(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        for (TimePeriod period : values()) {
            if (period.name().equalsIgnoreCase(v) || period.code.equalsIgnoreCase(v)) {
                return period;
            }
        }
        return null;
    }

    /**
     * [start, end] in epoch millis for a named period, in the server's zone: TODAY runs from
     * midnight to now, YESTERDAY from the previous midnight to today's. An unknown period throws
     * IllegalArgumentException.
     */
    public static long[] getTimeRangeInMillis(String value) {
        TimePeriod period = getTimePeriod(value);
        if (period == null) {
            throw new IllegalArgumentException("Invalid duration: " + value);
        }
        LocalDateTime end = LocalDateTime.now();
        LocalDateTime start;
        switch (period) {
            case LAST_30_MINUTES: start = end.minusMinutes(30); break;
            case LAST_1_HOUR: start = end.minusHours(1); break;
            case LAST_3_HOURS: start = end.minusHours(3); break;
            case LAST_6_HOURS: start = end.minusHours(6); break;
            case LAST_12_HOURS: start = end.minusHours(12); break;
            case LAST_24_HOURS: start = end.minusHours(24); break;
            case TODAY: start = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN); break;
            case YESTERDAY:
                start = LocalDateTime.of(end.toLocalDate().minusDays(1), LocalTime.MIN);
                end = LocalDateTime.of(end.toLocalDate(), LocalTime.MIN);
                break;
            case LAST_7_DAYS: start = end.minusDays(7); break;
            default: start = end.minusDays(30); break;
        }
        return new long[] { start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() };
    }
}
