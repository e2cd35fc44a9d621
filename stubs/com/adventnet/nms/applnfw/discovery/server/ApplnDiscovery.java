// Stand-in for the vendor framework's application discovery. The ports to look at per resource
// type are kept (setDiscoveryTable), but this server has no table of the checks per resource
// type, so an added interface is only recorded and no services are discovered on it.
package com.adventnet.nms.applnfw.discovery.server;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Hashtable;

public class ApplnDiscovery
{
    private static ApplnDiscovery instance = null;
    private static Hashtable discoveryTable = new Hashtable();

    private ApplnDiscovery()
    {
    }

    public static synchronized ApplnDiscovery getInstance()
    {
        if (instance == null)
        {
            instance = new ApplnDiscovery();
        }
        return instance;
    }

    /**
     * @param table resource type to its ports, comma separated
     */
    public static void setDiscoveryTable(Hashtable table)
    {
        discoveryTable = (table != null) ? table : new Hashtable();
    }

    public static Hashtable getDiscoveryTable()
    {
        return discoveryTable;
    }

    /**
     * @param operation what happened to the object ("Added" ...)
     */
    public void performApplnDiscovery(String operation, ManagedObject obj)
    {
        NmsLogMgr.DISCOVERYUSER.log("Application discovery " + operation + " " + obj + " : no discovery checks configured", 3);
    }
}
