package com.calvodex.apminsight.framework.cache;

/**
 * One cached object with the time it was last read, which the cache cleaners use to drop idle
 * entries.
 */
public class CacheHolder {

    private final String cacheKey;
    private final Object cache;
    private volatile long lastAccessTime;

    public CacheHolder(String cacheKey, Object cache) {
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Returns the object and records the read.
     */
    public Object getCacheAndUpdateStats() {
        lastAccessTime = System.currentTimeMillis();
        return cache;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }
}
