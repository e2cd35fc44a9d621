package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationDAO;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import org.json.JSONObject;

public class AMServicePackFixes16{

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
			// The rows must be read into memory before changeSchemaForInAppNotificationTable runs,
			// because that call drops the DETAILS column. After it, the JSON details exist only in
			// the collected objects.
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
					// A null or non-numeric code, or an unknown UI_TEMPLATE name passed to
					// valueOf, throws here. The catch below then skips that row.
					long code = Long.parseLong(rs.getString("NOTIFICATION_CODE"));
					// Rows stored with code 2002 get the limit-reached code in memory. The table
					// rows keep 2002 until the UPDATE near the end rewrites them to 2001.
					if(code == 2002l) {
						code = InAppNotificationCode.PERMITTED_MONITOR_LIMIT_REACHED_NOTIFICATION.getCode();
					}
					int category = rs.getInt("CATEGORY");
					InAppNotificationUtil.InAppNotificationTemplate uiTemplate = InAppNotificationUtil.InAppNotificationTemplate.valueOf(rs.getString("UI_TEMPLATE"));
					long createdTime = rs.getLong("CREATEDTIME");

					InAppNotificationDetails notificationDetails = getNotificationDetails(rs.getString("DETAILS"));

					AMLog.debug("Id - "+ notificationId + " :: code - " + code + " :: category - " + category + " :: template - " + rs.getString("UI_TEMPLATE") + " :: details - "+ rs.getString("DETAILS") + " :: createdtime - " + createdTime);

					InAppNotification notification = new InAppNotification();
					notification.setNotificationId(Long.parseLong(notificationId));
					notification.setNotificationCode(code);
					notification.setNotificationCategory(category);
					notification.setNotificationTemplate(uiTemplate.name());
					notification.setCreatedTime(createdTime);
					notification.setDetails(notificationDetails);

					notifications.add(notification);
				}
				catch(Exception e) {
					// A row that fails is left out of notifications. It stays in the table but
					// gets no persisted details and no role mapping.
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
				// Every migrated notification is mapped to both the ADMIN and ENTERPRISEADMIN
				// roles.
				List<String> roles = new ArrayList<String>();
				roles.add(UserCreationUtil.ROLES.ADMIN.name());
				roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
				InAppNotificationDAO.persistUserMappingForNotification(notification.getNotificationId(), notification.getNotificationcode(), roles);
			}

			//also change the duplicate notification code to have only one notification id
			AMConnectionPool.executeUpdateStmt("UPDATE AM_INAPP_NOTIFICATION SET NOTIFICATION_CODE = 2001 WHERE NOTIFICATION_CODE = 2002");

			// The flag is written only on the success path. Any exception above leaves it unset,
			// so the whole method runs again on the next start.
			DBUtil.checkAndInsertGlobalConfigValue(globalConfigkey, "true");
			AMLog.debug("AMServicePackFixes16::migrateInAppNotificationsToNewSchema::Migration Successful");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes16::migrateInAppNotificationsToNewSchema::Error migrating inapp notifications"+e.getMessage());
		}
		finally
		{
			// Runs on every path. rs and ps are still null after the early returns.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	private void changeSchemaForInAppNotificationTable() throws Exception {
		try{
			if(DBQueryUtil.isMssql()) {
				// SQL Server will not change a column's type while a primary key or index depends
				// on it. So the key and the three indexes are dropped first, and recreated once
				// the columns are BIGINT NOT NULL.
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
				// NOT NULL is set in its own statements, and the type change to BIGINT follows
				// separately.
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION ALTER COLUMN NOTIFICATIONID SET NOT NULL");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INAPP_NOTIFICATION ALTER COLUMN NOTIFICATION_CODE SET NOT NULL");
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATIONID", "BIGINT"));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_INAPP_NOTIFICATION", "NOTIFICATION_CODE", "BIGINT"));
			}
		}
		catch(Exception e) {
			// The exception is rethrown so the caller abandons the migration before any details or
			// role mappings are persisted.
			throw e;
		}
	}

	/**
	 * Keys missing from the JSON are left unset. Unparsable input is logged, and an empty details
	 * object is returned, never null.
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
	
	private void removeInventoryDataForAmazonAndAzure() {
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB(
				"am.cloud.inventory.remove.aws.azure.entries")) {

			try {
				AMConnectionPool
						.executeUpdateStmt("DELETE FROM METRACK_CLOUD WHERE NAME IN ('AmazonInventory','AzureInventory')");
				// The positional VALUES list relies on AM_GLOBALCONFIG taking the key first and
				// the value second. It is reached only when the delete succeeds, so a failed
				// delete is retried later.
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
	
	public void addNewColumnForUpdateTabSAP(){
		try {
			// USEDNUMBERS is the only column checked. Its presence is taken to mean all thirteen
			// SAP columns already exist.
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

	private void insertQMExeTimeTableEntryIfMissing() {
		String query;
		ResultSet rs = null;
		if(DBUtil.getGlobalConfigValueasBoolean("am.qm.exetimetable.insert")){
			return;
		}
		// On the admin server the method returns without setting the flag, so this check repeats
		// on every start.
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
			// The flag is set whether the entry already existed, was inserted, or the select
			// matched no rows.
			DBUtil.insertIntoGlobalConfig("am.qm.exetimetable.insert", "true");
		}catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertQMExeTimeTableEntryIfMissing() :: Error occured While inserting Execution time table entry of Query monitor :: Error message - " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	public void updateStopDiscoveryForExistingAzureMonitors() {
		if(DBUtil.hasGlobalConfigValue("am.azure.update.stop.discovery")) {
			return;
		}
		String azureTypeId = null;
		try {
			azureTypeId = Constants.getTypeId("MicrosoftAzure"); //No iI18N
			// When Azure has no type id, or its args table lacks AdvancedSettings, the method
			// returns without setting the flag. The check repeats on the next start.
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
						// A non-numeric resourceid throws here. The per-monitor catch handles it
						// and the loop moves on.
						getChildPS.setInt(1, Integer.parseInt(azureResID));
						getChildRS = getChildPS.executeQuery();
	
						//Get the children of the azure parent and find which services is to be stopped discovery
						StringJoiner stopDiscovery = new StringJoiner(",");
						while(getChildRS.next()){
							String service = getChildRS.getString(1);
							String currentService = "";
							// A child type counts only when its service name is not already in
							// AzureServices. The check is a substring match on the comma-joined
							// string. DISTINCT in the query adds each type at most once.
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
						// For example, if AzureServices is "VirtualMachines" and the children are
						// AzureStorageAccount and AzureSQLDatabase, the row becomes AzureServices
						// "VirtualMachines,StorageAccounts,SQLDatabases", stop list
						// "StorageAccounts,SQLDatabases" and AdvancedSettings "True". With nothing
						// to stop, AzureServices is unchanged and both other columns become
						// "False".
						insertSD.setString(1, selectedServices + (stopDiscovery.length() > 0 ? "," + stopDiscovery.toString() : ""));
						insertSD.setString(2, stopDiscovery.length() > 0 ? stopDiscovery.toString() : "False");
						insertSD.setString(3, stopDiscovery.length() > 0 ? "True" : "False");
						insertSD.setInt(4, Integer.parseInt(azureResID));
						insertSD.execute();
					}
					catch(Exception e) {
						// A failure for one monitor is logged and the loop continues. The flag
						// below is still set afterwards.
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
	
	private void increaseValueColSizeInServerConfig(){
		if (DBUtil.hasGlobalConfigValue("AM_SERVERCONFIG_VALUE_Column_size_change")) {
			return;
		}
		String query = DBQueryUtil.getAlterColumnQuery("AM_SERVERCONFIG", "VALUE", "VARCHAR(5000)");
		try{
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.debug("AMServicePackFixes16 :: increaseValueColSizeInServerConfig() :: increased VALUE column size in AM_ServerConfig to 5000");
			// insertOrUpdate sets the flag even when the key already exists with another value.
			DBUtil.insertOrUpdateGlobalConfigValue("AM_SERVERCONFIG_VALUE_Column_size_change", "true");
		}catch(Exception exception){
			AMLog.debug("AMServicePackFixes16 :: increaseValueColSizeInServerConfig() :: Exception when increasing the value column size in AM_ServerConfig : " + exception.getMessage());
			exception.printStackTrace();
		}
	}

	private void changeSchemaForDBBackupDetailsTable() {
		// The step is skipped once flagged, and also while the isDataPrePopulationStart system
		// property is true.
		if (DBUtil.hasGlobalConfigValue("am.dbbackup.backupname.max.length") || Boolean.getBoolean("isDataPrePopulationStart")) {
			return;
		}

		PreparedStatement ps = null;
		String backupFolderPath = System.getProperty("webnms.rootdir") + File.separator + "backup" + File.separator;
		String updateQuery = "UPDATE AM_DBBackupDetails SET BACKUPNAME = CONCAT(?,BACKUPNAME)";
		String type = "";
		boolean isPgsql = DBQueryUtil.isPgsql();
		if (isPgsql) {
			// PostgreSQL requires "ALTER COLUMN x TYPE y". The other databases take the type
			// directly after the column name.
			type = " TYPE";
		}
		try {
			AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_DBBackupDetails ALTER COLUMN BACKUPNAME" + type + " VARCHAR(2400)");
			// Only on PostgreSQL are existing names prefixed with the backup folder. For example,
			// rootdir "/opt/app" and name "db.zip" give "/opt/app/backup/db.zip".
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
			// ps is created only on PostgreSQL.
			if (isPgsql) {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
}
