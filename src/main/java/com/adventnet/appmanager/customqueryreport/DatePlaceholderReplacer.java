package com.adventnet.appmanager.customqueryreport;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the date placeholders of a query report with times in milliseconds (the unit of the
 * program's time columns, e.g. ARCHIVEDTIME): {{NOW}}, and the start of a period, {{TODAY}},
 * {{YESTERDAY}}, {{LAST_7_DAYS}}, {{LAST_30_DAYS}}, {{THIS_WEEK}}, {{THIS_MONTH}}, {{LAST_MONTH}},
 * {{THIS_YEAR}}, in the server's time zone. Other placeholders are left for the report's own.
 */
public class DatePlaceholderReplacer {

    public static String replacePlaceholders(String query) {
        if (query == null || query.indexOf("{{") == -1) {
            return query;
        }
        for (Map.Entry<String, Long> entry : getDateValues(System.currentTimeMillis()).entrySet()) {
            query = query.replace("{{" + entry.getKey() + "}}", String.valueOf(entry.getValue()));
        }
        return query;
    }

    static Map<String, Long> getDateValues(long now) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = java.time.Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        Map<String, Long> values = new LinkedHashMap<>();
        values.put("NOW", now);
        values.put("TODAY", startOf(today, zone));
        values.put("YESTERDAY", startOf(today.minusDays(1), zone));
        values.put("LAST_7_DAYS", startOf(today.minusDays(7), zone));
        values.put("LAST_30_DAYS", startOf(today.minusDays(30), zone));
        values.put("THIS_WEEK", startOf(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), zone));
        values.put("THIS_MONTH", startOf(today.withDayOfMonth(1), zone));
        values.put("LAST_MONTH", startOf(today.withDayOfMonth(1).minusMonths(1), zone));
        values.put("THIS_YEAR", startOf(today.withDayOfYear(1), zone));
        return values;
    }

    private static long startOf(LocalDate day, ZoneId zone) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }
}
