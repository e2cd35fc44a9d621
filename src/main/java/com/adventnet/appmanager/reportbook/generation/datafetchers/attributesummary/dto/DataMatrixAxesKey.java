/*
 * Identifies one value cell of a DataMatrix by resource id, attribute, stat and period. The value
 * is immutable. equals and hashCode cover all four coordinates, so a key built separately for the
 * same coordinates finds the same map entry. get lets layout code read any coordinate by axis
 * name.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.Objects;

/**
 * The position of one value in a DataMatrix: resource id, attribute key, stat and period, read by
 * axis name ("resourceId", "attribute", "stat", "period").
 */
public class DataMatrixAxesKey {
    private final long resourceId;
    private final String attribute;
    private final String stat;
    private final String period;

    public DataMatrixAxesKey(long resourceId, String attribute, String stat, String period) {
        this.resourceId = resourceId;
        this.attribute = attribute;
        this.stat = stat;
        this.period = period;
    }

    /**
     * resourceId comes back boxed as a Long. Axis names must match exactly, including case, or an
     * IllegalArgumentException is thrown. A null axis fails in the String switch with a
     * NullPointerException.
     */
    public Object get(String axis) {
        switch (axis) {
            case "resourceId":
                return resourceId;
            case "attribute":
                return attribute;
            case "stat":
                return stat;
            case "period":
                return period;
            default:
                throw new IllegalArgumentException("Unknown axis: " + axis);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataMatrixAxesKey)) {
            return false;
        }
        DataMatrixAxesKey other = (DataMatrixAxesKey) o;
        // Objects.equals lets a null attribute, stat or period match only another null in the same
        // slot.
        return resourceId == other.resourceId && Objects.equals(attribute, other.attribute)
                && Objects.equals(stat, other.stat) && Objects.equals(period, other.period);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceId, attribute, stat, period);
    }

    @Override
    public String toString() {
        return resourceId + "/" + attribute + "/" + stat + "/" + period;
    }
}
