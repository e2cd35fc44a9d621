package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for Resource Graph tag discovery and tag-key exclusion patterns. All callers
 * share the static limits and scoped pattern setting.
 */
public class AzureResourcesUtil implements CloudInstanceAction{

    /**
     * These static limits read 0 until assigned, and a 0 changes behaviour in the pattern and
     * paging checks.
     */
    private static int tagFiltersLimit;
    private static int tagKeysListedLimit;
    private static int tagValuesPerKeyLimit;
	private static String scopedExcludeTagKeysRegex;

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
			if(tagKeys != null && !tagKeys.isEmpty()) {
				// Escape backslashes and single quotes so each key stays a single KQL string literal.
				String kql1Values = tagKeys.stream()
						.map(key -> "'" + key.replace("\\", "\\\\").replace("'", "\\'") + "'")
						.collect(Collectors.joining(", "));
				// in~ matches case-insensitively, so keys passed in any case match the lower-cased
				// tagKey.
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

			// An empty subscription list leaves the query unscoped. 100 pages of up to 1000 rows
			// caps the read at 100,000 rows, and with no predicate only the final page or the cap
			// ends paging.
			JSONArray returnedRows = queryResourceGraphRows(prop, azureManagementAPIHost, isOAuthCredential, providerId, apiCacheForOAuthTestDB, new ArrayList<>(), query, 100, null, resourceId);
			if(returnedRows == null) {
				AMLog.logCloudMonitorDebug("AzureFlow::ResID::" + resourceId + "::querySubscriptionTagMap()::Resource Graph query failed::TimeMs::" + (System.currentTimeMillis() - methodStartTs) + "::Error - " + prop.getProperty("error"));
				return null;
			}
			// A flag that was never set reads as "null" here, not "true".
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
				// Locale.ENGLISH keeps lower-casing the same under any default locale, for example
				// a Turkish one.
				String subId = StringUtils.trimToEmpty(row.optString("subscriptionId")).toLowerCase(Locale.ENGLISH);
				String tagKey = StringUtils.trimToEmpty(row.optString("tagKey")).toLowerCase(Locale.ENGLISH);
				if(subId.isEmpty() || tagKey.isEmpty()) {
					continue;
				}
				String tagValue = StringUtils.defaultString(row.optString("tagValue"));
				// HashMap and HashSet drop the query's ORDER BY, so iteration order is
				// unspecified.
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
			if (!subscriptions.isEmpty()) {
				requestPayload.put("subscriptions", new JSONArray(subscriptions));
			}
			requestPayload.put("query", query);
			JSONObject options = new JSONObject();
			options.put("resultFormat", "objectArray");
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
				return page == 1 ? null : aggregated;
			}
			// A body that is not JSON throws here. Rows from earlier pages are then lost and no
			// incomplete flag is set; querySubscriptionTagMap turns the exception into null.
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
				aggregated.put(rows.opt(idx));
			}

			// optString gives "" when the token is absent, so a missing token ends paging.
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
			// Stopping at the cap while a skipToken is still present marks the list incomplete
			// even on the last allowed page.
			if (filled || page == maxPages) {
				// Partial success: rows are still returned, but more were available.
				prop.put("isListIncomplete", "true");
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::" + resourceId + "::queryResourceGraphRows()::Stopped " + (filled ? "once the caller's limit was filled" : "at the page cap") + " with more still available::Pages::" + page + "::MaxPages::" + maxPages + "::Rows::" + aggregated.length() + "::TotalRecords::" + responseJson.optLong("totalRecords"));
				return aggregated;
			}
		}
		// Reached only when maxPages is 0 or less, because every pass with maxPages of 1 or more
		// returns inside the loop. The result is then an empty array with no incomplete flag.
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
        // A '/' always splits, so no single pattern can contain one. Blank parts are skipped and
        // do not count toward the limit.
        String[] patternsArray = propertyValue.split(Pattern.quote("/"));
        int considered = 0;
        for (String patternString : patternsArray) {
            if (StringUtils.isBlank(patternString)) {
                continue;
            }
            considered++;
            // The cap counts every non-blank part, including ones that then fail to compile. With
            // a limit of 3 and "a/b/[/c", "a" and "b" compile, "[" fails as the third, and "c" is
            // cut off. A limit of 0 or less drops every pattern.
            if (considered > getTagFiltersLimit()) {
                AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::" + resourceId + "::getExcludedTagKeyPatterns()::Honouring only the first " + getTagFiltersLimit() + " patterns, the rest are ignored::Configured::" + patternsArray.length + "::Compiled::" + excludePatterns.size());
                break;
            }
            try {
                // CASE_INSENSITIVE without UNICODE_CASE folds ASCII letters only.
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
        // The count lives in the returned lambda. Build a fresh predicate for each query, because
        // reusing one carries the count over.
        AtomicInteger listedKeys = new AtomicInteger();
        return rows -> {
            for (int index = 0; index < rows.length(); index++) {
                JSONObject row = rows.optJSONObject(index);
                // Rows are counted, not distinct keys, so one key seen under three subscriptions
                // adds 3. A missing tagKey gives "" and is not counted.
                String tagKey = row == null ? null : row.optString("tagKey");
                if (StringUtils.isNotBlank(tagKey) && !isExcludedTagKey(tagKey, excludePatterns)) {
                    listedKeys.incrementAndGet();
                }
            }
            // A limit of 0 or less reports filled on the first page that has a skipToken.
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
        // The count is checked only after every part has compiled. An uncompilable part therefore
        // returns null even when there are too many parts as well.
        if (normalizedParts.size() > getTagFiltersLimit()) {
            return null;
        }
        // Parts never contain '/', so the joined string splits back into the same list. " a / /b "
        // normalizes to "a/b".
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
		// "false" in any case, or a blank filter, means no subscription filter.
		if (StringUtils.isBlank(filter) || "False".equalsIgnoreCase(filter.trim())) {
			return new ArrayList<>(subscriptions);
		}
		// Runs of commas and whitespace count as one separator. A leading separator yields an
		// empty first part, which is skipped. LinkedHashSet keeps first-seen order, so "A, b a"
		// gives [a, b].
		for (String subscriptionId : filter.split("[\\s,]+")) {
			if (StringUtils.isNotBlank(subscriptionId)) {
				subscriptions.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
			}
		}
		return new ArrayList<>(subscriptions);
	}


	public static int getTagFiltersLimit() {
		return tagFiltersLimit;
	}
	public static int getTagKeysListedLimit() {
		return tagKeysListedLimit;
	}
	public static int getTagValuesPerKeyLimit() {
		return tagValuesPerKeyLimit;
	}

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
			// indexOf finds the first "/oauth2". At position 0 nothing precedes it, so there is no
			// tenant.
			int oauthAt = tokenUri.indexOf("/oauth2");
			if (oauthAt <= 0) {
				return null;
			}
			// "…/Abc/oauth2/token" gives "abc". With no '/' before "/oauth2", substringAfterLast
			// returns "" and null is returned.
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
            // The empty set returned here is immutable, so callers must not add to it.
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
        // A subscription ID, when given, takes precedence over the tenant. The match at the scope
        // check ignores case.
        String monitorScopeId = StringUtils.isNotBlank(subscriptionId) ? subscriptionId.trim() : StringUtils.trimToEmpty(tenantId);
        List<Pattern> scopedPatterns = null;
        String[] scopedEntries = scopedExcludeTagKeysRegex.split(Pattern.quote("###"));
        for (int index = 0; index < scopedEntries.length; index++) {
            String scopedEntry = scopedEntries[index].trim();
            if (scopedEntry.isEmpty()) {
                continue;
            }
            // The ID ends at the first '_', so scope IDs cannot contain '_' but patterns can. A
            // '_' at position 0 leaves the ID empty and the entry is rejected.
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
            // Null means no entry matched this scope. An empty list means an entry matched but
            // gave no usable pattern, so callers can tell the two apart.
            if (scopedPatterns == null) {
                scopedPatterns = new ArrayList<>();
            }
            // Several matching entries add to one list, and the pattern cap is applied per entry.
            // Two matching entries of 3 patterns each with a limit of 3 give 6 patterns.
            addExcludedTagKeyPatterns(scopedPatterns, encodedPatterns.substring(1, encodedPatterns.length() - 1), resourceId);
        }
        return scopedPatterns;
    }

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
            // Over-long patterns still count toward the pattern cap, which the cap check has
            // already made.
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
