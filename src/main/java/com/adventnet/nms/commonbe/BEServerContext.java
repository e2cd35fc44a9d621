package com.adventnet.nms.commonbe;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Settings of the back end handed to other servers. A null value leaves the key unset.
 */
public class BEServerContext implements Serializable
{
    private Hashtable props = new Hashtable();

    public void setProperty(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        if (value == null)
        {
            props.remove(key);
        }
        else
        {
            props.put(key, value);
        }
    }

    public String getProperty(String key)
    {
        return (key == null) ? null : (String) props.get(key);
    }
}
