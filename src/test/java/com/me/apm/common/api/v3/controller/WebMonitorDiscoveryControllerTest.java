package com.me.apm.common.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The discovery of a site's web monitors (/api/v3/web-monitors/discovery) on the web server
 * that the back end started, for the sites that Apache serves on this machine (.ci/run: http on
 * 127.0.0.1, https on port 8443). The discovery's name server lookup goes to the name server of
 * .ci/run's web block (dns.server 127.0.0.3), which names ns.monitor.test. as the name server of
 * www.monitor.test; the test's hosts file (jdk.net.hosts.file: this machine's, with
 * ns.monitor.test. and www.monitor.test added) points those names at it and at the https site.
 */
class WebMonitorDiscoveryControllerTest {

    static String key;
    static String userKey;

    static {
        try {
            Path hosts = Files.createTempFile("discovery-hosts", null);
            hosts.toFile().deleteOnExit();
            Files.write(hosts, (new String(Files.readAllBytes(Paths.get("/etc/hosts")), StandardCharsets.UTF_8)
                    + "\n127.0.0.3 ns.monitor.test.\n127.0.0.1 www.monitor.test\n").getBytes(StandardCharsets.UTF_8));
            System.setProperty("jdk.net.hosts.file", hosts.toAbsolutePath().toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("dns.server", "127.0.0.3");
        BackEnd.start();
        key = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (18, 'discoveryop', 'x')");
            st.execute("insert into AM_UserGroupTable values ('discoveryop', 'OPERATOR')");
        }
        DataCollectionDBUtil.insertAPIKey("discoveryop");
        userKey = BackEnd.apiKey("discoveryop");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    static HttpResponse<String> call(String path, String form, String apiKey) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/web-monitors/discovery" + path)));
        if (apiKey != null) {
            req.header("apikey", apiKey);
        }
        if (form != null) {
            req.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonNode json(HttpResponse<String> res, int status) throws Exception {
        assertEquals(status, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body());
    }

    /** The status once no type is in progress any more. */
    static JsonNode finished(String id) throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            JsonNode status = json(call("/" + id, null, key), 200).get("data");
            if (!status.toString().contains("in_progress") || System.currentTimeMillis() > end) {
                return status;
            }
            Thread.sleep(1000);
        }
    }

    @Test
    void theWebMonitorsOfTheLocalSiteAreDiscovered() throws Exception {
        JsonNode started = json(call("", "url=https://www.monitor.test:8443/&resourceid=9144001&displayname=Local+site", key), 202).get("data");
        // Without the licence's add-on the page analyzer is not asked for.
        assertEquals("[\"ssl\",\"dns\",\"brm\",\"wcm\"]", started.get("monitors").toString());
        JsonNode status = finished("9144001");
        assertEquals(4, status.size(), status.toString());
        // The certificate and name server monitors are added and polled.
        assertEquals("success", status.get("ssl").get("status").asText(), status.toString());
        assertEquals("success", status.get("dns").get("status").asText(), status.toString());
        int ssl = status.get("ssl").get("resourceid").asInt();
        int dns = status.get("dns").get("resourceid").asInt();
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(ssl, 180000));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(dns, 180000));
        assertEquals("CN=apm-test.local", Monitors.value("select \"Subject\" from " + Monitors.scalarTable("SSLCertificateMonitor") + " where RESOURCEID=?", (long) ssl));
        // The name server found by the discovery is the one the DNS monitor asks for the site's NS record.
        List<String> record = Monitors.rows("select \"recordType\", \"availRecords\" from " + Monitors.scalarTable("DNSMonitor") + " where RESOURCEID=?", (long) dns).get(0);
        assertEquals("NS", record.get(0));
        assertTrue(record.get(1).contains("NS\tns.monitor.test."), record.get(1));
        // The brand reputation and website content types are not in the build.
        assertEquals("failure", status.get("brm").get("status").asText());
        assertEquals("failure", status.get("wcm").get("status").asText());

        // A certificate only for an https site; no name server for an address; the page analyzer
        // is refused without its add-on.
        json(call("", "url=http://127.0.0.1/&resourceid=9144002&monitors=ssl,dns,wpa", key), 202);
        status = finished("9144002");
        assertEquals("failure", status.get("ssl").get("status").asText());
        assertTrue(status.get("ssl").get("error").asText().length() > 0);
        assertEquals("failure", status.get("dns").get("status").asText());
        assertEquals("failure", status.get("wpa").get("status").asText());
    }

    @Test
    void badDiscoveriesAreRefused() throws Exception {
        assertEquals(400, call("", "url=&resourceid=9144003", key).statusCode());
        assertEquals(400, call("", "url=ftp://127.0.0.1/&resourceid=9144003", key).statusCode());
        assertEquals(400, call("", "url=http://127.0.0.1/&resourceid=../x", key).statusCode());
        assertEquals(400, call("", "url=http://127.0.0.1/&resourceid=9144003&monitors=ssl,ping", key).statusCode());
        assertEquals(404, call("/9144999", null, key).statusCode());
        assertEquals(401, call("", "url=http://127.0.0.1/&resourceid=9144003", null).statusCode());
        assertEquals(403, call("", "url=http://127.0.0.1/&resourceid=9144003", userKey).statusCode());
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_GLOBALCONFIG values ('am.url.advanced.monitor.stop.discovery', 'true')");
            assertEquals("WEB_MONITOR_DISCOVERY_NOT_ALLOWED", json(call("", "url=http://127.0.0.1/&resourceid=9144003", key), 403).get("error").get("code").asText());
            st.execute("delete from AM_GLOBALCONFIG where NAME='am.url.advanced.monitor.stop.discovery'");
        }
        assertEquals(404, call("/9144003", null, key).statusCode());
    }
}
