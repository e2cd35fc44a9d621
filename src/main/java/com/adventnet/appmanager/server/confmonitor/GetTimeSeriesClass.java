package com.adventnet.appmanager.server.confmonitor;

import java.util.LinkedHashMap;

import org.jfree.data.time.TimeSeries;

/**
 * Holds the time series of a conf monitor graph, one per column (or row object), created on first
 * use with its display name.
 */
public class GetTimeSeriesClass {

    private final String resourceType;
    private final LinkedHashMap<String, TimeSeries> timeSeriesObjectMap = new LinkedHashMap<String, TimeSeries>();

    public GetTimeSeriesClass(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceType() {
        return resourceType;
    }

    /** The series of a column; created with the display name as its key on first use. */
    public TimeSeries getTimeSeriesObject(String columnName, String displayName) {
        TimeSeries series = timeSeriesObjectMap.get(columnName);
        if (series == null) {
            series = new TimeSeries(displayName == null ? columnName : displayName);
            timeSeriesObjectMap.put(columnName, series);
        }
        return series;
    }

    /** All series, keyed by column, in the order they were created. */
    public LinkedHashMap<String, TimeSeries> gettimeSeriesObjectMap() {
        return timeSeriesObjectMap;
    }
}
