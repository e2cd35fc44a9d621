package com.calvodex.apminsight.framework.partition;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.logging.Level;

/**
 * Registry of the partitioners by lookup key, and the way writers and readers reach the right
 * partition tables.
 */
public class PartitionHandler {

    /**
     * How often the open partition of a key is counted against its UPPER_BOUND while it is
     * written to.
     */
    private static final long ROW_COUNT_CHECK_INTERVAL = 5L * 60L * 1000L;

    private static final PartitionHandler INSTANCE = new PartitionHandler();

    private final Map<String, Partitioner> partitioners = new ConcurrentHashMap<String, Partitioner>();
    private final Map<String, Long> lastRowCountCheck = new ConcurrentHashMap<String, Long>();

    private PartitionHandler() {
    }

    public static PartitionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the partitioner under its lookup key, replacing any earlier one for that key.
     */
    public void register(Partitioner partitioner) {
        partitioners.put(partitioner.getPartitionParams().getLookupInfo(), partitioner);
    }

    /**
     * Null when no partitioner is registered for the key.
     */
    public Partitioner getPartitioner(String lookupInfo) {
        return partitioners.get(lookupInfo);
    }

    /**
     * The table that new rows of the key go to. When there is no open partition one is created,
     * starting now. When the open partition has reached the partitioner's UPPER_BOUND it is closed
     * first; the count is taken at most every five minutes per key.
     */
    public String getCurrentPartitionTable(String lookupInfo, Object context) {
        Partitioner partitioner = getRegisteredPartitioner(lookupInfo);
        PartitionInfo info = partitioner.getAvailablePartition();
        if (info != null && isUpperBoundReached(lookupInfo, partitioner)) {
            APMInsightLogger.getLogger().log(Level.INFO, "Partition {0} is full, starting a new one", info.getPartitionTable());
            partitioner.swapPartition();
            info = partitioner.getAvailablePartition();
        }
        if (info == null) {
            info = createPartition(partitioner, lookupInfo, context);
        }
        return info.getPartitionTable();
    }

    private synchronized PartitionInfo createPartition(Partitioner partitioner, String lookupInfo, Object context) {
        // Another writer may have created it while this one waited.
        PartitionInfo info = partitioner.getAvailablePartition();
        if (info != null) {
            return info;
        }
        PartitionInfo newInfo = new PartitionInfo(lookupInfo);
        newInfo.setStartTime(System.currentTimeMillis());
        newInfo.setContext(context);
        info = partitioner.createPartition(newInfo);
        if (info == null || info.getPartitionTable() == null) {
            throw new IllegalStateException("Unable to create a partition for " + lookupInfo);
        }
        return info;
    }

    private boolean isUpperBoundReached(String lookupInfo, Partitioner partitioner) {
        Object upperBound = partitioner.getPartitionParams().getParameter(PartitionParams.ParamName.UPPER_BOUND);
        if (!(upperBound instanceof Number)) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long lastCheck = lastRowCountCheck.get(lookupInfo);
        if (lastCheck != null && now - lastCheck < ROW_COUNT_CHECK_INTERVAL) {
            return false;
        }
        boolean claimed = lastCheck == null ? lastRowCountCheck.putIfAbsent(lookupInfo, now) == null
                : lastRowCountCheck.replace(lookupInfo, lastCheck, now);
        if (!claimed) {
            return false;
        }
        return partitioner.getRowCount() >= ((Number) upperBound).longValue();
    }

    /**
     * Tables of the key that hold data between the two times (epoch milliseconds). A null start or
     * end gives every table of the key.
     */
    public String[] getTables(String lookupInfo, Long startTime, Long endTime, Object context) {
        Partitioner partitioner = getRegisteredPartitioner(lookupInfo);
        if (startTime == null || endTime == null) {
            return partitioner.getPartitionTables(lookupInfo, context);
        }
        PartitionInfo range = new PartitionInfo(lookupInfo);
        range.setStartTime(startTime);
        range.setEndTime(endTime);
        range.setContext(context);
        return partitioner.getPartitionTables(range, context);
    }

    /**
     * Every table of the key.
     */
    public String[] getTables(String lookupInfo, Object context) {
        return getRegisteredPartitioner(lookupInfo).getPartitionTables(lookupInfo, context);
    }

    /**
     * Closes every open partition that has reached its UPPER_BOUND, among the lookup keys the
     * filter accepts.
     */
    public void swapFullPartitions(Predicate<String> lookupFilter) {
        List<String> keys = new ArrayList<String>(partitioners.keySet());
        for (String lookupInfo : keys) {
            if (!lookupFilter.test(lookupInfo)) {
                continue;
            }
            Partitioner partitioner = partitioners.get(lookupInfo);
            try {
                Object upperBound = partitioner.getPartitionParams().getParameter(PartitionParams.ParamName.UPPER_BOUND);
                if (upperBound instanceof Number && partitioner.getAvailablePartition() != null
                        && partitioner.getRowCount() >= ((Number) upperBound).longValue()) {
                    partitioner.swapPartition();
                }
            } catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.WARNING, "Unable to swap the partition of " + lookupInfo, ex);
            }
        }
    }

    private Partitioner getRegisteredPartitioner(String lookupInfo) {
        Partitioner partitioner = partitioners.get(lookupInfo);
        if (partitioner == null) {
            throw new IllegalArgumentException("No partitioner is registered for " + lookupInfo);
        }
        return partitioner;
    }
}
