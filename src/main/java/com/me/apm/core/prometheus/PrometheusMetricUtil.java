package com.me.apm.core.prometheus;

import com.google.gson.JsonObject;

/**
 * Reading the JSON answers of the Prometheus query API.
 */
public class PrometheusMetricUtil {

    private PrometheusMetricUtil() {
    }

    /** Whether a query answer holds no series: no data, or an empty "data.result". */
    public static boolean isEmptyResult(JsonObject response) {
        if (response == null || !response.has("data") || !response.get("data").isJsonObject()) {
            return true;
        }
        JsonObject data = response.getAsJsonObject("data");
        return !data.has("result") || !data.get("result").isJsonArray() || data.getAsJsonArray("result").size() == 0;
    }
}
