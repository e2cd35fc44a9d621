package com.adventnet.nms.util;

import java.util.Hashtable;

/**
 * Interface table of a host by SNMP. This server has no SNMP walker of its own, so no table is
 * returned and callers go on with the address they have.
 */
public class SnmpPing
{
    /**
     * The host to ask.
     */
    public String host = null;

    /**
     * @return the interfaces of the host keyed by index, or null when they cannot be had
     */
    public Hashtable getInterfaces()
    {
        return null;
    }

    public void cleanUp()
    {
        host = null;
    }
}
