/*
 * Schedules and sends product usage statistics to the ME Tracker service. callMain checks the host
 * domain and edition and starts a thread that sets up two daemon timers. Each timer calls
 * dataUpload, which honours the "usagestatistics" setting and proxy configuration. It then builds
 * one Properties per tracker form from database queries, plugin, license and configuration
 * sources, and pushes them together through METrack. The isInitialized flag reports when callMain
 * has finished, and shutDown closes the tracker session under similar setting and edition checks.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBPerformanceUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.google.gson.JsonArray;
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
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joor.Reflect;
import org.w3c.dom.Element;

public class APMTracker implements RunProcessInterface {

	/**
	 * Set to true only when callMain returns, on every path: during data pre-population, after
	 * starting or skipping the tracker, and after a caught exception.
	 */
	private boolean isInitialized = false;

	@Override
	public void callMain(String[] strings) {
		try {
			// Boolean.getBoolean reads a JVM system property, not a config value, so
			// pre-population mode skips all tracker setup yet still marks the process as
			// initialized.
			if (Boolean.getBoolean("isDataPrePopulationStart")) {
				isInitialized = true;
				return;
			}
			
			/* Inserts ME Tracker Timestamp details */
			TrackerUtil.insertMETrackerTimeStampDetails();

			/* Writes the uninstall properties for the DataPush */
			TrackerUninstallUtil.writeUninstallProps(null);

			// The canonical host name can trigger a DNS lookup. If that throws, the catch below
			// skips the tracker entirely.
			String domainName = InetAddress.getLocalHost().getCanonicalHostName();
			// Matching is case-insensitive because the host name is lower-cased before the
			// contains check.
			boolean isValidDomain = domainName != null && !domainName.toLowerCase().contains("corp.example");

			Boolean isValidBuildType = EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition();

			if (isValidDomain && isValidBuildType) {
				// initMETracker runs on its own thread and is not joined, so callMain returns, and
				// sets isInitialized, without waiting for the timers to be scheduled.
				new Thread(() -> {
					initMETracker();
				}).start();
				
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
			} else if (!isValidDomain) {
				AMLog.logTrackerInfo(
						"APMTracker :: ME Tracker Thread is not Initialized. Reason: Build installed in our internal domain.");
			} else {
				AMLog.logTrackerInfo(
						"APMTracker :: ME Tracker Thread is not Initialized. Reason: Build type is different.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		isInitialized = true;
	}

	/**
	 * Initialize ME Tracker push.
	 */
	public void initMETracker() {
		try {

			// A daemon timer does not keep the JVM alive at shutdown. This one fires a single
			// upload after 60 000 ms and then cancels itself, which ends its thread.
			java.util.Timer timer = new java.util.Timer(true);// first push after 60 sec
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					dataUpload();
					timer.cancel();
				}

			}, 60000);
			// 1 800 000 ms is 30 minutes. Because the one-shot timer runs at 60 s, the first two
			// uploads arrive 60 s and 30 min after this method runs.
			long delay = 1800000L;

			// push every week, every day for user type "T"
			long timeperiod = 1000L * 60 * 60 * 24 * 7;

			Reflect licenseDetails;
			try {
				// The license class is loaded by reflection. If it cannot be found or the call
				// fails, the exception is caught and the weekly period is kept.
				licenseDetails = Reflect.on("com.adventnet.appmanager.server.framework.FreeEditionDetails")
						.call("getFreeEditionDetails");

				String usertype = licenseDetails.call("getUserType").toString();
				if ("T".equals(usertype.trim())) {
					// Trial-type ("T") licenses push daily: 86 400 000 ms.
					timeperiod = 1000L * 60 * 60 * 24;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			java.util.Timer time = new java.util.Timer(true);
			// scheduleAtFixedRate keys each run to the original start time, so a slow upload makes
			// later runs catch up rather than drift.
			time.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					dataUpload();
				}

			}, delay, timeperiod);

		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: initMETracker() :: Exception occurred while initialize a ME Tracker data push. Error Message: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Handles the ME Tracker data provide for respective form
	 */
	private void dataUpload() {
		try {
			// The opt-in flag is read on every run, not once at start-up, so turning usage
			// statistics off takes effect at the next timer tick without a restart.
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			TrackerUninstallUtil.updateDataPushStatus(isUpload);

			/* DataPush :: Application startup process details */
			TrackerUtil.saveProcessStartupDetailsinDB();

			if (isUpload) {

				// Null when no proxy is configured or the lookup failed; METrack and the other
				// calls below receive that null as is.
				Properties proxyProp = getProxyDetails();

				// Database code passed to METrack: 3 for PostgreSQL, 2 for SQL Server, and 1 for
				// any other database.
				int databaseType = 1;
				if (DBQueryUtil.isPgsql()) {
					databaseType = 3;
				} else if (DBQueryUtil.isMssql()) {
					databaseType = 2;

				}
				// A new METrack is built on every upload, and appStart runs before the user and
				// usage updates that follow.
				METrack tracker = new METrack(TrackerUtil.CONF_DIR, PureUtils.rootDir, null, null, null, false, proxyProp, null, databaseType);
				tracker.appStart();

				METrack.updateUserDetails(proxyProp);

				updateUsageStatics(proxyProp);

				AMLog.logTrackerInfo("APMTracker :: dataUpload :: Data has updated to the ME Tracker Application");
			} else if (!isUpload) {
				AMLog.logTrackerInfo(
						"APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: dataUpload() :: Exception occurred while uploading a data to ME Tracker. Error Message: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Update the usage details to ME tracker
	 */
	private void updateUsageStatics(Properties proxyProps) {
		try {

			String buildNumber = AppManagerUtil.getAPMBuildNumber();

			// Load all the values in HashMap
			HashMap<String, Properties> formDetails = new HashMap<>();
			// Seeds one empty Properties per known form name, so the later loaders can write into
			// forms that no query fills.
			TrackerUtil.TRACKER_FORM_DETAILS.forEach(formName -> {
				Properties properties = formDetails.put(formName, new Properties());
			});

			// Fetch the query details from the query view
			Element selectQueryEle = METrack.getZCUtil().viewRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"), null, proxyProps).getDocumentElement();

			if (selectQueryEle != null) {
				LoadQuery lq = new LoadQuery(selectQueryEle);
				if (lq != null) {
					// Sets the Query output mapped in the particular Key-Value pair
					for (Map.Entry<String, String> queryMapping : TrackerUtil.queryFormMapping.entrySet()) {

						Properties queryDetails = lq.getLoadQuery(queryMapping.getKey());
						String formName = queryMapping.getValue();
						loadValuesInProperties(queryDetails, formDetails.get(formName));
					}

					// Sets the Details related to server.
					Properties inputload = formDetails.get("inputload");

					// The "All" group holds server-wide queries and goes through
					// loadMainQueryDetails, which picks single-row or multi-row loading per key.
					loadMainQueryDetails(lq.getLoadQuery("All"), inputload);

					// Additional Postgres specific queries
					if (DBQueryUtil.isPgsql()) {
						loadValuesInProperties(lq.getLoadQuery("POSTGRESQL"), inputload);
					}
				}
			}

			/*
			 * Values that do not come from the queries are set manually
			 */
			loadBasicDetails(formDetails.get("inputload"));

			/*
			 * Set Plugins details (OPM & OPM+) Values are available from PluginUtil to
			 * sends them.
			 */
			loadOPMDetails(formDetails.get("inputload"));

			// loadConfigurationDetails also calls loadOPMDetails, so the plugin flags end up in
			// both "inputload" and "inputConfigDetails".
			loadConfigurationDetails(formDetails.get("inputConfigDetails"));

			/* Set license details about addons purchased/not purchased */
			loadLicenseDetails(formDetails.get("inputlicense"));

			/* Load EUM details to send */
			WEBTableMETrackerUtil.loadEUMDetails(formDetails.get("inputWebTeam"));

			/* Load the errors to push */
			TrackerErrorUtil.loadErrorDetails(formDetails.get("inputErrorLogs"));

			/*
			 * Multiform record is used to update all the values at one shot.
			 */
			ApplicationData appData = new ApplicationData();

			// BuildNumber is set on every form last, overriding any value a query or loader
			// produced under that key, and then each form is added as one record.
			for (Map.Entry<String, Properties> trackerDetails : formDetails.entrySet()) {
				Properties formValues = trackerDetails.getValue();

				// Applicable for all the forms.
				formValues.setProperty("BuildNumber", buildNumber);

				appData.addRecord(trackerDetails.getKey(), formValues);
			}

			// All forms go out in a single multi-form request rather than one request per form.
			METrack.updateMultiFormdData(appData, proxyProps);

			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker.");

		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while sending data. Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * To set the query output to Properties
	 * 
	 * @param queryProps
	 * @param resultProps
	 */
	private void loadValuesInProperties(Properties queryProps, Properties resultProps) {
		try {
			// The Properties maps a result key name to an SQL query, and each query is run and
			// merged into resultProps in turn.
			Enumeration<?> queryValues = queryProps.propertyNames();

			while (queryValues.hasMoreElements()) {
				String key = (String) queryValues.nextElement();
				String query = queryProps.getProperty(key);

				loadQueryValuesInProperties(query, key, resultProps);
			}

		} catch (Exception e) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output. Error Message :: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Add formatted query output to the properties.
	 * 
	 * @param query
	 * @param name
	 * @param resultProps
	 */
	private void loadQueryValuesInProperties(String query, String name, Properties resultProps) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// Each row adds one entry: the key comes from the column named like the query key, and
			// the value from column 2. Later rows with the same cleaned key overwrite earlier
			// ones.
			while (rs.next()) {
				String type = rs.getString(name);
				// Whitespace, '-', '/', '.', '(' and ')' are stripped from the key, so a row
				// labelled "Windows 2008 (R2)" is stored under "Windows2008R2".
				final Matcher matcher = Pattern.compile("[\\s\\-\\/\\.()]").matcher(type);
				String value = rs.getString(2);
				resultProps.setProperty(matcher.replaceAll(""), value);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadValuesInProperties() :: Exception occurred while executing the Query. Query Name :: "
							+ name + " :: Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			// The result set is closed in finally, so it is released even when a row fails partway
			// through the loop.
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Sets the single db column values to the properties frame.
	 * 
	 * @param query
	 * @param name
	 * @param resultProps
	 */
	private void loadSingleColumnQueryValuesInProperties(String query, String name, Properties resultProps) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read, and its value is stored under the query key itself from
			// the column of that name; further rows are ignored.
			if (rs.next()) {
				resultProps.setProperty(name, rs.getString(name));
			}

		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: sendUsageDetails() :: Exception occurred while executing the Query. Query Name :: "
							+ name + " :: Error Message :: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Load the query values of this particular server.
	 * 
	 * @param mainQueries
	 * @param inputload
	 */
	private void loadMainQueryDetails(Properties mainQueries, Properties inputload) {

		try {

			Enumeration<?> primaryValues = mainQueries.propertyNames();

			while (primaryValues.hasMoreElements()) {
				String key = (String) primaryValues.nextElement();
				String query = mainQueries.getProperty(key);

				// On databases other than PostgreSQL, "monitortype" always takes the multi-row
				// path, even if it is listed as a single-column query; on PostgreSQL it follows
				// the general rule below.
				if ("monitortype".equals(key) && !DBQueryUtil.isPgsql()) {
					loadQueryValuesInProperties(query, key, inputload);
				} else {
					if (TrackerUtil.singleColumnQuery.contains(key)) {
						loadSingleColumnQueryValuesInProperties(query, key, inputload);
					} else {
						loadQueryValuesInProperties(query, key, inputload);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the basic values to be added.
	 * 
	 * @param inputload
	 */
	private static void loadBasicDetails(Properties inputload) {
		try {
			// Sets the "did" value from the global config
			if (DBUtil.hasGlobalConfigValue("did")) {
				// "did" is copied only when the global config holds it, so the form has no "did"
				// key otherwise.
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
	 * Loads the Plugin related details to the properties and send
	 * 
	 * @param inputload
	 */
	public static void loadOPMDetails(Properties inputload) {
		try {
			// Flags are sent as the strings "true"/"false" because Properties values must be
			// strings.
			String isOPMPlus = PluginUtil.isOPMPlus() ? "true" : "false";
			String isOPMPlusElBasedLic = PluginUtil.isOPMPlusElBasedLic() ? "true" : "false";
			String isPlugin = PluginUtil.isPlugin() ? "true" : "false";

			inputload.setProperty("IsOPMPlus", isOPMPlus);
			inputload.setProperty("IsOPMPlusElementBasedLicense", isOPMPlusElBasedLic);
			inputload.setProperty("IsPlugin", isPlugin);

			// The plugin-specific IDs and version are added only in plugin mode; a null ID or
			// customer ID is skipped instead of being written.
			if (PluginUtil.isPlugin()) {
				String opmDID = TrackerUtil.getOPMDID();
				String customerId = TrackerUtil.getOPMMeTrackerCustomerId();

				if (opmDID != null) {
					inputload.setProperty("OPMDID", opmDID);
				}

				if (customerId != null) {
					inputload.setProperty("OPMCustomerId", customerId);
				}

				inputload.setProperty("OPMBuildNumber", String.valueOf(RequestUtil.getOPMVersion()));
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Configured details like hugemonitor child count details and additional
	 * configurations provided to the server for tracking.
	 * 
	 * @param inputProps
	 */
	private static void loadConfigurationDetails(Properties inputProps) {

		try {

			loadOPMDetails(inputProps);

			/* To monitor the different edition roles and licenses */
			inputProps.put("Edition", TrackerUninstallUtil.getProductEditionProp(EnterpriseUtil.getServerType()));
			inputProps.put("LoadFactor", LoadFactorCalculator.getLoadFactor());
			inputProps.put("IsAPMStartedAsService", System.getProperty("am.server.service", "false"));
			JsonArray monitorDetails = DBPerformanceUtil.getMonitorDetailsWithHugeChild();
			// Monitor details are added only when the array is non-empty.
			if (monitorDetails != null && monitorDetails.size() > 0) {
				inputProps.put("ChildMoCountDetails", monitorDetails);
			}

			// The managed-server monitor count is added only on an admin server.
			if (EnterpriseUtil.isAdminServer()) {
				inputProps.put("MASMonitorCount", DBPerformanceUtil.getManagedServerMonitorDetails());
			}

			// Used to track the table details when primary key is updated
			String primaryKeyUpdatedTables = TrackerUtil.getMetrackDetailsValue("PrimaryKeyUpdatedTables",
					"DBSchemaPrimaryKeyUpdatedTables");
			if (primaryKeyUpdatedTables != null) {
				inputProps.put("PrimaryKeyUpdatedTables", primaryKeyUpdatedTables);
			}
			
			//SAML Configured details
			inputProps.putAll(SAMLUtil.getMETrackerSAMLDetails());
		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Load the license details for the monitors
	 * 
	 * @param licenseProps
	 */
	private void loadLicenseDetails(Properties licenseProps) {
		try {
			// The same reflective lookup as in initMETracker; get() unwraps the Reflect result so
			// it can be cast to Properties.
			Reflect licenseDetails = Reflect.on("com.adventnet.appmanager.server.framework.FreeEditionDetails")
					.call("getFreeEditionDetails");

			Properties addonStatus = (Properties) (licenseDetails.call("getAddonStatus").get());
			// A null addon map or a null target form leaves the license form unchanged.
			if (addonStatus != null && licenseProps != null) {
				licenseProps.putAll(addonStatus);
			}

		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadLicenseDetails() :: Exception occurred while fetching the Addon License Details. :: Error Message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Gets the proxy properties to send the data.
	 */
	private Properties getProxyDetails() {
		Properties proxyProp = null;
		try {
			// When a proxy is enabled, its properties are also written to the tracker proxy file.
			if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
				proxyProp = ProxyUtil.getProxyProps();
				TrackerUtil.writeProxyprops();
			} else {
				File trackerProxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
				// When the proxy is disabled, any leftover tracker proxy file is deleted, and the
				// method returns null.
				if (trackerProxyFile.exists()) {
					trackerProxyFile.delete();
					AMLog.logTrackerInfo(
							"APMTracker :: getProxyDetails() :: Deleted METrackProxy.properties, since proxy is diabled");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return proxyProp;
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * To stop metrack thread when application shutdown.
	 */
	public void shutDown() {
		try {
			// Admin servers write their software info before the tracker shutdown, regardless of
			// the usage-statistics setting.
			if (EnterpriseUtil.isAdminServer()) {
				SWMgmtUtil.writeDownMASSWInfo();
			}
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");

			// The shutdown condition also covers cloud editions and compares the server type
			// directly, so it is not the same check callMain uses to start the tracker.
			if (isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER)
					|| EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
				boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");

				// The proxy variant of METrack.shutdown is used only when "useproxy" is set at
				// shutdown time.
				if (isProxyConnection) {
					Properties proxyProp = ProxyUtil.getProxyProps();
					METrack.shutdown(proxyProp);
				} else {
					METrack.shutdown();
				}
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo(
					"APMTracker :: shutDown() :: Exception occurred while shutdown ME Tracker. Error Message :: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

}
