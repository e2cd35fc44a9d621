// Stand-in for the vendor framework's discovery request: the address and port to look at and
// what the discovery found, as user properties.
package com.adventnet.nms.applnfw.discovery.server.model;

import java.io.Serializable;
import java.util.Properties;

public class DiscoveryInfo implements Serializable
{
    private String targetAddress = null;
    private int portNo = -1;
    private String resourceType = null;
    private Properties userProperties = new Properties();

    public String getTargetAddress() { return targetAddress; }
    public void setTargetAddress(String targetAddress) { this.targetAddress = targetAddress; }
    public int getPortNo() { return portNo; }
    public void setPortNo(int portNo) { this.portNo = portNo; }
    public void setPortNo(Integer portNo) { this.portNo = (portNo != null) ? portNo.intValue() : -1; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }

    public String getUserProperty(String key)
    {
        return (key == null) ? null : userProperties.getProperty(key);
    }

    public void setUserProperty(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        if (value == null)
        {
            userProperties.remove(key);
        }
        else
        {
            userProperties.setProperty(key, value);
        }
    }

    public Properties getUserProperties()
    {
        return userProperties;
    }

    public void setUserProperties(Properties props)
    {
        userProperties = (props != null) ? props : new Properties();
    }

    /**
     * @return the target, port and resource type with the user properties
     */
    public Properties getProperties()
    {
        Properties p = new Properties();
        p.putAll(userProperties);
        if (targetAddress != null)
        {
            p.setProperty("targetAddress", targetAddress);
        }
        p.setProperty("portNo", String.valueOf(portNo));
        if (resourceType != null)
        {
            p.setProperty("resourceType", resourceType);
        }
        return p;
    }
}
