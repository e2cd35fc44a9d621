/*
 * Startup process that starts a thread to schedule usage-statistics uploads with two Timers,
 * unless the local canonical host name contains a given domain string. One upload runs once a
 * minute after start. A repeating upload starts 30 minutes after start and runs every seven days,
 * or every day for trial users. Each upload runs only when the "usagestatistics" global config is
 * "true" and the server is an admin, cloud or professional edition. dataUpload starts a METrack
 * thread, waits two minutes, then sends user details, database query results and add-on licence
 * status, with proxy properties when a proxy is configured. shutDown lets METrack shut down under
 * the same config check.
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
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APMTracker implements  RunProcessInterface{

    /**
     * Set to true at the end of callMain whether or not the tracker thread started, so it only
     * shows that callMain has run.
     */
    private boolean isInitialized = false;

    public void callMain(String[] strings) {
        try {
            // A failure to resolve the local host goes to the catch, so no tracker starts, but
            // isInitialized is still set afterwards.
            String domainName = InetAddress.getLocalHost().getCanonicalHostName();
            //Don't initialize tracker thread on hosts of the internal domain
            if( domainName != null && !domainName.toLowerCase().contains("internal.example") ){
                // Scheduling happens on this separate named thread, and callMain returns without
                // waiting for it.
                Thread t = new Thread(new TrackerStarter(),"APMTrackerStarter");
                t.start();
                AMLog.debug("APM metrack Thread is initialized ......");
            }else{
                AMLog.debug("APM metrack will not be initialized ......");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isInitialized = true;
    }

    /**
     * An inner (non-static) class, so its timer tasks can call dataUpload on the enclosing
     * instance.
     */
    class TrackerStarter implements Runnable {
        @Override
        public void run() {
        	try {
        		// Each Timer owns a non-daemon thread. This one fires once, one minute after start,
        		// and is cancelled after that run.
        		Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
                            // The config value and edition are checked on every firing, so turning
                            // usagestatistics off takes effect at the next run.
                            if( isupload != null && isupload.equalsIgnoreCase("true") && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isCloudEdition() || EnterpriseUtil.isProfEdition())){
                            	dataUpload();
                               AMLog.debug("APM metrack Immediate scheduler is initialized at >>>>>"+System.currentTimeMillis());
                            }
                        } catch (Exception ex) {AMLog.debug("APM metrack Exception occurred while scheduling the immediate tracker with one min delay at "+System.currentTimeMillis()+"; Error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                        // Reached after the catch, so the Timer is cancelled even when the upload
                        // fails with an Exception.
                        timer.cancel();
                    }
                }, 1 * 60 * 1000);
                
                // 1,800,000 ms and 604,800,000 ms; the seven-day product is computed in int and
                // fits below Integer.MAX_VALUE.
                long delay = 30 * 60 * 1000;
                long timeperiod = 7 * 24 * 60 * 60 * 1000;
        		
                // Schedule tasks for every 24 hrs for trial users.
                if("T".equals(FreeEditionDetails.getFreeEditionDetails().getUserType())) {
                	// 86,400,000 ms, one day.
                	timeperiod = 24 * 60 * 60 * 1000;
                }
                // Fixed-rate scheduling times each run from the first start, not from the end of
                // the previous one. The reference is kept only locally, so this Timer and its
                // non-daemon thread are never cancelled here.
                Timer time = new Timer();
                time.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
                            // Same gate as the one-off upload above.
                            if( isupload != null && isupload.equalsIgnoreCase("true") && (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isCloudEdition() || EnterpriseUtil.isProfEdition())){
                                dataUpload();
                                AMLog.debug("APM metrack Tracker scheduler is initialized at >>>>>"+System.currentTimeMillis());
                            }
                        } catch (Exception ex) {AMLog.debug("APM metrack Exception occurred while scheduling the tracker with 30 mins delay at "+System.currentTimeMillis()+"; Error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }, delay, timeperiod);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
    }

    private void dataUpload() throws Exception {
        boolean isProxyConnection = ExtProdUtil.isProxyConfigured(); // check if proxy is configured
        String productHome = System.getProperty("webnms.rootdir");
        String confdir = productHome + File.separator + "conf";
        // The two branches differ only in passing proxyProp or null to METrack and to the three
        // senders.
        if (isProxyConnection) {
            Properties proxyProp = ProxyUtil.getProxyProps();
            METrack me;
            if(DBQueryUtil.isPgsql()){
                me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null,3); //productDBType=3 PostgreSQL
            } else if (DBQueryUtil.isMssql()) {
                me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null,2); //productDBType=2 for MSSQL
            } else {
                me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null,1); //productDBType=1 for MYSQL
            }
            Thread metrack = new Thread(me);
            metrack.start();
            // Sleeps on the timer thread for two minutes instead of joining, so the three sends
            // run whether or not the METrack thread has finished.
            Thread.sleep(120000);
            updateDetails(proxyProp);
            sendMonitorDetails(proxyProp);
            sendLicenceDetails(proxyProp);
        } else {
            METrack me;
            if(DBQueryUtil.isPgsql()){
                me = new METrack(confdir, productHome, null, null, null, false, null,null,3); //productDBType=3 PostgreSQL
            } else if (DBQueryUtil.isMssql()) {
                me = new METrack(confdir, productHome, null, null, null, false, null,null,2); //productDBType=2 for MSSQL
            } else {
                me = new METrack(confdir, productHome, null, null, null, false, null,null,1); //productDBType=1 for MYSQL
            }
            Thread metrack = new Thread(me);
            metrack.start();
            Thread.sleep(120000);
            updateDetails(null);
            sendMonitorDetails(null);
            sendLicenceDetails(null);
        }

        AMLog.debug("APMtracker has updated the data at -------->"+System.currentTimeMillis());
    }

    private void updateDetails(Properties proxyprop) {
        METrack.updateUserDetails(proxyprop);
    }

    /**
     * Gathers query results into one Properties object and uploads it as "inputload". The queries
     * come from METrack under the key "All" and, on PostgreSQL, also "POSTGRESQL". If anything in
     * the main query loops throws, the outer catch skips updateRecord entirely, and the finally
     * closes any result set still open.
     */
    private void sendMonitorDetails(Properties proxyProps) {
        ResultSet querySet = null,pgsqlSet = null;
        Properties prop = new Properties();
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add("All");
            if(DBQueryUtil.isPgsql()) {
            	keyList.add("POSTGRESQL");
            }
            HashMap<String, Properties> queriesList = METrack.getQueries(keyList, proxyProps);
            Properties queries = queriesList.get("All");
            Enumeration primaryValues = queries.propertyNames();
            while (primaryValues.hasMoreElements()) {
                String key = (String) primaryValues.nextElement();
                // "monitortype" returns one row per type and is run only when the database is not
                // PostgreSQL. On PostgreSQL it is skipped and the POSTGRESQL query set is read in
                // the same per-row way below.
                if (key.equals("monitortype") && !DBQueryUtil.isPgsql()) {
                    String query = queries.getProperty(key);
                    // Closes the previous key's result set before reusing the variable, so only
                    // one statement is open at a time.
                    if (querySet != null) {
                        AMConnectionPool.closeStatement(querySet);
                        querySet = null;
                    }
                    querySet = AMConnectionPool.executeQueryStmt(query);
                    Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
                    while (querySet.next()) {
                        String type = querySet.getString(key);
                        Matcher mat = pattern.matcher(type);
                        // The property name is the type with whitespace, '-', '/' and '.' removed,
                        // and the value is its count; e.g. type "Web Service" with count 3 stores
                        // WebService=3.
                        prop.setProperty(mat.replaceAll(""), querySet.getString("count"));
                    }
                }else if(!key.equalsIgnoreCase("monitortype")){
                    String query = queries.getProperty(key);
                    if (querySet != null) {
                        AMConnectionPool.closeStatement(querySet);
                        querySet = null;
                    }
                    querySet = AMConnectionPool.executeQueryStmt(query);
                    if (querySet.next()) {
                        prop.setProperty(key, querySet.getString(key));
                    }
                }
            }
            if(DBQueryUtil.isPgsql()) {
	            Properties pgsqlQueries = queriesList.get("POSTGRESQL");
	            Enumeration pgsqlValues = pgsqlQueries.propertyNames();
	            while (pgsqlValues.hasMoreElements()) {
	            	String key = (String) pgsqlValues.nextElement();
            		String query = pgsqlQueries.getProperty(key);
	            	if (pgsqlSet != null) {
	            		AMConnectionPool.closeStatement(pgsqlSet);
	            		pgsqlSet = null;
	            	}
	            	pgsqlSet = AMConnectionPool.executeQueryStmt(query);
	            	Pattern pattern = Pattern.compile("[\\s\\-\\/\\.]");
                    while (pgsqlSet.next()) {
                        String type = pgsqlSet.getString(key);
                        Matcher mat = pattern.matcher(type);
                        prop.setProperty(mat.replaceAll(""), pgsqlSet.getString("count"));
                    }
	            }
            }
            prop.setProperty("BuildNumber", AppManagerUtil.getString("product.build.number"));
            // Failures while adding these extra fields are only printed, so updateRecord still
            // runs with what was collected so far.
            try {
                if(DBUtil.hasGlobalConfigValue("did")) {
                    prop.setProperty("did", DBUtil.getGlobalConfigValue("did"));
                }
                String isPlugin = "false";
                if(PluginUtil.isPlugin()) {
                    isPlugin = "true";
                }

                prop.setProperty("IsPlugin", isPlugin);
                ResultSet rs = null;
                try {
                    // METRACK rows are copied as they are and can overwrite keys set earlier. A
                    // null NAME or VALUE makes setProperty throw, which ends the loop, but the
                    // finally still closes the result set.
                    rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from METRACK");
                    while (rs.next()) {
                        String name = rs.getString("NAME");
                        String value = rs.getString("VALUE");
                        prop.setProperty(name, value);
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }finally {
                    if (rs != null) {
                        AMConnectionPool.closeStatement(rs);
                    }
                }
                try {
                    String productHome = System.getProperty("webnms.rootdir");
                    File f = new File(productHome + File.separator + "blog" + File.separator + "customerInfo.txt");
                    // File.lastModified returns 0 for a missing file, which gives the epoch as the
                    // InstalledDate; the date text uses Date.toString in the default time zone.
                    long lastModifiledTime = f.lastModified();
                    prop.setProperty("InstalledDate",new Date(lastModifiledTime)+"");
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            METrack.updateRecord(prop, "inputload", proxyProps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if (querySet != null) {
                AMConnectionPool.closeStatement(querySet);
            }
            if (pgsqlSet != null) {
                AMConnectionPool.closeStatement(pgsqlSet);
            }
        }
    }

    private void sendLicenceDetails(Properties proxyProp) {
        // Add-on status is sent as it is under "inputlicense", using the same proxy choice as the
        // other sends.
        Properties addontypes = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
        METrack.updateRecord(addontypes, "inputlicense", proxyProp);
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    public void shutDown() {
        try{
            // Runs on admin servers before the usagestatistics check, so it happens even when
            // uploads are off.
            if(EnterpriseUtil.isAdminServer()){
                SWMgmtUtil.writeDownMASSWInfo();
            }
            String isupload = DBUtil.getGlobalConfigValue("usagestatistics");
            // Admin server is tested here through getServerType instead of isAdminServer; the
            // proxy choice matches dataUpload.
            if( isupload != null && isupload.equalsIgnoreCase("true")
                    && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())){
                boolean isProxyConnection = ExtProdUtil.isProxyConfigured(); // check if proxy is configured
                if (isProxyConnection){
                    Properties proxyProp = ProxyUtil.getProxyProps();
                    METrack.shutdown(proxyProp);
                }else {
                    METrack.shutdown();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
