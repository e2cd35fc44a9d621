/*
 * Switches HTTPS on for the running back end as SslSwitchTest does, then sets am.server.type to
 * AAM so that the table compare tool, run in a child JVM, acts as an admin server whose managed
 * server 1 is this same back end. Three AM_MAS_SERVER rows are seeded. The tests run the tool with
 * a query file and read its output and report, and they also post forms straight to the
 * GetAlltableData and ModifyTableData routes to see which statements each accepts. The properties
 * and server.xml as read are kept in static fields and written back after all tests, even when
 * stopping the back end throws.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The table compare as an administrator runs it on the admin server ("cd working; java
 * TableCompareMisMatchReportUtil masId apiKey queryFile ..."): the managed server of masId is found
 * in AM_MAS_SERVER and its web server asked over HTTPS (/AppManager/json/GetAlltableData,
 * /AppManager/json/ModifyTableData, TableDataServlet). Here the managed server is the running back
 * end itself (HTTPS switched on as SslSwitchTest does, its certificate trusted by the tool's JVM),
 * so both sides read the same database and the report finds no mismatch.
 */
class TableCompareTest {

    /**
     * Column list shared by the seed inserts, so each one adds only its value tuple.
     */
    private static final String ROW = "(ID, SERVERNAME, HOST, ALLOTED_GLOBAL_RANGE, SSLPORT, SERVERSTATUS, SERVERTYPE) values ";

    /**
     * Static, so one directory serves all tests as the tool's user.home and holds the logs and
     * query files.
     */
    @TempDir
    static Path home;

    private static File working;
    private static File props;
    private static File serverXml;
    private static String shippedProps;
    private static byte[] shippedServerXml;
    private static int sslPort;

    @BeforeAll
    static void startWithHttps() throws Exception {
        working = new File(BackEnd.root());
        props = new File(working, "../conf/AMServer.properties");
        serverXml = new File(working, "apache/tomcat/conf/backup/server.xml");
        shippedProps = Files.readString(props.toPath());
        shippedServerXml = Files.readAllBytes(serverXml.toPath());
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, used
        // for the HTTPS connector.
        try (ServerSocket free = new ServerSocket(0)) {
            sslPort = free.getLocalPort();
        }
        String settings = shippedProps.replaceAll("(?m)^am\\.ssl\\.port=.*$", "am.ssl.port=" + sslPort).replace("am.ssl.enabled=false", "am.ssl.enabled=true");
        Files.writeString(props.toPath(), settings);
        // checkSsl must run before BackEnd.start, since the start reads the server.xml it
        // rewrites.
        run(working, "checkSsl.log", EnableOrDisableSsl.class.getName(), "checkSsl");
        BackEnd.start();
        // the tool runs on an admin server; the back end has started as it was
        Files.writeString(props.toPath(), settings.replaceAll("(?m)^am\\.server\\.type=.*$", "am.server.type=AAM"));
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Only mas1 points back at this back end, on sslPort; mas2 and mas3 use other hosts
            // and ports, and mas3 has SERVERSTATUS 0 where the others have 1.
            st.execute("insert into AM_MAS_SERVER " + ROW + "(1, 'mas1', 'localhost', 10000000, '" + sslPort + "', 1, 'MAS')");
            st.execute("insert into AM_MAS_SERVER " + ROW + "(2, 'mas2', '127.0.0.2', 20000000, '8444', 1, 'MAS')");
            st.execute("insert into AM_MAS_SERVER " + ROW + "(3, 'mas3', '127.0.0.3', 30000000, '8445', 0, 'MAS')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            BackEnd.stop();
        } finally {
            Files.writeString(props.toPath(), shippedProps);
            Files.write(serverXml.toPath(), shippedServerXml);
        }
    }

    @Test
    void comparesATablePageByPageAndDeletesOnBothSides() throws Exception {
        Path queries = home.resolve("queries.txt");
        // A blank line separates the delete of ID 3 from the select; the output and the final
        // count show that the delete ran, and the report names the select.
        Files.writeString(queries, "delete from AM_MAS_SERVER where ID=3\n\nselect ID, SERVERNAME, HOST, SSLPORT from AM_MAS_SERVER\n");
        // batch size 1: the two rows come in pages of one, then an empty page
        String out = compare(BackEnd.apiKey("admin"), queries.toString(), "BD", "false", "false", "1", "30");
        // compare puts masId 1 ahead of these arguments, and the batch size of 1 comes fourth
        // after the key and query file.
        assertTrue(out.contains("Successfully deleted the stray rows in table: AM_MAS_SERVER on remote server: https://localhost:" + sslPort), out);
        File[] reports = new File(home.toFile(), "APM_MisMatchReports").listFiles();
        // Each run writes its report under the home's APM_MisMatchReports, with a name starting
        // with mismatch_report_from_AAM_.
        assertEquals(1, reports.length, out);
        assertTrue(reports[0].getName().startsWith("mismatch_report_from_AAM_"), reports[0].getName());
        String report = Files.readString(reports[0].toPath());
        assertTrue(report.contains("Mismatches between Admin and Managed Server for query: select ID, SERVERNAME, HOST, SSLPORT from AM_MAS_SERVER"), report);
        // Both sides read the same database, so each direction reports zero mismatched rows, and
        // mas3, deleted before the select, does not appear.
        assertTrue(report.contains("* Total mismatched rows in ADMIN not in MAS: 0"), report);
        assertTrue(report.contains("* Total mismatched rows in MAS not in ADMIN: 0"), report);
        assertFalse(report.contains("mas3"), report);
        assertEquals(0, count("select count(*) from AM_MAS_SERVER where ID=3"));
        // Removed so the folder holds no report from this test when the next one runs.
        reports[0].delete();
    }

    @Test
    void aBatchSizeBelowOneFallsBackToTheDefault() throws Exception {
        Path queries = home.resolve("batchzero.txt");
        Files.writeString(queries, "select ID, SERVERNAME, HOST, SSLPORT from AM_MAS_SERVER\n");
        // A batch size of 0 still produces a report; every report file is then removed, since this
        // test does not assert how many there are.
        String out = compare(BackEnd.apiKey("admin"), queries.toString(), "BD", "false", "false", "0", "30");
        assertTrue(out.contains("Mismatch report generated"), out);
        for (File report : new File(home.toFile(), "APM_MisMatchReports").listFiles()) {
            report.delete();
        }
    }

    @Test
    void aWrongApiKeyIsRefused() throws Exception {
        Path queries = home.resolve("wrongkey.txt");
        Files.writeString(queries, "select ID, HOST from AM_MAS_SERVER\n");
        // With a wrong key the tool stops before comparing anything.
        String out = compare("wrong-key", queries.toString(), "BD", "false", "false", "100", "30");
        assertTrue(out.contains("Invalid API key provided"), out);
        assertFalse(out.contains("Mismatch report generated"), out);

        // The route itself answers the same wrong key with HTTP 400 and response-code 4004 in the
        // body.
        String[] res = post("/AppManager/json/ModifyTableData", "apikey", "wrong-key", "queries", "delete from AM_MAS_SERVER");
        assertEquals("400", res[0]);
        assertTrue(res[1].contains("\"response-code\":\"4004\""), res[1]);
    }

    @Test
    void theRoutesRunOnlyTheirKindOfStatement() throws Exception {
        String key = BackEnd.apiKey("admin");
        // as the tool sends the missing rows: INSERTs joined by |||, values quoted
        String[] res = post("/AppManager/json/ModifyTableData", "apikey", key, "queries",
                "INSERT INTO AM_MAS_SERVER (ID,SERVERNAME,SERVERSTATUS) VALUES ('7','o''mas','1');|||INSERT INTO AM_MAS_SERVER (ID,SERVERNAME,SERVERSTATUS) VALUES ('8','m8','1');");
        // Both INSERTs in one request are accepted with 200; neither sets HOST, which is why the
        // count below finds two rows with HOST null.
        assertEquals("200", res[0], res[1]);
        // With batchSize 1 and offset 1, the page holds the second row of ID >= 7 in order, which
        // is ID 8; its null HOST comes back as an empty string under the lower-case key host.
        res = post("/AppManager/json/GetAlltableData", "apikey", key, "masId", "1", "query", "select ID, SERVERNAME, HOST from AM_MAS_SERVER where ID >= 7 order by ID",
                "batchSize", "1", "offset", "1", "isFiveMillionRange", "false");
        assertEquals("200", res[0], res[1]);
        JSONArray page = new JSONArray(res[1]);
        assertEquals(1, page.length(), res[1]);
        assertEquals("8", page.getJSONObject(0).getString("id"));
        assertEquals("", page.getJSONObject(0).getString("host"));

        // a fetch runs a SELECT only, a modification INSERT and DELETE only; nothing else runs
        assertEquals("4444", post("/AppManager/json/GetAlltableData", "apikey", key, "query", "delete from AM_MAS_SERVER where ID=8", "batchSize", "10", "offset", "0")[0]);
        assertEquals("4444", post("/AppManager/json/GetAlltableData", "apikey", key, "query", "select 1 from AM_MAS_SERVER; delete from AM_MAS_SERVER where ID=8", "batchSize", "10", "offset", "0")[0]);
        assertEquals("4444", post("/AppManager/json/ModifyTableData", "apikey", key, "queries", "delete from AM_MAS_SERVER where ID=7|||update AM_MAS_SERVER set HOST='x'")[0]);
        assertEquals("4444", post("/AppManager/json/ModifyTableData", "apikey", key, "queries", "delete from AM_UserPasswordTable")[0]);
        // The mixed batch ran none of its statements: the DELETE ahead of the UPDATE left ID 7 in
        // place, and HOST was never set to x.
        assertEquals(2, count("select count(*) from AM_MAS_SERVER where ID >= 7 and HOST is null"));
        assertEquals(0, count("select count(*) from AM_MAS_SERVER where HOST='x'"));
        // Deletes on AM_MAS_SERVER joined by ||| are accepted and leave no row with ID 7 or above.
        assertEquals("200", post("/AppManager/json/ModifyTableData", "apikey", key, "queries", "delete from AM_MAS_SERVER where ID=7|||delete from AM_MAS_SERVER where ID=8")[0]);
        assertEquals(0, count("select count(*) from AM_MAS_SERVER where ID >= 7"));
    }

    private static int count(String query) throws Exception {
        // Returns the first column of the first row, so the query must yield at least one row.
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Runs the tool in its own JVM in the working folder, its home the test's; its output. */
    private static String compare(String... args) throws Exception {
        // Five fixed entries come before the caller's arguments: user.home, the trust store and
        // its password as system properties, the tool's class name, and masId 1; run then prepends
        // java, -cp and the class path.
        String[] command = new String[5 + args.length];
        // With user.home set to the temporary home, the tests find the tool's APM_MisMatchReports
        // folder there.
        command[0] = "-Duser.home=" + home;
        // the tool's JVM trusts the web server's certificate (apache/tomcat/appmanager.keystore)
        command[1] = "-Djavax.net.ssl.trustStore=" + new File(working, "apache/tomcat/appmanager.keystore");
        command[2] = "-Djavax.net.ssl.trustStorePassword=appmanager";
        command[3] = TableCompareMisMatchReportUtil.class.getName();
        command[4] = "1"; // masId
        System.arraycopy(args, 0, command, 5, args.length);
        return run(working, "tablecompare.log", command);
    }

    /** Runs a main of the program in its own JVM in the given folder; its output. */
    private static String run(File dir, String log, String... args) throws Exception {
        String[] command = new String[3 + args.length];
        // The child uses the same java binary and class path as this JVM.
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        // Output files land in the temporary home, and a second run with the same log name
        // overwrites the first.
        File output = new File(home.toFile(), log);
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(output).start();
        // Closing the child's stdin gives it end of input at once if it reads from it.
        p.getOutputStream().close();
        // The last argument names the run in a timeout failure; the exit value is not checked, so
        // callers judge the run by its output.
        assertTrue(p.waitFor(3, TimeUnit.MINUTES), "ended: " + args[args.length - 1]);
        return Files.readString(output.toPath());
    }

    /** A form posted as the tool posts it (its HTTP client); the status and the body. */
    private static String[] post(String path, String... form) throws Exception {
        // The form comes as name, value pairs; an odd count throws on the missing value.
        List<NameValuePair> fields = new ArrayList<>();
        for (int i = 0; i < form.length; i += 2) {
            fields.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        // Posts to the back end's plain web URL, not the HTTPS port, as an
        // application/x-www-form-urlencoded body.
        HttpPost request = new HttpPost(BackEnd.webURL(path));
        request.setEntity(new UrlEncodedFormEntity(fields));
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
            // The body is read inside the try, before the response and client are closed.
            return new String[] {String.valueOf(response.getStatusLine().getStatusCode()), EntityUtils.toString(response.getEntity())};
        }
    }
}
