/*
 * When shutdown observers are notified, records the server stop in the database through
 * DBUtil.updateServerStartUpInfo, passing the startup time, the current time, type 0 and a success
 * message.
 */
package com.adventnet.appmanager.server.shutdown;

import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.ShutDownObserver;

public class AMShutDownHook implements ShutDownObserver {

    public void shutDown() {
        long serverStartTime = AMServerFramework.serverStartupTime;
        long serverEndTime = System.currentTimeMillis();
        int type = 0;
        String message = "AppManager Server successfully shutdowned.";
        DBUtil.updateServerStartUpInfo(serverStartTime, serverEndTime, type, message);
    }

}
