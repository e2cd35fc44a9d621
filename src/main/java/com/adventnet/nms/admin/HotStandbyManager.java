package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Hot standby: a standby that runs some modules before it takes over. This server has no
 * means to keep such modules in step with the primary, so hot standby does not start and the
 * standby starts its modules only when it takes over.
 */
class HotStandbyManager
{
    private final Properties props;
    private final boolean primary;

    HotStandbyManager(Properties props, boolean primary)
    {
        this.props = props;
        this.primary = primary;
    }

    /**
     * @return false: hot standby is not available
     */
    boolean init()
    {
        NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Hot standby is not available; settings ignored : ") + props + (primary ? " (primary)" : " (standby)"), 2);
        return false;
    }

    void start()
    {
    }
}
