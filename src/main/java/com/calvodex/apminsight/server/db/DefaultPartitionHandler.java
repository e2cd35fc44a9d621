package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.partition.PartitionHandler;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.logging.Level;

/**
 * Partition tables of the APM Insight data by data table kind, data type and application. The
 * partitioner of a lookup key is created through InsightUtilApi the first time the key is used
 * and registered with the PartitionHandler.
 */
public class DefaultPartitionHandler {

    /**
     * Rows at which an open partition is closed and the next one started.
     */
    public static final int PARTITION_UPPER_BOUND = 2000000;

    private static final String RAW_MARKER = DataTableType.DELIMITER + DataType.RAW.getAbbr() + DataTableType.DELIMITER;

    private DefaultPartitionHandler() {
    }

    /**
     * Tables holding the application's data of the kind between the two times (epoch ms).
     */
    public static String[] getTables(DataTableType dtType, DataType dataType, long applicationId, long startTime, long endTime) {
        String lookupInfo = dtType.getLookupInfo(dataType, applicationId);
        PartitionContext context = new PartitionContext(applicationId, dtType, dataType);
        return getTables(lookupInfo, dtType, startTime, endTime, context);
    }

    /**
     * Tables of the lookup key between the two times; a null time gives all its tables.
     */
    public static String[] getTables(String lookupInfo, DataTableType dtType, Long startTime, Long endTime, Object context) {
        ensurePartitioner(lookupInfo, dtType);
        return PartitionHandler.getInstance().getTables(lookupInfo, startTime, endTime, context);
    }

    /**
     * The table new rows of the application's data of the kind go to; created when there is none.
     */
    public static String getCurrentPartitionTable(DataTableType dtType, DataType dataType, long applicationId) {
        String lookupInfo = dtType.getLookupInfo(dataType, applicationId);
        ensurePartitioner(lookupInfo, dtType);
        return PartitionHandler.getInstance().getCurrentPartitionTable(lookupInfo, new PartitionContext(applicationId, dtType, dataType));
    }

    /**
     * Closes the full partitions of the raw data tables.
     */
    public static Runnable getRawDataTablesSwapperTask() {
        return new Runnable() {
            @Override
            public void run() {
                PartitionHandler.getInstance().swapFullPartitions(lookupInfo -> lookupInfo.contains(RAW_MARKER));
            }
        };
    }

    /**
     * Closes the full partitions of every table that does not hold raw data.
     */
    public static Runnable getCommonDataTablesSwapperTask() {
        return new Runnable() {
            @Override
            public void run() {
                PartitionHandler.getInstance().swapFullPartitions(lookupInfo -> !lookupInfo.contains(RAW_MARKER));
            }
        };
    }

    private static synchronized void ensurePartitioner(String lookupInfo, DataTableType dtType) {
        if (PartitionHandler.getInstance().getPartitioner(lookupInfo) != null) {
            return;
        }
        PartitionParams params = new PartitionParams(lookupInfo);
        params.setInfo("DATA_TABLE_TYPE", dtType);
        params.setParameter(PartitionParams.ParamName.UPPER_BOUND, PARTITION_UPPER_BOUND);
        Partitioner partitioner = InsightUtilApi.getPartitioner(params);
        PartitionHandler.getInstance().register(partitioner);
        APMInsightLogger.getLogger().log(Level.FINE, "Registered the partitioner of {0}", lookupInfo);
    }
}
