package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * Whether the partitioned form of a table (its partition function and scheme, or its
 * partitioned table) has been made.
 */
public class PartitionSchema {

    private String tableName;
    private boolean schemaCreated;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isSchemaCreated() {
        return schemaCreated;
    }

    public void setSchemaCreated(boolean schemaCreated) {
        this.schemaCreated = schemaCreated;
    }
}
