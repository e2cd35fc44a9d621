package com.me.apm.cmdb.cisync;

/**
 * Where the value of a help desk CI field comes from: the attribute id, the help desk field name,
 * the value column, and the resource id and attribute id columns of its table.
 */
public class FieldsMetadata {

    private final String attributeId;
    private final String hdFieldName;
    private final String columnName;
    private final String resIdColumnName;
    private final String attrIdColumnName;

    public FieldsMetadata(String attributeId, String hdFieldName, String columnName, String resIdColumnName, String attrIdColumnName) {
        this.attributeId = attributeId;
        this.hdFieldName = hdFieldName;
        this.columnName = columnName;
        this.resIdColumnName = resIdColumnName;
        this.attrIdColumnName = attrIdColumnName;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public String getHdFieldName() {
        return hdFieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getResIdColumnaName() {
        return resIdColumnName;
    }

    /** "-1" when the table has no attribute id column */
    public String getAttrIdColumnName() {
        return attrIdColumnName;
    }

    @Override
    public String toString() {
        return "FieldsMetadata[" + attributeId + " -> " + hdFieldName + ", " + columnName + ", " + resIdColumnName + ", " + attrIdColumnName + "]"; // No I18N
    }
}
