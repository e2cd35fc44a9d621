// Stand-in for a WebLogic server on localhost: its runtime MBean server (server, JVM, JDBC data source, thread pool and JMS server runtime MBeans, filled from a properties file that a test gives) behind a JMX RMI connector at the monitor's port with a login, and the server's JNDI names (weblogic.management.home.localhome, java:comp/jmx/runtime) through which MBeans loaded into it by an MLet find that MBean server.
package serverstandin;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;

import weblogic.health.HealthState;
import weblogic.management.MBeanHome;

/**
 * Run as a program: {@code java -Djava.naming.factory.initial=serverstandin.WebLogicStandIn$Naming
 * serverstandin.WebLogicStandIn <port> <data file>}. The data file holds {@code user},
 * {@code password}, {@code server.name}, {@code server.version}, {@code server.state},
 * {@code server.listenPort}, {@code server.activationTime}, {@code server.restarts},
 * {@code jvm.heapFree}, {@code jvm.heapSize}, and one line a JDBC data source
 * ({@code jdbc.NAME=capacity,active,waiting,leaked,state}), thread pool
 * ({@code threadpool.NAME=idle,pending,threads,healthcode[,stuck,standby]}) and JMS server
 * ({@code jms.NAME=bytesCurrent,bytesPending,bytesReceived,messagesCurrent,messagesPending,messagesReceived,healthcode}).
 * It prints "ready" when it listens.
 */
public class WebLogicStandIn {

    /** The server's MBean server, as its JNDI names give it. */
    static MBeanServer server;

    /** A runtime MBean: its attributes (with its Type) as read-only values. */
    public static class RuntimeMBean implements DynamicMBean {
        private final Map<String, Object> attributes = new LinkedHashMap<>();

        RuntimeMBean(String type, String name) {
            attributes.put("Type", type);
            attributes.put("Name", name);
        }

        RuntimeMBean set(String attribute, Object value) {
            attributes.put(attribute, value);
            return this;
        }

        public Object getAttribute(String attribute) throws AttributeNotFoundException {
            if (!attributes.containsKey(attribute)) {
                throw new AttributeNotFoundException(attribute);
            }
            return attributes.get(attribute);
        }

        public AttributeList getAttributes(String[] names) {
            AttributeList list = new AttributeList();
            for (String name : names) {
                if (attributes.containsKey(name)) {
                    list.add(new Attribute(name, attributes.get(name)));
                }
            }
            return list;
        }

        public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
            throw new AttributeNotFoundException(attribute.getName() + " is read-only");
        }

        public AttributeList setAttributes(AttributeList list) {
            return new AttributeList();
        }

        /**
         * Every operation fails here, while WebLogic's runtime MBeans have operations, the server
         * runtime's shutdown and suspend among them.
         */
        public Object invoke(String action, Object[] params, String[] signature) throws javax.management.ReflectionException {
            throw new javax.management.ReflectionException(new NoSuchMethodException(action), action);
        }

        public MBeanInfo getMBeanInfo() {
            List<MBeanAttributeInfo> infos = new ArrayList<>();
            for (Map.Entry<String, Object> e : attributes.entrySet()) {
                Object v = e.getValue();
                infos.add(new MBeanAttributeInfo(e.getKey(), v == null ? "java.lang.Object" : v.getClass().getName(), e.getKey(), true, false, false));
            }
            return new MBeanInfo(getClass().getName(), "WebLogic runtime MBean", infos.toArray(new MBeanAttributeInfo[0]), null, null, null);
        }
    }

    /** The server's naming: the local management home and the runtime MBean server. */
    public static class Naming implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            MBeanHome home = new MBeanHome() {
                public MBeanServer getMBeanServer() {
                    return server;
                }

                public Set getMBeansByType(String type) {
                    return server.queryNames(null, Query.eq(Query.attr("Type"), Query.value(type)));
                }
            };
            // The environment, credentials and provider URL included, is ignored. Any Context
            // method but lookup and close throws OperationNotSupportedException, unlike WebLogic's
            // initial context, which checks the credentials and also lists and binds names.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class}, (proxy, method, args) -> {
                if (method.getName().equals("lookup") && args != null && args.length == 1) {
                    String name = String.valueOf(args[0]);
                    // weblogic.management.adminhome gives the same local home here; in WebLogic it
                    // is the administration server's MBean home, a different one.
                    if (name.equals("weblogic.management.home.localhome") || name.equals("weblogic.management.adminhome")) {
                        return home;
                    }
                    if (name.equals("java:comp/jmx/runtime") || name.equals("java:comp/env/jmx/runtime")) {
                        return server;
                    }
                    throw new NameNotFoundException(name);
                }
                if (method.getName().equals("close")) {
                    return null;
                }
                throw new javax.naming.OperationNotSupportedException(method.getName());
            });
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(args[1])) {
            data.load(in);
        }
        server = MBeanServerFactory.createMBeanServer("com.bea");
        register(data);

        String user = data.getProperty("user");
        String password = data.getProperty("password");
        Map<String, Object> env = new HashMap<>();
        env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            String[] c = credentials instanceof String[] ? (String[]) credentials : new String[0];
            if (c.length != 2 || !c[0].equals(user) || !c[1].equals(password)) {
                throw new SecurityException("User: " + (c.length > 0 ? c[0] : "<anonymous>") + ", failed to be authenticated.");
            }
            Subject subject = new Subject();
            subject.getPrincipals().add(new JMXPrincipal(c[0]));
            return subject;
        });
        LocateRegistry.createRegistry(port);
        JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, server);
        connector.start();
        System.out.println("ready");
        System.out.flush();
        Thread.currentThread().join();
    }

    private static void register(Properties data) throws Exception {
        String name = data.getProperty("server.name", "AdminServer");
        ObjectName serverRuntime = new ObjectName("com.bea:Name=" + name + ",Type=ServerRuntime");
        List<ObjectName> dataSources = new ArrayList<>();
        List<ObjectName> jmsServers = new ArrayList<>();
        for (String key : data.stringPropertyNames()) {
            String[] v = data.getProperty(key).split(",");
            if (key.startsWith("jdbc.")) {
                String pool = key.substring(5);
                ObjectName on = new ObjectName("com.bea:Name=" + pool + ",ServerRuntime=" + name + ",Type=JDBCDataSourceRuntime");
                server.registerMBean(new RuntimeMBean("JDBCDataSourceRuntime", pool).set("CurrCapacity", Integer.valueOf(v[0]))
                        .set("ActiveConnectionsCurrentCount", Integer.valueOf(v[1])).set("WaitingForConnectionCurrentCount", Integer.valueOf(v[2]))
                        .set("LeakedConnectionCount", Integer.valueOf(v[3])).set("State", v[4]), on);
                dataSources.add(on);
            } else if (key.startsWith("threadpool.")) {
                String pool = key.substring(11);
                ObjectName on = new ObjectName("com.bea:Name=" + pool + ",ServerRuntime=" + name + ",Type=ThreadPoolRuntime");
                // ExecuteThreads is an array of nulls whose length is the thread count, not the
                // ExecuteThread objects WebLogic gives.
                server.registerMBean(new RuntimeMBean("ThreadPoolRuntime", pool).set("ExecuteThreadIdleCount", Integer.valueOf(v[0]))
                        .set("PendingUserRequestCount", Integer.valueOf(v[1])).set("ExecuteThreads", new String[Integer.parseInt(v[2])])
                        .set("ExecuteThreadTotalCount", Integer.valueOf(v[2])).set("StuckThreadCount", Integer.valueOf(v.length > 4 ? v[4] : "0"))
                        .set("StandbyThreadCount", Integer.valueOf(v.length > 5 ? v[5] : "0")).set("HealthState", new HealthState(Integer.parseInt(v[3]))), on);
            } else if (key.startsWith("jms.")) {
                String jms = key.substring(4);
                ObjectName on = new ObjectName("com.bea:Name=" + jms + ",ServerRuntime=" + name + ",Type=JMSServerRuntime");
                server.registerMBean(new RuntimeMBean("JMSServerRuntime", jms).set("BytesCurrentCount", Long.valueOf(v[0]))
                        .set("BytesPendingCount", Long.valueOf(v[1])).set("BytesReceivedCount", Long.valueOf(v[2]))
                        .set("MessagesCurrentCount", Long.valueOf(v[3])).set("MessagesPendingCount", Long.valueOf(v[4]))
                        .set("MessagesReceivedCount", Long.valueOf(v[5])).set("HealthState", new HealthState(Integer.parseInt(v[6]))), on);
                jmsServers.add(on);
            }
        }
        ObjectName jdbcService = new ObjectName("com.bea:Name=" + name + ",ServerRuntime=" + name + ",Type=JDBCServiceRuntime");
        server.registerMBean(new RuntimeMBean("JDBCServiceRuntime", name).set("JDBCDataSourceRuntimeMBeans", dataSources.toArray(new ObjectName[0])), jdbcService);
        server.registerMBean(new RuntimeMBean("JVMRuntime", name).set("HeapFreeCurrent", Long.valueOf(data.getProperty("jvm.heapFree")))
                .set("HeapSizeCurrent", Long.valueOf(data.getProperty("jvm.heapSize"))), new ObjectName("com.bea:Name=" + name + ",ServerRuntime=" + name + ",Type=JVMRuntime"));
        // SSLListenPort is always 7002 and ApplicationRuntimes always empty, whatever the data
        // says, where WebLogic reports the configured SSL port and its deployed applications.
        server.registerMBean(new RuntimeMBean("ServerRuntime", name).set("WeblogicVersion", data.getProperty("server.version"))
                .set("State", data.getProperty("server.state", "RUNNING")).set("RestartsTotalCount", Integer.valueOf(data.getProperty("server.restarts", "0")))
                .set("ListenPort", Integer.valueOf(data.getProperty("server.listenPort", "7001"))).set("SSLListenPort", Integer.valueOf(7002))
                .set("ActivationTime", Long.valueOf(data.getProperty("server.activationTime", "0"))).set("JDBCServiceRuntime", jdbcService)
                .set("ApplicationRuntimes", new ObjectName[0]).set("JMSServers", jmsServers.toArray(new ObjectName[0])), serverRuntime);
        server.registerMBean(new RuntimeMBean("weblogic.management.mbeanservers.runtime.RuntimeServiceMBean", "RuntimeService").set("ServerRuntime", serverRuntime),
                new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean"));
    }
}
