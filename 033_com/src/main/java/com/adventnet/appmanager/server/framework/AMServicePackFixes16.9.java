package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.hostresources.util.NetworkInterfaceMigration;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.fault.threshold.util.StartupThresholdProfileAssociationHandler;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.apache.commons.io.FileUtils;

/**
 * Each method here is a one-time upgrade step. Most skip when a global-config marker exists and
 * write that marker only after their last statement succeeds, so a step that throws runs again in
 * full on the next start.
 */
public class AMServicePackFixes16 {


    private void changeSchemaForScheduleBackupDetailsTable() {
        // The column's existence is the only guard here, so once it has been added this step never
        // runs again.
        if(!DBUtil.isColumnExists("AM_ScheduleBackupDetails", "BACKUPFOLDERPATH")){
            try {
                DBUtil.addColumn("AM_ScheduleBackupDetails", "BACKUPFOLDERPATH", "VARCHAR", "2000", "NOT NULL DEFAULT ''", false);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes::changeSchemaForScheduleBackupDetailsTable : Exception occurred while changing schema of AM_ScheduleBackupDetails.");
            }

        }
    }
    
    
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

    public static void migrationForMultipleGateways() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The missing PROVIDER column is what marks this migration as pending. Once the column
            // is added below, the whole block is skipped on later runs.
            if (!DBUtil.isColumnExists("AM_SMSGATEWAYACTION", "PROVIDER")) {
                String providerName = DBUtil.getSingleDataFromDB("SELECT PROVIDER FROM AM_SMSGATEWAY");
                // A null provider skips both the CLICKATELL rewrite and the PROVIDER backfill.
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
                    // This is closed here because ps is reassigned below and only the last
                    // statement reaches the finally block.
                    AMConnectionPool.closePreparedStatement(ps);
                    JsonObject templateParams = new JsonObject();
                    JsonParser jsonParser = new JsonParser();
                    // If there is no gateway row or the stored params are empty, the text stays
                    // unchanged.
                    if (!(paramsJson.equals(""))) {
                        templateParams = (JsonObject) jsonParser.parse(paramsJson);
                        // If clickatellAPIKey is absent, get returns null. The resulting exception
                        // ends the whole migration in the catch block.
                        if (templateParams.get("clickatellAPIKey").getAsString().equals("")) {
                            // String replace swaps every occurrence in the raw JSON text, in keys
                            // and values alike, not just one field.
                            paramsJson = paramsJson.replace("platform", "communicator");
                        } else {
                            paramsJson = paramsJson.replace("communicator", "platform");
                        }
                        String query = "update AM_SMSGATEWAY set TEMPLATEPARAMS=" + DBQueryUtil.encode("?");
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setString(1, paramsJson);
                        AMConnectionPool.executeUpdateStmt(ps);
                        AMConnectionPool.closePreparedStatement(ps);
                    }
                }
                // The column is added without a NOT NULL clause so existing rows can be filled
                // before the constraint is applied.
                DBUtil.addColumn("AM_SMSGATEWAYACTION", "PROVIDER", "VARCHAR", "20","",true);
                // Every action row gets the same single provider read above.
                if (providerName != null) {
                    String query = "update AM_SMSGATEWAYACTION set PROVIDER=?";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, providerName);
                    AMConnectionPool.executeUpdateStmt(ps);
                    if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("PLUGIN_SMS_GATEWAY_CONFIGURATION")) {
                        DBUtil.insertIntoGlobalConfig("PLUGIN_SMS_GATEWAY_CONFIGURATION", providerName);
                    }
                }
                // NOT NULL is applied only after the backfill. With a null provider and existing
                // action rows, this statement fails into the catch block. MSSQL must restate the
                // type in ALTER COLUMN, while other databases use SET NOT NULL.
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
            // Unlike the other steps, the marker is read as a boolean, and it is written with a
            // plain INSERT once the deletes succeed.
            if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.predefined.threshold.stray.removal")){
                     try{
                      AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE RESOURCETYPE = '';");  
                      
                      // Only the admin server removes this threshold profile. Other servers only
                      // get the empty RESOURCETYPE cleanup.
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
         * The marker is checked before any work and stored last, so an exception in any step
         * repeats the whole sequence, including the model deletion.
         */
        private void associateAdaptiveDeviationProfileforMLThresholds() {           // NO OTHER I18N
            if (DBUtil.hasGlobalConfigValue("am.thresholds.default.ml.profile.limit.to")) {
                return;
            }
            try {
                // Deleting existing models that are Incorrect
                try {
                    File incorrectModelDirectory = new File("." + File.separator + "models" + File.separator + "backup");
                    // The backup subfolder is only the trigger. The entire models folder is then
                    // deleted, and any error there is swallowed so the schema steps still run.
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

        public void alterLamaTables() {
            if (DBUtil.hasGlobalConfigValue("am.lama.columns.updated")) {
                return;
            }
            try {
                // The column type changes run before the new columns are added. Failing at any
                // point leaves the marker unset, so the whole sequence is retried.
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "MEMBERID", "VARCHAR(100)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "USERNAME", "VARCHAR(100)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_LAMA_DETAILS", "DISPLAYNAME", "VARCHAR(100)"));
                // MSSQL takes NVARCHAR(MAX) where other databases take TEXT for these two columns.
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

        private void deleteSQLSubscriptionHiddenAttributes() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mssql.delete.subscription.hiddenattrib")) { // No I18N
                // The same attribute IDs are removed from the attribute tables and from every
                // dependency and RCA mapping table. The marker is written only after all five
                // deletes succeed.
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

    private void netInterfaceMigration() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            if (DBUtil.getGlobalConfigValueAsBooleanFromDB("server.netInterface.migration.completed")) {     //No I18N
                return;
            }
            List<String> typeList = new ArrayList<>();
            // Only monitor types whose interface collection is disabled are migrated.
            ps = AMConnectionPool.getPreparedStatement("SELECT MONITORTYPE FROM AM_GLOBAL_DISABLECOLLECTION WHERE COMPONENTNAME like '%Interface%' AND STATUS='true'");  //No I18N
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                if ("Windows".equals(rs.getString(1))) //No I18N
                {
                    // A single "Windows" row expands to every Windows type name listed here.
                    // Duplicate rows would only repeat names in the IN list.
                    typeList.addAll(Arrays.asList(new String[]{"Windows 2000", "Windows XP", "Windows 2003", "Windows Vista", "Windows 2008", "Windows 7", "Windows 8", "Windows 10", "Windows 2012", "Windows 2016", "Windows 2019", "Windows 11", "Windows 2022", "WindowsNT", "WindowsNT_Server", "Windows95"}));   // No I18N
                } else if ("Linux".equals(rs.getString(1))) {
                    typeList.add("Linux");
                }
            }
            // This is closed before rs and ps are reused for the resource query.
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            if(!typeList.isEmpty()){
            String query = "SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE IN "+DBUtil.getInConditonQueryfromList(typeList);
            if(EnterpriseUtil.isAdminServer()){
                // On the admin server, only resource IDs from 10000 inclusive up to 10000000
                // exclusive are selected.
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
            // The Linux interface profile is created only on an upgrade, never on the admin
            // server, and only when Linux interface collection was disabled.
            if (!NmsUtil.isFreshStart() && !EnterpriseUtil.isAdminServer() && typeList.contains("Linux")) { // No I18N
                // The new profile ID is one past the current maximum, for example 120 becomes 121.
                // The pattern-matcher row and the mapping rows reuse this same ID.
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
                // The local insert runs without a resource-range filter. The range is appended
                // only to the copy written to the file.
                AMConnectionPool.executeUpdateStmt(profileAssocQry);
                if(EnterpriseUtil.isManagedServer()){
                    // Start is inclusive and end is exclusive, matching the >= and < conditions
                    // appended below.
                    int startRange=Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                    int endRange=EnterpriseUtil.getDistributedEndResourceId();
                    profileAssocQry=profileAssocQry+ " AND AM_ManagedObject.RESOURCEID >= "+ startRange +" AND AM_ManagedObject.RESOURCEID < "+endRange;
                    EnterpriseUtil.addUpdateQueryToFile(profileAssocQry);
                }
                AMLog.debug("AMServicePackFixes16 :: netInterfaceMigration :: Threshold profile association completed"); // No I18N
            }
            // The marker is written even when no types matched, so the disable-collection check is
            // not repeated.
            DBUtil.insertIntoGlobalConfig("server.netInterface.migration.completed", "true"); // No I18N
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: netInterfaceMigration :: Error occured while populating cache for Migration. Error Message: " + e.getMessage());  // No I18N
            e.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private void updateNetInterfaceStatus() {
        if(DBUtil.hasGlobalConfigValue("AM_NETWORKINTERFACE_Status_Column_Migration")){  // No I18N
            return;
        }
        try {
              // A fresh start skips the conversion entirely and only records the marker.
              if(NmsUtil.isFreshStart()){
                  DBUtil.insertOrUpdateGlobalConfigValue("AM_NETWORKINTERFACE_Status_Column_Migration", "true");  // No I18N
                  return;
              }

              String query = DBQueryUtil.getAlterColumnQuery("AM_NETWORKINTERFACE", "STATUS", "VARCHAR(50)");      // No I18N

              if(DBQueryUtil.isMssql()){
                  // MSSQL will not alter a column that a default constraint is bound to. The
                  // constraint is dropped, the type is changed, and the constraint is re-added
                  // under the same name with '-1'.
                  String defaultConstraint= DBUtil.getDefaultConstraint_MSSQL("STATUS","AM_NETWORKINTERFACE");     // No I18N
                  AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_NETWORKINTERFACE DROP CONSTRAINT " + defaultConstraint);    // No I18N
                  AMConnectionPool.executeUpdateStmt(query);
                  AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_NETWORKINTERFACE ADD CONSTRAINT " + defaultConstraint + " DEFAULT '-1' FOR STATUS");     // No I18N
                  AMLog.debug("AMServicePackFixes16 :: updateNetInterfaceStatus() :: defaultConstraint ::" + defaultConstraint);   // No I18N
              }
              else{
                  AMConnectionPool.executeUpdateStmt(query);
                  // Non-MSSQL databases alter the column first and then attach the '-1' default.
                  DBQueryUtil.addDefaultConstraint("AM_NETWORKINTERFACE", "STATUS", "-1");  //NO I18N
              }

              AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=5 Where ATTRIBUTEID=690");  // No I18N
              AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET ENABLE_THRESHOLD=1 Where ATTRIBUTEID=690");  // No I18N

              // These mappings must follow the type change, since they write text values. For
              // example '2' becomes 'down'. Codes outside 1 to 4 are left as they are.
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

}
