package com.adventnet.appmanager.applog.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;

import java.util.Map;

/**
 * Watches the AppLog storage that the licence allows: mails the administrators when the month's
 * usage reaches 80% and again at 100% of it (once each a month), and warns of log types past
 * their own upload limit.
 */
public class ApplogLicenseUtil {

    static final String NOTIFIED_PERCENTAGE_KEY = "am.applog.usage.notified.percentage";

    /** Checks the month's total AppLog usage against the licensed storage. */
    public static void checkOverallApplogUsageAndNotify() {
        long max = ApplogUsage.getApplogsMaxUsageInBytes();
        if (max <= 0) {
            return;
        }
        long total = ApplogUsage.getTotalLogUsageFromCache();
        long percentage = (long) ApplogUsage.getPercentage(total, max, 0);
        int threshold = percentage >= 100 ? 100 : (percentage >= 80 ? 80 : 0);
        if (threshold == 0) {
            return;
        }
        int notified = 0;
        try {
            String value = DBUtil.getGlobalConfigValue(NOTIFIED_PERCENTAGE_KEY);
            notified = value == null ? 0 : Integer.parseInt(value.trim());
        } catch (Exception e) {
            notified = 0;
        }
        if (notified >= threshold) {
            return;
        }
        AMLog.logApplogAgentInfo("ApplogLicenseUtil :: AppLog usage at " + percentage + "% of the licensed storage");
        AppManagerUtil.sendLicenseExpiryNotificationEmail(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, false, percentage);
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(NOTIFIED_PERCENTAGE_KEY, String.valueOf(threshold));
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogLicenseUtil :: could not record the usage notification", e);
        }
    }

    /** Warns of the log types whose month's usage passed their own upload limit. */
    public static void checkLogTypeUsageAndNotify() {
        for (Map.Entry<String, Long> e : ApplogUsage.getLogTypevsLogIdCache().entrySet()) {
            Long limitGB = ApplogUsage.getMaxUploadLimitByLogId(e.getValue());
            if (limitGB == null || limitGB <= 0) {
                continue;
            }
            long usage = ApplogUsage.getLogTypeUsage(e.getKey());
            if (usage > limitGB * 1024L * 1024 * 1024) {
                AMLog.logApplogAgentInfo("ApplogLicenseUtil :: log type " + e.getKey() + " used " + usage
                        + " bytes, past its limit of " + limitGB + " GB; its uploads are refused until the monthly reset");
            }
        }
    }

    /** A new month: the usage notifications may be sent again. */
    public static void resetTaskScheduler() {
        TaskSchedulerUtil.resetTaskSchedulerStatus(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification);
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(NOTIFIED_PERCENTAGE_KEY, "0");
        } catch (Exception e) {
            AMLog.logApplogAgentErr("ApplogLicenseUtil :: could not reset the usage notification", e);
        }
    }
}
