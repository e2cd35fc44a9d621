// Stand-in for a Hadoop cluster's web (REST) pages on localhost, which the Hadoop monitor reaches through its NameNode and ResourceManager (JobTracker) host and web port: a NameNode's JSON /jmx page (the FSNamesystemState and NameNodeInfo beans) and a ResourceManager's /ws/v1/cluster/metrics, worked out from the data nodes, files, applications and node managers that a test gives it.
package serverstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ObjectName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One daemon of the cluster: a NameNode (its /jmx page answers the NameNode's beans asked by
 * "qry", an object name or pattern) or a ResourceManager (/ws/v1/cluster/metrics). Any other page
 * is 404.
 */
public class HadoopStandIn {

    /** A data node as the NameNode sees it (bytes). */
    public static class DataNode {
        public final String name;
        public final boolean live;
        public final String adminState;
        public final long capacity;
        public final long used;
        public final long blocks;

        public DataNode(String name, boolean live, String adminState, long capacity, long used, long blocks) {
            this.name = name;
            this.live = live;
            this.adminState = adminState;
            this.capacity = capacity;
            this.used = used;
            this.blocks = blocks;
        }
    }

    public final List<DataNode> dataNodes = new CopyOnWriteArrayList<DataNode>();
    /** NameNode: files and directories, blocks, blocks with fewer replicas than asked. */
    public volatile long files;
    public volatile long blocks;
    public volatile long underReplicated;
    /** ResourceManager: applications (id to state) and node managers (host to state). */
    public final Map<String, String> applications = new ConcurrentHashMap<String, String>();
    public final Map<String, String> nodeManagers = new ConcurrentHashMap<String, String>();
    private final boolean nameNode;
    private final HttpServer server;

    /** Listens on 127.0.0.1 at a free port as a NameNode (true) or a ResourceManager (false). */
    public HadoopStandIn(boolean nameNode) throws IOException {
        this.nameNode = nameNode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if ("/jmx".equals(path)) {
            JSONArray beans = new JSONArray();
            try {
                ObjectName asked = new ObjectName(query != null && query.startsWith("qry=") ? query.substring(4) : "*:*");
                for (JSONObject bean : beans()) {
                    if (asked.apply(new ObjectName(bean.getString("name")))) {
                        beans.put(bean);
                    }
                }
            } catch (Exception e) {
                send(exchange, 400, new JSONObject().put("result", "ERROR").put("message", String.valueOf(e.getMessage())).toString());
                return;
            }
            send(exchange, 200, new JSONObject().put("beans", beans).toString());
        } else if (!nameNode && "/ws/v1/cluster/metrics".equals(path)) {
            JSONObject metrics = new JSONObject();
            metrics.put("appsSubmitted", applications.size());
            metrics.put("appsRunning", count(applications, "RUNNING"));
            metrics.put("appsPending", count(applications, "NEW", "NEW_SAVING", "SUBMITTED", "ACCEPTED"));
            metrics.put("appsCompleted", count(applications, "FINISHED", "FAILED", "KILLED"));
            metrics.put("appsFailed", count(applications, "FAILED"));
            metrics.put("appsKilled", count(applications, "KILLED"));
            metrics.put("activeNodes", count(nodeManagers, "RUNNING"));
            metrics.put("lostNodes", count(nodeManagers, "LOST"));
            metrics.put("unhealthyNodes", count(nodeManagers, "UNHEALTHY"));
            metrics.put("decommissionedNodes", count(nodeManagers, "DECOMMISSIONED"));
            metrics.put("totalNodes", nodeManagers.size());
            send(exchange, 200, new JSONObject().put("clusterMetrics", metrics).toString());
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            send(exchange, 404, "<html><body><h2>HTTP ERROR 404</h2><p>Problem accessing " + path + ".</p></body></html>");
        }
    }

    /** The beans of the NameNode, from its data nodes; a ResourceManager shows none here. */
    private List<JSONObject> beans() {
        List<JSONObject> list = new CopyOnWriteArrayList<JSONObject>();
        if (!nameNode) {
            return list;
        }
        long total = 0, used = 0, liveCount = 0;
        JSONObject live = new JSONObject();
        JSONObject dead = new JSONObject();
        for (DataNode node : dataNodes) {
            if (node.live) {
                liveCount++;
                total += node.capacity;
                used += node.used;
                live.put(node.name, new JSONObject().put("adminState", node.adminState).put("capacity", node.capacity).put("usedSpace", node.used)
                        .put("remaining", node.capacity - node.used).put("numBlocks", node.blocks));
            } else {
                dead.put(node.name, new JSONObject().put("decommissioned", false));
            }
        }
        list.add(new JSONObject().put("name", "Hadoop:service=NameNode,name=FSNamesystemState").put("CapacityTotal", total).put("CapacityUsed", used)
                .put("CapacityRemaining", total - used).put("FilesTotal", files).put("BlocksTotal", blocks).put("UnderReplicatedBlocks", underReplicated)
                .put("NumLiveDataNodes", liveCount).put("NumDeadDataNodes", dataNodes.size() - liveCount).put("FSState", "Operational"));
        list.add(new JSONObject().put("name", "Hadoop:service=NameNode,name=NameNodeInfo").put("Total", total).put("Used", used).put("Free", total - used)
                .put("LiveNodes", live.toString()).put("DeadNodes", dead.toString()));
        return list;
    }

    private static long count(Map<String, String> states, String... wanted) {
        return states.values().stream().filter(s -> List.of(wanted).contains(s)).count();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
