/*
 * Checks the report period helpers against fixed local times: period codes against a Wednesday
 * afternoon, a business-hour filter over a custom period spanning a weekend, and the monthly split
 * of a report book range.
 */
package com.adventnet.appmanager.advancedreports;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.appmanager.reportbook.generation.helpers.TimePeriodHelper;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The time periods of the reports: period codes, business hours of advanced reports, and the
 * monthly split of report books.
 */
class ReportsPeriodUtilTest {

    /**
     * Epoch milliseconds for a local hour in the JVM's zone, so expectations follow whatever zone
     * the tests run in.
     */
    private static long at(int year, int month, int day, int hour) {
        return LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void periodCodesGiveTheirRanges() {
        long now = at(2025, 5, 14, 15); // a Wednesday
        assertArrayEquals(new long[] {at(2025, 5, 14, 0), now}, ReportsPeriodUtil.getTimeRange("0", now));
        // Ranges end one millisecond before the next boundary, so code "3" covers all of Tuesday
        // the 13th.
        assertArrayEquals(new long[] {at(2025, 5, 13, 0), at(2025, 5, 14, 0) - 1}, ReportsPeriodUtil.getTimeRange("3", now));
        // Codes "1" and "-7" give the same range.
        assertArrayEquals(ReportsPeriodUtil.getTimeRange("1", now), ReportsPeriodUtil.getTimeRange("-7", now));
        assertArrayEquals(new long[] {at(2025, 4, 1, 0), at(2025, 5, 1, 0) - 1}, ReportsPeriodUtil.getTimeRange("11", now));
        // Code "12" runs from Sunday May 4 to Sunday May 11, so weeks here start on Sunday.
        assertArrayEquals(new long[] {at(2025, 5, 4, 0), at(2025, 5, 11, 0) - 1}, ReportsPeriodUtil.getTimeRange("12", now));
        // Code "9" starts at the first of the previous month but ends at now.
        assertArrayEquals(new long[] {at(2025, 4, 1, 0), now}, ReportsPeriodUtil.getTimeRange("9", now));
        assertThrows(IllegalArgumentException.class, () -> ReportsPeriodUtil.getTimeRange("13", now));
        // Unknown numbers and non-numeric codes are both rejected.
        assertThrows(IllegalArgumentException.class, () -> ReportsPeriodUtil.getTimeRange("lastweek", now));
    }

    @Test
    void businessHoursCutACustomPeriodIntoTheHoursThatCount() {
        AdvancedReportBuilder builder = new AdvancedReportBuilder();
        builder.getPeriodFilters().setCustom(true);
        builder.getPeriodFilters().setStartDate("2025-05-09"); // Friday
        builder.getPeriodFilters().setEndDate("2025-05-12"); // Monday
        // Window 9 to 18 with days 0 and 6 removed, which drops Saturday the 10th and Sunday the
        // 11th and leaves Friday and Monday.
        builder.getPeriodFilters().setBusinessRuleData(ReportsPeriodUtil.removeExcludedDays(ReportsPeriodUtil.getTimeWindowHours("9-18"), "0,6"));
        List<long[]> ranges = ReportsPeriodUtil.fetchTimeStamps(builder);
        assertEquals(2, ranges.size());
        assertArrayEquals(new long[] {at(2025, 5, 9, 9), at(2025, 5, 9, 18) - 1}, ranges.get(0));
        assertArrayEquals(new long[] {at(2025, 5, 12, 9), at(2025, 5, 12, 18) - 1}, ranges.get(1));
        // Bounds are inclusive and ranges are joined with OR; an empty list yields a condition
        // that matches nothing.
        assertEquals(" AND ((T >= 1 AND T <= 2) OR (T >= 3 AND T <= 4))", ReportsPeriodUtil.framePeriodCondition(List.of(new long[] {1, 2}, new long[] {3, 4}), "T"));
        assertEquals(" AND 1 = 0", ReportsPeriodUtil.framePeriodCondition(List.of(), "T"));

        // Index 0 is Sunday, so Monday lands at 1 and Tuesday at 2; hours may be given as "8-12"
        // or as a two-number array, and a day not given stays null.
        int[][] rule = ReportsPeriodUtil.parseBusinessHours(new JSONObject("{\"monday\":\"8-12\",\"tuesday\":[13,17]}"));
        assertNull(rule[0]);
        assertArrayEquals(new int[] {8, 12}, rule[1]);
        assertArrayEquals(new int[] {13, 17}, rule[2]);
        // A window whose start is after its end is rejected.
        assertThrows(IllegalArgumentException.class, () -> ReportsPeriodUtil.getTimeWindowHours("18-9"));
    }

    @Test
    void reportBookPeriodsSplitByMonth() {
        AttributeSummaryCustomConfig.TimeSplit split = new AttributeSummaryCustomConfig.TimeSplit();
        split.setEnabled(true);
        List<long[]> months = TimePeriodHelper.getTimeSplitData(split, at(2025, 3, 15, 0), at(2025, 5, 10, 0));
        assertEquals(3, months.size());
        // Pieces split at month starts: March 15 to the end of March, all of April, then May 1 to
        // May 10.
        assertArrayEquals(new long[] {at(2025, 3, 15, 0), at(2025, 4, 1, 0) - 1}, months.get(0));
        assertArrayEquals(new long[] {at(2025, 4, 1, 0), at(2025, 5, 1, 0) - 1}, months.get(1));
        // The last piece ends exactly at the given end, not one millisecond before.
        assertArrayEquals(new long[] {at(2025, 5, 1, 0), at(2025, 5, 10, 0)}, months.get(2));
        split.setEnabled(false);
        // With splitting disabled the whole range comes back as one piece.
        assertEquals(1, TimePeriodHelper.getTimeSplitData(split, at(2025, 3, 15, 0), at(2025, 5, 10, 0)).size());
    }
}
