/*
 * handleSchedulerState keeps at most one Timer in the static field, with synchronized guarding the
 * swap. Each run reads the expiry days and collects the users whose AM_USERCONFIG
 * APIKEY_LAST_REGENERATED time is older than the cutoff. For each of them it removes the current
 * key through CommonAPIUtil, inserts a new one and records the current time. The inner join means
 * users with no recorded regeneration time are never selected.
 */
package com.me.apm.usermanagement.scheduler;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.utils.client.CommonAPIUtil;
import com.me.apm.usermanagement.constants.UserConstants;
import com.me.apm.usermanagement.dao.APMUserManagementDao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The API key expiry of the account policy: while it is on, a daily task gives each user whose API
 * key is older than am.admin.usermgmt.apiKeyExpiry.days (default 60) a new key, so the old one
 * stops working.
 */
public class AMUserAPIKeyExpiryScheduler extends TimerTask {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; it is both the timer period and the unit of the expiry
     * days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static Timer timer;

    /** Starts the daily task when enabled is true, stops it when false. */
    public static synchronized void handleSchedulerState(Boolean enabled) {
        // Any running timer is cancelled first, so calling with true twice restarts the schedule
        // rather than running two timers.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (Boolean.TRUE.equals(enabled)) {
            // A daemon thread does not keep the JVM alive; a delay of 0 makes the first check run
            // right away, then once per DAY.
            timer = new Timer("AMUserAPIKeyExpiryScheduler", true); // No I18N
            timer.scheduleAtFixedRate(new AMUserAPIKeyExpiryScheduler(), 0, DAY);
        }
    }

    @Override
    public void run() {
        long days = UserConstants.DEFAULT_APIKEY_EXPIRY_DAYS;
        try {
            // A stored "30" gives 30 days; a null or non-numeric value makes parseLong throw, and
            // the default is used.
            days = Long.parseLong(DBUtil.getGlobalConfigValuesFromDB(UserConstants.APIKEY_EXPIRY_DAYS_KEY));
        } catch (Exception e) {
            days = UserConstants.DEFAULT_APIKEY_EXPIRY_DAYS;
        }
        // With 60 days the cutoff is now minus 5,184,000,000 ms; only keys regenerated before that
        // are picked.
        long oldest = System.currentTimeMillis() - days * DAY;
        List<Object[]> expired = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Users are collected and the statement is closed before any key is replaced. If the
            // query fails, the error is logged and the list stays empty, so nothing changes on
            // that run.
            ps = AMConnectionPool.getPreparedStatement("SELECT u.USERID, u.USERNAME FROM AM_UserPasswordTable u, AM_USERCONFIG c WHERE c.USERID=u.USERID AND c.NAME=? AND cast(c.VALUE as bigint) < ?"); // No I18N
            ps.setString(1, UserConstants.APIKEY_LAST_REGENERATED);
            ps.setLong(2, oldest);
            rs = ps.executeQuery();
            while (rs.next()) {
                expired.add(new Object[] {rs.getLong(1), rs.getString(2)});
            }
        } catch (Exception e) {
            AMLog.debug("AMUserAPIKeyExpiryScheduler :: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Each user has its own try, so one failure is logged and the others go on. If a step
        // before updateLastAPIKeyGeneration fails, the time stays old and the user is picked again
        // on the next run.
        for (Object[] user : expired) {
            try {
                // The current key is read first and handed to removeUserDetails before the new one
                // is inserted.
                CommonAPIUtil.removeUserDetails(APMUserManagementDao.getAPIKeyForUser((Long) user[0]).get("apiKey"));
                DataCollectionDBUtil.insertAPIKey((String) user[1], true);
                APMUserManagementDao.updateLastAPIKeyGeneration((Long) user[0]);
                AMLog.debug("AMUserAPIKeyExpiryScheduler :: the API key of " + user[1] + " expired and was replaced");
            } catch (Exception e) {
                AMLog.debug("AMUserAPIKeyExpiryScheduler :: " + user[1] + " : " + e.getMessage());
            }
        }
    }
}
