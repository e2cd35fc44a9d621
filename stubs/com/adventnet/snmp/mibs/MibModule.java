/*
 * Stand-in for the SNMP library (com.adventnet.snmp.mibs): a loaded MIB module and the nodes
 * it defines.
 */
package com.adventnet.snmp.mibs;

import java.util.Enumeration;
import java.util.Vector;

import com.adventnet.snmp.snmp2.SnmpOID;

public class MibModule {
    private final String name;
    final Vector<MibNode> definedNodes = new Vector<MibNode>();

    MibModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The nodes defined in this module, in definition order.
     */
    public Enumeration getDefinedNodes() {
        return new Vector<MibNode>(definedNodes).elements();
    }

    /**
     * The node of this module with exactly this identifier, or null.
     */
    public MibNode getMibNode(SnmpOID oid) {
        if (oid == null) {
            return null;
        }
        String s = oid.toString();
        for (MibNode n : definedNodes) {
            if (n.getNumberedOIDString().equals(s)) {
                return n;
            }
        }
        return null;
    }

    public String toString() {
        return name;
    }
}
