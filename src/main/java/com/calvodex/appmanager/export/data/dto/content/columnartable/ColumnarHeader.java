package com.calvodex.appmanager.export.data.dto.content.columnartable;

/**
 * The labels over the key and value columns of a ColumnarData table.
 */
public class ColumnarHeader {
    private final String keyLabel;
    private final String valueLabel;

    public ColumnarHeader(String keyLabel, String valueLabel) {
        this.keyLabel = keyLabel;
        this.valueLabel = valueLabel;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    public String getValueLabel() {
        return valueLabel;
    }
}
