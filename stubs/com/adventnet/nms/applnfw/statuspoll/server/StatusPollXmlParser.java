// Stand-in for the vendor framework's status-poll settings per resource type. This server has
// no status-poll conf, so no resource type has test settings of its own.
package com.adventnet.nms.applnfw.statuspoll.server;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class StatusPollXmlParser
{
    private static StatusPollXmlParser instance = null;
    private final Set resourceTypes = new HashSet();

    private StatusPollXmlParser()
    {
    }

    public static synchronized StatusPollXmlParser getInstance()
    {
        if (instance == null)
        {
            instance = new StatusPollXmlParser();
        }
        return instance;
    }

    /**
     * @return the resource types with test settings
     */
    public Set getResourceTypes()
    {
        return resourceTypes;
    }

    /**
     * @return the test settings of the resource type, empty when it has none
     */
    public Properties getTestProperties(String resourceType)
    {
        return new Properties();
    }
}
