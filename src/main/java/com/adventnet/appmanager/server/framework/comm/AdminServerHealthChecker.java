package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Managed server: a managed server may run only while it can reach its admin server. Once an
 * hour the time the admin server was last reachable is compared with now:
 * from the first day without contact a warning mail goes out once a day (status 3), in the last
 * two days a critical one (status 5), and after LOST_DAYS_LIMIT days the final mail is sent and
 * the server is shut down. While the admin server is unreachable the health status message says
 * since when; it is cleared when the admin server answers again.
 * The time of the last contact is kept in the global config, so it survives restarts.
 */
public class AdminServerHealthChecker implements Runnable {

    /** Days a managed server may run without reaching its admin server. */
    public static final int LOST_DAYS_LIMIT = 7;

    private static final String LAST_CONTACT_KEY = "am.adminserver.lastcontacttime"; //No I18N
    private static final String LAST_MAIL_DAY_KEY = "am.adminserver.lostmail.day"; //No I18N
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    private static Thread checkerThread = null;

    public synchronized void startAdminServerHealthCheckerThread() {
        synchronized (AdminServerHealthChecker.class) {
            if (checkerThread != null && checkerThread.isAlive()) {
                return;
            }
            checkerThread = new Thread(this, "AdminServerHealthChecker"); //No I18N
            checkerThread.setDaemon(true);
            checkerThread.start();
        }
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                check();
            } catch (Exception e) {
                AMLog.logSyncDebugExt("AdminServerHealthChecker : check failed : " + e.getMessage());
            }
            try {
                Thread.sleep(HOUR);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void check() throws Exception {
        long now = System.currentTimeMillis();
        boolean reachable = EnterpriseUtil.isAdminServerRunning() || EnterpriseUtil.getAdminServerStatus();
        if (reachable) {
            DBUtil.insertOrUpdateGlobalConfigValue(LAST_CONTACT_KEY, String.valueOf(now));
            DBUtil.insertOrUpdateGlobalConfigValue(LAST_MAIL_DAY_KEY, "");
            if (!"".equals(EnterpriseUtil.getAdminHealthStatusMessage()) && EnterpriseUtil.getAdminHealthStatusMessage() != null) {
                EnterpriseUtil.setAdminHealthStatusMessage("");
            }
            return;
        }
        long lastContact = now;
        String stored = DBUtil.getGlobalConfigValue(LAST_CONTACT_KEY);
        if (stored != null && stored.trim().length() > 0) {
            lastContact = Long.parseLong(stored.trim());
        } else {
            // First check without contact: the count starts now.
            DBUtil.insertOrUpdateGlobalConfigValue(LAST_CONTACT_KEY, String.valueOf(now));
        }
        int lostDays = (int) ((now - lastContact) / DAY);
        int pendingDays = Math.max(LOST_DAYS_LIMIT - lostDays, 0);
        String formattedDate = new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(lastContact));
        EnterpriseUtil.setAdminHealthStatusMessage("Admin server not reachable since " + formattedDate); //No I18N
        AMLog.logSyncDebugExt("AdminServerHealthChecker : admin server not reachable since " + formattedDate + ", lost days " + lostDays + ", pending days " + pendingDays);
        if (lostDays < 1) {
            return;
        }
        String hostName = EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"); //No I18N
        if (hostName == null) {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        if (lostDays >= LOST_DAYS_LIMIT) {
            EnterpriseUtil.sendMail(hostName, lastContact, LOST_DAYS_LIMIT, lostDays, pendingDays, formattedDate);
            EnterpriseUtil.shutDownServer(lostDays);
            return;
        }
        String lastMailDay = DBUtil.getGlobalConfigValue(LAST_MAIL_DAY_KEY);
        if (String.valueOf(lostDays).equals(lastMailDay)) {
            return;
        }
        int status = pendingDays <= 2 ? 5 : 3;
        EnterpriseUtil.sendMail(hostName, lastContact, status, lostDays, pendingDays, formattedDate);
        DBUtil.insertOrUpdateGlobalConfigValue(LAST_MAIL_DAY_KEY, String.valueOf(lostDays));
    }
}
