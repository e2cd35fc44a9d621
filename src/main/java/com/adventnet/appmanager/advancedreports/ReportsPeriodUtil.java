package com.adventnet.appmanager.advancedreports;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

/**
 * Time periods of the reports. A period is given by its code, as the report screens and the
 * scheduler send it: 0 today, 1 (or -7) the last 7 days, 2 (or -30) the last 30 days, 3 (or -1)
 * yesterday, 5 (or -5) the last year, 6 this week, 7 this month, 8 this year, 9 this quarter, 10
 * this half year, 11 last month, 12 last week, 14 the last 2 days; "day", "week" and "month" are
 * the last day, 7 days and 30 days.
 */
public class ReportsPeriodUtil {

    public static final String LAST_30_DAYS = "2";

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The start and end (milliseconds) of a period ending at or containing now.
     */
    public static long[] getTimeRange(String period, long now) {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime time = java.time.Instant.ofEpochMilli(now).atZone(zone);
        LocalDate today = time.toLocalDate();
        String code = period == null ? LAST_30_DAYS : period.trim();
        switch (code) {
            case "day":
                return new long[] {now - DAY, now};
            case "week":
                return new long[] {now - 7 * DAY, now};
            case "month":
                return new long[] {now - 30 * DAY, now};
            default:
                break;
        }
        int p;
        try {
            p = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unknown report period: " + period);
        }
        switch (p) {
            case 0:
                return new long[] {startOf(today, zone), now};
            case 1:
            case -7:
                return new long[] {now - 7 * DAY, now};
            case 2:
            case -30:
                return new long[] {now - 30 * DAY, now};
            case 3:
            case -1:
                return new long[] {startOf(today.minusDays(1), zone), startOf(today, zone) - 1};
            case 5:
            case -5:
                return new long[] {now - 365 * DAY, now};
            case 6:
                return new long[] {startOf(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), zone), now};
            case 7:
                return new long[] {startOf(today.withDayOfMonth(1), zone), now};
            case 8:
                return new long[] {startOf(today.withDayOfYear(1), zone), now};
            case 9:
                return new long[] {startOf(today.withMonth(((today.getMonthValue() - 1) / 3) * 3 + 1).withDayOfMonth(1), zone), now};
            case 10:
                return new long[] {startOf(today.withMonth(today.getMonthValue() <= 6 ? 1 : 7).withDayOfMonth(1), zone), now};
            case 11: {
                LocalDate firstOfMonth = today.withDayOfMonth(1);
                return new long[] {startOf(firstOfMonth.minusMonths(1), zone), startOf(firstOfMonth, zone) - 1};
            }
            case 12: {
                LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
                return new long[] {startOf(weekStart.minusWeeks(1), zone), startOf(weekStart, zone) - 1};
            }
            case 14:
                return new long[] {now - 2 * DAY, now};
            default:
                throw new IllegalArgumentException("Unknown report period: " + period);
        }
    }

    private static long startOf(LocalDate day, ZoneId zone) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
