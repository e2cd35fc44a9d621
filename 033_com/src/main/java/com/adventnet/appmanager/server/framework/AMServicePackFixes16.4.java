package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.logging.AMLogController;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.server.audit.AuditUtil;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import org.apache.commons.lang3.StringUtils;

/**
 * Each step here is a one-time upgrade guarded by an AM_GLOBALCONFIG key. Exceptions are logged
 * and swallowed so one failed step does not stop the others, and the key is written only after the
 * work succeeds, so a failed step is retried on the next run.
 */
public class AMServicePackFixes16 {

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

	private void addOAuthScopeColumn() {
		try{
			// Only the CLIENTCREDGRANT table is checked. Both tables get the column in the same
			// step, so they are assumed to match. The marker is set even when the column already
			// existed.
			if (!DBUtil.hasGlobalConfigValue("am.oauth.scope.column.added")) {
				if (!DBUtil.isColumnExists("AM_OAUTH_CLIENTCREDGRANT","SCOPE")) {
					// The column is NVARCHAR on MSSQL for Unicode text, and the last branch sets a
					// UTF8 character set explicitly.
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

	private void updateDCStartedColumnValue() {
		try {
			// Only the key's presence is checked, so the value stored with it does not matter.
			if (!DBUtil.hasGlobalConfigValue("updateDCStartedInMOTable")) {
							AMConnectionPool.executeUpdateStmt("UPDATE AM_ManagedObject SET DCSTARTED='2' WHERE DCSTARTED='1' AND TYPE IN ('PHP', 'UrlMonitor', 'UrlSeq', 'UrlEle', 'WEB-server', 'Web Service')");
				DBUtil.insertOrUpdateGlobalConfigValue("updateDCStartedInMOTable", "false");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes16 :: updateDCStartedColumnValue() :: Error occured while updating DCSTARTED column value for web monitors. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	
	private void updateBulkConfigAsDefaultView(){
		try{
			// Only fresh starts get this view; existing installs keep their configured default
			// view.
			if(NmsUtil.isFreshStart()){
					DBUtil.insertOrUpdateGlobalConfigValue("defaultmonitorsview", "showResourceTypesAll");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes16 :: updateBulkConfigAsDefaultView :: Error occured while updating bulk config view as default view");
			e.printStackTrace();
		}
	}
	
	private void disableHardwareMonitoring(){
		try {
			// A missing DBINITIALISED key marks a fresh installation. An existing hardware
			// monitoring setting is never overwritten.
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
	
	private void updateDefaultValueforUserGroupTable() {
		ResultSet rs =null;
		try {
			if(DBUtil.hasGlobalConfigValue("am.usergroup.loginrole.default.value.updated")){
				return;
			}
			// The ALTER runs only on upgraded installs, but the DELADMIN rename and the marker run
			// on fresh starts too.
			if(!NmsUtil.isFreshStart()){
				if(DBQueryUtil.isMssql()){
					// On MSSQL a default is a named constraint listed in sys.objects with type
					// 'D', and it has to be dropped before a new default can be added.
					rs = AMConnectionPool.executeQueryStmt("SELECT name AS CONSTRAINT_NAME FROM sys.objects WHERE type='D' AND parent_object_id IN (SELECT object_id FROM sys.objects WHERE name='AM_USERGROUP_CONFIG')");
					if(rs.next()){
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG DROP CONSTRAINT " + rs.getString("CONSTRAINT_NAME") );
					}
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG ADD CONSTRAINT DF_USERLOGINROLE  DEFAULT 'USERS' FOR USERLOGINROLE");
				
				}else{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_USERGROUP_CONFIG ALTER USERLOGINROLE SET DEFAULT 'USERS'");
				}
			}
			// Legacy DELADMIN values are renamed to DELEGATEDADMIN.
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
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		String payLoad = null;
		boolean isNoNVarCharSupport = DBQueryUtil.isMssql() && DBQueryUtil.isMssqlNoNVarcharSupport();
        try {    
        	// This reads the marker's value, unlike the other steps, which only test whether the
        	// key exists.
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
							StringTokenizer st = new StringTokenizer(payLoad,"&");
							while(st.hasMoreTokens()) {
								String keyvalue = st.nextToken();
								int equalIndex = keyvalue.indexOf("=");
								if (equalIndex > 0) {
									String key = URLEncoder.encode(keyvalue.substring(0, equalIndex),"UTF-8") ;
									String value = URLEncoder.encode(keyvalue.substring(equalIndex + 1),"UTF-8");
									queryBuilder.append(key);
									queryBuilder.append("=");
									queryBuilder.append(value);
								} else {
									queryBuilder.append(keyvalue);
								}
								queryBuilder.append("&");
							}
						} catch (Exception e) {
							AMLog.debug("AMServicePackFixes16 :: encodeURLMonitorsFormPayload() : Exception occured while encoding payload for resource id: " + resourceid + " - Exception : " + e.getMessage());
							e.printStackTrace();
						}
	     				String queryString = queryBuilder.toString();
		    			// Without NVARCHAR support the value is inlined as an N'' literal, so
		    			// single quotes are doubled first; otherwise it is bound through
		    			// setNString.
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
	    		// The marker is written only after every row has been rewritten.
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

	private void addLicenseExpiryNotificationDetails()
	{
    	try {
    		// Plugin installs skip every license key, including the alert key at the end.
    		if (PluginUtil.isPlugin()){
				return;
			}              	
	        if (EnterpriseUtil.isProfEdition() || EnterpriseUtil.isAdminServer()) {
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.notification.mail.enabled")) {	        	        
		        	// One scheduled notification is inserted per offset. The marker blocks the
		        	// whole block afterwards, so an offset added here later would not reach
		        	// installs that already ran it.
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
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 50L);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 75L);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 90L, true);
	        		TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Rum_Pageviews_Notification, 100L, true);
                	DBUtil.insertIntoGlobalConfig("am.rum.pageviews.exceed.notification.mail.enabled", "true");
	        	}
	        	// Boolean.getBoolean reads the system property and is true only when it is set to
	        	// "true".
	        	if(!Boolean.getBoolean("isDataPrePopulationStart")){	        
		        	if(NmsUtil.isFreshStart()){
		        		String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
	        			 // For a trial user on a fresh start, the 30 offset notification is marked
	        			 // completed up front.
	        			 if("T".equals(usertype.trim())){
	        				 TaskSchedulerUtil.updateTaskSchedulerStatus(30L,TaskSchedulerUtil.TASK_SCHEDULER_MODULE.License_Expiry_Notification,TaskSchedulerUtil.TASK_SCHEDULER_STATUS.COMPLETED);
	        			 }
	        		}
	        	}
				if (!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue("am.license.expiry.notify.product.support.enabled")) {
	        		String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
					// This is enabled only when the installation country is valid and is listed in
					// directCountries; otherwise "false" is stored.
					String isEnabled = SecurityUtil.isValid(apmInstallationCountry) && FreeEditionDetails.directCountries.contains(apmInstallationCountry) ? "true" : "false"; //No I18N
					DBUtil.insertIntoGlobalConfig("am.license.expiry.notify.product.support.enabled", isEnabled);
				}
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.mail.address")) {
            		// An empty address is stored so the key exists and later runs do not insert it
            		// again.
            		DBUtil.insertIntoGlobalConfig("am.license.expiry.mail.address", "");
            	}
		 		if(!DBUtil.hasGlobalConfigValue("am.license.user.type.isregistered") && FreeEditionDetails.getFreeEditionDetails().isRegisteredLicenseUser()){
	        		DBUtil.insertOrUpdateGlobalConfigValue("am.license.user.type.isregistered", "true");
	        	}
	        	if(!DBUtil.hasGlobalConfigValue("am.license.expiry.mail.grace.period")) {
                	// The grace period defaults to 3 and is never overwritten once set.
                	DBUtil.insertIntoGlobalConfig("am.license.expiry.mail.grace.period", String.valueOf(3));
            	}
        	}
	        	
	        // This runs for every edition except plugin installs, outside the edition check above.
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
	
	private void addColumnsInApacheTable() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.apache.server.add.columns")) {
			// Numeric columns default to -1, so existing rows get -1 rather than NULL.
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
	
	public void checkCurrentLogLevelForAudit()
	 {
	 	// Both parses run outside the try block, so a missing or non-numeric build number or log
	 	// level throws to the caller.
	 	int buildNo = Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
	 	AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() ::  build number "+ buildNo);
	 	int loglevel = Integer.parseInt(DBUtil.getGlobalConfigValue("am.log.config"));
	 	AMLog.debug("AMServicePackFixes16 ::checkCurrentLogLevelForAudit() ::  loglevel "+ loglevel);
	 	// Only builds from 16280 on with a stored log level of 4 are checked; everything else
	 	// returns without touching the database.
	 	if(buildNo >= 16280 &&  loglevel == 4)
	 	{
	 		ResultSet resultSet = null;
		 	 boolean checkOtherTables = true;
		 	 boolean isEntryPresent = false;
		 	 // Audit tables are numbered 1 to tablecount and are searched from the newest down.
		 	 // Example: with a count of 3, tables _3, _2 and _1 are queried, and the search stops
		 	 // at the first table holding an entry.
		 	 int tablecount = Integer.parseInt(DBUtil.getGlobalConfigValue("audit.changes.tablecount"));
		 	 try {
					 while(checkOtherTables)
			 		    {
			 		       String auditquery = ("select MODIFIEDTIME from AM_AUDIT_CHANGES_"+tablecount+" where OPERATIONID = 274 order by MODIFIEDTIME desc"); //No I18N
			 		       // Only the newest matching row is fetched, since presence alone decides
			 		       // the result.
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

			 		    // A stored level of 4 with no audit record of a log level change is taken
			 		    // as not chosen by a user and reset to 3. The reset is itself audited
			 		    // under operation 274, so later runs find that record and leave the level
			 		    // alone.
			 		    if(!isEntryPresent)
				        { 
				        	// The stored value, the audit record, the running log setting and the
				        	// httpservDebug property are all switched so they agree.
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

 
}
