/*
 * Serves application, transaction and database-operation metadata from a cache, loading each kind
 * from the database on the first miss. getInfoMap builds the cache key from the resource type name
 * and runs the "get.all<display name>.info" query. It turns the rows into a ConcurrentHashMap
 * keyed by id and caches it, and the typed getters look up an id in that map. Application rows are
 * grouped, so rows that share an application id add instances to one ApplicationInfo. The
 * instance-to-application lookup keeps its own cache entry per instance.
 */
package com.calvodex.apminsight.apm.db;

import com.calvodex.apminsight.APMInsightCacheAPI;
import com.calvodex.apminsight.APMInsightCacheKeys;
import com.calvodex.apminsight.apm.ApplicationInfo;
import com.calvodex.apminsight.apm.DBOperationInfo;
import com.calvodex.apminsight.apm.InstanceInfo;
import com.calvodex.apminsight.apm.ResourceType;
import com.calvodex.apminsight.apm.TransactionInfo;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class APMInsightDBUtil implements APMInsightCacheKeys {

	public static ApplicationInfo getApplicationInfo(long applicationId) {
		// The long argument is boxed to Long, matching the map keys; an unknown id returns null.
		return (ApplicationInfo) getAllApplicationInfo().get(applicationId);
	}

	public static Map<Long, ApplicationInfo> getAllApplicationInfo() {
		return getInfoMap(ResourceType.APPLICATION);
	}

	public static long getAppIdForInsId(long instanceId) throws Exception {
		String cacheKey = "INSID_VS_APPID_" + instanceId;
		Long applicationId = (Long) APMInsightCacheAPI.getFromCache(cacheKey);
		// On a miss the queried value is cached; if the query yields no value, longValue throws
		// NullPointerException.
		if (applicationId == null) {
			String query = SQLQueryAPI.getSQLString("get.applicationName.byinsId", new Object[]{instanceId});//NO I18N
			APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch applicationId from instanceId is \n" + query);//No I18N
			applicationId = (Long) SQLQueryAPI.getResultFromColumn(query, 1, null, Long.class, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			APMInsightCacheAPI.addToCache(cacheKey, applicationId);
		}
		return applicationId.longValue();
	}

	public static DBOperationInfo getOperationInfo(long operationId) {
		return (DBOperationInfo) getInfoMap(ResourceType.DBOPERATION).get(operationId);
	}

	public static TransactionInfo getTransactionInfo(long transactionId) {
		return (TransactionInfo) getInfoMap(ResourceType.TRANSACTION).get(transactionId);
	}

	public static Map getInfoMap(ResourceType type) {
		// Example: TRANSACTION gives the key "TRANSACTION_INFO_MAP".
		String cacheKey = type.name().toUpperCase() + "_INFO_MAP";
		return getInfoMap(cacheKey, type);
	}

	public static Map getInfoMap(String cacheKey, ResourceType type) {
		Map infoMap = (Map) APMInsightCacheAPI.getFromCache(cacheKey);
		if (infoMap == null) {
			APMInsightLogger.getLogger().log(Level.FINE, "Unable to find infoMap for the cacheKey " + cacheKey);
			List<Object[]> rows = null;
			try {
				String query = SQLQueryAPI.getSQLString("get.all" + type.getDisplayName().toLowerCase() + ".info");//NO I18N
				APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch infoMap for cacheKey " + cacheKey + "is \n" + query);
				rows = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			}
			catch (Exception ex) {
				APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching all information details for cachekey " + cacheKey, ex);
				// The empty map is returned without being cached, so the next call runs the query
				// again.
				return new ConcurrentHashMap();
			}
			infoMap = generateMap(type, rows);
			APMInsightCacheAPI.addToCache(cacheKey, infoMap);
		}
		APMInsightLogger.getLogger().log(Level.FINE, "infoMap for the cacheKey "+cacheKey+" is = "+infoMap);
		return infoMap;
	}

	private static ConcurrentHashMap generateMap(ResourceType type, List<Object[]> rows) {
		ConcurrentHashMap infoMap = new ConcurrentHashMap();
		boolean isApplicationInfo = type.equals(ResourceType.APPLICATION);
		boolean isTransactionInfo = type.equals(ResourceType.TRANSACTION);
		boolean isDBOperationInfo = type.equals(ResourceType.DBOPERATION);
		// Application row layout: 0 application id, 1 application name, 2 instance id, 3 and 4
		// instance strings, 5 port, 6 string, 7 float value.
		for (Object[] row : rows) {
			long id = ((Number) row[0]).longValue();
			if (isApplicationInfo) {
				ApplicationInfo appInfo = (ApplicationInfo) infoMap.get(id);
				// The first row for an application creates it and later rows reuse it, so the name
				// always comes from the first row.
				if (appInfo == null) {
					String applicationName = row[1].toString();
					appInfo = new ApplicationInfo(id, applicationName);
				}
				long instanceId = ((Number) row[2]).longValue();
				int port = ((Number) row[5]).intValue();
				InstanceInfo iInfo = new InstanceInfo(
						instanceId, row[3].toString(), row[4].toString(),
						port, row[6].toString(), ((Number) row[7]).floatValue());
				iInfo.setApplicationId(id);
				iInfo.setApplicationName(appInfo.getApplicationName());
				appInfo.addInstance(iInfo);
				// Put on every row; re-putting the same object has no effect, and the first put
				// stores the newly created one.
				infoMap.put(id, appInfo);
			}
			else {
				// For other types the first row per id wins and later duplicates are ignored; a
				// type that is neither transaction nor DB operation leaves the map empty.
				if (infoMap.get(id) == null) {
					if (isTransactionInfo) {
						infoMap.put(id, new TransactionInfo(row));
					}
					else if (isDBOperationInfo) {
						infoMap.put(id, new DBOperationInfo(row));
					}
				}
			}
		}
		return infoMap;
	}

}
