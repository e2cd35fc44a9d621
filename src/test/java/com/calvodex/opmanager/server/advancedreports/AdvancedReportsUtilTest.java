/*
 * Runs AdvancedReportsUtil.generateReport against rows inserted once before all methods: three
 * monitors, a group and down-time records, all timed from one clock reading. Each report is
 * described by four string parameters: JSON for the columns per table id, for the filters and
 * their time period, and for the header order, plus the report name. The result map carries the
 * name, the display headers and one row map per monitor, keyed by the lower-cased header. Other
 * methods check that bad operators, patterns and queries are refused with JSONException.
 */
package com.calvodex.opmanager.server.advancedreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Advanced reports of module 7 as conf/AdvancedReports/AdvancedReportsConfig.xml defines it:
 * the columns chosen by component, filtered, with the availability of the period computed from the
 * monitors' down times.
 */
class AdvancedReportsUtilTest {

    /**
     * One hour in milliseconds, 3,600,000, so the creation and down times below read as hours
     * before now.
     */
    private static final long HOUR = 60L * 60 * 1000;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect()) {
            // These monitors were created 400 hours ago, so each existed through the whole
            // 168-hour period and availability is measured over all of it.
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000401L, "app-a", "Linux", "app-a", now - 400 * HOUR);
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000402L, "app-b", "Linux", "app-b", now - 400 * HOUR);
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000403L, "tc-a", "Tomcat-server", "tc-a", now - 400 * HOUR);
            // The HAI row is the group; it has no creation time and fails the Linux filter, so it
            // matters only to the pattern filter further down.
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (?,?,?,?)", 10000404L, "All apps", "HAI", "All apps");
            // Only app-a has a resolved host, which is why app-b's host name shows as "-".
            update(con, "insert into AM_RESOLVED_HOSTS (RESOURCEID,HOSTNAME,IPADDRESS) values (?,?,?)", 10000401L, "app-a.example.com", "10.0.4.1");
            // app-a was down 1 hour 3 days ago, and 2 hours 20 days ago (outside the last 7 days);
            // app-b has been down for the last hour.
            update(con, "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE) values (?,?,?,1)", 10000401L, now - 72 * HOUR, now - 71 * HOUR);
            // This outage ended 478 hours ago, before the 168-hour window opened, so it must not
            // count.
            update(con, "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE) values (?,?,?,1)", 10000401L, now - 480 * HOUR, now - 478 * HOUR);
            // An UPTIME of 0 marks an outage that is still open; counted up to now it lasts one
            // hour, so the monitor was up 167 of 168 hours.
            update(con, "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE) values (?,?,0,1)", 10000402L, now - HOUR);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void reportOfTheChosenColumnsWithTheAvailabilityOfItsPeriod() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Keys are table ids: 1 gives name and type, 2 gives the host name, and 1001 gives the
        // computed availability.
        params.put("selectedColumns", "{\"1\":[\"DISPLAYNAME\",\"TYPE\"],\"2\":[\"HOSTNAME\"],\"1001\":[\"AVAILABILITY\"]}");
        // The one filter, TYPE = Linux, drops tc-a and the group, which leaves the two Linux
        // monitors.
        params.put("filtersData", "{\"timePeriod\":\"1\",\"filterCount\":\"1\",\"filters\":{\"1\":[{\"filterId\":\"1\",\"columnName\":\"TYPE\",\"operator\":\"=\",\"value\":\"Linux\"}]}}");
        // Headers follow this list, not the order of the column JSON; each entry becomes one
        // display header in the check below.
        params.put("headerSequence", "[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"},{\"tableId\":\"1\",\"value\":\"TYPE\"},{\"tableId\":\"2\",\"value\":\"HOSTNAME\"},{\"tableId\":\"1001\",\"value\":\"AVAILABILITY\"}]");
        params.put("name", "Linux availability");
        Map report = new AdvancedReportsUtil().generateReport(params);

        assertEquals("Linux availability", report.get("name"));
        assertEquals(List.of("Monitor Name", "Monitor Type", "Host Name", "Availability %"), report.get("headers"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) report.get("result");
        assertEquals(2, rows.size(), String.valueOf(rows));
        // The rows are expected in the order app-a, then app-b.
        Map<String, Object> appA = rows.get(0);
        assertEquals("app-a", appA.get("monitor name"), appA.toString());
        assertEquals("app-a.example.com", appA.get("host name"));
        // 1 hour down in the last 7 days (168 hours).
        assertEquals("99.4", String.valueOf(appA.get("availability %")));
        Map<String, Object> appB = rows.get(1);
        assertEquals("-", appB.get("host name"));
        assertEquals("99.4", String.valueOf(appB.get("availability %")));
        // The report must leave no table behind whose name starts with am_advreport_avail_.
        assertTrue(noAvailabilityTablesLeft());
    }

    @Test
    void filtersAreCheckedBeforeAnyQuery() throws Exception {
        // An operator outside the accepted set throws JSONException; an accepted one comes back
        // unchanged.
        assertThrows(JSONException.class, () -> AdvancedReportsUtil.validateFilterOperator("; drop table x"));
        assertEquals(">", AdvancedReportsUtil.validateFilterOperator(">"));
        AdvancedReportsUtil util = new AdvancedReportsUtil();
        // isValidQuery must reject a query that names DBPoll and one that carries a "--" comment.
        assertTrue(!util.isValidQuery("SELECT 1 FROM DBPoll"));
        assertTrue(!util.isValidQuery("SELECT 1 -- x"));

        Map<String, String> params = new HashMap<>();
        params.put("selectedColumns", "{\"1\":[\"DISPLAYNAME\"]}");
        // The filter pattern ends in "; DELETE", so the whole report must fail with JSONException
        // rather than run.
        params.put("filtersData", "{\"filterCount\":\"2\",\"filtersPattern\":\"1 OR 2; DELETE\",\"filters\":{\"1\":[{\"filterId\":\"1\",\"columnName\":\"TYPE\",\"operator\":\"=\",\"value\":\"Linux\"},{\"filterId\":\"2\",\"columnName\":\"DISPLAYNAME\",\"operator\":\"contains\",\"value\":\"tc\"}]}}");
        params.put("headerSequence", "[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"}]");
        assertThrows(JSONException.class, () -> new AdvancedReportsUtil().generateReport(params));

        // The same two filters, but with TYPE = HAI and a clean pattern, "1 OR 2".
        params.put("filtersData", "{\"filterCount\":\"2\",\"filtersPattern\":\"1 OR 2\",\"filters\":{\"1\":[{\"filterId\":\"1\",\"columnName\":\"TYPE\",\"operator\":\"=\",\"value\":\"HAI\"},{\"filterId\":\"2\",\"columnName\":\"DISPLAYNAME\",\"operator\":\"contains\",\"value\":\"tc\"}]}}");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) new AdvancedReportsUtil().generateReport(params).get("result");
        // The pattern joins the filters after the module's condition (no monitor groups): no
        // group matches, the Tomcat server does.
        assertEquals(1, rows.size(), String.valueOf(rows));
        // tc-a matches only filter 2, because its name contains "tc"; neither Linux monitor
        // matches either filter.
        assertEquals("tc-a", rows.get(0).get("monitor name"));
    }

    @Test
    void aFilterOfAnUnsupportedOperatorStopsTheReportInsteadOfBeingLeftOut() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("selectedColumns", "{\"1\":[\"DISPLAYNAME\"]}");
        // "between" is not an accepted operator; if the filter were silently dropped, every
        // monitor would be returned, so the report must throw instead.
        params.put("filtersData", "{\"filterCount\":\"1\",\"filters\":{\"1\":[{\"filterId\":\"1\",\"columnName\":\"TYPE\",\"operator\":\"between\",\"value\":\"Linux\"}]}}");
        params.put("headerSequence", "[{\"tableId\":\"1\",\"value\":\"DISPLAYNAME\"}]");
        assertThrows(JSONException.class, () -> new AdvancedReportsUtil().generateReport(params));
    }

    private static boolean noAvailabilityTablesLeft() throws Exception {
        // Counts the matching tables by name through information_schema.
        try (Connection con = BackEnd.connect(); PreparedStatement ps = con.prepareStatement("select count(*) from information_schema.tables where table_name like 'am_advreport_avail_%'"); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1) == 0;
        }
    }

    /**
     * Binds each value to the placeholder in the same position (JDBC counts from 1) with
     * setObject, so longs and strings keep their Java types; it closes the statement but leaves
     * the connection open for the caller.
     */
    private static void update(Connection con, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
