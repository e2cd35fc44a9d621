// Stand-in for the log search library's aggregation query parser; it keeps the time range of
// the aggregation being run.
package com.adventnet.logsearch.search;

public class AggregationQueryParser {

    private static final ThreadLocal<long[]> RANGE = ThreadLocal.withInitial(() -> new long[]{0, 0});

    public static void setTimeRange(long startTime, long endTime) {
        RANGE.set(new long[]{startTime, endTime});
    }

    public static long[] getTimeRange() {
        return RANGE.get();
    }
}
