/*
 * Thread meant to run when the standby's JVM ends. setStandbyId stores the id this standby is
 * registered under. run then asks BEFailOverManager for the primary's GenericBEAPI and unregisters
 * that id there.
 */
package com.adventnet.nms.admin;

import com.adventnet.nms.commonbe.GenericBEAPI;

/**
 * Unregisters this standby server from the primary when the standby's JVM ends.
 */
public class StandbyShutDownHook extends Thread
{
    /**
     * A single shared hook, so the id is set on the same object that later runs.
     */
    private static StandbyShutDownHook instance = null;
    private String standbyId = null;

    private StandbyShutDownHook()
    {
        super("StandbyShutDownHook");
    }

    public static synchronized StandbyShutDownHook getInstance()
    {
        if (instance == null)
        {
            instance = new StandbyShutDownHook();
        }
        return instance;
    }

    public void setStandbyId(String standbyId)
    {
        this.standbyId = standbyId;
    }

    public void run()
    {
        // With no id there is nothing to unregister, for example when setStandbyId was never
        // called.
        if (standbyId == null)
        {
            return;
        }
        try
        {
            GenericBEAPI api = BEFailOverManager.getInstance().getGenericAPIFromPrimayHost();
            if (api != null)
            {
                api.unregisterForStandByServer(standbyId);
            }
        }
        catch (Exception e)
        {
            // The error is only printed. A failed unregister leaves the standby registered until
            // the primary's MonitorStandby drops it once its heartbeat stops changing.
            System.err.println("Could not unregister the standby server " + standbyId + " from the primary : " + e.getMessage());
        }
    }
}
