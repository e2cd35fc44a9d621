package com.adventnet.nms.util;

import com.adventnet.nms.admin.ShutDownAPI;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Shuts a running server down from another process: the server's ShutDownAPI is looked up in
 * the RMI registry of the server's host and called. Arguments: -h host, -rp RMI registry port
 * (1099 when not given), -tp the server's back-end port (NMS_BE_PORT, 2000 when not given),
 * which is checked first to tell whether the server runs; -wp, -u and -p are accepted. Exit code
 * 0 when the server was told to shut down, 1 when it does not run or could not be reached.
 */
public class StandAloneShutDown
{
    public static void main(String[] args)
    {
        System.exit(shutDown(args) ? 0 : 1);
    }

    /**
     * @return true when the server was told to shut down
     */
    public static boolean shutDown(String[] args)
    {
        String host = "localhost";
        int rmiPort = 1099;
        int bePort = 2000;
        for (int i = 0; args != null && i + 1 < args.length; i += 2)
        {
            String value = args[i + 1];
            if (value == null || value.trim().length() == 0)
            {
                continue;
            }
            try
            {
                if (args[i].equals("-h"))
                {
                    host = value.trim();
                }
                else if (args[i].equals("-rp"))
                {
                    rmiPort = Integer.parseInt(value.trim());
                }
                else if (args[i].equals("-tp"))
                {
                    bePort = Integer.parseInt(value.trim());
                }
            }
            catch (NumberFormatException e)
            {
                System.err.println(NmsUtil.GetString("Invalid port ") + value + NmsUtil.GetString(" for ") + args[i]);
                return false;
            }
        }
        try (Socket s = new Socket())
        {
            s.connect(new InetSocketAddress(host, bePort), 5000);
        }
        catch (Exception e)
        {
            System.out.println(NmsUtil.GetString("The server is not running on ") + host + ":" + bePort);
            return false;
        }
        try
        {
            Registry registry = LocateRegistry.getRegistry(host, rmiPort);
            ShutDownAPI api = (ShutDownAPI) registry.lookup("ShutDownAPI");
            System.out.println(NmsUtil.GetString("Shutting down the server on ") + host);
            try
            {
                api.shutDownNMSServer(true);
            }
            catch (java.rmi.UnmarshalException | java.rmi.ConnectException e)
            {
                // the server ended its JVM before the call returned
            }
            System.out.println(NmsUtil.GetString("The server has been shut down."));
            return true;
        }
        catch (Exception e)
        {
            System.out.println(NmsUtil.GetString("Could not shut down the server on ") + host + " : " + e);
            return false;
        }
    }
}
