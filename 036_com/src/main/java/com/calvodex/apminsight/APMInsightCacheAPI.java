/*
 * Keeps one static map from string keys to CacheHolder wrappers, shared by every caller. Entries
 * are read through getFromCache and removed either by exact key or, with an "ns:" prefix, by key
 * prefix. Once init has scheduled it, CacheCleaner sweeps the same map and drops holders whose
 * last access time is more than a day old.
 */
package com.calvodex.apminsight;

import com.calvodex.apminsight.framework.cache.CacheHolder;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class APMInsightCacheAPI {

    /**
     * ConcurrentHashMap rejects null keys, so addToCache with a null key throws; a null object is
     * still stored, because it is wrapped in a non-null holder.
     */
    private static Map<String, CacheHolder> cache = new ConcurrentHashMap<String, CacheHolder>(500, 0.5F, 16);
    private static Thread cleanerThread;

    private static final long CLEAN_MIN_LIMIT = 1 * 60 * 60 * 1000; // 1 hour
    private static final long DROP_TIME = 1 * 24 * 60 * 60 * 1000; // 1 day

    public static void init() {

        cleanerThread = new Thread(new CacheCleaner(CLEAN_MIN_LIMIT));
        // The executor only uses the Thread as a Runnable, whose run delegates to
        // CacheCleaner.run. The first call comes after a one-day delay, and from then on the
        // cleaner loops with hourly sweeps.
        ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleWithFixedDelay(cleanerThread, DROP_TIME, DROP_TIME, TimeUnit.MILLISECONDS);
    }

    public static void addToCache(String cacheKey, Object object) {

        CacheHolder cacheHolder = new CacheHolder(cacheKey, object);
        cache.put(cacheKey, cacheHolder);
    }

    public static Object getFromCache(String cacheKey) {

        CacheHolder cacheHolder = cache.get(cacheKey);
        return cacheHolder != null ? cacheHolder.getCacheAndUpdateStats() : null;
    }

    /**
     * The entry under cacheKey must hold a Map, and objKey is boxed to a Long key. A missing entry
     * makes the call a no-op, while a value that is not a Map throws ClassCastException.
     */
    public static void updateCache(String cacheKey, long objKey, Object object) {

        Map cachedObj = (Map) getFromCache(cacheKey);
        if(cachedObj != null) {
            cachedObj.put(objKey, object);
        }
    }

    public static void removeFromCache(String cacheKey) {

        // After the prefix is stripped, "ns:INSID_VS_APPID" removes every key starting with
        // INSID_VS_APPID, and a bare "ns:" clears the whole map.
        if (cacheKey.startsWith("ns:")) {
            removeFromCacheWithNS(cacheKey.substring("ns:".length()));
        }
        else {
            cache.remove(cacheKey);
        }
    }

    public static void removeFromCacheWithNS(String nameSpace) {

        Iterator<String> keys = cache.keySet().iterator();
        while (keys.hasNext()) {
            String cacheKey = keys.next();
            if (cacheKey.startsWith(nameSpace)) {
                keys.remove();
            }
        }
    }

    static class CacheCleaner implements Runnable {

        private final long minTimeLimit;

        CacheCleaner(long minTimeLimit) {

            this.minTimeLimit = minTimeLimit;
        }

        /**
         * Returns only when interrupted; the interrupt is printed and the interrupt status restored.
         */
        public void run() {

            while (true) {
                try {
                    Thread.sleep(this.minTimeLimit);
                }
                catch (Exception ex) {

                    ex.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
                iterateAndClean();
            }
        }

        void iterateAndClean() {

            long currentTime = System.currentTimeMillis();
            Iterator<CacheHolder> iterator = cache.values().iterator();
            while (iterator.hasNext()) {
                CacheHolder cHolder = iterator.next();
                long lastAccessTime = cHolder.getLastAccessTime();
                // The comparison is strict: an entry last accessed exactly 24 hours ago survives,
                // and one accessed 25 hours ago is removed.
                if ((currentTime - lastAccessTime) > DROP_TIME) {
                    iterator.remove();
                }
            }
        }
    }
}
