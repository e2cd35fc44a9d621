// Stand-in for the vendor framework's front-end callback: a front-end server reached over RMI
// gets the back end's messages (serialized NmsPDUs) through it.
package com.adventnet.nms.startclient.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMICallbackInterface extends Remote
{
    void receiveServerData(byte[] data) throws RemoteException;
}
