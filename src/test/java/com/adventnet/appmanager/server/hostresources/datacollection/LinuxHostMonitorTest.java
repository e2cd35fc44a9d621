/*
 * Exercises the Linux server monitor over the local SSH server. One test tries a wrong password,
 * which must be refused, then adds the host with the right one, and checks the stored connection
 * settings, the data collection registration and the values of the first poll against this
 * machine. The other tests call single pieces directly: the OpenBSD memory parser, the lookup of a
 * host's components, the deletion of a host's disks, the persisting of network interfaces and an
 * attribute id. Where these tests need data, they seed AM_ManagedObject rows with fixed ids over a
 * raw connection. BackEnd is started once for the class and stopped after all tests.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A Linux server ("Linux", server type System) added by discovery (HostDiscoveryHandler:
 * ScheduleHostDataCollection's login check over SSH, the node added to the topology, its
 * collection settings made by the data collection module) and polled by HostResourceMonitor with
 * the commands of conf/application/HostResources.xml over SSH, on the sshd that .ci/run starts
 * (127.0.0.1:2222, user apmftp).
 */
class LinuxHostMonitorTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * Host settings for an SSH login on port 2222 with the given user and password; the first test
     * checks that MODE and this port come back from AM_HOSTINFO.
     */
    static Map<String, String> ssh(String user, String password) {
        Map<String, String> s = new HashMap<>();
        s.put("os", "Linux");
        s.put("MODE", "SSH");
        s.put("TELNETPORT", "2222");
        s.put("username", user);
        s.put("password", password);
        s.put("prompt", "$");
        s.put("TIMEOUT", "40");
        return s;
    }

    @Test
    void linuxHostIsAddedOverSshAndPolledForCpuMemoryAndDisks() throws Exception {
        Monitors.Added refused = Monitors.addHost("Linux", "System", "linux-badpass", "127.0.0.1", 2222, 5, ssh("apmftp", "wrong"));
        // A resourceId of -1 means the add was refused; the add's log is the assertion message if
        // it was not.
        assertEquals(-1, refused.resourceId, refused.log);

        Monitors.Added added = Monitors.addHost("Linux", "System", "linux-ssh", "127.0.0.1", 2222, 5, ssh("apmftp", "apmftp"));
        assertTrue(added.resourceId > 0, added.log);
        // The host's name is read back because the CollectData and HostDetails checks below are
        // keyed by name, not by id.
        String name = Monitors.value("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId);
        long end = System.currentTimeMillis() + 120000;
        // Waits up to 120 seconds, checking every half second, for the host's AM_HOSTINFO row; the
        // next assertion takes the first row, so it needs the row to exist.
        while (Monitors.value("select MODE from AM_HOSTINFO where RESOURCEID=?", (long) added.resourceId) == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(List.of("SSH", "2222"), Monitors.rows("select MODE, TELNETPORT from AM_HOSTINFO where RESOURCEID=?", (long) added.resourceId).get(0));
        assertEquals("Linux", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        assertEquals(List.of("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor", "true"),
                Monitors.rows("select DCCLASS, CONFIGURED from CollectData where RESOURCENAME=? and COMPONENTNAME='HOST'", name).get(0));
        assertEquals("apmftp", Monitors.value("select USERNAME from HostDetails where RESOURCENAME=?", name));

        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // CPU and memory (vmstat, free), each mounted disk as a child monitor (df), as percentages and MB
        List<String> cpuMem = Monitors.rows("select CPUUTIL, PHYMEMUTIL, PHYMEMUTILMB from HostCpuMemDataCollected where RESOURCEID=?", (long) added.resourceId).get(0);
        // CPU may be anywhere from 0 to 100, while memory percent must be above 0 and at most 100,
        // and memory in MB above 0.
        assertTrue(Long.parseLong(cpuMem.get(0)) >= 0 && Long.parseLong(cpuMem.get(0)) <= 100, cpuMem.toString());
        assertTrue(Long.parseLong(cpuMem.get(1)) > 0 && Long.parseLong(cpuMem.get(1)) <= 100, cpuMem.toString());
        assertTrue(Long.parseLong(cpuMem.get(2)) > 0, cpuMem.toString());
        // The root disk is a child monitor named after the host followed by ':DiskUtilization-/';
        // its TOTALSIZE is compared with this machine's root file store.
        List<String> root = Monitors.rows("select d.DISKUTIL, d.TOTALSIZE from HostDiskUtilDataCollected d, AM_ManagedObject m where d.RESOURCEID=m.RESOURCEID and m.RESOURCENAME=?", name + ":DiskUtilization-/").get(0);
        java.nio.file.FileStore store = java.nio.file.Files.getFileStore(java.nio.file.Paths.get("/"));
        // With a total of 100000 MB, 40000 unallocated and 35000 usable, this gives 95000 MB.
        long rootMB = (store.getTotalSpace() - store.getUnallocatedSpace() + store.getUsableSpace()) / (1024 * 1024); // used + available
        // Allows 5 percent plus 2 MB of difference; with rootMB 20000 the stored size may differ
        // by less than 1002 MB.
        assertTrue(Math.abs(Double.parseDouble(root.get(1)) - rootMB) < rootMB * 0.05 + 2, root + " vs " + rootMB);
        // the number of processes (ps) and of those among them in state Z
        List<String> procs = Monitors.rows("select LINUXPROCESSCOUNT, LINUXZOMBIEPROCESSCOUNT from AM_HostProcessDetails where RESOURCEID=?", (long) added.resourceId).get(0);
        // Expects more than one process, a zombie count of zero or more, and fewer zombies than
        // processes.
        assertTrue(Long.parseLong(procs.get(0)) > 1 && Long.parseLong(procs.get(1)) >= 0 && Long.parseLong(procs.get(1)) < Long.parseLong(procs.get(0)), procs.toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void openBsdMemoryLineGivesUsedMegabytesAndPercent() throws Exception {
        // getOpenBSDMemory is called through reflection with setAccessible, on a new
        // HostResourceMonitor, with one memory line.
        java.lang.reflect.Method m = HostResourceMonitor.class.getDeclaredMethod("getOpenBSDMemory", String.class);
        m.setAccessible(true);
        Properties p = (Properties) m.invoke(new HostResourceMonitor(), "Memory: Real: 44M/1.5G act/tot Free: 512M Cache: 65M Swap: 0K/4096M");
        // The expected values are 1.5G as 1536 MB and 75 percent, which is 1536 out of 1536 + 512
        // free = 2048.
        assertEquals("1536", p.getProperty("usedmb"));
        assertEquals("75", p.getProperty("used"));
    }

    @Test
    void componentsOfAHostWithAnUnderscoreAreNotMixedWithAnotherHosts() throws Exception {
        try (java.sql.Connection con = BackEnd.connect(); java.sql.Statement st = con.createStatement()) {
            // The two CPU core rows differ only where 'web_1' has an underscore. In SQL LIKE an
            // underscore matches any one character, so a pattern built from 'web_1' would match
            // both rows.
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004401,'web_1:CPU Core-0','CPU Core','CPU-0')");
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004402,'webx1:CPU Core-0','CPU Core','CPU-0')");
        }
        // Only the core of 'web_1' is expected, as its id and resource name.
        assertEquals(List.of(10004401, "web_1:CPU Core-0"), com.adventnet.appmanager.server.hostresources.util.HostUtil.getMODetails("web_1", "CPU Core"));
    }

    @Test
    void deletedHostTakesItsOwnDisksNotThoseOfAHostWhoseNameHoldsItsName() throws Exception {
        try (java.sql.Connection con = BackEnd.connect(); java.sql.Statement st = con.createStatement()) {
            // 'db10' begins with 'db1', so the name of its disk starts with the same characters as
            // the disks of 'db1'.
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004411,'db1','Linux','db1')");
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004412,'db10','Linux','db10')");
        }
        // CheckandinsertAMMO returns the id of the disk monitor it adds under the given parent id;
        // both ids are checked after the delete.
        int own = com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.CheckandinsertAMMO("db1:DiskUtilization-/", "Disk", "/", 10004411, true);
        int other = com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.CheckandinsertAMMO("db10:DiskUtilization-/", "Disk", "/", 10004412, true);
        // Deleting 'db1' must remove its own disk and leave the disk of 'db10'; Monitors.value
        // gives null when no row matches.
        new ScheduleHostDataCollection().deleteDataCollection(10004411, new Properties());
        assertEquals(null, Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCEID=?", (long) own));
        assertEquals(String.valueOf(other), Monitors.value("select RESOURCEID from AM_ManagedObject where RESOURCEID=?", (long) other));
    }

    @Test
    void aNetworkInterfaceThatMovedUpTheListKeepsItsMonitor() throws Exception {
        // eth0 was polled second (its monitor is named after position 1); the interface before it is gone now
        try (java.sql.Connection con = BackEnd.connect(); java.sql.Statement st = con.createStatement()) {
            // Seeds the host, its interface monitor named for position 1, their parent-child link
            // and one earlier sample at collection time 1000000 with raw counters.
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004501,'lnx-moved','Linux','lnx-moved')");
            st.execute("insert into AM_ManagedObject (RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME) values (10004502,'lnx-moved:NetInterface 1 -eth0','NetInterface','eth0')");
            st.execute("insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values (10004503,10004501,10004502)");
            st.execute("insert into AM_NETWORKINTERFACE (RESID,COLLECTIONTIME,NAME,STATUS,BYTESRAW_RX,PKTSRAW_RX,ERRORRAW_RX,BYTESRAW_TX,PKTSRAW_TX,ERRORRAW_TX) values (10004502,1000000,'eth0','1',1000,10,0,2000,20,0)");
        }
        com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO eth0 = new com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO();
        eth0.setInterfaceName("eth0");
        eth0.setStatus("UP");
        eth0.setMtu(1500);
        eth0.setReceivedBytes(4000);
        eth0.setReceivedPackets(40);
        eth0.setReceivedErrors(0);
        eth0.setTransmittedBytes(8000);
        eth0.setTransmittedPackets(80);
        eth0.setTransmittedErrors(0);
        Properties host = new Properties();
        host.setProperty("resourceName", "lnx-moved");
        // Now eth0 is the only interface in the list, so its position differs from the one in its
        // monitor's name; it is persisted for the host at collection time 1300000.
        com.adventnet.appmanager.server.hostresources.util.HostNetworkInterfaceUtil.persistNetworkInterface(List.of(eth0), 10004501, "Linux", host, 1300000, new StringBuffer());

        // Still exactly one interface monitor for the host, so no second monitor was made for the
        // new position.
        assertEquals("1", Monitors.value("select count(*) from AM_ManagedObject where TYPE='NetInterface' and RESOURCENAME like 'lnx-moved:%'"));
        // Both the old and the new sample must carry the id of the seeded monitor, 10004502.
        assertEquals(List.of(List.of("1000000", "10004502"), List.of("1300000", "10004502")),
                Monitors.rows("select COLLECTIONTIME, RESID from AM_NETWORKINTERFACE where NAME='eth0' and COLLECTIONTIME in (1000000,1300000) order by COLLECTIONTIME"));
    }

    @Test
    void freePhysicalMemoryOfWindows2008HasItsOwnAttribute() {
        // The test expects attribute id 1979 for this attribute name under Windows 2008.
        assertEquals(1979, new HostResourceMonitor().getAttributeId("Free Physical Memory", "Windows 2008"));
    }
}
