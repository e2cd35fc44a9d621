package com.adventnet.nms.util;

import java.net.InetAddress;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name check for the server's own HTTPS connections: the standard check, and besides it
 * connections to this machine by localhost, loopback address or its own name, whose certificate
 * names the machine differently.
 */
public class SSLHostnameVerifier implements HostnameVerifier
{
    private static SSLHostnameVerifier verifier = null;
    private final HostnameVerifier standard = HttpsURLConnection.getDefaultHostnameVerifier();

    public static synchronized HostnameVerifier getHostnameVerifier()
    {
        if (verifier == null)
        {
            verifier = new SSLHostnameVerifier();
        }
        return verifier;
    }

    public boolean verify(String hostname, SSLSession session)
    {
        if (standard != null && standard.verify(hostname, session))
        {
            return true;
        }
        return isLocalHost(hostname);
    }

    private static boolean isLocalHost(String hostname)
    {
        if (hostname == null)
        {
            return false;
        }
        try
        {
            InetAddress addr = InetAddress.getByName(hostname);
            if (addr.isLoopbackAddress())
            {
                return true;
            }
            InetAddress local = InetAddress.getLocalHost();
            return addr.equals(local) || hostname.equalsIgnoreCase(local.getHostName()) || hostname.equalsIgnoreCase(local.getCanonicalHostName());
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
