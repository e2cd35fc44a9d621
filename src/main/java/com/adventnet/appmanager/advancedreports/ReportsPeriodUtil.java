package com.adventnet.appmanager.advancedreports;

import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Time periods of the reports. A period is given by its code, as the report screens and the
 * scheduler send it: 0 today, 1 (or -7) the last 7 days, 2 (or -30) the last 30 days, 3 (or -1)
 * yesterday, 5 (or -5) the last year, 6 this week, 7 this month, 8 this year, 9 this quarter, 10
 * this half year, 11 last month, 12 last week, 14 the last 2 days; "day", "week" and "month" are
 * the last day, 7 days and 30 days.
 *
 * The hours of a week that count for a report are given per week day, Sunday first: {start hour,
 * end hour} (end 24 for midnight), or null for a day left out.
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

    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    /**
     * The hours of a business rule: a JSON object with an entry per day that counts ("sunday" to
     * "saturday"), "start-end" (e.g. "9-18") or [start, end].
     */
    public static int[][] parseBusinessHours(JSONObject rule) {
        int[][] hours = new int[7][];
        for (int day = 0; day < 7; day++) {
            if (!rule.has(DAYS[day])) {
                continue;
            }
            Object value = rule.get(DAYS[day]);
            if (value instanceof JSONArray) {
                hours[day] = checkedHours(((JSONArray) value).getInt(0), ((JSONArray) value).getInt(1));
            } else {
                hours[day] = parseHours(value.toString());
            }
        }
        return hours;
    }

    /**
     * The same hours every day, from a time window "start-end" (e.g. "9-18").
     */
    public static int[][] getTimeWindowHours(String timeWindow) {
        int[] hours = parseHours(timeWindow);
        int[][] week = new int[7][];
        for (int day = 0; day < 7; day++) {
            week[day] = hours.clone();
        }
        return week;
    }

    /**
     * The hours without the excluded days (numbers separated by commas, 0 for Sunday); all hours
     * of the other days when there were none.
     */
    public static int[][] removeExcludedDays(int[][] hours, String excludedDays) {
        int[][] week = new int[7][];
        for (int day = 0; day < 7; day++) {
            week[day] = hours == null ? new int[] {0, 24} : hours[day];
        }
        if (excludedDays != null) {
            for (String day : excludedDays.split(",")) {
                if (!day.trim().isEmpty()) {
                    week[Integer.parseInt(day.trim())] = null;
                }
            }
        }
        return week;
    }

    /**
     * The time ranges of an advanced report: its period (a code, or the custom dates with their
     * hours), cut to the hours of each day that count when a business rule, time window or
     * excluded days are given.
     */
    public static List<long[]> fetchTimeStamps(AdvancedReportBuilder builder) {
        AdvancedReportPeriodFilters filters = builder.getPeriodFilters();
        long now = System.currentTimeMillis();
        long[] range;
        if (filters.isCustom()) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate start = LocalDate.parse(filters.getStartDate(), DateTimeFormatter.ISO_LOCAL_DATE);
            LocalDate end = filters.getEndDate() != null ? LocalDate.parse(filters.getEndDate(), DateTimeFormatter.ISO_LOCAL_DATE) : start;
            int startHour = filters.getStartHour() != null ? Integer.parseInt(filters.getStartHour().trim()) : 0;
            int endHour = filters.getEndHour() != null ? Integer.parseInt(filters.getEndHour().trim()) : 24;
            range = new long[] {start.atStartOfDay(zone).plusHours(startHour).toInstant().toEpochMilli(),
                    end.atStartOfDay(zone).plusHours(endHour).toInstant().toEpochMilli() - 1};
        } else {
            range = getTimeRange(filters.getTimePeriod() != null ? filters.getTimePeriod() : LAST_30_DAYS, now);
        }
        List<long[]> ranges = new ArrayList<>();
        int[][] hours = filters.getBusinessRuleData();
        if (hours == null) {
            ranges.add(range);
            return ranges;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = java.time.Instant.ofEpochMilli(range[0]).atZone(zone).toLocalDate();
        LocalDate last = java.time.Instant.ofEpochMilli(range[1]).atZone(zone).toLocalDate();
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            int[] dayHours = hours[day.getDayOfWeek().getValue() % 7];
            if (dayHours == null) {
                continue;
            }
            long start = Math.max(range[0], day.atStartOfDay(zone).plusHours(dayHours[0]).toInstant().toEpochMilli());
            long end = Math.min(range[1], day.atStartOfDay(zone).plusHours(dayHours[1]).toInstant().toEpochMilli() - 1);
            if (start < end) {
                ranges.add(new long[] {start, end});
            }
        }
        return ranges;
    }

    /**
     * " AND (" a condition that the column is inside one of the ranges ")"; with no range, one
     * that nothing meets.
     */
    public static String framePeriodCondition(List<long[]> ranges, String column) {
        if (ranges == null || ranges.isEmpty()) {
            return " AND 1 = 0";
        }
        StringBuilder condition = new StringBuilder(" AND (");
        for (int i = 0; i < ranges.size(); i++) {
            if (i > 0) {
                condition.append(" OR ");
            }
            condition.append("(").append(column).append(" >= ").append(ranges.get(i)[0]).append(" AND ").append(column).append(" <= ").append(ranges.get(i)[1]).append(")");
        }
        return condition.append(")").toString();
    }

    private static int[] parseHours(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Hours must be given as start-end: " + text);
        }
        return checkedHours(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    private static int[] checkedHours(int start, int end) {
        if (start < 0 || end > 24 || start >= end) {
            throw new IllegalArgumentException("Hours out of order: " + start + "-" + end);
        }
        return new int[] {start, end};
    }

    private static long startOf(LocalDate day, ZoneId zone) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
