package com.adventnet.appmanager.mssql.struts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.startnms.BackEnd;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * W12: the SQL Server login actions (/MsSQLUserManagement.do, method usermanagementactions) on
 * the web server that the back end started, signed in by the form login: who may use them, and
 * the answer when the monitored server cannot be reached.
 */
class MsSQLUserManagementTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD) values (13, 'w12op', 'x')");
            st.execute("insert into AM_UserGroupTable values ('w12op', 'OPERATOR')");
            UserCreationUtil.migrateUserPassword(con, "w12op", "w12pass");
            st.execute("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME) values (10112001, '127.0.0.1_1', 'MSSQL-DB-server', 'sql1')");
        }
    }

    static HttpClient login(String user, String password) throws Exception {
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        int status = client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/j_security_check")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("j_username=" + user + "&j_password=" + password)).build(), HttpResponse.BodyHandlers.ofString()).statusCode();
        assertEquals(302, status);
        return client;
    }

    static HttpResponse<String> action(HttpClient client, String users, String action) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(BackEnd.webURL("/MsSQLUserManagement.do?method=usermanagementactions&resourceid=10112001&sqlVersion=sql2019&selectedusers="
                + users + "&useraction=" + action))).build(), HttpResponse.BodyHandlers.ofString());
    }

    static void setting(String name, String value) throws Exception {
        DBUtil.insertOrUpdateGlobalConfigValue(name, value);
        DBUtil.setGlobalConfigValue(name, value);
    }

    @Test
    void onlyAnAdminAllowedToManageLoginsReachesTheServer() throws Exception {
        HttpClient admin = login("admin", "admin");
        setting("allowAdminToManageSQLUser", "false");
        HttpResponse<String> res = action(admin, "app1", "disable");
        assertEquals(302, res.statusCode());
        assertTrue(res.headers().firstValue("Location").orElse("").endsWith("/jsp/formpages/AccessRestricted.jsp"));

        res = action(login("w12op", "w12pass"), "app1", "disable");
        assertTrue(res.headers().firstValue("Location").orElse("").endsWith("/jsp/formpages/AccessRestricted.jsp"));

        setting("allowAdminToManageSQLUser", "true");
        // No SQL Server answers for this monitor: the action says so and changes nothing.
        res = action(admin, "app1_DEL_app2", "disable");
        assertEquals(200, res.statusCode());
        assertEquals(FormatUtil.getString("am.unabletoconnect.mssql"), res.body().trim());
    }
}
