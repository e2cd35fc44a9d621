package com.calvodex.apminsight.apm.server.partition;

import com.calvodex.apminsight.apm.initializer.Initializer;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Partitioner of one lookup key ("<table>_<applicationId>") whose data table kind is given under
 * "DATA_TABLE_TYPE" in its parameters. Partition tables are named "<table>_<start time>_<id>" and
 * recorded in the partition records with the same templates the module's first partitioner uses:
 * insert.partitioninfo, get.all.available.partition, select.partitioninfo.bylookup,
 * select.allpartitioninfo.bylookup, get.all.count and swap.partitioninfo.
 */
public class APMInsightPartitioner implements Partitioner {

    private static final Pattern LOOKUP_FMT = Pattern.compile("(.*)_([\\d]*)$");

    /**
     * Open partitions of every lookup key, read from the database and dropped whenever a partition
     * is created or closed.
     */
    private static volatile Map<String, PartitionInfo> availablePartitions;

    /**
     * Raised on every drop of the open partitions; guarded by the class lock.
     */
    private static int partitionsVersion;

    private final PartitionParams params;

    public APMInsightPartitioner(PartitionParams params) {
        this.params = params;
    }

    @Override
    public PartitionParams getPartitionParams() {
        return params;
    }

    /**
     * Creates the table and its indices in one transaction, then records it as the open partition
     * of the key. On failure info is returned without a table name.
     */
    @Override
    public PartitionInfo createPartition(PartitionInfo info) {
        try {
            String lookupInfo = info.getLookupInfo();
            DataTableType dtType = (DataTableType) params.getInfo("DATA_TABLE_TYPE");
            String partitionTable = generatePartitionName(lookupInfo, info.getStartTime());
            List<String> queryList = new ArrayList<String>();
            queryList.add(SQLQueryAPI.getSQLString(dtType.getTableSchemaQueryName(), new Object[]{partitionTable}));
            String[] indices = dtType.getIndices();
            for (int i = 0; i < indices.length; i++) {
                queryList.add(SQLQueryAPI.getSQLString(dtType.getIndexSchemaQueryName(), new Object[]{partitionTable + "_idx" + i, partitionTable, indices[i]}));
            }
            Initializer.invokeInTransaction(queryList);
            SQLQueryAPI.executeUpdate("insert.partitioninfo", new Object[]{lookupInfo, partitionTable, info.getStartTime(), -1, getDataType(lookupInfo).getType(), ""},
                    SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            info.setPartitionTable(partitionTable);
            info.setEndTime(-1L);
            APMInsightLogger.getLogger().log(Level.INFO, "Created the partition table {0}", partitionTable);
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to create a partition for " + info.getLookupInfo(), ex);
        } finally {
            clearAvailablePartitions();
        }
        return info;
    }

    @Override
    public PartitionInfo getAvailablePartition() {
        return getAllAvailablePartitions().get(params.getLookupInfo());
    }

    /**
     * Tables whose time range meets the one asked for; when none is recorded, the open partition.
     * Failures give an empty array.
     */
    @Override
    public String[] getPartitionTables(PartitionInfo info, Object context) {
        try {
            Object[] values = new Object[]{info.getStartTime(), info.getStartTime(), info.getEndTime(), info.getEndTime(), info.getLookupInfo()};
            String sql = SQLQueryAPI.getSQLString("select.partitioninfo.bylookup", values);
            List<Object> partitions = SQLQueryAPI.getAsList(sql, 2, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (partitions.isEmpty()) {
                PartitionInfo open = getAvailablePartition();
                return open == null ? new String[0] : new String[]{open.getPartitionTable()};
            }
            return toStringArray(partitions);
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the partitions of " + info.getLookupInfo(), ex);
        }
        return new String[0];
    }

    @Override
    public String[] getPartitionTables(String lookupInfo, Object context) {
        try {
            String sql = SQLQueryAPI.getSQLString("select.allpartitioninfo.bylookup", new Object[]{lookupInfo});
            return toStringArray(SQLQueryAPI.getAsList(sql, 2, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()));
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the partitions of " + lookupInfo, ex);
        }
        return new String[0];
    }

    @Override
    public int getRowCount() {
        PartitionInfo open = getAvailablePartition();
        if (open == null) {
            return -1;
        }
        try {
            String countSql = SQLQueryAPI.getSQLString("get.all.count", new Object[]{open.getPartitionTable()});
            return ((Number) SQLQueryAPI.getFirstValue(countSql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter())).intValue();
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to count the rows of " + open.getPartitionTable(), ex);
        }
        return -1;
    }

    /**
     * Stamps the current time as the end of the open partition.
     */
    @Override
    public void swapPartition() {
        PartitionInfo open = getAvailablePartition();
        if (open == null) {
            return;
        }
        try {
            SQLQueryAPI.executeUpdate("swap.partitioninfo", new Object[]{System.currentTimeMillis(), open.getId()}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to close the partition " + open.getPartitionTable(), ex);
        } finally {
            clearAvailablePartitions();
        }
    }

    private static synchronized void clearAvailablePartitions() {
        partitionsVersion++;
        availablePartitions = null;
    }

    /**
     * The data type whose abbreviation ends the table part of the key, e.g. "apm_wt_raw_12" gives
     * RAW; RAW when none matches.
     */
    private static DataType getDataType(String lookupInfo) {
        Matcher m = LOOKUP_FMT.matcher(lookupInfo);
        String table = m.find() ? m.group(1) : lookupInfo;
        for (DataType dataType : DataType.values()) {
            if (table.endsWith(DataTableType.DELIMITER + dataType.getAbbr())) {
                return dataType;
            }
        }
        return DataType.RAW;
    }

    /**
     * "apm_wt_raw_12" started at 2024-05-01 13:45 gives "apm_wt_raw_2024_05_01_13_45_12".
     */
    private static String generatePartitionName(String lookupInfo, long startTime) {
        Matcher m = LOOKUP_FMT.matcher(lookupInfo);
        if (!m.find() || m.group(2).isEmpty()) {
            throw new IllegalArgumentException("The lookup key " + lookupInfo + " does not end with an application id");
        }
        String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm").format(new Date(startTime));
        return m.group(1) + "_" + date + "_" + m.group(2);
    }

    private static String[] toStringArray(List<Object> values) {
        String[] result = new String[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i) == null ? null : values.get(i).toString();
        }
        return result;
    }

    /**
     * Rows of get.all.available.partition are lookup key, id, table name and start time; a later
     * row with the same key replaces an earlier one. A failed read is not kept, so the next call
     * reads again.
     */
    private static Map<String, PartitionInfo> getAllAvailablePartitions() {
        Map<String, PartitionInfo> partitions = availablePartitions;
        if (partitions != null) {
            return partitions;
        }
        int version;
        synchronized (APMInsightPartitioner.class) {
            version = partitionsVersion;
        }
        partitions = new ConcurrentHashMap<String, PartitionInfo>();
        try {
            String sql = SQLQueryAPI.getSQLString("get.all.available.partition");
            List<Object[]> rows = SQLQueryAPI.getAsListOfArray(sql, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            for (Object[] row : rows) {
                String lookupInfo = (String) row[0];
                PartitionInfo info = new PartitionInfo(lookupInfo);
                info.setId(((Number) row[1]).longValue());
                info.setPartitionTable((String) row[2]);
                info.setStartTime(((Number) row[3]).longValue());
                partitions.put(lookupInfo, info);
            }
            synchronized (APMInsightPartitioner.class) {
                if (version == partitionsVersion) {
                    availablePartitions = partitions;
                }
            }
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to read the open partitions", ex);
        }
        return partitions;
    }
}
