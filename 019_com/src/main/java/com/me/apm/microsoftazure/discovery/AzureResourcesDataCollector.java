package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Azure discovery data collector using Azure Resource Management APIs.
 *
 * discover() is the CustomDCInf entry point and delegates to CheckAuthentication.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {
	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<>());
	private StringJoiner monitorErrorMessages = new StringJoiner("<br>");
	private int monitorError = 5;

	private List<String> currentVirtualMachines = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentStorageAccounts = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLDatabases = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentServiceBuses = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentKubernetes = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLManagedInstances = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentLoadBalancers = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentPremiumStorageAccounts = Collections.synchronizedList(new ArrayList<>());

	private boolean isOAuthMode = false;

	private boolean isInfoLogEnabled = false;
	private boolean isDetailedLogEnabled = false;

	private final Map<String, List<String>> listedResourceIds = new ConcurrentHashMap<>();

	/**
	 * Stays -1 until a monitor exists; evaluateTenantSubscriptions uses -1 to detect a tenant
	 * monitor not yet added.
	 */
	private long providerId = -1;
	private long resourceId = -1;
	private String subscriptionID = null;
	private String timeout = null;
	private String monitorType = "MicrosoftAzure";
	String monitorDisplayName = null;

	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	private int sqlDatabases = 0;

	private Properties accessToken = new Properties();
	private String selectedAzureServices = "";

	DiscoveryFilters discoveryFilter = null;
	private boolean isFilterEnabled = false;
	private int childDiscovery = 1;
	private boolean discoverAndUnmanage = false;
	private String deletedResourceAction = "Alert";
	private String servicesToStopDiscovery = "";
	private String monitorName;
	private String discoveryFilterRegex = ""; // NO I18N

	private Map<String, List<String>> azureServicesMapper = new HashMap<>();

	private boolean retryEnabled = false;

	private boolean associateToMG = false;
	private boolean autoscalingEnabled = false;
	private String autoScalingSeverity = "Warning";
	private String autoScalingAlerts = "Created";
	private boolean createAutoScalingAlertEnabled = false;
	private long lastDiscoveredTime = -1;
	private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
	private Map<String, List<String>> deletedResources = new ConcurrentHashMap<>();

	/**
	 * Static, so the map is shared by every collector instance and entries persist across runs.
	 */
	private static Map<Long, StringBuilder> inventoryMetrics = new ConcurrentHashMap<>();
	private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
	private boolean isPollIntervalAndDiscoveryIntervalSame = false;

	AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
	private AtomicInteger existingMonitorsCount = new AtomicInteger(0);
	AtomicInteger deletedManagedResourcesCount = new AtomicInteger(0);
	AtomicInteger deletedUnManagedResourcesCount = new AtomicInteger(0);
	private AtomicInteger totalUnManagedCount = new AtomicInteger(0);
	Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());
	Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<>());
	CloudUtility cloudUtility = CloudUtility.getInstance();
	Properties licenseProps = FreeEditionDetails.getLicenseInfoProperties();
	Map<String, String> auditMessages = new HashMap<>();
	private static boolean includeServerNameToSQLDB = false;

	boolean allowChildDiscovery = false;

	private boolean isTenantOnboarding = false;
	private JSONArray tenantSubscriptions = null;
	private String subscriptionScope = "AllSubscriptions";
	private boolean autoAddSubscriptions = false;
	private final List<String> selectedSubscriptionIds = new ArrayList<>();

	private Set<String> tenantCreatedSubscriptions = null;

	private boolean tagFilterEnabled = false;
	// Resource IDs excluded by the tag filter.
	private final Set<String> tagUnmatchedResources = ConcurrentHashMap.newKeySet();
	private final AtomicInteger tagNotJudgedCount = new AtomicInteger(0);
	private final Set<String> tagUnjudgedSubscriptions = new LinkedHashSet<>();
	private Map<String,List<String>> tagIncludeMap = new HashMap<>();
	private Map<String,List<String>> tagExcludeMap = new HashMap<>();
	private String tagIncludeOperator = "Or"; //NO I18N
	private String tagExcludeOperator = "Or"; //NO I18N
	private Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
	private boolean resourceGroupTagsUnavailable = false;
	// Global config am.azure.tenant.unmatched.subscription.action: "Delete" enables it, default "Unmanage".
	private static boolean deleteUnmatchedSubscriptionMonitors = false;
	/**
	 * Static and concurrent, so entries persist across collector instances and runs.
	 */
	private static final Set<Long> TENANT_SETTINGS_HEALED = ConcurrentHashMap.newKeySet();
	// Global config: am.azure.inherit.resourcegroup.tag.filter (default true).
	private static boolean inheritResourceGroupTags = true;
	// Global config: am.azure.tag.filter.include.priority (default false).
	private static boolean tagIncludeWinsOnConflict = false;
	public static long discoverResourcesFromLastNDays = 0L;
	public static boolean isCreationTimeBasedDiscoveryEnabled = false;

	static {
		try {
			String discoverResourcesDaysConfigValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.discover.resources.from.last.ndays", "0"); //NO I18N
			Long parsedDiscoverResourcesDaysValue = AMSecurityUtil.parseLong(discoverResourcesDaysConfigValue, false);
			// Null, zero, negative or unparsable values all collapse to 0, so "30" keeps 30 days
			// while "-5" or "abc" gives 0 and leaves the feature off.
			discoverResourcesFromLastNDays = parsedDiscoverResourcesDaysValue != null && parsedDiscoverResourcesDaysValue > 0L ? parsedDiscoverResourcesDaysValue : 0L;
			// Derived from the day count, so it is true only when at least one day was configured;
			// both fields keep their defaults if the config read throws.
			isCreationTimeBasedDiscoveryEnabled = discoverResourcesFromLastNDays > 0L;
		} catch (Exception e) {
			AMLog.debug("Azure::AzureResourcesDataCollector::static{}::Exception while loading global config 'am.azure.discover.resources.from.last.ndays'::Exception::"+e.getMessage());//NO i18n
		}
	}
	static {
		try {
			String includeServerNameToSQLDBStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.include.server.name.to.sqldb", "false"); //NO I18N
			// Only "true" in any case enables it; a failed config read leaves it false.
			includeServerNameToSQLDB = "true".equalsIgnoreCase(includeServerNameToSQLDBStr);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.include.server.name.to.sqldb'::Error - " + e.getMessage());//NO I18N
		}
	}

	static {
		try {
			String actionOnUnmatchedSubscription = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tenant.unmatched.subscription.action", "Unmanage"); //NO I18N
			// Only "Delete" in any case switches to deleting; every other value, and a failed
			// config read, keeps the unmanage default.
			deleteUnmatchedSubscriptionMonitors = "Delete".equalsIgnoreCase(actionOnUnmatchedSubscription); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.tenant.unmatched.subscription.action'::Error - " + e.getMessage());//NO I18N
		}
	}

	static {
		try {
			// Only "true" in any case enables it; a failed config read leaves it false.
			tagIncludeWinsOnConflict = "true".equalsIgnoreCase(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.filter.include.priority", "false")); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.tag.filter.include.priority'::Error - " + e.getMessage());//NO I18N
		}
	}
	static {
		try {
			String inheritResourceGroupTagsStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.inherit.resourcegroup.tag.filter","true"); //NO I18N
			// Any value other than "false" (case-insensitive) keeps inheritance on, so "no" or a
			// typo still inherits resource group tags.
			inheritResourceGroupTags = !"false".equalsIgnoreCase(inheritResourceGroupTagsStr); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.inherit.resourcegroup.tag.filter'::Error - " + e.getMessage()); //NO I18N
		}
	}

	public static AzureResourcesDataCollector getInstance() {
		// Each call builds a new collector, so per-run state in instance fields is never shared
		// between runs; only static fields are.
		return new AzureResourcesDataCollector();
	}

	/**
	 * Lists the tenant's subscriptions and returns the authentication verdict
	 * ("authentication" = passed/failed) with its message ("error").
	 * A failed, partial or empty list, or a refusal by the tag filter for a new
	 * tenant monitor, yields "failed".
	 */
	private Properties evaluateTenantSubscriptions(Properties props, Properties apiProps) {
		Properties tenantResult = new Properties();
		// Starts as failed so every branch except the final one returns a failed verdict.
		String authenticated = "failed";
		String errorMsg = "";
		String tagAddRefusal = null;
		// Clear any stale isListIncomplete flag before the list call.
		apiProps.remove("isListIncomplete");
		// Overwrites any list from an earlier call; later code reads this field, so a failed or
		// partial list must leave it null.
		tenantSubscriptions = AzureResourcesUtil.listTenantSubscriptions(apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, props.getProperty("TenantID"), resourceId);

		// A partially loaded list is treated like a failed list call.
		if (tenantSubscriptions != null && "true".equals(String.valueOf(apiProps.get("isListIncomplete")))) {
			// defaultString keeps a null API error from printing as "null" in the message.
			String azureError = StringUtils.defaultString(AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", "", "", monitorType));
			// The count of subscriptions read is taken before the field is cleared below.
			errorMsg = StringUtils.trimToEmpty(FormatUtil.getString("am.azure.onboarding.tenant.subscriptions.incomplete", new String[]{String.valueOf(tenantSubscriptions.length()), azureError}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::CheckAuthentication()::Partial '/subscriptions' list, onboarding and reconcile skipped this poll::TenantID::"+props.getProperty("TenantID")+"::Read::"+tenantSubscriptions.length()+"::Error - "+azureError);
			// Clearing the partial list keeps onboarding and reconcile from acting on an
			// incomplete subscription set this poll.
			tenantSubscriptions = null;
		} else if(tenantSubscriptions == null) {
			errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", "", "", monitorType);
			errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed", new String[]{errorMsg});
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::CheckAuthentication()::Error invoking '/subscriptions' list API::TenantID::"+props.getProperty("TenantID")+"::Error - "+errorMsg);
		} else if (tenantSubscriptions.length() == 0) {
			// List call succeeded but returned no subscription.
			errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.no.subscriptions");
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::CheckAuthentication()::No readable subscription found under TenantID::"+props.getProperty("TenantID"));
		} else if (resourceId == -1 && tagFilterEnabled && (tagAddRefusal = tagFilterAddRefusal(props.getProperty("TenantID"))) != null) {
			// Adding a new tenant monitor is refused when the tag filter disallows it.
			errorMsg = tagAddRefusal;
		} else {
			// Reached only for a complete, non-empty list with no tag refusal.
			authenticated = "passed";
			errorMsg = FormatUtil.getString("am.webclient.azure.discovery.passed");
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::CheckAuthentication()::Authentication passed for TenantID::"+props.getProperty("TenantID")+"::Subscriptions under this tenant::"+tenantSubscriptions.length());
		}
		tenantResult.setProperty("authentication", authenticated);
		tenantResult.setProperty("error", errorMsg);
		return tenantResult;
	}


	/**
	 * OAuth authentication check for a tenant; delegates to evaluateTenantSubscriptions.
	 */
	private Properties checkTenantAuthenticationWithOAuth(Properties props) {
		Properties apiProps = new Properties();
		// These flags ask the API helper to inspect error responses, retry if enabled, and expose
		// response headers to the calls that follow.
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		// The proxy check is refreshed for the management host before the list call and replaces
		// any earlier entry for that host.
		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::checkTenantAuthenticationWithOAuth()::TenantID::"+props.getProperty("TenantID")+"::ProviderID::"+providerId);
		return evaluateTenantSubscriptions(props, apiProps);
	}

	@Override
	public Properties discover(Properties props) {
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}
}
