/*
 * Calls the alarms list endpoint over HTTP on the back end's web server, with addresses built by
 * BackEnd.webURL and sign-in through the "apikey" header. Before all methods, it creates one
 * resource type, one monitor, one attribute and one critical Alert row that ties them together, so
 * queries by the monitor's display name find that alarm. The methods then cover the basic and
 * extended views, rejected parameter combinations, an operator with no monitor groups, missing or
 * unknown keys, and a session from the login form kept in a cookie.
 */
package com.me.apm.alarm.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GET /api/v3/alarms on the web server that the back end started, signed in with the
 * admin's API key, lists the alarms of the alert table with their monitor and attribute.
 */
class APMAlarmsControllerTest {

    /**
     * The admin's API key, fetched once and sent by most methods.
     */
    static String apiKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        apiKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The type is inserted only if it is missing, so a database that already has it is
            // left unchanged.
            st.execute("insert into AM_ManagedResourceType (RESOURCETYPE, RESOURCEGROUP, DISPLAYNAME) select 'AlarmsType', 'SYS', 'Alarms Type' where not exists (select 1 from AM_ManagedResourceType where RESOURCETYPE='AlarmsType')");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10009001, 'alarmedhost', 'AlarmsType', 'Alarmed Host')");
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME) values (9009001, 'AlarmsType', 'Health', 2, 'Health')");
            // ENTITY joins the resource id and the attribute id with "_", CATEGORY holds the
            // attribute id, and SOURCE holds the resource id; severity 1 is expected to show as
            // "Critical".
            st.execute("insert into Alert (ID, CATEGORY, SEVERITY, ENTITY, CREATETIME, MODTIME, MMESSAGE, SOURCE, WHO) values (9009001, '9009001', 1, '10009001_9009001', "
                    + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ", 'Alarmed host is critical', 10009001, 'NULL')");
        }
    }

    /**
     * Sends a GET with a fresh client; a null key sends no apikey header, which the unauthorized
     * method relies on.
     */
    static HttpResponse<String> get(String path, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL(path)));
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void listsTheAlarmsOfTheAlertTable() throws Exception {
        // view=extended adds raw fields such as resourceId and severity to each alarm.
        HttpResponse<String> res = get("/api/v3/alarms?monitorName=Alarmed%20Host&view=extended", apiKey);
        assertEquals(200, res.statusCode(), res.body());
        JsonNode body = new ObjectMapper().readTree(res.body());
        JsonNode alarm = body.get("data").get(0);
        assertEquals(10009001, alarm.get("resourceId").asLong(), res.body());
        assertEquals(1, alarm.get("severity").asInt());
        assertEquals("Alarmed host is critical", alarm.get("message").asText());
        // meta.total counts the matching alarms; only the one inserted alarm carries this display
        // name.
        assertEquals(1, body.get("meta").get("total").asInt());
    }

    @Test
    void theBasicViewLeavesOutTheExtendedFields() throws Exception {
        JsonNode alarm = new ObjectMapper().readTree(get("/api/v3/alarms?monitorName=Alarmed%20Host", apiKey).body()).get("data").get(0);
        assertEquals("Critical", alarm.get("severityText").asText());
        assertTrue(!alarm.has("resourceId") && !alarm.has("severity"), alarm.toString());
    }

    @Test
    void contradictoryFiltersAreRefusedBeforeAnyQuery() throws Exception {
        // A monitor name and a resource id together are contradictory, so the request must be
        // refused with 400.
        HttpResponse<String> res = get("/api/v3/alarms?monitorName=Alarmed%20Host&resourceId=10009001", apiKey);
        assertEquals(400, res.statusCode(), res.body());
        assertEquals("INVALID_REQUEST_PARAMS", new ObjectMapper().readTree(res.body()).get("error").get("code").asText());
        // A start time after the end time is also refused with 400.
        assertEquals(400, get("/api/v3/alarms?startTime=2000&endTime=1000", apiKey).statusCode());
    }

    @Test
    void anOperatorWithoutMonitorGroupsSeesNoAlarms() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // An operator user in no monitor group; its key is created next and read back through
            // BackEnd.apiKey.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (48041, 'alarmsop', 'x')");
            st.execute("insert into AM_UserGroupTable values ('alarmsop', 'OPERATOR')");
        }
        DataCollectionDBUtil.insertAPIKey("alarmsop");
        HttpResponse<String> res = get("/api/v3/alarms", BackEnd.apiKey("alarmsop"));
        assertEquals(200, res.statusCode(), res.body());
        // path() is used so that a missing data field counts as size 0 instead of throwing.
        assertEquals(0, new ObjectMapper().readTree(res.body()).path("data").size(), res.body());
    }

    @Test
    void aRequestWithoutLoginOrWithAWrongKeyIsRefused() throws Exception {
        HttpResponse<String> res = get("/api/v3/alarms", null);
        assertEquals(401, res.statusCode());
        assertEquals("USER_UNAUTHORIZED", new ObjectMapper().readTree(res.body()).get("error").get("code").asText());
        // A key this class never issued is refused just like no key at all.
        assertEquals(401, get("/api/v3/alarms", "0123456789abcdef0123456789abcdef").statusCode());
    }

    @Test
    void aUserSignedInWithTheLoginFormIsServedFromItsSession() throws Exception {
        // The cookie manager keeps the session cookie from the login POST for the later request.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
        HttpResponse<String> bad = client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=wrong")).build(), HttpResponse.BodyHandlers.ofString());
        // A wrong password returns 401 and the login form again, which contains the j_username
        // field.
        assertEquals(401, bad.statusCode());
        assertTrue(bad.body().contains("j_username"));
        // The response to the correct login is not checked; only the session cookie it sets
        // matters.
        client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=admin&j_password=admin")).build(), HttpResponse.BodyHandlers.ofString());
        // No apikey header is sent here, so the 200 comes from the session alone.
        HttpResponse<String> res = client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/alarms?monitorName=Alarmed%20Host"))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, res.statusCode(), res.body());
        assertEquals("Alarmed Host", new ObjectMapper().readTree(res.body()).get("data").get(0).get("displayName").asText());
    }
}
