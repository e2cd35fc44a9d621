package com.calvodex.eum.jboss.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a JBoss AS 7 / WildFly server through its HTTP management API: JSON operations posted to
 * "/management" of the management port (9990 by default), with the management user's login (the
 * server asks for HTTP digest authentication).
 *
 * Settings: "host", "port" (management port), "username", "password", "sslenabled", "timeout"
 * (seconds); for a server of a managed domain "HostController" and "ServerName" (the operations
 * then address host=HostController/server=ServerName); the proxy settings "isProxyRequired",
 * "proxyHost", "proxyPort", "proxyUsername", "proxyPassword".
 */
public class JBoss7EUMDataCollector {

    /** The settings of the last call; the calls that are given only the URL use its login. */
    private Properties props = new Properties();

    /** The management URL of the server: http(s)://host:port/management. */
    public String gethostURL(Properties props) {
        this.props = props;
        String scheme = "true".equalsIgnoreCase(props.getProperty("sslenabled")) ? "https" : "http"; // No I18N
        return scheme + "://" + props.getProperty("host") + ":" + props.getProperty("port", "9990").trim() + "/management"; // No I18N
    }

    /**
     * Checks that the management API answers with the given login. "authentication" is "passed"
     * or "failed"; on failure "error" holds the message key.
     */
    public Properties CheckAuthentication(Properties props) {
        HashMap<String, String> status = new HashMap<String, String>();
        if (CheckServerStatus(gethostURL(props), props, status)) {
            props.put("authentication", "passed"); // No I18N
            props.remove("error");
        } else {
            props.put("authentication", "failed"); // No I18N
            props.put("error", status.get("script_message")); // No I18N
        }
        return props;
    }

    /**
     * Reads the server's state. Puts "script_availability" (0 up, 1 down), "script_responsetime"
     * and "script_message" into status; true when the server answered with the login.
     */
    public boolean CheckServerStatus(String url, Properties props, HashMap<String, String> status) {
        this.props = props;
        HashMap<String, Object> response = post(url, operation("read-attribute", null).put("name", "launch-type")); // No I18N
        status.put("script_responsetime", String.valueOf(response.get("responsetime")));
        String error = checkResponse(response);
        status.put("script_availability", error == null ? "0" : "1");
        status.put("script_message", error == null ? "jboss.datacollection.success" : error); // No I18N
        return error == null;
    }

    /**
     * The name of the domain controller's host (the host of the management port that answers in
     * a managed domain), or "" when it can't be read.
     */
    public String getDomainControllerName(Properties props) {
        JSONObject result = result(post(gethostURL(props), operation("read-attribute", null).put("name", "local-host-name"))); // No I18N
        return result != null && result.has("result") && !result.isNull("result") ? result.get("result").toString() : "";
    }

    /**
     * The host controllers of the domain, each with the list (ArrayList) of its servers' names.
     */
    public Map getHostControllerAndServersList(String url, Properties props) {
        this.props = props;
        Map<String, ArrayList<String>> hosts = new HashMap<String, ArrayList<String>>();
        JSONArray hostNames = names(url, null, "host"); // No I18N
        for (int i = 0; i < hostNames.length(); i++) {
            String host = hostNames.getString(i);
            JSONArray servers = names(url, new JSONArray().put(new JSONObject().put("host", host)), "server-config"); // No I18N
            ArrayList<String> list = new ArrayList<String>();
            for (int j = 0; j < servers.length(); j++) {
                list.add(servers.getString(j));
            }
            hosts.put(host, list);
        }
        return hosts;
    }

    /**
     * What the root of the management model tells of the server or domain controller:
     * "LaunchType", "ProcessType", "RunningMode", "ServerState", "ProductName", "ProductVersion",
     * "HostControllerName", "HostName", "JMXPort".
     */
    public Map<String, String> getJbossConfData(String url) {
        Map<String, String> data = new HashMap<String, String>();
        JSONObject root = result(post(url, operation("read-resource", null).put("include-runtime", true))); // No I18N
        if (root != null && root.optJSONObject("result") != null) {
            JSONObject r = root.getJSONObject("result");
            data.put("LaunchType", r.optString("launch-type", "")); // No I18N
            data.put("ProcessType", r.optString("process-type", "")); // No I18N
            data.put("RunningMode", r.optString("running-mode", "")); // No I18N
            data.put("ServerState", r.optString("server-state", "")); // No I18N
            data.put("ProductName", r.optString("product-name", "")); // No I18N
            data.put("ProductVersion", r.optString("product-version", "")); // No I18N
            data.put("HostControllerName", r.optString("local-host-name", r.optString("host", ""))); // No I18N
        }
        data.put("HostName", props.getProperty("host", "")); // No I18N
        data.put("JMXPort", props.getProperty("port", "")); // No I18N
        return data;
    }

    /**
     * Collects one poll of the server (standalone, or the domain's server HostController /
     * ServerName). The result map holds the DC document under "xmlResponse".
     */
    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            String url = gethostURL(props);
            Document dc = Util.newDCDocument();
            Element root = dc.getDocumentElement();
            HashMap<String, String> status = new HashMap<String, String>();
            boolean up = CheckServerStatus(url, props, status);
            for (Map.Entry<String, String> e : status.entrySet()) {
                root.setAttribute(e.getKey(), e.getValue());
            }
            if (!up) {
                root.setAttribute("custom_dc_error_message", status.get("script_message"));
                return Util.getReponseInMap(dc, result);
            }
            JSONArray server = new JSONArray();
            String hc = props.getProperty("HostController", "");
            String serverName = props.getProperty("ServerName", "");
            if (hc.length() > 0 && serverName.length() > 0) {
                server.put(new JSONObject().put("host", hc)).put(new JSONObject().put("server", serverName)); // No I18N
                // A server of the domain that its host controller has not started is down.
                String started = readResource(url, new JSONArray().put(server.get(0)).put(new JSONObject().put("server-config", serverName)), null).optString("status", ""); // No I18N
                if (!"STARTED".equals(started)) {
                    root.setAttribute("script_availability", "1");
                    root.setAttribute("script_message", "jboss.datacollection.failed.reason.6"); // No I18N
                    root.setAttribute("custom_dc_error_message", "jboss.datacollection.failed.reason.6"); // No I18N
                    root.setAttribute("ServerState", started);
                    return Util.getReponseInMap(dc, result);
                }
            }
            JSONObject model = readResource(url, server, null);
            root.setAttribute("HostName", props.getProperty("host", "")); // No I18N
            root.setAttribute("JMXPort", props.getProperty("port", "")); // No I18N
            root.setAttribute("LaunchType", model.optString("launch-type", "")); // No I18N
            root.setAttribute("ProcessType", model.optString("process-type", "")); // No I18N
            root.setAttribute("RunningMode", model.optString("running-mode", "")); // No I18N
            root.setAttribute("ServerState", model.optString("server-state", "")); // No I18N
            root.setAttribute("ProductVersion", model.optString("product-version", "")); // No I18N
            root.setAttribute("ServerGroup", model.optString("server-group", "")); // No I18N
            root.setAttribute("HostControllerName", model.optString("host", hc)); // No I18N
            root.setAttribute("HostController", hc);

            JSONObject memory = readResource(url, platform(server, "memory"), null); // No I18N
            JSONObject heap = memory.optJSONObject("heap-memory-usage"); // No I18N
            if (heap != null) {
                long used = heap.optLong("used");
                long max = heap.optLong("max");
                root.setAttribute("HeapUsed", String.valueOf(used / (1024 * 1024)));
                root.setAttribute("HeapCommitted", String.valueOf(heap.optLong("committed") / (1024 * 1024))); // No I18N
                root.setAttribute("HeapMax", String.valueOf(max / (1024 * 1024)));
                root.setAttribute("HeapUtilization", String.valueOf(max > 0 ? (used * 100) / max : 0));
            }
            JSONObject nonHeap = memory.optJSONObject("non-heap-memory-usage"); // No I18N
            if (nonHeap != null) {
                root.setAttribute("NonHeapUsed", String.valueOf(nonHeap.optLong("used") / (1024 * 1024))); // No I18N
            }
            JSONObject threads = readResource(url, platform(server, "threading"), null); // No I18N
            root.setAttribute("ThreadCount", String.valueOf(threads.optLong("thread-count"))); // No I18N
            root.setAttribute("PeakThreadCount", String.valueOf(threads.optLong("peak-thread-count"))); // No I18N
            root.setAttribute("DaemonThreadCount", String.valueOf(threads.optLong("daemon-thread-count"))); // No I18N
            JSONObject runtime = readResource(url, platform(server, "runtime"), null); // No I18N
            root.setAttribute("Uptime", String.valueOf(runtime.optLong("uptime") / 60000)); // No I18N

            Element sources = Util.addTable(dc, "DataSource", "Name", "JNDIName", "Enabled", "ActiveCount", "AvailableCount", "InUseCount", "IdleCount"); // No I18N
            JSONObject all = readResource(url, new JSONArray(server.toString()).put(new JSONObject().put("subsystem", "datasources")), Boolean.TRUE); // No I18N
            JSONObject dataSources = all.optJSONObject("data-source"); // No I18N
            if (dataSources != null) {
                for (Iterator<String> it = dataSources.keys(); it.hasNext();) {
                    String name = it.next();
                    JSONObject ds = dataSources.getJSONObject(name);
                    JSONObject stats = ds.optJSONObject("statistics"); // No I18N
                    JSONObject pool = stats == null ? new JSONObject() : stats.optJSONObject("pool"); // No I18N
                    pool = pool == null ? new JSONObject() : pool;
                    Util.addRow(dc, sources, name, ds.optString("jndi-name", ""), String.valueOf(ds.opt("enabled")), String.valueOf(pool.optLong("ActiveCount")), String.valueOf(pool.optLong("AvailableCount")), String.valueOf(pool.optLong("InUseCount")), String.valueOf(pool.optLong("IdleCount"))); // No I18N
                }
            }
            Element deployments = Util.addTable(dc, "Deployment", "Name", "RuntimeName", "Status", "Enabled"); // No I18N
            JSONObject deployed = model.optJSONObject("deployment"); // No I18N
            if (deployed != null) {
                for (Iterator<String> it = deployed.keys(); it.hasNext();) {
                    String name = it.next();
                    JSONObject d = readResource(url, new JSONArray(server.toString()).put(new JSONObject().put("deployment", name)), null); // No I18N
                    d = d == null ? new JSONObject() : d;
                    Util.addRow(dc, deployments, name, d.optString("runtime-name", name), d.optString("status", ""), String.valueOf(d.opt("enabled"))); // No I18N
                }
            }
            Util.getReponseInMap(dc, result);
        } catch (Exception e) {
            EUMLog.log("JBoss7EUMDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    private static JSONObject operation(String name, JSONArray address) {
        return new JSONObject().put("operation", name).put("address", address == null ? new JSONArray() : address); // No I18N
    }

    private static JSONArray platform(JSONArray server, String type) {
        return new JSONArray(server.toString()).put(new JSONObject().put("core-service", "platform-mbean")).put(new JSONObject().put("type", type)); // No I18N
    }

    /** The attributes (with the runtime ones; the children too when recursive) of a resource, or {} when it can't be read. */
    private JSONObject readResource(String url, JSONArray address, Boolean recursive) {
        JSONObject op = operation("read-resource", address).put("include-runtime", true); // No I18N
        if (recursive != null) {
            op.put("recursive", recursive.booleanValue()); // No I18N
        }
        JSONObject response = result(post(url, op));
        JSONObject r = response == null ? null : response.optJSONObject("result"); // No I18N
        return r == null ? new JSONObject() : r;
    }

    private JSONArray names(String url, JSONArray address, String childType) {
        JSONObject response = result(post(url, operation("read-children-names", address).put("child-type", childType))); // No I18N
        JSONArray r = response == null ? null : response.optJSONArray("result"); // No I18N
        return r == null ? new JSONArray() : r;
    }

    /** The JSON answer of a successful operation, or null. */
    private static JSONObject result(HashMap<String, Object> response) {
        if (!"200".equals(String.valueOf(response.get("responsecode")))) {
            return null;
        }
        try {
            JSONObject json = new JSONObject((String) response.get("htmlresponse"));
            return "success".equals(json.optString("outcome")) ? json : null; // No I18N
        } catch (Exception e) {
            EUMLog.log("JBoss7EUMDataCollector : " + e.getMessage());
            return null;
        }
    }

    /** Posts one operation to the management URL with the login and proxy of the settings. */
    HashMap<String, Object> post(String url, JSONObject operation) {
        URLDatacollectorUtil http = new URLDatacollectorUtil();
        int timeout = 30;
        try {
            timeout = Integer.parseInt(props.getProperty("timeout", "30").trim());
        } catch (NumberFormatException e) {
            EUMLog.log("JBoss7EUMDataCollector : " + e.getMessage());
        }
        http.setConnectionTimeout(timeout);
        http.setFormSubmissionData("P", operation); // No I18N
        Properties proxy = new Properties();
        if (props.getProperty("proxyHost") != null) {
            proxy.setProperty("host", props.getProperty("proxyHost")); // No I18N
            proxy.setProperty("port", props.getProperty("proxyPort", "80")); // No I18N
            proxy.setProperty("username", props.getProperty("proxyUsername", "")); // No I18N
            proxy.setProperty("password", props.getProperty("proxyPassword", "")); // No I18N
        }
        URI uri = URI.create(url);
        return http.getData(uri.getHost(), uri.getPort(), "https".equalsIgnoreCase(uri.getScheme()), props.getProperty("username"), props.getProperty("password"), uri.getPath(), "true".equalsIgnoreCase(props.getProperty("isProxyRequired")), proxy); // No I18N
    }

    /** null when the server answered the operation; else the message key of the failure. */
    static String checkResponse(HashMap<String, Object> response) {
        String code = String.valueOf(response.get("responsecode"));
        if ("401".equals(code) || "403".equals(code)) {
            return "jboss.auth.failed"; // No I18N
        }
        if (!"200".equals(code) || result(response) == null) {
            return "jboss.datacollection.failed.reason.2"; // No I18N
        }
        return null;
    }
}
