/*
 * Creates and starts the shared four-thread main scheduler and the one-thread failover scheduler,
 * then registers the topology, event, alert and data collection APIs with NmsUtil. Each step runs
 * only while its slot is still null, and the method is synchronized, so repeated or concurrent
 * calls keep what is already in place.
 */
package com.adventnet.nms.startnms;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Sets up what the server's modules share before they start: the "main" scheduler
 * (NmsUtil.scheduler), the failover scheduler (NmsUtil.schedulerForFailOver) and the APIs of
 * the topology, event, alert and data collection modules.
 */
public class InitializeServer
{
    private static final int MAIN_SCHEDULER_THREADS = 4;

    public static synchronized void setServerParams()
    {
        // The null check lets a second call keep the running scheduler instead of creating and
        // starting another.
        if (NmsUtil.scheduler == null)
        {
            NmsUtil.scheduler = Scheduler.createScheduler("main", MAIN_SCHEDULER_THREADS);
            NmsUtil.scheduler.start();
        }
        if (NmsUtil.schedulerForFailOver == null)
        {
            NmsUtil.schedulerForFailOver = Scheduler.createScheduler("FailOver", 1);
            NmsUtil.schedulerForFailOver.start();
        }
        // An API already registered under this name is kept; a new instance is made only for a
        // name that has none.
        if (NmsUtil.getAPI("TopoAPI") == null)
        {
            NmsUtil.setAPI("TopoAPI", new TopoAPI());
        }
        if (NmsUtil.getAPI("EventAPI") == null)
        {
            NmsUtil.setAPI("EventAPI", new EventAPI());
        }
        if (NmsUtil.getAPI("AlertAPI") == null)
        {
            NmsUtil.setAPI("AlertAPI", new AlertAPI());
        }
        if (NmsUtil.getAPI("ApplnDataCollectionAPI") == null)
        {
            NmsUtil.setAPI("ApplnDataCollectionAPI", new ApplnDataCollectionAPI());
        }
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Server parameters initialized"), 3);
    }
}
