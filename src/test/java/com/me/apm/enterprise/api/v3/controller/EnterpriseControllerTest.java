/*
 * Checks that the enterprise probe list returns only the probes that are up, and only to the
 * enterprise administrator. Setup inserts two probe rows into AM_MAS_SERVER. They differ in STATE,
 * MONITORSCOUNT and SERVERSTATUS. One helper sends the GET with an optional key, and two tests
 * check the listed data and the 403 and 401 refusals.
 */
package com.me.apm.enterprise.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
 * GET /api/v3/enterprise/probes/list lists the probes (managed servers) that are up, for
 * the enterprise administrator only.
 */
class EnterpriseControllerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The column list is shared by both inserts, so each value tuple below must keep this
        // order of twenty columns.
        String row = "(ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME, LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS, PASSWORD, EMAILID, SERVERSTATUS, SERVERTYPE) values ";
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Probe one has SERVERSTATUS 1 and twelve monitors. Probe two, below, has SERVERSTATUS
            // 0 and no monitors, and it must not be listed.
            st.execute("insert into AM_MAS_SERVER " + row + "(1, 'probe1', '127.0.0.2', 9091, 10000000, 1000, 0, 'Probe One', 0, 'true', 8444, 'false', 0, '3.5', 12, 'R', 'x', 'a@b.c', 1, 'MAS')");
            st.execute("insert into AM_MAS_SERVER " + row + "(2, 'probe2', '127.0.0.3', 9092, 20000000, 1001, 0, 'Probe Two', 0, 'true', 8445, 'false', 0, '3.5', 0, 'R', 'x', 'a@b.c', 0, 'MAS')");
        }
    }

    /**
     * Sends a plain GET, which is the builder's default method, to the probe list. A null key
     * sends no apikey header.
     */
    static HttpResponse<String> get(String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/enterprise/probes/list")));
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void listsTheProbesThatAreUp() throws Exception {
        HttpResponse<String> res = get(BackEnd.apiKey("systemadmin_enterprise"));
        assertEquals(200, res.statusCode(), res.body());
        JsonNode probes = new ObjectMapper().readTree(res.body()).get("data");
        // Only the first probe is returned; the second row is filtered out.
        assertEquals(1, probes.size(), res.body());
        assertEquals("Probe One", probes.get(0).get("displayName").asText());
        assertEquals("127.0.0.2", probes.get(0).get("host").asText());
        // The listed probe carries no apiKey field.
        assertFalse(probes.get(0).has("apiKey"));
    }

    @Test
    void onlyTheEnterpriseAdministratorMayListThem() throws Exception {
        // The ordinary admin is authenticated but refused with 403. No key at all gives 401.
        assertEquals(403, get(BackEnd.apiKey("admin")).statusCode());
        assertEquals(401, get(null).statusCode());
    }
}
