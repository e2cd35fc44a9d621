package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The stat values of a report node by resource, attribute key, stat and period.
 */
public class DataMatrix {
    private final Map<DataMatrixAxesKey, Double> values = new LinkedHashMap<>();

    public void put(long resourceId, String attribute, String stat, String period, double value) {
        values.put(new DataMatrixAxesKey(resourceId, attribute, stat, period), value);
    }

    /**
     * The value, or null when there is none.
     */
    public Double get(long resourceId, String attribute, String stat, String period) {
        return values.get(new DataMatrixAxesKey(resourceId, attribute, stat, period));
    }

    public Double get(DataMatrixAxesKey key) {
        return values.get(key);
    }

    public Set<DataMatrixAxesKey> keys() {
        return values.keySet();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
