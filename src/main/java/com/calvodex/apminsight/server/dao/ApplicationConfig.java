package com.calvodex.apminsight.server.dao;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The settings of an application, stored as a JSON object (for example {"autoScale":true}). In
 * the cache each setting is kept as its JSON text.
 */
public class ApplicationConfig {

    private static final String AUTO_SCALE = "autoScale";

    private final Map<String, Object> config = new HashMap<String, Object>();

    public ApplicationConfig(Map configMap) {
        if (configMap != null) {
            for (Object entry : configMap.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                config.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    /**
     * The settings back from their cached form, each value parsed from its JSON text.
     */
    public static ApplicationConfig parseCacheMap(Map cacheMap) {
        Map<String, Object> parsed = new HashMap<String, Object>();
        for (Object entry : cacheMap.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            Object value = e.getValue();
            parsed.put(String.valueOf(e.getKey()), value instanceof String ? JSONValue.parse((String) value) : value);
        }
        return new ApplicationConfig(parsed);
    }

    /**
     * Each setting as JSON text, the form kept in the cache.
     */
    public Map<String, String> getAsMapForCache() {
        Map<String, String> cacheMap = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : config.entrySet()) {
            cacheMap.put(e.getKey(), JSONValue.toJSONString(e.getValue()));
        }
        return cacheMap;
    }

    public JSONObject getAsJSON() {
        JSONObject json = new JSONObject();
        json.putAll(config);
        return json;
    }

    /**
     * These settings with the new ones put over them; neither object is changed.
     */
    public Map getUpdatedConfigMap(JSONObject newConfig) {
        Map<String, Object> merged = new HashMap<String, Object>(config);
        if (newConfig != null) {
            for (Object entry : newConfig.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                merged.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return merged;
    }

    /**
     * True when "autoScale" is true, as a boolean or as the text "true".
     */
    public boolean isAutoScaleEnabled() {
        Object value = config.get(AUTO_SCALE);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
