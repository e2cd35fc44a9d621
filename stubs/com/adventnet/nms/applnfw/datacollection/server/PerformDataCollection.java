// Stand-in for the vendor framework's poll task: polls one resource component at its poll
// interval on the "DataCollection" scheduler with the collector class of its CollectData, and
// stores the data the collector returns with the relational store's mapper of each data class
// (com.adventnet.nms.store.relational.Relational<class name>).
package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.store.relational.RelationalObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Vector;

public class PerformDataCollection implements Runnable
{
    private static final Vector scheduledList = new Vector();
    private static final Hashtable scheduledTasks = new Hashtable();
    private static final Hashtable collectors = new Hashtable();
    private static final Hashtable mappers = new Hashtable();

    /**
     * Set to end the polling; the task is not scheduled again.
     */
    public boolean stopMonitoring = false;

    private final String resourceName;
    private final String componentName;
    private int pollInterval;

    /**
     * @param pollInterval seconds between polls
     * @param start whether to schedule the first poll now
     */
    public PerformDataCollection(String resourceName, String componentName, int pollInterval, boolean start)
    {
        this.resourceName = resourceName;
        this.componentName = componentName;
        this.pollInterval = pollInterval;
        String key = resourceName + "\t" + componentName;
        synchronized (scheduledList)
        {
            if (!scheduledList.contains(key))
            {
                scheduledList.addElement(key);
            }
            scheduledTasks.put(key, this);
        }
        if (start)
        {
            Scheduler.getScheduler("DataCollection").scheduleTask(this, System.currentTimeMillis());
        }
    }

    /**
     * @return the keys ("resource\tcomponent") of the components being polled
     */
    public static Vector getScheduledList()
    {
        return scheduledList;
    }

    /**
     * @return the poll tasks by key
     */
    public static Hashtable getScheduledTasks()
    {
        return scheduledTasks;
    }

    public void run()
    {
        if (stopMonitoring)
        {
            return;
        }
        String key = resourceName + "\t" + componentName;
        try
        {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            CollectData data = (api != null) ? api.getCollectData(resourceName, componentName) : null;
            if (data == null || !data.isActive())
            {
                stop(key);
                return;
            }
            pollInterval = data.getPollInterval();
            ApplnDataCollectionInf collector = collector(data);
            if (collector != null)
            {
                store(collector.getCollectedData(data));
            }
        }
        catch (Throwable t)
        {
            NmsLogMgr.POLLERR.fail("Data collection failed for " + resourceName + " " + componentName, t);
        }
        if (!stopMonitoring)
        {
            Scheduler.getScheduler("DataCollection").scheduleTask(this, System.currentTimeMillis() + Math.max(1, pollInterval) * 1000L);
        }
    }

    private void stop(String key)
    {
        stopMonitoring = true;
        synchronized (scheduledList)
        {
            scheduledList.removeElement(key);
            if (scheduledTasks.get(key) == this)
            {
                scheduledTasks.remove(key);
            }
        }
    }

    /**
     * @return the collector of the dcClass, one instance per class, initialized with dcXmlName
     */
    private static ApplnDataCollectionInf collector(CollectData data) throws Exception
    {
        String dcClass = data.getDcClass();
        if (dcClass == null || dcClass.trim().length() == 0)
        {
            return null;
        }
        synchronized (collectors)
        {
            ApplnDataCollectionInf c = (ApplnDataCollectionInf) collectors.get(dcClass.trim());
            if (c == null)
            {
                c = (ApplnDataCollectionInf) Class.forName(dcClass.trim()).getDeclaredConstructor().newInstance();
                c.initialize(data.getDcXmlName());
                collectors.put(dcClass.trim(), c);
            }
            return c;
        }
    }

    /**
     * Adds each collected data object to its table through the mapper of its class; data of a
     * class without a mapper is kept by its collector itself.
     */
    static void store(ApplnData[] collected)
    {
        if (collected == null || NmsUtil.relapi == null)
        {
            return;
        }
        for (int i = 0; i < collected.length; i++)
        {
            if (collected[i] == null)
            {
                continue;
            }
            RelationalObject mapper = mapper(collected[i].getClass());
            if (mapper == null)
            {
                continue;
            }
            Vector statements = mapper.getStatementsForAdd(collected[i]);
            for (int j = 0; j < statements.size(); j++)
            {
                PreparedStatementWrapper ps = (PreparedStatementWrapper) statements.elementAt(j);
                try
                {
                    NmsUtil.relapi.executeUpdate(ps.getPreparedStatement());
                }
                catch (Exception e)
                {
                    NmsLogMgr.POLLERR.fail("Could not store the collected " + collected[i].getClass().getName(), e);
                }
                finally
                {
                    NmsUtil.relapi.returnPreparedStatement(ps);
                }
            }
        }
    }

    static RelationalObject mapper(Class dataClass)
    {
        synchronized (mappers)
        {
            Object m = mappers.get(dataClass);
            if (m == null)
            {
                try
                {
                    RelationalObject mapper = (RelationalObject) Class.forName("com.adventnet.nms.store.relational.Relational" + dataClass.getSimpleName()).getDeclaredConstructor().newInstance();
                    mapper.init(NmsUtil.relapi);
                    m = mapper;
                }
                catch (ClassNotFoundException e)
                {
                    m = Boolean.FALSE;
                }
                catch (Exception e)
                {
                    NmsLogMgr.POLLERR.fail("No store mapper for " + dataClass.getName(), e);
                    m = Boolean.FALSE;
                }
                mappers.put(dataClass, m);
            }
            return (m instanceof RelationalObject) ? (RelationalObject) m : null;
        }
    }
}
