/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): an object identifier with its
 * value.
 */
package com.adventnet.snmp.snmp2;

public class SnmpVarBind {
    private final SnmpOID objectID;
    private final SnmpVar variable;

    public SnmpVarBind(SnmpOID objectID, SnmpVar variable) {
        this.objectID = objectID;
        this.variable = variable;
    }

    public SnmpOID getObjectID() {
        return objectID;
    }

    public SnmpVar getVariable() {
        return variable;
    }

    /**
     * The value as text (see SnmpVar.toString).
     */
    public String toString() {
        return variable == null ? null : variable.toString();
    }
}
