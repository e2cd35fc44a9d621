package com.adventnet.nms.util;

import java.util.Properties;

/**
 * Server-internal properties: the start arguments as given and values that one module leaves
 * for another.
 */
public class InternalUtil
{
    private static Properties internalProps = new Properties();

    /**
     * A null value removes the key.
     */
    public static void setInternalProperty(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        if (value == null)
        {
            internalProps.remove(key);
        }
        else
        {
            internalProps.setProperty(key, value);
        }
    }

    public static String getInternalValue(String key)
    {
        if (key == null)
        {
            return null;
        }
        return internalProps.getProperty(key);
    }
}
