// Stand-in for the vendor framework's topology listener: told when objects are added, changed
// or deleted.
package com.adventnet.nms.topodb;

import java.rmi.RemoteException;

public interface TopoActionListener
{
    void update(TopoNotificationEvent event) throws RemoteException;
}
