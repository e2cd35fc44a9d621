/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): a decoded SNMP message. The
 * command is the PDU's BER tag as a signed byte: GET -96, GETNEXT -95, RESPONSE -94, SET -93,
 * v1 TRAP -92, GETBULK -91, INFORM -90, v2 TRAP -89.
 */
package com.adventnet.snmp.snmp2;

import java.util.Vector;

public class SnmpPDU {
    public static final byte GET_REQ_MSG = (byte) 0xA0;
    public static final byte GETNEXT_REQ_MSG = (byte) 0xA1;
    public static final byte GET_RSP_MSG = (byte) 0xA2;
    public static final byte TRP_REQ_MSG = (byte) 0xA4;
    public static final byte INFORM_REQ_MSG = (byte) 0xA6;
    public static final byte TRP2_REQ_MSG = (byte) 0xA7;

    static final SnmpOID SYS_UPTIME = new SnmpOID(".1.3.6.1.2.1.1.3.0");
    static final SnmpOID SNMP_TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0");

    int version;
    byte[] community;
    byte command;
    int requestID;
    int errstat;
    int errindex;
    SnmpOID enterprise;
    byte[] agentAddr;
    int trapType;
    int specificType;
    long upTime;
    final Vector<SnmpVarBind> varbinds = new Vector<SnmpVarBind>();
    /** The identifiers of a request (sent with NULL values) and where it goes. */
    final java.util.List<SnmpOID> requestOids = new java.util.ArrayList<SnmpOID>();
    UDPProtocolOptions protocolOptions;

    public SnmpPDU() {
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addNull(SnmpOID oid) {
        requestOids.add(oid);
    }

    public void setProtocolOptions(UDPProtocolOptions options) {
        this.protocolOptions = options;
    }

    public byte getCommand() {
        return command;
    }

    /**
     * 0 for SNMPv1, 1 for SNMPv2c.
     */
    public int getVersion() {
        return version;
    }

    public int getErrstat() {
        return errstat;
    }

    /**
     * The enterprise of a v1 trap.
     */
    public SnmpOID getEnterprise() {
        return enterprise;
    }

    /**
     * The trap identifier of a v2 trap or inform (the value of snmpTrapOID.0), or null.
     */
    public SnmpOID getTrapOID() {
        for (SnmpVarBind vb : varbinds) {
            if (SNMP_TRAP_OID.equals(vb.getObjectID()) && vb.getVariable().getVarObject() instanceof SnmpOID) {
                return (SnmpOID) vb.getVariable().getVarObject();
            }
        }
        return null;
    }

    public Vector getVariableBindings() {
        return new Vector<SnmpVarBind>(varbinds);
    }
}
