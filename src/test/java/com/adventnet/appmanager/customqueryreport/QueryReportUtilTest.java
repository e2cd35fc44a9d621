/*
 * Seeds three managed objects and report definitions directly into the database through the update
 * and report helpers, then drives getReportConfig and getReportData against them. Report 1 is the
 * working case. Reports 2, 3 and 5 each break one rule of placeholder or query handling, and
 * report 4 has a details row but no query row. The resource ids 10000201 to 10000203 lie inside
 * the id range that report 1 filters on, so other rows in AM_ManagedObject cannot reach its
 * result. Report 5 is inserted inside its own test and uses an id that setup leaves free.
 */
package com.adventnet.appmanager.customqueryreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Custom query reports (AM_REPORT_DETAILS_1002 / AM_REPORT_PARAMS_1002): the stored query with its
 * placeholders filled in, run on the read-only connection, and its rows.
 */
class QueryReportUtilTest {

    /**
     * Used to backdate CREATIONTIME in epoch milliseconds. One day back puts app-1 and mail inside
     * a seven-day window; twenty days back puts app-2 outside it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        long now = System.currentTimeMillis();
        try (Connection con = BackEnd.connect()) {
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000201L, "app-1", "Tomcat-server", "app-1", now - DAY);
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000202L, "app-2", "Tomcat-server", "app-2", now - 20 * DAY);
            update(con, "insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME,CREATIONTIME) values (?,?,?,?,?)", 10000203L, "mail", "MAIL-server", "mail", now - DAY);
            // The "$type" row's JSON names the placeholder "type", and its value is a query
            // returning app-2's TYPE, Tomcat-server, which fills {{type}}. {{LAST_7_DAYS}} has no
            // params row of its own, yet the query still runs with it filled.
            report(con, 1, "New Tomcat servers", "Tomcat servers added in the last 7 days",
                    "SELECT DISPLAYNAME AS \"Name\", TYPE AS \"Type\" FROM AM_ManagedObject WHERE TYPE = '{{type}}' AND CREATIONTIME >= {{LAST_7_DAYS}} AND RESOURCEID BETWEEN 10000200 AND 10000299 ORDER BY DISPLAYNAME",
                    "$type", "{\"name\":\"type\",\"value\":\"SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID = 10000202\"}");
            // The placeholder query returns one row with two columns, which breaks the one-value
            // rule.
            report(con, 2, "Two columns", null, "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE DISPLAYNAME = '{{both}}'",
                    "$both", "{\"name\":\"both\",\"value\":\"SELECT DISPLAYNAME, TYPE FROM AM_ManagedObject WHERE RESOURCEID = 10000201\"}");
            // A DELETE stored as the report query, with no placeholder. It must be rejected, and
            // the mail row it targets must still exist afterwards.
            report(con, 3, "Changes data", null, "DELETE FROM AM_ManagedObject WHERE RESOURCEID = 10000203", null, null);
            // Only a details row is written; with no "query" row in AM_REPORT_PARAMS_1002,
            // getReportConfig has to fail.
            update(con, "insert into AM_REPORT_DETAILS_1002 (REPORTID,NAME,DESCRIPTION) values (?,?,?)", 4L, "No query", null);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void reportRunsItsQueryWithThePlaceholdersFilledIn() throws Exception {
        QueryReportConfigDTO config = QueryReportUtil.getReportConfig(1);
        assertEquals("New Tomcat servers", config.getReportName());
        // Only the "$type" row counts as a placeholder; LAST_7_DAYS adds none.
        assertEquals(1, config.getPlaceHolders().size());

        QueryReportResponseDTO response = QueryReportUtil.getReportData(config);
        // Only the prefix is compared, because the value filled in after CREATIONTIME >= depends
        // on the current time.
        assertTrue(response.getDisplayQuery().startsWith("SELECT DISPLAYNAME AS \"Name\", TYPE AS \"Type\" FROM AM_ManagedObject WHERE TYPE = 'Tomcat-server' AND CREATIONTIME >= "), response.getDisplayQuery());
        Map<String, Object> table = response.convertToMap();
        // The header order follows the column aliases in the order of the select list.
        assertEquals(List.of("Name", "Type"), table.get("headerOrder"));
        // app-2 was added 20 days ago, mail is no Tomcat server.
        assertEquals(List.of(Map.of("Name", "app-1", "Type", "Tomcat-server")), table.get("dataRows"));
        assertEquals("Tomcat servers added in the last 7 days", ((Map<?, ?>) table.get("properties")).get("reportDescription"));
    }

    @Test
    void placeholdersOfMoreThanOneValueQueriesThatChangeDataAndMissingQueriesFail() {
        RuntimeException twoColumns = assertThrows(RuntimeException.class, () -> QueryReportUtil.getReportData(QueryReportUtil.getReportConfig(2)));
        assertTrue(twoColumns.getMessage().startsWith("Placeholder query should return only one value"), twoColumns.getMessage());

        RuntimeException delete = assertThrows(RuntimeException.class, () -> QueryReportUtil.getReportData(QueryReportUtil.getReportConfig(3)));
        // The DELETE fails with the generic fetch error, and countMail reading 1 shows that no row
        // was removed.
        assertTrue(delete.getMessage().startsWith("Error while fetching query results"), delete.getMessage());
        assertEquals(1, countMail());

        assertThrows(RuntimeException.class, () -> QueryReportUtil.getReportConfig(4));
        // A block comment in the query text counts as restricted, so the check returns false.
        assertTrue(!QueryReportUtil.isValidQueryWithoutRestrictedCharacters("SELECT 1 /* note */"));
    }

    @Test
    void placeholderOfMoreThanOneRowFails() throws Exception {
        try (Connection con = BackEnd.connect()) {
            // The placeholder query returns one column but two rows, the types of app-1 and mail,
            // which breaks the same one-value rule as the two-column case.
            report(con, 5, "Two rows", null, "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE TYPE = '{{type}}'",
                    "$type", "{\"name\":\"type\",\"value\":\"SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID IN (10000201, 10000203) ORDER BY RESOURCEID\"}");
        }
        RuntimeException twoRows = assertThrows(RuntimeException.class, () -> QueryReportUtil.getReportData(QueryReportUtil.getReportConfig(5)));
        assertTrue(twoRows.getMessage().startsWith("Placeholder query should return only one value"), twoRows.getMessage());
    }

    /**
     * Uses its own connection and wraps any failure in an AssertionError, so the test that calls
     * it needs no throws clause.
     */
    private static long countMail() {
        try (Connection con = BackEnd.connect();
                PreparedStatement ps = con.prepareStatement("select count(*) from AM_ManagedObject where RESOURCEID=?")) {
            ps.setLong(1, 10000203L);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes one details row and one "query" params row; a second params row keyed by
     * placeholderKey is added only when that key is non-null, which is why reports 3 has only its
     * query.
     */
    private static void report(Connection con, long id, String name, String description, String query, String placeholderKey, String placeholder) throws Exception {
        update(con, "insert into AM_REPORT_DETAILS_1002 (REPORTID,NAME,DESCRIPTION) values (?,?,?)", id, name, description);
        update(con, "insert into AM_REPORT_PARAMS_1002 (REPORTID,KEYCOLUMN,VALUECOLUMN) values (?,?,?)", id, "query", query);
        if (placeholderKey != null) {
            update(con, "insert into AM_REPORT_PARAMS_1002 (REPORTID,KEYCOLUMN,VALUECOLUMN) values (?,?,?)", id, placeholderKey, placeholder);
        }
    }

    /**
     * Binds each value in order to the markers 1 to n with setObject, so the bound types follow
     * the Java values, Long for ids and String for names.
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
