package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.SlackConstant;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.certificate.APMCertificateManager;
import com.adventnet.appmanager.server.framework.certificate.CertificateUtil;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Applies service pack fixes. Runs the fix steps in order and holds helpers for IBM MQ keystores,
 * credential manager encryption, SMS gateway columns and APM Insight display names.
 */
public class AMServicePackFixes14
{
    /**
     * Steps run in the listed order on every call. migrateGatewayTable comes before
     * encryptSMSGateway so the gateway table has its new columns before its values are rewritten.
     */
    public void fixIssues()
    {
        alterAMSDeskTableForSDPOD();
        addColumnSuppressAlert();
        checkDependencyAlert();
        updateMSSQLAttrs();
        addResponseTimeAttrforNginx();
        fixingAM_URLCols();
        updateSNMPV3CredentialLists();
        updateRESTAPIMethod();
        deleteStrayEntries();
        changeWidgetDisplayNameType();
        addColumnsForAdativeThreshold();
        addMaximumLimit_EUMAgent();
        alterInProdAdCountryType();
        updateAmazonServicesWithELBService();
        Constants.addBlackListedCommands();
        encryptHostInfoPasswordColumns();
        updateMonitorDataCollectionForDBCCCHECKDBComponents();
        enableWidgetForMSSQLAttrs();
        addDbAvailabilityCheck();
        renameAndUpdateOracleKeyStore();
        addColumninAMScriptTables();
        alterAMHostInfoForWindowsKerberos();
        addColumnForOrientationInBusinessView();
        addColumnForProcessHandles();
        updateKubernetesThresholdProfile();
        addKeyToGlobalConfigTableForPrintTypeOfChildMO();
        insertKeyForConsecutivePollCountForProbDownMail();
        addColumnsinThresholdConfig();
        insertKeyForWindowsEventAlertContent();
        updateUserPwdToEmptyForPlugin();
        auditUIMigration();
        updateAuditTableDataType();
        updateFileMonitorEnhancements();
        alterCAMScreenName();
        updateDiskDisplayNameIfNonInEnglish();
        addColumnConnectionPctToMySQLServerTuningTable();
        addDefaultSSLForMySQL();
        alterAM_V3_TRAPACTION();
        updatePrimaryKeyCustomMaintenance();
        addMissedCleanupEntries();
        addTimeOutColForOVM();
        alter_AM_TrapListenerConfig();
        addCMValueToAM_URL();
        changeAM_URLColumn();
        updateHyperVHostArgs();
        createMySQLSessionDetailsTable();
        updateScriptManageTableRow();
        insertKeyToTruncateClearMessage();
        migrateMSSQLSSLOptionToConfigTable();
        addKerberosAuthColumnForSQL();
        // Boolean.getBoolean reads a JVM system property, and an absent property counts as false.
        // Only an explicit "true" skips the time zone and third-party integration steps.
        if(!Boolean.getBoolean("isDataPrePopulationStart"))
        {
            insertOrUpdateTimeZoneIdInGlobalConfig();
            SlackConstant.getThirdPartyIntegrationProperties();
        }
        addDefaultEntryForExecuteProgramActionStatus();
        addRCALimitKey();
        addColumnFreeSizeToSybaseDatabaseDetailsTable();
        updateMSSQLClusterDetails();
        alterTrapNameColumnLength();
        insertKeyForServersPingRetry();
        changeAM_URLHeadersColumn();
        updateDisplayNameforAPMInsightInstances();
        removeKeyForServersPingRetry();
        insertKeyToShowPingResponseinAvailRCA();
        addDefaultSSLForDB2();
        updateAmazonServicesWithSQSService();
        updateScriptHealthTableRow();
        addColumnSortByInMypageWidgetTable();
        alterAM_OAUTHPROVIDERTabularColumn();
        insertTrapSurgeGlobalConfig();
        alterLockwaitColumnInOracleMon();
        initiateProbeKeyRegenarationTimer();
        insertKeyforRCAOrdering();
        removeTimeoutOptioninOraceCredTemplate();
        updateTicketSettings();
        enableWeakAlgo();
        alterTempStatusIdColumnLength();
        updateAmazonServicesWithNewChildService();
        alterHostCPUMemDataTableForStealTime();
        addingSAPWorkProcessCountColumn();
        unmanageIE_BasedRBM();
        updateAlertCleanUpInterval();
        updateScriptGlobalHealthControl();
        updateDirectoryEnhancements();
        addColumnTimeSinceLastBackup();
        truncateAM_CONSECUTIVE_POLLSDATA();
        migrateGatewayTable();
        encryptSMSGateway();
        deleteStorageTab();
        updateUserSession();
        addColumnForADIntegrations();
        stopLongRunningProcesses();
        addAdditionalUtilColumnInMypageWidgetTable();
        alterServerConfigColumn();
        updateAddOnVersion();
        migrateSybasePerformancePolling();
        addColumnForExecuteProgram();
        migrateCredentialManagerPasswordEncryption();
        addColumnDatabaseSqlSRQ();
        deleteDuplicateHwMOs();
        updateIBMWebsphereMQKeystores();
        migrateMySQLDataToMySQLReplicationStats();
        clearAWSS3ConfigAttributesAlerts();
        insertKeyToAWSS3BucketsCloudWatchAPIOption();
        updateIconForWebMonitors();
    }

    public void updateMQTimezone()
    {
        // Runs once. The flag is written only after the update succeeds.
        if(!DBUtil.getGlobalConfigValueasBoolean("am.ibm.mq.update.timezone")) {
            String typeid = Constants.getTypeId("WebsphereMQ");
            // A null or "-1" type id means WebsphereMQ has no type, and the step is skipped.
            if(typeid!=null){
            int typeID=Integer.parseInt(typeid);
            if(typeID!=-1){
                // Sets timezone to 'default' on every row of that type's args table.
                String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("timezone")+"='default'";
                try {
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    DBUtil.insertIntoGlobalConfig("am.ibm.mq.update.timezone", "true");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        }
    }

    private void updateIBMWebsphereMQKeystores() {
        try {
            // The ssl folder existing is the trigger. Renaming mqseries to mqseries_bck afterwards
            // is what keeps this step from running again.
            String mqPath = System.getProperty("user.dir", ".") + File.separator + "mqseries" + File.separator + "ssl" + File.separator;
            if(new File(mqPath).exists()) {
                // Certificates from both the MQ trust store and the MQ key store are copied into
                // the APM trust store.
                CertificateUtil.getInstance().addAllCertsToKeystore(mqPath + "mqservertruststore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "JKS", APMCertificateManager.getInstance().getTrustStorePath(), APMCertificateManager.getInstance().getTrustStorePass(), "JKS");
                CertificateUtil.getInstance().addAllCertsToKeystore(mqPath + "mqclientkeystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "JKS", APMCertificateManager.getInstance().getTrustStorePath(), APMCertificateManager.getInstance().getTrustStorePass(), "JKS");
                File file = new File(System.getProperty("user.dir", ".") + File.separator + "mqseries");
                File newFile = new File(System.getProperty("user.dir", ".") + File.separator + "mqseries_bck");
                file.renameTo(newFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void migrateCredentialManagerPasswordEncryption() {
        try {
            // The flag is set only after re-encoding returns. A failure leaves it unset, so the
            // migration is attempted again on the next run.
            if(!DBUtil.getGlobalConfigValueasBoolean("apm.credentialmanager.encrypt.migrated")) {
                CredentialManagerUtil.updateCredentialManagerPasswordEncoding();
                DBUtil.insertOrUpdateGlobalConfigValue("apm.credentialmanager.encrypt.migrated", "true");
                AMLog.debug("Credential Manager Password encryption updated");
            }
        } catch (Exception e) {
            AMLog.debug("Credential Manager Password Encryption update failed");
            e.printStackTrace();
        }
    }

     /**
      * The existence of the TYPE column is the only guard. Existing actions get 0 from the
      * default, and actions listed in AM_ACTIONHOST_MAPPER get 2. The mapper key is rebuilt on
      * (ACTIONID, HOSTID), so one ACTIONID may appear with several hosts.
      */
     private void addColumnForExecuteProgram()
     {
          try {
              if(!DBUtil.isColumnExists("AM_SERVERCMDACTION","TYPE"))
              {
                  DBUtil.addColumn("AM_SERVERCMDACTION","TYPE","INTEGER",null,"NOT NULL DEFAULT 0",false);
                  AMConnectionPool.executeUpdateStmt("UPDATE AM_SERVERCMDACTION SET TYPE = 2 WHERE ID IN (SELECT ACTIONID FROM AM_ACTIONHOST_MAPPER)");
                  DBQueryUtil.dropPrimayKeyConstraint("AM_ACTIONHOST_MAPPER");
                  DBQueryUtil.addPrimaryKeyConstraint("AM_ACTIONHOST_MAPPER","ACTIONID, HOSTID");
              }
          }catch (Exception e){
                AMLog.debug("AMServicePackFixes14 :: addColumnForExecuteProgram() :: Exception occurred while adding type column in AM_SERVERCMDACTION table. Error message is : "+e.getMessage());
                e.printStackTrace();
          }
     }

    /**
     * Turns the old MSSQL global keys into Optimize Data Collection component settings. The old
     * keys are deleted only after the done key is written, and an exception before that leaves
     * them in place.
     */
    public void updateMsSqlExistingKeysInOptimizeDC() {
        try {
            if (!DBUtil.hasGlobalConfigValue("mssql.update.odc.components")) {
                // HOURLY maps to 60 and DAILY to 1440, matching minutes per hour and per day.
                if (DBUtil.getGlobalConfigValueasBoolean("DATAFILE_COLLECTION_HOURLY")) {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLDATABASE", true, 60);
                } else {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLDATABASE", true, 0);
                }
                if(DBUtil.getGlobalConfigValueasBoolean("VLF_COLLECTION_DAILY"))
                {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("DB-VLF", true, 1440);
                }
                else
                {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("DB-VLF", true, -1);
                }
                Hashtable disableTable = EnterpriseUtil.getDisableTable();
                String jobsenabled = (String)disableTable.get("MSSQL-DB-server#SCHEDULEDJOBS");
                // A missing entry, or any value other than "true", disables SQLJOBS.
                if (jobsenabled != null && jobsenabled.equals("true")) {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS", true, 0);
                } else {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS", false, -1);

                }

                if(DBUtil.getGlobalConfigValueasBoolean("sqlJobsMonHistoryStatus")) {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS-HISTORY", true, 0);
                } else {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS-HISTORY", false, -1);
                }

                if(DBUtil.getGlobalConfigValueasBoolean("sqlReplMonStatus")) {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLREPLICATIONS", true, 0);
                } else {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLREPLICATIONS", false, -1);
                 }

                if(DBUtil.getGlobalConfigValueasBoolean("sqlReplMonHistoryStatus")) {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLREPLICATIONS-HISTORY", true, 0);
                } else {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLREPLICATIONS-HISTORY", false, -1);
                }

                DBUtil.insertIntoGlobalConfig("mssql.update.odc.components", "true");
                DBUtil.deleteGlobalConfigValue("DATAFILE_COLLECTION_HOURLY");
                DBUtil.deleteGlobalConfigValue("VLF_COLLECTION_DAILY");
                DBUtil.deleteGlobalConfigValue("sqlJobsMonHistoryStatus");
                DBUtil.deleteGlobalConfigValue("sqlReplMonStatus");
                DBUtil.deleteGlobalConfigValue("sqlReplMonHistoryStatus");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("Error while updating Optimize DC components for Mssql monitoring" + ex.getMessage());
        }
    }

    private void migrateGatewayTable() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.smsgateway.table.altered")) {
                String alterQuery = "";
                // PASSWORD and TEMPLATEPARAMS are BYTEA on PostgreSQL, varchar on MSSQL and blob
                // otherwise. MSSQL uses a single ADD with no COLUMN keyword.
                if (DBQueryUtil.isPgsql()) {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD COLUMN ISENCODE varchar(5),ADD COLUMN AUTHTYPE varchar(10),ADD COLUMN USERNAME varchar(50),ADD COLUMN PASSWORD BYTEA,ADD COLUMN SUCCESSRES varchar(30),ADD COLUMN FAILURERES varchar(30),ADD COLUMN TIMEOUT INTEGER, ADD COLUMN OAUTHPROVIDER BIGINT,ADD COLUMN PROVIDER varchar(20),ADD COLUMN TEMPLATEPARAMS BYTEA";
                } else if (DBQueryUtil.isMssql()) {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD ISENCODE varchar(5), AUTHTYPE varchar(10), USERNAME varchar(50), PASSWORD varchar(255), SUCCESSRES varchar(30), FAILURERES varchar(30), TIMEOUT INTEGER, OAUTHPROVIDER BIGINT, PROVIDER varchar(20),TEMPLATEPARAMS varchar(1000)";
                } else {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD COLUMN ISENCODE varchar(5),ADD COLUMN AUTHTYPE varchar(10),ADD COLUMN USERNAME varchar(50),ADD COLUMN PASSWORD blob,ADD COLUMN SUCCESSRES varchar(30),ADD COLUMN FAILURERES varchar(30),ADD COLUMN TIMEOUT INTEGER,ADD COLUMN OAUTHPROVIDER BIGINT,ADD COLUMN PROVIDER varchar(20),ADD COLUMN TEMPLATEPARAMS blob";
                }
                // ISENCODE stands in for the whole column set. All the columns are added in one
                // statement, so if ISENCODE already exists, none of them are added again.
                if (!DBUtil.isColumnExists("AM_SMSGATEWAY", "ISENCODE")) {
                    AMConnectionPool.executeUpdateStmt(alterQuery);
                }
                rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_SMSGATEWAY");
                // Any existing row marks every row with PROVIDER 'custom'. The done key set
                // afterwards stops later runs from overwriting a provider chosen since then.
                if (rs.next()) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET PROVIDER = 'custom'");
                }
                DBUtil.insertIntoGlobalConfig("am.smsgateway.table.altered", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void encryptSMSGateway() {
        ResultSet rs = null;
        // This step is gated on whether the key is present, not on its value. The key is written
        // only after every encryptData call has returned.
        if (!DBUtil.hasGlobalConfigValue("am.smsgateway.mssql.columns.encrypted")) {
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT URL,PARAMS,REQUESTHEADER FROM AM_SMSGATEWAY WHERE ID = 1");
                if (rs.next()) {
                    // Only row ID 1 is read. If that row is missing, nothing is encrypted, but the
                    // done key is still recorded.
                    String url = rs.getString(1), params = rs.getString(2), headers = rs.getString(3);
                    if(DBQueryUtil.isMssql()) {
                        // values are embedded as NVARCHAR literals, so single quotes are doubled
                        encryptData("URL", "N'"+(url == null ? null : url.replace("'", "''"))+"'", true, true);
                        encryptData("PARAMS", "N'"+(params == null ? null : params.replace("'", "''"))+"'", true, true);
                    } else {
                        encryptData("URL", url, false, false);
                        encryptData("PARAMS", params, false, false);
                    }
                    // REQUESTHEADER always goes through the bound-parameter path, even on MSSQL.
                    encryptData("REQUESTHEADER", headers, false, false);
                }
                DBUtil.insertIntoGlobalConfig("am.smsgateway.mssql.columns.encrypted", "true");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * Rewrites the column on every row of AM_SMSGATEWAY, not only on row ID 1. When isNvarchar is
     * false, the value is bound as a parameter and the encode expression wraps the placeholder.
     * When it is true, the caller must pass a finished SQL literal, which is spliced into the
     * statement text.
     */
    private void encryptData(String column, String value, boolean isColumn, boolean isNvarchar) throws Exception {
        if (!isNvarchar) {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SMSGATEWAY SET " + column + " = " + DBQueryUtil.encode("?", Constants.ENCODEKEY, null, isColumn));
                ps.setString(1, value);
                ps.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that encryptSMSGateway skips recording its done key.
                throw new Exception();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else {
            AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET " + column + " = " + DBQueryUtil.encode(value, Constants.ENCODEKEY, null, isColumn));
        }
    }

    private void updateAlertCleanUpInterval(){
        try {
            // Runs on every call with no guard, so any AlertValue set since the last run is
            // overwritten with -1.
            DBUtil.insertOrUpdateGlobalConfigValue("AlertValue", "-1");
        }
        catch(Exception e){
            AMLog.debug("Failed to update the AlertValue to -1 for Alert table cleanup.");
            e.printStackTrace();
        }
    }

    private void updateDisplayNameforAPMInsightInstances(){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("apminsight.instance.displayname.updated")){
                // Inner joins drop any instance whose application has no AM_ManagedObject row, so
                // that instance keeps its name.
                rs = AMConnectionPool.executeQueryStmt("SELECT M1.RESOURCEID,M1.DISPLAYNAME AS INSTANCENAME, M2.DISPLAYNAME AS APPLICATIONNAME FROM apm_instances, AM_ManagedObject as M1, AM_ManagedObject as M2 WHERE apm_instances.RESOURCEID  = M1.RESOURCEID AND apm_instances.APPLICATIONID = M2.RESOURCEID");
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
                while(rs.next()){
                    long resourceId = rs.getLong("RESOURCEID");
                    String instanceDisplayName = rs.getString("INSTANCENAME");
                    String applicationDisplayName = rs.getString("APPLICATIONNAME");
                    // For example, instance "web1" in application "ShopApp" becomes "web1 (App
                    // Name: ShopApp)". The done key keeps a second run from appending the suffix
                    // again.
                    String updatedAppDisplayName = instanceDisplayName + " (App Name: "+applicationDisplayName+")";
                    AMLog.debug("APM Instance - updating name for ::"+resourceId+" : "+instanceDisplayName+" : "+updatedAppDisplayName);
                    ps.setString(1, updatedAppDisplayName);
                    ps.setLong(2, resourceId);
                    ps.addBatch();
                }
                // Runs even when no rows matched, in which case the batch is empty.
                ps.executeBatch();
                DBUtil.insertIntoGlobalConfig("apminsight.instance.displayname.updated", "true");
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("APM-Insight-Instance Display Name update error :: "+e.getMessage());
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

}
