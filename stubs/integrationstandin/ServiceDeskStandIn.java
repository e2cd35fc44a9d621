// Stand-in for a help desk's request API (its REST API, /sdpapi/request) that the ticket actions reach through the host, port and protocol of their REST API setting: an HTTP server on localhost that adds, closes and deletes requests for the technician key a test gives it.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /sdpapi/request with the form fields OPERATION_NAME, TECHNICIAN_KEY and INPUT_DATA:
 * ADD_REQUEST keeps INPUT_DATA under a new work order id; POST /sdpapi/request/ID with
 * CLOSE_REQUEST marks the request closed (its close comment kept), with DELETE_REQUEST removes it.
 * Each answer is the API's XML (operation name, result status and message, the work order id);
 * a key other than the technician key, or an unknown request, fails.
 */
public class ServiceDeskStandIn {

    /** Work order id to the request's INPUT_DATA. */
    public final Map<Integer, String> requests = new ConcurrentHashMap<>();
    /** Work order id to the INPUT_DATA of its closing. */
    public final Map<Integer, String> closed = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final String technicianKey;
    private HttpServer server;

    public ServiceDeskStandIn(String technicianKey) {
        this.technicianKey = technicianKey;
    }

    /** Starts the server; returns its port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sdpapi/request", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String operation = form.getOrDefault("OPERATION_NAME", "");
        String path = exchange.getRequestURI().getPath();
        String idPart = path.length() > "/sdpapi/request/".length() ? path.substring("/sdpapi/request/".length()) : "";
        String status = "Success";
        String message;
        int workOrderId = 0;
        if (!"POST".equals(exchange.getRequestMethod()) || !technicianKey.equals(form.get("TECHNICIAN_KEY"))) {
            status = "Failed";
            message = "Invalid technician key";
        } else if (operation.equals("ADD_REQUEST") && idPart.isEmpty()) {
            workOrderId = nextId.getAndIncrement();
            requests.put(workOrderId, form.getOrDefault("INPUT_DATA", ""));
            message = "Request added successfully";
        } else if ((operation.equals("CLOSE_REQUEST") || operation.equals("DELETE_REQUEST")) && idPart.matches("\\d+") && requests.containsKey(Integer.valueOf(idPart))) {
            workOrderId = Integer.parseInt(idPart);
            if (operation.equals("CLOSE_REQUEST")) {
                closed.put(workOrderId, form.getOrDefault("INPUT_DATA", ""));
                message = "Request closed successfully";
            } else {
                requests.remove(workOrderId);
                closed.remove(workOrderId);
                message = "Request deleted successfully";
            }
        } else {
            status = "Failed";
            message = "Invalid request";
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><API version=\"1.0\"><response><operation name=\"")
                .append(operation.replaceAll("[^A-Z_]", "")).append("\"><result><statuscode>").append(status.equals("Success") ? 200 : 400)
                .append("</statuscode><status>").append(status).append("</status><message>").append(message).append("</message></result>");
        if (workOrderId > 0) {
            xml.append("<Details><workorderid>").append(workOrderId).append("</workorderid></Details>");
        }
        xml.append("</operation></response></API>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
