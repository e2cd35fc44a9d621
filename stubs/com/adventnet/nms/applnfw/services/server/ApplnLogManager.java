// Stand-in for the vendor framework's application-module logs: the error log user of the
// application monitors.
package com.adventnet.nms.applnfw.services.server;

import com.adventnet.management.log.LogUser;
import com.adventnet.nms.util.NmsLogMgr;

public class ApplnLogManager
{
    /**
     * The errors of the application monitors go to the poll error log.
     */
    public static LogUser APPLNERR = NmsLogMgr.POLLERR;
}
