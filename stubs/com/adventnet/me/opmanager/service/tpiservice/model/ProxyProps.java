/*
 * Stand-in for the third-party integration library (com.adventnet.me.opmanager.service.tpiservice):
 * the HTTP proxy used to reach a third-party service, with the hosts reached directly.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

public class ProxyProps {
    private final String host;
    private final int port;
    private final String userName;
    private final String password;
    private List<String> excludedHosts = new ArrayList<String>();

    public ProxyProps(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Host names reached without the proxy (a leading "*" or "." matches a domain suffix).
     */
    public void setExcludedHosts(List<String> hosts) {
        excludedHosts = hosts == null ? new ArrayList<String>() : new ArrayList<String>(hosts);
    }

    public List<String> getExcludedHosts() {
        return excludedHosts;
    }
}
