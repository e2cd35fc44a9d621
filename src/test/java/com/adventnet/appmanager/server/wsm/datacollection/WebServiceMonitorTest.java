/*
 * Runs a small SOAP service on a local HttpServer alongside the back end and adds web service
 * monitors through Monitors.addHost, then checks the rows the add stores and the result of the
 * first poll. /greeter serves, by query, a WSDL pointing back at itself, a WSDL whose endpoint
 * nobody listens on, a WSDL with a policy reference, or a SOAP reply for the poll itself. /page
 * serves HTML. The service starts before the back end and stops after it, and Constants.ENCODEKEY
 * is set for the run and cleared at the end.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A web service monitor added by the bulk add (type "Web Service"): AddWSMMonitor reads the WSDL
 * of a small SOAP service of this test and adds its service with its operation; a WSMDataCollector
 * is started for it on the WebService_Monitor scheduler, which polls the service's endpoint.
 */
class WebServiceMonitorTest {

    private static HttpServer service;

    /**
     * This port comes from a socket that is opened and closed again, so nothing listens there when
     * the down WSDL sends the poll to it.
     */
    private static int closedPort;

    /**
     * This builds an rpc/encoded WSDL with one operation, Hello, whose soapAction is
     * urn:greeter#Hello; address becomes the soap:address that the add stores as the endpoint.
     */
    private static String wsdl(String address) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<definitions name=\"Greeter\" targetNamespace=\"urn:greeter\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:tns=\"urn:greeter\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<message name=\"HelloRequest\"><part name=\"name\" type=\"xsd:string\"/></message>\n"
                + "<message name=\"HelloResponse\"><part name=\"greeting\" type=\"xsd:string\"/></message>\n"
                + "<portType name=\"GreeterPort\"><operation name=\"Hello\"><input message=\"tns:HelloRequest\"/><output message=\"tns:HelloResponse\"/></operation></portType>\n"
                + "<binding name=\"GreeterBinding\" type=\"tns:GreeterPort\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
                + "<operation name=\"Hello\"><soap:operation soapAction=\"urn:greeter#Hello\"/>"
                + "<input><soap:body use=\"encoded\" namespace=\"urn:greeter\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></input>"
                + "<output><soap:body use=\"encoded\" namespace=\"urn:greeter\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></output></operation></binding>\n"
                + "<service name=\"GreeterService\"><port name=\"GreeterPort\" binding=\"tns:GreeterBinding\"><soap:address location=\"" + address + "\"/></port></service>\n"
                + "</definitions>\n";
    }

    @BeforeAll
    static void start() throws Exception {
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is read before the handlers are made, so the WSDL can name the service's own
        // endpoint.
        int port = service.getAddress().getPort();
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        service.createContext("/page", ex -> {
            byte[] bytes = "<html><body>Not a WSDL</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        service.createContext("/greeter", ex -> {
            String query = ex.getRequestURI().getQuery();
            // Any other query, including none at all as in a poll to the endpoint, gets the SOAP
            // reply: equalsIgnoreCase and equals both return false for a null query.
            String body = "wsdl".equalsIgnoreCase(query) ? wsdl("http://127.0.0.1:" + port + "/greeter")
                    : "down".equals(query) ? wsdl("http://127.0.0.1:" + closedPort + "/greeter")
                    // a binding operation that carries a policy reference before its soap:operation
                    : "policy".equals(query) ? wsdl("http://127.0.0.1:" + port + "/greeter").replace("<soap:operation",
                            "<wsp:PolicyReference xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\" URI=\"#p\"/><soap:operation")
                    : "<?xml version=\"1.0\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns:HelloResponse xmlns:ns=\"urn:greeter\"><greeting>Hello</greeting></ns:HelloResponse></soapenv:Body></soapenv:Envelope>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every /greeter answer, WSDL or SOAP, is sent as text/xml with its exact length.
            ex.getResponseHeaders().set("Content-Type", "text/xml");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        service.start();
        BackEnd.start();
        // The server's own key, which an installation makes at its first start and the start
        // loads from DBPOLL through a hidden resource (null here): the settings row's password is
        // encoded under it.
        Constants.ENCODEKEY = UUID.randomUUID().toString();
    }

    @AfterAll
    static void stop() throws Exception {
        // The key is cleared first, so later test classes do not inherit the random key.
        Constants.ENCODEKEY = null;
        BackEnd.stop();
        service.stop(0);
    }

    private static Map<String, String> settings(String wsdlurl) {
        // A blank username and password are sent, so the add uses no credentials against the WSDL.
        Map<String, String> settings = new HashMap<>();
        settings.put("wsdlurl", wsdlurl);
        settings.put("username", "");
        settings.put("password", "");
        return settings;
    }

    @Test
    void addedServiceIsPolledAtItsEndpoint() throws Exception {
        int port = service.getAddress().getPort();
        Monitors.Added added = Monitors.addHost("Web Service", "Web Service", "greeter", "127.0.0.1", port, 5,
                settings("http://127.0.0.1:" + port + "/greeter?wsdl"));
        assertTrue(added.resourceId > 0, added.log);
        // The type and display name come from the addHost arguments, not from the WSDL's service
        // name.
        assertEquals(List.of(List.of("Web Service", "greeter")), Monitors.rows(
                "select TYPE, DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        // The name and soapAction come from the binding operation of the served WSDL.
        assertEquals(List.of(List.of("Hello", "urn:greeter#Hello")), Monitors.rows(
                "select o.NAME, o.SOAPACTION from AM_WSM_Operation o, AM_WSM_OperationWSDLMap m where m.OPERATIONID=o.ID and m.RESOURCEID=?",
                (long) added.resourceId));
        // ENDPOINT is the WSDL's soap:address, and HOST and PORT are split out of it; here they
        // equal the service's own address.
        assertEquals(List.of(List.of("http://127.0.0.1:" + port + "/greeter", "127.0.0.1", String.valueOf(port))), Monitors.rows(
                "select ENDPOINT, HOST, PORT from AM_WSM_Config where RESOURCEID=?", (long) added.resourceId));
        // A poll result of 1 means available; the test below expects 0 for a dead endpoint.
        assertEquals(1, Monitors.awaitPoll(added.resourceId, 60000), added.log);
        assertTrue(Integer.parseInt(Monitors.value("select count(*) from AM_WSM_WebServiceData where RESOURCEID=?", (long) added.resourceId)) > 0);
    }

    @Test
    void operationWithAPolicyReferenceIsAdded() throws Exception {
        int port = service.getAddress().getPort();
        Monitors.Added added = Monitors.addHost("Web Service", "Web Service", "greeterpolicy", "127.0.0.1", port, 5,
                settings("http://127.0.0.1:" + port + "/greeter?policy"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(List.of(List.of("Hello", "urn:greeter#Hello")), Monitors.rows(
                "select o.NAME, o.SOAPACTION from AM_WSM_Operation o, AM_WSM_OperationWSDLMap m where m.OPERATIONID=o.ID and m.RESOURCEID=?",
                (long) added.resourceId));
    }

    @Test
    void serviceWhoseEndpointIsDownIsUnavailable() throws Exception {
        int port = service.getAddress().getPort();
        Monitors.Added added = Monitors.addHost("Web Service", "Web Service", "greeterdown", "127.0.0.1", port, 5,
                settings("http://127.0.0.1:" + port + "/greeter?down"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(0, Monitors.awaitPoll(added.resourceId, 60000), added.log);
        // the availability alarm (3501) is raised, and the health (3502) follows it
        assertEquals("1", Monitors.value("select SEVERITY from Alert where ENTITY=?", added.resourceId + "_3501"));
        long end = System.currentTimeMillis() + 30000;
        String health;
        // The health alert may lag behind the availability alert, so this waits up to 30 seconds,
        // checking every 300 ms.
        while (!"1".equals(health = Monitors.value("select SEVERITY from Alert where ENTITY=?", added.resourceId + "_3502"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(300);
        }
        assertEquals("1", health);
    }

    @Test
    void pageThatIsNoWsdlIsRefusedAtAdd() throws Exception {
        int port = service.getAddress().getPort();
        Monitors.Added added = Monitors.addHost("Web Service", "Web Service", "notwsdl", "127.0.0.1", port, 5,
                settings("http://127.0.0.1:" + port + "/page"));
        assertEquals(-1, added.resourceId, added.log);
    }

    @Test
    void unreachableWsdlIsRefusedAtAdd() throws Exception {
        int closed;
        // This takes its own closed port, separate from closedPort, so nothing here depends on the
        // shared field.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Monitors.Added added = Monitors.addHost("Web Service", "Web Service", "nowhere", "127.0.0.1", closed, 5,
                settings("http://127.0.0.1:" + closed + "/greeter?wsdl"));
        assertEquals(-1, added.resourceId, added.log);
        // The add's log has to say it failed, not only return -1.
        assertTrue(added.log.contains("Failed"), added.log);
    }
}
