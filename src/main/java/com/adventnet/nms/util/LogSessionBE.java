package com.adventnet.nms.util;

/**
 * The back-end end of the front ends' log sessions. No front-end server connects to this back
 * end (see PureServerUtilsBE), so there are no sessions to serve.
 */
public class LogSessionBE
{
    public LogSessionBE()
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Log session service of the BackEnd started"), 4);
    }
}
