package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Service pack steps that check the database schema and global configuration,
 * add missing columns, update default values and rows, drop obsolete tables,
 * and insert monitor type entries.
 */
public class AMServicePackFixes15 {

    /**
     * Adds the RBM browser and Selenium browser-type columns, once per flag.
     */
    private void addColumnForRBM_EDGE_Support(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.rbm.browser.column.added.v14820")){
				if(!DBUtil.isColumnExists("AM_RBMAGENTDATA","SUPPORTEDBROWSERS")){
					DBUtil.addColumn("AM_RBMAGENTDATA","SUPPORTEDBROWSERS", "VARCHAR", "150", "DEFAULT 'firefox:true,edge:false,chrome:false'");
					AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Column SUPPORTEDBROWSERS added successfully to AM_RBMAGENTDATA");
					// On SQL Server, a nullable column added with a DEFAULT keeps NULL in existing
					// rows, so the default is copied into them here. Rows holding '' are also
					// covered.
					if(DBQueryUtil.isMssql()){
						String updateQuery="update AM_RBMAGENTDATA set SUPPORTEDBROWSERS='firefox:true,edge:false,chrome:false' where (SUPPORTEDBROWSERS IS NULL or SUPPORTEDBROWSERS='')";
						AMConnectionPool.executeUpdateStmt(updateQuery);
						AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Default value set for SUPPORTEDBROWSERS successfully");
					}
					
				}
				if(!DBUtil.isColumnExists("AM_SeleniumTestScriptData", "BROWSERTYPE")) {
                    DBUtil.addColumn("AM_SeleniumTestScriptData", "BROWSERTYPE","INTEGER", "", "DEFAULT 1");
					AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Column BROWSERTYPE added successfully to AM_SeleniumTestScriptData ");
				}
				// The flag is set even when both columns already existed. Each column is checked
				// separately, so a partly applied earlier run is completed.
				DBUtil.insertIntoGlobalConfig("am.rbm.browser.column.added.v14820", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Exception while adding column SUPPORTEDBROWSERS: "+e.getMessage());
			e.printStackTrace();
		}
	}
    private void updateColumnForRBM_CHROME_Support(){
		ResultSet rs = null;
		try{
			 // No flag guards this method, so it runs on every call. Only the first row whose
			 // AGENTNAME contains "(Local)" is inspected, and a null SUPPORTEDBROWSERS there
			 // throws and is only logged.
			 rs= AMConnectionPool.executeQueryStmt("SELECT SUPPORTEDBROWSERS FROM AM_RBMAGENTDATA WHERE AGENTNAME LIKE '%(Local)%'");
				if(rs.next()){
				String browserTypes = rs.getString("SUPPORTEDBROWSERS");
				AMLog.debug("AMServicePackFixes15 :: updateColumnForRBM_CHROME_Support() :: Browser Types for Local Agent :: "+browserTypes);
				if(browserTypes.indexOf("chrome:") == -1){
					// When that row lacks a chrome entry, ",chrome:false" is appended to every row
					// in the table. The check above keeps a re-run from appending it twice to that
					// row.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_RBMAGENTDATA SET SUPPORTEDBROWSERS=CONCAT(SUPPORTEDBROWSERS,',chrome:false')");
				}
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes15 :: updateColumnForRBM_CHROME_Support() :: Exception while updating column SUPPORTEDBROWSERS :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		
	}

    /**
     * Resets the SUPPORTEDBROWSERS column default to include chrome, once per flag.
     */
    private void updateDefaultConstraintForRBMSupportedBrowsers(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.rbm.browser.default.chrome.updated")){
				if(DBQueryUtil.isMssql()){
					// SQL Server names its default constraints and allows one per column, so the
					// existing one is looked up and dropped before the new default is added.
					String defaultConstraint=DBUtil.getDefaultConstraint_MSSQL("SUPPORTEDBROWSERS", "AM_RBMAGENTDATA");
					String dropQuery="ALTER TABLE AM_RBMAGENTDATA DROP CONSTRAINT "+defaultConstraint;
					AMConnectionPool.executeUpdateStmt(dropQuery);
					
				}
				DBQueryUtil.addDefaultConstraint("AM_RBMAGENTDATA", "SUPPORTEDBROWSERS", "firefox:true,edge:false,chrome:false");
				DBUtil.insertIntoGlobalConfig("am.rbm.browser.default.chrome.updated", "true");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes15 :: updateDefaultConstraintForRBMSupportedBrowsers() :: Failed to update default constraint :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

    private void alterNetworkInterfaceTable() {        
        try {
            // No global config flag guards this, so it runs on every call.
            DBUtil.addColumn("AM_NETWORKINTERFACE", "QUEUELEN_TX", "BIGINT", "", "DEFAULT -1", true);       
         } catch(Exception e) {
             e.printStackTrace();
             AMLog.debug("AMServicePackFixes15 :: alterNetworkInterfaceTable :: Exception occurred :: "+e.getMessage() );
         }
    }

    private void alterHostDiskIOTable() {
        try {
            String tableName = "HostDiskIODataCollected";
            // The columns share one try block, so a failure on one skips those after it.
            DBUtil.addColumn(tableName, "AVGDISKLATENCY", "BIGINT", "", "DEFAULT NULL", true);
            DBUtil.addColumn(tableName, "READWAITTIME", "BIGINT", "", "DEFAULT NULL", true);
            DBUtil.addColumn(tableName, "WRITEWAITTIME", "BIGINT", "", "DEFAULT NULL", true);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: alterHostDiskIOTable :: Exception occurred :: "+e.getMessage() );
        }
    }

    /**
     * Adds the force-change-password column and records the password options that match its state,
     * once per flag.
     */
    private void addColumnForForceChangePassword() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.admin.usermgmt.forceUpdatePwd.enabled")) {
                String tableName = "AM_UserPasswordTable";
                String columnName = "FORCECHANGEPASSWORD";
                // An existing column records both password options as enabled. A freshly added
                // column starts at 0 for every user, and the options are recorded as disabled.
                if(DBUtil.isColumnExists(tableName, columnName)) {
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.forceUpdatePwd.enabled", "true");
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.enabled", "true");
                } else {
                    // Boolean column type per database: SMALLINT on PostgreSQL, BIT on SQL Server,
                    // TINYINT otherwise.
                    String columnType = DBQueryUtil.isPgsql() ? "SMALLINT" : DBQueryUtil.isMssql()? "BIT" : "TINYINT";
                    DBUtil.addColumn(tableName, columnName, columnType, null, "NOT NULL DEFAULT 0", false);
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.forceUpdatePwd.enabled", "false");
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.enabled", "false");
                }
                // The 60-day expiry is recorded in both branches.
                DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.Days", "60");
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForForceChangePassword() :: Exception occurred while adding force change password column in AM_UserPasswordTable. Error message : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds the store-AD-password column, once per flag.
     */
    private void addColumnForADPasswordStore() {
        try {
            String tableName = "AM_DOMAINCONTROLLERS";
            String columnName = "STOREADPASSWORD";
            if(!DBUtil.hasGlobalConfigValue("am.admin.usermgmt.domain.store.ad.user.password")) {
                if(!DBUtil.isColumnExists(tableName,columnName)) {
                    String columnType = DBQueryUtil.isPgsql() ? "SMALLINT" : DBQueryUtil.isMssql() ? "BIT" : "TINYINT";
                    DBUtil.addColumn(tableName, columnName, columnType, null, "NOT NULL DEFAULT 0", false);
                    // Only on the run that creates the column, stored domain controller passwords
                    // are cleared. So are the passwords of every user mapped to a domain user.
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DOMAINCONTROLLERS SET DOMAINPASSWORD=null");   
                  	// MySQL needs the UPDATE ... JOIN form, while the other databases take UPDATE
                  	// ... FROM.
                  	if(DBQueryUtil.isMysql()){
						AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable JOIN AM_DOMAINUSER_MAPPER ON AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID SET PASSWORD=null");
					}else{
						AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET PASSWORD=null FROM AM_DOMAINUSER_MAPPER WHERE AM_UserPasswordTable.USERID=AM_DOMAINUSER_MAPPER.USERID");
					}
                }
                DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.domain.store.ad.user.password", "true");
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForADPasswordStore() :: Exception occurred while adding store AD password column in AM_DOMAINCONTROLLERS. Error message : "+ e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Inserts the global config key that enables fetching inventory data for Amazon monitors.
     */
    private void insertKeyToFetchAmazonInventoryData(){
        DBUtil.checkAndInsertGlobalConfigValue("am.amazon.fetch.inventory", "true");
    }

    private void insertKeyToFetchGCPInventoryData(){
        DBUtil.checkAndInsertGlobalConfigValue("am.gcp.fetch.inventory", "true");
    }

    /**
     * Adds the missing attribute dependencies under parent 2201, once per flag.
     */
    public void addScriptMonitorErrorAndSeverityDependency() {
        ResultSet rs = null;
        try {
            // The key is read as a boolean, so any stored value other than true makes this run
            // again.
            if(!( DBUtil.getGlobalConfigValueasBoolean("am.scriptmon.error.severity.added") ) ) {
                boolean isErrorAndSeverityNeeded[] = {true,true};
                StringBuffer attributesdependency = new StringBuffer("INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES ");
                // Existing parent/child pairs are read first, so only missing ones are inserted
                // and a re-run adds no duplicates.
                rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID = 2201 AND CHILDID IN (2204,2205)");
                while(rs.next()) {
                    if(rs.getLong("CHILDID") == 2204L) {
                        isErrorAndSeverityNeeded[0] = false;                        
                    } else if(rs.getLong("CHILDID") == 2205L) {
                        isErrorAndSeverityNeeded[1] = false; 
                    }
                }
                if(isErrorAndSeverityNeeded[0]) attributesdependency = attributesdependency.append("(2201,2204),");
                if(isErrorAndSeverityNeeded[1]) attributesdependency = attributesdependency.append("(2201,2205),");
                if(isErrorAndSeverityNeeded[0] || isErrorAndSeverityNeeded[1]) {
                   // drop the trailing comma
                   String qry = attributesdependency.substring(0,attributesdependency.length()-1);
                   AMConnectionPool.executeUpdateStmt(qry);
                }
                // insertOrUpdate is used because the key may already exist with a value other than
                // true.
                DBUtil.insertOrUpdateGlobalConfigValue("am.scriptmon.error.severity.added", "true");
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: addScriptMonitorErrorAndSeverityDependency :: Error while adding script monitor error and severity attribute dependency :: Exception occurred = "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * This method is to update the cloud monitor icon names.
     */
    private void updateCloudMonitorIcons() {
        String updateQuery = "update AM_ManagedResourceType set IMAGEPATH =? where RESOURCETYPE=?";
        try {
            if (!(DBUtil.hasGlobalConfigValue("am.update.cloud.monitors.icons.15000"))) {
                PreparedStatement ps = null;
                try {
					ps= AMConnectionPool.getPreparedStatement(updateQuery);
                    ps.setString(1, "/images/icon_monitors_dotnet.png");
                    ps.setString(2, ".Net");
                    ps.addBatch();
                    ps.executeBatch();
                    // The flag is set only after the batch runs. A failure is caught by the inner
                    // handler, so the update is retried on a later run.
                    DBUtil.insertIntoGlobalConfig("am.update.cloud.monitors.icons.15000", "true");
                } catch (Exception e) {
                    AMLog.debug("Error while updating the icon names for Cloud monitors : " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
        }catch (Exception e) {
            AMLog.debug("Error while updating the icon names for Cloud monitors : " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Drops the listed Oracle monitor tables that still exist, together with their data cleanup
	 * entries, once per flag.
	 */
	private void dropConfMigratedTablesInOracleDBMonitor() {
        ArrayList todelete = new ArrayList();
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("am.oracle.conf.migratedtables.removed")){
                if(DBUtil.isTableExists("TableSpaceStatusExt")){
                    todelete.add("drop table TableSpaceStatusExt");
                }
                if(DBUtil.isTableExists("AM_ORACLE_DISKGROUPS")){
                    todelete.add("drop table AM_ORACLE_DISKGROUPS");
                }
                if(DBUtil.isTableExists("AM_ORACLE_ASM_DISKS")){
                    todelete.add("drop table AM_ORACLE_ASM_DISKS");
                }
                if(DBUtil.isTableExists("AM_ORACLE_PROCESS")){
                    todelete.add("drop table AM_ORACLE_PROCESS");
                }
                if(DBUtil.isTableExists("AM_ORACLE_BLOCK_CORRUPTION")){
                    todelete.add("drop table AM_ORACLE_BLOCK_CORRUPTION");
                }
                if(DBUtil.isTableExists("AM_ORACLE_SEGMENTS")){
                    todelete.add("drop table AM_ORACLE_SEGMENTS");
                }
                if(DBUtil.isTableExists("AM_ORACLESCHEDULEDJOBS")){
                    todelete.add("drop table AM_ORACLESCHEDULEDJOBS");
                }
                if(DBUtil.isTableExists("AM_ORACLEBACKUPJOBS")){
                    todelete.add("drop table AM_ORACLEBACKUPJOBS");
                }
                if(DBUtil.isTableExists("AM_ORACLE_PGA_STATS")){
                    todelete.add("drop table AM_ORACLE_PGA_STATS");
                }

                // This delete is always queued, even when none of the tables exist, so cleanup
                // entries for all nine names are removed.
                todelete.add("delete from AM_DataCleanupInfo where TABLENAME in ('TableSpaceStatusExt','AM_ORACLE_DISKGROUPS','AM_ORACLE_ASM_DISKS','AM_ORACLE_PROCESS','AM_ORACLE_BLOCK_CORRUPTION','AM_ORACLE_SEGMENTS','AM_ORACLESCHEDULEDJOBS','AM_ORACLEBACKUPJOBS','AM_ORACLE_PGA_STATS')");
                try{
                    AMBatchStmtExecutor.executeBatch(todelete);
                }catch(Exception exc){
                    exc.printStackTrace();
                    AMLog.debug("[AMServicePackFixes15 dropConfMigratedTablesInOracleDBMonitor] Error while running batch statement to remove the tables = " + todelete +", Exception : "+exc.getMessage());
                }finally {
                    // The flag is written in finally, so a failed batch is never retried and any
                    // tables it did not drop stay in place.
                    DBUtil.insertIntoGlobalConfig("am.oracle.conf.migratedtables.removed", "true");
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServicePackFixes15 dropConfMigratedTablesInOracleDBMonitor] Error while removing tables = " + todelete + ", Exception : "+ e.getMessage());
        }
    }

    /**
     * Replaces the API key inside each stored cron job's details with the <ADMIN_API_KEY>
     * placeholder, once per flag.
     */
    private void replaceAllExistingCronJobAPIKey() {
        if(!DBUtil.hasGlobalConfigValue("am.linux.cronjob.apikey.tag.added")) {
            ResultSet rs = null;
            PreparedStatement updateBatch = null;
            try {
                updateBatch = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CRONJOB_INFO SET CRONJOBDETAILS = ? WHERE RESOURCEID = ? AND CRONID = ?");
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,CRONID,CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO");
                while(rs.next()) {
                    // A row with null details, or with "&cronid" before the key value, throws here
                    // and is skipped silently. The other rows still go into the batch.
                    try {
                        String apiKeyFromCron = "";
                        String cronJobDetails = rs.getString("CRONJOBDETAILS");
                        int startInd = cronJobDetails.indexOf("apikey");
                        int endInd = cronJobDetails.indexOf("&cronid");
                        // Rows lacking either marker are left unchanged.
                        if(startInd == -1 || endInd == -1) { 
                            continue;
						} else {
                            // Skips "apikey" plus the one separator character after it. In
                            // "...apikey=k1&cronid=7" the slice runs from startInd+7 up to
                            // "&cronid", giving "k1". Every occurrence of that text in the details
                            // is then replaced by the placeholder.
                            apiKeyFromCron = cronJobDetails.substring((startInd + 7),endInd);
                            cronJobDetails = cronJobDetails.replace(apiKeyFromCron, "<ADMIN_API_KEY>");
                            updateBatch.setString(1, cronJobDetails);
                            updateBatch.setLong(2,rs.getLong("RESOURCEID"));
                            updateBatch.setLong(3,rs.getLong("CRONID"));
                            updateBatch.addBatch();
                        }
                    } catch(Exception e) { }
                }
                // All collected updates run as one batch after the scan. The flag is written only
                // if the batch succeeds, so a failure repeats the whole pass on the next run.
                updateBatch.executeBatch();
                updateBatch.clearBatch();
                DBUtil.insertIntoGlobalConfig("am.linux.cronjob.apikey.tag.added", "true");
            } catch(Exception e) {
                AMLog.debug("AMServicePackFixes15 :: encodeAllExistingCronJobAPIKey() :: Exception occurred="+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, updateBatch);
            }
        }
    }

	/**
	 * Inserts the .Net monitor type row if it is absent.
	 */
	private void checkAndInsertIISAndDotNetEntries() {
        String dotnetInsertQuery =
                "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (42,'.Net','APP','.Net','Microsoft .NET','Microsoft .NET','/images/icon_monitors_dotnet.png','.NET')";
        checkAndInsertMissingMonitorTypeEntry("am.plugin.monitors.dotnet.missing", ".Net", dotnetInsertQuery);
    }

    /**
     * Runs insertQuery once per globalConfigKey when AM_ManagedResourceType has no row for
     * monitorType.
     */
    private void checkAndInsertMissingMonitorTypeEntry(String globalConfigKey, String monitorType, String insertQuery) {
        if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            try {
                String query = "select * from AM_ManagedResourceType where RESOURCETYPE=?";
                preparedStatement = AMConnectionPool.getPreparedStatement(query);
                preparedStatement.setString(1, monitorType);
                resultSet = preparedStatement.executeQuery();
                // The insert runs only when no row has this RESOURCETYPE.
                if (!resultSet.next()) {
                    AMLog.debug("AMServicePackFixes15 :: checkAndInsertMissingMonitorTypeEntry() :: " + monitorType + " type entry is missing in AM_ManagedResourceType table.");
                    PreparedStatement preparedStatement2 = null;
                    try {
                        preparedStatement2 = AMConnectionPool.getPreparedStatement(insertQuery);
                        preparedStatement2.executeUpdate();
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes15 :: checkAndInsertMissingMonitorTypeEntry() :: Exception occurred while inserting query " + insertQuery + ". Message=" + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(preparedStatement2);
                    }
                }
                // The flag is written whether the row existed, was inserted, or failed to insert,
                // so a failed insert is not retried.
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: checkAndInsertMissingMonitorTypeEntry() :: Exception occurred while checking monitor type" + monitorType + ". Message=" + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
            }
        }
    }

	/**
	 * Adds OBJECTNAME to AM_MSSQL_QRYBYSRQ with a database-specific type, once per flag.
	 */
	private void addColumnObjectNameInSqlSRQ() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.mssql.srq.objectname.column.added")) {
                // On a database other than PostgreSQL, SQL Server or MySQL, no column is added,
                // yet the flag below is still set.
                if(!DBUtil.isColumnExists("AM_MSSQL_QRYBYSRQ", "OBJECTNAME")) {
                    if(DBQueryUtil.isPgsql()){
                        DBUtil.addColumn("AM_MSSQL_QRYBYSRQ","OBJECTNAME", "VARCHAR(128)", null, "");
                    } else if (DBQueryUtil.isMssql()) {
                        DBUtil.addColumn("AM_MSSQL_QRYBYSRQ","OBJECTNAME", "NVARCHAR(128)", null,"");
                    } else if (DBQueryUtil.isMysql()){
                        // MySQL gets an explicit UTF8 character set, matching NVARCHAR on SQL
                        // Server.
                        DBUtil.addColumn("AM_MSSQL_QRYBYSRQ","OBJECTNAME", "VARCHAR(128)", null, "CHARACTER SET UTF8");
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.mssql.srq.objectname.column.added","true");
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes15.addColumnObjectNameInSqlSRQ Exception due to:"+e.getMessage());
            e.printStackTrace();
        }
    }
}
