package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The list of front-end servers known to the back end (each as Properties, with its id under
 * FE_ID) and the updates sent to them. No front-end server connects to this back end (see
 * PureServerUtilsBE), so updates reach no one and are only logged.
 */
public class UpdateMaintainer
{
    private static final Vector feList = new Vector();

    /**
     * @return a copy of the front-end list
     */
    public static synchronized Vector getFEList()
    {
        return (Vector) feList.clone();
    }

    public static synchronized void addToFEList(String id, Properties props)
    {
        if (id == null || props == null)
        {
            return;
        }
        removeFromFEList(id);
        props.setProperty("FE_ID", id);
        feList.addElement(props);
    }

    public static synchronized void removeFromFEList(String id)
    {
        if (id == null)
        {
            return;
        }
        for (Enumeration e = feList.elements(); e.hasMoreElements();)
        {
            Properties p = (Properties) e.nextElement();
            if (id.equals(p.getProperty("FE_ID")))
            {
                feList.removeElement(p);
                return;
            }
        }
    }

    /**
     * Sends an update of the given type to the front ends.
     */
    public static void send(String type, String sessionKey, byte[] data)
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No front end to send the update ") + type + NmsUtil.GetString(" to"), 4);
    }
}
