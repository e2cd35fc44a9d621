package com.calvodex.apminsight.framework.datamgmt;

/**
 * A kind of partitioned data table. Its tables are named "apm_" + abbreviation + "_" + data type
 * abbreviation, and the partitions of one application are looked up under that name followed by
 * "_" and the application id.
 */
public interface DataTableType {

    String PREFIX = "apm";
    String DELIMITER = "_";

    String getAbbr();

    /**
     * Template that creates a partition table; its one placeholder is the table name.
     */
    String getTableSchemaQueryName();

    /**
     * Template that creates an index; its placeholders are the index name, the table name and the
     * column list.
     */
    default String getIndexSchemaQueryName() {
        return "data.index.schema";
    }

    String getInsertQueryName();

    /**
     * Column that holds the id of the monitored resource a row belongs to.
     */
    String getIdColumnName();

    /**
     * Column lists of the indices each partition table gets.
     */
    String[] getIndices();

    /**
     * "apm_" + abbreviation + "_" + data type abbreviation, e.g. "apm_wt_raw".
     */
    default String getTableName(DataType dataType) {
        return PREFIX + DELIMITER + getAbbr() + DELIMITER + dataType.getAbbr();
    }

    /**
     * The table name followed by "_" and the application id, e.g. "apm_wt_raw_12".
     */
    default String getLookupInfo(DataType dataType, long applicationId) {
        return getTableName(dataType) + DELIMITER + applicationId;
    }
}
