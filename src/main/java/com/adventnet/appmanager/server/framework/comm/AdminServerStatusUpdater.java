package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

/**
 * Managed server: keeps EnterpriseUtil's admin server status current. The first getInstance()
 * starts a daemon thread that asks the admin server every minute whether it is up
 * (EnterpriseUtil.getAdminServerStatus) and records the answer with setAdminServerStatus.
 */
public class AdminServerStatusUpdater implements Runnable {

    /** Time between two checks, in milliseconds. */
    public static final long CHECK_INTERVAL = 60 * 1000L;

    private static AdminServerStatusUpdater instance = null;
    private volatile long lastCheckTime = -1;
    private volatile long lastReachableTime = -1;

    private AdminServerStatusUpdater() {
    }

    public static synchronized AdminServerStatusUpdater getInstance() {
        if (instance == null) {
            instance = new AdminServerStatusUpdater();
            Thread thread = new Thread(instance, "AdminServerStatusUpdater"); //No I18N
            thread.setDaemon(true);
            thread.start();
        }
        return instance;
    }

    /** Time of the last check, -1 before the first. */
    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /** Time the admin server last answered, -1 when it has not answered since the start. */
    public long getLastReachableTime() {
        return lastReachableTime;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                boolean up = EnterpriseUtil.getAdminServerStatus();
                EnterpriseUtil.setAdminServerStatus(up);
                lastCheckTime = System.currentTimeMillis();
                if (up) {
                    lastReachableTime = lastCheckTime;
                }
            } catch (Exception e) {
                AMLog.logSyncDebugExt("AdminServerStatusUpdater : unable to check the admin server : " + e.getMessage());
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
