package com.calvodex.eum.url.httpclient;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP(S) request of the server's own client: host, port, TLS, path, headers and form fields
 * ("P" posts them, "G" sends them in the query); URLDatacollectorUtil.getResponse sends it.
 */
public class HTTPRequest {

    private final String host;
    private final int port;
    private final boolean ssl;
    private String urlpath = "/";
    private String method = "G";
    private Map<String, String> formData = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();
    private boolean responseHeader;
    private String context;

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

    public void setFormSubmissionData(String method, Map<String, String> formData) {
        this.method = method;
        this.formData = formData != null ? formData : new HashMap<String, String>();
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getFormData() {
        return formData;
    }

    public void setUrlpath(String urlpath) {
        this.urlpath = urlpath == null || urlpath.isEmpty() ? "/" : urlpath;
    }

    public String getUrlpath() {
        return urlpath;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? headers : new HashMap<String, String>();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void enableResponseHeader(boolean enable) {
        this.responseHeader = enable;
    }

    public boolean isResponseHeaderEnabled() {
        return responseHeader;
    }

    /** The name of the client context (connections and cookies) the request goes in. */
    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    /** Ends the request's context; nothing stays open after getResponse. */
    public void shutdown() {
        context = null;
    }
}
