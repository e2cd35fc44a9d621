package com.adventnet.appmanager.server.framework.statuspoll;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.ResourceName;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Status poll ("usertest" class) of an application managed object: the application is up when
 * a TCP connection to its port can be opened. The host and port come from the object's name
 * (host_type_port). Returns the status in the severity scale of the topology (5 clear / up, 1
 * critical / down).
 */
public class ApplicationStatusPoller {

    public static final int STATUS_UP = 5;
    public static final int STATUS_DOWN = 1;

    /** Connect timeout in milliseconds. */
    private static final int TIMEOUT = 10000;

    public int test(ManagedObject mo, TopoAPI api) {
        if (mo == null) {
            return STATUS_DOWN;
        }
        ResourceName name = new ResourceName(mo.getName());
        int port;
        try {
            port = Integer.parseInt(name.getPort());
        } catch (NumberFormatException e) {
            AMLog.debug("ApplicationStatusPoller : no port in " + mo.getName());
            return STATUS_DOWN;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(name.getHostName(), port), TIMEOUT);
            return STATUS_UP;
        } catch (Exception e) {
            AMLog.debug("ApplicationStatusPoller : " + mo.getName() + " not reachable : " + e.getMessage());
            return STATUS_DOWN;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }
}
