/*
 * Raises a critical alarm on a MySQL monitor of the local MariaDB server and checks that both SQL
 * query actions mapped to it run on that server: one returns a result table and the other is
 * refused. The attribute, threshold, mail and query action rows are inserted directly, the cache
 * is loaded with them, and applyThreshold raises the alarm. The page helper then polls the
 * ExecuteQuery directory for each result page, and the test ends by waiting for the actions' mail.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SQL query action (type 10) as the running back end takes it: an alarm of a MySQL monitor
 * (added by discovery, on this machine's MariaDB, user apm / apm) runs the action's query on the
 * monitored server with the monitor's login, writes the result table to a page under
 * working/Debug-Info and sends the action's mail.
 */
class QueryActionTest {

    /**
     * One attribute ID shared by the attribute row, its threshold mapping, both action mappings
     * and the cache key.
     */
    static final int ATTR = 900101;
    /**
     * Random tag placed in the monitor name, the query's output and the mail subject, so each
     * check finds only this run's output.
     */
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void alarmRunsTheQueryOnTheMonitoredServerAndMailsTheResult() throws Exception {
        Map<String, String> login = new HashMap<>();
        login.put("username", "apm");
        login.put("password", "apm");
        login.put("instance", "mysql");
        login.put("useSSL", "false");
        login.put("mysqlDriverType", "mariadbdriver");
        // Discovery adds the monitor at port 3306 with the MariaDB driver and the apm login, which
        // the query actions reuse.
        Monitors.Added db = Monitors.addHost("MYSQL-DB-server", "MYSQLDB", "mariadb-query-" + TAG, "127.0.0.1", 3306, 5, login);
        assertTrue(db.resourceId > 0, db.log);
        // Waits up to three minutes for the first poll before the actions are configured.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(db.resourceId, 180000));
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (" + ATTR + ",'MYSQL-DB-server','Waiting',0,'Waiting sessions','')");
            // Critical above 9, warning above 5; the value 12 applied below is therefore critical.
            st.execute("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values (900101,'waiting',1,'GT',9,'Too many waiting','GT',5,'Waiting','LE',5,'Fine')");
            st.execute("insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values (" + db.resourceId + "," + ATTR + ",900101)");
            st.execute("insert into AM_MAILSETTINGS (ID,HOST,PORT) values (1,'localhost','25')");
            st.execute("insert into AM_EMAILACTION (ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,APPENDMESSAGE) values (900102,'apm@localhost','root+" + TAG + "@localhost','Query " + TAG + "','Query result',1,1)");
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900101,'query',10)");
            // A prepared statement keeps the quotes inside the query text from ending the insert's
            // own string literal.
            try (PreparedStatement ps = con.prepareStatement("insert into AM_QUERYACTIONS (ID,EMAIL_ACTION_ID,QUERY) values (900101,900102,?)")) {
                // @@version names MariaDB on this server, and the tag comes back as a second
                // column, so one row of the page must show both cells.
                ps.setString(1, "select @@version as SERVER, '" + TAG + "' as TAG");
                ps.executeUpdate();
            }
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + db.resourceId + "," + ATTR + ",1,900101)");
            // a query the server refuses: its page holds the server's error
            st.execute("insert into AM_ACTIONPROFILE (ID,NAME,TYPE) values (900103,'badquery',10)");
            try (PreparedStatement ps = con.prepareStatement("insert into AM_QUERYACTIONS (ID,EMAIL_ACTION_ID,QUERY) values (900103,900102,?)")) {
                ps.setString(1, "select 1 from nosuchtable_" + TAG);
                ps.executeUpdate();
            }
            // Both query actions are mapped to the same attribute at severity 1, so one critical
            // alarm runs both, and both use mail action 900102.
            st.execute("insert into AM_ATTRIBUTEACTIONMAPPER (ID,ATTRIBUTE,SEVERITY,ACTIONID) values (" + db.resourceId + "," + ATTR + ",1,900103)");
        }
        AMCacheHandler.setThresholdProfileinCache("900101");
        AMCacheHandler.setThresholdconfiguration(db.resourceId + "_" + ATTR);
        // Rounded down to a whole second, so 12345 becomes 12000. A page written in the same
        // second still passes the lastModified filter on a file system that keeps whole seconds.
        long raised = System.currentTimeMillis() / 1000 * 1000;
        assertEquals(1, new AMThresholdApplier().applyThreshold(db.resourceId, ATTR, 12L, System.currentTimeMillis()));

        // the result pages of the queries, written on the monitored server's name
        String page = page(db.resourceId, raised, "whitegrayborder");
        // The first result row: a cell whose text contains MariaDB, followed directly by a cell
        // holding the tag.
        assertTrue(page.matches("(?s).*<td class='whitegrayborder'>[^<]*MariaDB[^<]*</td><td class='whitegrayborder'>" + TAG + "</td>.*"), page);
        // The refused page is found by the server's error text, with its apostrophes written as
        // &#39;.
        String refused = page(db.resourceId, raised, "nosuchtable_" + TAG + "&#39; doesn&#39;t exist");
        // The refused page has no result cells.
        assertTrue(!refused.contains("whitegrayborder"), refused);
        AlarmActionsTest.waitForMail("Query " + TAG);
    }

    /** The result page of a query action of the monitor, written since the time, that holds the text. */
    static String page(int resourceId, long since, String text) throws Exception {
        // Result pages are read from Debug-Info/ExecuteQuery under the back end's root.
        File pages = new File(BackEnd.root(), "Debug-Info" + File.separator + "ExecuteQuery");
        return AlarmActionsTest.waitFor(() -> {
            // Keeps only files whose name holds the resource ID between underscores and that were
            // modified at or after since. listFiles gives null while the directory does not exist
            // yet, and the loop allows for that.
            File[] found = pages.listFiles(file -> file.getName().contains("_" + resourceId + "_") && file.lastModified() >= since);
            for (int i = 0; found != null && i < found.length; i++) {
                String page = AlarmActionsTest.read(found[i].toPath());
                // Both actions write a page for the same monitor, so the text picks the wanted
                // one.
                if (page.contains(text)) {
                    return page;
                }
            }
            // null makes waitFor poll again.
            return null;
        }, "query result page with " + text);
    }
}
