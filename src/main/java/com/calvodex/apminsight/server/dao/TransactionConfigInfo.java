package com.calvodex.apminsight.server.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-transaction settings of an agent configuration profile, by setting name.
 */
public class TransactionConfigInfo {

    private final Map<String, Object> config;

    public TransactionConfigInfo(Map<String, Object> config) {
        this.config = config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
    }

    public Map<String, Object> getConfigAsMap() {
        return new HashMap<String, Object>(config);
    }
}
