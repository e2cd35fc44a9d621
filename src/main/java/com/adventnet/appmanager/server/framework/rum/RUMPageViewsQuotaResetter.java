package com.adventnet.appmanager.server.framework.rum;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.RUMUtil;

import java.sql.ResultSet;

/**
 * Resets the page views used quota of the real user monitors at the start of every month. Runs at
 * start (a reset missed while the server was down is made then) and reschedules itself for day 1
 * of the next month.
 */
public class RUMPageViewsQuotaResetter implements Runnable {

    private Scheduler scheduler = null;

    public RUMPageViewsQuotaResetter() {
        scheduler = Scheduler.getScheduler("RUM_PageViewsUsedQuotaResetter");
    }

    @Override
    public void run() {
        AMLog.rumDebug("RUMPageViewsQuotaResetter :: run() :: " + System.currentTimeMillis());
        try {
            long resetTime = getLastResetTime();
            // -1: no row or the read failed; nothing is reset then.
            if (resetTime != -1 && resetTime < RUMUtil.getMonthStartTime(false)) {
                RUMUtil.resetPageViewsUsedQuota();
                RUMUtil.updatePageViewsCountInCache();
                AMLog.rumDebug("RUMPageViewsQuotaResetter :: run() :: page views used quota reset");
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMPageViewsQuotaResetter :: run() :: Failed to reset the used quota :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        if (scheduler != null) {
            scheduler.scheduleTask(this, RUMUtil.getMonthStartTime(true));
        }
    }

    private static long getLastResetTime() {
        long resetTime = -1L;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT RESETTIME FROM AM_RUM_SERVER_DETAILS"); //No I18N
            if (rs.next()) {
                resetTime = rs.getLong("RESETTIME");
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMPageViewsQuotaResetter :: getLastResetTime() :: Failed to get the last reset time :: Message :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resetTime;
    }
}
