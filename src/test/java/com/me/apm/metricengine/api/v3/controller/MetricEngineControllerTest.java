/*
 * Starts the back end once and seeds two resources of one type, an operator user, a metric mapped
 * to the RESPONSETIME column of AM_ManagedObjectData, and a metric with no data table. Each test
 * then posts JSON fetch requests over HTTP and checks the JSON that comes back. fetch sends a body
 * with or without an apikey header, request builds a body for both seeded resources over a
 * 60-second window from T, and code reads error.code from a failure body. All tests share the rows
 * seeded in start, so a test that inserts its own rows uses new resource ids.
 */
package com.me.apm.metricengine.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * POST /api/v3/metricengine/fetch on the web server that the back end started: the values of
 * a metric kept in the data table that AM_ATTRIBUTES_EXT names.
 */
class MetricEngineControllerTest {

    /**
     * API key of the built-in admin, read once in start and used for the requests that should
     * succeed.
     */
    static String adminKey;
    /**
     * Key of the operator user inserted in start; the refusal test expects the server to answer it
     * with 403.
     */
    static String userKey;
    /**
     * Base of every time range and collection time here, in milliseconds: request asks for T to
     * T+60000, so rows at T+1000, T+1500 and T+2000 fall inside and the row at T+90000 falls
     * outside.
     */
    static final long T = 1_700_000_000_000L;

    @BeforeAll
    static void start() throws Exception {
        // The back end must be running before its connection, its keys or its web URL are used.
        BackEnd.start();
        adminKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // User 12 goes into the OPERATOR group and gets a key further down, after these rows
            // exist.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (12, 'metricsop', 'x')");
            st.execute("insert into AM_UserGroupTable values ('metricsop', 'OPERATOR')");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10104001, 'metric-a', 'MetricEngineType', 'Metric Engine A'), (10104002, 'metric-b', 'MetricEngineType', 'Metric Engine B')");
            // Attribute 9104001 belongs to the seeded resource type; its display name and units
            // are what the metadata of a fetch reports.
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) values (9104001, 'MetricEngineType', 'ResponseTime', 0, 'Response Time', 'ms')");
            // This row maps the metric to its values: table AM_ManagedObjectData, resource column
            // RESID, value column RESPONSETIME and time column COLLECTIONTIME.
            st.execute("insert into AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, VALUE_COL, COLTIME_VAL) values (9104001, 'AM_ManagedObjectData', 'RESID', 'RESPONSETIME', 'COLLECTIONTIME')");
            // Attribute 9104002 has no AM_ATTRIBUTES_EXT row, so a fetch of it is expected to fail
            // with METRIC_NOT_FOUND.
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE) values (9104002, 'MetricEngineType', 'NoTable', 0)");
            // Resource 10104001 gets values 100, 300 and 999, and resource 10104002 gets 50; the
            // 999 row lies past T+60000 and must drop out of every result.
            st.execute("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values "
                    + "(10104001, 1, 1, 100, " + (T + 1000) + "), (10104001, 1, 1, 300, " + (T + 2000) + "), (10104001, 1, 1, 999, " + (T + 90000) + "), "
                    + "(10104002, 1, 1, 50, " + (T + 1500) + ")");
        }
        // The key can only be made once the user rows above are committed; it is then read back
        // with apiKey.
        DataCollectionDBUtil.insertAPIKey("metricsop");
        userKey = BackEnd.apiKey("metricsop");
    }

    /**
     * A null key sends no apikey header at all, which the server answers with 401.
     */
    static HttpResponse<String> fetch(String body, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/metricengine/fetch")))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body));
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * more is spliced in before the closing brace, so it must start with a comma; request(9104001,
     * "") asks for metric 9104001 on both seeded resources from T to T+60000.
     */
    static String request(long metricId, String more) {
        return "{\"metricIds\":[" + metricId + "],\"resourceIds\":[10104001,10104002],\"startTime\":" + T + ",\"endTime\":" + (T + 60000) + more + "}";
    }

    @Test
    void theSeriesOfAMetricAreFetchedPerResourceAndAggregated() throws Exception {
        HttpResponse<String> res = fetch(request(9104001, ""), adminKey);
        assertEquals(200, res.statusCode(), res.body());
        // The payload sits under data: metadata lists the metrics, and the inner data array holds
        // one entry per metric, each with a resources array.
        JsonNode data = new ObjectMapper().readTree(res.body()).get("data");
        assertEquals("Response Time", data.get("metadata").get("metrics").get(0).get("displayName").asText());
        JsonNode resources = data.get("data").get(0).get("resources");
        assertEquals(10104001, resources.get(0).get("resourceId").asLong());
        // The value at T+90s lies outside the range.
        assertEquals(2, resources.get(0).get("points").size());
        // Points come in time order, so index 1 is the row at T+2000 with value 300.
        assertEquals(300.0, resources.get(0).get("points").get(1).get("value").asDouble());

        // MAXIMUM over the consolidated resources: 100, 300 and 50 are in range and 999 is not, so
        // 300 is expected.
        res = fetch(request(9104001, ",\"fetchMode\":\"AGGREGATED_VALUE\",\"aggregation\":\"MAXIMUM\",\"resourceGrouping\":\"CONSOLIDATED\""), adminKey);
        data = new ObjectMapper().readTree(res.body()).get("data");
        assertEquals(300.0, data.get("data").get(0).get("resources").get(0).get("aggregatedValue").asDouble(), res.body());
    }

    @Test
    void aConsolidatedCountCountsThePointsOfAllResources() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Two new resources keep this count apart from the rows that start seeded.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10104003, 'metric-c', 'MetricEngineType', 'Metric Engine C'), (10104004, 'metric-d', 'MetricEngineType', 'Metric Engine D')");
            st.execute("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, RESPONSETIME, COLLECTIONTIME) values "
                    + "(10104003, 1, 1, 10, " + (T + 1000) + "), (10104004, 1, 1, 30, " + (T + 1000) + "), (10104004, 1, 1, 60, " + (T + 2000) + ")");
        }
        // COUNT across both resources: one point from 10104003 plus two from 10104004 gives 3.
        String body = "{\"metricIds\":[9104001],\"resourceIds\":[10104003,10104004],\"startTime\":" + T + ",\"endTime\":" + (T + 60000)
                + ",\"fetchMode\":\"AGGREGATED_VALUE\",\"aggregation\":\"COUNT\",\"resourceGrouping\":\"CONSOLIDATED\"}";
        HttpResponse<String> res = fetch(body, adminKey);
        assertEquals(200, res.statusCode(), res.body());
        // Two resources report at T+1s: both points count.
        assertEquals(3.0, new ObjectMapper().readTree(res.body()).get("data").get("data").get(0).get("resources").get(0).get("aggregatedValue").asDouble(), res.body());
    }

    static String code(HttpResponse<String> res) throws Exception {
        return new ObjectMapper().readTree(res.body()).get("error").get("code").asText();
    }

    @Test
    void badRequestsAndCallersAreRefused() throws Exception {
        // A metric id with no attribute row is refused with status 500 and code METRIC_NOT_FOUND.
        HttpResponse<String> res = fetch(request(9109999, ""), adminKey);
        assertEquals(500, res.statusCode());
        assertEquals("METRIC_NOT_FOUND", code(res));
        // A metric without a data table has no values to read.
        assertEquals("METRIC_NOT_FOUND", code(fetch(request(9104002, ""), adminKey)));
        // A startTime equal to the endTime is an empty range and is refused as INVALID_REQUEST.
        res = fetch("{\"metricIds\":[9104001],\"resourceIds\":[10104001],\"startTime\":" + T + ",\"endTime\":" + T + "}", adminKey);
        assertEquals("INVALID_REQUEST", code(res));
        // A body with no metricIds is refused with the same code.
        assertEquals("INVALID_REQUEST", code(fetch("{\"resourceIds\":[10104001],\"startTime\":1,\"endTime\":2}", adminKey)));
        assertEquals(401, fetch(request(9104001, ""), null).statusCode());
        assertEquals(403, fetch(request(9104001, ""), userKey).statusCode());
    }
}
