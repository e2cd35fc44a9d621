/*
 * Stand-in for the SNMP library (com.adventnet.snmp.mibs): the SYNTAX of a MIB object, with
 * the SNMP type (BER tag, as in SnmpVar) its values have.
 */
package com.adventnet.snmp.mibs;

public class LeafSyntax {
    private final String name;
    private final byte type;

    LeafSyntax(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public byte getType() {
        return type;
    }

    public String toString() {
        return name;
    }
}
