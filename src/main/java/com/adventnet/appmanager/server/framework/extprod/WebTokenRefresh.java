/*
 * Refreshes one stored web token. run reads the request details for tokenID, sends them with
 * URLDatacollectorUtil, and writes the named field of the JSON reply back as the new token. Each
 * failure, from the lookup to the update, is logged and leaves the stored token as it was.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URI;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fetches a new web token on its own thread: the token request of AM_WEB_TOKEN_DETAILS (URL,
 * METHOD "G" or "P", PAYLOAD, HEADERS as a JSON object) is sent, the field TOKENKEY of the JSON
 * answer is kept as TOKEN, with LASTUPDATED (ms).
 */
public class WebTokenRefresh implements Runnable {

    private final long tokenID;

    public WebTokenRefresh(long tokenID) {
        this.tokenID = tokenID;
    }

    public void run() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String url = null, method = null, payload = null, headers = null, tokenKey = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select URL, METHOD, PAYLOAD, HEADERS, TOKENKEY from AM_WEB_TOKEN_DETAILS where ID=?"); //No I18N
            ps.setLong(1, tokenID);
            rs = ps.executeQuery();
            // Only the first row for the id is used. With no row every value stays null.
            if (rs.next()) {
                url = rs.getString("URL");
                method = rs.getString("METHOD");
                payload = rs.getString("PAYLOAD");
                headers = rs.getString("HEADERS");
                tokenKey = rs.getString("TOKENKEY");
            }
        } catch (Exception e) {
            AMLog.debug("WebTokenRefresh :: " + tokenID + " :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Both are needed: the URL to call, and TOKENKEY to pick the token out of the reply.
        if (url == null || tokenKey == null) {
            AMLog.debug("WebTokenRefresh :: no token request for " + tokenID);
            return;
        }
        try {
            URI uri = URI.create(url);
            URLDatacollectorUtil request = new URLDatacollectorUtil();
            // Only P, in any case, posts the payload, which is empty when null. Any other method,
            // including null, sends a GET.
            if ("P".equalsIgnoreCase(method)) { //No I18N
                request.setFormSubmissionData("P", payload == null ? "" : payload); //No I18N
            } else {
                request.setFormSubmissionData("G"); //No I18N
            }
            HashMap<String, String> headerMap = new HashMap<String, String>();
            // Headers are read only when the column looks like a JSON object; otherwise the
            // request goes out without them. Malformed JSON throws to the catch below.
            if (headers != null && headers.trim().startsWith("{")) {
                JSONObject headerJson = new JSONObject(headers);
                for (Iterator<String> names = headerJson.keys(); names.hasNext();) {
                    String name = names.next();
                    headerMap.put(name, headerJson.getString(name));
                }
            }
            request.setHeaders(headerMap);
            request.setURLResponseLevel(true);
            String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            HashMap<String, Object> response = request.getData(uri.getHost(), uri.getPort(), "https".equalsIgnoreCase(uri.getScheme()), null, null, path); //No I18N
            // Any code that does not start with 2 ends the refresh without writing, and so does
            // the text null when no code came back.
            String code = String.valueOf(response.get("responsecode"));
            String body = (String) response.get("htmlresponse");
            if (!code.startsWith("2") || body == null) {
                AMLog.debug("WebTokenRefresh :: " + tokenID + " :: token request answered " + code);
                return;
            }
            // getString throws when the reply lacks the field, so such a reply leaves TOKEN
            // unchanged.
            String token = new JSONObject(body).getString(tokenKey);
            // ps is reused here. The lookup statement was already closed above, and the finally
            // below closes this one.
            ps = AMConnectionPool.getPreparedStatement("update AM_WEB_TOKEN_DETAILS set TOKEN=?, LASTUPDATED=? where ID=?"); //No I18N
            ps.setString(1, token);
            // LASTUPDATED holds the time of this write in epoch milliseconds.
            ps.setLong(2, System.currentTimeMillis());
            ps.setLong(3, tokenID);
            ps.executeUpdate();
            AMLog.debug("WebTokenRefresh :: token " + tokenID + " refreshed");
        } catch (Exception e) {
            AMLog.debug("WebTokenRefresh :: " + tokenID + " :: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
