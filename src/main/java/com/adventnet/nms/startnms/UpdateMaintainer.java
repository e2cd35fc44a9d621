package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The list of front-end servers known to the back end (each as Properties, with its id under
 * FE_ID), their main sessions on the back-end port, and the updates sent to those of them that
 * have clients up.
 */
public class UpdateMaintainer
{
    private static final Vector feList = new Vector();
    private static final Vector sessions = new Vector();
    private static final Vector singleSessions = new Vector();
    private static final Vector sessionsWithClients = new Vector();

    public static void registerMssbe(MainSocketSessionBE session)
    {
        if (!sessions.contains(session))
        {
            sessions.addElement(session);
        }
        singleSessions.addElement(session);
    }

    public static void deRegisterMssbe(MainSocketSessionBE session)
    {
        sessions.removeElement(session);
        singleSessions.removeElement(session);
        sessionsWithClients.removeElement(session);
    }

    /**
     * The session of a front end in the back end's JVM is launched once: it leaves the list of
     * sessions still to launch.
     */
    public static void deRegisterSingleMssbe(MainSocketSessionBE session)
    {
        singleSessions.removeElement(session);
    }

    public static void addToListOfFEsWithClients(MainSocketSessionBE session)
    {
        if (!sessionsWithClients.contains(session))
        {
            sessionsWithClients.addElement(session);
        }
    }

    public static void removeFromListOfFEsWithClients(MainSocketSessionBE session)
    {
        sessionsWithClients.removeElement(session);
    }

    /**
     * @return the main sessions on the back-end port
     */
    public static Vector getSessions()
    {
        return (Vector) sessions.clone();
    }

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
     * Sends an update of the given type to the front ends that have clients up.
     */
    public static void send(String type, String sessionKey, byte[] data)
    {
        Vector targets = (Vector) sessionsWithClients.clone();
        if (targets.isEmpty())
        {
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No front end to send the update ") + type + NmsUtil.GetString(" to"), 4);
        }
        for (int i = 0; i < targets.size(); i++)
        {
            ((MainSocketSessionBE) targets.elementAt(i)).send(type, sessionKey, data);
        }
    }
}
