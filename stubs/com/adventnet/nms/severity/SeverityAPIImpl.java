// Stand-in for the vendor framework's remote severity API (RMI name "SeverityAPI"): the
// severity table for other processes.
package com.adventnet.nms.severity;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class SeverityAPIImpl extends UnicastRemoteObject implements SeverityAPI
{
    public SeverityAPIImpl() throws RemoteException
    {
        super();
    }

    public String getName(int severity)
    {
        return SeverityInfo.getInstance().getName(severity);
    }

    public int getClear()
    {
        return SeverityInfo.getInstance().getClear();
    }
}
