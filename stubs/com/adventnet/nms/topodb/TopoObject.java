// Stand-in for the vendor framework's topology object: a managed object with an IP address
// and netmask, stored in the ManagedObject and TopoObject tables.
package com.adventnet.nms.topodb;

public class TopoObject extends ManagedObject
{
    private static final String[] FIELDS = {"ipAddress", "netmask"};

    public TopoObject()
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

    public String getIpAddress() { return get("ipAddress"); }
    public void setIpAddress(String ipAddress) { set("ipAddress", ipAddress); }
    public String getNetmask() { return get("netmask"); }
    public void setNetmask(String netmask) { set("netmask", netmask); }
}
