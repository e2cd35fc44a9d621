// Stand-in for the vendor framework's SQL Server discovery: whether a SQL Server listens at
// the address and port (a TCP connection is accepted there).
package com.adventnet.nms.appln.mssql.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class MssqlDiscovery implements ResourceTypeIfc
{
    /**
     * @param timeout seconds
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        return portOpen(discInfo.getTargetAddress(), discInfo.getPortNo(), timeout);
    }

    static boolean portOpen(String host, int port, int timeout)
    {
        if (host == null || port <= 0)
        {
            return false;
        }
        Socket s = new Socket();
        try
        {
            s.connect(new InetSocketAddress(host, port), Math.max(1, timeout) * 1000);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                s.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
