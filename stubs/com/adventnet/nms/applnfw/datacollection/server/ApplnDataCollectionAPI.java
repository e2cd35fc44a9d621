// Stand-in for the vendor framework's data collection module (API name
// "ApplnDataCollectionAPI"): the CollectData of the resources, stored in the CollectData table
// (and the table of a subclass's own name), and the observers of their changes.
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.RemoteException;
import java.util.Vector;

public class ApplnDataCollectionAPI
{
    static final int ADDED = 1;
    static final int MODIFIED = 2;
    static final int DELETED = 3;

    private final CommonTopoToRelational store = new CommonTopoToRelational(new String[] {"resourceName", "componentName"}, "configClass", CollectData.class.getName());
    private final Vector observers = new Vector();

    public ApplnDataCollectionAPI()
    {
    }

    /**
     * @return the collection settings of the resource's component, null when there are none
     */
    public CollectData getCollectData(String resourceName, String componentName) throws NmsStorageException, RemoteException
    {
        return (CollectData) store.getObject("CollectData", new String[] {resourceName, componentName});
    }

    /**
     * Stores the settings, adding them when the resource has none yet.
     * @return true once stored (a failure throws)
     */
    public boolean updateCollectData(CollectData data) throws NmsStorageException, RemoteException
    {
        if (getCollectData(data.getResourceName(), data.getComponentName()) == null)
        {
            store.addObject(data);
            notifyObservers(ADDED, data);
        }
        else
        {
            store.updateObject(data);
            notifyObservers(MODIFIED, data);
        }
        return true;
    }

    public void deleteCollectData(CollectData data) throws NmsStorageException, RemoteException
    {
        store.deleteObject(data);
        notifyObservers(DELETED, data);
    }

    public boolean registerCollectDataObserver(CollectDataObserver observer)
    {
        if (observer == null)
        {
            return false;
        }
        if (!observers.contains(observer))
        {
            observers.addElement(observer);
        }
        return true;
    }

    private void notifyObservers(int type, CollectData data)
    {
        for (int i = 0; i < observers.size(); i++)
        {
            try
            {
                ((CollectDataObserver) observers.elementAt(i)).update(type, data);
            }
            catch (Throwable t)
            {
                NmsLogMgr.POLLERR.fail("CollectData observer failed for " + data, t);
            }
        }
    }
}
