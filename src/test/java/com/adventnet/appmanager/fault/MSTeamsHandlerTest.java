/*
 * Checks that the Microsoft Teams alarm action posts its message to a channel with the OAuth token
 * of the Teams integration, and that an unknown action ID fails with a not-found message. Setup
 * makes a self-signed certificate with keytool, serves a local HTTPS endpoint that records each
 * request and answers 201, and points am.msteams.graph.host at it. Only after that does it start
 * the back end and insert the Teams action. The test adds the integration and token rows, calls
 * the handler directly through run, and reads what the endpoint recorded.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Microsoft Teams alarm action posting to a channel through a stand-in of Microsoft Graph
 * (HTTPS on this machine, named by am.msteams.graph.host), with the integration's OAuth token.
 */
class MSTeamsHandlerTest {

    /**
     * One entry per request received, with three parts joined by line breaks: method and path,
     * then the Authorization header, then the body.
     */
    static final List<String> posts = new CopyOnWriteArrayList<>();
    static com.sun.net.httpserver.HttpsServer graph;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("msteams");
        Path keystore = dir.resolve("localhost.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-keystore", keystore.toString(),
                "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its own certificate; null trust
        // managers and null randomness take the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        // The same keystore becomes the JVM's trust store. It is set before BackEnd.start so that
        // a default TLS context created afterwards accepts the self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Port 0 lets the system pick a free port, which is read back for the host property.
        graph = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        graph.createContext("/v1.0/teams/", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n" + exchange.getRequestHeaders().getFirst("Authorization")
                    + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] ok = "{\"id\":\"1700000000001\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Answers 201 with a JSON id, the way a created message is answered.
            exchange.sendResponseHeaders(201, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        graph.start();
        System.setProperty("am.msteams.graph.host", "localhost:" + graph.getAddress().getPort());

        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (950002,'teams',0)");
            st.execute("insert into AM_MSTEAMS_ACTION (ID,TEAM_ID,TEAM_NAME,CHANNEL_ID,CHANNEL_NAME,TITLE_MESSAGE,DETAIL_MESSAGE) values (950002,'T1','Ops','C1','alerts','Alarm on $MONITORNAME','Status $SEVERITY<br>check it')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        // graph stays null when setup failed before the server was created.
        if (graph != null) {
            graph.stop(0);
        }
    }

    /**
     * Calls the handler as an alarm would. The replacement values turn $MONITORNAME into db1 and
     * $SEVERITY into Critical in the action's title and detail.
     */
    static Hashtable run(long actionId) {
        Hashtable result = new Hashtable();
        HashMap<String, String> values = new HashMap<>();
        values.put("MONITORNAME", "db1");
        values.put("SEVERITY", "Critical");
        result.put("replacevalues", values);
        return new MSTeamsHandler().executeAction(actionId, result, null);
    }

    @Test
    void alarmIsPostedToTheTeamsChannelWithTheIntegrationsToken() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_INTEGRATEDPRODUCTS (ID,PRODUCT_NAME,URL,USERNAME,LASTDC,MASID) values (950000,'MSTeams','https://teams.microsoft.com/','apm',0,0)");
            // The token expires one hour after insertion, so it has not expired yet when the
            // handler reads it.
            st.execute("insert into AM_OAUTH_PROVIDER (ID,NAME,GRANTTYPE,ACCESSTOKEN,ACCESSTOKENEXP) values (950001,'teams','authorization_code','tok-950001',now() + interval '1 hour')");
            // Maps the integration's ID, given as text, to the provider row that holds the token.
            st.execute("insert into AM_OAUTH_RESOURCE_MAPPING (RESOURCEID,PROVIDERID) values ('950000',950001)");
        }
        Hashtable result = run(950002);
        assertEquals("true", result.get("success"), result.toString());
        assertEquals(1, posts.size(), posts.toString());
        String post = posts.get(0);
        // The path carries the action's team T1 and channel C1, and the second line is the bearer
        // token from the provider row.
        assertTrue(post.startsWith("POST /v1.0/teams/T1/channels/C1/messages\nBearer tok-950001\n"), post);
        assertTrue(post.contains("Alarm on db1") && post.contains("Status Critical"), post);

        // No action row has ID 959999, so the handler answers success false with a not-found
        // message.
        Hashtable missing = run(959999);
        assertEquals("false", missing.get("success"));
        assertTrue(String.valueOf(missing.get("message")).contains("not found"), missing.toString());
    }
}
