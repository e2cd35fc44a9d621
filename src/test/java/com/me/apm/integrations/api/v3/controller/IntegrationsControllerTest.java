/*
 * Drives the /api/v3/integrations REST endpoints over HTTP on the back end's web server. It covers
 * the sign-in flow (auth/init, then auth/poll) against the SIGNIN server and the category and
 * product settings listings under config. start() boots the back end, registers one client with
 * SIGNIN, and gets two API keys: key for admin and userKey for an OPERATOR user inserted directly
 * into the user tables. call() sends each request, json() checks the status and parses the body,
 * and code() reads the error code; the tests chain these to check success payloads, error codes
 * and the 401/403 access checks.
 */
package com.me.apm.integrations.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import integrationstandin.DeviceSignInStandIn;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The integration sign-in (/api/v3/integrations/auth: init, poll) against the
 * provider's sign-in stand-in, and the integration categories and product settings
 * (/api/v3/integrations/config) of the registered adapters, on the web server that the back end
 * started.
 */
class IntegrationsControllerTest {

    private static final DeviceSignInStandIn SIGNIN = new DeviceSignInStandIn();
    /**
     * API key of the admin user, used for every call that is expected to pass the access check.
     */
    static String key;
    /**
     * API key of the OPERATOR user, used to show that a role without access gets 403.
     */
    static String userKey;
    /**
     * Base address of the sign-in server; it is sent as accountsServer and is expected as the
     * prefix of verificationUri.
     */
    static String server;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        server = SIGNIN.start();
        SIGNIN.clients.put("oauth-client", "oauth-secret");
        key = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The user is put in the OPERATOR group so that its key is refused with 403 while the
            // admin key is accepted.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (17, 'integrationsop', 'x')");
            st.execute("insert into AM_UserGroupTable values ('integrationsop', 'OPERATOR')");
        }
        // The key is stored first and only then read back with BackEnd.apiKey, so the operator has
        // a key to use.
        DataCollectionDBUtil.insertAPIKey("integrationsop");
        userKey = BackEnd.apiKey("integrationsop");
    }

    @AfterAll
    static void stop() throws Exception {
        SIGNIN.stop();
        BackEnd.stop();
    }

    static HttpResponse<String> call(String path, String json, String apiKey) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/integrations" + path)));
        // A null apiKey sends no header at all, which the tests use to get 401.
        if (apiKey != null) {
            req.header("apikey", apiKey);
        }
        // A null json leaves the builder's default GET; a body turns the request into a JSON POST.
        if (json != null) {
            req.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode json(HttpResponse<String> res, int status) throws Exception {
        // The response body is the failure message, so a wrong status shows the server's error
        // payload.
        assertEquals(status, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body());
    }

    static String code(HttpResponse<String> res, int status) throws Exception {
        // Reads error.code from an error body after json() has checked the status.
        return json(res, status).get("error").get("code").asText();
    }

    @Test
    void aProviderSignInIsStartedPolledAndKept() throws Exception {
        // The init body carries the provider, the sign-in server's address and the client pair
        // registered in SIGNIN.clients; the scope is checked later in the stored row.
        String init = "{\"provider\":\"SDP_MSP_CLOUD\",\"accountsServer\":\"" + server + "\",\"clientId\":\"oauth-client\",\"clientSecret\":\"oauth-secret\",\"scope\":\"requests.ALL\"}";
        JsonNode started = json(call("/auth/init", init, key), 200).get("data");
        String session = "{\"provider\":\"SDP_MSP_CLOUD\",\"sessionId\":\"" + started.get("sessionId").asText() + "\"}";
        assertTrue(started.get("verificationUri").asText().startsWith(server), started.toString());

        // Before the user decides, a poll reports PENDING.
        assertEquals("PENDING", json(call("/auth/poll", session, key), 200).get("data").get("status").asText());
        // Approving the user code makes the next poll return AUTHORIZED together with a
        // providerId.
        SIGNIN.decide(started.get("userCode").asText(), true);
        JsonNode done = json(call("/auth/poll", session, key), 200).get("data");
        assertEquals("AUTHORIZED", done.get("status").asText());
        // The stored row is looked up by provider name and the returned providerId; the SQL joins
        // CLIENTID and SCOPE with a space, giving "oauth-client requests.ALL".
        assertEquals("oauth-client requests.ALL", Monitors.value("select CLIENTID || ' ' || SCOPE from AM_OAUTH_PROVIDER where NAME='SDP_MSP_CLOUD' and ID=" + done.get("providerId").asLong()));
        // The session is over once the tokens are kept.
        assertEquals("SESSION_NOT_FOUND", code(call("/auth/poll", session, key), 404));

        // A refused sign-in ends the session.
        JsonNode second = json(call("/auth/init", init, key), 200).get("data");
        SIGNIN.decide(second.get("userCode").asText(), false);
        // A refused code gives DENIED on the first poll after the decision.
        assertEquals("DENIED", json(call("/auth/poll", "{\"provider\":\"SDP_MSP_CLOUD\",\"sessionId\":\"" + second.get("sessionId").asText() + "\"}", key), 200).get("data").get("status").asText());
    }

    @Test
    void badSignInRequestsAreRefused() throws Exception {
        // A missing provider field and, on the next line, an empty provider string both give 400
        // PROVIDER_REQUIRED, on init and on poll alike.
        assertEquals("PROVIDER_REQUIRED", code(call("/auth/init", "{\"clientId\":\"oauth-client\"}", key), 400));
        assertEquals("PROVIDER_REQUIRED", code(call("/auth/poll", "{\"provider\":\"\"}", key), 400));
        // A provider name with no registered adapter is a 404 rather than a 400.
        assertEquals("PROVIDER_NOT_FOUND", code(call("/auth/init", "{\"provider\":\"nobody\"}", key), 404));
        // A clientId made of a single space counts as missing.
        assertEquals("MISSING_REQUIRED_FIELD", code(call("/auth/init", "{\"provider\":\"SDP_MSP_CLOUD\",\"accountsServer\":\"" + server + "\",\"clientId\":\" \",\"clientSecret\":\"s\"}", key), 400));
        // A client the sign-in server does not know.
        assertEquals("AUTH_INIT_FAILED", code(call("/auth/init", "{\"provider\":\"SDP_MSP_CLOUD\",\"accountsServer\":\"" + server + "\",\"clientId\":\"other\",\"clientSecret\":\"s\"}", key), 502));
        // An unknown session id is a 404, the same code a finished session gets.
        assertEquals("SESSION_NOT_FOUND", code(call("/auth/poll", "{\"provider\":\"SDP_MSP_CLOUD\",\"sessionId\":\"no-such\"}", key), 404));
        // Neither body carries client fields, so the 401 without a key and the 403 for the
        // operator show that access is checked before fields are validated.
        assertEquals(401, call("/auth/init", "{\"provider\":\"SDP_MSP_CLOUD\"}", null).statusCode());
        assertEquals(403, call("/auth/init", "{\"provider\":\"SDP_MSP_CLOUD\"}", userKey).statusCode());
    }

    @Test
    void aProviderThatIsNoTextIsRefusedAsMissing() throws Exception {
        // A number in provider is treated like a missing provider and gets the same 400.
        assertEquals("PROVIDER_REQUIRED", code(call("/auth/init", "{\"provider\":5}", key), 400));
    }

    @Test
    void theCategoriesAndTheProductsSettingsAreListed() throws Exception {
        JsonNode categories = json(call("/config/categories", null, key), 200).get("data");
        // Five categories are listed; the first is itsm, with one adapter.
        assertEquals(5, categories.size());
        assertEquals("itsm", categories.get(0).get("category").asText());
        assertEquals(1, categories.get(0).get("count").asInt());

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Removing any saved SDP_MSP_CLOUD row makes the listing show it as not configured,
            // with an empty config.
            st.execute("delete from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME='SDP_MSP_CLOUD'");
        }
        JsonNode itsm = json(call("/config/itsm", null, key), 200);
        // meta.count is the number of adapters listed in the category.
        assertEquals(1, itsm.get("meta").get("count").asInt());
        JsonNode msp = itsm.get("data").get(0);
        assertEquals("SDP_MSP_CLOUD", msp.get("key").asText());
        assertFalse(msp.get("isConfigured").asBoolean());
        assertEquals(0, msp.get("config").size());

        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Once a URL is saved the product reads as configured; the upper-case /config/ITSM
            // call below shows that the category path is matched regardless of case.
            st.execute("insert into AM_INTEGRATEDPRODUCTS (ID, PRODUCT_NAME, URL) values (9103001, 'SDP_MSP_CLOUD', 'https://helpdesk.sdp.test')");
        }
        msp = json(call("/config/ITSM", null, key), 200).get("data").get(0);
        assertTrue(msp.get("isConfigured").asBoolean());
        // Only the summary fields of the form.
        assertEquals("https://helpdesk.sdp.test", msp.get("config").get("url").asText());

        JsonNode full = json(call("/config/itsm/SDP_MSP_CLOUD", null, key), 200);
        // The single-product call adds the form descriptor, whose first field in the first section
        // is url, and meta.isCentralEdition.
        assertEquals("url", full.get("data").get("descriptor").get("sections").get(0).get("fields").get(0).get("id").asText());
        assertEquals("https://helpdesk.sdp.test", full.get("data").get("config").get("url").asText());
        assertTrue(full.get("data").get("isConfigured").asBoolean());
        assertFalse(full.get("meta").get("isCentralEdition").asBoolean());
    }

    @Test
    void badSettingsRequestsAreRefused() throws Exception {
        // An unknown category gives 400 INVALID_CATEGORY both for the listing and for a product
        // under it, while an unknown product in a known category gives 404.
        assertEquals("INVALID_CATEGORY", code(call("/config/crm", null, key), 400));
        assertEquals("INVALID_CATEGORY", code(call("/config/crm/SDP_MSP_CLOUD", null, key), 400));
        assertEquals("INTEGRATION_NOT_FOUND", code(call("/config/itsm/NOPE", null, key), 404));
        // A category without adapters lists nothing.
        assertEquals(0, json(call("/config/security", null, key), 200).get("data").size());
        // The settings endpoints apply the same access rules as sign-in: 401 with no key and 403
        // for the operator.
        assertEquals(401, call("/config/categories", null, null).statusCode());
        assertEquals(403, call("/config/categories", null, userKey).statusCode());
    }
}
