/*
 * Splits a millisecond window into consecutive inclusive {start, end} ranges. When the split is
 * enabled with unit MONTHLY, the ranges follow calendar months in the JVM default zone; otherwise
 * a single range covers the whole window.
 */
package com.adventnet.appmanager.reportbook.generation.helpers;

import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class TimePeriodHelper {

    public static List<long []> getTimeSplitData(AttributeSummaryCustomConfig.TimeSplit timeSplit, long startTime, long endTime) {

        List<long []> ranges = new ArrayList<>();

        // A reversed or empty window, a null split or a disabled one each yield the input as one
        // range, so callers always get at least one entry.
        if (startTime >= endTime || timeSplit == null || !timeSplit.isEnabled()) {
            ranges.add(new long []{startTime, endTime});
            return ranges;
        }

        switch(timeSplit.getUnit()) {
            case "MONTHLY":
                ranges.addAll(getMonthlyTimeSplitData(startTime, endTime));
                break;
            default:
                ranges.add(new long []{startTime, endTime});

        }

        return ranges;


    }

    private static List<long []> getMonthlyTimeSplitData(long startMs, long endMs) {
        List<long[]> out = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();

        ZonedDateTime start = Instant.ofEpochMilli(startMs).atZone(zone);
        ZonedDateTime end = Instant.ofEpochMilli(endMs).atZone(zone);

        ZonedDateTime monthStart = start.withDayOfMonth(1)
                .truncatedTo(ChronoUnit.DAYS);

        while (monthStart.isBefore(end)) {
            ZonedDateTime nextMonth = monthStart.plusMonths(1);

            long periodStart = Math.max(startMs,
                    monthStart.toInstant().toEpochMilli());
            // Each range ends one millisecond before the next month starts, so neighbouring ranges
            // never overlap; e.g. Jan 15 to Mar 10 gives Jan 15 to Jan 31 23:59:59.999, then all
            // of February, then Mar 1 to Mar 10.
            long periodEnd = Math.min(endMs,
                    nextMonth.toInstant().toEpochMilli() - 1);

            if (periodStart <= periodEnd) {
                out.add(new long[]{periodStart, periodEnd});
            }

            monthStart = nextMonth;
        }

        return out;
    }



}
