// Stand-in for the vendor framework's ping test: whether a host answers, by
// InetAddress.isReachable (ICMP echo, or TCP echo when ICMP is not permitted).
package com.adventnet.nms.appln.services.server;

import java.net.InetAddress;

public class PingTest
{
    private static final int TIMEOUT = 5000;

    /**
     * @return 1 when the host answered, 0 when it did not or cannot be resolved
     */
    public int ping(String host)
    {
        try
        {
            return InetAddress.getByName(host).isReachable(TIMEOUT) ? 1 : 0;
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
