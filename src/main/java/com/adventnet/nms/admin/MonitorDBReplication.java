/*
 * Daemon thread that asks FailOverUtil, every interval, whether database replication between
 * primary and standby is running. A stopped replication is only logged, not acted on. Errors in
 * the check are logged without ending the loop.
 */
package com.adventnet.nms.admin;

import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Checks the database replication between primary and standby at the given interval and logs
 * when it has stopped.
 */
class MonitorDBReplication extends Thread
{
    private final long interval;

    MonitorDBReplication(long interval)
    {
        super("MonitorDBReplication");
        // As a daemon, this thread alone does not keep the JVM running.
        setDaemon(true);
        this.interval = interval;
    }

    public void run()
    {
        while (true)
        {
            try
            {
                // The one-second floor keeps a zero or negative interval from turning this into a
                // busy loop.
                Thread.sleep(Math.max(1000, interval));
            }
            catch (InterruptedException e)
            {
                // An interrupt is the only way to end the loop, short of the JVM ending.
                return;
            }
            try
            {
                if (!FailOverUtil.getInstance().getReplicationStatus())
                {
                    NmsLogMgr.MISCERR.log(NmsUtil.GetString("Database replication between the Primary and the Standby Server is not running."), 1);
                }
            }
            catch (Exception e)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while checking the database replication"), e);
            }
        }
    }
}
