package com.me.apm.core.prometheus.model;

import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.datacollection.APIPrometheusMonitorDC;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;

import java.util.ArrayList;
import java.util.List;

/**
 * A Prometheus server that the program reads: how it is reached (its HTTP API, or over SSH on
 * its host) and which monitor types are discovered from its targets.
 */
public class Prometheus {

    private long prometheusId;
    private String displayName;
    private String dcMode = PromUtils.EXPOSED_API_DC_MODE;
    private ApiParams apiParams = new ApiParams();
    private SshParams sshParams = new SshParams();
    private List<String> selectedTypes = new ArrayList<String>();

    public long getPrometheusId() {
        return prometheusId;
    }

    public void setPrometheusId(long prometheusId) {
        this.prometheusId = prometheusId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDcMode() {
        return dcMode;
    }

    public void setDcMode(String dcMode) {
        this.dcMode = dcMode;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public SshParams getSshParams() {
        return sshParams;
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    public void setSelectedTypes(List<String> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    /** The address of the server's API, e.g. "http://prom-host:9090/". */
    public String getServerUrl() {
        return apiParams.getProtocol() + "://" + apiParams.getHost() + ":" + apiParams.getPort() + (apiParams.getUrl() == null ? "" : apiParams.getUrl());
    }

    /** The collector that runs queries against this server. */
    public PrometheusMonitorDC getDCExecutorInstance() {
        return new APIPrometheusMonitorDC(this);
    }

    /** How the HTTP API of the server is reached. */
    public static class ApiParams {
        private String protocol = "http";
        private String host;
        private int port = 9090;
        private String url = "/";
        private boolean basicAuth;
        private String username;
        private String password;

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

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

        /** The base path of the API ("/" when the server answers at its root). */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isBasicAuth() {
            return basicAuth;
        }

        public void setBasicAuth(boolean basicAuth) {
            this.basicAuth = basicAuth;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /** The host the server runs on, when its API is read over SSH. */
    public static class SshParams {
        private String sshHost;

        public String getSshHost() {
            return sshHost;
        }

        public void setSshHost(String sshHost) {
            this.sshHost = sshHost;
        }
    }
}
