package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import org.apache.commons.lang3.StringUtils;

/**
 * Each method here is a one-time upgrade step guarded by a global config flag, so it becomes a
 * no-op once its flag is stored.
 */
public class AMServicePackFixes15
{
    /**
     * Alters the columns "SERVER","DBNAME" and "BKUPTYPE" in the table "AM_MSSQL_BACKUP" and the column "RESOURCEID" in the table "AM_MSSQL_USERSLIST" as Mandatory columns.
     * Adds the column "ISHAGENABLED" for the table "AM_MSSQLDETAILS"
     * Adds the primary key constraint on "AM_MSSQL_BACKUP" for the columns ("RESOURCEID","SERVER","DBNAME","BKUPTYPE") and also on "AM_MSSQL_USERSLIST" for the columns ("RESOURCEID","USERNAME").
     */
    private void addColumnAndPrimaryKeyForMSSQLTables()  {
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("am.mssql.tables.columnandprimarykey.updated")){            //NO I18N
                // The new column doubles as the marker for the whole block: if it already exists,
                // the NOT NULL and key changes are skipped and only the flag is written.
                if(!DBUtil.isColumnExists("AM_MSSQLDETAILS", "ISHAGENABLED")) {
                	DBUtil.addColumn("AM_MSSQLDETAILS", "ISHAGENABLED", "INTEGER", null, null, false);
                        if(DBQueryUtil.isMssql()) {
                            // Primary key columns must be NOT NULL, so these alters have to run
                            // before the keys are added below.
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN SERVER NVARCHAR(128) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN DBNAME NVARCHAR(128) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN BKUPTYPE VARCHAR(25) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST ALTER COLUMN RESOURCEID BIGINT NOT NULL");          //No I18N
                        }
                        else if(DBQueryUtil.isPgsql()){
                            // PostgreSQL can set NOT NULL without restating the type; SQL Server
                            // and MySQL need the full type repeated, which must match the existing
                            // column.
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN SERVER SET NOT NULL,ALTER COLUMN DBNAME SET NOT NULL,ALTER COLUMN BKUPTYPE SET NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST ALTER COLUMN RESOURCEID SET NOT NULL");          //No I18N
                        }
                        else {
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP MODIFY COLUMN SERVER varchar(128) NOT NULL, MODIFY COLUMN DBNAME varchar(128) NOT NULL,MODIFY COLUMN BKUPTYPE varchar(25) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST MODIFY COLUMN RESOURCEID BIGINT NOT NULL");          //No I18N
                        }
                        DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_BACKUP","RESOURCEID,SERVER,DBNAME,BKUPTYPE");                   //No I18N
                        // A table holds one primary key at most, so the old key on this table is
                        // dropped before the two-column key is added.
                        DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_USERSLIST");
                        DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_USERSLIST","RESOURCEID,USERNAME");
                }
                // Reached only when no step above threw; an exception leaves the flag unset, so
                // the method runs again on a later call.
                DBUtil.insertIntoGlobalConfig("am.mssql.tables.columnandprimarykey.updated","true"); //No I18N
            }
        }
        catch (Exception ex) {
            AMLog.debug("AMServicePackFixes15 :: addColumnAndPrimaryKeyForMSSQLTables() :: Exception occurred while altering AM_MSSQL_BACKUP ,AM_MSSQL_USERSLIST and  AM_MSSQLDETAILS table. Error message is : "+ex.getMessage()); //No I18N
            ex.printStackTrace();
        }
    }
    
    /**
     * Sets the cleanup interval of each MSSQL data table from its component's poll frequency.
     * Tables of daily-polled components get 48, all others 5.
     */
    public void updateCleanupIntervalForMsSQLTable() {
        ResultSet rs = null;
        ArrayList<String> onceInADayDCEnabledmssqlTables = new ArrayList<String>();
        String allTables="'AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYCMI','AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYMOB','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_BACKUP','AM_MSSQL_RESTOREBACKUP','AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOCKS','AM_MSSQL_DBCONNECTION','AM_MSSQL_USERSLIST','AM_MSSQL_MIRRORINGMONITOR_DETAILS','AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS','AM_MSSQL_DBDETAILS','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYDATABASE','AM_MSSQL_DATABASEDETAILS','AM_MSSQL_DATABASEDETAILS_EXT','AM_MSSQL_DATAFILE_DETAILS','AM_MSSQL_LOGFILE_DETAILS','AM_MSSQL_DATAFILESIZEDETAILS','AM_MSSQL_VLFDETAILS','AM_MSSQLJOBDETAILS','AM_MSSQL_REPLPUBLICATIONS','AM_MSSQL_REPLSUBSCRIPTIONDETAILS','AM_MSSQL_REPLAGENTDETAILS','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER','AM_MSSQL_LOGSHIPPING_CONFIGURATION'"; //NO I18N
        // Every table starts in the every-poll list; tables owned by daily-polled components are
        // removed from it further down.
        ArrayList<String> everyPollDCEnaledmssqlTables= new ArrayList<String>((Arrays.asList(allTables.replaceAll("'", "").split(",")))); //NO i18N
        try {
            if(!DBUtil.getGlobalConfigValueasBoolean("am.update.cleanupinterval.mssqltables")){
                // 1440 minutes is one day. SQLSESSION is listed but the != condition excludes it,
                // so its tables always stay in the every-poll list. GROUP BY returns each
                // component once.
                rs = AMConnectionPool.executeQueryStmt("SELECT COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME in ('SQLCPU','SQLSRQ','SQLLPR','SQLIO','SQLMFE','SQLCMI','SQLCLR','SQLMFB','SQLMEMU','SQLWAITSTATS','SQLBACKUP','SQLRESTORE','SQLLOGSHIPPING','SQLSESSION','SQLSESSIONLCK','SQLDCD','DB-DBCC CHECKDB','DB-DBCC INDEX','SHOWSQLUSERS','SHOWMIRRORINGDETAILS','ALWAYSONAVAILABILITYGROUPS','SQLDATABASE','DB-VLF','SQLJOBS','SQLJOBS-HISTORY','SQLREPLICATIONS','SQLREPLICATIONS-HISTORY') and POLL_FREQUENCY=1440 and COMPONENTNAME!='SQLSESSION' group by COMPONENTNAME"); //NO i18N
                while(rs.next()){
                    // A value may name several tables separated by commas. A component missing
                    // from the map yields null, and the resulting exception ends the method
                    // without setting the flag.
                    String mssqlTable= OptimizeDataCollectionUtil.componentVsDataTable.get(rs.getString("COMPONENTNAME"));
                    if(mssqlTable.indexOf(",")!=-1){
                        onceInADayDCEnabledmssqlTables.addAll(Arrays.asList(mssqlTable.split(","))); //NO I18N
                    }else{
                        onceInADayDCEnabledmssqlTables.add(mssqlTable);
                    }
                }
                // removeAll drops every matching entry, so a table listed twice in the daily list
                // is still removed completely.
                everyPollDCEnaledmssqlTables.removeAll(onceInADayDCEnabledmssqlTables);
                // The empty checks keep an empty list from producing an update with an empty WHERE
                // condition.
                if(!onceInADayDCEnabledmssqlTables.isEmpty()){
                    AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=48").append(" where ").append(DBQueryUtil.getConditionWithQuotes("TABLENAME", onceInADayDCEnabledmssqlTables)).toString());
                }
                if(!everyPollDCEnaledmssqlTables.isEmpty()){
                    AMConnectionPool.executeUpdateStmt(new StringBuilder("update AM_DataCleanupInfo set SCHEDULE_INTERVAL=5").append(" where ").append(DBQueryUtil.getConditionWithQuotes("TABLENAME", everyPollDCEnaledmssqlTables)).toString());
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.update.cleanupinterval.mssqltables", "true");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: updateCleanupIntervalForMsSQLTable(): Error occured while updating cleanup interval for mssql data tables. Error message is : "+ex.getMessage()); //NO i18N
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * Sets UsePublicIP to 'Yes' on existing Azure VM rows that have EnableGuestOS 'Yes'. The flag
     * is stored only after the update succeeds, so a missing type ID or column leaves it unset.
     */
    public void updatePublicIPForExistingAzureVM() {
        if (! DBUtil.getGlobalConfigValueasBoolean("am.azure.vm.update.use.public.ip")) {
            String azureVirtualMachineTypeId = null;
            try {
                azureVirtualMachineTypeId = Constants.getTypeId("AzureVirtualMachine");
                if(azureVirtualMachineTypeId != null) {
                    int typeID = Integer.parseInt(azureVirtualMachineTypeId);
                    if((typeID != -1) && (DBUtil.isColumnExists("AM_ARGS_"+typeID, "UsePublicIP"))) { //NO I18N
                        PreparedStatement ps = null;
                        try {
                            // The table name gets only the parsed integer, so nothing but digits
                            // is appended to it.
                            String query = "UPDATE AM_ARGS_"+typeID + " SET " + DBQueryUtil.escapeDBColumn("UsePublicIP") + "='Yes' WHERE " + DBQueryUtil.escapeDBColumn("EnableGuestOS") + "='Yes'"; //NO I18N
                            ps = AMConnectionPool.getPreparedStatement(query);
                            AMConnectionPool.executeUpdateStmt(ps);
                            DBUtil.insertIntoGlobalConfig("am.azure.vm.update.use.public.ip", "true"); //NO I18N
                            AMLog.debug("AMServicePackFixes15::updatePublicIPForExistingAzureVM()::Successfully inserted global config key 'am.azure.vm.update.use.public.ip'"); //NO I18N
                        } 
                        catch (Exception e) {
                            AMLog.debug("AMServicePackFixes15::updatePublicIPForExistingAzureVM()::Error in updating args table for 'UsePublicIP' column."); //NO I18N
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
                else {
                    AMLog.debug("AMServicePackFixes15::updatePublicIPForExistingAzureVM()::Column 'UsePublicIP' does not exists."); //NO I18N
                }
            }
            catch (Exception ex) {
                AMLog.debug("AMServicePackFixes15::updatePublicIPForExistingAzureVM()::Error in getting type ID for 'AzureVirtualMachine' monitor type"); //NO I18N
                ex.printStackTrace();
            }
        }
    }
    private void updateAzureDeletionActionType() {
        ResultSet rs  = null;
        try {
            // This checks that the key is present, not whether its value is true.
            if(!DBUtil.hasGlobalConfigValue("am.update.audit.azure.delete.action.type")) { //NO I18N
                rs = AMConnectionPool.executeQueryStmt("SELECT TABLENAME FROM AM_AUDIT_CREATEDTABLES_INFO WHERE CATEGORY = 'CHANGES'"); //NO I18N
                String auditChangeTableName = null;
                while(rs.next()) {
                    try {
                        // A blank result means the stored name did not match the expected table
                        // name pattern, so the row is skipped.
                        auditChangeTableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
                        if(StringUtils.isBlank(auditChangeTableName)) {
                            AMLog.debug("AMServicePackFixes15::updateAzureDeletionActionType()::Failed for the APM table name regex::table::"+auditChangeTableName); //NO I18N
                            continue;
                        }
                        // Each table has its own try block, so a failure on one table does not
                        // stop the rest. The flag below is still written.
                        AMConnectionPool.executeUpdateStmt(new StringBuilder("UPDATE ").append(auditChangeTableName).append(" SET OPERATIONID = 267 WHERE OPERATIONID = 265 AND MESSAGE = 'am.webclient.azureservices.audit.ondeletion'").toString()); //NO I18N
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        AMLog.debug("AMServicePackFixes15::updateAzureDeletionActionType()::Error occured while updating audit operation id for table::"+auditChangeTableName+"::Error::"+ex.getMessage()); //NO I18N
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.update.audit.azure.delete.action.type", "true");//NO I18N
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes15::updateAzureDeletionActionType()::Error occured while updating audit operation id for the azure monitor deletion::Error::"+ex.getMessage()); //NO I18N
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
