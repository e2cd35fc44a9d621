package com.calvodex.eum.url.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One HTTP(S) request of the server, sent by URLDatacollectorUtil.getResponse: the host and port,
 * the path, the method ("G" get, "P" post) with its form fields, headers, timeout (seconds), the
 * proxy, and the context whose cookies it shares with the other requests of that context.
 */
public class HTTPRequest {
    private final String host;
    private final int port;
    private final boolean ssl;
    private String urlpath = "/";
    private String method = "G";
    private Map<String, String> formParams;
    private Map<String, String> headers = new LinkedHashMap<>();
    private int connectionTimeout = 60;
    private boolean responseHeader;
    private String context;
    private Properties proxyProps;

    public HTTPRequest(String host, int port, boolean ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSSL() {
        return ssl;
    }

    public String getUrlpath() {
        return urlpath;
    }

    public void setUrlpath(String urlpath) {
        this.urlpath = urlpath;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    /** The form fields (never null). */
    public Map<String, String> getFormData() {
        return formParams != null ? formParams : new LinkedHashMap<String, String>();
    }

    public void setFormSubmissionData(String method) {
        setFormSubmissionData(method, null);
    }

    public void setFormSubmissionData(String method, Map<String, String> params) {
        this.method = method;
        this.formParams = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? headers : new LinkedHashMap<>();
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public boolean isResponseHeaderEnabled() {
        return responseHeader;
    }

    public void enableResponseHeader(boolean enable) {
        this.responseHeader = enable;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public Properties getProxyProps() {
        return proxyProps;
    }

    public void setProxyProps(Properties proxyProps) {
        this.proxyProps = proxyProps;
    }

    /** Ends the request's context; nothing stays open after getResponse. */
    public void shutdown() {
        context = null;
    }
}
