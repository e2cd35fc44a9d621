// Stand-in for Microsoft Entra ID sign-in (login.microsoftonline.com) and the Azure Resource Manager calls of the Azure subscription and tag lookups (management.azure.com: subscriptions list, Resource Graph tag query), reached through the am.cloud.api.endpoint setting: an HTTP server on localhost that issues tokens to the applications a test gives it and answers from the subscriptions and tagged resources the test gives it.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tenant's applications ("tenant/client" to secret), its subscriptions (id to
 * {name, tenant}) and its tagged resources ({subscription, tag key, tag value}). The cloud host
 * of a request is read from X-Forwarded-Host. Management calls need a token this server issued.
 */
public class AzureTenantStandIn {

    public final Map<String, String> applications = new ConcurrentHashMap<>();
    public final Map<String, String[]> subscriptions = new ConcurrentHashMap<>();
    public final List<String[]> tags = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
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
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (host.startsWith("login.") && path.endsWith("/token")) {
            Map<String, String> form = new TreeMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String tenant = path.split("/")[1];
            String secret = applications.get(tenant + "/" + form.get("client_id"));
            if (secret == null) {
                send(ex, 400, new JSONObject().put("error", "unauthorized_client").put("error_description", "Application not found in the directory " + tenant));
            } else if (!secret.equals(form.get("client_secret"))) {
                send(ex, 401, new JSONObject().put("error", "invalid_client").put("error_description", "Invalid client secret provided."));
            } else {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(ex, 200, new JSONObject().put("token_type", "Bearer").put("expires_in", 3599).put("access_token", token));
            }
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (!host.startsWith("management.") || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(ex, 401, new JSONObject().put("error", new JSONObject().put("code", "InvalidAuthenticationToken")));
        } else if ("/subscriptions".equals(path)) {
            JSONArray value = new JSONArray();
            subscriptions.forEach((id, sub) -> value.put(new JSONObject().put("subscriptionId", id).put("displayName", sub[0]).put("tenantId", sub[1]).put("state", "Enabled")));
            send(ex, 200, new JSONObject().put("value", value));
        } else if ("/providers/Microsoft.ResourceGraph/resources".equals(path)) {
            // The tag query: each tag key (first spelling, by lower case) with its distinct values.
            JSONObject request = new JSONObject(body);
            JSONArray scope = request.optJSONArray("subscriptions");
            Map<String, String> keys = new TreeMap<>();
            Map<String, Set<String>> values = new TreeMap<>();
            for (String[] tag : tags) {
                if (scope != null && !scope.toList().contains(tag[0])) {
                    continue;
                }
                String lower = tag[1].toLowerCase();
                keys.putIfAbsent(lower, tag[1]);
                values.computeIfAbsent(lower, k -> new LinkedHashSet<>()).add(tag[2]);
            }
            JSONArray data = new JSONArray();
            keys.forEach((lower, key) -> data.put(new JSONObject().put("tagKey", key).put("tagValues", new JSONArray(values.get(lower)))));
            send(ex, 200, new JSONObject().put("totalRecords", data.length()).put("count", data.length()).put("resultTruncated", "false").put("data", data));
        } else {
            send(ex, 404, new JSONObject().put("error", new JSONObject().put("code", "NotFound")));
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
