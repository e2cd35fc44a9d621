// Stand-in for a ServiceNow instance's event API (Event Management, POST /api/global/em/jsonv2) that the ServiceNow event action reaches through the instance (host) of the ServiceNow integration: an HTTP server on localhost that takes the event records of the user and password a test gives it.
package integrationstandin;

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

/**
 * Each record of a posted {"records":[...]} body signed in (Basic) as the given user is kept in
 * events; the answer counts the records processed. Another login answers 401, a body without
 * records 400.
 */
public class ServiceNowEventStandIn {

    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final String login;
    private HttpServer server;

    public ServiceNowEventStandIn(String user, String password) {
        this.login = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the server; returns its port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/global/em/jsonv2", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        JSONObject answer = new JSONObject();
        if (!"POST".equals(exchange.getRequestMethod()) || !login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            answer.put("error", new JSONObject().put("message", "User Not Authenticated"));
        } else {
            try {
                JSONArray records = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    events.add(records.getJSONObject(i));
                }
                code = 200;
                answer.put("result", new JSONObject().put("Default Bulk Endpoint", records.length() + " events were inserted"));
            } catch (Exception e) {
                code = 400;
                answer.put("error", new JSONObject().put("message", "Invalid request body: " + e.getMessage()));
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
