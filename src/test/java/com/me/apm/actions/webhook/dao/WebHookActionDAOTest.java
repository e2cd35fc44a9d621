/*
 * Builds webhook actions from JSON through WebHookActionRequestParams and the WebHookActionDTO
 * constructor. It stores them with WebHookActionDAO after adding an AM_ACTIONPROFILE row of type
 * 501 under the same id, then runs them with AMActionExecuter. One method checks a full POST
 * against an HttpServer on loopback that records the method, the X-Team header and the body;
 * another answers from a raw socket so it controls the exact response headers. The remaining
 * methods check that unparseable params or headers are rejected, and that checkPreRequisites
 * rejects bad notification ids and unknown OAuth providers.
 */
package com.me.apm.actions.webhook.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.webhook.model.WebHookActionDTO;
import com.me.apm.actions.webhook.model.WebHookActionRequestParams;
import com.me.apm.actions.webhook.util.WebHookActionUtil;
import com.me.apm.usermanagement.api.v3.model.APMUser;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A webhook action configured as the notifications API takes it (WebHookActionRequestParams), kept
 * by WebHookActionDAO, and run by the program's action executer (type 501) against a receiver on
 * this machine.
 */
class WebHookActionDAOTest {

    /**
     * Each entry is "method header body" for one request; the list is copy-on-write because
     * handler threads add to it while the test reads it.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();
    static HttpServer receiver;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Team") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        if (receiver != null) {
            receiver.stop(0);
        }
    }

    /**
     * Parse errors in params or headers come from the DTO constructor, which is why the refusal
     * method calls this helper inside assertThrows.
     */
    static WebHookActionDTO dto(String json) throws Exception {
        return new WebHookActionDTO(new ObjectMapper().readValue(json, WebHookActionRequestParams.class));
    }

    @Test
    void storedWebhookIsPostedByTheActionExecuter() throws Exception {
        // params and headers are JSON objects passed as strings inside the request JSON, hence the
        // escaped quotes; the X-Team value is what the receiver records.
        WebHookActionDTO hook = dto("{\"displayName\":\"opshook\",\"url\":\"http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook\","
                + "\"method\":\"POST\",\"payLoadType\":\"FORM\",\"authType\":\"basic\",\"userName\":\"ops\",\"password\":\"s3cret\","
                + "\"params\":\"{\\\"text\\\":\\\"disk full\\\",\\\"level\\\":\\\"2\\\"}\",\"headers\":\"{\\\"X-Team\\\":\\\"infra\\\"}\",\"timeout\":20}");
        hook.setActionId(930001);
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The type-501 profile row must exist under the same id as the webhook entry stored
            // below.
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (930001,'opshook',501)");
        }
        new WebHookActionDAO().addWebHookActionEntry(hook);

        WebHookActionDTO stored = new WebHookActionDAO().getWebHookActionDetails(Collections.singletonList(930001L)).get(0);
        assertEquals("opshook", stored.getDisplayName());
        assertEquals("s3cret", stored.getPassword());
        // Form params come back as a list holding one single-key object per entry, in the order
        // given.
        assertEquals("[{\"text\":\"disk full\"},{\"level\":\"2\"}]", stored.getParams());
        assertEquals(20, stored.getTimeout());

        AMActionExecuter.executeAction(930001);
        assertEquals(1, received.size(), received.toString());
        // The recorded body is URL-decoded twice before the plain "disk full" text is matched.
        String request = URLDecoder.decode(URLDecoder.decode(received.get(0), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        assertTrue(request.startsWith("POST infra "), request);
        assertTrue(request.contains("text=disk full") && request.contains("level=2"), request);
    }

    /** The answer's type (a non-HTML answer is encoded in the action's mail) is taken from its headers. */
    @Test
    void answerTypeIsTakenFromItsHeaders() throws Exception {
        // Listens on a free loopback port with a backlog of 1; a raw socket lets the reply carry
        // exactly the headers written below.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    // Reads and discards the request up to the blank line that ends its headers,
                    // so the reply is written only after the request has arrived.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Content-Length 11 is the byte count of {"ok":true}, and Connection: close
                    // ends the exchange after this one reply.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: 11\r\n"
                            + "Connection: close\r\n\r\n{\"ok\":true}").getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            answer.start();
            WebHookActionDTO hook = dto("{\"displayName\":\"jsonhook\",\"url\":\"http://127.0.0.1:" + server.getLocalPort() + "/state\",\"method\":\"GET\",\"timeout\":20}");
            hook.setActionId(930003);
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
                st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (930003,'jsonhook',501)");
            }
            new WebHookActionDAO().addWebHookActionEntry(hook);
            Hashtable result = AMActionExecuter.executeAction(930003);
            // Waits up to 20 seconds for the answering thread to finish before the checks run.
            answer.join(20000);
            assertEquals("{\"ok\":true}", result.get("htmlResponse"), String.valueOf(result));
            // The header's charset parameter is dropped, and only the media type is kept.
            assertEquals("application/json", result.get("contentType"));
            // The length is kept as the header's text, "11", not as a number.
            assertEquals("11", result.get("contentLength"));
        }
    }

    @Test
    void badParamsOrHeadersAreRefused() {
        // A JSON payload type whose params are not valid JSON.
        ActionException json = assertThrows(ActionException.class, () -> dto("{\"url\":\"http://x/\",\"payLoadType\":\"JSON\",\"params\":\"{not json\"}"));
        assertEquals(ActionsErrorCodesImpl.WEBHOOK_PARAMS_PARSE_ERROR, json.getErrorCode());
        // The headers "[1," cannot be parsed, whatever the payload type.
        ActionException headers = assertThrows(ActionException.class, () -> dto("{\"url\":\"http://x/\",\"headers\":\"[1,\"}"));
        assertEquals(ActionsErrorCodesImpl.WEBHOOK_HEADERS_PARSE_ERROR, headers.getErrorCode());
    }

    @Test
    void notificationMustBeAMailActionAndOAuthAKnownProvider() throws Exception {
        // Only the name is set on the user passed to the checks.
        APMUser admin = new APMUser();
        admin.setName("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Type 1, together with an AM_EMAILACTION row, makes 930002 a mail action, so it is
            // accepted as the success notification.
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (930002,'mailops',1)");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS) values (930002,'apm@localhost','ops@localhost')");
        }
        WebHookActionUtil.checkPreRequisites(dto("{\"url\":\"http://x/\",\"successNotificationId\":930002}"), admin);
        ActionException notMail = assertThrows(ActionException.class,
                () -> WebHookActionUtil.checkPreRequisites(dto("{\"url\":\"http://x/\",\"failureNotificationId\":939998}"), admin));
        assertEquals(ActionsErrorCodesImpl.INVALID_NOTIFICATION_ID, notMail.getErrorCode());
        ActionException oauth = assertThrows(ActionException.class,
                () -> WebHookActionUtil.checkPreRequisites(dto("{\"url\":\"http://x/\",\"authType\":\"oauth\",\"oauthProviderId\":939999}"), admin));
        assertEquals(ActionsErrorCodesImpl.INVALID_OAUTH_PROVIDER_ID, oauth.getErrorCode());
    }
}
