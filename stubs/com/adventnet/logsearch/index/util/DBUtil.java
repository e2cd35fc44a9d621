// Stand-in for the log search library's settings holder: the AppLog and index settings the
// server loads from its tables and hands to the library.
package com.adventnet.logsearch.index.util;

import java.util.Properties;

public class DBUtil {

    private static volatile Properties applogConfigurations = new Properties();
    private static volatile Properties indexConfigurations = new Properties();

    public static void setApplogConfigurations(Properties configurations) {
        applogConfigurations = configurations != null ? configurations : new Properties();
    }

    public static Properties getApplogConfigurations() {
        return applogConfigurations;
    }

    public static void setIndexConfigurations(Properties configurations) {
        indexConfigurations = configurations != null ? configurations : new Properties();
    }

    public static Properties getIndexConfigurations() {
        return indexConfigurations;
    }
}
