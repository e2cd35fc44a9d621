package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AlarmsOneHandler;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLMigrationUtil;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.cleanup.AMDataCleanupUtil;
import com.adventnet.appmanager.server.cleanup.WPADataCleanUp;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.comm.AMUserResourcesUpdater;
import com.adventnet.appmanager.server.framework.comm.AdminServerHealthChecker;
import com.adventnet.appmanager.server.framework.comm.AdminServerStatusUpdater;
import com.adventnet.appmanager.server.framework.comm.DowntimeScheduleSyncThread;
import com.adventnet.appmanager.server.framework.comm.EEResychScheduler;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.HADataCollector;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.SDPODIntegConfig;
import com.adventnet.appmanager.server.framework.extprod.cmdb.CITypeHandler;
import com.adventnet.appmanager.server.framework.rediscovery.ItomDiscovery;
import com.adventnet.appmanager.server.framework.rediscovery.RediscoveryThread;
import com.adventnet.appmanager.server.framework.reporting.AMScheduleReports;
import com.adventnet.appmanager.server.framework.rum.RUMAgentThread;
import com.adventnet.appmanager.server.framework.rum.RUMPageViewsQuotaResetter;
import com.adventnet.appmanager.server.schedules.ScheduleAppManagerInetAddress;
import com.adventnet.appmanager.server.urlmonitor.UrlCheck;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMParentChildMapperMigration;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AdminUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.ChildMOHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SDPODIntegUtil;
import com.adventnet.appmanager.util.SNMPUtil;
import com.adventnet.appmanager.util.SSHSettings;
import com.adventnet.appmanager.util.ServiceNowIntegUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserScopeUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.pgdump.AMPgsqlDumpUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.ADAuthenticationUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsConfigParser;
import com.me.apm.cmdb.APMHDSettingsUtil;
import com.me.apm.cmdb.APMHelpDeskUtil;
import com.me.apm.cmdb.CMDBResyncObject;
import com.me.apm.cmdb.CMDBResyncThread;
import com.me.apm.privacy.pii.PIITypeConfiguration;
import com.me.apm.server.audit.AuditTableCleanUp;
import com.me.apm.server.audit.AuditTableHandler;
import com.me.apm.server.inProdAd.InProdAdNotificationTask;
import com.me.apm.server.messages.AMMessagesProvider;
import com.me.apm.server.messages.framework.AMMessageFramework;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.me.cp.CPSyncScheduler;
import com.me.helpdesk.constants.HelpDeskConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.joor.Reflect;
import org.jsmsengine.server.SMSServer;

/**
 * Startup entry point. callMain runs the server initialization in a fixed order: migrations,
 * cached configuration, schedulers and background threads.
 */
public class AMServerFramework implements RunProcessInterface
{

    /**
     * Set to true only when all five startup checks in callMain succeed.
     */
    private boolean initialized = false;

    /**
     * Holds the "main" scheduler and stays null until callMain runs.
     */
    public static Scheduler schedular = null;

    /**
     * Resource ID of Script Monitor
     */
    public static int scriptmonitorsresourceid = -1;

    /**
     * Stays 0 until callMain finishes core initialization.
     */
    public static long serverStartupTime = 0;

    /**
     * Resource ID of Mail Server
     */
    public static int mailserverresourceid = -1;

    public static int tmresourceid = -1;

    /**
     * Resource ID of ERP Monitor
     */
    public static int erpresourceid = -1;

    /**
     * Resource ID of MOM
     */
    public static int momresourceid = -1;

    /**
     * Set by callMain from the result of the default data insert.
     */
    public static boolean defaultValuesInserted = false;
    public static boolean dynamicQueriesInserted = false;

    public static int limitForAlertQuerySync = 100;

    /**
     * If webnms.rootdir is unset, the path below starts with "null".
     */
    private static String amHome = System.getProperty("webnms.rootdir");

    /**
     * Resolves to <rootdir>/../conf/AMServer.properties.
     */
    private static String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";

    private RunningStateRecorder runningstaterecorder = null;

    /**
     * Stays empty until an am.googlemap.key row is found.
     */
    public static String googleMapKey = "";

    public static String getGMapKey()
    {
        return googleMapKey;
    }

    /**
     * 300,000 ms is 5 minutes.
     */
    long modemCheckInterval = 300000;

    private SMSServer jsms = null;
    private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

    public static String limitForMisMatchAlertQuerySync = "1000";

    @Override
    public void callMain(String args[])
    {

        /**
         * Getting the main scheduler
         */
        schedular = Scheduler.getScheduler("main");

        // Read once at the start and applied when cmdb.xml.path is chosen the second time.
        boolean isServiceNow = DBUtil.getGlobalConfigValueasBoolean("isServiceNow");
        try
        {
            MemoryWarning memwarning = MemoryWarning.getMemoryWarning();
            memwarning.addListener(new MemoryListener());
            AMLog.debug("AMServerFramework : Memory Listener initiated");
        }
        catch(Exception exc)
        {
            AMLog.fatal("AMServerFramework : Unable to create MemoryWarning Listener");
            exc.printStackTrace();
        }
        // On MySQL, corrupted tables are repaired first. After a 10-second pause the console asks
        // for a restart, and a shutdown is requested.
        if(DBQueryUtil.isMysql()){
           Vector corrupedtables = RepairTables.getCorruptedTables();
            if(corrupedtables.size()>0)
            {
                for(int i=0;i<corrupedtables.size();i++)
                {
                    RepairTables.RepairTable((String)corrupedtables.get(i),true);
                }
                try
                {
                    Thread.sleep(10000);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                SystemUtil.cout.println("===================================================================================================");
                SystemUtil.cout.println("Applications Manager had errors and it has been rectified.Please start Applications Manager Again ");
                SystemUtil.cout.println("===================================================================================================");

                try {
                    AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through TableCorruption in MySQL Backend");
                    ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The parent-child migration differs by role: full migration on the admin server, table
        // migration on a managed server.
        if(EnterpriseUtil.isAdminServer()) {
            AMParentChildMapperMigration.startMigrationProcess();
        } else if(EnterpriseUtil.isManagedServer) {
            AMParentChildMapperMigration.migrateManagedServerParentChildTable();
        }

        ArrayList<String> reportsEnabledIds = null;
        Properties rulesMapperIds = null;

        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("TOMCATMIGRATION")) {
                // These ids are captured before the Tomcat migration runs and are passed to
                // populateTomcatMonitorArgs further down. Both stay null when TOMCATMIGRATION is
                // already set or the read fails.
                reportsEnabledIds = DBUtil.getReportEnabledAttributes(new ArrayList<>(Arrays.asList(1,2,3,4,5,9,10,11,12,13,14,15,16,30,31,23,26,32,19,20,21,22,26,27,22,24,25,33,34,35)));
                rulesMapperIds = DBUtil.getAnyConditionValueForAttributes(new ArrayList<>(Arrays.asList(23,26,32)));
                AMLog.info("TOMCAT Migration : " + "Reports enabled attribute ids " + reportsEnabledIds);
                AMLog.info("TOMCAT Migration : " + "AnyConditionvalue enabled attributeids ids " + rulesMapperIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AdminUtil.doMigrateAdminConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Local host resolution is skipped during data prepopulation, but the host mapping cache
        // is always loaded.
        if (!Boolean.getBoolean("isDataPrePopulationStart")) {
            AppManagerInetAddress.getInstance().resolveLocalHost();
        }
        AppManagerInetAddress.getInstance().loadHostMappingCache();
        // Error as well as Exception is caught, so a failing service pack routine is logged and
        // startup continues.
        AMServicePackFixes fix = new AMServicePackFixes();
        try
        {
            fix.fixIssues();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }catch(Error es){
            es.printStackTrace();
        }
        // The QMMoCleaner thread is not started on PostgreSQL.
        if(!DBQueryUtil.isPgsql()){
            Thread moCleaner = new Thread(new QMMoCleaner());
            moCleaner.start();
        }
        try{
            OEMUtil.initializeProperties();
        }catch(Exception es){
            es.printStackTrace();
        }
        try {
            String dbConnectionCheckTime = DBUtil.getGlobalConfigValue("am.dbreconnection.timeout");
            AMLog.debug("DBReconnection timeout value " + dbConnectionCheckTime);
            // Only a non-blank value is copied to the system property. Otherwise the existing
            // property is left unchanged.
            if(dbConnectionCheckTime != null && !dbConnectionCheckTime.trim().isEmpty()) {
                System.setProperty("am.dbreconnection.timeout", dbConnectionCheckTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // None of these timed tasks are scheduled when the "main" scheduler could not be obtained.
        if (schedular != null)
        {
            if(DBQueryUtil.isMysql()){
            // 1,800,000 ms is 30 minutes after startup.
            schedular.scheduleTask(new RepairTablesPeriodically(), System.currentTimeMillis() + (1800000));
            }
            // 600,000 ms is 10 minutes after startup.
            schedular.scheduleTask(new NetworkWatcher(), System.currentTimeMillis() + 600000);

            // 3,600,000 ms is one hour after startup.
            schedular.scheduleTask(new LicenseExpiryTracker(), System.currentTimeMillis() + 3600000);

            if (EnterpriseUtil.isAdminServer())
            {
                schedular.scheduleTask(new TempFolderDeletion(), System.currentTimeMillis() + 600000);
            }

            try
            {
                Scheduler fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");
                if (fatalErrSchedular != null)
                {
                    fatalErrSchedular.scheduleTask(new RepairFatalErrors(), System.currentTimeMillis() + 3600000);
                }
                else
                {
                    AMLog.fatal("AMServerFramework : Unable to create fatal error handling schedular");
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                AMLog.fatal("AMServerFramwork Exc: Exception while creating schedular for handling fatal errors " + exc.getMessage());
            }
            if (EnterpriseUtil.isManagedServer())
            {
                EEResychScheduler.initiateEEScheduler();
            }
            if (EnterpriseUtil.isAdminServer()) {
                DateFormat simple = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
                // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, one week. This still fits in an int
                // before it is widened to long.
                long scheduleMasSqlFilesTime = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7);
                schedular.scheduleTask(new MasSQLFilesDeletion(), scheduleMasSqlFilesTime);
                AMLog.logCleanupInfo("MasSQLFilesDeletion: First mas_sql files deletion schedule at " + simple.format(new Date(scheduleMasSqlFilesTime)));
            }
        }

        // Deletion on exit is registered only when this run created the file. A file left over
        // from an earlier run stays in place.
        File f = new File("am.lock");
        if (!f.exists())
        {
            try {
                f.createNewFile();
                f.deleteOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		Properties amprops = loadProperties(confFilePath);
        try {
            String helpDeskProduct = Constants.getHelpDeskProduct();
            boolean isSDPV3 = DBUtil.getGlobalConfigValueasBoolean("useSDPV3");
            if ("SDP".equals(helpDeskProduct) && isSDPV3) {
                helpDeskProduct = "SDPV3";
            }

            // Builds the path from the product name, e.g. "SDPV3" gives ./conf/CMDB_SDPV3.xml.
            // Plain "SDP" maps to ./conf/CMDB.xml instead.
            StringBuilder sb = new StringBuilder("./conf/CMDB_").append(helpDeskProduct).append(".xml");
            System.setProperty("cmdb.xml.path", "SDP".equals(helpDeskProduct) ? "./conf/CMDB.xml" : sb.toString());
            AMLog.debug("AMServerFramework - 1 - cmdb.xml.path:" + System.getProperty("cmdb.xml.path"));

            if ("ServiceNow".equals(helpDeskProduct)) {
                ServiceNowIntegUtil.getInstance().setServiceNow(true);
            } else if ("SDPOD".equals(helpDeskProduct)) {
                SDPODIntegUtil.getInstance().setSdpOd(true);
                // Set OAuth Provider id for SDP-OD integration if OAuth is enabled
                boolean isOAuth = DBUtil.getGlobalConfigValueasBoolean("SDPODOAuthModel");
                if (isOAuth) {
                    SDPODIntegUtil.getInstance().setOAuthModel(isOAuth);
                    SDPODIntegUtil.getInstance().setSDPODOAuthProviderId(OAuthProviderUtil.getOAuthForResId(SDPODIntegConfig.SDPOD_INTEGRATION));
                }
                File jobidFile = new File(HelpDeskConstants.SDPCLOUD_JOBID_FILE);
                // Each line is parsed as a long job id. A bad line or a failed start is logged,
                // and the remaining lines are still processed.
                if (jobidFile.exists()) {
                    BufferedReader bufferReader = null;
                    try {
                        bufferReader = new BufferedReader(new FileReader(HelpDeskConstants.SDPCLOUD_JOBID_FILE));
                        String line = null;
                        while ((line = bufferReader.readLine()) != null) {
                            long jobId = 0L;
                            try {
                                jobId = Long.parseLong(line);
                                AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | Starting the poll job for the job id: " + jobId);
                                Reflect.on("com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncHandler").call("startPollJob", new Object[]{jobId});
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | Exception while starting the poll job with id : " + jobId + " due to " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCiSync("AMServerFramework | SDPCloud CI sync | JobId file found in startup | But the following exception occurred: " + e.getMessage());
                    } finally {
                        if (bufferReader != null) {
                            // An IOException from close reaches the outer catch of this block.
                            bufferReader.close();
                        }
                    }
                }
            }
            if (DBUtil.getGlobalConfigValueasBoolean("am.sdp.cmdb.ciname.setDisplayName")) {
                AMLog.logCiSync("AMServerFramework | SDP | am.sdp.cmdb.ciname.setDisplayName is true so setting am.sdp.cmdb.ciname.setMGDisplayName as true too");
                DBUtil.insertOrUpdateGlobalConfigValue("am.sdp.cmdb.ciname.setMGDisplayName", "true");
            }
            if (APMHDSettingsUtil.getCiSettingsCache().iscISyncEnabled()) {
                if ("SDP".equals(helpDeskProduct) || "SDPV3".equals(helpDeskProduct)) {
                    // SDPV3 is folded back to "SDP" before CI type details are checked. The two
                    // variants share one set of type details here.
                    helpDeskProduct = "SDP";
                }
                CITypeHandler.checkAndUpdateTypeDetails(helpDeskProduct);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

		 /* Process Monitoring */
		
		 try
		 {
                // An unset flag, the text "null", a single space or "false" all count as disabled.
                // These cases are thrown into the NullPointerException handler, which only prints
                // that process monitoring is off.
                if (amprops.getProperty("am.logRunningState") == null || amprops.getProperty("am.logRunningState").equals("null") || amprops.getProperty("am.logRunningState").equals(" ") || amprops.getProperty("am.logRunningState").equalsIgnoreCase("false"))
                    throw new NullPointerException();

                else
                    if (amprops.getProperty("am.logRunningState").equalsIgnoreCase("true"))
                    {
                        System.out.println("Process Monitoring enabled");
                        System.out.println("Recording Process  State starts here ");
                        File file = new File(amprops.getProperty("am.logRunning.location") + File.separator + amprops.getProperty("am.logRunningState.file"));
                        runningstaterecorder = new RunningStateRecorder(file);
                        RunningStateRecorder.getInstance(file);
                        runningstaterecorder.setfileFormat(amprops.getProperty("am.logRunning.format"));
                        // A missing or non-numeric interval makes parseInt throw
                        // NumberFormatException. That lands in the empty catch below, so the
                        // recorder is never started and nothing is logged.
                        runningstaterecorder.setRecordInterval(Integer.parseInt(amprops.getProperty("am.logRunning.interval")));
                        runningstaterecorder.start();

                    }

		 } catch (NullPointerException e)
		 {
                System.out.println("Process Monitoring Not Enabled");
		 } catch (Exception e)
		 {
		 }
		try{
			DataCollectionComponent.loadComponent();
		}
		catch(Exception es){
			es.printStackTrace();
		}
           try
           {
		com.adventnet.appmanager.util.DBUtil.insertIntoGlobalConfig("jvm_size_reconfigured","false");
           }
           catch (Exception e)
           {
		AMLog.debug("[Classname:AMServerFramework,Methodname:callMain(] :: Error while inserting parameter jvm_size_reconfigured in AM_GLOBALCONFIG.\nErrorMessage:"+e.getMessage());
           }

    	String start_query = "select value from AM_GLOBALCONFIG where name ='auto_restart'";
    	// The default "false" is set before the query. A failed query or a missing row therefore
    	// leaves auto restart off.
    	Constants.setAuto_restart("false");
        ResultSet rs_start=null;
    	try
    	{
            rs_start = AMConnectionPool.executeQueryStmt(start_query);
    		if(rs_start.next())
    		{
                String auto_restart=rs_start.getString(1);
    			Constants.setAuto_restart(auto_restart);
    		}

    	}
    	catch(Exception e)
    	{
    	}
        finally {
            AMConnectionPool.closeResultSet(rs_start);
        }
		ResultSet rs = null;
		try
		{
                String pollInt="5";
                String selectQuery="select VALUE from AM_GLOBALCONFIG where NAME='EXTPROD.SYNC.POLLINTERVAL'";
                rs=AMConnectionPool.executeQueryStmt(selectQuery);
               // When the row is missing it is inserted with 5 and 5 is used. A stored value that
               // is not an integer makes parseInt throw, and the poll interval is then left unset.
               if(rs.next())
			{
				pollInt=rs.getString(1);
				}
               else
               {
                   try {
                        String extPollQuery="insert into AM_GLOBALCONFIG (NAME,VALUE) values('EXTPROD.SYNC.POLLINTERVAL','5')";
                            AMConnectionPool.executeUpdateStmt(extPollQuery);
                   } catch (Exception e1) {
                   }
				
               }
                Constants.setExtProdPollInt(Integer.parseInt(pollInt));
            }
		catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        ResultSet rs1 = null;
        try
        {
                String extProd_query = DBQueryUtil.getTopNValues("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME != 'ServiceNow'", "1");
                rs1=AMConnectionPool.executeQueryStmt(extProd_query);
                if(rs1.next())
                {
                    Constants.setExtDeviceConfigured(true);
                }
            }
        catch(Exception e){
            e.printStackTrace();
        }  finally {
            AMConnectionPool.closeStatement(rs1);
        }
        ResultSet rs2 = null;

        try{
        	String firstVisit_query = "select VALUE from AM_GLOBALCONFIG where NAME='firstvisit'";
        	rs2=AMConnectionPool.executeQueryStmt(firstVisit_query);
        	// Boolean.valueOf gives true only for "true", ignoring case. A missing row is inserted
        	// as true, except during data prepopulation, where the flag is left as it was.
        	if(rs2.next())
        	{
        		Constants.isFirstVisit = Boolean.valueOf(rs2.getString(1));
        	}
        	else if(!Boolean.getBoolean("isDataPrePopulationStart")){
        		AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('firstvisit','true')" );
        		Constants.isFirstVisit = true;
        	}
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs2);
        }
        ResultSet rsV1 = null;
        ResultSet rsV2 = null;
        ResultSet rsV3 = null;
        try
        {
            rsV1 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv1trap' and VALUE='enable'");
            if(rsV1.next())
            {
                Constants.setGlobalV1Trap(rsV1.getString("VALUE"));
                Constants.setGlobalTrapVersion("11");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsV1);
        }
        try
        {
            rsV2 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv2trap' and VALUE='enable'");
            if(rsV2.next())
            {
                Constants.setGlobalV2Trap(rsV2.getString("VALUE"));
                Constants.setGlobalTrapVersion("12");
            }
            else
            {
                Constants.setGlobalTrapVersion("11");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsV2);
        }
        // Each trap block overwrites the global trap version. The value left behind is "13" when
        // v3 is enabled and "11" otherwise, whatever the v1 and v2 rows say.
        try
        {
            rsV3 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv3trap' and VALUE='enable'");
            if(rsV3.next())
            {
                Constants.setGlobalV3Trap(rsV3.getString("VALUE"));
                Constants.setGlobalTrapVersion("13");
            }
            else
            {
                Constants.setGlobalTrapVersion("11");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsV3);
        }
        ResultSet pgsqlMonitoringStatus = null;
        try
        {
            pgsqlMonitoringStatus = AMConnectionPool.executeQueryStmt("select status from AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE='PostgreSQL' and COMPONENTNAME='DATABASE DETAILS'");
                if(pgsqlMonitoringStatus.next())
                {
                    Constants.pgsql_collect_dbdetails_interval = pgsqlMonitoringStatus.getString("status");
                }
            }catch(Exception e){
            e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(pgsqlMonitoringStatus);
            }
        ResultSet rs_gmap = null;
        try{
        	rs_gmap=AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name ='am.googlemap.key'");
        	if(rs_gmap.next()){
                String gkey=rs_gmap.getString(1);
        		googleMapKey=gkey;
        	}
        }catch(Exception exp){
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs_gmap);
        }

        // A false result requests a shutdown here. The same value is also part of the final
        // initialized check.
        boolean distributionQueries = insertDistributionQueries();
        if(!distributionQueries)
        {
        	try {
                    AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMServerFramework Failure due to distributioneQueries is "+distributionQueries);
                    ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		} catch (Exception e) {
                    e.printStackTrace();
		}
        }
        ApplnDataCollectionAPI dapi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");

        // Wait until the data collection API is available
        while (dapi == null)
        {
            try
            {
                Thread.sleep(200);
                dapi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            }
            catch (InterruptedException e)
            {
            }
        }

        boolean moRegistered = registerAMMOObserver();

        boolean dataCollectionXmlParsed = AMDataCollectionHandler.getInstance().parse(NmsUtil.AIM_ROOT + "/conf/AMDataCollection.xml");
        AMServicePackFixes spf = new AMServicePackFixes();
        boolean isnull=false;
        // Only whether a row exists matters; the PARENTID read is discarded. No row for CHILDID 27
        // triggers the RCA mapper insert, and only on MySQL.
        String amquery=" select PARENTID  from AM_ATTRIBUTESDEPENDENCY where CHILDID = 27";
        ResultSet rs3 = null;
        try
        {
               rs3=AMConnectionPool.executeQueryStmt(amquery);
	       if(rs3.next()){
                   rs3.getInt("PARENTID");
	       }
               else
               {
                           isnull=true;
	       }		
        }
        catch(NullPointerException e){
        }
        catch(Exception e){
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeStatement(rs3);
        }
        if(isnull && DBQueryUtil.isMysql() ){
            try
            {
                spf.addMappingInRCAMapperTable();
                isnull=false;
            }
			catch(Exception e){
                e.printStackTrace();
            }
        }
        if (EnterpriseUtil.isManagedServer())
        {
            try {
                String adminServerDbType = System.getProperty("admin.dbserver.type");
                // An admin.dbserver.type system property takes precedence over the database
                // lookup.
                adminServerDbType = adminServerDbType != null ? adminServerDbType : DBQueryUtil.getAdminDBType();
                DBQueryUtil.setAdminServerDBType(adminServerDbType);
            } catch (Exception e) {
                AMLog.info("Error in setting adminserver dbtype............");
                e.printStackTrace();
            }
        }
        // Server configs are cached only after the default data has been written.
        defaultValuesInserted = insertDefaultDataIntoDB();
        DBUtil.loadAllServerConfigsToCache();
        AMAutomaticPortChanger.updateserverConfigValues();

        try {
            AMAutomaticPortChanger.createLatestPortPropertiesFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

		AMAutomaticPortChanger.loadCommonProps();
        AMAutomaticPortChanger.callfirstPerformanceProps();

        // The firewall change runs on its own thread so callMain never waits for it. It gets at
        // most 60 seconds; on timeout or any failure the task is cancelled with interruption and
        // its executor is shut down.
        try {
            new Thread() {
                @Override
                public void run() {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<Boolean> future = executor.submit(new FirewallModifier());
                    try {
                        future.get(60, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        future.cancel(true);
                        e.printStackTrace();
                    }
                    executor.shutdownNow();
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try{
            int retValue = AMAutomaticPortChanger.rawDataRetentionTime;
            // The raw data cleanup entries are updated only for a retention value from 5 to 720
            // inclusive; -1 is excluded explicitly.
            if ((retValue != -1) && (retValue >= 5) && (retValue <= 720)) {
                AMAutomaticPortChanger.updateDatacleanupEntries();
            }
        }catch(Exception e) {
            StartUtil.printStr("Exception in changing the retention values of the raw datatables.............");
            e.printStackTrace();
        }

		dynamicQueriesInserted = insertDynamicQueries();
                try
                {
                       spf.alterLogrulestablesForspecificmonitor();
                       spf.alterLogrulestablesFormatchevent();
                       spf.addEventLogRegexDescription();
                       spf.applyLogRulesforNewlysupportedtypes();
                       spf.alterGlobalEventLogRules();
                       // This is a one-time attribute table update. The marker is written only
                       // after both updates return without an exception, so a failed run is tried
                       // again on the next start.
                       if(!DBUtil.hasGlobalConfigValue("IsAMAttribeTablesUpdated")){
                           if(!DBQueryUtil.isPgsql()){
                           spf.updateAttribExtTableForEJBTxData();
                            }
                           spf.updateAttribTablesForGlanceReport();
                           DBUtil.insertIntoGlobalConfig("IsAMAttribeTablesUpdated", "true");
                       }

                }
                catch(Exception ex)
                {
                       ex.printStackTrace();
                }
               if (!ChildMOHandler.isHandlerInitialized())
        {
            ChildMOHandler.initialize();
        }

        try
        {
            boolean isSDPOD = DBUtil.getGlobalConfigValueasBoolean("isSdpOd");
            boolean isSDPV3 = DBUtil.getGlobalConfigValueasBoolean("useSDPV3");
            // This sets cmdb.xml.path again and overrides the value chosen above. Precedence: the
            // AMServer.properties entry first, then MspDesk, then SDPOD, then SDPV3, then
            // ./conf/CMDB.xml. The isServiceNow flag read at the start of callMain overrides all
            // of them.
            System.setProperty("cmdb.xml.path", amprops.getProperty("cmdb.xml.path") != null ? amprops.getProperty("cmdb.xml.path") : DBUtil.getGlobalConfigValueasBoolean("isMspDesk") ? "./conf/CMDB_MspDesk.xml" : isSDPOD ? "./conf/CMDB_SDPOD.xml" : isSDPV3 ? "./conf/CMDB_SDPV3.xml" : "./conf/CMDB.xml");
            if (isServiceNow) {
                System.setProperty("cmdb.xml.path", "./conf/CMDB_ServiceNow.xml");
                ServiceNowIntegUtil.getInstance().setServiceNow(isServiceNow);
            } else if (isSDPOD) {
                SDPODIntegUtil.getInstance().setSdpOd(isSDPOD);
            }
            AMLog.debug("AMServerFramework - 2 - cmdb.xml.path:" + System.getProperty("cmdb.xml.path"));
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }

        try
        {
            Constants.setDeleteScriptRow(DBUtil.getServerConfigValue("am.script.deleterow"));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        /**
        * On a fresh IT360 start, set the polling count to 3.
        */
        if(Constants.isIt360){
            // On a fresh start the polling count is forced to 3, by update when the row exists and
            // by insert otherwise.
            if(NmsUtil.isFreshStart()){
                ResultSet rsPerf = null;
                try{
                    String selectQuery="select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'";
                    rsPerf=AMConnectionPool.executeQueryStmt(selectQuery);
                    if(rsPerf.next() ) {
                       String extPollQuery = "UPDATE AM_GLOBALCONFIG SET VALUE='3' WHERE NAME='POLLING_COUNT'";
                       AMConnectionPool.executeUpdateStmt(extPollQuery);
                    }
                    else {
                        try {
                        String extPollQuery="insert into AM_GLOBALCONFIG (NAME,VALUE) values('POLLING_COUNT','3')";
                        AMConnectionPool.executeUpdateStmt(extPollQuery);
                        } catch (Exception e1) {
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rsPerf);
                }
            }
        }

        String addHostAlso_query = "select value from AM_GLOBALCONFIG where name ='DiscoverHostAlso'";
        // Only the exact text "false" turns this off. A null value throws inside the try and
        // leaves the default true.
        Constants.isAddHostAlsoEnabled = true; //default
        ResultSet rs4 = null;
        try
        {
            rs4 = AMConnectionPool.executeQueryStmt(addHostAlso_query);
            if(rs4.next())
            {
                String value=rs4.getString(1);
                if(value.equals("false"))
                    Constants.isAddHostAlsoEnabled = false;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs4);
        }
        try
        {
            // adding new monitor categories
            inserNewCategory("Virtual Servers","VIR","Virtual Servers","Group of Virtual Servers","virtualmonitorsresourceid");
            inserNewCategory("Cloud Apps","CLD","Cloud Apps","Group of Cloud Apps","cloudappsresourceid");
            inserNewCategory("Converged Infrastructure","CIF","Converged Infrastructure","Group of Converged Infrastructure","convergedmonitorsresourceid");
        }
        catch(Exception en){
            en.printStackTrace();
        }
		// The flag is set whether or not the inserts above succeeded.
		Constants.queries_inserted = true;
                if(Constants.sqlManager){
                DBUtil.loadQueryMOnitorAttributes();
                DBUtil.loadWindowsAttributes();}
                DBUtil.loadtype1Attributes();
                DBUtil.loadtype3Attributes();
                DBUtil.loadtype4Attributes();
                DBUtil.loadDisableDBIds();
                DBUtil.loadDisableJobIds();
                if(DBUtil.getGlobalConfigValueasBoolean("am.sql.loaddbconnectionmo.resource"))
                {
                    MSSQLMigrationUtil.loadDBConnectionMOsParentResIDs();
                }
                if(!EnterpriseUtil.isAdminServer)
                {
                    DBUtil.loadConfigurationDetails();
                }
                Constants.genAS400Status();
                fix.addDependancyForAS400();
                fix.alterAS400Disk();
                DBUtil.getUserIdForUserName();
                DBUtil.cacheOrderedTabIdList();
                DifferentialPollingUtil.cacheDCComponents();
                waitTillMonAdder();
                AMServicePackFixes16 fixes16 = new AMServicePackFixes16();
                try
                {
                    fixes16.insertServerMonitorTemplateEntry();
                    // This is a one-time seeding of server DC metrics and settings for each listed
                    // OS type, guarded by the migration status entry written after the loop.
                    if(!DBUtil.hasGlobalConfigValue("am.server.performance.polling.migration.status")) {
                        String[] serverMonitorType = {"AIX", "FreeBSD / OpenBSD", "HP-UX / Tru64", "Linux", "Mac OS", "Novell", "Sun Solaris", "Windows"};
                        for(String monitorType : serverMonitorType) {
                            PerformancePollingUtil.insertGlobalDCMetricsForServer(monitorType);
                            PerformancePollingUtil.insertServerMonitorDCSettings(monitorType);
                        }
                        DBUtil.insertIntoGlobalConfig("am.server.performance.polling.migration.status", "true");
                    }
                    PerformancePollingUtil.insertSSHSettingsKeyForMonitor();
                    PerformancePollingUtil.insertWMISettingsKeyForMonitor();
                }
                catch(Exception ex)
                {
                  ex.printStackTrace();
                }
                MonitorDCSettingsUtil.refreshMonitorDCSettingsCache();
                DifferentialPollingUtil.cacheDCComponents();
                fixes16.updatePerfPollToEveryPollForSharepointOnlineSites();
                fixes16.addThresholdConfigForRabbitMQ();
                ConfMonitorUtil.loadCacheForOracleScheduleJobLastRunTime();
                DBUtil.loadresourceTypeList();
                fix.insertMissedHealthAttributesDependency();
                AMServicePackFixes13 fix13 = new AMServicePackFixes13();
                AMServicePackFixes14 fixes14 = new AMServicePackFixes14();
                fix13.updateAzureServices();
                fix13.updateAwsAccountTypeColumn();
                fix13.updateRDSInstanceIdentifierColumn();
                fix13.updateBiztalkVersion();
                OptimizeDataCollectionUtil.updateDisableCollectionSet();
                OptimizeDataCollectionUtil.updateEnableCollectionMap();
                AMServicePackFixes15 fixes15 = new AMServicePackFixes15();
                if(!Boolean.getBoolean("isDataPrePopulationStart")){
                    fixes15.checkAndAddDefaultTomcat();
                }
                fixes15.updateDBTool_SHOWKEYINUI_AM_SERVERCONFIG();
                fixes15.enableFileAccessProtection();
                fixes15.defaultPollingForMsSQL();
                fixes15.updateCleanupIntervalForMsSQLTable();
                fixes15.forceChangePasswordForDefaultCredentials();
                OptimizeDataCollectionUtil.updatedefaultPollingLevelMap();
                    try
                    {
                        // This is a one-time disable of thresholds for config attributes. The
                        // marker is written only after the call returns normally.
                        if (!DBUtil.getGlobalConfigValueasBoolean("disable.threshold.for.config.attributes"))
                        {
                            fix.disableThresholdForAttributes();
                            DBUtil.insertIntoGlobalConfig("disable.threshold.for.config.attributes","true");
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
            try {
                if (!DBUtil.getGlobalConfigValueasBoolean("JBOSSMIGRATION")) {
                    fix.populateJbossArgs();
                }
            } catch(Exception ee) {
                ee.printStackTrace();
                AMLog.debug("JBOSS Migration : Excpetion during JBOSS migration at populate args");
            }
            try {
                if (!DBUtil.getGlobalConfigValueasBoolean("PORTMONITORMIGRATION") && !Constants.sqlManager) {
                    fix.populatePortMonitorArgs();
                }
            } catch(Exception ee) {
                ee.printStackTrace();
            }
            try {
                if (!DBUtil.getGlobalConfigValueasBoolean("TOMCATMIGRATION")) {
                    fix.populateTomcatMonitorArgs(reportsEnabledIds, rulesMapperIds);
                }
            } catch(Exception ee) {
                ee.printStackTrace();
                AMLog.debug("TOMCAT Migration : " + "Excpetion while initiating migration due to " + ee.getMessage());
            }
            if(DBQueryUtil.isMysql()){
                fix.migrateWebServerGrouping();
                fix.addThresholdForDiskMB();
            }
            UrlCheck.urlEnabledAndNameCheck();
                try
                {
                       ResultSet rs_temp = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MS'");
                       if(rs_temp.next()){
                                mailserverresourceid = Integer.parseInt(rs_temp.getString(1));
                            }
                       AMConnectionPool.closeStatement(rs_temp);
                     // "having count(*)=0" makes the select return a row only when no mapping
                     // exists yet. Repeated starts therefore insert each mapping at most once.
                     AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7070,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7070 having count(*)=0)");
                     AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+mailserverresourceid+",7071,1 from AM_RCARULESMAPPER where RESOURCEID="+mailserverresourceid+" and ATTRIBUTE=7071 having count(*)=0)");
                }
                catch(Exception e1)
                {
                }

                if(DBQueryUtil.isMysql()){
                        fix.migrateMailAndExchangeServerGrouping();
                }
				
				
				ResultSet rs_temp = null;
                try
                {
                       rs_temp = AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name='scriptmonitorsresourceid'");
                       if(rs_temp.next())
                       {
                                scriptmonitorsresourceid = Integer.parseInt(rs_temp.getString(1));
                                Constants.setScriptMonitorId(scriptmonitorsresourceid);
                            }
                       AMConnectionPool.closeStatement(rs_temp);

                    // If several rows share a type, the last row read wins for that type.
                    rs_temp = AMConnectionPool.executeQueryStmt("select TYPE,RESOURCEID from AM_ManagedObject where TYPE in ('ERP','MOM')");
                    while(rs_temp.next())
                    {
                        String type = rs_temp.getString(1);
                        if(type.equals("ERP"))
                          {
                                erpresourceid = Integer.parseInt(rs_temp.getString(2));
                                Constants.setERPMonitorId(erpresourceid);
                                continue;
                          }
                        if(type.equals("MOM"))
                          {
                            momresourceid = Integer.parseInt(rs_temp.getString(2));
                            Constants.setMOMMonitorId(momresourceid);
                          }
                    }

                    AMConnectionPool.closeStatement(rs_temp);
                    if(DBQueryUtil.isMysql() ){
                        fix.migrateWeblogicIntegrationtoMiddleware();
                        fix.addDependentAttributesForES2007();
                    }
                    // This runs when either the jobs-added flag is false or the allowAS400 entry
                    // is absent.
                    if(!DBUtil.getGlobalConfigValueasBoolean("as400.monitoredjobs.added") || !DBUtil.hasGlobalConfigValue("allowAS400")) {
                    fix.alterAS400JobMonitoring();
                    }

                    AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3700,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3700 having count(*)=0)");
                    AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+erpresourceid+",3701,1 from AM_RCARULESMAPPER where RESOURCEID="+erpresourceid+" and ATTRIBUTE=3701 having count(*)=0)");
                    AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7052,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7052 having count(*)=0)");
                    AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) (select "+momresourceid+",7053,1 from AM_RCARULESMAPPER where RESOURCEID="+momresourceid+" and ATTRIBUTE=7053 having count(*)=0)");
                }
                catch(Exception e1)
                {
                        AMLog.fatal("Error in AM_RCARULESMAPPER duplicate entry error that can be ignored.", e1);
                }
               AMAvailabilityEventListener.load_attributes();
		try {
				AMScheduleReports art = new AMScheduleReports();
				art.start();
		} catch(Exception ent) {
			ent.printStackTrace();
		}
                if(PluginUtil.isPlugin()) {
                    if(!DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.encrypted")) {
                         AMLog.logApmPlugin("AMServerFramework | Authtoken of APM Plugin is not yet generated/encrypted with EARKey");
                         String earKeyObtained = getAuthtokenEARKey();
                         if(earKeyObtained != null) {
                             generateOrUpdatePluginAuthToken(earKeyObtained);
                         }
                         else {
                             AMLog.logApmPlugin("AMServerFramework | Unable to obtain EARKey");
                         }
                    }
                UserScopeUtil.regenerateUserToken(UserScopeUtil.SERVICE_DETAILS.OPM);
                }
                
                try {
                    fix13.updateEventLogRulesAlertSeverity();
                    fix13.updateEventLogRulesEventType();
                }
                    catch(Exception e1) {
                        e1.printStackTrace();
                        AMLog.debug("Exception occurred while updating ALERTSEVERITY IN AM_GLOBALEVENTLOGRULES table: " + e1.getMessage());
                    }
                fixes14.predefinedDefaultThresholdsForMySQLGroupReplAttrs();
		fixes14.predefinedDefaultThresholdsForMySQLReplAttrs();
                AMAvailabilityEventListener.load_attributes();
                AMAttributesCache.initialize();
                    try
                    {
                        AnomalyAPIImpl.getInstance().cacheAnomalyData();
                    }
                    catch (Exception e1)
                    {
                        AMLog.debug("AMServerFramework :: Exception in machine-learning cache population");
                        e1.printStackTrace();
                    }
                HADataCollector.getHADataCollector();
		// Startup counts as successful only when all five checks hold: MO observer registered,
		// data collection XML parsed, default values inserted, dynamic queries inserted and
		// distribution queries inserted. If any one is false, a shutdown is requested here.
		initialized = (moRegistered && dataCollectionXmlParsed && defaultValuesInserted && dynamicQueriesInserted && distributionQueries);
	        System.out.println(" AMSERVERFRAMEWORK moRegistered "+(moRegistered)+" dataCollectionXmlParsed "+(dataCollectionXmlParsed)+" defaultValuesInserted "+(defaultValuesInserted)+" distributionQueries"+(distributionQueries)+" dynamicQueriesInserted "+(dynamicQueriesInserted));
		if (!initialized)
		{
			try
			{
                            AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through AMServerFramework Failure");
                            ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		try{
			SNMPUtil.loadAllMibs();
		}catch(Exception en ){
			en.printStackTrace();	
		}
                // Load trap listener only if it's supported
                try {
                    if (Constants.isTrapListenerSupported()) {
                        trapReceiver();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                //maintenance information updates
                    try
                    {
                        DataCollectionControllerUtil.updateMaintenanceTable();
                        DataCollectionControllerUtil.updateAvailabilityStatusUnderMaintenance();
                        DataCollectionControllerUtil.updateHealthUnderMaintenance();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
		// The startup time is taken here, after core initialization, not at process start.
		serverStartupTime = System.currentTimeMillis();
		AMDiagnoseUtil.setServerStartTime(serverStartupTime);

		if(Constants.isMinimizedversion()&&!Constants.sqlManager){
				try{
					String update_query = "update AM_GLOBALCONFIG set VALUE='showResourceTypesAll' where NAME like 'defaultmonitorsview'";
					AMConnectionPool.executeUpdateStmt(update_query);
				}catch(Exception exc){
					exc.printStackTrace();
				}
		}
                try{
                // Archiving tables are created only when defaults were inserted.
                // isInsertQueriesInserted is set only if creation returns normally.
                if(defaultValuesInserted)
                {
                createArchivingTables();
                DBUtil.isInsertQueriesInserted = true;
                }
                }
				catch(Exception ex)
				{
				ex.printStackTrace();
}
				try {
                                    if(DBQueryUtil.isPgsql()){
                                         AMPgsqlDumpUtil.getInstance().scheduleMigration();
                                    }
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            try {
                                AMLog.debug("#### Key ::: Cacheing encode Key");
                                // ENCODEKEY has to be cached before every other key here, because
                                // each later lookup passes it as the first argument.
                                Constants.ENCODEKEY=getValueForReport("<REPORT_KEY_PLACEHOLDER>","RESOURCES");
                                Constants.setFileKey(getValueForReport(Constants.ENCODEKEY, "FILE"));
                                Constants.setFileIV(getValueForReport(Constants.ENCODEKEY, "FILEIV"));
                                AMLog.info("CONSTANTS ENCODE KEY AMSERVERFRAMEWORK cached");
                                Constants.RY = getValueForReport(Constants.ENCODEKEY,"REPORTS");
				Constants.RPWD = getValueForReport(Constants.ENCODEKEY,"AGENTREPORT");
                                // The admin server caches sync keys for its managed servers, while
                                // a managed server loads its own single sync key.
                                if(EnterpriseUtil.isAdminServer()){
                                    EnterpriseUtil.populateSyncKeyCache();
                                }else if(EnterpriseUtil.isManagedServer()){
                                    Constants.setSyncKey(getValueForReport(Constants.ENCODEKEY,"SYNC"));
                                }
                                Constants.setInsightKey(getValueForReport(Constants.ENCODEKEY,"APMINSIGHT"));
                                Constants.setEUMAPIKey(getValueForReport(Constants.ENCODEKEY,"EUM"));
                                Constants.setRUMAPIKey(getValueForReport(Constants.ENCODEKEY,"RUM"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                                    try {
                                        if (defaultValuesInserted && !Boolean.getBoolean("isDataPrePopulationStart")) {
                                            ResultSet rs6 = null;
                                            try {
                                                rs6 = AMConnectionPool.executeQueryStmt("SELECT VALUESTRING FROM DBPOLL WHERE KEYSTRING='CONFIGUREPOLL'");
                                                // The CONFIGUREPOLL row is written only when it is
                                                // missing, so this runs once per database. Its value
                                                // is AES-encrypted with ENCODEKEY, so this block
                                                // must stay after the key caching above.
                                                if (!rs6.next()) {
                                                    if (!DBQueryUtil.isPgsql()) {
                                                    DBUtil.updatePwdKey();
                                                    }
                                                    String configureValue = "1";
                                                    AMConnectionPool.executeUpdateStmt("insert into DBPOLL values ('CONFIGUREPOLL'," + DBQueryUtil.AES_ENCRYPT("'" + configureValue + "'", "'" + Constants.ENCODEKEY + "'") + ")");
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            } finally {
                                                AMConnectionPool.closeStatement(rs6);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                try {
					SNMPUtil.loadAllMibs();
				} catch (Exception en) {
                                        en.printStackTrace();
				}

                        SnmpAPI snmpAPI = new SnmpAPI();
			try {
				snmpAPI.start();
				snmpAPI.initJdbcParams(NmsUtil.relapi.driverName,NmsUtil.relapi.url,NmsUtil.relapi.userName,NmsUtil.relapi.password);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
                        // The SNMP API is published even when start or JDBC setup failed.
                        NmsUtil.snmpapi = snmpAPI;
                        try{
		                            loadServiceDiscoverySettings();
                        }catch(Exception exc){
			                exc.printStackTrace();
		                }
                      	try
                        {
				Constants.callAfterMysqlStartUp();
                        }
                        catch(Exception e1)
                        {
			e1.printStackTrace();
                        }

                        // sdp configuration
		      try
			{
				SDPIntegConfig.getInstance().init();
			}
		      catch (Exception ex)
			{
				ex.printStackTrace();
                        }


				fixes14.updateWeblogicHeapSizeAttributeDispName();
		      try
			{
				ReportUtil.loadAllAttributeDetails();
			}
		      catch (Exception exc)
			{
				exc.printStackTrace();
			}
                	try
			{
				// The local agent row is not inserted on the admin server or during data
				// prepopulation.
				if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer())
				    DBUtil.insertLocalAgentinDB();
			}catch(Exception e1)
			{
				e1.printStackTrace();
			}
			checkForOlderMysqlVersions();

			try
			{
			    if(!Boolean.getBoolean("isDataPrePopulationStart"))
			    {
					checkForAPIKey();
                            if(!PluginUtil.isPlugin())
			    SAMLUtil.populateSPDetails();
			    }
			}
                        catch(Exception exc)
				{
						exc.printStackTrace();
				}
			AMDataCleanupUtil amdc = new AMDataCleanupUtil();
			try
			{
						// The data cleanup check runs only when am.datacleanup.process.check is
						// true.
						boolean isDataCleanupProcessRequired=DBUtil.getGlobalConfigValueasBoolean("am.datacleanup.process.check");
						if(isDataCleanupProcessRequired){
						amdc.checkDataCleanUp();
						}
			}
			catch(Exception exc)
			{
						exc.printStackTrace();
			}
                try
                {
                    // Stray-entry cleanup runs on a separate thread named with the current
                    // timestamp, so startup does not wait for it.
                    if(DBUtil.isValidMonitorType("WindowsAzure")||DBUtil.isConfMonitorPresent("WindowsAzure")){
                        Thread t;
                        t = new Thread(()->{deleteStrayEntriesForDeprecatedWindowsAzureMonitors();},"WindowsAzureCleanup" +new Timestamp(System.currentTimeMillis()));
                        t.start();
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
        	try 
                {
                    if(DBUtil.isValidMonitorType("WUE")||DBUtil.isConfMonitorPresent("WUE"))
                    {
                        Thread t;
                        t = new Thread(()->{deleteStrayEntiesForDepricatedWUEMonitors();},"WUECleanup" +new Timestamp(System.currentTimeMillis()));
                        t.start();
                    }
		} 
                catch (Exception e1) 
                {
                            e1.printStackTrace();
		}
                    if(!Constants.sqlManager){
                            initAPMInsight();
                    }
                        ADAuthenticationUtil.checkLdapConfigFile();
                 AMServicePackFixes11 fixes11 = new AMServicePackFixes11();
                 fixes11.handleWindowsClusterEntries();
                 fixes11.insertDefaultADReplicationStatusThresholds();
                 fixes11.migrationSupportForNewAttrbTrapReceived();
                 AMServicePackFixes12 fixes12 = new AMServicePackFixes12();
                    // The admin server removes default EE thresholds; all other servers add the
                    // SAP HANA predefined thresholds instead.
                    if (EnterpriseUtil.isAdminServer()) {
                        fixes12.deleteDefaultEEAdminThresholds();
                    } else {
                        //insert for sap hana monitor
                        fixes12.insertPredefinedThresholdForSAPHANA();
                    }
                    try {
                fix13.addColumnsToEventLogsRulesTable();
            } catch (Exception e1) {
                e1.printStackTrace();
                AMLog.debug("Exception occurred while updating AM_GLOBALEVENTLOGRULES table: " + e1.getMessage());
            }
            fix13.deleteOracleDbMonitorOnlyFailedJobs();

            fix13.addCINameColumnToAmCmdbCiTable();
            fix13.updatePredefinedDefaultThresholdsForMsSQLJobsAndReplStatusAttr();
            fixes14.updateIconForServers();
            fixes14.predefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr();
            fixes14.createOrUpdateMSSQLBackupMo();
            fixes14.updateParentChildMapperForAlwaysOn();
            fixes14.updateMsSqlExistingKeysInOptimizeDC();
            fixes14.updateMQTimezone();
            Constants.genSQLMirrorProps();
            fixes15.migrateSQLMonitorDriverTypeToConfigTable();
            AMResourceConfigUtil.loadAMResourceConfigExtDetails();

            // When SSO is enabled on a managed server, or concurrent user-resource update is off,
            // only managed servers initialize the updater, with false. Every other case calls the
            // no-argument initialize.
            if ((AMAutomaticPortChanger.isSsoEnabled() && EnterpriseUtil.isManagedServer) || Constants.doConcurrentUserResourceUpdate == false) {
                if (EnterpriseUtil.isManagedServer) {
                    try {
                        new AMUserResourcesUpdater().initialize(false);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }  else  {
                    try {
                        new AMUserResourcesUpdater().initialize();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
			// Rediscovery and auto discovery run only on servers that are not the admin server.
			if(!EnterpriseUtil.isAdminServer) {

					PreparedStatement ps = null;

					try {
						if(!Boolean.getBoolean("isDataPrePopulationStart")) {
							AMLog.debug("AMServerFramework: Rediscovery Disabled. Invoke rediscovery for failed discovery.");

							// Scans whose ENDTIME is still -1 never recorded an end. They are
							// marked with the failed summary and the current time before
							// rediscovery starts.
							ps = AMConnectionPool.getPreparedStatement("update  DISCOVERYSCANDETAILS SET SCANSUMMARY = ?,ENDTIME = ? where ENDTIME = -1");
							ps.setString(1, FormatUtil.getString("am.discovery.failed.update"));
							ps.setLong(2, System.currentTimeMillis());
							ps.execute();

							new RediscoveryThread(false).initRediscovery();
						}

					String osName = System.getProperty("os.name");
					boolean iswindows = osName.startsWith("Windows") || osName.startsWith("windows");

					// Auto discovery runs only on a fresh professional-edition start on Windows.
					// It also needs the "T" user type, AD auto discovery enabled, no plugin mode
					// and no data prepopulation.
					if (!Boolean.getBoolean("isDataPrePopulationStart") && EnterpriseUtil.isProfEdition() && NmsUtil.isFreshStart() && iswindows && "T".equals(FreeEditionDetails.getFreeEditionDetails().getUserType()) && AMAutomaticPortChanger.isADAutoDiscoveryEnabled() && !PluginUtil.isPlugin())
					{
						if (DiscoveryUtil.isMachineInAD()) {
							ItomDiscovery itomDiscovery = new ItomDiscovery();
							itomDiscovery.start();
						} else {
							AMLog.logDiscoveryInfo("Auto Discovery : Appmanager installed server is not in Active Directory, Hence Auto Discovery is not triggered.");
						}
					}

			}catch(Exception ent) {
					AMLog.debug("Exception occured in AMServerFramework during Rediscovery startup");
					ent.printStackTrace();
				}finally
				{
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
			//AuditTablesManager
			try
			{
				AMLog.debug("##AUDIT Table Creation Handler ..");
				AuditTableHandler audit= new AuditTableHandler();
				audit.start();
				AMLog.debug("##AUDIT AMServerFramework-AuditTableHandler thread Started..");
			}
                        catch(Exception ex)
			{
				ex.printStackTrace();
			}

			try
			{
				AMLog.debug("##AUDIT Table Cleanup..");
				AuditTableCleanUp audit= new AuditTableCleanUp();
				audit.start();
				AMLog.debug("##AUDIT AMServerFramework-AuditTableCleanup thread Started..");
			}
                        catch(Exception ex)
			{
				ex.printStackTrace();
			}
          //Check Down time schedules
          try {
          DowntimeScheduleSyncThread downTime = new DowntimeScheduleSyncThread();
  				DowntimeScheduleSyncThread.UnmanagedSyncThread unmanage = downTime.new UnmanagedSyncThread();
  				unmanage.start();
          }
          catch(Exception e1)
					{
						e1.printStackTrace();
                                        }
            Scheduler addOnsNotificationScheduler= Scheduler.createScheduler("AddOnsNotification");
            addOnsNotificationScheduler.start();
            try {
                // The first task is due at the current time, so it runs as soon as the scheduler
                // picks it up.
                com.adventnet.management.scheduler.Scheduler inProdAdSchedular = com.adventnet.management.scheduler.Scheduler.createScheduler("APM_InProductAnnouncements",1);
                inProdAdSchedular.start();
                inProdAdSchedular.scheduleTask(new InProdAdNotificationTask(),System.currentTimeMillis());
            }
            catch(Exception ex){
                ex.printStackTrace();
                AMLog.debug("AMServerFramework :: callMain() :: Error creating scheduler for Reading In-product announcements from Creator: " + ex.getMessage());
            }
            /*
             * WPA dataCleanUp 
             */
            try {
                Scheduler wpaScheduler = Scheduler.createScheduler("WPA_DataCleanUp", 1);
                wpaScheduler.start();
                wpaScheduler.scheduleTask(new WPADataCleanUp(), System.currentTimeMillis());
            }
            catch (Exception ex){
                AMLog.debug("AMServerFramework :: callMain() :: Failed to create schedular for WPA data cleanup | Message : " + ex.getMessage());
                ex.printStackTrace();
            }
            // The page-view quota resetter is skipped during data prepopulation, but the RUM agent
            // thread below always starts.
            if (!Boolean.getBoolean("isDataPrePopulationStart")) {
					
					/*
					 * RUM Configurations
					 */
                    RUMUtil.updateCountAndResetTime();
                    try {
                        Scheduler rumScheduler = Scheduler.createScheduler("RUM_PageViewsUsedQuotaResetter", 1);
                        rumScheduler.start();
                        rumScheduler.scheduleTask(new RUMPageViewsQuotaResetter(), System.currentTimeMillis());
                    } catch(Exception ex){
                        AMLog.debug("AMServerFramework :: callMain() :: Failed to create schedular for clearing page views used quota :: Message :: " + ex.getMessage());
                        ex.printStackTrace();
                    }
            }
            if(EnterpriseUtil.isAdminServer()) {
                RUMUtil.checkAndRegisterMASForRUMLicensing();
            }
                Scheduler rumScheduler = Scheduler.createScheduler("RUM_AgentThread", 1);
                rumScheduler.start();
                rumScheduler.scheduleTask(new RUMAgentThread(), System.currentTimeMillis());
                AgentUtil.getInstance().startEUMAgentThread();//Server Side EUM agent thread
               if(!Boolean.getBoolean("isDataPrePopulationStart") && AMAutomaticPortChanger.isWindows()){
                updateDIDInfo();
            }
            fix13.handleCustomFieldsPIIMigration();

                try{
                     PIITypeConfiguration.init();
                }catch(Exception e1){
                e1.printStackTrace();
                }

                if(DBUtil.hasGlobalConfigValue("isOPMAddedInAdmin")){
                    Constants.setOPMAddedInAdminCache(true);
                }
                if(AlarmsOneUtil.addAlarmsOneInfoToMap())
                {   // start the AlarmsOne alert transmitter once its info is loaded
                    AlarmsOneHandler.startAlarmsOneAlertTransmitterThread();
                }

                try
                {
                    Thread msgFrameworkXMLParser = new Thread(new AMMessageFramework(), "MessageFramework-" + new Timestamp(System.currentTimeMillis()));
                    msgFrameworkXMLParser.start();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    AMLog.debug("AMServerFramework :: callMain() :: Error running Message Framework thread: " + ex.getMessage());
                }
                // The SSH idle timeout becomes a system property only when it is configured.
                if(DBUtil.hasGlobalConfigValue("setSSHIdleConnectionTimeout")){
                    AMLog.debug("AMSERVERFRAMEWORK : setSSHIdleConnectionTimeout :"+DBUtil.getGlobalConfigValue("setSSHIdleConnectionTimeout"));
                    System.setProperty("setSSHIdleConnectionTimeout",DBUtil.getGlobalConfigValue("setSSHIdleConnectionTimeout"));
                }

                    try{
                     if(!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.getGlobalConfigValueasBoolean("am.ping.command.whitelist.file.created"))
                     {
                          // A ping command that differs from the default is appended as whitelist
                          // entry 2. The marker is written either way, so the file is touched at
                          // most once.
                          String defaultCommand = "/bin/ping -c 1 -w 1";
                          String pingCommand = DBUtil.getServerConfigValue("am.pingtest.command");
                          if(!defaultCommand.equals(pingCommand))
                          {
                               String commandToAppend = System.getProperty("line.separator")+"am.ping.whitelist.command.2="+pingCommand;
                               String filePath = System.getProperty("webnms.rootdir") + File.separator +"conf"+ File.separator +"AM_WhitelistedCommands.conf";
                               FileUtil.appendMessagesToFile(commandToAppend, filePath, Boolean.FALSE);
                          }
                          DBUtil.insertIntoGlobalConfig("am.ping.command.whitelist.file.created","True");
                      }
                    }
                    catch(Exception e1){
                        e1.printStackTrace();
                    }
                    deleteExistingVMWareDatastores();
					
                    callLamaThreadAndInitializeXml();
					
					if(!Boolean.getBoolean("isDataPrePopulationStart")){
                                            SSHSettings.getInstance();
					}
                    autoFillServerRelatedTables();
					
                    if (!EnterpriseUtil.isAdminServer)
                    {
                        deleteSQLDBandClusterStrayEntries();
                    }
                    AMLog.logCiSync("globalconfig am.cmdb.ci.fieldsynced.allresids :" + DBUtil.getGlobalConfigValueasBoolean("am.cmdb.ci.fieldsynced.allresids"));
                    String helpDeskProduct = Constants.getHelpDeskProduct();
                    if(SDPIntegConfig.getInstance().isSDPConfigured() || APMHDSettingsUtil.isMSPDesk())
                    {
                     try{
                            // The version flag is reset to false before the checker thread starts.
                            if(DBUtil.getGlobalConfigValueasBoolean("isSdpIntegVer147AndAbove")){
                                DBUtil.insertOrUpdateGlobalConfigValue("isSdpIntegVer147AndAbove", "false");
                            }
                            APMHelpDeskUtil.SdpVersionChecker checkSdpIntegVersion= (new APMHelpDeskUtil()).new SdpVersionChecker();
                            checkSdpIntegVersion.start();

                        }catch(Exception e1)
                        {
                                e1.printStackTrace();
                        }   
                     }	
                    // A full CI field resync starts on every start while the all-resids flag is
                    // still false.
                    if(("SDP".equals(helpDeskProduct) || "SDPV3".equals(helpDeskProduct)) && !DBUtil.getGlobalConfigValueasBoolean("am.cmdb.ci.fieldsynced.allresids") ) {
                        try {
                            CMDBResyncObject  obj = new CMDBResyncObject(null);
                            AMLog.logCiSync("setUpdateFieldsForAllCIs is being set to true");
                            obj.setUpdateFieldsForAllCIs(true);
                            CMDBResyncThread thread = CMDBResyncThread.getInstance();
                            thread.setMasIdVsModTime(null);
                            thread.setResyncObject(obj);
                            thread.start();
                        } catch(Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    //For Default Key entry for sap Rfc parameters
                    entryForSapRFC();
                    //Downtime schedule cleanup
                     downtimeScheduleCleanUpCall();
                 try {
					AdvancedReportsConfigParser.getInstance();
				} catch (Exception e1) {
					AMLog.debug("Issue in Loading Advanced Reports Config Data : "+e1.getMessage());
				}
                    try{
                         AMDataCleanupUtil.deleteVirtualIPLogFiles();
                         AMLog.debug("AMServerFramework :: callMain() :: VIP : Virtual IP Address log cleaned up successfully");
                    }catch(Exception exc){
                        exc.printStackTrace();
                    }
                    fixes16.checkCurrentLogLevelForAudit();
                    fixes16.deleteSINCHConfigWhenDisabled();
                    updateGlobalConfigOnRebranding();
                    if(!Boolean.getBoolean("isDataPrePopulationStart")) 
                    {
                        String updateDoneOn = DBUtil.getGlobalConfigValuesFromDB("am.thresholds.adaptive.profile.config.doneOn");
                        // A value that already contains "Notified" is skipped. For example
                        // "freshStartup" enables the two fresh-startup messages and is stored back
                        // as "freshStartup(Notified)", so the messages are enabled only once.
                        if(updateDoneOn != null && !updateDoneOn.contains("Notified")) 
                        {
                            if("freshStartup".equals(updateDoneOn)) 
                            {
                                AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_FRESH_STARTUP_MSG_1");
                                AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_FRESH_STARTUP_MSG_2");
                            }
                            if("ppmStartup".equals(updateDoneOn)) 
                            {
                                AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_PPM");
                                AMMessagesProvider.enableMessageStatus("AUTO_ADAPTIVE_THRESHOLDS_ASSOCIATED_ON_PPM_2");
                            }
                            updateDoneOn = updateDoneOn + "(Notified)";
                            PreparedStatement ps = null;
                            try {
                                ps = AMConnectionPool.getPreparedStatement("update AM_GLOBALCONFIG set VALUE =? where NAME=?");
                                ps.setString(1, updateDoneOn);
                                ps.setString(2, "am.thresholds.adaptive.profile.config.doneOn");
                                AMConnectionPool.executeUpdateStmt(ps);  
                            } 
                            catch (Exception e1) 
                            {
                                AMLog.debug("AMServerFramework :: callMain() :: Default-Adaptive-Thresholds ::Error while executing PS on notified messages");
                                e1.printStackTrace();
                            }
                            finally
                            {
                                AMConnectionPool.closePreparedStatement(ps);
                            }
                        }
                    }
                    fixes16.removeStraysInAM_PredefinedThreshold();
                    ScheduleAppManagerInetAddress sc = new ScheduleAppManagerInetAddress();
                    sc.initHostResolveSchedule();

                    boolean isAdminServerHealthCheckerDisabled = DBUtil.getGlobalConfigValueAsBooleanFromDB("isAdminServerHealthCheckerDisabled");
                    try
                    {
                        //For Managed Server
                        if(EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin())
                        {
                            // When the checker is disabled, the admin health status message is
                            // cleared to an empty string.
                            if(!isAdminServerHealthCheckerDisabled)
                            {
                                AdminServerStatusUpdater.getInstance();
                                Thread.sleep(1000);
                                new AdminServerHealthChecker().startAdminServerHealthCheckerThread();
                            }
                            else {
                                EnterpriseUtil.setAdminHealthStatusMessage("");
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    try{
                        // CP sync is not scheduled on the admin server.
                        if(!EnterpriseUtil.isAdminServer()){
                            new CPSyncScheduler().initScheduler(false);
                        }
                    }
                    catch(Exception ex)
					{
						ex.printStackTrace();
					}

                EnterpriseUtil.cacheManagedServerIDList();
                checkAndNotifyUserToInstallFont();
    }

    

}
