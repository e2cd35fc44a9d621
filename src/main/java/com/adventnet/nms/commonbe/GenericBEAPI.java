package com.adventnet.nms.commonbe;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The back end's remote API (RMI name "GenericBEAPI"): files below the root directory, the
 * server context, readiness, heartbeat and standby registration.
 */
public interface GenericBEAPI extends Remote
{
    FileData getFileData(String fileName) throws RemoteException, IOException;

    FileData[] getFileData(String dirName, int depth) throws RemoteException, IOException;

    FileData[] getFileData(String[] fileNames) throws RemoteException, IOException;

    long checkHeartBeat() throws RemoteException;

    boolean isReadyForConnection() throws RemoteException, IOException;

    BEServerContext getBEServerContext() throws RemoteException;

    String registerForStandByServer(Properties props) throws RemoteException;

    void unregisterForStandByServer(String standbyId) throws RemoteException;
}
