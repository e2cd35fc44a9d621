/*
 * Checks the XenServer host monitor end to end against XenApiStandIn, an XML-RPC server that
 * answers XenAPI calls from maps of records the tests fill in. The @BeforeAll method builds one
 * shared server, then starts the back end. That server holds a pool whose master is host1, with
 * two guest VMs, a control domain and a template. Each test adds a monitor through Monitors.add
 * with the connection arguments from args, waits for its first poll and reads the stored results
 * back with SQL. Tests that start their own servers on other free ports shut those down
 * themselves, while the shared server and the back end are stopped in the @AfterAll method.
 */
package com.calvodex.appmanager.xen.xenserver.datacollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.jdk15.datacollection.JvmMonitorTest;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XenServer host monitor (type file conf/CustomMonitors/XenServerHost.xml): added by the bulk
 * add, collected by XenServerHostDataCollector on the back end's scheduler from a XenAPI stand-in
 * (an XML-RPC server at 127.0.0.1 on a free port, user root / xenpass) holding one pool with one
 * host and its VMs; the pool master's poll registers its resource pool, which AMXenResourcePoolDC
 * then polls.
 */
class XenServerHostMonitorTest {

    /**
     * A XenAPI host on localhost: session.login_with_password checks the user and password, then
     * CLASS.get_all_records, CLASS.get_record(ref) and CLASS.get_FIELD(ref) answer from the records
     * the test gives (class, reference, field values as XenAPI sends them).
     */
    static final class XenApiStandIn {
        /**
         * Records by class name, then by object reference, then by field name to value; concurrent
         * maps because the web server's request threads read them while tests and logins write
         * them.
         */
        final Map<String, Map<String, Map<String, Object>>> records = new java.util.concurrent.ConcurrentHashMap<>();
        /** The host that answers (session.get_this_host). */
        String thisHost;
        final WebServer server;
        final int port;

        /** Set on a pool member that is not the master: its login answers HOST_IS_SLAVE with this master address. */
        String masterAddress;

        XenApiStandIn(int port) throws Exception {
            this("127.0.0.1", port);
        }

        XenApiStandIn(String address, int port) throws Exception {
            this.port = port;
            server = new WebServer(port, InetAddress.getByName(address));
            // Every method name resolves to the same handler, so all dispatch happens by name in
            // answer.
            XmlRpcHandlerMapping mapping = name -> request -> answer(name, request);
            server.getXmlRpcServer().setHandlerMapping(mapping);
            ((XmlRpcServerConfigImpl) server.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
            server.start();
        }

        /**
         * Fields alternate name and value, e.g. put("host_cpu", "OpaqueRef:cpu1", "utilisation",
         * 0.5) stores {utilisation=0.5}; an odd count throws ArrayIndexOutOfBoundsException at the
         * last name, and putting an existing reference replaces its whole record.
         */
        void put(String cls, String ref, Object... fields) {
            Map<String, Object> record = new HashMap<>();
            for (int i = 0; i < fields.length; i += 2) {
                record.put((String) fields[i], fields[i + 1]);
            }
            records.computeIfAbsent(cls, c -> new java.util.concurrent.ConcurrentHashMap<>()).put(ref, record);
        }

        /**
         * Follows the XenAPI response shape: a struct with Status Success and a Value, or Status
         * Failure and ErrorDescription as a string array.
         */
        private Object answer(String name, XmlRpcRequest request) {
            Map<String, Object> response = new HashMap<>();
            // Splits at the first dot only, so "host_cpu.get_utilisation" gives class host_cpu and
            // method get_utilisation; a name without a dot makes indexOf return -1 and substring
            // throw.
            String cls = name.substring(0, name.indexOf('.'));
            String method = name.substring(name.indexOf('.') + 1);
            Object value;
            if (name.equals("session.login_with_password")) {
                // Checked before the credentials, so a member refuses every login, right or wrong,
                // and names its master so the client can log in there instead.
                if (masterAddress != null) {
                    return failure("HOST_IS_SLAVE", masterAddress);
                }
                if (!"root".equals(request.getParameter(0)) || !"xenpass".equals(request.getParameter(1))) {
                    return failure("SESSION_AUTHENTICATION_FAILED", String.valueOf(request.getParameter(0)), "Authentication failure");
                }
                // A fresh reference per login; its session record lets session.get_this_host go
                // through the generic get_ branch below, looked up by the session reference passed
                // as the second parameter.
                value = "OpaqueRef:" + UUID.randomUUID();
                put("session", (String) value, "this_host", thisHost);
            } else if (name.equals("session.logout")) {
                value = "";
            } else if (method.equals("get_all_records")) {
                // The first parameter, the session reference, is not checked; an unknown class
                // answers an empty struct, and a known one returns the live map rather than a
                // copy.
                value = records.getOrDefault(cls, new HashMap<>());
            } else if (method.equals("get_record") && records.getOrDefault(cls, new HashMap<>()).containsKey(request.getParameter(1))) {
                value = records.get(cls).get(request.getParameter(1));
            } else if (method.startsWith("get_") && records.getOrDefault(cls, new HashMap<>()).containsKey(request.getParameter(1))) {
                // get_name_label strips "get_" and reads field name_label; a field the record
                // lacks still answers Success, with a null Value.
                value = records.get(cls).get(request.getParameter(1)).get(method.substring(4));
            } else {
                // Reached for unknown methods and also for get_ calls on references the records
                // lack, both reported as MESSAGE_METHOD_UNKNOWN.
                return failure("MESSAGE_METHOD_UNKNOWN", name);
            }
            response.put("Status", "Success");
            response.put("Value", value);
            return response;
        }

        private static Map<String, Object> failure(String... description) {
            Map<String, Object> response = new HashMap<>();
            response.put("Status", "Failure");
            response.put("ErrorDescription", description);
            return response;
        }
    }

    /**
     * Shared by all tests and by the back end's scheduled polls until stop() shuts it down.
     */
    static XenApiStandIn xen;

    @BeforeAll
    static void start() throws Exception {
        xen = new XenApiStandIn(JvmMonitorTest.freePort());
        // The pool's master is host1, the same host every session reports, so the monitor added on
        // this server polls a pool master and registers pool-a.
        xen.put("pool", "OpaqueRef:pool", "uuid", "pool-uuid-1", "name_label", "pool-a", "master", "OpaqueRef:host1",
                "ha_enabled", Boolean.TRUE, "ha_overcommitted", Boolean.FALSE, "wlb_enabled", Boolean.FALSE, "vswitch_controller", "");
        xen.thisHost = "OpaqueRef:host1";
        // Two CPUs at 0.5 and 0.25 give the expected CPUUtilization: their mean 0.375 as a
        // percentage, 37.5.
        xen.put("host", "OpaqueRef:host1", "uuid", "host-uuid-1", "name_label", "xen1", "address", "127.0.0.1", "hostname", "xen1", "API_version_major", "2", "API_version_minor", "16",
                "metrics", "OpaqueRef:hm1", "host_CPUs", new Object[]{"OpaqueRef:cpu1", "OpaqueRef:cpu2"}, "software_version", Map.of("product_version", "8.2.1"));
        // 17179869184 total and 4294967296 free leave 12 of 16 GiB used, the expected
        // MemoryUtilization of 75.
        xen.put("host_metrics", "OpaqueRef:hm1", "memory_total", "17179869184", "memory_free", "4294967296");
        xen.put("host_cpu", "OpaqueRef:cpu1", "utilisation", 0.5);
        xen.put("host_cpu", "OpaqueRef:cpu2", "utilisation", 0.25);
        // web running and db halted are the only two guest VMs, giving TotalVMs 2, RunningVMs 1
        // and HaltedVMs 1.
        xen.put("VM", "OpaqueRef:vm1", "uuid", "vm-uuid-1", "name_label", "web", "power_state", "Running", "resident_on", "OpaqueRef:host1",
                "affinity", "OpaqueRef:host1", "is_a_template", Boolean.FALSE, "is_control_domain", Boolean.FALSE, "memory_target", "2147483648", "VCPUs_at_startup", "2");
        xen.put("VM", "OpaqueRef:vm2", "uuid", "vm-uuid-2", "name_label", "db", "power_state", "Halted", "resident_on", "OpaqueRef:NULL",
                "affinity", "OpaqueRef:host1", "is_a_template", Boolean.FALSE, "is_control_domain", Boolean.FALSE, "memory_target", "0", "VCPUs_at_startup", "4");
        // is_control_domain here and is_a_template below are TRUE, which keeps these two records
        // out of the VM counts and child monitors.
        xen.put("VM", "OpaqueRef:dom0", "uuid", "dom0-uuid", "name_label", "Control domain on host: xen1", "power_state", "Running", "resident_on", "OpaqueRef:host1",
                "is_a_template", Boolean.FALSE, "is_control_domain", Boolean.TRUE);
        xen.put("VM", "OpaqueRef:tpl", "uuid", "tpl-uuid", "name_label", "Debian template", "power_state", "Halted", "resident_on", "OpaqueRef:NULL",
                "is_a_template", Boolean.TRUE, "is_control_domain", Boolean.FALSE);
        // All records are in place before the back end starts its scheduler.
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        xen.server.shutdown();
    }

    static Map<String, String> args(int port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", String.valueOf(port));
        args.put("UserName", "root");
        args.put("Password", password);
        return args;
    }

    @Test
    void addedHostIsCollectedAndRegistersItsResourcePool() throws Exception {
        Monitors.Added added = Monitors.add("XenServerHost", "xen-local", 5, args(xen.port, "xenpass"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"CPUUtilization\", \"MemoryUtilization\", \"TotalVMs\", \"RunningVMs\", \"HaltedVMs\", \"PoolName\" from "
                + Monitors.scalarTable("XenServerHost") + " where RESOURCEID=?", (long) added.resourceId);
        // A tolerance of 0.01 allows for rounding in the stored decimal value.
        assertEquals(37.5, Double.parseDouble(scalar.get(0).get(0)), 0.01, scalar.toString());
        assertEquals(75.0, Double.parseDouble(scalar.get(0).get(1)), 0.01, scalar.toString());
        // Strips a trailing ".0" because the counts may come back as decimals, e.g. "2.0" becomes
        // "2".
        assertEquals("[2, 1, 1, pool-a]", scalar.get(0).subList(2, 6).stream().map(v -> v.replaceAll("\\.0$", "")).toList().toString());
        // the host's uuid is its configuration attribute 15019, by which the pool and the delete find it
        assertEquals("host-uuid-1", Monitors.value("select CONFVALUE from AM_CONFIGURATION_INFO where RESOURCEID=? and ATTRIBUTEID=15019 and LATEST=1", (long) added.resourceId));
        // its VMs (not the template, not the control domain) are the rows of its XenServerVM table
        assertEquals("[[db], [web]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID order by m.DISPLAYNAME",
                (long) added.resourceId).toString());

        // the master's poll made the pool's monitor group with the host in it
        String pool = Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCENAME='pool-uuid-1' and TYPE='HAI'");
        assertTrue(pool != null, "no pool group");
        assertEquals("[[127.0.0.1, host-uuid-1]]", Monitors.rows("select MASTER_IPADDRESS, MASTER_UUID from AM_RESOURCEPOOL_ARGS where RESOURCEID=?", Long.parseLong(pool)).toString());
        // (the first master host polled, this one or another test's host of the same pool)
        assertEquals("1", Monitors.value("select count(*) from AM_PARENTCHILDMAPPER p, AM_ManagedObject m where p.PARENTID=? and m.RESOURCEID=p.CHILDID and m.TYPE='XenServerHost'", Long.parseLong(pool)));
        // a minute later the pool's poller counts the VMs of its managed hosts and keeps its settings
        long end = System.currentTimeMillis() + 150000;
        String ha;
        // Polls every 2 s for up to 150 s until the pool's poller has written attribute 15704; the
        // assertion after the loop fails on a timeout.
        do {
            Thread.sleep(2000);
            ha = Monitors.value("select CONFVALUE from AM_CONFIGURATION_INFO where RESOURCEID=? and ATTRIBUTEID=15704 and LATEST=1", Long.parseLong(pool));
        } while (ha == null && System.currentTimeMillis() < end);
        assertEquals("true", ha);
        assertEquals("4", Monitors.value("select count(distinct ATTRIBUTEID) from AM_RESOURCEPOOL_METRICS where RESOURCEID=?", Long.parseLong(pool)));
    }

    /**
     * The VM discovery filter keeps the VMs whose name matches it; a filter that is no valid
     * condition is refused at the add.
     */
    @Test
    void discoveryFilterKeepsMatchingVMsAndInvalidFilterIsRefused() throws Exception {
        Map<String, String> args = args(xen.port, "xenpass");
        // Only "web" starts with w, so "db" must not become a child monitor.
        args.put("DiscoveryFilterRegex", "VIRTUALMACHINE_NAME=w.*");
        Monitors.Added added = Monitors.add("XenServerHost", "xen-filtered", 5, args);
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals("[[web]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID",
                (long) added.resourceId).toString());

        // "[" opens a character class that never closes, so the condition does not compile as a
        // regular expression and the add returns -1 with no monitor.
        args.put("DiscoveryFilterRegex", "VIRTUALMACHINE_NAME=[");
        assertEquals(-1, Monitors.add("XenServerHost", "xen-badfilter", 5, args).resourceId);
    }

    /** A host whose XenAPI stops answering after the add is down at its next poll. */
    @Test
    void hostThatStopsAnsweringIsDown() throws Exception {
        XenApiStandIn stopping = new XenApiStandIn(JvmMonitorTest.freePort());
        // putAll copies only the outer map: the per-class maps are shared with xen, so session
        // records this server creates also land in xen's records.
        stopping.records.putAll(xen.records);
        stopping.thisHost = xen.thisHost;
        Monitors.Added added = Monitors.add("XenServerHost", "xen-stopping", 1, args(stopping.port, "xenpass"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // The shutdown comes only after the first successful poll, so the down state must come
        // from a later poll rather than from the add.
        stopping.server.shutdown();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A pool member that is not the master passes the add (its login names the master) and is read
     * through the master: its own VMs, and no pool group, as only the master registers the pool.
     */
    @Test
    void poolMemberIsReadThroughItsMaster() throws Exception {
        int port = JvmMonitorTest.freePort();
        XenApiStandIn master = new XenApiStandIn("127.0.0.2", port);
        XenApiStandIn member = new XenApiStandIn("127.0.0.1", port);
        member.masterAddress = "127.0.0.2";
        try {
            master.thisHost = "OpaqueRef:m";
            master.put("pool", "OpaqueRef:pool2", "uuid", "pool-uuid-2", "name_label", "pool-b", "master", "OpaqueRef:m");
            master.put("host", "OpaqueRef:m", "uuid", "master-uuid", "name_label", "xenm", "address", "127.0.0.2", "API_version_major", "2", "API_version_minor", "16",
                    "metrics", "OpaqueRef:mm", "host_CPUs", new Object[0]);
            master.put("host", "OpaqueRef:s", "uuid", "member-uuid", "name_label", "xens", "address", "127.0.0.1", "API_version_major", "2", "API_version_minor", "16",
                    "metrics", "OpaqueRef:sm", "host_CPUs", new Object[]{"OpaqueRef:scpu"});
            master.put("host_metrics", "OpaqueRef:mm", "memory_total", "1073741824", "memory_free", "1073741824");
            master.put("host_metrics", "OpaqueRef:sm", "memory_total", "8589934592", "memory_free", "6442450944");
            master.put("host_cpu", "OpaqueRef:scpu", "utilisation", 0.1);
            master.put("VM", "OpaqueRef:onmaster", "uuid", "vm-m", "name_label", "on-master", "power_state", "Running", "resident_on", "OpaqueRef:m",
                    "is_a_template", Boolean.FALSE, "is_control_domain", Boolean.FALSE);
            // Paused and resident on the member, this VM is the only expected child and makes
            // PausedVMs 1, while on-master, resident on the master, is left out.
            master.put("VM", "OpaqueRef:onmember", "uuid", "vm-s", "name_label", "on-member", "power_state", "Paused", "resident_on", "OpaqueRef:s",
                    "is_a_template", Boolean.FALSE, "is_control_domain", Boolean.FALSE);
            Monitors.Added added = Monitors.add("XenServerHost", "xen-member", 5, args(port, "xenpass"));
            assertTrue(added.resourceId > 0, added.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
            assertEquals("[[on-member]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID",
                    (long) added.resourceId).toString());
            List<List<String>> scalar = Monitors.rows("select \"MemoryUtilization\", \"PausedVMs\", \"PoolName\", \"MasterIpAddress\" from " + Monitors.scalarTable("XenServerHost")
                    + " where RESOURCEID=?", (long) added.resourceId);
            assertEquals("[25, 1, pool-b, 127.0.0.2]", scalar.get(0).stream().map(v -> v.replaceAll("\\.0$", "")).toList().toString());
            assertEquals(null, Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCENAME='pool-uuid-2'"));
        } finally {
            member.server.shutdown();
            master.server.shutdown();
        }
    }

    /** Wrong credentials and a port where no host answers are refused at the add, each with its reason. */
    @Test
    void refusedLoginAndClosedPortAreRefusedAtTheAdd() throws Exception {
        // The shared server answers the wrong password with SESSION_AUTHENTICATION_FAILED, which
        // the add log reports under the userPassInvalid message key.
        Monitors.Added badpass = Monitors.add("XenServerHost", "xen-badpass", 5, args(xen.port, "wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        assertTrue(badpass.log.contains("Failed for monitor 'xen-badpass'.Description :am.webclient.xen.host.discovery.userPassInvalid.errormsg"), badpass.log);
        // A fresh free port with no server behind it, so the connection itself is refused before
        // any login.
        Monitors.Added closed = Monitors.add("XenServerHost", "xen-closed", 5, args(JvmMonitorTest.freePort(), "xenpass"));
        assertEquals(-1, closed.resourceId, closed.log);
        assertTrue(closed.log.contains("Failed for monitor 'xen-closed'.Description :am.citrix.error.connection_refused"), closed.log);
    }
}
