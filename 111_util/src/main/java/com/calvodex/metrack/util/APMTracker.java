/*
 * Collects product usage, fault, integration and licence figures from the database and
 * configuration, then pushes them through the METrack library on timers. callMain starts a
 * TrackerStarter thread, which sets up a one-shot upload one minute later and a repeating upload.
 * Each run checks the usagestatistics setting and the edition before calling dataUpload.
 * dataUpload builds a METrack instance for the current database, starts it on its own thread,
 * waits two minutes, then sends user details, usage data and licence data in that order. The
 * static lists decide which query keys sendUsageDetails runs and which tables it reads as
 * name/value pairs, and shutDown stops METrack under the same upload conditions.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.LoadQuery;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Implements RunProcessInterface: callMain starts the work, and isInitialized reports afterwards
 * that callMain has finished.
 */
public class APMTracker implements RunProcessInterface
{
	private boolean isInitialized = false;
    /**
     * Keys from the All query group whose result is one value, read from the first row only and
     * stored under the key itself. It is created here so it exists before the static block at the
     * bottom adds to it.
     */
    private static ArrayList<String> singleColumnQuery = new ArrayList<String>();
    /**
     * Keys whose query returns rows of a type column named after the key plus a count column; each
     * row becomes its own property. Filled in the static block.
     */
    private static ArrayList<String> doubleColumnQuery;
    /**
     * Tables read in full with select NAME,VALUE; every row is copied into the usage properties,
     * replacing any earlier key of the same name.
     */
    private static ArrayList<String> trackerTableDetails;
    
    /**
     * Starting happens on a separate thread, so callMain returns at once. The isInitialized flag
     * is set after the catch, so it becomes true even when the host lookup throws.
     */
    public void callMain(final String[] array) {
        try {
            final String domainName = InetAddress.getLocalHost().getCanonicalHostName();
            // The tracker is not started on hosts of the internal domain
            if (domainName != null && !domainName.toLowerCase().contains("internal.example")) {
                final Thread t = new Thread(new TrackerStarter(), "APMTrackerStarter");
                t.start();
                AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
            }
            else {
                AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized");
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        this.isInitialized = true;
    }
    
    /**
     * Inner, non-static class so its timer tasks can reach the enclosing instance's dataUpload
     * through APMTracker.this.
     */
    class TrackerStarter implements Runnable
    {
        @Override
        public void run() {
            try {
                // One-shot timer: the task runs 60000 ms (one minute) after scheduling and then
                // cancels its own Timer, so that Timer's thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            final boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
                            // Upload only when the usagestatistics global setting is true and the
                            // server is an admin server, cloud edition or professional edition;
                            // the two else branches log which check failed.
                            if (isUpload && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isCloudEdition() || EnterpriseUtil.isProfEdition())) {
                                APMTracker.this.dataUpload();
                                AMLog.logTrackerInfo("APMTracker :: Immediate scheduler is initialized at: " + System.currentTimeMillis());
                            }
                            else if (!isUpload) {
                                AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
                            }
                            else {
                                AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: Build type is different.");
                            }
                        }
                        catch (final Exception ex) {
                            AMLog.logTrackerInfo("APMTracker ::  Exception occurred while scheduling the immediate tracker with one min delay at: " + System.currentTimeMillis() + " :: Error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                        // Cancel runs whether the upload succeeded or threw, because the exception
                        // is caught above.
                        timer.cancel();
                    }
                }, 60000L);
                // First run after 1800000 ms (30 minutes), then every 604800000 ms (7 days); for
                // user type "T" the period drops to 86400000 ms (one day).
                long delay = 1800000L;
                long timeperiod = 604800000L;
                if ("T".equals(FreeEditionDetails.getFreeEditionDetails().getUserType())) {
                    timeperiod = 86400000L;
                }
                final Timer time = new Timer();
                // Nothing in this class cancels this Timer. Each run catches its own exceptions,
                // so a failing upload does not stop later runs.
                time.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            final boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
                            if (isUpload && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isCloudEdition() || EnterpriseUtil.isProfEdition())) {
                                APMTracker.this.dataUpload();
                                AMLog.logTrackerInfo("APMTracker :: Tracker scheduler is initialized at: " + System.currentTimeMillis());
                            }
                            else if (!isUpload) {
                                AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
                            }
                            else {
                                AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: Build type is different.");
                            }
                        }
                        catch (final Exception ex) {
                            AMLog.logTrackerInfo("APMTracker :: Exception occurred while scheduling the tracker with 30 mins delay at: " + System.currentTimeMillis() + " ::  Error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }, delay, timeperiod);
            }
            catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Proxy settings are fetched only when a proxy is configured; otherwise null is passed to
     * METrack and to each send step.
     */
    private void dataUpload() throws Exception {
        final boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
        final String productHome = System.getProperty("webnms.rootdir");
        final String confdir = productHome + File.separator + "conf";
        Properties proxyProp = null;
        if (isProxyConnection) {
            proxyProp = ProxyUtil.getProxyProps();
        }
        METrack me;
        // The last constructor argument is 3 for PostgreSQL, 2 for MS SQL and 1 for any other
        // database; the other arguments are the same in every branch.
        if (DBQueryUtil.isPgsql()) {
            me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 3);
        }
        else if (DBQueryUtil.isMssql()) {
            me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 2);
        }
        else {
            me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 1);
        }
        // The METrack thread is not joined. Instead the method sleeps 120000 ms (two minutes)
        // before the three send steps, which then run in sequence on the calling timer thread, so
        // each run holds that thread for at least two minutes.
        final Thread metrack = new Thread(me);
        metrack.start();
        Thread.sleep(120000L);
        this.updateDetails(proxyProp);
        this.sendUsageDetails(proxyProp);
        this.sendLicenceDetails(proxyProp);
        AMLog.logTrackerInfo("APMTracker :: dataUpload :: Data has updated to the ME Tracker Application");
    }
    
    private void updateDetails(final Properties proxyprop) {
        METrack.updateUserDetails(proxyprop);
    }
    
    /**
     * Builds three property sets, inputload, inputfault and inputintegration, each starting with
     * the build number, and sends them together in one multi-form update. The query texts come
     * from a record fetched through METrack using the queryview setting, grouped by name through
     * LoadQuery. A failure outside the single queries, such as fetching that record, falls to the
     * outer catch and nothing is sent; a failing single query is logged and skipped.
     */
    private void sendUsageDetails(final Properties proxyProps) {
        Properties inputload = new Properties();
        Properties inputfault = new Properties();
        Properties inputintegration = new Properties();
        try {
            ResultSet rs = null;
            final String BuildNumber = AppManagerUtil.getString("product.build.number");
            final Element selectQueryEle = METrack.getZCUtil().viewRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"), null, proxyProps).getDocumentElement();
            final LoadQuery lq = new LoadQuery(selectQueryEle);
            final Properties faultQueries = lq.getLoadQuery("fault");
            inputfault.setProperty("BuildNumber", BuildNumber);
            this.loadValuesInProperties(faultQueries, inputfault);
            final Properties integrationQueries = lq.getLoadQuery("integration");
            inputintegration.setProperty("BuildNumber", BuildNumber);
            this.loadValuesInProperties(integrationQueries, inputintegration);
            final Properties mainQueries = lq.getLoadQuery("All");
            final Enumeration<?> primaryValues = mainQueries.propertyNames();
            inputload.setProperty("BuildNumber", BuildNumber);
            while (primaryValues.hasMoreElements()) {
                final String key = (String) primaryValues.nextElement();
                // On databases other than PostgreSQL the monitortype query runs here. On
                // PostgreSQL this key falls through to the lists below and is skipped unless
                // listed there, because the POSTGRESQL group is run after the loop instead.
                if ("monitortype".equals(key) && !DBQueryUtil.isPgsql()) {
                    try {
                        String query = mainQueries.getProperty(key);
                        rs = AMConnectionPool.executeQueryStmt(query);
                        // Whitespace, hyphens, slashes and dots are removed from each type before
                        // it becomes a key, so a type such as "Windows 2008-R2" is stored as
                        // "Windows2008R2" with its count.
                        final Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
                        while (rs.next()) {
                            final String type = rs.getString(key);
                            final Matcher mat = pattern.matcher(type);
                            inputload.setProperty(mat.replaceAll(""), rs.getString("count"));
                        }
                    }
                    catch (final Exception ex) {
                        AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: " + key + " :: Error Message :: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
                else if (APMTracker.doubleColumnQuery.contains(key)) {
                    try {
                        String query = mainQueries.getProperty(key);
                        rs = AMConnectionPool.executeQueryStmt(query);
                        while (rs.next()) {
                            final String type = rs.getString(key);
                            final String value = rs.getString("count");
                            inputload.setProperty(type, value);
                        }
                    }
                    catch (final Exception ex) {
                        AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: " + key + " :: Error Message :: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
                else {
                    // Keys in neither list are ignored, so a query added to the All group needs
                    // its key in one of the static lists before it is sent.
                    if (!APMTracker.singleColumnQuery.contains(key)) {
                        continue;
                    }
                    try {
                        String query = mainQueries.getProperty(key);
                        rs = AMConnectionPool.executeQueryStmt(query);
                        // Only the first row is read, taking the column named like the key; an
                        // empty result adds nothing.
                        if (rs.next()) {
                            inputload.setProperty(key, rs.getString(key));
                        }
                    }
                    catch (final Exception ex) {
                        AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: " + key + " :: Error Message :: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
            }
            // Every query in the POSTGRESQL group is handled like monitortype above: rows of type
            // and count, with the same characters stripped from the type.
            if (DBQueryUtil.isPgsql()) {
                final Properties pgsqlQueries = lq.getLoadQuery("POSTGRESQL");
                final Enumeration<?> pgsqlValues = pgsqlQueries.propertyNames();
                while (pgsqlValues.hasMoreElements()) {
                    final String key2 = (String) pgsqlValues.nextElement();
                    try {
                        final String query2 = pgsqlQueries.getProperty(key2);
                        rs = AMConnectionPool.executeQueryStmt(query2);
                        final Pattern pattern2 = Pattern.compile("[\\s\\-\\/\\.]");
                        while (rs.next()) {
                            final String type2 = rs.getString(key2);
                            final Matcher mat2 = pattern2.matcher(type2);
                            inputload.setProperty(mat2.replaceAll(""), rs.getString("count"));
                        }
                    }
                    catch (final Exception ex) {
                        AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: " + key2 + " :: Error Message :: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                    finally {
                        AMConnectionPool.closeResultSet(rs);
                    }
                }
            }
            // The did entry is added only when the global setting exists; a table row named did,
            // read below, would replace it.
            if (DBUtil.hasGlobalConfigValue("did")) {
                inputload.setProperty("did", DBUtil.getGlobalConfigValue("did"));
            }
            final String isPlugin = PluginUtil.isPlugin() ? "true" : "false";
            inputload.setProperty("IsPlugin", isPlugin);
            String tableName = null;
            // Tables are read after all query results, so a NAME matching an earlier key
            // overwrites that value. A failing table is logged and the next one is still read.
            final Iterator<String> tablesList = APMTracker.trackerTableDetails.iterator();
            while (tablesList.hasNext()) {
                tableName = tablesList.next();
                try {
                    rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from " + tableName);
                    while (rs.next()) {
                        final String name = rs.getString("NAME");
                        final String value2 = rs.getString("VALUE");
                        inputload.setProperty(name, value2);
                    }
                }
                catch (final Exception ex) {
                    AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Table Name : " + tableName + " :: Exception occurred while executing the default query of METRACK table. Error Message :: " + ex.getMessage());
                    ex.printStackTrace();
                }
                finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            try {
                final String productHome = System.getProperty("webnms.rootdir");
                // The install date is the last-modified time of customerInfo.txt under the blog
                // folder, stored as Date.toString text. File.lastModified returns 0 for a missing
                // file, so the date then becomes the epoch instead of an error.
                final File f = new File(productHome + File.separator + "blog" + File.separator + "customerInfo.txt");
                final long lastModifiledTime = f.lastModified();
                inputload.setProperty("InstalledDate", new Date(lastModifiledTime) + "");
            }
            catch (final Exception ex) {
                AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while collecting the InstalledDate. Error Message :: " + ex.getMessage());
                ex.printStackTrace();
            }
            // All three records go in one call; the fault and integration sets hold only the build
            // number when their queries yielded nothing.
            final ApplicationData appData = new ApplicationData();
            appData.addRecord("inputload", inputload);
            appData.addRecord("inputfault", inputfault);
            appData.addRecord("inputintegration", inputintegration);
            METrack.updateMultiFormdData(appData, proxyProps);
            AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Usage Data has updated in ME Tracker.");
        }
        catch (final Exception e) {
            AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while sending data. Error Message :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Runs each query in queryProps and copies every row into resultProps, keyed by the column
     * named like the query key and valued by the value column. A failing query, including one that
     * yields a null type or value, is logged and the remaining queries still run; existing keys in
     * resultProps are overwritten.
     */
    private void loadValuesInProperties(final Properties queryProps, final Properties resultProps) {
        ResultSet rs = null;
        try {
            final Enumeration<?> queryValues = queryProps.propertyNames();
            while (queryValues.hasMoreElements()) {
                final String key = (String) queryValues.nextElement();
                try {
                    final String query = queryProps.getProperty(key);
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while (rs.next()) {
                        final String type = rs.getString(key);
                        final String value = rs.getString("value");
                        resultProps.setProperty(type, value);
                    }
                }
                catch (final Exception ex) {
                    AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties :: Exception occurred while executing the Query. Query Name :: " + key + " :: Error Message :: " + ex.getMessage());
                    ex.printStackTrace();
                }
                finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
        catch (final Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties :: Exception occurred while loading the Query output. Error Message :: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the addon status properties as a single inputlicense record; dataUpload calls this
     * last.
     */
    private void sendLicenceDetails(final Properties proxyProp) {
        final Properties addontypes = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
        METrack.updateRecord(addontypes, "inputlicense", proxyProp);
    }
    
    /**
     * True once callMain has passed its try/catch, whether or not the tracker thread was started.
     */
    @Override
    public boolean isInitialized() {
        return this.isInitialized;
    }
    
    /**
     * On an admin server the software info is written first, regardless of the upload setting. The
     * METrack shutdown then runs under the same setting and edition checks as the uploads, with
     * the admin case tested by comparing getServerType against ADMIN_SERVER. The proxy overload is
     * used only when a proxy is configured, and any exception is logged and not rethrown.
     */
    public void shutDown() {
        try {
            if (EnterpriseUtil.isAdminServer()) {
                SWMgmtUtil.writeDownMASSWInfo();
            }
            final boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
            if (isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
                final boolean isProxyConnection = ExtProdUtil.isProxyConfigured();
                if (isProxyConnection) {
                    final Properties proxyProp = ProxyUtil.getProxyProps();
                    METrack.shutdown(proxyProp);
                }
                else {
                    METrack.shutdown();
                }
            }
        }
        catch (final Exception ex) {
            AMLog.logTrackerInfo("APMTracker :: shutDown :: Exception occurred while shutdown ME Tracker. Error Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    static {
        // These names must match keys of the All query group exactly, since contains compares
        // case-sensitively.
        APMTracker.singleColumnQuery.add("windowstype");
        APMTracker.singleColumnQuery.add("cpucorecount");
        APMTracker.singleColumnQuery.add("AvgMGassociatedCount");
        APMTracker.singleColumnQuery.add("DBINITIALISED");
        APMTracker.doubleColumnQuery = new ArrayList<String>();
        APMTracker.doubleColumnQuery.add("configCnt");
        APMTracker.doubleColumnQuery.add("EUMType");
        APMTracker.trackerTableDetails = new ArrayList<String>();
        APMTracker.trackerTableDetails.add("METRACK");
        APMTracker.trackerTableDetails.add("METRACK_CLOUD");
    }
}
