package com.me.apm.advancedsearch.model;

/**
 * Filters applied beside the criteria of a search: the time period the monitors must have existed in (by creation time).
 */
public class AdditionalFilterContext {

    private String timePeriod;

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }
}
