/*
 * Resolves the host and calls InetAddress.isReachable once, with the timeout given in
 * milliseconds. The outcome is recorded in a string map, with every failure path going through
 * fail.
 */
package com.calvodex.eum.ping.datacollection;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Checks that a host answers a ping ("host" or "HostName", "timeout" in seconds, default 10). The
 * result: "availability" 1 / 0, "response_time" in ms, and on failure "custom_dc_error_code" and
 * "custom_dc_error_message".
 */
public class PingDataCollector {

    static final int DEFAULT_TIMEOUT_SECONDS = 10;

    public PingDataCollector() {
    }

    public HashMap discover(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        // "host" takes precedence, and "HostName" is used only when "host" is absent.
        String host = props.getProperty("host", props.getProperty("HostName")); // No I18N
        int timeout = DEFAULT_TIMEOUT_SECONDS;
        try {
            // A non-numeric "timeout" falls back to 10 seconds instead of failing.
            if (props.getProperty("timeout") != null) {
                timeout = Integer.parseInt(props.getProperty("timeout").trim());
            }
        } catch (NumberFormatException e) {
            timeout = DEFAULT_TIMEOUT_SECONDS;
        }
        // A missing or blank host fails before any network work is done.
        if (host == null || host.trim().length() == 0) {
            fail(result, "Host not given"); // No I18N
            return result;
        }
        long start = System.currentTimeMillis();
        try {
            // A timeout of 10 becomes 10000 ms, and the response time is recorded only when the
            // host answers.
            if (InetAddress.getByName(host.trim()).isReachable(timeout * 1000)) {
                result.put("availability", "1");
                result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
            } else {
                fail(result, host + " does not answer ping"); // No I18N
            }
        } catch (UnknownHostException e) {
            fail(result, "Unknown host " + host); // No I18N
        } catch (Exception e) {
            fail(result, "Unable to ping " + host + " : " + e.getMessage()); // No I18N
        }
        return result;
    }

    /**
     * Unlike the other collectors, "0" here means down.
     */
    private static void fail(HashMap<String, String> result, String message) {
        result.put("availability", "0");
        result.put("custom_dc_error_code", "error"); // No I18N
        result.put("custom_dc_error_message", message);
    }
}
