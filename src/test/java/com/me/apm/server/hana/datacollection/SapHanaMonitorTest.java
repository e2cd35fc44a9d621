/*
 * Runs the SapHana and SapHanaMDC monitors end to end against HanaStandIn servers reached through
 * the SAP HANA JDBC driver. systemDB maps instance HXE to tenant, whose views are tables in schema
 * hana_hxe of the back end's own database, and hana_systemdb holds the system database's views.
 * @BeforeAll builds the tenant views and both servers; each test adds monitors through
 * Monitors.add, waits for a poll and reads the stored values, child monitors and severities.
 * systemDB and tenant are shared by all tests and stopped only in @AfterAll, so the test that
 * needs a system to go down uses a separate server.
 */
package com.me.apm.server.hana.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.adventnet.nms.util.DBParamsParser;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.HanaStandIn;

/**
 * The SAP HANA monitor (type file conf/CustomMonitors/SapHana.xml) on the HANA stand-in (a HANA
 * system can't run here), through the SAP HANA JDBC driver: the system database's port hands the
 * driver on to the tenant's, whose system views are tables of a PostgreSQL schema. Added by the
 * bulk add, collected by SapHanaDataCollector on the back end's scheduler.
 */
class SapHanaMonitorTest {

    /**
     * Server whose port the monitors connect to; its tenants map hands the driver on to tenant for
     * instance HXE.
     */
    static HanaStandIn systemDB;
    /**
     * Tenant HXE; its logins map holds the account it accepts.
     */
    static HanaStandIn tenant;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // Three connections (two RUNNING), one host, two services (one inactive) and one disk, so
        // each child type appears at least once.
        String[] tenantViews = {
            "create table m_database (database_name varchar(64), version varchar(32), start_time timestamp)",
            "insert into m_database values ('HXE', '2.00.070.00.1679989823', timestamp '2026-12-01 08:00:00')",
            "create table m_connections (connection_id int, connection_status varchar(16))",
            "insert into m_connections values (1, 'RUNNING'), (2, 'RUNNING'), (3, 'IDLE')",
            "create table m_host_resource_utilization (host varchar(64), free_physical_memory bigint, used_physical_memory bigint,"
                + " total_cpu_user_time bigint, total_cpu_system_time bigint, total_cpu_idle_time bigint)",
            "insert into m_host_resource_utilization values ('hxehost', 6000, 2000, 300, 100, 600)",
            "create table m_services (host varchar(64), port int, service_name varchar(32), active_status varchar(16))",
            "insert into m_services values ('hxehost', 39040, 'indexserver', 'YES'), ('hxehost', 39042, 'xsengine', 'NO')",
            "create table m_disks (disk_id int, path varchar(256), usage_type varchar(16), total_size bigint, used_size bigint)",
            "insert into m_disks values (1, '/hana/data/HXE', 'DATA', 1000, 250)",
            "create table users (user_name varchar(64), password_change_needed varchar(5))",
            "insert into users values ('SYSTEM', 'FALSE')"};
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            // Dropping with cascade first lets a rerun start from empty schemas instead of failing
            // on existing tables.
            for (String schema : new String[] {"hana_systemdb", "hana_hxe"}) {
                st.execute("drop schema if exists " + schema + " cascade");
                st.execute("create schema " + schema);
            }
            // The unqualified names in tenantViews are then created in hana_hxe.
            st.execute("set search_path to hana_hxe");
            for (String sql : tenantViews) {
                st.execute(sql);
            }
        }
        // Both servers get the back end's own database URL and login from database_params.conf,
        // where the schemas live.
        DBParamsParser params = DBParamsParser.getLatestInstance(new File(BackEnd.root() + "conf" + File.separator + "database_params.conf"));
        systemDB = new HanaStandIn("SYSTEMDB", params.getURL(), params.getUserName(), params.getPassword());
        tenant = new HanaStandIn("HXE", params.getURL(), params.getUserName(), params.getPassword());
        systemDB.tenants.put("HXE", tenant);
        tenant.logins.put("SYSTEM", "Manager1");
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        systemDB.stop();
        tenant.stop();
    }

    /**
     * Bulk add arguments: port and instance pick the server and database, and the password is
     * checked against that server's logins.
     */
    private static Map<String, String> args(int port, String instance, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("host", "127.0.0.1");
        args.put("port", String.valueOf(port));
        args.put("dbUser", "SYSTEM");
        args.put("dbPassword", password);
        args.put("instance", instance);
        args.put("timeout", "20");
        args.put("SSL", "false");
        return args;
    }

    @Test
    void addedTenantIsCollectedWithItsHostsServicesAndDisks() throws Exception {
        Monitors.Added added = Monitors.add("SapHana", "hana-hxe", 5, args(systemDB.port(), "HXE", "Manager1"));
        assertTrue(added.resourceId > 0, added.log);
        // Waits up to 180 s; the first poll is expected to report 1.
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"DatabaseName\", \"Version\", \"Connections\" from " + Monitors.scalarTable("SapHana") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals("HXE", scalar.get(0).get(0));
        assertEquals("2.00.070.00.1679989823", scalar.get(0).get(1));
        // Two of the three m_connections rows are RUNNING, so Connections is 2 and the IDLE one is
        // not counted.
        assertEquals(2.0, Double.parseDouble(scalar.get(0).get(2)));
        List<List<String>> rows = Monitors.rows("select m.TYPE, m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID order by m.TYPE, m.DISPLAYNAME",
                (long) added.resourceId);
        // Sorted by type, then display name: the disk by its id 1, the host by its name and each
        // service as name_host_port, the inactive xsengine included.
        assertEquals("[[SapHana_Disk_ROW, 1], [SapHana_Host_ROW, hxehost], [SapHana_Service_ROW, indexserver_hxehost_39040], [SapHana_Service_ROW, xsengine_hxehost_39042]]", rows.toString());
        // Availability severity 5 for the running system, against the 1 that the stopped system
        // gets in the refused-and-stopped test.
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
        // The collector's exact service query must have reached the tenant.
        assertTrue(tenant.received().contains("SELECT HOST, PORT, SERVICE_NAME, ACTIVE_STATUS FROM M_SERVICES"), tenant.received().toString());
    }

    /**
     * A wrong password, a closed port, an unknown tenant and the system database given as the
     * tenant are refused at the add, each with its message; a system that stops after the add is
     * unavailable at its next poll.
     */
    @Test
    void refusedLoginClosedPortAndWrongTenantAreRefusedAndStoppedSystemIsDown() throws Exception {
        // A password other than the tenant's login gives resourceId -1 and the authentication
        // message key in the log.
        Monitors.Added login = Monitors.add("SapHana", "hana-badlogin", 5, args(systemDB.port(), "HXE", "wrong"));
        assertEquals(-1, login.resourceId);
        assertTrue(login.log.contains("Failed for monitor 'hana-badlogin'.Description :am.saphana.error.authenticationFailed"), login.log);
        // Nothing listens on port 1, so the driver cannot connect.
        Monitors.Added closed = Monitors.add("SapHana", "hana-closed", 5, args(1, "HXE", "Manager1"));
        assertTrue(closed.log.contains("am.saphana.connect.exception.err.message"), closed.log);
        // NOPE is not in systemDB's tenants map.
        Monitors.Added unknown = Monitors.add("SapHana", "hana-unknown", 5, args(systemDB.port(), "NOPE", "Manager1"));
        assertTrue(unknown.log.contains("am.saphana.dbconnect.exception.err.message"), unknown.log);
        // Naming the system database as the instance is refused as restricted.
        Monitors.Added system = Monitors.add("SapHana", "hana-systemdb", 5, args(systemDB.port(), "SYSTEMDB", "Manager1"));
        assertTrue(system.log.contains("am.saphana.systemdb.restricted"), system.log);
        // Each of the three is -1: -1 - 1 - 1 + 2 = -1.
        assertEquals(-1, closed.resourceId + unknown.resourceId + system.resourceId + 2);

        DBParamsParser params = DBParamsParser.getLatestInstance(new File(BackEnd.root() + "conf" + File.separator + "database_params.conf"));
        // A second system database in front of the same tenant, so stopping it leaves systemDB and
        // tenant running for the other tests.
        HanaStandIn stopping = new HanaStandIn("SYSTEMDB", params.getURL(), params.getUserName(), params.getPassword());
        stopping.tenants.put("HXE", tenant);
        Monitors.Added added = Monitors.add("SapHana", "hana-stopping", 1, args(stopping.port(), "HXE", "Manager1"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // After one good poll the entry port goes away; the newest availability row is then read
        // every 2 s for up to 150 s until it is 0.
        stopping.stop();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        // Asserted after the loop, so a timeout fails with the last value read.
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A system database (type SapHanaMDC) is added, polled with its tenants, and each tenant its
     * system lists (SYS_DATABASES.M_SERVICES) is added as a SapHana child monitor on the tenant's
     * own SQL port; a tenant's port given as the system database is refused at the add.
     */
    @Test
    void addedSystemDatabaseListsItsTenantsAndAddsEachAsAChildMonitor() throws Exception {
        // The system database now accepts the SYSTEM login itself, so the SapHanaMDC monitor can
        // log in to it directly.
        systemDB.logins.put("SYSTEM", "Manager1");
        // One RUNNING connection, empty host, disk and user tables, three databases of which DEV
        // is inactive, and the per-database service list.
        String[] systemViews = {
            "create table m_database (database_name varchar(64), version varchar(32), start_time timestamp)",
            "insert into m_database values ('SYSTEMDB', '2.00.070.00.1679989823', timestamp '2026-12-01 07:55:00')",
            "create table m_connections (connection_id int, connection_status varchar(16))",
            "insert into m_connections values (1, 'RUNNING')",
            "create table m_host_resource_utilization (host varchar(64), free_physical_memory bigint, used_physical_memory bigint,"
                + " total_cpu_user_time bigint, total_cpu_system_time bigint, total_cpu_idle_time bigint)",
            "create table m_services (host varchar(64), port int, service_name varchar(32), active_status varchar(16))",
            "insert into m_services values ('hxehost', 39001, 'nameserver', 'YES')",
            "create table m_disks (disk_id int, path varchar(256), usage_type varchar(16), total_size bigint, used_size bigint)",
            "create table users (user_name varchar(64), password_change_needed varchar(5))",
            "create table m_databases (database_name varchar(64), active_status varchar(16))",
            "insert into m_databases values ('SYSTEMDB', 'YES'), ('HXE', 'YES'), ('DEV', 'NO')",
            "create table sys_databases_m_services (database_name varchar(64), host varchar(64), sql_port int, service_name varchar(32))"};
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("set search_path to hana_systemdb");
            for (String sql : systemViews) {
                st.execute(sql);
            }
            // These rows hold ports known only at runtime: HXE's indexserver is on tenant's port,
            // while its xsengine and DEV's indexserver have port 0.
            st.execute("insert into sys_databases_m_services values ('SYSTEMDB', '127.0.0.1', " + systemDB.port() + ", 'nameserver'),"
                    + " ('HXE', '127.0.0.1', " + tenant.port() + ", 'indexserver'), ('HXE', '127.0.0.1', 0, 'xsengine'), ('DEV', '127.0.0.1', 0, 'indexserver')");
        }
        Map<String, String> args = args(systemDB.port(), "", "Manager1");
        args.put("allowChildDiscovery", "true");
        args.put("AddDB", "2");
        Monitors.Added added = Monitors.add("SapHanaMDC", "hana-system", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"DatabaseName\", \"Connections\" from " + Monitors.scalarTable("SapHanaMDC") + " where RESOURCEID=?", (long) added.resourceId);
        assertEquals("SYSTEMDB", scalar.get(0).get(0));
        // The single RUNNING row of m_connections gives 1.
        assertEquals(1.0, Double.parseDouble(scalar.get(0).get(1)));
        String children = "select m.TYPE, m.DISPLAYNAME, m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE in ('SapHana', 'SapHanaMDC_Tenant_ROW') order by m.TYPE, m.DISPLAYNAME";
        // Child monitors appear after the poll, so the query is repeated each second for up to 60
        // s until three rows exist.
        long end = System.currentTimeMillis() + 60000;
        List<List<String>> rows;
        do {
            Thread.sleep(1000);
            rows = Monitors.rows(children, (long) added.resourceId);
        } while (rows.size() < 3 && System.currentTimeMillis() < end);
        assertEquals(3, rows.size(), rows.toString());
        // Sorting by type puts the one SapHana child, HXE, first, followed by tenant rows for DEV
        // and HXE and none for SYSTEMDB.
        assertEquals("[SapHana, HXE]", rows.get(0).subList(0, 2).toString());
        assertEquals("[[SapHanaMDC_Tenant_ROW, DEV], [SapHanaMDC_Tenant_ROW, HXE]]", List.of(rows.get(1).subList(0, 2), rows.get(2).subList(0, 2)).toString());
        // Arguments are read from AM_ARGS_ followed by the SapHana type id; the child's port must
        // be HXE's indexserver port, not the xsengine's 0.
        List<List<String>> childArgs = Monitors.rows("select HOST, PORT, INSTANCE from AM_ARGS_" + Monitors.value("select TYPEID from AM_MONITOR_TYPES where TYPENAME='SapHana'")
                + " where RESOURCEID=?", Long.parseLong(rows.get(0).get(2)));
        assertEquals("[[127.0.0.1, " + tenant.port() + ", HXE]]", childArgs.toString());

        // A tenant's port given as the system database is refused with systemdb.invalid and
        // resourceId -1.
        Monitors.Added tenantAsSystem = Monitors.add("SapHanaMDC", "hana-tenant-as-system", 5, args(tenant.port(), "", "Manager1"));
        assertEquals(-1, tenantAsSystem.resourceId);
        assertTrue(tenantAsSystem.log.contains("am.saphana.systemdb.invalid"), tenantAsSystem.log);
    }
}
