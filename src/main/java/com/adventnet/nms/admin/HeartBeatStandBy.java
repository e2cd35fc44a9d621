/*
 * Runs on the standby as its heartbeat. Each pass sleeps one failover interval, raises a count
 * that starts from the stored last count, and writes it to LASTCOUNT in this host's STANDBY row of
 * BEFailOver. The primary's MonitorStandby reads that column to see whether the standby is alive.
 * The loop ends when the thread is interrupted or when the update touches no row.
 */
package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The standby's heartbeat: counts up LASTCOUNT of its STANDBY row in BEFailOver every failover
 * interval, and stops once the row is no longer a STANDBY row.
 */
class HeartBeatStandBy implements Runnable
{
    private final BEServerData standbyData;

    HeartBeatStandBy(BEServerData standbyData)
    {
        this.standbyData = standbyData;
    }

    public void run()
    {
        long count = standbyData.getLastCount();
        while (true)
        {
            try
            {
                // The interval is taken as milliseconds and floored at one second, so a zero or
                // negative setting cannot make the loop spin.
                Thread.sleep(Math.max(1000, standbyData.getFailOverInterval()));
            }
            catch (InterruptedException e)
            {
                return;
            }
            // The count is raised before the write. If the write fails, the next pass writes a
            // still higher number, so the stored value still changes.
            count++;
            try
            {
                Connection con = NmsUtil.relapi.getConnection();
                PreparedStatement ps = con.prepareStatement("update BEFailOver set LASTCOUNT = ? where HOSTADDRESS = ? and SERVERROLE = 'STANDBY'");
                try
                {
                    ps.setLong(1, count);
                    ps.setString(2, standbyData.getHostAddress());
                    // Zero rows updated means this host no longer has a STANDBY row, so the
                    // heartbeat stops for good.
                    if (ps.executeUpdate() == 0)
                    {
                        return;
                    }
                }
                finally
                {
                    ps.close();
                }
                // The written count is copied into standbyData only after the update succeeded.
                standbyData.setLastCount(count);
            }
            catch (Exception e)
            {
                // Database errors are logged and the loop goes on, so a short outage does not stop
                // the heartbeat.
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while updating the standby heart beat"), e);
            }
        }
    }
}
