/*
 * Starts a local HttpServer on a free port for each call, points TomcatDiscovery at it with
 * protocolVersion 5, and returns whether checkResourceType accepts it. The server's root always
 * answers 200 and can send a chosen Server header; only /manager/status answers with the code the
 * test picks.
 */
package com.adventnet.appmanager.server.tomcat.discovery;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

/**
 * The Tomcat discovery over plain HTTP with protocol version 5, against a local web server whose
 * root answers 200 and whose /manager/status is missing (404) or answers 200.
 */
class TomcatDiscoveryTest {

    static boolean discover(String serverHeader, int statusPageCode) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends no body, so only the status code and the headers matter to the
        // check.
        server.createContext("/", x -> {
            if (serverHeader != null) {
                x.getResponseHeaders().set("Server", serverHeader);
            }
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/manager/status") ? statusPageCode : 200, -1);
            x.close();
        });
        server.start();
        try {
            DiscoveryInfo d = new DiscoveryInfo();
            d.setTargetAddress("127.0.0.1");
            d.setPortNo(server.getAddress().getPort());
            d.setUserProperty("protocolVersion", "5");
            return new TomcatDiscovery().checkResourceType(d, 5);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aWebServerWithoutManagerStatusPageIsNotTomcat() throws Exception {
        assertFalse(discover(null, 404));
        // An Apache Server header with a 404 status page is also refused.
        assertFalse(discover("Apache/2.4.62 (Unix)", 404));
    }

    @Test
    void aServerAnsweringTheManagerStatusPageIsTomcat() throws Exception {
        assertTrue(discover(null, 200));
    }
}
