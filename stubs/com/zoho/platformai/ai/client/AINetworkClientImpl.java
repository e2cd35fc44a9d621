// Stand-in for the PlatformAI client library's network client: sends a vendor call over HTTP (GET or a JSON POST) to the call's URL with its authorization headers and proxy, and returns the HTTP status and the body.
package com.zoho.platformai.ai.client;

import com.zoho.platformai.ai.conf.CallConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class AINetworkClientImpl {

    private static final int TIMEOUT_MS = 60000;

    private AINetworkClientImpl() {
    }

    /** {"status": HTTP status, "response": body}. A connection failure throws. */
    public static HashMap<String, Object> getRequest(CallConfiguration call) throws IOException {
        return send(call, "GET", null);
    }

    public static HashMap<String, Object> postRequest(CallConfiguration call, String jsonBody) throws IOException {
        return send(call, "POST", jsonBody);
    }

    private static HashMap<String, Object> send(CallConfiguration call, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(call.getURL()).openConnection(call.getProxy());
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            if (call.getAuthorization() != null) {
                for (Map.Entry<String, String> h : call.getAuthorization().getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            HashMap<String, Object> result = new HashMap<>();
            result.put("status", status);
            result.put("response", text);
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
