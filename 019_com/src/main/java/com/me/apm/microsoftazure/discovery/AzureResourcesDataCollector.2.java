package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.server.powershell.util.PowershellUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * CheckAuthentication stores the host, account type, ids, mode flags and request headers in
 * instance fields, so each call changes the state that later calls on the same instance see.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {

	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	private boolean isOAuthMode = false;
	private boolean isInfoLogEnabled = false;
	private boolean isDetailedLogEnabled = false;
	private long providerId = -1;
	/**
	 * -1 marks a monitor not yet added, and CheckAuthentication applies the first-time presets for
	 * it.
	 */
	private long resourceId = -1;
	private String monitorType = "MicrosoftAzure";
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	private Properties accessToken = new Properties();
	private int childDiscovery = 1;
	private String monitorName;
	private String discoveryFilterRegex = "";
	private boolean retryEnabled = false;
	boolean allowChildDiscovery = false;
	private boolean isTenantOnboarding = false;
	private String subscriptionScope = "AllSubscriptions";
	private final List<String> selectedSubscriptionIds = new ArrayList<>();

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
		// Locale.ENGLISH keeps lowercasing independent of the default locale, so ids compare the
		// same on every host.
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
		this.azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
		this.azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
		this.resourceId = AzureResourcesUtil.parseResourceID(props);
		int timeout = 300;
		String subIDfromscript = "";    //NO I18N
		String azureOrgUseremail = "";    //NO I18N
		String azureOrgPassword = "";    //NO I18N
		String clientID = "";    //NO I18N
		String tenantID = "";    //NO I18N
		String appkey = "APP_KEY_PLACEHOLDER";    //No I18N
		try {
			appkey = DBUtil.getGlobalConfigValue("am.msazure.adapplication.appkey");    //No I18N
			// A null or empty config value falls back to the placeholder, as does any exception
			// while reading it.
			appkey = appkey != null && !"".equals(appkey) ? "" + appkey : "APP_KEY_PLACEHOLDER";     //No I18N
		} catch (Exception e) {
			appkey = "APP_KEY_PLACEHOLDER";    //No I18N
			e.printStackTrace();
		}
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
		// Any value other than "true" in any case, including a missing property, turns child
		// discovery off.
		this.allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery")); // No I18N
		if (this.resourceId == -1) {
			// First-time onboarding presets.
			props.setProperty("IsDiscovered", "False"); // No I18N
			// This forces ApplyTenantSettings to False for a new monitor, so the tenant-monitor
			// check further down can refuse a new monitor only when FromEditMonitor is "true".
			props.setProperty("ApplyTenantSettings", "False"); // No I18N
		}

		// Props is rewritten along with the local variable, so the utilities called later read the
		// same mode. A missing mode also becomes AzureSPApp.
		if (this.isTenantOnboarding) {
			if ("AzureOrgAccount".equalsIgnoreCase(discoveryMode)) { // No I18N
				errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.orgmode.unsupported"); // No I18N
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Organizational account mode is not supported for Tenant onboarding::TenantID::" + props.getProperty("TenantID")); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			// Tenant onboarding uses the service principal application unless OAuth is selected.
			if (!"AzureOAuth".equalsIgnoreCase(discoveryMode)) { // No I18N
				props.setProperty("DiscoveryMode", "AzureSPApp"); // No I18N
				discoveryMode = "AzureSPApp"; // No I18N
			}
		} else if (StringUtils.isBlank(subscriptionID)) {
			// Only subscription onboarding needs a subscription id; tenant onboarding can go on
			// without one.
			errorMsg = FormatUtil.getString("am.azure.discovery.bulkimport.subscriptionId.empty"); // No I18N
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Refused::Reason::SubscriptionID blank::OnboardingType::" + props.getProperty("OnboardingType") + "::DiscoveryMode::" + discoveryMode); // No I18N
			authresult.setProperty("authentication", authenticated); // No I18N
			authresult.setProperty("error", errorMsg); // No I18N
			return authresult;
		}

		// Tenant onboarding has already rewritten any mode other than OAuth to AzureSPApp, so this
		// is true only for an explicit AzureOAuth choice.
		this.isOAuthMode = "AzureOAuth".equalsIgnoreCase(discoveryMode); // No I18N
		if (this.isOAuthMode) {
			Long configuredProvider = AMSecurityUtil.parseLong(props.getProperty("OAuthVal"), false); // No I18N
			// When parseLong gives null, providerId stays -1.
			this.providerId = configuredProvider == null ? -1 : configuredProvider.longValue();
			if (this.isTenantOnboarding && StringUtils.isBlank(props.getProperty("TenantID"))) { // No I18N
				// No tenant id was entered, so it is read from the OAuth provider.
				String providerTenantId = AzureResourcesUtil.getTenantIdFromOAuthProvider(this.providerId);
				if (StringUtils.isBlank(providerTenantId)) {
					errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.oauth.tenantid.unresolved"); // No I18N
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Could not read the tenant from the OAuth provider endpoints::ProviderID::" + this.providerId); // No I18N
					authresult.setProperty("authentication", authenticated); // No I18N
					authresult.setProperty("error", errorMsg); // No I18N
					return authresult;
				}
				// This must be written back before the TenantID check that follows, or a tenant
				// OAuth onboarding with no entered id would be refused as blank.
				props.setProperty("TenantID", providerTenantId); // No I18N
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Tenant ID read from the OAuth provider::ProviderID::" + this.providerId + "::TenantID::" + providerTenantId); // No I18N
			}
		}

		// The service principal flow of a subscription or an SP-app tenant onboarding needs a tenant id.
		if ((!"AzureSPApp".equalsIgnoreCase(discoveryMode) && (!this.isTenantOnboarding || this.isOAuthMode)) // No I18N
				|| !StringUtils.isBlank(props.getProperty("TenantID"))) { // No I18N

			// This refuses only when hasTenantMonitor returns exactly FALSE; a null result lets
			// the check through.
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

			// Every call makes this release step except the first-time onboarding of a tenant.
			if (!this.isTenantOnboarding || this.resourceId != -1) {
				releaseOrphanedTenantSubscription(props);
			}
			try {
				// A missing or non-numeric Timeout makes parseInt throw, and the 300-second
				// default stays.
				timeout = Integer.parseInt(props.getProperty("Timeout")); // No I18N
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Error parsing timeout value from properties, using default 300 seconds::Error - " + e.getMessage()); // No I18N
			}
			boolean isPowershellMode = "AzureOrgAccount".equalsIgnoreCase(discoveryMode); // No I18N
			this.isInfoLogEnabled = AMLog.getLogLevel() == 4;
			this.isDetailedLogEnabled = CloudUtility.disableLoggingResponseOver3Hrs();
			String os = System.getProperty("os.name");     //No I18N
			// Organizational account mode runs a PowerShell script, so it is allowed only when
			// os.name starts with "Windows" or "windows".
			if (isPowershellMode && !(os.startsWith("Windows") || os.startsWith("windows"))) {   //No I18n
				errorMsg = FormatUtil.getString("am.webclient.newresourcetypes.msazure.psmode.text");
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			if (props.getProperty("AzureServices").equalsIgnoreCase("All-Supported-Services")) { // No I18N
				// The "All-Supported-Services" shortcut is expanded into the comma-joined list of
				// supported services before arguments are validated.
				props.setProperty("AzureServices", String.join(",", AzureResourcesConstants.AZURE_SUPPORTEDSERVICES)); // No I18N
			}
			if (this.resourceId == -1) {
				// A new monitor starts with an empty stop-discovery list.
				props.setProperty("AzureServicesToStopDiscovery", ""); // No I18N
			}
			// The checks below read instance fields rather than props, so they must stay after
			// this call.
			validateAndSetMonitorArguments(props);
			// Child discovery mode 2 cannot run without a non-blank filter regex.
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
			// A failure already recorded in props stops here. Its error value is used as a message
			// key inside the discovery-failed message.
			if ("failed".equalsIgnoreCase(props.getProperty("authentication"))) { // No I18N
				errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed", new String[]{FormatUtil.getString(props.getProperty("error"))}); // No I18N
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
			try {
				AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Initiated::" + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::DiscoveryMode::" + discoveryMode);    //No I18N
				if (isPowershellMode) {
					// The script runs on every edit, or whenever TenantID, ClientID or AppKey is
					// null or empty. Otherwise the stored service principal credentials are reused
					// and the script is skipped.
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

						ArrayList<String> psArgs = new ArrayList<>();
						// The script takes positional arguments: the app key first, then the
						// environment name for the account type.
						psArgs.add(appkey);
						psArgs.add(AzureResourcesUtil.getAzureEnvironmentName(this.azureAccountType));
						// The subscription and org credentials reach the script through the
						// HostName, UserName and Password props, and they stay set in props
						// afterwards.
						props.setProperty("HostName", subscriptionID); // No I18N
						props.setProperty("UserName", azureOrgUseremail); // No I18N
						props.setProperty("Password", azureOrgPassword);    //No I18N
						String psOutput = PowershellUtil.getPSOutputWithPb(props, "DiscoverAzure.ps1", false, psArgs, "", timeout); //No I18N
						HashMap<String, String> azureAppDetails = AzureResourcesUtil.getAzureSubscriptionDetails(psOutput, subscriptionID, azureOrgUseremail, this.resourceId);
						if (this.isInfoLogEnabled) {
							AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Powershell Mode::SubscriptionID=" + subscriptionID + "::PowerShell Output=" + psOutput + "::azureAppDetails=" + azureAppDetails.toString());    //No I18N
						}
						if (azureAppDetails == null || azureAppDetails.isEmpty() || azureAppDetails.get("TenantID") == null || azureAppDetails.get("ClientID") == null || azureAppDetails.get("SubscriptionID") == null) { // No I18N
							errorMsg = AzureResourcesUtil.getOrgModeErrorMessage(psOutput);
							authresult.setProperty("authentication", authenticated); // No I18N
							authresult.setProperty("error", errorMsg); // No I18N
							return authresult;
						}
						tenantID = azureAppDetails.get("TenantID"); // No I18N
						clientID = azureAppDetails.get("ClientID"); // No I18N
						subIDfromscript = azureAppDetails.get("SubscriptionID"); // No I18N
						// The subscription the script reports must match the entered one, ignoring
						// case and surrounding whitespace.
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
						// These are written back so the service principal branch below
						// authenticates with them in this same call, using the global app key.
						props.setProperty("TenantID", tenantID); // No I18N
						props.setProperty("ClientID", clientID); // No I18N
						props.setProperty("AppKey", appkey); // No I18N
					}
				}

				// The token-based check runs only outside OAuth and only when all three
				// credentials are non-null and non-empty. An org account that skipped the script
				// takes this path with its stored values.
				if (!isOAuthMode && ((props.getProperty("TenantID") != null && props.getProperty("ClientID") != null && props.getProperty("AppKey") != null) // No I18N
						&& (!"".equals(props.getProperty("TenantID")) && !"".equals(props.getProperty("ClientID")) && !"".equals(props.getProperty("AppKey"))))) { // No I18N
					Properties apiProps = AzureResourcesUtil.getAccessTokenProps(props.getProperty("resourceid"), this.monitorType, props); // No I18N
					if (apiProps != null && StringUtils.isBlank(apiProps.getProperty("invalidAccessToken"))) {
						this.accessToken.put("RequestHeaders", apiProps.get("RequestHeaders"));
						apiProps.put("toCheckResponseIfError", true);
						apiProps.put("urlRetry", this.retryEnabled);
						apiProps.put("isResponseHeadersEnabled", true); //NO I18N
						// Proxy settings are cached per management host and replaced on every
						// call.
						this.proxyChecks.put(this.azureManagementAPIHost, ProxyUtil.proxyCheck(this.azureManagementAPIHost));
						if (this.isTenantOnboarding) {
							Properties tenantResult = evaluateTenantSubscriptions(props, apiProps);
							authenticated = tenantResult.getProperty("authentication", "failed"); // No I18N
							errorMsg = tenantResult.getProperty("error", ""); // No I18N
						} else {
							// For subscription id S the path is
							// "/subscriptions/S?api-version=2019-11-01".
							String response = CloudUtility.getResponse(this.azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", props.getProperty("SubscriptionID")), this.isOAuthMode, this.providerId, this.proxyChecks, null, false, apiProps, true); // No I18N
							if (StringUtils.isNotBlank(response)) {
								if (this.isInfoLogEnabled) {
									AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Response received for '/subscription' API::Response::" + response);    //No I18N
								}
								JSONObject jsonObject = new JSONObject(response);
								String subscriptionId = jsonObject.optString("subscriptionId");
								String tenantId = jsonObject.optString("tenantId");
								// Authentication passes only when Azure reports both the entered
								// tenant and the entered subscription, ignoring case.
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
								errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, this.resourceId, "", "", props.getProperty("SubscriptionID"), "", this.monitorType); // No I18N
								errorMsg = FormatUtil.getString("am.webclient.azure.discovery.failed", new String[]{errorMsg});
								AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Error invoking '/subscription' API::Error - " + errorMsg);    //No I18N
							}
						}
					} else if (StringUtils.isNotBlank(apiProps.getProperty("invalidAccessToken"))) {
						errorMsg = apiProps.getProperty("invalidAccessToken");
					}
					// A blank response with no error fields ends here as failed with an empty
					// error message.
					authresult.setProperty("authentication", authenticated); // No I18N
					authresult.setProperty("error", errorMsg); // No I18N
					return authresult;
				} else if (this.isOAuthMode) {
					if (this.isTenantOnboarding) {
						return checkTenantAuthenticationWithOAuth(props);
					} else {
						// OAuthVal is read again with Long.valueOf, which throws on a missing or
						// non-numeric value; the catch below turns that into an authentication
						// failure.
						this.providerId = Long.valueOf((String) props.get("OAuthVal")); // No I18N
						Properties oauthResult = AzureResourcesUtil.performOAuthAuthentication(props);
						return oauthResult;
					}
				} else {
					AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::::Authentication failed for " + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Selected mode::" + discoveryMode);    //No I18N
					if (isPowershellMode) {
						errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.orgacc.authfailed");
						authresult.setProperty("authentication", authenticated); // No I18N
						authresult.setProperty("error", errorMsg); // No I18N
						return authresult;
					}
				}
				// This is reached only outside OAuth and PowerShell mode when a service principal
				// credential is missing or empty.
				errorMsg = FormatUtil.getString("am.webclient.azure.discovery.errormsg.manual.authfailed");
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Authentication failed for " + this.getMonitorIdentity(props.getProperty("TenantID"), subscriptionID) + "::Error - " + e.getMessage());    //No I18N
				authenticated = "failed";    //NO I18N
				// Tenant onboarding names the tenant id in the failure message; subscription
				// onboarding names the subscription id.
				errorMsg = this.isTenantOnboarding
						? FormatUtil.getString("am.azure.onboarding.tenant.errormsg.authfailed", new String[]{props.getProperty("TenantID")}) // No I18N
						: FormatUtil.getString("am.webclient.azure.discovery.errormsg.authfailed", new String[]{subscriptionID});
				authresult.setProperty("authentication", authenticated); // No I18N
				authresult.setProperty("error", errorMsg); // No I18N
				return authresult;
			}
		} else {
			// This is reached when TenantID is blank in AzureSPApp mode. Org account and OAuth
			// subscription monitors go on without a tenant id.
			errorMsg = FormatUtil.getString("am.azure.onboarding.tenant.tenantid.empty"); // No I18N
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + this.resourceId + "::CheckAuthentication()::Refused::Reason::TenantID blank::OnboardingType::" + props.getProperty("OnboardingType") + "::DiscoveryMode::" + discoveryMode + "::SubscriptionID::" + subscriptionID); // No I18N
			authresult.setProperty("authentication", authenticated); // No I18N
			authresult.setProperty("error", errorMsg); // No I18N
			return authresult;
		}
	}

}
