package com.adventnet.nms.util;

/**
 * Holds the NmsCommonUtil of the running application.
 */
public class CommonUtilCarrier
{
    private static NmsCommonUtil instance = null;

    public static void setInstance(NmsCommonUtil common)
    {
        instance = common;
    }

    public static NmsCommonUtil getInstance()
    {
        return instance;
    }
}
