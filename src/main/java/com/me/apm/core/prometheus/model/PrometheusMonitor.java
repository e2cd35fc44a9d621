/*
 * Holds one monitor found through a Prometheus server as plain mutable fields. Its name is not
 * stored: it is built from job and instance on each call, so changing either one changes getMOName
 * and the toString text.
 */
package com.me.apm.core.prometheus.model;

/**
 * A monitor found through a Prometheus server: one job / instance pair of its scrape targets.
 */
public class PrometheusMonitor {

    private long prometheusId;
    /**
     * This is -1 until setResourceid is called, and toString prints it as it is.
     */
    private long resourceid = -1;
    private String job;
    private String instance;
    private String type;
    private String scrapeUrl;
    private String endpoint;
    private String status;

    public long getPrometheusId() {
        return prometheusId;
    }

    public void setPrometheusId(long prometheusId) {
        this.prometheusId = prometheusId;
    }

    public long getResourceid() {
        return resourceid;
    }

    public void setResourceid(long resourceid) {
        this.resourceid = resourceid;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getInstance() {
        return instance;
    }

    public void setInstance(String instance) {
        this.instance = instance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScrapeUrl() {
        return scrapeUrl;
    }

    public void setScrapeUrl(String scrapeUrl) {
        this.scrapeUrl = scrapeUrl;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The monitor's name: "&lt;job&gt;_&lt;instance&gt;".
     */
    public String getMOName() {
        // String.valueOf and append each turn null into "null", so the result is never null. For
        // example, job "node" and instance "host1:9100" give "node_host1:9100".
        return new StringBuilder(String.valueOf(job)).append("_").append(instance).toString();
    }

    @Override
    public String toString() {
        // This uses getMOName, so a null job or instance prints as "null" here too.
        return "PrometheusMonitor[" + prometheusId + ", " + getMOName() + ", " + type + ", " + resourceid + ", " + status + "]"; // No I18N
    }
}
