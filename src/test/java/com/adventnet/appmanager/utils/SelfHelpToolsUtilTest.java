/*
 * Calls the static SelfHelpToolsUtil helpers directly against this machine while the back end
 * runs: ping, TCP port check, WMI credential lookup, CSV export and the report to support. Ping
 * and port results come back as "Passed" or "Failed". CSV files are written under
 * Constants.SCREENSHOT_TEMP_PATH, and a name that climbs out of that folder is refused with
 * IllegalArgumentException. The rows the credential test inserts stay in the database after it.
 */
package com.adventnet.appmanager.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.startnms.BackEnd;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The self-help tools behind the licence check: ping, port check, WMI credentials, CSV export and
 * the report mailed to support, against this machine.
 */
class SelfHelpToolsUtilTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void pingOfThisMachinePassesAndOfABadNameFails() throws Exception {
        JSONObject ok = SelfHelpToolsUtil.getPingResult("127.0.0.1", 5);
        assertEquals("Passed", ok.getString("Result"), ok.toString());
        // A passed ping reports its time as text ending in " ms", and a failed one reports "-".
        assertTrue(ok.getString("ResponseTime").endsWith(" ms"), ok.toString());
        // A name with a space and a semicolon matches no host, so the result must be Failed.
        JSONObject bad = SelfHelpToolsUtil.getPingResult("bad host;name", 2);
        assertEquals("Failed", bad.getString("Result"), bad.toString());
        assertEquals("-", bad.getString("ResponseTime"));
    }

    @Test
    void portCheckPassesForTheWebServerAndFailsForAClosedPort() throws Exception {
        // The web server's port is listening for as long as the back end runs.
        assertEquals("Passed", SelfHelpToolsUtil.getPortResult("localhost", BackEnd.webPort(), 5));
        // Binding port 0 lets the system pick a free port, and closing the socket again leaves
        // that port very likely closed for the check.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        int closed = free.getLocalPort();
        free.close();
        assertEquals("Failed", SelfHelpToolsUtil.getPortResult("localhost", closed, 2));
    }

    @Test
    void wmiCredentialsComeFromTheCredentialManager() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The high ids keep these rows apart from existing credentials. Only the WMI row may
            // come back, keyed by CREDENTIALID, and the SSH row must not.
            st.execute("insert into CREDENTIALMANAGER (CREDENTIALID,NAME,TYPE) values (910001,'winadmin','WMI')");
            st.execute("insert into CREDENTIALMANAGER (CREDENTIALID,NAME,TYPE) values (910002,'sshuser','SSH')");
        }
        Map<Long, String> creds = SelfHelpToolsUtil.getWMICredentialsFromCredManager();
        assertEquals("winadmin", creds.get(910001L));
        assertTrue(!creds.containsKey(910002L), creds.toString());
    }

    @Test
    void queryResultIsExportedAsCsvInTheTempFolder() throws Exception {
        JSONArray rows = new JSONArray().put(new JSONObject().put("Name", "cpu0").put("Load", "12"));
        File csv = SelfHelpToolsUtil.generateCSVFile(rows, "selfhelp-test");
        // Both paths are compared in canonical form, so links or ".." in the temp path do not
        // break the prefix check.
        assertTrue(csv.getCanonicalPath().startsWith(new File(Constants.SCREENSHOT_TEMP_PATH).getCanonicalPath()), csv.toString());
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("cpu0") && text.contains("Load"), text);
    }

    @Test
    void exportNameLeavingTheTempFolderIsRefused() {
        try {
            // "../../escape" would place the file two folders above the temp folder. The error's
            // message must name the rejected value.
            SelfHelpToolsUtil.generateCSVFile(new JSONArray(), "../../escape");
            // Reached only if no exception was thrown; the catch below takes only
            // IllegalArgumentException, so this AssertionError fails the test.
            throw new AssertionError("accepted a name outside the temp folder");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("escape"));
        }
    }

    @Test
    void reportToSupportNeedsTheLicencesUserTypeAndKeepsTheFilesWithoutIt() throws Exception {
        File csv = SelfHelpToolsUtil.generateCSVFile(new JSONArray().put(new JSONObject().put("a", "b")), "support-test");
        List<String> files = new ArrayList<>();
        files.add(csv.getAbsolutePath());
        // Without a licence user type the call returns "NOUSERTYPE", and the listed CSV file is
        // left on disk.
        assertEquals("NOUSERTYPE", SelfHelpToolsUtil.sendReportToSupport("help", "text", files));
        assertTrue(csv.exists());
    }
}
