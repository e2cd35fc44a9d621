package com.adventnet.appmanager.server.schedules;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.management.scheduler.Scheduler;

/**
 * Resolves the host names again once an hour: the address of this server and the hosts of the
 * monitors (AppManagerInetAddress), so that address changes (DHCP, DNS) are followed.
 */
public class ScheduleAppManagerInetAddress implements Runnable {

    public static final String SCHEDULER_NAME = "AppManagerInetAddress"; //No I18N
    private static final long INTERVAL = 60 * 60 * 1000L;

    private Scheduler scheduler = null;

    public void initHostResolveSchedule() {
        try {
            scheduler = Scheduler.getScheduler(SCHEDULER_NAME);
            if (scheduler == null) {
                scheduler = Scheduler.createScheduler(SCHEDULER_NAME, 1);
                scheduler.start();
            }
            scheduler.scheduleTask(this, System.currentTimeMillis() + INTERVAL);
        } catch (Exception e) {
            AMLog.debug("ScheduleAppManagerInetAddress : unable to schedule host resolving : " + e.getMessage());
        }
    }

    @Override
    public void run() {
        try {
            AppManagerInetAddress.getInstance().resolveLocalHost();
            AppManagerInetAddress.getInstance().loadHostMappingCache();
        } catch (Exception e) {
            AMLog.debug("ScheduleAppManagerInetAddress : host resolving failed : " + e.getMessage());
        }
        if (scheduler != null) {
            scheduler.scheduleTask(this, System.currentTimeMillis() + INTERVAL);
        }
    }
}
