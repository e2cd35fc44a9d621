package com.adventnet.appmanager.server.framework.comm;

/**
 * The max value (id or time) and row count of one synchronized table, as read on the admin server
 * and on a managed server (TableDetailUtil), and the difference between the two. Sent between
 * the servers as JSON.
 */
public class TableTO {

    private String tableName;
    private String columnName;
    private String tableValue;
    private String timeStampInReadableFormat;
    private String rowCount;
    /** "Report" for report (archive) tables, "" for the others. */
    private String type = "";
    private String resourceIdWithInRange;
    private String probValue;
    private String probValueInReadableFormat;
    private String rowCountManaged;
    private String differenceCount;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTableValue() {
        return tableValue;
    }

    public void setTableValue(String tableValue) {
        this.tableValue = tableValue;
    }

    public String getTimeStampInReadableFormat() {
        return timeStampInReadableFormat;
    }

    public void setTimeStampInReadableFormat(String timeStampInReadableFormat) {
        this.timeStampInReadableFormat = timeStampInReadableFormat;
    }

    public String getRowCount() {
        return rowCount;
    }

    public void setRowCount(String rowCount) {
        this.rowCount = rowCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResourceIdWithInRange() {
        return resourceIdWithInRange;
    }

    public void setResourceIdWithInRange(String resourceIdWithInRange) {
        this.resourceIdWithInRange = resourceIdWithInRange;
    }

    /** The managed server's value of the table. */
    public String getProbValue() {
        return probValue;
    }

    public void setProbValue(String probValue) {
        this.probValue = probValue;
    }

    public String getProbValueInReadableFormat() {
        return probValueInReadableFormat;
    }

    public void setProbValueInReadableFormat(String probValueInReadableFormat) {
        this.probValueInReadableFormat = probValueInReadableFormat;
    }

    /** The managed server's row count of the table. */
    public String getRowCountManaged() {
        return rowCountManaged;
    }

    public void setRowCountManaged(String rowCountManaged) {
        this.rowCountManaged = rowCountManaged;
    }

    public String getDifferenceCount() {
        return differenceCount;
    }

    public void setDifferenceCount(String differenceCount) {
        this.differenceCount = differenceCount;
    }
}
