/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients.weblogic):
 * the client of a WebLogic 9 or later server's runtime MBean server. The server's JMX connector
 * is reached at the host and port given (a JMX RMI connector,
 * service:jmx:rmi:///jndi/rmi://host:port/jmxrmi) with the UserName and Password of the adaptor
 * info map; what the server throws comes back as a ClientRuntimeException around it.
 */
package com.adventnet.adaptors.clients.weblogic;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientRuntimeException;
import com.adventnet.adaptors.clients.ProxyMBeanServer;

public class WebLogic90Client extends ProxyMBeanServer implements Client {
    private MBeanServerConnection connection;
    private JMXConnector connector;

    /**
     * @throws SecurityException when the server refuses the login
     * @throws ConnectException when the server cannot be reached
     */
    public void connect(String host, int port, Object adaptorInfo) throws Exception {
        Map info = (Map) adaptorInfo;
        Map<String, Object> env = new HashMap<String, Object>();
        Object user = info.get("UserName");
        if (user != null && !"".equals(user)) {
            env.put(JMXConnector.CREDENTIALS, new String[] {String.valueOf(user), String.valueOf(info.get("Password"))});
        }
        String h = host.indexOf(':') != -1 ? "[" + host + "]" : host;
        try {
            connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + h + ":" + port + "/jmxrmi"), env);
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            ConnectException ce = new ConnectException(e.toString());
            ce.initCause(e);
            throw ce;
        }
        connection = connector.getMBeanServerConnection();
    }

    protected Object target() {
        return connection;
    }

    protected Throwable translate(Throwable t) {
        return t instanceof RuntimeException ? t : new ClientRuntimeException(t);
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
