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
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.snmp.beans.SnmpTrapReceiver;
import com.adventnet.appmanager.server.framework.tasks.APMInsightInformer;
import com.calvodex.apminsight.apm.I18NHandlerApi;
import com.calvodex.apminsight.apm.initializer.Initializer;
import com.calvodex.apminsight.server.attributes.APMInsightAutoscaleScheduler;
import com.calvodex.apminsight.server.attributes.APMInsightManageUnmanager;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.calvodex.appmanager.util.PrepopulationUtil;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.sql.Connection;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.calvodex.appmanager.plugin.RequestUtil;
import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.Base64;
import org.jsmsengine.server.CMainThread;
import org.smslib.CService;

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
	public static boolean toXtraMonitorsPage=false;
	public static boolean checkMonitor = false;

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
            scheduleApminsightInformer(schedular);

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
                        // NumberFormatException. That lands in the catch below, so the
                        // recorder is never started and the error is logged.
                        runningstaterecorder.setRecordInterval(Integer.parseInt(amprops.getProperty("am.logRunning.interval")));
                        runningstaterecorder.start();

                    }

		 } catch (NullPointerException e)
		 {
                System.out.println("Process Monitoring Not Enabled");
		 } catch (Exception e)
		 {
                AMLog.fatal("AMServerFramework : Process monitoring could not be started", e);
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
        // The GenAI default prompts (ID 0, model 'default') are written once, beside the default data.
        try {
            if (com.me.apm.genai.dao.GenAIDao.getPrompt(0L, "default", "ALARM_SUMMARY", "SINGLE_ALARM") == null) {
                com.me.apm.genai.dao.GenAIDao.insertDefaultPrompts();
            }
        } catch (Exception e) {
            AMLog.logGenAI("AMServerFramework :: GenAI default prompts not written :: " + e.getMessage());
        }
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
                        // opens and closes the maintenance windows on time
                        new com.adventnet.appmanager.server.framework.datacollection.DowntimeSchedulerHandler().run();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
		// The startup time is taken here, after core initialization, not at process start.
		serverStartupTime = System.currentTimeMillis();
		AMDiagnoseUtil.setServerStartTime(serverStartupTime);
		// Recorded in AM_SERVER_STARTUP_DETAILS; the shutdown (AMShutDownHook) adds its end time.
		DBUtil.insertServerStartTime(serverStartupTime);
		com.adventnet.nms.util.PureServerUtils.registerForShutDown(new com.adventnet.appmanager.server.shutdown.AMShutDownHook());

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

	public void deleteStrayEntiesForDepricatedWUEMonitors() {
		try {
			AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Initiating cleanup of WUE monitor stray entries :: Start time = " + System.currentTimeMillis());
			String monitorType = "WUE";
			String attributeIDs = "81100,81101,81102"; //No I18N
			ArrayList<String> deleteQueries = new ArrayList<String>();
			// ATTRIBUTES SPECIFIC TABLE DELETIONS
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + attributeIDs + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (" + attributeIDs +")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN (" + attributeIDs +
							") or PARENTID IN ("+ attributeIDs +")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN (" + attributeIDs + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (" + attributeIDs + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_SearchDocLinks WHERE LINKID IN (30137,30138)"); // No i18N
			AMBatchStmtExecutor.executeBatch(deleteQueries);
			
			deleteQueries.clear();
			// MO SPECIFIC TABLE DELETIONS
			String wueTypeID = Constants.getTypeId(monitorType);
			List<String> wueTypeIDs = this.getListOfResourceIDsForMonitorType(monitorType, Long.parseLong(wueTypeID));
			DataCollectionDBUtil.deleteMonitors( wueTypeIDs, monitorType);
			String commaSeparatedResourceIDs = String.join(",", wueTypeIDs); //No I18N
			if(!StringUtils.isBlank(commaSeparatedResourceIDs)) {
				deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN ("+commaSeparatedResourceIDs +") OR CHILDRESOURCEID IN ("+ commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+commaSeparatedResourceIDs +") OR CHILDID IN ("+ commaSeparatedResourceIDs +")"); // No i18N
				for(String resourceID : wueTypeIDs) {
					FaultUtil.deleteAlertsForResource(resourceID);
				}
				deleteQueries.add("DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				//deleting from AM_ManagedObjectData
				deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObjectDataCollectionInfo WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ScriptArgs WHERE resourceid IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE resid IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObjectHistoryData WHERE RESID IN ("+commaSeparatedResourceIDs+")");  // No i18N
				deleteQueries.add("DELETE FROM AM_MinMaxAvgData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID IN ("+commaSeparatedResourceIDs+")"); // No i18N
				
			}
			deleteQueries.add("DELETE FROM AM_ManagedObject WHERE TYPE='WUE-TEMPLATE'"); // No i18N
			deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=" + wueTypeID); // No i18N
			deleteQueries.add("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPEID=" + wueTypeID); // No i18N
			AMBatchStmtExecutor.executeBatch(deleteQueries);
			deleteQueries.clear();
			// DROPPING RELATED TABLES
			AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_ARGS_" + wueTypeID);
			AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_WEBUSER_RESPONSE_MinMaxAvgData");
			AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Completed cleanup for WUE monitor stray entries :: Endtime = " + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServerFramework :: deleteStrayEntiesForDepricatedWUEMonitors() :: Exception occurred while cleaning WUE stray entries :: Message = " + e.getMessage());
		}
	}
	
	/**
	 * The classic WindowsAzure monitor type is deprecated: its monitors, attributes, type entries
	 * and argument table are removed, as for the WUE monitors.
	 */
	public void deleteStrayEntriesForDeprecatedWindowsAzureMonitors() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			AMLog.debug("AMServerFramework :: deleteStrayEntriesForDeprecatedWindowsAzureMonitors() :: Initiating cleanup of WindowsAzure monitor stray entries :: Start time = " + System.currentTimeMillis());
			String monitorType = "WindowsAzure";
			List<String> resourceIDs = new ArrayList<String>();
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE=?");
			ps.setString(1, monitorType);
			rs = ps.executeQuery();
			while (rs.next()) {
				resourceIDs.add(rs.getString("RESOURCEID"));
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			rs = null;
			ps = null;
			ArrayList<String> deleteQueries = new ArrayList<String>();
			if (!resourceIDs.isEmpty()) {
				DataCollectionDBUtil.deleteMonitors(resourceIDs, monitorType);
				String commaSeparatedResourceIDs = String.join(",", resourceIDs); //No I18N
				deleteQueries.add("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN ("+commaSeparatedResourceIDs +") OR CHILDRESOURCEID IN ("+ commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_RCARULESMAPPER WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+commaSeparatedResourceIDs +") OR CHILDID IN ("+ commaSeparatedResourceIDs +")"); // No i18N
				for(String resourceID : resourceIDs) {
					FaultUtil.deleteAlertsForResource(resourceID);
				}
				deleteQueries.add("DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObjectData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObject WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObjectDataCollectionInfo WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_UnManagedNodes WHERE resid IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MYFIELDS_LABELDATA WHERE RESOURCEID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedObjectHistoryData WHERE RESID IN ("+commaSeparatedResourceIDs+")");  // No i18N
				deleteQueries.add("DELETE FROM AM_MinMaxAvgData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MO_DowntimeData WHERE RESID IN ("+commaSeparatedResourceIDs +")"); // No i18N
				deleteQueries.add("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID IN ("+commaSeparatedResourceIDs+")"); // No i18N
			}
			// ATTRIBUTES OF THE TYPE
			String attributesOfType = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE='" + monitorType + "'"; // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (" + attributesOfType + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID IN (" + attributesOfType + ") OR PARENTID IN (" + attributesOfType + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID IN (" + attributesOfType + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE IN (" + attributesOfType + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE IN (" + attributesOfType + ")"); // No i18N
			deleteQueries.add("DELETE FROM AM_ATTRIBUTES WHERE RESOURCETYPE='" + monitorType + "'"); // No i18N
			String typeID = Constants.getTypeId(monitorType);
			if (typeID != null) {
				deleteQueries.add("DELETE FROM AM_MONITOR_TYPES WHERE TYPEID=" + typeID); // No i18N
				deleteQueries.add("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPEID=" + typeID); // No i18N
			}
			deleteQueries.add("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE='" + monitorType + "'"); // No i18N
			AMBatchStmtExecutor.executeBatch(deleteQueries);
			if (typeID != null) {
				AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS AM_ARGS_" + typeID);
			}
			AMLog.debug("AMServerFramework :: deleteStrayEntriesForDeprecatedWindowsAzureMonitors() :: Completed cleanup for WindowsAzure monitor stray entries :: Endtime = " + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServerFramework :: deleteStrayEntriesForDeprecatedWindowsAzureMonitors() :: Exception occurred while cleaning WindowsAzure stray entries :: Message = " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * LAMA integration (am.lama.integ.enabled): the exchanges and their holidays and special days
	 * are read from conf/LamaExchangeDetails.xml, and the push task of each active integration
	 * (LamaIntegrationSchedulerThread) is scheduled on the scheduler "main".
	 */
	private void callLamaThreadAndInitializeXml() {
		try {
			boolean lamaEnabled = DBUtil.getServerConfigValueasBoolean("am.lama.integ.enabled");
			AMLog.logLama("AMServerFramework :: callLamaThreadAndInitializeXml() :: LAMA integration enabled : " + lamaEnabled);
			if (!lamaEnabled) {
				return;
			}
			File exchanges = new File("conf" + File.separator + "LamaExchangeDetails.xml");
			if (exchanges.exists()) {
				com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO.parseXML(exchanges);
			}
			com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO dao = new com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO();
			for (com.me.apm.common.api.v3.model.APMLamaIntegrationModel lama : dao.findAll(false)) {
				if (lama.getStatus() == 1) {
					dao.toggleLamaStatus(lama, lama.getId(), 1, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Default entry of the SAP RFC settings: RFC monitors and their tRFC rows that the SAP server
	 * no longer reports are removed (am.sap.delete.rfc.mo). A value set before is kept.
	 */
	private void entryForSapRFC() {
		try {
			DBUtil.checkAndInsertGlobalConfigValue("am.sap.delete.rfc.mo", "true");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes downtime schedule mappings left behind by deleted monitors or deleted schedules.
	 */
	private void downtimeScheduleCleanUpCall() {
		try {
			ArrayList<String> deleteQueries = new ArrayList<String>();
			deleteQueries.add("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)"); // No i18N
			deleteQueries.add("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE TASKID NOT IN (SELECT TASKID FROM AM_MAINTENANCECONFIG)"); // No i18N
			AMBatchStmtExecutor.executeBatch(deleteQueries);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServerFramework :: downtimeScheduleCleanUpCall() :: Exception occurred while cleaning downtime schedule entries :: Message = " + e.getMessage());
		}
	}

	/**
	 * Charts and reports are drawn with the fonts of the host. When the host has none, the
	 * administrators are told once to install them (FONT_MISSING_ALERT).
	 */
	private void checkAndNotifyUserToInstallFont() {
		boolean fontMissing;
		try {
			String[] fontFamilies = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D graphics = image.createGraphics();
			graphics.getFontMetrics(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12)).stringWidth("APM");
			graphics.dispose();
			fontMissing = fontFamilies == null || fontFamilies.length == 0;
		} catch (Throwable t) {
			AMLog.debug("AMServerFramework :: checkAndNotifyUserToInstallFont() :: Fonts could not be loaded :: " + t);
			fontMissing = true;
		}
		try {
			if (!fontMissing) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.font.missing.notified", "false");
				return;
			}
			if (DBUtil.getGlobalConfigValueasBoolean("am.font.missing.notified")) {
				return;
			}
			List<String> userRoles = new ArrayList<String>();
			userRoles.add(com.adventnet.appmanager.util.UserCreationUtil.ROLES.ADMIN.name());
			userRoles.add(com.adventnet.appmanager.util.UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
			com.me.apm.notification.server.bean.InAppNotificationDetails fontNotification = new com.me.apm.notification.server.bean.InAppNotificationDetails();
			fontNotification.setTitle("am.webclient.font.missing.title");
			fontNotification.setContent("am.webclient.font.missing.desc");
			fontNotification.setImagePath("/images/console_warning.gif");
			if (com.me.apm.notification.server.util.InAppNotificationService.notifyAPM(com.me.apm.notification.server.bean.InAppNotificationCode.FONT_MISSING_ALERT, com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, com.me.apm.notification.server.util.InAppNotificationUtil.InAppNotificationCategory.GENERAL, fontNotification, userRoles)) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.font.missing.notified", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<String> getListOfResourceIDsForMonitorType(String monitorType, long typeID){
		List<String> resourceIDs = new ArrayList<String>();
		ResultSet rSet = null;
		try {
			if (typeID > 0) {
				String query = "SELECT "+DBQueryUtil.escapeDBColumn("resourceid")+" FROM AM_ARGS_" + typeID;
				rSet = AMConnectionPool.executeQueryStmt(query);
				while (rSet.next()) {
					resourceIDs.add(rSet.getString("resourceid"));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rSet);
		}
		return resourceIDs;
	}

	private void autoFillServerRelatedTables(){
		ServerRepairFatalErrors.fillMissingEntriesInServerTables(RepairOperation.EXECUTED_ON_RESTART);
		if(DBUtil.getServerConfigValueasBoolean("am.strayentry.cleanup.enabled")) {
			ServerRepairFatalErrors.removeStrayEntriesInServerAndPreConfTables(RepairOperation.EXECUTED_ON_RESTART);  
		}
	}

	private void deleteSQLDBandClusterStrayEntries(){		
		if(DBUtil.getGlobalConfigValue("am.sqlstrayentry.cleanup").equals("0")){
			ServerRepairFatalErrors.removeSQLMonitorStrayEntries();
			DBUtil.updateGlobalConfigValue("am.sqlstrayentry.cleanup","1");
		}
	}
	
	private void deleteExistingVMWareDatastores() {
		String query 		= 	null;
		ResultSet rs 		=	null;
		Vector	 resIds     =   new Vector() ;
		try {
			if(DBUtil.getGlobalConfigValueasBoolean("am.vmware.datastore.removal") == false){
				query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE LIKE '%DataStore Details_ROW'"; //No i18N
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					resIds.add(rs.getString("RESOURCEID"));
				}
				DataCollectionControllerUtil.deleteMO("000",resIds,true); //No I18N
				DBUtil.insertIntoGlobalConfig("am.vmware.datastore.removal", "true"); // No I18N
			}
		} catch(Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	

    private void updateDIDInfo() {
		try {
				if( DBUtil.hasGlobalConfigValue("did")){
					System.setProperty("did","did"+"="+DBUtil.getGlobalConfigValue("did"));
				}else if(new File("DID.conf").exists()){
					Properties props = new Properties();
	                try (FileInputStream didStream = new FileInputStream("DID.conf")) {
	                    props.load(didStream);
	                }
					if(props.containsKey("DID") && !"".equals(props.getProperty("DID"))){
					System.setProperty("did","did"+"="+props.getProperty("DID").trim());
					DBUtil.insertOrUpdateGlobalConfigValue("did",props.getProperty("DID").trim());
					}
				} 
            AMLog.debug("DID : DID for this APM is "+DBUtil.getGlobalConfigValue("did"));
       } catch (Exception e) {
              AMLog.debug("DID : Error occurred while retrieving DID. Error : "+e.getMessage());
              e.printStackTrace();
       }
}
    

	private static void waitTillMonAdder()//Polls until MonitorsAdder is done, at most 359 times.
	{
		int temp_count = 1;
		while(!MonitorsAdder.isCmdone() && temp_count != 360)
		{
			try
			{
				Thread.sleep(500);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			temp_count++;
		}
	}

	private void checkForAPIKey() throws Exception {
		String UserStr		=	"";
		ResultSet rs 		= 	null;
		Pattern pattern; 
		Matcher matcher;
		pattern = Pattern.compile("^[a-f0-9]{32}$"); //No I18N
		try{
			rs = AMConnectionPool.executeQueryStmt("select USERNAME,"+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from AM_UserPasswordTable");
			while(rs.next()) {
			    UserStr = rs.getString("USERNAME");
			    String apiKey=rs.getString("APIKEY");
			    if(null == apiKey)
			    {
			        DataCollectionDBUtil.insertAPIKey(UserStr);
			        continue;
			    }
			    //regenerating APIKEY when it is not a 32 character hex string
			    matcher = pattern.matcher(apiKey);
			    if(!(matcher.matches()))
			        DataCollectionDBUtil.insertAPIKey(UserStr);
			}
		}catch(Exception exc){
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		
	}
	
    	private void scheduleApminsightInformer(Scheduler scheduler) {
    		try {
    			if(!Constants.isAdminEmailIDInitilized()){
    				Constants.initAdminEmailID();
    			}
    			if(!Constants.isAdminEmailIDInitilized()){
    				AMLog.debug("[AMServerFramework] Schedular - APMInsightInformer failed to initialize. Admin Email address not found.");
    			} else {
    				long startTime = System.currentTimeMillis()+(2*60*1000);// start after 2 mins.
    				scheduler.scheduleTask(new APMInsightInformer(),startTime);// No I18N
    				AMLog.debug("[APMInsightInformer] will start at " + I18NHandlerApi.getDateAndTimeString(startTime));// No I18N
    			}
    		}catch(Exception e) {
    			e.printStackTrace();
    		}
    	}

	private void initAPMInsight() { 
		try {
			Initializer.init();
			Scheduler cleanUpScheduler = Scheduler.createScheduler("APMInsight_DataCleanUp", 1);
			cleanUpScheduler.start();
			cleanUpScheduler.scheduleTask(new APMInsightAutoscaleScheduler(), System.currentTimeMillis());
			Scheduler autoscalingScheduler = Scheduler.createScheduler("APMInsight_Autoscaling", 1);
			autoscalingScheduler.start();
			autoscalingScheduler.scheduleTask(new APMInsightManageUnmanager(), System.currentTimeMillis());
		}
		catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework][initAPMInsight] :: Exception Occured while initializing the APMInsight. Exception: "+ex.getMessage());
		}
	}
	
	public static Properties loadProperties(String filePath) {
		
		try {
			
			Properties props = new Properties();
			try (FileInputStream propsStream = new FileInputStream(new File(filePath))) {
				props.load(propsStream);
			}
			return props;
			
		} catch(Exception exx)  {			
			
			System.out.println(" Unable to load properties file... "+filePath+". File may be missing or corrupted");
			return null;
		} 
	}
	
	private void checkForOlderMysqlVersions() {
		
		String dbserverType = System.getProperty("am.dbserver.type");
		ResultSet rs = null; 		
		try {
			if(dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {				
				rs = AMConnectionPool.executeQueryStmt("select VERSION() as version"); 				
				if(rs.next()) {
					String version = rs.getString("version");
					System.out.println("AMServerFramework: MySql version is "+version);
						if(version.startsWith("4.")) {
							Constants.setMysqlOldVersion(true);
						}
					
				} 				
			} // ends dbtype is mysql
			
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		
		
	}
	
    private void loadServiceDiscoverySettings(){
        Hashtable discoveryTable = new Hashtable();
        String selectQuery = "select resourcetype,port from AM_SERVICE_DISCOVERY where enablediscovery=1"; 
				ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while(rs.next()) {
                String resourceType = rs.getString(1);
                String port = rs.getString(2);

                if(discoveryTable.containsKey(resourceType)) {
                    String multiport = (String)discoveryTable.get(resourceType);
                    multiport = multiport + "," + port;
                    discoveryTable.put(resourceType,multiport);
                }
                else
                discoveryTable.put(resourceType,port);
            }
        } catch(Exception exc) {
            exc.printStackTrace();
        } finally {
        	AMConnectionPool.closeStatement(rs);
        }
        ApplnDiscovery.setDiscoveryTable(discoveryTable);
        String osName = System.getProperty("os.name");
        if(osName.toLowerCase().indexOf("windows") !=-1){
            System.out.println("******************************************Test Print for ITMS**********************************");
            System.out.println("Starting Task - ModemConnectivity... ");
			ModemConnectivityChecker connectcheck = new ModemConnectivityChecker(schedular);
			schedular.scheduleTask(connectcheck,System.currentTimeMillis() + modemCheckInterval); 
        }
	   
	   if(System.getProperty("os.name").startsWith("Windows")||System.getProperty("os.name").startsWith("windows"))
		{
			startSMSServer();
		}

    }
	public void startSMSServer(){
		System.out.println("Inside the sms server *********************");
		try{
			String fileName = System.getProperty("user.dir")+ File.separator+"conf"+File.separator+"database_params.conf";
			String CONFIG_FILE = System.getProperty("user.dir")+ File.separator+"conf"+File.separator + "SMSServer.conf";
			System.out.println("the fileName:"+fileName);
			System.out.println("the CONFIG_FILE:"+CONFIG_FILE);
            DBParamsParser parser = DBParamsParser.getInstance( new File(fileName) );
            if (parser == null) {
                System.out.println("DBParamsParser is null. SMS Server is not started.");
                return;
            }
            String url = parser.getURL();
            if (url == null) {
                url = "";
            }
            else if (url.indexOf("?autoReconnect") != -1) {
                url = url.substring(0, url.indexOf("?autoReconnect"));
            }
            String driverName = parser.getDriverName();
            if (driverName == null) {
                driverName = "";
            }
            String userName = parser.getUserName();
            if (userName == null) {
                userName = "";
            }
            String passWord = parser.getPassword();
            if (passWord == null) {
                passWord = "";
            }
			String encryptedPassword = passWord;
			try {
				if (!"".equals(encryptedPassword)) {
					encryptedPassword = AMEncryption.encryptStringWithTempKey(passWord);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            String databaseName = parser.getDatabaseName();
            if (databaseName == null) {
                databaseName = "";
            }
            
			Properties prp = new Properties();
			try (FileInputStream cfgIn = new FileInputStream(CONFIG_FILE)) {
				prp.load(cfgIn);
			}
            prp.put("database.type", databaseName);
			prp.put("database.url",url);
			prp.put("database.driver",driverName);
            prp.put("database.username",userName);
			prp.put("database.password",encryptedPassword);
			
			try (FileOutputStream os = new FileOutputStream(CONFIG_FILE)) {
				prp.store(os, "SMSServer conf. Do not edit this file.");
			}
			
			//Load and override the properties if it is IT360
			if(OEMUtil.getOEMString("product.name").equals("IT360")){
				String apmDir = System.getProperty("user.dir");
				String nwDir = apmDir+File.separator+".."+File.separator+".."+File.separator+"networks"+File.separator+"conf"+File.separator+"SMSServer.conf";
				File opmFile = new File(nwDir);
				if(opmFile.exists()){
					it360smsModemconf(nwDir,prp);
				}else{
					new File(nwDir).createNewFile();
					it360smsModemconf(nwDir,prp);
				}
		   }
			SMSServer app = SMSServer.getInstance();
			app.setPriority(Thread.MIN_PRIORITY);
			app.start();
		}catch(Throwable ex){
			ex.printStackTrace();
			System.out.println("Unable to start SMS Server.");
		}
	}
	
	public static void it360smsModemconf(String nwDir,Properties prp){
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(nwDir);
			String apmDBUrl = prp.getProperty("database.url");
			int lastIndex = apmDBUrl.lastIndexOf("/");
			String opmDBUrl = apmDBUrl.substring(0, lastIndex+1).toString().concat("OpManagerDB");
			prp.put("database.url", opmDBUrl);
			prp.store(fos, "SMSServer conf. Do not edit this file.");
		}catch(FileNotFoundException fnfe){
			fnfe.printStackTrace();
			System.out.println("Unable to find file SMSServer.conf");
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(Exception ex){
					
				}
			}
		}
	}
	
	public void trapReceiver(){
		int port = 1620;
		try{	
			if(System.getProperty("traplistener.port") != null 
				&& !System.getProperty("traplistener.port").equalsIgnoreCase("null")){
				port = Integer.parseInt(System.getProperty("traplistener.port"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(port == 0){
			System.out.println("Trap Listener not started");
			return ;
		}	
		try{
			TrapReceiver listener = new TrapReceiver();	
			SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
			trapreceiver.setPort(port);
			trapreceiver.setTrapAuthEnable(false);
			trapreceiver.addTrapListener(listener);
			System.out.println("Waiting to receive traps in port "+port);
		}catch(Exception e){
			System.out.println("Error while trying to receive traps in port "+port);
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean isInitialized() {
		return initialized;
	}

	  /** Registers an AMMODataObserver.
     *
     * @return the result of the observer's registration
     */
    private boolean registerAMMOObserver() {
    	AMMODataObserver ammodisc=new AMMODataObserver();
    	return ammodisc.register();
    }

    /**
     * Creates every archive table named in AM_ATTRIBUTES_EXT whose attribute has archiving or
     * reports enabled and whose table does not exist yet. On the admin server it then adds the
     * RESID,ARCHIVEDTIME indexes. Failures are logged, never thrown.
     */
    private static void createArchivingTables()
    {
        ResultSet rs = null;
        ArrayList<String> archTablesList = new ArrayList<>();
        try
        {
            // archiving tables that are enabled but not yet present in the schema
            String query="SELECT DISTINCT AE.ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT AE LEFT JOIN INFORMATION_SCHEMA.TABLES IT ON lower(IT.TABLE_NAME) = lower(AE.ARCHIVEDDATA_TABLENAME) WHERE IT.TABLE_NAME is null AND (isarchiveing=1 OR REPORTS_ENABLED=1)";
            // The LEFT JOIN with IT.TABLE_NAME is null keeps only names with no matching table,
            // compared case-insensitively. DISTINCT means a name shared by several attributes is
            // created once.
            rs =AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {
                archTablesList.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
            }
        }catch(Exception ex)
        {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while fetching the table list. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        String tablename=null;
        // Each table gets its own try, so one failed create does not stop the others. tablename
        // holds the name being attempted, for the log.
        for(int i=0;i<archTablesList.size();i++)
        {
            try
            {
                tablename=archTablesList.get(i);
                // The minute columns default to -1. The primary key allows one row per archive
                // time, resource, duration and attribute.
                String query="create table "+tablename+" (ARCHIVEDTIME BIGINT,RESID integer not null,"+
                    "DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,"+
                    "MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT"+
                    " DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,"+
                    "TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,"+
                    "SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                AMConnectionPool.executeUpdateStmt(query);
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Table "+tablename+" is created sucessfully.");
            }catch(Exception e)
            {
                AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create table: "+tablename +" :: Error Message: "+e.getMessage());
                e.printStackTrace();
            }
        } 
        // All five statements share one try, so the first one that fails skips the ones after it.
        try
        {
            if(EnterpriseUtil.isAdminServer())
            {    
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MinMaxAvgData_ndx2 ON AM_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_RT_MMAData_ndx1 ON AM_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_WS_RT_MMAData_ndx1 ON AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MHD_ndx1 ON AM_ManagedObjectHistoryData (RESID,ARCHIVEDTIME)");
                AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_EHD_ndx1 ON AM_EventHistoryData (RESID,ARCHIVEDTIME)");
            }
        }catch(Exception e) 
        {
            AMLog.debug("AMServerFramework :: createArchivingTables() :: Exception occured while trying to create the indexes to speed up the synch process. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }
        
        
        
    /**
     * Seeds default rows once, guarded by the DYNAMICQUERIESEXECUTED flag. The flag is written
     * last, so a run that fails part way repeats every insert next time. Returns true when the
     * flag is already set, on success, or when the failure message mentions a duplicate.
     */
    private boolean insertDynamicQueries()
    {
        // These seven arrays are read in parallel by index i and must keep the same length and
        // order.
        String[] ammoResourceNames =
        {
            "WEBLOGIC-TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"           
        };
        
        String[] ammoTypes =
        {
            "WEBLOGIC-TEMPLATE_6","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"                              
        };
        
        String[] ammoDisplayNames =
        {
            "TEMPLATE","MYSQL-TEMPLATE","MYSQL-TEMPLATE","ORACLE-TEMPLATE","MSSQL-TEMPLATE","TOMCAT-TEMPLATE","DB2-TEMPLATE"                              
        };
        
        String[] ammoDescription =
        {
            "WebLogic Server","MySQL  Server","MySQL  Server","Oracle Server","MSSQL Server","Tomcat Server","DB2 Server"           
        };
        
        String[] rscconfUser =
        {
            "system","root","root","system","sa","tomcat","db2admin"         
        };
        
        String[] rscconfPasswd =
        {
            "weblogic","test","mysql","manager","","tomcat","db2"         
        };
        String[] dbnames=
        {"","","","orcl","master",null,"SAMPLE"};
        ResultSet set=null;
        ResultSet res=null;
        try{
           String checkquery="select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
           set=AMConnectionPool.executeQueryStmt(checkquery);
           // With no flag row, or a value other than true, seeding goes ahead.
           if(set.next())  
           {
               if(set.getString(1).equalsIgnoreCase("true"))
               {
                   AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
                   return true;
               }
           }
           
           for (int i=0; i<ammoResourceNames.length; i++)
            {
                AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(ammoResourceNames[i]);
                ammo.setType(ammoTypes[i]);
                ammo.setDISPLAYNAME(ammoDisplayNames[i]);
                ammo.setDESCRIPTION("Default Username and Password for "+ammoDescription[i]);
                dao.create(ammo);
                // The id for the AM_RESOURCECONFIG row is read from the object after create().
                int id=ammo.getRESOURCEID();
                String insertQuery="insert into AM_RESOURCECONFIG values("+id+",'"+rscconfUser[i]+"','"+rscconfPasswd[i]+"','"+dbnames[i]+"','Default Username and Password for "+ammoDescription[i]+"')";
                AMConnectionPool.executeUpdateStmt(insertQuery);
                
            }
            //Grouping configuration Code_Starts
            AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammoscript = new AMManagedObject();
            ammoscript.setRESOURCENAME("Script");
            ammoscript.setType("Script Monitors");
            ammoscript.setDISPLAYNAME("Script Monitoring");
            ammoscript.setDESCRIPTION("Group of Script Monitors");
            daoscript.create(ammoscript);
            int idscript=ammoscript.getRESOURCEID();
            String insertQuery="insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','"+idscript+"')";
            AMConnectionPool.executeUpdateStmt(insertQuery);
            //Grouping configuration Code_Ends
            String selectaction="select max(ID) from AM_ACTIONPROFILE";
            res=AMConnectionPool.executeQueryStmt(selectaction);
            int maxid=1;
            if(res.next())
            {
                maxid=res.getInt(1);
                maxid++;
             }
            // Closed here because res is reused for the threshold query. The finally block closes
            // whichever result set res holds last.
            AMConnectionPool.closeStatement(res);
            String insertaction="INSERT INTO AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES("+maxid+",'Restart The Service',3)";
            // The same maxid links the action profile to its server command row.
            String insertaction2="insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values ("+maxid+",'Restart The Service','0','0','0','NA')";
            AMConnectionPool.executeUpdateStmt(insertaction);
            AMConnectionPool.executeUpdateStmt(insertaction2);
            // The WTA threshold rows are only added on servers that are not the admin server.
            if(!EnterpriseUtil.isAdminServer())
            {   
                int thresholdid=1;
                res=AMConnectionPool.executeQueryStmt("select max(ID) from AM_THRESHOLDCONFIG");
                if(res.next())
                {
                    thresholdid=res.getInt(1);
                    thresholdid++;
                }
                
                //Insert WTA Threshold Code_Starts
                
                String thresholdinsert="insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdid+",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
                AMConnectionPool.executeUpdateStmt(thresholdinsert);
                // The cache is set as soon as the threshold row exists, before its pattern and
                // predefined rows are inserted.
                AMCacheHandler.setThresholdProfileinCache(thresholdid);
                String patternconfig="insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdid+",'true','Not used currently','false')";
                AMConnectionPool.executeUpdateStmt(patternconfig);
                // The same thresholdid ties the threshold, pattern matcher and predefined
                // threshold rows together.
                String predefinedthresh="insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID) values (8008,"+thresholdid+")";
                AMConnectionPool.executeUpdateStmt(predefinedthresh);
                
                //Insert WTA Threshold COde_Ends
            }
            AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','"+FreeEditionDetails.getFreeEditionDetails().getUserType()+"')");
            // Written last so the flag is only set after every insert above has succeeded.
            AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");
        }catch(Exception exc)
        {
            exc.printStackTrace();
            AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ",exc);
            // a duplicate-key failure means the rows are already present
            if(exc.getMessage()!=null && (exc.getMessage().indexOf("duplicate")!=-1 || exc.getMessage().indexOf("Duplicate")!=-1)) {
            	return true;
            	}
           return false;
           
        }finally
        {
             AMConnectionPool.closeResultSet(set);
             AMConnectionPool.closeStatement(res);
        }
        // Only reached after a full seeding run; both early returns skip it. Boolean.getBoolean is
        // true only when the system property equals "true", ignoring case.
        if(Boolean.getBoolean("isDataPrePopulationStart")){
            PrepopulationUtil.addEntryForPrepopulationModule("AM_ManagedObject");
        }
        return true;
    }

    /**
     * Creates the managed object only when AM_GLOBALCONFIG has no row named value, then stores the
     * new resource id under that name. Errors are printed and not rethrown.
     */
    private void inserNewCategory(String resName, String type, String displayName,String discription,String value ) {
    	String query = "select VALUE from AM_GLOBALCONFIG where NAME='"+value+"'";
    	ResultSet rs = null;
    	try{
    	 rs  = AMConnectionPool.executeQueryStmt(query);
    	 if(!rs.next()){
    		 AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
    	            AMManagedObject ammo = new AMManagedObject();
    	            ammo.setRESOURCENAME(resName);
    	            ammo.setType(type);
    	            ammo.setDISPLAYNAME(displayName);
    	            ammo.setDESCRIPTION(discription);
    	            daoscript.create(ammo);
    	            int idscript=ammo.getRESOURCEID();
    	             query = "insert into AM_GLOBALCONFIG values('"+value+"','"+idscript+"')";
    	            AMConnectionPool.executeUpdateStmt(query);
    	 }
    	 }
    	catch(Exception e){
    		e.printStackTrace();
    		}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	
    }

    private boolean insertDistributionQueries() {
        try {
            String isIDInserted = DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted");
            AMLog.debug("Value of isIDInserted : " + isIDInserted);

            // The default rows are inserted only on an install not upgraded from version 6 whose
            // flag is missing or not "true" after trimming; every other start takes the else
            // branch.
            if (!EnterpriseUtil.isUpgradeFromVersion6() && (isIDInserted == null || !isIDInserted.trim().equals("true"))) {
                AMLog.debug("AMServerFramework.insertDistributionQueries * probably fresh installation.  About to insert default values");
                
                String serverType = EnterpriseUtil.getServerType();
                AMLog.debug("Server Type is " + serverType);
                
                // An admin server returns true here without calling setEventMgrCanStart, unlike
                // the other success paths.
                if(EnterpriseUtil.isAdminServer()){
                    AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
                    return true;
                }
                
                long distributionStartID = 0;
                int serverid = EnterpriseUtil.getManagedServerIndex();
                // The L suffix makes the product a long, so large indexes do not overflow int;
                // index 3 gives 150000000.
                long minserverid = serverid * 50000000L;
                try {
                    distributionStartID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
                    AMLog.debug("AMServerFramework.insertDistributionQueries : Distribution ID range before dummy queries insertion = "+distributionStartID);
                    
                    Properties props = AMServerPropertiesUtil.getAMServerProps();
                    if (props != null && props.size() > 0) {
                    	String serverIDRange = props.getProperty("am.server.startresidrange");
                    	// A blank or "N.A" range skips the comparison and the inserts go ahead.
                    	if (SecurityUtil.isValid(serverIDRange) && !("N.A".equals(serverIDRange)) ) {
                    		long startRangeFromProps = Long.parseLong(serverIDRange);
                    		String globalRange = System.getProperty("globalRange");
                    		// Startup is aborted if the range in the properties differs from the
                    		// distribution start ID, or if a non-blank globalRange system property
                    		// differs from it.
                    		if (startRangeFromProps != distributionStartID || (SecurityUtil.isValid(globalRange) && !(EnterpriseUtil.getDistributedStartResourceId().equals(globalRange)))) {
                    			AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  "+serverIDRange+" and Distribution Id = "+distributionStartID+" does not match and hence quitting the build startup. Globalrange for enterprise edition = "+System.getProperty("globalRange"));
                    			return false;
                    		}else{
                    			AMLog.debug("AMServerFramework.insertDistributionQueries : AMServer.properties Server ID range :  "+serverIDRange+" and Distribution Id = "+distributionStartID+" macthes and proceeding to insert dummy entries.");
                    		}
                    	}
                    }
                }
                catch (Exception e) {
                	e.printStackTrace();
                    AMLog.fatal("Could not get proper distribution id for Server Type " + serverType);
                    return false;
                }
                AMLog.debug("Distribution StartID for server is " + EnterpriseUtil.getDistributedStartResourceId());

                // The size must equal the number of entries filled below; an unfilled slot would
                // be passed as a null query.
                String queriesForDistribution[] = new String[17];
                // Thresholds prefilled
                queriesForDistribution[0] = "insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  (" + distributionStartID
                        + ",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)";
                queriesForDistribution[1] = "insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES (" + distributionStartID
                        + ",'Marker',-1)";
                // Alarms
                queriesForDistribution[2] = "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values ("
                        + distributionStartID
                        + ",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)";
                queriesForDistribution[3] = "insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES ("
                        + distributionStartID
                        + ",'DISTR_DUMMY','"
                        + distributionStartID
                        + "',-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"
                        + distributionStartID
                        + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)";
                //Events
                queriesForDistribution[4] = "insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES ("
                        + distributionStartID
                        + ",'DISTR_DUMMY',"
                        + distributionStartID
                        + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"
                        + distributionStartID
                        + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')";

                queriesForDistribution[5] = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values ("
                        + distributionStartID
                        + ",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')";

                queriesForDistribution[6] = "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values ("
                        + distributionStartID + ",'CAM Marker Screen','Marker Description',0,-1)";

                queriesForDistribution[7] = "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values("
                        + distributionStartID + ",'CAM Marker Group',-1)";


                // The relationship tables are keyed by minserverid, not the distribution start ID.
                queriesForDistribution[8] = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("
                        + minserverid + ",-1,-1)";

                // Once this row is written, later startups take the else branch, so the inserts
                // after it are not retried by this method.
                queriesForDistribution[9] = "insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')";
               
                queriesForDistribution[10] = "insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values("
                        + minserverid + ",-1,0)";
                
                queriesForDistribution[11] = "insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values("
                        + minserverid + ",-1,-1)";
                
                queriesForDistribution[12] = "insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values("
                        + minserverid + ",-1,-1,-1,-1,-1)";
                
                queriesForDistribution[13] = "insert into AM_MYFIELDS_LABELDATA(RELATIONID,RESOURCEID,VALUEID) values("
                        + distributionStartID + ",-1,-1)";
                
                queriesForDistribution[14] = "insert into AM_MYFIELDS_ENTITYDATA(RELATIONID,RESOURCEID,DATATABLE,VALUEID) values("
                        + distributionStartID + ",-1,'DUMMY',-1)";
                
                queriesForDistribution[15] = "insert into AM_MYFIELDS_LISTDATA(RELATIONID,RESOURCEID,FIELDID, VALUEID) values("
                        + distributionStartID + ",-1,-1,-1)";
                
                queriesForDistribution[16] = "insert into AM_MYFIELDS_TEXTDATA(RELATIONID,RESOURCEID,FIELDID, VALUE) values("
                        + distributionStartID + ",-1,-1,'DUMMY')";

                String query = null;
                // Queries run one by one; the first failure returns false and rows already
                // inserted stay in place.
                for (int i = 0; i < queriesForDistribution.length; i++) {
                    query = queriesForDistribution[i];
                    try {
                        AMConnectionPool.executeUpdateStmt(query);
                    }
                    catch (Exception exc) {
                        AMLog.debug("AMServerFramework.insertDistributionQueries : Failed to execute following query, and quitting the startup. Query:: "+query);
                        exc.printStackTrace();
                        return false;
                    }
                }
                AMLog.debug("AMServerFramework.insertDistributionQueries : successfully executed all queries");
                // intValue keeps only the low 32 bits, so a start ID above Integer.MAX_VALUE
                // reaches the cache as a different number.
                AMCacheHandler.setThresholdProfileinCache(new Long(distributionStartID).intValue());
                EnterpriseUtil.setEventMgrCanStart(true);
                return true;
            }
            else {
                if(!EnterpriseUtil.isAdminServer()){
                  // This branch parses the ID as an int; if parsing fails, it stays 0 and the
                  // marker rows below use ID 0.
                  int distributionStartID = 0;
                  try {
                      distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                  }
                  catch (Exception e) {
                      e.printStackTrace();
                  }
                  // Alarms
                  String queriesForDistribution[] = new String[2];
                  // The select returns one row only when no matching marker exists (having
                  // count(*)=0), so the insert is skipped on restarts where the row is already
                  // present.
                  queriesForDistribution[0] = "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select "
                          + distributionStartID
                          + ",'DISTR_DUMMY',"
                          + distributionStartID
                          + ",-1,-1,-1,9999999999999,0,'DUMMY-MESSAGE',"
                          + distributionStartID
                          + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='"
                          + distributionStartID + "' having count(*)=0)";
                  
                  //Events
                  queriesForDistribution[1] = "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select "
                          + distributionStartID
                          + ",'DISTR_DUMMY',"
                          + distributionStartID
                          + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1,9999999999999,"
                          + distributionStartID
                          + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='"
                          + distributionStartID + "' having count(*)=0)";

                  int size = queriesForDistribution.length;
                  
                  for (int i = 0; i < size; i++) {
                      try {
                          AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                      }
                      catch (Exception exc) {}
                  }
                }  
                // Reached by managed and admin servers alike on this branch.
                EnterpriseUtil.setEventMgrCanStart(true);
            }
                       
            return true;
        }
        catch (Exception e) {
            // Any other unexpected failure aborts startup.
            e.printStackTrace();
            return false;
        }
        
    }

	/**
	 * Runs the default-data SQL files in list order, skipping any already marked done, then
	 * applies follow-up fixes. Returns false only when a batch fails or a file cannot be read.
	 */
	private boolean insertDefaultDataIntoDB(){
		
		String query = null;
		List<String> filesList = new ArrayList<>();
		
		// InsertDefaultValues file to be included individually based on the file version added in the conf folder.
		if(DBQueryUtil.isMysql()){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MYSQL_InsertQueries_IT360_9110.conf");
		}
		else if (DBQueryUtil.isPgsql()) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_PGSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10010.conf");
		}else {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_MSSQL_InsertQueries_SLA_DISABLEMAIL.conf");
		}
		
		// Parsed before the loop, so a non-numeric value throws before any file runs. It is used
		// only in the DUMMY row insert below.
		int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		//Should be in the order
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15010.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15070.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15090.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15110.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15120.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15130.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15170.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15180.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15190.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15250.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15200.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15220.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15240.conf");
		// AM_InsertQueries_15250 is listed twice; the second entry finds its flag already set and
		// is skipped.
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15250.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15290.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15310.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15320.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15340.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15350.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15360.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15390.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15410.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15420.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15450.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15460.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15530.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15570.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15610.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15650.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15660.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15850.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15940.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_15980.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16000.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16020.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16050.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16060.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16070.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16120.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16140.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16150.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16160.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16180.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16210.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16270.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16280.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16290.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16320.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16350.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16380.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16440.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16450.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16460.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16470.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16480.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16500.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16520.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16530.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16540.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16550.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16560.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16570.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16580.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16590.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16610.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16620.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16650.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16660.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16670.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16680.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16690.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16700.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16720.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16740.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16760.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16770.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16780.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16790.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16810.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16820.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16830.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_16840.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170300.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170400.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170600.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_170800.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_171100.conf");
		filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_171200.conf");
		// The help migration file is skipped only when the server language is zh, compared without
		// case.
		if(!"zh".equalsIgnoreCase(AMAutomaticPortChanger.props.getProperty("am.server.language"))){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_HelpMigration_14620.conf");
		}
		if(Constants.sqlManager) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_4001.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5010.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5100.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5200.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5300.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5400.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_SQLManager_5500.conf");
		}
		if(Constants.isIt360){
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9030.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_9050.conf");
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_11000_IT360_10000.conf");
			if(EnterpriseUtil.isIt360MSPEdition()){
				filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_IT360_MSP_9030.conf");
			}

		}
		String osName=System.getProperty("os.name");
		// Only the "Windows" and "windows" spellings match; other casings count as non-Windows.
		boolean iswindows = osName.startsWith("Windows")||osName.startsWith("windows");
		// Applies only to a non-Windows plugin install on PostgreSQL whose database was already
		// initialised.
		if(!iswindows && PluginUtil.isPlugin() && DBQueryUtil.isPgsql() && DBUtil.hasGlobalConfigValue("DBINITIALISED")) {
			filesList.add(NmsUtil.AIM_ROOT+"/conf/AM_InsertQueries_PluginLinuxFailure_13870.conf");
		}
		long l = System.currentTimeMillis();
		ResultSet set;
		Connection connection;
		BufferedReader br;
		String oldThreadName = Thread.currentThread().getName();
		for (int i = 0; i < filesList.size(); i++) {
			File filename = new File(filesList.get(i));
			String fname = filename.getName();
			StartUtil.printStr("AMSERVERFRAMEWORK:: "+fname);
			// The base name becomes the global-config key. Every listed path ends in .conf; a name
			// without it would make lastIndexOf return -1 and substring throw.
			fname = fname.substring(0,fname.lastIndexOf(".conf"));
			set = null;
			connection = null;
			br = null;
			try {
				// AM_InsertQueries is tracked by the DEFAULTQUERIESEXECUTED flag; every other file
				// by a flag named after its base name. This method writes only the per-file flags,
				// never DEFAULTQUERIESEXECUTED.
				boolean fileInserted = DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED");
				if(!fname.equals("AM_InsertQueries")) {
					fileInserted = DBUtil.getGlobalConfigValueasBoolean(fname);
				}
				try{
					// This runs before the already-executed check, so the technical-support value
					// is rewritten on every start, even when AM_InsertQueries itself is skipped.
					if(fname.equals("AM_InsertQueries") && Constants.needTechnicalSupport!=null){
						DBUtil.insertOrUpdateGlobalConfigValue("am.technicalsupportrequired",Constants.needTechnicalSupport);
					}
				}catch(Exception e){
					StartUtil.printStr("AMServerFramework: Exception while updating Technicalsupport required:"+Constants.needTechnicalSupport+" \n Exception:"+e.getMessage());
				}
				if (fileInserted) {
					StartUtil.printStr(" AMServerFramework : Default Queries from " + NmsUtil.AIM_ROOT + "conf/" + fname + " already executed...");
					continue;
				}
				int count = 0;
				// renaming thread name to a short name while the queries run
				Thread.currentThread().setName("InsertDefaultQueries-FetchNow");
				connection = AMConnectionPool.getConnection();
				br = new BufferedReader(new FileReader(filename));
				ArrayList<String> temp = new ArrayList<>();
				while ((query = br.readLine()) != null) {
					query = query.trim();
					if (!(query.equals("") || query.startsWith("#"))) {
						count++;
						temp.add(query);
					}
					// execute the collected queries in batches of 50
					if (!((count == 0) || (count % 50 != 0))) {
						// A failed batch returns false at once: later files are not run and this
						// file's flag is not set, so it is tried again on the next start.
						if (!AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, connection)) {
							StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing "+filename);
							try{
								br.close();
							}catch(Exception ex){}
							return false;
						}
						count = 0;
						temp = new ArrayList<>();
					}
				}
				try{
					br.close();
				}catch(Exception ex){}
				// Runs the remainder below 50. With count 0, short-circuit skips the call, so an
				// empty or all-comment file executes nothing and is still marked done.
				if (!((count == 0) || (AMBatchStmtExecutor.executeBatchWithAutocommitFalse(temp, connection)))) {
					StartUtil.printStr("AMSERVERFRAMEWORK:: insertDefaultDataIntoDB() - RETURNING FALSE (and shutting down Applications Manager) as error occurred while executing "+filename);
					return false;
				}
				// Marking the file done comes only after all its batches succeeded. A failure here
				// is only printed, so the file runs again on the next start.
				if(!fname.equals("AM_InsertQueries")) {
					try {
						DBUtil.insertOrUpdateGlobalConfigValue(fname,"true");
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// A missing or unreadable file stops startup with false; query holds the last line
				// read, or null if none was.
				e.printStackTrace();
				StartUtil.printStr("StartUp --> AMServerFramework--> IOX Query Executed : " + query);
				return false;
			} finally {
				AMConnectionPool.closeStatement(set);
				if (br != null) {
					try {
						br.close();
					} catch (Exception ex) {}
				}
				// renaming the thread to its old name
				Thread.currentThread().setName(oldThreadName);
			}
		}
		try{
			AMServicePackFixes14.errorAttributeDependency();
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updating the dependency for script monitor"+ex.getMessage());
		}
		try {
			// The cpuload flag defaults to false on first start. The migration runs only when the
			// flag is true and no migration marker exists yet.
			if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload")){
				DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload","false");
			}
			if(!DBUtil.hasGlobalConfigValue("am.server.Linux.exact.cpuload.migration")) {
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.Linux.exact.cpuload")) {
					cpuLoadMigration();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while cpuLoadMigration"+ex.getMessage());
		}
		// The time is taken here, so it covers the query files and the fixes above but not the
		// steps after it.
		StartUtil.printStr("RETURNING TRUE after " + (System.currentTimeMillis() - l) + " ms");
		if(!(EnterpriseUtil.isAdminServer())) { 
			// The HAVING count(*)=0 clause makes the insert add a row only when none exists. With
			// ID 5000, (5000,'DUMMY',0,0,0) is added once and later starts insert nothing. A
			// "Duplicate key" error is therefore expected and not printed.
			String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) (select "+distributionStartID+",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='"+distributionStartID+"' having count(*)=0)";
			try{
				AMConnectionPool.executeUpdateStmt(gmapQuery);
			}catch(Exception ex){
				String message = ex.getMessage();
				if(message.indexOf("Duplicate key")==-1){
					ex.printStackTrace();
				}
			}
		}else {
			if(!DBUtil.hasGlobalConfigValue("am.ee.kubernetesthresholds.delete")) {
				AMServicePackFixes14.deleteKubernetesThresholdForAdmin();
			}
		}
		// Boolean.getBoolean reads a JVM system property, not a global-config value.
		if(Boolean.getBoolean("isDataPrePopulationStart")) {
			PrepopulationUtil.addEntryForPrepopulationModule("GLOBAL_CONFIG");
		}
		// Each group of fixes has its own try, so a failure is logged and the later groups still
		// run. The method still returns true.
		try {
			AMServicePackFixes16.updateNTPInterfaceConfig();
			AMServicePackFixes16.addCPULoadAvgColumnInSysLoadTable();
			AMServicePackFixes16.addAvailMemColumnInHostCpuMemdatacollected();
		}catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updateNTPInterfaceConfig | addCPULoadAvgColumnInSysLoadTable : "+ex.getMessage());
		}
		try {
			AMServicePackFixes17.updateSysloadtableAttributeNames();
		} catch(Exception ex) {
			ex.printStackTrace();
			AMLog.debug("[AMServerFramework] Error while updateSysloadtableAttributeNames : "+ex.getMessage());
		}
		DBUtil.updateDisabeDatacollectionCache();
		return true;
	}

	private void cpuLoadMigration() {
		try {
			AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET TYPE=7 WHERE ATTRIBUTEID IN (665,666,667,668,669,670,705,706,707,1109,1110,1111,1359,1360,1361,1379,1380,1381,1396,1397,1398,1454,1455,1456,9207,9208,9209)");

			// The columns are changed to FLOAT before the division below, so that a value such as
			// 150/100 keeps its fraction instead of being truncated.
			if (DBQueryUtil.isPgsql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN TYPE FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN TYPE FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN TYPE FLOAT");
			} else if (DBQueryUtil.isMssql()) {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPERMIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER5MIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected ALTER COLUMN JOBSPER15MIN FLOAT");
			} else {
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPERMIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER5MIN FLOAT");
				AMConnectionPool.executeUpdateStmt("ALTER TABLE HostSysLoadDataCollected MODIFY COLUMN JOBSPER15MIN FLOAT");
			}

			// Running this statement twice would divide the stored values again, for example 150
			// becomes 1.5 and then 0.015, so the flag below is written only after every step
			// succeeds; any exception skips it.
			AMConnectionPool.executeUpdateStmt("UPDATE HostSysLoadDataCollected SET JOBSPERMIN=JOBSPERMIN/100, JOBSPER5MIN=JOBSPER5MIN/100, JOBSPER15MIN=JOBSPER15MIN/100,AVGLOADPERMIN=AVGLOADPERMIN/100, AVGLOADPER5MIN=AVGLOADPER5MIN/100, AVGLOADPER15MIN=AVGLOADPER15MIN/100 where RESOURCEID IN (select RESOURCEID from AM_HOSTINFO where MODE='SSH' or MODE='TELNET')");

			DBUtil.insertIntoGlobalConfig("am.server.Linux.exact.cpuload.migration", "true");
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("StartUp --> AMServerFramework--> CPUload migration error" + e.getMessage());
		}
	}

	@Override
	public void shutDown() {
		try {
			if(runningstaterecorder != null) {
				runningstaterecorder.stop();
			}
			// Resolved against the working directory, so shutdown must run from the same directory
			// as startup for the lock file to be found.
			File f = new File("am.lock");
			if(f.exists()) {
				f.delete();
				AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
			}
		} catch(Exception e) {
			AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
			e.printStackTrace();
		}
	}

	public static String getValueForReport(String key1, String key2) {
		String val = null;
		ResultSet rs = null;

		try {
			rs = AMConnectionPool.executeQueryStmt("select "+
					DBQueryUtil.AES_DECRYPT("VALUESTRING", "'"+key1+"'")+" as VALUE from DBPOLL WHERE KEYSTRING='"+key2+"'");
			if(rs.next()) {
				val = rs.getString("VALUE");
				val = AMEncryption.decrypt(val);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return val;
	}

	private String getAuthtokenEARKey() {
		String earKey = null;
		FileInputStream fis = null;
		File earKeyPropertiesFile = null;
		PreparedStatement ps = null;

		try {
			// The encode key is loaded from DBPOLL only the first time it is needed, and the value
			// is cached in Constants.
			if (Constants.ENCODEKEY == null) {
				AMLog.logSyncDebug("AMServerFramework :: getAuthtokenEARKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
				Constants.ENCODEKEY = ReportUtil.getValueForReport("<ENCODE_KEY>", "RESOURCES");
			}
			ArrayList<ArrayList> earKeyRow	= DBUtil.getRows("SELECT " + DBQueryUtil.decodeToString("VALUESTRING") + " AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
			if (earKeyRow.size() > 0) { // No I18N
				// Returning here leaves earKey null, so the finally block closes nothing and
				// deletes no file.
				return (String) earKeyRow.get(0).get(0); // No I18N
			}
			AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | No entry found in DBPOLL for key PLUGIN_AUTHTOKEN_EARKEY" + " | Proceeding to obtain EARKey from " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE); // No I18N
			earKeyPropertiesFile = new File(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
			if (earKeyPropertiesFile.exists()) {
				Properties earKeyProperties = new Properties();
				fis =  new FileInputStream(RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE);
				earKeyProperties.load(fis); 
				earKey = earKeyProperties.getProperty("APM_TAG"); //No i18n
				AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | Successfully read APM_TAG from " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE + " | APM_TAG has any value? : " + (earKey != null)); //No i18n
				if(earKey != null) { //No i18n
					// APM_TAG is stored Base64 encoded. It is decoded here, so DBPOLL holds the
					// decoded key.
					earKey = new String(Base64.getDecoder().decode(earKey));
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES(?, " + DBQueryUtil.encode(earKey) + ")"); //No i18n
					ps.setString(1, "PLUGIN_AUTHTOKEN_EARKEY"); //No i18n
					AMConnectionPool.executeUpdateStmt(ps);
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey()" + " | Inserted Plugin EARKey in DBPOLL table using the key" + " " + "PLUGIN_AUTHTOKEN_EARKEY"); //No i18n
				}
			} else {
				AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | File " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE + " not found"); //No i18n
				// The flag is cleared only when the properties file is missing. Finding the file
				// with no APM_TAG leaves it unchanged.
				PluginUtil.isOPMEarKeyReceived = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
				// The stream is closed first so that the file can be deleted on platforms that
				// refuse to delete an open file. The file is removed only after APM_TAG was found
				// in it.
				if (earKey != null && earKeyPropertiesFile != null && earKeyPropertiesFile.exists()) {
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | FileInputStream closed | Proceeding to delete the file " + RequestUtil.OPM_AUTH_TOKEN_EAR_PROPERTIES_FILE); //No i18n
					boolean fileDeletionStatus = earKeyPropertiesFile.delete();
					AMLog.logApmPlugin("AMServerFramework.getAuthtokenEARKey() | fileDeletionStatus : " + fileDeletionStatus); //No i18n
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return earKey;
	}

	/**
     * Generates the APM Plugin Authtoken if it has not been already generated.
     * Otherwise, it fetches the existing token from the database and encrypts
     * it using the provided earKey.
     *
     * @param earKey The key used for encrypting the plugin authtoken.
     */
	private void generateOrUpdatePluginAuthToken(String earKey) {
		// If a token already exists, it is re-encrypted in place with earKey. Otherwise a new one
		// is generated, which is stored already encrypted.
		if (DBUtil.getGlobalConfigValueasBoolean("am.plugin.authtoken.generated")) {
			AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken already generated" + " | Proceeding to encrypt it"); //No i18n

			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				rs = AMConnectionPool.executeQueryStmt("SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY where TYPE = 'APMPLUGIN'");
				// Only the first APMPLUGIN row is read. The encrypted flag is set only after its
				// update succeeds.
				if(rs.next()) {
					String encryptedToken =  AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes(), rs.getString("AUTHTOKEN"));
					ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PLUGIN_AUTHKEY SET AUTHTOKEN = ? WHERE TYPE = ?");
					ps.setString(1, encryptedToken);
					ps.setString(2, "APMPLUGIN"); //No i18n
					AMConnectionPool.executeUpdateStmt(ps);
					AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken is encrypted successfully"); //No i18n
					DBUtil.insertIntoGlobalConfig("am.plugin.authtoken.encrypted", "true"); //No i18n
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		} else {
			try {
				AMLog.logApmPlugin("AMServerFramework" + " | " + "Proceeding to generate APM Plugin Authtoken"); //No i18n
				boolean isGenerated =  PluginUtil.generateAndInsertAPMPluginAuthToken(earKey);
				// Both flags are written only when generation reports success. On failure, the
				// next call tries to generate again.
				if (isGenerated) { // No I18N
					DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.generated", "true");
					DBUtil.insertOrUpdateGlobalConfigValue("am.plugin.authtoken.encrypted", "true"); // A newly generated authtoken is stored encrypted using the earkey
					AMLog.logApmPlugin("AMServerFramework" + " | " + "APM Plugin Authtoken is generated, encrypted and inserted into DB successfully"); //No i18n
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Reschedules itself every modemCheckInterval. When the modem is disconnected and a TYPE=5
	 * action profile exists, it mails an admin once. It then removes unsent SMS rows.
	 */
	class ModemConnectivityChecker implements Runnable {
		private Scheduler schd1;
		/**
		 * Kept across runs and also used by delFailedSMS. It is updated only while the modem is
		 * disconnected, so it may hold an earlier address or stay empty.
		 */
		String to = "";
		public ModemConnectivityChecker(Scheduler ss) {
			this.schd1 = ss;
		}

		@Override
		public void run() {
			System.out.println("Inside thw modem connectivity checker ++++++++++++++");
			Properties prp = new Properties();
			try {
				FileInputStream fis = new FileInputStream(CONFIG_FILE);
				try {
					prp.load(fis);
				} finally {
					fis.close();
				}
				String port = prp.getProperty("serial.port");
				port = port.trim();
				CMainThread mainThread = null;
				jsms = SMSServer.getInstance();
				mainThread = jsms.getMainThread();

				final CService srv = mainThread.getService();
				boolean test = srv.getConnected();
				if(!test) {
					String actionqry = "select * from AM_ACTIONPROFILE where TYPE=5";
					ResultSet rs1 = null;
					try {
						rs1 = AMConnectionPool.executeQueryStmt(actionqry);
						if(rs1.next()) {
							ResultSet rs = null;
							String message =" ";
							String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
							System.out.println("the selectquery:"+selectquery);
							try{
								rs = AMConnectionPool.executeQueryStmt(selectquery);
								if(rs.next()) {
									// Only the first ADMIN row is used. A null or literal "NULL"
									// address leaves the previous value of to unchanged.
									if((rs.getString("EMAILID") != null) && (!rs.getString("EMAILID").equals("NULL"))) {
										to = rs.getString("EMAILID");
									}
								}
								System.out.println("the mailid:"+to);
								AMConnectionPool.closeStatement(rs);
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							if(!port.equals("")) {
								try {
									System.out.println("the mail status:"+Constants.getMailstatus());	            //no i18n
									// Mail status works as a one-shot latch: one alert is sent
									// while it is "true", and it is then set to "false" so later
									// runs stay quiet.
									if(Constants.getMailstatus().equals("true")) {
										SmtpMailer mailer = new SmtpMailer(to,to,"",FormatUtil.getString("am.webclient.modem.alarm"));         //no i18n
										mailer.sendMessage("","Success",true,FormatUtil.getString("am.serverdown.modemmessage.text"),0,null);      //no i18n
										Constants.setMailstatus("false");
									}

								} catch (ConnectException ce) {
									ce.printStackTrace();
								} catch (UnknownHostException ee) {
									message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (NoRouteToHostException nre) {
									message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
									System.out.println("*The Reason is====>"+message);
								}
								catch (InterruptedIOException soc) {
									message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (ProtocolException pr) {
									message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
									System.out.println("*The Reason is====>"+message);
								} catch (EOFException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									String message1 = e.getMessage();
									// Some network failures arrive only as a generic exception, so
									// the message prefix is checked to report them with the
									// network settings reason.
									if (message1!= null && message1.startsWith("Network is unreachable.")) {
										message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
										System.out.println("*The Reason is====>"+message);
									}
									else {
										message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
										System.out.println("*The Reason is====>"+message);
									}
								}//end of catch
							} else {
								// With an empty port no mail is sent, and the latch is re-armed
								// for the next run.
								Constants.setMailstatus("true");			//no i18n
							}
						}//end of rs1.next
					} catch(Exception ex) {
						ex.printStackTrace();
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}//end of is connected
				schd1.scheduleTask(this, System.currentTimeMillis()+modemCheckInterval);
				delFailedSMS();
			}catch(Exception  e) {
				System.out.println(e);
				schd1.scheduleTask(this, System.currentTimeMillis()+modemCheckInterval);
			}
		}

		public void delFailedSMS(){

			ResultSet resdel = null;
			try {
				resdel = AMConnectionPool.executeQueryStmt("select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT");
				while(resdel.next()) {
					int id = resdel.getInt("ID");
					String msg = resdel.getString("TEXT");
					String dptime =resdel.getString("DISPATCH_DATE");
					System.out.println("the dptime:"+dptime);
					long ctime = (resdel.getLong("CURR_TIME"));
					long time= System.currentTimeMillis();
					long diff = time-ctime;
					System.out.println("the diff time:"+diff);
					// 600000 ms is 10 minutes. Only rows older than that whose dispatch date is
					// null or the text "null" are deleted and mailed to the admin.
					if(diff>600000 ){
						if(dptime == null || dptime.equals("null")) {

							System.out.println("deleted for id:"+id);
							String del = "Delete  from SMS_OUT where ID="+id;
							try {
								AMConnectionPool.executeUpdateStmt(del);
							}catch (Exception ex) {
								ex.printStackTrace();
							}
							System.out.println("the query deleted===============");
							try {
								SmtpMailer mailer = new SmtpMailer(to,to,"","Alert from Applications Manager - Unsent SMS through Modem");
								mailer.sendMessage("","Success",true,msg,0,null);
								System.out.println("Mail sent to Admin============");
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(resdel);
			}
		}
	}

    /**
     * This method is responsible for updating global configurations related to custom rebranding.
     * It ensures that when the application is custom rebranded, specific settings are adjusted
     * based on the OEM (Original Equipment Manufacturer) configuration.
     */
	private void updateGlobalConfigOnRebranding() {
		// Runs once: after isCustomRebranding is stored, later starts skip the whole block even if
		// the OEM settings change.
		if(OEMUtil.isCustomRebranded() && !(DBUtil.hasGlobalConfigValue("isCustomRebranding"))) {	// No I18N
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("isCustomRebranding", "true");	// No I18N
				DBUtil.insertOrUpdateGlobalConfigValue("SalesForceChatEnabled", "false");	// No I18N
				DBUtil.insertOrUpdateGlobalConfigValue("loginSlider", "false");	// No I18N

				// The license expiry alert is turned off only for OEM builds whose
				// hideLicenseExpireBand is exactly "true".
				if(OEMUtil.isOEM() && OEMUtil.getOEMString("hideLicenseExpireBand") != null && OEMUtil.getOEMString("hideLicenseExpireBand").equals("true")) {	// No I18N
					DBUtil.insertOrUpdateGlobalConfigValue("am.license.expiry.notification.alert.enabled", "false");	// No I18N
				}
			} catch(Exception e) {
				AMLog.debug("AMServerFramework :: updateGlobalConfigOnRebranding :: " + e.getMessage()); // No I18N 
			}
		}
	}

    

}
