package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * One-time upgrade routines, which check global configuration flags and migrate or
 * update database tables and rows when they have not yet been applied.
 */
public class AMServicePackFixes16 {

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
					// Rows whose HOST is null, blank, or the literal text "null" in any case are
					// skipped and keep their old DBKEY.
					if(host!=null && !host.trim().toLowerCase().matches("null") && !host.trim().equalsIgnoreCase("")) {
						// Keeps only the text after the first "T#"; for example "ABT#host1"
						// becomes "host1".
						host=host.substring(host.indexOf("T#")+2, host.length());
						// The new key has the form host##USERNAME##ENGINEID, e.g.
						// "host1##admin##80001F88". A null USERNAME or ENGINEID is concatenated as
						// the text "null".
						String dbKey=host+"##"+rs.getString("USERNAME")+"##"+rs.getString("ENGINEID");
						// Keyed by the old DBKEY, so if several rows share one old key, only the
						// last mapping read is applied to all of them.
						dbKeyList.put(rs.getString("DBKEY"), dbKey);
					}
				}
				// The select is fully read and closed before ps1 is reused for the update, so no
				// rows change while the loop is still reading.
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
				// The flag is written only after the batch succeeds. Any exception leaves it
				// unset, so the whole rewrite runs again on the next call. An empty table still
				// sets the flag.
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

	private static void addColumnInStartupLogDetailsTable() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.StartupLogDetails.module.column.added")) {
				// NOT NULL with DEFAULT 'Startup' gives every existing row the value 'Startup'.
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

	public void addThresholdConfigForRabbitMQ() {
		ResultSet rs = null;
		try {
			// Admin servers are skipped and never get this flag.
			if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.rabbitmq.node.running.threshold.inserted")) {
				// The new threshold ID is the current maximum plus one; a maximum of 500 gives
				// 501.
				int thresholdID = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG"));
				thresholdID++;
				// The VALUES list is positional, so it must match the column order of
				// AM_THRESHOLDCONFIG exactly.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG VALUES "+
						"("+	thresholdID + 
						", 'RabbitMQ Running State', 3, 'This is a preconfigured Threshold for RabbitMQ Running State', " +
						"'QL', -1, 'State is Not Running', " +
						"'QL', -1, 'Not used as of now', 'QL', -1, 'State is Running', -1, -1, -1, -1, -1, -1, 1, 1, 0, 0)");

				// The profile is cached right after its row is inserted, before the pattern and
				// predefined rows that refer to the same ID.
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

	private void addNewColumnInMaintenanceConfig() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.downtimescheduler.maintenance.datacollection")) 
			{
				return;
			}
			// Existing rows get 0 because of the NOT NULL default.
			DBUtil.addColumn("AM_MAINTENANCECONFIG","DATACOLLECTION", "SMALLINT", "", "DEFAULT 0 NOT NULL", true);
			DBUtil.insertIntoGlobalConfig("am.downtimescheduler.maintenance.datacollection", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addNewColumnInMaintenanceConfig() : "
					+ "Exception occured while adding new column in maintenance config : "+e.getMessage());
		}
	}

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

	private void increaseMessageColSizeForDiagnostics(){
		if(!DBUtil.getGlobalConfigValueasBoolean("Diagnostics_MESSAGE_column_size_change")) {
			try {
				String query = DBQueryUtil.getAlterColumnQuery("DIAGNOSTICSEVENT", "MESSAGE", "VARCHAR(2000)");
				AMConnectionPool.executeUpdateStmt(query);
				// Both tables are altered before the flag is set. If the second alter fails, the
				// flag stays unset and both are altered again next time.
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

	public static void enableHardwareDCForESXMonitors() {
		String key = "am.vmware.esx.hardware.enable.dcc";
		if(DBUtil.getGlobalConfigValueasBoolean(key)) {
			return;
		}
		try {
			ArrayList<String> monitorTypes = new ArrayList<String>();
			monitorTypes.add("VMWare ESX/ESXi");
			Vector resids = DBUtil.getResIdsOfGivenResTypes(monitorTypes);
			// Joins the IDs into one comma-separated list. With no ESX monitors the list is empty.
			String resourceIds = String.join(",",resids);
			DifferentialPollingUtil.bulkUpdatePollingStatus("HardwareDC", resourceIds, 0, "VMWare ESX/ESXi");
			// Set only after the bulk update returns. A failure leaves the key unset, so the
			// update runs again on the next call.
			DBUtil.checkAndInsertGlobalConfigValue(key, "true");
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: enableHardwareDCForESXMonitors() ::"
					+ " Error occured while update VMWare ESX/ESXi DCComponent HardwareDC."
					+ " Error message : "+ e.getMessage());
			e.printStackTrace();
		}
	}

	private void insertGlobalKeysForRabbitMQMOMigration() {
		Long[] resIDofRabbitMQMonitors = null;
		final String keyFormat = "am.rabbitmq.monitor.%s.ismigrated";
		try {
			if (!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.rabbitmq.monitor.migration.key.inserted")) {
				resIDofRabbitMQMonitors = DBUtil.getResourceIdForType(new String[]{"RabbitMQ"});
				for (Long resID : resIDofRabbitMQMonitors) {
					// Each monitor gets its own key, e.g. ID 10000001 becomes
					// "am.rabbitmq.monitor.10000001.ismigrated", with "false" marking it as not
					// yet migrated.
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

	private void listALLProcess() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.server.dc.process.listall")) {
				return;
			}
			// Fresh installs list only the top 5 processes; upgraded installs keep listing all of
			// them. The listall key doubles as the done-marker.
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

	private void checkForServerErrors() {
		try {
			// Only the presence of the key is checked, so an existing value, even "false", is left
			// as it is.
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
		if(!DBUtil.getGlobalConfigValueasBoolean("am.qm.instancename.update")) {
			String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
			String sc = DBQueryUtil.getSpecialCharToAppend();
			// sc quotes the column names, which contain spaces or clash with keywords.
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
					if(dbname.indexOf(";instance=")>=0) {
						// The offset 10 is the length of ";instance=". For example
						// "master;instance=SQLEXPRESS" gives instance "SQLEXPRESS".
						String instance = dbname.substring(dbname.indexOf(";instance=")+10);
						// The database name is cut at the first ';', so anything after it, not
						// only the instance part, is dropped. "master;instance=SQLEXPRESS" becomes
						// "master".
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

	private void monitorErrorRetry() {
		try {
			if(DBUtil.hasGlobalConfigValue("am.ssh.wmi.monitor.level.error.retry.count")) {
				return;
			}
			// Only fresh installs get a retry count. On upgrades no key is written, so this check
			// repeats on every call and stays a no-op.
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
			// Drops the trailing comma, so "1,2,3," becomes "1,2,3". With no views an empty value
			// is stored, and the key still exists, which stops later reruns.
			if(viewids != null && !(viewids.toString().isEmpty())) {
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

	public static void addColumntoAMUnManagedNodes(){
		try {
			// Each column's existence is checked directly, so these steps do not depend on any
			// flag and are skipped when already done.
			if(!DBUtil.isColumnExists("AM_UnManagedNodes","TIMESTAMP")) {
				DBUtil.addColumn("AM_UnManagedNodes", "TIMESTAMP", "BIGINT", "", " default -1",true);
			}
			if(!DBUtil.isColumnExists("AM_UnManagedNodes","SUPPRESSTYPE")) {
				DBUtil.addColumn("AM_UnManagedNodes", "SUPPRESSTYPE", "SMALLINT", "", " default 0",true);
			}
			// On MSSQL, adding a nullable column with a default leaves existing rows null, so they
			// are backfilled here once.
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
			// The join counts only NLB rows whose resource is still in AM_ManagedObject.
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
	
	private void deleteIstioCredentailsManager() {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.istio.credentials.manager.removed")) {
			try {
				// Child tables are cleared first because their subqueries look up IDs in
				// CREDENTIALMANAGER. Deleting the manager rows first would leave those subqueries
				// empty and the child rows behind.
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
	
	private void processCPUUsage() {
		try {
			// Only fresh installs get this key set to false. Upgraded installs never get the key.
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
	
	private static void removeADUserPassword() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.um.domain.users.credentials.remove")) {
				// Clears the stored password on every row, once.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_DOMAINCONTROLLERS SET DOMAINPASSWORD=null");
				DBUtil.insertIntoGlobalConfig("am.um.domain.users.credentials.remove", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: removeADUserPassword() :: Exception occured while removing domain user credentials from AM_DOMAINCONTROLLERS table."
					+ " Error Message: "+ e.getMessage());
			e.printStackTrace();
		}
	}
}
