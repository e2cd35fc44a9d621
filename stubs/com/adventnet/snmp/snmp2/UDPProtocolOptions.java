/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): the UDP address (host and port) a
 * request PDU is sent to.
 */
package com.adventnet.snmp.snmp2;

public class UDPProtocolOptions {
    private String remoteHost = "localhost";
    private int remotePort = 161;

    public void setRemoteHost(String host) {
        remoteHost = host;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemotePort(int port) {
        remotePort = port;
    }

    public int getRemotePort() {
        return remotePort;
    }
}
