/*
 * Stand-in for the SNMP library (com.adventnet.snmp.beans): one received trap (v1 trap, v2c
 * trap or inform) and where it came from.
 */
package com.adventnet.snmp.beans;

import java.util.EventObject;

import com.adventnet.snmp.snmp2.SnmpCodec;
import com.adventnet.snmp.snmp2.SnmpPDU;

public class TrapEvent extends EventObject {
    private final SnmpPDU pdu;
    private final String remoteHost;
    private final int remotePort;

    TrapEvent(Object source, SnmpPDU pdu, String remoteHost, int remotePort) {
        super(source);
        this.pdu = pdu;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    public SnmpPDU getTrapPDU() {
        return pdu;
    }

    /**
     * The IP address the trap came from.
     */
    public String getRemoteHost() {
        return remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    /**
     * The generic trap type of a v1 trap (0 coldStart ... 6 enterpriseSpecific).
     */
    public int getTrapType() {
        return SnmpCodec.trapType(pdu);
    }

    /**
     * The specific trap type of a v1 trap.
     */
    public int getSpecificType() {
        return SnmpCodec.specificType(pdu);
    }

    /**
     * The agent's up time in hundredths of a second (v1 time stamp, or sysUpTime.0 of a v2 trap).
     */
    public long getUpTime() {
        return SnmpCodec.upTime(pdu);
    }
}
