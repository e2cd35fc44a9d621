package com.me.apm.microsoftazure.resources.util;
import com.adventnet.appmanager.cloud.utils.CloudInstanceAction;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureResourcesUtil implements CloudInstanceAction {

	private static final Map<String,LinkedHashMap<String,List<String>>> TAG_LIST_CACHE;
	private static final Set<String>                                     TRUNCATED_TAG_CACHE_KEYS;

	/**
	 * Parses the tag filter text (one line per tag key: "key>>>V1###V2") into a map of lower-cased
	 * tag key to its distinct non-blank values. Malformed lines are skipped.
	 */
	public static Map<String,List<String>> parseTagFilterExpression(String tagExpression) {
		Map<String,List<String>> parsed = new LinkedHashMap<>();
		if (StringUtils.isBlank(tagExpression)) {
			return parsed;
		}
		// Splits on \r\n, \n or a lone \r, so text from any platform yields one entry per line.
		String[] lines = tagExpression.split("\\r?\\n|\\r");
		for (String rawLine : lines) {
			String line = StringUtils.stripEnd(StringUtils.stripStart(rawLine, null), "\r\n");
			if (StringUtils.isBlank(line)) {
				continue;
			}
			int separator = line.indexOf(">>>");
			if (separator < 0) {
				AMLog.logCloudMonitorInfo("Azure::parseTagFilterExpression()::Malformed line (no '>>>'), skipping: "+line);
				continue;
			}
			// Only the key is trimmed and lower-cased. Values keep their case and any inner
			// spacing, so value matching stays case-sensitive.
			String tagKey = line.substring(0, separator).trim().toLowerCase(Locale.ENGLISH);
			String tagValues = line.substring(separator + ">>>".length());
			// A line with nothing after ">>>" adds no key. A line such as "k>>>###" passes this
			// check and leaves "k" with an empty list.
			if (StringUtils.isBlank(tagKey) || StringUtils.isBlank(tagValues)) {
				continue;
			}
			// Repeated keys merge into one list. For example, "Env>>>Prod###Dev" followed by
			// "env>>>Prod" gives {env=[Prod, Dev]}.
			List<String> allowedValues = parsed.computeIfAbsent(tagKey, key -> new ArrayList<>());
			// The -1 limit keeps trailing empty tokens, which the blank check below then drops.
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
			// getInt returns 0 for a NULL column, so a missing interval reads as 0 here.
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
			// Without a positive poll interval on the tenant, there is nothing to push down.
			if (intervals == null || intervals[0] <= 0) {
				return 0;
			}
			String q = DBQueryUtil.getSpecialCharToAppend();
			String argsTable = "AM_ARGS_" + NewMonitorUtil.getBaseId("MicrosoftAzure");
			StringBuilder select = new StringBuilder("SELECT a.RESOURCEID FROM ").append(argsTable).append(" a");
			select.append(" WHERE a.").append(q).append("TenantID").append(q).append(" = ?");
			select.append(" AND a.").append(q).append("SubscriptionID").append(q).append(" IS NOT NULL");
			// Rows with no SubscriptionID are not subscription monitors and are left out.
			select.append(" AND a.").append(q).append("SubscriptionID").append(q).append(" <> ''");
			select.append(" AND a.").append(q).append("IsDiscovered").append(q).append(" = ?");
			// Placeholders are bound as 1 = TenantID, 2 = "True" and 3 = the tenant's RESOURCEID.
			// The appended follow condition must add no "?" of its own, or these indexes shift.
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
			while (rs.next()) {
				// The ids are read as longs, so joining them into the IN list below yields only
				// numeric literals.
				followerIds.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
			if (followerIds.isEmpty()) {
				AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::TenantID::"+tenantId+"::No Subscription monitor follows this tenant");
				return 0;
			}
			StringBuilder update = new StringBuilder("UPDATE AM_ScriptArgs SET POLLINTERVAL = ").append(intervals[0]);
			// A zero or NULL discovery interval on the tenant leaves each subscription's own value
			// in place. The log below still prints it.
			if (intervals[1] > 0) {
				update.append(", DISCOVERINTERVAL = ").append(intervals[1]);
			}
			update.append(" WHERE RESOURCEID IN (").append(String.join(",", followerIds)).append(")");
			int updated = AMConnectionPool.executeUpdateStmt(update.toString());
			// The exact statement just executed is also written out through EnterpriseUtil.
			EnterpriseUtil.addUpdateQueryToFile(update.toString());
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::TenantID::"+tenantId+"::PollInterval::"+intervals[0]+"::DiscoverInterval::"+intervals[1]+"::Subscription monitors updated::"+updated);
			return updated;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+tenantResourceId+"::propagateTenantIntervals()::Could not propagate the intervals::Error - "+e.getMessage());
			// Failures return 0, the same as finding no followers.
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
			String query = "SELECT COUNT(*) FROM "+argsTable+" WHERE "+q+"TenantID"+q+" = ? AND "+q+"OnboardingType"+q+" = ? AND RESOURCEID <> ?"+
					" AND EXISTS (SELECT 1 FROM "+argsTable+" s WHERE s.RESOURCEID = ? AND s."+q+"IsDiscovered"+q+" = ?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, tenantId);
			ps.setString(2, "Tenant");
			ps.setLong(3, resourceId);
			ps.setLong(4, resourceId);
			ps.setString(5, "True");
			rs = ps.executeQuery();
			// A lookup error yields false here, whereas hasTenantMonitor reports null in that
			// case.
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
			// When no row comes back, control falls through to the final null return, so callers
			// see "unknown" rather than false.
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
				// Only the id is trimmed. A repeated id overwrites the name but keeps its first
				// position in the map.
				recorded.put(subId.trim(), subName);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+resourceId+"::getRecordedSubscriptions()::Could not read the recorded subscriptions::Error - "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// Errors also return an empty map, so a failed read looks the same as no recorded
		// subscriptions.
		return recorded;
	}

	/**
	 * Whether the cached tag map for this scope was capped by the key/value limits.
	 */
	public static boolean isCachedTagMapTruncated(String tenantId, String cacheSubscriptionId) {
		try {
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
		// A null tenant becomes "" and the key is lower-cased, so scopes differing only in case
		// share one entry. For example, tenant "T1" and subscription "AB" give "t1_ab".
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
			// A null list returns an empty map without touching the cache. An empty list is a real
			// query, logged as "All" subscriptions.
			if(subscriptionIds == null) {
				return new LinkedHashMap<>();
			}
			// The key is built even on a forced refresh, because the fresh result still replaces
			// the cached entry.
			String cacheKey = buildTagCacheKey(tenantId, cacheSubscriptionId);
			if (!forceRefresh) {
				LinkedHashMap<String,List<String>> cachedTagMap = getCachedTagMap(tenantId, cacheSubscriptionId);
				if (cachedTagMap != null) {
					// The truncation flag is stored apart from the map, so a cache hit has to
					// raise isListIncomplete again for the caller.
					if (isCachedTagMapTruncated(tenantId, cacheSubscriptionId)) {
						apiProps.put("isListIncomplete", "true");
					}
					return cachedTagMap;
				}
			}
			long startTime = System.currentTimeMillis();
			List<Pattern> excludePatterns = getScopedExcludedTagKeyPatterns(resourceId, tenantId, cacheSubscriptionId);
			// Only null falls back to the monitor-level patterns. An empty scoped list means no
			// exclusions for this scope.
			if (excludePatterns == null) {
				excludePatterns = getExcludedTagKeyPatterns(resourceId);
			}
			//The per-key value set is capped one above the limit so an exactly-at-the-limit key (complete)
			//stays distinguishable from an above-the-limit key (truncated).
			String kqlQuery = "Resources | union ResourceContainers | where isnotempty(tags) | mv-expand tags | extend rawTagKey = tostring(bag_keys(tags)[0]) | extend tagValue = tostring(tags[rawTagKey]) | extend lowerTagKey = tolower(rawTagKey) | where isnotempty(lowerTagKey) and isnotempty(tagValue) | distinct lowerTagKey, tagValue, rawTagKey | summarize tagValues = make_set(tagValue, ##tagValuesLimit##), tagKey = min(rawTagKey) by lowerTagKey | project tagKey, tagValues | order by tagKey asc"
					.replace("##tagValuesLimit##", String.valueOf(getTagValuesPerKeyLimit()+1));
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
				// Only keys not yet in the map count against the listed-keys cap. A key already
				// present is still merged after the cap is reached, while new keys are dropped and
				// the list is marked incomplete.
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
				// Values are deduplicated and copied until the per-key limit is reached. With a
				// limit of 100, the query asks for up to 101 values; if 101 come back, the flag
				// above is set and only the first 100 are kept.
				for (int vIndex = 0; tagValuesArray != null && vIndex < tagValuesArray.length() && tagValues.size() < getTagValuesPerKeyLimit(); vIndex++) {
					String tagValue = tagValuesArray.optString(vIndex);
					if(StringUtils.isNotBlank(tagValue) && !tagValues.contains(tagValue)) {
						tagValues.add(tagValue);
					}
				}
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
			// An empty result is never cached, so the next call queries again. The truncation set
			// changes only when a map is stored, keeping it in step with TAG_LIST_CACHE.
			if(!tagMap.isEmpty()) {
				TAG_LIST_CACHE.put(cacheKey, tagMap);
				// String.valueOf turns a missing property into "null", so an absent flag counts as
				// complete.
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

}
