/*
 * Polls an HAProxy stats page twice per collection: once for its CSV export, through fetch, and
 * once for the HTML page, to read the process id. checkResponse decides for both discover and
 * startDatacollection whether the answer is usable; if not, it gives a message key and
 * availability 1. When it is usable, parseCsv splits the body into rows with the header first.
 * value looks cells up by header name, and each row goes to the frontend, backend or server table
 * by its "type" column, while sessions and down backends are counted. The process id is then
 * compared with the caller's "previousPID" to flag a restart.
 */
package com.calvodex.eum.haproxy.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads an HAProxy statistics page in its CSV form (the stats URI with ";csv" appended) and gives
 * the DC document of an HAProxy monitor: the process id and totals as scalars, one row a
 * frontend, a backend and a server.
 *
 * Settings: "HostName", "Port", "StatsURI" (default "/haproxy?stats"), "UserName", "Password",
 * "SSL" ("true" for HTTPS), "timeout" (seconds); from the caller "previousPID", "alertOnRestart"
 * and "headerCheckExclude".
 */
public class HAProxyEUMDataCollector {

    /**
     * fetch and the HTML process id lookup both read "StatsURI" with this fallback, so both
     * requests go to the same page.
     */
    static final String DEFAULT_STATS_URI = "/haproxy?stats"; // No I18N

    /**
     * Checks that the stats page answers with HAProxy's CSV. "authentication" is "passed" or
     * "failed"; on failure "error" holds the message key.
     */
    public Properties discover(Properties props) {
        // The outcome is written into the props passed in, and that same object is returned, so
        // the caller reads the result from its own settings.
        HashMap<String, Object> response = fetch(props);
        String error = checkResponse(props, response);
        if (error == null) {
            props.put("authentication", "passed"); // No I18N
        } else {
            props.put("authentication", "failed"); // No I18N
            props.put("error", error); // No I18N
        }
        return props;
    }

    /**
     * Collects one poll. The result map holds the DC document under "xmlResponse".
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            HashMap<String, Object> response = fetch(props);
            // This is set before the check, so the response time is reported even when the page is
            // wrong; a missing value becomes the text "null" through String.valueOf.
            root.setAttribute("script_responsetime", String.valueOf(response.get("responsetime")));
            String error = checkResponse(props, response);
            if (error != null) {
                // "1" marks the monitor unavailable and "0" (below) available; the same message
                // key goes into both message attributes.
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", error);
                root.setAttribute("custom_dc_error_message", error);
                return Util.getReponseInMap(doc, result);
            }
            root.setAttribute("script_availability", "0");
            // checkResponse has already made sure the body is not null and, unless
            // "headerCheckExclude" is set, that it starts with "# pxname", so the first parsed row
            // is the header with "# " stripped.
            List<String[]> rows = parseCsv((String) response.get("htmlresponse"));
            // The header is taken out so the loop sees only data rows; an empty body throws here,
            // and the catch below then returns the result map still empty.
            String[] header = rows.remove(0);
            Element frontends = Util.addTable(doc, "Frontend", "Name", "Status", "CurrentSessions", "MaxSessions", "SessionLimit", "TotalSessions", "BytesIn", "BytesOut", "DeniedRequests", "RequestErrors", "RequestRate", "Responses2xx", "Responses4xx", "Responses5xx"); // No I18N
            Element backends = Util.addTable(doc, "Backend", "Name", "Status", "CurrentSessions", "QueuedRequests", "TotalSessions", "BytesIn", "BytesOut", "ConnectionErrors", "ResponseErrors", "ActiveServers", "BackupServers", "Downtime"); // No I18N
            Element servers = Util.addTable(doc, "Server", "Name", "Status", "CurrentSessions", "QueuedRequests", "TotalSessions", "BytesIn", "BytesOut", "ConnectionErrors", "ResponseErrors", "CheckStatus", "Weight", "Downtime"); // No I18N
            // Holds the first non-empty CSV "pid" cell, and the HTML page's value replaces it
            // further down when found.
            String pid = null;
            long totalSessions = 0;
            int down = 0;
            // Type "0" rows go to frontends, "1" to backends and "2" to servers; rows of any other
            // type are skipped.
            for (String[] row : rows) {
                String type = value(header, row, "type");
                String name = value(header, row, "pxname");
                if (pid == null && value(header, row, "pid").length() > 0) {
                    pid = value(header, row, "pid");
                }
                if ("0".equals(type)) {
                    // Only frontend "scur" values are summed; an empty or non-numeric cell adds 0
                    // through toLong, so frontends with "3" and "" give a total of 3.
                    totalSessions += toLong(value(header, row, "scur"));
                    Util.addRow(doc, frontends, name, value(header, row, "status"), value(header, row, "scur"), value(header, row, "smax"), value(header, row, "slim"), value(header, row, "stot"), value(header, row, "bin"), value(header, row, "bout"), value(header, row, "dreq"), value(header, row, "ereq"), value(header, row, "req_rate"), value(header, row, "hrsp_2xx"), value(header, row, "hrsp_4xx"), value(header, row, "hrsp_5xx"));
                } else if ("1".equals(type)) {
                    // Any status not starting with "UP" counts as down: "UP 1/2" is up, while
                    // "DOWN", "MAINT" or an empty cell are down.
                    if (!value(header, row, "status").startsWith("UP")) {
                        down++;
                    }
                    Util.addRow(doc, backends, name, value(header, row, "status"), value(header, row, "scur"), value(header, row, "qcur"), value(header, row, "stot"), value(header, row, "bin"), value(header, row, "bout"), value(header, row, "econ"), value(header, row, "eresp"), value(header, row, "act"), value(header, row, "bck"), value(header, row, "downtime"));
                } else if ("2".equals(type)) {
                    // The row name joins proxy and server name, so pxname "web" with svname "s1"
                    // gives "web_s1", and servers of the same name under different backends stay
                    // apart.
                    Util.addRow(doc, servers, name + "_" + value(header, row, "svname"), value(header, row, "status"), value(header, row, "scur"), value(header, row, "qcur"), value(header, row, "stot"), value(header, row, "bin"), value(header, row, "bout"), value(header, row, "econ"), value(header, row, "eresp"), value(header, row, "check_status"), value(header, row, "weight"), value(header, row, "downtime"));
                }
            }
            // The statistics page (HTML) names the process id of the running HAProxy; the CSV's
            // "pid" is only the process number.
            HashMap<String, Object> page = get(props, Util.getProperty(props, "StatsURI", DEFAULT_STATS_URI));
            // Takes the digits after "pid = </b>" and optional whitespace; if the page failed or
            // lacks that text, pid keeps the CSV value.
            java.util.regex.Matcher osPid = java.util.regex.Pattern.compile("pid = </b>\\s*(\\d+)").matcher(String.valueOf(page.get("htmlresponse")));
            if (osPid.find()) {
                pid = osPid.group(1);
            }
            // "-1" is written when neither the CSV nor the HTML page gave a process id.
            root.setAttribute("pid", pid == null ? "-1" : pid);
            root.setAttribute("TotalCurrentSessions", String.valueOf(totalSessions));
            root.setAttribute("BackendsDown", String.valueOf(down));
            String previous = props.getProperty("previousPID", "-1");
            // A restart needs a current pid, a known previous one other than the default "-1", and
            // a difference between them: previous "1200" and now "1350" give 1, while a first poll
            // with no previousPID gives 0.
            boolean restarted = pid != null && !"-1".equals(previous) && !previous.equals(pid);
            root.setAttribute("Restarted", restarted ? "1" : "0");
            // The Restarted attribute is written regardless; only the message depends on
            // "alertOnRestart", and availability stays 0.
            if (restarted && "true".equalsIgnoreCase(props.getProperty("alertOnRestart"))) {
                root.setAttribute("script_message", "am.webclient.haproxy.restarted"); // No I18N
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            // The result is returned as it stood, which is empty when the exception came before
            // the document was put into it.
            EUMLog.log("HAProxyEUMDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    HashMap<String, Object> fetch(Properties props) {
        // The CSV export is the stats URI with ";csv" appended, e.g. "/haproxy?stats;csv".
        return get(props, Util.getProperty(props, "StatsURI", DEFAULT_STATS_URI) + ";csv"); // No I18N
    }

    HashMap<String, Object> get(Properties props, String uri) {
        URLDatacollectorUtil http = new URLDatacollectorUtil();
        // 30 is used when "timeout" is absent or not a whole number; surrounding spaces are
        // trimmed first.
        int timeout = 30;
        try {
            timeout = Integer.parseInt(props.getProperty("timeout", "30").trim());
        } catch (NumberFormatException e) {
            timeout = 30;
        }
        http.setConnectionTimeout(timeout);
        // A missing or non-numeric "Port" is passed on as -1.
        int port = -1;
        try {
            port = Integer.parseInt(props.getProperty("Port", "-1").trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        // HTTPS is chosen only when "SSL" is "true", ignoring case.
        return http.getData(props.getProperty("HostName"), port, "true".equalsIgnoreCase(props.getProperty("SSL")), props.getProperty("UserName"), props.getProperty("Password"), uri);
    }

    /**
     * The message key of what is wrong with the stats page's answer, or null when it is HAProxy's
     * CSV.
     */
    String checkResponse(Properties props, HashMap<String, Object> response) {
        // A missing code becomes the text "null" and so falls through to the not-reachable key.
        String code = String.valueOf(response.get("responsecode"));
        // 401 and 403 are checked before the general non-200 test, so login problems get their own
        // key.
        if ("401".equals(code) || "403".equals(code)) {
            return "am.webclient.haproxy.authfailed"; // No I18N
        }
        if (!"200".equals(code)) {
            return "am.webclient.haproxy.notreachable"; // No I18N
        }
        String body = (String) response.get("htmlresponse");
        // Setting "headerCheckExclude" to "true" skips only the "# pxname" prefix test; a null
        // body still fails.
        boolean headerCheck = !"true".equalsIgnoreCase(props.getProperty("headerCheckExclude"));
        if (body == null || (headerCheck && !body.startsWith("# pxname"))) {
            return "am.webclient.haproxy.notstatspage"; // No I18N
        }
        return null;
    }

    static List<String[]> parseCsv(String body) {
        List<String[]> rows = new ArrayList<String[]>();
        // Lines split on LF or CRLF; any line starting with "# " loses that prefix, and blank
        // lines are dropped.
        for (String line : body.split("\r?\n")) {
            if (line.startsWith("# ")) {
                line = line.substring(2);
            }
            if (line.trim().length() > 0) {
                // The limit -1 keeps trailing empty fields, so a row ending in commas stays
                // aligned with the header; without it, value would return "" for the last columns.
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    /**
     * A linear search by column name; it returns "" when the column is missing or the row is
     * shorter than the header, so callers never get null.
     */
    static String value(String[] header, String[] row, String column) {
        for (int i = 0; i < header.length && i < row.length; i++) {
            if (header[i].equals(column)) {
                return row[i];
            }
        }
        return "";
    }

    /**
     * An empty or non-numeric value counts as 0.
     */
    static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
