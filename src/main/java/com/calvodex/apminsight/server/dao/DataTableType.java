package com.calvodex.apminsight.server.dao;

import com.calvodex.apminsight.framework.mo.APMDataTableType;

/**
 * The data tables the server writes itself, as seen by its data access code. Each constant is the
 * table of the same name in APMDataTableType.
 */
public enum DataTableType implements com.calvodex.apminsight.framework.datamgmt.DataTableType {

    TRACE_INFO(APMDataTableType.TRACE_INFO);

    private final APMDataTableType table;

    DataTableType(APMDataTableType table) {
        this.table = table;
    }

    @Override
    public String getAbbr() {
        return table.getAbbr();
    }

    @Override
    public String getTableSchemaQueryName() {
        return table.getTableSchemaQueryName();
    }

    @Override
    public String getInsertQueryName() {
        return table.getInsertQueryName();
    }

    @Override
    public String getIdColumnName() {
        return table.getIdColumnName();
    }

    @Override
    public String[] getIndices() {
        return table.getIndices();
    }
}
