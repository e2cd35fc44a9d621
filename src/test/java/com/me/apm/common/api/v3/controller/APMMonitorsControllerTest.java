package com.me.apm.common.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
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
 * D46: GET /api/v3/monitors/{id}/pollnow on the web server that the back end started, for a
 * PostgreSQL monitor added by the program's bulk add and collected on its scheduler.
 */
class APMMonitorsControllerTest {

    static String adminKey;
    static String userKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        adminKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (11, 'd46user', 'x')");
            st.execute("insert into AM_UserGroupTable values ('d46user', 'USERS')");
        }
        DataCollectionDBUtil.insertAPIKey("d46user");
        userKey = BackEnd.apiKey("d46user");
    }


    static HttpResponse<String> pollNow(Object id, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/monitors/" + id + "/pollnow")));
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static String message(HttpResponse<String> res) throws Exception {
        assertEquals(200, res.statusCode(), res.body());
        JsonNode data = new ObjectMapper().readTree(res.body()).get("data");
        return data.get("message").asText();
    }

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

    static int polls(int resourceId) throws Exception {
        return Integer.parseInt(Monitors.value("select count(*) from AM_ManagedObjectData where RESID=?", (long) resourceId));
    }

    @Test
    void pollNowRunsTheMonitorsCollectionAtOnce() throws Exception {
        Monitors.Added added = addPostgres("pg-pollnow");
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 60000));
        int before = polls(added.resourceId);

        assertEquals("", message(pollNow(added.resourceId, adminKey)));
        // The next scheduled poll is 30 minutes away: a new row comes only from the poll now.
        long end = System.currentTimeMillis() + 60000;
        while (polls(added.resourceId) == before && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(before + 1, polls(added.resourceId));
    }

    @Test
    void anUnmanagedMonitorIsNotPolled() throws Exception {
        Monitors.Added added = addPostgres("pg-unmanaged");
        DataCollectionControllerUtil.updateUnManageMonitors(new String[] {String.valueOf(added.resourceId)}, null);
        assertEquals(FormatUtil.getString("am.webclient.api.poll.unmanage.msg"), message(pollNow(added.resourceId, adminKey)));
    }

    @Test
    void anUnknownMonitorIsAnError() throws Exception {
        assertEquals(500, pollNow(99999999, adminKey).statusCode());
    }

    @Test
    void aCallWithoutLoginOrWithoutTheRoleIsRefused() throws Exception {
        assertEquals(401, pollNow(1, null).statusCode());
        assertEquals(403, pollNow(1, userKey).statusCode());
    }
}
