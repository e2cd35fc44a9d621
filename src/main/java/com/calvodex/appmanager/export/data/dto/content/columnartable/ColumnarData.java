/*
 * Holds a two-column key/value table whose rows keep the order of the addPair calls. A null header
 * means no header row, which is how ExcelReportGenerator builds its meta-property table.
 */
package com.calvodex.appmanager.export.data.dto.content.columnartable;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-column "Key | Value" table, with an optional header row.
 */
public class ColumnarData {
    private final String tableName;
    private final ColumnarHeader header;
    private final List<ColumnarTableRow> keyValuePairs = new ArrayList<>();

    public ColumnarData(String tableName, ColumnarHeader header) {
        this.tableName = tableName;
        this.header = header;
    }

    public String getTableName() {
        return tableName;
    }

    public ColumnarHeader getHeader() {
        return header;
    }

    public boolean hasHeader() {
        return header != null;
    }

    public List<ColumnarTableRow> getKeyValuePairs() {
        return keyValuePairs;
    }

    /**
     * Wraps the value in a plain DataCell with row span 1 and no link, and returns this so calls
     * can be chained.
     */
    public ColumnarData addPair(String key, Object value) {
        keyValuePairs.add(new ColumnarTableRow(key, new com.calvodex.appmanager.export.data.dto.content.tabular.DataCell(value)));
        return this;
    }
}
