/*
 * Adds GlassFish monitors against this test JVM, served through JvmMonitorTest's JMX RMI helpers.
 * Before the connector starts, a test web module MBean with fixed session counters is registered
 * in the platform MBean server. Because the connector serves that same MBean server, the monitor
 * reads this JVM's heap and thread figures and the web module over one connection. After the tests
 * the connector and its registry are stopped, the web module bean unregistered and the back end
 * stopped.
 */
package com.adventnet.appmanager.server.jdk15.glassfish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.server.jdk15.datacollection.JvmMonitorTest;
import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GlassFish monitor (type file conf/CustomMonitors/GlassFish.xml): added by the bulk add and
 * collected by GlassFishDataCollector on the back end's scheduler, over the JMX RMI connector of a
 * JVM (this one, at 127.0.0.1 on a free port, path /jmxrmi, user apm / apm) that holds a GlassFish
 * web module's monitoring MBean.
 */
class GlassFishMonitorTest {

    /**
     * The name key //server/shop is what the web module's child monitor is expected to show as its
     * display name.
     */
    static final String WEBMODULE = "amx:type=webmodule-virtual-server,category=monitor,name=//server/shop";

    /** A GlassFish web module's session counters, as the test gives them. */
    static final class WebModuleMonitor implements DynamicMBean {
        /**
         * Counter values by attribute name; an unknown name reads as null rather than throwing.
         */
        final Map<String, Object> counts = new HashMap<>();

        public Object getAttribute(String name) {
            return counts.get(name);
        }

        public AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (String name : names) {
                // Every requested name gets an entry, null when the map has no value for it.
                list.add(new Attribute(name, counts.get(name)));
            }
            return list;
        }

        /**
         * Writes are ignored and operations return null; only reads matter to the monitor.
         */
        public void setAttribute(Attribute attribute) {
        }

        public AttributeList setAttributes(AttributeList list) {
            return list;
        }

        public Object invoke(String action, Object[] params, String[] signature) {
            return null;
        }

        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(getClass().getName(), "", null, null, null, null);
        }
    }

    static int port;
    static JMXConnectorServer glassfish;

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        // The counters are set before the bean is registered and before the connector starts
        // serving.
        WebModuleMonitor shop = new WebModuleMonitor();
        shop.counts.put("activesessionshigh-count", 12L);
        shop.counts.put("activesessionscurrent-count", 3L);
        shop.counts.put("rejectedsessionstotal-count", 1L);
        ManagementFactory.getPlatformMBeanServer().registerMBean(shop, new ObjectName(WEBMODULE));
        port = JvmMonitorTest.freePort();
        glassfish = JvmMonitorTest.serve(port);
    }

    @AfterAll
    static void stop() throws Exception {
        JvmMonitorTest.stopServing(glassfish, port);
        ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(WEBMODULE));
        BackEnd.stop();
    }

    /**
     * Arguments for the add: host, port, JNDI path without a leading slash, user and password.
     */
    static Map<String, String> args(int port, String password) {
        Map<String, String> args = new HashMap<>();
        args.put("HostName", "127.0.0.1");
        args.put("Port", String.valueOf(port));
        args.put("JNDIPath", "jmxrmi");
        args.put("UserName", "apm");
        args.put("Password", password);
        return args;
    }

    @Test
    void addedServerIsCollectedWithItsHeapThreadsAndWebModules() throws Exception {
        Monitors.Added added = Monitors.add("GlassFish", "glassfish-local", 5, args(port, "apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // usedheap and threadcount come from this JVM, so both must be above 0; the names are
        // quoted so the database keeps their lower case.
        List<List<String>> scalar = Monitors.rows("select \"usedheap\", \"threadcount\" from " + Monitors.scalarTable("GlassFish") + " where RESOURCEID=?", (long) added.resourceId);
        assertTrue(Double.parseDouble(scalar.get(0).get(0)) > 0, scalar.toString());
        assertTrue(Double.parseDouble(scalar.get(0).get(1)) > 0, scalar.toString());
        // The web module is added as a child of the GlassFish monitor in AM_PARENTCHILDMAPPER;
        // exactly one child, //server/shop, is expected.
        assertEquals("[[//server/shop]]", Monitors.rows("select m.DISPLAYNAME from AM_ManagedObject m, AM_PARENTCHILDMAPPER p where p.PARENTID=? and p.CHILDID=m.RESOURCEID",
                (long) added.resourceId).toString());
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    /**
     * A wrong password and a closed port are refused at the add; a server whose connector stops
     * after the add is unavailable at its next poll.
     */
    @Test
    void wrongPasswordAndClosedPortAreRefusedAndStoppedServerIsDown() throws Exception {
        Monitors.Added badpass = Monitors.add("GlassFish", "glassfish-badpass", 5, args(port, "wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        // The refusal must also name the monitor in the log.
        assertTrue(badpass.log.contains("Failed for monitor 'glassfish-badpass'"), badpass.log);
        // Port 1, where the test expects nothing to listen, is refused as well.
        assertEquals(-1, Monitors.add("GlassFish", "glassfish-closed", 5, args(1, "apm")).resourceId);

        // A connector of its own, so stopping it leaves the class's connector serving.
        int other = JvmMonitorTest.freePort();
        JMXConnectorServer stopping = JvmMonitorTest.serve(other);
        Monitors.Added added = Monitors.add("GlassFish", "glassfish-stopping", 1, args(other, "apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        JvmMonitorTest.stopServing(stopping, other);
        long end = System.currentTimeMillis() + 150000;
        String availability;
        // Sleeps 2 seconds before each read of the latest availability, for up to 150 seconds,
        // until it reads 0.
        do {
            Thread.sleep(2000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }
}
