package com.adventnet.appmanager.server.hostresources.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A Linux server ("Linux", server type System) added by discovery (HostDiscoveryHandler:
 * ScheduleHostDataCollection's login check over SSH, the node added to the topology, its
 * collection settings made by the data collection module and scheduled for HostResourceMonitor),
 * on the sshd that .ci/run starts (127.0.0.1:2222, user apmftp).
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
    void linuxHostIsAddedOverSshAndScheduled() throws Exception {
        Monitors.Added refused = Monitors.addHost("Linux", "System", "linux-badpass", "127.0.0.1", 2222, 5, ssh("apmftp", "wrong"));
        assertEquals(-1, refused.resourceId, refused.log);

        Monitors.Added added = Monitors.addHost("Linux", "System", "linux-ssh", "127.0.0.1", 2222, 5, ssh("apmftp", "apmftp"));
        assertTrue(added.resourceId > 0, added.log);
        String name = Monitors.value("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId);
        long end = System.currentTimeMillis() + 120000;
        while (Monitors.value("select MODE from AM_HOSTINFO where RESOURCEID=?", (long) added.resourceId) == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(List.of("SSH", "2222"), Monitors.rows("select MODE, TELNETPORT from AM_HOSTINFO where RESOURCEID=?", (long) added.resourceId).get(0));
        assertEquals("Linux", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        assertEquals(List.of("com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor", "true"),
                Monitors.rows("select DCCLASS, CONFIGURED from CollectData where RESOURCENAME=? and COMPONENTNAME='HOST'", name).get(0));
        assertEquals("apmftp", Monitors.value("select USERNAME from HostDetails where RESOURCENAME=?", name));
    }
}
