// Stand-in for the vendor framework's topology server: holds the server's TopoAPI.
package com.adventnet.nms.topodb;

public class DBServer
{
    /**
     * The topology API of the server, set when it is created.
     */
    public static TopoAPI comapi = null;
}
