package com.calvodex.apminsight.common.util;

/**
 * Derives the key under which a trace or a thread dump is stored from the two values that identify
 * it. The same pair always gives the same key, so the file can be found again.
 */
public class HashCodeUtil {

    private HashCodeUtil() {
    }

    public static long generateHashCode(long first, long second) {
        long hash = 17L;
        hash = 31L * hash + first;
        hash = 31L * hash + second;
        return hash;
    }
}
