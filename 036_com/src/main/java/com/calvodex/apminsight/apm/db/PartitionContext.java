/*
 * Carries per-partition details: a fixed application id, plus a data type, table type and
 * attribute set later. DefaultPartitioner fills only the application id when it creates a
 * partition. clone makes a shallow copy, so the copy starts with the same type and attribute
 * references, but reassigning them on the copy leaves the original unchanged.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.apm.Attribute;
import com.calvodex.apminsight.apm.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;

public class PartitionContext implements Cloneable {

    private final long applicationId;
    private DataType dataType;
    private DataTableType dataTableType;
    private Attribute attr;

    public PartitionContext(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataTableType(DataTableType dataTableType) {
        this.dataTableType = dataTableType;
    }

    public DataTableType getDataTableType() {
        return dataTableType;
    }

    public void setAttr(Attribute attr) {
        this.attr = attr;
    }

    public Attribute getAttr() {
        return attr;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies field by field, including the final application id, without copying the
        // referenced objects.
        PartitionContext context = (PartitionContext) super.clone();
        return context;
    }
}
