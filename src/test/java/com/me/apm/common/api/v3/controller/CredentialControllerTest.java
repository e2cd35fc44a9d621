/*
 * Tests the credential REST routes over HTTP against data seeded straight into the credential
 * manager's tables. The start method creates two PostgreSQL credentials, three monitors (two
 * PostgreSQL, one MailServer) and one existing mapping; the tests then associate, dissociate, bulk
 * delete and check permissions, verifying each reply against counts read back through
 * Monitors.value. The call helper sends an optional key and form, data requires a 200 and unwraps
 * the data node, and byField finds one entry of a returned list.
 */
package com.me.apm.common.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The credential routes (/api/v3/credential) on the web server that the back end started,
 * over the credential manager's tables.
 */
class CredentialControllerTest {

    /**
     * Admin API key used by every test except those that check refusals.
     */
    static String key;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        key = BackEnd.apiKey("admin");
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Rows are given by position as id, name and type, which the list later returns as
            // credentialID, name and type.
            st.execute("insert into CREDENTIALMANAGER values (9101001, 'cred-pg', 'PostgreSQL'), (9101002, 'cred-old', 'PostgreSQL')");
            // Only cred-pg gets stored details, as a JSON array of display rows.
            st.execute("insert into CREDENTIALDETAILS values (9101001, '[{\"rowName\":\"UserName\",\"rowType\":\"text\",\"valueToShow\":\"appmanager\"}]')");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10101001, 'cred-db1', 'PostgreSQL', 'cred-db1'), (10101002, 'cred-db2', 'PostgreSQL', 'cred-db2'), (10101003, 'cred-mail', 'MailServer', 'cred-mail')");
            // cred-old is already mapped to cred-db2, so associating cred-pg with it has a mapping
            // to take over.
            st.execute("insert into CREDENTIALTORESOURCEMAPPING values (9101002, 10101002)");
        }
    }

    /**
     * The content type is set only when a form is sent, and a null key leaves the apikey header
     * out so the 401 case can be sent.
     */
    static HttpResponse<String> call(String method, String path, String form, String apiKey) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/credential" + path)));
        if (apiKey != null) {
            req.header("apikey", apiKey);
        }
        if (form != null) {
            req.header("Content-Type", "application/x-www-form-urlencoded");
        }
        req.method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Asserts 200 with the body as the failure text before unwrapping data.
     */
    static JsonNode data(HttpResponse<String> res) throws Exception {
        assertEquals(200, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body()).get("data");
    }

    /**
     * Returns the first element whose field, read as text, equals value, or null when none does;
     * the tests use null to show an entry is absent.
     */
    static JsonNode byField(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (value.equals(node.get(field).asText())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Thin alias for Monitors.value; the checks compare the result as text, for example "0" for an
     * empty count.
     */
    static String count(String sql) throws Exception {
        return Monitors.value(sql);
    }

    @Test
    void aCredentialIsListedAssociatedWithMonitorsAndDissociated() throws Exception {
        JsonNode pg = byField(data(call("GET", "/list", null, key)), "name", "cred-pg");
        assertEquals(9101001, pg.get("credentialID").asLong());
        assertEquals("PostgreSQL", pg.get("type").asText());
        // Before associating, cred-pg is mapped to no monitor.
        assertEquals(0, pg.get("monitorsCount").asInt());

        JsonNode done = data(call("POST", "/associate-dissociate", "action=associate&monitorList=10101001,10101002&credentialID=9101001", key));
        assertEquals("associate", done.get("action").asText());
        // One credential a monitor: cred-db2 moves from cred-old to cred-pg.
        assertEquals("2", count("select count(*) from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=9101001"));
        assertEquals("0", count("select count(*) from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=9101002"));

        JsonNode monitors = data(call("GET", "/9101001/monitors", null, key));
        assertEquals(2, monitors.size());
        // The check relies on cred-db1 coming first in the list.
        assertEquals("cred-db1", monitors.get(0).get("displayName").asText());
        // The monitors that can take it: those of its type, none of another.
        JsonNode all = data(call("GET", "/9101001/all-monitors", null, key));
        assertTrue(byField(all, "name", "cred-db1").get("associated").asBoolean());
        // cred-mail is MailServer, so it is not offered at all for a PostgreSQL credential.
        assertEquals(null, byField(all, "name", "cred-mail"));

        data(call("POST", "/associate-dissociate", "action=dissociate&monitorList=10101001&credentialID=9101001", key));
        // After dissociating cred-db1, the single remaining mapping is cred-db2, read back as its
        // id.
        assertEquals("10101002", count("select RESOURCEID from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=9101001"));
        assertFalse(byField(data(call("GET", "/9101001/all-monitors", null, key)), "name", "cred-db1").get("associated").asBoolean());
    }

    @Test
    void aBulkDeleteRemovesTheCredentialsWithTheirValuesAndMappings() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into CREDENTIALMANAGER values (9101011, 'cred-del1', 'SSH'), (9101012, 'cred-del2', 'SSH')");
            st.execute("insert into CREDENTIALDETAILS values (9101011, '[]'), (9101012, '[]')");
            // One credential carries a mapping, so the delete must also clear
            // CREDENTIALTORESOURCEMAPPING.
            st.execute("insert into CREDENTIALTORESOURCEMAPPING values (9101011, 10101003)");
        }
        // The ids go comma-separated in the form body of the DELETE.
        assertEquals(200, call("DELETE", "/bulkdelete", "credentialID=9101011,9101012", key).statusCode());
        assertEquals("0", count("select count(*) from CREDENTIALMANAGER where CREDENTIALID in (9101011, 9101012)"));
        assertEquals("0", count("select count(*) from CREDENTIALDETAILS where CREDENTIALID in (9101011, 9101012)"));
        assertEquals("0", count("select count(*) from CREDENTIALTORESOURCEMAPPING where CREDENTIALID=9101011"));
    }

    @Test
    void aDelegatedAdminMapsOnlyHisCredentialsToHisMonitors() throws Exception {
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The user belongs to the ADMIN group with RESTRICTEDADMIN 0, and only credential
            // 9101021 is mapped to the user below.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD, RESTRICTEDADMIN) values (9101090, 'cred-delegated', 'x', 0)");
            st.execute("insert into AM_UserGroupTable values ('cred-delegated', 'ADMIN')");
            st.execute("insert into CREDENTIALMANAGER values (9101021, 'cred-own', 'PostgreSQL')");
            st.execute("insert into AM_CONFIGTOUSER_MAPPING (CONFIGID, CONFIGTYPE, USERID) values (9101021, 4, 9101090)");
        }
        DataCollectionDBUtil.insertAPIKey("cred-delegated");
        String delegated = BackEnd.apiKey("cred-delegated");
        // Another user's credential, and his own credential on a monitor he does not reach.
        assertEquals(403, call("POST", "/associate-dissociate", "action=associate&monitorList=10101003&credentialID=9101001", delegated).statusCode());
        // The user's own credential is still refused, because monitor 10101003 is not assigned to
        // this user.
        assertEquals(403, call("POST", "/associate-dissociate", "action=associate&monitorList=10101003&credentialID=9101021", delegated).statusCode());
        // Neither refused call left a mapping for the monitor.
        assertEquals("0", count("select count(*) from CREDENTIALTORESOURCEMAPPING where RESOURCEID=10101003"));
    }

    @Test
    void badRequestsAreRefused() throws Exception {
        // An unknown credential id gives 404 both on its monitor list and on association.
        assertEquals(404, call("GET", "/9109999/monitors", null, key).statusCode());
        assertEquals(404, call("POST", "/associate-dissociate", "action=associate&monitorList=10101001&credentialID=9109999", key).statusCode());
        // Only associate and dissociate are accepted as actions; an empty monitorList is a 400 as
        // well.
        assertEquals(400, call("POST", "/associate-dissociate", "action=move&monitorList=10101001&credentialID=9101001", key).statusCode());
        assertEquals(400, call("POST", "/associate-dissociate", "action=associate&monitorList=&credentialID=9101001", key).statusCode());
        assertEquals(401, call("GET", "/list", null, null).statusCode());
    }
}
