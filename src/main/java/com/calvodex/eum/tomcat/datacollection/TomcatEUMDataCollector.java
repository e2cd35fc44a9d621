/*
 * Polls a Tomcat server over HTTP through its manager application and turns the answers into a DC
 * document. Every request goes through get, which joins the manager path with a sub-path and
 * passes host, port, TLS flag and login to URLDatacollectorUtil. checkResponse maps the status
 * code to a message key or null. startDatacollection reads the XML status page for availability,
 * memory and per-connector counts, then the text list of web applications. CheckAuthentication
 * sends the same status request only to test the login. getConnectionDetails reads data source
 * URLs from the JMX proxy page and hands them to DiscoveryUtil.
 */
package com.calvodex.eum.tomcat.datacollection;

import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a Tomcat server through its manager application: "status?XML=true" (JVM memory, and per
 * connector its threads and requests) and "text/list" (the web applications and their state).
 *
 * Settings: "host", "port", "username", "password", "sslenabled", "tomcatmanagerurl" (the
 * manager's path, default "/manager"), "timeout" (seconds).
 */
public class TomcatEUMDataCollector {

    /**
     * Checks that the manager answers with the given login. "authentication" is "passed" or
     * "failed"; on failure "error" holds the message key.
     */
    public Properties CheckAuthentication(Properties props) {
        // The status page serves as the probe. 401 or 403 gives the auth-failed key, and any other
        // code except 200 gives the not-reachable key.
        HashMap<String, Object> status = get(props, "/status?XML=true"); // No I18N
        String error = checkResponse(status);
        if (error == null) {
            props.put("authentication", "passed"); // No I18N
            // Clears an error left by an earlier failed check, because the same Properties object
            // is returned.
            props.remove("error");
        } else {
            props.put("authentication", "failed"); // No I18N
            // Key, host and port are joined with "_sep_", e.g.
            // "am.webclient.tomcat.authfailed_sep_tomcat1_sep_8080".
            props.put("error", error + "_sep_" + props.getProperty("host") + "_sep_" + props.getProperty("port")); // No I18N
        }
        return props;
    }

    /**
     * Collects one poll. The result map holds the DC document under "xmlResponse".
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            Document dc = Util.newDCDocument();
            Element root = dc.getDocumentElement();
            HashMap<String, Object> status = get(props, "/status?XML=true"); // No I18N
            // Set before the status is checked, so a failed poll still reports how long the
            // request took.
            root.setAttribute("script_responsetime", String.valueOf(status.get("responsetime")));
            String error = checkResponse(status);
            if (error != null) {
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", error);
                root.setAttribute("custom_dc_error_message", error);
                // Returns early with only availability and the message, without memory, connector
                // or web application data.
                return Util.getReponseInMap(dc, result);
            }
            root.setAttribute("script_availability", "0");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
            // A status document carrying a DOCTYPE declaration then fails to parse and ends in the
            // outer catch.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // No I18N
            // The body arrives as a String and is encoded to UTF-8 bytes for the parser.
            Document xml = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(((String) status.get("htmlresponse")).getBytes(StandardCharsets.UTF_8)));
            // Only the first memory element is read. Its free, total and max values are in bytes.
            Element memory = (Element) xml.getElementsByTagName("memory").item(0);
            if (memory != null) {
                long free = Long.parseLong(memory.getAttribute("free"));
                long total = Long.parseLong(memory.getAttribute("total"));
                long max = Long.parseLong(memory.getAttribute("max"));
                // Integer division to MiB truncates, e.g. 1572864 bytes gives 1.
                root.setAttribute("FreeMemory", String.valueOf(free / (1024 * 1024)));
                root.setAttribute("TotalMemory", String.valueOf(total / (1024 * 1024)));
                root.setAttribute("MaxMemory", String.valueOf(max / (1024 * 1024)));
                root.setAttribute("UsedMemory", String.valueOf((total - free) / (1024 * 1024)));
                // Used memory as a whole percentage of max. Total 512 MiB, free 128 MiB and max
                // 1024 MiB give 384*100/1024 = 37. A max of 0 or less gives 0.
                root.setAttribute("MemoryUtilization", String.valueOf(max > 0 ? ((total - free) * 100) / max : 0));
            }
            // Each addRow below must give its values in the same order as these columns.
            Element connectors = Util.addTable(dc, "Connector", "Name", "MaxThreads", "CurrentThreads", "BusyThreads", "RequestCount", "ErrorCount", "ProcessingTime", "MaxTime", "BytesReceived", "BytesSent"); // No I18N
            NodeList list = xml.getElementsByTagName("connector");
            long requests = 0;
            long errors = 0;
            for (int i = 0; i < list.getLength(); i++) {
                Element connector = (Element) list.item(i);
                // Only the first threadInfo and requestInfo of each connector are read. A
                // connector lacking either throws below, and the outer catch ends the whole poll.
                Element threads = (Element) connector.getElementsByTagName("threadInfo").item(0);
                Element request = (Element) connector.getElementsByTagName("requestInfo").item(0);
                // Quote characters are stripped from the connector name.
                String name = connector.getAttribute("name").replace("\"", "");
                // These totals across all connectors feed the root RequestCount and ErrorCount.
                requests += Long.parseLong(request.getAttribute("requestCount"));
                errors += Long.parseLong(request.getAttribute("errorCount"));
                Util.addRow(dc, connectors, name, threads.getAttribute("maxThreads"), threads.getAttribute("currentThreadCount"), threads.getAttribute("currentThreadsBusy"), request.getAttribute("requestCount"), request.getAttribute("errorCount"), request.getAttribute("processingTime"), request.getAttribute("maxTime"), request.getAttribute("bytesReceived"), request.getAttribute("bytesSent"));
            }
            root.setAttribute("RequestCount", String.valueOf(requests));
            root.setAttribute("ErrorCount", String.valueOf(errors));
            // The application list is optional: an answer other than 200 skips the table and
            // leaves availability at "0".
            HashMap<String, Object> apps = get(props, "/text/list"); // No I18N
            if ("200".equals(String.valueOf(apps.get("responsecode")))) {
                Element webapps = Util.addTable(dc, "WebApplication", "Context", "State", "Sessions"); // No I18N
                // Application lines read path:state:sessions:..., so "/manager:running:0:manager"
                // gives Context "/manager", State "running" and Sessions "0". The leading "OK -
                // ..." status line fails the "/" test.
                for (String line : ((String) apps.get("htmlresponse")).split("\r?\n")) {
                    String[] parts = line.split(":");
                    if (line.startsWith("/") && parts.length >= 3) {
                        Util.addRow(dc, webapps, parts[0], parts[1], parts[2]);
                    }
                }
            }
            Util.getReponseInMap(dc, result);
        } catch (Exception e) {
            EUMLog.log("TomcatEUMDataCollector : " + Util.getStackTrace(e));
        }
        // After a failure in the outer try, the map is returned as far as it was filled, possibly
        // without the DC document.
        return result;
    }

    /**
     * The JDBC connections of the server's data sources, read through the manager's JMX proxy, in
     * the form of application dependency mapping.
     */
    public Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties props) {
        // Stays empty when the JMX proxy does not answer 200, and DiscoveryUtil then receives an
        // empty URL list.
        List<String> urls = new ArrayList<String>();
        // The URL-encoded query is "Catalina:type=DataSource,*", which selects every DataSource
        // MBean.
        HashMap<String, Object> jmx = get(props, "/jmxproxy?qry=Catalina%3Atype%3DDataSource%2C*"); // No I18N
        if ("200".equals(String.valueOf(jmx.get("responsecode")))) {
            for (String line : ((String) jmx.get("htmlresponse")).split("\r?\n")) {
                // The JMX proxy prints one "name: value" line per attribute, so each "url: " line
                // carries one data source's connection URL.
                if (line.startsWith("url: ")) {
                    urls.add(line.substring(5).trim());
                }
            }
        }
        Properties deep = new Properties();
        deep.put("JDBCConnectionUrl", urls);
        Properties dcProps = new Properties();
        // A copy, so the keys added below do not change the caller's props.
        dcProps.putAll(props);
        dcProps.put("DeepDiscoveryProps", deep);
        // IPADDRESS falls back to host when the caller gave none.
        dcProps.setProperty("IPADDRESS", props.getProperty("IPADDRESS", props.getProperty("host")));
        return new DiscoveryUtil().getJDBCConnectionDetailsFromUrl(dcProps);
    }

    /**
     * Each call uses a new client. An unparsable timeout keeps 30 seconds and an unparsable port
     * keeps -1; both are only logged.
     */
    HashMap<String, Object> get(Properties props, String path) {
        URLDatacollectorUtil http = new URLDatacollectorUtil();
        int timeout = 30;
        int port = -1;
        try {
            timeout = Integer.parseInt(props.getProperty("timeout", "30").trim());
        } catch (NumberFormatException e) {
            EUMLog.log("TomcatEUMDataCollector : " + e.getMessage());
        }
        try {
            port = Integer.parseInt(props.getProperty("port", "-1").trim());
        } catch (NumberFormatException e) {
            EUMLog.log("TomcatEUMDataCollector : " + e.getMessage());
        }
        http.setConnectionTimeout(timeout);
        String manager = Util.getProperty(props, "tomcatmanagerurl", "/manager"); // No I18N
        // Drops one trailing slash, so "/manager/" plus "/status?XML=true" does not produce "//".
        if (manager.endsWith("/")) {
            manager = manager.substring(0, manager.length() - 1);
        }
        // TLS is used only when sslenabled is "true" in any case. The path is the manager path
        // plus the sub-path, e.g. "/manager/text/list".
        return http.getData(props.getProperty("host"), port, "true".equalsIgnoreCase(props.getProperty("sslenabled")), props.getProperty("username"), props.getProperty("password"), manager + path);
    }

    /**
     * A missing code becomes "null" and therefore the not-reachable key.
     */
    static String checkResponse(HashMap<String, Object> response) {
        String code = String.valueOf(response.get("responsecode"));
        if ("401".equals(code) || "403".equals(code)) {
            return "am.webclient.tomcat.authfailed"; // No I18N
        }
        if (!"200".equals(code)) {
            return "am.webclient.tomcat.notreachable"; // No I18N
        }
        return null;
    }
}
