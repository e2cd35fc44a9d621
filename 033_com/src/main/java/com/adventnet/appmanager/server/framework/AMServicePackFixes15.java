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

public class AMServicePackFixes15 {

	public void fixIssues() {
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
		removeArgumentFromCredentialTemplate("MYSQLDB:3306","instance");
		removeArgumentFromCredentialTemplate("DB2:50000","instance");
		removeArgumentFromCredentialTemplate("MSSQLDB:1433","namedIns");
		removeArgumentFromCredentialTemplate("MSSQLDB:1433","instance");
	        addCredentialMappingColunForSAPConfigTable();
	        insertGlobalTrapFilter();
	        updateCollectDataToDisableSchedulingInAdmin();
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
		    changeEncryptionforRBMPassword();
		    checkBasicConfigurationStatus();
		    removeMETrackStrayEntries();
		    addNewColumnForDatabaseFile();
		    dropRelationshipTableAndIDForCMDB();
		    addColumnInAMCMDBCI();
		    addColumnAndPrimaryKeyForMSSQLTables();
		    updateAzureDeletionActionType();

	}

	private void updateForSAPAlarms() {

		// The flag is stored only after SAP.properties is rewritten, so a failed file write lets
		// this whole step run again on the next start.
		if(DBUtil.hasGlobalConfigValue("am.sap.filters.insertion")){
			return;
		}
		String columnName="ALARMFILTER";
		//add the column into AM_SAP_Config table
		DBUtil.addColumn("AM_SAP_Config", columnName, "TEXT", "", "");

		/*
		* The alert types from SAP.properties are stored in the above created column, each known type
		* suffixed with its category (-R3Abap, -Update or -R3Syslog).
		* The remaining types, without AbortedJobs, are written back to SAP.properties.
		*/
		String[] alertinfo=AMAutomaticPortChanger.getSAPAlertTypes();
		List<String> updateFilters=new ArrayList<String>();
		PreparedStatement prepared = null;
		// Arrays.asList is backed by alertinfo, so set() rewrites that array in place, and the
		// list cannot grow or shrink.
		List<String> validFilters = Arrays.asList(alertinfo);
		for (int i = 0; i < validFilters.size(); i++) {
			String filterName = validFilters.get(i);
			// A type found in more than one SAPUtil group takes the first suffix tested: R3ABAP,
			// then UPDATE, then R3SYSLOG.
			if (Arrays.asList(SAPUtil.R3ABAP).contains(filterName)) {
				validFilters.set(i, filterName + "-R3Abap");
			} else if (Arrays.asList(SAPUtil.UPDATE).contains(filterName)) {
				validFilters.set(i, filterName + "-Update");
			} else if (Arrays.asList(SAPUtil.R3SYSLOG).contains(filterName)) {
				validFilters.set(i, filterName + "-R3Syslog");
			} else {
			    // Unmatched types stay in validFilters without a suffix and are also kept for
			    // SAP.properties. If "X" is in R3ABAP and "Y" is in no group, filter is
			    // "X-R3Abap,Y" and updateFilters is [Y].
			    updateFilters.add(filterName);
			}
		}
		String filter = String.join(",", validFilters);
		if(updateFilters.contains("AbortedJobs")) {
			// remove(Object) drops only the first "AbortedJobs"; a duplicate entry would remain.
			updateFilters.remove("AbortedJobs");
		}
		try {
			// Pgsql and MSSQL use an IN subquery, while MySQL uses an UPDATE with a join; both set
			// the column only for rows whose monitor TYPE is 'SAP'.
			if (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql()) {	
				prepared = AMConnectionPool.getPreparedStatement("Update AM_SAP_Config set " + columnName + " = ? where RESOURCEID IN (Select AM_SAP_Config.RESOURCEID from AM_ManagedObject,AM_SAP_Config where AM_ManagedObject.RESOURCEID=AM_SAP_Config.RESOURCEID and AM_ManagedObject.TYPE='SAP');");
         		}
			else if(DBQueryUtil.isMysql())
			{
				  prepared = AMConnectionPool.getPreparedStatement("Update AM_SAP_Config join AM_ManagedObject on AM_SAP_Config.RESOURCEID=AM_ManagedObject.RESOURCEID SET AM_SAP_Config."+columnName+"=? WHERE AM_ManagedObject.TYPE='SAP';");
			}
			//the column will be updated here with the new filter string
			prepared.setString(1, filter);
			prepared.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes updateForSAPAlarms(): Error Occurred : ->" + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(prepared);
		}


		// This runs even when the DB update above failed, because that exception is caught and
		// logged.
		try {
			// update the SAP.properties file directly
			String amHome = System.getProperty("webnms.rootdir");
			String sapFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "SAP.properties";
			Properties props = AMAutomaticPortChanger.loadProperties(sapFilePath);
			props.setProperty("am.sap.alerttype", String.join(",", updateFilters));
			props.setProperty("am.sap.alert.objecttype", "");
			props.store(new FileOutputStream(new File(sapFilePath)), FormatUtil.getString("am.sap.properties.content"));
			DBUtil.insertIntoGlobalConfig("am.sap.filters.insertion", "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void updateCollectDataToDisableSchedulingInAdmin() {

		// Only the admin server stops these tasks; other servers leave CollectData unchanged.
		if (EnterpriseUtil.isAdminServer() == false) {
			return;
		}

		Scheduler s = Scheduler.getScheduler("DataCollection");
		Hashtable h = PerformDataCollection.getScheduledTasks();

		// Resources with IDs below EnterpriseUtil.RANGE are kept active. Anything else, and every
		// HAI resource, is deactivated.
		String innerQuery = "SELECT RESOURCENAME FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE!='HAI' AND RESOURCEID <"+ EnterpriseUtil.RANGE;

		String query = "SELECT RESOURCENAME, COMPONENTNAME FROM CollectData WHERE ACTIVE='true' AND RESOURCENAME NOT IN ("+innerQuery+")";
		String updateQuery = "UPDATE CollectData SET ACTIVE='false' WHERE ACTIVE='true' AND RESOURCENAME NOT IN ("+innerQuery+")";
		try{
			if(!DBUtil.hasGlobalConfigValue("am.admin.collectData.stop.schedule")){
				HashMap<String,String> map = new HashMap<String,String>();
				// The active rows are read before the update below, which would otherwise turn
				// them all inactive so nothing would be found.
				try(ResultSet rs = AMConnectionPool.executeQueryStmt(query);){
					while(rs.next()){
						// The map is keyed by resource name, so when one resource has several
						// active components, only the last one read is stopped in the scheduler.
						map.put(rs.getString(1), rs.getString(2));
					}
				}catch(SQLException sqe){
					// A failed read leaves the map empty; the rows are still deactivated and the
					// flag is still set.
					sqe.printStackTrace();
				}
				AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: map:"+map.toString());
				AMConnectionPool.executeUpdateStmt(updateQuery);
				for(Map.Entry<String,String> entryMap: map.entrySet()){
					String resourceName = entryMap.getKey();
					String componentName = entryMap.getValue();
					// Scheduled tasks are keyed as resource name, a tab, then component name.
					PerformDataCollection dcObj = (PerformDataCollection) h.get(resourceName + "\t" + componentName);
					if (dcObj != null && s != null) {
						AMLog.debug("[AMServicePackFixes15] updateCollectDataToDisableSchedulingInAdmin:: stopping data collection for resourceName:"+resourceName+" and componentName:"+componentName);
						s.removeTask(dcObj);
						// The task is removed from the scheduler and also flagged, so a run
						// already in progress can see that it should stop.
						dcObj.stopMonitoring = true;
					}
				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.admin.collectData.stop.schedule", "true");
			}
		}catch(Exception ex){
			AMLog.debug("AMServicePackFixes15 :: updateCollectDataToDisableSchedulingInAdmin :: Exception occurred :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

		/**
		 * Runs only when a 'reportadmin' user exists. The REPORTS and AGENTREPORT DBPOLL entries
		 * get new encrypted random 25-character values before that user and its group rows are
		 * deleted.
		 */
		public void reInitializeReportAdminCred(){
			ResultSet rs=null;
			try{
			rs=AMConnectionPool.executeQueryStmt("Select USERNAME from AM_UserPasswordTable  WHERE USERNAME = 'reportadmin'");
			 if(rs.next()){
			     AMLog.debug("Service Pack fixes : calling reinit report user");
		    	 String encodeKey=AMServerFramework.getValueForReport("REPORT_KEY_PLACEHOLDER", "RESOURCES");
		    	 DBQueryUtil.insertOrUpdateDBPoll("REPORTS", AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(25)), encodeKey);
		    	 DBQueryUtil.insertOrUpdateDBPoll("AGENTREPORT", AMEncryption.encrypt(AMSecurityUtil.getAlphaNumericValue(25)), encodeKey);
			     //deleting cred
			     AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='reportadmin'");
			     AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='reportadmin'");

				if(EnterpriseUtil.isManagedServer){
				  AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL where keystring in ('AGENTREPORTADMIN','RESOURCESADMIN')");
				}
				// Sets the DBPOLL sync flag back to "false" on the admin server.
				if(EnterpriseUtil.isAdminServer){
					  DBUtil.insertOrUpdateGlobalConfigValue("am.dbpollsynch.in.mas.done", "false");
				}
			 }
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.debug("Service Pack fixes : issue in reinit report user : "+e.getMessage());
			}finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}

	   /**
	    * Aligns the TABLEID of the Query Monitor's Execution Time table
	    * with the GROUPID of attribute 5004.
	    */

	     private void fixExecutionTableissue() {

	       	// Here a true flag means the fix is still pending. It is stored as "false" once the
	       	// step finishes.
	       	if(DBUtil.getGlobalConfigValueasBoolean("am.querymonitor.execution.table")){

	      ResultSet rs = null;
	                ResultSet rs1= null;
	                String query = "select GROUPID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID = 5004";
	                String query_script_table = "select TABLEID from AM_SCRIPT_TABLES where TABLENAME = 'Execution Time' and PRIMARY_COLUMN = 'Queries'";

	       try {

	        rs = AMConnectionPool
	                .executeQueryStmt(query);
	        rs1 = AMConnectionPool
	                .executeQueryStmt(query_script_table);
	        // The null checks matter because getInt returns 0 for NULL, so two NULL IDs would
	        // otherwise count as equal. rs1.next() is skipped when rs has no row.
	        if (rs.next() && rs1.next() && rs.getString(1)!=null && rs1.getString(1)!=null && rs.getInt(1) == rs1.getInt(1)) {
	            AMLog
	                    .debug("The GroupID for Execution Time attribute belonging to Database Query Monitor's value is same for am_script_tables and AM_CAM_DC_ATTRIBUTES");

	        } else {
	            AMConnectionPool
	                    .executeUpdateStmt("update AM_SCRIPT_TABLES set TABLEID = (select GROUPID from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID = 5004) where TABLENAME = 'Execution Time' and PRIMARY_COLUMN = 'Queries'");

	        }

	        // The flag is written whether or not an update was needed.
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
	      try{
	          boolean isMappingPresent = DBUtil.isColumnExists("AM_SAP_Config", "CREDENTIALMANAGERID");
	          if(!isMappingPresent){
	          // Existing SAP rows receive -1 through the NOT NULL default.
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
		    	   // MySQL only. The flag stops the update from running on every start.
		    	   if (DBQueryUtil.isMysql() && !DBUtil.hasGlobalConfigValue("am.dbtool.fileupload.keyinui.update")) {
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
			   if(!DBUtil.hasGlobalConfigValue("am.filter.global.trapaction.create")){
				   
				   boolean isErrorOccured = false;
				   // The ID is one above the distributed start resource ID, e.g. "5000000" gives
				   // 5000001. A non-numeric value throws before the admin check, and the outer
				   // catch leaves the flag unset.
				   int filterId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId()) + 1;
				   if(EnterpriseUtil.isAdminServer()){
					   // The admin server always uses this fixed ID instead of the derived one.
					   filterId = 10001; //fixed filter id in the Admin server
				   }				   
				   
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
				   
				   // The element row is attempted even when the filter row insert failed.
				   ps = null;
				   query = "INSERT INTO AM_VIEW_FILTER_ELEMENTS (FILTERID, ALL_MONITORS, ATTRIBUTES_HEALTH, ATTRIBUTES_AVAILABILITY, ATTRIBUTES_OTHERS, SEVERITY_CRITICAL, SEVERITY_WARNING, SEVERITY_CLEAR, SEVERITY_UNKNOWN) VALUES (?, ?, ?, ?, ?, ?,?, ?, ?)";
				   try{
					   ps = AMConnectionPool.getPreparedStatement(query);
					   ps.setInt(1,filterId);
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
				   
				   // The flag is set only when both inserts succeed; otherwise both are tried
				   // again on the next run.
				   if(!isErrorOccured) {
				       DBUtil.insertOrUpdateGlobalConfigValue("am.filter.global.trapaction.create", "true");
				   }    
			   }
		   } catch(Exception ex){
			   ex.printStackTrace();
		   }
		   
	   }
}
