package com.calvodex.apminsight.server.db;

/**
 * Builds a query over the partition tables of a lookup key that cover a time range: the template
 * is filled once per table, and several tables are joined with UNION ALL through the
 * "<queryName>.union" template, as the module's first query constructor does.
 */
public class APMInsightQueryConstructor {

    private final String lookupInfo;
    private final Long[] time;

    /**
     * time holds the start and end of the range in epoch milliseconds.
     */
    public APMInsightQueryConstructor(String lookupInfo, Long[] time) {
        this.lookupInfo = lookupInfo;
        this.time = time;
    }

    /**
     * The slot queryParams[tableNameIdx] receives each table name in turn, so the caller's array
     * is changed. The context must name the data table kind of the lookup key.
     */
    public String constructQuery(String queryName, PartitionContext context, Object[] queryParams, int tableNameIdx) throws Exception {
        String[] tableNames = DefaultPartitionHandler.getTables(lookupInfo, context.getDataTableType(), time[0], time[1], context);
        if (tableNames == null || tableNames.length == 0) {
            throw new IllegalStateException("No partition table of " + lookupInfo + " covers the requested time range");
        }
        return new com.calvodex.apminsight.apm.db.APMInsightQueryConstructor(lookupInfo, time)
                .constructQuery(queryName, tableNames, queryParams, tableNameIdx, null);
    }
}
