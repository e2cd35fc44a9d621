/*
 * Runs against the back end started once in start(), which also seeds a log type and a saved
 * search. The upload tests drive the upload endpoint over HTTP with the admin's API key and agent
 * key 9013077, then check AM_APPLOG_REQUEST_DATA and AM_SERVER_SUBAGENTS. The indexing tests skip
 * the upload: they write a log file into the log-monitoring folder, insert its request row by
 * hand, queue it with AMLuceneIndexUtil and poll that row. The search test then builds a dashboard
 * and widget through the REST API and reads the widget's counts.
 */
package com.adventnet.appmanager.serveragent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AppLog agents' uploads on the web server that the back end started, the indexing of the
 * uploaded log files and their search through an AppLog query widget over HTTP.
 */
class ApplogUploadHandlerImplTest {

    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * API key of the admin user, set in start() before any test sends a request.
     */
    static String apiKey;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        apiKey = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The if not exists clause keeps the statement harmless when the column is already
            // there, so the setup also runs against a database that has it.
            st.execute("alter table AM_UserPasswordTable add column if not exists DESCRIPTION varchar(1000)");
            // Sets RESTRICTEDADMIN to 1 for the admin user whose key every request carries.
            st.execute("update AM_UserPasswordTable set RESTRICTEDADMIN=1 where USERNAME='admin'");
            // Log type 9013001, named webaccess, whose three fields match the keys of the records
            // the indexing tests write.
            st.execute("insert into WM_APP_LOGTYPE_CONFIG (LOGTYPE_ID, LOGTYPE, DISPLAYNAME, SEARCH_DAYS, LOGTYPE_CONFIG) values (9013001, 'webaccess', 'Web Access', 30, "
                    + "'{\"fields\":[{\"fieldName\":\"DateTime\"},{\"fieldName\":\"status\"},{\"fieldName\":\"path\"}]}')");
            // Saved search 9013001 counts webaccess records with status 500. The widget request
            // refers to both ids seeded here, so they must stay in step with it.
            st.execute("insert into WM_AL_SAVED_SEARCH (SEARCH_ID, SEARCH_NAME, SEARCH_QUERY, IS_DEFAULT, CREATED_TIME, MODIFIED_TIME) values (9013001, 'Web errors', "
                    + "'logtype=\"webaccess\" and status=500 count', 0, 1, 1)");
        }
    }

    /**
     * The declared log-size is the body's length in UTF-8 bytes, not characters. For example, "é"
     * is 1 character but 2 bytes.
     */
    static HttpResponse<String> upload(String logType, String body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/AppManager/plus/applog/upload")))
                .header("apikey", apiKey).header("agent-key", "9013077").header("log-type", logType)
                .header("log-size", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A null body sends no body and no Content-Type; any other body is sent as JSON.
     */
    static HttpResponse<String> call(String method, String path, String body) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL(path))).header("apikey", apiKey)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            req.header("Content-Type", "application/json");
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns the first column of the first row, so it suits single-value aggregates such as
     * count(*), which always yield one row.
     */
    static long count(String sql) throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void withoutAnAppLogLicenceUploadsAreRefusedAndNothingIsKept() throws Exception {
        HttpResponse<String> res = upload("webaccess", "[{\"status\":\"500\"}]");
        assertEquals(200, res.statusCode());
        // The refusal shows in this header while the status stays 200.
        assertEquals("True", res.headers().firstValue("LOG_LICENSE_EXCEEDS").orElse(null));
        assertEquals(0, count("select count(*) from AM_APPLOG_REQUEST_DATA where AGENTKEY=9013077"));

        // A GET on the same path, with the agent key but no log headers, asks whether pushing is
        // allowed.
        HttpResponse<String> check = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/AppManager/plus/applog/upload")))
                .header("apikey", apiKey).header("agent-key", "9013077").GET().build(), HttpResponse.BodyHandlers.ofString());
        // nothing was kept, so the usage (0) is not over the licensed storage (0)
        assertEquals("True", check.headers().firstValue("LOG_PUSH_ALLOWED").orElse(null));
        // Even a refused upload leaves the agent registered once as an installed log sub-agent.
        assertEquals(1, count("select count(*) from AM_SERVER_SUBAGENTS where AGENTKEY=9013077 and TYPE='APPLOGS_FSAGENT' and STATE='INSTALLED'"));
    }

    @Test
    void aBadLogTypeOrAMissingDeclarationIsRefused() throws Exception {
        // A log type with a space and a semicolon is rejected, and the licence header is absent,
        // so this check answers before the licence check.
        HttpResponse<String> res = upload("web access;", "[]");
        assertEquals("True", res.headers().firstValue("INVALID_LOGTYPE").orElse(null));
        assertNull(res.headers().firstValue("LOG_LICENSE_EXCEEDS").orElse(null));

        // Without a log-size header the upload is a bad request (400); without an API key it is
        // unauthorised (401).
        HttpResponse<String> noSize = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/AppManager/plus/applog/upload")))
                .header("apikey", apiKey).header("agent-key", "9013077").header("log-type", "webaccess")
                .POST(HttpRequest.BodyPublishers.ofString("[]")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(400, noSize.statusCode());
        assertEquals(401, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/AppManager/plus/applog/upload")))
                .POST(HttpRequest.BodyPublishers.ofString("[]")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    /** Begins behind the licence check: the log file as the handler keeps an accepted upload. */
    @Test
    void anUploadedFileIsIndexedAndSearchedByAnAppLogWidget() throws Exception {
        // Record times are relative to now, so the records stay recent whenever the test runs.
        long now = System.currentTimeMillis();
        File folder = new File(AMSecurityUtil.AMFolders.LOG_MONITORING_FOLDER.getCanonicalPath());
        folder.mkdirs();
        File file = new File(folder, "LogMonitoring_9013077_webaccess_2026-01-01_00-00-00.txt");
        // There are three records, 60, 30 and 10 seconds old. Two have status 500, and one of
        // those two has path /cart, which gives the counts of 2 and 1 checked below.
        Files.writeString(file.toPath(), "[{\"_zl_timestamp\":" + (now - 60000) + ",\"DateTime\":\"a\",\"status\":\"500\",\"path\":\"/checkout\"},"
                + "{\"_zl_timestamp\":" + (now - 30000) + ",\"DateTime\":\"b\",\"status\":\"200\",\"path\":\"/home\"},"
                + "{\"_zl_timestamp\":" + (now - 10000) + ",\"DateTime\":\"c\",\"status\":\"500\",\"path\":\"/cart\"}]");
        // Agent key 9013078 keeps this row apart from the upload tests' 9013077, so their counts
        // stay zero. Single quotes in the path are doubled for the SQL literal.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_APPLOG_REQUEST_DATA (AGENTKEY, LOG_TYPE, LOG_TYPE_ID, REQUEST_RECEIVED_TIME, DATA_SIZE_KB, REQUEST_PROCESSING_TIME, FILENAME) values (9013078, 'Web Access', 9013001, "
                    + now + ", 1, 1, '" + file.getCanonicalPath().replace("'", "''") + "')");
        }
        // Indexing happens away from the test thread, so the test polls for its result.
        AMLuceneIndexUtil.addUnprocessedFile(file.getCanonicalPath());
        // Polls at most 300 times at 200 ms, about 60 seconds, until the row is flagged as
        // processed.
        for (int i = 0; i < 300 && count("select count(*) from AM_APPLOG_REQUEST_DATA where AGENTKEY=9013078 and IS_LOGS_PROCESSED") == 0; i++) {
            Thread.sleep(200);
        }
        assertEquals(1, count("select count(*) from AM_APPLOG_REQUEST_DATA where AGENTKEY=9013078 and IS_LOGS_PROCESSED"));
        assertFalse(file.exists());

        HttpResponse<String> res = call("POST", "/api/v3/dashboards", "{\"type\":\"APPLOG\",\"name\":\"Web board\",\"isAllUsersAssociated\":true}");
        int dashboardId = JSON.readTree(res.body()).get("data").asInt();
        // Widget type 700 uses the log type and saved search seeded in start() and is shown as a
        // number.
        res = call("POST", "/api/v3/dashboards/" + dashboardId + "/widgets",
                "{\"widgets\":[{\"widgetType\":700,\"displayName\":\"Web errors\",\"logTypeId\":9013001,\"savedSearchId\":9013001,\"chartType\":\"number\",\"timePeriod\":\"H\"}]}");
        assertEquals(201, res.statusCode(), res.body());
        int widgetId = JSON.readTree(res.body()).get("data").get("widgetIds").get(0).asInt();
        assertEquals(1, count("select count(*) from AM_MYPAGES_APPLOG_WIDGET_CONFIG where WIDGETID=" + widgetId + " and SAVED_SEARCH_ID=9013001"));

        res = call("GET", "/api/v3/dashboards/" + dashboardId + "/widgets/" + widgetId, null);
        assertEquals(200, res.statusCode(), res.body());
        JsonNode data = JSON.readTree(res.body()).get("data");
        assertEquals("count", data.get("queryType").asText(), res.body());
        // The saved search counts the two status-500 records out of three.
        assertEquals(2, data.get("series").get(0).get("count").asInt(), res.body());

        // a run-time filter narrows the saved search
        res = call("GET", "/api/v3/dashboards/" + dashboardId + "/widgets/" + widgetId + "?queryfilter=path%20EQUALS%20%22%2Fcart%22", null);
        assertEquals(200, res.statusCode(), res.body());
        assertTrue(res.body().contains("\"count\":1"), res.body());
    }

    /** A record whose time fields hold JSON null is indexed like the others. */
    @Test
    void aRecordWithNullTimeFieldsIsIndexed() throws Exception {
        File folder = new File(AMSecurityUtil.AMFolders.LOG_MONITORING_FOLDER.getCanonicalPath());
        folder.mkdirs();
        File file = new File(folder, "LogMonitoring_9013079_webaccess_2026-01-02_00-00-00.txt");
        Files.writeString(file.toPath(), "[{\"_zl_timestamp\":null,\"DateTime\":null,\"status\":\"404\",\"path\":\"/gone\"}]");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_APPLOG_REQUEST_DATA (AGENTKEY, LOG_TYPE, LOG_TYPE_ID, REQUEST_RECEIVED_TIME, DATA_SIZE_KB, REQUEST_PROCESSING_TIME, FILENAME) values (9013079, 'Web Access', 9013001, "
                    + System.currentTimeMillis() + ", 1, 1, '" + file.getCanonicalPath().replace("'", "''") + "')");
        }
        AMLuceneIndexUtil.addUnprocessedFile(file.getCanonicalPath());
        // Waits for LOG_PARSED_TIME to be set rather than for the processed flag, so the loop ends
        // once parsing finishes and the assertion below checks the flag.
        for (int i = 0; i < 300 && count("select count(*) from AM_APPLOG_REQUEST_DATA where AGENTKEY=9013079 and LOG_PARSED_TIME is not null") == 0; i++) {
            Thread.sleep(200);
        }
        assertEquals(1, count("select count(*) from AM_APPLOG_REQUEST_DATA where AGENTKEY=9013079 and IS_LOGS_PROCESSED"));
    }
}
