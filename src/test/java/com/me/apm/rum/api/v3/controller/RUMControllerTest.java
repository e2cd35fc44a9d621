/*
 * Starts the back end, adds a RUM agent row and a user of group USERS with its own API key, then
 * calls the /api/v3/rum endpoints over HTTP as admin, as that user and with no key. The answers
 * are compared with the RUM key held by Constants, with the agents table and with the install
 * script that the server writes under the back end's root.
 */
package com.me.apm.rum.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The RUM calls of /api/v3/rum on the web server that the back end started.
 */
class RUMControllerTest {

    /**
     * API key of the admin, used by the calls that must succeed.
     */
    static String adminKey;
    /**
     * API key of rumuser, used for the 403 case.
     */
    static String userKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        adminKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_RUMAGENTDATA (AGENTID, AGENTNAME, AGENTIP, PORT, DISPLAYNAME, STATUS, AGENTPROTOCOL) values (1, 'rumhost', '127.0.0.1', 8080, 'RUM agent 1', 0, 'http')");
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (10, 'rumuser', 'x')");
            st.execute("insert into AM_UserGroupTable values ('rumuser', 'USERS')");
        }
        // The key is created for rumuser first, so BackEnd.apiKey has one to return.
        DataCollectionDBUtil.insertAPIKey("rumuser");
        userKey = BackEnd.apiKey("rumuser");
    }

    /**
     * The apikey header is added only for a non-null key, so null sends the call with no login.
     */
    static HttpResponse<String> send(HttpRequest.Builder req, String key) throws Exception {
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> get(String path, String key) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(BackEnd.webURL(path))), key);
    }

    static JsonNode data(HttpResponse<String> res) throws Exception {
        assertEquals(200, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body()).get("data");
    }

    @Test
    void theRUMAPIKeyIsShownAndRegeneratedOnlyFromTheKeyTheUserSaw() throws Exception {
        String key = data(get("/api/v3/rum/apikey", adminKey)).get("apiKey").asText();
        assertEquals(Constants.getRUMAPIKey(), key);

        HttpRequest.Builder stale = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/rum/apikey")))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("apiKey=RUMnotthekey&module=RUM"));
        // A POST that names a key other than the current one fails with 500 and leaves the stored
        // key unchanged.
        assertEquals(500, send(stale, adminKey).statusCode());
        assertEquals(key, Constants.getRUMAPIKey());

        HttpRequest.Builder fresh = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/rum/apikey")))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("apiKey=" + key + "&module=RUM"));
        // With the current key the server makes a new one, starting with RUM, which the next GET
        // returns; the other tests read Constants.getRUMAPIKey() when they run, so they compare
        // against whichever key is current.
        String regenerated = data(send(fresh, adminKey)).get("apiKey").asText();
        assertNotEquals(key, regenerated);
        assertTrue(regenerated.startsWith("RUM"));
        assertEquals(regenerated, data(get("/api/v3/rum/apikey", adminKey)).get("apiKey").asText());
    }

    @Test
    void listsTheRUMAgents() throws Exception {
        // The agents member is itself JSON text, so it is parsed a second time to get the array.
        JsonNode agents = new ObjectMapper().readTree(data(get("/api/v3/rum/listAgents?serverid=0", adminKey)).get("agents").asText());
        assertEquals(1, agents.size());
        assertEquals("RUM agent 1", agents.get(0).get("displayName").asText());
        assertEquals(8080, agents.get(0).get("port").asInt());
    }

    @Test
    void handsOutTheInstallScriptFilledForThisServer() throws Exception {
        JsonNode link = data(get("/api/v3/rum/install-script?type=linux&masId=0&install_path=/opt/rumagent", adminKey));
        // The answer is a link below the web root; the file is then read from the same path under
        // BackEnd.root() to check that the install path and the current RUM key were written into
        // it.
        assertEquals("/RUM/script-files/temp/installrum.sh", link.get("downloadlink").asText());
        String script = Files.readString(new File(BackEnd.root() + "RUM/script-files/temp/installrum.sh").toPath());
        assertTrue(script.contains("mkdir -p \"/opt/rumagent\""), script);
        assertTrue(script.contains("apm.rum.apikey=" + Constants.getRUMAPIKey()), script);
    }

    @Test
    void aMonitorWithoutDataCollectionIsReportedSoAndTheLicenceAllowsNoRUM() throws Exception {
        // Monitor 10000099 has no data collection, so status is false; the licence here has no RUM
        // add-on.
        assertEquals(false, data(get("/api/v3/rum/10000099/check-monitor-dc", adminKey)).get("status").asBoolean());
        JsonNode licence = data(get("/api/v3/rum/checkLicense", adminKey));
        assertEquals(false, licence.get("rumAddon").asBoolean());
    }

    @Test
    void aUserWithoutTheRoleOrWithoutLoginIsRefused() throws Exception {
        // rumuser is refused with 403, and a call with no key with 401.
        assertEquals(403, get("/api/v3/rum/apikey", userKey).statusCode());
        assertEquals(401, get("/api/v3/rum/apikey", null).statusCode());
    }
}
