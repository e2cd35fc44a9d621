/*
 * Starts a NameNode and a ResourceManager from HadoopStandIn with fixed data nodes, file counts,
 * applications and node managers, then the back end. It adds a Hadoop monitor pointing at both and
 * checks the collected scalar row and the data node child rows against figures that follow from
 * that setup. The servers are filled before BackEnd.start and stopped only after BackEnd.stop, so
 * they stay up while the back end runs. A second test checks that an unreachable NameNode, or a
 * ResourceManager host given with no port, makes the add return -1 with a failure in its log.
 */
package com.adventnet.appmanager.server.framework.hadoop;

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
import serverstandin.HadoopStandIn;

/**
 * The Hadoop monitor (type file conf/CustomMonitors/Hadoop.xml) on the Hadoop stand-in (a NameNode
 * and a ResourceManager on localhost): added by the bulk add, collected by HadoopDatacollector on
 * the back end's scheduler.
 */
class HadoopMonitorTest {

    static HadoopStandIn nameNode;
    static HadoopStandIn resourceManager;

    @BeforeAll
    static void start() throws Exception {
        nameNode = new HadoopStandIn(true);
        // Sizes are built with shifts: 100L << 30 is 100 GiB and 25L << 30 is 25 GiB. dn3 is built
        // with false and zero use, and the test expects it as the one dead data node.
        nameNode.dataNodes.add(new HadoopStandIn.DataNode("dn1:9866", true, "In Service", 100L << 30, 25L << 30, 300));
        nameNode.dataNodes.add(new HadoopStandIn.DataNode("dn2:9866", true, "In Service", 100L << 30, 15L << 30, 280));
        nameNode.dataNodes.add(new HadoopStandIn.DataNode("dn3:9866", false, "In Service", 100L << 30, 0, 0));
        nameNode.files = 1200;
        nameNode.blocks = 290;
        nameNode.underReplicated = 4;
        // Built with false for the ResourceManager; its application states and node manager states
        // feed the application and node counts checked below.
        resourceManager = new HadoopStandIn(false);
        resourceManager.applications.put("application_1_0001", "RUNNING");
        resourceManager.applications.put("application_1_0002", "ACCEPTED");
        resourceManager.applications.put("application_1_0003", "FAILED");
        resourceManager.nodeManagers.put("dn1:8041", "RUNNING");
        resourceManager.nodeManagers.put("dn2:8041", "RUNNING");
        resourceManager.nodeManagers.put("dn3:8041", "LOST");
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
        nameNode.stop();
        resourceManager.stop();
    }

    /**
     * Only the NameNode port and the ResourceManager host and web port vary. The JMX port is
     * always empty, so an empty web port leaves the ResourceManager with no port at all.
     */
    private static Map<String, String> args(int nameNodePort, String jobTrackerHost, String jobTrackerPort) {
        Map<String, String> args = new HashMap<>();
        args.put("NameNodeHost", "127.0.0.1");
        args.put("NameNodeWebPort", String.valueOf(nameNodePort));
        args.put("NameNodeSSLEnabled", "no");
        args.put("JobTrackerHost", jobTrackerHost);
        args.put("JobTrackerWebPort", jobTrackerPort);
        args.put("JobTrackerJMXPort", "");
        args.put("JobTrackerSSLEnabled", "no");
        return args;
    }

    @Test
    void addedClusterIsCollectedWithItsDataNodesAndApplications() throws Exception {
        Monitors.Added added = Monitors.add("Hadoop", "hadoop-local", 5, args(nameNode.port(), "127.0.0.1", String.valueOf(resourceManager.port())));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        List<List<String>> scalar = Monitors.rows("select \"CapacityTotal\", \"CapacityUsed\", \"CapacityUsedPercent\", \"LiveDataNodes\", \"DeadDataNodes\", \"FilesTotal\","
                + " \"appsRunning\", \"appsPending\", \"appsFailed\", \"activeNodes\", \"lostNodes\" from " + Monitors.scalarTable("Hadoop") + " where RESOURCEID=?", (long) added.resourceId);
        // Each value is parsed as a double and cast to long, so "204800.0" and "204800" compare
        // alike. From the setup: the two live nodes give 2 × 100 GiB = 204800 MiB total, 25 + 15
        // GiB = 40960 MiB used, and 40 of 200 is 20 percent. There are two live and one dead node
        // and 1200 files, one RUNNING, one ACCEPTED and one FAILED application, and two RUNNING
        // and one LOST node manager.
        assertEquals("[204800, 40960, 20, 2, 1, 1200, 1, 1, 1, 2, 1]", scalar.get(0).stream().map(v -> String.valueOf((long) Double.parseDouble(v))).toList().toString());
        // Only dn1 and dn2 appear as child rows of type Hadoop_DataNode_ROW, sorted by display
        // name; the dead dn3 gets no child.
        assertEquals("[[dn1:9866], [dn2:9866]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID and m.TYPE=? order by m.DISPLAYNAME",
                (long) added.resourceId, "Hadoop_DataNode_ROW").toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void closedPortAndJobTrackerWithoutPortAreRefusedAtAdd() throws Exception {
        // Nothing listens on port 1 for the NameNode, and no ResourceManager is given.
        Monitors.Added down = Monitors.add("Hadoop", "hadoop-down", 5, args(1, "", ""));
        assertEquals(-1, down.resourceId);
        assertTrue(down.log.contains("Failed for monitor 'hadoop-down'"), down.log);
        // The NameNode answers, but a ResourceManager host without its web or JMX port is refused.
        Monitors.Added noPort = Monitors.add("Hadoop", "hadoop-noport", 5, args(nameNode.port(), "127.0.0.1", ""));
        assertEquals(-1, noPort.resourceId);
        assertTrue(noPort.log.contains("Failed for monitor 'hadoop-noport'"), noPort.log);
    }
}
