package com.adventnet.nms.commonbe;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The back-end end of the front ends' notification sessions. No front-end server connects to
 * this back end (see PureServerUtilsBE), so there are no sessions to serve.
 */
public class NotificationBEServer
{
    public NotificationBEServer()
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Notification service of the BackEnd started"), 4);
    }
}
