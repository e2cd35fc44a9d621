// Stand-in for the vendor framework's Oracle data-file data: the values of one data file of an
// Oracle instance in one poll, as the collector put them in its properties.
package com.adventnet.nms.appln.oracle.datacollection.server.model;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.store.DBInterface;

import java.util.Properties;

public class DataFiles extends ApplnData implements DBInterface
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

    public String getFile_name() { return value("file_name"); }
    public String getTableSpaceName() { return value("tableSpaceName"); }
    public String getStatus() { return value("status"); }
    public double getCreateBytes() { return number("createBytes"); }
    public int getReads() { return (int) number("reads"); }
    public int getWrites() { return (int) number("writes"); }
    public int getAvgrdTime() { return (int) number("avgrdTime"); }
    public int getAvgwrTime() { return (int) number("avgwrTime"); }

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
