package com.adventnet.nms.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Shutting the server down, also from another process through the RMI name "ShutDownAPI".
 */
public interface ShutDownAPI extends Remote
{
    void shutDownNMSServer(boolean exit) throws RemoteException, ShutDownException;
}
