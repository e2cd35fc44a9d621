/*
 * Stand-in for the maker's usage tracking library (com.me.tools.zcutil): sends nothing. The
 * tracking service is never contacted: the query view is never read (ZCUtil.viewRecord gives
 * null), records are not uploaded and user details are not sent.
 */
package com.me.tools.zcutil;

import java.util.Properties;

public class METrack {

    private static final ZCUtil ZC_UTIL = new ZCUtil();

    private final String confDir;

    public METrack(String confDir, String homeDir, String userName, String password, String edition, boolean showUI,
            Properties proxyProps, String buildNumber, int databaseType) {
        this.confDir = confDir;
    }

    /**
     * Records the start of the product for tracking: nothing is recorded.
     */
    public void appStart() {
    }

    /**
     * Sends the user details: nothing is sent.
     */
    public static void updateUserDetails(Properties proxyProps) {
    }

    public static ZCUtil getZCUtil() {
        return ZC_UTIL;
    }

    /**
     * Uploads the records of several forms: nothing is uploaded.
     *
     * @return the answer of the tracking service: always empty
     */
    public static String updateMultiFormdData(ApplicationData appData, Properties proxyProps) {
        return "";
    }

    /**
     * Records the stop of the product: nothing is recorded.
     */
    public static void shutdown(Properties proxyProps) {
    }

    public static void shutdown() {
    }
}
