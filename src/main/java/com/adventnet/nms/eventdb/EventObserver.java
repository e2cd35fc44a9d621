package com.adventnet.nms.eventdb;

import java.rmi.RemoteException;

/**
 * Told about each event added to the server.
 */
public interface EventObserver
{
    void update(Event event) throws RemoteException;
}
