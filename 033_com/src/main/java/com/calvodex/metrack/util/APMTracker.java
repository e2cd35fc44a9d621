/*
 * Collects product usage statistics and uploads them through the METrack library on timers.
 * callMain, invoked as a RunProcessInterface at startup, decides whether tracking may start and
 * then launches a thread that runs initMETracker. initMETracker schedules a one-time upload after
 * one minute and a repeating upload after thirty minutes; both go through dataUpload. dataUpload
 * reads the usage-statistics switch and builds the METrack client. updateUsageStatics then fills
 * one Properties object per form, from queries fetched from the remote query view and from local
 * loaders, and sends them all in a single multi-form request.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBPerformanceUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.LoadQuery;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The only mutable state is the two int/boolean fields; the upload tasks run on Timer and executor
 * threads while callMain runs on the startup thread.
 */
public class APMTracker implements RunProcessInterface {

    /**
     * Reported through isInitialized(); it becomes true on every path through callMain, including
     * the pre-population shortcut and after a caught exception.
     */
    private boolean isInitialized = false;
	/**
	 * Counts the five-minute startup checks; it is never reset, so the retry window is spent once
	 * per instance.
	 */
	private int startupTimerTaskCount = 0;

    @Override
    public void callMain(String[] arg) {
        try {
			// When the pre-population system property is set, nothing is tracked and the process
			// is just marked initialized.
			if (Boolean.getBoolean("isDataPrePopulationStart")) {
				isInitialized = true;
				return;
			}
			// These bookkeeping writes happen before any of the domain or edition checks, so they
			// run even when tracking is not started.
			TrackerUtil.insertMETrackerTimeStampDetails();
			TrackerUninstallUtil.writeUninstallProps(null);

			// A host name containing the fixed substring marks an internal installation; the
			// internal data-push global config flag overrides that check.
			String domainName = InetAddress.getLocalHost().getCanonicalHostName();
			boolean isValidDomain = domainName != null && !domainName.toLowerCase().contains("intranet.example");

			Boolean isValidBuildType = EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition();
			Boolean isInternalValidation = DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled");
			// Both conditions must hold: an allowed domain (or the internal override) and an
			// admin-server or professional build. For example, an admin server on an internal host
			// with the override off is rejected and logs the domain reason.
			if ((isValidDomain || isInternalValidation) && isValidBuildType) {
				// initMETracker only schedules timers and returns, so this thread ends quickly;
				// the daemon timers it creates carry the uploads.
				new Thread(() -> {
					initMETracker();
				}).start();
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
			} else {
				if (!isValidDomain) {
					AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build installed in our internal domain.");
				} else {
					AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build type is different.");
				}
			}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Set after the try/catch so a failure above still reports the process as initialized and
        // does not block startup.
        isInitialized = true;
    }

    /**
     * Called on the thread started in callMain; each call creates two new daemon timers, so
     * calling it twice would double the uploads.
     */
    public void initMETracker() {
        try {
			Timer timer = new Timer(true);
			// One-shot task run 60 * 1000 ms (one minute) after scheduling; it cancels its own
			// timer at the end so the timer thread exits.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					dataUpload();
					/**
					 * If the product has not started successfully yet, check every 5 minutes (at most five times)
					 * and push the data once more as soon as it has started.
					 */
					if (!Boolean.getBoolean("isProductStartedSuccessfully")) {
						// The retry executor is created only when the product had not finished
						// starting at the time of the first upload.
						ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
						executorService.scheduleAtFixedRate(() -> {
							boolean terminateProcess = false;
							// Trace: checks run at 5, 10, 15, 20 and 25 minutes with counts 0 to
							// 4. An upload happens at the first check that finds the product
							// started; at count 4 the executor stops whether or not it started,
							// giving at most five checks.
							if (startupTimerTaskCount < 5 && Boolean.getBoolean("isProductStartedSuccessfully")) {
								dataUpload();
								terminateProcess = true;
							} else if (startupTimerTaskCount >= 4) {
								terminateProcess = true;
							}
							startupTimerTaskCount++;
							if (terminateProcess) {
								// shutdown lets the current run finish and prevents further
								// periodic runs, ending the executor thread.
								executorService.shutdown();
							}
						}, 5, 5, TimeUnit.MINUTES);
					}
					// Cancelling from inside the running task is permitted and discards this timer
					// once its single run is done.
					timer.cancel();
				}
			}, 60 * 1000);

			// Repeating upload starts 30 minutes (1,800,000 ms) after scheduling and by default
			// repeats every 7 days (604,800,000 ms).
			long delay = 30 * 60 * 1000L;
			long timeperiod = 7 * 24 * 60 * 60 * 1000L;
			// A user type of "T" shortens the period to one day (86,400,000 ms). A null user type
			// throws here; the catch logs it and the repeating timer is never scheduled, though
			// the one-minute upload already is.
			String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
			if ("T".equals(usertype.trim())) {
				timeperiod = 24 * 60 * 60 * 1000L;
			}
			Timer time = new Timer(true);
			// scheduleAtFixedRate keeps the start times on a fixed cadence from the first run,
			// even if an upload overruns.
			time.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					dataUpload();
				}
			}, delay, timeperiod);
        } catch (Exception ex) {
            AMLog.logTrackerInfo("APMTracker :: initMETracker() :: Exception occurred while initialize a ME Tracker data push. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the one-shot, retry and repeating tasks, so it can run on different threads; every
     * exception is caught and logged so a failed run never kills a timer.
     */
    private void dataUpload() {
        try {
			// Paired with removeperformanceTask in the finally block so the thread-local value is
			// cleared even when an upload throws.
			MyThreadLocal.getperformanceTask();
			// The push status is recorded before the check, so the uninstall file reflects the
			// current switch even when nothing is uploaded.
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			TrackerUninstallUtil.updateDataPushStatus(isUpload);

			if (DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")) {
				TrackerUninstallUtil.updateTrackerUninstallFile("IsInternalValidation");
			}

            // Startup details are saved on every run, whether or not the upload is enabled.
            TrackerUtil.saveProcessStartupDetailsinDB();
			if (isUpload) {
                Properties proxyProp = getProxyDetails();
                // Database code passed to METrack: 3 for PostgreSQL, 2 for MS SQL, 1 for anything
                // else.
                int databaseType = DBQueryUtil.isPgsql() ? 3 : (DBQueryUtil.isMssql() ? 2 : 1);
				// proxyProp is null when no proxy is configured or when reading the proxy settings
				// failed.
				METrack tracker = new METrack(TrackerUtil.CONF_DIR, PureUtils.rootDir, null, null, null, false, proxyProp, null, databaseType);
				tracker.appStart();
				METrack.updateUserDetails(proxyProp);
				// Runs after appStart and updateUserDetails, so the form upload follows the
				// client's own start-up calls.
				updateUsageStatics(proxyProp);
			} else if (!isUpload) {
				AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
			}
        } catch (Exception ex) {
            AMLog.logTrackerInfo("APMTracker :: dataUpload() :: Exception occurred while uploading a data to ME Tracker. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
			MyThreadLocal.removeperformanceTask();
		}
    }

    /**
     * Builds the payload in a fixed order: empty Properties per form, remote queries, global
     * config updates, local loaders, build number, optional agent records, then a single upload.
     */
    private void updateUsageStatics(Properties proxyProps) {
        try {
            String buildNumber = AppManagerUtil.getAPMBuildNumber();
			// Every form listed in TRACKER_FORM_DETAILS gets an empty Properties so the loaders
			// below can fill it by name.
			HashMap<String, Properties> formDetails = new HashMap<>();
			TrackerUtil.TRACKER_FORM_DETAILS.forEach(formName -> {
				Properties properties = formDetails.put(formName, new Properties());
			});
			// The query view name comes from the METrack configuration, and the same proxy
			// settings as the upload are used.
			Document doc = METrack.getZCUtil().viewRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"), null, proxyProps);
            // An invalid document stops the whole method, so no form, including locally loaded
            // details, is sent on that run.
            if (!SecurityUtil.isValid(doc)) {
                AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Unable to update usage data in ME Tracker due to network connectivity issues.");
                return;
            }

            // loading the queries received from the ME Tracker query view
            Element selectQueryEle = doc.getDocumentElement();

            if (selectQueryEle != null) {
                LoadQuery lq = new LoadQuery(selectQueryEle);

                if (lq != null) {
                    // Adding the query output to Properties
                    for (Map.Entry<String, String> queryMapping : TrackerUtil.queryFormMapping.entrySet()) {
                        try {
                            Properties queryDetails = lq.getLoadQuery(queryMapping.getKey());
							String formName = queryMapping.getValue();
							loadValuesInProperties(queryDetails, formDetails.get(formName));
                        } catch (Exception ex) {
                            AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for queryMapping: " + queryMapping + ". Error Message: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
					// The "All" main queries, and on PostgreSQL the "POSTGRESQL" group, both write
					// into the inputload form.
					Properties inputload = formDetails.get("inputload");
					loadMainQueryDetails(lq.getLoadQuery("All"), inputload);
                    if (DBQueryUtil.isPgsql()) {
						loadValuesInProperties(lq.getLoadQuery("POSTGRESQL"), inputload);
                    }
                    // The "GLOBALCONFIG" group is persisted locally instead of being uploaded.
                    updateGlobalConfigValue(lq.getLoadQuery("GLOBALCONFIG"));
                }
            }
			// These local loaders run even when the document had no root element, so those forms
			// still carry local details.
			loadBasicDetails(formDetails.get("inputload"));
			loadOPMDetails(formDetails.get("inputload"));
			// loadConfigurationDetails also calls loadOPMDetails, so the OPM keys end up in both
			// inputload and inputConfigDetails.
			loadConfigurationDetails(formDetails.get("inputConfigDetails"));
			loadDiscoveryDetails(formDetails.get("inputDiscoveryDetails"));
			loadLicenseDetails(formDetails.get("inputlicense"));
			loadMicrosoftAppsDetails(formDetails.get("inputMiddlewareDetails"));

			WEBTableMETrackerUtil.loadEUMDetails(formDetails.get("inputWebTeam"));
			TrackerErrorUtil.loadErrorDetails(formDetails.get("inputErrorLogs"));

			ApplicationData appData = new ApplicationData();
			// A form that fails to be added is logged and skipped, and the remaining forms are
			// still added to appData.
			for (Map.Entry<String, Properties> trackerDetails : formDetails.entrySet()) {
				try {
					Properties formValues = trackerDetails.getValue();
					// Stamping the build number on every form lets each record be matched to a
					// build on its own.
					formValues.setProperty("BuildNumber", buildNumber);
					appData.addRecord(trackerDetails.getKey(), formValues);
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for trackerDetails: " + trackerDetails + ". Error Message: " + ex.getMessage());
					ex.printStackTrace();
				}
			}

			/**
			 * EUM Usage details upload to ME Tracker
			 */
			if (DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics")) {
				// Agent records are attached only when their global config switch is on; the EE
				// sync block below follows the same rule.
				appData.addRecords("inputEUMAgentDetails", WEBTableMETrackerUtil.getEUMAgentData());
			}
			/**
			 * RUM Usage details upload to ME Tracker
			 */
			if (DBUtil.getGlobalConfigValueasBoolean("rumUsageStatistics")) {
				appData.addRecords("inputRUMAgentDetails", WEBTableMETrackerUtil.getRUMAgentData());
			}
			/**
			 * EE data sync details upload to ME Tracker
			 */
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.ee.sync")) {
				appData.addRecords("inputEESyncDetails", TrackerUtil.getEESyncDetails());
			}
			// All forms go out in one request; its response is logged only when the internal
			// data-push flag is on.
			String response = METrack.updateMultiFormdData(appData, proxyProps);
			if (DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")) {
				AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker. Response from ME Tracker: " + response);
			} else {
				AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker.");
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while sending data. Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		}
    }

    /**
     * Method to load the values of executed query to Properties
     * @param queryProps       Properties with all the queries to be executed
     * @param resultProps      Properties to load the query output
     */
    private void loadValuesInProperties(Properties queryProps, Properties resultProps) {
    	try {
            // Returns without loading anything when the query set fails validation; a single
            // failing query is logged and the loop moves on to the next key.
            if(!SecurityUtil.isValid(queryProps)) {
                return;
            }
            Enumeration<?> queryValues = queryProps.propertyNames();
            while(queryValues.hasMoreElements()) {
                try {
                    String key = (String) queryValues.nextElement();
                    String query = queryProps.getProperty(key);
					// The property key doubles as the query name passed to TrackerUtil, which
					// writes the result into resultProps.
					TrackerUtil.loadQueryValuesInProperties(query, key, resultProps);
                }catch(Exception ex) {
                    AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output inside the While loop. Error Message: "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }catch(Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output. Error Message :: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Method to load the single column query result value into properties
     * @param query             query to be executed
     * @param name              identifier for query
     * @param resultProps       properties to load the query output
     */
	private void loadSingleColumnQueryValuesInProperties(String query, String name, Properties resultProps) {
        // Reads only the first row, taking the column whose label equals name; an empty result
        // leaves resultProps unchanged.
        ResultSet rs =null;
        try{
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()) {
                resultProps.setProperty(name, rs.getString(name));
            }
        }catch(Exception ex){
            AMLog.logTrackerInfo("APMTracker :: sendUsageDetails() :: Exception occurred while executing the Query. Query Name :: "+name+" :: Error Message :: "+ex.getMessage());
            ex.printStackTrace();
        }finally{
            // Runs in the finally block, so the result set is handed back to the pool even when
            // execution or reading fails.
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * Method to load the values of executed query to Properties
     * @param mainQueries     Properties with all the primary queries to be executed
     * @param resultProps     Properties to load the query output
     */
	private void loadMainQueryDetails(Properties mainQueries, Properties resultProps) {
        try {
        	if(SecurityUtil.isValid(mainQueries)) {
				Enumeration<?> primaryValues = mainQueries.propertyNames();
        		while(primaryValues.hasMoreElements()) {
        			try {
        				String key = (String) primaryValues.nextElement();
        				String query = mainQueries.getProperty(key);
						// Off PostgreSQL, "monitortype" always uses the general loader; on
						// PostgreSQL it is loaded only if listed in singleColumnQuery and is
						// skipped otherwise.
						if ("monitortype".equals(key) && !DBQueryUtil.isPgsql()) {
							TrackerUtil.loadQueryValuesInProperties(query, key, resultProps);
						} else if(TrackerUtil.singleColumnQuery.contains(key)) {
							loadSingleColumnQueryValuesInProperties(query, key, resultProps);
						} else if (!"monitortype".equals(key)) {
							TrackerUtil.loadQueryValuesInProperties(query, key, resultProps);
						}
        			} catch(Exception ex) {
        				AMLog.logTrackerInfo("APMTracker :: loadQueryValuesInProperties() :: Exception occurred while loading the main Query inside the While loop. Error Message: "+ex.getMessage());
        				ex.printStackTrace();
        			}
        		}
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to fetch the basic details for updating to ME Tracker
     * @param inputload     Properties to load the basic details
     */
    private static void loadBasicDetails(Properties inputload) {
        try {
			// "did" is sent only when the global config row exists, so a missing row leaves the
			// key out instead of sending an empty value.
			if(DBUtil.hasGlobalConfigValue("did")) {
				inputload.setProperty("did", DBUtil.getGlobalConfigValue("did"));
            }
            String newMonitorAddSucceed = TrackerUtil.getTimeStampValue("NewMonitorAddSucceed");
            if (newMonitorAddSucceed != null) {
                inputload.setProperty("NewMonitorAddSucceed", newMonitorAddSucceed);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to fetch OPM Details for updating to ME Tracker
     * @param inputload     Properties to load the OPM details
     */
	public static void loadOPMDetails(Properties inputload){
        try {
			// Flags are sent as the strings "true" or "false", which setProperty requires.
			String isOPMPlus = PluginUtil.isOPMPlus() ? "true" : "false";
			String isOPMPlusElBasedLic = PluginUtil.isOPMPlusElBasedLic() ? "true" : "false";
			String isPlugin = PluginUtil.isPlugin() ? "true" : "false";
			inputload.setProperty("IsOPMPlus", isOPMPlus);
			inputload.setProperty("IsOPMPlusElementBasedLicense", isOPMPlusElBasedLic);
			inputload.setProperty("IsPlugin", isPlugin);

            // OPM identifiers, the OPM build number and the silent-install status are added only
            // in plugin mode; a null id or customer id is left out.
            if (PluginUtil.isPlugin()){
				String opmDID = TrackerUtil.getOPMDID();
				String customerId = TrackerUtil.getOPMMeTrackerCustomerId();
				if(opmDID !=null){
					inputload.setProperty("OPMDID", opmDID);
				}
				if(customerId!=null){
					inputload.setProperty("OPMCustomerId", customerId);
				}
                inputload.setProperty("OPMBuildNumber", String.valueOf(RequestUtil.getOPMVersion()));
				TrackerUtil.getAPMPluginSilentInstallationStatus(inputload);
            }
        } catch (Exception ex) {
            AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

	/**
	 * Method to fetch the configuration details for updating to ME Tracker
	 * @param inputProps     Properties to load the configuration details
	 */
	private static void loadConfigurationDetails(Properties inputProps) {
         try{
			// Adds the OPM flags to this form too, as well as to inputload.
			loadOPMDetails(inputProps);
             // put is used rather than setProperty because some values are not strings, such as
             // the load factor and the JSON objects. Properties is a Hashtable, so a null value
             // throws NullPointerException and the remaining details are skipped.
             inputProps.put("Edition", TrackerUninstallUtil.getProductEditionProp(EnterpriseUtil.getServerType()));
             inputProps.put("LoadFactor", LoadFactorCalculator.getLoadFactor());
             inputProps.put("IsAPMStartedAsService", System.getProperty("am.server.service", "false"));
             inputProps.put("TomcatVersion", System.getProperty("tomcat.version"));
             inputProps.put("JavaVersion", System.getProperty("java.version"));
             inputProps.put("JavaVendor", System.getProperty("java.vendor"));
             inputProps.put("DatabaseVersion", DBPerformanceUtil.getAPMDatabaseVersion());
             inputProps.put("DatabaseSize", DBPerformanceUtil.getAPMDatabaseSize());
             if(DBQueryUtil.isMssql()){
                 inputProps.put("MSSQLDatabaseDriver", (Constants.isMSJdbcDriver() ? "Microsoft JDBC Driver" : "jTDS JDBC Driver"));
             }

             /**
              * Connection pool size
              */
             if(AMCacheHandler.dbparamsMap.isEmpty()){
                 // The cache maps are loaded lazily on first use; each is read under the key "0".
                 AMCacheHandler.getDBParamsProps();
             }

             // A missing key falls back to "0", so the field is always present when the map for
             // "0" exists.
             inputProps.put("DatabaseConnectionsCount", AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS", "0"));

             /**
              * Max Heap Size and Perm gen Size
              */
             if(AMCacheHandler.jvmParamsMap.isEmpty()){
                 AMCacheHandler.readJVMparamsFromStartupFile();
             }
             // The same lazy load and "0" default apply to the JVM and thread maps below.
             HashMap<String, String> jvmParamsMap = AMCacheHandler.jvmParamsMap.get("0");
             inputProps.put("MaximumPermgenSize", jvmParamsMap.getOrDefault("maxPermgenSize", "0"));
             inputProps.put("MaximumJavaHeapSize", jvmParamsMap.getOrDefault("maxHeap", "0"));

             /**
              * Thead Conf params details
              */
             if(AMCacheHandler.threadsMap.isEmpty()){
                 AMCacheHandler.readThreadsConfFileProps();
             }
             HashMap<String, String> threadsMap = AMCacheHandler.threadsMap.get("0");
             inputProps.put("MainThread", threadsMap.getOrDefault("main", "0"));
             inputProps.put("URLMonitorThread", threadsMap.getOrDefault("URLMonitor", "0"));
             inputProps.put("KeyValueMonitorThread", threadsMap.getOrDefault("KeyValue_Monitor", "0"));
             inputProps.put("MQSeriesThread", threadsMap.getOrDefault("MQSeries", "0"));
             inputProps.put("DataCollectionThread", threadsMap.getOrDefault("DataCollection", "0"));
             inputProps.put("CustomMonitorThread", threadsMap.getOrDefault("CustomMonitor", "0"));
             inputProps.put("QueryMonitorThread", threadsMap.getOrDefault("QueryMonitor", "0"));

			 /**
			  * Free Edition License details
			  */
             JsonObject licenseDetails = FreeEditionDetails.getFreeEditionDetails().geNFSLicenseDetails();
             // Each optional value below is added only when present (non-null, and non-empty for
             // the array), which keeps nulls out of the Hashtable.
             if (licenseDetails != null) {
				inputProps.put("LicenseDetails", licenseDetails);
             }

			 /**
			  * Monitor count based on High count of monitors class child Mo
			  */
			 JsonArray monitorDetails = DBPerformanceUtil.getMonitorDetailsWithHugeChild();
			 if (monitorDetails != null && monitorDetails.size() > 0) {
				inputProps.put("ChildMoCountDetails", monitorDetails);
			 }

			 /**
			  * Monitor count details of each managed servers
			  */
			 if (EnterpriseUtil.isAdminServer()) {
				 inputProps.put("MASMonitorCount", DBPerformanceUtil.getManagedServerMonitorDetails());
			 }
			 String primaryKeyUpdatedTables = TrackerUtil.getMetrackDetailsValue("PrimaryKeyUpdatedTables", "DBSchemaPrimaryKeyUpdatedTables");
			 if (primaryKeyUpdatedTables != null) {
			     inputProps.put("PrimaryKeyUpdatedTables", primaryKeyUpdatedTables);
			 }
			 TrackerUtil.getCofiguredScheduleReportsCount(inputProps);

			 /**
			 * SAML related details
			 */
			inputProps.putAll(SAMLUtil.getMETrackerSAMLDetails());

			/**
			 * Virtual IP related details
			 */
			inputProps.put("IsVirtualIPEnabled", TrackerUtil.getVirtualIPStatus());

			/**
			 * Fetch the widgets details configures by user
			 */
			String widgetQuery = "SELECT 'PerformanceWidgets' AS WidgetType, count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (1,2,3,4) " +
					"UNION ALL " +
					"SELECT 'AvailabilityAndHealthWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (102,104,105,106,107,108,109,110,111,304) " +
					"UNION ALL " +
					"SELECT 'AlarmWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (51,52,53,54) " +
					"UNION ALL " +
					"SELECT 'MonitorGroupWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (201,202,203,204,205,206,21) " +
					"UNION ALL " +
					"SELECT 'UtilityWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (301,302,303)";
			// Each UNION ALL branch returns one row of a category label and the count of widgets
			// whose type is in that category's list; UNION ALL keeps all five rows even when their
			// counts match.
			TrackerUtil.loadQueryValuesInProperties(widgetQuery, "WidgetType", inputProps);
         }catch (Exception ex){
             AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the Configuration Details. Error Message :: "+ex.getMessage());
             ex.printStackTrace();
         }
	}

	/**
	 * Method to fetch the discovery details for updating to ME Tracker
	 * @param inputProps     Properties to load the discovery details
	 */
	private static void loadDiscoveryDetails(Properties inputProps) {
		try {
			JSONObject monitorsAddedViaAutoDiscovery = TrackerUtil.getMonitorsCountAddedViaAutoDiscovery();
			// Empty discovery results are left out, so the key appears only when at least one
			// count exists.
			if(monitorsAddedViaAutoDiscovery!= null && monitorsAddedViaAutoDiscovery.length() > 0){
				inputProps.put("MonitorsAddedViaAutoDiscovery", monitorsAddedViaAutoDiscovery);
			}
			JSONObject monitorsAddedViaADDM = TrackerUtil.getMonitorsCountAddedViaADDM();
			if(monitorsAddedViaADDM!=null && monitorsAddedViaADDM.length()>0){
				inputProps.put("MonitorsAddedViaADDM", monitorsAddedViaADDM);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: loadDiscoveryDetails() :: Exception occurred while fetching the Discovery Details. Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

    /**
     * Method to store the received global config values in AM_GLOBALCONFIG
     * @param query     Properties with all the global config queries
     */
    private void updateGlobalConfigValue(Properties query) {
        try{
            // Entries come from the remote "GLOBALCONFIG" group; each key names the global config
            // row to insert or update.
            if(!SecurityUtil.isValid(query)) {
                return;
            }
            Enumeration<?> primaryValues = query.propertyNames();
            while(primaryValues.hasMoreElements()) {
                try {
                    String key = (String) primaryValues.nextElement();
                    String value = query.getProperty(key);
                    // Only entries whose key and value both pass validation are stored; a failure
                    // on one entry is logged and the loop continues.
                    if(SecurityUtil.isValid(key) && SecurityUtil.isValid(value)){
			    		// The query prefix is removed, leaving only the value. For example,
			    		// "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=xyz" becomes "xyz", and
			    		// trim then drops surrounding spaces.
			    		if(value.contains("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=")){
			    			value = value.replace("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=", "");
                        }
			    		DBUtil.insertOrUpdateGlobalConfigValue(key, value.trim());
                    }
                }catch(Exception e) {
                    AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table in while loop. Error Message :: "+e.getMessage());
                    e.printStackTrace();
                }
            }
        }catch(Exception ex){
            AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table. Error Message :: "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Method to fetch the License Details for updating to ME Tracker
     * @param licenseProps     Properties to load the license details
     */
    private void loadLicenseDetails(Properties licenseProps){
    	try{
            // Addon status entries are copied straight into the license form; nothing is added
            // when the status is null.
            Properties addonStatus = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
            if (addonStatus != null) {
                licenseProps.putAll(addonStatus);
            }
    	}catch(Exception ex){
    		AMLog.logTrackerInfo("APMTracker :: loadLicenseDetails() :: Exception occurred while fetching the Addon License Details. :: Error Message :: "+ex.getMessage());
    		ex.printStackTrace();
    	}
    }

    /**
     * Method to get the proxy information
     * @return  Properties    proxy details.
     */
    private Properties getProxyDetails() {
       // Stays null when the proxy is disabled or reading the settings fails, and the METrack
       // calls then receive null.
       Properties proxyProp = null;
        try{
            // With the proxy enabled, the proxy settings are also written to the tracker proxy
            // file.
            if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
                proxyProp = ProxyUtil.getProxyProps();
				TrackerUtil.writeProxyprops();
            } else {
                // With the proxy disabled, any leftover tracker proxy file is deleted, as the log
                // message records.
                File trackerProxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
                if(trackerProxyFile.exists()){
                    trackerProxyFile.delete();
                    AMLog.logTrackerInfo("APMTracker :: getProxyDetails() :: Deleted METrackProxy.properties, since proxy is diabled");
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return proxyProp;
    }

    @Override
    public boolean isInitialized() {
        // Read by the process framework; becomes true once callMain returns.
        return isInitialized;
    }

    @Override
    public void shutDown() {
       try{
            // Admin servers write their software info at shutdown even when usage statistics are
            // off.
            if (EnterpriseUtil.isAdminServer()) {
                SWMgmtUtil.writeDownMASSWInfo();
            }
            boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			// METrack shutdown is signalled only when usage statistics are on and the server is an
			// admin server or a professional or cloud edition.
			if (isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
				 boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				// Proxy settings are re-read from ProxyUtil here instead of from getProxyDetails,
				// so the tracker proxy file is left as it is.
				if (isProxyConnection) {
					Properties proxyProp = ProxyUtil.getProxyProps();
					METrack.shutdown(proxyProp);
				} else {
					METrack.shutdown();
				}
            }
        }catch (Exception ex){
		   AMLog.logTrackerInfo("APMTracker :: shutDown() :: Exception occurred while shutdown ME Tracker. Error Message :: "+ex.getMessage());
		   ex.printStackTrace();
       }
    }

	/**
	 * Method to fetch the Microsoft apps monitor details for updating to ME Tracker
	 * @param inputProps     Properties to load the Microsoft apps monitor details
	 */
	public void loadMicrosoftAppsDetails(Properties inputProps) {
		try {
			// Each count is for one monitor type, filtered by the WHERE clause passed with it; the
			// quoted column names are sent as written.
			String iisWinrmCount = DBUtil.getArgsTableMonitorsCount("IIS-server", " WHERE \"mode\"='winrm'");
			String iisWinrmHttpsCount = DBUtil.getArgsTableMonitorsCount("IIS-server", " WHERE \"mode\"='winrm' AND \"Protocol\"='https'");
			String kerberosCountForActiveDirectory = DBUtil.getArgsTableMonitorsCount("ActiveDirectory", " WHERE \"kerberos\"='True'");
			String kerberosCountForDynamicsCRM = DBUtil.getArgsTableMonitorsCount("Microsoft Dynamics CRM", " WHERE \"kerberos\"='True'");
			String kerberosCountForDynamicsAX = DBUtil.getArgsTableMonitorsCount("MSDynamicsAX", " WHERE \"kerberos\"='True'");
			String kerberosCountForSFBServer = DBUtil.getArgsTableMonitorsCount("LyncServer", " WHERE \"kerberos\"='True'");
			String kerberosCountForBiztalk = DBUtil.getArgsTableMonitorsCount("BizTalkServer", " WHERE \"kerberos\"='True'");
			String kerberosCountForNPS = DBUtil.getArgsTableMonitorsCount("NetworkPolicyServer", " WHERE \"kerberos\"='True'");

			// setProperty rejects a null count with NullPointerException, which skips the
			// remaining counts and is logged by the catch.
			inputProps.setProperty("IISWinrmMode", iisWinrmCount);
			inputProps.setProperty("IISWinrmModeHttps", iisWinrmHttpsCount);
			inputProps.setProperty("ActiveDirectoryKerberosAuth", kerberosCountForActiveDirectory);
			inputProps.setProperty("DynamicsCRMKerberosAuth", kerberosCountForDynamicsCRM);
			inputProps.setProperty("DynamicsAXKerberosAuth", kerberosCountForDynamicsAX);
			inputProps.setProperty("SFBServerKerberosAuth", kerberosCountForSFBServer);
			inputProps.setProperty("BiztalkKerberosAuth", kerberosCountForBiztalk);
			inputProps.setProperty("NPSKerberosAuth", kerberosCountForNPS);
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadMicrosoftAppsDetails() :: Exception occurred while fetching Microsoft Apps monitor count details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
