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
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.util.Arrays;
import java.util.Locale;
import org.json.JSONObject;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import java.util.concurrent.CompletableFuture;
import java.text.MessageFormat;
import com.me.apm.microsoftazure.billing.AzureBillingDataCollector;
import com.me.apm.microsoftazure.quotas.AzureQuotasDataCollector;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.server.audit.AuditUtil;
import java.util.stream.Collectors;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Azure discovery data collector using Azure Resource Management APIs.
 *
 * discover() is the CustomDCInf entry point and delegates to CheckAuthentication.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {
	/**
	 * Proxy settings looked up per host with ProxyUtil.proxyCheck. The entry for the management
	 * host is refreshed before the first calls in CheckAuthentication and callMain, and the same
	 * map is handed to every CloudUtility.getResponse call and to the billing and quota
	 * collectors.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	/**
	 * Messages reported as the discovery error. It is a synchronized list because the eight
	 * parallel discovery tasks add to it at the same time. callMain replaces it with a new list
	 * once authentication passes and at the end joins it with "<br>" into custom_dc_error_message.
	 */
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Monitor-level messages from billing, client secret checks and autoscaling alerts. They are
	 * joined with "<br>" and written through CloudUtility.getMonitorErrorMessage together with
	 * monitorError.
	 */
	private StringJoiner monitorErrorMessages = new StringJoiner("<br>");
	/**
	 * Starts at 5. It is changed only by combining it with another code through
	 * AzureResourcesUtil.getMonitorErrorCode, or by being set to 1 when autoscaling severity is
	 * Critical and a resource was created or deleted.
	 */
	private int monitorError = 5;

	/**
	 * Azure resource ids kept by this poll for each fixed monitor type. The parsers add to them
	 * and the creation window filter removes from them; invokeToDeleteOrUnmanageMonitors merges
	 * them into one list, and parseAndGetRunningVMsCount counts only VMs found in the first list.
	 * They are synchronized because the parallel tasks fill them.
	 */
	private List<String> currentVirtualMachines = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentStorageAccounts = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLDatabases = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentServiceBuses = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentKubernetes = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLManagedInstances = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentLoadBalancers = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentPremiumStorageAccounts = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Set in CheckAuthentication when DiscoveryMode is "AzureOAuth". When true, requests carry no
	 * RequestHeaders from accessToken and authenticate through providerId instead.
	 */
	private boolean isOAuthMode = false;

	/**
	 * True only when the AMLog level is 4; then full API responses are written at debug level.
	 */
	private boolean isInfoLogEnabled = false;
	/**
	 * Taken from CloudUtility.disableLoggingResponseOver3Hrs. When true, the per-resource and
	 * per-subscription listing and filter logs are written.
	 */
	private boolean isDetailedLogEnabled = false;

	/**
	 * Resource ids each listing returned, keyed by monitor type. logResourcesListed fills it only
	 * when detailed logging is on, and logResourceFilterResults compares it with the ids that were
	 * kept.
	 */
	private final Map<String, List<String>> listedResourceIds = new ConcurrentHashMap<>();

	/**
	 * Stays -1 until an OAuth provider id is parsed from OAuthVal.
	 */
	private long providerId = -1;
	/**
	 * -1 means the monitor is not saved yet; several branches treat that as first-time onboarding.
	 */
	private long resourceId = -1;
	private String subscriptionID = null;
	/**
	 * The Timeout argument as text, copied into VM and SQL database rows.
	 */
	private String timeout = null;
	private String monitorType = "MicrosoftAzure";
	String monitorDisplayName = null;

	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	/**
	 * Running total of SQL databases across every SQL server of the subscription. It is an
	 * instance field because getSQLDatabases is called once per server, and
	 * parseDiscoverSQLDatabase reports the total after all servers are done.
	 */
	private int sqlDatabases = 0;

	/**
	 * Holds the RequestHeaders returned by AzureResourcesUtil.getAccessTokenProps during
	 * CheckAuthentication. Every later non-OAuth request copies them from here.
	 */
	private Properties accessToken = new Properties();
	/**
	 * Comma-joined service names after validation. The discovery methods test membership with
	 * String.contains on this text.
	 */
	private String selectedAzureServices = "";

	/**
	 * Built only when AzureChildDiscovery is 2 and a regex is given; isFilterEnabled tells the
	 * pattern helper whether to use it.
	 */
	DiscoveryFilters discoveryFilter = null;
	private boolean isFilterEnabled = false;
	/**
	 * 0 discovers every resource unmanaged, 1 discovers without a name filter, and 2 requires
	 * DiscoveryFilterRegex. validateAndSetMonitorArguments resets any other value to 1.
	 */
	private int childDiscovery = 1;
	private boolean discoverAndUnmanage = false;
	/**
	 * One of Alert, Stop, Unmanage or Delete. With Delete, the deleted-resource threshold warning
	 * and the scale set warning are skipped.
	 */
	private String deletedResourceAction = "Alert";
	/**
	 * Services whose discovery is halted. When a cloud monitor limit or the unmanaged max
	 * threshold is reached, callMain sets it to every selected service.
	 */
	private String servicesToStopDiscovery = "";
	private String monitorName;
	private String discoveryFilterRegex = ""; // NO I18N

	/**
	 * Ids kept by parseAzureServices for each generic service type. A key's presence also marks
	 * that the type's header triple was already added, and invokeToDeleteOrUnmanageMonitors adds
	 * all of its lists to the current ids.
	 */
	private Map<String, List<String>> azureServicesMapper = new HashMap<>();

	private boolean retryEnabled = false;

	private boolean associateToMG = false;
	private boolean autoscalingEnabled = false;
	private String autoScalingSeverity = "Warning";
	private String autoScalingAlerts = "Created";
	private boolean createAutoScalingAlertEnabled = false;
	/**
	 * Last discovery time read from ConfMonitorUtil just before discovery starts; the
	 * created-resource checks compare creation times with it.
	 */
	private long lastDiscoveredTime = -1;
	/**
	 * Created and gone resources by monitor type, each with a list of names;
	 * alertCreatedOrDeletedResources turns them into monitor messages.
	 */
	private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
	private Map<String, List<String>> deletedResources = new ConcurrentHashMap<>();

	/**
	 * Static cache of inventory count lines per monitor resource id, shared by all instances. A
	 * poll without child discovery reports the counts of the last discovery from here.
	 */
	private static Map<Long, StringBuilder> inventoryMetrics = new ConcurrentHashMap<>();
	/**
	 * Count lines built during this discovery. The parallel parsers append to it inside blocks
	 * synchronized on this builder.
	 */
	private StringBuilder inventoryMetricsInCONFFormat = new StringBuilder();
	/**
	 * True when pollintervalinmin is non-blank and equals discoverInterval. Every poll then
	 * discovers, so the counts are not cached.
	 */
	private boolean isPollIntervalAndDiscoveryIntervalSame = false;

	/**
	 * Discovered resource count. The parsers raise it, the creation window filter lowers it, and
	 * callMain uses it to work out how many new monitors would be added.
	 */
	AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
	/**
	 * Set during invokeToDeleteOrUnmanageMonitors, together with the two deleted counters, and
	 * read by callMain to work out new monitors and the deletion warning.
	 */
	private AtomicInteger existingMonitorsCount = new AtomicInteger(0);
	AtomicInteger deletedManagedResourcesCount = new AtomicInteger(0);
	AtomicInteger deletedUnManagedResourcesCount = new AtomicInteger(0);
	private AtomicInteger totalUnManagedCount = new AtomicInteger(0);
	/**
	 * Rows and header lines for each child monitor type. Each header list is filled with the start
	 * marker, the column line and the end marker in that order, which
	 * buildConfOutputFromDiscoveredMonitors reads at indexes 0, 1 and 2.
	 */
	Map<String, List<String>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<>());
	Map<String, List<String>> monitorsHeadersMap = Collections.synchronizedMap(new HashMap<>());
	CloudUtility cloudUtility = CloudUtility.getInstance();
	/**
	 * Read once per instance; callMain and onboarding take availableLicenses from it.
	 */
	Properties licenseProps = FreeEditionDetails.getLicenseInfoProperties();
	/**
	 * Audit texts keyed by message key, so each key is audited once per poll. They are sent
	 * through auditDiscoveryError at the end of the poll; with none, the stored discovery error
	 * for this resource is removed.
	 */
	Map<String, String> auditMessages = new HashMap<>();
	/**
	 * When true, the SQL database display name gets the server name appended.
	 */
	private static boolean includeServerNameToSQLDB = false;

	/**
	 * Copied from the allowChildDiscovery property; true marks a discovery cycle. callMain clears
	 * it when a cloud monitor limit or the unmanaged max threshold is crossed.
	 */
	boolean allowChildDiscovery = false;

	private boolean isTenantOnboarding = false;
	/**
	 * Subscriptions listed for the tenant in CheckAuthentication. It is null when the list failed
	 * or was partial, and then the table, summary and onboarding steps do nothing.
	 */
	private JSONArray tenantSubscriptions = null;
	/**
	 * AllSubscriptions or SelectSubscriptions; subscription monitors are always reset to
	 * AllSubscriptions.
	 */
	private String subscriptionScope = "AllSubscriptions";
	private boolean autoAddSubscriptions = false;
	/**
	 * Ids chosen for SelectSubscriptions. They are cleared and refilled on every
	 * validateAndSetMonitorArguments call.
	 */
	private final List<String> selectedSubscriptionIds = new ArrayList<>();

	/**
	 * Lazily loaded ids of subscription monitors created by this tenant; null means not read yet
	 * in this cycle.
	 */
	private Set<String> tenantCreatedSubscriptions = null;

	/**
	 * True when at least one include or exclude tag rule parsed; set at the end of
	 * validateAndSetMonitorArguments.
	 */
	private boolean tagFilterEnabled = false;
	// Resource IDs excluded by the tag filter.
	private final Set<String> tagUnmatchedResources = ConcurrentHashMap.newKeySet();
	/**
	 * Resources the tag filter could not judge and therefore kept; reported in the tag filter
	 * summary log.
	 */
	private final AtomicInteger tagNotJudgedCount = new AtomicInteger(0);
	/**
	 * Lowercased ids of subscriptions whose tag filter could not be judged in this cycle;
	 * reconcileGovernedSubscriptions leaves their monitors as they are.
	 */
	private final Set<String> tagUnjudgedSubscriptions = new LinkedHashSet<>();
	/**
	 * Tag rules keyed by tag key, each with its accepted values. An empty map means that side of
	 * the filter does not apply.
	 */
	private Map<String,List<String>> tagIncludeMap = new HashMap<>();
	private Map<String,List<String>> tagExcludeMap = new HashMap<>();
	private String tagIncludeOperator = "Or"; //NO I18N
	private String tagExcludeOperator = "Or"; //NO I18N
	/**
	 * Tags of each resource group, passed to the tag matcher along with the resource. Cleared on
	 * every loadResourceGroupTags call.
	 */
	private Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
	/**
	 * True when the resource group tags could not be read. Every resource then passes the tag
	 * filter, so none is dropped on incomplete data.
	 */
	private boolean resourceGroupTagsUnavailable = false;
	// Global config am.azure.tenant.unmatched.subscription.action: "Delete" enables it, default "Unmanage".
	private static boolean deleteUnmatchedSubscriptionMonitors = false;
	/**
	 * Tenant monitor ids whose settings were already copied to their subscription monitors.
	 * Set.add returns true only the first time, so the copy in callMain runs once per tenant
	 * monitor while this class stays loaded.
	 */
	private static final Set<Long> TENANT_SETTINGS_HEALED = ConcurrentHashMap.newKeySet();
	// Global config: am.azure.inherit.resourcegroup.tag.filter (default true).
	private static boolean inheritResourceGroupTags = true;
	// Global config: am.azure.tag.filter.include.priority (default false).
	private static boolean tagIncludeWinsOnConflict = false;
	/**
	 * How many days back a resource's creation time may lie and still be discovered; 0 turns the
	 * window off.
	 */
	public static long discoverResourcesFromLastNDays = 0L;
	public static boolean isCreationTimeBasedDiscoveryEnabled = false;

	static {
		// Parses the configured days. A null, zero, negative or unparsable value leaves 0; for
		// example "7" gives 7 and turns on creation-time discovery, while "-3" gives 0.
		try {
			String discoverResourcesDaysConfigValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.discover.resources.from.last.ndays", "0"); //NO I18N
			Long parsedDiscoverResourcesDaysValue = AMSecurityUtil.parseLong(discoverResourcesDaysConfigValue, false);
			discoverResourcesFromLastNDays = parsedDiscoverResourcesDaysValue != null && parsedDiscoverResourcesDaysValue > 0L ? parsedDiscoverResourcesDaysValue : 0L;
			isCreationTimeBasedDiscoveryEnabled = discoverResourcesFromLastNDays > 0L;
		} catch (Exception e) {
			AMLog.debug("Azure::AzureResourcesDataCollector::static{}::Exception while loading global config 'am.azure.discover.resources.from.last.ndays'::Exception::"+e.getMessage());//NO i18n
		}
	}
	static {
		try {
			// Any value other than "true" (in any case) keeps the SQL database display name as the
			// plain database name.
			String includeServerNameToSQLDBStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.include.server.name.to.sqldb", "false"); //NO I18N
			includeServerNameToSQLDB = "true".equalsIgnoreCase(includeServerNameToSQLDBStr);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.include.server.name.to.sqldb'::Error - " + e.getMessage());//NO I18N
		}
	}

	static {
		try {
			// Only "Delete" (in any case) makes out-of-scope subscription monitors deleted instead
			// of unmanaged.
			String actionOnUnmatchedSubscription = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tenant.unmatched.subscription.action", "Unmanage"); //NO I18N
			deleteUnmatchedSubscriptionMonitors = "Delete".equalsIgnoreCase(actionOnUnmatchedSubscription); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.tenant.unmatched.subscription.action'::Error - " + e.getMessage());//NO I18N
		}
	}

	static {
		try {
			// Only "true" (in any case) lets a matching include rule override a matching exclude
			// rule.
			tagIncludeWinsOnConflict = "true".equalsIgnoreCase(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.filter.include.priority", "false")); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.tag.filter.include.priority'::Error - " + e.getMessage());//NO I18N
		}
	}
	static {
		try {
			// Inheritance stays on for every value except "false", including a missing or
			// misspelled one.
			String inheritResourceGroupTagsStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.inherit.resourcegroup.tag.filter","true"); //NO I18N
			inheritResourceGroupTags = !"false".equalsIgnoreCase(inheritResourceGroupTagsStr); //NO I18N
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesDataCollector::static::Error loading global config for 'am.azure.inherit.resourcegroup.tag.filter'::Error - " + e.getMessage()); //NO I18N
		}
	}

	/**
	 * Each call builds a new collector, so counters, lists and filters never carry over between
	 * callers; only the static fields are shared.
	 */
	public static AzureResourcesDataCollector getInstance() {
		return new AzureResourcesDataCollector();
	}

	/**
	 * Lists the tenant's subscriptions and returns the authentication verdict
	 * ("authentication" = passed/failed) with its message ("error").
	 * A failed, partial or empty list, or a refusal by the tag filter for a new
	 * tenant monitor, yields "failed".
	 */
	private Properties evaluateTenantSubscriptions(Properties props, Properties apiProps) {
		// The verdict starts as failed with an empty message and becomes passed only in the last
		// branch.
		Properties tenantResult = new Properties();
		String authenticated = "failed";
		String errorMsg = "";
		String tagAddRefusal = null;
		// Clear any stale isListIncomplete flag before the list call.
		apiProps.remove("isListIncomplete");
		// Reads every subscription the credentials can see under the tenant. The helper reports a
		// partial read through isListIncomplete in apiProps and returns null on failure.
		tenantSubscriptions = AzureResourcesUtil.listTenantSubscriptions(apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, props.getProperty("TenantID"), resourceId);

		// A partially loaded list is treated like a failed list call.
		if (tenantSubscriptions != null && "true".equals(String.valueOf(apiProps.get("isListIncomplete")))) {
			// The count of a partial list is kept only for the message. tenantSubscriptions is
			// then set to null, so the subscription table, summary and onboarding skip this poll
			// instead of acting on an incomplete list.
			String azureError = StringUtils.defaultString(AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", "", "", monitorType));
			errorMsg = StringUtils.trimToEmpty(FormatUtil.getString("am.azure.onboarding.tenant.subscriptions.incomplete", new String[]{String.valueOf(tenantSubscriptions.length()), azureError}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::CheckAuthentication()::Partial '/subscriptions' list, onboarding and reconcile skipped this poll::TenantID::"+props.getProperty("TenantID")+"::Read::"+tenantSubscriptions.length()+"::Error - "+azureError);
			tenantSubscriptions = null;
		} else if(tenantSubscriptions == null) {
			// The API error text is wrapped in the generic discovery-failed message.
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
			// Passing needs a complete, non-empty list. For a new tenant monitor (resourceId -1)
			// with a tag filter, at least one subscription must also match the tags;
			// tagFilterAddRefusal is called inside the condition only in that case.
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
		// Settings for the tenant subscription list call. No RequestHeaders are added because
		// OAuth calls authenticate through providerId.
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		// Refreshes the proxy entry for the management host before the list call.
		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::checkTenantAuthenticationWithOAuth()::TenantID::"+props.getProperty("TenantID")+"::ProviderID::"+providerId);
		return evaluateTenantSubscriptions(props, apiProps);
	}

	@Override
	public Properties discover(Properties props) {
		// The discovery interface entry point only checks credentials and settings; it discovers
		// nothing.
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}

	/**
	 * <p>
	 * This method is used for checking the valid authentication of a particular resource before adding the monitor. </p>
	 * <p>
	 * The authentication is done with service principal credentials, an organizational account or an OAuth provider.
	 * </p>
	 *
	 * @param props Properties object that must contain host and authentication related parameters.
	 * @return properties with valid authentication status and in case of failure, reason also.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		// Tenant and subscription ids are normalized to trimmed lowercase.
		final String[] ID_ARGUMENTS = {"TenantID", "SubscriptionID"};
		// Lowercasing here lets later comparisons against ids Azure reports work regardless of how
		// the ids were typed; a missing property stays unset.
		for (String idArgument : ID_ARGUMENTS) {
			String idValue = props.getProperty(idArgument);
			if (idValue != null) {
				props.setProperty(idArgument, idValue.trim().toLowerCase(Locale.ENGLISH));
			}
		}
		Properties authresult = new Properties();
		String authenticated = "failed";    //NO I18N
		String errorMsg = "";    //NO I18N
		String discoveryMode = props.getProperty("DiscoveryMode");    //NO I18N
		String subscriptionID = props.getProperty("SubscriptionID");    //NO I18N
		// Host, account type and resource id are read before any early return, so even a refused
		// check leaves them set on this instance.
		this.azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
		this.azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
		this.resourceId = AzureResourcesUtil.parseResourceID(props);
		// Timeout in seconds for the PowerShell run; it stays 300 when the Timeout property is
		// missing or not a number.
		int timeout = 300;
		String subIDfromscript = "";    //NO I18N
		String azureOrgUseremail = "";    //NO I18N
		String azureOrgPassword = "";    //NO I18N
		String clientID = "";    //NO I18N
		String tenantID = "";    //NO I18N
		// Org account mode passes the configured app key to the PowerShell script. The placeholder
		// text is used when the global config is empty, null or cannot be read.
		String appkey = "APP_KEY_PLACEHOLDER";    //No I18N
		try {
			appkey = DBUtil.getGlobalConfigValue("am.msazure.adapplication.appkey");    //No I18N
			appkey = appkey != null && !"".equals(appkey) ? "" + appkey : "APP_KEY_PLACEHOLDER";     //No I18N
		} catch (Exception e) {
			appkey = "APP_KEY_PLACEHOLDER";    //No I18N
			e.printStackTrace();
		}
		// monitorName keeps its earlier value when displayname is empty.
		if (StringUtils.isNotEmpty(props.getProperty("displayname"))) {
			this.monitorName = props.getProperty("displayname");
		}

		// -------- Tenant-level onboarding --------
		this.isTenantOnboarding = "Tenant".equals(AzureResourcesUtil.validatePropertyWithPossibleValues(props, // No I18N
				"OnboardingType", // No I18N
				Arrays.asList(
						"Subscription", // No I18N
						"Tenant"), // No I18N
				"Subscription")); // No I18N
		// Marks a discovery cycle; callMain and tenant onboarding read this flag.
		this.allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery")); // No I18N
		// A monitor not yet saved starts as not discovered by a tenant and not following tenant
		// settings.
		if (this.resourceId == -1) {
			// First-time onboarding presets.
			props.setProperty("IsDiscovered", "False"); // No I18N
			props.setProperty("ApplyTenantSettings", "False"); // No I18N
		}

		if (this.isTenantOnboarding) {
			// Org account (PowerShell) mode cannot onboard a tenant, so the request is refused at
			// once.
			if ("AzureOrgAccount".equalsIgnoreCase(discoveryMode)) { // No I18N
				errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.orgmode.unsupported"); // No I18N
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Organizational account mode is not supported for Tenant onboarding::TenantID::" + props.getProperty("TenantID")); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			// Tenant onboarding uses the service principal application unless OAuth is selected.
			if (!"AzureOAuth".equalsIgnoreCase(discoveryMode)) { // No I18N
				// Any other non-OAuth tenant mode is rewritten to the service principal
				// application, in props as well, so the later checks see AzureSPApp.
				props.setProperty("DiscoveryMode", "AzureSPApp"); // No I18N
				discoveryMode = "AzureSPApp"; // No I18N
			}
		} else if (StringUtils.isBlank(subscriptionID)) {
			// A subscription monitor cannot be checked without a subscription id.
			errorMsg = FormatUtil.getString("am.azure.discovery.bulkimport.subscriptionId.empty"); // No I18N
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Refused::Reason::SubscriptionID blank::OnboardingType::" + props.getProperty("OnboardingType") + "::DiscoveryMode::" + discoveryMode); // No I18N
			authresult.setProperty("authentication", authenticated); // No I18N
			authresult.setProperty("error", errorMsg); // No I18N
			return authresult;
		}

		// OAuth is decided after the tenant rewrite, so a tenant keeps OAuth only when OAuth was
		// chosen explicitly.
		this.isOAuthMode = "AzureOAuth".equalsIgnoreCase(discoveryMode); // No I18N
		if (this.isOAuthMode) {
			// A missing or non-numeric OAuthVal leaves providerId at -1.
			Long configuredProvider = AMSecurityUtil.parseLong(props.getProperty("OAuthVal"), false); // No I18N
			this.providerId = configuredProvider == null ? -1 : configuredProvider.longValue();
			if (this.isTenantOnboarding && StringUtils.isBlank(props.getProperty("TenantID"))) { // No I18N
				// No tenant id was entered, so it is read from the OAuth provider.
				String providerTenantId = AzureResourcesUtil.getTenantIdFromOAuthProvider(this.providerId);
				// Without a tenant id from the provider the tenant cannot be listed, so
				// authentication fails here.
				if (StringUtils.isBlank(providerTenantId)) {
					errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.oauth.tenantid.unresolved"); // No I18N
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Could not read the tenant from the OAuth provider endpoints::ProviderID::" + this.providerId); // No I18N
					authresult.setProperty("authentication", authenticated); // No I18N
					authresult.setProperty("error", errorMsg); // No I18N
					return authresult;
				}
				// The resolved tenant id is written back to props for the later checks and for
				// saving.
				props.setProperty("TenantID", providerTenantId); // No I18N
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Tenant ID read from the OAuth provider::ProviderID::" + this.providerId + "::TenantID::" + providerTenantId); // No I18N
			}
		}

		// The service principal flow of a subscription or an SP-app tenant onboarding needs a tenant id.
		if ((!"AzureSPApp".equalsIgnoreCase(discoveryMode) && (!this.isTenantOnboarding || this.isOAuthMode)) // No I18N
				|| !StringUtils.isBlank(props.getProperty("TenantID"))) { // No I18N

			// Refused only when hasTenantMonitor returns FALSE; a null answer lets the check
			// continue. This applies to a new subscription monitor, or one being edited, that asks
			// to follow tenant settings.
			if (!this.isTenantOnboarding
					&& (this.resourceId == -1 || "true".equals(props.getProperty("FromEditMonitor"))) // No I18N
					&& "True".equalsIgnoreCase( // No I18N
					StringUtils.trimToEmpty(props.getProperty("ApplyTenantSettings"))) // No I18N
					&& Boolean.FALSE.equals(
					AzureResourcesUtil.hasTenantMonitor(props.getProperty("TenantID"), this.resourceId))) { // No I18N
				// Tenant settings cannot be applied when no tenant monitor exists for this directory.
				errorMsg = FormatUtil.getString("am.azure.subscription.applytenantsettings.notenant", new String[]{props.getProperty("TenantID")}); // No I18N
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Refused::Reason::Apply Tenant Monitor settings with no Tenant monitor for this directory::TenantID::" + props.getProperty("TenantID") + "::SubscriptionID::" + subscriptionID); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}

			// Subscription monitors, and tenant monitors that are already saved, check whether a
			// tenant link must be released before the credentials are verified.
			if (!this.isTenantOnboarding || this.resourceId != -1) {
				releaseOrphanedTenantSubscription(props);
			}
			try {
				// A parse failure keeps the 300 second default and is only logged.
				timeout = Integer.parseInt(props.getProperty("Timeout")); // No I18N
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Error parsing timeout value from properties, using default 300 seconds::Error - " + e.getMessage()); // No I18N
			}
			// Organizational account mode runs a PowerShell script, which is refused below on any
			// OS whose name does not start with "Windows" or "windows".
			boolean isPowershellMode = "AzureOrgAccount".equalsIgnoreCase(discoveryMode); // No I18N
			this.isInfoLogEnabled = AMLog.getLogLevel() == 4;
			this.isDetailedLogEnabled = CloudUtility.disableLoggingResponseOver3Hrs();
			// The check reads the JVM's os.name property.
			String os = System.getProperty("os.name");     //No I18N
			if (isPowershellMode && !(os.startsWith("Windows") || os.startsWith("windows"))) {   //No I18n
				errorMsg = FormatUtil.getString("am.webclient.newresourcetypes.msazure.psmode.text");
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			// The shorthand value is expanded to the full supported list before validation dedupes
			// and filters it.
			if ("All-Supported-Services".equalsIgnoreCase(props.getProperty("AzureServices"))) { // No I18N
				props.setProperty("AzureServices", String.join(",", AzureResourcesConstants.AZURE_SUPPORTEDSERVICES)); // No I18N
			}
			// A new monitor starts with no services stopped.
			if (this.resourceId == -1) {
				props.setProperty("AzureServicesToStopDiscovery", ""); // No I18N
			}
			// Must run before the checks below. It sets childDiscovery, the regex, scope and
			// selected ids and the tag filter, and on an invalid regex writes
			// authentication=failed and the error into props.
			validateAndSetMonitorArguments(props);
			// Filtered discovery (mode 2) with no regex cannot run.
			if (this.childDiscovery == 2 && StringUtils.isBlank(this.discoveryFilterRegex)) {
				errorMsg = FormatUtil.getString("am.azure.discovery.filter.api.requiredentry");
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			// A tenant scoped to selected subscriptions needs at least one selection.
			if (this.isTenantOnboarding
					&& "SelectSubscriptions".equalsIgnoreCase(this.subscriptionScope) // No I18N
					&& this.selectedSubscriptionIds.isEmpty()) {
				errorMsg = FormatUtil.getString("am.azure.subscription.selected.required"); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Scope is 'SelectSubscriptions' but no subscription was selected"); // No I18N
				return authresult;
			}
			// Picks up an invalid regex reported by validateAndSetMonitorArguments. The stored
			// error text goes through FormatUtil.getString before being wrapped in the failed
			// message.
			if ("failed".equalsIgnoreCase(props.getProperty("authentication"))) { // No I18N
				errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed", new String[]{FormatUtil.getString(props.getProperty("error"))}); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			try {
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Initiated::" + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::DiscoveryMode::" + discoveryMode);    //No I18N
				if (isPowershellMode) {
					// The script runs when the monitor is being edited, or when any of TenantID,
					// ClientID or AppKey is null or empty; otherwise the stored service principal
					// values are reused.
					if ("true".equals(props.getProperty("FromEditMonitor")) || props.getProperty("TenantID") == null || props.getProperty("ClientID") == null // No I18N
							|| props.getProperty("AppKey") == null || "".equals(props.getProperty("TenantID")) || "".equals(props.getProperty("ClientID")) // No I18N
							|| "".equals(props.getProperty("AppKey"))) { // No I18N
						azureOrgUseremail = props.getProperty("AzureOrgUserName"); // No I18N
						azureOrgPassword = props.getProperty("AzureOrgPassword"); // No I18N
						if (azureOrgUseremail == null || azureOrgPassword == null || "".equals(azureOrgUseremail) || "".equals(azureOrgPassword)) {    //No I18N
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Authentication failed for SUBSCRIPTIONID::" + subscriptionID + "::Selected mode::" + discoveryMode + "::Invalid Org credentials");    //No I18N
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
							authresult.setProperty("authentication", authenticated); // No I18N
							authresult.setProperty("error", errorMsg); // No I18N
							return authresult;
						}

						// Script arguments: the app key, then the environment name for this
						// account type.
						ArrayList<String> psArgs = new ArrayList<>();
						psArgs.add(appkey);
						psArgs.add(AzureResourcesUtil.getAzureEnvironmentName(this.azureAccountType));
						// PowershellUtil reads the target and the credentials from these
						// properties.
						props.setProperty("HostName", subscriptionID); // No I18N
						props.setProperty("UserName", azureOrgUseremail); // No I18N
						props.setProperty("Password", azureOrgPassword);    //No I18N
						String psOutput = PowershellUtil.getPSOutputWithPb(props, "DiscoverAzure.ps1", false, psArgs, "", timeout); //No I18N
						HashMap<String, String> azureAppDetails = AzureResourcesUtil.getAzureSubscriptionDetails(psOutput, subscriptionID, azureOrgUseremail, this.resourceId);
						if (this.isInfoLogEnabled) {
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Powershell Mode::SubscriptionID=" + subscriptionID + "::PowerShell Output=" + psOutput + "::azureAppDetails=" + String.valueOf(azureAppDetails));    //No I18N
						}
						// If any field is missing from the script result, the error text is taken
						// from the script output.
						if (azureAppDetails == null || azureAppDetails.isEmpty() || azureAppDetails.get("TenantID") == null || azureAppDetails.get("ClientID") == null || azureAppDetails.get("SubscriptionID") == null) { // No I18N
							errorMsg = AzureResourcesUtil.getOrgModeErrorMessage(psOutput);
							authresult.setProperty("authentication", authenticated); // No I18N
							authresult.setProperty("error", errorMsg); // No I18N
							return authresult;
						}
						tenantID = azureAppDetails.get("TenantID"); // No I18N
						clientID = azureAppDetails.get("ClientID"); // No I18N
						subIDfromscript = azureAppDetails.get("SubscriptionID"); // No I18N
						// The subscription the script resolved must match the one entered,
						// ignoring case and surrounding spaces.
						if (subIDfromscript != null && !subscriptionID.trim().equalsIgnoreCase(subIDfromscript.trim())) {
							authenticated = "failed";    //NO I18N
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription", new String[]{subscriptionID});
							authresult.setProperty("authentication", authenticated); // No I18N
							authresult.setProperty("error", errorMsg); // No I18N
							return authresult;
						}
						if (tenantID == null || clientID == null) {
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Authentication failed for SUBSCRIPTIONID::" + subscriptionID + "::Selected mode::" + discoveryMode + "::Invalid ClientID");    //No I18N
							errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
							authresult.setProperty("authentication", authenticated); // No I18N
							authresult.setProperty("error", errorMsg); // No I18N
							return authresult;
						}
						// Writing the script results into props lets the service principal check
						// below run with them.
						props.setProperty("TenantID", tenantID); // No I18N
						props.setProperty("ClientID", clientID); // No I18N
						props.setProperty("AppKey", appkey); // No I18N
					}
				}

				// Service principal path. It is taken when not in OAuth mode and TenantID,
				// ClientID and AppKey are all present and non-empty; that includes org account
				// mode once the script has filled them in.
				if (!isOAuthMode && ((props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null) // No I18N
						&& (!"".equals(props.getProperty("TenantID")) && !"".equals(props.getProperty("ClientID")) && !"".equals(props.getProperty("AppKey"))))) { // No I18N
					// Returns request headers carrying a token, or an invalidAccessToken message.
					Properties apiProps = AzureResourcesUtil.getAccessTokenProps(props.getProperty("resourceid"), this.monitorType, props); // No I18N
					if (apiProps != null && StringUtils.isBlank(apiProps.getProperty("invalidAccessToken"))) {
						// Kept so that every later discovery request of this instance sends the
						// same headers.
						this.accessToken.put("RequestHeaders", apiProps.get("RequestHeaders"));
						apiProps.put("toCheckResponseIfError", true);
						apiProps.put("urlRetry", this.retryEnabled);
						apiProps.put("isResponseHeadersEnabled", true); //NO I18N
						this.proxyChecks.put(this.azureManagementAPIHost, ProxyUtil.proxyCheck(this.azureManagementAPIHost));
						// A tenant is verified by listing its subscriptions rather than by reading
						// one subscription.
						if (this.isTenantOnboarding) {
							Properties tenantResult = evaluateTenantSubscriptions(props, apiProps);
							authenticated = tenantResult.getProperty("authentication", "failed"); // No I18N
							errorMsg = tenantResult.getProperty("error", ""); // No I18N
						} else {
							// Reads the subscription. It passes only when Azure reports the same
							// tenant and subscription ids as entered, compared ignoring case.
							String response = CloudUtility.getResponse(this.azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", props.getProperty("SubscriptionID")), this.isOAuthMode, this.providerId, this.proxyChecks, null, false, apiProps, true); // No I18N
							if (StringUtils.isNotBlank(response)) {
								if (this.isInfoLogEnabled) {
									AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Response received for '/subscription' API::Response::" + response);    //No I18N
								}
								JSONObject jsonObject = new JSONObject(response);
								String subscriptionId = jsonObject.optString("subscriptionId");
								String tenantId = jsonObject.optString("tenantId");
								if (props.getProperty("TenantID").equalsIgnoreCase(tenantId) && props.getProperty("SubscriptionID").equalsIgnoreCase(subscriptionId)) { // No I18N
									authenticated = "passed"; // No I18N
									errorMsg = FormatUtil.getString("am.webclient.azure.discovery.passed");
								} else {
									// The subscription belongs to a different directory than the
									// one entered.
									errorMsg = FormatUtil.getString("am.azure.discovery.subscription.mismatch", new String[]{props.getProperty("SubscriptionID"), props.getProperty("TenantID")}); // No I18N
									AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Subscription does not belong to the configured tenant::Entered TenantID::" + props.getProperty("TenantID") + "::TenantID reported by Azure::" + tenantId + "::Entered SubscriptionID::" + props.getProperty("SubscriptionID") + "::SubscriptionID reported by Azure::" + subscriptionId);    //No I18N
								}
							} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
								// An empty response with error details becomes a failed message.
								// An empty response without details leaves the message empty, and
								// the verdict stays failed.
								errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, this.resourceId, "", "", props.getProperty("SubscriptionID"), "", this.monitorType); // No I18N
								errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed", new String[]{errorMsg});
								AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Error invoking '/subscription' API::Error - " + errorMsg);    //No I18N
							}
						}
					} else if (StringUtils.isNotBlank(apiProps.getProperty("invalidAccessToken"))) {
						// The token error message is returned as it is.
						errorMsg = apiProps.getProperty("invalidAccessToken");
					}
					// Reached after the subscription or tenant check, or after an invalid token;
					// the verdict is whatever those branches set.
					authresult.setProperty("authentication", authenticated); // No I18N
					authresult.setProperty("error", errorMsg); // No I18N
					return authresult;
				} else if (this.isOAuthMode) {
					if (this.isTenantOnboarding) {
						// OAuth tenant onboarding is verified by listing subscriptions through the
						// provider.
						return checkTenantAuthenticationWithOAuth(props);
					} else {
						// providerId is parsed again with Long.valueOf, and the whole check is
						// delegated to the OAuth helper, whose result is returned unchanged.
						this.providerId = Long.valueOf((String) props.get("OAuthVal")); // No I18N
						Properties oauthResult = AzureResourcesUtil.performOAuthAuthentication(props);
						return oauthResult;
					}
				} else {
					// Reached when there are neither complete service principal credentials nor
					// OAuth.
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Authentication failed for " + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Selected mode::" + discoveryMode);    //No I18N
					if (isPowershellMode) {
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
						authresult.setProperty("authentication", authenticated); // No I18N
						authresult.setProperty("error", errorMsg); // No I18N
						return authresult;
					}
				}
				// Reached when credentials are incomplete outside org account mode.
				errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			} catch (Exception e) {
				// Any exception during the check fails it, with a message naming the tenant or the
				// subscription.
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Authentication failed for " + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Error - " + e.getMessage());    //No I18N
				authenticated = "failed";    //NO I18N
				errorMsg = this.isTenantOnboarding
						? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed", new String[]{props.getProperty("TenantID")}) // No I18N
						: FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[]{subscriptionID});
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
		} else {
			// Reached when the mode is AzureSPApp (including every non-OAuth tenant onboarding)
			// and TenantID is blank.
			errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.tenantid.empty"); // No I18N
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Refused::Reason::TenantID blank::OnboardingType::" + props.getProperty("OnboardingType") + "::DiscoveryMode::" + discoveryMode + "::SubscriptionID::" + subscriptionID); // No I18N
			authresult.setProperty("authentication", authenticated); // No I18N
			authresult.setProperty("error", errorMsg); // No I18N
			return authresult;
		}
	}

    @Override
    public String callMain(Properties props) {
        // The output is CONF-style text: key=value lines plus child resource and table blocks.
        StringBuilder output = new StringBuilder();
        // "0" when authentication passed and "1" when it failed; written as script_availability.
        String availability = "0";
        String errorMessage = "";
        // The time the poll began, passed to onboarding to keep the discovery status row current.
        long discoveryStartTime = System.currentTimeMillis();
        try {
            // Every poll checks the credentials again, which also re-runs argument validation and
            // sets the flags and filters used below.
            Properties authProperties = CheckAuthentication(props);
            if ("passed".equalsIgnoreCase(authProperties.getProperty("authentication"))) {
                // Drops any message added before this point, so the poll reports only its own
                // errors.
                errorMessages = Collections.synchronizedList(new ArrayList<>());
                resourceId = AzureResourcesUtil.parseResourceID(props);
                subscriptionID = props.getProperty("SubscriptionID");
                AMLog.logCloudMonitorInfo( "Azure::MicrosoftAzure::ResID::"+resourceId+"::callMain()::"+"::Authentication passed for " + getMonitorIdentity(props.getProperty("TenantID"), subscriptionID));
                proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
                timeout = props.getProperty("Timeout");
                monitorDisplayName = props.getProperty("displayname");
                String pollInterval = props.getProperty("pollintervalinmin", "");
                String discoveryInterval = props.getProperty("discoverInterval", "");
                // For example "5" and "5" give true, while a blank poll interval always gives
                // false.
                isPollIntervalAndDiscoveryIntervalSame = StringUtils.isNotBlank(pollInterval) && pollInterval.equals(discoveryInterval);

                // A tenant monitor only lists, reconciles and onboards subscriptions. It does no
                // resource discovery, billing or quota collection, and returns from this branch.
                if (isTenantOnboarding) {
                    // The settings copy runs only on the first poll of each tenant monitor after
                    // the class loads.
                    if (TENANT_SETTINGS_HEALED.add(resourceId)) {
                        Properties argsProps = NewMonitorUtil.getArgsasProps("MicrosoftAzure", String.valueOf(resourceId));
                        int azureSettingsHealed = AzureResourcesUtil.propagateTenantSettings(argsProps, props.getProperty("TenantID"), resourceId);
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Settings re-copied to following Subscription monitors after startup::" + azureSettingsHealed);
                    }
                    // The table is built before onboarding and the summary after it, so the
                    // summary follows this cycle's reconcile and onboarding.
                    output.append(buildSubscriptionsTableOutput());
                    onboardTenantSubscriptions(props, allowChildDiscovery, discoveryStartTime);
                    output.append(buildTenantSummaryOutput());
                    output.append(discoverClientSecretExpiryDetails(props));
                    errorMessage = String.join("<br>", errorMessages);
                    output.append("script_availability").append("=").append(availability).append("\n");
                    // A tenant poll that passed authentication always reports availability 0 with
                    // the success message; problems go into the error message lines.
                    output.append("script_message").append("=").append(FormatUtil.getString("am.webclient.azure.discovery.dcsuccess")).append("\n");
                    if (!errorMessage.isEmpty()) {
                        output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                        output.append("custom_dc_error_code").append("=").append("error").append("\n");
                    }
                    output.append(CloudUtility.getMonitorErrorMessage(monitorError, monitorErrorMessages.length() > 0 ? monitorErrorMessages.toString() : null)).append("\n");
                    // The same audit handling as at the end of callMain, repeated here because of
                    // the early return.
                    if (!auditMessages.isEmpty()) {
                        cloudUtility.auditDiscoveryError(resourceId, monitorDisplayName, String.join(",", auditMessages.keySet()), String.join(", ", auditMessages.values()), "MicrosoftAzure");
                    } else {
                        CloudUtility.cloudDiscoveryErrors.remove(resourceId);
                    }
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Tenant poll done::TenantID::" + props.getProperty("TenantID")
                            + "::Availability::" + availability + "::Errors::" + (errorMessage.isEmpty() ? "-" : errorMessage));
                    return output.toString();
                }

                // Load the last polled inventory data into the cache when discovery and polling run at different intervals.
                if (!isPollIntervalAndDiscoveryIntervalSame && !inventoryMetrics.containsKey(resourceId) && !allowChildDiscovery) {
                    AzureResourcesUtil.queryInventoryMetricsLastPolledData(resourceId, inventoryMetricsInCONFFormat, selectedAzureServices);
                    if (StringUtils.isNotBlank(inventoryMetricsInCONFFormat)) {
                        inventoryMetrics.put(resourceId, inventoryMetricsInCONFFormat);
                    }
                }

                // Checked in order: the cloud monitor limit, then the unmanaged max threshold,
                // then the min threshold. The first two stop all discovery this poll; the third
                // only warns.
                if (cloudUtility.isCloudMonitorsLimitReached(licenseProps, resourceId)) {
                    servicesToStopDiscovery = selectedAzureServices;
                    allowChildDiscovery = false;
                    errorMessages.add(FormatUtil.getString("am.aws.probe.max.limit.warning"));
                    auditMessages.put("am.aws.probe.max.limit.warning", "Discovery stopped as the cloud monitors limit - " + cloudUtility.cloudMonitorsLimit + " is reached. Cloud monitors count - " + cloudUtility.cloudMonitorsCount + ", non-cloud monitors count - " + cloudUtility.nonCloudMonitorsCount);
                } else if (cloudUtility.cloudUnmanagedMonitorsCount > AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD){
                    String error = FormatUtil.getString("am.cloud.unmanage.max.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
                    errorMessages.add(error);
                    servicesToStopDiscovery = selectedAzureServices;
                    allowChildDiscovery = false;
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud unmanaged monitors count:" + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the max threshold:" + AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD + ". Hence, discovery is disabled.");
                    auditMessages.put("am.cloud.unmanage.max.count.message","Discovery stopped as the cloud unmanaged monitors count "+cloudUtility.cloudUnmanagedMonitorsCount+" exceeded the max threshold - "+AzureResourcesConstants.AZURE_UNMANAGED_MAX_THRESHOLD);
                } else if (cloudUtility.cloudUnmanagedMonitorsCount > AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD){
                    String error = FormatUtil.getString("am.cloud.unmanage.min.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
                    errorMessages.add(error);
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud unmanaged monitors count:" + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the min threshold:" + AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD);
                    auditMessages.put("am.cloud.unmanage.min.count.message","Cloud unmanaged monitors count - "+cloudUtility.cloudUnmanagedMonitorsCount+" exceeded the min threshold - "+AzureResourcesConstants.AZURE_UNMANAGED_MIN_THRESHOLD);
                }
                // Discovery runs only on a discovery cycle that no limit stopped.
                if (allowChildDiscovery) {
                    if (isDetailedLogEnabled) {
                        logConfiguredFilters("callMain");
                    }
                    // Must come before the discovery tasks, because doesResourcePassTagFilters
                    // reads the resource group tags and their availability flag.
                    loadResourceGroupTags();
                    // The cached counts are dropped because this cycle rebuilds them.
                    inventoryMetrics.remove(resourceId);
                    // Read before discovery so created-resource checks compare creation times
                    // against the previous discovery.
                    lastDiscoveredTime = ConfMonitorUtil.getLastDiscoveredTime(resourceId);
                    output.append(discoverAzureServicesAsync());
                    // Runs after discovery because it prunes the current lists and the parser rows
                    // whose creation time falls outside the window, and records created resources
                    // for the four provider-listed types.
                    createdAutoScalingAlertForNonFWMonitors();
                    if (tagFilterEnabled) {
                        // Tag filter summary for the poll: configured filters, discovered, unmatched and not judged counts, and resource group tag state.
                        AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::callMain()::" + "Tag filter result::SubscriptionID::" + subscriptionID + "::Include::" + tagIncludeMap.keySet() + "(" + tagIncludeOperator + ")::Exclude::" + tagExcludeMap.keySet() + "(" + tagExcludeOperator + ")::Discovered::" + discoveredResourcesCount.get() + "::TagUnmatched::" + tagUnmatchedResources.size() + "::NotJudged::" + tagNotJudgedCount.get() + "::ResourceGroupTagsInherited::" + inheritResourceGroupTags + "::ResourceGroupTags::" + (resourceGroupTagsUnavailable ? "Unavailable" : resourceGroupTags.size()));
                    }
                    if (isDetailedLogEnabled) {
                        logResourceFilterResults();
                    }
                    // Uses the final current lists, so it must follow the creation window pruning.
                    // It sets the existing and deleted counters used on the next lines.
                    invokeToDeleteOrUnmanageMonitors();
                    // Reads createdResources, filled during discovery, and deletedResources,
                    // filled by the previous step.
                    alertCreatedOrDeletedResources();
                    // New monitors are the discovered ones not already present. For example 50
                    // discovered, 40 existing and 5 deleted managed gives 50 - (40 - 5) = 15; a
                    // negative result becomes 0.
                    int newMonitorsCount = Math.max(discoveredResourcesCount.get() - (existingMonitorsCount.get() - deletedManagedResourcesCount.get()), 0);
                    // -1 when the licence properties have no availableLicenses entry.
                    int availableLicenses = licenseProps.containsKey("availableLicenses") ? (Integer) licenseProps.get("availableLicenses") :-1;
                    // Number of discovered monitors that can still be managed; null when no license or limit restriction applies.
                    Integer monitorsToManage = null;
                    // The licence cap comes first. With 10 licences left and 15 new monitors, 10
                    // rows are managed and the rest unmanaged; with none left every row is
                    // unmanaged. Skipped when discovery already unmanages everything.
                    if (!discoverAndUnmanage && availableLicenses != -1 && newMonitorsCount > availableLicenses) {
                        if (availableLicenses > 0) {
                            monitorsToManage = availableLicenses;
                        } else {
                            discoverAndUnmanage = true; // No licenses left, so all discovered monitors are unmanaged.
                        }
                        errorMessages.add(FormatUtil.getString("am.aws.unmanage.license.limit.warning"));
                        auditMessages.put("am.aws.unmanage.license.limit.warning", "License limit reached during discovery. Available Licenses=" + availableLicenses + ", New Monitors Count=" + newMonitorsCount);
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud monitors limit reached. Hence, child monitors are unmanaged::" + "Available Licenses:" + availableLicenses + "::New Monitors Count:" + newMonitorsCount);
                    } else if (!discoverAndUnmanage && newMonitorsCount > (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage())) {
                        if ((cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage()) > 0) {
                            monitorsToManage = (int) (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage());
                        } else {
                            discoverAndUnmanage = true; // No remaining limit, so all discovered monitors are unmanaged.
                        }
                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain():: Cloud monitors limit reached. Hence, child monitors are unmanaged::" + "Limit:" + cloudUtility.cloudMonitorsLimit + "::Current Usage:" + cloudUtility.getMonitorsUsage());
                        errorMessages.add(FormatUtil.getString("am.aws.probe.max.unmanage.warning"));
                        auditMessages.put("am.aws.probe.max.unmanage.warning", "Cloud monitors limit reached during discovery. Limit="+cloudUtility.cloudMonitorsLimit+", Usage="+cloudUtility.getMonitorsUsage()+", New Monitors Count="+newMonitorsCount);
                    }
                    // The counts of this discovery replace the cache for the polls that do not
                    // discover.
                    if (!isPollIntervalAndDiscoveryIntervalSame) {
                        inventoryMetrics.put(resourceId, inventoryMetricsInCONFFormat);
                    }
                    // Rows get their managed flag here, once every limit is known.
                    output.append(buildConfOutputFromDiscoveredMonitors(monitorsToManage));
                } else {
                    // Polls between discoveries report the cached counts of the last discovery.
                    output.append(inventoryMetrics.get(resourceId));
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + "Child discovery disabled. Fetched inventory data from cache. Cache:\n" + inventoryMetrics.get(resourceId));
                }
                // Billing, client secret expiry and quota data are collected on every successful
                // subscription poll, with or without discovery.
                output.append(discoverAzureBillingDetails(props));
                output.append(discoverClientSecretExpiryDetails(props));
                output.append(discoverUsageAndQuotaDetails(props));
                // Warns when managed plus unmanaged deletions together exceed the threshold,
                // unless the action on deleted resources is Delete.
                if (deletedManagedResourcesCount.get() >= 0 && deletedUnManagedResourcesCount.get() >= 0 && !"Delete".equalsIgnoreCase(deletedResourceAction) && ((deletedManagedResourcesCount.get() + deletedUnManagedResourcesCount.get()) > AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD)) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "]::callMain():: Deleted resources count:" + deletedManagedResourcesCount.get() + " exceeded the threshold:" + AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD);
                    String error = FormatUtil.getString("am.aws.deleted.resource.warning", new String[]{String.valueOf(deletedManagedResourcesCount.get() + deletedUnManagedResourcesCount.get())});
                    errorMessages.add(error);
                    auditMessages.put("am.aws.deleted.resource.warning","Deleted resources count - "+(deletedManagedResourcesCount.get()+deletedUnManagedResourcesCount.get())+" exceeded the threshold - "+AzureResourcesConstants.AZURE_DELETED_RESOURCE_THRESHOLD+". Managed Count="+deletedManagedResourcesCount.get()+", Unmanaged Count="+deletedUnManagedResourcesCount.get());
                }
                // Joined after every collector has run, since the billing, secret and quota steps
                // may add messages.
                errorMessage = String.join("<br>", errorMessages);
            } else {
                availability = "1";
                String authError = authProperties.getProperty("error");
                errorMessage = StringUtils.isNotBlank(authError) ? authError : FormatUtil.getString("am.azure.authentication.failed.noreason");
                AMLog.logCloudMonitorDebug(  "Azure::MicrosoftAzure::ResID::"+resourceId+"::callMain()::"+"Authentication failed::Error - " + errorMessage);
            }
            output.append("script_availability").append("=").append(availability).append("\n");
            // On success the message is the fixed success text; on failure it is the
            // authentication error.
            output.append("script_message").append("=").append("0".equals(availability) ? FormatUtil.getString("am.webclient.azure.discovery.dcsuccess") : errorMessage).append("\n");
            if (!errorMessage.isEmpty()) {
                output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                output.append("custom_dc_error_code").append("=").append("error").append("\n");
            }
            // The monitor error line is always written, with null text when no message was
            // collected.
            if (monitorErrorMessages.length() > 0) {
                output.append(CloudUtility.getMonitorErrorMessage(monitorError, monitorErrorMessages.toString())).append("\n");
            } else {
                output.append(CloudUtility.getMonitorErrorMessage(monitorError, null)).append("\n");
            }
        } catch (Exception e) {
            // An exception ends the poll with whatever output was built before it.
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::callMain()::" + getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        // Audit messages go to the audit log; with none, any stored discovery error for this
        // monitor is cleared.
        if (!auditMessages.isEmpty()) {
            cloudUtility.auditDiscoveryError(resourceId, monitorDisplayName, String.join(",", auditMessages.keySet()), String.join(", ", auditMessages.values()), "MicrosoftAzure");
        } else {
            CloudUtility.cloudDiscoveryErrors.remove(resourceId);
        }
        return output.toString();

    }

    /**
     * For each type, writes its start marker, column line, rows and end marker. Each row already
     * ends in a separator, and the Monitor VMS column is appended here as true or false.
     */
    private String buildConfOutputFromDiscoveredMonitors(Integer monitorsToManage) {
        StringBuilder output = new StringBuilder();
        // Iterates a copy of the keys rather than the synchronized map itself.
        List<String> monitorTypes = new ArrayList<>(monitorsHeadersMap.keySet());
        for (String monitorType : monitorTypes) {
            try {
                List<String> headers = monitorsHeadersMap.get(monitorType);
                List<String> rows = discoveredMonitorsMap.get(monitorType);
                if (headers != null) {
                    output.append(headers.get(0));
                    output.append(headers.get(1));
                }
                if (rows != null) {
                    for (String row : rows) {
                        boolean manageMonitor;
                        // With no cap, every row is managed unless discovery unmanages everything.
                        // With a cap, the counter runs across all types, so the rows met first are
                        // managed: a cap of 2 over three rows gives true, true, false.
                        if (monitorsToManage == null) {
                            manageMonitor = !discoverAndUnmanage;
                        } else {
                            manageMonitor = monitorsToManage-- > 0;
                        }
                        output.append(row).append(manageMonitor).append("\n");
                    }
                }
                if (headers != null) {
                    output.append(headers.get(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildConfOutputFromDiscoveredMonitors()::" + "Error building CONF output for Monitor Type=" + monitorType + "::Error - " + e.getMessage());
            }

        }

        return output.toString();
    }

    /**
     * Runs the eight discovery tasks at once on the default asynchronous executor. Every task
     * writes to the shared synchronized collections, counters and the inventory builder.
     */
    private String discoverAzureServicesAsync() {
        StringBuilder toReturn = new StringBuilder();
        try {
            // Each task catches its own errors and returns an empty string for a service that is
            // not selected or is stopped.
            List<CompletableFuture<String>> allCF = Arrays.asList(CompletableFuture.supplyAsync(this::discoverVirtualMachines),
                    CompletableFuture.supplyAsync(this::discoverStorageAccounts),
                    CompletableFuture.supplyAsync(this::discoverSQLDatabases),
                    CompletableFuture.supplyAsync(this::discoverServiceBuses),
                    CompletableFuture.supplyAsync(this::discoverKubernetesService),
                    CompletableFuture.supplyAsync(this::discoverSQLManagedInstance),
                    CompletableFuture.supplyAsync(this::discoverLoadBalancer),
                    CompletableFuture.supplyAsync(this::discoverAzureServices));

            // Results are joined in list order, so the output order stays fixed however the tasks
            // finish; a task that fails is logged and its output left out.
            allCF.forEach((f) -> {
                try {
                    toReturn.append(f.join());
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServicesAsync()::" + "Azure Services Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServicesAsync()::" + "Azure Services Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

	/**
	 * Each discovery method builds its own request properties, because the response helper writes
	 * error details into them and the tasks run in parallel.
	 */
	private String discoverVirtualMachines() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Skipped when VMs are not selected, or are stopped by settings or limits; both checks are
		// substring tests on the comma-joined names.
		if (selectedAzureServices.contains("VirtualMachines") && !servicesToStopDiscovery.contains("VirtualMachines")) {
			try {
				String getVMsAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Compute/virtualMachines?api-version=2020-12-01", subscriptionID);
				// In the branch below, an empty body counts as an error only when the helper
				// recorded one; otherwise it simply adds nothing.
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getVMsAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if(StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverVirtualMachine(response, apiProps));
					if(isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::::Obtained response for the Azure Virtual Machine.\nResponse::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.azure.virtual.machine.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::Error getting Azure VM::Error - " + errorMsg);
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverVirtualMachines()::VM Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.vmdiscovery", new String[] {e.getMessage()}));
			}
		}
		return output.toString();
	}
	
	
	private String discoverStorageAccounts() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Standard and premium accounts share one listing call; each flag decides which kind the
		// parser keeps.
		boolean fetchStandardStorageAccountMetrics = selectedAzureServices.contains("StorageAccounts") && 
			!servicesToStopDiscovery.contains("StorageAccounts");
		boolean fetchPremiumStorageAccountMetrics = selectedAzureServices.contains("PremiumStorageAccount") && 
			!servicesToStopDiscovery.contains("PremiumStorageAccount");
		if (fetchStandardStorageAccountMetrics || fetchPremiumStorageAccountMetrics) {
			try {
				String getStorageAccountsAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Storage/storageAccounts?api-version=2021-01-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getStorageAccountsAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverStorageAccount(response, apiProps, fetchStandardStorageAccountMetrics, fetchPremiumStorageAccountMetrics));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Response received for Azure Storage Account::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.azure.storage.account.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Error getting Azure Storage Account::Error - " + errorMsg);
				}
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverStorageAccounts()::Storage Account Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.storagediscovery", new String[] {e.getMessage()}));
			}
		}
		return output.toString();
	}
	
	
	private String discoverSQLDatabases()
	{
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Lists the SQL servers; the parser then makes one databases call per server.
		if (selectedAzureServices.contains("SQLDatabases") && !servicesToStopDiscovery.contains("SQLDatabases")) {
			try {
				String getSQLServersAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Sql/servers?api-version=2020-08-01-preview", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getSQLServersAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverSQLDatabase(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::Response received for Azure SQL Server::Response::" + response);
					}
				} else if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))){
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::Error getting Azure SQL Server::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqldbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLDatabases()::SQL Database Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	private String discoverServiceBuses() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Service Bus namespaces are listed across the subscription and parsed into
		// AzureARMServiceBus rows.
		if (selectedAzureServices.contains("ServiceBus") && !servicesToStopDiscovery.contains("ServiceBus")) {
			try {
				String getServiceBusesAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ServiceBus/namespaces?api-version=2017-04-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getServiceBusesAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverServiceBus(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Response received for Azure ServiceBus Namespace::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Error getting Azure ServiceBus Namespace::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverServiceBuses()::Service Bus Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}			
		}
		return output.toString();
	}
	
	
	private String discoverKubernetesService() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// AKS clusters are listed across the subscription and parsed into AzureKubernetesService
		// rows.
		if (selectedAzureServices.contains("KubernetesServices") && !servicesToStopDiscovery.contains("KubernetesServices")) {
			try {
				String getKubernetesServicesAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.ContainerService/managedClusters?api-version=2021-09-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", getKubernetesServicesAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverKubernetes(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Response received for Azure Kubernetes Service::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.kubernetes.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Error getting Azure Kubernetes Service::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.aksdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverKubernetesService()::Kubernetes Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	
	
	private String discoverSQLManagedInstance() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// SQL managed instances are listed across the subscription and parsed into
		// AzureSQLManagedInstance rows.
		if (selectedAzureServices.contains("SQLManagedInstance") && !servicesToStopDiscovery.contains("SQLManagedInstance")) {
			try {
				String sqlManagedInstanceGetAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Sql/managedInstances?api-version=2021-08-01-preview", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", sqlManagedInstanceGetAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverSQLManagedInstance(response, apiProps));
					if (isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::Response received for Azure SQL Managed Instance::Response::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.sql.mi.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::Error getting Azure SQL Managed Instance::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.sqlmidiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverSQLManagedInstance()::SQL MI Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}

	
	
	private String discoverLoadBalancer() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		// Load balancers are listed once. Standard ones become monitor rows and Basic ones go to a
		// separate table.
		if (selectedAzureServices.contains("LoadBalancer") && !servicesToStopDiscovery.contains("LoadBalancer")) {
			try {
				String loadBalancerGetAPIURlPath = MessageFormat.format("/subscriptions/{0}/providers/Microsoft.Network/loadBalancers?api-version=2022-01-01", subscriptionID);
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", loadBalancerGetAPIURlPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if (StringUtils.isNotBlank(response)) {
					output.append(parseDiscoverLoadBalancer(response, apiProps));
					if(isInfoLogEnabled) {
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Response received for Azure Load Balancer.\nResponse::" + response);
					}
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.lb.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Error getting Azure Load Balancer::Error - " + errorMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.lbdiscovery", new String[] {e.getMessage()}));
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverLoadBalancer()::Load Balancer Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
			}
		}
		return output.toString();
	}
	
	
	/**
	 * Covers the selected services not handled by a dedicated method, using the generic resources
	 * listing.
	 */
	private String discoverAzureServices() {
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		try {
			// Returns the selected services this listing handles, minus the stopped ones; blank
			// means there is nothing to list.
			String filteredAzureServices = AzureResourcesUtil.getAutomatedAzureServicesFromSelectedAzureServices(selectedAzureServices, servicesToStopDiscovery);
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::" + "Filtered services excluding stop disocvery chosen services::"+filteredAzureServices);
			if (StringUtils.isNotBlank(filteredAzureServices)) {
				// The namespace filter from frameNamespaceForServiceType is appended to the query,
				// and createdTime is expanded so the creation window and the created-resource
				// checks can use it.
				String azureServicesGetURLPath = MessageFormat.format("/subscriptions/{0}/resources?api-version=2021-04-01{1}&$expand=createdTime", subscriptionID, AzureResourcesUtil.frameNamespaceForServiceType(filteredAzureServices));
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", azureServicesGetURLPath, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
				if(StringUtils.isNotBlank(response)) {
					output.append(parseAzureServices(response, filteredAzureServices, apiProps));
					AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Response received for Azure Service::Response::" + response + "::selectedAzureServices::" + selectedAzureServices);
				} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
					String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, StringUtils.EMPTY, StringUtils.EMPTY, subscriptionID, StringUtils.EMPTY, monitorType);
					errorMessages.add(FormatUtil.getString("am.webclient.azure.service.discovery.failed", new String[] {errorMsg}));
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Error getting Azure Services::Error - " + errorMsg + "::selectedAzureServices::" + selectedAzureServices);
				}
			}else {
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::" + "no new services chosen::selectedAzureServices::"+selectedAzureServices);
			}
		} catch(Exception e) {
			e.printStackTrace();
			String exceptionMessage = e.getMessage();
			// Exception messages longer than 150 characters are cut to 150 and followed by "..."
			// before being shown.
			errorMessages.add(FormatUtil.getString("am.webclient.azure.service.discovery", new String[] {exceptionMessage != null && exceptionMessage.length()>150?exceptionMessage.substring(0,150)+"...":exceptionMessage}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::discoverAzureServices()::Azure Service Discovery failed for SubscriptionID::" + subscriptionID + "::Error - " + exceptionMessage + "::selectedAzureServices::" + selectedAzureServices);
		}
		
		return output.toString();
	}

  private String discoverAzureBillingDetails(Properties props) {
    StringBuilder output = new StringBuilder();
    // Billing is skipped for AzureChina accounts, whose billing output is empty.
    if (!"AzureChina".equals(azureAccountType)) {
      AzureBillingDataCollector azureBillingDataCollector = new AzureBillingDataCollector(
          resourceId, subscriptionID, azureManagementAPIHost, isOAuthMode,
          accessToken, providerId, proxyChecks);
      azureBillingDataCollector.setRetryEnabled(retryEnabled);
      // The collector adds its own errors to errorMessages and reports monitor errors back through
      // props.
      output = azureBillingDataCollector.fetchAzureBillingStatistics(props, errorMessages);
      // Both the text and the code must be present; the code is parsed as an int and combined into
      // monitorError.
      if (props.getProperty("BillingMonitorErrors") != null
          && props.getProperty("BillingMonitorErrorCode") != null) {
        monitorErrorMessages.add(props.getProperty("BillingMonitorErrors"));
        monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError,
            Integer.parseInt(props.getProperty("BillingMonitorErrorCode")));
      }
    }
    return output.toString();
  }

  private String discoverClientSecretExpiryDetails(Properties props) {
    // The helper returns the output and leaves any error details in props under keys starting with
    // CSE_.
    String output = CloudUtility.getClientSecretExpiryDetails(props);
    if (props.getProperty("CSE_ERROR_MESSAGE") != null) {
      errorMessages.add(props.getProperty("CSE_ERROR_MESSAGE"));
    }
    if (props.getProperty("CSE_MONITOR_ERRORS") != null
        && props.getProperty("CSE_MONITOR_ERROR_CODE") != null) {
      // The read-permission message goes into both the discovery errors and the monitor errors.
      errorMessages.add(FormatUtil.getString(
          "am.webclient.cloud.application.readpermission.denied", new String[] {
              props.getProperty("CSE_MONITOR_ERRORS") }));
      monitorErrorMessages.add(FormatUtil.getString(
          "am.webclient.cloud.application.readpermission.denied", new String[] {
              props.getProperty("CSE_MONITOR_ERRORS") }));
      monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError, Integer
          .parseInt(props.getProperty("CSE_MONITOR_ERROR_CODE")));
    }
    return output;
  }

  private String discoverUsageAndQuotaDetails(Properties props) {
    // The quota usage text is returned as it is; the collector adds its errors to errorMessages.
    AzureQuotasDataCollector azureQuotasDataCollector = new AzureQuotasDataCollector();
    return azureQuotasDataCollector.getQuotaUsages(props, resourceId,
        azureManagementAPIHost, azureAccountType, subscriptionID, isOAuthMode,
        accessToken, providerId, proxyChecks, errorMessages);
  }

  private String parseDiscoverVirtualMachine(String response, Properties apiProps) {
    StringBuilder output = new StringBuilder();
    JSONObject jsonObject = null;
    int vmsProvisioned = 0;
    int scaleSetVMsProvisioned = 0;
    // computeIfAbsent on the shared map creates the list only once; the triple must go in start,
    // columns, end order.
    List<String> headers = monitorsHeadersMap.computeIfAbsent(
        "AzureVirtualMachine",
        k -> Collections.synchronizedList(new ArrayList<>()));
    headers.add(
        "<--childresource AzureVirtualMachine starts-->\n");
    // Fifteen columns. The row below fills the first fourteen, and
    // buildConfOutputFromDiscoveredMonitors appends the Monitor VMS value.
    headers.add(
        "Resource Name|Display Name|@Argument-subscriptionId|@Argument-VMName|@Argument-VMResourceID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-EnableGuestOS|@Argument-UserName|@Argument-Password|@Argument-allowEdit|@Argument-ConnectionType|@Argument-AgentType|AssociateToMonitorGroup|Monitor VMS\n");
    headers.add(
        "<--childresource AzureVirtualMachine ends-->\n");
    List<String> monitorList = discoveredMonitorsMap.computeIfAbsent(
        "AzureVirtualMachine",
        k -> Collections.synchronizedList(new ArrayList<>()));
    try {
      jsonObject = new JSONObject(response);
      if (jsonObject != null) {
        JSONArray vmList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(
            jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
        if (isDetailedLogEnabled) {
          logResourcesListed("AzureVirtualMachine",
              "parseDiscoverVirtualMachine", vmList);
        }
        // A null or empty list leaves both counts at 0.
        if (vmList != null && vmList.length() > 0) {
          // get all results
          for (int i = 0; i < vmList.length(); i++) {
            try {
              JSONObject virtualMachine = (JSONObject) vmList.get(i);
              if (virtualMachine != null) {
                String name = virtualMachine.optString("name");
                String id = virtualMachine.optString("id");
                String resourceGroupName = AzureResourcesUtil.getResourceName(id,
                        "/resourceGroups/",
                        "/providers/");
                // A row needs a name, an id and a resource group taken from the id; anything
                // missing one is logged and skipped.
                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(id)
                    && StringUtils.isNotBlank(resourceGroupName)) {
                  HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                  moTypeAttributeValues.put("VirtualMachines_Name", name);
                  moTypeAttributeValues.put(
                      "VirtualMachines_ResourceGroupName",
                      resourceGroupName);
                  // The name and resource group regex filter runs first, and only resources that
                  // pass it reach the tag filter.
                  boolean doesPatternMatches = AzureResourcesUtil
                      .doesAzureChildDiscoveryPatternMatches(
                          moTypeAttributeValues,
                          "VirtualMachines",
                          isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                  if (doesPatternMatches) {
                    doesPatternMatches = doesResourcePassTagFilters(virtualMachine, id);
                  }
                  if (doesPatternMatches) {
                    String vmUsername = "-";
                    JSONObject vmProperties = (JSONObject) virtualMachine.opt("properties");
                    if(vmProperties != null) {
                      JSONObject osProfile = (JSONObject) vmProperties.opt("osProfile");
                      if(osProfile != null){
                        vmUsername = osProfile.optString("adminUsername");
                      }
                      // A VM counts as a scale set member when virtualMachineScaleSet is present
                      // and is not JSON null.
                      Object scaleSetData = vmProperties.opt("virtualMachineScaleSet");
                      if(scaleSetData != null && !scaleSetData.equals(JSONObject.NULL)){
                        scaleSetVMsProvisioned++;
                      }
                    }
                    // Both counts cover only VMs that passed the filters.
                    vmsProvisioned++;
                    discoveredResourcesCount.incrementAndGet();
                    currentVirtualMachines.add(id);
                    StringBuilder monitorData = new StringBuilder();
                    // Columns follow the header: name twice, subscription, VM name, id, group,
                    // timeout, guest OS off, admin user, password placeholder, edit allowed,
                    // private IP, and then the agent, which is AzureMonitorAgent for AzureGlobal
                    // and DiagnosticAgent otherwise.
                    monitorData.append(name).append("\t|")
                        .append(name).append("\t|")// display name same as resource name
                        .append(subscriptionID).append("\t|")
                        .append(name).append("\t|") // argument-VMName
                        .append(id).append("\t|")
                        .append(resourceGroupName).append("\t|")
                        .append(timeout).append("\t|")
                        .append("False").append("\t|") // argument-EnableGuestOS
                        .append(vmUsername).append("\t|") // argument-UserName
                        .append(" - ").append("\t|") // argument-Password
                        .append("true").append("\t|") // argument-allowEdit
                        .append("PrivateIP").append("\t|") // connection type
                        .append("AzureGlobal".equalsIgnoreCase(azureAccountType)
                            ? "AzureMonitorAgent"
                            : "DiagnosticAgent")
                        .append("\t|")
                        .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName,
                            subscriptionID, monitorDisplayName, resourceId) 
                              : "N.D")
                        .append("\t|");
                    monitorList.add(monitorData.toString());
                  }
                } else {
                  AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                      + "::parseDiscoverVirtualMachine()::::Invalid discover arguments::Name::"
                      + name + "::ID::" + id + "::resourceGroupName::"
                      + resourceGroupName);
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
              AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                  + "::parseDiscoverVirtualMachine()::Error parsing VM API response::Error - "
                  + e.getMessage());
            }
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logCloudMonitorDebug(
          "Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseDiscoverVirtualMachine()::Error getting Virtual Machine Details::Error - "
          + e.getMessage());
    }
    // The counts are written to the output even when listing or parsing failed, in which case they
    // stay at 0.
    output.append("NumOfAzureVMsProvisioned=").append(vmsProvisioned).append("\n");
    // A second listing call with statusOnly reads the power states.
    int runningVMs = parseAndGetRunningVMsCount(apiProps);
    output.append("NumofAzureVMsRunning=").append(runningVMs).append("\n");
    // append to discovery metrics if discovery interval is not same as poll interval
    synchronized (inventoryMetricsInCONFFormat) {
      if (!isPollIntervalAndDiscoveryIntervalSame) {
        // The append is synchronized because every parser writes to the shared builder
        // concurrently.
        inventoryMetricsInCONFFormat.append("NumOfAzureVMsProvisioned=")
            .append(vmsProvisioned).append("\n");
        inventoryMetricsInCONFFormat.append("NumofAzureVMsRunning=").append(runningVMs)
            .append("\n");
      }
    }
    // Warns when scale set VMs reach a positive threshold, unless the action on deleted resources
    // is Delete.
    if (!"Delete"
        .equalsIgnoreCase(deletedResourceAction)
        && AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD.intValue() > 0
        && scaleSetVMsProvisioned >= AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD.intValue()) {
      AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseDiscoverVirtualMachine()::"
          + "Number of VMs part of Scale Set are more than the threshold limit. "
          + "Scale Set VMs Provisioned ::" + scaleSetVMsProvisioned + "::Threshold Limit ::"
          + AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD);
      errorMessages.add(FormatUtil.getString("am.azure.vmss.autoscaling.warning"));
      auditMessages.put("am.azure.vmss.autoscaling.warning",
          "Autoscaling VMSS VMs Provisioned - " + scaleSetVMsProvisioned
              + " exceeded the threshold - " + AzureResourcesConstants.AZURE_AUTOSCALING_VM_THRESHOLD);
    }
    return output.toString();
  }

  /**
   * Counts the discovered virtual machines that are running or starting.
   */
  private int parseAndGetRunningVMsCount(Properties apiProps) {
    // Reuses the VM listing's request properties, so any error from this call is read from the
    // same properties.
    int runningVMsCount = 0;
    try {
      // The same VM listing path with statusOnly=true, so each entry carries instance view
      // statuses.
      String response = CloudUtility.getResponse(azureManagementAPIHost,
          "G", MessageFormat.format(
                  "/subscriptions/{0}/providers/Microsoft.Compute/virtualMachines?api-version=2020-12-01&statusOnly=true",
                  subscriptionID),
              isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
      if (StringUtils.isNotBlank(response)) {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray vmListArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(
            jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId,
            proxyChecks, resourceId);
        for (int i = 0; i < vmListArray.length(); i++) {
          try {
            JSONObject vmInstance = vmListArray.getJSONObject(i);
            if (vmInstance != null) {
              // The JSONPath filter keeps status codes containing PowerState/running or
              // PowerState/starting, ignoring case, and returns those codes as a JSON list.
              String statusQuery = "$.properties.instanceView.statuses"
                  + "[?(@.code =~ /.*PowerState\\/running.*/i "
                  + "|| @.code =~ /.*PowerState\\/starting.*/i)].code";
              Object statusObj = AzureResourcesUtil.getValueFromJSONPath(
                  vmInstance.toString(), statusQuery);
              // An empty match prints as "[]", two characters, so a length above 2 means at least
              // one matching status.
              if (statusObj != null && statusObj.toString().length() > 2) {
                String id = vmInstance.optString("id");
                // Only VMs kept by discovery are counted, so a VM the filters dropped never counts
                // as running.
                if (StringUtils.isNotBlank(id) && currentVirtualMachines.contains(id)) {
                  runningVMsCount++;
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug(
                "Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseAndGetRunningVMsCount()::Error querying VMs with Running status::Error - "
                    + e.getMessage());
          }
        }
      } else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || 
          StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
        String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "",
            subscriptionID, "", monitorType);
        errorMessages.add(FormatUtil.getString("am.azure.vm.running.state.failed",
            new String[] {errorMsg}));
        AMLog.logCloudMonitorDebug(
            "Azure::MicrosoftAzure::ResID::" + resourceId
            + "::parseAndGetRunningVMsCount()::Error getting Azure VM with Running status::Error - "
            + errorMsg);
      }
    } catch (Exception e) {
      e.printStackTrace();
      AMLog.logCloudMonitorDebug(
          "Azure::MicrosoftAzure::ResID::" + resourceId
          + "::parseAndGetRunningVMsCount()::Error getting running VMs count::Error - "
          + e.getMessage());
    }

    return runningVMsCount;
  }

    private String parseDiscoverStorageAccount(String result, Properties apiProps, boolean fetchStandardStorageAccountMetrics, boolean fetchPremiumStorageAccountMetrics) {
        StringBuilder retVal = new StringBuilder();

        List<String> premiumStorageDetails = new ArrayList<String>();

        JSONObject storageAccountesponse = null;
        int premiumstorage = 0;
        int standardstorage = 0;

        // The AzureStorageAccount header triple is always added, even when no standard account is
        // found.
        List<String> header = monitorsHeadersMap.computeIfAbsent("AzureStorageAccount", k -> Collections.synchronizedList(new ArrayList<String>()));
        header.add("<--childresource AzureStorageAccount starts-->\n");
        header.add("Resource Name|Display Name|@Argument-SubscriptionID|@Argument-StorageAccName|@Argument-StorageResourceID|@Argument-StorageResourceGroupName|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
        header.add("<--childresource AzureStorageAccount ends-->\n");

        try {
            storageAccountesponse = new JSONObject(result);
            if (storageAccountesponse != null) {
                JSONArray storageAccountList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(storageAccountesponse, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureStorageAccount", "parseDiscoverStorageAccount", storageAccountList);
                }
                if (storageAccountList != null && storageAccountList.length() > 0) {
                    for (int i = 0; i < storageAccountList.length(); i++) {
                        try {
                            String createdTime;
                            JSONObject storageAccount = (JSONObject) storageAccountList.get(i);
                            if (storageAccount != null) {
                                JSONObject accountProperty = (JSONObject) storageAccount.opt("properties");
                                createdTime = null;
                                String provisioningState = null;
                                String primaryStatus = null;
                                if (accountProperty != null) {
                                    provisioningState = accountProperty.optString("provisioningState");
                                    primaryStatus = accountProperty.optString("statusOfPrimary");
                                    createdTime = accountProperty.optString("creationTime");
                                }

                                // Accounts created outside the creation-time window are skipped
                                // before any other check.
                                if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {

                                    String accountName = storageAccount.optString("name");
                                    String accountId = storageAccount.optString("id");
                                    String region = storageAccount.optString("location");
                                    String resourceGroupName = null;
                                    // An account needs an id and a name, and a resource group
                                    // taken from the id; otherwise it is logged with its state and
                                    // region.
                                    if (StringUtils.isNotBlank(accountId) && StringUtils.isNotBlank(accountName)) {
                                        resourceGroupName = AzureResourcesUtil.getResourceName(accountId, "/resourceGroups/", "/providers/");
                                        if (StringUtils.isNotBlank(resourceGroupName)) {

                                            JSONObject sku = (JSONObject) storageAccount.opt("sku");
                                            String accountType = null;
                                            if (sku != null) {
                                                accountType = sku.optString("name");
                                            }

                                            HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                                            boolean doesPatternMatches = true;
                                            String childMonitorType = "AzureStorageAccount";
                                            // A Premium SKU goes to AzurePremiumStorageAccount
                                            // when premium is selected, and a Standard SKU to
                                            // AzureStorageAccount when standard is selected. Any
                                            // other combination skips the regex check and, after
                                            // the tag filter, matches neither add branch below, so
                                            // no row is made; for example a Premium_LRS account
                                            // with only StorageAccounts selected.
                                            if (accountType.contains("Premium") && fetchPremiumStorageAccountMetrics) {
                                                childMonitorType = "AzurePremiumStorageAccount";
                                                moTypeAttributeValues.put("PremiumStorageAccount_Name", accountName);
                                                moTypeAttributeValues.put("PremiumStorageAccount_ResourceGroupName", resourceGroupName);

                                                doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "PremiumStorageAccount", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            } else if (accountType.contains("Standard") && fetchStandardStorageAccountMetrics) {
                                                moTypeAttributeValues.put("StorageAccounts_Name", accountName);
                                                moTypeAttributeValues.put("StorageAccounts_ResourceGroupName", resourceGroupName);
                                                doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "StorageAccounts", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            }

                                            if(doesPatternMatches) {
                                                doesPatternMatches = doesResourcePassTagFilters(storageAccount, accountId);
                                            }

                                            if (doesPatternMatches && (fetchStandardStorageAccountMetrics || fetchPremiumStorageAccountMetrics)) {
                                                if (createAutoScalingAlertEnabled) {
                                                    // The created-resource check runs for every account
                                                    // that passed the filters, before the SKU picks the
                                                    // row.
                                                    AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, childMonitorType, accountName, resourceGroupName);
                                                }
                                                if (StringUtils.isNotBlank(accountType) && accountType.contains("Premium") && fetchPremiumStorageAccountMetrics) {
                                                    premiumstorage++;
                                                    discoveredResourcesCount.incrementAndGet();
                                                    currentPremiumStorageAccounts.add(accountId);
                                                    StringBuilder premiumStorageDetail = new StringBuilder();
                                                    // Premium rows hold only name, display name, id, the
                                                    // edit flag and the monitor group, matching the
                                                    // shorter premium header.
                                                    premiumStorageDetail.append(accountName).append("\t|").append(accountName).append("\t|").append(accountId).append("\t|").append("true").append("\t|")
                                                            .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) :"N.D").append("\t|");
                                                    premiumStorageDetails.add(premiumStorageDetail.toString());
                                                } else if (StringUtils.isNotBlank(accountType) && accountType.contains("Standard") && fetchStandardStorageAccountMetrics) {
                                                    standardstorage++;
                                                    discoveredResourcesCount.incrementAndGet();
                                                    currentStorageAccounts.add(accountId);
                                                    StringBuilder monitorData = new StringBuilder();
                                                    monitorData.append(accountName).append("\t|").append(accountName).append("\t|")
                                                            .append(subscriptionID).append("\t|").append(accountName).append("\t|").append(accountId).append("\t|").append(resourceGroupName)
                                                            .append("\t|").append("true").append("\t|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
                                                    discoveredMonitorsMap.computeIfAbsent("AzureStorageAccount", k -> Collections.synchronizedList(new ArrayList<>())).add(monitorData.toString());
                                                }
                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::::Invalid resource group name::AccountId::" + accountId + "::Name::" + accountName + "::ResourceGroupName::" + resourceGroupName + "::ProvisioningState::" + provisioningState + "::Region::" + region + "::PrimaryStatus::" + primaryStatus);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::::Invalid discover arguments::AccountId::" + accountId + "::Name::" + accountName + "::ResourceGroupName::" + resourceGroupName + "::ProvisioningState::" + provisioningState + "::Region::" + region + "::PrimaryStatus::" + primaryStatus);
                                    }
                                }
                            }
                        } catch (Exception iDataCollectionEx) {
                            iDataCollectionEx.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::Error parsing Storage Account API response::Error - " + iDataCollectionEx.getMessage());
                        }
                    }
                }
            }
        } catch (Exception iDataColEX) {
            iDataColEX.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverStorageAccount()::Error getting Storage Account Details::Error - " + iDataColEX.getMessage());
        }
        retVal.append("NumofAzurePremiumStorageAccounts").append("=").append(premiumstorage).append("\n");
        retVal.append("NumofAzureStandardStorageAccounts").append("=").append(standardstorage).append("\n");

        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzurePremiumStorageAccounts").append("=").append(premiumstorage).append("\n");
                inventoryMetricsInCONFFormat.append("NumofAzureStandardStorageAccounts").append("=").append(standardstorage).append("\n");
            }
        }
        // The premium header triple is added only when at least one premium account was found, and
        // the map entry is replaced with this call's list.
        if(premiumstorage >0) {
            List<String> headers = monitorsHeadersMap.computeIfAbsent("AzurePremiumStorageAccount", k -> Collections.synchronizedList(new ArrayList<String>()));
            headers.add("<--childresource AzurePremiumStorageAccount starts-->\n");
            headers.add("Resource Name|Display Name|@Argument-StorageResourceID|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
            headers.add("<--childresource AzurePremiumStorageAccount ends-->\n");
            discoveredMonitorsMap.put("AzurePremiumStorageAccount",premiumStorageDetails);
        }
        return retVal.toString();
    }

    private String parseDiscoverSQLDatabase(String result, Properties apiProps) {
        StringBuilder retVal = new StringBuilder();

        JSONObject sqlServerResponse = null;
        // The database rows are added later by getSQLDatabases, one call per server, under this
        // same type.
        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureSQLDatabase", k -> Collections.synchronizedList(new ArrayList<String>()));
        headers.add("<--childresource AzureSQLDatabase starts-->\n");
        headers.add("Resource Name|Display Name|@Argument-subscriptionId|@Argument-DBName|@Argument-DBUserName|@Argument-DBPassword|@Argument-DBServer|@Argument-DBServerID|@Argument-ResourceGroupName|@Argument-Timeout|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS"+"\n");
        headers.add("<--childresource AzureSQLDatabase ends-->\n");

        try {
            sqlServerResponse = new JSONObject(result);
            if (sqlServerResponse != null) {
                JSONArray sqlServerList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(sqlServerResponse, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (sqlServerList != null && sqlServerList.length() > 0) {
                    for (int i = 0; i < sqlServerList.length(); i++) {
                        try {
                            JSONObject sqlServer = (JSONObject) sqlServerList.get(i);
                            if (sqlServer != null) {

                                String sqlServerName = sqlServer.optString("name");
                                String sqlServerID = sqlServer.optString("id");
                                String resourceGroupName = null;
                                if (!StringUtils.isBlank(sqlServerID)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(sqlServerID, "/resourceGroups/", "/providers/");
                                }
                                // Servers lacking an id, a name or a resource group are skipped;
                                // each valid server costs one databases call.
                                if (StringUtils.isNotBlank(sqlServerID) && StringUtils.isNotBlank(sqlServerName) && StringUtils.isNotBlank(resourceGroupName)) {
                                    retVal.append(getSQLDatabases(sqlServerID, sqlServerName, resourceGroupName, apiProps));
                                } else {
                                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::::Unable to fetch SQL Databases for SQL Server::ID::" + sqlServerID + "::SQLServerName::" + sqlServerName + "::RG::" + resourceGroupName);
                                }
                            }
                        } catch (Exception iDataColEX) {
                            iDataColEX.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::Error iterating SQL servers::Error - " + iDataColEX.getMessage());
                        }
                    }
                }
            }

        } catch (Exception iDataColEX) {
            iDataColEX.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverSQLDatabase()::Error retrieving AzureSQLServer::Error - " + iDataColEX.getMessage());
        }

        // The total comes from the instance counter summed across all servers.
        retVal.append("NumofAzureSQLDatabases").append("=").append(sqlDatabases).append("\n");

        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzureSQLDatabases").append("=").append(sqlDatabases).append("\n");
            }
        }

        return retVal.toString();
    }

    private String parseDiscoverServiceBus(String result, Properties apiProps) {
        StringBuilder retVal = new StringBuilder();

        JSONObject jsonObject = null;

        int serviceBusesCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureARMServiceBus", k -> Collections.synchronizedList(new ArrayList<String>()));
        headers.add("<--childresource AzureARMServiceBus starts-->\n");
        headers.add("Resource Name|Display Name|@Argument-Namespace|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS" + "\n");
        headers.add("<--childresource AzureARMServiceBus ends-->\n");
        // Rows are added to the shared list directly as namespaces pass the filters.
        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureARMServiceBus", k -> Collections.synchronizedList(new ArrayList<String>()));
        try {
            jsonObject = new JSONObject(result);

            if (jsonObject != null) {
                JSONArray serviceBusList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureARMServiceBus", "parseDiscoverServiceBus", serviceBusList);
                }
                if (serviceBusList != null && serviceBusList.length() > 0) {
                    for (int i = 0; i < serviceBusList.length(); i++) {
                        try {
                            JSONObject namespace = (JSONObject) serviceBusList.get(i);
                            if (namespace != null) {
                                String createdTime = null;
                                JSONObject namespaceProperty = (JSONObject) namespace.opt("properties");
                                if (namespaceProperty != null) {
                                    createdTime = namespaceProperty.optString("createdAt");
                                }

                                // The creation time comes from properties.createdAt; namespaces
                                // outside the window are skipped.
                                if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
                                    String name = namespace.optString("name");
                                    String id = namespace.optString("id");
                                    String resourceGroupName = null;
                                    if (StringUtils.isNotBlank(id)) {
                                        resourceGroupName = AzureResourcesUtil.getResourceName(id, "/resourceGroups/", "/providers/");

                                        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {

                                            HashMap<String, String> moTypeAttributeValues = new HashMap<String, String>();
                                            moTypeAttributeValues.put("ServiceBus_Name", name);
                                            moTypeAttributeValues.put("ServiceBus_ResourceGroupName", resourceGroupName);

                                            boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "ServiceBus", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
                                            if (doesPatternMatches) {
                                                doesPatternMatches = doesResourcePassTagFilters(namespace, id);
                                            }

                                            if (doesPatternMatches) {
                                                serviceBusesCount = serviceBusesCount + 1;
                                                discoveredResourcesCount.incrementAndGet();
                                                StringBuilder monitorData = new StringBuilder();
                                                // Columns: name, display name, namespace (the name
                                                // again), resource group and monitor group.
                                                monitorData.append(name).append("|")
                                                        .append(name).append("|").append(name).append("|")
                                                        .append(resourceGroupName).append("\t|")
                                                        .append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
                                                monitorList.add(monitorData.toString());

                                                currentServiceBuses.add(id);
                                                if (createAutoScalingAlertEnabled) {
                                                    // The created-resource check records the namespace
                                                    // under AzureARMServiceBus.
                                                    AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, "AzureARMServiceBus", name, resourceGroupName);
                                                }

                                            }
                                        } else {
                                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::::Invalid discover arguments::Name::" + name + "::ResourceGroupName::" + resourceGroupName);
                                        }
                                    }
                                }
                            }
                        } catch (Exception iDataColEX) {
                            iDataColEX.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::Error parsing Service Bus API response::Error - " + iDataColEX.getMessage());
                        }
                    }
                }
            }
        } catch (Exception iDataCollectionEx) {
            iDataCollectionEx.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::parseDiscoverServiceBus()::Error retrieving AzureServiceBus::Error - " + iDataCollectionEx.getMessage());
        }

        retVal.append("NumofAzureServiceBuses=").append(serviceBusesCount).append("\n");

        if(!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAzureServiceBuses=").append(serviceBusesCount).append("\n");
            }
        }

        return retVal.toString();
    }

    private String parseDiscoverKubernetes(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        JSONObject jsonObject = null;

        int clusterCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureKubernetesService",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureKubernetesService starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-AKSClusterName|@Argument-AKSClusterID|@Argument-ResourceGroupName|@Argument-timeout|@Argument-allowEdit|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureKubernetesService ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureKubernetesService",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray clusterList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureKubernetesService", "parseDiscoverKubernetes", clusterList);
                }
                if (clusterList != null && clusterList.length() > 0) {
                    for (int i = 0; i < clusterList.length(); i++) {
                        try {
                            JSONObject cluster = (JSONObject) clusterList.get(i);
                            if (cluster != null) {
                                String name = cluster.optString("name");
                                String id = cluster.optString("id");
                                String resourceGroupName = null;
                                if (StringUtils.isNotBlank(id)) {
                                    // The id is searched with the lowercase "/resourcegroups/"
                                    // segment here, unlike in the other parsers.
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourcegroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverKubernetes()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {
                                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                        moTypeAttributeValues.put(
                                                "KubernetesServices_Name",
                                                name);
                                        moTypeAttributeValues.put(
                                                "KubernetesServices_ResourceGroupName",
                                                resourceGroupName);
                                        boolean doesPatternMatches = AzureResourcesUtil
                                                .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                        "KubernetesServices",
                                                        isFilterEnabled, discoveryFilter,
                                                        discoveryFilterRegex);
                                        if (doesPatternMatches) {
                                            doesPatternMatches = doesResourcePassTagFilters(cluster, id);
                                        }
                                        if (doesPatternMatches) {
                                            clusterCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            // Columns: name, display name, cluster name, id,
                                            // group, a timeout fixed at 30, edit allowed and
                                            // monitor group.
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(30).append("\t|")
                                                    .append("true").append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            currentKubernetes.add(id);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug(
                                                "Azure::MicrosoftAzure::ResID::" + resourceId
                                                        + "::parseDiscoverKubernetes()::::Invalid discover arguments::Name::"
                                                        + name + "::ResourceGroupName::" + resourceGroupName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                                    + "::parseDiscoverKubernetes()::Error parsing Kubernetes API response::Error - "
                                    + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverKubernetes()::Error retrieving Kubernetes::Error - " + e.getMessage());
        }
        output.append("NumofAKSClusterCount=").append(clusterCount).append("\n");
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofAKSClusterCount=").append(clusterCount).append("\n");
            }
        }
        return output.toString();
    }

    private String parseDiscoverSQLManagedInstance(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        JSONObject jsonObject = null;

        int instanceCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureSQLManagedInstance",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureSQLManagedInstance starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-InstanceName|@Argument-InstanceID|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureSQLManagedInstance ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureSQLManagedInstance",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray instanceList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureSQLManagedInstance", "parseDiscoverSQLManagedInstance", instanceList);
                }
                if (instanceList != null && instanceList.length() > 0) {
                    for (int i = 0; i < instanceList.length(); i++) {
                        try {
                            JSONObject instance = (JSONObject) instanceList.get(i);
                            if (instance != null) {
                                String name = instance.optString("name");
                                String id = instance.optString("id");
                                String resourceGroupName = null;
                                // A blank id skips the instance without logging it.
                                if (StringUtils.isNotBlank(id)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourceGroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverSQLManagedInstance()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(resourceGroupName)) {
                                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                        moTypeAttributeValues.put(
                                                "SQLManagedInstance_Name",
                                                name);
                                        moTypeAttributeValues.put(
                                                "SQLManagedInstance_ResourceGroupName",
                                                resourceGroupName);
                                        boolean doesPatternMatches = AzureResourcesUtil
                                                .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                        "SQLManagedInstance",
                                                        isFilterEnabled, discoveryFilter,
                                                        discoveryFilterRegex);
                                        if (doesPatternMatches) {
                                            doesPatternMatches = doesResourcePassTagFilters(instance, id);
                                        }
                                        if (doesPatternMatches) {
                                            instanceCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            // Columns: name, display name, instance name, id,
                                            // group and monitor group.
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            currentSQLManagedInstances.add(id);
                                        }
                                    } else {
                                        AMLog.logCloudMonitorDebug(
                                                "Azure::MicrosoftAzure::ResID::" + resourceId
                                                        + "::parseDiscoverSQLManagedInstance()::::Invalid discover arguments::Name::"
                                                        + name + "::ResourceGroupName::" + resourceGroupName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug(
                                    "Azure::MicrosoftAzure::ResID::" + resourceId
                                            + "::parseDiscoverSQLManagedInstance()::Error parsing SQL Managed Instance API response::Error - "
                                            + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverSQLManagedInstance()::Error retrieving SQL Managed Instances::Error - "
                    + e.getMessage());
        }
        output.append("NumofSQLManagedInstanceCount=").append(instanceCount).append("\n");
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofSQLManagedInstanceCount=").append(instanceCount).append("\n");
            }
        }
        return output.toString();
    }

    private String parseDiscoverLoadBalancer(String response, Properties apiProps) {

        StringBuilder output = new StringBuilder();
        StringBuilder basicLoadBalancerDetails = new StringBuilder();
        JSONObject jsonObject = null;

        int lbCount = 0;
        int basicLBCount = 0;

        List<String> headers = monitorsHeadersMap.computeIfAbsent("AzureLoadBalancer",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        headers.add("<--childresource AzureLoadBalancer starts-->\n");
        headers.add(
                "Resource Name|Display Name|@Argument-LoadBalancerName|@Argument-LoadBalancerID|@Argument-ResourceGroupName|AssociateToMonitorGroup|Monitor VMS\n");
        headers.add("<--childresource AzureLoadBalancer ends-->\n");

        List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureLoadBalancer",
                k -> Collections.synchronizedList(new ArrayList<String>()));

        try {
            jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                JSONArray lbList = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps,
                        azureManagementAPIHost,
                        isOAuthMode, providerId, proxyChecks, resourceId);
                if (isDetailedLogEnabled) {
                    logResourcesListed("AzureLoadBalancer", "parseDiscoverLoadBalancer", lbList);
                }
                if (lbList != null && lbList.length() > 0) {
                    for (int i = 0; i < lbList.length(); i++) {
                        try {
                            JSONObject loadBalancer = (JSONObject) lbList.get(i);
                            if (loadBalancer != null) {
                                // Missing fields default to "N.D", so every column of a Basic row
                                // has text.
                                String name = loadBalancer.optString("name", "N.D");
                                String id = loadBalancer.optString("id", "N.D");
                                JSONObject sku = loadBalancer.optJSONObject("sku");
                                String skuName = (sku != null) ? sku.optString("name", "N.D") : "N.D";
                                String resourceGroupName = "N.D";
                                if (StringUtils.isNotBlank(id)) {
                                    resourceGroupName = AzureResourcesUtil.getResourceName(id,
                                            "/resourceGroups/",
                                            "/providers/");
                                    AMLog.logCloudMonitorDebug(
                                            "Azure::MicrosoftAzure::ResID::" + resourceId
                                                    + "::parseDiscoverLoadBalancer()::::Name::"
                                                    + name + "::ID::" + id + "::ResourceGroupName::"
                                                    + resourceGroupName);
                                    HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                                    moTypeAttributeValues.put(
                                            "LoadBalancer_Name",
                                            name);
                                    moTypeAttributeValues.put(
                                            "LoadBalancer_ResourceGroupName",
                                            resourceGroupName);
                                    boolean doesPatternMatches = AzureResourcesUtil
                                            .doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues,
                                                    "LoadBalancer",
                                                    isFilterEnabled, discoveryFilter,
                                                    discoveryFilterRegex);
                                    if (doesPatternMatches) {
                                        doesPatternMatches = doesResourcePassTagFilters(loadBalancer, id);
                                    }
                                    // Basic load balancers are always listed in the inventory table, regardless of filters
                                    if (doesPatternMatches || skuName.equalsIgnoreCase("Basic")) {
                                        // Only a Standard SKU makes a monitor row and counts as
                                        // discovered; a SKU other than Standard or Basic gets
                                        // neither a row nor a count.
                                        if (StringUtils.isNotBlank(skuName)
                                                && skuName.equalsIgnoreCase("Standard")) {
                                            lbCount++;
                                            discoveredResourcesCount.incrementAndGet();

                                            StringBuilder monitorData = new StringBuilder();
                                            monitorData
                                                    .append(name).append("\t|").append(name).append("\t|")
                                                    .append(name).append("\t|").append(id).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(associateToMG
                                                            ? AzureResourcesUtil.buildAzureMGName(
                                                                    resourceGroupName, subscriptionID,
                                                                    monitorDisplayName, resourceId)
                                                            : "N.D")
                                                    .append("\t|");
                                            monitorList.add(monitorData.toString());
                                            currentLoadBalancers.add(id);
                                        } else if (StringUtils.isNotBlank(skuName)
                                                && skuName.equalsIgnoreCase("Basic")) {
                                            basicLBCount++;
                                            String basiclocation = loadBalancer.optString("location", "N.D");
                                            JSONObject basicSKU = loadBalancer.optJSONObject("sku");
                                            JSONObject basicLBproperties = loadBalancer.optJSONObject("properties");
                                            String basicSKUName = (basicSKU != null) ? basicSKU.optString("name", "N.D")
                                                    : "N.D";
                                            String basicTier = (basicSKU != null) ? basicSKU.optString("tier", "N.D")
                                                    : "N.D";
                                            String basicProvisioningState = (basicLBproperties != null)
                                                    ? basicLBproperties.optString("provisioningState", "N.D")
                                                    : "N.D";
                                            // The first column joins group and name with "_", for
                                            // example "rg1_lb1", so two load balancers with the
                                            // same name in different groups get different keys.
                                            basicLoadBalancerDetails.append(resourceGroupName + "_" + name).append("\t|")
                                                    .append(name).append("\t|")
                                                    .append(basicProvisioningState).append("\t|")
                                                    .append(resourceGroupName).append("\t|")
                                                    .append(basiclocation).append("\t|")
                                                    .append(basicSKUName).append("\t|")
                                                    .append(basicTier).append("\n");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug(
                                    "Azure::MicrosoftAzure::ResID::" + resourceId
                                            + "::parseDiscoverLoadBalancer()::Error parsing Load Balancer API response::Error - "
                                            + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::parseDiscoverLoadBalancer()::Error retrieving Load Balancers::Error - " + e.getMessage());
        }
        output.append("NumofStandardLoadBalancerCount=").append(lbCount).append("\n");
        output.append("NumofBasicLoadBalancerCount=").append(basicLBCount).append("\n");
        if (!isPollIntervalAndDiscoveryIntervalSame) {
            synchronized (inventoryMetricsInCONFFormat) {
                inventoryMetricsInCONFFormat.append("NumofStandardLoadBalancerCount=").append(lbCount).append("\n");
                inventoryMetricsInCONFFormat.append("NumofBasicLoadBalancerCount=").append(basicLBCount).append("\n");
            }
        }
        // The table is written only when at least one Basic load balancer was seen.
        if (basicLBCount > 0) {
            output.append("<--table AzureBasicLoadBalancer starts-->\n")
                    .append("BasicLoadBalancerNameWithRGP|BasicLoadBalancerName|BasicLBProvisioningState|BasicLBResourceGroupName|BasicLBLocation|BasicLBSKU|BasicLBTier\n")
                    .append(basicLoadBalancerDetails)
                    .append("<--table AzureBasicLoadBalancer ends-->\n");
        }
        AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                + "::parseDiscoverLoadBalancer()::LBCount=" + lbCount + "::BasicLBCount=" + basicLBCount
                + "Output::" + output.toString());
        return output.toString();
    }

    private String parseAzureServices(String response, String filteredAzureServices, Properties apiProps) {
		StringBuilder output = new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray azureServiceArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
			if (isDetailedLogEnabled) {
				logResourcesListed("AzureServices", "parseAzureServices", azureServiceArray);
			}
			JSONObject azureServices = new JSONObject();
			azureServices.put("value", azureServiceArray);
			Map<String, JSONObject> resourceJsonById = new HashMap<>();
			// The id-to-resource map is built only when a tag rule exists. Otherwise the lookup
			// below returns null, and doesResourcePassTagFilters passes every resource.
			if (!tagIncludeMap.isEmpty() || !tagExcludeMap.isEmpty()) {
				for (int ri = 0; ri < azureServiceArray.length(); ri++) {
					try {
						JSONObject resObj = azureServiceArray.optJSONObject(ri);
						if (resObj != null) {
							String resId = resObj.optString("id");
							if (StringUtils.isNotBlank(resId)) {
								resourceJsonById.put(resId.toLowerCase(), resObj);
							}
						}
					} catch (Exception ex) {
						AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::Error building resourceJsonById map for tag filter::Error - " + ex.getMessage());
					}
				}
			}
			// JsonPath returns one map per resource holding only these keys; a key the resource
			// lacks reads as null below.
			String query = "$.value.[*].['type','id','kind','sku','createdTime']";
			List<Map<String, Object>> azureServicesJSONList = JsonPath.read(azureServices.toString(), query);
			Map<String, StringBuilder> azureServicesOutputMapper = new HashMap<>();
			for (Map<String, Object> obj : azureServicesJSONList) {
				String createdTime = obj.get("createdTime") != null ? obj.get("createdTime").toString() : null;
				// Resources outside the creation-time window are dropped before anything else.
				if (!AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
					continue;
				}
				String id = obj.get("id") != null ? obj.get("id").toString() : null;
				String namespace = obj.get("type") != null ? obj.get("type").toString() : null;
				String kind = obj.get("kind") != null ? obj.get("kind").toString() : null;

				// CDN profiles outside China and public IPs in China are kept only for some SKUs.
				// A CDN profile needs Standard_AzureFrontDoor, Premium_AzureFrontDoor or
				// Standard_Microsoft, and a public IP needs Standard; a resource with no SKU name
				// is kept.
				if (("Microsoft.cdn/profiles".equalsIgnoreCase(namespace) && !"AzureChina".equals(azureAccountType))
						|| ("AzureChina".equals(azureAccountType) && "Microsoft.Network/publicIPAddresses".equalsIgnoreCase(namespace))) { //NO I18N
					Map<String, String> sku = obj.get("sku") != null ? (Map<String, String>) obj.get("sku") : null;
					String skuName = sku != null && sku.get("name") != null ? sku.get("name") : null;
					if (skuName != null && (("Microsoft.cdn/profiles".equalsIgnoreCase(namespace) && (!"Standard_AzureFrontDoor".equals(skuName) && !"Premium_AzureFrontDoor".equals(skuName) && !"Standard_Microsoft".equals(skuName)))
							|| ("Microsoft.Network/publicIPAddresses".equalsIgnoreCase(namespace) && !"Standard".equals(skuName)))) {
						continue;
					}
				} else if (("Microsoft.DataProtection/BackupVaults".equalsIgnoreCase(namespace) || "Microsoft.RecoveryServices/vaults".equalsIgnoreCase(namespace))
						&& !"AzureGlobal".equals(azureAccountType) ||
						("Microsoft.Network/virtualNetworks".equalsIgnoreCase(namespace) ||
								"Microsoft.cdn/profiles".equalsIgnoreCase(namespace) || "Microsoft.Network/frontdoors".equalsIgnoreCase(namespace) ||
								"Microsoft.Network/bastionHosts".equalsIgnoreCase(namespace)) && "AzureChina".equals(azureAccountType)) { //NO I18N
					// Skipped: backup and recovery vaults outside AzureGlobal, and virtual
					// networks, CDN profiles, Front Door and Bastion hosts in AzureChina (the &&
					// terms bind before the ||).
					continue;
				}
				// Maps the type and kind to a service type, or null when none applies; a null one
				// is logged and skipped.
				String serviceType = AzureResourcesUtil.getNamespaceAndServiceType(namespace, kind, selectedAzureServices, servicesToStopDiscovery);
				if (serviceType != null) {
					StringBuilder azureServiceOutput = azureServicesOutputMapper.get(serviceType);
					List<String> azureServicesList = azureServicesMapper.get(serviceType);
					List<String> headers = monitorsHeadersMap.computeIfAbsent(serviceType, k -> Collections.synchronizedList(new ArrayList<>()));
					List<String> monitorList = discoveredMonitorsMap.computeIfAbsent(serviceType, k -> Collections.synchronizedList(new ArrayList<>()));

					// The first resource of a type in this call adds the header triple with the
					// type name filled in and registers the type. For type X the column line names
					// the argument @Argument-XID.
					if (azureServiceOutput == null && azureServicesList == null) {
						azureServiceOutput = new StringBuilder();
						headers.add("<--childresource serviceType starts-->\n".replaceAll("serviceType", serviceType)); //NO i18N
						headers.add("Resource Name|Display Name|@Argument-AzureResourceID|AssociateToMonitorGroup|Monitor VMS\n".replaceAll("AzureResourceID", serviceType + "ID")); //NO i18N
						headers.add("<--childresource serviceType ends-->\n".replaceAll("serviceType", serviceType)); //NO I18N
						azureServicesOutputMapper.put(serviceType, azureServiceOutput);
						azureServicesList = new ArrayList<>();
						azureServicesMapper.put(serviceType, azureServicesList);
					}
					// The name is the last segment of the id, for example "app1" from
					// ".../providers/Microsoft.Web/sites/app1".
					String[] split = id.split("/");
					List<String> list = Arrays.asList(split);
					String resourceGroupName = AzureResourcesUtil.getResourceName(id, "/resourceGroups/", "/providers/");
					String name = list.get(list.size() - 1);
					HashMap<String, String> moTypeAttributeValues = new HashMap<>();
					moTypeAttributeValues.put(serviceType + "_Name", name);
					moTypeAttributeValues.put(serviceType + "_ResourceGroupName", resourceGroupName);
					boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, serviceType, isFilterEnabled, discoveryFilter, discoveryFilterRegex);
					if (doesPatternMatches) {
						// The id is looked up in lowercase, the same way the map was filled.
						doesPatternMatches = doesResourcePassTagFilters(resourceJsonById.get(id.toLowerCase()), id);
					}
					if (doesPatternMatches) {
						discoveredResourcesCount.incrementAndGet();
						azureServicesList.add(id);
						StringBuilder monitorData = new StringBuilder();
						// Columns: name, display name, id and monitor group, separated by "|"
						// without tabs except before Monitor VMS.
						monitorData.append(name).append("|").append(name).append("|").append(id).append("|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
						monitorList.add(monitorData.toString());
						if (createAutoScalingAlertEnabled) {
							AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, serviceType, name, resourceGroupName);
						}
					}
				} else {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::" + "::Service Type not obtained for the resource ID:: " + id); //NO I18N
				}
			}
			for (String serviceType : azureServicesMapper.keySet()) {
				StringBuilder azureServiceOutput = azureServicesOutputMapper.get(serviceType);
				List<String> azureServicesList = azureServicesMapper.get(serviceType);
				// For type X with three resources this writes "NumOfXCount=3".
				azureServiceOutput.append(("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType))).append(azureServicesList.size()).append("\n");
				output.append(azureServiceOutput).append("\n");
				if (!isPollIntervalAndDiscoveryIntervalSame) {
					synchronized (inventoryMetricsInCONFFormat) {
						inventoryMetricsInCONFFormat.append(("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType))).append(azureServicesList.size()).append("\n");
					}
				}
			}
			synchronized (inventoryMetricsInCONFFormat) {
				// The helper receives the shared builder, so the call holds its lock; it is also
				// given the types found and the services requested.
				output.append(AzureResourcesUtil.getEmptyConfHeader(inventoryMetricsInCONFFormat, azureServicesMapper.keySet(), filteredAzureServices, resourceId, isPollIntervalAndDiscoveryIntervalSame));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "parseAzureServices()::" + "Error retrieving azure services::Error - " + e.getMessage());
		}
		return output.toString();
	}

	private String getSQLDatabases(String sqlServerId, String sqlServerName, String resourceGroupName, Properties apiProps) {
		StringBuilder output = new StringBuilder();
		// Resource group and server names are encoded before being placed in the path.
		String encodedURI = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases?api-version=2020-08-01-preview", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(sqlServerName)); //NO I18N
		String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedURI, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
		if (StringUtils.isNotBlank(response)) {
			List<String> monitorList = discoveredMonitorsMap.computeIfAbsent("AzureSQLDatabase", k -> Collections.synchronizedList(new ArrayList<>()));
			try {
				JSONObject sqlDbResponse = new JSONObject(response);
				if (sqlDbResponse != null) {
					// Only the value array of this single response is read.
					JSONArray sqlDbList = sqlDbResponse.optJSONArray("value");
					if (isDetailedLogEnabled) {
						logResourcesListed("AzureSQLDatabase", "getSQLDatabases", sqlDbList);
					}
					if (sqlDbList != null) {
						for (int j = 0; j < sqlDbList.length(); j++) {
							try {
								JSONObject sqlDb = (JSONObject) sqlDbList.get(j);
								if (sqlDb != null) {
									String createdTime=null;
									JSONObject sqlDBProperty = (JSONObject) sqlDb.opt("properties");
									if(sqlDBProperty!=null){
										createdTime = sqlDBProperty.optString("creationDate");
									}
									// The creation time comes from properties.creationDate;
									// databases outside the window are skipped.
									if (!AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
										continue;
									}
									String name = sqlDb.optString("name");
									String id = sqlDb.optString("id");
									// The system database "master" is never discovered.
									if(StringUtils.isNotBlank(name) && StringUtils.isNotBlank(id) && !"master".equalsIgnoreCase(name)){
										HashMap<String, String> moTypeAttributeValues = new HashMap<>();
										moTypeAttributeValues.put("SQLDatabases_Name", name);
										moTypeAttributeValues.put("SQLDatabases_ResourceGroupName", resourceGroupName);
										boolean doesPatternMatches = AzureResourcesUtil.doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, "SQLDatabases", isFilterEnabled, discoveryFilter, discoveryFilterRegex);
										if(doesPatternMatches) {
											doesPatternMatches = doesResourcePassTagFilters(sqlDb, id);
										}
										if (doesPatternMatches) {
											// Raises the total shared across all servers, which
											// parseDiscoverSQLDatabase reports.
											sqlDatabases++;
											discoveredResourcesCount.incrementAndGet();
											currentSQLDatabases.add(id);
											StringBuilder monitorsData = new StringBuilder();
											// Columns: name; display name, which becomes
											// "db1-srv1" for database db1 on server srv1 when
											// includeServerNameToSQLDB is set; subscription;
											// database name; "-" placeholders for user and
											// password; server name and id; group; timeout; edit
											// flag; monitor group.
											monitorsData.append(name).append("\t|").append(includeServerNameToSQLDB?name+"-"+sqlServerName:name).append("\t|").append(subscriptionID).append("\t|").append(name).append("\t|").append("-").append("\t|").append("-").append("\t|").append(sqlServerName).append("\t|").append(sqlServerId).append("\t|").append(resourceGroupName).append("\t|").append(timeout).append("\t|").append("true").append("\t|").append(associateToMG ? AzureResourcesUtil.buildAzureMGName(resourceGroupName, subscriptionID, monitorDisplayName, resourceId) : "N.D").append("\t|");
											monitorList.add(monitorsData.toString());
											if (createAutoScalingAlertEnabled) {
												AzureResourcesUtil.validateForCreatedAutoScalingAlert(createdTime, lastDiscoveredTime, createdResources, "AzureSQLDatabase", name, resourceGroupName);
											}
										}
									}else{
										AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "::Invalid discover arguments::DB name::"+name+"::DB_ID::"+id);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting SQL Databases from Azure SQL Server::Error - " + e.getMessage());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting SQL Databases from Azure SQL Server::Error - " + e.getMessage());
			}
		} else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
			// A failed databases call for one server adds an error, and the other servers carry
			// on.
			String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceId, "", "", subscriptionID, "", monitorType);
			errorMessages.add(FormatUtil.getString("am.webclient.azure.sqldatabase.discovery.failed", new String[]{errorMsg}));
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + "getSQLDatabases()::" + "Error getting response from Azure SQL Server::Error - " + errorMsg);
		}
		return output.toString();
	}

	@Override
	public void validateAndSetMonitorArguments(Properties props) {
		String errorMsg = "";
		try {
			// Ids are lowercased first, and for a saved monitor also in the stored arguments.
			normalizeAzureIdentifiers(props);
			if (isTenantOnboarding) {
				// A tenant monitor holds no subscription id of its own, so the value is blanked in
				// props.
				String heldSubscriptionId = props.getProperty("SubscriptionID");
				props.setProperty("SubscriptionID", "");
				// Clear the subscription held by this tenant monitor, both in the props and in the stored arguments, so that subscription can be onboarded.
				if (resourceId > 0 && StringUtils.isNotBlank(heldSubscriptionId)) {
					NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "SubscriptionID", "", resourceId);
					AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Cleared the SubscriptionID held on this Tenant monitor, so that subscription can be onboarded::SubscriptionID::" + heldSubscriptionId);
				}
				// Invalid or missing values fall back to AllSubscriptions and False.
				subscriptionScope = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "SubscriptionScope",
						Arrays.asList("AllSubscriptions", "SelectSubscriptions"), "AllSubscriptions");
				autoAddSubscriptions = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props,
						"AutoAddSubscriptions", Arrays.asList("True", "False"), "False"));
				// Auto-add does not apply when subscriptions are chosen one by one, so it is
				// forced off and persisted.
				if ("SelectSubscriptions".equalsIgnoreCase(subscriptionScope)) {
					autoAddSubscriptions = false;
					props.setProperty("AutoAddSubscriptions", "False");
				}
				selectedSubscriptionIds.clear();
				String selectedSubscriptions = props.getProperty("SubscriptionIDs", "");
				// A stored "False" means no selection and is rewritten as empty.
				if ("False".equalsIgnoreCase(selectedSubscriptions.trim())) {
					selectedSubscriptions = "";
					props.setProperty("SubscriptionIDs", selectedSubscriptions);
				}
				selectedSubscriptionIds.addAll(AzureResourcesUtil.parseSubscriptionIds(selectedSubscriptions));
			} else {
				// A subscription monitor never carries tenant scope settings; they are reset in
				// props and in the fields.
				props.setProperty("SubscriptionScope", "AllSubscriptions");
				props.setProperty("SubscriptionIDs", "");
				props.setProperty("AutoAddSubscriptions", "False");
				subscriptionScope = "AllSubscriptions";
				autoAddSubscriptions = false;
				selectedSubscriptionIds.clear();
			}
			selectedAzureServices = props.getProperty("AzureServices");
			String allSupportedServices = String.join(",", AzureResourcesConstants.AZURE_SUPPORTEDSERVICES);
			// Checking whether are there starting with comma or ending with comma and also checking really the given property exits in supported services array or not
			if (selectedAzureServices != null && !selectedAzureServices.isEmpty()) {
				// Keeps supported names once each, in their given order; for example
				// "VirtualMachines,NotAService,VirtualMachines" becomes "VirtualMachines" when
				// NotAService is not in AZURE_SUPPORTEDSERVICES. Repeats are found by a substring
				// test on the text joined so far.
				StringJoiner services = new StringJoiner(",");
				for (String service : selectedAzureServices.split(",")) {
					if (AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.contains(service)) {
						if (!services.toString().contains(service)) {
							services.add(service);
						}
					}
				}
				if (StringUtils.isNotBlank(services.toString())) {
					props.setProperty("AzureServices", services.toString());
				} else {
					// When no valid name remains, every supported service is selected.
					props.setProperty("AzureServices", allSupportedServices);
				}
			} else {
				props.setProperty("AzureServices", allSupportedServices);
			}
			selectedAzureServices = props.getProperty("AzureServices");
			// Any value other than AzureGovCloud or AzureChina (ignoring case) becomes
			// AzureGlobal.
			if ("AzureGovCloud".equalsIgnoreCase(props.getProperty("AzureAccountType"))) {
				props.setProperty("AzureAccountType", "AzureGovCloud");
			} else if ("AzureChina".equalsIgnoreCase(props.getProperty("AzureAccountType"))) {
				props.setProperty("AzureAccountType", "AzureChina");
			} else {
				props.setProperty("AzureAccountType", "AzureGlobal");
			}
			azureAccountType = props.getProperty("AzureAccountType");
			String childMonitorDiscovery = props.getProperty("AzureChildDiscovery");
			// A blank value or one other than 0, 1 or 2 becomes 1, both in the field and in props.
			if (StringUtils.isBlank(childMonitorDiscovery) || (!"0".equals(childMonitorDiscovery) && !"1".equals(childMonitorDiscovery) && !"2".equals(childMonitorDiscovery))) {
				childMonitorDiscovery = "1";
				props.setProperty("AzureChildDiscovery", "1");
			}
			childDiscovery = Integer.valueOf(childMonitorDiscovery);
			if (childDiscovery != 2) {
				props.setProperty("DiscoveryFilterRegex", "");
			}
			// 0 makes every discovered monitor unmanaged.
			if (childDiscovery == 0) {
				discoverAndUnmanage = true;
			} else if (childDiscovery == 2) {
				discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
				isFilterEnabled = StringUtils.isNotEmpty(discoveryFilterRegex);
				if (isFilterEnabled) {
					// The regex is checked against the discovery attributes. On failure props get
					// authentication=failed and the error, so CheckAuthentication refuses the
					// monitor.
					discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, AzureResourcesConstants.discoveryAttributes);
					Properties prop = discoveryFilter.isValidRegexPattern();
					String status = prop.getProperty("Status");
					if ("failed".equalsIgnoreCase(status)) {
						errorMsg = prop.getProperty("ErrorMessage");
						props.put("authentication", "failed");
						props.put("error", errorMsg);
					}
				}
			}
			// advanced settings
			String advancedSettings = AzureResourcesUtil.validatePropertyWithPossibleValues(props,"AdvancedSettings", Arrays.asList("True","False"),"False");
			// Without advanced settings, every advanced value is reset in props and the fields
			// keep their initial values.
			if("True".equalsIgnoreCase(advancedSettings)){
				retryEnabled = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "urlRetry", Arrays.asList("True", "False"), "False"));
				associateToMG = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AssociateToMonitorGroup", Arrays.asList("True", "False"), "False"));
				autoscalingEnabled = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AlertResources", Arrays.asList("True", "False"), "False"));
				if(autoscalingEnabled){
					autoScalingSeverity = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AlertSeverity", Arrays.asList("Warning", "Critical"), "Warning");
					autoScalingAlerts = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "RaiseAlerts", Arrays.asList("Created", "Deleted", "Both"), "Created");
					// Created-resource checks run for Created or Both; Deleted alone affects only
					// deletion alerts.
					createAutoScalingAlertEnabled = "Created".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts);
				}
				deletedResourceAction = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "DeletedResourceAction", Arrays.asList("Alert", "Stop", "Unmanage", "Delete"), "Alert");
				servicesToStopDiscovery = props.getProperty("AzureServicesToStopDiscovery");
				// The stop list is cut down to supported names; a blank value or "False" is left
				// as it is here.
				if(StringUtils.isNotBlank(servicesToStopDiscovery) && !"False".equalsIgnoreCase(servicesToStopDiscovery)){
					StringJoiner services = new StringJoiner(",");
					for(String service : servicesToStopDiscovery.split(",")){
						if (AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.contains(service)) {
							services.add(service);
						}
					}
					props.setProperty("AzureServicesToStopDiscovery", services.toString());
				}
				// A missing or blank stop list is stored as an empty string.
				if(StringUtils.isBlank(props.getProperty("AzureServicesToStopDiscovery"))){
					props.setProperty("AzureServicesToStopDiscovery", "");
				}
			}else{
				props.setProperty("AdvancedSettings", "False");
				props.setProperty("DeletedResourceAction", "Alert");
				props.setProperty("AzureServicesToStopDiscovery", "");
				props.setProperty("urlRetry", "False");
				props.setProperty("AssociateToMonitorGroup", "False");
				props.setProperty("AlertResources", "False");
				props.setProperty("AlertSeverity", "Warning");
				props.setProperty("RaiseAlerts", "Created");
			}
			// Tag filter configuration
			if (!"Tenant".equalsIgnoreCase(props.getProperty("OnboardingType")) && "AzureOrgAccount".equalsIgnoreCase(props.getProperty("DiscoveryMode"))) {
				// Tag filters are not applied in org account mode
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Tag filter not applied::Reason::Org account mode");
				// Org account subscription monitors never use tag filters. The rules are cleared
				// and the flag set off here because the method returns before tagFilterEnabled is
				// computed.
				tagIncludeMap.clear();
				tagExcludeMap.clear();
				tagIncludeOperator = "Or";
				tagExcludeOperator = "Or";
				tagFilterEnabled = false;
				return;
			}
			// Read with a False default when the value is missing or invalid.
			boolean filterByTags = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "FilterByTags", Arrays.asList("True", "False"), "False"));
			// Tag filtering is only selected when at least one expression is given
			boolean filterByTagsSelected = false;
			// The toggle counts only with a non-blank include or exclude expression, and the
			// stored value is rewritten to match.
			if (filterByTags) {
				filterByTagsSelected = StringUtils.isNotBlank(props.getProperty("TagIncludeExpression"))
						|| StringUtils.isNotBlank(props.getProperty("TagExcludeExpression"));
			}
			props.setProperty("FilterByTags", filterByTagsSelected ? "True" : "False");
			if (filterByTagsSelected) {
				tagIncludeOperator = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "TagIncludeOperator", Arrays.asList("And", "Or"), "Or");
				tagExcludeOperator = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "TagExcludeOperator", Arrays.asList("And", "Or"), "Or");
				// Persist the validated operators back into the props
				props.setProperty("TagIncludeOperator", tagIncludeOperator);
				props.setProperty("TagExcludeOperator", tagExcludeOperator);
				// Literal backslash-n sequences become real line breaks, so "env=prod\nteam=ops"
				// typed with a backslash turns into two lines; the converted text is stored back.
				String includeExpr = props.getProperty("TagIncludeExpression", "").replace("\\n","\n");
				props.setProperty("TagIncludeExpression", includeExpr);
				if (StringUtils.isNotBlank(includeExpr)) {
					tagIncludeMap = AzureResourcesUtil.parseTagFilterExpression(includeExpr);
				}
				String excludeExpr = props.getProperty("TagExcludeExpression", "").replace("\\n","\n");
				props.setProperty("TagExcludeExpression", excludeExpr);
				if (StringUtils.isNotBlank(excludeExpr)) {
					tagExcludeMap = AzureResourcesUtil.parseTagFilterExpression(excludeExpr);
				}
			} else {
				// Clear expressions and operator silently when toggle disabled
				props.setProperty("TagIncludeExpression", "");
				props.setProperty("TagExcludeExpression", "");
				tagIncludeMap.clear();
				tagExcludeMap.clear();
				tagIncludeOperator = "Or";
				tagExcludeOperator = "Or";
			}
			// A non-blank expression can parse to no rules - fall back to unfiltered discovery in that case.
			tagFilterEnabled = !tagIncludeMap.isEmpty() || !tagExcludeMap.isEmpty();
			// The toggle was on but no rule parsed, so discovery runs unfiltered.
			if (filterByTags && !tagFilterEnabled) {
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Tag filter not applied::Reason::No valid condition::Include::" + props.getProperty("TagIncludeExpression", "") + "::Exclude::" + props.getProperty("TagExcludeExpression", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Error validating Discovery Filter options::Error - " + e.getMessage());
		}
	}

	private void invokeToDeleteOrUnmanageMonitors() {
		try {
			// Request properties for the delete or unmanage helper. They also carry the settings
			// the helper reads: services, child discovery mode, regex, action, autoscaling and tag
			// filter state, and the tag-unmatched ids.
			Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
			apiProps.put("urlRetry", retryEnabled);
			apiProps.put("selectedAzureServices", selectedAzureServices);
			apiProps.put("childDiscovery", childDiscovery);
			apiProps.put("discoveryFilterRegex", discoveryFilterRegex);
			apiProps.put("deletedResourceAction", deletedResourceAction);
			apiProps.put("autoscalingEnabled", autoscalingEnabled);
			apiProps.put("autoScalingAlerts", autoScalingAlerts);
			apiProps.put("tagFilterConfigured", tagFilterEnabled);
			apiProps.put("tagUnmatchedResources", tagUnmatchedResources);
			// Combine resources discovered for all Azure services
			List<String> currentMonitors = new ArrayList<>();
			currentMonitors.addAll(currentVirtualMachines);
			currentMonitors.addAll(currentStorageAccounts);
			currentMonitors.addAll(currentSQLDatabases);
			currentMonitors.addAll(currentServiceBuses);
			currentMonitors.addAll(currentKubernetes);
			currentMonitors.addAll(currentSQLManagedInstances);
			currentMonitors.addAll(currentLoadBalancers);
			currentMonitors.addAll(currentPremiumStorageAccounts);
			// The generic service ids are added after the fixed types, so the list holds every id
			// this poll kept.
			azureServicesMapper.values().forEach(currentMonitors::addAll);
			AzureResourcesUtil azureResourcesUtil = new AzureResourcesUtil();
			// The helper fills deletedResources and the existing, deleted-managed and
			// deleted-unmanaged counters that callMain reads afterwards.
			azureResourcesUtil.deleteOrUnmanageMonitorsOnCondition(resourceId, monitorName, subscriptionID, azureManagementAPIHost, isOAuthMode, providerId, apiProps, proxyChecks, currentMonitors, discoveryFilter, deletedResources, deletedManagedResourcesCount, deletedUnManagedResourcesCount, existingMonitorsCount);
			AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::invokeToDeleteOrUnmanageMonitors()::Delete or unmanage result::SubscriptionID::" + subscriptionID + "::ActionOnDeletedResources::" + deletedResourceAction + "::Discovered::" + currentMonitors.size() + "::ExistingMonitors::" + existingMonitorsCount.get() + "::Deleted::" + deletedManagedResourcesCount.get() + "::Unmanaged::" + deletedUnManagedResourcesCount.get() + "::GoneFromPortal::" + deletedResources.values().stream().mapToInt(List::size).sum() + "::TagFilter::" + tagFilterEnabled + "::TagUnmatched::" + tagUnmatchedResources.size());
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::invokeToDeleteOrUnmanageMonitors()::Error invoking delete or unmanage monitors::Error - " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void createdAutoScalingAlertForNonFWMonitors(){
		// Creating autoScaling Alert which are non firewall based Azure services
		if(createAutoScalingAlertEnabled || isCreationTimeBasedDiscoveryEnabled){
			// The four fixed types are listed through provider APIs without creation times, so
			// their times come from the generic resources listing here. The namespace filter is
			// blank when none of them is selected.
			String namespaceForURL = AzureResourcesUtil.getNamespaceURL(selectedAzureServices, AzureResourcesConstants.NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT);
			try {
				if(StringUtils.isNotBlank(namespaceForURL)){
					Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
					apiProps.put("urlRetry", retryEnabled);
					String response = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("/subscriptions/{0}/resources?api-version=2021-04-01{1}&$expand=createdTime", subscriptionID, namespaceForURL), isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
					if (StringUtils.isNotBlank(response)) {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray azureServiceArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
						JSONObject azureServices = new JSONObject();
						azureServices.put("value", azureServiceArray);
						String query = "$.value.[*].['type','id','createdTime']";
						List<Map<String, Object>> azureServicesJSONList = JsonPath.read(azureServices.toString(), query);
						for (Map<String, Object> obj : azureServicesJSONList) {
							String id = obj.get("id") != null ? obj.get("id").toString() : null;
							String namespace = obj.get("type") != null ? obj.get("type").toString() : null;
							String createdTime = obj.get("createdTime") != null ? obj.get("createdTime").toString() : null;
							// Entries without an id, a type or a creation time are skipped; the
							// single | evaluates both sides but gives the same result as ||.
							if(id == null || namespace == null | createdTime == null) {
								continue;
							}
							// Types are matched in lowercase; any other type is ignored.
							switch (namespace.toLowerCase()) {
							case "microsoft.compute/virtualmachines":
								// The window filter runs before the created check, so a pruned
								// resource is already gone from the list the check receives.
								this.applyDiscoveryWindowFilter(id, createdTime, "AzureVirtualMachine", currentVirtualMachines);
								AzureResourcesUtil.createdAutoScalingForNonFWMonitors(createAutoScalingAlertEnabled, id, "AzureVirtualMachine", currentVirtualMachines, createdTime, createdResources, lastDiscoveredTime);
								break;
							case "microsoft.containerservice/managedclusters":
								this.applyDiscoveryWindowFilter(id, createdTime, "AzureKubernetesService", currentKubernetes);
								AzureResourcesUtil.createdAutoScalingForNonFWMonitors(createAutoScalingAlertEnabled, id, "AzureKubernetesService", currentKubernetes, createdTime, createdResources, lastDiscoveredTime);
								break;
							case "microsoft.sql/managedinstances":
								this.applyDiscoveryWindowFilter(id, createdTime, "AzureSQLManagedInstance", currentSQLManagedInstances);
								AzureResourcesUtil.createdAutoScalingForNonFWMonitors(createAutoScalingAlertEnabled, id, "AzureSQLManagedInstance", currentSQLManagedInstances, createdTime, createdResources, lastDiscoveredTime);
								break;
							case "microsoft.network/loadbalancers":
								this.applyDiscoveryWindowFilter(id, createdTime, "AzureLoadBalancer", currentLoadBalancers);
								AzureResourcesUtil.createdAutoScalingForNonFWMonitors(createAutoScalingAlertEnabled, id, "AzureLoadBalancer", currentLoadBalancers, createdTime, createdResources, lastDiscoveredTime);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::createdAutoScalingAlertForNonFWMonitors()::Exception occurred while validating creation time for autoscaling of Azure resources on creation. Exception::"+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method will check whether Auto scale alert is enabled and any create or delete resources exist,
	 * then it shows an appropriate message with the severity level defined by user.
	 */
	private void alertCreatedOrDeletedResources() {
		try {
			// Nothing happens unless autoscaling alerts are on.
			if (autoscalingEnabled) {
				// If configured to show an alert when a resource is created
				if (("Created".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)) && !createdResources.isEmpty()) {
					int numOfResourcesCreated = createdResources.values().stream().mapToInt(List::size).sum();
					// The message gives the total and the names per type, for example
					// "<b>AzureVirtualMachine</b>: vm1, vm2; <b>AzureLoadBalancer</b>: lb1".
					monitorErrorMessages.add(FormatUtil.getString("am.azure.alert.autoscaling.created", new String[]{String.valueOf(numOfResourcesCreated), createdResources.entrySet().stream().map(entry -> "<b>" + entry.getKey() + "</b>" + ": " + String.join(", ", entry.getValue())).collect(Collectors.joining("; "))}));
				}

				// If configured to show an alert when a resource is deleted
				if (("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)) && !deletedResources.isEmpty()) {
					int numOfDeletedCreated = deletedResources.values().stream().mapToInt(List::size).sum();
					monitorErrorMessages.add(FormatUtil.getString("am.azure.alert.autoscaling.deleted", new String[]{String.valueOf(numOfDeletedCreated), deletedResources.entrySet().stream().map(entry -> "<b>" + entry.getKey() + "</b>" + ": " + String.join(", ", entry.getValue())).collect(Collectors.joining("; "))}));
				}

				// If any resource was created or deleted according to the alert configuration, raise severity based on user selection
				if (!createdResources.isEmpty() || !deletedResources.isEmpty()) {
					// Critical sets monitorError to 1 outright, while Warning combines the current
					// code with 4. The severity is raised whenever either map has entries,
					// whichever alert kinds were chosen.
					if ("Critical".equalsIgnoreCase(autoScalingSeverity)) {
						monitorError = 1;
					} else { // default severity: Warning
						monitorError = AzureResourcesUtil.getMonitorErrorCode(monitorError, 4);
					}
				}
			}
		} catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::alertCreatedOrDeletedResources()::Exception occurred while setting monitor errors for Auto scale alerts of creation or deletion. Exception::" + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * Applies the discovery days filter to a discovered resource
     *
     * @param id            Azure resource id
     * @param createdTime   creation time of the resource
     * @param serviceType   service type key of the resource
     * @param currentList   resources of the same service type kept so far
     */
    private void applyDiscoveryWindowFilter(String id, String createdTime, String serviceType, List<String> currentList) {
        // Resources inside the window are left untouched.
        if (AzureResourcesUtil.isWithinDiscoveryWindow(createdTime, resourceId)) {
            return;
        }

        try {
            // Ids are compared ignoring case, and rows are looked at only when an id was removed.
            boolean removed = currentList.removeIf(existingId -> existingId.equalsIgnoreCase(id));

            if (removed) {
                List<String> monitorList = discoveredMonitorsMap.get(serviceType);

                if (monitorList != null) {
                    String idLower = (id + "\t|").toLowerCase();
                    // Monitor entries are matched by whether their lowercased text contains the
                    // lowercased id followed by its column separator, so an id that is a prefix
                    // of another id does not match that other row.
                    boolean entryRemoved = monitorList.removeIf(entry -> entry.toLowerCase().contains(idLower));

                    // The count drops by one even when several rows matched and were removed.
                    if (entryRemoved) {
                        discoveredResourcesCount.decrementAndGet();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::applyDiscoveryWindowFilter()::Exception occurred while applying discovery days filter for Azure resource ID: " + id + ". Exception: " + e.getMessage());
        }
    }

    /**
     * The tenant id when onboarding the Tenant, otherwise the subscription id.
     *
     * @param tenantId          Tenant Id
     * @param subscriptionId    Subscription Id
     * @return identity of the monitor being onboarded
     */
    private String getMonitorIdentity(String tenantId, String subscriptionId) {
        // Used in log lines to name what is being checked.
        return isTenantOnboarding ? "TenantID::" + tenantId : "SubscriptionID::" + subscriptionId;
    }

    /**
     * Releases a subscription monitor to a standalone monitor when no tenant monitor backs it any more, and clears a
     * leftover Apply Tenant Monitor setting on a monitor that was not created by a tenant monitor.
     *
     * @param props    the monitor properties
     */
    private void releaseOrphanedTenantSubscription(Properties props) {
        try {
            // Both flags are read from props ignoring spaces and case.
            boolean isDiscovered = "True".equalsIgnoreCase(StringUtils.trimToEmpty(props.getProperty("IsDiscovered")));
            boolean followsTenant = "True".equalsIgnoreCase(StringUtils.trimToEmpty(props.getProperty("ApplyTenantSettings")));
            // Only a saved monitor that was discovered by or follows a tenant can be released
            if (resourceId <= 0L || (!isDiscovered && !followsTenant)) {
                return;
            }

            String tenantId = props.getProperty("TenantID");
            if (followsTenant && !isDiscovered) {
                // Follows a tenant without having been created by one, so only the setting is cleared
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "ApplyTenantSettings", "False", resourceId);
                props.setProperty("ApplyTenantSettings", "False");
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Cleared a leftover Apply Tenant Monitor settings, this monitor was not created by a Tenant monitor::TenantID::" + tenantId);
                return;
            }

            // Release only when the tenant monitor is known to be gone
            if (!Boolean.FALSE.equals(AzureResourcesUtil.hasTenantMonitor(tenantId, resourceId))) {
                return;
            }

            // Each stored flag is cleared only if it was set, while props are cleared in both
            // cases so the rest of this check sees the released state.
            if (followsTenant) {
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "ApplyTenantSettings", "False", resourceId);
            }
            if (isDiscovered) {
                NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "IsDiscovered", "False", resourceId);
            }
            props.setProperty("ApplyTenantSettings", "False");
            props.setProperty("IsDiscovered", "False");
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Tenant monitor no longer exists, released to a standalone Subscription monitor::TenantID::" + tenantId + "::WasDiscovered::" + isDiscovered + "::WasFollowing::" + followsTenant);
            // The release is written to the audit log with the display name, resource id and
            // tenant id.
            new AuditUtil().addChangestoAudit(248, resourceId, "am.azure.audit.subscription.released", new String[]{"'" + props.getProperty("displayname") + "'(" + resourceId + ")", tenantId}, System.currentTimeMillis());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::releaseOrphanedTenantSubscription()::Could not release the Subscription monitor::Error - " + e.getMessage());
        }
    }

    /**
     * Builds the Subscriptions table shown as output data when onboarding a Tenant. Every subscription the tenant
     * exposes is listed.
     *
     * @return the Subscriptions table output, empty when there are no tenant subscriptions
     */
    private String buildSubscriptionsTableOutput() {
        StringBuilder output = new StringBuilder();
        try {
            // Nothing is written when no subscription was listed.
            if (tenantSubscriptions == null || tenantSubscriptions.length() == 0) {
                return "";
            }
            output.append("<--table Subscriptions starts-->\n");
            output.append("SubscriptionId|SubscriptionName|SubscriptionState|SubscriptionQuotaId|SubscriptionAuthorizationSource\n");

            for (int index = 0; index < tenantSubscriptions.length(); index++) {
                JSONObject subscription = tenantSubscriptions.optJSONObject(index);
                // Entries that are not objects, or that lack a subscription id, are left out of
                // the table.
                if (subscription == null) {
                    continue;
                }
                String subscriptionId = subscription.optString("subscriptionId");
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                String subscriptionName = subscription.optString("displayName", "N.D");
                String subscriptionState = subscription.optString("state", "N.D");

                // quotaId sits under subscriptionPolicies, N.D when either is absent
                JSONObject subscriptionPolicies = subscription.optJSONObject("subscriptionPolicies");
                String subscriptionQuotaId = subscriptionPolicies != null ? subscriptionPolicies.optString("quotaId", "N.D") : "N.D";
                String authorizationSource = subscription.optString("authorizationSource", "N.D");

                // Strip table delimiters from the subscription name
                output.append(subscriptionId).append("\t|").append(toSafeTableCell(subscriptionName)).append("\t|").append(subscriptionState).append("\t|").append(subscriptionQuotaId).append("\t|").append(authorizationSource).append("\n");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildSubscriptionsTableOutput()::Error building the Subscriptions table::Error - " + e.getMessage());
        }
        // The end marker is written even when building stopped on an exception, so the block is
        // always closed.
        output.append("<--table Subscriptions ends-->\n");
        return output.toString();
    }

    /**
     * Builds a table cell safe value, removing the table delimiters and line breaks the value can carry.
     *
     * @param value the raw value
     * @return the safe value, "N.D" when empty
     */
    private static String toSafeTableCell(String value) {
        // Removes carriage returns, line feeds, tabs and pipes, then trims. For example "Prod |
        // EU\n" becomes "Prod  EU", and a name made only of such characters becomes "N.D".
        String safe = value == null ? "" : value.replaceAll("[\\r\\n\\t|]", "").trim();
        return safe.isEmpty() ? "N.D" : safe;
    }

    /**
     * Builds the Tenant onboarding summary with the counts of listed, onboarded, unmanaged, not onboarded and
     * inactive subscriptions.
     *
     * @return the Tenant Summary output, empty when there is nothing to report
     */
    private String buildTenantSummaryOutput() {
        StringBuilder output = new StringBuilder();
        try {
            if (tenantSubscriptions == null) {
                return "";
            }
            // Monitor states of the subscriptions, read for this tenant monitor.
            Map<String, Boolean> subscriptionMonitors = AzureResourcesUtil.getSubscriptionMonitorStates(resourceId);
            // Unreadable, so leave the summary out rather than report wrong counts
            if (subscriptionMonitors == null) {
                return "";
            }

            // True- Monitored, False- Unmanaged, absent - no subscription monitor
            Set<String> listedIds = collectSubscriptionIds(tenantSubscriptions);
            int onboarded = 0;
            int unmanaged = 0;
            // Ids come lowercased from collectSubscriptionIds and are looked up in that form.
            for (String subscriptionId : listedIds) {
                Boolean managed = subscriptionMonitors.get(subscriptionId);
                if (managed == null) {
                    continue;
                }
                if (Boolean.TRUE.equals(managed)) {
                    onboarded++;
                } else {
                    unmanaged++;
                }
            }

            // Subscriptions with a known state other than Enabled
            int inactive = 0;
            // Any non-blank state other than Enabled counts as inactive, for example Warned or
            // Disabled.
            for (int index = 0; index < tenantSubscriptions.length(); index++) {
                JSONObject subscription = tenantSubscriptions.optJSONObject(index);
                String subscriptionState = subscription == null ? null : subscription.optString("state");
                if (StringUtils.isNotBlank(subscriptionState) && !"Enabled".equalsIgnoreCase(subscriptionState)) {
                    inactive++;
                }
            }

            output.append("TenantSubscriptionsCount").append("=").append(listedIds.size()).append("\n");
            output.append("OnboardedSubscriptionsCount").append("=").append(onboarded).append("\n");
            output.append("UnmanagedSubscriptionsCount").append("=").append(unmanaged).append("\n");
            // For example 10 listed, 6 monitored and 2 unmanaged leave 2 not onboarded.
            output.append("NotOnboardedSubscriptionsCount").append("=").append(listedIds.size() - onboarded - unmanaged).append("\n");
            output.append("InactiveSubscriptionsCount").append("=").append(inactive).append("\n");

            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildTenantSummaryOutput()::Subscriptions::" + listedIds.size() + "::Onboarded::" + onboarded + "::Unmanaged::" + unmanaged + "::NotOnboarded::" + (listedIds.size() - onboarded - unmanaged) + "::Inactive::" + inactive);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::buildTenantSummaryOutput()::Error building the Tenant Summary::Error - " + e.getMessage());
        }
        return output.toString();
    }

    /**
     * Keeps only the tenant subscriptions that can be polled. Subscriptions in the Disabled or Deleted state are
     * skipped, so no monitor is added for them.
     *
     * @param subscriptions the tenant subscriptions to filter
     * @return the subscriptions that should have a monitor
     */
    private JSONArray filterSubscriptionsByState(JSONArray subscriptions) {
        // States are compared ignoring case and surrounding spaces; a blank or unknown state is
        // kept.
        JSONArray monitorable = new JSONArray();
        List<String> skipped = new ArrayList<>();

        for (int index = 0; index < subscriptions.length(); index++) {
            JSONObject subscription = subscriptions.optJSONObject(index);
            if (subscription == null) {
                continue;
            }
            String state = StringUtils.trimToEmpty(subscription.optString("state"));
            // Disabled and Deleted subscriptions are collected for one log line instead of being
            // onboarded.
            if ("Disabled".equalsIgnoreCase(state) || "Deleted".equalsIgnoreCase(state)) {
                skipped.add(subscription.optString("subscriptionId") + " (" + state + ")");
                continue;
            }
            monitorable.put(subscription);
        }

        if (!skipped.isEmpty()) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::filterSubscriptionsByState()::No monitor added, the subscription cannot be polled in this state::" + String.join(", ", skipped));
        }
        if (isDetailedLogEnabled) {
            logSubscriptionFilterResult("filterSubscriptionsByState", "State not Disabled or Deleted", subscriptions, monitorable, "State");
        }
        return monitorable;
    }

    /**
     * Onboards every tenant subscription that is in scope, matches the tag filter and can be polled, each as its own
     * Subscription monitor, within the licence and cloud monitors limits.
     *
     * @param props                 the monitor properties
     * @param allowChildDiscovery   true on a discovery cycle, otherwise nothing is onboarded
     * @param discoveryStartTime    Discovery refresh start time, used to keep the discovery status row current
     */
    private void onboardTenantSubscriptions(Properties props, boolean allowChildDiscovery, long discoveryStartTime) {
        try {
            // Onboarding runs only on discovery cycles; a normal poll still reports the table and
            // summary.
            if (!allowChildDiscovery) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Not a discovery cycle, skipping subscription onboarding");
                return;
            }
            if (tenantSubscriptions == null || tenantSubscriptions.length() == 0) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::No subscription available to onboard");
                return;
            }
            // Reset the tenant-created subscriptions held from an earlier call
            tenantCreatedSubscriptions = null;

            long cycleStartTime = System.currentTimeMillis();
            // Log the configured scope, auto add and tag filter
            if (isDetailedLogEnabled) {
                logConfiguredFilters("onboardTenantSubscriptions");
            }
            // Subscriptions selected by the configured scope and auto add setting
            JSONArray subscriptionsToOnboard = resolveSubscriptionsInScope(props.getProperty("TenantID"));
            int inScopeCount = subscriptionsToOnboard.length();
            if (isDetailedLogEnabled) {
                logSubscriptionFilterResult("resolveSubscriptionsInScope", "Scope=" + subscriptionScope + ", AutoAdd=" + autoAddSubscriptions, tenantSubscriptions, subscriptionsToOnboard, "SelectSubscriptions".equalsIgnoreCase(subscriptionScope) ? "Not selected" : "Auto-add off, no monitor created by this tenant");
            }
            // Also refills tagUnjudgedSubscriptions, which the reconcile step reads.
            subscriptionsToOnboard = filterSubscriptionsByTags(subscriptionsToOnboard);

            // null when the tags could not be read, so nothing is onboarded this cycle
            if (subscriptionsToOnboard == null) {
                return;
            }

            // Record the discovery status, then reconcile the subscriptions governed by this tenant
            NewMonitorUtil.insertorupdateDiscoveryStatus("MicrosoftAzure", resourceId, discoveryStartTime);
            long reconcileStartTime = System.currentTimeMillis();
            // Reconcile sees the tag-matched list before the state filter, so a Disabled or
            // Deleted subscription that is still in scope is not taken as out of scope.
            reconcileGovernedSubscriptions(props, subscriptionsToOnboard);
            long reconcileTimeMs = System.currentTimeMillis() - reconcileStartTime;

            // State filtering affects only which subscriptions are onboarded.
            subscriptionsToOnboard = filterSubscriptionsByState(subscriptionsToOnboard);

            if (subscriptionsToOnboard.length() == 0) {
                AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::onboardTenantSubscriptions()::No subscription in scope to onboard::Scope::" + subscriptionScope + "::Listed::" + tenantSubscriptions.length() + "::InScope::" + inScopeCount + "::TagFilter::" + tagFilterEnabled + "::ReconcileMs::" + reconcileTimeMs);
                return;
            }

            // The limit stops onboarding, but reconcile has already run.
            if (cloudUtility.isCloudMonitorsLimitReached(licenseProps, resourceId)) {
                errorMessages.add(FormatUtil.getString("am.aws.probe.max.limit.warning"));
                auditMessages.put("am.aws.probe.max.limit.warning", "Subscription onboarding stopped as the cloud monitors limit - " + cloudUtility.cloudMonitorsLimit + " is reached. Cloud monitors count - " + cloudUtility.cloudMonitorsCount + ", non-cloud monitors count - " + cloudUtility.nonCloudMonitorsCount);
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Cloud monitors limit reached, no subscription monitor created");
                return;
            }
            // Headroom under the licence (-1 when not set) and the cloud monitors limit (Integer.MAX_VALUE when none)
            int availableLicenses = licenseProps.containsKey("availableLicenses") ? (int) licenseProps.get("availableLicenses") : -1;
            int cloudLimitHeadroom = Integer.MAX_VALUE;
            // A limit of 0 or less means no cloud cap. Example: a limit of 100 with usage of 97.5
            // leaves floor(2.5) = 2.
            if (cloudUtility.cloudMonitorsLimit > 0) {
                double remaining = cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage();
                cloudLimitHeadroom = remaining <= 0 ? 0 : (int) Math.floor(remaining);
            }
            // Whichever cap is lower bounds the number of managed monitors
            boolean isLicenceBound = availableLicenses != -1 && availableLicenses < cloudLimitHeadroom;
            // Example: 5 licences and headroom 2 give 2 managed, bound by the cloud limit; 1
            // licence and headroom 2 give 1, bound by the licence. Unset licences (-1) never bind.
            int monitorsToManage = isLicenceBound ? Math.max(availableLicenses, 0) : cloudLimitHeadroom;
            long onboardStartTime = System.currentTimeMillis();
            // The onboarder gets the cap on managed monitors and the ids this tenant already
            // created, and returns counts of created, unmanaged, skipped, over-limit, failed and
            // eligible subscriptions.
            AzureTenantSubscriptionOnboarder.OnboardResult result = AzureTenantSubscriptionOnboarder.onboardSubscriptions(props, resourceId, subscriptionsToOnboard, monitorsToManage, tenantCreatedSubscriptions(props.getProperty("TenantID")));
            long cycleEndTime = System.currentTimeMillis();
            // One summary log per cycle
            AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::onboardTenantSubscriptions()::Tenant discovery cycle::TenantID::" + props.getProperty("TenantID") + "::Listed::" + tenantSubscriptions.length() + "::Scope::" + subscriptionScope + "::AutoAdd::" + autoAddSubscriptions + "::InScope::" + inScopeCount + "::TagFilter::" + tagFilterEnabled + "::TagMatched::" + subscriptionsToOnboard.length() + "::AvailableLicenses::" + availableLicenses + "::CloudLimitHeadroom::" + (cloudLimitHeadroom == Integer.MAX_VALUE ? "NoLimit" : cloudLimitHeadroom) + "::Created::" + result.created + "::CreatedUnmanaged::" + result.unmanaged + "::AlreadyMonitored::" + result.skippedExisting + "::OverLimit::" + result.overLimit + "::Failed::" + result.failed + "::ReconcileMs::" + reconcileTimeMs + "::OnboardMs::" + (cycleEndTime - onboardStartTime) + "::TotalMs::" + (cycleEndTime - cycleStartTime));

            // The warning names the cap that set the limit.
            if (result.unmanaged > 0) {
                String warningKey = isLicenceBound ? "am.aws.unmanage.license.limit.warning" : "am.aws.probe.max.unmanage.warning";
                errorMessages.add(FormatUtil.getString(warningKey));
                auditMessages.put(warningKey, (isLicenceBound ? "License limit" : "Cloud monitors limit") + " reached during subscription onboarding, " + result.unmanaged + " subscription monitor(s) added in unmanaged state. Available Licenses=" + availableLicenses + ", Limit=" + cloudUtility.cloudMonitorsLimit + ", Usage=" + cloudUtility.getMonitorsUsage() + ", Created=" + result.created);
            }
            if (result.failed > 0) {
                errorMessages.add(FormatUtil.getString("am.azure.onboarding.tenant.subscription.creation.failed", new String[]{String.valueOf(result.failed)}));
                auditMessages.put("am.azure.onboarding.tenant.subscription.creation.failed", "Failed to create " + result.failed + " Azure subscription monitor(s) under the tenant. Eligible=" + result.eligible + ", Created=" + result.created + ", AlreadyMonitored=" + result.skippedExisting);
            }
            if (result.overLimit > 0) {
                errorMessages.add(FormatUtil.getString("am.azure.onboarding.tenant.subscription.limit.reached", new String[]{String.valueOf(result.overLimit)}));
                auditMessages.put("am.azure.onboarding.tenant.subscription.limit.reached", "Tenant monitor is at its maximum of created Subscription monitors, " + result.overLimit + " subscription(s) in scope were not added. Created=" + result.created + ", AlreadyMonitored=" + result.skippedExisting);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::onboardTenantSubscriptions()::Error onboarding tenant subscriptions::Error - " + e.getMessage());
        }
    }

    /**
     * Checks whether the tag filter leaves any tenant subscription to add.
     *
     * @param tenantId      Tenant id
     * @return the refusal message when the tags could not be read or no subscription matched, otherwise null
     */
    private String tagFilterAddRefusal(String tenantId) {
        // Used only when a new tenant monitor with a tag filter is added; it uses the full listed
        // set, not the scope.
        JSONArray tagMatched = filterSubscriptionsByTags(tenantSubscriptions);
        if (tagMatched == null) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::tagFilterAddRefusal()::The tags beneath this tenant could not be read, add refused::TenantID::" + tenantId + "::Subscriptions::" + tenantSubscriptions.length());
            return FormatUtil.getString("am.azure.onboarding.tenant.tagfilter.unreadable");
        }
        // Every listed subscription was judged, and none matched.
        if (tagMatched.length() == 0) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::tagFilterAddRefusal()::No subscription matched the tag filter, add refused::TenantID::" + tenantId + "::Subscriptions::" + tenantSubscriptions.length());
            return FormatUtil.getString("am.azure.onboarding.tenant.tagfilter.nomatch", new String[]{String.valueOf(tenantSubscriptions.length())});
        }
        return null;
    }

	private JSONArray resolveSubscriptionsInScope(final String tenantId){
	    // Selected scope keeps only chosen ids that Azure listed, in listing order; an empty
	    // selection adds an error and yields nothing.
	    if("SelectSubscriptions".equalsIgnoreCase(subscriptionScope)){
		JSONArray subscriptionsInScope = null;
		if(selectedSubscriptionIds.isEmpty()){
		    errorMessages.add(FormatUtil.getString("am.azure.subscription.selected.required"));
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Scope is 'SelectSubscriptions' but no subscription is selected");
		    subscriptionsInScope=new JSONArray();
		}
		else{
		    subscriptionsInScope = filterSubscriptionsByIds(new HashSet<String>(selectedSubscriptionIds));
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Selected::"+selectedSubscriptionIds.size()+"::InScope::"+subscriptionsInScope.length()+"::TenantTotal::"+tenantSubscriptions.length());
		    //Selected Subscription IDs Azure did not list
		    Set<String> notListedIds = new HashSet<String>(selectedSubscriptionIds);
		    // Ids that were chosen but not listed are only logged.
		    notListedIds.removeAll(collectSubscriptionIds(subscriptionsInScope));
		    if(!notListedIds.isEmpty()){
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Selected but not listed by Azure::"+notListedIds);
		    }
		}
		return subscriptionsInScope;
	    }
	    //All Subscriptions - with Auto-add on every listed one is in scope, otherwise only the ones this tenant already created
	    if(autoAddSubscriptions){
		// With auto-add on, every listed subscription is in scope.
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add on::InScope::"+tenantSubscriptions.length());
		return tenantSubscriptions;
	    }
	    // Read once per cycle and reused for the onboarder call.
	    final Set<String> monitoredSubscriptionIds = tenantCreatedSubscriptions(tenantId);
	    //A tenant monitor with nothing under it is an initial onboarding
	    if(monitoredSubscriptionIds.isEmpty()){
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add off, initial onboarding::InScope::"+tenantSubscriptions.length());
		return tenantSubscriptions;
	    }
	    // With auto-add off, only subscriptions this tenant already created stay in scope.
	    final JSONArray subscriptionsInScope = filterSubscriptionsByIds(monitoredSubscriptionIds);
	    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add off, limited to the ones this tenant already created::Created earlier::"+monitoredSubscriptionIds.size()+"::InScope::"+subscriptionsInScope.length()+"::TenantTotal::"+tenantSubscriptions.length());
	    return subscriptionsInScope;
	}
	
	//Picks the listed subscriptions whose ID is in the given set, keeping Azure's own order
	private JSONArray filterSubscriptionsByIds(final Set<String> subscriptionIds){
	    final JSONArray subscriptionsInScope = new JSONArray();
	    for(int index=0;index<tenantSubscriptions.length();index++){
		final JSONObject subscription = tenantSubscriptions.optJSONObject(index);
		if(subscription == null){
		    continue;
		}
		final String subscriptionId = subscription.optString("subscriptionId");
		// Listed ids are trimmed and lowercased before the lookup, so the set must hold lowercase
		// ids to match.
		if(StringUtils.isBlank(subscriptionId) || !subscriptionIds.contains(subscriptionId.trim().toLowerCase(Locale.ENGLISH))){
		    continue;
		}
		subscriptionsInScope.put(subscription);
	    }
	    return subscriptionsInScope;
	}
	
	//Side effect - tagUnjudgedSubscriptions gets refilled every cycle, reconcileGovernedSubscriptions() leaves those monitors as they are
	private JSONArray filterSubscriptionsByTags(final JSONArray subscriptionsInScope){
	    // Cleared first, so a disabled filter or empty input leaves no stale ids from an earlier
	    // call.
	    tagUnjudgedSubscriptions.clear();
	    // With no filter or nothing to filter, the input is returned unchanged, and a null input
	    // becomes an empty array.
	    if(!tagFilterEnabled || subscriptionsInScope == null || subscriptionsInScope.length() == 0){
		return subscriptionsInScope == null ? new JSONArray() : subscriptionsInScope;
	    }
	    //Tags beneath each subscription - null when that read failed this cycle
	    final Map<String, Map<String, Set<String>>> tagsBeneathSubscription = loadTenantSubscriptionTags();
	    // A failed read returns null, so the callers onboard and reconcile nothing this cycle.
	    if(tagsBeneathSubscription == null){
		//No subscription is onboarded or removed on a read that failed
		AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Tags beneath the subscriptions could not be read, no subscription onboarded or removed this cycle::Considered::"+subscriptionsInScope.length());
		return null;
	    }
	    final JSONArray subscriptionsAfterFilter = new JSONArray();
	    int subscriptionsWithTags = 0;
	    final List<String> detailLines = new ArrayList<String>();
	    for(int loopCount=0;loopCount<subscriptionsInScope.length();loopCount++){
		final JSONObject subscription = subscriptionsInScope.optJSONObject(loopCount);
		if(subscription == null || StringUtils.isBlank(subscription.optString("subscriptionId"))){
		    continue;
		}
		// Counts subscriptions with their own tags, for the log only.
		if(subscription.optJSONObject("tags") != null){
		    subscriptionsWithTags++;
		}
		// Tags found beneath the subscription, looked up by its trimmed lowercase id; null when
		// none were found.
		final Map<String, Set<String>> tagsBeneath = tagsBeneathSubscription.get(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH));
		// An empty include side counts as matched and an empty exclude side as not matched, so a
		// filter with only one side judges by that side alone.
		final Boolean includeTagMatches = tagIncludeMap.isEmpty() ? Boolean.TRUE : AzureResourcesUtil.doesSubscriptionTagFilterMatch(subscription, tagsBeneath, tagIncludeMap, tagIncludeOperator);
		final Boolean excludeTagMatches = tagExcludeMap.isEmpty() ? Boolean.FALSE : AzureResourcesUtil.doesSubscriptionTagFilterMatch(subscription, tagsBeneath, tagExcludeMap, tagExcludeOperator);
		if(includeTagMatches == null || excludeTagMatches == null){
		    //The tag filter could not be judged - left out of this cycle, its monitor is left as it is
		    tagUnjudgedSubscriptions.add(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH));
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Tag filter could not be judged, subscription left out of this cycle::SubscriptionID::"+subscription.optString("subscriptionId"));
		    if(isDetailedLogEnabled){
			detailLines.add("NotJudged::"+AzureResourcesUtil.describeSubscription(subscription)+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches);
		    }
		    continue;
		}
		// For example, when both include and exclude match, the subscription is dropped unless
		// include wins on conflict.
		final boolean matchesTagFilter = tagFilterPasses(includeTagMatches, excludeTagMatches);
		if(isDetailedLogEnabled){
		    detailLines.add((matchesTagFilter ? "Matched::" : "NotMatched::")+AzureResourcesUtil.describeSubscription(subscription)+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches+"::Tags::"+subscription.optJSONObject("tags")+"::TagsBeneath::"+(tagsBeneath == null ? "{}" : tagsBeneath));
		}
		else{
		    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::SubscriptionID::"+subscription.optString("subscriptionId")+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches+"::Passes::"+matchesTagFilter+"::Tags::"+subscription.optJSONObject("tags"));
		}
		if(matchesTagFilter){
		    subscriptionsAfterFilter.put(subscription);
		}
	    }
	    // An empty result adds a message, which gives both counts when some subscriptions could
	    // not be judged.
	    if(subscriptionsAfterFilter.length() == 0){
		// Example: 5 considered with 2 not judged gives 3 judged.
		final int judgedSubscriptions = subscriptionsInScope.length() - tagUnjudgedSubscriptions.size();
		if(tagUnjudgedSubscriptions.isEmpty()){
		    errorMessages.add(FormatUtil.getString("am.azure.tenant.tagfilter.nomatch",new String[]{String.valueOf(judgedSubscriptions)}));
		}
		else{
		    //Some subscriptions could not be judged this cycle
		    errorMessages.add(FormatUtil.getString("am.azure.tenant.tagfilter.nomatch.partial",new String[]{String.valueOf(judgedSubscriptions),String.valueOf(tagUnjudgedSubscriptions.size())}));
		}
	    }
	    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Include::"+tagIncludeMap.keySet()+"("+tagIncludeOperator+")::Exclude::"+tagExcludeMap.keySet()+"("+tagExcludeOperator+")::Considered::"+subscriptionsInScope.length()+"::WithTags::"+subscriptionsWithTags+"::Matched::"+subscriptionsAfterFilter.length()+"::NotJudged::"+tagUnjudgedSubscriptions.size());
	    if(isDetailedLogEnabled){
		AzureResourcesUtil.logDetailedList(this.resourceId, "filterSubscriptionsByTags", "Filter result", "Include="+tagIncludeMap+"("+tagIncludeOperator+"), Exclude="+tagExcludeMap+"("+tagExcludeOperator+"), IncludeWinsOnConflict="+tagIncludeWinsOnConflict, detailLines);
	    }
	    return subscriptionsAfterFilter;
	}
	
	private void reconcileGovernedSubscriptions(final Properties props,final JSONArray subscriptionsInScope){
	    try{
		//Nothing in scope this cycle - stand down
		if(subscriptionsInScope == null || subscriptionsInScope.length() == 0){
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Standing down, nothing is in scope this cycle::Scope::"+subscriptionScope);
		    return;
		}
		final String tenantId = props.getProperty("TenantID");
		// Subscription monitors following this tenant, keyed by subscription id, with the monitor
		// resource id and display name at positions 0 and 1.
		final Map<String, String[]> trackedSubscriptions = AzureResourcesUtil.getGovernedSubscriptionMonitors(tenantId, this.resourceId, true);
		if(trackedSubscriptions.isEmpty()){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::No Subscription monitor follows this tenant, nothing to reconcile::TenantID::"+tenantId);
		    return;
		}
		// Both sets hold trimmed, lowercased ids.
		final Set<String> subscriptionIdsInScope = collectSubscriptionIds(subscriptionsInScope);
		final Set<String> tenantListedSubscriptionIds = collectSubscriptionIds(tenantSubscriptions);
		final Map<Long,String> outOfScopeSubscriptions = new LinkedHashMap<Long,String>();
		final Map<String,List<String>> outOfScopeSubscriptionsByCause = new LinkedHashMap<String,List<String>>();
		int alreadyUnManagedCount = 0;
		int subscriptionNotConfirmedGoneCount = 0;
		int tagFilterUnjudgedCount = 0;
		for(final Map.Entry<String, String[]> trackedSubscription : trackedSubscriptions.entrySet()){
		    final Long resId = Long.valueOf(trackedSubscription.getValue()[0]);
		    final String dName = trackedSubscription.getValue()[1];
		    // Monitors still in scope are left alone.
		    if(subscriptionIdsInScope.contains(trackedSubscription.getKey())){
			continue;
		    }
		    //Tag filter could not be judged this cycle - the monitor is left as it is
		    if(tagUnjudgedSubscriptions.contains(trackedSubscription.getKey())){
			tagFilterUnjudgedCount++;
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Left as it is, its tag filter could not be judged this cycle::SubscriptionID::"+trackedSubscription.getKey());
			continue;
		    }
		    // With the Unmanage action an already unmanaged monitor needs nothing; with Delete it
		    // is still removed.
		    final boolean unManaged = DBUtil.isUnManaged(String.valueOf(resId),false);
		    if(unManaged && !deleteUnmatchedSubscriptionMonitors){
			alreadyUnManagedCount++;
			continue;
		    }
		    // Gives the audit key naming why the subscription left scope.
		    final String unMatchedReason = resolveOutOfScopeReason(trackedSubscription.getKey(), tenantListedSubscriptionIds);
		    if("am.azure.audit.subscription.unlisted".equals(unMatchedReason) && !Boolean.TRUE.equals(isSubscriptionConfirmedGone(trackedSubscription.getKey()))){
			//An unlisted subscription is only acted on once Azure confirms it is gone
			subscriptionNotConfirmedGoneCount++;
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Left as it is, Azure did not confirm the subscription is gone::SubscriptionID::"+trackedSubscription.getKey());
			continue;
		    }
		    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Out of scope::SubscriptionID::"+trackedSubscription.getKey()+"::Monitor::"+dName+"("+resId+")::Reason::"+unMatchedReason+"::Unmanaged::"+unManaged);
		    // LinkedHashMap keeps the order in which the monitors were found, both for the action
		    // and for the grouping by reason.
		    outOfScopeSubscriptions.put(resId,dName);
		    List<String> monitorNames = outOfScopeSubscriptionsByCause.computeIfAbsent(unMatchedReason,k -> new ArrayList<String>());
		    monitorNames.add(dName+"("+resId+")");
		}
		// One call acts on every out-of-scope monitor and returns how many it stood down.
		int stoodDownMonitorCount = deleteUnmatchedSubscriptionMonitors
				? AzureResourcesUtil.deleteSubscriptions(outOfScopeSubscriptions, outOfScopeSubscriptionsByCause, this.resourceId, this.monitorDisplayName)
				: AzureResourcesUtil.unmanageSubscriptions(outOfScopeSubscriptions, outOfScopeSubscriptionsByCause, this.resourceId, this.monitorDisplayName);
		AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::TenantID::"+tenantId+"::Action::"+(deleteUnmatchedSubscriptionMonitors ? "Delete" : "Unmanage")+"::Following this tenant::"+trackedSubscriptions.size()+"::Listed::"+tenantListedSubscriptionIds.size()+"::InScope::"+subscriptionIdsInScope.size()+"::AlreadyUnmanaged::"+alreadyUnManagedCount+"::NotConfirmedGone::"+subscriptionNotConfirmedGoneCount+"::TagNotJudged::"+tagFilterUnjudgedCount+"::OutOfScope::"+outOfScopeSubscriptions.size()+"::StoodDown::"+stoodDownMonitorCount+"::ByReason::"+outOfScopeSubscriptionsByCause.keySet());
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Error reconciling the tenant's subscription monitors::Error - "+e.getMessage());
	    }
	}
	
	private Set<String> collectSubscriptionIds(final JSONArray subscriptions){
	    // Returns an empty set for a null array; each id is trimmed and lowercased.
	    final Set<String> subscriptionIds = new HashSet<String>();
	    if(subscriptions == null){
		return subscriptionIds;
	    }
	    for(int index=0;index<subscriptions.length();index++){
		final JSONObject subscription = subscriptions.optJSONObject(index);
		if(subscription == null){
		    continue;
		}
		final String subscriptionId = subscription.optString("subscriptionId");
		if(StringUtils.isNotBlank(subscriptionId)){
		    subscriptionIds.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
		}
	    }
	    return subscriptionIds;
	}
	
	private String resolveOutOfScopeReason(final String subscriptionId, final Set<String> tenantListedSubscriptionIds){
	    // Reasons are checked in order: deselected under SelectSubscriptions, then not listed by
	    // Azure, otherwise tag unmatched. A selected, listed subscription that reaches here was
	    // dropped by the tag filter.
	    if("SelectSubscriptions".equalsIgnoreCase(subscriptionScope) && !selectedSubscriptionIds.contains(subscriptionId)){
		return "am.azure.audit.subscription.deselected";
	    }
	    if(!tenantListedSubscriptionIds.contains(subscriptionId)){
		return "am.azure.audit.subscription.unlisted";
	    }
	    return "am.azure.audit.subscription.tagunmatched";
	}
	
	//null when Azure neither confirms nor denies that the subscription is gone
	private Boolean isSubscriptionConfirmedGone(final String subscriptionId){
	    try{
		// Only these settings are used on this request; no retry is asked for.
		final Properties getReqProps = new Properties();
		if(!this.isOAuthMode){
		    getReqProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		getReqProps.put("toCheckResponseIfError", true);
		final String apiPayusrerspinse = CloudUtility.getResponse(this.azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", subscriptionId), this.isOAuthMode, this.providerId, this.proxyChecks, null, false, getReqProps, true);
		// True when the call recorded an error or an error response.
		final boolean errorEmpty = StringUtils.isNotBlank(getReqProps.getProperty("error")) || StringUtils.isNotBlank(getReqProps.getProperty("errorResponse"));
		// A non-blank response with no error means the subscription still exists.
		if(!errorEmpty && StringUtils.isNotBlank(apiPayusrerspinse)){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Subscription still exists, left as it is::SubscriptionID::"+subscriptionId);
		    return Boolean.FALSE;
		}
		// Called before responseCode is read from the same properties.
		AzureResourcesUtil.setAPIErrorMessage(getReqProps,this.resourceId,"","",subscriptionId,"",this.monitorType);
		final String responseCode = StringUtils.trimToEmpty(getReqProps.getProperty("responseCode"));
		// Only these three codes, ignoring case, confirm the subscription is gone; any other code
		// or an exception gives null, and the monitor is left as it is.
		if("SubscriptionNotFound".equalsIgnoreCase(responseCode) || "NotFound".equalsIgnoreCase(responseCode) || "ResourceNotFound".equalsIgnoreCase(responseCode)){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Azure confirmed the subscription is gone::SubscriptionID::"+subscriptionId+"::Code::"+responseCode);
		    return Boolean.TRUE;
		}
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Azure did not settle whether the subscription is gone::SubscriptionID::"+subscriptionId+"::Code::"+responseCode);
		return null;
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Could not confirm the subscription::SubscriptionID::"+subscriptionId+"::Error - "+e.getMessage());
		return null;
	    }
	}
	
	//null when the tags beneath the subscriptions could not be read
	private Map<String, Map<String, Set<String>>> loadTenantSubscriptionTags(){
	    try{
		// Its own request properties, without retry, carrying response headers.
		final Properties tagReqProps = new Properties();
		if(!this.isOAuthMode){
		    tagReqProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		tagReqProps.put("isResponseHeadersEnabled", true);
		//Only the tag keys the Include and Exclude filters use
		final Set<String> filterTagKeys = new HashSet<String>(tagIncludeMap.keySet());
		filterTagKeys.addAll(tagExcludeMap.keySet());
		// Only the tag keys the include and exclude rules use are requested; the helper's null
		// result passes straight through.
		return AzureResourcesUtil.querySubscriptionTagMap(tagReqProps, this.azureManagementAPIHost, this.isOAuthMode, this.providerId, this.proxyChecks, filterTagKeys, this.resourceId);
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::loadTenantSubscriptionTags()::Could not read the tags beneath the subscriptions::Error - "+e.getMessage());
		return null;
	    }
	}

    /**
     * Fetches the resource group tags map for tag-filter matching.
     * When resource group tag inheritance is off, no API call is made.
     */
    private void loadResourceGroupTags() {
        // Reset on every call, so a skipped or failed read never leaves the previous cycle's tags
        // behind.
        resourceGroupTags.clear();
        resourceGroupTagsUnavailable = false;
        if (!tagFilterEnabled) {
            return;
        }
        if (!inheritResourceGroupTags) {
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::loadResourceGroupTags()::Resource group tags are off ('am.azure.inherit.resourcegroup.tag.filter'), "
                    + "matching each resource on its own tags only");
            return;
        }
        try {
            // Without a subscription id no read is made; the tags stay empty and the unavailable
            // flag stays false.
            if (StringUtils.isBlank(subscriptionID)) {
                return;
            }
            Properties tagApiProps = new Properties();
            if (!isOAuthMode) {
                tagApiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
            }
            tagApiProps.put("isResponseHeadersEnabled", true);
            long startTime = System.currentTimeMillis();
            resourceGroupTags = AzureResourcesUtil.getResourceGroupTags(
                    tagApiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, subscriptionID, resourceId);
            // A null result marks the tags unavailable and is replaced with an empty map.
            resourceGroupTagsUnavailable = (resourceGroupTags == null);
            if (resourceGroupTagsUnavailable) {
                resourceGroupTags = new HashMap<>();
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                        + "::loadResourceGroupTags()::Resource group tags could not be read, tag-based removal is skipped this cycle"
                        + "::SubscriptionID::" + subscriptionID);
            } else {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::loadResourceGroupTags()::SubscriptionID::"
                        + subscriptionID + "::Tagged resource groups::" + resourceGroupTags.size()
                        + "::TimeMs::" + (System.currentTimeMillis() - startTime));
                if (isDetailedLogEnabled) {
                    List<String> detailedLines = new ArrayList<>();
                    resourceGroupTags.forEach((rgName, listedTags) -> detailedLines.add(
                            "Listed::ResourceGroup::" + rgName + "::Tags::" + listedTags));
                    AzureResourcesUtil.logDetailedList(resourceId, "loadResourceGroupTags", "Tagged resource groups",
                            null, detailedLines);
                }
            }
        } catch (Exception e) {
            // An exception is handled the same way as a null result.
            resourceGroupTags = new HashMap<>();
            resourceGroupTagsUnavailable = true;
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::loadResourceGroupTags()::Could not read the inherited tags, tag-based removal is skipped this cycle"
                    + "::Error - " + e.getMessage());
        }
    }

    /**
     * Returns false when the resource-level tag include/exclude filters reject the resource.
     * Returns true when tag filtering is disabled or the filters could not judge this resource.
     */
    private boolean doesResourcePassTagFilters(JSONObject resource, String azureResourceId) {
        // Passes when tag filtering is off or no resource JSON was given.
        if (!tagFilterEnabled || resource == null) {
            return true;
        }

        // Each side is matched against the resource with resourceGroupTags passed along; an empty
        // side counts as matched for include and not matched for exclude.
        Boolean includeMatch = tagIncludeMap.isEmpty() ? Boolean.TRUE : AzureResourcesUtil.doesTagFilterMatch(
                resource, tagIncludeMap, tagIncludeOperator, resourceGroupTags, null);
        Boolean excludeMatch = tagExcludeMap.isEmpty() ? Boolean.FALSE : AzureResourcesUtil.doesTagFilterMatch(
                resource, tagExcludeMap, tagExcludeOperator, resourceGroupTags, null);
        // Unreadable group tags or an unjudgeable side keep the resource and count it as not
        // judged; only the unjudgeable case is logged.
        if (resourceGroupTagsUnavailable || includeMatch == null || excludeMatch == null) {
            tagNotJudgedCount.incrementAndGet();
            if (includeMatch == null || excludeMatch == null) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                        + "::doesResourcePassTagFilters()::Tag filter could not be judged, resource kept"
                        + "::AzureResourceID::" + azureResourceId);
            }
            return true;
        }

        boolean passes = tagFilterPasses(includeMatch, excludeMatch);
        // Rejected ids are recorded, so the delete helper and the filter log can tell a tag
        // rejection apart.
        if (!passes && StringUtils.isNotBlank(azureResourceId)) {
            tagUnmatchedResources.add(azureResourceId);
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                    + "::doesResourcePassTagFilters()::Tag filter not matched::AzureResourceID::" + azureResourceId
                    + "::Include::" + includeMatch + "::Exclude::" + excludeMatch
                    + "::Tags::" + resource.optJSONObject("tags"));
        }
        return passes;
    }

    private void logConfiguredFilters(String methodName) {
        // Tenant monitors log scope settings and subscription monitors log service and discovery
        // settings; both log the tag rules.
        List<String> filters = new ArrayList<>();
        if (isTenantOnboarding) {
            filters.add("SubscriptionScope::" + subscriptionScope);
            filters.add("AutoAddSubscriptions::" + autoAddSubscriptions);
            filters.add("SelectedSubscriptions::" + selectedSubscriptionIds);
            filters.add("UnmatchedSubscriptionAction::" + (deleteUnmatchedSubscriptionMonitors ? "Delete" : "Unmanage"));
        } else {
            filters.add("SelectedServices::" + selectedAzureServices);
            filters.add("StopDiscoveryServices::" + servicesToStopDiscovery);
            filters.add("ChildDiscovery::" + childDiscovery + "::Regex::" + (isFilterEnabled ? discoveryFilterRegex : "-"));
            filters.add("CreatedInLastNDays::" + discoverResourcesFromLastNDays);
            filters.add("InheritResourceGroupTags::" + inheritResourceGroupTags);
        }
        filters.add("TagInclude::" + tagIncludeMap + "::Operator::" + tagIncludeOperator);
        filters.add("TagExclude::" + tagExcludeMap + "::Operator::" + tagExcludeOperator);
        filters.add("TagIncludeWinsOnConflict::" + tagIncludeWinsOnConflict);
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Filters configured", null, filters);
    }

    private void logSubscriptionFilterResult(String methodName, String filter, JSONArray considered,
                                             JSONArray matched, String reason) {
        // A considered subscription is Matched when its lowercased id appears in the matched list,
        // and NotMatched with the given reason otherwise.
        Set<String> matchedIds = collectSubscriptionIds(matched);
        List<String> lines = new ArrayList<>();
        for (int index = 0; index < considered.length(); index++) {
            JSONObject subscription = considered.optJSONObject(index);
            if (subscription == null) continue;
            if (matchedIds.contains(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH))) {
                lines.add("Matched::" + AzureResourcesUtil.describeSubscription(subscription));
            } else {
                lines.add("NotMatched::" + AzureResourcesUtil.describeSubscription(subscription)
                        + "::Reason::" + reason);
            }
        }
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Filter result", filter, lines);
    }

    private void logResourcesListed(String monitorType, String methodName, JSONArray resources) {
        // Listed ids are kept for logResourceFilterResults; the same type key collects ids from
        // every call, as SQL databases do once per server.
        List<String> ids = listedResourceIds.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
        List<String> lines = new ArrayList<>();
        for (int index = 0; resources != null && index < resources.length(); index++) {
            JSONObject resource = resources.optJSONObject(index);
            if (resource == null) continue;
            String id = resource.optString("id");
            ids.add(id);
            StringBuilder line = new StringBuilder("Listed::ResourceID::").append(id)
                    .append("::Type::").append(resource.optString("type"));
            if (StringUtils.isNotBlank(resource.optString("kind"))) {
                line.append("::Kind::").append(resource.optString("kind"));
            }
            if (resource.optJSONObject("sku") != null) {
                line.append("::SKU::").append(resource.optJSONObject("sku")
                        .optString("name"));
            }
            // The creation time comes from createdTime, otherwise properties.creationTime,
            // createdAt or creationDate, otherwise "-".
            if (isCreationTimeBasedDiscoveryEnabled) {
                JSONObject properties = resource.optJSONObject("properties");
                line.append("::CreatedTime::").append(resource.optString("createdTime",
                        properties == null ? "-" : properties.optString("creationTime",
                                properties.optString("createdAt", properties.optString("creationDate", "-")))));
            }
            lines.add(line.append("::Tags::").append(resource.optJSONObject("tags")).toString());
        }
        AzureResourcesUtil.logDetailedList(resourceId, methodName, "Resources returned by Azure::MonitorType::" + monitorType, null, lines);
    }

    private void logResourceFilterResults() {
        // A copy of the generic map with the fixed types added, so azureServicesMapper itself
        // stays unchanged.
        Map<String, List<String>> discoveredByType = new HashMap<>(azureServicesMapper);
        discoveredByType.put("AzureVirtualMachine", currentVirtualMachines);
        discoveredByType.put("AzureStorageAccount", currentStorageAccounts);
        discoveredByType.put("AzurePremiumStorageAccount", currentPremiumStorageAccounts);
        discoveredByType.put("AzureSQLDatabase", currentSQLDatabases);
        discoveredByType.put("AzureARMServiceBus", currentServiceBuses);
        discoveredByType.put("AzureKubernetesService", currentKubernetes);
        discoveredByType.put("AzureSQLManagedInstance", currentSQLManagedInstances);
        discoveredByType.put("AzureLoadBalancer", currentLoadBalancers);
        Map<String, String> discoveredAs = new HashMap<>();
        // Ids are mapped in lowercase to the type that kept them.
        discoveredByType.forEach((type, ids) -> ids.forEach(id -> discoveredAs.put(id.toLowerCase(Locale.ENGLISH), type)));
        StringJoiner otherFilters = new StringJoiner(" or ");
        if (isFilterEnabled) otherFilters.add("Regex");
        if (isCreationTimeBasedDiscoveryEnabled) otherFilters.add("Created in last "
                + discoverResourcesFromLastNDays + " days");
        // Kind/SKU is always given as a possible reason; regex and the creation window only when
        // they are enabled.
        otherFilters.add("Kind/SKU");
        String filter = "Regex=" + (isFilterEnabled ? discoveryFilterRegex : "-")
                + ", CreatedInLastNDays=" + discoverResourcesFromLastNDays
                + ", Include=" + tagIncludeMap + "(" + tagIncludeOperator + ")"
                + ", Exclude=" + tagExcludeMap + "(" + tagExcludeOperator + ")";
        listedResourceIds.forEach((monitorType, ids) -> {
            List<String> lines = new ArrayList<>();
            for (String id : ids) {
                String discoveredType = discoveredAs.get(id.toLowerCase(Locale.ENGLISH));
                if (discoveredType != null) {
                    lines.add("Matched::ResourceID::" + id + "::MonitorType::" + discoveredType);
                } else if (tagUnmatchedResources.contains(id)) {
                    lines.add("NotMatched::ResourceID::" + id + "::Reason::Tag filter");
                } else {
                    lines.add("NotMatched::ResourceID::" + id + "::Reason::" + otherFilters);
                }
            }
            AzureResourcesUtil.logDetailedList(resourceId, "callMain", "Filter result::MonitorType::" + monitorType, filter, lines);
        });
    }

    private void normalizeAzureIdentifiers(Properties props) {
        for (String argument : new String[] {"TenantID", "SubscriptionID"}) {
            String value = props.getProperty(argument);
            // Blank values are left as they are.
            if (StringUtils.isBlank(value)) {
                continue;
            }
            String normalised = value.trim().toLowerCase(Locale.ENGLISH);
            // Only a changed value is written back, and for a saved monitor also to the stored
            // arguments.
            if (!normalised.equals(value)) {
                props.setProperty(argument, normalised);
                if (resourceId > 0) {
                    NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", argument, normalised, resourceId);
                    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
                            + "::normalizeAzureIdentifiers()::Stored in lower case so it can be matched::Argument::" + argument);
                }
            }
        }
    }

    private Set<String> tenantCreatedSubscriptions(String tenantId) {
        // Read once and reused until onboardTenantSubscriptions resets it to null.
        if (tenantCreatedSubscriptions == null) {
            tenantCreatedSubscriptions = AzureResourcesUtil.getMonitoredSubscriptionIds(tenantId, resourceId);
        }
        return tenantCreatedSubscriptions;
    }

    /** Exclude wins unless include is set to win on conflict and include filters are configured. */
    private boolean tagFilterPasses(boolean includeMatch, boolean excludeMatch) {
        // For example include matched and exclude not gives a pass, while both matched gives a
        // fail unless tagIncludeWinsOnConflict is set and include rules exist. With no include
        // rules the caller passes true for include, but it can never override an exclude.
        boolean includeOverrides = tagIncludeWinsOnConflict && !tagIncludeMap.isEmpty();
        return includeMatch && (!excludeMatch || includeOverrides);
    }
}
