package com.adventnet.appmanager.util;

/**
 * A request of a managed server to its admin server (or back): where it goes, the sync key that signs it, the path, method and form payload, and whether it may go to the admin's failover.
 */
public class EEAPIRequest {

    private String host;
    private int port;
    private String serverId;
    private String syncKey;
    private String url;
    private String method = "GET";
    private boolean failover;
    private String contentType;
    private com.google.common.collect.Multimap<String, String> payload;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isFailover() {
        return failover;
    }

    public void setFailover(boolean failover) {
        this.failover = failover;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public com.google.common.collect.Multimap<String, String> getPayload() {
        return payload;
    }

    public void setPayload(com.google.common.collect.Multimap<String, String> payload) {
        this.payload = payload;
    }
}
