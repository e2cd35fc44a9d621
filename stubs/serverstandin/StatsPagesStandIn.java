// Stand-in for a vendor application server's statistics pages over HTTP on localhost (SilverStream's /SilverStream/Statistics, WebSphere's perfservlet, Oracle AS's AggreSpy, the DMS pages of Oracle E-Business Suite: /dms0/AggreSpy text, /dms0/Spy and /dms/Spy XML): serves the pages a test gives it, by path, behind an optional Basic login.
package serverstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatsPagesStandIn {

    /** The pages by path (without the query), as the test sets them. */
    public final Map<String, String> pages = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final String serverHeader;
    private final String login;

    /**
     * Starts serving on 127.0.0.1 at a free port. serverHeader is sent as the Server header when
     * not null; user/password, when not null, are required as a Basic login.
     */
    public StatsPagesStandIn(String serverHeader, String user, String password) throws IOException {
        this.serverHeader = serverHeader;
        this.login = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (serverHeader != null) {
            exchange.getResponseHeaders().set("Server", serverHeader);
        }
        String page = pages.get(exchange.getRequestURI().getPath());
        int status = 200;
        if (login != null && !login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stats\"");
            status = 401;
            page = "<html><body>Unauthorized</body></html>";
        } else if (page == null) {
            status = 404;
            page = "<html><body>Not found: " + exchange.getRequestURI().getPath() + "</body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page.startsWith("<?xml") ? "text/xml" : "text/html");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
