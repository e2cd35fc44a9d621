// Stand-in for the vendor framework's application-module logs: the output and error log users of
// the application monitors.
package com.adventnet.nms.applnfw.services.server;

import com.adventnet.management.log.LogUser;
import com.adventnet.nms.util.NmsLogMgr;

public class ApplnLogManager
{
    /**
     * The errors of the application monitors go to the poll error log.
     */
    public static LogUser APPLNERR = NmsLogMgr.POLLERR;

    /**
     * Their messages (discovery steps) go to the poll log.
     */
    public static LogUser APPLNOUT = NmsLogMgr.POLLUSER;
}
