// Stand-in for the Oracle Cloud Infrastructure APIs of the OCI tenancy monitor (Identity: users, region subscriptions, compartments; Core Services: compute instances and their START/STOP/SOFTRESET actions, NAT gateways; Monitoring: summarizeMetricsData), reached through the am.cloud.api.endpoint setting: an HTTP server on localhost that checks each request's HTTP signature against the API keys a test gives it and answers from the tenancy's regions, compartments and instances.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tomitribe.auth.signatures.Signature;
import org.tomitribe.auth.signatures.Verifier;

/**
 * API keys (key id "tenancy/user/fingerprint" to the public key), the tenancy's subscribed regions
 * and its compartments (id to name), instances (id to display name, compartment, region and
 * lifecycle state). The cloud host of a request is read from X-Forwarded-Host; the request's
 * signature is checked with that host. Every call is recorded.
 */
public class OracleCloudStandIn {

    public final Map<String, PublicKey> apiKeys = new ConcurrentHashMap<>();
    public final List<String> regions = new CopyOnWriteArrayList<>();
    public final Map<String, String> compartments = new ConcurrentHashMap<>();
    public final Map<String, String[]> instances = new ConcurrentHashMap<>();
    /** NAT gateways: id to the Core Services answer (with its region under "region"). */
    public final Map<String, JSONObject> natGateways = new ConcurrentHashMap<>();
    /** Metric values, by resource OCID and metric name. */
    public final Map<String, Map<String, Double>> metrics = new ConcurrentHashMap<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();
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

    /** An instance: display name, compartment id, region, lifecycle state. */
    public void instance(String id, String name, String compartment, String region, String state) {
        instances.put(id, new String[] {name, compartment, region, state});
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("X-Forwarded-Host"));
        String path = ex.getRequestURI().getPath();
        String rawTarget = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
        Map<String, String> query = query(ex.getRequestURI().getQuery());
        calls.add(ex.getRequestMethod() + " " + host + rawTarget);
        String keyId = verified(ex, host, rawTarget);
        if (keyId == null) {
            send(ex, 401, new JSONObject().put("code", "NotAuthenticated").put("message", "The required information to complete authentication was not provided or was incorrect."));
            return;
        }
        String tenancy = keyId.split("/")[0];
        String region = host.replaceAll("^(identity|iaas|telemetry)\\.(.*)\\.oraclecloud\\.com$", "$2");
        if (host.startsWith("identity.") && path.startsWith("/20160918/users/")) {
            // Any user id in the path is answered as an ACTIVE user of the tenancy, where Identity
            // returns 404 for a user that does not exist.
            send(ex, 200, new JSONObject().put("id", path.substring(16)).put("compartmentId", tenancy).put("lifecycleState", "ACTIVE"));
        } else if (host.startsWith("identity.") && path.equals("/20160918/tenancies/" + tenancy + "/regionSubscriptions")) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < regions.size(); i++) {
                list.put(new JSONObject().put("regionName", regions.get(i)).put("status", "READY").put("isHomeRegion", i == 0));
            }
            send(ex, 200, list);
        } else if (host.startsWith("identity.") && path.equals("/20160918/compartments/" + tenancy)) {
            send(ex, 200, new JSONObject().put("id", tenancy).put("name", "root").put("lifecycleState", "ACTIVE"));
        } else if (host.startsWith("identity.") && path.equals("/20160918/compartments")) {
            JSONArray list = new JSONArray();
            // The compartmentId query, which the real ListCompartments call requires, is ignored,
            // and every compartment is listed.
            compartments.forEach((id, name) -> list.put(new JSONObject().put("id", id).put("name", name).put("lifecycleState", "ACTIVE")));
            send(ex, 200, list);
        } else if (host.startsWith("iaas.") && path.equals("/20160918/instances") && "GET".equals(ex.getRequestMethod())) {
            // There is no paging: the whole list comes in one answer, without an opc-next-page
            // header.
            JSONArray list = new JSONArray();
            instances.forEach((id, i) -> {
                if (i[1].equals(query.get("compartmentId")) && i[2].equals(region)) {
                    list.put(instanceJson(id, i));
                }
            });
            send(ex, 200, list);
        } else if (host.startsWith("iaas.") && path.startsWith("/20160918/natGateways/")) {
            JSONObject gateway = natGateways.get(path.substring("/20160918/natGateways/".length()));
            if (gateway == null || !region.equals(gateway.optString("region"))) {
                send(ex, 404, new JSONObject().put("code", "NotAuthorizedOrNotFound").put("message", "Authorization failed or requested resource not found."));
            } else {
                send(ex, 200, gateway);
            }
        } else if (host.startsWith("telemetry.") && path.equals("/20180401/metrics/actions/summarizeMetricsData") && "POST".equals(ex.getRequestMethod())) {
            // body: namespace, startTime, endTime and the MQL query "Metric[5m]{resourceId=OCID}.sum()"
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\w+)\\[\\w+\\]\\{\\w+=([^}]+)\\}\\.\\w+\\(\\)$").matcher(body.getString("query"));
            JSONArray list = new JSONArray();
            // At most one datapoint is returned, stamped with endTime. The time range and the
            // interval and statistic in the query are ignored.
            Double value = m.matches() ? metrics.getOrDefault(m.group(2), Map.of()).get(m.group(1)) : null;
            if (value != null) {
                list.put(new JSONObject().put("name", m.group(1)).put("namespace", body.getString("namespace"))
                        .put("aggregatedDatapoints", new JSONArray().put(new JSONObject().put("timestamp", body.getString("endTime")).put("value", value))));
            }
            send(ex, 200, list);
        } else if (host.startsWith("iaas.") && path.startsWith("/20160918/instances/")) {
            String id = path.substring(20);
            String[] i = instances.get(id);
            if (i == null || !i[2].equals(region)) {
                send(ex, 404, new JSONObject().put("code", "NotAuthorizedOrNotFound").put("message", "Authorization failed or requested resource not found."));
            } else if ("POST".equals(ex.getRequestMethod())) {
                String action = query.get("action");
                if (!List.of("START", "STOP", "SOFTSTOP", "RESET", "SOFTRESET").contains(action)) {
                    send(ex, 400, new JSONObject().put("code", "InvalidParameter").put("message", "Invalid action: " + action));
                    return;
                }
                // The state stays at STOPPING or STARTING and never moves on to STOPPED or
                // RUNNING, as a real instance's would.
                i[3] = action.endsWith("STOP") ? "STOPPING" : "STARTING";
                send(ex, 200, instanceJson(id, i));
            } else {
                send(ex, 200, instanceJson(id, i));
            }
        } else {
            send(ex, 404, new JSONObject().put("code", "NotFound").put("message", "No route for " + host + path));
        }
    }

    private static JSONObject instanceJson(String id, String[] i) {
        return new JSONObject().put("id", id).put("displayName", i[0]).put("compartmentId", i[1]).put("region", i[2]).put("lifecycleState", i[3]);
    }

    /** The key id of a request whose signature checks against its API key, or null. */
    private String verified(HttpExchange ex, String host, String target) {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null) {
                return null;
            }
            Signature signature = Signature.fromString(auth.replace("version=\"1\",", ""));
            PublicKey key = apiKeys.get(signature.getKeyId());
            if (key == null) {
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
            headers.put("host", host);
            headers.putIfAbsent("content-length", "0");
            // Only the headers the signature itself lists are checked. OCI requires at least date,
            // (request-target) and host to be signed, which this stub does not demand.
            return new Verifier(key, signature).verify(ex.getRequestMethod().toLowerCase(Locale.ROOT), target, headers) ? signature.getKeyId() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
