// Stand-in for the Google Cloud APIs of the GCP project monitor (Resource Manager projects, Compute Engine, Cloud Storage, Filestore), reached through the am.cloud.api.endpoint setting: an HTTP server on localhost that answers for the projects a test gives it, to requests bearing the access token it is given.
package cloudstandin;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The projects (id to name and state), their instances (name to zone), buckets (name to creation
 * time) and Filestore instances (name to location), and the accepted access tokens. The cloud
 * host of a request is read from X-Forwarded-Host.
 */
public class GoogleCloudStandIn {

    public final Map<String, String[]> projects = new ConcurrentHashMap<>();
    public final Map<String, String> instances = new ConcurrentHashMap<>();
    /**
     * Buckets are not grouped by project. The bucket list returns every bucket for any request,
     * whereas Cloud Storage's buckets.list requires a project parameter and returns only that
     * project's buckets.
     */
    public final Map<String, String> buckets = new ConcurrentHashMap<>();
    public final Map<String, String> filestores = new ConcurrentHashMap<>();
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("X-Forwarded-Host"));
        String path = ex.getRequestURI().getPath();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            error(ex, 401, "Request had invalid authentication credentials.");
            return;
        }
        String[] parts = path.split("/");
        if ("cloudresourcemanager.googleapis.com".equals(host) && parts.length == 4) {
            String[] project = projects.get(parts[3]);
            if (project == null) {
                error(ex, 403, "The caller does not have permission");
            } else {
                send(ex, 200, new JSONObject().put("projectId", parts[3]).put("name", project[0]).put("lifecycleState", project[1]));
            }
        } else if ("www.googleapis.com".equals(host) && path.endsWith("/aggregated/instances")) {
            JSONObject items = new JSONObject();
            // One instances map serves every project, so each project named in the path gets the
            // same instances, all marked RUNNING. Compute Engine lists only that project's
            // instances, with their actual status.
            instances.forEach((name, zone) -> {
                JSONObject scope = items.optJSONObject("zones/" + zone);
                if (scope == null) {
                    scope = new JSONObject().put("instances", new JSONArray());
                    items.put("zones/" + zone, scope);
                }
                scope.getJSONArray("instances").put(new JSONObject().put("id", String.valueOf(Math.abs(name.hashCode()))).put("name", name)
                        .put("zone", "https://www.googleapis.com/compute/v1/projects/" + parts[4] + "/zones/" + zone).put("status", "RUNNING"));
            });
            // Lists here never page: no nextPageToken is given, unlike the real list calls.
            send(ex, 200, new JSONObject().put("items", items));
        } else if ("www.googleapis.com".equals(host) && path.startsWith("/compute/v1/projects/") && parts.length == 5) {
            JSONArray quotas = new JSONArray().put(new JSONObject().put("metric", "CPUS").put("limit", 24.0).put("usage", (double) instances.size()));
            send(ex, 200, new JSONObject().put("quotas", quotas));
        } else if ("www.googleapis.com".equals(host) && path.equals("/storage/v1/b")) {
            JSONArray items = new JSONArray();
            buckets.forEach((name, created) -> items.put(new JSONObject().put("name", name).put("timeCreated", created)));
            send(ex, 200, new JSONObject().put("items", items));
        } else if ("file.googleapis.com".equals(host) && path.endsWith("/locations/-/instances")) {
            JSONArray items = new JSONArray();
            filestores.forEach((name, location) -> items.put(new JSONObject().put("name", "projects/" + parts[3] + "/locations/" + location + "/instances/" + name)));
            send(ex, 200, new JSONObject().put("instances", items));
        } else {
            error(ex, 404, "Not found");
        }
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, new JSONObject().put("error", new JSONObject().put("code", status).put("message", message)));
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
