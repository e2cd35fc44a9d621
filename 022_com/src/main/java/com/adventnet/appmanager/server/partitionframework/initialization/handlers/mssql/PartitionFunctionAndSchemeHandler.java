/*
 * Creates the SQL Server partition function and scheme for a table whose schema is not yet
 * created, then stores the boundary range in AM_TABLE_PARTITION_METADATA. Before that, a table
 * that already holds rows and has no migration pending is registered in
 * AM_PARTITION_MIGRATION_DATA as NOT_YET_MIGRATED, and its in-memory migration data gets the same
 * status. Boundaries are spaced by the partition interval and end 21 days after the current time.
 * Database errors are logged or printed and never rethrown to the caller.
 */
package com.adventnet.appmanager.server.partitionframework.initialization.handlers.mssql;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetadata;
import com.adventnet.appmanager.server.partitionframework.initialization.TablePartitionInitilizationHelper;
import com.adventnet.appmanager.server.partitionframework.initialization.handlers.common.PartitionChainHandler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartitionFunctionAndSchemeHandler extends PartitionChainHandler {

    public PartitionFunctionAndSchemeHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {

        PartitionMetadata partitionMetadata = partitionMetaInfo.getPartitionMetadata();
        boolean isSchemaCreated = partitionMetaInfo.getSchema().isSchemaCreated();
        if(isSchemaCreated){
            AMLog.debug("Schema already created for table : "+ partitionMetaInfo.getSchema().getTableName());
            return;
        }

        // The newest boundary lies 21 days ahead, so rows with near-future keys still fall inside
        // a bounded partition.
        long partitionEndTime = System.currentTimeMillis() + (21 * 24 * 60 * 60 * 1000L);
        String tableName = partitionMetadata.getTableName();
        AMPartitionMigrationData migrationData = partitionMetaInfo.getMigrationData();
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Checking if migration is required for table " + tableName);
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Migration required: " + migrationData.isMigrationRequired());
        AMLog.debug("PartitionFunctionAndSchemeHandler.execute: Table has data: " + tableHasData(tableName));
        // Only the in-memory status changes here, on top of the inserted row. A failed data check
        // counts as an empty table, so that table is not registered.
        if (!migrationData.isMigrationRequired() && tableHasData(tableName)) {
            registerTableForMigration(tableName);
            migrationData.setMigrationStatus(AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED.name());
        }

        long interval = partitionMetadata.getPartitionInterval();
        long getNumberOfPartitions = TablePartitionInitilizationHelper.getNumberOfPartitionsForTable(partitionMetadata.getTableName(), partitionMetadata.getPartitionKey(), partitionEndTime, partitionMetadata.getPartitionInterval());
        // Adds six weeks' worth of partitions on top of the helper's count, for example 42 more
        // when the interval is one day (86400000 ms). The interval must be nonzero, or this
        // division throws ArithmeticException.
        getNumberOfPartitions = getNumberOfPartitions + ((6 * 7 * 24 * 60 * 60 * 1000L) / interval);

        String partitionFunctionName = tableName +"_PF";

        List<Long> partitionRangesList = getPartitionRanges(partitionEndTime, interval, getNumberOfPartitions);
        long partitionsStartBoundry = partitionRangesList.get(0);
        long partitionsEndBoundry = partitionRangesList.get(partitionRangesList.size()-1);

        // reduce(...).get() needs a non-empty list. The list always has at least one value because
        // its loop runs numberOfPartitions + 1 times.
        String partitionRanges = partitionRangesList.stream().map(Object::toString).reduce((a, b) -> a + "," + b).get();

        // With RANGE RIGHT, each boundary value belongs to the partition on its right, so a key
        // equal to a boundary starts a new partition.
        String partitionFunctionQuery = "CREATE PARTITION FUNCTION " + partitionFunctionName + " (BIGINT) AS " + "RANGE RIGHT FOR VALUES (" + partitionRanges + ")";

        String partitionSchemeName = tableName + "_PS";
        String partitionSchemeQuery = "CREATE PARTITION SCHEME " + partitionSchemeName + " AS PARTITION " + partitionFunctionName + " ALL TO ([PRIMARY])";

        try {
            // The function must exist before the scheme can refer to it. If either statement
            // throws, the metadata update below is skipped and the error is only printed.
            AMConnectionPool.executeUpdateStmt(partitionFunctionQuery);
            AMConnectionPool.executeUpdateStmt(partitionSchemeQuery);
            StringBuilder updateMetaDataQuery = new StringBuilder("UPDATE AM_TABLE_PARTITION_METADATA SET START_RANGE = ").append(partitionsStartBoundry).append(", END_RANGE = ").append(partitionsEndBoundry).append(" ");
            
            //While Migration we update the partition status as "INITIALIZED" in PartitionMigrationHandler.java
            //And if migration is required that table should not be AMps enabled without migrating the data.So that the data will not present in entire datastore
            if(!partitionMetaInfo.getMigrationData().isMigrationRequired()){
                updateMetaDataQuery.append(", PARTITION_STATUS = '").append(AMPartitionConstants.PARTITION_STATUS.INITIALIZED).append("'");
            }
            updateMetaDataQuery.append(" WHERE TABLE_NAME = '").append(partitionMetadata.getTableName()).append("'");
            AMConnectionPool.executeUpdateStmt(updateMetaDataQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Long> getPartitionRanges(long endTime,long interval,long numberOfPartitions){
        List<Long> partitionRanges = new ArrayList<>();
        for(int i=0; i<=numberOfPartitions;i++){
            partitionRanges.add(endTime);
            endTime -= interval;
        }
        Collections.reverse(partitionRanges);

        return partitionRanges;
    }

    private boolean tableHasData(String tableName) {
        ResultSet rs = null;
        try {
            // TOP is SQL Server syntax. Any query error makes this method return false rather than
            // throw.
            rs = AMConnectionPool.executeQueryStmt("SELECT TOP 1 1 FROM " + tableName);
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.debug("Could not check data for table " + tableName + ": " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void registerTableForMigration(String tableName) {
        try {
            // The existence check keeps a second run from inserting a duplicate row. If the check
            // itself fails, it returns false and the insert is attempted anyway.
            if (isAlreadyRegisteredForMigration(tableName)) {
                AMLog.debug("Table " + tableName + " is already registered for partition data migration. Skipping insert.");
                return;
            }
            // The partition table name and the original table name are both set to the same table
            // name.
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_MIGRATION_DATA "
                    + "(PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('"
                    + tableName + "', '" + tableName + "', '"
                    + AMPartitionConstants.PARTITION_MIGRATION_STATUS.NOT_YET_MIGRATED + "')");
            AMLog.debug("Registered table " + tableName + " for partition data migration as it contains existing data.");
        } catch (Exception e) {
            AMLog.debug("Could not register table " + tableName + " for migration: " + e.getMessage());
        }
    }

    private boolean isAlreadyRegisteredForMigration(String tableName) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT 1 FROM AM_PARTITION_MIGRATION_DATA WHERE PARTITION_TABLE_NAME = '" + tableName + "'");
            return rs != null && rs.next();
        } catch (Exception e) {
            AMLog.debug("Could not check existing migration entry for table " + tableName + ": " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
