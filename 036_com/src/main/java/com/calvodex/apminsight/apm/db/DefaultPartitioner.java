/*
 * Manages time-based partition tables for the lookup key given by PartitionParams. createPartition
 * derives a table name from the lookup key and start time, creates the table and its indices in
 * one transaction, and records it as open with end time -1. swapPartition stamps the open record
 * with the current time. The open partition for every lookup key is loaded into a map cached under
 * AVAILABLE_PARTITION_MAP. Both createPartition and swapPartition clear that cache and bump a
 * version counter, so a reload that raced with them is not cached. Most failures are printed and
 * turned into empty, null or -1 results rather than thrown.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.APMInsightCacheKeys;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultPartitioner implements Partitioner, APMInsightCacheKeys {

    /**
     * Formats as year_month_day_hour_minute with an unpadded day and minute and hours counted from
     * 1 to 24. Because SimpleDateFormat is not thread-safe, formatAsDate locks on it.
     */
    private static final DateFormat DATE_FMT = new SimpleDateFormat("yyyy_MM_d_k_m");
    /**
     * Splits a key at the last underscore followed by trailing digits; the greedy first group
     * makes "a_b_7" give "a_b" and "7". A key ending in "_" matches with empty digits, which
     * Long.parseLong rejects.
     */
    private static final Pattern LOOKUP_FMT = Pattern.compile("(.*)_([\\d]*)$");
    /**
     * Raised on every removal of AVAILABLE_PARTITION_MAP; guarded by the class lock.
     */
    private static int partitionsVersion;
    private PartitionParams params;

    public DefaultPartitioner(PartitionParams params) {
        this.params = params;
    }

    @Override
    public PartitionInfo createPartition(PartitionInfo info) {
        try {
            String lookupInfo = info.getLookupInfo();
            long applicationId = getApplicationId(lookupInfo);
            // Example: the key "app_42" with formatted start time D gives the table name
            // "app_D_42"; a key without the pattern gives an empty name.
            String partitionTable = generatePartitionName(info);
            DataTableType dtType = (DataTableType) this.params.getInfo("DATA_TABLE_TYPE");
            // The table template receives the table name; index i is named table + "_idx" + i and
            // is built on getIndices()[i].
            String sql = SQLQueryAPI.getSQLString(dtType.getTableSchemaQueryName(), new Object[]{partitionTable});
            List<String> queryList = new ArrayList<String>();
            queryList.add(sql);
            for (int i = 0; i < dtType.getIndices().length; i++) {
                sql = SQLQueryAPI.getSQLString(dtType.getIndexSchemaQueryName(), new Object[]{partitionTable + "_idx" + i, partitionTable, dtType.getIndices()[i]});
                queryList.add(sql);
            }
            // The table and its indices are created in one transaction before the partition record
            // is inserted, so a failed creation inserts no record.
            Initializer.invokeInTransaction(queryList);
            // The record stores the lookup key, the table, the start time, an end time of -1
            // marking it open, the RAW data type and an empty final value.
            SQLQueryAPI.executeUpdate("insert.partitioninfo", new Object[]{lookupInfo, partitionTable, info.getStartTime(), -1, DataType.RAW.getType(), ""},SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            info.setPartitionTable(partitionTable);
            // The application id comes from the key's trailing digits, or is -1 when the key does
            // not match.
            info.setContext(new PartitionContext(applicationId));
            info.setEndTime(-1L);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Clearing the cache sits in finally, so it happens even when creation failed.
            clearAvailablePartitions();
        }
        return info;
    }

    @Override
    public PartitionInfo getAvailablePartition() {
        // Looks up this partitioner's key in the shared map; the result is null when no open
        // partition is known for it.
        return getAllAvailablePartitions().get(params.getLookupInfo());
    }

    @Override
    public PartitionParams getPartitionParams() {
        return params;
    }

    @Override
    public String[] getPartitionTables(PartitionInfo info, Object ctx) {
        try {
            // Arguments in order: start time twice, end time twice, then the lookup key.
            Object[] values = new Object[]{info.getStartTime(), info.getStartTime(), info.getEndTime(), info.getEndTime(), info.getLookupInfo()};
            String sql = SQLQueryAPI.getSQLString("select.partitioninfo.bylookup", values);
            List<Object> partitions = SQLQueryAPI.getAsList(sql, 2,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // With no recorded partition in range, the method falls back to the open partition's
            // table. If there is none, the null access throws and is caught, giving an empty
            // array.
            if(partitions.size() == 0)
            {
                return new String[]{getAvailablePartition().getPartitionTable()};
            }
            return partitions.toArray(new String[partitions.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new String[0];
    }

    @Override
    public String[] getPartitionTables(String lookupInfo, Object context) {
        String[] partitionTables = null;
        try {
            Object[] values = new Object[]{lookupInfo};
            String sql = SQLQueryAPI.getSQLString("select.allpartitioninfo.bylookup", values);
            List<Object> partitions = SQLQueryAPI.getAsList(sql, 2,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // Stays null if the query fails, whereas the range overload returns an empty array.
            partitionTables = partitions.toArray(new String[partitions.size()]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return partitionTables;
    }

    @Override
    public int getRowCount() {
        try {
            // Counts rows only in the open partition; -1 signals any failure, including having no
            // open partition.
            String countSql = SQLQueryAPI.getSQLString("get.all.count", new Object[]{getAvailablePartition().getPartitionTable()});
            Integer count = ((Number) SQLQueryAPI.getFirstValue(countSql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())).intValue();
            return count.intValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public void swapPartition() {
        PartitionInfo info = getAvailablePartition();
        try {
            // Passes the current time and the open record's id to swap.partitioninfo. With no open
            // partition, info is null and the resulting exception is caught and printed.
            SQLQueryAPI.executeUpdate("swap.partitioninfo", new Object[]{System.currentTimeMillis(),info.getId()},SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            clearAvailablePartitions();
        }
    }

    private static synchronized void clearAvailablePartitions() {
        // Bumped together with the removal under the class lock, so a loader that read the version
        // earlier sees a mismatch and skips caching.
        partitionsVersion++;
        APMInsightCacheAPI.removeFromCache("AVAILABLE_PARTITION_MAP");
    }

    private String formatAsDate(long time) {
        Date dt = new Date(time);
        synchronized (DATE_FMT) {
            return DATE_FMT.format(dt);
        }
    }

    private long getApplicationId(String lookupInfo) {
        long applicationId = -1;
        Matcher m = LOOKUP_FMT.matcher(lookupInfo);
        if (m.find()) {
            // Stays -1 when the key does not match; empty trailing digits make parseLong throw.
            applicationId = Long.parseLong(m.group(2));
        }
        return applicationId;
    }

    private String generatePartitionName(PartitionInfo partitionInfo) {
        String date = formatAsDate(partitionInfo.getStartTime());
        String lookupInfo = partitionInfo.getLookupInfo();
        Matcher m = LOOKUP_FMT.matcher(lookupInfo);
        StringBuilder sb = new StringBuilder(64);
        if (m.find()) {
            sb.append(m.group(1)).append("_").append(date).append("_").append(m.group(2));
        }
        // Returns an empty string when the key does not match the pattern.
        return sb.toString();
    }

    private static Map<String, PartitionInfo> getAllAvailablePartitions() {
        Map<String, PartitionInfo> avlPartitionMap = (Map< String, PartitionInfo>) APMInsightCacheAPI.getFromCache("AVAILABLE_PARTITION_MAP");
        if (avlPartitionMap != null) {
            return avlPartitionMap;
        }
        int version;
        synchronized (DefaultPartitioner.class) {
            // Captures the version before querying; it is compared again under the same lock
            // before the result is cached.
            version = partitionsVersion;
        }
        avlPartitionMap = new HashMap<String, PartitionInfo>();
        try {
            String sql = SQLQueryAPI.getSQLString("get.all.available.partition");
            List<Object[]> avlPartitionList = SQLQueryAPI.getAsListOfArray(sql,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // Row columns are key, id, table and start time; a later row with the same key
            // replaces an earlier one.
            for (Object[] avlPartition : avlPartitionList) {
                String lookupInfo = (String) avlPartition[0];
                PartitionInfo info = new PartitionInfo(lookupInfo);
                info.setId(((Number) avlPartition[1]).longValue());
                info.setPartitionTable((String) avlPartition[2]);
                info.setStartTime(((Number) avlPartition[3]).longValue());
                avlPartitionMap.put(lookupInfo, info);
            }
            // A snapshot read before a partition was created or closed is not cached.
            synchronized (DefaultPartitioner.class) {
                // Example: if a create bumps the version from 3 to 4 during this query, the
                // captured 3 no longer matches and the map is returned without being cached.
                if (version == partitionsVersion) {
                    APMInsightCacheAPI.addToCache("AVAILABLE_PARTITION_MAP", avlPartitionMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After a failed query, the partial map is returned uncached, so the next call queries
        // again.
        return avlPartitionMap;
    }
}
