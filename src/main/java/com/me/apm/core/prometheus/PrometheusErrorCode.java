package com.me.apm.core.prometheus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The failures of the Prometheus integration, with the details of where one happened.
 */
public enum PrometheusErrorCode {

    PROMETHEUS_DISCOVERY_ERROR("am.addon.prometheus.discovery.error");

    private final String messageKey;
    private final Map<String, Object> info = new LinkedHashMap<String, Object>();

    PrometheusErrorCode(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

    /** Adds a detail (method, ids) to the error; returns the error for chaining. */
    public PrometheusErrorCode setInfo(String key, Object value) {
        info.put(key, value);
        return this;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
