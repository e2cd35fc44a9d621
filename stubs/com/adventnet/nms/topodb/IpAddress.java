// Stand-in for the vendor framework's interface object: one IP address of a node (parentNode),
// stored in the ManagedObject, TopoObject and IpAddress tables.
package com.adventnet.nms.topodb;

public class IpAddress extends TopoObject
{
    private static final String[] FIELDS = {"parentNode"};

    public IpAddress()
    {
        super();
        setType("Interface");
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

    public String getParentNode() { return get("parentNode"); }
    public void setParentNode(String parentNode) { set("parentNode", parentNode); }
}
