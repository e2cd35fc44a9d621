// Stand-in for the PlatformAI client library's vendor configuration: the properties of a vendor (api.base.url...) read from conf/PlatformAI/<vendor>.properties under the folder the connector was initialized with.
package com.zoho.platformai.ai.conf;

import java.util.Properties;

public class Configuration {

    private final String vendor;
    private final Properties properties;

    Configuration(String vendor, Properties properties) {
        this.vendor = vendor;
        this.properties = properties;
    }

    public String getVendor() {
        return vendor;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
