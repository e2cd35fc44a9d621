package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The back-end end of the front ends' generic sessions. No front-end server connects to this
 * back end (see PureServerUtilsBE), so there are no sessions to serve.
 */
public class GenericServerBE
{
    public GenericServerBE()
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Generic session service of the BackEnd started"), 4);
    }
}
