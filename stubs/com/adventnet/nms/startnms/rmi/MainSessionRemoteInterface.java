// Stand-in for the vendor framework's main session over RMI: a front-end server sends its
// messages (serialized NmsPDUs) to the back end and registers its callback for the answers.
package com.adventnet.nms.startnms.rmi;

import com.adventnet.nms.startclient.rmi.RMICallbackInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MainSessionRemoteInterface extends Remote
{
    boolean sendData(byte[] data) throws RemoteException;

    void addRMICallback(RMICallbackInterface callback) throws RemoteException;
}
