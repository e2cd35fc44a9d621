package com.adventnet.nms.admin;

import com.adventnet.nms.commonbe.GenericBEAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.Naming;
import java.rmi.registry.Registry;

/**
 * The standby's watch over the primary: asks the primary's GenericBEAPI for its heartbeat every
 * failover interval. When the primary cannot be reached, or its heartbeat stays the same, for
 * the retry count of checks in a row, the standby takes over.
 */
class Monitor
{
    private final BEServerData primaryData;
    private GenericBEAPI api;

    /**
     * @throws Exception when the primary's GenericBEAPI cannot be looked up
     */
    Monitor(BEServerData primaryData) throws Exception
    {
        this.primaryData = primaryData;
        this.api = lookup();
    }

    private GenericBEAPI lookup() throws Exception
    {
        int port = primaryData.getRmiRegPort();
        if (port == -1)
        {
            port = Registry.REGISTRY_PORT;
        }
        return (GenericBEAPI) Naming.lookup("//" + primaryData.getHostAddress() + ":" + port + "/GenericBEAPI");
    }

    /**
     * Blocks while the primary is alive.
     * @return true when the primary is taken to be down
     */
    boolean startMonitor()
    {
        long lastCount = -1;
        int failures = 0;
        int retries = Math.max(1, primaryData.getRetryCount());
        while (failures < retries)
        {
            try
            {
                Thread.sleep(Math.max(1000, primaryData.getFailOverInterval()));
            }
            catch (InterruptedException e)
            {
                return false;
            }
            try
            {
                if (api == null)
                {
                    api = lookup();
                }
                long count = api.checkHeartBeat();
                if (count == lastCount)
                {
                    failures++;
                }
                else
                {
                    failures = 0;
                    lastCount = count;
                }
            }
            catch (Exception e)
            {
                api = null;
                failures++;
                NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No heart beat from the Primary Server ") + primaryData.getHostAddress() + " : " + e.getMessage(), 1);
            }
        }
        return true;
    }
}
