/*
 * Exercises the monitors REST routes over HTTP against one back end started for the whole class,
 * comparing an admin key with a key of a user in the USERS group that must be refused. The send
 * and pollNow helpers build the requests, message checks for a 200 and unwraps the JSON reply, and
 * addPostgres adds a monitor directly through Monitors.add so that the delete, manage and poll-now
 * tests do not depend on the REST add. Collection runs on the scheduler, so the tests that poll
 * first wait for a poll and then count the rows in AM_ManagedObjectData.
 */
package com.me.apm.common.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Adding and managing monitors on the web server that the back end started: POST /api/v3/monitors
 * adds a PostgreSQL monitor of this machine's server (checked by its collector, created and polled
 * on the scheduler);
 * DELETE /api/v3/monitors/{id}, PUT /api/v3/monitors/unmanage and /manage, and
 * GET /api/v3/monitors/{id}/pollnow on monitors added by the program's bulk add.
 */
class APMMonitorsControllerTest {

    /**
     * API key of the built-in admin, read once in start and shared by every test.
     */
    static String adminKey;
    /**
     * API key of monitorsuser, whose USERS group is expected to be refused (403) by the monitor
     * routes.
     */
    static String userKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        adminKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // USERID 11 and the user name are fixed, so the back end's database must not already
            // hold them or the insert fails and no test runs.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (11, 'monitorsuser', 'x')");
            st.execute("insert into AM_UserGroupTable values ('monitorsuser', 'USERS')");
        }
        // The key is stored before BackEnd.apiKey is asked for it; the other order would have no
        // key to return for the user.
        DataCollectionDBUtil.insertAPIKey("monitorsuser");
        userKey = BackEnd.apiKey("monitorsuser");
    }


    /**
     * A builder with no method set sends a GET; a null key leaves the apikey header out, which is
     * how the unauthenticated case is sent.
     */
    static HttpResponse<String> pollNow(Object id, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/monitors/" + id + "/pollnow")));
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The path is appended to the collection URL, for example "" for the collection, "/123" for
     * one monitor or "?view=..." for a query; a null form sends an empty body under the same form
     * content type.
     */
    static HttpResponse<String> send(String method, String path, String form, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/monitors" + path)))
                .header("apikey", key).header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Values are concatenated without URL encoding, so a caller who needs special characters in
     * the name passes them already percent-encoded.
     */
    static String postgresForm(String name, String password) {
        return "monitorType=PostgreSQL&displayname=" + name + "&pollInterval=30&HostName=127.0.0.1&Port=5432&UserName=appmanager&Password="
                + password + "&DBname=amdb";
    }

    /**
     * Asserting 200 first, with the body as the failure text, makes an error reply fail with the
     * server's body instead of a null pointer on the missing data node.
     */
    static String message(HttpResponse<String> res) throws Exception {
        assertEquals(200, res.statusCode(), res.body());
        JsonNode data = new ObjectMapper().readTree(res.body()).get("data");
        return data.get("message").asText();
    }

    /**
     * Uses the same local PostgreSQL connection as postgresForm, and the failure message shows
     * added.log when no positive resource id was returned.
     */
    static Monitors.Added addPostgres(String name) throws Exception {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", "5432");
        args.put("UserName", "appmanager");
        args.put("Password", "appmanager");
        args.put("DBname", "amdb");
        Monitors.Added added = Monitors.add("PostgreSQL", name, 30, args);
        assertTrue(added.resourceId > 0, added.log);
        return added;
    }

    /**
     * Each collection stores a row for the resource, so the count serves as a poll counter: one
     * more row after poll now means one more collection.
     */
    static int polls(int resourceId) throws Exception {
        return Integer.parseInt(Monitors.value("select count(*) from AM_ManagedObjectData where RESID=?", (long) resourceId));
    }

    @Test
    void pollNowRunsTheMonitorsCollectionAtOnce() throws Exception {
        Monitors.Added added = addPostgres("pg-pollnow");
        // Waiting for the first scheduled poll keeps it from being counted as the poll-now row
        // below.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 120000));
        int before = polls(added.resourceId);

        // An empty message is the reply for an accepted poll now; the collection itself happens
        // afterwards.
        assertEquals("", message(pollNow(added.resourceId, adminKey)));
        // The next scheduled poll is 30 minutes away: a new row comes only from the poll now.
        long end = System.currentTimeMillis() + 120000;
        // Checks every 500 ms for up to 120 s; if the loop times out, the following assert fails
        // with the unchanged count.
        while (polls(added.resourceId) == before && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        // Exactly one new row is expected, so a second poll in this window would also fail the
        // test.
        assertEquals(before + 1, polls(added.resourceId));
    }

    @Test
    void aMonitorAddedOverRestIsCreatedAndPolled() throws Exception {
        HttpResponse<String> res = send("POST", "", postgresForm("pg-rest", "appmanager"), adminKey);
        assertEquals(200, res.statusCode(), res.body());
        JsonNode data = new ObjectMapper().readTree(res.body()).get("data");
        assertEquals("pg-rest", data.get("displayname").asText());
        int id = data.get("resourceid").asInt();
        // Cross-checks the id in the reply against the row the add created.
        assertEquals(String.valueOf(id), Monitors.value("select RESOURCEID from AM_ManagedObject where TYPE='PostgreSQL' and DISPLAYNAME='pg-rest'"));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(id, 120000));

        // The lists show it: all monitors, the table view of its type with its availability, its type.
        boolean listed = false;
        // Scans every monitor of the list and accepts the name anywhere in its JSON.
        for (JsonNode monitor : new ObjectMapper().readTree(send("GET", "", null, adminKey).body()).get("data")) {
            listed |= monitor.toString().contains("\"pg-rest\"");
        }
        assertTrue(listed);
        JsonNode table = new ObjectMapper().readTree(send("GET", "?view=tableview&monitorType=PostgreSQL&rows=100", null, adminKey).body());
        assertTrue(table.get("data").toString().contains("\"pg-rest\""), table.toString());
        // records in meta is the total for the type, so other PostgreSQL monitors added by other
        // tests only raise it.
        assertTrue(table.get("meta").get("records").asInt() >= 1);
        assertTrue(send("GET", "/types?view=newmonitor", null, adminKey).body().contains("\"PostgreSQL\""));
    }

    @Test
    void anAddIsRefusedWhenTheServerRefusesTheLoginOrTheNameIsNotAllowed() throws Exception {
        // A wrong password is caught by the test connection: 401 with TEST_CREDENTIAL_FAILED, and
        // no monitor row is left behind.
        HttpResponse<String> res = send("POST", "", postgresForm("pg-wrong", "wrong"), adminKey);
        assertEquals(401, res.statusCode(), res.body());
        assertEquals("TEST_CREDENTIAL_FAILED", new ObjectMapper().readTree(res.body()).get("error").get("code").asText());
        assertEquals(null, Monitors.value("select RESOURCEID from AM_ManagedObject where DISPLAYNAME='pg-wrong'"));

        // The name arrives at the server as <script> after form decoding, which the add refuses
        // with 400.
        res = send("POST", "", postgresForm("%3Cscript%3E", "appmanager"), adminKey);
        assertEquals(400, res.statusCode(), res.body());
        assertEquals("MONITOR_ADDITION_NOT_ALLOWED", new ObjectMapper().readTree(res.body()).get("error").get("code").asText());
        // The USERS-group key is refused both for adding and for listing.
        assertEquals(403, send("POST", "", postgresForm("pg-user", "appmanager"), userKey).statusCode());
        assertEquals(403, send("GET", "", null, userKey).statusCode());
    }

    @Test
    void aDeletedMonitorIsGone() throws Exception {
        Monitors.Added added = addPostgres("pg-delete");
        // The refused delete comes first, so the admin delete that follows shows the monitor was
        // still there.
        assertEquals(403, send("DELETE", "/" + added.resourceId, null, userKey).statusCode());
        assertEquals("", message(send("DELETE", "/" + added.resourceId, null, adminKey)));
        assertEquals(null, Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCEID=?", added.resourceId));
    }

    @Test
    void anUnmanagedMonitorIsNotPolledUntilManagedAgain() throws Exception {
        Monitors.Added added = addPostgres("pg-unmanaged");
        // Unmanaging records the resource in AM_UnManagedNodes, which the count below checks.
        assertEquals("", message(send("PUT", "/unmanage", "resIds=" + added.resourceId, adminKey)));
        assertEquals("1", Monitors.value("select count(*) from AM_UnManagedNodes where RESID=?", (long) added.resourceId));
        // While unmanaged, poll now replies 200 with the localized unmanage message instead of the
        // empty one.
        assertEquals(FormatUtil.getString("am.webclient.api.poll.unmanage.msg"), message(pollNow(added.resourceId, adminKey)));

        assertEquals("", message(send("PUT", "/manage", "resIds=" + added.resourceId, adminKey)));
        assertEquals("0", Monitors.value("select count(*) from AM_UnManagedNodes where RESID=?", (long) added.resourceId));
        assertEquals("", message(pollNow(added.resourceId, adminKey)));
        // An empty resIds list is rejected with 400.
        assertEquals(400, send("PUT", "/unmanage", "resIds=", adminKey).statusCode());
    }

    @Test
    void anUnknownMonitorIsAnError() throws Exception {
        // The id is assumed to belong to no monitor; the route answers 500 for it.
        assertEquals(500, pollNow(99999999, adminKey).statusCode());
    }

    @Test
    void aCallWithoutLoginOrWithoutTheRoleIsRefused() throws Exception {
        // Without a key the call is unauthenticated (401); with the USERS key it is authenticated
        // but lacks the role (403).
        assertEquals(401, pollNow(1, null).statusCode());
        assertEquals(403, pollNow(1, userKey).statusCode());
    }
}
