package com.adventnet.appmanager.server.framework.datacollection;

/**
 * One table to clear when monitors are deleted: the rows whose column holds one of the values of
 * the criteria. The criteria is the comma separated list of the IN clause as the caller built it
 * (resource ids, or resource names already quoted and escaped).
 */
public class DeleteTable {

    private final String tableName;
    private final String columnName;
    private final String inCriteria;

    public DeleteTable(String tableName, String columnName, String inCriteria) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.inCriteria = inCriteria;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getInCriteria() {
        return inCriteria;
    }

    public String getDeleteQuery() {
        return "delete from " + tableName + " where " + columnName + " in (" + inCriteria + ")"; //No I18N
    }

    @Override
    public String toString() {
        return getDeleteQuery();
    }
}
