package com.adventnet.appmanager.server.discovery.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An SNMP agent (server type SNMP) discovered on 127.0.0.1 and added as a monitor by the bulk
 * add (HostDiscoveryHandler: SNMPDiscovery's GET of sysDescr, CAMDataCollectionController
 * storing the community and starting its CAMJob), then polled by the CAMJob. The agent is the
 * snmpd that .ci/run starts on 127.0.0.1:16161 (community public).
 */
class SnmpDiscoveryTest {

    static final int PORT = 16161;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    static Map<String, String> snmp(String community) {
        Map<String, String> s = new HashMap<>();
        s.put("snmpCommunityString", community);
        s.put("timeout", "3");
        return s;
    }

    @Test
    void agentOnThisMachineIsDiscoveredAddedAndPolled() throws Exception {
        Monitors.Added added = Monitors.addHost("SNMP", "SNMP", "snmp-agent-local", "127.0.0.1", PORT, 5, snmp("public"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals("SNMP", Monitors.value("select TYPE from AM_ManagedObject where RESOURCEID=?", (long) added.resourceId));
        // the agent answered the discovery's GET without an error status
        assertEquals("SNMPV2c", Monitors.value("select i.PROTOCOLVERSION from InetService i, AM_ManagedObject m where i.NAME=m.RESOURCENAME and m.RESOURCEID=?", (long) added.resourceId));
        assertEquals("3", Monitors.value("select TIMEOUT from AM_SNMP_EXT_INFO where RESOURCEID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void noAgentOrWrongCommunityAddsNothing() throws Exception {
        assertEquals(-1, Monitors.addHost("SNMP", "SNMP", "snmp-wrong-community", "127.0.0.1", PORT, 5, snmp("not-public")).resourceId);
        assertEquals(-1, Monitors.addHost("SNMP", "SNMP", "snmp-no-agent", "127.0.0.1", PORT + 1, 5, snmp("public")).resourceId);
    }
}
