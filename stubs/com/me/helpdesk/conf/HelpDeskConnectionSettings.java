// Stand-in for the help desk connector library (ticket and CMDB client of the help desks, ServiceNow among them): how to reach the help desk.
package com.me.helpdesk.conf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public abstract class HelpDeskConnectionSettings {

    protected final Map<String, String> connectionProps = new LinkedHashMap<String, String>();
    private boolean proxyRequired = false;
    private Properties proxyProperties = null;

    public Map<String, String> getConnectionProps() {
        return connectionProps;
    }

    public void setProxyProperties(boolean proxyRequired, Properties proxyProperties) {
        this.proxyRequired = proxyRequired;
        this.proxyProperties = proxyProperties;
    }

    public boolean isProxyRequired() {
        return proxyRequired;
    }

    public Properties getProxyProperties() {
        return proxyProperties;
    }

    protected void put(String key, String value) {
        if (value != null) {
            connectionProps.put(key, value);
        }
    }
}
