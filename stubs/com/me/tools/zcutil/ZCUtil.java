/*
 * Stand-in for the maker's usage tracking library (com.me.tools.zcutil): the connection to the
 * tracking service. It reaches no service: no view can be read and the configuration is empty.
 */
package com.me.tools.zcutil;

import java.util.Properties;

import org.w3c.dom.Document;

public class ZCUtil {

    ZCUtil() {
    }

    /**
     * Reads a view of the tracking service.
     *
     * @return the view: always null, as no service is reached
     */
    public Document viewRecord(String viewName, String criteria, Properties proxyProps) {
        return null;
    }

    /**
     * The configuration of the tracking service (view names and the like): empty.
     */
    public Properties getConfValue() {
        return new Properties();
    }
}
