// Stand-in for the vendor framework's data collection control: starts and stops the polling
// of resource components.
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

public class ApplnDataCollectionHandler
{
    private static ApplnDataCollectionHandler instance = null;

    private ApplnDataCollectionHandler()
    {
    }

    public static synchronized ApplnDataCollectionHandler getInstance()
    {
        if (instance == null)
        {
            instance = new ApplnDataCollectionHandler();
        }
        return instance;
    }

    /**
     * Stores the settings and starts polling the component; a component polled already is
     * left to its running task.
     * @param immediate poll now rather than after one poll interval
     */
    public void scheduleDataCollection(CollectData data, boolean immediate)
    {
        try
        {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            if (api != null)
            {
                api.updateCollectData(data);
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.POLLERR.fail("Could not store the data collection settings of " + data, e);
        }
        String key = data.getResourceName() + "\t" + data.getComponentName();
        if (PerformDataCollection.getScheduledList().contains(key))
        {
            return;
        }
        PerformDataCollection task = new PerformDataCollection(data.getResourceName(), data.getComponentName(), data.getPollInterval(), immediate);
        if (!immediate)
        {
            Scheduler.getScheduler("DataCollection").scheduleTask(task, System.currentTimeMillis() + Math.max(1, data.getPollInterval()) * 1000L);
        }
    }

    /**
     * Stores the settings and starts polling the component at once.
     */
    public void scheduleDataCollection(CollectData data)
    {
        scheduleDataCollection(data, true);
    }

    /**
     * Stops polling the component and deletes its settings.
     */
    public void deleteDataCollection(String resourceName, String componentName)
    {
        String key = resourceName + "\t" + componentName;
        PerformDataCollection task = (PerformDataCollection) PerformDataCollection.getScheduledTasks().remove(key);
        PerformDataCollection.getScheduledList().removeElement(key);
        if (task != null)
        {
            task.stopMonitoring = true;
            Scheduler.getScheduler("DataCollection").removeTask(task);
        }
        try
        {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            CollectData data = (api != null) ? api.getCollectData(resourceName, componentName) : null;
            if (data != null)
            {
                api.deleteCollectData(data);
            }
        }
        catch (Exception e)
        {
            NmsLogMgr.POLLERR.fail("Could not delete the data collection settings of " + key, e);
        }
    }
}
