// Stand-in for the vendor framework's host resource definitions: per operating system the
// commands, measurements and the protocol class to run them. This server has no host resource
// conf, so no operating system has definitions and host resource data is not collected by
// commands.
package com.adventnet.nms.appln.hostresource.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;

import java.util.Properties;
import java.util.Vector;

public class HostResourceUtil
{
    private static HostResourceUtil instance = null;

    private HostResourceUtil()
    {
    }

    public static synchronized HostResourceUtil getInstance()
    {
        if (instance == null)
        {
            instance = new HostResourceUtil();
        }
        return instance;
    }

    /**
     * @return category id to command of the operating system, null when it has none
     */
    public Properties getCategoryIdVsCmdForOs(String os)
    {
        return null;
    }

    /**
     * @return the measurement definitions (EntityObject) of the operating system's category
     */
    public Vector getEntitiyObjectsForOsAndCategory(String os, String categoryId)
    {
        return new Vector();
    }

    /**
     * @return the class that runs commands on hosts of the operating system, null when none
     */
    public PerformDataCollectionIfc getProtocolClass(String os)
    {
        return null;
    }

    public String getInitialCommand(String os)
    {
        return null;
    }

    /**
     * @return the most sessions to open to a host of the operating system, null for no limit
     */
    public String getMaxSessions(String os)
    {
        return null;
    }

    public boolean isProcessId(String processId)
    {
        return false;
    }

    /**
     * @return the process search definitions (SearchObject) for the processes
     */
    public Vector getSearchObjects(String os, String processId, Vector processList)
    {
        return new Vector();
    }
}
