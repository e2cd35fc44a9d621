package com.calvodex.appmanager.vservers.vmware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.jdk15.datacollection.JvmMonitorTest;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import serverstandin.VSphereStandIn;

/**
 * The VMware ESX/ESXi host monitor (type file conf/CustomMonitors/VMwareESX.xml): added by the
 * bulk add, collected by VMWareESXDataCollector on the back end's scheduler from a vSphere API
 * stand-in (https at 127.0.0.1 on a free port, user root / esxpass) holding one host with a
 * datastore and two virtual machines; each virtual machine becomes a VirtualMachine child monitor
 * (conf/CustomMonitors/VirtualMachine.xml), collected by VMWareVMDataCollector with the host's
 * arguments.
 */
class VMwareESXMonitorTest {

    /** The counters the host and VM collectors ask for, keyed 1, 2 ... in this order. */
    static final String[] COUNTERS = {"cpu.usage.average", "mem.usage.average", "disk.usage.average", "net.usage.average", "cpu.usagemhz.average",
        "mem.consumed.average", "mem.active.average", "mem.overhead.average", "mem.reservedCapacity.average", "mem.shared.average", "mem.granted.average",
        "mem.swapused.average", "mem.heap.average", "mem.sysUsage.average", "disk.read.average", "disk.write.average", "disk.numberRead.summation",
        "disk.numberWrite.summation", "net.received.average", "net.transmitted.average", "net.packetsRx.summation", "net.packetsTx.summation",
        "mem.vmmemctl.average", "mem.swapped.average"};

    static VSphereStandIn esx;
    /** The stand-in's data: the host esx1.local, its datastore, its VMs web01 (1) and db01 (2), the counters and samples. */
    static String inventory;

    static int counter(String name) {
        return java.util.Arrays.asList(COUNTERS).indexOf(name) + 1;
    }

    /** HttpsURLConnection's default host name check before the back end starts. */
    static HostnameVerifier defaultVerifier;

    @BeforeAll
    static void start() throws Exception {
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        StringBuilder data = new StringBuilder(String.join("\n",
                "object Folder ha-folder-root", "prop childEntity ArrayOfManagedObjectReference Datacenter:ha-datacenter",
                "object Datacenter ha-datacenter", "prop name xsd:string ha-datacenter", "prop hostFolder ManagedObjectReference Folder:ha-folder-host",
                "prop vmFolder ManagedObjectReference Folder:ha-folder-vm", "prop datastore ArrayOfManagedObjectReference Datastore:ds1",
                "object Folder ha-folder-host", "prop childEntity ArrayOfManagedObjectReference ComputeResource:ha-compute-res",
                "object ComputeResource ha-compute-res", "prop host ArrayOfManagedObjectReference HostSystem:ha-host",
                "object HostSystem ha-host", "prop name xsd:string esx1.local", "prop runtime.powerState HostSystemPowerState poweredOn",
                "prop summary.config.product.vendor xsd:string VMware, Inc.", "prop summary.config.product.version xsd:string 6.7.0",
                "prop summary.hardware.vendor xsd:string Dell Inc.", "prop summary.hardware.model xsd:string PowerEdge R640",
                "prop summary.hardware.cpuModel xsd:string Xeon Gold 6130", "prop summary.hardware.cpuMhz xsd:int 2100", "prop summary.hardware.numCpuCores xsd:short 16",
                "object Folder ha-folder-vm", "prop childEntity ArrayOfManagedObjectReference VirtualMachine:1,VirtualMachine:2",
                "object VirtualMachine 1", "prop name xsd:string web01", "prop summary.config.uuid xsd:string 4211a3b2-0001",
                "prop summary.runtime.powerState VirtualMachinePowerState poweredOn", "prop config.guestFullName xsd:string Ubuntu Linux (64-bit)",
                "prop summary.config.vmPathName xsd:string [ds1] web01/web01.vmx", "prop summary.config.numCpu xsd:int 2", "prop summary.config.memorySizeMB xsd:int 4096",
                "object VirtualMachine 2", "prop name xsd:string db01", "prop summary.config.uuid xsd:string 4211a3b2-0002",
                "prop summary.runtime.powerState VirtualMachinePowerState poweredOff", "prop summary.config.vmPathName xsd:string [ds1] db01/db01.vmx",
                "object Datastore ds1", "prop summary.name xsd:string ds1", "prop summary.capacity xsd:long 1610612736", "prop summary.freeSpace xsd:long 536870912",
                "prop summary.type xsd:string VMFS", ""));
        for (int i = 0; i < COUNTERS.length; i++) {
            String[] name = COUNTERS[i].split("\\.");
            data.append("counter ").append(i + 1).append(' ').append(name[0]).append(' ').append(name[1]).append(' ').append(name[2]).append('\n');
        }
        // the host: each counter's aggregate (usage in hundredths of a percent, memory in KB), a
        // core and a NIC; the running VM: its aggregates
        Map<String, String> host = new HashMap<>(Map.of("cpu.usage.average - ", "4200,4300", "mem.usage.average - ", "6000",
                "cpu.usage.average 0 ", "3000,3000", "net.received.average vmnic0 ", "300,500", "net.transmitted.average vmnic0 ", "40",
                "net.packetsRx.summation vmnic0 ", "10,20", "net.packetsTx.summation vmnic0 ", "5"));
        Map<String, String> vm = new HashMap<>(Map.of("cpu.usage.average - ", "2500", "mem.usage.average - ", "3000"));
        for (String c : COUNTERS) {
            host.putIfAbsent(c + " - ", c.startsWith("mem.") ? "2097152" : "100");
            vm.putIfAbsent(c + " - ", c.startsWith("mem.") ? "1048576" : "50");
        }
        for (Map.Entry<String, String> m : host.entrySet()) {
            String[] key = m.getKey().split(" ");
            data.append("metric HostSystem:ha-host ").append(counter(key[0])).append(' ').append(key[1]).append(' ').append(m.getValue()).append('\n');
        }
        for (Map.Entry<String, String> m : vm.entrySet()) {
            String[] key = m.getKey().split(" ");
            data.append("metric VirtualMachine:1 ").append(counter(key[0])).append(' ').append(key[1]).append(' ').append(m.getValue()).append('\n');
        }
        inventory = data.toString();
        esx = new VSphereStandIn("root", "esxpass", inventory);
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        esx.stop();
    }

    static Map<String, String> args(int port, String password) {
        return args("127.0.0.1", port, password);
    }

    static Map<String, String> args(String host, int port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", host);
        args.put("Port", String.valueOf(port));
        args.put("UserName", "root");
        args.put("Password", password);
        return args;
    }

    @Test
    void addedHostIsCollectedWithItsVirtualMachinesAsChildMonitors() throws Exception {
        Monitors.Added added = Monitors.add("VMWare ESX/ESXi", "esx-local", 5, args(esx.port(), "esxpass"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"HostName\", \"Power\", \"Version\", \"CPUModel\", \"CPUCores\", \"NumofVMs\", \"CPUUtil\", \"MemUtil\", \"MemConsumed\" from "
                + Monitors.scalarTable("VMWare ESX/ESXi") + " where RESOURCEID=?", (long) added.resourceId);
        // CPU: the aggregate's average (42), not mixed with core 0's (30); memory 60 %, 2097152 KB = 2048 MB
        assertEquals("[esx1.local, poweredOn, 6.7.0, Xeon Gold 6130, 16, 2, 42, 60, 2048]",
                scalar.get(0).stream().map(v -> v.replaceAll("^(\\d+)\\.0$", "$1")).toList().toString());
        // its datastore, NIC and core are rows of its tables
        assertEquals("[[CPU0], [ds1], [vmnic0]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID"
                + " and m.TYPE like 'VMWare ESX/ESXi_%' order by m.DISPLAYNAME", (long) added.resourceId).toString());

        // its VMs are VirtualMachine monitors, each polled with the host's login
        List<List<String>> vms = Monitors.rows("select m.DISPLAYNAME, m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID"
                + " and m.TYPE='VirtualMachine' order by m.DISPLAYNAME", (long) added.resourceId);
        assertEquals("[db01, web01]", vms.stream().map(r -> r.get(0)).toList().toString());
        int db = Integer.parseInt(vms.get(0).get(1));
        int web = Integer.parseInt(vms.get(1).get(1));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(web, 180000));
        assertEquals(Integer.valueOf(0), Monitors.awaitPoll(db, 180000));
        List<List<String>> vm = Monitors.rows("select \"Power\", \"OSName\", \"NumofCPUs\", \"ConfMem\", \"AvgCPUUtil\", \"MemUtil\", \"MemActive\" from "
                + Monitors.scalarTable("VirtualMachine") + " where RESOURCEID=?", (long) web);
        assertEquals("[poweredOn, Ubuntu Linux (64-bit), 2, 4096, 25, 30, 1024]",
                vm.get(0).stream().map(v -> v.replaceAll("^(\\d+)\\.0$", "$1")).toList().toString());
        // its UUID is a configuration attribute, by which a host's poll finds it when it moves
        assertEquals("4211a3b2-0001", Monitors.value("select CONFVALUE from AM_CONFIGURATION_INFO where RESOURCEID=? and ATTRIBUTEID=7611 and LATEST=1", (long) web));
    }

    /**
     * A VM that moved to another host: monitored under host A, then reported by host B and no
     * longer by A, it is found by its UUID at B's poll and moved under B's monitor (not added
     * again) and stays in its monitor group, and its next poll reads it through B. The hosts listen at other loopback addresses,
     * as the sessions are kept by host name.
     */
    @Test
    void virtualMachineMovedToAnotherHostIsMovedUnderThatHost() throws Exception {
        VSphereStandIn a = new VSphereStandIn("127.0.0.2", "root", "esxpass", inventory.replace("esx1.local", "esxa.local").replace("web01", "mig01")
                .replace("4211a3b2-0001", "4211a3b2-0101").replace("db01", "stay01").replace("4211a3b2-0002", "4211a3b2-0102"));
        VSphereStandIn b = new VSphereStandIn("127.0.0.4", "root", "esxpass", inventory.replace("esx1.local", "esxb.local").replace("web01", "mig01")
                .replace("4211a3b2-0001", "4211a3b2-0101").replace("numCpu xsd:int 2", "numCpu xsd:int 4").replace("db01", "new01").replace("4211a3b2-0002", "4211a3b2-0202"));
        try {
            Monitors.Added hostA = Monitors.add("VMWare ESX/ESXi", "esx-a", 1, args("127.0.0.2", a.port(), "esxpass"));
            assertTrue(hostA.resourceId > 0, hostA.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(hostA.resourceId, 180000));
            String vms = "select m.DISPLAYNAME, m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID"
                    + " and m.TYPE='VirtualMachine' order by m.DISPLAYNAME";
            List<List<String>> underA = Monitors.rows(vms, (long) hostA.resourceId);
            assertEquals("[mig01, stay01]", underA.stream().map(r -> r.get(0)).toList().toString());
            int mig = Integer.parseInt(underA.get(0).get(1));
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(mig, 180000));
            // it is also in a monitor group
            int group = NewMonitorUtil.createManagedApplication("vm-group", "vm-group", "", "admin", new String[0], null, false, 0).getRESOURCEID();
            DBUtil.insertParentChildMapper(group, mig);

            a.remove("1");
            Monitors.Added hostB = Monitors.add("VMWare ESX/ESXi", "esx-b", 1, args("127.0.0.4", b.port(), "esxpass"));
            assertTrue(hostB.resourceId > 0, hostB.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(hostB.resourceId, 180000));
            List<List<String>> underB = Monitors.rows(vms, (long) hostB.resourceId);
            assertEquals("[mig01, new01]", underB.stream().map(r -> r.get(0)).toList().toString());
            assertEquals(String.valueOf(mig), underB.get(0).get(1));
            assertEquals("[stay01]", Monitors.rows(vms, (long) hostA.resourceId).stream().map(r -> r.get(0)).toList().toString());
            // and stays in its group
            assertEquals("[[mig01, " + mig + "]]", Monitors.rows(vms, (long) group).toString());
            // its next poll reads it from B (4 virtual CPUs there)
            long end = System.currentTimeMillis() + 150000;
            String cpus;
            do {
                Thread.sleep(2000);
                cpus = Monitors.value("select \"NumofCPUs\" from " + Monitors.scalarTable("VirtualMachine") + " where RESOURCEID=? order by COLLECTIONTIME desc", (long) mig);
            } while (!"4".equals(String.valueOf(cpus).replaceAll("\\.0$", "")) && System.currentTimeMillis() < end);
            assertEquals("4", String.valueOf(cpus).replaceAll("\\.0$", ""));
        } finally {
            a.stop();
            b.stop();
        }
    }

    /**
     * A virtual machine that is no longer on its host is down at its next poll. The host listens
     * at another loopback address, as the sessions are kept by host name.
     */
    @Test
    void virtualMachineGoneFromItsHostIsDown() throws Exception {
        VSphereStandIn c = new VSphereStandIn("127.0.0.5", "root", "esxpass", inventory.replace("esx1.local", "esxc.local").replace("web01", "gone01")
                .replace("4211a3b2-0001", "4211a3b2-0301").replace("db01", "off01").replace("4211a3b2-0002", "4211a3b2-0302"));
        try {
            Monitors.Added host = Monitors.add("VMWare ESX/ESXi", "esx-c", 1, args("127.0.0.5", c.port(), "esxpass"));
            assertTrue(host.resourceId > 0, host.log);
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(host.resourceId, 180000));
            int gone = Integer.parseInt(Monitors.value("select m.RESOURCEID from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID"
                    + " and m.TYPE='VirtualMachine' and m.DISPLAYNAME=?", (long) host.resourceId, "gone01"));
            assertEquals(Integer.valueOf(1), Monitors.awaitPoll(gone, 180000));
            c.remove("1");
            long end = System.currentTimeMillis() + 150000;
            String availability;
            do {
                Thread.sleep(2000);
                availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) gone);
            } while (!"0".equals(availability) && System.currentTimeMillis() < end);
            assertEquals("0", availability);
        } finally {
            c.stop();
        }
    }

    /** A login to a host leaves the host name check of the JVM's other HTTPS connections as it was. */
    @Test
    void loginLeavesTheDefaultHostNameCheckAsItWas() throws Exception {
        assertNotNull(VMWareSessionHandler.getInstance().getVimService("127.0.0.1", String.valueOf(esx.port()), "root", "esxpass", true));
        assertSame(defaultVerifier, HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /** A wrong password and a port where nothing listens are refused at the add. */
    @Test
    void wrongPasswordAndClosedPortAreRefusedAtTheAdd() throws Exception {
        Monitors.Added wrong = Monitors.add("VMWare ESX/ESXi", "esx-wrong", 5, args(esx.port(), "nope"));
        assertEquals(-1, wrong.resourceId, wrong.log);
        assertTrue(wrong.log.contains("am.vm.discovery.errormsg.inavalidusername"), wrong.log);
        Monitors.Added closed = Monitors.add("VMWare ESX/ESXi", "esx-closed", 5, args(JvmMonitorTest.freePort(), "esxpass"));
        assertEquals(-1, closed.resourceId, closed.log);
    }

    /**
     * A host whose API stops answering after the add is down at its next poll (its session no
     * longer answers and a new login fails). Added by another name of this machine, as the
     * sessions are kept by host name.
     */
    @Test
    void hostThatStopsAnsweringIsDown() throws Exception {
        VSphereStandIn stopping = new VSphereStandIn("root", "esxpass", "object Folder ha-folder-root\n");
        Monitors.Added added = Monitors.add("VMWare ESX/ESXi", "esx-stopping", 1, args("localhost", stopping.port(), "esxpass"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        stopping.stop();
        long end = System.currentTimeMillis() + 150000;
        String availability;
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }
}
