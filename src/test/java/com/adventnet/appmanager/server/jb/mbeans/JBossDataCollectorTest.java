/*
 * Runs the JBoss data collector MBean inside a new MBean server filled with test MBeans, then
 * calls its operations with the same Properties argument the program passes. Before each test the
 * setup builds a fresh server, registers the test beans, sets the server name property, registers
 * the collector and invokes create and then start. The test beans are plain attribute maps. The
 * pool bean is kept in a field so a test can change its attributes after registration, and the
 * collector sees the change on its next read. Results come back as ApplnData, lists of ApplnData
 * or lists of Properties.
 */
package com.adventnet.appmanager.server.jb.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The JBoss service MBean (JBossDataCollector, deployed into a JBoss server as
 * AdventNet:type=DataCollector,name=System) run as its host runs it: registered in an MBean server
 * that holds the server's own MBeans (domain, server, server info, web deployer, naming, a
 * deployed application with its web module, a connection pool), then created and started, and its
 * operations invoked through the MBean server as AMDataCollector invokes them.
 */
class JBossDataCollectorTest {

    static final String AGENT = "AdventNet:type=DataCollector,name=System";
    static final String POOL = "jboss.jca:service=ManagedConnectionPool,name=OrdersDS";

    /** A JBoss MBean: its class name and attributes, as the test gives them. */
    static final class JBossBean implements DynamicMBean {
        final String className;
        final Map<String, Object> attributes = new HashMap<>();

        /**
         * Takes alternating names and values, so ("Port", 1099) gives the attribute Port = 1099;
         * names must be Strings and the count even, or the cast or the index i + 1 fails.
         */
        JBossBean(String className, Object... namesAndValues) {
            this.className = className;
            for (int i = 0; i < namesAndValues.length; i += 2) {
                attributes.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }

        /**
         * An absent attribute throws AttributeNotFoundException, so a removed counter reaches the
         * collector as an error rather than as null.
         */
        public Object getAttribute(String name) throws AttributeNotFoundException {
            if (!attributes.containsKey(name)) {
                throw new AttributeNotFoundException(name);
            }
            return attributes.get(name);
        }

        /**
         * Names with no attribute are left out of the returned list.
         */
        public AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (String name : names) {
                if (attributes.containsKey(name)) {
                    list.add(new Attribute(name, attributes.get(name)));
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) {
            attributes.put(attribute.getName(), attribute.getValue());
        }

        public AttributeList setAttributes(AttributeList list) {
            return list;
        }

        /**
         * Any operation invoked on a test bean fails, naming the action.
         */
        public Object invoke(String action, Object[] params, String[] signature) {
            throw new UnsupportedOperationException(action);
        }

        public MBeanInfo getMBeanInfo() {
            // Declares no attributes, operations or notifications; only the class name is filled
            // in.
            return new MBeanInfo(className, "", null, null, null, null);
        }
    }

    /**
     * A new server per test from newMBeanServer, so registrations made by one test do not carry
     * into the next.
     */
    MBeanServer server;
    /**
     * The registered pool bean itself, the object the MBean server calls, so edits to its map show
     * up on the collector's next read.
     */
    JBossBean pool;

    @BeforeEach
    void jbossServer() throws Exception {
        server = MBeanServerFactory.newMBeanServer("jboss");
        ObjectName jbossServer = new ObjectName("jboss.management.local:j2eeType=J2EEServer,name=Local");
        ObjectName naming = new ObjectName("jboss:service=Naming");
        ObjectName web = new ObjectName("jboss.web:service=WebServer");
        // The domain bean links the others: Servers names the J2EE server, JNDIService the naming
        // service and WARDeployer the web server, the sources of DOMAINNAME, NAMINGSERVICEPORT and
        // WEBSERVERTYPE.
        register("jboss.management.local:j2eeType=J2EEDomain,name=jboss.management.local", new JBossBean("org.jboss.management.j2ee.LocalJBossServerDomain",
                "Servers", new ObjectName[] {jbossServer}, "JNDIService", naming, "WARDeployer", web));
        register(naming.toString(), new JBossBean("org.jboss.naming.NamingService", "Port", 1099));
        register(web.toString(), new JBossBean("org.jboss.web.tomcat.service.JBossWeb", "Name", "Tomcat 6.0"));
        // The J2EE server lists the application and its web module as deployed objects; of the
        // two, only the web module is registered here, with one servlet, Cart.
        register(jbossServer.toString(), new JBossBean("org.jboss.management.j2ee.J2EEServer", "DeployedObjects", new ObjectName[] {
                new ObjectName("jboss.management.local:J2EEServer=Local,j2eeType=J2EEApplication,name=shop.ear"),
                new ObjectName("jboss.management.local:J2EEApplication=shop.ear,J2EEServer=Local,j2eeType=WebModule,name=shop.war")}));
        register("jboss.management.local:J2EEApplication=shop.ear,J2EEServer=Local,j2eeType=WebModule,name=shop.war", new JBossBean("org.jboss.management.j2ee.WebModule",
                "Servlets", new ObjectName[] {new ObjectName("jboss.management.local:J2EEApplication=shop.ear,J2EEServer=Local,WebModule=shop.war,j2eeType=Servlet,name=Cart")}));
        // Memory, thread and JVM figures; FreeMemory is expected back as the digits of this long.
        register("jboss.system:type=ServerInfo", new JBossBean("org.jboss.system.server.ServerInfo", "FreeMemory", 67108864L, "MaxMemory", 536870912L,
                "TotalMemory", 268435456L, "ActiveThreadCount", 42, "JavaVMVersion", "17.0.9", "JavaVMName", "OpenJDK 64-Bit Server VM", "HostAddress", "127.0.0.1",
                "JavaVersion", "17.0.9", "OSName", "Linux", "OSVersion", "6.1", "OSArch", "amd64", "AvailableProcessors", 8, "HostName", "localhost"));
        // StartDate is expected back as the Date's milliseconds, 1700000000000.
        register("jboss.system:type=Server", new JBossBean("org.jboss.system.server.ServerImpl", "BuildID", "SVNTag=JBoss_5_1_0_GA", "BuildDate", new Date(1242000000000L),
                "Version", "5.1.0.GA", "VersionName", "The Oracle", "StartDate", new Date(1700000000000L)));
        // The connection manager gives the JndiName OrdersDS and the pool's ObjectName, which
        // ConnectionPoolStats reports as JndiName and connectionpool.
        register("jboss.jca:service=LocalTxCM,name=OrdersDS", new JBossBean("org.jboss.resource.connectionmanager.TxConnectionManager",
                "JndiName", "OrdersDS", "ManagedConnectionPool", new ObjectName(POOL)));
        // Counters are typed as int or long as given; the first test expects ConnectionCount,
        // InUseConnectionCount, MaxConnectionsInUseCount, MaxSize and IdleTimeoutMinutes back as 6
        // 4 9 20 15.
        pool = new JBossBean("org.jboss.resource.connectionmanager.JBossManagedConnectionPool", "ManagedConnectionFactoryName",
                new ObjectName("jboss.jca:service=ManagedConnectionFactory,name=OrdersDS"), "ConnectionCount", 6, "MaxConnectionsInUseCount", 9L, "MaxSize", 20,
                "MinSize", 2, "InUseConnectionCount", 4L, "ConnectionCreatedCount", 11, "ConnectionDestroyedCount", 5, "IdleTimeoutMinutes", 15L);
        register(POOL, pool);

        // as JBoss deploys a service (in a JVM where JBoss has set the server's name): registered,
        // then created and started
        System.setProperty("jboss.server.name", "default");
        server.registerMBean(new JBossDataCollector(), new ObjectName(AGENT));
        server.invoke(new ObjectName(AGENT), "create", null, null);
        server.invoke(new ObjectName(AGENT), "start", null, null);
    }

    void register(String name, JBossBean bean) throws Exception {
        server.registerMBean(bean, new ObjectName(name));
    }

    /**
     * Invokes an operation on the collector with one Properties argument; the signature must name
     * java.util.Properties for the MBean server to match the operation.
     */
    Object invoke(String operation, Properties conf) throws Exception {
        return server.invoke(new ObjectName(AGENT), operation, new Object[] {conf}, new String[] {"java.util.Properties"});
    }

    /**
     * A fixed collection time and resource name, plus the nested param set with put because its
     * value is a Properties, which setProperty would not accept.
     */
    static Properties conf(Properties param) {
        Properties conf = new Properties();
        conf.setProperty("collectionTime", "1700000600000");
        conf.setProperty("resourceName", "127.0.0.1_8080");
        conf.put("param", param);
        return conf;
    }

    @Test
    void startedServiceReportsTheServerItsApplicationsAndPools() throws Exception {
        // The returned ApplnData holds both the server's own attributes and those read through the
        // domain bean's links.
        Properties details = ((ApplnData) invoke("getServerDetails", conf(new Properties()))).getProperties();
        assertEquals("5.1.0.GA", details.getProperty("Version"));
        assertEquals("1700000000000", details.getProperty("StartDate"));
        assertEquals("67108864", details.getProperty("FreeMemory"));
        assertEquals("jboss.management.local", details.getProperty("DOMAINNAME"));
        assertEquals("1099", details.getProperty("NAMINGSERVICEPORT"));
        assertEquals("Tomcat 6.0", details.getProperty("WEBSERVERTYPE"));
        assertEquals("default", details.getProperty("ServerName"));

        List<?> webModules = (List<?>) invoke("getWebModuleDetails", conf(new Properties()));
        assertEquals(1, webModules.size());
        Properties webModule = (Properties) webModules.get(0);
        // The expected context root is the web module name shop.war without its extension.
        assertEquals("shop", webModule.getProperty("ContextRoot"));
        assertEquals("shop.ear", webModule.getProperty("J2EEApplication"));
        assertEquals("[{Name=Cart, ObjectName=jboss.management.local:J2EEApplication=shop.ear,J2EEServer=Local,WebModule=shop.war,j2eeType=Servlet,name=Cart}]",
                webModule.get("servletdetails").toString());
        assertEquals(1, ((List<?>) invoke("getApplicationDetails", conf(new Properties()))).size());

        // the attribute the program reads to tell the current agent
        List<?> pools = (List<?>) server.getAttribute(new ObjectName(AGENT), "ConnectionPoolStats");
        assertEquals("OrdersDS", ((Properties) pools.get(0)).getProperty("JndiName"));
        assertEquals(POOL, ((Properties) pools.get(0)).getProperty("connectionpool"));

        Properties param = new Properties();
        // The pool to read is passed under key 7 of param.
        param.setProperty("7", POOL);
        Properties jdbc = jdbcRow(param);
        assertEquals("6 4 9 20 15", jdbc.getProperty("ConnectionCount") + " " + jdbc.getProperty("InUseConnectionCount") + " " + jdbc.getProperty("MaxConnectionsInUseCount")
                + " " + jdbc.getProperty("MaxSize") + " " + jdbc.getProperty("IdleTimeoutMinutes"));
    }

    /** A pool without transactions (a NoTxCM connection manager) is listed after the others. */
    @Test
    void noTxConnectionManagerIsListed() throws Exception {
        // Registered after the collector started and still expected in the list, second after the
        // TxConnectionManager pool OrdersDS.
        register("jboss.jca:service=NoTxCM,name=ReportsDS", new JBossBean("org.jboss.resource.connectionmanager.NoTxConnectionManager",
                "JndiName", "ReportsDS", "ManagedConnectionPool", new ObjectName("jboss.jca:service=ManagedConnectionPool,name=ReportsDS")));
        // This pool has only its factory name and no counters.
        register("jboss.jca:service=ManagedConnectionPool,name=ReportsDS", new JBossBean("org.jboss.resource.connectionmanager.JBossManagedConnectionPool",
                "ManagedConnectionFactoryName", new ObjectName("jboss.jca:service=ManagedConnectionFactory,name=ReportsDS")));
        List<?> pools = (List<?>) server.getAttribute(new ObjectName(AGENT), "ConnectionPoolStats");
        assertEquals(2, pools.size());
        assertEquals("ReportsDS", ((Properties) pools.get(1)).getProperty("JndiName"));
    }

    /**
     * Returns the properties of the first row getJDBCDetails gives, or null when it gives none.
     */
    Properties jdbcRow(Properties param) throws Exception {
        List<?> rows = (List<?>) invoke("getJDBCDetails", conf(param));
        return rows.isEmpty() ? null : ((ApplnData) rows.get(0)).getProperties();
    }

    /**
     * A pool without the in-use count gets it from its size and available connections, one
     * without the largest in-use count reports -1, and a pool that is gone gives no row.
     */
    @Test
    void poolsWithoutCountersAndGonePools() throws Exception {
        // With InUseConnectionCount gone, the expected 4 is MaxSize 20 minus the 16 available
        // connections.
        pool.attributes.remove("InUseConnectionCount");
        pool.attributes.remove("MaxConnectionsInUseCount");
        pool.attributes.put("AvailableConnectionCount", 16L);
        Properties param = new Properties();
        param.setProperty("7", POOL);
        Properties jdbc = jdbcRow(param);
        assertEquals("4", jdbc.getProperty("InUseConnectionCount"));
        assertEquals("-1", jdbc.getProperty("MaxConnectionsInUseCount"));

        // Once the pool is unregistered, getJDBCDetails must give an empty list, so jdbcRow
        // returns null.
        server.unregisterMBean(new ObjectName(POOL));
        assertNull(jdbcRow(param));
    }
}
