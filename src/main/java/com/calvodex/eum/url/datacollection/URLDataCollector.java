/*
 * Runs one HTTP(S) poll of a URL monitor and reports its outcome and timings. startDatacollection
 * first loads sequence values into dynamicProps and substitutes them into the address, the post
 * data and the header values. It then measures name resolution and, without a proxy, a separate
 * TCP connect, and hands the request to URLDatacollectorUtil with headers, TLS options, cookies,
 * payload and proxy set. The response map is copied into the result, the regex check and optional
 * file download follow, and toXml writes the summary element. dynamicProps is instance state, so a
 * reused collector keeps the values of the last call that supplied them.
 */
package com.calvodex.eum.url.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * One poll of a URL monitor (or one step of a URL sequence), configured by the keys that
 * UrlDataCollector.setProperties documents: "a" URL, "m" method (G, P, or X / J for an XML /
 * JSON post), "rbc" T for a text post, "PD" post data or query, "t" timeout in seconds, "ua" user
 * agent, "sendHeaders" / "hn" / "hv" extra headers (names and values separated by "_sep_"),
 * "regex" content check, "ssl_protocol", "client_cert" / "client_cert_name" / "client_cert_pass",
 * "cookie" (List of Cookie), "dynamicparams" ($name values of a sequence), the proxy keys, "un" /
 * "ps" the login of the page, and "downloadResponse" / "downloadPath" to store the body in a file.
 *
 * The result holds "xmlResponse" (a DC element with responseCode, responseTime, availability,
 * dnstime, connectiontime, firstbytetime, lastbytetime and regex_check), plus "responsecode",
 * "htmlresponse", "httpMessage", "error_code", "exErrMsg" and "cookies".
 */
public class URLDataCollector {

    /** Folder of the uploaded client certificates (PKCS#12 files). */
    public static String clientCertificateDirectory = System.getProperty("webnms.rootdir", ".") + File.separator + "Cert" + File.separator + "URL"; // No I18N

    /**
     * String.split reads this as a regex, which for these characters matches the text literally.
     */
    static final String HEADER_DELIMITER = "_sep_"; // No I18N

    /**
     * Null until a call supplies "dynamicparams"; after that a copy of that map, kept for later
     * calls on the same instance.
     */
    private HashMap dynamicProps = null;

    public URLDataCollector() {
    }

    /**
     * The $name values a URL sequence passes from step to step.
     */
    public HashMap getDynamicProps() {
        // Returns the stored map itself, or null.
        return dynamicProps;
    }

    /**
     * Values that are not Strings are turned into text. A missing key gives null, not "null".
     */
    private static String get(Hashtable config, String key) {
        Object value = config.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Each "$name" is replaced in HashMap order. Where one name is a prefix of another, such as id
     * and idx, which one applies to "$idx" depends on that order.
     */
    private String substitute(String text) {
        if (text == null || dynamicProps == null || dynamicProps.isEmpty()) {
            return text;
        }
        String result = text;
        for (Object key : dynamicProps.keySet()) {
            Object value = dynamicProps.get(key);
            if (key != null && value != null) {
                // Literal replacement, not a regex: "$host" with host=a.example gives "a.example".
                result = result.replace("$" + key, String.valueOf(value));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> startDatacollection(Hashtable config) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        Object dynamic = config.get("dynamicparams");
        if (dynamic instanceof Map) {
            // A copy, so the caller's map is not changed through dynamicProps.
            dynamicProps = new HashMap((Map) dynamic);
        }
        // Substitution runs before parsing, so a $name can supply part of the host or path.
        String address = substitute(get(config, "a"));
        boolean debug = "1".equals(get(config, "log"));
        long pollStart = System.currentTimeMillis();
        int dnsTime = 0;
        int connectionTime = 0;
        URL url;
        try {
            // A malformed address returns at once as an unknown-host error with response code 0.
            url = new URL(address);
        } catch (Exception e) {
            result.put("responsecode", "0");
            result.put("error_code", URLDatacollectorUtil.ERROR_UNKNOWN_HOST);
            result.put("errorCode", URLDatacollectorUtil.ERROR_UNKNOWN_HOST);
            result.put("exErrMsg", e.getMessage());
            result.put("httpMessage", String.valueOf(e.getMessage()));
            result.put("htmlresponse", "");
            // Timings of -1 mark phases that never ran.
            result.put("xmlResponse", toXml(0, (int) (System.currentTimeMillis() - pollStart), 0, -1, -1, -1, -1, false));
            return result;
        }
        boolean ssl = "https".equalsIgnoreCase(url.getProtocol()); // No I18N
        // Without an explicit port, the probe uses the scheme default (443 for https, 80 for
        // http), while getData below gets url.getPort(), which is then -1.
        int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();

        // name resolution and TCP connection times, measured apart from the request
        try {
            long t0 = System.currentTimeMillis();
            // The resolved address is reused for the connect probe, so the lookup is not timed
            // twice.
            InetAddress addr = InetAddress.getByName(url.getHost());
            dnsTime = (int) (System.currentTimeMillis() - t0);
            // With a proxy no direct connect is made, and connectiontime stays 0.
            if (!"true".equalsIgnoreCase(get(config, "isProxyRequired"))) {
                long t1 = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    // Uses the poll timeout, e.g. "t" of 10 gives 10000 ms.
                    socket.connect(new java.net.InetSocketAddress(addr, port), getTimeoutSeconds(config) * 1000);
                }
                connectionTime = (int) (System.currentTimeMillis() - t1);
            }
        } catch (Exception e) {
            // the request below reports the failure
            dnsTime = -1;
            connectionTime = -1;
        }

        URLDatacollectorUtil util = new URLDatacollectorUtil(debug);
        util.setConnectionTimeout(getTimeoutSeconds(config));
        util.setURLResponseLevel(true);
        util.enableResponseHeader(true);
        // Accepts a Boolean true or the text "true" in any case.
        util.encodedPostPayload(Boolean.TRUE.equals(config.get("encodedPostPayload")) || "true".equalsIgnoreCase(get(config, "encodedPostPayload")));
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String ua = get(config, "ua");
        if (ua != null && ua.length() > 0) {
            headers.put("User-Agent", ua); // No I18N
        }
        if ("true".equalsIgnoreCase(get(config, "sendHeaders"))) {
            String names = get(config, "hn");
            String values = get(config, "hv");
            if (names != null && values != null) {
                // Names and values pair by position. Limit -1 keeps empty trailing values, and
                // pairs beyond the shorter list are dropped. For example, hn "A_sep_B" and hv
                // "1_sep_" give A: 1 and B with an empty value.
                String[] n = names.split(HEADER_DELIMITER);
                String[] v = values.split(HEADER_DELIMITER, -1);
                for (int i = 0; i < n.length && i < v.length; i++) {
                    // Empty names are skipped. Values get $name substitution, but names do not.
                    if (n[i].length() > 0) {
                        headers.put(n[i], substitute(v[i]));
                    }
                }
            }
        }
        util.setHeaders(headers);
        String sslProtocol = get(config, "ssl_protocol");
        if (sslProtocol != null && sslProtocol.length() > 0) {
            util.setSslProtocols(sslProtocol);
        }
        if ("true".equalsIgnoreCase(get(config, "client_cert"))) {
            util.setClientCertDetails(get(config, "client_cert_name"), get(config, "client_cert_pass"));
        }
        Object cookies = config.get("cookie");
        if (cookies instanceof List) {
            util.setCookies((List<Cookie>) cookies);
        }
        String m = get(config, "m");
        String data = substitute(get(config, "PD"));
        String path = url.getFile();
        // P, X and J (any case) post. Any other method, or none, sends a GET.
        if (m != null && (m.equalsIgnoreCase("P") || m.equalsIgnoreCase("X") || m.equalsIgnoreCase("J"))) {
            if ("X".equalsIgnoreCase(m)) {
                util.setFormSubmissionData("P", data == null ? "" : data);
            } else if ("J".equalsIgnoreCase(m)) {
                try {
                    // No data sends "{}". Data that does not parse as a JSON object is posted as
                    // the raw string instead.
                    util.setFormSubmissionData("P", new JSONObject(data == null ? "{}" : data));
                } catch (Exception e) {
                    util.setFormSubmissionData("P", data == null ? "" : data);
                }
            } else if ("T".equalsIgnoreCase(get(config, "rbc"))) {
                util.setTextPayload("P", data == null ? "" : data);
            } else {
                util.setFormSubmissionData("P", parseQuery(data));
            }
        } else {
            util.setFormSubmissionData("G");
            if (data != null && data.trim().length() > 0) {
                // For a GET, the data becomes the query. It is joined with "&" when the path
                // already has one, e.g. "/a?x=1" with "y=2" gives "/a?x=1&y=2", and with "?"
                // otherwise.
                path = path + (path.indexOf('?') != -1 ? "&" : "?") + data.trim();
            }
        }
        Properties proxy = null;
        boolean useProxy = "true".equalsIgnoreCase(get(config, "isProxyRequired"));
        // Only keys that are set go into the proxy properties. When isProxyRequired is not "true",
        // no proxy is passed.
        if (useProxy) {
            proxy = new Properties();
            putIfSet(proxy, "host", get(config, "proxyHost")); // No I18N
            putIfSet(proxy, "port", get(config, "proxyPort")); // No I18N
            putIfSet(proxy, "username", get(config, "proxyUsername")); // No I18N
            putIfSet(proxy, "password", get(config, "proxyPassword")); // No I18N
        }
        long requestStart = System.currentTimeMillis();
        boolean download = "true".equalsIgnoreCase(get(config, "downloadResponse"));
        // Raw bytes are kept only when a download is requested; they are what gets written to the
        // file.
        util.keepResponseBytes(download);
        HashMap<String, Object> response = util.getData(url.getHost(), url.getPort(), ssl, get(config, "un"), get(config, "ps"), path, useProxy, proxy, true);
        // Measured around getData alone and used below to derive firstbytetime.
        int requestTime = (int) (System.currentTimeMillis() - requestStart);
        // All of getData's keys go into the result before this class sets xmlResponse.
        result.putAll(response);

        int responseCode = 0;
        try {
            // A missing or non-numeric code counts as 0, meaning no answer: no regex check,
            // availability 0, and first and last byte -1.
            responseCode = Integer.parseInt(String.valueOf(response.get("responsecode")));
        } catch (NumberFormatException e) {
            responseCode = 0;
        }
        String body = response.get("htmlresponse") != null ? String.valueOf(response.get("htmlresponse")) : "";
        boolean regexFailed = false;
        String regex = get(config, "regex");
        if (responseCode > 0 && regex != null && regex.length() > 0) {
            try {
                // DOTALL lets "." cross line breaks, and find accepts a match anywhere in the
                // body. The check fails only when there is no match, or, below, when the pattern
                // is invalid.
                regexFailed = !Pattern.compile(regex, Pattern.DOTALL).matcher(body).find();
            } catch (PatternSyntaxException e) {
                regexFailed = true;
                EUMLog.log("URLDataCollector :: invalid regex " + regex + " : " + e.getMessage());
            }
        }
        // Only 2xx answers are written, replacing any file at downloadPath. Write errors are
        // logged and do not change the poll's outcome.
        if (download && responseCode >= 200 && responseCode < 300) {
            String downloadPath = get(config, "downloadPath");
            Object bytes = response.get("responseBytes");
            if (downloadPath != null && bytes instanceof byte[]) {
                try (FileOutputStream out = new FileOutputStream(downloadPath)) {
                    out.write((byte[]) bytes);
                } catch (Exception e) {
                    EUMLog.log("URLDataCollector :: download to " + downloadPath + " failed : " + e.getMessage());
                }
            }
        }
        // Spans the whole poll, including the separate DNS lookup and connect probe.
        int responseTime = (int) (System.currentTimeMillis() - pollStart);
        int firstByte = -1;
        int lastByte = -1;
        if (responseCode > 0) {
            // the request itself includes its own connection set-up; split as the request and
            // content transfer
            firstByte = Math.max(0, requestTime - Math.max(0, connectionTime));
            lastByte = 0;
        }
        // Any response code counts as available, including 4xx, 5xx and a failed regex check.
        int availability = responseCode > 0 ? 1 : 0;
        result.put("xmlResponse", toXml(responseCode, responseTime, availability, dnsTime, connectionTime, firstByte, lastByte, regexFailed));
        if (debug) {
            EUMLog.log("URLDataCollector :: " + Util.escapeXML(address) + " : " + responseCode + " in " + responseTime + " ms");
        }
        return result;
    }

    /**
     * A missing, unparsable, zero or negative "t" gives 120 seconds.
     */
    private static int getTimeoutSeconds(Hashtable config) {
        String t = get(config, "t");
        try {
            int seconds = t != null ? Integer.parseInt(t.trim()) : 120;
            return seconds > 0 ? seconds : 120;
        } catch (NumberFormatException e) {
            return 120;
        }
    }

    /**
     * Splits on "&", then on the first "=": "a=1&b&c=x=y" gives a=1, b="" and c="x=y". Empty pairs
     * are skipped, values stay URL-encoded, and a repeated name keeps its first position with the
     * last value.
     */
    private static Map<String, String> parseQuery(String data) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (data == null || data.trim().length() == 0) {
            return params;
        }
        for (String pair : data.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq == -1) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static void putIfSet(Properties props, String key, String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }

    /**
     * Concatenates the attributes, all numbers or booleans, so none needs XML escaping.
     * regex_check "true" means the content check failed.
     */
    private static String toXml(int responseCode, int responseTime, int availability, int dnsTime, int connectionTime, int firstByte, int lastByte, boolean regexFailed) {
        return "<DC responseCode=\"" + responseCode + "\" responseTime=\"" + responseTime + "\" availability=\"" + availability // No I18N
                + "\" dnstime=\"" + dnsTime + "\" connectiontime=\"" + connectionTime + "\" firstbytetime=\"" + firstByte // No I18N
                + "\" lastbytetime=\"" + lastByte + "\" regex_check=\"" + regexFailed + "\"/>"; // No I18N
    }
}
