/*
 * Keeps in-memory byte counters of application log uploads, both per log type and overall, and
 * mirrors them to and from database tables. A static initializer loads each log type's name, id
 * and upload limit, plus its stored usage and the server-wide total. After that, uploads add to
 * the counters through updateLogUsageCache, and the update methods write the counters back to the
 * database. Report methods turn byte counts into gigabyte figures and percentages of the
 * free-edition limit; an admin server reports per-server rows instead of its own total. A separate
 * counter tracks Try Now demo uploads and can be stored in this server's row.
 */
package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplogUsage {
	/**
	 * Bytes in one gigabyte (1024^3 = 1,073,741,824), the divisor used by getSizeInGB.
	 */
	private static BigDecimal gb_in_bytes =  new BigDecimal(1024L * 1024L * 1024L);

	/**
	 * This map and the next are kept as inverses of each other: every put and remove below changes
	 * both, along with the limit map, under the same id.
	 */
	private static ConcurrentHashMap<String, Long> logTypevsLogIdCache = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<Long, String> logTypeIdvsLogTypeCache = new ConcurrentHashMap<>();
	/**
	 * Unlike the name and limit maps, the initializer does not clear this one first; it only
	 * overwrites entries for ids it reads.
	 */
	private static ConcurrentHashMap<Long, Long> logTypeIDvsLogUsage = new ConcurrentHashMap<>(); // Cache for log type vs usage, it can be used to store usage of applogs
	/**
	 * processLogTypeUsage compares these values with usage converted to gigabytes.
	 */
	private static ConcurrentHashMap<Long, Long> logTypeIDvsMaxUsage = new ConcurrentHashMap<>(); // Cache for log type vs max usage limit, it can be used to store the maximum allowed usage for each log type
	private static Map<String, Long> overallLogUsage = new ConcurrentHashMap<>(); // overall applog usage, keyed by TOTAL_USAGE and PROBE_USAGE

	static {
		// Runs on first use of the class, so touching any member triggers the database reads; a
		// failure is only logged and leaves the caches empty.
		initializeLogTypevsLogIdCacheFromDB();
	}
	
	public static long getApplogsMaxUsageInGB() {
        return FreeEditionDetails.getFreeEditionDetails().getApplogsMaxLimitAllowed();
    }

	public static long getApplogsMaxUsageInBytes() {
		// Long arithmetic because the limit is a long; a 5 GB limit gives 5,368,709,120 bytes.
		return getApplogsMaxUsageInGB() * 1024 * 1024 * 1024; // Convert GB to Bytes
	}

	public static ConcurrentHashMap<String, Long> getLogTypevsLogIdCache() {
		return logTypevsLogIdCache;
	}

	public static ConcurrentHashMap<Long, String> getLogTypeIdvsLogTypeCache() {
		return logTypeIdvsLogTypeCache;
	}

	/**
	 * Replaces only the name-to-id map; the inverse and limit maps keep their current entries.
	 */
	public static void setLogTypevsLogIdCache(ConcurrentHashMap<String, Long> logTypevsLogIdCache) {
		ApplogUsage.logTypevsLogIdCache = logTypevsLogIdCache;
	}

	/**
	 * maxUploadLimit must be non-null, because ConcurrentHashMap rejects null values.
	 */
	public static void putLogTypevsLogIdCache(String logType, Long logId, Long maxUploadLimit) {
		if (logType == null || logId == null) {
			AMLog.logApplogAgent("Log type or Log ID is null, cannot cache.");
			return;
		}
		logTypevsLogIdCache.put(logType, logId);
		logTypeIdvsLogTypeCache.put(logId, logType);
		logTypeIDvsMaxUsage.put(logId, maxUploadLimit);
	}

	public static Long getLogIdByLogType(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("Log type is null, cannot retrieve Log ID.");
			return null;
		}
		return logTypevsLogIdCache.get(logType);
	}

	public static String getLogTypeByLogId(Long logId) {
		if (logId == null) {
			AMLog.logApplogAgent("Log ID is null, cannot retrieve Log Type.");
			return null;
		}
		return logTypeIdvsLogTypeCache.get(logId);
	}

	public static Long getMaxUploadLimitByLogId(Long logId) {
		if (logId == null) {
			AMLog.logApplogAgent("ApplogUsage :: Log ID is null, cannot retrieve Max Upload Limit.");
			return null;
		}
		return logTypeIDvsMaxUsage.get(logId);
	}

	/**
	 * The id is looked up first so the inverse and limit entries can still be found before the
	 * name entry is removed; the usage counter for that id is kept.
	 */
	public static void removeLogTypevsLogIdCache(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("Log type is null, cannot remove from cache.");
			return;
		}
			Long logId = logTypevsLogIdCache.get(logType);
			if (logId != null) {
				logTypeIDvsMaxUsage.remove(logId);
				logTypeIdvsLogTypeCache.remove(logId);
			}
			logTypevsLogIdCache.remove(logType);
		
	}

	/**
	 * Rebuilds the name, id and limit caches from WM_APP_LOGTYPE_CONFIG, loads each type's usage
	 * row, then sets the overall totals from database sums.
	 */
	public static void initializeLogTypevsLogIdCacheFromDB() {
		logTypevsLogIdCache.clear(); // Clear existing cache before initializing
		logTypeIdvsLogTypeCache.clear(); // Clear existing cache before initializing
		logTypeIDvsMaxUsage.clear(); // Clear existing max usage cache before initializing
		ResultSet result = null,	 rsUsage = null;
		PreparedStatement ps = null;
		try {
			result = AMConnectionPool.executeQueryStmt("SELECT LOGTYPE,LOGTYPE_ID,MAX_UPLOAD_LIMIT FROM WM_APP_LOGTYPE_CONFIG");
			String query = "SELECT USAGE FROM WM_APPLOG_LOGS_USAGE WHERE LOGTYPE_ID= ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			while (result.next()) {
				String logType = result.getString("LOGTYPE");
				// getLong returns 0 for SQL NULL, so logId and maxUploadLimit are never null here;
				// a NULL limit reads as 0 and takes the fallback below.
				Long logId = result.getLong("LOGTYPE_ID");
				Long maxUploadLimit = result.getLong("MAX_UPLOAD_LIMIT");
				// If the max upload limit is null or 0, set it to overall max usage limit
				maxUploadLimit = (maxUploadLimit != null && maxUploadLimit > 0) ? maxUploadLimit : getApplogsMaxUsageInGB();
				if (logType != null && logId != null) {
					logTypevsLogIdCache.put(logType, logId);
					logTypeIdvsLogTypeCache.put(logId, logType);
					logTypeIDvsMaxUsage.put(logId, maxUploadLimit);
				}
				// The single prepared statement is reused for every config row; only the id
				// parameter is rebound.
				ps.setLong(1, logId);
				rsUsage = ps.executeQuery();
				// If an id has several usage rows, the last one read is the one kept.
				while (rsUsage.next()) {
					Long usage = rsUsage.getLong("USAGE");
					if (logType != null && !(usage == null)) {
						logTypeIDvsLogUsage.put(logId, usage);
					}
				}
				// Closing here keeps only one usage result set open at a time, and nulling the
				// reference stops the finally block from closing it again.
				AMConnectionPool.closeResultSet(rsUsage);
				rsUsage = null;
			}
			// The total comes from a database sum, not from adding up the per-type cache.
			long totalUsage = getTotalApplogsUsage();
			overallLogUsage.put("TOTAL_USAGE", totalUsage);
			// A managed server also caches the summed usage of the other probes under a separate
			// key.
			if(EnterpriseUtil.isManagedServer()) {
				overallLogUsage.put("PROBE_USAGE", getTotalAppLogUsageOfOtherProbes());
			}
		} catch (Exception e) {
			AMLog.logApplogAgent("Error initializing logTypevsLogIdCache from DB " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closeResultSetandPrepStmt(rsUsage, ps);
		}
	}

	/**
	 * On a managed server the probe usage is added to the total; for example, TOTAL_USAGE 3 and
	 * PROBE_USAGE 5 give 8, and 0 is returned when neither key is present.
	 */
	public static Long getTotalLogUsageFromCache() {
		Long usage = overallLogUsage.get("TOTAL_USAGE");
		if (EnterpriseUtil.isManagedServer()) {
			Long probeUsage = overallLogUsage.get("PROBE_USAGE");
			if (probeUsage != null) {
				usage = (usage != null ? usage : 0L) + probeUsage; // Combine total usage and probe usage
			}
		}
		if (usage != null) {
			return usage;
		} else {
			AMLog.logApplogAgent("ApplogUsage :: No overall log usage found.");
			return 0L; // Default to 0 if not found in cache
		}
	}
	
	/**
	 * Combines the two keys the same way as getTotalLogUsageFromCache, then converts the sum with
	 * getSizeInGB, which rounds up to two decimals.
	 */
	public static double getTotalLogUsageFromCacheinGB() {
		Long usage = overallLogUsage.get("TOTAL_USAGE");
		if (EnterpriseUtil.isManagedServer()) {
			Long probeUsage = overallLogUsage.get("PROBE_USAGE");
			if (probeUsage != null) {
				usage = (usage != null ? usage : 0L) + probeUsage; // Combine total usage and probe usage
			}
		}
		if (usage != null) {
			return getSizeInGB(usage);
		} else {
			AMLog.logApplogAgent("ApplogUsage :: No overall log usage found.");
			return 0.0; // Default to 0.0 GB if not found in cache
		}
	}

	/**
	 * Reads one key as stored, without adding probe usage.
	 */
	public static Long getTotalLogUsageFromCache(String key) {
		Long usage = overallLogUsage.get(key);
		if (usage != null) {
			return usage;
		} else {
			AMLog.logApplogAgent("No overall log usage found.");
			return 0L; // Default to 0 if not found in cache
		}
	}

	/**
	 * Null values are refused because ConcurrentHashMap cannot hold them.
	 */
	public static void updateTotalLogUsageCache(String key, Long totalUsage) {
		AMLog.logApplogAgent("ApplogUsage :: Updating overall log usage cache with key: " + key + ", totalUsage: " + totalUsage);
		if (totalUsage == null) {
			AMLog.logApplogAgent("ApplogUsage :: Usage or Storage Left is null, cannot cache overall log usage.");
			return;
		}
		overallLogUsage.put(key, totalUsage);
	}

	public static long getLogTypeUsage(String logType) {
		if (logType == null) {
			AMLog.logApplogAgent("ApplogUsage :: Log type is null, cannot retrieve usage.");
			return 0L;
		}
		Long usage = logTypeIDvsLogUsage.get(getLogIdByLogType(logType));
		if (usage != null) {
			return usage;
		} else {
			AMLog.logApplogAgent("ApplogUsage :: No usage found for log type: " + logType);
			return 0L; // Default to 0 if not found in cache
		}
	}

	/**
	 * merge starts a missing key at uploadedUsage and otherwise adds to it atomically; for
	 * example, a total of 100 plus an upload of 20 gives 120.
	 */
	public static void updateLogUsageCache(Long logType_id, Long uploadedUsage) {
		long totalUsage = overallLogUsage.merge("TOTAL_USAGE", uploadedUsage, Long::sum);
		AMLog.logApplogAgent("ApplogUsage :: Updated overall log usage cache, Uploaded Usage: " + uploadedUsage + " bytes, New Total Usage: " + totalUsage + " bytes");
		// A null or 0 id counts toward the overall total only.
		if(logType_id == null || logType_id == 0) {
			return;
		}
		else {
			long newUsage = logTypeIDvsLogUsage.merge(logType_id, uploadedUsage, Long::sum);
			AMLog.logApplogAgent("ApplogUsage :: Updated log usage cache for LogTypeID: " + logType_id + ", Uploaded Usage: " + uploadedUsage + " bytes, New Total Usage: " + newUsage + " bytes");
		}
	}

	/**
	 * Keys stay but every value becomes 0, so later merges count up from zero; PROBE_USAGE is
	 * zeroed too, and the database is untouched until the update methods run.
	 */
	public static void resetLogUsageCache() {    // Reset usage counts in memory
		logTypeIDvsLogUsage.replaceAll((k, v) -> 0L);
		overallLogUsage.replaceAll((k, v) -> 0L);
	}

	public static void updateApplogsTotalUsagefromCache() {
		PreparedStatement ps = null;
		try {
			// Reads the cached total, which the initializer or updateLogUsageCache places under
			// TOTAL_USAGE.
			long totalUsage = overallLogUsage.get("TOTAL_USAGE");
			String updateQuery = "update AM_APPLOG_MAS_DETAILS SET USAGE = ? where SERVERID = ?";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setLong(1, totalUsage);
			// This server's row is identified by the distributed start resource id parsed as a
			// long.
			ps.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			AMConnectionPool.executeUpdateStmt(ps);
			// The same update, its values as strings and their types are also passed to
			// EnterpriseUtil.addUpdateQueryToFile.
			EnterpriseUtil.addUpdateQueryToFile(updateQuery,new String[]{String.valueOf(totalUsage), String.valueOf(EnterpriseUtil.getDistributedStartResourceId())},new String[]{"long", "long"});
			AMLog.logApplogAgent("ApplogUsage :: Logged overall applogs usage updated from cache: " + totalUsage + " bytes");
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error updating applogs overall usage from cache", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * An admin server sums the per-server rows; any other server sums its own per-type rows.
	 */
	public static long getTotalApplogsUsage() {
		if (EnterpriseUtil.isAdminServer()) {
			return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_MAS_DETAILS");
		}
		return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM WM_APPLOG_LOGS_USAGE");
	}

	public static long getTotalAppLogUsageOfOtherProbes() {
		return fetchUsage("SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_USAGE");
	}

	/**
	 * Returns 0 on error or when no row comes back; SUM over no rows yields NULL, which getLong
	 * reads as 0.
	 */
	private static long fetchUsage(String query) {
		long totalUsage = 0;
		ResultSet rs = null;
		try {
			
			rs =  AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				totalUsage += rs.getLong("USAGE");
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error while executing query for applogs usage: " + query, e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return totalUsage;
	}

	/**
	 * The new row starts at zero usage, with the current epoch milliseconds as its creation time.
	 */
	public static void createApplogsLogTypeUsage(long logtypeId) {
		PreparedStatement ps = null;
		try {
			String insertQuery = "INSERT INTO WM_APPLOG_LOGS_USAGE (LOGTYPE_ID, USAGE, CREATED_TIME) VALUES (?, ?, ?)";
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1, logtypeId);
			ps.setLong(2, 0L);
			ps.setLong(3, System.currentTimeMillis());
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error creating applogs monthly usage", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Only rows with positive usage are read; each record maps column names to their long values,
	 * and the list is empty on error.
	 */
	public static List<Map<String, Object>> getApplogLogTypeUsage() {
		List<Map<String, Object>> data = new ArrayList<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "SELECT LOGTYPE_ID, USAGE, CREATED_TIME, MODIFIED_TIME FROM WM_APPLOG_LOGS_USAGE WHERE USAGE > 0 ";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Map<String, Object> record = new HashMap<>();
				record.put("LOGTYPE_ID", rs.getLong("LOGTYPE_ID"));
				record.put("USAGE", rs.getLong("USAGE"));
				record.put("CREATED_TIME", rs.getLong("CREATED_TIME"));
				record.put("MODIFIED_TIME", rs.getLong("MODIFIED_TIME"));
				data.add(record);
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving applogs monthly usage", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return data;
	}

	/**
	 * All cached counters go to the database in one batch; an id with no matching row updates
	 * nothing, since no rows are inserted here.
	 */
	public static void updateApplogsLogTypeUsageFromCache() {
		PreparedStatement ps = null;
		try {
			String query = "UPDATE WM_APPLOG_LOGS_USAGE SET USAGE=? ,MODIFIED_TIME=? WHERE LOGTYPE_ID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			for (Map.Entry<Long, Long> entry : logTypeIDvsLogUsage.entrySet()) {
				Long logTypeId = entry.getKey();
				Long usage = entry.getValue();
				ps.setLong(1, usage);
				ps.setLong(2, System.currentTimeMillis());
				ps.setLong(3, logTypeId);
				ps.addBatch();
				AMLog.logApplogAgent("ApplogUsage :: Applogs usage updated from cache for LogTypeID: " + logTypeId + ", Usage: " + usage + " bytes");
			}
			AMConnectionPool.executeBatch(ps);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error updating applogs monthly usage", e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * For example, 2.5 GB used against a 10 GB limit gives logsLeft 7.5 and logsUsedPercent 25.0.
	 */
	public static Map<String, Object> getOverallLogsUsageDetails() {
		Map<String, Object> logsUsageMap = new HashMap<>();
		try {
			
			long totalUsage = getTotalLogUsageFromCache();
			// A negative cached total is reported as zero.
			long logsUsedBytes = (totalUsage > 0) ? totalUsage : 0L;
			double logsUsed = getSizeInGB(logsUsedBytes);
			long logsLimit = getApplogsMaxUsageInGB();
			double logsLeft = logsLimit - logsUsed;
			logsUsageMap.put("logsUsedPercent", getPercentage(logsUsedBytes, getApplogsMaxUsageInBytes(),2));
			logsUsageMap.put("logsLimit", logsLimit + " " + FormatUtil.getString("esx.unit.gb"));
			logsUsageMap.put("logsLeft", formatWithUnit(logsLeft));
			logsUsageMap.put("logsUsedInGB", formatWithUnit(logsUsed));
			logsUsageMap.put("logsUsed", logsUsed);
			logsUsageMap.put("logLimitInGB", logsLimit);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving overall applogs usage", e);
			logsUsageMap.put("error", e.getMessage()); // Add error message for debugging
		}
		return logsUsageMap;
	}

	/**
	 * Per-type rows always fill logTypeBasedData; the overall figures come from the per-server
	 * rows on an admin server and from the cache elsewhere.
	 */
	public static Map<String, Object> getLogTypeUsage() {
		Map<String, Object> usageData = new HashMap<>();
		Map<String, Object> logTypeBasedData = new HashMap<>();
		try {
			List<Map<String, Object>> logTypeUsageList = getApplogLogTypeUsage();
			processLogTypeUsage(logTypeUsageList, logTypeBasedData);
			if (EnterpriseUtil.isAdminServer) {
				processProbeUsage(usageData, logTypeBasedData);
			} else {
				usageData.putAll(getOverallLogsUsageDetails());
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving log type usage for monitor", e);
		}
		usageData.put("logTypeBasedData", logTypeBasedData);
		return usageData;
	}

	/**
	 * Fills logTypeBasedData with per-type GB figures sorted by size and with the names of types
	 * at or above their limit.
	 */
	private static void processLogTypeUsage(List<Map<String, Object>> logTypeUsageList, Map<String, Object> logTypeBasedData) {
		List<Map<String, Object>> usageLogTypeList = new ArrayList<>();
		List<String> limitExceededLogTypes = new ArrayList<>();
		boolean limitExceeded = false;
		if (logTypeUsageList != null && !logTypeUsageList.isEmpty()) {
			for (Map<String, Object> logTypeUsage : logTypeUsageList) {
				Long logTypeId = (Long) logTypeUsage.get("LOGTYPE_ID");
				long usageInBytes = (Long) logTypeUsage.get("USAGE");
				// Skips non-positive usage even though getApplogLogTypeUsage already filters it.
				if (usageInBytes <= 0) continue;

				Map<String, Object> logTypeData = new HashMap<>();
				String logTypeName = getLogTypeByLogId(logTypeId);
				// The Long is unboxed, so each id in the list must be present in the limit cache.
				long maxLimit = getMaxUploadLimitByLogId(logTypeId);
				double usage = getSizeInGB(usageInBytes);
				logTypeData.put("name", logTypeName);
				logTypeData.put("usedCount", usage);
				logTypeData.put("limit", maxLimit);
				// Compares rounded-up gigabytes with the GB limit; for example, 5.01 against a
				// limit of 5 marks the type as exceeded.
				if (maxLimit > 0 && usage >= maxLimit) {
					limitExceeded = true;
					limitExceededLogTypes.add(logTypeName);
				}
				usageLogTypeList.add(logTypeData);
			}
			// Sorts descending, so the largest usage comes first.
			usageLogTypeList.sort((a, b) -> Double.compare((Double) b.get("usedCount"), (Double) a.get("usedCount")));
		}
		logTypeBasedData.put("showLimitExceededWarning", limitExceeded);
		logTypeBasedData.put("limitExceededLogTypeCount", limitExceededLogTypes.size());
		logTypeBasedData.put("limitExceededLogTypes", limitExceededLogTypes);
		logTypeBasedData.put("usageLogTypeList", usageLogTypeList);
	}

	/**
	 * Lists each server's usage by name and writes the same summary keys as
	 * getOverallLogsUsageDetails, using per-server totals.
	 */
	private static void processProbeUsage(Map<String, Object> usageData, Map<String, Object> logTypeBasedData) {
		String query = "SELECT USAGE, SERVERID, T.SERVERNAME FROM AM_APPLOG_MAS_DETAILS S INNER JOIN AM_MAS_SERVER T ON S.SERVERID = T.ALLOTED_GLOBAL_RANGE";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = ps.executeQuery();
			List<Map<String, Object>> masUsageList = new ArrayList<>();
			double totalProbeUsageGB = 0.0d;
			long totalProbeUsageBytes = 0;
			while (rs.next()) {
				long usageInBytes = rs.getLong("USAGE");
				double usageInGB = getSizeInGB(usageInBytes);
				// The byte sum drives the percentage, while the GB sum adds values that are
				// already rounded up and is then rounded half-up to two decimals.
				totalProbeUsageBytes += usageInBytes;
				totalProbeUsageGB += usageInGB;

				Map<String, Object> masUsage = new HashMap<>();
				masUsage.put("name", rs.getString("SERVERNAME"));
				masUsage.put("usedCount", usageInGB);
				// Every server is shown against the same overall limit.
				masUsage.put("limit", getApplogsMaxUsageInGB());
				masUsageList.add(masUsage);
			}
			BigDecimal total = BigDecimal.valueOf(totalProbeUsageGB).setScale(2, RoundingMode.HALF_UP);
			totalProbeUsageGB = total.doubleValue();
			long logsLimit = getApplogsMaxUsageInGB();
			double logsLeft = logsLimit- totalProbeUsageGB;
			usageData.put("logsUsedPercent", getPercentage(totalProbeUsageBytes, getApplogsMaxUsageInBytes(),2));
			usageData.put("logsLimit", logsLimit + " " + FormatUtil.getString("esx.unit.gb"));
			usageData.put("logsLeft", formatWithUnit(logsLeft));
			usageData.put("logsUsedInGB", formatWithUnit(totalProbeUsageGB));
			usageData.put("logsUsed", totalProbeUsageGB);
			usageData.put("logLimitInGB", logsLimit);
			logTypeBasedData.put("usageProbeList", masUsageList);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error retrieving probe usage for monitor", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Uses the double's default text, so 7.5 becomes "7.5" followed by the localized unit.
	 */
	private static String formatWithUnit(double valueInGB) {
		return valueInGB + " " + FormatUtil.getString("esx.unit.gb");
	}

	/**
	 * Sums every server's row except the given one; returns -1 on any error, including an
	 * unparsable id, and 0 when no other row has usage.
	 */
	public static long getApplogUsage(String serverId) {
		ResultSet set = null;
		long usage = -1;
		try {
			String query = "SELECT SUM(USAGE) AS USAGE FROM AM_APPLOG_MAS_DETAILS WHERE SERVERID!=" + Long.parseLong(serverId);
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next()) {
				usage = set.getLong("USAGE");
			}

		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: Error while fetching applog usage of other MAS servers", e);
		} finally {
			AMConnectionPool.closeResultSet(set);
		}
		return usage;
	}

	/**
	 * Returns 0 when total is not positive; for example, 2,684,354,560 of 10,737,418,240 bytes
	 * gives 25.00.
	 */
	public static double getPercentage(long value, long total, int digitsAfterDecimals) {
		if (total <= 0) return 0.00;
		BigDecimal rt = new BigDecimal(value * 100);
		BigDecimal output = rt.divide(new BigDecimal(total), digitsAfterDecimals, BigDecimal.ROUND_HALF_UP);
		return output.doubleValue();
	}

	/**
	 * Rounds up to two decimals, so even 1 byte gives 0.01 GB, while 0 bytes gives 0.0.
	 */
	public static double getSizeInGB(long value) {
		BigDecimal rt = new BigDecimal(value);
		BigDecimal timeInSec = rt.divide(gb_in_bytes, 2, BigDecimal.ROUND_UP);
		return timeInSec.doubleValue();
	}

	/** AppLog data uploaded while the Try Now demo runs (bytes), since this server started. */
	private static final java.util.concurrent.atomic.AtomicLong tryNowDemoUsage = new java.util.concurrent.atomic.AtomicLong();

	/**
	 * Held only in memory, so the count restarts at zero when the server restarts.
	 */
	public static void incrementTryNowDemoUsage(long uploadedBytes) {
		tryNowDemoUsage.addAndGet(uploadedBytes);
	}

	public static long getTryNowDemoUsage() {
		return tryNowDemoUsage.get();
	}

	private static final ConcurrentHashMap<Long, String> logTypeIdvsDisplayNameCache = new ConcurrentHashMap<>();

	/** The display name of the log type with this id (its name when it has none); cached. */
	public static String getLogTypeIdvsLogtypeDisplaynameCache(long logTypeId) {
		// A cached name is returned without a database read.
		String cached = logTypeIdvsDisplayNameCache.get(logTypeId);
		if (cached != null) {
			return cached;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT LOGTYPE, DISPLAYNAME FROM WM_APP_LOGTYPE_CONFIG WHERE LOGTYPE_ID = ?");
			ps.setLong(1, logTypeId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// DISPLAYNAME is preferred and LOGTYPE used when it is null; a null result is not
				// cached, so the next call queries again.
				String name = rs.getString("DISPLAYNAME") != null ? rs.getString("DISPLAYNAME") : rs.getString("LOGTYPE");
				if (name != null) {
					logTypeIdvsDisplayNameCache.put(logTypeId, name);
				}
				return name;
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: getLogTypeIdvsLogtypeDisplaynameCache :: " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// When no row is found or the query fails, this falls back to the cached log type name,
		// which may be null.
		return getLogTypeByLogId(logTypeId);
	}

	/** Try Now demo usage of the other servers, as the admin server last reported it (bytes). */
	private static volatile long probeTryNowDemoUsage = 0;

	/**
	 * Replaces the stored value rather than adding to it.
	 */
	public static void updateProbeTryNowDemoUsage(long usage) {
		probeTryNowDemoUsage = usage;
	}

	/** Stores this server's Try Now demo usage in its AM_APPLOG_MAS_DETAILS row. */
	public static void syncTryNowDemoUsageToDb() {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_APPLOG_MAS_DETAILS SET TRYNOW_USAGE = ? WHERE SERVERID = ?");
			ps.setLong(1, getTryNowDemoUsage());
			ps.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			// Executed directly, so unlike updateApplogsTotalUsagefromCache this update is not
			// passed to EnterpriseUtil.addUpdateQueryToFile.
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.logApplogAgentErr("ApplogUsage :: syncTryNowDemoUsageToDb :: " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** The Try Now demo usage of all servers (AM_APPLOG_MAS_DETAILS), in bytes. */
	public static long getTotalTryNowDemoUsageFromDb() {
		// The sum is aliased as USAGE so that fetchUsage can read it, returning 0 when there are
		// no rows or on error.
		return fetchUsage("SELECT SUM(TRYNOW_USAGE) AS USAGE FROM AM_APPLOG_MAS_DETAILS");
	}
}
