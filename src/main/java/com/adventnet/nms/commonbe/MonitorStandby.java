/*
 * Runs on the primary as a self-rescheduling task that watches one standby. Each run reads that
 * standby's LASTCOUNT from BEFailOver and counts the runs in a row where the value did not change
 * or could not be read. When that count reaches the retry count, the task unregisters the standby
 * through GenericBEAPIImpl and stops rescheduling. Otherwise it puts itself back on the failover
 * scheduler one interval later. setStopStandby ends the chain.
 */
package com.adventnet.nms.commonbe;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The primary's watch over a registered standby: reads the standby's heartbeat count
 * (LASTCOUNT of its STANDBY row in BEFailOver) every failover interval; when it stays the same
 * for the retry count of checks in a row, the standby is unregistered.
 */
public class MonitorStandby implements Runnable
{
    private final Properties props;
    private final GenericBEAPIImpl api;
    /**
     * volatile because another thread sets it while the scheduler thread reads it.
     */
    private volatile boolean stopStandby = false;
    /**
     * -1 also marks a missing row below. A standby whose row never appears therefore counts a miss
     * from the very first run.
     */
    private long lastCount = -1;
    /**
     * Counts consecutive runs without a change. The value carries over between runs because the
     * same object is rescheduled.
     */
    private int misses = 0;

    public MonitorStandby(Properties props, GenericBEAPIImpl api)
    {
        this.props = props;
        this.api = api;
    }

    public void setStopStandby(boolean stop)
    {
        this.stopStandby = stop;
    }

    private long intervalMillis()
    {
        try
        {
            // The setting is in seconds. For example, "30" gives 30000 ms, "0" is raised to 1000
            // ms, and a non-number falls back to 60000 ms.
            return Math.max(1000L, Long.parseLong(props.getProperty("FAIL_OVER_INTERVAL", "60")) * 1000L);
        }
        catch (NumberFormatException e)
        {
            return 60000L;
        }
    }

    private int retryCount()
    {
        try
        {
            // At least one, so a setting of 0 or less unregisters the standby after a single miss.
            return Math.max(1, Integer.parseInt(props.getProperty("RETRY_COUNT", "3")));
        }
        catch (NumberFormatException e)
        {
            return 3;
        }
    }

    public void run()
    {
        if (stopStandby)
        {
            return;
        }
        try
        {
            // HOSTNAME is resolved to an address because rows are keyed by HOSTADDRESS. A failed
            // lookup counts as a miss.
            String hostAddress = InetAddress.getByName(props.getProperty("HOSTNAME")).getHostAddress();
            Connection con = NmsUtil.relapi.getConnection();
            PreparedStatement ps = con.prepareStatement("select LASTCOUNT from BEFailOver where HOSTADDRESS = ? and SERVERROLE = 'STANDBY'");
            long count = -1;
            try
            {
                ps.setString(1, hostAddress);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    // count stays -1 when this address has no STANDBY row.
                    count = rs.getLong(1);
                }
                rs.close();
            }
            finally
            {
                ps.close();
            }
            // Example with RETRY_COUNT 3: counts 5, 6, 6, 6, 6 give misses 0, 0, 1, 2, 3, so the
            // standby is unregistered on the fifth run.
            if (count == lastCount)
            {
                misses++;
            }
            else
            {
                misses = 0;
                lastCount = count;
            }
        }
        catch (Exception e)
        {
            // An error counts as a miss, the same as an unchanged count.
            misses++;
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while checking the Standby Server ") + props.getProperty("HOSTNAME"), e);
        }
        if (misses >= retryCount())
        {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No heart beat from the Standby Server ") + props.getProperty("HOSTNAME"), 1);
            try
            {
                api.unregisterForStandByServer(props.getProperty("STANDBY_ID"));
            }
            catch (Exception e)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while unregistering the Standby Server ") + props.getProperty("HOSTNAME"), e);
            }
            // Returns without rescheduling, which ends the watch on this standby even when
            // unregistering failed.
            return;
        }
        if (!stopStandby)
        {
            // Checked again because stopStandby may have been set while this run was reading.
            NmsUtil.schedulerForFailOver.scheduleTask(this, System.currentTimeMillis() + intervalMillis());
        }
    }
}
