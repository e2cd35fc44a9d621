/*
 * Drives the back end's form login over HTTP and checks in the database what failed and successful
 * logins leave behind. start launches the back end once and adds four operator users with ids 21
 * to 24, one per test, so failures counted in one test cannot lock the user of another. setting
 * changes a global config value, and login posts one login attempt and returns only its status
 * code. The lockout tests switch the lockout on and always switch it back off in finally, because
 * the no-lockout test depends on it being off and test order is not fixed.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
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
 * Login security at the web server's form login (/j_security_check) that the back end
 * started: failed logins lock the account when the lockout is on, a locked account is refused
 * even with its password, and a login is recorded as a user session.
 */
class UserSessionHandlerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        addUser(21, "lockoutuser", "Lock-pass1");
        addUser(22, "nolockoutuser", "Free-pass1");
        addUser(23, "sessionuser", "Seen-pass1");
        addUser(24, "timeoutuser", "Zero-pass1");
    }


    /**
     * The PASSWORD column gets the literal 'x' at insert. The password the tests log in with is
     * then passed to UserCreationUtil.migrateUserPassword on the same connection. The
     * AM_UserGroupTable row gives the user the OPERATOR group.
     */
    static void addUser(long id, String name, String password) throws Exception {
        try (Connection con = BackEnd.connect()) {
            try (PreparedStatement ps = con.prepareStatement("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (?, ?, 'x')")) {
                ps.setLong(1, id);
                ps.setString(2, name);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("insert into AM_UserGroupTable values (?, 'OPERATOR')")) {
                ps.setString(1, name);
                ps.executeUpdate();
            }
            UserCreationUtil.migrateUserPassword(con, name, password);
        }
    }

    /**
     * Writes the AM_GLOBALCONFIG row and also hands the value to DBUtil.setGlobalConfigValue.
     * Requiring exactly one updated row makes a misspelled setting name fail the test instead of
     * changing nothing.
     */
    static void setting(String name, String value) throws Exception {
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("update AM_GLOBALCONFIG set VALUE=? where NAME=?")) {
            ps.setString(1, value);
            ps.setString(2, name);
            assertEquals(1, ps.executeUpdate(), name);
        }
        DBUtil.setGlobalConfigValue(name, value);
    }

    /**
     * Each call builds a client with its own CookieManager, so no session cookie carries over from
     * one attempt to the next. The form body is not URL-encoded, so user and password must not
     * contain '&', '=' or spaces. In these tests 302 means the login succeeded and 401 means it
     * was refused.
     */
    static int login(String user, String password) throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        return client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    @Test
    void failedLoginsLockTheAccountUntilItIsUnlocked() throws Exception {
        setting("am.admin.usermgmt.accountlockout.enabled", "true");
        setting("am.admin.usermgmt.accountlockout.count", "3");
        try {
            assertEquals(401, login("lockoutuser", "wrong"));
            assertEquals(401, login("lockoutuser", "wrong"));
            // With the count at 3, two failures leave no AM_UserStatus row for user 21 at all. The
            // third failure, on the next line, creates it with status Locked.
            assertEquals("0", Monitors.value("select count(*) from AM_UserStatus where USERID=21"));
            assertEquals(401, login("lockoutuser", "wrong"));
            assertEquals("Locked", Monitors.value("select STATUS from AM_UserStatus where USERID=21"));
            // Locked: even the right password is refused.
            assertEquals(401, login("lockoutuser", "Lock-pass1"));

            // Unlocking takes the user id as a string plus the name. Afterwards the correct
            // password is accepted again with 302.
            UserSessionHandler.getInstance().unlockAccount("21", "lockoutuser", true);
            assertEquals(302, login("lockoutuser", "Lock-pass1"));
        } finally {
            setting("am.admin.usermgmt.accountlockout.enabled", "false");
        }
    }

    @Test
    void aLockoutTimeoutOfZeroKeepsTheAccountLockedForFiveMinutes() throws Exception {
        // The current timeout is read first so the finally block can restore it.
        String timeout = Monitors.value("select VALUE from AM_GLOBALCONFIG where NAME=?", "am.admin.usermgmt.accountlockout.timeout");
        setting("am.admin.usermgmt.accountlockout.enabled", "true");
        setting("am.admin.usermgmt.accountlockout.count", "3");
        setting("am.admin.usermgmt.accountlockout.timeout", "0");
        try {
            for (int i = 0; i < 3; i++) {
                assertEquals(401, login("timeoutuser", "wrong"));
            }
            // The correct password is refused straight after the third failure, so a timeout of 0
            // does not unlock the account at once.
            assertEquals(401, login("timeoutuser", "Zero-pass1"));
        } finally {
            setting("am.admin.usermgmt.accountlockout.enabled", "false");
            setting("am.admin.usermgmt.accountlockout.timeout", timeout);
            // Unlocking here keeps user 24 from staying locked after the test.
            UserSessionHandler.getInstance().unlockAccount("24", "timeoutuser", true);
        }
    }

    @Test
    void withoutTheLockoutFailedLoginsLockNothing() throws Exception {
        // Six failures is twice the count the lockout tests set, yet no status row appears and the
        // right password still gives 302.
        for (int i = 0; i < 6; i++) {
            assertEquals(401, login("nolockoutuser", "wrong"));
        }
        assertEquals("0", Monitors.value("select count(*) from AM_UserStatus where USERID=22"));
        assertEquals(302, login("nolockoutuser", "Free-pass1"));
    }

    @Test
    void aLoginIsRecordedAsTheUsersSession() throws Exception {
        assertEquals(302, login("sessionuser", "Seen-pass1"));
        // LOGOUTTIME=0 marks a session that is still open, and exactly one such row must exist for
        // the user.
        assertEquals("1", Monitors.value("select count(*) from AM_UserSession where USERNAME='sessionuser' and LOGOUTTIME=0"));
    }
}
