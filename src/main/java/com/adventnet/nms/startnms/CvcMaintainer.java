package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the custom views of a module ("event", "alert", ...) up to date: the observers
 * registered for the module are told of each change, with an array {action, ids, properties}.
 */
public class CvcMaintainer
{
    private static final Hashtable observers = new Hashtable();

    public static synchronized void addObserver(String module, Observer observer)
    {
        Vector v = (Vector) observers.get(module);
        if (v == null)
        {
            v = new Vector();
            observers.put(module, v);
        }
        if (!v.contains(observer))
        {
            v.addElement(observer);
        }
    }

    public static synchronized void removeObserver(String module, Observer observer)
    {
        Vector v = (Vector) observers.get(module);
        if (v != null)
        {
            v.removeElement(observer);
        }
    }

    /**
     * Objects added, changed or deleted ("Added", "Modified", "Deleted"), by id with their
     * properties in the same order.
     */
    public static void update(String module, String action, Vector ids, Vector props)
    {
        tell(module, new Object[] {action, ids, props});
    }

    /**
     * A change to many objects at once ("BulkDelete"), described by what and props.
     */
    public static void update(String module, String action, String what, Properties props)
    {
        tell(module, new Object[] {action, what, props});
    }

    private static void tell(String module, Object[] change)
    {
        Vector v;
        synchronized (CvcMaintainer.class)
        {
            v = (Vector) observers.get(module);
            v = (v == null) ? new Vector() : (Vector) v.clone();
        }
        for (int i = 0; i < v.size(); i++)
        {
            try
            {
                ((Observer) v.elementAt(i)).update(null, change);
            }
            catch (Throwable t)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while updating the custom views of ") + module, t);
            }
        }
    }
}
