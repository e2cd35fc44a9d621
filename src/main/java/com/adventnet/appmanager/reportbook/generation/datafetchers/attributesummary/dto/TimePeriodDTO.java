/*
 * Holds one immutable period: a label plus start and end times in milliseconds, set once by the
 * constructor.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

/**
 * One period of an attribute summary: its label and its time range in milliseconds.
 */
public class TimePeriodDTO {
    private final String displayName;
    private final long startTime;
    private final long endTime;

    public TimePeriodDTO(String displayName, long startTime, long endTime) {
        this.displayName = displayName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        // For example, label "Jan" with start 1000 and end 2000 prints as "Jan (1000 - 2000)".
        return displayName + " (" + startTime + " - " + endTime + ")";
    }
}
