/*
 * Applies one-time APM Insight schema and configuration changes at startup. Each step is guarded
 * by its own global-config flag: the step runs until it finishes and is skipped after that.
 * applyFixes runs all six steps in a fixed order unless the isDataPrePopulationStart system
 * property is true. On a fresh start, three of the steps only record their flag and make no schema
 * change. Exceptions are logged and swallowed, so a failed step leaves its flag unset and runs
 * again on the next call. The three sync steps act only on an admin server, and each registers one
 * table in AM_SYNC_TABLE_DETAILS.
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

public class APMInsightServicePackFixes18{
    /**
     * Global-config keys. Each marks one step as done once it is stored as "true".
     */
    static String PROFILER_SCHEMA_UPDATED_KEY = "am.apminsight.profiler.schema.updated";
    static String TXN_GROUPING_SCHEMA_KEY = "apminsight.transaction.grouping.schema";
    static final String APMINSIGHT_APP_TABLE_SYNC = "apminsight.app.table.sync";
    static final String APMINSIGHT_WEB_TXN_TABLE_SYNC = "apminsight.webtxn.table.sync";
    static final String APMINSIGHT_KEY_TXN_TABLE_SYNC = "apminsight.keytxn.table.sync";
    static final String APMINSIGHT_KEYTXN_FK_DROP = "apminsight.keytxn.fk.drop";

    public static void applyFixes() {
        // Boolean.getBoolean reads a JVM system property. When the property is absent or holds
        // anything but "true", the result is false and the fixes run.
        if(!Boolean.getBoolean("isDataPrePopulationStart")){
            updateProfilerSchema();
            schemaChangesForTransactionGrouping();
            dropKeytransactionsFkConstraint();
            syncAPMApplicationsTable();
            syncAPMWebTransactionsTable();
            syncAPMKeyTransactionsTable();
        }  
    }
    
    public static void dropKeytransactionsFkConstraint() {
        // On a fresh start only the flag is written, so the constraint lookup never runs for that
        // install.
        if(NmsUtil.isFreshStart()) {
            DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_KEYTXN_FK_DROP, "true");
            return;
        }
        if(!DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_KEYTXN_FK_DROP)) {
            try {
                // Looks up the name of the foreign key on apm_keytransactions whose referenced
                // unique constraint belongs to apm_webtransactions. A null result means no such
                // key exists.
                String fkConstraintName = (String) SQLQueryAPI.getFirstValue("SELECT rc.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON rc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME WHERE tc.TABLE_NAME = 'apm_keytransactions' AND rc.UNIQUE_CONSTRAINT_NAME IN (SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_NAME = 'apm_webtransactions')", SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if(fkConstraintName != null) {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_keytransactions DROP CONSTRAINT " + fkConstraintName);
                    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes18 :: Dropped FK constraint " + fkConstraintName + " from apm_keytransactions");
                }
                // The flag is set whether or not a constraint was found. Only an exception leaves
                // it unset, which causes a retry on the next call.
                DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_KEYTXN_FK_DROP, "true");
            } catch (Exception e) {
                AMLog.debug("[APMInsightServicePackFixes18] [dropKeytransactionsFkConstraint] " + "Exception: " + e.getMessage());
            }
        }
    }

    public static void syncAPMApplicationsTable () {
        // On a non-admin server this step never runs, so its flag stays unset there.
        if(!DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_APP_TABLE_SYNC) && EnterpriseUtil.isAdminServer()){
            try{
                // The new row id is the current maximum plus one, or 1 when the table is empty.
                // For example, a maximum of 41 gives 42.
                Long syncTablemaxId = (Long) SQLQueryAPI.getFirstValue("SELECT COALESCE(MAX(id), 0) + 1 FROM AM_SYNC_TABLE_DETAILS",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                // Registers apm_applications as a static table keyed on RESOURCEID for quick sync.
                // The values are positional, so they must match the column order of
                // AM_SYNC_TABLE_DETAILS.
                SQLQueryAPI.executeUpdate("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('"+syncTablemaxId.toString()+"' , '-1', '', 'apm_applications', 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'QUICKSYNC', '', 100, 0)",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_APP_TABLE_SYNC, "true");
            } catch(Exception e){
                AMLog.info("APMInsightServicePackFixes18 : Exception in syncAPMApplicationsTable : "+e.getMessage());
            }
        }
    }

    public static void syncAPMWebTransactionsTable () {
        // Also skipped when the server config am.lama.integ.enabled is true.
        if(!DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_WEB_TXN_TABLE_SYNC) && EnterpriseUtil.isAdminServer()
                && !DBUtil.getServerConfigValueasBoolean("am.lama.integ.enabled")){
            try{
                // MSSQL : recreate apm_webtransactions and apm_keytransactions
                if(DBQueryUtil.isMssql()) {
                    // On MSSQL both tables are dropped and recreated empty, so their existing rows
                    // are lost. apm_keytransactions is dropped first because it may reference
                    // apm_webtransactions through the foreign key looked up above.
                    AMConnectionPool.executeUpdateStmt("drop table apm_keytransactions");
                    AMConnectionPool.executeUpdateStmt("drop table apm_webtransactions");
                    AMConnectionPool.executeUpdateStmt("create table apm_webtransactions( \"TRANSACTIONID\" BIGINT NOT NULL, "+ "\"TRANSACTIONNAME\" VARCHAR(200), "+ "\"APPLICATIONID\" BIGINT, "+ "\"TYPE\" VARCHAR(10) DEFAULT 'HTTP' NOT NULL, "+ "\"ISKEYTXN\" INTEGER DEFAULT 0, "+ "\"ISBUSINESSTXN\" INTEGER DEFAULT 0 NOT NULL, PRIMARY KEY(TRANSACTIONID))");
                    AMConnectionPool.executeUpdateStmt("CREATE INDEX apm_webtransactions_idx0 ON apm_webtransactions(\"APPLICATIONID\")");
                    // The recreated table already has the REGEX column and its length check, and
                    // it has no foreign key to apm_webtransactions.
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE apm_keytransactions ( resource_id BIGINT NOT NULL, application_id BIGINT NOT NULL, transaction_id BIGINT NOT NULL, apm_keytxn_config_profile_id BIGINT NOT NULL, REGEX VARCHAR(250), PRIMARY KEY (resource_id), CONSTRAINT apm_keytransactions_REGEX_C CHECK (LEN(REGEX) <= 250))");
                }
                // Uses the same max-plus-one id scheme as the other sync steps. Here TRANSACTIONID
                // is registered as the key.
                Long syncTablemaxId = (Long) SQLQueryAPI.getFirstValue("SELECT COALESCE(MAX(id), 0) + 1 FROM AM_SYNC_TABLE_DETAILS",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                SQLQueryAPI.executeUpdate("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('"+syncTablemaxId.toString()+"' , '-1', '', 'apm_webtransactions', 'STATICTABLE', 'TRANSACTIONID', 'TRANSACTIONID', 'QUICKSYNC', '', 100, 0)",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_WEB_TXN_TABLE_SYNC, "true");
            } catch(Exception e){
                AMLog.info("APMInsightServicePackFixes18 : Exception in syncAPMWebTransactionsTable : "+e.getMessage());
            }
        }
    }

    public static void syncAPMKeyTransactionsTable () {
        if(!DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_KEY_TXN_TABLE_SYNC) && EnterpriseUtil.isAdminServer()){
            try{
                // Uses the same id scheme; lowercase resource_id matches the column name used when
                // the table is created on MSSQL.
                Long syncTablemaxId = (Long) SQLQueryAPI.getFirstValue("SELECT COALESCE(MAX(id), 0) + 1 FROM AM_SYNC_TABLE_DETAILS",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                SQLQueryAPI.executeUpdate("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('"+syncTablemaxId.toString()+"' , '-1', '', 'apm_keytransactions', 'STATICTABLE', 'resource_id', 'resource_id', 'QUICKSYNC', '', 100, 0)",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_KEY_TXN_TABLE_SYNC, "true");
            } catch(Exception e){
                AMLog.info("APMInsightServicePackFixes18 : Exception in syncAPMKeyTransactionsTable : "+e.getMessage());
            }
        }
    }

    public static void updateProfilerSchema() {
        try {
            // On a fresh start only the flag is stored, through insertIntoGlobalConfig rather than
            // checkAndInsertGlobalConfigValue.
            if(NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(PROFILER_SCHEMA_UPDATED_KEY, "true");
                return;
            }
            if(DBUtil.getGlobalConfigValueasBoolean(PROFILER_SCHEMA_UPDATED_KEY)){
                return;
            }
            // Adds three columns that default to NULL. If any addColumn call throws, the remaining
            // columns and the flag are skipped, and the whole step runs again on the next start.
            DBUtil.addColumn("apm_instances", "SERVER_KEY", "BIGINT", null,"DEFAULT NULL",false);
            DBUtil.addColumn("apm_instances", "PROCESS_UID", "TEXT", null,"DEFAULT NULL",false);
            DBUtil.addColumn("apm_instances", "PROCESS_RULE_NAME","VARCHAR","255","DEFAULT NULL",false);
            DBUtil.insertIntoGlobalConfig(PROFILER_SCHEMA_UPDATED_KEY,"true");
 
        } catch (Exception e) {
            AMLog.debug("[APMInsightServicePackFixes18] [updateProfilerSchema] Exception while updating profiler schema",e);
        }
    }
    /*
     * Description: Adds the REGEX column and its length constraint to the apm_keytransactions table
     */
    public static void schemaChangesForTransactionGrouping(){
        try{
            if(NmsUtil.isFreshStart()) {
                DBUtil.checkAndInsertGlobalConfigValue(TXN_GROUPING_SCHEMA_KEY, "true");
                return;
            }
            // Unlike the other steps, this reads the flag directly from the database.
            if(DBUtil.getGlobalConfigValueAsBooleanFromDB(TXN_GROUPING_SCHEMA_KEY)) {
                return;
            }

            // Add REGEX column to apm_keytransactions table
            if(DBUtil.isTableExists("apm_keytransactions")) {
                // PostgreSQL uses LENGTH, and the other branch uses LEN. The REGEX column is added
                // in the same way on both branches.
                if (DBQueryUtil.isPgsql()) {
                    DBUtil.addColumn("apm_keytransactions", "REGEX", "VARCHAR", "250", "", true);
                    try {
                        // A failure here is only logged, because the constraint may already exist.
                        // The flag below is still written.
                        AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_keytransactions ADD CONSTRAINT apm_keytransactions_REGEX_C CHECK (LENGTH(REGEX) <= 250)");
                    } catch (Exception e) {
                        AMLog.logAPMIDebugMsg("APMInsightServicePackFixes18 :: REGEX constraint may already exist: "+e.getMessage());
                    }
                } else {
                    DBUtil.addColumn("apm_keytransactions", "REGEX", "VARCHAR", "250", "", true);
                    try {
                        AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_keytransactions ADD CONSTRAINT apm_keytransactions_REGEX_C CHECK (LEN(REGEX) <= 250)");
                    } catch (Exception e) {
                        AMLog.logAPMIDebugMsg("APMInsightServicePackFixes18 :: REGEX constraint may already exist: "+e.getMessage());
                    }
                }
                // Logged after the column step even when adding the constraint failed.
                AMLog.logAPMIDebugMsg("APMInsightServicePackFixes18 :: schemaChangesForTransactionGrouping => Added REGEX column to apm_keytransactions");
            }

            // Written even when apm_keytransactions does not exist, so this step never runs again
            // for that install.
            DBUtil.checkAndInsertGlobalConfigValue(TXN_GROUPING_SCHEMA_KEY, "true");

        }catch(Exception e){
            AMLog.debug("[APMInsightServicePackFixes18] [schemaChangesForTransactionGrouping] Exception occurred while updating schema: "+e.getMessage());
        }
    }

}
