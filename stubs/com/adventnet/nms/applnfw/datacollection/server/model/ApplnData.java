// Stand-in for the vendor framework's collected data: the values a collector gathered in one
// poll, as properties.
package com.adventnet.nms.applnfw.datacollection.server.model;

import java.io.Serializable;
import java.util.Properties;

public class ApplnData implements Serializable
{
    protected Properties properties = new Properties();

    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(Properties props)
    {
        properties = (props != null) ? props : new Properties();
    }
}
