package com.calvodex.appmanager.server.discovery;

import java.util.Map;

/**
 * REST requests of a managed server to its admin server, at the admin server's host and HTTPS
 * port, with the given request headers.
 */
public class AAMRestRequestHandler {

    private final String adminHost;
    private final int adminPort;
    private final Map<String, String> headers;

    public AAMRestRequestHandler(String adminHost, int adminPort, Map<String, String> headers) {
        this.adminHost = adminHost;
        this.adminPort = adminPort;
        this.headers = headers;
    }

    public String getAdminHost() {
        return adminHost;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
