// Stand-in for the sign-in server of an integration provider (OAuth 2.0 device authorization: device code and token endpoints) that the integration sign-in reaches through the sign-in server address its request gives: an HTTP server on localhost that knows the clients a test gives it and issues tokens once the test, as the user, approves or denies a user code.
package integrationstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The clients (id to secret) and the device codes it gave, each with its user code and state
 * (pending, approved, denied). POST /oauth/device/code and POST /oauth/token.
 */
public class DeviceSignInStandIn {

    public final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, String> userCodes = new ConcurrentHashMap<>();
    private final Map<String, String> states = new ConcurrentHashMap<>();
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

    /** The user signs in at the verification page and allows (or refuses) the code. */
    public void decide(String userCode, boolean allow) {
        userCodes.forEach((device, code) -> {
            if (code.equals(userCode)) {
                states.put(device, allow ? "approved" : "denied");
            }
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath();
        if ("/oauth/device/code".equals(path)) {
            if (!clients.containsKey(String.valueOf(form.get("client_id")))) {
                send(ex, 401, new JSONObject().put("error", "invalid_client"));
                return;
            }
            String device = UUID.randomUUID().toString();
            String userCode = device.substring(0, 4).toUpperCase() + "-" + device.substring(4, 8).toUpperCase();
            userCodes.put(device, userCode);
            states.put(device, "pending");
            send(ex, 200, new JSONObject().put("device_code", device).put("user_code", userCode)
                    .put("verification_uri", "http://" + ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort() + "/device")
                    .put("expires_in", 600).put("interval", 5));
        } else if ("/oauth/token".equals(path)) {
            String secret = clients.get(String.valueOf(form.get("client_id")));
            String state = states.get(String.valueOf(form.get("device_code")));
            if (secret == null || !secret.equals(form.get("client_secret"))) {
                send(ex, 401, new JSONObject().put("error", "invalid_client"));
            } else if (state == null || !"urn:ietf:params:oauth:grant-type:device_code".equals(form.get("grant_type"))) {
                send(ex, 400, new JSONObject().put("error", "invalid_grant"));
            } else if ("pending".equals(state)) {
                send(ex, 400, new JSONObject().put("error", "authorization_pending"));
            } else if ("denied".equals(state)) {
                send(ex, 400, new JSONObject().put("error", "access_denied"));
            } else {
                states.remove(form.get("device_code"));
                send(ex, 200, new JSONObject().put("access_token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString())
                        .put("token_type", "Bearer").put("expires_in", 3600));
            }
        } else {
            send(ex, 404, new JSONObject().put("error", "not_found"));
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
