/*
 * Carries the application id, data type and data table kind that DefaultPartitionHandler hands to
 * the PartitionHandler when it looks up or creates partition tables, and that
 * APMInsightQueryConstructor reads to choose the table kind.
 */
package com.calvodex.apminsight.server.db;

import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;

/**
 * Which application's data a query or a write is about, and in which data table kind.
 */
public class PartitionContext implements Cloneable {

    private final long applicationId;
    private DataType dataType = DataType.RAW;
    private DataTableType dataTableType;

    /**
     * The data table kind stays null until setDataTableType is called, and the data type keeps its
     * RAW default.
     */
    public PartitionContext(long applicationId) {
        this.applicationId = applicationId;
    }

    public PartitionContext(long applicationId, DataTableType dataTableType, DataType dataType) {
        this.applicationId = applicationId;
        this.dataTableType = dataTableType;
        // Replaces the RAW default, even when the argument is null.
        this.dataType = dataType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    /**
     * RAW unless set otherwise.
     */
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataTableType getDataTableType() {
        return dataTableType;
    }

    public void setDataTableType(DataTableType dataTableType) {
        this.dataTableType = dataTableType;
    }

    /**
     * A field-by-field copy: the copy shares the enum values and keeps the same application id.
     */
    @Override
    public PartitionContext clone() throws CloneNotSupportedException {
        return (PartitionContext) super.clone();
    }
}
