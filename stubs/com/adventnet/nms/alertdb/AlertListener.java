// Stand-in for the vendor framework's alert listener: told when alerts are created or change.
package com.adventnet.nms.alertdb;

import java.rmi.RemoteException;

public interface AlertListener
{
    void listenAlert(AlertActionInformer actionInformer) throws RemoteException;
}
