package com.calvodex.eum.util;

import com.calvodex.eum.url.datacollection.URLDataCollector;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Fetches a web resource for the server's collectors with the settings of a URL poll (address
 * "a", login "un"/"ps", timeout "t", proxy...) and gives back the body.
 */
public class APIDatacollectorUtil {

    private APIDatacollectorUtil() {
    }

    /**
     * The body of the response to the request that config describes, or "" when the request
     * failed or the server did not answer with a 2xx status.
     */
    public static String getRestAPIResult(Hashtable config) {
        HashMap<String, Object> response = new URLDataCollector().startDatacollection(config);
        String code = String.valueOf(response.get("responsecode"));
        Object body = response.get("htmlresponse");
        if (!code.startsWith("2") || body == null) {
            EUMLog.log("APIDatacollectorUtil : " + config.get("a") + " answered " + code + " " + response.get("httpMessage"));
            return "";
        }
        return String.valueOf(body);
    }
}
