/*
 * Shared helpers for monitoring Azure accounts: cloud-specific hosts and token settings, access
 * tokens with a per-parent cache, readable messages from failed API calls, and paging over
 * nextLink, continuation-token and Resource Graph replies. Discovery uses them to filter resources
 * by regex and by tags, and to build a query of existing child monitors so that those that no
 * longer qualify are deleted or unmanaged. Tenant onboarding uses them to copy settings, identity
 * and intervals from a Tenant monitor to the Subscription monitors it created, through SQL on the
 * monitor argument table. Limits and filter settings load once from global config in the static
 * block, and a bounded LRU cache holds tag lists per tenant or subscription. The per-run instance
 * fields must be set by deleteOrUnmanageMonitorsOnCondition before
 * getQueryToDeleteOrUnmanageMonitors reads them.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.microsoft.azure.AzureEnvironment;
import com.microsoft.azure.credentials.ApplicationTokenCredentials;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.table.CloudTable;
import com.microsoft.azure.storage.table.CloudTableClient;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.Iterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONArray;
import com.google.gson.JsonElement;
import java.net.URI;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.server.audit.AuditUtil;
import java.util.Date;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.text.MessageFormat;
import com.me.apm.microsoftazure.discovery.AzureResourcesDataCollector;
import java.sql.SQLException;
import java.util.regex.Pattern;
import java.util.LinkedHashSet;

/**
 * Utility helpers for Azure resource discovery and monitoring: checking whether child monitors were deleted,
 * filtering discovered services by pattern, mapping service types to namespaces, building error messages and
 * CONF output, and parsing Azure resource IDs and JSON data.
 */
public class AzureResourcesUtil implements CloudInstanceAction{
	
	/**
	 * These instance fields describe one discovery run. deleteOrUnmanageMonitorsOnCondition
	 * overwrites them from apiProps and getQueryToDeleteOrUnmanageMonitors then reads them, so two
	 * runs sharing one instance would see each other's values. getAzureResourcesUtil hands out a
	 * fresh instance on each call.
	 */
	private String selectedAzureServices = "";
	/**
	 * This class compares the value against 2, which turns on re-checking existing child monitors
	 * against discoveryFilterRegex and adds the filtered types to the cleanup query.
	 */
	private int childDiscovery = 1;
	private String discoveryFilterRegex = "";
	/**
	 * Only "Unmanage" and "Delete" make this class act on a resource that no longer exists in
	 * Azure. Any other value, including the default "Alert", leaves such monitors in place here.
	 */
	private String deletedResourceAction = "Alert";
	private boolean autoscalingEnabled = false;
	/**
	 * Deleted-resource tracking for autoscaling alerts is on only when autoscalingEnabled is true
	 * and this value is "Deleted" or "Both", compared case-insensitively.
	 */
	private String autoScalingAlerts = "Created";
	private boolean tagFilterConfigured = false;
	/**
	 * Decides how a global "AzureServices_" filter and a type-specific filter combine in
	 * doesAzureChildDiscoveryPatternMatches. The static block allows only OR, AND, AzureServices
	 * or TypeSpecific, matched case-insensitively, and resets anything else to OR.
	 */
	private static String discoveryFilterRegexCombineCondition;
	/**
	 * Caps the number of exclusion patterns honoured per setting and the pattern count that
	 * normalizeExcludedTagKeyPatterns accepts. Configured values from 1 to 50 are used; any other
	 * value keeps 20.
	 */
	private static int tagFiltersLimit;
	/**
	 * The most tag keys queryResourceGraphTagMap lists before it marks the list incomplete.
	 * Configured values from 500 to 2000 are used; any other value keeps 500.
	 */
	private static int tagKeysListedLimit;
	/**
	 * The most values kept per tag key. The Resource Graph query asks for one value more than
	 * this, so a key that is over the limit can be told apart from a key that sits exactly at it.
	 */
	private static int tagValuesPerKeyLimit;
	/**
	 * When true, matchesTagFilter compares tag values with equalsIgnoreCase. Tag keys are
	 * lower-cased by the parsing helpers either way.
	 */
	private static boolean tagValueCaseInsensitive;
	/**
	 * Raw per-scope exclusion setting, parsed on each call by getScopedExcludedTagKeyPatterns; a
	 * blank value or "false" turns the per-scope lookup off.
	 */
	private static String scopedExcludeTagKeysRegex;
	/**
	 * Argument columns a Subscription monitor inherits from its Tenant monitor.
	 * getTenantSettingsUpdateQuery, setTenantSettingsValues and readTenantSettings all walk this
	 * array in the same order, which keeps SQL placeholders and bound values aligned.
	 */
	private static final String[] TENANT_INHERITED_ARGUMENTS;
	/**
	 * Identity columns that propagateTenantIdentity copies in every discovery mode.
	 * isTenantIdentityChanged compares these two plus AppKey.
	 */
	private static final String[] TENANT_IDENTITY_ARGUMENTS;
	/**
	 * Extra identity column, copied only when the tenant is not in OAuth discovery mode.
	 */
	private static final String[] TENANT_IDENTITY_ARGUMENTS_SPAPP;
	/**
	 * Extra identity column, copied only when the tenant's DiscoveryMode is AzureOAuth.
	 */
	private static final String[] TENANT_IDENTITY_ARGUMENTS_OAUTH;
	private static final int DETAILED_LOG_PART_LENGTH = 45000;
	/**
	 * Once a put leaves more than 50 entries in TAG_LIST_CACHE, the least recently accessed entry
	 * is evicted.
	 */
	private static final int TAG_LIST_CACHE_MAX_ENTRIES = 50;
	/**
	 * Keys come from buildTagCacheKey: the lower-cased tenant, or the tenant plus "_" plus the
	 * subscription. Values are the maps of tag key to value list that queryResourceGraphTagMap
	 * built.
	 */
	private static final Map<String, LinkedHashMap<String, List<String>>> TAG_LIST_CACHE;
	/**
	 * Cache keys whose stored tag map was cut by a limit or by partial paging. A cache hit on such
	 * a key raises isListIncomplete again for the caller.
	 */
	private static final Set<String> TRUNCATED_TAG_CACHE_KEYS;
	/**
	 * Reason texts for logTenantLookupSkipped; the tenant methods pass the same wording as inline
	 * literals.
	 */
	private static final String SKIP_TENANT_BLANK = "TenantID blank";
	private static final String SKIP_NO_STATEMENT = "No DB statement";
	private static final String SKIP_NO_TENANT_ROW = "Tenant row not readable";
	
	static {
		// Defaults are assigned before the try, so a failed config read still leaves every limit
		// usable.
		discoveryFilterRegexCombineCondition = "OR";
		tagFiltersLimit = 20;
		tagKeysListedLimit = 500;
		tagValuesPerKeyLimit = 500;
		tagValueCaseInsensitive = false;
		scopedExcludeTagKeysRegex = "false";
		try {
			List<String> validCombineConditions = Arrays.asList(new String[] {"OR", "AND", "AzureServices", "TypeSpecific"});
			// Reads the stored setting, passing "OR" as its default. The result is checked against
			// the list above before it is kept.
			discoveryFilterRegexCombineCondition = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.discovery.filter.combinecondition", "OR");
			// The stored spelling is kept as it is, for example "and"; later comparisons use
			// equalsIgnoreCase, so case does not matter.
			boolean isValidCombineCondition = validCombineConditions.stream().anyMatch(v -> v.equalsIgnoreCase(discoveryFilterRegexCombineCondition));
			if(!isValidCombineCondition) {
				discoveryFilterRegexCombineCondition = "OR";
			}
			// A value outside 1..50, or one that does not parse, keeps 20. For example, 0 or 60
			// keep 20, while 30 is taken.
			Integer configured = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.filters.limit", String.valueOf(20)), false);
			if(configured != null && configured.intValue() > 0 && configured.intValue() <= 50) {
				tagFiltersLimit = configured;
			}
			Integer configuredKeysListed = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.keys.listed.limit", String.valueOf(500)), false);
			// The listed-keys limit can only be raised: 300 keeps 500, 1500 is taken, and 2500
			// keeps 500.
			if(configuredKeysListed != null && configuredKeysListed.intValue() >= 500 && configuredKeysListed.intValue() <= 2000) {
				tagKeysListedLimit = configuredKeysListed;
			}
			Integer configuredValuesListed = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.values.listed.limit", String.valueOf(500)), false);
			// The same 500..2000 window as the keys limit applies to values per key.
			if(configuredValuesListed != null && configuredValuesListed.intValue() >= 500 && configuredValuesListed.intValue() <= 2000) {
				tagValuesPerKeyLimit = configuredValuesListed;
			}
			// Boolean.parseBoolean gives true only for "true" in any case; anything else,
			// including a missing value, gives false.
			tagValueCaseInsensitive = Boolean.parseBoolean(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.tag.value.case.insensitive", "false"));
			scopedExcludeTagKeysRegex = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.exclude.tag.keys.regex.per.scope", "false");
		} catch (Exception e) {
			// Only the message is logged. Fields assigned before the failure keep their new
			// values; the rest keep the defaults set above.
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::static::Error loading global configs::Error - " + e.getMessage());
		}
		// The final argument arrays are assigned outside the try, so a config failure never leaves
		// them unset.
		TENANT_INHERITED_ARGUMENTS = new String[] {"AzureServices", "AzureChildDiscovery", "DiscoveryFilterRegex",
				"AzureServicesToStopDiscovery", "DeletedResourceAction", "Timeout", "AdvancedSettings", "urlRetry",
				"AssociateToMonitorGroup", "AlertResources", "AlertSeverity", "RaiseAlerts", "FilterByTags",
				"TagIncludeOperator", "TagIncludeExpression", "TagExcludeOperator", "TagExcludeExpression"};
		TENANT_IDENTITY_ARGUMENTS = new String[] {"TenantID", "AzureAccountType"};
		TENANT_IDENTITY_ARGUMENTS_SPAPP = new String[] {"ClientID"};
		TENANT_IDENTITY_ARGUMENTS_OAUTH = new String[] {"OAuthVal"};
		// Access-ordered LRU cache; evicting an entry also drops its truncation marker
		TAG_LIST_CACHE = Collections.synchronizedMap(new LinkedHashMap<String, LinkedHashMap<String, List<String>>>(16, 0.75F, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, LinkedHashMap<String, List<String>>> eldest) {
				// LinkedHashMap calls this after each put. Returning false keeps the eldest entry
				// while the map holds 50 entries or fewer.
				if(size() <= TAG_LIST_CACHE_MAX_ENTRIES) {
					return false;
				}
				// TRUNCATED_TAG_CACHE_KEYS is assigned later in this block, but eviction only runs
				// on puts made after class initialisation, when the set exists.
				AzureResourcesUtil.TRUNCATED_TAG_CACHE_KEYS.remove(eldest.getKey());
				return true;
			}
		});
		// Synchronized, like the cache, because the static methods that read and write it take no
		// other lock.
		TRUNCATED_TAG_CACHE_KEYS = Collections.synchronizedSet(new HashSet<>());
	}
	
	/**
	 * Returns a new instance on each call, so each caller's per-run fields start from their
	 * defaults.
	 */
	public static AzureResourcesUtil getAzureResourcesUtil() {
		return new AzureResourcesUtil();
	}

	/*
	 * This method uses authentication properties to authenticate and returns Azure Object
	 */
	public static Azure getAzureAuthenticationObject(Properties props) {
		// TenantID, ClientID and AppKey must all be present; otherwise null is returned without an
		// attempt. SubscriptionID is not checked here.
		if (props.getProperty("TenantID")!=null && props.getProperty("ClientID")!=null && props.getProperty("AppKey")!=null) {
			Azure azureObj = null;
			try {
				// Credentials are built for the global Azure environment, whatever
				// AzureAccountType says.
				ApplicationTokenCredentials credentials = new ApplicationTokenCredentials(props.getProperty("ClientID"),
						props.getProperty("TenantID"), props.getProperty("AppKey"), AzureEnvironment.AZURE);
				azureObj = Azure.authenticate(credentials).withSubscription(props.getProperty("SubscriptionID"));

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AzureAuthentication :: getAzureAuthenticationObject :: Exception Occurred for RESOURCEID :: " + props.getProperty("resourceid") + " :: SUBSCRIPTIONID :: "+props.getProperty("SubscriptionID")+" :: "+e.getMessage());
			}
			return azureObj;
		}
		return null;
	}


	/**
	 * Reads the diagnostics storage resource ID from a VM extension's public settings. Windows
	 * settings nest it under WadCfg, DiagnosticMonitorConfiguration, Metrics, resourceId; other
	 * systems use the lower-cased ladCfg path. A missing level or an unexpected type throws inside
	 * the try, and the method returns "".
	 */
	public String getStorageResourceID(VirtualMachine vmtest, Map<String, Object> publicSettings) {
		String storageResID = "";
		try {
			// osType() is compared by its string form, so only the exact text "Windows" takes the
			// first branch.
			if ("Windows".equals(vmtest.osType().toString())) {
				Map<String, Object> diagnosticCfgSettings = (Map<String, Object>) (((Map<String, Object>) publicSettings.get("WadCfg")).get("DiagnosticMonitorConfiguration"));
				storageResID = (String) (((Map<String, Object>) diagnosticCfgSettings.get("Metrics")).get("resourceId"));
			} else {
				Map<String, Object> diagnosticCfgSettings = (Map<String, Object>) (((Map<String, Object>) publicSettings.get("ladCfg")).get("diagnosticMonitorConfiguration"));
				storageResID = (String) (((Map<String, Object>) diagnosticCfgSettings.get("metrics")).get("resourceId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return storageResID;
	}
	
	/*
	 * This method uses storage account credentials and returns table for performance metrics
	 */
	public static CloudTable createTableAuthObject(String accName, String accKey, String tableName, boolean isWindows, String monitorResId) {
		// Stays null when the connection string cannot be parsed or when no table name could be
		// found.
		CloudTable cloudTable = null;
		// Define the connection-string with your values
		final String storageConnectionString = "DefaultEndpointsProtocol=https;" + "AccountName=" + accName + ";"
				+ "AccountKey=" + accKey;
		// The connection string above uses HTTPS with the given account name and key. Parse errors
		// are printed and leave storageAccount null.
		CloudStorageAccount storageAccount = null;
		String currentTableName = null;
		try {
			storageAccount = CloudStorageAccount.parse(storageConnectionString);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Without a parsed account there is no table client to ask, so null is returned at once.
		if (storageAccount == null) {
			return cloudTable;
		}
		CloudTableClient tableClient = storageAccount.createCloudTableClient();
		// Windows callers pass the table name directly; other callers get the newest WAD metrics
		// table listed under the fixed prefix.
		currentTableName = isWindows ? tableName : getCurrentTableName(tableClient, monitorResId);
		try {
			// getCurrentTableName returns null when no table matched, and no reference is made
			// then.
			if (currentTableName != null) {
				cloudTable = tableClient.getTableReference(currentTableName);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (StorageException e) {
			e.printStackTrace();
		}
		return cloudTable;
	}

	
	/**
	 * Lists storage tables whose names start with the WAD metrics prefix and returns the lexically
	 * greatest name. Returns null when none exist or the listing fails.
	 */
	public static String getCurrentTableName(CloudTableClient tableClient, String monitorResId) {
		String currentTableName = null;
		List<String> listOfWADTables = null;
		try {
			String tablePrefix = "WADMetricsPT1MP10DV2S";
			Iterable<String> iterable = tableClient.listTables(tablePrefix);
			if (iterable != null) {
				listOfWADTables = new ArrayList<String>();
				Iterator<String> itr = iterable.iterator();
				while (itr.hasNext()) {
					listOfWADTables.add(itr.next());
				}
				if (!listOfWADTables.isEmpty()) {
					// Reverse natural order puts the greatest name first; with suffixes A1 and B2,
					// B2 is chosen.
					Collections.sort(listOfWADTables, Collections.reverseOrder());
					currentTableName = listOfWADTables.get(0);

					AMLog.info("AzureVMPerfMetricsUtil.createTableAuthObjects(): Resource ID=" + monitorResId
							+ "::currentTableName = " + currentTableName);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AzureVMPerfMetricsUtil.createTableAuthObjects(): Resource ID=" + monitorResId
					+ "::Exeption occurred while retrieving current Table=" + currentTableName + "::Exp="
					+ e.getMessage());
		}
		return currentTableName;
	}

	/**
	 * Replaces '/', '-', '_' and '.' with ":002F", ":002D", ":005F" and ":002E"; for example,
	 * "vm_1.a/b" becomes "vm:005F1:002Ea:002Fb". Later passes cannot disturb earlier replacements,
	 * because ':' and the digits and letters added are never replaced. The dot is escaped because
	 * replaceAll takes a regex. A null key throws NullPointerException.
	 */
	public static String getUnicodeEncodedValue(String partKey){
		partKey = partKey.replaceAll("/",":002F");
		partKey = partKey.replaceAll("-",":002D");
		partKey = partKey.replaceAll("_",":005F");
		partKey = partKey.replaceAll("\\.",":002E");
		return partKey;
	}
	
	/**
	 * The account type is normalised first, so a missing or unrecognised value yields the global
	 * host.
	 */
	public static String getAzureManagementAPIHost(Properties monitorProps) {
		return getAzureManagementAPIHost(AzureResourcesUtil.getAzureAccountType(monitorProps));
	}

	public static String getAzureADIdentityAPIHost(String azureAccountType) {
		// Switching on a null String throws NullPointerException; any other unrecognised value
		// takes the default branch. The same holds for each account-type switch in this class.
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "login.microsoftonline.us";
			case "AzureChina":
				return "login.partner.microsoftonline.cn";
			default:
				return "login.microsoftonline.com";
		}
	}
	
	public static String getAzureManagementAPIHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "management.usgovcloudapi.net";
			case "AzureChina":
				return "management.chinacloudapi.cn";
			default:
				return "management.azure.com";
		}
	}	

	/**
	 * Reads the global switch on each call. True selects the older /oauth2 endpoints and a
	 * "resource" token parameter; false selects the v2.0 endpoints and a ".default offline_access"
	 * scope.
	 */
	private static boolean isADALMode() {
		return DBUtil.getGlobalConfigValueasBoolean("am.microsoft.azure.oauth.switch.adal");
	}
	
	/**
	 * Returns the login base with its trailing slash; validateOAuthDetails requires provider URLs
	 * to start with it.
	 */
	public static String getAzureOAuthTokenEndpoint(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "https://login.microsoftonline.us/";
			case "AzureChina":
				return "https://login.partner.microsoftonline.cn/";
			default:
				return "https://login.microsoftonline.com/";
		}
	}

	/**
	 * The text returned here is both the value getAccessToken sends and the value
	 * validateOAuthDetails expects in an OAuth provider's Scope field.
	 */
	public static String getAzureOAuthTokenScopeParams(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return isADALMode() ? "https://management.usgovcloudapi.net" : "https://management.usgovcloudapi.net/.default offline_access";
			case "AzureChina":
				return isADALMode() ? "https://management.chinacloudapi.cn" : "https://management.chinacloudapi.cn/.default offline_access";
			default:
				return isADALMode() ? "https://management.azure.com" : "https://management.azure.com/.default offline_access";
		}
	}

	/**
	 * JSON body that, in ADAL mode, the provider's AccTokenReqParams must equal, either raw or
	 * after HTML decoding.
	 */
	public static String getAzureOAuthTokenRequestParams(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "{\"resource\":\"https://management.usgovcloudapi.net/\"}";
			case "AzureChina":
				return "{\"resource\":\"https://management.chinacloudapi.cn/\"}";
			default:
				return "{\"resource\":\"https://management.azure.com/\"}";
		}
	}

	public static String getAzureStorageTableAPIHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "table.core.usgovcloudapi.net";
			case "AzureChina":
				return "table.core.chinacloudapi.cn";
			default:
				return "table.core.windows.net";
		}
	}	
	
	public static String getAzureSQLDatabaseHost(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "database.usgovcloudapi.net";
			case "AzureChina":
				return "database.chinacloudapi.cn";
			default:
				return "database.windows.net";
		}
	}	
	
	/**
	 * Argument text of a CLI command that selects the matching cloud.
	 */
	public static String getAzureAKSAccountTypeCommand(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "cloud set --name AzureUSGovernment";
			case "AzureChina":
				return "cloud set --name AzureChinaCloud";
			default:
				return "cloud set --name AzureCloud";
		}
	}	

	public static String getAzureEnvironmentName(String azureAccountType) {
		switch (azureAccountType) {
			case "AzureGovCloud":
				return "AzureUSGovernment";
			case "AzureChina":
				return "AzureChinaCloud";
			default:
				return "AzureCloud";
		}
	}	
	
	/**
	 * Only the exact, case-sensitive values AzureGlobal, AzureGovCloud and AzureChina pass.
	 * "azurechina", a blank value or null props all give AzureGlobal.
	 */
	public static String getAzureAccountType(Properties monitorProps) {
		String defaultAccountType="AzureGlobal";
		if(monitorProps!=null){
			String accountType =monitorProps.getProperty("AzureAccountType");
			if(accountType!=null && !accountType.isEmpty() && ("AzureGlobal".equals(accountType) || "AzureGovCloud".equals(accountType) || "AzureChina".equals(accountType))){
				return accountType;
			}
		}
		return defaultAccountType;
	}
	
	/**
	 * Defaults to 1 and caps at 20. A missing or non-numeric setting keeps 1, while "0" passes
	 * isNumeric and returns 0. The setting is read twice: once to test it and once to parse it.
	 */
	public static int getMaxThreadCount() {
		int max = 1;
		try {
			max = StringUtils.isNumeric(DBUtil.getGlobalConfigValue("am.webclient.azure.callable.threadcount")) ? Integer.parseInt(DBUtil.getGlobalConfigValue("am.webclient.azure.callable.threadcount")) : max;
			max = max > 20 ? 20 : max;
		} catch (Exception e) {}
		return max;
	}

	/**
	 * Builds a user-facing message for a failed API call and writes "availability" back into
	 * props, plus "responseCode" once the body parses. It starts from props' raw "error" and
	 * replaces it according to the error code in "errorResponse". Availability is "1" only for a
	 * not-found resource whose DeletedResourceAction is Alert.
	 */
	public static String setAPIErrorMessage(Properties props,long resourceId, String resourceName, String resourceGroupName, String subscriptionID, String serviceID, String monitorType){
		String errorMessage = props.getProperty("error");
		String availability = "0";
		String errorResponse = props.getProperty("errorResponse");
		JSONObject jsonObject = null;
		// With no errorResponse, the raw error text is returned unchanged and availability stays
		// "0".
		if(StringUtils.isNotBlank(errorResponse)) {
			try {
				jsonObject = new JSONObject(errorResponse) ;
				if(jsonObject!=null) {
					JSONObject error = jsonObject.optJSONObject("error");
					String errorCode = null;
					if(error != null) {
					errorCode = error.optString("code");
					// The three not-found codes are treated alike and compared case-insensitively.
					if("ResourceNotFound".equalsIgnoreCase(errorCode) || "NotFound".equalsIgnoreCase(errorCode) || "ResourceGroupNotFound".equalsIgnoreCase(errorCode)) {
						// Falls back to the raw monitor type when no display name is configured
						// for it.
						errorMessage = FormatUtil.getString("am.azure.resource.not.found",new String[] {AzureResourcesConstants.DISPLAYNAMESFORMONITORTYPES.has(monitorType)?AzureResourcesConstants.DISPLAYNAMESFORMONITORTYPES.get(monitorType).getAsString():monitorType,resourceName,resourceGroupName});
						String deletedResourceAction = props.getProperty("DeletedResourceAction", "Alert");
						// Alert marks availability "1". Stop, Unmanage and Delete only append
						// their notes, and any other action appends nothing.
						if("Alert".equals(deletedResourceAction)) {
							availability = "1";
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.fount.alert");
						}else if("Stop".equals(deletedResourceAction)) {
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.stop");
						}else if("Unmanage".equals(deletedResourceAction)){
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.unmanage");
						}else if("Delete".equals(deletedResourceAction)){
							errorMessage += " "+FormatUtil.getString("am.azure.resource.not.found.delete");
						}
						
					}else if("InvalidSubscriptionId".equalsIgnoreCase(errorCode)) {
						errorMessage =  FormatUtil.getString("am.webclient.azure.discovery.errormsg.invalidsubscription", new String[] {subscriptionID});
					}else if("InsufficientAccountPermissions".equalsIgnoreCase(errorCode)) {
						errorMessage = FormatUtil.getString("am.azure.insufficient.account.permission.errormsg", new String[] {serviceID});
					}else if("AuthenticationFailed".equalsIgnoreCase(errorCode) || "InvalidAuthenticationInfo".equalsIgnoreCase(errorCode)) {
						errorMessage = FormatUtil.getString("am.webclient.azure.authfailed.error");
					}else if("AuthorizationFailed".equalsIgnoreCase(errorCode)){
                                                errorMessage = FormatUtil.getString("am.webclient.azure.authorizationfailed");
					}else {
						// Unknown codes show Azure's own message, or the code itself when that
						// message is blank.
						errorMessage = StringUtils.isBlank(error.optString("message")) ? errorCode : error.optString("message");
						if(StringUtils.isNotBlank(errorMessage) & errorMessage.contains("Failed to find metric configuration for provider")) {
							errorMessage = FormatUtil.getString("am.azure.list.metrics.api.error");
						}
					}
                                      }
					else
						{
						// Error bodies without a nested "error" object may carry a top-level code;
						// only the two bad-request spellings get their own text here.
						if(StringUtils.isNotBlank(jsonObject.optString("code"))) {
							errorCode = jsonObject.optString("code");
							if("BadRequest".equalsIgnoreCase(errorCode)) {
								errorMessage = FormatUtil.getString("am.azure.set.errormsg.badrequest");
							}else if("Bad Request".equalsIgnoreCase(errorCode)) {
								errorMessage = FormatUtil.getString("am.azure.set.errormsg.bad.request");
							}
						}
		
					}
					
					props.setProperty("responseCode", errorCode);
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + resourceId + "::setAPIErrorMessage()::Error getting API error details::Error - "+e.getMessage());
			}
		}
		// Written in every case, including when the error body could not be parsed.
		props.setProperty("availability", availability);
		return errorMessage;
	}
	
	/**
	 * Returns -1 when "resourceid" is missing or is not a long.
	 */
	public static long parseResourceID(Properties montiorProps) {
		long resID=-1l;
		try {
			resID=Long.parseLong(montiorProps.getProperty("resourceid"));
		} catch (Exception ex) {}
		return resID;
	}
	
	/**
	 * Finds startPoint case-insensitively and returns the text after it, up to the next endPoint,
	 * in the original case. For "/subscriptions/s/resourceGroups/RG1/providers/x" with
	 * "/resourceGroups/" and "/providers/", it returns "RG1". A blank endPoint returns the rest of
	 * the string. A missing start marker, or no end marker after it, gives null. inputString is
	 * lower-cased before the try, so null input throws to the caller.
	 */
	public static String getResourceName(String inputString,String startPoint,String endPoint) {
		String temp = inputString.toLowerCase();
		String outputString = null;
		try {
		int index = temp.indexOf(startPoint.toLowerCase());
		// Indices found in the lower-cased copy are then used to cut the original string.
		int start = index > -1 ? index + startPoint.length() : -1;
		if(start > -1 && StringUtils.isNotBlank(endPoint)) {
		int end = temp.indexOf(endPoint.toLowerCase(), start);
		outputString = inputString.substring(start,end);
		}else if (start > -1 && StringUtils.isBlank(endPoint)){
			outputString = inputString.substring(start);
		}
		}catch (Exception e) {
		}
		return outputString;
	}
	 
	/**
	 * Overload that turns on token reuse.
	 */
	public static Properties getAccessTokenProps(String resourceId, String monitorType, Properties props){
        return getAccessTokenProps(resourceId, monitorType, props,true);
	}

    /**
     * Returns Properties holding either "RequestHeaders" (a map with a bearer Authorization
     * header) or "invalidAccessToken" (a readable reason), never both. On failure the token call
     * writes "error" and "errorResponse" into props, and the reason is read from there.
     */
    public static Properties getAccessTokenProps(String resourceId, String monitorType, Properties props, boolean useTokenCache){
        Properties accessTokenProps = new Properties();
        props.put("toCheckResponseIfError", true);
        // With the cache on, a child monitor may receive its parent's still-valid token instead of
        // a new one.
        String accessToken = (useTokenCache) ? generateTokenAndReuse(props, resourceId) : getAccessToken(props, resourceId);
        if (StringUtils.isBlank(accessToken)) {

            String invalidAccessToken = null;
            String error = props.getProperty("error");
            String errorResponse = props.getProperty("errorResponse");
            if(StringUtils.isNotBlank(errorResponse)){
                try {
                    JSONObject jsonObject  = new JSONObject(errorResponse);
                    if(jsonObject!=null){
                        // Token endpoint errors carry a string "error" code at the top level,
                        // unlike the nested object of management API errors.
                        String errorCode = jsonObject.optString("error");
                        // For Tenant onboarding the TenantID is reported, with tenant-specific
                        // texts; otherwise the SubscriptionID is reported.
                        boolean isTenantOnboarding = "Tenant".equalsIgnoreCase(props.getProperty("OnboardingType"));
                        String[] failedIdentity = { isTenantOnboarding ? props.getProperty("TenantID") : props.getProperty("SubscriptionID") };

                        // invalid_request is reported as a tenant ID problem, unauthorized_client
                        // as a client ID problem, and invalid_client as an app key problem.
                        if("invalid_request".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.tenantID", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.tenantID", failedIdentity);
                        }else if("unauthorized_client".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.clientID", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.clientID", failedIdentity);
                        }else if("invalid_client".equals(errorCode)){
                            invalidAccessToken = isTenantOnboarding ? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed.Appkey", failedIdentity) : FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed.Appkey", failedIdentity);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Any other failure, or a body that cannot be parsed, gets a generic message with the
            // raw error, or with "" when there was none.
            if(StringUtils.isBlank(invalidAccessToken)) {
            	invalidAccessToken = FormatUtil.getString("am.webclient.azure.accesstoken.clienterror", new String[] {(error == null) ? "" : error});
            }
            accessTokenProps.put("invalidAccessToken",invalidAccessToken);
            AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceId+"::getAccessTokenProps()::"+"Unable to generate the access token with the given credentials.");
        } else {
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer "+accessToken);
            accessTokenProps.put("RequestHeaders",headers);
            AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceId+"::getAccessTokenProps()::"+"Successfully obtained access token with the given credentials.");
        }
        return accessTokenProps;
    }
	
	/**
	 * Checks that the configured credentials can read the configured subscription. OAuth mode
	 * sends requests through the provider named in OAuthVal; other modes get a bearer token first.
	 * It passes only when the subscription GET answers and the returned tenantId and
	 * subscriptionId both equal the configured ones, ignoring case. Every other path sets "failed"
	 * and an "error" message.
	 */
	public static Properties DcCheckAuthentication(Properties monitorProps, String monitorType) {
    	Properties authresult = new Properties();
    	// Default message, kept when no more specific reason is found.
    	String errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.connectivity.authfailed");
    	String resourceID = monitorProps.getProperty("resourceid");
        
    	try {
    		long providerId = -1;
        	String discoveryMode = monitorProps.getProperty("DiscoveryMode");
        	String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(monitorProps));
        	
        	boolean isOAuthMode = ((discoveryMode != null) && "AzureOAuth".equalsIgnoreCase(discoveryMode));
			if (isOAuthMode) {
	        	// OAuthVal must be a numeric string; anything else throws, and the check fails
	        	// with the default message.
	        	providerId = Long.valueOf((String) monitorProps.get("OAuthVal"));
	        } else {
        		// In this mode authresult is replaced by the token result, so the flags set below
        		// land on the same object that carries RequestHeaders into getResponse.
        		authresult = AzureResourcesUtil.getAccessTokenProps(resourceID, monitorType, monitorProps);//No I18N
        	}
	        
	        authresult.put("toCheckResponseIfError", true); //No I18N	        
	        authresult.put("urlRetry", checkIfRetryEnabled(monitorProps)); // No I18N	        
	        authresult.put("isResponseHeadersEnabled", true); //No I18N		        
	        authresult.put("isOAuthMode", isOAuthMode); //No I18N	        
	        authresult.put("providerId", providerId); //No I18N

	        AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Initiated. isOAuthMode="+isOAuthMode); //No I18N
	        
	        // OAuth mode never sets invalidAccessToken, so it always reaches the API call.
	        if(StringUtils.isBlank(authresult.getProperty("invalidAccessToken"))) { //No I18N
	        	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	        	proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
	        	
	        	AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::For Non_OAuth mode, access token is generated successfully."); //No I18N
				String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", monitorProps.getProperty("SubscriptionID")), isOAuthMode, providerId, proxyChecks, null,false,authresult, true);
	            // A blank response with no recorded error keeps the default message.
	            if(!StringUtils.isNotBlank(response)) {
	            	if(StringUtils.isNotBlank(authresult.getProperty("error")) || StringUtils.isNotBlank(authresult.getProperty("errorResponse")) ) {
	            		// The resource ID must parse as a long here; a missing one throws, and the
	            		// default message is reported.
	            		errorMsg = AzureResourcesUtil.setAPIErrorMessage(authresult, Long.parseLong(resourceID),"","",monitorProps.getProperty("SubscriptionID"),"", monitorType);
	            		errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed",new String[]{errorMsg});
	            		AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error getting '/subscription' API response::Error - "+errorMsg); //No I18N
	            	}	            	
	            } else {	            	
	            	// The full response body is logged only when AMLog reports level 4.
	            	if(AMLog.getLogLevel() == 4) {
	            		AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::isOAuthMode="+isOAuthMode+"::Valid response received for '/subscription' API. Response::"+response); //No I18N
	            	}
	            	
	            	JSONObject jsonObject = new JSONObject(response);
					String subscriptionId = jsonObject.optString("subscriptionId");
					String tenantId = jsonObject.optString("tenantId");
					
					// A readable subscription that belongs to a different tenant or has a
					// different ID still fails, with the default message.
					if(monitorProps.getProperty("TenantID").equalsIgnoreCase(tenantId) && monitorProps.getProperty("SubscriptionID").equalsIgnoreCase(subscriptionId)) {
						authresult.setProperty("authentication", "passed"); // No I18N
						return authresult;
					}
	            }
	        } else {
	        	errorMsg = authresult.getProperty("invalidAccessToken"); //No I18N
	        	AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error generating access token::Error - "+errorMsg); //No I18N
	        }
        } catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::DcCheckAuthentication()::Error generating access token::Error - "+e.getMessage()); //No I18N
		}
        
        // Reached from every path that did not pass, including exceptions.
        authresult.setProperty("authentication", "failed"); // No I18N
        authresult.setProperty("error", errorMsg); // No I18N
        return authresult;
	}
   
    /**
     * Parses command output text into TenantID, SubscriptionID and ClientID. Older output has one
     * "Name : value" line per field. Newer output is recognised by a tenantid line that also
     * mentions subscriptionname or environment, which is a table header. The row containing the
     * user's email then supplies the first UUID-shaped token as TenantID, and the caller's
     * subscriptionID is stored. Fields not found are absent from the map.
     */
    public static HashMap<String, String> getAzureSubscriptionDetails(String output, String subscriptionID, String azureOrgUseremail,long resourceId)
    {
        HashMap<String, String> azureDetails = new HashMap<String, String>();
        try {
            // Splits on LF or CRLF.
            String[]  outputArray = output.split("\\r?\\n");

            Boolean clientIDFound = false;
            Boolean tenantIDFound = false;
            Boolean subIDfound = false;
            boolean newVersionFormat = false;

            for (String line: outputArray) {
                // Stops scanning once all three values are found.
                if (tenantIDFound && clientIDFound && subIDfound) {
                    break;
                }

                if(!newVersionFormat && !subIDfound && line.toLowerCase().indexOf("subscriptionid") != -1){
                    // Takes everything after the first colon, trimmed; "SubscriptionId : abc"
                    // gives "abc".
                    String subID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("SubscriptionID", subID);
                    subIDfound = true;
                }

                if(!newVersionFormat && !tenantIDFound && line.toLowerCase().indexOf("tenantid") != -1) {
                    // A header line marks the table format, and the per-line tenant parsing is
                    // skipped from then on.
                    if(line.toLowerCase().indexOf("subscriptionname") != -1 || line.toLowerCase().indexOf("environment") != -1) { //No I18N

                        newVersionFormat = true;
                    }
                    if (!newVersionFormat) {
                        String tenantID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                        azureDetails.put("TenantID", tenantID);
                        tenantIDFound = true;
                    }
                }

                // The ApplicationId line gives ClientID in either format.
                if (!clientIDFound && line.toLowerCase().indexOf("applicationid") != -1) {
                    String clientID = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    azureDetails.put("ClientID", clientID);
                    clientIDFound = true;
                }

                // The email search ignores case, and the matching row is split on whitespace.
                if (newVersionFormat && line.toLowerCase().indexOf(azureOrgUseremail.toLowerCase()) != -1) {
                	String[] inLinevalues = line.split("\\s+");
                	for (String inLine : inLinevalues) 
                	{
                		String tenantID = "";
						try {
							// Tokens that are not UUIDs are logged and skipped; the first token
							// that parses becomes the tenant.
							UUID gfg = UUID.fromString(inLine);
							tenantID = gfg.toString();
						} catch (IllegalArgumentException ie) {
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getAzureSubscriptionDetails()::SubscriptionID::"+subscriptionID+"::Error parsing::Error - "+ie.getMessage()); //No I18N
							continue;
						} catch (Exception e) {
							e.printStackTrace();
						}
						
                        azureDetails.put("TenantID", tenantID);
                        
                        // In table format the subscription ID is not read from the output; the
                        // value passed in is stored.
                        azureDetails.put("SubscriptionID", subscriptionID);
                        tenantIDFound = true;
                        subIDfound = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return azureDetails;
    }
    
  	/**
  	 * Returns the Hashtable in a readable format as StringBuffer object.
  	 * 
  	 * @param metrics
  	 *            java.util.Hashtable
  	 * @return Stringbuffer
  	 */
  	public static StringBuffer hashToString(Hashtable metrics) {
		// Writes one "key=value" line per entry, in the Hashtable's iteration order; null input
		// gives an empty buffer. Keys are read as Strings, so any other key type throws inside the
		// try and ends the output early.
		StringBuffer output = new StringBuffer();
		try {
			if (metrics != null) {
				Set<String> confKeys = metrics.keySet();
				for (String key : confKeys) {
					output.append(key).append("=").append(metrics.get(key)).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
  	
  	/**
  	 * Validates the OAuth credentials for Azure Management APIs
  	 * 
  	 * @param providerID
  	 * @param resourceId (0L if not applicable or for discovery of new monitors)
  	 * @return String: "Valid Oauth provider details" if validated, else the error message about the invalid credentials
  	 */
  	public String validateOAuthDetails(long providerID, long resourceId, HashMap<String, String> clientCredentials, Properties monitorProps) {
  		// Default result with an empty detail list, returned when the provider's form lacks any of
  		// the three required fields.
  		String errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[]{""}); // No I18N
  		
  		StringBuilder invalidParams = new StringBuilder();
        JSONObject providerFormDetails = null;
        try {
        	providerFormDetails = OAuthProviderUtil.getOAuthProviderFormValues(providerID, "authCode");
            // AuthUrl, TokenUri and AccTokenReqMethod must all exist, or the details are rejected
            // without further checks.
            if(providerFormDetails == null || providerFormDetails.length() <= 0 || !providerFormDetails.has("AuthUrl") || !providerFormDetails.has("TokenUri") || !providerFormDetails.has("AccTokenReqMethod")) { // No I18N
            	return errMsg;
            }

            String authURL = providerFormDetails.getString("AuthUrl"); // No I18N
            String tokenURL = providerFormDetails.getString("TokenUri"); // No I18N
            
            // ADAL -> Azure Active Directory Authentication Library
            // MSAL -> Microsoft Authentication Library
            boolean isADAL = isADALMode();
            
            // Expected URL prefix for the monitor's cloud; it applies to both the authorise URL
            // and the token URL.
            String oAuth_TokenURIStart = getAzureOAuthTokenEndpoint(getAzureAccountType(monitorProps));
            
            String oAuth_TokenScopeParams = getAzureOAuthTokenScopeParams(getAzureAccountType(monitorProps));
            
            String oAuth_TokenRequestParams = getAzureOAuthTokenRequestParams(getAzureAccountType(monitorProps));
            
            // ADAL mode expects the /oauth2/authorize and /oauth2/token suffixes; otherwise the
            // v2.0 suffixes are expected.
            String oAuth_AuthURIEnds = isADAL ? "/oauth2/authorize" : "/oauth2/v2.0/authorize"; // No I18N
            String oAuth_TokenURIEnds = isADAL ? "/oauth2/token" : "/oauth2/v2.0/token"; // No I18N

            String scope = providerFormDetails.has("Scope") ? providerFormDetails.getString("Scope") : null; // No I18N
            String tokenReqParams = providerFormDetails.has("AccTokenReqParams") ? providerFormDetails.getString("AccTokenReqParams") : null; // No I18N

            // Checked first, so a provider still on the older paths gets the migration message
            // rather than a list of bad fields. A v2.0 URL does not contain "/oauth2/authorize" or
            // "/oauth2/token", so it does not trigger this check.
            if(!isADAL && ( (StringUtils.isNotBlank(authURL) && authURL.contains("/oauth2/authorize")) || (StringUtils.isNotBlank(tokenURL) && tokenURL.contains("/oauth2/token")) )) { // No I18N
            	// ADAL mode is disabled but the provider still uses ADAL endpoints, so it has to be migrated to MSAL
            	errMsg = FormatUtil.getString("am.webclient.azure.discovery.oauth.msal.migration.info"); // No I18N
            	return errMsg;
            }
            
            // Only the prefix and the suffix are checked, so the tenant segment between them may
            // be anything; a global v2.0 authorise URL for any tenant passes.
            if(StringUtils.isBlank(authURL) || !authURL.startsWith(oAuth_TokenURIStart) || !authURL.endsWith(oAuth_AuthURIEnds)) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.authEndpointUrl")).append(",");
            }
            
            if(StringUtils.isBlank(tokenURL) || !tokenURL.startsWith(oAuth_TokenURIStart) || !tokenURL.endsWith(oAuth_TokenURIEnds)) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenEndpointUrl")).append(",");
            }
            
			// The token request method must be exactly "2".
			if (!"2".equals(providerFormDetails.getString("AccTokenReqMethod"))) { //No I18N
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.tokenReqMethod")).append(",");
			}
			
			// ADAL mode checks the token request body and other modes check the scope. A value
			// passes when it equals the expected text either raw or after HTML decoding.
			if(isADAL && (StringUtils.isBlank(tokenReqParams) || (!oAuth_TokenRequestParams.equals(tokenReqParams) && !oAuth_TokenRequestParams.equals(AMSecurityUtil.decodeHTML(tokenReqParams)) )) ) {
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.reqBody")).append(",");
			} else if (!isADAL && (StringUtils.isBlank(scope) || (!oAuth_TokenScopeParams.equals(scope) && !oAuth_TokenScopeParams.equals(AMSecurityUtil.decodeHTML(scope)) )) ) { // No I18N
				invalidParams.append(FormatUtil.getString("am.webclient.oauthprovider.scope")).append(",");
			}
			
			if(invalidParams.length() > 0) {
				// Drops the trailing comma; "Auth URL,Scope," becomes " - Auth URL,Scope" inside
				// the message.
				errMsg = FormatUtil.getString("am.webclient.azure.msg.oauth.invalid.parameters", new String[]{" - "+invalidParams.substring(0, (invalidParams.length()-1))}); // No I18N
				return errMsg;
			}
			
            // Provisional result; the stored tokens are checked next and may replace it.
            errMsg="Valid Oauth provider details"; // No I18N
            JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
            JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
            
            if(providerDetails != null && providerDetails.length()>0) {
            	// A missing or blank refresh token is reported as "No refresh Token".
            	if (!providerDetails.has("RefreshToken")) { //No I18N
	                errMsg="No refresh Token"; // No I18N
            		return errMsg;
            	} else if (StringUtils.isBlank(providerDetails.getString("RefreshToken"))) { //No I18N
	                errMsg="No refresh Token"; // No I18N
            		return errMsg;
            	}
            	
            	// An expired access token triggers a refresh. The result stays "Access Token
            	// expired" until the second check below confirms the new expiry.
            	if(providerDetails.has("AccessTokenExp")) {
                    Timestamp expiryDate = (Timestamp)providerDetails.get("AccessTokenExp");
                    boolean accessTokenNotExpired = CloudUtility.validateAccessToken(expiryDate, resourceId);
                    if(!accessTokenNotExpired) {
                        errMsg="Access Token expired"; // No I18N
                        // refresh the expired access token of this provider
                        CloudUtility.refreshAccessToken(providerID, resourceId); 
                    }
            	}
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AzureResourcesUtil::ResID::"+resourceId+"::ProviderID::"+providerID+"::validateOAuthDetails()::Error validating OAuth credentials::Error - "+e.getMessage()); //No I18N
        }
        
        try {
        	// After a refresh the provider is read again; if the stored token is now valid, the
        	// result becomes valid again.
        	if(errMsg.contains("Access Token expired")) { // No I18N
        		JSONArray oAuthProviderDetails = OAuthProviderUtil.getOAuthProviderDetails(providerID);
            	JSONObject providerDetails = oAuthProviderDetails.getJSONObject(0);
            	
        		if(providerDetails != null && providerDetails.length()>0 && providerDetails.has("AccessTokenExp")) {
                    Timestamp expiryDate = (Timestamp)providerDetails.get("AccessTokenExp");
                    boolean accessTokenNotExpired = CloudUtility.validateAccessToken(expiryDate, resourceId);
                    if(accessTokenNotExpired) {
                        errMsg="Valid Oauth provider details"; // No I18N
                    }
            	}
            }
        	
        	// Client credentials are copied only on a valid result and when a map is supplied. A
        	// valid result is reached only after providerFormDetails was read and checked above.
        	if(errMsg.contains("Valid Oauth provider details") && clientCredentials != null) { //No I18N
        		if(providerFormDetails.has("ClientID") && StringUtils.isNotBlank(providerFormDetails.getString("ClientID"))) {
        			clientCredentials.put("ClientID", providerFormDetails.getString("ClientID")); //No I18N
        		}
        		if(providerFormDetails.has("ClientSecret") && StringUtils.isNotBlank(providerFormDetails.getString("ClientSecret"))) {
        			clientCredentials.put("ClientSecret", providerFormDetails.getString("ClientSecret")); //No I18N
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	AMLog.logCloudMonitorDebug("AzureResourcesUtil::ResID::"+resourceId+"::validateOAuthDetails()::Error - "+e.getMessage());//No I18N
        }
        return errMsg;
  	}
  	
  	
  	/**
  	 * Authenticates the subscription through the configured OAuth provider and collects the response headers
  	 * 
  	 * @param props
  	 */
  	public static Properties performOAuthAuthentication(Properties props) {
 		Properties authresult = new Properties();
         // Stays "failed" unless the subscription call answers.
         String authenticated = "failed";
         String errorMsg = null;
    	 long providerId = 0L;
    	 long resourceId = 0L;
         String subscriptionID = props.getProperty("SubscriptionID");
         String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(props));
         
         try {         	
         	// OAuthVal must be numeric; otherwise the catch reports the exception text.
         	providerId = Long.valueOf((String) props.get("OAuthVal"));
         			 
         	// resourceId stays 0 for monitors not yet saved, which turns off the database update
         	// and the credential takeover below.
         	if(StringUtils.isNotBlank(props.getProperty("resourceid"))) { //No I18N
         		resourceId = Long.parseLong(props.getProperty("resourceid")); //No I18N
         	}
           
         	// Validate the OAuth provider and collect its client credentials
         	HashMap<String, String> clientCredentials = new HashMap<String, String>();
         	// On valid details, validation also fills clientCredentials from the provider form.
         	String oauthStatus = getAzureResourcesUtil().validateOAuthDetails(providerId, resourceId, clientCredentials, props);
         	
	        if(oauthStatus.contains("Valid Oauth provider details")) {//No I18N
	        	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	        	proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
	        	authresult.put("urlRetry", checkIfRetryEnabled(props)); // No I18N
	        	authresult.put("isResponseHeadersEnabled", true); //No I18N
	        	// GET on the subscription through the OAuth provider; any non-blank answer counts
	        	// as authenticated.
	        	String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", props.getProperty("SubscriptionID")), true, providerId, proxyChecks, null, false, authresult, true);
	            if(StringUtils.isNotBlank(response)) {
	            	JSONObject subscription = null;
	            	// A body that fails to parse is logged, but authentication still passes
	            	// because an answer was received.
	            	try {
	            		subscription = new JSONObject(response);
	              		
	              		//get subscription level tags and make it a string-json
	              		JSONObject subscriptionTagsJson = subscription.optJSONObject("tags"); // No I18N
	              		if(subscriptionTagsJson != null) {
	              			// Subscription tags are kept as JSON text in props for later tag
	              			// filtering.
	              			props.setProperty("azureSubscriptionTagsJson", subscriptionTagsJson.toString()); // No I18N
	              		}
	               
	              		// TenantID is filled from the subscription only when it is missing. It is
	              		// trimmed and lower-cased, and saved to the monitor's arguments when the
	              		// monitor already exists.
	              		boolean isTenantIdMissing = StringUtils.isBlank(props.getProperty("TenantID"));
	              		if(isTenantIdMissing && subscription.has("tenantId") && StringUtils.isNotBlank(subscription.getString("tenantId"))) { // No I18N
	            			String subscriptionTenantId = subscription.getString("tenantId").trim().toLowerCase(Locale.ENGLISH); // No I18N
	            			props.setProperty("TenantID", subscriptionTenantId);
	    					AMLog.logCloudMonitorInfo("AzureResourcesUtil::performOAuthAuthentication()::TenantID read from the subscription::ResID[" + resourceId + "]::SubscriptionID[" + subscriptionID + "]::TenantID["+subscriptionTenantId+"]"); // No I18N
	    					if(resourceId > 0) {
	    						NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "TenantID", subscriptionTenantId, resourceId);
	    					}
	           			}//No I18N
	             
	              		// Apply the OAuth provider's client credentials when it has any
	              		if(!clientCredentials.isEmpty()) {
	                 
	              			//when client ID or secret is blank
	              			if(StringUtils.isBlank(props.getProperty("ClientID")) || (StringUtils.isBlank(props.getProperty("AppKey")) )) { //No I18N
	                     
	              				//then reset it from the client credentials
	              				if(clientCredentials.containsKey("ClientID") && StringUtils.isNotBlank(clientCredentials.get("ClientID"))) {
	              					// When either ClientID or AppKey is blank, each is filled from
	              					// the provider if the provider has a non-blank value; AppKey
	              					// takes the provider's ClientSecret.
	              					props.setProperty("ClientID",clientCredentials.get("ClientID"));
	              				}
	                     
	              				if(clientCredentials.containsKey("ClientSecret") && StringUtils.isNotBlank(clientCredentials.get("ClientSecret"))) {
	              					props.setProperty("AppKey",clientCredentials.get("ClientSecret"));
	              				}
	              			} else if(resourceId > 0) {// for existing monitors, take over differing client ID and secret from the provider
	               
	              				// checks for a different client ID
	              				if(!props.getProperty("ClientID").equals(clientCredentials.get("ClientID"))) { // No I18N
	              					// For a saved monitor with both values set, provider values
	              					// that differ overwrite the monitor's own.
	              					props.setProperty("ClientID", clientCredentials.get("ClientID"));
	              				}
	               
	              				// checks for a different client secret
	              				if(!props.getProperty("AppKey").equals(clientCredentials.get("ClientSecret"))) { // No I18N
	              					props.setProperty("AppKey", clientCredentials.get("ClientSecret"));
	              				}
	              			}
	              		}
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		AMLog.logCloudMonitorDebug("AzureResourcesUtil::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error parsing subscription response::Error - "+e.getMessage()); //No I18N
	            	}
	              authenticated = "passed";
	            } else {
	              // A blank answer uses the error the request recorded, or a subscription-specific
	              // message when none was recorded.
	              errorMsg = authresult.getProperty("error");
	              if(StringUtils.isBlank(errorMsg)) {
	            	  errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed",new String[]{subscriptionID});
	              }
	            }
	          } else if (oauthStatus.contains("No refresh Token")) { // No I18N
	            // Refresh-token and expiry statuses get their own texts; any other status text is
	            // returned as the error unchanged.
	            errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.no.refresh.token"); // No I18N
	          } else if (oauthStatus.contains("Access Token expired")) { // No I18N
	            errorMsg = FormatUtil.getString("am.webclient.gcp.msg.oauth.access.token.expired"); // No I18N
	          } else {
	            errorMsg = oauthStatus;
	          } 
         } catch (Exception e) {
        	 e.printStackTrace();
        	 AMLog.logCloudMonitorDebug("AzureResourcesUtil::CheckAuthentication()::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error performing authentication::Error - "+e.getMessage()); //No I18N
        	 errorMsg = FormatUtil.getString("am.webclient.ddb.check.auth") + e.getMessage(); //No I18N
         }
         
         authresult.setProperty("authentication", authenticated); // No I18N
         
         // error is written only on failure.
         if(!"passed".equalsIgnoreCase(authenticated) && errorMsg != null){ // No I18N
             authresult.setProperty("error", errorMsg); // No I18N
			 AMLog.logCloudMonitorDebug("AzureResourcesUtil::performOAuthAuthentication()::Authentication failed::ProviderID["+providerId+"]::SubscriptionID[" + subscriptionID + "]::ResID[" + resourceId + "]::Error - "+errorMsg); //No I18N
         }
         return authresult;
      }

	/**
	 * Token path template whose tenant placeholder getAccessToken fills, for example
	 * "/<tenant>/oauth2/v2.0/token" outside ADAL mode.
	 */
	private static String getTokenURL() {
		String tokenURL = "/##tenantId##/oauth2/v2.0/token";
		if (isADALMode()) {
			tokenURL = "/##tenantId##/oauth2/token";
		}
		return tokenURL;
	}

	/**
	 * Requests a token from the cloud's identity host with the client-credentials grant. ClientID,
	 * AppKey and TenantID must all be non-blank; otherwise null is returned and props is left
	 * untouched. On success it may also store AccessTokenExpiryInMinutes in props. On a blank
	 * answer it copies the request's error details into props, where getAccessTokenProps and
	 * triggerVMAction read them.
	 */
	public static String getAccessToken(Properties props, String resourceId) {
		String accessToken = null;
		if (StringUtils.isNotBlank(props.getProperty("ClientID")) && StringUtils.isNotBlank(props.getProperty("AppKey"))
				&& StringUtils.isNotBlank(props.getProperty("TenantID"))) {
			try {
				String tokenUrlPath = getTokenURL().replace("##tenantId##", props.getProperty("TenantID"));
				// Proxy settings are keyed by the identity host that the token request goes to.
				HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
				// A resource URL in ADAL mode and a scope string otherwise, matching the parameter
				// name chosen below.
				String azureResourceOrScopeURL = getAzureOAuthTokenScopeParams(getAzureAccountType(props));
				String azureADIdentityHost = getAzureADIdentityAPIHost(getAzureAccountType(props));
				proxyChecks.put(azureADIdentityHost,
						ProxyUtil.proxyCheck(azureADIdentityHost));
				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("grant_type", "client_credentials");
				postParams.put("client_secret", props.getProperty("AppKey"));
				postParams.put("client_id", props.getProperty("ClientID"));
				// ADAL mode sends "resource"; v2.0 sends "scope".
				postParams.put(isADALMode() ? "resource" : "scope",  azureResourceOrScopeURL);
	
				Properties requestProps = new Properties();
				requestProps.put("PostParams", postParams);
				requestProps.put("toCheckResponseIfError", true);
				requestProps.put("urlRetry", checkIfRetryEnabled(props));
				requestProps.put("isResponseHeadersEnabled", true);
				// POST without OAuth; the form parameters are passed both as an argument and
				// inside requestProps.
				String response = CloudUtility.getResponse(azureADIdentityHost, "P", tokenUrlPath, false, 0L,
						proxyChecks, postParams, false, requestProps, true);
				if (StringUtils.isNotBlank(response)) {
					JSONObject tokenResponse = null;
					try {
						tokenResponse = new JSONObject(response);
						// A missing or null access_token leaves the result null, even on a
						// non-blank response.
						if (tokenResponse.has("access_token") && !tokenResponse.isNull("access_token")) {
							accessToken = tokenResponse.getString("access_token");
						}
						if (tokenResponse.has("expires_in") && !tokenResponse.isNull("expires_in")) {
							// Seconds become whole minutes by integer division; 3599 gives "59".
							props.put("AccessTokenExpiryInMinutes",
									String.valueOf(tokenResponse.getLong("expires_in") / 60L));
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On a blank answer, the request's error and raw error body are copied into
					// the caller's props.
					props.setProperty("error", requestProps.getProperty("error"));
					props.setProperty("errorResponse", requestProps.getProperty("errorResponse"));
				}
	
			} catch (Exception e) {
				e.printStackTrace();
				props.setProperty("error", FormatUtil.getString("am.webclient.azure.vm.servives.accesstoken.failed",
						new String[] { e.getMessage() }));
				AMLog.logCloudMonitorDebug("AzureResourcesUtil::getAccessToken()[Non-OAuth mode]" + "::ResID[" + resourceId
						+ "]::Error getting access token::Error - " + e.getMessage());
			}
		}
		return accessToken;
	}

	/**
	 * Starts, stops or restarts the VMs behind a comma-separated list of monitor IDs. IDs are
	 * first grouped by parent monitor, so each parent's credentials are resolved once from the
	 * first child's arguments. Each child then gets a POST to its VM action path. A record with
	 * RESOURCEID, DISPLAYNAME, ResourceGroupName, Result and Status is stored under
	 * "<resourceGroup>_<vmName>", for example "rg1_vm1".
	 */
	@Override
	public HashMap<String, HashMap<String, String>> triggerVMAction(String resourceIds, String action, String monitorType) {
		HashMap<String, HashMap<String, String>> vmActionPerformedDetails = new HashMap<>();
		try {
			Map<String, List<String>> parentMappedChildResourceIds = new HashMap<>();
			// Every ID is parsed before any action runs, so one non-numeric ID ends in the outer
			// catch with an empty result.
			for (String resourceId : resourceIds.split(",")) {
				String parentId = DBUtil.getParentID(Integer.parseInt(resourceId),
						"MicrosoftAzure");
				List<String> childResourceIds = null;
				childResourceIds = parentMappedChildResourceIds.containsKey(parentId)
						? parentMappedChildResourceIds.get(parentId)
						: new ArrayList<>();
				childResourceIds.add(resourceId);
				parentMappedChildResourceIds.put(parentId, childResourceIds);
			}

			// Each parent group is handled on its own, and a group with no children is skipped.
			for (Map.Entry<String, List<String>> parentChildMappedList : parentMappedChildResourceIds.entrySet()) {
				List<String> childResourceIds = parentChildMappedList.getValue();
				if ((childResourceIds != null) && (!childResourceIds.isEmpty())) {
					// The first child's arguments stand for the whole group and are kept in
					// tempMap, so that child is not read twice.
					String resId = childResourceIds.get(0);
					HashMap<String, Properties> tempMap = new HashMap<String, Properties>();
					Properties discoverArgs = NewMonitorUtil.getArgsasProps(monitorType, resId);
					String subscriptionId = discoverArgs.getProperty("SubscriptionID");
					tempMap.put(resId, discoverArgs);
					String azureManagementAPIHost = getAzureManagementAPIHost(getAzureAccountType(discoverArgs));
					String discoveryMode = discoverArgs.getProperty("DiscoveryMode");
					Boolean isOAuthMode = (discoveryMode != null) && "AzureOAuth".equalsIgnoreCase(discoveryMode);
					String accessToken = null;
					String providerId = null;
					String invalidAccessToken = null;
					if (isOAuthMode) {
						providerId = discoverArgs.getProperty("OAuthVal");
					} else {
						// Token reuse goes through the arguments' PARENTRESID, so children of one
						// parent can share a token.
						accessToken = generateTokenAndReuse(discoverArgs, resId);
						if (StringUtils.isBlank(accessToken)) {
							// getAccessToken stores its failure reason in these arguments, which
							// is why the message is read from them.
							invalidAccessToken = discoverArgs.getProperty("error");
							if (StringUtils.isBlank(invalidAccessToken)) {
								invalidAccessToken = FormatUtil.getString("am.webclient.azure.failed.accesstoken");
							}
						}
					}
					for (String resourceId : childResourceIds) {
						if (StringUtils.isNotBlank(resourceId)) {
							String status = null;
							String actionResult = "FAILURE";
							HashMap<String, String> record = new HashMap<>();
							record.put("RESOURCEID", resourceId);
							// Children other than the first read their own arguments for their VM
							// name and resource group.
							Properties childProps = tempMap.containsKey(resourceId) ? tempMap.get(resourceId)
									: NewMonitorUtil.getArgsasProps(monitorType, resourceId);
							String vmName = childProps.getProperty("VMName");
							String resourceGroupName = childProps.getProperty("ResourceGroupName");
							record.put("DISPLAYNAME", vmName);
							record.put("ResourceGroupName", resourceGroupName);
							try {
								if (StringUtils.isBlank(invalidAccessToken)) {
									String actionTextForAPI = action.toLowerCase();
									// Stop is sent as "deallocate"; start and restart are sent
									// lower-cased, as given.
									if ("Stop".equalsIgnoreCase(action)) {
										actionTextForAPI = "deallocate";
									}
									// The path is filled by plain text replacement, so names go
									// into the path as stored.
									String urlPath = "/subscriptions/##subscriptionId##/resourceGroups/##resourceGroupName##/providers/Microsoft.Compute/virtualMachines/##vmName##/##action##?api-version=2019-12-01"
											.replace("##subscriptionId##", subscriptionId)
											.replace("##resourceGroupName##", resourceGroupName)
											.replace("##vmName##", vmName)
											.replace("##action##", actionTextForAPI);
									HashMap<String, String> headers = new HashMap<>();
									String asyncResponse = null;
									Properties props = new Properties();
									props.put("toCheckResponseIfError", true);
									// Proxy settings for the management host are looked up for
									// each VM call.
									HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
									proxyChecks.put(azureManagementAPIHost,
											ProxyUtil.proxyCheck(azureManagementAPIHost));
									
									// With a token the bearer header is used; OAuth mode passes
									// the provider ID instead. With neither, no call is made, the
									// status stays null and the record reports FAILURE.
									if (StringUtils.isNotBlank(accessToken)) {
										headers.put("Authorization", "Bearer " + accessToken);
										props.put("RequestHeaders", headers);
										asyncResponse = CloudUtility.getResponse(azureManagementAPIHost, "P", urlPath,
												false, -1L, proxyChecks, null, false, props);
									} else if (StringUtils.isNotBlank(providerId)) {
										asyncResponse = CloudUtility.getResponse(azureManagementAPIHost, "P", urlPath,
												true, Long.parseLong(providerId), proxyChecks, null, false, props);
									}
									// Success needs a non-null, empty body and no recorded error.
									// A body with any text, even without an error, leaves FAILURE
									// with a null status.
									if (asyncResponse != null && asyncResponse.isEmpty()
											&& StringUtils.isBlank(props.getProperty("error"))) {
										actionResult = "SUCCESS";
										if ("start".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Starting");
										} else if ("stop".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Stopping");
										} else if ("restart".equalsIgnoreCase(action)) {
											status = FormatUtil.getString("Restarting");
										}
									} else if (StringUtils.isNotBlank(props.getProperty("error"))) {
										// The raw error is replaced by Azure's error.message when
										// the error body carries one.
										status = props.getProperty("error");
										String errorResponse = props.getProperty("errorResponse");
										JSONObject jsonObject = null;
										if (StringUtils.isNotBlank(errorResponse)) {
											try {
												jsonObject = new JSONObject(errorResponse);
												if (jsonObject!=null && jsonObject.has("error")) 
												{
													JSONObject error = jsonObject.getJSONObject("error");
													if(error!=null && error.has("message") && error.get("message")!=null) {
														status = error.getString("message");
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else {
									// A token failure gives every VM of the group the same
									// message.
									status = invalidAccessToken;
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AzureResourcesUtil::" + "[" + monitorType + "]::"
										+ "performAction()::" + "Action=[" + action + "]::ResID[" + resourceId
										+ "]::Error executing action::Error - " + e.getMessage());
								status = FormatUtil.getString(
										"am.webclient.cloud.triggerinstance.exception",
										new String[] { action, e.getMessage() });

							}
							record.put("Result", actionResult);
							record.put("Status", status);
							vmActionPerformedDetails.put(resourceGroupName + "_" + vmName, record);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesUtil::" + "[" + monitorType + "]::" + "performAction()::"
					+ "Action=[" + action + "]::ResIDs[" + resourceIds + "]::Error executing action::Error - "
					+ e.getMessage());
			e.printStackTrace();

		}
		return vmActionPerformedDetails;
	}
	
	/**
	 * Returns "Message" and "Code" from the nested error object of an Azure error body, each only
	 * when non-blank. Blank or unparsable input gives an empty map.
	 */
	public static HashMap<String,String> getErrorCodeAndMessageFromResponse(String errorResponse){
		
		HashMap<String,String>output = new HashMap<>();
		String message = null;
		String code = null;
		
		try {
			if(StringUtils.isNotBlank(errorResponse)) {
				JSONObject jsonObject = new JSONObject(errorResponse);
				if(jsonObject != null) {
					JSONObject error = jsonObject.optJSONObject("error");
					if(error != null){
						message = error.optString("message");
						if(StringUtils.isNotBlank(message)) {
							output.put("Message", message);
						}
						code = error.optString("code");
						if(StringUtils.isNotBlank(code)) {
							output.put("Code", code);
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}
	/**
	 * Whole days between a "dd-M-yyyy HH:mm:ss" start time and now, both taken in the system zone;
	 * a start 36 hours ago gives 1. A parse failure returns -1.
	 */
	public static long calculateAge(String startDate,long resourceID) {
		long days =-1;
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");

			LocalDateTime currentDate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault())
					.toLocalDateTime();

			LocalDateTime startedDate = LocalDateTime.parse(startDate, formatter);

			days = Duration.between(startedDate, currentDate).toDays();
		}catch(Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesUtil::AzureKubernetesService::ResID::"+resourceID+"::calculateAge()"+"::Error calculating pod/container age::Error - " + e.getMessage());
		}
		return days;
	}

	/**
	 * Collects the "value" array of a list response and of each page its nextLink points to.
	 * Paging stops at the first page without a nextLink. A repeated or unusable link, a blank page
	 * answer, a page without "value" or an exception also stop it and set isListIncomplete in
	 * apiProps. Rows already gathered are returned in every case.
	 */
	public static JSONArray getJSONArrayOfResourcesFromRequest(JSONObject responseObject, Properties apiProps,
			String hostname, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks,
			long resourceId) {
		JSONArray vmList = new JSONArray();
		if (responseObject != null) {
			boolean isNextLinkAvailable;
			int page = 1;
			String lastNextLink = null;
			try {
				do {
					isNextLinkAvailable = false;
					// optString renders an array as its JSON text, so an empty "[]" still counts,
					// while a missing "value" ends the loop.
					if (StringUtils.isNotBlank(responseObject.optString("value"))) {
						copyContentstoJsonArray(vmList, responseObject.optJSONArray("value"));
						String nextLink = responseObject.optString("nextLink");
						if (!StringUtils.isBlank(nextLink)) {
							// getResponse takes the host separately, so the absolute link is cut
							// down to its path and query.
							String nextAPILink = toNextLinkPath(nextLink);
							// Following the same link twice in a row would never end, so that case
							// stops paging and marks the list incomplete.
							if (nextAPILink == null || nextLink.equals(lastNextLink)) {
								markListIncomplete(apiProps, resourceId, page + 1,
										"Unusable or repeated nextLink::" + nextLink);
								break;
							}
							lastNextLink = nextLink;
							page++;
							String responseString = CloudUtility.getResponse(hostname, "G", nextAPILink, isOAuthMode,
									providerId, proxyChecks, null, true, apiProps, true);
							if (!StringUtils.isBlank(responseString)) {
								responseObject = new JSONObject(responseString);
								isNextLinkAvailable = true;
								// Such a page still becomes the current one; the next pass finds
								// no "value" and stops.
								if (!responseObject.has("value")) {
									markListIncomplete(apiProps, resourceId, page,
											"Page carried no 'value'");
								}
							} else {
								// isNextLinkAvailable stays false, so the loop ends after this
								// page.
								markListIncomplete(apiProps, resourceId, page, "No answer for the page");
							}
						}
					}
				} while (isNextLinkAvailable);
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
						+ "::getJSONArrayOfResourcesFromRequest()::Error parsing resources from API::Page::" + page
						+ "::Error - " + e.getMessage());
				e.printStackTrace();
				// Rows gathered before the failure are kept and returned.
				markListIncomplete(apiProps, resourceId, page, "Error reading the page");
			}
		}
		return vmList;
	}
	
	
	/**
	 * Returns the raw path and query of a nextLink, keeping its percent-encoding; a link with path
	 * /subscriptions/x and query a=1 gives "/subscriptions/x?a=1". A link with no path gives null.
	 * If URI parsing fails, the text from the first "/subscriptions", found case-insensitively, is
	 * returned, or null when there is none.
	 */
	private static String toNextLinkPath(String nextLink) {
		try {
			URI uri = new URI(nextLink.trim());
			if (StringUtils.isBlank(uri.getRawPath())) {
				return null;
			}
			return uri.getRawPath() + (uri.getRawQuery() != null ? ("?" + uri.getRawQuery()) : "");
		} catch (Exception e) {
			int at = nextLink.toLowerCase(Locale.ENGLISH).indexOf("/subscriptions");
			return at < 0 ? null : nextLink.substring(at);
		}
	}
	
	/**
	 * Sets isListIncomplete to the string "true", which callers compare by string value, and logs
	 * the HTTP code and error the last request left in apiProps.
	 */
	private static void markListIncomplete(Properties apiProps, long resourceId, int page, String reason) {
		String httpCode = null;
		String error = null;
		if (apiProps != null) {
			apiProps.put("isListIncomplete", "true");
			httpCode = apiProps.getProperty("errorCode");
			error = apiProps.getProperty("error");
		}
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
				+ "::getJSONArrayOfResourcesFromRequest()::A 'nextLink' page could not be read, the list is partial::Page::"
				+ page + "::Reason::" + reason + "::HTTP::" + httpCode + "::Error - " + error);
	}
	
	/**
	 * Retrieves a complete response from paginated API endpoints by following continuation tokens.
	 * 
	 * <p>Pages are fetched until either:
	 * <ul>
	 *   <li>The required number of records is reached (requiredRecordsCount > 0)</li>
	 *   <li>The maximum pagination limit is reached (requiredRecordsCount < 1)</li>
	 *   <li>No more continuation tokens are present in the response</li>
	 *   <li>A next page is empty or cannot be fetched</li>
	 * </ul>
	 * 
	 * @param responseObject The initial response object containing the first page of results
	 * @param apiProps API properties used for the requests
	 * @param hostname The Azure API host
	 * @param isOAuthMode Whether OAuth authentication is being used
	 * @param providerId OAuth provider ID (if using OAuth mode)
	 * @param proxyChecks Proxy configuration map
	 * @param resourceId The resource/instance ID for logging purposes
	 * @param urlPath The API endpoint path
	 * @param requiredRecordsCount Minimum number of records needed. Use 0 or less to be bounded by paginationLimit instead.
	 * @param paginationLimit Maximum number of pages to read when requiredRecordsCount is less than 1.
	 * @param requestBody The JSON request body for the API call; the continuation token is added to a copy of it.
	 * @return JSONArray containing all collected results from all pages
	 * 
	 * @see #copyContentstoJsonArray(JSONArray, JSONArray)
	 */
	public static JSONArray getCompleteResponse(JSONObject responseObject, Properties apiProps, String hostname,
			boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, long resourceId,
			String urlPath, int requiredRecordsCount, int paginationLimit, JSONObject requestBody) {
		JSONArray resultArray = new JSONArray();
		
		if (responseObject == null) {
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
					+ "::getCompleteResponse()::Initial response object is null");
			return resultArray;
		}
		
		try {
			// Initialize pagination variables
			int paginationCount = 0;
			int totalRecords = 0;
			
			// Start with the initial response
			while (true) {
				// Counts the page about to be processed; the first pass handles the caller's own
				// response.
				paginationCount++;
				
				// Extract results from current response
				try {
					if (StringUtils.isNotBlank(responseObject.optString("value"))) {
						JSONArray currentPage = responseObject.optJSONArray("value");
						if (currentPage != null) {
							copyContentstoJsonArray(resultArray, currentPage);
							// totalRecords is cumulative. With 100 rows per page and 250 required,
							// paging stops after the third page with 300 rows, and the result is
							// not trimmed.
							totalRecords = resultArray.length();
							AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId
									+ "::getCompleteResponse()::Processed page " + paginationCount 
									+ ", total records: " + totalRecords);
						}
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
							+ "::getCompleteResponse()::Error processing page results: " + e.getMessage());
					e.printStackTrace();
				}
				
				// Check if we should continue pagination
				if (requiredRecordsCount > 0 && totalRecords >= requiredRecordsCount) {
					// Specific number of records requested and reached limit
					break;
				}
				
				// Check for continuation token
				String continuationToken = responseObject.optString("continuationToken");
				// With requiredRecordsCount below 1 and paginationLimit 3, pages 1 to 3 are read,
				// and the limit check stops paging before a fourth request. In any mode, a missing
				// token ends paging first.
				if (StringUtils.isBlank(continuationToken)) {
					// No more pages available
					break;
				}
				
				// If requiredRecordsCount is less than 1, check against paginationLimit
				if (requiredRecordsCount < 1 && paginationCount >= paginationLimit) {
					// Pagination limit reached
					break;
				}
				
				try {
					// Create a copy of the request body and add continuation token
					JSONObject nextRequestBody = new JSONObject(requestBody.toString());
					// Works on a copy, so the caller's requestBody is not changed. A null
					// requestBody throws and ends paging after the current page.
					nextRequestBody.put("continuationToken", continuationToken);
					
					// Call the API again with the continuation token
					String nextPageResponse = CloudUtility.getResponse(hostname, 
							"P", urlPath, isOAuthMode,
							providerId, proxyChecks, nextRequestBody, true, apiProps, true);
					
					// A blank answer ends paging with the rows collected so far.
					if (StringUtils.isBlank(nextPageResponse)) {
						// No more results
						AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
								+ "::getCompleteResponse()::No more results available in next page.");
						break;
					}
					
					// Update responseObject for the next iteration
					responseObject = new JSONObject(nextPageResponse);
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
							+ "::getCompleteResponse()::Error fetching next page: " + e.getMessage());
					e.printStackTrace();
					break;
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId
					+ "::getCompleteResponse()::Error parsing paginated response::Error - " + e.getMessage());
			e.printStackTrace();
		}
		
		return resultArray;
	}

	/**
	 * Appends each element of sourceArray that is a JSON object; other elements are logged and
	 * skipped. A null sourceArray throws to the caller.
	 */
	public static void copyContentstoJsonArray(JSONArray destinationArray, JSONArray sourceArray) {
		for (int i = 0; i < sourceArray.length(); i++) {
			try {
				destinationArray.put(sourceArray.getJSONObject(i));
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::copyContentstoJsonArray()::Unable to get JSON Object from source Array::Error - " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	//Method to get RegionName by Code
	public static String getAzureRegionalDisplayName(
			String location) {
		// A blank location gives "N.D".
		if (StringUtils.isBlank(location)) {
			return "N.D";
		}
		
		// The exact region code is looked up first.
		if(AzureResourcesConstants.REGIONCODEANDNAME.get(location) != null) {
			return AzureResourcesConstants.REGIONCODEANDNAME.get(location).getAsString();
		}
		
		// Otherwise the first display name that contains the given text, case-sensitively and in
		// the mapping's order, is returned, so a display name passed in comes back unchanged.
		for (java.util.Map.Entry<String, JsonElement> entry : AzureResourcesConstants.REGIONCODEANDNAME
				.entrySet()) {
			JsonElement value = entry.getValue();
			if (value != null && value.getAsString().contains(location)) {
				return value.getAsString();
			} 
		}
		
		AMLog.logCloudMonitorInfo(
				"Azure::MicrosoftAzure::getAzureRegionalDisplayName::Need to update azure region=" + location
				+ " in AzureResourcesConstants.REGIONCODEANDNAME");
			// Unknown regions are logged and returned as given.
			return location;
		}
	
	
	
	/**
	 * DeletedResourceAction is honoured only when AdvancedSettings is "True" in any case; with
	 * AdvancedSettings absent, a stored "Delete" still gives "Alert".
	 */
	public static String checkActionOnDeletedResource(Properties props) {
		String deletedResourceAction = "Alert";

		if ("True".equalsIgnoreCase(props.getProperty("AdvancedSettings", "False"))) {

			deletedResourceAction = props.getProperty("DeletedResourceAction", "Alert");
		}

		return deletedResourceAction;
	}
			
	/**
	 * Calls the resource's GET path and reports it deleted only when the error body's code is
	 * ResourceNotFound or ResourceGroupNotFound. Other failures, such as authentication or
	 * throttling errors, and any exception give false, so the monitor is kept.
	 */
	private static boolean isChildMonitorDeleted(Properties apiProps,String uri, String azureManagementAPIHost,boolean isOAuthMode,long providerId,HashMap<String, Properties> proxyChecks,long resourceId ) {
		boolean isDeleted = false;		
		try {
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", uri, isOAuthMode, providerId, proxyChecks, null, false, apiProps,true);
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::AzureResourcesUtil::isChildMonitorDeleted()::Successfully response obatined from service API::\nResponse::"+response);
			// apiProps is shared across these checks. Clearing an error left by an earlier call
			// keeps a successful answer from being read as a failure.
			if(response!=null && StringUtils.isNotBlank(apiProps.getProperty("error"))) {
					apiProps.remove("error");
			}
			
			if(StringUtils.isNotBlank(apiProps.getProperty("error"))) {
				String errorResponse = apiProps.getProperty("errorResponse");
				JSONObject jsonObject = null;
				if(StringUtils.isNotBlank(errorResponse)) {//No I18N
					jsonObject = new JSONObject(errorResponse);
					JSONObject err = jsonObject.optJSONObject("error");
					
					// Plain "NotFound", which setAPIErrorMessage treats as not found, does not
					// count here.
					if(err != null && ("ResourceNotFound".equalsIgnoreCase(err.optString("code")) || "ResourceGroupNotFound".equalsIgnoreCase(err.optString("code")))) {//No I18n
						isDeleted = true;
					}
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::AzureResourcesUtil::isChildMonitorDeleted()::Error checking monitor status::Error - "+e.getMessage());
		}
		return isDeleted;
	}
	
	/**
	 * Method to frame ErrorMessage for Organisation level access.
	 */
	public static String getOrgModeErrorMessage(String psOutput) { 
		String errorMsg="";
		
		if(psOutput.contains("The term 'Connect-AzAccount' is not recognized")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq1");
		}
	
		else if(psOutput.contains("invalid username or password")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.orgacc.invalidcred");
		}
		else if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Application Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq2");
		}
		else if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Application Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq3");
		}
			
		else if(psOutput.contains("AzureDiscoveryError : Getting Azure AD Service Principal Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq4");
		}
			
		else if(psOutput.contains("AzureDiscoveryError : Creating Azure AD Service Principal Failed")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq5");
		}
			
		else if(psOutput.contains("RoleAssigned = False")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq6");
		}
		else if(psOutput.contains("The password is expired")) {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.doprereq7");
		}
		else {
			errorMsg=FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
		}
		return errorMsg;
	}

	/**
	 * Writes one audit entry naming the parent as "'name'(id)", the monitor type and the
	 * comma-joined list, stamped with the current time.
	 */
	public static void auditDeletedMonitors(String monitorType, List<String> listOfDeletedMonitors, String message, long resourceId, String monitorName) {
		AuditUtil auditUtil = new AuditUtil();
		auditUtil.addChangestoAudit(267, resourceId, message, new String[]{"'"+monitorName+"'("+String.valueOf(resourceId)+")", monitorType, String.join(", ", listOfDeletedMonitors)}, System.currentTimeMillis());
	}
	
	/**
	 * Decides whether a resource passes the discovery filter. discoveryFilterRegex is scanned for
	 * "AzureServices_" (global) and "<serviceName>_" (type-specific) entries; with filtering off
	 * or neither entry present, it returns true. With both present,
	 * discoveryFilterRegexCombineCondition decides: TypeSpecific uses only the type filter,
	 * AzureServices only the global one, AND needs both and OR needs either.
	 */
	public static boolean doesAzureChildDiscoveryPatternMatches(HashMap<String, String> attributeValues, String serviceName,boolean isFilterEnabled,DiscoveryFilters discoveryFilter, String discoveryFilterRegex) {
		boolean isPatternMatches= true;
		if(!isFilterEnabled){
			return isPatternMatches;
		}
		
		boolean isGlobalFilterPresent= discoveryFilterRegex.contains("AzureServices_"); //No I18N
		boolean typeSpecificConditionExists = discoveryFilterRegex.contains(serviceName + "_");	 //No I18N
		
		//both global and type specific filters exist
		if(isGlobalFilterPresent && typeSpecificConditionExists) {
			if("TypeSpecific".equalsIgnoreCase(discoveryFilterRegexCombineCondition)) { //If combine ignore ,consider type specific
				return discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
			}
			else if("AzureServices".equalsIgnoreCase(discoveryFilterRegexCombineCondition)) { // if global , consider global
				isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
				return isPatternMatches;
			}
			else {
				boolean typeSpecificMatch = discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
				boolean isAnd = "AND".equalsIgnoreCase(discoveryFilterRegexCombineCondition); //No I18n
				// AND skips the global check once the type-specific filter fails; OR skips it once
				// the type-specific filter passes. Otherwise the global filter decides, so under
				// OR a failed type-specific match can still pass.
				if(isAnd && !typeSpecificMatch){ //If AND , and type specific false , return false without checking global
					return false;
				}
				if(!isAnd && typeSpecificMatch){ //If not AND , and type specific true , return true without checking global
					return true;
				}
				isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
				return isPatternMatches;
			}
		}else if(isGlobalFilterPresent){ // only global filter present
			isPatternMatches = evaluateGlobalFilter(attributeValues, serviceName, discoveryFilter);
		}else if(typeSpecificConditionExists) { // only type specific present
			isPatternMatches = discoveryFilter.doesDiscoveryPatternMatches(serviceName, attributeValues);
		}
		
		return isPatternMatches;
	}

	/**
	 * Renames "<service>_Name" and "<service>_ResourceGroupName" to their "AzureServices_" forms
	 * so the global filter can test them; "VirtualMachines_Name"=vm1 becomes
	 * "AzureServices_Name"=vm1.
	 */
	private static boolean evaluateGlobalFilter(HashMap<String, String> attributeValues, String serviceName,
			DiscoveryFilters discoveryFilter) {
		boolean isPatternMatches;
		HashMap<String, String> globalAttributeValues = new HashMap<String, String>();
		
		globalAttributeValues.put("AzureServices_Name", attributeValues.get(serviceName + "_Name")); //No I18N
		globalAttributeValues.put("AzureServices_ResourceGroupName", attributeValues.get(serviceName + "_ResourceGroupName")); //No I18N
		
		isPatternMatches = discoveryFilter.doesDiscoveryPatternMatches("AzureServices", globalAttributeValues); //No I18N
		return isPatternMatches;
	}
	
	/**
	 * Looks up in both directions. A key present in the mapping returns its namespace text. The
	 * web sites namespace picks a service from kind: "workflowapp" means Logic App Standard,
	 * "functionapp" without it means Functions, and neither means App Service, each only when
	 * selected and not stopped. Any other key is looked up in reverse and returns the first
	 * service whose namespace text contains it, ignoring case. Null means no match.
	 */
	public static String getNamespaceAndServiceType(String key, String kind, String selectedServices, String servicesToStopDiscovery) {
		if(StringUtils.isBlank(key)) {
			return null;
		}
		if(AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.get(key) != null) {
			return AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.get(key).getAsString();
		} else if(kind != null && "Microsoft.Web/sites".equalsIgnoreCase(key)) { // To check for Logic App Standard, Functions and AppService No I18N
			// Both lists are tested by substring, so order and separators do not matter. Kind
			// "functionapp,workflowapp" with Logic App Standard not selected matches none of the
			// three services.
			if( selectedServices.contains("AzureLogicAppStandard") && 
					!servicesToStopDiscovery.contains("AzureLogicAppStandard") && kind.contains("workflowapp")) {
				return "AzureLogicAppStandard";
			} else if(selectedServices.contains("AzureFunctions") && 
					!servicesToStopDiscovery.contains("AzureFunctions") && kind.contains("functionapp") && !kind.contains("workflowapp")) {
				return "AzureFunctions";
			} else if( selectedServices.contains("AzureAppService") && 
					!servicesToStopDiscovery.contains("AzureAppService") && 
					!kind.contains("functionapp") && !kind.contains("workflowapp")) {
				return "AzureAppService";
			}
		} else {
			for (Map.Entry<String, JsonElement> entry : AzureResourcesConstants.SERVICEANDNAMESPACEMAPPING.entrySet()) {
				JsonElement value = entry.getValue();
				if ( value != null && StringUtils.containsIgnoreCase(value.getAsString(), key)) {
					return entry.getKey();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds an OData $filter of resource types joined by " OR ", with spaces and quotes
	 * URL-encoded. A service mapping to "x,y" adds two clauses, giving
	 * "&$filter=resourceType%20eq%20%27x%27%20OR%20resourceType%20eq%20%27y%27". Blank input, or
	 * no namespaces found, gives "".
	 */
	public static String frameNamespaceForServiceType(String services) {
		StringJoiner namespaceForURL = new StringJoiner("%20OR%20");
		String[] serviceList = StringUtils.isNotBlank(services) ? services.split(",") : null;
		if(serviceList != null) {
			for(int i=0;i<serviceList.length;i++) {
				String namespace = getNamespaceAndServiceType(serviceList[i], null, null, null);
				if(StringUtils.isNotBlank(namespace)) {
					
					String[] namespaceList = namespace.split(",");
					for(String namespaceFromList : namespaceList)
					{
						namespaceForURL.add("resourceType%20eq%20"+"%27"+ namespaceFromList+"%27");
					}
				}
			}
		}
		
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::frameNamespaceForServiceType::Namespace for Azure Resources URL::"+namespaceForURL);
		return namespaceForURL.length() > 0 ? "&$filter="+namespaceForURL.toString() : "";
	}
	
	/**
	 * Keeps, in input order, the selected services that are in the automated list and not named in
	 * the stop list; "A,B" with B stopped gives "A". The stop test is a substring check.
	 */
	public static String getAutomatedAzureServicesFromSelectedAzureServices(String selectedAzureServices, String servicesToStopDiscovery) {
		StringJoiner autoAzureServices = new StringJoiner(",");
		if(StringUtils.isNotBlank(selectedAzureServices)) {
			for(String service : selectedAzureServices.split(",")) {
				if(AzureResourcesConstants.AZURE_AUTOMATED_MONITOR_TYPES.contains(service) && (StringUtils.isBlank(servicesToStopDiscovery) || !servicesToStopDiscovery.contains(service))) {
					autoAzureServices.add(service);
				}
			}
		}
		
		return autoAzureServices.toString();
	}
	
	/**
	 * Joins the messages with "<br>" in the set's iteration order; null or an empty set gives "".
	 */
	public static String getErrorMessage(Set<String> errorMessages) {
		String errorMessage = "";
		if(errorMessages != null && !errorMessages.isEmpty()) {
			errorMessage = String.join("<br>", errorMessages); //No I18N
		}
		return errorMessage;
	}
	
	/**
	 * Splits a full resource ID into its resource group and its last segment;
	 * "/subscriptions/s/resourceGroups/rg/providers/Microsoft.Compute/virtualMachines/vm1" gives
	 * rg and vm1. Errors are printed and may leave keys missing, which callers then read as null.
	 */
	public static Properties getResourceNameAndResourceGroupNameFromAzureResourceID(String azureResourceID) {
		Properties props = new Properties();
		try {
			List<String> list = Arrays.asList(azureResourceID.split("/"));
			String resourceGroupName = getResourceName(azureResourceID, "/resourceGroups/", "/providers/");
			String resourceName = list.get(list.size()-1);
			
			props.put("ResourceGroupName", resourceGroupName);
			props.put("ResourceName", resourceName);		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * For each chosen service with no discovered resource, writes an empty child-resource block
	 * and a zero count, so the service still reports. For service X that is start and end markers,
	 * a header with "XID", and "NumOfXCount=0". The count line also goes into inventoryMetrics,
	 * but only when the poll and discovery intervals differ. Services come out in HashSet order.
	 */
	public static String getEmptyConfHeader(StringBuilder inventoryMetrics, Set<String> discoveredServices,String filteredAzureServices,long resourceId,boolean isPollIntervalAndDiscoveryIntervalSame) {		
		StringBuilder output = new StringBuilder();
		try {
			Set<String> choosenServices = new HashSet<>(Arrays.asList(filteredAzureServices.split(",")));
			choosenServices.removeAll(discoveredServices);
			if(!choosenServices.isEmpty()) {
				for(String serviceType : choosenServices) {
					// The literal word serviceType in each template is replaced by the service
					// name.
					output.append("<--childresource serviceType starts-->\n".replaceAll("serviceType", serviceType))
					.append("Resource Name|Display Name|@Argument-AzureResourceID|AssociateToMonitorGroup|Monitor VMS\n".replaceAll("AzureResourceID", serviceType+"ID"))
					.append("<--childresource serviceType ends-->\n".replaceAll("serviceType", serviceType));
					// This template uses a capitalised "ServiceType", so its replacement is made
					// separately.
					output.append("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType)).append(0).append("\n");
					if(!isPollIntervalAndDiscoveryIntervalSame) {
						inventoryMetrics.append("NumOfServiceTypeCount=".replaceAll("ServiceType", serviceType)).append(0).append("\n");
					}
				}
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getEmptyConfHeader()::::No Resources found for the following Azure Services::"+String.join(",", choosenServices.toArray(new String[0])));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getEmptyConfHeader()::Error appending CONF ENDS header::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return output.toString();
	}
	
	/**
	 * Key map for the framework XML; status is always "RUNNING", and the provider ID is stored as
	 * text.
	 */
	public static HashMap<String, String> getFrameworkKeys(String filePath, long providerID, String monitorType, String azureAccountType,long resourceID) {
		HashMap<String, String> keys = new HashMap<>();
		try {
			keys.put("providerId", String.valueOf(providerID));
			keys.put("filePath", filePath);
			keys.put("MonitorType", monitorType);
			keys.put("status", "RUNNING");
			keys.put("AzureAccountType", azureAccountType);
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::getFrameworkKeys()::Error framing key values for framework XML::Error - "+e.getMessage());
		}
		return keys;
	}
	
	/**
	 * Copies the list, removes the first occurrence of groupName and joins the rest; [A,B,C] with
	 * B gives "A,C", and an empty remainder gives null.
	 */
	public static String getNotSupportedGroupNames(List<String> groupNames, String groupName) {
		List<String> remainingGroupNames = new ArrayList<>(groupNames);
		remainingGroupNames.remove(groupName);
		return remainingGroupNames.size() > 0 ? String.join(",", remainingGroupNames) : null;
	}
	
	/**
	 * Placeholder values for a metrics request: the resource ID, a "start/until" timespan covering
	 * the last pollInterval minutes, a time grain and a fixed API version. The grain is PT1M up to
	 * 30 minutes, PT5M below 60, and PT1H from 60 up; a pollInterval of 45 gives PT5M over a
	 * 45-minute window.
	 */
	public static HashMap<String, String> getReplaceTagValues(String azureResourceID,long pollInterval,long resourceID, String monitorType) {
		String interval=null;
		HashMap<String, String> replaceTagValues=null;
		try {
			replaceTagValues = new HashMap<String, String>();
			replaceTagValues.put("##AzureResourceID##",azureResourceID);
			Date now= new Date();
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
			if (pollInterval <= 30) {
				interval = "PT1M";			
			}else if (pollInterval < 60) {
				interval = "PT5M";
			}else if (pollInterval >= 60) {
				interval = "PT1H";
			}
		
			String timespan=start+ "/" + until;
			
			replaceTagValues.put("##interval##",interval);
			replaceTagValues.put("##timespan##",timespan);
			replaceTagValues.put("##version##","2018-01-01");
			
			AMLog.logCloudMonitorInfo("Azure::"+monitorType+"::ResID::"+resourceID+"::getReplaceTagValues()::::time grain="+interval+"::timespan="+timespan);
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::"+monitorType+"::ResID::"+resourceID+"::getReplaceTagValues()::Error framing replace tag values for framework XML::Error - "+e.getMessage());
		}		
		return replaceTagValues;
	}
	
	/**
	 * Evaluates each JsonPath in metricsMap against json, in the map's key order. Paths that
	 * cannot be read give "N.D". Values of metrics named LastSucceededTime or CreationTime are
	 * turned from Zulu time into a local Date when the conversion works. Tabular output joins
	 * values as "v\t|", otherwise "metric=value" lines; the values 5 and a missing path give
	 * "5\t|N.D\t|".
	 */
	public static String parseAndFormatMetricsDataToCONFFormat(Map<String, String> metricsMap, Object json, boolean isTabular, long resourceID, String monitorType) {
		StringBuilder toReturn = new StringBuilder();
		List<String> metricList = new ArrayList<>(metricsMap.keySet());
		for(String metric : metricList) {
			try {
				String query = metricsMap.get(metric);
				Object list = null;
				try {
					list = JsonPath.read(json, query);
				} catch (Exception e) {
					AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::"
							+ "ResID::" + resourceID + "::"
							+ "parseAndFormatMetricsDataToCONFFormatString()::"
							+ "Error reading service API JSON for " + metric + "::" + "Error - " + e.getMessage());
				}

				// A list result from JsonPath is written in its String.valueOf form.
				String value = list == null ? "N.D" : String.valueOf(list);
				if (!value.equals("N.D")
						&& (metric.contains("LastSucceededTime") || metric.contains("CreationTime"))) {
					Date convertedDate = CloudUtility.convertZuluToLocalDate(value);
					value = convertedDate != null ? convertedDate.toString() : value;
				}

				if (isTabular) {
					toReturn.append(value).append("\t|");
				} else {
					toReturn.append(metric).append("=").append(value)
							.append("\n");
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::"
						+ "ResID::" + resourceID + "::"
						+ "parseAndFormatMetricsDataToCONFFormatString()::"
						+ "Error framing data from service API JSON for " + metric + "::" + "Error - " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		return toReturn.toString();
	}
	
	/**
	 * Same thresholds as getReplaceTagValues: 30 gives PT1M, 45 gives PT5M, and 60 or more gives
	 * PT1H; -1 gives null.
	 */
	public static String getTimeInterval(long pollInterval) {
		String timeInterval=null;
		if (pollInterval != -1) {
			if (pollInterval <= 30) {
				timeInterval = "PT1M";			
			}else if (pollInterval < 60) {
				timeInterval = "PT5M";
			}else {
				timeInterval = "PT1H";
			}
		}
		return timeInterval;
	}
	
	/**
	 * Request options for API calls; outside OAuth mode, the bearer headers from a
	 * getAccessTokenProps result are copied in.
	 */
	public static Properties toGetAPIErrorResponse(boolean isOAuthMode,Properties accessToken,boolean toGetErrorResponse, boolean toGetResponseHeaders) {
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", toGetErrorResponse); //No I18N
		if(!isOAuthMode) {
			apiProps.put("RequestHeaders",accessToken.get("RequestHeaders")); //No I18N
		}
		
		apiProps.put("isResponseHeadersEnabled", toGetResponseHeaders); //No I18N
		return apiProps;
	}
	
	/**
	 * Returns the third-last path segment; ".../servers/srv1/databases/db1" gives "srv1". IDs with
	 * fewer than three segments give null after logging.
	 */
	public static String getParentServiceNameFromAzureResourceID(String azureResourceID) {
		try {
			String[] resourceID = azureResourceID.split("/");
			return resourceID[resourceID.length-3];
		}catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getParentServiceNameFromAzureResourceID()::Error getting parent service name::"+"AzureResourceID="+azureResourceID+"::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * String input is parsed as JSON text; any other object is read as an already-parsed document.
	 * Any read failure gives null.
	 */
	public static Object getValueFromJSONPath(Object json, String jsonPath) {
		Object value = null;
		try {
			if(json instanceof String) {
				value = JsonPath.read(json.toString(), jsonPath);
			}else {
				value = JsonPath.read(json, jsonPath);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorInfo("Azure::"+"getValueFromJSONPath()::"+
					"Error reading service API JSON for " + jsonPath + "::" + "Error - " + e.getMessage());
		}
		
		return value;
	}
	
	/**
	 * Maps 0, 1, 2 and 3 to Indeterminate, Passed, Warning and Failed; "1.0" also gives Passed.
	 * Other numbers, null and "N.D" give "N.D", while non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	public static String getConnectionMonitorStatus(String value) {
		String status = "N.D";
		if(value != null && !"N.D".equals(value)) {
			double doubleValue = Double.parseDouble(value);
			if (doubleValue == 0) {
				status = "Indeterminate";
			} else if (doubleValue == 1) {
				status = "Passed";
			} else if (doubleValue == 2) {
				status = "Warning";
			} else if (doubleValue == 3) {
				status = "Failed";
			} 
		}
		return status;
	}
	/**
	 * Retries only when both AdvancedSettings and urlRetry are "true", ignoring case.
	 */
	public static boolean checkIfRetryEnabled(Properties props) {
		 return ("True".equalsIgnoreCase(props.getProperty("AdvancedSettings")) && "True".equalsIgnoreCase(props.getProperty("urlRetry")));
	}

    /**
     * Entry point for tokens with reuse. With reuse off, a new token is fetched on each call. A
     * parent monitor (one without PARENTRESID) always fetches a new token and stores it under its
     * own ID. A child uses the token cached under its parent, unless that token is expired, in
     * which case it fetches one and stores it for the parent. Any exception falls back to an
     * uncached fetch.
     */
    public static String generateTokenAndReuse(Properties props, String resourceId) {
        String accessToken = null;
        try {
            if (AzureTokenCache.enableAccessTokenReuse) {
                if (!props.containsKey("PARENTRESID")) {
                    AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Fetching new access token for the Parent Monitor Data Collection.");
                    return getTokenAndStoreInCache(props, resourceId); // Parent Monitor 
                }
                long parentResourceId = Long.parseLong(props.getProperty("PARENTRESID", resourceId));
                // A true result from validateTokenExpiry is treated as expired and forces a new
                // token.
                String cachedToken = AzureTokenCache.validateTokenExpiry(parentResourceId) ? null : AzureTokenCache.getTokenFromCache(parentResourceId);
                if (StringUtils.isNotBlank(cachedToken)) {
                    accessToken = cachedToken;
                } else {
                    // Stored under the parent's ID, so sibling monitors can reuse it.
                    accessToken = getTokenAndStoreInCache(props, String.valueOf(parentResourceId));
                    AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Generated new token as the token expired::Response Status::" + (StringUtils.isNotBlank(accessToken) ? "Success." : "Failed."));
                }
            } else {
                AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Fetching new access token as the Global Config key 'am.azure.enable.access.token.reuse' is set as false.");
                accessToken = getAccessToken(props, resourceId);
            }
        } catch (Exception e) {
            accessToken = getAccessToken(props, resourceId);
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::generateTokenAndReuse()::ResID::" + resourceId + "::Error validating & generating new token::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Fetches a token and, when both it and resourceId are non-blank, caches it under resourceId
     * with an expiry of now plus the token lifetime minus the refresh buffer. expires_in 3600
     * gives 60 minutes, so the entry expires 60 minutes minus the buffer from now. Without
     * expires_in, 5 minutes is assumed. resourceId must parse as a long.
     */
    public static String getTokenAndStoreInCache(Properties props, String resourceId) {
        String accessToken = getAccessToken(props, resourceId);
        if (StringUtils.isNotBlank(accessToken) && StringUtils.isNotBlank(resourceId)) {
            long tokenExpiryInMinutes = Long.parseLong(props.getProperty("AccessTokenExpiryInMinutes", "5"));
            AzureTokenCache.addTokenToCache(Long.parseLong(resourceId), accessToken, LocalDateTime.now().plusMinutes(tokenExpiryInMinutes - AzureTokenCache.tokenRefreshBufferInMinutes));
        }
        return accessToken;
    }

    /**
     * True when every supported service name occurs as a substring of selectedServices, so
     * separators and order do not matter.
     */
    public static boolean checkAllSupportedServicesSelected(String selectedServices) {
        return AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.stream().allMatch(selectedServices::contains);
    }

    /**
     * Walks a parent's existing child monitors and sorts them into delete, tag-delete and unmanage
     * sets, then acts once through deleteOrUnmanageMonitors. A child is deleted when its service
     * is no longer selected, when it fails the discovery filter in mode 2, or when Azure reports
     * it gone and the action is Delete. Tag-unmatched children are deleted separately, and gone
     * children are unmanaged under Unmanage. The caller's counters and deletedResources are
     * updated in place.
     */
    public void deleteOrUnmanageMonitorsOnCondition(long parentResourceId, String parentMonitorName, String subscriptionID, String azureManagementAPIHost, boolean isOAuthMode, long providerId, Properties apiProps, HashMap<String, Properties> proxyChecks, List<String> currentMonitors, DiscoveryFilters discoveryFilter, Map<String, List<String>> deletedResources, AtomicInteger deletedManagedResourcesCount, AtomicInteger deletedUnManagedResourcesCount, AtomicInteger existingManagedMonitorsCount) {
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        try {
            // These keys must be present: childDiscovery is unboxed from an Integer, and
            // autoscalingEnabled and tagFilterConfigured from Booleans, so a missing key throws
            // and nothing is changed.
            selectedAzureServices = apiProps.getProperty("selectedAzureServices");
            childDiscovery = (int) apiProps.get("childDiscovery");
            discoveryFilterRegex = apiProps.getProperty("discoveryFilterRegex", "");
            deletedResourceAction = apiProps.getProperty("deletedResourceAction", "Alert");
            autoscalingEnabled = (boolean) apiProps.get("autoscalingEnabled");
            autoScalingAlerts = apiProps.getProperty("autoScalingAlerts", "Created"); // No I18N
            tagFilterConfigured = (boolean) apiProps.get("tagFilterConfigured");
            Object resourcesTurnedAwayByTags = apiProps.get("tagUnmatchedResources");
            // Any value other than a Collection under tagUnmatchedResources counts as no
            // tag-unmatched resources.
            Collection<String> tagUnmatchedResources = resourcesTurnedAwayByTags instanceof Collection ? (Collection<String>) resourcesTurnedAwayByTags : Collections.emptySet();
            Set<String> tagUnmatchedResourceIDs = toLowerCasedResourceIDs(tagUnmatchedResources);

            // IDs are lower-cased so they can be compared with the lower-cased database values.
            Set<String> currentMonitorIDs = toLowerCasedResourceIDs(currentMonitors);
            String query = getQueryToDeleteOrUnmanageMonitors();
            if (StringUtils.isBlank(query)) {
                return;
            }

            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, parentResourceId);
            rs = AMConnectionPool.executeQuery(preparedStmt);
            Map<String, Map<String, String>> monitorsToDeleteID = new HashMap<>();
            Map<String, Map<String, String>> monitorsToUnmanageID = new HashMap<>();
            Map<String, Map<String, String>> monitorsToDeleteForTags = new HashMap<>();
            boolean deleteAutoScaleEnabled = autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts));
            while (rs.next()) {
                String childResourceID = rs.getString("RESOURCEID");
                String serviceType = rs.getString("ResourceType");
                String azureResourceID = rs.getString("AzureResourceID");
                // Every managed row counts toward existingManagedMonitorsCount, whatever happens
                // to it afterwards.
                boolean isUnManagedMonitor = DBUtil.isUnManaged(childResourceID);
                if (!isUnManagedMonitor) {
                    existingManagedMonitorsCount.incrementAndGet();
                }
                try {
                    // Older child monitor types store the resource ID without the subscription prefix
                    if (AzureResourcesConstants.AZURE_EXISTING_CHILD_MONITORS.contains(serviceType) && (!"AzurePremiumStorageAccount".equals(serviceType))) {
                        // Premium storage is excluded because its query column already holds a
                        // full ID; the other older types are stored from /resourceGroups onward.
                        azureResourceID = "/subscriptions/" + subscriptionID + azureResourceID;
                    }
                    Properties props = getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
                    String resourceName = (String) props.getProperty("ResourceName");
                    String resourceGroupName = (String) props.getProperty("ResourceGroupName");
                    String normalizedResourceID = azureResourceID == null ? "" : azureResourceID.toLowerCase(Locale.ENGLISH);
                    boolean unmanageTheDeletedResource = false;
                    String changedServiceType = serviceType;
                    // Single-server PostgreSQL and classic Front Door use their own URI builders,
                    // but the original serviceType still keys every result map.
                    if (serviceType.contains("AzurePostgreSQLServer") && azureResourceID.contains("Microsoft.DBforPostgreSQL/servers")) {
                        changedServiceType = serviceType + "Single";
                    }
                    else if (serviceType.equals("AzureFrontDoorAndCDNProfile") && azureResourceID.contains("Microsoft.Network/frontdoors")) {
                        changedServiceType = "AzureFrontDoorClassic";
                    }
                    String encodedURI = getEncodedURI(changedServiceType, azureResourceID, subscriptionID, resourceGroupName, resourceName);
                    // Resources seen in this discovery are never checked again; only absent ones
                    // cost a GET against Azure.
                    boolean isChildMonitorDeleted = !currentMonitorIDs.contains(normalizedResourceID) && isChildMonitorDeleted(apiProps, encodedURI, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, parentResourceId);
                     if (isChildMonitorDeleted) {
                         if(!isUnManagedMonitor){
                              deletedManagedResourcesCount.incrementAndGet();
                          }else{
                              deletedUnManagedResourcesCount.incrementAndGet();
                         }   
                    }
                    // When autoscaling deletion alerts are on, gone resources are listed whatever
                    // the action; the action then chooses unmanage, delete or nothing.
                    if ((deleteAutoScaleEnabled || "Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)) && isChildMonitorDeleted) {
                        if (deleteAutoScaleEnabled) {
                            deletedResources.computeIfAbsent(serviceType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                        }
                        if ("Unmanage".equals(deletedResourceAction)) {
                            unmanageTheDeletedResource = true;
                        } else if("Delete".equals(deletedResourceAction)) {
                            monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N
                        }
                    }
                    // A deselected service deletes the monitor even if the resource still exists.
                    // Selection names come from getChildMonitorsType and are matched by substring.
                    if ((!selectedAzureServices.contains(getChildMonitorsType(serviceType))) && (!monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID))) {
                        monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N
                    } else if (childDiscovery == 2 && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        HashMap<String, String> moTypeAttributeValues = new HashMap<>();
                        moTypeAttributeValues.put(getChildMonitorsType(serviceType) + "_Name", resourceName);
                        moTypeAttributeValues.put(getChildMonitorsType(serviceType) + "_ResourceGroupName", resourceGroupName);
                        // In mode 2 the current discovery filter is applied again to the stored
                        // name and group, and monitors that no longer match are deleted.
                        if (!doesAzureChildDiscoveryPatternMatches(moTypeAttributeValues, getChildMonitorsType(serviceType), true, discoveryFilter, discoveryFilterRegex)) {
                            monitorsToDeleteID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); //No I18N                            
                        }
                    }

                    // Kept apart from monitorsToDeleteID so the audit records the tag reason; a
                    // monitor already set for deletion is not added twice.
                    if (tagFilterConfigured && tagUnmatchedResourceIDs.contains(normalizedResourceID) && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        monitorsToDeleteForTags.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")"); 
                        AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::ResID::" + parentResourceId + "::deleteOrUnmanageMonitorsOnCondition()::Tag filter no longer matches, monitor will be removed::AzureResourceID::" + azureResourceID);                                         
                    }

                    // Unmanage applies only when no deletion reason applies; a gone resource whose
                    // service was also deselected is deleted, not unmanaged.
                    if (unmanageTheDeletedResource && !monitorsToDeleteID.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID) && !monitorsToDeleteForTags.getOrDefault(serviceType, Collections.emptyMap()).containsKey(childResourceID)) {
                        monitorsToUnmanageID.computeIfAbsent(serviceType, k -> new HashMap<>()).put(childResourceID, childResourceID + "(" + resourceName + ")");
                    }
                    
                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::Error validating existing Azure monitors result set based on condition::Error - " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Runs once, after every row has been sorted.
            deleteOrUnmanageMonitors(monitorsToDeleteID, monitorsToDeleteForTags, monitorsToUnmanageID, parentResourceId, parentMonitorName);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::Error executing query to fetch existing monitors::Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes the result set and the statement on every path, including the early return.
            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
        }    
    }

    /**
     * Acts on the sorted sets in order: deletions, then tag-based deletions, then unmanaging, each
     * per service type with its own audit key. An exception stops the remaining steps.
     * monitorsToDeleteForTags may be null; the other two maps must not be.
     */
    public void deleteOrUnmanageMonitors(Map<String, Map<String, String>> monitorsToDeleteID, Map<String, Map<String, String>> monitorsToDeleteForTags, Map<String, Map<String, String>> monitorsToUnmanageID, long parentResourceId, String parentMonitorName){
        try{
            if (!monitorsToDeleteID.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToDeleteID.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors deleted::" + entry.getValue().values() + "::Reason::Service Removed from 'Azure Services' (or) Unmatched with provided 'Discovery Regex Filter' (or) 'Action on Deleted Resources' is selected as 'Delete'");
                    // Map keys are the child resource IDs; the "id(name)" values go to the log and
                    // the audit.
                    DataCollectionDBUtil.deleteMonitor(entry.getValue().keySet().toArray(new String[0]), new Properties(), entry.getKey());
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.azure.audit.ondeletion", parentResourceId, parentMonitorName);
                }
            }

            if (monitorsToDeleteForTags != null && !monitorsToDeleteForTags.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToDeleteForTags.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors deleted::" + entry.getValue().values() + "::Reason::No longer matches the configured tag filter");
                    DataCollectionDBUtil.deleteMonitor(entry.getValue().keySet().toArray(new String[0]), new Properties(), entry.getKey());
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.azure.audit.ondeletion.tagunmatched", parentResourceId, parentMonitorName);
                }
            }

            if (!monitorsToUnmanageID.isEmpty()) {
                for (Map.Entry<String, Map<String, String>> entry : monitorsToUnmanageID.entrySet()) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + parentResourceId + "::AzureResourcesUtil::deleteOrUnmanageMonitorsOnCondition()::List of " + entry.getKey() + " monitors unmanaged::" + entry.getValue().values()+ "::Reason::'Action on Deleted Resources' is selected as 'Unmanage'");
                    DataCollectionControllerUtil.updateUnManageMonitors(entry.getValue().keySet().toArray(new String[0]), null);
                    auditDeletedMonitors(entry.getKey(), new ArrayList<>(entry.getValue().values()), "am.webclient.azureservices.audit.onunmanage", parentResourceId, parentMonitorName);
                } 
            }
        } catch(Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::deleteOrUnmanageMonitors()::Error deleting/unmanaging existing monitors based on conditions::Error - " + e.getMessage());
            e.printStackTrace();
        }    
    }

    /**
     * Builds the SELECT of existing child monitors to check, from the per-run fields. All
     * supported types are scanned when autoscaling deletion, a Delete or Unmanage action, tag
     * filtering, or a global filter in mode 2 is configured. Otherwise only deselected types are
     * scanned, plus, in mode 2, the types named by type-specific filters. If nothing is deselected
     * and mode 2 has no filter, all supported types are scanned.
     */
    public String getQueryToDeleteOrUnmanageMonitors() {
        StringBuilder query = new StringBuilder();
        try {
            boolean executeQuery = false;
            if ((autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts))) || "Delete".equalsIgnoreCase(deletedResourceAction) || "Unmanage".equalsIgnoreCase(deletedResourceAction)
                    || tagFilterConfigured || (childDiscovery == 2 && StringUtils.isNotBlank(discoveryFilterRegex) && discoveryFilterRegex.contains("AzureServices_"))) {
                executeQuery = true;
                // The outer SELECT names the three columns that every per-type SELECT produces.
                query.append("SELECT RESOURCEID, ").append(DBQueryUtil.escapeDBColumn("ResourceType"))
                        .append(", ").append(DBQueryUtil.escapeDBColumn("AzureResourceID"))
                        .append(" FROM (");
                query.append(getQueryBasedOnType(AzureResourcesConstants.AZURE_SUPPORTEDSERVICES));
            } else {
                // Supported services whose names do not occur in the selection string.
                List<String> monitorsListForQuerying = AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.stream().filter(service -> !selectedAzureServices.contains(service) && AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.contains(service)).collect(Collectors.toList());
                if (childDiscovery == 2 && StringUtils.isNotBlank(discoveryFilterRegex)) {
                    final Set<String> existingMonitorsSet = new HashSet<>(monitorsListForQuerying);
                    // A global "AzureServices_" filter would have taken the first branch, so the
                    // entries here are type-specific; "VirtualMachines_Name" adds
                    // "VirtualMachines". Types already in the list are not added again.
                    monitorsListForQuerying.addAll(Arrays.stream(discoveryFilterRegex.split(",")).map(condition -> condition.trim().split("_")[0]).distinct().filter(type -> !existingMonitorsSet.contains(type)).collect(Collectors.toList()));
                }
                else if (monitorsListForQuerying.isEmpty()) {
                    monitorsListForQuerying.addAll(AzureResourcesConstants.AZURE_SUPPORTEDSERVICES);
                }
                if (!monitorsListForQuerying.isEmpty()) {
                    executeQuery = true;
                    query.append("SELECT RESOURCEID, ").append(DBQueryUtil.escapeDBColumn("ResourceType"))
                            .append(", ").append(DBQueryUtil.escapeDBColumn("AzureResourceID"))
                            .append(" FROM (");
                    query.append(getQueryBasedOnType(monitorsListForQuerying));
                }
            }
            if (executeQuery) {
                // The union becomes a subquery joined to AM_PARENTCHILDMAPPER, so only this
                // parent's children come back; the parent ID is the only placeholder.
                query.append(") AS Subquery JOIN AM_PARENTCHILDMAPPER ON Subquery.ResourceID = AM_PARENTCHILDMAPPER.CHILDID WHERE AM_PARENTCHILDMAPPER.PARENTID=?");
                // Under Unmanage, with every supported service selected, mode 2 off and no
                // autoscaling deletion, children already in AM_UnManagedNodes are not scanned.
                if ("Unmanage".equalsIgnoreCase(deletedResourceAction) && checkAllSupportedServicesSelected(selectedAzureServices) && childDiscovery != 2 && !(autoscalingEnabled && ("Deleted".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts)))) {
                    query.append(" AND AM_PARENTCHILDMAPPER.CHILDID not in (select resid from AM_UnManagedNodes)");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getQueryToDeleteOrUnmanageMonitors()::Error framing query for existing monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return query.toString();
    }
    /**
     * Joins one SELECT per type with UNION, each yielding RESOURCEID, a literal ResourceType and
     * an AzureResourceID. Older types rebuild the ID from stored names, starting at
     * "/resourceGroups/", for example
     * "/resourceGroups/rg/providers/Microsoft.Sql/servers/s/databases/d". Premium storage reads a
     * stored full ID, and any other type reads the "<Type>ID" column of its own AM_ARGS table. The
     * type name goes into the SQL text as given.
     */
    public static String getQueryBasedOnType(List<String> monitorsListForQuerying) {
        StringJoiner query = new StringJoiner(" UNION ");
        for (String serviceType : monitorsListForQuerying) {
            if ("VirtualMachines".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureVirtualMachine' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Compute/virtualMachines/', " +
                        DBQueryUtil.escapeDBColumn("VMName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureVirtualMachine"));
            } else if ("StorageAccounts".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureStorageAccount' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("StorageResourceGroupName") + ", '/providers/Microsoft.Storage/storageAccounts/', " +
                        DBQueryUtil.escapeDBColumn("StorageAccName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureStorageAccount"));
            } else if ("SQLDatabases".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureSQLDatabase' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Sql/servers/', " +
                        DBQueryUtil.escapeDBColumn("DBServer") + ", '/databases/', " + DBQueryUtil.escapeDBColumn("DBName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureSQLDatabase"));
            } else if ("ServiceBus".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureARMServiceBus' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.ServiceBus/namespaces/', " +
                        DBQueryUtil.escapeDBColumn("Namespace") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureARMServiceBus"));
            } else if ("KubernetesServices".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureKubernetesService' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.ContainerService/managedClusters/', " +
                        DBQueryUtil.escapeDBColumn("AKSClusterName") + ") AS " + DBQueryUtil.escapeDBColumn("AzureResourceID") + " FROM AM_ARGS_" + Constants.getTypeId("AzureKubernetesService"));
            } else if ("SQLManagedInstance".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureSQLManagedInstance' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Sql/managedInstances/', " +
                        DBQueryUtil.escapeDBColumn("InstanceName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzureSQLManagedInstance"));
            } else if ("LoadBalancer".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzureLoadBalancer' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", CONCAT('/resourceGroups/', " + DBQueryUtil.escapeDBColumn("ResourceGroupName") + ", '/providers/Microsoft.Network/loadBalancers/', " +
                        DBQueryUtil.escapeDBColumn("LoadBalancerName") + ") AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzureLoadBalancer"));
            } else if ("PremiumStorageAccount".equals(serviceType)) {
                query.add("SELECT RESOURCEID, 'AzurePremiumStorageAccount' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", " + DBQueryUtil.escapeDBColumn("StorageResourceID") + " AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId("AzurePremiumStorageAccount"));
            } else {
                query.add("SELECT RESOURCEID, '" + serviceType + "' AS " + DBQueryUtil.escapeDBColumn("ResourceType") +
                        ", " + DBQueryUtil.escapeDBColumn(serviceType + "ID") + " AS " +
                        DBQueryUtil.escapeDBColumn("AzureResourceID") +
                        " FROM AM_ARGS_" + Constants.getTypeId(serviceType));

            }
        }
        return query.toString();
    }

    /**
     * Maps older monitor type names to their service-selection names, for example AzureSQLDatabase
     * to SQLDatabases; any other type is returned unchanged.
     */
    public static String getChildMonitorsType(String monitorType) {
        switch (monitorType) {
            case "AzureVirtualMachine":
                return "VirtualMachines";

            case "AzureStorageAccount":
                return "StorageAccounts";

            case "AzureSQLDatabase":
                return "SQLDatabases";

            case "AzureARMServiceBus":
                return "ServiceBus";

            case "AzureKubernetesService":
                return "KubernetesServices";

            case "AzureSQLManagedInstance":
                return "SQLManagedInstance";

            case "AzureLoadBalancer":
                return "LoadBalancer";

            case "AzurePremiumStorageAccount":
                return "PremiumStorageAccount";

            default:
                return monitorType;
        }
    }

    /*
     * To get encoded URI for each service
     */
    public static String getEncodedURI(String serviceType, String azureResourceID, String subscriptionID, String resourceGroupName, String resourceName) {
        // Builds the management GET path, with api-version, for one existing resource, encoding
        // the group and the name. Older types have fixed templates, and any other type is treated
        // as framework based. On any failure the raw resource ID is returned, without api-version.
        try {
            switch (serviceType) {
                case "AzureVirtualMachine" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Compute/virtualMachines/{2}", EnterpriseUtil.encodeString(subscriptionID), EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2020-12-01";
                }
                case "AzureStorageAccount", "AzurePremiumStorageAccount" -> {
                    // Any '+' in the encoded name becomes "%20".
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName).replace("+", "%20")) + "?api-version=2021-01-01";
                }
                case "AzureSQLDatabase" -> {
                    // The SQL server name is the third-last segment of the stored ID.
                    String server = getParentServiceNameFromAzureResourceID(azureResourceID);
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Sql/servers/{2}/databases/{3}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(server), EnterpriseUtil.encodeString(resourceName).replace("+", "%20")) + "?api-version=2020-08-01-preview";

                }
                case "AzureARMServiceBus" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2017-04-01";

                }
                case "AzureKubernetesService" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.ContainerService/managedClusters/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2021-09-01";

                }
                case "AzureSQLManagedInstance" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2021-08-01-preview";
                }
                case "AzureLoadBalancer" -> {
                    return MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Network/loadBalancers/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(resourceName)) + "?api-version=2022-01-01";
                }

                default -> {
                    // Framework based services: URI and API version come from the service's constants class
                    Class<?> constants = Class.forName("com.me.apm.microsoftazure.resources.constants." +
                            serviceType + "Constants");
                    // Framework types load a class named "<serviceType>Constants" from the
                    // constants package; a missing class lands in the catch.
                    AzureFrameworkDCUtil frameworkDCUtil = new AzureFrameworkDCUtil(serviceType, null, azureResourceID);

                    // The framework helper builds the encoded path from that constants class, and
                    // the text of its static getAPIVersion is appended directly.
                    return frameworkDCUtil.getEncodedAzureResourceID(constants, subscriptionID, resourceGroupName, resourceName)
                            + constants.getMethod("getAPIVersion").invoke(null);
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getEncodedURI()::Error getting encoded URI for ResourceID::" + azureResourceID + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return azureResourceID;
    }

    /*
     * Get Discovery Errors in specific order
     */
    public static int getMonitorErrorCode(int previousErrorCode, int currentErrorCode) {
        // error code 1 takes precedence, previous first
        if (1 == previousErrorCode) {
            return previousErrorCode;
        }
        // So previous 4 with current 1 gives 1, previous 4 with current 2 gives 4, and previous 2
        // with current 3 gives 3.
        if (1 == currentErrorCode) {
            return currentErrorCode;
        }
        // a previous error code 4 is kept
        if (4 == previousErrorCode) {
            return previousErrorCode;
        }
        // otherwise, return current
        return currentErrorCode;
    }

    /*
     * Get created time in millisecond
     * Created time is expected as an ISO-8601 instant
     */
    public static long getTimeInMsOfSystemZone(String time) {
        long createdTimeInms = 0;
        try {
            // Instant.parse needs an ISO-8601 instant with an offset marker such as "Z". Other
            // text is logged and gives 0, which callers read as unknown.
            LocalDateTime localDateTime = Instant.parse(time).atZone(ZoneId.systemDefault()).toLocalDateTime();
            createdTimeInms = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getTimeInMs()::Error converting time to milliseconds::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return createdTimeInms;
    }

    /*
     * Get the namespace URL based on the list of services selected for the current Azure account
     */
    public static String getNamespaceURL(String servicesList, Map<String, String> namespaceMappings) {
        StringJoiner namespaceForURL = new StringJoiner("%20OR%20");
        try {
            // Each mapping whose key occurs as a substring of servicesList adds one clause, in the
            // map's iteration order, with the same URL encoding as frameNamespaceForServiceType.
            namespaceMappings.forEach((k, v) -> {
                if (servicesList.contains(k)) {
                    namespaceForURL.add(new StringBuilder().append("resourceType").append("%20eq%20%27").append(v).append("%27"));
                }
            });
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::getNamespaceURL::Namespace for Azure Resources URL::" + namespaceForURL);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getNamespaceURL()::Error framing namespace URL::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return ((namespaceForURL.length() > 0) ? ("&$filter=" + namespaceForURL) : "");
    }

    /*
     * Validate Monitor Creation is after last discovered time for Autoscaling Alert.
     */
    public static void validateForCreatedAutoScalingAlert(String createdTime, long lastDiscoveredTime, Map<String, List<String>> createdResources, String monitorType, String resourceName, String resourceGroupName) {
        try {
            // A blank time, or -1 meaning never discovered, records nothing. An unparsable time
            // gives 0, which cannot be later than a real discovery time.
            if (StringUtils.isNotBlank(createdTime)) {
                if (lastDiscoveredTime != -1L) {
                    if (getTimeInMsOfSystemZone(createdTime) > lastDiscoveredTime) {
                        createdResources.computeIfAbsent(monitorType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::validateForCreatedAutoScalingAlert()::Error validating Autoscaling alert creation time::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /*
     * Autoscaling alert for Non-Framework based monitors
     */
    public static void createdAutoScalingForNonFWMonitors(boolean createAutoScalingAlertEnabled, String azureResourceID, String serviceType, List<String> listOfDiscoveredMonitors, String createdTime, Map<String, List<String>> createdResources, long lastDiscoveredTime) {
        try {
            // Only resources in the discovered list, compared case-insensitively, that were
            // created after the last discovery are recorded under their service type.
            if (createAutoScalingAlertEnabled && !listOfDiscoveredMonitors.isEmpty() && listOfDiscoveredMonitors.stream().anyMatch(vm -> vm.equalsIgnoreCase(azureResourceID))) {
                if (lastDiscoveredTime != -1L) {
                    if (getTimeInMsOfSystemZone(createdTime) > lastDiscoveredTime) {
                        Properties props = getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
                        String resourceName = props.getProperty("ResourceName");
                        String resourceGroupName = props.getProperty("ResourceGroupName");
                        createdResources.computeIfAbsent(serviceType, k -> new ArrayList<>()).add(resourceName + " (" + resourceGroupName + ")");
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::createdAutoScalingForNonFWMonitors()::Error validating Autoscaling for non-framework monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Validate with possible values
     */
    public static String validatePropertyWithPossibleValues(Properties props, String propertyName, List<String> validValues, String defaultValue) {
        String propertyValue = props.getProperty(propertyName);
        // Returns the list's own spelling for a case-insensitive match, otherwise defaultValue,
        // and writes it back; "stop" with ["Alert","Stop"] gives "Stop".
        String validValue = validValues.stream().filter(valid -> valid.equalsIgnoreCase(propertyValue)).findFirst().orElse(defaultValue);
        props.setProperty(propertyName, validValue);
        return validValue;
    }

    /**
     * Get the Primary regions to poll quotas for
     */
    public static List<String> getAzureQuotaRegions(String azureAccountType) {
        // Unknown account types get the global region list.
        switch (azureAccountType) {
            case "AzureGovCloud" -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZUREGOVCLOUD;
            }
            case "AzureChina" -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZURECHINA;
            }
            default -> {
                return AzureResourcesConstants.QUOTANAMESPACE_PRIMARYREGIONS_AZUREGLOBAL;
            }
        }
    }

    /**
     * To store not supported group IDs under properties
     */
    public static void updatePropsWithNotSupportedGroupIDs(Properties props, String newNotSupportedGroupIDs) {
        // Appends with a comma, so "1,2" plus "3" gives "1,2,3"; duplicates are kept.
        if (props.containsKey("NotSupportedGroupIDsInCurrentPoll") && StringUtils.isNotBlank(props.getProperty("NotSupportedGroupIDsInCurrentPoll"))) {
            String existingNotSupportedGroupIDs = props.getProperty("NotSupportedGroupIDsInCurrentPoll");
            props.setProperty("NotSupportedGroupIDsInCurrentPoll", existingNotSupportedGroupIDs + "," + newNotSupportedGroupIDs);
        } else {
            props.setProperty("NotSupportedGroupIDsInCurrentPoll", newNotSupportedGroupIDs);
        }
    }

    /**
     * To query the last polled data of inventory metrics from the current scalar data table
     */
    public static void queryInventoryMetricsLastPolledData(long resourceID, StringBuilder inventoryMetrics, String selectedAzureServices) {
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;

        try {
            // Data is read from the current scalar table, which may not exist yet.
            String dataTableName = ConfMonitorUtil.getInstance().getCurrentScalarTableName("MicrosoftAzure");

            if (!DBUtil.isTableExists(dataTableName)) {
                AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::[" + resourceID + "]::queryInventoryMetricsLastPolledData():: Table " + dataTableName + " does not exist. Skipping inventory data fetch.");
                return;
            }

            List<String> inventoryColumnNames = new ArrayList<>();
            // Reads this monitor's row stored at its latest discovery time; both placeholders take
            // the resource ID. getInventoryMetricsColumnNames also fills inventoryColumnNames in
            // the same order as the SELECT.
            String query = "SELECT " + getInventoryMetricsColumnNames(inventoryColumnNames, selectedAzureServices) + " FROM " + dataTableName + " WHERE RESOURCEID=? AND COLLECTIONTIME IN (SELECT DISCOVEREDTIME FROM AM_MONITOR_DISCOVER_INFO WHERE LATEST=1 AND RESOURCEID=?)";

            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, resourceID);
            preparedStmt.setLong(2, resourceID);

            rs = AMConnectionPool.executeQuery(preparedStmt);

            // Only the first row is used; with no row, nothing is appended.
            if (rs.next()) {
                for (String inventory : inventoryColumnNames) {
                    try {
                        // Columns are found by upper-cased name. A missing column is logged and
                        // its metric is skipped, and blank values are written as "N.D".
                        int colIndex = rs.findColumn(inventory.toUpperCase());
                        String value = rs.getString(colIndex);
                        inventoryMetrics.append(inventory).append("=").append(StringUtils.isNotBlank(value) ? value : "N.D").append("\n");
                    } catch (Exception e) {
                        AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::queryInventoryMetricsLastPolledData()::Error getting column index for inventory metrics::Error - " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::queryInventoryMetricsLastPolledData()::Error getting last polled data for inventory metrics::Error - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
        }
    }

    /**
     * To construct inventory metrics column names
     */
    private static String getInventoryMetricsColumnNames(List<String> columnNames, String selectedAzureServices) {
        // Fills columnNames as a side effect and returns them escaped and comma-joined;
        // "VirtualMachines" adds two columns.
        for (String service : selectedAzureServices.split(",")) {
            String columnName = getInventoryMetricNames(service);

            for (String column : columnName.split(",")) {
                columnNames.add(column.trim());
            }
        }
        return columnNames.stream().map(DBQueryUtil::escapeDBColumn).collect(Collectors.joining(", "));
    }

    /**
     * To build N.D for inventory metrics of unselected monitors; appended to inventoryMetrics only when poll interval and discovery interval differ
     */
    public static String getNDConfHeaderForUnselectedMonitors(StringBuilder inventoryMetrics, String selectedAzureServices, boolean isPollIntervalAndDiscoveryIntervalSame) {
        StringBuilder toReturn = new StringBuilder();
        try {
            // Supported services missing from the selection get "N.D" for each of their inventory
            // metrics.
            List<String> chosenServices = Arrays.asList(selectedAzureServices.split(","));
            for (String service : AzureResourcesConstants.AZURE_SUPPORTEDSERVICES) {
                if (!chosenServices.contains(service)) {
                    String metricName = getInventoryMetricNames(service);

                    for (String metric : metricName.split(",")) {
                        toReturn.append(metric).append("=").append("N.D").append("\n");
                    }
                }
            }
            // The same lines are appended to inventoryMetrics only when the intervals differ; the
            // return value carries them either way.
            if (!isPollIntervalAndDiscoveryIntervalSame) {
                inventoryMetrics.append(toReturn);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getNDConfHeaderForUnselectedMonitors()::Error updating N.D for unselected monitors::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return toReturn.toString();
    }

        /**
         * Older services have fixed metric names, some with two per service; any other service
         * follows "NumOf<Type>Count", so type X gives "NumOfXCount".
         */
        private static String getInventoryMetricNames(String serviceType) {
            switch(serviceType) {
            case "VirtualMachines":
                return "NumOfAzureVMsProvisioned,NumofAzureVMsRunning";
            case "StorageAccounts":
                return "NumofAzureStandardStorageAccounts";
            case "SQLDatabases":
                return "NumofAzureSQLDatabases";
            case "ServiceBus":
                return "NumofAzureServiceBuses";
            case "KubernetesServices":
                return "NumofAKSClusterCount";
            case "SQLManagedInstance":
                return "NumofSQLManagedInstanceCount"; //NO I18N
            case "LoadBalancer":
                return "NumofStandardLoadBalancerCount,NumofBasicLoadBalancerCount";
            case "PremiumStorageAccount":
                return "NumofAzurePremiumStorageAccounts";
            //Default naming convention for Inventory metric
            default:
                return "NumOf" + serviceType + "Count";
            }
        }

        // Whether a resource's createdTime falls within the configured discovery window.
        public static boolean isWithinDiscoveryWindow(String createdTimeStr, long resourceId) {
            // With the window off, or with no creation time, the resource is discovered.
            if (!AzureResourcesDataCollector.isCreationTimeBasedDiscoveryEnabled || StringUtils.isBlank(createdTimeStr)) {
                return true; // Window not active - discover all resources
            }

            try {
                long createdTimeMs = getTimeInMsOfSystemZone(createdTimeStr);
                if (createdTimeMs == 0L) {
                    return true; // Could not parse time - fail open, don't skip resources
                }
                // Days become milliseconds in long arithmetic; 7 days is 604,800,000 ms before
                // now. A resource created exactly at the window start counts as inside.
                long windowStartMs = System.currentTimeMillis() - AzureResourcesDataCollector.discoverResourcesFromLastNDays * 24L * 60L * 60L * 1000L;
                return createdTimeMs >= windowStartMs;
            } catch (Exception e) {
                AMLog.debug("Azure::AzureResourcesUtil::ResID::" + resourceId + "::isWithinDiscoveryWindow()::Exception occurred while checking discovery window::Exception::" + e.getMessage());
                return true; // Fail open - discover the resource if unsure
            }
        }

        /**
         * Builds an Azure Monitor Group name by combining a resource group name and
         * subscription ID.
         * <p>
         * The resulting name is formatted as:
         * {@code lowercase(resourceGroupName + "#" + subscriptionID)}, followed by
         * {@code "#" + parentResourceName} when a parent resource name is given.
         *
         * @param resourceGroupName
         *            the name of the Azure resource group; must not be {@code null}
         *            or blank
         * @param subscriptionID
         *            the subscription ID; must not be {@code null} or blank
         * @return the monitor group name, or {@code "N.D"} if inputs are invalid
         */
        public static String buildAzureMGName(String resourceGroupName, String subscriptionID, String parentResourceName, long parentResourceID){
            if(StringUtils.isBlank(resourceGroupName) || StringUtils.isBlank(subscriptionID)){
                return "N.D";
            }
            String mgName = "N.D";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(resourceGroupName).append("#").append(subscriptionID);
                // Only the "group#subscription" part is lower-cased; "RG1", "ABC" and parent "Web"
                // give "rg1#abc#Web".
                mgName = sb.toString().toLowerCase();
                if(StringUtils.isNotBlank(parentResourceName)){
                    mgName = mgName + "#" + parentResourceName;
                }
                }
                catch (Exception e){
                    AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::buildAzureMGName()::ResID::"+parentResourceID+"::Error building MG name for RG::"+resourceGroupName+"::Error - "+e.getMessage());
                }


            return mgName;
        }

        // Restricts to monitors that follow their Tenant monitor's settings.
        private static String followsTenantCondition(String alias) {
            // Upper-casing the stored value makes both "true" and "True" match. The alias is ""
            // for a bare column or "a." for a joined table.
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            return " AND UPPER(" + alias + quoteSpecialChar + "ApplyTenantSettings" + quoteSpecialChar + ") = 'TRUE'";
        }

        private static String tenantCreatedCondition(String alias) {
            // The same comparison applied to the IsDiscovered flag, which the tenant queries use
            // to pick monitors a Tenant monitor created.
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            return " AND UPPER(" + alias + quoteSpecialChar + "IsDiscovered" + quoteSpecialChar + ") = 'TRUE'";
        }

        public static void applyTenantMonitorSave(String tenantId, long tenantResourceId, boolean credentialsChanged, Map<String, String[]> governedMonitors) {
            try {
                // Settings are pushed to the following Subscription monitors on every save.
                // Identity is pushed only when credentialsChanged is true, and the tenant's
                // Subscription monitors then lose their cached tokens.
                if (StringUtils.isBlank(tenantId)) {
                    logTenantLookupSkipped("applyTenantMonitorSave", "TenantID blank", tenantId, tenantResourceId);
                    return;
                }

                // The tenant's newly saved arguments are the source for both pushes.
                Properties tenantProps = NewMonitorUtil.getArgsasProps("MicrosoftAzure", String.valueOf(tenantResourceId));
                if (tenantProps == null || tenantProps.isEmpty()) {
                    logTenantLookupSkipped("applyTenantMonitorSave", "Tenant row not readable", tenantId, tenantResourceId);
                    return;
                }

                int settingsUpdated = propagateTenantSettings(tenantProps, tenantId, tenantResourceId);
                Integer credentialsUpdated = 0;

                if (credentialsChanged) {
                    credentialsUpdated = propagateTenantIdentity(tenantProps, tenantId, tenantResourceId);

                    // null means the identity write failed, as opposed to 0 when no rows matched.
                    if (credentialsUpdated == null) {
                        AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::Credentials could not be pushed to the Subscription monitors, they keep the previous ones::TenantID::"+tenantId);
                    }

                    if (credentialsUpdated != null && credentialsUpdated > 0) {
                        List<Long> subscriptionResourceIds = new ArrayList<>();
                        // Without a supplied map, every discovered Subscription monitor of the
                        // tenant is looked up, not only the followers, and all of their cached
                        // tokens are removed.
                        Map<String, String[]> toPurge = governedMonitors != null ? governedMonitors : getGovernedSubscriptionMonitors(tenantId, tenantResourceId, false);
                        for (String[] monitor : toPurge.values()) {
                            // monitor[0] is the resource ID as text.
                            subscriptionResourceIds.add(Long.valueOf(monitor[0]));
                        }
                        AzureTokenCache.removeTokens(subscriptionResourceIds);
                    }
                }

                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::TenantID::"+tenantId+"::Settings written to following Subscription monitors::"+settingsUpdated+"::Credentials pushed::"+(credentialsUpdated == null ? "failed" : String.valueOf(credentialsUpdated)));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::applyTenantMonitorSave()::Could not apply the Tenant monitor's save::Error - "+e.getMessage());
            }
        }

        // One SQL UPDATE writes the whole governed set: every inherited argument carries
        // the Tenant row's current value, there is no per-monitor diff or loop.
        public static int propagateTenantSettings(Properties tenantProps, String tenantId, long tenantResourceId) {
            PreparedStatement ps = null;
            try {
                if (tenantProps == null || StringUtils.isBlank(tenantId)) {
                    logTenantLookupSkipped("propagateTenantSettings", tenantProps == null ? "Tenant row not readable" : "TenantID blank", tenantId, tenantResourceId);
                    return 0;
                }

                String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
                // Targets this tenant's discovered, following Subscription monitors with a
                // non-empty SubscriptionID, and leaves out the tenant's own row.
                String query = getTenantSettingsUpdateQuery() + " WHERE " + quoteSpecialChar + "TenantID" + quoteSpecialChar + " = ? AND " + quoteSpecialChar + "SubscriptionID" + quoteSpecialChar + " IS NOT NULL AND " + quoteSpecialChar + "SubscriptionID" + quoteSpecialChar + " <> ''" + tenantCreatedCondition("") + followsTenantCondition("") + " AND RESOURCEID <> ?";

                ps = AMConnectionPool.getPreparedStatement(query);
                if (ps == null) {
                    logTenantLookupSkipped("propagateTenantSettings", "No DB statement", tenantId, tenantResourceId);
                    return 0;
                }

                // The 17 inherited values take placeholders 1 to 17, so this returns 18; the
                // tenant ID is bound at 18 and the tenant resource ID at 19.
                int parameter = setTenantSettingsValues(ps, tenantProps);
                ps.setString(parameter++, tenantId);
                ps.setLong(parameter, tenantResourceId);

                // Returns the row count; a failure also returns 0, so 0 does not tell the two
                // cases apart.
                return ps.executeUpdate();
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantSettings()::Could not write the tenant's settings to its Subscription monitors::Error - "+e.getMessage());
                return 0;
            } finally {
                AMConnectionPool.closeStatement(ps);
            }
        }

        private static String getTenantSettingsUpdateQuery() {
            String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
            // Yields "UPDATE AM_ARGS_<base id> SET <quoted AzureServices> = ?, ..." with one
            // placeholder per inherited argument and no WHERE clause; each caller appends its own.
            StringBuilder query = new StringBuilder("UPDATE AM_ARGS_").append(NewMonitorUtil.getBaseId("MicrosoftAzure")).append(" SET ");
            for (int index = 0; index < TENANT_INHERITED_ARGUMENTS.length; index++) {
                query.append(index > 0 ? ", " : "").append(quoteSpecialChar).append(TENANT_INHERITED_ARGUMENTS[index]).append(quoteSpecialChar).append(" = ?");
            }
            return query.toString();
        }

        // Binds TENANT_INHERITED_ARGUMENTS in order from the first parameter; an absent
        // key writes an empty value. Returns the next free parameter index.
        private static int setTenantSettingsValues(PreparedStatement ps, Properties settings) throws SQLException {
            int parameter = 1;
            for (String argument : TENANT_INHERITED_ARGUMENTS) {
                // An absent argument is written as "", which clears that column on the target.
                ps.setString(parameter++, StringUtils.defaultString(settings.getProperty(argument)));
            }
            return parameter;
        }

        // Copies the governing Tenant monitor's current settings onto this Subscription
        // monitor. Returns the copied values, or null when nothing was copied.
        public static Properties pullTenantSettings(String tenantId, long resourceId, boolean isDiscovered, boolean followsTenant) {
            PreparedStatement ps = null;
            try {
                // The reason logged is that of the first failing condition, in the order checked.
                if (StringUtils.isBlank(tenantId) || !isDiscovered || !followsTenant) {
                    logTenantLookupSkipped("pullTenantSettings", StringUtils.isBlank(tenantId) ? "TenantID blank" : !isDiscovered ? "Not created by a Tenant monitor" : "Not following its Tenant monitor", tenantId, resourceId);
                    return null;
                }

                // The source is the Tenant row of the same tenant, other than this monitor's own
                // row.
                Properties inherited = readTenantSettings(tenantId, resourceId);
                if (inherited == null || inherited.isEmpty()) {
                    logTenantLookupSkipped("pullTenantSettings", "Tenant row not readable", tenantId, resourceId);
                    return null;
                }

                // Updates only this monitor's row.
                ps = AMConnectionPool.getPreparedStatement(getTenantSettingsUpdateQuery() + " WHERE RESOURCEID = ?");
                if (ps == null) {
                    logTenantLookupSkipped("pullTenantSettings", "No DB statement", tenantId, resourceId);
                    return null;
                }
                int parameter = setTenantSettingsValues(ps, inherited);
                ps.setLong(parameter, resourceId);

                // The copied values are returned only when a row changed.
                return ps.executeUpdate() > 0 ? inherited : null;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::pullTenantSettings()::Could not copy the tenant's settings::TenantID::"+tenantId+"::Error - "+e.getMessage());
                return null;
            } finally {
                AMConnectionPool.closeStatement(ps);
            }
        }

        private static Properties readTenantSettings(String tenantId, long resourceId) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String quoteSpecialChar = DBQueryUtil.getSpecialCharToAppend();
                StringBuilder columns = new StringBuilder();
                for (String argument : TENANT_INHERITED_ARGUMENTS) {
                    columns.append(columns.length() > 0 ? ", " : "").append(quoteSpecialChar).append(argument).append(quoteSpecialChar);
                }
                // Only rows with OnboardingType "Tenant" qualify; ordering by RESOURCEID makes the
                // lowest ID the source when several exist.
                String query = "SELECT RESOURCEID, " + columns + " FROM AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure") + " WHERE " + quoteSpecialChar + "TenantID" + quoteSpecialChar + " = ? AND " + quoteSpecialChar + "OnboardingType" + quoteSpecialChar + " = ? AND RESOURCEID <> ? ORDER BY RESOURCEID";

                ps = AMConnectionPool.getPreparedStatement(query);
                if (ps == null) {
                    logTenantLookupSkipped("readTenantSettings", "No DB statement", tenantId, resourceId);
                    return null;
                }
                ps.setString(1, tenantId);
                ps.setString(2, "Tenant");
                ps.setLong(3, resourceId);
                rs = ps.executeQuery();
                // No Tenant row gives null, which pullTenantSettings logs as unreadable.
                if (rs == null || !rs.next()) {
                    return null;
                }

                Properties inherited = new Properties();
                for (String argument : TENANT_INHERITED_ARGUMENTS) {
                    // Missing values become "".
                    inherited.setProperty(argument, StringUtils.defaultString(rs.getString(argument)));
                }
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+resourceId+"::readTenantSettings()::TenantID::"+tenantId+"::Governing Tenant ResID::"+rs.getLong("RESOURCEID"));
                return inherited;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::readTenantSettings()::Could not read the tenant's settings::TenantID::"+tenantId+"::Error - "+e.getMessage());
                return null;
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }

        // Long lists are logged in parts, each message kept to about 45000 characters.
        public static void logDetailedList(long resourceId, String methodName, String listName, String filter, Collection<String> items) {
            try {
                String header = "AzureFlow::ResID::"+resourceId+"::"+methodName+"()::"+listName+(filter == null ? "" : "::Filter::"+filter)+"::Count::"+items.size();
                StringBuilder message = new StringBuilder(header);
                int part = 1;
                for (String item : items) {
                    // A new part starts only when the current part already holds an item and this
                    // one would pass 45000 characters. The first part has no "::Part::" marker,
                    // and the second is numbered 2.
                    if (message.length() > header.length() && message.length() + item.length() > 45000) {
                        AMLog.logCloudMonitorDebug(message.toString());
                        message = new StringBuilder(header).append("::Part::").append(++part);
                    }
                    // Each item is cut to 45000 characters with an ellipsis, so a single item
                    // cannot make a part grow far beyond that.
                    message.append("\n\t").append(StringUtils.abbreviate(item, 45000));
                }
                AMLog.logCloudMonitorDebug(message.toString());
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::logDetailedList()::Could not write the list::"+listName+"::Error - "+e.getMessage());
            }
        }

        /**
         * Missing fields appear as empty text.
         */
        public static String describeSubscription(JSONObject subscription) {
            return "SubscriptionID::"+subscription.optString("subscriptionId")+"::Name::"+subscription.optString("displayName")+"::State::"+subscription.optString("state");
        }

        // Lists every readable subscription and keeps those of this tenant. Each one is
        // logged ("Matched" / "NotMatched") when detailed response logging is on,
        // otherwise only other-tenant subscriptions log. Returns null when the response
        // was empty or the call failed.
        public static JSONArray listTenantSubscriptions(Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String tenantId, long resourceId) {
            try {
                long startTime = System.currentTimeMillis();
                // Lists the subscriptions the credentials can read; further pages come through
                // getJSONArrayOfResourcesFromRequest, which may mark apiProps incomplete.
                String response = CloudUtility.getResponse(azureManagementAPIHost, "G", "/subscriptions?api-version=2019-11-01", isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
                if (StringUtils.isBlank(response)) {
                    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::listTenantSubscriptions()::No response received for '/subscriptions' list API");
                    return null;
                }

                JSONArray allSubscriptions = getJSONArrayOfResourcesFromRequest(new JSONObject(response), apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
                JSONArray tenantSubscriptions = new JSONArray();
                int otherTenantCount = 0;
                // When this returns true, per-subscription lines are gathered into one detailed
                // list; otherwise only the skipped subscriptions are logged, one by one.
                List<String> detailedLines = CloudUtility.disableLoggingResponseOver3Hrs() ? new ArrayList<>() : null;
                for (int index = 0; index < allSubscriptions.length(); index++) {
                    JSONObject subscription = allSubscriptions.optJSONObject(index);
                    // Entries that are not objects, or that have no ID, are ignored and not
                    // counted.
                    if (subscription == null) {
                        continue;
                    }
                    String subscriptionId = subscription.optString("subscriptionId");
                    if (StringUtils.isBlank(subscriptionId)) {
                        continue;
                    }

                    String subscriptionTenantId = subscription.optString("tenantId");
                    // Without a known tenant, the first subscription's tenant becomes it.
                    if (StringUtils.isBlank(tenantId) && StringUtils.isNotBlank(subscriptionTenantId)) {
                        // The local tenantId is replaced, so with tenants T1 and then T2 and no
                        // tenant given, T1 wins and T2's subscriptions are skipped.
                        tenantId = subscriptionTenantId;
                    }
                    // A subscription with no tenantId is kept.
                    if (StringUtils.isNotBlank(tenantId) && StringUtils.isNotBlank(subscriptionTenantId) && !tenantId.equalsIgnoreCase(subscriptionTenantId)) {
                        otherTenantCount++;
                        if (detailedLines != null) {
                            detailedLines.add("NotMatched::"+describeSubscription(subscription)+"::TenantID::"+subscriptionTenantId+"::Reason::Another tenant");
                        } else {
                            AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+resourceId+"::listTenantSubscriptions()::Skipping subscription of another tenant::SubscriptionID::"+subscriptionId+"::TenantID::"+subscriptionTenantId);
                        }
                        continue;
                    }
                    
                    tenantSubscriptions.put(subscription);
                    if (detailedLines != null) {
                        detailedLines.add("Matched::"+describeSubscription(subscription)+"::TenantID::"+subscriptionTenantId+"::Tags::"+subscription.optJSONObject("tags"));
                    }
                }

                if (detailedLines != null) {
                    logDetailedList(resourceId, "listTenantSubscriptions", "Subscriptions returned by Azure", "TenantID=" + tenantId, detailedLines);
                }

                // The summary reports whether paging stopped early.
                AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+resourceId+"::listTenantSubscriptions()::TenantID::"+tenantId+"::Readable subscriptions::"+allSubscriptions.length()+"::Belonging to this tenant::"+tenantSubscriptions.length()+"::Other tenants::"+otherTenantCount+"::Incomplete::"+"true".equals(String.valueOf(apiProps.get("isListIncomplete")))+"::TimeMs::"+(System.currentTimeMillis() - startTime));
                return tenantSubscriptions;
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::listTenantSubscriptions()::Error listing subscriptions of the tenant::Error - "+e.getMessage());
                return null;
            }
        }

        // Overload without resource group or subscription tags: only the resource's own tags count.
        public static Boolean doesTagFilterMatch(JSONObject eachResource, Map<String, List<String>> tagFilterMap, String operator)
        {
            return doesTagFilterMatch(eachResource, tagFilterMap, operator, null, null);
        }

        public static Boolean doesTagFilterMatch(JSONObject eachResource, Map<String, List<String>> tagFilterMap, String operator, Map<String, Map<String, String>> resourceGroupTags, Map<String, String> subscriptionTags)
        {
            try
            {
                // No filter means every resource matches.
                if(tagFilterMap == null || tagFilterMap.isEmpty()){
                    return true;
                }

                // A resource's tag set is the union of its subscription's, its resource
                // group's and its own tags, with values for one key accumulated.
                Map<String, Set<String>> effectiveTags = new HashMap<>();
                // Layers are added in the order subscription, resource group, resource, and values
                // for one key accumulate; subscription env=prod and resource env=dev give
                // env={prod,dev}.
                collectTagLayer(effectiveTags, subscriptionTags);
                if (resourceGroupTags != null && !resourceGroupTags.isEmpty()) {
                    // The resource group name comes from the resource ID and is looked up
                    // lower-cased, matching the keys getResourceGroupTags builds.
                    String eachResourceGroup = AzureResourcesUtil.getResourceName(eachResource.optString("id"), "/resourceGroups/", "/providers/");
                    if (StringUtils.isNotBlank(eachResourceGroup)) {
                        collectTagLayer(effectiveTags, resourceGroupTags.get(eachResourceGroup.toLowerCase(Locale.ENGLISH)));
                    }
                }
                // The resource's own tag keys are lower-cased to match the lower-cased filter keys
                // from parseTagFilterExpression.
                collectTagLayer(effectiveTags, toLowerCaseKeyedTags(eachResource.optJSONObject("tags")));

                return matchesTagFilter(effectiveTags, tagFilterMap, operator);
            }
            catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::doesTagFilterMatch()::Exception while validating the tag filter: " + e.getMessage());
            }
            // Exceptions give null rather than false, so callers can tell a failure from a
            // non-match.
            return null;
        }

        public static Boolean doesSubscriptionTagFilterMatch(JSONObject subscription, Map<String, Set<String>> tagsBeneath, Map<String, List<String>> tagFilterMap, String operator)
        {
            try
            {
                if(tagFilterMap == null || tagFilterMap.isEmpty()){
                    return true;
                }

                Map<String, Set<String>> effectiveTags = new HashMap<>();
                // The subscription's own tags are joined with the tags found beneath it, so a tag
                // on any resource under the subscription can make it match.
                collectTagLayer(effectiveTags, toLowerCaseKeyedTags(subscription == null ? null : subscription.optJSONObject("tags")));
                if (tagsBeneath != null) {
                    for(Map.Entry<String,Set<String>> tagsBeneathEntry : tagsBeneath.entrySet()){
                        // Values from beneath are merged into the same set for each key.
                        effectiveTags.computeIfAbsent(tagsBeneathEntry.getKey(), tagsBeneathKey -> new HashSet<>()).addAll(tagsBeneathEntry.getValue());
                    }
                }

                return matchesTagFilter(effectiveTags, tagFilterMap, operator);
            }
            catch (Exception e) {
                AMLog.logCloudMonitorDebug("Azure::doesSubscriptionTagFilterMatch()::Exception while validating the tag filter: " + e.getMessage());
            }
            return null;
        }

    /**
     * Checks the effective tags against the tag filter. With the "And" operator every
     * filter key must match one of its values; otherwise any single key match is enough.
     * An empty filter matches everything, while empty effective tags match nothing.
     */
    private static boolean matchesTagFilter(Map<String, Set<String>> effectiveTags, Map<String, List<String>> tagFilterMap, String operator) {
        if (tagFilterMap == null || tagFilterMap.isEmpty()) {
            return true;
        }
        if (effectiveTags == null || effectiveTags.isEmpty()) {
            return false;
        }
        // Only "And", in any case, selects AND; any other operator means OR.
        boolean isAND = "And".equalsIgnoreCase(operator);
        for (Map.Entry<String, List<String>> entry : tagFilterMap.entrySet()) {
            List<String> filterValues = entry.getValue();
            boolean keyConditionMet = false;
            Set<String> foundValues = effectiveTags.get(entry.getKey());
            if (foundValues != null) {
                for (String foundValue : foundValues) {
                    for (String filterValue : filterValues){
                        // tagValueCaseInsensitive chooses which comparison applies.
                        if(tagValueCaseInsensitive ? filterValue.equalsIgnoreCase(foundValue) : filterValue.equals(foundValue)){
                            keyConditionMet = true;
                            break;
                        }
                    }
                    if(keyConditionMet) break;
                }
            }
            // AND returns false at the first unmet key, and OR returns true at the first met key;
            // otherwise the loop goes on. With key a unmet and key b met, OR gives true and AND
            // gives false.
            if (isAND != keyConditionMet){
                return keyConditionMet;
            }
        }
        // Reaching here means AND with every key met (true) or OR with no key met (false).
        return isAND;
    }

    /**
     * Adds one layer of tags to the effective tags, keeping every value seen per key.
     */
    private static void collectTagLayer(Map<String, Set<String>> effectiveTags, Map<String,String> layerTags){
        if (layerTags == null || layerTags.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> tagEntry : layerTags.entrySet()) {
            Set<String> valuesForKey = effectiveTags.computeIfAbsent(tagEntry.getKey(), k -> new HashSet<>());
            // Null values are stored as "".
            valuesForKey.add(StringUtils.defaultString(tagEntry.getValue()));
        }
    }

    /**
     * Lower-cases the keys; keys that differ only in case collapse to one, with the one iterated
     * last winning. Values keep their case, and null input gives an empty map.
     */
    public static Map<String, String> toLowerCaseKeyedTags(JSONObject tagsJson) {
        Map<String, String> tags = new HashMap<>();
        if (tagsJson == null) {
            return tags;
        }
        for (String tagKey : tagsJson.keySet()) {
            tags.put(tagKey.toLowerCase(Locale.ENGLISH), tagsJson.optString(tagKey, ""));
        }
        return tags;
    }

    /**
     * Lists the discovered Subscription monitors of a tenant, joined with
     * {@code AM_ManagedObject} to read each monitor's display name (the subscription
     * id when the display name is blank).
     *
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @param followersOnly    {@code true} to count only the monitors following the
     *                         tenant, {@code false} to count every discovered
     *                         Subscription monitor of the tenant
     * @return subscription id (lower-case) to {@code [resource id, display name]}, empty
     * on a blank tenant id or a failed lookup
     */
    public static Map<String, String[]> getGovernedSubscriptionMonitors(String tenantId, long tenantResourceId, boolean followersOnly) {
        Map<String, String[]> governed = new LinkedHashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("getGovernedSubscriptionMonitors", "TenantID blank", tenantId, tenantResourceId);
                return governed;
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            // IsDiscovered is compared to the exact text "True" here, unlike the case-insensitive
            // check in tenantCreatedCondition.
            String query = "SELECT a.RESOURCEID, a." + q + "SubscriptionID" + q
                    + ", mo.DISPLAYNAME FROM " + argsTable + " a JOIN "
                    + "AM_ManagedObject mo ON a.RESOURCEID = mo.RESOURCEID"
                    + " WHERE a." + q + "TenantID" + q + " = ?"
                    + " AND a." + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND a." + q + "SubscriptionID" + q + " <> ''"
                    + " AND a." + q + "IsDiscovered" + q + " = ?"
                    + (followersOnly ? followsTenantCondition("a.") : "")
                    + " AND a.RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                logTenantLookupSkipped("getGovernedSubscriptionMonitors", "No DB statement", tenantId, tenantResourceId);
                return governed;
            }
            ps.setString(1, tenantId);
            ps.setString(2, "True");
            ps.setLong(3, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                String displayName = rs.getString("DISPLAYNAME");
                // Keyed by the trimmed, lower-cased subscription ID, so a second monitor for the
                // same subscription replaces the first. Insertion order follows the rows.
                governed.put(subscriptionId.trim().toLowerCase(Locale.ENGLISH),
                        new String[]{String.valueOf(rs.getLong("RESOURCEID")),
                                StringUtils.isBlank(displayName) ? subscriptionId : displayName});
            }
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getGovernedSubscriptionMonitors()::TenantID::" + tenantId
                    + "::FollowersOnly::" + followersOnly + "::Subscription monitors following this tenant::" + governed.size());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getGovernedSubscriptionMonitors()::Could not read the tenant's subscription monitors::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return governed;
    }

    /**
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @param followersOnly    {@code true} to list only the monitors following the tenant
     * @return A comma-separated {@code "<displayName>(<resourceId>)"} rendering of the
     * discovered Subscription monitors of the tenant.
     */
    public static String getGovernedSubscriptionMonitorNames(String tenantId, long tenantResourceId, boolean followersOnly) {
        return getGovernedSubscriptionMonitorNames(getGovernedSubscriptionMonitors(tenantId, tenantResourceId, followersOnly));
    }

    /**
     * Formats the governed subscription monitors (see
     * {@link #getGovernedSubscriptionMonitors}) as a comma-separated
     * {@code "<displayName>(<resourceId>)"} rendering.
     *
     * @param governed the governed subscription monitors, subscription id (lower-case)
     *                 to {@code [resource id, display name]}
     * @return the rendered names, or an empty string when there are none
     */
    public static String getGovernedSubscriptionMonitorNames(Map<String, String[]> governed) {
        List<String> names = new ArrayList<>();
        if (governed != null) {
            for (String[] monitor : governed.values()) {
                // ["101","Prod"] renders as "Prod(101)".
                names.add(monitor[1] + "(" + monitor[0] + ")");
            }
        }
        return String.join(", ", names);
    }

    /**
     * Checks whether the tenant's identity arguments or its app key were changed.
     * The comparison is <b>case-insensitive</b>.
     *
     * @param oldProps the stored tenant monitor arguments, before the edit
     * @param newProps the resubmitted tenant monitor arguments
     * @return <code>true</code> if a present new value for any identity argument,
     * or for the app key, differs from the stored one; <code>false</code> otherwise
     * or when either argument set is missing
     */
    public static boolean isTenantIdentityChanged(Properties oldProps, Properties newProps) {
        if (oldProps == null || newProps == null) {
            return false;
        }
        // Only these two arguments and AppKey are compared; ClientID and OAuthVal are not.
        for (String argument : TENANT_IDENTITY_ARGUMENTS) {
            if (isSavedArgumentChanged(oldProps, newProps, argument)) {
                return true;
            }
        }
        return isSavedArgumentChanged(oldProps, newProps, "AppKey");
    }

    private static boolean isSavedArgumentChanged(Properties oldProps, Properties newProps, String argument) {
        String newValue = newProps.getProperty(argument);
        // An absent new value never counts as a change, and a missing old value compares as "".
        // Old "abc" and new "ABC" count as unchanged.
        return newValue != null
                && !newValue.equalsIgnoreCase(StringUtils.defaultString(oldProps.getProperty(argument)));
    }

    /**
     * Lists the {@code SubscriptionID}s the discovered Subscription monitors of a
     * tenant watch, whether or not they follow the tenant.
     *
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @return subscription ids (lower-case), or an empty set on a blank tenant
     * id or a failed lookup
     */
    public static Set<String> getMonitoredSubscriptionIds(String tenantId, long tenantResourceId) {
        Set<String> monitored = new HashSet<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("getMonitoredSubscriptionIds", "TenantID blank", tenantId, tenantResourceId);
                return monitored;
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            // Unlike getGovernedSubscriptionMonitors, this needs no follows condition and no
            // display-name join.
            String query = "SELECT " + q + "SubscriptionID" + q + " FROM " + argsTable
                    + " WHERE " + q + "TenantID" + q + " = ?"
                    + " AND " + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND " + q + "SubscriptionID" + q + " <> ''"
                    + " AND " + q + "IsDiscovered" + q + " = ?"
                    + " AND RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            if (ps == null) {
                logTenantLookupSkipped("getMonitoredSubscriptionIds", "No DB statement", tenantId, tenantResourceId);
                return monitored;
            }
            ps.setString(1, tenantId);
            ps.setString(2, "True");
            ps.setLong(3, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                if (StringUtils.isNotBlank(subscriptionId)) {
                    monitored.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getMonitoredSubscriptionIds()::Could not read the monitored subscriptions::Error - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitored;
    }

    /**
     * Maps every Subscription monitor to its managed state: a monitor is managed
     * when no {@code AM_UnManagedNodes} row references its resource id. A
     * subscription counts as managed when any of its monitors is managed.
     *
     * @param tenantResourceId the TENANT monitor's resource id; excluded
     * @return subscription id (lower-case) -&gt; {@code true} when any of its
     * monitors is managed, or {@code null} on a failed lookup
     */
    public static Map<String, Boolean> getSubscriptionMonitorStates(long tenantResourceId) {
        Map<String, Boolean> states = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            // Reads Subscription monitors of every tenant, excluding only the given resource. The
            // LEFT JOIN leaves RESID null for a monitor with no AM_UnManagedNodes row.
            String query = "SELECT a." + q + "SubscriptionID" + q + ", u.RESID FROM " + argsTable
                    + " a LEFT JOIN AM_UnManagedNodes"
                    + " u ON a.RESOURCEID = u.RESID"
                    + " WHERE a." + q + "SubscriptionID" + q + " IS NOT NULL"
                    + " AND a." + q + "SubscriptionID" + q + " <> ''"
                    + " AND a.RESOURCEID <> ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, tenantResourceId);
            rs = ps.executeQuery();
            while (rs.next()) {
                String subscriptionId = rs.getString("SubscriptionID");
                if (StringUtils.isBlank(subscriptionId)) {
                    continue;
                }
                boolean managed = rs.getObject("RESID") == null;
                // With logicalOr, one managed monitor makes the subscription managed; one
                // unmanaged and one managed monitor give true.
                states.merge(subscriptionId.trim().toLowerCase(Locale.ENGLISH), managed, Boolean::logicalOr);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId
                    + "::getSubscriptionMonitorStates()::Could not read the subscription monitors::Error - " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return states;
    }

    /**
     * Bulk-deletes the Subscription monitors by their ResIDs in one call.
     *
     * @param subscriptions    {@code resourceId -> displayName} of the
     *                         Subscription monitors to delete
     * @param namesByAuditKey  audit details keyed by audit key, one audit
     *                         written per entry with ".deleted" appended to the key
     * @param tenantResourceId the TENANT monitor's resource id
     * @param tenantMonitorName the TENANT monitor's display name, for auditing
     * @return the number of monitors deleted (0 when the delete throws)
     */
    public static int deleteSubscriptions(Map<Long, String> subscriptions, Map<String, List<String>> namesByAuditKey, long tenantResourceId, String tenantMonitorName) {
        try {
            if (subscriptions == null || subscriptions.isEmpty()) {
                return 0;
            }
            List<String> toDelete = new ArrayList<>();
            // IDs become strings for the bulk call.
            for (Long subscriptionResourceId : subscriptions.keySet()) {
                toDelete.add(String.valueOf(subscriptionResourceId));
            }
            DataCollectionDBUtil.deleteMonitor(toDelete.toArray(new String[0]), new Properties(), "MicrosoftAzure");
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::deleteSubscriptions()::Deleted Subscription monitors::" + toDelete.size() + "::ResIDs::" + toDelete);
            if (namesByAuditKey != null) {
                for (Map.Entry<String, List<String>> reason : namesByAuditKey.entrySet()) {
                    // Each audit key gets ".deleted" appended; the count returned is the number of
                    // IDs passed to the delete call.
                    auditDeletedMonitors("MicrosoftAzure", reason.getValue(), reason.getKey() + ".deleted", tenantResourceId, tenantMonitorName);
                }
            }
            return toDelete.size();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::deleteSubscriptions()::Could not delete the Subscription monitors::Error - " + e.getMessage());
            return 0;
        }
    }

    /**
     * Bulk-unmanages the Subscription monitors by their ResIDs in one call.
     *
     * @param subscriptions    {@code resourceId -> displayName} of the
     *                         Subscription monitors to unmanage
     * @param namesByAuditKey  audit details keyed by audit key
     * @param tenantResourceId the TENANT monitor's resource id
     * @param tenantMonitorName the TENANT monitor's display name, for auditing
     * @return the number of monitors unmanaged (0 when the call throws)
     */
    public static int unmanageSubscriptions(Map<Long, String> subscriptions, Map<String, List<String>> namesByAuditKey, long tenantResourceId, String tenantMonitorName) {
        try {
            if (subscriptions == null || subscriptions.isEmpty()) {
                return 0;
            }
            List<String> toUnmanage = new ArrayList<>();
            for (Long subscriptionResourceId : subscriptions.keySet()) {
                toUnmanage.add(String.valueOf(subscriptionResourceId));
            }
            DataCollectionControllerUtil.updateUnManageMonitors(toUnmanage.toArray(new String[0]), null);
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::unmanageSubscriptions()::Unmanaged Subscription monitors::" + subscriptions.size() + "::ResIDs::" + subscriptions.keySet());
            if (namesByAuditKey != null) {
                for (Map.Entry<String, List<String>> reason : namesByAuditKey.entrySet()) {
                    // Audit keys are used as given here, unlike in deleteSubscriptions.
                    auditDeletedMonitors("MicrosoftAzure", reason.getValue(), reason.getKey(), tenantResourceId, tenantMonitorName);
                }
            }
            return subscriptions.size();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::unmanageSubscriptions()::Could not unmanage the Subscription monitors::Error - " + e.getMessage());
            return 0;
        }
    }

    /**
     * Copies the tenant monitor's saved identity arguments (and, outside OAuth
     * mode, its app key) onto the discovered Subscription monitors of the same
     * tenant and discovery mode.
     *
     * @param tenantProps      the tenant monitor's saved arguments
     * @param tenantId         the tenant's id
     * @param tenantResourceId the TENANT monitor's resource id; self-excluded
     * @return the number of updated Subscription monitors, 0 when skipped, or
     * {@code null} on a failed write
     */
    public static Integer propagateTenantIdentity(Properties tenantProps, String tenantId, long tenantResourceId) {
        PreparedStatement ps = null;
        try {
            if (tenantProps == null || StringUtils.isBlank(tenantId)) {
                logTenantLookupSkipped("propagateTenantIdentity", tenantProps == null ? "Tenant row not readable" : "TenantID blank", tenantId, tenantResourceId);
                return 0;
            }
            List<String> columns = new ArrayList<>();
            List<String> values = new ArrayList<>();
            // OnboardingType is always set to "Subscription" and is the first SET column, so the
            // column list is never empty.
            columns.add("OnboardingType");
            values.add("Subscription");
            boolean isTenantOAuth = "AzureOAuth".equalsIgnoreCase(tenantProps.getProperty("DiscoveryMode"));
            String tenantDiscoveryMode = isTenantOAuth ? "AzureOAuth" : "AzureSPApp";
            List<String> identityArguments = new ArrayList<>(Arrays.asList(TENANT_IDENTITY_ARGUMENTS));
            // SP-app mode adds ClientID and OAuth mode adds OAuthVal. Blank tenant values are
            // skipped, so they never blank the targets.
            identityArguments.addAll(Arrays.asList(isTenantOAuth ? TENANT_IDENTITY_ARGUMENTS_OAUTH : TENANT_IDENTITY_ARGUMENTS_SPAPP));
            for (String argument : identityArguments) {
                String value = tenantProps.getProperty(argument);
                if (StringUtils.isBlank(value)) {
                    continue;
                }
                columns.add(argument);
                values.add(value);
            }
            String q = DBQueryUtil.getSpecialCharToAppend();
            String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
            String appKey = tenantProps.getProperty("AppKey");
            // The app key is written only outside OAuth mode, and only when it is non-blank.
            boolean includeCredential = !isTenantOAuth && StringUtils.isNotBlank(appKey);
            StringBuilder query = new StringBuilder("UPDATE ").append(argsTable).append(" SET ");
            for (int index = 0; index < columns.size(); index++) {
                query.append(index > 0 ? ", " : "").append(q).append(columns.get(index)).append(q).append(" = ?");
            }
            if (includeCredential) {
                // The AppKey placeholder sits inside the fragment DBQueryUtil.encode returns, and
                // the plain key is bound to it below.
                query.append(columns.isEmpty() ? "" : ", ").append(q).append("AppKey").append(q).append(" = ").append(DBQueryUtil.encode("?"));
            }
            query.append(" WHERE ").append(q).append("TenantID").append(q).append(" = ?");
            query.append(" AND ").append(q).append("SubscriptionID").append(q).append(" IS NOT NULL");
            query.append(" AND ").append(q).append("SubscriptionID").append(q).append(" <> ''");
            query.append(" AND ").append(q).append("IsDiscovered").append(q).append(" = ?");
            // Only monitors in the tenant's own discovery mode are updated, so an OAuth tenant
            // leaves SP-app subscriptions untouched.
            query.append(" AND ").append(q).append("DiscoveryMode").append(q).append(" = ?");
            query.append(" AND RESOURCEID <> ?");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (ps == null) {
                logTenantLookupSkipped("propagateTenantIdentity", "No DB statement", tenantId, tenantResourceId);
                return 0;
            }
            // Binding follows the SET order, then the WHERE order. With TenantID, AzureAccountType
            // and ClientID set in SP-app mode, placeholders 1 to 4 take the values, 5 the app key,
            // 6 the tenant, 7 "True", 8 the mode and 9 the tenant resource ID.
            int parameter = 1;
            for (String value : values) {
                ps.setString(parameter++, value);
            }
            if (includeCredential) {
                ps.setString(parameter++, appKey);
            }
            ps.setString(parameter++, tenantId);
            ps.setString(parameter++, "True");
            ps.setString(parameter++, tenantDiscoveryMode);
            ps.setLong(parameter, tenantResourceId);
            int updated = ps.executeUpdate();
            AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::propagateTenantIdentity()::TenantID::" + tenantId + "::Subscription monitors re-asserted::" + updated);
            return updated;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + tenantResourceId + "::propagateTenantIdentity()::Could not re-assert the tenant identity::Error - " + e.getMessage());
            return null;
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
    }

    /**
     * Lists the tags of the subscription's resource groups.
     *
     * @param apiProps               API properties.
     * @param azureManagementAPIHost API host.
     * @param isOAuthMode            Discovery mode (OAuth or SP App).
     * @param providerId             Provider ID.
     * @param proxyChecks            Proxy details if configured.
     * @param subscriptionId         Subscription whose resource groups are listed.
     * @param resourceId             The monitor's resource id, for logging.
     * @return Map of lower-case resource group name -> lower-case-keyed tags, or null
     * on a blank subscription id or a failed/partial read.
     */
    public static Map<String, Map<String, String>> getResourceGroupTags(Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, String subscriptionId, long resourceId) {
        Map<String, Map<String, String>> resourceGroupTags = new HashMap<>();
        try {
            if (StringUtils.isBlank(subscriptionId)) {
                return null;
            }
            String url = "/subscriptions/##subscriptionId##/resourcegroups?api-version=2021-04-01".replace("##subscriptionId##", subscriptionId);
            // Clears any flag left by an earlier request, so only this listing decides
            // completeness.
            apiProps.remove("isListIncomplete");
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", url, isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
            if (StringUtils.isBlank(response)) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::No response for the resource groups list, tag-based removal stands down this cycle::SubscriptionID::" + subscriptionId);
                return null;
            }
            JSONArray groups = getJSONArrayOfResourcesFromRequest(new JSONObject(response), apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
            // A partial group list would treat the missing groups as untagged, so null is returned
            // instead.
            if ("true".equals(String.valueOf(apiProps.get("isListIncomplete")))) {
                AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::The resource group list came back partial, tag-based removal stands down this cycle::SubscriptionID::" + subscriptionId + "::Groups read::" + groups.length());
                return null;
            }
            for (int index = 0; index < groups.length(); index++) {
                JSONObject group = groups.optJSONObject(index);
                if (group == null) {
                    continue;
                }
                String name = group.optString("name");
                JSONObject tagsJson = group.optJSONObject("tags");
                // Groups without a name or without tags are left out; an absent group contributes
                // no tags.
                if (StringUtils.isBlank(name) || tagsJson == null || tagsJson.length() == 0) {
                    continue;
                }
                resourceGroupTags.put(name.toLowerCase(Locale.ENGLISH), toLowerCaseKeyedTags(tagsJson));
            }
            return resourceGroupTags;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getResourceGroupTags()::Error listing resource group tags::Error - " + e.getMessage());
            return null;
        }
    }

	/**
	 * Parses the tag filter text (one line per tag key: "key>>>V1###V2") into a map of lower-cased
	 * tag key to its distinct non-blank values. Malformed lines are skipped.
	 */
	public static Map<String,List<String>> parseTagFilterExpression(String tagExpression) {
		Map<String,List<String>> parsed = new LinkedHashMap<>();
		if (StringUtils.isBlank(tagExpression)) {
			return parsed;
		}
		// Lines end at LF, CRLF or a lone CR.
		String[] lines = tagExpression.split("\\r?\\n|\\r");
		for (String rawLine : lines) {
			// Leading whitespace and trailing line breaks are removed; other trailing spaces stay
			// in the values.
			String line = StringUtils.stripEnd(StringUtils.stripStart(rawLine, null), "\r\n");
			if (StringUtils.isBlank(line)) {
				continue;
			}
			int separator = line.indexOf(">>>");
			if (separator < 0) {
				AMLog.logCloudMonitorInfo("Azure::parseTagFilterExpression()::Malformed line (no '>>>'), skipping: "+line);
				continue;
			}
			// The line is split at the first ">>>"; the key is trimmed and lower-cased, while the
			// values keep their case.
			String tagKey = line.substring(0, separator).trim().toLowerCase(Locale.ENGLISH);
			String tagValues = line.substring(separator + ">>>".length());
			if (StringUtils.isBlank(tagKey) || StringUtils.isBlank(tagValues)) {
				continue;
			}
			List<String> allowedValues = parsed.computeIfAbsent(tagKey, key -> new ArrayList<>());
			// The -1 limit keeps empty tokens, which the blank check then drops.
			// "Env>>>Prod###Dev###Prod" gives env=[Prod, Dev], and repeated key lines merge into
			// one list.
			for (String token : tagValues.split(Pattern.quote("###"), -1)) {
				if (StringUtils.isNotBlank(token) && !allowedValues.contains(token)) {
					allowedValues.add(token);
				}
			}
		}
		return parsed;
	}

	/**
	 * Reads the monitor's poll and discovery intervals from AM_ScriptArgs as {POLLINTERVAL, DISCOVERINTERVAL}.
	 * Returns null when no row exists or the lookup fails.
	 */
	public static int[] getMonitorIntervals(long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT POLLINTERVAL, DISCOVERINTERVAL FROM AM_ScriptArgs WHERE RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// A NULL column reads as 0.
			return new int[]{rs.getInt("POLLINTERVAL"), rs.getInt("DISCOVERINTERVAL")};
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getMonitorIntervals()::Could not read the intervals::Error - "+e.getMessage());
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Pushes the Tenant's polling interval down to every discovered Subscription monitor that follows that
	 * tenant. TenantID is the link (the tenant's own row is excluded via RESOURCEID <> tenantResourceId); when
	 * the Tenant carries a DISCOVERINTERVAL it is cascaded as well, otherwise each subscription's own discovery
	 * interval is left untouched. Returns the number of subscription monitors updated.
	 */
	public static int propagateTenantIntervals(String tenantId, long tenantResourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (StringUtils.isBlank(tenantId)) {
				return 0;
			}
			int[] intervals = getMonitorIntervals(tenantResourceId);
			// Nothing happens when the tenant has no row or its poll interval is 0 or less.
			if (intervals == null || intervals[0] <= 0) {
				return 0;
			}
			String q = DBQueryUtil.getSpecialCharToAppend();
			String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
			StringBuilder select = new StringBuilder("SELECT a.RESOURCEID FROM ").append(argsTable).append(" a");
			select.append(" WHERE a.").append(q).append("TenantID").append(q).append(" = ?");
			select.append(" AND a.").append(q).append("SubscriptionID").append(q).append(" IS NOT NULL");
			select.append(" AND a.").append(q).append("SubscriptionID").append(q).append(" <> ''");
			select.append(" AND a.").append(q).append("IsDiscovered").append(q).append(" = ?");
			select.append(followsTenantCondition("a.")).append(" AND a.RESOURCEID <> ?");
			ps = AMConnectionPool.getPreparedStatement(select.toString());
			if (ps == null) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::Could not get a prepared statement::TenantID::"+tenantId);
				return 0;
			}
			ps.setString(1, tenantId);
			ps.setString(2, "True");
			ps.setLong(3, tenantResourceId);
			rs = ps.executeQuery();
			List<String> followerIds = new ArrayList<>();
			// Followers are collected first, so the update can name them by ID.
			while (rs.next()) {
				followerIds.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
			if (followerIds.isEmpty()) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::TenantID::"+tenantId+"::No Subscription monitor follows this tenant");
				return 0;
			}
			// The intervals are ints read from the database and go into the SQL text directly; {5,
			// 0} gives "UPDATE AM_ScriptArgs SET POLLINTERVAL = 5 WHERE RESOURCEID IN (101,102)".
			StringBuilder update = new StringBuilder("UPDATE AM_ScriptArgs SET POLLINTERVAL = ").append(intervals[0]);
			if (intervals[1] > 0) {
				update.append(", DISCOVERINTERVAL = ").append(intervals[1]);
			}
			update.append(" WHERE RESOURCEID IN (").append(String.join(",", followerIds)).append(")");
			int updated = AMConnectionPool.executeUpdateStmt(update.toString());
			// The same statement is also passed to EnterpriseUtil.addUpdateQueryToFile.
			EnterpriseUtil.addUpdateQueryToFile(update.toString());
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::TenantID::"+tenantId+"::PollInterval::"+intervals[0]+"::DiscoverInterval::"+intervals[1]+"::Subscription monitors updated::"+updated);
			return updated;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::Could not propagate the intervals::Error - "+e.getMessage());
			return 0;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * True when this monitor is a discovered one and another monitor with the same TenantID has
	 * OnboardingType "Tenant".
	 */
	public static boolean isTenantGovernedSubscription(String tenantId, long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (StringUtils.isBlank(tenantId)) {
				return false;
			}
			String q = DBQueryUtil.getSpecialCharToAppend();
			String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
			// Counts the tenant's Tenant rows other than this monitor; the EXISTS makes the count
			// 0 unless this monitor's IsDiscovered is "True".
			String query = "SELECT COUNT(*) FROM "+argsTable+" WHERE "+q+"TenantID"+q+" = ? AND "+q+"OnboardingType"+q+" = ? AND RESOURCEID <> ?"+
					" AND EXISTS (SELECT 1 FROM "+argsTable+" s WHERE s.RESOURCEID = ? AND s."+q+"IsDiscovered"+q+" = ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, tenantId);
			ps.setString(2, "Tenant");
			ps.setLong(3, resourceId);
			ps.setLong(4, resourceId);
			ps.setString(5, "True");
			rs = ps.executeQuery();
			int tenantMonitors = rs.next() ? rs.getInt(1) : 0;
			return tenantMonitors > 0;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::isTenantGovernedSubscription()::Could not resolve the tenant link::Error - "+e.getMessage());
			return false;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Whether another monitor with OnboardingType 'Tenant' exists for the same TenantID. Returns null
	 * when the tenant is blank or the lookup could not be made.
	 */
	public static Boolean hasTenantMonitor(String tenantId, long resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (StringUtils.isBlank(tenantId)) {
				logTenantLookupSkipped("hasTenantMonitor", "TenantID blank", tenantId, resourceId);
				return null;
			}
			String q = DBQueryUtil.getSpecialCharToAppend();
			String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
			String query = "SELECT COUNT(*) FROM "+argsTable+" WHERE "+q+"TenantID"+q+" = ? AND "+q+"OnboardingType"+q+" = ? AND RESOURCEID <> ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			if (ps == null) {
				logTenantLookupSkipped("hasTenantMonitor", "No DB statement", tenantId, resourceId);
				return null;
			}
			ps.setString(1, tenantId);
			ps.setString(2, "Tenant");
			ps.setLong(3, resourceId);
			rs = ps.executeQuery();
			// false only when the count ran and found none; a blank tenant, a missing statement or
			// a failure gives null.
			if (rs != null && rs.next()) {
				return rs.getInt(1) > 0;
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::hasTenantMonitor()::Could not check for the Tenant monitor::TenantID::"+tenantId+"::Error - "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Reads the subscriptions recorded for this monitor in its latest collection as
	 * subscriptionId -> subscription name. "N.D" and blank names fall back to the id.
	 */
	public static LinkedHashMap<String,String> getRecordedSubscriptions(long resourceId) {
		LinkedHashMap<String,String> recorded = new LinkedHashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Uses the first table in the current "Subscriptions" table list.
			String table = (String) ConfMonitorUtil.getInstance().getCurrentTable("MicrosoftAzure", "Subscriptions").get(0);
			String q = DBQueryUtil.getSpecialCharToAppend();
			String query = "SELECT "+q+"SubscriptionId"+q+", "+q+"SubscriptionName"+q+" FROM "+table+
					" WHERE RESOURCEID = ? AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM "+table+" WHERE RESOURCEID = ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			if (ps == null) {
				return recorded;
			}
			ps.setLong(1, resourceId);
			ps.setLong(2, resourceId);
			rs = ps.executeQuery();
			while (rs.next()) {
				String subId = rs.getString("SubscriptionId");
				if (StringUtils.isBlank(subId)) {
					continue;
				}
				String subName = rs.getString("SubscriptionName");
				if (StringUtils.isBlank(subName) || "N.D".equals(subName)) {
					subName = subId;
				}
				// IDs are trimmed but keep their case; a repeated ID keeps its first position and
				// takes the last name.
				recorded.put(subId.trim(), subName);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getRecordedSubscriptions()::Could not read the recorded subscriptions::Error - "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return recorded;
	}

	/**
	 * Whether the cached tag map for this scope was capped by the key/value limits.
	 */
	public static boolean isCachedTagMapTruncated(String tenantId, String cacheSubscriptionId) {
		try {
			// The key is built exactly as the writer builds it.
			return TRUNCATED_TAG_CACHE_KEYS.contains(buildTagCacheKey(tenantId, cacheSubscriptionId));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::isCachedTagMapTruncated()::Error reading the cache::Error - "+e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the cached tag list for the given tag scope (subscription or tenant), or null when
	 * nothing is cached.
	 */
	public static LinkedHashMap<String,List<String>> getCachedTagMap(String tenantId, String cacheSubscriptionId){
		try {
			// A hit also moves the entry to the most recently used end.
			return TAG_LIST_CACHE.get(buildTagCacheKey(tenantId, cacheSubscriptionId));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureResourcesUtil::getCachedTagMap()::Error reading the cache::Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Cache key for a tag list: the tenant plus the scoped subscription, or the tenant alone when no
	 * subscription is given, lower-cased.
	 */
	private static String buildTagCacheKey(String tenantId, String subscriptionId){
		// Tenant "T" with subscription "S" gives "t_s"; a blank subscription gives "t"; a null
		// tenant gives "" or "_s".
		String key = StringUtils.isBlank(subscriptionId)
				? StringUtils.defaultString(tenantId)
				: StringUtils.defaultString(tenantId)+"_"+subscriptionId;
		return key.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Queries Azure Resource Graph for all resource tags across the given subscriptions and returns a
	 * map of tag key to deduplicated list of tag values, serving and filling a per-scope cache. Each tag key
	 * is capped at the per-key value limit and the number of keys at the listed-keys limit. Blank and excluded
	 * tag keys are skipped. Returns null when the query fails.
	 */
	public static LinkedHashMap<String,List<String>> queryResourceGraphTagMap(Properties apiProps, String azureManagementAPIHost, boolean isOAuthMode, long providerId, HashMap<String, Properties> proxyChecks, List<String> subscriptionIds, long resourceId, String tenantId, String cacheSubscriptionId, boolean forceRefresh){
		try {
			// Null gives an empty map that is not cached; an empty list leaves the query unscoped,
			// covering every visible subscription.
			if(subscriptionIds == null) {
				return new LinkedHashMap<>();
			}
			String cacheKey = buildTagCacheKey(tenantId, cacheSubscriptionId);
			if (!forceRefresh) {
				LinkedHashMap<String,List<String>> cachedTagMap = getCachedTagMap(tenantId, cacheSubscriptionId);
				if (cachedTagMap != null) {
					// A capped map served from the cache sets isListIncomplete again, so the
					// caller still sees the cap.
					if (isCachedTagMapTruncated(tenantId, cacheSubscriptionId)) {
						apiProps.put("isListIncomplete", "true");
					}
					return cachedTagMap;
				}
			}
			long startTime = System.currentTimeMillis();
			// A matching scoped entry replaces the global patterns entirely; null means no scoped
			// entry matched.
			List<Pattern> excludePatterns = getScopedExcludedTagKeyPatterns(resourceId, tenantId, cacheSubscriptionId);
			if (excludePatterns == null) {
				excludePatterns = getExcludedTagKeyPatterns(resourceId);
			}
			//The per-key value set is capped one above the limit so an exactly-at-the-limit key (complete)
			//stays distinguishable from an above-the-limit key (truncated).
			String kqlQuery = "Resources | union ResourceContainers | where isnotempty(tags) | mv-expand tags | extend rawTagKey = tostring(bag_keys(tags)[0]) | extend tagValue = tostring(tags[rawTagKey]) | extend lowerTagKey = tolower(rawTagKey) | where isnotempty(lowerTagKey) and isnotempty(tagValue) | distinct lowerTagKey, tagValue, rawTagKey | summarize tagValues = make_set(tagValue, ##tagValuesLimit##), tagKey = min(rawTagKey) by lowerTagKey | project tagKey, tagValues | order by tagKey asc"
					.replace("##tagValuesLimit##", String.valueOf(getTagValuesPerKeyLimit()+1));
			// Reads at most 20 pages, and stops paging once enough non-excluded keys have been
			// seen.
			JSONArray tagAggregateArray = queryResourceGraphRows(apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, subscriptionIds, kqlQuery, 20, tagKeysLimitFilled(excludePatterns), resourceId);
			if (tagAggregateArray == null) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::queryResourceGraphTagMap()::Resource Graph query failed::Subscriptions::"+(subscriptionIds.isEmpty() ? "All" : String.valueOf(subscriptionIds.size()))+"::TimeMs::"+(System.currentTimeMillis() - startTime)+"::Error - "+apiProps.getProperty("error"));
				return null;
			}
			LinkedHashMap<String,List<String>> tagMap = new LinkedHashMap<>();
			int excludedTagKeyCount = 0;
			for (int index = 0; index < tagAggregateArray.length(); index++) {
				JSONObject tagAggregate = tagAggregateArray.optJSONObject(index);
				if(tagAggregate == null) {
					continue;
				}
				String tagKey = tagAggregate.optString("tagKey");
				if(StringUtils.isBlank(tagKey)) {
					continue;
				}
				if(isExcludedTagKey(tagKey, excludePatterns)) {
					excludedTagKeyCount++;
					continue;
				}
				// Keys past the listed limit are skipped and flagged; keys already present still
				// merge.
				if(tagMap.size() >= getTagKeysListedLimit() && !tagMap.containsKey(tagKey)) {
					apiProps.put("isListIncomplete", "true");
					continue;
				}
				List<String> tagValues = new ArrayList<>();
				JSONArray tagValuesArray = tagAggregate.optJSONArray("tagValues");
				//The value set exceeded the per-key limit, so the list is marked incomplete
				if(tagValuesArray != null && tagValuesArray.length() > getTagValuesPerKeyLimit()) {
					apiProps.put("isListIncomplete", "true");
				}
				// Keeps at most the per-key limit of distinct non-blank values; with a limit of
				// 500 and 501 values returned, 500 are kept and the flag above is set.
				for (int vIndex = 0; tagValuesArray != null && vIndex < tagValuesArray.length() && tagValues.size() < getTagValuesPerKeyLimit(); vIndex++) {
					String tagValue = tagValuesArray.optString(vIndex);
					if(StringUtils.isNotBlank(tagValue) && !tagValues.contains(tagValue)) {
						tagValues.add(tagValue);
					}
				}
				// Two rows with the same tagKey merge their values without duplicates.
				List<String> existingTagValues = tagMap.get(tagKey);
				if(existingTagValues == null) {
					tagMap.put(tagKey, tagValues);
				}
				else {
					for (String tagValue : tagValues) {
						if(!existingTagValues.contains(tagValue)) {
							existingTagValues.add(tagValue);
						}
					}
				}
			}
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::queryResourceGraphTagMap()::Subscriptions::"+(subscriptionIds.isEmpty() ? "All" : String.valueOf(subscriptionIds.size()))+"::Rows::"+tagAggregateArray.length()+"::Keys::"+tagMap.size()+"::Excluded::"+excludedTagKeyCount+"::Exclude patterns::"+excludePatterns.size()+"::TimeMs::"+(System.currentTimeMillis() - startTime));
			// Empty maps are not cached, so the next call queries again.
			if(!tagMap.isEmpty()) {
				TAG_LIST_CACHE.put(cacheKey, tagMap);
				// The marker follows whatever isListIncomplete holds in apiProps at this point.
				if("true".equals(String.valueOf(apiProps.get("isListIncomplete")))) {
					TRUNCATED_TAG_CACHE_KEYS.add(cacheKey);
				} else {
					TRUNCATED_TAG_CACHE_KEYS.remove(cacheKey);
				}
			}
			return tagMap;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::queryResourceGraphTagMap()::Error querying Resource Graph::Error - "+e.getMessage());
			return null;
		}
	}

	/**
	 * Queries Azure Resource Graph for per-subscription tag facets.
	 *
	 * <p>Returns a map of SubscriptionID → (tag key → set of values). Subscription IDs and tag
	 * keys are stored lower-cased; values are kept as returned.</p>
	 *
	 * <p>If {@code tagKeys} is non-empty, only those keys are reported. Otherwise all tag keys
	 * returned by Resource Graph are included. Tag values are deduplicated per
	 * (subscription, key) using a {@link java.util.HashSet}.</p>
	 *
	 * @param prop                Properties carrying the auth details; also receives the error and
	 *                            incomplete-list flags
	 * @param azureManagementAPIHost  Azure Management host
	 * @param isOAuthCredential   true if OAuth is used
	 * @param providerId          OAuth provider ID
	 * @param apiCacheForOAuthTestDB passed through to the request
	 * @param tagKeys             tag keys to scope the query to (empty = all keys)
	 * @return map<subscriptionId (lower-case), map<tagKey (lower-case), set<tagValue>>>;
	 *         null when the query fails or its result is incomplete
	 */
    public static Map<String, Map<String, Set<String>>> querySubscriptionTagMap(Properties prop, String azureManagementAPIHost, boolean isOAuthCredential, long providerId, HashMap<String,Properties> apiCacheForOAuthTestDB, Collection<String> tagKeys, long resourceId) {
		try {
			long methodStartTs = System.currentTimeMillis();
			// One Resource Graph query with no subscription scope covers all visible subscriptions.
			// KQL: expand tags per-resource and list distinct values grouped by subscription.
			String tagsKq1Predicate = "";
			// in~ matches keys ignoring case.
			if(tagKeys != null && !tagKeys.isEmpty()) {
				// Escape backslashes and single quotes so each key stays a single KQL string literal.
				String kql1Values = tagKeys.stream()
						.map(key -> "'" + key.replace("\\", "\\\\").replace("'", "\\'") + "'")
						.collect(Collectors.joining(", "));
				// A key o'k becomes 'o\'k'. Backslashes are doubled before quotes are escaped, so
				// an added escape is not doubled again.
				tagsKq1Predicate = " | where tagKey in~ (" + kql1Values + ")";
			}
			String query = "Resources"
				+ " | union ResourceContainers"
				+ " | where isnotempty(tags)"
				+ " | mv-expand tags"
				+ " | extend rawTagKey = tostring(bag_keys(tags)[0])"
				+ " | extend tagValue = tostring(tags[rawTagKey])"
				+ " | extend tagKey = tolower(rawTagKey)"
				+ " | where isnotempty(tagKey) and isnotempty(tagValue)"
				+ tagsKq1Predicate
				+ " | distinct subscriptionId, tagKey, tagValue"
				+ " | order by subscriptionId asc, tagKey asc, tagValue asc";

			// Unscoped, up to 100 pages, with no stopping predicate.
			JSONArray returnedRows = queryResourceGraphRows(prop, azureManagementAPIHost, isOAuthCredential, providerId, apiCacheForOAuthTestDB, new ArrayList<>(), query, 100, null, resourceId);
			if(returnedRows == null) {
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::querySubscriptionTagMap()::Resource Graph query failed::TimeMs::" + (System.currentTimeMillis() - methodStartTs) + "::Error - " + prop.getProperty("error"));
				return null;
			}
			// Set by queryResourceGraphRows when pages were left unread or Azure truncated the
			// result.
			if("true".equals(String.valueOf(prop.get("isListIncomplete")))) {
				// A partial tag map would drop the subscriptions (and their tag keys) that
				// were not returned, so tag filtering stands down this cycle.
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::querySubscriptionTagMap()::Result was incomplete, tag filtering stands down this cycle::Rows::" + returnedRows.length() + "::TimeMs::" + (System.currentTimeMillis() - methodStartTs));
				return null;
			}

			Map<String, Map<String, Set<String>>> resultMap = new HashMap<>();
			for(int index = 0; index < returnedRows.length(); index++) {
				JSONObject row = returnedRows.optJSONObject(index);
				if(row == null) {
					continue;
				}
				// Rows without a subscription or a key are skipped; IDs and keys are trimmed and
				// lower-cased.
				String subId = StringUtils.trimToEmpty(row.optString("subscriptionId")).toLowerCase(Locale.ENGLISH);
				String tagKey = StringUtils.trimToEmpty(row.optString("tagKey")).toLowerCase(Locale.ENGLISH);
				if(subId.isEmpty() || tagKey.isEmpty()) {
					continue;
				}
				// Values keep their case, and the HashSet removes repeats.
				String tagValue = StringUtils.defaultString(row.optString("tagValue"));
				resultMap.computeIfAbsent(subId, k -> new HashMap<>())
						.computeIfAbsent(tagKey, k -> new HashSet<>())
						.add(tagValue);
			}
			if(CloudUtility.disableLoggingResponseOver3Hrs()) {
				List<String> subListRawString = new ArrayList<>();
				resultMap.forEach((subId, tagMap) -> subListRawString.add("Listed::SubscriptionID::" + subId + "::Tags::" + tagMap));
				logDetailedList(resourceId,"querySubscriptionTagMap","Tags beneath subscriptions",query,subListRawString);
			}
			AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::querySubscriptionTagMap()::Rows::" + returnedRows.length() + "::Tagged subscriptions::" + resultMap.size() + "::TimeMs::" + (System.currentTimeMillis() - methodStartTs));
			return resultMap;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::querySubscriptionTagMap()::Could not read the tenant's tags::Error - "+e.getMessage());
			return null;
		}
	}


	/*
	 * Executes a Resource Graph query, pulling successive pages via $skipToken until Azure reports
	 * the final page, the caller's limit is filled or maxPages is reached. An empty subscription
	 * list leaves the query unscoped.
	 *
	 * Returns the gathered rows, or null when the very first request produced no usable response.
	 * Whenever the rows returned may be only part of the result, prop's isListIncomplete is set
	 * to "true".
	 */
	private static JSONArray queryResourceGraphRows(Properties prop, String azureManagementAPIHost, boolean isOAuthCredential, long providerId, HashMap<String,Properties> apiCacheForOAuthTestDB, List<String> subscriptions, String query, int maxPages, java.util.function.Predicate<JSONArray> limitSatisfied, long resourceId) {
		JSONArray aggregated = new JSONArray();
		String skipToken = null;
		for (int page = 1; page <= maxPages; page++) {
			JSONObject requestPayload = new JSONObject();
			// Scope is omitted for an empty list.
			if (!subscriptions.isEmpty()) {
				requestPayload.put("subscriptions", new JSONArray(subscriptions));
			}
			requestPayload.put("query", query);
			JSONObject options = new JSONObject();
			options.put("resultFormat", "objectArray");
			// Each page asks for up to 1000 rows, so 2500 rows take three pages.
			options.put("$top", 1000);
			if (StringUtils.isNotBlank(skipToken)) {
				options.put("$skipToken", skipToken);
			}
			requestPayload.put("options", options);

			String responseString = CloudUtility.getResponse(azureManagementAPIHost, "P", "/providers/Microsoft.ResourceGraph/resources?api-version=2021-03-01", isOAuthCredential, providerId, apiCacheForOAuthTestDB, requestPayload, false,prop, true);
			if (StringUtils.isBlank(responseString)) {
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::queryResourceGraphRows()::No response from Resource Graph::Page::" + page + "::Subscriptions::" + (subscriptions.isEmpty() ? "All" : String.valueOf(subscriptions.size())));
				// Page 1 failing means there is nothing to work with, so null is returned.
				// A later page failing keeps the rows already gathered from earlier pages
				// and marks the list incomplete.
				if (page > 1) {
					prop.put("isListIncomplete", "true");
				}
				// A failure on the first page gives null; a later failure keeps the earlier rows
				// and marks the list incomplete.
				return page == 1 ? null : aggregated;
			}
			JSONObject responseJson = new JSONObject(responseString);
			JSONArray rows = responseJson.optJSONArray("data");
			if (rows == null) {
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::queryResourceGraphRows()::Response carried no 'data' array::Page::" + page + "::Response::" + responseString);
				if (page > 1) {
					prop.put("isListIncomplete", "true");
				}
				return page == 1 ? null : aggregated;
			}
			for (int idx = 0; idx < rows.length(); idx++) {
				// opt keeps each row as returned, whatever its JSON type.
				aggregated.put(rows.opt(idx));
			}

			// A missing token gives "", which ends paging.
			skipToken = responseJson.optString("$skipToken");
			if (StringUtils.isBlank(skipToken)) {
				if("true".equalsIgnoreCase(responseJson.optString("resultTruncated"))) {
					// Azure flagged that the result was truncated. With no further skipToken we can't
					// advance — mark the list incomplete so the caller is aware of potential gaps.
					prop.put("isListIncomplete", "true");
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::queryResourceGraphRows()::Azure truncated the result::Pages::" + page + "::Rows::" + aggregated.length());
				}
				return aggregated;
			}

			// Give up on further pages as soon as the caller's limit is filled or the page cap is reached.
			boolean filled = limitSatisfied != null && limitSatisfied.test(rows);
			// The predicate sees only this page's rows and keeps its own running count. Stopping
			// here while a token is still present marks the list incomplete.
			if (filled || page == maxPages) {
				// Partial success: rows are still returned, but more were available.
				prop.put("isListIncomplete", "true");
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::queryResourceGraphRows()::Stopped " + (filled ? "once the caller's limit was filled" : "at the page cap") + " with more still available::Pages::" + page + "::MaxPages::" + maxPages + "::Rows::" + aggregated.length() + "::TotalRecords::" + responseJson.optLong("totalRecords"));
				return aggregated;
			}
		}
		// Every pass returns before the loop ends, so this is reached only when maxPages is below
		// 1, and then the array is empty.
		return aggregated;
	}


	/*
	 * Reads am.azure.exclude.prepopulate.tags.keys.regex -- a '/'-separated list of regex
	 * patterns. Returns the compiled list, or an empty list when the property is unset
	 * or when the DB read fails (an empty exclusion list means nothing is excluded).
	 * Only the first getTagFiltersLimit() patterns are used. Patterns that won't
	 * compile are skipped and logged rather than failing the whole cycle.
	 */
	private static List<Pattern> getExcludedTagKeyPatterns(long resourceId) {
		List<Pattern> excludePatterns = new ArrayList<>();
		String propertyValue = null;
		try {
			propertyValue = DBUtil.getGlobalConfigValue("am.azure.exclude.prepopulate.tags.keys.regex");
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::getExcludedTagKeyPatterns()::Could not read 'am.azure.exclude.prepopulate.tags.keys.regex'::Error - " + e.getMessage());
            return excludePatterns;
        }
        if (StringUtils.isBlank(propertyValue)) {
            return excludePatterns;
        }
        // Patterns are separated by '/', so a pattern cannot contain that character.
        String[] patternsArray = propertyValue.split(Pattern.quote("/"));
        int considered = 0;
        for (String patternString : patternsArray) {
            if (StringUtils.isBlank(patternString)) {
                continue;
            }
            considered++;
            // Only non-blank entries count; with a limit of 20 and 25 entries, the first 20 are
            // considered, including any that then fail to compile.
            if (considered > getTagFiltersLimit()) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::getExcludedTagKeyPatterns()::Honouring only the first " + getTagFiltersLimit() + " patterns, the rest are ignored::Configured::" + patternsArray.length + "::Compiled::" + excludePatterns.size());
                break;
            }
            try {
                // Each pattern is trimmed and compiled case-insensitive.
                excludePatterns.add(Pattern.compile(patternString.trim(), Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::getExcludedTagKeyPatterns()::Skipping a pattern that will not compile::Pattern::" + patternString + "::Error - " + e.getMessage());
            }
        }
        return excludePatterns;
    }


	/*
	 * True when the tag key matches any exclusion pattern. Patterns use
	 * Matcher#matches(), so they must describe the WHOLE key; add a
	 * leading/trailing '.*' to match a substring.
	 */
	private static boolean isExcludedTagKey(String tagKey, List<Pattern> excludePatterns) {
        for (Pattern excludePattern : excludePatterns) {
            // matches() requires the whole key to fit the pattern.
            if (excludePattern.matcher(tagKey).matches()) {
                return true;
            }
        }
        return false;
    }


	/*
	 * Page predicate for bounded queries. Counts the rows of each page whose tag key is
	 * non-blank and not excluded, and reports the limit as filled once the running count
	 * reaches getTagKeysListedLimit(). The counter is per predicate instance.
	 */
	private static java.util.function.Predicate<JSONArray> tagKeysLimitFilled(List<Pattern> excludePatterns) {
        // The counter lives in the returned predicate, so each query starts from 0. It counts
        // rows, and the grouped tag query yields one row per key.
        AtomicInteger listedKeys = new AtomicInteger();
        return rows -> {
            for (int index = 0; index < rows.length(); index++) {
                JSONObject row = rows.optJSONObject(index);
                String tagKey = row == null ? null : row.optString("tagKey");
                if (StringUtils.isNotBlank(tagKey) && !isExcludedTagKey(tagKey, excludePatterns)) {
                    listedKeys.incrementAndGet();
                }
            }
            return listedKeys.get() >= getTagKeysListedLimit();
        };
    }


	/*
	 * Validator for the exclusion pattern setting. Splits on '/', trims, compiles each pattern
	 * case-insensitive, and returns the normalized (joined) string; returns null if any pattern
	 * is longer than 512 characters or does not compile, the pattern count exceeds
	 * tagFiltersLimit, or the joined length exceeds 30000. An empty/blank input is valid
	 * and normalizes to the empty string.
	 */
	public static String normalizeExcludedTagKeyPatterns(String inputValue) {
        if (StringUtils.isBlank(inputValue)) {
            return "";
        }
        List<String> normalizedParts = new ArrayList<>();
        String[] parts = inputValue.split(Pattern.quote("/"));
        for (String part : parts) {
            String trimmed = part.trim();
            // Empty parts are dropped, so "a//b" normalises to "a/b".
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.length() > 512) {
                return null;
            }
            try {
                Pattern.compile(trimmed, Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                AMLog.logCloudMonitorInfo("Azure::AzureResourcesUtil::normalizeExcludedTagKeyPatterns()::Pattern does not compile::Error - " + e.getMessage());
                return null;
            }
            normalizedParts.add(trimmed);
        }
        // Checked after every part has compiled; 21 valid patterns with a limit of 20 give null.
        if (normalizedParts.size() > getTagFiltersLimit()) {
            return null;
        }
        String joined = String.join("/", normalizedParts);
        if (joined.length() > 30000) {
            return null;
        }
        return joined;
    }


	/*
	 * Splits a whitespace/comma-separated subscription-ID filter into a de-duplicated,
	 * lower-cased list. Blank or "false" filters give an empty list.
	 */
	public static List<String> parseSubscriptionIds(String filter) {
		Set<String> subscriptions = new LinkedHashSet<>();
		if (StringUtils.isBlank(filter) || "False".equalsIgnoreCase(filter.trim())) {
			return new ArrayList<>(subscriptions);
		}
		// Runs of whitespace or commas separate the IDs; "A, b  A" gives [a, b].
		for (String subscriptionId : filter.split("[\\s,]+")) {
			if (StringUtils.isNotBlank(subscriptionId)) {
				subscriptions.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
			}
		}
		return new ArrayList<>(subscriptions);
	}


	/**
	 * These limits are fixed when the class loads.
	 */
	public static int getTagFiltersLimit() {
		return tagFiltersLimit;
	}
	public static int getTagKeysListedLimit() {
		return tagKeysListedLimit;
	}
	public static int getTagValuesPerKeyLimit() {
		return tagValuesPerKeyLimit;
	}

	/**
	 * One message format for every skipped tenant lookup, carrying the method, the reason and the
	 * tenant.
	 */
	private static void logTenantLookupSkipped(String methodName, String reason, String tenantId, long resourceId) {
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::" + methodName + "()::Skipped::Reason::" + reason + "::TenantID::" + tenantId);
	}

	/*
	 * Reads the tenant ID from the path segment before "/oauth2" in the provider's token URI.
	 */
	public static String getTenantIdFromOAuthProvider(long providerId) {
		try {
			if (providerId <= 0L) {
				return null;
			}
			JSONObject providerDetails = OAuthProviderUtil.getOAuthProviderFormValues(providerId, "authCode");
			if(providerDetails == null){
				return null;
			}
			String tokenUri = StringUtils.trimToEmpty(providerDetails.optString("TokenUri"));
			// The tenant is the segment just before "/oauth2"; ".../<tenant>/oauth2/v2.0/token"
			// gives "<tenant>", lower-cased. An index of 0 or less means there is no usable
			// segment.
			int oauthAt = tokenUri.indexOf("/oauth2");
			if (oauthAt <= 0) {
				return null;
			}
			String tenantId = StringUtils.substringAfterLast(tokenUri.substring(0, oauthAt), "/");
			return StringUtils.isNotBlank(tenantId) ? tenantId.toLowerCase(Locale.ENGLISH) : null;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureResourcesUtil::getTenantIdFromOAuthProvider()::ProviderID::" + providerId + "::Could not read the tenant from the provider endpoints::Error - " + e.getMessage());
			return null;
		}
	}

    /*
	 * Lowercases every non-blank resource ID so sets of resource IDs can be
	 * compared case-insensitively.
	 */
    private static Set<String> toLowerCasedResourceIDs(Collection<String> resourceIDs) {
        if (resourceIDs == null || resourceIDs.isEmpty()) {
            // The shared empty set is immutable; the callers here only read it.
            return Collections.emptySet();
        }
        Set<String> normalized = new HashSet<>();
        for (String resourceID : resourceIDs) {
            if (StringUtils.isNotBlank(resourceID)) {
                normalized.add(resourceID.toLowerCase(Locale.ENGLISH));
            }
        }
        return normalized;
    }

    /*
     * Parses "###"-separated entries written as ID_{patterns} and collects the patterns of the
     * entries whose ID matches the subscription (or, without one, the tenant). Returns null when
     * nothing is configured or no entry matches.
     */
    private static List<Pattern> getScopedExcludedTagKeyPatterns(long resourceId, String tenantId, String subscriptionId) {
        if (StringUtils.isBlank(scopedExcludeTagKeysRegex) || "false".equalsIgnoreCase(scopedExcludeTagKeysRegex.trim())) {
            return null;
        }
        // A subscription scope wins; without one, the tenant ID is the scope.
        String monitorScopeId = StringUtils.isNotBlank(subscriptionId) ? subscriptionId.trim() : StringUtils.trimToEmpty(tenantId);
        List<Pattern> scopedPatterns = null;
        String[] scopedEntries = scopedExcludeTagKeysRegex.split(Pattern.quote("###"));
        for (int index = 0; index < scopedEntries.length; index++) {
            String scopedEntry = scopedEntries[index].trim();
            if (scopedEntry.isEmpty()) {
                continue;
            }
            // The ID ends at the first '_', so an ID cannot contain that character; entries
            // without an ID or without braces are skipped.
            int patternsStart = scopedEntry.indexOf("_");
            String scopeId = patternsStart > 0 ? scopedEntry.substring(0, patternsStart).trim() : "";
            String encodedPatterns = patternsStart > 0 ? scopedEntry.substring(patternsStart + 1).trim() : "";
            if (scopeId.isEmpty() || encodedPatterns.length() < 2 || !encodedPatterns.startsWith("{") || !encodedPatterns.endsWith("}")) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::getScopedExcludedTagKeyPatterns()::Skipping an entry not written as ID_{patterns}::Entry::" + (index + 1));
                continue;
            }
            if (!scopeId.equalsIgnoreCase(monitorScopeId)) {
                continue;
            }
            // The list is created only on a match. Null tells the caller to use the global
            // patterns, while a matched entry with no usable patterns gives an empty list that
            // excludes nothing.
            if (scopedPatterns == null) {
                scopedPatterns = new ArrayList<>();
            }
            addExcludedTagKeyPatterns(scopedPatterns, encodedPatterns.substring(1, encodedPatterns.length() - 1), resourceId);
        }
        return scopedPatterns;
    }

    /**
     * Splits the same way as getExcludedTagKeyPatterns, but also skips patterns longer than 512
     * characters. The limit counts entries within one call, so several matching scoped entries can
     * together exceed it.
     */
    private static void addExcludedTagKeyPatterns(List<Pattern> excludePatterns, String patternsString, long resourceId) {
        if (StringUtils.isBlank(patternsString)) {
            return;
        }
        String[] patternsArray = patternsString.split(Pattern.quote("/"));
        int considered = 0;
        int compiled = 0;
        for (String patternString : patternsArray) {
            if (StringUtils.isBlank(patternString)) {
                continue;
            }
            considered++;
            if (considered > getTagFiltersLimit()) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::addExcludedTagKeyPatterns()::Honouring only the first " + getTagFiltersLimit() + " patterns, the rest are ignored::Configured::" + patternsArray.length + "::Compiled::" + compiled);
                break;
            }
            String pattern = patternString.trim();
            if (pattern.length() > 512) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::addExcludedTagKeyPatterns()::Skipping a pattern longer than 512 characters::Length::" + pattern.length());
                continue;
            }
            try {
                excludePatterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
                compiled++;
            } catch (Exception e) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::addExcludedTagKeyPatterns()::Skipping a pattern that will not compile::Pattern::" + patternString + "::Error - " + e.getMessage());
            }
        }
    }
	
}
