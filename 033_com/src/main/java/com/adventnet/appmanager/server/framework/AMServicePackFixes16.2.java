package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.InventoryDetailsLoader;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;

public class AMServicePackFixes16 {
	
	private static void updateAuditChanges() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.audit.regenerate.api.updated")) {
                if (!NmsUtil.isFreshStart()) {
                    // remove the <b>Reason: </b> substring from audit params
                    List<String> tablesList = AuditUtil.getAuditTablenames(null, 1L);
                    for (Iterator it = tablesList.iterator(); it.hasNext(); ) {
                        String tablename = AMSecurityUtil.matchTableNamePattern((String)it.next());   //No I18N
                        if (tablename != null) {
                            // The table name is checked against the allowed pattern before it is
                            // joined into SQL, and names that fail the check come back null and
                            // are skipped. Removing the fragment a second time changes nothing, so
                            // rows already cleaned can be processed again.
                            AMConnectionPool.executeUpdateStmt("update " + tablename + " set params =  REPLACE(params,'<b>Reason: </b>','') where operationid= 105");  //No I18N
                        }
                    }
                }
                // The flag is written even on a fresh start, so new installs never run the
                // cleanup. It is not written if an exception is thrown, so the whole step runs
                // again on the next start.
                DBUtil.insertIntoGlobalConfig("am.audit.regenerate.api.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deprecateSSO() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.sso.view.enabled")) {
				// The new key takes the current am.sso.enabled value, but only when it is absent,
				// so a value that already exists is never overwritten.
				DBUtil.insertIntoGlobalConfig("am.sso.view.enabled",String.valueOf(DBUtil.getGlobalConfigValueasBoolean("am.sso.enabled")));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: deprecateSSO :: Exception occurred while updating the value for am.sso.view.enabled key. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void addColumnDCTimeInMonitorErrorsTable() {
		try {
			// This step is guarded by whether the column exists rather than by a config flag, so
			// it is safe to run again. Existing rows get 0.
			if (!DBUtil.isColumnExists("AM_MONITOR_ERRORS", "DCTIME")) {
				DBUtil.addColumn("AM_MONITOR_ERRORS", "DCTIME", "BIGINT", "", " default 0", true);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addColumnDCTimeInMonitorErrorsTable : Exception " + e.getMessage());
			e.printStackTrace();
		}
	}
		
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
				// Every Windows variant is matched by LIKE, so the grouped result can hold several
				// Windows type names that all map to the one 'Windows' row.
				String queryInterfaceRowCount = "SELECT AMO.MONITORTYPE FROM AM_NETWORKINTERFACE NI, (SELECT MO.RESOURCEID,MO.TYPE, MO1.TYPE AS MONITORTYPE FROM AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO, "
						+ "AM_ManagedObject MO1 WHERE PCM.PARENTID=MO1.RESOURCEID AND PCM.CHILDID = MO.RESOURCEID AND (MO1.TYPE IN('Linux', 'AIX') OR MO1.TYPE LIKE '%Windows%')) AS AMO WHERE "
						+ "AMO.RESOURCEID=NI.RESID AND AMO.TYPE='NetInterface' GROUP BY AMO.MONITORTYPE";
				//Interface
				rs = AMConnectionPool.executeQueryStmt(queryInterfaceRowCount);
				// This keeps the grouped Windows variants from updating the same 'Windows' row
				// more than once.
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
				// The flag is written only after every step succeeds. If any step fails, the whole
				// block, including the five inserts, runs again on the next start.
				DBUtil.insertIntoGlobalConfig("am.server.ntp.datacollection", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
	}
	
	private static void reportBuilderChanges() {
		if(!PluginUtil.isPlugin()) {//If not plugin, return 
			return;
		}
		// Inventory data is loaded before the report scope rows are inserted. Both steps apply
		// only to the plugin.
		InventoryDetailsLoader.loadData();
		insertUserScopeForReportApi();
	}
	
	private static void insertUserScopeForReportApi() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.plugin.reports.user.scope.inserted")) {
        		// inserting user scope for all  privileged plugin users
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.reports.READ')"); // NO I18N
        		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.reports.READ')"); // NO I18N	
        		// The flag follows all four inserts. If one insert fails, none of the later ones
        		// run and the flag stays unset.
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
		// This checks the flag's boolean value, not just whether it exists, so a stored 'false'
		// also triggers the cleanup.
		if (!DBUtil.getGlobalConfigValueasBoolean("am.windowsazure.stray.attributeids.removal")) { // No I18N
			try {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (40200,40201,40202,40229,40230,40231,40232,40233)");
				// This list is smaller than the AM_ATTRIBUTES list. Each table is cleared only of
				// the IDs given for it.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (40200,40201,40202,40231,40232,40233)");
				// Dependency rows are removed whether these IDs are the child or, for the two
				// listed IDs, the parent.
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
		try {
			String key = "am.vmware.horizon.v8.columnupdate.version";//no i18n
			if(!DBUtil.getGlobalConfigValueasBoolean(key)) {
				// The column is added before the update that fills it. Rows that exist when it
				// runs are all marked '7'.
				DBUtil.addColumn("AM_VMHORIZON_ARGS", "VERSION", "VARCHAR", "15", null);//no i18n 
				AMConnectionPool.executeUpdateStmt("UPDATE AM_VMHORIZON_ARGS SET VERSION='7'");//no i18n
				// insertOrUpdate is used because the key may already be stored as 'false'.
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
			if(!DBUtil.getGlobalConfigValueasBoolean("am.schedulereport.sslenabled") && !AMAutomaticPortChanger.useSecuredConForScheduledReports) { //No I18N
				// The path resolves to conf/AMServer.properties in the parent of webnms.rootdir.
				String confFilePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"conf"+File.separator+"AMServer.properties";
				AMCacheHandler.updateOrInsertPropinConfFile(confFilePath, "am.scheduleReports.enableSSL", "true", "=");
				// The in-memory setting is changed as well, so the running server uses SSL without
				// waiting for a restart. The cached props entry is set only when the key is
				// already present.
				AMAutomaticPortChanger.useSecuredConForScheduledReports =  true;
              	 if(AMAutomaticPortChanger.props.getProperty("am.scheduleReports.enableSSL") != null) {//No I18N
              		 AMAutomaticPortChanger.props.setProperty("am.scheduleReports.enableSSL", "true");//No I18N
              	 }
			}
			// The flag is set even when SSL was already in use, so this check is never made again.
			DBUtil.insertOrUpdateGlobalConfigValue("am.schedulereport.sslenabled", "true"); //No I18N
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void migrateTFADetails() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.tfa.value.updated")) {
				String tfaValue = TrackerUtil.getTimeStampValue("TwoFactorAuthentication");
				// With no stored value there is nothing to move, but the flag is still set. The
				// row is deleted only after it has been copied.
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
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String key = "am.vmware.horizon.v8.eventdb.attribute.migration";//no i18n
			if(!DBUtil.getGlobalConfigValueasBoolean(key)){			
				// If the DROP throws, for example because the table is absent, every delete below
				// is skipped and the flag stays unset.
				AMConnectionPool.executeUpdateStmt("DROP TABLE AM_VMWAREVIEW_EVENTSDBETAILS_MinMaxAvgData");
				rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='ViewConnectionBroker_EventsDB_ROW'");
				StringJoiner joiner = new StringJoiner(",");
				while(rs.next()){
					joiner.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
				}
				// IDs are joined with commas inside parentheses. For example, 101 and 102 give
				// "(101,102)". With no matching rows the string is "()".
				String attributeIds = "(" +joiner.toString()+ ")";
				AMLog.debug("AMServicePackFixes16 :: deleteHorizonBrokerEventDBAttributes :: attrids for query "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID IN "+attributeIds);
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN "+attributeIds);
				// The rows that depend on these IDs are removed before the attribute rows
				// themselves.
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
		try{
            if (!DBUtil.getGlobalConfigValueasBoolean("am.MQ.Config.Threshold.removal")) {
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedAction WHERE ATTRIBUTEID IN (4726, 4727, 4728, 4729, 4730, 4731, 4732, 4733, 4734, 4735)");
            	// Event and Alert store CATEGORY as text, so the same IDs are quoted here.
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
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.server.linux.aix.avgloadcolumn.added")) {
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPERMIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPER5MIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "AVGLOADPER15MIN", "FLOAT", "", "", true);
				DBUtil.addColumn("HostSysLoadDataCollected", "CPUCORECOUNT", "BIGINT", "", "", true);
				// The attribute TYPE is changed only when the Linux exact CPU load migration has
				// already been flagged.
				if (DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload.migration")) {
					int result = AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670)");
					AMLog.debug("AMServicePackFixes16 :: addCPULoadAvgColumnInSysLoadTable :: updated the newly added column to float type: " + result);
				}
			}
			// The flag is written outside the check, so on later runs it is just rewritten and the
			// column adds are skipped.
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
		try {
			// This step is guarded by whether the column exists, not by a flag. Existing rows keep
			// AVAILMEM as null.
			if(!DBUtil.isColumnExists("HostCpuMemDataCollected", "AVAILMEM")) {
				DBUtil.addColumn("HostCpuMemDataCollected", "AVAILMEM","BIGINT", "", "default null", true);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addAvailMemColumnInHostCpuMemdatacollected() :: Exception occurred while adding available memory attribute column. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
        
        private static void addColumninActionProfile() {
		try {
                	if (!DBUtil.hasGlobalConfigValue("am.actions.module.enable.column.added")) {
				// NOT NULL DEFAULT 1 gives every existing action profile ENABLE = 1.
				DBUtil.addColumn("AM_ACTIONPROFILE", "ENABLE", "SMALLINT", "", "NOT NULL DEFAULT 1");
				DBUtil.insertOrUpdateGlobalConfigValue("am.actions.module.enable.column.added", "true");
			}
			
		} catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes16 :: addColumninActionProfile :: Exception occurred :: "+e.getMessage());
		}
	}

}
