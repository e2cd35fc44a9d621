package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.db.RepairTables;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.HADataCollector;
import com.adventnet.appmanager.server.framework.extprod.SDPIntegConfig;
import com.adventnet.appmanager.server.framework.reporting.AMScheduleReports;
import com.adventnet.appmanager.server.framework.traps.TrapReceiver;
import com.adventnet.appmanager.server.urlmonitor.UrlCheck;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMParentChildMapperMigration;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.discovery.server.ApplnDiscovery;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.beans.SnmpTrapReceiver;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.jsmsengine.server.CMainThread;
import org.jsmsengine.server.SMSServer;
import org.smslib.CService;

// ----------------------------------------------
// Application Server Monitoring server framework
// ----------------------------------------------
public class AMServerFramework implements RunProcessInterface {
    // Member variables
    private boolean initialized = false;
    public static Scheduler schedular = null;
    public static int scriptmonitorsresourceid = -1;
    public static long serverStartupTime = 0;
    public static boolean toXtraMonitorsPage = false;
    public static boolean checkMonitor = false;

    public static int mailserverresourceid = -1;
    public static int tmresourceid = -1;
    public static int erpresourceid = -1;
    public static int momresourceid = -1;
    // To check whether  the data initialized currently.
    public static boolean defaultValuesInserted = false;
    // To check whether  the dynamic queries initialized currently.
    public static boolean dynamicQueriesInserted = false;
    private static String amHome = System.getProperty("webnms.rootdir");
    private static String confFilePath = amHome + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
    private RunningStateRecorder runningstaterecorder = null;
    public static String googleMapKey = "";

    /**
     * Returns the Google Map key loaded at startup.
     *
     * @return <code>String</code> the Google Map key.
     */
    public static String getGMapKey() {
        return googleMapKey;
    }

    long modemCheckInterval = 5 * 60 * 1000L;
    private SMSServer jsms = null;
    private static final String CONFIG_FILE = "conf" + File.separator + "SMSServer.conf";

    // Main entry point
    // RunProcessInterface implementation
    public void callMain(String[] args) {
        schedular = Scheduler.getScheduler("main");

        try {
            //Creating MemoryListener to listen to Low Memory condition
            MemoryWarning memwarning = MemoryWarning.getMemoryWarning();
            memwarning.addListener(new MemoryListener());
            AMLog.debug("AMServerFramework : Memory Listener initiated");
        } catch (Exception exc) {
            //Exception while Initializing MemoryListener. Error is not fatal.
            AMLog.fatal("AMServerFramework : Unable to create MemoryWarning Listener");
            exc.printStackTrace();
        }

        //Check for Corrupted Tables in MySql Database
        String dbserverType = System.getProperty("am.dbserver.type");
        if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
            Vector corrupedtables = RepairTables.getCorruptedTables();

            if (corrupedtables.size() > 0) {
                for (int i = 0; i < corrupedtables.size(); i++) {
                    RepairTables.RepairTable((String) corrupedtables.get(i), true);
                }

                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SystemUtil.cout.println("===================================================================================================");
                SystemUtil.cout.println("Applications Manager had errors and it has been rectified.Please start Applications Manager Again ");
                SystemUtil.cout.println("===================================================================================================");
                try {
                    ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (EnterpriseUtil.isAdminServer()) {
            AMParentChildMapperMigration.startMigrationProcess();
        } else if (EnterpriseUtil.isManagedServer) {
            AMParentChildMapperMigration.migrateManagedServerParentChildTable();
        }

        AMServicePackFixes fix = new AMServicePackFixes();
        try {
            fix.fixIssues();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error es) {
            es.printStackTrace();
        }

        //Initializing the QMMo Cleaner deleting unused QmmoList
        Thread moCleaner = new Thread(new QMMoCleaner());
        moCleaner.start();

        if (schedular != null) {
            //Repair Tables periodically for MySql Database
            if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                schedular.scheduleTask(new RepairTablesPeriodically(), System.currentTimeMillis() + 30 * 60 * 1000L);
            }
            schedular.scheduleTask(new NetworkWatcher(), System.currentTimeMillis() + 10 * 60 * 1000L);

            try {
                Scheduler fatalErrSchedular = Scheduler.getScheduler("FatalErrorHandler");

                if (fatalErrSchedular != null) {
                    //Repairing Fatal Errors periodically for MySql Database
                    if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                        fatalErrSchedular.scheduleTask(new RepairFatalErrors(), System.currentTimeMillis() + 60 * 60 * 1000L);
                    }
                } else {
                    AMLog.fatal("AMServerFramework : Unable to create fatal error handling schedular");
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                AMLog.fatal("AMServerFramwork Exc: Exception while creating schedular for handling fatal errors "
                        + exc.getMessage());
            }
        }

        //creating am.lock file while starting
        //Only if it is not present already
        File f = new File("am.lock");
        if (!f.exists())
            try {
                f.createNewFile();
                f.deleteOnExit();
            } catch (IOException e) {

            } catch (Exception e1) {

            }


        //if OEM is used, OEMUtil class should be initialized before user details are inserted into DB
        try {
            OEMUtil.initializeProperties();
        } catch (Exception es) {
            es.printStackTrace();
        }

        //If OEM is used, default users should be added to DB before the modules are started
        if (OEMUtil.isOEM()) {
            try {
                if (!OEMUtil.getOEMString("am.hiddenuser.username").equals("null") && OEMUtil.getOEMString("am.hiddenuser.username") != null && !OEMUtil.getOEMString("am.hiddenuser.username").equals(" ")) {
                    //Try to insert user into the DB
                    try {
                        //USERID,USERNAME,PASSWORD are added into AM_UserPasswordTable
                        AMConnectionPool.getInstance();
                        AMConnectionPool.executeUpdateStmt("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD) values('" + DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable") + "','" + OEMUtil.getOEMString("am.hiddenuser.username") + "'," + DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser.password")) + ")");

                        //USERNAME & GROUPNAME are added into AM_UserGroupTable
                        AMConnectionPool.getInstance();
                        AMConnectionPool.executeUpdateStmt("insert into AM_UserGroupTable (USERNAME,GROUPNAME) values('" + OEMUtil.getOEMString("am.hiddenuser.username") + "','" + OEMUtil.getOEMString("am.hiddenuser.role") + "')");

                    } catch (SQLException e) {

                        AMConnectionPool.executeUpdateStmt("update AM_UserPasswordTable set PASSWORD=" + DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser.password")) + " where USERNAME='" + OEMUtil.getOEMString("am.hiddenuser.username") + "'");
                    }
                }
                if (!OEMUtil.getOEMString("am.hiddenuser1.username").equals("null") && OEMUtil.getOEMString("am.hiddenuser1.username") != null && !OEMUtil.getOEMString("am.hiddenuser1.username").equals(" ")) {
                    //Try to insert user into the DB
                    try {
                        //USERID,USERNAME,PASSWORD are added into AM_UserPasswordTable
                        AMConnectionPool.getInstance();
                        AMConnectionPool.executeUpdateStmt("insert into AM_UserPasswordTable (USERID,USERNAME,PASSWORD) values('" + DBQueryUtil.getIncrementedID("USERID", "AM_UserPasswordTable") + "','" + OEMUtil.getOEMString("am.hiddenuser1.username") + "'," + DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser1.password")) + ")");

                        //USERNAME & GROUPNAME are added into AM_UserGroupTable
                        AMConnectionPool.getInstance();
                        AMConnectionPool.executeUpdateStmt("insert into AM_UserGroupTable (USERNAME,GROUPNAME) values('" + OEMUtil.getOEMString("am.hiddenuser1.username") + "','" + OEMUtil.getOEMString("am.hiddenuser1.role") + "')");

                    } catch (SQLException e) {

                        AMConnectionPool.executeUpdateStmt("update AM_UserPasswordTable set PASSWORD=" + DBQueryUtil.MD5(OEMUtil.getOEMString("am.hiddenuser1.password")) + " where USERNAME='" + OEMUtil.getOEMString("am.hiddenuser1.username") + "'");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception es) {
                es.printStackTrace();
            }

        }

        //creating a file to record process state at every interval
        Properties amprops = loadProperties(confFilePath);
        try {

            if (amprops.getProperty("am.logRunningState") == null || amprops.getProperty("am.logRunningState").equals("null") || amprops.getProperty("am.logRunningState").equals(" ") || amprops.getProperty("am.logRunningState").equalsIgnoreCase("false")) {
                throw new NullPointerException();
            } else

            if (amprops.getProperty("am.logRunningState").equalsIgnoreCase("true")) {
                System.out.println("Process Monitoring enabled");
                System.out.println("Recording Process  State starts here ");
                File file = new File(amprops.getProperty("am.logRunning.location") + File.separator + amprops.getProperty("am.logRunningState.file"));
                runningstaterecorder = new RunningStateRecorder(file);
                RunningStateRecorder.getInstance(file);
                runningstaterecorder.setfileFormat(amprops.getProperty("am.logRunning.format"));
                runningstaterecorder.setRecordInterval(Integer.parseInt(amprops.getProperty("am.logRunning.interval")));
                runningstaterecorder.start();
            }
        } catch (NullPointerException e) {
            System.out.println("Process Monitoring Not Enabled");
        } catch (Exception es) {
            AMLog.fatal("AMServerFramework : Process monitoring could not be started", es);
        }


        //load the data collection components
        try {
            DataCollectionComponent.loadComponent();
        } catch (Exception es) {
            es.printStackTrace();
        }

        //to get the value of auto restart
        String start_query = "select value from AM_GLOBALCONFIG where name ='auto_restart'";
        Constants.setAuto_restart("false");

        try {
            AMConnectionPool.getInstance();
            ResultSet rs_start = AMConnectionPool.executeQueryStmt(start_query);
            if (rs_start.next()) {
                String auto_restart = rs_start.getString(1);
                Constants.setAuto_restart(auto_restart);
            }
            rs_start.close();
        } catch (Exception e1) {
        }

        String addHostAlso_query = "select value from AM_GLOBALCONFIG where name ='DiscoverHostAlso'";
        Constants.isAddHostAlsoEnabled = true;
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(addHostAlso_query);
            if (rs.next()) {

                String value = rs.getString(1);
                if (value.equals("false")) {
                    Constants.isAddHostAlsoEnabled = false;
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String pollInt = "5";
            String selectQuery = "select VALUE from AM_GLOBALCONFIG where NAME='EXTPROD.SYNC.POLLINTERVAL'";
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);

            if (rs.next()) {
                pollInt = rs.getString(1);
            } else {
                try {
                    String extPollQuery = "insert into AM_GLOBALCONFIG (NAME,VALUE) values('EXTPROD.SYNC.POLLINTERVAL','5')";
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt(extPollQuery);
                } catch (Exception e) {
                }
            }

            Constants.setExtProdPollInt(Integer.parseInt(pollInt));
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //check whether any external product is integrated
        try {
            String extProd_query = DBQueryUtil.getTopNValues("select PRODUCT_NAME from AM_INTEGRATEDPRODUCTS", "1");
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(extProd_query);

            if (rs.next()) {
                Constants.setExtDeviceConfigured(true);
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String firstVisit_query = "select VALUE from AM_GLOBALCONFIG where NAME='firstvisit'";
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(firstVisit_query);

            if (rs.next()) {
                Constants.isFirstVisit = (new Boolean(rs.getString(1))).booleanValue();
            } else {
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('firstvisit','true')");
                Constants.isFirstVisit = true;
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AMConnectionPool.getInstance();
        ResultSet rsV1 = null;
        ResultSet rsV2 = null;
        try {
            rsV1 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv1trap' and VALUE='enable'");
            if (rsV1.next()) {
                Constants.setGlobalV1Trap(rsV1.getString("VALUE"));
                Constants.setGlobalTrapVersion("11");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsV1);
        }
        try {
            rsV2 = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_GLOBALCONFIG where NAME='globalv2trap' and VALUE='enable'");
            if (rsV2.next()) {
                Constants.setGlobalV2Trap(rsV2.getString("VALUE"));
                Constants.setGlobalTrapVersion("12");
            } else Constants.setGlobalTrapVersion("11");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rsV2);
        }

        try {
            FileInputStream is = new FileInputStream(".." + File.separator + "conf" + File.separator + "AMServer.properties");
            Properties props = new Properties();

            props.load(is);
            is.close();
            Constants.setDeleteScriptRow(props.getProperty("am.script.deleterow"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        //to get the google map key
        String gmapkey_query = "select value from AM_GLOBALCONFIG where name ='am.googlemap.key'";
        try {
            AMConnectionPool.getInstance();
            ResultSet rs_gmap = AMConnectionPool.executeQueryStmt(gmapkey_query);
            if (rs_gmap.next()) {
                String gkey = rs_gmap.getString(1);
                googleMapKey = gkey;
            }
            rs_gmap.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // DISTRIBUTION RELATED TASK
        boolean distributionQueries = insertDistributionQueries();

        ApplnDataCollectionAPI dapi =
                (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        while (dapi == null) {
            try {
                Thread.sleep(200);
                dapi =
                        (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            } catch (InterruptedException e) {
            }
        }

        boolean moRegistered = registerAMMOObserver();
        boolean dataCollectionXmlParsed = AMDataCollectionHandler.getInstance().parse(NmsUtil.AIM_ROOT + "/conf/AMDataCollection.xml");
        AMServicePackFixes spf = new AMServicePackFixes();
        boolean isnull = false;
        String amquery = " select PARENTID  from AM_ATTRIBUTESDEPENDENCY where CHILDID = 27";
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(amquery);
            if (rs.next()) {
                rs.getInt("PARENTID");
            } else {
                isnull = true;
            }
            AMConnectionPool.closeStatement(rs);
        } catch (NullPointerException nfe) {
            System.out.println("Inside the catch");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isnull && dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
            try {
                spf.addMappingInRCAMapperTable();
                isnull = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //to change the no of days for archive
        try {
            int retValue = AMAutomaticPortChanger.rawDataRetentionTime;
            if (retValue != -1)
            {
                if (retValue >= 5 && retValue <= 24) {
                    AMAutomaticPortChanger.updateDatacleanupEntries();
                }
            }
        } catch (Exception e) {
            System.out.println("Exception in changing the retention values of the raw datatables.............");
            e.printStackTrace();
        }
        defaultValuesInserted = insertDefaultDataIntoDB();
        dynamicQueriesInserted = insertDynamicQueries();

        try {
            spf.insertorupdateAMGlobalDisableCollectionTable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
        System.out.println("the dao:" + dao);
        try {
            inserNewCategory("Virtual Servers", "VIR", "Virtual Servers", "Group of Virtual Servers", "virtualmonitorsresourceid");
            inserNewCategory("Cloud Apps", "CLD", "Cloud Apps", "Group of Cloud Apps", "cloudappsresourceid");
        } catch (Exception en) {
            en.printStackTrace();
        }
        Constants.queries_inserted = true;

        if (Constants.sqlManager) {
            DBUtil.loadQueryMOnitorAttributes();
            DBUtil.loadWindowsAttributes();
        }

        DBUtil.loadtype1Attributes();
        DBUtil.loadtype3Attributes();
        DBUtil.loadtype4Attributes();
        Constants.genAS400Status();

        fix.migrateMailAndExchangeServerGrouping();
        if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
            fix.migrateWebServerGrouping();
            fix.addThresholdForDiskMB();
        }

        fix.insertEventLogForVistaand2008();

        fix.updateHostDiskUtilTable();
        fix.addNovellEntryToAM_SCHEDULER_RESOURCETYPE();
        fix.updateScheduleServerType();
        fix.addCategoryIn_AM_SCHEDULER_RESOURECTYPE("Virtual Servers", "virtualservers");
        fix.addCategoryIn_AM_SCHEDULER_RESOURECTYPE("Cloud Apps", "cloudapps");

        UrlCheck.urlEnabledAndNameCheck();

        if (EnterpriseUtil.isAdminServer()) {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='adminuser.rolecorrected'";
            try {
                AMConnectionPool.getInstance();
                ResultSet rs = AMConnectionPool.executeQueryStmt(query);

                if (!rs.next()) {
                    AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='admin' and GROUPNAME='ADMIN'");
                    AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'");
                    AMConnectionPool.executeUpdateStmt("update AM_UserGroupTable set USERNAME='admin' where USERNAME='systemadmin_enterprise'");

                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values ('adminuser.rolecorrected','true')");
                }
                rs.close();
            } catch (Exception e) {
                AMLog.fatal("Error in deleting admin user details for Admin server .", e);
            }
        }

        //delete the user from AM_UserGroupTable if serverType is Normal
        //systemadmin_enterprise should not exist in case of NormalServer
        if (EnterpriseUtil.getServerType().equals("NORM") && (System.getProperty("DEMO") != null && System.getProperty("DEMO").equals("false"))) {
            try {
                AMConnectionPool.executeUpdateStmt("delete from AM_UserGroupTable where USERNAME='systemadmin_enterprise' and GROUPNAME='ENTERPRISEADMIN'");
                AMConnectionPool.executeUpdateStmt("delete from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'");
            } catch (Exception e) {
            }
        }

        //insert the entry for Admin User in table AM_UserGroupTable of managedServer

        if (EnterpriseUtil.isManagedServer()) {
            try {
                String query = "select * from AM_UserGroupTable where USERNAME='systemadmin_enterprise' and GROUPNAME='ENTERPRISEADMIN'";
                ResultSet rs_temp = AMConnectionPool.executeQueryStmt(query);

                if (!rs_temp.next()) {
                    AMConnectionPool.executeUpdateStmt("insert into AM_UserGroupTable values('systemadmin_enterprise','ENTERPRISEADMIN')");
                    String passQuery = "select PASSWORD as PASSWD from AM_UserPasswordTable where USERNAME='admin'";
                    ResultSet rs_pass = AMConnectionPool.executeQueryStmt(passQuery);

                    if (rs_pass.next()) {
                        String query1 = "insert into AM_UserPasswordTable (USERNAME,PASSWORD) values ('systemadmin_enterprise',?)";
                        PreparedStatement ps1 = AMConnectionPool.getConnection().prepareStatement(query1);
                        try {
                            ps1.setString(1, rs_pass.getString("PASSWD"));
                            ps1.executeUpdate();
                        } finally {
                            ps1.close();
                        }

                    }
                    rs_pass.close();
                }
                rs_temp.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //insert the association in RCAMapperTable for mailserver
        try {
            ResultSet rs_temp = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MS'");
            if (rs_temp.next()) {
                mailserverresourceid = Integer.parseInt(rs_temp.getString(1));
            }
            rs_temp.close();

            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + mailserverresourceid + ",7070,1 from AM_RCARULESMAPPER where RESOURCEID=" + mailserverresourceid + " " +
                    "and ATTRIBUTE=7070 having count(*)=0)");

            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + mailserverresourceid + ",7071,1 from AM_RCARULESMAPPER where RESOURCEID=" + mailserverresourceid + " " +
                    "and ATTRIBUTE=7071 having count(*)=0)");
        } catch (Exception e) {
        }

        if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
            fix.migrateMailAndExchangeServerGrouping();
        }

        //load the script monitor id and the TM, ERP and MOM resource ids
        ResultSet rs_temp = null;

        try {
            AMConnectionPool.getInstance();
            rs_temp = AMConnectionPool.executeQueryStmt("select value from AM_GLOBALCONFIG where name='scriptmonitorsresourceid'");
            if (rs_temp.next()) {
                scriptmonitorsresourceid = Integer.parseInt(rs_temp.getString(1));
                com.adventnet.appmanager.util.Constants.setScriptMonitorId(scriptmonitorsresourceid);
            }
            rs_temp.close();

            rs_temp = AMConnectionPool.executeQueryStmt("select TYPE,RESOURCEID from AM_ManagedObject where TYPE in ('TM','ERP','MOM')");
            while (rs_temp.next()) {
                String type = rs_temp.getString(1);
                if (type.equals("TM")) {
                    tmresourceid = Integer.parseInt(rs_temp.getString(2));
                    com.adventnet.appmanager.util.Constants.setTMMonitorId(tmresourceid);
                } else if (type.equals("ERP")) {
                    erpresourceid = Integer.parseInt(rs_temp.getString(2));
                    com.adventnet.appmanager.util.Constants.setERPMonitorId(erpresourceid);
                } else if (type.equals("MOM")) {
                    momresourceid = Integer.parseInt(rs_temp.getString(2));
                    com.adventnet.appmanager.util.Constants.setMOMMonitorId(momresourceid);
                }
            }
            if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                fix.migrateWeblogicIntegrationtoMiddleware();
                fix.addDependentAttributesForES2007();
            }
            rs_temp.close();

            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + tmresourceid + ",7080,1 from AM_RCARULESMAPPER where RESOURCEID=" + tmresourceid + " " +
                    "and ATTRIBUTE=7080 having count(*)=0)");

            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + tmresourceid + ",7081,1 from AM_RCARULESMAPPER where RESOURCEID=" + tmresourceid + " " +
                    "and ATTRIBUTE=7081 having count(*)=0)");
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + erpresourceid + ",3700,1 from AM_RCARULESMAPPER where RESOURCEID=" + erpresourceid + " " +
                    "and ATTRIBUTE=3700 having count(*)=0)");
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + erpresourceid + ",3701,1 from AM_RCARULESMAPPER where RESOURCEID=" + erpresourceid + " " +
                    "and ATTRIBUTE=3701 having count(*)=0)");
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + momresourceid + ",7052,1 from AM_RCARULESMAPPER where RESOURCEID=" + momresourceid + " " +
                    "and ATTRIBUTE=7052 having count(*)=0)");
            AMConnectionPool.getInstance();
            AMConnectionPool.executeUpdateStmt("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) " +
                    "(select " + momresourceid + ",7053,1 from AM_RCARULESMAPPER where RESOURCEID=" + momresourceid + " " +
                    "and ATTRIBUTE=7053 having count(*)=0)");
        } catch (Exception e) {
            AMLog.fatal("Error in AM_RCARULESMAPPER duplicate entry error that can be ignored.", e);
        }
        AMAvailabilityEventListener.load_attributes();
        if (EnterpriseUtil.isAdminServer() == false) {
            HADataCollector.getHADataCollector();
        }

        try {
            AMScheduleReports art = new AMScheduleReports();
            art.start();
        } catch (Exception ent) {
            ent.printStackTrace();
        }
        AMAvailabilityEventListener.load_attributes();
        AMAttributesCache.initialize();
        HADataCollector.getHADataCollector();
        initialized = (moRegistered && dataCollectionXmlParsed && defaultValuesInserted && dynamicQueriesInserted && distributionQueries);
        System.out.println(" AMSERVERFRAMEWORK moRegistered " + moRegistered
                + " dataCollectionXmlParsed " + dataCollectionXmlParsed +
                " defaultValuesInserted " + defaultValuesInserted
                + " distributionQueries" + distributionQueries + " dynamicQueriesInserted " + dynamicQueriesInserted);

        if (!initialized) {
            try {
                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();

            if (usertype.equals("F")) {
                try {
                    int noofmonitorspermitted = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted("null");
                    String query = "select count(*) as count from AM_ManagedObject where type in (" + FreeEditionDetails.restrictedtypes + ")";
                    ResultSet rs = AMConnectionPool.executeQueryStmt(query);

                    if (rs.next()) {
                        int noofmonitorspresent = rs.getInt("count");

                        if (noofmonitorspresent > noofmonitorspermitted + 5) {
                            FileInputStream is = new FileInputStream("../conf/AMServer.properties");
                            Properties props = new Properties();

                            props.load(is);

                            String deleteextramos = props.getProperty("am.deleteextramos");
                            if (deleteextramos != null && deleteextramos.equals("true")) {
                                AMLog.fatal("#######################################################");
                                AMLog.fatal(FormatUtil.getString("am.webclient.message.text"));
                                AMLog.fatal("#######################################################");


                                initialized = false;

                                ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
                            } else {
                                StringBuffer sbf = new StringBuffer();
                                sbf.append(FormatUtil.getString("am.webclient.message.text") + "\n");
                                AMAutomaticPortChanger.windowsportmessage(sbf.toString(), false);
                                AMLog.fatal(sbf.toString());

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Exception while doing freeedition check");
                }
            }
        }

        try {
            SnmpTarget snmptarget = new SnmpTarget();
            snmptarget.loadMibs(FaultUtil.getMibsToLoad());
        } catch (Exception en) {
            en.printStackTrace();
        }
        try {

            trapReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DataCollectionControllerUtil.updateMaintenanceTable();
            DataCollectionControllerUtil.updateAvailabilityStatusUnderMaintenance();
            DataCollectionControllerUtil.updateHealthUnderMaintenance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverStartupTime = System.currentTimeMillis();
        AMDiagnoseUtil.setServerStartTime(serverStartupTime);

        if (com.adventnet.appmanager.util.Constants.isMinimizedversion()) {
            try {
                String update_query = "update AM_GLOBALCONFIG set VALUE='showIconsView' where NAME like 'defaultmonitorsview'";
                AMConnectionPool.getInstance();
                AMConnectionPool.executeUpdateStmt(update_query);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        try {
            if (defaultValuesInserted) {
                createArchivingTables();
                if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql"))
                    fix.validateMigration();
                DBUtil.isInsertQueriesInserted = true;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            com.adventnet.appmanager.util.Constants.ENCODEKEY = getValueForReport("ENCODE_KEY_PLACEHOLDER", "RESOURCES");
            System.out.println("CONSTANTS ENCODE KEY AMSERVERFRAMEWORK loaded " + (com.adventnet.appmanager.util.Constants.ENCODEKEY != null));
            com.adventnet.appmanager.util.Constants.RY = getValueForReport(com.adventnet.appmanager.util.Constants.ENCODEKEY, "REPORTS");
            com.adventnet.appmanager.util.Constants.RPWD = getValueForReport(com.adventnet.appmanager.util.Constants.ENCODEKEY, "AGENTREPORT");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (defaultValuesInserted) {
                AMConnectionPool.getInstance();
                ResultSet rs1 = AMConnectionPool.executeQueryStmt("SELECT VALUESTRING FROM DBPOLL WHERE KEYSTRING='CONFIGUREPOLL'");
                if (!rs1.next()) {
                    DBUtil.updatePwdKey();
                    AMConnectionPool.getInstance();
                    AMConnectionPool.executeUpdateStmt("insert into DBPOLL values ('CONFIGUREPOLL',1)");
                }
                AMConnectionPool.closeStatement(rs1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            loadServiceDiscoverySettings();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        try {
            com.adventnet.appmanager.util.Constants.callAfterMysqlStartUp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FreeEditionDetails.getFreeEditionDetails().callAfterMysqlStartUp();

        SDPIntegConfig.init();
        try {
            ReportUtil.loadAllAttributeDetails();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        checkForOlderMysqlVersions();

        try {
            checkForAPIKey();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void checkForAPIKey() throws Exception {
        String UserStr = "";
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt("select USERNAME,APIKEY from AM_UserPasswordTable");
            while (rs.next()) {
                UserStr = rs.getString("USERNAME");
                if (null == rs.getString("APIKEY")) {
                    DataCollectionDBUtil.insertAPIKey(UserStr);
                }
            }
            rs.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static Properties loadProperties(String filePath) {
        try {
            Properties props = new Properties();
            try (FileInputStream propsStream = new FileInputStream(new File(filePath))) {
                props.load(propsStream);
            }
            return props;
        } catch (Exception exx) {
            System.out.println(" Unable to load properties file... " + filePath + ". File may be missing or corrupted");
            return null;
        }
    }

    private void checkForOlderMysqlVersions() {

        String dbserverType = System.getProperty("am.dbserver.type");
        System.getProperty("MYSQL_PORT_CHECKSTATUS");
        ResultSet rs = null;

        try {
            if (dbserverType != null && dbserverType.equalsIgnoreCase("mysql")) {
                rs = AMConnectionPool.executeQueryStmt("select VERSION() as version");

                if (rs.next()) {
                    String version = rs.getString("version");
                    System.out.println("AMServerFramework: MySql version is " + version);

                    if (version.indexOf("4.") != -1) {
                        com.adventnet.appmanager.util.Constants.setMysqlOldVersion(true);
                    }
                }
                rs.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The method to load the discovery settings.
     */
    private void loadServiceDiscoverySettings() {
        Hashtable discoveryTable = new Hashtable();
        String selectQuery = "select resourcetype,port from AM_SERVICE_DISCOVERY where enablediscovery=1";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            while (rs.next()) {
                String resourceType = rs.getString(1);
                String port = rs.getString(2);
                if (discoveryTable.containsKey(resourceType)) {
                    String multiport = (String) discoveryTable.get(resourceType);
                    multiport = multiport + "," + port;
                    discoveryTable.put(resourceType, multiport);
                } else {
                    discoveryTable.put(resourceType, port);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception exc) {
            }
        }
        ApplnDiscovery.setDiscoveryTable(discoveryTable);

        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().indexOf("windows") != -1) {
            System.out.println("******************************************Test Print for ITMS**********************************");

            // start the thread to check the modem connectivity for every 5 mins
            System.out.println("Starting Task - ModemConnectivity... ");
            FreeEditionDetails.getFreeEditionDetails().isModemAllowed();
            ModemConnectivityChecker connectcheck = new ModemConnectivityChecker(schedular);
            schedular.scheduleTask(connectcheck, System.currentTimeMillis() + modemCheckInterval);
        }
        // Start the smsServer only for windows
        if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {
            startSMSServer();

        }
    }

    public void startSMSServer() {
        System.out.println("Inside the sms server *********************");
        try {
            String fileName = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
            String CONFIG_FILE = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "SMSServer.conf";
            System.out.println("the fileName:" + fileName);
            System.out.println("the CONFIG_FILE:" + CONFIG_FILE);
            DBParamsParser parser = DBParamsParser.getInstance(new File(fileName));
            if (parser == null) {
                System.out.println("DBParamsParser is null. SMS Server is not started.");
                return;
            }
            String url = parser.getURL();
            if (url == null) url = "";
            else if (url.indexOf("?autoReconnect") != -1) {
                int index = url.indexOf("?autoReconnect");
                url = url.substring(0, index);
            }
            String driverName = parser.getDriverName();
            if (driverName == null) driverName = "";
            String userName = parser.getUserName();
            if (userName == null) userName = "";
            String passWord = parser.getPassword();
            if (passWord == null) passWord = "";
            String databaseName = parser.getDatabaseName();
            if (databaseName == null) databaseName = "";
            Properties prp = new Properties();
            try (FileInputStream cfgIn = new FileInputStream(CONFIG_FILE)) {
                prp.load(cfgIn);
            }
            prp.put("database.type", databaseName);
            prp.put("database.url", url);
            prp.put("database.driver", driverName);
            prp.put("database.username", userName);
            prp.put("database.password", passWord);
            try (FileOutputStream os = new FileOutputStream(CONFIG_FILE)) {
                prp.store(os, "SMSServer conf. Do not edit this file.");
            }
            if (OEMUtil.getOEMString("product.name").equals("IT360")) {
                String apmDir = System.getProperty("user.dir");
                String nwDir = apmDir + File.separator + ".." + File.separator + ".." + File.separator + "networks" + File.separator + "conf" + File.separator + "SMSServer.conf";
                File opmFile = new File(nwDir);
                if (opmFile.exists()) {
                    it360smsModemconf(nwDir, prp);
                } else {
                    (new File(nwDir)).createNewFile();
                    it360smsModemconf(nwDir, prp);
                }
            }

            SMSServer app = SMSServer.getInstance();
            app.setPriority(Thread.MIN_PRIORITY);
            app.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Unable to start SMS Server.");
        }
    }

    // Writes the SMS server configuration for IT360, pointing it to the OpManager database

    public static void it360smsModemconf(String nwDir, Properties prp) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(nwDir);
            String apmDBUrl = prp.getProperty("database.url");
            int lastIndex = apmDBUrl.lastIndexOf("/");
            String opmDBUrl = (apmDBUrl.substring(0, lastIndex + 1)).toString().concat("OpManagerDB");
            prp.put("database.url", opmDBUrl);
            prp.store(fos, "SMSServer conf. Do not edit this file.");
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.out.println("Unable to find file SMSServer.conf");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void trapReceiver() {
        int port = 1620;
        try {
            if (System.getProperty("traplistener.port") != null && !System.getProperty("traplistener.port").equalsIgnoreCase("null")) {
                port = Integer.parseInt(System.getProperty("traplistener.port"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (port == 0) {
            System.out.println("Trap Listener not started");
            return;
        }
        try {
            TrapReceiver listener = new TrapReceiver();
            SnmpTrapReceiver trapreceiver = new SnmpTrapReceiver();
            trapreceiver.setPort(port);
            trapreceiver.setTrapAuthEnable(false);
            trapreceiver.addTrapListener(listener);
            System.out.println("Waiting to receive traps in port " + port);
        } catch (Exception e) {
            System.out.println("Error while trying to receive traps in port " + port);
            e.printStackTrace();
        }
    }

    // Accessor methods
    public boolean isInitialized() {
        return initialized;
    }

    // AMMO observer registration
    private boolean registerAMMOObserver() {
        AMMODataObserver ammodisc = new AMMODataObserver();
        return ammodisc.register();
    }

    private static void createArchivingTables() {

        ResultSet set = null;
        try {
            new AMConnectionPool();

            ArrayList tableNames = new ArrayList();
            set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1");
            while (set.next()) {
                tableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }

            for (int i = 0; i < tableNames.size(); i++) {
                String tablename = tableNames.get(i).toString();
                if (!(isTableCreated(tablename)) && !("AM_MinMaxAvgData".equals(tablename))) {
                    String query = "create table " + tablename + " (" +
                            "ARCHIVEDTIME BIGINT," +
                            "RESID integer not null," +
                            "DURATION integer not null," +
                            "ATTRIBUTEID integer not null," +
                            "MINVALUE BIGINT," +
                            "MAXVALUE BIGINT," +
                            "TOTAL BIGINT," +
                            "TOTALCOUNT BIGINT," +
                            "FIFTHMINUTE BIGINT DEFAULT -1," +
                            "TENTHMINUTE BIGINT DEFAULT -1," +
                            "FIFTEENTHMINUTE BIGINT DEFAULT -1," +
                            "TWENTYTHMINUTE BIGINT DEFAULT -1," +
                            "TWENTYFIFTHMINUTE BIGINT DEFAULT -1," +
                            "THIRTYTHMINUTE BIGINT DEFAULT -1," +
                            "THIRTYFIFTHMINUTE BIGINT DEFAULT -1," +
                            "FORTYTHMINUTE BIGINT DEFAULT -1," +
                            "FORTYFIFTHMINUTE BIGINT DEFAULT -1," +
                            "FIFTYTHMINUTE BIGINT DEFAULT -1," +
                            "FIFTYFIFTHMINUTE BIGINT DEFAULT -1," +
                            "SIXTYTHMINUTE BIGINT DEFAULT -1," +
                            "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";

                    String indexname = tablename + "_ndx1";
                    String q1 = null;

                    if (DBQueryUtil.getDBType().equals("mssql")) {
                        q1 = "CREATE INDEX " + indexname + " ON " + tablename + "(ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID)";
                    } else {
                        q1 = "ALTER TABLE " + tablename + " add index " + indexname + "(ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID)";
                    }

                    AMConnectionPool.executeUpdateStmt(query);

                    if (q1 != null) {
                        AMConnectionPool.executeUpdateStmt(q1);
                    }
                    AMLog.debug("Table creatd sucessfully in AMServerFramework.java for the first time for-------> " + tablename);
                }
            }


        } catch (Exception ex) {
            AMLog.debug("EXCEPTION in creating Archiving tables in ===>AMServerFramework.java file");
            ex.printStackTrace();
        } finally {
            try {
                if (set != null) {
                    AMConnectionPool.closeStatement(set);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isTableCreated(String tablename) {
        boolean isTable = true;
        ResultSet rs = null;
        Connection con = null;
        Statement stmt = null;
        try {
            new AMConnectionPool();
            con = AMConnectionPool.getConnection();
            stmt = con.createStatement();
            new ArrayList();
            String checkcreate = DBQueryUtil.getTopNValues("select * from " + tablename, "1");
            rs = stmt.executeQuery(checkcreate);
            if (rs.next()) {
                isTable = true;
            }
        } catch (Exception ex) {
            isTable = false;
            System.out.println("EXCEPTION in creating Archiving tables in ===>AMServerFramework.java file");
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return isTable;
    }

    private boolean insertDynamicQueries() {
        String[] ammoResourceNames = {"WEBLOGIC-TEMPLATE", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE"};
        String[] ammoTypes = {"WEBLOGIC-TEMPLATE_6", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE"};
        String[] ammoDisplayNames = {"TEMPLATE", "MYSQL-TEMPLATE", "MYSQL-TEMPLATE", "ORACLE-TEMPLATE", "MSSQL-TEMPLATE", "TOMCAT-TEMPLATE", "DB2-TEMPLATE"};
        String[] ammoDescription = {"WebLogic Server", "MySQL  Server", "MySQL  Server", "Oracle Server", "MSSQL Server", "Tomcat Server", "DB2 Server"};
        String[] rscconfUser = {"system", "root", "root", "system", "sa", "tomcat", "db2admin"};
        String[] rscconfPasswd = {"weblogic", "test", "mysql", "manager", "", "tomcat", "db2"};
        String[] dbnames = {"", "", "", "orcl", "master", null, "SAMPLE"};

        try {
            AMConnectionPool.getInstance();
            AMConnectionPool.getConnection();
            String checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='DYNAMICQUERIESEXECUTED'";
            ResultSet set = AMConnectionPool.executeQueryStmt(checkquery);
            String query = null;
            if (set.next() && (set.getString(1)).equalsIgnoreCase("true")) {
                AMLog.debug(" AMServerFramework : Dynamic Queries already executed...");
                set.close();
                return true;
            } else {
                set.close();
                for (int i = 0; i < ammoResourceNames.length; i++) {
                    AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                    AMManagedObject ammo = new AMManagedObject();
                    ammo.setRESOURCENAME(ammoResourceNames[i]);
                    ammo.setType(ammoTypes[i]);
                    ammo.setDISPLAYNAME(ammoDisplayNames[i]);
                    ammo.setDESCRIPTION("Default Username and Password for " + ammoDescription[i]);
                    dao.create(ammo);
                    int id = ammo.getRESOURCEID();
                    String insertQuery = "insert into AM_RESOURCECONFIG values(" + id + ",'" + rscconfUser[i] + "','" + rscconfPasswd[i] + "','" + dbnames[i] + "','" + "Default Username and Password for " + ammoDescription[i] + "')";
                    AMConnectionPool.executeUpdateStmt(insertQuery);
                }

                //CREATING SCRIPT MONITOR AS DEFAULT

                AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammoscript = new AMManagedObject();
                ammoscript.setRESOURCENAME("Script");
                ammoscript.setType("Script Monitors");
                ammoscript.setDISPLAYNAME("Script Monitoring");
                ammoscript.setDESCRIPTION("Group of Script Monitors");
                daoscript.create(ammoscript);
                int idscript = ammoscript.getRESOURCEID();
                String insertQuery = "insert into AM_GLOBALCONFIG values('scriptmonitorsresourceid','" + idscript + "')";
                AMConnectionPool.executeUpdateStmt(insertQuery);

                String selectaction = "select max(ID) from AM_ACTIONPROFILE";
                ResultSet res = AMConnectionPool.executeQueryStmt(selectaction);

                int maxid = 1;
                if (res.next()) {
                    maxid = res.getInt(1);
                    maxid++;
                }
                res.close();
                String insertaction = "insert into AM_ACTIONPROFILE values(" + maxid + ",'Restart The Service',3)";
                AMConnectionPool.executeUpdateStmt(insertaction);
                String insertaction2 = "insert into AM_SERVERCMDACTION(ID,COMMAND,APPENDERROR,APPENDOUT,ABORTAFTER,DIRTOEXECUTE) values (" + maxid + ",'Restart The Service','0','0','0','NA')";
                AMConnectionPool.executeUpdateStmt(insertaction2);
                int thresholdid = 1;
                String selectthreshold = "select max(ID) from AM_THRESHOLDCONFIG";
                res = AMConnectionPool.executeQueryStmt(selectthreshold);
                if (res.next()) {
                    thresholdid = res.getInt(1);
                    thresholdid++;
                }
                res.close();
                String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values (" + thresholdid + ",'WTA Exception',3,'Threshold for WTA method exception','QL',-1,'Method threw an exception during its execution','QL',-1,'Not used as of now','QL',-1,'Method executed without any exceptions',-1,-1,-1)";
                AMConnectionPool.executeUpdateStmt(thresholdinsert);
                AMCacheHandler.setThresholdProfileinCache(thresholdid);

                String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values (" + thresholdid + ",'true','Not used currently','false')";
                AMConnectionPool.executeUpdateStmt(patternconfig);

                String predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID) values (8008," + thresholdid + ")";
                AMConnectionPool.executeUpdateStmt(predefinedthresh);
                AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('type','" + FreeEditionDetails.getFreeEditionDetails().getUserType() + "')");
                AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('DYNAMICQUERIESEXECUTED','true')");

                return true;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.fatal(" AMServerFramework : Dynamic Query execution failed ", exc);
            if (exc.getMessage() != null && (exc.getMessage().indexOf("duplicate") != -1 || exc.getMessage().indexOf("Duplicate") != -1)) {
                return true;
            }
            return false;
        }
    }

    private void inserNewCategory(String resName, String type, String displayName, String discription, String value) {
        String query = "select VALUE from AM_GLOBALCONFIG where NAME='" + value + "'";

        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (!rs.next()) {
                AMManagedObjectDao daoscript = AMManagedObjectDao.getAMManagedObjectDao();
                AMManagedObject ammo = new AMManagedObject();
                ammo.setRESOURCENAME(resName);
                ammo.setType(type);
                ammo.setDISPLAYNAME(displayName);
                ammo.setDESCRIPTION(discription);
                daoscript.create(ammo);
                int idscript = ammo.getRESOURCEID();
                query = "insert into AM_GLOBALCONFIG values('" + value + "','" + idscript + "')";
                AMConnectionPool.executeUpdateStmt(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    AMConnectionPool.closeStatement(rs);
                } catch (Exception e) {
                }
            }
        }
    }

    private boolean insertDistributionQueries() {
        try {
            if (EnterpriseUtil.isUpgradeFromVersion6() || DBUtil.getGlobalConfigValue("am.server.distribution.ids.inserted").equals("true")) {
                if (EnterpriseUtil.isAdminServer() == false) {
                    int distributionStartID = 0;
                    AMConnectionPool.getInstance();
                    try {
                        distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String[] queriesForDistribution = new String[2];
                    queriesForDistribution[0] = "insert into Alert (ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",-1,-1,-1," + 9999999999999L + ",0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1 from Alert where ENTITY='-1' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)";

                    queriesForDistribution[1] = "insert into Event (ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) (select " + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1," + 9999999999999L + "," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME' from Event where ENTITY='ENTITY' and OWNERNAME='OWNERNAME' and ID='" + distributionStartID + "' having count(*)=0)";

                    int size = queriesForDistribution.length;
                    for (int i = 0; i < size; i++) {
                        try {
                            AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                        } catch (Exception e) {
                        }
                    }
                }
                EnterpriseUtil.setEventMgrCanStart(true);
                return true;
            } else {
                String serverType = EnterpriseUtil.getServerType();
                AMLog.debug("Server Type is " + serverType);
                if (EnterpriseUtil.isAdminServer()) {
                    AMLog.debug("Not inserting distribution queries as it is a Admin Server.");
                    return true;
                }
                AMConnectionPool.getInstance();
                int distributionStartID = 0;
                int serverid = EnterpriseUtil.getManagedServerIndex();
                long minserverid = (long) serverid * 50000000;
                try {
                    distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.fatal("Could not get proper distribution id for Server Type " + serverType);
                    return false;
                }
                AMLog.debug("Distribution StartID for server is " + EnterpriseUtil.getDistributedStartResourceId());
                String[] queriesForDistribution = new String[11];
                String[] identityTables = new String[]{"AM_THRESHOLDCONFIG", "AM_ACTIONPROFILE", "AM_ManagedObject", "Alert", "Event"};

                queriesForDistribution[0] = "insert into AM_THRESHOLDCONFIG(ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) VALUES  (" + distributionStartID + ",'Marker THRESHOLD',2,'This is a marker threshold and shold not be deleted','LE',140,'Marker threshold','LE',140,'Marker threshold','LE',140,'Marker threshold',-1,-1,-1)";

                queriesForDistribution[1] = "insert into AM_ACTIONPROFILE(ID,NAME,TYPE) VALUES (" + distributionStartID + ",'Marker',-1)";

                queriesForDistribution[2] = "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,DESCRIPTION,DCSTARTED,ACTIONSTATUS) values (" + distributionStartID + ",'DUMMY','DUMMY','DUMMY','DUMMY MARKER FOR DISTRIBUTION',0,1)";

                queriesForDistribution[3] = "insert into Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,MAPNAME,WHO,STAGE,WEBNMS,OWNERNAME,PRIORITY) VALUES (" + distributionStartID + ",'DISTR_DUMMY','" + distributionStartID + "',-1,-1,-1," + 9999999999999L + ",0,'DUMMY-MESSAGE'," + distributionStartID + ",'MAPNAME','WHO','-1','WEBNMS','OWNERNAME',-1)";

                queriesForDistribution[4] = "insert into Event(ID,TEXT,CATEGORY,DDOMAIN,NETWORK,NODE,ENTITY,SEVERITY,TTIME,SOURCE,HELPURL,WEBNMS,GROUPNAME,OWNERNAME) VALUES (" + distributionStartID + ",'DISTR_DUMMY'," + distributionStartID + ",'DDOMAIN','NETWORK','NODE','ENTITY',-1," + 9999999999999L + "," + distributionStartID + ",'HELPURL','WEBNMS','GROUPNAME','OWNERNAME')";

                queriesForDistribution[5] = "insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + distributionStartID + ",'CAM ATTRIBUTES RESERVED AREA','RESERVED AFTER THIS ID',0,'CAM ATTRIBUTES','')";

                queriesForDistribution[6] = "insert into AM_CAM_SCREEN (SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE,CAMID) values (" + distributionStartID + ",'CAM Marker Screen','Marker Description',0,-1)";

                queriesForDistribution[7] = "insert into AM_CAM_DC_GROUPS (GROUPID,GROUPNAME,RESOURCEID) values(" + distributionStartID + ",'CAM Marker Group',-1)";

                queriesForDistribution[8] = "insert into AM_MAINTENANCECONFIG VALUES (" + distributionStartID + ",'DUMMY','DUMMY',-1,-1)";


                queriesForDistribution[9] = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(" + minserverid + ",-1,-1)";

                //entry in AM_GLOBALCONFIG to indicate queries are inserted, this is required to check for migration
                queriesForDistribution[10] = "insert into AM_GLOBALCONFIG VALUES ('am.server.distribution.ids.inserted','true')";

                int size = queriesForDistribution.length;

                for (int i = 0; i < size; i++) {
                    try {
                        AMConnectionPool.executeUpdateStmt(queriesForDistribution[i]);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                AMCacheHandler.setThresholdProfileinCache(distributionStartID);
                EnterpriseUtil.setEventMgrCanStart(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean insertDefaultDataIntoDB() {
        String query = null;
        File confDir = new File(NmsUtil.AIM_ROOT + "/conf/");
        filterfile flist = new filterfile();

        int no_of_files = 41;
        File listofiles[] = null;
        int init = 0;
        if (Constants.sqlManager)  //If SQL Manager License
        {
            no_of_files = no_of_files + 3; //incrementing 3 for 4001,5010 & 5100 SQL Manager insertqueries
        }

        listofiles = new File[no_of_files];

        if (System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equalsIgnoreCase("mysql")) {
            listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_MYSQL_InsertQueries.conf");
        } else {
            listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_MSSQL_InsertQueries.conf");
        }
        AMConnectionPool.getInstance();
        int distributionStartID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6010.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6020.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6020_QENGINE.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6030.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6040.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6040_WTA.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6050.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6050_GMap_1.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6051.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6056.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6057.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6060.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_6060_ORACLEAS.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_7000.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_7010.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_7200.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_7300.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_7400.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8000.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8000_SAP.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8100.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8110.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8200.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8201.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8300.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8400.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8500.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8302.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_AS400.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_8600.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9000.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9100.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9200.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9210.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9211.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9300.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9310.conf");
        listofiles[init++] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_9400.conf");
        listofiles[init] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_RBM.conf");
        if (Constants.sqlManager) {
            listofiles[++init] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_4001.conf");
            listofiles[++init] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5010.conf");
            listofiles[++init] = new File(NmsUtil.AIM_ROOT + "/conf/AM_InsertQueries_SQLManager_5100.conf");
        }
        int i = 0;
        while (i < listofiles.length) {
            System.out.println("AMSERVERFRAMEWORK " + listofiles[i]);
            File filename = listofiles[i];
            String fname = filename.getName();
            fname = fname.substring(0, fname.lastIndexOf(".conf"));
            ResultSet set = null;
            try {
                Connection conn = AMConnectionPool.getConnection();
                String checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='DEFAULTQUERIESEXECUTED'";
                if (!fname.equals("AM_InsertQueries"))
                    checkquery = "select VALUE from AM_GLOBALCONFIG where NAME='" + fname + "'";
                set = AMConnectionPool.executeQueryStmt(checkquery);

                if (set.next() && (set.getString(1)).equalsIgnoreCase("true")) {
                    AMLog.debug(" AMServerFramework : Default Queries from " + NmsUtil.AIM_ROOT + "conf/" + fname + " already executed...");
                } else {
                    int count = 0;
                    Statement stmt = conn.createStatement();
                    BufferedReader br = null;
                    try {
                    br = new BufferedReader(new FileReader(filename));
                    while ((query = br.readLine()) != null) {
                        query = query.trim();
                        if (!query.equals("") && !query.startsWith("#")) {
                            count++;
                            stmt.addBatch(query);
                        }
                        if (count != 0 && count % 50 == 0) {
                            try {
                                stmt.executeBatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1 &&
                                        e.getMessage().indexOf("Duplicate") == -1 &&
                                        e.getMessage().indexOf("Data trun") == -1 &&
                                        e.getMessage().indexOf("duplicate") == -1 &&
                                        e.getMessage().indexOf("PRIMARY KEY") == -1) {
                                    // returning if error due to some other reasons.
                                    System.out.println("RETURNING FALSE");
                                    return false;
                                }
                            }
                            count = 0;
                        }
                    }
                    try {
                        br.close();
                    } catch (Exception exc) {
                    }
                    if (count != 0) {
                        try {
                            stmt.executeBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println(" EGETMESSAGE " + e.getMessage());
                            if ((e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1) &&
                                    (e.getMessage() == null || e.getMessage().indexOf("PRIMARY KEY") == -1) &&
                                    (e.getMessage() == null || e.getMessage().indexOf("Duplicate column name") == -1) &&
                                    (e.getMessage() == null || e.getMessage().indexOf("Duplicate") == -1 && e.getMessage().indexOf("duplicate") == -1)
                                    && (e.getMessage() == null || e.getMessage().indexOf("Data trun") == -1)
                                    ) {
                                // returning if error due to some other reasons.
                                return false;
                            }
                        }
                    }
                    if (!fname.equals("AM_InsertQueries")) {
                        stmt.addBatch("insert into AM_GLOBALCONFIG (NAME, VALUE) values ('" + fname + "','true')");
                        try {
                            stmt.executeBatch();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e.getMessage() == null || e.getMessage().indexOf("Duplicate key or integrity constraint violation") == -1 && e.getMessage().indexOf("duplicate") == -1 && e.getMessage().indexOf("PRIMARY KEY") == -1) {
                                // returning if error due to some other reasons.
                                return false;
                            }
                        }
                    }
                    stmt.close();
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception exc) {
                            }
                        }
                        try {
                            stmt.close();
                        } catch (SQLException exc) {
                        }
                    }
                }
            } catch (IOException e) {
                AMLog.fatal("StartUp --> AMServerFramework--> IOX Query Executed : " + query, e);
                return false;
            } catch (SQLException sqlEx) {
                AMLog.fatal("StartUp --> AMServerFramework--> SQLEX Query Executed" + query, sqlEx);
                return false;
            } finally {
                try {
                    set.close();
                } catch (SQLException rsexc) {
                    rsexc.printStackTrace();
                } catch (Exception nullexc) {
                    nullexc.printStackTrace();
                }
            }
            i++;
        }
        System.out.println("RETURNING TRUE");
        if (EnterpriseUtil.isAdminServer() == false) //add the dummy entry in AM_GMapCountryCoord with the distribution id, except on the admin server
        {
            String gmapQuery = "insert into AM_GMapCountryCoord (ID,NAME,TYPE,XCOORD,YCOORD) " +
                    "(select " + distributionStartID + ",'DUMMY',0,0,0 from AM_GMapCountryCoord where NAME='DUMMY' and ID='" + distributionStartID + "' having count(*)=0)";

            try {
                AMConnectionPool.executeUpdateStmt(gmapQuery);
            } catch (Exception ex) {
                String message = ex.getMessage();
                if (message.indexOf("Duplicate key") == -1)
                    ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Description: this function is used to invoke the shutdown the AM Server
     * Args: None
     * Retruns: None
     */

    public void shutDown() {
        try {
            if (runningstaterecorder != null) {
                runningstaterecorder.stop();
            }
            File f = new File("am.lock");
            if (f.exists()) {
                f.delete();
                AMLog.fatal("StartUp --> AMServerFramework--> Deleted Lock File");
            }
        } catch (Exception e) {
            AMLog.fatal("StartUp --> AMServerFramework--> Failed Deleting Lock File");
            e.printStackTrace();
        }

    }

    private void deleteMo(int resourceid, String type) {
        String deleteclass = "";
        if (type.equals("Tomcat-server")) {
            deleteclass = "com.adventnet.appmanager.server.tomcat.datacollection.ScheduleTomcatDataCollection";
        } else if (type.equals("Windows") || type.equals("Unknown") || type.equals("Linux") || type.equals("Sun Solaris")) {
            deleteServices(String.valueOf(resourceid));
            deleteclass = "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection";
        } else if (type.equals("WEBLOGIC-server") || type.equals("JBOSS-server")) {
            deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebLogicDataCollection";
        } else if (type.equals("WEB-server") || type.equals("MAIL-server")) {
            deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleWebAndMailDataCollection";
        } else if (type.equals("WebSphere-server")) {
            deleteclass = "com.adventnet.appmanager.server.datacollection.websphere.ScheduleWebSphereDataCollection";
        } else if (type.equals("MSSQL-DB-server")) {
            deleteclass = "com.adventnet.appmanager.server.mssql.datacollection.ScheduleMsSQLDataCollection";
        } else if (type.equals("SYBASE-DB-server")) {
            deleteclass = "com.adventnet.appmanager.server.sybase.datacollection.ScheduleSybaseDataCollection";
        } else if (type.equals("MYSQL-DB-server")) {
            deleteclass = "com.adventnet.appmanager.server.mysql.datacollection.ScheduleMySqlDataCollection";
        } else if (type.equals("ORACLE-DB-server")) {
            deleteclass = "com.adventnet.appmanager.server.oracle.datacollection.ScheduleOracleDataCollection";
        } else if (type.equals("DB2-server")) {
            deleteclass = "com.adventnet.appmanager.server.db2.datacollection.ScheduleDB2DataCollection";
        } else if (type.equals("SNMP") || type.equals("RMI") || type.equals("Custom-Application") || type.equals("JMX1.2-MX4J-RMI")) {
            deleteclass = "com.adventnet.appmanager.cam.CAMDataCollectionController";
        } else if (type.equals("Script Monitor")) {
            deleteclass = "com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection";
        } else if (type.equals("UrlMonitor") || type.equals("UrlSeq")) {
            deleteclass = "com.adventnet.appmanager.server.urlmonitor.UrlDataCollectionController";
        } else if (type.equals("Port-Test")) {
            deleteclass = "com.adventnet.appmanager.server.portmonitoring.datacollection.SchedulePortMonitor";
        } else {
            System.out.println("######################################################################");
            System.out.println("Ooops. deleteMonitor wont have worked");
            System.out.println("######################################################################");
        }

        try {
            if (deleteclass != null) {
                AMDCInf dcinf = (AMDCInf) (Class.forName(deleteclass)).newInstance();
                dcinf.deleteDataCollection(resourceid, new Properties());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteServices(String nodeid) {
        // Deletes the data collection of the services that run on the given host
        AMConnectionPool.getInstance();
        String query = "select AM_ManagedObject.RESOURCENAME from AM_ManagedObject where AM_ManagedObject.RESOURCEID=?";
        String name = null;
        ResultSet set = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            ps.setString(1, nodeid);
            set = ps.executeQuery();
            if (set.next()) {
                name = set.getString("RESOURCENAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (set != null) {
                    set.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        query = "select AM_ManagedObject.RESOURCENAME , AM_ManagedObject.RESOURCEID , AM_ManagedObject.TYPE from AM_ManagedObject , InetService where AM_ManagedObject.RESOURCENAME=InetService.NAME and InetService.TARGETNAME=?";
        ResultSet set1 = null;
        PreparedStatement ps1 = null;
        try {
            ps1 = AMConnectionPool.getConnection().prepareStatement(query);
            ps1.setString(1, name);
            set1 = ps1.executeQuery();
            while (set1.next()) {
                int resourceid = set1.getInt("RESOURCEID");
                new Properties();
                String type = set1.getString("TYPE");
                deleteMo(resourceid, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (set1 != null) {
                    set1.close();
                }
                if (ps1 != null) {
                    ps1.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String getValueForReport(String key1, String key2) {
        ResultSet rs = null;
        String val = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt("select " + DBQueryUtil.AES_DECRYPT("VALUESTRING", "'" + key1 + "'") + " as VALUE from DBPOLL WHERE KEYSTRING='" + key2 + "'");
            if (rs.next()) {
                val = rs.getString("VALUE");
                val = AMEncryption.decrypt(val);
            }
            AMConnectionPool.closeStatement(rs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return val;
    }

    //Inner class to check for modem connectivity
    class ModemConnectivityChecker implements Runnable {
        private Scheduler schd1;
        String to = "";

        public ModemConnectivityChecker(Scheduler ss) {
            schd1 = ss;
        }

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
                CService srv = mainThread.getService();
                if (!srv.getConnected()) {
                    AMConnectionPool.getInstance();
                    String actionqry = "select * from AM_ACTIONPROFILE where TYPE=5";
                    ResultSet rs1 = null;
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(actionqry);
                        if (rs1.next()) {
                            ResultSet rs = null;
                            String message = " ";
                            String selectquery = "select EMAILID from AM_UserPasswordTable,AM_UserGroupTable where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME and AM_UserGroupTable.GROUPNAME='ADMIN'";
                            System.out.println("the selectquery:" + selectquery);
                            try {
                                rs = AMConnectionPool.executeQueryStmt(selectquery);
                                if (rs.next())
                                    if ((rs.getString("EMAILID") != null) && !rs.getString("EMAILID").equals("NULL"))
                                        to = rs.getString("EMAILID");
                                System.out.println("the mailid:" + to);
                                rs.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (!port.equals(""))
                            {
                                try {
                                    System.out.println("the mail status:" + com.adventnet.appmanager.util.Constants.getMailstatus());
                                    if (com.adventnet.appmanager.util.Constants.getMailstatus().equals("true")) {
                                        SmtpMailer mailer = new SmtpMailer(to, to, "", FormatUtil.getString("am.webclient.modem.alarm"));
                                        mailer.sendMessage("", "Success", true, FormatUtil.getString("am.serverdown.modemmessage.text"), 0, null);
                                        com.adventnet.appmanager.util.Constants.setMailstatus("false");
                                    }
                                } catch (ConnectException ce) {
                                    ce.printStackTrace();
                                } catch (UnknownHostException ee) {
                                    message = FormatUtil.getString("am.webclient.urlavailability.hostunavailablereason.text");
                                    System.out.println("*The Reason is====>" + message);
                                } catch (NoRouteToHostException nre) {
                                    message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
                                    System.out.println("*The Reason is====>" + message);
                                } catch (InterruptedIOException soc) {
                                    message = FormatUtil.getString("am.webclient.urlavailability.connectiontimeoutreason.text");
                                    System.out.println("*The Reason is====>" + message);
                                } catch (ProtocolException pr) {
                                    message = FormatUtil.getString("am.webclient.urlavailability.protocalexceptionreason.text");
                                    System.out.println("*The Reason is====>" + message);
                                } catch (EOFException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String message1 = e.getMessage();
                                    if (message1 != null && message1.startsWith("Network is unreachable.")) {
                                        message = FormatUtil.getString("am.webclient.urlavailability.networksettingsreason.text");
                                        System.out.println("*The Reason is====>" + message);
                                    } else {
                                        message = FormatUtil.getString("am.webclient.urlavailability.exceptionreason.text");
                                        System.out.println("*The Reason is====>" + message);
                                    }

                                }

                            } else com.adventnet.appmanager.util.Constants.setMailstatus("true");

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                schd1.scheduleTask(this, System.currentTimeMillis() + modemCheckInterval);
                delFailedSMS();
            } catch (Exception e) {
                System.out.println(e);
                schd1.scheduleTask(this, System.currentTimeMillis() + modemCheckInterval);
            }
        }

        public void delFailedSMS() {
            String delquery = "select ID,TEXT,DISPATCH_DATE,CURR_TIME from SMS_OUT";
            AMConnectionPool.getInstance();
            try {
                ResultSet resdel = AMConnectionPool.executeQueryStmt(delquery);
                while (resdel.next()) {
                    int id = resdel.getInt("ID");
                    String msg = resdel.getString("TEXT");
                    String dptime = resdel.getString("DISPATCH_DATE");
                    System.out.println("the dptime:" + dptime);
                    long ctime = resdel.getLong("CURR_TIME");
                    long time = System.currentTimeMillis();
                    long diff = time - ctime;
                    System.out.println("the diff time:" + diff);
                    if (diff > 10 * 60 * 1000 && (dptime == null || dptime.equals("null"))) {
                        System.out.println("deleted for id:" + id);
                        String del = "Delete  from SMS_OUT where ID=" + id;
                        try {
                            AMConnectionPool.executeUpdateStmt(del);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        System.out.println("the query deleted===============");
                        try {
                            SmtpMailer mailer = new SmtpMailer(to, to, "", "Alert from Applications Manager - Unsent SMS through Modem");
                            mailer.sendMessage("", "Success", true, msg, 0, null);
                            System.out.println("Mail sent to Admin============");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                resdel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
