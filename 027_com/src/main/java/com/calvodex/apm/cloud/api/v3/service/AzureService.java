/*
 * Serves two Azure lookups for a monitor form: the subscriptions visible to a tenant, and resource
 * tag keys with their values. Each public method wraps a private fetch that checks the monitor id
 * and builds a Properties set of arguments. For a saved monitor these are its stored arguments
 * overlaid with posted fields; for a new one (resourceId not positive) they are posted fields
 * only. The fetch then authenticates with client credentials or through an OAuth provider, calls
 * AzureResourcesUtil, and wraps the result in an APMAPIResponseDTO whose meta map carries extra
 * keys. The apiProps object is shared with each util call: flags go in, and "errorCode" and
 * "isListIncomplete" are read back afterwards to choose an error or a partial-result flag.
 */
package com.calvodex.apm.cloud.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.apm.cloud.api.v3.response.AzureErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;
import com.me.apm.core.common.api.IAPMErrorCode;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureService {
	
	/**
	 * Upper bound, in characters, applied by toPageSafeReason before an Azure failure reason is
	 * HTML-encoded into an error message.
	 */
	private static final int AZURE_REASON_LENGTH_LIMIT = 500;

	/**
	 * Posted fields copied for an unsaved monitor when listing subscriptions; copyPosted skips
	 * blank values, so an argument that is absent or blank stays unset.
	 */
	private static final String[] SUBSCRIPTION_FETCH_ARGUMENTS = { "TenantID", "ClientID", "AppKey", "AzureAccountType", "DiscoveryMode", "OAuthVal" };
	/**
	 * Tag lookup for an unsaved monitor also needs SubscriptionID and OnboardingType, because
	 * these decide both the query scope and the cache key.
	 */
	private static final String[] TAG_FETCH_ARGUMENTS = { "TenantID", "ClientID", "AppKey", "AzureAccountType", "SubscriptionID", "OnboardingType", "DiscoveryMode", "OAuthVal" };

	/*-------------------------------------------------
	/ fetch subscriptions
	/-------------------------------------------------*/

	public APMAPIResponseDTO getTenantSubscriptions(long resourceId, boolean storedOnly, Properties posted) throws APMAPIException {
		// APMAPIExceptions are rethrown unchanged so their chosen HTTP status survives; any other
		// exception is logged and reported as a generic 500.
		try {
			return fetchTenantSubscriptions(resourceId, storedOnly, posted);
		} catch (APMAPIException e) {
			throw e;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureService::getTenantSubscriptions()::ResID::" + resourceId + "::Unexpected failure::" + e.getMessage(), e);
			throw apiError(Response.Status.INTERNAL_SERVER_ERROR,
					APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR.toString(), "am.azure.subscription.fetch.failed");
		}
	}

	/**
	 * Two modes: storedOnly returns subscriptions already recorded for the monitor without
	 * contacting Azure, otherwise the list is fetched live from the management API.
	 */
	private APMAPIResponseDTO fetchTenantSubscriptions(long resourceId, boolean storedOnly, Properties posted) throws APMAPIException {
		List<Map<String, String>> subscriptions = new ArrayList<>();
		List<String> selected = new ArrayList<>();
		// Only checked when resourceId is positive; unsaved monitors pass through.
		requireAzureMonitor(resourceId, AzureErrorCodesImpl.AZURE_SUBSCRIPTION_FETCH_FAILED);

		if (storedOnly) {
			// With storedOnly and no saved monitor, the response holds an empty list and an empty
			// selection.
			if (resourceId > 0L) {
				Properties storedProps = readStoredArguments(resourceId);
				// A null stored Properties counts as not a Tenant monitor, so this throws
				// INVALID_AZURE_MONITOR_ID (404) before any null dereference.
				requireTenantMonitor(resourceId, storedProps);
				collectSavedSelection(storedProps, selected);
				for (Map.Entry<String, String> recorded : AzureResourcesUtil.getRecordedSubscriptions(resourceId).entrySet()) {
					Map<String, String> entry = new HashMap<>();
					// Ids are lowercased with a fixed locale so stored and live ids compare the
					// same under any default locale.
					entry.put("id", recorded.getKey().toLowerCase(Locale.ENGLISH));
					entry.put("name", recorded.getValue());
					subscriptions.add(entry);
				}
			}
			AMLog.logCloudMonitorInfo("AzureService::getTenantSubscriptions()::ResID::" + resourceId
					+ "::Stored subscriptions returned::" + subscriptions.size());
			// The "selected" meta entry carries the saved SubscriptionIDs so the caller can mark
			// which listed subscriptions were already chosen.
			return payload(subscriptions, "selected", selected);
		}

		Properties props = resolveArguments(resourceId, posted, SUBSCRIPTION_FETCH_ARGUMENTS, AzureErrorCodesImpl.AZURE_SUBSCRIPTION_FETCH_FAILED);
		requireTenantMonitor(resourceId, props);
		// Forcing Tenant after the check makes resolveFetchTenantId treat an OAuth form as
		// tenant-level and take the tenant id from the provider.
		props.setProperty("OnboardingType", "Tenant");
		applyDefaultAccountType(props);
		boolean isOAuth = isOAuthMode(props);
		long providerId = isOAuth ? oAuthProviderId(props) : 0L;
		// OAuth tenant mode yields the provider's tenant id or an empty string; credential mode
		// demands a non-blank TenantID or throws AZURE_TENANT_ID_REQUIRED.
		String tenantId = resolveFetchTenantId(props, providerId);
		collectSavedSelection(props, selected);

		// OAuth calls rely on providerId rather than a token, so they start from empty Properties;
		// credential mode throws from authenticate if no token is obtained.
		Properties apiProps = isOAuth ? new Properties() : authenticate(resourceId, props, AzureErrorCodesImpl.AZURE_SUBSCRIPTION_FETCH_FAILED);
		String azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
		HashMap<String, Properties> proxyChecks = proxyChecks(azureManagementAPIHost);

		// These flags make the util record error details into apiProps; classifyAzureFailure then
		// reads "errorCode" from it. For example "429" maps to AZURE_THROTTLED and a 429 response.
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("isResponseHeadersEnabled", true);
		JSONArray tenantSubscriptions = AzureResourcesUtil.listTenantSubscriptions(apiProps, azureManagementAPIHost, isOAuth, providerId, proxyChecks, tenantId, resourceId);
		if (tenantSubscriptions == null) {
			AMLog.logCloudMonitorDebug("AzureService::getTenantSubscriptions()::Subscription list API failed::ResID::" + resourceId);
			throw failure(classifyAzureFailure(apiProps, AzureErrorCodesImpl.AZURE_SUBSCRIPTION_FETCH_FAILED));
		}
		for (int index = 0; index < tenantSubscriptions.length(); index++) {
			JSONObject subscription = tenantSubscriptions.optJSONObject(index);
			// Entries that are not objects or lack a subscriptionId are skipped rather than
			// failing the whole list.
			if (subscription == null) {
				continue;
			}
			String subscriptionId = subscription.optString("subscriptionId");
			if (StringUtils.isBlank(subscriptionId)) {
				continue;
			}
			String subscriptionName = subscription.optString("displayName");
			Map<String, String> entry = new HashMap<>();
			entry.put("id", subscriptionId.toLowerCase(Locale.ENGLISH));
			// A blank displayName falls back to the id so every entry has a readable name.
			entry.put("name", StringUtils.isNotBlank(subscriptionName) ? subscriptionName : subscriptionId);
			subscriptions.add(entry);
		}
		// String.valueOf accepts either a Boolean or a String flag; an absent flag becomes "null"
		// and reads as false.
		boolean listIncomplete = "true".equals(String.valueOf(apiProps.get("isListIncomplete")));
		if (listIncomplete) {
			AMLog.logCloudMonitorDebug("AzureService::getTenantSubscriptions()::Partial subscription list returned::ResID::" + resourceId + "::Subscriptions::" + subscriptions.size());
		}
		// The "incomplete" meta key is added only when Azure returned a partial list.
		return payload(subscriptions, "selected", selected, listIncomplete ? "incomplete" : null);
	}

	/*-------------------------------------------------
	/ fetch tags
	/-------------------------------------------------*/

	public APMAPIResponseDTO getTags(long resourceId, boolean forceRefresh, Properties posted) throws APMAPIException {
		try {
			return fetchTags(resourceId, forceRefresh, posted);
		} catch (APMAPIException e) {
			throw e;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureService::getTags()::ResID::" + resourceId + "::Unexpected failure::" + e.getMessage(), e);
			throw apiError(Response.Status.INTERNAL_SERVER_ERROR,
					APMAPIErrorCodesImpl.INTERNAL_SERVER_ERROR.toString(), "am.azure.tag.fetch.failed");
		}
	}

	private APMAPIResponseDTO fetchTags(long resourceId, boolean forceRefresh, Properties posted) throws APMAPIException {
		requireAzureMonitor(resourceId, AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED);
		Properties props = resolveArguments(resourceId, posted, TAG_FETCH_ARGUMENTS, AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED);

		// Subscription-level OAuth monitors take a separate path; tenant-level OAuth and all
		// credential monitors continue below.
		if (isOAuthMode(props) && !isTenantMonitor(props)) {
			return fetchTagsWithOAuth(resourceId, forceRefresh, props);
		}

		boolean isOAuth = isOAuthMode(props);
		long providerId = isOAuth ? oAuthProviderId(props) : 0L;
		String tenantId = resolveFetchTenantId(props, providerId);
		// Credential mode already threw on a blank TenantID, so this catches an OAuth tenant
		// monitor whose provider gave no tenant id.
		if (tenantId.isEmpty()) {
			throw failure(AzureErrorCodesImpl.AZURE_TENANT_ID_REQUIRED);
		}

		copyPosted(posted, props, "SubscriptionScope");
		// A posted SubscriptionScope, even an empty one, replaces the stored selection with the
		// posted SubscriptionIDs, defaulting to empty. Without it, only a non-blank posted list
		// overlays the stored one.
		if (posted.getProperty("SubscriptionScope") != null) {
			props.setProperty("SubscriptionIDs", posted.getProperty("SubscriptionIDs", ""));
		} else {
			copyPosted(posted, props, "SubscriptionIDs");
		}
		// Both checks run before authentication, so a missing selection or own subscription id
		// fails without a token request.
		requireSubscriptionSelection(props);
		requireOwnSubscriptionId(props);

		// Tenant monitors cache tags per tenant (null subscription), while subscription monitors
		// cache per tenant and subscription.
		String cacheSubscriptionId = "Tenant".equalsIgnoreCase(props.getProperty("OnboardingType")) ? null : props.getProperty("SubscriptionID");
		applyDefaultAccountType(props);
		Properties apiProps = isOAuth ? new Properties() : authenticate(resourceId, props, AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED);

		List<String> subscriptionIds = new ArrayList<>();
		// forceRefresh skips the cache read entirely and is also passed to the query.
		LinkedHashMap<String, List<String>> tagMap = forceRefresh ? null
				: AzureResourcesUtil.getCachedTagMap(tenantId, cacheSubscriptionId);
		if (tagMap == null) {
			String azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
			HashMap<String, Properties> proxyChecks = proxyChecks(azureManagementAPIHost);
			apiProps.put("toCheckResponseIfError", true);
			// Scope is resolved only on a cache miss, so a cache hit leaves subscriptionIds empty
			// and the log reports "All".
			subscriptionIds = resolveTagQueryScope(props, resourceId);
			tagMap = AzureResourcesUtil.queryResourceGraphTagMap(apiProps, azureManagementAPIHost, isOAuth, providerId, proxyChecks, subscriptionIds, resourceId, tenantId, cacheSubscriptionId, forceRefresh);
			if (tagMap == null) {
				throw failure(classifyAzureFailure(apiProps, AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED));
			}
		}
		List<String> tagKeys = new ArrayList<>(tagMap.keySet());
		// Tags are flagged truncated when either the fresh query reported a partial result or the
		// cached map was stored as truncated.
		boolean tagsTruncated = "true".equals(String.valueOf(apiProps.get("isListIncomplete"))) || AzureResourcesUtil.isCachedTagMapTruncated(tenantId, cacheSubscriptionId);
		AMLog.logCloudMonitorInfo("AzureService::getTags()::ResID::" + resourceId + "::Subscriptions::"
				+ (subscriptionIds.isEmpty() ? "All" : String.valueOf(subscriptionIds.size())) + "::Keys::" + tagKeys.size() + "::Truncated::" + tagsTruncated);
		// Data is the tag keys in map order; meta "values" holds a copy of the key-to-values map.
		return payload(tagKeys, "values", new LinkedHashMap(tagMap), tagsTruncated ? "truncated" : null);
	}

	private APMAPIResponseDTO fetchTagsWithOAuth(long resourceId, boolean forceRefresh, Properties props) throws APMAPIException {
		long providerId = oAuthProviderId(props);
		// A missing or unparsable OAuthVal gives 0, which is rejected here.
		if (providerId <= 0L) {
			throw failure(AzureErrorCodesImpl.AZURE_OAUTH_PROVIDER_REQUIRED);
		}
		String subscriptionId = StringUtils.trimToEmpty(props.getProperty("SubscriptionID"));
		if (subscriptionId.isEmpty()) {
			throw failure(AzureErrorCodesImpl.AZURE_NO_SUBSCRIPTION_IN_SCOPE);
		}
		applyDefaultAccountType(props);
		// TenantID is removed before authentication, so the tenant id read below is present only
		// if the OAuth call puts one back into props.
		props.remove("TenantID");

		Properties apiProps = AzureResourcesUtil.performOAuthAuthentication(props);
		// Only an "authentication" value of "passed", in any case, proceeds; otherwise Azure's
		// error text, or the i18n fallback, is capped, encoded and returned as a 400.
		if (!"passed".equalsIgnoreCase(apiProps.getProperty("authentication"))) {
			String reason = (String) StringUtils.defaultIfBlank(apiProps.getProperty("error"),
					FormatUtil.getString(AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED.getI18nErrorMessage()));
			AMLog.logCloudMonitorInfo("AzureService::getTags()::ResID::" + resourceId + "::OAuth::ProviderID::" + providerId + "::SubscriptionID::" + subscriptionId + "::Authentication failed::" + reason);
			throw apiError(statusFor(AzureErrorCodesImpl.AZURE_AUTHENTICATION_FAILED),
					AzureErrorCodesImpl.AZURE_AUTHENTICATION_FAILED.getErrorCode(), toPageSafeReason(reason));
		}

		String tenantId = StringUtils.trimToNull(props.getProperty("TenantID"));
		String azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("isOAuthMode", true);
		apiProps.put("providerId", providerId);
		List<String> subscriptionIds = new ArrayList<>();
		subscriptionIds.add(subscriptionId);
		// Without a tenant id the cache is bypassed by forcing a refresh, since the cache is keyed
		// by tenant.
		LinkedHashMap<String, List<String>> tagMap = AzureResourcesUtil.queryResourceGraphTagMap(apiProps, azureManagementAPIHost, true, providerId, proxyChecks(azureManagementAPIHost), subscriptionIds, resourceId, tenantId, subscriptionId, forceRefresh || tenantId == null);
		if (tagMap == null) {
			throw failure(classifyAzureFailure(apiProps, AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED));
		}
		List<String> tagKeys = new ArrayList<>(tagMap.keySet());
		boolean tagsTruncated = "true".equals(String.valueOf(apiProps.get("isListIncomplete"))) || AzureResourcesUtil.isCachedTagMapTruncated(tenantId, subscriptionId);
		AMLog.logCloudMonitorInfo("AzureService::getTags()::ResID::" + resourceId + "::OAuth::ProviderID::" + providerId + "::TenantID::" + tenantId + "::Keys::" + tagKeys.size() + "::Truncated::" + tagsTruncated);
		return payload(tagKeys, "values", new LinkedHashMap(tagMap), tagsTruncated ? "truncated" : null);
	}

	/*-------------------------------------------------
	/ helpers
	/-------------------------------------------------*/

	private boolean isOAuthMode(Properties props) {
		return "AzureOAuth".equalsIgnoreCase(props.getProperty("DiscoveryMode"));
	}

	private long oAuthProviderId(Properties props) {
		// A missing or unparsable value yields null and becomes 0, which callers treat as no
		// provider.
		Long providerId = AMSecurityUtil.parseLong(props.getProperty("OAuthVal"), false);
		return providerId == null ? 0L : providerId;
	}

	/** Subscriptions to scope the Resource Graph tag query. An empty list keeps the
	 *  whole-directory query; a populated list restricts it to those subscriptions. */
	private List<String> resolveTagQueryScope(Properties props, long resourceId) {
		List<String> subscriptionIds = new ArrayList<>();
		String ownSubscriptionId = props.getProperty("SubscriptionID");
		// A non-tenant monitor is scoped to its own subscription, e.g. SubscriptionID " abc "
		// gives ["abc"].
		if (!"Tenant".equalsIgnoreCase(props.getProperty("OnboardingType")) && StringUtils.isNotBlank(ownSubscriptionId)) {
			subscriptionIds.add(ownSubscriptionId.trim());
			return subscriptionIds;
		}
		if ("SelectSubscriptions".equalsIgnoreCase(props.getProperty("SubscriptionScope"))) {
			collectCommaSeparated(props.getProperty("SubscriptionIDs", ""), subscriptionIds);
			// A tenant monitor with SelectSubscriptions but an empty parsed list falls through to
			// the whole-directory query.
			if (!subscriptionIds.isEmpty()) {
				AMLog.logCloudMonitorDebug("AzureService::resolveTagQueryScope()::ResID::" + resourceId + "::Scope::Selected::Subscriptions::" + subscriptionIds.size());
				return subscriptionIds;
			}
		}
		AMLog.logCloudMonitorDebug("AzureService::resolveTagQueryScope()::ResID::" + resourceId + "::Scope::WholeDirectory");
		return subscriptionIds;
	}

	private Properties resolveArguments(long resourceId, Properties posted, String[] addPageArguments, AzureErrorCodesImpl fetchFailure) throws APMAPIException {
		// A saved monitor keeps its stored arguments and only credential fields may be overridden;
		// an unsaved one uses just the posted arguments listed for the caller.
		if (resourceId > 0L) {
			Properties props = readStoredArguments(resourceId);
			// Absent or empty stored arguments mean the id is not a usable monitor and produce a
			// 404.
			if (props == null || props.isEmpty()) {
				AMLog.logCloudMonitorInfo("AzureService::resolveArguments()::No arguments found::ResID::" + resourceId);
				throw failure(AzureErrorCodesImpl.INVALID_AZURE_MONITOR_ID);
			}
			overlayEditedCredentials(posted, props);
			return props;
		}
		Properties props = new Properties();
		for (String argument : addPageArguments) {
			copyPosted(posted, props, argument);
		}
		if (isOAuthMode(props)) {
			if (oAuthProviderId(props) <= 0L) {
				throw failure(AzureErrorCodesImpl.AZURE_OAUTH_PROVIDER_REQUIRED);
			}
		} else if (StringUtils.isBlank(props.getProperty("ClientID")) || StringUtils.isBlank(props.getProperty("AppKey"))) {
			// The tag fetch gets its own message key; the error code and 400 status are the same
			// for both lookups.
			throw failure(AzureErrorCodesImpl.AZURE_CREDENTIALS_REQUIRED, fetchFailure == AzureErrorCodesImpl.AZURE_TAG_FETCH_FAILED ? "am.azure.tag.fetch.credentials.required" : AzureErrorCodesImpl.AZURE_CREDENTIALS_REQUIRED.getI18nErrorMessage());
		}
		return props;
	}

	/**
	 * AppKey is left out because overlayEditedCredentials handles it separately.
	 */
	private static final String[] LIVE_CREDENTIAL_ARGUMENTS = {
		"TenantID", "ClientID", "SubscriptionID", "AzureAccountType", "DiscoveryMode", "OAuthVal" };

	private void overlayEditedCredentials(Properties posted, Properties props) {
		/* Posted credential fields override the stored arguments. A blank AppKey
		   keeps the stored secret. */
		for (String argument : LIVE_CREDENTIAL_ARGUMENTS) {
			String edited = posted.getProperty(argument);
			// Any non-null posted value overwrites, so a posted blank field clears the stored one
			// to an empty string.
			if (edited != null) {
				props.setProperty(argument, edited.trim());
			}
		}
		String editedAppKey = posted.getProperty("AppKey");
		if (StringUtils.isNotBlank(editedAppKey)) {
			props.setProperty("AppKey", editedAppKey.trim());
		}
	}

	/**
	 * A null Properties leaves the selection list unchanged.
	 */
	private void collectSavedSelection(Properties props, List<String> selected) {
		if (props == null) {
			return;
		}
		collectCommaSeparated(props.getProperty("SubscriptionIDs", ""), selected);
	}

	private void collectCommaSeparated(String value, List<String> target) {
		target.addAll(AzureResourcesUtil.parseSubscriptionIds(value));
	}

	private Properties authenticate(long resourceId, Properties props, AzureErrorCodesImpl fetchFailure) throws APMAPIException {
		/* Obtains an access token for the given credentials; a blank errorResponse means
		   Azure gave no answer, so the failure is classified from its status code. */
		Properties apiProps = AzureResourcesUtil.getAccessTokenProps(String.valueOf(resourceId), "MicrosoftAzure", props, false);
		String invalidAccessToken = apiProps == null ? null : apiProps.getProperty("invalidAccessToken");
		if (StringUtils.isNotBlank(invalidAccessToken)) {
			if (StringUtils.isBlank(props.getProperty("errorResponse"))) {
				AMLog.logCloudMonitorInfo("AzureService::authenticate()::ResID::" + resourceId + "::No answer from Azure for the access token::" + invalidAccessToken);
				// With no recorded Azure error response, the failure is classified from any status
				// code, falling back to the fetch failure.
				throw failure(classifyAzureFailure(props, fetchFailure));
			}
			// AZURE_AUTHENTICATION_FAILED is not listed in statusFor, so this is a 400 carrying
			// Azure's capped, encoded reason.
			throw apiError(statusFor(AzureErrorCodesImpl.AZURE_AUTHENTICATION_FAILED),
					AzureErrorCodesImpl.AZURE_AUTHENTICATION_FAILED.getErrorCode(), toPageSafeReason(invalidAccessToken));
		}
		// A null result without an invalid-token reason falls back to the fetch failure, which
		// statusFor maps to 502.
		if (apiProps == null) {
			throw failure(fetchFailure);
		}
		return apiProps;
	}

	/** Defaults the account type to AzureGlobal when none is given. */
	private void applyDefaultAccountType(Properties props) {
		if (StringUtils.isBlank(props.getProperty("AzureAccountType"))) {
			props.setProperty("AzureAccountType", "AzureGlobal");
		}
	}

	private void requireSubscriptionSelection(Properties props) throws APMAPIException {
		// Only a Tenant monitor scoped to SelectSubscriptions needs a non-empty list;
		// whole-directory and subscription monitors pass.
		if (!"Tenant".equalsIgnoreCase(props.getProperty("OnboardingType")) || !"SelectSubscriptions".equalsIgnoreCase(props.getProperty("SubscriptionScope"))) {
			return;
		}
		List<String> selected = new ArrayList<>();
		collectCommaSeparated(props.getProperty("SubscriptionIDs", ""), selected);
		if (selected.isEmpty()) {
			throw failure(AzureErrorCodesImpl.AZURE_SUBSCRIPTIONS_REQUIRED);
		}
	}

	private void requireOwnSubscriptionId(Properties props) throws APMAPIException {
		// Tenant monitors have no own subscription; every other onboarding type must name one.
		if ("Tenant".equalsIgnoreCase(props.getProperty("OnboardingType"))) {
			return;
		}
		if (StringUtils.isBlank(props.getProperty("SubscriptionID"))) {
			throw failure(AzureErrorCodesImpl.AZURE_NO_SUBSCRIPTION_IN_SCOPE);
		}
	}

	private String requireTenantId(Properties props) throws APMAPIException {
		String tenantId = props.getProperty("TenantID");
		if (StringUtils.isBlank(tenantId)) {
			throw failure(AzureErrorCodesImpl.AZURE_TENANT_ID_REQUIRED);
		}
		return tenantId;
	}

	private Properties readStoredArguments(long resourceId) {
		return NewMonitorUtil.getArgsasProps("MicrosoftAzure", String.valueOf(resourceId));
	}

	private String resolveFetchTenantId(Properties props, long providerId) throws APMAPIException {
		// Only OAuth tenant monitors take the tenant id from the provider, trimmed to empty when
		// none; every other case requires TenantID in props.
		return isOAuthMode(props) && isTenantMonitor(props) ? StringUtils.trimToEmpty(AzureResourcesUtil.getTenantIdFromOAuthProvider(providerId)) : requireTenantId(props);
	}

	private boolean isTenantMonitor(Properties props) {
		return "Tenant".equalsIgnoreCase(props.getProperty("OnboardingType"));
	}

	/** Rejects a resourceId that is not a MicrosoftAzure monitor. */
	private void requireAzureMonitor(long resourceId, AzureErrorCodesImpl fetchFailure) throws APMAPIException {
		// Unsaved monitors (resourceId not positive) skip the type lookup.
		if (resourceId > 0L && !"MicrosoftAzure".equals(DBUtil.getResourceType(String.valueOf(resourceId)))) {
			AMLog.logCloudMonitorDebug("AzureService::requireAzureMonitor()::Not a MicrosoftAzure monitor::ResID::" + resourceId);
			throw failure(AzureErrorCodesImpl.INVALID_AZURE_MONITOR_ID);
		}
	}

	private void requireTenantMonitor(long resourceId, Properties storedProps) throws APMAPIException {
		// Null stored arguments count as non-tenant, so a saved monitor without them is rejected.
		if (resourceId > 0L && !"Tenant".equalsIgnoreCase(storedProps == null ? null : storedProps.getProperty("OnboardingType"))) {
			AMLog.logCloudMonitorDebug("AzureService::requireTenantMonitor()::Not a Tenant monitor::ResID::" + resourceId);
			throw failure(AzureErrorCodesImpl.INVALID_AZURE_MONITOR_ID);
		}
	}

	private HashMap<String, Properties> proxyChecks(String azureManagementAPIHost) {
		HashMap<String, Properties> proxyChecks = new HashMap<>();
		// One entry, keyed by the management host, holding the proxy settings for reaching it.
		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		return proxyChecks;
	}

	private void copyPosted(Properties posted, Properties target, String name) {
		String value = posted.getProperty(name);
		// Blank posted values are ignored so they never overwrite or set an argument.
		if (StringUtils.isNotBlank(value)) {
			target.setProperty(name, value);
		}
	}

	private APMAPIResponseDTO payload(List<?> data, String metaKey, Object metaValue) {
		return payload(data, metaKey, metaValue, null);
	}

	/**
	 * The flag key, when given, is stored as TRUE beside the main meta entry; a null flag key adds
	 * nothing.
	 */
	private APMAPIResponseDTO payload(List<?> data, String metaKey, Object metaValue, String flagKey) {
		Map<String, Object> meta = new HashMap<>();
		meta.put(metaKey, metaValue);
		if (flagKey != null) {
			meta.put(flagKey, Boolean.TRUE);
		}
		APMAPIResponseDTO response = new APMAPIResponseDTO();
		response.setData(data);
		response.setMeta(meta);
		return response;
	}

	/** Bounds and HTML-encodes an Azure failure reason before it is returned in an error message. */
	private String toPageSafeReason(String reason) {
		// A 700-character reason becomes its first 500 characters plus an ellipsis. Truncating
		// before encoding keeps an encoded entity from being cut; callers pass only non-blank
		// reasons.
		String capped = reason.length() > AZURE_REASON_LENGTH_LIMIT ? reason.substring(0, AZURE_REASON_LENGTH_LIMIT) + "\u2026" : reason;
		return AMSecurityUtil.encodeHTML(capped);
	}

	/**
	 * Maps Azure error codes to HTTP statuses.
	 */
	private Response.Status statusFor(AzureErrorCodesImpl errorCode) {
		// Codes not listed, such as AZURE_AUTHENTICATION_FAILED or AZURE_TENANT_ID_REQUIRED, fall
		// to 400.
		switch (errorCode) {
			case INVALID_AZURE_MONITOR_ID:
				return Response.Status.NOT_FOUND;
			case AZURE_SUBSCRIPTION_FETCH_FAILED:
			case AZURE_TAG_FETCH_FAILED:
				return Response.Status.BAD_GATEWAY;
			case AZURE_PERMISSION_DENIED:
				return Response.Status.FORBIDDEN;
			case AZURE_THROTTLED:
				return Response.Status.TOO_MANY_REQUESTS;
			case AZURE_UNREACHABLE:
				return Response.Status.GATEWAY_TIMEOUT;
			default:
				return Response.Status.BAD_REQUEST;
		}
	}

	private AzureErrorCodesImpl classifyAzureFailure(Properties apiProps, AzureErrorCodesImpl fallback) {
		// A missing or unparsable errorCode keeps the fallback; a status such as 404 matches no
		// rule and also keeps it.
		Integer status = apiProps == null ? null : AMSecurityUtil.parseInt(apiProps.getProperty("errorCode"), false);
		if (status == null) {
			return fallback;
		}
		if (status == 401 || status == 403) {
			return AzureErrorCodesImpl.AZURE_PERMISSION_DENIED;
		}
		if (status == 429) {
			return AzureErrorCodesImpl.AZURE_THROTTLED;
		}
		// Any Azure 5xx is reported as unreachable, which statusFor maps to 504.
		if (status >= 500) {
			return AzureErrorCodesImpl.AZURE_UNREACHABLE;
		}
		return fallback;
	}

	private APMAPIException failure(AzureErrorCodesImpl errorCode) {
		return failure(errorCode, errorCode.getI18nErrorMessage());
	}

	/**
	 * The message key is carried as the i18n message, while statusFor picks the HTTP status from
	 * the error code.
	 */
	private APMAPIException failure(AzureErrorCodesImpl errorCode, String messageKey) {
		return apiError(statusFor(errorCode), errorCode.getErrorCode(), messageKey);
	}

	private static APMAPIException apiError(Response.Status status, String errorCode, String message) {
		// An inline error code carries the given values with no additional info, so callers can
		// pass raw strings not defined on AzureErrorCodesImpl.
		return new APMAPIException(status, new IAPMErrorCode() {
			@Override
			public String getI18nErrorMessage() {
				return message;
			}

			@Override
			public String getErrorCode() {
				return errorCode;
			}

			@Override
			public Map<String, Object> getAdditionalInfo() {
				return Collections.emptyMap();
			}
		});
	}
}
