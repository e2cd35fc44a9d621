// Stand-in for an OpenStack cloud (Keystone identity v3 and the Nova compute API) that the OpenStack monitor reaches through its authentication URL: an HTTP server on localhost that signs in the users a test gives it and answers with the project's servers and compute limits.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud: users ("user/project" to password), the project's servers (name to status) and its
 * compute limits (totalCoresUsed, maxTotalCores...). POST /v3/auth/tokens signs in (401 for a
 * wrong password) and gives a token in X-Subject-Token with a catalog naming /compute of this
 * server; /compute/servers/detail and /compute/limits need a token it gave.
 */
public class OpenStackStandIn {

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, String> servers = new ConcurrentHashMap<>();
    public final Map<String, Long> limits = new ConcurrentHashMap<>();
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    /** Starts the server; returns its identity URL (the monitor's authentication URL). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base + "/v3";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/v3/auth/tokens")) {
            JSONObject auth = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("auth");
            JSONObject user = auth.getJSONObject("identity").getJSONObject("password").getJSONObject("user");
            String project = auth.getJSONObject("scope").getJSONObject("project").getString("name");
            if (!user.optString("password").equals(users.get(user.optString("name") + "/" + project))) {
                send(ex, 401, new JSONObject().put("error", new JSONObject().put("code", 401).put("message", "The request you have made requires authentication.")));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JSONObject endpoint = new JSONObject().put("interface", "public").put("url", base + "/compute");
            JSONObject body = new JSONObject().put("token", new JSONObject().put("expires_at", java.time.Instant.now().plusSeconds(3600).toString())
                    .put("catalog", new JSONArray().put(new JSONObject().put("type", "compute").put("endpoints", new JSONArray().put(endpoint)))));
            ex.getResponseHeaders().set("X-Subject-Token", token);
            send(ex, 201, body);
            return;
        }
        if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")))) {
            send(ex, 401, new JSONObject().put("error", new JSONObject().put("code", 401)));
        } else if (path.equals("/compute/servers/detail")) {
            JSONArray list = new JSONArray();
            servers.forEach((name, status) -> list.put(new JSONObject().put("id", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()).put("name", name).put("status", status)));
            send(ex, 200, new JSONObject().put("servers", list));
        } else if (path.equals("/compute/limits")) {
            send(ex, 200, new JSONObject().put("limits", new JSONObject().put("absolute", new JSONObject(limits))));
        } else {
            send(ex, 404, new JSONObject().put("error", new JSONObject().put("code", 404)));
        }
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
