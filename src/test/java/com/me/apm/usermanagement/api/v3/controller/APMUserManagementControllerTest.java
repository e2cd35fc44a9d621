/*
 * Drives the user-management REST endpoints end to end over HTTP against the started back end,
 * checking both the JSON replies and the database rows behind them. start() seeds three operator
 * users with fixed ids (31, 32, 33), passwords and API keys. Tests then call send or form with the
 * admin or operator key and unpack replies through data() and errorCode(). login() posts to the
 * form-login endpoint and returns only the status code, which the tests read as 302 for accepted
 * and 401 for refused. All tests share these users and the server's settings, so tests that turn
 * on the account policy or two-factor login switch it off again in a finally block.
 */
package com.me.apm.usermanagement.api.v3.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * User management over the web server that the back end started (/api/v3/usermanagement): users locked and
 * unlocked, deleted, the account policy that the form login follows, API keys regenerated, role
 * permissions, and the refusals of each.
 */
class APMUserManagementControllerTest {

    /**
     * API key of the built-in admin user; every call that needs administrator rights sends it.
     */
    static String adminKey;
    /**
     * Key of statusop, used to check that an operator is refused admin calls; it can only be read
     * after addUser has created that user's key.
     */
    static String operatorKey;

    @BeforeAll
    static void start() throws Exception {
        // The seeding below uses BackEnd.connect, BackEnd.apiKey and the web server, so the back
        // end is started first.
        BackEnd.start();
        adminKey = BackEnd.apiKey("admin");
        // These ids are written literally into paths, form bodies and SQL in the tests
        // (users/31/status, userIds=32, USERID=33), so changing one means changing every use.
        addUser(31, "statusop", "Op-pass1");
        addUser(32, "removeduser", "Gone-pass1");
        addUser(33, "apikeyuser", "Key-pass1");
        operatorKey = BackEnd.apiKey("statusop");
    }

    /**
     * The user row is inserted with a literal 'x' password, then given the OPERATOR group, then
     * UserCreationUtil.migrateUserPassword sets the real password on the same connection; the API
     * key is created after the connection closes.
     */
    static void addUser(long id, String name, String password) throws Exception {
        try (Connection con = BackEnd.connect()) {
            try (PreparedStatement ps = con.prepareStatement("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (?, ?, 'x')")) {
                ps.setLong(1, id);
                ps.setString(2, name);
                ps.executeUpdate();
            }
            // No column list is given, so this relies on AM_UserGroupTable having exactly two
            // columns: user name, then group.
            try (PreparedStatement ps = con.prepareStatement("insert into AM_UserGroupTable values (?, 'OPERATOR')")) {
                ps.setString(1, name);
                ps.executeUpdate();
            }
            UserCreationUtil.migrateUserPassword(con, name, password);
        }
        DataCollectionDBUtil.insertAPIKey(name);
    }

    /**
     * A null body sends no body, and a null contentType or key leaves that header out; a new
     * HttpClient per call keeps no cookies, so the apikey header is the only credential.
     */
    static HttpResponse<String> send(String method, String path, String contentType, String body, String key) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(BackEnd.webURL("/api/v3/usermanagement/" + path)))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            req.header("Content-Type", contentType);
        }
        if (key != null) {
            req.header("apikey", key);
        }
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> form(String method, String path, String body, String key) throws Exception {
        return send(method, path, "application/x-www-form-urlencoded", body, key);
    }

    /**
     * Fails the test with the body as its message unless the status is 200, then returns the
     * "data" member, or null when the reply has none.
     */
    static JsonNode data(HttpResponse<String> res) throws Exception {
        assertEquals(200, res.statusCode(), res.body());
        return new ObjectMapper().readTree(res.body()).get("data");
    }

    /**
     * A reply with no "error" object makes this throw NullPointerException, which shows up as a
     * test error rather than a failed assertion.
     */
    static String errorCode(HttpResponse<String> res) throws Exception {
        return new ObjectMapper().readTree(res.body()).get("error").get("code").asText();
    }

    /**
     * A fresh CookieManager per call means no session from an earlier login is reused; user and
     * password go into the body without URL encoding.
     */
    static int login(String user, String password) throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        return client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    /**
     * Fetches the whole user list with the admin key on every call and matches userName; returns
     * null when the name is missing, so callers chaining get() would throw.
     */
    static JsonNode user(String name) throws Exception {
        for (JsonNode user : data(send("GET", "users", null, null, adminKey))) {
            if (name.equals(user.get("userName").asText())) {
                return user;
            }
        }
        return null;
    }

    @Test
    void aUserLockedByTheAdministratorCannotLogInUntilUnlocked() throws Exception {
        assertEquals("OPERATOR", user("statusop").get("role").asText());
        assertEquals(false, user("statusop").get("locked").asBoolean());

        // status=InActive locks the user: the listing then shows locked=true and the correct
        // password gets 401.
        assertEquals("am.webclient.user.status.success.text", data(form("PUT", "users/31/status", "status=InActive", adminKey)).get("message").asText());
        assertEquals(true, user("statusop").get("locked").asBoolean());
        assertEquals(401, login("statusop", "Op-pass1"));

        data(form("PUT", "users/31/status", "status=Active", adminKey));
        assertEquals(false, user("statusop").get("locked").asBoolean());
        assertEquals(302, login("statusop", "Op-pass1"));
        // Checked with the operator's own key; ">= 1" allows for other open sessions.
        assertTrue(data(send("GET", "sessions/count", null, null, operatorKey)).get("userSessionCount").asLong() >= 1);
    }

    @Test
    void theAccountPolicySetByTheAdministratorLocksAfterItsCount() throws Exception {
        // With a count of 2, the two wrong passwords below set STATUS to Locked, after which even
        // the right password gets 401.
        data(send("PUT", "accountpolicy", "application/json", "{\"accountLockout\":true,\"accountLockoutCount\":2,\"accountLockoutTimeout\":30}", adminKey));
        try {
            JsonNode policy = data(send("GET", "accountpolicy", null, null, adminKey));
            assertEquals(true, policy.get("accountLockout").asBoolean());
            assertEquals(2, policy.get("accountLockoutCount").asLong());
            assertEquals(401, login("apikeyuser", "wrong"));
            assertEquals(401, login("apikeyuser", "wrong"));
            assertEquals("Locked", Monitors.value("select STATUS from AM_UserStatus where USERID=33"));
            assertEquals(401, login("apikeyuser", "Key-pass1"));
        } finally {
            // Turning lockout off and reactivating user 33 here lets later tests log in as
            // apikeyuser whatever order the tests run in.
            data(send("PUT", "accountpolicy", "application/json", "{\"accountLockout\":false}", adminKey));
            data(form("PUT", "users/33/status", "status=Active", adminKey));
        }
        assertEquals(302, login("apikeyuser", "Key-pass1"));
    }

    @Test
    void aRegeneratedApiKeyReplacesTheOldOne() throws Exception {
        String old = BackEnd.apiKey("apikeyuser");
        assertEquals(old, data(send("GET", "apikey", null, null, old)).get("apiKey").asText());
        // The old key authenticates its own regeneration; afterwards the old key gets 401 and the
        // new one identifies apikeyuser.
        String fresh = data(form("POST", "apikey/regenerate", "reason=rotated", old)).get("apiKey").asText();
        assertNotEquals(old, fresh);
        assertEquals(fresh, BackEnd.apiKey("apikeyuser"));
        assertEquals(401, send("GET", "apikey", null, null, old).statusCode());
        assertEquals("apikeyuser", data(send("GET", "userinfo", null, null, fresh)).get("name").asText());
    }

    @Test
    void aDeletedUserIsGone() throws Exception {
        // User 32 is not recreated, so no other test may rely on removeduser.
        assertEquals("user.deletion.success", data(form("DELETE", "users", "userIds=32", adminKey)).get("message").asText());
        assertEquals("0", Monitors.value("select count(*) from AM_UserPasswordTable where USERID=32"));
        assertEquals(401, login("removeduser", "Gone-pass1"));
    }

    @Test
    void rolePermissionsAreSavedForKnownRolesOnly() throws Exception {
        JsonNode permissions = data(send("GET", "permissions/OPERATOR", null, null, adminKey));
        // Takes the first permission name returned and flips it, sending the new value as a JSON
        // string: if before is true the body is {"name":"false"}. The change is not reverted.
        String key = permissions.fieldNames().next();
        boolean before = permissions.get(key).asBoolean();
        data(send("PUT", "permissions/OPERATOR", "application/json", "{\"" + key + "\":\"" + !before + "\"}", adminKey));
        assertEquals(!before, data(send("GET", "permissions/OPERATOR", null, null, adminKey)).get(key).asBoolean());

        HttpResponse<String> res = send("GET", "permissions/NOSUCHROLE", null, null, adminKey);
        assertEquals(400, res.statusCode());
        assertEquals("INVALID_USER_ROLE", errorCode(res));
    }

    @Test
    void aTotpSecretIsRenewedForTheExistingUsersOnly() throws Exception {
        // Two-factor login must be on for a secret to exist; disableTFA in the finally leaves it
        // off for the refusals test, which expects that.
        assertTrue(APMMultiFactorAuthUtil.configureTFA(APMMultiFactorAuthUtil.TFA_TYPE.TOTP, 7));
        try {
            // The secret column goes through DBQueryUtil.decodeToString, and the value read is
            // compared before and after the reset.
            String secret = "select " + DBQueryUtil.decodeToString("TOTP_SECRET_KEY") + " from AM_USERTWOFACTOR_TOTPDETAILS where USER_ID=31";
            String before = Monitors.value(secret);
            assertTrue(before != null && !before.isEmpty());
            // A mixed list still succeeds: 31 is reset (successCount 1) and 99999 comes back in
            // invalidUserProfileIds.
            JsonNode result = data(form("POST", "users/revoke-totp", "userIds=31,99999", adminKey));
            assertEquals(1, result.get("successCount").asInt());
            assertEquals(99999, result.get("invalidUserProfileIds").get(0).asLong());
            assertNotEquals(before, Monitors.value(secret));

            // A list with only unknown ids gives 400 with INVALID_USER_PROFILE_IDS; a non-numeric
            // id also gives 400.
            HttpResponse<String> res = form("POST", "users/revoke-totp", "userIds=99999", adminKey);
            assertEquals(400, res.statusCode());
            assertEquals("INVALID_USER_PROFILE_IDS", errorCode(res));
            assertEquals(400, form("POST", "users/revoke-totp", "userIds=x", adminKey).statusCode());
        } finally {
            APMMultiFactorAuthUtil.disableTFA();
        }
    }

    @Test
    void refusals() throws Exception {
        // two-factor login is off: there is no TOTP secret to reset
        HttpResponse<String> res = form("POST", "users/revoke-totp", "userIds=31", adminKey);
        // Relies on two-factor login being off, which the finally in the TOTP test restores.
        assertEquals(409, res.statusCode(), res.body());
        assertEquals("TOTP_NOT_ENABLED", errorCode(res));
        // An empty userIds is refused with 400; the operator key then gets 403 on admin calls, and
        // no key at all gets 401.
        assertEquals(400, form("DELETE", "users", "userIds=", adminKey).statusCode());
        assertEquals(403, send("GET", "users", null, null, operatorKey).statusCode());
        assertEquals(403, form("PUT", "users/33/status", "status=InActive", operatorKey).statusCode());
        assertEquals(401, send("GET", "apikey", null, null, null).statusCode());
    }
}
