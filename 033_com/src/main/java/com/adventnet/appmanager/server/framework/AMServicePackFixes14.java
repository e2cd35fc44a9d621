/*
 * Applies a long series of one-time upgrade steps to the monitoring server's database, keystore
 * files and in-memory settings: fixIssues calls the private step methods in a fixed order, and
 * further public methods hold single migrations that callers invoke on their own. Most steps first
 * test a flag in the global config table, a server config key or the existence of a column, and
 * write their flag only after the work succeeds, so a failed step is tried again on the next run
 * while a finished one is skipped. SQL text is chosen per database through DBQueryUtil.isMssql,
 * isPgsql and isMysql, and on MSSQL many steps set NULLs in newly added columns to the declared
 * default. Most steps catch and log their own exceptions, so one failing step usually lets the
 * rest of the sequence continue. Besides the database, some steps change static fields such as
 * RuleAnalyser.dependentGrpValue and PingTestConstants.ping_Response_RCA_Server_Enabled and fill
 * the AMCacheHandler threshold caches.
 */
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
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.util.FileDirUtil;
import java.util.ArrayList;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.RuleAnalyser;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.MathUtil;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;
import org.apache.commons.io.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import com.adventnet.appmanager.util.AMMailAction;
import java.util.List;
import java.util.TimeZone;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.util.PingTestConstants;
import java.util.Iterator;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.me.helpdesk.object.TicketSettings;
import java.security.Security;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import com.adventnet.appmanager.util.ProcessBuilderUtil;

/**
 * Applies service pack fixes. Runs the fix steps in order and holds helpers for IBM MQ keystores,
 * credential manager encryption, SMS gateway columns and APM Insight display names.
 */
public class AMServicePackFixes14 //NO OUTPUTENCODING
{
    /**
     * Runs every step once per call, top to bottom, on the calling thread; only
     * addMissedCleanupEntries defers its work to a timer. Some neighbours touch the same objects:
     * addCMValueToAM_URL runs before changeAM_URLColumn and changeAM_URLHeadersColumn, which alter
     * other AM_URL columns, and migrateMSSQLSSLOptionToConfigTable copies rows into
     * AM_RESOURCECONFIG_EXT before addKerberosAuthColumnForSQL adds a column there.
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
        // Boolean.getBoolean is true only when the system property isDataPrePopulationStart holds
        // the text "true"; while it does, the stored server time zone and the third-party
        // integration properties are left untouched.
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
        // Runs after insertKeyForServersPingRetry and deletes the same server config key whenever
        // it is present, so a full pass ends with no am.servers.ping.retry.count entry.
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

    /**
     * Sets the timezone argument of every monitor of type WebsphereMQ to 'default' in that type's
     * AM_ARGS_<typeId> table, once, under the global flag am.ibm.mq.update.timezone; fixIssues
     * does not call it.
     */
    public void updateMQTimezone()
    {
        if(!DBUtil.getGlobalConfigValueasBoolean("am.ibm.mq.update.timezone")) {
            String typeid = Constants.getTypeId("WebsphereMQ");
            // A null type ID and the value -1 both mean the type is not registered; in either case
            // nothing is updated and the flag stays unset, so the step is tried again on a later
            // call.
            if(typeid!=null){
            int typeID=Integer.parseInt(typeid);
            if(typeID!=-1){
                // The column name goes through DBQueryUtil.escapeDBColumn before it is placed in
                // the SQL text, as in the other AM_ARGS updates in this class; every row of the
                // table is updated.
                String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("timezone")+"='default'";
                try {
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    // Written only after the update succeeds; if the update throws, the catch
                    // skips this line and the whole update runs again next time.
                    DBUtil.insertIntoGlobalConfig("am.ibm.mq.update.timezone", "true");
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        }
    }

    /**
     * Merges the two JKS stores found under <user.dir>/mqseries/ssl into the APM truststore and
     * then renames the mqseries directory to mqseries_bck. The rename is what makes the step run
     * once: after it, the exists check fails on later calls and nothing is copied again.
     */
    private void updateIBMWebsphereMQKeystores() {
        try {
            // user.dir falls back to "." when the property is not set; the path ends with a
            // separator so the store file names can be appended directly.
            String mqPath = System.getProperty("user.dir", ".") + File.separator + "mqseries" + File.separator + "ssl" + File.separator;
            if(new File(mqPath).exists()) {
                // Certificates of the server truststore are added to the APM truststore, whose
                // path and password come from APMCertificateManager; both source and target are
                // typed JKS.
                CertificateUtil.getInstance().addAllCertsToKeystore(mqPath + "mqservertruststore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "JKS", APMCertificateManager.getInstance().getTrustStorePath(), APMCertificateManager.getInstance().getTrustStorePass(), "JKS");
                // The client keystore goes into the same APM truststore. If either copy throws,
                // the catch skips the rename below, so the directory keeps its name and both
                // copies are attempted again on the next call.
                CertificateUtil.getInstance().addAllCertsToKeystore(mqPath + "mqclientkeystore.jks", "KEYSTORE_PASSWORD_PLACEHOLDER", "JKS", APMCertificateManager.getInstance().getTrustStorePath(), APMCertificateManager.getInstance().getTrustStorePass(), "JKS");
                File file = new File(System.getProperty("user.dir", ".") + File.separator + "mqseries");
                File newFile = new File(System.getProperty("user.dir", ".") + File.separator + "mqseries_bck");
                // renameTo reports failure by returning false rather than by throwing; when the
                // directory keeps its name, the next call finds it and copies the certificates
                // once more.
                file.renameTo(newFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-encodes stored credential manager passwords through
     * CredentialManagerUtil.updateCredentialManagerPasswordEncoding;
     * apm.credentialmanager.encrypt.migrated is stored only after that call returns, so an
     * exception leaves the flag unset and the conversion runs again on the next call.
     */
    private void migrateCredentialManagerPasswordEncryption() {
        try {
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
      * Adds a TYPE column to AM_SERVERCMDACTION and uses that column's existence as the run-once
      * guard, so the back-fill and the key change below happen only in the call that creates the
      * column.
      */
     private void addColumnForExecuteProgram()
     {
          try {
              if(!DBUtil.isColumnExists("AM_SERVERCMDACTION","TYPE"))
              {
                  DBUtil.addColumn("AM_SERVERCMDACTION","TYPE","INTEGER",null,"NOT NULL DEFAULT 0",false);
                  // Rows whose ID appears as an ACTIONID in AM_ACTIONHOST_MAPPER get TYPE 2; every
                  // other row keeps the 0 from the column's NOT NULL DEFAULT clause.
                  AMConnectionPool.executeUpdateStmt("UPDATE AM_SERVERCMDACTION SET TYPE = 2 WHERE ID IN (SELECT ACTIONID FROM AM_ACTIONHOST_MAPPER)");
                  // The mapper's primary key is dropped and rebuilt over ACTIONID and HOSTID
                  // together, so an action can appear in several rows as long as the host differs.
                  DBQueryUtil.dropPrimayKeyConstraint("AM_ACTIONHOST_MAPPER");
                  DBQueryUtil.addPrimaryKeyConstraint("AM_ACTIONHOST_MAPPER","ACTIONID, HOSTID");
              }
          }catch (Exception e){
                AMLog.debug("AMServicePackFixes14 :: addColumnForExecuteProgram() :: Exception occurred while adding type column in AM_SERVERCMDACTION table. Error message is : "+e.getMessage());
                e.printStackTrace();
          }
     }

    /**
     * Translates five older global switches into per-component settings through
     * OptimizeDataCollectionUtil.updateDBComponentNameForAll and then deletes those switches; the
     * key mssql.update.odc.components, tested with hasGlobalConfigValue, marks the step as done.
     * Each call passes a component name, an enabled flag and a number that the branches set to 0,
     * 60, 1440 or -1.
     */
    public void updateMsSqlExistingKeysInOptimizeDC() {
        try {
            if (!DBUtil.hasGlobalConfigValue("mssql.update.odc.components")) {
                // DATAFILE_COLLECTION_HOURLY true gives SQLDATABASE the value 60, otherwise 0;
                // both branches keep the component enabled.
                if (DBUtil.getGlobalConfigValueasBoolean("DATAFILE_COLLECTION_HOURLY")) {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLDATABASE", true, 60);
                } else {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLDATABASE", true, 0);
                }
                // VLF_COLLECTION_DAILY true gives DB-VLF the value 1440, otherwise -1, again with
                // the enabled flag true in both cases.
                if(DBUtil.getGlobalConfigValueasBoolean("VLF_COLLECTION_DAILY"))
                {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("DB-VLF", true, 1440);
                }
                else
                {
                    OptimizeDataCollectionUtil.updateDBComponentNameForAll("DB-VLF", true, -1);
                }
                // The scheduled jobs switch is read from EnterpriseUtil.getDisableTable under the
                // key MSSQL-DB-server#SCHEDULEDJOBS; only the exact string "true" enables SQLJOBS
                // with 0, while a missing entry or any other value disables it with -1.
                Hashtable disableTable = EnterpriseUtil.getDisableTable();
                String jobsenabled = (String)disableTable.get("MSSQL-DB-server#SCHEDULEDJOBS");
                if (jobsenabled != null && jobsenabled.equals("true")) {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS", true, 0);
                } else {
                   OptimizeDataCollectionUtil.updateDBComponentNameForAll("SQLJOBS", false, -1);

                }

                // Job history and both replication settings follow one rule: a true switch enables
                // the component with 0, anything else disables it with -1.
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

                // Writes the done key, then removes the five switches that were just translated
                // into component settings.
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

    /**
     * Extends AM_SMSGATEWAY with ten columns for encoding, authentication, credentials, response
     * matching, timeout, OAuth provider, provider name and template parameters, and marks every
     * existing gateway as provider 'custom'. It runs once under am.smsgateway.table.altered; the
     * ISENCODE check lets a later call after a partial failure skip the ALTER and still run the
     * update.
     */
    private void migrateGatewayTable() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.smsgateway.table.altered")) {
                String alterQuery = "";
                // The dialects differ in syntax and types: PostgreSQL uses BYTEA and the fallback
                // branch uses blob for PASSWORD and TEMPLATEPARAMS, while MSSQL lists all columns
                // after a single ADD and uses varchar(255) and varchar(1000) for them.
                if (DBQueryUtil.isPgsql()) {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD COLUMN ISENCODE varchar(5),ADD COLUMN AUTHTYPE varchar(10),ADD COLUMN USERNAME varchar(50),ADD COLUMN PASSWORD BYTEA,ADD COLUMN SUCCESSRES varchar(30),ADD COLUMN FAILURERES varchar(30),ADD COLUMN TIMEOUT INTEGER, ADD COLUMN OAUTHPROVIDER BIGINT,ADD COLUMN PROVIDER varchar(20),ADD COLUMN TEMPLATEPARAMS BYTEA";
                } else if (DBQueryUtil.isMssql()) {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD ISENCODE varchar(5), AUTHTYPE varchar(10), USERNAME varchar(50), PASSWORD varchar(255), SUCCESSRES varchar(30), FAILURERES varchar(30), TIMEOUT INTEGER, OAUTHPROVIDER BIGINT, PROVIDER varchar(20),TEMPLATEPARAMS varchar(1000)";
                } else {
                    alterQuery = "ALTER TABLE AM_SMSGATEWAY ADD COLUMN ISENCODE varchar(5),ADD COLUMN AUTHTYPE varchar(10),ADD COLUMN USERNAME varchar(50),ADD COLUMN PASSWORD blob,ADD COLUMN SUCCESSRES varchar(30),ADD COLUMN FAILURERES varchar(30),ADD COLUMN TIMEOUT INTEGER,ADD COLUMN OAUTHPROVIDER BIGINT,ADD COLUMN PROVIDER varchar(20),ADD COLUMN TEMPLATEPARAMS blob";
                }
                // Only ISENCODE is tested; it stands for all ten columns because they are added in
                // one statement.
                if (!DBUtil.isColumnExists("AM_SMSGATEWAY", "ISENCODE")) {
                    AMConnectionPool.executeUpdateStmt(alterQuery);
                }
                rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_SMSGATEWAY");
                // Reading one row is enough to know the table is not empty; on an empty table the
                // PROVIDER update is skipped, otherwise every row gets 'custom'.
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

    /**
     * Encrypts URL, PARAMS and REQUESTHEADER of the gateway table in place with DBQueryUtil.encode
     * and Constants.ENCODEKEY, using the values stored in the row with ID 1. The flag
     * am.smsgateway.mssql.columns.encrypted is also written when no row with ID 1 exists, and the
     * guard is read outside the try.
     */
    private void encryptSMSGateway() {
        ResultSet rs = null;
        if (!DBUtil.hasGlobalConfigValue("am.smsgateway.mssql.columns.encrypted")) {
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT URL,PARAMS,REQUESTHEADER FROM AM_SMSGATEWAY WHERE ID = 1");
                if (rs.next()) {
                    String url = rs.getString(1), params = rs.getString(2), headers = rs.getString(3);
                    // On MSSQL, URL and PARAMS are embedded as N'...' literals and passed with
                    // isColumn and isNvarchar true, so encryptData builds a plain statement; on
                    // the other databases, and for REQUESTHEADER on every database, the value is
                    // bound to a placeholder instead.
                    if(DBQueryUtil.isMssql()) {
                        // values are embedded as NVARCHAR literals, so single quotes are doubled
                        encryptData("URL", "N'"+(url == null ? null : url.replace("'", "''"))+"'", true, true);
                        encryptData("PARAMS", "N'"+(params == null ? null : params.replace("'", "''"))+"'", true, true);
                    } else {
                        encryptData("URL", url, false, false);
                        encryptData("PARAMS", params, false, false);
                    }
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
     * Writes one encrypted column of AM_SMSGATEWAY. With isNvarchar false, DBQueryUtil.encode
     * wraps the '?' placeholder and the value is bound as a string; with isNvarchar true, value is
     * already SQL text and goes straight into the statement. isColumn is handed to encode
     * unchanged in both branches.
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
                // The cause is printed and then replaced by a bare Exception, so callers learn
                // only that the write failed; encryptSMSGateway's catch then skips writing its
                // flag.
                throw new Exception();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        } else {
            AMConnectionPool.executeUpdateStmt("UPDATE AM_SMSGATEWAY SET " + column + " = " + DBQueryUtil.encode(value, Constants.ENCODEKEY, null, isColumn));
        }
    }

    /**
     * Sets the global key AlertValue to -1 on every call, with no run-once flag, so any value
     * stored earlier is overwritten each time this runs.
     */
    private void updateAlertCleanUpInterval(){
        try {
            DBUtil.insertOrUpdateGlobalConfigValue("AlertValue", "-1");
        }
        catch(Exception e){
            AMLog.debug("Failed to update the AlertValue to -1 for Alert table cleanup.");
            e.printStackTrace();
        }
    }

    /**
     * Renames every instance listed in apm_instances to '<instance name> (App Name: <application
     * name>)', taking both names from AM_ManagedObject through a self-join: M1 is the instance's
     * own object and M2 the object whose RESOURCEID equals the instance's APPLICATIONID. Example:
     * instance 'node-1' under application 'Shop' becomes 'node-1 (App Name: Shop)'.
     */
    private void updateDisplayNameforAPMInsightInstances(){
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            if(!DBUtil.getGlobalConfigValueasBoolean("apminsight.instance.displayname.updated")){
                rs = AMConnectionPool.executeQueryStmt("SELECT M1.RESOURCEID,M1.DISPLAYNAME AS INSTANCENAME, M2.DISPLAYNAME AS APPLICATIONNAME FROM apm_instances, AM_ManagedObject as M1, AM_ManagedObject as M2 WHERE apm_instances.RESOURCEID  = M1.RESOURCEID AND apm_instances.APPLICATIONID = M2.RESOURCEID");
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
                while(rs.next()){
                    long resourceId = rs.getLong("RESOURCEID");
                    String instanceDisplayName = rs.getString("INSTANCENAME");
                    String applicationDisplayName = rs.getString("APPLICATIONNAME");
                    String updatedAppDisplayName = instanceDisplayName + " (App Name: "+applicationDisplayName+")";
                    AMLog.debug("APM Instance - updating name for ::"+resourceId+" : "+instanceDisplayName+" : "+updatedAppDisplayName);
                    ps.setString(1, updatedAppDisplayName);
                    ps.setLong(2, resourceId);
                    // Updates are batched and sent once after the loop; with no instances an empty
                    // batch is executed and the flag is still set.
                    ps.addBatch();
                }
                ps.executeBatch();
                // The new name embeds the old one, so this flag must stay set after the batch:
                // running the rename a second time would append another App Name suffix to every
                // instance.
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

    /**
     * Adds work-process counters (total, running, waiting, stopped, depending on the table) to
     * four AM_SAP_* info tables in one batch, guarded by the key sap.workprocess.column.added.
     */
    private void addingSAPWorkProcessCountColumn(){
        try {
            if (!DBUtil.hasGlobalConfigValue("sap.workprocess.column.added")){
                ArrayList<String> queries = new ArrayList<String>();
                ArrayList<String> updateQueries = new ArrayList<String>();
                if (DBQueryUtil.isMssql()) {
                    // MSSQL takes one ADD followed by a comma-separated list; the other branch
                    // repeats ADD COLUMN before each new column.
                    queries.add("ALTER TABLE AM_SAP_BackgroundInfo ADD RUNNINGBGWP INTEGER DEFAULT 0,WAITINGBGWP INTEGER DEFAULT 0,STOPPEDBGWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_DialogInfo ADD TOTALDIAWP INTEGER DEFAULT 0,RUNNINGDIAWP INTEGER DEFAULT 0,WAITINGDIAWP INTEGER DEFAULT 0,STOPPEDDIAWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_EnqueueInfo ADD TOTALENQWP INTEGER DEFAULT 0,RUNNINGENQWP INTEGER DEFAULT 0,WAITINGENQWP INTEGER DEFAULT 0,STOPPEDENQWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_SpoolInfo ADD RUNNINGSPWP INTEGER DEFAULT 0,WAITINGSPWP INTEGER DEFAULT 0");
                    // On MSSQL, adding a nullable column with a DEFAULT leaves existing rows NULL,
                    // so these updates set the new counters to 0 on rows where all of them are
                    // NULL.
                    updateQueries.add("UPDATE AM_SAP_BackgroundInfo set RUNNINGBGWP=0,WAITINGBGWP=0,STOPPEDBGWP=0 WHERE RUNNINGBGWP IS NULL and WAITINGBGWP IS NULL and STOPPEDBGWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_DialogInfo set TOTALDIAWP=0,RUNNINGDIAWP=0,WAITINGDIAWP=0,STOPPEDDIAWP=0 WHERE TOTALDIAWP IS NULL and RUNNINGDIAWP IS NULL and WAITINGDIAWP IS NULL and STOPPEDDIAWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_EnqueueInfo set TOTALENQWP=0,RUNNINGENQWP=0,WAITINGENQWP=0,STOPPEDENQWP=0 WHERE TOTALENQWP IS NULL and RUNNINGENQWP IS NULL and WAITINGENQWP IS NULL and STOPPEDENQWP IS NULL");
                    updateQueries.add("UPDATE AM_SAP_SpoolInfo set RUNNINGSPWP=0,WAITINGSPWP=0 WHERE RUNNINGSPWP IS NULL and WAITINGSPWP IS NULL");
                } else{
                    queries.add("ALTER TABLE AM_SAP_BackgroundInfo ADD COLUMN RUNNINGBGWP INTEGER DEFAULT 0,ADD COLUMN WAITINGBGWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDBGWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_DialogInfo ADD COLUMN TOTALDIAWP INTEGER DEFAULT 0,ADD COLUMN RUNNINGDIAWP INTEGER DEFAULT 0,ADD COLUMN WAITINGDIAWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDDIAWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_EnqueueInfo ADD COLUMN TOTALENQWP INTEGER DEFAULT 0,ADD COLUMN RUNNINGENQWP INTEGER DEFAULT 0,ADD COLUMN WAITINGENQWP INTEGER DEFAULT 0,ADD COLUMN STOPPEDENQWP INTEGER DEFAULT 0");
                    queries.add("ALTER TABLE AM_SAP_SpoolInfo ADD COLUMN RUNNINGSPWP INTEGER DEFAULT 0,ADD COLUMN WAITINGSPWP INTEGER DEFAULT 0");
                }
                AMBatchStmtExecutor.executeBatch(queries);
                if(DBQueryUtil.isMssql()){
                    // The updates run only after the ALTER batch has finished, because they
                    // reference the columns it creates.
                    AMBatchStmtExecutor.executeBatch(updateQueries);
                }
                DBUtil.insertIntoGlobalConfig("sap.workprocess.column.added","true");
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.debug("Error while adding columns to SAP table for Work processes count. Error: "+e.getMessage());
        }
    }

    /**
     * Points the icon path of nine server monitor types to new PNG files, once, under
     * Icon_updation_for_servers. Two batches are used because the first group of types is matched
     * by RESOURCEGROUP 'SYS' together with SUBGROUP, the second by RESOURCETYPE alone.
     */
    public void updateIconForServers(){
        try{
            if(!DBUtil.hasGlobalConfigValue("Icon_updation_for_servers")){
                java.sql.PreparedStatement ps=null;
                try {
                    String query="update AM_ManagedResourceType set IMAGEPATH =? where RESOURCEGROUP=? and SUBGROUP=?";
                    ps=AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1,"/images/icon_monitors_windows.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"Windows");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_hpunix.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"HP-UX / Tru64");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_solaris.png");
                    ps.setString(2,"SYS");
                    ps.setString(3,"Sun Solaris");
                    ps.addBatch();
                    // Each addBatch keeps a copy of the parameters set just before it, so one
                    // prepared statement updates three different rows.
                    ps.executeBatch();
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
                }finally{
                    // The same variable is reused for the second statement, so the first one is
                    // closed here before it is replaced.
                    AMConnectionPool.closePreparedStatement(ps);
                }

                try {
                    String query="update AM_ManagedResourceType set IMAGEPATH =? where RESOURCETYPE=?";
                    ps=AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1,"/images/icon_monitors_aix.png");
                    ps.setString(2,"AIX");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_as400.png");
                    ps.setString(2,"AS400/iSeries");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_freebsd.png");
                    ps.setString(2,"FreeBSD");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_linux.png");
                    ps.setString(2,"Linux");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_macOS.png");
                    ps.setString(2,"Mac OS");
                    ps.addBatch();
                    ps.setString(1,"/images/icon_monitors_novell.png");
                    ps.setString(2,"Novell");
                    ps.addBatch();
                    ps.executeBatch();
                }catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
                }finally{
                    AMConnectionPool.closePreparedStatement(ps);
                }
                // Each batch catches its own errors, so the flag is written even if one of them
                // failed, and that batch is not repeated on later calls.
                DBUtil.insertIntoGlobalConfig("Icon_updation_for_servers","true");
            }
        }catch(Exception e){
            AMLog.debug("Error while updating the icon for server monitors : " +e.getMessage());
        }
    }

    /**
     * Creates a table AM_MYSQLSESSIONDETAILS_<RESOURCEID> with an index for every existing object
     * of type MYSQL-DB-server, once, under MYSQL_SESSIONDETAILS_TABLES_ADDED. Example: resource
     * 10000042 gets table AM_MYSQLSESSIONDETAILS_10000042 and index
     * AM_MYSQLSESSIONDETAILS_10000042_ndx on it.
     */
    private void createMySQLSessionDetailsTable() {
        ResultSet rs = null;
        try {
            if (!DBUtil.hasGlobalConfigValue("MYSQL_SESSIONDETAILS_TABLES_ADDED")) {
                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MYSQL-DB-server'");
                while (rs.next()) {
                    // The primary key (RESOURCEID, COLLECTIONTIME, THD_ID) allows several rows for
                    // one collection time as long as THD_ID differs; the index on (RESOURCEID,
                    // PID, COLLECTIONTIME) is created right after, on the same table.
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + " (RESOURCEID BIGINT NOT NULL,THD_ID BIGINT NOT NULL,PID INTEGER,STATUS VARCHAR(64),SES_USER VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,DBNAME VARCHAR(64),COMMAND VARCHAR(16),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,LOCK_LATENCY FLOAT,LAST_QUERY TEXT,LAST_QUERY_CPUTIME FLOAT,PRIMARY KEY (RESOURCEID,COLLECTIONTIME,THD_ID))");
                    AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "_ndx ON AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "(RESOURCEID,PID,COLLECTIONTIME)");
                }
                // If any CREATE throws, the loop stops and the flag stays unset, so the next call
                // starts again from the first monitor.
                DBUtil.insertIntoGlobalConfig("MYSQL_SESSIONDETAILS_TABLES_ADDED", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Adds scriptrow VARCHAR(25) with default 'none' to AM_ScriptArgs; the column's existence is
     * the guard, and on MSSQL rows left NULL by the ALTER are then set to 'none'.
     */
    private void updateScriptManageTableRow() {
        try {
            if (!DBUtil.isColumnExists("AM_ScriptArgs", "scriptrow")) {
                DBUtil.addColumn("AM_ScriptArgs", "scriptrow", "VARCHAR", "25", "DEFAULT 'none'", false);
                if(DBQueryUtil.isMssql()) {
                    String updateQuery = "UPDATE AM_ScriptArgs SET scriptrow='none' WHERE scriptrow IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every call without a guard; the MSSQL update only touches rows whose healthseverity
     * is NULL, so values set later are never overwritten.
     */
    private void updateScriptHealthTableRow() {
        try {
            DBUtil.addColumn("AM_ScriptArgs", "healthseverity", "VARCHAR", "25", "DEFAULT 'none'", true);
            if(DBQueryUtil.isMssql()) {
                String updateQuery = "UPDATE AM_ScriptArgs SET healthseverity='none' WHERE healthseverity IS NULL";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("updateScriptHealthTableRow : Error while updating the column " + e.getMessage());
        }
    }

    /**
     * Widens SCREENNAME of AM_CAM_SCREEN to varchar(60) using the dialect-specific statement from
     * DBQueryUtil.getAlterColumnQuery; isCAMScreenNameAltered is set only after the ALTER
     * succeeds.
     */
    private void alterCAMScreenName() {
        if(DBUtil.getGlobalConfigValueasBoolean("isCAMScreenNameAltered")){
            return;
        }
        String query = DBQueryUtil.getAlterColumnQuery("AM_CAM_SCREEN", "SCREENNAME", "varchar(60)");
        try {
            AMConnectionPool.executeUpdateStmt(query);
            DBUtil.insertOrUpdateGlobalConfigValue("isCAMScreenNameAltered", "true");
            AMLog.debug("CAM ScreenName is Updated");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares the file and directory monitor tables for newer features: five new columns, a
     * text-sized CONTENT column in AM_FILEDIR, a content refresh through
     * FileDirUtil.updateFileContent and the removal of one attribute dependency.
     * isFileMonitorDataMigrated is written last, after every part that can throw out of the outer
     * try.
     */
    private void updateFileMonitorEnhancements(){
        try{
            if(DBUtil.getGlobalConfigValueasBoolean("isFileMonitorDataMigrated")){
                return;
            }
            if(DBQueryUtil.isMssql()){
                // CHECKAVAILABILITY is BIT DEFAULT 1 on MSSQL and BOOL DEFAULT TRUE elsewhere, so
                // both start as enabled.
                DBUtil.addColumn("AM_FILEDIR","CHECKAVAILABILITY","BIT",null,"DEFAULT 1",true);
            }else{
                DBUtil.addColumn("AM_FILEDIR","CHECKAVAILABILITY","BOOL",null, "DEFAULT TRUE",true);
            }
            DBUtil.addColumn("AM_FILE","CHECKSUM","VARCHAR(50)",null,"DEFAULT ''",true);
            DBUtil.addColumn("AM_FILE","MODIFIEDTIMEINMS","BIGINT",null,"DEFAULT 0",true);
            DBUtil.addColumn("AM_FILE","CONTENTMATCHEDSEVERITY","INT",null,"DEFAULT -1",true);
            DBUtil.addColumn("AM_FILE","MODIFIEDTIMEINMINS","BIGINT",null,"DEFAULT 0",true);
            DBUtil.addColumn("AM_DIR","MODIFIEDTIMEINMINS","BIGINT",null,"DEFAULT 0",true);
            ResultSet rs=null;
            try{
                if(DBQueryUtil.isMssql()){
                    try{
                        // These MSSQL back-fills have their own catch, so a failure here does not
                        // skip the constraint drop and the CONTENT change below.
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR SET CHECKAVAILABILITY=1 WHERE CHECKAVAILABILITY IS NULL");
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_FILE SET CHECKSUM='',MODIFIEDTIMEINMS=0,CONTENTMATCHEDSEVERITY=-1,MODIFIEDTIMEINMINS=0 WHERE CHECKSUM IS NULL OR MODIFIEDTIMEINMS IS NULL OR CONTENTMATCHEDSEVERITY  IS NULL OR MODIFIEDTIMEINMINS IS NULL");
                        AMConnectionPool.executeUpdateStmt("UPDATE AM_DIR SET MODIFIEDTIMEINMINS=0 WHERE MODIFIEDTIMEINMINS IS NULL");
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    // MSSQL rejects a type change on a column that a default constraint depends
                    // on, so the generated name of the CONTENT default is looked up and the
                    // constraint dropped here; addDefaultConstraint attaches a new default after
                    // the type change.
                    String defaultConstraint = DBUtil.getDefaultConstraint_MSSQL("CONTENT","AM_FILEDIR");
                    String dropConstQry = "ALTER TABLE AM_FILEDIR DROP CONSTRAINT " + defaultConstraint;
                    AMConnectionPool.executeUpdateStmt(dropConstQry);
                }
                // CONTENT becomes VARCHAR(MAX) on MSSQL and TEXT on the other databases.
                String contentType = DBQueryUtil.isMssql() ? "VARCHAR(MAX)" : "TEXT";
                String alterCol = DBQueryUtil.getAlterColumnQuery("AM_FILEDIR", "CONTENT", contentType);
                AMConnectionPool.executeUpdateStmt(alterCol);
                DBQueryUtil.addDefaultConstraint("AM_FILEDIR", "CONTENT", "");
                // Rows that stored '-1' or NULL as content are set to the empty string, matching
                // the new default; LIKE without wildcards matches '-1' exactly.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR set CONTENT = '' WHERE CONTENT  like '-1' or CONTENT is NULL");
            }catch(Exception ex){
                ex.printStackTrace();
                AMLog.debug("File Enhancement:Error Occured while changing CONTENT Column of AM_FILEDIR table.");
            }finally{
                AMConnectionPool.closeResultSet(rs);
            }
            // Runs whether or not the CONTENT block failed, because that block's catch only logs.
            FileDirUtil.updateFileContent();
            // Removes the row that makes attribute 6013 a child of attribute 6009 in
            // AM_ATTRIBUTESDEPENDENCY.
            String query ="delete  from AM_ATTRIBUTESDEPENDENCY where PARENTID=6009 and CHILDID=6013";
            AMConnectionPool.executeUpdateStmt(query);
            DBUtil.insertOrUpdateGlobalConfigValue("isFileMonitorDataMigrated", "true");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds a MODULE column with default 'OTHER' to AM_AUDIT_OPERATIONS and fills AUDITSTARTID for
     * every audit table registered with AUDITSTARTID 0, using the smallest AUDITID stored in that
     * table; am.audit.ui.migration.handled marks it done.
     */
    private void auditUIMigration() {
        PreparedStatement ps = null;
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.audit.ui.migration.handled")) {
                AMLog.debug("Audit UI Migration handled.");
                return;
            }
            DBUtil.addColumn("AM_AUDIT_OPERATIONS", "MODULE", "VARCHAR", "250", "DEFAULT 'OTHER'", true);
            if(DBQueryUtil.isMssql()) {
                String updateQuery = "UPDATE AM_AUDIT_OPERATIONS SET MODULE='OTHER' WHERE MODULE IS NULL ";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }

            String qry = "SELECT TABLENAME FROM AM_AUDIT_CREATEDTABLES_INFO WHERE AUDITSTARTID = 0";
            // Each TABLENAME is later concatenated into SELECT MIN(AUDITID) FROM <table>, so the
            // values read here must be table names that exist.
            ArrayList<String> tables = DBUtil.getRowsForSingleColumn(qry);
            String query = "UPDATE AM_AUDIT_CREATEDTABLES_INFO SET AUDITSTARTID=? WHERE TABLENAME = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            for (String tablename : tables) {
                String query2 = "SELECT MIN(AUDITID) AS MINID FROM " + tablename;
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query2);
                    // MIN over an empty table yields one row holding NULL, which getLong reads as
                    // 0, so an empty table keeps AUDITSTARTID 0. Example: AUDITIDs 120, 121 and
                    // 130 give AUDITSTARTID 120.
                    if (rs.next()) {
                        long startAuditId = rs.getLong("MINID");
                        ps.setLong(1, startAuditId);
                        ps.setString(2, tablename);
                        ps.addBatch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A table that cannot be queried is logged and skipped while the others are
                    // still batched; the finally closes the result set before continue moves to
                    // the next table.
                    continue;
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            ps.executeBatch();
            // Set after the batch even when some tables were skipped, so those keep AUDITSTARTID 0
            // and are not revisited.
            DBUtil.insertOrUpdateGlobalConfigValue("am.audit.ui.migration.handled", "true");
            AMLog.debug("Audit UI Migration performed sucessfully");
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("Error occured in Audit UI Migration.");
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Adds am.enableprints.resourcetype.rcamessage with the value true when the key is absent; an
     * existing value is left as it is.
     */
    private void addKeyToGlobalConfigTableForPrintTypeOfChildMO(){
        if (!DBUtil.hasGlobalConfigValue("am.enableprints.resourcetype.rcamessage")) {
            try {
                DBUtil.insertIntoGlobalConfig("am.enableprints.resourcetype.rcamessage", "true");
                AMLog.debug("AMServicePackFixes14 :: addKeyToGlobalConfigTableForPrintTypeOfChildMO() - inserted");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the PHANDLES BIGINT column to AM_HOST_PROCESS_CPUMEM with an empty constraint string;
     * there is no flag, so the call is made on every run.
     */
    public void addColumnForProcessHandles(){
        try{
        DBUtil.addColumn("AM_HOST_PROCESS_CPUMEM", "PHANDLES", "BIGINT", null, "", true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds ISKERBEROS to AM_HOSTINFO as a NOT NULL flag with default 0, typed SMALLINT, BIT or
     * BOOL for PostgreSQL, MSSQL and MySQL; on any other database nothing is added. Only the MySQL
     * branch follows with an update of NULL rows to '0'.
     */
    private void alterAMHostInfoForWindowsKerberos(){
        try{
            if(DBQueryUtil.isPgsql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","SMALLINT",null, "NOT NULL DEFAULT 0",true);
            }else if(DBQueryUtil.isMssql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","BIT",null, "NOT NULL DEFAULT 0",true);
            }else if(DBQueryUtil.isMysql()){
                DBUtil.addColumn("AM_HOSTINFO", "ISKERBEROS","BOOL",null, "NOT NULL DEFAULT 0",true);
                String updateQuery = "UPDATE AM_HOSTINFO SET ISKERBEROS='0' WHERE ISKERBEROS IS NULL ";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds BUSINESSHOURS_TYPE (default 1) and BUSINESSHOURS_ID (default 0) to AM_THRESHOLDCONFIG,
     * sets them on existing MSSQL rows, and adds clearAfterBHforThreshold=true when that key is
     * absent; the method has no run-once flag of its own.
     */
    private void addColumnsinThresholdConfig() {
        try {
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BUSINESSHOURS_TYPE", "SMALLINT", null, "NOT NULL DEFAULT '1'", true);
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BUSINESSHOURS_ID", "BIGINT", null, "NOT NULL DEFAULT '0'", true);
            if(DBQueryUtil.isMssql()) {
                // Rows are chosen by a NULL BUSINESSHOURS_TYPE, and both new columns are given
                // their defaults on those rows.
                String updateQuery = "update AM_THRESHOLDCONFIG set BUSINESSHOURS_TYPE='1',BUSINESSHOURS_ID='0' where BUSINESSHOURS_TYPE IS NULL ";
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
            if(!DBUtil.hasGlobalConfigValue("clearAfterBHforThreshold")){
                DBUtil.insertIntoGlobalConfig("clearAfterBHforThreshold","true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds BEHAVIOURAL_TYPE with default 1 to AM_THRESHOLDCONFIG on every call, and on MSSQL sets
     * rows still NULL to 1.
     */
    private void addColumnsForAdativeThreshold() {
        try {
            DBUtil.addColumn("AM_THRESHOLDCONFIG", "BEHAVIOURAL_TYPE", "SMALLINT", null, "NOT NULL DEFAULT '1'", true);
            if (DBQueryUtil.isMssql()) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_THRESHOLDCONFIG SET BEHAVIOURAL_TYPE = '1' WHERE BEHAVIOURAL_TYPE IS NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets widget DISPLAYNAME and page PAGENAME hold non-Latin text: NVARCHAR on MSSQL, the utf8
     * character set with utf8_unicode_ci collation on MySQL. WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT
     * is set only after both ALTER statements have run.
     */
    public void changeWidgetDisplayNameType() {
        if (!DBUtil.getGlobalConfigValueasBoolean("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT")) {
            try {
                String updateWidgetTable = "";
                String updateMyPageTable = "";
                if (DBQueryUtil.isMssql()) {
                    updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS ALTER COLUMN DISPLAYNAME NVARCHAR(255)";
                    updateMyPageTable = "ALTER TABLE AM_MYPAGES ALTER COLUMN PAGENAME NVARCHAR(100)";
                } else if (DBQueryUtil.isMysql()) {
                    updateWidgetTable = "ALTER TABLE AM_MYPAGE_WIDGETS MODIFY DISPLAYNAME VARCHAR (255) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
                    updateMyPageTable = "ALTER TABLE AM_MYPAGES MODIFY PAGENAME VARCHAR (100) CHARACTER SET utf8 COLLATE utf8_unicode_ci;";
                }
                AMConnectionPool.executeUpdateStmt(updateWidgetTable);
                AMConnectionPool.executeUpdateStmt(updateMyPageTable);
                DBUtil.insertIntoGlobalConfig("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT","true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates three pattern-match threshold profiles for group replication attributes 3165, 3166
     * and 3170 of MYSQL-DB-server, registers them as predefined thresholds and attaches them to
     * every existing MySQL monitor, both in the database and in the caches. IDs follow the current
     * maximum of AM_THRESHOLDCONFIG: with a maximum of 500 the profiles get 501, 502 and 503.
     */
    public void predefinedDefaultThresholdsForMySQLGroupReplAttrs() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED")) {
                int thresholdId = -1;
                int thresholdId1 = -1;
                int thresholdId2 = -1;
                // On an admin server no profiles are created, yet the flag below is still written,
                // so the step does not run there again.
                if (!EnterpriseUtil.isAdminServer()) {
                    String query = null;
                    thresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG"));
                    thresholdId = thresholdId + 1;
                    // Each profile is one AM_THRESHOLDCONFIG row, an AM_PATTERNMATCHERCONFIG row
                    // with the same ID that lists the critical, warning and clear texts, and an
                    // AM_PredefinedThreshold row that ties it to one attribute of MYSQL-DB-server.
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values (" + thresholdId + ",'MySql Replication Server State',3,'Preconfig Threshold for Group Replication server state', 'QL', -1, 'Server State of Group Replication Member is critical.', 'QL', -1,'Server State of Group Replication Member is in warning state.','QL',-1,'Server State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId);
                    // Critical matches 'UNREACHABLE,ERROR', warning 'RECOVERING,OFFLINE' and clear
                    // 'ONLINE'; each value is a comma-separated list of state texts.
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values (" + thresholdId + ",'UNREACHABLE,ERROR','RECOVERING,OFFLINE','ONLINE')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3165 + "," + thresholdId + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    thresholdId1 = thresholdId + 1;
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values(" + thresholdId1 + ",'MySql Replication Connection Service State',3,'Preconfig Threshold for Group Replication Connection Service State', 'QL', -1, 'Connection Service State of Group Replication Member is critical.', 'QL', -1,'Connection Service State of Group Replication Member is in warning state.','QL',-1,'Connection Service State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId1);
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values(" + thresholdId1 + ",'OFF','CONNECTING','ON')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3166 + "," + thresholdId1 + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    thresholdId2 = thresholdId1 + 1;
                    query = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values(" + thresholdId2 + ",'MySql Replication Applier Status',3,'Preconfig Threshold for Group Replication Replication Applier Status', 'QL', -1, 'Replication Applier status of Group Replication Member is critical.', 'QL', -1,'Replication Applier status of Group Replication Member  is in warning state.','QL',-1,'Replication Applier status of Group Replication Member  is clear.',-1,-1,-1,-1,-1,-1)";
                    AMConnectionPool.executeUpdateStmt(query);
                    AMCacheHandler.setThresholdProfileinCache(thresholdId2);
                    query = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values(" + thresholdId2 + ",'OFF','-','ON')";
                    AMConnectionPool.executeUpdateStmt(query);
                    query = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (" + 3170 + "," + thresholdId2 + ",'MYSQL-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);

                    // One INSERT with a UNION of three SELECTs maps every MYSQL-DB-server object
                    // to all three profiles: n monitors produce 3n rows of (resource, attribute,
                    // profile) in AM_ATTRIBUTETHRESHOLDMAPPER.
                    query = "insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, " + 3170 + ", " + thresholdId2 + " from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, " + 3166 + ", " + thresholdId1 + " from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, " + 3165 + ", " + thresholdId + " from AM_ManagedObject where TYPE='MYSQL-DB-server'";
                    int result = AMConnectionPool.executeUpdateStmt(query);
                    // -1 from executeUpdateStmt counts as failure; otherwise the cache keys
                    // '<resourceId>_<attributeId>' and the Constants threshold entries are filled
                    // for the same monitors that were just mapped.
                    if (result != -1) {
                        query = "select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-DB-server'";
                        rs = AMConnectionPool.executeQueryStmt(query);
                        while (rs.next()) {
                            int resID = rs.getInt("RESOURCEID");
                            AMCacheHandler.setThresholdconfiguration(resID + "_3165", String.valueOf(thresholdId));
                            AMCacheHandler.setThresholdconfiguration(resID + "_3166", String.valueOf(thresholdId1));
                            AMCacheHandler.setThresholdconfiguration(resID + "_3170", String.valueOf(thresholdId2));
                            Constants.addThresholdEntry(3165, resID);
                            Constants.addThresholdEntry(3166, resID);
                            Constants.addThresholdEntry(3170, resID);
                        }
                    }
                }

                DBUtil.insertIntoGlobalConfig("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED", "true");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes14 : updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr : Error occur in adding predefined thresholds for mssql monitor job & replication status attributes : " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Adds SUPPRESS_ALERTS to AM_MG_DEPENDENTGROUPS as NOT NULL default 0, using SMALLINT, BIT or
     * BOOL for PostgreSQL, MSSQL and MySQL; the call is made on every run.
     */
    private void addColumnSuppressAlert() {
        try {
            if (DBQueryUtil.isPgsql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "SMALLINT", null, "NOT NULL DEFAULT 0", true);
            } else if (DBQueryUtil.isMssql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BIT", null, "NOT NULL DEFAULT 0", true);
            } else if (DBQueryUtil.isMysql()) {
                DBUtil.addColumn("AM_MG_DEPENDENTGROUPS", "SUPPRESS_ALERTS", "BOOL", null, "NOT NULL DEFAULT 0", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widens up to eight text columns of AM_SDESK_TICKET_DETAILS to 1000 characters, but only
     * those that INFORMATION_SCHEMA reports as shorter than 1000, so columns already wide enough
     * are left alone.
     */
    private void alterAMSDeskTableForSDPOD(){
        ResultSet rs = null;
        if(!DBUtil.getGlobalConfigValueasBoolean("am.sdpod.column.size.change")){
            String query = "select COLUMN_NAME from INFORMATION_SCHEMA.columns where table_name = 'am_sdesk_ticket_details' and CHARACTER_MAXIMUM_LENGTH < 1000 and COLUMN_NAME in ('template','category','priority','technician','ticketgroup','item','subcategory','site')";
            String updateQuery = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String columnName = rs.getString("COLUMN_NAME");
                    // Each column name from the query is placed into an ALTER statement for the
                    // current database: NVARCHAR(1000) on MSSQL, VARCHAR(1000) on PostgreSQL and
                    // MySQL.
                    if(DBQueryUtil.isMssql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN "+columnName+" NVARCHAR(1000)";
                    }
                    else if(DBQueryUtil.isPgsql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS ALTER COLUMN "+columnName+" TYPE VARCHAR(1000)";
                    }
                    else if(DBQueryUtil.isMysql()){
                        updateQuery = "ALTER TABLE AM_SDESK_TICKET_DETAILS MODIFY "+columnName+" VARCHAR(1000)";
                    }
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.sdpod.column.size.change", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 :: Error occured while Altering Table AM_SDESK_TICKET_DETAILS , Message =" + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * Decides whether monitor-group dependency handling is on and stores the answer in the static
     * RuleAnalyser.dependentGrpValue. With no server config key yet, it becomes true when
     * AM_MG_DEPENDENTGROUPS has at least one row and is then stored as
     * am.monitorGroupDependency.enabled; later calls only read the stored key back.
     */
    private void checkDependencyAlert(){
        try{
            if(!DBUtil.hasServerConfigValue("am.monitorGroupDependency.enabled")){
                ResultSet rs = null;
                try{
                    rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_MG_DEPENDENTGROUPS");
                    if(rs.next()){
                        // Left unchanged when the table is empty or the query fails, so the value
                        // stored next is whatever dependentGrpValue already held.
                        RuleAnalyser.dependentGrpValue = true;
                    }
                }catch(Exception ee){
                    ee.printStackTrace();
                }finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                DBUtil.insertIntoServerConfig("am.monitorGroupDependency.enabled",String.valueOf(RuleAnalyser.dependentGrpValue),1);
            }
            else {
                RuleAnalyser.dependentGrpValue = DBUtil.getServerConfigValueasBoolean("am.monitorGroupDependency.enabled");
            }
            // On MySQL only, the stored key is marked as shown in the UI and as needing a restart;
            // these two updates run on every call.
            if(DBQueryUtil.isMysql()) {
                String updateQuerry = "UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='1' WHERE NAME='am.monitorGroupDependency.enabled'";
                AMConnectionPool.executeUpdateStmt(updateQuerry);
                updateQuerry = "UPDATE AM_SERVERCONFIG SET KEYREQUIRERESTART='1' WHERE NAME='am.monitorGroupDependency.enabled'";
                AMConnectionPool.executeUpdateStmt(updateQuerry);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Two independent corrections of AM_ATTRIBUTES_EXT, each in its own try so one failing does
     * not block the other: the expression of attributes 3128 to 3130 is cleared if any ends in
     * '1024', and the resource column of 3158 to 3160 and 8040 is pointed at JOBID.
     */
    private void updateMSSQLAttrs(){
        ResultSet rs = null;

        try {
            // LIKE '%1024' matches expressions ending in 1024; if any of the three matches, the
            // expressions of all three are cleared, and after that the select finds nothing.
            String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3128,3129,3130) AND EXPRESSION LIKE '%1024'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set EXPRESSION='' where ATTRIBUTEID IN (3128,3129,3130)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }

        try {
            // Once RESID_COL reads JOBID, this select returns no row, so later calls make no
            // update.
            String query = "SELECT RESID_COL FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID' and DATATABLE='AM_MSSQLJOBDETAILS'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set RESID_COL='JOBID' WHERE ATTRIBUTEID IN (3158,3159,3160,8040) and RESID_COL='RESOURCEID'");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes14: updateMSSQLAttrs() : Exception "+ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * When Nginx is a configured monitor type without a ResponseTime attribute, registers
     * attribute 14803 together with its storage, dependency and archiver rows.
     * DBUtil.getAttributeId returning -1 is the guard; once the attribute row exists, nothing here
     * runs again.
     */
    private void addResponseTimeAttrforNginx() {
        PreparedStatement ps = null;
        String query = "";
        try {
            if(ConfMonitorConfiguration.getInstance().isConfMonitor("Nginx")) {
                int attrId = DBUtil.getAttributeId("Nginx","ResponseTime");
                if(attrId == -1){
                    AMLog.debug("AMServicePackFixes14 ::: addResponseTimeAttrforNginx :: Response Time Attribute is missing for Nginx monitor. Going to add it");
                    query = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, 14803);
                    ps.setString(2, "Nginx");
                    ps.setString(3, "ResponseTime");
                    ps.setInt(4, 0);
                    ps.setString(5, "Response Time");
                    ps.setString(6, "ms");
                    ps.executeUpdate();

                    // The value is read from the RESPONSETIME column of AM_ManagedObjectData by
                    // RESID and COLLECTIONTIME, and its archived form goes to
                    // AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData.
                    query = "insert into AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setInt(1, 14803);
                    ps.setString(2, "AM_ManagedObjectData");
                    ps.setString(3, "RESID");
                    ps.setInt(4, -1);
                    ps.setString(5, "RESPONSETIME");
                    ps.setString(6, "COLLECTIONTIME");
                    ps.setInt(7, 1);
                    ps.setString(8, " ");
                    ps.setInt(9, 1);
                    ps.setInt(10, 1);
                    ps.setString(11, "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData");
                    ps.setString(12, "ResponseTime");
                    ps.setString(13, " ");
                    ps.executeUpdate();

                    query = "insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    // Makes 14803 a child of attribute 14802 in AM_ATTRIBUTESDEPENDENCY.
                    ps.setInt(1, 14802);
                    ps.setInt(2, 14803);
                    ps.executeUpdate();

                    query = "insert into AM_ArchiverConfig(TABLENAME,ATTRIBUTECOLUMNNAME,RESOURCECOLUMNNAME,ATTRIBUTEID) values (?,?,?,?)";
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, "AM_ManagedObjectData");
                    ps.setString(2, "RESPONSETIME");
                    ps.setString(3, "RESID");
                    ps.setInt(4, 14803);
                    ps.executeUpdate();
                }
            }else{
                AMLog.debug("AMServicePackFixes14 ::: addResponseTimeAttrforNginx :: Monitor type not exist");
            }
        } catch (Exception e) {
            // query holds the statement that was being prepared or run when the exception
            // happened, which shows which of the four inserts failed.
            AMLog.debug("Exception while Executing the query to insert response time attribute for Nginx Monitor : " + query);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Handles MySQL installs where the v13700 AM_URL update is recorded but CLIENTCERTPASSWORD
     * does not exist: the column is added as a blob and every row is filled with the encoded form
     * of an empty value, both in one batch.
     */
    public void fixingAM_URLCols() {

        try {
            if(DBUtil.hasGlobalConfigValue("am.url.columns.updated.v13700") && !DBUtil.isColumnExists("AM_URL","CLIENTCERTPASSWORD") && DBQueryUtil.isMysql()){
                ArrayList<String> queryList = new ArrayList<>();
                queryList.add("ALTER TABLE AM_URL ADD COLUMN CLIENTCERTPASSWORD blob DEFAULT ''");
                String query = "UPDATE AM_URL SET CLIENTCERTPASSWORD="+DBQueryUtil.encodetoBytes("")+"";
                queryList.add(query);
                AMBatchStmtExecutor.executeBatch(queryList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Exception while adding CLIENTCERTPASSWORD column for AM_URL");
        }
    }

    /**
     * Adds a hidden 'SNMP Priv Protocol' drop-down row (DES or AES_128, DES selected) to every
     * stored SNMP v3 credential whose security level is AUTHPRIV. Credentials are JSON arrays of
     * row objects in CREDENTIALDETAILS.CREDENTIALVALUES; each is written back, changed or not, and
     * am.snmpv3.credentiallists.updated marks the step done.
     */
    private static void updateSNMPV3CredentialLists() {

        if (!DBUtil.hasGlobalConfigValue("am.snmpv3.credentiallists.updated")) {
            ResultSet rs = null;
            PreparedStatement ps = null;
            try {
                JSONObject privProtocol = new JSONObject();
                JSONArray dropDownElementProperties = new JSONArray();
                JSONObject dropDownElement1 = new JSONObject();
                dropDownElement1.put("dropDownDisplayName", "DES");
                dropDownElement1.put("dropDownValue", "DES");
                dropDownElementProperties.put(dropDownElement1);
                JSONObject dropDownElement2 = new JSONObject();
                dropDownElement2.put("dropDownDisplayName", "AES_128");
                dropDownElement2.put("dropDownValue", "AES");
                dropDownElementProperties.put(dropDownElement2);
                // Each option pairs a display name with a stored value; 'AES_128' is shown to the
                // user while 'AES' is what gets stored.
                privProtocol.put("dropDownValuesAndProperties", dropDownElementProperties);
                privProtocol.put("rowName", "snmpPrivProtocol");
                privProtocol.put("rowDisplayName", "SNMP Priv Protocol");
                privProtocol.put("rowID", "snmpPrivProtocol");
                privProtocol.put("dropDownName", "snmpPrivProtocol");
                privProtocol.put("width", "25%");
                privProtocol.put("rowType", "dropDown");
                privProtocol.put("onChangeMethod", "");
                privProtocol.put("dropDownSelected", "DES");
                privProtocol.put("display", "none");

                String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";
                rs = AMConnectionPool.executeQueryStmt(query);
                String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
                ps = AMConnectionPool.getPreparedStatement(updateQuery);

                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    JSONArray credential = new JSONArray(jsonString);
                    for (int i = 0; i < credential.length(); i++) {
                        JSONObject obj = credential.getJSONObject(i);
                        // Only the row named snmpSecurityLevel decides; any other selected level
                        // leaves the array as it was.
                        if ("snmpSecurityLevel".equals(obj.get("rowName")) && "AUTHPRIV".equals(obj.get("dropDownSelected"))) {
                            // insert the priv protocol row just before the last row
                            Object temp = credential.get(credential.length() - 1);
                            // Example: rows [A, B, C] become [A, B, privProtocol, C]; index 2 is
                            // overwritten with the new row and C, saved in temp, is appended at
                            // index 3.
                            credential.put(credential.length() - 1, privProtocol);
                            credential.put(credential.length(), temp);
                            // break stops after one insertion, so a credential grows by exactly
                            // one row even if it held several security level rows.
                            break;
                        }
                    }

                    // Every SNMP v3 credential is written back with its own ID, including those
                    // left unchanged.
                    ps.setString(1, credential.toString());
                    ps.setInt(2, credId);
                    ps.executeUpdate();
                }
                DBUtil.insertIntoGlobalConfig("am.snmpv3.credentiallists.updated", "true");
            } catch (Exception ex) {
                AMLog.debug("AMServicePackFixes14: updateSNMPV3CredentialLists() : Exception " +ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
	/**
	* This method is introduced to update REST API methods in AM_ARGS table.
	*/
	public void updateRESTAPIMethod(){
	  
		try{
			// Replaces the stored key 'am.webclient.hostdiscovery.restapi.delete' in the Method
			// argument of RESTAPIMonitor monitors with the literal 'DELETE'; rows already holding
			// 'DELETE' no longer match, so the step has no flag and runs on every call.
			int typeID = Integer.parseInt(Constants.getTypeId("RESTAPIMonitor"));
			if(typeID != -1){
				String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("Method")+"='DELETE' WHERE "+DBQueryUtil.escapeDBColumn("Method")+"='am.webclient.hostdiscovery.restapi.delete'";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}catch(Exception e){
			AMLog.debug("updateRESTAPIMethod | Exception while updating the method value in AM_ARGS table");
			e.printStackTrace();
		}
  	}
	
	/**
	 * Deletes the custom_* entries from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING, except those ending in MinMaxAvgData. Runs only once.
	 */
	public void deleteStrayEntries() {
		if(DBUtil.getGlobalConfigValueasBoolean("isArchivedMappingStrayDeleted")){
			return;
		}
		// In LIKE, '_' matches any single character, so 'custom_%' matches every name starting
		// with 'custom' plus at least one more character; the second pattern keeps those that end
		// in MinMaxAvgData.
		String deleteQuery = "DELETE FROM AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING WHERE NAME LIKE 'custom_%' and NAME not LIKE 'custom_%MinMaxAvgData'";
		try {
			AMConnectionPool.executeUpdateStmt(deleteQuery);
			DBUtil.insertOrUpdateGlobalConfigValue("isArchivedMappingStrayDeleted", "true");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the old apmOracle.keystore file is present, it is backed up, stored with a regenerated password
	 * and renamed to the APM truststore path.
	 * Otherwise, when the truststore is missing, it is restored from the backup file; if the backup is missing
	 * or cannot be loaded, an empty keystore is created.
	 * When the truststore is present but the password config file is not, the truststore password is regenerated
	 * and the DBPOLL entry is deleted.
	 */
	public void renameAndUpdateOracleKeyStore() {

		File oldFileName = null;
		File backupFileName = null;
		File newFileName = null;
		FileOutputStream fileOutputStream = null;
		InputStream keyStoreStream =  null;

		try{
			
			// The legacy store is <user.dir>/Cert/apmOracle.keystore; the target and backup
			// locations come from fixed constants.
			oldFileName = new File(System.getProperty("user.dir", ".") + File.separator + "Cert"+ File.separator + "apmOracle.keystore");
			newFileName = new File(Constants.APM_TRUSTSTORE_PATH);	
			backupFileName = new File(Constants.APM_TRUSTSTORE_BACKUP_PATH);
			boolean isBackupCorrupted = false;
						
			// One KeyStore instance of the type FIPSUtil chooses is used by whichever branch runs,
			// either to load the legacy file or the backup.
			KeyStore ks = KeyStore.getInstance(FIPSUtil.getKeyStoreType());
            
			String password = null;
			String newPassword = null;
			
			if(!newFileName.getParentFile().exists()){
				// Create the parent folder of the truststore
				newFileName.getParentFile().mkdirs();
			}
			
			if(oldFileName.exists()){
				// A copy with the current time in its name is made before the file is rewritten in
				// place, so each call that finds the legacy file leaves its own backup.
				File backupFile = new File(System.getProperty("user.dir", ".") + File.separator + "Cert"+ File.separator + "apmOracle_backup_"+System.currentTimeMillis()+".keystore");
				FileUtils.copyFile(oldFileName, backupFile);	//backup apmOracle.keystore file
				// The legacy store is opened with its fixed old password and saved with the newly
				// generated truststore password.
				password = "appmanager";
				newPassword = CertificateUtil.regenerateTrustStorePasswordForAPM();
				keyStoreStream = new FileInputStream(oldFileName);
				ks.load(keyStoreStream, password.toCharArray());
				
				// The input stream is still open while this output stream truncates the same file;
				// KeyStore.load has already read the whole store into memory, so store writes the
				// complete content back.
				fileOutputStream = new FileOutputStream(oldFileName);
				//Update keystore with the new password
				AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Updating the keystore file with the new password...");
				ks.store(fileOutputStream, newPassword.toCharArray());
				
				keyStoreStream.close();
				fileOutputStream.close();
				
				// After the rewrite the file is moved to the truststore path, and the new password
				// is stored through AMSecurityUtil and handed to APMCertificateManager so later
				// opens use it.
				oldFileName.renameTo(newFileName);
				AMSecurityUtil.setAPMTrustStorePassword(newPassword);
				APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
				APMCertificateManager.getInstance().setTrustStorePass(newPassword);
				//update global config
				if (!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
					DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");
				}
				//update password for all the keys in the truststore
				APMKeystore keystore =  APMKeystore.openAPMTrustStoreFile();
				if (keystore != null) {
					Enumeration<String> aliases = keystore.getAliases();
					while (aliases.hasMoreElements()) {
						String alias = aliases.nextElement();
						if (keystore.isKeyEntry(alias)) {
							PrivateKey key;
							try {
								key = keystore.getKey(alias, password); //Old certificate password will be "appmanager"
								Certificate[] chain = keystore.getCertificateChain(alias);
								keystore.setKeyEntry(alias, key, chain);
							} catch (UnrecoverableKeyException uke) {
								uke.printStackTrace();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:"+alias);
							} 
					    }
					}
					keystore.saveKeystore();
					
					//Backup keystore
					AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Password updated Successfully => taking backup of the keystore file... ");
					keystore.backupKeystore();
				}
			}
			else{
				
				// While data pre-population runs, the restore and password regeneration below are
				// skipped entirely.
				if(!Boolean.getBoolean("isDataPrePopulationStart")) {
					
					if(!newFileName.exists()){
						AMLog.debug("apm.keystore file is not present => is backup file present : " + backupFileName.exists());
						if(backupFileName.exists()){
							
							String currPassword = null; // current truststore password
							
							// With neither the password config file nor the dbpollEntry flag, the
							// backup's password is still kept in DBPOLL: it is read, the DBPOLL
							// row deleted and the flag set. Otherwise the current password comes
							// from AMSecurityUtil.
							if(!new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists() && !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
								currPassword = AMSecurityUtil.getKeyStorePasswordFromDBPoll();
								AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'"); // Deleting password from DBPOLL
								DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							}else{
								currPassword = AMSecurityUtil.getAPMTrustStorePassword();
							}
							
							// Read after the DBPOLL branch, so the restored file is saved under
							// the password AMSecurityUtil returns at this point, which may differ
							// from currPassword.
							newPassword = AMSecurityUtil.getAPMTrustStorePassword(); // password for the truststore restored from the backup
							
							keyStoreStream = new FileInputStream(backupFileName);
							
							try{
								ks.load(keyStoreStream, currPassword.toCharArray());
								
								fileOutputStream = new FileOutputStream(newFileName);
								
								ks.store(fileOutputStream, newPassword.toCharArray());
								APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
								APMCertificateManager.getInstance().setTrustStorePass(newPassword);
								APMKeystore keystore =  APMKeystore.openAPMTrustStoreFile();
								// openAPMTrustStoreFile returning null counts as a corrupt backup
								// and leads to the empty-keystore fallback below.
								if (keystore == null) {
									isBackupCorrupted = true;
								}else{
								Enumeration<String> aliases = keystore.getAliases();
								while (aliases.hasMoreElements()) {
									String alias = aliases.nextElement();
									if (keystore.isKeyEntry(alias)) {
										PrivateKey key;
										try {
											key = keystore.getKey(alias, currPassword);
											Certificate[] chain = keystore.getCertificateChain(alias);
											keystore.setKeyEntry(alias, key, chain);
										} catch (UnrecoverableKeyException uke) {
											uke.printStackTrace();
											AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:"+alias);
										} 
								    }
								}
								keystore.saveKeystore();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Keystore file created successfully from backup!");
								}
							} catch (Exception e) {
								// Any failure while loading or rewriting the backup, for example a
								// wrong currPassword, also marks it as unusable.
								isBackupCorrupted = true;
								e.printStackTrace();
							}
						}
						
						// Runs both when no backup exists and when restoring it failed; the DBPOLL
						// entry is removed at most once thanks to the dbpollEntry flag, then an
						// empty store is created at the truststore path.
						if(isBackupCorrupted || !backupFileName.exists()){
							
							if(!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
								AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'");
								DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							}
							
							AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Unable to load or find the backup keystore file!");								
							// Create a new empty keystore
							CertificateUtil.createNewEmptyKeystore(ks, newFileName);						
						}
					}
					else{ // keystore is already present
						// Regenerate the truststore password and remove its entry from DBPOLL
						
						if(!new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists()&& !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")){
							// Here the truststore file exists but its password is still only in
							// DBPOLL, so a new password is generated, the DBPOLL row removed and
							// the flag set, which stops this branch on later calls.
							CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
							String query = "DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'";
							AMConnectionPool.executeUpdateStmt(query);
							DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true"); //update global config
							AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> DBpoll entry is deleted & config file is created!");
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// Both streams are closed again here on every path; the legacy branch already closed
			// them before renaming, and closing a file stream a second time has no effect.
			if(keyStoreStream != null){
				try{
					keyStoreStream.close();
				}catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
			if(fileOutputStream != null){
				try{
					fileOutputStream.close();
				}catch (IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * Sets the allowed EUM agent limit to 20, or to the agent count rounded up to the next ten when there are 20 or more agents.
	 */
	private void addMaximumLimit_EUMAgent() {
		if(DBUtil.hasGlobalConfigValue("am.eumagent.allowed.limit")){
			return;
		}
		try {
			int agentCount = DBUtil.getTotalEUMAgentCount();
			// Fewer than 20 agents always store 20; from 20 upwards the stored limit comes from
			// MathUtil.roundOffNextNearestTen(agentCount). The key is tested with
			// hasGlobalConfigValue, so a stored limit is never recalculated here.
			if(agentCount < 20){
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", "20");
			}else{
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", Integer.toString(MathUtil.roundOffNextNearestTen(agentCount)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Alters the COUNTRY column of AM_INPRODAD_DETAILS to a text type:
	 * mssql - VARCHAR(MAX), pgsql - TEXT, mysql - TEXT. Runs only once.
	 */
	private void alterInProdAdCountryType() {
		if(DBUtil.hasGlobalConfigValue("am.inprodad.country.varcharToText")) {
			return;
		}
		ResultSet rs = null;
		
		try {
			if(DBQueryUtil.isMssql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY VARCHAR(MAX)");
			}else if(DBQueryUtil.isPgsql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS ALTER COLUMN COUNTRY TYPE TEXT");
			}else if(DBQueryUtil.isMysql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_INPRODAD_DETAILS MODIFY COLUMN COUNTRY TEXT");
			}
			// Written even on a database that matches none of the three branches, so such a
			// database is not tried again.
			DBUtil.insertIntoGlobalConfig("am.inprodad.country.varcharToText", "true");
		}catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: alterInProdAdCountryType() :: Error altering the column type of COUNTRY IN AM_INPRODAD_DETAILS table due to error: "+exp.getMessage());
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		
	}
	
	/**
	 * Updates the AmazonServices argument of Amazon monitors with ALB and NLB.
	 */
	private void updateAmazonServicesWithELBService() {
		// Each service value has its own global key as the last argument, so ALB and NLB are
		// tracked separately.
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices","ALB","am.aws.update.amazonservices.elb");
		DBUtil.updateARGSColumnValue("Amazon","AmazonServices", "NLB","am.aws.update.amazonservices.nlb");
	}
	
	/**
	 * This method encrypts passwords present in AM_HOSTINFO. This method will be executed only once.
	 */
	private static void encryptHostInfoPasswordColumns() {
		// Encodes AUTHPASSWORD and PRIVPASSWORD of every AM_HOSTINFO row in one UPDATE, with
		// encodetoBytes given the column names so the stored values are the input. The flag
		// am.host.info.encode.pwds has to stay set afterwards: running the UPDATE again would
		// encode values that are already encoded.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.host.info.encode.pwds")) {
			AMLog.debug("Inside : encryptHostInfoPasswordColumns()");
			try {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_HOSTINFO SET AUTHPASSWORD ="+DBQueryUtil.encodetoBytes("AUTHPASSWORD", true) + ", PRIVPASSWORD ="+DBQueryUtil.encodetoBytes("PRIVPASSWORD", true));
				DBUtil.insertIntoGlobalConfig("am.host.info.encode.pwds", "true");
			}catch(Exception ex) {
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes14: encryptHostInfoPasswordColumns() : Exception "+ex.getMessage());
			}
		}

	}
	
	/**
	 * Adds the DB-DBCC CHECKDB and DB-DBCC INDEX data collection entries for MSSQL templates when missing,
	 * and sets the poll frequency of enabled DBCC components polled at 0 or 60 to 1440.
	 */
	private void updateMonitorDataCollectionForDBCCCHECKDBComponents() {
		ResultSet rs = null;
		//Add the DB-DBCC CHECKDB entry for MSSQL templates when none exists.
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC CHECKDB' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
			// If even one template already has the entry, no insert is made for any template;
			// otherwise every MSSQL-TEMPLATE object gets one row with status 'false' and poll
			// frequency -1.
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC CHECKDB','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		//Add the DB-DBCC INDEX entry for MSSQL templates when none exists.
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MONITOR_DISABLECOLLECTION WHERE COMPONENTNAME='DB-DBCC INDEX' AND RESOURCEID IN (SELECT RESOURCEID from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE')");
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_MONITOR_DISABLECOLLECTION SELECT RESOURCEID,'DB-DBCC INDEX','false',-1,NULL from AM_ManagedObject WHERE TYPE='MSSQL-TEMPLATE'");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		//Set Poll-Frequency = 1440 for enabled DBCC components of databases polled at 0 or 60.
		try {
			Vector resList = new Vector();
			// Collects object IDs of types DataBase and MSSQL-DB-server whose enabled DBCC entries
			// poll at 0 or 60; the list then limits the UPDATE through
			// DataCollectionControllerUtil.getCondition.
			String query = "SELECT AM_ManagedObject.RESOURCEID as RESOURCEID FROM AM_ManagedObject JOIN AM_MONITOR_DISABLECOLLECTION ON AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID AND AM_MONITOR_DISABLECOLLECTION.COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND (AM_ManagedObject.TYPE='DataBase' OR AM_ManagedObject.TYPE='MSSQL-DB-server') AND STATUS='true' AND AM_MONITOR_DISABLECOLLECTION.POLL_FREQUENCY IN (0,60)";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				resList.add(rs.getString("RESOURCEID"));
			}
			
			if(resList.size() > 0) {
				// The UPDATE repeats the STATUS and POLL_FREQUENCY filters, so only the rows that
				// made an ID qualify change and a later call finds nothing left. Example: an
				// enabled DB-DBCC INDEX row at 60 becomes 1440, while one at 720 is untouched.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_MONITOR_DISABLECOLLECTION SET POLL_FREQUENCY=1440 WHERE COMPONENTNAME IN ('DB-DBCC CHECKDB','DB-DBCC INDEX') AND STATUS='true' AND POLL_FREQUENCY IN (0,60) AND "+DataCollectionControllerUtil.getCondition("RESOURCEID",resList));
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
	}
	
	/**
	 * 1. Adds the AM_ATTRIBUTES_EXT entries for attributes 3870 and 3871 when missing.
	 * 2. Changes the ATTRIBUTE_LEVEL of attributes 3833 and 3834 from 1 to 2 and disables their reports.
	 * 3. Adds the column "DBCCAGE" to the table AM_MSSQL_DBDETAILS.
	 */
	private void enableWidgetForMSSQLAttrs() {
		ResultSet rs = null;
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3870)";		
			rs = AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()) {
				// The positional INSERT gives all fourteen AM_ATTRIBUTES_EXT columns in table
				// order; both 3870 and 3871 read DBCCAGE from AM_MSSQL_DBDETAILS keyed by
				// DATABASEID, at attribute level 2 with reports off.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3870,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3871)";		
			rs = AMConnectionPool.executeQueryStmt(query);
			if(!rs.next()) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT VALUES(3871,'AM_MSSQL_DBDETAILS','DATABASEID','-1','DBCCAGE','COLLECTIONTIME',2,'',0,0,'AM_MinMaxAvgData' ,NULL,NULL,1)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		try {
			String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in (3833,3834) and ATTRIBUTE_LEVEL=1";		
			rs = AMConnectionPool.executeQueryStmt(query);
			// If either attribute is still at level 1, both are moved to level 2 with reports
			// disabled; once neither is at level 1 the update is skipped.
			if(rs.next()) {
				AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=2,REPORTS_ENABLED=0 where ATTRIBUTEID in (3833,3834)");
			}
	    } catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: enableWidgetForMSSQLAttrs() : Exception "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		//Add the DBCCAGE column
		DBUtil.addColumn("AM_MSSQL_DBDETAILS", "DBCCAGE", "INTEGER", null, null);
	}
	
	/**
	* Adds the global config entry dbAvailabilityCheck with the value false when it is missing.
	*/
	private void addDbAvailabilityCheck() {
		try {
			if(!DBUtil.hasGlobalConfigValue("dbAvailabilityCheck")) {
				DBUtil.insertOrUpdateGlobalConfigValue("dbAvailabilityCheck", "false");
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: addDbAvailabilityCheck() : Exception "+e.getMessage());
		}
	}

    /*
     * Method to delete Kubernetes threshold for Admin
     */
    public static void deleteKubernetesThresholdForAdmin() {
        try {
            // For each of the two named profiles, the predefined-threshold and pattern rows are
            // deleted while the AM_THRESHOLDCONFIG row still exists to supply the ID to their
            // subqueries; deleting the profile row first would leave those subqueries with nothing
            // to match.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status')");

            AMConnectionPool.executeUpdateStmt(
                    "DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Availability Status'");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");

            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status')");

            AMConnectionPool.executeUpdateStmt(
                    "DELETE FROM AM_THRESHOLDCONFIG WHERE NAME='Kubernetes Running Status'");

            // The flag am.ee.kubernetesthresholds.delete is written here but not tested in this
            // method; a second run finds no matching rows and deletes nothing.
            DBUtil.insertIntoGlobalConfig("am.ee.kubernetesthresholds.delete", "true");

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes14 :: deleteKubernetesThresholdForAdmin() :: Error occured while executing query. Error message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds ORIENTATION to AM_MONITORGROUP_FLASHVIEWCONFIG as NOT NULL with default 'left': VARCHAR
     * on PostgreSQL, NVARCHAR on MSSQL and VARCHAR with the UTF8 character set on MySQL.
     */
    private void addColumnForOrientationInBusinessView() 
{
    	
    	 try{
    		 
    		
        	if(DBQueryUtil.isPgsql())
        	{
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","VARCHAR(255)",null,"NOT NULL DEFAULT 'left'",true);
        	
        	}
        	else if(DBQueryUtil.isMssql()){
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","NVARCHAR(255)",null,"NOT NULL DEFAULT 'left'",true);

        		
        	}
        	else if(DBQueryUtil.isMysql())
        	{
        		DBUtil.addColumn("AM_MONITORGROUP_FLASHVIEWCONFIG","ORIENTATION","VARCHAR(255)",null,"CHARACTER SET UTF8 NOT NULL DEFAULT 'left'",true);
        		
        	}
                       
            			
    	 }catch (Exception e) {
    		 e.printStackTrace();
		}
    		
    }
    
    /**
     * Updates the predefined profile of attribute 79556 only while it still holds 'NotRunning',
     * 'Not used as of now' and 'Running' (case ignored): critical becomes 'Terminated,Failed',
     * warning 'Unknown', clear 'Running,Succeeded,Completed', with matching messages. After the
     * change the comparison fails, so later calls do nothing.
     */
    private void updateKubernetesThresholdProfile() {

        ResultSet rs = null;

        try {

            String query = "select * from AM_PATTERNMATCHERCONFIG where Id=(select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)";

            rs = AMConnectionPool.executeQueryStmt(query);

            String critical = null;

            String warning = null;

            String clear = null;

            // With no matching profile all three values stay null and equalsIgnoreCase on the
            // literals returns false, so nothing is updated.
            if (rs.next()) {

                critical = rs.getString("CRITICALTHRESHOLDVALUE");

                warning = rs.getString("WARNINGTHRESHOLDVALUE");

                clear = rs.getString("INFOTHRESHOLDVALUE");
            }

            if ("NotRunning".equalsIgnoreCase(critical) && "Not used as of now".equalsIgnoreCase(warning) && "Running".equalsIgnoreCase(clear)) {

                AMConnectionPool.executeUpdateStmt("Update AM_PATTERNMATCHERCONFIG SET CRITICALTHRESHOLDVALUE='Terminated,Failed', WARNINGTHRESHOLDVALUE='Unknown', INFOTHRESHOLDVALUE='Running,Succeeded,Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");

                AMConnectionPool.executeUpdateStmt("Update AM_THRESHOLDCONFIG  SET CRITICALTHRESHOLDMESSAGE='Status is Terminated or Failed', WARNINGTHRESHOLDMESSAGE='Status is Unknown', INFOTHRESHOLDMESSAGE='Status is Running or Succeeded or Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            AMLog.debug("AMServicePackFixes14: updateKubernetesThresholdProfile() : Exception " + ex.getMessage());

            return;

        } finally {

            AMConnectionPool.closeResultSet(rs);

        }

    }

    /**
     * On an admin server only, adds managedServerDownAlertPollCount with the value 1 when the key
     * is absent.
     */
    private void insertKeyForConsecutivePollCountForProbDownMail() {
        if (!DBUtil.hasGlobalConfigValue("managedServerDownAlertPollCount") && EnterpriseUtil.isAdminServer()) {
            AMLog.debug("Inside insertKeyForConsecutivePollCountForProbDownMail()");
            try {
            	DBUtil.insertIntoGlobalConfig("managedServerDownAlertPollCount","1");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes14 :: insertKeyForConsecutivePollCountForProbDownMail() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private static void updateUserPwdToEmptyForPlugin() {
        // This runs only in plugin mode, and only until the global config flag reads true.
        if (PluginUtil.isPlugin() && !DBUtil.getGlobalConfigValueasBoolean("am.update.plugin.userpwd.toempty")) {
            // One salt and one hash of the empty password are made per call and written to every
            // user except admin and systemadmin_enterprise.
            String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
            Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
            String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
            String hashedPassword = DefaultAuthenticationUtil.getHashedPassword("", passwordHashingSalt, passwordHashingAlgorithm);
            PreparedStatement ps = null;
            try {
                // A bcrypt hash carries its own salt, so only PASSWORD and ALGORITHM are set;
                // other algorithms also store the salt, wrapped by DBQueryUtil.encode as the third
                // parameter.
                String userPasswordQuery = isBCrypt ? "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=? WHERE USERNAME NOT IN ('admin','systemadmin_enterprise')" : "UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,SALT=" + DBQueryUtil.encode("?") + " WHERE USERNAME NOT IN ('" + "admin" + "','" + "systemadmin_enterprise" + "')";
                ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
                ps.setString(1, hashedPassword);
                ps.setString(2, passwordHashingAlgorithm);
                if (!isBCrypt) {
                    ps.setString(3, passwordHashingSalt);
                }
                AMConnectionPool.executeUpdateStmt(ps);
                DBUtil.insertOrUpdateGlobalConfigValue("am.update.plugin.userpwd.toempty","true");
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
        }
    }

    
    /**
     * Adds windowsEventAlertContent with the value false when the key is absent; an existing value
     * is kept.
     */
    private void insertKeyForWindowsEventAlertContent() {
        if (!DBUtil.hasGlobalConfigValue("windowsEventAlertContent")) {
            AMLog.info("Inside insertKeyForWindowsEventAlertContent()");
            try {
            	DBUtil.insertIntoGlobalConfig("windowsEventAlertContent", "false");
            } catch (Exception e) {
                AMLog.debug("AMervicePackFixes14 :: insertKeyForWindowsEventAlertContent() :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped during data pre-population. Otherwise, once under am.alter.v3trapaction.priv, adds
     * SECURITYLEVEL and PRIVPROTOCOL to AM_V3_TRAPACTION and resets every row to noAuthNoPriv with
     * empty protocols and encoded empty passwords.
     */
    private void alterAM_V3_TRAPACTION() {
        if (!Boolean.getBoolean("isDataPrePopulationStart"))
 {

            if (!DBUtil.hasGlobalConfigValue("am.alter.v3trapaction.priv")) {

                AMLog.debug("Inside alterAM_V3_TRAPACTION()");
                DBUtil.addColumn("AM_V3_TRAPACTION", "SECURITYLEVEL", "VARCHAR", "50", null, true);
                DBUtil.addColumn("AM_V3_TRAPACTION", "PRIVPROTOCOL", "VARCHAR", "20", null, true);

                String updatev3rows = "Update AM_V3_TRAPACTION set  AUTHPROTOCOL='' , AUTHPASSWORD=" + DBQueryUtil.encode("")
                        + ", PRIVPASWORD=" + DBQueryUtil.encode("") + ", PRIVPROTOCOL='', SECURITYLEVEL='noAuthNoPriv'";
                try {

                    if (DBQueryUtil.isMysql()) {

                        // On MySQL a column named USER is renamed to USERNAME first; the CHANGE
                        // clause also sets its type to varchar(255).
                        if (DBUtil.isColumnExists("AM_V3_TRAPACTION", "USER")) { 
                            String alterMySql = "ALTER TABLE AM_V3_TRAPACTION CHANGE USER USERNAME varchar(255) ;";
                            AMConnectionPool.executeUpdateStmt(alterMySql);
                        }

                    }

                    AMConnectionPool.executeUpdateStmt(updatev3rows);
                    DBUtil.insertIntoGlobalConfig("am.alter.v3trapaction.priv", "true");

                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.debug("Exception while executing alterAM_V3_TRAPACTION()" + ex.getMessage());
                }
            }
        }
    }
    /**
     * Runs the stored query am.audit.table.datatype.update.query, filled with each table name,
     * against every audit table of category CHANGES. A table that fails is logged and skipped; the
     * flag is still written, so those tables are not tried again.
     */
    private void updateAuditTableDataType() {

        ResultSet rs = null;
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.audit.table.datatype.update")) {
                return;
            }
        	String query = "select TABLENAME from AM_AUDIT_CREATEDTABLES_INFO WHERE CATEGORY = 'CHANGES'";
            rs = AMConnectionPool.executeQueryStmt(query);
            String tableName = null;
            while (rs.next()) {
                try {
                    tableName = rs.getString("TABLENAME");
                    query = DBQueryUtil.getDBQuery("am.audit.table.datatype.update.query", new String[] { tableName });
                    AMConnectionPool.executeUpdateStmt(query);
                } catch(Exception ex) {
                    AMLog.debug("AMServicePackFixes14: updatAuditTableDataType() : Exception  for the table name: " + tableName + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            DBUtil.insertOrUpdateGlobalConfigValue("am.audit.table.datatype.update","true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes14: updatAuditTableDataType() : Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Resets DISPLAYNAME to RESOURCENAME for every Disk object whose display name does not contain
     * 'DiskUtilization-'; a Disk displayed as 'DiskUtilization-C' keeps its name, any other Disk
     * shows its resource name.
     */
    private void updateDiskDisplayNameIfNonInEnglish() {
        if (!DBUtil.getGlobalConfigValueasBoolean("am.server.update.disk.displayname")) {
            AMLog.info("Inside updateDiskDisplayNameIfNonInEnglish");
            try {
                String query = "update AM_ManagedObject set DISPLAYNAME=RESOURCENAME where DISPLAYNAME not like '%DiskUtilization-%' and TYPE='Disk'";
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("am.server.update.disk.displayname","true");
            } catch (Exception e) {
                AMLog.debug("AMervicePackFixes14 :: updateDiskDisplayNameIfNonInEnglish :: Exception occurred=" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds PARENT_TABLENAME VARCHAR(80) to AM_SCRIPT_TABLES when it is absent. On MSSQL the column
     * is added without a default, the default '' is attached as a separate constraint and NULL
     * rows are set to ''; elsewhere DEFAULT '' is part of the ADD itself.
     */
    public static void addColumninAMScriptTables() {
        try {
            if (!DBUtil.isColumnExists("AM_SCRIPT_TABLES", "PARENT_TABLENAME")) {
                AMLog.debug("AMServicePackFixes14 :: addColumninAMScriptTables :: Adding Parent_TableName column in AM_Script_Tables");
                if(DBQueryUtil.isMssql()) {
                    DBUtil.addColumn("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "VARCHAR", "80",null);
                    DBQueryUtil.addDefaultConstraint("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPT_TABLES SET PARENT_TABLENAME='' WHERE PARENT_TABLENAME IS NULL");
                }
                else {
                    DBUtil.addColumn("AM_SCRIPT_TABLES", "PARENT_TABLENAME", "VARCHAR", "80","DEFAULT ''");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServiceOackFixes14 :: addColumninAMScriptTables : Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds VARBIND_FILTER_CONDITION VARCHAR(20) and VARBIND_FILTER VARCHAR(2000) to
     * AM_TRAPLISTENERCONFIG on every call, without defaults.
     */
    private static void alter_AM_TrapListenerConfig() {
       
    	try {
        	DBUtil.addColumn("AM_TRAPLISTENERCONFIG","VARBIND_FILTER_CONDITION","VARCHAR","20",null,true);
        	DBUtil.addColumn("AM_TRAPLISTENERCONFIG","VARBIND_FILTER","VARCHAR","2000",null,true);
        	
         }catch (Exception ex) {
		 	AMLog.debug("AMServicePackFixes14 :: alter_AM_TrapListenerConfig : Exception " + ex.getMessage());
			ex.printStackTrace();
	    } 
	        
    }

    /**
     * Adds CONNECTION_PCT as FLOAT(53) to AM_MYSQLSERVERTUNING on every call, with no default or
     * constraint.
     */
    private void addColumnConnectionPctToMySQLServerTuningTable() {
        try {
            /**
             * Column to store connected percent.
             */
            DBUtil.addColumn("AM_MYSQLSERVERTUNING", "CONNECTION_PCT", "FLOAT(53)",null,null);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: addColumnConnectionPctToMySQLDBTuningTable :: Exception occurred :: " + e.getMessage());
        }
    }

    /**
     * This method will add TIMEOUT Column in AM_OVM_ARGS Table for schedulable OVMs. Will run only once in execution
     */
    private void addTimeOutColForOVM() {

        /**
         * Using global config so as to run only once after successful execution of the query
         */
        if (!DBUtil.hasGlobalConfigValue("am.ovm.timeout.col.added")) {
            try {
                DBUtil.addColumn("AM_OVM_ARGS", "TIMEOUT", "INTEGER", null, "NOT NULL DEFAULT 300");
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() : OVM TIMEOUT column added successfully");

                /**
                 *   mssql leaves Null values in the newly added column, so they are updated with the default value.
                 */
                if (DBQueryUtil.isMssql()) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_OVM_ARGS set TIMEOUT=300 WHERE TIMEOUT IS NULL");
                    AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() : OVM TIMEOUT column default value updated successfully for mssql db.");
                }

                DBUtil.insertIntoGlobalConfig("am.ovm.timeout.col.added", "true");
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() | Executed successfully.");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes14.addTimeOutColForOVM() :: Adding TIMEOUT column in AM_OVM_ARGS table. Exception occured :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Two parts. Under MYSQL_DEFAULT_SSL_ADDED, every MYSQL-DB-server monitor gets an
     * AM_RESOURCECONFIG_EXT row with SSLENCRYPTION 'false'. The credential part runs on every
     * call, outside that check: every MYSQLDB:3306 credential lacking a useSSL row gets an
     * unchecked useSSL checkbox appended.
     */
    private void addDefaultSSLForMySQL() {
        String query = null;
        long resourceId = 1;
        ResultSet rs = null;
        String getResIDs = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MYSQL-DB-server'";
        try {

            if (!DBUtil.getGlobalConfigValueasBoolean("MYSQL_DEFAULT_SSL_ADDED")) {
                rs = AMConnectionPool.executeQueryStmt(getResIDs);
                while (rs.next()) {
                    resourceId = rs.getLong(1);
                    query = "INSERT INTO AM_RESOURCECONFIG_EXT " +
                            "(RESOURCEID, SSLENCRYPTION) values " +
                            "(" + resourceId + ",'false')";
                    AMConnectionPool.executeUpdateStmt(query);
                }
                AMConnectionPool.closeResultSet(rs);
            }
            // With the left join, a credential shared by several resources comes back once per
            // resource; each copy holds the text read before any update, so the same appended
            // array is written again with the same result.
            query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MYSQLDB:3306'";
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    boolean encryptionStatus = false;
                    JSONArray credential = new JSONArray(jsonString);
                    JSONObject sslCredObject = null;
                    int size = credential.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        // A credential counts as having SSL when any of its rows is named useSSL;
                        // the search stops at the first match.
                        if ("useSSL".equals(rowName)) {
                            encryptionStatus = true;
                            break;
                        }
                    }
                    if (!encryptionStatus) {
                        sslCredObject = new JSONObject();
                        sslCredObject.put("rowType", "checkbox");
                        sslCredObject.put("rowID", "useSSL");
                        sslCredObject.put("argsToHide", "");
                        sslCredObject.put("width", "25%");
                        sslCredObject.put("rowDisplayName", "am.webclient.mysql.connection.ssl.encryption.enabled");
                        sslCredObject.put("display", "display:table-row");
                        sslCredObject.put("rowName", "useSSL");
                        sslCredObject.put("argsToShow", "");
                        sslCredObject.put("checked", "");
                        // put at index length() appends the checkbox as the last row of the array.
                        credential.put(credential.length(), sslCredObject);
                        PreparedStatement updatePs = null;
                        try {
                            updatePs = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?");
                            updatePs.setString(1, credential.toString());
                            updatePs.setInt(2, credId);
                            AMConnectionPool.executeUpdateStmt(updatePs);
                        } finally {
                            AMConnectionPool.closePreparedStatement(updatePs);
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred while upadting credentialdetails:: " +e.getMessage());
            }
            // The credential part has its own catch, so this flag is written even if that part
            // failed.
            DBUtil.insertIntoGlobalConfig("MYSQL_DEFAULT_SSL_ADDED", "true");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred :: "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
     }

    /**
     * Replaces the primary key of AM_CUSTOMMAINTENANCE with (TASKID, STARTTIME, ENDTIME), so one
     * task can have several rows as long as the times differ; guarded by
     * am.maintenance.custom.multiple.
     */
    private void updatePrimaryKeyCustomMaintenance() {
        if(DBUtil.hasGlobalConfigValue("am.maintenance.custom.multiple"))
            return;
        ResultSet rs = null;

        try {
            if(DBQueryUtil.isMssql()) {
                // On MSSQL the constraint name is read from INFORMATION_SCHEMA because it is
                // generated, and STARTTIME and ENDTIME are made NOT NULL, which MSSQL requires of
                // primary key columns.
                rs = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='AM_CUSTOMMAINTENANCE'");
                String constraintName = "";
                if(rs.next()) {
                    constraintName = rs.getString("CONSTRAINT_NAME");
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP CONSTRAINT " + constraintName);
                }
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ALTER COLUMN STARTTIME DATETIME NOT NULL");
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ALTER COLUMN ENDTIME DATETIME NOT NULL");
            } else if(DBQueryUtil.isPgsql()) {
                // PostgreSQL names a primary key <table>_pkey by default, so the name is written
                // out here; MySQL drops it with DROP PRIMARY KEY.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP CONSTRAINT am_custommaintenance_pkey");
            } else if(DBQueryUtil.isMysql()) {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE DROP PRIMARY KEY");
            }
            AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_CUSTOMMAINTENANCE ADD CONSTRAINT PK_AM_CUSTOMMAINTENANCE PRIMARY KEY (TASKID,STARTTIME,ENDTIME)");
            DBUtil.insertIntoGlobalConfig("am.maintenance.custom.multiple","true");
        }
        catch (Exception exp) {
            exp.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: updatePrimaryKeyCustomMaintenance() :: Error altering the primary key over AM_CUSTOMMAINTENANCE due to error: " + exp.getMessage());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Adds CMVALUE (default -1) and CREDENTIALDETAILS (default 'nocm') to AM_URL when either is
     * absent; both addColumn calls run in that case, even if one column already exists.
     */
    public static void addCMValueToAM_URL() {
        if(!DBUtil.isColumnExists("AM_URL","CMVALUE") || !DBUtil.isColumnExists("AM_URL","CREDENTIALDETAILS")) {
            DBUtil.addColumn("AM_URL","CMVALUE", "BIGINT",null,"NOT NULL DEFAULT -1");
            DBUtil.addColumn("AM_URL","CREDENTIALDETAILS", "VARCHAR","10","NOT NULL DEFAULT 'nocm'");
            if(DBQueryUtil.isMssql()) {
                /**
                 * For MSSQL, a column added to an existing table may hold 'NULL' values instead of the declared default,
                 * so old rows are updated with the default values.
                 */
                try {
                    String updateQuery = "update AM_URL set CMVALUE=-1, CREDENTIALDETAILS='nocm' WHERE CMVALUE IS NULL OR CREDENTIALDETAILS IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                } catch (Exception e) {
                    AMLog.debug("addCMValueToAM_URL | Error while updating CMVALUE to AM_URL. Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
	/**
	 * Changes the column types of AM_URL in MySql and MsSql.
	 */
	private void changeAM_URLColumn() {
		// Skipped on PostgreSQL and once am.url.columns.updated.v14460 is set.
		if (DBUtil.hasGlobalConfigValue("am.url.columns.updated.v14460") || DBQueryUtil.isPgsql()) {
			return;
		}

		try {
			ArrayList<String> queryList = new ArrayList<String>();
			if (DBQueryUtil.isMysql()) {
				queryList.add("ALTER TABLE AM_URL MODIFY URL TEXT CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY QUERYSTRING TEXT CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY AVAILABILITYSTRING VARCHAR(250) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY UNAVAILABILITYSTRING VARCHAR(250) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY HEADERS VARCHAR(1000) CHARACTER SET UTF8");
				queryList.add("ALTER TABLE AM_URL MODIFY USERAGENT VARCHAR(1000) CHARACTER SET UTF8 DEFAULT ''");
				
			} else if (DBQueryUtil.isMssql()) {
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN QUERYSTRING NVARCHAR(MAX)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN AVAILABILITYSTRING NVARCHAR(250)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN UNAVAILABILITYSTRING NVARCHAR(250)");
				queryList.add("ALTER TABLE AM_URL ALTER COLUMN HEADERS NVARCHAR(1000)");
				
				ResultSet set = null;
				try {
					
					// The default constraint on USERAGENT has a generated name, so it is looked up
					// in the sys catalog views; it must be dropped before the type change and is
					// recreated with the fixed name dt_AM_URL_USERAGENT.
					String query = "SELECT default_constraints.name " +
							"FROM  sys.all_columns " +
							"INNER JOIN sys.tables ON all_columns.object_id = tables.object_id " +
							" INNER JOIN  sys.schemas ON tables.schema_id = schemas.schema_id " +
							" INNER JOIN sys.default_constraints ON all_columns.default_object_id = default_constraints.object_id " +
							"WHERE tables.name = 'AM_URL' " +
							"AND all_columns.name = 'USERAGENT'";
					
					set = AMConnectionPool.executeQueryStmt(query);
					String constraintName = null;
					
					if (set.next()) {
						// The name from the catalog passes through
						// AMSecurityUtil.matchTableNamePattern before it is placed in the DROP
						// statement.
						constraintName = AMSecurityUtil.matchTableNamePattern(set.getString("name"));
						queryList.add("ALTER TABLE AM_URL DROP CONSTRAINT " + constraintName);
						queryList.add("ALTER TABLE AM_URL ALTER COLUMN USERAGENT NVARCHAR(1000)");
						queryList.add("ALTER TABLE AM_URL ADD CONSTRAINT dt_AM_URL_USERAGENT DEFAULT '' for USERAGENT");
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes14 :: Exception while dropping constraint on USERAGENT column in AM_URL table. Exception occured :: " + e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closeResultSet(set);
				}
			}
			
			// On MSSQL, when no USERAGENT default exists or the lookup fails, the batch still runs
			// with the first four ALTER statements only, and the flag is written after it.
			AMBatchStmtExecutor.executeBatch(queryList);
			DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v14460", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: Changing URL column type in AM_URL table. Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Migrates the AddVMS value in the AM_ARGS table
	 */
	private void updateHyperVHostArgs() {
		// Maps old AddVMS values of Hyper-V-Server monitors to codes: 'Yes' becomes '2' and
		// 'False' becomes '1', other values stay. With the type unknown (-1) nothing changes and
		// the flag stays unset.
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("HyperV_VMDiscovery_Migrated")) {
				return;
			}

			int typeID = Integer.parseInt(Constants.getTypeId("Hyper-V-Server"));
			if (typeID != -1) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("AddVMS") + "='2' WHERE " + DBQueryUtil.escapeDBColumn("AddVMS") + "='Yes'");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("AddVMS") + "='1' WHERE " + DBQueryUtil.escapeDBColumn("AddVMS") + "='False'");
				DBUtil.insertIntoGlobalConfig("HyperV_VMDiscovery_Migrated", "true");
			}

		} catch (Exception e) {
			AMLog.debug("updateHyperVHostArgs | Exception while updating the AddVMS value in AM_ARGS table");
			e.printStackTrace();
		}
	}
	/*
	 * Adds AlwaysOn resource & db related predefined thresholds for individual attributes
	 * wrt MSSQL resource
	 */
	public void predefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr(){
		ResultSet rs = null;
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS")){
				return;
			}
			/**
			 * ONLY for the server threshold need to be generated.
			 */
			int thresholdId = -1;
			// On non-admin servers, eight profiles with consecutive IDs after max(ID) are created
			// for attributes 71064 to 71071 of MSSQL-DB-server, each as threshold, pattern and
			// predefined rows; with a maximum of 900 they get 901 to 908. Unlike the MySQL
			// variants, no per-monitor mappings are added.
			if (!EnterpriseUtil.isAdminServer() ) {
				thresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("SELECT MAX(ID) FROM AM_THRESHOLDCONFIG"));
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Role',3,'This is a preconfigured Threshold for  Replica Role', 'QL', -1, 'Replica Role is in resolving state', 'QL', -1,'Replica Role is in resolving state','QL',-1,'Replica Role is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Resolving','Resolving','Primary,Secondary')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71064,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO  AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Synchronization Health',3,'This is a preconfigured Threshold for Replica Synchronization Health', 'QL', -1, 'Replica Synchronization is not healthy', 'QL', -1,'Replica Synchronization is partially healthy','QL',-1,'Replica Synchronization is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71065,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO  AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Connection Status',3,'This is a preconfigured Threshold for Replica Connection Status', 'QL', -1, 'Replica is disconnected', 'QL', -1,'Replica is disconnected','QL',-1,'Replica is connected',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Disconnected','Disconnected','Connected')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71066,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica State',3,'This is a preconfigured Threshold for Replica State', 'QL', -1, 'Replica is in critical state', 'QL', -1,'Replica is in warning state','QL',-1,'Replica is in online state',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Offline,Pending Failover,Failed,Failed No Quorum','Pending','Online,Not Local')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71067,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization State',3,'This is a preconfigured Threshold for Database Synchronization State', 'QL', -1, 'Synchronization State of the database is critical', 'QL', -1,'Synchronization State of the database is in warning','QL',-1,'Synchronization State of the database is clear',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Synchronizing','Reverting,Initializing','Synchronizing,Synchronized')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71068,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization Health',3,'This is a preconfigured Threshold for Database Synchronization Health', 'QL', -1, 'Synchronization of the database is not healthy', 'QL', -1,'Synchronization of the database is partially healthy','QL',-1,'Synchronization of the database is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71069,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Failover Readiness',3,'This is a preconfigured Threshold for Failover Readiness', 'QL', -1, 'Database is not ready for failover (Failover is possible with data loss)', 'QL', -1,'Database is not ready for failover (Failover is possible with data loss)','QL',-1,'Database is ready for failover',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Data Loss','Data Loss','No Data Loss')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71070,"+thresholdId+",'MSSQL-DB-server')");

				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database State',3,'This is a preconfigured Threshold for Database State', 'QL', -1, 'Database is suspended', 'QL', -1,'Database is suspended','QL',-1,'Database is resumed',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Suspended','Suspended','Resumed')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values (71071,"+thresholdId+",'MSSQL-DB-server')");
			}
			// Also written on admin servers, where nothing was inserted.
			DBUtil.insertIntoGlobalConfig("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS","true");
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : PredefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr : Error occur in adding predefined thresholds for mssql alwayson availability replicas and databases attributes : "+e.getMessage());
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	 public void addMissedCleanupEntries() {
	        if (DBUtil.getGlobalConfigValueasBoolean("isMissedCleanupAdded")) {
	            return;
	        }
	        // Each call creates a new Timer with its own non-daemon thread. The task cancels the
	        // timer after it has run, which ends that thread.
	        final Timer timer = new Timer();
	        // The task is due one hour after this call; the flag is only checked here, and only
	        // the deferred task can set it.
	        Calendar date = Calendar.getInstance();
	        date.add(Calendar.HOUR, 1);
	        timer.schedule(new TimerTask() {

	            @Override
	            public void run() {
	            	addMissingCleanupEntries();
	            	timer.cancel();
	            }
	        }, date.getTime());
	        AMLog.logCleanupInfo("AMServicePackFixes : adding missed tables in AM_DataCleanupInfo scheduled at" + date.getTime().toString());
	    }
    
    /**
     * Makes sure each listed data table has a row in AM_DataCleanupInfo, inserting one where
     * absent, and writes isMissedCleanupAdded only if no insert failed. Most tables use
     * COLLECTIONTIME as their time column; four more are handled after the loop with DCTIME,
     * DISPATCH_DATE or STARTTIME.
     */
    private void addMissingCleanupEntries()
    {
        //This is dynamic way of adding missed entries
        ArrayList<String> tablesToCheck = new ArrayList<>();
        tablesToCheck.add("AM_NETWORKADAPTER");
        tablesToCheck.add("AM_SCHEDULEDTASKSMONITORDATA");
        tablesToCheck.add("AM_ApacheDetails");
        tablesToCheck.add("AM_DB2DATABASESTATUS");
        tablesToCheck.add("AM_DB2BUFFERPOOLSTATS");
        tablesToCheck.add("AM_DB2CONNECTION_AGENTS");
        tablesToCheck.add("AM_Script_Numeric_Data");
        tablesToCheck.add("AM_Script_String_Data");
        tablesToCheck.add("AM_PHPDETAILS");
        tablesToCheck.add("AM_MSSQLBUFFERDETAILS");
        
        tablesToCheck.add("AM_MSSQLGENERALDETAILS");

        tablesToCheck.add("AM_MSSQLLOCKDETAILS");

        tablesToCheck.add("AM_MSSQLLATCHES");

        tablesToCheck.add("AM_MSSQLCACHEDETAILS");
        
        tablesToCheck.add("AM_MSSQLMEMORYDETAILS");

        tablesToCheck.add("AM_MSSQLSQLDETAILS");
        tablesToCheck.add("AM_MSSQL_DATABASEDETAILS");

        tablesToCheck.add("AM_MSSQLACCESSMETHODDETAILS");

        tablesToCheck.add("AM_EJBTxData");
        tablesToCheck.add("AM_EJBPoolData");
        tablesToCheck.add("AM_EJBCacheData");
        tablesToCheck.add("AM_CAM_COLUMNAR_DATA");
        tablesToCheck.add("AM_JB_JDBCData");
        tablesToCheck.add("HostDataCollected");
        tablesToCheck.add("AM_DOTNET_PERFORMANCE");
        tablesToCheck.add("AM_DOTNET_APPSTATS");
        tablesToCheck.add("AM_URLData");
        tablesToCheck.add("AM_OAS_HostData");
        tablesToCheck.add("AM_OAS_ProcessData");
        tablesToCheck.add("AM_OAS_JVMData");
        tablesToCheck.add("AM_OAS_EJBData");
        tablesToCheck.add("AM_OAS_WebAppData");
        tablesToCheck.add("AM_OAS_ServletData");
        tablesToCheck.add("AM_OAS_JMSData");
        tablesToCheck.add("AM_OAS_HTTPServerData");
        tablesToCheck.add("AM_OAS_DataSourceData");
        tablesToCheck.add("AM_OAS_TOMCATRESPONSESTATS");
        tablesToCheck.add("AM_EVENTLOGMONITORDATA");
        tablesToCheck.add("AM_WSM_WebServiceData");
        tablesToCheck.add("AM_WSM_OperationData");
        tablesToCheck.add("OracleBufferGets");
        tablesToCheck.add("OracleDiskReads");
        tablesToCheck.add("OracleSessionWaits");
        tablesToCheck.add("TableSpaceStatusExt");
        tablesToCheck.add("AM_JDBCData");
        tablesToCheck.add("AM_WLS_ClusterData");
        tablesToCheck.add("AM_JDK15_VMINFO");
        tablesToCheck.add("AM_JDK15_THREADINFO");
        tablesToCheck.add("AM_JDK15_MEMORYINFO");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO");
        tablesToCheck.add("AM_WLI_BPM");
        tablesToCheck.add("AM_WLI_AI");
        tablesToCheck.add("AM_WLI_MB");
        tablesToCheck.add("AM_FILE");
        tablesToCheck.add("AM_DIR");
        tablesToCheck.add("AM_JMSData");
        tablesToCheck.add("AM_SAFData");
        tablesToCheck.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
        tablesToCheck.add("SessionInfoExt");
        tablesToCheck.add("OracleBlockers");
        tablesToCheck.add("OracleWaiters");
        tablesToCheck.add("OracleLocks");
        tablesToCheck.add("HostCpuMemDataCollected");
        tablesToCheck.add("HostSysLoadDataCollected");
        tablesToCheck.add("HostDiskUtilDataCollected");
        tablesToCheck.add("HostDiskIODataCollected");
        tablesToCheck.add("AM_SAP_BackgroundInfo");
        tablesToCheck.add("AM_SAP_BufferInfo");
        tablesToCheck.add("AM_SAP_DialogInfo");
        tablesToCheck.add("AM_SAP_EnqueueInfo");
        tablesToCheck.add("AM_SAP_OSInfo");
        tablesToCheck.add("AM_SAP_SpoolInfo");
        tablesToCheck.add("AM_DB2_TABLESPACESTATS");
        tablesToCheck.add("AM_DB2_ROWSTATS");
        tablesToCheck.add("AM_SYBASEDATABASEDETAILS");
        tablesToCheck.add("AM_SYBASEMEMORYDETAILS");
        tablesToCheck.add("AM_SYBASECONNECTIONDETAILS");
        tablesToCheck.add("AM_SYBASECOMMANDPROCESSDETAILS");        
        tablesToCheck.add("AM_NETWORKINTERFACE");
        tablesToCheck.add("AM_MYSQLQUERYSTATS");
        tablesToCheck.add("TableSpaceDetails");
        tablesToCheck.add("AM_JVMFreeMemoryData");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_BGC");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_BGC");
        tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_AGC");
        tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_AGC");
        tablesToCheck.add("AM_JDK15_GCINFO");
        tablesToCheck.add("AM_JB_EJBData");
        tablesToCheck.add("AM_EJBMethodDetails");
        tablesToCheck.add("AM_JVMData");
        tablesToCheck.add("AM_WLS_ThreadData");
        tablesToCheck.add("AM_WLS_ServletData");
        tablesToCheck.add("AM_WLS_WebAppData");
        tablesToCheck.add("AM_WLS_JDBCData");
        tablesToCheck.add("AM_MYSQLDBTUNING");
        tablesToCheck.add("AM_MYSQLPERFORMANCE");
        tablesToCheck.add("AM_MYSQLSERVERTUNING");
        tablesToCheck.add("AM_MYSQLTABLELOCKS");
        tablesToCheck.add("AM_MYSQLMEMORY");
        tablesToCheck.add("InstanceStatus");
        tablesToCheck.add("TableSpaceStatus");
        tablesToCheck.add("SgaStatus");
        tablesToCheck.add("DataFiles");
        tablesToCheck.add("SessionInfo");
        tablesToCheck.add("RollbackData");
        tablesToCheck.add("AM_CAM_STRING_DATA"); 
        tablesToCheck.add("AM_CAM_NUMERIC_DATA");
        tablesToCheck.add("AM_ManagedObjectData");
        
        // correctedList only feeds the log line; isProblemOccured decides whether the flag is
        // written.
        List<String> correctedList = new ArrayList<>();
        boolean[] temp = null;
        boolean isProblemOccured = false;
        
        for(int i = 0; i < tablesToCheck.size(); i++)
        {
        	temp = checkAndInsertCleanupValues(tablesToCheck.get(i),"COLLECTIONTIME");
            // temp[0] says the entry was absent and temp[1] that no error happened. Tables that
            // already had an entry are neither logged nor counted; an absent entry whose insert
            // failed counts as a problem, while a failed lookup returns {false, false} and is not
            // counted.
            if(temp[0])
            {
                if(temp[1])
                {
                    correctedList.add(tablesToCheck.get(i));
                }
                else
                    isProblemOccured = true;
            }
        }
        
        // AM_HOST_PROCESS_INSTANCE requires special handling
        
        temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_INSTANCE","DCTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_HOST_PROCESS_INSTANCE");
            }
            else
                isProblemOccured = true;
        }
        
        temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_CPUMEM","DCTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_HOST_PROCESS_CPUMEM");
            }
            else
                isProblemOccured = true;
        }
        
        temp = checkAndInsertCleanupValues("SMS_OUT","DISPATCH_DATE");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("SMS_OUT");
            }
            else
                isProblemOccured = true;
        }
        temp = checkAndInsertCleanupValues("AM_ManagedObjectDataCollectionInfo","STARTTIME");
        if(temp[0])
        {
            if(temp[1])
            {
                correctedList.add("AM_ManagedObjectDataCollectionInfo");
            }
            else
                isProblemOccured = true;
        }
        AMLog.debug("AMServicePackFixes : Adding missing Cleanup Successful for the tables : "+correctedList);
        
        try {
        	// With any counted failure the key stays unset, so the next call to
        	// addMissedCleanupEntries schedules the check again for an hour later.
        	if(!isProblemOccured){
        		DBUtil.insertOrUpdateGlobalConfigValue("isMissedCleanupAdded","true");
            }
        	else {
        		AMLog.logCleanupInfo("AMServicepackfixes : Error Occured while adding missing entries in AM_DataCleanupInfo");
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * This method is used to check and insert the missed cleanup values.
     * Returns {entry was missing, insert succeeded}.
     */
    private boolean[] checkAndInsertCleanupValues(String tableName, String columnName)
    {
        boolean[] toReturn = new boolean[2];
        toReturn[0] = false;
        // The defaults mean 'entry already present, no error'.
        toReturn[1] = true;
        ResultSet rs=null;
        // The raw data cleanup time is read once per call and stored as SCHEDULE_INTERVAL of any
        // new row.
        String rawcleanupTime = DBUtil.getServerConfigValue("am.rawdata.cleanuptime");
        try
        {
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_DataCleanupInfo WHERE TABLENAME = '"+tableName+"'");
            if(!rs.next())
            {
                toReturn[0] = true;
                try
                {
                    // The ID comes from DBQueryUtil.getIncrementedID on AM_DataCleanupInfo; a new
                    // row starts with VALUE 0, MESSAGE 'NotExecuted', STATUS '3' and SCHEDULE '1'.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) VALUES("+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+",'"+tableName+"','"+columnName+"',0,'NotExecuted','3','1','"+rawcleanupTime+"')");
                }
                catch (Exception e) {
                    e.printStackTrace();
                    toReturn[1] = false;
                }
            }
        }
        catch (Exception e) {
            // A failing lookup returns {false, false}: not marked absent, but failed.
            AMLog.debug("AMServicePackFixes : Exception While adding missed table :"+tableName+" in AMDatacleanupinfo : "+e.getMessage());
            e.printStackTrace();
            toReturn[1] = false;
            return toReturn;
        }finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
        return toReturn;
    }
    
    /**
     * Moves SSLENCRYPTION from AM_MSSQLDETAILS into AM_RESOURCECONFIG_EXT and drops the old
     * column; the column's existence is the guard, so the copy can only happen while it is there.
     */
    private void migrateMSSQLSSLOptionToConfigTable()
    {
    	ResultSet rs = null;
        try
        {
        	if(DBUtil.isColumnExists("AM_MSSQLDETAILS","SSLENCRYPTION"))
        	{
            	rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_MSSQLDETAILS");
            	// The copy is skipped on an empty table, but the column is dropped either way.
            	if(rs.next()) {
            		AMConnectionPool.executeUpdateStmt("INSERT INTO AM_RESOURCECONFIG_EXT (RESOURCEID,SSLENCRYPTION) SELECT RESOURCEID,SSLENCRYPTION from AM_MSSQLDETAILS");
            	}
        		// Dropped only after the copy; if the INSERT throws, the column stays and the move
        		// is tried again on the next call.
        		DBUtil.dropColumn("AM_MSSQLDETAILS","SSLENCRYPTION");
        	}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	AMLog.debug("[AMServicePackFixes14 migrateMSSQLSSLOptionToConfigTable] Exception while moving SSLENCRYPTION column to AM_RESOURCECONFIG_EXT table");
        }
        finally{
			AMConnectionPool.closeResultSet(rs);
		}
    }
    
    /**
     * Adds KERBEROSAUTH VARCHAR(5), NOT NULL with default 'false', to AM_RESOURCECONFIG_EXT when
     * absent; on MSSQL rows left NULL are then set to 'false' in a separate try.
     */
    private void addKerberosAuthColumnForSQL()
    {
        try
        {
            if(!DBUtil.isColumnExists("AM_RESOURCECONFIG_EXT", "KERBEROSAUTH")){
        	DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "KERBEROSAUTH", "VARCHAR", "5", "DEFAULT 'false' NOT NULL", false);
        	if(DBQueryUtil.isMssql()) {
        		try {
        	      String updateQuery = "update AM_RESOURCECONFIG_EXT set KERBEROSAUTH='false' WHERE KERBEROSAUTH IS NULL";
        	      AMConnectionPool.executeUpdateStmt(updateQuery);
        		}catch(Exception e) {
                    AMLog.debug("[AMServicePackFixes14 addKerberosColumn] Exception while adding default value to KERBEROSAUTH in AM_RESOURCECONFIG_EXT table");
        			e.printStackTrace();
        		}
        	}
        	}
            }catch(Exception e) {
                e.printStackTrace();
                AMLog.debug("[AMServicePackFixes14 addKerberosColumn] Exception while adding KERBEROSAUTH column to AM_RESOURCECONFIG_EXT table");
            }
    }

	/**
	 * isFreshInstallation stays "true" unless DBINITIALISED exists; the same choice is made in
	 * insertKeyforRCAOrdering, insertKeyToShowPingResponseinAvailRCA and
	 * insertKeyToAWSS3BucketsCloudWatchAPIOption. An existing key is never changed.
	 */
	private void insertKeyToTruncateClearMessage() {
		
		if(!DBUtil.hasGlobalConfigValue("am.rca.truncate.healthmessage.forclearalert")) {
			try {
				String isFreshInstallation = "true";
				if (DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("am.rca.truncate.healthmessage.forclearalert", isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyToTruncateClearMessage() - truncate clear message key inserted with value : " + isFreshInstallation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds rcaLimitEnabled=true and rcaLimitValue=10000 separately, each only when that key is
	 * absent.
	 */
	private void addRCALimitKey()
	{
		try {
			if (!DBUtil.hasGlobalConfigValue("rcaLimitEnabled")) {
				DBUtil.insertIntoGlobalConfig("rcaLimitEnabled", "true");
			}
			if (!DBUtil.hasGlobalConfigValue("rcaLimitValue")) {
				DBUtil.insertIntoGlobalConfig("rcaLimitValue", "10000");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the JVM default time zone ID, for example 'UTC', as ServerTimeZone on every call, so
	 * the key follows changes of the server's zone.
	 */
	private void insertOrUpdateTimeZoneIdInGlobalConfig()
	{
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("ServerTimeZone", TimeZone.getDefault().getID());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14.insertOrUpdateTimeZoneIdInGlobalConfig() | Exception while updating time zone in AM_GLOBALCONFIG table due to "+e.getMessage());
		}
	}
	
	/**
	 * Calls AMMailAction.saveNotificationActions for every action profile of TYPE 3 except
	 * 'Restart The Service', passing the action ID, 0, 0, 2 and false, once under the key 'Execute
	 * Program Action Status'.
	 */
	private void addDefaultEntryForExecuteProgramActionStatus()
	{
		boolean isActionsAlreadyAdded = DBUtil.getGlobalConfigValueasBoolean("Execute Program Action Status");
		if(!isActionsAlreadyAdded) {
			String getActionIds = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE = 3 AND NAME != 'Restart The Service'";
			ResultSet rs = null;
			long actionId = 0l;
			
			try {
				rs = AMConnectionPool.executeQueryStmt(getActionIds);
				while(rs.next()) {
					actionId = rs.getLong("ID");
					AMMailAction.saveNotificationActions(actionId, 0l, 0l, 2, false);
				}
				DBUtil.insertOrUpdateGlobalConfigValue("Execute Program Action Status", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes14 :: addDefaultEntryForExecuteProgramActionStatus() - Error occurred in this function. Error messsage is : "+e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}

	/**
	 * Moves the row objects of each MSSQL_Cluster (networks, nodes, resource groups, disks) from
	 * the cluster's parent to the cluster itself, and rewires attribute dependencies and RCA
	 * mappings to match; runs once under UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER.
	 */
	private void updateMSSQLClusterDetails(){
		ResultSet rs = null;
		String updateQuery=null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER")){
				String selectQuery="select mo.RESOURCEID ,pcm.PARENTID from AM_ManagedObject mo"+
						" inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE='MSSQL_Cluster'";
				rs = AMConnectionPool.executeQueryStmt(selectQuery);
				while(rs.next()){
					// MySQL does not let a subquery read the table being updated, so the inner
					// select is wrapped in a derived table named temp; the other databases use the
					// plain subquery.
					if(DBQueryUtil.isMysql()){
						updateQuery="update AM_PARENTCHILDMAPPER set AM_PARENTCHILDMAPPER.PARENTID="+rs.getString("RESOURCEID")+
								"  where AM_PARENTCHILDMAPPER.CHILDID in (SELECT * FROM(select mo.RESOURCEID from AM_ManagedObject mo"+
								" inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE in"+
								" ('MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_ResourceGroup_ROW','MSSQL_Cluster_Disk_ROW')"+
								" and pcm.PARENTID="+rs.getString("PARENTID")+")temp)";
					}
					else{
						updateQuery="update AM_PARENTCHILDMAPPER set PARENTID="+rs.getString("RESOURCEID")+" where CHILDID in"+
								" (select mo.RESOURCEID from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID"+
								" where mo.TYPE in ('MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_ResourceGroup_ROW','MSSQL_Cluster_Disk_ROW')"+
								" and pcm.PARENTID="+rs.getString("PARENTID")+")";
					}
					AMConnectionPool.executeUpdateStmt(updateQuery);
					// Points RCA mappings with child attribute 71015, 71019, 71024 or 71034 at the
					// cluster, with 71001 as the parent attribute.
					AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID="+rs.getString("RESOURCEID")
							+",PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID in (71015,71019,71024,71034)");
				}
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=3 where ATTRIBUTEID in (71016,71017,71020,71021,71022,71025,"
						+ "71026,71027,71028,71029,71030,71031,71032,71035,71036,71037,71038,71039)");
				// Builds two-level chains: 71014 under 71015 and 71015 under 71001, and likewise
				// for 71018 and 71019, 71023 and 71024, and 71033 and 71034.
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71015 where CHILDID=71014");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71019 where CHILDID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71024 where CHILDID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71034 where CHILDID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71034");
				// The first update of each pair makes the row-level attribute depend on another
				// attribute of the same resource; the second points the middle attribute at the
				// resource's parent from AM_PARENTCHILDMAPPER with attribute 71001.
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71015 where CHILD_RESOURCEATTRIBUTEMAPPERID=71014");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71019 where CHILD_RESOURCEATTRIBUTEMAPPERID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71024 where CHILD_RESOURCEATTRIBUTEMAPPERID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71034 where CHILD_RESOURCEATTRIBUTEMAPPERID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71034");
				DBUtil.insertOrUpdateGlobalConfigValue("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER", "true");
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: updatePrimaryKeyCustomMaintenance() :: Error updating MSSQL CLuster details due to error: "+exp.getMessage());
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Widens TRAPNAME of AM_TRAPLISTENERCONFIG to 255 characters. On MSSQL a column in a primary
	 * key cannot be altered, so the key is dropped before the change and rebuilt over (TRAPID,
	 * TRAPNAME) after it.
	 */
	private void alterTrapNameColumnLength() {
		if (!DBUtil.hasGlobalConfigValue("am.trap.trapname.length")) {
			try {
				if (DBQueryUtil.isMssql()) {
					DBQueryUtil.dropPrimayKeyConstraint("AM_TRAPLISTENERCONFIG");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG ALTER COLUMN TRAPNAME VARCHAR(255)");
					DBQueryUtil.addPrimaryKeyConstraint("AM_TRAPLISTENERCONFIG", "TRAPID, TRAPNAME");
				} else if (DBQueryUtil.isPgsql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG ALTER COLUMN TRAPNAME TYPE VARCHAR(255)");
				} else if (DBQueryUtil.isMysql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TRAPLISTENERCONFIG MODIFY TRAPNAME VARCHAR(255)");
				}
				DBUtil.insertIntoGlobalConfig("am.trap.trapname.length", "true");
				AMLog.debug("AMServicePackFixes14 :: alterTrapNameColumnLength() - AM_TrapListenerConfig : trapName length increased to 255");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds FREESIZE FLOAT(53) NOT NULL default -1 to AM_SYBASEDATABASEDETAILS; the column's
	 * existence is the guard, and on MSSQL every row is then set to -1.
	 */
	private void addColumnFreeSizeToSybaseDatabaseDetailsTable() {
		try{
			if(!DBUtil.isColumnExists("AM_SYBASEDATABASEDETAILS", "FREESIZE")) {
				DBUtil.addColumn("AM_SYBASEDATABASEDETAILS", "FREESIZE", "FLOAT(53)", null, "NOT NULL DEFAULT -1", false);
				if(DBQueryUtil.isMssql()){
					String updateQuery = "update AM_SYBASEDATABASEDETAILS set FREESIZE='-1'";
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addColumnFreeSizeToSybaseDatabaseDetailsTable :: Exception occurred :: " + e.getMessage());
		}
	}

	/**
	 * Adds the server config key am.servers.ping.retry.count with the value 2 when it is absent.
	 */
	private void insertKeyForServersPingRetry(){
		try{
			if(!DBUtil.hasServerConfigValue("am.servers.ping.retry.count")){
				DBUtil.insertIntoServerConfig("am.servers.ping.retry.count", "2", 0);		
			}
		}catch(Exception e){
			AMLog.debug("AMervicePackFixes14 :: insertKeyForServersPingRetry() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Makes HEADERS of AM_URL an unbounded text column (TEXT on MySQL and PostgreSQL,
	 * NVARCHAR(MAX) on MSSQL) once under am.url.columns.updated.v14600; it runs after
	 * changeAM_URLColumn, which set HEADERS to 1000 characters on MySQL and MSSQL.
	 */
	private void changeAM_URLHeadersColumn() {
		if(!DBUtil.hasGlobalConfigValue("am.url.columns.updated.v14600")) {
			try {
				if (DBQueryUtil.isMysql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL MODIFY HEADERS TEXT CHARACTER SET UTF8");
				}
				else if (DBQueryUtil.isMssql()){
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN HEADERS NVARCHAR(MAX)");
				}
				else if (DBQueryUtil.isPgsql()){
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_URL ALTER COLUMN HEADERS TYPE TEXT");
				}
				DBUtil.insertIntoGlobalConfig("am.url.columns.updated.v14600", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes14 :: Changing type of HEADERS column in  AM_URL table. Exception occured :: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes socket and query timeouts into every ORACLE-DB-server argument row once. The socket
	 * timeout is 5*(4*Constants.socketTimeOut) when that is positive, otherwise 300: a
	 * socketTimeOut of 15 gives 300, one of 30 gives 600. The query timeout is the
	 * am.query.timeout server config value, or 60 when that key is absent.
	 */
	public void updateTimeoutValuesForOracleMonitors(){
		if(!DBUtil.hasGlobalConfigValue("oracle.socketandquerytimeout.updatekey")){
			try{
				int typeID=Integer.parseInt(Constants.getTypeId("ORACLE-DB-server"));
				if(typeID!=-1){
					int socketTimeout = Constants.socketTimeOut > 0 ? (5 * (4 * Constants.socketTimeOut)) : 300;
					int queryTimeout = DBUtil.hasServerConfigValue("am.query.timeout") ? Integer.parseInt(DBUtil.getServerConfigValue("am.query.timeout")) : 60;
					String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("oracleSocketTimeout")+"="+socketTimeout+", "+DBQueryUtil.escapeDBColumn("oracleQueryTimeout")+"="+queryTimeout;
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
				// Also written when the type is unknown (-1), so the step is not repeated.
				DBUtil.insertIntoGlobalConfig("oracle.socketandquerytimeout.updatekey", "true");;
			}catch(Exception e){
				AMLog.debug("AMervicePackFixes14 :: updateTimeoutValuesForOracleMonitors() :: Exception occurred="+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes am.servers.ping.retry.count from server config whenever it is present.
	 */
	private void removeKeyForServersPingRetry(){
		try{
			if(DBUtil.hasServerConfigValue("am.servers.ping.retry.count")){
				DBUtil.deleteServerConfigValue("am.servers.ping.retry.count");		
			}
		}catch(Exception e){
			AMLog.debug("AMervicePackFixes14 :: removeKeyForServersPingRetry() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Moves am.server.availability.RCA.pingresponse from global config to server config and keeps
	 * PingTestConstants.ping_Response_RCA_Server_Enabled in step. With the key in neither table,
	 * server config gets true on a fresh install, false otherwise; with it only in global config,
	 * its boolean is copied and the global key deleted; with it in both, the global copy is
	 * deleted.
	 */
	private void insertKeyToShowPingResponseinAvailRCA(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse")){
				String isFreshInstallation="true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation="false";
				}
				DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", isFreshInstallation,7);
				PingTestConstants.ping_Response_RCA_Server_Enabled=Boolean.valueOf(isFreshInstallation);
			}else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse")){
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.availability.RCA.pingresponse")){
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", "true",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=true;
				}else{
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse", "false",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=false;
				}
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
			else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse")){
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}	
	}

	private void updateAmazonServicesWithSQSService(){
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "SQS", "am.aws.update.amazonservices.sqs");
	}

	/**
	 * Same shape as addDefaultSSLForMySQL for DB2-server monitors and DB2:50000 credentials,
	 * except that the credential part sits inside the DB2_DEFAULT_SSL_ADDED check and the checkbox
	 * label key is am.webclient.hostdiscovery.ssl.
	 */
	private void addDefaultSSLForDB2() {
		String query = null;
		long resourceId = 1;
		Vector<String> resIDs = DBUtil.getResIdsOfGivenResTypes("DB2-server");
		Iterator eachResID = resIDs.iterator();

		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("DB2_DEFAULT_SSL_ADDED")) {
				while (eachResID.hasNext()) {
					query = "INSERT INTO AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION) values (" + eachResID.next() + ",'false')";
					AMConnectionPool.executeUpdateStmt(query);
				}

				query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='DB2:50000'";

				ResultSet rs = null;
				PreparedStatement ps = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						
						int credId = rs.getInt(1);
						String jsonString = rs.getString(2);
						
						boolean encryptionStatus = false;
						JSONArray credential = new JSONArray(jsonString);
						JSONObject sslCredObject = null;
						
						int size = credential.length();
						for (int i = 0; i < size; i++) 
						{
							JSONObject objectInArray = credential.getJSONObject(i);
							String rowName = objectInArray.getString("rowName");
							if("useSSL".equals(rowName)) {
								encryptionStatus = true;
								break;
							}
						}
						
						if(!encryptionStatus) {
							sslCredObject = new JSONObject();
							sslCredObject.put("rowType", "checkbox");
							sslCredObject.put("rowID", "useSSL");
							sslCredObject.put("argsToHide", "");
							sslCredObject.put("width", "25%");
							sslCredObject.put("rowDisplayName", "am.webclient.hostdiscovery.ssl");
							sslCredObject.put("display", "display:table-row");
							sslCredObject.put("rowName", "useSSL");
							sslCredObject.put("argsToShow", "");
							sslCredObject.put("checked", "");
							
							credential.put(credential.length(), sslCredObject);
							
							// credId is an int read from the result set and is concatenated into
							// the SQL; the JSON text is bound as the only parameter.
							ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES"
									+ " = ? where CREDENTIALID" + " = " + credId);
							ps.setString(1, credential.toString());
							ps.executeUpdate();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForDB2 :: Exception occurred while upadting credentialdetails:: "+e.getMessage());
				} finally {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
				DBUtil.insertIntoGlobalConfig("DB2_DEFAULT_SSL_ADDED", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForDB2 :: Exception occurred :: " + e.getMessage());
		}
	}

	/**
	 * For every Script Monitor and every object whose type AM_MONITOR_TYPES lists with AMCREATED
	 * 'NO', links attribute 2204 under the type's health attribute: one AM_ATTRIBUTESDEPENDENCY
	 * row (health, 2204) and one AM_RCAMAPPER row (resource, health, resource, 2204) per monitor.
	 * Each batch has its own catch, and the flag is written in either case.
	 */
	public static void errorAttributeDependency() {
		if (!DBUtil.hasGlobalConfigValue("am.script.monitor.error.attribute.added")) {
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			ResultSet rs = null;
			try {
				String Query = "select RESOURCEID,TYPE from AM_ManagedObject where TYPE = 'Script Monitor' or TYPE in (select TYPENAME from AM_MONITOR_TYPES where AMCREATED='NO')";
				rs = AMConnectionPool.executeQueryStmt(Query);
				String attributesdependency = "insert into AM_ATTRIBUTESDEPENDENCY VALUES (?,?)";
				ps = AMConnectionPool.getPreparedStatement(attributesdependency);
				String rcamapperEntry = "insert into AM_RCAMAPPER values (?,?,?,?)";
				ps1 = AMConnectionPool.getPreparedStatement(rcamapperEntry);
				while (rs.next()) {
					Long resourceid = rs.getLong("RESOURCEID");
					String type = rs.getString("TYPE");
					// The health attribute ID is looked up in AMAttributesCache by monitor type
					// and parsed as a long for both statements.
					String healthid = AMAttributesCache.getHealthId(type);
					ps.setLong(1, Long.parseLong(healthid));
					ps.setLong(2, 2204);
					ps.addBatch();
					ps1.setLong(1, resourceid);
					ps1.setLong(2, Long.parseLong(healthid));
					ps1.setLong(3, resourceid);
					ps1.setLong(4, 2204);
					ps1.addBatch();
				}
				try {
					ps.executeBatch();
				} catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured  while executing dependency query:: "+e.getMessage());
				}
				try {
					ps1.executeBatch();
				} catch(Exception e) {
					e.printStackTrace();
					AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured  while executing RCA query:: "+e.getMessage());
				}
				DBUtil.insertIntoGlobalConfig("am.script.monitor.error.attribute.added", "true");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: In errorAttributeDependency. Exception occured :: "+e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}
	}
	
	/**
	 * Adds SORTBY BIGINT NOT NULL default 0 to AM_MYPAGE_WIDGETS when absent; on MSSQL every row
	 * is then set to 0.
	 */
	public static void addColumnSortByInMypageWidgetTable(){
		try {
			if(!DBUtil.isColumnExists("AM_MYPAGE_WIDGETS","SORTBY")){
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "SORTBY", "BIGINT", "", "DEFAULT 0 NOT NULL", true);
				if(DBQueryUtil.isMssql()){
					String updateQuery = "update AM_MYPAGE_WIDGETS set SORTBY=0";
					AMConnectionPool.executeUpdateStmt(updateQuery);
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addColumnSortByInMypageWidgetTable : Exception "+ e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Widens REFRESHTOKEN of AM_OAUTHPROVIDER to 5000: VARCHAR on PostgreSQL and the fallback
	 * database, VARBINARY on MSSQL, once under OAUTHPROVIDER_REFRESHTOKEN_COLUMN_UPDATED.
	 */
	private void alterAM_OAUTHPROVIDERTabularColumn() //NO I18N
	{
		if(!DBUtil.hasGlobalConfigValue("OAUTHPROVIDER_REFRESHTOKEN_COLUMN_UPDATED")) //NO I18N
		{
			PreparedStatement ps = null;
			try {
				String query = null;
				if(DBQueryUtil.isPgsql())
				{
					query = "ALTER TABLE AM_OAUTHPROVIDER ALTER COLUMN REFRESHTOKEN TYPE VARCHAR(5000)"; // No I18N
				}
				else if(DBQueryUtil.isMssql())
				{
					query = "ALTER TABLE AM_OAUTHPROVIDER ALTER COLUMN REFRESHTOKEN VARBINARY(5000)"; // No I18N
				}
				else{
					query = "ALTER TABLE AM_OAUTHPROVIDER MODIFY COLUMN REFRESHTOKEN VARCHAR(5000)"; // No I18N
				}

				ps = AMConnectionPool.getPreparedStatement(query);
				ps.executeUpdate();
				DBUtil.insertIntoGlobalConfig("OAUTHPROVIDER_REFRESHTOKEN_COLUMN_UPDATED","true");	// No I18N
			}
			catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Exception while altering 'REFRESHTOKEN' column in AM_OAUTHPROVIDER table. Exception occured :: " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * Adds disableAllTrapListeners and disableIndividualTrapListener, each false and each only
	 * when absent.
	 */
	private void insertTrapSurgeGlobalConfig() {
		try {
			if(!DBUtil.hasGlobalConfigValue("disableAllTrapListeners")) {
				DBUtil.insertIntoGlobalConfig("disableAllTrapListeners","false");
			}
			if(!DBUtil.hasGlobalConfigValue("disableIndividualTrapListener")) {
				DBUtil.insertIntoGlobalConfig("disableIndividualTrapListener","false");
			}
		}
		catch (Exception ex) {
			AMLog.debug("AMServicePackFixes14 :: Exception in insertTrapSurgeGlobalConfig() Exception occured :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Resizes LOCKWAIT in OracleBlockers to VARCHAR(50) through getAlterColumnQuery;
	 * OracleBlockersTableColumnSizeChange is set after the ALTER succeeds.
	 */
	private void alterLockwaitColumnInOracleMon() {
		if(!DBUtil.getGlobalConfigValueasBoolean("OracleBlockersTableColumnSizeChange")){

			String query =DBQueryUtil.getAlterColumnQuery("OracleBlockers","LOCKWAIT", "VARCHAR(50)");

			try {
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertOrUpdateGlobalConfigValue("OracleBlockersTableColumnSizeChange","true");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Error occured while Altering "+ "Table OracleBlockers , Message =" + e.getMessage());				
			}
		}
	}

	/**
	 * Makes sure the server config key am.restart.proberegenerationkey.timer exists with value 1,
	 * hides it from the UI on MySQL, and on every call starts probe key regeneration through
	 * EnterpriseUtil with false.
	 */
	private void initiateProbeKeyRegenarationTimer()
	{
		try
		{
			if(!DBUtil.hasServerConfigValue("am.restart.proberegenerationkey.timer")){

				DBUtil.insertIntoServerConfig("am.restart.proberegenerationkey.timer", "1", 0, true, 130,false,"AAM");//NO i18N
			}
			if(DBQueryUtil.isMysql()){
				String updateQuerry="UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='0' WHERE NAME='am.restart.proberegenerationkey.timer'";//NO i18N
				AMConnectionPool.executeUpdateStmt(updateQuerry);
			}
			EnterpriseUtil.intiateProbKeyRegeneration(false);

		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: Error occured while initiateProbeKeyRegenarationTimer , Message =" + e.getMessage());
		}
	}

	/**
	 * rca_sorting is stored as "true" unless DBINITIALISED exists, in which case it is "false"; an
	 * existing key is kept.
	 */
	private void insertKeyforRCAOrdering(){
		if(!DBUtil.hasGlobalConfigValue("rca_sorting")){
			try{
				String isFreshInstallation = "true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("rca_sorting", isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyforRCAOrdering() - key inserted with value : " +isFreshInstallation);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gives each server, database and backup type its own MSSQL-Backup object. Rows come ordered
	 * by DBNAME, BKUPTYPE; the first row of each BACKUPID renames that object in place, and later
	 * rows sharing that BACKUPID become new objects through MSSQLServerUtil.CheckandinsertAMMO,
	 * which receive that type's AM_MSSQL_BACKUP rows and copies of the old object's threshold and
	 * action mappings for 3833, 3834 and 3838.
	 */
	public void createOrUpdateMSSQLBackupMo(){		
		ResultSet rs = null;
		Vector<String> existingBackupIDs =  new Vector<String>();
		Map<Long,Long> newBackupIDs = new HashMap<Long,Long>();
		Map<String,String> backupDisplayNameMap = new HashMap<String,String>();
		Map<String,Integer> backupParentIDMap = new HashMap<String,Integer>();
		Map<String,Long> backupResourceIDMap = new HashMap<String,Long>();		
		Map<String,String> backupTypeMap = new HashMap<String,String>();
		
		if(!DBUtil.hasGlobalConfigValue("updateMSSQLBackupMos")){//NO I18N
			Statement updateStmt = null;
			Statement insert_stmt = null;
			try
			{
				rs = AMConnectionPool.executeQueryStmt("select mo.RESOURCEID as BACKUPID,BKUPTYPE,DBNAME,pcm.PARENTID,mo1.RESOURCENAME as SQLRESOURCE from AM_ManagedObject mo inner join  AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID inner join AM_MSSQL_BACKUP b on mo.RESOURCEID=b.RESOURCEID inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID where mo.TYPE='MSSQL-Backup' order by DBNAME,BKUPTYPE");
				updateStmt = AMConnectionPool.getConnection().createStatement(); 
				while(rs.next())
				{
					// Example: server 'sql01', database 'sales' and a BKUPTYPE that
					// MSSQLUtil.backupType maps to T give resource name 'sql01#T#sales' and
					// display name 'sales[BackupType:T]'.
					String backupResourceName = rs.getString("SQLRESOURCE")+"#"+ MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"#"+rs.getString("DBNAME");
					String backupDbsdispName = rs.getString("DBNAME")+"[BackupType:"+MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"]";
					// existingBackupIDs remembers which objects were already renamed; a further
					// row for the same ID goes into the four maps keyed by its new resource name,
					// so one entry remains per name.
					if(!existingBackupIDs.contains(rs.getString("BACKUPID"))){
						String query = "update AM_ManagedObject set RESOURCENAME='"+backupResourceName+"',DISPLAYNAME='"+backupDbsdispName+"' where RESOURCEID="+ rs.getLong("BACKUPID");
						existingBackupIDs.add(rs.getString("BACKUPID"));
						updateStmt.addBatch(query);
					}
					else{						
						backupDisplayNameMap.put(backupResourceName, backupDbsdispName);
						backupParentIDMap.put(backupResourceName, rs.getInt("PARENTID"));
						backupResourceIDMap.put(backupResourceName, rs.getLong("BACKUPID"));
						backupTypeMap.put(backupResourceName, rs.getString("BKUPTYPE"));
					}					
				}
				Iterator j = backupDisplayNameMap.keySet().iterator();
				while(j.hasNext())
				{
					String backupResourceName = (String) j.next();
					// CheckandinsertAMMO returns the resource ID of the object with that name
					// under the recorded parent; newBackupIDs maps that new ID to the original
					// backup ID for the copies below.
					int resID = MSSQLServerUtil.CheckandinsertAMMO(backupResourceName, "MSSQL-Backup",backupDisplayNameMap.get(backupResourceName), backupParentIDMap.get(backupResourceName));
					String query = "update AM_MSSQL_BACKUP set RESOURCEID="+ resID +" where RESOURCEID="+backupResourceIDMap.get(backupResourceName)+" and BKUPTYPE='"+backupTypeMap.get(backupResourceName)+"'"; 				
					newBackupIDs.put((long)resID,backupResourceIDMap.get(backupResourceName));
					updateStmt.addBatch(query);
				}
				updateStmt.executeBatch();
				updateStmt.clearBatch();
				insert_stmt = AMConnectionPool.getConnection().createStatement();

				for(Long backupDBId : newBackupIDs.keySet())
				{
					// INSERT ... SELECT copies the old object's threshold and action mappings for
					// 3833, 3834 and 3838 onto the new ID.
					String threshold_query = "insert into AM_ATTRIBUTETHRESHOLDMAPPER select "+backupDBId+", ATTRIBUTE,THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3833,3834,3838) and ID="+newBackupIDs.get(backupDBId);
					String thresholdaction_query = "insert into AM_ATTRIBUTEACTIONMAPPER select "+backupDBId+"  , ATTRIBUTE,SEVERITY,ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (3833,3834,3838) and ID="+newBackupIDs.get(backupDBId);
					insert_stmt.addBatch(threshold_query);
					insert_stmt.addBatch(thresholdaction_query);
				}				
				insert_stmt.executeBatch();
				insert_stmt.clearBatch();

				for(Long newbackupDBId : newBackupIDs.keySet())
				{
					// Cache entries are set for each new ID and the three attributes, keyed
					// '<id>_<attribute>'.
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3833);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3834);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+ "_" + 3838);
				}
				DBUtil.insertIntoGlobalConfig("updateMSSQLBackupMos", "true");
			}
			catch(Exception e)
			{
				AMLog.debug("AMServicePackFixes14 :: Updating the resoure name of the MSSQL-Backup Mos. Exception occured :: " + e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
				if(updateStmt != null)
				{
					try {
						updateStmt.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(insert_stmt != null)
				{
					try {
						insert_stmt.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		// Separate second step: showTableLevelBackupAttributes becomes true when any object has a
		// threshold mapped on attribute 3839 or 3864, otherwise false.
		if(!DBUtil.hasGlobalConfigValue("showTableLevelBackupAttributes")){ //NO I18N
			AMLog.debug("UpdateMSSQLBackupMo :: Enable/Diable show table level attributes"); //NO I18N
			try 
			{
				rs = AMConnectionPool.executeQueryStmt("select distinct ID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3839,3864)");
				if(rs.next()){
					DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","true"); //NO I18N
				}
				else{
					DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","false"); //NO I18N
				}
			} 
			catch (Exception e)
			{
				AMLog.debug("AMServicePackFixes14 :: Enabling/Disabling to show table level sql backup attributes . Exception occured :: " + e.getMessage());
				e.printStackTrace();				
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	
	/**
	 * Rebuilds each ORACLE-DB-server credential array without the rows named oracleSocketTimeout
	 * and oracleQueryTimeout, keeping the order of the rest, and writes every credential back once
	 * under am.oracle.credentiallists.updated. Example: [host, port, oracleSocketTimeout, user]
	 * becomes [host, port, user].
	 */
	private void removeTimeoutOptioninOraceCredTemplate() {

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.oracle.credentiallists.updated"))
			{
				String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='ORACLE-DB-server'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);
					JSONArray credential = new JSONArray(jsonString);
					JSONArray newCred =  new JSONArray();
					for(int i=0;i<credential.length();i++)
					{
						JSONObject jsonObjectValue = credential.getJSONObject(i);
						String rowName = FormatUtil.getString(jsonObjectValue.getString("rowName"));
						
						if(!("oracleSocketTimeout".equals(rowName) || "oracleQueryTimeout".equals(rowName)))
						{
							newCred.put(jsonObjectValue);
						}
					}
					ps = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = "+credId);
					ps.setString(1, newCred.toString());
					ps.executeUpdate();
				}
				DBUtil.insertIntoGlobalConfig("am.oracle.credentiallists.updated", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: removeTimeoutOptioninOraceCredTemplate :: Exception occurred :: "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		
	}
	
	/**
	 * Turns the old switch am.cmdb.sdpDoNotUpdateTicket, when it reads true, into an
	 * AM_HD_SETTINGS row (TYPE 2, ID 13, value UPDATE_NOTES of TicketSettings.UpdateTicketPolicy)
	 * and deletes the switch, which stops later calls from repeating it.
	 */
	private void updateTicketSettings() 
	{
		if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpDoNotUpdateTicket")) //NO OUTPUT
		{
			PreparedStatement ps = null;
			try
			{
				ps= AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");//NO OUTPUT

				ps.setShort(1, new Integer(2).shortValue());
				ps.setShort(2, new Integer(13).shortValue());
				ps.setString(3, TicketSettings.UpdateTicketPolicy.UPDATE_NOTES.toString());
				AMConnectionPool.executeUpdateStmt(ps);

				DBUtil.deleteGlobalConfigValue("am.cmdb.sdpDoNotUpdateTicket");//NO OUTPUT
			}
			catch(Exception e)
			{
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * Reads the JDK security property jdk.tls.disabledAlgorithms and decides once: the key
	 * enableWeakAlgo is written only when absent, so later changes of the property do not alter
	 * it.
	 */
	private void enableWeakAlgo() {
		
		try
		{
			String enabledAlgos = Security.getProperty("jdk.tls.disabledAlgorithms");
			if(!DBUtil.hasGlobalConfigValue("enableWeakAlgo"))
			{
				//weak algorithms are enabled only when no TLS algorithm is disabled
				if(!"".equals(enabledAlgos) && enabledAlgos != null)
				{
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "false");
				}
				else
				{
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "true");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 | Exception while updating value of 'enableWeakAlgo' in GlobalConfig table");
		}
	}
	
	/**
	 * Points the display name of attribute 224 at the message key am.webclient.common.used.text,
	 * once.
	 */
	public void updateWeblogicHeapSizeAttributeDispName(){
		
		if(!DBUtil.hasGlobalConfigValue("weblogic.heapsize.dispname.updated")){
			String query="Update AM_ATTRIBUTES set DISPLAYNAME='am.webclient.common.used.text' where ATTRIBUTEID=224";
			try
			{
				AMConnectionPool.executeUpdateStmt(query);
				DBUtil.insertIntoGlobalConfig("weblogic.heapsize.dispname.updated", "true");
			}
			catch(Exception ex){
				ex.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: Exception while updating Weblogic Heap Size display naaltering 'REFRESHTOKEN' column in AM_OAUTHPROVIDER table.me Exception occured :: " + ex.getMessage());
			}
		}
	}

	/**
	 * Widens ID of AM_TEMP_LATESTSTATUS to VARCHAR(250). On MSSQL the primary key (ID, RESOURCEID,
	 * ATTRIBUTEID, LATESTDATACOLLECTIONTIME) is dropped and recreated around the change with ID
	 * declared NOT NULL; PostgreSQL sets the type and NOT NULL in one statement.
	 */
	private void alterTempStatusIdColumnLength() {
		if (!DBUtil.hasGlobalConfigValue("am.tempStatus.id.length")) {//NO I18N
			try
			{
				if(DBQueryUtil.isMssql()){
					DBQueryUtil.dropPrimayKeyConstraint("AM_TEMP_LATESTSTATUS");//NO I18N
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS ALTER COLUMN ID VARCHAR(250) NOT NULL");//NO I18N
					DBQueryUtil.addPrimaryKeyConstraint("AM_TEMP_LATESTSTATUS","ID, RESOURCEID, ATTRIBUTEID, LATESTDATACOLLECTIONTIME");//NO I18N
				}
				else if(DBQueryUtil.isPgsql())
				{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS ALTER COLUMN ID SET DATA TYPE VARCHAR(250), ALTER COLUMN ID SET NOT NULL");//NO I18N
				}
				else if(DBQueryUtil.isMysql())
				{
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_TEMP_LATESTSTATUS MODIFY ID VARCHAR(250)");//NO I18N
				}
				DBUtil.insertIntoGlobalConfig("am.tempStatus.id.length", "true");//NO I18N
				AMLog.debug("AMServicePackFixes14 :: alterTempStatusIdColumnLength() - AM_TEMP_LATESTSTATUS : ID length increased to 250");//NO I18N
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void updateAmazonServicesWithNewChildService()
	{
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "LAMBDA", "am.aws.update.amazonservices.lambda");
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "BEANSTALK", "am.aws.update.amazonservices.elasticbeanstalk");
		DBUtil.updateARGSColumnValue("Amazon", "AmazonServices", "ECS", "am.aws.update.amazonservices.ecs");
	}
	
	/**
	 * Adds STEALCPUTIME BIGINT with DEFAULT NULL to HostCpuMemDataCollected on every call.
	 */
	private void alterHostCPUMemDataTableForStealTime(){
		try{
			DBUtil.addColumn("HostCpuMemDataCollected", "STEALCPUTIME","BIGINT", "", "DEFAULT NULL", true);
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: alterHostCPUMemDataTableForStealTime :: Exception occurred :: "+e.getMessage());
		}
	}
	
	/**
	 * Unmanages every RBM monitor whose browserType argument is '3' through
	 * DataCollectionControllerUtil.updateUnManageMonitors; with no flag it runs on every call and
	 * affects only monitors still holding that value.
	 */
	private void unmanageIE_BasedRBM()
	{
		PreparedStatement ps = null;
		ResultSet rs =null;
		try
		{
			Long typeID = Long.parseLong(DBUtil.getBaseId("RBM"));
			if(typeID>0){
				String rbmArgsTableName = "AM_ARGS_"+typeID;
				StringBuilder resIds = new StringBuilder("");
				// The quoted "browserType" keeps its mixed case on databases that fold unquoted
				// names.
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from "+ rbmArgsTableName+ " where \"browserType\" = '3'"); // No I18N
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					Long resId = rs.getLong("RESOURCEID");
					resIds.append(resId).append(",");
				}
				// IDs are joined with a trailing comma, then the comma is cut and the text split
				// again: '12,15,' becomes ['12', '15']. A length above 1 means at least one ID was
				// found.
				if(resIds.length()>1)
				{
					AMLog.debug("Unmanaging the IE based RBM monitors. Resids: "+resIds.toString());
					String truncatedResIds = resIds.substring(0, resIds.length()-1);
					String resId[] = truncatedResIds.split(",");
					DataCollectionControllerUtil.updateUnManageMonitors(resId, null);
				}
			}

		}
		catch(Exception e)
		{
			AMLog.debug("Exception inside unmanage IE Based RBM. Exception: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Sets the display name of attribute 2021 to am.webclient.exchange.queuelength. The flag is
	 * written before the update, so a failed update is not retried.
	 */
	private void updateIISQueueLengthColumn()
	{
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.webservices.iis.queuelength.update.key"))
			{
				DBUtil.insertIntoGlobalConfig("am.webservices.iis.queuelength.update.key", "true");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET DISPLAYNAME='am.webclient.exchange.queuelength' WHERE ATTRIBUTEID=2021");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes14 :: updateIISQueueLengthColumn() :: Exception occured :: "+e.getMessage());
		}
	}

	/**
	 * Attaches AlwaysOn replicas and availability databases that have no AlwaysOn parent to a
	 * parent found by name: a replica goes under the availability group, a database under the
	 * replica. Children with no parent found are deleted together with their own children. New
	 * links also get an RCA mapping (71059 over 71061) and an any-condition rule on 71061 when
	 * absent.
	 */
	public void updateParentChildMapperForAlwaysOn() {
		ResultSet rs = null;
		ResultSet rcaAlreadyAdded = null;
		ResultSet rcaRulesAlreadyAdded = null;
		Vector<String> resIDsToRemove = new Vector<String>();
		Map<Integer,Integer> parentChildIDs = new HashMap<Integer,Integer> ();   // Map of child resource ID to parent resource ID.
		// nextID starts one below DBUtil.getNextRelationshipid and is incremented before each
		// insert, so the first new row gets exactly that next ID.
		long nextID =DBUtil.getNextRelationshipid()-1;
		if(!DBUtil.hasGlobalConfigValue("updateAlwaysOnParentChildMapper")) {
			try{
				PreparedStatement update_stmt = AMConnectionPool.getPreparedStatement("UPDATE  AM_PARENTCHILDMAPPER SET  PARENTID=? where CHILDID=?");
				PreparedStatement insert_stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARENTCHILDMAPPER (RELATIONSHIPID, PARENTID,CHILDID) values (?,?,?)");
				String getunMappedAlwaysOnMOs_query ="select distinct mo.RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME from AM_ManagedObject mo "+" "+

				      "left join "+
				        "(select distinct pcm.CHILDID as RESOURCEID from AM_PARENTCHILDMAPPER pcm inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID"+" "+  
				        "where mo1.TYPE in ('MSSQL-AvailabilityReplica','MSSQL-AvailabilityGroup'))"+" "+
				        "aa on mo.RESOURCEID=aa.RESOURCEID where aa.RESOURCEID IS NULL and mo.TYPE in ('MSSQL-AvailabilityDataBase','MSSQL-AvailabilityReplica')";
				rs = AMConnectionPool.executeQueryStmt(getunMappedAlwaysOnMOs_query);   // AlwaysOn databases and replicas that have no parent mapping
				while(rs.next()) {
					String res_id = String.valueOf(rs.getLong("RESOURCEID"));
					String resourceName = null;
					if(DBQueryUtil.isPgsql()) {
						// Backslashes in the name are doubled on PostgreSQL and quadrupled on
						// MySQL before it is used below; on MSSQL the name is used as read.
						resourceName =  MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"),"\\","\\\\");
					}
					else if (DBQueryUtil.isMysql()) {
						resourceName =  MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"),"\\","\\\\\\\\");
					}else {
						resourceName = rs.getString("RESOURCENAME");
					}
					// The parent's name is the child's name minus its trailing '#<display name>'.
					// Example: child 'SQL1#AG1#Replica2' with display name 'Replica2' gives parent
					// name 'SQL1#AG1'.
					String resourceDispName = "#"+rs.getString("DISPLAYNAME");
					StringBuffer parentResName = new StringBuffer(resourceName);
					parentResName.replace(resourceName.lastIndexOf(resourceDispName), resourceName.length(), "");
					// Single quotes are doubled so the name can sit inside the quoted SQL
					// condition.
					String parentResNameLiteral = MSSQLServerUtil.findReplace(parentResName.toString(), "'", "''");
					String condition = null;
					if("MSSQL-AvailabilityReplica".equals(rs.getString("TYPE"))) { // resource type
						condition = "RESOURCENAME ='"+parentResNameLiteral+"' and TYPE='MSSQL-AvailabilityGroup'";
					}
					else {
						condition = "RESOURCENAME ='"+parentResNameLiteral+"' and TYPE='MSSQL-AvailabilityReplica'";
					}
					String parentIDToMap = DBUtil.getSingleDataFromDB("SELECT RESOURCEID from AM_ManagedObject where "+condition);
					if(parentIDToMap != null){
						boolean isParentChildMapped = DBUtil.isParentChildMapped(Integer.parseInt(parentIDToMap), rs.getInt("RESOURCEID"));
						// Nothing is done when the pair is already mapped. Otherwise an existing
						// mapping row for the child is repointed, or a new row is inserted with
						// the next relationship ID.
						if(!isParentChildMapped) {   // if the child already has a mapping, update it, else add a new record.
							if(DBUtil.isChildAlreadyAdded(rs.getString("RESOURCEID"))) {
								update_stmt.setInt(1, Integer.parseInt(parentIDToMap));
								update_stmt.setInt(2, rs.getInt("RESOURCEID"));	
								update_stmt.addBatch();
							}else {
								nextID++;
								insert_stmt.setLong(1, nextID);  
								insert_stmt.setInt(2, Integer.parseInt(parentIDToMap));
								insert_stmt.setInt(3, rs.getInt("RESOURCEID"));	
								insert_stmt.addBatch();
							}
							parentChildIDs.put(rs.getInt("RESOURCEID"), Integer.parseInt(parentIDToMap)); // child ID and its parentID are stored.
						}
					}else{
						// This block If No parent, then removing the child from DB.
						Vector<String> parentIdToremove = new Vector<String>();
						// Child monitors are gathered through DBUtil.getChildMonitors before the
						// child itself, and deletion waits until after the batches below.
						parentIdToremove.add(res_id);
						resIDsToRemove.addAll(DBUtil.getChildMonitors(parentIdToremove));
						resIDsToRemove.add(res_id);
					}
				}
				AMConnectionPool.executeBatchandClose(update_stmt);
				AMConnectionPool.executeBatchandClose(insert_stmt);

				// Adding Parentchild ID in AM_RCAMAPPER
				PreparedStatement rcaInsert_stmt = AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");

				// Adding anyCondition ID in AM_RCARULESMAPPER
				PreparedStatement rcaRuleInsert_stmt = AMConnectionPool.getPreparedStatement("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE, ANYCONDITIONVALUE) values (?,?,?)");
				if(!parentChildIDs.isEmpty()) {
					for(Integer childID : parentChildIDs.keySet()) {
						Integer parentID = parentChildIDs.get(childID);
						AMConnectionPool.closeResultSet(rcaAlreadyAdded);
						AMConnectionPool.closeResultSet(rcaRulesAlreadyAdded);
						// Both lookups run per child so the inserts do not duplicate rows that
						// already exist; the previous result sets are closed first because the
						// variables are reused.
						rcaAlreadyAdded = AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID="+parentID+" and PARENT_RESOURCEATTRIBUTEMAPPERID=71059 and CHILDRESOURCEID="+childID+" and CHILD_RESOURCEATTRIBUTEMAPPERID=71061");
						if(!rcaAlreadyAdded.next()) {
							rcaInsert_stmt.setInt(1,parentID); 
							rcaInsert_stmt.setInt(2,71059); 
							rcaInsert_stmt.setInt(3,childID);
							rcaInsert_stmt.setInt(4,71061); 
							rcaInsert_stmt.addBatch();
						}

						rcaRulesAlreadyAdded = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+childID+" and ATTRIBUTE=71061");
						if(!rcaRulesAlreadyAdded.next()){
							rcaRuleInsert_stmt.setInt(1,childID);
							rcaRuleInsert_stmt.setInt(2,71061);
							rcaRuleInsert_stmt.setInt(3,1);
							rcaRuleInsert_stmt.addBatch();
						}
					}
				}
				AMConnectionPool.executeBatchandClose(rcaInsert_stmt);
				AMConnectionPool.executeBatchandClose(rcaRuleInsert_stmt);
				if(resIDsToRemove.size() > 0){   // Removes the AlwaysOn MOs whose parent was not found.
					DataCollectionControllerUtil.deleteMO("000", resIDsToRemove, true);
				}
				DBUtil.insertIntoGlobalConfig("updateAlwaysOnParentChildMapper", "true");
			}catch (Exception exp) {
				AMLog.debug("AMServicePackFixes14 :: Parentchild mapper is updated for AlwaysOn related MOs . Exception occured :: "+exp.getMessage());
				exp.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(rcaAlreadyAdded);
				AMConnectionPool.closeResultSet(rcaRulesAlreadyAdded);
			}
		}
	}

	/**
	 * Adds FILTERFILES to AM_FILEDIR and three directory columns to AM_DIR, guarded by the
	 * existence of FILTERFILES, sets NULLs to the defaults on MSSQL, and registers RCA mappings
	 * for existing directory monitors through FileDirUtil.addToRCAMapper.
	 */
	private void updateDirectoryEnhancements()
	{ 
		try{
			if(!DBUtil.isColumnExists("AM_FILEDIR", "FILTERFILES")){
				String tableName= "AM_FILEDIR";
				String columnName= "FILTERFILES";
				String columnType= "VARCHAR(1000)";
				String length=null;
				String defaultValue = "DEFAULT ''";
				boolean isImportant=false;

				// The same local variables are reassigned before each addColumn; FILTERFILES is
				// added with false as the last argument, the three AM_DIR columns with true.
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);


				tableName= "AM_DIR";
				columnName= "FILESCOUNTMAINFOLDER";
				columnType= "BIGINT";
				length=null;
				defaultValue = "DEFAULT 0";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);


				tableName= "AM_DIR";
				columnName= "FILTERFILESHTML";
				columnType= "VARCHAR(255)";
				length=null;
				defaultValue = "DEFAULT ''";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);

				tableName= "AM_DIR";
				columnName= "FILTERFILESSEVERITY";
				columnType= "INT";
				length=null;
				defaultValue = "DEFAULT -1";
				isImportant=true;
				DBUtil.addColumn(tableName,columnName,columnType, length, defaultValue, isImportant);

				if(DBQueryUtil.isMssql()){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_FILEDIR SET FILTERFILES='' WHERE FILTERFILES IS NULL");
					AMConnectionPool.executeUpdateStmt("UPDATE AM_DIR SET FILESCOUNTMAINFOLDER=0,FILTERFILESHTML='',FILTERFILESSEVERITY=-1 WHERE FILESCOUNTMAINFOLDER IS NULL OR FILTERFILESHTML IS NULL OR FILTERFILESSEVERITY IS NULL");
				}

				List<String> listOfDir = FileDirUtil.listOfExistingDirMonitors();
				if(listOfDir.size()>0){
					FileDirUtil.addToRCAMapper(listOfDir);
				}

			}
		}catch(Exception e){
			AMLog.debug("Error occured while updating for Directory Monitor Enhancements \n Error : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds TIME_SINCE_LAST_BACKUP BIGINT with default -1 to AM_DB2DATABASEDETAILS on every call.
	 */
	private void addColumnTimeSinceLastBackup() {
		try {
			DBUtil.addColumn("AM_DB2DATABASEDETAILS", "TIME_SINCE_LAST_BACKUP", "BIGINT", null, "DEFAULT -1", true);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addColumnTimeSinceLastBackup :: Exception occurred :: "+e.getMessage());
		}
	}
	/**
	 * Adds globalseverity VARCHAR(5) with default 'false' to AM_ScriptArgs on every call; on MSSQL
	 * rows still NULL are set to 'false'.
	 */
	private void updateScriptGlobalHealthControl(){
		try {
			DBUtil.addColumn("AM_ScriptArgs", "globalseverity", "VARCHAR", "5", "DEFAULT 'false'", true);
			if(DBQueryUtil.isMssql()) {
				String updateQuery = "UPDATE AM_ScriptArgs SET globalseverity='false' WHERE globalseverity IS NULL";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("updateScriptGlobalHealthControl : Error while updating the column "+e.getMessage());
		}
	}
	
	/**
	 * Adds DATABASENAME of 128 characters to AM_MSSQL_QRYBYSRQ once, as NVARCHAR on MSSQL and with
	 * the UTF8 character set on MySQL; the flag is also written when the column already existed.
	 */
	private void addColumnDatabaseSqlSRQ() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.mssql.srq.column.added")) {
				if(!DBUtil.isColumnExists("AM_MSSQL_QRYBYSRQ", "DATABASENAME")) {  
					if(DBQueryUtil.isPgsql()) {
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "VARCHAR(128)", null, "");
					}
					else if (DBQueryUtil.isMssql()) {
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "NVARCHAR(128)", null, "");
					}
					else if(DBQueryUtil.isMysql()) {// as is utf8
						DBUtil.addColumn("AM_MSSQL_QRYBYSRQ", "DATABASENAME", "VARCHAR(128)", null, "CHARACTER SET UTF8");
					}
				}
				DBUtil.insertIntoGlobalConfig("am.mssql.srq.column.added","true");
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes14.addColumnDatabaseSqlSRQ Exception due to:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Empties AM_CONSECUTIVE_POLLSDATA once. The key has three states: absent means truncate and
	 * insert true; present but not true means truncate and set it to true; true means skip.
	 * Setting the key to false by hand therefore triggers one more truncate.
	 */
	private void truncateAM_CONSECUTIVE_POLLSDATA() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA")) {
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
				DBUtil.insertIntoGlobalConfig("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
			} 
			else {
				if (!DBUtil.getGlobalConfigValueasBoolean("am.truncate.AM_CONSECUTIVE_POLLSDATA")) {
					AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
					DBUtil.insertOrUpdateGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: truncateAM_CONSECUTIVE_POLLSDATA :: Exception occurred="+e.getMessage());
		}
	}

	/**
	 * Removes tab 19 from AM_TABS and from every user's AM_TABUSERMAPPING, once.
	 */
	private void deleteStorageTab(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.delete.storagetab")){
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABS WHERE TABID=19");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABUSERMAPPING WHERE TABID=19");
				DBUtil.insertIntoGlobalConfig("am.delete.storagetab", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteStorageTab :: Exception occurred = "+e.getMessage());
		}
	}
	/**
	 * On Windows only, starts the PowerShell script
	 * conf/application/scripts/startup/StopAllProcess.ps1 and passes the install directory as its
	 * single argument.
	 */
	private void stopLongRunningProcesses(){
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows") || osName.startsWith("windows")) {
			try {
				String psFilePath = "conf" + File.separator + "application" + File.separator + "scripts" + File.separator + "startup" + File.separator + "StopAllProcess.ps1";
				File psFile = new File(psFilePath);
				String psFileAbsPath = psFile.getAbsolutePath();
				// The directory argument is the script's absolute path with the relative part cut
				// off: for C:\App\conf\application\scripts\startup\StopAllProcess.ps1 it is
				// 'C:\App\'. Both paths are wrapped in single quotes inside the &{...} block.
				String processKillerScript = ProcessBuilderUtil.POWERSHELL_PATH
						+ " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{" + "&'" + psFileAbsPath + "'" + " " + "'" + (psFileAbsPath.substring(0, psFileAbsPath.indexOf(psFilePath))) + "'" + "}\"";
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Command to execute : "+processKillerScript);
				Process proc = Runtime.getRuntime().exec(processKillerScript);
				// Only stdin is closed; output is not read and waitFor is not called, so the
				// script runs on while the caller continues.
				proc.getOutputStream().close();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Exceptoion while killing long running process during startup : "+e.getMessage());
			}
		}
	}

	/**
	 * Adds UTILCOLUMN4 VARCHAR(1000) to AM_MYPAGE_WIDGETS when it is absent.
	 */
	public static void addAdditionalUtilColumnInMypageWidgetTable() {
		try {
			if(!DBUtil.isColumnExists("AM_MYPAGE_WIDGETS","UTILCOLUMN4")) {
				DBUtil.addColumn("AM_MYPAGE_WIDGETS", "UTILCOLUMN4", "VARCHAR", "1000", null, true);
			}
		}catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addAdditionalUtilColumnInMypageWidgetTable : Exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sets VALUE of AM_SERVERCONFIG to 250 characters (NVARCHAR on MSSQL, VARCHAR elsewhere), once
	 * under am.alter.serverconfig.valuecolumn.
	 */
	private void alterServerConfigColumn(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.alter.serverconfig.valuecolumn")){
				String updateQuery = null;
				if(DBQueryUtil.isMssql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG ALTER COLUMN VALUE NVARCHAR(250)";
				}else if(DBQueryUtil.isPgsql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG ALTER COLUMN VALUE TYPE VARCHAR(250)";
				}else if(DBQueryUtil.isMysql()){
					updateQuery = "ALTER TABLE AM_SERVERCONFIG MODIFY VALUE VARCHAR(250)";
				}
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.alter.serverconfig.valuecolumn", "true");
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : alterServerConfigColumn :: Exception occurred : "+e.getMessage());
		}
	}

	/**
	 * Closes every session still open (LOGOUTTIME 0) at the current time with the restart message
	 * key, on every call; sessions already logged out are not touched.
	 */
	public static void updateUserSession() {
		try {
			AMConnectionPool.executeUpdateStmt("UPDATE AM_UserSession SET LOGOUTTIME = "+System.currentTimeMillis()+", DETAILS = 'am.webclient.UM.session.logout.restart.msg' WHERE LOGOUTTIME = 0");
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: updateUserSession :: Exception while updating the Logout Details of existing users during restart. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	} 

	/**
	 * Adds BASEDN varchar(255) to AM_DOMAINCONTROLLERS once under apm.AD.column.basedn.added.
	 */
	private void addColumnForADIntegrations() {
		try {
			if(!DBUtil.hasGlobalConfigValue("apm.AD.column.basedn.added")) 
			{
				DBUtil.addColumn("AM_DOMAINCONTROLLERS", "BASEDN", "varchar", "255", null, true);
				DBUtil.insertOrUpdateGlobalConfigValue("apm.AD.column.basedn.added", "true");
			}
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes14 :: addColumnForADIntegrations() :: Exception occurred while adding base dn column in AM_DOMAINCONTROLLERS table. Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds RBMAddOn with value 1 when the key is absent; an existing value is kept.
	 */
	private void updateAddOnVersion()
	{
		try
		{
			if(!DBUtil.hasGlobalConfigValue("RBMAddOn")){
				DBUtil.insertIntoGlobalConfig("RBMAddOn", "1");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: updateAddOnVersion() :: Error while updating RBMAddOn key in Global Config table");
		}
	}

	/**
	 * Moves the global DATABASE DETAILS polling setting of SYBASE-DB-server monitors into
	 * per-monitor SYBASEDATABASEDETAILS entries, once. 'every' changes nothing, 'onceaday' adds an
	 * enabled entry with frequency 1440 per monitor, and 'never' disables the component globally
	 * and adds a disabled entry with -1 per monitor; case is ignored.
	 */
	private void migrateSybasePerformancePolling()
	{

		ResultSet rs = null;
		String status = null;
		String query = null;
		PreparedStatement ps =null;
		try
		{
			if(!DBUtil.hasGlobalConfigValue("am.migrate.sybase.performance.polling")) 
			{
				rs = AMConnectionPool.executeQueryStmt("SELECT STATUS FROM AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE ='SYBASE-DB-server' and COMPONENTNAME ='DATABASE DETAILS'");

				if(rs.next())
				{
					status = rs.getString(1);

				}

				String[] resTypes = {"SYBASE-DB-server"};
				// All SYBASE-DB-server resource IDs are read once and used by whichever branch
				// runs.
				Long[] resIds = DBUtil.getResourceIdForType(resTypes);

				if(status.equalsIgnoreCase("every")){
					AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: By default when migration happens sucessfully performance polling is set as every poll");
				}
				else if(status.equalsIgnoreCase("onceaday"))
				{
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,'SYBASEDATABASEDETAILS','true', 1440, 0)");
					for(int i = 0 ; i < resIds.length; i++) {
						ps.setLong(1,resIds[i]);
						ps.addBatch();
					}
					ps.executeBatch();
				}
				else if(status.equalsIgnoreCase("never"))
				{
					query = "UPDATE AM_GLOBAL_DISABLECOLLECTION SET STATUS='false' WHERE COMPONENTNAME='SYBASEDATABASEDETAILS'";
					AMConnectionPool.executeUpdateStmt(query);
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DISABLECOLLECTION VALUES(?,'SYBASEDATABASEDETAILS','false', -1, 0)");
					for(int i = 0 ; i < resIds.length; i++) {
						ps.setLong(1,resIds[i]);
						ps.addBatch();
					}
					ps.executeBatch();

				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.migrate.sybase.performance.polling", "true");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: Exception occurred="+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}

	/*
	 Removes hardware child monitors that appear more than once under the same parent, together with their events and alerts.
	 */
	private void deleteDuplicateHwMOs() {
		PreparedStatement ps = null;
		ResultSet rs = null, rs1 = null;
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		try
		{
			// Groups hardware children of the eight Hw_* types by parent and child name; a group
			// with more than one child is a duplicate set. Example: a parent with three 'Fan 1'
			// children of type Hw_Fan gives MO_COUNT 3.
			String qry = "SELECT M.RESOURCEID as PARENT_RESOURCEID,M.RESOURCENAME AS PARENT_RESOURCENAME,M1.RESOURCENAME AS MO_NAME,COUNT(P.CHILDID) AS MO_COUNT,M1.TYPE AS MO_TYPE FROM AM_ManagedObject M JOIN AM_PARENTCHILDMAPPER P ON P.PARENTID=M.RESOURCEID JOIN AM_ManagedObject M1 ON M1.RESOURCEID=P.CHILDID AND M1.TYPE IN ('Hw_Temperature','Hw_PowerSupply','Hw_Fan','Hw_Disk','Hw_Cpu','Hw_Array','Hw_Memorydevice','Hw_Chassis') GROUP BY M.RESOURCENAME,M1.RESOURCENAME,M.TYPE,M1.TYPE,M.RESOURCEID HAVING COUNT(P.CHILDID)>1";
			rs = AMConnectionPool.executeQueryStmt(qry);

			while(rs.next())
			{
				AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Query Output for AM_ManagedObject: PARENT_RESOURCEID:"+rs.getString("PARENT_RESOURCEID")+" PARENT_RESOURCENAME:"+rs.getString("PARENT_RESOURCENAME")+" MO_NAME:"+rs.getString("MO_NAME")+" MO_COUNT:"+rs.getString("MO_COUNT")+" MO_TYPE:"+rs.getString("MO_TYPE"));


				Vector<String> childMOs = new Vector<String>();
				String childMOID = "";
				String moName = rs.getString("MO_NAME");

				// The IDs of all objects named MO_NAME are fetched and become the set whose
				// events, alerts and objects are deleted below.
				String childMOListQry = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
				AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
				ps = AMConnectionPool.getPreparedStatement(childMOListQry);
				ps.setString(1, moName);

				rs1 = ps.executeQuery();
				while(rs1.next())
				{
					childMOs.add(String.valueOf(rs1.getLong("RESOURCEID")));
				}

				// "[a, b, c]" -> "a, b, c" for the IN clause
				childMOID = childMOs.toString();
				// The Vector's text form '[a, b, c]' loses its brackets to become 'a, b, c', ready
				// for the IN clause.
				childMOID = childMOID.substring(1, childMOID.length() - 1);


				String eventDeleteQry = "DELETE FROM Event WHERE SOURCE IN (" +childMOID+")";
				// Each delete is written through EnterpriseUtil.addUpdateQueryToFile before it
				// runs against the local database.
				EnterpriseUtil.addUpdateQueryToFile(eventDeleteQry);
				AMConnectionPool.executeUpdateStmt(eventDeleteQry);


				String alertDeleteQry = "DELETE FROM Alert WHERE SOURCE IN (" +childMOID+")";
				EnterpriseUtil.addUpdateQueryToFile(alertDeleteQry);
				AMConnectionPool.executeUpdateStmt(alertDeleteQry);

				DataCollectionControllerUtil.deleteMO("000", childMOs, false);// No I18N
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Exception occurred = "+ex.getMessage());
		}finally
		{
			AMConnectionPool.closeResultSet( rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}	
	}



	/**
	 * On an existing database (DBINITIALISED present) removes thresholds, actions, alerts and
	 * events for attributes 11100, 11102 and 11105; a fresh install only gets the flag.
	 */
	private void clearAWSS3ConfigAttributesAlerts() {
		if(DBUtil.hasGlobalConfigValue("am.awsS3ClearConfigAttributesAlerts")) {
			return;
		}
		try {
			if(DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (11100,11102,11105)");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (11100,11102,11105)");

				AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE CATEGORY IN ('11100','11102','11105')");
				AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE CATEGORY IN ('11100','11102','11105')");
			}
			DBUtil.insertIntoGlobalConfig("am.awsS3ClearConfigAttributesAlerts","true");// No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: clearAWSS3ConfigAttributesAlerts() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores am.awsS3BucketsCloudWatchAPIOption as "true" unless DBINITIALISED exists, then
	 * "false"; an existing key is kept.
	 */
	private void insertKeyToAWSS3BucketsCloudWatchAPIOption() {
		if(DBUtil.hasGlobalConfigValue("am.awsS3BucketsCloudWatchAPIOption")) { //No I18N
			return;
		}
		try {
			String isFreshInstallation = "true";//No I18N
			if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
				isFreshInstallation = "false";	//No I18N
			}
			DBUtil.insertIntoGlobalConfig("am.awsS3BucketsCloudWatchAPIOption", isFreshInstallation);// No I18N
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: insertKeyToAWSS3BucketsServiceAPIOption() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 *  Adds predefined thresholds for the MySQL replication attributes (Slave IO, Slave SQL, Last Error) and maps them to all MySQL monitors.
	 */
	public void predefinedDefaultThresholdsForMySQLReplAttrs(){
		ResultSet rs = null;
		try{
			String SERVER = "MYSQL-DB-server";									// No I18N 
			int SLAVE_IO_ATTR_ID = 3172, SLAVE_SQL_ATTR_ID = 3173, REPL_LASTERROR_ATTR_ID = 3174;

			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED")){	//No I18N
				int SLAVE_IO_THRESHOLD_ID = -1, SLAVE_SQL_THRESHOLD_ID = -1, REPL_LASTERROR_ID = -1, resID = -1;

				if(!EnterpriseUtil.isAdminServer()){
					// new threshold ids follow the highest existing one
					int maxThresholdId = Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG")); // No I18N
					// The three IDs follow one another: with max(ID) 700 they are 701 (Slave IO),
					// 702 (Slave SQL) and 703 (Last Error).
					SLAVE_IO_THRESHOLD_ID = maxThresholdId+1;
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+SLAVE_IO_THRESHOLD_ID+",'MySql Replication Slave IO',3,'Preconfig Threshold for Slave IO running', 'QL', -1, 'Slave IO is not running', 'QL', -1,'Slave IO is connecting','QL',-1,'Slave IO is running',-1,-1,-1,-1,-1,-1)");																														//No I18N
					AMCacheHandler.setThresholdProfileinCache(SLAVE_IO_THRESHOLD_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+SLAVE_IO_THRESHOLD_ID+",'No','Connecting','Yes')"); //No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+SLAVE_IO_ATTR_ID+","+SLAVE_IO_THRESHOLD_ID+",'"+SERVER+"')");//No I18N

					SLAVE_SQL_THRESHOLD_ID = SLAVE_IO_THRESHOLD_ID+1;
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+SLAVE_SQL_THRESHOLD_ID+",'MySql Replication Slave SQL',3,'Preconfig Threshold for Slave SQL running', 'QL', -1, 'Slave SQL is not running', 'QL', -1,'','QL',-1,'Slave SQL is running',-1,-1,-1,-1,-1,-1)");			//No I18N
					AMCacheHandler.setThresholdProfileinCache(SLAVE_SQL_THRESHOLD_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+SLAVE_SQL_THRESHOLD_ID+",'No','-','Yes')");	//No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+SLAVE_SQL_ATTR_ID+","+SLAVE_SQL_THRESHOLD_ID+",'"+SERVER+"')");//No I18N

					REPL_LASTERROR_ID = SLAVE_SQL_THRESHOLD_ID+1;
					// Last Error uses 'NQ' as its critical condition while the others use 'QL',
					// and its pattern row lists 'No Errors' as both critical and clear value.
					AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values("+REPL_LASTERROR_ID+",'MySql Replication Last Error',3,'Preconfig Threshold for Replication Last Error', 'NQ', -1, 'Errors', 'QL', -1,'','QL',-1,'No Errors',-1,-1,-1,-1,-1,-1)");			//No I18N
					AMCacheHandler.setThresholdProfileinCache(REPL_LASTERROR_ID); 
					AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values("+REPL_LASTERROR_ID+",'No Errors','-','No Errors')");	//No I18N
					AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE) values ("+REPL_LASTERROR_ATTR_ID+","+REPL_LASTERROR_ID+",'"+SERVER+"')");//No I18N

					// Same UNION mapping and cache fill as
					// predefinedDefaultThresholdsForMySQLGroupReplAttrs, here for attributes 3172,
					// 3173 and 3174.
					int result = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, "+REPL_LASTERROR_ATTR_ID+", "+REPL_LASTERROR_ID+" from AM_ManagedObject where TYPE='"+SERVER+"' union "+ //No I18N
							"select RESOURCEID, "+SLAVE_SQL_ATTR_ID+", "+SLAVE_SQL_THRESHOLD_ID+" from AM_ManagedObject where TYPE='"+SERVER+"' union "+ //No I18N
							"select RESOURCEID, "+SLAVE_IO_ATTR_ID+", "+SLAVE_IO_THRESHOLD_ID+" from AM_ManagedObject where TYPE='"+SERVER+"'");	//No I18N
					if(result != -1) {
						rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='"+SERVER+"'");	  //No I18N 
						while(rs.next()) {
							resID = rs.getInt("RESOURCEID");
							AMCacheHandler.setThresholdconfiguration(resID + "_"+SLAVE_IO_ATTR_ID,String.valueOf(SLAVE_IO_THRESHOLD_ID)); //No I18N
							AMCacheHandler.setThresholdconfiguration(resID + "_"+SLAVE_SQL_ATTR_ID,String.valueOf(SLAVE_SQL_THRESHOLD_ID)); //No I18N
							AMCacheHandler.setThresholdconfiguration(resID + "_"+REPL_LASTERROR_ATTR_ID,String.valueOf(REPL_LASTERROR_ID)); //No I18N
							Constants.addThresholdEntry(SLAVE_IO_ATTR_ID, resID); 
							Constants.addThresholdEntry(SLAVE_SQL_ATTR_ID, resID); 
							Constants.addThresholdEntry(REPL_LASTERROR_ATTR_ID, resID); 
						}
					}
				}

				DBUtil.insertIntoGlobalConfig("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED","true");// No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : predefinedDefaultThresholdsForMySQLReplAttrs : Error occur in adding predefined thresholds for mysql monitor replication status attributes : "+e.getMessage() );
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}



	/**
	 * Moves the replication columns of AM_MYSQLREPLICATION and AM_MYSQLPERFORMANCE into AM_MYSQLREPLICATION_STATS and drops them from the old tables.
	 */
	public void migrateMySQLDataToMySQLReplicationStats(){
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_REPL_DATA_MIGRATE"))	//No I18N
			{
				// SLAVE_IO_STATUS in AM_MYSQLREPLICATION is the guard; on an admin server no rows
				// are copied, but the columns are still dropped.
				if(DBUtil.isColumnExists("AM_MYSQLREPLICATION", "SLAVE_IO_STATUS")){
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MYSQLREPLICATION_STATS VALUES(?,?,?,?,?,?,?)");//No I18N
					if(!EnterpriseUtil.isAdminServer()){
						// The RIGHT JOIN keeps every AM_MYSQLPERFORMANCE row; replication values
						// come from AM_MYSQLREPLICATION by resource and are null for resources
						// without a row, and getInt reads a NULL SECONDS_BEHIND_MASTER as 0.
						rs = AMConnectionPool.executeQueryStmt("SELECT t2.RESOURCEID, t1.SLAVE_IO_STATUS, t1.SLAVE_IO_RUNNING, t1.SLAVE_SQL_RUNNING,t1.LAST_ERROR, t2.SECONDS_BEHIND_MASTER, t2.COLLECTIONTIME FROM AM_MYSQLREPLICATION t1 RIGHT JOIN AM_MYSQLPERFORMANCE t2 ON t1.RESOURCEID =t2.RESOURCEID ORDER BY t2.COLLECTIONTIME");//No I18N
						while(rs.next()){
							ps.setInt(1, rs.getInt("RESOURCEID")); //No I18N 
							ps.setString(2, rs.getString("SLAVE_IO_STATUS")); //No I18N 
							ps.setString(3, rs.getString("SLAVE_IO_RUNNING")); //No I18N 
							ps.setString(4, rs.getString("SLAVE_SQL_RUNNING")); //No I18N 
							ps.setString(5, rs.getString("LAST_ERROR")); //No I18N 
							ps.setInt(6, rs.getInt("SECONDS_BEHIND_MASTER")); //No I18N 
							ps.setLong(7,rs.getLong("COLLECTIONTIME")); //No I18N 
							ps.addBatch();
						}
						AMConnectionPool.executeBatchandClose(ps);
						AMLog.debug("AMServicePackFixes14 : migrateMySQLDataToMySQLReplicationStats got executed successfully!");
					}
					// Columns are dropped only after executeBatchandClose returns, so a failed
					// copy throws before any drop and the old data stays.
					DBUtil.dropColumn("AM_MYSQLPERFORMANCE", "SECONDS_BEHIND_MASTER"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLPERFORMANCE", "REPLICATION_STATUS"); // NO I18N
					
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_IO_STATUS"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_IO_RUNNING"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "SLAVE_SQL_RUNNING"); // NO I18N
					DBUtil.dropColumn("AM_MYSQLREPLICATION", "LAST_ERROR"); //NO I18N
				}
				DBUtil.insertIntoGlobalConfig("MYSQL_REPL_DATA_MIGRATE", "true");	//No I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : migrateMySQLDataToMySQLReplicationStats : Error occured while moving existing mysql monitor replication metrics data to AM_MYSQLREPLICATION_STATS : "+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}

	}


	/**
	 * Sets new icon paths for Apache-server, PHP, WEB-server and Web Service in one batch;
	 * am.update.web.monitors.icons.14940 is written only when the batch succeeds.
	 */
	private void updateIconForWebMonitors(){
		try {
			if(!DBUtil.hasGlobalConfigValue("am.update.web.monitors.icons.14940")){
				PreparedStatement ps = null;
				try
				{
					ps = AMConnectionPool.getPreparedStatement("update AM_ManagedResourceType set IMAGEPATH =? where RESOURCETYPE=?"); 
					ps.setString(1,"/images/icon_monitors_apacheserver.png");//No I18N
					ps.setString(2,"Apache-server");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_php.png");//No I18N
					ps.setString(2,"PHP");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_webserver.png");//No I18N
					ps.setString(2,"WEB-server");//No I18N
					ps.addBatch();

					ps.setString(1,"/images/icon_monitors_webservice.png");//No I18N
					ps.setString(2,"Web Service");//No I18N
					ps.addBatch();

					ps.executeBatch();
					DBUtil.insertIntoGlobalConfig("am.update.web.monitors.icons.14940", "true");	//No I18N
				}catch(Exception e) {
					AMLog.debug("Error while updating the icon names for Web monitors : "+e.getMessage()); //No I18N
					e.printStackTrace();
				}finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}catch(Exception e) {
			AMLog.debug("Error while updating the icon names for Web monitors : "+e.getMessage()); //No I18N
			e.printStackTrace();
		}
	}

	// Installations without a stored SQL driver type keep using the jTDS driver.
	public void updateSQLDriverTypeForUpgrades() {
		// Only adds the key; an existing SQLDriverType value is never changed.
		try{
			if(!DBUtil.hasGlobalConfigValue("SQLDriverType")) {
				DBUtil.insertOrUpdateGlobalConfigValue("SQLDriverType", "jtdsdriver");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: migrateSybasePerformancePolling :: Exception occurred="+ex.getMessage());
		}
	}

}
