/*
 * Applies a fixed set of one-time upgrades to the monitoring database, its global config, and one
 * launcher script, all started from fixIssues. Most fixes first check a global config key and
 * write that key only after their work succeeds. A fix that throws is therefore tried again on the
 * next run, and a completed one is skipped. The fixes defined here wrap their work in try/catch
 * blocks that log or print the exception, so a failing step normally does not stop the later ones.
 * Two public fixes are not called by fixIssues and run only when invoked directly. The
 * QueryMonitor cleanup runs on a background thread that can still be working after fixIssues
 * returns.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.availability.util.DowntimeInsertionUtil;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MssqlStartupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.maverick.util.Arrays;
import com.me.apm.server.messages.AMMessagesProvider;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Collection of one-time database and file fixes applied by this service pack.
 */
public class AMServicePackFixes17 {
	/** Runs all the fixes of this service pack.
	 */
	public void fixIssues(){
		// The steps run one after another on the caller's thread. The exception is
		// deleteQMUnusableOldAttributesThread, which only starts a thread. A step that fails
		// leaves its own flag unset and is attempted again on the next run.
		alterSWDetailsHotfixTablesColumn();
		updateInvalidResourceGroupForAzureServiceBus();
		// This step has no flag check in this file, unlike the local fixes.
		DowntimeInsertionUtil.insertDowntime();
		removeUserRoleStrayEntries();
		setBuildDowntimeInReportInclusion();
		addSupportForHealthStateInWeblogic();
		insertAMRCAnalyserConfigurations();
		updateCommandLengthForMSSQLSession();
		insertUserScopeForPluginPersonalizeSettings();
		updateDbScannerScript();
		alterOAuthProviderURIColumnSize();
		// Returns as soon as the cleanup thread is started, so the final step below can run while
		// old QueryMonitor attributes are still being deleted.
		deleteQMUnusableOldAttributesThread();
		insertUserScopeForPluginAlarmsAPIReadOperation();
	}

	/**
	 * Widens COMMANDNAME to 52 characters in each per-monitor session table. The table name is
	 * built from the resource id of every MSSQL-DB-server monitor. The flag is written only after
	 * the loop, so an error on any table leaves it unset, and every table is altered again on the
	 * next run.
	 */
	private void updateCommandLengthForMSSQLSession() {
		 ResultSet rs = null;
		try{
			if(DBUtil.hasGlobalConfigValue("am.mssql.session.update.commandname.length")){
				return;
			}
			
			// Only monitors of exactly this TYPE are visited; other database monitor types keep
			// their session tables unchanged.
			String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				long resID = rs.getLong("RESOURCEID");
				// For example, resource 10001 gives AM_SESSIONDETAILS_10001; monitors whose table
				// does not exist are skipped by the check below.
				String tableName = "AM_SESSIONDETAILS_"+resID;
				if(DBUtil.isTableExists(tableName)){
					// The default statement uses the ALTER COLUMN ... TYPE form. On SQL Server it
					// is replaced by the form that names the type directly, with a fixed-width
					// NCHAR column.
					query = "ALTER TABLE "+tableName+" ALTER COLUMN COMMANDNAME TYPE VARCHAR(52)";
					if(DBQueryUtil.isMssql()){
						query = "ALTER TABLE "+tableName+" ALTER COLUMN COMMANDNAME NCHAR(52)";
					}
					// Each table is altered separately; an exception stops the loop and reaches
					// the catch, so the remaining tables wait for the next run.
					AMConnectionPool.executeUpdateStmt(query);
				}
			}
			DBUtil.insertIntoGlobalConfig("am.mssql.session.update.commandname.length", "true");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	/**
	 * Points the connection driver of every MYSQL-DB-server monitor at 'mysqldriver'. When a
	 * QueryMonitor type id is known, it also sets mysqlDriverType in that type's args table for
	 * MySQL rows. fixIssues does not call this method.
	 */
	public void useMySQLJarForExistingMySQLMonitors() {
		try{
			// Unlike most fixes here, it is guarded by a negated check and written with
			// insertOrUpdateGlobalConfigValue.
			if(!DBUtil.hasGlobalConfigValue("am.mysql.dc.driver.update.forppm")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION = 'mysqldriver' WHERE RESOURCEID IN (SELECT EXT.RESOURCEID FROM AM_RESOURCECONFIG_EXT EXT JOIN AM_ManagedObject AMO ON EXT.RESOURCEID = AMO.RESOURCEID AND AMO.TYPE = 'MYSQL-DB-server')");
				// parseLong can return null here, and -1 is also treated as no type. In either
				// case the args-table updates are skipped, but the flag below is still set, so
				// they are not tried again.
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
				if(typeID != null && typeID != -1) {
					// Rows whose HostType is 'true' get an empty driver type, and rows whose
					// HostType is 'false' get 'mysqldriver'. Rows with any other HostType, or a
					// non-MySQL Database, are left as they are.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("mysqlDriverType")+" = '' WHERE "+DBQueryUtil.escapeDBColumn("HostType")+" = 'true' AND "+DBQueryUtil.escapeDBColumn("Database")+" = 'MySQL'");
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("mysqlDriverType")+" = 'mysqldriver' WHERE "+DBQueryUtil.escapeDBColumn("HostType")+" = 'false' AND "+DBQueryUtil.escapeDBColumn("Database")+" = 'MySQL'");
				}
				// Written after all three updates, so a failed update leaves the key unset and all
				// of them run again later.
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.dc.driver.update.forppm", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: useMySQLJarForExistingMySQLMonitors Error while updating driver for MySQL / MariaDB monitors");
			e.printStackTrace();
		}
	}
	
	/**
	 * Records whether build downtime is left out of reports. A fresh start stores 'false', and an
	 * upgraded installation stores 'true'. The key itself is the guard, so once either value
	 * exists this method never changes it.
	 */
	private void setBuildDowntimeInReportInclusion(){
		if(!DBUtil.hasGlobalConfigValue("am.not.include.build.downtime.report")){
			try{
				// isFreshStart separates a new installation from an upgrade; only the upgrade path
				// stores 'true'.
				if(NmsUtil.isFreshStart()){
					DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "false");
				}else{
					DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "true");
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Deletes user-to-group rows whose USERNAME has no matching row in AM_UserPasswordTable. It
	 * then sets the flag so the cleanup runs only once.
	 */
	private void removeUserRoleStrayEntries(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.user.role.stray.entries.removed")){
				// Removes only the group mappings; AM_UserPasswordTable itself is read, not
				// changed.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserGroupTable WHERE USERNAME NOT IN (SELECT USERNAME FROM AM_UserPasswordTable)");
				DBUtil.insertIntoGlobalConfig("am.user.role.stray.entries.removed","true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: removeUserRoleStrayEntries() :: Error while removing the AM_UserGroupTable stray entries. Error Message: "+e.getMessage());	
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no flag check of its own, so every call delegates the column-size change to
	 * EnterpriseUtil again.
	 */
	public void alterSWDetailsHotfixTablesColumn(){
		AMLog.debug("AMServicePackFixes17 :: Changing  column size for swdetails and hotfix tables");
		EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
	}
	
	
	/**
	 * Rewrites ResourceGroupName values that contain a '/' in the AzureARMServiceBus args table
	 * into a single name. All rewrites are queued as a batch on one prepared statement. If the
	 * type id is null or '-1', nothing is done and the flag stays unset, so the check repeats on
	 * every start.
	 */
	public void updateInvalidResourceGroupForAzureServiceBus() {
		if(DBUtil.hasGlobalConfigValue("am.azure.servicebus.update.resourcegroup")){
			return;
		}
		String azureServiceBusTypeId = null;
		PreparedStatement azureServiceBusMonitorsStmt = null;
		ResultSet azureServiceBusMonitorsRs = null;
		PreparedStatement upadateResourceGroupStmt = null;
		try{
			// getTypeId returns the id as a string; it is concatenated into the args table name
			// below, e.g. id 50 gives AM_ARGS_50.
			azureServiceBusTypeId = Constants.getTypeId("AzureARMServiceBus");
			if(azureServiceBusTypeId != null && !"-1".equals(azureServiceBusTypeId)){
				// Reads every monitor of this type; the filtering for bad names happens in Java
				// rather than in the query.
				String azureServiceBusMonitorsQuery = "SELECT RESOURCEID, "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+" FROM AM_ARGS_"+azureServiceBusTypeId;
				
				azureServiceBusMonitorsStmt =  AMConnectionPool.getPreparedStatement(azureServiceBusMonitorsQuery);
				azureServiceBusMonitorsRs = azureServiceBusMonitorsStmt.executeQuery();
				
				while(azureServiceBusMonitorsRs.next()){
					String azureServiceBusResID = null;
					// The per-row try lets one bad row be logged and skipped while later rows are
					// still batched. A RESOURCEID that does not parse as an int is one such case.
					try{
						String resourceGroupName = azureServiceBusMonitorsRs.getString("ResourceGroupName");
						azureServiceBusResID = azureServiceBusMonitorsRs.getString("RESOURCEID");
						
						// Blank names and names without a '/' are left untouched and queue
						// nothing.
						if(StringUtils.isNotBlank(resourceGroupName) && resourceGroupName.contains("/")){
							
							// The update statement is created only when the first row needs a
							// change. If no row needs one, it stays null, and the batch run and
							// close below are skipped.
							if(upadateResourceGroupStmt == null){
								upadateResourceGroupStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+azureServiceBusTypeId+" SET "+DBQueryUtil.escapeDBColumn("ResourceGroupName")+"=? WHERE RESOURCEID=?");
							}
							
							//Replaces an invalid resource group name (a path) with a valid one
							if(resourceGroupName.length() == 51){
								// A value of exactly 51 characters is set to 'providers' instead
								// of taking its last segment.
								resourceGroupName = "providers";
							} else{
								// Otherwise the text after the last '/' is kept, so
								// 'subscriptions/abc/resourceGroups/rg1' becomes 'rg1'. A trailing
								// '/' would leave an empty name.
								int lastSlashIndex = resourceGroupName.lastIndexOf("/");
								resourceGroupName = resourceGroupName.substring(lastSlashIndex+1);
							}
							
							upadateResourceGroupStmt.setString(1, resourceGroupName);
							// RESOURCEID is read as a string and parsed into the second parameter;
							// the parameter order matches the SET ?, WHERE ? placeholders.
							upadateResourceGroupStmt.setInt(2, Integer.parseInt(azureServiceBusResID));
							// addBatch only queues the row; nothing is written until executeBatch
							// after the loop.
							upadateResourceGroupStmt.addBatch();
						}
					}catch (Exception e) {
						AMLog.debug("AMServicePackFixes16::updateInvalidResourceGroupForAzureServiceBus()::Error in fetching and updating args table for azure service bus monitor::Resource ID::"+azureServiceBusResID);
						e.printStackTrace();
					}
				}
				// Executing batch update statements
				if(upadateResourceGroupStmt != null){
					// Sends every queued update at once. If it throws, the outer catch logs the
					// error and the flag below is not written.
					upadateResourceGroupStmt.executeBatch();
				}
				// Set even when no row needed a change, so valid data is scanned only once.
				DBUtil.insertIntoGlobalConfig("am.azure.servicebus.update.resourcegroup", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16::updateInvalidResourceGroupForAzureServiceBus()::Error in getting type ID for 'AzureARMServiceBus' monitor type");
			e.printStackTrace();			
		} finally{
			// Both statements are closed in finally, whether the scan finished, failed, or never
			// ran because the type id was missing.
			AMConnectionPool.closeResultSetandPrepStmt(azureServiceBusMonitorsRs, azureServiceBusMonitorsStmt);
			AMConnectionPool.closePreparedStatement(upadateResourceGroupStmt);
		}
			
	}
	
	/**
	 * method to add new attributes and mapping tables to support health state feature in weblogic monitor.
	 */
	private static void addSupportForHealthStateInWeblogic(){
		// The work runs in three stages, each with its own flag: attribute rows, primary keys on
		// two data tables, then RCA mappings. A stage's flag is written only after that stage's
		// work. If a later stage throws, earlier completed stages are not repeated on the next
		// run.
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.availability.state.attributes.created")) {
				// Each block is guarded by checkIfAttributeExists with the parent id and new
				// attribute id, so a rerun after a partial failure does not insert an existing
				// child again. Each child gets three rows: its definition, its storage mapping in
				// AM_ATTRIBUTES_EXT, and its link under the parent.
				if(!DBQueryUtil.checkIfAttributeExists(229, 296)){
					// These Availability attributes have TYPE 1 and read the AVAILABILITY column
					// of AM_ManagedObjectData keyed by RESID.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (296 , 'WEBAPP', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (296,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 296)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(228, 297)){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (297 , 'THREAD', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (297,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 297)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(227, 298)){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (298 , 'JDBC', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (298,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 298)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(271, 299)){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (299 , 'JMS', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (299,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 299)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(272, 300)){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (300 , 'SAF', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (300,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(272, 300)");
				}
				// Parent 225 of type EJB, like parent 272 of type SAF, receives only an
				// Availability attribute; no State attribute is created for either below.
				if(!DBQueryUtil.checkIfAttributeExists(225, 75904)){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75904 , 'EJB', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75904,'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(225, 75904)");
				}
				// Now create other attributes
				if(!DBQueryUtil.checkIfAttributeExists(229, 75905)) {
					// The State attributes use TYPE 3. Each points at the STATE column of its
					// component's own data table and archives to that component's min/max/avg
					// table.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75905 , 'WEBAPP', 'State', 3, 'am.webclient.oracle.state','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75905,'AM_WLS_WebAppData','WEBAPPID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_WebApp_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 75905)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(228, 75906)) {
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75906 , 'THREAD', 'State', 3, 'am.webclient.oracle.state','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75906,'AM_WLS_ThreadData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_Thread_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 75906)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(227, 75907)) {
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75907 , 'JDBC', 'State', 3, 'am.webclient.oracle.state','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75907,'AM_WLS_JDBCData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_WLS_JDBC_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 75907)");
				}
				if(!DBQueryUtil.checkIfAttributeExists(271, 75908)) {
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75908 , 'JMS', 'State', 3, 'am.webclient.oracle.state','')");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES (75908,'AM_JMSData','ID','-1','STATE','COLLECTIONTIME',2,'',0,0,'AM_JMS_MinMaxAvgData','','',1)");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 75908)");
				}
				
				AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: New Attributes added successfully");	
				// Written only after all eleven checks and inserts, so any failure reruns the
				// checks, and the existence guards skip the children already present.
				DBUtil.insertIntoGlobalConfig("am.wls.availability.state.attributes.created", "true");
			}
			
			if(!DBUtil.getGlobalConfigValueasBoolean("am.wls.primary.key.updated")) {
				// Adds composite keys of id plus COLLECTIONTIME. If either call throws, the flag
				// stays unset and both are attempted again on the next run.
				DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_WebAppData", "WEBAPPID, COLLECTIONTIME");
				DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_JDBCData", "ID, COLLECTIONTIME");
				DBUtil.insertIntoGlobalConfig("am.wls.primary.key.updated", "true");
			}
			
			if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.rcamapper.mapped.for.new.attributes")) {
				// Each call pairs a resource type with the attribute ids created above for it and
				// the parent they hang under. For example, WEBAPP gets 296 and 75905 under 229,
				// while SAF and EJB pass only their single Availability id.
				insertRcaMappingForNewlyAddedAttributes("WEBAPP", new ArrayList<>(Arrays.asList(new Integer[]{296, 75905})), 229);
				insertRcaMappingForNewlyAddedAttributes("THREAD", new ArrayList<>(Arrays.asList(new Integer[]{297, 75906})), 228);
				insertRcaMappingForNewlyAddedAttributes("JDBC", new ArrayList<>(Arrays.asList(new Integer[]{298, 75907})), 227);
				insertRcaMappingForNewlyAddedAttributes("JMS", new ArrayList<>(Arrays.asList(new Integer[]{299, 75908})), 271);
				insertRcaMappingForNewlyAddedAttributes("SAF", new ArrayList<>(Arrays.asList(new Integer[]{300})), 272);
				insertRcaMappingForNewlyAddedAttributes("EJB", new ArrayList<>(Arrays.asList(new Integer[]{75904})), 225);
				// Set after all six types, so a type whose mapping throws out of its helper would
				// cause all six to be redone.
				DBUtil.insertIntoGlobalConfig("am.wls.rcamapper.mapped.for.new.attributes", "true");
			}
			
		} catch(Exception exception) {
			exception.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: Exception while creating attributes for weblogic server :: Error message - " +exception.getMessage());
		}
	}
	
	/**
	 * Inserting the AM_RCAMAPPER table and AM_RCARULESMAPPER table for newly added monitor and attribute
	 * @param  		type					- Type of the monitor for the newly added attribute
	 * @param  		attributeIds			- Attribute Ids for the monitor in which the rca mapper and rule mapper entries needs to be added
	 * @param  		healthId				- Health Id of the attributes which is used in AM_RCAMAPPER table
	 */
	private static void insertRcaMappingForNewlyAddedAttributes(String type, ArrayList attributeIds, int healthId){
		// Finds every monitor of the given type and does nothing if there is none. Otherwise it
		// links the attributes under healthId through addEntriesInRCAMapper. It then inserts one
		// rule row with ANYCONDITIONVALUE 1 per monitor and attribute, so 3 monitors with 2
		// attributes give 6 inserts.
		String rcaRulesMapperQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES(?, ?, ?)";
		try{
			
			// Preparing arraylist of types to get all resource id of the given monitor
			ArrayList<String> moType = new ArrayList<String>();
			// getResIdsOfGivenResTypes takes a list of types, so the single type is wrapped in
			// one.
			moType.add(type);
			Vector moList = DBUtil.getResIdsOfGivenResTypes(moType);
			if(!moList.isEmpty()){   //If the monitor is available only then the process should be done
				// The mapper entries are added for all monitors in one call before any rule rows
				// are written.
				DBUtil.addEntriesInRCAMapper(moList, attributeIds, healthId);
				
				Iterator moIterator = moList.iterator();
				PreparedStatement ps = null;
				
				// This snippet of code is written to insert rows in AM_RCARULESMAPPER table for all the newly added AM_RCAMAPPER 
				while(moIterator.hasNext()){
					// Monitor ids come back as strings and are parsed here, outside the inner try.
					// A non-numeric id reaches the outer catch and ends the loop for all remaining
					// monitors.
					int moId = Integer.parseInt((String)moIterator.next());
					Iterator attIterator = attributeIds.iterator();
					while(attIterator.hasNext()){
						Object attId = attIterator.next();
						// A statement is prepared and closed for every pair. A failing insert is
						// logged without stopping the remaining pairs.
						try{
							ps = AMConnectionPool.getPreparedStatement(rcaRulesMapperQuery);
							ps.setInt(1, moId);
							// Elements are cast to Integer, which holds because every caller
							// builds the list from an Integer array.
							ps.setInt(2, (Integer)attId);
							ps.setInt(3, 1);
							AMConnectionPool.executeUpdateStmt(ps);
						}catch (Exception e) {
							e.printStackTrace();
							AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting AM_RCARULESMAPPER entries for newly added attributes :: Error message - " +e.getMessage());
						}finally{
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting RCA mapping for newly added attributes :: Error message - " +e.getMessage());
		} 
	}
	
	/**
	 * Seeds two RCA settings when the temp-table key is absent: the debug resource id as '-1' and
	 * temp-table querying as 'true'. Only the second key is checked, and it is written last.
	 */
	private void insertAMRCAnalyserConfigurations(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.rca.mapper.queryByTempTable")){
				DBUtil.insertIntoGlobalConfig("am.rca.debug.resourceid", "-1");
				DBUtil.insertIntoGlobalConfig("am.rca.mapper.queryByTempTable", "true");
			}
		}catch(Exception ex){
	      AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG :: Error message: "+ex.getMessage());
	      ex.printStackTrace();
	    }
	}
	
	/**
	 * Renames six load-average attribute labels from their older wording. It then records whether
	 * users should be told. A fresh start disables the rename message and stores DONT_NOTIFY,
	 * while an upgrade enables it and stores NOTIFY. It is public, static and not called by
	 * fixIssues.
	 */
	public static void updateSysloadtableAttributeNames(){
		try{
		if(!DBUtil.hasGlobalConfigValue("am.sysload.attribute.names.updated")){
			PreparedStatement ps = null;
			// Each UPDATE matches the old label text, so repeating the renames changes no rows
			// once they have been applied.
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 1 minute' WHERE ATTRIBUTE='Jobs in Minute'");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 5 minutes' WHERE ATTRIBUTE='Jobs in 5 Minutes'");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 15 minutes' WHERE ATTRIBUTE='Jobs in 15 Minutes'");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 1 minute' WHERE ATTRIBUTE='Average Load in Minute'");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 5 minutes' WHERE ATTRIBUTE='Average Load in 5 Minutes'");
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 15 minutes' WHERE ATTRIBUTE='Average Load in 15 Minutes'");
			
			if(NmsUtil.isFreshStart()){
				AMMessagesProvider.disableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
				DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "DONT_NOTIFY");
			}else{
				AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
				DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "NOTIFY");
			}
		}else{
			// On later calls the stored value decides. NOTIFY enables the message again on every
			// call, while DONT_NOTIFY or a missing value leaves its status alone.
			String needToNotify=  DBUtil.getGlobalConfigValuesFromDB("am.sysload.attribute.names.updated");
			if(needToNotify != null && needToNotify.equals("NOTIFY")){
				AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
			}
		}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateSysloadtableAttributeNames :: Exception occurred while updating the value for am.sysload.attribute.names.updated key. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Widens five URI columns across the three OAuth grant tables to 1000 characters. It uses
	 * NVARCHAR on SQL Server and VARCHAR elsewhere, and getAlterColumnQuery builds the
	 * dialect-specific ALTER text. If one ALTER fails, the flag stays unset and all five run again
	 * next time.
	 */
	private void alterOAuthProviderURIColumnSize(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.oauth.table.uri.length.1000.updated")){
				String column = "VARCHAR(1000)";
				if(DBQueryUtil.isMssql()){
					column = "NVARCHAR(1000)";
				}
				
				// The column type string is shared by all five statements, so a type change here
				// applies to every column.
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "AUTHURL", column));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "REDIRECTURI", column));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "TOKENENDPOINTURI", column));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_CLIENTCREDGRANT", "TOKENENDPOINTURI", column));
				AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_RESOWNERGRANT", "TOKENENDPOINTURI", column));
				DBUtil.insertIntoGlobalConfig("am.oauth.table.uri.length.1000.updated", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: alterOAuthProviderURIColumnSize() :: Error Occurred while updating the column size of a OAuth Tables :: Error message: "+e.getMessage());
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Runs only on plugin installations. It grants the Personalize READ and WRITE scopes to four
	 * plugin roles, eight rows in total.
	 */
	private static void insertUserScopeForPluginPersonalizeSettings() {
		try {
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.plugin.personalize.settings.user.scope.inserted")) {
				// The inserts give no column list, so each value pair must match the table's
				// columns in order. Because the flag is written last, a failure part way means the
				// earlier inserts are attempted again on the next run.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.WRITE')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.WRITE')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.WRITE')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.WRITE')");
				
				DBUtil.insertIntoGlobalConfig("am.plugin.personalize.settings.user.scope.inserted", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForPluginPersonalizeSettings :: Exception occurred while inserting the userscopes for personalize settings for the Plugin users. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds the database scanner launcher under webnms.rootdir/Db_Scanner/bin. It writes
	 * DBScanner.bat when os.name contains 'windows' and DBScanner.sh otherwise. The old content is
	 * read but not kept, and the file is replaced by the generated script. If the file does not
	 * exist, nothing is written and the flag stays unset, so the check repeats on every start.
	 */
	private void updateDbScannerScript() {
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.dbscanner.script.updated")) {
				return;
			}
			String fileName = System.getProperty("os.name").toLowerCase().contains("windows")  ? "DBScanner.bat" : "DBScanner.sh";
			// JAVA is a relative path two levels up to the bundled jre, resolved against the
			// directory the script is run from.
			String jrePath = ".." + File.separator + ".." + File.separator + "jre" + File.separator + "bin" + File.separator + "java";
			String filePath = System.getProperty("webnms.rootdir") + File.separator + "Db_Scanner" + File.separator + "bin" + File.separator + fileName;
			// Also a relative path, three levels up, to the server's conf/AMServer.properties. The
			// script reads this file to tell whether the database is bundled.
			String amserverPropertiesFileName = ".." + File.separator + ".." + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";

			File file = new File(filePath);
			if (file.exists()) {
				StringBuilder stringBuilder = new StringBuilder("");
				String fileContent = FileUtils.readFileToString(file, "UTF-8");
				if (fileContent != null) {
					StringBuilder scriptBuilder = new StringBuilder();

					// The shell script counts its arguments into OPTION. With none and
					// am.dbport.check=true, it connects to localhost as dbuser on the am.db.port
					// port using PGPASSWORD. With exactly 8 arguments (the four flags in the usage
					// line, each with a value), it prompts for a password and passes the arguments
					// through. Any other count prints usage.
					if (!System.getProperty("os.name").toLowerCase().contains("windows")) {	 //for non-Windows systems
						scriptBuilder.append("#!/bin/bash\n");
						scriptBuilder.append("DIRNAME=`dirname $0`\n");
						scriptBuilder.append("OPTION=$#\n");
						scriptBuilder.append("SERVER_HOME=$(cd $DIRNAME/..; pwd -P)\n");
						scriptBuilder.append("export SERVER_HOME\n");
						scriptBuilder.append("if [ -f \"$SERVER_HOME/bin/setCommonEnv.sh\" ]; then\n");
						scriptBuilder.append("\t. \"$SERVER_HOME/bin/setCommonEnv.sh\"\n");
						scriptBuilder.append("fi\n");
						scriptBuilder.append("JAVA="+jrePath+"\n");
						scriptBuilder.append("LD_LIBRARY_PATH=$DB_HOME/lib/:./lib/native:$LD_LIBRARY_PATH\n");
						scriptBuilder.append("export LD_LIBRARY_PATH\n");
						// The classpath combines the scanner's lib directory with two jars from
						// the server's classes directory.
						scriptBuilder.append("CLASSPATH=$SERVER_HOME/lib/common.jar:$SERVER_HOME/lib/*:$SERVER_HOME/../classes/postgresql-42.7.1.jar:$SERVER_HOME/../classes/AdvPersistence.jar\n");
						scriptBuilder.append("export CLASSPATH\n");
						scriptBuilder.append("JAVA_OPTS=\"-Dfile.encoding=utf8\"\n");
						scriptBuilder.append("SERVERFILENAME="+amserverPropertiesFileName+"\n");
						scriptBuilder.append("if [ -f \"$SERVERFILENAME\" -a \"$OPTION\" = '0' ]; then\n");
						scriptBuilder.append("\tIS_BUNDLED=$(grep \"^am.dbport.check=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");
						scriptBuilder.append("\tif [ \"$IS_BUNDLED\" = \"true\" ]; then\n");
						scriptBuilder.append("\t\tUSERNAME=dbuser\n");
						scriptBuilder.append("\t\tHOSTNAME=localhost\n");
						scriptBuilder.append("\t\tPORTNUMBER=$(grep \"^am.db.port=\" \"$SERVERFILENAME\" | cut -d'=' -f2)\n");
						// The database name is fixed into the script when it is generated, not
						// looked up when the script runs.
						scriptBuilder.append("\t\tDATABASENAME="+MssqlStartupUtil.getAPMdbName()+"\n");
						scriptBuilder.append("\t\tif [ -z $PGPASSWORD ]; then\n");
						scriptBuilder.append("\t\t\techo \"Run the DBconfiguration script to set the password for the dbuser.\"\n");
						scriptBuilder.append("\t\telse\n");
						// The bundled branch runs only when PGPASSWORD is set; otherwise it prints
						// a hint to run the configuration script first.
						scriptBuilder.append("\t\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $PGPASSWORD -U $USERNAME -h $HOSTNAME -p $PORTNUMBER  -d $DATABASENAME\n");
						scriptBuilder.append("\t\tfi\n");
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n");
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n");
						scriptBuilder.append("\t\tread -s password\n");
						scriptBuilder.append("\t\techo\n");
						// read -s keeps the typed password off the terminal, and "$@" forwards the
						// original eight arguments after -P.
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n");
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						scriptBuilder.append("else\n");
						scriptBuilder.append("\tif [ \"$OPTION\" == '8' ]; then\n");
						scriptBuilder.append("\t\techo \"Enter Database Password:\"\n");
						scriptBuilder.append("\t\tread -s password\n");
						scriptBuilder.append("\t\techo\n");
						scriptBuilder.append("\t\t$JAVA -Xmx1024m  $JAVA_OPTS  -cp $CLASSPATH com.zoho.db.scanner.ScanDB -P $password \"$@\"\n");
						scriptBuilder.append("\telse\n");
						scriptBuilder.append("\t\techo \"Some arguments are missing.\"\n");
						scriptBuilder.append("\t\techo \"Usage: $0 -h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");
						scriptBuilder.append("\tfi\n");
						scriptBuilder.append("fi\n");
						stringBuilder.append(scriptBuilder.toString()).append("\n");
					} else {	//for Windows
						// The batch version counts %* into OPTION with a FOR loop and follows the
						// same three branches. It reads passwords through a PowerShell secure
						// prompt. Delayed expansion is enabled so that variables set inside
						// parenthesised blocks, such as IS_BUNDLED and PORTNUMBER, are read with !
						// instead of %.
						scriptBuilder.append("@rem Please set your Java path here.\n");
						scriptBuilder.append("@echo off\n");
						scriptBuilder.append("set \"SERVER_HOME=%~dp0%..\"\n");
						scriptBuilder.append("if exist \"%SERVER_HOME%\\bin\\setCommonEnv.bat\" (\n");
						scriptBuilder.append("    call \"%SERVER_HOME%\\bin\\setCommonEnv.bat\"\n");
						scriptBuilder.append(")\n");
						scriptBuilder.append("SET /A OPTION=0    \n");
						scriptBuilder.append("FOR %%A in (%*) DO SET /A OPTION+=1 \n");
						scriptBuilder.append("setlocal enabledelayedexpansion\n");
						scriptBuilder.append("set JAVA="+jrePath+"\n");
						scriptBuilder.append("set CLASSPATH=%SERVER_HOME%\\lib\\*;%SERVER_HOME%\\..\\classes\\postgresql-42.7.1.jar;%SERVER_HOME%\\..\\classes\\AdvPersistence.jar;\n");
						scriptBuilder.append("set JAVA_OPTS=-Dfile.encoding=\"utf8\" -Dtier-type=BE -Djava.library.path=.\\lib\\native -Dtier-id=BE1 -Xms1024m -Xmx1024m\n");
						scriptBuilder.append("set \"SERVERFILENAME="+amserverPropertiesFileName+"\"\n");
						scriptBuilder.append("if exist \"%SERVERFILENAME%\" if \"%OPTION%\" EQU \"0\" (\n");
						// findstr finds the line starting with the key, and tokens=2 delims==
						// keeps the text after the '='.
						scriptBuilder.append("    for /F \"tokens=2 delims==\" %%a in ('findstr /r /c:\"^am\\.dbport\\.check=\" \"%SERVERFILENAME%\"') do set \"IS_BUNDLED=%%a\"\n");
						scriptBuilder.append("    if \"!IS_BUNDLED!\" == \"true\" (\n");
						scriptBuilder.append("        set \"USERNAME=dbuser\"\n");
						scriptBuilder.append("        set \"HOSTNAME=localhost\n");
						scriptBuilder.append("        Set \"DATABASENAME="+MssqlStartupUtil.getAPMdbName()+"\n");
						scriptBuilder.append("        for /F \"tokens=2 delims==\" %%b in ('findstr /r /c:\"^am\\.db\\.port=\" \"%SERVERFILENAME%\"') do set \"PORTNUMBER=%%b\"\n");
						scriptBuilder.append("        if \"%PGPASSWORD%\" == \"\" (\n");
						scriptBuilder.append("            echo Run the DBconfiguration script to set the password for the dbuser.\n");
						scriptBuilder.append("        ) else (\n");
						scriptBuilder.append("            %JAVA% -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P %PGPASSWORD% -U !USERNAME! -h !HOSTNAME! -p !PORTNUMBER! -d !DATABASENAME!\n");
						scriptBuilder.append("        )\n");
						scriptBuilder.append("    ) else (\n");
						scriptBuilder.append("         if \"%OPTION%\" EQU \"8\" (\n");
						scriptBuilder.append("        :: To Prompt the user to enter a password\n");
						scriptBuilder.append("        echo Enter Database Password:\n");	
						scriptBuilder.append("        :: To use PowerShell to securely read the password\n");			
						// The secure string is converted back to plain text so it can be passed to
						// the scanner with -P.
						scriptBuilder.append("        for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");			
						scriptBuilder.append("            set \"password=%%A\"\n");			
						scriptBuilder.append("        )\n");
						scriptBuilder.append("        :: Reset the input mode\n");
						scriptBuilder.append("        echo.\n");
						scriptBuilder.append("        \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");			
						scriptBuilder.append("        )else (\n");
			 			scriptBuilder.append("          echo Some arguments are missing.\n");
			 			scriptBuilder.append("          echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");
                        scriptBuilder.append("        )\n");       
						scriptBuilder.append("    )\n");
						scriptBuilder.append(") else (\n");
						scriptBuilder.append("    if \"%OPTION%\" EQU \"8\" (\n");
						scriptBuilder.append("    echo Enter Database Password:\n");
						scriptBuilder.append("    :: To use PowerShell to securely read the password\n");			
						scriptBuilder.append("    for /f %%A in ('powershell -command \"$password = Read-Host -AsSecureString; $password = [System.Runtime.InteropServices.Marshal]::PtrToStringAuto([System.Runtime.InteropServices.Marshal]::SecureStringToBSTR($password)); echo $password\"') do (\n");			
						scriptBuilder.append("        set \"password=%%A\"\n");					
						scriptBuilder.append("    )\n");
						scriptBuilder.append("    :: Reset the input mode\n");
						scriptBuilder.append("    echo.\n");
						scriptBuilder.append("    \"%JAVA%\" -Xmx1024m %JAVA_OPTS% -cp \"%CLASSPATH%\" com.zoho.db.scanner.ScanDB -P !password! %*\n");			
						scriptBuilder.append("    )else (\n");
						scriptBuilder.append("       echo Some arguments are missing.\n");
						scriptBuilder.append("       echo Usage: %0 \"-h <HOSTNAME> -p <PORT NO> -U <DB USER NAME> -d <DBNAME>\"\n");
						scriptBuilder.append("        )\n");
						scriptBuilder.append(")\n");
						scriptBuilder.append("endlocal\n");
						stringBuilder.append(scriptBuilder.toString()).append("\n");
					}
				}
				// Replaces the whole file. This writeStringToFile overload takes no charset and so
				// uses the platform default encoding.
				FileUtils.writeStringToFile(file, stringBuilder.toString());
				// The flag is written only after the file write succeeds.
				DBUtil.insertOrUpdateGlobalConfigValue("am.dbscanner.script.updated", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skipped on the admin server and once the flag is set. Otherwise it starts an anonymous
	 * thread that runs the cleanup and logs how long it took. The caller does not wait, and the
	 * flag is written by the cleanup itself.
	 */
	private void deleteQMUnusableOldAttributesThread() {
		if (!EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueasBoolean("am.qm.oldattributes.delete")) {
			try {
				// Captured before the thread starts, so the logged time includes thread start-up.
				// The anonymous class can read it because it is effectively final.
				long startTime = System.currentTimeMillis();
				new Thread() {
					@Override
					public void run() {
						try {
							deleteQMUnusableOldAttributes();
							long endTime = System.currentTimeMillis();
							long executionTime = endTime - startTime;
							AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributesThread :: Thread execution time: "+executionTime + " milliseconds");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds QueryMonitor script tables that have no row in AM_QUERY_EXETIME_MAPPER and collects
	 * their attributes above EnterpriseUtil.RANGE. It deletes those attributes from each table
	 * that references them, building statements in groups of 50 ids. Statements are run once more
	 * than 500 are pending. The ones for the definition tables are also passed to
	 * addUpdateQueryToFile.
	 */
	private void deleteQMUnusableOldAttributes()  {
		ResultSet rs  = null;
		String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
		Vector<Integer> tableIDsList= new Vector<Integer>();
		Vector<Long> attIdsList= new Vector<Long>();
		boolean flag = true;
		try {
			// A null from the pattern check skips the whole cleanup and leaves the flag unset.
			queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
			if(queryTable!=null) {
				// The LEFT JOIN with ex.RESOURCEID is null keeps only table ids whose script and
				// table pair has no execution-time mapping.
				String query = "SELECT st.TABLEID from "+queryTable+" args JOIN AM_SCRIPT_TABLES st ON st.SCRIPTID = args.RESOURCEID  LEFT JOIN AM_QUERY_EXETIME_MAPPER ex on st.SCRIPTID=ex.RESOURCEID and st.TABLEID=ex.TABLEID where ex.RESOURCEID is null";
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					tableIDsList.add(rs.getInt("TABLEID"));
				}
				AMConnectionPool.closeResultSet(rs);
				// The table ids become a GROUPID condition, and only attribute ids above
				// EnterpriseUtil.RANGE are kept.
				String query2 = "SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE "+DBUtil.getCondition("GROUPID", tableIDsList)+" AND ATTRIBUTEID > "+ EnterpriseUtil.RANGE;
				rs = AMConnectionPool.executeQueryStmt(query2);
				while (rs.next()) {
					attIdsList.add(rs.getLong("ATTRIBUTEID"));
				}
				List<String> deleteQueries = new ArrayList<>();
				List<String> deleteQueriesForAdmin = new ArrayList<String>();
				int groupSize = 50;
				// The number of groups is rounded up: 120 ids give ceil(2.4) = 3 groups covering
				// indexes 0-49, 50-99 and 100-119. With no attribute ids there are zero groups. No
				// statement runs, not even the table deletes, and the flag is still set.
				int numGroups = (int) Math.ceil(attIdsList.size() / (double) groupSize);
				Vector<Long> attids = new Vector<Long>();
				
				for (int i = 0; i < numGroups; i++) {
					int startIndex = i * groupSize;
					int endIndex = Math.min(startIndex + groupSize, attIdsList.size());
	
					// subList is copied into a new Vector, so clearing attids at the end of the
					// pass leaves attIdsList intact.
					attids = new Vector<Long>(attIdsList.subList(startIndex, endIndex));
					// Thirteen statements per group go to the admin list; these are the ones also
					// passed to addUpdateQueryToFile.
					deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE "+DBUtil.getCondition("CHILDID", attids));
					deleteQueriesForAdmin.add("delete from AM_ArchiverCAMConfig where "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES_EXT WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_ArchiverConfig WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_RCAMAPPER WHERE "+DBUtil.getCondition("CHILD_RESOURCEATTRIBUTEMAPPERID", attids));
					deleteQueriesForAdmin.add("delete from AM_RETRIES_CONFIG WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE "+DBUtil.getCondition("ATTRIBUTE", attids));
					deleteQueriesForAdmin.add("delete from AM_ATTRIBUTEACTIONMAPPER WHERE "+DBUtil.getCondition("ATTRIBUTE", attids));
					deleteQueriesForAdmin.add("delete from AM_PredefinedThreshold WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_PredefinedAction WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueriesForAdmin.add("delete from AM_CAM_DC_ATTRIBUTES WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					
					// Five statements per group go only to the local list and are not passed to
					// addUpdateQueryToFile.
					deleteQueries.add("delete from AM_ANOMALYTHRESHOLDMAPPER WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueries.add("delete from AM_WIDGET_ALLTYPES WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueries.add("delete from AM_CONSECUTIVE_POLLSDATA WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE "+DBUtil.getCondition("ATTRIBUTEID", attids));
					
					// flag limits the two table-level deletes, which use tableIDsList instead of
					// the group's ids, to the first group.
					if(flag) {
						deleteQueries.add("delete from AM_TABLE_ATTRIBUTES WHERE "+DBUtil.getCondition("TABLEID", tableIDsList));
						deleteQueries.add("delete from AM_SCRIPT_TABLES WHERE "+DBUtil.getCondition("TABLEID", tableIDsList));
						flag = false;
					}
					
					// Each group adds 18 statements, or 20 in the first group. The threshold is
					// first passed after 28 groups: 20 + 27 × 18 = 506.
					if (deleteQueries.size() + deleteQueriesForAdmin.size() > 500) {
						// Admin statements are appended after the local ones. Within a batch, the
						// widget, anomaly, poll and table mappings are therefore deleted before
						// the attribute definitions.
						deleteQueries.addAll(deleteQueriesForAdmin);
						AMBatchStmtExecutor.executeBatch(deleteQueries);
						for (String qry : deleteQueriesForAdmin) {
							EnterpriseUtil.addUpdateQueryToFile(qry);
						}
						deleteQueries.clear();
						deleteQueriesForAdmin.clear();
					}
					// The ids are already built into the statement strings, so clearing attids
					// does not affect the queued statements.
					attids.clear();
				}
				
				// Flushes whatever remains below the 500 threshold, in the same order and with the
				// same file logging.
				if (!(deleteQueries.isEmpty() && deleteQueriesForAdmin.isEmpty())) {
					deleteQueries.addAll(deleteQueriesForAdmin);
					AMBatchStmtExecutor.executeBatch(deleteQueries);
					for (String qry : deleteQueriesForAdmin) {
						EnterpriseUtil.addUpdateQueryToFile(qry);
					}
				}
				// Written only after every batch. A failure leaves the flag unset, and the whole
				// cleanup, including batches already run, is attempted on a later start.
				DBUtil.insertIntoGlobalConfig("am.qm.oldattributes.delete", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributes() :: Error occured While deleting unusable old attributes present in QueryMonitor :: Error message - "+e.getMessage());
			e.printStackTrace();
		}finally {
			if (rs != null) {
				AMConnectionPool.closeResultSet(rs);
			}
			
		}
	}
	/**
	 * Adds the scope to read alarm details for the plugin user roles.
	 */
	private void insertUserScopeForPluginAlarmsAPIReadOperation() {
		try {			
			// Runs only on plugin installations. It adds the Alarms READ scope to the four plugin
			// roles, and the flag is written after all four inserts.
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.alarms.read")) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Alarms.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Alarms.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Alarms.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Alarms.READ')");
				DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.alarms.read", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginAlarmsAPIReadOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

}
