/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients.websphere):
 * the client of a WebSphere server's MBean server. The server's JMX connector is reached at the
 * host and port given (a JMX RMI connector, service:jmx:rmi:///jndi/rmi://host:port/jmxrmi), with
 * the client jars of the server in the loader that getClassLoader gives.
 */
package com.adventnet.adaptors.clients.websphere;

import java.net.ConnectException;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.JarLoader;
import com.adventnet.adaptors.clients.ProxyMBeanServer;

public class WebSphereClient extends ProxyMBeanServer implements Client {
    /** The server's MBean server (this client); methods a remote connection lacks are refused. */
    protected MBeanServer mbeanserver;
    private MBeanServerConnection connection;
    private JMXConnector connector;
    private final JarLoader loader = new JarLoader(new Vector());

    public JarLoader getClassLoader() {
        return loader;
    }

    public void connect(String host, int port, Object info) throws ConnectException {
        try {
            String h = host.indexOf(':') != -1 ? "[" + host + "]" : host;
            connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + h + ":" + port + "/jmxrmi"));
            connection = connector.getMBeanServerConnection();
        } catch (Exception e) {
            ConnectException ce = new ConnectException(e.getMessage());
            ce.initCause(e);
            throw ce;
        }
        mbeanserver = this;
    }

    protected Object target() {
        return connection;
    }

    public void disconnect() {
        try {
            if (connector != null) {
                connector.close();
            }
        } catch (Exception e) {
            // the connection is gone either way
        }
        connection = null;
        connector = null;
    }
}
