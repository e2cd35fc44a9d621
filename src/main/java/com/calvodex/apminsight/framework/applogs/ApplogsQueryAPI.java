package com.calvodex.apminsight.framework.applogs;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Queries on the application-log store in which agents can keep exceptions. This server has no
 * such store (its InsightUtil reports application logs as disabled), so the queries find nothing.
 */
public class ApplogsQueryAPI {

    private ApplogsQueryAPI() {
    }

    /**
     * Exception counts per interval as rows of {time, count}; always empty here.
     */
    public static List<Object[]> getTimeVsExceptionCount(String query, Long[] timePair, long renderInterval) {
        APMInsightLogger.getLogger().log(Level.FINE, "No application-log store; nothing found for {0}", query);
        return new ArrayList<Object[]>();
    }
}
