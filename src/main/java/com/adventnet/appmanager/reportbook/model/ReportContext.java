package com.adventnet.appmanager.reportbook.model;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.reportbook.util.ReportBookNotificationHandler;

import java.util.Map;

/**
 * What the fetchers of one report book run see: the configuration, the request parameters, and
 * the report's time range. The range is the request's "startTime" and "endTime" (milliseconds)
 * when both are given, else that of its "period" (see ReportsPeriodUtil.getTimeRange; the last 30
 * days when there is none).
 */
public class ReportContext {
    private final ReportBook reportBook;
    private final Map<String, Object> requestParams;
    private final long startTime;
    private final long endTime;
    private ReportBookNotificationHandler notificationHandler;

    public ReportContext(ReportBook reportBook, Map<String, Object> requestParams) {
        this.reportBook = reportBook;
        this.requestParams = requestParams;
        Object start = requestParams.get("startTime");
        Object end = requestParams.get("endTime");
        if (start != null && end != null) {
            this.startTime = Long.parseLong(String.valueOf(start));
            this.endTime = Long.parseLong(String.valueOf(end));
        } else {
            Object period = requestParams.get("period");
            long[] range = ReportsPeriodUtil.getTimeRange(period != null ? String.valueOf(period) : ReportsPeriodUtil.LAST_30_DAYS, System.currentTimeMillis());
            this.startTime = range[0];
            this.endTime = range[1];
        }
    }

    public ReportBook getReportBook() {
        return reportBook;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The value of a filter: the request parameter of that name, else the filter's default.
     */
    public String getFilterValue(String formParamName) {
        Object value = requestParams.get(formParamName);
        if (value != null) {
            return String.valueOf(value);
        }
        if (reportBook != null) {
            for (Filter filter : reportBook.getFilters()) {
                if (formParamName.equals(filter.getFormParamName())) {
                    return filter.getDefaultValue();
                }
            }
        }
        return null;
    }

    /**
     * A FILTER argument takes the value of the filter it names, any other its default value.
     */
    public Object resolveArgument(Argument argument) {
        if ("FILTER".equalsIgnoreCase(argument.getSource())) {
            String value = getFilterValue(argument.getFilterParamRef());
            return value != null ? value : argument.getDefaultValue();
        }
        return argument.getDefaultValue();
    }

    public ReportBookNotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    public void setNotificationHandler(ReportBookNotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    @Override
    public String toString() {
        return "ReportContext{requestParams=" + requestParams + ", startTime=" + startTime + ", endTime=" + endTime + "}";
    }
}
