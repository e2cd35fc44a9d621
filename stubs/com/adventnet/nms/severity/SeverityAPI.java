// Stand-in for the vendor framework's remote severity API: the severity names for other
// processes.
package com.adventnet.nms.severity;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SeverityAPI extends Remote
{
    String getName(int severity) throws RemoteException;

    int getClear() throws RemoteException;
}
