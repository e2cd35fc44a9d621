package com.calvodex.appmanager.export.data.dto;

/**
 * The kinds of data blocks of an exported report: a table (TabularData) or a two-column key/value
 * table (ColumnarData).
 */
public enum DataBlockType {
    TABLE,
    COLUMNAR_TABLE
}
