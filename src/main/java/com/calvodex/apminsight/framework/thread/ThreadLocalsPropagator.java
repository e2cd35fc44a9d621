package com.calvodex.apminsight.framework.thread;

/**
 * Per-thread values of the request an agent call is handled for.
 */
public class ThreadLocalsPropagator {

    private static final ThreadLocal<String> USER_APIKEY = new ThreadLocal<String>();

    private ThreadLocalsPropagator() {
    }

    /**
     * Drops whatever key the thread held from an earlier request and sets the new one.
     */
    public static void cleanAndSetUserApikey(String apiKey) {
        USER_APIKEY.remove();
        USER_APIKEY.set(apiKey);
    }

    /**
     * Null when no key is set on this thread.
     */
    public static String getUserApikey() {
        return USER_APIKEY.get();
    }
}
