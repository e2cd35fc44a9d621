/*
 * Stand-in for the SNMP library (com.adventnet.snmp.snmp2): an SNMP request that could not be
 * sent or whose session is not open.
 */
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception {
    public SnmpException(String message) {
        super(message);
    }
}
