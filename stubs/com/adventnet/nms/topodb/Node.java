// Stand-in for the vendor framework's node: a host of the topology with its SNMP settings and
// interfaces (IpAddress objects), stored in the ManagedObject, TopoObject and Node tables.
package com.adventnet.nms.topodb;

import java.util.Vector;

public class Node extends TopoObject
{
    private static final String[] FIELDS = {"snmpport", "community"};
    private Vector ipaddrs = new Vector();

    public Node()
    {
        super();
        setType("Node");
    }

    public Node(String ipAddress, String netmask)
    {
        this();
        setIpAddress(ipAddress);
        setNetmask(netmask);
    }

    protected boolean isField(String key)
    {
        return contains(FIELDS, key) || super.isField(key);
    }

    protected String fieldName(String key)
    {
        String name = canonical(FIELDS, key);
        return (name != null) ? name : super.fieldName(key);
    }

    public int getSnmpport() { return getInt("snmpport", 161); }
    public void setSnmpport(int port) { set("snmpport", String.valueOf(port)); }
    public String getCommunity() { return get("community"); }
    public void setCommunity(String community) { set("community", community); }

    /**
     * @return the IP addresses of the node's interfaces
     */
    public Vector getIpaddrs()
    {
        return ipaddrs;
    }

    public void setIpaddrs(Vector ipaddrs)
    {
        this.ipaddrs = (ipaddrs != null) ? ipaddrs : new Vector();
    }
}
