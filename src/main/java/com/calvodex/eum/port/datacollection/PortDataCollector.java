/*
 * Opens and closes one TCP connection to host:port to see whether the port accepts connections.
 * Every failure, from missing settings to a refused or timed-out connection, yields "availability"
 * 0 with a message saying what went wrong.
 */
package com.calvodex.eum.port.datacollection;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Checks that a TCP port of a host accepts connections ("host", "port", "timeout" in seconds,
 * default 10). The result: "availability" 1 / 0, "response_time" in ms, and on failure
 * "custom_dc_error_code" and "custom_dc_error_message".
 */
public class PortDataCollector {

    static final int DEFAULT_TIMEOUT_SECONDS = 10;

    public PortDataCollector() {
    }

    public HashMap discover(Properties props) {
        HashMap<String, String> result = new HashMap<String, String>();
        // The lowercase keys take precedence over "HostName" and "Port".
        String host = props.getProperty("host", props.getProperty("HostName")); // No I18N
        String portText = props.getProperty("port", props.getProperty("Port")); // No I18N
        int timeout = DEFAULT_TIMEOUT_SECONDS;
        try {
            // A non-numeric "timeout" falls back to 10 seconds.
            if (props.getProperty("timeout") != null) {
                timeout = Integer.parseInt(props.getProperty("timeout").trim());
            }
        } catch (NumberFormatException e) {
            timeout = DEFAULT_TIMEOUT_SECONDS;
        }
        // Only presence is checked here; a non-numeric port is caught below as
        // NumberFormatException.
        if (host == null || host.trim().length() == 0 || portText == null) {
            result.put("availability", "0");
            result.put("custom_dc_error_code", "error"); // No I18N
            result.put("custom_dc_error_message", "Host or port not given"); // No I18N
            return result;
        }
        long start = System.currentTimeMillis();
        // The socket is closed right after connecting, so only the handshake is timed.
        try (Socket socket = new Socket()) {
            // A timeout of 0 becomes 0 ms, which Socket.connect treats as no limit. A port outside
            // 0–65535, such as 70000, makes InetSocketAddress throw IllegalArgumentException,
            // which ends up in the general message.
            socket.connect(new InetSocketAddress(host.trim(), Integer.parseInt(portText.trim())), timeout * 1000);
            result.put("availability", "1");
            result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
        } catch (UnknownHostException e) {
            fail(result, "Unknown host " + host); // No I18N
        } catch (SocketTimeoutException e) {
            fail(result, "Connection to " + host + ":" + portText + " timed out"); // No I18N
        } catch (NumberFormatException e) {
            fail(result, "Invalid port " + portText); // No I18N
        } catch (Exception e) {
            fail(result, "Unable to connect to " + host + ":" + portText + " : " + e.getMessage()); // No I18N
        }
        return result;
    }

    private static void fail(HashMap<String, String> result, String message) {
        result.put("availability", "0");
        result.put("custom_dc_error_code", "error"); // No I18N
        result.put("custom_dc_error_message", message);
    }
}
