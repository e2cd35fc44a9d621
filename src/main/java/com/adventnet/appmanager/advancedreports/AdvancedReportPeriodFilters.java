package com.adventnet.appmanager.advancedreports;

/**
 * The period of an advanced report: a period code (see ReportsPeriodUtil.getTimeRange) or, when
 * custom, start and end dates (yyyy-MM-dd) with their hours, and the hours of each week day that
 * count (businessRuleData: per day, Sunday first, {start hour, end hour}, or null for a day left
 * out), given by a business rule or a time window, less the excluded days.
 */
public class AdvancedReportPeriodFilters {

    private String timePeriod;
    private String startDate;
    private String endDate;
    private String startHour;
    private String endHour;
    private boolean custom;
    private String timeWindow;
    private String excludedDays;
    private int[][] businessRuleData;

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public String getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(String timeWindow) {
        this.timeWindow = timeWindow;
    }

    public String getExcludedDays() {
        return excludedDays;
    }

    public void setExcludedDays(String excludedDays) {
        this.excludedDays = excludedDays;
    }

    public int[][] getBusinessRuleData() {
        return businessRuleData;
    }

    public void setBusinessRuleData(int[][] businessRuleData) {
        this.businessRuleData = businessRuleData;
    }
}
