// Stand-in for the vendor framework's in-process messaging: listeners subscribe to a topic and
// get each message published on it.
package com.adventnet.mfw.message;

import java.util.Hashtable;
import java.util.Vector;

public class Messenger
{
    private static final Hashtable subscribers = new Hashtable();

    /**
     * @param persistent kept for later messages (a listener is always kept here)
     * @param filter not used by this stand-in
     */
    public static void subscribe(String topic, MessageListener listener, boolean persistent, Object filter)
    {
        if (topic == null || listener == null)
        {
            return;
        }
        synchronized (subscribers)
        {
            Vector v = (Vector) subscribers.get(topic);
            if (v == null)
            {
                v = new Vector();
                subscribers.put(topic, v);
            }
            if (!v.contains(listener))
            {
                v.addElement(listener);
            }
        }
    }

    /**
     * Hands the message to each listener of the topic.
     */
    public static void publish(String topic, Object message)
    {
        Vector v;
        synchronized (subscribers)
        {
            v = (Vector) subscribers.get(topic);
            v = (v != null) ? (Vector) v.clone() : new Vector();
        }
        for (int i = 0; i < v.size(); i++)
        {
            try
            {
                ((MessageListener) v.elementAt(i)).onMessage(topic, message);
            }
            catch (Throwable t)
            {
                System.err.println("Messenger : listener of " + topic + " failed : " + t);
            }
        }
    }
}
