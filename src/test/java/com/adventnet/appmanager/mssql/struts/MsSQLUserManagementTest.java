/*
 * Drives the login actions over HTTP the way a signed-in browser would, against the web server of
 * a back end started once for the class. start() seeds an OPERATOR account and a monitor row with
 * id 10112001. login() gives each user its own cookie-holding client, action() builds the GET for
 * the action, and setting() writes the allowAdminToManageSQLUser switch. All tests share that back
 * end and database, so rows and switch values written by one test stay for the others, and each
 * test sets the switch itself before relying on it. The last two tests add a monitor against a
 * server started by SqlServerStandIn.start, wait for its scheduling, then check the statements
 * that server received and the rows left in AM_MSSQL_USERSLIST.
 */
package com.adventnet.appmanager.mssql.struts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.SqlServerStandIn;

/**
 * The SQL Server login actions (/MsSQLUserManagement.do, method usermanagementactions) on
 * the web server that the back end started, signed in by the form login: who may use them, and
 * the answer when the monitored server cannot be reached.
 */
class MsSQLUserManagementTest {

    @BeforeAll
    static void start() throws Exception {
        // The back end must be running before BackEnd.connect can hand out a connection for
        // seeding.
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // The row is written with 'x' as PASSWORD, and only afterwards is
            // UserCreationUtil.migrateUserPassword given mssqlpass, the password login() later
            // sends, so this insert has to come first.
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (13, 'mssqlop', 'x')");
            // The OPERATOR group is what the first test relies on when it expects this user to be
            // sent to AccessRestricted.jsp.
            st.execute("insert into AM_UserGroupTable values ('mssqlop', 'OPERATOR')");
            UserCreationUtil.migrateUserPassword(con, "mssqlop", "mssqlpass");
            // 10112001 is the id the three-argument action() uses, and the second test sends this
            // row's DISPLAYNAME sql1 in place of that number.
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10112001, '127.0.0.1_1', 'MSSQL-DB-server', 'sql1')");
        }
    }

    static HttpClient login(String user, String password) throws Exception {
        // A CookieManager per client keeps the session cookie from the form login for the later
        // action requests, and stops the admin and operator sessions from mixing.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // User and password are concatenated into the form body without URL encoding, which only
        // works for names and passwords without '&', '=' or spaces, as all of these are.
        int status = client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
        // A 302 from j_security_check is taken as a successful sign-in; any other status fails the
        // test here, before any action is sent.
        assertEquals(302, status);
        return client;
    }

    static HttpResponse<String> action(HttpClient client, String users, String action) throws Exception {
        return action(client, 10112001, users, action);
    }

    static HttpResponse<String> action(HttpClient client, int resourceId, String users, String action) throws Exception {
        // selectedusers joins login names with _DEL_ (for example app1_DEL_app2) and is placed in
        // the URL unencoded, so callers must percent-encode characters such as ']' themselves.
        // sqlVersion is always sql2019.
        return client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/MsSQLUserManagement.do?method=usermanagementactions&resourceid=" + resourceId + "&sqlVersion=sql2019&selectedusers="
                + users + "&useraction=" + action))).build(), HttpResponse.BodyHandlers.ofString());
    }

    static void setting(String name, String value) throws Exception {
        // The value is passed to both DBUtil.insertOrUpdateGlobalConfigValue and
        // DBUtil.setGlobalConfigValue.
        DBUtil.insertOrUpdateGlobalConfigValue(name, value);
        DBUtil.setGlobalConfigValue(name, value);
    }

    @Test
    void onlyAnAdminAllowedToManageLoginsReachesTheServer() throws Exception {
        HttpClient admin = login("admin", "admin");
        // With the switch false, even the admin session is redirected to AccessRestricted.jsp.
        setting("allowAdminToManageSQLUser", "false");
        HttpResponse<String> res = action(admin, "app1", "disable");
        assertEquals(302, res.statusCode());
        // orElse("") turns a missing Location header into a failed endsWith check instead of an
        // exception.
        assertTrue(res.headers().firstValue("Location").orElse("").endsWith("/jsp/formpages/AccessRestricted.jsp"));

        // The operator is checked while the switch is still false and gets the same redirect.
        res = action(login("mssqlop", "mssqlpass"), "app1", "disable");
        assertTrue(res.headers().firstValue("Location").orElse("").endsWith("/jsp/formpages/AccessRestricted.jsp"));

        setting("allowAdminToManageSQLUser", "true");
        // No SQL Server answers for this monitor: the action says so and changes nothing.
        res = action(admin, "app1_DEL_app2", "disable");
        assertEquals(200, res.statusCode());
        // The trimmed body must equal the localized text for am.unabletoconnect.mssql exactly.
        assertEquals(FormatUtil.getString("am.unabletoconnect.mssql"), res.body().trim());
    }

    @Test
    void anActionOnAResourceIdThatIsNoNumberIsNotReportedDone() throws Exception {
        // The switch is turned on so that the only thing wrong with this request is the
        // resourceid.
        setting("allowAdminToManageSQLUser", "true");
        HttpResponse<String> res = login("admin", "admin").send(HttpRequest.newBuilder(URI.create(BackEnd.webURL(
                "/MsSQLUserManagement.do?method=usermanagementactions&resourceid=sql1&sqlVersion=sql2019&selectedusers=app1&useraction=disable"))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, res.statusCode());
        // The expected text is the error message formatted with the action name "disable"; the
        // body is passed as the assertion message so a failure shows what came back.
        assertTrue(res.body().startsWith(FormatUtil.getString("am.webclient.mssql.userdetails.action.errormsg", new String[] {"disable"})), res.body());
    }

    /**
     * With a SQL Server monitor added on the SQL Server stand-in: disabling logins runs ALTER
     * LOGIN for each login the server has, marks those that it altered disabled in
     * AM_MSSQL_USERSLIST and reports the one that it refused; a login the server lacks is left.
     */
    @Test
    void disablingLoginsAltersThoseTheServerHas() throws Exception {
        // Port 0 is passed and the port in use is read back through sql.port(). The script accepts
        // the monitor/Mon1tor! login given to addHost, returns a row for the lookups naming app1
        // and sa, a columns-only answer for other server_principals queries, and error 15151 for
        // ALTER LOGIN on sa.
        SqlServerStandIn sql = SqlServerStandIn.start(0, String.join("\n", "login monitor Mon1tor!",
                "when sys.dm_os_performance_counters", "columns object_name", "row SQLServer:Buffer Manager",
                "when server_principals where name= n'app1'", "columns name", "row app1",
                "when server_principals where name= n'sa'", "columns name", "row sa",
                "when server_principals", "columns name",
                "when alter login [sa]", "error 15151 Cannot alter the login 'sa', because it does not exist or you do not have permission."));
        // The finally block stops the scripted server even when an assertion fails.
        try {
            Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-users", "127.0.0.1", sql.port(), 5, Map.of("username", "monitor", "password", "Mon1tor!"));
            assertTrue(added.resourceId > 0, added.log);
            // the monitor's collection settings are made when its scheduling has begun (DCSTARTED 2)
            long end = System.currentTimeMillis() + 120000;
            while (!"2".equals(Monitors.value("select DCSTARTED from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId)) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
                for (String user : new String[] {"app1", "sa", "ghost"}) {
                    // Each of the three logins starts with STATUS '0'. Only ghost gets no row from
                    // the script.
                    st.execute("insert into AM_MSSQL_USERSLIST (RESOURCEID, USERNAME, STATUS) values (" + added.resourceId + ", '" + user + "', '0')");
                }
            }
            setting("allowAdminToManageSQLUser", "true");
            HttpResponse<String> res = action(login("admin", "admin"), added.resourceId, "app1_DEL_sa_DEL_ghost", "disable");
            assertEquals(200, res.statusCode());
            // The refusal text is compared in the form AMSecurityUtil.encodeHTML gives it, since
            // that is how it appears in the response body.
            assertTrue(res.body().contains(AMSecurityUtil.encodeHTML("Cannot alter the login 'sa'")), res.body());
            List<String> received = sql.received();
            assertTrue(received.contains("ALTER LOGIN [app1] DISABLE"), String.valueOf(received));
            assertTrue(received.contains("ALTER LOGIN [sa] DISABLE"), String.valueOf(received));
            assertTrue(received.stream().noneMatch(q -> q.contains("[ghost]")), String.valueOf(received));
            // Only app1, which the server altered without error, moves to STATUS 1; sa stays 0
            // because its ALTER failed, and ghost stays 0 because no ALTER was sent for it.
            assertEquals("1", Monitors.value("select STATUS from AM_MSSQL_USERSLIST where RESOURCEID=? and USERNAME='app1'", (long) added.resourceId));
            assertEquals("0", Monitors.value("select STATUS from AM_MSSQL_USERSLIST where RESOURCEID=? and USERNAME='sa'", (long) added.resourceId));
            assertEquals("0", Monitors.value("select STATUS from AM_MSSQL_USERSLIST where RESOURCEID=? and USERNAME='ghost'", (long) added.resourceId));
        } finally {
            sql.stop();
        }
    }

    /**
     * Deleting a login whose name holds a closing bracket drops it on the server by its
     * bracketed name and removes its row from AM_MSSQL_USERSLIST.
     */
    @Test
    void deletingALoginWithABracketRemovesItsRow() throws Exception {
        // The lookup names the login with its bracket as is, app]1, inside the N'' literal.
        SqlServerStandIn sql = SqlServerStandIn.start(0, String.join("\n", "login monitor Mon1tor!",
                "when sys.dm_os_performance_counters", "columns object_name", "row SQLServer:Buffer Manager",
                "when server_principals where name= n'app]1'", "columns name", "row app]1",
                "when server_principals", "columns name"));
        try {
            Monitors.Added added = Monitors.addHost("MSSQL-DB-server", "MSSQLDB", "sql-users-del", "127.0.0.1", sql.port(), 5, Map.of("username", "monitor", "password", "Mon1tor!"));
            assertTrue(added.resourceId > 0, added.log);
            long end = System.currentTimeMillis() + 120000;
            while (!"2".equals(Monitors.value("select DCSTARTED from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId)) && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
                st.execute("insert into AM_MSSQL_USERSLIST (RESOURCEID, USERNAME, STATUS) values (" + added.resourceId + ", 'app]1', '0')");
            }
            setting("allowAdminToManageSQLUser", "true");
            // %5D is the percent-encoding of ']', so the action receives the login name app]1.
            HttpResponse<String> res = action(login("admin", "admin"), added.resourceId, "app%5D1", "delete");
            assertEquals(200, res.statusCode());
            // The closing bracket is doubled inside the bracketed name, so app]1 stays one
            // identifier in DROP LOGIN.
            assertTrue(sql.received().contains("DROP LOGIN [app]]1]"), String.valueOf(sql.received()));
            // A count of 0 shows that the row was deleted, not just marked.
            assertEquals("0", Monitors.value("select count(*) from AM_MSSQL_USERSLIST where RESOURCEID=? and USERNAME='app]1'", (long) added.resourceId));
        } finally {
            sql.stop();
        }
    }
}
