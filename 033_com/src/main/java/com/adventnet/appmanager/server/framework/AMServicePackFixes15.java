/*
 * Brings an existing installation's schema, stored rows, files and global configuration up to this
 * service pack. fixIssues calls its steps one after another in a fixed order; several public
 * methods here, such as checkAndAddDefaultTomcat, enableFileAccessProtection and
 * defaultPollingForMsSQL, are not called from it and serve other callers. The class holds no
 * fields, so steps share nothing except database tables and global-config keys, which each guarded
 * step reads first and writes after its work. SQL text is picked per database through
 * DBQueryUtil.isPgsql, isMssql and isMysql, and most steps catch and log their own exceptions so a
 * later step still runs.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.sap.datacollection.SAPUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.weblogic.WeblogicUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import java.net.InetAddress;
import org.apache.commons.io.FileUtils;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.me.helpdesk.object.TicketSettings;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import java.util.StringJoiner;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import java.util.Iterator;
import com.adventnet.appmanager.util.FileEncryptUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.calvodex.eum.util.Encrypter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;

/**
 * Service pack steps that check the database schema and global configuration,
 * add missing columns, update default values and rows, drop obsolete tables,
 * and insert monitor type entries.
 */
/**
 * One-time database and configuration migration routines for the service pack
 * fixes, covering logshipping columns, stray datastores, IIS preconfigured tables,
 * ignored networks, ticket settings, polling intervals, report periods and
 * SQL monitor driver types.
 */
/**
 * One-time upgrade steps. Most are guarded by a global-config flag that is written only after the
 * step's work succeeds, so a failed step runs again next time. Exceptions are logged and
 * swallowed, so a failure never reaches the caller.
 */
// One-time upgrade routines that adjust database tables, columns and global configuration
// values, along with a helper that re-encrypts RBM script passwords.
public class AMServicePackFixes15 {

	public void fixIssues() {
		// Order matters here: addColumnForRBM_EDGE_Support creates SUPPORTEDBROWSERS with its
		// first default before updateColumnForRBM_CHROME_Support reads the local agent's value and
		// updateDefaultConstraintForRBMSupportedBrowsers replaces the column default.
		addColumnForRBM_EDGE_Support();
		updateColumnForRBM_CHROME_Support();
		updateDefaultConstraintForRBMSupportedBrowsers();
		alterHostDiskIOTable();
		alterNetworkInterfaceTable();
		multipleAPICallForSMSGateWay();
		addScriptMonitorErrorAndSeverityDependency();
		addColumnForSlackAction();
		addColumnForForceChangePassword();
		addColumnForADPasswordStore();
		insertKeyToFetchAmazonInventoryData();
		insertKeyToFetchGCPInventoryData();
		updateCloudMonitorIcons();
		changeCapaCityPlanningSchema();
		dropConfMigratedTablesInOracleDBMonitor();
		replaceAllExistingCronJobAPIKey();
		handleSNMPKeymigration();
		removeAgentFromAPMTomcat();
		checkAndInsertIISAndDotNetEntries();
		addColumnObjectNameInSqlSRQ();
		deleteStrayDatastores();
		addColumnForLogshippingSecondaryServerTable();
		insertKeyForIgnoreNetworks();
		updateTicketSettings();
		insertKeyForDefaultPollingInterval();
		updateReportPeriodColumn();
		updateScriptMonitorParentChildMapper();
		updateColumnDataForSelfMonitoring();
		addAdditionalUtilColumnInForBusinessViewTable();
		alterColumnforMyPagePublishKeysTable();
		updateWeblogicClusterType();
		updateWeblogicArgs();
		insertKeysForEnablingEC2AutoscalingAlert();
		addNewColumnsForMASSynchDetails();
		enableDelegatedAdminForPlugin();
		addColumnForBlockedSessionCount();
		addOAuthColumnsForMailSettingsTable();
		// Each call keeps its own completion key built from both arguments, for example
		// 'MSSQLDB:1433_namedIns_REMOVED_FROM_CM_TEMPLATE', so the two MSSQLDB:1433 calls remove
		// their rows independently and one failing does not mark the other done.
		removeArgumentFromCredentialTemplate("MYSQLDB:3306","instance");
		removeArgumentFromCredentialTemplate("DB2:50000","instance");
		removeArgumentFromCredentialTemplate("MSSQLDB:1433","namedIns");
		removeArgumentFromCredentialTemplate("MSSQLDB:1433","instance");
	        addCredentialMappingColunForSAPConfigTable();
	        insertGlobalTrapFilter();
	        updateCollectDataToDisableSchedulingInAdmin();
	        // fixExecutionTableissue runs while its key reads true, unlike most steps here, which
	        // run while their key is absent.
	        fixExecutionTableissue();
	        truncateMsSQLSessionTable();
	        addDiscFilterColumnForvCenterArgsTable();
	        updateGovCloudRegionsForExistingAWSMonitors();
	        unmanageSFBOnlineMonitors();
	        updateAmazonServicesWithNewChildService();
	        updateAzureServicesWithNewChildService();
	        encodeEmailActionName();
	        removeResourcePoolStrayEntriesCitrix();
	        updateRowCountDetailsForDBQ();
	        removeCustomMonitorTypesInCollectData();
	        addColumnForNetworkInterfaceMTUCount();
	        alterHostColumnInAM_IntegratedProducts();
	        insertKeyToAffectADMonitorHealth();
	        alterPasswordHistoryColumn();
		    alterUserPasswordColumn();
		    updateSystemAdminEnterpriseUserID();
		    updateAccountLockoutTime();
		    updateForSAPAlarms();
		    // changeEncryptionforRBMPassword rewrites script files on disk rather than table rows,
		    // and does nothing on the admin server.
		    changeEncryptionforRBMPassword();
		    checkBasicConfigurationStatus();
		    removeMETrackStrayEntries();
		    addNewColumnForDatabaseFile();
		    dropRelationshipTableAndIDForCMDB();
		    addColumnInAMCMDBCI();
		    addColumnAndPrimaryKeyForMSSQLTables();
		    updateAzureDeletionActionType();

	}

	/**
	 * Runs once, keyed by am.sap.filters.insertion. The key is written only at the end of the file
	 * step, so a failed database update still lets the file be rewritten and the key set, while a
	 * failure writing SAP.properties leaves the key unset and the whole method, column add
	 * included, runs again.
	 */
	private void updateForSAPAlarms() {

		if(DBUtil.hasGlobalConfigValue("am.sap.filters.insertion")){
			return;
		}
		// Reused in the column add and in both update statements, so the added column and the
		// updated column always have the same name.
		String columnName="ALARMFILTER";
		//add the column into AM_SAP_Config table
		DBUtil.addColumn("AM_SAP_Config", columnName, "TEXT", "", "");

		/*
		* The alert types from SAP.properties are stored in the above created column, each known type
		* suffixed with its category (-R3Abap, -Update or -R3Syslog).
		* The remaining types, without AbortedJobs, are written back to SAP.properties.
		*/
		String[] alertinfo=AMAutomaticPortChanger.getSAPAlertTypes();
		// Alert types that fall in none of the three SAPUtil categories; these are the ones
		// written back to the properties file.
		List<String> updateFilters=new ArrayList<String>();
		PreparedStatement prepared = null;
		// Arrays.asList returns a fixed-size list backed by alertinfo, so set() below rewrites
		// entries in place without changing the size the loop runs over; add or remove on this
		// list would throw.
		List<String> validFilters = Arrays.asList(alertinfo);
		for (int i = 0; i < validFilters.size(); i++) {
			String filterName = validFilters.get(i);
			// Categories are tried in the order R3ABAP, UPDATE, R3SYSLOG, so a name listed in more
			// than one gets the first suffix. Example: alertinfo {A, B} with A in SAPUtil.R3ABAP
			// and B in none gives validFilters {A-R3Abap, B} and updateFilters [B].
			if (Arrays.asList(SAPUtil.R3ABAP).contains(filterName)) {
				validFilters.set(i, filterName + "-R3Abap");
			} else if (Arrays.asList(SAPUtil.UPDATE).contains(filterName)) {
				validFilters.set(i, filterName + "-Update");
			} else if (Arrays.asList(SAPUtil.R3SYSLOG).contains(filterName)) {
				validFilters.set(i, filterName + "-R3Syslog");
			} else {
			    updateFilters.add(filterName);
			}
		}
		// Joins every entry, suffixed or not, so unmatched names such as B above also reach the
		// column; with the example the stored value is 'A-R3Abap,B'.
		String filter = String.join(",", validFilters);
		// ArrayList.remove(Object) drops only the first 'AbortedJobs'; the column value built
		// above still contains it.
		if(updateFilters.contains("AbortedJobs")) {
			updateFilters.remove("AbortedJobs");
		}
		try {
			// PostgreSQL and MSSQL accept a subquery on the table being updated, while MySQL
			// rejects a subquery that reads the updated table, so its branch uses UPDATE ... JOIN
			// instead. Both forms touch only AM_SAP_Config rows whose managed object has TYPE
			// 'SAP'.
			if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {	
				prepared = AMConnectionPool.getPreparedStatement("Update AM_SAP_Config set " + columnName + " = ? where RESOURCEID IN (Select AM_SAP_Config.RESOURCEID from AM_ManagedObject,AM_SAP_Config where AM_ManagedObject.RESOURCEID=AM_SAP_Config.RESOURCEID and AM_ManagedObject.TYPE='SAP');");
         		}
			else if(DBQueryUtil.isMysql())
			{
				  prepared = AMConnectionPool.getPreparedStatement("Update AM_SAP_Config join AM_ManagedObject on AM_SAP_Config.RESOURCEID=AM_ManagedObject.RESOURCEID SET AM_SAP_Config."+columnName+"=? WHERE AM_ManagedObject.TYPE='SAP';");
			}
			//the column will be updated here with the new filter string
			prepared.setString(1, filter);
			// One parameter only: every matching row receives the same filter string.
			prepared.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes updateForSAPAlarms(): Error Occurred : ->" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(prepared);
		}


		// This block runs even when the database update above failed.
		try {
			// update the SAP.properties file directly
			String amHome = System.getProperty("webnms.rootdir");
			// The file sits one directory above webnms.rootdir, under conf: a rootdir R gives
			// R/../conf/SAP.properties.
			String sapFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "SAP.properties";
			Properties props = AMAutomaticPortChanger.loadProperties(sapFilePath);
			// String.join on an empty list yields an empty string, so when every type was
			// categorised the property becomes empty rather than absent.
			props.setProperty("am.sap.alerttype", String.join(",", updateFilters));
			props.setProperty("am.sap.alert.objecttype", "");
			// try-with-resources closes the stream even if store throws; Properties.store writes
			// the given header comment plus a timestamp line, and comments in the old file are not
			// carried over by load and store.
			try (FileOutputStream sapOut = new FileOutputStream(new File(sapFilePath))) {
				props.store(sapOut, FormatUtil.getString("am.sap.properties.content"));
			}
			// Written last, so a failure in loading or storing the file leaves the step pending
			// for the next start.
			DBUtil.insertIntoGlobalConfig("am.sap.filters.insertion", "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Acts only on the admin server: CollectData rows still active for a resource name that is not
	 * a non-HAI managed object below EnterpriseUtil.RANGE are set inactive and their scheduled
	 * collection tasks stopped, once.
	 */
	private void updateCollectDataToDisableSchedulingInAdmin() {

		if (EnterpriseUtil.isAdminServer() == false) {
			return;
		}

		// The scheduler and task table are fetched before the key check, so they are read on every
		// admin start; the scheduler may be null, which the loop checks before removing tasks.
		Scheduler s = Scheduler.getScheduler("DataCollection");
		Hashtable h = PerformDataCollection.getScheduledTasks();

		// Inner query: names of non-HAI objects whose TYPE has a row in AM_ManagedResourceType and
		// whose RESOURCEID is below EnterpriseUtil.RANGE.
		String innerQuery = "SELECT RESOURCENAME FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE!='HAI' AND RESOURCEID <"+ EnterpriseUtil.RANGE;

		// The select and the update share the same predicate, so the map below lists the rows the
		// update then sets inactive.
		String query = "SELECT RESOURCENAME, COMPONENTNAME FROM CollectData WHERE ACTIVE='true' AND RESOURCENAME NOT IN ("+innerQuery+")";
		String updateQuery = "UPDATE CollectData SET ACTIVE='false' WHERE ACTIVE='true' AND RESOURCENAME NOT IN ("+innerQuery+")";
		try{
			if(!DBUtil.hasGlobalConfigValue("am.admin.collectData.stop.schedule")){
				HashMap<String,String> map = new HashMap<String,String>();
				try(ResultSet rs = AMConnectionPool.executeQueryStmt(query);){
					while(rs.next()){
						// Keyed by RESOURCENAME, so when one name has several active rows the
						// later row read replaces the earlier component in the map.
						map.put(rs.getString(1), rs.getString(2));
					}
				}catch(SQLException sqe){
					sqe.printStackTrace();
				}
				AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: map:"+map.toString());
				// Runs after the map is filled: the update changes exactly the rows the select
				// matched, so their names and components must be read first.
				AMConnectionPool.executeUpdateStmt(updateQuery);
				for(Map.Entry<String,String> entryMap: map.entrySet()){
					String resourceName = entryMap.getKey();
					String componentName = entryMap.getValue();
					// Scheduled tasks are keyed as resource name, a tab, then component name; for
					// 'db1' and 'SQLCPU' the key is 'db1\tSQLCPU'.
					PerformDataCollection dcObj = (PerformDataCollection) h.get(resourceName + "\t" + componentName);
					if (dcObj != null && s != null) {
						AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: stopping data collection for resourceName:"+resourceName+" and componentName:"+componentName);
						// The task is removed from the scheduler first, then marked with
						// stopMonitoring = true.
						s.removeTask(dcObj);
						dcObj.stopMonitoring = true;
					}
				}
				// Written even when no task was found, so the step does not repeat.
				DBUtil.insertOrUpdateGlobalConfigValue("am.admin.collectData.stop.schedule", "true");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes15 :: updateCollectDataToDisableSchedulingInAdmin :: Exception occurred :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

		/**
		 * Runs only when a 'reportadmin' user row exists: fresh encrypted random values are stored
		 * under the REPORTS and AGENTREPORT DBPOLL keys, the user's group and password rows are
		 * deleted, and role-specific cleanup follows. Once those rows are gone the select finds
		 * nothing, so later calls do nothing.
		 */
		public void reInitializeReportAdminCred(){
			ResultSet rs=null;
			try{
			rs=AMConnectionPool.executeQueryStmt("Select USERNAME from AM_UserPasswordTable  WHERE USERNAME = 'reportadmin'");
			 if(rs.next()){
			     AMLog.debug("Service Pack fixes : calling reinit report user");
		    	 String encodeKey=AMServerFramework.getValueForReport("REPORT_KEY_PLACEHOLDER", "RESOURCES");
		    	 // Each key gets its own 25-character alphanumeric value passed through
		    	 // AMEncryption.encrypt, stored together with encodeKey.
		    	 DBQueryUtil.insertOrUpdateDBPoll("REPORTS", AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(25)), encodeKey);
		    	 DBQueryUtil.insertOrUpdateDBPoll("AGENTREPORT", AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(25)), encodeKey);
			     //deleting cred
			     AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='reportadmin'");
			     AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='reportadmin'");

				// isManagedServer and isAdminServer are read here as fields, while other methods
				// call them as methods. A managed server drops its AGENTREPORTADMIN and
				// RESOURCESADMIN DBPOLL rows; an admin server resets am.dbpollsynch.in.mas.done to
				// 'false'.
				if(EnterpriseUtil.isManagedServer){
				  AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL where keystring in ('AGENTREPORTADMIN','RESOURCESADMIN')");
				}
				if(EnterpriseUtil.isAdminServer){
					  DBUtil.insertOrUpdateGlobalConfigValue("am.dbpollsynch.in.mas.done", "false");
				}
			 }
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.debug("Service Pack fixes : issue in reinit report user : "+e.getMessage());
			}finally {
				// Closed in finally so the result set is released on the no-row path and after an
				// exception.
				AMConnectionPool.closeResultSet(rs);
			}
		}

	   /**
	    * Aligns the TABLEID of the Query Monitor's Execution Time table
	    * with the GROUPID of attribute 5004.
	    */

	     private void fixExecutionTableissue() {

	       	// Runs while am.querymonitor.execution.table reads true and then writes it as 'false';
	       	// an absent or non-true key skips the whole method.
	       	if(DBUtil.getGlobalConfigValueasBoolean("am.querymonitor.execution.table")){

	      ResultSet rs = null;
	                ResultSet rs1= null;
	                String query = "select GROUPID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID = 5004";
	                // Both lookups read only their first row; attribute 5004 and the 'Execution
	                // Time'/'Queries' script table are treated as single rows.
	                String query_script_table = "select TABLEID from AM_SCRIPT_TABLES where TABLENAME = 'Execution Time' and PRIMARY_COLUMN = 'Queries'";

	       try {

	        rs = AMConnectionPool
	                .executeQueryStmt(query);
	        rs1 = AMConnectionPool
	                .executeQueryStmt(query_script_table);
	        // The log-only branch needs both rows present, both values non-null and equal as
	        // integers; a missing row, a null or a mismatch all fall to the update. Example:
	        // GROUPID 12 and TABLEID 7 lead to the update setting TABLEID to 12.
	        if (rs.next() && rs1.next() && rs.getString(1)!=null && rs1.getString(1)!=null && rs.getInt(1) == rs1.getInt(1)) {
	            AMLog
	                    .debug("The GroupID for Execution Time attribute belonging to Database Query Monitor's value is same for am_script_tables and AM_CAM_DC_ATTRIBUTES");

	        } else {
	            // The scalar subquery yields NULL when attribute 5004 has no row, in which case
	            // TABLEID is set to NULL.
	            AMConnectionPool
	                    .executeUpdateStmt("update AM_SCRIPT_TABLES set TABLEID = (select GROUPID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID = 5004) where TABLENAME = 'Execution Time' and PRIMARY_COLUMN = 'Queries'");

	        }

	        // Reached after either branch; an exception above skips it, so the next start checks
	        // again while the key is still true.
	        DBUtil.insertIntoGlobalConfig("am.querymonitor.execution.table",
	                "false");

	      } catch (Exception exe) {

	          exe.printStackTrace();
	          AMLog.debug("Error in AMServicePackFixes14.fixExecutionTableissue() Message =" + exe.getMessage());
	      } finally {
	          AMConnectionPool.closeResultSet(rs);
	          AMConnectionPool.closeResultSet(rs1);
	      }

	       	}
	  }

	   /**
	    * A new column will be added to the SAP table for storing the credential mapping id.
	    */
	   private void addCredentialMappingColunForSAPConfigTable(){
	      // No completion key: the column check runs on every start and the column is added only
	      // when missing.
	      try{
	          boolean isMappingPresent = DBUtil.isColumnExists("AM_SAP_Config", "CREDENTIALMANAGERID");
	          if(!isMappingPresent){
	          // NOT NULL DEFAULT -1 gives every existing row -1 in the new column.
	          DBUtil.addColumn("AM_SAP_Config", "CREDENTIALMANAGERID", "BIGINT", null, "NOT NULL DEFAULT -1",true);
	          }  
	      }
	      catch(Exception e){
	          e.printStackTrace();
	      }
	   }
	   
	   
	   /*
	    * On MySQL, set SHOWKEYINUI for the dbtool read-only connection and upload keys
	    */
	   public void updateDBTool_SHOWKEYINUI_AM_SERVERCONFIG() {
		       try {
		    	   // Runs only on MySQL and only once, keyed by
		    	   // am.dbtool.fileupload.keyinui.update; on other databases the key is never
		    	   // written, so the check repeats on each call.
		    	   if (DBQueryUtil.isMysql() && !DBUtil.hasGlobalConfigValue("am.dbtool.fileupload.keyinui.update")) {
		    		   // Only the two named AM_SERVERCONFIG keys change; other rows keep their
		    		   // SHOWKEYINUI value.
		    		   String updateQuery = "update AM_SERVERCONFIG set SHOWKEYINUI=1 where NAME IN ('am.dbconnection.readonly.enabled','am.upload.enabled')";
		    		   AMConnectionPool.executeUpdateStmt(updateQuery);
		    		   DBUtil.insertOrUpdateGlobalConfigValue("am.dbtool.fileupload.keyinui.update", "true");
		    	   }
		       } catch (Exception ex) {
		    	   AMLog.debug("AMServicePackFixes15 :: updateDBTool_SHOWKEYINUI_AM_SERVERCONFIG :: Exception occurred :: " + ex.getMessage());
		    	   ex.printStackTrace();
		       }
		   }
	   
	   
	   /*
	    * Insert Default Global Trap Filter
	    */
	   private void insertGlobalTrapFilter(){
		   
		   try {
			   // Done once per installation, keyed by am.filter.global.trapaction.create, which is
			   // written only when both inserts succeed.
			   if(!DBUtil.hasGlobalConfigValue("am.filter.global.trapaction.create")){
				   
				   boolean isErrorOccured = false;
				   // The filter id is one above the distributed start resource id, e.g. a start id
				   // of '1000000' gives 1000001; a non-numeric start id makes parseInt throw,
				   // caught at the end with nothing inserted.
				   int filterId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
				   if(EnterpriseUtil.isAdminServer()){
					   filterId = 10001; //fixed filter id in the Admin server
				   }				   
				   
				   // Each insert has its own try, so the element row is attempted even if the
				   // filter row failed; either failure sets isErrorOccured.
				   PreparedStatement ps = null;
				   String query = "INSERT INTO AM_VIEW_FILTERS (FILTERID, FILTERNAME) VALUES (?, ?)";
				   try{
					   ps = AMConnectionPool.getPreparedStatement(query);
					   ps.setInt(1,filterId);
					   ps.setString(2, "globalTrapAction");
					   AMConnectionPool.executeUpdateStmt(ps);
				   } catch(Exception e) {
					   isErrorOccured =true;
					   e.printStackTrace();
					   AMLog.debug("AMServicePackFixes15::insertGlobalTrapFilter Unable to insert to AM_VIEW_FILTERS");
				   } finally {
					   AMConnectionPool.closePreparedStatement(ps);
				   }
				   
				   ps = null;
				   query = "INSERT INTO AM_VIEW_FILTER_ELEMENTS (FILTERID, ALL_MONITORS, ATTRIBUTES_HEALTH, ATTRIBUTES_AVAILABILITY, ATTRIBUTES_OTHERS, SEVERITY_CRITICAL, SEVERITY_WARNING, SEVERITY_CLEAR, SEVERITY_UNKNOWN) VALUES (?, ?, ?, ?, ?, ?,?, ?, ?)";
				   try{
					   ps = AMConnectionPool.getPreparedStatement(query);
					   ps.setInt(1,filterId);
					   // All eight flags are true: every monitor, all three attribute kinds and
					   // all four severities, in the column order of the insert.
					   ps.setBoolean(2, true);
					   ps.setBoolean(3, true);
					   ps.setBoolean(4, true);
					   ps.setBoolean(5, true);
					   ps.setBoolean(6, true);
					   ps.setBoolean(7, true);
					   ps.setBoolean(8, true);
					   ps.setBoolean(9, true);
					   AMConnectionPool.executeUpdateStmt(ps);
				   } catch(Exception e) {
					   isErrorOccured =true;
					   e.printStackTrace();
					   AMLog.debug("AMServicePackFixes15::insertGlobalTrapFilter Unable to insert to AM_VIEW_FILTERS");
				   } finally {
					   AMConnectionPool.closePreparedStatement(ps);
				   }
				   
				   // With any failure the key stays absent and both inserts are tried again on the
				   // next start.
				   if(!isErrorOccured) {
				       DBUtil.insertOrUpdateGlobalConfigValue("am.filter.global.trapaction.create", "true");
				   }    
			   }
		   } catch(Exception ex){
			   ex.printStackTrace();
		   }
		   
	   }

	private void addOAuthColumnsForMailSettingsTable()
	{
        // Runs once, keyed by am.mailsettings.oauth.columns. That key and the two timeout keys are
        // written whether or not the columns were added in this run.
        try
        {
             // If the schema is already changed, no need to execute the below lines.        	
        	if(!DBUtil.hasGlobalConfigValue("am.mailsettings.oauth.columns")) {
	    	
				// PROTOCOL stands in for all four columns: if it already exists none of them are
				// added.
				if (!DBUtil.isColumnExists("AM_MAILSETTINGS", "PROTOCOL")) {
					String defaultConstraint = "DEFAULT ''";
					DBUtil.addColumn("AM_MAILSETTINGS", "PROTOCOL", "VARCHAR(100)", null, defaultConstraint, false);
					// The '' default fills existing rows, so each is then set explicitly: all
					// existing mail settings become PROTOCOL 'SMTP' and AUTHTYPE 'Basic'.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_MAILSETTINGS SET PROTOCOL = 'SMTP'");
					DBUtil.addColumn("AM_MAILSETTINGS", "AUTHTYPE", "VARCHAR(10)", null, defaultConstraint, false);
					AMConnectionPool.executeUpdateStmt("UPDATE AM_MAILSETTINGS SET AUTHTYPE = 'Basic'");
					DBUtil.addColumn("AM_MAILSETTINGS", "CONNECTURL", "VARCHAR(1000)", null, "", false);
					DBUtil.addColumn("AM_MAILSETTINGS", "OAUTH_PROVIDERID", "BIGINT", null, "", false);
				}
				DBUtil.insertIntoGlobalConfig("am.mailsettings.oauth.columns", "true");
				DBUtil.insertIntoGlobalConfig("mail.smtp.timeout", "120000");
				DBUtil.insertIntoGlobalConfig("mail.smtp.connectiontimeout", "30000");
       
        	}
        }
        catch(Exception e)
        {
            AMLog.debug( "AMServicePackFixes15 :: addOAuthColumnsForMailSettingsTable() :: Exception occurred while adding type column in AM_MAILSETTINGS table. Error message is : "+e.getMessage());
            e.printStackTrace();
        }
    }
	
	private void updateWeblogicClusterType(){
		
		try {
			
			// Once only, keyed by am.weblogic.cluster.resourceType.update; the update rewrites
			// group, subgroup and display name of the 'WLS-Cluster' type row.
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.cluster.resourceType.update")) {
				String query = "UPDATE AM_ManagedResourceType set RESOURCEGROUP='APP', SUBGROUP='WLS-Cluster', DISPLAYNAME='WebLogic Cluster' where RESOURCETYPE='WLS-Cluster'";
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertOrUpdateGlobalConfigValue("am.weblogic.cluster.resourceType.update", "true");	
			}
				
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateWeblogicArgs(){
		
		try {
			
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.args.insert")) {
				
				// Ids of every monitor of type 'WEBLOGIC-server'; an empty array skips the loop
				// and the key is still written.
				Long[] weblogicIds = DBUtil.getResourceIdForType(new String[]{"WEBLOGIC-server"});
				
				for(Long id : weblogicIds) {
					// Each existing monitor gets discovery args with DO_NOT_DISCOVER, false and
					// null. An exception for any id ends the loop before the key write, so the
					// next start runs every id again.
					WeblogicUtil.insertWeblogicDiscArgs(id, WeblogicUtil.WLS_DISCOVER_OPTION.DO_NOT_DISCOVER, false, null);
				}
				
				DBUtil.insertOrUpdateGlobalConfigValue("am.weblogic.args.insert", "true");
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
    public void checkAndAddDefaultTomcat(){
        // All conditions must hold: am.diagnostics.tomcat still '-1' (it becomes the monitor id
        // once one is created), category type neither LAMP nor DATABASE, OEMUtil.isRemove true for
        // am.defaultmonitors.add, not the admin server, and default discovery enabled.
        if("-1".equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat")) && !Constants.getCategorytype().equals("LAMP") && !Constants.getCategorytype().equals("DATABASE") && OEMUtil.isRemove("am.defaultmonitors.add") && !EnterpriseUtil.isAdminServer() && AMAutomaticPortChanger.isDefaultDiscoveryEnabled()){
			String ip = "localhost";
			TopoAPI tapi = null;
			IpAddress interfacename = null;
			String ifname = null;
			String canonicalhostname =null;
			try{
				// The local host address replaces 'localhost'; an exception here or below ends the
				// method with nothing added.
				ip=InetAddress.getLocalHost().getHostAddress();
				tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				interfacename = tapi.getInterface(ip);
				canonicalhostname = (InetAddress.getLocalHost()).getCanonicalHostName();
				// The interface name falls back to 'IF-' plus the canonical host name when TopoAPI
				// has no interface for the address.
				if(interfacename!=null){
					ifname = interfacename.getName();
				}else {
					ifname = "IF-"+canonicalhostname;
				}
				ResultSet rs=null;
				// The parent id comes from the first AM_SLA_RESID_MAPPER row for SLA_ID 1 and
				// stays -1 when there is none or the query fails.
				String query="select RESID from AM_SLA_RESID_MAPPER where SLA_ID=1";
				int resourceid=-1;
				try{
					rs=AMConnectionPool.executeQueryStmt(query);
					if(rs.next()){
						resourceid=rs.getInt(1);
					}
				}catch(Exception sq){
					sq.printStackTrace();
				}finally {
					AMConnectionPool.closeStatement(rs);
				}
				// ssl.port must be a numeric system property; if absent or not a number, parseInt
				// throws and the outer catch skips creation.
				int sslPort=Integer.parseInt(System.getProperty("ssl.port"));
				
				int resourceIdRange = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
				int tomcatResId = addTomcatServerMonitoring(ip,ifname,resourceid,sslPort,resourceIdRange);
				// -1 means no monitor was created; otherwise the id joins the native id list and,
				// on a managed server, the native monitor count goes up by one.
				if (tomcatResId != -1) {
					ArrayList nativeIds = Constants.getNative_ids();
					nativeIds.add(""+tomcatResId);
					Constants.setNative_ids(nativeIds);
					
					if(EnterpriseUtil.isManagedServer()){
						int nativeMonitorsCount = Constants.getCurrentNativeMonitors();
						Constants.setCurrentNativeMonitors(nativeMonitorsCount+1);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
    }

	
	/**
	 * static synchronized: the '-1' check and the write of the new id both happen under the class
	 * lock, so concurrent callers of this method cannot both pass the check and each create a
	 * monitor. Returns the new resource id, or -1 when the key is no longer '-1' or creation
	 * failed before an id was assigned.
	 */
	public static synchronized int addTomcatServerMonitoring(String ip,String ifname,int haid,int port,int resourceIdRange){
        int resourceid=-1;
		if("-1".equals(DBUtil.getGlobalConfigValue("am.diagnostics.tomcat"))) {
			try {
				// CreateNewMo is loaded by name through reflection and used only through the
				// ConfCreateMoInf interface.
				ConfCreateMoInf inf = (ConfCreateMoInf)Class.forName("com.adventnet.appmanager.server.discovery.CreateNewMo").newInstance();
				String montype = "Tomcat-server";
				int poll_interval=600;
				// getBaseId returns a string; parseInt throws for a non-numeric value and the
				// method then returns -1.
				int baseid =Integer.parseInt(DBUtil.getBaseId(montype)); 
				String basetype ="Script Monitor";
				Properties props = NewMonitorUtil.getClass(montype);
				String amcreated=props.getProperty("amcreated");
				String dcclass=props.getProperty("dcclass");
				String dctype=props.getProperty("dctype");
				ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
				Properties argsprops = new Properties();
				// Connection arguments for the new monitor: this host's address, the SSL port, SSL
				// on, a fixed user name and password, version '7' and manager path '/manager'.
				argsprops.setProperty("host", ip);
				argsprops.setProperty("port", String.valueOf(port));
				argsprops.setProperty("sslenabled", "true");
				argsprops.setProperty("username", "admin");
				argsprops.setProperty("password", "admin");
                argsprops.setProperty( "version", "7" );
                argsprops.setProperty( "tomcatmanagerurl", "/manager" );
				// The display name is the address, an underscore, then the type: host address H
				// gives 'H_Tomcat-server'.
				String displayname= ip+"_"+montype;
			
				CustomDCInf amdc = (CustomDCInf)Class.forName(dcclass).newInstance();
				Properties authresult = amdc.CheckAuthentication(argsprops);
				// The result returned by CheckAuthentication is then marked passed with a success
				// message before createMo, whatever it held.
				authresult.setProperty("authentication","passed");
				authresult.setProperty("error","Authentication Details are correct");
				boolean dcsucess=true;	
				// Passes a polling interval of 600, the parent haid as a string and
				// resourceIdRange; the 'true' string and dcsucess go in as fixed values.
				resourceid =inf.createMo(displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,argsprops,authresult,"true",String.valueOf(haid),args,false, -1,resourceIdRange);
				if(resourceid!=-1){
					try{
						// Storing the new id in am.diagnostics.tomcat turns off the '-1' check for
						// every later call; a failure here or in the two audit calls is caught
						// separately and the id is still returned.
						DataCollectionDBUtil.updateGlobalConfigValue("am.diagnostics.tomcat",String.valueOf(resourceid));
						AppManagerUtil.logMonitorAdditon(String.valueOf(resourceid), 
								"System Operation");
						DBQueryUtil.updateDescriptionForDefaultMonitor(resourceid);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception ee){
				ee.printStackTrace();		
			}
		} 
		return resourceid;
    }


    private void changeCapaCityPlanningSchema(){
        try{
            // Runs until am.cp.report.schema.changed exists.
            if(DBUtil.hasGlobalConfigValue("am.cp.report.schema.changed")){
                return;
            }
            // Fixed order: new columns first, then data copied into them, and only after a
            // successful copy are the source columns dropped, rules renamed and reports pointed at
            // a rule; a failed copy keeps the old columns so the next start can copy again.
            changeCapacityPlanningSchema_Add();
            if(changeCapacityPlanningSchema_Migrate()){
            changeCapacityPlanningSchema_Drop();
            alterCapacityPlanningRuleName();
            // The migration joins reports to rules on REPORTID = RULEID, so each report's selected
            // rule is the rule sharing its id, e.g. report 4 gets SELECTEDRULEID 4.
            AMConnectionPool.executeUpdateStmt("UPDATE AM_CAPACITY_PLANNING_REPORTS SET SELECTEDRULEID = REPORTID");
            DBUtil.insertIntoGlobalConfig("am.cp.report.schema.changed","true");
            }else{
                AMLog.debug("AMServicePackFixes14 : error occured in capacity planning column migration ");
            }
            
        }catch(Exception e){
        	e.printStackTrace();
        	AMLog.debug( "AMServicePackFixes15 : error occured in capacity planning schema change :" + e.getMessage() );
        }
    }

    private void alterCapacityPlanningRuleName(){
        ResultSet rs = null;
        PreparedStatement prepstat = null;
        try{
            // Each report renames the rule whose RULEID equals its REPORTID. The name is 'Default
            // ', the report name up to 'Monitors', then ' Rule': 'Server Monitors' gives 'Default
            // Server  Rule' (two spaces, as the kept text ends in one), and a name without
            // 'Monitors' gives 'Default  Rule'.
            prepstat = AMConnectionPool.getPreparedStatement("UPDATE AM_CAPACITY_PLANNING_RULES SET DISPLAYNAME = ? WHERE RULEID = ?");
            rs = AMConnectionPool.executeQueryStmt("SELECT REPORTID,REPORTNAME FROM AM_CAPACITY_PLANNING_REPORTS");
            while(rs.next()){
                long reportID = rs.getLong("REPORTID");
                String reportName = rs.getString("REPORTNAME");
                StringBuilder ruleNameBuilder = new StringBuilder();
                ruleNameBuilder.append("Default ").append(((reportName.indexOf("Monitors") != -1)?reportName.substring(0,reportName.indexOf("Monitors")):"")).append(" Rule");
                prepstat.setString(1, ruleNameBuilder.toString());
                prepstat.setLong(2, reportID);
                // Rows are queued and sent in one executeBatch; a null REPORTNAME throws before
                // the batch runs, and the exception is only printed, so the caller still goes on
                // to write its completion key.
                prepstat.addBatch();
            }
            prepstat.executeBatch();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(prepstat);
        }
    }
    
    private void changeCapacityPlanningSchema_Add(){
        AMLog.debug("CP REPORT SCHEMA CHANGE : Adding Columns started");
        // TIMETHRESHOLD stands for all three rule columns: when it exists none of them are added.
        if(!DBUtil.isColumnExists("AM_CAPACITY_PLANNING_RULES", "TIMETHRESHOLD")){
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "TIMETHRESHOLD", "integer", null, "", true);
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "TIMECONDITION", "VARCHAR", "250","", true);
            DBUtil.addColumn("AM_CAPACITY_PLANNING_RULES", "DISPLAYNAME", "VARCHAR", "300","", true);
        }
        if(!DBUtil.isColumnExists("AM_CAPACITY_PLANNING_REPORTS","SELECTEDRULEID")){
            // NOT NULL DEFAULT 0 fills existing reports with 0 until the caller copies REPORTID
            // into the column.
            DBUtil.addColumn("AM_CAPACITY_PLANNING_REPORTS", "SELECTEDRULEID","BIGINT", null, "NOT NULL DEFAULT 0",true);
        }
        AMLog.debug("CP REPORT SCHEMA CHANGE : Adding Columns completed");
    }

    /**
     * Returns false when a statement below, or the MySQL row-by-row copy, throws. The caller skips
     * the column drop in that case, so the source data is kept.
     */
    private boolean changeCapacityPlanningSchema_Migrate(){
        boolean isSuccess = true;
        try{
            AMLog.debug("CP REPORT SCHEMA CHANGE : Migrating Columns started");
            // UPDATE ... FROM is PostgreSQL and MSSQL syntax that MySQL does not accept, so MySQL
            // copies the values row by row through a batch.
            if(DBQueryUtil.isMysql()){
                migrateCapacityThresholds();
            }else{
            AMConnectionPool.executeUpdateStmt("UPDATE AM_CAPACITY_PLANNING_RULES  SET TIMETHRESHOLD = AM_CAPACITY_PLANNING_REPORTS.TIMETHRESHOLD,TIMECONDITION = AM_CAPACITY_PLANNING_REPORTS.TIMECONDITION FROM AM_CAPACITY_PLANNING_REPORTS WHERE AM_CAPACITY_PLANNING_REPORTS.REPORTID = AM_CAPACITY_PLANNING_RULES.RULEID ");
            }
            // Both mapper tables are filled from the old link columns (REPORTID on rules, RULEID
            // on thresholds), which is why those columns may be dropped only after this returns
            // true.
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_CAPACITY_PLANNING_REPORTS_RULES_MAPPER (REPORTID,RULEID) SELECT REPORTID,RULEID FROM AM_CAPACITY_PLANNING_RULES");
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_CAPACITY_PLANNING_RULES_THRESHOLDS_MAPPER (RULEID,THRESHOLDID) SELECT RULEID,THRESHOLDID FROM AM_CAPACITY_PLANNING_THRESHOLDS");
            AMLog.debug("CP REPORT SCHEMA CHANGE : Migrating Columns completed");
        }catch(Exception e){
            e.printStackTrace(); 
            isSuccess = false;
        }
        return isSuccess;
    }
    
    private void migrateCapacityThresholds(){
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_CAPACITY_PLANNING_RULES SET TIMETHRESHOLD = ?,TIMECONDITION=? WHERE RULEID = ?");
            rs = AMConnectionPool.executeQueryStmt("SELECT REPORTID,TIMETHRESHOLD,TIMECONDITION FROM AM_CAPACITY_PLANNING_REPORTS");
            while(rs.next()){
                // ResultSet.getInt returns 0 for SQL NULL, so a report without a time threshold
                // gives its rule 0. The rule matched is the one whose RULEID equals the report's
                // REPORTID.
                ps.setInt(1, rs.getInt(2));
                ps.setString(2, rs.getString(3));
                ps.setInt(3, rs.getInt(1));
                ps.addBatch();
            }
            ps.executeBatch();
        }catch(Exception e){
            e.printStackTrace();
            // Rethrown unchecked so changeCapacityPlanningSchema_Migrate sees the failure and
            // returns false.
            throw new RuntimeException(e);
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    private void changeCapacityPlanningSchema_Drop(){
        AMLog.debug("CP REPORT SCHEMA CHANGE : dropping Columns started");
            // Each drop is guarded by a column check, so a rerun after a partial drop does not
            // fail on a column already gone; the thresholds pair is checked through REPORTID
            // alone.
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_REPORTS","TIMETHRESHOLD")){
                DBUtil.dropColumns("AM_CAPACITY_PLANNING_REPORTS", new String[]{"TIMETHRESHOLD","TIMECONDITION"});
            }
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_RULES","REPORTID")){
               DBUtil.dropColumn("AM_CAPACITY_PLANNING_RULES", "REPORTID");
            }
            if(DBUtil.isColumnExists("AM_CAPACITY_PLANNING_THRESHOLDS","REPORTID")){
               DBUtil.dropColumns("AM_CAPACITY_PLANNING_THRESHOLDS",  new String[]{"REPORTID","RULEID"});
            }
        AMLog.debug("CP REPORT SCHEMA CHANGE : dropping Columns completed");
    }
    
    public void enableFileAccessProtection() {
    	PreparedStatement ps = null;
    	try {
			// Boolean.getBoolean is true only for a system property set to 'true', so this runs
			// unless data pre-population has started, and only while
			// am.file.access.pwd.not.inserted reads true; the key is then set to 'false'.
			if (!Boolean.getBoolean("isDataPrePopulationStart") && DBUtil.getGlobalConfigValueasBoolean("am.file.access.pwd.not.inserted")) {
				// A 10-character alphanumeric value becomes KEYNAME of a 'fileAccess' row, with
				// its placeholder passed through DBQueryUtil.encode in the SQL.
				String randomPwd = AMSecurityUtil.getAlphaNumericValue(10);
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_EXPORTINFO (KEYNAME,ENABLED,MODIFIEDTIME,MODULENAME) VALUES( " + DBQueryUtil.encode("?") + ",?,?,'fileAccess')");
				// MSSQL receives the value as bytes from String.getBytes, which uses the platform
				// default charset; other databases get the string.
				if (DBQueryUtil.isMssql()) {
					ps.setBytes(1, randomPwd.getBytes());
				} else {
					ps.setString(1, randomPwd);
				}
				ps.setBoolean(2, true);
				ps.setLong(3, System.currentTimeMillis());
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.insertOrUpdateGlobalConfigValue("am.file.access.pwd.not.inserted", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug( "Service pack fixes : 15 : File access protection enabling failed " + e.getMessage() );

		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    private void removeAgentFromAPMTomcat(){
    	// The path is catalina.base/webapps/adventnet. No key guards this, so the directory is
    	// deleted on any start where it exists; a missing catalina.base property makes the path
    	// start with 'null'.
    	String filePath = System.getProperty("catalina.base")+File.separator+"webapps"+File.separator+"adventnet";
    	try{
    		if(new File(filePath).exists()){
    			FileUtils.deleteDirectory(new File(filePath)) ;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		AMLog.debug("AMServicePackFixes15 :: removeAgentFromAPMTomcat() :: Exception occurred while removing omcat agent from APM : "+e.getMessage());
    	}
    }
    
    private void handleSNMPKeymigration(){
    	try{
    		// Once only, keyed by am.physicalmemory.buffer.cache.skip. If
    		// am.host.excluded.cachebuff.mem.snmp.linux is absent it is created as 'ALL' and the
    		// skip key is 'false'; if it already exists it is kept and the skip key becomes
    		// 'true'.
    		if(!DBUtil.hasGlobalConfigValue("am.physicalmemory.buffer.cache.skip")) {
    			String option = "false";
    			if(!DBUtil.hasGlobalConfigValue("am.host.excluded.cachebuff.mem.snmp.linux")){
    				DBUtil.insertIntoGlobalConfig("am.host.excluded.cachebuff.mem.snmp.linux", "ALL");
    			}else{
    				option = "true";
    			}
    			DBUtil.insertIntoGlobalConfig("am.physicalmemory.buffer.cache.skip", option);
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: handleSNMPKeymigration() :: Exception occurred while inserting existing key : "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    private void addColumnForSlackAction(){
    	try{
    		if(!DBUtil.hasGlobalConfigValue("apm.slackaction.column.executiontype.added")){
    			// The column default of 1 applies to rows inserted later; every row existing now
    			// is set to 2 right after, so rows present at upgrade carry 2 and later rows
    			// without a value carry 1.
    			DBUtil.addColumn("AM_SLACK_ACTION", "EXECUTIONTYPE", "SMALLINT", null, "NOT NULL DEFAULT 1", true);
    			AMConnectionPool.executeUpdateStmt("UPDATE AM_SLACK_ACTION SET EXECUTIONTYPE = 2");
    			DBUtil.insertOrUpdateGlobalConfigValue("apm.slackaction.column.executiontype.added","true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: addColumnForSlackAction() :: Exception occurred while adding type column in AM_SLACK_ACTION table. Error message is : "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    private void multipleAPICallForSMSGateWay(){
    	try{
    		if(!DBUtil.hasGlobalConfigValue("am.smtgateway.individualapicall.column.added")){
    			boolean isMultipleRequest = false;
    			// Existing gateways inherit the old am.smtgateway.multiple.apirequest setting, or
    			// false when that key is absent.
    			if(DBUtil.hasGlobalConfigValue("am.smtgateway.multiple.apirequest")){
    				isMultipleRequest = DBUtil.getGlobalConfigValueasBoolean("am.smtgateway.multiple.apirequest");
    			}
    			// MSSQL has no boolean column type, so the column is BIT and the value goes in as
    			// 1 or 0; the other branch writes the Java boolean as the literal true or false.
    			if(DBQueryUtil.isMssql()){
    				DBUtil.addColumn("AM_SMSGATEWAY", "INDIVIDUALAPICALL", "BIT", null, "DEFAULT 0", true);
    				int inIndividual= (isMultipleRequest) ? 1 : 0;
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET INDIVIDUALAPICALL = "+inIndividual);
    			}else{
    				DBUtil.addColumn("AM_SMSGATEWAY", "INDIVIDUALAPICALL", "BOOL", null, "DEFAULT FALSE", true);
    				AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET INDIVIDUALAPICALL = "+isMultipleRequest);
    			}
    			DBUtil.insertOrUpdateGlobalConfigValue("am.smtgateway.individualapicall.column.added","true");
    		}
    	}catch(Exception e){
    		AMLog.debug("AMServicePackFixes15 :: multipleAPICallForSMSGateWay() :: Exception occurred while adding MULTIPLEAPICALL column in AM_SMSGATEWAY table. Error message is : "+e.getMessage());
    		e.printStackTrace();
    	}
    }

    private void addColumnForRBM_EDGE_Support(){
		try{
			// Once only, keyed by am.rbm.browser.column.added.v14820; both column adds are guarded
			// by column checks, so a rerun after a partial add only adds what is missing.
			if(!DBUtil.hasGlobalConfigValue("am.rbm.browser.column.added.v14820")){
				if(!DBUtil.isColumnExists("AM_RBMAGENTDATA","SUPPORTEDBROWSERS")){
					// The default string enables only the 'firefox' entry of its three entries.
					DBUtil.addColumn("AM_RBMAGENTDATA","SUPPORTEDBROWSERS", "VARCHAR", "150", "DEFAULT 'firefox:true,edge:false,chrome:false'");
					AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Column SUPPORTEDBROWSERS added successfully to AM_RBMAGENTDATA");
					// On MSSQL, adding a nullable column with a default leaves existing rows NULL
					// unless WITH VALUES is used, so existing rows with NULL or empty values are
					// filled by an explicit update.
					if(DBQueryUtil.isMssql()){
						String updateQuery="update AM_RBMAGENTDATA set SUPPORTEDBROWSERS='firefox:true,edge:false,chrome:false' where (SUPPORTEDBROWSERS IS NULL or SUPPORTEDBROWSERS='')";
						AMConnectionPool.executeUpdateStmt(updateQuery);
						AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Default value set for SUPPORTEDBROWSERS successfully");
					}
					
				}
				if(!DBUtil.isColumnExists("AM_SeleniumTestScriptData", "BROWSERTYPE")) {
                    // New BROWSERTYPE column with default 1.
                    DBUtil.addColumn("AM_SeleniumTestScriptData", "BROWSERTYPE","INTEGER", "", "DEFAULT 1");
					AMLog.debug("AMServicePackFixes15.addColumnForRBM_EDGE_Support() | Column BROWSERTYPE added successfully to AM_SeleniumTestScriptData ");
				}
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
			 // No key guards this step; it only appends when the first local agent row read lacks
			 // 'chrome:'. Example: 'firefox:true,edge:false' becomes
			 // 'firefox:true,edge:false,chrome:false'. The update has no WHERE, so every agent row
			 // gets the suffix.
			 rs= AMConnectionPool.executeQueryStmt("SELECT SUPPORTEDBROWSERS FROM AM_RBMAGENTDATA WHERE AGENTNAME LIKE '%(Local)%'");
				if(rs.next()){
				// A NULL value throws at indexOf; the exception is logged and nothing changes.
				String browserTypes = rs.getString("SUPPORTEDBROWSERS");
				AMLog.debug("AMServicePackFixes15 :: updateColumnForRBM_CHROME_Support() :: Browser Types for Local Agent :: "+browserTypes);
				if(browserTypes.indexOf("chrome:") == -1){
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

    private void updateDefaultConstraintForRBMSupportedBrowsers(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.rbm.browser.default.chrome.updated")){
				// On MSSQL a default is a named constraint that must be dropped before a new
				// default can be set on the column, so its generated name is looked up first.
				if(DBQueryUtil.isMssql()){
					String defaultConstraint=DBUtil.getDefaultConstraint_MSSQL("SUPPORTEDBROWSERS", "AM_RBMAGENTDATA");
					String dropQuery="ALTER TABLE AM_RBMAGENTDATA DROP CONSTRAINT "+defaultConstraint;
					AMConnectionPool.executeUpdateStmt(dropQuery);
					
				}
				// Sets the three-entry string as the column default for rows added later.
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
            // No key or column check guards this; each start issues the same addColumn call.
            DBUtil.addColumn("AM_NETWORKINTERFACE", "QUEUELEN_TX", "BIGINT", "", "DEFAULT -1", true);       
         } catch(Exception e) {
             e.printStackTrace();
             AMLog.debug("AMServicePackFixes15 :: alterNetworkInterfaceTable :: Exception occurred :: "+e.getMessage() );
         }
    }

    private void alterHostDiskIOTable() {
        try {
            String tableName = "HostDiskIODataCollected";
            // Three BIGINT columns with a NULL default; like the step above, this runs on every
            // start.
            DBUtil.addColumn(tableName, "AVGDISKLATENCY", "BIGINT", "", "DEFAULT NULL", true);
            DBUtil.addColumn(tableName, "READWAITTIME", "BIGINT", "", "DEFAULT NULL", true);
            DBUtil.addColumn(tableName, "WRITEWAITTIME", "BIGINT", "", "DEFAULT NULL", true);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: alterHostDiskIOTable :: Exception occurred :: "+e.getMessage() );
        }
    }

    private void addColumnForForceChangePassword() {
        try {
            // The forceUpdatePwd key is itself the guard, so once written as 'true' or 'false' the
            // step never repeats.
            if(!DBUtil.hasGlobalConfigValue("am.admin.usermgmt.forceUpdatePwd.enabled")) {
                String tableName = "AM_UserPasswordTable";
                String columnName = "FORCECHANGEPASSWORD";
                // A column that already exists means both features are switched on; a newly added
                // column starts every user at 0 with both features off.
                if(DBUtil.isColumnExists(tableName, columnName)) {
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.forceUpdatePwd.enabled", "true");
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.enabled", "true");
                } else {
                    // Boolean-like column type per database: SMALLINT on PostgreSQL, BIT on MSSQL,
                    // TINYINT on MySQL.
                    String columnType = DBQueryUtil.isPgsql() ? "SMALLINT" : DBQueryUtil.isMssql()? "BIT" : "TINYINT";
                    DBUtil.addColumn(tableName, columnName, columnType, null, "NOT NULL DEFAULT 0", false);
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.forceUpdatePwd.enabled", "false");
                    DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.enabled", "false");
                }
                // The 60-day expiry value is written in both branches.
                DBUtil.insertIntoGlobalConfig("am.admin.usermgmt.pwdExpiry.Days", "60");
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForForceChangePassword() :: Exception occurred while adding force change password column in AM_UserPasswordTable. Error message : "+ e.getMessage());
            e.printStackTrace();
        }
    }

    private void addColumnForADPasswordStore() {
        try {
            String tableName = "AM_DOMAINCONTROLLERS";
            String columnName = "STOREADPASSWORD";
            if(!DBUtil.hasGlobalConfigValue("am.admin.usermgmt.domain.store.ad.user.password")) {
                // Only when the column is newly added are stored domain passwords cleared:
                // DOMAINPASSWORD for all controllers, and PASSWORD for users present in
                // AM_DOMAINUSER_MAPPER. If the column already exists only the key is written.
                if(!DBUtil.isColumnExists(tableName,columnName)) {
                    String columnType = DBQueryUtil.isPgsql() ? "SMALLINT" : DBQueryUtil.isMssql() ? "BIT" : "TINYINT";
                    DBUtil.addColumn(tableName, columnName, columnType, null, "NOT NULL DEFAULT 0", false);
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DOMAINCONTROLLERS SET DOMAINPASSWORD=null");   
                  	// MySQL uses UPDATE ... JOIN; the other databases use UPDATE ... FROM with the
                  	// same join condition.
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

    public void addScriptMonitorErrorAndSeverityDependency() {
        ResultSet rs = null;
        try {
            // Read as a boolean, so an absent or non-'true' key lets the step run; it writes
            // 'true' afterwards.
            if(!( DBUtil.getGlobalConfigValueasBoolean("am.scriptmon.error.severity.added") ) ) {
                // Index 0 tracks child 2204, index 1 child 2205; each starts as needed and is
                // cleared when the select finds that pair under parent 2201.
                boolean isErrorAndSeverityNeeded[] = {true,true};
                StringBuffer attributesdependency = new StringBuffer("INSERT INTO AM_ATTRIBUTESDEPENDENCY VALUES ");
                rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE PARENTID = 2201 AND CHILDID IN (2204,2205)");
                while(rs.next()) {
                    if(rs.getLong("CHILDID") == 2204L) {
                        isErrorAndSeverityNeeded[0] = false;                        
                    } else if(rs.getLong("CHILDID") == 2205L) {
                        isErrorAndSeverityNeeded[1] = false; 
                    }
                }
                // Example: only 2204 already present gives 'INSERT INTO AM_ATTRIBUTESDEPENDENCY
                // VALUES (2201,2205)' once the trailing comma is cut; both present skips the
                // insert but still writes the key.
                if(isErrorAndSeverityNeeded[0]) attributesdependency = attributesdependency.append("(2201,2204),");
                if(isErrorAndSeverityNeeded[1]) attributesdependency = attributesdependency.append("(2201,2205),");
                if(isErrorAndSeverityNeeded[0] || isErrorAndSeverityNeeded[1]) {
                   // drop the trailing comma
                   String qry = attributesdependency.substring(0,attributesdependency.length()-1);
                   AMConnectionPool.executeUpdateStmt(qry);
                }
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
        // Only the '.Net' type is updated here, as a one-entry batch; the key is written inside
        // the inner try, so a failed update is retried next start.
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

	private void dropConfMigratedTablesInOracleDBMonitor() {
        ArrayList todelete = new ArrayList();
        try{
            // Read as a boolean, so the step runs until am.oracle.conf.migratedtables.removed is
            // 'true'.
            if(!DBUtil.getGlobalConfigValueasBoolean("am.oracle.conf.migratedtables.removed")){
                // Only tables that still exist get a DROP, so the batch does not fail on a table
                // removed earlier.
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

                // The AM_DataCleanupInfo delete is queued for all nine names, existing or not, so
                // cleanup rows for them are removed either way.
                todelete.add("delete from AM_DataCleanupInfo where TABLENAME in ('TableSpaceStatusExt','AM_ORACLE_DISKGROUPS','AM_ORACLE_ASM_DISKS','AM_ORACLE_PROCESS','AM_ORACLE_BLOCK_CORRUPTION','AM_ORACLE_SEGMENTS','AM_ORACLESCHEDULEDJOBS','AM_ORACLEBACKUPJOBS','AM_ORACLE_PGA_STATS')");
                try{
                    AMBatchStmtExecutor.executeBatch(todelete);
                }catch(Exception exc){
                    exc.printStackTrace();
                    AMLog.debug("[AMServicePackFixes15 dropConfMigratedTablesInOracleDBMonitor] Error while running batch statement to remove the tables = " + todelete +", Exception : "+exc.getMessage());
                }finally {
                    // Written in finally, so the key is set even when the batch throws and the
                    // drops are not attempted again.
                    DBUtil.insertIntoGlobalConfig("am.oracle.conf.migratedtables.removed", "true");
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("[AMServicePackFixes15 dropConfMigratedTablesInOracleDBMonitor] Error while removing tables = " + todelete + ", Exception : "+ e.getMessage());
        }
    }

    private void replaceAllExistingCronJobAPIKey() {
        // Once only, keyed by am.linux.cronjob.apikey.tag.added, which is written after the batch
        // runs.
        if(!DBUtil.hasGlobalConfigValue("am.linux.cronjob.apikey.tag.added")) {
            ResultSet rs = null;
            PreparedStatement updateBatch = null;
            try {
                updateBatch = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CRONJOB_INFO SET CRONJOBDETAILS = ? WHERE RESOURCEID = ? AND CRONID = ?");
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,CRONID,CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO");
                while(rs.next()) {
                    // The per-row try lets a bad row, such as NULL details or '&cronid' before the
                    // key's start so substring throws, be skipped silently while the other rows
                    // are still queued.
                    try {
                        String apiKeyFromCron = "";
                        String cronJobDetails = rs.getString("CRONJOBDETAILS");
                        // The key is taken from just after 'apikey' plus one separator character
                        // up to '&cronid': for '...apikey=abc123&cronid=7' the offsets give
                        // 'abc123'. Rows missing either marker are left alone.
                        int startInd = cronJobDetails.indexOf("apikey");
                        int endInd = cronJobDetails.indexOf("&cronid");
                        if(startInd == -1 || endInd == -1) { 
                            continue;
						} else {
                            apiKeyFromCron = cronJobDetails.substring((startInd + 7),endInd);
                            // String.replace swaps every occurrence of the extracted key in the
                            // details, not only the one after 'apikey'.
                            cronJobDetails = cronJobDetails.replace(apiKeyFromCron, "<ADMIN_API_KEY>");
                            updateBatch.setString(1, cronJobDetails);
                            updateBatch.setLong(2,rs.getLong("RESOURCEID"));
                            updateBatch.setLong(3,rs.getLong("CRONID"));
                            updateBatch.addBatch();
                        }
                    } catch(Exception e) { }
                }
                // The batch is sent once after all rows; a failure there leaves the key unset, so
                // the whole scan repeats next start.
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

	private void checkAndInsertIISAndDotNetEntries() {
        // The '.Net' row uses a fixed RESOURCETYPEID of 42 and is inserted only if no row with
        // that RESOURCETYPE exists.
        String dotnetInsertQuery =
                "insert into AM_ManagedResourceType (RESOURCETYPEID,RESOURCETYPE,RESOURCEGROUP,SUBGROUP,DISPLAYNAME,DESCRIPTION,IMAGEPATH, SHORTNAME) values (42,'.Net','APP','.Net','Microsoft .NET','Microsoft .NET','/images/icon_monitors_dotnet.png','.NET')";
        checkAndInsertMissingMonitorTypeEntry("am.plugin.monitors.dotnet.missing", ".Net", dotnetInsertQuery);
    }

    private void checkAndInsertMissingMonitorTypeEntry(String globalConfigKey, String monitorType, String insertQuery) {
        // The key is written after the lookup whether the insert was not needed, succeeded or
        // failed, since the insert's exception is caught inside; only a failed lookup leaves the
        // key unset.
        if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;
            try {
                String query = "select * from AM_ManagedResourceType where RESOURCETYPE=?";
                preparedStatement = AMConnectionPool.getPreparedStatement(query);
                preparedStatement.setString(1, monitorType);
                // Any row for the type counts as present; only the existence of a row matters.
                resultSet = preparedStatement.executeQuery();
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
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: checkAndInsertMissingMonitorTypeEntry() :: Exception occurred while checking monitor type" + monitorType + ". Message=" + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(resultSet, preparedStatement);
            }
        }
    }

	private void addColumnObjectNameInSqlSRQ() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.mssql.srq.objectname.column.added")) {
                if(!DBUtil.isColumnExists("AM_MSSQL_QRYBYSRQ", "OBJECTNAME")) {
                    // Column type per database: VARCHAR(128) on PostgreSQL, NVARCHAR(128) on MSSQL
                    // for Unicode text, VARCHAR(128) with a UTF8 character set on MySQL. Any other
                    // database adds nothing, yet the key is still written.
                    if(DBQueryUtil.isPgsql()){
                        DBUtil.addColumn("AM_MSSQL_QRYBYSRQ","OBJECTNAME", "VARCHAR(128)", null, "");
                    } else if (DBQueryUtil.isMssql()) {
                        DBUtil.addColumn("AM_MSSQL_QRYBYSRQ","OBJECTNAME", "NVARCHAR(128)", null,"");
                    } else if (DBQueryUtil.isMysql()){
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

	private void addColumnForLogshippingSecondaryServerTable(){
    	try {
    		if(!DBUtil.hasGlobalConfigValue("am.mssql.logshipping.secondaryserver.column.added")){
    			if(!DBUtil.isColumnExists("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER","SECONDARYSERVER")){
    				// NOT NULL DEFAULT '' fills existing rows so the column can take part in the
    				// primary key.
    				DBUtil.addColumn("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER","SECONDARYSERVER", "VARCHAR", "128", "NOT NULL DEFAULT ''");
    				// The primary key is dropped and rebuilt so SECONDARYSERVER becomes part of
    				// it, letting one resource, database and collection time hold rows for several
    				// secondary servers.
    				DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER");
    				DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER", "RESOURCEID,SECONDARYSERVER,DBNAME,COLLECTIONTIME");
    			}
    			DBUtil.insertIntoGlobalConfig("am.mssql.logshipping.secondaryserver.column.added", "true");
    		}
		} catch (Exception e){
			AMLog.debug("AMServicePackFixes14 :: addCoulumnForLogshippingSecondaryServerTable() :: Exception occurred while adding SECONDARYSERVER column in AM_MSSQL_LOGSHIPPING_SECONDARYSERVER table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
    }

    public void deleteStrayDatastores() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, Long> entireDSList = new HashMap<String, Long>();
        Vector<String> resourceids = new Vector<String>();
        try {
            // Skipped on the admin server, where the key is never written, so the condition is
            // evaluated again on each start there.
            if (!DBUtil.hasGlobalConfigValue("am.vmware.datastore.migration.key") && !EnterpriseUtil.isAdminServer()) {
                rs = AMConnectionPool
                        .executeQueryStmt("SELECT RESOURCEID,RESOURCENAME FROM AM_ManagedObject WHERE TYPE='VMWare ESX/ESXi_DataStore Details_ROW'");
                String resourcename = null;
                long resourceid = 0;
                while (rs.next()) {
                    resourcename = rs.getString("RESOURCENAME");
                    // Rows named '-1' are queued for deletion outright and kept out of the
                    // duplicate check.
                    if (resourcename.equalsIgnoreCase("-1")) {
                        resourceids.add(String.valueOf(rs.getLong("RESOURCEID")));
                        continue;
                    }
                    // The name is reduced to its last path segment, keeping the leading '/':
                    // 'a/b/abc/' becomes 'a/b/abc' and then '/abc'. An empty name makes charAt(-1)
                    // throw, which ends the step without the key.
                    if (resourcename.charAt(resourcename.length() - 1) == '/') {
                        resourcename = resourcename.substring(0, resourcename.length() - 1);
                    }
                    if (resourcename.indexOf('/') != -1) {
                        resourcename = resourcename.substring(resourcename.lastIndexOf('/'));
                    }
                    // On a repeat, the lower of this row's id and the id recorded for the
                    // name is queued for deletion. The map keeps the higher id.
                    if (entireDSList.containsKey(resourcename)) {
                        // Example: ids 10 and 25 both reduce to '/abc': 10 is queued and the map
                        // keeps 25; a later 17 queues 17 and the map still holds 25.
                        resourceid = Math.min(rs.getLong("RESOURCEID"), entireDSList.get(resourcename));
                        entireDSList.put(resourcename, Math.max(rs.getLong("RESOURCEID"), entireDSList.get(resourcename)));
                        resourceids.add(String.valueOf(resourceid));
                    } else {
                        entireDSList.put(resourcename, rs.getLong("RESOURCEID"));
                    }
                }
                // Names are read before deleteMO is called and are then matched against DS_UUID in
                // AM_DATASTORE_RESOURCE_MAPPING.
                ArrayList<String> actualDSResName = DBUtil.getValueofColumnFromMOTable(resourceids, "RESOURCENAME");
                DataCollectionControllerUtil.deleteMO("000", resourceids, false);
                AMLog.debug("Datastores which are going to delete -- " + actualDSResName);
                if (actualDSResName.size() > 0) {
                    // One placeholder per name, built by getInPreparedStmt; skipped when no name
                    // was found.
                    ps = AMConnectionPool.getPreparedStatement(
                            "DELETE FROM " + "AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID" + DBQueryUtil.getInPreparedStmt(actualDSResName.size()));
                    for (int i = 0; i < actualDSResName.size(); i++) {
                        ps.setString(i + 1, actualDSResName.get(i));
                    }
                    AMConnectionPool.executeUpdateStmt(ps);
                }
                // Written only after the deletes, so an exception anywhere above repeats the scan
                // next start.
                DBUtil.insertIntoGlobalConfig("am.vmware.datastore.migration.key", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Same pattern as dropConfMigratedTablesInOracleDBMonitor for three IIS tables: only existing
     * tables are dropped, their cleanup rows are deleted, and the key is set in finally even if
     * the batch fails.
     */
    private void dropIISPreConfTablesDuringCONFMigration() {
		ArrayList<String> todelete = new ArrayList<>();
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("am.iis.preconf.tables.removed.15110")) {
				if (DBUtil.isTableExists("AM_IIS_USERS_DATA")) {
					todelete.add("drop table AM_IIS_USERS_DATA");
				}
				if (DBUtil.isTableExists("AM_IIS_TRAFFIC_DATA")) {
					todelete.add("drop table AM_IIS_TRAFFIC_DATA");
				}
				if (DBUtil.isTableExists("AM_IIS_APPLICATIONPOOL_DATA")) {
					todelete.add("drop table AM_IIS_APPLICATIONPOOL_DATA");
				}

				todelete.add("delete from AM_DataCleanupInfo where TABLENAME in ('AM_IIS_USERS_DATA','AM_IIS_TRAFFIC_DATA','AM_IIS_APPLICATIONPOOL_DATA')");
				try {
					AMBatchStmtExecutor.executeBatch(todelete);
				} catch (Exception exe) {
					exe.printStackTrace();
					AMLog.debug(
							"AMServicePackFixes15::dropIISPreConfTablesDuringCONFMigration] Error while running batch statement to remove the IIS tables="
									+ todelete + "::Exception=" + exe.getMessage());
				} finally {
					DBUtil.insertIntoGlobalConfig("am.iis.preconf.tables.removed.15110", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug(
					"AMServicePackFixes15::dropIISPreConfTablesDuringCONFMigration] Error while removing IIS tables="
							+ todelete + "::Exception=" + e.getMessage());
		}
	}
   
    
   private void insertKeyForIgnoreNetworks() {
        // Stored in server config, not global config, and guarded by its own existence check; the
        // numeric arguments are passed to insertIntoServerConfig as they stand.
        if (!DBUtil.hasServerConfigValue("am.networks.ignore")) {
            try {
                DBUtil.insertIntoServerConfig("am.networks.ignore", "", 0x04, true, 0x20, false, "ALL");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes13 :: insertKeyForIgnoreNetworks() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
   
   private void updateTicketSettings() {
        PreparedStatement ps = null;
        // Three independent one-shot conversions: each old boolean key, while 'true', becomes an
        // AM_HD_SETTINGS row of TYPE 2 and is then deleted, so it runs once. A failed insert keeps
        // the old key and is retried next start.
        if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.resolvedStateStatusCheck")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                // Example: this block writes TYPE 2, ID 14 and the NEW_TICKET name of
                // ReOpenTicketPolicy; the blocks below use ID 15 and 16.
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(14).shortValue());
                ps.setString(3,TicketSettings.ReOpenTicketPolicy.NEW_TICKET.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                // Deleted only after the insert succeeded; an exception skips this line.
                DBUtil.deleteGlobalConfigValue("am.cmdb.resolvedStateStatusCheck");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
        // ps is reused; the previous block closed it in its finally before this reassignment.
        if(DBUtil.getGlobalConfigValueasBoolean("HelpDesk.updateNotes.deleteOperation")) {
        	try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(15).shortValue());
                ps.setString(3,TicketSettings.CloseTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("HelpDesk.updateNotes.deleteOperation");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
        if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.updateNotesIfNotClosed")) {
            try {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
                ps.setShort(1,new Integer(2).shortValue());
                ps.setShort(2,new Integer(16).shortValue());
                ps.setString(3,TicketSettings.AlarmAfterClearTicketPolicy.UPDATE_NOTES.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.deleteGlobalConfigValue("am.cmdb.updateNotesIfNotClosed");
            }
            catch (Exception e) {
            	e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
            }finally{
            	AMConnectionPool.closePreparedStatement(ps);
            }
        }
   }
      
   private void insertKeyForDefaultPollingInterval() {
        // Written once as '5' when the key is absent; an existing value is left alone.
        if (!DBUtil.hasGlobalConfigValue("am.default.pollinterval")) {
            try {
                DBUtil.insertIntoGlobalConfig("am.default.pollinterval", "5");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: insertKeyForDefaultPollingInterval() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
   
   private void updateReportPeriodColumn() {
        try {
            if (!DBUtil.hasGlobalConfigValue("UPDATE_REPORT_PERIOD")) {
                // Order matters: first the listed widget types are reset to -1, then types 1, 2, 3
                // still at -1 get 20 and types 105, 106, 202, 203 still at -1 get 24. Those later
                // types are not in the first list, so only rows already -1 change; a type 1 widget
                // at 7 keeps 7.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='-1' WHERE " + "WIDGETTYPE IN (4, 21, 51, 52, 53, 102, 104, 107, 108, 109, 110, 111, 201, 204, 205, 301, 302, 303)");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='20' WHERE " + "WIDGETTYPE IN (1, 2, 3)" + " AND REPORTPERIOD='-1'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD='24' WHERE " + "WIDGETTYPE IN (105, 106, 202, 203)" + " AND REPORTPERIOD='-1'");
                AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() - AM_MYPAGE_WIDGETS : value changed to -1 as default");
                // Written after all three updates; a failure is logged without a stack trace and
                // the step repeats next start.
                DBUtil.insertIntoGlobalConfig("UPDATE_REPORT_PERIOD", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateReportPeriodColumn() :: Exception occured :: " + e.getMessage());
        }
   }

   /**
    * Not called from fixIssues. Moves the MSSQL driver choice from two global keys into a
    * per-monitor DRIVERFORDBCONNECTION column and a radio row in each MSSQLDB:1433 credential
    * template, then deletes the old keys.
    */
   public void migrateSQLMonitorDriverTypeToConfigTable(){
	   ResultSet rs = null;
	   PreparedStatement prepstat = null;
	   try{
		   if(!DBUtil.hasGlobalConfigValue("am.mssql.monitor.drivertype.migration.updated")){
			   // 'microsoftjdbcdriver' only when SQLDriverType equals it ignoring case; any other
			   // value, or none, means 'jtdsjdbcdriver'.
			   String driverType = "microsoftjdbcdriver".equalsIgnoreCase(DBUtil.getGlobalConfigValue("SQLDriverType")) ? "microsoftjdbcdriver" : "jtdsjdbcdriver";
			   boolean driverTypeForKerberosAuth = DBUtil.getGlobalConfigValueasBoolean("am.mssql.datacollection.usesqljdbcdriver");
			   if (!DBUtil.isColumnExists("AM_RESOURCECONFIG_EXT", "DRIVERFORDBCONNECTION")) {
		            // NOT NULL DEFAULT '' so monitors not matched by the updates below keep an
		            // empty value.
		            DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "DRIVERFORDBCONNECTION", "VARCHAR", "20", "NOT NULL DEFAULT ''");
		       }
			   if ("microsoftjdbcdriver".equalsIgnoreCase(driverType)) {
				   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MSSQL-DB-server')");
			   }
			   else {
				   	// With jTDS as the global choice and the Kerberos flag on, each monitor
				   	// follows its KERBEROSAUTH value: 'true' gets 'microsoftjdbcdriver', 'false'
				   	// gets 'jtdsjdbcdriver'. PostgreSQL uses ilike for a case-insensitive match;
				   	// MySQL wraps the subquery in a derived table QQ because it rejects a subquery
				   	// that reads the table being updated.
				   	if(driverTypeForKerberosAuth) {   
					   if(DBQueryUtil.isPgsql()) {
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where AR.KERBEROSAUTH ilike 'true')");
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH ilike 'false')");
					   }else if(DBQueryUtil.isMssql()){
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'true')");
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'false')");
					   }else{
						   	AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='microsoftjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'true')QQ )");
							AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM (SELECT AR.RESOURCEID FROM AM_RESOURCECONFIG_EXT AR JOIN AM_ManagedObject MO ON AR.RESOURCEID=MO.RESOURCEID AND TYPE='MSSQL-DB-server' where KERBEROSAUTH like 'false')QQ )");
					   }
					} else {
						// Without the Kerberos flag every MSSQL monitor gets 'jtdsjdbcdriver'.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION='jtdsjdbcdriver' WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MSSQL-DB-server')");
					}
			   }
			   
			   prepstat = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? "
						+ "where CREDENTIALID = ?");
			   // The LEFT JOIN to the resource mapping returns a credential once per mapped
			   // resource; each row parses the JSON text the query returned, so duplicate rows
			   // queue identical updates.
			   String query ="select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MSSQLDB:1433'";
	   		   rs = AMConnectionPool.executeQueryStmt(query);
	   		   while(rs.next())
	   		   {
	   				int credId = rs.getInt(1);
	   				String jsonString = rs.getString(2);
	   				rs.getString(3);
	   				// The per-credential choice starts from the global one.
	   				String driverTypeForCM = driverType;
	   				JSONArray credential = new JSONArray(jsonString);
	   				int size = credential.length();
	   				for( int i =0 ; i < size; i++)
	   				{
	   					JSONObject objectInArray = credential.getJSONObject(i);
	   					String rowName = objectInArray.getString("rowName");
	   					// A 'kerberos' row whose 'checked' value is 'checked' switches this
	   					// credential to 'microsoftjdbcdriver', but only when the global choice is
	   					// jTDS and the Kerberos flag is on.
	   					if("kerberos".equals(rowName))
	   					{
	   						String kerberosOptionValue = objectInArray.getString("checked");
	   						if("checked".equals(kerberosOptionValue) && "jtdsjdbcdriver".equals(driverType) && driverTypeForKerberosAuth){
	   							driverTypeForCM  = "microsoftjdbcdriver";
	   							break;
	   						}
	   					}
	   				}
				   // Builds a radio row with two options, jTDS first; the option matching
				   // driverTypeForCM gets checked='checked', and radioSelected names it.
				   JSONObject sslCredObject = new JSONObject();
				   sslCredObject.put("rowNameToShow", "am.webclient.mssql.driverforconnection");
				   JSONArray radioValuesAndProperties = new JSONArray();
				   JSONObject jo = new JSONObject();
			   
					if("jtdsjdbcdriver".equals(driverTypeForCM)){
						jo.put("checked", "checked");
					}else{
						jo.put("checked", "");
					}
					jo.put("radioID", "driverType");
					jo.put("radioDisplayValue", "jTDS JDBC Driver");
					jo.put("radioName", "driverType");
					jo.put("radioValue", "jtdsjdbcdriver");
				   
					radioValuesAndProperties.put(jo);
					jo = new JSONObject();
					
					if("microsoftjdbcdriver".equals(driverTypeForCM)){
						jo.put("checked", "checked");
					}else{
						jo.put("checked", "");
					}
					jo.put("radioID", "driverType");
					jo.put("radioDisplayValue", "Microsoft JDBC Driver");
					jo.put("radioName", "driverType");
					jo.put("radioValue", "microsoftjdbcdriver");
					radioValuesAndProperties.put(jo);
					
					sslCredObject.put("radioValuesAndProperties", radioValuesAndProperties);
					sslCredObject.put("rowType", "radio");
					sslCredObject.put("rowName", "driverType");
					sslCredObject.put("display", "display:table-row");
					sslCredObject.put("width", "25%");
					if("microsoftjdbcdriver".equals(driverTypeForCM)){
						sslCredObject.put("radioSelected", "microsoftjdbcdriver");
					}else{
						sslCredObject.put("radioSelected", "jtdsjdbcdriver");						
					}
					sslCredObject.put("rowID", "driverType");
					sslCredObject.put("rowDisplayName", "am.webclient.mssql.driverforconnection");
					sslCredObject.put("mandatory", "1");

					if (sslCredObject != null) {
						// put at index length() appends a new element at the end of the array.
						credential.put(credential.length(), sslCredObject);
						prepstat.setString(1, credential.toString());
						prepstat.setLong(2, credId);
						prepstat.addBatch();
					}
				}
				prepstat.executeBatch();
				prepstat.clearBatch();
				// The old keys are deleted only after the batch succeeded, then the completion key
				// is written; an earlier failure leaves both old keys for the next run.
				DBUtil.deleteGlobalConfigValue("SQLDriverType");
				DBUtil.deleteGlobalConfigValue("am.mssql.datacollection.usesqljdbcdriver");
				DBUtil.insertIntoGlobalConfig("am.mssql.monitor.drivertype.migration.updated", "true");
	       }
		} catch (Exception e) {
		    e.printStackTrace();
		    AMLog.debug("AMServicePackFixes15 :: migrateSQLMonitorDriverTypeToConfigTable() :: Exception occurred="+e.getMessage());
		} finally {
		    AMConnectionPool.closeResultSet(rs);
		    AMConnectionPool.closePreparedStatement(prepstat);
		} 
   }

    private void updateScriptMonitorParentChildMapper() {
        boolean isUpdateAvailable = false;
        ResultSet rs = null;
        PreparedStatement updateQuery = null;
        try {
            // Read as a boolean, so the step runs until am.script.monitor.host.dependency.updated
            // is 'true'; on the admin server it only writes that key.
            if(DBUtil.getGlobalConfigValueasBoolean("am.script.monitor.host.dependency.updated")){
                return;
            }
            if(!EnterpriseUtil.isAdminServer()){
                HashMap<Long, Long> parentChildMapperData = new HashMap<>();
                // Current parent of each script monitor, limited to parents that are script hosts
                // or server-type monitors; keyed by child, so a child with several such parents
                // keeps the last one read.
                rs = AMConnectionPool.executeQueryStmt("SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE CHILDID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'Script Monitor') AND (PARENTID IN (SELECT ID FROM AM_SCRIPTHOSTDETAILS) OR PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN " + Constants.serverTypes + "))");
                while( rs.next()){
                    parentChildMapperData.put(rs.getLong(2), rs.getLong(1));
                }
                // Closed before rs is reassigned to the second query; the finally only closes the
                // last one.
                AMConnectionPool.closeResultSet(rs);
                updateQuery = AMConnectionPool.getPreparedStatement("UPDATE AM_PARENTCHILDMAPPER SET PARENTID=? WHERE CHILDID=? AND PARENTID=?");
                // AM_SCRIPTHOST_MAPPER gives each script monitor's host. A differing mapper parent
                // is rewritten to that host; a script with no mapper row gets one inserted
                // directly.
                rs = AMConnectionPool.executeQueryStmt("SELECT SCRIPTID,HOSTID FROM AM_SCRIPTHOST_MAPPER WHERE SCRIPTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'Script Monitor')");
                while( rs.next()){
                    try {
                        Long scriptID = rs.getLong(1);
                        Long hostId = rs.getLong(2);
                        if (parentChildMapperData.containsKey(scriptID)) {
                            Long mapperHostId = parentChildMapperData.get(scriptID);
                            // compareTo on the boxed Longs compares values. Example: mapper parent
                            // 500 and host 620 queue PARENTID=620 for that CHILDID where PARENTID
                            // was 500.
                            if (mapperHostId.compareTo(hostId) != 0) {
                                updateQuery.setLong(1, hostId);
                                updateQuery.setLong(2, scriptID);
                                updateQuery.setLong(3, mapperHostId);
                                if (EnterpriseUtil.isManagedServer()) {
                                    // Managed servers also record the statement text; what
                                    // toString returns for a PreparedStatement depends on the JDBC
                                    // driver.
                                    EnterpriseUtil.addUpdateQueryToFile(updateQuery.toString());
                                }
                                updateQuery.addBatch();
                                isUpdateAvailable = true;
                            }
                        } else {
                            DBUtil.insertParentChildMapper(hostId.intValue(), scriptID.intValue());
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes15 :: updateScriptMonitorParentChildMapper :: Error while updating existing script monitors parentchildmapper :: Exception=" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The batch is sent only if at least one row was queued.
                if (isUpdateAvailable) {
                    updateQuery.executeBatch();
                    updateQuery.clearBatch();
                }
                DBUtil.insertIntoGlobalConfig("am.script.monitor.host.dependency.updated", "true");
            } else {
                DBUtil.insertIntoGlobalConfig("am.script.monitor.host.dependency.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: updateScriptMonitorParentChildMapper :: Error while updating existing script monitors parentchildmapper :: Exception="+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, updateQuery);
        }
    }

    private void updateColumnDataForSelfMonitoring(){
        try {
            String updatekey = "selfMonitoring.15170.update.key";
            String updateStatus = "Updated for new self-monitoring configuration";
            // Descriptions and SERVERTYPES change only when a selfMonitoring key already exists;
            // without it, this run only writes selfMonitoring as 'true' and the completion key.
            if(!DBUtil.hasGlobalConfigValue(updatekey)){
                if(DBUtil.hasGlobalConfigValue("selfMonitoring")){
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET DESCRIPTION = 'am.webclient.diagnostic.description.apm.pollingstops' WHERE DIAGONISTICNAME='POLLINGSTOPS'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET DESCRIPTION = 'am.webclient.diagnostic.description.apm.pollingdelay',EDITABLE = 1 WHERE DIAGONISTICNAME='POLLINGDELAY'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET SERVERTYPES='2' WHERE DIAGONISTICNAME='SYNCINGDELAY'");

                    // selfMonitoring 'true': the three DB checks are unmanaged on non-MSSQL
                    // databases, and SYNCINGDELAY on non-admin servers.
                    if(DBUtil.getGlobalConfigValueasBoolean("selfMonitoring")) {
                        if (!DBQueryUtil.isMssql()) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME IN ('DBLOGSIZE', 'DBSTATUS', 'DBFILESIZE')");
                        }
                        if (!EnterpriseUtil.isAdminServer()) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME IN ('SYNCINGDELAY')");
                        }
                        updateStatus = "Updated for self-monitoring enabled config";
                    } else {
                        // selfMonitoring not 'true': every diagnostic but DISKUSAGE is unmanaged,
                        // and on MSSQL DBLOGSIZE and DBFILESIZE stay managed too.
                        String updateQuery = "UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME NOT IN ('DISKUSAGE')";
                        if (DBQueryUtil.isMssql()) {
                            updateQuery = "UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME NOT IN ('DBLOGSIZE', 'DISKUSAGE', 'DBFILESIZE')";
                        }
                        AMConnectionPool.executeUpdateStmt(updateQuery);
                        updateStatus = "Updated for self-monitoring disabled config";
                    }
                }
                // selfMonitoring is then forced to 'true' in every case, so a disabled setting is
                // carried forward only by the ISMANAGED values written above.
                DBUtil.insertOrUpdateGlobalConfigValue("selfMonitoring", "true");
                DBUtil.insertIntoGlobalConfig(updatekey,"true");
                AMLog.debug("AMServicePackFixes15 :: updateColumnDataForSelfMonitoring :: "+updateStatus);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateColumnDataForSelfMonitoring() :: "+ "Exception occurred :: Message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void addAdditionalUtilColumnInForBusinessViewTable() {
        try {

            // Column check only, no key: this runs on every call and adds UTILCOLUMN when missing.
            if(!DBUtil.isColumnExists("AM_MONITORGROUP_FLASHVIEWCONFIG","UTILCOLUMN")) {
                DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","UTILCOLUMN", "VARCHAR","1000",null,true);
            }

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addAdditionalUtilColumnInForBusinessViewTable : Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void alterColumnforMyPagePublishKeysTable() {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.mypage.publishkey.columns.added.v15150")) {
                return;
            }
            // The primary key is dropped before the column types change and rebuilt at the end on
            // PAGEID, USERID, UTILCOLUMN; an exception in between skips the rebuild and the key
            // write.
            DBQueryUtil.dropPrimayKeyConstraint("AM_MYPAGE_PUBLISHKEYS");
            String publishIdQuery = "";
            String utilColumnQuery = "";

            if (DBQueryUtil.isPgsql()) {
                // PostgreSQL needs USING to cast existing values to the new types.
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN PUBLISHID TYPE BYTEA USING PUBLISHID::BYTEA";
                utilColumnQuery= "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN UTILCOLUMN TYPE VARCHAR(250) USING UTILCOLUMN::VARCHAR(250)";
            } else if (DBQueryUtil.isMssql()) {
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN PUBLISHID VARBINARY(1000)";
                utilColumnQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN UTILCOLUMN VARCHAR(250) NOT NULL";
            } else {
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS MODIFY COLUMN PUBLISHID BLOB";
                utilColumnQuery= "ALTER TABLE AM_MYPAGE_PUBLISHKEYS MODIFY COLUMN UTILCOLUMN VARCHAR(250)";
                // MySQL also drops the index AM_MYPAGE_PUBLISHKEYS_ndx before the column changes.
                AMConnectionPool.executeUpdateStmt("DROP INDEX `AM_MYPAGE_PUBLISHKEYS_ndx` ON AM_MYPAGE_PUBLISHKEYS;");
            }
            ps = AMConnectionPool.getPreparedStatement(publishIdQuery);
            ps1 = AMConnectionPool.getPreparedStatement(utilColumnQuery);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.executeUpdateStmt(ps1);

            if (DBQueryUtil.isPgsql()) {
                // PostgreSQL sets NOT NULL on UTILCOLUMN in its own statement; MSSQL does it
                // within the ALTER above.
                String notNullQueryPgSQL = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN UTILCOLUMN SET NOT NULL";
                ps2 = AMConnectionPool.getPreparedStatement(notNullQueryPgSQL);
                AMConnectionPool.executeUpdateStmt(ps2);
                AMConnectionPool.closePreparedStatement(ps2);
            }
            DBQueryUtil.addPrimaryKeyConstraint("AM_MYPAGE_PUBLISHKEYS", "PAGEID, USERID, UTILCOLUMN");
            DBUtil.insertIntoGlobalConfig("am.mypage.publishkey.columns.added.v15150", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: alterColumnforMyPagePublishKeysTable : Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }

    private void insertKeysForEnablingEC2AutoscalingAlert(){
        DBUtil.checkAndInsertGlobalConfigValue("am.awsEnableAutoscalingAlertEC2","true");
        DBUtil.checkAndInsertGlobalConfigValue("am.awsMonitorError","4");
        DBUtil.checkAndInsertGlobalConfigValue("am.awsAutoscalingAlert","created");
    }

    /**
     * Updates existing Amazon monitors with the region, service and stop-discovery columns.
     */
    public void stopDiscoveryForExistingAmazonMonitors(){
        // Not called from fixIssues. Runs until am.amazon.update.stop.discovery exists, and only
        // when the 'Amazon' type id resolves and its args table has the AdvancedSettings column;
        // otherwise nothing, including the key, is written.
        if(!DBUtil.hasGlobalConfigValue("am.amazon.update.stop.discovery")){
            String amazonTypeId = null;
            try{
                amazonTypeId = Constants.getTypeId("Amazon");
                if(amazonTypeId != null && DBUtil.isColumnExists("AM_ARGS_"+amazonTypeId, "AdvancedSettings")){
                    PreparedStatement amazonMonitorsStmt = null;
                    ResultSet amazonMonitorsRs = null;
                    try{
                        // fetching list of existing amazon monitors
                        String amazonMonitorsQuery = "SELECT "+DBQueryUtil.escapeDBColumn("resourceid")+", "+ DBQueryUtil.escapeDBColumn("AmazonServices")+", "+DBQueryUtil.escapeDBColumn("AccountType")+" FROM AM_ARGS_"+amazonTypeId;
                        amazonMonitorsStmt = AMConnectionPool.getPreparedStatement(amazonMonitorsQuery);
                        amazonMonitorsRs = amazonMonitorsStmt.executeQuery();
                        while(amazonMonitorsRs.next()){
                            String amazonResID = amazonMonitorsRs.getString("resourceid");
                            String selectedServices = amazonMonitorsRs.getString("AmazonServices");
                            String accountType = amazonMonitorsRs.getString("AccountType");
                            PreparedStatement getChildPS = null;
                            ResultSet getChildRS = null;
                            PreparedStatement insertSD = null;
                            try{
                                //fetching list of currently discovered services for the amazon monitor
                                String getChildQuery = "SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?)";
                                getChildPS = AMConnectionPool.getPreparedStatement(getChildQuery);
                                getChildPS.setInt(1, Integer.parseInt(amazonResID));
                                getChildRS = getChildPS.executeQuery();
                                StringJoiner stopDiscovery = new StringJoiner(",");
                                // Each child TYPE maps to a service code, and a code not contained
                                // in AmazonServices is collected for stop-discovery; contains is a
                                // substring test on the comma list. Example: services 'EC2,RDS'
                                // with children EC2Instance and Lambda collect 'LAMBDA'.
                                while(getChildRS.next()){
                                    String service = getChildRS.getString(1);
                                    String currentService = "";
                                    if("EC2Instance".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("EC2")){
                                            currentService = "EC2";
                                        }
                                    }else if("ElasticBeanstalk".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("BEANSTALK")){
                                            currentService = "BEANSTALK";
                                        }
                                    }else if("ElasticContainerService".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("ECS")){
                                            currentService = "ECS";
                                        }
                                    }else if("Lambda".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("LAMBDA")){
                                            currentService = "LAMBDA";
                                        }
                                    }else if("RDSInstance".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("RDS")){
                                            currentService = "RDS";
                                        }
                                    }else if("SimpleQueueService".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("SQS")){
                                            currentService = "SQS";
                                        }
                                    }else if("ApplicationLoadBalancer".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("ALB")){
                                            currentService = "ALB";
                                        }
                                    }else if("NetworkLoadBalancer".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("NLB")){
                                            currentService = "NLB";
                                        }
                                    }else if("DynamoDB".equalsIgnoreCase(service)){
                                        if(!selectedServices.contains("DYNAMODB")){
                                            currentService = "DYNAMODB";
                                        }
                                    }
                                    if(!"".equals(currentService)){
                                        stopDiscovery.add(currentService);
                                    }
                                }
                                //updating the Amazon args table with default regions and service selections
                                String globalRegions = "";
                                String chinaRegions = "";
                                // 'AwsGlobal' accounts get every global region and ChinaRegions
                                // 'False'; any other account type gets the China list and
                                // GlobalRegions 'False'. A NULL AccountType throws here and only
                                // that monitor is skipped.
                                if(accountType.equalsIgnoreCase("AwsGlobal")) {
                                    globalRegions = String.join(",", Constants.AMAZON_GLOBALREGIONS);
                                    chinaRegions = "False";
                                }else{
                                    chinaRegions = String.join(",", Constants.AMAZON_CHINAREGIONS);
                                    globalRegions = "False";
                                }
                                insertSD = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+amazonTypeId+" SET "+DBQueryUtil.escapeDBColumn("GlobalRegions")+"=?, "+DBQueryUtil.escapeDBColumn("ChinaRegions")+"=?, "+ DBQueryUtil.escapeDBColumn("AmazonServices")+"=?, "+ DBQueryUtil.escapeDBColumn("StopDiscovery")+"=?, "+ DBQueryUtil.escapeDBColumn("AWSServicesToStopDiscovery")+"=?, "+ DBQueryUtil.escapeDBColumn("AdvancedSettings")+"=? WHERE RESOURCEID=?");
                                insertSD.setString(1, globalRegions);
                                insertSD.setString(2, chinaRegions);
                                // With the example: AmazonServices becomes 'EC2,RDS,LAMBDA',
                                // StopDiscovery 'True', AWSServicesToStopDiscovery 'LAMBDA',
                                // AdvancedSettings 'True'; with nothing collected the three flags
                                // are 'False' and AmazonServices is unchanged.
                                insertSD.setString(3, selectedServices + (stopDiscovery.length() > 0 ? ","+stopDiscovery.toString() : ""));
                                insertSD.setString(4, stopDiscovery.length() > 0 ? "True" : "False");
                                insertSD.setString(5, stopDiscovery.length() > 0 ? stopDiscovery.toString() : "False");
                                insertSD.setString(6, stopDiscovery.length() > 0 ? "True" : "False");
                                insertSD.setInt(7, Integer.parseInt(amazonResID));
                                insertSD.execute();
                            }catch(Exception e){
                                AMLog.debug("AMServicePackFixes15::stopDiscoveryForExistingAmazonMonitors()::Error in updating args table for amazon monitor "+amazonResID);
                                e.printStackTrace();
                            }finally{
                                AMConnectionPool.closeResultSetandPrepStmt(getChildRS, getChildPS);
                                AMConnectionPool.closePreparedStatement(insertSD);
                            }
                        }
                        // Written after the loop even if some monitors failed, so those are not
                        // retried.
                        DBUtil.insertIntoGlobalConfig("am.amazon.update.stop.discovery", "true");
                    }catch(Exception e){
                        AMLog.debug("AMServicePackFixes15::stopDiscoveryForExistingAmazonMonitors()::Error in fetching list of amazon monitors from args table");
                        e.printStackTrace();
                    }finally{
                        AMConnectionPool.closeResultSetandPrepStmt(amazonMonitorsRs, amazonMonitorsStmt);
                    }
                }
            }catch(Exception e){
                AMLog.debug("AMServicePackFixes15::stopDiscoveryForExistingAmazonMonitors()::Error in getting type ID for 'Amazon' monitor type");
                e.printStackTrace();
            }
        }
    }

    private void addNewColumnsForMASSynchDetails(){
        try {
            // No guard; both columns are requested on every start, and NOT NULL DEFAULT gives
            // existing rows -1 and 0.
            DBUtil.addColumn("AM_MAS_COMM_SYNCHDETAILS","CREATEDTIME","BIGINT","","NOT NULL DEFAULT -1",true);
            DBUtil.addColumn("AM_MAS_COMM_SYNCHDETAILS","RETRIES","BIGINT","","NOT NULL DEFAULT 0",true);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: addNewColumnsForMASSynchDetails :: Exception occurred while adding new columns for AM_MAS_COMM_SYNCHDETAILS:: " + e.getMessage());
        }
    }

    /**
     * This method is added to set force change password value to true, if the password used is default one.
     */
    public void forceChangePasswordForDefaultCredentials(){
        ResultSet rs = null;
        boolean isDefaultPassword = false;
        try {
            // Skipped for plugin setups. Only the 'admin' row whose FORCECHANGEPASSWORD is still 0
            // is checked; once it is 1 the select returns nothing.
            if(!PluginUtil.isPlugin()){
                StringBuffer userQuery = new StringBuffer();
                userQuery.append("SELECT PASSWORD, ALGORITHM, ").append(DBQueryUtil.decodeToString("SALT")).append(" AS SALT FROM AM_UserPasswordTable WHERE USERNAME = '")
                        .append("admin").append("' AND FORCECHANGEPASSWORD = 0");
                rs = AMConnectionPool.executeQueryStmt(userQuery.toString());
                if(rs.next())
                {
                    String hashedPassword = rs.getString("PASSWORD");
                    String passwordAlgorithm = rs.getString("ALGORITHM");
                    String passwordSalt = null;
                    // A bcrypt hash carries its own salt, so the SALT column is read only for
                    // other algorithms and null is passed for bcrypt.
                    if (!"bcrypt".equalsIgnoreCase(passwordAlgorithm)) {
                        passwordSalt = rs.getString("SALT");
                    }
                    // The stored hash, salt and algorithm go to validateUserPassword for user
                    // 'admin'; a true result sets FORCECHANGEPASSWORD to 1 below.
                    isDefaultPassword = DefaultAuthenticationUtil.validateUserPassword("admin",hashedPassword,passwordSalt,passwordAlgorithm);
                }

                if(isDefaultPassword) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET FORCECHANGEPASSWORD = 1 WHERE USERNAME = 'admin'");
                }
            }

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: forceChangePasswordForDefaultCredentials() :: " + "Exception occured while updating the force change password column value for the default credentails for admin user. Error Message  :: " + e.getMessage());
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Enables Delegated Admin once for Plugin setups.
     */
    private void enableDelegatedAdminForPlugin(){
        try {
            // Plugin setups only; disableRestrictedAdmin is set to 'false' once, keyed by
            // am.plugin.deledated.admin.enabled.
            if(PluginUtil.isPlugin()){
                if( !DBUtil.hasGlobalConfigValue("am.plugin.deledated.admin.enabled")){
                    DBUtil.updateGlobalConfigValue("disableRestrictedAdmin", "false");
                    DBUtil.insertIntoGlobalConfig("am.plugin.deledated.admin.enabled", "true");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: enableDelegatedAdminForPlugin() :: " + "Exception enable Delegated Admin permission key for Plugin Setup. Error Message  :: " + e.getMessage());
            e.printStackTrace();

        }
    }

    private void addColumnForBlockedSessionCount() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.session.blockedsessioncount.column.added")) {
                if (!DBUtil.isColumnExists("AM_MSSQLGENERALDETAILS", "NOOFBLOCKEDSESSIONS")) {
                    // The default is written as the quoted '0', filling existing rows.
                    DBUtil.addColumn("AM_MSSQLGENERALDETAILS", "NOOFBLOCKEDSESSIONS", "BIGINT", "", "NOT NULL DEFAULT '0'");
                }
                DBUtil.insertIntoGlobalConfig("am.mssql.session.blockedsessioncount.column.added","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForBlockedSessionCount() :: Exception occurred while adding NOOFBLOCKEDSESSIONS column in AM_MSSQLGENERALDETAILS table. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }
   /**
    * Strips one named row from the JSON credential template of every credential of the given type,
    * once per type and name pair.
    */
   private void removeArgumentFromCredentialTemplate(String type, String removalparam) {
        // type is concatenated into the SQL; the callers pass fixed literals. Completion key
        // example: 'DB2:50000_instance_REMOVED_FROM_CM_TEMPLATE'.
        String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='"+type+"'";
        ResultSet rs = null;
        boolean removalparamStatus = false;
        if (!DBUtil.getGlobalConfigValueasBoolean(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE")) {
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    removalparamStatus = false;
                    JSONArray credential = new JSONArray(jsonString);
                    int index = 0;
                    int size = credential.length();
                    // Finds the first element whose rowName equals removalparam and removes only
                    // that one; a template without it is left untouched.
                    for (int i = 0; i < size; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        if (removalparam.equals(rowName)) {
                            removalparamStatus = true;
                            index = i;
                            break;
                        }
                    }
                    if(removalparamStatus) {
                        credential.remove(index);
                        PreparedStatement ps = null;
                        String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
                        try {
                            ps = AMConnectionPool.getPreparedStatement(updateQuery);
                            ps.setString(1, credential.toString());
                            ps.setInt(2, credId);
                            AMConnectionPool.executeUpdateStmt(ps);
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
                // Written after all credentials; an exception in any row ends the loop without it,
                // so the whole type is scanned again next start.
                DBUtil.insertIntoGlobalConfig(type+"_"+removalparam+"_REMOVED_FROM_CM_TEMPLATE","true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15 :: removeFromCredentialTemplate() :: Exception occurred while removing param " + removalparam + " from " + type + " credential template. Error message is : " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    private void truncateMsSQLSessionTable() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.session.truncateTable")) {
                // Selects MSSQL monitors that have no AM_MONITOR_DISABLECOLLECTION row for
                // SQLSESSION.
                String sessionDCDisabledResources = "select RESOURCEID from AM_ManagedObject  where TYPE='MSSQL-DB-server' and RESOURCEID not in (select RESOURCEID from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME='SQLSESSION')";
                ArrayList<String> idList = DBUtil.getAllValues(sessionDCDisabledResources, "RESOURCEID");
                for(int i=0; i<idList.size(); i++) {
                    Long resourceID = Long.parseLong(idList.get(i));
                    // Each monitor has its own table named by suffix, e.g. resource 10000123 uses
                    // AM_SESSIONDETAILS_10000123; missing tables are skipped.
                    if(DBUtil.isTableExists("AM_SESSIONDETAILS_"+resourceID)) {
                        AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_SESSIONDETAILS_"+resourceID);
                    }
                }
                // An exception on any table ends the loop before the key, so all tables are
                // truncated again next start.
                DBUtil.insertIntoGlobalConfig("am.mssql.session.truncateTable","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: truncateMsSQLSessionTable() :: Exception occurred while TRUNCATE the table AM_SESSIONDETAILS. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unmanageSFBOnlineMonitors() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.ms365.sfb.unmanage.monitors")) {
                ArrayList<String> monType = new ArrayList<>();
                monType.add("SkypeForBusinessOnline");
                Vector resIds = DBUtil.getResIdsOfGivenResTypes(monType);
                // The Vector's elements are cast to String one by one into an array for
                // updateUnManageMonitors; with no such monitors only the key is written.
                if(resIds.size()>0){
                    String listOfResIds[] = new String[resIds.size()];
                    Iterator itr = resIds.iterator();
                    int i=0;
                    while(itr.hasNext()) {
                        listOfResIds[i]=(String)itr.next();
                        i++;
                    }
                    DataCollectionControllerUtil.updateUnManageMonitors(listOfResIds, null);
                }
                DBUtil.insertIntoGlobalConfig("am.ms365.sfb.unmanage.monitors","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: unmanageSFBOnlineMonitors() :: Exception occurred while unmanaging Skype for Business Online monitors. Error message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateAmazonServicesWithNewChildService() {
        DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "EKS", "am.aws.update.amazonservices.eks");
    }

    private void updateAzureServicesWithNewChildService() {
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "KubernetesServices", "am.azure.update.azureservices.aks");
        DBUtil.updateARGSColumnValue("MicrosoftAzure", "AzureServices", "SQLManagedInstance", "am.azure.update.azureservices.sqlmi");
    }

    public void defaultPollingForMsSQL() {
        ResultSet rs = null;
        // defaultPolling starts with the built-in interval per component; -1 marks a component
        // stored with STATUS 'false'.
        Map<String, Integer> defaultPolling = new HashMap<String, Integer>();
        Map<String, Integer> temp = new HashMap<String, Integer>();
        defaultPolling.put("SQLCPU", 1440);
        defaultPolling.put("SQLSRQ", 1440);
        defaultPolling.put("SQLLPR", 1440);
        defaultPolling.put("SQLIO", 1440);
        defaultPolling.put("SQLMFE", 1440);
        defaultPolling.put("SQLCMI", 1440);
        defaultPolling.put("SQLCLR", 1440);
        defaultPolling.put("SQLMFB", 1440);
        defaultPolling.put("SQLMEMU", 1440);
        defaultPolling.put("SQLWAITSTATS", 1440);
        defaultPolling.put("SQLBACKUP", 60);
        defaultPolling.put("SQLRESTORE", 60);
        defaultPolling.put("SQLSESSION", -1);
        defaultPolling.put("SQLSESSIONLCK", -1);
        defaultPolling.put("DB-DBCC CHECKDB", -1);
        defaultPolling.put("DB-DBCC INDEX", -1);
        defaultPolling.put("SHOWSQLUSERS", 60);
        defaultPolling.put("SHOWMIRRORINGDETAILS", -1);
        defaultPolling.put("SQLDATABASE", 60);
        defaultPolling.put("DB-VLF", 1440);
        defaultPolling.put("SQLJOBS", -1);
        defaultPolling.put("SQLJOBS-HISTORY", -1);
        defaultPolling.put("SQLREPLICATIONS-HISTORY", -1);
        // temp lists the components still missing for the rows being checked; it starts as all of
        // them.
        temp.putAll(defaultPolling);
        StringBuilder insertQuerysb = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ");
        String insertQuery = null;
        boolean errorCheck = false;
        // Runs until MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED is 'true', which needs both
        // phases below to finish without an exception.
        if (!DBUtil.getGlobalConfigValueasBoolean("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED")) {
            try {
                // Rows for the template go in under the id from getTypeIdForPreConfMonitor, while
                // the lookup reads rows of every MSSQL-TEMPLATE resource.
                int baseId = DBUtil.getTypeIdForPreConfMonitor("MSSQL-TEMPLATE");
                rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID in (select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-TEMPLATE')");
                while (rs.next()) {
                    // Values already set on the template override the built-in defaults, so
                    // monitors filled in later inherit them: a template SQLCPU of 60 gives 60 to
                    // every monitor missing SQLCPU.
                    defaultPolling.put(rs.getString("COMPONENTNAME"), rs.getInt("POLL_FREQUENCY"));
                    temp.remove(rs.getString("COMPONENTNAME"));
                }
                // Only insert when some components are still missing
                if (!temp.isEmpty()) {
                    for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                        // Each missing component becomes one tuple with STATUS 'true' when the
                        // interval is above -1. Example: SQLBACKUP under id 123 gives
                        // "(123,'SQLBACKUP','true',60,0), ".
                        insertQuerysb.append("(").append(baseId).append(",'").append(entry.getKey()).append("',")
                                .append((entry.getValue() > -1) ? "'true'" : "'false'").append(",").append(entry.getValue())
                                .append(",").append(0).append("), ");
                    }
                    // Drops the final ', ' so the multi-row VALUES list ends cleanly.
                    insertQuery = insertQuerysb.subSequence(0, insertQuerysb.length() - 2).toString();
                    AMConnectionPool.executeUpdateStmt(insertQuery);
                }
            }   catch (Exception e) {
                // Marks the template phase failed; the monitor phase still runs but the completion
                // key is not written.
                errorCheck = true;
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL template. Error message is : " + e.getMessage());
                e.printStackTrace();
            }   finally {
                AMConnectionPool.closeResultSet(rs);
            }
            ArrayList<String> resourceType = new ArrayList<>();
            resourceType.add("MSSQL-DB-server");
            try {
                long resID=Long.valueOf(-1);
                Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes(resourceType);
                Iterator itr = resIDs.iterator();
                while (itr.hasNext()) {
                    insertQuerysb = new StringBuilder("insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ");
                    // temp is refilled from defaultPolling for each monitor, since the previous
                    // monitor's lookup removed entries from it.
                    temp.putAll(defaultPolling);
                    resID=Long.valueOf(Long.parseLong((String) itr.next()));
                    rs = AMConnectionPool.executeQueryStmt("select COMPONENTNAME,POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID="+resID);
                    while (rs.next()) {
                        temp.remove(rs.getString("COMPONENTNAME"));
                    }
                    AMConnectionPool.closeResultSet(rs);
                    if (!temp.isEmpty()) {
                        for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                            insertQuerysb.append("(").append(resID).append(",'").append(entry.getKey()).append("',")
                                    .append((entry.getValue() > -1) ? "'true'" : "'false'").append(",").append(entry.getValue())
                                    .append(",").append(0).append("), ");
                        }
                        insertQuery = insertQuerysb.subSequence(0, insertQuerysb.length() - 2).toString();
                        AMConnectionPool.executeUpdateStmt(insertQuery);
                    }
                }
                if(!errorCheck) {
                    DBUtil.insertIntoGlobalConfig("MSSQL_DCCOMPONENT_DEFAULT_POLLING_INTERVAL_ADDED", "true");
                }
            } catch (Exception ex) {
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            try{
                // Removes rows with POLL_FREQUENCY 0 for all MSSQL monitors and templates, whether
                // or not the phases above succeeded.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('MSSQL-DB-server','MSSQL-TEMPLATE')) AND POLL_FREQUENCY=0");
            }catch (Exception ex) {
                AMLog.debug("AMServicePackFixes15 :: defaultPollingForMsSQL() :: Exception occurred while adding default Polling For MsSQL monitors. Error message is : " + ex.getMessage());
                ex.printStackTrace();
            }finally {
                AMConnectionPool.closeResultSet(rs);
            }

            // Called last, after every table change in this method.
            OptimizeDataCollectionUtil.updateDisableCollectionSet();
            OptimizeDataCollectionUtil.updateEnableCollectionMap();
        }
    }

    private void updateGovCloudRegionsForExistingAWSMonitors() {
        if(!DBUtil.getGlobalConfigValueasBoolean("am.amazon.update.gov.cloud.regions")) {
            String amazonTypeId = null;
            try {
                amazonTypeId = Constants.getTypeId("Amazon");
                // Requires the 'Amazon' type id and the AWSGovCloudRegions column in its args
                // table; otherwise nothing, including the key, is written and the check repeats
                // next start.
                if(amazonTypeId != null && DBUtil.isColumnExists("AM_ARGS_" + amazonTypeId, "AWSGovCloudRegions")) {
                    PreparedStatement ps = null;
                    try {
                        // Every non-GovCloud account gets 'False'; rows with a NULL AccountType do
                        // not satisfy != and stay as they are.
                        ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + amazonTypeId + " SET " + DBQueryUtil.escapeDBColumn("AWSGovCloudRegions") + "='False' WHERE " + DBQueryUtil.escapeDBColumn("AccountType") + "!='AwsGovCloud'");
                        ps.executeUpdate();
                        DBUtil.insertIntoGlobalConfig("am.amazon.update.gov.cloud.regions","true");
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes15::updateGovCloudRegionsForExistingAWSMonitors()::Error in updating amazon args table for 'AWSGovCloudRegions' column.");
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15::updateGovCloudRegionsForExistingAWSMonitors()::Error in getting type ID for 'Amazon' monitor type");
                e.printStackTrace();
            }
        }
    }

    private void addDiscFilterColumnForvCenterArgsTable() {
        try	{
            // Column check only: this runs on each start and adds the column when it is missing.
            if(!DBUtil.isColumnExists("AM_VCENTER_ARGS","DISCOVERYFILTERREGEX")){
                DBUtil.addColumn("AM_VCENTER_ARGS","DISCOVERYFILTERREGEX","TEXT","","NOT NULL DEFAULT ''");
            }
        }catch(Exception ex){
            AMLog.debug("AMServicePackFixes15 :: addDiscFilterColumnForvCenterArgsTable() :: Exception occurred when adding new column in AM_VCENTER_ARGS");
            ex.printStackTrace();
        }
    }

    private void encodeEmailActionName() {
        if(!DBUtil.hasGlobalConfigValue(("am.email.action.name.encode"))){
            try {
                String alterQuery = "";
                // NAME is widened to 300 first so encoded names, which can be longer than the
                // originals, fit.
                if(DBQueryUtil.isPgsql()){
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE ALTER COLUMN NAME TYPE varchar(300)";
                } else if (DBQueryUtil.isMssql()){
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE ALTER COLUMN NAME varchar(300)";
                } else {
                    alterQuery = "ALTER TABLE AM_ACTIONPROFILE MODIFY NAME varchar(300)";
                }
                AMConnectionPool.executeUpdateStmt(alterQuery);
                // Loads all action profiles, then rewrites each name through
                // FormatUtil.EncodeSplCharacters with an UPDATE builder; the key is written only
                // after every name.
                ActionProfile.ProfileBuilder profileBuilder = new ActionProfile.ProfileBuilder(1, ActionProfile.ProfileBuilder.OPERATION.GETALLACTIONS);
                ActionProfile actionProfile = profileBuilder.build();
                for(ActionProfile actionDetails : actionProfile.actionProfileList) {
                    ActionProfile.ProfileBuilder profileBuilder1 = new ActionProfile.ProfileBuilder(actionDetails.getId(), FormatUtil.EncodeSplCharacters(actionDetails.getName()), ActionProfile.ProfileBuilder.OPERATION.UPDATE);
                    profileBuilder1.build();
                }
                DBUtil.insertIntoGlobalConfig("am.email.action.name.encode", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void removeResourcePoolStrayEntriesCitrix() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.xen.resourcepool.deletion")){
                // Deletes HAI objects with that exact description that have no
                // AM_HOLISTICAPPLICATION row; a failure is logged without the exception and the
                // key stays unset.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE DESCRIPTION='The resources used by Xen Resource Pool' AND TYPE='HAI' AND RESOURCEID NOT IN (SELECT HAID FROM AM_HOLISTICAPPLICATION)");
                DBUtil.insertIntoGlobalConfig("am.xen.resourcepool.deletion", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 ::removeResourcePoolStrayEntriesCitrix() :: Exception occurred while deleting stray entries for citrix resourcepools");
        }
    }

    /**
     * Custom (conf and script) monitor types are scheduled by their own data collection, not
     * through CollectData: their CollectData rows are removed once.
     */
    private void removeCustomMonitorTypesInCollectData() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.collectdata.custommonitortypes.removed")) {
                // Matches CollectData rows by the RESOURCENAME of any managed object whose TYPE is
                // a TYPENAME in AM_MONITOR_TYPES.
                AMConnectionPool.executeUpdateStmt("DELETE FROM CollectData WHERE RESOURCENAME IN (SELECT AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject, AM_MONITOR_TYPES WHERE AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME)");
                DBUtil.insertOrUpdateGlobalConfigValue("am.collectdata.custommonitortypes.removed", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: removeCustomMonitorTypesInCollectData() :: Exception occurred while removing the CollectData entries of custom monitor types");
        }
    }
    
    private void updateRowCountDetailsForDBQ(){
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		String tablename ="";
    		if(!DBUtil.hasGlobalConfigValue("am.dbq.rowcount.update")) {
               // Attribute 6051 is pointed at the data table of attribute 5004. If several rows
               // come back the last wins; if none, the empty string is written.
               String tablenamequery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=5004";
               rs = AMConnectionPool.executeQueryStmt(tablenamequery);
               while(rs.next()){
            	   tablename =rs.getString("DATATABLE");
               }
               // Sets the column names RESID, ATTRIBUTEID and VALUE and turns on archiving and
               // reports; existing archival rows for 6051 are deleted right after.
               String query = "update AM_ATTRIBUTES_EXT set DATATABLE=?,RESID_COL='RESID',ATTID_COL='ATTRIBUTEID',VALUE_COL='VALUE',ISARCHIVEING=1,REPORTS_ENABLED=1 where ATTRIBUTEID=6051";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setString(1, tablename);       
                AMConnectionPool.executeUpdateStmt(ps);
                AMConnectionPool.executeUpdateStmt("DELETE from AM_ATTRIBUTES_ARCHIVAL where ATTRIBUTEID=6051");
                DBUtil.insertOrUpdateGlobalConfigValue("am.dbq.rowcount.update", "true");
                AMLog.debug("AMServicePackFixes15 :: updateRowCountDetailsForDBQ() - Done updating!");
             }
    	} catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateRowCountDetailsForDBQ() :: Exception occurred while updating RowCount - DBQ. Error message is : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void addColumnForNetworkInterfaceMTUCount() {
        try {
            // No guard; the same addColumn is issued on every start.
            DBUtil.addColumn("AM_NETWORKINTERFACE", "MTU", "BIGINT", "", "DEFAULT -1");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addColumnForNetworkInterfaceMTUCount() :: Exception occurred while adding MTU column in AM_NETWORKINTERFACE table. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }

	 private void alterHostColumnInAM_IntegratedProducts() {
			// Read as a boolean; the key is written only after the ALTER succeeds, and the
			// statement text is built before the try.
			if(!DBUtil.getGlobalConfigValueasBoolean("AM_IntegratedProducts_HOST_column_size_change")) {
				String query = DBQueryUtil.getAlterColumnQuery("AM_INTEGRATEDPRODUCTS","HOST","VARCHAR(100)");
				try {
					AMConnectionPool.executeUpdateStmt(query);
					DBUtil.insertOrUpdateGlobalConfigValue("AM_IntegratedProducts_HOST_column_size_change", "true");
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes15 :: Error occured while Altering Table AM_INTEGRATEDPRODUCTS , Message : "+e.getMessage());
				}	
			}    
	
		}

 	private void insertKeyToAffectADMonitorHealth() {
		DBUtil.checkAndInsertGlobalConfigValue("am.activedirectory.affect.health","true");
	}

    /**
     * Widens the PASSWORD column of AM_UserPasswordHistory to a text type.
     */
    private void alterPasswordHistoryColumn() {
        // Once only: TEXT on PostgreSQL and MySQL, VARCHAR(MAX) on MSSQL.
        if (!DBUtil.hasGlobalConfigValue("am.alter.password.history.column")) {
            try {
                String alterQuery;
                if (DBQueryUtil.isPgsql()) {
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory ALTER COLUMN PASSWORD TYPE TEXT";
                } else if (DBQueryUtil.isMssql()) {
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory ALTER COLUMN PASSWORD VARCHAR(MAX)";
                } else {
                    alterQuery = "ALTER TABLE AM_UserPasswordHistory MODIFY PASSWORD TEXT";
                }
                AMConnectionPool.executeUpdateStmt(alterQuery);
                DBUtil.insertIntoGlobalConfig("am.alter.password.history.column", "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void alterUserPasswordColumn() {
        if (!DBUtil.hasGlobalConfigValue("am.alter.user.password.column")) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                // MySQL changes the type in place; PostgreSQL runs no statement here and only
                // records the key.
                if (DBQueryUtil.isMysql()) {
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_UserPasswordTable MODIFY PASSWORD TEXT");
                } else if (DBQueryUtil.isMssql()) {
                    // On MSSQL every user's password is read into a map before ALTER COLUMN and
                    // written back afterwards in one batch keyed by USERNAME.
                    Map<String, String> userDetails = new HashMap<>();
                    rs = AMConnectionPool.executeQueryStmt("SELECT USERNAME, PASSWORD FROM AM_UserPasswordTable");
                    while (rs.next()) {
                        userDetails.put(rs.getString("USERNAME"), rs.getString("PASSWORD"));
                    }
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_UserPasswordTable ALTER COLUMN PASSWORD VARCHAR(MAX)");
                    try {
                        ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UserPasswordTable SET PASSWORD=? WHERE USERNAME=?");
                        for (String userName : userDetails.keySet()) {
                            ps.setString(1, userDetails.get(userName));
                            ps.setString(2, userName);
                            ps.addBatch();
                        }
                        // A batch failure is printed and swallowed, so the key below is still
                        // written.
                        AMConnectionPool.executeBatch(ps);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.alter.user.password.column", "true");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
    
    /**
     * removing METRACK entries(LastLoginAccessed) which are not required.
     */
    private void removeMETrackStrayEntries() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed")) {
                AMConnectionPool.executeUpdateStmt("DELETE FROM METRACK WHERE VALUE='LastLoginAccessed'");
                DBUtil.insertOrUpdateGlobalConfigValue("am.METRACK.lastlogin.stray.entry.removed", "true");
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * In enterprise, sets the userID of user systemadmin_enterprise to 10000000.
     */
    private void updateSystemAdminEnterpriseUserID() {
        try {
            // No server-role check in the code: the update runs wherever the key is not 'true' and
            // matches nothing when that user is absent.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.systemadmin.enterprise.userid.updated")) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_UserPasswordTable SET USERID=10000000 WHERE USERNAME='systemadmin_enterprise'");
                DBUtil.insertOrUpdateGlobalConfigValue("am.systemadmin.enterprise.userid.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
        }
    }
    /**
     * Updating AccountLockout Time
     */	
    private void updateAccountLockoutTime() {
        try {
            // Runs once, and only where the lockout timeout key exists. Only the exact value 20
            // becomes 5: 20 turns into '5', 30 stays 30. A non-numeric value makes parseInt throw
            // and the completion key is not written.
            if(DBUtil.hasGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout") && !DBUtil.hasGlobalConfigValue("am.usermgmt.account.lockout.timeout.updated")){
            	  int timeout = Integer.parseInt(DBUtil.getGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout"));
            	  if (timeout==20) {
            		  DBUtil.updateGlobalConfigValue("am.admin.usermgmt.accountlockout.timeout", "5");
            	  }
            	  DBUtil.insertIntoGlobalConfig("am.usermgmt.account.lockout.timeout.updated", "true");
            }
        }
        catch (Exception e) {
        	AMLog.debug("AMServicePackFixes15 :: updateAccountLockoutTime() :: Exception occured while update Account lockout time");
            e.printStackTrace();
        }
    }
    
    /**
    * All the existing Siebel Enterprise monitor entries are updated with mode of monitoring
    * as WMI if prompt column is empty else as SSH with port number as 22.
    */
    public void updateModeOfMonitoringForExistingSiebelEnterpriseMonitors()
    {
        // Not called from fixIssues. Runs until the key is 'true', and only when the type id
        // resolves and the args table has a 'prompt' column.
        if (!DBUtil.getGlobalConfigValueasBoolean("am.siebel.enterprise.update.modeofmonitoring")) {
            ResultSet selectRS = null;
            PreparedStatement updateStatement = null;
            try {
                String typeID = Constants.getTypeId("SiebelEnterpriseServer");
                if (typeID != null && DBUtil.isColumnExists("AM_ARGS_" + typeID, "prompt")) {
                    String selectQuery = "SELECT " + DBQueryUtil.escapeDBColumn("resourceid") + "," + DBQueryUtil.escapeDBColumn("prompt") + " FROM " + "AM_ARGS_" + typeID;
                    selectRS = AMConnectionPool.executeQueryStmt(selectQuery);
                    String updateQuery = "UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mode") + "=?,"+ DBQueryUtil.escapeDBColumn("snmptelnetport")+ "=? WHERE RESOURCEID=?";
                    updateStatement = AMConnectionPool.getPreparedStatement(updateQuery);
                    while (selectRS.next()) {
                        try {
                            long resourceID = Long.parseLong(selectRS.getString("resourceid"));
                            String prompt = selectRS.getString("prompt");
                            String mode = "SSH";
                            String port = "22";
                            // StringUtils.isBlank is true for null, empty and whitespace-only
                            // text: such rows get mode 'WMI' and an empty port; any other prompt
                            // gives 'SSH' and '22'.
                            if(StringUtils.isBlank(prompt))
                            {
                                mode = "WMI";
                                port = "";
                            }
                            updateStatement.setString(1, mode);
                            updateStatement.setString(2, port);
                            updateStatement.setLong(3, resourceID);
                            updateStatement.addBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sent as one batch; a bad row was skipped above without stopping the others.
                    AMConnectionPool.executeBatch(updateStatement);
                    DBUtil.checkAndInsertGlobalConfigValue("am.siebel.enterprise.update.modeofmonitoring", "true");
                }
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes15::updateModeOfMonitoringForExistingSiebelEnterpriseMonitors()::Exception while updating existing siebel enterprise monitors::Message="+e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(selectRS, updateStatement);
            }
        }
    }
    
    private void changeEncryptionforRBMPassword()
    {
        // Return, if EnterpriseUtil.isAdminServer is true OR am.rbm.script.aes.encryption.updated' has been already updated as true
        if(EnterpriseUtil.isAdminServer || DBUtil.getGlobalConfigValueasBoolean("am.rbm.script.aes.encryption.updated"))
        {
            return;
        }
        try {
        		
			// Each subdirectory of the RBM_WEBSCRIPTS folder except 'ScreenShots' is treated as a
			// monitor directory, and only .py files directly inside it are rewritten. listFiles
			// returns null for a path that is not a directory, which throws at the loop and leaves
			// the key unset.
			File scriptDirectory = new File(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS.getCanonicalPath());
			File directories[] = scriptDirectory.listFiles();
			for (File file : directories) {
				try {
					if (file.isDirectory() && !"ScreenShots".equals(file.getName())) {
						File monitorDirectory = new File(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS.getCanonicalPath() + File.separator + file.getName());
						File[] files = monitorDirectory.listFiles();
						for (File monitorFile : files) {
							if (!monitorFile.isDirectory() && monitorFile.getPath().endsWith(".py")) {
								String scriptLocation = monitorFile.getPath();
								// Each file is decrypted, its passwords converted, and encrypted
								// back to the same path.
								String script = FileEncryptUtil.decryptFile(scriptLocation);
								String updatedScript = updateEncryptionSchemaforRBMScript(script);
								FileEncryptUtil.encryptFile(updatedScript, scriptLocation, AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS);
							}
						}
					}
				} 
				catch (Exception e) {
					// A failing directory is logged by path and skipped; the key below is still
					// written, so that directory is not tried again.
					e.printStackTrace();
                    AMLog.debug("Error during file updation : " + file.getAbsolutePath());
				}
			}			
		DBUtil.insertOrUpdateGlobalConfigValue("am.rbm.script.aes.encryption.updated", "true");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception in changeEncryptionforRBMPassword(): " + e.getMessage());
        }
    }
     
    /**
     * Returns the script text with the DES-encrypted password in each set_password and
     * set_auth_credentials line re-encrypted with AES; other lines come back unchanged.
     */
    public String updateEncryptionSchemaforRBMScript(String script) throws Exception
    {
		// Works line by line on '\n', so a '\r' from CRLF files stays at each line end. Only lines
		// that start exactly with set_password or set_auth_credentials are touched; leading spaces
		// exclude a line.
		String[] lines = script.split("\n");
		// Non-greedy: each match is one double-quoted token, quotes included.
		Pattern p = Pattern.compile("\".*?\"");
		for (String line : lines) {
			if (line.startsWith("set_password")) {
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				boolean isEncoded = false;
				String id = null;
				int count=0;
				while (matcher.find()) {
					// In set_password the first quoted token is read as id and the second is the
					// password; later tokens are copied unchanged by appendTail.
					if(count==0) {
						id = line.substring(matcher.start() + 1, matcher.end() - 1);
					}
					else if(count==1) {
							// The password is decrypted with DES and encrypted with AES under the
							// same fixed key string, then re-quoted. Example: set_password("u1",
							// "D") becomes set_password("u1", "A"), where A is the AES form of the
							// text D decrypts to.
							String DES_Password = line.substring(matcher.start() + 1, matcher.end() - 1);
							Encrypter encrypter = new Encrypter("DES", "<ENCRYPTION_KEY>");
							String decrytedPassword = encrypter.decrypt(DES_Password);
							encrypter = new Encrypter("AES", "<ENCRYPTION_KEY>");
							String AES_Pasword=encrypter.encrypt(decrytedPassword);
							AES_Pasword = "\""+AES_Pasword+"\"";
							// appendReplacement interprets '$' and '\' in its replacement argument
							// as group references and escapes.
							matcher.appendReplacement(sb, AES_Pasword);	
					}
					count++;
				}
				matcher.appendTail(sb);
				// String.replace swaps every identical copy of the line in the whole script; a
				// later identical line then finds nothing left to replace.
				script = script.replace(line, sb.toString());
			} 
			
			else if (line.startsWith("set_auth_credentials")) {
				Matcher matcher = p.matcher(line);
				StringBuffer sb = new StringBuffer();
				
				// Count number of tokens in the line
				int count=0;
				// The first pass counts quoted tokens; the second matcher is advanced that many
				// times so it rests on the last token, which holds the password. Example:
				// set_auth_credentials("a", "b", "P") counts 3 and stops on "P".
				while(matcher.find()) {
					count++;
				}
				// Move the matcher to the last quoted token, which holds the password
				matcher = p.matcher(line);
				for(int i =0;i<count; i++) {
					matcher.find();
				}
				
			// With no quoted token the matcher has no match and start() throws
			// IllegalStateException, which propagates to changeEncryptionforRBMPassword and is
			// logged for that directory.
			String DES_Password = line.substring(matcher.start() + 1, matcher.end() - 1);
			Encrypter encrypter = new Encrypter("DES", "<ENCRYPTION_KEY>");
			String decrytedPassword = encrypter.decrypt(DES_Password);
			encrypter = new Encrypter("AES", "<ENCRYPTION_KEY>");
			
			String AES_Pasword = encrypter.encrypt(decrytedPassword);
			AES_Pasword = "\"" + AES_Pasword + "\"";
				
					// Only the last token is replaced; appendTail copies the rest of the line
					// after it.
					matcher.appendReplacement(sb, AES_Pasword);
					matcher.appendTail(sb);
					script = script.replace(line, sb.toString());
				}
			}
		
		return script;
	}
	
	/**
	*This checks whether global configuration is already set or not.
	*If not, verifies and sets accordingly.
	*/
    private void checkBasicConfigurationStatus() {
        // Plugin setups only. Two independent one-time checks record whether mail and proxy
        // servers were configured, each under its own key.
        if (PluginUtil.isPlugin()) {
            ResultSet rs = null;
            try {
                if (!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION")) {
                    String query = "SELECT * FROM AM_MAILSETTINGS";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    // Any AM_MAILSETTINGS row counts as configured; with none, hideSettingsWizard
                    // is also set to 'true'.
                    if (rs.next()) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "true");
                    } else {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_MAIL_SERVER_CONFIGURATION", "false");
                        DBUtil.insertOrUpdateGlobalConfigValue("hideSettingsWizard", "true");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Mail server details due to " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
            try {
                if (!DBUtil.hasGlobalConfigValue("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION")) {
                    String query = "SELECT * FROM AM_ProxyServerConfig";
                    // rs is reassigned here; the previous result set was closed in the first
                    // finally.
                    rs = AMConnectionPool.executeQueryStmt(query);
                    if (rs.next()) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "true");
                    } else {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION", "false");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes15.checkBasicConfigurationStatus() | Exception while checking Proxy server details due to " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }
    /**
    * Adds disk space columns for MSSQL data and log files and registers hourly and daily data cleanup entries.
    **/
    private void addNewColumnForDatabaseFile() {
        ResultSet rs = null;
        try {
            // Read as a boolean; runs until the key is 'true'. The eight FLOAT columns get NOT
            // NULL DEFAULT -1, so existing rows hold -1.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mssql.database.datafile.logfile.diskdata.added")) {

                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEAVAILABLESPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILETOTALDBSPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEDISKFREE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_DATAFILE_DETAILS", "DATAFILEDISKUSED",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEAVAILABLESPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILETOTALDBSPACE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEDISKFREE",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                DBUtil.addColumn("AM_MSSQL_LOGFILE_DETAILS", "LOGFILEDISKUSED",
                        "FLOAT", null, "NOT NULL DEFAULT -1", true);
                 
                //insert into the AM_DataCleanupInfo table
                String query = "select TABLENAME from AM_DataCleanupInfo where TABLENAME like 'AM_MSSQL_DATAFILESSIZE_MinMaxAvgData'";
	            // The LIKE pattern has no '%', but each '_' in it matches any single character.
	            rs = AMConnectionPool.executeQueryStmt(query);
            	if(!rs.next()){
            			// Two cleanup rows for the same table: the first with the hourly interval
            			// and DURATION=1, the second with the daily interval and DURATION=2. The
            			// second ID is computed only after the first insert has run.
            			AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+ DBQueryUtil.getIncrementedID( "ID", "AM_DataCleanupInfo") + "','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')");
            			
                		AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+ DBQueryUtil.getIncrementedID( "ID", "AM_DataCleanupInfo") + "','AM_MSSQL_DATAFILESSIZE_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','1','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')");
                	}

                DBUtil.insertOrUpdateGlobalConfigValue("am.mssql.database.datafile.logfile.diskdata.added", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: Error occured while update enterprise user ID");
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    private void dropRelationshipTableAndIDForCMDB()
    {
        try
        {
            
            // Read as a boolean; the column and the table are each dropped only if present, then
            // the key is written.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.drop.old.relationshiptable")) {
                if(DBUtil.isColumnExists("CMDB_TYPE_DETAILS", "RELATIONSHIP_ID")) {
                    DBUtil.dropColumn("CMDB_TYPE_DETAILS", "RELATIONSHIP_ID");
                }
                if(DBUtil.isTableExists("CMDB_RELATIONSHIPS"))
                {
                    AMConnectionPool.executeUpdateStmt("DROP TABLE CMDB_RELATIONSHIPS");
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sdp.cmdb.drop.old.relationshiptable", "true");
            }
                
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("AMServicePackFixes15 :: Error while dropping relationship column RELATIONSHIP_ID and / or CMDB_RELATIONSHIPS table");
        }
    }
    
    /**
     * Adds a column to store last updated time info for CIs
     */
	private void addColumnInAMCMDBCI() {
		
		try {
			// No guard; issued on every start.
			DBUtil.addColumn("AM_CMDB_CI", "LASTUPDATEDTIME", "BIGINT", "", "DEFAULT -1");
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes15 :: addColumnInAMCMDBCI() :: Exception occurred while adding LASTUPDATEDTIME column in AM_CMDB_CI table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}
    /**
     * Alters the columns "SERVER","DBNAME" and "BKUPTYPE" in the table "AM_MSSQL_BACKUP" and the column "RESOURCEID" in the table "AM_MSSQL_USERSLIST" as Mandatory columns.
     * Adds the column "ISHAGENABLED" for the table "AM_MSSQLDETAILS"
     * Adds the primary key constraint on "AM_MSSQL_BACKUP" for the columns ("RESOURCEID","SERVER","DBNAME","BKUPTYPE") and also on "AM_MSSQL_USERSLIST" for the columns ("RESOURCEID","USERNAME").
     */
    private void addColumnAndPrimaryKeyForMSSQLTables()  {
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("am.mssql.tables.columnandprimarykey.updated")){            //NO I18N
                // ISHAGENABLED stands for the whole block: when it exists, no column, NOT NULL or
                // primary key change runs and only the completion key is written.
                if(!DBUtil.isColumnExists("AM_MSSQLDETAILS", "ISHAGENABLED")) {
                	DBUtil.addColumn("AM_MSSQLDETAILS", "ISHAGENABLED", "INTEGER", null, null, false);
                        // The key columns are made NOT NULL before the primary keys are added, as
                        // primary key columns cannot hold NULL. MSSQL restates each column's type,
                        // PostgreSQL uses SET NOT NULL, MySQL uses MODIFY with the full type.
                        if(DBQueryUtil.isMssql()) {
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN SERVER NVARCHAR(128) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN DBNAME NVARCHAR(128) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN BKUPTYPE VARCHAR(25) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST ALTER COLUMN RESOURCEID BIGINT NOT NULL");          //No I18N
                        }
                        else if(DBQueryUtil.isPgsql()){
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN SERVER SET NOT NULL,ALTER COLUMN DBNAME SET NOT NULL,ALTER COLUMN BKUPTYPE SET NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST ALTER COLUMN RESOURCEID SET NOT NULL");          //No I18N
                        }
                        else {
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_BACKUP MODIFY COLUMN SERVER varchar(128) NOT NULL, MODIFY COLUMN DBNAME varchar(128) NOT NULL,MODIFY COLUMN BKUPTYPE varchar(25) NOT NULL");          //No I18N
                            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_MSSQL_USERSLIST MODIFY COLUMN RESOURCEID BIGINT NOT NULL");          //No I18N
                        }
                        // AM_MSSQL_BACKUP gets a new primary key; AM_MSSQL_USERSLIST has its
                        // existing one dropped first and rebuilt on RESOURCEID, USERNAME.
                        DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_BACKUP","RESOURCEID,SERVER,DBNAME,BKUPTYPE");                   //No I18N
                        DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_USERSLIST");
                        DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_USERSLIST","RESOURCEID,USERNAME");
                }
                DBUtil.insertIntoGlobalConfig("am.mssql.tables.columnandprimarykey.updated","true"); //No I18N
            }
        }
        catch (Exception ex) {
            AMLog.debug("AMServicePackFixes15 :: addColumnAndPrimaryKeyForMSSQLTables() :: Exception occurred while altering AM_MSSQL_BACKUP ,AM_MSSQL_USERSLIST and  AM_MSSQLDETAILS table. Error message is : "+ex.getMessage()); //No I18N
            ex.printStackTrace();
        }
    }
    
    /**
     * Not called from fixIssues. Sets SCHEDULE_INTERVAL in AM_DataCleanupInfo for the listed MSSQL
     * data tables, once: 48 for tables fed by a component polled at 1440, 5 for all the rest.
     */
    public void updateCleanupIntervalForMsSQLTable() {
        ResultSet rs = null;
        ArrayList<String> onceInADayDCEnabledmssqlTables = new ArrayList<String>();
        String allTables="'AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYCMI','AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYMOB','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_BACKUP','AM_MSSQL_RESTOREBACKUP','AM_MSSQL_LOGSHIPPING','AM_MSSQL_LOCKS','AM_MSSQL_DBCONNECTION','AM_MSSQL_USERSLIST','AM_MSSQL_MIRRORINGMONITOR_DETAILS','AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS','AM_MSSQL_DBDETAILS','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYDATABASE','AM_MSSQL_DATABASEDETAILS','AM_MSSQL_DATABASEDETAILS_EXT','AM_MSSQL_DATAFILE_DETAILS','AM_MSSQL_LOGFILE_DETAILS','AM_MSSQL_DATAFILESIZEDETAILS','AM_MSSQL_VLFDETAILS','AM_MSSQLJOBDETAILS','AM_MSSQL_REPLPUBLICATIONS','AM_MSSQL_REPLSUBSCRIPTIONDETAILS','AM_MSSQL_REPLAGENTDETAILS','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER','AM_MSSQL_LOGSHIPPING_CONFIGURATION'"; //NO I18N
        ArrayList<String> everyPollDCEnaledmssqlTables= new ArrayList<String>((Arrays.asList(allTables.replaceAll("'", "").split(",")))); //NO i18N
        try {
            if(!DBUtil.getGlobalConfigValueasBoolean("am.update.cleanupinterval.mssqltables")){
                // Finds components at POLL_FREQUENCY 1440 on any resource, SQLSESSION excluded,
                // grouped so each name comes once.
                rs = AMConnectionPool.executeQueryStmt("SELECT COMPONENTNAME from AM_MONITOR_DISABLECOLLECTION where COMPONENTNAME in ('SQLCPU','SQLSRQ','SQLLPR','SQLIO','SQLMFE','SQLCMI','SQLCLR','SQLMFB','SQLMEMU','SQLWAITSTATS','SQLBACKUP','SQLRESTORE','SQLLOGSHIPPING','SQLSESSION','SQLSESSIONLCK','SQLDCD','DB-DBCC CHECKDB','DB-DBCC INDEX','SHOWSQLUSERS','SHOWMIRRORINGDETAILS','ALWAYSONAVAILABILITYGROUPS','SQLDATABASE','DB-VLF','SQLJOBS','SQLJOBS-HISTORY','SQLREPLICATIONS','SQLREPLICATIONS-HISTORY') and POLL_FREQUENCY=1440 and COMPONENTNAME!='SQLSESSION' group by COMPONENTNAME"); //NO i18N
                while(rs.next()){
                    // componentVsDataTable maps a component to one table or a comma list of
                    // tables; a component with no entry returns null and throws at indexOf, ending
                    // the step without the key.
                    String mssqlTable= OptimizeDataCollectionUtil.componentVsDataTable.get(rs.getString("COMPONENTNAME"));
                    if(mssqlTable.indexOf(",")!=-1){
                        onceInADayDCEnabledmssqlTables.addAll(Arrays.asList(mssqlTable.split(","))); //NO I18N
                    }else{
                        onceInADayDCEnabledmssqlTables.add(mssqlTable);
                    }
                }
                // Example: if only SQLBACKUP is at 1440 and maps to 'T1,T2', then T1 and T2 get 48
                // and every other listed table gets 5.
                everyPollDCEnaledmssqlTables.removeAll(onceInADayDCEnabledmssqlTables);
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
    
    public void updatePublicIPForExistingAzureVM() {
        if (! DBUtil.getGlobalConfigValueasBoolean("am.azure.vm.update.use.public.ip")) {
            String azureVirtualMachineTypeId = null;
            try {
                azureVirtualMachineTypeId = Constants.getTypeId("AzureVirtualMachine");
                if(azureVirtualMachineTypeId != null) {
                    // parseInt throws for a non-numeric id, caught below; a type id of -1 or a
                    // missing UsePublicIP column skips the update and the key.
                    int typeID = Integer.parseInt(azureVirtualMachineTypeId);
                    if((typeID != -1) && (DBUtil.isColumnExists("AM_ARGS_"+typeID, "UsePublicIP"))) { //NO I18N
                        PreparedStatement ps = null;
                        try {
                            // Only VMs with EnableGuestOS 'Yes' get UsePublicIP 'Yes'; other rows
                            // keep their value.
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
                    // Reached when getTypeId returns null.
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
            if(!DBUtil.hasGlobalConfigValue("am.update.audit.azure.delete.action.type")) { //NO I18N
                // Every audit table in the CHANGES category is processed; each name must pass
                // AMSecurityUtil.matchTableNamePattern before it is put into SQL text, and a blank
                // result skips that table.
                rs = AMConnectionPool.executeQueryStmt("SELECT TABLENAME FROM AM_AUDIT_CREATEDTABLES_INFO WHERE CATEGORY = 'CHANGES'"); //NO I18N
                String auditChangeTableName = null;
                while(rs.next()) {
                    try {
                        auditChangeTableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
                        if(StringUtils.isBlank(auditChangeTableName)) {
                            AMLog.debug("AMServicePackFixes15::updateAzureDeletionActionType()::Failed for the APM table name regex::table::"+auditChangeTableName); //NO I18N
                            continue;
                        }
                        // Rows with OPERATIONID 265 and the deletion message shown become 267;
                        // other rows are untouched.
                        AMConnectionPool.executeUpdateStmt(new StringBuilder("UPDATE ").append(auditChangeTableName).append(" SET OPERATIONID = 267 WHERE OPERATIONID = 265 AND MESSAGE = 'am.webclient.azureservices.audit.ondeletion'").toString()); //NO I18N
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        AMLog.debug("AMServicePackFixes15::updateAzureDeletionActionType()::Error occured while updating audit operation id for table::"+auditChangeTableName+"::Error::"+ex.getMessage()); //NO I18N
                    }
                }
                // Written after the loop; a table whose update failed is logged and not retried.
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
