/*
 * Talks to the Microsoft OAuth token endpoint and to Microsoft Graph: it exchanges or refreshes
 * tokens, lists joined teams and a team's channels, and posts HTML messages to a channel. Each
 * public method builds a path or form body and hands it to graphGet, graphPost or postForm, which
 * set headers and give a host and a path to getResponse. getResponse sends the request through
 * URLDatacollectorUtil, through a proxy when ProxyUtil requires one. handleResponse turns 2xx
 * bodies into JSON and any other status into an IOException carrying a short summary. The class
 * has no instance fields, and callers pass the token on every call.
 */
package com.me.apm.integrations.api.v3.service;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.integrations.api.v3.model.MSTeamsChannelModel;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSTeamsAPIClient {

    // host[:port] of Microsoft Graph, graph.microsoft.com unless the system property
    // am.msteams.graph.host names another (for example a stand-in of the API)
    private static final String GRAPH_HOST = System.getProperty("am.msteams.graph.host", "graph.microsoft.com");
    /**
     * Caps the error summary put into exceptions and logs; a longer summary is cut and gets "..."
     * appended, so it can reach 515 characters.
     */
    private static final int MAX_ERROR_SUMMARY_LENGTH = 512;

    // -------------------------------------------------------------------------
    // OAuth – token exchange and refresh
    // -------------------------------------------------------------------------

    public JSONObject exchangeAuthCodeForToken(String tenantId, String clientId, String clientSecret,
            String redirectUri, String scope, String authCode) throws IOException {

        // Each value is form-encoded, so spaces in the scope become '+' and a null value becomes
        // an empty string; a null scope falls back to the same scope list as DEFAULT_SCOPE.
        String body = "client_id=" + urlEncode(clientId)
                + "&scope=" + urlEncode(scope != null ? scope : "Channel.ReadBasic.All ChannelMessage.Send Team.ReadBasic.All offline_access")
                + "&code=" + urlEncode(authCode)
                + "&redirect_uri=" + urlEncode(redirectUri)
                + "&grant_type=authorization_code"
                + "&client_secret=" + urlEncode(clientSecret);

        // postForm splits the formatted URL back into host and path for getResponse.
        return postForm(String.format("https://login.microsoftonline.com/%s/oauth2/v2.0/token", tenantId), body);
    }

    /**
     * Uses the same endpoint and encoding as the code exchange, with the refresh_token grant;
     * returns the token JSON parsed from the response.
     */
    public JSONObject refreshAccessToken(String tenantId, String clientId, String clientSecret,
            String scope, String refreshToken) throws IOException {

        String formBody = "client_id=" + urlEncode(clientId)
                + "&scope=" + urlEncode(scope != null ? scope : "Channel.ReadBasic.All ChannelMessage.Send Team.ReadBasic.All offline_access")
                + "&refresh_token=" + urlEncode(refreshToken)
                + "&grant_type=refresh_token"
                + "&client_secret=" + urlEncode(clientSecret);

        return postForm(String.format("https://login.microsoftonline.com/%s/oauth2/v2.0/token", tenantId), formBody);
    }

    // -------------------------------------------------------------------------
    // Teams & Channel discovery
    // -------------------------------------------------------------------------

    public List<MSTeamsChannelModel> listJoinedTeams(String accessToken) throws IOException {
        // The returned models carry only team id and name; channel fields stay unset.
        JSONObject response = graphGet("/me/joinedTeams", accessToken);
        List<MSTeamsChannelModel> teams = new ArrayList<>();
        // A response without a "value" array, such as an empty 2xx body that handleResponse turns
        // into {}, gives an empty list rather than an error.
        JSONArray teamsArray = response.optJSONArray("value");
        if (teamsArray == null) {
            return teams;
        }
        for (int index = 0; index < teamsArray.length(); index++) {
            JSONObject teamJson = teamsArray.getJSONObject(index);
            MSTeamsChannelModel team = new MSTeamsChannelModel();
            // optString gives "" when a team has no id or displayName.
            team.setTeamId(teamJson.optString("id"));
            team.setTeamName(teamJson.optString("displayName"));
            teams.add(team);
        }
        return teams;
    }

    public List<MSTeamsChannelModel> listChannels(String accessToken, String teamId, String teamName)
            throws IOException {
        // The team id is encoded so characters such as ':' or '@' in it are percent-encoded and it
        // stays one path segment.
        JSONObject response = graphGet("/teams/" + urlEncode(teamId) + "/channels", accessToken);
        List<MSTeamsChannelModel> channels = new ArrayList<>();
        JSONArray channelsArray = response.optJSONArray("value");
        if (channelsArray == null) {
            return channels;
        }
        for (int index = 0; index < channelsArray.length(); index++) {
            JSONObject channelJson = channelsArray.getJSONObject(index);
            MSTeamsChannelModel channel = new MSTeamsChannelModel();
            // Team id and name come from the caller, not the response, so each channel carries the
            // team it was listed under.
            channel.setTeamId(teamId);
            channel.setTeamName(teamName);
            channel.setChannelId(channelJson.optString("id"));
            channel.setChannelName(channelJson.optString("displayName"));
            // Only a membershipType of "private", in any letter case, marks the channel private;
            // any other value or a missing one gives false.
            channel.setIsPrivate("private".equalsIgnoreCase(channelJson.optString("membershipType")));
            channels.add(channel);
        }
        return channels;
    }

    // -------------------------------------------------------------------------
    // Message dispatch – post to a Teams channel
    // -------------------------------------------------------------------------

    public JSONObject postChannelMessage(String accessToken, String teamId, String channelId,
            String title, String detail) throws IOException {
        JSONObject messageBody = new JSONObject();
        JSONObject contentBody = new JSONObject();
        // Graph renders the content as HTML, which is why title and detail are escaped below.
        contentBody.put("contentType", "html");

        StringBuilder htmlContent = new StringBuilder();
        // Null or empty parts are skipped; with both missing the content is an empty string.
        // Example: title "CPU > 90%" and null detail give "<h3>CPU &gt; 90%</h3>".
        if (title != null && !title.isEmpty()) {
            htmlContent.append("<h3>").append(escapeHtml(title)).append("</h3>");
        }
        if (detail != null && !detail.isEmpty()) {
            htmlContent.append("<p>").append(escapeHtml(detail)).append("</p>");
        }
        contentBody.put("content", htmlContent.toString());
        messageBody.put("body", contentBody);

        String path = "/teams/" + urlEncode(teamId) + "/channels/" + urlEncode(channelId) + "/messages";
        return graphPost(path, accessToken, messageBody.toString());
    }

    // -------------------------------------------------------------------------
    // Private HTTP helpers
    // -------------------------------------------------------------------------

    private JSONObject graphGet(String path, String accessToken) throws IOException {
        // GRAPH_HOST holds only host[:port], so the API version prefix goes on the path.
        String uriPath = "/v1.0" + path;
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + accessToken);
        headersMap.put("Accept", "application/json");
        // "G" makes getResponse send no payload; the body argument is null.
        return getResponse(headersMap, null, "G", GRAPH_HOST, uriPath);
    }

    private JSONObject graphPost(String path, String accessToken, String jsonBody) throws IOException {
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "Bearer " + accessToken);
        headersMap.put("Content-Type", "application/json");
        headersMap.put("Accept", "application/json");
        // "P" sends jsonBody as the payload in getResponse.
        return getResponse(headersMap, jsonBody, "P", GRAPH_HOST, "/v1.0" + path);
    }

    private JSONObject postForm(String url, String formBody) throws IOException {
        // url is full OAuth endpoint
        String host;
        String uriPath;
        // Only host and path are kept from the URL, so the port stays -1 in getResponse; the token
        // URL carries no port or query.
        try {
            URL parsed = new URL(url);
            host = parsed.getHost();
            uriPath = parsed.getPath();
        } catch (Exception e) {
            // A malformed URL surfaces as IOException, the same type callers already handle for
            // HTTP failures.
            throw new IOException("Invalid OAuth URL: " + url);
        }

        HashMap<String, String> headersMap = new HashMap<>();
        // No Authorization header here; the client id and secret travel in the form body.
        headersMap.put("Content-Type", "application/x-www-form-urlencoded");
        headersMap.put("Accept", "application/json");
        return getResponse(headersMap, formBody, "P", host, uriPath);
    }

    private static JSONObject getResponse(HashMap<String, String> headersMap, String requestBody,
            String httpMethod, String host, String uriPath) throws IOException {
        URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
        urlDC.useHTTPClient5();
        urlDC.setMonitorType("MSTeams");
        // GET sends no payload; any other method code passes requestBody.
        if ("G".equals(httpMethod)) {
            urlDC.setFormSubmissionData(httpMethod);
        } else {
            urlDC.setFormSubmissionData(httpMethod, requestBody);
        }
        urlDC.encodedPostPayload(true);
        if (headersMap != null) {
            urlDC.setHeaders(headersMap);
        }

        // Splits "host:port" when the colon is not at position 0. Example: "localhost:8443" gives
        // host "localhost" and port 8443; a plain host keeps port -1.
        int port = -1;
        if (host.indexOf(':') > 0) {
            port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
            host = host.substring(0, host.indexOf(':'));
        }
        String fqdnHostName = host;
        HashMap<String, Object> response;
        // When ProxyUtil reports a proxy is needed, its properties go to the longer getData
        // overload; otherwise the call is direct.
        if (ProxyUtil.isProxyRequired(host) || ProxyUtil.isProxyRequired(fqdnHostName)) {
            Properties proxyProps = ProxyUtil.getProxyProps(true);
            response = urlDC.getData(host, port, true, null, null, uriPath, true, proxyProps);
        } else {
            response = urlDC.getData(host, port, true, null, null, uriPath);
        }
        // host + uriPath is used only in the debug log of a failed call.
        return handleResponse(response, host + uriPath);
    }

    private static JSONObject handleResponse(HashMap<String, Object> response, String url) throws IOException {
        // The status code comes back as a string in the response map and is parsed here.
        int responseCode = Integer.parseInt((String) response.get("responsecode"));
        // Any 2xx counts as success; a missing or empty body, as with 204, gives an empty
        // JSONObject, so callers can use opt getters without null checks.
        if (responseCode >= 200 && responseCode < 300) {
            String htmlResponse = (String) response.get("htmlresponse");
            return (htmlResponse != null && !htmlResponse.isEmpty()) ? new JSONObject(htmlResponse) : new JSONObject();
        }

        // A missing body is treated as "" so the summary step sees a string.
        String errorPayload = (String) (response.get("htmlresponse") != null ? response.get("htmlresponse") : "");
        throwApiError(responseCode, url, errorPayload);
        // Unreachable — throwApiError always throws
        return new JSONObject();
    }

    private static void throwApiError(int responseCode, String url, String errorPayload) throws IOException {
        // The summary is empty only for a null or blank body, and then the message carries just
        // the status. Example: 401 with
        // {"error":{"code":"InvalidAuthenticationToken","innerError":{"request-id":"r1"}}} gives
        // "MSTeams API call failed: HTTP 401 (errorCode=InvalidAuthenticationToken,
        // requestId=r1)".
        String safeSummary = getSafeErrorSummary(errorPayload);
        if (safeSummary.isEmpty()) {
            AMLog.debug("MSTeamsAPIClient :: handleResponse() :: HTTP " + responseCode + " from " + url);
            throw new IOException("MSTeams API call failed: HTTP " + responseCode);
        }
        AMLog.debug("MSTeamsAPIClient :: handleResponse() :: HTTP " + responseCode + " from " + url
                + " :: " + safeSummary);
        throw new IOException("MSTeams API call failed: HTTP " + responseCode
                + " (" + safeSummary + ")");
    }

    /**
     * Keeps only the error code and request ids from the payload, never its message text, so logs
     * and exception messages stay short.
     */
    private static String getSafeErrorSummary(String errorPayload) {
        if (errorPayload == null) {
            return "";
        }
        String trimmedPayload = errorPayload.trim();
        if (trimmedPayload.isEmpty()) {
            return "";
        }
        try {
            JSONObject payloadJson = new JSONObject(trimmedPayload);
            JSONObject errorObj = payloadJson.optJSONObject("error");
            // innerError is looked up only inside the "error" object.
            JSONObject innerErrorObj = errorObj == null ? null : errorObj.optJSONObject("innerError");

            // Values nested under "error" win; top-level "code", "request-id" and "correlationId"
            // are fallbacks for payloads of another shape.
            String errorCode = getFirstNonEmptyValue(errorObj, "code", payloadJson.optString("code", ""));
            String requestId = getFirstNonEmptyValue(innerErrorObj, "request-id", payloadJson.optString("request-id", ""));
            String correlationId = getFirstNonEmptyValue(innerErrorObj, "client-request-id", payloadJson.optString("correlationId", ""));

            StringBuilder summaryBuilder = new StringBuilder();
            if (!errorCode.isEmpty()) {
                summaryBuilder.append("errorCode=").append(errorCode);
            }
            if (!requestId.isEmpty()) {
                if (summaryBuilder.length() > 0) {
                    summaryBuilder.append(", ");
                }
                summaryBuilder.append("requestId=").append(requestId);
            }
            if (!correlationId.isEmpty()) {
                if (summaryBuilder.length() > 0) {
                    summaryBuilder.append(", ");
                }
                summaryBuilder.append("correlationId=").append(correlationId);
            }
            // With none of the three present only the size is reported. Example: a 120-character
            // body gives "responseBodyLength=120".
            if (summaryBuilder.length() == 0) {
                summaryBuilder.append("responseBodyLength=").append(trimmedPayload.length());
            }
            return truncate(summaryBuilder.toString(), MAX_ERROR_SUMMARY_LENGTH);
        } catch (Exception ignored) {
            // A body that is not a JSON object, such as an HTML page, takes this path and gets the
            // same length-only summary.
            return "responseBodyLength=" + trimmedPayload.length();
        }
    }

    /**
     * Returns the trimmed value from the object when it is non-blank, else the trimmed fallback; a
     * null object goes straight to the fallback, and a null fallback gives "".
     */
    private static String getFirstNonEmptyValue(JSONObject jsonObject, String key, String fallback) {
        if (jsonObject != null) {
            String value = jsonObject.optString(key, "");
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return fallback == null ? "" : fallback.trim();
    }

    /**
     * Example: a 600-character value with maxLen 512 keeps its first 512 characters plus "...".
     */
    private static String truncate(String value, int maxLen) {
        if (value != null && value.length() > maxLen) {
            return value.substring(0, maxLen) + "...";
        }
        return value == null ? "" : value;
    }

    /**
     * Form-encodes with UTF-8. Example: "a b&c" gives "a+b%26c".
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // '&' is replaced first so that the entities added by the later replacements are not
        // escaped again. Example: "a<b" gives "a&lt;b".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
