/*
 * Adds and polls JVM monitors against this test JVM, served over a JMX RMI connector with a fixed
 * user and password. The static helpers freePort, serve and stopServing are public and are also
 * used by the GlassFish test. serve records each RMI registry it creates by port, so that
 * stopServing can take the connector and its registry down together and make the port look like a
 * stopped JVM. The class starts the back end and one connector before its tests and stops both
 * after them.
 */
package com.adventnet.appmanager.server.jdk15.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import com.adventnet.nms.startnms.Monitors;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JVM monitor (JDK1.5), added by discovery (HostDiscoveryHandler: MX4JRMIDiscovery's JMX
 * connection, ScheduleJDK15DataCollection's scheduling) and polled by JDK15DataCollector on the
 * back end's DataCollection scheduler. The JVM is this one: its platform MBeans are served on a
 * JMX RMI connector at 127.0.0.1 on a free port, path /jmxrmi, user apm / apm.
 */
public class JvmMonitorTest {

    private static int port;
    private static JMXConnectorServer server;
    /**
     * Registries by port, filled by serve and emptied by stopServing; one map for every class that
     * calls these helpers.
     */
    private static final Map<Integer, java.rmi.registry.Registry> registries = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        port = freePort();
        server = serve(port);
    }

    public static int freePort() throws Exception {
        // Binding to port 0 lets the OS choose an unused port; the socket closes on return and
        // only the number is kept.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Serves this JVM's platform MBeans on a JMX RMI connector at 127.0.0.1:port/jmxrmi, user apm / apm. */
    public static JMXConnectorServer serve(int port) throws Exception {
        // The registry is created on the same port the service URL names.
        registries.put(port, LocateRegistry.createRegistry(port));
        Map<String, Object> env = new HashMap<>();
        // Credentials arrive as a String array of user and password; anything other than exactly
        // {apm, apm}, null included, throws SecurityException and the connection is refused.
        env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            String[] c = (String[]) credentials;
            if (c == null || !Arrays.equals(c, new String[] {"apm", "apm"})) {
                throw new SecurityException("Invalid username and/or password");
            }
            // A read-only Subject whose one principal is the user, with no credentials.
            return new Subject(true, java.util.Set.of(new JMXPrincipal(c[0])), java.util.Set.of(), java.util.Set.of());
        });
        // The jndi form of the URL makes the connector bind its stub in that registry under
        // jmxrmi. It serves the platform MBean server, so this JVM's own MBeans are what the
        // monitor reads.
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, ManagementFactory.getPlatformMBeanServer());
        server.start();
        return server;
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        BackEnd.stop();
    }

    /** Stops the connector and its registry, as when the JVM exits. */
    public static void stopServing(JMXConnectorServer server, int port) throws Exception {
        server.stop();
        // Forced unexport frees the registry even with calls in progress, and removing it from the
        // map lets the same port be served again.
        java.rmi.server.UnicastRemoteObject.unexportObject(registries.remove(port), true);
    }

    private static Map<String, String> login(String password) {
        Map<String, String> settings = new HashMap<>();
        // Matches the path under which serve binds the connector.
        settings.put("jndiurl", "/jmxrmi");
        settings.put("username", "apm");
        settings.put("password", password);
        return settings;
    }

    @Test
    void addedJvmIsCollectedOverJmx() throws Exception {
        Monitors.Added added = Monitors.addHost("JDK1.5", "JDK1.5", "jvm-local", "127.0.0.1", port, 5, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        // The checks below expect more than 10 live threads, a used heap above 0 and more than
        // 1000 loaded classes in this JVM.
        String live = Monitors.value("select LIVE from AM_JDK15_THREADINFO where RESOURCEID=?", (long) added.resourceId);
        assertNotNull(live);
        assertTrue(Long.parseLong(live) > 10, live);
        String heap = Monitors.value("select USEDHEAP from AM_JDK15_HEAPMEMORYINFO where RESOURCEID=?", (long) added.resourceId);
        assertNotNull(heap);
        assertTrue(Long.parseLong(heap) > 0, heap);
        assertNotNull(Monitors.value("select CLASSESLOADED from AM_JDK15_VMINFO where RESOURCEID=? and CLASSESLOADED>1000", (long) added.resourceId));
        // stored while a collector of this JVM has not run yet (no last collection)
        assertNotNull(Monitors.value("select TOTCOLCOUNT from AM_JDK15_GCINFO where RESOURCEID=?", (long) added.resourceId));
        assertEquals(Integer.valueOf(5), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void stoppedJvmIsReportedDown() throws Exception {
        int other = freePort();
        JMXConnectorServer stopping = serve(other);
        // A connector on a port of its own, so stopping it leaves the class's shared connector in
        // place.
        Monitors.Added added = Monitors.addHost("JDK1.5", "JDK1.5", "jvm-stopping", "127.0.0.1", other, 1, login("apm"));
        assertTrue(added.resourceId > 0, added.log);
        assertEquals(Integer.valueOf(1), Monitors.awaitPoll(added.resourceId, 180000));
        stopServing(stopping, other);
        long end = System.currentTimeMillis() + 180000;
        String availability;
        // Sleeps first, then reads the latest availability, until it is 0 or 180 seconds have
        // passed.
        do {
            Thread.sleep(1000);
            availability = Monitors.value("select AVAILABILITY from AM_ManagedObjectData where RESID=? order by COLLECTIONTIME desc", (long) added.resourceId);
        } while (!"0".equals(availability) && System.currentTimeMillis() < end);
        assertEquals("0", availability);
        assertEquals(Integer.valueOf(1), Monitors.severity(added.resourceId, "Availability"));
    }

    @Test
    void wrongPasswordAndClosedPortAreRefusedAtAdd() throws Exception {
        Monitors.Added badpass = Monitors.addHost("JDK1.5", "JDK1.5", "jvm-badpass", "127.0.0.1", port, 5, login("wrong"));
        assertEquals(-1, badpass.resourceId, badpass.log);
        // Port 1, where the test expects nothing to listen, must be refused like the wrong
        // password.
        Monitors.Added down = Monitors.addHost("JDK1.5", "JDK1.5", "jvm-down", "127.0.0.1", 1, 5, login("apm"));
        assertEquals(-1, down.resourceId, down.log);
    }
}
