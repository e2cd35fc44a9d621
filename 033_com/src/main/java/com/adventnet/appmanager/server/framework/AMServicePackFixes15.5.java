package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.StringJoiner;

/**
 * One-time data and schema migrations. Most methods check a global config key first and set it at
 * the end, so each change runs only once per installation.
 */
public class AMServicePackFixes15 {

    /**
     * Makes each script monitor's parent in AM_PARENTCHILDMAPPER match its host in
     * AM_SCRIPTHOST_MAPPER, adding the link where none exists. On the admin server it only sets
     * the done-flag.
     */
    private void updateScriptMonitorParentChildMapper() {
        boolean isUpdateAvailable = false;
        ResultSet rs = null;
        PreparedStatement updateQuery = null;
        try {
            if(DBUtil.getGlobalConfigValueasBoolean("am.script.monitor.host.dependency.updated")){
                return;
            }
            if(!EnterpriseUtil.isAdminServer()){
                HashMap<Long, Long> parentChildMapperData = new HashMap<>();
                // Only parent links to script hosts or server-type resources are read, so other
                // parents of a script monitor are left untouched. Constants.serverTypes is
                // concatenated directly and must already be a parenthesised SQL list.
                rs = AMConnectionPool.executeQueryStmt("SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE CHILDID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'Script Monitor') AND (PARENTID IN (SELECT ID FROM AM_SCRIPTHOSTDETAILS) OR PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN " + Constants.serverTypes + "))");
                while( rs.next()){
                    // Keyed by child (script) id. If one script has several matching parent rows,
                    // the last row read wins, and only that row can be updated below.
                    parentChildMapperData.put(rs.getLong(2), rs.getLong(1));
                }
                AMConnectionPool.closeResultSet(rs);
                // The old parent is part of the WHERE clause, so only the host link row is
                // repointed, not every parent row of the script.
                updateQuery = AMConnectionPool.getPreparedStatement("UPDATE AM_PARENTCHILDMAPPER SET PARENTID=? WHERE CHILDID=? AND PARENTID=?");
                rs = AMConnectionPool.executeQueryStmt("SELECT SCRIPTID,HOSTID FROM AM_SCRIPTHOST_MAPPER WHERE SCRIPTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'Script Monitor')");
                while( rs.next()){
                    try {
                        Long scriptID = rs.getLong(1);
                        Long hostId = rs.getLong(2);
                        if (parentChildMapperData.containsKey(scriptID)) {
                            Long mapperHostId = parentChildMapperData.get(scriptID);
                            // compareTo compares the long values; == would compare Long
                            // references.
                            if (mapperHostId.compareTo(hostId) != 0) {
                                updateQuery.setLong(1, hostId);
                                updateQuery.setLong(2, scriptID);
                                updateQuery.setLong(3, mapperHostId);
                                // On a managed server the bound statement's text is also passed to
                                // addUpdateQueryToFile before it is batched.
                                if (EnterpriseUtil.isManagedServer()) {
                                    EnterpriseUtil.addUpdateQueryToFile(updateQuery.toString());
                                }
                                updateQuery.addBatch();
                                isUpdateAvailable = true;
                            }
                        } else {
                            // No host link found, so a new one is inserted. intValue() truncates
                            // ids outside the int range.
                            DBUtil.insertParentChildMapper(hostId.intValue(), scriptID.intValue());
                        }
                    } catch (Exception e) {
                        AMLog.debug("AMServicePackFixes15 :: updateScriptMonitorParentChildMapper :: Error while updating existing script monitors parentchildmapper :: Exception=" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The batch runs only if at least one row was added to it.
                if (isUpdateAvailable) {
                    updateQuery.executeBatch();
                    updateQuery.clearBatch();
                }
                // The flag is set even if some rows failed in the inner catch. An exception
                // outside the loop skips it, so the whole pass runs again next time.
                DBUtil.insertIntoGlobalConfig("am.script.monitor.host.dependency.updated", "true");
            } else {
                DBUtil.insertIntoGlobalConfig("am.script.monitor.host.dependency.updated", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes15 :: updateScriptMonitorParentChildMapper :: Error while updating existing script monitors parentchildmapper :: Exception="+e.getMessage());
        } finally {
            // rs holds whichever result set was open last; the first one was already closed above
            // unless the failure happened while reading it.
            AMConnectionPool.closeResultSetandPrepStmt(rs, updateQuery);
        }
    }

    /**
     * Runs once per updatekey. AM_DIAGNOSTIC_CONF is changed only if a "selfMonitoring" key
     * already exists. After that, "selfMonitoring" is set to true in every case.
     */
    private void updateColumnDataForSelfMonitoring(){
        try {
            String updatekey = "selfMonitoring.15170.update.key";
            String updateStatus = "Updated for new self-monitoring configuration";
            if(!DBUtil.hasGlobalConfigValue(updatekey)){
                if(DBUtil.hasGlobalConfigValue("selfMonitoring")){
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET DESCRIPTION = 'am.webclient.diagnostic.description.apm.pollingstops' WHERE DIAGONISTICNAME='POLLINGSTOPS'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET DESCRIPTION = 'am.webclient.diagnostic.description.apm.pollingdelay',EDITABLE = 1 WHERE DIAGONISTICNAME='POLLINGDELAY'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET SERVERTYPES='2' WHERE DIAGONISTICNAME='SYNCINGDELAY'");

                    // Enabled case: DB diagnostics stop being managed on every database except
                    // MSSQL, and SYNCINGDELAY stops being managed on any server that is not the
                    // admin server.
                    if(DBUtil.getGlobalConfigValueasBoolean("selfMonitoring")) {
                        if (!DBQueryUtil.isMssql()) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME IN ('DBLOGSIZE', 'DBSTATUS', 'DBFILESIZE')");
                        }
                        if (!EnterpriseUtil.isAdminServer()) {
                            AMConnectionPool.executeUpdateStmt("UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME IN ('SYNCINGDELAY')");
                        }
                        updateStatus = "Updated for self-monitoring enabled config";
                    } else {
                        // Disabled case: everything but DISKUSAGE stops being managed. On MSSQL,
                        // DBLOGSIZE and DBFILESIZE are also kept.
                        String updateQuery = "UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME NOT IN ('DISKUSAGE')";
                        if (DBQueryUtil.isMssql()) {
                            updateQuery = "UPDATE AM_DIAGNOSTIC_CONF SET ISMANAGED='false' WHERE DIAGONISTICNAME NOT IN ('DBLOGSIZE', 'DISKUSAGE', 'DBFILESIZE')";
                        }
                        AMConnectionPool.executeUpdateStmt(updateQuery);
                        updateStatus = "Updated for self-monitoring disabled config";
                    }
                }
                // This runs after the old value was read above. A previous "false" survives only
                // through the ISMANAGED updates it caused.
                DBUtil.insertOrUpdateGlobalConfigValue("selfMonitoring", "true");
                DBUtil.insertIntoGlobalConfig(updatekey,"true");
                AMLog.debug("AMServicePackFixes15 :: updateColumnDataForSelfMonitoring :: "+updateStatus);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: updateColumnDataForSelfMonitoring() :: "+ "Exception occurred :: Message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * No done-flag; the column check alone keeps this idempotent.
     */
    public static void addAdditionalUtilColumnInForBusinessViewTable() {
        try {

            if(!DBUtil.isColumnExists("AM_MONITORGROUP_FLASHVIEWCONFIG","UTILCOLUMN")) {
                DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","UTILCOLUMN", "VARCHAR","1000",null,true);
            }

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes15 :: addAdditionalUtilColumnInForBusinessViewTable : Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Order matters: drop the primary key, change the column types, make UTILCOLUMN not null, then
     * rebuild the key on PAGEID, USERID, UTILCOLUMN. If any step fails, the flag is not set and
     * the next run starts again from the key drop.
     */
    public static void alterColumnforMyPagePublishKeysTable() {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.mypage.publishkey.columns.added.v15150")) {
                return;
            }
            // Dropped first because UTILCOLUMN changes type and becomes part of the new key.
            DBQueryUtil.dropPrimayKeyConstraint("AM_MYPAGE_PUBLISHKEYS");
            String publishIdQuery = "";
            String utilColumnQuery = "";

            if (DBQueryUtil.isPgsql()) {
                // PUBLISHID becomes a binary column on each database: BYTEA, VARBINARY(1000) or
                // BLOB.
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN PUBLISHID TYPE BYTEA USING PUBLISHID::BYTEA";
                utilColumnQuery= "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN UTILCOLUMN TYPE VARCHAR(250) USING UTILCOLUMN::VARCHAR(250)";
            } else if (DBQueryUtil.isMssql()) {
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN PUBLISHID VARBINARY(1000)";
                utilColumnQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS ALTER COLUMN UTILCOLUMN VARCHAR(250) NOT NULL";
            } else {
                publishIdQuery = "ALTER TABLE AM_MYPAGE_PUBLISHKEYS MODIFY COLUMN PUBLISHID BLOB";
                utilColumnQuery= "ALTER TABLE AM_MYPAGE_PUBLISHKEYS MODIFY COLUMN UTILCOLUMN VARCHAR(250)";
                // MySQL branch only: this named index is dropped before the columns are modified.
                AMConnectionPool.executeUpdateStmt("DROP INDEX `AM_MYPAGE_PUBLISHKEYS_ndx` ON AM_MYPAGE_PUBLISHKEYS;");
            }
            ps = AMConnectionPool.getPreparedStatement(publishIdQuery);
            ps1 = AMConnectionPool.getPreparedStatement(utilColumnQuery);
            AMConnectionPool.executeUpdateStmt(ps);
            AMConnectionPool.executeUpdateStmt(ps1);

            // PostgreSQL needs a separate statement for NOT NULL. MSSQL sets it in the ALTER
            // above. MySQL makes primary key columns NOT NULL when the key is added.
            if (DBQueryUtil.isPgsql()) {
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
        // The flag is set only after every monitor row has been read. Failures on single monitors
        // do not stop it from being set.
        if(!DBUtil.hasGlobalConfigValue("am.amazon.update.stop.discovery")){
            String amazonTypeId = null;
            try{
                amazonTypeId = Constants.getTypeId("Amazon");
                // If the type id is missing or the args table lacks AdvancedSettings, nothing runs
                // and the flag stays unset, so this is checked again on every call.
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
                                // resourceid is read as a string. A non-numeric value throws and
                                // is caught for this monitor only.
                                getChildPS.setInt(1, Integer.parseInt(amazonResID));
                                getChildRS = getChildPS.executeQuery();
                                // Collects the codes of services that already have discovered
                                // children but are not among the selected services. Example:
                                // selected "EC2,RDS" with children of type EC2Instance, Lambda and
                                // SimpleQueueService gives "LAMBDA,SQS".
                                StringJoiner stopDiscovery = new StringJoiner(",");
                                while(getChildRS.next()){
                                    String service = getChildRS.getString(1);
                                    String currentService = "";
                                    if("EC2Instance".equalsIgnoreCase(service)){
                                        // contains() is a substring test on the comma list. A null
                                        // selectedServices throws and skips this monitor.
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
                                // Any account type other than "AwsGlobal" is given the China
                                // regions. A null accountType throws and skips this monitor.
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
                                // Continuing the example: AmazonServices becomes
                                // "EC2,RDS,LAMBDA,SQS", StopDiscovery and AdvancedSettings become
                                // "True", and AWSServicesToStopDiscovery becomes "LAMBDA,SQS".
                                // With nothing collected, AmazonServices is unchanged and the
                                // other three are "False".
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

    /**
     * No done-flag guards this, so it runs on every call.
     */
    private void addNewColumnsForMASSynchDetails(){
        try {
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
            // Skipped entirely on plugin setups.
            if(!PluginUtil.isPlugin()){
                StringBuffer userQuery = new StringBuffer();
                // Only the "admin" row that is not already flagged is read, so a second run finds
                // no row and changes nothing.
                userQuery.append("SELECT PASSWORD, ALGORITHM, ").append(DBQueryUtil.decodeToString("SALT")).append(" AS SALT FROM AM_UserPasswordTable WHERE USERNAME = '")
                        .append("admin").append("' AND FORCECHANGEPASSWORD = 0");
                rs = AMConnectionPool.executeQueryStmt(userQuery.toString());
                if(rs.next())
                {
                    String hashedPassword = rs.getString("PASSWORD");
                    String passwordAlgorithm = rs.getString("ALGORITHM");
                    String passwordSalt = null;
                    // bcrypt hashes carry their own salt, so null is passed for them instead of
                    // the SALT column.
                    if (!"bcrypt".equalsIgnoreCase(passwordAlgorithm)) {
                        passwordSalt = rs.getString("SALT");
                    }
                    isDefaultPassword = DefaultAuthenticationUtil.validateUserPassword("admin",hashedPassword,passwordSalt,passwordAlgorithm);
                }

                if(isDefaultPassword) {
                    // Reached only when the check above returned true.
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
            if(PluginUtil.isPlugin()){
                // Runs once: later changes to disableRestrictedAdmin are not overwritten on the
                // next start.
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

}
