package com.calvodex.apminsight.framework.mo;

import com.calvodex.apminsight.framework.datamgmt.DataTableType;

/**
 * The partitioned tables of the APM Insight data. Each kind has its abbreviation (table
 * "apm_<abbr>_<data type>"), the column holding the id of the monitored resource, and templates
 * named after the abbreviation with "_" turned into ".": "<abbr>.table.schema" creates a table and
 * "add.<abbr>.data" inserts a row, e.g. "wt.table.schema" and "add.wt.data".
 */
public enum APMDataTableType implements DataTableType {

    INS_APDEX_DATA("ins_apdex", "resourceid"),
    INS_DB_TIME_DATA("ins_db", "resourceid"),
    INS_PARAM_DATA("ins_param", "paramid"),
    WT_APDEX_DATA("wt", "transactionid"),
    BGT_TIME_DATA("bgt", "transactionid"),
    DBO_TIME_DATA("dbo", "operationid"),
    COMPONENTDETAILS_DATA("component", "componentid"),
    ERRORS_RAW("errors", "exceptionid"),
    JVM_METRIC_DATA("jvm_metrics", "resourceid"),
    JVM_MEMORY_METRIC_DATA("jvm_memory_metrics", "resourceid"),
    JVM_GC_DATA("jvm_gc", "resourceid"),
    JVM_DLT_DATA("jvm_dlt", "resourceid"),
    TRACE_INFO("trace_info", "transactionid");

    private final String abbr;
    private final String idColumnName;

    APMDataTableType(String abbr, String idColumnName) {
        this.abbr = abbr;
        this.idColumnName = idColumnName;
    }

    @Override
    public String getAbbr() {
        return abbr;
    }

    @Override
    public String getTableSchemaQueryName() {
        return abbr.replace('_', '.') + ".table.schema";
    }

    @Override
    public String getInsertQueryName() {
        return "add." + abbr.replace('_', '.') + ".data";
    }

    @Override
    public String getIdColumnName() {
        return idColumnName;
    }

    /**
     * Each table is indexed on its id column with the parent and the collection time, and on the
     * parent with the collection time.
     */
    @Override
    public String[] getIndices() {
        return new String[]{idColumnName.toUpperCase() + ", PARENTID, COLLECTIONTIME", "PARENTID, COLLECTIONTIME"};
    }
}
