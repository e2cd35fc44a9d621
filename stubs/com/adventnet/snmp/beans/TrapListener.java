/*
 * Stand-in for the SNMP library (com.adventnet.snmp.beans): informed of every trap an
 * SnmpTrapReceiver receives.
 */
package com.adventnet.snmp.beans;

public interface TrapListener {
    void receivedTrap(TrapEvent trap);
}
