package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;

public class AMServicePackFixes16 {

    /**
     * Runs only on a plugin install, and only until the flag in the last step is written. The flag
     * follows all fifteen inserts, so a failure partway leaves the earlier rows in place and the
     * whole block runs again on the next start. PluginUser is the only role given no
     * Manage.Monitors.WRITE scope.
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
        PreparedStatement ps = null;ResultSet rs = null;
        try{
            // The rewritten URLs do not change on a second pass, but the scope is appended each
            // time. This flag is what stops the scope from growing on every start.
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
                        // The host is checked after the rewrite, which only touches the path. A
                        // null AUTHURL stays null and throws here. The row catch then skips that
                        // provider, and it keeps its old values.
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
            // ps is non-null only when this pass ran the migration. The batch then runs with
            // whatever rows were added. The flag is set once the batch succeeds, so providers
            // skipped by the row catch are not tried again.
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
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.mypage.dashboard.association")) {
                boolean columnpresent= DBUtil.isColumnExists("AM_MYPAGES","USER_SELECTION_TYPE");
                // The backfill runs only in the pass that creates the column. If the column
                // already exists, the flag is written without calling it. The column must exist
                // before the backfill writes to it.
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
        try {
            // Each of the three groups has its own flag, so a finished group is not repeated. All
            // three share one try, so a failure in an earlier group also stops the later ones
            // until the next run.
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
                // PostgreSQL has no NVARCHAR type, so it gets VARCHAR; other databases use
                // NVARCHAR.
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
        String key = "am.vmware.horizon.v7_13.attributes.remove.alerts";
        if(DBUtil.getGlobalConfigValueasBoolean(key)){
            return;
        }
        try {
            // The two lists must hold the same IDs. Event and Alert are matched on CATEGORY
            // against the quoted form, while the other four tables use the bare numbers.
            String attributeIdList = "(8613,8614,8623,8624,8625,8636,8638,8640,8655,8656,8657,8658,8659,8660,8661,8663,8664,8665,8666,8667,8673,8674,8675,8676,8677,8679,8681,8683,8702,8703,8704,8705,8706,8708,8712,8713,8714,8715,8716,8718,8723,8724,8725,8726,8727,8728,8729,8730,8731,8732,8733,8734,8735,8736,8737,8738,8739,8743,8744,8745,8746,8752,8753,8754,8755,8756,8757,8758,8759,8760)";
            String attributesWithQuotesList = "('8613','8614','8623','8624','8625','8636','8638','8640','8655','8656','8657','8658','8659','8660','8661','8663','8664','8665','8666','8667','8673','8674','8675','8676','8677','8679','8681','8683','8702','8703','8704','8705','8706','8708','8712','8713','8714','8715','8716','8718','8723','8724','8725','8726','8727','8728','8729','8730','8731','8732','8733','8734','8735','8736','8737','8738','8739','8743','8744','8745','8746','8752','8753','8754','8755','8756','8757','8758','8759','8760')";

            // Each delete can be repeated without harm. If one fails before the flag is written,
            // the next run can redo the whole set.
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
            DBUtil.insertIntoGlobalConfig(key,"true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: removeAlertsForHorizonAttributes() :: Exception occurred while removing alerts and events for attributes that disabled for threshold configuration."
                    + " Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addKeysToallowSQLJobActionsFromAdminServer(){
        try{
            // Both old keys are read before they are deleted below; reading them after the delete
            // would lose the old setting. The new key is true if either old key was true. The
            // admin server key always starts as false.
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
        try{
            if (!DBUtil.hasGlobalConfigValue("am.ErrorLogDetails.occurrencecount.column.added")){
                // NOT NULL DEFAULT 1 gives each existing row a count of 1.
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
     * No flag guards this, so it runs on every call. A table is altered only when the schema map
     * has no entry for its name. A failure on one table is logged and the loop moves on. The
     * tracker is refreshed only when at least one key was added.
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
            // HashMap order is unspecified, so the tables are processed in no fixed order.
            while(it.hasNext()){
                Map.Entry me =(Map.Entry)it.next();
                String tableName = (String)me.getKey();
                List<String> columnValues = (List<String>)me.getValue();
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
 * Maps each table name to its key columns. The list order is passed as it is to
 * getPrimaryKeyQuery. The names must match the keys used in the schema map, or the table is
 * treated as having no key.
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
}
