/*
 * Probes one or more ports on a host for a JMX endpoint reachable over RMI and records the first
 * port that answers into the discovery record. checkResourceType walks a comma-separated port
 * list. For each port it stores the target and port in instance fields, starts a DiscoveryThread
 * that reads those fields, and waits at most the timeout for it. The thread connects an RMI
 * client, asks for the default domain and disconnects; only a completed round trip sets its result
 * flag. main runs one probe from the command line.
 */
package com.adventnet.appmanager.server.discovery.jmxrmi;

import com.adventnet.adaptors.Protocol;
import com.adventnet.adaptors.clients.Client;
import com.adventnet.adaptors.clients.ClientFactory;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;
import java.util.StringTokenizer;

public class JMXRMIDiscovery implements ResourceTypeIfc {

    transient Socket sock;
    String target = "";
    int portNo = -1;
    String portList;
    int tout = -1;
    private Properties moduleProps = null;

    class DiscoveryThread extends Thread {

        boolean result = false;
        String serverVersion = "RMI";

        /**
         * Success needs both connect and getDefaultDomain to return. disconnect runs in the
         * finally block even when the domain query throws. Connect, socket and other IO exceptions
         * leave result false, and unchecked exceptions escape run with result still at its default
         * false.
         */
        public void run() {
            try {
                Client client = ClientFactory.createClient(Protocol.RMI);
                client.connect(target, portNo, null);
                try {
                    client.getDefaultDomain();
                } finally {
                    client.disconnect();
                }
                result = true;
            } catch (java.net.ConnectException c) {
                c.printStackTrace();
                result = false;
            } catch (java.net.SocketException sock) {
                sock.printStackTrace();
                result = false;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                result = false;
            }
        }

        public void close() {
            try {
                if (sock != null) {
                    sock.close();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Returns true on the first port whose probe succeeds, writing that port into discInfo's port
     * number and its PortNumber and protocolVersion user properties. Returns false if no port
     * succeeds.
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout/*timeout is in sec*/) {
        boolean discoveredOrNot = false;
        String appServerVersion = "";

        this.target = discInfo.getTargetAddress();
        this.portNo = discInfo.getPortNo();
        // Reset to empty first, so when no port answers protocolVersion is left empty.
        discInfo.setUserProperty("protocolVersion", appServerVersion);

        Properties discProps = discInfo.getProperties();
        this.portList = discProps.getProperty("listOfPorts");
        // Without listOfPorts, only the port already held by discInfo is tried.
        if (this.portList == null) {
            this.portList = this.portNo + "";
        }

        // Example: "1099, x ,9999" is tried as 1099, then 9999; the token " x " trims to "x",
        // fails parsing and is skipped.
        StringTokenizer tokenizer = new StringTokenizer(portList, ",");

        while (tokenizer.hasMoreTokens()) {
            DiscoveryThread thread = new DiscoveryThread();
            String portNumber = tokenizer.nextToken();
            if (portNumber != null) {
                portNumber = portNumber.trim();
            }
            try {
                // The thread reads this field, so it must be set before start.
                this.portNo = Integer.parseInt(portNumber);
            } catch (Exception e) {
                continue;
            }
            tout = (timeout * 1000);
            thread.setName("JMXRMIDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
            thread.start();
            long time = System.currentTimeMillis();
            try {
                // With timeout 5 the wait lasts at most 5000 ms plus 1 ns.
                thread.join((timeout * 1000), 1);
            } catch (Exception e) {
            }
            // A thread still running after the wait is closed and then interrupted. Its result is
            // still read below, so a late probe counts as failed unless it finished in the
            // meantime.
            if (thread.isAlive() || (System.currentTimeMillis() - time) > (timeout * 1000)) {
                try {
                    if (thread.isAlive()) {
                        thread.close();
                    }
                    if (thread.isAlive()) {
                        thread.interrupt();
                    }
                } catch (Exception e) {
                }
            }
            if (thread.isAlive()) {
            }
            try {
                // A failed port moves on to the next token.
                if (!thread.result) {
                    thread = null;
                    continue;
                }
                boolean isOkay = true;
                if (!isOkay) {
                    discoveredOrNot = false;
                } else {
                    discoveredOrNot = true;
                    discInfo.setPortNo(this.portNo);
                    discInfo.setUserProperty("PortNumber", this.portNo + "");
                    discInfo.setUserProperty("protocolVersion", thread.serverVersion);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            // Stops at the first successful port.
            break;
        }
        return discoveredOrNot;
    }// end of checkResourceType

    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
            return;
        }

        JMXRMIDiscovery udisc = new JMXRMIDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(args[0]);
        d.setPortNo(Integer.parseInt(args[1]));

        // The timeout argument is in seconds. Integer.parseInt throws NumberFormatException on a
        // non-numeric port or timeout.
        boolean result = udisc.checkResourceType(d, (Integer.parseInt(args[2])));
        System.out.println("RESULT =" + result);
    }

}
