// Stand-in for the vendor framework's collected data: the values a collector gathered in one
// poll, as properties, stored by the relational store's mapper of its class.
package com.adventnet.nms.applnfw.datacollection.server.model;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Properties;

public class ApplnData implements Serializable, DBInterface
{
    protected Properties properties = new Properties();
    private String componentName;
    private long collectionTime = -1;

    /** The key the data is stored under: its component and time of collection. */
    public String getKey()
    {
        return getComponentName() + "\t" + getCollectionTime();
    }

    public String getKeyName()
    {
        return getComponentName();
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public long getCollectionTime()
    {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime)
    {
        this.collectionTime = collectionTime;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(Properties props)
    {
        properties = (props != null) ? props : new Properties();
    }
}
