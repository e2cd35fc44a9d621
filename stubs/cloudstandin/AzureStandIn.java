// Stand-in for Microsoft Entra ID sign-in (login.microsoftonline.com, client credentials) and Azure Resource Manager (management.azure.com: subscriptions and the list of a tenant's, virtual machines, resources, App Service sites, SQL servers and databases, Cost Management month-to-date costs, Azure Monitor metrics, virtual machine start/deallocate/restart), reached through the am.cloud.api.endpoint setting: an HTTP server on localhost that issues tokens to the applications a test gives it and answers from the subscriptions and resources the test gives it.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applications ("tenant/client" to secret); subscriptions (id to tenant, name and tags);
 * resources by their ARM id (lower-cased keys of the id's segments are not needed: ids are kept as
 * given) with a JSON body each (type, kind, properties...; a virtual machine's power state in
 * properties.instanceView); metric values (metric name to value) returned for any resource.
 * The cloud host of a request is read from X-Forwarded-Host. Every ARM call needs a token that
 * this server issued for an application of the subscription's tenant. Every call is recorded.
 */
public class AzureStandIn {

    public final Map<String, String> applications = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> resources = new ConcurrentHashMap<>();
    public final Map<String, Double> metrics = new ConcurrentHashMap<>();
    /** Month-to-date cost of each service (the same for every subscription). */
    public final Map<String, Double> costs = new ConcurrentHashMap<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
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

    /** A subscription of a tenant. */
    public void subscription(String id, String tenant, String name, Map<String, String> tags) {
        subscriptions.put(id, new JSONObject().put("id", "/subscriptions/" + id).put("subscriptionId", id).put("tenantId", tenant)
                .put("displayName", name).put("state", "Enabled").put("tags", new JSONObject(tags)));
    }

    /** A virtual machine in a resource group, running or deallocated. */
    public String virtualMachine(String subscription, String group, String name, boolean running) {
        String id = "/subscriptions/" + subscription + "/resourceGroups/" + group + "/providers/Microsoft.Compute/virtualMachines/" + name;
        resources.put(id, new JSONObject().put("id", id).put("name", name).put("type", "Microsoft.Compute/virtualMachines").put("location", "westeurope")
                .put("properties", new JSONObject().put("osProfile", new JSONObject().put("adminUsername", "azureuser"))
                        .put("instanceView", new JSONObject().put("statuses", new JSONArray().put(powerState(running))))));
        return id;
    }

    /** A SQL database (status "Online", "Paused"...) of a SQL server, the server made when new. */
    public String sqlDatabase(String subscription, String group, String server, String name, String status) {
        String serverId = "/subscriptions/" + subscription + "/resourceGroups/" + group + "/providers/Microsoft.Sql/servers/" + server;
        resources.putIfAbsent(serverId, new JSONObject().put("id", serverId).put("name", server).put("type", "Microsoft.Sql/servers").put("location", "westeurope"));
        String id = serverId + "/databases/" + name;
        resources.put(id, new JSONObject().put("id", id).put("name", name).put("type", "Microsoft.Sql/servers/databases").put("kind", "v12.0,user").put("location", "westeurope")
                .put("sku", new JSONObject().put("name", "S0").put("tier", "Standard"))
                .put("properties", new JSONObject().put("status", status).put("creationDate", "2024-01-10T08:00:00Z").put("maxSizeBytes", 268435456000L)));
        return id;
    }

    /** An App Service web app in a resource group, with its state ("Running", "Stopped"). */
    public String webApp(String subscription, String group, String name, String state) {
        String id = "/subscriptions/" + subscription + "/resourceGroups/" + group + "/providers/Microsoft.Web/sites/" + name;
        resources.put(id, new JSONObject().put("id", id).put("name", name).put("type", "Microsoft.Web/sites").put("kind", "app").put("location", "westeurope")
                .put("properties", new JSONObject().put("state", state).put("enabled", true).put("httpsOnly", true).put("defaultHostName", name + ".azurewebsites.net")
                        .put("serverFarmId", "/subscriptions/" + subscription + "/resourceGroups/" + group + "/providers/Microsoft.Web/serverfarms/plan1")
                        .put("availabilityState", "Normal").put("usageState", "Normal").put("reserved", false)
                        .put("siteConfig", new JSONObject().put("numberOfWorkers", 1))));
        return id;
    }

    /** The power state of a virtual machine: its instanceView status. */
    public String powerStateOf(String id) {
        return resources.get(id).getJSONObject("properties").getJSONObject("instanceView").getJSONArray("statuses").getJSONObject(0).getString("code");
    }

    private static JSONObject powerState(boolean running) {
        return new JSONObject().put("code", running ? "PowerState/running" : "PowerState/deallocated");
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("X-Forwarded-Host"));
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        calls.add(ex.getRequestMethod() + " " + host + path + (query != null ? "?" + query : ""));
        if ("login.microsoftonline.com".equals(host)) {
            token(ex, path);
            return;
        }
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String tenant = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (!"management.azure.com".equals(host) || tenant == null) {
            error(ex, 401, "InvalidAuthenticationToken", "The access token is invalid.");
            return;
        }
        String[] parts = path.split("/");
        if (path.equals("/subscriptions")) {
            JSONArray value = new JSONArray();
            subscriptions.values().stream().filter(s -> tenant.equals(s.getString("tenantId"))).forEach(value::put);
            send(ex, 200, new JSONObject().put("value", value));
            return;
        }
        if (parts.length < 3 || !"subscriptions".equals(parts[1])) {
            error(ex, 404, "NotFound", "No route for " + path);
            return;
        }
        JSONObject subscription = subscriptions.get(parts[2]);
        if (subscription == null || !tenant.equals(subscription.getString("tenantId"))) {
            error(ex, 404, "SubscriptionNotFound", "The subscription '" + parts[2] + "' could not be found.");
            return;
        }
        String prefix = "/subscriptions/" + parts[2];
        if (parts.length == 3) {
            send(ex, 200, subscription);
        } else if (path.equals(prefix + "/providers/Microsoft.CostManagement/query") && "POST".equals(ex.getRequestMethod())) {
            JSONArray rows = new JSONArray();
            costs.forEach((service, cost) -> rows.put(new JSONArray().put(cost).put(service).put("USD")));
            send(ex, 200, new JSONObject().put("properties", new JSONObject().put("rows", rows).put("columns", new JSONArray()
                    .put(new JSONObject().put("name", "Cost").put("type", "Number")).put(new JSONObject().put("name", "ServiceName").put("type", "String"))
                    .put(new JSONObject().put("name", "Currency").put("type", "String")))));
        } else if (parts.length == 6 && "providers".equals(parts[3])) {
            send(ex, 200, list(prefix, parts[4] + "/" + parts[5]));
        } else if (path.endsWith("/databases") && resources.containsKey(path.substring(0, path.length() - 10))) {
            send(ex, 200, list(path.substring(0, path.length() - 10), "Microsoft.Sql/servers/databases"));
        } else if (path.equals(prefix + "/resources")) {
            String type = query != null && query.contains("resourceType eq '") ? query.replaceAll(".*resourceType eq '([^']*)'.*", "$1") : null;
            send(ex, 200, list(prefix, type));
        } else if (path.endsWith("/providers/microsoft.insights/metrics") || path.endsWith("/providers/Microsoft.Insights/metrics")) {
            metrics(ex, query);
        } else if ("POST".equals(ex.getRequestMethod()) && path.contains("/providers/Microsoft.Compute/virtualMachines/")) {
            String id = path.substring(0, path.lastIndexOf('/'));
            String action = path.substring(path.lastIndexOf('/') + 1);
            JSONObject vm = resources.get(id);
            if (vm == null) {
                error(ex, 404, "ResourceNotFound", "The Resource '" + id + "' was not found.");
                return;
            }
            vm.getJSONObject("properties").getJSONObject("instanceView").put("statuses", new JSONArray().put(powerState(!"deallocate".equals(action) && !"powerOff".equals(action))));
            ex.sendResponseHeaders(202, -1);
            ex.close();
        } else if (resources.containsKey(path)) {
            send(ex, 200, resources.get(path));
        } else if (path.startsWith(prefix + "/resourceGroups/")) {
            error(ex, 404, "ResourceNotFound", "The Resource '" + path + "' was not found.");
        } else {
            error(ex, 404, "NotFound", "No route for " + path);
        }
    }

    private JSONObject list(String prefix, String type) {
        JSONArray value = new JSONArray();
        resources.forEach((id, body) -> {
            if (id.startsWith(prefix + "/") && (type == null || type.equalsIgnoreCase(body.getString("type")))) {
                value.put(body);
            }
        });
        return new JSONObject().put("value", value);
    }

    private void metrics(HttpExchange ex, String query) throws IOException {
        Map<String, String> params = form(query == null ? "" : query);
        JSONArray value = new JSONArray();
        for (String name : params.getOrDefault("metricnames", "").split(",")) {
            Double v = metrics.get(name);
            if (v != null) {
                JSONObject point = new JSONObject().put("timeStamp", java.time.Instant.now().toString()).put("average", v).put("total", v).put("maximum", v).put("minimum", v);
                value.put(new JSONObject().put("name", new JSONObject().put("value", name)).put("timeseries", new JSONArray().put(new JSONObject().put("data", new JSONArray().put(point)))));
            }
        }
        send(ex, 200, new JSONObject().put("value", value));
    }

    private void token(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String tenant = path.split("/")[1];
        String secret = applications.get(tenant + "/" + form.get("client_id"));
        if (applications.keySet().stream().noneMatch(k -> k.startsWith(tenant + "/"))) {
            send(ex, 400, new JSONObject().put("error", "invalid_request").put("error_description", "Tenant '" + tenant + "' not found."));
        } else if (secret == null) {
            send(ex, 400, new JSONObject().put("error", "unauthorized_client").put("error_description", "Application not found in the directory."));
        } else if (!secret.equals(form.get("client_secret")) || !"client_credentials".equals(form.get("grant_type"))) {
            send(ex, 401, new JSONObject().put("error", "invalid_client").put("error_description", "Invalid client secret provided."));
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, tenant);
            send(ex, 200, new JSONObject().put("token_type", "Bearer").put("expires_in", 3599).put("access_token", token));
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        send(ex, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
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
