/*
 * Polls the RabbitMQ management API over HTTP or HTTPS. open builds a Basic-authenticated
 * connection for a path, and read fetches it and turns any status other than 200 into an
 * IOException. startDatacollection reads the overview into root attributes of a DC document and
 * then fills a Node table and a Queue table. An IOException from any of the three reads marks the
 * poll unavailable, while getConnection returns only the HTTP status of "/api/whoami".
 */
package com.calvodex.eum.rabbitmq.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a RabbitMQ server through its management HTTP API: "/api/overview" (message rates and
 * totals), "/api/nodes" (per node memory, file descriptors, sockets, processes) and "/api/queues"
 * (per queue messages and consumers).
 *
 * Settings: "HostName", "Port" (the management port, e.g. 15672), "UserName", "Password", "SSL"
 * ("true" for HTTPS), "timeout" (seconds).
 */
public class RabbitMQAgentDC {

    /**
     * The HTTP status of "/api/whoami" with the given login (401: wrong user name or password).
     * A refused port throws ConnectException, an unknown host UnknownHostException.
     */
    public Integer getConnection(Properties props) throws IOException {
        // Unlike read, this returns any status code instead of throwing, so callers can tell 401
        // from 200.
        HttpURLConnection connection = open(props, "/api/whoami"); // No I18N
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Collects one poll. The result map holds the DC document under "xmlResponse".
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            // The response time covers only the "/api/overview" request, not the node and queue
            // reads.
            long start = System.currentTimeMillis();
            try {
                JSONObject overview = new JSONObject(read(props, "/api/overview")); // No I18N
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "0");
                // Missing sections give null, and each figure taken from one of them then becomes
                // 0.
                JSONObject totals = overview.optJSONObject("queue_totals");
                JSONObject objects = overview.optJSONObject("object_totals");
                JSONObject stats = overview.optJSONObject("message_stats");
                root.setAttribute("Version", overview.optString("rabbitmq_version"));
                root.setAttribute("MessagesTotal", String.valueOf(totals == null ? 0 : totals.optLong("messages")));
                root.setAttribute("MessagesReady", String.valueOf(totals == null ? 0 : totals.optLong("messages_ready")));
                root.setAttribute("MessagesUnacknowledged", String.valueOf(totals == null ? 0 : totals.optLong("messages_unacknowledged")));
                root.setAttribute("Queues", String.valueOf(objects == null ? 0 : objects.optLong("queues")));
                root.setAttribute("Connections", String.valueOf(objects == null ? 0 : objects.optLong("connections")));
                root.setAttribute("Channels", String.valueOf(objects == null ? 0 : objects.optLong("channels")));
                root.setAttribute("Consumers", String.valueOf(objects == null ? 0 : objects.optLong("consumers")));
                root.setAttribute("Exchanges", String.valueOf(objects == null ? 0 : objects.optLong("exchanges")));
                // Rates are per-second values from the "*_details" objects, and 0 when absent.
                root.setAttribute("PublishRate", String.valueOf(rate(stats, "publish_details")));
                root.setAttribute("DeliverRate", String.valueOf(rate(stats, "deliver_get_details")));

                Element nodes = Util.addTable(doc, "Node", "Name", "Running", "MemoryUsed", "MemoryLimit", "FileDescriptorsUsed", "SocketsUsed", "ProcessesUsed", "DiskFree"); // No I18N
                JSONArray nodeList = new JSONArray(read(props, "/api/nodes")); // No I18N
                for (int i = 0; i < nodeList.length(); i++) {
                    JSONObject node = nodeList.getJSONObject(i);
                    // Memory and free disk are converted from bytes to whole MiB, so 2147483648
                    // becomes 2048.
                    Util.addRow(doc, nodes, node.optString("name"), String.valueOf(node.optBoolean("running")), String.valueOf(node.optLong("mem_used") / (1024 * 1024)), String.valueOf(node.optLong("mem_limit") / (1024 * 1024)), String.valueOf(node.optLong("fd_used")), String.valueOf(node.optLong("sockets_used")), String.valueOf(node.optLong("proc_used")), String.valueOf(node.optLong("disk_free") / (1024 * 1024)));
                }
                Element queues = Util.addTable(doc, "Queue", "Name", "VirtualHost", "State", "Messages", "MessagesReady", "MessagesUnacknowledged", "Consumers", "Memory"); // No I18N
                JSONArray queueList = new JSONArray(read(props, "/api/queues")); // No I18N
                for (int i = 0; i < queueList.length(); i++) {
                    JSONObject queue = queueList.getJSONObject(i);
                    String vhost = queue.optString("vhost");
                    // Queues outside the default vhost "/" are named "vhost/name", so vhost
                    // "orders" with queue "q1" gives "orders/q1", while "/" gives "q1"; a missing
                    // state is shown as "running".
                    Util.addRow(doc, queues, "/".equals(vhost) ? queue.optString("name") : vhost + "/" + queue.optString("name"), queue.optString("vhost"), queue.optString("state", "running"), String.valueOf(queue.optLong("messages")), String.valueOf(queue.optLong("messages_ready")), String.valueOf(queue.optLong("messages_unacknowledged")), String.valueOf(queue.optLong("consumers")), String.valueOf(queue.optLong("memory")));
                }
            } catch (IOException e) {
                root.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", e.getMessage());
                root.setAttribute("custom_dc_error_message", e.getMessage());
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("RabbitMQAgentDC : " + Util.getStackTrace(e));
        }
        return result;
    }

    /**
     * {"publish_details":{"rate":12.5}} gives 12.5, and a missing object or rate gives 0.
     */
    static double rate(JSONObject stats, String name) {
        if (stats == null || stats.optJSONObject(name) == null) {
            return 0;
        }
        return stats.getJSONObject(name).optDouble("rate", 0);
    }

    String read(Properties props, String path) throws IOException {
        HttpURLConnection connection = open(props, path);
        try {
            int code = connection.getResponseCode();
            // A wrong login gives "HTTP 401 for /api/overview", which counts as unavailability.
            if (code != 200) {
                throw new IOException("HTTP " + code + " for " + path); // No I18N
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    HttpURLConnection open(Properties props, String path) throws IOException {
        String scheme = "true".equalsIgnoreCase(props.getProperty("SSL")) ? "https" : "http"; // No I18N
        // "Port" must be present and numeric; otherwise trim or parseInt throws an unchecked
        // exception rather than IOException.
        URL url = new URL(scheme + "://" + Util.getLiteralAddress(props.getProperty("HostName")) + ":" + Integer.parseInt(props.getProperty("Port").trim()) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // "timeout" is in seconds with a default of 30, applied to both connecting and reading, so
        // "5" gives 5000 ms.
        int timeout = Integer.parseInt(Util.getProperty(props, "timeout", "30").trim()) * 1000;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        String login = props.getProperty("UserName", "") + ":" + props.getProperty("Password", "");
        // The login is sent up front on every request, and a missing user or password becomes an
        // empty string.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8))); // No I18N
        return connection;
    }
}
