package com.calvodex.appmanager.export.data.dto;

/**
 * One block of an exported report: its label, its kind and its content (TabularData or
 * ColumnarData).
 */
public class ReportDataBlock {
    private final String label;
    private final DataBlockType type;
    private final Object data;

    public ReportDataBlock(String label, DataBlockType type, Object data) {
        this.label = label;
        this.type = type;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public DataBlockType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
