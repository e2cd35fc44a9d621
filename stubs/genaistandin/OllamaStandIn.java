// Stand-in for an Ollama server (the self-hosted GenAI vendor that GenAI integrations reach through the vendor's base URL): an HTTP server on localhost that lists the models a test gives it (GET /api/tags) and answers a chat (POST /api/chat) with a completion built from the request's model and messages.
package genaistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * models: the names /api/tags lists and /api/chat accepts (another model gets 404 with an
 * "error"). A chat's answer is "[model] " followed by the user message, its token counts the
 * words of the messages; each chat body is kept in chats.
 */
public class OllamaStandIn {

    public final List<String> models = new CopyOnWriteArrayList<>();
    public final List<JSONObject> chats = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts the server; returns its base URL (the vendor's base URL setting). */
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
        if (path.equals("/api/tags") && "GET".equals(ex.getRequestMethod())) {
            JSONArray list = new JSONArray();
            for (String m : models) {
                list.put(new JSONObject().put("name", m).put("model", m));
            }
            send(ex, 200, new JSONObject().put("models", list));
            return;
        }
        if (path.equals("/api/chat") && "POST".equals(ex.getRequestMethod())) {
            JSONObject chat = new JSONObject(body);
            chats.add(chat);
            String model = chat.optString("model");
            if (!models.contains(model)) {
                send(ex, 404, new JSONObject().put("error", "model '" + model + "' not found"));
                return;
            }
            JSONArray messages = chat.getJSONArray("messages");
            String user = "";
            int promptWords = 0;
            for (int i = 0; i < messages.length(); i++) {
                String content = messages.getJSONObject(i).optString("content");
                promptWords += content.trim().isEmpty() ? 0 : content.trim().split("\\s+").length;
                if ("user".equals(messages.getJSONObject(i).optString("role"))) {
                    user = content;
                }
            }
            String answer = "[" + model + "] " + user;
            send(ex, 200, new JSONObject().put("model", model).put("done", true)
                    .put("message", new JSONObject().put("role", "assistant").put("content", answer))
                    .put("prompt_eval_count", promptWords)
                    .put("eval_count", answer.split("\\s+").length));
            return;
        }
        send(ex, 404, new JSONObject().put("error", "not found"));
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
