/*
 * Polls a Couchbase cluster's REST API into a DC document, and checks its login. Both public
 * methods fetch through get, which builds a new HTTP helper for each call from the settings and
 * returns a map whose "responsecode", "httpMessage", "responsetime" and "htmlresponse" entries the
 * callers read. startDatacollection needs the cluster answer first. If that answer is not 200, it
 * stops with availability 1. Otherwise it fills the root attributes and the Node table, then
 * fetches the buckets. A failed bucket answer only leaves the Bucket table empty. Any exception
 * thrown after the document exists is reported as a failure in that same document.
 */
package com.calvodex.eum.couchbase.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a Couchbase cluster through its REST API: "/pools/default" (cluster RAM and disk, and one
 * entry a node with its status and system statistics) and "/pools/default/buckets" (per bucket
 * items, memory, disk and operations).
 *
 * Settings: "hostname", "port" (the REST port, e.g. 8091), "username", "password", "sslenabled",
 * "timeout" (seconds).
 */
public class CouchbaseEUMDataCollector {

    /**
     * Checks the login against "/pools/default". On failure "error" holds a message key and
     * "errormessage" its argument.
     */
    public Properties CheckAuthentication(Properties props) {
        HashMap<String, Object> response;
        try {
            response = get(props, "/pools/default"); // No I18N
        } catch (NumberFormatException e) {
            props.put("authentication", "failed"); // No I18N
            props.put("error", "am.webclient.discovery.porterror.message"); // No I18N
            props.put("errormessage", String.valueOf(props.getProperty("port")));
            return props;
        }
        // String.valueOf turns a missing code into "null", which is not "200" and so counts as a
        // failure.
        String code = String.valueOf(response.get("responsecode"));
        if ("200".equals(code)) {
            props.put("authentication", "passed"); // No I18N
        } else {
            props.put("authentication", "failed"); // No I18N
            // Only 401 is reported as a refused login; any other code counts as unreachable. For
            // example, host db1 on port 8091 answering 403 gives notreachable with "db1:8091 "
            // followed by whatever httpMessage holds.
            props.put("error", "401".equals(code) ? "am.webclient.couchbase.authfailed" : "am.webclient.couchbase.notreachable"); // No I18N
            props.put("errormessage", props.getProperty("hostname", "") + ":" + props.getProperty("port", "") + " " + response.get("httpMessage"));
        }
        return props;
    }

    /**
     * Collects one poll. The result map holds the DC document under "xmlResponse".
     */
    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        // The document is declared outside the try so that the catch can still report into it. If
        // it is null there, newDCDocument itself failed, and the result stays empty.
        Document doc = null;
        try {
            doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            HashMap<String, Object> pool = get(props, "/pools/default"); // No I18N
            // The response time is recorded before the status check, so a failed answer still
            // reports it.
            root.setAttribute("script_responsetime", String.valueOf(pool.get("responsetime")));
            if (!"200".equals(String.valueOf(pool.get("responsecode")))) {
                String message = "Couchbase REST API answered " + pool.get("responsecode") + " " + pool.get("httpMessage"); // No I18N
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", message);
                root.setAttribute("custom_dc_error_message", message);
                return Util.getReponseInMap(doc, result);
            }
            // Availability "0" marks the cluster up; "1" marks it down.
            root.setAttribute("script_availability", "0");
            JSONObject cluster = new JSONObject((String) pool.get("htmlresponse"));
            // A missing storageTotals makes both ram and hdd null, so the four size attributes
            // become 0.
            JSONObject ram = cluster.optJSONObject("storageTotals") == null ? null : cluster.getJSONObject("storageTotals").optJSONObject("ram");
            JSONObject hdd = cluster.optJSONObject("storageTotals") == null ? null : cluster.getJSONObject("storageTotals").optJSONObject("hdd");
            // Bytes are converted to MiB by integer division. For example, 3221225472 gives 3072,
            // and anything below 1048576 gives 0.
            root.setAttribute("RAMTotal", String.valueOf(ram == null ? 0 : ram.optLong("total") / (1024 * 1024)));
            root.setAttribute("RAMUsed", String.valueOf(ram == null ? 0 : ram.optLong("used") / (1024 * 1024)));
            root.setAttribute("DiskTotal", String.valueOf(hdd == null ? 0 : hdd.optLong("total") / (1024 * 1024)));
            root.setAttribute("DiskUsed", String.valueOf(hdd == null ? 0 : hdd.optLong("used") / (1024 * 1024)));
            Element nodes = Util.addTable(doc, "Node", "Name", "Status", "ClusterMembership", "CPUUtilization", "MemoryFree", "MemoryTotal", "Version"); // No I18N
            JSONArray nodeList = cluster.optJSONArray("nodes");
            // The null check in the condition skips the loop when the answer has no "nodes" array.
            for (int i = 0; nodeList != null && i < nodeList.length(); i++) {
                JSONObject node = nodeList.getJSONObject(i);
                JSONObject system = node.optJSONObject("systemStats");
                // The CPU rate is rounded to a whole number, so 37.6 gives 38. A node without
                // systemStats gets 0 for CPU and memory.
                Util.addRow(doc, nodes, node.optString("hostname"), node.optString("status"), node.optString("clusterMembership"), String.valueOf(system == null ? 0 : Math.round(system.optDouble("cpu_utilization_rate", 0))), String.valueOf(system == null ? 0 : system.optLong("mem_free") / (1024 * 1024)), String.valueOf(system == null ? 0 : system.optLong("mem_total") / (1024 * 1024)), node.optString("version"));
            }
            HashMap<String, Object> bucketResponse = get(props, "/pools/default/buckets"); // No I18N
            Element buckets = Util.addTable(doc, "Bucket", "Name", "Type", "ItemCount", "MemoryUsed", "DiskUsed", "OpsPerSec", "QuotaPercentUsed"); // No I18N
            // On a non-200 bucket answer the table keeps only its header, and availability stays
            // "0".
            if ("200".equals(String.valueOf(bucketResponse.get("responsecode")))) {
                // A body that is not a JSON array throws here, and the catch then marks the whole
                // poll down.
                JSONArray bucketList = new JSONArray((String) bucketResponse.get("htmlresponse"));
                for (int i = 0; i < bucketList.length(); i++) {
                    JSONObject bucket = bucketList.getJSONObject(i);
                    JSONObject stats = bucket.optJSONObject("basicStats");
                    // Memory and disk are in MiB. Operations per second and quota percent are
                    // rounded to whole numbers, so a missing basicStats gives zeros.
                    Util.addRow(doc, buckets, bucket.optString("name"), bucket.optString("bucketType"), String.valueOf(stats == null ? 0 : stats.optLong("itemCount")), String.valueOf(stats == null ? 0 : stats.optLong("memUsed") / (1024 * 1024)), String.valueOf(stats == null ? 0 : stats.optLong("diskUsed") / (1024 * 1024)), String.valueOf(stats == null ? 0 : Math.round(stats.optDouble("opsPerSec", 0))), String.valueOf(stats == null ? 0 : Math.round(stats.optDouble("quotaPercentUsed", 0))));
                }
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            EUMLog.log("CouchbaseEUMDataCollector : " + Util.getStackTrace(e));
            // The failure attributes overwrite the root's availability and message. Attributes and
            // rows added before the exception stay in the document.
            if (doc != null) {
                try {
                    String message = "Couchbase data collection failed: " + e; // No I18N
                    Element root = doc.getDocumentElement();
                    root.setAttribute("script_availability", "1");
                    root.setAttribute("script_message", message);
                    root.setAttribute("custom_dc_error_message", message);
                    Util.getReponseInMap(doc, result);
                } catch (Exception ex) {
                    EUMLog.log("CouchbaseEUMDataCollector : " + Util.getStackTrace(ex));
                }
            }
        }
        return result;
    }

    /**
     * A new helper is made for each request. The timeout defaults to "30", and SSL is used only
     * when "sslenabled" is "true", in any letter case.
     */
    HashMap<String, Object> get(Properties props, String path) {
        URLDatacollectorUtil http = new URLDatacollectorUtil();
        http.setConnectionTimeout(Integer.parseInt(Util.getProperty(props, "timeout", "30").trim()));
        return http.getData(props.getProperty("hostname"), Integer.parseInt(props.getProperty("port").trim()), "true".equalsIgnoreCase(props.getProperty("sslenabled")), props.getProperty("username"), props.getProperty("password"), path);
    }
}
