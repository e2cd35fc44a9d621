// Stand-in for the vendor framework's SAS server (the socket server of the applet clients): its
// port, -1 while no SAS server runs (none is part of this build).
package com.adventnet.nms.sas;

public class NMSSAServer
{
    private static int port = -1;

    public static int getNmsSasPort()
    {
        return port;
    }

    public static void setNmsSasPort(int sasPort)
    {
        port = sasPort;
    }
}
