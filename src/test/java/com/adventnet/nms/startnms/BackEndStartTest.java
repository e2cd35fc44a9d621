package com.adventnet.nms.startnms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.server.framework.MonitorsAdder;
import com.adventnet.appmanager.server.startup.StartServer;
import com.adventnet.nms.util.NmsUtil;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The back end on PostgreSQL, from where the start goes on after its licence check (see
 * {@link BackEnd}): every process of NmsProcessesBE.conf initialised, the framework's tables and
 * default data in place.
 */
class BackEndStartTest {

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void backEndStartsEveryProcessOnPostgreSQL() throws Exception {
        BackEnd.start();
        assertFalse(BackEnd.listedProcesses().isEmpty());
        assertTrue(NmsUtil.webNMSModulesStarted);
        assertEquals(List.of(), BackEnd.notInitialized(), "processes of NmsProcessesBE.conf not initialised");
        assertTrue(((AMServerFramework) NmsUtil.runProcessModules.get(AMServerFramework.class.getName())).isInitialized());

        try (Connection con = BackEnd.connect()) {
            DatabaseMetaData md = con.getMetaData();
            for (String table : new String[] {"am_globalconfig", "am_serverconfig", "am_managedobject", "am_thresholdconfig", "am_qm_minmaxavgdata",
                    "am_cam_screen_attribute_mapping", "am_cam_table_column_mapper"}) {
                try (ResultSet rs = md.getTables(null, "public", table, new String[] {"TABLE"})) {
                    assertTrue(rs.next(), "table " + table);
                }
            }
            // AM_InsertQueries.conf ran (its last row), then the files after it were marked done.
            assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "DEFAULTQUERIESEXECUTED"));
            assertEquals("60", value(con, "select VALUE from AM_SERVERCONFIG where NAME=?", "am.query.timeout"));
            assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "AM_InsertQueries_171200"));
            assertEquals("DUMMY", value(con, "select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", 10000000L));
            // Each table of a conf monitor type (HAProxy has three) gets data tables of its own id.
            assertEquals("0", value(con, "select count(*) from information_schema.tables where table_name like ?", "am\\_haproxy\\_null\\_%"));
            assertEquals("0", value(con, "select count(*) from AM_SCRIPT_TABLES s join AM_MONITOR_TYPES t on t.TYPEID=s.SCRIPTID where t.TYPENAME=?"
                    + " and not exists (select 1 from information_schema.tables where table_name like 'am\\_haproxy\\_' || s.TABLEID || '\\_%')", "HAProxy"));
            // ... and an archive table of its own (ArchivalTable="usebaseidandtableid"), with its two cleanup rows.
            assertEquals("0", value(con, "select count(*) from AM_SCRIPT_TABLES s join AM_MONITOR_TYPES t on t.TYPEID=s.SCRIPTID where t.TYPENAME=?"
                    + " and (not exists (select 1 from information_schema.tables where table_name = 'am_' || t.TYPEID || '_' || s.TABLEID || '_minmaxavgdata')"
                    + " or (select count(*) from AM_DataCleanupInfo c where lower(c.TABLENAME) = 'am_' || t.TYPEID || '_' || s.TABLEID || '_minmaxavgdata') <> 2)", "HAProxy"));
            // Every table of every type file has its archive mapping (two tables on one archive table lose the second's).
            assertEquals(null, value(con, "select string_agg(t.TYPENAME || '#' || s.TABLENAME, ', ') from AM_SCRIPT_TABLES s join AM_MONITOR_TYPES t on t.TYPEID=s.SCRIPTID"
                    + " where t.AMCREATED=? and s.CREATEMO_FOR_ROWS='YES' and not exists (select 1 from AM_Custom_Archival_Mapping m where m.NAME = t.TYPENAME || '#' || s.TABLENAME)", "YES"));
            // The service-pack fixes found the arguments they update (QueryMonitor, Oracle) and marked themselves done.
            assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "am.mysql.dc.driver.update.forppm"));
            assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "oracle.socketandquerytimeout.updatekey"));
        }
        // Every shipped type file has its UI settings, so its group pairs are registered.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("conf", "CustomMonitors"), "*.xml")) {
            for (Path file : files) {
                Matcher name = Pattern.compile("MonitorName=\"([^\"]+)\"").matcher(Files.readString(file));
                assertTrue(name.find(), file.toString());
                assertNotNull(ConfMonitorConfiguration.getInstance().getGroupPairs(name.group(1)), file.toString());
            }
        }
    }

    @Test
    void customTypesRenamedAtStartKeepEachTheirOwnMonitors() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // two types whose names need renaming, one name the start of the other (server ids 1 and 10)
            st.executeUpdate("insert into AM_MONITOR_TYPES (TYPEID, TYPENAME, AMCREATED) values (99000101, 'Web#App_1', 'NO')");
            st.executeUpdate("insert into AM_MONITOR_TYPES (TYPEID, TYPENAME, AMCREATED) values (99000102, 'Web#App_10', 'NO')");
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (99000111, 'app1', 'Web#App_1')");
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (99000112, 'app10', 'Web#App_10')");
            st.executeUpdate("insert into AM_ManagedObject (RESOURCEID, RESOURCENAME, TYPE) values (99000113, 'app10 row', 'Web#App_10_Pages_ROW')");
        }
        Method migrate = StartServer.class.getDeclaredMethod("migrateCustomMonitorTypeName", String.class);
        migrate.setAccessible(true);
        migrate.invoke(null, "pgsql");
        try (Connection con = BackEnd.connect()) {
            assertEquals("true", value(con, "select VALUE from AM_GLOBALCONFIG where NAME=?", "custommonitor.type.migration.completed"));
            for (long id : new long[] {99000111L, 99000112L}) {
                String type = value(con, "select TYPE from AM_ManagedObject where RESOURCEID=?", id);
                assertEquals(type, value(con, "select TYPENAME from AM_MONITOR_TYPES where TYPEID=?", id - 10));
            }
            assertEquals(value(con, "select TYPE from AM_ManagedObject where RESOURCEID=?", 99000112L) + "_Pages_ROW",
                    value(con, "select TYPE from AM_ManagedObject where RESOURCEID=?", 99000113L));
        }
    }

    @Test
    void tableWhoseRowsBecomeMonitorsGetsARowHealthUnderTheMonitorHealth() throws Exception {
        BackEnd.start();
        String typeId;
        String monitorHealth;
        try (Connection con = BackEnd.connect()) {
            typeId = value(con, "select TYPEID from AM_MONITOR_TYPES where TYPENAME=?", "ORACLE-DB-server");
            monitorHealth = value(con, "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTE='Health' and RESOURCETYPE=?", "ORACLE-DB-server");
        }
        // an upgrade that turns the rows of a table (one whose type file names no row health)
        // into attributes of the monitor, then one that makes each row a monitor again
        MonitorsAdder.changeCreateMOStatus("ORACLE-DB-server", Integer.parseInt(typeId), "OracleScheduledJobs", false, monitorHealth);
        MonitorsAdder.changeCreateMOStatus("ORACLE-DB-server", Integer.parseInt(typeId), "OracleScheduledJobs", true, monitorHealth);
        try (Connection con = BackEnd.connect()) {
            String rowHealth = value(con, "select max(ATTRIBUTEID) from AM_ATTRIBUTES where ATTRIBUTE='Health' and RESOURCETYPE=?", "ORACLE-DB-server_OracleScheduledJobs_ROW");
            assertEquals(List.of(monitorHealth), rows(con, "select PARENTID from AM_ATTRIBUTESDEPENDENCY where CHILDID=?", Long.parseLong(rowHealth)));
        }
    }

    private static List<String> rows(Connection con, String sql, Object key) throws Exception {
        List<String> rows = new java.util.ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getString(1));
                }
            }
        }
        return rows;
    }

    private static String value(Connection con, String sql, Object key) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
