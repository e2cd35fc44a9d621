package com.me.apm.core.prometheus.datacollection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs named PromQL queries (or reads another API endpoint) on a Prometheus server; one result
 * per query name.
 */
public interface PrometheusMonitorDC {

    HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries);

    HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries, String subEndpoint);

    /**
     * Fills the result from the HTTP answer: the status, the body (parsed as JSON when asked) and,
     * unless the server answered 200 with status "success", the message key of the error
     * ("am.addon.prometheus.dc.api.status.CODE" for 400, 401, 404 and 615, else
     * "am.addon.prometheus.dc.unexpectederror").
     */
    default void handleAPIResponse(int responseCode, String response, PrometheusQueryResult result, boolean toParseResponse) throws JsonParseException {
        result.setResponseCode(responseCode);
        result.setResponse(response);
        if (responseCode == 200) {
            if (toParseResponse) {
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                result.setJsonResponse(json);
                if (!json.has("status") || !"success".equals(json.get("status").getAsString())) {
                    result.setErrorMsg("am.addon.prometheus.dc.unexpectederror");
                }
            }
        } else if (responseCode == 400 || responseCode == 401 || responseCode == 404 || responseCode == 615) {
            result.setErrorMsg("am.addon.prometheus.dc.api.status." + responseCode);
        } else if (responseCode != 0) {
            result.setErrorMsg("am.addon.prometheus.dc.unexpectederror");
        }
    }
}
