/*
 * Runs the device authorization flow for one provider in two steps that must come in order. init
 * posts the client id and scope, keeps the server, credentials and device code under a new random
 * session id, and answers the user code. poll posts the device code to the token endpoint and maps
 * the answer to PENDING, AUTHORIZED, EXPIRED or DENIED, storing the tokens when authorized.
 * Sessions live only in this instance's memory, so poll must reach the instance that ran init.
 */
package com.me.apm.integrations.api.v3.auth;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The sign-in of an integration through its provider's OAuth 2.0 device authorization: init asks
 * the sign-in server (the request's "accountsServer", with "clientId", "clientSecret" and an
 * optional "scope") for a device code and answers the user code and the address where the user
 * enters it; poll (with the "sessionId" init gave) asks for the token until the user has signed
 * in, then keeps the tokens as the AM_OAUTH_PROVIDER row named after the provider.
 */
public class DeviceCodeAuthHandler implements AuthProviderHandler {

    private static final String DEVICE_GRANT = "urn:ietf:params:oauth:grant-type:device_code"; //No I18N

    private final String providerName;
    /**
     * Each session holds server, clientId, clientSecret, scope, deviceCode and expiresAt (epoch
     * milliseconds as a string); it is removed once poll answers AUTHORIZED, EXPIRED or DENIED.
     */
    private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build();

    public DeviceCodeAuthHandler(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public APMAPIResponseDTO handleInit(Map<String, Object> body, HttpServletRequest request) throws APMAPIException {
        Map<String, String> session = new ConcurrentHashMap<>();
        // Trailing slashes are stripped so the endpoint paths appended later are joined by a
        // single slash.
        session.put("server", required(body, "accountsServer").replaceAll("/+$", ""));
        session.put("clientId", required(body, "clientId"));
        session.put("clientSecret", required(body, "clientSecret"));
        // ConcurrentHashMap refuses null values, so an absent scope is kept as an empty string.
        session.put("scope", body.get("scope") == null ? "" : String.valueOf(body.get("scope")));
        JSONObject answer = post(session.get("server") + "/oauth/device/code", form("client_id", session.get("clientId"), "scope", session.get("scope")), AuthErrorCodes.AUTH_INIT_FAILED);
        // post does not throw for an HTTP error status, so a refusal is detected here: any status
        // but 200, or an answer without device_code, fails with 502.
        if (answer.optInt("status") != 200 || !answer.has("device_code")) {
            AMLog.logAddOnIntegration("DeviceCodeAuthHandler - " + providerName + " device code refused: " + answer);
            throw new APMAPIException(Response.Status.BAD_GATEWAY, AuthErrorCodes.AUTH_INIT_FAILED);
        }
        String sessionId = UUID.randomUUID().toString();
        session.put("deviceCode", answer.getString("device_code"));
        // Expiry in epoch milliseconds; with the default of 600 seconds it is now plus 600,000 ms.
        session.put("expiresAt", String.valueOf(System.currentTimeMillis() + answer.optLong("expires_in", 600) * 1000L));
        // The session is stored only after the server accepted, so a failed init leaves nothing
        // behind.
        sessions.put(sessionId, session);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sessionId", sessionId);
        data.put("userCode", answer.optString("user_code"));
        data.put("verificationUri", answer.optString("verification_uri"));
        data.put("expiresIn", answer.optLong("expires_in", 600));
        data.put("interval", answer.optLong("interval", 5));
        return response(data);
    }

    @Override
    public APMAPIResponseDTO handlePoll(Map<String, Object> body, HttpServletRequest request) throws APMAPIException {
        String sessionId = required(body, "sessionId");
        Map<String, String> session = sessions.get(sessionId);
        if (session == null) {
            throw new APMAPIException(Response.Status.NOT_FOUND, AuthErrorCodes.SESSION_NOT_FOUND);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // Past the expiry the session is dropped and EXPIRED is answered without contacting the
        // server.
        if (System.currentTimeMillis() > Long.parseLong(session.get("expiresAt"))) {
            sessions.remove(sessionId);
            data.put("status", "EXPIRED");
            return response(data);
        }
        JSONObject answer = post(session.get("server") + "/oauth/token", form("grant_type", DEVICE_GRANT, "device_code", session.get("deviceCode"),
                "client_id", session.get("clientId"), "client_secret", session.get("clientSecret")), AuthErrorCodes.AUTH_POLL_FAILED);
        if (answer.optInt("status") == 200 && answer.has("access_token")) {
            // The session is removed before the tokens are stored, so if storing fails the caller
            // gets a 500 and must start again with init.
            sessions.remove(sessionId);
            data.put("status", "AUTHORIZED");
            data.put("providerId", storeTokens(session, answer));
            return response(data);
        }
        String error = answer.optString("error");
        // slow_down is handled like authorization_pending: the session stays and the client keeps
        // polling.
        if ("authorization_pending".equals(error) || "slow_down".equals(error)) {
            data.put("status", "PENDING");
        } else if ("expired_token".equals(error) || "access_denied".equals(error)) {
            sessions.remove(sessionId);
            data.put("status", "expired_token".equals(error) ? "EXPIRED" : "DENIED");
        } else {
            // Any other error keeps the session, so a later poll can try again; the answer is
            // logged and 502 returned.
            AMLog.logAddOnIntegration("DeviceCodeAuthHandler - " + providerName + " token refused: " + answer);
            throw new APMAPIException(Response.Status.BAD_GATEWAY, AuthErrorCodes.AUTH_POLL_FAILED);
        }
        return response(data);
    }

    /** Replaces the provider's row by one holding the new tokens; its id. */
    private synchronized long storeTokens(Map<String, String> session, JSONObject token) throws APMAPIException {
        // Synchronized on this handler so two successful polls for the same provider cannot
        // interleave their delete, insert and read-back.
        PreparedStatement ps = null;
        try {
            // Deleting the provider's row first means a repeated sign-in replaces its tokens
            // rather than adding another row.
            ps = AMConnectionPool.getPreparedStatement("delete from AM_OAUTH_PROVIDER where NAME=?"); //No I18N
            ps.setString(1, providerName);
            ps.executeUpdate();
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
            // The new id is one more than the highest in the table, or 1 when the table is empty,
            // computed within the insert itself.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_OAUTH_PROVIDER (ID, NAME, GRANTTYPE, TOKENURL, CLIENTID, CLIENTSECRET, SCOPE, ACCESSTOKEN, ACCESSTOKENEXP, REFRESHTOKEN) " //No I18N
                    + "select coalesce(max(ID), 0) + 1, ?, ?, ?, ?, ?, ?, ?, ?, ? from AM_OAUTH_PROVIDER"); //No I18N
            ps.setString(1, providerName);
            ps.setString(2, "deviceCode"); //No I18N
            ps.setString(3, session.get("server") + "/oauth/token");
            ps.setString(4, session.get("clientId"));
            ps.setString(5, session.get("clientSecret"));
            ps.setString(6, session.get("scope"));
            ps.setString(7, token.getString("access_token"));
            // Access-token expiry is now plus expires_in seconds, 3600 when absent, i.e. 3,600,000
            // ms ahead by default.
            ps.setTimestamp(8, new Timestamp(System.currentTimeMillis() + token.optLong("expires_in", 3600) * 1000L));
            ps.setString(9, token.optString("refresh_token", null));
            ps.executeUpdate();
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
            // The id is read back by provider name, and the first matching row's ID is returned.
            ps = AMConnectionPool.getPreparedStatement("select ID from AM_OAUTH_PROVIDER where NAME=?"); //No I18N
            ps.setString(1, providerName);
            java.sql.ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getLong(1);
        } catch (Exception e) {
            AMLog.logAddOnIntegration("DeviceCodeAuthHandler - " + providerName + " tokens not stored: " + e.getMessage());
            throw new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, AuthErrorCodes.AUTH_POLL_FAILED);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(null, ps);
        }
    }

    /** The server's JSON answer with its HTTP status as "status". */
    private JSONObject post(String url, String form, AuthErrorCodes failure) throws APMAPIException {
        try {
            HttpResponse<String> res = client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
            // A body that is not a JSON object, such as an HTML error page, becomes an empty
            // object, so the caller's checks for device_code or access_token fail.
            String text = res.body() == null ? "" : res.body().trim();
            JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            // The HTTP status overwrites any "status" field the server sent; callers read it with
            // optInt.
            return json.put("status", res.statusCode());
        } catch (Exception e) {
            AMLog.logAddOnIntegration("DeviceCodeAuthHandler - " + providerName + " cannot reach " + url + ": " + e.getMessage());
            throw new APMAPIException(Response.Status.BAD_GATEWAY, failure);
        }
    }

    private static String form(String... pairs) {
        StringBuilder out = new StringBuilder();
        // Takes alternating names and values and expects an even count; only values are
        // URL-encoded, e.g. ("a", "x y") gives a=x+y.
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(out.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return out.toString();
    }

    private static String required(Map<String, Object> body, String field) throws APMAPIException {
        Object value = body.get(field);
        // A missing value, or one of only whitespace, is a 400 MISSING_REQUIRED_FIELD; the
        // returned value is trimmed.
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            throw new APMAPIException(Response.Status.BAD_REQUEST, AuthErrorCodes.MISSING_REQUIRED_FIELD);
        }
        return String.valueOf(value).trim();
    }

    private static APMAPIResponseDTO response(Map<String, Object> data) {
        APMAPIResponseDTO response = new APMAPIResponseDTO();
        response.setData(data);
        return response;
    }
}
