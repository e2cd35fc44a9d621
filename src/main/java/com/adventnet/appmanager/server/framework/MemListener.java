package com.adventnet.appmanager.server.framework;

/**
 * Told by MemoryWarning when the used heap passes the configured threshold.
 */
public interface MemListener {

    /**
     * @param usedMemory the used heap in bytes
     * @param maxMemory the maximum heap in bytes
     */
    public void memoryUsageLow(long usedMemory, long maxMemory);
}
