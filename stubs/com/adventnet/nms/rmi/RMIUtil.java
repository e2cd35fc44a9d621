// Stand-in for the vendor framework's RMI helper: binds server objects in the RMI registry of
// the port of the system property rmi.port (1099 when not set).
package com.adventnet.nms.rmi;

import com.adventnet.nms.util.NmsUtil;

import java.rmi.Remote;

public class RMIUtil
{
    /**
     * @param inThread bind on a thread of its own instead of the caller's
     */
    public static void bindObjectInRegistry(Remote object, String name, boolean inThread)
    {
        int port = NmsUtil.getRegistryPort();
        if (port == -1)
        {
            port = 1099;
        }
        RMIBindRunnable binder = new RMIBindRunnable(object, name, port);
        if (inThread)
        {
            Thread t = new Thread(binder, "RMIBind-" + name);
            t.setDaemon(true);
            t.start();
        }
        else
        {
            binder.run();
        }
    }
}
