/*
 * Pairs a key label with a DataCell, so a key/value row's value can carry the same link and span
 * settings as a table cell.
 */
package com.calvodex.appmanager.export.data.dto.content.columnartable;

import com.calvodex.appmanager.export.data.dto.content.tabular.DataCell;

/**
 * One key/value row of a ColumnarData table.
 */
public class ColumnarTableRow {
    private final String key;
    private final DataCell value;

    public ColumnarTableRow(String key, DataCell value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataCell getValue() {
        return value;
    }
}
