/*
 * Runs a long, fixed series of one-time database and configuration migrations at startup. Each
 * routine decides for itself whether work remains, usually by checking an AM_GLOBALCONFIG key or a
 * column's existence, and writes its key only after its statements have run. Most routines catch
 * and log their own exceptions, so a failing step leaves its key unwritten and is retried on the
 * next start while later steps still run. The class has no fields; routines share state only
 * through the database, JVM system properties and static flags on other classes. The SSH key
 * migration and the custom-field migration each chain several helpers, and some public routines
 * are not called from fixIssues.
 */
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
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.InventoryDetailsLoader;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import com.adventnet.appmanager.util.DashboardUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.logging.AMLogController;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.SQLException;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import java.util.Vector;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import java.util.HashSet;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationDAO;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.adventnet.appmanager.server.hostresources.util.NetworkInterfaceMigration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.me.apm.fault.threshold.util.StartupThresholdProfileAssociationHandler;
import org.apache.commons.io.FileUtils;
import com.calvodex.apm.anomaly.AnomalyAPI;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.adventnet.appmanager.customfields.MyFields;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import java.net.InetAddress;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.SSHKeyHandlerUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.me.apm.actions.api.v3.service.SMSGatewayService;

/**
 * One-time upgrade routines, which check global configuration flags and migrate or
 * update database tables and rows when they have not yet been applied.
 */
/**
 * One-time data fix-up routines: they update global configuration flags, correct
 * stored names and agent identifiers, adjust plugin role scopes, and migrate
 * database schema and attribute records.
 */
/**
 * One-time upgrade routines that adjust database schema and stored data,
 * each guarded by a global configuration flag.
 */
public class AMServicePackFixes16 {

	/**
	 * Calls each routine once, in this order, on the calling thread. Most routines test their own
	 * guard and catch their own exceptions, so the order matters only where one step reads what an
	 * earlier step writes; those pairs are noted at their calls. Routines without a guard, such as
	 * cleanStrayEntriesInPCM and cleanupOracleRawEntries, work on every call. A routine that
	 * throws out of its own code ends this method and skips every later step, for example
	 * reportBuilderChanges when InventoryDetailsLoader.loadData throws.
	 */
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
		// addColumnInUserPasswordDetailsTable adds the ALGORITHM column that
		// deletePasswordHistoryDetails filters on, so this call comes first.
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
		// updateRUMEUMMaxAgentId seeds maxOfEUMAgentId before updateExistingEUMAgentId, further
		// down, rewrites it through DBUtil.updateGlobalConfigValue rather than an insert.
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
		// netInterfaceMigration runs before updateNetInterfaceStatus, which changes the type of
		// AM_NETWORKINTERFACE.STATUS and rewrites its stored values.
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
		// addColumnInScriptHostDetailsTable adds AM_SCRIPTHOSTDETAILS.SSHKEYID, which
		// migrateSSHKeyFiletoDB fills for script hosts, so it runs first.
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

	/**
	 * The existence check keeps DROP TABLE from failing on installs that never had
	 * AM_PostgresMigrationStatus, and the key is written in both cases. If the drop throws, the
	 * key stays unset and the next start tries again.
	 */
	private void dropPostgresMigrationTable()
	{
		try {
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
	 * Rebuilds RESOURCENAME for the disk-table child monitors whose data is in the table named by
	 * attribute 67052. This is skipped on the admin server. The key is written only after the
	 * batch runs, so a failure anywhere leaves the rename to be retried. Each name is
	 * diskTable_<HOST>_<UsageType>_<diskPath>_<PARENTID>: HOST h1, UsageType DATA, diskPath
	 * /hana/data and PARENTID 10005 give diskTable_h1_DATA_/hana/data_10005.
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
				// If several rows carry that attribute, the last one read wins.
				while(rs.next()) {
					dataTableName = rs.getString("DATATABLE");
				}
				// The table name is spliced into SQL below, so it is first matched against the
				// table-name pattern.
				dataTableName = AMSecurityUtil.matchTableNamePattern(dataTableName);
				// Picks rows whose COLLECTIONTIME equals one of the per-resource maximum times.
				// The join to AM_Parentchildmapper supplies PARENTID for the new name.
				query1 = "SELECT * FROM "+ dataTableName +" JOIN AM_Parentchildmapper ON AM_Parentchildmapper.CHILDID = "+dataTableName+".RESOURCEID WHERE COLLECTIONTIME IN (SELECT distinct MAX(COLLECTIONTIME) FROM "+dataTableName+" GROUP BY RESOURCEID) order by COLLECTIONTIME desc";
				rs2 = AMConnectionPool.executeQueryStmt(query1);
				String query2 = "UPDATE AM_ManagedObject SET RESOURCENAME = ? WHERE RESOURCEID = ?";
				ps = AMConnectionPool.getPreparedStatement(query2);
				while(rs2.next()) {
					String newResourceName = "diskTable_"+rs2.getString("HOST")+"_"+rs2.getString("UsageType")+"_"+rs2.getString("diskPath")+"_"+rs2.getString("PARENTID");
					AMLog.debug("newResourcename :"+newResourceName);
					ps.setString(1,newResourceName);
					ps.setLong(2, Long.parseLong(rs2.getString("RESOURCEID")));
					ps.addBatch();
					if(EnterpriseUtil.isManagedServer()){
						// On a managed server each update is also recorded through
						// EnterpriseUtil.addUpdateQueryToFile, with the parameter values as
						// strings and their type names in matching order.
						EnterpriseUtil.addUpdateQueryToFile(query2, new String[]{String.valueOf(newResourceName),String.valueOf(rs2.getString("RESOURCEID"))}, new String[]{"string","long"});
					}
				}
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
	/**
	 * The query runs on every start. The key, with value 2, is written only when no
	 * AM_ManagedObject row of type 'SAP' exists and the key is absent. Installs that already have
	 * such monitors are left without the key.
	 */
	private void insertKeyForNewDCSAP() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("Select RESOURCEID from AM_ManagedObject where type = 'SAP'");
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
	/**
	 * Returns nothing. The first time maverick.1.7.56.upgraded is missing, it sets
	 * am.ssh.jars.updated to true and then records that marker. Later starts leave
	 * am.ssh.jars.updated as it is.
	 */
	private void isMaverickJarUpgraded() {
		try {
			if(!DBUtil.hasGlobalConfigValue("maverick.1.7.56.upgraded")) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.ssh.jars.updated", "true");
				DBUtil.insertOrUpdateGlobalConfigValue("maverick.1.7.56.upgraded", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating SSH_JAR_UPDATED_KEY value.");
			e.printStackTrace();
		}
	}

	/**
	 * Not called from fixIssues. Creates one AM_ManagedObject per entry, using '<type>-TEMPLATE'
	 * as resource name, type and display name, so 'Linux' gives 'Linux-TEMPLATE'. Each create has
	 * its own try, so a failure skips only that entry. The key is still written afterwards, so the
	 * skipped entry is not retried.
	 */
	public void insertServerMonitorTemplateEntry(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.server.monitor.defult.template.entry")){
				String [] serverMonitorType = {"AIX","FreeBSD / OpenBSD","HP-UX / Tru64","Linux","Mac OS","Novell","Sun Solaris","Windows","Script Monitors","File System Monitor"};
				for(String monitorType : serverMonitorType){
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
	/**
	 * Sets DCSTARTED to 2 once for every 'SAP-CCMS' monitor not already at 2.
	 */
	private void updateSAPCCMSDcstartedValue(){
		try{
			if(!DBUtil.hasGlobalConfigValue("update.sapccms.dcstarted.value")){
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE TYPE = 'SAP-CCMS' and DCSTARTED <> 2");
				DBUtil.insertOrUpdateGlobalConfigValue("update.sapccms.dcstarted.value", "true");
			}
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating DCSTARTED value for SAP CCMS server.");
			e.printStackTrace();
		}
	}
	/**
	 * Limits the change to 'IIS-server' monitors whose RESOURCEID is not in
	 * DISCOVEREDSERVICESINFO.SERVICE_RESID. The key is stored as -1, which works because the guard
	 * tests only whether the key exists, not its value.
	 */
	private void updateIISDcstartedValue(){
		try{
			if(!DBUtil.hasGlobalConfigValue("update.iis.dcstarted.value")){
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED = 2 WHERE RESOURCEID NOT IN (SELECT SERVICE_RESID FROM DISCOVEREDSERVICESINFO) and TYPE = 'IIS-server'");
				DBUtil.insertOrUpdateGlobalConfigValue("update.iis.dcstarted.value", "-1");
			}
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: Error while updating DCSTARTED value for manually added IIS server.");
			e.printStackTrace();
		}
	}

	/**
	 * Removes AM_PARENTCHILDMAPPER rows that repeat a script-host link already held in
	 * AM_SCRIPTHOST_MAPPER, matched as PARENTID = HOSTID and CHILDID = SCRIPTID.
	 */
	private void removeStrayEntriesforScriptMonitor() {
		try {
			if (!DBUtil.hasGlobalConfigValue("remoteScriptStrayEntriesInPCM")) {
				String removeQuery = "";
					// SQL Server takes a joined DELETE ... FROM, while the other branch uses
					// DELETE ... USING, so the statement text is chosen per dialect.
					if(DBQueryUtil.isMssql()){
						removeQuery = "delete AM_PARENTCHILDMAPPER from AM_PARENTCHILDMAPPER pc, AM_SCRIPTHOST_MAPPER sm where pc.PARENTID = sm.HOSTID and pc.CHILDID = sm.SCRIPTID";
					}else{
						removeQuery = "delete from AM_PARENTCHILDMAPPER pc using AM_SCRIPTHOST_MAPPER sm where pc.PARENTID = sm.HOSTID and pc.CHILDID = sm.SCRIPTID";
					}
					AMConnectionPool.executeUpdateStmt(removeQuery);
					AMLog.debug("Removed Stray entries for Script monitor in AM_PARENTCHILDMAPPER");
			}
			// Written outside the guard, so insertOrUpdate rewrites the same value on every start.
			DBUtil.insertOrUpdateGlobalConfigValue("remoteScriptStrayEntriesInPCM", "true");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Plugin builds only. Grants the Actions scopes: READ and WRITE to the admin, delegated admin
     * and operator roles, and READ alone to PluginUser. The key follows the seventh insert, so a
     * failing insert stops the rest and leaves the key unwritten.
     */
    private void insertUserScopeForPluginActionsAPI(){
    	try{
    		if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.action")){
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Actions.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Actions.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Actions.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Actions.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Actions.READ')");

                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.action", "true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginRoles() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
    		e.printStackTrace();
    	}
    
    }
    
    /**
     * Copies the global 'TABLEDATA' poll setting of 'MYSQL-DB-server' onto the 'Database'
     * component of every such monitor through OptimizeDataCollectionUtil. A status of 'never'
     * passes (false, -1) and 'onceaday' passes (true, 1440). Any other status, or no row at all,
     * changes nothing, and the key is still written.
     */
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
                    if("never".equals(rs.getString("STATUS"))){

                    OptimizeDataCollectionUtil.updateDataCollectionForAllMySql("Database", false, -1);

                }else if("onceaday".equals(rs.getString("STATUS"))){
                    OptimizeDataCollectionUtil.updateDataCollectionForAllMySql("Database", true, 1440);                 
                }
                }
                DBUtil.insertOrUpdateGlobalConfigValue("migratePollFreqForMysql", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
    }

	/**
	 * Splits one shared rediscovery interval into three per-type server-config keys. There is no
	 * key guard: each start inserts only the per-type keys that are missing, then deletes the
	 * shared key. When the shared value reads as empty, 60 is used; a shared value of 30 seeds all
	 * three keys with 30.
	 */
	private void updateRedisconverInstanceForDB() {
		try {
			String rediscoverValue = DBUtil.getServerConfigValue("am.nosql.rediscover.interval");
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
			// After this delete, later starts read the shared value as empty, but the three
			// per-type keys already exist and are not overwritten.
			DBUtil.deleteServerConfigValue("am.nosql.rediscover.interval");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateRedisconverInstanceForDB :: Exception occurred while updating the value redisconver instance for DB. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Guarded by the column's existence, not a key. The column is NOT NULL DEFAULT 0, and rows
	 * already at STATUS 'Added' are set to 1. If that UPDATE fails after the column was added, it
	 * is not retried, because the guard then finds the column.
	 */
	public static void addColumnAppDiscoveryModeInDiscoveredDevicesInfo() {
		PreparedStatement ps = null;
		try {
			if (!DBUtil.isColumnExists("DISCOVEREDDEVICESINFO", "APP_DISCOVERY_MODE")) {				
				DBUtil.addColumn("DISCOVEREDDEVICESINFO", "APP_DISCOVERY_MODE", "INTEGER", null,"NOT NULL DEFAULT 0", true);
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

	/**
	 * There is no key guard. The SELECT checks whether any DBSTATUS row still has dbtypes '1', and
	 * only then rewrites dbtypes to 'ALL' on every DBSTATUS row. After the first change the SELECT
	 * finds nothing and no update runs.
	 */
	private static void updateDiagnosticConfCleanup() {		
		ResultSet rs = null;
		String dbstatus = null;
		try {
			dbstatus = "SELECT * FROM AM_DIAGNOSTIC_CONF where diagonisticname = 'DBSTATUS' and dbtypes='1'";
			rs = AMConnectionPool.executeQueryStmt(dbstatus);
			if(rs.next()){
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

    /**
     * Seeds the nmap timeout with 10 once; any existing value is kept.
     */
    private void addNmapTimeout() {
		try{
			if (!DBUtil.hasGlobalConfigValue("am.addm.nmap.timeout")) {
				DBUtil.insertIntoGlobalConfig("am.addm.nmap.timeout", "10");
			}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes16 :: NMap Integration :: Exception occurred while inserting am.addm.nmap.timeout to AM_GLOBALCONFIG.");
    		e.printStackTrace();
    	}    
    }
	
	/**
	 * On upgrades, strips the literal markup from the params of operation 105 entries in each
	 * audit table returned by AuditUtil.getAuditTablenames(null, 1L). On a fresh start only the
	 * key is written.
	 */
	private static void updateAuditChanges() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.audit.regenerate.api.updated")) {
                if (!NmsUtil.isFreshStart()) {
                    // remove the <b>Reason: </b> substring from audit params
                    List<String> tablesList = AuditUtil.getAuditTablenames(null, 1L);
                    for (Iterator it = tablesList.iterator(); it.hasNext(); ) {
                        // Each table name is spliced into the UPDATE, so it is matched against the
                        // table-name pattern; a name that fails comes back null and its table is
                        // skipped.
                        String tablename = AMSecurityUtil.matchTableNamePattern((String)it.next());   //No I18N
                        if (tablename != null) {
                            AMConnectionPool.executeUpdateStmt("update " + tablename + " set params =  REPLACE(params,'<b>Reason: </b>','') where operationid= 105");  //No I18N
                        }
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.audit.regenerate.api.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current boolean of am.sso.enabled into am.sso.view.enabled as 'true' or 'false'.
     * Once the new key exists, later changes to am.sso.enabled are not copied.
     */
    private void deprecateSSO() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.sso.view.enabled")) {
				DBUtil.insertIntoGlobalConfig("am.sso.view.enabled",String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.sso.enabled")));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: deprecateSSO :: Exception occurred while updating the value for am.sso.view.enabled key. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds DCTIME as BIGINT with default 0 when the column is missing; the existence check makes
	 * repeated calls do nothing.
	 */
	public static void addColumnDCTimeInMonitorErrorsTable() {
		try {
			if (!DBUtil.isColumnExists("AM_MONITOR_ERRORS", "DCTIME")) {
				DBUtil.addColumn("AM_MONITOR_ERRORS", "DCTIME", "BIGINT", "", " default 0", true);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnDCTimeInMonitorErrorsTable : Exception " + e.getMessage());
			e.printStackTrace();
		}
	}
		
	/**
	 * Not called from fixIssues. Seeds five AM_GLOBAL_DISABLECOLLECTION rows with STATUS 'false'.
	 * It then sets STATUS to 'true' for each monitor type that already has collected data: network
	 * interfaces for 'AIX', 'Linux' and any type containing 'Windows', and NTP status for 'AIX'
	 * and 'Linux'. The key is written last.
	 */
	public static void updateNTPInterfaceConfig() {
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		try {
			if (!DBUtil.hasGlobalConfigValue("am.server.ntp.datacollection")) {
				String queryNTPRowCount = null;
				/*Initialise with false for the below attributes*/
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBAL_DISABLECOLLECTION (MONITORTYPE,COMPONENTNAME,STATUS) values('AIX','NTPStatus','false')");
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBAL_DISABLECOLLECTION (MONITORTYPE,COMPONENTNAME,STATUS) values('Linux','NTPStatus','false')");
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBAL_DISABLECOLLECTION (MONITORTYPE,COMPONENTNAME,STATUS) values('AIX','NetworkInterface','false')");
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBAL_DISABLECOLLECTION (MONITORTYPE,COMPONENTNAME,STATUS) values('Linux','NetworkInterface','false')");
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBAL_DISABLECOLLECTION (MONITORTYPE,COMPONENTNAME,STATUS) values('Windows','NetworkInterface','false')");
				// Groups NetInterface children by their parent's monitor type, giving at most one
				// row per type, such as 'Linux', 'AIX' or 'Windows 2016'.
				String queryInterfaceRowCount = "SELECT AMO.MONITORTYPE FROM AM_NETWORKINTERFACE NI, (SELECT MO.RESOURCEID,MO.TYPE, MO1.TYPE AS MONITORTYPE FROM AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO, "
						+ "AM_ManagedObject MO1 WHERE PCM.PARENTID=MO1.RESOURCEID AND PCM.CHILDID = MO.RESOURCEID AND (MO1.TYPE IN('Linux', 'AIX') OR MO1.TYPE LIKE '%Windows%')) AS AMO WHERE "
						+ "AMO.RESOURCEID=NI.RESID AND AMO.TYPE='NetInterface' GROUP BY AMO.MONITORTYPE";
				//Interface
				rs = AMConnectionPool.executeQueryStmt(queryInterfaceRowCount);
				// Every Windows version maps to the single 'Windows' row, so this flag lets the
				// update run once; with rows 'Windows 10' and 'Windows 2016', the second is
				// skipped.
				boolean isWindowsNotUpdated = true;
				while(rs.next()){
					String monitorType = rs.getString(1).trim();
					monitorType = monitorType.contains("Windows") ? "Windows" : monitorType;
					switch(monitorType){
						case "AIX" :
						case "Linux" : ps = AMConnectionPool.getPreparedStatement("update AM_GLOBAL_DISABLECOLLECTION set STATUS ='true' where MONITORTYPE=? AND COMPONENTNAME='NetworkInterface'");
						ps.setString(1, monitorType);
						AMConnectionPool.executeUpdateStmt(ps);
						break;
						case "Windows" : if (isWindowsNotUpdated) {
							isWindowsNotUpdated = false;
							ps = AMConnectionPool.getPreparedStatement("update AM_GLOBAL_DISABLECOLLECTION set STATUS ='true' where MONITORTYPE=? AND COMPONENTNAME='NetworkInterface'");
							ps.setString(1, monitorType);
							AMConnectionPool.executeUpdateStmt(ps);
						}
						break;
						default : break;
					}
				}
				// Closes the statement used by the interface updates before the NTP section reuses
				// the variable.
				AMConnectionPool.closePreparedStatement(ps);
				//NTP
				queryNTPRowCount = "SELECT AMO.MONITORTYPE FROM AM_HOSTNTPDATACOLLECTED NI, (SELECT MO.RESOURCEID,MO.TYPE, MO.TYPE AS MONITORTYPE FROM AM_ManagedObject MO WHERE MO.TYPE IN('AIX','Linux')) "
						+ "AS AMO WHERE AMO.RESOURCEID=NI.RESOURCEID GROUP BY AMO.MONITORTYPE";
				rs1 = AMConnectionPool.executeQueryStmt(queryNTPRowCount);
				while(rs1.next()){
					String monitorType = rs1.getString(1).trim();
					switch(monitorType){
						case "AIX" :
						case "Linux" : ps = AMConnectionPool.getPreparedStatement("update AM_GLOBAL_DISABLECOLLECTION set STATUS ='true' where MONITORTYPE=? AND COMPONENTNAME='NTPStatus'");
						ps.setString(1, monitorType);
						AMConnectionPool.executeUpdateStmt(ps);
						break;
						default : break;
					}
				}
				DBUtil.insertIntoGlobalConfig("am.server.ntp.datacollection", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
	}
	
	/**
	 * Plugin builds only. InventoryDetailsLoader.loadData runs on every start outside any try, so
	 * an exception from it leaves this method and the caller. The scope inserts that follow have
	 * their own key.
	 */
	private static void reportBuilderChanges() {
		if(!PluginUtil.isPlugin()) {//If not plugin, return 
			return;
		}
		InventoryDetailsLoader.loadData();
		insertUserScopeForReportApi();
	}
	
	/**
	 * Grants 'AppManager.reports.READ', with a lower-case r, to the four plugin roles.
	 * insertUserScopeForPluginRoles grants 'AppManager.Reports.READ' separately, so both rows
	 * exist, each under its own key.
	 */
	private static void insertUserScopeForReportApi() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.plugin.reports.user.scope.inserted")) {
        		// inserting user scope for all  privileged plugin users
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.reports.READ')"); // NO I18N	
        		DBUtil.insertIntoGlobalConfig("am.plugin.reports.user.scope.inserted", "true"); // NO I18N
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes stray attribute entries of deprecated Microsoft Windows Azure monitors.
	 */
	private void deleteMissedStrayEntriesForDeprecatedWindowsAzureMonitors() {
		// The key is read outside the try. A failed delete only logs a debug line without a stack
		// trace, and the key stays unset, so every delete runs again next start. The lists differ
		// per table: AM_ATTRIBUTES_EXT and AM_ArchiverConfig take subsets, and dependency rows go
		// when either the child or one of two parent IDs matches.
		if (!DBUtil.getGlobalConfigValueasBoolean("am.windowsazure.stray.attributeids.removal")) { // No I18N
			try {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (40200,40201,40202,40229,40230,40231,40232,40233)");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (40200,40201,40202,40231,40232,40233)");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN (40200,40201,40202,40229,40230,40231,40232,40233) or PARENTID IN (40201,40232)");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ArchiverConfig WHERE ATTRIBUTEID IN (40202,40233)");
				DBUtil.insertIntoGlobalConfig("am.windowsazure.stray.attributeids.removal", "true"); // No I18N
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::deleteMissedStrayEntriesForDeprecatedWindowsAzureMonitors()::Error in deleting missed attribute IDs of Windows Azure monitors.");
			}
		}
	}
	
	/**
	 * Adds a VERSION column to the Horizon args table and sets existing rows to version 7.
	 */
	private void addVersionColumn_In_HorizonArgs_Table() {
		// Guarded by a boolean key. The five-argument addColumn is used here, and every row
		// present when the column is added gets VERSION '7' before the key is written.
		try {
			String key = "am.vmware.horizon.v8.columnupdate.version";//no i18n
			if(!DBUtil.getGlobalConfigValueasBoolean(key)) {
				DBUtil.addColumn("AM_VMHORIZON_ARGS", "VERSION", "VARCHAR", "15", null);//no i18n 
				AMConnectionPool.executeUpdateStmt("UPDATE AM_VMHORIZON_ARGS SET VERSION='7'");//no i18n
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");//no i18n
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addVersionColumn_In_HorizonArgs_Table :: Error occured while adding 'Version' column");
			e.printStackTrace();
		}
	}
	
	/**
	 * Enables SSL for scheduled reports.
	 */
	private void updateScheduleReportsPort() {
		try {
			// Runs only while both the key and
			// AMAutomaticPortChanger.useSecuredConForScheduledReports are false. It writes
			// am.scheduleReports.enableSSL=true into AMServer.properties under
			// <webnms.rootdir>/../conf; a root of /opt/app/working gives
			// /opt/app/working/../conf/AMServer.properties. It then sets the static flag in the
			// running process.
			if(!DBUtil.getGlobalConfigValueasBoolean("am.schedulereport.sslenabled") && !AMAutomaticPortChanger.useSecuredConForScheduledReports) { //No I18N
				String confFilePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
				AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, "am.scheduleReports.enableSSL", "true", "=");
				AMAutomaticPortChanger.useSecuredConForScheduledReports =  true;
              	 // The cached properties change only when they already hold the key; a missing key
              	 // is not added here.
              	 if(AMAutomaticPortChanger.props.getProperty("am.scheduleReports.enableSSL") != null) {//No I18N
              		 AMAutomaticPortChanger.props.setProperty("am.scheduleReports.enableSSL", "true");//No I18N
              	 }
			}
			// Outside the if, so the key is rewritten on every start, including when SSL was
			// already on.
			DBUtil.insertOrUpdateGlobalConfigValue("am.schedulereport.sslenabled", "true"); //No I18N
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves the TwoFactorAuthentication value from METRACK into the details table under
	 * 'ConfigDetails'. The new row is written before the old one is deleted, so a failure between
	 * the two leaves both rows and the key unset. When no value exists, nothing moves and the key
	 * is still written.
	 */
	private void migrateTFADetails() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.tfa.value.updated")) {
				String tfaValue = TrackerUtil.getTimeStampValue("TwoFactorAuthentication");
				if (tfaValue != null) {
					TrackerUtil.insertMetrackDetails("TwoFactorAuthentication", tfaValue, "ConfigDetails");
					AMConnectionPool.executeUpdateStmt("DELETE FROM METRACK WHERE NAME='TwoFactorAuthentication'");
				}
				DBUtil.insertIntoGlobalConfig("am.tfa.value.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: migrateTFADetails() :: Exception occurred while migrating TFA configuration values form METRACK table to METRACKDETAILS table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/*Delete Connection broker event DB attributes*/
	private void deleteHorizonBrokerEventDBAttributes() {
		// Drops the MinMaxAvg table first. If that DROP throws, for instance when the table is
		// already gone, the rest is skipped and the key stays unset. The attribute IDs are
		// gathered from AM_ATTRIBUTES before the dependent tables are cleared, because
		// AM_ATTRIBUTES is the last table deleted from.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String key = "am.vmware.horizon.v8.eventdb.attribute.migration";//no i18n
			if(!DBUtil.getGlobalConfigValueasBoolean(key)){			
				AMConnectionPool.executeUpdateStmt("DROP TABLE AM_VMWAREVIEW_EVENTSDBETAILS_MinMaxAvgData");
				rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='ViewConnectionBroker_EventsDB_ROW'");
				StringJoiner joiner = new StringJoiner(",");
				while(rs.next()){
					joiner.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
				}
				// IDs 8801 and 8802 would give '(8801,8802)', which is spliced into each IN clause
				// below; the values come from a numeric column read as long.
				String attributeIds = "(" +joiner.toString()+ ")";
				AMLog.debug("AMServicePackFixes16 :: deleteHorizonBrokerEventDBAttributes :: attrids for query "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='ViewConnectionBroker_EventsDB_ROW'");
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");//no i18n
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: deleteHorizonBrokerEventDBAttributes :: Error occured while deleting Connection broker Event DB attributes");
			e.printStackTrace();
		} 
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/*Removal of Thresholds for IBM MQ Monitor MQ Config attributes*/
	private void removeThresholdForMQ() {
		// Removes threshold, action and alarm data for ten fixed attribute IDs. The mapping and
		// predefined tables compare them as numbers, while Event and Alert match CATEGORY against
		// the same IDs written as quoted strings. The key is written after all six deletes.
		try{
            if (!DBUtil.getGlobalConfigValueasBoolean("am.MQ.Config.Threshold.removal")) {
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE CATEGORY IN ('4726', '4727', '4728', '4729', '4730', '4731', '4732', '4733', '4734', '4735')");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE CATEGORY IN ('4726', '4727', '4728', '4729', '4730', '4731', '4732', '4733', '4734', '4735')");
            	
            	DBUtil.insertIntoGlobalConfig("am.MQ.Config.Threshold.removal","true");
            }
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: removeThresholdForMQ() :: Exception occurred while removing threshold action and alarms for the IBM MQ Monitor configuration attribute. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds load average and CPU core count columns to the system load table.
	 */
	public static void addCPULoadAvgColumnInSysLoadTable() {
		// Not called from fixIssues. Adds three FLOAT load-average columns and a BIGINT core
		// count. When am.server.Linux.exact.cpuload.migration is true, it also sets TYPE to 7 for
		// six attributes. The key write is outside the if, so every call runs it, including after
		// the columns were added.
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.server.linux.aix.avgloadcolumn.added")) {
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPERMIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPER5MIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPER15MIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "CPUCORECOUNT", "BIGINT", "", "", true);
				if (DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration")) {
					int result = AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670)");
					AMLog.debug("AMServicePackFixes16 :: addCPULoadAvgColumnInSysLoadTable :: updated the newly added column to float type: " + result);
				}
			}
			DBUtil.insertIntoGlobalConfig("am.server.linux.aix.avgloadcolumn.added", "true");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: addCPULoadAvgColumnInSysLoadTable :: Exception occurred :: " + e.getMessage());
		}
	}
	
	/**
	 * Adding a new column to store the memory available attribute's collected value.
	 */
	public static void addAvailMemColumnInHostCpuMemdatacollected(){
		// Adds AVAILMEM as BIGINT with default null only when it is missing, so repeated calls do
		// nothing.
		try {
			if(!DBUtil.isColumnExists("HostCpuMemDataCollected", "AVAILMEM")) {
				DBUtil.addColumn("HostCpuMemDataCollected", "AVAILMEM","BIGINT", "", "default null", true);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addAvailMemColumnInHostCpuMemdatacollected() :: Exception occurred while adding available memory attribute column. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
        
        /**
         * NOT NULL DEFAULT 1 gives every existing action profile ENABLE = 1. The four-argument
         * addColumn is used here.
         */
        private static void addColumninActionProfile() {
		try {
                	if (!DBUtil.hasGlobalConfigValue("am.actions.module.enable.column.added")) {
				DBUtil.addColumn("AM_ACTIONPROFILE", "ENABLE", "SMALLINT", "", "NOT NULL DEFAULT 1");
				DBUtil.insertOrUpdateGlobalConfigValue("am.actions.module.enable.column.added", "true");
			}
			
		} catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes16 :: addColumninActionProfile :: Exception occurred :: "+e.getMessage());
		}
	}

    /**
     * Plugin builds only. Writes fifteen role-scope rows: Monitors, MonitorGroups and Reports READ
     * for all four plugin roles, plus Manage.Monitors.WRITE for every role except PluginUser. The
     * key follows the last insert.
     */
    private static void insertUserScopeForPluginRoles() {
        try{
            if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.framework")) {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Monitors.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Monitors.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Monitors.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Monitors.READ')");

                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Manage.Monitors.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Manage.Monitors.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Manage.Monitors.WRITE')");

                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.MonitorGroups.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.MonitorGroups.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.MonitorGroups.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.MonitorGroups.READ')");

                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Reports.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Reports.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Reports.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Reports.READ')");

                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.framework", "true");
            }
        }catch (Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginRoles() :: Exception occurred while inserting user scope mapping for Plugin user role."
                    + " Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Has no guard of its own. Each call passes DBUtil.updateARGSColumnValue the monitor type, the
     * args column, the service to add and a separate global config key, one per service.
     */
    private void updateAzureServicesWithNewChildService(){
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "AzurePostgreSQLServer", "am.azure.update.azureservices.pgsql");
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "LoadBalancer", "am.azure.update.azureservices.lb");
    }
    /**
     * Replaces /oauth2/{param} with /oauth2/v2.0/{param} if the URL is a Microsoft login one.
     */
    private String updatedAzureAuthURL(String url, String param) {
        if(!StringUtils.isBlank(url)) {
            if (url.contains("login.microsoftonline") && url.contains("oauth2/" + param)) {
                url = url.replace("/oauth2/" + param, "/oauth2/v2.0/" + param);
            }
        }
        return url;
    }
    /**
     * Updating AUTHURL, TOKENENDPOINTURI and SCOPE in AM_OAUTH_AUTHCODEGRANT table.
     * AUTHURL : .../oauth2/authorize to .../oauth2/v2.0/authorize
     * TOKENENDPOINTURI : .../oauth2/token to .../oauth2/v2.0/token
     * SCOPE : after above endpoints update, add https://management.azure.com/.default offline_access for microsoftonline.com and
     *         add https://management.usgovcloudapi.net/.default offline_access for microsoftonline.us
     * ACCTOKENREQPARAMS : set empty value for this column
     */
    private void updateAzureOAuthForMSALMigration(){
        // Updates each OAuth provider linked to a 'MicrosoftAzure' monitor. Rows are read with one
        // query and queued in one batch; a row that throws, for example on a null AUTHURL, is
        // logged and skipped. The batch runs and the key is written in the finally block whenever
        // the UPDATE was prepared. When the key was already true, the statement stays null and the
        // finally block does nothing.
        PreparedStatement ps = null;ResultSet rs = null;
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("am.azure.update.msal")){//below fix will be executed only once
                String query = "SELECT AG.PROVIDERID, AG.AUTHURL, AG.SCOPE, AG. TOKENENDPOINTURI FROM AM_ManagedObject MO JOIN AM_OAUTHTORESOURCEMAPPING " +
                        "ORM ON ORM.RESOURCEID=MO.RESOURCEID JOIN AM_OAUTH_AUTHCODEGRANT AG ON " +
                        "ORM.PROVIDERID = AG.PROVIDERID WHERE MO.TYPE='MicrosoftAzure'";
                rs = AMConnectionPool.executeQueryStmt(query);
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_OAUTH_AUTHCODEGRANT SET AUTHURL=?,TOKENENDPOINTURI=?," +
                        "SCOPE=?,ACCTOKENREQPARAMS='' WHERE PROVIDERID=?");
                while (rs.next()){
                    try{
                        long providerID = rs.getLong("PROVIDERID");
                        String authURL = rs.getString("AUTHURL");
                        String scope = rs.getString("SCOPE");
                        String tokenURL = rs.getString("TOKENENDPOINTURI");

                        authURL = updatedAzureAuthURL(authURL,"authorize");
                        tokenURL = updatedAzureAuthURL(tokenURL,"token");
                        // The scope is picked from the rewritten AUTHURL: the .us login host gets
                        // the government management scope, and any other host gets the public one.
                        String updatedScope = authURL.contains("login.microsoftonline.us") ? "https://management.usgovcloudapi.net/.default offline_access" : "https://management.azure.com/.default offline_access";
                        if(StringUtils.isBlank(scope)){
                            scope = updatedScope;
                        } else{
                            scope = scope+" "+updatedScope;
                        }
                        ps.setString(1, authURL);
                        ps.setString(2, tokenURL);
                        ps.setString(3,scope);
                        ps.setLong(4,providerID);
                        ps.addBatch();
                    } catch (Exception e){
                        e.printStackTrace();
                        AMLog.debug("AMServicePackFixes16::updateAzureOAuthForMSALMigration()::Error occurred while getting OAUTH data from DB::Exception::" + e.getMessage());
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes16::updateAzureOAuthForMSALMigration()::Exception occurred::"+e.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
            if (ps != null) {
                try {
                    AMConnectionPool.executeBatchandClose(ps);
                    DBUtil.insertIntoGlobalConfig("am.azure.update.msal","true");
                    AMLog.debug("AMServicePackFixes16::updateAzureOAuthForMSALMigration()::Inserted global config key for Azure MSAL updation.");
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes16::updateAzureOAuthForMSALMigration()::Error occurred while executing the prepared statement to update the query with latest MSAL::Exception::"+e.getMessage());
                }
            }
        }
    }
    /**
     * Adds the USER_SELECTION_TYPE column to AM_MYPAGES and sets it for existing dashboards
     */
    private void addColumnForDashboardUserAssociation() {
        // DashboardUtil fills values for existing dashboards only in the run that adds the column.
        // If the column already exists, the key is written without touching data.
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mypage.dashboard.association")) {
                boolean columnpresent= DBUtil.isColumnExists("AM_MYPAGES","USER_SELECTION_TYPE");
                if(!columnpresent) {
                    DBUtil.addColumn("AM_MYPAGES", "USER_SELECTION_TYPE", "INTEGER", null, "DEFAULT 0", false);
                    DashboardUtil.setUserSelectionForExistingDashboardIDs();
                }
                DBUtil.insertIntoGlobalConfig("am.mypage.dashboard.association", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addColumnForDashboardUserAssociation() :: Exception occurred. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adding new columns to RUM tables
     */
    private void addColumnInRUMTables() {
        // Uses three independent keys, each written after its group of columns. A failure in one
        // group leaves the method, so later groups wait for the next start; groups already marked
        // are not repeated.
        try {
            if (!DBUtil.hasGlobalConfigValue("am.rum.additional.column.added")) {
                DBUtil.addColumn("AM_RUM_MAS_DETAILS", "REQUESTPROCESSEDDATA", "VARCHAR","5000",null,true);
                DBUtil.addColumn("AM_RUM_MAS_DETAILS", "REQUESTDROPPEDDATA", "VARCHAR","5000",null,true);
                DBUtil.addColumn("AM_RUM_SERVER_DETAILS", "REQUESTPROCESSEDDATA", "VARCHAR","5000",null,true);
                DBUtil.addColumn("AM_RUM_SERVER_DETAILS", "REQUESTDROPPEDDATA", "VARCHAR","5000",null,true);
                DBUtil.addColumn("AM_RUMAGENTDATA", "AGENTPROTOCOL", "VARCHAR", "5", null, true);
                DBUtil.addColumn("AM_RUMAGENTDATA", "GEOAPIUSED", "INTEGER", null, "DEFAULT 0", true);
                AMLog.debug("AMServicePackFixes16 :: addColumnInRUMTables() :: Columns added successfully to AM_RUMAGENTDATA");
                DBUtil.insertIntoGlobalConfig("am.rum.additional.column.added", "true");
            }
            if (!DBUtil.hasGlobalConfigValue("am.rum.transactiontime.column.added")) {
                DBUtil.addColumn("AM_RUM_TRANSACTION_DATA_RAW", "TRANSACTIONSTARTTIME", "BIGINT", "", "DEFAULT 0", true);
                AMLog.debug("AMServicePackFixes16 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_TRANSACTION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.transactiontime.column.added", "true");
            }
            if (!DBUtil.hasGlobalConfigValue("am.rum.username.column.added")) {
                // USERNAME is VARCHAR on PostgreSQL and NVARCHAR otherwise, both 250 long with
                // 'Unknown' as default.
                if(DBQueryUtil.isPgsql()){
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "USERNAME", "VARCHAR", "250","DEFAULT 'Unknown'",true);
                } else{
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "USERNAME", "NVARCHAR", "250","DEFAULT 'Unknown'",true);
                }
                AMLog.debug("AMServicePackFixes16 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.username.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addColumnInRUMTables() :: Exception while adding columns :: "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Remove alerts for Horizon attributes which are disabled for threshold configuration
     */
    private void removeAlertsForHorizonAttributes() {
        // The boolean key is read before the try. The same ID set is written twice: as bare
        // numbers for the integer ATTRIBUTE and ATTRIBUTEID columns, and as quoted strings for
        // CATEGORY in Event and Alert. Both literals hold the same IDs, so a change to one needs
        // the same change to the other.
        String key = "am.vmware.horizon.v7_13.attributes.remove.alerts";
        if(DBUtil.getGlobalConfigValueasBoolean(key)){
            return;
        }
        try {
            String attributeIdList = "(8613,8614,8623,8624,8625,8636,8638,8640,8655,8656,8657,8658,8659,8660,8661,8663,8664,8665,8666,8667,8673,8674,8675,8676,8677,8679,8681,8683,8702,8703,8704,8705,8706,8708,8712,8713,8714,8715,8716,8718,8723,8724,8725,8726,8727,8728,8729,8730,8731,8732,8733,8734,8735,8736,8737,8738,8739,8743,8744,8745,8746,8752,8753,8754,8755,8756,8757,8758,8759,8760)";
            String attributesWithQuotesList = "('8613','8614','8623','8624','8625','8636','8638','8640','8655','8656','8657','8658','8659','8660','8661','8663','8664','8665','8666','8667','8673','8674','8675','8676','8677','8679','8681','8683','8702','8703','8704','8705','8706','8708','8712','8713','8714','8715','8716','8718','8723','8724','8725','8726','8727','8728','8729','8730','8731','8732','8733','8734','8735','8736','8737','8738','8739','8743','8744','8745','8746','8752','8753','8754','8755','8756','8757','8758','8759','8760')";

            String deleteThresholdFromMapperQuery = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN " + attributeIdList;
            AMConnectionPool.executeUpdateStmt(deleteThresholdFromMapperQuery);
            String deleteActionFromMapperQuery = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN " + attributeIdList;
            AMConnectionPool.executeUpdateStmt(deleteActionFromMapperQuery);
            String deleteThresholdQuery = "DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID IN " + attributeIdList;
            AMConnectionPool.executeUpdateStmt(deleteThresholdQuery);
            String deleteActionQuery = "DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID IN " + attributeIdList;
            AMConnectionPool.executeUpdateStmt(deleteActionQuery);
            String deleteEventQuery = "DELETE FROM Event WHERE CATEGORY IN " + attributesWithQuotesList;
            AMConnectionPool.executeUpdateStmt(deleteEventQuery);
            String deleteAlertQuery = "DELETE FROM Alert WHERE CATEGORY IN " + attributesWithQuotesList;
            AMConnectionPool.executeUpdateStmt(deleteAlertQuery);
            // Written only after all six deletes succeed.
            DBUtil.insertIntoGlobalConfig(key,"true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: removeAlertsForHorizonAttributes() :: Exception occurred while removing alerts and events for attributes that disabled for threshold configuration."
                    + " Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Folds two per-role keys into one. allowToManageSQLJob becomes true when either
     * allowAdminToManageSQLJob or allowDelAdminToManageSQLJob was true; admin false and delegated
     * admin true gives true. Both old keys are then removed and allowAdminServerToManageSQLJob
     * starts at false. The new key's presence doubles as the guard.
     */
    private void addKeysToallowSQLJobActionsFromAdminServer(){
        try{
            if(!DBUtil.hasGlobalConfigValue("allowToManageSQLJob")){//if allowToManageSQLJob key exist, then upgrade is done
                if (( DBUtil.getGlobalConfigValueasBoolean("allowAdminToManageSQLJob"))
                        || (DBUtil.getGlobalConfigValueasBoolean("allowDelAdminToManageSQLJob"))){
                    DBUtil.insertOrUpdateGlobalConfigValue("allowToManageSQLJob", "true");//set job management as enabled
                }
                else{
                    DBUtil.insertOrUpdateGlobalConfigValue("allowToManageSQLJob", "false");//set job management as Disabled
                }
                DBUtil.deleteGlobalConfigValue("allowAdminToManageSQLJob");// Delete the key as not needed.
                DBUtil.deleteGlobalConfigValue("allowDelAdminToManageSQLJob");// Delete the key as not needed.
                DBUtil.insertOrUpdateGlobalConfigValue("allowAdminServerToManageSQLJob", "false");//Add allowAdminServerToManageSQLJob
            }
        }catch (Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertGlobalConfigKeystoManageSQLJobs :: Error occured while inserting keys into AM_GLOBALCONFIG."
                    +"Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fix for error log columns to have occurrence count
     */
    private static void addColumnInErrorLogDetailsTable(){
        // NOT NULL DEFAULT 1 gives every existing log row an occurrence count of one.
        try{
            if (!DBUtil.hasGlobalConfigValue("am.ErrorLogDetails.occurrencecount.column.added")){
                DBUtil.addColumn("ErrorLogDetails","OCCURRENCECOUNT","BIGINT","","NOT NULL DEFAULT 1",true);
                DBUtil.insertOrUpdateGlobalConfigValue("am.ErrorLogDetails.occurrencecount.column.added","true");
            }
        }catch (Exception e){
            AMLog.debug("AMServicePackFixes16 :: addColumnInErrorLogDetailsTable : Exception occured while creating a new columns in ErrorLogDetails table."
                    + " Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * There is no key guard: every start compares the tables from getPrimarykeyUpdatedTables with
     * the map from DBQueryUtil.getTablenameWithPrimarykeyValuesMap. A table that maps to null gets
     * an ALTER built by DBQueryUtil.getPrimaryKeyQuery. Each ALTER has its own try, so one failure
     * does not block the others. Added tables go into DBQueryUtil.getPrimaryKeyAddedTables, and
     * addTableDetailsIntoMetracker runs only when at least one ALTER succeeded.
     */
    private void addPrimaryKeyIfNotExist() {
        ResultSet rs = null;
        try {
            boolean isUpdated = false;
            HashMap<String , List<String>> tableNamesWithKeyColumns = getPrimarykeyUpdatedTables();
            Set set = tableNamesWithKeyColumns.entrySet();
            ArrayList<String> tableNames = new ArrayList<>(tableNamesWithKeyColumns.keySet());
            HashMap<String , Integer> schemaTableNameValueMap = DBQueryUtil.getTablenameWithPrimarykeyValuesMap(tableNames);
            Iterator it = set.iterator();
            while(it.hasNext()){
                Map.Entry me =(Map.Entry)it.next();
                String tableName = (String)me.getKey();
                List<String> columnValues = (List<String>)me.getValue();
                // The lookup uses the exact names from getPrimarykeyUpdatedTables, so the returned
                // map must use the same case for a table to count as already keyed.
                if(schemaTableNameValueMap.get(tableName) == null) {
                    String pkColumnNames = DBQueryUtil.getPrimaryKeyQuery(tableName , columnValues);
                    try {
                        AMConnectionPool.executeUpdateStmt(pkColumnNames);
                        DBQueryUtil.getPrimaryKeyAddedTables().add(tableName);
                        isUpdated =true;
                    }catch (Exception e) {
                        AMLog.debug("AMServicePackFixes16 :: addPrimaryKeyIfNotExist() :: Error Message: " + e.getMessage());
                    }
                }
            }if(isUpdated){
                DBQueryUtil.addTableDetailsIntoMetracker();
            }
        } catch(Exception ex){
            AMLog.debug("AMServicePackFixes16 :: addPrimaryKeyIfNotExist() :: Exception occurred while"
                    + " removing threshold action and alarms for the IBM MQ Monitor configuration attribute."
                    + " Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
/**
 * Maps each table to its key columns; list order is the column order given to getPrimaryKeyQuery,
 * so AM_HEALTH_ALERTDATA gets (RESID, DOWNTIME). As a HashMap, it hands the tables to the caller
 * in no fixed order.
 */
private HashMap<String, List<String>> getPrimarykeyUpdatedTables(){
    HashMap<String , List<String>> tableNamesWithKeyColumns = new HashMap<>(); //table Name , keyColumns
    tableNamesWithKeyColumns.put("AM_HEALTH_ALERTDATA", Arrays.asList("RESID", "DOWNTIME"));
    tableNamesWithKeyColumns.put("AM_PARENTCHILDMAPPER", Arrays.asList("RELATIONSHIPID"));
    tableNamesWithKeyColumns.put("AM_MO_DOWNTIMEDATA", Arrays.asList("RESID", "DOWNTIME"));
    tableNamesWithKeyColumns.put("AM_RCAMAPPER", Arrays.asList("PARENTRESOURCEID"	,"PARENT_RESOURCEATTRIBUTEMAPPERID"	,"CHILDRESOURCEID"	,"CHILD_RESOURCEATTRIBUTEMAPPERID"));
    tableNamesWithKeyColumns.put("AM_MANAGEDOBJECTHISTORYDATA", Arrays.asList("ARCHIVEDTIME", "RESID", "DURATION"));
    tableNamesWithKeyColumns.put("AM_RCARULESMAPPER", Arrays.asList("RESOURCEID", "ATTRIBUTE"));
    tableNamesWithKeyColumns.put("AM_EVENTHISTORYDATA", Arrays.asList("ARCHIVEDTIME", "RESID", "CATEGORY", "SEVERITY"));
    tableNamesWithKeyColumns.put("AM_MANAGEDOBJECT", Arrays.asList("RESOURCEID"));
    tableNamesWithKeyColumns.put("ALERT", Arrays.asList("ENTITY", "OWNERNAME"));
    tableNamesWithKeyColumns.put("EVENT", Arrays.asList("ID", "OWNERNAME"));
    return tableNamesWithKeyColumns;
}

	/**
	 * There is no key guard: loginTopLinks is removed whenever present, so after the first start
	 * only the lookup runs.
	 */
	private void deleteLoginTopLinksKey() {
		try {
			if (DBUtil.hasGlobalConfigValue("loginTopLinks")) {
				DBUtil.deleteGlobalConfigValue("loginTopLinks");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: deleteLoginTopLinksKey :: Exception occurred while deleting the key - 'loginTopLinks' from AM_GLOBALCONFIG. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for am.straymorows.cleanup.enabled: checked on each start and removed when
	 * present.
	 */
	private void deleteStraymorowCleanupKey() {
		try {
			if (DBUtil.hasGlobalConfigValue("am.straymorows.cleanup.enabled")) {
				DBUtil.deleteGlobalConfigValue("am.straymorows.cleanup.enabled");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: deletestraymorowcleanupKey :: Exception occurred while deleting the key - 'am.straymorows.cleanup.enabled' from AM_GLOBALCONFIG. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only AM_OAUTH_CLIENTCREDGRANT is checked; when its SCOPE exists, AM_OAUTH_RESOWNERGRANT is
	 * not checked and is left as is. The type is VARCHAR(3000) on PostgreSQL, NVARCHAR(3000) on
	 * SQL Server, and VARCHAR(3000) with CHARACTER SET UTF8 in the remaining dialect. The key is
	 * written even when the column already existed.
	 */
	private void addOAuthScopeColumn() {
		try{
			if (!DBUtil.hasGlobalConfigValue("am.oauth.scope.column.added")) {
				if (!DBUtil.isColumnExists("AM_OAUTH_CLIENTCREDGRANT","SCOPE")) {
					if (DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "SCOPE", "VARCHAR", "3000", null, false);
						DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "SCOPE", "VARCHAR", "3000", null, false);
					} else if (DBQueryUtil.isMssql()) {
						DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "SCOPE", "NVARCHAR", "3000", null, false);
						DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "SCOPE", "NVARCHAR", "3000", null, false);
					} else {
						DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "SCOPE", "VARCHAR", "3000", "CHARACTER SET UTF8", false);
						DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "SCOPE", "VARCHAR", "3000", "CHARACTER SET UTF8", false);
					}
				}
			DBUtil.insertIntoGlobalConfig("am.oauth.scope.column.added", "true");
			}			
		}catch(Exception e){
			AMLog.debug(	"AMServicePackFixes16 :: addOAuthScopeColumn() :: Exception while adding columns :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Moves the listed web monitor types from DCSTARTED '1' to '2'. The key is stored as 'false',
	 * but only its existence is tested, so the update still runs just once.
	 */
	private void updateDCStartedColumnValue() {
		try {
			if (!DBUtil.hasGlobalConfigValue("updateDCStartedInMOTable")) {
							AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED='2' WHERE DCSTARTED='1' AND TYPE IN ('PHP', 'UrlMonitor', 'UrlSeq', 'UrlEle', 'WEB-server', 'Web Service')");
				DBUtil.insertOrUpdateGlobalConfigValue("updateDCStartedInMOTable", "false");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateDCStartedColumnValue() :: Error occured while updating DCSTARTED column value for web monitors. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	
	/**
	 * There is no key guard. On a fresh start, the default monitors view is set to
	 * 'showResourceTypesAll', overwriting any value; upgrades keep theirs.
	 */
	private void updateBulkConfigAsDefaultView(){
		try{
			if(NmsUtil.isFreshStart()){
					DBUtil.insertOrUpdateGlobalConfigValue("defaultmonitorsview", "showResourceTypesAll");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: updateBulkConfigAsDefaultView :: Error occured while updating bulk config view as default view");
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats an install as fresh when DBINITIALISED is absent, a different test from the
	 * NmsUtil.isFreshStart used elsewhere here. Only then, and only when no value exists, is
	 * hardware health monitoring set to 'disable'.
	 */
	private void disableHardwareMonitoring(){
		try {
			boolean isFreshInstallation = !DBUtil.hasGlobalConfigValue("DBINITIALISED");
			if(isFreshInstallation && !DBUtil.hasGlobalConfigValue("am.server.hardware.health.monitoring")){
			DBUtil.insertOrUpdateGlobalConfigValue("am.server.hardware.health.monitoring", "disable");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: insertGlobalConfigKeystoDisableHardwareMonitoring :: Error occured while inserting keys into AM_GLOBALCONFIG.Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * On upgrades, the default of USERLOGINROLE is reset to 'USERS'. On every install, the stored
	 * role 'DELADMIN' is renamed 'DELEGATEDADMIN'. The key is written last.
	 */
	private void updateDefaultValueforUserGroupTable() {
		ResultSet rs =null;
		try {
			if(DBUtil.hasGlobalConfigValue("am.usergroup.loginrole.default.value.updated")){
				return;
			}
			if(!NmsUtil.isFreshStart()){
				if(DBQueryUtil.isMssql()){
					// SQL Server keeps a column default as a named constraint, so the first
					// default constraint found on AM_USERGROUP_CONFIG is dropped before
					// DF_USERLOGINROLE is added. Other dialects change the default in place.
					rs = AMConnectionPool.executeQueryStmt("SELECT name AS CONSTRAINT_NAME FROM sys.objects WHERE type='D' AND parent_object_id IN (SELECT object_id FROM sys.objects WHERE name='AM_USERGROUP_CONFIG')");
					if(rs.next()){
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG DROP CONSTRAINT " + rs.getString("CONSTRAINT_NAME") );
					}
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG ADD CONSTRAINT DF_USERLOGINROLE  DEFAULT 'USERS' FOR USERLOGINROLE");
				
				}else{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG ALTER USERLOGINROLE SET DEFAULT 'USERS'");
				}
			}
			AMConnectionPool.executeUpdateStmt("UPDATE AM_USERGROUP_CONFIG SET USERLOGINROLE='DELEGATEDADMIN' WHERE USERLOGINROLE='DELADMIN'");
			DBUtil.insertIntoGlobalConfig("am.usergroup.loginrole.default.value.updated", "true");
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: updateDefaultValueforUserGroupTable()"
				+ " :: Error altering the Default value constraint for the table AM_USERGROUP_CONFIG"
				+ " :: Error Message: " + exp.getMessage());
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	 * the method is to convert the query string or payload of Form based url monitors 
	 * to a properly formatted and encoded URL string.
	 */
	private void encodeURLMonitorsFormPayload() {
		// Runs once per boolean key over rows with METHOD 'P' and PAYLOADTYPE 'F'. Empty
		// QUERYSTRING values are skipped. An encoding failure partway keeps what was built so far
		// and still writes it.
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		String payLoad = null;
		boolean isNoNVarCharSupport = DBQueryUtil.isMssql() && DBQueryUtil.isMssqlNoNVarcharSupport();
        try {    
        	if (!DBUtil.getGlobalConfigValueasBoolean("am.urlmonitor.formpayload.encoded")) {	                	
	    		String query = "SELECT URLID,QUERYSTRING FROM AM_URL where METHOD = 'P' and PAYLOADTYPE = 'F'";
	    		ps1 = AMConnectionPool.getPreparedStatement(query);
	    		rs = AMConnectionPool.executeQuery(ps1);
	    		while(rs.next()) {
	    			long resourceid = rs.getLong("URLID");
	    			StringBuilder queryBuilder = new StringBuilder("");
	     			if (StringUtils.isNotEmpty(rs.getString("QUERYSTRING"))) {
	     				try {
	     					payLoad = rs.getString("QUERYSTRING"); //No I18N
							// StringTokenizer drops empty tokens, so 'x=1&&y=2' yields two pairs
							// and is stored as 'x=1&y=2&'.
							StringTokenizer st = new StringTokenizer(payLoad,"&");
							while(st.hasMoreTokens()) {
								String keyvalue = st.nextToken();
								int equalIndex = keyvalue.indexOf("=");
								// Only the first '=' splits: 'k=a=b' gives key 'k' and value
								// 'a=b', stored as 'k=a%3Db'. A token without '=', or one starting
								// with '=', is copied unencoded.
								if (equalIndex > 0) {
									String key = URLEncoder.encode(keyvalue.substring(0, equalIndex),"UTF-8") ;
									String value = URLEncoder.encode(keyvalue.substring(equalIndex + 1),"UTF-8");
									queryBuilder.append(key);
									queryBuilder.append("=");
									queryBuilder.append(value);
								} else {
									queryBuilder.append(keyvalue);
								}
								// Every token, the last one included, is followed by '&', so 'a
								// b=c&d' is stored as 'a+b=c&d&'.
								queryBuilder.append("&");
							}
						} catch (Exception e) {
							AMLog.debug("AMServicePackFixes16 :: encodeURLMonitorsFormPayload() : Exception occured while encoding payload for resource id: " + resourceid + " - Exception : " + e.getMessage());
							e.printStackTrace();
						}
	     				String queryString = queryBuilder.toString();
		    			// When SQL Server lacks NVARCHAR support, the value goes in as an N''
		    			// literal with single quotes doubled. Otherwise a prepared statement sets
		    			// it through DBQueryUtil.setNString.
		    			if (isNoNVarCharSupport) {
		    				queryString = queryString.replaceAll("'", "''"); //No I18N
		    				String updateQuery = "UPDATE AM_URL SET QUERYSTRING = N'"+ queryString +"' WHERE URLID = " + resourceid;
		        			AMConnectionPool.executeUpdateStmt(updateQuery);
		        		} else {
		        			String updateQuery = "UPDATE AM_URL SET QUERYSTRING = ? WHERE URLID = ?"; //NO I18N
		        			ps2 = AMConnectionPool.getPreparedStatement(updateQuery);
		        			DBQueryUtil.setNString(ps2, 1, queryString);		        			
		        			ps2.setLong(2, resourceid);
		        			AMConnectionPool.executeUpdateStmt(ps2);
		        		} 
	     			}
	    		} 
	    		DBUtil.insertIntoGlobalConfig("am.urlmonitor.formpayload.encoded", "true");
        	}
        }
        catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: encodeURLMonitorsFormPayload() : Exception occured while encoding payload of URL Monitors : " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	/**
	 * Plugin builds return at once. Professional edition and the admin server get the
	 * task-scheduler rows and the license keys; every other non-plugin build gets only the alert
	 * key at the end. Each block has its own presence check, so an interrupted run resumes with
	 * whichever keys are still missing.
	 */
	private void addLicenseExpiryNotificationDetails()
	{
    	try {
    		if (PluginUtil.isPlugin()){
				return;
			}              	
	        if (EnterpriseUtil.isProfEdition() || EnterpriseUtil.isAdminServer()) {
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.notification.mail.enabled")) {	        	        
		        	// Schedules nine License_Expiry_Notification tasks, one per offset from -1 to
		        	// 90; the third argument true is passed for -1, 1, 5 and 30 only.
		        	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, -1L, true);
		        	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 1L, true);
		        	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 5L, true);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 10L);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 15L);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 30L, true);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 45L);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 60L);
                	TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification, 90L);
                	DBUtil.insertIntoGlobalConfig("am.license.expiry.notification.mail.enabled", "true");
	        	}

	        	if(!DBUtil.hasGlobalConfigValue("am.rum.pageviews.exceed.notification.mail.enabled")) {   
	        		// Schedules four page-view thresholds; 90 and 100 are passed with true.
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 50L);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 75L);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 90L, true);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 100L, true);
                	DBUtil.insertIntoGlobalConfig("am.rum.pageviews.exceed.notification.mail.enabled", "true");
	        	}
	        	// Skipped during data pre-population. On a fresh start, a user type of 'T' marks
	        	// the 30 task COMPLETED at once.
	        	if(!Boolean.getBoolean("isDataPrePopulationStart")){	        
		        	if(NmsUtil.isFreshStart()){
		        		String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
	        			 if("T".equals(usertype.trim())){
	        				 TaskSchedulerUtil.updateTaskSchedulerStatus(30L,TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
	        			 }
	        		}
	        	}
				if (!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue("am.license.expiry.notify.product.support.enabled")) {
	        		String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
					// True only when the installation country is valid and listed in
					// FreeEditionDetails.directCountries.
					String isEnabled = SecurityUtil.isValid(apmInstallationCountry) && FreeEditionDetails.directCountries.contains(apmInstallationCountry) ? "true" : "false"; //No I18N
					DBUtil.insertIntoGlobalConfig("am.license.expiry.notify.product.support.enabled", isEnabled);
				}
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.mail.address")) {
            		DBUtil.insertIntoGlobalConfig("am.license.expiry.mail.address", "");
            	}
		 		// Set only for a registered license user; otherwise the key stays absent and is
		 		// checked again next start.
		 		if(!DBUtil.hasGlobalConfigValue("am.license.user.type.isregistered") && FreeEditionDetails.getFreeEditionDetails().isRegisteredLicenseUser()){
	        		DBUtil.insertOrUpdateGlobalConfigValue("am.license.user.type.isregistered", "true");
	        	}
	        	// Seeds a grace period of 3 once.
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.mail.grace.period")) {
                	DBUtil.insertIntoGlobalConfig("am.license.expiry.mail.grace.period", String.valueOf(3));
            	}
        	}
	        	
	        // Outside the edition check, so non-plugin builds of every edition get this key.
	        if(!DBUtil.hasGlobalConfigValue("am.license.expiry.notification.alert.enabled")) {	        	        
                DBUtil.insertIntoGlobalConfig("am.license.expiry.notification.alert.enabled", "true");
	     	}
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: updateDefaultValueforUserGroupTable()"
				+ " :: Error altering the Default value constraint for the table AM_USERGROUP_CONFIG"
				+ " :: Error Message: " + exp.getMessage());
		}
	}
	
	/**
	 * Adds thirteen columns under one key: numeric columns default to -1, and text columns have no
	 * default. The key is written only after the last column.
	 */
	private void addColumnsInApacheTable() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.apache.server.add.columns")) {
			DBUtil.addColumn("AM_ApacheDetails", "DURATIONPERREQ", "FLOAT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "CONNSTOTAL", "BIGINT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "CONNSASYNCWRITING", "BIGINT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "CONNSASYNCKEEPALIVE", "BIGINT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "CONNSASYNCCLOSING", "BIGINT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "PROCESSES", "BIGINT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "LOAD1", "FLOAT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "LOAD5", "FLOAT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "LOAD15", "FLOAT", null, "DEFAULT -1", true);
			DBUtil.addColumn("AM_ApacheDetails", "SERVERUPTIME", "VARCHAR", "100", null, true);
			DBUtil.addColumn("AM_ApacheDetails", "APACHEVERSION", "VARCHAR", "100", null, true);
			DBUtil.addColumn("AM_ApacheDetails", "OSVERSION", "VARCHAR", "100", null, true);
			DBUtil.addColumn("AM_ApacheDetails", "SERVERBUILT", "VARCHAR", "20", null, true);
			
			DBUtil.insertIntoGlobalConfig("am.apache.server.add.columns", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnsInApacheTable :: Error occured while adding columns in Apache server details table : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Not called from fixIssues. The build number, am.log.config and audit.changes.tablecount are
	 * parsed outside the try, so a non-numeric value throws out of the method. With build 16280 or
	 * later and log level 4, it looks for an operation 274 entry. If none is found, the level goes
	 * back to 3, the change is audited, logging is reconfigured and httpservDebug is turned off.
	 */
	public void checkCurrentLogLevelForAudit()
	 {
	 	int buildNo = Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
	 	AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() ::  build number "+ buildNo);
	 	int loglevel = Integer.parseInt(DBUtil.getGlobalConfigValue("am.log.config"));
	 	AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() ::  loglevel "+ loglevel);
	 	if(buildNo >= 16280 &&  loglevel == 4)
	 	{
	 		ResultSet resultSet = null;
		 	 boolean checkOtherTables = true;
		 	 boolean isEntryPresent = false;
		 	 int tablecount = Integer.parseInt(DBUtil.getGlobalConfigValue("audit.changes.tablecount"));
		 	 try {
					 // Walks AM_AUDIT_CHANGES_<n> downward: with tablecount 3 it queries _3, then
					 // _2, then _1, and stops at the first table with a matching row.
					 while(checkOtherTables)
			 		    {
			 		       String auditquery = ("select MODIFIEDTIME from AM_AUDIT_CHANGES_"+tablecount+" where OPERATIONID = 274 order by MODIFIEDTIME desc"); //No I18N
			 		       resultSet = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues(auditquery, 1));

			 		        if(resultSet.next())
			 		        {
			 		            isEntryPresent = true;
			 		            AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() ::  'log level change' entry found in auditchanges table");
			 		            break;
			 		        }
			 		        else
			 		        {
			 		            if (tablecount == 1) { //checks whether entry is in last table
			 		                checkOtherTables = false;
			 		            } else {
			 		                tablecount--;//back step to previous table
			 		                AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() :: checking auditchanges table "+tablecount);
			 		            } 
			 		        }
			 		    }

			 		    if(!isEntryPresent)
				        { 
				        	DBUtil.updateGlobalConfigValue("am.log.config", String.valueOf(3)); 
				            new AuditUtil().addChangestoAudit(274, 0L, FormatUtil.getString("am.audit.loglevel.change")+" '"+ FormatUtil.getString("am.webclient.global.debugerror.text") +"'", new String[]{}, System.currentTimeMillis());
				            AMLogController.updateLogSetting(3);
				            System.setProperty("httpservDebug","false"); // No i18n
				            AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() :: log level change entry not present in auditchanges table ");
				        }
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes16 :: checkCurrentLogLevelForAudit :: Exception when checking log level");
				}
			 	finally{
			 		AMConnectionPool.closeResultSet(resultSet);
			 	}
		 	
	 	}
	 }

	//Stray Entries Fix start

	private void cleanStrayEntriesInPCM() {
		// Runs every start. Deletes rows that point at themselves but keeps those where either
		// side is -1; the RCA table also needs both mapper IDs equal before a row is removed.
		try {
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID <> -1 AND CHILDID <> -1 AND PARENTID = CHILDID");
			AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID <> -1 AND CHILDRESOURCEID <> -1 AND PARENTRESOURCEID = CHILDRESOURCEID AND PARENT_RESOURCEATTRIBUTEMAPPERID = CHILD_RESOURCEATTRIBUTEMAPPERID");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: cleanStrayEntriesInPCM() :: Error occured cleaning stray entries in AM_PARENTCHILDMAPPER. Error message : " + e.getMessage());
			e.printStackTrace();
		}
	}
	//Stray Entries Fix end

	//raw data cleanup fix start

	private void cleanupOracleRawEntries() {
		// Runs every start except on the admin server. Each table is counted and truncated at
		// 100000 rows or more: 120000 rows are cleared and 99999 are kept. The per-table try keeps
		// one failing table from stopping the rest.
		String[] cleanupTables = {"SessionInfo", "SessionInfoExt", "OracleSessionWaits", "AM_Script_Numeric_Data", "AM_CAM_COLUMNAR_DATA"};
		try {
			if (!EnterpriseUtil.isAdminServer()) {
				ResultSet rs = null;
				for(String cleanupTable : cleanupTables) {
					try {
						rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM " + cleanupTable);
						if (rs.next()) {
							try {
								AMLog.debug("Row Count of " + cleanupTable + " is ::: " + rs.getInt(1));
								if (rs.getInt(1) >= 100000) {
									AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE " + cleanupTable);
								}
							} catch (Exception e1) {
								AMLog.debug("truncate failed, due to : " + e1.getMessage());
							}
						}
					} catch (Exception e) {
						AMLog.debug("truncate/select query failed, due to:" + e.getMessage());
					} finally {
						try {
							if (rs != null) {
								AMConnectionPool.closeResultSet(rs);
							}
						} catch (Exception e) {
							AMLog.debug("checkStrayRows rs.close Exception : " + e.getMessage());
						}
					}
				}
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes16 :: cleanupOracleRawEntries() :: Error occured cleaning stray entries in raw tables. Error message : " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	//raw data cleanup fix end

	private static void addColumnInUserPasswordDetailsTable() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.userpassword.algorithm.column.added")) {
				DBUtil.addColumn("AM_UserPasswordTable", "ALGORITHM", "VARCHAR", "255", "NOT NULL DEFAULT 'bcrypt'", true);
				DBUtil.addColumn("AM_UserPasswordTable", "SALT", "VARCHAR", "1024", "", true);
				DBUtil.addColumn("AM_UserPasswordHistory", "ALGORITHM", "VARCHAR", "255", "NOT NULL DEFAULT 'bcrypt'", true);
				DBUtil.addColumn("AM_UserPasswordHistory", "SALT", "VARCHAR", "1024", "", true);
				//set MD5 algorithm for existing users and older password history entries
				if (!DBUtil.getGlobalConfigValueasBoolean("useBCryptValidationOnly")) {
					AMConnectionPool.executeUpdateStmt("UPDATE AM_USERPASSWORDTABLE SET ALGORITHM='MD5' WHERE ALGORITHM='bcrypt' AND PASSWORD NOT LIKE '$2a$%'");
					AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordHistory SET ALGORITHM='MD5' WHERE ALGORITHM='bcrypt' AND PASSWORD NOT LIKE '$2a$%'");
				}
				// The flag is set after the MD5 relabelling, so if those UPDATEs fail, a later
				// run retries them.
				DBUtil.insertOrUpdateGlobalConfigValue("am.userpassword.algorithm.column.added", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnInUserPasswordDetailsTable() :: Exception occured while creating a new columns in AM_UserPasswordTable and AM_UserPasswordHistory table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs every start and filters on the ALGORITHM column added by the routine above. With FIPS
	 * enabled, history rows of any algorithm other than SHA-256 are deleted; without it, the
	 * SHA-256 rows are deleted.
	 */
	private static void deletePasswordHistoryDetails() {
		try {
			if (FIPSUtil.isFIPSEnabled()) {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserPasswordHistory WHERE ALGORITHM NOT IN ('SHA-256')");
			} else {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserPasswordHistory WHERE ALGORITHM IN ('SHA-256')");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: deletePasswordHistoryDetails() :: Exception occured while deleting the User Password History details in AM_UserPasswordHistory table. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Not called from fixIssues. Each args table is AM_ARGS_<type ID>; a type that resolves to
	 * null or -1, or whose table lacks the column, is skipped. Each type has its own try, and the
	 * key is written afterwards even if an update failed.
	 */
	public void updateNewArgsValueForOffice365AndChildMonitors() {
		if (!DBUtil.getGlobalConfigValueasBoolean("am.office365.update.use.powershell.column")) {
			try {
				// Update use powershell column to True for Office365
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("Office365"),false);
				if(typeID != null && typeID != -1l && DBUtil.isColumnExists("AM_ARGS_"+typeID, "UsePowerShell")){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("UsePowerShell")+"='True';");
					AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Updated args value for Office365.");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Exception occurred while updating UsePowerShell column in args table for Office365::Message=" + e.getMessage());
				e.printStackTrace();
			}
			for (String name : new String[]{"ExchangeOnline", "SharepointOnline"}) {
				try {
					// Update IsPowerShellEnabled column to True for Exchange Online and Sharepoint Online
					Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId(name),false);
					if(typeID != null && typeID != -1l && DBUtil.isColumnExists("AM_ARGS_"+typeID, "IsPowerShellEnabled")){
						AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("IsPowerShellEnabled")+"='True';");
						AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Updated args value for "+name+".");
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16::updateNewArgsValueForOffice365AndChildMonitors()::Exception occurred while updating IsPowerShellEnabled column in args table for "+name+"::Message=" + e.getMessage());
					e.printStackTrace();
				}
			}
			DBUtil.checkAndInsertGlobalConfigValue("am.office365.update.use.powershell.column","true");
		}
	}

	/**
	 * Not called from fixIssues. For each SharepointOnline monitor, it drops the component from
	 * the differential polling cache and deletes its SHAREPOINTSITES row; IDs 101 and 102 give 'IN
	 * (101,102)'. checkAndInsertGlobalConfigValue runs after the if on every call, even when an
	 * exception ended the work.
	 */
	public void updatePerfPollToEveryPollForSharepointOnlineSites() {
		if (!DBUtil.getGlobalConfigValueasBoolean("am.office365.update.spo.sites.every.poll")) {
			ResultSet rs = null;
			StringJoiner resourceIDs = new StringJoiner(",");
			try {
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SharepointOnline"),false);
				if (typeID != null && typeID != -1l) {
					rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ARGS_" + typeID + ";");
					while (rs.next()) {
						String resourceID = AMSecurityUtil.parseLongtoStr(rs.getString(1),false);
						if (StringUtils.isNotBlank(resourceID)) {
							resourceIDs.add(resourceID);
							DifferentialPollingUtil.removeDCComponentFromCache(String.valueOf(resourceID));
						}
					}
					// An empty joiner means no monitors, so the DELETE is skipped rather than sent
					// with an empty IN list.
					if (!resourceIDs.toString().isEmpty()) {
						AMConnectionPool.executeUpdateStmt("DELETE FROM am_monitor_disablecollection WHERE COMPONENTNAME='SHAREPOINTSITES' AND RESOURCEID IN (" + resourceIDs.toString() + ");");
					}
					AMLog.debug("AMServicePackFixes16::updatePerfPollToEveryPollForSharepointOnlineSites()::Updated Global config 'am.office365.update.spo.sites.every.poll'.");
				}
			} catch(Exception e){
				AMLog.debug("AMServicePackFixes16::updatePerfPollToEveryPollForSharepointOnlineSites()::Exception occurred while Sharepoint sites performance polling to every poll::Message="+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		DBUtil.checkAndInsertGlobalConfigValue("am.office365.update.spo.sites.every.poll", "true");
	}

	/**
	 * Skipped on PostgreSQL. The three helpers run in order; a SQLException from any of them skips
	 * the key, so all three run again next start.
	 */
	private void updateCleanupTimeForTables() {
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.cleanup.Retentiontime.updated") && !DBQueryUtil.isPgsql()) {
				updateCleanupTimeForSpecialTables();
				updateCleanupTimeForArchivedDataTables();
				updateCleanupTimeForRawDataTables();
				DBUtil.insertIntoGlobalConfig("am.cleanup.Retentiontime.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateCleanupTimeForTables() :: Error occured while updating cleanup time for tables");
			e.printStackTrace();
		}
	}

	/**
	 * Only rows still at SCHEDULE_INTERVAL 3 are changed, so values already edited are left alone.
	 */
	private void updateCleanupTimeForSpecialTables() throws SQLException {
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 4320 WHERE TABLENAME IN ('StartupLogDetails','ErrorLogDetails','AM_IncorrectLoginDetails') AND SCHEDULE_INTERVAL = 3");
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 8760 WHERE TABLENAME IN ('AM_UserSession','AM_HEALTH_ALERTDATA','AM_MO_DowntimeData','AM_EventHistoryData') AND SCHEDULE_INTERVAL = 3");
	}

	/**
	 * Starts from ReportUtil's daily and hourly intervals and overrides them from the
	 * AM_MinMaxAvgData rows: CONDITIONS 'DURATION=2' supplies the daily value and 'DURATION=1' the
	 * hourly one. If that read fails, the ReportUtil values are used.
	 */
	private void updateCleanupTimeForArchivedDataTables() throws SQLException {
		ResultSet rs = null;
		long dailyCleanupTime = ReportUtil.checkDailyScheduleInterval();
		long hourlyCleanupTime = ReportUtil.checkHourlyScheduleInterval();
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT SCHEDULE_INTERVAL,CONDITIONS FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_MinMaxAvgData'");
			while (rs.next()) {
				if ("DURATION=2".equals(rs.getString(2))) {
					dailyCleanupTime = rs.getLong(1);
				}
				if ("DURATION=1".equals(rs.getString(2))) {
					hourlyCleanupTime = rs.getLong(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// Gives both archival tables the same intervals as AM_MinMaxAvgData, matched on the same
		// CONDITIONS.
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = "+dailyCleanupTime+" WHERE TABLENAME IN ('AM_Hana_Archival_Table','AM_HostThreadCountData') AND CONDITIONS = 'DURATION=2'");
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = "+hourlyCleanupTime+" WHERE TABLENAME IN ('AM_Hana_Archival_Table','AM_HostThreadCountData') AND CONDITIONS = 'DURATION=1'");
	}

	/**
	 * The raw retention defaults to 5 and is replaced by am.rawdata.cleanuptime, with the last row
	 * winning; a value of 7 sets every eligible table still at 3 to 7.
	 */
	private void updateCleanupTimeForRawDataTables() throws SQLException {
		int rawDataRetentionTime = 5;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT VALUE FROM AM_ServerConfig WHERE NAME = 'am.rawdata.cleanuptime'");
			while (rs.next()) {
				rawDataRetentionTime = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		// These two tables go to 1 before the general update, and the exclusion list below keeps
		// them out of it.
		AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 1 WHERE SCHEDULE_INTERVAL = 3 AND TABLENAME IN ('AM_EVENTLOGMONITORDATA','AM_SAP_TRFCCallInfo')");
		// The general update excludes MinMaxAvg tables by name pattern, every table handled above,
		// a list of MSSQL detail tables, and rows whose interval is 1 or the hourly value.
		AMConnectionPool.executeUpdateStmt(
				new StringBuilder()
						.append("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ")
						.append(rawDataRetentionTime)
						.append(" WHERE SCHEDULE_INTERVAL = 3 AND TABLENAME NOT LIKE '%_MinMaxAvgData' and TABLENAME NOT LIKE '%_MINMAXAVGDATA%' AND TABLENAME NOT IN (")
						.append("'AM_EventHistoryData','AM_Hana_Archival_Table','AM_HostThreadCountData','AM_HEALTH_ALERTDATA','AM_UserSession','StartupLogDetails','ErrorLogDetails','AM_IncorrectLoginDetails','AM_MO_DowntimeData','AM_ManagedObjectHistoryData','AM_EVENTLOGMONITORDATA','AM_SAP_TRFCCallInfo',")
						.append("'AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYCMI','AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYMOB','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_BACKUP','AM_MSSQL_RESTOREBACKUP','AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOCKS','AM_MSSQL_DBCONNECTION','AM_MSSQL_USERSLIST','AM_MSSQL_MIRRORINGMONITOR_DETAILS','AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS','AM_MSSQL_DBDETAILS','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYDATABASE','AM_MSSQL_DATABASEDETAILS','AM_MSSQL_DATABASEDETAILS_EXT',")
						.append("'AM_MSSQL_DATAFILE_DETAILS','AM_MSSQL_LOGFILE_DETAILS','AM_MSSQL_DATAFILESIZEDETAILS','AM_MSSQL_VLFDETAILS','AM_MSSQLJOBDETAILS','AM_MSSQL_REPLPUBLICATIONS','AM_MSSQL_REPLSUBSCRIPTIONDETAILS','AM_MSSQL_REPLAGENTDETAILS','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER','AM_MSSQL_LOGSHIPPING_CONFIGURATION'")
						.append(")  AND SCHEDULE_INTERVAL NOT IN (1,")
						.append(ReportUtil.checkHourlyScheduleInterval())
						.append(")").toString());
	}


	/**
	 * CREDENTIALVALUES holds a JSON array of row objects. In each 'SNMP v3' credential, the object
	 * whose rowName is snmpAuthProtocol gets SHA_256 and SHA_512 appended to
	 * dropDownValuesAndProperties, and snmpPrivProtocol gets AES_192 and AES_256. Each credential
	 * is written back at once. Any exception ends the loop and leaves the key unset.
	 */
	private static void updateSNMPV3ProtocolAlgorithms() {
		if (!DBUtil.hasGlobalConfigValue("am.snmpv3.authprivprotocol.algorithms.updated")) {
			ResultSet rs = null;
			try {
				String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";
				rs = AMConnectionPool.executeQueryStmt(query);
				String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
				PreparedStatement ps = AMConnectionPool.getPreparedStatement(updateQuery);
				while(rs.next()) {
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);
					JSONArray credential = new JSONArray(jsonString);
					for (int i = 0; i < credential.length(); i++) {
						JSONObject obj = credential.getJSONObject(i);
						if ("snmpAuthProtocol".equals(obj.get("rowName"))) {
							JSONArray dropDownElementProperties = (JSONArray) obj.get("dropDownValuesAndProperties");
							JSONObject dropDownElement3 = new JSONObject();
							dropDownElement3.put("dropDownDisplayName", "SHA_256");
							dropDownElement3.put("dropDownValue", "SHA_256");
							dropDownElementProperties.put(dropDownElement3);

							JSONObject dropDownElement4 = new JSONObject();
							dropDownElement4.put("dropDownDisplayName", "SHA_512");
							dropDownElement4.put("dropDownValue", "SHA_512");
							dropDownElementProperties.put(dropDownElement4);

							// JSONArray.put appends in place, so this put stores the same, already
							// extended array back on obj.
							obj.put("dropDownValuesAndProperties", dropDownElementProperties);
						}
						if ("snmpPrivProtocol".equals(obj.get("rowName"))) {
							JSONArray dropDownElementProperties = (JSONArray) obj.get("dropDownValuesAndProperties");
							JSONObject dropDownElement3 = new JSONObject();
							dropDownElement3.put("dropDownDisplayName", "AES_192");
							dropDownElement3.put("dropDownValue", "AES_192");
							dropDownElementProperties.put(dropDownElement3);

							JSONObject dropDownElement4 = new JSONObject();
							dropDownElement4.put("dropDownDisplayName", "AES_256");
							dropDownElement4.put("dropDownValue", "AES_256");
							dropDownElementProperties.put(dropDownElement4);

							obj.put("dropDownValuesAndProperties", dropDownElementProperties);
						}
					}
					ps.setString(1, credential.toString());
					ps.setInt(2, credId);
					ps.executeUpdate();
				}
				DBUtil.insertIntoGlobalConfig("am.snmpv3.authprivprotocol.algorithms.updated", "true");
			} catch(Exception ex) {
				AMLog.debug("AMServicePackFixes14: updateSNMPV3ProtocolAlgorithms() : Exception " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}

	/**
	 * Rebuilds each USMTABLE DBKEY as <host>##<USERNAME>##<ENGINEID>. Rows whose HOST is null,
	 * blank or the text 'null' are left as they are. The new keys are collected in a map keyed by
	 * the old DBKEY before any update, then applied in one batch.
	 */
	private void updateUSMTable() {
		ResultSet rs=null;
		PreparedStatement ps1=null;
		try {
			Map<String,String> dbKeyList=new HashMap<String,String>();
			if(!DBUtil.getGlobalConfigValueasBoolean("am.usmtable.dbkey.updated")) {
				String query="SELECT DBKEY,HOST,USERNAME,ENGINEID FROM USMTABLE";
				ps1=AMConnectionPool.getPreparedStatement(query);
				rs=AMConnectionPool.executeQuery(ps1);
				while(rs.next()) {
					String host=rs.getString("HOST");
					if(host!=null && !host.trim().toLowerCase().matches("null") && !host.trim().equalsIgnoreCase("")) {
						host=host.substring(host.indexOf("T#")+2, host.length());
						String dbKey=host+"##"+rs.getString("USERNAME")+"##"+rs.getString("ENGINEID");
						dbKeyList.put(rs.getString("DBKEY"), dbKey);
					}
				}
				// The read cursor and statement are closed before the variable is reused for the
				// UPDATE.
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps1);
				ps1=AMConnectionPool.getPreparedStatement("UPDATE USMTABLE SET DBKEY = ? WHERE DBKEY = ?");
				Set set=dbKeyList.entrySet();
				Iterator it=set.iterator();
				while(it.hasNext()) {
					Map.Entry me=(Map.Entry)it.next();
					String dbKeyOld=(String)me.getKey();
					String dbKeyNew=(String)me.getValue();
					ps1.setString(1,dbKeyNew );
					ps1.setString(2, dbKeyOld);
					ps1.addBatch();
				}
				ps1.executeBatch();
				DBUtil.insertIntoGlobalConfig("am.usmtable.dbkey.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateUSMTable() :: Error occured updating DBKEY in USMTABLE."
					+ " Error message : "+ e.getMessage());
			e.printStackTrace();
		}	
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	/**
	 * NOT NULL DEFAULT 'Startup' tags every existing log row with the 'Startup' module.
	 */
	private static void addColumnInStartupLogDetailsTable() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.StartupLogDetails.module.column.added")) {
				DBUtil.addColumn("StartupLogDetails", "MODULE", "VARCHAR", "250", "NOT NULL DEFAULT 'Startup'", true);
				DBUtil.insertOrUpdateGlobalConfigValue("am.StartupLogDetails.module.column.added", "true");
			}
		} 
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnInStartupLogDetailsTable : " +
					"Exception occured while creating a new columns in StartupLogDetails table. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Not called from fixIssues, and skipped on the admin server. The new profile ID is MAX(ID)+1,
	 * so 1205 gives 1206. The INSERTs use positional VALUES, so they depend on the column order of
	 * AM_THRESHOLDCONFIG and AM_PATTERNMATCHERCONFIG. The profile is cached before its pattern row
	 * and its AM_PredefinedThreshold link for attribute 14030 are added.
	 */
	public void addThresholdConfigForRabbitMQ() {
		ResultSet rs = null;
		try {
			if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.rabbitmq.node.running.threshold.inserted")) {
				int thresholdID = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG"));
				thresholdID++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG VALUES "+
						"("+	thresholdID + 
						", 'RabbitMQ Running State', 3, 'This is a preconfigured Threshold for RabbitMQ Running State', " +
						"'QL', -1, 'State is Not Running', " +
						"'QL', -1, 'Not used as of now', 'QL', -1, 'State is Running', -1, -1, -1, -1, -1, -1, 1, 1, 0, 0)");

				AMCacheHandler.setThresholdProfileinCache(thresholdID);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG VALUES "
						+ "(" + thresholdID + ", 'false', 'Not used as of now', 'true')");

				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold VALUES (14030, " 
						+ thresholdID + ", 0, 'RabbitMQ')");

				DBUtil.insertIntoGlobalConfig("am.rabbitmq.node.running.threshold.inserted", "true");
			}
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: addThresholdConfigForRabbitMQ() :: "
					+ "Error occured While creating Threshold profile for RabbitMQ MO Node :: Error message - " 
					+ exception.getMessage());
			exception.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * DEFAULT 0 NOT NULL gives existing maintenance configs DATACOLLECTION 0. A failure is logged
	 * without a stack trace, and the key stays unset.
	 */
	private void addNewColumnInMaintenanceConfig() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.downtimescheduler.maintenance.datacollection")) 
			{
				return;
			}
			DBUtil.addColumn("AM_MAINTENANCECONFIG","DATACOLLECTION", "SMALLINT", "", "DEFAULT 0 NOT NULL", true);
			DBUtil.insertIntoGlobalConfig("am.downtimescheduler.maintenance.datacollection", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addNewColumnInMaintenanceConfig() : "
					+ "Exception occured while adding new column in maintenance config : "+e.getMessage());
		}
	}

	/**
	 * DBQueryUtil.getAlterColumnQuery builds the ALTER text for the current dialect; the key is
	 * written only after it succeeds.
	 */
	private void increaseMessageColSizeInStartupLogDetails(){
		if(!DBUtil.getGlobalConfigValueasBoolean("StartupLogDetails_MESSAGE_column_size_change")) {
			String query = DBQueryUtil.getAlterColumnQuery("StartupLogDetails", "MESSAGE", "VARCHAR(2000)");
			try {
				AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("AMServicePackFixes16 :: increaseMessageColSizeInStartupLogDetails() :: increased MESSAGE column size to 2000");
				DBUtil.insertOrUpdateGlobalConfigValue("StartupLogDetails_MESSAGE_column_size_change", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16 :: increaseMessageColSizeInStartupLogDetails() :: "
						+ "Exception when increasing the message column size : "+e.getMessage());
				e.printStackTrace();
			}
		}
	} 

	/**
	 * Two ALTERs share one key: if the second fails after the first succeeded, both run again next
	 * start.
	 */
	private void increaseMessageColSizeForDiagnostics(){
		if(!DBUtil.getGlobalConfigValueasBoolean("Diagnostics_MESSAGE_column_size_change")) {
			try {
				String query = DBQueryUtil.getAlterColumnQuery("DIAGNOSTICSEVENT", "MESSAGE", "VARCHAR(2000)");
				AMConnectionPool.executeUpdateStmt(query);
				query = DBQueryUtil.getAlterColumnQuery("DIAGNOSTICSALERT", "MESSAGE", "VARCHAR(2000)");
				AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("AMServicePackFixes16 :: increaseMessageColSizeForDiagnostics() :: "+
						"increased MESSAGE column size to 2000 for DiagnosticsAlert and DiagnsticsEvent tables ");
				DBUtil.insertOrUpdateGlobalConfigValue("Diagnostics_MESSAGE_column_size_change", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16 :: increaseMessageColSizeForDiagnostics() :: "
						+ "Exception when increasing the message column size : "+e.getMessage());
				e.printStackTrace();
			}
		}
	} 

	/**
	 * Not called from fixIssues. Joins the ESX resource IDs, such as '201,202', and passes them
	 * with 0 to DifferentialPollingUtil.bulkUpdatePollingStatus for 'HardwareDC'. String.join
	 * needs the Vector's elements to be strings.
	 */
	public static void enableHardwareDCForESXMonitors() {
		String key = "am.vmware.esx.hardware.enable.dcc";
		if(DBUtil.getGlobalConfigValueasBoolean(key)) {
			return;
		}
		try {
			ArrayList<String> monitorTypes = new ArrayList<String>();
			monitorTypes.add("VMWare ESX/ESXi");
			Vector resids = DBUtil.getResIdsOfGivenResTypes(monitorTypes);
			String resourceIds = String.join(",",resids);
			DifferentialPollingUtil.bulkUpdatePollingStatus("HardwareDC", resourceIds, 0, "VMWare ESX/ESXi");
			DBUtil.checkAndInsertGlobalConfigValue(key, "true");
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: enableHardwareDCForESXMonitors() ::"
					+ " Error occured while update VMWare ESX/ESXi DCComponent HardwareDC."
					+ " Error message : "+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Skipped on the admin server. Writes one 'false' key per existing 'RabbitMQ' monitor, so
	 * resource 10042 gets am.rabbitmq.monitor.10042.ismigrated. The overall key is written after
	 * the loop.
	 */
	private void insertGlobalKeysForRabbitMQMOMigration() {
		Long[] resIDofRabbitMQMonitors = null;
		final String keyFormat = "am.rabbitmq.monitor.%s.ismigrated";
		try {
			if (!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.rabbitmq.monitor.migration.key.inserted")) {
				resIDofRabbitMQMonitors = DBUtil.getResourceIdForType(new String[]{"RabbitMQ"});
				for (Long resID : resIDofRabbitMQMonitors) {
					DBUtil.insertIntoGlobalConfig(String.format(keyFormat, resID), "false");
				}
				DBUtil.insertIntoGlobalConfig("am.rabbitmq.monitor.migration.key.inserted", "true");
			}
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: insertGlobalKeysForRabbitMQMOMigration() :: "
					+ "Error occured while inserting global keys for RabbitMQ Monitors to support RabbitMQ MO Migration :: Error message - " 
					+ exception.getMessage());
			exception.printStackTrace();
		}	
	}

	/**
	 * Not called from fixIssues. Applies the same polling update as the ESX routine to the SERVLET
	 * and EJB components of every 'JBOSS-server' monitor.
	 */
	public void enableDcComponentsForJBossMonitors() {
		String key = "am.jboss.existing.update.dcc";
		try {
			if(!DBUtil.getGlobalConfigValueasBoolean(key)) {
				ArrayList<String> monitorTypes = new ArrayList<String>();
				monitorTypes.add("JBOSS-server");
				Vector resids = DBUtil.getResIdsOfGivenResTypes(monitorTypes);
				String resourceIds = String.join(",",resids);
				DifferentialPollingUtil.bulkUpdatePollingStatus("SERVLET", resourceIds, 0, "JBOSS-server");
				DifferentialPollingUtil.bulkUpdatePollingStatus("EJB", resourceIds, 0, "JBOSS-server");
				DBUtil.checkAndInsertGlobalConfigValue(key, "true");
			}
		}catch(Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: enableDcComponentsForJBossMonitors() :: "
					+ "Exception while updating DCC values for Existing JBoss Monitors :: Error message : " 
					+ exception.getMessage());
			exception.printStackTrace();
		}

	}

	/**
	 * A fresh install gets listall false and topN 5; an upgrade gets listall true and no topN key.
	 */
	private void listALLProcess() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.server.dc.process.listall")) {
				return;
			}
			if(NmsUtil.isFreshStart())
			{
				DBUtil.insertIntoGlobalConfig("am.server.dc.process.listall", "false");
				DBUtil.insertIntoGlobalConfig("am.server.dc.process.topN", "5");
			} else {
				DBUtil.insertIntoGlobalConfig("am.server.dc.process.listall", "true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: listALLProcess() :: "
					+ "Error occured while inserting keys into AM_GLOBALCONFIG."
					+ "Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes am.servers.error.check as true once and performs no check of its own.
	 */
	private void checkForServerErrors() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.servers.error.check")) {
				return;
			}
			DBUtil.insertIntoGlobalConfig("am.servers.error.check", "true");
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: checkForServerErrors() :: "
					+ "Error occured while inserting keys [am.servers.error.check] into AM_GLOBALCONFIG."
					+ "Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/*Remove "instance" keyword from database name for mssql monitors */
	public void updateInstanceNameInQM() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String dbname = "";
		int resid = -1;
		// Only Query Monitor rows with Database 'MsSQL' are read. sc is the dialect's identifier
		// quote, needed because the column names contain spaces.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.qm.instancename.update")) {
			String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
			String sc = DBQueryUtil.getSpecialCharToAppend();
			String query = "SELECT resourceid,"+sc+"Database Name"+sc+" from "+queryTable+" where "+sc+"Database"+sc+"='MsSQL'";
			String updateInstance = "UPDATE "+queryTable+" set "+sc+"instance"+sc+" = ?, "+sc+"namedInstance"+sc+" = 'true',"+
					sc+"Database Name"+sc+" = ? where RESOURCEID = ?";
			try
			{
				rs = AMConnectionPool.executeQueryStmt(query);
				ps = AMConnectionPool.getPreparedStatement(updateInstance);
				while(rs.next()) {
					resid = rs.getInt("resourceid");
					dbname = rs.getString("Database Name");
					// 'sales;instance=SQLEXP' is split using 10, the length of ';instance=', so
					// the instance is 'SQLEXP'. The database name is cut at the first ';', giving
					// 'sales', and namedInstance becomes 'true'. Names without ';instance=' are
					// not queued.
					if(dbname.indexOf(";instance=")>=0) {
						String instance = dbname.substring(dbname.indexOf(";instance=")+10);
						dbname = dbname.substring(0,dbname.indexOf(";"));
						ps.setString(1, instance);
						ps.setString(2, dbname);
						ps.setInt(3, resid);
						ps.addBatch();
					}
				}
				AMConnectionPool.executeBatch(ps);
				DBUtil.insertIntoGlobalConfig("am.qm.instancename.update", "true");
			}
			catch(Exception e){
				AMLog.debug( "AMServicePackFixes16 :: updateInstanceNameInQM() :: "
						+"Error occured While updating instance name of mssql in Query monitor :: Error message - "
						+ e.getMessage());
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}

	/**
	 * Only a fresh install gets the retry count 3. On upgrades the key stays absent, and the check
	 * repeats each start without writing anything.
	 */
	private void monitorErrorRetry() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.ssh.wmi.monitor.level.error.retry.count")) {
				return;
			}
			if(NmsUtil.isFreshStart())
			{
				DBUtil.insertIntoGlobalConfig("am.ssh.wmi.monitor.level.error.retry.count", "3");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: monitorErrorRetry() :: "
					+ "Error occured while inserting keys into AM_GLOBALCONFIG."
					+ "Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores the IDs of every existing business view, comma separated, under the config key: views
	 * 3, 7 and 12 give '3,7,12', and an empty table gives an empty value. The key's presence is
	 * the guard, so the list reflects the views present at the first run.
	 */
	private void migrateExistingBusinessViews() {
		String configKey = "am.businessview.originalPosition.migration.viewIds";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if(DBUtil.hasGlobalConfigValue(configKey)) {
				return;
			}

			StringBuilder viewids = new StringBuilder();
			String query = "SELECT VIEWID FROM AM_MONITORGROUP_FLASHVIEWCONFIG";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long viewid = rs.getLong("VIEWID");
				viewids.append(viewid);
				viewids.append(",");
			}
			if(viewids != null && !(viewids.toString().isEmpty())) {
				// Removes the trailing comma left by the loop.
				viewids.deleteCharAt(viewids.length() - 1);
			}
			DBUtil.insertIntoGlobalConfig(configKey, viewids.toString());
		} catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: migrateExistingBusinessViews :: "
					+ "Error occured::" +e.getMessage() );
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Each column is added only when missing: TIMESTAMP with default -1 and SUPPRESSTYPE with
	 * default 0. On SQL Server, a one-time pass also fills NULLs in existing rows with those same
	 * values.
	 */
	public static void addColumntoAMUnManagedNodes(){
		try {
			if(!DBUtil.isColumnExists("AM_UnManagedNodes","TIMESTAMP")) {
				DBUtil.addColumn("AM_UnManagedNodes", "TIMESTAMP", "BIGINT", "", " default -1",true);
			}
			if(!DBUtil.isColumnExists("AM_UnManagedNodes","SUPPRESSTYPE")) {
				DBUtil.addColumn("AM_UnManagedNodes", "SUPPRESSTYPE", "SMALLINT", "", " default 0",true);
			}
			if(!DBUtil.hasGlobalConfigValue("am.unmanagednodes.columns.updated") && DBQueryUtil.isMssql()) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_UnManagedNodes SET TIMESTAMP=-1 where TIMESTAMP is null");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_UnManagedNodes SET SUPPRESSTYPE=0 where SUPPRESSTYPE is null");
				DBUtil.insertIntoGlobalConfig("am.unmanagednodes.columns.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumntoAMUnManagedNodes : Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void insertKeyForWindowsNLBMonitoring() {
		String nlbGlobalConfigKey="am.windows.server.nlb.dc";
		try {
			if(DBUtil.hasGlobalConfigValue(nlbGlobalConfigKey)) {
				return;
			}
			//If any windows monitor has NLB metrics available initially then only we are going to continue Monitor level NLB data collection
			boolean nlbMonitoringStatus = false;
			// Counts NLB rows that still belong to a managed object; a count above zero stores
			// 'true', otherwise 'false'.
			boolean anyServerHavingNLBData=DBUtil.getCount("SELECT COUNT(*) FROM AM_HOST_NLB_CLUSTERED_NODES NLB, AM_ManagedObject AMO WHERE NLB.RESOURCEID=AMO.RESOURCEID")>0;
			if(anyServerHavingNLBData) {
				nlbMonitoringStatus = true;
			}
			DBUtil.insertIntoGlobalConfig(nlbGlobalConfigKey, String.valueOf(nlbMonitoringStatus));
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertKeyForWindowsNLBMonitoring() :: "
					+ "Error occured while inserting keys into AM_GLOBALCONFIG."
					+ "Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The child tables are cleared first because their subqueries read the IDs from
	 * CREDENTIALMANAGER. Deleting the 'Istio' rows there first would leave those subqueries empty.
	 */
	private void deleteIstioCredentailsManager() {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.istio.credentials.manager.removed")) {
			try {
				AMConnectionPool.executeUpdateStmt("DELETE FROM CREDENTIALDETAILS WHERE CREDENTIALID IN (SELECT CREDENTIALID FROM CREDENTIALMANAGER WHERE TYPE = 'Istio')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE CREDENTIALID IN (SELECT CREDENTIALID FROM CREDENTIALMANAGER WHERE TYPE = 'Istio')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM CREDENTIALMANAGER WHERE TYPE = 'Istio'");
				DBUtil.insertIntoGlobalConfig("am.istio.credentials.manager.removed", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16 :: deleteIstioCredentailsManager():: Exception occured while deleteing the credentials manager details." + 
				" Error Message: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fresh installs get am.wmi.total.cpu.process = false; upgrades return early and never get the
	 * key from here.
	 */
	private void processCPUUsage() {
		try {
			if((DBUtil.hasGlobalConfigValue("am.wmi.total.cpu.process")) || (!NmsUtil.isFreshStart()))
			{
				return;
			}
			DBUtil.insertIntoGlobalConfig("am.wmi.total.cpu.process", "false");
		}catch(Exception exception) 
		{
			AMLog.debug("AMServicePackFixes16 :: processCPUUsage() :: "
					+ "Error occured while inserting keys into AM_GLOBALCONFIG."
					+ "Error Message: "+exception.getMessage());
			exception.printStackTrace();
		}
	}
	
	/**
	 * Clears DOMAINPASSWORD on every AM_DOMAINCONTROLLERS row, once.
	 */
	private static void removeADUserPassword() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.um.domain.users.credentials.remove")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_DOMAINCONTROLLERS SET DOMAINPASSWORD=null");
				DBUtil.insertIntoGlobalConfig("am.um.domain.users.credentials.remove", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: removeADUserPassword() :: Exception occured while removing domain user credentials from AM_DOMAINCONTROLLERS table."
					+ " Error Message: "+ e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Runs every start, because JVM system properties do not survive a restart. Non-blank values
     * of the script invocation mode and the WMI encoding are copied into system properties; blank
     * or missing values leave the properties untouched.
     */
    private static void setSystemPropertyForProcessBuilder() {
        try {
            String globalConfigValue = DBUtil.getGlobalConfigValue("am.script.process.invocationmode.runtime");
            String WmiEncodingValue = Constants.getWmiEncoding();
            if(globalConfigValue != null && !globalConfigValue.trim().equals("")) {
                System.setProperty("am.script.process.invocationmode.runtime",globalConfigValue);
            }
            if(WmiEncodingValue != null && !WmiEncodingValue.trim().equals("")) {
                System.setProperty("am.wmi.encoding",WmiEncodingValue);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: setSystemPropertyForProcessBuilder : Exception occured while setting system Property value for Process Builder. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Skipped on the admin server. Each key gets MAX(AGENTID) of its table, or
     * EnterpriseUtil.getDistributedStartResourceId when that value comes back empty. The two keys
     * have separate tries, so one failing does not block the other.
     */
    private void updateRUMEUMMaxAgentId(){
        if(!EnterpriseUtil.isAdminServer()){
            String query = "";
            if(!DBUtil.hasGlobalConfigValue("maxOfRUMAgentId")){
                try{
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RUMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfRUMAgentId", StringUtils.isNotEmpty(agentId)? agentId: EnterpriseUtil.getDistributedStartResourceId());
                }catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateRUMEUMMaxAgentId :: Exception occurred while updating the RUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
            if(!DBUtil.hasGlobalConfigValue("maxOfEUMAgentId")){
                try{
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RBMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId", StringUtils.isNotEmpty(agentId)? agentId: EnterpriseUtil.getDistributedStartResourceId());
                }catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateRUMEUMMaxAgentId :: Exception occurred while updating the EUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once under its own key and rewrites maxOfEUMAgentId with the current MAX(AGENTID)
     * through updateGlobalConfigValue. The caller has already seeded that key.
     */
    private void updateExistingEUMAgentId() {
        if(!EnterpriseUtil.isAdminServer()) {
            String query = "";
            if(!DBUtil.hasGlobalConfigValue("updateExistingEUMAgentId")) {
                try {
                    query = "SELECT MAX(AGENTID) AS AGENTID FROM AM_RBMAGENTDATA";
                    String agentId = DBUtil.getSingleDataFromDB(query);
                    DBUtil.updateGlobalConfigValue("maxOfEUMAgentId", StringUtils.isNotEmpty(agentId) ? agentId : EnterpriseUtil.getDistributedStartResourceId());
                    DBUtil.insertOrUpdateGlobalConfigValue("updateExistingEUMAgentId", "true");
                } catch(Exception ex){
                    AMLog.debug("AMServicePackFixes16 :: updateExistingEUMAgentId :: Exception occurred while updating the existing EUM Agent max id. Error Message: " +ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only while FreeEditionDetails' reset flag is set; the flag is cleared after the reset,
     * so each setting of it causes one reset.
     */
    private void resetTaskSchedulerDetailsForLicenseExpiry(){
        try{
            if(FreeEditionDetails.getResetTaskSchedulerDetails()){
                FreeEditionDetails.getFreeEditionDetails().resetTaskSchedulerForLicenseExpiry();
                FreeEditionDetails.setResetTaskSchedulerDetails(false);
            }
        }catch (Exception exception) {
            AMLog.debug("AMServicePackFixes16 :: resetTaskSchedulerDetailsForLicenseExpiry() :: Error while resetting Task Scheduler details related to license expiry - " +exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Reads its key from the database. Display names containing any of the six HTML entity
     * strings, such as 'App &amp; Co', go through FormatUtil.decodeSplCharacters and are updated
     * one by one. A row that fails, including one with a null name, is logged and skipped. The key
     * is inserted with raw SQL after the loop.
     */
    public void updateEncodedManagedServerName() {
        if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.mas.displayname.decoded")) {
            String getMasListQuery = "SELECT ID,DISPLAYNAME FROM AM_MAS_SERVER";
            String updateMasNameQuery = "UPDATE AM_MAS_SERVER SET DISPLAYNAME=? WHERE ID=?";
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                ArrayList<String> encodeValueList = new ArrayList<>(Arrays.asList("&quot;", "&#39;", "&#96;", "&lt;", "&gt;", "&amp;"));
                rs = AMConnectionPool.executeQueryStmt(getMasListQuery);
                ps = AMConnectionPool.getPreparedStatement(updateMasNameQuery);
                String displayName = "";
                while (rs.next()) {
                    try {
                        displayName = rs.getString("DISPLAYNAME");
                        if (encodeValueList.stream().anyMatch(displayName::contains)) {
                            ps.setString(1, FormatUtil.decodeSplCharacters(displayName));
                            ps.setInt(2, rs.getInt("ID"));
                            AMConnectionPool.executeUpdateStmt(ps);
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes16 :: updateEncodedManagedServerName() :: Error occured While decoding managed server name : displayName:: " +displayName + " Error message - " +e.getMessage());
                    }
                }
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.mas.displayname.decoded','true')");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: updateEncodedManagedServerName() :: Error occured While updating managed server name : Error message - " +e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    /**
     * Plugin builds only: grants PluginAdmin read and delete scopes for managed servers.
     */
    private void insertUserScopeForPluginManagedServers() {
        try {
        	if (PluginUtil.isPlugin()) {
        		if (!DBUtil.hasGlobalConfigValue("am.user.scope.plugin.mas")) {
        			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.MAS.READ')");
        			AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.MAS.DELETE')");
	        		DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.mas", "true");        			
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginManagedServers() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
        }
    }
    
/**
 * Normalises Microsoft 365 endpoint monitor names. The endpoint is the second '_'-separated part
 * of RESOURCENAME; a name with no '_' throws inside the row try and is skipped. Rewritten rows go
 * into one batch, and the key is written after it runs.
 */
private void updateMs365MonitorsEndpointMOResourceNames() {
		
		if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ms365.endpoints.update.resourcename"))
		{
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			String resourcename = null;
			String selectEndpointsQuery = null;
			String[] parts=null;
	        try
	        {
	         List<String> exceptionsList = new ArrayList<>();
	         exceptionsList.add("outlook.office.com:995");
	         exceptionsList.add("outlook.office365.com:993");
	         exceptionsList.add("outlook.office365.com:443");
	         exceptionsList.add("smtp.office365.com:587");
	        selectEndpointsQuery = "SELECT RESOURCENAME, TYPE, RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('Office365_Office365Endpoints_ROW','SharepointOnline_SharepointOnlineEndpoints_ROW','ExchangeOnline_ExchangeOnlineEndpoints_ROW','MicrosoftTeams_MSTeamsEndpoints_ROW')";
	        preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?");	    	
	    	resultSet = AMConnectionPool.executeQueryStmt(selectEndpointsQuery);
	        while (resultSet.next())
	        {
	        	try {
	        		resourcename = resultSet.getString("RESOURCENAME");
	        		parts = resourcename.split("_");
	        		
	        		// Port-check endpoints in the exceptions list keep their names; the rest get an https:// URL,
	        		// with ":443" removed for Teams endpoints and appended for the others
	        		if(!(exceptionsList.contains(parts[1])) || (parts[1].contains("outlook.office365.com:443") && parts[1].startsWith("https://")))
	        		{
	        			 if(parts[1].contains("http://"))
	        			 {
	        				parts[1] = parts[1].replace("http", "https");
	        			 }
	        			 if(!(parts[1].startsWith("https://"))) 
		        		 {
		        			 parts[1]="https://"+parts[1];
		        		 }
		        		 if("MicrosoftTeams_MSTeamsEndpoints_ROW".equals(resultSet.getString("TYPE"))) {
		        			  if(parts[1].endsWith(":443"))
		        			  {
		        				  parts[1] = parts[1].substring(0, parts[1].indexOf(":443"));
		        			  }
		        		 }
		        		else {
		    				  if(!(parts[1].endsWith(":443")))
		        			  {
		    					parts[1]=parts[1]+":443";   		  
		        			  }
		    			}
		        		 resourcename = String.join("_", parts);
		        		 preparedStatement.setString(1, resourcename);
		        		 preparedStatement.setLong(2, resultSet.getLong("RESOURCEID"));
		    			 preparedStatement.addBatch();
	        		}
	        		
	        		} catch (Exception e) {
		    			e.printStackTrace();
		    			AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsEndpointMOResourceNames() :: Error occured while parsing resourcename::" +resultSet.getString("RESOURCENAME")+ "::Message: "+e.getMessage());
		    		}
	        	}	        	
	        	AMConnectionPool.executeBatch(preparedStatement);
	        	DBUtil.insertIntoGlobalConfig("am.ms365.endpoints.update.resourcename", "true");
	        } 
	        catch(Exception e) {
	    	  e.printStackTrace();
	    	  AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsEndpointMOResourceNames() :: Error occured while updating endpoints MO resourcename::Message: "+e.getMessage());
	    	} 
	        finally
	        {
	            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
	        }
		} 
	}

private void updateMs365MonitorsPortCheckEndpointMOResourceNames() {
	 if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ms365.port.check.endpoints.update.resourcename"))
		{
		    PreparedStatement preparedStatement = null;
		    ResultSet resultSet = null;
		    String resourcename = null;
		    String selectEndpointsQuery = null;
		    try
		    {
		    selectEndpointsQuery = "SELECT RESOURCENAME, RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('Office365_Office365Endpoints_ROW','SharepointOnline_SharepointOnlineEndpoints_ROW','MicrosoftTeams_MSTeamsEndpoints_ROW') " +
		    						"AND RESOURCENAME LIKE '%Office365Endpoints_https://management.azure.com%' OR RESOURCENAME LIKE '%Office365Endpoints_https://logincert.microsoftonline.com%' OR RESOURCENAME LIKE '%SharepointOnlineEndpoints_https://spoprod-a.akamaihd.net%' " + 
		    						"OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://mlccdn.blob.core.windows.net%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://compass-ssl.microsoft.com%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://mlccdnprod.azureedge.net%' " + 
		    						"OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://videoplayercdn.osi.office.net%' OR RESOURCENAME LIKE '%MSTeamsEndpoints_https://statics.teams.microsoft.com%'";
		    preparedStatement = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?");   
		    resultSet = AMConnectionPool.executeQueryStmt(selectEndpointsQuery);
		        while (resultSet.next())
			        {
			        	try {
			        		resourcename = resultSet.getString("RESOURCENAME");
			        		preparedStatement.setString(1, resourcename.replace("https://",""));
			        		preparedStatement.setLong(2, resultSet.getLong("RESOURCEID"));
			        		preparedStatement.addBatch();
			        	} catch (Exception e) {
			    			e.printStackTrace();
			    			AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsPortCheckEndpointMOResourceNames() :: Error occured while parsing resourcename::" +resultSet.getString("RESOURCENAME")+ "::Message: "+e.getMessage());
			    		}
			        }
		        	AMConnectionPool.executeBatch(preparedStatement);
		        	DBUtil.insertIntoGlobalConfig("am.ms365.port.check.endpoints.update.resourcename", "true");
		    } 
		    catch(Exception e) {
		    	  e.printStackTrace();
		    	  AMLog.debug("AMServicePackFixes16 :: updateMs365MonitorsPortCheckEndpointMOResourceNames() :: Error occured while updating endpoints MO resourcename::Message: "+e.getMessage());
		    	} 
		    finally
		        {
		            AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
		        }
		 }
}

/**
 * Fills HourlyScheduleInterval and DailyScheduleInterval once each. ReportUtil's values are
 * computed first as fallbacks and replaced by SCHEDULE_INTERVAL from the AM_MinMaxAvgData row with
 * 'DURATION=1' or 'DURATION=2' when that row exists.
 */
public void updateScheduleIntervalValues() {
    ResultSet rs = null;
    ResultSet rs1 = null;
    String hourlyquery = null;
    String dailyquery = null;
    String hourlyvalue=null;
    String dailyvalue=null;

    try {
        hourlyvalue=String.valueOf(ReportUtil.checkHourlyScheduleInterval());
        dailyvalue=String.valueOf(ReportUtil.checkDailyScheduleInterval());

        if(!DBUtil.hasGlobalConfigValue("HourlyScheduleInterval")){

            hourlyquery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=1'";
            rs = AMConnectionPool.executeQueryStmt(hourlyquery);
            if(rs.next()){
                hourlyvalue=rs.getString("SCHEDULE_INTERVAL");
            }

            DBUtil.insertIntoGlobalConfig("HourlyScheduleInterval",hourlyvalue);

        }

        if(!DBUtil.hasGlobalConfigValue("DailyScheduleInterval")){
            dailyquery = "SELECT  SCHEDULE_INTERVAL FROM  AM_DataCleanupInfo  where TABLENAME='AM_MinMaxAvgData' AND CONDITIONS='DURATION=2'";
            rs1 = AMConnectionPool.executeQueryStmt(dailyquery);
            if(rs1.next()){
                dailyvalue=rs1.getString("SCHEDULE_INTERVAL");
            }

            DBUtil.insertIntoGlobalConfig("DailyScheduleInterval",dailyvalue);

        }
    } catch (Exception e) {
        AMLog.debug("AMServicePackFixes16 :: updateScheduleIntervalValues() :: Error occured While updating schedule interval values of Data retention :: Error message - " + e.getMessage());
        e.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSet(rs);
        AMConnectionPool.closeResultSet(rs1);
    }
}


/**
 * Cleans credential names that fail the display-name pattern. Valid names go into uniquenames
 * first, so a cleaned name that collides with one, or with a name cleaned earlier in the loop,
 * gets '_' plus AMSecurityUtil.getAlphaNumericValue(4) appended. Outside the admin server, only
 * IDs below 10000000 are read.
 */
private void replaceSpecialCharsInCredentialName() {

    ResultSet rs = null;
    PreparedStatement ps = null;
    try {
        if (!DBUtil.hasGlobalConfigValue("am.credentialname.specialchars.replaced")) {

            String query = "SELECT CredentialID,Name from CREDENTIALMANAGER";
            if (!EnterpriseUtil.isAdminServer)
                query += " where CredentialID < 10000000";

            rs = AMConnectionPool.executeQueryStmt(query);

            int count = 0;

            HashSet<String> uniquenames = new HashSet<>();
            HashMap<Integer,String> specialNames=new HashMap<>();

            while (rs.next()) {
                String name=rs.getString("Name");
                if(!AMSecurityUtil.isPatternMatched(name,AMSecurityUtil.default_AM_DISPLAYNAME_REGEXVALUE))
                    specialNames.put(rs.getInt("CredentialID"),name);
                else
                    uniquenames.add(name);
            }

            ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALMANAGER SET Name = ? where CredentialID = ?");

            for(Map.Entry<Integer,String> entry:specialNames.entrySet()){
                try {
                    int id = entry.getKey();
                    String existingname = entry.getValue();

                    String updatedname=AMSecurityUtil.replaceSpecialCharsInDisplayName(existingname);
                    // If a name cleans to 'db1' and 'db1' already exists, the stored name becomes
                    // 'db1_' followed by the four characters returned.
                    if(uniquenames.contains(updatedname))
                        updatedname = updatedname+"_"+AMSecurityUtil.getAlphaNumericValue(4);

                    ps.setString(1, updatedname);
                    ps.setInt(2, id);
                    ps.addBatch();
                    count++;
                    uniquenames.add(updatedname);
                    AMLog.debug("AMServicePackFixes16 :: replaceSpecialCharsInCredentialName: Id:" + id + " Old name:" + existingname + " updatedname:" +updatedname);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The batch runs only when at least one name was queued.
            if (count > 0)
                AMConnectionPool.executeBatch(ps);

            // On the admin server, every credential in specialNames is queued for sync, including
            // any whose row failed to queue.
            if(EnterpriseUtil.isAdminServer)
                resyncFailedCredentialUpdate(specialNames);

            DBUtil.insertIntoGlobalConfig("am.credentialname.specialchars.replaced","true");
        }
    } catch (Exception ex) {
        AMLog.debug("AMServicePackFixes16 :: replaceSpecialCharsInCredentialName: Error in updating Credential Name: " + ex.getMessage());
        ex.printStackTrace();
    } finally {
        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
}

    /**
     * Only the IDs are used. Each becomes a map {credentialID: id} passed to
     * CredentialManagerUtil.addCredentialTasktoSync with 'update'. One exception ends the loop for
     * the remaining IDs.
     */
    private void resyncFailedCredentialUpdate(HashMap<Integer,String> credentialNames) {
       try{
           for(int credId:credentialNames.keySet()){
               HashMap credMap = new HashMap();
               credMap.put("credentialID", credId);
               CredentialManagerUtil.addCredentialTasktoSync(credMap, "update");
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }

    /**
     * Guarded by the DBID column. DBID is added NOT NULL DEFAULT -1 and filled from RESOURCEID
     * before the primary key is rebuilt on (DBID, LOGINNAME, COLLECTIONTIME), so existing rows
     * carry their RESOURCEID in DBID when the key is built. Attribute 3841 is then repointed, and
     * 3840 is removed from three tables.
     */
    private static void addNewColumnInSQLDBConnectionTable(){
        try {
            if (!DBUtil.isColumnExists("AM_MSSQL_DBCONNECTION", "DBID")) {
                DBUtil.addColumn("AM_MSSQL_DBCONNECTION", "DBID", "BIGINT", null,"DEFAULT -1 NOT NULL");          //No I18N
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MSSQL_DBCONNECTION SET DBID=RESOURCEID"); //No I18N
                DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_DBCONNECTION"); //No I18N
                DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_DBCONNECTION", "DBID,LOGINNAME,COLLECTIONTIME"); //No I18N
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES SET RESOURCETYPE='MSSQL-DB-server',ATTRIBUTE='Database Connections',DISPLAYNAME='am.webclient.mssql.dbconn.count' where ATTRIBUTEID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT SET REPORTS_ENABLED=2,ISARCHIVEING=0 where ATTRIBUTEID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTESDEPENDENCY SET PARENTID=3101 where CHILDID=3841");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID=3840");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID=3840");//No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID=3840");//No I18N
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addNewColumnInSQLDBConnectionTable() :: Exception occurred while adding DBID column in AM_MSSQL_DBCONNECTION table. Error message is : "+e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Fresh installs only set the key. On upgrades, every old row is first read into
	 * InAppNotification objects, because changeSchemaForInAppNotificationTable drops the DETAILS
	 * column they are read from. Rows that fail to parse are left out of the details and role
	 * tables. If the schema change throws, the method ends before any new rows are written, and
	 * the key stays unset.
	 */
	public void migrateInAppNotificationsToNewSchema() {
		PreparedStatement ps = null;
		ResultSet rs = null;

		String globalConfigkey = "am.inapp.notification.migration";
		List<InAppNotification> notifications = new ArrayList<InAppNotification>();
		try {
			if(DBUtil.hasGlobalConfigValue(globalConfigkey)) {
				return;
			}
			if(NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue(globalConfigkey, "true");
				return;
			}
			String query = "SELECT NOTIFICATIONID, NOTIFICATION_CODE, CATEGORY, UI_TEMPLATE, CREATEDTIME, DETAILS FROM AM_INAPP_NOTIFICATION ORDER BY NOTIFICATIONID";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);

			/** INFO - This loop will just build the notification objects from
			 * the database and dump the content into a pojo. Then the pojo
			 * will be used to load the new tables.*/

			AMLog.debug("AMServicePackFixes16::migrateInAppNotificationsToNewSchema::The Notification details to be migrated are : ");
			while(rs.next()) {
				try {

					//Code - Category - UI template - Created time
					String notificationId = rs.getString("NOTIFICATIONID");
					long code = Long.parseLong(rs.getString("NOTIFICATION_CODE"));
					// Old code 2002 is stored under the code of
					// PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION in the new role mapping rows.
					if(code == 2002l) {
						code = InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION.getCode();
					}
					int category = rs.getInt("CATEGORY");
					InAppNotificationUtil.InAppNotificationTemplate uiTemplate = InAppNotificationUtil.InAppNotificationTemplate.valueOf(rs.getString("UI_TEMPLATE"));
					long createdTime = rs.getLong("CREATEDTIME");

					InAppNotificationDetails notificationDetails = getNotificationDetails(rs.getString("DETAILS"));

					AMLog.debug("Id - "+ notificationId + " :: code - " + code + " :: category - " + category + " :: template - " + rs.getString("UI_TEMPLATE") + " :: details - "+ rs.getString("DETAILS") + " :: createdtime - " + createdTime);

					InAppNotification notification = new InAppNotification();
					notification.setNotificationId(Integer.parseInt(notificationId));
					notification.setNotificationcode((int) code);
					notification.setNotificationCategory(category);
					notification.setNotificationTemplate(uiTemplate);
					notification.setCreatedTime(createdTime);
					notification.setDetails(notificationDetails);

					notifications.add(notification);
				}
				catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes16::migrateInAppNotificationToNewSchema::Error process old noitification details "+e.getMessage());
				}
			}

			//change the table schema
			changeSchemaForInAppNotificationTable();

			//Now load the new tables from the POJO created above
			for(int i=0;i<notifications.size(); i++) {
				InAppNotification notification = notifications.get(i);
				InAppNotificationDAO.persistInAppNotificationDetails(notification.getNotificationId(), notification.getDetails());
				// Maps each notification to the ADMIN and ENTERPRISEADMIN roles.
				List<String> roles = new ArrayList<String>();
				roles.add(UserCreationUtil.ROLES.ADMIN.name());
				roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
				InAppNotificationDAO.persistUserMappingForNotification(notification.getNotificationId(), notification.getNotificationcode(), roles);
			}

			//also change the duplicate notification code to have only one notification id
			AMConnectionPool.executeUpdateStmt("UPDATE AM_INAPP_NOTIFICATION SET NOTIFICATION_CODE = 2001 WHERE NOTIFICATION_CODE = 2002");

			DBUtil.checkAndInsertGlobalConfigValue(globalConfigkey, "true");
			AMLog.debug("AMServicePackFixes16::migrateInAppNotificationsToNewSchema::Migration Successful");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16::migrateInAppNotificationsToNewSchema::Error migrating inapp notifications"+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * On SQL Server, the primary key and the three named indexes are dropped first, since SQL
	 * Server does not alter or drop a column that an index or key depends on; the key and a
	 * three-column index are recreated after the type change. Other dialects drop DETAILS, set NOT
	 * NULL and change the types. Errors are rethrown, so the caller stops before writing its key.
	 */
	private void changeSchemaForInAppNotificationTable() throws Exception {
		try{
			if(DBQueryUtil.isMssql()) {
				DBQueryUtil.dropPrimayKeyConstraint("AM_INAPP_NOTIFICATION");
				AMConnectionPool.executeUpdateStmt("DROP INDEX AM_INAPP_NOTIFICATION0_ndx ON AM_INAPP_NOTIFICATION;");
				AMConnectionPool.executeUpdateStmt("DROP INDEX AM_INAPP_NOTIFICATION1_ndx ON AM_INAPP_NOTIFICATION;");
				AMConnectionPool.executeUpdateStmt("DROP INDEX AM_INAPP_NOTIFICATION2_ndx ON AM_INAPP_NOTIFICATION;");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION DROP COLUMN DETAILS");
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATIONID", "BIGINT NOT NULL"));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATION_CODE", "BIGINT NOT NULL"));
				DBQueryUtil.addPrimaryKeyConstraint("AM_INAPP_NOTIFICATION", "NOTIFICATIONID");
				ArrayList<String> indexingColumns = new ArrayList<>();
				indexingColumns.add("NOTIFICATION_CODE");
				indexingColumns.add("CATEGORY");
				indexingColumns.add("CREATEDTIME");
				DBQueryUtil.createIndex("AM_INAPP_NOTIFICATION", indexingColumns);
			}
			else {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION DROP COLUMN DETAILS");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION ALTER COLUMN NOTIFICATIONID SET NOT NULL");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION ALTER COLUMN NOTIFICATION_CODE SET NOT NULL");
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATIONID", "BIGINT"));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATION_CODE", "BIGINT"));
			}
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Each field is copied only when present. Text that is null or not valid JSON is logged and
	 * yields an empty details object rather than an exception.
	 */
	private InAppNotificationDetails getNotificationDetails(String rsString) {
		InAppNotificationDetails details = new InAppNotificationDetails();
		try {
			JSONObject object = new JSONObject(rsString);
			if(object.has("title")) {
				details.setTitle(object.getString("title"));
			}
			if(object.has("content")) {
				details.setContent(object.getString("content"));
			}
			if(object.has("url")) {
				details.setUrl(object.getString("url"));
			}
			if(object.has("imagePath")) {
				details.setImagePath(object.getString("imagePath"));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16::getNotificationDetails::Problem processing notification details from DB"+e.getMessage());
		}
		return details;
	}
	
	/**
	 * Reads its key from the database, deletes the two cloud inventory rows and inserts the key
	 * with raw SQL; only a SQLException is caught.
	 */
	private void removeInventoryDataForAmazonAndAzure() {
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB(
				"am.cloud.inventory.remove.aws.azure.entries")) {

			try {
				AMConnectionPool
						.executeUpdateStmt("DELETE FROM METRACK_CLOUD WHERE NAME IN ('AmazonInventory','AzureInventory')");
				AMConnectionPool
						.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.cloud.inventory.remove.aws.azure.entries','true')");
			} catch (SQLException e) {
				AMLog.debug(
						"AMServicePackFixes16::removeInventoryDataForAmazonAndAzure()::Exception while deleting the existing inventory data for Amazon and Azure::Message="
								+ e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Guarded only by USEDNUMBERS in AM_SAP_SpoolInfo; the twelve AM_SAP_UpdateInfo columns are
	 * added in the same block and are not checked one by one. The FLOAT columns pass 53 as their
	 * size.
	 */
	public void addNewColumnForUpdateTabSAP(){
		try {
			if(!DBUtil.isColumnExists("AM_SAP_SpoolInfo", "USEDNUMBERS")) {
				DBUtil.addColumn("AM_SAP_SpoolInfo", "USEDNUMBERS", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "TOTALUPD1WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "RUNNINGUPD1WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "WAITINGUPD1WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "STOPPEDUPD1WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "RESPONSETIMEUPD1", "FLOAT", "53", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "UTILISATIONUPD1", "FLOAT", "53", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "TOTALUPD2WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "RUNNINGUPD2WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "WAITINGUPD2WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "STOPPEDUPD2WP", "INTEGER", "", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "RESPONSETIMEUPD2", "FLOAT", "53", "", false, false);
				DBUtil.addColumn("AM_SAP_UpdateInfo", "UTILISATIONUPD2", "FLOAT", "53", "", false, false);
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: addNewColumnForUpdateTabSAP() :: Error occured while adding column. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Skipped on the admin server. When the Query Monitor has no 'Execution Time' table row, one
	 * is built with INSERT ... SELECT from the 'QueryMonitor' type and the group of
	 * data-collection attribute 5004. The key is written whether or not a row was added.
	 */
	private void insertQMExeTimeTableEntryIfMissing() {
		String query;
		ResultSet rs = null;
		if(DBUtil.getGlobalConfigValueasBoolean("am.qm.exetimetable.insert")){
			return;
		}
		if(EnterpriseUtil.isAdminServer()){//No I18N
			return;
		}
		try{
			query = "SELECT SCRIPTID FROM AM_SCRIPT_TABLES where TABLENAME = 'Execution Time'";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (!rs.next()) {
				//table entry doesnt exist
				query = "INSERT into AM_SCRIPT_TABLES SELECT AM_MONITOR_TYPES.TYPEID, 'Execution Time', AM_CAM_DC_ATTRIBUTES.GROUPID, 'Queries','|','','YES','' FROM AM_MONITOR_TYPES, AM_CAM_DC_ATTRIBUTES WHERE AM_MONITOR_TYPES.TYPENAME='QueryMonitor' AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=5004";
				AMConnectionPool.executeUpdateStmt(query);
			}
			DBUtil.insertIntoGlobalConfig("am.qm.exetimetable.insert", "true");
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertQMExeTimeTableEntryIfMissing() :: Error occured While inserting Execution time table entry of Query monitor :: Error message - " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Not called from fixIssues. For each Azure monitor, it lists the distinct child types and
	 * adds to a stop list each known child service missing from AzureServices. Selected
	 * 'VirtualMachines' with children AzureVirtualMachine and AzureSQLDatabase gives AzureServices
	 * 'VirtualMachines,SQLDatabases', AzureServicesToStopDiscovery 'SQLDatabases' and
	 * AdvancedSettings 'True'. With no additions, AzureServices is unchanged and the other two are
	 * 'False'.
	 */
	public void updateStopDiscoveryForExistingAzureMonitors() {
		if(DBUtil.hasGlobalConfigValue("am.azure.update.stop.discovery")) {
			return;
		}
		String azureTypeId = null;
		try {
			azureTypeId = Constants.getTypeId("MicrosoftAzure"); //No iI18N
			if (azureTypeId == null || "-1".equals(azureTypeId) || !DBUtil.isColumnExists("AM_ARGS_" + azureTypeId, "AdvancedSettings")) { //No I18N
				return;
			}
			PreparedStatement azureMonitorsStmt = null;
			ResultSet azureMonitorsRs = null;

			try {
				// fetch list of azure monitors
				String azureMonitorsQuery = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + ", " + DBQueryUtil.escapeDBColumn("AzureServices") + ", " + DBQueryUtil.escapeDBColumn("AzureAccountType") + " FROM AM_ARGS_" + azureTypeId;
				azureMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
				azureMonitorsRs = azureMonitorsStmt.executeQuery();

				while(azureMonitorsRs.next()) {
					String azureResID = azureMonitorsRs.getString("resourceid");
					String selectedServices = azureMonitorsRs.getString("AzureServices");
		
					PreparedStatement getChildPS = null;
					ResultSet getChildRS = null;
					PreparedStatement insertSD = null;
					try {
						String getChildQuery = "SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?)"; //No I18N
						getChildPS = AMConnectionPool.getPreparedStatement(getChildQuery);
						getChildPS.setInt(1, Integer.parseInt(azureResID));
						getChildRS = getChildPS.executeQuery();
	
						//Get the children of the azure parent and find which services is to be stopped discovery
						StringJoiner stopDiscovery = new StringJoiner(",");
						while(getChildRS.next()){
							String service = getChildRS.getString(1);
							String currentService = "";
							// contains is a substring test on the comma-separated selection.
							if("AzureVirtualMachine".equalsIgnoreCase(service) && !selectedServices.contains("VirtualMachines")) { //No I18N
								currentService = "VirtualMachines"; // No I18N
							}
							else if("AzureStorageAccount".equalsIgnoreCase(service) && !selectedServices.contains("StorageAccounts")){ // No I18N
								currentService = "StorageAccounts"; // No I18N
							}
							else if("AzureSQLDatabase".equalsIgnoreCase(service) && !selectedServices.contains("SQLDatabases")){ // No I18N
								currentService = "SQLDatabases"; // No I18N
							}
							else if("AzureARMServiceBus".equalsIgnoreCase(service) && !selectedServices.contains("ServiceBus")){ // No I18N
								currentService = "ServiceBus"; // No I18N
							}
							else if("AzureKubernetesService".equalsIgnoreCase(service) && !selectedServices.contains("KubernetesServices")){ // No I18N
								currentService = "KubernetesServices"; // No I18N
							}
							else if("AzureSQLManagedInstance".equalsIgnoreCase(service) && !selectedServices.contains("SQLManagedInstance")){ // No I18N
								currentService = "SQLManagedInstance"; // No I18N
							}
							else if("AzureLoadBalancer".equalsIgnoreCase(service) && !selectedServices.contains("LoadBalancer")){ // No I18N
								currentService = "LoadBalancer"; // No I18N
							}
							if(!"".equals(currentService)) {
								stopDiscovery.add(currentService);
							}
						}
						insertSD = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureTypeId + " SET " + DBQueryUtil.escapeDBColumn("AzureServices") + "=?, " + DBQueryUtil.escapeDBColumn("AzureServicesToStopDiscovery") + "=?, " + DBQueryUtil.escapeDBColumn("AdvancedSettings") + "=? WHERE RESOURCEID=?");
						insertSD.setString(1, selectedServices + (stopDiscovery.length() > 0 ? "," + stopDiscovery.toString() : ""));
						insertSD.setString(2, stopDiscovery.length() > 0 ? stopDiscovery.toString() : "False");
						insertSD.setString(3, stopDiscovery.length() > 0 ? "True" : "False");
						insertSD.setInt(4, Integer.parseInt(azureResID));
						insertSD.execute();
					}
					catch(Exception e) {
						AMLog.debug("AMServicePackFixes16::updateStopDiscoveryForExistingAzureMonitors()::Error in updating args table for azure monitor "+azureResID);
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closeResultSetandPrepStmt(getChildRS, getChildPS);
						AMConnectionPool.closePreparedStatement(insertSD);
					}
				}
				DBUtil.insertIntoGlobalConfig("am.azure.update.stop.discovery", "true");
			}
			catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::updateStopDiscoveryForExistingAzureMonitors()::Error in fetching list of azure monitors from args table");
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(azureMonitorsRs, azureMonitorsStmt);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16::updateStopDiscoveryForExistingAzureMonitors()::Error in getting type ID for 'MicrosoftAzure' monitor type");
			e.printStackTrace();
		}
	}	
	
	/**
	 * The key is written only after the widening ALTER succeeds; getAlterColumnQuery builds the
	 * statement for the current dialect.
	 */
	private void increaseValueColSizeInServerConfig(){
		if (DBUtil.hasGlobalConfigValue("AM_SERVERCONFIG_VALUE_Column_size_change")) {
			return;
		}
		String query = DBQueryUtil.getAlterColumnQuery("AM_SERVERCONFIG", "VALUE", "VARCHAR(5000)");
		try{
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.debug("AMServicePackFixes16 :: increaseValueColSizeInServerConfig() :: increased VALUE column size in AM_ServerConfig to 5000");
			DBUtil.insertOrUpdateGlobalConfigValue("AM_SERVERCONFIG_VALUE_Column_size_change", "true");
		}catch(Exception exception){
			AMLog.debug("AMServicePackFixes16 :: increaseValueColSizeInServerConfig() :: Exception when increasing the value column size in AM_ServerConfig : " + exception.getMessage());
			exception.printStackTrace();
		}
	}

	/**
	 * Skipped during data pre-population. PostgreSQL needs 'ALTER COLUMN ... TYPE', so ' TYPE' is
	 * spliced in only there. On PostgreSQL, every BACKUPNAME also gets the backup folder prefixed:
	 * root /opt/x and name 'db_1.zip' give '/opt/x/backup/db_1.zip'.
	 */
	private void changeSchemaForDBBackupDetailsTable() {
		if (DBUtil.hasGlobalConfigValue("am.dbbackup.backupname.max.length") || Boolean.getBoolean("isDataPrePopulationStart")) {
			return;
		}

		PreparedStatement ps = null;
		String backupFolderPath = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator;
		String updateQuery = "UPDATE AM_DBBackupDetails SET BACKUPNAME = CONCAT(?,BACKUPNAME)";
		String type = "";
		boolean isPgsql = DBQueryUtil.isPgsql();
		if (isPgsql) {
			type = " TYPE";
		}
		try {
			AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_DBBackupDetails ALTER COLUMN BACKUPNAME" + type + " VARCHAR(2400)");
			if (isPgsql) {
				ps = AMConnectionPool.getPreparedStatement(updateQuery);
				ps.setString(1, backupFolderPath);
				ps.executeUpdate();
			}
			DBUtil.insertIntoGlobalConfig("am.dbbackup.backupname.max.length", "true");	
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes::changeSchemaForDBBackupDetailsTable : Exception occurred while changing schema of AM_DBBackupDetails.");
			e.printStackTrace();
		} finally {
			if (isPgsql) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}


    /**
     * Adds BACKUPFOLDERPATH NOT NULL DEFAULT '' only when missing; there is no key.
     */
    private void changeSchemaForScheduleBackupDetailsTable() {
        if(!DBUtil.isColumnExists("AM_ScheduleBackupDetails", "BACKUPFOLDERPATH")){
            try {
                DBUtil.addColumn("AM_ScheduleBackupDetails", "BACKUPFOLDERPATH", "VARCHAR", "2000", "NOT NULL DEFAULT ''", false);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes::changeSchemaForScheduleBackupDetailsTable : Exception occurred while changing schema of AM_ScheduleBackupDetails.");
            }

        }
    }
    
    
    /**
     * Plugin builds only: grants PluginAdmin read and write on the SMS gateway API.
     */
    private void insertUserScopeForPluginSMSGatewayAPI(){
        try{
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.smsgateway")){
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.SMSGateway.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.SMSGateway.WRITE')");

                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.smsgateway", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginSMSGatewayAPI() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Guarded by the AM_SMSGATEWAYACTION.PROVIDER column. The gateway's PROVIDER is read first.
     * For 'CLICKATELL', the decoded TEMPLATEPARAMS JSON is rewritten before the column is added,
     * filled with that provider and made NOT NULL.
     */
    public static void migrationForMultipleGateways() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (!DBUtil.isColumnExists("AM_SMSGATEWAYACTION", "PROVIDER")) {
                String providerName = DBUtil.getSingleDataFromDB("SELECT PROVIDER FROM AM_SMSGATEWAY");
                if ((providerName != null) && providerName.equals("CLICKATELL")) {
                    StringBuffer queryString = new StringBuffer();
                    queryString.append("SELECT ").append(DBQueryUtil.decodeToString("TEMPLATEPARAMS"));
                    queryString.append(" AS TEMPLATEPARAMS from AM_SMSGATEWAY");
                    ps = AMConnectionPool.getPreparedStatement(queryString.toString());
                    rs = ps.executeQuery();
                    String paramsJson = "";
                    if (rs.next()) {
                        paramsJson = rs.getString("TEMPLATEPARAMS");
                    }
                    // The SELECT statement is closed before ps is reused for the UPDATE.
                    AMConnectionPool.closePreparedStatement(ps);
                    JsonObject templateParams = new JsonObject();
                    JsonParser jsonParser = new JsonParser();
                    if (!(paramsJson.equals(""))) {
                        templateParams = (JsonObject) jsonParser.parse(paramsJson);
                        // An empty clickatellAPIKey turns every 'platform' in the JSON text into
                        // 'communicator', and a non-empty key does the reverse. The replace works
                        // on the raw text, so matching substrings anywhere in the JSON change too.
                        if (templateParams.get("clickatellAPIKey").getAsString().equals("")) {
                            paramsJson = paramsJson.replace("platform", "communicator");
                        } else {
                            paramsJson = paramsJson.replace("communicator", "platform");
                        }
                        // The value is written back through DBQueryUtil.encode, in the encoded
                        // form it was read from.
                        String query = "update AM_SMSGATEWAY set TEMPLATEPARAMS=" + DBQueryUtil.encode("?");
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setString(1, paramsJson);
                        AMConnectionPool.executeUpdateStmt(ps);
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
                // NOT NULL is applied further down, after the column has been filled with the
                // provider.
                DBUtil.addColumn("AM_SMSGATEWAYACTION", "PROVIDER", "VARCHAR", "20","",true);
                if (providerName != null) {
                    String query = "update AM_SMSGATEWAYACTION set PROVIDER=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, providerName);
                    AMConnectionPool.executeUpdateStmt(ps);
                    // Plugin builds also record the provider once under
                    // PLUGIN_SMS_GATEWAY_CONFIGURATION.
                    if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("PLUGIN_SMS_GATEWAY_CONFIGURATION")) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_SMS_GATEWAY_CONFIGURATION", providerName);
                    }
                }
                // SQL Server restates the column, here as VARCHAR(10) NOT NULL; other dialects
                // only set NOT NULL.
                if (DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SMSGATEWAYACTION ALTER COLUMN PROVIDER VARCHAR(10) NOT NULL");
                } else {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SMSGATEWAYACTION ALTER COLUMN PROVIDER SET NOT NULL");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: multipleGatewaySupportAndPPMFix : Exception occured while support and fix multiple gateway");
            e.printStackTrace();
            return;
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    
    
    /*
     * Removing the non-required attributes from the AM_PredefinedThreshold.
     */
        public void removeStraysInAM_PredefinedThreshold(){
            // Not called from fixIssues. Deletes AM_PredefinedThreshold rows with an empty
            // RESOURCETYPE and, on the admin server, one named threshold profile. The key is read
            // from the database and inserted with raw SQL.
            if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.predefined.threshold.stray.removal")){
                     try{
                      AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE RESOURCETYPE = '';");  
                      
                      if (EnterpriseUtil.isAdminServer()){
                      AMConnectionPool.executeQueryStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Azure Standard Load Balancer Data Path Availability'");                  
                      }
                      AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.predefined.threshold.stray.removal','true')");
                     }catch(SQLException e){
                     AMLog.debug("AMServicePackFixes16::removeStraysInAM_PredefinedThreshold()::Exception while deleting the entries::Message="+e.getMessage());
                       e.printStackTrace();
                      
                     }
            }
        }

        /**
         * The key holds the association limit, 500, and its presence skips the routine. Existing
         * models are deleted when a models/backup folder exists; both paths are relative to the
         * working directory. ISDEFAULT is added NOT NULL DEFAULT 0, every profile is set to 0, and
         * StartupThresholdProfileAssociationHandler associates profiles before the key is written.
         */
        private void associateAdaptiveDeviationProfileforMLThresholds() {           // NO OTHER I18N
            if (DBUtil.hasGlobalConfigValue("am.thresholds.default.ml.profile.limit.to")) {
                return;
            }
            try {
                // Deleting existing models that are Incorrect
                try {
                    File incorrectModelDirectory = new File("." + File.separator + "models" + File.separator + "backup");
                    if (incorrectModelDirectory.exists()) {
                        FileUtils.deleteDirectory(new File("." + File.separator + "models"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Adding column : ISDEFAULT 
                DBUtil.addColumn("AM_THRESHOLDCONFIG", "ISDEFAULT", "SMALLINT", null, "DEFAULT 0 NOT NULL", true); // No OTHER I18N

                // Updating all existing profiles to be not default
                AMConnectionPool.executeUpdateStmt("UPDATE AM_THRESHOLDCONFIG SET ISDEFAULT = 0");                  // NO OTHER I18N

                // Associating profile for resources
                StartupThresholdProfileAssociationHandler startupThresholdAssociation = new StartupThresholdProfileAssociationHandler();
                startupThresholdAssociation.checkAndAssociate();

                // Storing the association limit
                DBUtil.insertIntoGlobalConfig("am.thresholds.default.ml.profile.limit.to", "500"); //NO OTHER I18N
            } catch (Exception exception) {
                AMLog.debug("AMServicePackFixes16 :: associateAdaptiveDeviationProfileforMLThresholds() :: Error occured While creating profile for Adaptive ML thresholds :: Error message - " + exception.getMessage());
                exception.printStackTrace();
            }
        }

        /**
         * Widens three AM_LAMA_DETAILS columns to VARCHAR(100) and changes the two API columns to
         * NVARCHAR(MAX) on SQL Server or TEXT elsewhere, then adds status, URL, timing and
         * response columns. Here the type string carries its own length, with an empty size
         * argument. One key covers the whole set.
         */
        public void alterLamaTables() {
            if (DBUtil.hasGlobalConfigValue("am.lama.columns.updated")) {
                return;
            }
            try {
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "MEMBERID", "VARCHAR(100)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "USERNAME", "VARCHAR(100)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "DISPLAYNAME", "VARCHAR(100)"));
                if (DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "TRADINGAPI", "NVARCHAR(MAX)"));
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "AUTHENTICATIONAPI", "NVARCHAR(MAX)"));
                } else {
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "TRADINGAPI", "TEXT"));
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "AUTHENTICATIONAPI", "TEXT"));
                }
                DBUtil.addColumn("AM_LAMA_DETAILS", "STATUS", "INTEGER", "", " default 1", true);
                DBUtil.addColumn("AM_LAMA_DETAILS", "URL", "VARCHAR(255)", "", "", true);
                DBUtil.addColumn("AM_LAMA_DETAILS", "TIMEOUT", "INTEGER", "", "", true);
                DBUtil.addColumn("AM_LAMA_DETAILS", "DELAYTIME", "INTEGER", "", "", true);
                DBUtil.addColumn("AM_LAMA_DATA_PUSH", "RESPONSE_CODE", "VARCHAR(10)", "", "", true);
                DBUtil.addColumn("AM_LAMA_DATA_PUSH", "ERROR_CODE", "VARCHAR(10)", "", "", true);
                DBUtil.insertIntoGlobalConfig("am.lama.columns.updated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: Changing  column types in LAMA tables. Exception occured :: " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * WebLogic 12 thread pools: the table of the stuck and standby thread counts that
         * WLS12DataCollector stores (AM_WLS_ThreadData_EXT) and their attributes 75901 and 75902,
         * children of the thread pool health attribute 228.
         */
        private void createAttributesForWeblogic() {
            // The table is created only if missing, and each attribute is skipped when
            // DBUtil.getAttributeId('THREAD', name) already finds it, so a rerun after a partial
            // failure adds no duplicates. Each attribute needs three rows: AM_ATTRIBUTES, the
            // AM_ATTRIBUTES_EXT row that ties it to its column in AM_WLS_ThreadData_EXT, and a
            // dependency row under 228.
            if (DBUtil.getGlobalConfigValueasBoolean("am.wls.thread.ext.attributes.created")) {
                return;
            }
            PreparedStatement ps = null;
            try {
                if (!DBUtil.isTableExists("AM_WLS_ThreadData_EXT")) {
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_WLS_ThreadData_EXT (ID BIGINT NOT NULL, COLLECTIONTIME BIGINT NOT NULL, STUCKTHREADCOUNT BIGINT, STANDBYTHREADCOUNT BIGINT, PRIMARY KEY (ID, COLLECTIONTIME))");
                }
                String[][] attributes = {{"75901", "StuckThreadCount", "Stuck Thread Count", "STUCKTHREADCOUNT"}, {"75902", "StandbyThreadCount", "Standby Thread Count", "STANDBYTHREADCOUNT"}};
                for (String[] attribute : attributes) {
                    int attributeId = Integer.parseInt(attribute[0]);
                    if (DBUtil.getAttributeId("THREAD", attribute[1]) != -1) {
                        continue;
                    }
                    ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (?,?,?,?,?,?)");
                    ps.setInt(1, attributeId);
                    ps.setString(2, "THREAD");
                    ps.setString(3, attribute[1]);
                    ps.setInt(4, 0);
                    ps.setString(5, attribute[2]);
                    ps.setString(6, "");
                    ps.executeUpdate();
                    AMConnectionPool.closePreparedStatement(ps);
                    ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    ps.setInt(1, attributeId);
                    ps.setString(2, "AM_WLS_ThreadData_EXT");
                    ps.setString(3, "ID");
                    ps.setString(4, "-1");
                    ps.setString(5, attribute[3]);
                    ps.setString(6, "COLLECTIONTIME");
                    ps.setInt(7, 2);
                    ps.setString(8, "");
                    ps.setInt(9, 0);
                    ps.setInt(10, 0);
                    ps.setString(11, "");
                    ps.setString(12, attribute[1]);
                    ps.setString(13, "");
                    ps.executeUpdate();
                    AMConnectionPool.closePreparedStatement(ps);
                    ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) VALUES (?,?)");
                    ps.setInt(1, 228);
                    ps.setInt(2, attributeId);
                    ps.executeUpdate();
                    AMConnectionPool.closePreparedStatement(ps);
                    // Cleared after closing, so the finally block does not close the same
                    // statement twice.
                    ps = null;
                }
                DBUtil.insertIntoGlobalConfig("am.wls.thread.ext.attributes.created", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16 :: createAttributesForWeblogic() :: Exception occured :: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }

        /**
         * Removes four attribute IDs from five attribute and RCA tables, once.
         */
        private void deleteSQLSubscriptionHiddenAttributes() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.delete.subscription.hiddenattrib")) { // No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES where ATTRIBUTEID in (8033,8034,8035,8036)");// No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (8033,8034,8035,8036)");// No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in (8033,8034,8035,8036)");// No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_RCARULESMAPPER where ATTRIBUTE in (8033,8034,8035,8036)");// No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID in (8033,8034,8035,8036)");// No I18N
                DBUtil.insertIntoGlobalConfig("am.mssql.delete.subscription.hiddenattrib", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: deleteSQLSubscriptionHiddenAttributes() :: Error occured while deleting SQL Subscription attributes :: Error message - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds OVERALLSTATUS as VARCHAR(20) once.
     */
    private void addOverAllStatusColumnForPublication() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.add.overallstatus.column")) {
                DBUtil.addColumn("AM_MSSQL_REPLPUBLICATIONS", "OVERALLSTATUS", "VARCHAR", "20", "", true);
                DBUtil.insertIntoGlobalConfig("am.mssql.add.overallstatus.column", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addOverAllStatusColumnForPublication() :: Error occured while adding OVERALLSTATUS column in AM_MSSQL_REPLPUBLICATIONS  :: Error message - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads its key from the database. It gathers monitor types whose global interface component
     * STATUS is 'true': 'Windows' expands to sixteen Windows type names and 'Linux' to itself.
     * Each matching monitor goes to NetworkInterfaceMigration.startMigration. On the admin server
     * this covers only IDs from 10000 up to, but not including, 10000000.
     */
    private void netInterfaceMigration() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if (DBUtil.getGlobalConfigValueAsBooleanFromDB("server.netInterface.migration.completed")) {     //No I18N
                return;
            }
            List<String> typeList = new ArrayList<>();
            // LIKE '%Interface%' matches the 'NetworkInterface' component rows.
            ps = AMConnectionPool.getPreparedStatement("SELECT MONITORTYPE FROM AM_GLOBAL_DISABLECOLLECTION WHERE COMPONENTNAME like '%Interface%' AND STATUS='true'");  //No I18N
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                if ("Windows".equals(rs.getString(1))) //No I18N
                {
                    typeList.addAll(Arrays.asList(new String[]{"Windows 2000", "Windows XP", "Windows 2003", "Windows Vista", "Windows 2008", "Windows 7", "Windows 8", "Windows 10", "Windows 2012", "Windows 2016", "Windows 2019", "Windows 11", "Windows 2022", "WindowsNT", "WindowsNT_Server", "Windows95"}));   // No I18N
                } else if ("Linux".equals(rs.getString(1))) {
                    typeList.add("Linux");
                }
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            if(!typeList.isEmpty()){
            String query = "SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE IN "+DBUtil.getInConditonQueryfromList(typeList);
            if(EnterpriseUtil.isAdminServer()){
                query=query+" AND RESOURCEID >= 10000 AND RESOURCEID < 10000000";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            StringJoiner resIDs=new StringJoiner(",");
            while (rs.next()) {
                long resourceId = rs.getLong("RESOURCEID");     // No I18N
                String resName = rs.getString("RESOURCENAME");      // No I18N
                NetworkInterfaceMigration.startMigration(resourceId, resName);
                resIDs.add(resourceId+"");
            }
            AMLog.serverOut("netInterfaceMigration :: IDs migrated :"+resIDs.toString());   // No I18N
            }
            // Upgrades on a non-admin server with Linux selected also get a 'Network Interface
            // Status' profile with ID MAX(ID)+1 and a 'down' pattern. That profile is attached to
            // attribute 690 of every NetInterface child of a Linux host in SSH or TELNET mode.
            if (!NmsUtil.isFreshStart() && !EnterpriseUtil.isAdminServer() && typeList.contains("Linux")) { // No I18N
                int thresholdID = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG")); // No I18N
                thresholdID++;
                AMLog.debug("AMServicePackFixes16 :: netInterfaceMigration :: Threshold profile creation with " + thresholdID);  // No I18N
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID, NAME, TYPE, DESCRIPTION, CRITICALTHRESHOLDCONDITION, "   // No I18N
                        + "CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, "   // No I18N
                        + "INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE) VALUES "   // No I18N
                        + "("+thresholdID+", "   // No I18N
                        + "'Network Interface Status', 3, 'This is a preconfigured Threshold for Network Interface State', 'QL', " // No I18N
                        + "-1, 'Critical Alarm Message', 'QL', -1, 'Warning Alarm Message', 'NQ', -1, 'Clear Alarm message')");  // No I18N              
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG VALUES ("+thresholdID+", 'down', 'down', 'down')");    // No I18N
                // associate profile
                String profileAssocQry = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER SELECT childmo.RESOURCEID, 690, "+thresholdID+" FROM AM_ManagedObject, AM_HOSTINFO, "   // No I18N
                        + "AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject childmo on childmo.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "  // No I18N
                        + "WHERE AM_ManagedObject.RESOURCEID=AM_HOSTINFO.RESOURCEID AND AM_ManagedObject.TYPE='Linux' AND "   // No I18N
                        + "AM_HOSTINFO.MODE IN ('SSH','TELNET') AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND "   // No I18N
                        + "childmo.TYPE='NetInterface'";    // No I18N
                AMConnectionPool.executeUpdateStmt(profileAssocQry);
                // A managed server also records the association query narrowed to its resource
                // range. A start of 1000000 and an end of 2000000 append 'AND
                // AM_ManagedObject.RESOURCEID >= 1000000 AND AM_ManagedObject.RESOURCEID <
                // 2000000' after childmo.TYPE='NetInterface', inside the WHERE clause.
                if(EnterpriseUtil.isManagedServer()){
                    int startRange=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                    int endRange=EnterpriseUtil.getDistributedEndResourceId();
                    profileAssocQry=profileAssocQry+ " AND AM_ManagedObject.RESOURCEID >= "+ startRange +" AND AM_ManagedObject.RESOURCEID < "+endRange;
                    EnterpriseUtil.addUpdateQueryToFile(profileAssocQry);
                }
                AMLog.debug("AMServicePackFixes16 :: netInterfaceMigration :: Threshold profile association completed"); // No I18N
            }
            DBUtil.insertIntoGlobalConfig("server.netInterface.migration.completed", "true"); // No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: netInterfaceMigration :: Error occured while populating cache for Migration. Error Message: " + e.getMessage());  // No I18N
            e.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Fresh installs only set the key. Upgrades change AM_NETWORKINTERFACE.STATUS to VARCHAR(50)
     * with default '-1' and make attribute 690 type 5 with thresholds enabled. The old codes 1 to
     * 4 become 'up', 'down', 'testing' and 'unknown', so '2' becomes 'down'; the type change comes
     * first so the text values fit.
     */
    private void updateNetInterfaceStatus() {
        if(DBUtil.hasGlobalConfigValue("AM_NETWORKINTERFACE_Status_Column_Migration")){  // No I18N
            return;
        }
        try {
              if(NmsUtil.isFreshStart()){
                  DBUtil.insertOrUpdateGlobalConfigValue("AM_NETWORKINTERFACE_Status_Column_Migration", "true");  // No I18N
                  return;
              }

              String query = DBQueryUtil.getAlterColumnQuery("AM_NETWORKINTERFACE", "STATUS", "VARCHAR(50)");      // No I18N

              // On SQL Server, a column's default constraint blocks a type change, so it is
              // dropped, the column is altered, and a constraint of the same name is added back
              // with '-1'.
              if(DBQueryUtil.isMssql()){
                  String defaultConstraint= DBUtil.getDefaultConstraint_MSSQL("STATUS","AM_NETWORKINTERFACE");     // No I18N
                  AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_NETWORKINTERFACE DROP CONSTRAINT " + defaultConstraint);    // No I18N
                  AMConnectionPool.executeUpdateStmt(query);
                  AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT " + defaultConstraint + " DEFAULT '-1' FOR STATUS");     // No I18N
                  AMLog.debug("AMServicePackFixes16 :: updateNetInterfaceStatus() :: defaultConstraint ::" + defaultConstraint);   // No I18N
              }
              else{
                  AMConnectionPool.executeUpdateStmt(query);
                  DBQueryUtil.addDefaultConstraint("AM_NETWORKINTERFACE", "STATUS", "-1");  //NO I18N
              }

              AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=5 Where ATTRIBUTEID=690");  // No I18N
              AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET ENABLE_THRESHOLD=1 Where ATTRIBUTEID=690");  // No I18N

              AMConnectionPool.executeUpdateStmt("UPDATE AM_NETWORKINTERFACE SET STATUS='up' Where STATUS='1'");  // No I18N
              AMConnectionPool.executeUpdateStmt("UPDATE AM_NETWORKINTERFACE SET STATUS='down' Where STATUS='2'");  // No I18N
              AMConnectionPool.executeUpdateStmt("UPDATE AM_NETWORKINTERFACE SET STATUS='testing' Where STATUS='3'");  // No I18N
              AMConnectionPool.executeUpdateStmt("UPDATE AM_NETWORKINTERFACE SET STATUS='unknown' Where STATUS='4'");  // No I18N

              AMLog.debug("AMServicePackFixes16 :: updateNetInterfaceStatus() :: changed status column type to VARCHAR in AM_NETWORKINTERFACE");  // No I18N
              DBUtil.insertOrUpdateGlobalConfigValue("AM_NETWORKINTERFACE_Status_Column_Migration", "true");  // No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: updateNetInterfaceStatus() :: Exception when increasing the value column size "  // No I18N
                + "in AM_ServerConfig : " + e.getMessage());  // No I18N
            e.printStackTrace();
        }
    }

	/**
	 * Azure monitors support an 'All-Supported-Services' choice, stored in the
	 * 'AM_ARGS_<MicrosoftAzure Type ID>' table.
	 * <br>
	 * For existing Azure Infra monitors, checks whether their selected services contain every entry of
	 * Constants.AZURESUPPORTEDSERVICES, and if so changes the value in the 'AM_ARGS_<TypeID>' table
	 * to 'All-Supported-Services'.
	 */
	public void updateAzureServicesForExistingAzureMonitors() {
		// A monitor converts when every entry of Constants.AZURESUPPORTEDSERVICES appears as a
		// substring of its AzureServices: with supported [A, B], 'A,B,C' converts and 'A' does
		// not. The UPDATE is prepared when the first monitor converts, and the batch runs only
		// then. A missing type ID leaves the key unset.
		if (!DBUtil.hasGlobalConfigValue("am.update.azure.services")) {
			String azureTypeId = null;
			PreparedStatement azureMonitorsStmt = null;
			ResultSet azureMonitorsRs = null;
			PreparedStatement insertAllServicesStmt = null;
			try {
				azureTypeId = Constants.getTypeId("MicrosoftAzure");
				if (azureTypeId != null && !"-1".equals(azureTypeId)) {
					String azureMonitorsQuery = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + ", "+ DBQueryUtil.escapeDBColumn("AzureServices") + " FROM AM_ARGS_" + azureTypeId;
					azureMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
					azureMonitorsRs = azureMonitorsStmt.executeQuery();

					while (azureMonitorsRs.next()) {
						String azureResID = null;
						try {
							String selectedServices = azureMonitorsRs.getString("AzureServices"); // No I18N
							azureResID = azureMonitorsRs.getString("resourceid"); // No I18N
							
							boolean convertToAllServices = Constants.AZURESUPPORTEDSERVICES.stream().allMatch(selectedServices::contains);
							if (convertToAllServices) {
								if (insertAllServicesStmt == null) {
									insertAllServicesStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + azureTypeId + " SET " 
										+ DBQueryUtil.escapeDBColumn("AzureServices") + "=? WHERE RESOURCEID=?");
								}
								insertAllServicesStmt.setString(1, "All-Supported-Services"); //No I18N
								insertAllServicesStmt.setInt(2, Integer.parseInt(azureResID));
								insertAllServicesStmt.addBatch();
							}
						} catch (Exception e) {
							AMLog.debug("AMServicePackFixes16::updateAzureServicesForExistingAzureMonitors()::Error in fetching and updating args table for azure monitor::Resource ID::"+azureResID);// No I18N
							e.printStackTrace();
						}
					}
					if (insertAllServicesStmt != null) {
						insertAllServicesStmt.executeBatch();
					}
					DBUtil.insertIntoGlobalConfig("am.update.azure.services", "true");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16::updateAzureServicesForExistingAzureMonitors()::Error in validating and updating Azure Services for 'MicrosoftAzure' monitor type");// No I18N
				e.printStackTrace();
			} finally {
		 		AMConnectionPool.closeResultSetandPrepStmt(azureMonitorsRs, azureMonitorsStmt);
		 		AMConnectionPool.closePreparedStatement(insertAllServicesStmt);
			}
		}
	}	

    /**
	 * Adding ENDPOINT column to AM_PROMETHEUS_DISCOVERED_MONITORS table and also
	 * to AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES table
	 */
	public static void addPrometheusEndpointColumn() {
		// Not called from fixIssues. Adds ENDPOINT as VARCHAR(500) to both tables under a key read
		// from the database.
		try {
			if (!(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.prometheus.endpoint.column.added"))) {
                DBUtil.addColumn("AM_PROMETHEUS_DISCOVERED_MONITORS", "ENDPOINT", "VARCHAR", "500", "", true);
				DBUtil.addColumn("AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES", "ENDPOINT", "VARCHAR", "500", "", true);
                DBUtil.insertIntoGlobalConfig("am.prometheus.endpoint.column.added", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: addPrometheusEndpointColumn() ::"+" Exception occurred while creating " +
					"ENDPOINT column in AM_PROMETHEUS_DISCOVERED_MONITORS table." + " Error Message: " + e.getMessage());
		}
	}
    
    /**
     * Runs two stages. Each is skipped when its boolean key is true or its new column already
     * exists; this method writes neither key, so the column checks stop reruns. Stage one adds
     * IS_UNIQUE and SYSID, drops two primary keys, makes TYPE_INTERNAL_NAME and APM_TYPE NOT NULL,
     * rebuilds CMDB_TYPE_DETAILS' key on that pair and adds defaults. Stage two adds APM_TYPE to
     * CMDB_FIELDS.
     */
    public static void performSchemaChangesForCISync(){
        try{
            if(!(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.cisync.schema.changed") || DBUtil.isColumnExists("CMDB_FIELDS", "IS_UNIQUE"))){
                DBUtil.addColumn("CMDB_FIELDS","IS_UNIQUE","VARCHAR","10"," default NULL", false);
                DBUtil.addColumn("AM_CMDB_CI","SYSID","VARCHAR","1024"," default NULL",true);
                DBQueryUtil.dropPrimayKeyConstraint("CMDB_FIELDS");
                DBQueryUtil.dropPrimayKeyConstraint("CMDB_TYPE_DETAILS");
                // Key columns must be NOT NULL before the composite key is added: SQL Server gets
                // there by restating the type, other dialects with SET NOT NULL.
                if(DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("CMDB_TYPE_DETAILS", "TYPE_INTERNAL_NAME", "varchar(255) NOT NULL")); //NO I18N
                    AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("CMDB_TYPE_DETAILS", "APM_TYPE", "varchar(255) NOT NULL"));//NO I18N
                } else {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE CMDB_TYPE_DETAILS ALTER COLUMN TYPE_INTERNAL_NAME SET NOT NULL"); //NO I18N
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE CMDB_TYPE_DETAILS ALTER COLUMN APM_TYPE SET NOT NULL"); //NO I18N
                }
                DBQueryUtil.addPrimaryKeyConstraint("CMDB_TYPE_DETAILS", "TYPE_INTERNAL_NAME,APM_TYPE");
                DBQueryUtil.addDefaultConstraint("CMDB_TYPE_DETAILS", "APM_TYPE","-");
                DBQueryUtil.addDefaultConstraint("AM_CMDB_CI", "CIID","0");
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: performSchemaChangesForCISync : Exception while adding new columns to CMDB_FIELDS, AM_CMDB_CI tables and performing primary constraint changes due to "+e.getMessage());
            e.printStackTrace();
        }
        try{
            if(!(DBUtil.getGlobalConfigValueasBoolean("am.servicenow.cisync.schema.changed.m2") || DBUtil.isColumnExists("CMDB_FIELDS", "APM_TYPE"))){
                DBUtil.addColumn("CMDB_FIELDS","APM_TYPE","VARCHAR","255"," default '-'",true);
            }
        } catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: performSchemaChangesForCISync : Exception while adding APM_TYPE column to CMDB_FIELDS table "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Skipped on the admin server. The LEFT JOIN keeps anomaly mapper rows with no threshold
     * mapping for the same resource and attribute, and each such pair goes to
     * AnomalyAPI.deleteAnomaly. A failing pair is logged and the rest continue. The key is
     * inserted with raw SQL.
     */
    private void deleteMLStrayModelEntries() {
        if (!EnterpriseUtil.isAdminServer()
                && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ml.model.stray.removal")) {
            AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Deletion started");
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(
                        "select ml.RESOURCEID, ml.ATTRIBUTEID from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER ml LEFT JOIN AM_ATTRIBUTETHRESHOLDMAPPER atm on ml.RESOURCEID=atm.ID AND ml.ATTRIBUTEID=atm.ATTRIBUTE WHERE atm.ID IS NULL AND atm.ATTRIBUTE IS NULL");
                AnomalyAPI mlApi = AnomalyAPIImpl.getInstance();
                while (rs.next()) {
                    long rid = rs.getLong(1);
                    long aid = rs.getLong(2);
                    try {
                        mlApi.deleteAnomaly(rid, aid);
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Error for " + rid + ","
                                + aid + "::" + e.getMessage());
                    }
                }

                AMConnectionPool.executeUpdateStmt(
                        "INSERT INTO AM_GLOBALCONFIG VALUES('am.ml.model.stray.removal','true')");
                AMLog.debug("AMServicePackFixes16 :: deleteMLStrayModelEntries :: Deletion started");
            } catch (Exception e) {
                AMLog.debug(
                        "AMServicePackFixes16 :: deleteMLStrayModelEntries ::" + " Exception while deleting::" + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * For following NoSQL monitor types removed all special characters other than dots(.), hyphens(-), spaces,
	 * Underscore(_), digits and alphanumeric characters from clusterName param value for previously created monitors.
	 * MonitorType : Cassandra, Redis and Zookeeper
	 */
    private void removeSpecialCharactersInClusternameParam() {
		// Each args table is AM_ARGS_<type ID>. Names that fail the pattern lose every character
		// that is not a letter or digit of any script, '.', '-', '_' or a space, so
		// 'prod#cluster/1' becomes 'prodcluster1'. The batch runs only when some row was queued.
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement updatePs = null;
		try {
			if (!DBUtil.hasGlobalConfigValue("am.nosql.clustername.param.value.update")) {
				ArrayList typeids = new ArrayList();
				ps = AMConnectionPool.getConnection()
					.prepareStatement("SELECT RESOURCETYPEID from AM_MANAGEDRESOURCETYPE where RESOURCETYPE IN ('Cassandra','Redis','Zookeeper')");
				rs = ps.executeQuery();
				while (rs.next()) {
					typeids.add(rs.getInt(1));
				}
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

				for (int i = 0; i < typeids.size(); i++) {
					boolean batchIsEmpty = true;
					ps = AMConnectionPool.getConnection()
						.prepareStatement("SELECT RESOURCEID, CLUSTERNAME from AM_ARGS_" + typeids.get(i));
					rs = ps.executeQuery();

					String updateQuery = "UPDATE AM_ARGS_" + typeids.get(i) + " SET CLUSTERNAME = ? WHERE RESOURCEID = ?"; // No I18N
					updatePs = AMConnectionPool.getConnection().prepareStatement(updateQuery);
					while (rs.next()) {
						if (!(rs.getString(2).matches("^[\\p{L}\\p{N}\\.\\-\\_\\ ]+$"))) {
							String replacedString = rs.getString(2).replaceAll("[^\\p{L}\\p{N}.\\-\\_ ]", "");
							updatePs.setString(1, replacedString);
							updatePs.setInt(2, rs.getInt(1));
							updatePs.addBatch();
							batchIsEmpty = false;
						}
					}
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					if(!batchIsEmpty) {
						AMConnectionPool.executeBatch(updatePs);
					}
					AMConnectionPool.closePreparedStatement(updatePs);
				}
				DBUtil.insertIntoGlobalConfig("am.nosql.clustername.param.value.update", "true");
			}
		} catch (Exception Exception) {
			AMLog.debug(
				"AMServicePackFixes16 :: removeSpecialCharactersInClusternameParam()" +
				" :: Error occured While updating clustername in AM_ARGS table :: Error message - " + Exception.getMessage()
			);
			Exception.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(updatePs);
		}
    }

    /**
     * Adds APPENDMESSAGE with default 1 to the three SMS action tables. Gateway actions are set to
     * 0 when am.smsgateway.donot.append.defaultmessage is true.
     */
    private static void addColumnAppendMessage() {
        try {
            if (!(DBUtil.hasGlobalConfigValue("am.sms.action.appendmessage.column.added"))) {
                DBUtil.addColumn("AM_SMSACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                DBUtil.addColumn("AM_SMSMODEMACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                DBUtil.addColumn("AM_SMSGATEWAYACTION", "APPENDMESSAGE", "SMALLINT", "", " default 1", true);
                if (DBUtil.getGlobalConfigValueasBoolean("am.smsgateway.donot.append.defaultmessage")) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAYACTION SET APPENDMESSAGE = 0");
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sms.action.appendmessage.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: addColumnAppendMessage : Exception occured while adding APPENDMESSAGE column and updating default values");
            e.printStackTrace();
        }
    }

    /**
     * Skipped during data pre-population. Stores 'true' only when the installation country is
     * valid and equals 'Japan', ignoring case.
     */
    private void updateJapanInstallationStatusInGlobalConfig() {
		String globalConfigKey = "am.japan.installation.setup";
		try{
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue(globalConfigKey)) {
				String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
				Boolean status = SecurityUtil.isValid(apmInstallationCountry) && "Japan".equalsIgnoreCase(apmInstallationCountry);
				DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(status));
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes16 :: updateJapanInstallationStatusInGlobalConfig() :: Error occured While inserting Japan County Installation"+
				" Status in AM_GlobalConfig Table. :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
    }
    
    /**
     * There is no key guard: allowSettingsForBusinessView is removed from server config whenever
     * present.
     */
    private void deleteBusinessViewUserSettingsOptions(){
		try{
			if(DBUtil.hasServerConfigValue("allowSettingsForBusinessView")){
				DBUtil.deleteServerConfigValue("allowSettingsForBusinessView");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG"+
			" :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
    }

    /**
	 * migrate old duration time sort values based on new values
	 */
	private void migrateSortByValuesForDowntimeWidget() {
        // For downtime widgets (WIDGETTYPE 52) whose UTILCOLUMN4 text contains
        // "persistAlertDuration":true, SORTBY 4 becomes 10 and 5 becomes 11. The LIKE matches that
        // exact text, with no space after the colon.
        if (DBUtil.hasGlobalConfigValue("am.widgets.downtimewidget.sort.values.updated")) {
			return;
		}
		
		try {
			AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET SORTBY=10 WHERE WIDGETTYPE=52 AND SORTBY=4 AND UTILCOLUMN4 LIKE '%\"persistAlertDuration\":true%'"); //NO I18N
			AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET SORTBY=11 WHERE WIDGETTYPE=52 AND SORTBY=5 AND UTILCOLUMN4 LIKE '%\"persistAlertDuration\":true%'"); //NO I18N
			DBUtil.insertIntoGlobalConfig("am.widgets.downtimewidget.sort.values.updated", "true");
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: migrateSortByValuesForDowntimeWidget() :: Error occured While updating sort by values for Downtime widget :: Error message : " + exception.getMessage());
			exception.printStackTrace();
		}	
    }

    /**
	 * add new columns auth_mode and sa_token in the table "AM_PROMETHEUS_DETAILS" for prometheus SA Token Auth Support
	 * Existing column, basic_auth is deleted in the same table and the value for new column, AUTH_MODE is updated based on this column's value.
	 **/
	public static void addSupportForPrometheusSaTokenAuthentication() {
		// Not called from fixIssues. SA_TOKEN is BYTEA on PostgreSQL, VARCHAR(5000) on SQL Server
		// and blob elsewhere. Rows with BASIC_AUTH 'true' get AUTH_MODE 'basic' before BASIC_AUTH
		// is dropped, and the rest keep the default 'none'. The key is written even when AUTH_MODE
		// already existed.
		try {
            final String globalConfigKey = "am.prometheus.sa.token.auth.support.added";
			if (!(DBUtil.getGlobalConfigValueAsBooleanFromDB(globalConfigKey))) {
				
				boolean auth_mode_exist = DBUtil.isColumnExists("AM_PROMETHEUS_DETAILS", "AUTH_MODE"); //NO I18N
				if (!auth_mode_exist) {
                    DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "AUTH_MODE", "VARCHAR", "20", "NOT NULL DEFAULT 'none'", false); //NO I18N
                    if (DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "BYTEA", "", "", false); //NO I18N
					} else if (DBQueryUtil.isMssql()) {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "VARCHAR", "5000", "", false); //NO I18N
					} else {
						DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "SA_TOKEN", "blob", "", "", false); //NO I18N
					}
					if (DBUtil.isColumnExists("AM_PROMETHEUS_DETAILS", "BASIC_AUTH")) //NO I18N
					{
						AMConnectionPool.executeUpdateStmt("UPDATE AM_PROMETHEUS_DETAILS SET AUTH_MODE='basic' WHERE BASIC_AUTH='true'"); //NO I18N
						DBUtil.dropColumn("AM_PROMETHEUS_DETAILS", "BASIC_AUTH"); //NO I18N
					}
				}
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
			}
		} catch (Exception exception) {
			AMLog.debug("AMServicePackFixes16 :: addSupportForPrometheusSaTokenAuthentication() :: Exception occured while " +
								"altering tables for Prometheus SA Token Authentication support :: Error message - " + exception.getMessage());
			exception.printStackTrace();
		}
    }
    
    /**
	 * Adding specific columns to collect the monitor data of AIX OS type.
	 * Each table is altered in its own try block, so a failure on one table does not stop the others.
	 * AM_NETWORKINTERFACE	:	DMA_OVERRUN - BIGINT, ALIGNMENT_ERRORS - BIGINT, CRC_ERRORS - BIGINT, PHYS_PORT_STATE - VARCHAR(20), LOGIC_PORT_STATE - VARCHAR(20)
	 * HostDiskIODataCollected	:	THROUGHPUTPERSECOND - BIGINT, THROUGHPUT_OLD - BIGINT
	 * AM_NETWORKADAPTER	:	FCSSTATUS - VARCHAR(30), FSCSILINKSTATUS	-	VARCHAR(30)
	 */
	private void alterServerTableColumnsForAIX() {
		// The key is written after the three blocks whatever their outcome, so a table whose block
		// failed is not retried.
		try {
			if (!(DBUtil.hasGlobalConfigValue("am.host.aix.net.inf.adap.diskio.column.added"))) {
				
				try {
					DBUtil.addColumn("AM_NETWORKINTERFACE", "DMA_OVERRUN", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "ALIGNMENT_ERRORS", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "CRC_ERRORS", "BIGINT", "", "DEFAULT -1", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "PHYS_PORT_STATE", "VARCHAR", "20", "", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKINTERFACE", "LOGIC_PORT_STATE", "VARCHAR", "20", "", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: AM_NETWORKINTERFACE :: Exception occurred :: " + e.getMessage());
				}
				try {
					DBUtil.addColumn("HostDiskIODataCollected", "THROUGHPUTPERSECOND", "BIGINT", "", "DEFAULT NULL", true); // NO I18N
					DBUtil.addColumn("HostDiskIODataCollected", "THROUGHPUT_OLD", "BIGINT", "", "DEFAULT NULL", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: HostDiskIODataCollected :: Exception occurred :: " + e.getMessage());
				}
				try {
					DBUtil.addColumn("AM_NETWORKADAPTER", "FCSSTATUS", "VARCHAR", "30", "", true); // NO I18N
					DBUtil.addColumn("AM_NETWORKADAPTER", "FSCSILINKSTATUS", "VARCHAR", "30", "", true); // NO I18N
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: AM_NETWORKADAPTER :: Exception occurred :: " + e.getMessage());
				}
				DBUtil.insertIntoGlobalConfig("am.host.aix.net.inf.adap.diskio.column.added", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: alterServerTableColumnsForAIX :: Exception occurred :: " + e.getMessage());
		}
	}

	/**
	 * Fresh installs only set the key, and upgrades return when it is true. The old metadata rows
	 * are read before updateMyFieldsMetaTable repoints them; each field is copied by type, then
	 * the metadata is updated and pending admin sync tasks are handled. Every helper catches its
	 * own errors and reports through metrackCustomFieldsMigration, so the key is written even when
	 * a field failed.
	 */
	public void migrateCustomFieldsDataToNewSchema() {
		
		String customFieldsMigrateKey = "am.myfields.userdefined.schema.migrate";
		
		if(NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue(customFieldsMigrateKey, "true");
			return;
		}
		
		if(DBUtil.hasGlobalConfigValue(customFieldsMigrateKey) && DBUtil.getGlobalConfigValueasBoolean(customFieldsMigrateKey)) {
			return;
		}
		
		ResultSet metaQueryRs = null;
		
		// Holds one AM_MYFIELDS_METADATA row: where the field's values used to live, its type, and
		// whether it is PII.
		class MetaData {
			
			int fieldID;
			int fieldType;
			String aliasName;
			String tableName;
			boolean isPII;
			
			public MetaData(int fieldID,int fieldType, String aliasName, String tableName,boolean isPII) {
				this.fieldID = fieldID;
				this.fieldType = fieldType;
				this.aliasName = aliasName;
				this.tableName = tableName;
				this.isPII = isPII;
			}
		}
		List<MetaData> fieldDetails = new ArrayList<>();
		try {
			insertDistributionIDForNewTables();
			String metaQuery = "SELECT FIELDID, FIELDTYPE, ALIASNAME, DATATABLE, ISPII FROM AM_MYFIELDS_METADATA WHERE FIELDTYPE IN (1,2,3)";
			metaQueryRs = AMConnectionPool.executeQueryStmt(metaQuery);
			while(metaQueryRs.next()) {
				int fieldID = metaQueryRs.getInt("FIELDID");
				int fieldType = metaQueryRs.getInt("FIELDTYPE");
				String aliasName = metaQueryRs.getString("ALIASNAME");
				String dataTable = metaQueryRs.getString("DATATABLE");
				// ISPII is text parsed after trimming, so ' true ' counts as true; a null value
				// throws and ends the migration before the key.
				boolean isPII = Boolean.parseBoolean(metaQueryRs.getString("ISPII").trim());
				
				MetaData data = new MetaData(fieldID, fieldType, aliasName, dataTable, isPII);
				fieldDetails.add(data);
			}
			for (int i=0; i<fieldDetails.size(); i++) {
			MetaData data = fieldDetails.get(i);
			int fieldType = data.fieldType;
			// List fields (type 2) go to the list table, PII fields on SQL Server need decoding
			// first, and every other field is a plain text copy.
			if(fieldType == 2) {
				migrateListTypeCustomFields(data.fieldID, data.aliasName, data.tableName);
			}
			else if(DBQueryUtil.isMssql() && data.isPII) {
				migratePIITextTypeCustomFields(data.fieldID, data.aliasName, data.tableName,fieldType);
			}
			else {
				migrateTextTypeCustomFields(data.fieldID, data.aliasName, data.tableName);
			}
			}
			updateMyFieldsMetaTable();
			handleCustomFieldsFailedSync();
			DBUtil.insertIntoGlobalConfig(customFieldsMigrateKey, "true");
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration Failed", e);
		}
		finally {
			AMConnectionPool.closeResultSet(metaQueryRs);
		}
	}

	/**
	 * Copies each resource's list value into AM_MYFIELDS_LISTDATA with consecutive RELATIONIDs
	 * from MyFields.getIncrementedID: a start of 5001 and three rows give 5001, 5002 and 5003. A
	 * value of 0, which getInt also returns for SQL NULL, is skipped. On the admin server,
	 * resources not running in the admin are skipped.
	 */
	private void migrateListTypeCustomFields(int fieldID, String aliasName, String tableName) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_LISTDATA");
			
			String insertQuery = "INSERT INTO AM_MYFIELDS_LISTDATA (RELATIONID, RESOURCEID, FIELDID, VALUEID) VALUES (?,?,?,?)";
			String query = "SELECT RESOURCEID, "+aliasName+" FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				int valueID = rs.getInt(aliasName);
				if(valueID == 0) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				insertPs.setInt(4, valueID);
				insertPs.addBatch();
				relationID++;
			}
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Failed Query:"+(insertPs != null ?insertPs.toString() : ""));
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateListTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for List type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Reads the stored value decoded with a cast chosen by field type: varchar(1000) for types 1
	 * and 4, varchar(255) for 5, and text otherwise. It re-inserts the value encoded with
	 * Constants.ENCODEKEY, so the new table holds it in encoded form. Blank values are skipped,
	 * and RELATIONID increments as in the list copy.
	 */
	private void migratePIITextTypeCustomFields(int fieldID, String aliasName, String tableName,int fieldType) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			String encodeDataType = "TEXT";
			if(DBQueryUtil.isMssql()) {
				encodeDataType = "NVARCHAR";
			}
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_TEXTDATA");
			
			String encodeValueQuery = DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, encodeDataType);
			String insertQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA (RELATIONID, RESOURCEID, FIELDID, VALUE) VALUES (?,?,?,"+encodeValueQuery+") ";
			
			String decodeDataType = "";
			if(fieldType == 1 || fieldType == 4) {
				decodeDataType = "varchar(1000)";
			}
			else if(fieldType == 5) {
				decodeDataType = "varchar(255)";
			}
			else {
				decodeDataType = "text";
			}
			
			String decodeColumnQuery = DBQueryUtil.decodeToString(aliasName,decodeDataType);
			String query = "SELECT RESOURCEID, "+decodeColumnQuery+" AS VALUE FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				String value = rs.getString("VALUE");
				if(value == null || value.trim().isEmpty()) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				DBQueryUtil.setNString(insertPs, 4, value);
				insertPs.addBatch();
				relationID++;
			}
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migratePIITextTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migratePIITextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for PII Text type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Copies non-blank text values into AM_MYFIELDS_TEXTDATA, with the same admin-server filter
	 * and RELATIONID numbering as the list copy.
	 */
	private void migrateTextTypeCustomFields(int fieldID, String aliasName, String tableName) {
		
		PreparedStatement insertPs = null;
		ResultSet rs = null;
		
		try {
			int relationID = MyFields.getIncrementedID("RELATIONID", "AM_MYFIELDS_TEXTDATA");
			
			String insertQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA (RELATIONID, RESOURCEID, FIELDID, VALUE) VALUES (?,?,?,?) ";
			String query = "SELECT RESOURCEID, "+aliasName+" FROM "+tableName;
			
			insertPs = AMConnectionPool.getPreparedStatement(insertQuery);
			rs = AMConnectionPool.executeQueryStmt(query);
			
			while(rs.next()) {
				int resourceID = rs.getInt("RESOURCEID");
				if(EnterpriseUtil.isAdminServer && !EnterpriseUtil.isResourceRunningInAdmin(String.valueOf(resourceID))) {
					continue;
				}
				String value = rs.getString(aliasName);
				if(value == null || value.trim().isEmpty()) {
					continue;
				}
				insertPs.setInt(1, relationID);
				insertPs.setInt(2, resourceID);
				insertPs.setInt(3, fieldID);
				DBQueryUtil.setNString(insertPs, 4, value);
				insertPs.addBatch();
				relationID++;
			}
			AMConnectionPool.executeBatch(insertPs);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Failed for Field::"+fieldID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Failed Query:"+(insertPs != null ?insertPs.toString() : ""));
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::migrateTextTypeCustomFields::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for Text type fields", e);
		}
		finally {
			AMConnectionPool.closePreparedStatement(insertPs);
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Puts one row with RELATIONID equal to the distributed start ID, and -1 in the other key
	 * columns, into each new table before any field is copied; MyFields.getIncrementedID reads
	 * those tables afterwards. Each insert is skipped when the lookup finds that row, so reruns
	 * add nothing.
	 */
	private void insertDistributionIDForNewTables() {
		
		ResultSet listRs = null;
		ResultSet textRs = null;
		
		int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		String listQuery = "INSERT INTO AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) VALUES("+distributionStartID+",-1,-1,-1)";
		String textQuery = "INSERT INTO AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) VALUES("+distributionStartID+",-1,-1,'DUMMY')";
		
		String checkListQuery = "SELECT RESOURCEID FROM AM_MYFIELDS_LISTDATA WHERE RESOURCEID = -1 AND FIELDID = -1 AND VALUEID = -1";
		String checkTextQuery = "SELECT RESOURCEID FROM AM_MYFIELDS_TEXTDATA WHERE RESOURCEID = -1 AND FIELDID = -1 AND VALUE = 'DUMMY'";
		try {

			listRs = AMConnectionPool.executeQueryStmt(checkListQuery);
			if(!listRs.next()) {
				AMConnectionPool.executeUpdateStmt(listQuery);
			}
			textRs = AMConnectionPool.executeQueryStmt(checkTextQuery);
			if(!textRs.next()) {
				AMConnectionPool.executeUpdateStmt(textQuery);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::insertDistributionIDForNewTables::Failed for ID::"+distributionStartID);
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::insertDistributionIDForNewTables::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for DistributionID", e);
		}
		finally {
			AMConnectionPool.closeResultSet(listRs);
			AMConnectionPool.closeResultSet(textRs);
		}
	}

	/**
	 * Repoints metadata to the new tables: list fields to VALUEID in AM_MYFIELDS_LISTDATA, and
	 * text types 1 and 3 to VALUE in AM_MYFIELDS_TEXTDATA, with DATATYPE NVARCHAR on SQL Server or
	 * TEXT elsewhere.
	 */
	private void updateMyFieldsMetaTable() {
		
		try {
			String dataType = "TEXT";
			if(DBQueryUtil.isMssql()) {
				dataType = "NVARCHAR";
			}
			String listUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUEID', DATATABLE = 'AM_MYFIELDS_LISTDATA' WHERE FIELDTYPE = 2";
			String textUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '"+dataType+"' WHERE FIELDTYPE IN (1,3)";
			
			AMConnectionPool.executeUpdateStmt(listUpdateQuery);
			AMConnectionPool.executeUpdateStmt(textUpdateQuery);
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::updateMyFieldsMetaTable::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for metadata", e);
		}
	}
	
	/**
	 * Admin server only: each AM_CUSTOMFIELDS_MASSYNCH_DETAILS row still at 'TOSYNCH' goes to
	 * MyFields.handleMASSYNCHDETAILS with its field ID and action.
	 */
	private void handleCustomFieldsFailedSync() {
		if(!EnterpriseUtil.isAdminServer()) {
			return;
		}

		ResultSet rs = null;
		String query = "SELECT FIELDID, TASKACTION FROM AM_CUSTOMFIELDS_MASSYNCH_DETAILS WHERE STATUS = 'TOSYNCH' ";

		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int fieldID = rs.getInt("FIELDID");
				String actionType = rs.getString("TASKACTION");

				MyFields.handleMASSYNCHDETAILS(fieldID,  actionType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes16::handleCustomFieldsFailedSync::Error::"+e.getMessage());
			metrackCustomFieldsMigration("Custom Field Migration failed for Failed Sync", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

	}

	/**
	 * Adds SSHKEYID with default 0, which the script-host SSH key migration fills; the key is read
	 * from and inserted into the database directly.
	 */
	private static void addColumnInScriptHostDetailsTable() {

		try {
			if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.script.host.additional.column.added")) {
				DBUtil.addColumn("AM_SCRIPTHOSTDETAILS", "SSHKEYID", "BIGINT", "", " default 0");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.script.host.additional.column.added','true')");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnInAScriptHostdetails : Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Works in three states per host. With no keys, files are migrated, moved to
	 * Backup_SSHKeyFiles, and a deletion deadline is stored. With a deadline stored, the backup
	 * folder is deleted once the current time passes it, and the time key becomes '0'. With '0',
	 * it returns at once. The unsuffixed time and migration keys are read first, so values
	 * recorded without a host suffix also end it.
	 */
	private static void migrateSSHKeyFiletoDB() {
		if("0".equals(DBUtil.getGlobalConfigValuesFromDB("am.sshkey.migration.time"))){
            return;
        }
		String hostname = "";
		try {
			long serverCount =  DBQueryUtil.getCountValue("SELECT COUNT(HOSTADDRESS) FROM BEFailOver");
			// With more than one BEFailOver row, the keys gain '.' plus the local host name, so on
			// node2 they become am.sshkey.migration.node2 and am.sshkey.migration.time.node2. A
			// lookup failure leaves the suffix empty.
			hostname = serverCount <= 1 ? "" : ("."+InetAddress.getLocalHost().getHostName());
		}catch(Exception e) {
			e.printStackTrace();
		}
		String migrationCompletedTime = DBUtil.getGlobalConfigValuesFromDB("am.sshkey.migration.time"+hostname);
		if("0".equals(migrationCompletedTime)) {
            return;
        }
		// A stored deadline means the files were already moved. This branch only waits for the
		// deadline, then deletes the backup and records '0'; in either case the method returns
		// here.
		if(migrationCompletedTime != null) {
			try {
				long sshKeyDeleteTime =  Long.parseLong(migrationCompletedTime);
				if(System.currentTimeMillis() > sshKeyDeleteTime) {
					FileUtils.forceDelete(new File(System.getProperty("webnms.rootdir") + File.separator + "Backup_SSHKeyFiles"));
					AMConnectionPool.executeUpdateStmt("UPDATE AM_GLOBALCONFIG SET VALUE='0' WHERE NAME='am.sshkey.migration.time"+hostname+"'");
				}
			}catch(Exception e) {
				AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: Exception when deleting the backup ssh keys Error:"+e.getMessage());
				e.printStackTrace();
			}
            return;
		}
		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sshkey.migration")) {
			return;
		}

		if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sshkey.migration"+hostname)) {
			try {	//dummy row insertion into AM_SSHKEY.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SSHKEY VALUES (1,"+DBQueryUtil.encode("DUMMY")+",0)");
			}catch(Exception e) {
				e.printStackTrace();
			}
			// The five migrators run in this order and each catches its own errors, so the key
			// files are moved afterwards even if some were not migrated.
			String workingDir = System.getProperty("webnms.rootdir", ".");
			migrateCredentailManagerSSHKeyFileToDB();
			migrateServerSSHKeyFileToDB();
			migrateVMGuestOSSSHKeyFileToDB(false);
			migrateScriptHostSSHKeyFileToDB();
			migrateConfMonitorsSSHKeyFileToDB();
			try {
				// Only credential-manager key files and files starting with the server key-file
				// prefix are copied to the backup folder and deleted from the working directory.
				for(File SSHrKeyFile : new File(workingDir).listFiles()) {
					String keyFileName = SSHrKeyFile.getName();
					if (keyFileName.startsWith("credentialManager_privateKey_") || keyFileName.startsWith("adventnet_ssh_privateKey_file.txt")) {
						try {
							FileUtil.doFileCopy(SSHrKeyFile.getAbsolutePath(), System.getProperty("webnms.rootdir")+File.separator+"Backup_SSHKeyFiles"+File.separator+SSHrKeyFile.getName());
							SSHrKeyFile.delete();
							AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: private key file deleted ::"+keyFileName);
						}catch(Exception e) {e.printStackTrace();}
					}
				}
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.sshkey.migration"+hostname+"','true')");
				// backup key files are kept for 180 days
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.sshkey.migration.time"+hostname+"','"+(System.currentTimeMillis() + 15552000000L)+"')");
			}catch(Exception e) {
				AMLog.debug("AMServicePackFixes16 :: migrateSSHKeyFiletoDB :: Migrate ssh key failed - Error :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	/**
	 * Handles each credentialManager_privateKey_<name>.txt in the working directory;
	 * 'credentialManager_privateKey_prod.txt' gives the name 'prod'. The file is decrypted and
	 * stored through SSHKeyHandlerUtil. The new key ID is appended to the credential's JSON as
	 * {"sshKeyID": id} and mapped to every resource using that credential. When no credential has
	 * that name, credentialId stays 0 and the mapping query runs for ID 0.
	 */
	private static void migrateCredentailManagerSSHKeyFileToDB()
	{
		try
		{
			long keyID = EnterpriseUtil.RANGE;
			String workingDir = System.getProperty("webnms.rootdir",".");
			File wdir = new File(workingDir);
			ResultSet queryResult = null;
			PreparedStatement ps = null;
			String keyFileName = null;
			for(File credentialManagerKeyFile : wdir.listFiles())
			{
				// Each file is resolved through AMSecurityUtil.getSecureFile against the working
				// folder before its name is tested.
				credentialManagerKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,credentialManagerKeyFile.getAbsolutePath(),true);
				keyFileName = credentialManagerKeyFile.getName();
				if(keyFileName.contains("credentialManager_privateKey_"))
				{
					try
					{
						// the credential manager name follows the 29-character prefix
						String credentialManagerName = keyFileName.substring(29,keyFileName.indexOf(".txt"));
						String destFile = FileEncryptUtil.decryptFile(credentialManagerKeyFile.getAbsolutePath());
						keyID = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(destFile);
						String getCredentialDetails ="SELECT CREDENTIALDETAILS.CREDENTIALID,CREDENTIALDETAILS.CREDENTIALVALUES FROM CREDENTIALDETAILS INNER JOIN CREDENTIALMANAGER ON CREDENTIALDETAILS.CREDENTIALID = CREDENTIALMANAGER.CREDENTIALID AND CREDENTIALMANAGER.NAME=?";
						ps = AMConnectionPool.getPreparedStatement(getCredentialDetails);
						ps.setString(1,credentialManagerName);
						queryResult = AMConnectionPool.executeQuery(ps);
						long credentialId = 0;
						JSONArray credentialValues = null;
						if(queryResult.next())
						{
							credentialId = queryResult.getLong("CREDENTIALID");
							credentialValues = new JSONArray(queryResult.getString("CREDENTIALVALUES"));
							credentialValues.put(new JSONObject().put("sshKeyID",keyID));
						}
						AMConnectionPool.closeResultSetandPrepStmt(queryResult, ps);
						if(credentialValues!=null)
						{
							ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS SET CREDENTIALVALUES=? WHERE CREDENTIALID=?");
							ps.setString(1,credentialValues.toString());
							ps.setLong(2,credentialId);
							AMConnectionPool.executeUpdateStmt(ps);
						}

						queryResult = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM CREDENTIALTORESOURCEMAPPING WHERE CREDENTIALID="+credentialId);
						while(queryResult.next())
						{
							long resId = 0;
							try
							{
								resId = queryResult.getLong("RESOURCEID");
								SSHKeyHandlerUtil.sshKeyMapping(resId, keyID);
							}
							catch(Exception e)
							{
								AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when mapping ssh key id with resource,  ID :"+resId);
							}	
						}
					}
					catch(Exception e)
					{
						AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when migrate ssh key credential manager filename : "+keyFileName);
						e.printStackTrace();
					}
					finally{
						AMConnectionPool.closeResultSetandPrepStmt(queryResult, ps);
					}

				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateCredentailManagerSSHKeyFileToDB :: Exception when migrate ssh key for credential manager");
		}
	}


	/**
	 * Server monitors use the same lookup as VM guests, with isServer set to true.
	 */
	private static void migrateServerSSHKeyFileToDB() {
		migrateVMGuestOSSSHKeyFileToDB(true);		
	}

	/**
	 * Finds SSH monitors using key-based auth (decoded SNMPCOMMUNITY 'keyBasedAuth') with no
	 * AM_SSHKEY_MAPPER row yet, so hosts already mapped are skipped on a rerun. isServer picks
	 * non-'VirtualMachine' types named from HostDetails; otherwise it picks 'VirtualMachine' types
	 * named from CollectData.DISPLAYNAME. Each key file found is decrypted and stored for its
	 * resource; a host with no file is left as is.
	 */
	private static void migrateVMGuestOSSSHKeyFileToDB(boolean isServer)
	{
		ResultSet queryResultForServers = null;
		try
		{

			String queryToGetHostList = null;
			if(isServer)
			{
				queryToGetHostList = "SELECT AM_ManagedObject.RESOURCEID,HostDetails.RESOURCENAME AS DISPLAYNAME, HostDetails.USERNAME FROM HostDetails INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME AND AM_ManagedObject.RESOURCEID IN(select RESOURCEID from AM_HOSTINFO where MODE='SSH' AND "+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"='keyBasedAuth') AND AM_ManagedObject.RESOURCEID NOT IN( SELECT RESOURCEID FROM AM_SSHKEY_MAPPER) AND AM_ManagedObject.TYPE != 'VirtualMachine'";

			}
			else
			{
				queryToGetHostList = "SELECT AM_ManagedObject.RESOURCEID, CollectData.DISPLAYNAME, HostDetails.USERNAME FROM HostDetails INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCENAME=HostDetails.RESOURCENAME INNER JOIN CollectData ON CollectData.RESOURCENAME=HostDetails.RESOURCENAME AND AM_ManagedObject.RESOURCEID IN(select RESOURCEID from AM_HOSTINFO where MODE='SSH' AND "+DBQueryUtil.decodeToString("SNMPCOMMUNITY")+"='keyBasedAuth') AND AM_ManagedObject.RESOURCEID NOT IN(SELECT RESOURCEID FROM AM_SSHKEY_MAPPER) AND AM_ManagedObject.TYPE = 'VirtualMachine'";

			}
			queryResultForServers = AMConnectionPool.executeQueryStmt(queryToGetHostList);

			long monitorResourceID = 0;
			String sshKeyFilePath = null;
			while(queryResultForServers.next())
			{
				try
				{
					String host = queryResultForServers.getString("DISPLAYNAME");
					String userName = queryResultForServers.getString("USERNAME");
					monitorResourceID = queryResultForServers.getLong("RESOURCEID");
					sshKeyFilePath = checkSSSHkeyFile(host,userName);
					if(sshKeyFilePath != null)
					{
						File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
						String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
						SSHKeyHandlerUtil.insertSSHkeyForResource(monitorResourceID,destFile);
						AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: the ssh key migration completed for the server monitor ResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
						continue;

					}

				}
				catch(Exception ex)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: Exception when migrate ssh key resourceid ::"+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					ex.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16 :: migrateServerSSHKeyFileToDB :: Exception when migrate ssh key for servers");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForServers);
		}
	}

	/**
	 * For script hosts in 'SSH_KEY' mode, stores the key file and writes the new key ID to
	 * AM_SCRIPTHOSTDETAILS.SSHKEYID. The UPDATE is prepared per row and closed in that row's
	 * finally block.
	 */
	public static void migrateScriptHostSSHKeyFileToDB()
	{
		long keyID = EnterpriseUtil.RANGE;
		PreparedStatement  sshKeyMapperInsert = null;
		ResultSet queryResultForScript = null;
		try
		{
			String queryToGetScriptHostList = "SELECT ID AS SCRIPTID,HOSTNAME,USERNAME FROM AM_SCRIPTHOSTDETAILS WHERE MODE='SSH_KEY'";
			queryResultForScript =  AMConnectionPool.executeQueryStmt(queryToGetScriptHostList);
			long scriptMonitorResourceID = 0;
			String sshKeyMapperInsertQuery = "UPDATE AM_SCRIPTHOSTDETAILS SET SSHKEYID=? WHERE ID=?";
			String sshKeyFilePath = null;
			while(queryResultForScript.next())
			{
				try
				{
					scriptMonitorResourceID = queryResultForScript.getLong("SCRIPTID");
					String host = queryResultForScript.getString("HOSTNAME");
					String userName = queryResultForScript.getString("USERNAME");
					sshKeyFilePath = checkSSSHkeyFile(host,userName);
					if(sshKeyFilePath != null)
					{
						File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
						String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
						keyID = SSHKeyHandlerUtil.insertSSHKeyAndReturnSSHKeyId(destFile);
						sshKeyMapperInsert = AMConnectionPool.getPreparedStatement(sshKeyMapperInsertQuery);
						sshKeyMapperInsert.setLong(1, keyID);
						sshKeyMapperInsert.setLong(2, scriptMonitorResourceID);
						sshKeyMapperInsert.execute();
						AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: the ssh key migration completed for the script host monitor scriptMonitorResourceID :: "+scriptMonitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
						continue;

					}

				}
				catch(Exception ex)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: Exception when migrate ssh key resourceid ::"+scriptMonitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					ex.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closePreparedStatement(sshKeyMapperInsert);
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateScriptHostSSHKeyFileToDB :: Exception when migrate ssh key for script host");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForScript);
		}
	}

	/**
	 * Covers six configuration monitor types. For each type's args table, the user-name column is
	 * the one starting with 'user' found in information_schema using the lower-case table name, so
	 * type 42 gives 'am_args_42'. A type without such a column is skipped. Rows in SSH mode with
	 * sshPKAuth 'Yes' or 'True' and no key mapping get their key stored.
	 */
	public static void migrateConfMonitorsSSHKeyFileToDB()
	{
		ResultSet queryResultForConfMonitor = null;
		long monitorResourceID = 0;
		try
		{
			String monitorTypeIDQuery = "SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPENAME IN ('Ceph Storage','KVM','OpenShift','Istio','Kubernetes','SiebelEnterpriseServer');";			
			ArrayList<String> monitorTypeIDs = DBQueryUtil.getRowsForSingleLongColumn(AMConnectionPool.getPreparedStatement(monitorTypeIDQuery));
			String sshKeyFilePath = null;
			for(String id : monitorTypeIDs)
			{
				String columnNme = DBQueryUtil.getStringResponseForQuery("select column_name from information_schema.columns WHERE table_name='am_args_"+Long.parseLong(id)+"' AND column_name like 'user%'");
				columnNme = AMSecurityUtil.matchTableNamePattern(columnNme);
				if(columnNme == null)
				{
					AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: the column not found for monitorTypeID : "+id);
					continue;
				}
				// The mixed-case column names are double-quoted, which keeps their case on
				// PostgreSQL.
				String queryToGetHostList = "SELECT RESOURCEID,\"HostName\" AS HOSTNAME,\""+columnNme+"\" AS USERNAME FROM AM_ARGS_"+Long.parseLong(id)+" WHERE MODE='SSH' AND (\"sshPKAuth\"='Yes' OR \"sshPKAuth\"='True') AND RESOURCEID NOT IN(SELECT RESOURCEID FROM AM_SSHKEY_MAPPER)";
				queryResultForConfMonitor = AMConnectionPool.executeQueryStmt(queryToGetHostList);
				while(queryResultForConfMonitor.next())
				{
					monitorResourceID = queryResultForConfMonitor.getLong("RESOURCEID");
					String host = queryResultForConfMonitor.getString("HOSTNAME");
					String userName = queryResultForConfMonitor.getString("USERNAME");
					try
					{						
						sshKeyFilePath = checkSSSHkeyFile(host,userName);
						if(sshKeyFilePath != null)
						{
							File sshKeyFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER,sshKeyFilePath,true);
							String destFile = FileEncryptUtil.decryptFile(sshKeyFile.getAbsolutePath());
							SSHKeyHandlerUtil.insertSSHkeyForResource(monitorResourceID,destFile);
							AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: the ssh key migration completed for the conf monitor monitorResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
							continue;

						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: Exception when migrate ssh key for conf monitor hostname :: "+host+" ResourceID :: "+monitorResourceID+" sshKeyFilePath : "+sshKeyFilePath);
					}
				}
				AMConnectionPool.closeResultSet(queryResultForConfMonitor);
			}	
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes16 :: migrateConfMonitorsSSHKeyFileToDB :: Exception when migrate ssh key for conf monitor");
		}
		finally
		{
			AMConnectionPool.closeResultSet(queryResultForConfMonitor);
		}
	}

	/**
	 * Builds <rootdir>/adventnet_ssh_privateKey_file.txt_<host>$$<user> and tries four forms in
	 * order: the host as given; the host resolved to an IP; that result resolved back to a host
	 * name; and the last name with '.$$' and '$$' swapped. For host web01 and user root, the first
	 * try ends in '_web01$$root'. Returns the first path that exists, or null; a failed resolution
	 * keeps the previous host.
	 */
	private static String checkSSSHkeyFile(String host,String userName)
	{
		userName = "$$"+userName;
		String filePath = System.getProperty("webnms.rootdir",".")+File.separator+"adventnet_ssh_privateKey_file.txt_";
		String sshKeyFile = filePath+host+userName;
		AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: searching ssh key file ===> Hostname :: "+host+" userName :: "+userName);
		if(!(new File(sshKeyFile).exists()))
		{
			try
			{
				host = FileDirUtil.getIpFromHostName(host);

			}
			catch(Exception e)
			{
				//Do nothing
			}
			sshKeyFile = filePath+host+userName;
			if(!(new File(sshKeyFile).exists()))

			{
				try
				{
					host = FileDirUtil.getHostnameFromIp(host);

				}
				catch(Exception e)
				{
					//Do nothing
				}
				sshKeyFile = filePath+host+userName;
				if((new File(sshKeyFile).exists()))
				{
					AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
					return sshKeyFile;
				}
				else
				{
					// The swap covers files saved with a dot before '$$', so 'web01.$$root' and
					// 'web01$$root' are both tried; replace changes every occurrence in the path.
					if(sshKeyFile.indexOf(".$$")!=-1)
					{
						sshKeyFile = sshKeyFile.replace(".$$","$$");
					}
					else
					{
						sshKeyFile = sshKeyFile.replace("$$",".$$");
					}
					if((new File(sshKeyFile).exists()))
					{
						AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
						return sshKeyFile;
					}
					else
					{
						AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: the ssh key file not  for found hostname :: "+host+" sshKeyFile :: "+sshKeyFile);
						return null;
					}
				}
			}
		}
		AMLog.debug("AMServicePackFixes16 :: checkSSSHkeyFile :: ssh key file found  ===> :: "+host+" sshKeyFile :: "+sshKeyFile);
		return sshKeyFile;
	}


	/**
	 * Builds 'message::error::' followed by up to eleven stack frames, from the outermost frame
	 * inward and comma separated. The last character is removed before the text goes to
	 * TrackerErrorUtil under 'CustomFields'. If that fails, a shorter message goes under 'CUSTOM
	 * FIELDS'.
	 */
	private void metrackCustomFieldsMigration(String message, Exception e)
	{
		try
		{
			int counter = 0;
			StackTraceElement[] element = e.getStackTrace();
			StringBuilder traceMessage = new StringBuilder();
			traceMessage.append(message).append("::").append(e.getMessage()).append("::");
			for (int i = element.length - 1; i >= 0; i--)
			{
				traceMessage.append(element[i]);
				traceMessage.append(",");
				counter++;
				// counter is checked after each append, so the loop stops once the eleventh frame
				// has been added.
				if(counter>10)
				{
					break;
				}
			}
			if(traceMessage.length()>0)
			{
				traceMessage.deleteCharAt(traceMessage.length() - 1);
				TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage.toString(), "CustomFields");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			TrackerErrorUtil.insertorUpdateErrorLogDetails("Custom Fields METracking Failed for::"+message+"::"+e.getMessage(), "CUSTOM FIELDS");
		}
	}

	/**
	 * Admin server only: marks CollectData rows inactive when their resource ID is 10000000 or
	 * higher and WEBNMS is non-empty, then inserts the key with raw SQL.
	 */
	private static void updateCollectDataActiveColumnInAdmin()
	{
		try
		{
			if (EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueAsBooleanFromDB("am.CollectData.active.updated")) {
				AMConnectionPool.executeUpdateStmt("UPDATE CollectData SET ACTIVE='false' WHERE RESOURCENAME IN (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID>=10000000) AND WEBNMS<>''");
				AMConnectionPool.executeUpdateStmt(
						"INSERT INTO AM_GLOBALCONFIG VALUES('am.CollectData.active.updated','true')");
				AMLog.debug("AMServicePackFixes16 :: updateCollectDataActiveColumnInAdmin() :: updated successfully");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: updateCollectDataActiveColumnInAdmin() :: update failed");
			e.printStackTrace();
		}
	}

	/**
	 * Outside PostgreSQL the flag columns are BIT with 0 or 1 defaults; on PostgreSQL they are
	 * BOOL with FALSE or TRUE. The other columns are the same everywhere. It also sets
	 * AM_LAMA_DATA_PUSH's cleanup interval to 4320.
	 */
	public void alterLamaTableforNotifications(){
		if(!DBUtil.hasGlobalConfigValue("am.lama.columns.notifications.updated")){
			try{

				if(!DBQueryUtil.isPgsql()){
					DBUtil.addColumn("AM_LAMA_DETAILS", "NOTIFYEMPTYPUSH", "BIT", "", " default 0",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILENABLED", "BIT", "", "  default 1",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILONALLPOLLS", "BIT", "", " default 1",true);
				}
				else
				{
					DBUtil.addColumn("AM_LAMA_DETAILS", "NOTIFYEMPTYPUSH", "BOOL", "", " default FALSE",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILENABLED", "BOOL", "", "  default TRUE",true);
					DBUtil.addColumn("AM_LAMA_DETAILS", "MAILONALLPOLLS", "BOOL", "", " default TRUE",true);
				}
				DBUtil.addColumn("AM_LAMA_DETAILS", "APPSTATUS", "SMALLINT", "", " default 0",true);
				DBUtil.addColumn("AM_LAMA_DETAILS", "DBSTATUS", "SMALLINT", "", "  default 0",true);
				DBUtil.addColumn("AM_LAMA_DETAILS", "SERVERSTATUS", "SMALLINT", "", " default 0",true);
				DBUtil.addColumn("AM_LAMA_EXCHANGEDETAILS", "SERVERGROUPNAME", "VARCHAR(255)", "", "",true);
				String query = "Update AM_DataCleanupInfo set Schedule_interval = 4320 where tablename = 'AM_LAMA_DATA_PUSH'";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("am.lama.columns.notifications.updated", "true");
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes16 :: Changing  column types in LAMA tables. Exception occured :: "+e.getMessage());
				e.printStackTrace();
			}
		}

	}


	/**
	 * FAILUREALERTENABLED is BOOL default FALSE, or BIT default 0 on SQL Server; ACTIONID defaults
	 * to -1. An error only prints a stack trace, and the key stays unset.
	 */
	private void addColumnForScheduleBackupFailureAlert() {
		try{
			if(!DBUtil.hasGlobalConfigValue("am.dbbackup.failure.alert.schema.change")) {
				String booleanColumnType = "BOOL";
				String defaultValueForFailureAlertEnabled = "FALSE";
				if(DBQueryUtil.isMssql()) {
					booleanColumnType = "BIT";	 // No I18N
					defaultValueForFailureAlertEnabled = "0";
					}
				DBUtil.addColumn("AM_ScheduleBackupDetails", "FAILUREALERTENABLED", booleanColumnType, "", "DEFAULT "+defaultValueForFailureAlertEnabled);
				DBUtil.addColumn("AM_ScheduleBackupDetails", "ACTIONID", "BIGINT", "", "DEFAULT -1");
				DBUtil.insertIntoGlobalConfig("am.dbbackup.failure.alert.schema.change", "true");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Non-plugin builds only, once. Inserts four default advanced reports with IDs starting at
     * MAX(REPORTID)+1. An empty table returns one NULL row that getInt reads as 0, so IDs then
     * start at 1. The IDs are stored joined by '#', so a start of 7 gives '7#8#9#10'. Report rows
     * are inserted before their parameter rows.
     */
    private static void insertDefaultAdvancedReportsConfigs(){

        if (PluginUtil.isPlugin()) {
            return;
        }
        if(DBUtil.hasGlobalConfigValue("am.default.advancedreports.key")){
            return;
        }

        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        ResultSet rs = null;
        try{
            int startID = 1;

            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(REPORTID) FROM AM_ADVANCEDREPORTS_DETAILS");

            if(rs.next()) {
                startID = rs.getInt(1) + 1;
            }

            ps1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ADVANCEDREPORTS_DETAILS VALUES(?,?,?)");
            ps2 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ADVANCEDREPORTS_PARAMS (REPORTID, KEYCOLUMN, VALUECOLUMN) VALUES (?,?,?)");


            //Advanced Report Details
            ps1.setLong(1, startID);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+1);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.servers.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.server.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+2);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.alarms.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.alarms.summary.text"));
            ps1.addBatch();

            ps1.setLong(1, startID+3);
            ps1.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.availability.name.text"));
            ps1.setString(3, FormatUtil.getString("am.webcient.reports.advancedreports.availability.summary.text"));
            ps1.addBatch();

            ps1.executeBatch();

            // Associated Report Parameters for Advanced Report Details
            // Inventory
            ps2.setLong(1, startID);
            ps2.setString(2, "headerSequence");
            // The admin server's inventory layout swaps the POLLINTERVAL column of table 101 for
            // DISPLAYNAME of table 111.
            if(EnterpriseUtil.isAdminServer) {
                ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"CREATIONTIME\",\"parentId\":\"Common_Information\"},{\"tableId\":107,\"value\":\"GROUPNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":111,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"}]");
            }else{
                ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":101,\"value\":\"POLLINTERVAL\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"CREATIONTIME\",\"parentId\":\"Common_Information\"},{\"tableId\":107,\"value\":\"GROUPNAME\",\"parentId\":\"Common_Information\"}]");
            }
            ps2.addBatch();

            ps2.setLong(1, startID);
            ps2.setString(2, "selectedColumns");
            if(EnterpriseUtil.isAdminServer) {
                ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\",\"AM_ManagedResourceType.DISPLAYNAME\",\"CREATIONTIME\"],\"111\":[\"DISPLAYNAME\"],\"104\":[\"SEVERITY\"],\"107\":[\"GROUPNAME\"]}");
            }else{
                ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\",\"AM_ManagedResourceType.DISPLAYNAME\",\"CREATIONTIME\"],\"101\":[\"POLLINTERVAL\"],\"104\":[\"SEVERITY\"],\"107\":[\"GROUPNAME\"]}");
            }
            ps2.addBatch();


            // Servers

            ps2.setLong(1, startID+1);
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":110,\"value\":\"HOSTNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":108,\"value\":\"TARGETADDRESS\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":201,\"value\":\"10008\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10031\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10032\",\"parentId\":\"Servers\"},{\"tableId\":201,\"value\":\"10061\",\"parentId\":\"Servers\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+1);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"110\":[\"HOSTNAME\"],\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"201\":[\"10008\",\"10031\",\"10032\",\"10061\"],\"108\":[\"TARGETADDRESS\"]}");
            ps2.addBatch();

            ps2.setLong(1, startID+1);
            ps2.setString(2, "filtersData");
            ps2.setString(3, "{\"hasAvailability\":false,\"filters\":{\"100\":[{\"filterId\":1,\"value\":\"SYS\",\"operator\":\"=\",\"columnName\":\"AM_ManagedResourceType.RESOURCEGROUP\"}]},\"filterCount\":1}");
            ps2.addBatch();


            // Alarms
            ps2.setLong(1, startID+2);
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":103,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"},{\"tableId\":103,\"value\":\"MMESSAGE\",\"parentId\":\"Common_Information\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+2);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"103\":[\"SEVERITY\",\"MMESSAGE\"],\"104\":[\"SEVERITY\"]}");
            ps2.addBatch();


            // Availability
            ps2.setLong(1, startID+3);
            ps2.setString(2, "headerSequence");
            ps2.setString(3, "[{\"tableId\":100,\"value\":\"DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.DISPLAYNAME\",\"parentId\":\"Common_Information\"},{\"tableId\":100,\"value\":\"AM_ManagedResourceType.RESOURCEGROUP\",\"parentId\":\"Common_Information\"},{\"tableId\":1001,\"value\":\"UPTIME_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"DOWNTIME_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"UNMANAGED_PERC\",\"parentId\":\"Availability\"},{\"tableId\":1001,\"value\":\"MAINTENANCE_PERC\",\"parentId\":\"Availability\"},{\"tableId\":104,\"value\":\"SEVERITY\",\"parentId\":\"Common_Information\"}]");
            ps2.addBatch();


            ps2.setLong(1, startID+3);
            ps2.setString(2, "selectedColumns");
            ps2.setString(3, "{\"100\":[\"DISPLAYNAME\",\"AM_ManagedResourceType.DISPLAYNAME\",\"AM_ManagedResourceType.RESOURCEGROUP\"],\"104\":[\"SEVERITY\"],\"1001\":[\"UPTIME_PERC\",\"DOWNTIME_PERC\",\"UNMANAGED_PERC\",\"MAINTENANCE_PERC\"]}");
            ps2.addBatch();

            ps2.setLong(1, startID+3);
            ps2.setString(2, "filtersData");
            ps2.setString(3, "{\"timeWindow\":\"0-24\",\"timePeriod\":\"Today\"}");
            ps2.addBatch();

            ps2.executeBatch();

            StringBuilder defaultIDs = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                if (i == 0) {
                    defaultIDs.append(startID + i);
                }else {
                    defaultIDs.append("#").append(startID+i);
                }
            }

            DBUtil.checkAndInsertGlobalConfigValue("am.default.advancedreports.key", defaultIDs.toString());
        }
        catch(Exception e){
            e.printStackTrace();
        }finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Not called from fixIssues. Starts a background thread and returns at once. That thread
     * writes the key only after ConfMonitorUtil.resolveExistingConfMonitorHost succeeds, so a
     * second call before then starts another thread.
     */
    public void updateResolvedHostforConfMonitors(){
        if(!DBUtil.getGlobalConfigValueasBoolean("am.host.resolved.conf.monitors")){
            try{
                new Thread()
                {
                    public void run(){
                        try{
                            ConfMonitorUtil.resolveExistingConfMonitorHost();
                            DBUtil.insertIntoGlobalConfig("am.host.resolved.conf.monitors","true");
                        }catch(Exception e){  e.printStackTrace(); }
                    }
                }.start();
            }catch( Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Not called from fixIssues. Sets mode 'wmi' and Advanced 'False' on every IIS args row when
     * the 'mode' column exists. The key is written even when the type ID is missing.
     */
    public void updateWinRMArgsForExistingIISServers(){
        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.iis.server.update.modeofmonitoring")) {
            ResultSet selectRS = null;
            PreparedStatement updateStatement = null;
            try {
                Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("IIS-server"), false);
                if (typeID != null && typeID != -1) {
                    if(DBUtil.isColumnExists("AM_ARGS_" + typeID, "mode")) {
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " +
                                DBQueryUtil.escapeDBColumn("mode") + "='wmi', " +
                                DBQueryUtil.escapeDBColumn("Advanced") + "='False'");
                        AMLog.debug("AMServicePackFixes16::updateWinRMArgsForExistingIISServers()::Updated args value for IIS Server to WMI mode.");
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.iis.server.update.modeofmonitoring","true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes16::updateWinRMArgsForExistingIISServers()::Exception while updating IIS Server monitor arguments::Message="+e.getMessage());
                e.printStackTrace();
            }finally {
                AMConnectionPool.closeResultSetandPrepStmt(selectRS, updateStatement);
            }
        }
    }
    /**
     * Not called from fixIssues. In non-plugin builds, hasGlobalConfigValue is tested before the
     * boolean read, so a missing key does not count as disabled. The gateway is removed through
     * SMSGatewayService before its key is deleted.
     */
    public void deleteSINCHConfigWhenDisabled()
    {
        // Plugin: delete the config without a condition check.
        // Otherwise: delete the config only if it's disabled.
        try {
            String sinchKey = "am.sms.gateway.sinch";
            if (PluginUtil.isPlugin()) {
                DBUtil.deleteGlobalConfigValue(sinchKey);
            }

            if (!PluginUtil.isPlugin() && DBUtil.hasGlobalConfigValue(sinchKey) && !DBUtil.getGlobalConfigValueasBoolean(sinchKey)){
                SMSGatewayService.removeSMSGateway("SINCH");
                DBUtil.deleteGlobalConfigValue(sinchKey);
            }

        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: deleteSinchConfigWhenDisabled :: exception occured : " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
