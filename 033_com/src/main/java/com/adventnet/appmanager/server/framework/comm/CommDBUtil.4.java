package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CommDBUtil {
    /**
     * These statics keep their values across calls for the life of the process; checkbothMssql and
     * isDirectMssqlSyncEnabled are never reset here.
     */
    private static boolean firstTimeSync = true; //To check whether this is the first time sync for this MAS
    private static String adminDbName = null;
    public static boolean checkbothMssql = false;
    public static boolean isDirectMssqlSyncEnabled = false;
    public static boolean syncArgsData = false;
    public static boolean isMODataSynched = false;
    private static String adminServerDbType = null;
    public static boolean isGroupRuleConfigured = false;

    //Writes the AM_WLS_DISABLE_STATS rows newer than the given resource id
    public static void synchWlsDisableStats(Writer writer, String resourceId) {
        // A null id writes nothing. A non-numeric id fails in parseLong and is logged below, so
        // only a parsed number reaches the query.
        if (resourceId == null) {
            return;
        }
        try {
            Long resId = Long.parseLong(resourceId);
            String query = "SELECT * FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID > " + resId;
            writeSQL(query, writer, "AM_WLS_DISABLE_STATS");
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil :: synchWlsDisableStats :: Exception occurred while trying to add Synch Queries for table AM_WLS_DISABLE_STATS :: Error message - " + exception.getMessage());
        }
    }

    /**
     * Writes the managed server's sync data to the writer, driven by the flags and last-sync
     * markers in algoInfo. Before that, it checks whether direct MSSQL sync applies.
     */
    public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception {
        try {
            String adminDatabaseType = (String)algoInfo.get("dbtype");
            // Recorded before the MSSQL check, so it is set even when that check fails.
            adminServerDbType = adminDatabaseType;
            String managedDatabaseType = System.getProperty("am.dbserver.type");

            if ("mssql".equalsIgnoreCase(managedDatabaseType) && adminDatabaseType.equalsIgnoreCase(managedDatabaseType)) {
                String adminDatabaseName =  (String) algoInfo.get("adminDatabaseName");
                String adminDatabasePort =  (String) algoInfo.get("adminDatabasePort");
                String adminDatabaseHostName =  (String) algoInfo.get("adminDatabaseHostName");
                String adminHostName = (String) algoInfo.get("admin_host");

                String managedServerHostName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname");
                String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
                String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
                String managedDatabaseHostName = AMAutomaticPortChanger.getHostName();

                AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled +" managedDatabasePort : " +managedDatabasePort+ "managedDatabaseHostName : " + managedDatabaseHostName+" adminDatabaseHostName :" + adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort+" adminHostName "+adminHostName+" managedServerHostName "+managedServerHostName);

                // Runs only when both servers use one MSSQL instance (same host and port) with
                // different database names. When that host is "localhost" it could be either
                // machine, so the admin and managed server host names must also match. The
                // !checkbothMssql test makes this block run at most once per process.
                if (!"localhost".equalsIgnoreCase(adminDatabaseHostName) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && !adminDatabaseName.equalsIgnoreCase(managedDatabaseName) && !checkbothMssql || "localhost".equalsIgnoreCase(adminDatabaseHostName) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && !adminDatabaseName.equalsIgnoreCase(managedDatabaseName) && adminHostName.equalsIgnoreCase(managedServerHostName) && !checkbothMssql) {
                    checkbothMssql = true;
                    adminDbName = adminDatabaseName;
                    String value = null;
                    value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");

                    if (value != null && value.equalsIgnoreCase("true")){
                        isDirectMssqlSyncEnabled = true;
                        isGroupRuleConfigured = isMonitorGroupRulesConfigured();
                           //we want the distributed master to be a part of direct sync list 
                           String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
                           // Appends this server's start resource id to the comma-separated
                           // direct-sync list only when absent. For an empty list, split yields
                           // [""], and the length check avoids a leading comma: "" becomes
                           // "5000000", while "1000000" becomes "1000000,5000000".
                           StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
                           ArrayList<String> directSyncArr = new ArrayList<String>(Arrays.asList(directSyncId.toString().split(",")));
                           if(!directSyncArr.contains(masStartResId)) {
                              if(directSyncId.length() > 0) {
                                 directSyncId.append(",");
                              }
                              directSyncId.append(masStartResId);
                              insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid", directSyncId.toString());
                           }
                    }
                    AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : " + checkbothMssql + " isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled +" managedDatabasePort : " +managedDatabasePort+ "managedDatabaseHostName : " + managedDatabaseHostName+" adminDatabaseHostName :" + adminDatabaseHostName+" adminDatabasePort : "+adminDatabasePort);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : " + e.getMessage());
        }

        // Quick sync returns here and skips all of the normal sync, including the reset of
        // firstTimeSync at the end.
        boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));
        if (quickSynch) {
            fetchDataForQuickSynch(sw, algoInfo);
            return;
        }
        AMLog.logSyncDebug("Normal Sync started");
        // These three flags depend only on the key being present; any value, even "false", sets
        // them. The parseBoolean flags below are false when the key is missing.
        boolean firstTime = algoInfo.get("firstTime") != null;
        boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe") != null;
        boolean isLicenseExtended = algoInfo.get("isLicenseExtended") != null;
        boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
        boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
        boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
        boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
        AMLog.logSyncDebug("the alottedRangeForThisMAS:" + alottedRangeForThisMAS + " isReportSyncEnabled " + isReportSyncEnabled);
        String archivingtables = (String) algoInfo.get("archiving-tables");

        String acount = null;
        String rcount = null;
        if (algoInfo.get("ANOMALYCOUNT") != null) {
            acount = (String) algoInfo.get("ANOMALYCOUNT");
        }
        if (algoInfo.get("RBMCOUNT") != null){
          rcount = (String)algoInfo.get("RBMCOUNT");
        }

        // A newly added server resets these flags so that its data is synced again.
        if (newlyAdded) {
            syncArgsData = true;
            isMODataSynched = false;
        }

        List admintableList = getTableList(archivingtables);
        String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
        List<String> reSynchReportTableNamesList = new ArrayList<String>();
        if (isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")) {
            // Both comma and space act as separators, and empty tokens are dropped, so "A, B"
            // gives [A, B].
            StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
            while (st.hasMoreElements()) {
                reSynchReportTableNamesList.add((String) st.nextElement());
            }
        }
        String alertsOnly = (String) algoInfo.get("alertsOnly");
        if (upgradeLicenseFromAdmin || tempSynchReportsNow) {
            //Fetch the latest license details from the Admin server in the background
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        if (isLicenseExtended) {
                            EnterpriseUtil.setIsLicenseExtended(true);
                        }
                        EnterpriseUtil.upgradeLicenseFromAdminServer();
                        EnterpriseUtil.getMasterLicenseFromAdminServer();
                        String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE=" + EnterpriseUtil.getDistributedStartResourceId() + " and SERVERSTATUS=1";
                        EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                        EnterpriseUtil.setUriCollectorAccess(true);
                        //We have to update the free edition details
                        FreeEditionDetails.getFreeEditionDetails().update();
                        FreeEditionDetails.setExtraMonitorsPage(true);
                             if(com.adventnet.appmanager.util.Constants.isIt360 && EnterpriseUtil.isManagedServer()){
                              try{
                                 AMLog.logSyncDebug("[IT360-LICENSING]UPDATING ADDONS");
                                 Class c = Class.forName("com.adventnet.it360.licensing.IT360LicenseUtil");
                                 Method meth = c.getMethod("addonActions");
                                 meth.invoke( new Object[0]);
                              }catch(Exception e){
                                 AMLog.logSyncDebug("[IT360-MSP-LICENSING]Problem occurs while updating and executing addons"+e);
                              }
                            }
                    } catch (Exception ee) {
                        AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection", ee);

                    }
                }
            };
            th.start();
        }
        //sync the license information for anomaly based alets and rbm data
        try{
        // Either count alone is enough to update. A missing anomaly count defaults to -1, a
        // missing RBM count to 0, and "unlimited" RBM maps to -1. For example, ANOMALYCOUNT "5"
        // with no RBMCOUNT stores (5, 0). Any other non-numeric value throws and is logged, so
        // nothing is stored.
        if (acount != null || rcount != null){
         if (acount == null)
           acount = "-1";
         if (rcount == null)
           rcount = "0";
         if ("unlimited".equalsIgnoreCase(rcount)) 
           rcount = "-1"; 
         insertAnomalyRBMCount(Integer.parseInt(acount), Integer.parseInt(rcount));
        }
       }catch(Exception ex){
         AMLog.logSyncErr(ex.getMessage(),ex);
       }
        try {
            // The stored total and URI collector access change only when the admin total differs.
            // A missing or non-numeric "adC" is logged and leaves the stored total as it was.
            int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
            int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
            if (currentTotal != totalFromAdmin) {
                EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
                EnterpriseUtil.setUriCollectorAccess(true);
            }
        } catch (Exception eee) {
            AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server", eee);
        }

        SynchHostInfo(sw, (String) algoInfo.get("AM_HOSTINFO"));
        syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
        synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
        syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
        AMLog.logSyncDebug("calling synch cam*****************");

        syncCAMReportsConfig(sw, (String) algoInfo.get("Cam_archiverID"));
        AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> "+EnterpriseUtil.getDataArchiveInProgress() +" EnterpriseUtil.getSynchReportsDataNow() ===>>> "+ EnterpriseUtil.getSynchReportsDataNow() +" tempSynchReportsNow ==>>> " + tempSynchReportsNow+" NewlyAdded ===>>> "+newlyAdded);

        // Reports are synced either on the scheduled path (no archiving running, sync requested, a
        // last archived time, not newly added, report sync on) or on demand with report sync on.
        // In both cases a newly added server takes part only when doNormalSync is set.
        if (((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow() && algoInfo.get("LastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) || (tempSynchReportsNow && isReportSyncEnabled)) && (!newlyAdded || doNormalSync)) {
            syncAMMinMaxAvgData(sw, (String) algoInfo.get("LastArchivedTime"));
            AMLog.logSyncDebug("history archivaltime:" + algoInfo.get("HistoryData_ArchTime"));
            synchAMManagedObjectHistoryData(sw, (String) algoInfo.get("HistoryData_ArchTime"));
            syncEventHistoryData(sw, (String) algoInfo.get("EventHistoryData_ArchTime"));
            synchReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
        }

        if (isReportSyncEnabled) {
            syncConfigurationData(sw, (String) algoInfo.get("AM_CONFIGURATION_INFO"));
            syncMySQLConfigurationData(sw, (String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
        }
        try {
            // A newly added server sends its API key; an existing one only has its key checked
            // against algoInfo. A failure is logged without stopping the rest of the sync.
            if (newlyAdded) {
                syncManagedAPIKey(sw);
            } else {
                doManagedServerAPIKeyCheck(sw, algoInfo);
            }
        } catch (Exception e) {
            AMLog.logSyncErr(e.getMessage(), e);
        }

        syncHostConfigurationData(sw, (String) algoInfo.get("AM_HOST_CONFIG_INFO"));
        if (EnterpriseUtil.getSynchDailyReport() && (algoInfo.get("ReportsLastArchivedTime") != null) && !newlyAdded && isReportSyncEnabled) {
            sychDailyReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
        }

        synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));

        synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID"));
        // The script attribute mapper is synced only for on-demand report syncs or newly added
        // servers.
        if (tempSynchReportsNow || newlyAdded) {
            syncAMScriptResourceAttributesMapper(sw);
        }
        syncAMArchiverConfigTable(sw, (String) algoInfo.get("ARCHIVERATTRID"));
        syncArchiverConfigExtnTable(sw, (String) algoInfo.get("ARCHIVERRESID"));
        syncRBMData(sw, (String) algoInfo.get("AMRBMDATA_RESID"));
        syncEUMAgentDowntimeData(sw, (String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));

        syncCustomFieldsResMapping(sw, (String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_LISTDATA_RELID"),
                (String) algoInfo.get("AM_MYFIELDS_TEXTDATA_RELID"));

        syncVMGuestOsMapppingTable(sw, (String) algoInfo.get("GUESTOSMAP_RESID"));

        syncEC2InstanceOsMapppingTable(sw, (String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));

        synchAmResourceConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfig"), false));
        synchAmResourceConfigExt(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfigExt"), false));
        synchAmApacheConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amApacheconfig"), false));
        synchExtProductTable(sw);
        
        synchPrometheusDetailsData(sw,(String) algoInfo.get("AM_PROMETHEUS_DISCOVERED_MONITORS_TIME"));
        if(System.getProperty("useConsoleFilter", "false").equals("true") || com.adventnet.appmanager.util.Constants.isIt360) {
            com.adventnet.appmanager.util.Constants.updateServiceDetailsOfProbes();
        }
        String sql = "select * from AM_PROBE_MODULES";

        writeSQL(sql,sw,true,false,false,0,"AM_PROBE_MODULES");
        AMLog.logSyncDebug("*************Synching updatequeries****************");

        AMLog.logSyncDebug("\t***************Completed synching**************");

        // Logs the whole writer content.
        AMLog.logSyncInfo(sw.toString());

        // Cleared only after a complete normal sync; an exception thrown from any write above
        // leaves it set.
        firstTimeSync = false;

    }

}
