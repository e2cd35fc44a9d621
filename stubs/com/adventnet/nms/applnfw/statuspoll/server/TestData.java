// Stand-in for the vendor framework's status-poll test: the settings of one status test of a
// resource, given as properties, and the test that tells whether the resource is up.
package com.adventnet.nms.applnfw.statuspoll.server;

import java.util.Properties;

public abstract class TestData
{
    private Properties properties = new Properties();

    public void setProperties(Properties props)
    {
        properties = (props != null) ? props : new Properties();
    }

    public Properties getProperties()
    {
        return properties;
    }

    /** Runs the test once. */
    public abstract TestResult test();
}
