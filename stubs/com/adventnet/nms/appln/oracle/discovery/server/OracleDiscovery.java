// Stand-in for the vendor framework's Oracle discovery: whether an Oracle listener accepts TCP
// connections at the address and port.
package com.adventnet.nms.appln.oracle.discovery.server;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

public class OracleDiscovery implements ResourceTypeIfc
{
    /**
     * @param timeout seconds
     */
    public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
    {
        String host = discInfo.getTargetAddress();
        int port = discInfo.getPortNo();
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
