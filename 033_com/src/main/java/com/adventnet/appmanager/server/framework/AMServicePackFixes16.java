package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes16 {

	public void fixIssues() {
    	deprecateSSO();
    	addColumnDCTimeInMonitorErrorsTable();
    	deleteMissedStrayEntriesForDeprecatedWindowsAzureMonitors();
    	addVersionColumn_In_HorizonArgs_Table();
    	updateScheduleReportsPort();
    	deleteHorizonBrokerEventDBAttributes();
    	migrateTFADetails();
    	removeThresholdForMQ();
        reportBuilderChanges();
        insertUserScopeForPluginRoles();
        updateAzureServicesWithNewChildService();
        addColumnForDashboardUserAssociation();
        addColumnInRUMTables();
        addPrimaryKeyIfNotExist();
        removeAlertsForHorizonAttributes();
        addKeysToallowSQLJobActionsFromAdminServer();
        deleteLoginTopLinksKey();
        addColumnInErrorLogDetailsTable();
        addOAuthScopeColumn();
        updateDCStartedColumnValue();
        updateBulkConfigAsDefaultView();
        disableHardwareMonitoring();
        updateDefaultValueforUserGroupTable();
        encodeURLMonitorsFormPayload();
        addNmapTimeout();
        addColumnAppDiscoveryModeInDiscoveredDevicesInfo();
        addLicenseExpiryNotificationDetails();
        addColumnsInApacheTable();
        cleanStrayEntriesInPCM();
        cleanupOracleRawEntries();
		addColumnInUserPasswordDetailsTable();
		deletePasswordHistoryDetails();
        updateCleanupTimeForTables();
        updateAuditChanges();
        updateAzureOAuthForMSALMigration();
        updateSNMPV3ProtocolAlgorithms();
        updateUSMTable();
        addColumnInStartupLogDetailsTable();
        deleteStraymorowCleanupKey();
        updateRedisconverInstanceForDB();
        migratePollFreqForMySql();
        addNewColumnInMaintenanceConfig();
        updateDiagnosticConfCleanup();
        increaseMessageColSizeInStartupLogDetails();
        insertGlobalKeysForRabbitMQMOMigration();
        listALLProcess();
        updateInstanceNameInQM();
        insertUserScopeForPluginActionsAPI();
        removeStrayEntriesforScriptMonitor();
        monitorErrorRetry();
        migrateExistingBusinessViews();
        addColumntoAMUnManagedNodes();
		insertKeyForWindowsNLBMonitoring();
		deleteIstioCredentailsManager();
		updateIISDcstartedValue();
		processCPUUsage();
		removeADUserPassword();
		setSystemPropertyForProcessBuilder();
		updateRUMEUMMaxAgentId();
		resetTaskSchedulerDetailsForLicenseExpiry();
		updateEncodedManagedServerName();
		insertUserScopeForPluginManagedServers();
        updateMs365MonitorsEndpointMOResourceNames();
        updateMs365MonitorsPortCheckEndpointMOResourceNames();
		updateScheduleIntervalValues();
		replaceSpecialCharsInCredentialName();
		addNewColumnInSQLDBConnectionTable();
		migrateInAppNotificationsToNewSchema();
		checkForServerErrors();
		updateSAPCCMSDcstartedValue();
        removeInventoryDataForAmazonAndAzure();
        addNewColumnForUpdateTabSAP();
        insertQMExeTimeTableEntryIfMissing();
        increaseMessageColSizeForDiagnostics();
        increaseValueColSizeInServerConfig();
        changeSchemaForScheduleBackupDetailsTable();
        changeSchemaForDBBackupDetailsTable();
        insertUserScopeForPluginSMSGatewayAPI();
        migrationForMultipleGateways();
        associateAdaptiveDeviationProfileforMLThresholds();
        deleteSQLSubscriptionHiddenAttributes();
		addOverAllStatusColumnForPublication();
		netInterfaceMigration();
   	 	updateNetInterfaceStatus();
   	 	alterLamaTables();
   	 	createAttributesForWeblogic();
   	 	addColumninActionProfile();
   	 	migrateCustomFieldsDataToNewSchema();
   	 	performSchemaChangesForCISync();
   	 	deleteMLStrayModelEntries();
   	 	removeSpecialCharactersInClusternameParam();
   	 	addColumnAppendMessage();
   	 	insertKeyForNewDCSAP();
		updateJapanInstallationStatusInGlobalConfig();
		migrateSortByValuesForDowntimeWidget();
		alterServerTableColumnsForAIX();
		updateExistingEUMAgentId();
		deleteBusinessViewUserSettingsOptions();
		addColumnInScriptHostDetailsTable();
		migrateSSHKeyFiletoDB();
		updateCollectDataActiveColumnInAdmin();
		alterLamaTableforNotifications();
		isMaverickJarUpgraded();
		addColumnForScheduleBackupFailureAlert();
		insertDefaultAdvancedReportsConfigs();
		updatePrimaryColumnSAPHana();
		dropPostgresMigrationTable();
    }

	private void dropPostgresMigrationTable()
	{
		try {
			// The flag is stored as "true" and read back as a boolean; it is written even when the
			// table no longer exists, so the drop check is made only once.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.pg.migrationtable.drop.old")) {
				if (DBUtil.isTableExists("AM_PostgresMigrationStatus")) {
					AMConnectionPool.executeUpdateStmt("DROP TABLE AM_PostgresMigrationStatus");
				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.pg.migrationtable.drop.old", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.fatal("AMServicePackFixes16 :: Error while dropping AM_PostgresMigrationStatus table");
		}
	}
	/**
	 * Runs once per installation and never on the admin server; the flag is written only after the
	 * batch executes, so any exception leaves it unset and the rename is attempted again on the
	 * next run.
	 */
	public static void updatePrimaryColumnSAPHana() {
		ResultSet rs = null;
		ResultSet rs2 = null;
		String query1 = null;
		PreparedStatement ps = null;
		try {
			if(!DBUtil.hasGlobalConfigValue("update.saphana.disktable.primary.col") && !EnterpriseUtil.isAdminServer()){
				String dataTableName = "";
				AMLog.debug("AMServicePackFixes16 :: updatePrimaryColumnSAPHana ");
				rs = AMConnectionPool.executeQueryStmt("SELECT DATATABLE FROM AM_ATTRIBUTES_EXT where ATTRIBUTEID = 67052");
				// If several rows match, the last one read wins; a missing row leaves the table
				// name empty before the pattern check.
				while(rs.next()) {
					dataTableName = rs.getString("DATATABLE");
				}
				dataTableName = AMSecurityUtil.matchTableNamePattern(dataTableName);
				// Keeps only rows whose collection time equals some resource's latest collection
				// time, joined to the parent so PARENTID can go into the new name.
				query1 = "SELECT * FROM "+ dataTableName +" JOIN AM_Parentchildmapper ON AM_Parentchildmapper.CHILDID = "+dataTableName+".RESOURCEID WHERE COLLECTIONTIME IN (SELECT distinct MAX(COLLECTIONTIME) FROM "+dataTableName+" GROUP BY RESOURCEID) order by COLLECTIONTIME desc";
				rs2 = AMConnectionPool.executeQueryStmt(query1);
				String query2 = "UPDATE AM_ManagedObject SET RESOURCENAME = ? WHERE RESOURCEID = ?";
				ps = AMConnectionPool.getPreparedStatement(query2);
				while(rs2.next()) {
					// For example, HOST "h1", UsageType "data", diskPath "/hana" and PARENTID 500
					// give "diskTable_h1_data_/hana_500".
					String newResourceName = "diskTable_"+rs2.getString("HOST")+"_"+rs2.getString("UsageType")+"_"+rs2.getString("diskPath")+"_"+rs2.getString("PARENTID");
					AMLog.debug("newResourcename :"+newResourceName);
					ps.setString(1,newResourceName);
					// RESOURCEID is read as text and parsed; a non-numeric value throws before
					// executeBatch, so none of the queued updates are applied.
					ps.setLong(2, Long.parseLong(rs2.getString("RESOURCEID")));
					ps.addBatch();
					// The recorded copy lists its parameters in placeholder order with the types
					// "string" then "long", matching the prepared statement.
					if(EnterpriseUtil.isManagedServer()){
						EnterpriseUtil.addUpdateQueryToFile(query2, new String[]{String.valueOf(newResourceName),String.valueOf(rs2.getString("RESOURCEID"))}, new String[]{"string","long"});
					}
				}
				// Rows that map to the same RESOURCEID each queue an update, and they are applied
				// in row order.
				ps.executeBatch();
				DBUtil.insertOrUpdateGlobalConfigValue("update.saphana.disktable.primary.col","true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updatePrimaryColumnSAPHana : Exception occured while updating primary column");
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps);
		}
	}
	private void insertKeyForNewDCSAP() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("Select RESOURCEID from AM_ManagedObject where type = 'SAP'");
			// The key is added only when no SAP monitor exists yet and the key has never been set;
			// installations that already have SAP monitors are left without it.
			if(!rs.next() && !DBUtil.hasGlobalConfigValue("am.sap.new.dc.enable")){
				DBUtil.insertOrUpdateGlobalConfigValue("am.sap.new.dc.enable", "2");
			}
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertKeyForNewDCSAP Error while updating key [am.sap.new.dc.enable] for SAP server.");
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	private void isMaverickJarUpgraded() {
		try {
			// The version marker makes this run once, so am.ssh.jars.updated is forced to true
			// only on the first run after the marker is introduced.
			if(!DBUtil.hasGlobalConfigValue("maverick.1.7.56.upgraded")) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.ssh.jars.updated", "true");
				DBUtil.insertOrUpdateGlobalConfigValue("maverick.1.7.56.upgraded", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating SSH_JAR_UPDATED_KEY value.");
			e.printStackTrace();
		}
	}

	public void insertServerMonitorTemplateEntry(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.server.monitor.defult.template.entry")){
				String [] serverMonitorType = {"AIX","FreeBSD / OpenBSD","HP-UX / Tru64","Linux","Mac OS","Novell","Sun Solaris","Windows","Script Monitors","File System Monitor"};
				for(String monitorType : serverMonitorType){
					// Each template is created in its own try block so one failure does not stop
					// the others; the flag below is still written, and failed types are not
					// retried.
					try{
						String templateName = monitorType+"-TEMPLATE";
						AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject ammo = new AMManagedObject();
						ammo.setRESOURCENAME(templateName);
						ammo.setType(templateName);
						ammo.setDISPLAYNAME(templateName);
						ammo.setDESCRIPTION("Default Template Entry for "+monitorType + " Server");
						dao.create(ammo);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				DBUtil.insertIntoGlobalConfig("am.server.monitor.defult.template.entry", "true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void updateSAPCCMSDcstartedValue(){
		try{
			if(!DBUtil.hasGlobalConfigValue("update.sapccms.dcstarted.value")){
				// SQL "<>" does not match NULL, so rows with a NULL DCSTARTED are left unchanged.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE TYPE = 'SAP-CCMS' and DCSTARTED <> 2");
				DBUtil.insertOrUpdateGlobalConfigValue("update.sapccms.dcstarted.value", "true");
			}
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating DCSTARTED value for SAP CCMS server.");
			e.printStackTrace();
		}
	}
	private void updateIISDcstartedValue(){
		try{
			if(!DBUtil.hasGlobalConfigValue("update.iis.dcstarted.value")){
				// Only IIS servers absent from DISCOVEREDSERVICESINFO are updated; discovered ones
				// keep their value.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE RESOURCEID NOT IN (SELECT SERVICE_RESID FROM DISCOVEREDSERVICESINFO) and TYPE = 'IIS-server'");
				// Only the key's presence is checked, so the stored value "-1" has no effect on
				// whether this runs again.
				DBUtil.insertOrUpdateGlobalConfigValue("update.iis.dcstarted.value", "-1");
			}
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating DCSTARTED value for manually added IIS server.");
			e.printStackTrace();
		}
	}

	private void removeStrayEntriesforScriptMonitor() {
		try {
			if (!DBUtil.hasGlobalConfigValue("remoteScriptStrayEntriesInPCM")) {
				String removeQuery = "";
					// MSSQL needs the DELETE-with-FROM-join form; the other branch uses the DELETE
					// ... USING form.
					if(DBQueryUtil.isMssql()){
						removeQuery = "delete AM_PARENTCHILDMAPPER from AM_PARENTCHILDMAPPER pc, AM_SCRIPTHOST_MAPPER sm where pc.PARENTID = sm.HOSTID and pc.CHILDID = sm.SCRIPTID";
					}else{
						removeQuery = "delete from AM_PARENTCHILDMAPPER pc using AM_SCRIPTHOST_MAPPER sm where pc.PARENTID = sm.HOSTID and pc.CHILDID = sm.SCRIPTID";
					}
					AMConnectionPool.executeUpdateStmt(removeQuery);
					AMLog.debug("Removed Stray entries for Script monitor in AM_PARENTCHILDMAPPER");
			}
			// This sits outside the check, so the flag is rewritten on every run; it is skipped
			// only when the delete throws.
			DBUtil.insertOrUpdateGlobalConfigValue("remoteScriptStrayEntriesInPCM", "true");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private void insertUserScopeForPluginActionsAPI(){
    	try{
    		// Runs only on plugin installations and only once, guarded by the flag written after
    		// all seven inserts.
    		if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.action")){
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Actions.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Actions.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Actions.WRITE')");
                // PluginUser gets READ only, while the other three roles get both READ and WRITE.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Actions.READ')");

                // If an insert fails partway, the rows already inserted stay and the flag is not
                // set, so the next run repeats all seven.
                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.action", "true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginRoles() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
    		e.printStackTrace();
    	}
    
    }
    
    private void migratePollFreqForMySql(){
        String pollFreqQuery;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (!DBUtil.hasGlobalConfigValue("migratePollFreqForMysql")) {
                pollFreqQuery = "SELECT STATUS FROM AM_GLOBAL_DISABLECOLLECTION WHERE MONITORTYPE = ? AND COMPONENTNAME = ?";
                ps = AMConnectionPool.getPreparedStatement(pollFreqQuery);
                ps.setString(1, "MYSQL-DB-server");
                ps.setString(2, "TABLEDATA");
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()){
                    // "never" disables table data collection for all MySQL monitors, and -1 is
                    // passed as the interval.
                    if("never".equals(rs.getString("STATUS"))){

                    OptimizeDataCollectionUtil.updateDataCollectionForAllMySql("Database", false, -1);

                }else if("onceaday".equals(rs.getString("STATUS"))){
                    // 1440 minutes is 24 × 60, which keeps the once-a-day schedule.
                    OptimizeDataCollectionUtil.updateDataCollectionForAllMySql("Database", true, 1440);                 
                }
                }
                // The flag is set even when no row exists or the status is neither value, so other
                // statuses are never migrated.
                DBUtil.insertOrUpdateGlobalConfigValue("migratePollFreqForMysql", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
    }

	/**
	 * There is no run-once flag; repeated runs change nothing because each key is inserted only if
	 * missing.
	 */
	private void updateRedisconverInstanceForDB() {
		try {
			String rediscoverValue = DBUtil.getServerConfigValue("am.nosql.rediscover.interval");
			// An empty value falls back to 60 for the three per-database keys.
			if("".equals(rediscoverValue)){
				rediscoverValue = "60";
			}
			if(!DBUtil.hasServerConfigValue("am.mongodb.rediscover.interval")){
				DBUtil.insertOrUpdateServerConfigValue("am.mongodb.rediscover.interval", rediscoverValue, 3, true, false,"ALL");
			}
			if(!DBUtil.hasServerConfigValue("am.cassandra.rediscover.interval")){
				DBUtil.insertOrUpdateServerConfigValue("am.cassandra.rediscover.interval", rediscoverValue, 3, true, false,"ALL");
			}
			if(!DBUtil.hasServerConfigValue("am.redis.rediscover.interval")){
				DBUtil.insertOrUpdateServerConfigValue("am.redis.rediscover.interval", rediscoverValue, 3, true, false,"ALL");
			}
			// The shared key is deleted only after its value has been copied into the three
			// specific keys, since deleting it first would lose the configured interval.
			DBUtil.deleteServerConfigValue("am.nosql.rediscover.interval");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateRedisconverInstanceForDB :: Exception occurred while updating the value redisconver instance for DB. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static void addColumnAppDiscoveryModeInDiscoveredDevicesInfo() {
		PreparedStatement ps = null;
		try {
			// The backfill runs only in the same pass that creates the column; if the update fails
			// after the column is added, it is never retried.
			if (!DBUtil.isColumnExists("DISCOVEREDDEVICESINFO", "APP_DISCOVERY_MODE")) {				
				DBUtil.addColumn("DISCOVEREDDEVICESINFO", "APP_DISCOVERY_MODE", "INTEGER", null,"NOT NULL DEFAULT 0", true);
				// Devices already added are marked 1, and all other rows keep the column default
				// of 0.
				String query = "update DISCOVEREDDEVICESINFO set APP_DISCOVERY_MODE=1 where STATUS = 'Added'";
				ps = AMConnectionPool.getPreparedStatement(query);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnAppDiscoveryModeInDiscoveredDevicesInfo : Exception occured while adding APP_DISCOVERY_MODE column and updating default values");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private static void updateDiagnosticConfCleanup() {		
		ResultSet rs = null;
		String dbstatus = null;
		try {
			// There is no flag; this check makes later runs a no-op once no DBSTATUS row has
			// dbtypes '1'.
			dbstatus = "SELECT * FROM AM_DIAGNOSTIC_CONF where diagonisticname = 'DBSTATUS' and dbtypes='1'";
			rs = AMConnectionPool.executeQueryStmt(dbstatus);
			if(rs.next()){
				// This sets every DBSTATUS row to 'ALL', not only the rows that matched.
				AMConnectionPool.executeUpdateStmt("update AM_DIAGNOSTIC_CONF set dbtypes = 'ALL' where diagonisticname = 'DBSTATUS' ");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

    private void addNmapTimeout() {
		try{
			if (!DBUtil.hasGlobalConfigValue("am.addm.nmap.timeout")) {
				// The default of 10 is written only when the key is absent, so an existing setting
				// is kept.
				DBUtil.insertIntoGlobalConfig("am.addm.nmap.timeout", "10");
			}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes16 :: NMap Integration :: Exception occurred while inserting am.addm.nmap.timeout to AM_GLOBALCONFIG.");
    		e.printStackTrace();
    	}    
    }
}
