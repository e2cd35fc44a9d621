package com.calvodex.apminsight.server;

import com.calvodex.apminsight.framework.cache.CacheHolder;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * In-memory cache of the APM Insight server side. Besides plain values it holds maps of text
 * values (for example the suspended instances of a user) that are changed field by field. An
 * entry not read for a day is dropped by an hourly sweep.
 */
public class APMInsightCacheAPI {

    private static final long CLEAN_INTERVAL = 60L * 60L * 1000L;
    private static final long DROP_TIME = 24L * 60L * 60L * 1000L;
    private static final String NS_PREFIX = "ns:";

    private static final Map<String, CacheHolder> cache = new ConcurrentHashMap<String, CacheHolder>(500, 0.5F, 16);

    static {
        ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Iterator<CacheHolder> it = cache.values().iterator();
                while (it.hasNext()) {
                    if (now - it.next().getLastAccessTime() > DROP_TIME) {
                        it.remove();
                    }
                }
            }
        }, CLEAN_INTERVAL, CLEAN_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private APMInsightCacheAPI() {
    }

    /**
     * Replaces whatever is stored under the key.
     */
    public static void addToCache(String cacheKey, Object object) {
        cache.put(cacheKey, new CacheHolder(cacheKey, object));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static Object getFromCache(String cacheKey) {
        CacheHolder holder = cache.get(cacheKey);
        return holder == null ? null : holder.getCacheAndUpdateStats();
    }

    /**
     * The single value stored under the key, or null.
     */
    public static Object getSimpleValue(String cacheKey) {
        return getFromCache(cacheKey);
    }

    /**
     * The map stored under the key, or null when nothing or something other than a map is stored.
     */
    public static Map getMap(String cacheKey) {
        Object value = getFromCache(cacheKey);
        return value instanceof Map ? (Map) value : null;
    }

    /**
     * Puts one field into the map under the key, creating the map when absent.
     */
    public static synchronized void addToMap(String cacheKey, String field, String value) {
        Map map = getMap(cacheKey);
        if (map == null) {
            map = new ConcurrentHashMap<String, String>();
            addToCache(cacheKey, map);
        }
        map.put(field, value);
    }

    /**
     * Removes one field, given by its text form, from the map under the key.
     */
    public static synchronized void removeFromMap(String cacheKey, Object field) {
        Map map = getMap(cacheKey);
        if (map != null) {
            map.remove(String.valueOf(field));
        }
    }

    /**
     * A key starting with "ns:" removes every key starting with the rest of it.
     */
    public static void removeFromCache(String cacheKey) {
        if (cacheKey.startsWith(NS_PREFIX)) {
            removeFromCacheWithNS(cacheKey.substring(NS_PREFIX.length()));
        } else {
            cache.remove(cacheKey);
        }
    }

    /**
     * Removes every key that starts with the name space.
     */
    public static void removeFromCacheWithNS(String nameSpace) {
        Iterator<String> keys = cache.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().startsWith(nameSpace)) {
                keys.remove();
            }
        }
    }

    /**
     * The key of the current user's entry: key + "_" + user id.
     */
    public static String getCacheKeyWithUserId(String cacheKey) {
        return cacheKey + "_" + InsightUtilApi.getUserId();
    }

    /**
     * The key of a resource's entry: key + "_" + id.
     */
    public static String getCacheKeyWithId(String cacheKey, long id) {
        return cacheKey + "_" + id;
    }
}
