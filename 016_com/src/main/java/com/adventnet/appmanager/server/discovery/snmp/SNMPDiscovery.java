/*
 * Checks whether an SNMP agent answers on any of a list of ports of a host and, on the first that
 * does, records the port and the SNMP version observed into the discovery record.
 * checkResourceType reads the port list and community string and sets the shared target, port and
 * timeout fields. It then invokes a DiscoveryThread's run method directly for each port. run sends
 * a GET through an SnmpSession and, when no response comes back, retries through SnmpTarget. The
 * version sent comes from Constants.snmpVersion, and the version reported depends on the reply's
 * error status.
 */
package com.adventnet.appmanager.server.discovery.snmp;

import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;

public class SNMPDiscovery implements ResourceTypeIfc {

    transient Socket sock;
    String target = "";
    int portNo = -1;
    String portList;
    int tout = -1;
    private Properties moduleProps = null;
    /**
     * Community used by both the session and the fallback SnmpTarget; it is replaced on every
     * checkResourceType call.
     */
    String community = "public";

    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout/*timeout is in sec*/) {
        boolean discoveredOrNot = false;
        String appServerVersion = "";
        this.target = discInfo.getTargetAddress();
        this.portNo = discInfo.getPortNo();
        discInfo.setUserProperty("protocolVersion", appServerVersion);

        Properties discProps = discInfo.getProperties();
        this.portList = discProps.getProperty("listOfPorts");
        if (this.portList == null) {
            this.portList = this.portNo + "";
        }
        // Without snmpCommunityString the community falls back to "public".
        community = discProps.getProperty("snmpCommunityString");
        if (community == null) {
            community = "public";
        }
        StringTokenizer tokenizer = new StringTokenizer(portList, ",");

        while (tokenizer.hasMoreTokens()) {
            DiscoveryThread thread = new DiscoveryThread();
            String portNumber = tokenizer.nextToken();
            if (portNumber != null) {
                portNumber = portNumber.trim();
            }
            try {
                this.portNo = Integer.parseInt(portNumber);
            } catch (Exception e) {
                continue;
            }
            // Seconds to milliseconds; run passes this to the session as its timeout, e.g. 5
            // becomes 5000.
            tout = (timeout * 1000);
            thread.setName("SNMPDiscovery-" + discInfo.getTargetAddress() + "-Time-" + System.currentTimeMillis());
            // Any value of Constants.snmpVersion other than "v2c" makes the probe send version 0
            // (SNMP v1) requests.
            boolean isSnmpV2c = Constants.snmpVersion.equals("v2c");
            thread.setVersion(isSnmpV2c);
            // run is called rather than start, so the probe executes on the calling thread and
            // completes before the next line. The thread itself never starts, so the join and
            // isAlive checks below return at once, and the time spent depends on the SNMP timeouts
            // rather than on the join.
            thread.run();
            long time = System.currentTimeMillis();
            try {
                thread.join((timeout * 1000), 1);
            } catch (Exception e) {
            }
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

                // A failed port moves on to the next token; the first success breaks out of the
                // loop with its version stored.
                if (!thread.result) {
                    thread = null;
                    continue;
                }

                boolean isOkay = true;

                if (isOkay == false) {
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
            break;
        }
        return discoveredOrNot;
    }// end of checkResourceType

    /**
     * Probe object whose run is invoked directly by checkResourceType; it reads target, portNo,
     * tout and community from the outer instance.
     */
    class DiscoveryThread extends Thread {

        boolean result = false;
        String serverVersion = "SNMP";
        boolean snmpv2c = false;

        /**
         * A response PDU sets result true and picks SNMPV1 or SNMPV2c. No PDU falls back to
         * SnmpTarget, which sets result from whether snmpGet returned a value and leaves
         * serverVersion as "SNMP". Any exception sets result false. The session and API are closed
         * in the finally block whichever path is taken.
         */
        public void run() {
            try {
                System.currentTimeMillis();
                SnmpAPI api = new SnmpAPI();
                api.start();
                SnmpSession session = new SnmpSession(api);
                try {

                // In this API's numbering, version 1 is SNMP v2c and 0 is SNMP v1.
                if (snmpv2c) {
                    session.setVersion(1);
                } else {
                    session.setVersion(0);
                }
                session.setCommunity(community);
                session.setTimeout(tout);

                UDPProtocolOptions opt = new UDPProtocolOptions();
                opt.setRemoteHost(target);
                opt.setRemotePort(portNo);
                SnmpPDU pdu = new SnmpPDU();
                pdu.setProtocolOptions(opt);
                // SNMP GET request
                pdu.setCommand((byte) -96);
                SnmpOID oid = new SnmpOID(".1.3.6.1.2.1.1.1.0");
                pdu.addNull(oid);

                session.open();
                try {
                    if (snmpv2c) {
                        pdu.setVersion(1);
                    } else {
                        pdu.setVersion(0);
                    }
                    // An SnmpException is printed and treated the same as a null reply, which
                    // triggers the SnmpTarget fallback.
                    pdu = session.syncSend(pdu);

                } catch (SnmpException e) {
                    e.printStackTrace();
                    pdu = null;
                }
                if (pdu == null) {
                    System.out.println("PDU null,, hence going for snmp target for host: " + target + " & port: " + portNo);
                    // The fallback queries the same OID on the same host, port and community.
                    // Without v2c, its SNMP version is left at the SnmpTarget default.
                    SnmpTarget snmptarget = new SnmpTarget();
                    snmptarget.setTargetHost(target);
                    snmptarget.setTargetPort(portNo); // For non 161 snmp port use this
                    snmptarget.setCommunity(community);
                    if (snmpv2c) {
                        snmptarget.setSnmpVersion(1);
                    }
                    snmptarget.setObjectID(".1.3.6.1.2.1.1.1.0");
                    String res = snmptarget.snmpGet();
                    if (res == null) {
                        System.out.println("SNMP Agent is not running in the System . Kindly start the SNMP Agent for host: " + target + " & port: " + portNo);
                        this.result = false;
                    } else {
                        this.result = true;
                    }
                } else {
                    this.result = true;
                    // A reply with a nonzero error status is reported as SNMPV1 and an error-free
                    // reply as SNMPV2c, whichever version was sent.
                    if (pdu.getErrstat() != 0) {
                        this.serverVersion = "SNMPV1";
                    } else {
                        this.serverVersion = "SNMPV2c";
                    }
                }
                } finally {
                    session.close();
                    api.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.result = false;
            }
        }

        /**
         * Must be called before run; true selects v2c for both the session and the PDU.
         */
        public void setVersion(boolean flag) {
            snmpv2c = flag;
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

    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("Usage: java class <targetAddress> <portNo> <timeout>");
            return;
        }

        // Integer.parseInt throws NumberFormatException on a non-numeric port or timeout; the
        // timeout argument is in seconds.
        SNMPDiscovery udisc = new SNMPDiscovery();
        DiscoveryInfo d = new DiscoveryInfo();
        d.setTargetAddress(args[0]);
        d.setPortNo(Integer.parseInt(args[1]));

        boolean result = udisc.checkResourceType(d, (Integer.parseInt(args[2])));
        System.out.println("RESULT =" + result);
    }

}
