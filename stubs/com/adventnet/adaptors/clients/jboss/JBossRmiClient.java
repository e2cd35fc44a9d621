/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients.jboss): the
 * client of a JBoss server's MBean server. It looks the server's JMX adaptor up in the server's
 * naming service (the JNDI settings and client jars come in the adaptor info map) and then calls
 * the adaptor for every MBeanServerConnection method.
 */
package com.adventnet.adaptors.clients.jboss;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;

public class JBossRmiClient extends ProxyMBeanServer implements Client {
    protected String host;
    protected int port;
    protected Object adaptorInfo;
    protected Map jndiprops;
    protected JarLoader jarLoader;
    protected ProxyMBeanServer server;
    private ClassLoader mainClassLoader;

    public void connect(String host, int port, Object adaptorInfo) throws Exception {
        setMainClassLoader(Thread.currentThread().getContextClassLoader());
        this.host = host;
        this.port = port;
        this.adaptorInfo = adaptorInfo;
        Map map = (Map) adaptorInfo;
        jarLoader = new JarLoader((Vector) map.get("JBossLibraries"));
        jndiprops = (Map) map.get("JndiProperties");
        connectToAgent("jmx:" + host + ":rmi");
    }

    /** Looks the JMX adaptor up in the naming service, with the client jars as class loader. */
    protected void connectToAgent(String lookupString) throws Exception {
        try {
            Thread.currentThread().setContextClassLoader(jarLoader);
            Class<?> ic = jarLoader.loadClass("javax.naming.InitialContext");
            Constructor<?> c = ic.getConstructor(Hashtable.class);
            Object ctx = c.newInstance(new Hashtable(jndiprops));
            Method lookup = ic.getMethod("lookup", String.class);
            server = new ProxyMBeanServer(lookup.invoke(ctx, "jmx/rmi/RMIAdaptor"));
        } finally {
            Thread.currentThread().setContextClassLoader(getMainClassLoader());
        }
    }

    protected Object target() {
        return server;
    }

    public void disconnect() {
        server = null;
    }

    public void setMainClassLoader(ClassLoader loader) {
        this.mainClassLoader = loader;
    }

    public ClassLoader getMainClassLoader() {
        return mainClassLoader;
    }
}
