/*
 * Checks REST API monitors end to end: a JDK HttpServer answers from the shared answers map, and
 * Monitors.add creates monitors that point at it. The back end's scheduler then polls these
 * monitors, and the tests read what was stored from the database. Extraction is changed by writing
 * the schema or XSLT column directly and marking the monitor, then waiting for attributes to
 * appear or disappear. Tests put paths into the static answers map and register extra contexts on
 * the shared server. These accumulate across tests, so each test uses its own paths.
 */
package com.adventnet.appmanager.server.restapi.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * REST API monitors (type file conf/CustomMonitors/RESTAPI.xml): added by the bulk add, polled by
 * RestAPIDataCollector on the back end's scheduler against an HTTP server of the test that
 * answers each path with what the test gives it.
 */
class RestAPIMonitorTest {

    /**
     * The server starts before the back end so monitor URLs resolve as soon as they are added; the
     * back end is stopped first, so its scheduler is no longer polling when the server goes away.
     */
    static HttpServer server;
    /** Path (or "METHOD path") to {status, content type, body}. */
    static final Map<String, String[]> answers = new ConcurrentHashMap<>();

    @BeforeAll
    static void start() throws Exception {
        server = serve(answers);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        server.stop(0);
    }

    static HttpServer serve(Map<String, String[]> paths) throws Exception {
        // Port 0 picks a free port (read back in url) and backlog 0 leaves the queue length to the
        // system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Lookup order: "METHOD path" first, then the bare path, then a 404; e.g. a PUT to
            // /api/item matches "PUT /api/item" and gets 200, while a GET matches neither key and
            // gets 404. getPath excludes any query string.
            String[] answer = paths.getOrDefault(exchange.getRequestMethod() + " " + path, paths.getOrDefault(path, new String[] {"404", "text/plain", "no such path"}));
            // The declared length is the UTF-8 byte count, not the string length, so non-ASCII
            // bodies stay correct.
            byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
            // Headers must be set before sendResponseHeaders, after which they are already sent.
            exchange.getResponseHeaders().set("Content-Type", answer[1]);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    /**
     * Returns a mutable map so tests can override single keys (Method, Timeout, payload, OAuth
     * fields) before adding.
     */
    private static Map<String, String> args(String api, String respType) {
        Map<String, String> args = new HashMap<>();
        args.put("API", api);
        args.put("Method", "GET");
        args.put("RespType", respType);
        args.put("Timeout", "10");
        return args;
    }

    private static String url(HttpServer http, String path) {
        // Uses the bound port of the given server, so it works for the shared server and for a
        // test's own one.
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The schema or XSLT as the monitor's edit would store it: the row, and the mark that it changed. */
    private static void setExtraction(int resourceId, String column, String value) throws Exception {
        // A column name cannot be a bind parameter, so it is concatenated; callers pass JSONSCHEMA
        // or XSLTINPUT.
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("update AM_RESTAPI_DETAILS set " + column + "=? where RESOURCEID=?")) {
            ps.setString(1, value);
            ps.setLong(2, resourceId);
            // Exactly one updated row confirms the monitor's details row exists.
            assertEquals(1, ps.executeUpdate());
        }
        RestAPIDataCollector.updateXsltOrJSONModifiedResIDs(resourceId);
    }

    /** The latest value of the monitor's picked attribute (numeric or text), waiting for it up to the timeout; null when none came. */
    private static String awaitAttribute(int resourceId, String name, long timeoutMillis) throws Exception {
        // Numeric values come from AM_Script_Numeric_Data ordered newest first; text values fall
        // back to the LATEST=1 row of AM_CONFIGURATION_INFO. The loop retries once a second, and
        // the do-while makes at least one attempt even with a short timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            String value = Monitors.value("select d.VALUE from AM_Script_Numeric_Data d, AM_ATTRIBUTES a where d.RESOURCEID=? and d.ATTRIBUTEID=a.ATTRIBUTEID and a.ATTRIBUTE=? order by d.COLLECTIONTIME desc", (long) resourceId, name);
            if (value == null) {
                value = Monitors.value("select c.CONFVALUE from AM_CONFIGURATION_INFO c, AM_ATTRIBUTES a where c.RESOURCEID=? and c.ATTRIBUTEID=a.ATTRIBUTEID and a.ATTRIBUTE=? and c.LATEST=1", (long) resourceId, name);
            }
            if (value != null) {
                return value;
            }
            Thread.sleep(1000);
        } while (System.currentTimeMillis() < end);
        // After the deadline, diagnostics are dumped and null is returned, so the caller's
        // assertion reports the failure.
        Monitors.dumpOnTimeout("attribute " + name + " of monitor " + resourceId);
        return null;
    }

    private static String mapped(int resourceId, String name) throws Exception {
        // Gives the attribute name while the monitor still has a mapper row for it, and null once
        // that row is gone; used to wait for an attribute to be taken from the monitor.
        return Monitors.value("select a.ATTRIBUTE from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER m, AM_ATTRIBUTES a where m.RESOURCEID=? and m.ATTRIBUTEID=a.ATTRIBUTEID and a.ATTRIBUTE=?", (long) resourceId, name);
    }

    @Test
    void addedMonitorsArePolledWithAttributesPickedByJsonSchemaAndXslt() throws Exception {
        String json = "{\"data\":{\"state\":\"up\",\"count\":7,\"items\":[{\"id\":\"a\"},{\"id\":\"b\"}]}}";
        answers.put("/api/status.json", new String[] {"200", "application/json", json});
        String xml = "<?xml version=\"1.0\"?><health><queue name=\"orders\"><depth>42</depth></queue><state>running</state></health>";
        answers.put("/api/status.xml", new String[] {"200", "application/xml", xml});
        // Both monitors use GET with a 10-second timeout from args; only the response type
        // differs.
        Monitors.Added jsonApi = Monitors.add("RESTAPIMonitor", "restapi-json", 1, args(url(server, "/api/status.json"), "JSON"));
        assertTrue(jsonApi.resourceId > 0, jsonApi.log);
        Monitors.Added xmlApi = Monitors.add("RESTAPIMonitor", "restapi-xml", 1, args(url(server, "/api/status.xml"), "XML"));
        assertTrue(xmlApi.resourceId > 0, xmlApi.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(jsonApi.resourceId, 180000));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(xmlApi.resourceId, 180000));

        // The columns are quoted so their mixed-case names are kept in the scalar table of the
        // type.
        List<List<String>> scalar = Monitors.rows("select \"ResponseCode\", \"ResponseSize\" from " + Monitors.scalarTable("RESTAPIMonitor") + " where RESOURCEID=?", (long) jsonApi.resourceId);
        assertEquals(200.0, Double.parseDouble(scalar.get(0).get(0)));
        // The body is ASCII, so its length in characters equals the size in bytes the monitor
        // stores.
        assertEquals((double) json.length(), Double.parseDouble(scalar.get(0).get(1)));
        assertEquals(json, Monitors.value("select RESPONSE from AM_RESTAPI_DETAILS where RESOURCEID=?", (long) jsonApi.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(jsonApi.resourceId, "Availability"));

        // Schema lines are "name::path" separated by newlines; indexes start at 0, so
        // data.items[1].id picks "b".
        setExtraction(jsonApi.resourceId, "JSONSCHEMA", "st::data.state\ncnt::data.count\nsecond::data.items[1].id");
        // Each element under Attributes in the stylesheet's output becomes an attribute of that
        // name; the name predicate selects depth 42 of the orders queue.
        setExtraction(xmlApi.resourceId, "XSLTINPUT", "<?xml version=\"1.0\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><Attributes><OrdersDepth><xsl:value-of select=\"/health/queue[@name='orders']/depth\"/></OrdersDepth>"
                + "<ServerState><xsl:value-of select=\"/health/state\"/></ServerState></Attributes></xsl:template></xsl:stylesheet>");
        // The first wait is long because the new extraction takes effect only at a later poll;
        // once it has, the other attributes of the same monitor are expected quickly.
        assertEquals(7.0, Double.parseDouble(awaitAttribute(jsonApi.resourceId, "cnt", 150000)));
        assertEquals("up", awaitAttribute(jsonApi.resourceId, "st", 10000));
        assertEquals("b", awaitAttribute(jsonApi.resourceId, "second", 10000));
        assertEquals(42.0, Double.parseDouble(awaitAttribute(xmlApi.resourceId, "OrdersDepth", 150000)));
        assertEquals("running", awaitAttribute(xmlApi.resourceId, "ServerState", 10000));

        // A changed schema: the attribute it no longer picks is taken from the monitor at the next poll.
        setExtraction(jsonApi.resourceId, "JSONSCHEMA", "st::data.state");
        // Polls once a second for up to 150 s until cnt is no longer mapped; the assertions below
        // decide the outcome either way.
        long end = System.currentTimeMillis() + 150000;
        while (mapped(jsonApi.resourceId, "cnt") != null && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        assertNull(mapped(jsonApi.resourceId, "cnt"));
        assertEquals("st", mapped(jsonApi.resourceId, "st"));
    }

    @Test
    void aSchemaLineWhoseArrayIndexIsOutOfRangeTakesNoValueFromTheLineBefore() throws Exception {
        // The body is a one-element array, so [0] exists and [4] does not.
        answers.put("/api/list.json", new String[] {"200", "application/json", "[{\"data\":{\"id\":\"inner\"},\"id\":\"outer\"}]"});
        Monitors.Added api = Monitors.add("RESTAPIMonitor", "restapi-array", 1, args(url(server, "/api/list.json"), "JSON"));
        assertTrue(api.resourceId > 0, api.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(api.resourceId, 180000));
        setExtraction(api.resourceId, "JSONSCHEMA", "nested::[0].data.id\nfifth::[4].id");
        assertEquals("inner", awaitAttribute(api.resourceId, "nested", 150000));
        // The out-of-range line must not yield "inner" from the line before; a null (no value)
        // also passes.
        assertNotEquals("inner", awaitAttribute(api.resourceId, "fifth", 10000));
    }

    @Test
    void endpointDownOrNotOkIsRefusedAtAdd() throws Exception {
        // Nothing is expected to answer on port 1, so the add fails and its log names the monitor.
        Monitors.Added down = Monitors.add("RESTAPIMonitor", "restapi-down", 5, args("http://127.0.0.1:1/api", "JSON"));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'restapi-down'"), down.log);
        // /api/none has no entry, so the server's default 404 answer makes the add fail with
        // "404-" in the log.
        Monitors.Added missing = Monitors.add("RESTAPIMonitor", "restapi-404", 5, args(url(server, "/api/none"), "JSON"));
        assertEquals(-1, missing.resourceId);
        assertTrue(missing.log.contains("404-"), missing.log);
        Map<String, String> timeout = args(url(server, "/api/none"), "JSON");
        // A non-numeric Timeout is refused at add even though the path is the same one.
        timeout.put("Timeout", "soon");
        assertEquals(-1, Monitors.add("RESTAPIMonitor", "restapi-badtimeout", 5, timeout).resourceId);
    }

    @Test
    void putAndDeleteAreSentAsTheMethodSays() throws Exception {
        // Method-prefixed keys make the path answer only PUT and DELETE, so GET falls through to
        // 404.
        answers.put("PUT /api/item", new String[] {"200", "application/json", "{\"updated\":true}"});
        answers.put("DELETE /api/item", new String[] {"200", "application/json", "{\"deleted\":true}"});
        Map<String, String> put = args(url(server, "/api/item"), "JSON");
        put.put("Method", "PUT");
        put.put("payLoadType", "JSON");
        put.put("Payload", "{\"state\":\"on\"}");
        assertTrue(Monitors.add("RESTAPIMonitor", "restapi-put", 5, put).resourceId > 0);
        Map<String, String> delete = args(url(server, "/api/item"), "JSON");
        delete.put("Method", "DELETE");
        assertTrue(Monitors.add("RESTAPIMonitor", "restapi-delete", 5, delete).resourceId > 0);
        // GET has no answer there
        assertEquals(-1, Monitors.add("RESTAPIMonitor", "restapi-get", 5, args(url(server, "/api/item"), "JSON")).resourceId);
    }

    @Test
    void wrongContentAndEndpointGoneAreReportedDown() throws Exception {
        // The endpoint answers 200, so the add succeeds, but the body lacks the ShouldContain
        // text, which is expected to fail each poll.
        answers.put("/api/content", new String[] {"200", "application/json", "{\"state\":\"degraded\"}"});
        Map<String, String> check = args(url(server, "/api/content"), "JSON");
        check.put("ShouldContain", "healthy");
        Monitors.Added content = Monitors.add("RESTAPIMonitor", "restapi-content", 1, check);
        assertTrue(content.resourceId > 0, content.log);

        // A separate server with its own map can be stopped without affecting the shared one.
        Map<String, String[]> ownPaths = new ConcurrentHashMap<>();
        ownPaths.put("/api/gone", new String[] {"200", "application/json", "{}"});
        HttpServer own = serve(ownPaths);
        Monitors.Added gone = Monitors.add("RESTAPIMonitor", "restapi-gone", 1, args(url(own, "/api/gone"), "JSON"));
        // Stopped only after the add, so the add sees the endpoint up and the later polls find it
        // gone.
        own.stop(0);
        assertTrue(gone.resourceId > 0, gone.log);

        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(content.resourceId, 180000));
        assertEquals(Integer.valueOf(1), Monitors.severity(content.resourceId, "Availability"));
        // The alert row is looked up by an entity key built from the resource id and a fixed
        // suffix, and its message must name the missing text.
        String message = Monitors.value("select MMESSAGE from Alert where ENTITY=?", content.resourceId + "_68501");
        assertTrue(message.contains("The response does not contain healthy"), message);
        long end = System.currentTimeMillis() + 150000;
        // Waits up to 150 s, once a second, for the newest availability row of the gone monitor to
        // read "0", then checks its severity.
        while (!"0".equals(Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) gone.resourceId)) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        assertEquals(Integer.valueOf(1), Monitors.severity(gone.resourceId, "Availability"));
    }

    @Test
    void oauthProviderTokenIsSentAsBearerOrFormField() throws Exception {
        // Two providers, rows "bearer" and "form", with request method values 1 and 2; the handler
        // below accepts the first one's token in the Authorization header and the second one's as
        // a form field.
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement(
                "insert into AM_OAUTH_PROVIDER (ID,NAME,GRANTTYPE,ACCTOKENREQMETHOD,ACCESSTOKEN) values (?,?,'authorization_code',?,?)")) {
            for (Object[] row : new Object[][] {{960001L, "bearer", "1", "tok-960001"}, {960002L, "form", "2", "tok-960002"}}) {
                for (int i = 0; i < row.length; i++) {
                    ps.setObject(i + 1, row[i]);
                }
                ps.executeUpdate();
            }
        }
        // This context is more specific than "/", so HttpServer routes /api/secure here instead of
        // the answers map; the body is read every time so a form field can be found, and any other
        // request gets 401.
        server.createContext("/api/secure", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean signed = "Bearer tok-960001".equals(exchange.getRequestHeaders().getFirst("Authorization")) || form.contains("access_token=tok-960002");
            byte[] body = (signed ? "{\"state\":\"up\"}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signed ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        Map<String, String> bearer = args(url(server, "/api/secure"), "JSON");
        bearer.put("CredentialDetails", "oauth");
        bearer.put("OAuthVal", "960001");
        // OAuthVal is the provider row's id; the first provider's token goes as a bearer header,
        // which the handler accepts.
        Monitors.Added signed = Monitors.add("RESTAPIMonitor", "restapi-oauth", 1, bearer);
        assertTrue(signed.resourceId > 0, signed.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(signed.resourceId, 180000));
        // A provider whose token goes as a form field: a POST of a form is signed with it, a GET can't be.
        bearer.put("OAuthVal", "960002");
        // The same map with the form provider and GET is refused, as the comment above says.
        assertEquals(-1, Monitors.add("RESTAPIMonitor", "restapi-oauth-get", 1, bearer).resourceId);
        bearer.put("Method", "POST");
        bearer.put("payLoadType", "FORM");
        bearer.put("Payload", "q=1");
        // With POST and a FORM payload the token goes in the form, so the handler answers 200 and
        // the add succeeds.
        Monitors.Added form = Monitors.add("RESTAPIMonitor", "restapi-oauth-form", 1, bearer);
        assertTrue(form.resourceId > 0, form.log);
        // Without OAuth the handler answers 401, so the add is refused.
        assertEquals(-1, Monitors.add("RESTAPIMonitor", "restapi-nooauth", 1, args(url(server, "/api/secure"), "JSON")).resourceId);
    }
}
