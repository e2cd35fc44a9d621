package com.adventnet.nms.util;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * IPv4 address helpers.
 */
public class WatchUtil
{
    private static boolean dnsEnabled = true;

    /**
     * Turns name lookups on or off; with lookups off only dotted addresses are taken.
     */
    public static void setDNSEnabled(boolean enabled)
    {
        dnsEnabled = enabled;
    }

    public static boolean isDNSEnabled()
    {
        return dnsEnabled;
    }

    /**
     * @return the dotted address of the host, the input itself when it is an address already
     * or cannot be resolved, null for null
     */
    public static String getIP(String host)
    {
        if (host == null)
        {
            return null;
        }
        String h = host.trim();
        if (getAddrArray(h) != null || !dnsEnabled)
        {
            return h;
        }
        try
        {
            return InetAddress.getByName(h).getHostAddress();
        }
        catch (Exception e)
        {
            return h;
        }
    }

    /**
     * @return the dotted form of a 32-bit address, e.g. 4294967040 gives "255.255.255.0"
     */
    public static String convertAddr(long addr)
    {
        return ((addr >> 24) & 0xff) + "." + ((addr >> 16) & 0xff) + "." + ((addr >> 8) & 0xff) + "." + (addr & 0xff);
    }

    /**
     * @return the four parts of a dotted address, or null when it is not one
     */
    public static int[] getAddrArray(String addr)
    {
        if (addr == null)
        {
            return null;
        }
        StringTokenizer st = new StringTokenizer(addr.trim(), ".");
        if (st.countTokens() != 4)
        {
            return null;
        }
        int[] a = new int[4];
        try
        {
            for (int i = 0; i < 4; i++)
            {
                a[i] = Integer.parseInt(st.nextToken());
                if (a[i] < 0 || a[i] > 255)
                {
                    return null;
                }
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return a;
    }
}
