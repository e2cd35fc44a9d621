package com.adventnet.appmanager.tomcatagent.ver4.data;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The request counters of a Tomcat server per web application (context) and per request URI,
 * counted by the agent valve and reported by the agent servlet: each entry holds Long values
 * "Count", "ProcessingTime" and "BytesSent"; a URI entry also its "Context".
 */
public final class ApplicationPerformanceData {

    private static Hashtable<String, Properties> contextData = new Hashtable<String, Properties>();
    private static Hashtable<String, Properties> uriData = new Hashtable<String, Properties>();

    private ApplicationPerformanceData() {
    }

    public static synchronized void updateApplicationData(String uri, String context, long processingTime, long bytesSent) {
        add(contextData, context, processingTime, bytesSent).put("Context", context);
        add(uriData, uri, processingTime, bytesSent).put("Context", context);
    }

    private static Properties add(Hashtable<String, Properties> data, String key, long processingTime, long bytesSent) {
        Properties p = data.get(key);
        if (p == null) {
            p = new Properties();
            p.put("Count", Long.valueOf(0));
            p.put("ProcessingTime", Long.valueOf(0));
            p.put("BytesSent", Long.valueOf(0));
            data.put(key, p);
        }
        p.put("Count", (Long) p.get("Count") + 1);
        p.put("ProcessingTime", (Long) p.get("ProcessingTime") + processingTime);
        p.put("BytesSent", (Long) p.get("BytesSent") + bytesSent);
        return p;
    }

    public static synchronized Hashtable getContextData() {
        return new Hashtable<String, Properties>(contextData);
    }

    public static synchronized Hashtable getURIData() {
        return new Hashtable<String, Properties>(uriData);
    }

    public static synchronized void reset() {
        contextData = new Hashtable<String, Properties>();
        uriData = new Hashtable<String, Properties>();
    }
}
