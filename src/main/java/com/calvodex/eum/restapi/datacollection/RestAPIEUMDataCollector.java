package com.calvodex.eum.restapi.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends the request of a REST API monitor and gives its outcome, for RestAPIDataCollector.
 *
 * Settings (the monitor's arguments): "API" (the URL), "Method" (GET, POST, PUT, DELETE), "payLoadType"
 * (FORM: "name=value" pairs joined by "&amp;", JSON, XML or TEXT) with "Payload", "Timeout"
 * (seconds), "UserName" / "Password" (HTTP authentication), "ShouldContain" / "ShouldNotContain"
 * (content check); with "CredentialDetails" "oauth" the provider's "AccessToken" goes as a bearer
 * token, or as the form field "access_token" when its "RequestMethod" is 2. From the caller:
 * "isProxyRequired" with "proxyprop", and "log" ("1" logs the request).
 */
public class RestAPIEUMDataCollector {

    /** The response code the request must answer with. */
    static final String OK = "200"; // No I18N

    /**
     * Checks that the API answers with 200. "authentication" is "passed" or "failed"; on failure
     * "error" tells why: "&lt;code&gt;-Response Code not 200 ..." when the API answered with
     * another code.
     */
    public Properties discover(Properties props) {
        HashMap<String, Object> response = request(props);
        String code = String.valueOf(response.get("responsecode"));
        if (OK.equals(code)) {
            props.put("authentication", "passed"); // No I18N
            return props;
        }
        props.put("authentication", "failed"); // No I18N
        if ("0".equals(code) || code.length() == 0) {
            props.put("error", "Could not connect to " + props.get("API") + " : " + response.get("httpMessage")); // No I18N
        } else {
            props.put("error", code + "-Response Code not 200 (" + response.get("httpMessage") + ")"); // No I18N
        }
        return props;
    }

    /**
     * One poll. The map holds the DC document ("xmlResponse": availability, response time,
     * ResponseCode, ResponseSize), the body ("htmlContent"), the response code ("responseCode", "0"
     * when no answer came) and, when the content check fails, the text that failed it
     * ("failedString"; the DC document's custom_dc_error_message then takes it as its argument).
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        HashMap<String, Object> response = request(props);
        String code = String.valueOf(response.get("responsecode"));
        String body = response.get("htmlresponse") == null ? "" : String.valueOf(response.get("htmlresponse"));
        result.put("htmlContent", body);
        result.put("responseCode", code);
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            root.setAttribute("script_responsetime", String.valueOf(response.get("responsetime")));
            root.setAttribute("ResponseCode", code);
            root.setAttribute("ResponseSize", String.valueOf(body.length()));
            String failed = null;
            if (!OK.equals(code)) {
                root.setAttribute("script_availability", "1");
                String message = "0".equals(code) ? "Could not connect to " + props.get("API") + " : " + response.get("httpMessage") // No I18N
                        : code + "-Response Code not 200 (" + response.get("httpMessage") + ")"; // No I18N
                root.setAttribute("script_message", message);
                root.setAttribute("custom_dc_error_message", message);
            } else {
                String shouldContain = Util.getProperty(props, "ShouldContain", null);
                String shouldNotContain = Util.getProperty(props, "ShouldNotContain", null);
                if (shouldContain != null && !body.contains(shouldContain)) {
                    failed = shouldContain;
                    root.setAttribute("script_message", "am.webclient.restapi.content.notfound"); // No I18N
                    root.setAttribute("custom_dc_error_message", "am.webclient.restapi.content.notfound"); // No I18N
                } else if (shouldNotContain != null && body.contains(shouldNotContain)) {
                    failed = shouldNotContain;
                    root.setAttribute("script_message", "am.webclient.restapi.content.found"); // No I18N
                    root.setAttribute("custom_dc_error_message", "am.webclient.restapi.content.found"); // No I18N
                }
                if (failed != null) {
                    root.setAttribute("script_message_args", failed);
                }
                root.setAttribute("script_availability", failed == null ? "0" : "1");
            }
            result.put("failedString", failed == null ? "" : failed);
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("RestAPIEUMDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    /** Sends the monitor's request; the outcome as URLDatacollectorUtil gives it. */
    HashMap<String, Object> request(Properties props) {
        String api = String.valueOf(props.get("API")).trim();
        URL url;
        try {
            url = new URL(api);
        } catch (Exception e) {
            HashMap<String, Object> error = new HashMap<String, Object>();
            error.put("responsecode", "0");
            error.put("httpMessage", String.valueOf(e.getMessage()));
            error.put("responsetime", "0");
            return error;
        }
        URLDatacollectorUtil http = new URLDatacollectorUtil("1".equals(props.get("log")));
        http.setMonitorType("RESTAPIMonitor"); // No I18N
        int timeout = 30;
        try {
            timeout = Integer.parseInt(String.valueOf(props.get("Timeout")).trim());
        } catch (NumberFormatException e) {
            timeout = 30;
        }
        http.setConnectionTimeout(timeout);
        http.setURLResponseLevel(true);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        boolean oauth = "oauth".equalsIgnoreCase(String.valueOf(props.get("CredentialDetails"))); // No I18N
        String token = props.getProperty("AccessToken");
        boolean tokenInForm = oauth && "2".equals(String.valueOf(props.get("RequestMethod")));
        if (oauth && token != null && !tokenInForm) {
            headers.put("Authorization", "Bearer " + token); // No I18N
        }
        http.setHeaders(headers);
        String payload = Util.getProperty(props, "Payload", "");
        String type = Util.getProperty(props, "payLoadType", "FORM"); // No I18N
        String method = String.valueOf(props.get("Method")).toUpperCase();
        String code = "POST".equals(method) ? "P" : "PUT".equals(method) ? "U" : "D"; // No I18N
        if ("DELETE".equals(method)) { // No I18N
            http.setFormSubmissionData(code);
        } else if ("POST".equals(method) || "PUT".equals(method)) { // No I18N
            if ("JSON".equalsIgnoreCase(type)) { // No I18N
                JSONObject json;
                try {
                    json = new JSONObject(payload.length() == 0 ? "{}" : payload);
                } catch (Exception e) {
                    HashMap<String, Object> error = new HashMap<String, Object>();
                    error.put("responsecode", "0");
                    error.put("httpMessage", String.valueOf(e.getMessage()));
                    error.put("responsetime", "0");
                    return error;
                }
                http.setFormSubmissionData(code, json);
            } else if ("XML".equalsIgnoreCase(type)) { // No I18N
                http.setFormSubmissionData(code, payload);
            } else if ("TEXT".equalsIgnoreCase(type)) { // No I18N
                http.setTextPayload(code, payload);
            } else {
                Map<String, String> form = parseForm(payload);
                if (tokenInForm && token != null) {
                    form.put("access_token", token); // No I18N
                }
                http.setFormSubmissionData(code, form);
            }
        } else {
            http.setFormSubmissionData("G");
        }
        boolean useProxy = Boolean.TRUE.equals(props.get("isProxyRequired")) || "true".equals(String.valueOf(props.get("isProxyRequired")));
        Object proxy = props.get("proxyprop");
        return http.getData(url.getHost(), url.getPort(), "https".equalsIgnoreCase(url.getProtocol()), Util.getProperty(props, "UserName", null), // No I18N
                Util.getProperty(props, "Password", null), url.getFile(), useProxy, proxy instanceof Properties ? (Properties) proxy : null, true);
    }

    private static Map<String, String> parseForm(String payload) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : payload.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                form.put(eq == -1 ? pair : pair.substring(0, eq), eq == -1 ? "" : pair.substring(eq + 1));
            }
        }
        return form;
    }
}
