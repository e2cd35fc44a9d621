package com.calvodex.apminsight.apm.client.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Calls on a managed server from the admin server. */
public class ApmInsightProxyUtil {

    /**
     * Sends the request (api: a path of the managed server's web server, e.g. a v3 REST route) to
     * the managed server of masProps (a row of CommDBUtil.getDistributedServer) with the server's
     * sync key and returns its JSON answer, or null when there is none. isJSON false gives the
     * answer as {"data": text}.
     */
    public static JSONObject connectToMAS(Map masProps, String api, boolean isJSON, String method) {
        try {
            Long range = Long.valueOf(String.valueOf(masProps.get("ALLOTED_GLOBAL_RANGE")));
            HashMap<String, Object> response = EnterpriseUtil.getManagedServerResponseUsingSyncKey(range, api, method.toUpperCase(), new HashMap<String, String>(), 60);
            Object body = response.get("htmlresponse");
            if (body == null) {
                AMLog.debug("ApmInsightProxyUtil :: connectToMAS :: no answer from the managed server for " + api + " : " + response);
                return null;
            }
            return isJSON ? new JSONObject(String.valueOf(body)) : new JSONObject().put("data", String.valueOf(body));
        } catch (Exception e) {
            AMLog.debug("ApmInsightProxyUtil :: connectToMAS :: " + api + " failed : " + e.getMessage());
            return null;
        }
    }
}
