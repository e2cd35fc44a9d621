/*
 * Each run reads the notification's stop flag, sends one mail through sendMail, records SUCCESS or
 * FAILED with the current time, stores the outcome on the notification, and then re-arms this same
 * instance on the AddOnsNotification scheduler. The notification object is the only shared state.
 * Its stop flag is read before sending and again before rescheduling, so setting it ends the
 * repeating chain.
 */
package com.adventnet.appmanager.server.framework.extprod.notification;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sends the mail of an add-on notification: to the administrator's address (admin mail) or to
 * the addresses of the configured e-mail action, with the notification's subject, description and
 * custom message. The result is stored with AddOnsNotificationUtil.updateMailAndProductStatus.
 * While the product stays down and repeating is on, the task runs again after the repeat
 * interval until the notification is stopped.
 */
public class AddOnsNotificationThread implements Runnable {

    private final AddOnsNotification notification;

    public AddOnsNotificationThread(AddOnsNotification notification) {
        this.notification = notification;
    }

    @Override
    public void run() {
        if (notification == null || notification.isStopMail()) {
            return;
        }
        boolean sent = false;
        try {
            // Any exception from the address lookup or the SMTP send counts as a failed mail, and
            // the status row below is still written.
            sent = sendMail();
        } catch (Exception e) {
            AMLog.debug("AddOnsNotificationThread : mail for " + notification.getProductName() + " failed : " + e.getMessage());
        }
        AddOnsNotificationUtil.updateMailAndProductStatus(sent ? AddOnsNotificationUtil.MailStatus.SUCCESS.toString() : AddOnsNotificationUtil.MailStatus.FAILED.toString(),
                notification.getProductName(), notification.getNotificationType(), notification.getProductStatus(), System.currentTimeMillis());
        notification.setSuccessMail(sent);
        // The stop flag is read again here, so a stop that was set while the mail was being sent
        // prevents one more re-arm.
        if (notification.isRepeat() && !notification.isStopMail()
                && AddOnsNotificationUtil.ProductStatus.DOWN.toString().equalsIgnoreCase(notification.getProductStatus())) {
            Scheduler scheduler = Scheduler.getScheduler("AddOnsNotification");
            // Without a scheduler of that name, the repeating ends quietly after this run.
            if (scheduler != null) {
                // The repeat interval is in minutes, with a floor of 1. An interval of 0 or a
                // negative one gives 60000 ms, and an interval of 5 gives 300000 ms.
                long interval = Math.max(notification.getRepeatInterval(), 1) * 60L * 1000L;
                scheduler.scheduleTask(this, System.currentTimeMillis() + interval);
            }
        }
    }

    private boolean sendMail() throws Exception {
        String from = Constants.EMAIL_ADDRESS;
        // The configured sender address wins, and the global setting is read only when it is
        // blank.
        if (from == null || from.trim().length() == 0) {
            from = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
        }
        String to = null;
        if (notification.isAdminMail()) {
            to = Constants.ADMIN_EMAIL_ADDRESS;
            if (to == null || to.trim().length() == 0) {
                // With no admin address set, the mail goes to the sender address itself.
                to = from;
            }
        } else if (notification.getActionId() > 0) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = AMConnectionPool.getPreparedStatement("select FROMADDRESS, TOADDRESS from AM_EMAILACTION where AM_EMAILACTION.ID=?"); //No I18N
                ps.setInt(1, notification.getActionId());
                rs = AMConnectionPool.executeQuery(ps);
                // Only the first row is used. An unknown id leaves the recipient null, and a blank
                // FROMADDRESS keeps the sender chosen above.
                if (rs.next()) {
                    to = rs.getString("TOADDRESS");
                    String actionFrom = rs.getString("FROMADDRESS");
                    if (actionFrom != null && actionFrom.trim().length() > 0) {
                        from = actionFrom;
                    }
                }
            } finally {
                // Runs on success and on a failed query, so the statement is always released.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        // Returns false instead of throwing, so run records the mail as FAILED.
        if (from == null || from.trim().length() == 0 || to == null || to.trim().length() == 0) {
            AMLog.debug("AddOnsNotificationThread : no mail address for " + notification.getProductName() + ", mail not sent");
            return false;
        }
        StringBuilder message = new StringBuilder();
        if (notification.getDescription() != null) {
            message.append(notification.getDescription());
        }
        if (notification.getCustomMessage() != null && notification.getCustomMessage().trim().length() > 0) {
            // The custom message is joined to the description with two HTML line breaks, and a
            // blank custom message adds nothing.
            message.append("<br><br>").append(notification.getCustomMessage());
        }
        // With no subject set, the product name serves as the subject.
        String subject = notification.getSubject() != null ? notification.getSubject() : notification.getProductName();
        SmtpEMailer mailer = new SmtpEMailer(from, to, to, subject);
        mailer.sendMessage("", null, true, message.toString(), 0, null);
        AMLog.debug("AddOnsNotificationThread : mail sent for " + notification.getProductName() + " to " + to);
        return true;
    }
}
