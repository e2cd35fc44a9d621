// Stand-in for the vendor framework's application-module helpers: translated strings.
package com.adventnet.nms.applnfw.utils.common;

import com.adventnet.nms.util.NmsUtil;

public class ApplnMonitorUtil
{
    public static String getString(String text)
    {
        return NmsUtil.GetString(text);
    }
}
