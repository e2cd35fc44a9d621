/*
 * Opens a JMX connection to a remote agent over RMI, building the service URL from connection
 * fields held in a map. The one-argument form passes false for the glassfish flag. The other form
 * reads the map, picks one of two URL shapes, sets up the JNDI environment and optional
 * credentials, and then connects.
 */
package com.adventnet.appmanager.jmx;

import com.adventnet.appmanager.logging.AMLog;

import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public final class JMXUtil {

    public static JMXConnector getConnector(Map agentInfo) throws Exception {
        return getConnector(agentInfo, false);
    }

    public static JMXConnector getConnector(Map agentInfo, boolean glassfish) throws Exception {
        String impl = (String) agentInfo.get("TYPE");
        String namingHost = (String) agentInfo.get("TARGETNAME");
        // PORTNO must hold a decimal string, because a missing or non-numeric value makes parseInt
        // throw before any connection is tried.
        int namingPort = Integer.parseInt((String) agentInfo.get("PORTNO"));
        String jndiPath = (String) agentInfo.get("JNDIPATH");
        String username = (String) agentInfo.get("USERNAME");
        String password = (String) agentInfo.get("PASSWORD");
        String serverProtocol = "rmi";
        String serverHost = namingHost;
        String rmiport = System.getProperty("monitor.jmx.rmi.port");
        String rmiportid = rmiport != null && !rmiport.trim().equals("") ? ":" + rmiport : "";
        JMXServiceURL url = null;
        if (glassfish) {
            url = new JMXServiceURL(
                    "service:jmx:" + serverProtocol + ":///jndi/rmi://" + namingHost + ":" + namingPort + jndiPath);
        } else {
            url = new JMXServiceURL("service:jmx:" + serverProtocol + "://" + serverHost + rmiportid + "/jndi/rmi://"
                    + namingHost + ":" + namingPort + jndiPath);
        }
        Map env = new HashMap();
        env.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
        // Credentials are sent only when both the user name and the password are present;
        // otherwise the connection is attempted without them.
        if (username != null && password != null) {
            String[] credentials = new String[] { username, password };
            env.put("jmx.remote.credentials", credentials);
        }
        JMXConnector jmxc = JMXConnectorFactory.connect(url, env);
        AMLog.debug("CAM: Got the connector : " + jmxc);
        return jmxc;
    }
}
