/*
 * Starts the back end, fills the Oracle RAC tables for monitor 10105001 with two collections
 * (times 1000 and 2000) and reads its REST details over HTTP with the admin's API key. The first
 * test expects the status, cluster, node, disk and pluggable database answers to count only rows
 * of the newest collection. The second test checks the status codes for ids that are not a RAC
 * monitor and for a call made without a key.
 */
package com.me.apm.oraclerac.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The Oracle RAC details (/api/v3/monitordetails/oraclerac/{id}/...) on the web server that
 * the back end started, from the latest collection kept in the RAC tables.
 */
class OracleRACMonitorControllerTest {

    static String key;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        key = BackEnd.apiKey("admin");
        // Rows at collection time 1000 (cluster 'old', instance ORCL9) are older data that the
        // answers must ignore; 10105002 is a managed object of another type, kept for the 404
        // case.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10105001, 'rac1', 'ORACLE-RAC', 'RAC one'), (10105002, 'ora1', 'ORACLE-DB-server', 'ora1')");
            st.execute("insert into AM_ManagedObjectData (RESID, AVAILABILITY, HEALTH, COLLECTIONTIME) values (10105001, 1, 4, 2000)");
            st.execute("insert into AM_ORACLERAC_CLUSTERDETAILS values (10105001, 1000, 'old', 'ORCL', '19c', 'scan', 2, 2), (10105001, 2000, 'crs1', 'ORCL', '19c', 'rac-scan', 2, 2)");
            st.execute("insert into AM_ORACLERAC_INSTANCEDETAILS values (10105001, 1000, 'ORCL9', 9, 'gone', 'OPEN', 0, 1), "
                    + "(10105001, 2000, 'ORCL1', 1, 'node1', 'OPEN', 0, 40), (10105001, 2000, 'ORCL2', 2, 'node2', 'MOUNTED', 0, 0)");
            st.execute("insert into AM_ORACLERAC_NODEDETAILS values (10105001, 2000, 'node1', 1, 'ACTIVE', 20.5, 60), (10105001, 2000, 'node2', 2, 'ACTIVE', 10, 50)");
            // Each disk group holds 1000 MB, and their last columns add to 250 + 750 = 1000, so
            // half of the 2000 MB is in use whichever column counts as used.
            st.execute("insert into AM_ORACLERAC_DISKDETAILS values (10105001, 2000, 'DATA', 'DATA_0000', '/dev/sdb', 'NORMAL', 1000, 250), (10105001, 2000, 'FRA', 'FRA_0000', '/dev/sdc', 'NORMAL', 1000, 750)");
            st.execute("insert into AM_ORACLERAC_PDBDETAILS values (10105001, 2000, 'PDB1', 3, 'READ WRITE', 'NORMAL', 2048)");
        }
    }

    /**
     * The apikey header is set only for a non-null key, so passing null sends the request with no
     * login.
     */
    static HttpResponse<String> get(String path, String apiKey) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/monitordetails/oraclerac/" + path)));
        if (apiKey != null) {
            req.header("apikey", apiKey);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode data(String path) throws Exception {
        HttpResponse<String> res = get(path, key);
        // The body is the failure message, so a non-200 answer shows what the server said.
        assertEquals(200, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body()).get("data");
    }

    @Test
    void theDetailsOfTheLatestCollectionAreAnswered() throws Exception {
        // Of the newest collection's instances ORCL1 is OPEN and ORCL2 is MOUNTED, giving 2
        // instances with 1 up; health 4 comes from the AM_ManagedObjectData row.
        JsonNode status = data("10105001").get("RACStatus");
        assertEquals("RAC one", status.get("displayName").asText());
        assertEquals(2, status.get("summary").get("totalInstances").asInt());
        assertEquals(1, status.get("summary").get("instancesUp").asInt());
        assertEquals(4, status.get("summary").get("health").asInt());

        // Collection time 2000 is newer than 1000, so the cluster name is crs1 and not old.
        JsonNode cluster = data("10105001/clusterdetails").get("clusterDetails");
        assertEquals("crs1", cluster.get("summary").get("clustername").asText());
        assertEquals(2000, cluster.get("collectionTime").asLong());

        JsonNode nodes = data("10105001/nodes");
        assertEquals("ORCL1", nodes.get("instanceDetails").get("details").get(0).get("instancename").asText());
        assertEquals(2, nodes.get("nodeDetails").get("summary").get("count").asInt());

        JsonNode disks = data("10105001/shareddisks").get("sharedDisks").get("summary");
        assertEquals(2000, disks.get("totalMB").asLong());
        assertEquals(50.0, disks.get("usedPercent").asDouble());

        assertEquals("READ WRITE", data("10105001/pluggabledatabases").get("pluggableDatabases").get("details").get(0).get("openmode").asText());
    }

    @Test
    void anIdOfNoRACMonitorOrACallWithoutLoginIsRefused() throws Exception {
        // 10105002 exists but is not of type ORACLE-RAC, 10109999 does not exist, and abc is not a
        // number, so all three are 404; a request without apikey gets 401.
        assertEquals(404, get("10105002", key).statusCode());
        assertEquals(404, get("10109999/nodes", key).statusCode());
        assertEquals(404, get("abc", key).statusCode());
        assertEquals(401, get("10105001", null).statusCode());
    }
}
