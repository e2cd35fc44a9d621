// Stand-in for the PlatformAI client library's call configuration: the base URL, API path, authorization and proxy of one vendor call.
package com.zoho.platformai.ai.conf;

import com.zoho.platformai.ai.auth.Authorization;

import java.net.Proxy;

public class CallConfiguration {

    private final Configuration configuration;
    private String baseURL;
    private String api;
    private Authorization authorization;
    private Proxy proxy = Proxy.NO_PROXY;

    CallConfiguration(Configuration configuration) {
        this.configuration = configuration;
        this.baseURL = configuration.getProperty("api.base.url");
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** The base URL and the API path joined by one slash. */
    public String getURL() {
        String base = baseURL == null ? "" : baseURL.replaceAll("/+$", "");
        String path = api == null ? "" : api.replaceAll("^/+", "");
        return path.isEmpty() ? base : base + "/" + path;
    }
}
