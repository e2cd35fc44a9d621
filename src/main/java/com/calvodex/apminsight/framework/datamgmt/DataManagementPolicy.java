package com.calvodex.apminsight.framework.datamgmt;

import java.util.EnumMap;
import java.util.Map;

/**
 * How long each kind of data is kept, in milliseconds.
 */
public class DataManagementPolicy {

    private final Map<DataType, Long> retention = new EnumMap<DataType, Long>(DataType.class);

    public void setRetentionFor(DataType dataType, long retentionMillis) {
        retention.put(dataType, retentionMillis);
    }

    /**
     * A kind without a retention is kept for ever: the result is then Long.MAX_VALUE, so a purge
     * cutoff of now minus the retention lies before any stored time.
     */
    public long getRetentionFor(DataType dataType) {
        Long millis = retention.get(dataType);
        return millis == null ? Long.MAX_VALUE : millis;
    }
}
