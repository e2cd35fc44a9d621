package com.adventnet.appmanager.server.framework.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.discovery.IISDiscovery;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * The IIS collector's check of a new monitor (the 011 copy), against a closed port: the name of
 * the host is looked up only when the resolveDNS option asks for it; a port that is not a number
 * fails the check; and the IIS discovery of a web server.
 */
class IISServerDataCollectorTest {

    static Properties props(String resolveDNS) {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "1");
        props.setProperty("username", "");
        props.setProperty("password", "");
        if (resolveDNS != null) {
            props.setProperty("resolveDNS", resolveDNS);
        }
        return props;
    }

    @Test
    void theHostNameIsLookedUpOnlyWhenResolveDNSIsSet() throws Exception {
        Properties plain = props(null);
        new IISServerDataCollector().CheckAuthentication(plain);
        assertEquals("127.0.0.1", plain.getProperty("host"));

        Properties resolved = props("true");
        new IISServerDataCollector().CheckAuthentication(resolved);
        assertEquals(InetAddress.getByName("127.0.0.1").getHostName(), resolved.getProperty("host"));
    }

    @Test
    void aPortThatIsNotANumberFailsTheCheck() throws Exception {
        Properties props = props(null);
        props.setProperty("port", "http");
        assertEquals("failed", new IISServerDataCollector().CheckAuthentication(props).getProperty("authentication"));
    }

    @Test
    void aWebServerWithoutServerHeaderIsDiscovered() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
        server.start();
        try {
            DiscoveryInfo d = new DiscoveryInfo();
            d.setTargetAddress("127.0.0.1");
            d.setPortNo(server.getAddress().getPort());
            assertTrue(new IISDiscovery().checkResourceType(d, 5));
        } finally {
            server.stop(0);
        }
    }
}
