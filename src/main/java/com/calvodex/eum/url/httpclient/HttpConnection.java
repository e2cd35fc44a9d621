package com.calvodex.eum.url.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to one server (its base URL, http or https, host and port): GET of a path with a
 * query and headers, the cookies of each context kept between requests, optional basic
 * authentication of the target and the connect and read timeouts.
 */
public class HttpConnection {
    private final String baseUrl;
    private final Map<String, CookieManager> contexts = new HashMap<>();
    private String context = "default"; // No I18N
    private String authorization;
    private int connectTimeoutMillis = 60000;
    private int readTimeoutMillis = 60000;

    public HttpConnection(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /** The context whose cookies the next requests send and keep. */
    public void setContext(String context) {
        this.context = context;
    }

    /** Basic authentication of the target server; no user leaves the requests unauthenticated. */
    public void setTargetAuthDetails(String host, int port, String user, String password) {
        authorization = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)); // No I18N
    }

    /** The read timeout, in seconds. */
    public void setSOTimeOut(int seconds) {
        readTimeoutMillis = seconds * 1000;
    }

    /** The connect timeout, in milliseconds. */
    public void setTimeout(int millis) {
        connectTimeoutMillis = millis;
    }

    /** GET of the path (with the query when not empty) with the headers. */
    public Response Get(String path, String query, NVPair[] headers) throws IOException {
        String target = baseUrl + path + (query == null || query.isEmpty() ? "" : "?" + query);
        URI uri = URI.create(target);
        CookieManager cookies = contexts.computeIfAbsent(context, c -> new CookieManager());
        HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
        try {
            con.setConnectTimeout(connectTimeoutMillis);
            con.setReadTimeout(readTimeoutMillis);
            con.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (NVPair h : headers) {
                    con.setRequestProperty(h.getName(), h.getValue());
                }
            }
            if (authorization != null) {
                con.setRequestProperty("Authorization", authorization); // No I18N
            }
            List<HttpCookie> sent = cookies.getCookieStore().get(uri);
            if (!sent.isEmpty()) {
                StringBuilder header = new StringBuilder();
                for (HttpCookie c : sent) {
                    header.append(header.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
                }
                con.setRequestProperty("Cookie", header.toString()); // No I18N
            }
            int status = con.getResponseCode();
            cookies.put(uri, con.getHeaderFields());
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(body);
                }
            }
            return new Response(status, body.toByteArray());
        } finally {
            con.disconnect();
        }
    }

    /** Forgets the cookies of the context. */
    public void shutdown(String context) {
        contexts.remove(context);
    }
}
