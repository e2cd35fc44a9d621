package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;

/**
 * The extended memory values of a server (from /proc/meminfo style output, in MB) with the
 * key under which the collectors report each one, its column position in
 * AM_HOSTMEMDATACOLLECTED_EXT (0: not stored there) and the name of its attribute.
 */
public enum HostMemoryAttributes {

    FREEPHYMEMORY("MemFree", 2, "Free physical memory"), //No I18N
    BUFFERS("Buffers", 3, "Buffers"), //No I18N
    CACHED("Cached", 4, "Cached memory"), //No I18N
    FREESWAPMEM("SwapFree", 5, "Free swap memory"), //No I18N
    ANONPAGES("AnonPages", 6, "Anonymous pages"), //No I18N
    ANONHUGEPAGES("AnonHugePages", 7, "Anonymous huge pages"), //No I18N
    COMMITLIMIT("CommitLimit", 8, "Commit limit"), //No I18N
    COMMITTEDAS("Committed_AS", 9, "Committed memory"), //No I18N
    UNEVICTABLE("Unevictable", 10, "Unevictable memory"), //No I18N
    SUNRECLAIM("SUnreclaim", 12, "Unreclaimable slab memory"), //No I18N
    USEDMEMORY("usedmemory", 13, "Used physical memory"), //No I18N
    USEDSWAPMEM("usedswapmemory", 14, "Used swap memory"), //No I18N
    TOTALPHYMEMORY("totalPhysicalMemory", 15, "Total physical memory"), //No I18N
    TOTALSWAPMEM("totalSwapMemory", 17, "Total swap memory"), //No I18N
    BUFFERCACHE("buffercache", 0, "Buffer cache"); //No I18N

    private final String outputKey;
    private final int tableIndex;
    private final String attributeName;

    HostMemoryAttributes(String outputKey, int tableIndex, String attributeName) {
        this.outputKey = outputKey;
        this.tableIndex = tableIndex;
        this.attributeName = attributeName;
    }

    public String getOutputKey() {
        return outputKey;
    }

    /** Position of the value in the insert into AM_HOSTMEMDATACOLLECTED_EXT; 0 when not stored. */
    public int getTableIndex() {
        return tableIndex;
    }

    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Takes each value from the collector output by its key; a missing or non-numeric value is
     * -1.
     */
    public static HashMap<HostMemoryAttributes, Long> associateValues(HashMap<String, String> output, String resourceType) {
        HashMap<HostMemoryAttributes, Long> values = new HashMap<HostMemoryAttributes, Long>();
        for (HostMemoryAttributes attribute : values()) {
            long value = -1L;
            String raw = output == null ? null : output.get(attribute.outputKey);
            if (raw != null) {
                try {
                    value = Long.parseLong(raw.trim());
                } catch (NumberFormatException e) {
                    try {
                        value = (long) Double.parseDouble(raw.trim());
                    } catch (NumberFormatException e1) {
                        value = -1L;
                    }
                }
            }
            values.put(attribute, value);
        }
        return values;
    }

    /** Applies the thresholds of every collected value whose attribute the monitor type has. */
    public static void applyThreshold(int resourceId, HashMap<HostMemoryAttributes, Long> values, String resourceType, Long collectionTime) {
        AMThresholdApplier apply = new AMThresholdApplier();
        for (HostMemoryAttributes attribute : values.keySet()) {
            Long value = values.get(attribute);
            if (value == null || value == -1L) {
                continue;
            }
            try {
                String attributeId = AMAttributesCache.getAttributeId(attribute.attributeName, resourceType);
                if (attributeId != null) {
                    apply.applyThreshold(resourceId, Integer.parseInt(attributeId), value, collectionTime);
                }
            } catch (Exception e) {
                AMLog.debug("HostMemoryAttributes | applyThreshold | " + attribute + " of " + resourceId + " : " + e.getMessage());
            }
        }
    }
}
