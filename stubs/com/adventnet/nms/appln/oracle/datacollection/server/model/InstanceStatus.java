// Stand-in for the vendor framework's Oracle instance status data: the values of one Oracle
// instance in one poll, as the collector put them in its properties.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.store.DBInterface;

import java.util.Properties;

public class InstanceStatus extends ApplnData implements DBInterface
{
    private String resourceName;

    public String getResourceName() { return resourceName != null ? resourceName : value("resourceName"); }
    public void setResourceName(String name) { resourceName = name; }

    public void setProperties(Properties props)
    {
        super.setProperties(props);
        if (value("componentName") != null) { setComponentName(value("componentName")); }
        if (value("collectionTime") != null) { setCollectionTime((long) number("collectionTime")); }
    }

    public long getDbsize() { return (long) number("dbsize"); }
    public int getAvgExecs() { return (int) number("avgExecs"); }
    public int getAvgUsers() { return (int) number("avgUsers"); }
    public long getReads() { return (long) number("reads"); }
    public long getWrites() { return (long) number("writes"); }
    public int getBlockSize() { return (int) number("blockSize"); }

    private String value(String key)
    {
        for (String name : properties.stringPropertyNames())
        {
            if (name.equalsIgnoreCase(key))
            {
                return properties.getProperty(name);
            }
        }
        return null;
    }

    private double number(String key)
    {
        try
        {
            return Double.parseDouble(value(key).trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
