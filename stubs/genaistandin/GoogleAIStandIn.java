// Stand-in for the Google AI (Gemini) API that GenAI integrations reach through conf/PlatformAI/googleai.properties (api.base.url): an HTTP server on localhost that, for the API key a test gives it, lists the models given (GET /v1beta/models) and answers generateContent with a text built from the model and the user's text.
package genaistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * models: model name (without "models/") to its generation methods. A call without the key in
 * x-goog-api-key gets 400 with an API key error; generateContent answers "[model] " followed by
 * the user's text.
 */
public class GoogleAIStandIn {

    public final Map<String, String[]> models = new ConcurrentHashMap<>();
    public volatile String apiKey;
    private HttpServer server;

    /** Starts the server; returns its base URL. */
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
        if (apiKey == null || !apiKey.equals(ex.getRequestHeaders().getFirst("x-goog-api-key"))) {
            send(ex, 400, new JSONObject().put("error", new JSONObject().put("code", 400)
                    .put("message", "API key not valid. Please pass a valid API key.").put("status", "INVALID_ARGUMENT")));
            return;
        }
        if (path.equals("/v1beta/models")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String[]> m : models.entrySet()) {
                list.put(new JSONObject().put("name", "models/" + m.getKey()).put("supportedGenerationMethods", new JSONArray(m.getValue())));
            }
            send(ex, 200, new JSONObject().put("models", list));
            return;
        }
        if (path.startsWith("/v1beta/models/") && path.endsWith(":generateContent")) {
            String model = path.substring("/v1beta/models/".length(), path.length() - ":generateContent".length());
            if (!models.containsKey(model)) {
                send(ex, 404, new JSONObject().put("error", new JSONObject().put("code", 404)
                        .put("message", "models/" + model + " is not found").put("status", "NOT_FOUND")));
                return;
            }
            JSONArray contents = new JSONObject(body).getJSONArray("contents");
            String user = contents.getJSONObject(contents.length() - 1).getJSONArray("parts").getJSONObject(0).optString("text");
            String answer = "[" + model + "] " + user;
            send(ex, 200, new JSONObject()
                    .put("candidates", new JSONArray().put(new JSONObject().put("content", new JSONObject().put("role", "model")
                            .put("parts", new JSONArray().put(new JSONObject().put("text", answer))))))
                    .put("usageMetadata", new JSONObject().put("totalTokenCount", answer.split("\\s+").length)));
            return;
        }
        send(ex, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "not found")));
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
