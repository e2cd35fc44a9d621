// Stand-in for the PlatformAI client library's common utilities: a JSON object from a response body.
package com.zoho.platformai.common.util;

import org.json.JSONObject;

public final class CommonUtil {

    private CommonUtil() {
    }

    /** The body as a JSON object, or null when it is empty or not a JSON object. */
    public static JSONObject constructJSONObject(String body) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(body.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
