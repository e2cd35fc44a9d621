/*
 * Starts a background usage-reporting job when the process comes up, and sends a final report when
 * it shuts down. callMain records tracker timestamps and uninstall properties. It then starts
 * TrackerStarter on its own thread, but only when the local host name lacks a hard-coded internal
 * domain fragment and the build is an admin server or professional edition. TrackerStarter
 * schedules a one-shot upload and a repeating upload, each gated by the "usagestatistics" global
 * config flag. dataUpload starts a METrack thread, waits, then pushes user, usage and licence
 * data, with sendUsageDetails filling several Properties from database queries before sending them
 * together.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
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
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joor.Reflect;
import org.w3c.dom.Element;

/**
 * Implements RunProcessInterface, so its lifecycle is driven through callMain, isInitialized and
 * shutDown.
 */
public class APMTracker implements RunProcessInterface{
	/**
	 * Becomes true after callMain returns normally, takes the pre-population shortcut or catches
	 * an Exception, so it reports true even when tracking was skipped.
	 */
	private boolean isInitialized = false;
	public void callMain(String args[]) {
        try {
        	// When the system property isDataPrePopulationStart is "true", all tracker setup is
        	// skipped, but the flag is still set so isInitialized reports completion.
        	if(Boolean.getBoolean("isDataPrePopulationStart")){
        		isInitialized = true;
        		return;
        	}
        	TrackerUtil.insertMETrackerTimeStampDetails();
        	TrackerUninstallUtil.writeUninstallProps(null);
        	// The canonical (fully qualified) name is lowercased before the substring check, so
        	// the match ignores case.
        	String domainName = InetAddress.getLocalHost().getCanonicalHostName();
        	boolean isValidDomain = domainName != null && !domainName.toLowerCase().contains("corp-internal.example");
        	Boolean isValidBuildType = EnterpriseUtil.isAdminServer() || 
        	EnterpriseUtil.isProfEdition();                 
        	// Both checks must pass; when both fail, the domain message is logged because its
        	// branch is tested first.
        	if(isValidDomain && isValidBuildType){
        		// Scheduling runs on a separate named thread, so callMain returns without waiting
        		// for timers to be created or the licence lookup.
        		Thread t = new Thread(new TrackerStarter(),"APMTrackerStarter");
        		t.start();
        		AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
        	}
        	else if(!isValidDomain) {
        		AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build installed in our internal domain.");
        	}
        	else {
        		AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build type is different.");
        	}
        }catch (Exception ex) {
           ex.printStackTrace();
        }
        isInitialized = true;
	}
	/**
	 * Inner (non-static) class, so its timer tasks can call the enclosing instance's dataUpload.
	 */
	class TrackerStarter implements Runnable{
		public void run(){
			try{
				// One-shot timer; its task cancels this timer at the end so the timer thread does
				// not linger after the single run.
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
        			public void run() {
        				try {
        					boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
           					// The push status is recorded before uploading, so it reflects the
           					// flag even when dataUpload throws.
           					TrackerUninstallUtil.updateDataPushStatus(isUpload);
        					if (isUpload) {
        						dataUpload();
        						AMLog.logTrackerInfo("APMTracker :: Immediate scheduler is initialized at: "+System.currentTimeMillis());
        					}
        					else if(!isUpload) {
        						AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
        					}
        				}catch(Exception ex) {
        					AMLog.logTrackerInfo("APMTracker ::  Exception occurred while scheduling the immediate tracker with one min delay at: "+System.currentTimeMillis()+" :: Error: "+ex.getMessage());
        					ex.printStackTrace();
        				}
        				// Placed after the try/catch so the timer is cancelled whether the upload
        				// succeeded or failed.
        				timer.cancel();
        			}
        		}, 1 * 60 * 1000);	
				
                // First repeating run comes 1800000 ms (30 minutes) after scheduling, then every
                // 604800000 ms (7 days) unless shortened below.
                long delay = 1800000;
                long timeperiod = 604800000;
                
                try {
					// Licence details are reached by reflection; if the class or either call
					// fails, the exception is printed and the weekly period is kept.
					Reflect licenseDetails = Reflect.on("com.adventnet.appmanager.server.framework.FreeEditionDetails").call("getFreeEditionDetails");
					String usertype = (licenseDetails.call("getUserType").toString());
					// The value is trimmed first, so " T " also matches; any other user type keeps
					// the weekly period.
					if("T".equals(usertype.trim())){
						timeperiod = 86400000;  //24 hours when the user type is "T"
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
 
                Timer time = new Timer();
                // Fixed-rate scheduling keeps the cadence tied to the first run, and Timer runs
                // late executions back to back to catch up. The flag is re-read on every run, so
                // turning usage statistics off stops pushes without rescheduling.
                time.scheduleAtFixedRate(new TimerTask(){
        			public void run() {
        				try {
        					// Unlike the one-shot task, this task does not update the data push
        					// status.
        					boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
        					if (isUpload) {
        						dataUpload();
        						AMLog.logTrackerInfo("APMTracker :: Tracker scheduler is initialized at: "+System.currentTimeMillis());
        					}
        					else if(!isUpload) {
        						AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
        					}
        				}catch(Exception ex) {
        					AMLog.logTrackerInfo("APMTracker :: Exception occurred while scheduling the tracker with 30 mins delay at: "+System.currentTimeMillis()+" ::  Error: "+ex.getMessage());
        					ex.printStackTrace();
        				}
        			}
        		}, delay, timeperiod);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * With a proxy enabled, the proxy settings are read and written to the tracker proxy file.
     * Otherwise any leftover tracker proxy file is deleted, so no stale proxy settings stay on
     * disk.
     */
    private void dataUpload() throws Exception{
        boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");
        String productHome = System.getProperty("webnms.rootdir");
        String confdir = productHome + File.separator + "conf";
        // Stays null when no proxy is used; that null is passed to METrack and to every send
        // method below.
        Properties proxyProp = null;
        if (isProxyConnection) {
        	proxyProp = ProxyUtil.getProxyProps();
        	TrackerUtil.writeProxyprops();
        } 
        else {
            File trackerProxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
            if (trackerProxyFile.exists()) {
                trackerProxyFile.delete();
                AMLog.logTrackerInfo("APMTracker :: dataUpload() :: Deleted METrackProxy.properties, since proxy is diabled");
            }
        }
        METrack me;
        // Only the last constructor argument changes with the database: 3 for PostgreSQL, 2 for
        // SQL Server, 1 for anything else.
        if(DBQueryUtil.isPgsql()){
        	me = new METrack(confdir, productHome, null,null, null, false, proxyProp, null, 3);
        }
        else if(DBQueryUtil.isMssql()){
        	me = new METrack(confdir, productHome, null , null, null, false, proxyProp, null, 2);
        }
        else{		
        	me = new METrack(confdir, productHome, null, null, null, false, proxyProp, null, 1);
        }
        // METrack runs on its own thread. The fixed 120000 ms (two minute) sleep, not a join, is
        // the only ordering between that thread and the calls below.
        Thread metrack = new Thread(me);
        metrack.start();
        Thread.sleep(120000L);

        // sendUsageDetails and sendLicenceDetails catch their own exceptions, so a failure in one
        // does not stop the next.
        updateDetails(proxyProp);
        sendUsageDetails(proxyProp);
        sendLicenceDetails(proxyProp);
        AMLog.logTrackerInfo("APMTracker :: dataUpload :: Data has updated to the ME Tracker Application");
    }
	
    private void updateDetails(Properties proxyprop) {
    	METrack.updateUserDetails(proxyprop);
    }
    
    /**
     * Query definitions are fetched from a remote view and grouped by section name in LoadQuery.
     * Each section fills its own Properties, tagged with the build number, and all nine are sent
     * in one multi-form update at the end. An exception outside the per-query try blocks, such as
     * failing to fetch the view, aborts the whole send and is only logged.
     */
    private void sendUsageDetails(Properties proxyProps) {
    	Properties inputload = new Properties();
    	Properties inputfault = new Properties();
    	Properties inputintegration = new Properties();
    	Properties inputWebApps = new Properties();
    	Properties inputErrorLogs = new Properties();
		Properties inputCloudDetails = new Properties();
		Properties inputTimestampDetails = new Properties();
		Properties inputDiscoveryDetails = new Properties();
    	Properties inputProcessDetails = new Properties();
    	try {
    		ResultSet rs=null;
    		String BuildNumber = AppManagerUtil.getString("product.build.number");
    		// The view name comes from the "queryview" configuration value; if this fetch fails,
    		// no usage data is sent at all.
    		Element selectQueryEle = METrack.getZCUtil().viewRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"), null, proxyProps).getDocumentElement();
    		LoadQuery lq= new LoadQuery(selectQueryEle);
    		
    		//Fault Details
    		Properties faultQueries = lq.getLoadQuery("fault");
    		inputfault.setProperty("BuildNumber",BuildNumber);
    		loadValuesInProperties(faultQueries, inputfault);
    		
    		
    		//Integration Details
    		Properties integrationQueries = lq.getLoadQuery("integration");
    		inputintegration.setProperty("BuildNumber",BuildNumber);
    		loadValuesInProperties(integrationQueries, inputintegration);
    		
    		
    		//Web Apps Details
    		Properties WebAppsQueries = lq.getLoadQuery("webapps");
    		inputWebApps.setProperty("BuildNumber",BuildNumber);
    		loadValuesInProperties(WebAppsQueries, inputWebApps);
    		
    		//EUM Agent Monitor Details
    		loadEUMDetails(inputWebApps);
    		
    		//Cloud Details
    		Properties cloudModuleQueries = lq.getLoadQuery("CloudDetails");
    		inputCloudDetails.setProperty("BuildNumber", BuildNumber);
    		loadValuesInProperties(cloudModuleQueries, inputCloudDetails);

    		//Timestamp Details
			Properties timestampQueries = lq.getLoadQuery("TimestampDetails");
			inputTimestampDetails.setProperty("BuildNumber", BuildNumber);
			loadValuesInProperties(timestampQueries, inputTimestampDetails);

    		//Discovery Details
			Properties discoveryDetails = lq.getLoadQuery("DiscoveryDetails");
			inputDiscoveryDetails.setProperty("BuildNumber", BuildNumber);
			loadValuesInProperties(discoveryDetails, inputDiscoveryDetails);
			
     		//Process Startup Details
			Properties processDetails = lq.getLoadQuery("ProcessStartupDetails");
			inputProcessDetails.setProperty("BuildNumber", BuildNumber);
			// Startup details are saved to the database before their queries run, so those queries
			// read the current values.
			TrackerUtil.saveProcessStartupDetailsinDB();
			loadValuesInProperties(processDetails, inputProcessDetails);
			
			inputErrorLogs.setProperty("BuildNumber", BuildNumber);
			// The error-log record combines startup log messages with up to 50 Security module
			// error messages.
			loadStartupLogDetails(inputErrorLogs);	
			loadErrorLogDetails(inputErrorLogs, "Security", 50, "SecurityLogDetails", "SecurityLogLastUpdatedTime");
			
			// In the "All" section, the key name decides how each query's result set is read.
			Properties mainQueries = lq.getLoadQuery("All");
	    	Enumeration primaryValues=mainQueries.propertyNames();
	    	inputload.setProperty("BuildNumber", BuildNumber);
	    	
			//OPM details
			loadOPMDetails(inputload);
			
	    	// "did" is sent only when the global config holds a value for it.
	    	if(DBUtil.hasGlobalConfigValue("did")){
	    		inputload.setProperty("did",DBUtil.getGlobalConfigValue("did"));
	    	}
	    	
	    	while (primaryValues.hasMoreElements()) {
			String key=(String)primaryValues.nextElement();
	    		// Non-PostgreSQL monitor types have whitespace, hyphens, slashes and dots stripped
	    		// before becoming keys. For example, a row with type "Web Server/IIS" and count 3
	    		// becomes the property WebServerIIS=3.
	    		if("monitortype".equals(key) && !DBQueryUtil.isPgsql()){ //Pgsql is handled by the POSTGRESQL queries below
	    			try{
		    			String query=(String)mainQueries.getProperty(key);
		    			rs=AMConnectionPool.executeQueryStmt(query);
			    		Pattern pattern= Pattern.compile("[\\s\\-\\/\\.]");
			    		while(rs.next()){
			    			String type = rs.getString(key);
			    			Matcher matcher=pattern.matcher(type);
			    			inputload.setProperty(matcher.replaceAll(""),rs.getString("count"));
			    		}
	    			}
	    			catch(Exception ex){
	    				AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: "+key+" :: Error Message :: "+ex.getMessage());
	    				ex.printStackTrace();
	    			}
	    			finally{
	    				AMConnectionPool.closeResultSet(rs);
	    			}
	    		}
	    		else if(TrackerUtil.singleColumnQuery.contains(key)){
	    			try{
		    			String query=(String)mainQueries.getProperty(key);
		    			rs=AMConnectionPool.executeQueryStmt(query);
		    			if(rs.next()){
		    				inputload.setProperty(key,rs.getString(key));
		    			}
	    			}
	    			catch(Exception ex){
	    				AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: "+key+" :: Error Message :: "+ex.getMessage());
	    				ex.printStackTrace();
	    			}
	    			finally{
	    				AMConnectionPool.closeResultSet(rs);
	    			}
	    		}
	    		else{
	    			// Each row becomes a property named by the key column's value, holding the
	    			// "count" column; a later row with the same type overwrites an earlier one.
	    			try{
	    				String query=(String)mainQueries.getProperty(key);
	    				rs=AMConnectionPool.executeQueryStmt(query);
	    				while(rs.next()){
		    				String type=rs.getString(key);
		    				String value=rs.getString("count");
		    				inputload.setProperty(type, value);
	    				}
	    			}
	    			catch(Exception ex){
	    				AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: "+key+" :: Error Message :: "+ex.getMessage());
	    				ex.printStackTrace();
	    			}
	    			finally{
	    				AMConnectionPool.closeResultSet(rs);
	    			}
	    		}
	    	}
	    	// On PostgreSQL, monitor type counts come from the POSTGRESQL section instead, with
	    	// the same character stripping.
	    	if(DBQueryUtil.isPgsql()){
		    	Properties pgsqlQueries = lq.getLoadQuery("POSTGRESQL");
		    	Enumeration pgsqlValues=pgsqlQueries.propertyNames();
		    	while (pgsqlValues.hasMoreElements()) {
	    			String key=(String)pgsqlValues.nextElement();
					try{
		    			String query=(String)pgsqlQueries.getProperty(key);
		    			rs=AMConnectionPool.executeQueryStmt(query);
			    		Pattern pattern= Pattern.compile("[\\s\\-\\/\\.]");
			    		while(rs.next()){
			    			String type = rs.getString(key);
			    			Matcher matcher=pattern.matcher(type);
			    			inputload.setProperty(matcher.replaceAll(""),rs.getString("count"));
			    		}
	    			}
	    			catch(Exception ex){
	    				AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the Query. Query Name :: "+key+" :: Error Message :: "+ex.getMessage());
	    				ex.printStackTrace();
	    			}
	    			finally{
	    				AMConnectionPool.closeResultSet(rs);
	    			}
		    	}
	    	}
	    	
	    	try{
	    	// Copies two fixed METRACK rows by NAME into the load record; this runs for every
	    	// database type.
	    	rs=AMConnectionPool.executeQueryStmt("SELECT NAME,VALUE FROM METRACK WHERE NAME IN ('NewMonitorAddSucceed','TwoFactorAuthentication')");
	    	while(rs.next()){
	    		String name = rs.getString("NAME");
    			String value = rs.getString("VALUE");
	    		inputload.setProperty(name, value);
	    	}
			}
			catch(Exception ex){
				AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while executing the default query of METRACK table. Error Message :: "+ex.getMessage());
				ex.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}
	    	
	    	// The record names here are the names sent to METrack; the web apps Properties go out
	    	// under "inputWebTeam".
	    	ApplicationData appData= new ApplicationData();
	    	appData.addRecord("inputload",inputload);
	    	appData.addRecord("inputfault",inputfault);
	    	appData.addRecord("inputintegration",inputintegration);
	    	appData.addRecord("inputWebTeam",inputWebApps);
			appData.addRecord("inputErrorLogs",inputErrorLogs);
			appData.addRecord("inputCloudDetails",inputCloudDetails);
			appData.addRecord("inputTimestampDetails",inputTimestampDetails);
			appData.addRecord("inputDiscoveryDetails",inputDiscoveryDetails);
			appData.addRecord("inputProcessDetails",inputProcessDetails);
	    	METrack.updateMultiFormdData(appData, proxyProps);
	    	AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Usage Data has updated in ME Tracker.");
    	}
    	catch(Exception e) {
    		AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: Exception occurred while sending data. Error Message :: "+e.getMessage());
	    	e.printStackTrace();
    	}
    }
    
    /**
     * Each query must return a column named after its key and a column named "value"; each row
     * becomes one property, and duplicate types keep the last row. A failing query is logged and
     * skipped while the remaining queries still run.
     */
    private void loadValuesInProperties(Properties queryProps, Properties resultProps){
    	ResultSet rs = null;
    	try{
    		Enumeration queryValues = queryProps.propertyNames();
    		while(queryValues.hasMoreElements()){
    			String key = (String)queryValues.nextElement();
    			try{
	    			String query = (String)queryProps.getProperty(key);
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						String type = rs.getString(key);
						String value = rs.getString("value");
						resultProps.setProperty(type, value);
					}
	    		}
	    		catch(Exception ex){
	    			AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties :: Exception occurred while executing the Query. Query Name :: "+key+" :: Error Message :: "+ex.getMessage());
	    			ex.printStackTrace();
	    		}
	    		finally{
	    			AMConnectionPool.closeResultSet(rs);
	    		}
    		}
    	}
    	catch(Exception e){
    		AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties :: Exception occurred while loading the Query output. Error Message :: "+e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    /**
     * Startup messages are joined with ", ", for example rows "A" then "B" give "A, B". The
     * timestamp comes from the first row only. Nothing is set when there are no rows or when no
     * row yields a positive LASTUPDATEDTIME.
     */
    private void loadStartupLogDetails(Properties resultProps){
    	ResultSet rs = null;
    	long lastUpdatedTime = 0L;
    	StringBuffer messages = new StringBuffer();
    	try{
    		String query = DBQueryUtil.getDBQuery("am.metracker.startuplog.details");
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// A zero lastUpdatedTime marks the first row, so the separator is added only
				// before later messages.
				if(lastUpdatedTime == 0L){
					lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
				}
				else{
					messages.append(", ");
				}
				messages.append(rs.getString("MESSAGE"));
			}
			if(lastUpdatedTime > 0L){
				resultProps.setProperty("StartupLogDetails", messages.toString());
				resultProps.setProperty("StartupLogLastUpdatedTime", TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
			}
    	}
    	catch(Exception ex){
    		AMLog.logTrackerInfo("APMTracker :: loadStartupLogDetails() :: Exception occurred while fetching the startup log details for tracker push. :: Error Message :: "+ex.getMessage());
    		ex.printStackTrace();
    	}
    	finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    }
    
    /**
     * The query is parameterized by module name and message limit. Each message is prefixed with
     * its own converted timestamp, giving "[t1] : M1, [t2] : M2". timestampKeyName receives the
     * first row's time.
     */
    private void loadErrorLogDetails(Properties resultProps, String moduleName, int errorMessageCount, String moduleKeyName, String timestampKeyName){
    	ResultSet rs = null;
    	long lastUpdatedTime = 0L;
    	StringBuffer messages = new StringBuffer();
    	try{
    		String query = DBQueryUtil.getDBQuery("am.metracker.error.log.details", new String[]{moduleName, String.valueOf(errorMessageCount)});
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while (rs.next()) {
    			if(lastUpdatedTime == 0L){
    				lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
    			}
    			else{
    				messages.append(", ");
    			}
    			String errorTimeStamp = TrackerUtil.convertToMETrackerTimestamp(rs.getLong("LASTUPDATEDTIME"));
    			messages.append("[").append(errorTimeStamp).append("] : ");
    			messages.append(rs.getString("MESSAGE"));
    		}
    		if(lastUpdatedTime > 0L){
    			resultProps.setProperty(moduleKeyName, messages.toString());
    			resultProps.setProperty(timestampKeyName, TrackerUtil.convertToMETrackerTimestamp(lastUpdatedTime));
    		}
    	}
    	catch(Exception ex){
    		AMLog.logTrackerInfo("APMTracker :: loadErrorLogDetails() :: Exception occurred while fetching the "+moduleName+" security module error log details for tracker push. :: Error Message :: "+ex.getMessage());
    		ex.printStackTrace();
    	}
    	finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    }
    
	/**
	 * Booleans are stored as the strings "true" or "false". The plugin identifiers are added only
	 * in plugin mode, and only when they are non-null.
	 */
	public static void loadOPMDetails(Properties inputload){
		try{
			String isOPMPlus = PluginUtil.isOPMPlus()? "true":"false";
			String isOPMPlusElBasedLic = PluginUtil.isOPMPlusElBasedLic() ? "true":"false";
			String isPlugin = PluginUtil.isPlugin() ? "true" : "false";
			inputload.setProperty("IsOPMPlus", isOPMPlus);
			inputload.setProperty("IsOPMPlusElementBasedLicense",isOPMPlusElBasedLic);
			inputload.setProperty("IsPlugin", isPlugin);
			if(PluginUtil.isPlugin()){
				String opmDID = TrackerUtil.getOPMDID();
				String customerId = TrackerUtil.getOPMMeTrackerCustomerId();
				if(opmDID!=null){
					inputload.setProperty("OPMDID",opmDID);
				}
				if(customerId!=null){
					inputload.setProperty("OPMCustomerId",customerId);
				}
			}
		}
		catch(Exception ex){
			AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Counts child rows (isParent='false') per browserType in the AM_ARGS table suffixed with the
	 * RBM type id, using escaped column names for the current database.
	 */
	public static void loadEUMDetails(Properties inputWebApps){
		ResultSet rs = null;
		try{
			StringBuffer query = new StringBuffer();
			String typeId = Constants.getTypeId("RBM");
			query.append("SELECT ").append(DBQueryUtil.escapeDBColumn("browserType")).append(" AS EUMType, Count(*) AS value FROM AM_ARGS_").append(typeId).append(" WHERE ").append(DBQueryUtil.escapeDBColumn("isParent")).append("='false' GROUP BY ").append(DBQueryUtil.escapeDBColumn("browserType"));
			AMLog.logTrackerInfo("APMTracker :: sendUsageDetails :: EUM Args Query :: "+query.toString());
			rs = AMConnectionPool.executeQueryStmt(query.toString());
			while (rs.next()) {
				String type = rs.getString("EUMType");
				// "1" maps to Firefox and "2" to Chrome; any other value, null included, maps to
				// TotalEdgeMonitors, so several such rows overwrite one another.
				type = "1".equals(type) ? "TotalFirefoxMonitors" : ("2".equals(type) ? "TotalChromeMonitors" : "TotalEdgeMonitors");
				String value = rs.getString("value");
				inputWebApps.setProperty(type, value);
			}
		}
		catch(Exception ex){
			AMLog.logTrackerInfo("APMTracker :: loadEUMDetails() :: Exception occurred while collecting EUM Monitor count for each browser type from args table. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Addon status Properties are read from the licence details by reflection and sent as the
	 * "inputlicense" record; any failure is logged and nothing is sent.
	 */
	private void sendLicenceDetails(Properties proxyProp) {
		try {
			Reflect licenseDetails = Reflect.on("com.adventnet.appmanager.server.framework.FreeEditionDetails").call("getFreeEditionDetails");
			Properties addontypes = (Properties)licenseDetails.call("getAddonStatus").get();
			METrack.updateRecord(addontypes, "inputlicense", proxyProp);
		}
		catch(Exception ex){
			AMLog.logTrackerInfo("APMTracker :: sendLicenceDetails() :: Exception occurred while fetching the Addon License Details. :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

    public boolean isInitialized() {
		return this.isInitialized;
	}
	
	/**
	 * On an admin server, software info is written first. The final METrack shutdown runs only
	 * when usage statistics are on and the server is admin, professional or cloud; proxy settings
	 * are passed only when the proxy is enabled.
	 */
	public void shutDown() {
		try{
			if(EnterpriseUtil.isAdminServer()) {
				SWMgmtUtil.writeDownMASSWInfo();
			}
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			if (isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) 
					|| EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
				boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				if (isProxyConnection) {
		                Properties proxyProp = ProxyUtil.getProxyProps();
		                METrack.shutdown(proxyProp);
		        }
		        else{
		        	METrack.shutdown();
		        }
			}
		}
		catch(Exception ex){
			AMLog.logTrackerInfo("APMTracker :: shutDown :: Exception occurred while shutdown ME Tracker. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
    }
}
