/*
 * Counts the log records that match an AppLog search per timeslice of a time range, for the trend
 * chart. The search text is stripped of its include, exclude, limit and aggregation parts and
 * converted to a filter. A time clause is added when both ends of the range are given. The
 * aggregation "count timeslice <interval>" then runs on that filter, and its groups become
 * [timeslice, count] points.
 */
package com.adventnet.appmanager.util;

import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.search.AggregationDemo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The number of matching log records over time: the query's filter, counted per timeslice of
 * the range (the interval ApplogQueryHelper.getTimeSlicePattern picks for it).
 */
public class ApplogTrendService {

    private static final ApplogTrendService INSTANCE = new ApplogTrendService();

    public static ApplogTrendService getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map getAppTrendData(String srchStr, long startTime, long endTime, Properties prop, AMLuceneSearchUtil searchUtil) throws IOException {
        Map result = new HashMap();
        // Without a log type nothing is searched, and the result holds only an empty "data" list,
        // with no interval or TotalRecords.
        String logType = prop != null ? (String) prop.get("logtype") : null;
        if (logType == null) {
            result.put("data", new ArrayList<>());
            return result;
        }
        String query = ApplogQueryHelper.replaceLogType(srchStr, logType);
        // Only the filtering part of the query may reach convertQuery, so these clauses are
        // removed before it.
        query = ApplogQueryHelper.stripLimit(ApplogQueryHelper.stripExclude(ApplogQueryHelper.stripInclude(query)));
        String filter = searchUtil.convertQuery(ApplogQueryHelper.stripAggregationFunctions(query), logType);
        String interval = ApplogQueryHelper.getTimeSlicePattern(startTime, endTime);
        if (startTime > 0 && endTime > 0) {
            // Both bounds are zero-padded to 13 digits so they have the same width; for example
            // 999 becomes 0000000000999. If either bound is 0 or negative, no time clause is
            // added.
            String timeClause = "TIME:[" + String.format("%013d", startTime) + " TO " + String.format("%013d", endTime) + "]";
            filter = (filter == null || filter.trim().isEmpty()) ? timeClause : "(" + filter + ") AND " + timeClause;
        }
        LogIndexingAPI.getInstance().setAPMAppLogType(logType, "search");
        Map aggregation = AggregationDemo.getAggDemoResults("count timeslice " + interval, filter, logType);
        List<List<Object>> points = new ArrayList<>();
        Object groups = aggregation.get("groups");
        // When the aggregation returns no "groups" list, "data" stays empty, but interval and
        // TotalRecords are still set.
        if (groups instanceof List) {
            for (Object row : (List) groups) {
                Map r = (Map) row;
                List<Object> point = new ArrayList<>();
                point.add(r.get("timeslice"));
                point.add(r.get("count"));
                points.add(point);
            }
        }
        result.put("interval", interval);
        result.put("data", points);
        result.put("TotalRecords", aggregation.getOrDefault("_totalHits", 0));
        return result;
    }
}
