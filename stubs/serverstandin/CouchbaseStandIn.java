// Stand-in for a Couchbase Server (its cluster REST API on localhost: /pools/default and /pools/default/buckets, Basic login), answering from the nodes and buckets that a test gives it.
package serverstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouchbaseStandIn {

    /** A node of the cluster. */
    public static class Node {
        public final String hostname;
        public final String status;
        public final double cpu;
        public final long memFree;
        public final long memTotal;

        public Node(String hostname, String status, double cpu, long memFree, long memTotal) {
            this.hostname = hostname;
            this.status = status;
            this.cpu = cpu;
            this.memFree = memFree;
            this.memTotal = memTotal;
        }
    }

    /** A bucket of the cluster. */
    public static class Bucket {
        public final String name;
        public final long items;
        public final long memUsed;
        public final long diskUsed;

        public Bucket(String name, long items, long memUsed, long diskUsed) {
            this.name = name;
            this.items = items;
            this.memUsed = memUsed;
            this.diskUsed = diskUsed;
        }
    }

    public final List<Node> nodes = new CopyOnWriteArrayList<Node>();
    public final List<Bucket> buckets = new CopyOnWriteArrayList<Bucket>();
    private final String login;
    private final HttpServer server;

    /** Listens on 127.0.0.1 at a free port; accepts the given user and password. */
    public CouchbaseStandIn(String user, String password) throws IOException {
        login = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pools/default", this::handle);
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
        if (!login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Couchbase Server Admin / REST\"");
            send(exchange, 401, "Unauthorized");
            return;
        }
        if ("/pools/default".equals(path)) {
            JSONObject cluster = new JSONObject();
            JSONArray list = new JSONArray();
            long memTotal = 0;
            long memUsed = 0;
            for (Node n : nodes) {
                memTotal += n.memTotal;
                memUsed += n.memTotal - n.memFree;
                // Each node is reported with clusterMembership "active" and version "7.2.0"
                // whatever its status, whereas a real Couchbase Server reports each node's own
                // membership and version.
                list.put(new JSONObject().put("hostname", n.hostname).put("status", n.status).put("clusterMembership", "active").put("version", "7.2.0")
                        .put("systemStats", new JSONObject().put("cpu_utilization_rate", n.cpu).put("mem_free", n.memFree).put("mem_total", n.memTotal)));
            }
            long disk = 0;
            for (Bucket b : buckets) {
                disk += b.diskUsed;
            }
            cluster.put("nodes", list);
            cluster.put("storageTotals", new JSONObject().put("ram", new JSONObject().put("total", memTotal).put("used", memUsed))
                    .put("hdd", new JSONObject().put("total", disk * 10).put("used", disk)));
            send(exchange, 200, cluster.toString());
        } else if ("/pools/default/buckets".equals(path)) {
            JSONArray list = new JSONArray();
            for (Bucket b : buckets) {
                // opsPerSec is always 0, quotaPercentUsed always 1.5 and every bucket "membase",
                // unlike a live server.
                list.put(new JSONObject().put("name", b.name).put("bucketType", "membase").put("basicStats", new JSONObject()
                        .put("itemCount", b.items).put("memUsed", b.memUsed).put("diskUsed", b.diskUsed).put("opsPerSec", 0).put("quotaPercentUsed", 1.5)));
            }
            send(exchange, 200, list.toString());
        } else {
            send(exchange, 404, "Not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
