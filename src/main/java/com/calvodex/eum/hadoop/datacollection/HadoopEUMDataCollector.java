/*
 * Reads a Hadoop NameNode, and optionally a ResourceManager, through get. errorCode turns each
 * answer into an error code, or null when the answer is usable. get reads host, port, SSL flag and
 * login from settings prefixed with the role name, so the same code serves both servers.
 * checkAuthentication only probes NameNodeInfo. startDatacollection requires FSNamesystemState and
 * returns early with availability 1 when it fails. It then adds the DataNode table from
 * NameNodeInfo and, when configured, the JobTracker cluster metrics. A failure in those later
 * steps does not mark the monitor down.
 */
package com.calvodex.eum.hadoop.datacollection;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a Hadoop cluster over the REST (JSON /jmx) interface of its NameNode
 * ("NameNodeHost", "NameNodeWebPort", "NameNodeSSLEnabled") and, when given, the cluster metrics
 * of its ResourceManager / JobTracker ("JobTrackerHost", "JobTrackerWebPort",
 * "JobTrackerSSLEnabled"): HDFS capacity, files and blocks, data nodes, and applications.
 * Errors are reported as EUM error codes ("eum.dc.errorcode.CODE"): 5301 unknown host, 5401
 * not reachable, 401 login refused, 404 not a NameNode.
 */
public class HadoopEUMDataCollector {

    /**
     * A new Properties is returned and the input is left unchanged. "error" holds the bare code,
     * such as "401" or "5301".
     */
    public Properties checkAuthentication(Properties props) {
        Properties result = new Properties();
        HashMap<String, Object> response = get(props, "NameNode", "/jmx?qry=Hadoop:service=NameNode,name=NameNodeInfo"); // No I18N
        String error = errorCode(response);
        if (error == null) {
            result.put("authentication", "passed"); // No I18N
        } else {
            result.put("authentication", "failed"); // No I18N
            result.put("error", error); // No I18N
        }
        return result;
    }

    public HashMap startDatacollection(Properties props) {
        HashMap result = new HashMap();
        try {
            Document doc = Util.newDCDocument();
            Element root = doc.getDocumentElement();
            HashMap<String, Object> state = get(props, "NameNode", "/jmx?qry=Hadoop:service=NameNode,name=FSNamesystemState"); // No I18N
            // The response time is set before the check, so an unreachable NameNode still reports
            // it.
            root.setAttribute("script_responsetime", String.valueOf(state.get("responsetime")));
            String error = errorCode(state);
            if (error != null) {
                root.setAttribute("script_availability", "1");
                root.setAttribute("script_message", error);
                root.setAttribute("custom_dc_error_message", error);
                return Util.getReponseInMap(doc, result);
            }
            root.setAttribute("script_availability", "0");
            // bean yields an empty object when no bean came back, so every optLong below gives 0.
            JSONObject fs = bean(state);
            long total = fs.optLong("CapacityTotal");
            long used = fs.optLong("CapacityUsed");
            root.setAttribute("CapacityTotal", String.valueOf(total / (1024 * 1024)));
            root.setAttribute("CapacityUsed", String.valueOf(used / (1024 * 1024)));
            root.setAttribute("CapacityRemaining", String.valueOf(fs.optLong("CapacityRemaining") / (1024 * 1024)));
            // This is a whole-number percent, truncated. For example, 250 used of 1000 total gives
            // 25, and a total of 0 gives 0.
            root.setAttribute("CapacityUsedPercent", String.valueOf(total > 0 ? used * 100 / total : 0));
            root.setAttribute("FilesTotal", String.valueOf(fs.optLong("FilesTotal")));
            root.setAttribute("BlocksTotal", String.valueOf(fs.optLong("BlocksTotal")));
            root.setAttribute("UnderReplicatedBlocks", String.valueOf(fs.optLong("UnderReplicatedBlocks")));
            root.setAttribute("LiveDataNodes", String.valueOf(fs.optLong("NumLiveDataNodes")));
            root.setAttribute("DeadDataNodes", String.valueOf(fs.optLong("NumDeadDataNodes")));
            HashMap<String, Object> info = get(props, "NameNode", "/jmx?qry=Hadoop:service=NameNode,name=NameNodeInfo"); // No I18N
            Element nodes = Util.addTable(doc, "DataNode", "Name", "State", "Capacity", "Used", "Remaining", "Blocks"); // No I18N
            // A NameNodeInfo failure leaves the DataNode table with only its header and keeps
            // availability "0".
            if (errorCode(info) == null) {
                // LiveNodes is JSON text inside the bean, so it is parsed a second time. The
                // default "{}" yields no rows.
                JSONObject live = new JSONObject(bean(info).optString("LiveNodes", "{}"));
                for (Iterator<String> it = live.keys(); it.hasNext();) {
                    String name = it.next();
                    JSONObject node = live.getJSONObject(name);
                    // Each row is named by its key in LiveNodes. A missing adminState reads "In
                    // Service", and sizes are in MiB.
                    Util.addRow(doc, nodes, name, node.optString("adminState", "In Service"), String.valueOf(node.optLong("capacity") / (1024 * 1024)), String.valueOf(node.optLong("usedSpace") / (1024 * 1024)), String.valueOf(node.optLong("remaining") / (1024 * 1024)), String.valueOf(node.optLong("numBlocks")));
                }
            }
            // The JobTracker is queried only when both its host and its web port are set.
            if (Util.getProperty(props, "JobTrackerHost", "").length() > 0 && Util.getProperty(props, "JobTrackerWebPort", "").length() > 0) {
                HashMap<String, Object> cluster = get(props, "JobTracker", "/ws/v1/cluster/metrics"); // No I18N
                if (errorCode(cluster) == null) {
                    JSONObject metrics = new JSONObject((String) cluster.get("htmlresponse")).optJSONObject("clusterMetrics");
                    for (String key : new String[] {"appsRunning", "appsPending", "appsFailed", "activeNodes", "lostNodes", "unhealthyNodes"}) {
                        // A missing clusterMetrics object sets all six attributes to 0.
                        root.setAttribute(key, String.valueOf(metrics == null ? 0 : metrics.optLong(key)));
                    }
                } else {
                    // A JobTracker failure only puts its code into script_message; availability
                    // stays "0".
                    root.setAttribute("script_message", errorCode(cluster));
                }
            }
            Util.getReponseInMap(doc, result);
        } catch (Exception e) {
            // Only 299 and 335 put the document into result, so a document left partly built by an
            // exception here is not reported.
            EUMLog.log("HadoopEUMDataCollector : " + Util.getStackTrace(e));
        }
        return result;
    }

    /**
     * Returns the first element of "beans", or an empty object when the array is missing or empty.
     */
    static JSONObject bean(HashMap<String, Object> response) {
        JSONArray beans = new JSONObject((String) response.get("htmlresponse")).optJSONArray("beans");
        return beans == null || beans.length() == 0 ? new JSONObject() : beans.getJSONObject(0);
    }

    /** The EUM error code of a failed answer, null when it is the JSON of the NameNode. */
    static String errorCode(HashMap<String, Object> response) {
        String code = String.valueOf(response.get("responsecode"));
        // A response code of "0" takes the map's "errorCode" entry, or "5401" when there is none.
        if ("0".equals(code)) {
            return String.valueOf(response.getOrDefault("errorCode", "5401"));
        }
        if (!"200".equals(code)) {
            return code;
        }
        String body = (String) response.get("htmlresponse");
        // A 200 answer whose body does not start with "{" is reported as 404. For example, an HTML
        // page served on that port gives "404".
        return body != null && body.trim().startsWith("{") ? null : "404";
    }

    HashMap<String, Object> get(Properties props, String role, String path) {
        URLDatacollectorUtil http = new URLDatacollectorUtil();
        http.setConnectionTimeout(Integer.parseInt(Util.getProperty(props, "timeout", "30").trim()));
        // SSL is enabled by "yes" or "true" in any letter case. Keys are built from the role, such
        // as "NameNodeSSLEnabled" or "JobTrackerUserName".
        boolean ssl = "yes".equalsIgnoreCase(props.getProperty(role + "SSLEnabled")) || "true".equalsIgnoreCase(props.getProperty(role + "SSLEnabled"));
        return http.getData(props.getProperty(role + "Host"), Integer.parseInt(props.getProperty(role + "WebPort").trim()), ssl, props.getProperty(role + "UserName"), props.getProperty(role + "Password"), path);
    }
}
