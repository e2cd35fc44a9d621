/*
 * Stand-in for the vendor's JMX adaptor client library (com.adventnet.adaptors.clients): a
 * connection to the MBean server of an application server, used as an MBeanServer once
 * connected (what a remote connection cannot do is refused). The implementations are the project's clients registered in ClientFactory.
 */
package com.adventnet.adaptors.clients;

import javax.management.MBeanServer;

public interface Client extends MBeanServer {
    /**
     * Connects to the server's adaptor; adaptorInfo holds the client-specific settings.
     */
    void connect(String host, int port, Object adaptorInfo) throws Exception;

    void disconnect();
}
