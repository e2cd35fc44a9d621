// Stand-in for the agent framework's request-service factory: it names the framework's startup
// properties file (conf/Startup.properties of the folder the server runs in, or the file the
// system property "applog.startup.properties" names).
package com.talrazo.plus.client.util;

import java.io.File;

public class RequestServiceFactory {

    public static String getStartupProprtiesPath() {
        return System.getProperty("applog.startup.properties", "conf" + File.separator + "Startup.properties");
    }
}
