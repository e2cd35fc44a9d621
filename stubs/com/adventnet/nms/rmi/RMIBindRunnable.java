// Stand-in for the vendor framework's RMI binder: binds one object in the RMI registry and
// keeps the state of each binding.
package com.adventnet.nms.rmi;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

public class RMIBindRunnable implements Runnable
{
    /**
     * Binding name to state: 0 while binding, 1 bound, -1 failed.
     */
    public static Hashtable bindStatus = new Hashtable();

    private final Remote object;
    private final String name;
    private final int port;

    public RMIBindRunnable(Remote object, String name, int port)
    {
        this.object = object;
        this.name = name;
        this.port = port;
        bindStatus.put(name, Integer.valueOf(0));
    }

    public static int getRMIBindStatus(String name)
    {
        Integer status = (Integer) bindStatus.get(name);
        return (status != null) ? status.intValue() : -1;
    }

    public void run()
    {
        try
        {
            getRegistry(port).rebind(name, object);
            bindStatus.put(name, Integer.valueOf(1));
        }
        catch (Exception e)
        {
            bindStatus.put(name, Integer.valueOf(-1));
            System.err.println("Could not bind " + name + " in the RMI registry on port " + port + " : " + e);
        }
    }

    /**
     * @return the registry on the port of this host, created in this JVM when there is none
     */
    static synchronized Registry getRegistry(int port) throws Exception
    {
        try
        {
            return LocateRegistry.createRegistry(port);
        }
        catch (java.rmi.server.ExportException e)
        {
            Registry r = LocateRegistry.getRegistry(port);
            r.list();
            return r;
        }
    }
}
