// Stand-in for the LAMA API of the exchange (login, logout and the application and database metric endpoints) that the LAMA integration reaches through its URL setting: an HTTP server on localhost that signs in the members a test gives it (the password AES-encrypted under the member's secret key) and keeps the metrics pushed to it.
package integrationstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Members: "memberId/loginId" to the password and the Base64 AES key it is encrypted under. POST
 * /api/V1/auth/login answers a token (401 with a responseDesc for a wrong login);
 * /api/V1/metrics/application and /api/V1/metrics/database need a token it gave and keep each
 * body (path and JSON) in pushes; /api/V1/auth/logout ends the token.
 */
public class LamaStandIn {

    public final Map<String, String[]> members = new ConcurrentHashMap<>();
    public final List<String[]> pushes = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts the server; returns its base URL (the integration's URL setting). */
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
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, new JSONObject().put("responseCode", "405").put("responseDesc", "Method not allowed"));
            return;
        }
        if (path.equals("/api/V1/auth/login")) {
            JSONObject login = new JSONObject(body);
            String[] member = members.get(login.optString("memberId") + "/" + login.optString("loginId"));
            if (member == null || !member[0].equals(decrypt(login.optString("password"), member[1]))) {
                send(ex, 401, new JSONObject().put("responseCode", "401").put("responseDesc", "Invalid login credentials"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(ex, 200, new JSONObject().put("token", token));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !tokens.contains(token)) {
            send(ex, 401, new JSONObject().put("responseCode", "401").put("responseDesc", "Invalid Token"));
            return;
        }
        if (path.equals("/api/V1/auth/logout")) {
            tokens.remove(token);
            send(ex, 200, new JSONObject().put("responseCode", "200").put("responseDesc", "Logged out"));
        } else if (path.equals("/api/V1/metrics/application") || path.equals("/api/V1/metrics/database")) {
            JSONObject data = new JSONObject(body);
            pushes.add(new String[] {path, body});
            send(ex, 200, new JSONObject().put("responseCode", "601").put("responseDesc", "Data received for sequence " + data.optLong("sequenceId")));
        } else {
            send(ex, 404, new JSONObject().put("responseCode", "404").put("responseDesc", "Not found"));
        }
    }

    private static String decrypt(String encrypted, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
