package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.jayway.jsonpath.JsonPath;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	/**
	 * Each list is wrapped so single calls on it are synchronized. The lists hold the resource ids
	 * seen in the current cycle for one service.
	 */
	private List<String> currentVirtualMachines = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentStorageAccounts = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLDatabases = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentServiceBuses = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentKubernetes = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentSQLManagedInstances = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentLoadBalancers = Collections.synchronizedList(new ArrayList<>());
	private List<String> currentPremiumStorageAccounts = Collections.synchronizedList(new ArrayList<>());
	private boolean isOAuthMode = false;
	private long providerId = -1;
	private long resourceId = -1;
	private String subscriptionID = null;
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	private Properties accessToken = new Properties();
	private String selectedAzureServices = "";
	DiscoveryFilters discoveryFilter = null;
	private boolean isFilterEnabled = false;
	private int childDiscovery = 1;
	private boolean discoverAndUnmanage = false;
	private String deletedResourceAction = "Alert";
	private String servicesToStopDiscovery = "";
	private String monitorName;
	private String discoveryFilterRegex = "";
	// To hold the discovered results of common functionalities
	private Map<String, List<String>> azureServicesMapper = new HashMap<String, List<String>>();
	private boolean retryEnabled = false, associateToMG = false, autoscalingEnabled = false;
	private String autoScalingSeverity = "Warning", autoScalingAlerts = "Created";
	private boolean createAutoScalingAlertEnabled = false;
	private long lastDiscoveredTime = -1;
	/**
	 * Concurrent maps and atomic counters are passed to AzureResourcesUtil, which fills them. The
	 * counters are read afterwards for logging.
	 */
	private Map<String, List<String>> createdResources = new ConcurrentHashMap<>();
	private Map<String, List<String>> deletedResources = new ConcurrentHashMap<>();
	private AtomicInteger existingMonitorsCount = new AtomicInteger(0);
	AtomicInteger deletedManagedResourcesCount = new AtomicInteger(0);
	AtomicInteger deletedUnManagedResourcesCount=new AtomicInteger(0);
	// Tenant onboarding
	private boolean isTenantOnboarding = false;
	private String subscriptionScope = "AllSubscriptions";
	private boolean autoAddSubscriptions = false;
	private final List<String> selectedSubscriptionIds = new ArrayList<>();
	/* TAG-BASED FILTERING FIELDS */
	// Tag filter feature flag
	private boolean tagFilterEnabled = false;
	
	// Tracks resources that are actively monitored in APM but no longer match include/exclude rules
	private final Set<String> tagUnmatchedResources = ConcurrentHashMap.newKeySet();

	// Parsed runtime include/exclude rules
	private Map<String, List<String>> tagIncludeMap = new HashMap<>();
	private Map<String, List<String>> tagExcludeMap = new HashMap<>();
	private String tagIncludeOperator = "Or";
	private String tagExcludeOperator = "Or";

	/**
	 * Static, so it is shared by every instance. When true, the creation-time scan runs even if
	 * alert creation is off.
	 */
	public static boolean isCreationTimeBasedDiscoveryEnabled = false ;

	/**
	 * Normalizes props in place and writes the canonical value of each setting back. Exceptions
	 * are logged, not thrown. An invalid discovery regex is reported only through the
	 * "authentication" and "error" properties, and validation continues after it.
	 */
	@Override
	public void validateAndSetMonitorArguments(Properties props) {
		String errorMsg = "";
		try {
			normalizeAzureIdentifiers(props);
			if (isTenantOnboarding) {
				String heldSubscriptionId = props.getProperty("SubscriptionID");
				// In tenant mode SubscriptionID is always blanked in props. The stored argument is
				// cleared only for an existing monitor (resourceId > 0) that actually held an id.
				props.setProperty("SubscriptionID", "");
				// Clear the subscription held by this tenant monitor, both in the props and in the stored arguments, so that subscription can be onboarded.
				if (resourceId > 0 && StringUtils.isNotBlank(heldSubscriptionId)) {
					NewMonitorUtil.updateAMArgumentsTable("MicrosoftAzure", "SubscriptionID", "", resourceId);
					AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Cleared the SubscriptionID held on this Tenant monitor, so that subscription can be onboarded::SubscriptionID::" + heldSubscriptionId);
				}
				subscriptionScope = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "SubscriptionScope",
						Arrays.asList("AllSubscriptions", "SelectSubscriptions"), "AllSubscriptions");
				autoAddSubscriptions = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props,
						"AutoAddSubscriptions", Arrays.asList("True", "False"), "False"));
				// Selecting specific subscriptions always turns auto-add off, whatever was
				// submitted.
				if ("SelectSubscriptions".equalsIgnoreCase(subscriptionScope)) {
					autoAddSubscriptions = false;
					props.setProperty("AutoAddSubscriptions", "False");
				}
				selectedSubscriptionIds.clear();
				String selectedSubscriptions = props.getProperty("SubscriptionIDs", "");
				// A literal "False" here means no subscriptions were chosen.
				if ("False".equalsIgnoreCase(selectedSubscriptions.trim())) {
					selectedSubscriptions = "";
					props.setProperty("SubscriptionIDs", selectedSubscriptions);
				}
				selectedSubscriptionIds.addAll(AzureResourcesUtil.parseSubscriptionIds(selectedSubscriptions));
			} else {
				// Outside tenant mode the tenant settings are reset in both props and fields, so
				// values from an earlier call don't carry over.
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
				StringJoiner services = new StringJoiner(",");
				// Entries are compared exactly as given, with no trimming or case folding. Names
				// not in AZURE_SUPPORTEDSERVICES are dropped, and repeats are skipped by checking
				// the joined string. If nothing survives, every supported service is selected.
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
					props.setProperty("AzureServices", allSupportedServices);
				}
			} else {
				props.setProperty("AzureServices", allSupportedServices);
			}
			selectedAzureServices = props.getProperty("AzureServices");
			// Matched case-insensitively and stored in canonical form. Any other value, including
			// null, becomes AzureGlobal.
			if ("AzureGovCloud".equalsIgnoreCase(props.getProperty("AzureAccountType"))) {
				props.setProperty("AzureAccountType", "AzureGovCloud");
			} else if ("AzureChina".equalsIgnoreCase(props.getProperty("AzureAccountType"))) {
				props.setProperty("AzureAccountType", "AzureChina");
			} else {
				props.setProperty("AzureAccountType", "AzureGlobal");
			}
			azureAccountType = props.getProperty("AzureAccountType");
			String childMonitorDiscovery = props.getProperty("AzureChildDiscovery");
			// Only "0", "1" and "2" are accepted, and anything else becomes "1". "0" sets
			// discover-and-unmanage, and "2" enables the regex filter. The regex is cleared for
			// any value other than 2.
			if (StringUtils.isBlank(childMonitorDiscovery) || (!"0".equals(childMonitorDiscovery) && !"1".equals(childMonitorDiscovery) && !"2".equals(childMonitorDiscovery))) {
				childMonitorDiscovery = "1";
				props.setProperty("AzureChildDiscovery", "1");
			}
			childDiscovery = Integer.valueOf(childMonitorDiscovery);
			if (childDiscovery != 2) {
				props.setProperty("DiscoveryFilterRegex", "");
			}
			if (childDiscovery == 0) {
				discoverAndUnmanage = true;
			} else if (childDiscovery == 2) {
				discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex", "");
				isFilterEnabled = StringUtils.isNotEmpty(discoveryFilterRegex);
				if (isFilterEnabled) {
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
			if("True".equalsIgnoreCase(advancedSettings)){
				retryEnabled = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "urlRetry", Arrays.asList("True", "False"), "False"));
				associateToMG = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AssociateToMonitorGroup", Arrays.asList("True", "False"), "False"));
				autoscalingEnabled = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AlertResources", Arrays.asList("True", "False"), "False"));
				if(autoscalingEnabled){
					autoScalingSeverity = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "AlertSeverity", Arrays.asList("Warning", "Critical"), "Warning");
					autoScalingAlerts = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "RaiseAlerts", Arrays.asList("Created", "Deleted", "Both"), "Created");
					// Alerts on creation are raised for "Created" and "Both", but not for
					// "Deleted".
					createAutoScalingAlertEnabled = "Created".equalsIgnoreCase(autoScalingAlerts) || "Both".equalsIgnoreCase(autoScalingAlerts);
				}
				deletedResourceAction = AzureResourcesUtil.validatePropertyWithPossibleValues(props, "DeletedResourceAction", Arrays.asList("Alert", "Stop", "Unmanage", "Delete"), "Alert");
				servicesToStopDiscovery = props.getProperty("AzureServicesToStopDiscovery");
				// "False" is treated as no services. Unsupported names are dropped, so the stored
				// value may end up empty.
				if(StringUtils.isNotBlank(servicesToStopDiscovery) && !"False".equalsIgnoreCase(servicesToStopDiscovery)){
					StringJoiner services = new StringJoiner(",");
					for(String service : servicesToStopDiscovery.split(",")){
						if (AzureResourcesConstants.AZURE_SUPPORTEDSERVICES.contains(service)) {
							services.add(service);
						}
					}
					props.setProperty("AzureServicesToStopDiscovery", services.toString());
				}
				if(StringUtils.isBlank(props.getProperty("AzureServicesToStopDiscovery"))){
					props.setProperty("AzureServicesToStopDiscovery", "");
				}
			}else{
				// With advanced settings off, every advanced property is reset to its default in
				// props.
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
				tagIncludeMap.clear();
				tagExcludeMap.clear();
				tagIncludeOperator = "Or";
				tagExcludeOperator = "Or";
				tagFilterEnabled = false;
				return;
			}
			boolean filterByTags = Boolean.parseBoolean(AzureResourcesUtil.validatePropertyWithPossibleValues(props, "FilterByTags", Arrays.asList("True", "False"), "False"));
			// Tag filtering is only selected when at least one expression is given
			boolean filterByTagsSelected = false;
			// FilterByTags is stored as True only when at least one expression is non-blank.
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
				// Literal backslash-n sequences become real line breaks before parsing. For
				// example, "env=prod\nteam=ops" gives two lines. The converted text is written
				// back, so the stored value holds real line breaks.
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
			if (filterByTags && !tagFilterEnabled) {
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Tag filter not applied::Reason::No valid condition::Include::" + props.getProperty("TagIncludeExpression", "") + "::Exclude::" + props.getProperty("TagExcludeExpression", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::validateAndSetMonitorArguments()::Error validating Discovery Filter options::Error - " + e.getMessage());
		}
	}

	/**
	 * Builds the union of every resource id found in this cycle, from the per-service lists and
	 * azureServicesMapper, and passes it with the deleted-resource action to
	 * deleteOrUnmanageMonitorsOnCondition. Call it only after those collections are filled for the
	 * cycle, because it reads whatever they hold at call time.
	 */
	private void invokeToDeleteOrUnmanageMonitors() {
		try {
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
			azureServicesMapper.values().forEach(currentMonitors::addAll);
			AzureResourcesUtil azureResourcesUtil = new AzureResourcesUtil();
			// The three AtomicInteger counters and deletedResources are read right after this call
			// for the log line, so they carry the results of this call.
			azureResourcesUtil.deleteOrUnmanageMonitorsOnCondition(resourceId, monitorName, subscriptionID, azureManagementAPIHost, isOAuthMode, providerId, apiProps, proxyChecks, currentMonitors, discoveryFilter, deletedResources, deletedManagedResourcesCount, deletedUnManagedResourcesCount, existingMonitorsCount);
			AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::invokeToDeleteOrUnmanageMonitors()::Delete or unmanage result::SubscriptionID::" + subscriptionID + "::ActionOnDeletedResources::" + deletedResourceAction + "::Discovered::" + currentMonitors.size() + "::ExistingMonitors::" + existingMonitorsCount.get() + "::Deleted::" + deletedManagedResourcesCount.get() + "::Unmanaged::" + deletedUnManagedResourcesCount.get() + "::GoneFromPortal::" + deletedResources.values().stream().mapToInt(List::size).sum() + "::TagFilter::" + tagFilterEnabled + "::TagUnmatched::" + tagUnmatchedResources.size());
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::invokeToDeleteOrUnmanageMonitors()::Error invoking delete or unmanage monitors::Error - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs when creation alerts are enabled or the static creation-time flag is set. It reads each
	 * resource's createdTime and applies the discovery window and the creation alert check per
	 * service.
	 */
	private void createdAutoScalingAlertForNonFWMonitors(){
		// Creating autoScaling Alert which are non firewall based Azure services
		if(createAutoScalingAlertEnabled || isCreationTimeBasedDiscoveryEnabled){
			// A blank namespace list means none of the selected services is handled here, so no
			// request is made.
			String namespaceForURL = AzureResourcesUtil.getNamespaceURL(selectedAzureServices, AzureResourcesConstants.NONFWNAMESPACEMAPPINGFORAUTOSCALEALERT);
			try {
				if(StringUtils.isNotBlank(namespaceForURL)){
					Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
					apiProps.put("urlRetry", retryEnabled);
					// {1} appends the namespace filter to the query string, and
					// $expand=createdTime asks for each resource's creation time.
					String response = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("/subscriptions/{0}/resources?api-version=2021-04-01{1}&$expand=createdTime", subscriptionID, namespaceForURL), isOAuthMode, providerId, proxyChecks, null, false, apiProps, true);
					if (StringUtils.isNotBlank(response)) {
						JSONObject jsonObject = new JSONObject(response);
						JSONArray azureServiceArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerId, proxyChecks, resourceId);
						// The collected array is wrapped back under "value" so the JsonPath query
						// below can address it.
						JSONObject azureServices = new JSONObject();
						azureServices.put("value", azureServiceArray);
						// Each entry keeps only type, id and createdTime. Entries missing any of
						// the three are skipped below.
						String query = "$.value.[*].['type','id','createdTime']";
						List<Map<String, Object>> azureServicesJSONList = JsonPath.read(azureServices.toString(), query);
						for (Map<String, Object> obj : azureServicesJSONList) {
							String id = obj.get("id") != null ? obj.get("id").toString() : null;
							String namespace = obj.get("type") != null ? obj.get("type").toString() : null;
							String createdTime = obj.get("createdTime") != null ? obj.get("createdTime").toString() : null;
							if(id == null || namespace == null | createdTime == null) {
								continue;
							}
							// Types are matched in lower case, and resource types not listed here
							// are ignored. Both calls get the same list, and the window filter
							// runs first, so any change it makes is seen by the alert step.
							switch (namespace.toLowerCase()) {
							case "microsoft.compute/virtualmachines":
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
}
