// Stand-in for the vendor framework's service object: an application service of the topology
// (host, address and port), stored in the ManagedObject and InetService tables.
package com.adventnet.nms.applnfw.discovery.server.model;

import com.adventnet.nms.topodb.ManagedObject;

public class InetService extends ManagedObject
{
    private static final String[] FIELDS = {"portNo", "protocolVersion", "targetAddress", "targetName", "interfaceName"};

    public InetService()
    {
        super();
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

    public int getPortNo() { return getInt("portNo", -1); }
    public void setPortNo(int portNo) { set("portNo", String.valueOf(portNo)); }
    public String getProtocolVersion() { return get("protocolVersion"); }
    public void setProtocolVersion(String version) { set("protocolVersion", version); }
    public String getTargetAddress() { return get("targetAddress"); }
    public void setTargetAddress(String address) { set("targetAddress", address); }
    public String getTargetName() { return get("targetName"); }
    public void setTargetName(String name) { set("targetName", name); }
}
