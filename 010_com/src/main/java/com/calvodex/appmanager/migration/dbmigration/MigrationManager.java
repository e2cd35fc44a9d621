/*
 * Copies a PostgreSQL database into SQL Server in fixed phases. It recreates table schemas,
 * rewrites the DBPOLL key/value table with re-encrypted values, copies each table's rows and, for
 * a full run, validates the result. Row copying goes one of three ways: SQL Server bulk copy,
 * paged LIMIT/OFFSET batches for tables marked as larger, or a single streamed pass with JDBC
 * batches; tables with encrypted columns are decrypted in the PostgreSQL SELECT and re-encrypted
 * in the SQL Server INSERT. Every phase shares one DatabaseConnectionManager and one
 * MigrationConfig, and migrate must run first because it opens the connections that all other
 * methods use. The shared failedTables list collects failures across phases and worker threads,
 * and later phases skip the tables in it.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.StartUtil;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopy;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions;
import com.microsoft.sqlserver.jdbc.SQLServerConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Holds one set of helpers built from a single MigrationConfig. migrate is the only public entry
 * point besides migrateTableWithBulkCopyOrBatch, and that method only works while migrate holds
 * the connections open.
 */
public class MigrationManager {

    /**
     * Shared and also written to: migrateKeyTable and loadEncryptionKey store the decrypted
     * encryption key here for later data copies to use.
     */
    private MigrationConfig config;
    /**
     * Owns both the PostgreSQL source connection and the SQL Server target connection; every read
     * and write in this class goes through it, including from the parallel worker threads.
     */
    private DatabaseConnectionManager connectionManager;
    private SchemaMapper schemaMapper;
    private EncryptionHelper encryptionHelper;
    private MigrationValidator validator;
    /**
     * Re-armed before each data phase by reset and setTotalTables, so its counts describe only the
     * current group of tables.
     */
    private ProgressMonitor progressMonitor;

    // Tracks tables whose schema or data migration failed
    private final List<String> failedTables = Collections.synchronizedList(new ArrayList<>());


    /**
     * Only builds helpers; no connection is opened until migrate calls openConnections.
     * SchemaMapper and MigrationValidator get the same connection manager instance, so they see
     * the same connections.
     */
    public MigrationManager(MigrationConfig config) {
        this.config = config;
        this.connectionManager = new DatabaseConnectionManager(config);
        this.schemaMapper = new SchemaMapper(connectionManager, config);
        this.encryptionHelper = new EncryptionHelper(config);
        this.validator = new MigrationValidator(connectionManager);
        this.progressMonitor = new ProgressMonitor();
    }

    public void migrate() throws Exception {
        MigrationLogs.log( "Starting PostgreSQL to MSSQL migration...");
        // Only a filter equal to "specific" takes the first branch; a null filter or any other
        // value runs the full migration in the else branch.
        try {
            // Connections must be opened before anything else here; the finally block closes them
            // even when opening or a later step throws.
            connectionManager.openConnections();
            List<String> dynamicTables = connectionManager.getDynamicTableList();
            config.writeTablesToFile(dynamicTables, "DynamicTables.txt");
            // load the dynamic tables index for special handling
            if (!config.getDynamicTables().isEmpty()) {
                // The index details are loaded only when the config reports dynamic tables;
                // otherwise no index load is attempted.
                connectionManager.loadDynamicTablesIndex();
            }

            if(config.getMigrationFilter() != null && (config.getMigrationFilter() == null || "specific".equals(config.getMigrationFilter()))) {
                ArrayList<String> givenTables = config.getGivenSpecificTables();
                // A null or empty list aborts the run with an exception, which the catch below
                // logs and rethrows.
                if(givenTables == null || givenTables.isEmpty()) {
                    throw new Exception("No tables specified for specific migration.");
                }
                // The loop below reads config.getSpecificTables() rather than givenTables, so it
                // processes whatever list the config holds after this call.
                connectionManager.validateSpecificTables(givenTables);

                if(config.getSpecificTables().size() > 0) {
                    // DBPOLL is rewritten only when it is one of the chosen tables; otherwise the
                    // target's DBPOLL rows stay as they are.
                    if (config.isDBPollIncludedinSpecificTables()) {
                        MigrationLogs.log("Migrating key table...");
                        migrateKeyTable(); // Step 1: Migrate key table (DBPOLL)
                    }
                    for (String tableName : config.getSpecificTables()) {
                        // Only dynamic tables get their schema dropped and recreated in this mode.
                        // A schema failure skips the data copy for that table through continue.
                        if(dynamicTables.contains(tableName)) {
                            MigrationLogs.log("Migrating schema (Dynamic Table) : " + tableName);
                            if (!migrateSchema(tableName)) {
                                failedTables.add(tableName);
                                MigrationLogs.log("MigrationManager :migrate :Failed to migrate schema for table " + tableName);
                                continue;
                            }
                        } else if(encryptionHelper.hasEncryptedColumns(tableName.toLowerCase()) && config.getEncryptionKey() == null) {
                            MigrationLogs.log("Migrating schema (Dynamic Table with encrypted columns) : " + tableName);
                            loadEncryptionKey();
                            MigrationLogs.log("Encryption key loaded from DBPOLL table.");
                        }
                        migrateData();
                    }
                }
            } else {
                StartUtil.printStr("\nMigrating schema (Dynamic Tables)...");
                // Per-table failures are recorded in failedTables instead of being thrown, so one
                // bad table does not stop schema creation for the rest. Only an empty list throws.
                migrateSchema(dynamicTables); // Step 2: Migrate schema (Dynamic tables)
                StartUtil.printStr("\nSchema migration completed.");
                StartUtil.printStr("\n---------------------------------------------------");
                StartUtil.printStr("\nMigrating key table...");
                // Runs after schema creation because it truncates and fills the target DBPOLL
                // table. It also sets the encryption key that the data copy of encrypted tables
                // relies on.
                migrateKeyTable(); // Step 3: Migrate key table (DBPOLL)
                StartUtil.printStr("\nMigrating data...");
                migrateData(); // Step 4: Migrate table contents

                StartUtil.printStr("\nValidating migration...");
                // Validation runs only on a full migration; the specific-table path never reaches
                // it.
                validateMigration(); // Step 5: Validate Migration
            }
            MigrationLogs.log( "Migration process completed.");
        } catch (Exception e) {
            MigrationLogs.logException(e);
            e.printStackTrace();
            throw e;
        } finally {
            // Failed tables are reported on both success and failure, and connections are closed
            // last so that nothing in this block needs them.
            if(!failedTables.isEmpty()) {
                for(String tableName : failedTables) {
                    MigrationLogs.logFailuretable("Failed to migrate table: "+tableName);
                }
            }
            connectionManager.closeConnections();
        }
    }

    /**
     * Reads only the RESOURCES row and stores its decrypted value as the encryption key. If no
     * such row exists, the key in config stays unchanged. Errors are logged and rethrown; closing
     * the result set and statement swallows its own errors, so a close failure cannot hide the
     * original exception.
     */
    private void loadEncryptionKey() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connectionManager.getPgsqlConnection()
                    .prepareStatement("SELECT * FROM DBPOLL where KEYSTRING='RESOURCES'");
            rs = stmt.executeQuery();
            if (rs.next()) {
                // getValueForReport runs its own query by key name, so this first query only
                // decides whether a RESOURCES row exists.
                String encryptionKey = getValueForReport(rs.getString("VALUESTRING"),rs.getString("KEYSTRING"));
                config.setEncryptionKey(encryptionKey);
            }
        } catch (Exception ex) {
            MigrationLogs.logException(ex);
            throw ex;
        } finally {
            try{
                if(rs != null) rs.close();
            } catch (Exception e){}
            try{
                if(stmt != null) stmt.close();
            } catch (Exception e){}
        }
    }

    /**
     * Rebuilds the target DBPOLL table from the source. Every source row is decrypted into a map,
     * the target table is truncated, and each pair is inserted again with its value wrapped in the
     * SQL Server encrypt expression. The map keys on KEYSTRING, so duplicate keys keep only the
     * last value read, and insert order follows HashMap order, not source order.
     */
    private void migrateKeyTable() throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement pstmt1 = null;
        HashMap<String, String> keyValues = new HashMap<>();
        try {
            stmt = connectionManager.getPgsqlConnection()
                    .prepareStatement("SELECT * FROM DBPOLL where KEYSTRING='RESOURCES'");
            rs = stmt.executeQuery();
            // Only the first RESOURCES row is used. It doubles as the encryption key that later
            // encrypted-table copies depend on.
            if (rs.next()) {
                String encryptionKey = getValueForReport(rs.getString("VALUESTRING"),rs.getString("KEYSTRING"));
                config.setEncryptionKey(encryptionKey);
                keyValues.put("RESOURCES", encryptionKey);
            }

            // Get other key-values for DBPOLL table
            pstmt1 = connectionManager.getPgsqlConnection()
                    .prepareStatement("SELECT * FROM DBPOLL where KEYSTRING!='RESOURCES'");
            rs1 = pstmt1.executeQuery();
            while (rs1.next()) {
                String key = rs1.getString("KEYSTRING");
                String value = getValueForReport(rs1.getString("VALUESTRING"),rs1.getString("KEYSTRING"));
                keyValues.put(key, value);
            }

            // Insert key values into MSSQL DBPOLL table
            if (!keyValues.isEmpty()) {
                MigrationLogs.log("Inserting key-value pairs into MSSQL DBPOLL table...");
                // Truncating first lets a rerun replace the rows instead of adding duplicate keys
                // next to them.
                connectionManager.executeMSSQLUpdate("TRUNCATE TABLE DBPOLL");
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    // The second placeholder sits inside the encrypt expression, so the plain
                    // value bound at index 2 is encrypted by the server during the insert.
                    String insertQuery = "INSERT INTO DBPOLL (KEYSTRING, VALUESTRING) VALUES (?, " + encryptionHelper.buildMssqlEncryptExpression("?") + ")";
                    PreparedStatement pstmt = null;
                    try{
                        pstmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                        pstmt.setString(1, entry.getKey());
                        // String.valueOf turns a null decrypted value into the four-character text
                        // "null" before it is bound.
                        pstmt.setString(2, String.valueOf(entry.getValue()));
                        pstmt.executeUpdate();
                    } catch (Exception e){
                        MigrationLogs.logException(e);
                        throw e;
                    } finally {
                        if(pstmt != null) try{pstmt.close();} catch (Exception e){}
                    }
                }
            }
        } catch (Exception ex) {
            MigrationLogs.logException(ex);
            throw ex;
        } finally {
            try{
                if(rs != null) rs.close();
            } catch (Exception e){}
            try{
                if(rs1 != null) rs1.close();
            } catch (Exception e){}
            if(stmt != null)try{stmt.close();} catch (Exception e){}
            if(pstmt1 != null) try{pstmt1.close();} catch (Exception e){}
        }
    }

    /**
     * The first argument is the stored VALUESTRING; the decrypt expression reads the VALUESTRING
     * column of the DBPOLL row that keyName selects. Returns null when no row matches.
     */
    private String getValueForReport(String key, String keyName) throws Exception {
        String val = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // An empty data type is passed for most keys; only keys listed in
            // dbPollKeysWithStringencoding get the configured string data type in their decrypt
            // expression.
            String dataType = "";
            if(config.dbPollKeysWithStringencoding.contains(keyName)){
                dataType = config.getStringDataType();
            }
            String query = "select " + encryptionHelper.buildPgsqlDecryptExpression("DBPOLL", "VALUESTRING", dataType) + " as VALUE from DBPOLL WHERE KEYSTRING=?";
            // RESOURCES is decrypted with the separate constants key, while every other key uses
            // the default form of the decrypt expression.
            if("RESOURCES".equals(keyName)) {
                query = "select " + encryptionHelper.buildPgsqlDecryptExpression("DBPOLL", "VALUESTRING", dataType, config.getConstantsKey()) + " as VALUE from DBPOLL WHERE KEYSTRING=?";
            }
            stmt = connectionManager.getPgsqlConnection()
                    .prepareStatement(query);
            // The key name is bound as a parameter, so the WHERE clause selects the row for
            // keyName whatever value was passed as key.
            stmt.setString(1, keyName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                val = rs.getString("VALUE");
                // Keys without string encoding carry a second layer: the text that the SQL
                // decryption returns is passed through AMEncryption.decrypt. A key in
                // dbPollKeysWithStringencoding is returned after the SQL step alone.
                if(!config.dbPollKeysWithStringencoding.contains(keyName)){
                    val = AMEncryption.decrypt(val);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            StartUtil.printStr("Unable to get the key to encrypt. Hence terminating migration process.");
            MigrationLogs.logException(exc);
            MigrationLogs.log("MigrationManager :getValueForReport :Failed to get value for key " + keyName + ": " + exc.getMessage());
            throw exc;
        } finally {
            if(rs != null) try{rs.close();} catch (Exception e){}
            if(stmt != null) try{stmt.close();} catch (Exception e){}
        }
        return val;
    }

    /**
     * Never throws: it returns true only after drop, create and every index creation succeed, and
     * on any exception it records the table in failedTables and returns false.
     */
    private boolean migrateSchema(String tableName){
        boolean migrated = false;
        try {
            // Match the table name case-insensitively
            tableName = MigrationConfig.matchTableName(tableName);
            if(tableName == null || tableName.isEmpty()){
                MigrationLogs.log("Invalid table name provided for schema migration." + tableName);
                failedTables.add(tableName);
                return false;
            }
            String createTableSQL = schemaMapper.generateMSSQLSchema(tableName);
            MigrationLogs.log("Creating table : " + tableName);
            // The existing target table is dropped first, so rerunning replaces both its structure
            // and its rows.
            connectionManager.executeMSSQLUpdate("DROP TABLE IF EXISTS " + tableName);
            connectionManager.executeMSSQLUpdate(createTableSQL);

            // Each map entry gives the index name as key and its column list as value. For
            // example, an entry ("IDX_A", "COL1, COL2") on table T becomes CREATE INDEX IDX_A ON T
            // (COL1, COL2). If an index fails midway, the table stays created but is counted as
            // failed.
            if(config.isIndexExist(tableName)){
                Map<String, String> indexDetails = (Map) config.getIndexDetails().get(tableName);
                if(indexDetails == null || indexDetails.isEmpty()) {
                    // No indexes to create
                } else {
                    // Create indexes if they exist
                    for (Map.Entry<String, String> entry : indexDetails.entrySet()) {
                        String indexCreationSQL = "CREATE INDEX " + entry.getKey() + " ON " + tableName + " (" + entry.getValue() + ")";
                        MigrationLogs.log("Creating index : " + entry.getKey() + " on table: " + tableName);
                        connectionManager.executeMSSQLUpdate(indexCreationSQL);
                    }
                }
            }
            migrated = true;
        } catch (Exception e) {
            MigrationLogs.log("MigrationManager :migrateSchema :Failed to migrate schema for table " + tableName + ": " + e.getMessage());
            e.printStackTrace();
            failedTables.add(tableName);
        }
        return migrated;
    }

    /**
     * A null or empty list throws. Otherwise every table counts toward progress, including the
     * ones that fail.
     */
    private void migrateSchema(List<String> tables) throws Exception {
        if(tables == null || tables.isEmpty())
            throw new Exception("No tables found for schema migration.");
        progressMonitor.setTotalTables(tables.size(),"schema migration");
        for (String table : tables) {
            migrateSchema(table);
            progressMonitor.incrementCompletedTables();
        }
    }

    private void migrateData() throws Exception {
        // Splits the target tables into three groups that are copied in order: regular tables,
        // possibly in parallel; identity-insert tables, one at a time; and larger tables, one at a
        // time. Tables that failed schema migration are skipped. A failure while copying adds the
        // table to failedTables and never stops the remaining tables.
        List<String> tables = connectionManager.getTableList();
        List<String> tablesAfterFilter = new ArrayList<>();
        List<String> identityTableToMigrate = new ArrayList<>();
        if (tables == null || tables.isEmpty())
            throw new Exception("No tables found for data migration.");
        int tableCount = tables.size();

        MigrationLogs.log("failedTables during data migration: " + failedTables);
        MigrationLogs.log("larger tables to be handled separately: " + config.getLargerTables());
        MigrationLogs.log("identity insert tables to be handled separately: " + config.getIdentityInsertTables());

        for (int i=0; i < tables.size(); i++) {
            String table = tables.get(i);
            // Identity membership is checked on the lowercased name, while failedTables and
            // isLargerTable receive the name as returned by getTableList.
            boolean isIdentityTable = config.getIdentityInsertTables().contains(table.toLowerCase());
            if (failedTables.contains(table) || (config.isLargerTable(table) && !isIdentityTable)) {
                // This table failed schema migration OR is a larger table - skip it here
                tableCount--; // adjust total table count for progress monitoring
            } else{
                // A larger table that is also an identity table goes into the identity group, so
                // it is copied there and skipped in the large-table pass.
                if (isIdentityTable || (config.isLargerTable(table) && isIdentityTable)) { // Identity insert is common
                    identityTableToMigrate.add(table);
                    tableCount--; // adjust total table count for progress monitoring
                } else {
                    // This table and its schema are fine, include it for migration
                    tablesAfterFilter.add(table);
                }
            }
            // Handle index and constraint drop before data migration
            if (!failedTables.contains(table)) {
                // Every non-failed table is prepared up front, large and identity tables included.
                // migrateTableData restores constraints in its finally block once that table is
                // copied.
                connectionManager.prepareTableForDataMigration(table);
            }
        }

        // Reset progress monitor and count for remaining table data migration (not failed or larger tables)
        progressMonitor.reset();
        // The progress total covers only the regular group; the identity and large groups set
        // their own totals later.
        progressMonitor.setTotalTables(tablesAfterFilter.size(), "data migration");
        // Check if parallel processing is enabled
        if (config.isParallelEnabled()) {
            // Worker threads add to failedTables at the same time, which is why that list is
            // synchronized. Each task catches its own exception, so one failing table does not
            // cancel the others.
            ExecutorService executor = Executors.newFixedThreadPool(config.getThreadPoolSize());
            List<Future<?>> futures = new ArrayList<>();
            for (String table : tablesAfterFilter) {
                Future<?> future = executor.submit(() -> {
                    try {
                        migrateTableData(table);
                    } catch (Exception e1) {
                        MigrationLogs.logException(e1); 
                        failedTables.add(table);
                    } finally {
                        progressMonitor.incrementCompletedTables();
                    }
                });
                futures.add(future);
            }

            // Waiting on every future ensures all regular tables are done before the identity and
            // large groups start; exceptions from get are dropped because each task has already
            // logged and recorded its own failure.
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (Exception ignored) {
                }
            }
            executor.shutdown();
        } else {
            for (String table : tablesAfterFilter) {
                try {
                    migrateTableData(table);
                } catch (Exception e2) {
                    MigrationLogs.logException(e2); 
                    failedTables.add(table);
                } finally {
                    progressMonitor.incrementCompletedTables();
                }
            }
        }

        // Migrate data for each identity table (all connections where identity insert is common) sequentially
        if (!identityTableToMigrate.isEmpty()) {
            MigrationLogs.log("Handling identity insert tables...");
            // Reset progress monitor and count for identity table data migration
            progressMonitor.reset();
            progressMonitor.setTotalTables(identityTableToMigrate.size(), "identity table migration");
            for (String tableName : identityTableToMigrate) {
                connectionManager.getMssqlConnection().getAutoCommit();
                try {
                    connectionManager.setIdentityInsert(tableName, true);
                    migrateTableData(tableName);
                } catch (Exception e) {
                    MigrationLogs.logException(e); 
                    failedTables.add(tableName);
                } finally {
                    try {
                        connectionManager.setIdentityInsert(tableName, false);
                        MigrationLogs.log("IDENTITY_INSERT disabled for table: " + tableName);
                    } catch (Exception e) {
                        MigrationLogs.log("Warning: Failed to disable IDENTITY_INSERT for " + tableName + ": " + e.getMessage());
                    }
                    progressMonitor.incrementCompletedTables();
                }
            }
        }

        // Process large tables sequentially (one main thread)
        if (!config.getLargerTables().isEmpty()) {
            MigrationLogs.log("Migrating deferred large tables sequentially...");
            // Reset progress monitor and count for larger table data migration
            progressMonitor.reset();
            progressMonitor.setTotalTables(config.getLargerTables().size(), "huge table migration");
            for (String tableName : config.getLargerTables()) {
                // Tables that failed earlier, and identity tables already copied in the identity
                // group, are not copied again.
                if (failedTables.contains(tableName) || config.getIdentityInsertTables().contains(tableName.toLowerCase())) {
                    continue;
                }
                try {
                    migrateTableData(tableName);
                } catch (Exception e) {
                    MigrationLogs.logException(e); 
                    failedTables.add(tableName);
                } finally {
                    progressMonitor.incrementCompletedTables();
                }
            }
        }
    }

    private void migrateTableData(String tableName) throws Exception {
        // The start time is taken before the retry loop, so the logged duration, in whole seconds,
        // includes earlier failed attempts and backoff waits.
        long startTime = System.currentTimeMillis();
        int attempt = 0;
        boolean success = false;

        try {
            // Turn off auto-commit on the source connection
            connectionManager.getPgsqlConnection().setAutoCommit(false);

            // Linear backoff: with 3 attempts, failures wait 1000 ms and then 2000 ms, and the
            // third failure throws. If getRetryAttempts() is zero or less, the body never runs and
            // the method returns without copying or throwing.
            while (attempt < config.getRetryAttempts() && !success) {
                try {
                    attempt++;
                    // IMPORTANT: Delete data BEFORE constraints are restored (in finally block)
                    connectionManager.executeMSSQLUpdate("DELETE FROM " + tableName);
                    // Check if this table has encrypted data
                    List<String> encryptedColumns = encryptionHelper.getEncryptedColumns(tableName.toLowerCase());

                    if (encryptedColumns.isEmpty()) {
                        // No encryption - use simple data copy
                        MigrationLogs.log("Migrating Table " + tableName + " - migrating plain data");
                        migratePlainDataTable(tableName);
                    } else {
                        // Has encrypted data - need encryption key and special handling
                        MigrationLogs.log("Migrating Table " + tableName + " - has " + encryptedColumns.size() + " encrypted columns: " + encryptedColumns);
                        migrateEncryptedDataTable(tableName, encryptedColumns);
                    }

                    success = true;
                    long duration = (System.currentTimeMillis() - startTime) / 1000;
                    MigrationLogs.log("Successfully migrated table: " + tableName + " (Duration: " + duration + "s)");
                } catch (Exception e) {
                    MigrationLogs.log("Attempt " + attempt + " failed for table " + tableName + ": " + e.getClass().getSimpleName() + " - " + e.getMessage());
                    // Only the last attempt logs the full exception and throws, wrapping the last
                    // cause; earlier failures log a single line and retry.
                    if (attempt >= config.getRetryAttempts()) {
                        // Max retries reached
                        MigrationLogs.logException(e);
                        MigrationLogs.log("Failed to migrate table " + tableName + " after " + config.getRetryAttempts() + " attempts");
                        throw new Exception("Migration failed for table " + tableName + " after " + config.getRetryAttempts() + " attempts", e);
                    }
                    // Wait before retry
                    long waitTime = 1000L * attempt; // Linear backoff
                    MigrationLogs.log("Waiting " + waitTime + "ms before retry...");
                    Thread.sleep(waitTime);
                }
            }
        } catch (Exception e) {
            throw e; // Rethrow to be caught by migrateData
        } finally {
            // Runs on both success and final failure, so constraints dropped by
            // prepareTableForDataMigration are always restored for this table. Only after that
            // does the source connection return to auto-commit.
            connectionManager.restoreTableConstraints(tableName);
            connectionManager.getPgsqlConnection().setAutoCommit(true);
        }
    }

    private void migratePlainDataTable(String tableName) throws Exception {

        // With bulk copy enabled, every plain table goes through migrateTableWithBulkCopyOrBatch,
        // including tables marked as larger, so the paging path below is used only when bulk copy
        // is off.
        if(config.isUseBulkCopy()) {
            migrateTableWithBulkCopyOrBatch(tableName);
        } else {
            // The SELECT and INSERT column lists both come from getAllColumns in the same order,
            // which lets setPlainParameters bind values by position.
            List<String> columns = getAllColumns(tableName);
            String columnList = String.join(", ", columns);
            String selectQuery = "SELECT " + columnList + " FROM " +
                    tableName + config.getDataFilterCondition(tableName);
            String insertQuery = buildInsertQuery(tableName);
            MigrationLogs.logQuery(tableName + " --> Insert query: " + insertQuery);

            // Use batch migration for larger tables
            if (config.isLargerTable(tableName)) {
                migratePlainDataWithBatching(tableName, selectQuery, insertQuery);
            } else {
                migratePlainDataBulk(tableName, selectQuery, insertQuery);
            }
        }
    }

    /**
     * Migrate data from tables that have encrypted columns.
     * Requires encryption key, decrypts on read, re-encrypts on write.
     */
    private void migrateEncryptedDataTable(String tableName, List<String> encryptedColumns) throws Exception {
        // Build PostgreSQL SELECT with decryption for encrypted columns
        String selectQuery = buildDecryptSelectQuery(tableName, encryptedColumns);

        // Build MSSQL INSERT with encryption for encrypted columns
        String insertQuery = buildEncryptInsertQuery(tableName, encryptedColumns);
        // Use batch migration for larger tables
        if (config.isLargerTable(tableName)) {
            // Encrypted tables never use bulk copy, because the decrypt and encrypt steps are SQL
            // expressions built into the SELECT and INSERT text.
            migrateEncryptedDataWithBatching(tableName, selectQuery, insertQuery);
        } else {
            migrateEncryptedDataBulk(tableName, selectQuery, insertQuery);
        }
    }

    /**
     * Migrate table using SQL Server Bulk Copy API, falling back to JDBC batch inserts.
     */
    public void migrateTableWithBulkCopyOrBatch(String tableName) throws Exception {
        // The explicit column list keeps the source column order the same as the column mappings
        // added below.
        List<String> columns = getAllColumns(tableName);
        String columnList = String.join(", ", columns);
        String selectWithColumns = "SELECT " + columnList + " FROM " + tableName + config.getDataFilterCondition(tableName);

        PreparedStatement explicitSelectStmt = null;
        try {
            explicitSelectStmt = connectionManager.getPgsqlConnection().prepareStatement(selectWithColumns);
            // Fetch size only streams rows here because migrateTableData has already turned off
            // auto-commit on the source.
            explicitSelectStmt.setFetchSize(config.getFetchSize());

            // This result set is not closed on its own; closing explicitSelectStmt in the outer
            // finally closes it, as JDBC requires.
            ResultSet rs = explicitSelectStmt.executeQuery();

            // Check if we can use Bulk Copy (requires SQLServerConnection)
            if (connectionManager.getMssqlConnection() instanceof SQLServerConnection) {

                SQLServerBulkCopy bulkCopy = new SQLServerBulkCopy(
                        (SQLServerConnection)connectionManager.getMssqlConnection());

                try {
                    // Configure bulk copy
                    bulkCopy.setDestinationTableName(tableName);

                    // Set bulk copy options
                    SQLServerBulkCopyOptions options = new SQLServerBulkCopyOptions();
                    options.setBatchSize(config.getBatchSize());
                    // Identity columns in the target keep the source values.
                    options.setKeepIdentity(true); // Keep source identity values
                    // Constraints are checked during the bulk insert, so rows that break a target
                    // constraint make writeToServer fail rather than being loaded.
                    options.setCheckConstraints(true);
                    bulkCopy.setBulkCopyOptions(options);

                    // Map columns
                    for (String columnName : columns) {
                        bulkCopy.addColumnMapping(columnName, columnName);
                    }

                    // Write data to the server
                    bulkCopy.writeToServer(rs);

                    connectionManager.getMssqlConnection().commit();

                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    throw e;
                } finally {
                    if (bulkCopy != null) {
                        bulkCopy.close();
                    }
                }
            } else {
                // Fallback batch path. With a batch size of 1000 and 2500 rows, batches are sent
                // and committed at 1000 and 2000 rows, and the last 500 go in the flush after the
                // loop. If no rows are read, 0 % size is 0 and nothing is sent.
                String insertQuery = buildInsertQuery(tableName);
                PreparedStatement insertStmt = null;
                try {
                    insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                    int batchCount = 0;
                    long totalRows = 0;

                    while (rs.next()) {
                        setPlainParameters(insertStmt, rs);
                        insertStmt.addBatch();
                        batchCount++;
                        totalRows++;

                        // A batch size of zero makes this modulo throw ArithmeticException on the
                        // first row.
                        if (batchCount % config.getBatchSize() == 0) {
                            insertStmt.executeBatch();
                            connectionManager.getMssqlConnection().commit();
                            insertStmt.clearBatch();
                            MigrationLogs.log(String.format("Table %s: %d rows migrated", tableName, totalRows));
                        }
                    }
                    if (batchCount % config.getBatchSize() != 0) {
                        insertStmt.executeBatch();
                        connectionManager.getMssqlConnection().commit();
                    }
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    throw e;
                } finally {
                    if (insertStmt != null) {
                        insertStmt.close();
                    }
                }
            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (explicitSelectStmt != null) {
                explicitSelectStmt.close();
            }
        }
    }

    /**
     * Migrate plain data table using batching and pagination for better memory management.
     * This method processes data in batches to handle large tables efficiently.
     */
    private void migratePlainDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Pages over the row count that config reports. With 2500 rows and a batch size of 1000,
        // pages start at offsets 0, 1000 and 2000, and the loop ends once offset reaches 3000. A
        // count of zero runs no query and copies nothing.
        long totalRows = config.getTableRowCount(tableName);
        int batchSize = config.getBatchSize();
        long offset = 0;

        try {
            while (offset < totalRows) {
                // Each page is a separate query, so ORDER BY 1 gives LIMIT/OFFSET a fixed row
                // order to page through; the filter condition is already part of selectQuery,
                // ahead of the ORDER BY.
                String pagedSelectQuery = selectQuery + " ORDER BY 1 LIMIT " + batchSize + " OFFSET " + offset;
                PreparedStatement selectStmt = null;
                try{ 
                    selectStmt = connectionManager.getPgsqlConnection().prepareStatement(pagedSelectQuery);
                    selectStmt.setFetchSize(config.getFetchSize());
                    ResultSet rs = null;
                    PreparedStatement insertStmt = null;
                    try{
                        rs = selectStmt.executeQuery();
                        insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                        int batchCount = 0;
                        while (rs.next()) {
                            setPlainParameters(insertStmt, rs);
                            insertStmt.addBatch();
                            batchCount++;
                            // A page holds at most batchSize rows, so a full page is sent here
                            // once, and a short last page is sent by the remainder check below.
                            if (batchCount % config.getBatchSize() == 0) {
                                insertStmt.executeBatch();
                                connectionManager.getMssqlConnection().commit();
                                insertStmt.clearBatch();
                            }
                        }
                        if (batchCount % config.getBatchSize() != 0) {
                            insertStmt.executeBatch();
                            connectionManager.getMssqlConnection().commit();
                        }
                        offset += batchSize;
                        // Inside the loop offset is below totalRows and at least zero, so
                        // totalRows is never zero here. Math.min caps the last page, for example
                        // offset 3000 of 2500 rows shows 100.00% and 2500/2500.
                        double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                        MigrationLogs.log(String.format("Table %s: %.2f%% complete (%d/%d rows)", tableName, progress, Math.min(offset, totalRows), totalRows));
                    } catch (Exception e){
                        throw e;
                    } finally {
                        if(rs != null) {
                            rs.close();
                        }
                        if(insertStmt != null){
                            insertStmt.close();
                        }
                    }
                } catch(Exception e){
                    throw e;
                } finally {
                    if(selectStmt != null) {
                        selectStmt.close();
                    }
                }
            }
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Migrate encrypted data table using batching and pagination for better memory management.
     * This method processes data in batches to handle large tables with encrypted data efficiently.
     */
    private void migrateEncryptedDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Same paging as migratePlainDataWithBatching, but no fetch size is set on the SELECT. The
        // decrypted values are bound positionally into the INSERT, whose encrypted-column
        // placeholders sit inside encrypt expressions.
        long totalRows = config.getTableRowCount(tableName);
        int batchSize = config.getBatchSize();
        long offset = 0;

        while (offset < totalRows) {
            // ORDER BY 1 sorts on the first select-list item, which may be a decrypt expression
            // when the first column is encrypted.
            String pagedSelectQuery = selectQuery + " ORDER BY 1 LIMIT " + batchSize + " OFFSET " + offset;
            PreparedStatement selectStmt = null;
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try {
                selectStmt = connectionManager.getPgsqlConnection().prepareStatement(pagedSelectQuery);
                rs = selectStmt.executeQuery();
                insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs.next()) {
                    setPlainParameters(insertStmt, rs);
                    insertStmt.addBatch();
                    batchCount++;
                    if (batchCount % config.getBatchSize() == 0) {
                        insertStmt.executeBatch();
                        connectionManager.getMssqlConnection().commit();
                        insertStmt.clearBatch();
                    }
                }
                if (batchCount % config.getBatchSize() != 0) {
                    insertStmt.executeBatch();
                    connectionManager.getMssqlConnection().commit();
                }

                offset += batchSize;
                double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                MigrationLogs.log(String.format("Encrypted Table %s: %.2f%% complete (%d/%d rows)", tableName, progress, Math.min(offset, totalRows), totalRows));
            } catch (Exception e){
                throw e;
            } finally {
                if(rs != null) {
                    rs.close();
                }
                if(selectStmt != null) {
                    selectStmt.close();
                }
                if(insertStmt != null){
                    insertStmt.close();
                }
            }
        }
    }
    /**
     * Migrate plain data table using JDBC batch insert for small to medium tables.
     * Uses standard JDBC ResultSet iteration with batched inserts.
     */
    private void migratePlainDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Reads the whole filtered table in one streamed query, using the fetch size that works
        // because the source is not in auto-commit.
        PreparedStatement selectStmt = null;
        try {
            selectStmt = connectionManager.getPgsqlConnection().prepareStatement(selectQuery);
            selectStmt.setFetchSize(config.getFetchSize());
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try{
                rs = selectStmt.executeQuery();
                insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs.next()) {
                    setPlainParameters(insertStmt, rs);
                    insertStmt.addBatch();
                    batchCount++;
                    if (batchCount % config.getBatchSize() == 0) {
                        insertStmt.executeBatch();
                        connectionManager.getMssqlConnection().commit();
                        insertStmt.clearBatch();
                    }
                }
                if (batchCount % config.getBatchSize() != 0) {
                    insertStmt.executeBatch();
                    connectionManager.getMssqlConnection().commit();
                }
                // After the loop batchCount equals the total rows read, so the log reports the
                // full row count, not a batch count.
                MigrationLogs.log(String.format("Table %s: %d rows migrated", tableName, batchCount));
            } catch (Exception e){
                throw e;
            } finally {
                if(rs != null) {
                    rs.close();
                }
                if(insertStmt != null){
                    insertStmt.close();
                }
            }
        } catch (Exception e){
            throw e;
        } finally {
            if(selectStmt != null) {
                selectStmt.close();
            }
        }
    }

    /**
     * Migrate encrypted data table using JDBC batch insert for small to medium tables.
     * Uses standard JDBC ResultSet iteration with batched inserts of 500 rows.
     */
    private void migrateEncryptedDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        // No fetch size is set here, so the driver's default applies. With 1200 rows, batches are
        // sent at 500 and 1000, and the remaining 200 are sent after the loop.
        PreparedStatement selectStmt = null;
        ResultSet rs = null;
        PreparedStatement insertStmt = null;
        try{
            selectStmt = connectionManager.getPgsqlConnection().prepareStatement(selectQuery);
            rs = selectStmt.executeQuery();
            insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
            int batchCount = 0;
            while (rs.next()) {
                setPlainParameters(insertStmt, rs);
                insertStmt.addBatch();
                batchCount++;
                if (batchCount % 500 == 0) {
                    insertStmt.executeBatch();
                    connectionManager.getMssqlConnection().commit();
                    insertStmt.clearBatch();
                }
            }
            if (batchCount % 500 != 0) {
                insertStmt.executeBatch();
                connectionManager.getMssqlConnection().commit();
            }
        } catch (Exception e){
            throw e;
        } finally{
            if(rs != null) {
                rs.close();
            }
            if(insertStmt != null){
                insertStmt.close();
            }
            if(selectStmt != null) {
                selectStmt.close();
            }
        }
    }

    /**
     * Build MSSQL INSERT query with all columns.
     */
    private String buildInsertQuery(String tableName) throws SQLException {
        // The column list comes from the PostgreSQL catalogue, so the target table is expected to
        // have the same columns. For columns A, B and C on table T the result is INSERT INTO T (A,
        // B, C) VALUES (?, ?, ?).
        List<String> columns = getAllColumns(tableName);

        StringBuilder query = new StringBuilder("INSERT INTO ");
        query.append(tableName).append(" (");
        query.append(String.join(", ", columns));
        query.append(") VALUES (");
        query.append(String.join(", ", Collections.nCopies(columns.size(), "?")));
        query.append(")");

        return query.toString();
    }

    /**
     * Each encrypted column is replaced by a decrypt expression aliased back to the column name,
     * so the result set keeps the same column count and order as the INSERT built by
     * buildEncryptInsertQuery.
     */
    private String buildDecryptSelectQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        StringBuilder query = new StringBuilder("SELECT ");

        // Get all columns
        List<String> allColumns = getAllColumns(tableName);

        // Build select list with decryption for encrypted columns
        List<String> selectColumns = new ArrayList<>();
        for (String column : allColumns) {
            if (encryptedColumns.contains(column)) {
                // bytea is the default decrypt type; a column is read with the configured string
                // type only when tableColumnKeys lists it, in lowercase, for this table.
                String dataType = "bytea";
                if(config.getTableColumnKeys().containsKey(tableName) && ((ArrayList) config.getTableColumnKeys().get(tableName)).contains(column.toLowerCase())){
                    dataType = config.getStringDataType();
                }
                String decryptExpression = encryptionHelper.buildPgsqlDecryptExpression(tableName, column, dataType);
                selectColumns.add(decryptExpression + " AS " + column);
            } else {
                selectColumns.add(column);
            }
        }

        query.append(String.join(", ", selectColumns));
        query.append(" FROM ").append(tableName);
        query.append(config.getDataFilterCondition(tableName));
        return query.toString();
    }

    /**
     * Keeps one placeholder per column. For columns A and B with B encrypted, the VALUES list is
     * ?, followed by the encrypt expression around ?. That way setPlainParameters can bind by
     * position with no special handling.
     */
    private String buildEncryptInsertQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        List<String> allColumns = getAllColumns(tableName);

        StringBuilder query = new StringBuilder("INSERT INTO ");
        query.append(tableName).append(" (");
        query.append(String.join(", ", allColumns));
        query.append(") VALUES (");

        List<String> valueColumns = new ArrayList<>();
        for (String column : allColumns) {
            if (encryptedColumns.contains(column)) {
                // For encrypted columns, use parameter and encrypt
                String encryptExpression = encryptionHelper.buildMssqlEncryptExpression("?");
                valueColumns.add(encryptExpression);
            } else {
                valueColumns.add("?");
            }
        }

        query.append(String.join(", ", valueColumns));
        query.append(")");

        return query.toString();
    }

    /**
     * Set parameters for plain data table (simple copy).
     */
    private void setPlainParameters(PreparedStatement insertStmt, ResultSet rs) throws SQLException {
        // Binds result column i to placeholder i, so the SELECT and INSERT must list the same
        // columns in the same order. Type conversion is left to the two drivers through getObject
        // and setObject.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            Object value = rs.getObject(i);
            insertStmt.setObject(i, value);
        }
    }

    private List<String> getAllColumns(String tableName) throws SQLException {
        List<String> columns = new ArrayList<>();
        // Only the public schema is searched, and table_name must match exactly. In PostgreSQL,
        // unquoted identifiers are stored in lowercase in information_schema, so the name passed
        // in must match the stored case.
        String query = "SELECT column_name FROM information_schema.columns " +
                "WHERE table_schema = 'public' AND table_name = ? ORDER BY ordinal_position";

        PreparedStatement stmt = null;
        try {
            stmt = connectionManager.getPgsqlConnection().prepareStatement(query);
            stmt.setString(1, tableName);
            ResultSet rs=null;
            try{
                rs = stmt.executeQuery();

                while (rs.next()) {
                    String columnName = rs.getString("column_name");
                    // Match the column name case-insensitively
                    columnName = MigrationConfig.matchColumnName(columnName);
                    if(columnName == null || columnName.isEmpty()){
                        MigrationLogs.log("Invalid column name found in table " + tableName);
                        columns.clear(); // Clear previously added columns
                        break; // Exit loop if any column name is invalid
                    }
                    // The same escape string, chosen per table, is placed both before and after
                    // each column name.
                    String escapedColumn = config.escapeColumnCharacter(tableName);
                    columns.add(escapedColumn + columnName + escapedColumn);
                }
            } catch (Exception e){
                MigrationLogs.logException(e);
                throw e;
            } finally {
                if(rs != null) {
                    rs.close();
                }
            }
        } catch (Exception e){
            throw e;
        } finally {
            if(stmt != null) {
                stmt.close();
            }
        }
        // Thrown both for a table with no catalogue columns and for one whose column list was
        // cleared above, so callers cannot build an empty SELECT or INSERT.
        if (columns.isEmpty()) {
            throw new SQLException("No columns found for table: " + tableName);
        }
        return columns;
    }

    private void validateMigration() throws Exception {
        // Row counts are checked before data integrity; any exception goes back to migrate, which
        // logs it and rethrows.
        validator.validateRowCounts();
        validator.validateDataIntegrity();
        MigrationLogs.log( "Migration validation completed successfully!");
    }
}
